/*
 * Offers reservation lookup, recent stays and future stays. The last two are fetched through the
 * reservation lookup service, whose result comes back in onResult; onResult fills the
 * application's shared reservation list and opens the list screen. isPending records which fetch
 * ran so the list screen can be told. onResume empties the shared list whenever this screen
 * returns.
 */
package com.galbenia.android.account;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galbenia.android.CarlsonActivity;
import com.galbenia.android.R;
import com.galbenia.android.models.ConfirmedReservation;
import com.galbenia.android.net.ReservationLookupRemoteService;
import com.galbenia.android.util.TextUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class MyReservationsActivity extends CarlsonActivity {

	/**
	 * True once a future-stays fetch starts and false once a recent-stays fetch starts; handed to
	 * the list screen as isPending.
	 */
	private boolean isPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Launching with the showFutureReservations extra starts the future-stays fetch at once,
        // before the layout is set. Only the extra's presence matters, not its value.
        if (getIntent().hasExtra("showFutureReservations")) {
            showFutureStays();
        }

		setContentView(R.layout.account_my_reservations_activity);
		setTitle(R.string.MyReservationsTitle);

		Button lookupButton = (Button) findViewById(R.id.lookupButton);
		Button recentStaysButton = (Button) findViewById(R.id.recentStaysButton);
		Button pendingButton = (Button) findViewById(R.id.pendingButton);

		// These labels use toUpperCase without a locale, so the default locale's case rules apply.
		TextUtil.insertText(lookupButton, getString(R.string.ReservationLookupTitle).toUpperCase(), Typeface.NORMAL);
		TextUtil.insertText(recentStaysButton, getString(R.string.RecentStaysTitle).toUpperCase(), Typeface.NORMAL);
		TextUtil.insertText(pendingButton, getString(R.string.PendingReservationsButton), Typeface.NORMAL);

		lookupButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startActivity(new Intent(MyReservationsActivity.this, ReservationLookupActivity.class));
			}
		});

		recentStaysButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showLoadingDialog();
				isPending = false;

				ReservationLookupRemoteService rs = new ReservationLookupRemoteService(MyReservationsActivity.this);
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				rs.doPost(application.getSecureDomain() + "/mapp/myaccount/secure/viewRecentStayDetail.do", params);
			}
		});

		pendingButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showFutureStays();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each time the screen resumes, any reservations left in the shared list are dropped.
		if (application.getReservations().size() > 0) {
			application.getReservations().clear();
		}

	}

	@Override
	public void onResult(Object obj) {
		super.onResult(obj);

		ArrayList<ConfirmedReservation> temp = null;
		// An ArrayList whose first element is a ConfirmedReservation is copied into the cleared
		// shared list. Anything else, including an empty list, shows NoResults and changes
		// nothing.
		boolean isReservationList = obj instanceof ArrayList;
		if (isReservationList) {
			temp = (ArrayList<ConfirmedReservation>) obj;
			if (temp.size() > 0) {
				if (!(temp.get(0) instanceof ConfirmedReservation)) {
					temp = null;
				}
			} else {
				temp = null;
			}
		}
		if (temp != null) {
			application.getReservations().clear();
		} else {
			showErrorMessage(R.string.NoResults);
			return;
		}

		isReservationList = obj instanceof ArrayList;
		// check if result is Reservation List
		if (isReservationList) {
			temp = (ArrayList<ConfirmedReservation>) obj;
			if (temp.size() > 0) {
				if (!(temp.get(0) instanceof ConfirmedReservation)) {
					// issue: should be reservation list?
					temp = null;
				}
			} else {
				temp = null;
			}
		}

		if (temp == null)
			return;

		for (ConfirmedReservation r : temp) {
			application.getReservations().add(r);
		}

		Intent intent = new Intent(this, ReservationListActivity.class);
		// Tells the list screen which of the two fetches produced these reservations.
		intent.putExtra("isPending", isPending);
		startActivity(intent);
	}

	/**
	 * Shared by the pending button and the launch extra. It sets isPending before posting so that
	 * the result opens as pending.
	 */
	private void showFutureStays() {
		isPending = true;

		showLoadingDialog();

		ReservationLookupRemoteService rs = new ReservationLookupRemoteService(MyReservationsActivity.this);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        rs.doPost(application.getSecureDomain() + "/mapp/myaccount/secure/myCurrentReservations.do?viewAll=true", params);
	}
}
