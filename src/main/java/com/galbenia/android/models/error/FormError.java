package com.galbenia.android.models.error;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A server error that belongs to one form field, e.g. ("email", "Email already registered"). The
 * field name is the request parameter name, or the name the screen highlights.
 */
public class FormError {

    @Expose
    @SerializedName("fieldName")
    private String fieldName;

    @Expose
    @SerializedName("errorMessage")
    private String errorMessage;

    public FormError(String fieldName, String errorMessage) {
        this.fieldName = fieldName;
        this.errorMessage = errorMessage;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
