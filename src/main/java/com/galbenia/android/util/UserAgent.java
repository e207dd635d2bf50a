/*
 * Holds app and device details and formats them as a user-agent string. The setters return this so
 * calls can be chained, and every field starts as the empty string.
 */
package com.galbenia.android.util;

public class UserAgent {

    private String appVersion = "";
    private String appName = "";
    private String locale = "";
    private String buildVersion = "";
    private String manufacturer = "";
    private String model = "";

    public UserAgent() {
    }

    public String getAppVersion() {
        return appVersion;
    }

    public UserAgent setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public String getAppName() {
        return appName;
    }

    public UserAgent setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public String getLocale() {
        return locale;
    }

    public UserAgent setLocale(String locale) {
        this.locale = locale;
        return this;
    }

    public String getBuildVersion() {
        return buildVersion;
    }

    public UserAgent setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
        return this;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public UserAgent setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
        return this;
    }

    public String getModel() {
        return model;
    }

    public UserAgent setModel(String model) {
        this.model = model;
        return this;
    }

    @Override
    public String toString() {
        // With app name "App", version "2.1", build "13", locale "en_US", manufacturer "Maker" and
        // model "X1", the result is "App 2.1 (Android; Android 13; en_US; Maker; X1)". Unset
        // fields stay empty but keep their separators, and a null passed to a setter is appended
        // as "null".
        StringBuilder builder = new StringBuilder();
        builder.append(appName).append(" ");
        builder.append(appVersion).append(" ");
        builder.append("(Android; ");
        builder.append("Android ").append(buildVersion).append("; ");
        builder.append(locale).append("; ").append(manufacturer).append("; ");
        builder.append(model).append(")");

        return builder.toString();
    }
}
