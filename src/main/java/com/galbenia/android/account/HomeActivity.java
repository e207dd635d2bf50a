/*
 * Shows either the logged-out sign-in form or the logged-in home layout, choosing in onResume from
 * the application's login state or its remember-me cookies. currentViewId records which layout was
 * last loaded, and session timeout uses it to return to the form. Login and lookup results arrive
 * through onResult and the Observer update method. Both clear the loading state and switch to the
 * logged-in view on the UI thread. The activity passes itself to
 * application.setHomeActivityRegisteredForUpdate in onCreate, and clears that with null on exit,
 * when logged out, or once the welcome text has been filled.
 */
package com.galbenia.android.account;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbenia.android.Constants;
import com.galbenia.android.GenericWebViewActivity;
import com.galbenia.android.R;
import com.galbenia.android.booking.BookActivity;
import com.galbenia.android.models.ConfirmedReservation;
import com.galbenia.android.models.User;
import com.galbenia.android.net.ObservableRemoteService;
import com.galbenia.android.util.ADMSTracker;
import com.galbenia.android.util.ErrorParser;
import com.galbenia.android.util.InvalidEncodingTextWatcher;
import com.galbenia.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.NameValuePair;

/**
 * Implements the home screen which shows either a blank login screen or a
 * logged in user's home screen, depending on application.isLoggedIn().
 */
public class HomeActivity extends BaseLogInActivity implements Observer {

  /**
   * Cleared once onResult or update delivers a result. Until then onResume does not reopen the
   * loading dialog, because onCreate has already opened it.
   */
  private boolean firstRun = true;

