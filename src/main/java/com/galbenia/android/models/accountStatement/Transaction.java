package com.galbenia.android.models.accountStatement;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One line of a member's account statement. Gson fills it from the "postedDate", "comments",
 * "points" and "awardDetails" keys. It is Serializable because it travels inside a
 * TransactionHistory, and Parcelable so a list of them can be passed between screens. Being both,
 * it must be cast to Parcelable for Intent.putExtra.
 */
public class Transaction implements Serializable, Parcelable {

    /**
     * The display date, used as the detail screen's title.
     */
    @Expose
    @SerializedName("postedDate")
    private String postedDate;

    @Expose
    @SerializedName("comments")
    private String comments;

    @Expose
    @SerializedName("points")
    private int points;

    /**
     * Starts empty, so it is null only if the JSON or setAwardDetails supplies null.
     */
    @Expose
    @SerializedName("awardDetails")
    private List<AwardDetail> awardDetails = new ArrayList<AwardDetail>();

    public Transaction() {
    }

    public String getPostedDate() {
        return postedDate;
    }

    public void setPostedDate(String postedDate) {
        this.postedDate = postedDate;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public List<AwardDetail> getAwardDetails() {
        return awardDetails;
    }

    public void setAwardDetails(List<AwardDetail> awardDetails) {
        this.awardDetails = awardDetails;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written as two strings, an int and the award list. The Parcel constructor must
     * read them back in this same order.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(postedDate);
        out.writeString(comments);
        out.writeInt(points);
        out.writeTypedList(awardDetails);
    }

    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        public Transaction createFromParcel(Parcel in) {
            return new Transaction(in);
        }

        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel wrote them. A null award list stays null.
     */
    protected Transaction(Parcel in) {
        postedDate = in.readString();
        comments = in.readString();
        points = in.readInt();
        awardDetails = in.createTypedArrayList(AwardDetail.CREATOR);
    }
}
