/*
 * Extends the base binding for MainActivityGLES. The super constructor binds the shared views
 * first. This class then adds the surface view, the progress indicator, a flip button routed to
 * onFlipClick and a shoot button routed to onShootClick. unbind clears this class's fields and
 * listeners and then delegates to the base, so one call clears both halves.
 */
package com.live.lcam.stream.reporterlite;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivityGLES_ViewBinding extends MainActivityBase_ViewBinding {

    /**
     * Typed as MainActivityGLES so the subclass-only fields are reachable. It has its own null
     * check because the base's target is private.
     */
    private MainActivityGLES target;

    private View flipButtonView;
    private View shootButtonView;

    public MainActivityGLES_ViewBinding(MainActivityGLES activity) {
        this(activity, activity.getWindow().getDecorView());
    }

    public MainActivityGLES_ViewBinding(final MainActivityGLES target, View source) {
        // Base lookups run first, so a missing shared view fails before any GLES-specific lookup
        // is tried.
        super(target, source);
        this.target = target;

        target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.surface_view, "field 'mSurfaceView'", SurfaceView.class);

        View view;

        view = Utils.findRequiredView(source, R.id.btn_flip, "field 'mFlipButton' and method 'onFlipClick'");
        target.mFlipButton = Utils.castView(view, R.id.btn_flip, "field 'mFlipButton'", ImageButton.class);
        flipButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFlipClick();
            }
        });

        target.mIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mIndicator'", ProgressBar.class);

        // No activity field receives this view; it is stored only so unbind can remove its
        // listener.
        view = Utils.findRequiredView(source, R.id.btn_shoot, "method 'onShootClick'");
        shootButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShootClick();
            }
        });
    }

    @Override
    public void unbind() {
        MainActivityGLES target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mSurfaceView = null;
        target.mFlipButton = null;
        target.mIndicator = null;

        flipButtonView.setOnClickListener(null);
        flipButtonView = null;
        shootButtonView.setOnClickListener(null);
        shootButtonView = null;

        // Runs after this class's own state is cleared. A repeated unbind throws from this class's
        // check before reaching the base.
        super.unbind();
    }
}
