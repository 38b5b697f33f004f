/*
 * Turns one Dexter permission report into calls on the home activity, one call per permission,
 * with every granted permission reported before any denied one.
 */
package utils;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.live.lcam.stream.reporterlite.activity.HomeActivity;

import java.util.List;

/**
 * Hands Dexter's answers for HomeActivity's permission request back to HomeActivity: each
 * granted and each denied permission, and the token when a rationale should be shown.
 */
public class MainSampleMultiplePermissionListener implements MultiplePermissionsListener {

    /**
     * The activity is held for the listener's whole life; each callback reports straight to it.
     */
    private final HomeActivity activity;

    public MainSampleMultiplePermissionListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        for (PermissionGrantedResponse response : report.getGrantedPermissionResponses()) {
            activity.showPermissionGranted(response.getPermissionName());
        }
        for (PermissionDeniedResponse response : report.getDeniedPermissionResponses()) {
            // The permanent-denial flag lets the activity tell a denial it may ask about again
            // from one where the user chose not to be asked again.
            activity.showPermissionDenied(response.getPermissionName(), response.isPermanentlyDenied());
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        // The list of requested permissions is dropped; the activity gets only the token, with
        // which it continues or cancels the pending request.
        activity.showPermissionRationale(token);
    }
}
