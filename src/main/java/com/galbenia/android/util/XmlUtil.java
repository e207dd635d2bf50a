package com.galbenia.android.util;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static DOM helpers for reading text values out of response documents.
 */
public class XmlUtil {
    /** Given a node this method will find the first non-empty text
     * and return it. Text and CDATA nodes return their own trimmed
     * value; element nodes return the first non-empty child value.
     * 
     * @param parentNode The node with child nodes to fetch text from.
     * @return The first non-empty string
     */
    static public String getFirstAvailableText(Node parentNode) {

        if(parentNode == null) return null;

        String firstAvailableText = "";
        // Any other node type yields "".
        switch(parentNode.getNodeType()) {
        case Node.TEXT_NODE:
        case Node.CDATA_SECTION_NODE:
            firstAvailableText = parentNode.getNodeValue().trim();
            break;
        case Node.ELEMENT_NODE:
            NodeList childNodes = parentNode.getChildNodes();
            int numberOfChildNodes = childNodes.getLength();
            for(int i = 0; i < numberOfChildNodes && firstAvailableText.length() == 0; i++) {
                // Child values are returned untrimmed. The loop stops at the first one that is not
                // empty; an element child has no value and counts as empty.
                firstAvailableText = parentNode.getChildNodes().item(i).getNodeValue();
                if (firstAvailableText == null) firstAvailableText = "";
            }
            break;
        }

        return firstAvailableText;
    }

    /**
     * Create and return a nvp for the the given node
     * @param node
     * @return key,value pair for a node
     */
    static public NameValuePair getNameValuePairFromNode( Node node ) {

        // A null node gives a null pair, not a pair with null parts.
        if( node == null ) { return null; }
        String localName = node.getLocalName();
        String value = "";
        if( localName == null ) {
            localName = node.getNodeName();
        }
        if( node.getFirstChild() != null ) {
            value = node.getFirstChild().getNodeValue();
        }

        // Covers whitespace before a CDATA section. For example, "\n  <![CDATA[x]]>" has a blank
        // first child, so "x" is used.
        if( value == null || value.trim().length() == 0 ) {

            Node fromCDATA = findCdataChild(node);
            if( fromCDATA != null ) {

                value = fromCDATA.getNodeValue();
            }
        }

        // The value is "" when the node has no children.
        return new BasicNameValuePair(localName, value);
    }


    /**
     * This method takes a node and returns the first cdata section node child
     * @param node
     * @return the first cdata node found in the children of the given node
     */
    static public Node findCdataChild( Node node ) {

        // Searches direct children only, and the first CDATA section wins.
        final int numberOfChildNodes = node.getChildNodes().getLength();
        for ( int i = 0; i < numberOfChildNodes; i++) {
            if( node.getChildNodes().item( i ).getNodeType() == Node.CDATA_SECTION_NODE ) {
                return node.getChildNodes().item( i );
            }
        }
        return null;
    }

    /** 
     * Accepts a node and a delimeter and returns all elements
     * nodes values as a delimited string 
     * 
     */
    public static String joinNodeValues(Node parentNode, String delim) {

        StringBuilder builder = new StringBuilder();

        NodeList childNodes = parentNode.getChildNodes();
        final int numberOfChildNodes = childNodes.getLength();
        for(int i = 0; i < numberOfChildNodes ; i++) {

            Node tempNode = childNodes.item(i);
            if(tempNode.getNodeType() == Node.ELEMENT_NODE) {

                tempNode = tempNode.getFirstChild();

                // Only element children whose first child is text or CDATA contribute. All others
                // are skipped.
                if (tempNode != null &&
                    (tempNode.getNodeType() == Node.TEXT_NODE ||
                     tempNode.getNodeType() == Node.CDATA_SECTION_NODE)) {

                    builder.append(tempNode.getNodeValue());
                    // The delimiter depends on position among all child nodes, not only the
                    // contributing ones. "<a><b>x</b>\n</a>" joined with "," gives "x,".
                    if( i < (numberOfChildNodes - 1) ) {
                        builder.append(delim);
                    }
                }
            }
        }
        return builder.toString();
    }
}
