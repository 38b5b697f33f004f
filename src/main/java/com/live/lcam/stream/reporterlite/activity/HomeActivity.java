/*
 * Runs the home screen: it asks for camera, storage, location, Bluetooth and audio permissions,
 * fetches upload settings into shared preferences, and lists the .mp4 recordings in the IQ-Connect
 * folder of external storage as a horizontal list. Tapping a thumbnail plays that file in an
 * ExoPlayer view that moves between the page layout and a full-screen dialog, and each item's
 * options menu renames, deletes, shares or uploads the file. The go-live button starts the Sinch
 * client for the stored user ID when needed and, once it reports started, opens either the speed
 * test or the live-details screen. The upload type from the server response sits in a field that
 * the upload dialog reads later, and the navigation drawer routes to the profile, message,
 * password, logout and contact screens.
 */
package com.live.lcam.stream.reporterlite.activity;

import adapter.VideoAdapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;
import api.ApiInterface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.EmptyPermissionRequestErrorListener;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.multi.SnackbarOnAnyDeniedMultiplePermissionsListener;
import com.live.lcam.stream.reporterlite.AboutUs;
import com.live.lcam.stream.reporterlite.AddPresetMessageFragment;
import com.live.lcam.stream.reporterlite.ContactUs;
import com.live.lcam.stream.reporterlite.FileUploadActivity;
import com.live.lcam.stream.reporterlite.MCrypt;
import com.live.lcam.stream.reporterlite.R;
import com.live.lcam.stream.reporterlite.SinchService.SinchService;
import com.live.lcam.stream.reporterlite.dialog.AndExAlertDialog;
import com.live.lcam.stream.reporterlite.dialog.AndExAlertDialogListener;
import com.live.lcam.stream.reporterlite.dialog.Font;
import com.live.lcam.stream.reporterlite.dialog.InputType;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.sinch.android.rtc.MissingPermissionException;
import com.sinch.android.rtc.SinchError;

import helper.UploadService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import response.S3WaterMarkResponse;

import retrofit2.Call;
import retrofit2.Response;

import utils.MainSampleMultiplePermissionListener;
import utils.SharedHelper;
import utils.Utilities;

/**
 * Serves as the ExoPlayer event listener for its own player, the Sinch start listener and the
 * click target of the recordings adapter, so callbacks from all three land in this one instance.
 */
public class HomeActivity extends BaseActivity implements Player.EventListener, SinchService.StartFailedListener, VideoAdapter.RecyclerViewClickListener {
    /**
     * Upload type from the last successful watermark response, compared case-insensitively with
     * "FTP" and "S3". It stays null until that response arrives.
     */
    String checkUploadService;
    ApiInterface apiInterface;
    View contentView;
    private Toolbar toolbar;
    private ImageView btnGoLive, SendFiles;
    /**
     * Decrypted S3 values, filled only when the response names S3 and carries an S3 ID. They are
     * also written to shared preferences.
     */
    public String S3key;
    String S3Host;
    String S3secret;
    /**
     * Holds the choice made in the go-live dialog, so onStarted can pass it on after the Sinch
     * client finishes starting asynchronously: true skips the speed test, false runs it.
     */
    private boolean live = false;
    /**
     * Dexter's empty error listener, which leaves permission request errors unhandled.
     */
    private PermissionRequestErrorListener errorListener = new EmptyPermissionRequestErrorListener();
    private MultiplePermissionsListener allPermissionsListener;
    private ProgressDialog mSpinner;
    private RecyclerView videolist;
    private VideoAdapter mVideoAdapter;
    private PlayerView mExoPlayerView;
    private TextView mMyVideoTxt, mNoVideosTxt;
    private Dialog mFullScreenDialog;
    private FrameLayout mFullScreenButton;
    private ImageView mFullScreenIcon;
    private ImageView mPlayerBg;
    /**
     * True while the player view sits inside the full-screen dialog. It decides which way the
     * full-screen button toggles and survives recreation through the saved-state bundle.
     */
    private boolean mExoPlayerFullscreen = false;
    /**
     * Bundle keys. onSaveInstanceState writes with them and onCreate reads with them, so the two
     * must use the same strings.
     */
    private String STATE_RESUME_WINDOW = "resumeWindow";
    private String STATE_RESUME_POSITION = "resumePosition";
    private String STATE_PLAYER_FULLSCREEN = "playerFullscreen";
    /**
     * Window index and position round-trip through the bundle. When there is no saved state, both
     * start at zero.
     */
    private int mResumeWindow = 0;
    private long mResumePosition = 0;
    private SimpleExoPlayer mPlayer;
    /**
     * Alias for this activity, used as a Context inside anonymous listeners where a bare this
     * would point to the listener.
     */
    private Activity thisActivity;

    private IProfile profile;

