/*
 * Landing screen for one hotel, identified by the "hotelId" extra. requestHotelDetails either
 * posts a remote request for the hotel and later builds the screen in onResult, or reuses the
 * application's selected hotel when it already is a Hotel with that id and at least one image.
 * createGallery then fills an image gallery, a dot indicator sharing the gallery adapter, and a
 * tappable summary that opens the overview screen. The container stays invisible until the gallery
 * is built, and onFlingComplete keeps the dots in step with the gallery.
 */
package com.galbenia.android.hotel;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galbenia.android.CarlsonActivity;
import com.galbenia.android.R;
import com.galbenia.android.models.Hotel;
import com.galbenia.android.net.HotelDetailRemoteService;
import com.galbenia.android.stay.BookActivity;
import com.galbenia.android.util.ADMSTracker;
import com.galbenia.android.util.TextUtil;
import com.galbenia.android.views.CarlsonGallery;
import com.galbenia.android.views.HotelSummaryView;
import com.galbenia.android.views.SelectedIndexView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HotelLandingActivity extends CarlsonActivity implements CarlsonGallery.OnFlingCompleteListener {

    private LinearLayout container;
    /**
     * Assigned in createGallery, which also registers the fling listener, so onFlingComplete never
     * sees it unset.
     */
    protected SelectedIndexView indexView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View layout = View.inflate(this, R.layout.hotel_landing_activity, null);
        container = (LinearLayout)layout;
        // Hidden until gallery data is ready, so the user never sees an empty gallery while the
        // request is pending.
        container.setVisibility(View.INVISIBLE);
        setContentView(container);

        setTitle(R.string.overview);
        
        // Assumes the starting intent has extras; a blank or missing id skips the request and
        // leaves the container invisible.
        String hotelId = getIntent().getExtras().getString("hotelId");

        if (hotelId != null && hotelId.trim().length() > 0) {
            requestHotelDetails(hotelId);    
        }

        // Runs whatever the id, so the check-availability button exists even before the hotel
        // loads.
        initializeButtons(container);
    }

    private void initializeButtons(LinearLayout container) {
        LinearLayout buttonLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.include_check_avail_button_layout, null);
        container.addView(buttonLayout);

        // Found through the activity because the inflated button layout was just attached to the
        // content view.
        Button checkAvailabilityButton = (Button) findViewById(R.id.availabilityButton);
        checkAvailabilityButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(HotelLandingActivity.this, BookActivity.class);
                intent.putExtra("includeHotelCode", true);
                HotelLandingActivity.this.startActivity(intent);
            }
        });
        TextUtil.insertText(checkAvailabilityButton, getString(R.string.check_availability), Typeface.NORMAL);
    }

    protected void requestHotelDetails(String hotelId) {
        // Refetches when nothing is selected, a different hotel is selected, the selection is only
        // a list item rather than a Hotel, or it has no images; the instanceof test precedes both
        // casts.
        if (application.getSelectedHotel() == null ||
            !application.getSelectedHotel().getId().equals(hotelId) ||
            !(application.getSelectedHotel() instanceof Hotel) ||
            ((Hotel)application.getSelectedHotel()).getImages() == null ||
            ((Hotel)application.getSelectedHotel()).getImages().size() <= 0) {

            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("hotelCode", "" + hotelId));

            // Shown before the post so it covers the whole request.
            this.showLoadingDialog();

            // Make remote web service call.
            HotelDetailRemoteService service = new HotelDetailRemoteService(this);
            // The service is given this activity; onResult below handles the parsed Hotel it
            // produces.
            service.doPost(application.getDomain() + "/mapp/webExtra.do", parameters);
        } else {   
            // Cached path: build the screen at once with no network call.
            createGallery();
            container.setVisibility(View.VISIBLE);
        }
    }

    private void createGallery() {
        CarlsonGallery gallery = (CarlsonGallery)findViewById(R.id.gallery);
        GalleryAdapter adapter = new GalleryAdapter(HotelLandingActivity.this);
        gallery.setOnFlingCompleteListener(HotelLandingActivity.this);
        adapter.setImageUrls(((Hotel)application.getSelectedHotel()).getImages());
        gallery.setAdapter(adapter);

        indexView = (SelectedIndexView)findViewById(R.id.selectedIndexView);
        indexView.setUnselectedDrawable(getResources().getDrawable(R.drawable.dot_unselected_wrapper)); 
        indexView.setSelectedDrawable(getResources().getDrawable(R.drawable.dot_selected_wrapper));
        // Both views use one adapter, so the number of dots matches the number of gallery images.
        indexView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        indexView.setSelectedIndex(0);
        
        HotelSummaryView summaryView = (HotelSummaryView)getLayoutInflater().inflate(R.layout.hotel_item_expanded, null);
        summaryView.setHotel(application.getSelectedHotel());
        // Inserted at child index 2 of the container, which fixes its place among the layout's
        // children.
        container.addView(summaryView, 2);
        // The gallery already shows the images, so the summary's own image is hidden.
        summaryView.hideImage();
        summaryView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(HotelLandingActivity.this, HotelOverviewActivity.class);
                 startActivity(intent);
				
			}
        	
        });
    }

    @Override
    protected void onResume() {    
        // Sent on every resume, including returns from screens opened here.
        ADMSTracker.trackEventHotelView(getIntent().getExtras().getString("hotelId"));
        super.onResume();
    }  
    
    @Override
    public void onResult(Object parsedResult) {
    	super.onResult(parsedResult);
        if (parsedResult instanceof Hotel) {
            // Start a pending reservation.
            application.startPendingReservation();
            application.setSelectedHotel((Hotel)parsedResult);

            // View changes are posted to the UI thread because the result is delivered through a
            // callback rather than directly from onCreate.
            runOnUiThread(new Runnable() {
                public void run() {
                    createGallery();

                    container.setVisibility(View.VISIBLE);
                }
            });    
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return super.onCreateDialog(id);
    }

    @Override
    public void onFlingComplete(int position) {
        // Keeps the dot indicator on the image the gallery settled on after a fling.
        indexView.setSelectedIndex(position);
    }
}
