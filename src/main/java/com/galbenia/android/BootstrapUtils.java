/*
 * Turns a parsed bootstrap XML Document into a map of lists keyed by section name, and also
 * registers credit cards in PaymentInformation and country phone prefixes in
 * StateAndCountryLookup. Sections are found by element id, and a "categories" element gates all of
 * it: without one, an empty map is returned and nothing else happens. Each parse helper walks a
 * section's child nodes, collects the values of named child elements, and keeps an entry only when
 * its required fields are present. The map's keys are worldMarkers, regionalMarkers, countries,
 * airlines, and gppRestrictedCountries only when that section exists.
 */
package com.galbenia.android;

import android.content.Context;

import com.galbenia.android.models.AggregateMarkerData;
import com.galbenia.android.models.Airline;
import com.galbenia.android.models.PaymentInformation;
import com.galbenia.android.util.StateAndCountryLookup;
import com.galbenia.android.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BootstrapUtils  {

	@SuppressWarnings("deprecation")
	public static HashMap<String, ArrayList<Object>> processBootstrapDoc(final Context context, final Document doc) {
		HashMap<String, ArrayList<Object>> dataMap = new HashMap<String, ArrayList<Object>>();
		
		// Categories are only tested for presence here, never parsed.
		if (doc.getElementById("categories") == null) {
			return dataMap;
		} else {
			Node worldMarkerNode = doc.getElementById("worldMarkers");
			Node regionalMarkerNode = doc.getElementById("regionalMarkers");
			Node creditCardNode = doc.getElementById("creditCards");
			Node countryNode = doc.getElementById("countries");
			Node gppRestrictedCountriesNode = doc.getElementById("gppRestrictedCountries");
			// Apart from gppRestrictedCountries, these sections are used without a null check, so
			// the document must contain all of them whenever it contains categories.
			Node airlineNode = doc.getElementById("airlines");

			ArrayList<Object> marker = populateMarkers(context, worldMarkerNode);
			dataMap.put("worldMarkers", marker);

			marker = populateMarkers(context, regionalMarkerNode);
			dataMap.put("regionalMarkers", marker);
		
			// Credit cards go to PaymentInformation rather than into the returned map.
			populateGlobalCreditCards(creditCardNode.getChildNodes());
			
			//country data
			ArrayList<Object> countries = parseCountries(countryNode.getChildNodes());
			dataMap.put("countries", countries);
			
			//airline data
			ArrayList<Object> airlines = parseAirlines(airlineNode.getChildNodes());
			dataMap.put("airlines", airlines);

			//gpp restricted countries data
			if(null != gppRestrictedCountriesNode) {
				// Optional section: when it is absent, the map has no gppRestrictedCountries key
				// at all, not an empty list.
				ArrayList<Object> gppRestrictedCountries = parseGppRestrictedCountries(gppRestrictedCountriesNode.getChildNodes());
				dataMap.put("gppRestrictedCountries", gppRestrictedCountries);
			}
						
		}
		
		return dataMap;
	}

	/**
	 * Populates the list of AggregateMarkers from a marker node of the Bootstrap Document.
	 * 
	 * @param context
	 * @param markerNode
	 * @return the markers that have an id
	 */
	private static ArrayList<Object> populateMarkers(final Context context, final Node markerNode) {
		ArrayList<Object> markers = new ArrayList<Object>();
		
		NodeList node = markerNode.getChildNodes();
		int j = node.getLength();
		
		for (int i = 0; i < j; i++) {
			// One AggregateMarkerData is built for every child node, text nodes included; only
			// element grandchildren feed setValue as name/value pairs.
			AggregateMarkerData aData = new AggregateMarkerData(context);
			
			Node marker = node.item(i);
			NodeList propertyList = marker.getChildNodes();
			
			for (int k = 0; k < propertyList.getLength(); k++) {
				Node property = propertyList.item(k);	
				
				if (property.getNodeType() == Node.ELEMENT_NODE) {
					NameValuePair nv = XmlUtil.getNameValuePairFromNode(property);				
					aData.setValue(nv.getName(), nv.getValue());				
				}
			}
			
			// Only markers with a non-empty id are returned.
			if (aData.getId().length() > 0) {
				markers.add(aData);
			}
		}
		
		return markers;
	}

	/**
	 * Parses the global credit card listing from the bootstrap load and adds
	 * each card to PaymentInformation for future use.
	 * 
	 * @param creditCardNodes
	 */
	private static void populateGlobalCreditCards(NodeList creditCardNodes) {
		int j = creditCardNodes.getLength();
		
		for (int i = 0; i < j; i++) {
			String type = null;
			String description = null;
			
			Node node = creditCardNodes.item(i);
			NodeList childNodes = node.getChildNodes();
			
			for (int k = 0; k < childNodes.getLength(); k++) {
				if (childNodes.item(k) instanceof Element) {
					Element child = (Element) childNodes.item(k);
					
					if (child.getTagName().equals("type")) {
						// Only the first child's value is read, and a repeated tag overwrites the
						// earlier value.
						type = child.getFirstChild().getNodeValue();
					} else if (child.getTagName().equals("description")) {
						description = child.getFirstChild().getNodeValue();
					}
				}
			}
			
			// Cards missing either type or description are skipped; type becomes the pair's name
			// and description its value.
			if (type != null && description != null) {
				BasicNameValuePair card = new BasicNameValuePair(type, description);
				PaymentInformation.addGlobalCreditCard(card);
			}
		}
	}
	
	/**
	 * Parses the country data from the bootstrap document
	 * 
	 * @param countryNodes
	 * @return code/name pairs of the countries
	 */
	private static ArrayList<Object> parseCountries(NodeList countryNodes) {
		int countryNodesLength = countryNodes.getLength();
		ArrayList<Object> countries = new ArrayList<Object>();
		
		for(int i = 0; i < countryNodesLength; i++) {
			Node country = countryNodes.item(i);
			NodeList attributes = country.getChildNodes();
			
			int attribLength = attributes.getLength();
			// Defaults are empty strings, so a missing element fails the length checks below.
			String name = "";
			String code = "";
			String prefix = "";
			
			for(int q = 0; q < attribLength; q++) {
				Node attrib = attributes.item(q);
				
				if(attrib instanceof Element) {
					Element a = (Element) attrib;
					NameValuePair nv = XmlUtil.getNameValuePairFromNode(a);
					
					if("name".equals(nv.getName())) {
						name = nv.getValue();
					} else if("code".equals(nv.getName())) {
						code = nv.getValue();
					} else if("phonePrefix".equals(nv.getName())) {
						prefix = nv.getValue();
					}	
				}
			}
			
			// The code is required for both uses, which are independent: code "FR" with prefix
			// "33" and no name registers the prefix but adds no list entry.
			if(code.length() > 0) {
				if(name.length() > 0) {
					countries.add(new BasicNameValuePair(code, name));
				}
				
				if(prefix.length() > 0) {
					StateAndCountryLookup.addCountryPrefix(code, prefix);
				}
				
			}
		}
		
		return countries;
	}
	
	private static ArrayList<Object> parseGppRestrictedCountries(NodeList gppRestrictedCountryNode) {
		ArrayList<Object> restrictedCountries = new ArrayList<Object>();
		
		// Returns an empty list for a null NodeList.
		if(null == gppRestrictedCountryNode) {
			return restrictedCountries;
		}
		
		int countryNodesLength = gppRestrictedCountryNode.getLength();
		
		for(int i = 0; i < countryNodesLength; i++) {
			Node country = gppRestrictedCountryNode.item(i);
			NodeList attributes = country.getChildNodes();
			
			int attribLength = attributes.getLength();
			String name = "";
			String code = "";
			
			for(int q = 0; q < attribLength; q++) {
				Node attrib = attributes.item(q);
				
				if(attrib instanceof Element) {
					Element a = (Element) attrib;
					NameValuePair nv = XmlUtil.getNameValuePairFromNode(a);
					
					if("name".equals(nv.getName())) {
						name = nv.getValue();
					} else if("code".equals(nv.getName())) {
						code = nv.getValue();
					} 	
				}
			}
			
			// Both code and name are required; no phone prefix is read in this section.
			if(code.length() > 0 && name.length() > 0) {
				restrictedCountries.add(new BasicNameValuePair(code, name));
			}
		}
		
		return restrictedCountries;
	}
	
	/**
	 * Parses the airline data from the bootstrap document
	 * 
	 * @param airlineNodes
	 * @return the parsed airlines
	 */
	private static ArrayList<Object> parseAirlines(NodeList airlineNodes) {
		ArrayList<Object> airlines = new ArrayList<Object>();

		// The node count is read once, before the loop.
		for (int i = 0, j = airlineNodes.getLength(); i < j; i++) {
			String name = null;
			String code = null;
			Node airline = airlineNodes.item(i);
			NodeList childNodes = airline.getChildNodes();

			for (int q = 0; q < childNodes.getLength(); q++) {
				if (childNodes.item(q) instanceof Element) {
					Element child = (Element) childNodes.item(q);

					if (child.getTagName().equals("name")) {
						name = child.getFirstChild().getNodeValue();
					} else if (child.getTagName().equals("code")) {
						code = child.getFirstChild().getNodeValue();
					}
				}
			}

			// Airlines missing either field are skipped; note the Airline constructor takes code
			// first, then name.
			if (name != null && code != null) {
				airlines.add(new Airline(code, name));
			}
		}

		return airlines;
	}

}
