/*
 * Binds the booking screen's views to fields on a BookActivity and wires its user events to the
 * activity's methods. The constructor looks up each required view in the source hierarchy, assigns
 * it to the matching target field, and attaches a text watcher to the search field and debounced
 * click listeners to six views. Views that carry a listener are also kept in private fields here,
 * because unbind needs them to detach the listeners. unbind clears every target field and
 * listener, and may be called only once per binding.
 */
package com.galbenia.android.booking;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galbenia.android.R;
import com.galbenia.android.views.SegmentedGroup;
import com.galbenia.android.widget.RoomSelectorWidget;

public class BookActivity_ViewBinding<T extends BookActivity> implements Unbinder {
  /**
   * Doubles as the bound/unbound marker: it is non-null from construction until unbind sets it to
   * null, and unbind checks it to reject a second call.
   */
  protected T target;

  /**
   * Kept only so that unbind can remove this view's text watcher; views bound without a listener
   * get no such reference.
   */
  private View searchTextViewRef;
  /**
   * Held because removeTextChangedListener needs the same watcher instance that was added.
   */
  private TextWatcher searchTextViewTextWatcher;
  private View searchIconImageViewRef;
  private View locatorImageViewRef;
  private View searchFieldHelpTextViewRef;
  private View checkinLayoutRef;
  private View checkoutLayoutRef;
  private View searchButtonRef;

  @UiThread
  public BookActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws when the id is absent from the layout, and the description string names the field and
    // method that needed it, so a layout change that drops this id fails at bind time.
    view = Utils.findRequiredView(source, R.id.searchTextView, "field 'searchTextView' and method 'searchFieldChanged'");
    target.searchTextView = Utils.castView(view, R.id.searchTextView, "field 'searchTextView'", AutoCompleteTextView.class);
    searchTextViewRef = view;
    // onTextChanged is the only callback used, so searchFieldChanged runs on every edit to the
    // field, including text set from code.
    searchTextViewTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.searchFieldChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(searchTextViewTextWatcher);
    view = Utils.findRequiredView(source, R.id.searchIconImageView, "field 'searchIconImageView' and method 'searchIconClicked'");
    target.searchIconImageView = Utils.castView(view, R.id.searchIconImageView, "field 'searchIconImageView'", ImageView.class);
    searchIconImageViewRef = view;
    // The debouncing listener drops a second click that arrives before the first one has been
    // handled, so searchIconClicked does not run twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchIconClicked();
      }
    });
    // These views are bound by type only, with no listener, so there is nothing to detach later
    // and no reference is kept here.
    target.checkinDateTextView = Utils.findRequiredViewAsType(source, R.id.checkinDateTextView, "field 'checkinDateTextView'", TextView.class);
    target.checkoutDateTextView = Utils.findRequiredViewAsType(source, R.id.checkoutDateTextView, "field 'checkoutDateTextView'", TextView.class);
    target.roomSelectorWidget = Utils.findRequiredViewAsType(source, R.id.roomCountSelectorWidget, "field 'roomSelectorWidget'", RoomSelectorWidget.class);
    target.moreSearchOptionsSpinner = Utils.findRequiredViewAsType(source, R.id.moreSearchOptionsButton, "field 'moreSearchOptionsSpinner'", Spinner.class);
    target.activity_book_home = Utils.findRequiredViewAsType(source, R.id.activity_book_home, "field 'activity_book_home'", RelativeLayout.class);
    target.webViewWrapper = Utils.findRequiredViewAsType(source, R.id.webViewWrapper, "field 'webViewWrapper'", ViewGroup.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.webProgressBar = Utils.findRequiredViewAsType(source, R.id.webProgressBar, "field 'webProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.locatorImageView, "field 'locatorImageView' and method 'locatorClicked'");
    target.locatorImageView = Utils.castView(view, R.id.locatorImageView, "field 'locatorImageView'", ImageView.class);
    locatorImageViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.locatorClicked();
      }
    });
    target.searchOptionsEditText = Utils.findRequiredViewAsType(source, R.id.searchOptionsEditText, "field 'searchOptionsEditText'", EditText.class);
    target.currencySelectorGroup = Utils.findRequiredViewAsType(source, R.id.currencySelectorGroup, "field 'currencySelectorGroup'", SegmentedGroup.class);
    // Bound for its click only: the activity has no field for this view, and only this class holds
    // a reference to it.
    view = Utils.findRequiredView(source, R.id.searchFieldHelpTextView, "method 'searchFieldHelp'");
    searchFieldHelpTextViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchFieldHelp();
      }
    });
    view = Utils.findRequiredView(source, R.id.checkinLayout, "method 'checkinClicked'");
    checkinLayoutRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkinClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.checkoutLayout, "method 'checkoutClicked'");
    checkoutLayoutRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkoutClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.searchButton, "method 'searchButtonClicked'");
    searchButtonRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchButtonClicked();
      }
    });
  }

  /**
   * Subclasses that override unbind must call this implementation, or the target's fields and
   * listeners stay attached.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields releases the activity's references to the view hierarchy after the bound
    // views are no longer needed.
    target.searchTextView = null;
    target.searchIconImageView = null;
    target.checkinDateTextView = null;
    target.checkoutDateTextView = null;
    target.roomSelectorWidget = null;
    target.moreSearchOptionsSpinner = null;
    target.activity_book_home = null;
    target.webViewWrapper = null;
    target.webView = null;
    target.webProgressBar = null;
    target.locatorImageView = null;
    target.searchOptionsEditText = null;
    target.currencySelectorGroup = null;

    ((TextView) searchTextViewRef).removeTextChangedListener(searchTextViewTextWatcher);
    // Each stored view has its listener detached before the reference is dropped, so the views no
    // longer call back into the target.
    searchTextViewTextWatcher = null;
    searchTextViewRef = null;
    searchIconImageViewRef.setOnClickListener(null);
    searchIconImageViewRef = null;
    locatorImageViewRef.setOnClickListener(null);
    locatorImageViewRef = null;
    searchFieldHelpTextViewRef.setOnClickListener(null);
    searchFieldHelpTextViewRef = null;
    checkinLayoutRef.setOnClickListener(null);
    checkinLayoutRef = null;
    checkoutLayoutRef.setOnClickListener(null);
    checkoutLayoutRef = null;
    searchButtonRef.setOnClickListener(null);
    searchButtonRef = null;

    // Set last, after all the clearing above, so a later call hits the IllegalStateException check
    // instead of dereferencing the null view references.
    this.target = null;
  }
}
