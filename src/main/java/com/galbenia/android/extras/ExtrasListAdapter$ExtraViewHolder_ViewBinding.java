/*
 * Binds the icon, name and points views of an extra row to its holder's fields in the constructor
 * on the UI thread, and unbind clears them again, once only.
 */
package com.galbenia.android.extras;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galbenia.android.R;

public class ExtrasListAdapter$ExtraViewHolder_ViewBinding<T extends ExtrasListAdapter.ExtraViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ExtrasListAdapter$ExtraViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // This is a required lookup, so a missing id or a view of another class fails here instead of
    // later in the adapter.
    target.extraImageView = Utils.findRequiredViewAsType(source, R.id.extraIcon, "field 'extraImageView'", ImageView.class);
    target.extraDisplayNameView = Utils.findRequiredViewAsType(source, R.id.extraDisplayName, "field 'extraDisplayNameView'", TextView.class);
    target.extraPointsView = Utils.findRequiredViewAsType(source, R.id.extraPoints, "field 'extraPointsView'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.extraImageView = null;
    target.extraDisplayNameView = null;
    target.extraPointsView = null;

    // Nulling the target marks the binding as cleared, so a repeated unbind throws at the check
    // above.
    this.target = null;
  }
}
