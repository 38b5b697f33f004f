/*
 * Collects the details for a live stream (an event name, an event location and a place text) along
 * with a codec and a resolution choice, saves them to shared preferences and then opens
 * LaunchActivity. Fused location fixes are kept in currentLocation, and each fix calls getAddress.
 * While the place field is still empty, getAddress starts GetAddressIntentService, and the
 * service's reply comes back through LocationAddressResultReceiver into that field. The resolution
 * list is fetched over Retrofit into videoResolutions, which both the resolution spinner and the
 * info popup read. Location updates start in onCreate and onResume and are removed in onPause; a
 * navigation drawer opens other screens or logs out.
 */
package com.live.lcam.stream.reporterlite.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Geocoder;
import android.location.Location;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import api.ApiClient;
import api.ApiInterface;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.navigation.NavigationView;
import com.live.lcam.stream.reporterlite.AboutUs;
import com.live.lcam.stream.reporterlite.AddPresetMessageFragment;
import com.live.lcam.stream.reporterlite.ContactUs;
import com.live.lcam.stream.reporterlite.LaunchActivity;
import com.live.lcam.stream.reporterlite.R;
import com.live.lcam.stream.reporterlite.dialog.AndExAlertDialog;
import com.live.lcam.stream.reporterlite.dialog.AndExAlertDialogListener;
import com.live.lcam.stream.reporterlite.dialog.Font;


import helper.GetAddressIntentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import response.VideoResolutionList;
import response.VideoResolutionResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.SettingsUtils;
import utils.SharedHelper;

public class LiveDetailsActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {


    @BindView(R.id.input_eventname)
    EditText inputEventname;
    /**
     * Bound to the input_tags view, but saved and restored under the EventLocation key.
     */
    @BindView(R.id.input_tags)
    EditText inputEventLoc;
    @BindView(R.id.input_location)
    EditText inputLocation;
    @BindView(R.id.next)
    Button next;

