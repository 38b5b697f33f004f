/*
 * Drives the live-details screen under Robolectric against a local Backend that is started fresh
 * for each test, with channel 1 stored before any screen opens. Each test opens the screen through
 * launch, which waits for the resolution spinner to fill and then drains the activities started so
 * far, so started() and startedScreen() see only what the test's own actions opened. The tests
 * cover saved fields and spinner choices written back to SharedHelper, the info popup and traffic
 * formatting, and the fused-location callback feeding GetAddressIntentService into the location
 * field. They also cover the Do Not Disturb prompt on Next, the drawer menu and the back key.
 */
package com.live.lcam.stream.reporterlite.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import backend.Backend;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.navigation.NavigationView;
import com.live.lcam.stream.reporterlite.AboutUs;
import com.live.lcam.stream.reporterlite.AddPresetMessageFragment;
import com.live.lcam.stream.reporterlite.ContactUs;
import com.live.lcam.stream.reporterlite.LaunchActivity;
import com.live.lcam.stream.reporterlite.R;

import helper.GetAddressIntentService;

import java.util.Collections;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import testsupport.Robo;
import utils.SharedHelper;

@RunWith(RobolectricTestRunner.class)
public class LiveDetailsActivityTest {

    /**
     * The Robolectric application context: SharedHelper keys, granted permissions and the queues
     * of started activities and services are all set or read through it.
     */
    private final Application app = ApplicationProvider.getApplicationContext();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // The backend's base URL is published as the reporter.baseUrl property and the channel key
        // is stored before launch builds any screen; tearDown stops the backend, so each test
        // starts from the backend's own data.
        backend = Backend.start(0, 0);
        System.setProperty("reporter.baseUrl", backend.baseUrl());
        SharedHelper.putKey(app, "ChannelID", "1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Opens the screen once the resolutions arrived; forgets what was started so far. */
    private LiveDetailsActivity launch() {
        // setup() runs the activity through create, start and resume, but the resolutions arrive
        // later, which is why the spinner's adapter is awaited below.
        LiveDetailsActivity activity = Robolectric.buildActivity(LiveDetailsActivity.class).setup().get();
        Spinner resolutions = activity.findViewById(R.id.resolution_spinner);
        Robo.until("resolutions", () -> resolutions.getAdapter() != null);
        // The empty body is deliberate: each started() call pops one intent from the application's
        // queue, so the loop drains it until null.
        while (started() != null) {
        }
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView view(LiveDetailsActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(LiveDetailsActivity activity, int id) {
        return view(activity, id).getText().toString();
    }

    /**
     * Returns null once the queue is empty, which launch and the assertNull checks rely on.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Throws a NullPointerException when nothing was started, so a test that expected a screen
     * fails at this point.
     */
    private String startedScreen() {
        return started().getComponent().getClassName();
    }

    /**
     * Clicks a button in the most recently shown dialog, then runs the main looper so that
     * whatever the click posted has happened before the next assertion.
     */
    private static void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    @Test
    public void savedFieldsAndResolutions() {
        SharedHelper.putKey(app, "EventName", "Harbour fire");
        SharedHelper.putKey(app, "EventLocation", "fire, harbour");
        // applyRes holds the resolution index: the stored 2 must come back as the spinner's
        // selection, and choosing position 1 writes 1 back.
        SharedHelper.putIntKey(app, "applyRes", 2);
        LiveDetailsActivity activity = launch();
        assertEquals("Harbour fire", text(activity, R.id.input_eventname));
        assertEquals("fire, harbour", text(activity, R.id.input_tags));
        Spinner resolutions = activity.findViewById(R.id.resolution_spinner);
        assertEquals("1080p", resolutions.getItemAtPosition(3));
        assertEquals(2, resolutions.getSelectedItemPosition());
        resolutions.setSelection(1);
        idle();
        assertEquals(1, SharedHelper.getIntKey(app, "applyRes"));
        // no HEVC encoder on this device: no codec picker
        assertEquals(View.GONE, activity.findViewById(R.id.codec_pv).getVisibility());
    }

    @Test
    public void codecPickerWithHevcEncoder() {
        // Registers one HEVC video encoder with the shadow codec list before launch. With it the
        // codec row is visible, and choosing position 1 shows HEVC and stores CodecValue 1.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("hevc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, 1920, 1080))
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).setColorFormats(new int[0]).build())
                .build());
        LiveDetailsActivity withHevc = launch();
        assertEquals(View.VISIBLE, withHevc.findViewById(R.id.codec_pv).getVisibility());
        Spinner codec = withHevc.findViewById(R.id.codec_spinner);
        codec.setSelection(1);
        idle();
        assertEquals("HEVC", codec.getSelectedItem());
        assertEquals(1, SharedHelper.getIntKey(app, "CodecValue"));
    }

