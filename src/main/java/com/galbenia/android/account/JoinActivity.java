/*
 * Registers a new member: the guest profile form is extended with password fields, terms and
 * privacy acceptance, and optional frequent-flyer and promo-code sections, and the result is
 * posted to the account creation endpoint. onCreate builds the screen and findFormFields wires the
 * extra inputs. submit checks acceptance before posting, with this activity as the responder. A
 * server error returns through onFault, which renders the messages and outlines the failing
 * inputs. Success returns through onResult, which signs in with the same email and password and
 * then goes to the home screen.
 */
package com.galbenia.android.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galbenia.android.GuestProfileEditActivity;
import com.galbenia.android.R;
import com.galbenia.android.WebViewActivity;
import com.galbenia.android.models.JoinParameters;
import com.galbenia.android.models.User;
import com.galbenia.android.models.error.FormError;
import com.galbenia.android.models.error.ServerErrorMessage;
import com.galbenia.android.net.LogInRemoteService;
import com.galbenia.android.net.ObservableRemoteService;
import com.galbenia.android.net.RemoteService;
import com.galbenia.android.util.ADMSTracker;
import com.galbenia.android.util.InvalidEncodingTextWatcher;
import com.galbenia.android.util.TextUtil;
import com.galbenia.android.util.UserParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class JoinActivity extends GuestProfileEditActivity {

	/**
	 * Both password fields are wrapped in findFormFields, but submit reads their text by looking
	 * the views up again by id.
	 */
	private EditText passwordInput;
	private EditText confirmPasswordInput;
	
	/**
	 * Made visible by submit when either acceptance box is unchecked, and hidden again on the next
	 * submit that passes that check.
	 */
	private TextView acceptanceErrorView;
	
	/**
	 * Both boxes must be checked before submit posts anything, and their states are also sent with
	 * the form.
	 */
	protected CheckBox termsAndConditonsCheckBox;
	protected CheckBox privacyCheckBox;
	
	/**
	 * The layout is the clickable header, the wrapper is the body it expands or collapses, and the
	 * image switches between add and remove icons.
	 */
	protected ViewGroup mileageEarningLayout = null;
	protected ViewGroup mileageEarningWrapper = null;
	protected ImageView mileageEarningImage = null;
	
	/**
	 * Clicking this layout shows or hides promoCodeInput itself; there is no separate wrapper.
	 */
	private ViewGroup promoCodeLayout = null;
	private ImageView promoCodeImage = null;
	protected EditText promoCodeInput;
	
	protected TextView termsAndConditionsTextView;	
	protected TextView privacyTextView;
	
	/**
	 * onFault makes errorLayout visible, scrolls joinScrollView to the top and puts messages for
	 * the sendPrintedCard field into printedCardErrorTextView.
	 */
	private ViewGroup errorLayout;
	private ScrollView joinScrollView;
	private TextView printedCardErrorTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Any temporary user left from earlier is discarded before the form is shown.
		application.destroyTemporaryUser();
		
		setContentView(R.layout.account_join_activity);
		
		// Hide the GPP number field
		View v = findViewById(R.id.gppNumberInput);
		v.setVisibility(View.GONE);
		
		setTitle(R.string.RegisterTitle);
		
		initializeSubmitButton();
		
		// The button label is the uppercased JoinButton string.
		TextUtil.insertText(submitButton, getString(R.string.JoinButton).toUpperCase(), Typeface.NORMAL);
		// The first guideline becomes a heading and the other four become bullets; the last three
		// bullets are each followed by the character range they name.
		String guideLineData = String.format("<html><head></head><body style=\"font-size: 10px; line-height: 10px; font-family: Arial; margin: 0; padding: 0;\">%s" +
		           "<ul style=\"margin: 0; padding-top: 0; padding-left: 18px;\">" +
		           "<li>%s</li>" +
				   "<li>%s [0 - 9]" +
				   "</li><li>%s [a - z]" +
				   "</li><li>%s [A - Z]" +
		           "</li>" +
		           "</ul></body></html>", 
			      getText(R.string.PasswordGuideline1), getText(R.string.PasswordGuideline2), 
			      getText(R.string.PasswordGuideline3), getText(R.string.PasswordGuideline4),
			      		getText(R.string.PasswordGuideline5));

		
		WebView wb = (WebView)findViewById(R.id.passwordGuidelines);
		// A transparent background lets the layout's own background show behind the guidelines.
		wb.setBackgroundColor(0x00000000);
		wb.setVisibility(View.VISIBLE);
		
		// With a null base URL, the HTML loads as inline data with no origin.
		wb.loadDataWithBaseURL(null, guideLineData, "text/html", "UTF-8", null);
		
	}
	
	@Override
	protected void findFormFields() {
		
		// Runs first; the inherited inputs used below, such as emailInput, specialOffersCheckBox
		// and frequentFlyerInput, must be non-null by this point.
		super.findFormFields();
		
		// watch returns the same EditText, now checked for invalid encoding with this activity as
		// context.
		passwordInput = InvalidEncodingTextWatcher.watch((EditText)findViewById(R.id.passwordInput), this);
		confirmPasswordInput = InvalidEncodingTextWatcher.watch((EditText)findViewById(R.id.confirmPasswordInput), this);
		
		acceptanceErrorView = (TextView)findViewById(R.id.acceptanceErrorView);
		TextUtil.insertText(acceptanceErrorView, this.getString(R.string.AcceptanceError));

		termsAndConditonsCheckBox = (CheckBox) findViewById(R.id.termsAndConditonsCheckBox);
		privacyCheckBox = (CheckBox) findViewById(R.id.privacyCheckBox);
		
		mileageEarningLayout = (ViewGroup)findViewById(R.id.mileageEarningLayout);
		mileageEarningWrapper = (ViewGroup)findViewById(R.id.mileageEarningWrapper);
		mileageEarningImage = (ImageView)findViewById(R.id.mileageEarningImage);
		
		promoCodeLayout = (ViewGroup)findViewById(R.id.promoCodeLayout);
		promoCodeImage =(ImageView)findViewById(R.id.promoCodeImage); 
		
		termsAndConditionsTextView = (TextView) findViewById(R.id.termsAndConditionsTextView);
		TextUtil.insertText(termsAndConditionsTextView, getString(R.string.TermsAndConditionsText));
		// Opens the terms page in WebViewActivity, passing a site-relative path in "dataUrl" and a
		// screen title.
		termsAndConditionsTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), WebViewActivity.class);
				intent.putExtra("dataUrl", "/mapp/sectiontemplate.do?section=terms.home");
				intent.putExtra("title", view.getContext().getString(R.string.LegalAgreementTitle));
				view.getContext().startActivity(intent);
			}
		});
		
		privacyTextView = (TextView) findViewById(R.id.privacyTextView);
		TextUtil.insertText(privacyTextView, getString(R.string.PrivacyText));
		privacyTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				Intent intent = new Intent(view.getContext(), WebViewActivity.class);
				intent.putExtra("dataUrl", "/mapp/sectiontemplate.do?section=privacy.home");
				intent.putExtra("title", view.getContext().getString(R.string.PrivacyPolicyTitle));
				view.getContext().startActivity(intent);
				
			}
		});
		
		TextUtil.insertText(specialOffersCheckBox, getString(R.string.OptInText));
		
		TextUtil.insertText(paperlessCheckBox, getString(R.string.OptInPaperlessText));
		
		TextView countryNotListedLabel = (TextView) findViewById(R.id.countryNotListedLabel);
		
		// The opt-in boxes copy the privacy link's current text color so they match it.
		specialOffersCheckBox.setTextColor(privacyTextView.getCurrentTextColor());
		paperlessCheckBox.setTextColor(privacyTextView.getCurrentTextColor());
		
		countryNotListedLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				new AlertDialog.Builder(JoinActivity.this)
						.setTitle(JoinActivity.this.getString(R.string.CountryNotListed))
						.setMessage(JoinActivity.this.getString(R.string.CountryNotListedText))
						.setPositiveButton(R.string.ok_cap, null)
						.create()
						.show();
			}
		});		
		
		TextUtil.insertText((TextView) findViewById(R.id.legalFootnoteText), getString(R.string.AcknowledgementText));
		
		// A next key (down, right or enter) is consumed in two halves. ACTION_DOWN sets
		// nextKeyPressed, and the following ACTION_UP hides the soft keyboard and clears the flag.
		// For example, Enter down returns true with the flag set, and Enter up hides the keyboard
		// and returns true with the flag cleared.
		confirmPasswordInput.setOnKeyListener(new View.OnKeyListener() {
			private boolean nextKeyPressed = false;
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				boolean isNextKey = false;
				
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
				    keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
				    keyCode == KeyEvent.KEYCODE_ENTER) {
					
					isNextKey = true;
				}
				
				// An up event only counts when a down event set the flag first, so a stray up goes
				// on to default handling.
				if (nextKeyPressed && isNextKey && event.getAction() == KeyEvent.ACTION_UP) {
					InputMethodManager imm = (InputMethodManager)getSystemService(
							   Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					
					nextKeyPressed = false;
					
					return true;
					
				} else if (!nextKeyPressed &&
						   isNextKey &&
						   event.getAction() == KeyEvent.ACTION_DOWN) {
					
					nextKeyPressed = true;
					
				} else {
					
					// Other keys, and next-key events in the wrong phase, are left to the default
					// handling.
					return false;
				}

				return true;
			}
		});
		
		// Keyboard focus moves from email straight to the password field, downward and rightward.
		emailInput.setNextFocusDownId(R.id.passwordInput);
		emailInput.setNextFocusRightId(R.id.passwordInput);
		
		promoCodeInput = InvalidEncodingTextWatcher.watch((EditText)findViewById(R.id.promoCodeInput), this);
		
		errorLayout = (ViewGroup)findViewById(R.id.errorLayout);
		joinScrollView = (ScrollView)findViewById(R.id.joinScrollView);
		printedCardErrorTextView = (TextView)findViewById(R.id.printedCardErrorTextView);
		
		// Collapsing the section also clears the selected airline code and the frequent-flyer
		// number, and resets the airline spinner to its first entry, so no value stays set inside
		// the hidden section.
		mileageEarningLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				if (mileageEarningWrapper.getVisibility() == View.GONE) {
					mileageEarningWrapper.setVisibility(View.VISIBLE);
					mileageEarningImage.setImageDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.ic_remove_black_24dp));
				} else {
					mileageEarningWrapper.setVisibility(View.GONE);
					mileageEarningImage.setImageDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.ic_add_black_24dp));
					
					JoinActivity.this.selectedAirlineCode = "";
					JoinActivity.this.frequentFlyerInput.setText("");
					JoinActivity.this.airlineSpinner.setSelection(0);
				}
				
			}
		});
		
		// Collapsing clears the promo text, so submit then sends an empty promo code.
		promoCodeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				if (promoCodeInput.getVisibility() == View.GONE) {
					promoCodeInput.setVisibility(View.VISIBLE);
					promoCodeImage.setImageDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.ic_remove_black_24dp));
				} else {
					promoCodeInput.setVisibility(View.GONE);
					promoCodeImage.setImageDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.ic_add_black_24dp));
					promoCodeInput.setText("");
				}
				
			}
		});
		
	}

	@Override
	protected void submit() {
		
		// The password fields are copied into the guest before updateGuestInfo, so the guest holds
		// the entered values even when the acceptance check then stops the post.
		User guest = (User)this.guest;
		guest.setPassword(((EditText)findViewById(R.id.passwordInput)).getText().toString());
		guest.setConfirmPassword(((EditText)findViewById(R.id.confirmPasswordInput)).getText().toString());

		updateGuestInfo();
		
		// If either box is unchecked, the error is shown and scrolled into view through
		// requestChildFocus, and submitButton is enabled again so the user can retry.
		if (!termsAndConditonsCheckBox.isChecked() || !privacyCheckBox.isChecked()) {
			acceptanceErrorView.setVisibility(View.VISIBLE);
			acceptanceErrorView.getParent().requestChildFocus(acceptanceErrorView, acceptanceErrorView);
			enableView(submitButton);
		} else {
			
			if (acceptanceErrorView.getVisibility() == View.VISIBLE) {
				acceptanceErrorView.setVisibility(View.GONE);
			}
			
			// Shown before the post; the login responder created in onResult dismisses it.
			showLoadingDialog();
			
			// Posts to the secure domain's account creation path. JoinParameters turns the guest,
			// the promo text and the four checkbox states into name/value pairs. UserParser reads
			// the response, and this activity receives onResult or onFault.
			ObservableRemoteService.getInstance(true).doPost(
					application.getSecureDomain() + "/mapp/profiles/secure/createaccount.do",
					new JoinParameters(guest)
					  .setPromoCode(promoCodeInput.getText().toString() /* passing promoCode user entered into EditText */)
					  .setSpecialOffersChecked(specialOffersCheckBox.isChecked())
					  .setPaperlessChecked(paperlessCheckBox.isChecked())
					  .setAgreesWithPrivacyPolicyChecked(privacyCheckBox.isChecked())
					  .setAgreesWithTermsAndConditionsChecked(termsAndConditonsCheckBox.isChecked())
					  .buildNameValuePairs(),
					  
					  new UserParser(),
					  this);
			
		}
		
	}
	
	@Override
	public void onFault(Object error) {
		
		// For an exception, the application user is unset and finishAfterError is set.
		if (error instanceof Exception) {
			application.unsetUser();
			finishAfterError = true;
		}
		
		// Form errors are split by field. Errors for sendPrintedCard are joined with two spaces
		// into printedCardError, and all others become list items whose field names go into
		// errorFields. For example, errors for firstName "X" and for sendPrintedCard "A" and "B"
		// give one list item, printedCardError "A  B" and errorFields {firstName}.
		if (error instanceof ServerErrorMessage) {
			
			final Set<String> errorFields = new HashSet<>();
			
			final StringBuffer printedCardError = new StringBuffer();
			
			final StringBuffer errorHtml = new StringBuffer();
			// The whole message, including the list, is wrapped in one red font tag.
			errorHtml.append("<font color=\"#ee3224\">");
			
			ServerErrorMessage errorMessage = (ServerErrorMessage)error;
			errorHtml.append(errorMessage.getErrorMessage()).append("<br><ul>");
			
			for (FormError formError : errorMessage.getFormErrors()) {
				
				if ("sendPrintedCard".equals(formError.getFieldName())) {
					
					if (printedCardError.length() > 0) {
						printedCardError.append("  ");
					}
					
					printedCardError.append(formError.getErrorMessage());
					
				} else {
					errorFields.add(formError.getFieldName());
					errorHtml.append("<li>").append(formError.getErrorMessage()).append("</li>");
				}
			}
			
			errorHtml.append("</ul></font>");

			// The view changes run through runOnUiThread, so they happen on the UI thread
			// whichever thread calls onFault.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					WebView wb = (WebView)findViewById(R.id.errorWebView);
					wb.loadDataWithBaseURL(null, errorHtml.toString(), "text/html", "UTF-8", null);
					wb.setBackgroundColor(0x00000000);
					errorLayout.setVisibility(View.VISIBLE);
					// Scrolls to the top so the error layout is visible.
					joinScrollView.scrollTo(0, 0);
					
					if (printedCardError.length() > 0) {
						JoinActivity.this.printedCardErrorTextView.setText(printedCardError.toString());
						JoinActivity.this.printedCardErrorTextView.setVisibility(View.VISIBLE);
					} else {
						// Hides a printed-card error left over from an earlier fault.
						JoinActivity.this.printedCardErrorTextView.setVisibility(View.GONE);
					}
					
					highlightErrorFields(errorFields);
				}
			});
		}
		
		// Called for every error type, after the handling above.
		super.onFault(error);
	}
	
	/**
	 * Every known input is reset: those named in errorFields get the red-bordered drawable and the
	 * rest get the plain gray one, so inputs fixed since the last fault lose their red border. A
	 * "phone" error marks both the area code and the number. "enrollmentCode" maps to the promo
	 * input and "freqFlyerNumber" to the frequent-flyer input.
	 */
	private void highlightErrorFields(Set<String> errorFields) {
		
		Drawable grayBorderedDrawable = ContextCompat.getDrawable(this, R.drawable.gray_bordered);
		Drawable grayBorderedRedDrawable = ContextCompat.getDrawable(this, R.drawable.gray_bordered_red);
		
		if (errorFields.contains("firstName")) {
			firstNameInput.setBackgroundDrawable(grayBorderedRedDrawable);
		} else {
			firstNameInput.setBackgroundDrawable(grayBorderedDrawable);			
		}
		
		if (errorFields.contains("lastName")) {
			lastNameInput.setBackgroundDrawable(grayBorderedRedDrawable);
		} else {
			lastNameInput.setBackgroundDrawable(grayBorderedDrawable);
		}
		
		if (errorFields.contains("country")) {
			countrySpinner.setBackgroundDrawable(grayBorderedRedDrawable);
		} else {
			countrySpinner.setBackgroundDrawable(grayBorderedDrawable);
		}
		
		if (errorFields.contains("phone")) {
			areaCodeInput.setBackgroundDrawable(grayBorderedRedDrawable);
			phoneInput.setBackgroundDrawable(grayBorderedRedDrawable);
		} else {
			areaCodeInput.setBackgroundDrawable(grayBorderedDrawable);
			phoneInput.setBackgroundDrawable(grayBorderedDrawable);
		}
		
		if (errorFields.contains("language")) {
			languageSpinner.setBackgroundDrawable(grayBorderedRedDrawable);
		} else {
			languageSpinner.setBackgroundDrawable(grayBorderedDrawable);
		}
		
		if (errorFields.contains("email")) {
			emailInput.setBackgroundDrawable(grayBorderedRedDrawable);
		} else {
			emailInput.setBackgroundDrawable(grayBorderedDrawable);
		}
		
		if (errorFields.contains("password")) {
			passwordInput.setBackgroundDrawable(grayBorderedRedDrawable);
		} else {
			passwordInput.setBackgroundDrawable(grayBorderedDrawable);
		}
		
		if (errorFields.contains("enrollmentCode")) {
			promoCodeInput.setBackgroundDrawable(grayBorderedRedDrawable);
		} else {
			promoCodeInput.setBackgroundDrawable(grayBorderedDrawable);
		}
		
		if (errorFields.contains("freqFlyerNumber")) {
			frequentFlyerInput.setBackgroundDrawable(grayBorderedRedDrawable);
		} else {
			frequentFlyerInput.setBackgroundDrawable(grayBorderedDrawable);
		}
	}
	
	@Override
	public void onResult(Object result) {
		
		// Once the account exists, it signs in at once. Remember-me and WebView cookies are
		// cleared first, then the guest's email and password are posted with rememberMe set to
		// "true".
		if (result instanceof User) {
			
			User guest = (User)this.guest;
			
			List<NameValuePair> parameters = new ArrayList<>();
			parameters.add(new BasicNameValuePair("rememberMe", "true"));
			
			// Clearing happens before the login post, so no cookie from an earlier session remains
			// alongside the new one.
			application.deleteRememberMeCookies();
	        CookieManager.getInstance().removeAllCookie();
			
			parameters.add(new BasicNameValuePair("userId", guest.getEmailAddress()));
			parameters.add(new BasicNameValuePair("password", guest.getPassword()));
			
			RemoteService service = new LogInRemoteService(new RemoteService.RemoteServiceResponder() {
				
				@Override
				public void onFault(Object error) {
					
			    	// On login failure only the dialog is dismissed; for an exception the
			    	// application user is also unset.
			    	dismissLoadingDialog();
			    	
					if (error instanceof Exception) {
						application.unsetUser();
						finishAfterError = true;
					}
				}
				
				@Override
				public void onResult(Object result) {
					
					dismissLoadingDialog();

					if (result instanceof User) {

						// The returned user becomes the application user, and the temporary user
						// is destroyed only after navigateToHomeScreen is called.
						User user = (User)result;						
						application.setUser(user);
						
						navigateToHomeScreen();
                        application.destroyTemporaryUser();
						
					}
				}
			});
			service.doPost(application.getSecureDomain() + "/mapp/secure/login.do", parameters);
			
			// Registration is tracked as complete regardless of the login outcome.
			ADMSTracker.trackEventRegistrationComplete();
			
		}
		
	}
	
	@Override
	protected void initializeGuest() {
		
		// The guest being edited is the application's temporary user.
		guest = application.getTemporaryUser();
	}
	
	@Override
 	public void onResume() {
	
		// Tracked on every resume, so returning to this screen records a new registration start.
		ADMSTracker.trackEventRegistrationStart();
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
