/*
 * Connects ProfileActivity's annotated fields and click handler to views in its layout, in the
 * form ButterKnife expects for a binding class. The constructor finds each required view by id and
 * casts it into the matching target field. It also attaches a debouncing click listener that
 * forwards to onViewClicked for imgEdit, lblChangePassword, btnEdit and img_profile. Those four
 * views are kept here so unbind can detach their listeners; unbind also nulls the target's bound
 * fields and may run only once.
 */
package com.live.lcam.stream.reporterlite.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.live.lcam.stream.reporterlite.R;

public class ProfileActivity_ViewBinding implements Unbinder {
  private ProfileActivity target;

  private View imgEditView;

  private View lblChangePasswordView;

  private View btnEditView;

  private View imgProfileView;

  public ProfileActivity_ViewBinding(ProfileActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  public ProfileActivity_ViewBinding(final ProfileActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field and the method, so a missing id in the layout fails
    // with a readable message.
    view = Utils.findRequiredView(source, R.id.imgEdit, "field 'imgEdit' and method 'onViewClicked'");
    target.imgEdit = Utils.castView(view, R.id.imgEdit, "field 'imgEdit'", ImageView.class);
    imgEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'txtName'", EditText.class);
    target.txtMail = Utils.findRequiredViewAsType(source, R.id.txtMail, "field 'txtMail'", EditText.class);
    target.txtPhone = Utils.findRequiredViewAsType(source, R.id.txtPhone, "field 'txtPhone'", EditText.class);
    view = Utils.findRequiredView(source, R.id.lblChangePassword, "field 'lblChangePassword' and method 'onViewClicked'");
    target.lblChangePassword = Utils.castView(view, R.id.lblChangePassword, "field 'lblChangePassword'", TextView.class);
    lblChangePasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnEdit, "field 'btnEdit' and method 'onViewClicked'");
    target.btnEdit = Utils.castView(view, R.id.btnEdit, "field 'btnEdit'", Button.class);
    btnEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    // img_profile has no field in the activity; only its click is bound.
    view = Utils.findRequiredView(source, R.id.img_profile, "method 'onViewClicked'");
    imgProfileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    ProfileActivity target = this.target;
    // A second call finds target cleared and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgEdit = null;
    target.txtName = null;
    target.txtMail = null;
    target.txtPhone = null;
    target.lblChangePassword = null;
    target.btnEdit = null;
    target.coordinatorLayout = null;

    // Listeners are removed before the references are dropped, so the views no longer call back
    // into the released activity.
    imgEditView.setOnClickListener(null);
    imgEditView = null;
    lblChangePasswordView.setOnClickListener(null);
    lblChangePasswordView = null;
    btnEditView.setOnClickListener(null);
    btnEditView = null;
    imgProfileView.setOnClickListener(null);
    imgProfileView = null;
  }
}
