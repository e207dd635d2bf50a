/*
 * Holds one award line, a description and a point count, read from JSON through Gson and handed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must use
 * the same order, string then int, and CREATOR rebuilds instances through that constructor.
 */
package com.galbenia.android.models.accountStatement;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AwardDetail implements Serializable, Parcelable {

    @Expose
    @SerializedName("description")
    String description;

    @Expose
    @SerializedName("pointsQuantity")
    int pointsQuantity;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPointsQuantity() {
        return pointsQuantity;
    }

    public void setPointsQuantity(int pointsQuantity) {
        this.pointsQuantity = pointsQuantity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(description);
        out.writeInt(pointsQuantity);

    }

    public static final Creator<AwardDetail> CREATOR = new Creator<AwardDetail>() {
        public AwardDetail createFromParcel(Parcel in) {
            return new AwardDetail(in);
        }

        public AwardDetail[] newArray(int size) {
            return new AwardDetail[size];
        }
    };

    protected AwardDetail(Parcel in) {
        description = in.readString();
        pointsQuantity = in.readInt();
    }

    public AwardDetail() {
    }

}
