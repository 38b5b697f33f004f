/*
 * Connects AddPresetMessageFragment's annotated fields to its views. The constructor finds the
 * RecyclerView and the Button by id, stores them on the target, and routes button clicks to
 * onViewClicked through a debouncing listener. unbind reverses this by nulling the fields and
 * removing the listener.
 */
package com.live.lcam.stream.reporterlite;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AddPresetMessageFragment_ViewBinding implements Unbinder {
  private AddPresetMessageFragment target;

  private View addMyMessageView;

  public AddPresetMessageFragment_ViewBinding(AddPresetMessageFragment target) {
    // Uses the window's decor view as the root for the search, so setContentView must already have
    // run.
    this(target, target.getWindow().getDecorView());
  }

  public AddPresetMessageFragment_ViewBinding(final AddPresetMessageFragment target, View source) {
    this.target = target;

    target.myPresetMessage = Utils.findRequiredViewAsType(source, R.id.my_preset_message, "field 'myPresetMessage'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.add_my_message, "field 'addMyMessage' and method 'onViewClicked'");
    target.addMyMessage = Utils.castView(view, R.id.add_my_message, "field 'addMyMessage'", Button.class);
    addMyMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AddPresetMessageFragment target = this.target;
    // A second call throws, because the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myPresetMessage = null;
    target.addMyMessage = null;

    addMyMessageView.setOnClickListener(null);
    addMyMessageView = null;
  }
}
