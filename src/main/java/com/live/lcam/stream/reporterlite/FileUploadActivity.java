/*
 * Lets the user pick up to four media files and upload them over FTP or to S3, following an
 * "UploadService" preference that init() reloads on every resume. The chosen files live in the
 * static MyfilePaths list, which the row adapter renders and both upload paths read. The FTP path
 * (onDone) starts one background request per file at once. The S3 path is a chain: UploadFile
 * starts one file through MyS3Service and posts a progress notification, and the bound service
 * calls back into UpdateUploadProgress and UploadNext, which starts the next index. Service
 * binding follows onStart/onStop, and the push-message receiver follows onResume/onPause.
 */
package com.live.lcam.stream.reporterlite;

import adapter.FileListAdapter;

import adapteritems.EmptyItem;

import android.Manifest;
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
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import api.ApiClient;
import api.ApiInterface;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.google.firebase.messaging.FirebaseMessaging;
import com.live.lcam.stream.reporterlite.activity.BaseActivity;
import com.live.lcam.stream.reporterlite.aws.MyS3Service;
import com.live.lcam.stream.reporterlite.events.NotificationActionReceiver;

import droidninja.filepicker.FilePickerBuilder;

import fcm.NotificationUtils2;

import helper.FilesClass;

import interfaces.S3ServiceCallbacks;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.gotev.recycleradapter.RecyclerAdapter;
import net.gotev.uploadservice.data.UploadInfo;
import net.gotev.uploadservice.ftp.FTPUploadRequest;
import net.gotev.uploadservice.ftp.UnixPermissions;
import net.gotev.uploadservice.network.ServerResponse;
import net.gotev.uploadservice.observer.request.RequestObserverDelegate;

import utils.IPAddressAndHostnameValidator;
import utils.SharedHelper;
import utils.UploadItemUtils;

