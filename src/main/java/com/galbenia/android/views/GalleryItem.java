/*
 * Gallery cell that finds its galleryImage child and has Picasso load a URL into it, resized to
 * 480 by 320 pixels and centred inside a view of that same fixed size.
 */
package com.galbenia.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galbenia.android.R;
import com.squareup.picasso.Picasso;

import java.net.URL;

/**
 * Gallery cell that loads its image with Picasso.
 *
 */
public class GalleryItem extends RelativeLayout {

    private ImageView image;

    public GalleryItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GalleryItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryItem(Context context) {
        super(context);
    }

    public void setImageUrl(URL imageUrl) {
        // Must be called after the layout's children exist, since the image view is looked up on
        // each call.
        this.image = (ImageView) findViewById(R.id.galleryImage);

        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // Replaces the image's layout params with a fixed 480 by 320 pixels, matching the resize
        // below.
        LayoutParams params = new LayoutParams(480, 320);
        image.setLayoutParams(params);
        String imageUrlString = imageUrl.toString();

        // The URL string is kept as the view's tag, so code holding the view can tell which image
        // it was asked to show.
        image.setTag(imageUrlString);
        Picasso.with(this.getContext()).load(imageUrlString).resize(480, 320).into(image);
    }
}
