package com.galbenia.android.util;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class BaseDocumentParser implements Parser {
	
	/**
	 * Builds a name/value pair from a node's name and the value of its first child,
	 * falling back to a CDATA child when that value is blank.
	 */
	protected NameValuePair getNameValuePairFromNode(Node child) {
		if(child == null) {
			return null;
		}
		String nodeName = child.getLocalName() == null ? child.getNodeName() : child.getLocalName();
		String nodeValue = "";
		
		if(child.getFirstChild() != null) {
			nodeValue = child.getFirstChild().getNodeValue();
		}
		
		// A whitespace-only first child, such as a newline before CDATA, is replaced by the first
		// CDATA child's text. A null value is kept.
		if(nodeValue != null && nodeValue.trim().length() == 0) {
			Node nd = findCdataChild(child);
			
			if(nd != null) {
				nodeValue = nd.getNodeValue();
			}
		}
		return new BasicNameValuePair(nodeName, nodeValue);
	}
	
	
	/**
	 * Returns only the first CDATA child, or null when there is none.
	 */
	public static Node findCdataChild(Node parent) {
		NodeList children = parent.getChildNodes();
		int childLength = children.getLength();
		for(int i = 0; i < childLength; i++) {
			if(parent.getChildNodes().item(i).getNodeType() == Node.CDATA_SECTION_NODE) {
				return parent.getChildNodes().item(i);
			}
		}
		return null;
	}
	
	
	/**
	 * Text and CDATA children are joined in order and elements are skipped, so "12" followed by
	 * CDATA "34" yields "1234".
	 */
	public static String joinTextNodes(Node parent) {
		NodeList children = parent.getChildNodes();
		int childLength = children.getLength();
		StringBuilder text = new StringBuilder();
		for(int i = 0; i < childLength; i++) {
			if(children.item(i) != null && (children.item(i).getNodeType() == Node.TEXT_NODE || children.item(i).getNodeType() == Node.CDATA_SECTION_NODE)) {
				text.append(children.item(i).getNodeValue());
			}
		}
		return text.toString();
	}
	
	@Override
	abstract public Object parseDocument(Document xmlDoc);
}
