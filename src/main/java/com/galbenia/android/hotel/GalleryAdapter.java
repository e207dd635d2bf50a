package com.galbenia.android.hotel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.galbenia.android.R;
import com.galbenia.android.views.GalleryItem;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Feeds the hotel photo gallery, and the index dots under it, with one GalleryItem per image URL.
 */
public class GalleryAdapter extends BaseAdapter {

    private Context context;
    private List<String> imageUrls = new ArrayList<String>();

    public GalleryAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept, not copied. A null list counts as empty. Call notifyDataSetChanged after.
     */
    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls != null ? imageUrls : new ArrayList<String>();
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public String getItem(int position) {
        return imageUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses a recycled GalleryItem, or builds one holding the galleryImage ImageView it expects,
     * then starts loading the URL into it. A malformed URL leaves the item empty.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GalleryItem item;
        if (convertView instanceof GalleryItem) {
            item = (GalleryItem) convertView;
        } else {
            item = new GalleryItem(context);
            // The Gallery casts its children's layout params to its own type.
            item.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView image = new ImageView(context);
            image.setId(R.id.galleryImage);
            item.addView(image);
        }

        try {
            item.setImageUrl(new URL(getItem(position)));
        } catch (MalformedURLException e) {
            ((ImageView) item.findViewById(R.id.galleryImage)).setImageDrawable(null);
        }
        return item;
    }
}
