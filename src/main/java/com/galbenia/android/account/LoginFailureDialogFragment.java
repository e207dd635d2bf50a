package com.galbenia.android.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.galbenia.android.R;

/**
 * Login-failure alert offering a forgot-password shortcut or cancel.
 */
public class LoginFailureDialogFragment extends DialogFragment {

	private Context context;
	
	private String message;
	private String username;
	
	/**
	 * The given context is used for the strings, the dialog builder and the intent.
	 */
	public LoginFailureDialogFragment(String message, String username, Context context) {
		super();
		
		this.message = message;
		this.context = context;
		this.username = username;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
    	String forgotPasswordButtonLabel = context.getString(R.string.forgot_password);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
        	.setPositiveButton(forgotPasswordButtonLabel, new DialogInterface.OnClickListener() {
        	
        		@Override
        		public void onClick(DialogInterface dialog, int id) {
        		
        			startForgotPasswordActivity();
        		}
        	})
        	.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
            
        		// Empty on purpose; the dialog dismisses itself.
        		@Override
        		public void onClick(DialogInterface dialog, int id) {
        		}
        	});
        
        return builder.create();
    }
	
	/**
	 * Opens ForgotPasswordActivity with the username prefilled; unlike LogInActivity, nothing is
	 * finished here.
	 */
	private void startForgotPasswordActivity() {

		Intent intent = new Intent(context, ForgotPasswordActivity.class);
		intent.putExtra("email", username);
		startActivity(intent);

	}

}