    /**
     * Set in onCreate and used as the Context inside listeners and callbacks, where this would
     * refer to the anonymous class.
     */
    Activity thisActivity;
    TextView CusName, CusEmail;
    private TableLayout mTableLayout;
    /**
     * PopView and InfoPopu are rebuilt on every tap of the info icon; loadPopup relies on them and
     * on mTableLayout being set first.
     */
    private View PopView;
    private AlertDialog InfoPopu;
    private LinearLayout mCodecPV;
    private Spinner mCodecSpinner;
    private Spinner mResolutionSpinner;
    ImageView GetLocation, StreamDetailsInfo;
    /**
     * Starts empty and is replaced whole by a successful response, so the popup shows no rows
     * until the list has arrived.
     */
    private ArrayList<VideoResolutionResponse> videoResolutions = new ArrayList<>();
    ApiInterface apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);
    /**
     * Spinner position doubles as the stored CodecValue: position 0 is H.264 and position 1 is
     * HEVC, following array order.
     */
    String[] codec = {"H.264", "HEVC"};
    private int codecValue = 0;

    /**
     * Echoed back in onRequestPermissionsResult to tell this request apart from others.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 2;
    /**
     * Holds the first location of the latest fix and is passed to the address service as the
     * add_location extra.
     */
    private Location currentLocation;

    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;

    private LocationAddressResultReceiver addressResultReceiver;

    /**
     * Refreshed on every trafficToString call, so a change of locale shows up on the next call.
     */
    private Locale mLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_details);
        ButterKnife.bind(this);
        thisActivity = LiveDetailsActivity.this;

        Window window = getWindow();
        // Translucent status must be cleared and system bar backgrounds enabled, or the
        // setStatusBarColor call has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.black));

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // The codec picker is only offered when an HEVC encoder is available
        boolean showCodec = false;

        // Below Lollipop the HEVC check is skipped, so showCodec stays false and the picker stays
        // hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (SettingsUtils.selectCodec(MediaFormat.MIMETYPE_VIDEO_HEVC) != null) {
                showCodec = true;
            }
        }

        mCodecPV = findViewById(R.id.codec_pv);
        GetLocation = findViewById(R.id.get_location);
        StreamDetailsInfo = findViewById(R.id.stream_details_info);
        // Hidden by default and shown only when showCodec was set above.
        mCodecPV.setVisibility(View.GONE);
        mCodecSpinner = findViewById(R.id.codec_spinner);
        mResolutionSpinner = findViewById(R.id.resolution_spinner);

        if (showCodec) {
            mCodecPV.setVisibility(View.VISIBLE);
        }

        // The Handler is created on the main thread, so onReceiveResult runs there and can update
        // inputLocation directly.
        addressResultReceiver = new LocationAddressResultReceiver(new Handler());

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        GetLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This tap only checks the device location settings and may prompt to turn them
                // on; the field itself is filled by the location callback.
                InitLocPermision();

            }
        });

        StreamDetailsInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog and layout are made on every tap, and loadPopup fills them from
                // whatever videoResolutions holds at that moment.
                InfoPopu = new AlertDialog.Builder(thisActivity).create();
                PopView = LayoutInflater.from(thisActivity).inflate(R.layout.resolution_popup_layout, null);
                mTableLayout = PopView.findViewById(R.id.table_details);
                TextView btnOk = PopView.findViewById(R.id.btn_ok);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InfoPopu.dismiss();
                    }
                });
                loadPopup();
            }
        });

        // Runs on every fix; each fix triggers a fresh address lookup, which getAddress then skips
        // once the place field has text.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                currentLocation = locationResult.getLocations().get(0);
                getAddress();
            }
        };

        // If permission is missing, this asks for it instead. onResume calls it again, and a
        // repeat request with the same callback replaces the earlier one rather than adding a
        // second.
        startLocationUpdates();

        ArrayAdapter<String> objectsArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, codec);
        objectsArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCodecSpinner.setAdapter(objectsArrayAdapter);
        // The spinner starts at position 0 and reports that first selection when laid out, so
        // CodecValue becomes 0 each time the screen opens unless the user picks again.
        mCodecSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                codecValue = position;
                SharedHelper.putIntKey(thisActivity, "CodecValue", codecValue);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, the last known codecValue is written again so the key
                // always holds a value.
                SharedHelper.putIntKey(thisActivity, "CodecValue", codecValue);
            }
        });

        // Stores the raw spinner position under applyRes; it indexes the server list, so it only
        // stays meaningful while the server keeps its list order.
        mResolutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SharedHelper.putIntKey(thisActivity, "applyRes", position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState aligns the hamburger icon with the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.bringToFront();
        View headerView = navigationView.getHeaderView(0);
        CusName = headerView.findViewById(R.id.cus_name);
        CusEmail = headerView.findViewById(R.id.Cus_email);
        // Restores the values saved by the next button on an earlier visit.
        inputEventname.setText(SharedHelper.getKey(thisActivity, "EventName"));
        inputEventLoc.setText(SharedHelper.getKey(thisActivity, "EventLocation"));
        // Asynchronous; the resolution spinner stays empty until the response arrives.
        GetVidRes();
    }

    /**
     * Sends the saved ChannelID under the cl_id key, which the request below expects.
     */
    public void GetVidRes() {
        String channel_id = SharedHelper.getKey(thisActivity, "ChannelID");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("cl_id", channel_id);
        GetVidRes(hashMap);
    }

    /**
     * enqueue runs the call off the main thread, and Retrofit on Android delivers both callbacks
     * on the main thread, so views can be updated here. A non-successful response changes nothing.
     */
    public void GetVidRes(HashMap<String, String> hashMap) {
        ApiInterface apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);
        Call<VideoResolutionList> call = apiInterface.GetVideoResolutionList(hashMap);
        call.enqueue(new Callback<VideoResolutionList>() {
            @Override
            public void onResponse(Call<VideoResolutionList> call, Response<VideoResolutionList> response) {
                if (response.isSuccessful()) {
                    videoResolutions = response.body().getVideo();
                    // One label per entry, in list order; for example, three entries give labels
                    // at indices 0, 1 and 2.
                    String[] Resolution = new String[videoResolutions.size()];
                    for (int i = 0; i < videoResolutions.size(); i++) {
                        Resolution[i] = videoResolutions.get(i).getPixel();
                    }

                    ArrayAdapter<String> objectsArrayAdapter = new ArrayAdapter<>(thisActivity, android.R.layout.simple_spinner_item, Resolution);
                    objectsArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mResolutionSpinner.setAdapter(objectsArrayAdapter);
                    // The stored index is reapplied once the list arrives. Spinner position i
                    // matches entry i of videoResolutions because the labels were copied in list
                    // order.
                    int applyResolution = SharedHelper.getIntKey(thisActivity, "applyRes");
                    mResolutionSpinner.setSelection(applyResolution);
                }
            }

            @Override
            public void onFailure(Call<VideoResolutionList> call, Throwable t) {
                // On failure, videoResolutions keeps its previous contents and the spinner is left
                // as it was.
                Toast.makeText(thisActivity, "Network Error!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds one table row per resolution, with three cells (resolution, video bitrate, audio
     * bitrate), and then shows the dialog. It needs InfoPopu, PopView and mTableLayout from the
     * info-icon click.
     */
    public void loadPopup() {
        // getDimension already returns pixels, so the cells use COMPLEX_UNIT_PX to keep the size
        // from being scaled a second time.
        int textSize = (int) getResources().getDimension(R.dimen.font_size_verysmall);
        int size = videoResolutions.size();
        // Clears rows from any earlier fill before adding new ones, so rows are not doubled.
        mTableLayout.removeAllViews();
        for (int i = 0; i < size; i++) {
            TextView resolutionText = new TextView(this);
            resolutionText.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            resolutionText.setGravity(Gravity.LEFT);
            resolutionText.setPadding(5, 15, 0, 15);
            resolutionText.setBackgroundColor(Color.parseColor("#ffffff"));
            resolutionText.setTextColor(Color.parseColor("#000000"));
            String resolutionFormat = getString(R.string.video_res);
            // The video_res format is filled with the pixel label, the width and the height, in
            // that order.
            resolutionText.setText(String.format(resolutionFormat, videoResolutions.get(i).getPixel(), videoResolutions.get(i).getWidth().toString(), videoResolutions.get(i).getHeight().toString()));
            resolutionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            TextView videoBitrateText = new TextView(this);
            videoBitrateText.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT));
            videoBitrateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            videoBitrateText.setGravity(Gravity.LEFT);
            videoBitrateText.setPadding(5, 15, 0, 15);
            videoBitrateText.setBackgroundColor(Color.parseColor("#ffffff"));
            videoBitrateText.setTextColor(Color.parseColor("#000000"));
            // A bitrate of 2500, for example, gives "Video 2500K"; the value is shown exactly as
            // the server sends it.
            videoBitrateText.setText("Video " + videoResolutions.get(i).getVideoBitrate() + "K");

            TextView audioBitrateText = new TextView(this);
            audioBitrateText.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT));
            audioBitrateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            audioBitrateText.setGravity(Gravity.LEFT);
            audioBitrateText.setPadding(5, 15, 0, 15);
            audioBitrateText.setBackgroundColor(Color.parseColor("#ffffff"));
            audioBitrateText.setTextColor(Color.parseColor("#000000"));
            audioBitrateText.setText("Audio " + videoResolutions.get(i).getAudioBitrate() + "K");

            TableRow tableRow = new TableRow(this);
            // Row ids run from 1 to size.
            tableRow.setId(i + 1);

            TableLayout.LayoutParams tableRowParams =
                    new TableLayout.LayoutParams
                            (TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);

            tableRowParams.setMargins(0, 0, 0, 0);
            tableRow.setPadding(0, 0, 0, 0);
            tableRow.setLayoutParams(tableRowParams);

            tableRow.addView(resolutionText);
            tableRow.addView(videoBitrateText);
            tableRow.addView(audioBitrateText);

            mTableLayout.addView(tableRow, tableRowParams);
        }

        // The view is attached only after all rows exist, then shown.
        InfoPopu.setView(PopView);
        InfoPopu.show();
    }

    /**
     * Formats a byte count with binary units in the current locale. For example, 500 gives " 500B"
     * (padded to width four), 1536 gives "1.5KB", and 3145728 gives "3.0MB". The decimal separator
     * follows the locale, such as "1,5KB" under German.
     */
    public String trafficToString(long traffic) {
        // From Nougat on, the configuration holds a locale list and its first entry is used; older
        // releases expose one locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mLocale = getResources().getConfiguration().getLocales().get(0);
        } else {
            mLocale = getResources().getConfiguration().locale;
        }
        if (traffic < 1024) {
            return String.format(mLocale, "%4dB", traffic);
        } else if (traffic < 1024 * 1024) {
            return String.format(mLocale, "%3.1fKB", ((double) traffic) / 1024);
        } else if (traffic < 1024 * 1024 * 1024) {
            return String.format(mLocale, "%3.1fMB", ((double) traffic) / (1024 * 1024));
        } else {
            return String.format(mLocale, "%3.1fGB", ((double) traffic) / (1024 * 1024 * 1024));
        }
    }


    /**
     * Does not request the runtime permission. It asks Play services whether the device settings
     * can satisfy a high-accuracy request and, if they can be fixed, shows the system dialog under
     * request code 1000. The 5000 ms and 2000 ms intervals apply only to this check, not to the
     * updates started in startLocationUpdates.
     */
    public void InitLocPermision() {

        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(thisActivity).addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(2000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // setAlwaysShow shows the dialog as a plain yes or no choice instead of offering a "never"
        // option.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                // Each tap builds its own client, which lives only until this result comes back.
                googleApiClient.disconnect();
                final Status status = result.getStatus();
                // Status codes other than the two handled, such as settings that cannot be
                // changed, do nothing.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        Log.d("Location", "ON");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(
                                    thisActivity,
                                    1000);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }
            }
        });
    }

    /**
     * Opens the screen matching the item. Only change password finishes this activity, and logout
     * first asks for confirmation. Returning false means the tapped item is not shown as selected,
     * and the drawer is closed for every item.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_message) {

            Intent in = new Intent(thisActivity, AddPresetMessageFragment.class);
            startActivity(in);

        } else if (id == R.id.nav_profile) {

            Intent in = new Intent(thisActivity, ProfileActivity.class);
            startActivity(in);

        } else if (id == R.id.nav_change_pass) {

            Intent in = new Intent(thisActivity, PassResetActivity.class);
            startActivity(in);
            finish();

        } else if (id == R.id.nav_logout) {
            new AndExAlertDialog.Builder(this)
                    .setTitle("IQ Connect Pro")
                    .setMessage("Do you really wish to logout?")
                    .setPositiveBtnText("Yes")
                    .setNegativeBtnText("No")
                    .setCancelableOnTouchOutside(true)
                    .setFont(Font.QUICK_SAND)
                    .OnPositiveClicked(new AndExAlertDialogListener() {
                        @Override
                        public void OnClick(String text) {
                            SharedPreferences preferences = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            // Sets isFirstRun back to true in the PREFERENCE file before going to
                            // sign-in.
                            editor.putBoolean("isFirstRun", true);
                            editor.apply();
                            Intent in = new Intent(thisActivity, SignInActivity.class);
                            // CLEAR_TOP removes any activities above an existing SignInActivity in
                            // the task.
                            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(in);
                            finish();
                        }
                    })
                    .OnNegativeClicked(new AndExAlertDialogListener() {
                        @Override
                        public void OnClick(String text) {

                        }
                    })
                    .setTitleTextColor(Color.BLACK)
                    .setMessageTextColor(Color.BLACK)
                    .setButtonTextColor(Color.BLACK)
                    .build();

        }  else if (id == R.id.nav_contactUs) {

            Intent in = new Intent(thisActivity, ContactUs.class);
            startActivity(in);

        } else if (id == R.id.nav_aboutUs) {

            Intent in = new Intent(thisActivity, AboutUs.class);
            startActivity(in);

        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return false;
    }

    /**
     * From Marshmallow on, the Do Not Disturb suggestion appears when policy access is missing.
     * The SDK check must come first because isNotificationPolicyAccessGranted exists only from
     * that level. YES opens settings without saving or leaving, so the user must tap next again,
     * while SKIP and the else branch save the three fields and open LaunchActivity.
     */
    @OnClick(R.id.next)
    public void onClick() {

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !mNotificationManager.isNotificationPolicyAccessGranted()) {
            new AndExAlertDialog.Builder(thisActivity)
                    .setTitle("IQ Connect Pro")
                    .setMessage("We suggest to turn on DO NOT DISTURB option before live streaming, Would you like to turn on?")
                    .setPositiveBtnText("YES")
                    .setNegativeBtnText("SKIP")
                    .setCancelableOnTouchOutside(true)
                    .setFont(Font.IRAN_SANS)
                    .OnPositiveClicked(new AndExAlertDialogListener() {
                        @Override
                        public void OnClick(String text) {

                            // Nothing is saved here, and this screen stays in place beneath the
                            // settings screen.
                            Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            startActivity(intent);

                        }
                    })
                    .OnNegativeClicked(new AndExAlertDialogListener() {
                        @Override
                        public void OnClick(String text) {

                            // Writes the same three keys as the else branch below; the two blocks
                            // must stay in step.
                            SharedHelper.putKey(thisActivity, "location", inputLocation.getText().toString());
                            SharedHelper.putKey(thisActivity, "EventName", inputEventname.getText().toString());
                            SharedHelper.putKey(thisActivity, "EventLocation", inputEventLoc.getText().toString());
                            Intent intent = new Intent(LiveDetailsActivity.this, LaunchActivity.class);
                            startActivity(intent);
                            finish();


                        }
                    })
                    .setTitleTextColor(Color.BLACK)
                    .setMessageTextColor(Color.BLACK)
                    .setButtonTextColor(Color.BLACK)
                    .build();
        } else {
            SharedHelper.putKey(thisActivity, "location", inputLocation.getText().toString());
            SharedHelper.putKey(thisActivity, "EventName", inputEventname.getText().toString());
            SharedHelper.putKey(thisActivity, "EventLocation", inputEventLoc.getText().toString());
            Intent intent = new Intent(this, LaunchActivity.class);
            startActivity(intent);
            finish();

        }

    }

    /**
     * Back always leads to HomeActivity instead of whatever screen was below.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(thisActivity, HomeActivity.class);
        startActivity(intent);
        finish();

    }

    /**
     * Without the permission it only asks, and the grant comes back through
     * onRequestPermissionsResult, which calls this again. With the permission it requests fixes
     * every 2 s, or every 1 s at the fastest.
     */
    private void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
        } else {
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setInterval(2000);
            locationRequest.setFastestInterval(1000);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // A null looper delivers callbacks on the calling thread, here the main thread, so the
            // callback can start the service and touch views.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
        }
    }

    /**
     * Does nothing to the field once it holds text, whether from an earlier lookup or from the
     * user, so later fixes never overwrite it.
     */
    private void getAddress() {
        // With no geocoder backend on the device, a toast is shown on every fix and no lookup
        // starts.
        if (!Geocoder.isPresent()) {
            Toast.makeText(LiveDetailsActivity.this, "Can't find current address, ", Toast.LENGTH_SHORT).show();
            return;
        }
        if (inputLocation.getText().toString().equalsIgnoreCase("")) {
            Intent intent = new Intent(this, GetAddressIntentService.class);
            // The service replies through this receiver with a result code and an address_result
            // string.
            intent.putExtra("add_receiver", addressResultReceiver);
            intent.putExtra("add_location", currentLocation);
            startService(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case LOCATION_PERMISSION_REQUEST_CODE:
                // grantResults is empty when the request is interrupted, hence the length check
                // before reading the first entry.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocationUpdates();
                } else {
                    // No new request is made after a refusal; onResume restarts updates only once
                    // the permission is granted.
                    Toast.makeText(this, "Location permission not granted, " + "restart the app if you want the feature", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void showResults(String results) {
        inputLocation.setText(results);
    }

    /**
     * Receives the service's reply on the main-thread Handler from onCreate and writes it into
     * inputLocation.
     */
    private class LocationAddressResultReceiver extends ResultReceiver {

        LocationAddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // LOCATION_NULL asks the service again with whatever currentLocation holds by then,
            // which may already be a newer fix. Every code, LOCATION_NULL and ADDRESS_NOT_FOUND
            // included, still reaches the lines below, so the field takes whatever address_result
            // carries.
            if (resultCode == GetAddressIntentService.LOCATION_NULL) {
                Log.d("Address", "Location null retrying");
                getAddress();
            }
            // Shows a toast, but the lines below still run.
            if (resultCode == GetAddressIntentService.ADDRESS_NOT_FOUND) {
                Toast.makeText(LiveDetailsActivity.this, "Address not found, ", Toast.LENGTH_SHORT).show();
            }
            String currentAdd = resultData.getString("address_result");
            Log.d("Address", currentAdd);
            showResults(currentAdd);
        }
    }

    /**
     * Restarts the updates that onPause removed, but only when permission is already granted, so
     * the permission prompt is not shown again on each resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops fixes, and the service starts they cause, while the screen is not in the
        // foreground.
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }


}
