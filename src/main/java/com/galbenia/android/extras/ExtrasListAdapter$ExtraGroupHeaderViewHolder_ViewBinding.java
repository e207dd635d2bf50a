/*
 * Attaches the three header TextViews of a group-header holder from its item view, and detaches
 * them again. The constructor runs first on the UI thread, and unbind may then be called once to
 * clear the same fields.
 */
package com.galbenia.android.extras;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galbenia.android.R;

public class ExtrasListAdapter$ExtraGroupHeaderViewHolder_ViewBinding<T extends ExtrasListAdapter.ExtraGroupHeaderViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ExtrasListAdapter$ExtraGroupHeaderViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails at bind time if the id is absent from the layout or the view is not a
    // TextView, rather than leaving a null field.
    target.extraHeaderTextView = Utils.findRequiredViewAsType(source, R.id.extraHeaderText, "field 'extraHeaderTextView'", TextView.class);
    target.extraLocationWarningTextView = Utils.findRequiredViewAsType(source, R.id.extraLocationWarningText, "field 'extraLocationWarningTextView'", TextView.class);
    target.groupNameTextView = Utils.findRequiredViewAsType(source, R.id.extraGroupNameText, "field 'groupNameTextView'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.extraHeaderTextView = null;
    target.extraLocationWarningTextView = null;
    target.groupNameTextView = null;

    this.target = null;
  }
}
