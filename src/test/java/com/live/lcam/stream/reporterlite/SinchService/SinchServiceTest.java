/*
 * Tests, under Robolectric, how the bound calling service signs the reporter in from
 * HomeActivity's Go Live dialog and how MainActivityGLES handles a producer's incoming call. setUp
 * starts a local backend, stores the user and channel, copies the Sinch values into SinchService's
 * static fields, then creates one service and registers its binder, so the screens and the test
 * drive the same client. Helpers watch which activities were started and build the live screen
 * with a fake camera, surface and ringtone. tearDown stops that client and the backend, so every
 * test begins with no client running.
 */
package com.live.lcam.stream.reporterlite.SinchService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import backend.Backend;

import com.live.lcam.stream.reporterlite.MainActivityGLES;
import com.live.lcam.stream.reporterlite.R;
import com.live.lcam.stream.reporterlite.activity.HomeActivity;
import com.live.lcam.stream.reporterlite.activity.LiveDetailsActivity;
import com.live.lcam.stream.reporterlite.activity.SpeedtestActivity;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallEndCause;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import testsupport.Robo;

import utils.SharedHelper;

@RunWith(RobolectricTestRunner.class)
public class SinchServiceTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private Backend backend;
    private SinchService.SinchServiceInterface sinch;

    @Before
    public void setUp() throws Exception {
        // Started before anything else so its address can be published in the reporter.baseUrl
        // property and its settings copied into SinchService below.
        backend = Backend.start(0, 0);
        System.setProperty("reporter.baseUrl", backend.baseUrl());
        // "rep1" is the name the client is later expected to sign in with, as getUserName asserts.
        SharedHelper.putKey(app, "UserID", "rep1");
        SharedHelper.putKey(app, "ChannelID", "1");
        // what HomeActivity asks for, so Dexter answers at once
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        // what WelcomeActivity takes from the settings call
        SinchService.APP_KEY = backend.settings.get("sinch_app_key");
        SinchService.APP_SECRET = backend.settings.get("sinch_app_secret");
        SinchService.ENVIRONMENT = backend.settings.get("sinch_environment");
        // The service is created once per test, and the binder it returns is the one the test
        // keeps as its SinchServiceInterface.
        IBinder binder = Robolectric.buildService(SinchService.class).create().get().onBind(new Intent(app, SinchService.class));
        sinch = (SinchService.SinchServiceInterface) binder;
        // Any bindService with this intent now gets the same binder, so a client started by a
        // screen is the one the assertions read.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, SinchService.class), new ComponentName(app, SinchService.class), binder);
    }

    @After
    public void tearDown() {
        sinch.stopClient();
        backend.stop();
    }

    /**
     * Runs every task queued on the main looper, which is where sign-in results and call callbacks
     * are handled.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drains the started-activity queue until a match and returns true on the first one.
     * Non-matching intents before it are consumed and any after it stay queued, so a second check
     * for the same screen needs a new start.
     */
    private boolean opened(Class<?> screen) {
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return true;
            }
        }
        return false;
    }

    private HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        // Void never matches an activity, so this empties the queue of whatever launching
        // HomeActivity started, leaving later checks to see only what Go Live opens.
        opened(Void.class);
        return home;
    }

    /** Go Live, then SKIP (andex_positive) or YES (andex_negative). */
    private static void goLive(HomeActivity home, int answer) {
        home.findViewById(R.id.Go_Live).performClick();
        ShadowDialog.getLatestDialog().findViewById(answer).performClick();
    }

    private static Dialog loggingIn() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns the latest dialog only when it is a ProgressDialog titled "Logging in",
        // otherwise null. An earlier Go Live choice dialog therefore also yields null.
        return d instanceof ProgressDialog && "Logging in".contentEquals(shadowOf((AlertDialog) d).getTitle()) ? d : null;
    }

    @Test
    public void skipSignsInThenOpensLiveSetUp() {
        HomeActivity home = home();
        goLive(home, R.id.andex_positive);
        // Before idling the spinner shows and nothing has opened, because navigation waits for the
        // client to finish starting.
        assertTrue(loggingIn().isShowing());
        assertFalse(opened(LiveDetailsActivity.class));

        idle();
        assertTrue(sinch.isStarted());
        assertEquals("rep1", sinch.getUserName());
        assertTrue(opened(LiveDetailsActivity.class));
        assertTrue(home.isFinishing());
    }

    @Test
    public void yesRestartsOtherUserThenSpeedTest() {
        // A client already running as rep2 must be replaced, because the stored user is rep1.
        sinch.startClient("rep2");
        idle();
        HomeActivity home = home();
        goLive(home, R.id.andex_negative);
        assertTrue(loggingIn().isShowing());
        idle();
        assertEquals("rep1", sinch.getUserName());
        assertTrue(sinch.isStarted());
        assertTrue(opened(SpeedtestActivity.class));
        assertFalse(home.isFinishing());
        // No call can reach rep2 any more, which shows the old client was stopped rather than left
        // beside the new one.
        assertNull(Sinch.deliverIncomingCall("rep2"));

        // With rep1's client already running, YES goes straight to SpeedtestActivity and no
        // sign-in spinner is shown.
        goLive(home, R.id.andex_negative);
        assertTrue(opened(SpeedtestActivity.class));
        assertNull(loggingIn());
    }

    @Test
    public void noUserOrNoSinchValues() {
        // An empty UserID means no sign-in is attempted: no spinner and no client name.
        SharedHelper.putKey(app, "UserID", "");
        HomeActivity home = home();
        goLive(home, R.id.andex_positive);
        assertNull(loggingIn());
        assertNull(sinch.getUserName());

        SharedHelper.putKey(app, "UserID", "rep1");
        // With an empty secret the spinner still appears, and it is dismissed when the start
        // fails. The failure text then shows as a toast, and no screen opens.
        SinchService.APP_SECRET = "";
        goLive(home, R.id.andex_positive);
        Dialog spinner = loggingIn();
        assertTrue(spinner.isShowing());
        idle();
        assertFalse(spinner.isShowing());
        assertEquals("Sinch client failed to start: no application secret", ShadowToast.getTextOfLatestToast());
        assertFalse(sinch.isStarted());
        assertFalse(opened(LiveDetailsActivity.class));
    }

    /** The producer calls rep1. */
    private static Call call() {
        // Returns null when no client is signed in as the callee, as seen for rep2 above; the idle
        // lets the service's call listeners run.
        Call call = Sinch.deliverIncomingCall("rep1");
        idle();
        return call;
    }

    /** HUNG_UP: ended after it was answered. */
    private static CallEndCause end(Call call) {
        return call.getDetails().getEndCause();
    }

    /** The live screen (camera, surface, ringtone); rep1's client started. */
    private ActivityController<MainActivityGLES> live() {
        // The client is started first so that calls delivered to rep1 have a target.
        sinch.startClient("rep1");
        // Registers the default ringtone with ShadowMediaPlayer as 30000 ms long with no
        // preparation delay, so the screen's player can be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        // Adds camera 0 so the screen has a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ActivityController<MainActivityGLES> controller = Robolectric.buildActivity(MainActivityGLES.class).create();
        SurfaceView preview = controller.get().findViewById(R.id.surface_view);
        // Robolectric creates no real surface, so each registered callback is told by hand that
        // the preview surface exists, before start and resume.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        controller.start().resume().visible();
        View busy = controller.get().findViewById(R.id.indicator);
        // Returns only once the busy indicator is gone, meaning capture is running.
        Robo.until("capture", () -> busy.getVisibility() == View.GONE);
        return controller;
    }

    @Test
    public void producersCallIsAnswered() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every MediaPlayer created, so the one made last, when the call
        // arrives, can be taken as the ringtone.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainActivityGLES live = live().get();
        View callButton = live.findViewById(R.id.btn_call);
        assertEquals(View.GONE, callButton.getVisibility());

        Call call = call();
        ShadowMediaPlayer ringtone = players.get(players.size() - 1);
        assertEquals(Settings.System.DEFAULT_RINGTONE_URI, ringtone.getSourceUri());
        assertEquals(AudioManager.STREAM_RING, ringtone.getTheAudioStreamType());
        // answered at once
        assertEquals(ShadowMediaPlayer.State.END, ringtone.getState());
        // The call button appears only while a call is connected.
        assertEquals(View.VISIBLE, callButton.getVisibility());

        // After the caller hangs up the call ends as HUNG_UP, the button hides and the service no
        // longer returns the call by its id.
        call.hangup();
        idle();
        assertEquals(CallEndCause.HUNG_UP, end(call));
        assertEquals(View.GONE, callButton.getVisibility());
        assertNull(sinch.getCall(call.getCallId()));
    }

    @Test
    public void pauseStreamStopOrLeaveHangsUp() {
        ActivityController<MainActivityGLES> controller = live();
        MainActivityGLES live = controller.get();
        View callButton = live.findViewById(R.id.btn_call);

        TextView capture = live.findViewById(R.id.btn_capture);
        // The first click starts streaming and turns the label to "Stop". The second click stops
        // the stream, and that also ends the connected call.
        capture.performClick();
        Robo.until("streaming", () -> "Stop".contentEquals(capture.getText()));
        Call streaming = call();
        assertEquals(View.VISIBLE, callButton.getVisibility());
        capture.performClick();
        Robo.until("stream stopped", () -> end(streaming) == CallEndCause.HUNG_UP);
        assertEquals(View.GONE, callButton.getVisibility());

        Call paused = call();
        // Pausing the screen ends the call; the screen is resumed so that the next call can be
        // delivered.
        controller.pause();
        idle();
        assertEquals(CallEndCause.HUNG_UP, end(paused));
        assertEquals(View.GONE, callButton.getVisibility());
        controller.resume();

        Call leaving = call();
        // Leaving with back ends the call the same way.
        live.onBackPressed();
        idle();
        assertEquals(CallEndCause.HUNG_UP, end(leaving));
        assertEquals(View.GONE, callButton.getVisibility());
    }
}
