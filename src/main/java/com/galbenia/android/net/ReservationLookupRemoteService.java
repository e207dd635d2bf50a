/*
 * Collects every reservation element in the response, in document order, into a new list through
 * ConfirmedReservationParser and hands it to the responder; a response with no such elements
 * yields an empty list.
 */
package com.galbenia.android.net;

import com.galbenia.android.models.ConfirmedReservation;
import com.galbenia.android.util.ConfirmedReservationParser;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ReservationLookupRemoteService extends RemoteService<ArrayList<ConfirmedReservation>> {

	public ReservationLookupRemoteService(RemoteServiceResponder argResponder) {
		super(argResponder);
	}

	@Override
	protected void handleResponseDocument(Document document) {

		NodeList elements = document.getElementsByTagName("reservation");

		ConfirmedReservationParser parser = new ConfirmedReservationParser();

		result = new ArrayList<ConfirmedReservation>();
		int length = elements.getLength();
		for (int i = 0; i < length; i++) {
			ConfirmedReservation p = parser.parseReservation(elements.item(i));
			result.add(p);
		}

		responder.onResult(result);
	}

}
