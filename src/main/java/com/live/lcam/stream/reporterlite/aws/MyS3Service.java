/*
 * Background service that starts S3 uploads from intent extras and reports their progress and
 * completion to a statically held S3ServiceCallbacks. It uses the TransferUtility stored
 * statically in FileUploadActivity, so that field must be set before an upload intent arrives.
 * Clients bind through LocalBinder and call setCallbacks to receive UpdateUploadProgress and
 * UploadNext. Only the "upload" operation starts a transfer; the other operation constant falls to
 * the default branch and does nothing.
 */
package com.live.lcam.stream.reporterlite.aws;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.live.lcam.stream.reporterlite.FileUploadActivity;

import interfaces.S3ServiceCallbacks;

import java.io.File;

public class MyS3Service extends Service {
    private static final String TAG = MyS3Service.class.getSimpleName();
    /**
     * Static, so it survives across service instances. Each use in UploadListener checks it for
     * null first.
     */
    public static S3ServiceCallbacks serviceCallbacks;
    public static final String INTENT_KEY_NAME = "key";
    public static final String S3PATH = "s3path";
    public static final String INTENT_FILE = "file";
    public static final String TRANSFER_OPERATION_UPLOAD = "upload";
    static final String TRANSFER_OPERATION_DOWNLOAD = "download";
    public static final String INTENT_TRANSFER_OPERATION = "transferOperation";

    // Binder given to clients
    private final IBinder binder = new LocalBinder();

    /**
     * Holds the most recently started upload; UploadListener reads its state rather than the state
     * passed to it.
     */
    TransferObserver transferObserver;

    public MyS3Service() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The service is starting, due to a call to startService()
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // a restart of the sticky service brings no intent, and without an operation there is nothing to do
        if (intent == null || intent.getStringExtra(INTENT_TRANSFER_OPERATION) == null) {
            return START_STICKY;
        }

        // Get file info from Intent
        final String filekey = intent.getStringExtra(INTENT_KEY_NAME);
        // The file arrives as a Serializable extra. filekey is only logged, and filePath becomes
        // the object key.
        final File file = (File) intent.getSerializableExtra(INTENT_FILE);
        final String filePath = intent.getStringExtra(S3PATH);
        final String transferOperation = intent.getStringExtra(INTENT_TRANSFER_OPERATION);
        switch (transferOperation) {
            case TRANSFER_OPERATION_UPLOAD:
                Log.d(TAG, "Uploading " + filekey);
                // TransferUtility.upload takes the bucket name, the object key and the local file.
                transferObserver = FileUploadActivity.transferUtility.upload("iqsinsp01", filePath, file);
                transferObserver.setTransferListener(new UploadListener());
                break;
            default:
                // Do nothing
        }

        // START_STICKY asks the system to restart the service after it is killed. Such a restart
        // brings a null intent, which the check at the top handles.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    public void setCallbacks(S3ServiceCallbacks callbacks) {
        serviceCallbacks = callbacks;
    }

    public class LocalBinder extends Binder {
        public MyS3Service getService() {
            // Return this instance so clients can call public methods
            return MyS3Service.this;
        }
    }

    private class UploadListener implements TransferListener {

        @Override
        public void onError(int id, Exception e) {
            Log.e(TAG, "onError: " + id, e);
            // Failure shows a toast only; callbacks are not told, so UploadNext is not called.
            Toast.makeText(getApplicationContext(), "File Upload Failed", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onProgressChanged(int id, long current, long total) {
            // The ratio is truncated to a whole percent. For example, 512 of 2048 bytes gives 25,
            // and 33.9 becomes 33. With a total of 0, 0/0 is NaN, which casts to 0.
            float percentage = (int) ((float) current / total * 100);
            Log.d("percentage", percentage + "");
            if (serviceCallbacks != null) {
                serviceCallbacks.UpdateUploadProgress(Math.round(percentage));
            }

        }

        @Override
        public void onStateChanged(int id, TransferState newState) {
            // On COMPLETED it toasts and asks the client for the next file. Other states are
            // ignored.
            if (TransferState.COMPLETED.equals(transferObserver.getState())) {
                // Show the upload complete message
                Toast.makeText(getApplicationContext(), "File Upload Completed", Toast.LENGTH_SHORT).show();
                if (serviceCallbacks != null) {
                    serviceCallbacks.UploadNext();
                }
            }
        }

    }
}
