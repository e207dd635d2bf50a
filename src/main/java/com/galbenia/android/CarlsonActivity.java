/*
 * Abstract base activity that wraps each subclass layout inside a navigation-drawer shell with a
 * custom toolbar, and supplies shared behavior: session-timeout checks on user interaction, a
 * location-permission request followed by a push opt-in prompt, a loading dialog guarded by a
 * timer, one reusable error dialog, and drawer actions that open account screens. onCreate
 * registers the activity with the application object and restores app state. onResume refreshes
 * the action bar, drawer and message counter and reruns the session check. onPause tears down the
 * dialog, drawer and current-activity reference. Remote results arrive through onResult and
 * onFault, which dismiss the loading dialog. StartupActivity is special-cased: it gets no drawer
 * shell, no custom action bar and no permission prompt.
 */
package com.galbenia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galbenia.android.account.ClubCardActivity;
import com.galbenia.android.account.HomeActivity;
import com.galbenia.android.account.IRefreshUserCallback;
import com.galbenia.android.account.JoinActivity;
import com.galbenia.android.account.LogInActivity;
import com.galbenia.android.account.MyStatementListActivity;
import com.galbenia.android.account.MyStatementSelectAccountActivity;
import com.galbenia.android.account.PaymentOptionsActivity;
import com.galbenia.android.account.PersonalInformationEditActivity;
import com.galbenia.android.account.ReservationListActivity;
import com.galbenia.android.account.ReservationLookupActivity;
import com.galbenia.android.booking.BookActivity;
import com.galbenia.android.extras.ExtrasActivity;
import com.galbenia.android.inbox.InboxActivity;
import com.galbenia.android.models.ConfirmedReservation;
import com.galbenia.android.models.Reservation;
import com.galbenia.android.models.User;
import com.galbenia.android.models.accountStatement.TransactionHistory;
import com.galbenia.android.navigationMenu.NavigationMenuArrayAdapter;
import com.galbenia.android.navigationMenu.NavigationMenuItem;
import com.galbenia.android.navigationMenu.NavigationMenuItemCallback;
import com.galbenia.android.net.ObservableRemoteService;
import com.galbenia.android.net.RemoteService;
import com.galbenia.android.net.ReservationLookupRemoteService;
import com.galbenia.android.util.ADMSTracker;
import com.galbenia.android.util.ErrorParser;
import com.galbenia.android.util.LoadingState;
import com.galbenia.android.util.StringUtil;
import com.galbenia.android.util.TextUtil;
import com.galbenia.android.util.TimerMonitor;
import com.crashlytics.android.Crashlytics;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.TimeZone;

import org.apache.http.NameValuePair;

import retrofit2.Call;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements the remote-service responder and timer-listener interfaces so the application's
 * remote calls and the loading-dialog timer can report back to whichever activity registered
 * itself. Subclasses reach the shared helpers through the protected members below.
 */
public abstract class CarlsonActivity extends AppCompatActivity implements RemoteService.RemoteServiceResponder, TimerMonitor.OnIntervalListener
{
	/**
	 * Id under which the shared error dialog is created once by onCreateDialog and then refreshed
	 * by onPrepareDialog on each showDialog call.
	 */
	protected static final int ERROR_MESSAGE_DIALOG = 1122867;
    /**
     * Key in the "notification" preferences that both push-prompt buttons set to true; onCreate
     * reads it so the permission request, and the push prompt that follows it, are not repeated
     * once answered.
     */
    private static final String OptedInAskedPrefKey = "OptedInAsked";
    /**
     * Intent extra that the drawer actions put on the screens they open; onResume reads it so the
     * opened screen can mark the More button as pressed.
     */
    private static final String STARTED_FROM_MORE_MENU = "startedFromMoreMenu";
    private static final int PERMISSION_REQUEST_CODE = 200;
    /**
     * Static, so it is shared by every instance of every subclass; it holds the last button id
     * that received the pressed background colour.
     */
    private static int aCurrentActionButtonPressed = 0;
	private String TAG = "CarlsonActivity"; //$NON-NLS-1$
	protected CarlsonApplication application;
	protected boolean includeCopyright;
	protected ViewGroup rootLayout;
	protected ProgressDialog progressDialog;
	protected String title = "";
	protected String errorMessage = "";
	protected Observer sessionObserver = null;
	protected boolean finishAfterError = false;
	protected int contentLayoutId = 0;
	/**
	 * True only while onCreate runs, so onUserInteraction skips its session check during creation.
	 */
	private boolean creating = false;
	/**
	 * Read in onCreate right after restoreAppState, so a setQuitToHome(true) made during that
	 * restore sends any screen other than HomeActivity straight to the home screen.
	 */
	private boolean quitToHome = false;
	private boolean sessionRestored = false;
	/**
	 * True between onStart and onStop; showLoadingDialog shows nothing while it is false.
	 */
	protected boolean active = false;
	/**
	 * Loaded from the intent in each onResume; getActionBarButtonForPressedState turns it into the
	 * More button's pressed state.
	 */
	private boolean startedFromMoreMenu = false;
	protected TimerMonitor progressDialogTimer;
    /**
     * Interval handed to the loading-dialog timer; when it elapses, onInterval dismisses the
     * dialog and may show an offline or timeout error.
     */
    private static final long PROGRESS_TIMEOUT_INTERVAL = 60000;
    /**
     * Built lazily by createMenuItems the first time the drawer is filled for a signed-in user,
     * then reused while it stays non-empty, so later account changes do not rebuild it for this
     * activity instance.
     */
    private ArrayList<NavigationMenuItem> menuItems;
    private static final int RESERVATION_REQUEST_CODE = 1;
	
	public CarlsonActivity() {
		super();
		// getClass() reports the concrete subclass, so the crash log shows which screen was
		// constructed.
		Crashlytics.log(Log.DEBUG, "restoreAppState", getClass().getName() + " constructed");
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		Crashlytics.log(Log.DEBUG, TAG, getClass().getName() + " onCreate() start");
		super.onCreate(savedInstanceState);
        // The cookie sync manager must exist before onResume and onPause call
        // CookieSyncManager.getInstance(), which throws if createInstance was never called.
        CookieSyncManager.createInstance(this);
		creating = true;
		application = ((CarlsonApplication)getApplication());
		// Hands this activity to the application as its service responder and gives it the
		// application context; the newest activity to reach this point is the one registered.
		application.setServiceResponder(this);
		application.setContext(getApplicationContext());
		boolean isSplashActivity = this instanceof StartupActivity;
		if ( ! isSplashActivity) {
			Crashlytics.log(Log.DEBUG, TAG, getClass().getName() + " StartupActivity? Um, no.");
			
			// restore state from bundle
			((CarlsonApplication)getApplication()).restoreAppState(savedInstanceState, this);

            // quitToHome starts false for a new instance, so it can only be true here if
            // restoreAppState set it.
            Crashlytics.log(Log.DEBUG, TAG, getClass().getName() + " quitToHome? " + quitToHome);
			// HomeActivity is exempt so it does not relaunch itself; the flag is cleared before
			// navigating, and navigateToHomeScreen finishes this activity.
			if (quitToHome && ! (this instanceof HomeActivity)) {
				quitToHome = false;
				navigateToHomeScreen();
			}
		}

        // Same preferences file that showPushOptInPrompt writes, so the asked flag written there
        // is the one read here.
        SharedPreferences prefs = getSharedPreferences("notification", Context.MODE_PRIVATE);
        boolean isOptedIn = ((CarlsonApplication) getApplication()).isOptedInToNotifications();
        boolean optedInAsked = prefs.getBoolean(OptedInAskedPrefKey, false);

        // The user response is handled asynchronously in onRequestPermissionsResult
        if (!isSplashActivity && !isOptedIn && !optedInAsked) {
            // Both location permissions are requested together, so grantResults in
            // onRequestPermissionsResult lists them in this order: fine first, coarse second. The
            // request happens only when this is not the splash screen, the user has not opted in,
            // and the push prompt was never answered.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
        }

        // Session checks in onUserInteraction resume from here on.
        creating = false;
        Crashlytics.log(Log.DEBUG, TAG, getClass().getName() + " onCreate() end");
	}

