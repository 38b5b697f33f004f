/*
 * Fills MainActivityBase's view fields from views found by id under a root view, which by default
 * is the window's decor view. It also sends capture and mute clicks to the activity's handlers.
 * The constructor does every lookup and wiring step. unbind undoes all of them and may run only
 * once. The connection status and connection name fields each become a list of three text views.
 */
package com.live.lcam.stream.reporterlite;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import config.AspectFrameLayout;

public class MainActivityBase_ViewBinding implements Unbinder {

    /**
     * Set by the constructor and nulled by unbind, which uses null to detect a second call and
     * throw.
     */
    private MainActivityBase target;

    /**
     * Held only so unbind can detach the click listener after the matching activity field has been
     * nulled.
     */
    private View captureButtonView;
    private View muteButtonView;

    public MainActivityBase_ViewBinding(MainActivityBase activity) {
        // The search covers the whole decor view, so the activity's layout must already be
        // inflated or the required lookups fail.
        this(activity, activity.getWindow().getDecorView());
    }

    public MainActivityBase_ViewBinding(final MainActivityBase target, View source) {
        this.target = target;

        // Each required lookup throws if the id is absent or the view has another type, and the
        // quoted description names the field in that error.
        target.mZoomRatio = Utils.findRequiredViewAsType(source, R.id.zoom_ratio, "field 'mZoomRatio'", TextView.class);
        target.mFpsView = Utils.findRequiredViewAsType(source, R.id.fps, "field 'mFpsView'", TextView.class);
        target.mBroadcastTime = Utils.findRequiredViewAsType(source, R.id.broadcast_time, "field 'mBroadcastTime'", TextView.class);
        target.mPreviewFrame = Utils.findRequiredViewAsType(source, R.id.preview_afl, "field 'mPreviewFrame'", AspectFrameLayout.class);

        View view;

        // The view is fetched as a plain View and then cast because it serves as both the field
        // and the click source, so its description mentions both uses.
        view = Utils.findRequiredView(source, R.id.btn_capture, "field 'mCaptureButton' and method 'onBroadcastClick'");
        target.mCaptureButton = Utils.castView(view, R.id.btn_capture, "field 'mCaptureButton'", Button.class);
        captureButtonView = view;
        // The debouncing listener suppresses rapid repeat clicks, so one burst of taps starts
        // onBroadcastClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBroadcastClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_mute, "field 'mMuteButton' and method 'onMuteClick'");
        target.mMuteButton = Utils.castView(view, R.id.btn_mute, "field 'mMuteButton'", ImageButton.class);
        muteButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMuteClick();
            }
        });

        target.mSettingsButton = Utils.findRequiredViewAsType(source, R.id.btn_settings, "field 'mSettingsButton'", ImageButton.class);
        // Each of the three lookups is required, so none is null and the list always holds status,
        // status1, status2 in that order.
        target.mConnectionStatus = Utils.listFilteringNull(
                Utils.findRequiredViewAsType(source, R.id.connection_status, "field 'mConnectionStatus'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.connection_status1, "field 'mConnectionStatus'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.connection_status2, "field 'mConnectionStatus'", TextView.class));
        target.mConnectionName = Utils.listFilteringNull(
                Utils.findRequiredViewAsType(source, R.id.connection_name, "field 'mConnectionName'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.connection_name1, "field 'mConnectionName'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.connection_name2, "field 'mConnectionName'", TextView.class));
    }

    @Override
    public void unbind() {
        MainActivityBase target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mZoomRatio = null;
        target.mFpsView = null;
        target.mBroadcastTime = null;
        target.mPreviewFrame = null;
        target.mCaptureButton = null;
        target.mMuteButton = null;
        target.mSettingsButton = null;
        target.mConnectionStatus = null;
        target.mConnectionName = null;

        // The anonymous listeners capture target, so removing them stops the views from keeping
        // the activity reachable.
        captureButtonView.setOnClickListener(null);
        captureButtonView = null;
        muteButtonView.setOnClickListener(null);
        muteButtonView = null;
    }
}
