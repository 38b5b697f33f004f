/*
 * Binds LiveDetailsActivity's three text fields and its next button to views found under a source
 * view, and routes clicks on that button to the activity's onClick through a debouncing listener.
 * The constructor fills the fields; unbind clears them and the listener, and may run only once.
 */
package com.live.lcam.stream.reporterlite.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.live.lcam.stream.reporterlite.R;

public class LiveDetailsActivity_ViewBinding implements Unbinder {
  private LiveDetailsActivity target;

  private View nextView;

  public LiveDetailsActivity_ViewBinding(LiveDetailsActivity target) {
    // Searches the window's decor view, so the layout must already be set or the required lookups
    // throw.
    this(target, target.getWindow().getDecorView());
  }

  public LiveDetailsActivity_ViewBinding(final LiveDetailsActivity target, View source) {
    this.target = target;

    target.inputLocation = Utils.findRequiredViewAsType(source, R.id.input_location, "field 'inputLocation'", EditText.class);
    target.inputEventname = Utils.findRequiredViewAsType(source, R.id.input_eventname, "field 'inputEventname'", EditText.class);
    // The inputEventLoc field is bound to the view with id input_tags.
    target.inputEventLoc = Utils.findRequiredViewAsType(source, R.id.input_tags, "field 'inputEventLoc'", EditText.class);
    View view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'onClick'");
    target.next = Utils.castView(view, R.id.next, "field 'next'", Button.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    LiveDetailsActivity target = this.target;
    // Target is nulled on the first call, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputLocation = null;
    target.inputEventname = null;
    target.inputEventLoc = null;
    target.next = null;

    nextView.setOnClickListener(null);
    nextView = null;
  }
}
