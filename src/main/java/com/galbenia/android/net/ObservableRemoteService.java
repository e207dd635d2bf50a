/*
 * Posts form data to an XML endpoint and reports the parsed outcome to observers registered on
 * this Observable and to an optional responder. doPost runs the request through an
 * XmlPostAsyncTask, whose completion listener reads and parses the body on a new thread;
 * handleResponseDocument then chooses between the caller's parser, the error parsers and the fault
 * paths. doPostSync does the same post inline and returns the parser's result. Parser and
 * responder are fields set per call, so one instance should serve one request at a time. A static
 * helper also fires a tracking image request whose outcome is only logged.
 */
package com.galbenia.android.net;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.galbenia.android.R;
import com.galbenia.android.util.ActivateSuccessStatus;
import com.galbenia.android.util.ErrorParser;
import com.galbenia.android.util.ErrorParserWithFieldInfo;
import com.galbenia.android.util.LoadingState;
import com.galbenia.android.util.LogUtil;
import com.galbenia.android.util.Parser;
import com.galbenia.android.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ObservableRemoteService extends Observable {

	/**
	 * Text from the last non-null result of an ErrorParser, exposed through getErrorMessage; it
	 * stays null until such a parser returns something.
	 */
	private String errorMessage = null;

	/** Specific to the LoadImageAsyncTask */
	protected HashMap<String, LoadImageAsyncTask> trackingTasks;
	private RemoteService.RemoteServiceResponder responder;
	private Parser parser;
	/**
	 * When set, error documents are parsed with ErrorParserWithFieldInfo instead of ErrorParser.
	 */
	private boolean useFieldErrorParser = false;

	protected XmlPostAsyncTask postTask;

	/**
	 * Instances come only from the getInstance factories, each of which builds a new object rather
	 * than returning a shared one.
	 */
	private ObservableRemoteService() {}

	public static ObservableRemoteService getInstance() {
		return getInstance(false);
	}

	public static ObservableRemoteService getInstance(boolean useFieldParser) {
		ObservableRemoteService service = new ObservableRemoteService();
		service.setUseFieldErrorParser(useFieldParser);
		return service;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}

	protected void handleResponseDocument(Document document) {
		// Marks the Observable changed up front, since notifyObservers does nothing unless the
		// flag is set.
		this.setChanged();

		// An empty or unparsable response becomes the default error string resource id, which is
		// sent to both the responder and the observers.
		if (document == null || document.getFirstChild() == null) {
			Object errorObject = new Integer(R.string.DefaultError);
			if (responder != null) {
				responder.onFault(errorObject);
			}
			this.notifyObservers(errorObject);
			return;
		}

		Object parserResult = parser.parseDocument(document);

		// A null result from an ordinary parser counts as a failure. An ErrorParser may return
		// null when there is no error, so it passes on to the checks below.
		if (parserResult == null && !(parser instanceof ErrorParser)) {
			Log.w("ServiceCall", "parser returned null object");
			if (responder != null) {
				responder.onFault(new Integer(R.string.DefaultError));
			}
			this.notifyObservers(parserResult);
			return;
		}

		// The ErrorParser's text is kept for getErrorMessage and sent to observers at once.
		if (parser instanceof ErrorParser && parserResult != null) {
			errorMessage = parserResult.toString();
			this.notifyObservers(parserResult);
		}

		// When the document carries an error message, the global loading state becomes FAULT. An
		// activation status still goes out as a result, with the error text placed in its message;
		// any other result is replaced by the parsed error and sent as a fault.
		if (ErrorParser.containsErrorMessage(document)) {
			LoadingState.setState(LoadingState.STATE_FAULT);
			if (parserResult != null && (parserResult instanceof ActivateSuccessStatus)) {
				ErrorParser activateParser = new ErrorParser();
				String message = activateParser.parseDocument(document);
				ActivateSuccessStatus activateStatus = (ActivateSuccessStatus) parserResult;
				activateStatus.message = message;

				this.notifyObservers(parserResult);
				if (responder != null) {
					responder.onResult(parserResult);
				}
			} else {
				Object errorParserResult = null;
				// The field-aware parser is chosen by the flag set through getInstance(true) or
				// setUseFieldErrorParser.
				if (useFieldErrorParser) {
					ErrorParserWithFieldInfo errorParserWithFieldInfo = new ErrorParserWithFieldInfo();
					errorParserResult = errorParserWithFieldInfo.parseDocument(document);
				} else {
					ErrorParser errorParser = new ErrorParser();
					errorParserResult = errorParser.parseDocument(document);
				}

				if (responder != null) {
					responder.onFault(errorParserResult);
				}
				this.notifyObservers(errorParserResult);
			}
		} else {
			// setChanged is repeated because an earlier notifyObservers in this call clears the
			// flag.
			this.setChanged();
			this.notifyObservers(parserResult);
			if (responder != null) {
				responder.onResult(parserResult);
			}
		}
	}

	/**
	 * Posts the body asynchronously and parses the response with the given parser
	 * 
	 * @param serviceUrl
	 * @param body
	 * @param argParser
	 * @param argResponder
	 */
	public ObservableRemoteService doPost(String serviceUrl, List<NameValuePair> body, Parser argParser, RemoteService.RemoteServiceResponder argResponder) {
		// The body is copied into an ArrayList because the task's execute takes that type.
		return doPost(serviceUrl, new ArrayList<NameValuePair>(body), argParser, argResponder, false);
	}

	public ObservableRemoteService doPost(String serviceUrl, ArrayList<NameValuePair> body, Parser argParser, RemoteService.RemoteServiceResponder argResponder,
			boolean rethrowException) {
		// Storing the parser and responder before starting the task lets handleResponseDocument
		// find them; returning this lets the caller chain calls such as addObserver.
		this.parser = argParser;
		this.responder = argResponder;
		LogUtil.url(serviceUrl, body);
		postTask = new XmlPostAsyncTask(serviceUrl);

		postTask.setOnCompleteListener(new DocumentCompleteListener());
		postTask.execute(body);
		return this;
	}

	public Object doPostSync(String serviceUrl, ArrayList<NameValuePair> body, Parser argParser) {
		return doPostSync(serviceUrl, body, argParser, null);
	}

	/**
	 * Posts the body synchronously with an XmlPostSyncTask and returns the parsed response
	 * 
	 * @param serviceUrl
	 * @param body
	 * @param argParser
	 * @return
	 */
	public Object doPostSync(String serviceUrl, ArrayList<NameValuePair> body, Parser argParser, RemoteService.RemoteServiceResponder argResponder) {
		// Blocks the calling thread until the response is read and parsed. The responder is told
		// only about HTTP error statuses, and no error-message check is made on the document.
		this.parser = argParser;
		LogUtil.url(serviceUrl, body);
		XmlPostSyncTask postTask = new XmlPostSyncTask(serviceUrl);
		HttpResponse postResponse = postTask.execute(body);

		// if we got a status of 400 or above
		if (postResponse != null && postResponse.getStatusLine().getStatusCode() >= 400) {
			if (argResponder != null) {
				argResponder.onFault(new Integer(R.string.DefaultError));
			}
			return null;
		} else {
			// The listener is created only to reuse its body-reading and parsing steps.
			DocumentCompleteListener documentListener = new DocumentCompleteListener();
			Document document = documentListener.processResponse(postResponse);
			if (document != null) {
				return parser.parseDocument(document);
			} else {
				return null;
			}
		}
	}

	/**
	 * Fires a request for a tracking image on a LoadImageAsyncTask; the responder only logs
	 * progress, and a malformed URL is logged instead of thrown.
	 */
	public static void loadTrackingImage(String url) {
		LoadImageAsyncTask trackingImageTask = new LoadImageAsyncTask(new TrackingImageResponder(url));
		try {
			trackingImageTask.execute(new URL(url));
		} catch (MalformedURLException e) {
			LogUtil.error(e, true);
		}
	}

	public void setUseFieldErrorParser(boolean useFieldParser) {
		this.useFieldErrorParser = useFieldParser;
	}

	private class DocumentCompleteListener implements XmlPostAsyncTask.OnCompleteListener {

		/**
		 * Called from onPostExecute on the main thread. The body is read and parsed on a new
		 * thread, so handleResponseDocument and the responder and observer callbacks run off the
		 * main thread; a null response does nothing here.
		 */
		public void onComplete(Object arg0) {
			if (arg0 != null) {
				final HttpResponse response = (HttpResponse) arg0;

				Runnable task = new Runnable() {

					public void run() {
						try {
							Document document = processResponse(response);
							handleResponseDocument(document);
							return;
						} catch (IllegalStateException e) {
							LogUtil.error(e, true);
						}
					}
				};
				new Thread(task).start();

			}
		}

		public Document processResponse(HttpResponse response) {
			if (response != null) {
				try {
					// The body is read in full and collapsed by removeExtraWhiteSpace, and bare
					// <br> tags are closed so the line break parses as XML instead of failing as
					// an unclosed element.
					String str = EntityUtils.toString(response.getEntity());
					str = StringUtil.removeExtraWhiteSpace(str);
					str = str.replace("<br>", "<br />");
					try {
						// Release the entity's underlying connection resources.
						response.getEntity().consumeContent();
					} catch (SocketException se) {
						LogUtil.error(se, true);
					}
					// The cleaned text is re-encoded as ISO-8859-1 bytes for the DOM parser; any
					// read or parse failure is logged and gives null.
					return loadDocument(new ByteArrayInputStream(str.getBytes("ISO-8859-1")));
				} catch (IllegalStateException e) {
					LogUtil.error(e, true);
				} catch (IOException e) {
					LogUtil.error(e, true);
				}
			} else {
				Log.e("ServiceCall", "HttpResponse null");
			}
			return null;
		}

		public Document loadDocument(InputStream inputStream) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				return db.parse(inputStream);
			} catch (UnsupportedEncodingException e) {
				LogUtil.error(e, true);
			} catch (ParserConfigurationException e) {
				LogUtil.error(e, true);
			} catch (FactoryConfigurationError e) {
				// Ignored.
			} catch (SAXException e) {
				LogUtil.error(e, true);
			} catch (IOException e) {
				LogUtil.error(e, true);
			}
			return null;
		}

		/**
		 * Reached from XmlPostAsyncTask.postData on its background thread when the post throws;
		 * observers get the exception itself and the responder the default error id.
		 */
		public void onException(Exception exception) {

			setChanged();
			ObservableRemoteService.this.notifyObservers(exception);
			if (responder != null) {
				responder.onFault(new Integer(R.string.DefaultError));
			}
		}
	}

	/**
	 * Keeps the tracking URL; its callbacks only log, and the loaded Drawable's callback is
	 * detached.
	 */
	static class TrackingImageResponder implements LoadImageAsyncTask.LoadImageAsyncTaskResponder {
		String url = "";

		public TrackingImageResponder(String trackingUrl) {
			url = trackingUrl;
		}

		public void imageLoadCancelled() {
			LogUtil.warn("Tracking image failed to load.");
		}

		public void imageLoaded(Drawable image) {
			LogUtil.debug("Tracking image loaded.");
			// Detach the Drawable so the garbage collector can clean it up quickly.
			image.setCallback(null);
		}

		public void imageLoading() {
			LogUtil.debug("Tracking image started to load.");
		}

	}

}
