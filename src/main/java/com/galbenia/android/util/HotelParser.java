/*
 * Reads the document's root element into a single Hotel by passing each direct child node's name
 * and text to Hotel.setValue.
 */
package com.galbenia.android.util;

import com.galbenia.android.models.Hotel;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HotelParser extends BaseDocumentParser {
	@Override
	public Hotel parseDocument(Document doc) {
		Node textNode;
		Node elementNode;
		Node childNode;
		Hotel hotel = new Hotel();
		String nodeNameString;
		NodeList nodeList;
		int nodeListlength;

		//get the xml doc into memory
		textNode = doc.getFirstChild(); // gets first child

		// Skips comments or processing instructions before the root. The document must have a root
		// element, or the walk reaches null.
		while (textNode.getNodeType() != Node.ELEMENT_NODE)
			textNode = textNode.getNextSibling(); // first element

		elementNode = textNode;

		// create a nodelist
		nodeList = elementNode.getChildNodes();
		nodeListlength = nodeList.getLength();
		for (int i = 0; i < nodeListlength; i++) {
			// Children are not filtered by type, so whitespace text nodes between elements also
			// reach setValue, under the name #text with an empty value.
			childNode = nodeList.item(i);
			// getLocalName is null for nodes built without namespace support, so the qualified
			// node name is used instead.
			if (childNode.getLocalName() == null) {
				nodeNameString = childNode.getNodeName();
			} else {
				nodeNameString = childNode.getLocalName();
			}

			if( (childNode.getChildNodes() != null) && (childNode.getChildNodes().getLength() > 1) )
			{					
				hotel.setValue( nodeNameString, joinTextNodes(childNode));				
			}
			else {
				if (childNode.getFirstChild() != null && childNode.getFirstChild().getNodeType() == Node.TEXT_NODE)
					hotel.setValue( nodeNameString, childNode.getFirstChild().getNodeValue());
				else
					hotel.setValue( nodeNameString, "");
			}
		}


		return hotel;
	}

}
