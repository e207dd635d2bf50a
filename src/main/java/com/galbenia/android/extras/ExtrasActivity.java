/*
 * Shows the extras screen: a recycler list of extra categories and a terms area that forwards taps
 * to the presenter. onCreate binds the views and builds an ExtrasPresenter over an
 * ExtrasDataSource, onStart starts the presenter and onDestroy destroys it, and the presenter
 * calls back through setData, the loading-dialog methods and showAlertDialog.
 */
package com.galbenia.android.extras;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galbenia.android.CarlsonMVPActivity;
import com.galbenia.android.R;
import com.galbenia.android.models.extras.ExtraCategory;

import java.util.Set;

public class ExtrasActivity extends CarlsonMVPActivity implements Extras.View {

    @BindView(R.id.extras_recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.termsLayout)
    ViewGroup termsLayout;

    private Extras.Presenter presenter;

    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extras);
        // Must follow setContentView, because binding looks up the views by id in the inflated
        // layout; before it, recyclerView is null.
        ButterKnife.bind(this);

        // improve performance if you know that changes in content
        // do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        ExtrasDataSource extrasDataSource = new ExtrasDataSource(this);
        // The presenter gets this activity as its view and the data source as its model; the data
        // source keeps this context to reach the application.
        presenter = new ExtrasPresenter(this, extrasDataSource);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back from another screen starts the presenter again, not
        // just the first creation.
        presenter.start();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

    @Override
    public void setData(Set<ExtraCategory> data) {
        // specify an adapter
        adapter = new ExtrasListAdapter(this, data);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void displayLoadingDialog() {
        showLoadingDialog();
    }

    @Override
    public void hideLoadingDialog() {
        dismissLoadingDialog();
    }

    /**
     * Shows a message with an OK button that goes home passing isLoggedIn; only when logged in is
     * there also a Cancel button, which goes home passing false.
     */
    private void showMessageDialog(final String message, final boolean isLoggedIn) {

        AlertDialog.Builder alertDlgBldr = new AlertDialog.Builder(this);

        if (isLoggedIn) {
            alertDlgBldr.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    navigateToHomeScreen(false);
                }
            });
        }

        AlertDialog alertDlg = alertDlgBldr.setTitle(message)
                .setPositiveButton(R.string.ok_cap, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        navigateToHomeScreen(isLoggedIn);
                    }
                }).create();

        // With both flags off, neither back nor an outside touch closes the dialog, so one of its
        // buttons must be used.
        alertDlg.setCancelable(false);
        alertDlg.setCanceledOnTouchOutside(false);
        alertDlg.show();
    }

    @OnClick(R.id.termsLayout)
    public void termsAndConditionsPressed() {
        presenter.termsPressed();
    }

    @Override
    public void showAlertDialog(Integer titleResId, CharSequence message) {
        AlertDialog.Builder alertDlgBldr = new AlertDialog.Builder(this);
        // A null title id leaves the dialog without a title.
        if (titleResId != null) {
            alertDlgBldr.setTitle(titleResId);
        }
        AlertDialog alertDlg = alertDlgBldr
                .setMessage(message)
                .setPositiveButton(R.string.ok_cap, null)
                .create();
        alertDlg.show();
    }

    @Override
    public void showAlertDialog(@Nullable Integer titleResId, int messageId) {
        // Resolves the string resource, then shows it through the CharSequence form.
        showAlertDialog(titleResId, getString(messageId));
    }

    @Override
    protected int getActionBarButtonForPressedState() {
        return R.id.action_extras_container;
    }

}
