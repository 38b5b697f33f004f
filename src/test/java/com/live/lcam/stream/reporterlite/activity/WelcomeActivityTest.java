/*
 * Exercises the start-up screen: the connectivity check, the settings fetch, the forced-update
 * gate, automatic sign-in, and the logout cycle that brings the sign-in form back. Each test
 * starts a local backend, points reporter.baseUrl at it and stores the device token "token-1".
 * Network answers arrive on other threads, so the helper until keeps advancing the main looper's
 * clock in 250 ms steps until a condition holds. nextStarted removes and returns the next intent
 * started through the application, which lets launchWelcome return the first screen the start-up
 * opens.
 */
package com.live.lcam.stream.reporterlite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.live.lcam.stream.reporterlite.R;
import com.live.lcam.stream.reporterlite.SinchService.SinchService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import utils.SharedHelper;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0, 0);
        System.setProperty("reporter.baseUrl", backend.baseUrl());
        app = ApplicationProvider.getApplicationContext();
        // Sign-ins carry this stored token. The logout test later finds it on the backend's record
        // for rep1.
        SharedHelper.putKey(app, "device_token", "token-1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Runs the main looper, moving its clock on, until the condition holds (network answers come from other threads). */
    static void until(String what, BooleanSupplier condition) {
        // The limit is 20 s of wall-clock time, while the looper's clock can run further ahead.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Advancing the looper's clock runs delayed posts that are due, and the short real
            // sleep gives the other threads time to deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Intent nextStarted() {
        // Uses the application's shadow, so intents started by any activity are seen. Each call
        // consumes the intent it returns.
        return shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
    }

    static String startedClass(Intent intent) {
        // Returns null for a null intent, so the result can be compared directly.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static boolean firstRun(Context context) {
        // Defaults to true, so a missing flag counts as a first run.
        return context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getBoolean("isFirstRun", true);
    }

    private Intent launchWelcome() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The one-element array lets the lambda keep the intent it polled, since polling again
        // would consume the next one.
        Intent[] started = new Intent[1];
        until("the start-up to open a screen", () -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    @Test
    public void withoutNetworkSaysSoAndChecksNothing() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the screen only shows a toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        until("the toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("No Internet Connection!!", ShadowToast.getTextOfLatestToast());

        // Even after 5 s of looper time, no screen has been started and the activity has not
        // finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(nextStarted());
        assertFalse(activity.isFinishing());
    }

    /** Waits for the screen's connectivity answer. */
    private static ActivityController<WelcomeActivity> connected(ActivityController<WelcomeActivity> welcome) {
        // Reads the screen's private field "state" by reflection; it is non-null once the
        // connectivity answer has arrived.
        until("the connectivity", () -> ReflectionHelpers.getField(welcome.get(), "state") != null);
        return welcome;
    }

    /** Runs the looper through 7.5 s of its clock over 3 s, time for any answer to come. */
    private static void idleAWhile() throws InterruptedException {
        // Thirty passes move the looper's clock 7.5 s (30 × 250 ms) while taking about 3 s of real
        // time (30 × 100 ms).
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(100);
        }
    }

    @Test
    public void checksOnceWhenResumedOrReconnectedAndNotAfterLeaving() throws InterruptedException {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This screen is destroyed after its connectivity answer, so nothing it would start may
        // show up later.
        connected(Robolectric.buildActivity(WelcomeActivity.class).setup()).pause().stop().destroy();
        idleAWhile();
        assertNull(nextStarted());

        ActivityController<WelcomeActivity> welcome = connected(Robolectric.buildActivity(WelcomeActivity.class).setup()).pause();
        // Clearing the field while paused makes the resume have to produce a fresh answer.
        ReflectionHelpers.setField(welcome.get(), "state", null);
        connected(welcome.resume());
        // Across both screens built so far, exactly one network callback is registered.
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        // Reports a connected Ethernet network, then calls onAvailable on every registered
        // callback, as a reconnect would.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(cm).getNetworkCallbacks().forEach(callback -> callback.onAvailable(null));
        until("the sign-in form", () -> SignInActivity.class.getName().equals(startedClass(nextStarted())));
        // After the sign-in form opens, another 7.5 s of looper time must start nothing more.
        idleAWhile();
        assertNull(nextStarted());
    }

    @Test
    public void firstRunStoresTheSettingsAndOpensTheSignInForm() {
        // The first run with the default backend ends at the sign-in form.
        Intent started = launchWelcome();

        assertEquals(SignInActivity.class.getName(), startedClass(started));
        // The Sinch values land in SinchService's static fields and in the shared preferences
        // alongside the contact email and the privacy text.
        assertEquals("local-sinch-key", SinchService.APP_KEY);
        assertEquals("local-sinch-secret", SinchService.APP_SECRET);
        assertEquals("sandbox.local", SinchService.ENVIRONMENT);
        assertEquals("local-sinch-key", SharedHelper.getKey(app, "SinchKey"));
        assertEquals("desk@reporter.example", SharedHelper.getKey(app, "ContactEmail"));
        assertEquals(backend.settings.get("privacy"), SharedHelper.getKey(app, "PandC"));
    }

    @Test
    public void forcedNewerVersionShowsTheUpdateDialogWhoseUpdateOpensTheStore() {
        // Forcing is enabled and the latest code is 15, which the next test shows counts as newer
        // than the app's.
        backend.version.put("force_update", "Enable");
        backend.version.put("latest_version_code", "15");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        until("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New Version Available! 5.0.0", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button click before the started intents are checked.
        shadowOf(Looper.getMainLooper()).idle();

        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(backend.version.get("url"), store.getDataString());
        // Only the store intent was started, and no sign-in form after it.
        assertNull("the sign-in form is not opened", nextStarted());
    }

    @Test
    public void updateIsOnlyForcedWhenEnabledAndNewer() {
        backend.version.put("force_update", "Enable");
        // Code 14 with forcing enabled, and code 99 with forcing disabled, both lead straight to
        // the sign-in form without a dialog.
        backend.version.put("latest_version_code", "14");
        assertEquals(SignInActivity.class.getName(), startedClass(launchWelcome()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        backend.version.put("force_update", "Disable");
        backend.version.put("latest_version_code", "99");
        assertEquals(SignInActivity.class.getName(), startedClass(launchWelcome()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void signedInUserIsSignedInAtRestartAndLogoutBringsTheFormBack() {
        SignInActivity form = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((TextView) form.findViewById(R.id.txt_user_id)).setText("rep1");
        ((TextView) form.findViewById(R.id.txt_password)).setText("secret1");
        // A manual sign-in as rep1 finishes the form and opens Home.
        form.findViewById(R.id.btn_sign_in).performClick();
        until("the sign-in", () -> form.isFinishing());
        assertEquals(HomeActivity.class.getName(), startedClass(nextStarted()));
        // Clearing the channel name means the restart's sign-in has to store "City News" again.
        SharedHelper.putKey(app, "ChannelName", "");

        // restart: no form, signed in again with the stored user id and password
        assertEquals(HomeActivity.class.getName(), startedClass(launchWelcome()));
        assertEquals("City News", SharedHelper.getKey(app, "ChannelName"));
        assertEquals("token-1", backend.reporters.get("rep1").deviceToken);

        // logout from Home's drawer asks first
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs Home's start-up posts and drops the intent they start, so the later null check sees
        // only what the logout click starts.
        shadowOf(Looper.getMainLooper()).idle();
        nextStarted();
        View logout = findText(home.getWindow().getDecorView(), "LogOut");
        ((View) logout.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is started before the confirmation.
        assertNull(nextStarted());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Do you really wish to logout?",
                ((TextView) ask.findViewById(R.id.andex_message)).getText().toString());
        // Confirming opens the sign-in form and sets the first-run flag back to true.
        ask.findViewById(R.id.andex_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SignInActivity.class.getName(), startedClass(nextStarted()));
        assertTrue(firstRun(app));

        // the next start shows the form again
        assertEquals(SignInActivity.class.getName(), startedClass(launchWelcome()));
    }

    private static View findText(View view, String text) {
        // contentEquals compares against the CharSequence directly, so styled text matches without
        // calling toString.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void automaticSignInRefusedOpensTheFormOrShowsTheBlock() {
        // Clearing the first-run flag makes the start-up sign in with the stored user id and
        // password. With rep1's stale password it falls back to the form with a toast and resets
        // the flag.
        app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).apply();
        SharedHelper.putKey(app, "UserID", "rep1");
        SharedHelper.putKey(app, "UserPass", "an-old-password");
        assertEquals(SignInActivity.class.getName(), startedClass(launchWelcome()));
        assertEquals("Invalid user id or password", ShadowToast.getTextOfLatestToast());
        assertTrue(firstRun(app));

        app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).apply();
        // With rep3's credentials, the start-up shows the block dialog and starts no screen.
        SharedHelper.putKey(app, "UserID", "rep3");
        SharedHelper.putKey(app, "UserPass", "secret3");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        until("the block dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Your account is blocked",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(nextStarted());
    }
}
