package com.galbenia.android.util;

import org.apache.http.NameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  This class retrieves the text inside the first <content></content> element
 *  of a document. A null document returns null.
 */
public class PageContentParser extends BaseDocumentParser {

	 @Override
	 public String parseDocument(Document doc) {
		 Node node;
		 if (doc == null){
			 return null;
		 }
		 NodeList nodes = doc.getElementsByTagName("content");
		 if(nodes != null){
			 node = nodes.item(0);
		 }else{
			 return null;
		 }
		 // A value read from the first child wins. Otherwise the element's text nodes are joined.
		 NameValuePair pair = getNameValuePairFromNode(node);
		 if(pair != null && pair.getValue() != null){
			 return pair.getValue();
		 }else{
			 return joinTextNodes(node);
		 }
	 }
	
}
