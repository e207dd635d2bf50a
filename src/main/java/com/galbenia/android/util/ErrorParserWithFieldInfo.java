package com.galbenia.android.util;

import com.galbenia.android.models.error.FormError;
import com.galbenia.android.models.error.ServerErrorMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Like ErrorParser, but a message from an element with a "field" attribute becomes a FormError,
 * and the others are appended as general messages.
 */
public class ErrorParserWithFieldInfo extends BaseDocumentParser {

	/**
	 * Returns null when there is no mobileErrors element or the first one has no children.
	 * Otherwise it returns a message that may hold no errors.
	 */
	@Override
	public ServerErrorMessage parseDocument(Document doc) {
		NodeList mobileErrors = doc.getElementsByTagName("mobileErrors");
		if (mobileErrors == null)
			return null; // No matching nodes, probably not an error message.

		if (mobileErrors.getLength() == 0)
			return null; // this really shouldn't happen.


		NodeList innerNodes;
		Node node = mobileErrors.item(0);
		ServerErrorMessage serverMsg = new ServerErrorMessage();
		if (node != null && node.hasChildNodes()) {
			innerNodes = node.getChildNodes();
			int length = innerNodes.getLength();
			for (int i = 0; i < length; i++) {
				Node child = innerNodes.item(i);
				if (child instanceof Element) {
					Element mobileElement = (Element) child;
					String message = findMessage(mobileElement);
					if (message != null && message.length() > 0){
						// Append Field and msg.
						if (mobileElement.hasAttribute("field")){
							String field = mobileElement.getAttribute("field");
							FormError formError = new FormError(field, message.trim());
							serverMsg.getFormErrors().add(formError);
						} else{
							serverMsg.appendErrorMessage(message.trim());
						}
					}
				}
			}
		} else {
			return null; // No matching nodes, probably not an error message.
		}

		return serverMsg;
	}

	/**
	 * Assumes Node item is of type Element and will have a child node called
	 * 'message' whose value is the error message.
	 */
	private String findMessage(Element element) {
		if(element.hasChildNodes()){
			NodeList nodes = element.getChildNodes();
			int length = nodes.getLength();
			for (int i = 0; i < length; i++){
				if(nodes.item(i) != null && nodes.item(i) instanceof Element){
					Element node = (Element)nodes.item(i);
					if (node.getTagName().equals("message") && node.getFirstChild() != null){
						return node.getFirstChild().getNodeValue();
					}
				}
			}

		}
		return null;
	}
}