    /**
     * Fills menuItems in a fixed order: Account Summary (optional), My Trips, Recent Stays, My
     * Card (optional), My Statement (optional), Payment Options, Personal Information, Sign Out.
     * The list order is the adapter order, and the drawer's click handler indexes menuItems by
     * position. Example: a business account with a loyalty number that is not closed, merged or a
     * web account gets six items, with no summary and no card, so position 2 is My Statement.
     */
    private void createMenuItems() {
        menuItems = new ArrayList<>();

        // Add menu items depending on the user
        boolean showAccountSummary = !application.getSignedInUser().isWebAccount() && !application.getSignedInUser().accountIsClosed() && !application.getSignedInUser().accountIsMerged();
        boolean showAccountStatement = !application.getSignedInUser().isWebAccount() && !application.getSignedInUser().accountIsClosed() && !application.getSignedInUser().accountIsMerged();
        boolean showMyCard = false;

        // Business and charity accounts lose the summary item only; the statement item still
        // depends on the web, closed and merged checks above.
        if (application.getSignedInUser().isBusinessAccount() || application.getSignedInUser().isCharityAccount()) {
            showAccountSummary = false;
        }

        User user = application.getSignedInUser();
        // My Card also needs a non-empty loyalty number and excludes restricted accounts, a
        // condition the summary and statement items do not check.
        if (user != null  && !user.accountIsClosed() && !user.accountIsRestricted() &&
                !user.accountIsMerged() && !user.isBusinessAccount() && !user.isCharityAccount() && !TextUtils.isEmpty(user.getGppNumber())) {
            showMyCard = true;
        }

        if (showAccountSummary) {
            menuItems.add(new NavigationMenuItem(R.drawable.menu_account_summary, getText(R.string.AccountSummary).toString(), new NavigationMenuItemCallback() {
                @Override
                public void execute() {
                    accountSummaryClicked();
                }
            }));
        }

        menuItems.add(new NavigationMenuItem(R.drawable.menu_my_trips, getText(R.string.MyTrips).toString(), new NavigationMenuItemCallback() {
            @Override
            public void execute() {
                myTripsClicked();
            }
        }));

        menuItems.add(new NavigationMenuItem(R.drawable.menu_recent_stays, getText(R.string.RecentStaysTitle).toString(), new NavigationMenuItemCallback() {
            @Override
            public void execute() {
                recentStaysClicked();
            }
        }));

        if (showMyCard) {
            menuItems.add(new NavigationMenuItem(R.drawable.menu_my_card, getText(R.string.MyCard).toString(), new NavigationMenuItemCallback() {
                @Override
                public void execute() {
                    myCardClicked();
                }
            }));
        }

        if (showAccountStatement) {
            menuItems.add(new NavigationMenuItem(R.drawable.menu_account_statement, getText(R.string.MyStatement).toString(), new NavigationMenuItemCallback() {
                @Override
                public void execute() {
                    myStatementClicked();
                }
            }));
        }

        menuItems.add(new NavigationMenuItem(R.drawable.menu_payment_options, getText(R.string.AccountPaymentButton).toString(), new NavigationMenuItemCallback() {
            @Override
            public void execute() {
                paymentOptionsClicked();
            }
        }));

        menuItems.add(new NavigationMenuItem(R.drawable.menu_personal_information, getText(R.string.personal_information).toString(), new NavigationMenuItemCallback() {
            @Override
            public void execute() {
                personalInformationClicked();
            }
        }));

        menuItems.add(new NavigationMenuItem(R.drawable.menu_sign_out, getText(R.string.SignOutButton).toString(), new NavigationMenuItemCallback() {
            @Override
            public void execute() {
                signoutClicked();
            }
        }));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {

            if (grantResults.length > 0) {

                boolean fineLocationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean coarsLocationAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                if (fineLocationAccepted && coarsLocationAccepted) {
                    Log.d(CarlsonActivity.class.getSimpleName(), "onRequestPermissionsResult() Location use granted");
                } else {
                    Log.d(CarlsonActivity.class.getSimpleName(), "onRequestPermissionsResult() Location use denied");
                }

            }
        }

        // Outside the request-code check, so every permission result, granted, denied or empty,
        // leads straight to the push opt-in prompt.
        showPushOptInPrompt();
    }

