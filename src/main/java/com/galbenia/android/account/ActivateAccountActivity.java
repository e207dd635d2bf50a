/*
 * Runs the account activation form. onCreate labels the name, loyalty number, email and password
 * fields, wraps each in an InvalidEncodingTextWatcher, and renders the password rules in a
 * WebView. Tapping continue hands control to OnSubmitListener, which posts every field to the
 * secure createaccount.do endpoint through the shared ObservableRemoteService. It also disables
 * the button until a reply arrives. The reply comes back through update: String or Integer values
 * go to onFault, while an ActivateSuccessStatus is shown in a dialog whose OK button opens the
 * home screen when activation succeeded.
 */
package com.galbenia.android.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galbenia.android.CarlsonActivity;
import com.galbenia.android.Constants;
import com.galbenia.android.R;
import com.galbenia.android.net.ObservableRemoteService;
import com.galbenia.android.util.ActivateSuccessParser;
import com.galbenia.android.util.ActivateSuccessStatus;
import com.galbenia.android.util.InvalidEncodingTextWatcher;
import com.galbenia.android.util.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * This class will handle the user account activation if the account has not been activated.
 */
public class ActivateAccountActivity extends CarlsonActivity {
    /**
     * Kept as a field because update must re-enable the same button that onClick disabled.
     */
    private Button continueButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activate_activity);

        TextView textView = (TextView) findViewById(R.id.taglineText);
        TextUtil.insertText(textView, getString(R.string.ActivateText), Typeface.NORMAL);

        textView = (TextView) findViewById(R.id.accountInfoLabel);
        TextUtil.insertText(textView, getString(R.string.AccountInfoLabel), Typeface.NORMAL);

        EditText editText = (EditText) findViewById(R.id.firstNameInput);
        // The EditText returned by watch, not the one found by id, is the one given its hint, here
        // and for each field below.
        editText = InvalidEncodingTextWatcher.watch(editText, this);
        editText.setHint(getString(R.string.first_name_label));

        editText = (EditText) findViewById(R.id.lastNameInput);
        editText = InvalidEncodingTextWatcher.watch(editText, this);
        editText.setHint(getString(R.string.last_name_label));

        editText = (EditText) findViewById(R.id.gppNumberInput);
        editText = InvalidEncodingTextWatcher.watch(editText, this);
        // The loyalty-number hint comes from an HTML string, so Html.fromHtml turns its markup
        // into styled text instead of showing the tags.
        editText.setHint(Html.fromHtml(getString(R.string.GPPNumberField)));

        textView = (TextView) findViewById(R.id.emailLabel);
        TextUtil.insertText(textView, getString(R.string.email_and_password_label), Typeface.NORMAL);

        editText = (EditText) findViewById(R.id.emailInput);
        editText = InvalidEncodingTextWatcher.watch(editText, this);
        editText.setHint(getString(R.string.EmailField));

        editText = (EditText) findViewById(R.id.passwordInput);
        editText = InvalidEncodingTextWatcher.watch(editText, this);
        editText.setHint(getString(R.string.PasswordField));

        editText = (EditText) findViewById(R.id.confirmPasswordInput);
        editText = InvalidEncodingTextWatcher.watch(editText, this);
        editText.setHint(getString(R.string.ConfirmPasswordField));

        continueButton = (Button) findViewById(R.id.continueButton);
        TextUtil.insertText(continueButton, getString(R.string.continue_label), Typeface.NORMAL);
        continueButton.setOnClickListener(new OnSubmitListener());

        // The five guideline strings fill the format slots in order. The first is the lead text
        // above the list, and the other four become bullets, with the last three followed by a
        // character range such as [0 - 9].
        String html = String.format(
            "<html><head></head><body style=\"font-size: 10px; line-height: 10px; font-family: Arial; margin: 0; padding: 0;\">%s<ul style=\"margin: 0; padding-top: 0; padding-left: 18px;\"><li>%s</li><li>%s [0 - 9]</li><li>%s [a - z]</li><li>%s [A - Z]</li></ul></body></html>",
            getText(R.string.PasswordGuideline1), getText(R.string.PasswordGuideline2), getText(R.string.PasswordGuideline3),
            getText(R.string.PasswordGuideline4), getText(R.string.PasswordGuideline5));
        WebView webview = (WebView) findViewById(R.id.passwordGuidelines);
        // Colour 0 is fully transparent ARGB, so the layout behind the WebView shows through
        // instead of the default white page.
        webview.setBackgroundColor(0);
        webview.loadData(html, "text/html", "utf-8");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked. Any child activity that ends with
        // LOGIN_SUCCESS_RESULT_CODE, such as ConfirmLogInActivity after a good login, replaces
        // this screen with HomeActivity, and finish removes the form from the back stack.
        if (resultCode == Constants.LOGIN_SUCCESS_RESULT_CODE) {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Serves both as the button's click handler and as the observer of the shared remote service,
     * so one instance sends the request and receives its answer.
     */
    private class OnSubmitListener implements View.OnClickListener, Observer {
        @Override
        public void onClick(View view) {
            // Create a list containing the parameters.
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            // Field values are read from the views at tap time and sent as typed; an empty field
            // goes as an empty string.
            parameters.add(new BasicNameValuePair("firstName", ((EditText) findViewById(R.id.firstNameInput)).getText().toString()));
            parameters.add(new BasicNameValuePair("lastName", ((EditText) findViewById(R.id.lastNameInput)).getText().toString()));
            parameters.add(new BasicNameValuePair("loyaltyNo", ((EditText) findViewById(R.id.gppNumberInput)).getText().toString()));
            parameters.add(new BasicNameValuePair("email", ((EditText) findViewById(R.id.emailInput)).getText().toString()));
            parameters.add(new BasicNameValuePair("password", ((EditText) findViewById(R.id.passwordInput)).getText().toString()));
            parameters.add(new BasicNameValuePair("confirmPassword", ((EditText) findViewById(R.id.confirmPasswordInput)).getText()
                    .toString()));
            parameters.add(new BasicNameValuePair("action", "active-account"));

            // Call the servlet with the method name and parameters. Set this class to observe the remote service.
            ActivateAccountActivity.this.showLoadingDialog();
            // The button stays disabled until update re-enables it, so a second tap cannot start
            // another post while one is pending.
            ActivateAccountActivity.this.disableView(continueButton);
            ObservableRemoteService remoteService = ObservableRemoteService.getInstance();
            // Registration comes before doPost so the observer is in place when the service
            // notifies.
            remoteService.addObserver(this);
            remoteService.doPost(application.getSecureDomain() + "/mapp/profiles/secure/createaccount.do", parameters,
                    new ActivateSuccessParser(), ActivateAccountActivity.this);
        }

        @Override
        public void update(Observable arg0, Object arg1) {
            ActivateAccountActivity.this.dismissLoadingDialog();
            ActivateAccountActivity.this.enableView(continueButton);

            // Plain String or Integer payloads are treated as faults. Any other type apart from
            // ActivateSuccessStatus only closes the loading dialog and re-enables the button.
            if (arg1 instanceof String || arg1 instanceof Integer) {
                ActivateAccountActivity.this.onFault(arg1);
            } else if (arg1 instanceof ActivateSuccessStatus) {
                // The email is read when the reply arrives, not when the request was sent, and is
                // passed on as the user id for the home screen.
                final String userID = ((EditText) ActivateAccountActivity.this.findViewById(R.id.emailInput)).getText().toString();
                final ActivateSuccessStatus status = (ActivateSuccessStatus) arg1;
                // The server message uses HTML line breaks while AlertDialog shows plain text, so
                // "Activated.<br />Please sign in." becomes two lines.
                final String dialogMessage = status.message.replace("<br />", "\n");

                // The dialog is built inside runOnUiThread so it is created on the UI thread,
                // whatever thread delivers the notification.
                ActivateAccountActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Create the dialog
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivateAccountActivity.this);
                        builder.setTitle("").setMessage(dialogMessage)
                                .setPositiveButton(ActivateAccountActivity.this.getString(R.string.ok_cap), new DialogInterface.OnClickListener() {
                                    @Override
                                    @SuppressWarnings("deprecation")
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        // A failed status still shows its message, but OK then
                                        // just closes the dialog and leaves the form open for
                                        // correction.
                                        if (status.success) {
                                            navigateToHomeScreen(userID);
                                        }
                                    }
                                });

                        // Show the dialog
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
            }
        }
    }
}
