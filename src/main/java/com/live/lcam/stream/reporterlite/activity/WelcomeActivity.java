/*
 * Splash screen that waits for connectivity, then checks for a forced update, loads server
 * settings and either opens the sign-in screen or signs in again with stored credentials. onResume
 * subscribes to network changes, and each connected event restarts a three-second timer that calls
 * GetAppVersion. That method either shows the update dialog or calls GetSettings. GetSettings
 * saves keys through SharedHelper and into SinchService's static fields, then branches on the
 * "isFirstRun" flag in the "PREFERENCE" file to SignInActivity or to SignInRequest and SignInCall.
 * SignInCall sets that flag again, so its result decides the route on the next launch. onPause
 * ends the subscription and drops any pending timer.
 */
package com.live.lcam.stream.reporterlite.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import api.ApiClient;
import api.ApiInterface;

import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.live.lcam.stream.reporterlite.BuildConfig;
import com.live.lcam.stream.reporterlite.R;
import com.live.lcam.stream.reporterlite.SinchService.SinchService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import response.ReporterLoginResponse;
import response.SettingsResponse;
import response.VersionUpdateResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.SharedHelper;
import utils.Utilities;

public class WelcomeActivity extends AppCompatActivity {
    /**
     * Subscription created in each onResume and disposed in onPause and again in onDestroy.
     */
    private Disposable networkDisposable;
    /**
     * Main-thread handler that holds at most one pending GetAppVersion run, because every
     * connected event clears it before posting.
     */
    private Handler handler = new Handler();
    Activity thisActivity;
    private String TAG = "WelcomeActivity";
    ApiInterface apiInterface;
    private NetworkInfo.State state;
    /**
     * Filled from the version response; PlayStoreUrl is read later when the user taps Update in
     * UpdatePopUp.
     */
    private String latestVersionCode, PlayStoreUrl;
    private int versionCode;