    @Test
    public void infoTableAndTrafficUnits() {
        LiveDetailsActivity activity = launch();
        activity.findViewById(R.id.stream_details_info).performClick();
        idle();

        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        TableLayout table = popup.findViewById(R.id.table_details);
        // The table holds four rows, and the first one is checked cell by cell: the 360p size,
        // then the video and audio bitrates.
        assertEquals(4, table.getChildCount());
        TableRow first = (TableRow) table.getChildAt(0);
        String[] cells = {"360p (640×360)", "Video 800K", "Audio 64K"};
        for (int i = 0; i < cells.length; i++) {
            assertEquals(cells[i], ((TextView) first.getChildAt(i)).getText().toString());
        }
        popup.findViewById(R.id.btn_ok).performClick();
        assertFalse(popup.isShowing());

        // The unit goes up by a factor of 1024 per step: 500 stays in bytes with a leading space,
        // 1536/1024 gives 1.5KB, 3145728/1048576 gives 3.0MB and 2147483648/1073741824 gives
        // 2.0GB. The last value needs a long literal because it is above the int range.
        assertEquals(" 500B", activity.trafficToString(500));
        assertEquals("1.5KB", activity.trafficToString(1536));
        assertEquals("3.0MB", activity.trafficToString(3145728));
        assertEquals("2.0GB", activity.trafficToString(2147483648L));
    }

    /** A fix as the fused provider delivers it; returns the service it started. */
    private Intent deliverFix(LiveDetailsActivity activity, Location fix) {
        // Reads the private locationCallback by reflection and calls it the way the fused provider
        // would. The service the activity starts in reply is popped from the queue, which gives
        // null if it started none.
        LocationCallback callback = ReflectionHelpers.getField(activity, "locationCallback");
        callback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        return shadowOf(app).getNextStartedService();
    }

    /** Runs GetAddressIntentService, its geocoder knowing the address (or none). */
    private static void runAddressService(Intent intent, Address address) {
        // create() builds the service without handling the intent, so the shadow geocoder's answer
        // can be set first; handleIntent then runs the lookup, and idle lets the activity process
        // the reply.
        IntentServiceController<GetAddressIntentService> service =
                Robolectric.buildIntentService(GetAddressIntentService.class, intent).create();
        Geocoder geocoder = ReflectionHelpers.getField(service.get(), "geocoder");
        // null maps to an empty list, so the geocoder finds no address for the fix.
        shadowOf(geocoder).setFromLocation(address == null ? Collections.emptyList() : Collections.singletonList(address));
        service.handleIntent();
        idle();
    }

    @Test
    public void locationPermissionAndAddress() {
        LiveDetailsActivity refused = launch();
        String[] asked = shadowOf(refused).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        // -1 is PackageManager.PERMISSION_DENIED, given as the answer for the same permissions
        // that were asked.
        refused.onRequestPermissionsResult(2, asked, new int[]{-1});
        assertEquals("Location permission not granted, restart the app if you want the feature",
                ShadowToast.getTextOfLatestToast());
        // the permission dialog's pause and resume ask no more
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(refused);
        instrumentation.callActivityOnResume(refused);
        // assertSame holds only if no new request replaced the refused one.
        assertSame(asked, shadowOf(refused).getLastRequestedPermission().requestedPermissions);

        // With the permission granted before launch, the second screen receives fixes that reach
        // the address service.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LiveDetailsActivity activity = launch();
        TextView location = activity.findViewById(R.id.input_location);
        Location fix = new Location("fused");

        // code 1: no address
        Intent first = deliverFix(activity, fix);
        runAddressService(first, null);
        assertEquals("Address not found, ", ShadowToast.getTextOfLatestToast());
        assertEquals("", location.getText().toString());

        // code 0: no location, asked again
        Intent noLocation = new Intent(first);
        // Dropping add_location makes the service run without a location. The activity answers by
        // starting the service again, and that retry carries the same fix.
        noLocation.removeExtra("add_location");
        runAddressService(noLocation, null);
        Intent retry = shadowOf(app).getNextStartedService();
        assertEquals(fix, retry.getParcelableExtra("add_location"));

        Address address = new Address(Locale.US);
        address.setAddressLine(0, "12 Water Street");
        address.setAddressLine(1, "New York");
        runAddressService(retry, address);
        // The address lines are joined in order, separated by a comma and a space.
        assertEquals("12 Water Street, New York", location.getText().toString());
        // a filled field is not geocoded again
        assertNull(deliverFix(activity, fix));
    }

