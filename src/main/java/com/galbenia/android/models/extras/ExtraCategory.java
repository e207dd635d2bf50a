package com.galbenia.android.models.extras;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A named group of extras, such as "SHOPPING". Gson fills it from the "displayName" and "extras"
 * keys of each entry in the catalogue's extraCategories.
 */
public class ExtraCategory implements Serializable {

    /**
     * Categories are sorted by this name, so it must not be null.
     */
    @Expose
    @SerializedName("displayName")
    private String displayName;

    /**
     * Null when the JSON has no "extras" key.
     */
    @Expose
    @SerializedName("extras")
    private List<ExtraDetail> extras;

    public ExtraCategory(String displayName, List<ExtraDetail> extras) {
        super();
        this.displayName = displayName;
        this.extras = extras;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<ExtraDetail> getExtras() {
        return extras;
    }
}
