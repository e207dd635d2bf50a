/*
 * Binds ClubCardActivity's four view fields to views found by id under a source view, and clears
 * them again on unbind. findRequiredViewAsType fails when a view is absent or of the wrong class,
 * so a layout missing one of these ids stops construction.
 */
package com.galbenia.android.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galbenia.android.R;

public class ClubCardActivity_ViewBinding<T extends ClubCardActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ClubCardActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tierText = Utils.findRequiredViewAsType(source, R.id.tierText, "field 'tierText'", TextView.class);
    target.pointsText = Utils.findRequiredViewAsType(source, R.id.pointsText, "field 'pointsText'", TextView.class);
    target.ccNumberText = Utils.findRequiredViewAsType(source, R.id.ccNumberText, "field 'ccNumberText'", TextView.class);
    target.myCardImage = Utils.findRequiredViewAsType(source, R.id.cardImage, "field 'myCardImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbind can run once; a second call throws because target was set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tierText = null;
    target.pointsText = null;
    target.ccNumberText = null;
    target.myCardImage = null;

    this.target = null;
  }
}
