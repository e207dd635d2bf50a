package com.galbenia.android.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.ContextThemeWrapper;

import com.galbenia.android.R;

/**
 * Login-failure alert offering a forgot-password shortcut or cancel.
 */
public class LoginFailureDialogFragment extends DialogFragment {

	private Context context;
	
	private String message;
	private String username;
	
	/**
	 * For the framework, which recreates the fragment from its arguments after a rotation or a
	 * restored process.
	 */
	public LoginFailureDialogFragment() {
		super();
	}
	
	/**
	 * The given context is used for the strings, the dialog builder and the intent. Message and
	 * username are kept in the arguments, so a recreated fragment has them too.
	 */
	public LoginFailureDialogFragment(String message, String username, Context context) {
		super();
		
		Bundle arguments = new Bundle();
		arguments.putString("message", message);
		arguments.putString("username", username);
		setArguments(arguments);
		this.context = context;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		message = getArguments().getString("message");
		username = getArguments().getString("username");
		// A recreated fragment gets its activity, with the theme the login screens give it.
		if (context == null) context = new ContextThemeWrapper(getActivity(), R.style.CarlsonThemeActionBar);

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
