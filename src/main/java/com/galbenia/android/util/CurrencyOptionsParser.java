/*
 * Collects currency choices from every currency element anywhere in the document. For each one it
 * reads the currencyId and currencyName children, trims them, and adds the pair to the
 * application-wide currency list only when both are non-empty. It returns that whole list, which
 * also includes anything added before this call. A null document returns null.
 */
package com.galbenia.android.util;

import com.galbenia.android.CarlsonApplication;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CurrencyOptionsParser extends BaseDocumentParser{
	@Override
	public Object parseDocument(Document xmlDoc) {
		if(xmlDoc == null) {
			return null;
		}
		
		NodeList currencyNodes = xmlDoc.getElementsByTagName("currency");
		
		if(currencyNodes == null) {
			return null;
		}
		
		Node currencyNode;
		NodeList nodeList;
		
		String currencyID;
		String currencyName;
		NameValuePair nvfChild;
		int currencyNodesLength = currencyNodes.getLength();
		for(int i = 0; i < currencyNodesLength; i++) {
			currencyNode = currencyNodes.item(i);
			nodeList = currencyNode.getChildNodes();
			currencyID = "";
			currencyName = "";
			int nodeListLength = nodeList.getLength();
			for(int j = 0; j < nodeListLength; j++) {
				// Whitespace text nodes between fields come back as "#text" pairs. They match
				// neither name and are ignored.
				nvfChild = getNameValuePairFromNode(nodeList.item(j));
				
				if(nvfChild.getName().equals("currencyId")) {
					currencyID = nvfChild.getValue().trim();
				} else if (nvfChild.getName().equals("currencyName")) {
					currencyName = nvfChild.getValue().trim();
				}
			}
			// A currency that is missing either its ID or its name is dropped instead of being
			// added half-filled.
			if(currencyID.length() > 0 && currencyName.length() > 0) {
				CarlsonApplication.addCurrencyOption(new BasicNameValuePair(currencyID, currencyName));
			}
		}
		return CarlsonApplication.getCurrencyOptions();
	}
}
