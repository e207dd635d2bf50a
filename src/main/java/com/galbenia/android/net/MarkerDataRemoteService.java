/*
 * Turns a marker response into one list of map markers: children of the first propertyMarkers
 * element become HotelMarkerData entries, followed by MarkerData entries from the first poiMarkers
 * element, and the list goes to the responder. The constructor registers the service with the
 * global LoadingState observable. update removes it on the first notification it receives, and
 * cancels the request if loading has gone idle before any result was stored.
 */
package com.galbenia.android.net;

import com.galbenia.android.models.HotelMarkerData;
import com.galbenia.android.models.MarkerData;
import com.galbenia.android.util.BaseDocumentParser;
import com.galbenia.android.util.LoadingState;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MarkerDataRemoteService extends RemoteService<ArrayList<MarkerData>> implements Observer {

	public MarkerDataRemoteService(RemoteServiceResponder responder) {
		super(responder);
		LoadingState.addObserver(this);
	}

	/**
	 * Parses the property markers into the result, then appends the poi
	 * markers to it.
	 */
	@Override
	protected void handleResponseDocument(Document document) {
		// A fresh list is set first so markers from an earlier response on this service never
		// carry over; it is replaced by the property list when that section exists.
		result = new ArrayList<MarkerData>();
		NodeList propertyMarkerChildren = document.getElementsByTagName("propertyMarkers");
		NodeList markerChildren = null;
		if (propertyMarkerChildren.getLength() > 0) {
			// Only the first propertyMarkers element is read; its direct children are the
			// candidate markers.
			markerChildren = propertyMarkerChildren.item(0).getChildNodes();
			result = importMarkers(markerChildren, true);
		}

		NodeList poiMarkerElements = document.getElementsByTagName("poiMarkers");
		// Without poi markers nothing is appended, so the property markers are not read twice.
		markerChildren = null;
		if (poiMarkerElements.getLength() > 0) {
			markerChildren = poiMarkerElements.item(0).getChildNodes();
		}
		if (result == null) {
			result = importMarkers(markerChildren, false);
		} else {
			result.addAll(importMarkers(markerChildren, false));
		}

		responder.onResult(result);
	}

	/**
	 * Builds one marker per element child of markerChildren, filling it by name from that
	 * element's own element children; a null or empty list yields an empty list, never null.
	 */
	private ArrayList<MarkerData> importMarkers(NodeList markerChildren, boolean isHotel) {
		ArrayList<MarkerData> markers = new ArrayList<MarkerData>();
		MarkerData marker;
		int numNodes = 0;
		Node node;
		if (markerChildren != null) {
			numNodes = markerChildren.getLength();
			if (numNodes > 0) {
				for (int i = 0; i < numNodes; i++) {
					node = markerChildren.item(i);
					marker = isHotel ? new HotelMarkerData() : new MarkerData();
					// Whitespace text between marker elements is skipped here, so a
					// propertyMarkers element with three children, one of them a text node, gives
					// at most two markers.
					if (node.getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}

					for (int k = 0; k < node.getChildNodes().getLength(); k++) {
						Node childNode = node.getChildNodes().item(k);
						if (childNode.getNodeType() == Node.ELEMENT_NODE || childNode.getNodeType() == Node.CDATA_SECTION_NODE) {
							String nodeName = childNode.getNodeName();
							String nodeValue;
							if (childNode.getFirstChild() != null) {
								// Content split over several child nodes is joined into one
								// string, while a single child gives its value directly.
								if (childNode.getChildNodes().getLength() > 1) {
									nodeValue = BaseDocumentParser.joinTextNodes(childNode);
								} else {
									nodeValue = childNode.getFirstChild().getNodeValue();
								}
								// The child element's name is the key, so which marker field is
								// set depends on the tag name.
								marker.setValue(nodeName, nodeValue);
							}
						}
					}

					// Only markers whose latitude is non-null after filling are kept: of two
					// marker elements where just one sets a latitude, one marker is returned.
					if (marker.getLatitude() != null) {
						markers.add(marker);
					}
				}
			}
		}
		return markers;
	}

	@Override
	public void update(Observable observable, Object data) {
		// The observer removes itself before checking, so only the first LoadingState change after
		// construction can cancel this request.
		LoadingState.deleteObserver(this);
		if (LoadingState.STATE_IDLE.equals(LoadingState.getState()) && result == null) {
			setCancelled(true);
		}
	}
}
