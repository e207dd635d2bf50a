/*
 * Loads extras data for a view, hands its categories to the view, and keeps the data for the terms
 * action. start triggers the load, which shows a loading dialog and hides it on success or
 * failure. destroy detaches the view and drops the pending subscription. termsPressed shows the
 * terms from the last successful load and does nothing before one has arrived.
 */
package com.galbenia.android.extras;

import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.galbenia.android.R;
import com.galbenia.android.models.extras.ExtrasData;
import com.crashlytics.android.Crashlytics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;

public class ExtrasPresenter implements Extras.Presenter {

    private static final String TAG = "ExtrasPresenter";

    /**
     * Holds the load subscription so destroy can cancel it, and clear, unlike dispose, leaves the
     * container usable.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    private Extras.View view;
    private ExtrasDataSource dataSource;

    /**
     * Null until the first successful load, and read by termsPressed.
     */
    private ExtrasData extrasData;

    public ExtrasPresenter(@NonNull Extras.View injectedView, @NonNull ExtrasDataSource extrasDataSource) {
        view = injectedView;
        dataSource = extrasDataSource;
    }

    @Override
    public void start() {
        loadData();
    }
    @Override
    public void destroy() {
        // Nulling the view first lets the success callback skip the UI if it still runs.
        view = null;
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.clear();
        }
    }

    private ExtrasData getExtrasData() {
        return extrasData;
    }

    private void setExtrasData(ExtrasData extrasData) {
        this.extrasData = extrasData;
    }

    private void loadData() {
        view.displayLoadingDialog();
        dataSource.getExtrasData().subscribe(new DisposableSingleObserver<ExtrasData>() {
            @Override
            public void onSuccess(@io.reactivex.annotations.NonNull ExtrasData extrasData) {

            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {

            }
        });
        // Results are moved to the main thread before the observer runs, because its callbacks
        // touch the view.
        compositeDisposable.add(dataSource.getExtrasData()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<ExtrasData>() {
                    @Override
                    public void onSuccess(@io.reactivex.annotations.NonNull ExtrasData data) {
                        Crashlytics.log(Log.DEBUG, TAG, "Got ExtrasData - setting in view");
                        setExtrasData(data);
                        // The view is null after destroy, so the data is still stored but nothing
                        // is shown.
                        if (view != null) {
                            view.setData(data.getExtraCategories());
                            view.hideLoadingDialog();
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        Crashlytics.log(Log.ERROR, TAG, "Error getting ExtrasData");
                        Crashlytics.logException(e);
                        view.hideLoadingDialog();
                        view.showAlertDialog(null, R.string.DefaultError);
                    }
                }) );
    }

    @Override
    public void termsPressed() {
        // Returns quietly when no data has loaded yet or when the terms text is null or empty.
        if (getExtrasData() == null || TextUtils.isEmpty(getExtrasData().getTermsAndConditions())) {
            return;
        }
        view.showAlertDialog
                (R.string.ExtrasTermsAndConditions, Html.fromHtml(getExtrasData().getTermsAndConditions()));
    }

}
