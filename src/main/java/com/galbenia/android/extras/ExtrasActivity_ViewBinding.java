/*
 * Binds the activity's recycler view and terms layout from a source view and sends debounced
 * clicks on the terms layout to termsAndConditionsPressed; unbind clears the fields and the
 * listener and throws if the bindings were already cleared.
 */
package com.galbenia.android.extras;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galbenia.android.R;

public class ExtrasActivity_ViewBinding<T extends ExtrasActivity> implements Unbinder {
  protected T target;

  private View termsLayoutView;

  @UiThread
  public ExtrasActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.extras_recycler_view, "field 'recyclerView'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.termsLayout, "field 'termsLayout' and method 'termsAndConditionsPressed'");
    target.termsLayout = Utils.castView(view, R.id.termsLayout, "field 'termsLayout'", ViewGroup.class);
    // Kept here so unbind can remove the click listener after the target's field has been nulled.
    termsLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.termsAndConditionsPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The target is nulled at the end of unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.termsLayout = null;

    termsLayoutView.setOnClickListener(null);
    termsLayoutView = null;

    this.target = null;
  }
}
