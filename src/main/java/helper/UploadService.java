/*
 * Uploads a recorded file either to an FTP server or to an S3-compatible store, naming the remote
 * file channel/user/user_timestamp.ext. The constructor keeps an Activity as the context for all
 * work and reads the S3 credentials, host and chosen upload service once from SharedHelper. onDone
 * decrypts the stored FTP settings and queues an FTP request through the gotev upload library.
 * UploadImage builds an S3 client, starts a TransferUtility upload after a 600 ms delay, and
 * drives the progress notification that CreateNotification creates. The lifecycle methods bind to
 * MyS3Service as its callback target and register a local receiver for push messages.
 */
package helper;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.google.firebase.messaging.FirebaseMessaging;
import com.live.lcam.stream.reporterlite.MCrypt;
import com.live.lcam.stream.reporterlite.R;
import com.live.lcam.stream.reporterlite.activity.BaseActivity;
import com.live.lcam.stream.reporterlite.aws.MyS3Service;

import fcm.NotificationUtils2;

import interfaces.S3ServiceCallbacks;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import net.gotev.uploadservice.ftp.FTPUploadRequest;
import net.gotev.uploadservice.ftp.UnixPermissions;

import utils.IPAddressAndHostnameValidator;
import utils.SharedHelper;

/**
 * Although it extends BaseActivity, every upload path uses the Activity passed to the constructor,
 * not this object, for toasts, resources, preferences and system services.
 */
public class UploadService extends BaseActivity implements S3ServiceCallbacks {
    /**
     * Retry count passed to the FTP request only; the S3 client sets its own retry count of 2.
     */
    public static final int MAX_RETRIES = 3;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;
    /**
     * Id of the progress notification; CreateNotification sets it and the S3 transfer listener
     * reuses it, so a second upload redirects updates to its own notification.
     */
    private int notificationId;

    public static final String NOTIFICATION_CHANNEL_ID = "ReporterPro";
    public static final String NOTIFICATION_CHANNEL_NAME = "IQReporterPro";

    private Activity thisActivity;
    public String S3key;
    private String S3secret;
    private String S3Host;
    public String userID;
    private String FileName;

    /**
     * Static, so each UploadImage call replaces the instance shared by every UploadService object.
     */
    public static TransferUtility transferUtility;
    /**
     * Holds the most recent S3 transfer; the listener reads its state from this field, not from
     * the id it is given.
     */
    private TransferObserver observer;

    /**
     * True only between onServiceConnected and an unbind or disconnect; it guards the unbind calls
     * in onStop and onDestroy.
     */
    private boolean bound = false;
    private ServiceConnection serviceConnection;
    private MyS3Service myService;

    /**
     * Stored upload service name; onStop and onDestroy unbind only when it equals "S3", ignoring
     * case.
     */
    String checkUploadService;

    public String serverUrl;
    public String serverPort;
    public String ftpUsername;
    public String ftpPassword;

    private IPAddressAndHostnameValidator ipAddressAndHostnameValidator;

    private BroadcastReceiver mRegistrationBroadcastReceiver;

    private MCrypt myCrypt;

    public UploadService(Activity activity) {
        this.serviceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder service) {
                // The cast works only because MyS3Service returns its LocalBinder, which means a
                // same-process bind.
                MyS3Service.LocalBinder binder = (MyS3Service.LocalBinder) service;
                myService = binder.getService();
                bound = true;
                // Registers this object as the service's S3ServiceCallbacks; onStop and onDestroy
                // clear it again before unbinding.
                myService.setCallbacks(UploadService.this);
            }

