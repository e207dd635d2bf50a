/*
 * Finds a reservation from first name, last name and confirmation number, or sends the user to
 * sign in instead. submitForm checks the fields, dims the submit button and posts the search.
 * onResult restores the button. It opens the details screen for a single match, or loads every
 * match into the application list and opens the list screen. A successful sign-in returns
 * SHOW_RESERVATION_RESULT_CODE to the caller and closes this screen.
 */
package com.galbenia.android.account;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galbenia.android.CarlsonActivity;
import com.galbenia.android.Constants;
import com.galbenia.android.R;
import com.galbenia.android.models.ConfirmedReservation;
import com.galbenia.android.net.ReservationLookupRemoteService;
import com.galbenia.android.util.InvalidEncodingTextWatcher;
import com.galbenia.android.util.TextUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The <code>ReservationLookupActivity</code> allows the user to lookup a reservation
 * using name and confirmation number
 */
public class ReservationLookupActivity extends CarlsonActivity {
	
    private static final String PARAM_FIRST_NAME = "firstName";
    private static final String PARAM_LAST_NAME = "lastName";
    private static final String PARAM_CONFIRMATION_NUMBER = "confNo";
    private static final String PARAM_CREDIT_CARD_NUMBER = "creditCardNo";
	private Button continueButton;
	private Button signinButton;
	
	/**
	 * One listener serves both buttons: signinButton starts login, and any other view submits the
	 * form.
	 */
	private View.OnClickListener cl = new View.OnClickListener() {
		
		public void onClick(View v) {
			if (v.getId() == R.id.signinButton) {
				startLoginActivity();
			} else {
				submitForm();
			}
			
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_reservation_lookup_activity);
		
		setTitle(R.string.ReservationLookupTitle);
		
		TextView teaserText = (TextView) findViewById(R.id.teaserText);
		TextUtil.insertText(teaserText, getString(R.string.SignInAndViewReservation));
		
		TextView descText = (TextView) findViewById(R.id.descText);
		TextUtil.insertText(descText, getString(R.string.ReservationLookupDesc));
		
		TextView orLabel = (TextView) findViewById(R.id.orLabel);
		TextUtil.insertText(orLabel, getString(R.string.OrLabel), Typeface.NORMAL);

		EditText firstNameInput = (EditText) findViewById(R.id.firstNameInput);
		// Each of the three inputs gets an InvalidEncodingTextWatcher tied to this activity.
		InvalidEncodingTextWatcher.watch(firstNameInput, this);
		
		EditText lastNameInput = (EditText) findViewById(R.id.lastNameInput);
		InvalidEncodingTextWatcher.watch(lastNameInput, this);
		
		EditText confirmationInput = (EditText) findViewById(R.id.confirmationInput);
		InvalidEncodingTextWatcher.watch(confirmationInput, this);
	}
	
	/*
	 * Set up button tint overrides
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		
		// Labels, enabled state and full alpha are reset on every resume, so a button left dimmed
		// before leaving the screen comes back usable.
		signinButton = (Button) findViewById(R.id.signinButton);
		if (signinButton != null) {
			TextUtil.insertText(signinButton, getString(R.string.sign_in).toUpperCase(), Typeface.NORMAL);
		}
		signinButton.getBackground().setAlpha(255);
		signinButton.setOnClickListener(cl);
		
		continueButton = (Button) findViewById(R.id.continueButton);
		if (continueButton != null) {
			TextUtil.insertText(continueButton, getString(R.string.submit_label).toUpperCase(), Typeface.NORMAL);
			continueButton.setEnabled(true);
			continueButton.getBackground().setAlpha(255);
			continueButton.setOnClickListener(cl);
		}
	}

	
	//**************************************************************************
	// remote service callback methods
	//**************************************************************************
	
	@SuppressWarnings("rawtypes")
	@Override
	public void onResult(Object result) {
		
		// The submit button is re-enabled on the UI thread whatever the result turns out to be.
		ReservationLookupActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				// re-enable submit button
				continueButton.setEnabled(true);
				continueButton.getBackground().setAlpha(255);
			}
		});
		if (result instanceof ArrayList) {
			ArrayList results = (ArrayList) result;
			// Only a list whose first element is a ConfirmedReservation opens another screen.
			if (results.get(0) instanceof ConfirmedReservation) {
				// kick off screen based on results list size
				if (results.size() == 1) {
					application.setConfirmedReservation((ConfirmedReservation) results.get(0));
					Intent intent = new Intent(this, ReservationDetailsActivity.class);
					startActivity(intent);
				} else {
					// The application list is cleared first, so the list screen shows only this
					// lookup's matches. Opened without isPending, that screen titles them as
					// previous reservations and opens each with isPast true.
					application.getReservations().clear();
					for (ConfirmedReservation reservation : (ArrayList<ConfirmedReservation>) results) {
						application.getReservations().add(reservation);
					}
					Intent intent = new Intent(this, ReservationListActivity.class);
					startActivity(intent);
				}
			}
		}
		
	}
	
	/**
	 * Shares the fault handling of the parent, then restores the dimmed submit button.
	 */
	public void onFault(Object fault) {
		super.onFault(fault);
		
		this.runOnUiThread(new Runnable() {
			public void run() {
				// re-enable submit button
				continueButton.setEnabled(true);
				continueButton.getBackground().setAlpha(255);
			}
		});
		
	}
	
