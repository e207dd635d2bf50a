/*
 * Sends logins to the secure login endpoint through LogInRemoteService and checks what its
 * responder gets. logIn posts the user id and password pairs, records whichever of onResult or
 * onFault fires, and waits until one has. A good login yields a User with the member's points and
 * tier; a wrong password yields the server's message string as the fault.
 */
package com.galbenia.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbenia.android.AppTestCase;
import com.galbenia.android.models.User;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

public class LogInRemoteServiceTest extends AppTestCase {

	@Test
	public void memberOfTheDataLogsIn() {
		// Whatever reached the responder is returned as an Object, so it is checked to be a User
		// before the cast.
		Object reply = logIn("li.wei@example.com", "Concierge9");

		assertTrue(String.valueOf(reply), reply instanceof User);
		User user = (User) reply;
		assertEquals("Li", user.getLastName());
		assertEquals(250300, user.getGppPoints());
		// The tier key arrives as a string, "4" here.
		assertEquals("4", user.getTierKey());
	}

	@Test
	public void wrongPasswordFaultsWithServerMessage() {
		// The password differs from this member's working one, Webonly123, only in the case of its
		// first letter.
		assertEquals("The e-mail address or password you entered is incorrect. Please try again.",
				logIn("sam.taylor@example.com", "webonly123"));
	}

	/** Posts a login through the service and returns what it handed its responder. */
	private Object logIn(String userId, String password) {
		// The responder may be called on another thread; the AtomicReference lets the waiting test
		// thread see the value it sets.
		final AtomicReference<Object> reply = new AtomicReference<>();
		new LogInRemoteService(new RemoteService.RemoteServiceResponder() {
			public void onResult(Object result) {
				reply.set(result);
			}

			public void onFault(Object fault) {
				reply.set(fault);
			}
		}).doPost(application.getSecureDomain() + "/mapp/secure/login.do", Arrays.<NameValuePair>asList(
				new BasicNameValuePair("userId", userId), new BasicNameValuePair("password", password)));
		// A null reference means no reply yet; either callback ends the wait.
		waitUntil(() -> reply.get() != null);
		return reply.get();
	}
}
