/*
 * Shows a set of extra categories as one flat list in which each category takes a header row
 * followed by one row per extra. The row count, the view type, the header name and the detail item
 * for a position are each found by walking the category set from the start, so they agree only if
 * the set keeps the same iteration order on every call. Header rows show the category name, and
 * only the top one adds the intro text and a location-services warning. Detail rows show an
 * extra's name, points and icon, and open its preview on tap.
 */
package com.galbenia.android.extras;

import android.content.Context;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galbenia.android.R;
import com.galbenia.android.models.extras.ExtraCategory;
import com.galbenia.android.models.extras.ExtraDetail;
import com.squareup.picasso.Picasso;
import com.usebutton.sdk.models.AppAction;

import java.util.Set;

public class ExtrasListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int GROUP_HEADER = 0;
    private static final int DETAIL = 1;

    Context context;
    /**
     * For categories of sizes 2 and 1, the positions are: 0 header A, 1–2 extras of A, 3 header B,
     * 4 extra of B, five rows in total.
     */
    private Set<ExtraCategory> extraCategorySet;

    public ExtrasListAdapter(Context context, Set<ExtraCategory> extraCategories) {
        this.context = context;
        this.extraCategorySet = extraCategories;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder stays null only for a view type other than the two constants, and
        // getItemViewType never returns one.
        RecyclerView.ViewHolder holder = null;

        if (viewType == DETAIL) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.extras_list_item,
                    parent,
                    false);
            holder = new ExtraViewHolder(v);
        } else if (viewType == GROUP_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.extra_group_item,
                    parent,
                    false);
            holder = new ExtraGroupHeaderViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Both typefaces are loaded from assets on every bind, with the bold one for detail rows
        // and the book one for header rows.
        Typeface bold = Typeface.createFromAsset(context.getAssets(),"fonts/Gotham-Bold.otf");
        Typeface book = Typeface.createFromAsset(context.getAssets(),"fonts/Gotham-Book.otf");

        if (holder instanceof ExtraViewHolder) {
            ExtraViewHolder extraViewHolder = (ExtraViewHolder) holder;
            // getItemViewType chose DETAIL for this position, so the lookup lands on an extra
            // rather than on a header.
            ExtraDetail extraDetail = getExtraDetailForPosition(position);
            extraViewHolder.extraDisplayNameView.setTypeface(bold);
            extraViewHolder.extraPointsView.setTypeface(bold);

            extraViewHolder.extraDisplayNameView.setText(extraDetail.getButtonName());
            if (!TextUtils.isEmpty(extraDetail.getPointValue())) {
                extraViewHolder.extraPointsView.setText(extraDetail.getPointValue());
            } else {
                // A recycled holder would otherwise keep the previous extra's points.
                extraViewHolder.extraPointsView.setText("");
            }
            Uri iconUri = extraDetail.getAppAction().getPreview().getIconUri();
            if (iconUri != null) {
                Picasso.with(context).load(iconUri).into(extraViewHolder.extraImageView);
            } else {
                // Stops a load still pending for the previous extra and drops its icon.
                Picasso.with(context).cancelRequest(extraViewHolder.extraImageView);
                extraViewHolder.extraImageView.setImageDrawable(null);
            }
            // The holder keeps the action so that its click listener, set once in the constructor,
            // opens the current extra's preview even after recycling.
            extraViewHolder.setAppAction(extraDetail.getAppAction());
        } else if (holder instanceof ExtraGroupHeaderViewHolder) {
            ExtraGroupHeaderViewHolder extraGroupViewHolder = (ExtraGroupHeaderViewHolder) holder;
            extraGroupViewHolder.groupNameTextView.setText(getCategoryNameForPosition(position));
            extraGroupViewHolder.extraHeaderTextView.setTypeface(book);
            extraGroupViewHolder.groupNameTextView.setTypeface(book);

            //if it is the first position always show header and the location warning if needed
            if (position == 0) {
                extraGroupViewHolder.extraHeaderTextView.setVisibility(View.VISIBLE);
                //Show location warning if location services are off. Otherwise hide it
                if (isLocationServicesEnabled())
                {
                    extraGroupViewHolder.extraLocationWarningTextView.setVisibility(View.GONE);
                } else{
                    extraGroupViewHolder.extraLocationWarningTextView.setVisibility(View.VISIBLE);
                }
            } else {
                //Remove the intro views for other group items
                extraGroupViewHolder.extraHeaderTextView.setVisibility(View.GONE);
                // Both views are hidden explicitly because a holder that showed the top header may
                // be recycled for a later group.
                extraGroupViewHolder.extraLocationWarningTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = DETAIL;
        int index = 0;

        for (ExtraCategory category: extraCategorySet){
            if (position == index) {
                viewType = GROUP_HEADER;
                return viewType;
            } else {
                // index moves past this header and its extras to the next header. With 2 extras in
                // the first category it goes from 0 to 3, so positions 1 and 2 return DETAIL just
                // below.
                index = index + category.getExtras().size() + 1;
                if (position < index){
                    return viewType;
                }
            }

        }

        return viewType;
    }

    @Override
    public int getItemCount() {
        int size = 0;

        for (ExtraCategory c: extraCategorySet)
        {
            // Each category counts one header plus its extras, so an empty category still takes
            // one row.
            size = size + 1 + c.getExtras().size();
        }
        return size;
    }


    /**
     * Gives the name only when position is exactly a header position, and an empty string for any
     * other position.
     */
    private String getCategoryNameForPosition(int position) {
        int index = 0;

        for (ExtraCategory category: extraCategorySet){

            if (position == index) {
                return category.getDisplayName();
            } else {
                index = index + category.getExtras().size() + 1;
            }

        }

        return "";
    }

    /**
     * Subtracts each category's rows (its extras plus its header) until the position falls inside
     * one category, then indexes that category's extras, where 1 is the first extra. With sizes 2
     * and 1, position 4 exceeds 2, becomes 4 − 3 = 1, and 1 ≤ 1 gives get(0) of the second
     * category. Position 3 becomes 0, which is a header, so it gives null. onBindViewHolder passes
     * only detail positions.
     */
    public ExtraDetail getExtraDetailForPosition(int position) {

       int currentPosition = position;

        for (ExtraCategory category: extraCategorySet) {

            if (currentPosition <= category.getExtras().size()) {
                return category.getExtras().get(currentPosition - 1);
            } else {
                currentPosition = currentPosition - category.getExtras().size() - 1;
                if (currentPosition == 0) {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Checks whether location services are turned on or off in settings
     */
    private boolean isLocationServicesEnabled(){
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // This is true when either the GPS or the network provider is on, and with both off the
        // top header shows the warning.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

    }

    /**
     * This is an inner class rather than a static one because its click listener reads the
     * adapter's context to open the preview.
     */
    public class ExtraViewHolder extends RecyclerView.ViewHolder  {

        @BindView(R.id.extraIcon)
        ImageView extraImageView;
        @BindView(R.id.extraDisplayName)
        TextView extraDisplayNameView;
        @BindView(R.id.extraPoints)
        TextView extraPointsView;

        private AppAction appAction;

        public ExtraViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // appAction is null until the first bind, so a tap before then does nothing.
                    if (appAction!=null)
                    {
                        appAction.invokePreview(context);
                    }
                }
            });
        }

        public void setAppAction(AppAction appAction) {
            this.appAction = appAction;
        }

    }

    public static class ExtraGroupHeaderViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.extraGroupNameText)
        TextView groupNameTextView;
        @BindView(R.id.extraHeaderText)
        TextView extraHeaderTextView;
        @BindView(R.id.extraLocationWarningText)
        TextView extraLocationWarningTextView;

        public ExtraGroupHeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
