package com.galbenia.android.account;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;

import com.galbenia.android.Constants;
import com.galbenia.android.GuestProfileEditActivity;
import com.galbenia.android.R;
import com.galbenia.android.models.UpdateProfileParameters;
import com.galbenia.android.models.User;
import com.galbenia.android.net.UpdateProfileRemoteService;
import com.galbenia.android.util.TextUtil;

/**
 * Edits the signed-in member's profile on the shared guest-profile form. A member signed in
 * automatically confirms the password first. The update is posted and the user the server returns
 * replaces the signed-in one.
 */
public class PersonalInformationEditActivity extends GuestProfileEditActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Without a typed password the re-check screen opens first and starts this screen again
		// through recallActivity once the password is confirmed.
		if (!application.isManuallyLoggedIn()) {
			Intent intent = new Intent(this, ConfirmLogInActivity.class);
			intent.putExtra("reason", Constants.REASON_MODIFYING_PERSONAL_INFORMATION);
			intent.putExtra("recallActivity", getClass().getName());
			startActivity(intent);
			finish();
			return;
		}

		setContentView(R.layout.account_personal_information_edit_activity);
		setTitle(R.string.personal_information);

		initializeSubmitButton();
		TextUtil.insertText(submitButton, getString(R.string.submit_label).toUpperCase(), Typeface.NORMAL);
	}

	@Override
	protected void initializeGuest() {

		// The form edits a copy of the signed-in user, kept while the screen lives, so that changes
		// left unsent or refused by the server never reach the signed-in user.
		if (guest == null) {
			guest = User.createFromGuest(application.getSignedInUser());
			guest.setCountry(application.getSignedInUser().getCountry());
		}
	}

	@Override
	protected void submit() {

		updateGuestInfo();

		showLoadingDialog();
		new UpdateProfileRemoteService(this).doPost(
				application.getSecureDomain() + Constants.UPDATE_PROFILE_URL,
				new UpdateProfileParameters().buildNameValuePairs((User) guest));
	}

	/**
	 * The returned user replaces the signed-in one and the form is filled again from it. The base
	 * class declares this abstract, so the dialog and button are handled here.
	 */
	@Override
	public void onResult(Object result) {

		dismissLoadingDialog();
		enableView(submitButton);

		if (result instanceof User) {

			application.setUser((User) result);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.errorLayout).setVisibility(View.GONE);
					guest = null;
					initializeGuest();
					populateFormFields();
				}
			});
		}
	}

	/**
	 * Server messages (a String, joined by "<br />") are listed in red above the form, as the join
	 * screen lists its errors, without a dialog. Other faults take the usual path.
	 */
	@Override
	public void onFault(Object error) {

		if (!(error instanceof String)) {
			super.onFault(error);
			return;
		}

		dismissLoadingDialog();
		enableView(submitButton);

		final String errorHtml = "<font color=\"#ee3224\">" + error + "</font>";

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WebView wb = (WebView) findViewById(R.id.errorWebView);
				wb.loadDataWithBaseURL(null, errorHtml, "text/html", "UTF-8", null);
				wb.setBackgroundColor(0x00000000);
				findViewById(R.id.errorLayout).setVisibility(View.VISIBLE);
				((ScrollView) findViewById(R.id.profileScrollView)).scrollTo(0, 0);
			}
		});
	}
}
