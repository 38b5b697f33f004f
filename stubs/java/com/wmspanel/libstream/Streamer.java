/**
 * Stand-in for the streaming library's streamer (camera capture, encoders, RTMP/RTSP/SRT output): called
 * members only, written from the app's callers. It is a plain device: no frame is encoded and nothing
 * goes on the network. Capture, connection, record and snapshot states are reported to the
 * {@link Listener} on its {@link Listener#getHandler()} as the app expects them; a connection is walked
 * through INITIALIZED, CONNECTED and RECORD, and while it is in RECORD its counters grow with the time
 * passed at the configured audio and video bit rates. The link is unlimited unless the system property
 * {@code libstream.linkKbps} sets its capacity: what exceeds it is counted as lost packets (video first).
 * With the old camera API the camera parameters are those of the device's camera ({@link Camera}).
 */
package com.wmspanel.libstream;

import android.content.Context;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Streamer {

    public enum CONNECTION_STATE {INITIALIZED, SETUP, CONNECTED, RECORD}

    public enum STATUS {SUCCESS, CONN_FAIL, AUTH_FAIL}

    public enum CAPTURE_STATE {STARTED, STOPPED, FAILED, ENCODER_FAIL}

    public enum RECORD_STATE {STARTED, STOPPED, FAILED}

    public enum SAVE_METHOD {FILE}

    public interface Listener {
        Handler getHandler();

        void onConnectionStateChanged(int connectionId, CONNECTION_STATE state, STATUS status, JSONObject info);

        void onVideoCaptureStateChanged(CAPTURE_STATE state);

        void onAudioCaptureStateChanged(CAPTURE_STATE state);

        void onRecordStateChanged(RECORD_STATE state, Uri uri, SAVE_METHOD method);

        void onSnapshotStateChanged(RECORD_STATE state, Uri uri, SAVE_METHOD method);
    }

    public interface AudioCallback {
        void onAudioDelivered(int streamId, byte[] data, int size, int bitsPerSample, int sampleRate, int channelCount);
    }

    public static class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public double getRatio() {
            return width / (double) height;
        }

        public double getVerticalRatio() {
            return height / (double) width;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Size)) {
                return false;
            }
            Size other = (Size) o;
            return width == other.width && height == other.height;
        }

        @Override
        public int hashCode() {
            return width * 31 + height;
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }
    }

    /** A camera's frame rate range, in frames per second. */
    public static class FpsRange {
        public final int fpsMin;
        public final int fpsMax;

        public FpsRange(int fpsMin, int fpsMax) {
            this.fpsMin = fpsMin;
            this.fpsMax = fpsMax;
        }
    }

    /** Bytes per packet used to count lost packets. */
    private static final int PACKET_BYTES = 1400;

    private static class Conn {
        CONNECTION_STATE state = CONNECTION_STATE.INITIALIZED;
        long lastTick;
        double bytesSent;
        double audioLostBytes;
        double videoLostBytes;
    }

    Context mContext;
    Listener mListener;
    AudioConfig mAudioConfig;
    VideoConfig mVideoConfig;
    FocusMode mFocusMode;
    boolean mCamera2;
    List<StreamerGLBuilder.CameraConfig> mCameras;
    int mActiveCamera;

    Camera mCamera;
    private CAPTURE_STATE mVideoState = CAPTURE_STATE.STOPPED;
    private CAPTURE_STATE mAudioState = CAPTURE_STATE.STOPPED;
    private int mVideoBitRate;
    private boolean mSilence;
    private float mZoom2 = 1.0f;
    private int mNextConnectionId;
    private final Map<Integer, Conn> mConnections = new ConcurrentHashMap<>();
    private File mRecordFile;

    protected Streamer() {
    }

    void post(Runnable runnable) {
        Handler handler = mListener.getHandler();
        if (handler != null) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }

    private void reportVideo(final CAPTURE_STATE state) {
        mVideoState = state;
        post(() -> mListener.onVideoCaptureStateChanged(state));
    }

    private void reportAudio(final CAPTURE_STATE state) {
        mAudioState = state;
        post(() -> mListener.onAudioCaptureStateChanged(state));
    }

    StreamerGLBuilder.CameraConfig activeCamera() {
        return mCameras.get(mActiveCamera);
    }

    /** Opens the active camera (old camera API) and applies the focus and white balance modes. */
    void openCamera() {
        // With camera2 no device is opened here, unlike the library, which captures through
        // camera2; startVideoCapture still reports STARTED.
        if (mCamera2) {
            return;
        }
        mCamera = Camera.open(Integer.parseInt(activeCamera().cameraId));
        Camera.Parameters params = mCamera.getParameters();
        Size size = activeCamera().videoSize;
        params.setPreviewSize(size.width, size.height);
        if (mFocusMode != null) {
            List<String> focusModes = params.getSupportedFocusModes();
            if (mFocusMode.focusMode != null && focusModes != null && focusModes.contains(mFocusMode.focusMode)) {
                params.setFocusMode(mFocusMode.focusMode);
            }
            List<String> wbModes = params.getSupportedWhiteBalance();
            if (mFocusMode.whiteBalanceMode != null && wbModes != null && wbModes.contains(mFocusMode.whiteBalanceMode)) {
                params.setWhiteBalance(mFocusMode.whiteBalanceMode);
            }
        }
        mCamera.setParameters(params);
    }

    void closeCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    public void startVideoCapture() {
        try {
            openCamera();
            mVideoBitRate = mVideoConfig.bitRate;
            reportVideo(CAPTURE_STATE.STARTED);
        } catch (RuntimeException e) {
            closeCamera();
            reportVideo(CAPTURE_STATE.FAILED);
        }
    }

    public void stopVideoCapture() {
        closeCamera();
        if (mVideoState == CAPTURE_STATE.STARTED) {
            reportVideo(CAPTURE_STATE.STOPPED);
        }
    }

    /** There is no microphone: capture starts and no audio buffer is delivered. */
    public void startAudioCapture(AudioCallback callback) {
        startAudioCapture();
    }

    public void startAudioCapture() {
        reportAudio(CAPTURE_STATE.STARTED);
    }

    public void stopAudioCapture() {
        if (mAudioState == CAPTURE_STATE.STARTED) {
            reportAudio(CAPTURE_STATE.STOPPED);
        }
    }

    public void setSilence(boolean silence) {
        mSilence = silence;
    }

    public void release() {
        for (Integer id : mConnections.keySet()) {
            releaseConnection(id);
        }
        stopRecord();
        closeCamera();
    }

    public String getVideoCodecType() {
        return mVideoConfig.type;
    }

    public double getFps() {
        return mVideoState == CAPTURE_STATE.STARTED ? mVideoConfig.fps : 0;
    }

    /** Changes the video encoder's bit rate, in bits per second. */
    public void changeBitRate(int bitRate) {
        for (Conn conn : mConnections.values()) {
            advance(conn);
        }
        mVideoBitRate = bitRate;
    }

    public int createConnection(ConnectionConfig config) {
        if (config == null || config.uri == null || Uri.parse(config.uri).getHost() == null) {
            return -1;
        }
        return openConnection();
    }

    public int createConnection(SrtConfig config) {
        if (config == null || config.host == null || config.port <= 0) {
            return -1;
        }
        return openConnection();
    }

    private int openConnection() {
        final int id = mNextConnectionId++;
        final Conn conn = new Conn();
        mConnections.put(id, conn);
        // Each connection reaches RECORD with SUCCESS whatever the host, port or credentials,
        // since nothing is dialled; the library reports CONN_FAIL or AUTH_FAIL when the server
        // refuses.
        post(() -> walk(id, conn, CONNECTION_STATE.INITIALIZED));
        post(() -> walk(id, conn, CONNECTION_STATE.CONNECTED));
        post(() -> walk(id, conn, CONNECTION_STATE.RECORD));
        return id;
    }

    private void walk(int id, Conn conn, CONNECTION_STATE state) {
        if (mConnections.get(id) != conn) {
            return;
        }
        conn.state = state;
        conn.lastTick = System.currentTimeMillis();
        mListener.onConnectionStateChanged(id, state, STATUS.SUCCESS, new JSONObject());
    }

    public void releaseConnection(int connectionId) {
        mConnections.remove(connectionId);
    }

    /** Counts what was sent and lost on a connection in RECORD since its last tick. */
    private void advance(Conn conn) {
        long now = System.currentTimeMillis();
        long dt = now - conn.lastTick;
        if (conn.state != CONNECTION_STATE.RECORD || dt <= 0) {
            return;
        }
        conn.lastTick = now;
        double audio = (mAudioState == CAPTURE_STATE.STARTED ? mAudioConfig.bitRate : 0) * dt / 8000.0;
        double video = (mVideoState == CAPTURE_STATE.STARTED ? mVideoBitRate : 0) * dt / 8000.0;
        double capacity = Double.MAX_VALUE;
        String link = System.getProperty("libstream.linkKbps");
        if (link != null) {
            capacity = Double.parseDouble(link) * 1000 * dt / 8000.0;
        }
        // Loss is computed from bit rates, not measured on a network as in the library: with
        // 128000 bps audio, 2000000 bps video, linkKbps 1000 and 1000 ms passed, audio's 16000
        // bytes fit the 125000-byte capacity, video sends 109000 of its 250000, and the 141000
        // lost bytes count as 100 video packets.
        double audioSent = Math.min(audio, capacity);
        double videoSent = Math.min(video, capacity - audioSent);
        conn.bytesSent += audioSent + videoSent;
        conn.audioLostBytes += audio - audioSent;
        conn.videoLostBytes += video - videoSent;
    }

    private Conn tick(int connectionId) {
        Conn conn = mConnections.get(connectionId);
        if (conn != null) {
            advance(conn);
        }
        return conn;
    }

    public long getBytesSent(int connectionId) {
        Conn conn = tick(connectionId);
        return conn == null ? 0 : (long) conn.bytesSent;
    }

    public long getAudioPacketsLost(int connectionId) {
        Conn conn = tick(connectionId);
        return conn == null ? 0 : (long) (conn.audioLostBytes / PACKET_BYTES);
    }

    public long getVideoPacketsLost(int connectionId) {
        Conn conn = tick(connectionId);
        return conn == null ? 0 : (long) (conn.videoLostBytes / PACKET_BYTES);
    }

    /** Writes a small MP4 file (a file type box, the media data box written when it stops). */
    public void startRecord(File file) {
        stopRecord();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only a fixed file type box is written, with no encoded track, unlike the library,
            // which records the captured media.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                    'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
            mRecordFile = file;
            post(() -> mListener.onRecordStateChanged(RECORD_STATE.STARTED, Uri.fromFile(file), SAVE_METHOD.FILE));
        } catch (IOException e) {
            post(() -> mListener.onRecordStateChanged(RECORD_STATE.FAILED, null, SAVE_METHOD.FILE));
        }
    }

    public void stopRecord() {
        final File file = mRecordFile;
        if (file == null) {
            return;
        }
        mRecordFile = null;
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            // The media data box closing the file is empty: eight bytes of header and no samples.
            out.write(new byte[]{0, 0, 0, 8, 'm', 'd', 'a', 't'});
            post(() -> mListener.onRecordStateChanged(RECORD_STATE.STOPPED, Uri.fromFile(file), SAVE_METHOD.FILE));
        } catch (IOException e) {
            post(() -> mListener.onRecordStateChanged(RECORD_STATE.FAILED, null, SAVE_METHOD.FILE));
        }
    }

    public Camera.Parameters getCameraParameters() {
        return mCamera == null ? null : mCamera.getParameters();
    }

    public String getActiveCameraId() {
        return activeCamera().cameraId;
    }

    /** With the old camera API the zoom is an index into the zoom ratios, with camera2 a factor. */
    public float getMaxZoom() {
        Camera.Parameters params = getCameraParameters();
        if (params != null) {
            return params.isZoomSupported() ? params.getMaxZoom() : 0;
        }
        return mCamera2 ? StreamerGL.maxDigitalZoom(mContext, getActiveCameraId()) : 1.0f;
    }

    public float getZoom() {
        Camera.Parameters params = getCameraParameters();
        if (params != null) {
            List<Integer> ratios = params.getZoomRatios();
            return params.isZoomSupported() && ratios != null ? ratios.get(params.getZoom()) / 100.0f : 1.0f;
        }
        return mZoom2;
    }

    public void zoomTo(float zoom) {
        Camera.Parameters params = getCameraParameters();
        if (params != null) {
            if (params.isZoomSupported()) {
                params.setZoom(Math.max(0, Math.min((int) zoom, params.getMaxZoom())));
                mCamera.setParameters(params);
            }
        } else {
            // The camera2 zoom factor is only stored for getZoom and reaches no camera.
            mZoom2 = Math.max(1.0f, Math.min(zoom, getMaxZoom()));
        }
    }

    public void toggleTorch() {
        Camera.Parameters params = getCameraParameters();
        if (params == null) {
            return;
        }
        List<String> modes = params.getSupportedFlashModes();
        if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return;
        }
        // With camera2 there are no parameters, so the torch does not change, where the library
        // switches it through camera2.
        boolean on = Camera.Parameters.FLASH_MODE_TORCH.equals(params.getFlashMode());
        params.setFlashMode(on ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
        mCamera.setParameters(params);
    }
}
