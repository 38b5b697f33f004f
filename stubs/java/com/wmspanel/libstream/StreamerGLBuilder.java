/**
 * Stand-in for the streaming library's builder of the OpenGL streamer: called members only, written
 * from the app's callers. {@link #build()} gives a {@link StreamerGL} holding the settings, or null when
 * the context, listener, audio or video configuration or every camera is missing.
 */
package com.wmspanel.libstream;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

public class StreamerGLBuilder {

    /** An image drawn over the video: scale relative to the frame width, position in frame fractions. */
    public static class OverlayConfig {
        public final Bitmap bitmap;
        public final float scale;
        public final float x;
        public final float y;

        public OverlayConfig(Bitmap bitmap, float scale, float x, float y) {
            this.bitmap = bitmap;
            this.scale = scale;
            this.x = x;
            this.y = y;
        }
    }

    /** A camera to capture from and the size it captures at. */
    public static class CameraConfig {
        public final String cameraId;
        public final Streamer.Size videoSize;

        public CameraConfig(String cameraId, Streamer.Size videoSize) {
            this.cameraId = cameraId;
            this.videoSize = videoSize;
        }
    }

    private Context mContext;
    private Streamer.Listener mListener;
    private AudioConfig mAudioConfig;
    private VideoConfig mVideoConfig;
    private FocusMode mFocusMode;
    private boolean mCamera2;
    private final List<CameraConfig> mCameras = new ArrayList<>();
    private Surface mSurface;
    private Streamer.Size mSurfaceSize;
    private int mVideoOrientation;
    private int mDisplayRotation;
    private OverlayConfig[] mOverlays;

    public void setContext(Context context) {
        mContext = context;
    }

    public void setListener(Streamer.Listener listener) {
        mListener = listener;
    }

    public void setUserAgent(String userAgent) {
    }

    public void setInterleaving(boolean interleaving) {
    }

    public void setAudioConfig(AudioConfig config) {
        mAudioConfig = config;
    }

    public void setVideoConfig(VideoConfig config) {
        mVideoConfig = config;
    }

    public void setCamera2(boolean camera2) {
        mCamera2 = camera2;
    }

    public void setFocusMode(FocusMode focusMode) {
        mFocusMode = focusMode;
    }

    public void addCamera(CameraConfig camera) {
        mCameras.add(camera);
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    public void setSurfaceSize(Streamer.Size size) {
        mSurfaceSize = size;
    }

    public void setVideoOrientation(int orientation) {
        mVideoOrientation = orientation;
    }

    public void setDisplayRotation(int rotation) {
        mDisplayRotation = rotation;
    }

    public void setOverlayConfig(OverlayConfig[] overlays) {
        mOverlays = overlays;
    }

    public StreamerGL build() {
        if (mContext == null || mListener == null || mAudioConfig == null || mVideoConfig == null
                || mCameras.isEmpty()) {
            return null;
        }
        StreamerGL streamer = new StreamerGL();
        streamer.mContext = mContext;
        streamer.mListener = mListener;
        streamer.mAudioConfig = mAudioConfig;
        streamer.mVideoConfig = mVideoConfig;
        streamer.mFocusMode = mFocusMode;
        streamer.mCamera2 = mCamera2;
        streamer.mCameras = new ArrayList<>(mCameras);
        streamer.mSurface = mSurface;
        streamer.mSurfaceSize = mSurfaceSize;
        streamer.mVideoOrientation = mVideoOrientation;
        streamer.mDisplayRotation = mDisplayRotation;
        streamer.mOverlays = mOverlays;
        return streamer;
    }
}
