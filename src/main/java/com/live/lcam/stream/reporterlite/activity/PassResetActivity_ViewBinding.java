/*
 * Binds PassResetActivity's current and new password fields and its reset button to views found
 * under a source view, and routes clicks on the button to the activity's onClick through a
 * debouncing listener. The confirm field is not bound here, so the activity looks it up itself.
 * unbind clears the bound fields and the listener, and may run only once.
 */
package com.live.lcam.stream.reporterlite.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.live.lcam.stream.reporterlite.R;

public class PassResetActivity_ViewBinding implements Unbinder {
  private PassResetActivity target;

  private View btnResetPasswordView;

  public PassResetActivity_ViewBinding(PassResetActivity target) {
    // Searches the window's decor view, so the layout must already be set or the required lookups
    // throw.
    this(target, target.getWindow().getDecorView());
  }

  public PassResetActivity_ViewBinding(final PassResetActivity target, View source) {
    this.target = target;

    target.txtCurrentPassword = Utils.findRequiredViewAsType(source, R.id.txtCurrentPassword, "field 'txtCurrentPassword'", EditText.class);
    target.txtNewPassword = Utils.findRequiredViewAsType(source, R.id.txtNewPassword, "field 'txtNewPassword'", EditText.class);
    View view = Utils.findRequiredView(source, R.id.btnResetPassword, "field 'btnResetPassword' and method 'onClick'");
    target.btnResetPassword = Utils.castView(view, R.id.btnResetPassword, "field 'btnResetPassword'", Button.class);
    // Kept so unbind can remove the click listener after the button field is cleared.
    btnResetPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    PassResetActivity target = this.target;
    // Target is nulled on the first call, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtCurrentPassword = null;
    target.txtNewPassword = null;
    target.btnResetPassword = null;

    btnResetPasswordView.setOnClickListener(null);
    btnResetPasswordView = null;
  }
}
