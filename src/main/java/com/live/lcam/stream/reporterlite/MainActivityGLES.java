/*
 * Runs a landscape camera streaming screen. It fetches video presets from a server, builds a GL
 * streamer from the chosen preset plus stored camera settings, and then drives broadcast,
 * snapshots, zoom, flash, white balance and Bluetooth audio through that streamer. The streamer is
 * built only by createStreamer, which is reached from the preset response after onResume and from
 * the preset list, the white balance list and the Bluetooth toggle; those last three release the
 * old streamer first. Once built, mStreamer and mStreamerGL hold the same object, and most
 * controls do nothing until capture has started. Saved snapshots can be sent by FTP or to S3
 * depending on a stored setting, and an incoming call is answered through static call state shared
 * with the listener classes.
 */
package com.live.lcam.stream.reporterlite;

import adapter.ResolutionListAdapter;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import api.ApiClient;
import api.ApiInterface;

import butterknife.BindView;
import butterknife.OnClick;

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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.live.lcam.stream.reporterlite.SinchService.AudioPlayer;
import com.live.lcam.stream.reporterlite.activity.BaseActivity;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.calling.CallClientListener;
import com.sinch.android.rtc.calling.CallEndCause;
import com.sinch.android.rtc.calling.CallListener;
import com.wmspanel.libstream.FocusMode;
import com.wmspanel.libstream.Streamer;
import com.wmspanel.libstream.StreamerGL;
import com.wmspanel.libstream.StreamerGLBuilder;
import com.wmspanel.libstream.VideoConfig;

import helper.CameraInfo;
import helper.CameraManager;
import helper.OnSwipeTouchListener;
import helper.TextUtils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.gotev.uploadservice.ftp.FTPUploadRequest;
import net.gotev.uploadservice.ftp.UnixPermissions;

import response.VideoResolutionList;
import response.VideoResolutionResponse;

import retrofit2.Call;
import retrofit2.Response;

import utils.CameraListUtils;
import utils.IPAddressAndHostnameValidator;
import utils.PathUtil;
import utils.SettingsUtils;
import utils.SharedHelper;
import utils.StorageUtils;

public class MainActivityGLES extends MainActivityBase {
    /**
     * Static so the static call methods and listener classes below can reach it. It and btnCall
     * are assigned in onCreate, so those static paths need an instance of this activity to have
     * been created first.
     */
    private static AudioPlayer mAudioPlayer;
    protected final String TAG = MainActivityGLES.class.getSimpleName();
    /**
     * Retry count handed to each FTP upload request built in onDone.
     */
    public final static int MAX_RETRIES = 3;
    public static LinearLayout  btnCall;
    public static String mCallId;
    /**
     * True only on API level 21 or higher when SettingsUtils allows Camera2. It selects the camera
     * API in createStreamer and decides which pinch-zoom path MyScaleListener takes.
     */
    protected boolean mUseCamera2;
    protected boolean mVerticalVideo;
    MCrypt myCrypt;
    ImageButton mFlash;
    public ListView WBList;
    ArrayAdapter<String> WhiteBalance;
    public TextView ResolutionView;
    /**
     * S3 access values read from SharedHelper in onCreate; UploadImage uses them to build the
     * client and its endpoint.
     */
    String S3Host,S3secret;
    @BindView(R.id.btn_flip)
    ImageButton mFlipButton;
    @BindView(R.id.indicator)
    ProgressBar mIndicator;
    private ImageButton btnShoot;
    private IPAddressAndHostnameValidator ipAddressAndHostnameValidator;
    protected GestureDetectorCompat mDetector;
    /**
     * Same object as mStreamer once built, used for the GL-only calls such as surface size,
     * rotation, flip, snapshots and Camera2 requests.
     */
    protected StreamerGL mStreamerGL;
    private TextUtils mTextUtils;
    public String serverUrl;
    public String serverPort;
    public String ftpUsername, ftpPassword;
    public String userID;
    /**
     * Stored upload mode, read after each save-and-send snapshot: FTP or S3 selects the uploader,
     * and any other value uploads nothing.
     */
    String checkUploadService;
    public String S3key;
    private String ResImgUrl,WMLogoUrl,WMStatus;
    /**
     * An empty height means no preset has been applied yet; createStreamer then fills both this
     * field and myResW with the 720x480 default.
     */
    private String myResH = "";
    private String myResW = "";
    /**
     * Pinch scale. onFlipClick resets it to zero when mMaxZoom is positive, and onZoomClick2 shows
     * the zoom label only while it exceeds 1.
     */
    private float mScaleFactor = 0.0f;
    /**
     * Starts at -1, which fails the greater-than-zero test in onFlipClick, so the scale is left
     * alone until a positive maximum is stored.
     */
    private float mMaxZoom = -1.0f;
    /**
     * True means snapshots are only saved; false means save and send. The two buttons in the
     * long-press panel choose between them.
     */
    private boolean toogleImgOpt = true;
    /**
     * Zoom step kept across calls by onZoomClickin and onZoomClickout rather than read back from
     * the camera, and kept within 0 and maxZoomLevel by them.
     */
    int currentZoomLevel = 0;
    int maxZoomLevel = 0;

    @BindView(R.id.surface_view)
    SurfaceView mSurfaceView;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; callers of createStreamer pass it in
     * as the render target.
     */
    protected SurfaceHolder mHolder;

