/*
 * Fills the form fields of a ContactUs instance from a view tree and routes send-button clicks to
 * onViewClicked. The target and button are held until unbind clears them.
 */
package com.live.lcam.stream.reporterlite;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ContactUs_ViewBinding implements Unbinder {
  private ContactUs target;

  private View sendRequestView;

  @UiThread
  public ContactUs_ViewBinding(ContactUs target) {
    // Searches the whole window, so the ids must already be inflated by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ContactUs_ViewBinding(final ContactUs target, View source) {
    this.target = target;

    View view;
    target.inputName = Utils.findRequiredViewAsType(source, R.id.input_name, "field 'inputName'", EditText.class);
    target.inputSubject = Utils.findRequiredViewAsType(source, R.id.input_subject, "field 'inputSubject'", EditText.class);
    target.inputDescriv = Utils.findRequiredViewAsType(source, R.id.input_descriv, "field 'inputDescriv'", EditText.class);
    // Required lookups throw if an id is missing or has the wrong type.
    view = Utils.findRequiredView(source, R.id.send_request, "field 'sendRequest' and method 'onViewClicked'");
    target.sendRequest = Utils.castView(view, R.id.send_request, "field 'sendRequest'", Button.class);
    sendRequestView = view;
    // The debouncing listener drops repeated taps arriving together, so one quick double tap sends
    // one request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactUs target = this.target;
    // Calling unbind a second time throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputName = null;
    target.inputSubject = null;
    target.inputDescriv = null;
    target.sendRequest = null;

    // Detaching the listener stops later clicks from reaching the cleared target.
    sendRequestView.setOnClickListener(null);
    sendRequestView = null;
  }
}