	/**
	 * Both buttons record that the question was asked and store the answer under "OptedIn", then
	 * switch push on or off. Closing the dialog without a button writes nothing, so onCreate will
	 * ask again next time.
	 */
	protected void showPushOptInPrompt() {
        final SharedPreferences prefs = getSharedPreferences("notification", Context.MODE_PRIVATE);
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CarlsonThemeActionBar))
				.setMessage(R.string.EnablePushPrompt)
				.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dismissed, int which) {
						dismissed.dismiss();
                        // Both values go through one editor and a single commit, so they are
                        // written together and synchronously.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean(OptedInAskedPrefKey, true);
                        editor.putBoolean("OptedIn", true).commit();
                        // Base tags are registered first; enablePromoNotifications then reads back
                        // the tag set and adds the promo tag to it.
                        registerToUrbanAirship();
                        enablePromoNotifications();
					}
				})
				.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dismissed, int which) {
						dismissed.dismiss();
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean(OptedInAskedPrefKey, true);
                        editor.putBoolean("OptedIn", false).commit();
                        // unregisterFromUrbanAirship replaces the tags with an empty set before
                        // disablePromoNotifications reads the tags to remove the promo tag.
                        unregisterFromUrbanAirship();
						disablePromoNotifications();
					}
				});
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}

    /**
     * Clears every tag, including any set by other code, then turns off tag registration, push and
     * user notifications on the shared push manager.
     */
    protected void unregisterFromUrbanAirship() {
        PushManager pm = UAirship.shared().getPushManager();
        pm.setTags(new HashSet<String>());
        pm.setChannelTagRegistrationEnabled(false);
        pm.setPushEnabled(false);
        pm.setUserNotificationsEnabled(false);
    }

	/**
	 * Removes only the promo tag and writes the rest of the set back, leaving locale and device
	 * tags in place.
	 */
	protected void disablePromoNotifications() {
		PushManager pm = UAirship.shared().getPushManager();
		Set<String> tags = pm.getTags();
		if (tags.contains("RichPromo")) {
			tags.remove("RichPromo");
		}
		pm.setTags(tags);
	}

    /**
     * Enables push, then merges platform, time-zone, country and language tags into the tags
     * already registered, rather than replacing them.
     */
    protected void registerToUrbanAirship() {
        PushManager pm = UAirship.shared().getPushManager();
        pm.setChannelTagRegistrationEnabled(true);
        pm.setPushEnabled(true);
        pm.setUserNotificationsEnabled(true);

        TimeZone timeZone = TimeZone.getDefault();
        Locale locale = getResources().getConfiguration().locale;

        // get current push tags to not blow away other existing tags
        Set<String> tags = pm.getTags();

        // add the language, country, etc.
        tags.add("Android");
        // The short zone name depends on whether daylight time is in effect now, so a US Central
        // zone in an English locale gives "CST" in winter and "CDT" in summer.
        tags.add(timeZone.getDisplayName(timeZone.inDaylightTime(new Date()), TimeZone.SHORT, locale));
        // Country and language tags are built with the device locale, for example "country_US" and
        // "language_en".
        tags.add("country_" + locale.getCountry().toUpperCase(locale));
        tags.add("language_" + locale.getLanguage().toLowerCase(locale));
        pm.setTags(tags);
        // Version tags are left to the application object, after the tag set above has been
        // stored.
        application.updateUaVersionTags();
    }

	protected void enablePromoNotifications() {
		PushManager pm = UAirship.shared().getPushManager();
		Set<String> tags = pm.getTags();
		tags.add("RichPromo");
		pm.setTags(tags);
	}
	
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		if ( ! this.creating) {
			if (!application.isSessionActive()) {
				if (application.isLoggedIn() && !application.hasRememberMeCookies()) {
					Crashlytics.log(Log.DEBUG, TAG, getClass().getName() + " session timed out; go home");
					onSessionTimeout();
				}
				else if (application.hasRememberMeCookies()) {
					Crashlytics.log(Log.DEBUG, TAG, getClass().getName() + " session has timed-out; re-auto-login user");
					// The refresh result comes back through this callback;
					// onForceLoginUserWithRememberMeCookies switches to the UI thread before
					// touching views.
					application.forceRefreshUser(new IRefreshUserCallback() {
                        @Override
                        public void result(User user) {
                            if (application.isLoggedIn()) {
                                application.setManuallyLoggedIn(false);
                                onForceLoginUserWithRememberMeCookies();
                            } else {
                                onSessionTimeout();
                            }
                        }
                    });
				}
			}
		}
	}
	
	/**
	 * Posted to the UI thread because it can be reached from the user-refresh callback. It does
	 * nothing unless a HomeActivity has registered for updates, and this activity's drawer is
	 * refreshed only inside that branch.
	 */
	public void onForceLoginUserWithRememberMeCookies() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HomeActivity homeActivity = application.getHomeActivityRegisteredForUpdate();
				if (homeActivity != null) {
					homeActivity.updateUserInfoInLoggedInView();
                    updateNavigationMenu();
				}
			}
		});
	}

    public void hideTitle() {
        LinearLayout titleBar = (LinearLayout) findViewById(R.id.titleBar);
        // Layouts without a titleBar view are left alone.
        if (titleBar != null) {
        	titleBar.setVisibility(View.GONE);
        }
    }

	@Override
	public void setTitle(CharSequence text) {
		TextView activityTitle = (TextView) findViewById(R.id.activityTitle);
		title = text.toString();
		if (activityTitle != null) {
			TextUtil.insertText(activityTitle, text.toString(), Typeface.NORMAL);
		} else {
			super.setTitle(text);
		}
	}
	
	@Override
	public void setTitle(int resourceId) {
		// Routes resource titles through the string overload so the same view-or-framework choice
		// applies.
		setTitle(getString(resourceId));
	}

	@Override
	protected void onResume() {
		super.onResume();
		Crashlytics.log(Log.DEBUG, TAG, getClass().getName() + " onResume() start");
        // Pairs with stopSync in onPause, so WebView cookies sync only while the screen is in
        // front.
        CookieSyncManager.getInstance().startSync();
        refreshActionBar();
        updateNavigationMenu();
		onUserInteraction();
		if (isFinishing()) return;
		if (!application.isConnected()) {
            dismissLoadingDialog();
			showErrorMessage(R.string.NoInternetConnection);
			return;
		}
		// A screen that never called setTitle gets the app name.
		if (title.length() == 0) {
			setTitle(R.string.app_name);
		}
		this.showExtendOneMessage();
        if (!ADMSTracker.isInitialized())
        {
            // The tracker is initialised lazily by the first activity to resume and reused
            // afterwards.
            ADMSTracker.init(application);
        }
        ADMSTracker.startActivity(this);

		// clearReferences in onPause clears this only if it still points at this activity.
		application.setCurrentActivity(this);
		
		startedFromMoreMenu = getIntent().getBooleanExtra(STARTED_FROM_MORE_MENU, false);
		refreshMessageCounter();

        // In case it is opened from last time
        closeNavigationDrawer();

		Crashlytics.log(Log.DEBUG, TAG, getClass().getName() + " onResume() end");
	}

    protected void initializeInfoButtonIfFound() {
        View copyrightLayoutView = findViewById(R.id.copyrightLayout);
        if (copyrightLayoutView != null) {
            TextView copyrightText = (TextView) findViewById(R.id.copyrightText);
            copyrightText.setShadowLayer(2,1,1,Color.BLACK);
            TextUtil.insertText(copyrightText, getString(R.string.CopyrightText));
            ImageView infoIcon = (ImageView) findViewById(R.id.infoIcon);
            CopyrightClickListener listener = new CopyrightClickListener();
            copyrightText.setOnClickListener(listener);
            infoIcon.setOnClickListener(listener);
        }
    }

	protected class CopyrightClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			Intent intent  = new Intent(CarlsonActivity.this, InformationActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * For every class except StartupActivity, the drawer shell becomes the real content view. The
	 * subclass layout is inflated into content_frame, the shell's toolbar becomes the support
	 * action bar, and the drawer is filled. The layout id is kept in contentLayoutId.
	 */
	@Override
	public void setContentView(int layoutResID) 
	{
		contentLayoutId = layoutResID;

		// An exact class comparison, so only StartupActivity itself skips the shell, not its
		// subclasses.
		if (!getClass().equals(StartupActivity.class))
		{
			super.setContentView(R.layout.navigation_drawer);

			FrameLayout contentFrame = (FrameLayout) findViewById(R.id.content_frame);
			// attachToRoot is true, so the subclass layout becomes a child of content_frame and
			// its views can be found with findViewById.
			getLayoutInflater().inflate(layoutResID, contentFrame, true);

			Toolbar actionBar = (Toolbar) findViewById(R.id.main_toolbar);
			setSupportActionBar(actionBar);

			updateNavigationMenu();
		}
		else
			super.setContentView(layoutResID);
	}
	
	protected View getContentView() {
		return findViewById(contentLayoutId);
	}
	
	public CarlsonApplication getApplicationReference() {
		return application;
	}

	/**
	 * Clears the pending reservation, finishes this screen and starts HomeActivity. CLEAR_TOP with
	 * SINGLE_TOP reuses an existing HomeActivity in the task and removes the screens above it.
	 * With selectUser, the home screen gets the "selectUser" extra, which the drawer's sign-in
	 * button uses.
	 */
	public void navigateToHomeScreen(boolean selectUser) {
		application.clearPendingReservation();
		
		// finish() only marks the activity to close, so the refresh and startActivity calls below
		// still run.
		finish();
		Intent activity = new Intent(this, HomeActivity.class);
		activity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		if (selectUser)
			activity.putExtra("selectUser", true);

		refreshActionBar();
		
		startActivity(activity);
	}
	
	public void navigateToHomeScreen() {
		navigateToHomeScreen(false);
	}

	/**
	 * Same navigation as above, but passes a user id for the home screen to prefill instead of the
	 * selectUser flag.
	 */
	public void navigateToHomeScreen(String prefilledUserId) {
		application.clearPendingReservation();
		
		finish();
		Intent activity = new Intent(this, HomeActivity.class);
		activity.putExtra("userId", prefilledUserId);
		activity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		refreshActionBar();

		startActivity(activity);
	}

	/**
	 * Sends the user to the login screen and finishes this activity. This activity's extras go
	 * along, so the login screen can start it again as it was.
	 */
	protected void requireLogin()
	{
		Intent activity = new Intent(this, LogInActivity.class);
		activity.putExtras(getIntent());
		activity.putExtra("recallActivity", this.getClass().getName());
		startActivity(activity);
		// Finishing after starting the login screen keeps this screen out of the back stack.
		finish();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Both menu callbacks rebuild the custom action bar, so each supportInvalidateOptionsMenu
        // from refreshActionBar brings it up to date with the sign-in state.
        initializeActionBar(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) 
    {
    	initializeActionBar(menu);
    	return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Replaces the toolbar's title and home views with an inflated custom view. A user counts as
     * signed in when logged in or holding remember-me cookies. The Extras button is revealed only
     * for a user with a loyalty number who is not charity, merged, restricted or closed. Button
     * listeners are attached after setCustomView because findViewById searches the window, which
     * now contains the new view.
     */
    private void initializeActionBar(Menu menu) 
    {
    	if (!getClass().equals(StartupActivity.class)) 
        {	
			ActionBar supportActionBar = getSupportActionBar();

    		if (supportActionBar != null)
    		{	
    	     	supportActionBar.setDisplayShowHomeEnabled(false);
    	     	supportActionBar.setDisplayShowTitleEnabled(false);
    	     	
    	     	LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	     	View customAbView;
    	     	
    	     	boolean signedIn = application != null && (application.isLoggedIn() || application.hasRememberMeCookies());
    			if (signedIn) {
    				customAbView = inflater.inflate(R.layout.action_bar_signed_in_layout, null);

					if (application.getSignedInUser() != null) {
						User user = application.getSignedInUser();

						if(!TextUtils.isEmpty(user.getGppNumber()) &&
								!user.isCharityAccount() && !user.accountIsMerged() &&
								!user.accountIsRestricted() && !user.accountIsClosed()) {

							// Show Extras icon only if user has GPP#, is not Charity, Merged, Restricted or Closed
							View extrasContainer = customAbView.findViewById(R.id.action_extras_container);
							if (extrasContainer != null) {
								extrasContainer.setVisibility(View.VISIBLE);
							}
						}
					}
    			}
    			else
    			{
    				customAbView = inflater.inflate(R.layout.action_bar_layout, null);
    			}

	     		// MATCH_PARENT in both directions makes the custom view fill the whole bar.
	     		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
	    	    			ActionBar.LayoutParams.MATCH_PARENT, 
	    	    			ActionBar.LayoutParams.MATCH_PARENT);

	     		supportActionBar.setDisplayShowCustomEnabled(true);
	    		supportActionBar.setCustomView(customAbView, layoutParams);
	    		supportActionBar.show();

                int[] actionBarButtonIds = {
                        R.id.action_home,
                        R.id.action_book,
                        R.id.action_messages,
                        R.id.action_extras,
                        R.id.action_more
                };

                // setListenerOnActionButton skips any id that the inflated layout does not
                // contain, so one list serves both the signed-in and signed-out layouts.
                for (int actionButtonId : actionBarButtonIds) {
                    setListenerOnActionButton(actionButtonId);
                }

	     		// Runs after the new custom view is in place, because the pressed colour is set on
	     		// views inside it.
	     		initializeActionBarPressedState();
    		}
		}
	}

    /**
     * pViewId is final so the anonymous listener can capture it; each button forwards to
     * handleActionBarClick, which subclasses can override.
     */
    private void setListenerOnActionButton(final int pViewId) {
        View actionButton = findViewById(pViewId);
        if (actionButton != null) {
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleActionBarClick(pViewId);
                }
            });
        }
    }

	/**
	 * getActionBarButtonForPressedState returns 0 for no highlight; any other id gets the pressed
	 * background colour. The message counter is refreshed at the end because the custom view, and
	 * the badge in it, may have just been re-inflated.
	 */
	protected void initializeActionBarPressedState()
	{
		ActionBar supportActionBar = getSupportActionBar();
		if(supportActionBar != null)
		{
			int pressedStateToUse = getActionBarButtonForPressedState();
		         
	        for (int intViewsToReleaseState : new int[] {
	        		R.id.action_home_container,
	        		R.id.action_book_container,
	        		R.id.action_messages_container,
	        		R.id.action_more_container})
	        {
	        }
	        
        	// A return of 0 means no button is highlighted.
        	if(pressedStateToUse > 0)
        	{
        		int actionButtonPressedColor = getResources().getColor(R.color.action_button_background_pressed);
        		setActionButtonBackground(pressedStateToUse, actionButtonPressedColor);
        		aCurrentActionButtonPressed = pressedStateToUse;
        	}			      	
		}
		
		refreshMessageCounter();
	}
	
	private void setActionButtonBackground(int pActionButtonId, int pColorIntValue) 
	{
		View actionButtonView = findViewById(pActionButtonId);
		if (actionButtonView != null) 
		{
			actionButtonView.setBackgroundColor(pColorIntValue);
		}
	}
	
	/**
	 * Routes action-bar taps. Home first refreshes the user profile behind the loading dialog when
	 * points are stale, then brings HomeActivity forward. Book flags a forced restart when already
	 * on a book screen. Messages records the event and opens the inbox. Extras opens its screen.
	 * More opens the drawer from the right. REORDER_TO_FRONT brings an existing instance forward
	 * instead of stacking a new one.
	 */
	protected void handleActionBarClick(int viewId) {
		switch (viewId) {
			case R.id.action_home : {
				final Intent lHomeIntent = new Intent(CarlsonActivity.this, HomeActivity.class);
				lHomeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

				if (application.isPointsNeedRefresh()) {
					showLoadingDialog();
					// The home screen opens only after the refresh callback, which also clears the
					// stale-points flag and dismisses the loader.
					application.forceRefreshUserProfile(new IRefreshUserCallback() {
                        @Override
                        public void result(User user) {
                            application.setPointsNeedRefresh(false);
                            dismissLoadingDialog();
                            startActivity(lHomeIntent);
                        }
                    });
				} else {
					startActivity(lHomeIntent);
				}
				break;
			}
			case R.id.action_book : {
				Intent activity = new Intent(CarlsonActivity.this, BookActivity.class);
				
				// Checks both book activity classes, so tapping Book on either one clears the
				// in-booking flag and adds the restart extra.
				final boolean pbIsBookActivity = (this instanceof com.galbenia.android.stay.BookActivity ||
						this instanceof com.galbenia.android.booking.BookActivity);
				
				if (pbIsBookActivity) {
					application.setInBookReservation(false);
					activity.putExtra("SLOT_FORCE_RESTART", true);
				}
				
				activity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityForResult(activity, Constants.BOOK_ACTIVITY_REQUEST_CODE);
				break;
			}
			case R.id.action_messages : {
				ADMSTracker.trackMessagesOpened();
				final Intent lInboxIntent = new Intent(CarlsonActivity.this, InboxActivity.class);
		    	lInboxIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		    	lInboxIntent.putExtra("com.galbenia.android.EXTRA_NAVIGATE_ITEM", RichPushActivity.INBOX_ITEM);
		    	startActivity(lInboxIntent);
				break;
			}
            case R.id.action_extras : {
                final Intent lExtrasIntent = new Intent(CarlsonActivity.this, ExtrasActivity.class);
                lExtrasIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(lExtrasIntent);
                break;
            }
			case R.id.action_more : { // Open right menu
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.main_drawer);
                // Relies on the drawer shell set up in setContentView; the Right gravity matches
                // the side the drawer is laid out on.
                drawer.openDrawer(Gravity.RIGHT);
				break;
			}
			default: {
				break;
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The framework calls this once per id and keeps the dialog, so the error dialog is built
		// from the first message; onPrepareDialog swaps in each later message.
		if (errorMessage != null) {
			switch (id) {
			case ERROR_MESSAGE_DIALOG:
				return createErrorDialog();
			}
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case ERROR_MESSAGE_DIALOG:
			((AlertDialog)dialog).setMessage(errorMessage);
			break;
		default:
			super.onPrepareDialog(id, dialog);
		}
	}

	/**
	 * Returns null when errorMessage is empty, so no error dialog is built from an empty message.
	 */
	private Dialog createErrorDialog() {
		if (errorMessage.length() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(this, R.style.CarlsonThemeActionBar)
					)
				.setMessage(errorMessage)
				.setNeutralButton(getString(R.string.ok_cap), getErrorDialogHandler());
			return builder.create();
		}
		return null;
	}

	/**
	 * The finishAfterError flag is read and cleared when the button is pressed, not when this
	 * handler is built: onCreateDialog builds the error dialog only once per activity and then
	 * reuses it for every later error.
	 */
	protected android.content.DialogInterface.OnClickListener getErrorDialogHandler() {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The flag is copied and cleared before finishing, so the next error shown in the
				// reused dialog starts with false.
				final boolean shouldFinish = finishAfterError;
				finishAfterError = false;
				dialog.dismiss();
				dismissLoadingDialog();
				if (shouldFinish) finish();
			}
		};
	}

	@Override
	protected void onPause() {
		super.onPause();
        CookieSyncManager.getInstance().stopSync();
		dismissLoadingDialog();
        closeNavigationDrawer();
        ADMSTracker.stopActivity();
		clearReferences();
	}
	
    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();
   	
    	// When the window has a background, its drawable callback is removed and the background is
    	// cleared before finalization and garbage collection are requested.
    	if ((getWindow().getDecorView().getBackground()) != null)
    	{			
			(getWindow().getDecorView().getBackground()).setCallback(null);
			getWindow().getDecorView().setBackgroundDrawable(null);
			System.runFinalization();
	        System.gc();
    	}
    }

    private void clearReferences(){
        Activity currentActivity = application.getCurrentActivity();
        // The equality check keeps this from clearing a reference that another activity's onResume
        // has already set.
        if (currentActivity != null && currentActivity.equals(this))
            application.setCurrentActivity(null);
    }
    
	/**
	 * Html.fromHtml turns markup into plain text, so "<b>Card</b> declined" is shown as "Card
	 * declined". The dialog is posted to the UI thread, so network callbacks can call this. A
	 * BadTokenException, thrown when the window is no longer valid, is swallowed.
	 */
	protected void showErrorMessage(String message) {
		errorMessage = Html.fromHtml(message).toString();
		runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						showDialog(ERROR_MESSAGE_DIALOG);
					} catch (WindowManager.BadTokenException e) {
					}
				}
		});
	}
	
	protected void showErrorMessage(int message) {
		// Only the generic error sets finishAfterError, so dismissing it closes the screen; any
		// other resource message leaves the screen open.
		if (message == R.string.DefaultError) finishAfterError = true;
		showErrorMessage(getString(message));
	}
	
	public void showLoadingDialog() {
		showLoadingDialog(getString(R.string.loading_title));
	}
	
	/**
	 * At most one loader is shown at a time, and only while the activity is started and not
	 * finishing. The dialog and its timer are created on the UI thread, with this activity as the
	 * timer's listener, so onInterval fires if the loader is still up when the interval passes.
	 */
	protected void showLoadingDialog(final String msg) {
		if (this.progressDialog != null && this.progressDialog.isShowing()) return;
		if (!this.isFinishing() && active) {
			final CarlsonActivity activity = this;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog = ProgressDialog.show(activity, "", msg);
					progressDialogTimer = new TimerMonitor().setInterval(PROGRESS_TIMEOUT_INTERVAL)
						.setOnIntervalListener(activity).repeatUntil(1);
					progressDialogTimer.start();
				}
			});
		}
	}
	
	/**
	 * Cancels and drops the dialog and stops the timer, so a loader that is dismissed early can no
	 * longer trigger the timeout error. Nulling both fields lets the next showLoadingDialog pass
	 * its guard.
	 */
	protected void dismissLoadingDialog() {
		if (this.progressDialog != null) {
			if (this.progressDialog.isShowing()) {
				this.progressDialog.cancel();
			}
			this.progressDialog = null;
		}
		if (this.progressDialogTimer != null) {
			this.progressDialogTimer.stop();
			this.progressDialogTimer = null;
		}
	}

	@Override
	public void onInterval() {
		dismissLoadingDialog();
		if ( ! application.isConnected()) {
			showErrorMessage(R.string.NoInternetConnection);
		} else if (application.isLoading()) {
			showErrorMessage(R.string.TimeOutErrorMessage);
		}
	}
	
	/**
	 * Posts to the UI thread and restores full background opacity; disableView runs on the calling
	 * thread and sets the background alpha to 125 of 255.
	 */
	protected void enableView(final View view) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.setEnabled(true);
				if (view.getBackground() != null) {
					view.getBackground().setAlpha(255);
				}
			}
		});
	}
	
	protected void disableView(View view) {
		view.setEnabled(false);
		if (view.getBackground() != null) {
			view.getBackground().setAlpha(125);
		}
	}
	
	@Override
	public void onFault(Object fault) {
		dismissLoadingDialog(); //dismiss any progress dialog
		
		if (fault == null)
		{
			showErrorMessage(R.string.DefaultError);
			return;
		}
		
		if (fault instanceof String) {        	
			showErrorMessage((String) fault);
		} else if (fault instanceof Integer) {
			showErrorMessage(((Integer) fault).intValue());
		} else if (fault instanceof Exception) {
			if (fault instanceof SocketException) {
				Exception exception = (Exception) fault;
				String message = exception.getMessage();
				Log.e("HotelApp", "" + message);
				boolean isTimedOut = message != null && message.contains(SOCKET_TIME_OUT_MESSAGE);

				if(isTimedOut) {
					showErrorMessage(R.string.TimeOutErrorMessage);
					return;
				}
			}

			showErrorMessage(R.string.DefaultError);
		}
	}

	@Override
	public void onResult(Object result) {
		dismissLoadingDialog(); //dismiss any progress dialog
	}

	private static final String SOCKET_TIME_OUT_MESSAGE = "The operation timed out";

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		application.setLoading(false);
		LoadingState.setState("stateIdle");
		LoadingState.deleteObservers();
	}
	
	/**
	 * Signs the user out locally, sends every class except HomeActivity home, clears all WebView
	 * cookies and resets the booking and redeeming flags. navigateToHomeScreen finishes this
	 * screen, but the cleanup after it still runs.
	 */
	protected void onSessionTimeout() {
		application.unsetUser();
		if (!getClass().equals(HomeActivity.class)) {
			navigateToHomeScreen();
		}
		CookieManager.getInstance().removeAllCookie();
		application.setInBookReservation(false);
		application.setInRedeemReservation(false);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		View view = getKeyWatcher();
		if (view == null) return super.dispatchKeyEvent(event);
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
	    {
	        if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
	        {
	            //putting a Dispatcher in tracking mode is the Jedi Mind Trick
	            //needed by onKeyUp() to access to confirm that the current
	            //dispatcher is the dispatcher that originated the event
	            view.getKeyDispatcherState().startTracking(event, this);
	            return true;
	        }
	        else if(event.getAction() == KeyEvent.ACTION_UP)
	        {
	            view.getKeyDispatcherState().handleUpEvent(event);
	            if (event.isTracking() && !event.isCanceled())
	            {
	                finish();
	                return true;
	            }
	        }
	    }
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * The default null turns off the custom Back handling; subclasses return a view to turn it on.
	 */
	protected View getKeyWatcher() {
		return null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The application's state is stored in the same bundle that onCreate later passes to
		// restoreAppState.
		super.onSaveInstanceState(outState);
		Crashlytics.log(Log.DEBUG, TAG, getClass().getName() + " onSaveInstanceState() start");
		((CarlsonApplication)getApplication()).saveAppState(outState, this);
		Crashlytics.log(Log.DEBUG, TAG, getClass().getName() + " onSaveInstanceState() end");
	}
	
	public void setQuitToHome(boolean quitToHome) {
		this.quitToHome = quitToHome;
	}

	public void setSessionRestored(boolean sessionRestored) {
		this.sessionRestored = sessionRestored;
	}
	
	public boolean isSessionRestored() {
		return sessionRestored;
	}
	
	public Boolean isAutoTrackingEnabled() {
		return true;
	}

	/**
	 * The multi-room text is chosen when the pending reservation has more than one room; one room,
	 * no room list or no reservation gives the single-room text.
	 */
	protected SpannableStringBuilder getFreeNightMessage() {
		Reservation res = application.getPendingReservation();
		final boolean pbMultiRoom = (res != null && res.getRooms() != null && res.getRooms().size() > 1);
		final String strMessage = (pbMultiRoom) ? getString(R.string.FreeNightMultiRoom) : getString(R.string.FreeNight);

		return buildMessageWithDetailsLink(strMessage + System.getProperty("line.separator"));
	}

	protected SpannableStringBuilder getMustBeGuestMessage() {
		return buildMessageWithDetailsLink(getString(R.string.MustBeProfileUser) + System.getProperty("line.separator")) ;
	}

	/**
	 * Appends the details link after the message and makes only the link clickable. The span
	 * starts at the message length and ends at that plus the link length: a message "Free night\n"
	 * of 11 characters and a link "Details" of 7 give a span from 11 to 18. Tapping it opens the
	 * web view screen on a site-relative path.
	 */
	protected SpannableStringBuilder buildMessageWithDetailsLink(final String pstrMessage) {
		SpannableStringBuilder spanningMessage = new SpannableStringBuilder();
		spanningMessage.append(pstrMessage);

		String detailsText = getString(R.string.ExtendOneDetailsLink);
		spanningMessage.append(detailsText);

		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent web = new Intent(CarlsonActivity.this, WebViewActivity.class);
				web.putExtra("dataUrl", "/mapp/sectiontemplate.do?section=extendone.home");
				web.putExtra("title", getString(R.string.ExtendOneDetailsTitle));
				CarlsonActivity.this.startActivity(web);
			}
		};
		spanningMessage.setSpan(clickableSpan, pstrMessage.length(), pstrMessage.length() + detailsText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanningMessage;
	}

	/**
	 * Acts only when the layout has the extendOneMsg view. It shows the message for an eligible
	 * pending reservation, picking guest or must-be-guest text, and hides it otherwise.
	 * LinkMovementMethod is what lets the ClickableSpan receive taps.
	 */
	protected void showExtendOneMessage() {
		TextView textView = (TextView) findViewById(R.id.extendOneMsg);
		if (textView != null) {
			Reservation res = application.getPendingReservation();
			if (res != null && res.isExtendOneEligable()) {
				if (res.isUserGuest()) {
					textView.setText(getFreeNightMessage());
					textView.setMovementMethod(LinkMovementMethod.getInstance());
				} else {
					textView.setText(getMustBeGuestMessage());
					textView.setMovementMethod(LinkMovementMethod.getInstance());
				}
				textView.setVisibility(View.VISIBLE);
			} else {
				textView.setVisibility(View.GONE);
			}
		}
	}

	protected void hideExtendOneMessage() {
		TextView textView = (TextView) findViewById(R.id.extendOneMsg);
		if (textView != null) {
			textView.setVisibility(View.GONE);
		}
	}

	/**
	 * Subclasses override this to highlight their own button; the base only highlights More for
	 * screens opened from the drawer.
	 */
	protected int getActionBarButtonForPressedState() {
		if (startedFromMoreMenu) {
			return R.id.action_more_container;
		} else {
			return 0;
		}
	}

	/**
	 * Posted to the UI thread because sign-out and refresh callbacks call it. Invalidating the
	 * menu makes the framework rebuild the custom action bar through onPrepareOptionsMenu, and the
	 * pressed state is also applied right away.
	 */
	public void refreshActionBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (getSupportActionBar() != null) {
					supportInvalidateOptionsMenu();
					initializeActionBarPressedState();
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		active = true;
		Crashlytics.log(Log.DEBUG, TAG, "onStart()");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		active = false;
	}
	
	public void hideSoftKeyboard() {
		// Only acts when a view has focus, because the keyboard is hidden through that view's
		// window token.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	/**
	 * Reads the unread count from the inbox only when the application enables it, otherwise 0. A
	 * count of 7 shows "7", 150 shows "99+", and 0 hides the badge with INVISIBLE, which keeps its
	 * space in the layout. If the badge views are missing, nothing is changed.
	 */
	public void refreshMessageCounter() {
        View frame = findViewById(R.id.action_message_container);
        TextView counter = (TextView) findViewById(R.id.text_message_counter);
        Integer unreadCount = 0;
        if (application.isInboxEnabled()) {
            unreadCount = UAirship.shared().getInbox().getUnreadCount();
        }
		String numberText = unreadCount.toString();
        
        if (frame != null && counter != null) {
        	if(unreadCount > 0) {
        		if (unreadCount >= 100) {
        			numberText = "99+";
        		}
            	counter.setText(numberText);
            	frame.setVisibility(View.VISIBLE);
            } else {
            	frame.setVisibility(View.INVISIBLE);
            }
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets the Calligraphy library apply its fonts to views inflated
		// by this activity.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

    /**
     * Sets up the navigation drawer: user name, points and menu items when logged in,
     * sign-in options otherwise.
     */
    protected void updateNavigationMenu() {
        if (getClass().equals(StartupActivity.class)) // No menu to set up if started from StartupActivity.
            return;

        View sideMenu = findViewById(R.id.side_drawer);
        if (sideMenu != null) {
            sideMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Keep the parent from intercepting touches on the drawer
                    if (view.getParent() != null) {
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
            });

            // The logged-in section decides whether the drawer has user content; without it only
            // the info button is set up.
            View userResult = findViewById(R.id.logged_in_user);
			View loggedOutView = findViewById(R.id.logged_out_user);
            if (userResult != null) {
                ListView menu = (ListView) findViewById(R.id.menu_list);

                // Only isLoggedIn counts here, so remember-me cookies alone show the signed-out
                // drawer, while the action bar treats them as signed in.
                if (application.isLoggedIn()) {
                    TextView userNameTV = (TextView) findViewById(R.id.user_name_text);
                    TextView userPointsTV = (TextView) findViewById(R.id.user_points_text);

                    User user = application.getSignedInUser();
                    if (user != null) {
                        userResult.setVisibility(View.VISIBLE);
						loggedOutView.setVisibility(View.GONE);
                        // The full name is shown in upper case; points are formatted by StringUtil
                        // and followed by the upper-cased points label.
                        userNameTV.setText(user.getFullName().toUpperCase());
                        userPointsTV.setText(StringUtil.formatPoints(user.getGppPoints()) + " " +
                                getString(R.string.Points).toUpperCase());
                    } else {
                        // A logged-in state with no user shows the signed-out section and returns
                        // early, which also skips the close button and info button setup below.
                        Crashlytics.log(Log.WARN, TAG, "Application logged in with null user!!");
                        userResult.setVisibility(View.GONE);
						loggedOutView.setVisibility(View.VISIBLE);
                        menu.setVisibility(View.GONE);
                        return;
                    }

                    // Built only once the user is known to be non-null, which createMenuItems
                    // needs.
                    if (menuItems == null || menuItems.isEmpty())
                        createMenuItems();

                    NavigationMenuArrayAdapter adapter = new NavigationMenuArrayAdapter(this, menuItems);
                    menu.setAdapter(adapter);
                    menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // position indexes menuItems directly, which matches the adapter
                            // because the adapter was given the same list.
                            menuItems.get(position).getNavigationMenuItemCallback().execute();
                        }
                    });
                    menu.setVisibility(View.VISIBLE);
                } else {
					// Signed-out drawer: Sign In goes home asking for user selection, Join opens
					// registration, and My Trips opens reservation lookup for a result that
					// onActivityResult handles.
					loggedOutView.setVisibility(View.VISIBLE);
                    userResult.setVisibility(View.GONE);
                    menu.setVisibility(View.GONE);

					Button signInBtn = (Button)findViewById(R.id.sideSignInButton);
					signInBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							navigateToHomeScreen(true);
						}
					});

					Button joinBtn = (Button)findViewById(R.id.sideJoinButton);
					joinBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							startActivity(new Intent(CarlsonActivity.this, JoinActivity.class));
						}
					});

					ViewGroup myTripsLayout = (ViewGroup) findViewById(R.id.sideMyTripsLayout);
					myTripsLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent activity = new Intent(CarlsonActivity.this, ReservationLookupActivity.class);
							activity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivityForResult(activity, Constants.RESERVATION_LOOKUP_ACTIVITY_REQUEST_CODE);
						}
					});
                }

                // Handle click on the X
                View closeView = findViewById(R.id.close_layout);
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeNavigationDrawer();
                    }
                });
            }
            // Runs whether or not the drawer had a user section.
            initializeInfoButtonIfFound();
        }
    }

	public void accountSummaryClicked() {
		Crashlytics.log(Log.DEBUG, TAG, "Account Summary Clicked");
		Intent intent = new Intent(CarlsonActivity.this, GenericWebViewActivity.class);
		// Built on the full site, with requiresLogin passed to the web view screen.
		String urlString = application.getFullSite() + "/mweb/myaccount/secure/mapp/accountSummary.do?inMobileApp=true&forceRefresh=true";
		intent.putExtra("url", urlString);
		intent.putExtra("title", getString(R.string.AccountSummary));
		intent.putExtra("requiresLogin", true);
		intent.putExtra(STARTED_FROM_MORE_MENU, true);
		startActivity(intent);
	}

	public void myTripsClicked() {
		Crashlytics.log(Log.DEBUG, TAG, "My Trips Clicked");
        // Current reservations are shown as pending; Recent Stays uses the same flow with
        // isPending false.
        showReservations(application.getSecureDomain() + "/mapp/myaccount/secure/myCurrentReservations.do?viewAll=true", true);
	}

	public void recentStaysClicked() {
		Crashlytics.log(Log.DEBUG, TAG, "Recent Stays Clicked");
        showReservations(application.getSecureDomain() + "/mapp/myaccount/secure/viewRecentStayDetail.do", false);
	}

	/**
	 * Fetches the statement with Retrofit behind the loading dialog; on Android, Retrofit delivers
	 * the callbacks on the main thread, so they can start activities. More than one member result
	 * opens account selection with the whole history. Exactly one opens that member's
	 * transactions. None, or a failed status, opens nothing, and the loader is dismissed in every
	 * case.
	 */
	public void myStatementClicked() {
		Crashlytics.log(Log.DEBUG, TAG, "My Statement Clicked");
        showLoadingDialog();
        Call<TransactionHistory> callTxnHistory = JsonServiceClient.getClient(getApplicationReference()).getTransactionHistory();
        callTxnHistory.enqueue(new retrofit2.Callback<TransactionHistory>() {
            @Override
            public void onResponse(Call<TransactionHistory> call, Response<TransactionHistory> response) {
                Crashlytics.log(Log.DEBUG, TAG, "Fetch transaction response received, status code=" + response.code());
                dismissLoadingDialog();
                Intent intent;
                if(response.isSuccessful()) {
                    TransactionHistory txnHistory = response.body();
                    if (txnHistory.getMemberResults().size() > 1) {
                        intent = new Intent(CarlsonActivity.this, MyStatementSelectAccountActivity.class);
                        intent.putExtra("TransactionHistory", txnHistory);
                         intent.putExtra(STARTED_FROM_MORE_MENU, true);
                        startActivity(intent);
                    } else if (txnHistory.getMemberResults().size() == 1) {
                        intent = new Intent(CarlsonActivity.this, MyStatementListActivity.class);
                        // Wrapped in an ArrayList because putParcelableArrayListExtra takes that
                        // type.
                        intent.putParcelableArrayListExtra("TransactionList",
                                new ArrayList<>(txnHistory.getMemberResults().get(0).getTransactions()));
                        intent.putExtra(STARTED_FROM_MORE_MENU, true);
                        startActivity(intent);
                    }
                }
                else {
                    Crashlytics.log(Log.ERROR, TAG,"Fetch transaction not successful, status code=" + response.code());
                }
            }

            @Override
            public void onFailure(Call<TransactionHistory> call, Throwable t) {
                Log.e(TAG,"Fetch transaction got exception",t);
                Crashlytics.log(Log.ERROR, TAG, "Fetch transaction got exception");
                Crashlytics.logException(t);
                dismissLoadingDialog();
            }
        });
	}
	
    public void myCardClicked() {
		Crashlytics.log(Log.DEBUG, TAG, "My Card Clicked");
        Intent intent = new Intent(CarlsonActivity.this, ClubCardActivity.class);
        intent.putExtra(STARTED_FROM_MORE_MENU, true);
        startActivity(intent);
    }

    public void paymentOptionsClicked() {
		Crashlytics.log(Log.DEBUG, TAG, "Payment Options Clicked");
        Intent intent = new Intent(CarlsonActivity.this, PaymentOptionsActivity.class);
        intent.putExtra(STARTED_FROM_MORE_MENU, true);
        startActivity(intent);
    }

    public void personalInformationClicked() {
		Crashlytics.log(Log.DEBUG, TAG, "Personal Information Clicked");
        Intent intent = new Intent(CarlsonActivity.this, PersonalInformationEditActivity.class);
        intent.putExtra(STARTED_FROM_MORE_MENU, true);
        startActivity(intent);
	}

    /**
     * Posts to the given URL with no parameters and its own responder. A non-empty list whose
     * first element is a ConfirmedReservation replaces the application's reservation list and
     * opens the list screen. Only the first element's type is checked before the whole list is
     * added. Any other result shows NoResults, and faults go to this activity's onFault.
     */
    protected void showReservations(String theUrl, final boolean isPending)
	{
		showLoadingDialog();
		new ReservationLookupRemoteService(new RemoteService.RemoteServiceResponder() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onResult(Object result)
			{
				if (result instanceof ArrayList<?>)
				{
					ArrayList<?> confirmedResvs = (ArrayList<?>) result;

					// check that the list is a non-empty arraylist of confirmed reservs
					if (confirmedResvs.size() > 0 && confirmedResvs.get(0) instanceof ConfirmedReservation)
					{
						application.getReservations().clear();

						for (ConfirmedReservation res : (ArrayList<ConfirmedReservation>) confirmedResvs) 
		                {
							application.getReservations().add(res);
						}
						
						Intent intent = new Intent(CarlsonActivity.this, ReservationListActivity.class);
						intent.putExtra("isPending", isPending);
						intent.putExtra(STARTED_FROM_MORE_MENU, true);
						startActivity(intent);
						return;
					}
				}

				CarlsonActivity.this.showErrorMessage(R.string.NoResults);
			}
			
			@Override
			public void onFault(Object result)
			{
				CarlsonActivity.this.onFault(result);
			}
			
		}).doPost(theUrl, new ArrayList<NameValuePair>());
		
	}

	/**
	 * Drops remember-me and all WebView cookies and resets the booking flags before the logout
	 * request. The observer is added to the shared remote service before doPost, so it is in place
	 * when the logout response comes back; it then unsets the user, refreshes the action bar,
	 * opens HomeActivity and finishes this screen.
	 */
	public void signoutClicked() {
		Crashlytics.log(Log.DEBUG, TAG, "Signout Clicked");
        showLoadingDialog();

        // Delete cookies
        application.deleteRememberMeCookies();
        CookieManager.getInstance().removeAllCookie();
		application.setInBookReservation(false);
		application.setInRedeemReservation(false);

        ObservableRemoteService remoteService = ObservableRemoteService.getInstance();
        remoteService.addObserver(new Observer()
        {
            @Override
            public void update(Observable observable, Object data)
            {
                // After logout completes
                dismissLoadingDialog();

                application.unsetUser();
                refreshActionBar();
                startActivity(new Intent(CarlsonActivity.this, HomeActivity.class));
                finish();
            }
        });

		ErrorParser errorParser = new ErrorParser();
		remoteService.doPost(application.getSecureDomain() + "/mapp/secure/logout.do", new ArrayList<NameValuePair>(), errorParser, null);
    }

    private void closeNavigationDrawer() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.main_drawer);
        // The null check covers layouts without the drawer shell, such as StartupActivity's.
        if (drawer != null)
            drawer.closeDrawers();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case Constants.RESERVATION_LOOKUP_ACTIVITY_REQUEST_CODE: { // Show reservations after a lookup started from My Trips
                if (resultCode == Constants.SHOW_RESERVATION_RESULT_CODE) {
                    showReservations(application.getSecureDomain() + "/mapp/myaccount/secure/myCurrentReservations.do?viewAll=true", true);
                }
            } break;
            default: {
                // Do nothing
            }
        }
    }
}