	//**************************************************************************
	// Sign In activity flow
	//**************************************************************************
	
	protected void startLoginActivity() {

		
		Intent intent = new Intent(this, LogInActivity.class);
		intent.putExtra("isReservationLookup", true);
		// Started for a result so onActivityResult can tell whether login succeeded.
		startActivityForResult(intent, Constants.LOGIN_REQUEST_CODE);
		// the result is handled in onActivityResult
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful login started from this screen passes SHOW_RESERVATION_RESULT_CODE
		// back and closes it. Any other result leaves the form open.
		if (requestCode == Constants.LOGIN_REQUEST_CODE && resultCode == Constants.LOGIN_SUCCESS_RESULT_CODE) {
			// pass a result on and finish this activity
			setResult(Constants.SHOW_RESERVATION_RESULT_CODE);
			finish();
		}
	}

	//**********************************************************
	//  Form submission
	//**********************************************************
	
	/*
	 * Submit the form
	 */
	protected void submitForm() {
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		
		// form fields
		EditText first = (EditText) findViewById(R.id.firstNameInput);
		String firstName = first.getText().toString();
		
		EditText last = (EditText) findViewById(R.id.lastNameInput);
		String lastName = last.getText().toString();
		
		EditText confirmation = (EditText) findViewById(R.id.confirmationInput);
		String confirmationNumber = confirmation.getText().toString();
		
		// Both names are added to the parameters before validation, but nothing is sent unless
		// every check below passes.
		params.add(new BasicNameValuePair(PARAM_FIRST_NAME, firstName));
		params.add(new BasicNameValuePair(PARAM_LAST_NAME, lastName));
		
		// Both names must be non-empty before the confirmation number is checked.
		if (firstName.length() == 0 || lastName.length() == 0) {
			showErrorMessage(R.string.FirstAndLastNameRequired);
		} else {
			// The confirmation number must be longer than 3 characters. For example "1234" is
			// sent, while "123" shows MissingConfirmationMessage.
			if (confirmationNumber.length() > 3) {
				params.add(new BasicNameValuePair(PARAM_CONFIRMATION_NUMBER, confirmationNumber));
				
				// perform lookup
				continueButton.setEnabled(false);
				// Alpha 180 dims the disabled button until onResult or onFault sets it back to
				// 255.
				continueButton.getBackground().setAlpha(180);
				showLoadingDialog();
				new ReservationLookupRemoteService(this).doPost(application.getSecureDomain() + 
						"/mapp/reservation/secure/adjustment/search.do", params);
			} else {
				showErrorMessage(R.string.MissingConfirmationMessage);
			}
		}
	}
	
	/*
	 * No action bar button shows a pressed state
	 * @see com.galbenia.android.CarlsonActivity#getActionBarButtonForPressedState()
	 */
	@Override
	protected int getActionBarButtonForPressedState() { 
		return 0;
	}

}
