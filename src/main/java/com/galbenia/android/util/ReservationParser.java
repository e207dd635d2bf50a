/*
 * Turns a reservation response into a Reservation by walking three levels. The root's element
 * children become display values, the children of <roomDetails> become Room objects, and the
 * children of each room's <days> become stays. A local getNameValuePairFromNode gives each element
 * a name and a value, parsing money amounts through CurrencyUtil. The currency symbol and type are
 * then copied to every room and stay.
 */
package com.galbenia.android.util;

import com.galbenia.android.models.Reservation;
import com.galbenia.android.models.ReservationDisplayValues;
import com.galbenia.android.models.Room;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 *  This Parser class takes node XML and builds Reservation data objects 
 *	Used for parsing Reservation responses into Reservation data objects
 * 
 */
public class ReservationParser extends BaseDocumentParser {

	
	@Override
	public Reservation parseDocument(Document doc) { 

		Node textNode;
		Node elementNode;
		Node childNode;
		NodeList nodeList;
		NameValuePair nameValuePair;
		int nodeListlength;		
		
		Reservation res = new Reservation();
		ReservationDisplayValues displayValues = res.getDisplayValues();
		//get the xml doc into memory
		textNode = doc.getFirstChild(); // gets first child
		while (textNode.getNodeType() != Node.ELEMENT_NODE)
			textNode = textNode.getNextSibling(); // first element		
		elementNode = textNode;		
		// create a nodelist
		nodeList = elementNode.getChildNodes();
		nodeListlength = nodeList.getLength();
		
		for (int i = 0; i < nodeListlength; i++){
			childNode = nodeList.item(i);
			
			// Only element children count; whitespace text between tags is skipped at this level
			// and every lower one.
			if (childNode.getNodeType() == Node.ELEMENT_NODE){
				nameValuePair = this.getNameValuePairFromNode(childNode);
				
				// The <roomDetails> subtree replaces the room list as a whole, so a second such
				// element would overwrite the first.
				if("roomDetails".equals(nameValuePair.getName())){					
					displayValues.setRooms(this.parseRoomDetails(childNode.getChildNodes()));					
				} else {					
					displayValues.setValue(nameValuePair.getName(), nameValuePair.getValue());		
				}
			}			
		}
		
		// An eligible reservation needs at least one parsed room, because only the first room is
		// flagged.
		if(displayValues.isExtendOneEligable()){
			res.getDisplayValues().getRooms().get(0).setExtendOneEligable(true);
		}
		
		// Assign shared (currencySymbol and currencyType) data.
		for (Room room : displayValues.getRooms()){
			// This runs after the whole loop, so the currency values are known whatever the order
			// of the currency elements and <roomDetails>.
			room.setCurrencySymbol(displayValues.getCurrencySymbol());
			room.setCurrencyType(displayValues.getCurrencyType());
			for (Room.Stay stay: room.getStays()){
				stay.setCurrencySymbol(displayValues.getCurrencySymbol());
				stay.setCurrencyType(displayValues.getCurrencyType());
			}
		}
		return res;
	}

	
	/**
	 * Each element child of <roomDetails> is one room. Its element children set room fields,
	 * except <days>, whose contents go to addStaysToRoom.
	 */
	private ArrayList<Room> parseRoomDetails(NodeList roomNodes){
		int length = roomNodes.getLength();
		
		Node childNode;
		NameValuePair nameValuePair;
		ArrayList<Room> rooms = new ArrayList<Room>();
		NodeList nodeList;
		
		for(int i = 0; i < length; i++){
			childNode = roomNodes.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE){				
				Room room = new Room();	
				nodeList = childNode.getChildNodes();
				for(int j = 0; j < nodeList.getLength(); j++){
					// childNode is reused for the inner node; the outer loop reloads it from
					// roomNodes on each pass.
					childNode = nodeList.item(j);			
					
					if(childNode.getNodeType() == Node.ELEMENT_NODE){
						nameValuePair = this.getNameValuePairFromNode(childNode);
						if("days".equals(nameValuePair.getName())){
							this.addStaysToRoom(room, childNode.getChildNodes());
						} else {
							room.setValue(nameValuePair.getName(), nameValuePair.getValue());	
						}
					}				
				}
				rooms.add(room);
			}
			
		}		
		return rooms;
	}
	
	
	/**
	 * Each element under <days> becomes one Stay from room.createStay, is filled from its element
	 * children, and is then added with addStay.
	 */
	private void addStaysToRoom(Room room, NodeList stayNodes){
		int length = stayNodes.getLength();
		
		Node childNode;
		NameValuePair nameValuePair;
		NodeList nodeList;
		
		for(int i = 0; i < length; i++){
			childNode = stayNodes.item(i);
			
			if(childNode.getNodeType() == Node.ELEMENT_NODE){
				Room.Stay stay = room.createStay();
				nodeList = childNode.getChildNodes();
				for(int j = 0; j < nodeList.getLength(); j++){
					childNode = nodeList.item(j);
					if(childNode.getNodeType() == Node.ELEMENT_NODE){
						nameValuePair = this.getNameValuePairFromNode(childNode);
						
						stay.setValue(nameValuePair.getName(), nameValuePair.getValue());
					}					
				}	
				room.addStay(stay);
			}			
		}
	
	}
	
	
	//Build a Name/Value pair from an element's name and its first child's value,
	//parsing money amounts where the name denotes one.
	@Override
	protected NameValuePair getNameValuePairFromNode(Node childNode){
		// Example: <roomCost> counts as money, so CurrencyUtil.parseAmount is tried first. If that
		// gives null, the raw text of the first child is used, and the value stays null for an
		// empty element.
		String name = childNode.getLocalName();
		String value = null;		
		
		if(name == null){
			name = childNode.getNodeName();
		}
		
		if(this.isMoney(name)){
			value = CurrencyUtil.parseAmount(childNode);
		}
		
		if(value == null && childNode.getFirstChild() != null){
			value = childNode.getFirstChild().getNodeValue();
		}
		
		return new BasicNameValuePair(name, value);		
	}
	
	/**
	 * The tests are case-sensitive substring checks: "roomCost", "serviceFee" and "cost" match,
	 * "totalTaxLabel" fails because of "Label", and "taxes" fails because "Tax" is capitalised.
	 */
	private boolean isMoney(String name){		
		return (name.indexOf("Label") == -1) 
		&& (name.indexOf("Cost") > -1
				|| name.equals("cost") 
				|| name.indexOf("Fee") > -1 
				|| name.indexOf("Tax") > -1);
		
		
	}
	
	

}
