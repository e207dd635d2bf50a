/*
 * One-method contract; implementations narrow the Object return type to their own result.
 */
package com.galbenia.android.util;

import org.w3c.dom.Document;

public interface Parser {

	public Object parseDocument(Document doc);
}
