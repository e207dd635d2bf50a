/*
 * Stand-in for the Button SDK (partner-offers service, com.usebutton.sdk), which no registry here
 * serves. A plain stand-in with no server: getAction answers at once through the listener, with an
 * action for a non-empty button id and with no action otherwise.
 */
package com.usebutton.sdk;

import android.content.Context;

import com.usebutton.sdk.models.AppAction;

public class Button {

    public interface ActionListener {

        void onAction(AppAction action);

        void onNoAction();
    }

    public static Button getButton(Context context) {
        return new Button();
    }

    public void getAction(String buttonId, ButtonContext buttonContext, ActionListener listener) {
        if (buttonId != null && buttonId.length() > 0) {
            listener.onAction(new AppAction(buttonId));
        } else {
            listener.onNoAction();
        }
    }
}
