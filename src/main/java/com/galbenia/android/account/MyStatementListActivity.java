/*
 * Reads the transactions passed in the "TransactionList" extra, shows each in a list row with its
 * points grouped US-style, and hands a tapped row's transaction to the detail screen.
 */
package com.galbenia.android.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galbenia.android.CarlsonActivity;
import com.galbenia.android.R;
import com.galbenia.android.models.accountStatement.Transaction;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists one account's statement transactions (date, comments, points). A tapped transaction opens
 * its detail.
 */
public class MyStatementListActivity extends CarlsonActivity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.default_list_activity);
		setTitle(R.string.MyStatement);

		// The caller must put this extra as a parcelable array list, as the account picker does
		// for the member result chosen.
		ArrayList<Transaction> transactions = getIntent().getParcelableArrayListExtra("TransactionList");
		// The format is fixed to US grouping whatever the device locale, so 12500 points shows as
		// "12,500".
		final NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);

		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new ArrayAdapter<Transaction>(this, R.layout.account_my_statement_list_item, transactions) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A row is inflated only when the list has none to recycle. All three texts are
				// then set on every call, so a reused row keeps nothing from its earlier
				// transaction.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.account_my_statement_list_item, parent, false);
				}
				Transaction transaction = getItem(position);
				((TextView) convertView.findViewById(R.id.postedDateText)).setText(transaction.getPostedDate());
				((TextView) convertView.findViewById(R.id.commentsText)).setText(transaction.getComments());
				((TextView) convertView.findViewById(R.id.pointsText)).setText(nf.format(transaction.getPoints()));
				return convertView;
			}
		});
		listView.setOnItemClickListener(this);
	}

	/**
	 * The cast picks the Parcelable overload; Transaction is also Serializable.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View selectedView, int position, long id) {
		Intent intent = new Intent(this, MyStatementDetailActivity.class);
		intent.putExtra(MyStatementDetailActivity.TRANSACTION_EXTRA, (Parcelable) adapterView.getItemAtPosition(position));
		startActivity(intent);
	}
}
