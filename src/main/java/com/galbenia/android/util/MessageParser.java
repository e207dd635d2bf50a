/*
 * Returns the text of the first <message> element directly under the document's root element. It
 * returns an empty string when there is no such element or the element has no child.
 */
package com.galbenia.android.util;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MessageParser extends BaseDocumentParser {
	@Override
	public String parseDocument(Document doc) {
		
		String message = "";
		Node textNode;
		Node elementNode;
		Node childNode;
		String nodeNameString;
		String nodeValue;
		NodeList nodeList;
		int nodeListlength;
		
		//get the xml doc into memory
		textNode = doc.getFirstChild(); // gets first child
		
		// The document needs a root element; nodes before it, such as comments, are skipped.
		while (textNode.getNodeType() != Node.ELEMENT_NODE)
			textNode = textNode.getNextSibling(); // first element
		
		elementNode = textNode;
		
		// create a node list
		nodeList = elementNode.getChildNodes();
		nodeListlength = nodeList.getLength();
		
		for (int i = 0; i < nodeListlength; i++){
			childNode = nodeList.item(i);
			
			if (childNode.getNodeType() == Node.ELEMENT_NODE){
				
				// Without namespace support the local name is null, so the node name is used
				// instead.
				if (childNode.getLocalName() == null) {
					nodeNameString = childNode.getNodeName();
	    		} else {
	    			nodeNameString = childNode.getLocalName();
	    		}
				
				if (childNode.getFirstChild() != null) {
					nodeValue = childNode.getFirstChild().getNodeValue();
				} else {
					nodeValue = "";
				}
				
				// The loop stops at the first match, so later <message> siblings are ignored.
				if (nodeNameString.equals("message")){
					message = nodeValue;
					break;
				}
				
			}
		}
		
		return message;
	}
}
