package com.galbenia.android.net;

import com.galbenia.android.R;
import com.galbenia.android.models.Hotel;
import com.galbenia.android.models.HotelDetail;
import com.galbenia.android.models.SpecialOffer;
import com.galbenia.android.util.BaseDocumentParser;
import com.galbenia.android.util.HotelParser;
import com.galbenia.android.util.LoadingState;
import com.galbenia.android.util.XmlUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * HotelParser builds the base Hotel. This class then adds images, detail subsections and special
 * offers from the first hotel element.
 */
public class HotelDetailRemoteService extends RemoteService<Hotel> {

	public HotelDetailRemoteService(RemoteServiceResponder responder) {
		super(responder);
	}

	@Override
	public void doPost(String url, List<NameValuePair> params) {
		// reset a pending loading state before posting
		if(LoadingState.getState() == LoadingState.STATE_PENDING)
			LoadingState.setState(LoadingState.STATE_IDLE);
		super.doPost(url, params);
	}

	@Override
	protected void handleResponseDocument(Document document) {

		HotelParser parser = new HotelParser();
		// result is assigned even when no hotel element exists and onFault is reported.
		result = parser.parseDocument(document);

		NodeList hotels = document.getElementsByTagName("hotel");
		Node hotel = hotels.item(0);
		// Without a hotel element the responder receives onFault and never onResult.
		if (hotel == null) {
			responder.onFault(R.string.DefaultError);
			return;
		}

		// Now get any additional information that the base parser didn't parse
		NodeList children = hotel.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() != Node.ELEMENT_NODE)
				continue;
			String nodeName = null;

			// fall back to the node name when there is no local name
			if (child.getLocalName() == null) {
				nodeName = child.getNodeName();
			} else {
				nodeName = child.getLocalName();
			}

			String nodeValue = "";

			if (nodeName == null)
				continue;

			if (nodeName.equals("images")) {
				pullImages(child.getChildNodes());
			} else if (nodeName.equals("subSections")) {
				parseSubSections(child.getChildNodes());
			} else {
				// More than one child node means the text is split across nodes, so they are
				// joined. A single child is read directly, and an empty element stores "".
				if(child.getChildNodes() != null && child.getChildNodes().getLength() > 1)
					nodeValue = BaseDocumentParser.joinTextNodes(child);
				else if (child.getFirstChild() != null)
					nodeValue = child.getFirstChild().getNodeValue();
				result.setValue(nodeName, nodeValue);
			}
		}
		responder.onResult(result);
	}

	/**
	 * Pass the subSections nodes to parse in order to get any details including Special Offers
	 * @param nodes the subsections nodes
	 */
	private void parseSubSections(NodeList nodes) {
		int len = nodes.getLength();
		for (int i = 0; i < len; i++) {
			if(nodes.item(i).getNodeType() != Node.ELEMENT_NODE)
				continue;
			addDetailSubsection(nodes.item(i));
		}
	}

	/**
	 * add a details subsection node to the list of hotel details if any are found in the item
	 * @param item the node to parse for details
	 */
	private void addDetailSubsection(Node item) {

		HotelDetail nextDetail = parseHotelDetail(item);
		// Unnamed subsections are dropped before the id check, so their special offers are dropped
		// too.
		if(nextDetail == null || nextDetail.getName() == null || nextDetail.getName().length() < 1 )
			return;
		// Only the "webextra_specials" subsection also yields special offers, taken from its
		// specials child.
		if(nextDetail.getId().equals("webextra_specials")){
			addSpecialOffers(item);
		}
		result.getDetails().add(nextDetail);
	}

	/**
	 * @param item the detail node to parse
	 * @return the parsed detail, or null when its name is empty
	 */
	private HotelDetail parseHotelDetail(Node item) {
		// Returns null as soon as a "name" entry is empty; everything parsed before it is
		// discarded.
		NodeList children = item.getChildNodes();
		int childLen = children.getLength();
		HotelDetail detail = new HotelDetail();

		for (int j = 0; j < childLen; j++) {
			// this is just a generic attributevalue container, not the detail class
			Node attributeValueContainer = children.item(j);
			NameValuePair attributeValue = XmlUtil.getNameValuePairFromNode(attributeValueContainer);

			if(attributeValue.getName().equals("name")
					&& (attributeValue.getValue() == null || attributeValue.getValue().length() < 1))
				return null;

			// images
			if("image".equals(attributeValue.getName())){
				// Image entries go through imageUrl so they get the sizing parameters.
				String imgUrl = imageUrl(attributeValueContainer);
				detail.setImage(imgUrl);
			} else {
				detail.setValue(attributeValue.getName(), attributeValue.getValue());
			}
		}

		return detail;
	}

	/**
	 * create and add the special offers to the hotel for this parser
	 * @param item the xml node containing the special offers
	 */
	private void addSpecialOffers(Node item) {
		NodeList children = item.getChildNodes();
		int len = children.getLength();
		for (int i = 0; i < len; i ++){
			Node child = children.item(i);
			if ("specials".equals(child.getNodeName())){
				NodeList specialsNodes = child.getChildNodes();
				// An empty specials element stops the scan of any remaining children.
				if (specialsNodes.getLength() < 1)
					return;
				for (int j = 0; j < specialsNodes.getLength(); j ++) {
					if(specialsNodes.item(j).getNodeType() == Node.ELEMENT_NODE) {
						result.addSpecialOffer(parseSpecialOffer(specialsNodes.item(j)));
					}
				}
			}
		}
	}

	/**
	 * create a special offer from the given xml node
	 * @param node the xml node to pull the data from
	 * @return the special offer built from the node
	 */
	private SpecialOffer parseSpecialOffer(Node node) {
		// Uses the same parse as subsections, so an empty name hands a null detail to
		// SpecialOffer.
		HotelDetail detail = parseHotelDetail(node);
		SpecialOffer spec = new SpecialOffer(detail);
		NodeList children = node.getChildNodes();
		for (int j = 0; j < children.getLength(); j ++) {
			if(children.item(j).getNodeType() != Node.ELEMENT_NODE)
				continue;
			Node next  = children.item(j);
			NameValuePair nvp = XmlUtil.getNameValuePairFromNode(next);
			if("image".equals(nvp.getName())){
				String imgUrl = imageUrl(next);
				// Turns a literal &amp; left in the text into & so the query string reads
				// correctly.
				imgUrl = imgUrl.replace("&amp;", "&");
				spec.setImage(imgUrl);
			} else if(nvp.getName().equals("promoCode")){
				spec.setPromotionalCode(nvp.getValue().trim());
			}
		}

		return spec;
	}

	/**
	 * Add the given image urls to the hotel
	 * @param children the url nodes to parse and add as images for the hotel
	 */
	private void pullImages(NodeList children) {
		int childCount = children.getLength();
		for(int i = 0; i < childCount; i ++) {
			Node next = children.item(i);
			if(next.getNodeType() == Node.ELEMENT_NODE)
				result.addImage(imageUrl(next));
		}
	}

	/**
	 * Get a url from the given xml node
	 * @param node xml node to parse
	 * @return properly formated image url
	 */
	private String imageUrl(Node node) {
		String image = BaseDocumentParser.joinTextNodes(node);
		if(image.contains("?")) {
			image += "&width=450&height=300";
		}

		return image;
	}

}
