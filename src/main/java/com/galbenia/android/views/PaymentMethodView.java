package com.galbenia.android.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.galbenia.android.DefaultSpinnerAdapter;
import com.galbenia.android.R;
import com.galbenia.android.account.PaymentOptionsActivity;
import com.galbenia.android.adapters.NameValuePairAdapter;
import com.galbenia.android.models.PaymentInformation;
import com.galbenia.android.util.StringUtil;
import com.galbenia.android.util.TextUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.apache.http.NameValuePair;

/**
 * Handles credit card entry. The class must have PaymentInformation set via
 * setPaymentInformation, which supplies the initial values and receives the
 * values entered by the user.
 */
public class PaymentMethodView extends LinearLayout {

	protected Spinner cardTypeSpinner;
	protected Spinner cardExpMonthSpinner;
	protected Spinner cardExpYearSpinner;
	protected EditText cardNumberInput;

	protected PaymentInformation paymentInformation;

	protected CheckBox rememberCardCheckBox;
	protected CheckBox retainProfileCardCheckBox;
	
	/**
	 * setPaymentInformation overwrites this flag. Call hideRetainOnProfileCheckBox after it, or
	 * its effect is lost.
	 */
	private boolean isRetainApplicable = true;
	private boolean removeCardNumberOnSaveUnchecked = true;

	/**
	 * Each flag stays false until its spinner's first selection event. That first event counts as
	 * programmatic and is not reported; later ones notify the listener.
	 */
	private boolean expYearSetByUi = false;
	private boolean expMonthSetByUi = false;
	private boolean cardTypeSetByUi = false;

	/** Holds a reference to the OnInputValueChangedListener */
	private OnInputValueChangedListener changeListener;

	/**
	 * Creates a {@link PaymentMethodView}
	 * 
	 * @param context
	 * @param attrs
	 */
	public PaymentMethodView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Option to remove the card number when the save card checkbox is
	 * unchecked (removeCardNumberOnSaveUnchecked)
	 * 
	 * @param removeCardNumberOnSaveUnchecked
	 */
	public void setRemoveCardNumberOnSaveUnchecked(
			boolean removeCardNumberOnSaveUnchecked) {
		this.removeCardNumberOnSaveUnchecked = removeCardNumberOnSaveUnchecked;
	}

	/**
	 * Gets the PaymentInformation entered by the user
	 * 
	 * @return the payment information
	 */
	public PaymentInformation getPaymentInformation() {

		// Copy the keyed card number if the PaymentInformation object has none
		if (cardNumberInput.getText().length() > 0
				&& paymentInformation.getCreditCardNumber().length() == 0) {
			paymentInformation.setCreditCardNumber(cardNumberInput.getText()
					.toString());
		}

		return paymentInformation;
	}

	/**
	 * Gets the card number 
	 * 
	 * @return the credit card number
	 */
	public String getCardNumber() {

		String cardNumber = "";
		
		// Test for an existing ui component
		if (cardNumberInput != null) {

			// Extract keyed value
			String inputText = cardNumberInput.getText().toString();
			// A masked value keeps one leading "*", e.g. "************1234" gives "*1234". Other
			// text is reduced to digits, e.g. "4111-1111" gives "41111111".
			boolean hasMask = inputText.contains("*");

			// Parse card number
			StringBuilder cardNumberBuilder = new StringBuilder(
					StringUtil.digitsOnly(inputText));

			// Append mask if necessary
			if (hasMask) {
				cardNumberBuilder.insert(0, "*");
			}

			// Assign credit card number
			cardNumber = cardNumberBuilder.toString();
		}
		
		return cardNumber;
	}

	/**
	 * Sets the PaymentInformation to use for initial values and entered
	 * values
	 * 
	 * @param paymentInformation
	 */
	public void setPaymentInformation(PaymentInformation paymentInformation) {
		this.paymentInformation = paymentInformation;
		// Retaining applies only when a stored card has last four digits. getLastFourDigits must
		// not return null.
		isRetainApplicable = this.paymentInformation.getLastFourDigits().length() > 0;

		// Requires onFinishInflate to have run, since the year spinner and both check boxes are
		// looked up there.
		initializeExpirationMonthSpinner();
		initializeExpirationYearSpinner();
		initializeCheckBoxes();
	}

