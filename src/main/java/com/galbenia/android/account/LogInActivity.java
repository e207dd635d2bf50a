/*
 * Signs a user in. The username is filled from the stored value or an "email" extra, the
 * remember-me box is restored, and cancel, sign-in, join and forgot-password buttons are wired up.
 * An "alertMessage" extra is shown in a dialog as soon as the screen opens. The sign-in button
 * calls submitLoginInfo, and a User result stores the user and refreshes the action bar. It then
 * either starts the activity named in "recallActivity" or finishes with
 * Constants.LOGIN_SUCCESS_RESULT_CODE.
 */
package com.galbenia.android.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galbenia.android.Constants;
import com.galbenia.android.R;
import com.galbenia.android.models.User;
import com.galbenia.android.util.InvalidEncodingTextWatcher;
import com.galbenia.android.util.TextUtil;

/**
 * Provides authentication for user login.
 */
public class LogInActivity extends BaseLogInActivity {

	/**
	 * The dialog id passed to showDialog and checked in onCreateDialog.
	 */
	private static final int DIALOG_ALERT = 1;

	/**
	 * Set from the intent in onCreate and read in onCreateDialog.
	 */
	private String alertMessage;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.login_activity);
        
        setTitle(R.string.LoginTitle);

        TextView teaserTextView = (TextView) findViewById(R.id.teaserText);
        
        Button cancelButton = (Button) findViewById(R.id.cancelButton);
        Button submitButton = (Button) findViewById(R.id.submitButton);
        Button joinButton = (Button) findViewById(R.id.joinButton);
        Button forgotPasswordButton = (Button) findViewById(R.id.forgotPasswordButton);
        
        // retrieveUsername must not return null, since its length is read. A stored name fills the
        // field and moves focus to the password field.
        String email = retrieveUsername();
        if(email.length() > 0) {
        	((EditText)findViewById(R.id.usernameInput)).setText(email);
        	findViewById(R.id.passwordInput).requestFocus();
        }
        
        // Wrapping happens after the prefill above, so that setText runs before the watcher is
        // attached.
        usernameInput = InvalidEncodingTextWatcher.watch((EditText)findViewById(R.id.usernameInput), this);
        passwordInput = InvalidEncodingTextWatcher.watch((EditText)findViewById(R.id.passwordInput), this);
        
        rememberMeCheckbox = (CheckBox) findViewById(R.id.rememberMeCheckbox);
        
        rememberMeCheckbox.setChecked(retrieveRememberMe());
        
        TextUtil.insertText(teaserTextView, getString(R.string.login_teaser));
        TextUtil.insertText(rememberMeCheckbox, getString(R.string.RememberMeText));
        TextUtil.insertText(submitButton, getString(R.string.sign_in));
        TextUtil.insertText(cancelButton, getString(R.string.cancel_label));
        TextUtil.insertText(joinButton, getString(R.string.not_a_member_yet));
        TextUtil.insertText(forgotPasswordButton, getString(R.string.forgot_password));
        
        Intent intent = getIntent();
        
        // isReservation defaults to false when the extra is absent.
        isReservation = intent.getBooleanExtra("isReservationLookup", false);
        
        cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				LogInActivity.this.finish();
			}
		});
        
        submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {

				submitLoginInfo();				
			}
		});
        
        joinButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				startJoinActivity();
			}
		});
        
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				startForgotPasswordActivity();
			}
		});
        
		// Set after the stored username, so a non-empty "email" extra replaces it.
		String fillInEmail = intent.getStringExtra("email");
        if(fillInEmail != null && fillInEmail.length() > 0) {
        	usernameInput.setText(fillInEmail);
        }
		
		alertMessage = intent.getStringExtra("alertMessage");
		// Only a non-empty message opens the dialog, with the password field focused beneath it.
		if (alertMessage != null && !"".equals(alertMessage)) {
			passwordInput.requestFocus();
			showDialog(DIALOG_ALERT);
		}
		
	}
	
	/**
	 * The login screen finishes, so going back from the join screen does not return to it.
	 */
	protected void startJoinActivity() {
		
		Intent intent = new Intent(this, JoinActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * The username typed so far is passed on as the "email" extra.
	 */
	protected void startForgotPasswordActivity() {

		Intent intent = new Intent(LogInActivity.this, ForgotPasswordActivity.class);
		intent.putExtra("email", usernameInput.getText().toString());
		startActivity(intent);
		finish();

	}

    @Override
    protected Dialog onCreateDialog(int id) {

        // The superclass dialog is kept for ids this class does not handle.
        Dialog dialog = super.onCreateDialog(id);

        // The alert uses a neutral OK button with the handler from getErrorDialogHandler.
        if (alertMessage != null && id == DIALOG_ALERT) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(alertMessage)
                    .setNeutralButton(getString(R.string.ok_cap), getErrorDialogHandler());
            dialog = builder.create();
        }
        
        return dialog;
    }
	
	@Override
	public void onResult(Object result) {

		// Results that are not a User are ignored, and the screen stays open.
		if (result instanceof User) {
			User user = (User)result;				
			
			application.setUser(user);
			application.setManuallyLoggedIn(true);
			
			refreshActionBar();
			
			int resultCode = RESULT_OK;
						
			// recallActivity must be a class name inside this package. When present it is started,
			// with the extras it handed over, and RESULT_OK is returned. Without it the result code
			// is 6.
			String recallActivity = getIntent().getStringExtra("recallActivity");
												
			if (recallActivity != null && recallActivity.length() > 0) {
				
				Intent recall = new Intent();
				recall.setClassName(this.getPackageName(), recallActivity);
				// The recalled activity receives every extra this screen got, including
				// "recallActivity" itself.
				recall.putExtras(getIntent());
				startActivity(recall);
			
			} else {
				
				resultCode = Constants.LOGIN_SUCCESS_RESULT_CODE;
			}
                
            // The result is set and the screen finishes on both paths.
            setResult(resultCode);
                        
            finish();			
		}    	
	}
}
