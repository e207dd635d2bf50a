package com.galbenia.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenia.android.R;
import com.galbenia.android.util.TextUtil;

import org.apache.http.NameValuePair;

public class NameValuePairItemView extends LinearLayout {
	private NameValuePair data = null;

	protected TextView label = null;

	public NameValuePairItemView(Context context) {
		super(context);
	}

	public NameValuePairItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(NameValuePair data) {
		// This local shadows the field. This overload only fills an existing child with id label
		// and never creates one.
		TextView label = (TextView) findViewById(R.id.label);
		
		this.data = data;
		
		// With no such child, the data is still stored but nothing is shown.
		if (label != null) {
			TextUtil.insertText(label, data.getValue());
		}
	}


	/**
	 * Creates a plain text view in this container and 
	 * inserts the name value pairs value as the text 
	 * @param data
	 * @param textColor
	 */
	public void setData(NameValuePair data, int textColor){

		this.data = data;

		// Create plain text view if it does not already exist
		if(label == null){
			label = new TextView(getContext());
			addView(label);
		}
		
		label.setTextColor(textColor);
		
		// let the TextUtil insert the value of the NameValuePair into the
		// text view
		TextUtil.insertText(label, data.getValue());
	}

	public NameValuePair getData() {
		return data;
	}
	
}
