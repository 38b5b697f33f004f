/*
 * Builds a CameraInfo for each camera the device reports, filling in its id, facing, record sizes
 * and frame rate ranges from either the old camera API or camera2, chosen by the caller's flag.
 * The old path has to open each camera to read its parameters, and it releases the camera right
 * after. The camera2 path reads characteristics without opening anything. A camera that fails on
 * the old path is left out, while a failure on the camera2 path stops the listing and returns what
 * was gathered so far. So the list can be shorter than the device's camera count, or empty, but it
 * is never null.
 */
package helper;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.util.Log;
import android.util.Range;
import android.util.Size;

import com.wmspanel.libstream.Streamer;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's cameras through the old camera API or camera2.
 */
public class CameraManager {

    private static final String TAG = "CameraManager";

    /**
     * True reads through the camera2 service and false through the old API; either way the caller
     * gets a new list.
     */
    public static List<CameraInfo> getCameraList(Context context, boolean camera2) {
        return camera2 ? getCamera2List(context) : getCamera1List();
    }

    private static List<CameraInfo> getCamera1List() {
        List<CameraInfo> list = new ArrayList<>();
        int count = Camera.getNumberOfCameras();
        for (int i = 0; i < count; i++) {
            Camera camera = null;
            try {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                // Opening is required because the sizes and ranges come only from Parameters; a
                // RuntimeException from a busy or refused camera skips just this index.
                camera = Camera.open(i);
                Camera.Parameters params = camera.getParameters();
                List<Camera.Size> sizes = params.getSupportedVideoSizes();
                // getSupportedVideoSizes returns null when video sizes match preview sizes, so the
                // preview list is used in its place.
                if (sizes == null) {
                    sizes = params.getSupportedPreviewSizes();
                }
                CameraInfo cameraInfo = new CameraInfo();
                cameraInfo.cameraId = Integer.toString(i);
                cameraInfo.frontFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                cameraInfo.recordSizes = new Streamer.Size[sizes.size()];
                for (int j = 0; j < sizes.size(); j++) {
                    cameraInfo.recordSizes[j] = new Streamer.Size(sizes.get(j).width, sizes.get(j).height);
                }
                List<int[]> ranges = params.getSupportedPreviewFpsRange();
                int rangeCount = ranges == null ? 0 : ranges.size();
                cameraInfo.fpsRanges = new Streamer.FpsRange[rangeCount];
                for (int j = 0; j < rangeCount; j++) {
                    int[] range = ranges.get(j);
                    // The old API gives rates times 1000, so {15000, 30000} becomes a 15 to 30
                    // range; integer division drops any fraction, e.g. 7500 gives 7.
                    cameraInfo.fpsRanges[j] = new Streamer.FpsRange(
                            range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] / 1000,
                            range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] / 1000);
                }
                list.add(cameraInfo);
            } catch (RuntimeException e) {
                Log.e(TAG, "Camera " + i + " cannot be opened", e);
            } finally {
                if (camera != null) {
                    camera.release();
                }
            }
        }
        return list;
    }

    private static List<CameraInfo> getCamera2List(Context context) {
        List<CameraInfo> list = new ArrayList<>();
        android.hardware.camera2.CameraManager manager =
                (android.hardware.camera2.CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                CameraInfo cameraInfo = new CameraInfo();
                cameraInfo.cameraId = id;
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // LENS_FACING may be absent; then the camera counts as not front-facing, the same
                // as back and external lenses.
                cameraInfo.frontFacing = facing != null && facing == CameraMetadata.LENS_FACING_FRONT;
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // Sizes for MediaRecorder come first and YUV_420_888 sizes are the fallback; with
                // no map or no sizes the camera is still listed, with an empty size array.
                Size[] sizes = map == null ? null : map.getOutputSizes(MediaRecorder.class);
                if (sizes == null && map != null) {
                    sizes = map.getOutputSizes(ImageFormat.YUV_420_888);
                }
                if (sizes == null) {
                    sizes = new Size[0];
                }
                cameraInfo.recordSizes = new Streamer.Size[sizes.length];
                for (int j = 0; j < sizes.length; j++) {
                    cameraInfo.recordSizes[j] = new Streamer.Size(sizes[j].getWidth(), sizes[j].getHeight());
                }
                Range<Integer>[] ranges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                int rangeCount = ranges == null ? 0 : ranges.length;
                cameraInfo.fpsRanges = new Streamer.FpsRange[rangeCount];
                for (int j = 0; j < rangeCount; j++) {
                    // camera2 ranges are already in frames per second, so no scaling is applied
                    // here.
                    cameraInfo.fpsRanges[j] = new Streamer.FpsRange(ranges[j].getLower(), ranges[j].getUpper());
                }
                list.add(cameraInfo);
            }
        } catch (CameraAccessException e) {
            // An access failure ends the whole loop; cameras added before it stay in the returned
            // list.
            Log.e(TAG, "Cameras cannot be listed", e);
        }
        return list;
    }
}
