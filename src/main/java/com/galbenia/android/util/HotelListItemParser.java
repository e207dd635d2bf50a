/*
 * Builds one Hotel per <hotel> element found anywhere in the document, in document order, by
 * passing each child node's name and value to Hotel.setValue. The list is returned, and it is
 * empty when no <hotel> element exists.
 */
package com.galbenia.android.util;

import com.galbenia.android.models.Hotel;
import com.galbenia.android.models.HotelListItem;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HotelListItemParser extends BaseDocumentParser {
	@Override
	public ArrayList<HotelListItem> parseDocument(Document doc) {
		Hotel tempHotel;
		Node   topLevelNode;			
		Node	childNode;
		ArrayList<HotelListItem>  hotelList = new ArrayList<HotelListItem>();
		NodeList topLevelNodeList;
		NodeList propertiesOrPolicies;
		int topLevelNodeListLength;
		int nodeListIndex;
		int nodeListlength;

		// getElementsByTagName searches the whole tree, so nested <hotel> elements are collected
		// too, each as its own entry.
		topLevelNodeList = doc.getElementsByTagName("hotel");
		topLevelNodeListLength = topLevelNodeList.getLength();
		if (topLevelNodeListLength > 0){
			for(nodeListIndex = 0; nodeListIndex < topLevelNodeListLength; nodeListIndex++){
				topLevelNode = topLevelNodeList.item(nodeListIndex);
				if (topLevelNode.getNodeType() == Node.ELEMENT_NODE){
					propertiesOrPolicies = topLevelNode.getChildNodes();
					nodeListlength = propertiesOrPolicies.getLength();
					tempHotel = new Hotel();
					for(int i = 0; i < nodeListlength; i++){
						childNode = propertiesOrPolicies.item(i); // get children of <hotel>
						// If the nodes have children, don't use this function to get the Name/Value pair.
						if (childNode.getChildNodes().getLength() > 1) {
							// A child with more than one node, such as an element holding several
							// text or element children, is passed whole to joinTextNodes instead
							// of being read as a single pair.
							tempHotel.setValue( childNode.getNodeName(), joinTextNodes(childNode));
						}
						else {
							NameValuePair nameValuePair = getNameValuePairFromNode(childNode);
							tempHotel.setValue( nameValuePair.getName(), nameValuePair.getValue());
						}
				 	}
					// Example: the third <hotel> found has index 2, so String.valueOf gives "2"
					// and parseFloat stores 2.0.
					tempHotel.setDistanceFromDowntown(Float.parseFloat(String.valueOf(nodeListIndex))); // stores the hotel's original position in the list
					hotelList.add(tempHotel);
				}
			} 
		}
		return hotelList;
	}

}
