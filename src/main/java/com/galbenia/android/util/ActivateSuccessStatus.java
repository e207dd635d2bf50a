/*
 * Holds an activation result as public fields: a success flag and a message.
 */
package com.galbenia.android.util;

public class ActivateSuccessStatus {
	public boolean success;
	/**
	 * the message node
	 */
	public String message;

	public ActivateSuccessStatus() {

	}
}
