/*
 * Runs the live camera screen under Robolectric against the local Backend, with cameras added
 * through ShadowCamera. setUp starts the backend, gives screens the binder of a service built
 * here, signs in as rep1 of channel 1 with LD and adds a back camera. open builds the screen,
 * fires surfaceCreated on the fake preview holder, resumes it and waits for capture. Tests then
 * tap controls, advance the main looper to drive the 5 s status poll and other timers, act as the
 * producer over HTTP, and read the queue entry, replies, toasts, streamer fields and files on
 * storage. tearDown pauses every opened screen, turns Bluetooth off and clears the link property.
 */
package com.live.lcam.stream.reporterlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.google.gson.Gson;
import com.live.lcam.stream.reporterlite.SinchService.SinchService;
import com.live.lcam.stream.reporterlite.activity.HomeActivity;
import com.live.lcam.stream.reporterlite.activity.LiveDetailsActivity;

import helper.Connection;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import response.S3WaterMarkResponse;

import testsupport.Robo;

import utils.SettingsUtils;
import utils.SharedHelper;

/** The live screen against the backend replacement, with ShadowCamera's cameras. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityGLESTest {

    private Backend backend;
    private Application app;
    private MainActivityGLES a;
    /**
     * Filled by open, so tearDown can pause every screen, including the second screen some tests
     * open.
     */
    private final List<ActivityController<MainActivityGLES>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0, 0);
        System.setProperty("reporter.baseUrl", backend.baseUrl());
        app = RuntimeEnvironment.getApplication();
        Intent sinch = new Intent(app, SinchService.class);
        IBinder binder = Robolectric.buildService(SinchService.class).create().get().onBind(sinch);
        // Binds that carry this intent receive the binder of the service built above, so the
        // screen talks to that instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(sinch, new ComponentName(app, SinchService.class), binder);
        signIn("rep1", "Anna", "1", "City News", "LD");
        // Camera 0 faces back. Tests that need flipping add camera 1.
        camera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    @After
    public void tearDown() {
        controllers.forEach(ActivityController::pause);
        SettingsUtils.setBluetooth(false);
        System.clearProperty("libstream.linkKbps");
        backend.stop();
    }

    private void signIn(String user, String name, String channel, String channelName, String abr) {
        store("UserID", user, "UserName", name, "ChannelID", channel, "ChannelName", channelName, "ADBCheck", abr);
    }

    private void store(String... keysAndValues) {
        // Arguments are key, value pairs, so an odd count fails at i + 1.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            SharedHelper.putKey(app, keysAndValues[i], keysAndValues[i + 1]);
        }
    }

    /** Offers torch, two white balances and four zoom steps. */
    private static void camera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
        Camera camera = Camera.open(id);
        Camera.Parameters p = camera.getParameters();
        // Appends the supported values to the flattened parameters: off and torch flash, auto and
        // daylight white balance, and zoom ratios 100, 150, 200 and 300 for indexes 0 to 3. The
        // tests read these as 1.0x, 1.5x, 2.0x and 3.0x.
        p.unflatten(p.flatten() + ";flash-mode-values=off,torch;whitebalance-values=auto,daylight"
                + ";zoom-supported=true;max-zoom=3;zoom-ratios=100,150,200,300;zoom=0");
        // Released so the screen can open the same camera itself.
        camera.release();
    }

    /** The host creates the preview surface. */
    private void open() {
        ActivityController<MainActivityGLES> controller = Robolectric.buildActivity(MainActivityGLES.class).create();
        controllers.add(controller);
        a = controller.get();
        // The fake holder never creates a surface by itself, so each registered callback is told
        // the surface exists before the screen starts.
        for (SurfaceHolder.Callback callback : shadowOf(a.mSurfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(a.mSurfaceView.getHolder());
        }
        controller.start().resume().visible();
        capturing();
    }

    private void capturing() {
        // Capture counts as started once the loading indicator is gone and both video and audio
        // capture report started.
        Robo.until("capture", () -> a.mIndicator.getVisibility() == View.GONE
                && a.isVideoCaptureStarted() && a.isAudioCaptureStarted());
    }

    private void tap(int id) {
        a.findViewById(id).performClick();
        // Idling zero milliseconds runs only tasks already due, not delayed ones such as the poll.
        idleFor(0);
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** 1 L&S, 2 Live, 3 Save. */
    private void mode(int index) {
        ViewGroup button = a.findViewById(R.id.button_expandable_90_180);
        // Child 0 expands the button. The chosen child must then be visible before it is clicked.
        button.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, button.getChildAt(index).getVisibility());
        button.getChildAt(index).performClick();
    }

    private void stream() {
        tap(R.id.btn_capture);
        // The capture button reads Stop once the backend has handed out a slot.
        Robo.until("a slot", () -> "Stop".contentEquals(a.mCaptureButton.getText()));
    }

    /** The 5 s status poll. */
    private static void poll(String what, BooleanSupplier shown) {
        // Advances 5 s so the status poll fires once, then waits for its result.
        idleFor(5000);
        Robo.until(what, shown);
    }

    private void producer(String action, String extra) throws Exception {
        // Acts as the producer for rep1. action here is comment, cancel or live, and extra is
        // appended already encoded, for example &comment=Hold+on.
        URLConnection c = new URL(backend.baseUrl() + "producer/" + action + "?user_id=rep1" + extra).openConnection();
        // setDoOutput turns the request into a POST. Reading and closing the input sends it and
        // waits for the answer.
        c.setDoOutput(true);
        c.getInputStream().close();
    }

    private Backend.QueueEntry entry() {
        return backend.queue.get("rep1");
    }

    private String started() {
        // Throws when the screen has started no activity.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static boolean sent() {
        return "Message Sent".equals(latestToast());
    }

    private static List<File> recordings() {
        // Recordings are looked up in IQ-Connect on external storage through Home's file lister,
        // which the tests count.
        return HomeActivity.getListFiles(new File(Environment.getExternalStorageDirectory(), "IQ-Connect"));
    }

    private int videoBitRate() {
        // Reads the streamer's private field, so the value is the bit rate the streamer itself
        // holds.
        return ReflectionHelpers.getField(a.mStreamer, "mVideoBitRate");
    }

    private static boolean toast(String text) {
        return ShadowToast.showedToast(text);
    }

    @Test
    public void openingWithWatermarkAndStoredResolution() {
        // WMarkStatus 0 with a logo served by the backend must put exactly one overlay on the GL
        // streamer.
        store("WMarkStatus", "0", "WMarkLogo", backend.baseUrl() + "img/watermark-citynews.png");
        open();
        assertTrue(toast("Video size: 720x480"));
        assertEquals("720x480 - LD - H.264", text(R.id.Resolution));
        // Only one camera exists in this test, so flip stays hidden.
        assertEquals(View.GONE, a.mFlipButton.getVisibility());
        assertEquals(1, ((Object[]) ReflectionHelpers.getField(a.mStreamerGL, "mOverlays")).length);

        // applyRes 2 with ApplyRes true picks the 1280x720 entry, whose bit rate is 2500 * 1024.
        SharedHelper.putBoolKey(app, "ApplyRes", true);
        SharedHelper.putIntKey(app, "applyRes", 2);
        // Pause and resume make the screen apply the stored resolution.
        controllers.get(0).pause().resume();
        Robo.until("stored size", () -> "1280x720 - LD - H.264".equals(text(R.id.Resolution)));
        assertEquals(2500 * 1024, videoBitRate());
    }

    @Test
    public void resolutionListErrorStillStartsTheCamera() {
        // A base URL under none/ makes the resolution list request fail, yet the camera must still
        // start.
        System.setProperty("reporter.baseUrl", backend.baseUrl() + "none/");
        open();
        assertTrue(toast("Network Error!"));
    }

    @Test
    public void noNetworkRecheckAfterPauseReleasesTheStream() {
        open();
        // A null active network makes the device report no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(R.id.btn_capture);
        Robo.until("refused", () -> toast("No network connection"));
        controllers.get(0).pause();
        // 20 s of main-looper time with the screen paused must bring up the No Internet Connection
        // toast.
        idleFor(20000);
        assertTrue(toast("No Internet Connection"));
        controllers.get(0).resume();
    }

    @Test
    public void liveSlotRefusedThenCancelledBeforeAndAfterLive() throws Exception {
        open();
        mode(2);
        assertEquals("Live", a.toogleOptions);
        // queueLimit 0 makes the channel refuse the slot. The toast quotes the limit and the
        // channel name.
        backend.channels.get("1").queueLimit = 0;
        tap(R.id.btn_capture);
        Robo.until("refusal", () -> toast("All 0 slots of City News are taken, please try again later"));
        // A refused slot leaves no connection object.
        assertNull(a.connection);
        backend.channels.get("1").queueLimit = 1;
        stream();
        assertTrue(toast("Assigned to Queue"));
        // The RTMP URL ends in channel_user, here 1_rep1.
        assertEquals("rtmp://127.0.0.1:1935/live/1_rep1", a.connection.url);
        poll("queued badge", () -> "IN QUEUE".equals(text(R.id.live_text)));

        producer("comment", "&comment=Hold+on");
        poll("comment", () -> a.CommentLnr.isShown() && "Hold on".equals(text(R.id.comments)));
        long t = SystemClock.uptimeMillis();
        // Each row is an action and an x position. Event times run from t plus x / 3 ms, so the
        // finger moves right from 10 to 300 px in 100 ms, which must dismiss the comment.
        int[][] swipe = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_UP, 300}};
        for (int[] e : swipe) {
            a.CommentLnr.dispatchTouchEvent(MotionEvent.obtain(t, t + e[1] / 3, e[0], e[1], 10, 0));
        }
        assertFalse(a.CommentLnr.isShown());
        // Dismissing the comment also clears it on the backend.
        Robo.until("comment removed", () -> entry().pendingComment == null);

        producer("cancel", "");
        // Cancelled while still queued, the screen finishes to Home and the entry records
        // CANCELLED_BEFORE_LIVE.
        poll("home", a::isFinishing);
        assertEquals(HomeActivity.class.getName(), started());
        assertEquals(Backend.StreamState.CANCELLED_BEFORE_LIVE, entry().state);

        // A second screen in the same test; its controller is kept for tearDown as well.
        open();
        mode(2);
        stream();
        producer("live", "");
        poll("live badge", () -> "LIVE".equals(text(R.id.live_text)));
        // The live dot blinks through an animation once the badge reads LIVE.
        assertNotNull(a.btnlivedot.getAnimation());
        producer("comment", "&comment=Now%3F");
        poll("comment", a.CommentLnr::isShown);
        tap(R.id.decline);
        Robo.until("declined", () -> entry().pendingComment == null && backend.replies.containsKey("rep1"));
        // Decline sends the single reply No.
        assertEquals(List.of("No"), backend.replies.get("rep1"));
        producer("cancel", "");
        poll("home", a::isFinishing);
        assertEquals(HomeActivity.class.getName(), started());
        assertEquals(Backend.StreamState.CANCELLED_AFTER_LIVE, entry().state);
    }

    @Test
    public void commentAcceptedAndPresetAndTypedReplies() throws Exception {
        open();
        stream();
        producer("comment", "&comment=Ready%3F");
        poll("comment", () -> a.CommentLnr.isShown() && "Ready?".equals(text(R.id.comments)));
        // Resetting makes sent() see only the Message Sent toast caused by the next tap.
        ShadowToast.reset();
        tap(R.id.accept);
        Robo.until("accepted", () -> entry().pendingComment == null && sent());

        tap(R.id.send_message);
        assertTrue(a.MessageLnr.isShown());
        // Lets the preset list start loading before the wait for its rows.
        idleFor(50);
        Robo.until("presets", () -> a.MessageRecyclerView.getChildCount() > 0);
        ShadowToast.reset();
        a.MessageRecyclerView.getChildAt(0).performClick();
        Robo.until("preset sent", MainActivityGLESTest::sent);
        tap(R.id.send_message);
        TextView input = a.findViewById(R.id.input_msg_here);
        tap(R.id.send_myMsg);
        // Sending with an empty field sets the Enter Message error and sends nothing.
        assertEquals("Enter Message", input.getError().toString());
        input.setText("On my way");
        ShadowToast.reset();
        tap(R.id.send_myMsg);
        Robo.until("typed sent", MainActivityGLESTest::sent);
        // The replies arrive in order: Yes from accept, then the preset row 0 text, then the typed
        // text.
        assertEquals(List.of("Yes", "Ready to go live", "On my way"), backend.replies.get("rep1"));
    }

    @Test
    public void liveAndSaveRecordsAndStopEndsTheStream() throws Exception {
        open();
        stream();
        // Channel 1's LD setting gives StreamConditionerMode1 at a video bit rate of 2000000.
        assertTrue(a.mConditioner instanceof StreamConditionerMode1);
        assertEquals(2000000, videoBitRate());
        assertEquals(View.VISIBLE, a.btnrecord.getVisibility());
        List<File> files = recordings();
        // Live and save, the default mode here, writes one recording while streaming.
        assertEquals(1, files.size());
        producer("comment", "&comment=Wrap+up");
        poll("comment", () -> a.CommentLnr.isShown() && "Wrap up".equals(text(R.id.comments)));
        // Another 5 s with no action removes the comment by itself.
        idleFor(5000);
        Robo.until("removed after 5 s", () -> entry().pendingComment == null);

        tap(R.id.btn_capture);
        // Stopping marks the entry STOPPED and toasts where the recording was saved.
        Robo.until("stopped", () -> toast("Your Live streaming has been Stopped"));
        assertEquals(Backend.StreamState.STOPPED, entry().state);
        assertTrue(toast("Video saved to " + files.get(0)));
        assertEquals("Start", a.mCaptureButton.getText().toString());
    }

    @Test
    public void saveModeRecordsAFileHomeLists() {
        open();
        mode(3);
        // Choosing mode 3 toasts its name.
        assertEquals("Save", latestToast());
        tap(R.id.btn_capture);
        assertEquals("Stop", a.mCaptureButton.getText().toString());
        assertEquals(View.VISIBLE, a.btnrecord.getVisibility());
        assertNotNull(a.btnRecdot.getAnimation());
        tap(R.id.btn_capture);
        assertEquals("Start", a.mCaptureButton.getText().toString());
        // Save mode never asks the backend for a slot.
        assertTrue(backend.queue.isEmpty());
        List<File> files = recordings();
        assertEquals(1, files.size());
        assertTrue(toast("Video saved to " + files.get(0)));
        // Mode 1 switches back, and its option name is LiveNSave.
        mode(1);
        assertEquals("LiveNSave", a.toogleOptions);
    }

    @Test
    public void muteFlashFlipAndWhiteBalanceReachTheStreamer() {
        // A second, front-facing camera makes flip visible.
        camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        open();
        tap(R.id.btn_mute);
        // mSilence is true after one tap on mute.
        assertTrue((Boolean) ReflectionHelpers.getField(a.mStreamer, "mSilence"));
        tap(R.id.btn_flash);
        assertEquals("torch", a.mStreamer.getCameraParameters().getFlashMode());
        tap(R.id.btn_flash);
        assertEquals("off", a.mStreamer.getCameraParameters().getFlashMode());
        assertEquals(View.VISIBLE, a.mFlipButton.getVisibility());
        tap(R.id.btn_flip);
        assertEquals("1", a.mStreamer.getActiveCameraId());

        tap(R.id.btn_wblist);
        ListView list = a.findViewById(R.id.WBList);
        // List item 4 must be daylight. Capture is awaited again before the parameter is read.
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
        capturing();
        assertEquals("daylight", a.mStreamer.getCameraParameters().getWhiteBalance());
    }

    @Test
    public void zoomByIndexOnACameraWithoutFlash() {
        Camera.Parameters p = Camera.open(0).getParameters();
        // Removes every key starting with flash-mode, values included, from camera 0 before the
        // screen opens, so the screen sees a camera with no flash.
        p.unflatten(p.flatten().replaceAll("flash-mode[^;]*;?", ""));
        open();
        // Index 1 is ratio 150, shown as 1.5x.
        a.onZoomClick1(1);
        assertEquals("1.5x", text(R.id.zoom_ratio));
    }

    @Test
    public void bluetoothAndAResolutionPickedWhileLive() {
        open();
        tap(R.id.bt_toggle);
        assertTrue(SettingsUtils.useBluetooth(a));
        // Switching to Bluetooth stops audio capture until SCO reports connected.
        assertFalse(a.isAudioCaptureStarted());
        app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        capturing();
        tap(R.id.bt_toggle);
        assertFalse(SettingsUtils.useBluetooth(a));
        capturing();

        stream();
        tap(R.id.ResolutionImg);
        idleFor(50);
        // Four resolutions are expected, and row 1 is 854x480.
        Robo.until("resolution list", () -> a.recyclerView.getChildCount() == 4);
        ((ViewGroup) a.recyclerView.getChildAt(1)).getChildAt(0).performClick();
        // Choosing while live stores index 1, stops the stream, and after about 1.5 s queues it
        // again with the new resolution.
        assertEquals(1, SharedHelper.getIntKey(app, "applyRes"));
        assertEquals("854x480 - LD - H.264", text(R.id.Resolution));
        Robo.until("stopped", () -> entry().state == Backend.StreamState.STOPPED);
        idleFor(1500);
        Robo.until("queued again", () -> entry().state == Backend.StreamState.QUEUED
                && "Stop".contentEquals(a.mCaptureButton.getText()));
        assertEquals("854x480", entry().request.get("resolution"));
    }

    @Test
    public void snapshotSavedAndInSaveAndSendUploaded() throws Exception {
        // Fetches channel 1's settings as a POST and stores the encrypted fields under the keys
        // the screen reads for uploads.
        URLConnection c = new URL(backend.baseUrl() + "ftp_s3_watermark?channel_id=1").openConnection();
        c.setDoOutput(true);
        S3WaterMarkResponse w = new Gson().fromJson(new InputStreamReader(c.getInputStream()), S3WaterMarkResponse.class);
        store("UploadService", w.getUploadService(), "Fiv", w.getIv(), "FKey", w.getSecretKey(),
                "FIP", w.getFtpIp(), "Fport", w.getFtpPort(), "FID", w.getFtpUser(), "Fpass", w.getFtpPwd());
        open();
        tap(R.id.btn_shoot);
        String saved = "Snapshot saved to ";
        Robo.until("saved", () -> String.valueOf(latestToast()).startsWith(saved));
        // The toast text after the prefix is the saved file's path.
        File shot = new File(latestToast().substring(saved.length()));
        assertTrue(shot.getName().endsWith(".jpg") && shot.length() > 0);

        // A long press shows the toggle row, where save and send is chosen.
        assertTrue(a.findViewById(R.id.btn_shoot).performLongClick());
        assertEquals(View.VISIBLE, a.ToggleImgLnr.getVisibility());
        tap(R.id.btn_save_img_send);
        tap(R.id.btn_shoot);
        File folder = new File(backend.ftpRoot, "1/rep1");
        // folder.list() is null until the folder exists, and exactly one jpg named after rep1 must
        // arrive.
        Robo.until("uploaded", () -> folder.list() != null && folder.list().length == 1);
        assertTrue(folder.list()[0].matches("rep1_.*\\.jpg"));
    }

    @Test
    public void laConditionerClimbsAndStatisticsShowRateLossAndClock() throws Exception {
        // Channel 2 with LA gives StreamConditionerMode2, which starts at 400000.
        signIn("rep2", "Ben", "2", "Metro TV", "LA");
        open();
        // The libstream link property is set to 10 for the first samples and cleared below.
        System.setProperty("libstream.linkKbps", "10");
        stream();
        assertTrue(a.mConditioner instanceof StreamConditionerMode2);
        assertEquals(400000, videoBitRate());
        // The statistics compare two runs, so a short sleep separates them.
        a.mUpdateStatistics.run();
        Thread.sleep(100);
        a.mUpdateStatistics.run();
        TextView status = a.findViewById(R.id.connection_status);
        assertEquals("30 fps", text(R.id.fps));
        // Yellow marks the low rate; white, checked below, marks the recovered one.
        assertEquals(Color.YELLOW, status.getCurrentTextColor());
        assertTrue(status.getText().toString().matches("\\d+ Kbps"));
        assertTrue(text(R.id.broadcast_time).matches("00:00:0\\d"));

        System.clearProperty("libstream.linkKbps");
        idleFor(6000); // lossy, clean, clean
        // After recovery, the conditioner has climbed from 400000 to 1200000.
        assertEquals(1200000, videoBitRate());
        a.mUpdateStatistics.run();
        Thread.sleep(50);
        a.mUpdateStatistics.run();
        assertEquals(Color.WHITE, status.getCurrentTextColor());
        // Rates of 1 Mbps or more are shown in Mbps with two decimals.
        assertTrue(status.getText().toString().matches("1\\.\\d\\d Mbps"));
    }

    @Test
    public void batteryLevelAndBackTwiceLeaves() {
        open();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 3).putExtra(BatteryManager.EXTRA_SCALE, 4));
        idleFor(0);
        // Level 3 on scale 4 is 75 percent.
        assertEquals(75, (int) ReflectionHelpers.getField(a.findViewById(R.id.batteryMeter), "chargeLevel"));

        tap(R.id.bt_back);
        assertEquals("Press back again to leave", latestToast());
        // Waiting 2.1 s makes the next press count as a first press again, so it only warns and
        // the press after it leaves.
        idleFor(2100);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        tap(R.id.bt_back);
        assertTrue(a.isFinishing());
        // Leaving opens LiveDetailsActivity.
        assertEquals(LiveDetailsActivity.class.getName(), started());
    }

    @Test
    public void connectionSchemesAndZoomClamps() {
        open();
        // rtmp, upper-case RTSP and srt URLs all give a non-negative result.
        assertTrue(a.createConnection(new Connection("a", "rtmp://127.0.0.1/live/s")) >= 0);
        assertTrue(a.createConnection(new Connection("b", "RTSP://127.0.0.1:554/s")) >= 0);
        assertTrue(a.createConnection(new Connection("c", "srt://127.0.0.1:9000?streamid=s")) >= 0);
        // An http URL gives -1 and a retry toast naming the connection, and a URL with no scheme
        // also gives -1.
        assertEquals(-1, a.createConnection(new Connection("web", "http://127.0.0.1/s")));
        assertEquals("web: cannot connect now, trying again later", latestToast());
        assertEquals(-1, a.createConnection(new Connection("bare", "127.0.0.1/s")));

        TextView zoom = a.findViewById(R.id.zoom_ratio);
        // The label stays hidden after 2f and reads 2.0x after 3f. 100f clamps to the top ratio,
        // 3.0x, and 0.01f goes back to index 0 and hides the label.
        assertTrue(a.zoom1(2f));
        assertEquals(View.GONE, zoom.getVisibility());
        a.zoom1(3f);
        assertEquals("2.0x", zoom.getText().toString());
        assertEquals(View.VISIBLE, zoom.getVisibility());
        a.zoom1(100f);
        assertEquals("3.0x", zoom.getText().toString());
        a.zoom1(0.01f);
        assertEquals(0, a.mStreamer.getCameraParameters().getZoom());
        assertEquals(View.GONE, zoom.getVisibility());
    }
}
