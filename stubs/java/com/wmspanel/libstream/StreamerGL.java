/**
 * Stand-in for the streaming library's OpenGL streamer (preview surface, camera switch, overlays,
 * snapshots): called members only, written from the app's callers. There is no renderer: the surface
 * is only kept, a snapshot is an image of the video size filled with one colour, written to the given
 * file and reported through {@link Streamer.Listener#onSnapshotStateChanged}.
 */
package com.wmspanel.libstream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.net.Uri;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StreamerGL extends Streamer {

    public static class ORIENTATIONS {
        public static final int LANDSCAPE = 0;
        public static final int PORTRAIT = 1;
    }

    Surface mSurface;
    Size mSurfaceSize;
    int mVideoOrientation;
    int mDisplayRotation;
    StreamerGLBuilder.OverlayConfig[] mOverlays;

    StreamerGL() {
    }

    static float maxDigitalZoom(Context context, String cameraId) {
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            Float zoom = manager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            return zoom == null ? 1.0f : zoom;
        } catch (Exception e) {
            return 1.0f;
        }
    }

    public void setSurfaceSize(Size size) {
        mSurfaceSize = size;
    }

    public void setVideoOrientation(int orientation) {
        mVideoOrientation = orientation;
    }

    public void setDisplayRotation(int rotation) {
        mDisplayRotation = rotation;
    }

    public Size getActiveCameraVideoSize() {
        return mCameras.isEmpty() ? null : activeCamera().videoSize;
    }

    /** Switches to the next camera given to the builder. */
    public void flip() {
        if (mCameras.size() < 2) {
            return;
        }
        closeCamera();
        mActiveCamera = (mActiveCamera + 1) % mCameras.size();
        openCamera();
    }

    public void setCameraParameters(Camera.Parameters parameters) {
        if (mCamera != null) {
            mCamera.setParameters(parameters);
        }
    }

    /** No camera2 device session exists, so there is no request to build. */
    public CaptureRequest.Builder createCaptureRequest() {
        return null;
    }

    public void setRepeatingRequest(CaptureRequest.Builder builder) {
    }

    public void takeSnapshot(File file, Bitmap.CompressFormat format, int quality) {
        Size size = getActiveCameraVideoSize();
        Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, quality, out);
            post(() -> mListener.onSnapshotStateChanged(RECORD_STATE.STOPPED, Uri.fromFile(file), SAVE_METHOD.FILE));
        } catch (IOException e) {
            post(() -> mListener.onSnapshotStateChanged(RECORD_STATE.FAILED, null, SAVE_METHOD.FILE));
        } finally {
            bitmap.recycle();
        }
    }
}
