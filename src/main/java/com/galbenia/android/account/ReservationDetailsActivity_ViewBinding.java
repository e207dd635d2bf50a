/*
 * Connects the three button fields of a ReservationDetailsActivity to views inside a source view,
 * and routes bookButton clicks to bookClicked through a debouncing listener. unbind reverses all
 * of it.
 */
package com.galbenia.android.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galbenia.android.R;

public class ReservationDetailsActivity_ViewBinding<T extends ReservationDetailsActivity> implements Unbinder {
  protected T target;

  private View view2131296337;

  @UiThread
  public ReservationDetailsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The Utils lookups throw when a required view is missing, naming the field in the message.
    target.continueButton = Utils.findRequiredViewAsType(source, R.id.continueButton, "field 'continueButton'", Button.class);
    target.cancelReservationButton = Utils.findRequiredViewAsType(source, R.id.cancelReservationButton, "field 'cancelReservationButton'", Button.class);
    view = Utils.findRequiredView(source, R.id.bookButton, "field 'bookButton' and method 'bookClicked'");
    target.bookButton = Utils.castView(view, R.id.bookButton, "field 'bookButton'", Button.class);
    // The clicked view is kept so unbind can detach its listener.
    view2131296337 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bookClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.continueButton = null;
    target.cancelReservationButton = null;
    target.bookButton = null;

    view2131296337.setOnClickListener(null);
    view2131296337 = null;

    this.target = null;
  }
}
