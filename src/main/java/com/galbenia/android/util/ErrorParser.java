package com.galbenia.android.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  This class turns AMP error xml into a "<br />"
 *  separated string so to make them android compatible line breaks.
 *  The errors come in as xml nodes under the <mobileErrors/> tag,
 *  so traverse them and come up with the error contained
 *  between the <message></message> tags.
 */
public class ErrorParser extends BaseDocumentParser {

	/**
	 * Reads only the first mobileErrors element and joins the messages of its child elements with
	 * "<br />". Returns null when that element has no children, and "" when there is no
	 * mobileErrors element.
	 */
	@Override
	public String parseDocument(Document doc) {
		StringBuilder errorBuilder;

		NodeList mobileErrors = doc.getElementsByTagName("mobileErrors");
		if (mobileErrors == null)
			return null; // No matching nodes, probably not an error message.

		if (mobileErrors.getLength() == 0)
			return ""; // this really shouldn't happen.

		errorBuilder = new StringBuilder();

		NodeList innerNodes;
		// Any later mobileErrors elements are ignored.
		Node node = mobileErrors.item(0);
		if (node != null && node.hasChildNodes()) {
			innerNodes = node.getChildNodes();
			int length = innerNodes.getLength();
			for (int i = 0; i < length; i++) {
				Node child = innerNodes.item(i);
				if (child instanceof Element) {
					Element mobileElement = (Element) child;
					String message = findMessage(mobileElement);
					// Append message, after a line break if
					// something has been appended already.
					if (message != null && message.length() > 0){
						if (errorBuilder.length() > 0) {
							errorBuilder.append("<br />");
						}
						errorBuilder.append(message.trim());
					}
				}
			}
		} else {
			return null; // No matching nodes, probably not an error message.
		}

		return errorBuilder.toString();
	}

	/**
	 * Assumes Node item is of type Element and will have a child node called
	 * message whose value is one's error message.
	 */
	private String findMessage(Element element) {
		// Returns the value of the first node inside the first <message> child, or null when there
		// is no such child or it is empty.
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

	/**
	 *  Determines if a document contains a mobileError node.
	 *
	 *  @param doc The object model for an xml strings.
	 *  @return True if the document contains an mobileError node, False if not.
	 */
	public static boolean containsErrorMessage(Document doc){
		// Checks the singular mobileError tag, not the mobileErrors wrapper that parseDocument
		// reads.
		NodeList nodes = doc.getElementsByTagName("mobileError");
		return (nodes != null && nodes.getLength() > 0);
	}

}
