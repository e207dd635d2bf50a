/*
 * Asks an already known user to re-enter their password, using the "reason" extra to choose the
 * explanation shown. The email field is prefilled from the "email" extra or the signed-in user.
 * Submit posts userId and password to login.do through LogInRemoteService, cancel returns
 * RESULT_CANCELED, and the forgot-password button opens ForgotPasswordActivity. A User result
 * marks a manual login, optionally starts the activity named in "recallActivity", and finishes
 * with LOGIN_SUCCESS_RESULT_CODE.
 */
package com.galbenia.android.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galbenia.android.CarlsonActivity;
import com.galbenia.android.Constants;
import com.galbenia.android.R;
import com.galbenia.android.models.User;
import com.galbenia.android.net.LogInRemoteService;
import com.galbenia.android.util.InvalidEncodingTextWatcher;
import com.galbenia.android.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * This activity handles filling out logging into a user's account if the user needs to confirm his or her account for adding
 * payment information or modifying a profile.
 */
public class ConfirmLogInActivity extends CarlsonActivity {

    private EditText usernameInput;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_login_activity);
        setTitle(R.string.LoginTitle);

        TextView messageTextView = (TextView) findViewById(R.id.confirmLoginMessageText);
        // A missing extra yields -1, which matches no case and leaves the message empty.
        switch (getIntent().getIntExtra("reason", -1)) {
        case Constants.REASON_USING_SAVED_CC:
            messageTextView.setText(getString(R.string.ConfirmUseOfCC));
            break;
        case Constants.REASON_MODIFYING_PERSONAL_INFORMATION:
            messageTextView.setText(getString(R.string.ConfirmProfileUpdate));
            break;
        default:
            messageTextView.setText("");
        }

        Button submitButton = (Button) findViewById(R.id.submitButton);
        Button cancelButton = (Button) findViewById(R.id.cancelButton);
        Button helpButton = (Button) findViewById(R.id.forgotPasswordButton);

        String email = getIntent().getStringExtra("email");
        // When the extra is absent or empty, getSignedInUser() must return a user, because its email is
        // read directly.
        if (email == null || email.length() == 0) {
            email = application.getSignedInUser().getEmailAddress();
        }

        usernameInput = (EditText) findViewById(R.id.usernameInput);
        usernameInput = InvalidEncodingTextWatcher.watch(usernameInput, this);
        // The email goes into the username field, so normally only the password needs typing.
        TextUtil.insertText(usernameInput, email);

        passwordInput = (EditText) findViewById(R.id.passwordInput);
        passwordInput = InvalidEncodingTextWatcher.watch(passwordInput, this);

        TextUtil.insertText(submitButton, getString(R.string.submit_label));
        TextUtil.insertText(cancelButton, getString(R.string.cancel_label));
        TextUtil.insertText(helpButton, getString(R.string.forgot_password));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitLoginInfo();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Callers that started this screen for a result see RESULT_CANCELED rather than
                // the login success code.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startForgotPasswordActivity();
            }
        });
    }

    protected void startForgotPasswordActivity() {
        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        intent.putExtra("email", usernameInput.getText().toString());
        // With navigateToHome false, the dialogs in ForgotPasswordActivity never open the home
        // screen.
        intent.putExtra("navigateToHome", false);
        startActivity(intent);
    }

    /**
     * Unlike BaseLogInActivity, this sends no rememberMe parameter and does not save the username.
     */
    private void submitLoginInfo() {
        // Create a list containing the parameters.
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();

        String email = usernameInput.getText().toString();

        parameters.add(new BasicNameValuePair("userId", email));
        parameters.add(new BasicNameValuePair("password", passwordInput.getText().toString()));

        showLoadingDialog();
        LogInRemoteService remoteService = new LogInRemoteService(this);
        remoteService.doPost(application.getSecureDomain() + "/mapp/secure/login.do", parameters);
    }

    @Override
    public void onFault(Object messages) {
        // Every fault shows the same generic message, and the fault payload is ignored.
        showErrorMessage(getString(R.string.login_failed_message));
        // Clearing is posted to the UI thread so the view is changed there, whatever thread
        // reported the fault.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                passwordInput.setText("");
            }
        });
    }

    @Override
    public void onResult(Object result) {
        // Results of any other type are ignored and the screen stays open.
        if (result instanceof User) {
            application.setManuallyLoggedIn(true);
            String activityToRecall = getIntent().getStringExtra("recallActivity");
            if (activityToRecall != null && activityToRecall.length() > 0) {
                Intent intent = new Intent();
                // The extra must hold a fully qualified activity class name inside this app's
                // package.
                intent.setClassName(getPackageName(), activityToRecall);
                startActivity(intent);
            }
            // Set after any recalled activity is started. This is the code
            // ActivateAccountActivity.onActivityResult checks before going home.
            setResult(Constants.LOGIN_SUCCESS_RESULT_CODE);
            finish();
        }
    }
}
