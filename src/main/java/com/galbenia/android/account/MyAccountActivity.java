/*
 * Shows the signed-in user's account menu, hiding entries the account type does not allow, and
 * starts the screen each entry leads to. The reservation entries post to the lookup service with
 * this activity as receiver. They record in inPendingLookup which lookup ran, and the answer
 * arrives in onResult, which copies it into the application's shared reservation list and opens
 * the list screen. The statement entry fetches transaction history asynchronously and then opens
 * either an account picker or the transaction list. The web-view entries build their target from
 * the application's site and language settings.
 */
package com.galbenia.android.account;

import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.galbenia.android.CarlsonActivity;
import com.galbenia.android.GenericWebViewActivity;
import com.galbenia.android.JsonServiceClient;
import com.galbenia.android.R;
import com.galbenia.android.models.ConfirmedReservation;
import com.galbenia.android.models.User;
import com.galbenia.android.models.accountStatement.MemberResult;
import com.galbenia.android.models.accountStatement.Transaction;
import com.galbenia.android.models.accountStatement.TransactionHistory;
import com.galbenia.android.net.ObservableRemoteService;
import com.galbenia.android.net.ReservationLookupRemoteService;
import com.galbenia.android.util.ErrorParser;
import com.galbenia.android.util.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.apache.http.NameValuePair;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyAccountActivity extends CarlsonActivity implements Observer {

	private static final String TAG = "MyAccountActivity";
	private static final String LANG_EN = "en";
	
	/**
	 * Set by the current-reservations entry and cleared by the recent-stays entry just before each
	 * post, then read in onResult to tell the list screen whether it shows pending reservations.
	 * The last tap before the result arrives decides the value.
	 */
	private boolean inPendingLookup = false;


    @Override
    protected void onResume() {
		super.onResume();

		// Without a signed-in user the rest of onResume and addClickListeners would have no user
		// to read, so the activity closes first.
		if (application.getSignedInUser() == null) {
			finish();
			return;
		}

		setContentView(R.layout.account_activity);
		setTitle(getString(R.string.my_account));

		Locale me = getResources().getConfiguration().locale;

		// Both flags start true and are only ever turned off. Web, closed or merged accounts lose
		// both entries; business or charity accounts lose only the summary. For example, an open
		// business account keeps My Statement but not the summary.
		boolean showAccountSummary = true;
		boolean showMyStatement = true;

		// hide account summary and my statement if web, closed or merged account
		if (application.getSignedInUser().isWebAccount() ||
				application.getSignedInUser().accountIsClosed() ||
				application.getSignedInUser().accountIsMerged())
		{
			showAccountSummary = false;
			showMyStatement = false;
		}

		// hide account summary if business account or charity account
		if (application.getSignedInUser().isBusinessAccount() || application.getSignedInUser().isCharityAccount()) {
			showAccountSummary = false;
		}

		// A hidden entry is set to GONE so it takes no space in the menu.
		if (showAccountSummary) {
			String text = getString(R.string.AccountSummary).toUpperCase(me);
			TextUtil.insertText((TextView) findViewById(R.id.accountSummaryText), text, Typeface.NORMAL);
		} else {
			findViewById(R.id.accountSummaryLayout).setVisibility(View.GONE);
		}

		if (showMyStatement) {
			String text = getString(R.string.MyStatement).toUpperCase(me);
			TextUtil.insertText((TextView) findViewById(R.id.myStatementText), text, Typeface.NORMAL);
		} else {
			findViewById(R.id.myStatementLayout).setVisibility(View.GONE);
		}

		String text = getString(R.string.my_reservations).toUpperCase(me);
		TextUtil.insertText((TextView) findViewById(R.id.myReservationsText), text, Typeface.NORMAL);

		text = getString(R.string.RecentStaysTitle).toUpperCase(me);
		TextUtil.insertText((TextView) findViewById(R.id.recentStaysText), text, Typeface.NORMAL);

		text = getString(R.string.MyStatement).toUpperCase(me);
		TextUtil.insertText((TextView) findViewById(R.id.myStatementText), text, Typeface.NORMAL);

		text = getString(R.string.MyMemberBenefits).toUpperCase(me);
		TextUtil.insertText((TextView) findViewById(R.id.myMemberBenefitsText), text, Typeface.NORMAL);

		text = getString(R.string.ClubCardButton);
		TextUtil.insertText((TextView) findViewById(R.id.clubCardText), text, Typeface.NORMAL);


		addClickListeners();

		// A lookup still in progress keeps the application loading flag set, so the dialog is
		// restored over the new layout.
		if (application.isLoading())
			showLoadingDialog("");
	}

	private void addClickListeners() {
		findViewById(R.id.accountSummaryLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), GenericWebViewActivity.class);
				// The summary opens in the generic web view on the full site, with query flags
				// asking for the in-app variant and a forced refresh. The view is told that
				// sign-in is required.
				String url = application.getFullSite() + "/mweb/myaccount/secure/mapp/accountSummary.do?inMobileApp=true&forceRefresh=true";
				intent.putExtra("url", url);
				intent.putExtra("title", v.getContext().getString(R.string.AccountSummary));
				intent.putExtra("requiresLogin", true);
				v.getContext().startActivity(intent);
			}
		});

		findViewById(R.id.myReservationsLayout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Set before the post so that onResult opens the list as pending; viewAll asks the
				// server for every current reservation.
				inPendingLookup = true;

				showLoadingDialog();

				// The service is given this activity, whose onResult receives the parsed result.
				// No parameters are posted.
				ReservationLookupRemoteService rs = new ReservationLookupRemoteService(MyAccountActivity.this);
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				rs.doPost(application.getSecureDomain() + "/mapp/myaccount/secure/myCurrentReservations.do?viewAll=true",
				          params);
			}
		});

		findViewById(R.id.recentStaysLayout).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Cleared so that the list opened in onResult is not marked pending.
				inPendingLookup = false;

				showLoadingDialog();

				ReservationLookupRemoteService rs = new ReservationLookupRemoteService(MyAccountActivity.this);
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				rs.doPost(application.getSecureDomain() + "/mapp/myaccount/secure/viewRecentStayDetail.do", params);
			}
		});

		findViewById(R.id.myStatementLayout).setOnClickListener(new View.OnClickListener() {

			public void onClick(final View view) {
				Log.d(TAG, "My Statement Clicked - fetching transactions");

				showLoadingDialog();

				// fetch transaction history
				Call<TransactionHistory> call = JsonServiceClient.getClient(getApplicationReference()).getTransactionHistory();
				// The request runs asynchronously, and both callbacks dismiss the dialog, so it
				// closes whether an answer or an error comes back.
				call.enqueue(new Callback<TransactionHistory>() {
					@Override
					public void onResponse(Call<TransactionHistory> call, Response<TransactionHistory> response) {
						Log.d(TAG, "Fetch transaction response received, status code=" + response.code());
						dismissLoadingDialog();

						if (response.isSuccessful()) {
							TransactionHistory transactionHistory = response.body();

                            // More than one member result opens the picker with the whole history.
                            // Exactly one goes straight to that member's transactions, copied into
                            // an ArrayList so they can travel as a parcelable list extra. Zero
                            // results open nothing.
                            if (transactionHistory.getMemberResults().size() > 1) {
                                // Present a "select an account" screen
                                Intent intent = new Intent(view.getContext(), MyStatementSelectAccountActivity.class);
                                intent.putExtra("TransactionHistory", transactionHistory);
                                view.getContext().startActivity(intent);
                            } else if (transactionHistory.getMemberResults().size() == 1) {
                                // go right into the transactions
                                Intent intent = new Intent(view.getContext(), MyStatementListActivity.class);
                                MemberResult memberResult = transactionHistory.getMemberResults().get(0);
                                intent.putParcelableArrayListExtra("TransactionList", new ArrayList<Transaction>(memberResult.getTransactions()));
                                view.getContext().startActivity(intent);
                            }
						} else {
							// An unsuccessful status is only logged, so the user sees the dialog
							// close with no new screen.
							Log.e(TAG, "Fetch transaction not successful, status code=" + response.code());
						}
					}

					@Override
					public void onFailure(Call<TransactionHistory> call, Throwable t) {
						Log.e(TAG, "Fetch transaction got exception", t);
						dismissLoadingDialog();
					}
				});
			}
		});

		findViewById(R.id.myMemberBenefits).setOnClickListener(new View.OnClickListener() {

			public void onClick(final View view) {
				// Determine the tier of the user
				Set<String> ambassadorTierKeys = new HashSet<String>(Arrays.asList("2", "3", "4"));
				final String memberBenefitsUrl;
				// A tier key of "2", "3" or "4" picks the first brochure address; any other key
				// picks the second. An "en" language code, matched case-insensitively, maps to a
				// fixed code that differs per brochure. Any other code becomes "em-" followed by
				// the code, so "de" gives "em-de".
				if (ambassadorTierKeys.contains(getApplicationReference().getSignedInUser().getTierKey())) {
					memberBenefitsUrl = "http://brochures.example/elite-members-brochure.php?lang=" +
							(LANG_EN.equalsIgnoreCase(application.getLangCode()) ? "am-en" : "em-"+application.getLangCode());
				} else {
					// default to member tier
					memberBenefitsUrl = "http://brochures.example/members-brochure.php?lang=" +
							(LANG_EN.equalsIgnoreCase(application.getLangCode()) ? "rp-en_US" : "em-"+application.getLangCode());
				}

				// The brochure opens in the generic web view without requiring sign-in.
				Intent intent = new Intent(view.getContext(), GenericWebViewActivity.class);
				intent.putExtra("url", memberBenefitsUrl);
				intent.putExtra("title", view.getContext().getString(R.string.MyMemberBenefits));
				intent.putExtra("requiresLogin", false);
				view.getContext().startActivity(intent);
			}
		});

		// The club card entry is made clickable and visible only for accounts that are not closed,
		// restricted, merged, business or charity and that have a non-empty GPP number. In every
		// other case it is removed from the layout. The null check on the GPP number runs before
		// its length is read.
		User user = application.getSignedInUser();

		// only members or web accounts with gpp number can view GPP card
		if (!user.accountIsClosed() && !user.accountIsRestricted() && !user.accountIsMerged() && !user.isBusinessAccount()
		    && !user.isCharityAccount()
		    && user.getGppNumber() != null && user.getGppNumber().length() > 0) {
			findViewById(R.id.clubCardLayout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(MyAccountActivity.this, ClubCardActivity.class));
				}
			});
			findViewById(R.id.clubCardLayout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.clubCardLayout).setVisibility(View.GONE);
		}
	}


	private class SignOutListener implements View.OnClickListener, Observer {

		public void onClick(View v) {
			showLoadingDialog();

			application.deleteRememberMeCookies();

			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();

			application.setInBookReservation(false);
			application.setInRedeemReservation(false);
			ObservableRemoteService rs = ObservableRemoteService.getInstance();
			rs.addObserver(this);
			rs.addObserver(MyAccountActivity.this);
			rs.doPost(application.getSecureDomain() + "/mapp/secure/logout.do", new ArrayList<NameValuePair>(), new ErrorParser(), null);
		}

		public void update(Observable arg0, Object arg1) {
			dismissLoadingDialog();
			application.unsetUser();
			refreshActionBar();
			startActivity(new Intent(MyAccountActivity.this, HomeActivity.class));
			finish();
		}
	}

	@Override
    public void onResult(Object obj) {
		// The result is accepted only when it is an ArrayList whose first element is a
		// ConfirmedReservation. An empty list or any other object shows NoResults and returns
		// before the shared list is touched.
		super.onResult(obj);

		ArrayList<ConfirmedReservation> temp = null;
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
            // The shared list is cleared before being refilled, so it never mixes an older lookup
            // with this one.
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
		// Passes on whichever reservation entry was tapped last.
		intent.putExtra("isPending", inPendingLookup);
		startActivity(intent);
	}

	/**
	 * Observer callback: clears the application loading flag checked in onResume and closes the
	 * dialog.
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
