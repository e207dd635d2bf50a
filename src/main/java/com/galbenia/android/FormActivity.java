/*
 * A base screen for form activities. On each resume it hides the soft keyboard, reloads the
 * pending reservation from the application, has the subclass refill its fields and re-enables the
 * submit button. A click disables the button and calls submit(); onResult or onFault turns it back
 * on, so only one request is in flight per press. Subclasses call initializeSubmitButton once
 * their layout is set, so that findViewById can find the continue button.
 */
package com.galbenia.android;

import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.galbenia.android.models.Reservation;
import com.galbenia.android.util.TextUtil;

public abstract class FormActivity extends CarlsonActivity implements View.OnClickListener {

    protected static final int INVALID_DIALOG = 0x100100;
    
    public static final int SESSION_EXPIRED_DIALOG = 0x200200;

    protected Reservation reservation;
    
    private Dialog dialog = null;
    
    protected Button submitButton = null;

    @Override
    protected void onResume() {
        super.onResume();
        
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        // Read again on every resume, so fields reflect changes made on other screens while this
        // one was paused.
        reservation = application.getPendingReservation();
        
        populateFormFields();
        
        if (submitButton != null) {
            enableView(submitButton);
        }
    }

    protected void initializeSubmitButton() {
        submitButton = (Button) findViewById(R.id.continueButton);
        if (submitButton != null) {
            // Sets the label to the upper-cased continue string and registers this activity as the
            // click listener.
            TextUtil.insertText(submitButton, getString(R.string.continue_label).toUpperCase(), Typeface.NORMAL);
            submitButton.setOnClickListener(this);
        }
    }
    
    protected void clearReservation() {
        // Clears the shared pending reservation, then refills the fields, so the form shows the
        // cleared state at once.
        application.clearPendingReservation();
        populateFormFields();
    }

    protected abstract void populateFormFields();
    
    protected abstract void submit();

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses a dialog still showing before dropping it. This avoids the leaked-window error
        // Android reports when an activity is destroyed with its dialog open.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        
        if (findViewById(R.id.titleBar) != null) {
            // Clearing the title bar background releases the reference held between the view and
            // its drawable.
            findViewById(R.id.titleBar).setBackgroundDrawable(null);
        }
    }

    // event listener methods
    @Override
    public void onClick(View view) {
        // Disabling before submit() stops a second tap from sending the request twice while the
        // first is pending.
        disableView(submitButton);
        submit();
    }
    
    @Override
    public void onFault(Object data) {
        super.onFault(data);
        enableView(submitButton);
    }
    
    @Override
    public void onResult(Object data) {
        super.onResult(data);
        enableView(submitButton);
    }
}
