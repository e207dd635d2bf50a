/*
 * Turns a confirmed-reservation XML document into a ConfirmedReservation. parseDocument finds the
 * first top-level element, and parseReservation walks its children. Each field goes onto the
 * reservation. Fields named hotel… or thumbnail are also copied onto the reservation's hotel under
 * rewritten names. A rooms element is expanded into one ConfirmedRoom for each child element. The
 * result is held in a field so the helper methods can write to it during a call.
 */
package com.galbenia.android.util;

import com.galbenia.android.models.ConfirmedReservation;
import com.galbenia.android.models.ConfirmedRoom;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfirmedReservationParser extends BaseDocumentParser{
	
	private ConfirmedReservation confirmedReservation;

	public ConfirmedReservationParser() {

	}

	public ConfirmedReservation parseReservation(Node node) {
		confirmedReservation = new ConfirmedReservation();

		// walk the reservation fields
		NodeList confirmParams = node.getChildNodes();
		int confirmLength = confirmParams.getLength();
		Node child;
		NameValuePair nvp;
		for (int i = 0; i < confirmLength; i++) {
			child = confirmParams.item(i);
			
			if (child.getNodeType() == Node.ELEMENT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				// A node with several child nodes, such as text mixed with CDATA, has all its text
				// joined. A node with one child or none takes only its first child's value.
				if(child.getChildNodes() != null && child.getChildNodes().getLength() > 1) {
					nvp = new BasicNameValuePair(child.getNodeName(), joinTextNodes(child));
				} else {
					nvp = getNameValuePairFromNode(child);
				}
				
				// Hotel fields are copied onto the hotel and are also stored on the reservation
				// itself, because only "rooms" skips the generic setValue.
				if (nvp.getName().startsWith("hotel") || nvp.getName().toLowerCase().equals("thumbnail")) {
					addHotelField(nvp);
				}
				if ("rooms".equals(nvp.getName())) {
					addRoomsToReservation(child.getChildNodes());
				} else {
					confirmedReservation.setValue(nvp.getName(), nvp.getValue());
				}
			}
		}
		
		return confirmedReservation;
	}

	@Override
	protected NameValuePair getNameValuePairFromNode(Node child) {
		String nodeName, nodeValue;
		nodeName = child.getLocalName() == null ? child.getNodeName() : child.getLocalName();
		nodeValue = "";
		if (child.getFirstChild() != null) {
			nodeValue = child.getFirstChild().getNodeValue();
		}
		return new BasicNameValuePair(nodeName, nodeValue);
	}
    
	private void addHotelField(NameValuePair nvp) {
		// The name is rewritten for the hotel. For example, "hotelName" becomes "name" and then
		// "title", "hotelCode" becomes "id", and "thumbnail" stays "thumbnail".
		String modifiedName = nvp.getName().replace("hotel", "").toLowerCase().replace("name", "title").replace("code", "id");
		confirmedReservation.getHotel().setValue(modifiedName, nvp.getValue());
	}

	private void addRoomsToReservation(NodeList nodeList) {
		int listLength = nodeList.getLength();
		// Text nodes between rooms are skipped. Each room element adds exactly one room, even if
		// it has no fields.
		for (int roomCount = 0; roomCount < listLength; roomCount++) {
			if (nodeList.item(roomCount).getNodeType() == Node.ELEMENT_NODE) {
				ConfirmedRoom room = new ConfirmedRoom();
				Node child = nodeList.item(roomCount);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					NodeList roomParams = child.getChildNodes();
					int numFields = roomParams.getLength();
					for (int i = 0; i < numFields; i++) {
						child = roomParams.item(i);
						if (child.getNodeType() == Node.ELEMENT_NODE) {
							NameValuePair nvp = getNameValuePairFromNode(child);
							room.setValue(nvp.getName(), nvp.getValue());
						}
					}
				}
				confirmedReservation.addRoom(room);
			}
		}
	}

	@Override
	public ConfirmedReservation parseDocument(Document xmlDoc) {
		Node root = xmlDoc.getFirstChild();

		while (true) {
			if (root.getNodeType() == Node.ELEMENT_NODE)
				break;
			else
				root = root.getNextSibling();
		}
		return parseReservation(root);
	}	
}
