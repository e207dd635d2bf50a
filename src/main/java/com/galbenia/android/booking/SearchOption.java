/*
 * Pairs a search option type with the label shown for it; toString returns that label, so a widget
 * that renders objects by toString shows the text, and getRmcCode gives each type's code, which is
 * null for CORPID and PAC.
 */
package com.galbenia.android.booking;

public class SearchOption {
    private SearchOptionType searchOptionType;
    private String displayString;

    public enum SearchOptionType {
        LOWESTWB("LOWESTWB"), AAA("AAA"), GOVT("GOVT"), SR_CIT("SR+CIT"), CORPID(null), PAC(null);

        private final String rmcCode;

        SearchOptionType(String rmcCode) {
            this.rmcCode = rmcCode;
        }

        public String getRmcCode() {
            return this.rmcCode;
        }
    }

    public SearchOption(SearchOptionType searchOptionType, String displayString) {
        this.searchOptionType = searchOptionType;
        this.displayString = displayString;
    }

    public SearchOptionType getSearchOptionType() {
        return this.searchOptionType;
    }

    @Override
    public String toString() {
        return displayString;
    }
}
