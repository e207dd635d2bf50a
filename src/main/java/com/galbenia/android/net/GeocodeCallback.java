package com.galbenia.android.net;

/**
 * Receives a raw response body, which is empty when HttpGetLoader's request failed.
 */
public interface GeocodeCallback {

    void handleResponse(String responseBody);
}