    @Test
    public void nextAndDoNotDisturb() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Access is refused at first, so Next shows the Do Not Disturb dialog instead of moving
        // on.
        shadowOf(notifications).setNotificationPolicyAccessGranted(false);
        LiveDetailsActivity activity = launch();
        view(activity, R.id.input_eventname).setText("Match day");
        view(activity, R.id.input_tags).setText("sport");
        view(activity, R.id.input_location).setText("Stadium");

        // YES
        activity.findViewById(R.id.next).performClick();
        // YES opens the system notification-policy settings and keeps the screen open without
        // saving, so EventName is still empty.
        clickDialog(R.id.andex_positive);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, started().getAction());
        assertFalse(activity.isFinishing());
        assertEquals("", SharedHelper.getKey(app, "EventName"));

        // SKIP
        activity.findViewById(R.id.next).performClick();
        // Skip saves the three fields under EventName, EventLocation and location, opens
        // LaunchActivity and finishes the screen.
        clickDialog(R.id.andex_negative);
        assertEquals(LaunchActivity.class.getName(), startedScreen());
        assertTrue(activity.isFinishing());
        assertEquals("Match day", SharedHelper.getKey(app, "EventName"));
        assertEquals("sport", SharedHelper.getKey(app, "EventLocation"));
        assertEquals("Stadium", SharedHelper.getKey(app, "location"));

        // with access
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        // With access granted no dialog appears, so one click and an idle are enough to save the
        // fields and move on.
        LiveDetailsActivity again = launch();
        view(again, R.id.input_eventname).setText("Council vote");
        again.findViewById(R.id.next).performClick();
        idle();
        assertEquals(LaunchActivity.class.getName(), startedScreen());
        assertTrue(again.isFinishing());
        assertEquals("Council vote", SharedHelper.getKey(app, "EventName"));

        // before API 23 there is no such access to ask for
        shadowOf(notifications).setNotificationPolicyAccessGranted(false);
        LiveDetailsActivity older = launch();
        int sdk = Build.VERSION.SDK_INT;
        // The SDK level is lowered only around the click and restored before idling, so the
        // version check has to take place within the click itself and the rest of the run sees the
        // real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        older.findViewById(R.id.next).performClick();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        idle();
        assertEquals(LaunchActivity.class.getName(), startedScreen());
    }

    /**
     * Fires a drawer menu item as if it had been tapped, without opening the drawer.
     */
    private static void pick(LiveDetailsActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void navigationMenuAndBack() {
        LiveDetailsActivity activity = launch();
        // The two arrays are parallel: each menu item must open the screen at the same index.
        int[] items = {R.id.nav_message, R.id.nav_profile, R.id.nav_contactUs, R.id.nav_aboutUs};
        Class<?>[] screens = {AddPresetMessageFragment.class, ProfileActivity.class, ContactUs.class, AboutUs.class};
        for (int i = 0; i < items.length; i++) {
            pick(activity, items[i]);
            assertEquals(screens[i].getName(), startedScreen());
        }
        // Logout asks first, so nothing starts until YES is clicked. Then SignInActivity opens
        // with FLAG_ACTIVITY_CLEAR_TOP, and isFirstRun is set in the PREFERENCE file.
        pick(activity, R.id.nav_logout);
        assertNull(started());
        clickDialog(R.id.andex_positive);
        Intent signIn = started();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue((signIn.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getBoolean("isFirstRun", false));

        // Fresh screens are used here because changing the password and pressing back each finish
        // the screen they run on.
        LiveDetailsActivity second = launch();
        pick(second, R.id.nav_change_pass);
        assertEquals(PassResetActivity.class.getName(), startedScreen());
        assertTrue(second.isFinishing());

        LiveDetailsActivity third = launch();
        third.onBackPressed();
        assertEquals(HomeActivity.class.getName(), startedScreen());
        assertTrue(third.isFinishing());
    }
}
