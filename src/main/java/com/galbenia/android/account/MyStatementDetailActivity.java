/*
 * Shows one statement transaction as an HTML table in a web view and titles the screen with its
 * posted date. The transaction is passed as a parcelable under TRANSACTION_EXTRA and read in
 * onCreate. It is kept in a field so that onResume can set the title each time the screen returns.
 */
package com.galbenia.android.account;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.galbenia.android.CarlsonActivity;
import com.galbenia.android.R;
import com.galbenia.android.models.accountStatement.AwardDetail;
import com.galbenia.android.models.accountStatement.Transaction;
import com.galbenia.android.util.TextUtil;

import java.text.NumberFormat;
import java.util.Locale;

public class MyStatementDetailActivity extends CarlsonActivity {

    public static final String TRANSACTION_EXTRA = "Transaction";
    private Transaction transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        transaction = intent.getParcelableExtra(TRANSACTION_EXTRA);

        setContentView(R.layout.no_margin_web_view);

        WebView wv = (WebView) findViewById(R.id.webView);

        // populate page data
        String html = generateHtmlForTransaction(transaction);
        // The fragment is wrapped by TextUtil.generateHtmlString and loaded as UTF-8 HTML.
        wv.loadData(TextUtil.generateHtmlString(html), "text/html; charset=utf-8", "utf-8");
    }

    @Override
    protected void onResume() {
        super.onResume();

        setTitle(transaction.getPostedDate());
    }

    private String generateHtmlForTransaction(Transaction transaction) {
        // Points use US digit grouping whatever the device locale, so 12500 shows as 12,500.
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        // A transaction with any award details gets its comment and total points in bold, followed
        // by one indented row per award detail. With none, only the single plain row is written.
        boolean awardTransaction = transaction.getAwardDetails().size() > 0;
        StringBuilder builder = new StringBuilder();
        builder.append("<table style=\"width:100%;\"><tr><td>");

        if (awardTransaction) {
            builder.append("<b>");
        }

        builder.append(transaction.getComments());

        if (awardTransaction) {
            builder.append("</b>");
        }

        builder.append("</td>");
        builder.append("<td align=\"right\">&nbsp;&nbsp;");

        if (awardTransaction) {
            builder.append("<b>");
        }

        builder.append(nf.format(transaction.getPoints()));

        if (awardTransaction) {
            builder.append("</b>");
        }

        builder.append("</td></tr>");

        //This is set when there is a points award
        for (AwardDetail awardDetail : transaction.getAwardDetails()) {
            builder.append("<tr><td>&nbsp;&nbsp;&nbsp;");
            builder.append(awardDetail.getDescription());
            builder.append("</td><td align=\"right\">");
            builder.append(nf.format(awardDetail.getPointsQuantity()));
            builder.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</td></tr>");
        }

        builder.append("</tr></table>");

        return builder.toString();
    }

}