    /**
     * Builds the Retrofit service shared by GetSettings and SignInCall; GetAppVersion creates its
     * own.
     */
    public WelcomeActivity() {
        this.apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_activity);
        // Context used for toasts, dialogs and SharedHelper inside the Retrofit callbacks.
        thisActivity = WelcomeActivity.this;
    }

    /**
     * Asks the server for update rules and compares them with the installed build. For example,
     * with an installed code of 12, latest "15" and forceUpdate "enable", the dialog shows and the
     * chain stops there. With "Disable", or with latest "12", it goes on to GetSettings. An
     * unsuccessful HTTP response does nothing and shows no message.
     */
    public void GetAppVersion() {
        Call<VersionUpdateResponse> call = ApiClient.getRetrofit().create(ApiInterface.class).GetAppUpdate();
        call.enqueue(new Callback<VersionUpdateResponse>() {
            @Override
            public void onResponse(Call<VersionUpdateResponse> call, Response<VersionUpdateResponse> response) {
                if (response.isSuccessful()) {
                    versionCode = BuildConfig.VERSION_CODE;
                    String forceUpdate = response.body().getForceUpdate();
                    latestVersionCode = response.body().getLatestVersionCode();
                    PlayStoreUrl=response.body().getUrl();
                    // Because of short-circuit evaluation, latestVersionCode is parsed only when
                    // forceUpdate is "Enable". A non-numeric value then makes Integer.parseInt
                    // throw.
                    if (forceUpdate.equalsIgnoreCase("Enable") && versionCode < Integer.parseInt(latestVersionCode)) {
                        UpdatePopUp();
                    } else {
                        GetSettings();
                    }
                }
            }

            @Override
            public void onFailure(Call<VersionUpdateResponse> call, Throwable t) {
                Toast.makeText(thisActivity, "Network Error!", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Fetches settings and persists five values. Three of them are also written into
     * SinchService's static fields so the service sees them without reading preferences.
     */
    public void GetSettings() {
        Call<SettingsResponse> call = apiInterface.GetReqDetails(0);
        call.enqueue(new Callback<SettingsResponse>() {
            @Override
            public void onResponse(Call<SettingsResponse> call, Response<SettingsResponse> response) {
                if (response.isSuccessful()) {
                    SharedHelper.putKey(thisActivity, "PandC", response.body().getPrivacy());
                    SharedHelper.putKey(thisActivity, "SinchKey", response.body().getSinchAppKey());
                    SharedHelper.putKey(thisActivity, "SinchAppSecret", response.body().getSinchAppSecret());
                    SharedHelper.putKey(thisActivity, "SinchEnvironment", response.body().getSinchEnvironment());
                    SharedHelper.putKey(thisActivity, "ContactEmail", response.body().getEmailContact());

                    SinchService.APP_KEY = response.body().getSinchAppKey();
                    SinchService.APP_SECRET = response.body().getSinchAppSecret();
                    SinchService.ENVIRONMENT = response.body().getSinchEnvironment();
                    SharedPreferences prefs = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
                    // The default of true sends a fresh install, with no flag stored yet, to
                    // SignInActivity. Only a SignInCall status of "0" or "2" stores false, which
                    // enables silent sign-in on the next launch.
                    Boolean isFirstRun = prefs.getBoolean("isFirstRun", true);
                    if (isFirstRun) {
                        Intent mainIntent = new Intent(WelcomeActivity.this, SignInActivity.class);
                        startActivity(mainIntent);
                        finish();
                    } else {
                        SignInRequest();
                    }
                }
            }

            @Override
            public void onFailure(Call<SettingsResponse> call, Throwable t) {
                Toast.makeText(thisActivity, "Network Error!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Re-sends the credentials and device token saved earlier under "UserID", "UserPass" and
     * "device_token".
     */
    public void SignInRequest() {
        String userId = SharedHelper.getKey(thisActivity, "UserID");
        String userPass = SharedHelper.getKey(thisActivity, "UserPass");
        String deviceToken = SharedHelper.getKey(thisActivity, "device_token");

        HashMap<String, String> input = new HashMap<>();
        input.put("userid", userId);
        input.put("password", userPass);
        input.put("devicetoken", deviceToken);
        SignInCall(input);
    }

    /**
     * On a successful response it stores ten profile fields, then routes by status string. "0" or
     * "2" opens HomeActivity and marks the first run done. "3" shows the server message as a toast
     * and a dialog, and the user stays here. "1" resets the first-run flag and returns to
     * SignInActivity. Any other status leaves the screen unchanged with no message. An
     * unsuccessful HTTP response logs and shows a network error.
     */
    public void SignInCall(HashMap<String, String> input) {

        Call<ReporterLoginResponse> call = apiInterface.ReporterLogin(input);
        call.enqueue(new Callback<ReporterLoginResponse>() {
            @Override
            public void onResponse(Call<ReporterLoginResponse> call, Response<ReporterLoginResponse> response) {
                if (response.isSuccessful()) {
                    SharedHelper.putKey(thisActivity, "ChannelID", response.body().getChannelId());
                    SharedHelper.putKey(thisActivity, "UserID", response.body().getUserId());
                    SharedHelper.putKey(thisActivity, "UserName", response.body().getName());
                    SharedHelper.putKey(thisActivity, "UserEmail", response.body().getMail());
                    SharedHelper.putKey(thisActivity, "UserImage", response.body().getPhotoUrl());
                    SharedHelper.putKey(thisActivity, "ADBCheck", response.body().getAbrType());
                    SharedHelper.putKey(thisActivity, "STserverID", response.body().getSpeedTestId().toString());
                    SharedHelper.putKey(thisActivity, "Acc_status", response.body().getStatus());
                    SharedHelper.putKey(thisActivity, "Acc_status_msg", response.body().getMessage());
                    SharedHelper.putKey(thisActivity, "ChannelName", response.body().getChannelName());
                    if (response.body().getStatus().equalsIgnoreCase("0") || response.body().getStatus().equalsIgnoreCase("2")) {
                        Intent mainIntent = new Intent(WelcomeActivity.this, HomeActivity.class);
                        startActivity(mainIntent);
                        finish();
                        // The flag is written after finish(), and apply() persists it
                        // asynchronously.
                        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("isFirstRun", false).apply();
                    } else if (response.body().getStatus().equalsIgnoreCase("3")) {
                        Toast.makeText(WelcomeActivity.this.thisActivity, response.body().getMessage(), Toast.LENGTH_LONG).show();
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(thisActivity, R.style.Theme_Sphinx_Dialog_Alert);
                        builder.setTitle("IQ Connect Pro");
                        builder.setMessage(response.body().getMessage());
                        builder.setNegativeButton("Cancel", null);
                        builder.show();
                    }
                    else if (response.body().getStatus().equalsIgnoreCase("1")){
                            // Setting the flag to true makes the next GetSettings go straight to
                            // sign-in instead of retrying these credentials.
                            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("isFirstRun", true).apply();
                            Toast.makeText(WelcomeActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            Intent mainIntent = new Intent(WelcomeActivity.this, SignInActivity.class);
                            startActivity(mainIntent);
                            finish();
                        }
                } else {
                    Utilities.printV("ReporterLoginResponse", "ReporterLoginResponse FAILURE");
                    Toast.makeText(thisActivity, "Network Error!", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ReporterLoginResponse> call, Throwable t) {
                Toast.makeText(thisActivity, "Network Error!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ReactiveNetwork emits the current connectivity on subscribe and on each change. It
        // checks on an IO thread and delivers on the main thread, so the toast and handler calls
        // below run on the UI thread.
        networkDisposable = ReactiveNetwork
                .observeNetworkConnectivity(getApplicationContext())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(connectivity -> {
                    Log.d(TAG, connectivity.toString());
                    state = connectivity.state();
                    connectivity.typeName();
                    // Only a state named DISCONNECTED is treated as offline. Any other state, such
                    // as CONNECTING, schedules the version check.
                    if (state.toString().equalsIgnoreCase("DISCONNECTED")) {
                        Toast.makeText(thisActivity, "No Internet Connection!!", Toast.LENGTH_SHORT).show();
                    } else {
                        // Clearing first restarts the countdown. For example, connected events at
                        // 0 s and 1 s give a single GetAppVersion call at 4 s.
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                GetAppVersion();

                            }
                        }, 3000);
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Because onResume subscribes again, the whole startup chain can run once more each time
        // the activity returns to the foreground.
        networkDisposable.dispose();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Update opens the stored URL with ACTION_VIEW. Cancel only dismisses the dialog, so
     * GetSettings never runs and the user stays on this screen. The message text is fixed and does
     * not use latestVersionCode.
     */
    public void UpdatePopUp() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(WelcomeActivity.this, R.style.Theme_Sphinx_Dialog_Alert);
        alertDialogBuilder.setTitle("Reporter Lite");
        alertDialogBuilder.setMessage("New Version Available! 5.0.0");
        alertDialogBuilder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PlayStoreUrl));
                startActivity(intent);
            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", null);
        alertDialogBuilder.show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // prevent leaking rx resources
        networkDisposable.dispose();
    }
}
