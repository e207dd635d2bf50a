package com.galbenia.android.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

/**
 * Applies the bundled typefaces to text views and builds HTML wrappers. Both fall back to defaults
 * when the current locale is listed in localesNotSupportedByFont.
 */
public final class TextUtil {

    //                  Constants
    // ------------------------------------------------

    public static final String PROXIMA_BOLD = "fonts/Gotham-Bold.otf";
    public static final String PROXIMA_REGULAR = "fonts/Gotham-Book.otf";

    private static String DEFAULT_FONT_FAMILY_NAME = "Helvetica";
    private static String FONT_FAMILY_NAME = "Gotham-Bold";

    //                  Static Variables
    // ------------------------------------------------

    private static Typeface proximaBold;
    private static Typeface proximaRegular;
    /**
     * Pipe-separated codes. isLocaleSupported treats this as a plain substring, not a regex.
     */
    private static String localesNotSupportedByFont = "ja|zh|ru";
    /**
     * Null until setLocale is called. isLocaleSupported needs it set, because
     * String.contains(null) throws.
     */
    private static String locale;


    //                 Public Methods
    // ------------------------------------------------

    public TextUtil() {}
    /**
     * Must run before insertText in a supported locale, so that the typeface fields are set.
     */
    public static void loadFonts(AssetManager assets){

        proximaBold     = Typeface.createFromAsset(assets, PROXIMA_BOLD);
        proximaRegular  = Typeface.createFromAsset(assets, PROXIMA_REGULAR);
    }

    /**
     * Assigns proxima regular as the font for the given target textview.
     * @param target
     * @param text
     */
    public static void insertText(TextView target, String text) {
        insertText(target, text, Typeface.NORMAL);
    }

    /**
     * Assigns proxima regular as the font for the given target textview.
     * @param target
     * @param text
     * @param sizeSP Pass 0 To use default size.
     */
    public static void insertText(TextView target, String text, float sizeSP) {
        insertText(target, text, Typeface.NORMAL, sizeSP);
    }

    /**
     * Assigns the given {@code fontStyle} to the textview.
     * @param target
     * @param text
     * @param fontStyle {@link Typeface} could be Typeface.NORMAL for example
     */
    public static void insertText(TextView target, String text, int fontStyle) {
        insertText(target, text, fontStyle, 0);
    }

    /**
     * Assigns the given {@code fontStyle} to the textview.
     * @param target
     * @param text
     * @param fontStyle {@link Typeface} could be Typeface.NORMAL for example
     * @param sizeSP Pass 0 To use default size.
     */
    public static void insertText(TextView target, String text, int fontStyle, float sizeSP) {

        if (target == null) {
            return;
        }

        // A size of zero or below keeps the view's current text size.
        if (sizeSP > 0) {
            target.setTextSize(sizeSP);
        }

        /** Only apply the custom fonts when they support the current locale **/
        if (isLocaleSupported()) {

            if (fontStyle == Typeface.BOLD) {
                target.setTypeface(proximaBold, fontStyle);
            } else if (fontStyle == Typeface.ITALIC) {
                target.setTypeface(proximaRegular, fontStyle);
            } else if (fontStyle == Typeface.BOLD_ITALIC) {
                target.setTypeface(proximaBold, Typeface.ITALIC);
            } else {
                // Any style other than the three above falls back to the regular face with no
                // style.
                target.setTypeface(proximaRegular);
            }
        }
        // Text is always parsed as HTML, whatever the locale, so markup is rendered and characters
        // such as '<' or '&' may change.
        final Spanned spanned = Html.fromHtml(text);


        target.setText(spanned);
    }

    /**
     * Generates an html document with the given {@code content} as the body.
     * @param content The document body content
     * @return The html document as a string
     */
    public static String generateHtmlString(String content) {
        return generateHtmlString(content, 14);
    }

    /**
     * fontSize is written as a bare number with no unit.
     */
    public static String generateHtmlString(String content, int fontSize) {

        StringBuilder builder = new StringBuilder();
        builder.append("<html>");
        builder.append("<head>");

        builder.append("<style type=\"text/css\">");
        builder.append("body {");
        // The custom font doesn't cover every language, so fall back to the default one.
        if( !TextUtil.isLocaleSupported() ) {
            builder.append("font-family: \"").append(DEFAULT_FONT_FAMILY_NAME).append("\"; ");
        } else {
            builder.append("font-family: \"").append(FONT_FAMILY_NAME).append("\"; ");
        }
        builder.append("font-size: ").append(fontSize).append("; ");
        builder.append("line-height: 98%; overflow:hidden;");
        builder.append("}\n");
        builder.append("p {margin-bottom:5px; margin-top:0px;}\n");
        builder.append("h1 {line-height:105%;}\n");
        builder.append("</style> \n");

        builder.append("</head> \n");
        builder.append("<body id=\"CBody\">");
        // Content is inserted as is, so it must already be HTML.
        builder.append(content);
        builder.append("</body> \n");
        builder.append("</html>");

        return builder.toString();
    }

    public static void setLocale(String locale) {
        TextUtil.locale = locale;
    }

    public static boolean isLocaleSupported() {
        // This checks whether the list contains the locale. "ru" counts as unsupported but "ru_RU"
        // counts as supported, so setLocale needs a bare language code to match.
        return !localesNotSupportedByFont.contains(locale);
    }

}
