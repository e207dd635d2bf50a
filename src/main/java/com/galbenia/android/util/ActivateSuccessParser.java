/*
 * Reads an activation response into an ActivateSuccessStatus. It first skips the top-level nodes
 * that come before the first element. It then scans that element's direct children and sets the
 * flag from the text of the one named success.
 */
package com.galbenia.android.util;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActivateSuccessParser extends BaseDocumentParser {
	
	private ActivateSuccessStatus success;

	public ActivateSuccessParser() {
	}
	
	@Override
	public ActivateSuccessStatus parseDocument(Document xmlDoc) {
		// Each call starts from a new status object, so a result from an earlier document is never
		// carried over.
		success = new ActivateSuccessStatus();
		Node root = xmlDoc.getFirstChild();

		while (true) {
			if (root.getNodeType() == Node.ELEMENT_NODE)
				break;
			else
				root = root.getNextSibling();
		}

		// walk the children of the root element
		NodeList stations = root.getChildNodes();
		Node item;
		String nodeName;
		String nodeValue;
		int stationLength = stations.getLength();
		for (int j = 0; j < stationLength; j++) {
			item = stations.item(j);
			if (item.getNodeType() == Node.ELEMENT_NODE) {
				nodeValue = "";
				// get the value of the first child if this node isn't empty.
				if (item.getFirstChild() != null) {
					nodeValue = item.getFirstChild().getNodeValue();
				}
				nodeName = item.getLocalName() == null ? item.getNodeName() : item.getLocalName();
				if (nodeName.equals("success")) {
					// Only the exact text "true" sets the flag. "TRUE", " true" or an empty
					// element all leave it false.
					success.success = nodeValue.equals("true");
				} 
			}
		}
		return success;
	}
}