	/**
	 * Populates this view once the view has been inflated
	 */
	protected void onFinishInflate() {

		// Allow super to complete
		super.onFinishInflate();

		// Initialize members
		cardNumberInput = (EditText) findViewById(R.id.ccNumberInput);
		cardExpYearSpinner = (Spinner) findViewById(R.id.ccExpYearSpinner);
		rememberCardCheckBox = (CheckBox) findViewById(R.id.rememberCardCheckBox);
		retainProfileCardCheckBox = (CheckBox) findViewById(R.id.retainProfileCardCheckBox);

		// Add listener to card number input
		cardNumberInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

				// Test for the mask
				String ccNo = cardNumberInput.getText().toString();
				String digitOnly = "";
				// Masked text never overwrites the stored number. A field cleared to no digits
				// also leaves the stored number unchanged.
				if (!ccNo.contains("*")) {
					digitOnly = StringUtil.digitsOnly(ccNo);
				}

				// Save only a provided, new card number
				if (digitOnly.length() > 0 && paymentInformation != null) {
					paymentInformation.setCreditCardNumber(digitOnly);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
	}

	/**
	 * Hide the retain on profile check box. This also stops the save card
	 * check box from toggling it when checked/unchecked.
	 */
	public void hideRetainOnProfileCheckBox() {
		
		// Cleared before the null check, so the save listener stops toggling it even when the box
		// is absent.
		isRetainApplicable = false;

		// Null check the member
		if (retainProfileCardCheckBox != null) {

			// Hide the component
			retainProfileCardCheckBox.setVisibility(View.GONE);
		}
	}

	/**
	 * Method to hide the checkboxes for save card and retain on profile 
	 */
	public void hideSaveCardCheckBoxes() {
		
		// Hide the retain checkbox
		hideRetainOnProfileCheckBox();
		
		// verify checkbox is not null
		if (rememberCardCheckBox != null) {
			
			// hide the save card checkbox
			rememberCardCheckBox.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Initializes the save and remember checkboxes based on the stored
	 * PaymentInformation
	 * 
	 */
	protected void initializeCheckBoxes() {

		// Build the remember card label string
		String rememberPaymentString = getContext().getString(
				R.string.RetainCardOnProfileLabel).replace("LAST_FOUR_DIGITS",
				paymentInformation.getLastFourDigits());
		
		// populate view field
		TextUtil.insertText(retainProfileCardCheckBox, rememberPaymentString);

		// populate the save card label
		TextUtil.insertText(rememberCardCheckBox,
				getContext().getString(R.string.BookSaveCC));

		// set checked state and append change listener to the save card
		// check box
		rememberCardCheckBox.setChecked(paymentInformation.isLastCCDefaultFlag());
		rememberCardCheckBox
				.setOnCheckedChangeListener(new SaveCardCheckedChangeListener());

		// append change listener to the remember on profile check box
		retainProfileCardCheckBox.setOnCheckedChangeListener(new RetainCardCheckedChangeListener());
	}

	/**
	 * Initializes the card type spinner
	 * 
	 * @param cardTypes
	 *            the credit card types as name value pairs
	 */
	public void initializeCardTypeSpinner(ArrayList<NameValuePair> cardTypes) {

		// Create a name value pair adapter to populate the spinner
		NameValuePairAdapter adapter = new NameValuePairAdapter(getContext(),
				cardTypes);

		// Get card type spinner reference and set the adapter
		cardTypeSpinner = (Spinner) findViewById(R.id.cardTypeSpinner);
		// The adapter must be set before the selection. The index equals the list size when no
		// type matches.
		cardTypeSpinner.setAdapter(adapter);

		// Set spinner's current selection
		cardTypeSpinner.setSelection(findCardTypeIndex(cardTypes));

		// Add selection listener
		cardTypeSpinner
				.setOnItemSelectedListener(new CreditCardTypeSelectedListener());

		// Populate card number with a masked value or show the hint
		String lastFourDigits = getPaymentInformation().getLastFourDigits();
		// With exactly four stored digits, e.g. "1234", the field shows twelve asterisks plus
		// "1234". Because of the mask, the watcher does not store it, and getCardNumber reports
		// "*1234".
		if (lastFourDigits != null
				&& StringUtil.digitsOnly(lastFourDigits).length() == 4) {
			String creditCardNumber = "************"
					+ getPaymentInformation().getLastFourDigits();
			cardNumberInput.setText(creditCardNumber);
		} else {
			cardNumberInput.setHint(R.string.CardNumber);
		}
	}

	/**
	 * Finds the index of the credit card type
	 * 
	 * @param cardTypes
	 *            the available credit card types
	 * @return the index of the selected card type, or the number of card
	 *         types if none was found
	 */
	protected int findCardTypeIndex(ArrayList<NameValuePair> cardTypes) {

		// Loop through card types and return index of the selected member
		int index = 0;
		String creditCardType = getPaymentInformation().getCreditCardType();
		Iterator<NameValuePair> iterator = cardTypes.iterator();
		// next() runs on every test, and index grows only on a mismatch. For [A,B,C], type B gives
		// 1, and an absent or null type gives 3.
		while (iterator.hasNext() && !iterator.next().getName().equals(creditCardType)) {
			index++;
		}

		return index;
	}

	/**
	 * Finds the index of the selected expiration month
	 * 
	 * @return the index of the month starting at 1, or return 0 if the month is
	 *         not set
	 */
	protected int findExpirationMonthIndex() {

		int index = 0;

		// Parse the expiration month string
		String monthString = getPaymentInformation()
				.getCreditCardExpirationMonth();
		// Index 0 is the placeholder and index n is month n, so "03" gives 3. Unparsable text logs
		// an error and selects the placeholder.
		if (monthString.length() > 0) {
			try {
				index = Integer.parseInt(monthString);
			} catch (NumberFormatException exception) {
				Log.e("PaymentMethodView",
						"Error parsing month", exception);
			}
		}

		return index;
	}

	/**
	 * Finds the index of the selected expiration year
	 * 
	 * @return the index of the year as an integer, or return 0 if the year is
	 *         not set
	 */
	protected int findExpirationYearIndex() {

		// Parse the expiration year
		String yearString = getPaymentInformation().getCreditCardExpirationYear();
		// Years are compared as strings against the list built now. A year outside that range
		// falls back to the placeholder.
		int index = expirationYears().indexOf(yearString);
		if (index < 0) {
			index = 0;
		}
		
		return index;
	}

	/**
	 * Initializes the expiration month spinner
	 */
	protected void initializeExpirationMonthSpinner() {

		// Create an array of expiration months
		cardExpMonthSpinner = (Spinner) findViewById(R.id.ccExpMonthSpinner);
		ArrayList<String> expirationMonths = new ArrayList<String>();
		expirationMonths.add(getContext().getString(R.string.ExpirationMonth));
		// Zero-padded labels "01" to "12" are stored as selected and parse back to the same index.
		for (int monthNumber = 1; monthNumber < 13; monthNumber++) {
			expirationMonths.add((monthNumber < 10 ? "0" : "") + monthNumber);
		}

		// Create adapter and assign
		DefaultSpinnerAdapter adapter = new DefaultSpinnerAdapter(getContext(),
				expirationMonths);
		
		//set the expiration month spinner
		cardExpMonthSpinner.setAdapter(adapter);
		cardExpMonthSpinner.setSelection(findExpirationMonthIndex());
		cardExpMonthSpinner
				.setOnItemSelectedListener(new CreditCardExpirationMonthSelectedListener());
	}

	/**
	 * Initializes the expiration year spinner
	 */
	protected void initializeExpirationYearSpinner() {

		// Create adapter
		DefaultSpinnerAdapter expYearAdapter = new DefaultSpinnerAdapter(getContext(), expirationYears());
		
		//set the expiration year spinner
		cardExpYearSpinner.setAdapter(expYearAdapter);
		cardExpYearSpinner.setSelection(findExpirationYearIndex());
		cardExpYearSpinner
				.setOnItemSelectedListener(new CreditCardExpirationYearSelectedListener());
	}

	protected ArrayList<String> expirationYears() {
		// Gets the current year so we can populate the expiration year spinner
		// with the current year and the ten years after it
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);

		// Create an array of expiration years
		ArrayList<String> expirationYears = new ArrayList<String>();
		expirationYears.add(getContext().getString(R.string.ExpirationYear));
		// Eleven passes give the current year Y through Y+10 at indexes 1 to 11, after the
		// placeholder at 0.
		for (int yearNumber = 1; yearNumber < 12; yearNumber++) {
			expirationYears.add("" + year++);
		}

		return expirationYears;
	}

	/**
	 * Sets the {@link OnInputValueChangedListener}
	 * 
	 * @param listener
	 */
	public void setOnInputValueChangedListener(
			PaymentMethodView.OnInputValueChangedListener listener) {
		this.changeListener = listener;
	}

	/**
	 * Clears the card number input if it currently contains a mask
	 */
	public void clearCardInputIfMasked() {
		if(cardNumberInput != null)
		if (cardNumberInput.getText().toString().contains("*")) {
			cardNumberInput.setText("");
		}
	}

	/**
	 * Enable or disables the card input
	 * 
	 * @param enable
	 *            true will enable the input
	 */
	public void enableOrDisableCardNumberInput(boolean enable) {
		cardNumberInput.setEnabled(enable);
	}

	/**
	 * Notifies the listener that the credit card type, month, or year has
	 * changed
	 * 
	 * @param isUserInitiated
	 *            indicates whether the change was initiated by the user
	 */
	private void notifyChangeListenerCardValueChanged(boolean isUserInitiated) {
		// Notifications are suppressed until initializeCardTypeSpinner has set the card type
		// spinner. The month spinner is not checked.
		if (isInflated() && changeListener != null)
			changeListener.cardValueChanged(isUserInitiated);
	}

	/**
	 * Notifies the listener that the checkbox to save the card has changed
	 * state
	 * 
	 * @param isChecked
	 *            whether or not the check box is has been selected
	 */
	private void notifyChangeListenerSaveValueChanged(boolean isChecked) {
		if (isInflated() && changeListener != null)
			changeListener.saveValueChanged(isChecked);
	}

	/**
	 * Determines whether the card should be cleared
	 * 
	 * @return true if the card should be cleared
	 */
	public boolean shouldClearCard() {
		// Matches only when the context is exactly PaymentOptionsActivity, not a subclass.
		// Requires all three spinners to be initialized.
		return getContext().getClass().equals(PaymentOptionsActivity.class)
				&& (cardTypeSpinner.getSelectedItemPosition() > 0
						|| cardExpYearSpinner.getSelectedItemPosition() > 0 || cardExpMonthSpinner
						.getSelectedItemPosition() > 0)
				&& cardNumberInput.getText().toString().length() > 0;
	}

	private boolean isInflated() {
		return cardTypeSpinner != null && cardExpYearSpinner != null
				&& cardNumberInput != null && cardTypeSpinner != null;
	}
	
	/**
	 * Populates this view 
	 */
	public void populate() {}
	
	/**
	 * Simple interface for informing other parties when the selection of a
	 * credit card has changed
	 * 
	 * @see {@link PaymentMethodView#notifyChangeListenerCardValueChanged(boolean)}
	 * @see {@link PaymentMethodView#notifyChangeListenerSaveValueChanged(boolean)}
	 */
	public interface OnInputValueChangedListener {

		/**
		 * Called when any of the credit card values have changed
		 * 
		 * @param isUserInitiated
		 *            indicates whether the change was initiated from user action or framework action
		 */
		void cardValueChanged(boolean isUserInitiated);

		/**
		 * Called when the save card check box has changed
		 * 
		 * @param isChecked
		 *            whether or not the check box is has been selected
		 */
		void saveValueChanged(boolean isChecked);
	}

	/**
	 * Listens for changes to the card types spinner and updates the payment
	 * method accordingly
	 */
	protected class CreditCardTypeSelectedListener implements
			AdapterView.OnItemSelectedListener {

		/**
		 * 
		 * @param adapterView
		 * @param view
		 * @param position
		 * @param id
		 */
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {

			// Abort if adapter has not been populated, or first option is
			// selected
			if (position >= adapterView.getAdapter().getCount() || position == 0) {
				// Position 0 is the placeholder. It neither stores a type nor counts as the first
				// selection.
				return;
			}

			// Test selected item and assign card type
			Object selectedItem = adapterView.getSelectedItem();
			if (!cardTypeSetByUi) {
				cardTypeSetByUi = true;
			} else {
				notifyChangeListenerCardValueChanged(true);
			}
			// The pair's name is stored as the card type.
			if (selectedItem instanceof NameValuePair) {
				getPaymentInformation().setCreditCardType(
						((NameValuePair) selectedItem).getName());
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * Listens for changes to the expiration month spinner and updates the
	 * payment method accordingly
	 */
	protected class CreditCardExpirationMonthSelectedListener implements
			AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {

			// Unlike card type, the placeholder position also consumes the first programmatic
			// event here.
			if (!expMonthSetByUi) {
				expMonthSetByUi = true;
			} else {
				notifyChangeListenerCardValueChanged(true);
			}
			// Skip first option which is just a placeholder
			if (position > 0) {
				// Stores the label text, e.g. "03".
				paymentInformation.setCreditCardExpirationMonth(
						adapterView.getSelectedItem().toString());
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	/**
	 * Listens for changes to the expiration year spinner and updates the
	 * payment method accordingly
	 */
	protected class CreditCardExpirationYearSelectedListener implements
			AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			if (!expYearSetByUi) {
				expYearSetByUi = true;
			} else {
				notifyChangeListenerCardValueChanged(true);
			}
			// Skip first option which is just a placeholder
			if (position > 0) {
				paymentInformation.setCreditCardExpirationYear(
						adapterView.getSelectedItem().toString());
			}
		}

		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	}

	/**
	 * Saves the last payment flag. Notify the listener of the change
	 */
	protected class SaveCardCheckedChangeListener implements
			CompoundButton.OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton view, boolean isChecked) {

			// Store the last payment default flag
			paymentInformation.setLastCCDefaultFlag(isChecked);

			// Notify listener of change in save card option
			notifyChangeListenerSaveValueChanged(isChecked);

			// Only toggle the retain checkbox when it applies
			if (isRetainApplicable) {
				
				//set visibility of retain on profile based on state of
				//the save card and the length of the last four digits
				int visibility = View.GONE;
				// Shown only when saving is unchecked and the stored card has four digits. Showing
				// it also checks it, and hiding unchecks it, with the flag kept in step.
				if(!isChecked && StringUtil.digitsOnly(paymentInformation.getLastFourDigits()).length() == 4){
					visibility = View.VISIBLE; 
				}
				retainProfileCardCheckBox.setVisibility(visibility);
				
				//if visible, set the checked state 
				if (visibility == View.VISIBLE) {
	
					retainProfileCardCheckBox.setChecked(true);
					paymentInformation.setRetainCCOnProfileFlag(true);
				} else {
					
					retainProfileCardCheckBox.setChecked(false);
					paymentInformation.setRetainCCOnProfileFlag(false);
				}
			} 

			// Clearing the field fires the watcher with no digits, so the stored number is kept.
			if (!isChecked && removeCardNumberOnSaveUnchecked) {
				cardNumberInput.setText("");
			}
		}
	}
	
	/**
	 * Listener for retain in profile card checked changed
	 * 
	 */
	protected class RetainCardCheckedChangeListener implements
			CompoundButton.OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton view, boolean isChecked) {

			// only apply while the save card flag is not set
			if (!paymentInformation.isLastCCDefaultFlag()) {
				paymentInformation.setRetainCCOnProfileFlag(isChecked);
			}
		}
	}
}