            public void onServiceDisconnected(ComponentName className) {
                bound = false;
            }
        };
        thisActivity = activity;

        myCrypt = new MCrypt(thisActivity);

        // The S3 values are read once here, so S3 settings changed later take effect only in a new
        // instance.
        S3key = SharedHelper.getKey(thisActivity, "S3key");
        S3secret = SharedHelper.getKey(thisActivity, "S3secret");
        S3Host = SharedHelper.getKey(thisActivity, "S3Host");
        checkUploadService = SharedHelper.getKey(thisActivity, "UploadService");

        ipAddressAndHostnameValidator = new IPAddressAndHostnameValidator();
        // One receiver handles two local actions: "registrationComplete" subscribes to the FCM
        // topic "global", and "pushNotification" shows the message extra as a toast.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    String message = intent.getStringExtra("message");
                    Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();
                }
            }
        };

    }

    /**
     * FTP settings are decrypted again on every call, so changes to the stored values apply to the
     * next upload. If decryption throws, the fields keep their previous values, which are null on
     * the first call, and the host check below rejects a null or invalid host.
     */
    public void onDone(String filePath) {
        try {
            serverUrl = new String(myCrypt.decrypt(SharedHelper.getKey(thisActivity,"FIP")));
            serverPort = new String(myCrypt.decrypt(SharedHelper.getKey(thisActivity,"Fport")));
            ftpUsername = new String(myCrypt.decrypt(SharedHelper.getKey(thisActivity,"FID")));
            ftpPassword = new String(myCrypt.decrypt(SharedHelper.getKey(thisActivity,"Fpass")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        userID = SharedHelper.getKey(thisActivity, "UserID");

        // Any host check failure, or any port parse failure below, shows a toast and returns
        // before a request is built.
        if(!ipAddressAndHostnameValidator.isValidIPorHostname(serverUrl))
        {
            Toast.makeText(thisActivity,"Host Error",Toast.LENGTH_SHORT).show();
            return;
        }

        int port;

        try {
            // Radix 10; "21" gives 21, while "21a" or null throws and falls into the "Port Error"
            // branch.
            port = Integer.parseInt(serverPort, 10);
        }  catch(Exception e) {
            Toast.makeText(thisActivity,"Port Error",Toast.LENGTH_SHORT).show();
            return;
        }

        Date currentTime = new Date();
        // The remote name uses this timestamp, so two uploads by the same user in the same second
        // would get the same name.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy_hh-mm-ss");
        String timestamp = df.format(currentTime);

        String channelname = SharedHelper.getKey(thisActivity, "ChannelID");

        if (filePath != null) {
            // The extension keeps its dot: "/x/clip.mp4" gives ".mp4", a path with no dot gives
            // "".
            String extension = filePath.contains(".") ? filePath.substring(filePath.lastIndexOf(".")) : "";

            // Builds the FTP request: up to 3 retries, a notification config from
            // getNotificationConfig with the upload id and the ftp_upload string, created
            // directories set to 777, and 5000 ms socket and connect timeouts.
            FTPUploadRequest req = new FTPUploadRequest(thisActivity, serverUrl, port)
                    .setMaxRetries(MAX_RETRIES)
                    .setNotificationConfig(
                            (context, uploadId) ->
                                    getNotificationConfig(uploadId, R.string.ftp_upload)
                    )
                    .setUsernameAndPassword(ftpUsername, ftpPassword)
                    .setCreatedDirectoriesPermissions(new UnixPermissions("777"))
                    .setSocketTimeout(5 * 1000) //5 seconds
                    .setConnectTimeout(5 * 1000); //5 seconds

            try {
                // For channel "ch1" and user "42", the remote path is "ch1/42/42_<timestamp>.mp4".
                // An IOException raised here or by startUpload shows the file_not_found toast.
                req.addFileToUpload(String.valueOf(new File(filePath)), channelname + "/" + userID + "/" + userID + "_" + timestamp + extension);
                req.startUpload();
                Toast.makeText(thisActivity, "Uploading...", Toast.LENGTH_LONG).show();

            } catch (IOException exc) {
                Toast.makeText(thisActivity, thisActivity.getString(R.string.file_not_found, filePath), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(thisActivity, thisActivity.getString(R.string.err_snapshot_failed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unlike onDone, the S3 path takes its credentials and host from the values the constructor
     * loaded, not from a fresh read.
     */
    public void UploadImage(final String imagePath){

        // Text after the last slash, e.g. "/sdcard/DCIM/pic.jpg" gives "pic.jpg"; it is used only
        // in the notification text.
        FileName = imagePath.substring(imagePath.lastIndexOf("/")+1);

        // Sets up the SDK's network-loss handler with this context before TransferUtility is
        // created, so transfers can pause and resume when connectivity changes.
        TransferNetworkLossHandler.getInstance(thisActivity);

        // Two retries, a 30000 ms connect timeout and a 30000 ms socket timeout (3 * 10000), all
        // over HTTPS.
        ClientConfiguration config = new ClientConfiguration();
        config.setMaxErrorRetry(2);
        config.setConnectionTimeout(30000);
        config.setSocketTimeout(3 * 10000);
        config.setProtocol(Protocol.HTTPS);

        AmazonS3 s3Client = new AmazonS3Client(new BasicAWSCredentials(S3key, S3secret), config);
        // Every request goes to the stored host with "/IQ_Connect" appended.
        s3Client.setEndpoint(S3Host+"/IQ_Connect");

        transferUtility = new TransferUtility(s3Client, thisActivity);

        final String channelname = SharedHelper.getKey(thisActivity, "ChannelID");
        userID = SharedHelper.getKey(thisActivity, "UserID");

        Date currentTime = new Date();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy_hh-mm-ss");
        final String timestamp = df.format(currentTime);

        if(imagePath!=null) {

            final String extension = imagePath.contains(".") ? imagePath.substring(imagePath.lastIndexOf(".")) : "";

            // The Handler uses the calling thread's looper, so this method must run on a looper
            // thread. CreateNotification, below, runs right away, so mBuilder,
            // mNotificationManager and notificationId are set before the upload starts 600 ms
            // later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Uploads to the fixed bucket "iqsinsp01" under the same
                    // channel/user/user_timestamp.ext key scheme as the FTP path.
                    observer = transferUtility.upload(
                            "iqsinsp01",
                            channelname + "/" + userID + "/" + userID + "_" + timestamp +extension,
                            new File(imagePath));

                    observer.setTransferListener(new TransferListener() {

                        @Override
                        public void onStateChanged(int id, TransferState state) {

                            // A completion toast is shown only when the observer reports
                            // COMPLETED; other states are ignored.
                            if (TransferState.COMPLETED.equals(observer.getState())) {
                                Toast.makeText(thisActivity, "File Upload Completed", Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onProgressChanged(int id, long current, long max) {
                            // Float division avoids long truncation: 512 of 2048 bytes gives 0.25
                            // * 100 = 25. With max 0 and current 0 the result is NaN, which casts
                            // to 0.
                            int percentage = (int) (current / (float) max * 100);
                            if (mBuilder != null) {
                                mBuilder.setProgress(100, Math.round(percentage), false);
                                mNotificationManager.notify(notificationId, mBuilder.build());
                                if (percentage == 100) {
                                    mBuilder.setProgress(0, 0, false);
                                    mBuilder.setContentText(FileName + " "+ thisActivity.getString(R.string.upload_completed));
                                    mBuilder.setOngoing(false);
                                    mNotificationManager.notify(notificationId, mBuilder.build());
                                }

                            }
                        }

                        @Override
                        public void onError(int id, Exception ex) {
                            Toast.makeText(thisActivity, "File Upload Failed", Toast.LENGTH_SHORT).show();
                            if (mBuilder != null) {
                                mBuilder.setProgress(0, 0, false);
                                mBuilder.setContentText(FileName + " upload failed");
                                mBuilder.setOngoing(false);
                                mNotificationManager.notify(notificationId, mBuilder.build());
                            }
                        }

                    });
                }
            },600);

            CreateNotification();
        }
    }

    /**
     * Each call creates a new builder and id, so concurrent uploads get separate notifications,
     * while the listener callbacks always use whichever builder was created last.
     */
    public void CreateNotification(){

        // Current time in milliseconds, cast to int (which keeps the low 32 bits), so the id can
        // be negative.
        notificationId = (int) System.currentTimeMillis();

        Intent intent = new Intent();
        // The empty Intent with request code 0 gives a tap target that opens nothing specific.
        PendingIntent contentIntent = PendingIntent.getActivity(thisActivity, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder = new NotificationCompat.Builder(thisActivity, NOTIFICATION_CHANNEL_ID);
        mBuilder.setSmallIcon(R.drawable.iq_logo);
        // The color comes from the filepicker library's colorPrimary resource, not from this app's
        // resources.
        mBuilder.setColor(ContextCompat.getColor(thisActivity, droidninja.filepicker.R.color.colorPrimary));
        mBuilder.setContentTitle(thisActivity.getString(R.string.uploading_file))
                .setOngoing(true)
                .setContentText(thisActivity.getString(R.string.in_progress))
                .setContentIntent(contentIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        mBuilder.setSound(null);
        mBuilder.setVibrate(new long[]{0});

        Notification note = mBuilder.build();
        note.flags |= Notification.FLAG_ONGOING_EVENT;

        mBuilder.setWhen(System.currentTimeMillis());

        mNotificationManager = (NotificationManager) thisActivity.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only on API 26 and later. Creating a channel whose id already exists does
        // not change its sound or importance, so the silent settings apply only on first creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, importance);
            notificationChannel.setDescription("no sound");
            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            mNotificationManager.createNotificationChannel(notificationChannel);

        }
        // Starts a determinate bar at 0 of 100, which onProgressChanged then advances.
        mBuilder.setProgress(100, 0, false);
        // Issues the notification
        mNotificationManager.notify(notificationId, mBuilder.build());

    }

    /**
     * Each instance counts from 1 upward with atomic increments; as an inner class it needs an
     * enclosing UploadService.
     */
    public class NotificationID {
        private final AtomicInteger counter = new AtomicInteger(0);

        public int getID() {
            return counter.incrementAndGet();
        }
    }

    /**
     * Binding with BIND_AUTO_CREATE creates MyS3Service if needed; the connection set up in the
     * constructor then registers the callbacks.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(serviceConnection!=null) {
            Intent intent = new Intent(this, MyS3Service.class);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The same receiver is registered once for each action, matching the two branches in
        // onReceive.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils2.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unbinding is limited to the "S3" service setting. The bound flag prevents a second
        // unbind, so onDestroy does nothing after onStop has already unbound.
        if (checkUploadService.equalsIgnoreCase("S3")) {
            if(bound) {
                myService.setCallbacks(null); // unregister
                unbindService(serviceConnection);
                bound = false;
            }
        }
    }

    /**
     * Repeats the onStop release for the case where the service is still bound when the activity
     * is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (checkUploadService.equalsIgnoreCase("S3")) {
            if(bound) {
                myService.setCallbacks(null); // unregister
                unbindService(serviceConnection);
                bound = false;
            }
        }
    }

    /**
     * No-op, so progress reported by MyS3Service has no effect here; the S3 notification is driven
     * by the TransferListener instead.
     */
    @Override
    public void UpdateUploadProgress(int uProg) {

    }

    /**
     * No-op, so a request from MyS3Service to start the next upload does nothing here.
     */
    @Override
    public void UploadNext() {

    }

}
