/*
 * Describes one extra: a button name, separate Android and iOS button ids, a point value, and
 * whether a location is needed. Gson or the five-argument constructor fills the annotated fields.
 * appAction, an AppAction from the Button SDK, carries no Gson annotations and is set through
 * setAppAction.
 */
package com.galbenia.android.models.extras;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.usebutton.sdk.models.AppAction;

import java.io.Serializable;

public class ExtraDetail implements Serializable {

    @Expose
    @SerializedName("buttonName")
    private String buttonName;

    @Expose
    @SerializedName("androidButtonId")
    private String androidButtonId;

    @Expose
    @SerializedName("iosButtonId")
    private String iosButtonId;

    /**
     * Kept as the text received, so a caller has to parse it before doing any arithmetic on it.
     */
    @Expose
    @SerializedName("pointValue")
    private String pointValue;

    /**
     * The sense is negated: true means no location is needed, and the boolean default of false
     * means a location is required.
     */
    @Expose
    @SerializedName("locationNotRequired")
    private boolean locationNotRequired;

    private AppAction appAction;

    public ExtraDetail(String buttonName,
                       String androidButtonId,
                       String iosButtonId,
                       String pointValue,
                       boolean locationNotRequired) {
        super();
        this.buttonName = buttonName;
        this.androidButtonId = androidButtonId;
        this.iosButtonId = iosButtonId;
        this.pointValue = pointValue;
        this.locationNotRequired = locationNotRequired;
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public String getAndroidButtonId() {
        return androidButtonId;
    }

    public void setAndroidButtonId(String androidButtonId) {
        this.androidButtonId = androidButtonId;
    }

    public String getIosButtonId() {
        return iosButtonId;
    }

    public void setIosButtonId(String iosButtonId) {
        this.iosButtonId = iosButtonId;
    }

    public String getPointValue() {
        return pointValue;
    }

    public void setPointValue(String pointValue) {
        this.pointValue = pointValue;
    }

    public boolean isLocationNotRequired() {
        return locationNotRequired;
    }

    public void setLocationNotRequired(boolean locationNotRequired) {
        this.locationNotRequired = locationNotRequired;
    }

    public AppAction getAppAction() {
        return appAction;
    }

    public void setAppAction(AppAction appAction) {
        this.appAction = appAction;
    }
}
