/*
 * Opens the account screens for two kinds of signed-in member. A personal account reaches its
 * statement list through more and my account. A business account's my account screen hides the
 * summary and club card rows while keeping the statement row.
 */
package com.galbenia.android.account;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.galbenia.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyAccountTest extends AccountTestCase {

	@Test
	public void moreLeadsToMyAccountWhoseStatementEntryOpensTheList() {
		signIn(startApp(), "anna.berg@example.com", "Galbenia1");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.myAccountLayout).performClick();
		MyAccountActivity account = next(more, MyAccountActivity.class);

		account.findViewById(R.id.myStatementLayout).performClick();
		// The statement list is started after a server reply, so the test waits for the account
		// screen to start another before taking it.
		awaitScreen(account);
		MyStatementListActivity list = next(account, MyStatementListActivity.class);
		// The list must hold exactly four rows, the statement entries returned for this member.
		assertEquals(4, ((ListView) list.findViewById(R.id.listView)).getCount());
	}

	@Test
	public void businessAccountHasItsStatementButNoSummaryOrCard() {
		signIn(startApp(), "travel@nordictrading.example.com", "Business77");
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();

		assertEquals(View.GONE, account.findViewById(R.id.accountSummaryLayout).getVisibility());
		assertEquals(View.GONE, account.findViewById(R.id.clubCardLayout).getVisibility());
		assertEquals(View.VISIBLE, account.findViewById(R.id.myStatementLayout).getVisibility());
	}
}
