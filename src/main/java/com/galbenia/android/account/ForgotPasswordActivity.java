/*
 * Requests a password email. The screen prefills the email field from the "email" extra and, on
 * submit, posts it as userId to loginemail.do with an ErrorParser and an inline responder. Success
 * shows a thank-you alert and a fault shows the server message, both through alert on the UI
 * thread. An empty field instead shows the FORGOT_DIALOG_ID dialog built by onCreateDialog. The
 * boolean extra "navigateToHome", true when absent, decides whether closing a dialog leads to the
 * home screen.
 */
package com.galbenia.android.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galbenia.android.CarlsonActivity;
import com.galbenia.android.R;
import com.galbenia.android.net.ObservableRemoteService;
import com.galbenia.android.net.RemoteService;
import com.galbenia.android.util.ErrorParser;
import com.galbenia.android.util.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ForgotPasswordActivity extends CarlsonActivity {

    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog; they only need to be
     * distinct.
     */
    private static final int CONFIRM_DIALOG_ID = 4342338;

    private static final int FORGOT_DIALOG_ID = 4408131;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_forgot_password);

        // Set the font for the continue button.
        Button button = (Button) findViewById(R.id.continueButton);
        TextUtil.insertText(button, getString(R.string.submit_label), Typeface.NORMAL);

        // Set the text for the description.
        TextView textView = (TextView) findViewById(R.id.descriptionText);
        TextUtil.insertText(textView, getString(R.string.ForgotCopy));

        // If the email was passed in through an intent then fill it in.
        String email = getIntent().getStringExtra("email");
        // An empty or absent email leaves the field blank and shows a hint instead.
        if (email != null && email.length() > 0) {
            EditText editText = (EditText) findViewById(R.id.emailInput);
            editText.setText(email);
        } else {
            EditText editText = (EditText) findViewById(R.id.emailInput);
            editText.setHint(getString(R.string.EmailField));
        }

        button.setOnClickListener(new OnSubmitListener());
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids not matched here fall through to the base class.
        if (id == CONFIRM_DIALOG_ID) {
            return createConfirmDialog();
        } else if (id == FORGOT_DIALOG_ID) {
            return createForgotDialog();
        } else {
            return super.onCreateDialog(id);
        }
    }

    protected AlertDialog createConfirmDialog() {
        return new AlertDialog.Builder(this).setTitle(R.string.ThankYou).setMessage(R.string.ForgotPasswordDialogMessage)
                .setPositiveButton(getString(R.string.ok_cap), new DialogInterface.OnClickListener() {
                    @Override
                    @SuppressWarnings("deprecation")
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // When the caller passed navigateToHome false, OK closes this screen
                        // instead of opening the home screen.
                        if (getIntent().getBooleanExtra("navigateToHome", true)) {
                            navigateToHomeScreen();
                        } else {
                            finish();
                        }
                    }
                }).create();
    }

    protected AlertDialog createForgotDialog() {
        return new AlertDialog.Builder(this).setTitle(R.string.ForgotEmailField).setMessage(R.string.ForgotCopy)
                .setPositiveButton(getString(R.string.ok_cap), new DialogInterface.OnClickListener() {
                    @Override
                    @SuppressWarnings("deprecation")
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).create();
    }

    /**
     * Shows a one-button dialog. OK opens the home screen only when goHome is true and
     * navigateToHome is true or absent; a false from either just closes the dialog and keeps the
     * form open.
     */
    public void alert(CharSequence title, CharSequence message, final boolean goHome) {
        // Create the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message).setPositiveButton(getString(R.string.ok_cap), new DialogInterface.OnClickListener() {
            @Override
            @SuppressWarnings("deprecation")
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (getIntent().getBooleanExtra("navigateToHome", true) && goHome) {
                    navigateToHomeScreen();
                }
            }
        });

        // Show the dialog
        AlertDialog alert = builder.create();
        alert.show();
    }

    private class OnSubmitListener implements View.OnClickListener, Observer {
        @Override
        public void onClick(View view) {

            // Registration happens before the email check, so it also happens when nothing is
            // posted; update removes this listener on the service's next notification.
            final ObservableRemoteService remoteService = ObservableRemoteService.getInstance();
            remoteService.addObserver(this);

            final List<NameValuePair> parameters = new ArrayList<>();

            String email = ((EditText) findViewById(R.id.emailInput)).getText().toString();
            if (email != null && email.length() > 0) {
                parameters.add(new BasicNameValuePair("userId", email));
                // The reply goes to the inline responder rather than to update, which only
                // unregisters the observer.
                remoteService.doPost(application.getSecureDomain() + "/mapp/login/secure/loginemail.do", parameters, new ErrorParser(),
                        new RemoteService.RemoteServiceResponder() {

                            @Override
                            public void onResult(Object message) {
                                Runnable r = new Runnable() {
                                    @Override
                                    public void run() {
                                        // goHome is true, so OK on the thank-you dialog leads home
                                        // unless the caller passed navigateToHome false.
                                        alert(getText(R.string.ThankYou), getText(R.string.ForgotPasswordDialogMessage), true);
                                    }
                                };
                                runOnUiThread(r);
                            }

                            @Override
                            public void onFault(final Object message) {
                                Runnable r = new Runnable() {
                                    @Override
                                    public void run() {
                                        // Server text may contain HTML and is rendered as styled
                                        // text; goHome false keeps the user on the form to retry.
                                        alert("", Html.fromHtml(message.toString()), false);
                                    }
                                };
                                runOnUiThread(r);
                            }
                        });
            } else {
                // Nothing is posted for an empty field; the FORGOT_DIALOG_ID dialog is shown
                // instead.
                ForgotPasswordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // showDialog builds the dialog through onCreateDialog the first time and
                        // reuses it on later calls.
                        showDialog(FORGOT_DIALOG_ID);
                    }
                });
            }
        }

        @Override
        public void update(Observable arg0, Object arg1) {
            // Unregisters on the first notification, so the singleton service no longer holds or
            // notifies this listener.
            arg0.deleteObserver(this);
        }
    }
}
