/*
 * Reads saved card details from the first occurrence of five tags anywhere in the document into a
 * PaymentInformation, using an empty string for any tag that is absent.
 */
package com.galbenia.android.util;

import com.galbenia.android.models.PaymentInformation;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class PaymentInformationParser implements Parser {

	@Override
	public PaymentInformation parseDocument(Document doc) {
		if (doc.getElementsByTagName("ccLastFourDigits") == null 
				|| doc.getElementsByTagName("ccTypeCode") == null
				|| doc.getElementsByTagName("lastCCDefaultFlag") == null){
			return null;
		}
		
		PaymentInformation paymentInfo = new PaymentInformation();
		
		Node lastfour = doc.getElementsByTagName("ccLastFourDigits").item(0);
		Node typeCode = doc.getElementsByTagName("ccTypeCode").item(0);
		Node expMonth = doc.getElementsByTagName("ccExpirationMonth").item(0);
		Node expYear = doc.getElementsByTagName("ccExpirationYear").item(0);
		Node defCard = doc.getElementsByTagName("lastCCDefaultFlag").item(0);
		
		paymentInfo.setLastFourDigits(this.extractString(lastfour));
		paymentInfo.setCreditCardType(this.extractString(typeCode));
		paymentInfo.setCreditCardExpirationMonth(this.extractString(expMonth));
		paymentInfo.setCreditCardExpirationYear(this.extractString(expYear));
		// Boolean.parseBoolean returns true only for "true" in any letter case, so a missing flag,
		// whose text is "", becomes false.
		paymentInfo.setLastCCDefaultFlag(Boolean.parseBoolean(this.extractString(defCard)));
		
		return paymentInfo;
		
	}
	
	/**
	 * Returns the trimmed value of the node's first child, or "" when the node or its child is
	 * missing. item(0) gives null for an empty list, so absent tags land here.
	 */
	protected String extractString(Node node) {
		if ((node != null) && (node.getFirstChild()!=null))
			return node.getFirstChild().getNodeValue().trim();
		else
			return "";
	}

}
