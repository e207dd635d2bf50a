/*
 * Base for objects filled from parsed key/value text. Subclasses implement setValue, and
 * trimString removes every newline and the surrounding whitespace, so " a\nb " becomes "ab" and a
 * blank or null input becomes null.
 */
package com.galbenia.android.models;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ParserData {

	protected String trimString(String s) {
		Pattern p = Pattern.compile("\n", Pattern.MULTILINE | Pattern.DOTALL);
		if (s != null) {
			Matcher m = p.matcher(s);
			s = m.replaceAll("");
			s = s.trim();
			if (s.length() == 0) {
				return null;
			}
			else {
				return s;
			}
		}
		return null;
	}

	public abstract void setValue(String key, String value);
}
