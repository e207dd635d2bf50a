/*
 * Backs a RecyclerView of account labels, binding each string of the given array to one
 * single-label row. Each row's view holder forwards taps, with the row position, to a listener
 * kept in a static field. setOnItemClickListener must therefore be called before the first tap,
 * and the most recent call applies to the rows of every adapter instance.
 */
package com.galbenia.android.account;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbenia.android.R;
import com.galbenia.android.models.accountStatement.TransactionHistory;

public class MyStatementAccountsAdapter extends RecyclerView.Adapter<MyStatementAccountsAdapter.ViewHolder> {

    private String[] accounts;

    private TransactionHistory transactionHistory;

    private static MyStatementAccountsClickListener myStatementAccountsClickListener;

    public void setOnItemClickListener(MyStatementAccountsClickListener clickListener) {
        // Writes the shared static field, replacing any listener set through another instance.
        MyStatementAccountsAdapter.myStatementAccountsClickListener = clickListener;
    }

    public MyStatementAccountsAdapter(String[] accounts) {
        // The array is stored as given, and its length is the row count.
        this.accounts = accounts;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_label_list_item, parent, false);
        return new ViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.textView.setText(accounts[position]);
    }

    @Override
    public int getItemCount() {
        return this.accounts.length;
    }

    public interface MyStatementAccountsClickListener {
        void onItemClick(int position, View view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView textView;

        public ViewHolder(View view) {
            super(view);
            this.textView = (TextView) view.findViewById(R.id.textField);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getPosition gives the row index, which is also the index into the accounts array, so
            // the listener can look the account up.
            myStatementAccountsClickListener.onItemClick(getPosition(), view);
        }
    }
}
