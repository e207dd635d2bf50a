/*
 * Expandable container with no content setup of its own: populate is empty, and the two-argument
 * constructor defaults to the expandableContainer style.
 */
package com.galbenia.android.views;

import android.content.Context;
import android.util.AttributeSet;

import com.galbenia.android.R;

public class RateSearchOptionsContainer extends ExpandableContainer {

	public RateSearchOptionsContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public RateSearchOptionsContainer(Context context, AttributeSet attrs) {
		this(context, attrs, R.style.expandableContainer);
	}

	protected void populate() {
	}
}