    /**
     * Builds the Retrofit API proxy when the activity is constructed, so it is ready before
     * onCreate calls WaterMark.
     */
    public HomeActivity() {
        this.apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);
    }

    /**
     * Rebuilds the screen. Saved player state is restored first, then views are bound, permissions
     * are requested, the watermark settings are fetched, buttons are wired and the drawer is
     * built.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null on a first launch. After recreation, this restores the full-screen flag that
        // onResume uses to put the player back into the dialog.
        if (savedInstanceState != null) {
            this.mResumeWindow = savedInstanceState.getInt(this.STATE_RESUME_WINDOW);
            this.mResumePosition = savedInstanceState.getLong(this.STATE_RESUME_POSITION);
            this.mExoPlayerFullscreen = savedInstanceState.getBoolean(this.STATE_PLAYER_FULLSCREEN);
        }
        this.thisActivity = this;
        setContentView(R.layout.activity_home);
        this.toolbar = findViewById(R.id.toolbar);
        this.toolbar.setTitle("");
        setSupportActionBar(this.toolbar);
        this.btnGoLive = findViewById(R.id.Go_Live);
        this.SendFiles = findViewById(R.id.send_files);
        this.mPlayerBg = findViewById(R.id.player_bg);
        this.mMyVideoTxt = findViewById(R.id.myvideo_txt);
        this.mNoVideosTxt = findViewById(R.id.myvideo_txt2);
        this.contentView = findViewById(R.id.contentView);
        this.mExoPlayerView = findViewById(R.id.exoplayer);
        // Combines two listeners: the sample listener gets every result, and the snackbar shows on
        // contentView when any permission is denied, with a button that opens the app settings.
        allPermissionsListener =
                new CompositeMultiplePermissionsListener(new MainSampleMultiplePermissionListener(this),
                        SnackbarOnAnyDeniedMultiplePermissionsListener.Builder.with(contentView, R.string.all_permissions_denied_feedback)
                                .withOpenSettingsButton(R.string.all_permissions_denied_feedback)
                                .build());
        // All of these permissions are asked for in one request on every onCreate. Permissions
        // already granted come back as granted without a prompt.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.RECORD_AUDIO)
                .withListener(allPermissionsListener)
                .withErrorListener(errorListener)
                .check();
        //Watermark API get call...
        WaterMark();

        // The two button labels are swapped in meaning. The positive "SKIP" goes straight to live
        // with no speed test, and the negative "YES" runs the speed test first.
        this.btnGoLive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AndExAlertDialog.Builder(thisActivity)
                        .setTitle("IQ Connect Pro")
                        .setMessage("We suggest to run speedtest before live streaming! Do you wish to run a speed test?")
                        .setPositiveBtnText("SKIP")
                        .setNegativeBtnText("YES")
                        .setCancelableOnTouchOutside(true)
                        .setFont(Font.IRAN_SANS)
                        .OnPositiveClicked(new AndExAlertDialogListener() {
                            // Stores true before GoLiveClicked, because if the Sinch client has to
                            // start first, onStarted reads this field to choose the next screen.
                            public void OnClick(String input) {
                                HomeActivity.this.live = true;
                                HomeActivity.this.GoLiveClicked(true);
                            }
                        })
                        .OnNegativeClicked(new AndExAlertDialogListener() {
                            // Stores false so that a deferred onStarted also opens the speed test.
                            public void OnClick(String input) {
                                HomeActivity.this.live = false;
                                HomeActivity.this.GoLiveClicked(false);
                            }
                        })
                        .setTitleTextColor(Color.BLACK)
                        .setMessageTextColor(Color.BLACK)
                        .setButtonTextColor(Color.BLACK)
                        .build();
            }
        });

        // Opens the file upload screen and keeps this activity on the back stack.
        this.SendFiles.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(thisActivity, FileUploadActivity.class);
                startActivity(intent);
            }
        });
        // The dialog and the button must both exist before onResume, which may attach the player
        // to the dialog and set the icon when the restored state was full-screen.
        initFullscreenDialog();
        initFullscreenButton();
        InitDrawer(savedInstanceState);
    }

    /**
     * Builds the account header from the stored user name and email, then the drawer with six
     * numbered items and one section label. Both the header and the drawer receive the saved
     * bundle, so they can restore their own state.
     */
    private void InitDrawer(Bundle savedInstanceState) {
        String username = SharedHelper.getKey(this.thisActivity, "UserName");
        String email = SharedHelper.getKey(this.thisActivity, "UserEmail");
        SharedHelper.getKey(this.thisActivity, "UserImage");
        // Kept in a field as the single profile in the header, with name and email from
        // SharedHelper.
        profile = new ProfileDrawerItem().withName(username).withTextColorRes(R.color.white).withEmail(email).withTextColorRes(R.color.white);
        AccountHeader headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .addProfiles(
                        profile
                )
                .withTranslucentStatusBar(true)
                .withHeaderBackground(R.color.white)
                .withHeaderBackgroundScaleType(ImageView.ScaleType.FIT_CENTER)
                .withSavedInstance(savedInstanceState)
                .build();
        //Now create your drawer and pass the AccountHeader.Result
        new DrawerBuilder().withActivity(this.thisActivity)
                .withToolbar(this.toolbar)
                .withDisplayBelowStatusBar(true)
                .withTranslucentStatusBar(false)
                .withSliderBackgroundDrawableRes(R.color.white)
                .withAccountHeader(headerResult)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName("Profile").withTextColor(Color.BLACK).withIcon(R.drawable.user).withIdentifier(1),
                        new PrimaryDrawerItem().withName("Message").withTextColor(Color.BLACK).withIcon(R.drawable.ic_message_black_24dp).withIdentifier(2),
                        new PrimaryDrawerItem().withName("Change Password").withTextColor(Color.BLACK).withIcon(R.drawable.padlock).withIdentifier(3),
                        new PrimaryDrawerItem().withName("LogOut").withTextColor(Color.BLACK).withIcon(R.drawable.logout).withIdentifier(4),
                        new SectionDrawerItem().withName("Communicate").withTextColor(Color.BLACK),
                        new SecondaryDrawerItem().withName("Contact Us").withTextColor(Color.BLACK).withIcon(R.drawable.aboutus_icon).withIdentifier(5),
                        new SecondaryDrawerItem().withName("Report a Bug").withTextColor(Color.BLACK).withIcon(R.drawable.onlinehelp).withIdentifier(6)
                ) // add the items we want to use with our Drawer
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    // Maps the item identifier to a target screen. Identifier 4 opens the logout
                    // confirmation instead and leaves intent null. The section label has no
                    // identifier set, so clicking it also leaves intent null.
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        Intent intent = null;
                        if (drawerItem.getIdentifier() == 1) {
                            intent = new Intent(thisActivity, ProfileActivity.class);
                        } else if (drawerItem.getIdentifier() == 2) {
                            intent = new Intent(thisActivity, AddPresetMessageFragment.class);
                        } else if (drawerItem.getIdentifier() == 3) {
                            intent = new Intent(thisActivity, PassResetActivity.class);
                        } else if (drawerItem.getIdentifier() == 4) {
                            HomeActivity.this.logOut();
                        } else if (drawerItem.getIdentifier() == 5) {
                            intent = new Intent(thisActivity, AboutUs.class);
                        } else if (drawerItem.getIdentifier() == 6) {
                            intent = new Intent(thisActivity, ContactUs.class);
                        }
                        // Only navigation items finish this activity. Logout finishes it on its
                        // own after confirmation, and an unmatched item does nothing.
                        if (intent != null) {
                            thisActivity.startActivity(intent);
                            finish();
                        }
                        // Returning false tells the drawer the click was not consumed, so the
                        // drawer closes as it does by default.
                        return false;
                    }
                })
                .withSavedInstance(savedInstanceState)
                .withShowDrawerOnFirstLaunch(false)
                .build();
    }

    /**
     * Asks for confirmation first. "No" only closes the dialog.
     */
    private void logOut() {
        new AndExAlertDialog.Builder(this)
                .setTitle("IQ Connect Pro")
                .setMessage("Do you really wish to logout?")
                .setPositiveBtnText("Yes")
                .setNegativeBtnText("No")
                .setCancelableOnTouchOutside(true)
                .setFont(Font.IRAN_SANS)
                .OnPositiveClicked(new AndExAlertDialogListener() {
                    public void OnClick(String input) {
                        // Sets isFirstRun back to true in the PREFERENCE file, which is the only
                        // logout state this method writes. apply() saves it in the background.
                        HomeActivity.this.getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                                .edit()
                                .putBoolean("isFirstRun", true)
                                .apply();
                        Intent intent = new Intent(thisActivity, SignInActivity.class);
                        // CLEAR_TOP removes any activities above an existing SignInActivity in the
                        // task, and finish() then removes this one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                })
                .OnNegativeClicked(new AndExAlertDialogListener() {
                    public void OnClick(String input) {
                    }
                })
                .setTitleTextColor(Color.BLACK)
                .setMessageTextColor(Color.BLACK)
                .setButtonTextColor(Color.BLACK)
                .build();

    }

    /**
     * Stops playback but keeps the player, its media and its position. Only initializePlayer sets
     * playWhenReady to true, so nothing here resumes playback automatically.
     */
    public void pausePlayer() {
        if (this.mPlayer != null) {
            this.mPlayer.setPlayWhenReady(false);
            this.mPlayer.getPlaybackState();
        }
    }

    /**
     * Setting the field to null makes later release and pause calls no-ops, and it makes
     * initializePlayer build a new instance.
     */
    private void releasePlayer() {
        if (this.mPlayer != null) {
            this.mPlayer.release();
            this.mPlayer = null;
        }
    }

    /**
     * Releases any previous player first so only one instance exists. The background image is
     * hidden and shown again when playback ends.
     */
    public void initializePlayer(String url) {
        // Playing a second recording goes through this path too, so the old player is released
        // first and the view is never bound to two players.
        releasePlayer();
        this.mPlayerBg.setVisibility(View.GONE);
        // Extension renderers are used when present, after the built-in ones.
        RenderersFactory renderersFactory = new DefaultRenderersFactory(this.thisActivity, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
        // The adaptive factory lets the selector switch among video variants of the same content,
        // for example the renditions of an HLS stream, as bandwidth changes.
        TrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());
        this.mPlayer = new SimpleExoPlayer.Builder(this.thisActivity, renderersFactory).setTrackSelector(trackSelector).build();
        Uri uri = Uri.parse(url);
        // prepare starts loading, and setPlayWhenReady(true) starts playback as soon as enough is
        // buffered. The listener is added before that, so the STATE_ENDED change is not missed.
        this.mPlayer.prepare(buildMediaSource(uri));
        // A transparent shutter, so no black one covers the view before the first frame.
        this.mExoPlayerView.setShutterBackgroundColor(Color.TRANSPARENT);
        this.mExoPlayerView.setPlayer(this.mPlayer);
        this.mExoPlayerView.requestFocus();
        // Routes state changes to onPlayerStateChanged, which shows the background image again
        // when playback ends.
        this.mPlayer.addListener(this);
        this.mPlayer.setPlayWhenReady(true);
    }

    /**
     * Maps Util.inferContentType to DASH, SmoothStreaming, HLS or progressive. Anything else also
     * falls back to progressive. A local path such as ".../IQ-Connect/clip.mp4" is C.TYPE_OTHER,
     * and DefaultDataSource reads a URI without a scheme as a file.
     */
    public MediaSource buildMediaSource(Uri uri) {
        // Each call creates a new bandwidth meter and data source factory. The factory serves both
        // network URIs and plain file paths.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this.thisActivity, Util.getUserAgent(this.thisActivity, "RoyalTV"), bandwidthMeter);
        // The type is inferred from the last path segment. For example, ".../index.m3u8" gives
        // TYPE_HLS, ".../manifest.mpd" gives TYPE_DASH, and ".../clip.mp4" gives TYPE_OTHER.
        int type = Util.inferContentType(uri);
        if (type == C.TYPE_HLS) {
            return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        } else if (type == C.TYPE_DASH) {
            return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        } else if (type == C.TYPE_SS) {
            return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        } else if (type == C.TYPE_OTHER) {
            return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        } else
            return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }

    /**
     * Reacts only to STATE_ENDED. Buffering, ready and idle leave the background hidden.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_ENDED) {
            this.mPlayerBg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the next screen right away when the Sinch client is already running for the stored
     * user. Otherwise it starts the client, shows a spinner, and leaves onStarted or onStartFailed
     * to finish the flow.
     */
    private void GoLiveClicked(boolean skipSpeedTest) {
        String userID = SharedHelper.getKey(this.thisActivity, "UserID");
        // With no stored user ID, nothing happens and no message is shown.
        if (userID.isEmpty()) {
            return;
        }
        // A client started for a different user is stopped, so the isStarted check below fails and
        // the client restarts with the current ID.
        if (!userID.equals(getSinchServiceInterface().getUserName())) {
            getSinchServiceInterface().stopClient();
        }
        if (!getSinchServiceInterface().isStarted()) {
            getSinchServiceInterface().startClient(userID);
            showSpinner();
            return;
        }
        // Reached only when the client is already started, so no spinner is shown on this path.
        openLiveActivity(skipSpeedTest);
    }

    /**
     * A new dialog is created on each call and stored in mSpinner, which onStartFailed and onStop
     * dismiss.
     */
    private void showSpinner() {
        this.mSpinner = new ProgressDialog(this);
        this.mSpinner.setTitle("Logging in");
        this.mSpinner.setMessage("Please wait...");
        this.mSpinner.show();
    }

    /**
     * True opens the live-details screen and finishes this one. False opens the speed test and
     * keeps this screen below it.
     */
    private void openLiveActivity(boolean skipSpeedTest) {
        try {
            if (skipSpeedTest) {
                startActivity(new Intent(thisActivity, LiveDetailsActivity.class));
                finish();
            } else {
                startActivity(new Intent(thisActivity, SpeedtestActivity.class));
            }
        } catch (MissingPermissionException e) {
            // If a MissingPermissionException propagates here, the single permission it names is
            // requested with request code 0.
            ActivityCompat.requestPermissions(this, new String[]{e.getRequiredPermission()}, 0);
        }
    }

    /**
     * Shows the Sinch error text and closes the login spinner, if one was created.
     */
    public void onStartFailed(SinchError error) {
        Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show();
        if (this.mSpinner != null) {
            this.mSpinner.dismiss();
        }
    }

    /**
     * Continues the flow GoLiveClicked deferred, using the choice saved in live.
     */
    public void onStarted() {
        openLiveActivity(this.live);
    }

    /**
     * Registers this activity as the start listener, so onStarted and onStartFailed come back
     * here.
     */
    protected void onServiceConnected() {
        getSinchServiceInterface().setStartListener(this);
    }

    //Watermark api call

    public void WaterMark() {
        // Sends the stored channel ID as the single form field of the watermark request.
        String channel_id = SharedHelper.getKey(this.thisActivity, "ChannelID");
        HashMap<String, String> Field = new HashMap<>();
        Field.put("channel_id", channel_id);
        WaterMarkCall(Field);
    }

    /**
     * The request is asynchronous. The callbacks store the response fields under fixed
     * SharedHelper keys that other screens read, so renaming a key here breaks its readers.
     */
    public void WaterMarkCall(HashMap<String, String> Field) {
        apiInterface.GetWaterMarkDetails(Field).enqueue(new retrofit2.Callback<S3WaterMarkResponse>() {
            @Override
            public void onResponse(Call<S3WaterMarkResponse> call, Response<S3WaterMarkResponse> response) {
                // isSuccessful covers HTTP 2xx only. Other status codes go to the else branch with
                // a long toast, while transport or parsing failures go to onFailure.
                if (response.isSuccessful()) {
                    // The field is set before the branches below so the upload dialog can read it.
                    // The IV and secret key are stored for every upload type.
                    checkUploadService = response.body().getUploadService();
                    SharedHelper.putKey(thisActivity, "UploadService", checkUploadService);
                    SharedHelper.putKey(thisActivity, "Fiv", response.body().getIv());
                    SharedHelper.putKey(thisActivity, "FKey", response.body().getSecretKey());
                    MCrypt mCrypt = new MCrypt(thisActivity);
                    // The FTP branch stores host, port, user and password. The S3 branch stores
                    // only the three decrypted values, and any other value stores neither set.
                    if (checkUploadService.equalsIgnoreCase("FTP")) {
                        SharedHelper.putKey(thisActivity, "FIP", response.body().getFtpIp());
                        SharedHelper.putKey(thisActivity, "Fport", response.body().getFtpPort());
                        SharedHelper.putKey(thisActivity, "FID", response.body().getFtpUser());
                        SharedHelper.putKey(thisActivity, "Fpass", response.body().getFtpPwd());
                        SharedHelper.putKey(thisActivity, "WMarkLogo", response.body().getWatermarkLogo());


                    } else if (checkUploadService.equalsIgnoreCase("S3")) {
                        try {
                            // All three values are decrypted before any is stored, so an exception
                            // in any decrypt is printed and leaves none of the three keys written
                            // by this response.
                            if (response.body().getS3ID() != null) {
                                S3key = new String(mCrypt.decrypt(response.body().getS3ID()));
                                S3secret = new String(mCrypt.decrypt(response.body().getS3KEY()));
                                S3Host = new String(mCrypt.decrypt(response.body().getS3HOST()));
                                SharedHelper.putKey(thisActivity, "S3key", S3key);
                                SharedHelper.putKey(thisActivity, "S3secret", S3secret);
                                SharedHelper.putKey(thisActivity, "S3Host", S3Host);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // The logo and the watermark status are stored for every successful response,
                    // whatever the upload type. The status is saved as its string form.
                    SharedHelper.putKey(thisActivity, "WMarkLogo", response.body().getWatermarkLogo());
                    SharedHelper.putKey(thisActivity, "WMarkStatus", String.valueOf(response.body().getWatermarkStatus()));

                } else {
                    Utilities.printV("FTPResponse", "FTPResponse FAILURE");
                    Toast.makeText(thisActivity, "Network Error!", Toast.LENGTH_LONG).show();
                }
            }

            // Reached on network errors or when the body cannot be converted, and shown as a short
            // toast.
            @Override
            public void onFailure(Call<S3WaterMarkResponse> call, Throwable t) {
                Toast.makeText(thisActivity, "Network Error!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the rationale dialog for a pending Dexter request. OK continues the request and Cancel
     * cancels it. Dismissing the dialog any other way, such as by back or an outside touch, also
     * cancels it.
     */
    public void showPermissionRationale(PermissionToken token) {
        new AlertDialog.Builder(this).setTitle(R.string.permission_rationale_title)
                .setMessage(R.string.permission_rationale_message).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                token.cancelPermissionRequest();
            }
        })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        token.continuePermissionRequest();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        token.cancelPermissionRequest();
                    }
                })
                .show();
    }

    /**
     * Landscape moves the player into the full-screen dialog and portrait moves it back, so
     * rotating the device toggles full screen just as the button does. Other orientations change
     * nothing.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            super.onMultiWindowModeChanged(true);
            openFullscreenDialog();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            super.onMultiWindowModeChanged(false);
            closeFullscreenDialog();
        }
    }

    /**
     * Saves the player state before calling super, so the keys are in the bundle that onCreate
     * will receive.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(this.STATE_RESUME_WINDOW, this.mResumeWindow);
        outState.putLong(this.STATE_RESUME_POSITION, this.mResumePosition);
        outState.putBoolean(this.STATE_PLAYER_FULLSCREEN, this.mExoPlayerFullscreen);
        super.onSaveInstanceState(outState);
    }

    /**
     * Full-screen, title-less dialog that hosts the player view. Its back handler restores the
     * normal layout before the dialog is dismissed.
     */
    private void initFullscreenDialog() {
        this.mFullScreenDialog = new Dialog(this.thisActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            public void onBackPressed() {
                // When the dialog is showing, this check is true, so the player is reparented and
                // portrait is locked. super then dismisses the dialog, which is already closed.
                if (HomeActivity.this.mExoPlayerFullscreen) {
                    HomeActivity.this.closeFullscreenDialog();
                }
                super.onBackPressed();
            }
        };
    }

    /**
     * A View can have only one parent, so it is removed from the layout before being added to the
     * dialog. Otherwise addContentView throws IllegalStateException.
     */
    private void openFullscreenDialog() {
        // Locks landscape, so the next configuration change does not undo the toggle.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        ((ViewGroup) this.mExoPlayerView.getParent()).removeView(this.mExoPlayerView);
        // The view fills the dialog, and the dialog is shown only after the icon and the flag are
        // updated.
        this.mFullScreenDialog.addContentView(this.mExoPlayerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(this.thisActivity, R.drawable.ic_fullscreen_skrink));
        this.mExoPlayerFullscreen = true;
        this.mFullScreenDialog.show();
    }

    /**
     * Locks portrait and moves the player back into main_media_frame before dismissing the
     * dialog, so the view is never left detached.
     */
    private void closeFullscreenDialog() {
        // Locking portrait here means a button press in landscape also rotates the screen back.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((ViewGroup) this.mExoPlayerView.getParent()).removeView(this.mExoPlayerView);
        ((FrameLayout) findViewById(R.id.main_media_frame)).addView(this.mExoPlayerView);
        // The flag is cleared before dismiss, so the dialog's back handler, if it runs, does not
        // close a second time.
        this.mExoPlayerFullscreen = false;
        this.mFullScreenDialog.dismiss();
        this.mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(this.thisActivity, R.drawable.ic_fullscreen_expand));
    }

    /**
     * The custom controller layout must contain both exo_fullscreen_icon and
     * exo_fullscreen_button. The button flips between open and close using the current flag.
     */
    private void initFullscreenButton() {
        // Looks up the views inside the PlayerView's own controller, because the icon and the
        // button are part of that layout and not of the activity layout.
        PlayerControlView controlView = this.mExoPlayerView.findViewById(R.id.exo_controller);
        this.mFullScreenIcon = controlView.findViewById(R.id.exo_fullscreen_icon);
        this.mFullScreenButton = controlView.findViewById(R.id.exo_fullscreen_button);
        this.mFullScreenButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!HomeActivity.this.mExoPlayerFullscreen) {
                    HomeActivity.this.openFullscreenDialog();
                } else {
                    HomeActivity.this.closeFullscreenDialog();
                }
            }
        });
    }

    /**
     * Rebuilds the recordings list on every resume, so files added by other screens, such as
     * recordings, appear when the user returns.
     */
    protected void onResume() {
        super.onResume();
        init_phone_video_grid();
        // Re-binds the player view and its full-screen helpers if the field is null. Otherwise the
        // views from onCreate are kept.
        if (this.mExoPlayerView == null) {
            this.mExoPlayerView = findViewById(R.id.exoplayer);
            initFullscreenDialog();
            initFullscreenButton();
        }
        // A restored full-screen flag means the activity was recreated while in full screen, so
        // the new player view is moved into the dialog again and the icon is set to shrink.
        if (this.mExoPlayerFullscreen) {
            ((ViewGroup) this.mExoPlayerView.getParent()).removeView(this.mExoPlayerView);
            this.mFullScreenDialog.addContentView(this.mExoPlayerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            this.mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(this.thisActivity, R.drawable.ic_fullscreen_skrink));
            this.mFullScreenDialog.show();
        }
    }

    /**
     * With no recordings, the player, its background and the first caption are hidden and the
     * empty-state caption is shown; the player and its background show again with the first
     * recording. A new adapter is built on each call.
     */
    private void init_phone_video_grid() {
        // Scans the IQ-Connect folder at the root of external storage. A missing folder yields an
        // empty list and the empty-state view.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/IQ-Connect");
        ArrayList<File> videoFiles = getListFiles(file);
        ArrayList<String> listFile = new ArrayList<>();
        for (int i = 0; i < videoFiles.size(); i++) {
            listFile.add(videoFiles.get(i).getAbsolutePath());
        }
        // Example: two .mp4 files give two absolute paths, which show the caption and hide the
        // empty text. Zero files hide the player as well.
        if (listFile.size() > 0) {
            this.mMyVideoTxt.setVisibility(View.VISIBLE);
            this.mNoVideosTxt.setVisibility(View.GONE);
            // Brings the player back only if an earlier empty state hid it, so a player that is
            // already visible keeps its current state.
            if (this.mExoPlayerView.getVisibility() == View.GONE) {
                this.mPlayerBg.setVisibility(View.VISIBLE);
                this.mExoPlayerView.setVisibility(View.VISIBLE);
            }
        } else {
            this.mMyVideoTxt.setVisibility(View.GONE);
            this.mPlayerBg.setVisibility(View.GONE);
            this.mExoPlayerView.setVisibility(View.GONE);
            this.mNoVideosTxt.setVisibility(View.VISIBLE);
        }
        // The adapter gets the paths oldest first and reports clicks back through onItemClick.
        this.mVideoAdapter = new VideoAdapter(listFile, this);
        this.videolist = findViewById(R.id.VideoList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The list arrives oldest first, and the reversed layout draws it from the opposite end.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        this.videolist.setLayoutManager(layoutManager);
        this.videolist.setAdapter(this.mVideoAdapter);
        this.mVideoAdapter.setClickListener(this);
    }

    /**
     * Returns the .mp4 entries of one directory, sorted by last-modified time with the oldest
     * first, without looking into subfolders. The suffix check is case-sensitive, so "clip.MP4" is
     * left out. When listFiles returns null, for a missing path or one that is not a directory,
     * the result is an empty list.
     */
    public static ArrayList<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<>();
        File[] files = parentDir.listFiles();

        if (files != null) {
            // Sorting before filtering keeps the time order. For example, a.mp4 at 200, b.txt at
            // 100 and c.mp4 at 50 give [c.mp4, a.mp4].
            Arrays.sort(files, Comparator.comparingLong(File::lastModified));
            for (File file : files) {
                if (file.getName().endsWith(".mp4")) {
                    if (!inFiles.contains(file)) {
                        inFiles.add(file);
                    }
                }
            }
        }
        return inFiles;
    }

    /**
     * Back asks for confirmation instead of leaving at once. "No" only closes the dialog.
     */
    public void onBackPressed() {
        new AndExAlertDialog.Builder(this)
                .setTitle("IQ Connect Pro")
                .setMessage("Do you really want to Exit ?")
                .setPositiveBtnText("Yes")
                .setNegativeBtnText("No")
                .setCancelableOnTouchOutside(true)
                .setFont(Font.IRAN_SANS)
                .OnPositiveClicked(new AndExAlertDialogListener() {
                    public void OnClick(String input) {
                        // finishAffinity closes this activity and every activity below it in the
                        // task with the same affinity.
                        HomeActivity.this.finishAffinity();
                    }
                })
                .OnNegativeClicked(new AndExAlertDialogListener() {
                    public void OnClick(String input) {
                    }
                })
                .setTitleTextColor(Color.BLACK)
                .setMessageTextColor(Color.BLACK)
                .setButtonTextColor(Color.BLACK)
                .build();
    }

    /**
     * Dispatches on the id of the clicked child view. A tap on the thumbnail plays the file, a tap
     * on the options view opens the popup menu, and any other id is ignored.
     */
    public void onItemClick(View view, int position, File file) {
        switch (view.getId()) {
            case R.id.file_thumbnail:
                initializePlayer(file.getAbsolutePath());
                break;
            case R.id.textViewOptions:
                PopupMenu popup = new PopupMenu(thisActivity, view);
                popup.inflate(R.menu.options_menu);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.delete:
                                DeleteFile(file);
                                break;
                            case R.id.rename:
                                // Passes only the name after the last slash. For example,
                                // ".../IQ-Connect/clip.mp4" gives "clip.mp4", and RenameFile
                                // rebuilds the full path under the same folder.
                                String name_extension = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/") + 1);
                                RenameFile(name_extension);
                                break;
                            case R.id.share:
                                ShareFile(file);
                                break;
                            case R.id.upload:
                                UploadFile(file);
                                break;
                        }
                        return false;
                    }
                });
                popup.show();
                break;
        }
    }

    /**
     * Shares through a content URI from FileProvider rather than a file URI. A file that no longer
     * exists is silently skipped.
     */
    private void ShareFile(File file) {
        if (file.exists()) {
            Intent intentShareFile = new Intent(Intent.ACTION_SEND);
            // The authority is the package name plus ".fileprovider". getUriForFile throws
            // IllegalArgumentException when the file lies outside the paths set up for that
            // provider.
            Uri uri = FileProvider.getUriForFile(thisActivity, getPackageName() + ".fileprovider", file);
            // A wildcard MIME type lets the chooser list any app that accepts a stream.
            intentShareFile.setType("*/*");
            intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(intentShareFile, "Share File"));
        }
    }

    /**
     * Confirms first, showing the bare file name. After "Yes", the upload type decides which
     * UploadService method receives the absolute path.
     */
    private void UploadFile(final File file) {
        new AndExAlertDialog.Builder(this)
                .setTitle("IQ Connect Pro")
                .setMessage(file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/") + 1) + "\nDo you really want to Upload this file ?")
                .setPositiveBtnText("Yes")
                .setNegativeBtnText("No")
                .setCancelableOnTouchOutside(true)
                .setFont(Font.IRAN_SANS)
                .OnPositiveClicked(new AndExAlertDialogListener() {
                    public void OnClick(String input) {
                        // A new UploadService is created for each confirmed upload, tied to this
                        // activity.
                        UploadService upservice = new UploadService(HomeActivity.this.thisActivity);
                        // the upload service is unknown until the watermark call has succeeded
                        if ("FTP".equalsIgnoreCase(HomeActivity.this.checkUploadService)) {
                            upservice.onDone(file.getAbsolutePath());
                        } else if ("S3".equalsIgnoreCase(HomeActivity.this.checkUploadService)) {
                            upservice.UploadImage(file.getAbsolutePath());
                        }
                    }
                }
                ).OnNegativeClicked(new AndExAlertDialogListener() {
            public void OnClick(String input) {

            }
        })
                .setTitleTextColor(Color.BLACK)
                .setMessageTextColor(Color.BLACK)
                .setButtonTextColor(Color.BLACK)
                .build();
    }

    /**
     * The dialog is prefilled with the name minus its extension. The new name always gets ".mp4"
     * and stays in the IQ-Connect folder.
     */
    private void RenameFile(String name_extension) {
        File vidsFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/IQ-Connect");
        // Resolves the original file from the folder and the bare name, so the path in the file's
        // own File object is not used.
        final File myFile = new File(vidsFolder, name_extension);
        new AndExAlertDialog.Builder(this)
                .setTitle("IQ Connect Pro")
                .setMessage("Rename")
                .setPositiveBtnText("Ok")
                .setNegativeBtnText("Cancel")
                .setEditText(true, false, "", InputType.TEXT_MULTI_LINE)
                .setEDText(stripExtension(name_extension))
                .setCancelableOnTouchOutside(true)
                .OnPositiveClicked(new AndExAlertDialogListener() {
                    public void OnClick(String input) {
                        // Only an exactly empty input is rejected. Whitespace or a name that
                        // already exists is passed on to renameTo.
                        if (input.equalsIgnoreCase("")) {
                            Toast.makeText(thisActivity, "Empty Text!", Toast.LENGTH_SHORT).show();
                        } else {
                            // For example, the input "trip" on "clip.mp4" targets
                            // ".../IQ-Connect/trip.mp4".
                            File myNewFile = new File(vidsFolder, input + ".mp4");
                            // The list is rebuilt after the attempt whatever renameTo returns, so
                            // it always shows the names that are on disk.
                            myFile.renameTo(myNewFile);
                            init_phone_video_grid();
                        }
                    }
                })
                .OnNegativeClicked(new AndExAlertDialogListener() {
                    public void OnClick(String input) {
                    }
                })
                .build();
    }

    /**
     * Cuts at the last dot. "clip.final.mp4" gives "clip.final", "clip" has no dot and comes back
     * unchanged, and null gives null.
     */
    static String stripExtension(String str) {
        if (str == null) return null;
        // Get position of last '.'.
        int pos = str.lastIndexOf(".");
        // If there wasn't any '.' just return the string as is.
        if (pos == -1) return str;
        // Otherwise return the string, up to the dot.
        return str.substring(0, pos);
    }

    /**
     * Asks for confirmation with the bare file name. On "Yes", an existing file is deleted and the
     * list is rebuilt only when delete() succeeds.
     */
    private void DeleteFile(final File file) {
        new AndExAlertDialog.Builder(this)
                .setTitle("IQ Connect Pro")
                .setMessage(file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/") + 1) + "\nDo you really want to Delete this file ?")
                .setPositiveBtnText("Yes")
                .setNegativeBtnText("No")
                .setCancelableOnTouchOutside(true)
                .setFont(Font.IRAN_SANS)
                .OnPositiveClicked(new AndExAlertDialogListener() {
                    public void OnClick(String input) {

                        // A file already gone from disk is skipped with no message and no refresh.
                        if (file.exists()) {
                            if (file.delete()) {
                                System.out.println("file Deleted :" + file.getAbsolutePath());
                                init_phone_video_grid();
                            } else {
                                System.out.println("file not Deleted :" + file.getAbsolutePath());
                            }
                        }

                    }
                })
                .OnNegativeClicked(new AndExAlertDialogListener() {
                    public void OnClick(String input) {
                    }
                })
                .setTitleTextColor(Color.BLACK)
                .setMessageTextColor(Color.BLACK)
                .setButtonTextColor(Color.BLACK)
                .build();
    }

    /**
     * Pausing here stops audio and video whenever the activity leaves the foreground, on every API
     * level.
     */
    public void onPause() {
        super.onPause();
        pausePlayer();
    }

    /**
     * Runs when the activity is no longer visible, for example after GoLiveClicked opens another
     * screen.
     */
    public void onStop() {
        super.onStop();
        // Closes any login spinner still showing, so the dialog does not stay attached to a window
        // that is no longer visible.
        if (this.mSpinner != null) {
            this.mSpinner.dismiss();
        }
        // On API 24 and later the player is released in onStop. On earlier versions it is only
        // paused in onPause and kept until onDestroy.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    /**
     * Releases the player in all cases, including API levels where onStop kept it.
     */
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    /**
     * Empty callbacks that accept per-permission results. This class takes no action on grant or
     * denial.
     */
    public void showPermissionGranted(String permissionName) {
    }

    public void showPermissionDenied(String permissionName, boolean isPermanentlyDenied) {
    }
}
