package com.galbenia.android.util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Every method has an empty body, so logging calls discard their arguments and have no effect.
 */
public class LogUtil {
	
	
	private static final boolean ENABLED = false;
	
	// interface to debug logging
	public static void debug(String message) {
	}

	// interface to warning logging
	public static void warn(String message) {
	}

	// interface to logging info, aka something is or should be happening
	public static void info(String message) {
	}

	// interface to error logging
	public static void error(Exception ex, boolean talkback) {
	}

	// interface to url logging
	public static void url(String baseUrl, ArrayList<NameValuePair> params) {
	}

	// special interface to allow exception specific log messages
	public static void logException(String message, Exception ex, boolean talkback) {
	}

	
}
