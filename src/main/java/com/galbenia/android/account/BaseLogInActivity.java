/*
 * Shares login handling between login screens. onCreate restores the remember-me switch from the
 * saved bundle or from the loginId preferences, and clears remember-me cookies when the switch is
 * off. Subclasses supply usernameInput, passwordInput and optionally rememberMeCheckbox, then call
 * submitLoginInfo. That method stores the switch, posts the credentials to login.do through
 * LogInRemoteService and records the username. String faults become a LoginFailureDialogFragment,
 * and other faults go to the base class.
 */
package com.galbenia.android.account;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.view.ContextThemeWrapper;
import android.text.Html;
import android.text.Spanned;
import android.webkit.CookieManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galbenia.android.CarlsonActivity;
import com.galbenia.android.R;
import com.galbenia.android.net.LogInRemoteService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class BaseLogInActivity extends CarlsonActivity {

    /**
     * Bundle key that carries the switch across recreation; it differs from the "rememberMe"
     * preference key.
     */
    private static String REMEMBER_ME_KEY = "RememberMe";

    /**
     * Stays null when a subclass has no checkbox; submitLoginInfo then keeps the current
     * rememberMe value.
     */
    protected CheckBox rememberMeCheckbox = null;

    protected boolean rememberMe = true; // state of checkbox rememberMe

    protected EditText usernameInput;

    protected EditText passwordInput;

    protected boolean isReservation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved bundle wins over the stored preference, so an unsubmitted switch state survives
        // recreation; the preference defaults to true.
        if (savedInstanceState != null) {
            rememberMe = savedInstanceState.getBoolean(REMEMBER_ME_KEY);
        } else {
            rememberMe = retrieveRememberMe();
        }
        // With the switch off, remember-me cookies are dropped as soon as the screen is created,
        // before any new login.
        if (!rememberMe) {
            application.deleteRememberMeCookies();
        }
    }

    protected void submitLoginInfo() {
        // Create a list containing the parameters.
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        String username = usernameInput.getText().toString();

        if (rememberMeCheckbox != null) {
            rememberMe = rememberMeCheckbox.isChecked();
        }
        // Turning the switch off removes every WebView cookie, not only the remember-me ones,
        // before false is saved.
        if (rememberMe) {
            saveRememberMe(true);
        } else {
            application.deleteRememberMeCookies();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            saveRememberMe(false);
        }
        // Sent as the switch stands: with "true" the reply sets the remember-me cookies again,
        // which would undo the deletion above.
        parameters.add(new BasicNameValuePair("rememberMe", String.valueOf(rememberMe)));
        parameters.add(new BasicNameValuePair("userId", username));
        parameters.add(new BasicNameValuePair("password", passwordInput.getText().toString()));

        // Call the servlet with the method name and parameters. Set this class to observe the remote service.
        showLoadingDialog();
        LogInRemoteService remoteService = new LogInRemoteService(this);
        remoteService.doPost(application.getSecureDomain() + "/mapp/secure/login.do", parameters);

        saveUsername(username);
    }

    protected void saveUsername(String username) {
        // An empty name is not stored, so a blank submit keeps the last saved username.
        if (username.length() == 0) {
            return;
        }
        SharedPreferences sp = getSharedPreferences("loginId", MODE_PRIVATE); // get preference file
        SharedPreferences.Editor editor = sp.edit(); // enables overwriting/erasing
        editor.putString("username", username); // put the username into the XML file
        // commit writes synchronously, so the value is on disk before this method returns.
        editor.commit();
    }

    protected String retrieveUsername() {
        SharedPreferences sp = getSharedPreferences("loginId", MODE_PRIVATE); // get preference file
        return sp.getString("username", "");
    }

    protected void saveRememberMe(boolean rememberMe) {
        SharedPreferences sp = getSharedPreferences("loginId", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("rememberMe", rememberMe);
        editor.commit();
    }

    protected boolean retrieveRememberMe() {
        SharedPreferences sp = getSharedPreferences("loginId", MODE_PRIVATE);
        // Defaults to true when the preference has never been written.
        return sp.getBoolean("rememberMe", true);
    }

    @Override
    public void onFault(Object messages) {
        // Any fault marks the user as logged out, whatever its type.
        application.setLoggedIn(false);
        if (messages instanceof String) {
            dismissLoadingDialog();
            // The server text may hold HTML, so it is rendered through Html.fromHtml and flattened
            // to plain text before going into the dialog.
            Spanned span = Html.fromHtml((String) messages);
            String message = span.toString();
            String username = usernameInput.getText().toString();
            new LoginFailureDialogFragment(message, username, new ContextThemeWrapper(this, R.style.CarlsonThemeActionBar))
                    .show(getSupportFragmentManager(), "LoginFailureDialog");
        } else {
            super.onFault(messages);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(REMEMBER_ME_KEY, rememberMe);
    }
}
