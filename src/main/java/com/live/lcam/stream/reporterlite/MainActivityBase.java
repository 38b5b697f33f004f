/*
 * Runs a landscape camera broadcast around a Streamer. It sends the captured video to one RTMP,
 * RTSP or SRT target and can also write it to a local MP4. mStreamer is never created here, only
 * used and released, and onPause releases it together with every connection and recording. A Live
 * or LiveNSave start click first asks the server for a slot; CheckQueue turns a status "0" answer
 * into `connection`, and broadcastClick then opens it, starts the local file in LiveNSave mode and
 * shows the connection rows. Streamer.Listener callbacks fill the capture-state fields and the
 * three per-connection maps that canConnect, the once-a-second statistics runnable and the
 * RetryRunnable chain all read. A separate 5 s server poll reports bandwidth, switches the live
 * badge, shows operator comments and can end the screen; comments are answered with yes/no, typed
 * or preset replies.
 */
package com.live.lcam.stream.reporterlite;

import adapter.PresetMessagesListAdapter;
import adapter.ResolutionListAdapter;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;
import api.ApiInterface;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fangxu.allangleexpandablebutton.AllAngleExpandableButton;
import com.fangxu.allangleexpandablebutton.ButtonData;
import com.fangxu.allangleexpandablebutton.ButtonEventListener;
import com.live.lcam.stream.reporterlite.activity.BaseActivity;
import com.live.lcam.stream.reporterlite.activity.HomeActivity;
import com.live.lcam.stream.reporterlite.activity.LiveDetailsActivity;
import com.wmspanel.libstream.AudioConfig;
import com.wmspanel.libstream.Streamer;

import config.AspectFrameLayout;
import config.ConnectionStatistics;

import eo.view.batterymeter.BatteryMeterView;

import helper.Connection;
import helper.DataHolder;
import helper.Formatter;
import helper.OnSwipeTouchListener;
import helper.SingleMediaScanner;

import java.io.File;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import response.PresetMessageList;
import response.PresetMsgResponse;
import response.QueueResponse;
import response.StreamStatusResponse;
import response.VideoResolutionResponse;

import retrofit2.Call;
import retrofit2.Response;

import utils.SettingsUtils;
import utils.SharedHelper;
import utils.StorageUtils;
import utils.Utilities;

import view.AudioLevelMeter;

/**
 * Abstract, so concrete screens supply the streamer and start capture; clicks on the preset
 * message list arrive in onItemClick through the adapter listener interface.
 */
public abstract class MainActivityBase extends BaseActivity implements Streamer.Listener, PresetMessagesListAdapter.RecyclerViewClickListener, ResolutionListAdapter.RecyclerViewClickListener {

    /**
     * Request code for the microphone prompt; onRequestPermissionsResult matches on it to pick out
     * this prompt's answer from any other permission result.
     */
    private static final int REQUEST_RECORD_AUDIO = 121;
    /**
     * Milliseconds before a dropped connection is tried again, used both after a failure in
     * onConnectionStateChanged and after each unsuccessful attempt inside RetryRunnable.
     */
    protected static final int RETRY_TIMEOUT = 3000;

    private final String TAG = "MainActivityBase";
    public TextView BTToggle;
    AllAngleExpandableButton Ebutton;
    public RecyclerView recyclerView;
    public LinearLayout ResolutionRel, LnMessagebtn, MessageLnr, ResolutionRELVis, ToggleImgLnr;
    public ImageButton btnSaveImg, btnSaveImgSend;
    public ImageView VideoResolutionImg;
    public RecyclerView MessageRecyclerView;
    public TextView UPSpeedStatus, DownSpeedStatus;
    public ImageView btnlivedot, btnRecdot;
    private TextView LiveText, MyTxtMsg;
    public LinearLayout btnrecord;
    public LinearLayout btnlive, CommentLnr;
    public ImageButton WBBtn;
    public ArrayList<VideoResolutionResponse> VidReslsit;
    private TextView commentText;
    String time, strDate;
    private BatteryMeterView batteryMeterView;


