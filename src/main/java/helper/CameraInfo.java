package helper;

import com.wmspanel.libstream.Streamer;

/**
 * One of the device's cameras: its id (the old camera API's index, or the camera2 id), whether it
 * faces the user, the sizes it records at and its frame rate ranges.
 */
public class CameraInfo {
    public String cameraId;
    public boolean frontFacing;
    public Streamer.Size[] recordSizes;
    public Streamer.FpsRange[] fpsRanges;
}
