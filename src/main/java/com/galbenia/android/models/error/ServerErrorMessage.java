package com.galbenia.android.models.error;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A server error made of a general message and a list of field errors. It is built from the
 * mobileErrors of an XML reply (ErrorParserWithFieldInfo) or by Gson from a JSON error, e.g.
 * {"errorMessage":"Please correct the search.","formErrors":[{"fieldName":"checkinDate",
 * "errorMessage":"Check-in is in the past."}]}. Messages may hold HTML.
 */
public class ServerErrorMessage {

    /**
     * Pieces of the general message are joined with this, as ErrorParser joins messages.
     */
    private static final String SEPARATOR = "<br />";

    @Expose
    @SerializedName("errorMessage")
    private String errorMessage = "";

    @Expose
    @SerializedName("formErrors")
    private List<FormError> formErrors = new ArrayList<FormError>();

    public ServerErrorMessage() {
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void appendErrorMessage(String message) {
        if (errorMessage == null || errorMessage.length() == 0) {
            errorMessage = message;
        } else {
            errorMessage = errorMessage + SEPARATOR + message;
        }
    }

    /**
     * Never null unless the JSON sets it to null; callers add to it directly.
     */
    public List<FormError> getFormErrors() {
        return formErrors;
    }

    /**
     * The text for an error dialog: the general message, then each field error's message, one
     * per line ("<br />"). Empty pieces are skipped.
     */
    public String toScreenError() {
        StringBuilder builder = new StringBuilder();
        if (errorMessage != null && errorMessage.length() > 0) {
            builder.append(errorMessage);
        }
        for (FormError formError : formErrors) {
            String message = formError.getErrorMessage();
            if (message != null && message.length() > 0) {
                if (builder.length() > 0) {
                    builder.append(SEPARATOR);
                }
                builder.append(message);
            }
        }
        return builder.toString();
    }
}
