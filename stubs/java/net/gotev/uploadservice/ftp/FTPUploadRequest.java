/*
 * startUpload copies the file list and builds the notification config on the caller's thread, then
 * runs an Upload on a shared thread pool, so files added after the start are not sent. Each
 * attempt opens a new FTP connection and sends the pending files in order, returning to the login
 * directory after each one. Bytes sent are turned into a percent, which is passed on only when it
 * changes. Notifications and observer callbacks are all posted to the main thread.
 */
package net.gotev.uploadservice.ftp;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.gotev.uploadservice.data.UploadInfo;
import net.gotev.uploadservice.data.UploadNotificationConfig;
import net.gotev.uploadservice.network.ServerResponse;
import net.gotev.uploadservice.observer.request.RequestObserverDelegate;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamAdapter;

/**
 * Stand-in for the upload library's FTP upload request: called members only, written from the app's
 * callers. A small working replacement: startUpload() uploads the added files with Apache Commons Net
 * on a background thread (passive mode, binary), creating the remote directories of each remote path
 * and sending SITE CHMOD with the given permissions for each one it creates, retrying up to the given
 * number of times (files already sent are not sent again), with the given connect and socket
 * timeouts. While it runs it shows a progress notification built from the notification config, then
 * a completed or failed one. The request's Context gets the RequestObserverDelegate callbacks when it
 * implements it. A request without files ends at once as failed.
 */
public class FTPUploadRequest {

    /** The function given to setNotificationConfig. */
    public interface NotificationConfigFactory {
        UploadNotificationConfig create(Context context, String uploadId);
    }

    private static final String TAG = "FTPUploadRequest";
    private static final long RETRY_DELAY_MS = 1000;
    /**
     * Uploads run on this pool inside the app process, not in a foreground service as in the
     * library, so no service keeps them running.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Context context;
    private final String serverUrl;
    private final int port;
    private final List<String[]> files = new ArrayList<>();
    private int maxRetries;
    private NotificationConfigFactory notificationConfigFactory;
    private String username = "anonymous";
    private String password = "";
    private UnixPermissions createdDirectoriesPermissions;
    private int socketTimeout;
    private int connectTimeout;

    public FTPUploadRequest(Context context, String serverUrl, int port) {
        this.context = context;
        this.serverUrl = serverUrl;
        this.port = port;
    }

    public FTPUploadRequest setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    public FTPUploadRequest setNotificationConfig(NotificationConfigFactory factory) {
        this.notificationConfigFactory = factory;
        return this;
    }

    public FTPUploadRequest setUsernameAndPassword(String username, String password) {
        this.username = username;
        this.password = password;
        return this;
    }

    public FTPUploadRequest setCreatedDirectoriesPermissions(UnixPermissions permissions) {
        this.createdDirectoriesPermissions = permissions;
        return this;
    }

    public FTPUploadRequest setSocketTimeout(int millis) {
        this.socketTimeout = millis;
        return this;
    }

    public FTPUploadRequest setConnectTimeout(int millis) {
        this.connectTimeout = millis;
        return this;
    }

    /**
     * @param filePath   local file to send
     * @param remotePath path on the server, relative to the login directory ("dir/sub/name.ext")
     * @throws FileNotFoundException when the local file does not exist or cannot be read
     */
    public FTPUploadRequest addFileToUpload(String filePath, String remotePath) throws IOException {
        File file = new File(filePath);
        if (!file.isFile() || !file.canRead()) {
            throw new FileNotFoundException(filePath);
        }
        files.add(new String[]{filePath, remotePath});
        return this;
    }

    /** Starts the upload in the background and returns its id. */
    public String startUpload() {
        final String uploadId = UUID.randomUUID().toString();
        final Context appContext = context.getApplicationContext();
        final UploadNotificationConfig config = notificationConfigFactory == null
                ? null : notificationConfigFactory.create(appContext, uploadId);
        final List<String[]> toSend = new ArrayList<>(files);
        EXECUTOR.execute(() -> new Upload(appContext, uploadId, config, toSend).run());
        return uploadId;
    }

    private class Upload {
        private final Context appContext;
        private final String uploadId;
        private final UploadNotificationConfig config;
        private final List<String[]> toSend;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final int notificationId;
        private NotificationCompat.Builder notification;
        private long totalBytes;
        private long doneBytes;
        private int lastPercent = -1;

        Upload(Context appContext, String uploadId, UploadNotificationConfig config, List<String[]> toSend) {
            this.appContext = appContext;
            this.uploadId = uploadId;
            this.config = config;
            this.toSend = toSend;
            this.notificationId = uploadId.hashCode();
            for (String[] f : toSend) {
                totalBytes += new File(f[0]).length();
            }
        }

