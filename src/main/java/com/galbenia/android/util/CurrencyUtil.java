/*
 * Extracts a numeric amount string from an XML node by reading its text and stripping the
 * characters that are not in the allowed set.
 */
package com.galbenia.android.util;

import java.util.regex.Pattern;

import org.w3c.dom.Node;

public class CurrencyUtil {
    
    public static String parseAmount(Node node) {
        if(node == null) {
            return null;
        }
        // The character class keeps digits, '.', ',', '{' and '}' and removes everything else. For
        // example, "USD 1,234.50" becomes "1,234.50".
        Pattern pattern = Pattern.compile("[^0-9\\.{1}\\,]");
        String out;
        // Several children are joined as text, a single child supplies its value, and a node with
        // no children supplies its own value. An empty result returns null.
        if(node.getChildNodes() != null && node.getChildNodes().getLength() > 1) {
            out = BaseDocumentParser.joinTextNodes(node);
        } else if(node.getChildNodes().getLength() == 1) {
            out = node.getFirstChild().getNodeValue();
        } else {
            out = node.getNodeValue();
        }
        if(out != null && out.length() > 0) {
            return pattern.matcher(out).replaceAll("");
        }
        return null;
    }
}
