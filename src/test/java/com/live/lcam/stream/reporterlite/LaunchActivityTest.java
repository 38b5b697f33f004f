/*
 * Checks the step that asks for camera, microphone and storage permissions before opening the live
 * screen, MainActivityGLES. launchAsking builds the step without the permissions and confirms that
 * it asked for all three and started nothing. Each test then feeds a result to
 * onRequestPermissionsResult and reads the started intents, the toast and whether the step
 * finished.
 */
package com.live.lcam.stream.reporterlite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    private static final String[] NEEDED = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * -1 is PackageManager.PERMISSION_DENIED for each of the three permissions, and 0, used in
     * grantedOpensLiveScreen, is PERMISSION_GRANTED.
     */
    private static final int[] DENIED = {-1, -1, -1};

    private final Application app = ApplicationProvider.getApplicationContext();

    private boolean liveScreenStarted() {
        // Drains every started intent, so each call sees only the activities started since the
        // previous call.
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(MainActivityGLES.class.getName())) {
                return true;
            }
        }
        return false;
    }

    /** Opens the step without the permissions: it asks. */
    private LaunchActivity launchAsking() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertArrayEquals(NEEDED, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertFalse(liveScreenStarted());
        return activity;
    }

    @Test
    public void grantedOpensLiveScreen() {
        launchAsking().onRequestPermissionsResult(0, NEEDED, new int[]{0, 0, 0});
        assertTrue(liveScreenStarted());

        // With the permissions already granted, the step opens the live screen by itself and
        // finishes without asking.
        shadowOf(app).grantPermissions(NEEDED);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(liveScreenStarted());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusalOrNeverAskAgain() {
        LaunchActivity neverAsk = launchAsking();
        neverAsk.onRequestPermissionsResult(0, NEEDED, DENIED);
        assertEquals("Allow the camera, microphone and storage permissions in the app settings to go live",
                ShadowToast.getTextOfLatestToast());
        assertTrue(neverAsk.isFinishing());

        // The rationale flag starts out false, which after a refusal reads as never ask again.
        // Setting it true for all three permissions makes the next refusal an ordinary denial with
        // its own message.
        for (String permission : NEEDED) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        LaunchActivity denied = launchAsking();
        denied.onRequestPermissionsResult(0, NEEDED, DENIED);
        assertEquals("Camera, microphone and storage permissions are needed to go live", ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());
        // Checked once, after the second refusal; the drain inside the second launchAsking already
        // covered the first refusal.
        assertFalse(liveScreenStarted());
    }
}
