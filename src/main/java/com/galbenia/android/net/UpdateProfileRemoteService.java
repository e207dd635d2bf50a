package com.galbenia.android.net;

import com.galbenia.android.util.UserParser;

import org.w3c.dom.Document;

public class UpdateProfileRemoteService extends LogInRemoteService {

	/**
	 * Creates the remote service for updating the user profile
	 * 
	 */
	public UpdateProfileRemoteService(RemoteServiceResponder argResponder) {
		super(argResponder);
	}

	/**
	 * Parses the updated user from the received Document
	 */
	@Override
	protected void handleResponseDocument(Document doc) {
		UserParser userParser = new UserParser();
		result = userParser.parseDocument(doc);
		responder.onResult(result);
	}
}
