/*
 * Provides an expandable section that holds the booking policies text. After inflation it sets the
 * section title and registers touch handling. Each draw then shows or hides the content and swaps
 * the arrow icon according to the checked state. The label, arrow and content fields are
 * inherited, and populate relies on the child views already being inflated.
 */
package com.galbenia.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenia.android.R;
import com.galbenia.android.util.TextUtil;

public class HotelPoliciesContainer extends ExpandableContainer {

	private TextView policiesTextView;
	
	public HotelPoliciesContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOrientation(LinearLayout.VERTICAL);
	}
	
	public HotelPoliciesContainer(Context context, AttributeSet attrs) {
		// The two-argument constructor supplies the expandableContainer style as the default
		// style.
		this(context, attrs, R.style.expandableContainer);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after super so that the views looked up by id already exist.
		populate();
	}
	
	protected void populate() {
		String labelText = getContext().getString(R.string.BookReviewPolicies);
		policiesTextView = (TextView) findViewById(R.id.guaranteePolicy);
		label = (TextView) findViewById(R.id.label);
		TextUtil.insertText(label, labelText, Typeface.NORMAL);
		
		registerOnTouchListener(110);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The arrow is set up lazily on the first draw and is retried while it is still null.
		if (arrow == null)
			initializeArrow();
		if (content != null) {
			if (isChecked()) {
				content.setVisibility(View.VISIBLE);
				if (arrow != null)
					arrow.setBackgroundResource(R.drawable.icon_up_arrow);
			} else {
				content.setVisibility(View.GONE);
				if (arrow != null)
					arrow.setBackgroundResource(R.drawable.icon_down_arrow);
			}
			if (label != null) {
				// Both the title and the policies text are set to the same opaque dark grey on
				// every draw of the container.
				label.setTextColor(0xFF333333);
			}
			if (policiesTextView != null){
				policiesTextView.setTextColor(0xFF333333);
			}
		}
	}
	
	public View getLabel() {
		return label;
	}
	
}
