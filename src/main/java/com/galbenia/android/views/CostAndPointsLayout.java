package com.galbenia.android.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenia.android.R;
import com.galbenia.android.util.StringUtil;
import com.galbenia.android.util.TextUtil;

import java.text.DecimalFormat;

/**
 * Layout that displays cost and points
 * for a booking.
 *
 */
public class CostAndPointsLayout extends LinearLayout {

    /*
     * Construction ***********************************************************
     */

    public CostAndPointsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * View manipulation ******************************************************
     */

    /**
     * Displays cost and points from string values.
     *
     * @param symbol
     * @param cost
     * @param currencyLabel
     * @param points
     * @param commaSeperator
     */
    public void setValues(String symbol, String cost, String currencyLabel, int points,
                          boolean commaSeperator) {
        // Defaults to showing the cost emphasized.
        setValues(symbol, cost, currencyLabel, points, commaSeperator, true);
    }

    /**
     * Displays cost and points from string values.
     *
     * @param symbol
     * @param cost
     * @param currencyLabel
     * @param points
     * @param commaSeperator
     * @param showCostEmphasized
     */
    public void setValues(String symbol, String cost, String currencyLabel, int points,
                          boolean commaSeperator, boolean showCostEmphasized) {

        // The cost is filled first because its parsed value decides whether a " + " separator
        // precedes the points.
        double dCost = fillCostField(symbol, cost, currencyLabel, showCostEmphasized, points > 0);
        fillPointsField(points, commaSeperator, dCost);
    }


    /*
     * Internal
     */

    /**
     * Fills the points field.
     *
     * @param points
     * @param commaSeperator
     * @param dCost
     */
    private void fillPointsField(int points, boolean commaSeperator, double dCost) {
        // If no points are required, hide the points field.
        TextView pointsText = (TextView) findViewById(R.id.pointsText);
        if (points > 0) {
            pointsText.setVisibility(View.VISIBLE);

            StringBuilder pointsString = new StringBuilder();
            // The " + " is added only when a positive cost is also shown. It is followed by the
            // formatted points and the Points string.
            if (commaSeperator && dCost > 0) {
                pointsString.append(" + ");
            }
            pointsString.append(StringUtil.formatPoints(points))
                    .append(" ")
                    .append(getContext().getString(R.string.Points));

            TextUtil.insertText(pointsText, pointsString.toString(), Typeface.NORMAL);
        } else {
            pointsText.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the cost field with data passed in. Returns the double version of the amount.
     *
     * @param symbol
     * @param cost
     * @param currencyLabel
     * @param showCostEmphasized
     * @param hasPoints
     * @return
     */
    protected double fillCostField(String symbol, String cost, String currencyLabel,
                                   boolean showCostEmphasized, boolean hasPoints) {
        TextView costText = (TextView) findViewById(R.id.costText);
        TextView currencyText = (TextView) findViewById(R.id.currencyCodeText);
        double dCost = 0;
        if (symbol != null && symbol.length() >= 1) {
            // The symbol may be HTML-encoded. Its decoded form is what appears in the cost string,
            // so that form is what gets stripped.
            String htmlString = Html.fromHtml(symbol).toString();
            cost = cost.replace(htmlString, "");
        }
        // currencyLabel must be non-null, because contains and replace throw on null.
        if (cost.length() > 0 && cost.contains(currencyLabel)) {
            cost = cost.replace(currencyLabel, "");
        }
        // Grouping commas are removed so that "1,234.50" parses as 1234.5.
        cost = cost.replace(",", "");

        try {
            // An unparseable cost leaves dCost at 0. With points, the cost is hidden; without
            // points, it shows as the symbol plus 0.00.
            dCost = Double.parseDouble(cost);
        } catch (NumberFormatException e) {
            Log.e("CostAndPointsLayout", "Error parsing cost", e);
        }

        // The cost is shown when positive or when there are no points, so a zero total with no
        // points still shows 0.00.
        if (dCost > 0 || !hasPoints) {
            String formattedCost = formatAmount(symbol, dCost);

            if (showCostEmphasized) {
                TextUtil.insertText(costText, formattedCost, Typeface.NORMAL);
            } else {
                TextUtil.insertText(costText, formattedCost);
            }
            TextUtil.insertText(currencyText, currencyLabel + " ", Typeface.NORMAL);

            costText.setVisibility(View.VISIBLE);
            currencyText.setVisibility(View.VISIBLE);
        } else {
            // If no cost is required, hide the cost field.
            TextUtil.insertText(costText, "");
            TextUtil.insertText(currencyText, "");
            costText.setVisibility(View.GONE);
            currencyText.setVisibility(View.GONE);
        }

        return dCost;
    }


    /*
     * Getters / Setters
     */

    /**
     * Sets text color used for fields.
     *
     * @param color
     */
    public void setTextColor(int color) {

        TextView costText = (TextView) findViewById(R.id.costText);
        TextView currencyText = (TextView) findViewById(R.id.currencyCodeText);
        TextView pointsText = (TextView) findViewById(R.id.pointsText);

        costText.setTextColor(color);
        currencyText.setTextColor(color);
        pointsText.setTextColor(color);
    }

    public String formatAmount(String symbol, double dCost) {

        DecimalFormat df = new DecimalFormat();
        try {
            // Always two decimals with grouping: 1234.5 becomes "1,234.50". The separator
            // characters follow the default locale.
            df.applyPattern("###,###,##0.00");
        } catch (Exception e) {
            Log.e("CostAndPointsLayout", "Error applying format pattern", e);
        }
        String cost = df.format(dCost);

        // The symbol is prepended exactly as passed, not HTML-decoded; a null symbol adds nothing.
        return (symbol != null ? symbol : "") + cost;
    }

}
