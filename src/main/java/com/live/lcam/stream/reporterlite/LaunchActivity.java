/*
 * Opens the live screen only after the camera, microphone and storage permissions are granted,
 * using generated dispatcher code. onCreate hands the activity to the dispatcher. The dispatcher
 * then calls launch once all three permissions are held, or onDenied or onNeverAskAgain after the
 * user answers. Each of the three ends by finishing this screen.
 */
package com.live.lcam.stream.reporterlite;

import android.Manifest;
import android.os.Bundle;
import android.widget.Toast;

import com.live.lcam.stream.reporterlite.activity.BaseActivity;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * The step between the live set-up and the live screen: it opens MainActivityGLES once the camera,
 * microphone and storage permissions are held, asking for them first through
 * LaunchActivityPermissionsDispatcher.
 */
@RuntimePermissions
public class LaunchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the permissions are already granted, launch runs straight from here. Otherwise the
        // system asks the user, and the answer arrives through onRequestPermissionsResult.
        LaunchActivityPermissionsDispatcher.launchWithPermissionCheck(this);
    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void launch() {
        MainActivityGLES.show(this);
        // Finishing here means Back from the live screen does not return to this step.
        finish();
    }

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onDenied() {
        Toast.makeText(this, "Camera, microphone and storage permissions are needed to go live", Toast.LENGTH_LONG).show();
        finish();
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onNeverAskAgain() {
        Toast.makeText(this, "Allow the camera, microphone and storage permissions in the app settings to go live", Toast.LENGTH_LONG).show();
        // This path differs from onDenied only in its message: the system will no longer ask, so
        // the user must grant the permissions in settings.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The answer must be passed to the dispatcher, or none of the annotated methods would run
        // after a request.
        LaunchActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
