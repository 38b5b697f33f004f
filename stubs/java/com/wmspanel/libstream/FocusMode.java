/**
 * Stand-in for the streaming library's camera focus and white balance settings: called members only,
 * written from the app's callers. With the old camera API the modes are Camera.Parameters values
 * (applied when the camera supports them); with camera2 they are CaptureRequest control modes.
 */
package com.wmspanel.libstream;

public class FocusMode {
    public String focusMode;
    public String whiteBalanceMode;
    public int focusMode2;
    public int awbMode2;
}
