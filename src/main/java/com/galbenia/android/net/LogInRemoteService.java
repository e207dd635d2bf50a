/*
 * Parses a login response document into a User with UserParser, stores it in the inherited result
 * field, and passes it straight to the responder.
 */
package com.galbenia.android.net;

import com.galbenia.android.models.User;
import com.galbenia.android.util.UserParser;

import org.w3c.dom.Document;

public class LogInRemoteService extends RemoteService<User> {

    public LogInRemoteService(RemoteServiceResponder responder) {
        super(responder);
    }

    @Override
    protected void handleResponseDocument(Document document) {
        UserParser parser = new UserParser();
        result = parser.parseDocument(document);
        responder.onResult(result);
    }
}
