/*
 * Gson model pairing a loyalty number with that member's list of transactions.
 */
package com.galbenia.android.models.accountStatement;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MemberResult implements Serializable {

    @Expose
    @SerializedName("loyaltyNumber")
    private String loyaltyNumber;

    @Expose
    @SerializedName("transactions")
    private List<Transaction> transactions = new ArrayList<Transaction>();

    public String getLoyaltyNumber() {
        return loyaltyNumber;
    }

    public void setLoyaltyNumber(String loyaltyNumber) {
        this.loyaltyNumber = loyaltyNumber;
    }

    public List<Transaction> getTransactions() {
        return transactions;
    }

    public void setTransactions(List<Transaction> transactions) {
        this.transactions = transactions;
    }
}
