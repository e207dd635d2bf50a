/*
 * Feeds ErrorParser small XML documents and checks both the static error detector and the message
 * joiner.
 */
package com.galbenia.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

@RunWith(RobolectricTestRunner.class)
public class ErrorParserTest {

	/**
	 * Parses UTF-8 bytes with a default factory, which is not namespace aware.
	 */
	private static Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	@Test
	public void errorDocumentIsDetectedAndItsMessagesJoined() throws Exception {
		Document doc = parse("<mobileErrors><mobileError><message>Bad password</message></mobileError>"
				+ "<mobileError field=\"email\"><message>Unknown email</message></mobileError></mobileErrors>");

		assertTrue(ErrorParser.containsErrorMessage(doc));
		// The two messages are joined with "<br />" in document order, and the field attribute
		// adds nothing to the text.
		assertEquals("Bad password<br />Unknown email", new ErrorParser().parseDocument(doc));
	}

	@Test
	public void emptyErrorListIsNoError() throws Exception {
		Document doc = parse("<reply><mobileErrors/></reply>");

		assertFalse(ErrorParser.containsErrorMessage(doc));
		// An empty mobileErrors element nested under reply counts as no error, and parseDocument
		// then gives null.
		assertEquals(null, new ErrorParser().parseDocument(doc));
	}
}
