package com.galbenia.android.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galbenia.android.CarlsonActivity;
import com.galbenia.android.R;
import com.galbenia.android.models.accountStatement.MemberResult;
import com.galbenia.android.models.accountStatement.TransactionHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the loyalty numbers of a statement with several member results. The one picked opens its
 * transaction list.
 */
public class MyStatementSelectAccountActivity extends CarlsonActivity implements MyStatementAccountsAdapter.MyStatementAccountsClickListener {

	private List<MemberResult> memberResults;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_my_statement_select_account_activity);
		setTitle(R.string.MyStatement);

		memberResults = ((TransactionHistory) getIntent().getSerializableExtra("TransactionHistory")).getMemberResults();

		// Rows show the loyalty numbers in the order of the member results.
		String[] accounts = new String[memberResults.size()];
		for (int i = 0; i < accounts.length; i++) {
			accounts[i] = memberResults.get(i).getLoyaltyNumber();
		}

		MyStatementAccountsAdapter adapter = new MyStatementAccountsAdapter(accounts);
		adapter.setOnItemClickListener(this);

		RecyclerView accountsView = (RecyclerView) findViewById(R.id.accountsView);
		accountsView.setLayoutManager(new LinearLayoutManager(this));
		accountsView.setAdapter(adapter);
	}

	/**
	 * Opens the list the same way the drawer does for a single member result.
	 */
	@Override
	public void onItemClick(int position, View view) {
		Intent intent = new Intent(this, MyStatementListActivity.class);
		intent.putParcelableArrayListExtra("TransactionList", new ArrayList<>(memberResults.get(position).getTransactions()));
		startActivity(intent);
	}
}
