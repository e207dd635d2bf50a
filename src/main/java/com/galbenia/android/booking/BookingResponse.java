package com.galbenia.android.booking;

import com.galbenia.android.models.error.ServerErrorMessage;

/**
 * What the booking search request gave back: the Content-Type header, the body text and, when the
 * body was a JSON error, that error.
 */
public class BookingResponse {

    private String contentType;
    private String responseString;
    private ServerErrorMessage serverErrorMessage;

    public BookingResponse() {
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getResponseString() {
        return responseString;
    }

    public void setResponseString(String responseString) {
        this.responseString = responseString;
    }

    public ServerErrorMessage getServerErrorMessage() {
        return serverErrorMessage;
    }

    public void setServerErrorMessage(ServerErrorMessage serverErrorMessage) {
        this.serverErrorMessage = serverErrorMessage;
    }
}
