/*
 * Connects the activity's add-file and upload views to its single onViewClicked handler through
 * debouncing click listeners, and unbind removes both listeners and drops every reference, so
 * unbind only works once after construction.
 */
package com.live.lcam.stream.reporterlite;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FileUploadActivity_ViewBinding implements Unbinder {
  private FileUploadActivity target;

  private View addFileView;
  private View uploadView;

  public FileUploadActivity_ViewBinding(FileUploadActivity activity) {
    // Binds against the window's decor view, so the activity's layout must already be set before
    // this runs.
    this(activity, activity.getWindow().getDecorView());
  }

  public FileUploadActivity_ViewBinding(FileUploadActivity target, View view) {
    this.target = target;

    addFileView = Utils.findRequiredView(view, R.id.add_file, "method 'onViewClicked'");
    addFileView.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View view) {
        // Both listeners forward the clicked view, so the handler must tell the two buttons apart
        // from the view it receives.
        target.onViewClicked(view);
      }
    });
    uploadView = Utils.findRequiredView(view, R.id.upload, "method 'onViewClicked'");
    uploadView.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View view) {
        target.onViewClicked(view);
      }
    });
  }

  @Override
  public void unbind() {
    // A second call throws here because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    addFileView.setOnClickListener(null);
    addFileView = null;
    uploadView.setOnClickListener(null);
    uploadView = null;
  }
}
