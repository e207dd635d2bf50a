package com.galbenia.android.models;

/**
 * An airline frequent-flyer program from the bootstrap document: its code, which the join form
 * sends, and its display name.
 */
public class Airline {

	private String code;
	private String name;

	public Airline(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
