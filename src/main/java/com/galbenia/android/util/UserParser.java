/*
 * Turns a user XML document into a User by walking the root element's direct children once. Plain
 * elements become setValue calls keyed by name. activatedUser marks the user as activated and
 * copies its own children, and tier sets both a key attribute and the text. The three favorites
 * lists go to helpers that build a Hotel or SimpleFavorite for each element and add it to the User
 * held in the result field.
 */
package com.galbenia.android.util;

import com.galbenia.android.models.Hotel;
import com.galbenia.android.models.SimpleFavorite;
import com.galbenia.android.models.User;

import org.apache.http.NameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserParser extends BaseDocumentParser {

    /**
     * This is set at the start of each parseDocument call, and the populate helpers add to it, so
     * they only work after that assignment.
     */
    private User result;

    @Override
    public User parseDocument(Document doc) {

        result = new User();

        // Skips leading nodes such as comments or processing instructions to reach the root
        // element, which this loop assumes exists.
        Node node = doc.getFirstChild();
        while(node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }

        NodeList children = node.getChildNodes();
        int count = children.getLength();
        for(int i=0; i<count; i++) {

            node = children.item(i);
            if ( node.getNodeType() == Node.ELEMENT_NODE ) {

                // Without namespace-aware parsing getLocalName is null, so the plain node name is
                // used instead.
                String localName = node.getLocalName() == null ?
                        node.getNodeName() : node.getLocalName();
                // Only the first child's value is taken. An empty element keeps the empty string,
                // and a first child that is itself an element yields null.
                String nodeText = "";
                if( node.getFirstChild() != null ) {
                    nodeText = node.getFirstChild().getNodeValue();
                }

                if(localName.equals("activatedUser")) {

                    result.setAlreadyActivated(true);

                    // Reusing node here does no harm because the outer loop reloads it from
                    // children on each pass.
                    NodeList accountNodes = node.getChildNodes();
                    for( int j=0; j<accountNodes.getLength(); j++) {

                        node = accountNodes.item(j);
                        if( node.getNodeType() == Node.ELEMENT_NODE) {

                            localName = node.getLocalName() == null ?
                                    node.getNodeName() : node.getLocalName();
                            String value = null;
                            if( node.getFirstChild() != null ) {
                                value = node.getFirstChild().getNodeValue();
                            }
                            result.setValue(localName, value);
                        }
                    }
                }
                else if( localName.equals("favoriteHotels")) {

                    populateFavoriteHotels(node.getChildNodes());
                }
                else if( localName.equals("favoriteActivities")) {

                    populateFavoriteActivities(node.getChildNodes());
                }
                else if( localName.equals("favoriteDestinations")) {

                    populateFavoriteDestinations(node.getChildNodes());
                }
                else if ( localName.equals("tier") ) {

                	// The tier element is expected to carry a key attribute, since getNamedItem
                	// returns null when it is absent.
                	Node attrNode = node.getAttributes().getNamedItem("key");
                	result.setTierKey(attrNode.getNodeValue());
                	result.setTier(nodeText);
                }
                else {

                    result.setValue(localName, nodeText);
                }
            }
        }

        return result;
    }


    private void populateFavoriteHotels(NodeList nodes) {

        Node node;
        int count = nodes.getLength();
        for( int i=0; i<count; i++ ) {

            node = nodes.item(i);
            NodeList children = node.getChildNodes();
            if( node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }

            Hotel hotel = new Hotel();
            // Every child, whitespace text included, is passed to setValue; text nodes have no
            // local name and arrive under the DOM name #text.
            for( int j=0; j<children.getLength(); j++) {

                Node child = children.item(j);
                String localName = child.getLocalName() == null ?
                        child.getNodeName() : child.getLocalName();

                String nodeText = "";
                // Several children, such as text split around a CDATA section, are combined by
                // joinTextNodes. A single child gives its value directly, and no child leaves the
                // empty string.
                if( child.getChildNodes() != null
                        && child.getChildNodes().getLength() > 1) {
                    nodeText = joinTextNodes(child);
                }
                else if( child.getFirstChild() != null ) {
                    nodeText = child.getFirstChild().getNodeValue();
                }

                hotel.setValue(localName, nodeText);
            }

            result.addFavoriteHotel(hotel);
        }
    }


    private void populateFavoriteActivities(NodeList nodes) {

        Node node;
        int count = nodes.getLength();
        for( int i=0; i<count; i++ ) {

            node = nodes.item(i);
            NodeList children = node.getChildNodes();
            if( node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }

            SimpleFavorite favorite = new SimpleFavorite();
            // Unlike hotels, each child is reduced to a name/value pair by
            // getNameValuePairFromNode, non-element children included.
            for( int j=0; j<children.getLength(); j++) {

                Node child = children.item( j );
                NameValuePair pair = getNameValuePairFromNode( child );
                favorite.setValue(pair.getName(), pair.getValue());
            }

            result.addFavoriteActivity(favorite);
        }
    }


    private void populateFavoriteDestinations(NodeList nodes) {

        Node node;
        int count = nodes.getLength();
        for( int i=0; i<count; i++ ) {

            node = nodes.item(i);
            NodeList children = node.getChildNodes();
            if( node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }

            SimpleFavorite favorite = new SimpleFavorite();
            // Works the same way as the activities pairing; only the list the favorite is added to
            // differs.
            for( int j=0; j<children.getLength(); j++) {

                Node child = children.item( j );
                NameValuePair pair = getNameValuePairFromNode( child );
                favorite.setValue(pair.getName(), pair.getValue());
            }

            result.addFavoriteDestination( favorite );
        }
    }
}
