/*
 * Base for typed remote calls: subclasses receive a parsed XML Document in handleResponseDocument,
 * store what they build in result and pass it to the responder. doPost starts an XmlPostAsyncTask.
 * Its completion listener reads, cleans and parses the body on a new thread, routes documents that
 * contain an error message to the responder as faults, and drives the global LoadingState through
 * FAULT, RESPONSE_PROCESSED, EXCEPTION and IDLE. Protected node helpers read name and value pairs
 * from DOM children for subclasses, and a cancel flag lets one pending response be dropped.
 */
package com.galbenia.android.net;

import com.galbenia.android.R;
import com.galbenia.android.util.ADMSTracker;
import com.galbenia.android.util.ErrorParser;
import com.galbenia.android.util.LoadingState;
import com.galbenia.android.util.LogUtil;
import com.galbenia.android.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class RemoteService<T> extends Observable {

	protected RemoteServiceResponder responder;
	protected boolean replaceAllWhitespace = true;
	/**
	 * Set by setCancelled; onComplete drops the next response while it is true and then clears it.
	 */
	protected boolean isCancelled = false;
	/**
	 * When false, a parsed document with no first child still goes on to the error check and
	 * handleResponseDocument.
	 */
	protected boolean failOnNoDocument = true;
	/**
	 * Built by subclasses in handleResponseDocument; stays null until a response is processed.
	 */
	protected T result = null;

	protected XmlPostAsyncTask postTask;

	public RemoteService(RemoteServiceResponder argResponder) {
		responder = argResponder;
	}

	/**
	 * Cancelling while a task exists also resets the global state to IDLE; with no task, or when
	 * clearing the flag, only the value is stored.
	 */
	public void setCancelled(boolean cancelled) {
		isCancelled = cancelled;
		if (isCancelled && postTask != null) {
			postTask.cancel(true);
			LoadingState.setState(LoadingState.STATE_IDLE);
		}
	}

	/**
	 * One post per service: a task still in flight is cancelled before a new one starts, and a
	 * cancelled AsyncTask does not reach onPostExecute, so its listener is not called.
	 */
	public void doPost(String url, List<NameValuePair> body) {
		if (postTask != null) {
			postTask.cancel(true);
		}
		try {
			postTask = new XmlPostAsyncTask(url);
			postTask.setOnCompleteListener(new DocumentCompleteListener());
			postTask.execute(new ArrayList<NameValuePair>(body));
		} catch (ExceptionInInitializerError aie) {
			// Ignored.
		} catch (Exception e) {
			// Ignored.
		}
	}

	protected abstract void handleResponseDocument(Document document);

	/**
	 * Pairs the node's key with its text: the first child's value or, when that is null or blank,
	 * the first CDATA child's. For <price> <![CDATA[12]]></price> the first child is blank text,
	 * so the value becomes 12. A node with no children keeps the empty string, and a null node
	 * gives null.
	 */
	protected NameValuePair getNameValuePairFromNode(Node child) {
		String nodeValue = "";
		if (child == null) {
			return null;
		}

		String key = getKeyFromNode(child);
		// If the key is currency symbol we need to normalize it.
		if (key != null && key.equalsIgnoreCase("currencySymbol")) {
			// Normalizing merges adjacent text children, so the symbol is read as one value rather
			// than only its first fragment.
			child.normalize();
		}

		if (child.getFirstChild() != null) {
			nodeValue = child.getFirstChild().getNodeValue();
		}
		// We may have a CDATA node so try searching for a CDATA child.
		if (nodeValue == null || nodeValue.trim().length() == 0) {
			Node cdataChild = findCdataChild(child);
			if (cdataChild != null) {
				nodeValue = cdataChild.getNodeValue();
			}
		}
		return new BasicNameValuePair(key, nodeValue);
	}

	/**
	 * Uses the local name and falls back to the node name, which is what remains set when the
	 * parser isn't namespace-aware, as with a default DocumentBuilderFactory.
	 */
	protected String getKeyFromNode(Node child) {
		if (child == null) {
			return null;
		}
		String key = child.getLocalName();
		if (key == null) {
			key = child.getNodeName();
		}
		return key;
	}

	/**
	 * Value of the first child of node named childName, or null when there is none.
	 */
	protected String getValueFromNodeChild(Node node, String childName) {
		Node childNode = findChildInNode(node, childName);
		if (childNode != null) {
			return getNameValuePairFromNode(childNode).getValue();
		}
		return null;
	}

	/**
	 * Finds the first CDATA section for given node
	 * 
	 * @param node
	 * @return
	 */
	protected Node findCdataChild(Node node) {
		List<Node> children = findCdataChildren(node);
		if (children.size() > 0) {
			return children.get(0);
		}
		return null;
	}

	/**
	 * Returns childNode of parameter node with the given name
	 * 
	 * @param node
	 * @param name
	 * @return
	 */
	protected Node findChildInNode(Node node, String name) {
		// Returns the first child whose key equals name; text children carry names such as #text,
		// so ordinary names never match them.
		Node childNode;
		NodeList nodeChildList = node.getChildNodes();
		for (int j = 0; j < nodeChildList.getLength(); j++) {
			childNode = nodeChildList.item(j);
			if (childNode != null && getKeyFromNode(childNode).equals(name)) {
				return childNode;
			}
		}
		return null;
	}

	protected List<Node> findCdataChildren(Node node) {
		List<Node> cdataSections = new LinkedList<Node>();
		int cdataChildCount = node.getChildNodes().getLength();
		for (int i = 0; i < cdataChildCount; i++) {
			if (node.getChildNodes().item(i).getNodeType() == Node.CDATA_SECTION_NODE) {
				cdataSections.add(node.getChildNodes().item(i));
			}
		}
		return cdataSections;
	}

	/**
	 * Parse failures go to the responder as faults and give null; other exceptions are only
	 * logged.
	 */
	public Document loadDocument(InputStream inputStream) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			return db.parse(inputStream);
		} catch (UnsupportedEncodingException e) {
			responder.onFault(e);
		} catch (ParserConfigurationException e) {
			responder.onFault(e);
		} catch (FactoryConfigurationError e) {
			responder.onFault(e);
		} catch (SAXException e) {
			responder.onFault(e);
		} catch (IOException e) {
			responder.onFault(e);
		} catch (Exception e) {
			LogUtil.error(e, true);
		}
		return null;
	}

	private class DocumentCompleteListener implements XmlPostAsyncTask.OnCompleteListener {

		/**
		 * Runs on the main thread from onPostExecute, while the response itself is handled on a
		 * new thread.
		 */
		public void onComplete(Object arg0) {
			LogUtil.debug("DocumentCompleteListener.onComplete " + arg0);
			// A cancellation flagged before the response arrives drops it and clears the flag so
			// the next call on this service goes through.
			if (isCancelled) {
				setCancelled(false); // Reset for other calls
				return;
			}
			if (arg0 != null) {
				final HttpResponse response = (HttpResponse) arg0;
				Runnable task = new Runnable() {
					public void run() {
						try {
							String response_str = EntityUtils.toString(response.getEntity());
							LogUtil.debug(response_str);
							try {
								// Release the entity's underlying connection resources.
								response.getEntity().consumeContent();
							} catch (SocketException se) {
								LogUtil.error(se, true);
							}
							// After the body is read and released, bare <br> tags are closed so
							// they parse as XML, and the text is re-encoded as ISO-8859-1 bytes
							// for the parser.
							response_str = StringUtil.removeExtraWhiteSpace(response_str);
							response_str = response_str.replace("<br>", "<br />");

							Document document = loadDocument(new ByteArrayInputStream(response_str.getBytes("ISO-8859-1")));
							if (document == null || (document.getFirstChild() == null && failOnNoDocument)) {
								responder.onFault(new Integer(R.string.DefaultError));
								return;
							}

							// Error documents are tracked, leave the state at FAULT and reach the
							// responder as the parsed description; handleResponseDocument never
							// sees them.
							if (ErrorParser.containsErrorMessage(document)) {
								LoadingState.setState(LoadingState.STATE_FAULT);
								ErrorParser errorParser = new ErrorParser();
								String errorDescription = errorParser.parseDocument(document);
								ADMSTracker.trackEventError(errorDescription);
								responder.onFault(errorDescription);
								return;
							} else {
								handleResponseDocument(document);

								// Clearing the task after success means a later doPost or
								// setCancelled finds nothing to cancel.
								postTask.setOnCompleteListener(null);
								postTask = null;

								LoadingState.setState(LoadingState.STATE_RESPONSE_PROCESSED);
							}
						} catch (IllegalStateException e) {
							onException(e);
						} catch (IOException e) {
							onException(e);
						}
						// IDLE is set after success and after a read failure, but the fault
						// returns above leave the state as it was.
						LoadingState.setState(LoadingState.STATE_IDLE);
					}

				};
				new Thread(task).start();
			}
		}

		/**
		 * Also called by XmlPostAsyncTask.postData from its background thread when the post
		 * throws.
		 */
		public void onException(Exception exception) {
			LoadingState.setState(LoadingState.STATE_EXCEPTION);
			LogUtil.error(exception, true);
			responder.onFault(exception);
		}
	}

	public interface RemoteServiceResponder {
		public void onResult(Object resultObject);

		public void onFault(Object faultObject);
	}
}
