/*
 * Overview screen for the selected hotel: a summary view, a favorites toggle and a list of the
 * hotel's details. Tapping a detail opens its detail screen, or the special offers list for the
 * "webextra_specials" entry. The toggle posts to a secure endpoint with this activity registered
 * as an observer; update then stores the returned User, flips the local favorite flag, relabels
 * the button and dismisses the loading dialog. The selected hotel must already be a Hotel, because
 * the list setup casts it.
 */
package com.galbenia.android.hotel;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.galbenia.android.CarlsonActivity;
import com.galbenia.android.R;
import com.galbenia.android.models.Hotel;
import com.galbenia.android.models.HotelDetail;
import com.galbenia.android.models.User;
import com.galbenia.android.net.ObservableRemoteService;
import com.galbenia.android.util.TextUtil;
import com.galbenia.android.util.UserParser;
import com.galbenia.android.views.HotelSummaryView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HotelOverviewActivity extends CarlsonActivity implements AdapterView.OnItemClickListener, Observer {

    /**
     * Local copy of the favorite state: read from the signed-in user on create, then flipped after
     * each successful toggle.
     */
    protected boolean isFavorite = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hotel_overview_activity);
        setTitle(R.string.hotel_details);

        initializeHotelView();
        initializeButtons();
        initializeList();
    }

    private void initializeList() {
        ListView listView = (ListView)findViewById(R.id.detailsList);

        // The adapter holds the same details list HotelDetailActivity indexes into, so list
        // positions match detail indexes.
        HotelDetailsListAdapter adapter = new HotelDetailsListAdapter(this, ((Hotel)application.getSelectedHotel()).getDetails());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void initializeHotelView() {
        ViewGroup container = (ViewGroup)findViewById(R.id.container);
        HotelSummaryView view = (HotelSummaryView)getLayoutInflater().inflate(R.layout.hotel_item_expanded, null);
        view.setHotel(application.getSelectedHotel());
        // Index 0 puts the summary above the other children; its arrow is hidden because tapping
        // it leads nowhere here.
        container.addView(view,  0);
        view.hideArrow();
    }

    private void initializeButtons() {
        Button toggleFavoritesBut = (Button)findViewById(R.id.faveHotelsButton);
        TextUtil.insertText(toggleFavoritesBut, getString(R.string.add_to_favorites), Typeface.NORMAL);

        if (application.isLoggedIn()) {
            enableView(toggleFavoritesBut);
            isFavorite = application.getSignedInUser().isFavoriteHotel(application.getSelectedHotel().getId());
            updateToggleButtonState();

            toggleFavoritesBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    toggleHotelAsFavorite();
                }
            });
        } else {
            // Signed-out users see the button disabled with no listener, so no toggle can be sent.
            disableView(toggleFavoritesBut);
        }
    }

    /**
     * Make network call to toggle favorites.
     */
    protected void toggleHotelAsFavorite() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("hotelCode", application.getSelectedHotel().getId()));

        ObservableRemoteService remoteService = ObservableRemoteService.getInstance();
        // Registered before the post so the update callback can receive the parsed result.
        remoteService.addObserver(this);
        this.showLoadingDialog();
        // UserParser turns the response into a User, which is the only result type update acts on.
        remoteService.doPost(application.getSecureDomain() + "/mapp/myaccount/secure/myFavoriteHotelToggle.do", params, new UserParser(), this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Class<?> cls = HotelDetailActivity.class;
        HotelDetailsListAdapter adapter = (HotelDetailsListAdapter)parent.getAdapter();
        HotelDetail detail = adapter.getItem(position);

        // This id marks the special-offers entry, which opens a list of offers instead of a single
        // detail.
        if (detail.getId().equals("webextra_specials")) {
            cls = SpecialOffersListActivity.class;
        }

        Intent intent = new Intent(this, cls);
        // Position is used as detailIndex, which HotelDetailActivity reads from the selected
        // hotel's details list.
        intent.putExtra("detailIndex", position);
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    @Override
    public void update(Observable arg0, Object result) {
        if (result instanceof User) {
            application.setUser((User)result);

            runOnUiThread(new Runnable() {
                public void run() {
                    // Flipped rather than re-read from the returned User, so it relies on each
                    // toggle succeeding exactly once.
                    isFavorite = !isFavorite;

                    updateToggleButtonState();

                    HotelOverviewActivity.this.dismissLoadingDialog();

                    Toast.makeText(getApplicationContext(), R.string.SaveToPrefsToast, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    protected void updateToggleButtonState() {
        Button toggleFavoritesBut = (Button)findViewById(R.id.faveHotelsButton);
        // The remove label is longer, so it uses 12 instead of 14.
        toggleFavoritesBut.setTextSize(isFavorite ? 12.0f : 14.0f);
        TextUtil.insertText(toggleFavoritesBut, getString(isFavorite ? R.string.HotelRemoveFavoriteButton : R.string.add_to_favorites), Typeface.NORMAL);
    }
}