public class FileUploadActivity extends BaseActivity implements FileListAdapter.RecyclerViewClickListener, S3ServiceCallbacks, RequestObserverDelegate {
    /**
     * Index into MyfilePaths of the file the S3 chain is sending; UpdateUploadProgress and
     * UploadNext read it to know which row and which next file to use.
     */
    public int currentFileIndex;
    public FileListAdapter fileListAdapter;
    String key = "YOUR_ACCESS_KEY";
    String secret = "YOUR_SECRET_KEY";
    String path = "someFilePath.png";
    File myFile;
    String S3Host,S3secret;
    public String S3key;
    RecyclerView requestItems;
    TransferObserver observer;
    /**
     * Static and rebuilt by init() on every S3 resume; onItemClick uses it to drop stored transfer
     * records for a removed row.
     */
    public static TransferUtility transferUtility;
    /**
     * Upload transfers already known to the transfer utility, as returned when init() builds it.
     */
    static List<TransferObserver> observers;
    private Activity thisActivity;
    private UploadItemUtils uploadItemUtils;
    private IPAddressAndHostnameValidator ipAddressAndHostnameValidator;
    public String serverUrl;
    public String serverPort;
    public String ftpUsername;
    public String ftpPassword;
    private static final String TAG = "FileUploadActivity";
    private RecyclerAdapter uploadItemsAdapter;
    String checkUploadService;
    /**
     * Static visibility flag changed only through activityResumed and activityPaused; UploadFile
     * reads it to decide whether to show its toast.
     */
    private static boolean activityVisible;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private Button btn_upload;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;
    /**
     * Id of the current file's notification, set by CreateNotification and reused so progress and
     * completion replace that same notification.
     */
    private int notificationId;
    public String userID;
    private MyS3Service myService;
    /**
     * True only between onServiceConnected and the unbind in onStop or onDestroy; guarding on it
     * keeps unbindService from running twice.
     */
    private boolean bound = false;
    /**
     * Shared by the picker launch and onActivityResult so only the picker's result is read as a
     * file list.
     */
    private static final int CUSTOM_REQUEST_CODE = 532;
    /**
     * Retry limit given to each FTP request.
     */
    public static final int MAX_RETRIES = 3;
    private ProgressBar pb;
    /**
     * Upper bound for the picker; the add button refuses to open it once the list already holds
     * this many files.
     */
    private int MAX_ATTACHMENT_COUNT = 4;
    View contentView;
    ApiInterface apiInterface;
    /**
     * Static, so the selection outlives this activity instance within the process; the adapters
     * are built on this list.
     */
    public static ArrayList<FilesClass> MyfilePaths = new ArrayList<FilesClass>();
    /**
     * Channel id used by every notification builder here and by the channel created on Android O
     * and later.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "ReporterPro";
    public static final String NOTIFICATION_CHANNEL_NAME = "IQReporterPro";

    /**
     * Builds the API interface from ApiClient's Retrofit instance when the activity object is
     * created, before onCreate.
     */
    public FileUploadActivity() {
        apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);

    }

    /**
     * Wires the views, then binds the file list adapter to MyfilePaths with this activity as
     * row-click listener. checkUploadService is still null here; it is filled by init() from
     * onResume, which runs before the user can tap upload.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_upload_layout);
        ButterKnife.bind(this);
        thisActivity = this;
        pb = findViewById(R.id.progressBar);
        btn_upload = findViewById(R.id.upload);
        requestItems = findViewById(R.id.request_items);
        uploadItemsAdapter = new RecyclerAdapter();
        uploadItemUtils = new UploadItemUtils(uploadItemsAdapter);
        uploadItemsAdapter.setEmptyItem(new EmptyItem(R.string.empty_ftp_upload));

        fileListAdapter = new FileListAdapter(MyfilePaths, R.layout.file_list_item,thisActivity);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(thisActivity);
        // With change animations off, a row that is updated in place (such as a new progress
        // value) is rebound without a cross-fade.
        SimpleItemAnimator animator = (SimpleItemAnimator) requestItems.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        requestItems.setLayoutManager(mLayoutManager);
        requestItems.setAdapter(fileListAdapter);
        fileListAdapter.setClickListener(this);


        // One receiver serves both local broadcast actions registered in onResume.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // A "registrationComplete" broadcast subscribes this device to the "global"
                    // messaging topic.
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    String message = intent.getStringExtra("message");

                    Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();


                }
            }
        };

        // This listener replaces the one ButterKnife attached to the upload view, since a view
        // holds a single click listener; upload taps therefore arrive here, not in onViewClicked.
        btn_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MyfilePaths.size()==0){
                    Toast.makeText(thisActivity,"Add a file to Upload!!",Toast.LENGTH_SHORT).show();
                }else {
                    // Any value other than "FTP" or "S3" (case ignored) makes the tap do nothing.
                    if (checkUploadService.equalsIgnoreCase("FTP")) {
                        onDone();

                    } else if (checkUploadService.equalsIgnoreCase("S3")) {
                        UploadFile(0);
                    }
                }
            }
        });
    }

    /**
     * Binding creates the service if needed; onServiceConnected then registers this activity for
     * its callbacks.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (this.serviceConnection != null) {
            bindService(new Intent(this, MyS3Service.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Callbacks are cleared before unbinding so the service stops calling into an activity that is
     * no longer started.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (bound) {
            myService.setCallbacks(null); // unregister
            unbindService(serviceConnection);
            bound = false;
        }
    }
    /**
     * Repeats the onStop teardown; the bound flag makes it a no-op when onStop has already
     * unbound.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bound) {
            myService.setCallbacks(null); // unregister
            unbindService(serviceConnection);
            bound = false;
        }
    }

    /**
     * The receiver is registered for both actions with two filters and removed for both by the
     * single unregister in onPause. init() runs on every resume, so settings changed elsewhere
     * take effect on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
        // clear the notification area when the app is opened
        NotificationUtils2.clearNotifications(getApplicationContext());
        init();

    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }
    /**
     * Loads the upload mode and its credentials from shared preferences. For FTP, host, port, user
     * and password are decrypted with MCrypt; any failure is only printed and leaves those fields
     * as they were. For S3, key, secret and host are read as stored and used to build a new client
     * and TransferUtility.
     */
    public void init() {

        checkUploadService = SharedHelper.getKey(thisActivity, "UploadService");


        MCrypt mcrypt = new MCrypt(thisActivity);

        // Reading checkUploadService assumes SharedHelper returns a non-null string for
        // "UploadService".
        if (checkUploadService.equalsIgnoreCase("FTP")) {
            /* Decrypt */
            try {

                serverUrl = new String(mcrypt.decrypt(SharedHelper.getKey(thisActivity, "FIP")));
                serverPort = new String(mcrypt.decrypt(SharedHelper.getKey(thisActivity, "Fport")));
                ftpUsername = new String(mcrypt.decrypt(SharedHelper.getKey(thisActivity, "FID")));
                ftpPassword = new String(mcrypt.decrypt(SharedHelper.getKey(thisActivity, "Fpass")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (checkUploadService.equalsIgnoreCase("S3")) {
            try {

                S3key = SharedHelper.getKey(thisActivity, "S3key");
                S3secret = SharedHelper.getKey(thisActivity, "S3secret");
                 S3Host= SharedHelper.getKey(thisActivity, "S3Host");

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The client retries a failed request up to two times, waits 30 000 ms to connect and
            // 30 000 ms on the socket, and uses HTTPS.
            ClientConfiguration clientConfiguration = new ClientConfiguration();
            clientConfiguration.setMaxErrorRetry(2);
            clientConfiguration.setConnectionTimeout(30 * 1000);
            clientConfiguration.setSocketTimeout(30 * 1000);
            clientConfiguration.setProtocol(Protocol.HTTPS);


            AmazonS3 s3Client = new AmazonS3Client(new BasicAWSCredentials(S3key, S3secret), clientConfiguration);
            // The endpoint is the stored host with "/IQ_Connect" appended.
            s3Client.setEndpoint(S3Host+"/IQ_Connect");

            transferUtility = new TransferUtility(s3Client, thisActivity);
            observers = transferUtility.getTransfersWithType(TransferType.UPLOAD);


        }
    }

    /**
     * For a picker result the list is rebuilt from the "SELECTED_PHOTOS" paths, each starting at 0
     * progress; the view is refreshed for any result, including a cancel, which keeps the current
     * list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CUSTOM_REQUEST_CODE && resultCode == RESULT_OK
                && data != null) {
            // A new pick replaces the earlier selection instead of adding to it.
            MyfilePaths.clear();
            for(int i=0;i<data.getStringArrayListExtra("SELECTED_PHOTOS").size();i++) {
                FilesClass fileEntry = new FilesClass(data.getStringArrayListExtra("SELECTED_PHOTOS").get(i),0f);
                MyfilePaths.add(fileEntry);

            }
        }

        addThemToView(MyfilePaths);

    }

    /**
     * Points MyfilePaths at a fresh list holding the entries of vals; the caller passes the old
     * list, so vals still refers to it after the reassignment and the copy keeps the same entries.
     * A new adapter is then set on the RecyclerView so it renders the new list object.
     */
    private void addThemToView(ArrayList<FilesClass> vals) {
         MyfilePaths = new ArrayList<FilesClass>();
        if(vals!=null) {
            MyfilePaths.addAll(vals);
        }
        if(requestItems!=null) {
            fileListAdapter = new FileListAdapter(MyfilePaths, R.layout.file_list_item,thisActivity);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(thisActivity);
            requestItems.setLayoutManager(mLayoutManager);
            requestItems.setAdapter(fileListAdapter);
            fileListAdapter.setClickListener(this);
            fileListAdapter.notifyDataSetChanged();
        }
        Toast.makeText(this, "Number of files selected: "+MyfilePaths.size(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Below Android M the permission counts as granted at install. Otherwise, if it is missing,
     * the system request is shown with request code 1 and false is returned, so the picker does
     * not open on this tap.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG,"Permission is granted");
                return true;
            } else {

                Log.v(TAG,"Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG,"Permission is granted");
            return true;
        }
    }
    /**
     * Only the add-file view acts here.
     */
    @OnClick({R.id.add_file, R.id.upload})
    public void onViewClicked(View view) {
        if (view.getId()==R.id.add_file) {
            if(isStoragePermissionGranted() ) {
                // Example: with 4 files already listed the picker is refused; with 3 it opens,
                // still allowing up to 4 picks, which replace the list.
                if (MyfilePaths.size() == MAX_ATTACHMENT_COUNT) {
                    Toast.makeText(FileUploadActivity.this, "Cannot select more than " + MAX_ATTACHMENT_COUNT + " items", Toast.LENGTH_SHORT).show();
                } else {
                    FilePickerBuilder.getInstance().setMaxCount(MAX_ATTACHMENT_COUNT).setActivityTitle("Please select media")
                            .enableVideoPicker(true)
                            .enableCameraSupport(false)
                            .showGifs(false)
                            .showFolderView(true)
                            .enableSelectAll(true)
                            .enableImagePicker(true)
                            .withOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                            .pickPhoto(this, CUSTOM_REQUEST_CODE);

                }
            }
        }
    }
    /*User defined Methods*/

    public void onDone() {

        // Checks the FTP host and port, then starts one FTP upload per listed file and clears the
        // list. The remote name is ChannelID/userID/userID_ plus a timestamp plus the file's
        // extension.
        ipAddressAndHostnameValidator = new IPAddressAndHostnameValidator();
        userID = SharedHelper.getKey(thisActivity, "UserID");


        // A host the validator rejects stops the whole upload before any request is made.
        if (!ipAddressAndHostnameValidator.isValidIPorHostname(
                serverUrl)) {
            Toast.makeText(thisActivity, "Host Error", Toast.LENGTH_SHORT).show();

        } else {
            int port;
            try {
                // The port is parsed in base 10: "21" gives 21, while "abc" or a null port shows
                // "Port Error" and returns before any upload starts.
                port = Integer.parseInt(serverPort, 10);
            } catch (Exception e) {
                Toast.makeText(thisActivity, "Port Error", Toast.LENGTH_SHORT).show();
                return;
            }
                if (MyfilePaths != null) {
                    try {

                        // All requests are started in the same pass; each runs in the upload
                        // library's background service, not in this loop.
                        for (int i = 0; i < MyfilePaths.size(); i++) {
                            myFile = new File(MyfilePaths.get(i).getFileName());

                            // The extension is taken from the last dot of the absolute path, dot
                            // included: "/storage/clip.mp4" gives ".mp4", and a path with no dot
                            // gives "".
                            String extension = myFile.getAbsolutePath().contains(".") ? myFile.getAbsolutePath().substring(myFile.getAbsolutePath().lastIndexOf(".")) : "";
                            Date dt = new Date();
                            // The pattern is day-month-year, then 12-hour hour, minutes, seconds
                            // and milliseconds, so files sent in the same pass get names that
                            // differ by the millisecond part.
                            DateFormat dft = new SimpleDateFormat("dd-MM-yyyy_hh-mm-ss-SSS");
                            String tempDate = dft.format(dt);
                            String ChannelID = SharedHelper.getKey(thisActivity, "ChannelID");

                            // Each request retries up to MAX_RETRIES times, uses 5000 ms socket
                            // and connect timeouts, creates remote folders with permissions "777",
                            // and builds its progress notification through getNotificationConfig
                            // with the FTP title.
                            FTPUploadRequest request = new FTPUploadRequest(this, serverUrl, port).setMaxRetries(MAX_RETRIES).setNotificationConfig((context, uploadID) -> getNotificationConfig(uploadID, R.string.ftp_upload)).setUsernameAndPassword(ftpUsername, ftpPassword).setCreatedDirectoriesPermissions(new UnixPermissions("777")).setSocketTimeout(5000).setConnectTimeout(5000);
                            try {
                                // If the local file cannot be added, the error toast shows and the
                                // loop continues.
                                request.addFileToUpload(String.valueOf(myFile), ChannelID + "/" + userID + "/" + userID + "_" + tempDate + extension);
                            } catch (IOException e) {

                                Toast.makeText(thisActivity, getString(R.string.file_not_found, myFile), Toast.LENGTH_LONG).show();

                            }
                            request.startUpload();
                            Toast.makeText(this, "Uploading...", Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    // The list is cleared once every request has been handed off, or after an
                    // exception ends the loop; the requests already hold their own file paths.
                    MyfilePaths.clear();
                    fileListAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(thisActivity, "Empty List!!", Toast.LENGTH_SHORT).show();
                }
        }
    }

    /**
     * Starts the S3 upload of the file at fileIndex by sending an intent to MyS3Service, then
     * posts a progress notification for it. An index at or past the end of the list does nothing,
     * which is how the chain started by the upload button ends.
     */
    public void UploadFile(int fileIndex) {
        String ChannelID = SharedHelper.getKey(thisActivity, "ChannelID");
        String UserID = SharedHelper.getKey(thisActivity, "UserID");

        currentFileIndex = fileIndex;
        if (MyfilePaths != null && currentFileIndex< MyfilePaths.size()) {
            // Initializes the transfer library's network-loss handler with this context before the
            // service starts a transfer.
            TransferNetworkLossHandler.getInstance(this);
            myFile = new File(MyfilePaths.get(currentFileIndex).getFileName());
            String extension = myFile.getAbsolutePath().contains(".") ? myFile.getAbsolutePath().substring(myFile.getAbsolutePath().lastIndexOf(".")) : "";
            Date dt = new Date();
            DateFormat dft = new SimpleDateFormat("dd-MM-yyyy_hh-mm-ss-SSS");
            String tempDate = dft.format(dt);
            // Same naming rule as the FTP path: ChannelID/UserID/UserID_ plus a timestamp plus the
            // extension, used as the S3 object path.
            final String s3path = ChannelID + "/" + UserID + "/" + UserID + "_" + tempDate + extension;
            // A missing file returns without starting the service, so no later index is started
            // from here.
            if (!myFile.exists()) {
                Toast.makeText(thisActivity, "File Not Found!", Toast.LENGTH_SHORT).show();
                return;
            }
                Intent mServiceIntent = new Intent(thisActivity, MyS3Service.class);
                mServiceIntent.putExtra("key", myFile.getName());
                mServiceIntent.putExtra("s3path", s3path);
                mServiceIntent.putExtra("transferOperation", "upload");
                // The File is passed as a Serializable extra along with its name, target path and
                // the "upload" operation.
                mServiceIntent.putExtra("file", myFile);
                thisActivity.startService(mServiceIntent);
                if(isActivityVisible()){
                    Toast.makeText(this, "Uploading... " + myFile, Toast.LENGTH_LONG).show();
                }
                // Each file gets a new notification and id, so a finished file's notification
                // stays while the next one gets its own.
                CreateNotification();

        }
    }

    /**
     * Called by the service after a file finishes: the current notification is replaced by an
     * auto-cancelling "completed" one that reopens this activity, then the next index is started.
     */
    @Override
    public void UploadNext() {
        final Intent notificationIntent = new Intent(thisActivity, FileUploadActivity.class);
        updateNotification(getString(R.string.upload_completed), getString(R.string.app_name), notificationIntent, notificationId);
        // Example with 3 files: after index 2 finishes, UploadFile(3) fails its bounds check and
        // nothing further starts.
        if (currentFileIndex < MyfilePaths.size())
            UploadFile(currentFileIndex + 1);
        // Re-enables the button that UpdateUploadProgress disabled while progress was arriving.
        btn_upload.setEnabled(true);

    }

    /**
     * Progress from the service for the current file: the row's progress is replaced with a new
     * entry holding the percent, and the notification bar is advanced.
     */
    @Override
    public void UpdateUploadProgress(int percent) {

        // Guards against a callback arriving after the list shrank or was replaced.
        if(currentFileIndex<MyfilePaths.size()) {
        String FileName = MyfilePaths.get(currentFileIndex).getFileName();
        FilesClass fileEntry = new FilesClass(FileName, (float) percent);
        fileListAdapter.updateProgress(fileEntry, currentFileIndex);
        if (this.mBuilder != null) {
            mBuilder.setProgress(100, percent, false);
            this.mNotificationManager.notify(notificationId, mBuilder.build());
            // At 100 the builder's bar is cleared and its text marks the file done.
            if (percent == 100) {
                mBuilder.setProgress(0, 0, false);
                mBuilder.setContentText(FileName + " " + getString(R.string.upload_completed));
            }
            // The button stays disabled while the chain runs so a second chain cannot start over
            // the same list.
            btn_upload.setEnabled(false);
        }
    }
    }

    /**
     * Only logs when the service reports a finish it was not observing.
     */
    @Override
    public void onCompletedWhileNotObserving() {
        Log.e("RECEIVER", "Completed while not observing");


    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
    /* Service Connection*/

    private ServiceConnection serviceConnection = new ServiceConnection() {
        // Stores the service from its local binder and registers this activity so the service can
        // call UploadNext and UpdateUploadProgress.
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder binder) {
            MyS3Service.LocalBinder localBinder = (MyS3Service.LocalBinder) binder;
            myService = localBinder.getService();
            bound = true;

            // set this activity as callback for the service
            myService.setCallbacks(FileUploadActivity.this);

        }

        // Only the flag is reset here; the service reference is kept.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            bound = false;
        }
    };

    /**
     * Upload-library observer callbacks; these only log progress and success.
     */
    @Override
    public void onProgress(Context context, UploadInfo uploadInfo) {
        Log.e("RECEIVER", "Progress: UploadID " + uploadInfo.getUploadId());
        Log.e("RECEIVER", "Progress: $uploadInfo " + uploadInfo.getProgressPercent());

    }


    @Override
    public void onSuccess(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
        Log.e("RECEIVER", "Success: $serverResponse");

    }

    @Override
    public void onError(Context context, UploadInfo uploadInfo, Throwable exception) {

    }

    @Override
    public void onCompleted(Context context, UploadInfo uploadInfo) {

    }

    /**
     * Removing a row in S3 mode first deletes every stored upload record whose absolute file path
     * matches that row's file, then removes the row. Taps on the edit view have no effect.
     */
    @Override
    public void onItemClick(View view, final int position) {
        switch (view.getId()) {
            case R.id.removeMyFile: {
                if (checkUploadService.equalsIgnoreCase("S3")){
                    // The match compares absolute paths, so a record is found even if the stored
                    // name was relative.
                    for (TransferObserver transfer : transferUtility.getTransfersWithType(TransferType.UPLOAD)) {
                        if (transfer.getAbsoluteFilePath().equals(new File(MyfilePaths.get(position).getFileName()).getAbsolutePath())) {
                            transferUtility.deleteTransferRecord(transfer.getId());
                        }
                    }
                }
                fileListAdapter.removeAt(position);
                break;
            }
            case R.id.editMyvid: {
            }
        }

    }

    /**
     * Thread-safe counter whose first getID() returns 1, then 2, and so on.
     */
    public class NotificationID {
        private final AtomicInteger counter = new AtomicInteger(0);

        public int getID() {
            return counter.incrementAndGet();
        }
    }

    /**
     * Builds and posts an ongoing, silent, high-priority notification at 0 of 100 for the file
     * just started, and stores its builder and id for later progress updates.
     */
    public void CreateNotification() {
        // The cast keeps the low 32 bits of the millisecond clock, so the id can be negative; a
        // new id per call keeps each file's notification separate.
        notificationId = (int) System.currentTimeMillis();

        // The content intent wraps an empty Intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(thisActivity, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder = new NotificationCompat.Builder(thisActivity, NOTIFICATION_CHANNEL_ID);
        mBuilder.setSmallIcon(R.drawable.iq_logo);
        mBuilder.setColor(ContextCompat.getColor(thisActivity, R.color.colorPrimary));
        mBuilder.setContentTitle(getString(R.string.uploading_file))
                .setOngoing(true)
                .setContentText(getString(R.string.in_progress))
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_HIGH);
        mBuilder.setSound(null);
        mBuilder.setVibrate(new long[]{0L});
        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        mBuilder.setWhen(System.currentTimeMillis());
        mNotificationManager = (NotificationManager) thisActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android O and later the channel must exist before posting; creating it again with the
        // same id does not change its importance or sound on a channel that already exists.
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
        mBuilder.setProgress(100, 0, false);
        mNotificationManager.notify(notificationId, mBuilder.build());

    }
    /**
     * Posts an ongoing notification under the given id with two action buttons that broadcast to
     * NotificationActionReceiver, carrying that id so the receiver knows which notification was
     * acted on.
     */
    public void retryNotification(String strTitle, String strText, Intent intent, int notificationId) {

        PendingIntent contentIntent = PendingIntent.getActivity(thisActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder =
                new NotificationCompat.Builder(thisActivity, NOTIFICATION_CHANNEL_ID);
        mBuilder.setSmallIcon(R.drawable.iq_logo);
        mBuilder.setColor(ContextCompat.getColor(thisActivity, R.color.colorPrimary));

        mBuilder.setContentTitle(strTitle).setContentText(strText)
                .setOngoing(true)
                .setContentIntent(contentIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_HIGH);
        mBuilder.setVibrate(new long[]{0L});
        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        mNotificationManager = (NotificationManager) thisActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, importance);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            mNotificationManager.createNotificationChannel(notificationChannel);

        }

        // Retry and clear use different actions, so the two PendingIntents below stay distinct
        // even though they share a request code.
        final Intent retryIntent = new Intent(thisActivity, NotificationActionReceiver.class);
        retryIntent.putExtra("notificationId", notificationId);
        retryIntent.setAction("com.live.lcam.stream.reporterlite.ACTION_RETRY");
        final Intent clearIntent = new Intent(thisActivity, NotificationActionReceiver.class);
        clearIntent.putExtra("notificationId", notificationId);
        clearIntent.setAction("com.live.lcam.stream.reporterlite.ACTION_CLEAR");

        // The notification id doubles as the request code, giving each notification its own pair
        // of broadcasts.
        final PendingIntent pendingRetry = PendingIntent.getBroadcast(thisActivity, notificationId, retryIntent, 0);
        final PendingIntent pendingClear = PendingIntent.getBroadcast(thisActivity, notificationId, clearIntent, 0);
        mBuilder.addAction(android.R.drawable.ic_menu_revert, getString(R.string.start), pendingRetry);
        mBuilder.addAction(android.R.drawable.ic_menu_revert, getString(R.string.cancel), pendingClear);
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * Replaces the notification with this id by one that cancels itself when tapped and opens the
     * given intent; UploadNext uses it to turn a progress notification into a completed one.
     */
    public void updateNotification(String strTitle, String strText, Intent intent, int notificationId) {
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        mBuilder.setSmallIcon(R.drawable.iq_logo);
        mBuilder.setColor(ContextCompat.getColor(this, R.color.design_default_color_primary));
        mBuilder.setContentTitle(strTitle).setContentText(strText)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_HIGH);
        mBuilder.setVibrate(new long[]{0L});
        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, importance);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            mNotificationManager.createNotificationChannel(notificationChannel);

        }
        // Posting under the existing id replaces that notification instead of adding a second one.
        mNotificationManager.notify(notificationId, mBuilder.build());
    }
}