    /**
     * Built once per activity from the shared Retrofit instance; every server call below (queue,
     * cancel, comment removal, status poll, replies, presets) goes through it and runs
     * asynchronously via enqueue.
     */
    ApiInterface apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);
    private int mBatProgressStatus;
    private boolean mIsMuted;
    TextView mBackButton;
    private Toast mToast;
    Activity thisActivity;
    private String Reply;
    /**
     * Null before a subclass sets it and again after releaseStreamer, and nearly every method here
     * returns early or skips streamer calls when it is null.
     */
    protected Streamer mStreamer;
    /**
     * Target built from the queue response's stream link in CheckQueue; createConnections opens
     * only this one, so it stays null, and nothing is opened, until a queue request succeeds.
     */
    public Connection connection;
    private Connection mConnection;
    private AudioLevelMeter mVuMeter;
    // connection id -> connection
    private Map<Integer, Connection> mConnectionId = new ConcurrentHashMap<>();
    // connection id -> connection state
    private Map<Integer, Streamer.CONNECTION_STATE> mConnectionState = new ConcurrentHashMap<>();
    /**
     * Per-connection byte and packet counters that mUpdateStatistics turns into a bitrate each
     * tick; entries are added in createConnection and removed in releaseConnection, in step with
     * the two maps above.
     */
    private Map<Integer, ConnectionStatistics> mConnectionStatistics = new ConcurrentHashMap<>();
    /**
     * Audio bitrate handed to SettingsUtils.audioBitRate in fillAudioConfig; myVidBitrate below
     * reaches only SRT connections, through toSrtConfig.
     */
    public String myAudBitrate = "128";
    public String myVidBitrate = "";
    /**
     * Set by the first back press and cleared by a 2000 ms timer, so only a second press inside
     * that window leaves the screen.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Wall-clock start of the current broadcast, set in createConnections; the statistics tick
     * shows the seconds elapsed since it as uptime.
     */
    private long mBroadcastStartTime;
    /**
     * Created on the main looper in onCreate; carries statistics ticks, reconnect retries, the
     * record-segment timer and the status poll, and releaseConnections clears all of them in one
     * call.
     */
    private Handler mHandler;
    /**
     * Timer thread started in onResume and cancelled in onPause; it only posts mUpdateStatistics
     * to mHandler, because the runnable touches views, which must run on the main thread.
     */
    private Timer mUpdateStatisticsTimer;
    /**
     * In Save mode, true means the next capture click starts a recording and false means it stops
     * the running one; the menu's Save choice sets it to true.
     */
    private boolean recording;
    private LinearLayout mRecIndicator;
    private Formatter mFormatter;
    protected AlertDialog mAlert;
    /**
     * Both capture states start as FAILED, so canConnect refuses to connect until the streamer has
     * reported STARTED for audio and video through the capture callbacks.
     */
    Streamer.CAPTURE_STATE mVideoCaptureState = Streamer.CAPTURE_STATE.FAILED;
    Streamer.CAPTURE_STATE mAudioCaptureState = Streamer.CAPTURE_STATE.FAILED;
    /**
     * True from a successful createConnections until releaseConnections; broadcastClick toggles on
     * it and RetryRunnable stops retrying once it is false.
     */
    protected boolean mBroadcastOn;
    /**
     * Number of RetryRunnable posts still waiting; onConnectionStateChanged ends the whole
     * broadcast only when no connection is left and this count is zero.
     */
    protected AtomicInteger mRetryPending = new AtomicInteger();
    /**
     * File of the latest local recording, used for the saved-to message and the gallery scan once
     * recording stops or the stream is cancelled.
     */
    private File recordFile;
    /**
     * Optional bitrate controller picked in createStreamConditioner and set to null in onPause;
     * while null, every conditioner call below is skipped.
     */
    protected StreamConditionerBase mConditioner;
    private final String KEY_URL = "url";
    /**
     * Last formatted bandwidth from the statistics tick; CheckStreamStatus sends it to the server,
     * and before the first tick String.valueOf turns the null into the text "null".
     */
    private String BytesPS;
    /**
     * Mode picked in the expandable menu: "LiveNSave", "Live" or "Save". onBroadcastClick,
     * createConnections and the cancel response all compare it case-insensitively.
     */
    public String toogleOptions = "LiveNSave";
    /**
     * True means the next Live or LiveNSave capture click asks the server for a slot instead of
     * toggling the broadcast directly.
     */
    public Boolean queueOnNextClick = true;
    /**
     * Handler for the delayed offline check; StopStream creates a new one on each call.
     */
    private Handler mHandlerStop;
    public boolean applyRes;

    private String VidLocation;
    /**
     * Created with the activity, so bound to the thread that constructs it; used only to hide a
     * shown operator comment 5 s after it appears.
     */
    Handler MessageHandler = new Handler();
    Runnable mRunnableMesag;

    /**
     * Three name rows and three status rows, one pair per connection slot; updateConnectionInfo
     * and setConnectionInfo keep both lists aligned by index, and any fourth connection has no
     * row.
     */
    @BindViews({R.id.connection_name, R.id.connection_name1, R.id.connection_name2})
    List<TextView> mConnectionName;
    @BindViews({R.id.connection_status, R.id.connection_status1, R.id.connection_status2})
    List<TextView> mConnectionStatus;
    @BindView(R.id.broadcast_time)
    TextView mBroadcastTime;
    @BindView(R.id.preview_afl)
    AspectFrameLayout mPreviewFrame;
    @BindView(R.id.btn_capture)
    Button mCaptureButton;
    @BindView(R.id.btn_mute)
    ImageButton mMuteButton;
    @BindView(R.id.btn_settings)
    ImageButton mSettingsButton;

    // FPS and zoom ratio
    @BindView(R.id.fps)
    TextView mFpsView;
    @BindView(R.id.zoom_ratio)
    TextView mZoomRatio;

    protected ScaleGestureDetector mScaleGestureDetector;
    /**
     * Running pinch scale shared by zoom1 and zoom2; each multiplies it by the gesture factor and
     * clamps it to its own range.
     */
    protected float mScaleFactor;
    /**
     * Minutes between automatic recording restarts, read from settings in startRecord; zero turns
     * off the stop-and-restart cycle in onRecordStateChanged.
     */
    private int mRestartRecordInterval;


    /**
     * Posted by onRecordStateChanged to end a recording segment; the STOPPED callback that follows
     * starts the next segment while the interval is still positive.
     */
    private Runnable mStopRecord = new Runnable() {
        @Override
        public void run() {
            if (mStreamer != null) {
                mStreamer.stopRecord();
            }
        }
    };

    /**
     * Runs once a second on the main thread through the onResume timer. It refreshes FPS, then
     * updates bitrate and packet-loss colour for each sending connection, then shows uptime and
     * fills the row texts.
     */
    protected Runnable mUpdateStatistics = new Runnable() {
        @Override
        public void run() {
            if (mStreamer == null) {
                return;
            }
            // A negative frame rate counts as unavailable and leaves the previous FPS text on
            // screen.
            int currentFps = (int) mStreamer.getFps();

            if (currentFps >= 0) {
                mFpsView.setText(String.format(getString(R.string.stats_fps), currentFps));
            }

            // With no open connection, only the FPS line is refreshed; uptime and rows keep their
            // last values.
            if (mConnectionId.keySet().isEmpty()) {
                return;
            }

            // Update statistics
            for (Integer connectionId : mConnectionId.keySet()) {
                Streamer.CONNECTION_STATE state = mConnectionState.get(connectionId);
                // Only connections in RECORD state, the ones actually sending, get new numbers; a
                // connection still in SETUP or CONNECTED keeps its old values.
                if (state == null || state != Streamer.CONNECTION_STATE.RECORD) {
                    continue;
                }
                ConnectionStatistics statistics = mConnectionStatistics.get(connectionId);
                if (statistics == null) {
                    continue;
                }
                long currentTime = System.currentTimeMillis();
                long currentBytes = mStreamer.getBytesSent(connectionId);
                long dt = currentTime - statistics.prevTime;
                if (dt > 0) {
                    // Bytes per elapsed millisecond times 8000 gives bits per second: 250,000 more
                    // bytes than last tick over 1000 ms gives 250000 * 8000 / 1000 = 2,000,000
                    // bps. A zero or negative gap, which a wall-clock jump can cause, yields 0
                    // instead of a division by zero.
                    statistics.bps = (currentBytes - statistics.prevBytes) * 8000 / dt;
                } else {
                    statistics.bps = 0;
                }
                statistics.prevTime = currentTime;
                statistics.prevBytes = currentBytes;
                // Whole seconds since the baseline's startTime, truncated by integer division.
                statistics.duration = (currentTime - statistics.startTime) / 1000;

                // The row is white unless either lost-packet count changed since the last tick;
                // then it turns yellow for this tick and the new counts become the next baseline.
                statistics.color = Color.WHITE;
                if (statistics.audioPacketsLost != mStreamer.getAudioPacketsLost(connectionId)
                        || statistics.videoPacketsLost != mStreamer.getVideoPacketsLost(connectionId)) {
                    statistics.audioPacketsLost = mStreamer.getAudioPacketsLost(connectionId);
                    statistics.videoPacketsLost = mStreamer.getVideoPacketsLost(connectionId);
                    statistics.color = Color.YELLOW;
                }
            }

            // Uptime in whole seconds; for example 3,725,000 ms since the start gives 3725 s,
            // which mFormatter turns into display text.
            long uptime = (System.currentTimeMillis() - mBroadcastStartTime) / 1000;
            mBroadcastTime.setText(mFormatter.timeToString(uptime));

            // Shows or hides rows to match the current connection count before their texts are
            // filled below.
            updateConnectionInfo();
            int i = 0;
            // i pairs the n-th map key with the n-th row; keys past the number of bound rows are
            // skipped.
            for (Integer connectionId : mConnectionId.keySet()) {
                if (i >= mConnectionName.size() || i >= mConnectionStatus.size()) {
                    continue;
                }
                mConnectionName.get(i).setText(mConnectionId.get(connectionId).name);
                ConnectionStatistics statistics = mConnectionStatistics.get(connectionId);
                if (statistics != null) {
                    mConnectionStatus.get(i).setTextColor(statistics.color);
                    mConnectionStatus.get(i).setText(mFormatter.bandwidthToString(statistics.bps));
                    // Kept for the server status poll; with several connections, the last row
                    // written sets the value.
                    BytesPS = mFormatter.bandwidthToString(statistics.bps);
                }
                i++;
            }
        }
    };

    /**
     * Does the view lookup and listener wiring here rather than in onCreate, because the views
     * exist only after the layout is inflated, so ButterKnife.bind has to follow
     * super.setContentView. It reads thisActivity and mHandler, which onCreate assigns, so a
     * subclass must call this after super.onCreate.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ButterKnife.bind(this);
        mVuMeter = findViewById(R.id.audio_level_meter);

        ImageView messageButton = findViewById(R.id.send_message);
        ImageView sendMessageButton = findViewById(R.id.send_myMsg);

        ImageView btnAcpt = findViewById(R.id.accept);
        ImageView btnDecline = findViewById(R.id.decline);
        TextView channelNameText = findViewById(R.id.channel_name_view);
        btnlive = findViewById(R.id.btn_live);
        mBackButton = findViewById(R.id.bt_back);
        commentText = findViewById(R.id.comments);
        CommentLnr = findViewById(R.id.Commt_lnr);
        recyclerView = findViewById(R.id.recycler_view_Resolution_list);
        VideoResolutionImg = findViewById(R.id.ResolutionImg);

        LnMessagebtn = findViewById(R.id.MessagebtnLn);
        MyTxtMsg = findViewById(R.id.input_msg_here);
        btnSaveImg = findViewById(R.id.btn_save_img);
        btnSaveImgSend = findViewById(R.id.btn_save_img_send);
        UPSpeedStatus = findViewById(R.id.UPspeed_status);
        DownSpeedStatus = findViewById(R.id.Downspeed_status);
        MessageRecyclerView = findViewById(R.id.My_Message_List);
        btnlivedot = findViewById(R.id.btn_live_dot);
        btnRecdot = findViewById(R.id.btn_rec_dot);
        LiveText = findViewById(R.id.live_text);
        btnrecord = findViewById(R.id.btn_record);
        ResolutionRel = findViewById(R.id.RelRes);
        MessageLnr = findViewById(R.id.myMessageList);
        ResolutionRELVis = findViewById(R.id.RelResMain);
        ToggleImgLnr = findViewById(R.id.my_img_toggle);
        BTToggle = findViewById(R.id.bt_toggle);

        batteryMeterView = findViewById(R.id.batteryMeter);
        // Charge level below which the meter treats the battery as critical; the level itself
        // comes from the battery branch of mBroadcastReceiver.
        batteryMeterView.setCriticalChargeLevel(20);


        // Everything tied to a running broadcast, messages or comments starts hidden; the status
        // poll, the Save flow and releaseConnections show or hide these views later.
        MessageLnr.setVisibility(View.GONE);
        ToggleImgLnr.setVisibility(View.GONE);
        LnMessagebtn.setVisibility(View.GONE);
        btnrecord.setVisibility(View.GONE);
        ResolutionRel.setVisibility(View.GONE);
        Ebutton = findViewById(R.id.button_expandable_90_180);
        CommentLnr.setVisibility(View.GONE);
        commentText.setVisibility(View.GONE);
        btnlive.setVisibility(View.GONE);
        // Channel name read from SharedHelper under the key "ChannelName".
        channelNameText.setText(SharedHelper.getKey(thisActivity, "ChannelName"));
        // Uses the same two-press rule as onBackPressed, but the second press finishes the screen
        // and opens LiveDetailsActivity with CLEAR_TOP, so an instance already in the task is
        // brought forward and the activities above it are closed.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doubleBackToExitPressedOnce || isFinishing()) {
                    finish();
                    // Drops pending statistics posts, retries and the status poll so none of them
                    // run against a finishing screen.
                    mHandler.removeCallbacksAndMessages(null);
                    Intent i = new Intent(thisActivity, LiveDetailsActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else {
                    doubleBackToExitPressedOnce = true;
                    Toast.makeText(thisActivity, R.string.press_again_to_quit, Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            doubleBackToExitPressedOnce = false;
                        }
                    }, 2000);
                }
            }
        });

        // Bluetooth link events go to the same receiver that gets battery updates from onCreate;
        // for these actions it only logs.
        IntentFilter mBTFilter = new IntentFilter();
        /*this is for CONNECTION START*/
        mBTFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        /*this is for CONNECTION END*/
        /*this is for DISCONNECT START*/
        mBTFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        mBTFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        /*this is for DISCONNECT END*/
        registerReceiver(mBroadcastReceiver, mBTFilter);

        // A swipe in either direction hides the comment and asks the server to remove it, the same
        // as the 5 s timeout in StreamStatus.
        CommentLnr.setOnTouchListener(new OnSwipeTouchListener(thisActivity) {
            public void onSwipeRight() {
                super.onSwipeRight();
                commentText.setVisibility(View.GONE);
                CommentLnr.setVisibility(View.GONE);

                RemoveComment();
            }

            public void onSwipeLeft() {
                super.onSwipeLeft();
                commentText.setVisibility(View.GONE);
                CommentLnr.setVisibility(View.GONE);

                RemoveComment();
            }
        });
        // Reply is set before ReplyCommt because ReplyCommt picks the "Yes" or "No" text by
        // reading that field.
        btnAcpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Reply = "YES";
                ReplyCommt();
                CommentLnr.setVisibility(View.GONE);
                RemoveComment();
            }
        });
        btnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Reply = "NO";
                ReplyCommt();
                CommentLnr.setVisibility(View.GONE);
                RemoveComment();
            }
        });

        // The menu and preset list are built once per inflated layout; presets arrive
        // asynchronously and fill the list through generateMessageList.
        this.MyMenu();
        GetPresetMessages();
        VideoResolutionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int visibility = ResolutionRel.getVisibility();
                // Toggles between GONE and VISIBLE; a panel that is INVISIBLE at click time
                // becomes GONE.
                ResolutionRel.setVisibility(visibility == LinearLayout.GONE ? LinearLayout.VISIBLE : LinearLayout.GONE);
            }
        });

        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown also needs every ancestor to be visible, so a panel that is VISIBLE
                // inside a hidden parent is set VISIBLE again instead of being hidden.
                if (MessageLnr.isShown()) {
                    MessageLnr.setVisibility(View.GONE);
                } else {
                    MessageLnr.setVisibility(View.VISIBLE);

                }
            }
        });
        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String MyMsg = MyTxtMsg.getText().toString();
                // Empty text only sets an inline error on the input; any other text, whitespace
                // included, is sent as typed.
                if (MyMsg.equalsIgnoreCase("")) {
                    MyTxtMsg.setError("Enter Message");
                } else {
                    String user_id = SharedHelper.getKey(thisActivity, "UserID");
                    HashMap<String, String> Params = new HashMap<>();
                    Params.put("user_id", user_id);
                    Params.put("reply", MyMsg);
                    Reply(Params);
                }
            }
        });
    }

    /**
     * Returns false right after starting the permission prompt; the answer arrives later in
     * onRequestPermissionsResult, so this call never reports a grant made through that prompt.
     */
    private boolean checkMicrophoneAccess() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_RECORD_AUDIO) {
            // An empty result array, which the platform gives when the prompt is interrupted,
            // counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.got_microphone, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.need_microphone, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the tapped preset as a reply. dataList is filled by the GetPresetMessages response,
     * and the adapter carrying this listener exists only after that, so position indexes the same
     * list the adapter shows.
     */
    @Override
    public void onItemClick(View view, int position) {
        String user_id = SharedHelper.getKey(thisActivity, "UserID");
        String Message = dataList.get(position).getMsg();
        HashMap<String, String> Params = new HashMap<>();
        Params.put("user_id", user_id);
        Params.put("reply", Message);
        Reply(Params);
    }

    /**
     * Builds three text buttons for the expandable menu, coloured green, red and the button colour
     * by index, and attaches the mode listener.
     */
    public void MyMenu() {
        String names[] = {"L&S", "Live", "Save"};
        List<ButtonData> buttonDatas = new ArrayList<>();
        int[] colorArray = {R.color.green, R.color.red, R.color.button_color};
        for (int i = 0; i < 3; i++) {
            ButtonData buttonData;
            if (i == 0) {
                buttonData = ButtonData.buildTextButton(names[i]);
            } else {
                buttonData = ButtonData.buildTextButton(names[i]);
            }
            buttonData.setBackgroundColorId(this, colorArray[i]);
            buttonDatas.add(buttonData);
        }
        Ebutton.setButtonDatas(buttonDatas);
        setListener(Ebutton);
    }

    /**
     * Each handled index stores a mode string that onBroadcastClick and createConnections read
     * later; the Save choice also sets recording so the next capture click starts a file.
     */
    private void setListener(AllAngleExpandableButton button) {
        button.setButtonEventListener(new ButtonEventListener() {
            @Override
            public void onButtonClicked(int index) {
                if (index == 1) {
                    showToast("Live and Save");
                    toogleOptions = "LiveNSave";
                } else if (index == 2) {
                    showToast("Live");
                    toogleOptions = "Live";
                } else if (index == 3) {
                    showToast("Save");
                    toogleOptions = "Save";
                    recording = true;
                }
            }

            @Override
            public void onExpand() {
            }

            @Override
            public void onCollapse() {
            }
        });
    }

    /**
     * Sets landscape, full screen and keep-screen-on before any content exists.
     * requestWindowFeature must run before content is set, which happens when a subclass calls
     * setContentView after this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        thisActivity = this;

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current charge
        // at once instead of waiting for the next change.
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        thisActivity.registerReceiver(mBroadcastReceiver, ifilter);

        mHandler = new Handler(Looper.getMainLooper());
        Resources resources = getResources();
        // getLocales exists from API 24; older versions fall back to the single configuration
        // locale, so the formatter uses the user's primary locale on both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mFormatter = new Formatter(resources.getConfiguration().getLocales().get(0));
        } else {
            mFormatter = new Formatter(resources.getConfiguration().locale);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * The first statistics tick comes 1000 ms after resume, then one every 1000 ms, matching the
     * per-second bitrate math in mUpdateStatistics.
     */
    @Override
    protected void onResume() {
        super.onResume();

        mUpdateStatisticsTimer = new Timer();
        mUpdateStatisticsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(mUpdateStatistics);
            }
        }, 1000, 1000);

        // Read again on each resume; onPause checks the same value, so the SCO receiver is
        // unregistered only when it was registered here.
        mUseBluetooth = SettingsUtils.useBluetooth(this);
        if (mUseBluetooth) {
            registerReceiver(mBluetoothScoStateReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
        }

    }

    /**
     * Every pause releases the streamer and all connections, so a broadcast does not outlive the
     * screen. The conditioner is dropped too, so createStreamConditioner has to run again before
     * the next start.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (mUpdateStatisticsTimer != null) {
            mUpdateStatisticsTimer.cancel();
            mUpdateStatisticsTimer = null;
        }

        releaseStreamer();
        mConditioner = null;

        if (mUseBluetooth) {
            AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (am != null) {
                am.stopBluetoothSco();
            }
            unregisterReceiver(mBluetoothScoStateReceiver);
        }

        dismissDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Unregisters the receiver that onCreate and setContentView registered for battery and
     * Bluetooth events.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Order matters. Connections and recording are released while mStreamer still exists, because
     * releaseConnection and stopRecord skip streamer calls once it is null. Capture stops next,
     * and the streamer is released last.
     */
    protected void releaseStreamer() {
        if (mStreamer == null) {
            return;
        }
        btnlive.setVisibility(View.GONE);
        releaseConnections();
        // stop capture and release the streamer
        stopRecord();
        mStreamer.stopAudioCapture();
        mStreamer.stopVideoCapture();
        mStreamer.release();
        mStreamer = null;
    }

    /**
     * Three checks in order: a streamer, both captures STARTED, and an active network. In
     * Bluetooth mode a stopped audio capture also cancels the server-side stream. Other capture
     * gaps only ask the user to wait, and a missing network schedules the 20 s offline check
     * through StopStream.
     */
    protected boolean canConnect() {
        if (mStreamer == null) {
            return false;
        }
        if (!(isAudioCaptureStarted() && isVideoCaptureStarted())) {
            Log.d(TAG, "AudioCaptureState=" + mAudioCaptureState);
            Log.d(TAG, "VideoCaptureState=" + mVideoCaptureState);
            if ((mUseBluetooth && !isAudioCaptureStarted())) {
                showToast(getString(R.string.no_bluetooth));
                CancelStream();
            } else {
                showToast(getString(R.string.please_wait));
            }
            return false;
        }
        if (!isConnected()) {
            Toast.makeText(this, getString(R.string.not_connected), Toast.LENGTH_LONG).show();
            StopStream();
            return false;
        }
        return true;
    }


    protected boolean isAudioCaptureStarted() {
        return mAudioCaptureState == Streamer.CAPTURE_STATE.STARTED;
    }

    protected boolean isVideoCaptureStarted() {
        return mVideoCaptureState == Streamer.CAPTURE_STATE.STARTED;
    }

    protected void startVideoCapture() {
        if (mStreamer == null) {
            return;
        }
        mStreamer.startVideoCapture();
    }


    /**
     * Returns true only when at least one connection id was registered. Only the queue-issued
     * `connection` is tried, so a null one gives false. LiveNSave also starts a local file, and
     * the conditioner gets the configured video bitrate and the id set before the rows switch to
     * "connecting".
     */
    protected boolean createConnections() {
        if (!canConnect()) {
            return false;
        }

        if (connection != null) {
            createConnection(connection);
        }

        if (mConnectionId.isEmpty()) {
            return false;
        }

        if (toogleOptions.equalsIgnoreCase("LiveNSave")) {
            SaveRecord();
        }

        mBroadcastStartTime = System.currentTimeMillis();

        if (mConditioner != null) {
            mConditioner.start(mStreamer, SettingsUtils.videoBitRate(this), mConnectionId.keySet());
        }

        setConnectionInfo(true);


        return true;
    }

    /**
     * Returns the streamer's connection id or -1. RTMP and RTSP share the generic config, SRT also
     * takes myVidBitrate, and any other scheme such as "http" leaves -1 and shows the try-again
     * toast. HEVC over RTMP only warns and still connects.
     */
    protected int createConnection(Connection connection) {

        Uri uri = Uri.parse(connection.url);
        String uriScheme = uri.getScheme();
        // A URL without a scheme fails quietly with -1, unlike an unsupported scheme, which ends
        // in the try-again toast below.
        if (uriScheme == null) {
            return -1;
        }
        uriScheme = uriScheme.toLowerCase(Locale.US);

        int connectionId = -1;
        try {
            if (uriScheme.startsWith("rtmp") || uriScheme.startsWith("rtsp")) {
                if (uriScheme.startsWith("rtmp") && "video/hevc".equals(mStreamer.getVideoCodecType())) {
                    String warning = String.format(getString(R.string.hevc_over_rtmp_warning), connection.name);
                    showToast(warning);
                }
                connectionId = mStreamer.createConnection(SettingsUtils.toConnectionConfig(connection));
            } else if (uriScheme.equals("srt")) {
                connectionId = mStreamer.createConnection(SettingsUtils.toSrtConfig(connection, myVidBitrate));
            }
        } catch (URISyntaxException e) {
            return -1;
        }

        if (connectionId != -1) {
            // The id, the statistics entry and the conditioner are all registered here;
            // releaseConnection undoes the same set.
            mConnectionId.put(connectionId, connection);
            mConnectionStatistics.put(connectionId, new ConnectionStatistics());

            if (mConditioner != null) {
                mConditioner.addConnection(connectionId);
            }
        } else {
            String warning = String.format(getString(R.string.try_again_later), connection.name);
            showToast(warning);
        }

        return connectionId;
    }

    protected boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, which counts as not
        // connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (mHandlerStop != null) {
            mHandlerStop.removeCallbacksAndMessages(mrunnableStop);
        }
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * mBroadcastOn is cleared first so that a RetryRunnable running later does not reconnect. The
     * loop releases each id while iterating, which ConcurrentHashMap's weakly consistent iterator
     * allows without a ConcurrentModificationException.
     */
    protected void releaseConnections() {
        mBroadcastOn = false;
        int connectionId;
        for (Iterator<Integer> it = mConnectionId.keySet().iterator(); it.hasNext(); ) {
            connectionId = it.next();
            releaseConnection(connectionId);
        }
        // The pending retries are removed by removeCallbacksAndMessages below, so the counter is
        // reset to match.
        mRetryPending.set(0);
        mCaptureButton.setBackgroundResource(R.drawable.btn_start);
        mCaptureButton.setText(getResources().getString(R.string.start));
        btnlive.setVisibility(View.GONE);
        btnlivedot.clearAnimation();
        enableSettingsButton(true);
        stopRecord();
        if (mConditioner != null) {
            mConditioner.stop();
        }

        // The server is told the stream ended on every release, including releases caused by
        // failures and by the server's own cancel messages.
        CancelStream();
        CommentLnr.setVisibility(View.GONE);
        WBBtn.setVisibility(View.VISIBLE);
        Ebutton.setVisibility(View.VISIBLE);
        BTToggle.setVisibility(View.VISIBLE);
        btnrecord.setVisibility(View.GONE);
        LnMessagebtn.setVisibility(View.GONE);
        MessageLnr.setVisibility(View.GONE);
        // Clears everything posted on mHandler: retries, the record-segment timer and the status
        // poll. The poll restarts only through startStatusPoll.
        mHandler.removeCallbacksAndMessages(null);
        // mute(false) takes effect only while audio capture is running.
        mute(false);
        setConnectionInfo(false);
    }

    /**
     * An id of -1, or a missing streamer, leaves the maps untouched, but the rows are refreshed in
     * every case.
     */
    protected void releaseConnection(int connectionId) {
        if (mStreamer != null && connectionId != -1) {
            mConnectionId.remove(connectionId);
            mConnectionState.remove(connectionId);
            mConnectionStatistics.remove(connectionId);
            mStreamer.releaseConnection(connectionId);
            if (mConditioner != null) {
                mConditioner.removeConnection(connectionId);
            }
        }
        updateConnectionInfo();
    }

    /**
     * Shows the first connectionCount rows and resets the rest. With one connection, row 0 is
     * shown and rows 1 and 2 are hidden, their names cleared and their status set back to the
     * "connecting" text, so a later connection starts clean.
     */
    protected void updateConnectionInfo() {
        int connectionCount = mConnectionId.size();
        for (int i = 0; i < mConnectionName.size(); i++) {
            if (i >= mConnectionStatus.size()) {
                continue;
            }
            if (i < connectionCount) {
                mConnectionName.get(i).setVisibility(View.VISIBLE);
                mConnectionStatus.get(i).setVisibility(View.VISIBLE);
            } else {
                mConnectionName.get(i).setVisibility(View.GONE);
                mConnectionName.get(i).setText("");
                mConnectionStatus.get(i).setVisibility(View.GONE);
                mConnectionStatus.get(i).setText(getString(R.string.connecting));
            }
        }
    }

    /**
     * When on, it resets the rows for the current connection count; when off, it resets all three.
     * If the count is larger than the number of bound rows, only the broadcast timer changes.
     * Example: on with one connection shows "00:00:00", a blank name and "connecting" in row 0.
     */
    protected void setConnectionInfo(boolean on) {
        mBroadcastTime.setText(on ? "00:00:00" : "");
        mBroadcastTime.setVisibility(on ? View.VISIBLE : View.GONE);

        int num = on ? mConnectionId.size() : 3;
        if (num > mConnectionName.size() || num > mConnectionStatus.size()) {
            return;
        }

        for (int i = 0; i < num; i++) {
            TextView name = mConnectionName.get(i);
            name.setTextColor(Color.WHITE);
            name.setText("");
            name.setVisibility(on ? View.VISIBLE : View.GONE);
        }

        for (int i = 0; i < num; i++) {
            TextView status = mConnectionStatus.get(i);
            status.setTextColor(Color.WHITE);
            status.setText(on ? getString(R.string.connecting) : "");
            status.setVisibility(on ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Settings are locked while a broadcast or Save recording runs; the 0.1 alpha dims the
     * disabled button.
     */
    protected void enableSettingsButton(boolean enable) {
        mSettingsButton.setEnabled(enable);
        mSettingsButton.setAlpha(enable ? 1.0f : 0.1f);
    }

    /**
     * Cancels the previous toast so a new message replaces it instead of queuing behind it;
     * nothing is shown while the activity is finishing.
     */
    protected void showToast(String msg) {
        if (!isFinishing()) {
            if (mToast != null) {
                mToast.cancel();
            }

            mToast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
            mToast.show();
        }
    }

    /**
     * In Live and LiveNSave, a click while queueOnNextClick is true asks the server for a slot.
     * Otherwise broadcastClick toggles the broadcast and queueOnNextClick is set back to true. In
     * Save, the recording flag alternates between starting and stopping a local recording.
     */
    @OnClick(R.id.btn_capture)
    void onBroadcastClick() {
        if (toogleOptions.equalsIgnoreCase("Live")) {
            if (queueOnNextClick.equals(true)) {
                // Only sends the request; the broadcast starts in the CheckQueue response if a
                // slot is granted, and queueOnNextClick is left unchanged here.
                QueueAvailability();
            } else {
                // broadcastClick toggles on mBroadcastOn, so this stops a running broadcast or
                // starts one without a queue request.
                broadcastClick();
                btnlive.setVisibility(View.GONE);
                queueOnNextClick = true;
                MainActivityGLES.endCall();
            }
        } else if (toogleOptions.equalsIgnoreCase("LiveNSave")) {
            if (queueOnNextClick.equals(true)) {
                QueueAvailability();
            } else {
                broadcastClick();
                queueOnNextClick = true;
                btnRecdot.clearAnimation();
                MainActivityGLES.endCall();
            }
        } else if (toogleOptions.equalsIgnoreCase("Save")) {
            if (recording) {
                enableSettingsButton(false);
                mCaptureButton.setBackgroundResource(R.drawable.btn_stop);
                mCaptureButton.setText(getResources().getString(R.string.stop));
                // A null file skips startRecord, but the screen still switches to the recording
                // look below.
                recordFile = StorageUtils.newMp4File(this);
                if (recordFile != null && mStreamer != null) {
                    mStreamer.startRecord(recordFile);
                }
                new SingleMediaScanner(thisActivity, recordFile); // For tracking in gallery
                ResolutionRel.setVisibility(View.GONE);
                WBBtn.setVisibility(View.GONE);
                Ebutton.setVisibility(View.GONE);
                BTToggle.setVisibility(View.GONE);
                btnrecord.setVisibility(View.VISIBLE);

                // Blink effect: alpha goes from 1 to 0 over 600 ms, reverses and repeats forever,
                // so a full cycle takes 1200 ms until clearAnimation stops it.
                Animation mAnimation = new AlphaAnimation(1, 0);
                mAnimation.setDuration(600);
                mAnimation.setInterpolator(new LinearInterpolator());
                mAnimation.setRepeatCount(Animation.INFINITE);
                mAnimation.setRepeatMode(Animation.REVERSE);
                btnRecdot.setAnimation(mAnimation);
                recording = false;
            } else {
                mCaptureButton.setBackgroundResource(R.drawable.btn_start);
                mCaptureButton.setText(getResources().getString(R.string.start));
                enableSettingsButton(true);
                // stopRecord also zeroes the restart interval, so stopping here does not start a
                // new segment.
                stopRecord();
                mute(false);
                recording = true;
                WBBtn.setVisibility(View.VISIBLE);
                Ebutton.setVisibility(View.VISIBLE);
                BTToggle.setVisibility(View.VISIBLE);
                btnrecord.setVisibility(View.GONE);
                btnRecdot.clearAnimation();
                MainActivityGLES.endCall();

                if (toogleOptions.equalsIgnoreCase("Save") || toogleOptions.equalsIgnoreCase("LiveNSave")) {
                    if (recordFile != null) {
                        VidLocation = String.format(getString(R.string.video_saved_to), recordFile.toString());
                        Toast.makeText(thisActivity, VidLocation, Toast.LENGTH_LONG).show(); // For Toast message on live page
                        Log.e("filepath", VidLocation);
                        new SingleMediaScanner(thisActivity, recordFile); // For tracking in gallery
                    }
                }

            }
        }
    }

    /**
     * Each call creates a fresh handler and schedules one offline check 20,000 ms later; if the
     * network is back by then, the check does nothing.
     */
    public void StopStream() {
        mHandlerStop = new Handler();
        mHandlerStop.postDelayed(mrunnableStop, 20000);
    }

    private Runnable mrunnableStop = new Runnable() {
        @Override
        public void run() {
            Log.e("StopStream", "Calls");
            if (!isConnected()) {
                releaseConnections();
                Toast.makeText(thisActivity, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * Gathers the stored user, channel, event and location values by their SharedHelper keys and
     * sends them as the queue request; the resolution comes from the key "CurentVideoConfig".
     */
    public void QueueAvailability() {
        String Email = SharedHelper.getKey(this, "UserEmail");
        String event_name = SharedHelper.getKey(thisActivity, "EventName");
        String user_id = SharedHelper.getKey(thisActivity, "UserID");
        String cl_id = SharedHelper.getKey(thisActivity, "ChannelID");
        String username = SharedHelper.getKey(thisActivity, "UserName");
        String EventLoc = SharedHelper.getKey(thisActivity, "EventLocation");
        String location = SharedHelper.getKey(thisActivity, "location");
        String resolution = SharedHelper.getKey(thisActivity, "CurentVideoConfig");

        HashMap<String, String> Params = new HashMap<>();

        Params.put("email", Email);
        Params.put("cl_id", cl_id);
        Params.put("username", username);
        Params.put("event_name", event_name);
        Params.put("user_id", user_id);
        Params.put("location", location);
        Params.put("event_description", EventLoc);
        Params.put("resolution", resolution);
        CheckQueue(Params);
    }

    /**
     * Status "0" grants a slot and carries the stream link. An unparsable link shows the parser's
     * error and stops. A valid one becomes `connection` and goes to broadcastClick, which still
     * depends on canConnect. Other statuses show the server's message, and an HTTP error also
     * clears the record indicator.
     */
    private void CheckQueue(HashMap<String, String> params) {
        Call<QueueResponse> myCall = apiInterface.QueueAvailability(params);
        System.out.println("enter the currency alert api" + myCall.request().url());
        myCall.enqueue(new retrofit2.Callback<QueueResponse>() {
            @Override
            public void onResponse(Call<QueueResponse> myCall, Response<QueueResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus().equalsIgnoreCase("0")) {
                        String rtmp, name;
                        // Drops whatever DataHolder holds under "edited_connection" before the new
                        // connection is built.
                        DataHolder.getInstance().remove("edited_connection");
                        name = SharedHelper.getKey(thisActivity, "UserName");
                        rtmp = response.body().getStreamLink();
                        SettingsUtils.UriResult result = SettingsUtils.parseUrl(MainActivityBase.this, rtmp);
                        if (result.uri == null) {
                            showToast(result.error);
                            return;
                        } else {
                            connection = new Connection(name, result.uri);
                            broadcastClick();
                            Utilities.printV("QueueResponse", "QueueResponse SUCCESS");
                        }
                    } else {
                        Toast.makeText(MainActivityBase.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(MainActivityBase.this, "Network Error!", Toast.LENGTH_LONG).show();
                    Utilities.printV("QueueResponse", "QueueResponse FAILURE");
                    btnrecord.setVisibility(View.GONE);
                    btnRecdot.clearAnimation();
                }
            }

            @Override
            public void onFailure(Call<QueueResponse> myCall, Throwable t) {

            }
        });
    }

    /**
     * Tells the server the stream ended, sending only the user id; the reply is handled in Cancel.
     */
    public void CancelStream() {
        String user_id = SharedHelper.getKey(this, "UserID");
        HashMap<String, String> Params = new HashMap<>();
        Params.put("user_id", user_id);
        Cancel(Params);

    }


    /**
     * On success it confirms the stop and, in Save or LiveNSave mode, shows where the file went
     * and scans it into the gallery. An HTTP error is only logged, and a transport failure is
     * ignored.
     */
    private void Cancel(HashMap<String, String> params) {
        Call<Object> myCall = apiInterface.CancelStreaming(params);
        System.out.println("enter the currency alert api" + myCall.request().url());
        myCall.enqueue(new retrofit2.Callback<Object>() {
            @Override
            public void onResponse(Call<Object> myCall, Response<Object> response) {

                if (response.isSuccessful()) {
                    Toast.makeText(MainActivityBase.this, "Your Live streaming has been Stopped", Toast.LENGTH_LONG).show();
                    btnlivedot.clearAnimation();
                    Utilities.printV("CustomerCheckResponse", "CustomerCheckResponse SUCCESS");
                    if (toogleOptions.equalsIgnoreCase("Save") || toogleOptions.equalsIgnoreCase("LiveNSave")) {
                        if (recordFile != null) {
                            VidLocation = String.format(getString(R.string.video_saved_to), recordFile.toString());
                            Toast.makeText(thisActivity, VidLocation, Toast.LENGTH_LONG).show(); // For Toast message on live page
                            Log.e("filepath", VidLocation);
                            new SingleMediaScanner(thisActivity, recordFile); // For tracking in gallery
                        }
                    }
                } else {
                    Utilities.printV("CustomerCheckResponse", "CustomerCheckResponse FAILURE");
                }
            }

            @Override
            public void onFailure(Call<Object> myCall, Throwable t) {

            }
        });
    }


    /**
     * Asks the server to remove the current comment for this user; the result is only logged.
     */
    public void RemoveComment() {

        String user_id = SharedHelper.getKey(this, "UserID");
        HashMap<String, String> Params = new HashMap<>();
        Params.put("user_id", user_id);
        RemoveComment(Params);
    }


    private void RemoveComment(HashMap<String, String> params) {

        Call<Object> myCall = apiInterface.RemoveComment(params);
        System.out.println("enter the currency alert api" + myCall.request().url());
        myCall.enqueue(new retrofit2.Callback<Object>() {
            @Override
            public void onResponse(Call<Object> myCall, Response<Object> response) {

                if (response.isSuccessful()) {
                    Utilities.printV("CustomerCheckResponse", "CustomerCheckResponse Success");
                } else {
                    Utilities.printV("CustomerCheckResponse", "CustomerCheckResponse FAILURE");
                }
            }

            @Override
            public void onFailure(Call<Object> myCall, Throwable t) {

            }
        });
    }


    /**
     * Posts itself again on each run, so it repeats every 5000 ms until mHandler's callbacks are
     * cleared by releaseConnections, a back exit or a server cancel.
     */
    private Runnable mStatusPoll = new Runnable() {
        @Override
        public void run() {
            Log.e("Handlers", "Calls");
            CheckStreamStatus();
            mHandler.postDelayed(mStatusPoll, 5000);
        }

    };

    /**
     * Replaces mHandler with one bound to the calling thread's looper; later retries, segment
     * timers, releaseConnections and getHandler all use the new handler.
     */
    public void startStatusPoll() {
        mHandler = new Handler();
        mHandler.postDelayed(mStatusPoll, 5000);
    }

    /**
     * Sends the user id and the last bandwidth text from the statistics tick.
     */
    public void CheckStreamStatus() {

        String user_id = SharedHelper.getKey(this, "UserID");
        HashMap<String, String> Params = new HashMap<>();
        Params.put("user_id", user_id);
        Params.put("StreamSpeed", String.valueOf(BytesPS));
        StreamStatus(Params);
    }


    /**
     * A non-null comment is shown for 5000 ms. "Stream_Going_Live" shows the blinking live badge,
     * either cancel message ends the broadcast and returns to the home screen, and "Recording"
     * turns the badge blue with the queue text. Any other message changes nothing.
     */
    private void StreamStatus(HashMap<String, String> params) {
        Call<StreamStatusResponse> myCall = apiInterface.CheckStream(params);
        System.out.println("enter the currency alert api" + myCall.request().url());
        myCall.enqueue(new retrofit2.Callback<StreamStatusResponse>() {
            @Override
            public void onResponse(Call<StreamStatusResponse> myCall, Response<StreamStatusResponse> response) {

                if (response.isSuccessful()) {
                    String MyComment = response.body().getComment();
                    if (MyComment != null) {
                        commentText.setText(MyComment);
                        CommentLnr.setVisibility(View.VISIBLE);
                        commentText.setVisibility(View.VISIBLE);
                        // Hides the comment after the delay and asks the server to remove it, the
                        // same as a swipe.
                        mRunnableMesag = new Runnable() {
                            @Override
                            public void run() {
                                CommentLnr.setVisibility(View.GONE);
                                RemoveComment();
                                MessageHandler.removeCallbacks(mRunnableMesag);
                            }
                        };
                        MessageHandler.postDelayed(mRunnableMesag, 5000);
                    }
                    if (response.body().getMessage().equalsIgnoreCase("Stream_Going_Live")) {
                        Animation mAnimation = new AlphaAnimation(1, 0);
                        mAnimation.setDuration(600);
                        mAnimation.setInterpolator(new LinearInterpolator());
                        mAnimation.setRepeatCount(Animation.INFINITE);
                        mAnimation.setRepeatMode(Animation.REVERSE);
                        btnlivedot.setAnimation(mAnimation);
                        btnlive.setBackgroundResource(R.drawable.live_bg);
                        LiveText.setText(getString(R.string.live));
                        btnlive.setVisibility(View.VISIBLE);
                    } else if (response.body().getMessage().equalsIgnoreCase("Client_Cancel_the_Stream_After_Going_Live")) {
                        releaseConnections();
                        btnlive.setVisibility(View.GONE);
                        btnlivedot.clearAnimation();
                        Intent intent = new Intent(thisActivity, HomeActivity.class);
                        // The home screen opens with a scene transition, then this screen finishes
                        // and clears its pending posts.
                        startActivityWithOptions(intent);
                        finish();
                        mHandler.removeCallbacksAndMessages(null);
                    } else if (response.body().getMessage().equalsIgnoreCase("Client_Cancel_the_Stream_Before_Going_Live")) {
                        releaseConnections();
                        btnlive.setVisibility(View.GONE);
                        btnlivedot.clearAnimation();
                        Intent intent = new Intent(thisActivity, HomeActivity.class);
                        startActivityWithOptions(intent);
                        finish();
                        mHandler.removeCallbacksAndMessages(null);
                    } else if (response.body().getMessage().equalsIgnoreCase("Recording")) {
                        btnlive.setBackgroundResource(R.drawable.live_blue);
                        LiveText.setText(getString(R.string.onQue));
                    }
                    Utilities.printV("CustomerCheckResponse", "CustomerCheckResponse SUCCESS");
                } else {
                    Utilities.printV("CustomerCheckResponse", "CustomerCheckResponse FAILURE");
                }
            }

            @Override
            public void onFailure(Call<StreamStatusResponse> myCall, Throwable t) {

            }
        });
    }

    /**
     * "YES" or "NO", in any case, becomes the reply text "Yes" or "No"; any other value sends
     * nothing.
     */
    public void ReplyCommt() {
        if (Reply.equalsIgnoreCase("YES")) {
            String user_id = SharedHelper.getKey(this, "UserID");
            HashMap<String, String> Params = new HashMap<>();
            Params.put("user_id", user_id);
            Params.put("reply", "Yes");
            Reply(Params);
        } else if (Reply.equalsIgnoreCase("NO")) {
            String user_id = SharedHelper.getKey(this, "UserID");
            HashMap<String, String> Params = new HashMap<>();
            Params.put("user_id", user_id);
            Params.put("reply", "No");
            Reply(Params);
        }
    }

    /**
     * Shared by the yes/no, typed and preset replies. On success it hides the message panel,
     * confirms and clears the input; on failure the typed text stays.
     */
    private void Reply(HashMap<String, String> params) {
        Call<Object> myCall = apiInterface.CommentReply(params);
        System.out.println("enter the currency alert api" + myCall.request().url());
        myCall.enqueue(new retrofit2.Callback<Object>() {
            @Override
            public void onResponse(Call<Object> myCall, Response<Object> response) {
                if (response.isSuccessful()) {
                    Utilities.printV("Object", "Object Success");
                    MessageLnr.setVisibility(View.GONE);
                    Toast.makeText(thisActivity, "Message Sent", Toast.LENGTH_SHORT).show();

                    MyTxtMsg.setText("");
                } else {
                    Utilities.printV("Object", "Object FAILURE");
                }
            }

            @Override
            public void onFailure(Call<Object> myCall, Throwable t) {

            }
        });
    }


    /**
     * Asks the server for this user's preset replies; the list is built when the response arrives.
     */
    public void GetPresetMessages() {
        String user_id = SharedHelper.getKey(thisActivity, "UserID");
        HashMap<String, String> Params = new HashMap<>();
        Params.put("user_id", user_id);
        GetPresetMessages(Params);
    }

    private ArrayList<PresetMsgResponse> dataList;

    /**
     * A successful response replaces dataList and rebuilds the adapter; a failure keeps the
     * previous list and adapter.
     */
    public void GetPresetMessages(HashMap<String, String> params) {

        Call<PresetMessageList> call = apiInterface.GetMessages(params);
        call.enqueue(new retrofit2.Callback<PresetMessageList>() {
                         @Override
                         public void onResponse(Call<PresetMessageList> call, Response<PresetMessageList> response) {
                             if (response.isSuccessful()) {
                                 dataList = response.body().getPresetMsg();
                                 generateMessageList(dataList);
                             }
                         }

                         @Override
                         public void onFailure(Call<PresetMessageList> call, Throwable t) {
                         }

                     }

        );
    }

    // Shows the preset messages in the message list
    private void generateMessageList(ArrayList<PresetMsgResponse> dataList) {

        // A new adapter is made per response. setItemAnimator(null) turns off change animations,
        // and the click listener routes taps to onItemClick.
        PresetMessagesListAdapter dataAdapter = new PresetMessagesListAdapter(dataList, R.layout.preset_message_adapter, thisActivity);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(thisActivity);
        MessageRecyclerView.setLayoutManager(mLayoutManager);
        MessageRecyclerView.setItemAnimator(null);
        MessageRecyclerView.setAdapter(dataAdapter);
        dataAdapter.setClickListener(this);

    }

    private void startActivityWithOptions(Intent intent) {
        // Builds the scene-transition bundle from this activity so the home screen opens with it.
        Bundle options = ActivityOptions.makeSceneTransitionAnimation(thisActivity).toBundle();
        startActivity(intent, options);
    }

    /**
     * Toggle: when off, it turns on only if createConnections succeeds, then locks settings and
     * shows the stop button; when on, it releases everything. Without a streamer it does nothing.
     */
    protected void broadcastClick() {
        if (mStreamer == null) {
            return;
        }

        if (!mBroadcastOn) {
            if (createConnections()) {
                mBroadcastOn = true;
                enableSettingsButton(false);
                mCaptureButton.setBackgroundResource(R.drawable.btn_stop);
                mCaptureButton.setText(getResources().getString(R.string.stop));
            }
        } else {
            releaseConnections();
        }
    }

    @OnClick(R.id.btn_mute)
    void onMuteClick() {
        mute(!mIsMuted);
    }

    /**
     * Ignored without a streamer or running audio capture, so mIsMuted and the icon always match
     * what setSilence last received.
     */
    protected void mute(boolean on) {
        if (mStreamer == null) {
            return;
        }
        if (!isAudioCaptureStarted()) {
            return;
        }

        mIsMuted = on;
        mStreamer.setSilence(mIsMuted);

        if (mIsMuted) {
            mMuteButton.setAlpha(1.0f);
            mMuteButton.setImageResource(R.drawable.button_mute_on);
        } else {
            mMuteButton.setImageResource(R.drawable.button_mute_off);
        }
    }

    // Streamer.Listener
    @Override
    public void onConnectionStateChanged(int connectionId, Streamer.CONNECTION_STATE state, Streamer.STATUS status, JSONObject opt) {
        Log.d(TAG, "onConnectionStateChanged, connectionId=" + connectionId + ", state=" + state + ", status=" + status);
        if (mStreamer == null) {
            return;
        }
        if (!mConnectionId.keySet().contains(connectionId)) {
            // connection already released
            return;
        }

        // The latest state is stored for mUpdateStatistics, which measures only connections in
        // RECORD.
        mConnectionState.put(connectionId, state);

        switch (state) {
            case INITIALIZED:
                break;
            case SETUP:
                break;
            case CONNECTED:
                // Statistics are initialised from the streamer for this id at CONNECTED, before
                // RECORD makes the tick count them.
                ConnectionStatistics statistics = mConnectionStatistics.get(connectionId);
                if (statistics != null) {
                    statistics.init(mStreamer, connectionId);
                }
                break;
            case RECORD:

                break;
            default:
                // Read before releaseConnection removes the mapping, because the warnings and the
                // retry below need the connection.
                Connection conn = mConnectionId.get(connectionId);

                // Release connection first
                releaseConnection(connectionId);

                // Show warnings
                if (status == Streamer.STATUS.CONN_FAIL) {
                    String warning = String.format(getString(R.string.connection_status_fail), conn.name);
                    showToast(warning);
                } else if (status == Streamer.STATUS.AUTH_FAIL) {
                    if (opt.toString().contains("authmod=adobe")) {
                        String warning = String.format(
                                getString(R.string.connection_status),
                                conn.name,
                                getString(R.string.unsupported_auth));
                        showToast(warning);
                    } else {
                        String warning = String.format(getString(R.string.connection_status_auth_fail), conn.name);
                        showToast(warning);
                    }
                } else if (opt.length() == 0) {
                    String warning = String.format(getString(R.string.connection_status_unknown_fail), conn.name);
                    showToast(warning);
                } else {
                    // show advanced info in warning
                    String warning = String.format(getString(R.string.connection_status_fail_with_info), conn.name, opt.toString());
                    showToast(warning);
                }

                // Auto-retry
                if (status != Streamer.STATUS.AUTH_FAIL) {
                    // Every failure except bad credentials is retried. For example, CONN_FAIL
                    // shows its warning and then schedules a new attempt 3000 ms later.
                    RetryRunnable runnable = new RetryRunnable(conn);
                    mHandler.postDelayed(runnable, RETRY_TIMEOUT);
                    mRetryPending.incrementAndGet();
                }

                // Release active connections if nothing to retry
                if (mConnectionId.isEmpty() && mRetryPending.get() == 0) {
                    releaseConnections();
                }
                break;
        }
    }

    @Override
    public void onVideoCaptureStateChanged(Streamer.CAPTURE_STATE state) {
        Log.d(TAG, "onVideoCaptureStateChanged, state=" + state);
        // Stored before the check so canConnect also sees failures. Any state other than STARTED
        // or STOPPED counts as a failure: recording and video capture are stopped, and an encoder
        // failure gets its own message.
        mVideoCaptureState = state;
        if (state == Streamer.CAPTURE_STATE.STARTED ||
                state == Streamer.CAPTURE_STATE.STOPPED) {
            return;
        }

        if (mStreamer != null) {
            stopRecord();
            mStreamer.stopVideoCapture();
        }

        String warning = (state == Streamer.CAPTURE_STATE.ENCODER_FAIL) ?
                getString(R.string.video_status_encoder_fail) :
                getString(R.string.video_status_fail);
        showToast(warning);
    }

    @Override
    public void onAudioCaptureStateChanged(Streamer.CAPTURE_STATE state) {
        Log.d(TAG, "onAudioCaptureStateChanged, state=" + state);
        // Same rule as for video: the state is stored first, and any other state stops recording
        // and audio capture with a failure message.
        mAudioCaptureState = state;
        if (state == Streamer.CAPTURE_STATE.STARTED ||
                state == Streamer.CAPTURE_STATE.STOPPED) {
            return;
        }

        if (mStreamer != null) {
            stopRecord();
            mStreamer.stopAudioCapture();
        }

        String warning = (state == Streamer.CAPTURE_STATE.ENCODER_FAIL) ?
                getString(R.string.audio_status_encoder_fail) :
                getString(R.string.audio_status_fail);
        showToast(warning);
    }

    @Override
    public void onRecordStateChanged(Streamer.RECORD_STATE state, Uri fileUri, Streamer.SAVE_METHOD method) {
        Log.d(TAG, "onRecordStateChanged, state=" + state);
        // With an interval of n minutes, STARTED schedules mStopRecord after n * 60 * 1000 ms; for
        // example 5 gives 300,000 ms.
        if (state == Streamer.RECORD_STATE.STARTED) {

            if (mRestartRecordInterval > 0) {
                mHandler.postDelayed(mStopRecord, mRestartRecordInterval * 60 * 1000);
            }
        } else if (state == Streamer.RECORD_STATE.STOPPED) {
            // The finished file goes to StorageUtils. While the interval is positive, a new
            // segment starts at once, so recording runs as a chain: start, timer, stop, start.
            StorageUtils.onSaveFinished(this, fileUri, method, null);
            if (recordFile != null) {
                new SingleMediaScanner(thisActivity, recordFile); // For tracking in gallery
            }
            if (mRestartRecordInterval > 0) {
                StorageUtils.startRecord(this, mStreamer);
            }
        } else if (state == Streamer.RECORD_STATE.FAILED) {
            showToast(getString(R.string.err_record_failed));
        }
    }

    /**
     * One queued reconnect attempt for one connection. It removes itself from mRetryPending when
     * it runs and retries only while mBroadcastOn. If canConnect fails or createConnection returns
     * -1, it queues and counts a new attempt, repeating every 3000 ms until success or the end of
     * the broadcast.
     */
    protected class RetryRunnable implements Runnable {

        private Connection connection;

        RetryRunnable(Connection connection) {
            this.connection = connection;
        }

        @Override
        public void run() {
            mRetryPending.decrementAndGet();
            if (mBroadcastOn) {
                int connectionId = canConnect() ? createConnection(connection) : -1;
                if (connectionId == -1) {
                    // not connected, retry later
                    RetryRunnable runnable = new RetryRunnable(connection);
                    mHandler.postDelayed(runnable, RETRY_TIMEOUT);
                    mRetryPending.incrementAndGet();
                }
            }
        }
    }

    /**
     * Hands mHandler out through Streamer.Listener; because startStatusPoll can replace mHandler,
     * the handler returned depends on when this is called.
     */
    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms finishes through super and opens LiveDetailsActivity with
        // CLEAR_TOP; the first press only arms the flag and shows the hint.
        if (doubleBackToExitPressedOnce || isFinishing()) {
            super.onBackPressed();
            mHandler.removeCallbacksAndMessages(null);
            Intent i = new Intent(thisActivity, LiveDetailsActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, R.string.press_again_to_quit, Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Starts the local file that LiveNSave records next to the live stream; below API 18 no local
     * copy is made.
     */
    protected void SaveRecord() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        recordFile = StorageUtils.newMp4File(this);
        if (recordFile != null && mStreamer != null) {
            mStreamer.startRecord(recordFile);
        }
        new SingleMediaScanner(thisActivity, recordFile); // For tracking in gallery
    }

    /**
     * Sample rate, channels and source come from settings, and the bitrate from settings combined
     * with myAudBitrate.
     */
    protected AudioConfig fillAudioConfig() {
        AudioConfig audioConfig = new AudioConfig();
        audioConfig.sampleRate = SettingsUtils.sampleRate(this);
        audioConfig.channelCount = SettingsUtils.channelCount(this);
        audioConfig.audioSource = SettingsUtils.audioSource(this);
        audioConfig.bitRate = SettingsUtils.audioBitRate(this, myAudBitrate);
        return audioConfig;
    }


    /**
     * In Bluetooth mode this only starts SCO, and capture begins later in
     * mBluetoothScoStateReceiver once SCO reports connected. Otherwise capture starts here with
     * mAudioCallback feeding the level meter. A failed SCO start is logged and leaves audio
     * stopped, which canConnect then reports.
     */
    protected void startAudioCapture() {
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (mStreamer == null || am == null) {
            return;
        }

        if (mUseBluetooth) {
            try {
                am.startBluetoothSco();
            } catch (Exception e) {
                Log.e("Exception", String.valueOf(e));
            }
        } else {
            mStreamer.startAudioCapture(mAudioCallback);
        }
    }

    /**
     * Registered in onResume only when Bluetooth audio is on, and unregistered in onPause under
     * the same flag.
     */
    protected BroadcastReceiver mBluetoothScoStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as SCO_AUDIO_STATE_ERROR, and only the connected state starts
            // capture.
            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);
            if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                if (mStreamer != null) {
                    showToast(getString(R.string.bluetooth_connected));
                    mStreamer.startAudioCapture();
                }
            }
        }
    };

    /**
     * Shared by the battery and Bluetooth broadcasts: each intent is checked for battery extras
     * first, then matched on its action.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int mBatLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int mBatScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Bluetooth intents carry no battery extras
            if (mBatLevel >= 0 && mBatScale > 0) {
                // Level over scale, scaled to percent: 45 of 100 gives 45, and 3 of 5 gives 0.6,
                // so 60.
                float batteryPct = mBatLevel / (float) mBatScale;
                mBatProgressStatus = (int) (batteryPct * 100);
                batteryMeterView.setChargeLevel(mBatProgressStatus);
            }

            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                Log.d("ACTION_FOUND", "ACTION_FOUND");
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                Log.d("ACTION_FOUND", "ACTION_ACL_CONNECTED");
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.d("BluetoothDevice", String.valueOf(device.getName()));
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Log.d("ACTION_FOUND", "ACTION_DISCOVERY_FINISHED");
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                Log.d("ACTION_FOUND", "ACTION_ACL_DISCONNECT_REQUESTED");
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                Log.d("ACTION_FOUND", "ACTION_ACL_DISCONNECTED");
            }
        }
    };

    /**
     * Keeps one dialog at a time by dismissing the previous one first; nothing is shown while
     * finishing, and onPause dismisses whatever is open.
     */
    protected void showDialog(AlertDialog.Builder b) {
        if (!isFinishing()) {
            dismissDialog();
            mAlert = b.show();
        }
    }

    private void dismissDialog() {
        if (mAlert != null && mAlert.isShowing()) {
            mAlert.dismiss();
        }
    }

    /**
     * Fills time with the current time in the device's time format and strDate with day-month-year
     * separated by dashes.
     */
    public void CurrentDateTime() {
        Date date = new Date();
        //This method returns the time in millis
        long timeMilli = date.getTime();
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

        time = DateUtils.formatDateTime(thisActivity, timeMilli, DateUtils.FORMAT_SHOW_TIME);
        strDate = dateFormat.format(date);
    }

    /**
     * Read from settings in onResume; selects the SCO path in startAudioCapture and decides
     * whether the SCO receiver is registered.
     */
    public boolean mUseBluetooth;

    /**
     * Each delivered buffer goes to the level meter with its sample format; the stream id and size
     * are not used.
     */
    protected Streamer.AudioCallback mAudioCallback = new Streamer.AudioCallback() {
        @Override
        public void onAudioDelivered(int streamId, byte[] data, int size,
                                     int bitsPerSample, int sampleRate, int channelCount) {
            mVuMeter.putBuffer(data, bitsPerSample, sampleRate);
        }
    };

    /**
     * Index-based zoom. The scale is clamped between 0.7 and getMaxZoom and truncated to an index,
     * so anything below 1 becomes 0. The ratio list is in hundredths: a scale of 2.9 gives index
     * 2, and a ratio of 150 there shows 1.5. It returns true once the zoom is applied, even if the
     * label cannot be updated.
     */
    protected boolean zoom1(float factor) {
        if (mStreamer == null || mVideoCaptureState != Streamer.CAPTURE_STATE.STARTED) {
            return false;
        }

        mScaleFactor *= factor;
        mScaleFactor = Math.max(0.7f, Math.min(mScaleFactor, mStreamer.getMaxZoom()));
        int zoom = ((int) mScaleFactor);

        mStreamer.zoomTo(zoom);

        Camera.Parameters params = mStreamer.getCameraParameters();
        if (params == null) {
            return true;
        }

        List<Integer> zoomRatios = params.getZoomRatios();
        if (zoomRatios == null || zoomRatios.size() <= zoom) {
            return true;
        }

        float zoomRatio = zoomRatios.get(zoom).intValue() / 100.0f;
        mZoomRatio.setText(String.format(getString(R.string.zoom_ratio1), zoomRatio));
        mZoomRatio.setVisibility(zoom > 0 ? View.VISIBLE : View.GONE);
        return true;
    }

    /**
     * Continuous zoom clamped between 1 and getMaxZoom. Changes under 0.1 from the current zoom
     * are skipped, except that reaching exactly 1 always applies. The value is then rounded to one
     * decimal, so 2.345 becomes 23.45, rounds to 23 and gives 2.3, and the label hides again at 1.
     */
    protected boolean zoom2(float factor) {
        if (mStreamer == null || mVideoCaptureState != Streamer.CAPTURE_STATE.STARTED) {
            return false;
        }

        mScaleFactor *= factor;
        mScaleFactor = Math.max(1.0f, Math.min(mScaleFactor, mStreamer.getMaxZoom()));

        float curZoom = mStreamer.getZoom();
        float dist = Math.abs(mScaleFactor - curZoom);
        if (mScaleFactor > 1 && dist < 0.1f) {
            return false;
        }

        mScaleFactor = Math.round(mScaleFactor * 10) / 10.0f;
        mStreamer.zoomTo(mScaleFactor);
        mZoomRatio.setText(String.format(getString(R.string.zoom_ratio2), mStreamer.getZoom()));
        mZoomRatio.setVisibility(mScaleFactor > 1 ? View.VISIBLE : View.GONE);
        return true;
    }


    /**
     * "LD" selects mode 1 and "LA" mode 2, in any case. "OFF" or any other value leaves
     * mConditioner as it was, which is null after onPause.
     */
    protected void createStreamConditioner() {
        String ADBState = SharedHelper.getKey(thisActivity, "ADBCheck");
        if (ADBState.equalsIgnoreCase("LD")) {
            mConditioner = new StreamConditionerMode1();
            Log.d("ADB=> ", "LD");
        } else if (ADBState.equalsIgnoreCase("LA")) {
            mConditioner = new StreamConditionerMode2();
            Log.d("ADB=> ", "LA");
        } else if (ADBState.equalsIgnoreCase("OFF")) {
            Log.d("ADB=> ", "OFF");
        }
    }


    /**
     * stopRecord runs first: it ends any current file and zeroes the interval. The interval is
     * read only after that, because the reverse order would wipe the value just read.
     */
    public void startRecord() {
        stopRecord();
        mRestartRecordInterval = SettingsUtils.recordIntervalMin(this);
        StorageUtils.startRecord(this, mStreamer);
    }

    /**
     * The restart interval is zeroed before the streamer stops, so the STOPPED callback in
     * onRecordStateChanged does not open a new segment. Without a streamer, as after a pause, there
     * is nothing to stop.
     */
    public void stopRecord() {
        // Also cancels a pending segment timer so it cannot cut the next recording short.
        mHandler.removeCallbacks(mStopRecord);
        mRestartRecordInterval = 0;
        if (mStreamer != null) {
            mStreamer.stopRecord();
        }
    }
}