  // layout currently shown. 0 means neither view is in use.
  private int currentViewId = 0;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registers this activity with the application for updates. onResume and
    // updateUserInfoInLoggedInView later undo this by passing null.
    application.setHomeActivityRegisteredForUpdate(this);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      // hide the icon and title
      actionBar.setDisplayShowHomeEnabled(false);
      actionBar.setDisplayShowTitleEnabled(false);
    }
    // If a load is already running when the activity is created, the dialog is shown at once;
    // onResult or update dismisses it.
    if (application.isLoading()) {
      showLoadingDialog();
    }
  }


  @Override
  protected void onResume() {
    ADMSTracker.setChannel("Home");
    super.onResume();
    // An "isExit" extra is the exit path: tell the application it is going to the background,
    // unregister, and finish without building any layout.
    if (getIntent().getBooleanExtra("isExit", false)) {
      application.onSentToBackground();
      application.setHomeActivityRegisteredForUpdate(null);
      finish();
    } else if (application.isLoggedIn() || application.hasRememberMeCookies()) {
      showLoggedInView();
    } else {
      // The form is rebuilt only when it is not already the content layout, so a repeated resume
      // keeps the existing input views and whatever was typed.
      if (contentLayoutId != R.layout.home_logged_out_activity) {
        showLoggedOutView();
      }
      application.setHomeActivityRegisteredForUpdate(null);
    }
    // On the first run onCreate has already shown the dialog; on later resumes it is shown again
    // if the application is still loading.
    if (!firstRun && application.isLoading()) {
      showLoadingDialog();
    }
    String userName = getIntent().getStringExtra("userId");
    // A non-empty "userId" extra prefills the username, but only once an input view exists.
    if (usernameInput != null && userName != null && userName.length() > 0) {
      usernameInput.setText(userName);
    }
    if (getIntent().getBooleanExtra("selectUser", false) && usernameInput != null) {
      usernameInput.requestFocus();
    }
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Clears the application's loading flag so the next instance's onCreate does not open a dialog
    // for a load that was tied to this one.
    application.setLoading(false);
  }


  @Override
  protected void onNewIntent(Intent newIntent) {
    super.onNewIntent(newIntent);
    // Exit requests finish at once. Otherwise the new intent replaces the old one so that
    // onResume, which runs after this, reads the new extras.
    if (newIntent.getBooleanExtra("isExit", false)) {
      finish();
    } else {
      setIntent(newIntent);
    }
  }


  /**
   * Loads the home_activity layout into the body of the activity screen
   */
  private void showLoggedInView()
  {
    // The keyboard stays hidden because the search field in this layout is made non-focusable and
    // only acts as a button.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    setContentView(R.layout.home_activity);
    currentViewId = R.layout.home_activity;
    updateUserInfoInLoggedInView();
    updateNavigationMenu();
  }


  /**
   * Updates the user info fields of the logged in view
   */
  public void updateUserInfoInLoggedInView()
  {
    AutoCompleteTextView mSearchTextView = (AutoCompleteTextView) findViewById(R.id.searchTextView);
    RelativeLayout locationSearchLayout = (RelativeLayout) findViewById(R.id.locationSearchOuterLayout);
    mSearchTextView.setClickable(true);
    // With focus disabled, a tap fires the click listener and does not open the keyboard.
    mSearchTextView.setFocusableInTouchMode(false);
    mSearchTextView.setFocusable(false);
    mSearchTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Gotham-Medium.otf"));
    final View.OnClickListener clickListener = new View.OnClickListener()
    {
      public void onClick(View v)
      {
        Intent searchIntent = new Intent(HomeActivity.this, BookActivity.class);
        // These flags reuse an existing booking activity instead of stacking another on top of it.
        searchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // The shared transition name pairs the search layout with its counterpart in the booking
        // screen for the scene animation.
        ActivityOptionsCompat options =
            ActivityOptionsCompat.makeSceneTransitionAnimation(HomeActivity.this,
                Pair.create(findViewById(R.id.locationSearchOuterLayout),
                    getString(R.string.transition_name_location_search)));
        ActivityCompat.startActivity(HomeActivity.this, searchIntent, options.toBundle());
      }
    };
    mSearchTextView.setOnClickListener(clickListener);
    locationSearchLayout.setOnClickListener(clickListener);

    User user = application.getSignedInUser();
    // Without a user or a last name, the welcome and tier views keep their layout defaults; the
    // search listeners above are already attached.
    if (user == null || TextUtils.isEmpty(user.getLastName())) {
      return;
    }
    if (application.isLoggedIn()) {
      updateNavigationMenu();
      ViewGroup tierButtonViewGroup = (ViewGroup) findViewById(R.id.tierButtonViewGroup);
      TextView nameTV = (TextView) findViewById(R.id.welcomeLine1);
      TextView pointsTV = (TextView) findViewById(R.id.welcomeLine2);
      String tierKey = user.getTierKey();
      Locale locale = getResources().getConfiguration().locale;

      // The tier button is hidden for web, closed, merged, business and charity accounts.
      boolean tierBlockVisible =
          !(user.isWebAccount() || user.accountIsClosed() || user.accountIsMerged() ||
              user.isBusinessAccount() || user.isCharityAccount());

      if (nameTV != null && pointsTV != null) {
        String points = StringUtil.formatPoints(user.getGppPoints());
        String name = user.getFullName();
        String pointsStr = getString(R.string.Points).toLowerCase(locale);
        String firstStr = getString(R.string.Welcome) + " " + user.getFirstName().toUpperCase(locale) + "!";
        // The points word is lowercased here and the whole line is uppercased below. For example,
        // resource strings "You have" and "Points" give "YOU HAVE <points> POINTS".
        String secondStr = getString(R.string.YouHave) + " " + points + " " + pointsStr;
        if (firstStr != null) {
          nameTV.setText(firstStr);
        }
        if (secondStr != null) {
          pointsTV.setText(secondStr.toUpperCase(locale));
        }
        // Unregisters once the welcome lines are filled, so the application stops pushing updates
        // here.
        application.setHomeActivityRegisteredForUpdate(null);
      }
      if (tierButtonViewGroup != null && tierBlockVisible) {
        TextView tierName = (TextView) findViewById(R.id.tierLabel);
        if (tierName != null) {
          // Tier key "4", "3" and "2" pick their own label and drawable. Any other key, including
          // null, falls through to the last branch.
          if ("4".equals(tierKey)) {
            tierName.setText(getString(R.string.TierConcierge));
            setBackgroundDrawable(tierButtonViewGroup, R.drawable.button_black);
          } else if ("3".equals(tierKey)) {
            tierName.setText(getString(R.string.TierGold));
            setBackgroundDrawable(tierButtonViewGroup, R.drawable.button_gold);
          } else if ("2".equals(tierKey)) {
            tierName.setText(getString(R.string.TierSilver));
            setBackgroundDrawable(tierButtonViewGroup, R.drawable.button_silver);
          } else {
            tierName.setText(getString(R.string.TierRed));
            setBackgroundDrawable(tierButtonViewGroup, R.drawable.button_tier_club);
          }
        }
        tierButtonViewGroup.setVisibility(View.VISIBLE);
        tierButtonViewGroup.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), GenericWebViewActivity.class);
            // The account summary opens in the generic web view; the requiresLogin extra is passed
            // along with it.
            intent.putExtra("url", application.getFullSite() + "/mweb/myaccount/secure/mapp/accountSummary.do?inMobileApp=true&forceRefresh=true");
            intent.putExtra("title", v.getContext().getString(R.string.AccountSummary));
            intent.putExtra("requiresLogin", true);
            v.getContext().startActivity(intent);
          }
        });
      } else if (tierButtonViewGroup != null) {
        tierButtonViewGroup.setVisibility(View.INVISIBLE);
      }
      refreshActionBar();
    }
  }


  /**
   * Loads the Join Activity from the home screen.
   */
  protected void startJoinActivity()
  {
    Intent joinIntent = new Intent(this, JoinActivity.class);
    startActivity(joinIntent);
  }


  /**
   * Loads the Forgot Password Activity from the home screen.
   */
  protected void startForgotPasswordActivity()
  {
    Intent forgotPasswordIntent = new Intent(this, ForgotPasswordActivity.class);
    // The current username text is passed as the "email" extra. This relies on usernameInput,
    // which the logged-out form sets up, and that form is where this button lives.
    forgotPasswordIntent.putExtra("email", usernameInput.getText().toString());
    startActivity(forgotPasswordIntent);
  }


  /**
   * Loads the Activate Account Activity from the home screen.
   */
  protected void startActivateAccountActivity()
  {
    Intent activateIntent = new Intent(this, ActivateAccountActivity.class);
    startActivity(activateIntent);
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // A successful login result swaps to the logged-in layout before the base class handles the
    // result.
    if (resultCode == Constants.LOGIN_SUCCESS_RESULT_CODE) {
      showLoggedInView();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }


  /**
   * Loads the home_logged_out_activity layout into the home screen
   */
  private void showLoggedOutView()
  {
    Locale locale = getResources().getConfiguration().locale;

    setContentView(R.layout.home_logged_out_activity);
    setTitle(R.string.home_title);

    currentViewId = R.layout.home_logged_out_activity;

    // setting text fields
    Typeface boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/Gotham-Bold.otf");

    // setting buttons
    Button signInButton = (Button) findViewById(R.id.signInButton);

    TextInputLayout userWrapper = (TextInputLayout) findViewById(R.id.userWrapper);
    userWrapper.setTypeface(boldTypeface);
    userWrapper.setHint(getText(R.string.HomeUsernameHint).toString().toUpperCase());

    TextInputLayout passwordWrapper = (TextInputLayout) findViewById(R.id.passwordWrapper);
    passwordWrapper.setHint(getText(R.string.password).toString().toUpperCase(locale));
    passwordWrapper.setTypeface(boldTypeface);

    final Button joinButton = (Button) findViewById(R.id.joinButton);

    final Button activateAccountButton = (Button) findViewById(R.id.activateAccountButton);
    underlineButtonText(activateAccountButton);

    final Button forgotPasswordButton = (Button) findViewById(R.id.forgotPasswordButton);
    underlineButtonText(forgotPasswordButton);

    // The watched inputs are stored in the inherited usernameInput and passwordInput fields, which
    // other methods read, for example startForgotPasswordActivity.
    usernameInput = InvalidEncodingTextWatcher.watch((EditText) findViewById(R.id.usernameInput), this);
    // Tints the input underline backgrounds white.
    usernameInput.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

    passwordInput = InvalidEncodingTextWatcher.watch((EditText) findViewById(R.id.passwordInput), this);
    passwordInput.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

    // Any editor action on the password field only drops focus and hides the keyboard. Returning
    // true consumes the action, so it never submits the login.
    passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
    {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
      {
        passwordInput.clearFocus();
        hideSoftKeyboard();
        return true;
      }
    });

    signInButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        submitLogin();
      }
    });

    activateAccountButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        startActivateAccountActivity();
      }
    });

    joinButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        startJoinActivity();
      }
    });

    forgotPasswordButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        startForgotPasswordActivity();
      }
    });

    final Button staySignedInButton = (Button) findViewById(R.id.staySignedInButton);
    // Draws the button from the inherited rememberMe flag before the first toggle.
    refreshStaySignedInButtonState();
    staySignedInButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        toggleStaySignedInButtonState();
      }
    });

    updateNavigationMenu();
  }


  private void submitLogin()
  {
    // submitLoginInfo is inherited; its outcome comes back later through onResult.
    submitLoginInfo();
    hideSoftKeyboard();
  }


  private void toggleStaySignedInButtonState()
  {
    if (rememberMe) {
      rememberMe = false;
    } else {
      rememberMe = true;
    }
    refreshStaySignedInButtonState();
  }


  @SuppressWarnings("deprecation")
  private void refreshStaySignedInButtonState()
  {
    Button staySignedInButton = (Button) findViewById(R.id.staySignedInButton);
    // When on, the button has a solid black background; when off, it gets the clear drawable.
    if (rememberMe) {
      staySignedInButton.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
    } else {
      setBackgroundDrawable(staySignedInButton, R.drawable.button_clear);
    }
  }

  @SuppressWarnings("deprecation")
  private void setBackgroundDrawable(View view, int backgroundDrawable) {
    // View.setBackground exists only from API 16 (JELLY_BEAN), so older devices use the deprecated
    // setter.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      view.setBackgroundDrawable(ContextCompat.getDrawable(this, backgroundDrawable));
    } else {
      view.setBackground(ContextCompat.getDrawable(this, backgroundDrawable));
    }
  }


  /**
   * Underlines the text of a button.
   * 
   * @param button - The button to underline.
   */
  private void underlineButtonText(Button button)
  {
    button.setPaintFlags(button.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    button.setText(button.getText());
  }


  /**
   * Called when the user's session times out. Displays the
   * login screen if the view is not already displayed.
   */
  @Override
  protected void onSessionTimeout()
  {
    super.onSessionTimeout();
    // Nothing to do if the form is already shown. Otherwise the swap is posted through
    // runOnUiThread, because setContentView must run on the UI thread.
    if(currentViewId == R.layout.home_logged_out_activity) {
      return;
    }
    runOnUiThread(new Runnable()
    {
      public void run()
      {
        showLoggedOutView();
      }
    });
  }


  @Override
  public void onResult(final Object result)
  {
    super.onResult(result);
    // The loading flag and dialog are cleared for every result type, including errors, and
    // firstRun is ended so later resumes can show the dialog again.
    application.setLoading(false);
    dismissLoadingDialog();
    firstRun = false;
    if (result instanceof User) {
        runOnUiThread(new Runnable() {
          public void run() {
            // The user is stored and marked as manually logged in only if no one is logged in yet.
            // In every case the menu is rebuilt and the logged-in view is shown.
            if (!application.isLoggedIn()) {
              application.setManuallyLoggedIn(true);
              application.setUser((User) result);
            }
            supportInvalidateOptionsMenu();
            showLoggedInView();
          }
        });
    } else if (result instanceof ArrayList
        && ((ArrayList<?>) result).size() > 0 && ((ArrayList<?>) result).get(0) instanceof ConfirmedReservation) {
      application.getReservations().clear();
      ArrayList<ConfirmedReservation> reservations = null;
      if (result instanceof ArrayList) {
        ArrayList<?> arrayList = (ArrayList<?>) result;
        if (arrayList.size() > 0 && arrayList.get(0) instanceof ConfirmedReservation) {
          reservations = (ArrayList<ConfirmedReservation>) result;
        }
      }
      if (reservations == null) {
        return;
      }
      for (ConfirmedReservation res : reservations) {
        application.getReservations().add(res);
      }
      Intent pendingIntent = new Intent(this, ReservationListActivity.class);
      pendingIntent.putExtra("isPending", true);
      startActivity(pendingIntent);
    } else {
      showErrorMessage(R.string.NoResults);
    }
  }


  /*
   * (non-Javadoc)
   * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
   */
  public void update(Observable observable, final Object data)
  {
    // Removes itself from the application's observers, so each registration delivers one
    // notification.
    application.deleteObserver(this);
    application.setLoading(false);
    dismissLoadingDialog();
    firstRun = false;
    // A User switches to the logged-in view. A String or an Exception/Integer goes to onFault. Any
    // other type does nothing beyond the cleanup above.
    if (data instanceof User) {
      this.runOnUiThread(new Runnable()
      {
        public void run()
        {
          if (application.isLoggedIn()) {
            showLoggedInView();
          } else {
            application.setUser((User) data);
            showLoggedInView();
          }
        }
      });
    } else if (data instanceof String) {
      onFault(data.toString());
    } else if (data instanceof Exception || data instanceof Integer) {
      // internet connection is down or server died
      onFault(data);
    }
  }


  private class SignOutListener implements View.OnClickListener, Observer
  {
    private View viewClicked;


    public void onClick(View v)
    {
      viewClicked = v;
      showLoadingDialog();
      application.deleteRememberMeCookies();
      CookieManager.getInstance().removeAllCookie();
      ObservableRemoteService request = ObservableRemoteService.getInstance();
      application.setInBookReservation(false);
      application.setInRedeemReservation(false);

      request.addObserver(this);
      request.addObserver(HomeActivity.this);
      request.doPost(application.getSecureDomain() + "/mapp/secure/logout.do", new ArrayList<NameValuePair>(),
          new ErrorParser(), null);
    }


    /*
     * (non-Javadoc)
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    public void update(Observable observable, Object data)
    {
      dismissLoadingDialog();
      application.unsetUser();
      Runnable updateSignInGUI = new Runnable()
      {
        public void run()
        {
          viewClicked.setOnClickListener(null);
          viewClicked = null;
          supportInvalidateOptionsMenu();
          showLoggedOutView();
        }
      };
      runOnUiThread(updateSignInGUI);
    }
  }


  @Override
  protected int getActionBarButtonForPressedState()
  {
    // Tells the base class which action bar item to show as pressed on this screen.
    return R.id.action_home_container;
  }
}
