/*
 * Tests the statement screens reached from the drawer: the transaction list and its web detail,
 * and the account picker for a member with more than one account. It also checks that the HTTP
 * client's log names the statement request without its content. drawerItem and awaitScreen from
 * AccountTestCase open a drawer entry and wait for the screen it starts.
 */
package com.galbenia.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galbenia.android.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;

public class StatementTest extends AccountTestCase {

	@Test
	public void drawerStatementOpensTransactionDetail() {
		HomeActivity home = signIn(startApp(), "anna.berg@example.com", "Galbenia1");
		drawerItem(home, R.string.MyStatement);
		awaitScreen(home);
		MyStatementListActivity list = next(home, MyStatementListActivity.class);

		// Newest first, points signed and grouped.
		ListView rows = (ListView) list.findViewById(R.id.listView);
		// The first account holds four statement rows.
		assertEquals(4, rows.getCount());
		assertTrue(visibleText(rows.getChildAt(0)).contains("Points redeemed for reservation 41920002\n-80,000"));
		// Each row shows three lines: the posted date, the comments and the points.
		String[] stay = visibleText(rows.getChildAt(2)).split("\n"); // posted date, comments, points
		assertEquals("Stay at Galbenia London Riverside 6,250", stay[1] + " " + stay[2]);

		rows.performItemClick(rows.getChildAt(2), 2, rows.getItemIdAtPosition(2));
		MyStatementDetailActivity detail = next(list, MyStatementDetailActivity.class);
		// The detail screen's title is the row's posted date.
		assertEquals(stay[0], ((TextView) detail.findViewById(R.id.activityTitle)).getText().toString());
		// The detail is an HTML page given to the web view through loadData, read back here from
		// the shadow.
		String html = shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadData().data;
		assertTrue(html, html.contains("<b>Stay at Galbenia London Riverside</b>"));
		assertTrue(html, html.contains("<b>6,250</b>"));
		// The breakdown adds up to the total: 5,000 base points plus the 1,250 tier bonus gives
		// the 6,250 shown on the row.
		assertTrue(html, html.contains("Base points, 2 nights</td><td align=\"right\">5,000"));
		assertTrue(html, html.contains("Gold tier bonus</td><td align=\"right\">1,250"));
	}

	/** The statement's request is logged by its line and status alone, without the member's data. */
	@Test
	public void statementRequestIsLoggedWithoutItsBody() {
		List<String> logged = new ArrayList<>();
		Handler handler = new Handler() {
			// Only each record's message is kept, so the checks below see just the text that was
			// logged.
			@Override public void publish(LogRecord record) { logged.add(record.getMessage()); }
			@Override public void flush() {}
			@Override public void close() {}
		};
		Logger log = Logger.getLogger(OkHttpClient.class.getName()); // held, as the log keeps its loggers weakly
		log.addHandler(handler);
		try {
			HomeActivity home = signIn(startApp(), "anna.berg@example.com", "Galbenia1");
			drawerItem(home, R.string.MyStatement);
			awaitScreen(home);
		} finally {
			log.removeHandler(handler);
		}
		// The request's line must name the statement endpoint…
		assertTrue(logged.toString(), logged.toString().contains("transactionHistory.do"));
		// …while none of the transaction text from the response may appear anywhere in the log.
		assertFalse(logged.toString(), logged.toString().contains("Galbenia London Riverside"));
	}

	@Test
	public void severalMemberResultsOpenAccountPicker() {
		HomeActivity home = signIn(startApp(), "james.miller@example.com", "Travel2024");
		drawerItem(home, R.string.MyStatement);
		awaitScreen(home);
		// This member's statement search finds more than one account, so a picker opens instead of
		// the list.
		MyStatementSelectAccountActivity select = next(home, MyStatementSelectAccountActivity.class);

		RecyclerView accounts = (RecyclerView) select.findViewById(R.id.accountsView);
		assertEquals("600100200301\n600100200311\n", visibleText(accounts));
		// The second account is tapped; its statement holds a single row.
		accounts.getChildAt(1).performClick();
		MyStatementListActivity list = next(select, MyStatementListActivity.class);
		assertEquals(1, ((ListView) list.findViewById(R.id.listView)).getCount());
		assertTrue(visibleText(list.findViewById(R.id.listView)).contains("Miller Consulting: meeting package\n7,600"));
	}
}
