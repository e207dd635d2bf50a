/*
 * Supplies location suggestions to an auto-complete field. The Filter sends the typed text to the
 * location search service on the filter's worker thread and strips category-label entries and
 * entries without a search type. It then hands the list to publishResults on the UI thread, which
 * replaces resultList and tells the view to redraw. getView draws each location's name and shows a
 * section header above the first row of each run of rows that share a search type.
 */
package com.galbenia.android.booking;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.galbenia.android.CarlsonActivity;
import com.galbenia.android.JsonServiceClient;
import com.galbenia.android.R;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * An adapter used by the Booking Widget's city text area to support auto completion.
 */
public class LocationAutoCompleteAdapter extends BaseAdapter implements Filterable {
    private static final String TAG = "LocationAutocmpAdp";
    private CarlsonActivity context;
    /**
     * Replaced as a whole by publishResults and may become null when a search produced no body;
     * getCount treats null as zero rows.
     */
    private List<SearchLocation> resultList = new ArrayList<>();


    public LocationAutoCompleteAdapter(Context context) {
        super();
        // The given context must be a CarlsonActivity, or construction fails with a
        // ClassCastException; the activity supplies the service client, the inflater and the
        // header strings.
        this.context = (CarlsonActivity) context;
    }

    @Override
    public int getCount() {
        return resultList == null ? 0 : resultList.size();
    }

    @Override
    public SearchLocation getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so the id is just the position and changes whenever the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchLocationViewHolder viewHolder;
        // A fresh row is inflated and its two text views are cached in a holder stored as the
        // view's tag; recycled rows reuse the holder and skip the lookups.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.location_search_list_item, parent, false);

            viewHolder = new SearchLocationViewHolder();
            viewHolder.setSeparator((TextView) convertView.findViewById(R.id.separator));
            viewHolder.setLocationName((TextView) convertView.findViewById(R.id.locationName));

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SearchLocationViewHolder) convertView.getTag();
        }

        // The display text is passed through URL decoding here, after getDecodedDisplay, before it
        // is shown.
        viewHolder.getLocationName().setText(URLDecoder.decode(getItem(position).getDecodedDisplay()));

        // A header appears where the search type differs from the row above; for types [CITY,
        // CITY, PROPERTY] rows 0 and 2 show headers and row 1 hides its own. equals is safe
        // because filtering removed every entry with a null type.
        if (position == 0 || !getItem(position).getSearchTypeAsEnum().equals(getItem(position - 1).getSearchTypeAsEnum())) {
            switch (getItem(position).getSearchTypeAsEnum()) {
                case CITY_STATE_COUNTRY:
                    viewHolder.getSeparator().setText(context.getText(R.string.CityStateCountry));
                    break;
                case PROPERTY:
                    viewHolder.getSeparator().setText(context.getText(R.string.Hotels));
                    break;
                case ATTRACTION:
                    viewHolder.getSeparator().setText(context.getText(R.string.Attractions));
                    break;
                case AIRPORT:
                    viewHolder.getSeparator().setText(context.getText(R.string.Airports));
                    break;
                // Any type not named above, including types added later, is labelled as an
                // address.
                default:
                    viewHolder.getSeparator().setText(context.getText(R.string.Addresses));
                    break;
            }
            //show the separator
            viewHolder.getSeparator().setVisibility(View.VISIBLE);

        } else {
            //hide the separator
            viewHolder.getSeparator().setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter with no state of its own; all results flow through the
        // adapter's resultList.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                Crashlytics.log(Log.INFO, TAG, "Starting perform Filter");
                FilterResults filterResults = new FilterResults();
                // A null constraint skips the search and publishes empty results, whose values are
                // null.
                if (constraint != null) {
                    //--Perform a search
                    Call<List<SearchLocation>> call = JsonServiceClient.getClient(context.getApplicationReference()).getLcrSearchResults(constraint.toString());
                    Response<List<SearchLocation>> response = null;
                    try {
                        // The Retrofit call runs synchronously, which is allowed here because
                        // performFiltering runs off the UI thread.
                        response = call.execute();
                    } catch (IOException ioe) {
                        Crashlytics.log("IO Exception while performing filter on " + constraint.toString());
                        Crashlytics.logException(ioe);
                    } catch (RuntimeException re) {
                        Crashlytics.log("Runtime Exception while performing filter on " + constraint.toString());
                        Crashlytics.logException(re);
                    }
                    // A failed call leaves response null, and a response without a body is also
                    // skipped, so both cases publish zero results rather than throwing.
                    if (response != null && response.body() != null) {
                        List<SearchLocation> resultList = response.body();
                        //remove all of the bogus stuff
                        Iterator<SearchLocation> iter = resultList.iterator();

                        while (iter.hasNext()) {
                            SearchLocation contender = iter.next();
                            // Category-label rows and rows with an unknown search type are
                            // dropped, so that getView never meets a null type.
                            if (contender.isCategoryLabel() || contender.getSearchTypeAsEnum() == null) {
                                iter.remove();
                            }
                        }
                        filterResults.values = resultList;
                        filterResults.count = resultList.size();
                    }
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                //--Process the results
                //--UI Thread publishes the content
                resultList = (List<SearchLocation>) results.values;
                // Notifying on every publish redraws the list even when the new results match the
                // old ones.
                notifyDataSetChanged();
            }
        };
    }

    private List<SearchLocation> getSampleSearchLocations() {
        return new ArrayList<SearchLocation>();
    }


    /**
     * The ViewHolder pattern used by the adapter to cache children views to minimize number of findViewById calls performed
     */
    private static class SearchLocationViewHolder {
        private TextView separator;
        private TextView locationName;

        public TextView getSeparator() {
            return separator;
        }

        public void setSeparator(TextView separator) {
            this.separator = separator;
        }

        public TextView getLocationName() {
            return locationName;
        }

        public void setLocationName(TextView locationName) {
            this.locationName = locationName;
        }
    }
}
