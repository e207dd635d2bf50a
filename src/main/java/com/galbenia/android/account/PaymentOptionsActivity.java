package com.galbenia.android.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galbenia.android.CarlsonActivity;
import com.galbenia.android.Constants;
import com.galbenia.android.R;
import com.galbenia.android.models.PaymentInformation;
import com.galbenia.android.net.ObservableRemoteService;
import com.galbenia.android.util.PaymentInformationParser;
import com.galbenia.android.views.PaymentMethodView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Shows and changes the card saved on the member's profile. The card is loaded on open; each save
 * replies with the card as stored, and the screen then opens again to show it. A member signed in
 * automatically confirms the password first.
 */
public class PaymentOptionsActivity extends CarlsonActivity {

	private PaymentMethodView paymentMethodView;
	private boolean saving;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a typed password the re-check screen opens first and starts this screen again
		// through recallActivity once the password is confirmed.
		if (!application.isManuallyLoggedIn()) {
			Intent intent = new Intent(this, ConfirmLogInActivity.class);
			intent.putExtra("reason", Constants.REASON_USING_SAVED_CC);
			intent.putExtra("recallActivity", getClass().getName());
			startActivity(intent);
			finish();
			return;
		}

		// The view must be inflated with this activity as its context for shouldClearCard.
		setContentView(R.layout.account_payment_options_activity);
		setTitle(R.string.AccountPaymentButton);

		paymentMethodView = (PaymentMethodView) findViewById(R.id.paymentMethodView);
		// A changed type or expiry date on the saved card needs the full number typed again.
		paymentMethodView.setOnInputValueChangedListener(new PaymentMethodView.OnInputValueChangedListener() {
			@Override
			public void cardValueChanged(boolean isUserInitiated) {
				if (paymentMethodView.shouldClearCard()) {
					paymentMethodView.clearCardInputIfMasked();
				}
			}

			@Override
			public void saveValueChanged(boolean isChecked) {
			}
		});

		// Stays disabled until the saved card is shown, since the view has no payment information
		// before that. The loading dialog blocks repeat taps while a save runs.
		View saveButton = findViewById(R.id.continueButton);
		disableView(saveButton);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveCard();
			}
		});

		// An empty request reads the saved card. No loading dialog can show before onStart.
		ObservableRemoteService.getInstance().doPost(application.getSecureDomain() + Constants.PROFILE_CC_INFO_URL,
				new ArrayList<NameValuePair>(), new PaymentInformationParser(), this);
	}

	/**
	 * Posts the card with the profile field names. An unchanged masked card sends its number as
	 * "*" and the stored last four digits.
	 */
	private void saveCard() {
		PaymentInformation info = paymentMethodView.getPaymentInformation();

		for (NameValuePair card : PaymentInformation.getGlobalCreditCards()) {
			if (card.getName().equals(info.getCreditCardType())) {
				info.setCreditCardTypeLabel(card.getValue());
			}
		}

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(Constants.PROFILE_CC_TYPE, info.getCreditCardType()));
		params.add(new BasicNameValuePair(Constants.PROFILE_CC_TYPE_LABEL, info.getCreditCardTypeLabel()));
		params.add(new BasicNameValuePair(Constants.PROFILE_CC_NUMBER, info.getCreditCardNumber()));
		params.add(new BasicNameValuePair(Constants.PROFILE_EXPIRE_MONTH, info.getCreditCardExpirationMonth()));
		params.add(new BasicNameValuePair(Constants.PROFILE_EXPIRE_YEAR, info.getCreditCardExpirationYear()));
		params.add(new BasicNameValuePair(Constants.PROFILE_LAST_FOUR_DIGITS, info.getLastFourDigits()));
		params.add(new BasicNameValuePair(Constants.PROFILE_LAST_CC_DEFAULT_FLAG, String.valueOf(info.isLastCCDefaultFlag())));
		params.add(new BasicNameValuePair(Constants.PROFILE_RETAIN_CC_FLAG, String.valueOf(info.isRetainCCOnProfileFlag())));

		showLoadingDialog();
		saving = true;
		ObservableRemoteService.getInstance().doPost(application.getSecureDomain() + Constants.PROFILE_CC_INFO_URL,
				params, new PaymentInformationParser(), this);
	}

	/**
	 * The card types are the bootstrap's cards after a placeholder at position 0, which the view
	 * treats as no type.
	 */
	@Override
	public void onResult(Object result) {
		super.onResult(result);

		if (result instanceof PaymentInformation) {
			final PaymentInformation info = (PaymentInformation) result;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The view takes only the first setting of its spinners as programmatic, so
					// filling it again would clear the masked card. After a save the screen starts
					// again and loads the stored card as on opening.
					if (saving) {
						recreate();
						return;
					}
					ArrayList<NameValuePair> cardTypes = new ArrayList<NameValuePair>();
					cardTypes.add(new BasicNameValuePair("", getString(R.string.SpinnerChoose)));
					cardTypes.addAll(PaymentInformation.getGlobalCreditCards());

					paymentMethodView.setPaymentInformation(info);
					paymentMethodView.initializeCardTypeSpinner(cardTypes);
					enableView(findViewById(R.id.continueButton));
				}
			});
		}
	}
}
