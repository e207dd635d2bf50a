package com.galbenia.android.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class StringUtil {  
    
    /**
     * Maps each character to a numeric reference for its code point, for example 'é' (233) to
     * "&#233". The references are written without a closing semicolon.
     */
    public static Map<Character, String> accentCharMap = new HashMap<Character, String>();
    
    static {
        
        // utf-8 ,html code
        accentCharMap.put('Þ', "&#222");
        accentCharMap.put('ß', "&#223");
        accentCharMap.put('à', "&#224");
        accentCharMap.put('á', "&#225");
        accentCharMap.put('â', "&#226");
        accentCharMap.put('ã', "&#227");
        accentCharMap.put('ä', "&#228");
        accentCharMap.put('å', "&#229");
        accentCharMap.put('æ', "&#230");
        accentCharMap.put('ç', "&#231");
        accentCharMap.put('è', "&#232");
        accentCharMap.put('é', "&#233");
        accentCharMap.put('ê', "&#234");
        accentCharMap.put('ë', "&#235");
        accentCharMap.put('ì', "&#236");
        accentCharMap.put('í', "&#237");
        accentCharMap.put('î', "&#238");
        accentCharMap.put('ï', "&#239");
        accentCharMap.put('ð', "&#240");
        accentCharMap.put('ñ', "&#241");
        accentCharMap.put('ò', "&#242");
        accentCharMap.put('ó', "&#243");
        accentCharMap.put('ô', "&#244");
        accentCharMap.put('õ', "&#245");
        accentCharMap.put('ö', "&#246");
        accentCharMap.put('÷', "&#247");
        accentCharMap.put('ø', "&#248");
        accentCharMap.put('ù', "&#249");
        accentCharMap.put('ú', "&#250");
        accentCharMap.put('û', "&#251");
        accentCharMap.put('ü', "&#252");
        accentCharMap.put('ý', "&#253");
        accentCharMap.put('þ', "&#254");
        accentCharMap.put('ÿ', "&#255");
    }

    
    /**
     * Removes extra white space from a string.
     * 
     * @param text String that contains extra white space that needs to be removed
     * @return String with extra white space removed
     */
    public static String removeExtraWhiteSpace(String text) {
        return removeExtraWhiteSpace(text, "");
    }
    
    
    
    /**
     * Replaces runs of two or more white space characters, unless preceded by a period,
     * with {@code replacement}.
     */
    public static String removeExtraWhiteSpace(String text, String replacement) {
        // The lookbehind skips whitespace that follows a period. With the default replacement, "a
        // b" becomes "ab" while "a.  b" is unchanged, and single spaces are never touched.
        Pattern pattern = Pattern.compile("(?<!\\.)\\s{2,}");
        return pattern.matcher(text).replaceAll(replacement);
    }
    
    
    /**
     * Strips out all non-numerals from {@code input}
     * @param input
     * @return {@code input} containing only digits
     */
    public static String digitsOnly(String input) {
    	// For example, "(555) 123-4567" becomes "5551234567".
    	Pattern pattern = Pattern.compile("\\D");
        return pattern.matcher(input).replaceAll("");
    }
    
    
    /**
     * Grouping follows the default locale, so 1234567 gives "1,234,567" under a US locale.
     * setParseIntegerOnly affects parsing only, not formatting.
     */
    public static String formatPoints(int points) {
        
        NumberFormat nf = new DecimalFormat();
        nf.setParseIntegerOnly(true);
        nf.setGroupingUsed(true);
        return nf.format(points);
    }
    
    
    
    /**
     * Reads a string from an input stream, joining the lines without separators.
     * 
     * @param is the stream to read; it is closed afterwards
     * @return the text read from the stream
     */
    public static String generateFromInputStream(InputStream is)
    {
        // Decodes with the platform default charset. readLine drops line terminators, so "a\nb" is
        // returned as "ab".
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader reader = new BufferedReader(isr, 8000);
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            // return whatever was read so far
        }
        // Closing is best effort, and any failure is ignored.
        try {
            is.close();
            isr.close();
        } catch (IOException e) {
        }
        return sb.toString();
 
    }
        
    public static String replaceAccentCharacters(String locale, String srcStr) {
        // Any locale starting with "en", such as "en_US", is returned unchanged. Other locales get
        // every mapped character replaced.
        if(locale.indexOf("en") == 0) {
            return srcStr;
        }
        
        Set<Character> keys = accentCharMap.keySet();
        char tempChar;
        for (Iterator<Character> i = keys.iterator(); i.hasNext();) {
            tempChar = i.next().charValue();
            // Iteration order does not matter, because the replacement strings contain only '&',
            // '#' and digits, none of which are keys.
            srcStr = srcStr.replace(Character.toString(tempChar), accentCharMap.get(tempChar));
        } 
            
        return srcStr;
    }
}