        void run() {
            showProgressNotification();
            // The library refuses a request with no files in startUpload itself. This stub starts
            // the upload and then ends it as failed through the notification and the observer.
            if (toSend.isEmpty()) {
                finish(null, new IllegalStateException("No file to upload"));
                return;
            }
            List<String[]> pending = new ArrayList<>(toSend);
            long sentBytes = 0;
            Exception lastError = null;
            ServerResponse response = null;
            for (int attempt = 0; attempt <= maxRetries && !pending.isEmpty(); attempt++) {
                if (attempt > 0) {
                    Log.w(TAG, "retry " + attempt + " of " + maxRetries + " for " + uploadId, lastError);
                    // This stub always waits one fixed second before each retry. The library's
                    // retry policy waits longer after each failed attempt, multiplying an initial
                    // wait up to a maximum.
                    sleep(RETRY_DELAY_MS);
                }
                FTPClient ftp = new FTPClient();
                try {
                    ftp.setConnectTimeout(connectTimeout);
                    ftp.setDefaultTimeout(socketTimeout);
                    ftp.setDataTimeout(socketTimeout);
                    ftp.connect(serverUrl, port);
                    if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
                        throw new IOException("FTP server refused connection: " + ftp.getReplyString());
                    }
                    ftp.setSoTimeout(socketTimeout);
                    if (!ftp.login(username, password)) {
                        throw new IOException("FTP login failed: " + ftp.getReplyString());
                    }
                    ftp.enterLocalPassiveMode();
                    ftp.setFileType(FTP.BINARY_FILE_TYPE);
                    String home = ftp.printWorkingDirectory();
                    while (!pending.isEmpty()) {
                        String[] f = pending.get(0);
                        doneBytes = sentBytes;
                        sendFile(ftp, f[0], f[1]);
                        sentBytes += new File(f[0]).length();
                        pending.remove(0);
                        if (home != null) {
                            ftp.changeWorkingDirectory(home);
                        }
                    }
                    response = new ServerResponse(ftp.getReplyCode(), ftp.getReplyString());
                    ftp.logout();
                } catch (Exception e) {
                    lastError = e;
                } finally {
                    try {
                        if (ftp.isConnected()) {
                            ftp.disconnect();
                        }
                    } catch (IOException ignored) {
                    }
                }
            }
            finish(response, pending.isEmpty() ? null : lastError);
        }

        private void sendFile(FTPClient ftp, String localPath, String remotePath) throws IOException {
            String[] parts = remotePath.split("/");
            for (int i = 0; i < parts.length - 1; i++) {
                String dir = parts[i];
                if (dir.isEmpty() || ftp.changeWorkingDirectory(dir)) {
                    continue;
                }
                if (!ftp.makeDirectory(dir)) {
                    throw new IOException("Cannot create directory " + dir + ": " + ftp.getReplyString());
                }
                if (createdDirectoriesPermissions != null) {
                    ftp.sendSiteCommand("CHMOD " + createdDirectoriesPermissions + " " + dir);
                }
                if (!ftp.changeWorkingDirectory(dir)) {
                    throw new IOException("Cannot enter directory " + dir + ": " + ftp.getReplyString());
                }
            }
            final long base = doneBytes;
            ftp.setCopyStreamListener(new CopyStreamAdapter() {
                @Override
                public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
                    reportProgress(base + totalBytesTransferred);
                }
            });
            try (InputStream in = new FileInputStream(localPath)) {
                if (!ftp.storeFile(parts[parts.length - 1], in)) {
                    throw new IOException("Upload of " + remotePath + " failed: " + ftp.getReplyString());
                }
            } finally {
                ftp.setCopyStreamListener(null);
            }
        }

        private void reportProgress(long uploaded) {
            final UploadInfo info = new UploadInfo(uploadId, uploaded, totalBytes);
            int percent = info.getProgressPercent();
            if (percent == lastPercent) {
                return;
            }
            lastPercent = percent;
            if (notification != null) {
                notification.setProgress(100, percent, false);
                postNotification(notification);
            }
            final RequestObserverDelegate delegate = observer();
            if (delegate != null) {
                mainHandler.post(() -> delegate.onProgress(appContext, info));
            }
        }

        private void finish(final ServerResponse response, final Throwable error) {
            final UploadInfo info = new UploadInfo(uploadId, error == null ? totalBytes : doneBytes, totalBytes);
            if (notification != null) {
                notification.setProgress(0, 0, false)
                        .setOngoing(false)
                        .setAutoCancel(true)
                        .setSmallIcon(error == null ? android.R.drawable.stat_sys_upload_done : android.R.drawable.stat_notify_error)
                        .setContentText(error == null ? "Upload completed" : "Upload failed");
                postNotification(notification);
            }
            if (error != null) {
                Log.e(TAG, "upload " + uploadId + " failed", error);
            }
            final RequestObserverDelegate delegate = observer();
            if (delegate == null) {
                return;
            }
            mainHandler.post(() -> {
                if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                    delegate.onCompletedWhileNotObserving();
                    return;
                }
                if (error == null) {
                    delegate.onSuccess(appContext, info, response);
                } else {
                    delegate.onError(appContext, info, error);
                }
                delegate.onCompleted(appContext, info);
            });
        }

        /**
         * In the library, events go to separately registered RequestObserver instances with their
         * delegates. In this stub, only a request Context that itself implements the delegate
         * receives them.
         */
        private RequestObserverDelegate observer() {
            return context instanceof RequestObserverDelegate ? (RequestObserverDelegate) context : null;
        }

        private void showProgressNotification() {
            if (config == null) {
                return;
            }
            String channelId = config.getNotificationChannelId();
            String names = toSend.isEmpty() ? "" : new File(toSend.get(0)[1]).getName();
            notification = new NotificationCompat.Builder(appContext, channelId)
                    .setSmallIcon(android.R.drawable.stat_sys_upload)
                    .setContentTitle(appContext.getString(config.getTitleRes()))
                    .setContentText(names)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setProgress(100, 0, false);
            postNotification(notification);
        }

        private void postNotification(NotificationCompat.Builder builder) {
            final Notification built = builder.build();
            mainHandler.post(() -> {
                NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                String channelId = config.getNotificationChannelId();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channelId) == null) {
                    manager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW));
                }
                manager.notify(notificationId, built);
            });
        }

        private void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
