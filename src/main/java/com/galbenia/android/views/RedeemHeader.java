/*
 * Draws the redeem header image as its background and measures itself to the full given width. Its
 * height follows the image's aspect ratio.
 */
package com.galbenia.android.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.galbenia.android.R;

public class RedeemHeader extends View {
	private final Drawable banner;
	
	public RedeemHeader(Context context) {
		super(context);
		this.banner = context.getResources().getDrawable(R.drawable.header_redeem);
		setBackgroundDrawable(banner);
	}

	public RedeemHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.banner = context.getResources().getDrawable(R.drawable.header_redeem);
		setBackgroundDrawable(banner);
	}
	
	public RedeemHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.banner = context.getResources().getDrawable(R.drawable.header_redeem);
		setBackgroundDrawable(banner);
	}
	
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int width = MeasureSpec.getSize(widthSpec);
		// Height keeps the drawable's aspect ratio. For example, width 480 with a 640 by 160 image
		// gives 480 * 160 / 640 = 120. Multiplying first stops integer division from truncating
		// the ratio to zero.
		int height = width * banner.getIntrinsicHeight() / banner.getIntrinsicWidth();
		
		setMeasuredDimension(width, height);
	}
}
