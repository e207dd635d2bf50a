/*
 * Builds the signed-in user's menu on every resume and sends taps to the account, payment, blog
 * and personal-information screens, or signs the user out. Sign-out clears local cookies. It then
 * registers both the inner listener and the activity as observers of the shared remote service and
 * posts a logout. When the service notifies them, the activity clears the loading flag, and the
 * listener drops the user and returns to the home screen. onResult receives reservation lists
 * delivered through the base activity.
 */
package com.galbenia.android.account;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.galbenia.android.CarlsonActivity;
import com.galbenia.android.CarlsonBlogViewActivity;
import com.galbenia.android.R;
import com.galbenia.android.models.ConfirmedReservation;
import com.galbenia.android.net.ObservableRemoteService;
import com.galbenia.android.util.ErrorParser;
import com.galbenia.android.util.TextUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.NameValuePair;

public class MoreActivity extends CarlsonActivity implements Observer {

	@Override
	protected void onResume() {
		super.onResume();

		// With no signed-in user the menu has nothing to show, so the activity closes before
		// inflating anything. The check runs on every resume, so a sign-out elsewhere also closes
		// this screen.
		if (application.getSignedInUser() == null) {
			finish();
			return;
		}

		// The layout is inflated in onResume rather than once, so labels and listeners are rebuilt
		// each time the screen comes back.
		setContentView(R.layout.more_activity);
		setTitle(getString(R.string.more_title));

		// Upper-casing uses the device locale so case rules follow the user's language; the
		// payment and personal-information labels keep their resource casing.
		Locale me = getResources().getConfiguration().locale;

		String text = getString(R.string.my_account).toUpperCase(me);
		TextUtil.insertText((TextView) findViewById(R.id.myAccountText), text, Typeface.NORMAL);

		text = getString(R.string.AccountPaymentButton);
		TextUtil.insertText((TextView) findViewById(R.id.paymentOptionsText), text, Typeface.NORMAL);

		text = getString(R.string.ClubCarlsonBlog).toUpperCase(me);
		TextUtil.insertText((TextView) findViewById(R.id.clubCarlsonBlogText), text, Typeface.NORMAL);

		text = getString(R.string.personal_information);
		TextUtil.insertText((TextView)findViewById(R.id.personalInfoText), text, Typeface.NORMAL);

		text = getString(R.string.SignOutButton).toUpperCase(me);
		TextUtil.insertText((TextView) findViewById(R.id.signOutText), text, Typeface.NORMAL);

		addClickListeners();

		// A request still running from an earlier screen leaves the application loading flag set,
		// so the dialog is shown again over the rebuilt layout.
		if (application.isLoading())
			showLoadingDialog("");
	}

	private void addClickListeners() {
		findViewById(R.id.myAccountLayout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MoreActivity.this, MyAccountActivity.class));
			}
		});

		findViewById(R.id.paymentOptionsLayout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MoreActivity.this, PaymentOptionsActivity.class));
			}
		});

		findViewById(R.id.clubCarlsonBlogLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this, CarlsonBlogViewActivity.class);
				// The blog screen takes its title from the intent and is told that no sign-in is
				// needed.
				intent.putExtra("title", v.getContext().getString(R.string.ClubCarlsonBlog));
				intent.putExtra("requiresLogin", false);
				startActivity(intent);
			}
		});

		findViewById(R.id.personalInformationLayout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MoreActivity.this, PersonalInformationEditActivity.class));
			}
		});

		findViewById(R.id.SignOutLayout).setOnClickListener(new SignOutListener());
	}

	private class SignOutListener implements View.OnClickListener, Observer {

		public void onClick(View v) {
			// The dialog stays up until the logout post notifies the observers registered below.
			showLoadingDialog();

			// Remember-me cookies and every WebView cookie are removed, and the booking and
			// redemption flags are reset, before the logout is posted.
			application.deleteRememberMeCookies();

			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();

			application.setInBookReservation(false);
			application.setInRedeemReservation(false);
			ObservableRemoteService rs = ObservableRemoteService.getInstance();
			// Both observers are needed: this listener does the sign-out navigation, while the
			// activity's update clears the application loading flag.
			rs.addObserver(this);
			rs.addObserver(MoreActivity.this);
			rs.doPost(application.getSecureDomain()+ "/mapp/secure/logout.do", new ArrayList<NameValuePair>(), new ErrorParser(), null);
		}

		public void update(Observable arg0, Object arg1) {
			dismissLoadingDialog();
			// The user is unset only once the service reports back. The action bar is then
			// refreshed so it no longer reflects a signed-in user, and the home screen replaces
			// this one.
			application.unsetUser();
			refreshActionBar();
			startActivity(new Intent(MoreActivity.this, HomeActivity.class));
			finish();
		}
	}

	@Override
    public void onResult(Object obj) {
		super.onResult(obj);

		ArrayList<ConfirmedReservation> temp = null;
		// A result counts as reservations only when it is an ArrayList whose first element is a
		// ConfirmedReservation; only that first element is checked. An empty list, another type,
		// or a list of something else shows the NoResults message and leaves the shared
		// reservations as they were.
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
			// The shared list is emptied before it is refilled, so a result of three reservations
			// leaves it holding exactly those three.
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

		if (temp == null) {
			return;
		}

		for (ConfirmedReservation reservation : temp) {
			application.getReservations().add(reservation);
		}

		Intent intent = new Intent(this, ReservationListActivity.class);
		// The list screen is always opened with isPending false from here.
		intent.putExtra("isPending", false);
		startActivity(intent);
	}

	/**
	 * Observer callback from the remote service: it clears the application loading flag that
	 * onResume consults and closes the dialog.
	 */
	public void update(Observable observable, Object data) {
		application.setLoading(false);
		dismissLoadingDialog();
	}

	@Override
	protected int getActionBarButtonForPressedState() {
		return R.id.action_more_container;
	}
}
