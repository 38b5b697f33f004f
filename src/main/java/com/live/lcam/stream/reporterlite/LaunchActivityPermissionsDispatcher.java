/*
 * Runs LaunchActivity.launch only once the camera, record-audio and external-storage-write
 * permissions are all held, and otherwise asks the system for them under request code 0. The
 * activity must pass its permission result to onRequestPermissionsResult. That method calls launch
 * when every result is a grant, and onNeverAskAgain when no rationale should be shown. Any other
 * outcome calls onDenied.
 */
package com.live.lcam.stream.reporterlite;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class LaunchActivityPermissionsDispatcher {

    private static final int REQUEST_LAUNCH = 0;

    private static final String[] PERMISSION_LAUNCH = new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"};


    private LaunchActivityPermissionsDispatcher() {
    }

    static void launchWithPermissionCheck(LaunchActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_LAUNCH)) {
            target.launch();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_LAUNCH, REQUEST_LAUNCH);
        }
    }

    static void onRequestPermissionsResult(LaunchActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LAUNCH:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.launch();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LAUNCH)) {
                    target.onNeverAskAgain();
                } else {
                    target.onDenied();
                }
                break;
            default:
                break;
        }
    }
}
