/**
 * Stand-in for the calling service's missing-permission error: called members only, written from
 * the app's caller (HomeActivity).
 */
package com.sinch.android.rtc;

public class MissingPermissionException extends RuntimeException {

    private final String requiredPermission;

    public MissingPermissionException(String requiredPermission) {
        super("Missing permission " + requiredPermission);
        this.requiredPermission = requiredPermission;
    }

    public String getRequiredPermission() {
        return requiredPermission;
    }
}
