package com.galbenia.android.models.accountStatement;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson-mapped reply of the transaction history request: one MemberResult per loyalty account of
 * the member, under the "memberResults" key. Serializable so it can be passed in an Intent.
 */
public class TransactionHistory implements Serializable {

    /**
     * Starts empty, so it is null only if the JSON or setMemberResults supplies null.
     */
    @Expose
    @SerializedName("memberResults")
    private List<MemberResult> memberResults = new ArrayList<MemberResult>();

    public List<MemberResult> getMemberResults() {
        return memberResults;
    }

    public void setMemberResults(List<MemberResult> memberResults) {
        this.memberResults = memberResults;
    }
}
