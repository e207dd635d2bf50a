/*
 * Gson model for extras data: the terms-and-conditions text and a set of extra categories, plus a
 * lookup of one category by its display name.
 */
package com.galbenia.android.models.extras;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Set;

public class ExtrasData implements Serializable {

    @Expose
    @SerializedName("termsAndConditions")
    private String termsAndConditions;

    @Expose
    @SerializedName("extraCategories")
    private Set<ExtraCategory> extraCategories = null;

    public ExtrasData() {
    }

    public ExtrasData(String termsAndConditions, Set<ExtraCategory> extraCategories) {
        super();
        this.termsAndConditions = termsAndConditions;
        this.extraCategories = extraCategories;
    }

    public String getTermsAndConditions() {
        return termsAndConditions;
    }

    public void setTermsAndConditions(String termsAndConditions) {
        this.termsAndConditions = termsAndConditions;
    }

    public Set<ExtraCategory> getExtraCategories() {
        return extraCategories;
    }

    public void setExtraCategories(Set<ExtraCategory> extraCategories) {
        this.extraCategories = extraCategories;
    }

    @Nullable
    public ExtraCategory getExtraCategory(@NonNull String categoryName) {
        for (ExtraCategory extraCategory : getExtraCategories()) {
            if (TextUtils.equals(categoryName, extraCategory.getDisplayName())) {
                return extraCategory;
            }
        }
        return null;
    }

}