    /**
     * Tracks the preview surface. The holder is stored here, the streamer is resized with the
     * view, and destroying the surface releases the streamer because the streamer renders into
     * this surface.
     */
    protected SurfaceHolder.Callback mPreviewHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Keeps the first holder; a second create without a destroy in between is logged and
            // ignored.
            if (mHolder != null) {
                Log.e(TAG, "SurfaceHolder already exists");
                return;
            }
            mHolder = holder;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Guarded on mStreamer, which is assigned together with mStreamerGL, so the resize is
            // skipped until a streamer exists.
            if (mStreamer != null) {
                mStreamerGL.setSurfaceSize(new Streamer.Size(width, height));
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Cleared before the release so that later callers testing mHolder see no surface.
            mHolder = null;
            releaseStreamer();
        }
    };

    /**
     * Opens this screen from another activity with a plain intent that carries no extras.
     */
    public static void show(BaseActivity activity) {
        Intent intent = new Intent(activity, MainActivityGLES.class);
        activity.startActivity(intent);
    }

    /**
     * Applies the tapped preset. The running streamer is released, the preset's size, preview
     * image and bitrates are copied in, and a new streamer is built with white balance position 0.
     * The index is saved under applyRes so GetVidRes can restore it when the ApplyRes flag is set.
     */
    @Override
    public void onItemClickRes(View view, int position) {
        releaseStreamer();

        myResH =  String.valueOf(VidReslsit.get(position).getHeight());
        myResW = String.valueOf(VidReslsit.get(position).getWidth());
        ResImgUrl = VidReslsit.get(position).getImgLink();
        myVidBitrate = String.valueOf(VidReslsit.get(position).getVideoBitrate());
        myAudBitrate = String.valueOf(VidReslsit.get(position).getAudioBitrate());
        createStreamer(mHolder,"0");
        ResolutionRel.setVisibility(View.GONE);
        SharedHelper.putIntKey(thisActivity, "applyRes", position);
        // Runs only when queueOnNextClick is false. QueueAvailability then runs 1.5 seconds later
        // on this thread's handler, after the rebuild above has been started.
        if (queueOnNextClick.equals(false)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    QueueAvailability();
                }
            }, 1500);

        }
    }

    /**
     * Requests the presets for the channel stored under ChannelID, sent as the single cl_id
     * parameter.
     */
    public void GetVidRes(){
        String currentChannel = SharedHelper.getKey(thisActivity,"ChannelID");
        HashMap<String, String> map = new HashMap<>();
        map.put("cl_id", currentChannel);
        GetVidRes(map);
    }

    /**
     * Loads presets asynchronously and ends by building the streamer on success and on failure
     * alike, as long as a surface holder exists when the callback runs.
     */
    public void GetVidRes(HashMap<String, String> map) {
        ApiInterface apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);
        apiInterface.GetVideoResolutionList(map).enqueue(new retrofit2.Callback<VideoResolutionList>() {
            @Override
            public void onResponse(Call<VideoResolutionList> call, Response<VideoResolutionList> response) {
                // An unsuccessful HTTP status is routed to onFailure. The user then sees the
                // network toast, and the streamer is still built with the current or default size
                // and bitrate.
                if (!response.isSuccessful()) { onFailure(call, new IOException(response.message())); return; }
                VidReslsit = response.body().getVideo();
                generateResolutionList(VidReslsit);
                //Saved Resolution
                if (applyRes){
                  // The applyRes flag comes from the ApplyRes boolean read in onResume, while the
                  // index comes from the separate applyRes int key written by onItemClickRes. For
                  // example, a saved index 2 restores the third preset's size, image and bitrates.
                  int savedRes =  SharedHelper.getIntKey(thisActivity,"applyRes");
                  myResH = String.valueOf(VidReslsit.get(savedRes).getHeight());
                  myResW = String.valueOf(VidReslsit.get(savedRes).getWidth());
                  ResImgUrl = VidReslsit.get(savedRes).getImgLink();
                  myVidBitrate = String.valueOf(VidReslsit.get(savedRes).getVideoBitrate());
                  myAudBitrate = String.valueOf(VidReslsit.get(savedRes).getAudioBitrate());
              }

                // Without a holder nothing is built here. surfaceCreated in this class only stores
                // the holder, so the streamer then comes from a later user action that calls
                // createStreamer.
                if (mHolder != null) { createStreamer(mHolder,"0"); }
                }
            @Override
            public void onFailure(Call<VideoResolutionList> call, Throwable t) {
                // Shown for every failure, including the unsuccessful statuses passed in from
                // onResponse.
                Toast.makeText(thisActivity, "Network Error!", Toast.LENGTH_SHORT).show();
                if (mHolder != null) { createStreamer(mHolder,"0"); }
            }
        });
    }

    /**
     * Shows the presets as a vertical list with item animations off. This activity is the click
     * target, so a tap leads to onItemClickRes.
     */
    private void generateResolutionList(ArrayList<VideoResolutionResponse> videoResolutionResponses) {
        ResolutionListAdapter resolutionAdapter = new ResolutionListAdapter(videoResolutionResponses, thisActivity);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(thisActivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(null);
        resolutionAdapter.SetClickListner(this);
        recyclerView.setAdapter(resolutionAdapter);
    }


    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Feeds every touch that reaches the activity to the pinch detector and always reports the
     * touch as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        mScaleGestureDetector.onTouchEvent(motionEvent);
        return true;
    }

    /**
     * Sets up the screen once: it finds views, creates helpers, reads the stored S3 and watermark
     * values and wires the listeners. No streamer is built here; that waits for the preset request
     * started in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_gles);
        // Landscape is requested here, again in onResume and again after each broadcast stop.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // With notification policy access granted, the interruption filter is set to none, which
        // silences notifications and alerts; without access nothing changes.
        if (notificationManager.isNotificationPolicyAccessGranted()) { notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE); }
        myCrypt=new MCrypt(thisActivity);
        // Static player shared with the call listeners for starting and stopping the ringtone.
        mAudioPlayer = new AudioPlayer(this);
        btnCall  = findViewById(R.id.btn_call);
        btnCall.setVisibility(View.GONE);
        mFlash = findViewById(R.id.btn_flash);
        // mSurfaceView is injected through its BindView annotation, so it must already be bound
        // when this line runs.
        mSurfaceView.getHolder().addCallback(mPreviewHolderCallback);
        WBList = findViewById(R.id.WBList);
        WBBtn = findViewById(R.id.btn_wblist);
        ResolutionView = findViewById(R.id.Resolution);

        btnShoot = findViewById(R.id.btn_shoot);
        ipAddressAndHostnameValidator= new IPAddressAndHostnameValidator();
        mScaleGestureDetector = new ScaleGestureDetector(this, new MyScaleListener());
        mSurfaceView.setOnTouchListener(new MyOnTouchListener());

        // On releases below 21, mUseCamera2 keeps its default of false.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mUseCamera2 = SettingsUtils.allowCamera2Support(this);
        }
        /* For S3 Configuration info */
        S3key=SharedHelper.getKey(thisActivity,"S3key"); S3secret=SharedHelper.getKey(thisActivity,"S3secret");
        S3Host=SharedHelper.getKey(thisActivity,"S3Host");
        WMLogoUrl= SharedHelper.getKey(thisActivity,"WMarkLogo");
        // Watermark settings are read once per creation; createStreamer compares WMStatus with 0
        // to decide on the overlay.
        WMStatus= SharedHelper.getKey(thisActivity,"WMarkStatus");

        UPSpeedStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { }});

        mFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The torch changes only while capture has started; otherwise the button keeps its
                // state.
                if (null == mStreamer || mVideoCaptureState != Streamer.CAPTURE_STATE.STARTED) { return; }
                // Both branches call toggleTorch, so each tap flips the selected state, the icon
                // and the torch together, and they stay in step only while every torch change goes
                // through here.
                boolean sel = !mFlash.isSelected();
                mFlash.setSelected(sel);
                if (sel) {
                    mFlash.setImageResource(R.drawable.btn_flash);
                    mStreamer.toggleTorch();
                } else {
                    mFlash.setImageResource(R.drawable.ic_no_flash);
                    mStreamer.toggleTorch(); }
            }});

        BTToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Bluetooth preference is stored and then read back, the SCO receiver is
                // registered when the setting ends up on, and the streamer is rebuilt so the audio
                // configuration from fillAudioConfig reflects the change.
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                boolean sel = !BTToggle.isSelected();
                BTToggle.setSelected(sel);
                if (sel) {
                    // Turning on enables the adapter only when one exists and is currently off.
                    if ((bluetoothAdapter != null) && (!bluetoothAdapter.isEnabled())) { bluetoothAdapter.enable(); }
                        BTToggle.setBackground(getResources().getDrawable(R.drawable.bluetooth_bg));
                        SettingsUtils.setBluetooth(true);
                        mUseBluetooth = SettingsUtils.useBluetooth(thisActivity);
                    if (mUseBluetooth) {
                        registerReceiver(mBluetoothScoStateReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
                    }
                    releaseStreamer();
                    createStreamer(mHolder,"0");
                } else {
                    // Turning off disables an enabled adapter. The re-read setting is still
                    // checked before registering the receiver in this branch too.
                    if ((bluetoothAdapter != null) && bluetoothAdapter.isEnabled())  { bluetoothAdapter.disable(); }
                        BTToggle.setBackground(getResources().getDrawable(R.drawable.label));
                        SettingsUtils.setBluetooth(false);
                        mUseBluetooth = SettingsUtils.useBluetooth(thisActivity);
                    if (mUseBluetooth) {  registerReceiver(mBluetoothScoStateReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)); }
                    releaseStreamer();
                    createStreamer(mHolder,"0");
                }
            }});

        // White balance array
        String[] whiteBalanceModes =  getResources().getStringArray(R.array.WB_mode_entries);
        // Row positions follow the order of WB_mode_entries, and the tapped position becomes the
        // white balance argument of createStreamer.
        WhiteBalance = new ArrayAdapter<String>(thisActivity, R.layout.white_balance_text_layout, whiteBalanceModes);
        WBList.setAdapter(WhiteBalance);
        WBBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { WBList.setVisibility(WBList.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE); }});

        WBList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Changing white balance rebuilds the streamer, because the mode reaches the
                // camera only through SettingsUtils.fillCameraParameters while the streamer is
                // being built.
                releaseStreamer();
                createStreamer(mHolder,String.valueOf(position)); // position is the white balance mode
                WBList.setVisibility(View.GONE);
            }});

        // Any touch on the preview closes the message, white balance, preset and snapshot option
        // panels before the swipe listener handles the touch.
        mSurfaceView.setOnTouchListener(new OnSwipeTouchListener(thisActivity) {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MessageLnr.setVisibility(View.GONE);
                WBList.setVisibility(View.GONE);
                ResolutionRel.setVisibility(View.GONE);
                ToggleImgLnr.setVisibility(View.GONE);
                return super.onTouch(v, event); }
            });
      //Option to only save snapshots or save and send them
        btnSaveImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save only: restores the normal shoot icon and closes the panel, and
                // onSnapshotStateChanged then skips uploading.
                Toast.makeText(MainActivityGLES.this, "Save", Toast.LENGTH_SHORT).show();
                btnShoot.setImageResource(R.drawable.button_shoot);
                toogleImgOpt=true;
                collapse(ToggleImgLnr);
            }});
        btnSaveImgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(MainActivityGLES.this, "Save and Send", Toast.LENGTH_SHORT).show();
                // Save and send: switches the shoot icon to the upload icon, and later snapshots
                // are uploaded after they are saved.
                btnShoot.setImageResource(R.drawable.ic_photo_upload);
                toogleImgOpt=false;
                collapse(ToggleImgLnr);
            }});
        btnShoot.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press opens or closes the option panel. Returning true consumes the
                // event, so the normal click handler does not also run.
                if(ToggleImgLnr.isShown()) { collapse(ToggleImgLnr); }
                else {  expand(ToggleImgLnr); }
                return true; }});
    } //~On create ends

    /**
     * Formats a byte count with one decimal. si selects powers of 1000 with k, M, G prefixes;
     * otherwise powers of 1024 with Ki, Mi, Gi prefixes are used. The exponent is the whole part
     * of the log of bytes in that base. For example, 1536 bytes with si false gives exponent 1,
     * 1536/1024 = 1.5 and so 1.5 KiB; with si true it gives 1.5 kB. Values under one unit print as
     * plain bytes, for example 999 B.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
            if (bytes < unit) return bytes + " B";
            int exp = (int) (Math.log(bytes) / Math.log(unit));
            String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
            return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre); }

    /**
     * Refilled by SettingsUtils.fillCameraParameters on every build and then passed to the
     * builder.
     */
    protected final FocusMode mFocusMode = new FocusMode();

    /**
     * True when the adjust stream orientation preference is off. Rotation then leaves the video
     * orientation alone, and starting a broadcast relocks landscape.
     */
    protected boolean mLockOrientation;
    @Override
    protected void onResume() {
        super.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The progress indicator stays visible until the next capture state change hides it.
        mIndicator.setVisibility(View.VISIBLE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference is inverted: enabled adjusting means an unlocked orientation.
        mLockOrientation = !prefs.getBoolean(getString(R.string.adjust_stream_orientation_key), Boolean.parseBoolean(getString(R.string.adjust_stream_orientation_default)));
        mVerticalVideo = prefs.getBoolean(getString(R.string.vertical_video_key), Boolean.parseBoolean(getString(R.string.vertical_video_default)));
       applyRes = SharedHelper.getBoolKey(thisActivity, "ApplyRes");
       // Each resume fetches the presets again and builds the streamer from the response, using
       // the saved preset when ApplyRes is set.
       GetVidRes();
    }

    /**
     * Builds and starts a GL streamer from the current preset fields, stored settings and the
     * given white balance position, which is passed on to SettingsUtils.fillCameraParameters. It
     * returns early with a toast when no camera is listed. This method only assigns the new
     * streamer; the callers that rebuild release the earlier one first.
     */
    protected void createStreamer(SurfaceHolder surfaceHolder,String wbal) {
        // Defaults: an empty bitrate becomes 1500, and an empty height sets the size to 720 wide
        // by 480 high.
        if (myVidBitrate.equals("")) { myVidBitrate="1500"; }
        if (myResH.equals("")) { myResW=  "720"; myResH= "480"; }
        StreamerGLBuilder builder = new StreamerGLBuilder();
        List<CameraInfo> cameraList = CameraManager.getCameraList(this, mUseCamera2);
        if (null == cameraList || cameraList.size() == 0) { showToast(getString(R.string.no_camera_found)); return; }
        builder.setContext(this);
        builder.setListener(this);
        builder.setUserAgent("Larix/1.0.70");
        builder.setInterleaving(SettingsUtils.needInterleavedBuffer(this));
        builder.setAudioConfig(fillAudioConfig());
        builder.setCamera2(mUseCamera2);
        SettingsUtils.fillCameraParameters(this, mFocusMode, mUseCamera2, wbal);
        builder.setFocusMode(mFocusMode);

        VideoConfig videoConfig = new VideoConfig();
        // A CodecValue of 1 asks for HEVC; any other stored value, and any release below 21, uses
        // H.264. The HEVC type is set only when SettingsUtils.selectCodec finds an encoder for it.
        // Codec itself is just the label shown in the resolution text.
        int CodecValue = SharedHelper.getIntKey(thisActivity,"CodecValue");
        String Codec;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            videoConfig.type = MediaFormat.MIMETYPE_VIDEO_AVC; //H264
            Codec="H.264";
        } else {
            if (CodecValue==1) { //H265
                if (null != SettingsUtils.selectCodec(MediaFormat.MIMETYPE_VIDEO_HEVC)) {
                    videoConfig.type = MediaFormat.MIMETYPE_VIDEO_HEVC;
                }
                Codec="HEVC";
            } else { //H264
                videoConfig.type = MediaFormat.MIMETYPE_VIDEO_AVC;
                Codec="H.264";
            }
        }

        CameraInfo cameraInfo = SettingsUtils.getActiveCameraInfo(this, cameraList);
        // videoSize is the camera-side size from the settings, used for adding cameras and for
        // logging. The encoder size below comes from the preset strings, for example 1280 and 720.
        Streamer.Size videoSize = SettingsUtils.getVideoSize(cameraInfo, this);
        videoConfig.videoSize = new Streamer.Size(Integer.valueOf(myResW), Integer.valueOf(myResH));

        // When the encoder cannot take the preset size, verifyResolution returns a different size.
        // A dialog then names the requested size, the verified size replaces it and the preview
        // image falls back to the mq drawable. Otherwise Glide loads the preset image, with mq as
        // both placeholder and error image.
        Streamer.Size resolution = SettingsUtils.verifyResolution(videoConfig.type, videoConfig.videoSize);
        if (false == videoConfig.videoSize.equals(resolution)) {
            String message = String.format(getString(R.string.unsupported_resolution), videoConfig.videoSize);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this); // fall back to the verified resolution
            dialogBuilder.setTitle(R.string.unsupported_resolution_title).setMessage(message).setPositiveButton(android.R.string.ok, null).setCancelable(true);
            showDialog(dialogBuilder);
            videoConfig.videoSize = resolution;
            VideoResolutionImg.setBackgroundResource(R.drawable.mq);
        } else {
            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.mq).error(R.drawable.mq);
            requestOptions = requestOptions.skipMemoryCache(false);
            Glide.with(thisActivity) .load(ResImgUrl).apply(requestOptions).into(VideoResolutionImg); }

        //Initial Resolution and Codec
        Log.d(TAG, "Stream resolution: " + videoSize);
        showToast(String.format(getString(R.string.video_size_info), videoConfig.videoSize));
        // The final size string is stored under CurentVideoConfig, and broadcastClick repeats it
        // in the toast shown when going live.
        SharedHelper.putKey(thisActivity,"CurentVideoConfig",videoConfig.videoSize.toString());
        //ADB checker
        String ADBCheck=SharedHelper.getKey(thisActivity,"ADBCheck");
        Log.d("ADBcheckPRint==",ADBCheck);
        ResolutionView.setText(String.format(getString(R.string.resolution_text), videoConfig.videoSize," - "+ADBCheck+" - "+Codec));
        //~End ADB Check
        videoConfig.fps = SettingsUtils.findFps(this, cameraInfo.fpsRanges);
        videoConfig.keyFrameInterval = SettingsUtils.keyFrameInterval(this);
        // The bitrate string is read as kilobits and multiplied by 1024, so 1500 becomes 1536000.
        // A non-numeric string throws NumberFormatException here.
        if (myVidBitrate!=null) { videoConfig.bitRate = Integer.parseInt(myVidBitrate) * 1024;
                 Log.d("myVidBitrate", String.valueOf(Integer.parseInt(myVidBitrate) * 1024)); }
        builder.setVideoConfig(videoConfig);
        // The preview renders into the holder passed in, sized from the surface view's current
        // width and height.
        builder.setSurface(surfaceHolder.getSurface());
        builder.setSurfaceSize(new Streamer.Size(mSurfaceView.getWidth(),mSurfaceView.getHeight()));
        builder.setVideoOrientation(videoOrientation());
        builder.setDisplayRotation(getWindowManager().getDefaultDisplay().getRotation());
        // addCameras returns a flag that decides whether the flip button is shown.
        boolean support = CameraListUtils.addCameras(this, builder, cameraList, cameraInfo, videoSize, mUseCamera2);
        mFlipButton.setVisibility(support ? View.VISIBLE : View.GONE);

        /* If WM status is 0 and a logo is set, the watermark overlay is added, else without watermark */
        if (WMStatus.equalsIgnoreCase("0")) {
            // When the status is 0 and a logo URL is set, the build waits for Glide to deliver the
            // logo bitmap. It then happens inside onResourceReady with that bitmap as the only
            // overlay, at the fixed placement values given, so this method returns before any
            // streamer exists. Any other status, or a missing URL, builds at once.
            if (WMLogoUrl != null) {
                Glide.with(this).asBitmap().load(WMLogoUrl)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                StreamerGLBuilder.OverlayConfig[] mOverlayConfig = new StreamerGLBuilder.OverlayConfig[] {
                                        new StreamerGLBuilder.OverlayConfig(resource,0.9f, 0.1f, 0.01f)
                                };
                                builder.setOverlayConfig(mOverlayConfig);
                                mStreamerGL = builder.build(); //  With overlay
                                if (null != mStreamerGL) {
                                    // Assigning mStreamer is what lets the null checks elsewhere
                                    // (flash, flip, shoot, zoom, broadcast) pass. Capture then
                                    // starts and the preview frame is matched to the camera size.
                                    mStreamer = mStreamerGL; // low level streamer API
                                    startVideoCapture();
                                    startAudioCapture();
                                    updatePreviewRatio();
                                    createStreamConditioner(); } }
                            @Override
                            public void onLoadCleared(Drawable placeholder) { } });
            } else {
                // Same start sequence as the overlay path, but without an overlay.
                mStreamerGL = builder.build();  //  Without overlay
                if (null != mStreamerGL) {
                    mStreamer = mStreamerGL;  // low level streamer API
                    startVideoCapture();
                    startAudioCapture();
                    updatePreviewRatio();
                    createStreamConditioner();
                }
            }
        } else {
            // Same start sequence for any status other than 0.
            mStreamerGL = builder.build();  //  Without overlay
            if (null != mStreamerGL) {
                mStreamer = mStreamerGL;  // low level streamer API
                startVideoCapture();
                startAudioCapture();
                updatePreviewRatio();
                createStreamConditioner();
            }
        }
    }

    /**
     * Picks a record size for the current size, trying in order: an exact match; else the first
     * smaller-width size whose aspect ratio is within 1 percent; else the first size no larger on
     * either side; else the first listed size. For example, with 1280x720 and sizes 1920x1080,
     * 960x540, 640x480, 960x540 wins because 1.7778/1.7778 - 1 is 0. The result depends on list
     * order, and recordSizes needs at least one entry for the last step.
     */
    protected Streamer.Size getFlipSize(CameraInfo cameraInfo, Streamer.Size current) {
        Streamer.Size result = null;
        for (Streamer.Size size : cameraInfo.recordSizes) {
            if (size.equals(current)) {
                result = size;
                break;
            } }
        if (null == result) {
            double ratio = current.width / (double) current.height;  // check aspect ratio
            for (Streamer.Size size : cameraInfo.recordSizes) {
                if ((size.width < current.width)
                        && (Math.abs((ratio / (size.width / (double) size.height)) - 1) < 0.01)) {
                    result = size;
                    break;
                } }
        }
        if (null == result) {
            for (Streamer.Size size : cameraInfo.recordSizes) {

                if ((size.height <= current.height) && (size.width <= current.width)) {
                    result = size;
                    break;
                }
            }
        }
        if (null == result) {
            // fall back to the first record size
            result = cameraInfo.recordSizes[0];
        }
        return result;
    }

    /**
     * The video orientation follows the device only while the preference has not locked it.
     */
    protected boolean shouldUpdateVideoOrientation() {  return !mLockOrientation;  }
    /**
     * After a configuration change with a live streamer, the video orientation is updated unless
     * locked, the display rotation is always passed on and the preview ratio is recomputed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null == mStreamer) {
            return;
        }
        if (shouldUpdateVideoOrientation()) {
            mStreamerGL.setVideoOrientation(videoOrientation());
        }
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        mStreamerGL.setDisplayRotation(rotation);
        updatePreviewRatio();
    }

    /**
     * Matches the preview frame to the active camera size: width over height in landscape, the
     * vertical ratio otherwise. With no active size, the frame is left as it is.
     */
    protected void updatePreviewRatio() {
        Streamer.Size videoSize = mStreamerGL.getActiveCameraVideoSize();
        if (null == videoSize) {
            return;
        }
        Resources res = getResources();
        if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mPreviewFrame.setAspectRatio(videoSize.getRatio());
        } else {
            mPreviewFrame.setAspectRatio(videoSize.getVerticalRatio());
        }
    }

    /**
     * Starts or stops the broadcast. Starting requires createConnections to return true; when it
     * returns false nothing changes. On success the orientation is fixed for the stream, status
     * polling starts and the settings controls give way to live indicators.
     */
    @Override
    protected void broadcastClick() {
        if ( null == mStreamer) { return; }
        if ( !mBroadcastOn ) {
            boolean connected = createConnections();
            if (connected) {
            mBroadcastOn = true;
            mCaptureButton.setBackgroundResource(R.drawable.btn_stop);
            enableSettingsButton(false);
            // The rotation is read again at start so the stream matches the current display.
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            mStreamerGL.setDisplayRotation(rotation);
            if (mLockOrientation) {
                 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            // The orientation is pushed at start even when locked, so the stream begins with the
            // current one.
            mStreamerGL.setVideoOrientation(videoOrientation());
            // Cleared at start, which makes later preset changes in onItemClickRes call
            // QueueAvailability.
            queueOnNextClick = false;

                Toast.makeText(thisActivity, "Assigned to Queue", Toast.LENGTH_LONG).show();
                startStatusPoll();

            mCaptureButton.setText(R.string.stop);
            ResolutionRel.setVisibility(View.GONE);
            WBBtn.setVisibility(View.GONE);
            Ebutton.setVisibility(View.GONE);
            BTToggle.setVisibility(View.GONE);
            btnlive.setVisibility(View.VISIBLE);
            LnMessagebtn.setVisibility(View.VISIBLE);

            // Alpha goes from 1 to 0 over 600 ms, reversed and repeated forever, which gives a 1.2
            // second blink cycle.
            Animation liveDotAnimation = new AlphaAnimation(1.0f, 0.0f); // Blinking animation for Live and Record Button
            liveDotAnimation.setDuration(600);
            liveDotAnimation.setInterpolator(new LinearInterpolator());
            liveDotAnimation.setRepeatCount(Animation.INFINITE);
            liveDotAnimation.setRepeatMode(Animation.REVERSE);
            btnlivedot.setAnimation(liveDotAnimation);

            // The record dot appears and blinks only in the LiveNSave mode.
            if(toogleOptions.equalsIgnoreCase("LiveNSave")){
                btnrecord.setVisibility(View.VISIBLE);
                Animation recordDotAnimation = new AlphaAnimation(1.0f, 0.0f);
                recordDotAnimation.setDuration(600);
                recordDotAnimation.setInterpolator(new LinearInterpolator());
                recordDotAnimation.setRepeatCount(Animation.INFINITE);
                recordDotAnimation.setRepeatMode(Animation.REVERSE);
                btnRecdot.setAnimation(recordDotAnimation);
            }

                // Reads the size string stored by createStreamer for the start toast.
                String CurentVideoConfig =SharedHelper.getKey(thisActivity,"CurentVideoConfig");
            Toast.makeText(thisActivity, "You are streaming at "+CurentVideoConfig+"Resolution", Toast.LENGTH_LONG).show();
            }
        } else {
            // Stopping releases the connections, relocks landscape and passes the current rotation
            // to the streamer.
            releaseConnections();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            mStreamerGL.setDisplayRotation(rotation);
            }
    }

    /**
     * Switches camera only while capture is running, then recomputes the preview ratio because the
     * new camera's active size can differ.
     */
    @OnClick(R.id.btn_flip)
    protected void onFlipClick() {
        if (null == mStreamer || mVideoCaptureState != Streamer.CAPTURE_STATE.STARTED) {
            return;
        }
        mStreamerGL.flip();
        if (mMaxZoom > 0){
            mScaleFactor=0.0f;
        }
        updatePreviewRatio();
    }

    //FTP
    @SuppressLint("SimpleDateFormat")
    public void onDone(String file) {
        // Uploads a saved snapshot by FTP. Host, port, user and password are decrypted from stored
        // values; a failure there is only printed, and the fields keep whatever they held before.
        // The upload then needs a started capture, a host that passes the validator and a base 10
        // port, and each failed check returns early.
        try {
            serverUrl =new String(myCrypt.decrypt(SharedHelper.getKey(thisActivity,"FIP")));
            serverPort=new String(myCrypt.decrypt(SharedHelper.getKey(thisActivity,"Fport")));
            ftpUsername =new String(myCrypt.decrypt(SharedHelper.getKey(thisActivity,"FID")));
            ftpPassword =new String(myCrypt.decrypt(SharedHelper.getKey(thisActivity,"Fpass")));
        } catch (Exception e) {
            e.printStackTrace();
        }

            userID =SharedHelper.getKey(thisActivity,"UserID");
        if (null == mStreamer || mVideoCaptureState != Streamer.CAPTURE_STATE.STARTED) { return; }
        boolean isValidIP = ipAddressAndHostnameValidator.isValidIPorHostname(serverUrl);
        if (!isValidIP){ Toast.makeText(thisActivity,"Host Error", Toast.LENGTH_SHORT).show(); return; }
        int portValue=0;
        try { portValue = Integer.parseInt(serverPort, 10);
        } catch (Exception e) {
            Toast.makeText(thisActivity,"Port Error", Toast.LENGTH_SHORT).show();
            return; }
        //Day Month Year Hour minutes Seconds
        Date date = new Date();
        DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy_hh-mm-ss");
        String strDate = formatter.format(date);
        String channelname = SharedHelper.getKey(thisActivity,"ChannelID");

        // A null path, such as one left by a failed lookup in onSnapshotStateChanged, gives the
        // snapshot failed toast instead of an upload.
        if(file!=null) {
                // The extension keeps its dot, for example .jpg.
                String extension = file.substring(file.lastIndexOf("."));

                // Each request gets three retries, 5 second socket and connect timeouts, and 777
                // permissions on directories created for the path; the notification comes from
                // getNotificationConfig.
                FTPUploadRequest  ftpUploadRequest = new FTPUploadRequest(this, serverUrl, portValue)
                        .setMaxRetries(MAX_RETRIES)
                        .setNotificationConfig((context, uploadId) -> getNotificationConfig(uploadId, R.string.ftp_upload))
                                .setUsernameAndPassword(ftpUsername, ftpPassword)
                                .setCreatedDirectoriesPermissions(new UnixPermissions("777"))
                                .setSocketTimeout(5000)
                                .setConnectTimeout(5000);
                try {
                         // The remote path is channel/user/user_timestamp plus the extension. For
                         // example, channel 7, user 42 and a .jpg file give 7/42/42_ followed by
                         // the dd-MM-yyyy_hh-mm-ss timestamp and .jpg.
                         ftpUploadRequest.addFileToUpload(String.valueOf(new File(file)), channelname+"/"+userID +"/"+ userID +"_"+ strDate + extension);
                         ftpUploadRequest.startUpload();
                         Toast.makeText(this, "Uploading...", Toast.LENGTH_LONG).show();
                } catch (IOException exc) {
                    // An IOException from adding the file is reported as file not found, together
                    // with the path.
                    Toast.makeText(thisActivity, getString(R.string.file_not_found, file), Toast.LENGTH_LONG).show();
                }
        } else { showToast(getString(R.string.err_snapshot_failed)); }
    }

    /**
     * Returns a file extension, not a MIME type. For content URIs it maps the resolver's MIME type
     * back to an extension; otherwise it reads the extension from the file path, so photo.jpg
     * gives jpg.
     */
    public static String getMimeType(Context context, Uri uri) {
        String extension;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            final MimeTypeMap mime = MimeTypeMap.getSingleton();
            extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
        } else {
            extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());  }
        return extension;
    }

    //S3 image upload
    public static TransferUtility transferUtility;
    /**
     * Handle of the latest S3 upload. Each call replaces it, and the listener reads the upload
     * state through this field.
     */
    TransferObserver observer;
    /**
     * Uploads a saved snapshot to S3. A client is built from the stored key, secret and host, with
     * 2 error retries, 30 second timeouts and plain HTTP, and the upload starts 600 ms later. Only
     * completion is reported; progress and errors produce no message. A null path does nothing.
     */
    public void UploadImage(String file) {

        // The network loss handler is set up before TransferUtility is created, as the transfer
        // utility library expects.
        TransferNetworkLossHandler
                .getInstance(this);
        final ClientConfiguration clientConfiguration = new ClientConfiguration();
        clientConfiguration.setMaxErrorRetry(2);
        clientConfiguration.setConnectionTimeout(30000);
        clientConfiguration.setSocketTimeout(30000);
        clientConfiguration.setProtocol(Protocol.HTTP);

        AmazonS3 s3 = new AmazonS3Client(new BasicAWSCredentials(S3key,S3secret), clientConfiguration);
        s3.setEndpoint(S3Host+"/IQ_Connect");

        transferUtility = new TransferUtility(s3, thisActivity);
        String channelname = SharedHelper.getKey(thisActivity,"ChannelID");
        userID =SharedHelper.getKey(thisActivity,"UserID");
        Date date = new Date();
        DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy_hh-mm-ss"); // Day Month Year Hour minutes Seconds
        String strDate = formatter.format(date);
        if(file!=null){
            String extension = file.substring(file.lastIndexOf("."));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The object key uses the same channel/user/user_timestamp.ext layout as the
                    // FTP path in onDone, under the fixed bucket name given.
                    observer = transferUtility.upload("iqsinsp01",channelname + "/"+userID+"/"+  userID +"_"+ strDate + extension, new File(file));
                    observer.setTransferListener(new TransferListener() {
                        @Override
                        public void onStateChanged(int id, TransferState state) {
                            if (TransferState.COMPLETED.equals(observer.getState())) {
                                Toast.makeText(thisActivity, "File Upload Completed", Toast.LENGTH_SHORT).show();
                            }
                        }
                        @Override
                        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) { }
                        @Override
                        public void onError(int id, Exception ex) { }
                    }); } },600);
        }
    }

    /**
     * Closes the option panel first, even when no capture is running. The snapshot is asynchronous
     * and its result arrives in onSnapshotStateChanged, so only a refused start is reported here.
     */
    @OnClick(R.id.btn_shoot)
    protected void onShootClick() {
        if(ToggleImgLnr.isShown()) {
            collapse(ToggleImgLnr);
        }
        if (null == mStreamer || mVideoCaptureState != Streamer.CAPTURE_STATE.STARTED) {
            return; }
        boolean result = StorageUtils.takeSnapshot(this, mStreamerGL);
        if (!result) {
            showToast(getString(R.string.err_snapshot_failed)); }
    }

    /**
     * Animates a view open from 1 pixel to its measured wrap-content height at one
     * density-independent pixel per millisecond, so 240 px at density 3 takes 80 ms. The height is
     * set to 1 before the view becomes visible, and on the last frame it becomes WRAP_CONTENT so
     * later content changes still size the view.
     */
    public static void expand(final View v) {
        v.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT  : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a); }

    /**
     * Shrinks a view from its last measured height to nothing with the same timing as expand, and
     * sets it GONE on the final frame. It relies on an earlier measure: a view that was never
     * measured gives height 0 and a zero duration.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                } }
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a); }

    /**
     * Any capture state change hides the progress indicator that onResume showed.
     */
    @Override
    public void onVideoCaptureStateChanged(Streamer.CAPTURE_STATE state) {
        super.onVideoCaptureStateChanged(state);
        mIndicator.setVisibility(View.GONE);
    }

    @Override
    public void onSnapshotStateChanged(Streamer.RECORD_STATE state, Uri mediaFileUri, Streamer.SAVE_METHOD status) {
        // Only the STOPPED state is handled. StorageUtils finishes the file, and when it returns a
        // non-empty path and send mode is on, the file path is looked up from the URI and passed
        // to the uploader that the UploadService setting selects.
        if (state==Streamer.RECORD_STATE.STOPPED) {
               String file_path = StorageUtils.onSaveFinished(this, mediaFileUri, status, (fullPath, uri) -> {
                   // The callback's toast is posted to the main looper, so it runs on the UI
                   // thread whichever thread invokes the callback.
                   new Handler(Looper.getMainLooper()).post(() -> {
                       if (uri != null) {
                           showToast(String.format(getString(R.string.snapshot_saved_to), fullPath));
                       }
                   });
               });
               if (file_path !=null && !file_path.isEmpty()) {
                   showToast(String.format(getString(R.string.snapshot_saved_to), file_path));
                   Log.e("File_path",file_path);
                   if (toogleImgOpt==false) {  //false means save and send
                       checkUploadService = SharedHelper.getKey(thisActivity, "UploadService");
                       Log.e("UploadService",checkUploadService );
                        String imgfile=null;

                       // If the lookup throws, imgfile stays null. onDone then shows the snapshot
                       // failed toast once its earlier checks pass, and UploadImage does nothing.
                       try { imgfile= PathUtil.getPath(thisActivity,mediaFileUri); Log.e("File_path",imgfile);
                       } catch (URISyntaxException e) {
                           e.printStackTrace(); }

                       // The match ignores case; any other value, including an empty one, uploads
                       // nothing.
                       if(checkUploadService.equalsIgnoreCase("FTP")){
                               onDone(imgfile);
                       } else if(checkUploadService.equalsIgnoreCase("S3")) {
                           UploadImage(imgfile);
                       }
                   } else { Log.d("UploadService","Turned OFF");
                   } } }
    }

    /**
     * A portrait configuration maps to portrait; any other orientation, including square or
     * undefined, maps to landscape.
     */
    protected int videoOrientation() {
        if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return StreamerGL.ORIENTATIONS.PORTRAIT;
        } else {
            return StreamerGL.ORIENTATIONS.LANDSCAPE;
        } }

    ///  Set Camera .  Parameters manually-- manual zoom
    private Camera.Parameters parameters;
    /**
     * Steps Camera1 zoom up by one while capture runs, for example from 4 to 5, and holds at the
     * camera's maximum. currentZoomLevel is this class's own count, and the slider and pinch paths
     * do not update it. The smooth and non-smooth branches step the same way, and cameras without
     * zoom support are left untouched.
     */
    void onZoomClickin() {
        if (mStreamer != null) {
            if (mVideoCaptureState == Streamer.CAPTURE_STATE.STARTED) {
                Log.d("MainActivityGLES", "Set Camera.Parameters manually");
                parameters = mStreamerGL.getCameraParameters();
                if (parameters == null) {
                    return;
                }
                if (parameters.isZoomSupported()&&parameters.isSmoothZoomSupported())
                { int maxZoom = parameters.getMaxZoom();
                    maxZoomLevel=maxZoom;
                    if (currentZoomLevel < maxZoom) {
                        currentZoomLevel++;
                        parameters.setZoom(currentZoomLevel);
                        mStreamerGL.setCameraParameters(parameters);
                    } mStreamerGL.setCameraParameters(parameters);
                } else if(parameters.isZoomSupported()&&!parameters.isSmoothZoomSupported()) {
                    int maxZoom = parameters.getMaxZoom();
                    maxZoomLevel=maxZoom;
                    if (currentZoomLevel < maxZoom) {
                        currentZoomLevel++;
                        parameters.setZoom(currentZoomLevel);
                        mStreamerGL.setCameraParameters(parameters); } } } } }
    /**
     * Counterpart of onZoomClickin: steps the shared count down by one and stops at 0.
     */
    void onZoomClickout() {
        if (mStreamer != null) {
            if (mVideoCaptureState == Streamer.CAPTURE_STATE.STARTED) {
                Log.d("MainActivityGLES", "Set Camera.Parameters manually");
                parameters = mStreamerGL.getCameraParameters();
                if (parameters == null) {
                    return;
                }
                if (parameters.isZoomSupported()&&parameters.isSmoothZoomSupported()) {
                    int maxZoom = parameters.getMaxZoom();
                    maxZoomLevel=maxZoom;
                    if (currentZoomLevel > 0) {
                        currentZoomLevel--;
                        parameters.setZoom(currentZoomLevel);
                        mStreamerGL.setCameraParameters(parameters);
                    }
                    mStreamerGL.setCameraParameters(parameters);
                } else if(parameters.isZoomSupported()&&!parameters.isSmoothZoomSupported()) {
                    int maxZoom = parameters.getMaxZoom();
                    maxZoomLevel=maxZoom;
                    if (currentZoomLevel > 0) {
                        currentZoomLevel--;
                        parameters.setZoom(currentZoomLevel);
                        mStreamerGL.setCameraParameters(parameters); } } } } }

    ///  Set Camera .  Parameters manually-- Normal zoom
    void onZoomClick1(int progress) {
        // Applies a Camera1 zoom index taken directly from progress when zoom is supported, and
        // shows the matching ratio. getZoomRatios lists ratios in hundredths, so an entry of 150
        // displays as 1.5. The label is hidden at index 0 and not updated when progress is past
        // the end of the list.
        if (mStreamer != null) {
            if (mVideoCaptureState == Streamer.CAPTURE_STATE.STARTED) {
                Log.d("MainActivityGLES", "Set Camera.Parameters manually");
                parameters = mStreamer.getCameraParameters();
                if (parameters != null) {
                    if (parameters.isZoomSupported()) {
                        parameters.setZoom(progress);
                    }
                    // A flash mode of on is turned into torch before the parameters are written
                    // back, so the light stays lit during video.
                    if ("on".equals(parameters.getFlashMode())){
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    }
                    mStreamerGL.setCameraParameters(parameters);
                    if (parameters != null) {
                        float ratio;
                        List<Integer> ratios = parameters.getZoomRatios();
                        if (ratios !=null && ratios.size() > progress ) { ratio = ratios.get(progress) / 100.0f;
                            mZoomRatio.setText(String.format(getString(R.string.zoom_ratio1), ratio));
                        mZoomRatio.setVisibility(progress > 0 ? View.VISIBLE : View.GONE);
                        } } } } } }

    ///  Set Camera parameters Manually-- Pinch-zoom
    public void onZoomClick2(int progress) {
        // Camera2 zoom by crop region. The full sensor area is shrunk by offsets that grow with
        // progress and sent as a new repeating request. Because the request is built fresh, the
        // torch is set again when the flash button is selected and focus is set to continuous
        // video. Any exception is only logged.
        if (mStreamer != null) {
            if (mVideoCaptureState == Streamer.CAPTURE_STATE.STARTED) {
                Log.d("MainActivityGLES", "Set Camera2 CaptureRequest manually");
                String activeCameraId = mStreamer.getActiveCameraId();
                android.hardware.camera2.CameraManager manager = (android.hardware.camera2.CameraManager) getSystemService(Context.CAMERA_SERVICE);
                try {
                    CaptureRequest.Builder builder = mStreamerGL.createCaptureRequest();
                    CameraCharacteristics cameraCharacteristic = manager.getCameraCharacteristics(activeCameraId);
                    if (null == builder ||
                            null == cameraCharacteristic) {
                        return;
                    }
                    float maxzoom = cameraCharacteristic.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
                    boolean flashAvailable = cameraCharacteristic.get( CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    if (flashAvailable && mFlash.isSelected()) {
                        builder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH);
                    }
                    builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                    // With a maximum digital zoom of 1 or less, no crop is sent and the label is
                    // left unchanged.
                    if (maxzoom >1) {
                        Rect arraySize = cameraCharacteristic.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                        int width = (int) (arraySize.width() / maxzoom);
                        int height = (int) (arraySize.height() / maxzoom);
                        int CropW = arraySize.width() - width;
                        int CropH = arraySize.height() - height;
                        // Example with a 4000x3000 array, maximum zoom 4 and progress 10: the crop
                        // area is 3000x2250, so cropx = 30*10*3.5 = 1050 and cropy = 22*10*3.5 =
                        // 770 after integer division. Aligning down gives 1048 and 768, and the
                        // region runs from 1048,768 to 2952,2232.
                        int cropx = (int) ((((CropW / 100) * progress) ) * 3.5);
                        int cropy = (int) ((((CropH / 100) * progress) ) * 3.5);
                        // align crop offsets to a multiple of 4
                        cropx = cropx - (cropx & 3);
                        cropy = cropy - (cropy & 3);
                        Rect zoomRct = new Rect(cropx, cropy, arraySize.width() - cropx, arraySize.height() - cropy);
                        builder.set(CaptureRequest.SCALER_CROP_REGION, zoomRct);
                        mStreamerGL.setRepeatingRequest(builder);
                        mZoomRatio.setText(String.format(getString(R.string.zoom_ratio2), mStreamer.getZoom()));
                        mZoomRatio.setVisibility(mScaleFactor > 1.0f ? View.VISIBLE : View.GONE); } }
                catch (Exception e) { Log.e(TAG, Log.getStackTraceString(e)); } } } }

    /**
     * Adds a delta to a seek bar and clamps the result to 0 and max, so 95 plus 10 with a max of
     * 100 gives 100. setProgress is called only when the value actually changes.
     */
    private void changeSeekbar(SeekBar seekBar, int deltaProgress) {
        int progress = seekBar.getProgress();
        progress += deltaProgress;
        if (progress < 0) {
            progress = 0;
        } else {
            int max = seekBar.getMax();
            if (progress > max) {
                progress = max;
            } }
        if (progress != seekBar.getProgress()) {
            seekBar.setProgress(progress); } }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /** SINCH API **/

    @Override
    protected void onServiceConnected() {
        // Once the call service is bound, the call named by mCallId gets a listener; a null id or
        // an unknown call is logged and nothing else happens.
        com.sinch.android.rtc.calling.Call call = getSinchServiceInterface().getCall(mCallId);
        if (call != null) { call.addCallListener(new SinchCallListener());
        } else {
            Log.e(TAG, "Started with invalid callId, aborting");
        }
    }

    /**
     * Stops the ringtone, then answers the current call and listens to it if the call exists. The
     * method is static and works through the static mCallId and mAudioPlayer.
     */
    public static void answerClicked() {
        mAudioPlayer.stopRingtone();
        com.sinch.android.rtc.calling.Call call = getSinchServiceInterface().getCall(mCallId);
        if (call != null) {
            call.answer();
            call.addCallListener(new SinchCallListener()); }
    }

    /**
     * Hangs up the current call when there is one, and hides the call button in every case.
     */
    public static void endCall() {
        com.sinch.android.rtc.calling.Call call = getSinchServiceInterface().getCall(mCallId);
        if (call != null) {
            call.hangup();
        } btnCall.setVisibility(View.GONE);
    }

    /**
     * Leaving the screen by back or by pause ends any call through endCall.
     */
    public @Override
    void onBackPressed() {
        super.onBackPressed();
        endCall();
    }

    @Override
    protected void onPause() {
        super.onPause();
        endCall();
    }

    /**
     * Forwards touches to mDetector and always consumes them.
     */
    protected class MyOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mDetector.onTouchEvent(event);
            return true; }
    }

    /**
     * Routes pinch scale factors to zoom2 when Camera2 is in use and to zoom1 otherwise, and
     * returns their result to the detector.
     */
    protected class MyScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if(mUseCamera2){
                // Camera2 api pinch zoom
                return zoom2(detector.getScaleFactor());

            } else{
                return zoom1(detector.getScaleFactor()); } } }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener { //not used

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return true;  }
    }

    /**
     * Adds 0.1 to an int, so 3 gives 3.1.
     */
    public float getConvertedValue(int intVal) {
        return intVal + 0.1f;
   }

    /**
     * Rings, stores the call id, shows the call button and answers at once, so the ringtone that
     * answerClicked stops plays only briefly. A call with a null id keeps the button hidden and
     * stays unanswered.
     */
    public static class SinchCallClientListener implements CallClientListener {
        @Override
        public void onIncomingCall(CallClient callClient, com.sinch.android.rtc.calling.Call call) {
            mAudioPlayer.playRingtone();
            mCallId = call.getCallId();
            if (mCallId!=null){
                btnCall.setVisibility(View.VISIBLE);
                answerClicked();
            }
            }
    }

    /**
     * Logs call progress. When a call ends, it stops the ringtone and runs endCall, which hides
     * the call button.
     */
    public static class SinchCallListener implements CallListener {
        private String TAG;
        @Override
        public void onCallProgressing(com.sinch.android.rtc.calling.Call call) { Log.d(TAG, "Call progressing"); }

        @Override
        public void onCallEstablished(com.sinch.android.rtc.calling.Call call) { Log.d(TAG, "Call established"); }

        @Override
        public void onCallEnded(com.sinch.android.rtc.calling.Call call) {
            CallEndCause cause = call.getDetails().getEndCause(); Log.d(TAG, "Call ended, cause: " + cause.toString());
           mAudioPlayer.stopRingtone();
            endCall();
        }

        @Override
        public void onShouldSendPushNotification(com.sinch.android.rtc.calling.Call call, List<PushPair> list) { }
    }
}
