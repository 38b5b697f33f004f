package utils;

import android.content.Context;

import com.wmspanel.libstream.Streamer;
import com.wmspanel.libstream.StreamerGLBuilder;

import helper.CameraInfo;

import java.util.List;

/**
 * Gives the streamer builder its cameras: the active one first at the chosen size, then the others
 * (the flip button switches between them) at the nearest size they record at.
 */
public class CameraListUtils {

    /** True when there is more than one camera, so a flip is possible. */
    public static boolean addCameras(Context context, StreamerGLBuilder builder, List<CameraInfo> cameraList,
                                     CameraInfo activeCameraInfo, Streamer.Size videoSize, boolean camera2) {
        builder.addCamera(new StreamerGLBuilder.CameraConfig(activeCameraInfo.cameraId, videoSize));
        for (CameraInfo info : cameraList) {
            if (info.cameraId.equals(activeCameraInfo.cameraId)) {
                continue;
            }
            builder.addCamera(new StreamerGLBuilder.CameraConfig(info.cameraId, nearestSize(info, videoSize)));
        }
        return cameraList.size() > 1;
    }

    /** The same size, else the largest one of the same ratio below it, else any one below it, else the first. */
    private static Streamer.Size nearestSize(CameraInfo info, Streamer.Size wanted) {
        Streamer.Size sameRatio = null;
        Streamer.Size smaller = null;
        for (Streamer.Size size : info.recordSizes) {
            if (size.equals(wanted)) {
                return size;
            }
            if (size.width <= wanted.width && size.height <= wanted.height) {
                if (Math.abs(size.getRatio() / wanted.getRatio() - 1) < 0.01
                        && (sameRatio == null || size.width > sameRatio.width)) {
                    sameRatio = size;
                }
                if (smaller == null || size.width * size.height > smaller.width * smaller.height) {
                    smaller = size;
                }
            }
        }
        if (sameRatio != null) {
            return sameRatio;
        }
        if (smaller != null) {
            return smaller;
        }
        return info.recordSizes.length > 0 ? info.recordSizes[0] : wanted;
    }
}
