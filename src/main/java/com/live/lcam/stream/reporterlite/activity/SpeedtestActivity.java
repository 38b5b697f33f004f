/*
 * Runs a network speed test against one host chosen from a downloaded host list, draws live ping,
 * download and upload charts, and turns the final upload rate into a suggested streaming
 * resolution. The start button and onStart call startSpeedTest, which hands the work to one
 * background thread: it polls the host loader, then runs ping, download and upload in turn inside
 * a single polling loop, posting each view change through runOnUiThread. The loader field is
 * shared by onCreate, onResume, startSpeedTest and that thread. After a test, the apply and skip
 * cards store a flag and open LiveDetailsActivity.
 */
package com.live.lcam.stream.reporterlite.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import api.ApiClient;
import api.ApiInterface;

import butterknife.ButterKnife;

import com.live.lcam.stream.reporterlite.AboutUs;
import com.live.lcam.stream.reporterlite.AddPresetMessageFragment;
import com.live.lcam.stream.reporterlite.ContactUs;
import com.live.lcam.stream.reporterlite.R;
import com.live.lcam.stream.reporterlite.dialog.AndExAlertDialog;
import com.live.lcam.stream.reporterlite.dialog.AndExAlertDialogListener;
import com.live.lcam.stream.reporterlite.dialog.Font;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import speedtest.GetSpeedTestHostsHandler;
import speedtest.test.HttpDownloadTest;
import speedtest.test.HttpUploadTest;
import speedtest.test.PingTest;

import utils.SharedHelper;

/**
 * Two threads touch this activity. Listeners, lifecycle callbacks and every runOnUiThread block
 * run on the main thread. The test loop runs on a thread of its own and changes views only through
 * the runnables it posts.
 */
public class SpeedtestActivity extends BaseActivity {

    /**
     * Loads the host list in the background. onResume replaces it on every resume, and
     * startSpeedTest rebuilds it after a timeout has set it to null. The test thread reads this
     * field anew on each poll, so it waits on whichever instance is stored at that moment.
     */
    GetSpeedTestHostsHandler getSpeedTestHostsHandler = null;
    /**
     * Filter applied while choosing the host: any host whose info element 5 is in this set is
     * passed over. A new empty set is created in every onCreate.
     */
    HashSet<String> tempBlackList;
    /**
     * Both are written only by the test thread, once for each download and upload sample, from
     * getPositionByRate; lastPosition receives position right after. Being static, they are shared
     * by every instance of the activity.
     */
    static int lastPosition;
    static int position;

    ApiInterface apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);
    /**
     * Set by each trafficToString call from the current configuration before formatting, so a
     * locale change is picked up on the next call.
     */
    private Locale mLocale;

    private String userID;

    private Button StartTest;
    /**
     * The result card holds the suggestion text and is hidden at create until a test thread
     * starts. The apply card appears only when a test completes. The skip card keeps its layout
     * visibility, so the user can move on without a result.
     */
    private CardView SResultPV, SApplyPV, SSkipPV;
    private TextView SResultTV;
    /**
     * Outer-activity reference used by the anonymous listeners and the test thread for
     * preferences, intents and navigation.
     */
    private Activity thisActivity;
    private IProfile profile;
    private Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView has to come before ButterKnife.bind and the findViewById calls, which all
        // look up views in this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speedtest);
        ButterKnife.bind(this);


        thisActivity = SpeedtestActivity.this;

        tempBlackList = new HashSet<>();

        // Started here so the host list can load while the rest of the screen is set up; onStart
        // then begins a test that waits on the loader.
        getSpeedTestHostsHandler = new GetSpeedTestHostsHandler();

        getSpeedTestHostsHandler.start();

        StartTest = findViewById(R.id.startButton);

        SResultPV = findViewById(R.id.S_result);
        SResultTV = findViewById(R.id.S_result_tv);

        SApplyPV = findViewById(R.id.S_apply);
        SSkipPV = findViewById(R.id.S_skip);

        // Only the result and apply cards are hidden; the skip card is left as the layout declares
        // it.
        SResultPV.setVisibility(View.GONE);
        SApplyPV.setVisibility(View.GONE);

        toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle("IQ CONNECT");
        setSupportActionBar(toolbar);

        userID = SharedHelper.getKey(thisActivity, "UserID");


        // Manual start. The button is disabled while a test runs, so a second tap cannot start a
        // parallel test thread.
        StartTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startSpeedTest();

            }
        });

        // Stores the boolean ApplyRes as true. The resolution tier itself goes under the separate
        // int key applyRes, which the finished test writes in the same block that makes this card
        // visible.
        SApplyPV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedHelper.putBoolKey(thisActivity, "ApplyRes", true);
                Intent i = new Intent(thisActivity, LiveDetailsActivity.class);
                startActivity(i);
            }
        });


        // Stores ApplyRes as false and leaves any applyRes tier from an earlier test in place.
        // Neither card finishes this activity, so it stays on the back stack under
        // LiveDetailsActivity.
        SSkipPV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedHelper.putBoolKey(thisActivity, "ApplyRes", false);
                Intent i = new Intent(thisActivity, LiveDetailsActivity.class);
                startActivity(i);
            }
        });
        // Needs the toolbar field assigned above, and the saved state so the header and drawer can
        // restore themselves.
        InitDrawer(savedInstanceState);

    }

    /**
     * Runs after onCreate and before onResume, so on first launch the test thread is already
     * started when onResume swaps in a new loader.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every return to the foreground, so each visit starts a new test thread unless
        // one is still running (the button stays disabled while it runs).
        if (StartTest.isEnabled()) {
            startSpeedTest();
        }

    }

    /**
     * Builds a header showing the stored name and email, and a drawer whose clickable entries
     * carry identifiers 1 to 6. The click listener routes on those identifiers.
     */
    private void InitDrawer(Bundle savedInstanceState) {

        String username = SharedHelper.getKey(thisActivity, "UserName");
        String email = SharedHelper.getKey(thisActivity, "UserEmail");
        SharedHelper.getKey(thisActivity, "UserImage");

        profile = new ProfileDrawerItem().withName(username).withTextColor(Color.WHITE).withEmail(email).withTextColor(Color.WHITE);


        // Create the AccountHeader
        AccountHeader headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .addProfiles(profile)
                .withTranslucentStatusBar(true)
                .withHeaderBackground(R.color.white)
                .withHeaderBackgroundScaleType(ImageView.ScaleType.FIT_CENTER)
                .withSavedInstance(savedInstanceState)
                .build();

        new DrawerBuilder()
                .withActivity(thisActivity)
                .withToolbar(toolbar)
                .withDisplayBelowStatusBar(true)
                .withTranslucentStatusBar(false)
                .withSliderBackgroundDrawableRes(R.color.white)
                .withAccountHeader(headerResult)
                .addDrawerItems(
                        new PrimaryDrawerItem()
                                .withName("Profile")
                                .withTextColor(Color.BLACK)
                                .withIcon(R.drawable.user)
                                .withIdentifier(1),
                        new PrimaryDrawerItem()
                                .withName("Message")
                                .withTextColor(Color.BLACK)
                                .withIcon(R.drawable.ic_message_black_24dp)
                                .withIdentifier(2),
                        new PrimaryDrawerItem()
                                .withName("Change Password")
                                .withTextColor(Color.BLACK)
                                .withIcon(R.drawable.padlock)
                                .withIdentifier(3),
                        new PrimaryDrawerItem()
                                .withName("LogOut")
                                .withTextColor(Color.BLACK)
                                .withIcon(R.drawable.logout)
                                .withIdentifier(4),
                        new SectionDrawerItem()
                                .withName("Communicate")
                                .withTextColor(Color.BLACK),
                        new SecondaryDrawerItem()
                                .withName("Contact Us")
                                .withTextColor(Color.BLACK)
                                .withIcon(R.drawable.aboutus_icon)
                                .withIdentifier(5),
                        new SecondaryDrawerItem()
                                .withName("Report a Bug")
                                .withTextColor(Color.BLACK)
                                .withIcon(R.drawable.onlinehelp)
                                .withIdentifier(6)

                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem<?> drawerItem) {

                        Intent intent;
                        if (drawerItem.getIdentifier() == 1) {
                            intent = new Intent(thisActivity, ProfileActivity.class);
                        } else if (drawerItem.getIdentifier() == 2) {
                            intent = new Intent(thisActivity, AddPresetMessageFragment.class);
                        } else if (drawerItem.getIdentifier() == 3) {
                            intent = new Intent(thisActivity, PassResetActivity.class);
                        } else if (drawerItem.getIdentifier() == 4) {
                            intent = null;
                            logOut();
                        } else if (drawerItem.getIdentifier() == 5) {
                            intent = new Intent(thisActivity, AboutUs.class);
                        } else if (drawerItem.getIdentifier() == 6) {
                            intent = new Intent(thisActivity, ContactUs.class);
                        } else {
                            intent = null;
                        }
                        if (intent != null) {
                            thisActivity.startActivity(intent);
                            // Finishing after navigation removes this screen from the back stack,
                            // so Back from the opened screen does not come back to the speed test.
                            finish();
                        }

                        return false;
                    }
                }).withSavedInstance(savedInstanceState)
                .withShowDrawerOnFirstLaunch(false)
                .build();
    }

    /**
     * Asks for confirmation in a dialog. Only the positive button acts; the negative listener does
     * nothing.
     */
    private void logOut() {

        new AndExAlertDialog.Builder(this)
                .setTitle("IQ Connect Pro")
                .setMessage("Do you really wish to logout?")
                .setPositiveBtnText("Yes")
                .setNegativeBtnText("No")
                .setCancelableOnTouchOutside(true)
                .setFont(Font.QUICK_SAND)
                .OnPositiveClicked(new AndExAlertDialogListener() {
                    @Override
                    public void OnClick(String from) {

                        // Sets isFirstRun to true in the PREFERENCE store. apply() updates the
                        // in-memory values at once and writes to disk in the background, so reads
                        // in this process see the flag immediately.
                        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("isFirstRun", true).apply();


                        Intent i = new Intent(thisActivity, SignInActivity.class);
                        // With FLAG_ACTIVITY_CLEAR_TOP, if SignInActivity is already in this task,
                        // the activities above it are closed and it is brought forward. finish()
                        // then removes this activity in either case.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();

                    }
                })
                .OnNegativeClicked(new AndExAlertDialogListener() {
                    @Override
                    public void OnClick(String from) {

                    }
                })
                .setTitleTextColor(Color.BLACK)
                .setMessageTextColor(Color.BLACK)
                .setButtonTextColor(Color.BLACK)
                .build();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume replaces the loader with a new, started one, including the first resume just
        // after onStart. A test thread that is still polling moves to the new instance at its next
        // poll, because it re-reads the field.
        getSpeedTestHostsHandler = new GetSpeedTestHostsHandler();

        getSpeedTestHostsHandler.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        finish();
    }

    /**
     * Disables the button, makes sure a loader exists, then starts one background thread for host
     * selection and all three measurements. The thread returns only after the host wait times out,
     * no host info is found, or the upload test finishes; it posts everything it shows back to the
     * UI thread.
     */
    private void startSpeedTest() {

        // The button stays disabled until the test times out, finds no host or completes. Each of
        // those paths re-enables it.
        StartTest.setEnabled(false);

        // Shows up to two decimals with no trailing zeros, so 3.14159 shows as "3.14" and 5.0 as
        // "5".
        final DecimalFormat dec = new DecimalFormat("#.##");

        // The field is null here only after a timeout in an earlier run and before any resume has
        // rebuilt the loader.
        if (getSpeedTestHostsHandler == null) {
            getSpeedTestHostsHandler = new GetSpeedTestHostsHandler();
            getSpeedTestHostsHandler.start();
        }

        (new Thread(new Runnable() {

            RotateAnimation rotate;
            // Initializers of the anonymous Runnable run when it is constructed on the calling
            // thread, so these three lookups happen before the new thread starts.
            TextView pingTextView = findViewById(R.id.pingTextView);
            TextView downloadTextView = findViewById(R.id.downloadTextView);
            TextView uploadTextView = findViewById(R.id.uploadTextView);


            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StartTest.setText("Selecting best server based on ping...");
                        SResultTV.setText("Getting the best resolution settings based on the internet speed...");
                        SResultPV.setVisibility(View.VISIBLE);
                    }
                });

                // Each unfinished poll sleeps 100 ms, so 600 polls give about 60 seconds before
                // giving up.
                int timeCount = 600; //1min

                while (!getSpeedTestHostsHandler.isFinished()) {
                    timeCount--;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }

                    if (timeCount <= 0) {
                        // Dropping the handler makes the next startSpeedTest build and start a
                        // fresh one instead of polling this one again. It is dropped before the
                        // button is enabled, so a test started after that never polls the null.
                        getSpeedTestHostsHandler = null;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "No Connection...", Toast.LENGTH_LONG).show();
                                StartTest.setEnabled(true);
                                StartTest.setTextSize(16);
                                StartTest.setText("Restart Test");
                            }
                        });
                        return;
                    }
                }

                // mapKey maps a host key to its test address, and mapValue maps the same key to a
                // list of string fields read by index below. Element 2 is shown as the host
                // location, 5 is checked against the filter set, 6 is parsed as a server id and 7
                // is the ping host.
                HashMap<Integer, String> mapKey = getSpeedTestHostsHandler.getMapKey();
                HashMap<Integer, List<String>> mapValue = getSpeedTestHostsHandler.getMapValue();
                getSpeedTestHostsHandler.getSelfLat();
                getSpeedTestHostsHandler.getSelfLon();

                // The stored STserverID must parse as a decimal integer, as must element 6 of each
                // host that is not filtered out; otherwise parseInt throws NumberFormatException
                // on this thread.
                int serverID = Integer.parseInt(SharedHelper.getKey(thisActivity, "STserverID"));

                int hostKey = 0;

                // If several hosts carry the wanted id, the last one in HashMap iteration order
                // wins. If none match, hostKey stays 0 and the entry stored under key 0, if any, is
                // used.
                for (int key : mapKey.keySet()) {

                    // Every key in mapKey is expected to have an entry in mapValue; for a missing
                    // one, get returns null here.
                    if (tempBlackList.contains(mapValue.get(key).get(5))) {
                        continue;
                    }

                    if (serverID == Integer.parseInt(mapValue.get(key).get(6))) {
                        Log.d("Server Found==>", mapValue.get(key).get(2));//name
                        hostKey = key;

                    }
                }

                // testAddr is the full upload address; the download address is derived from it
                // further down.
                String testAddr = mapKey.get(hostKey);
                final List<String> info = mapValue.get(hostKey);

                // Reached when no host carries the stored id and nothing is stored under key 0.
                // The button is re-enabled with a message so the user can retry.
                if (info == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            StartTest.setEnabled(true);
                            StartTest.setTextSize(12);
                            StartTest.setText("There was a problem in getting Host Location. Try again later.");
                        }
                    });
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StartTest.setTextSize(13);
                        StartTest.setText(String.format("Host Location: %s ", info.get(2)));
                    }
                });

                final LinearLayout chartPing = findViewById(R.id.chartPing);

                // The three chart setups differ only in their target layout. Each draws a filled
                // line with no values, legend, axis labels, zoom or panning, and its margins use
                // alpha 0, which makes them fully transparent.
                XYSeriesRenderer rendererPing = new XYSeriesRenderer();
                XYSeriesRenderer.FillOutsideLine fill = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
                fill.setColor(Color.parseColor("#4d5a6a"));
                rendererPing.addFillOutsideLine(fill);
                rendererPing.setDisplayChartValues(false);
                rendererPing.setShowLegendItem(false);
                rendererPing.setColor(Color.parseColor("#4d5a6a"));
                rendererPing.setLineWidth(5f);

                final XYMultipleSeriesRenderer multiPingRenderer = new XYMultipleSeriesRenderer();
                multiPingRenderer.setXLabels(0);
                multiPingRenderer.setYLabels(0);
                multiPingRenderer.setZoomEnabled(false);
                multiPingRenderer.setXAxisColor(Color.parseColor("#647488"));
                multiPingRenderer.setYAxisColor(Color.parseColor("#2F3C4C"));
                multiPingRenderer.setPanEnabled(false, false);
                multiPingRenderer.setZoomButtonsVisible(false);
                multiPingRenderer.setMarginsColor(Color.argb(0, 255, 0, 0));
                multiPingRenderer.addSeriesRenderer(rendererPing);


                final LinearLayout chartDownload = findViewById(R.id.chartDownload);

                XYSeriesRenderer rendererDownload = new XYSeriesRenderer();
                XYSeriesRenderer.FillOutsideLine fillDownload = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
                fillDownload.setColor(Color.parseColor("#4d5a6a"));
                rendererDownload.addFillOutsideLine(fillDownload);
                rendererDownload.setDisplayChartValues(false);
                rendererDownload.setColor(Color.parseColor("#4d5a6a"));
                rendererDownload.setShowLegendItem(false);
                rendererDownload.setLineWidth(5f);

                final XYMultipleSeriesRenderer multiDownloadRenderer = new XYMultipleSeriesRenderer();
                multiDownloadRenderer.setXLabels(0);
                multiDownloadRenderer.setYLabels(0);
                multiDownloadRenderer.setZoomEnabled(false);
                multiDownloadRenderer.setXAxisColor(Color.parseColor("#647488"));
                multiDownloadRenderer.setYAxisColor(Color.parseColor("#2F3C4C"));
                multiDownloadRenderer.setPanEnabled(false, false);
                multiDownloadRenderer.setZoomButtonsVisible(false);
                multiDownloadRenderer.setMarginsColor(Color.argb(0, 255, 0, 0));
                multiDownloadRenderer.addSeriesRenderer(rendererDownload);


                final LinearLayout chartUpload = findViewById(R.id.chartUpload);

                XYSeriesRenderer rendererUpload = new XYSeriesRenderer();
                XYSeriesRenderer.FillOutsideLine fillUpload = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
                fillUpload.setColor(Color.parseColor("#4d5a6a"));
                rendererUpload.addFillOutsideLine(fillUpload);
                rendererUpload.setDisplayChartValues(false);
                rendererUpload.setColor(Color.parseColor("#4d5a6a"));
                rendererUpload.setShowLegendItem(false);
                rendererUpload.setLineWidth(5f);
                final XYMultipleSeriesRenderer multiUploadRenderer = new XYMultipleSeriesRenderer();
                multiUploadRenderer.setXLabels(0);
                multiUploadRenderer.setYLabels(0);
                multiUploadRenderer.setZoomEnabled(false);
                multiUploadRenderer.setXAxisColor(Color.parseColor("#647488"));
                multiUploadRenderer.setYAxisColor(Color.parseColor("#2F3C4C"));
                multiUploadRenderer.setPanEnabled(false, false);
                multiUploadRenderer.setZoomButtonsVisible(false);
                multiUploadRenderer.setMarginsColor(Color.argb(0, 255, 0, 0));
                multiUploadRenderer.addSeriesRenderer(rendererUpload);

                // Clears text and charts left from a previous run. Runnables posted from one
                // thread run in order, so this runs before the first sample of this run is shown.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pingTextView.setText("0 ms");
                        chartPing.removeAllViews();
                        downloadTextView.setText("0 Mbps");
                        chartDownload.removeAllViews();
                        uploadTextView.setText("0 Mbps");
                        chartUpload.removeAllViews();
                    }
                });


                // These lists are appended only by this thread. Each chart runnable copies its
                // list before plotting, so it draws the samples gathered up to the moment it runs.
                final List<Double> pingRateList = new ArrayList<Double>();
                final List<Double> downloadRateList = new ArrayList<Double>();
                final List<Double> uploadRateList = new ArrayList<Double>();

                // The six flags form a phase sequence: a test starts only once the previous one is
                // over. The TaskOver flags are set at the bottom of the loop, after the display
                // code, so each phase is first treated as over one pass later.
                Boolean pingTaskOver = false;
                Boolean downloadTaskOver = false;
                Boolean uploadTaskOver = false;
                Boolean pingStarted = false;
                Boolean downloadStarted = false;
                Boolean uploadStarted = false;

                // The ping target is element 7 with ":8080" removed wherever it occurs, so
                // "h:8080" becomes "h".
                PingTest pingTest = new PingTest(info.get(7).replace(":8080", ""), 6);
                // The download address is testAddr with its last path segment removed: "a/b/c"
                // splits on "/" with last piece "c", and replacing it gives "a/b/". replace
                // removes every occurrence of that piece, not only the trailing one.
                HttpDownloadTest downloadTest = new HttpDownloadTest(testAddr.replace(testAddr.split("/")[testAddr.split("/").length - 1], ""));
                HttpUploadTest uploadTest = new HttpUploadTest(testAddr);


                // Each pass starts the next test if it is due, shows the ping, download and upload
                // state, checks for completion, updates the phase flags and then sleeps 100 or 300
                // ms.
                while (true) {

                    if (!pingStarted) {
                        pingTest.start();
                        pingStarted = true;
                    }

                    if (pingTaskOver && !downloadStarted) {
                        downloadTest.start();
                        downloadStarted = true;
                    }

                    if (downloadTaskOver && !uploadStarted) {
                        uploadTest.start();
                        uploadStarted = true;
                    }

                    // While ping runs, each pass adds the instant RTT to the list, shows it and
                    // redraws the chart. Once ping is over, every later pass shows the average
                    // again, or prints an error if the average is 0.
                    if (pingTaskOver) {

                        if (pingTest.getAvgRtt() == 0) {
                            System.out.println("Ping error...");
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pingTextView.setText(dec.format(pingTest.getAvgRtt()) + " ms");
                                }
                            });
                        }

                    } else {

                        pingRateList.add(pingTest.getInstantRtt());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pingTextView.setText(dec.format(pingTest.getInstantRtt()) + " ms");
                            }
                        });

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //Drawing Chart

                                XYSeries rateSeries = new XYSeries("");
                                rateSeries.setTitle("");
                                int index = 0;
                                List<Double> newList = new ArrayList<>(pingRateList);
                                for (Double num : newList) {
                                    rateSeries.add(index, num);
                                    index++;
                                }

                                XYMultipleSeriesDataset mySeries = new XYMultipleSeriesDataset();
                                mySeries.addSeries(rateSeries);

                                GraphicalView mChartView = ChartFactory.getLineChartView(SpeedtestActivity.this.getBaseContext(), mySeries, multiPingRenderer);

                                chartPing.addView(mChartView, 0);
                            }
                        });
                    }

                    if (pingTaskOver) {

                        if (downloadTaskOver) {

                            // A final rate of exactly 0 is taken as failure. Nothing new is shown,
                            // so the text keeps the last instant rate.
                            if (downloadTest.getFinalDownloadRate() == 0) {
                                System.out.println("Download error...");
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        downloadTextView.setText(dec.format(downloadTest.getFinalDownloadRate()) + " Mbps");
                                    }
                                });
                            }

                        } else {

                            double downloadRate = downloadTest.getInstantDownloadRate();
                            downloadRateList.add(downloadRate);


                            // For example, 5 Mbps maps to 5 * 6 + 30 = 60. The result only goes
                            // into the static position fields.
                            position = getPositionByRate(downloadRate);


                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The instant rate is read again on the UI thread, so the text
                                    // can differ from the value just added to the chart list.
                                    downloadTextView.setText(dec.format(downloadTest.getInstantDownloadRate()) + " Mbps");
                                }
                            });

                            lastPosition = position;

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //Drawing Chart

                                    XYSeries rateSeries = new XYSeries("");
                                    rateSeries.setTitle("");
                                    int index = 0;
                                    List<Double> newList = new ArrayList<>(downloadRateList);
                                    for (Double num : newList) {
                                        rateSeries.add(index, num);
                                        index++;
                                    }

                                    XYMultipleSeriesDataset mySeries = new XYMultipleSeriesDataset();
                                    mySeries.addSeries(rateSeries);

                                    GraphicalView mChartView = ChartFactory.getLineChartView(SpeedtestActivity.this.getBaseContext(), mySeries, multiDownloadRenderer);

                                    chartDownload.addView(mChartView, 0);
                                }
                            });
                        }
                    }

                    if (downloadTaskOver) {

                        if (uploadTaskOver) {

                            // As with download, a final upload rate of 0 leaves the last instant
                            // rate on screen.
                            if (uploadTest.getFinalUploadRate() == 0) {
                                System.out.println("Upload error...");
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadTextView.setText(dec.format(uploadTest.getFinalUploadRate()) + " Mbps");
                                    }
                                });
                            }

                        } else {

                            double uploadRate = uploadTest.getInstantUploadRate();
                            uploadRateList.add(uploadRate);


                            // For example, 20 Mbps gives (20 - 10) * 3 + 90 = 120.
                            position = getPositionByRate(uploadRate);


                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    uploadTextView.setText(dec.format(uploadTest.getInstantUploadRate()) + " Mbps");
                                }
                            });

                            lastPosition = position;

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //Drawing Chart

                                    XYSeries rateSeries = new XYSeries("");
                                    rateSeries.setTitle("");
                                    int index = 0;

                                    List<Double> newList = new ArrayList<>(uploadRateList);
                                    for (Double num : newList) {

                                        // The first sample is plotted as 0, which makes the upload
                                        // curve start at zero: samples 1.2, 3.4 and 3.6 are drawn
                                        // as 0, 3.4 and 3.6.
                                        if (index == 0) {
                                            num = 0.0;
                                        }
                                        rateSeries.add(index, num);
                                        index++;
                                    }

                                    XYMultipleSeriesDataset mySeries = new XYMultipleSeriesDataset();
                                    mySeries.addSeries(rateSeries);

                                    GraphicalView mChartView = ChartFactory.getLineChartView(SpeedtestActivity.this.getBaseContext(), mySeries, multiUploadRenderer);

                                    chartUpload.addView(mChartView, 0);
                                }
                            });
                        }
                    }

                    // Checks uploadTest.isFinished() directly rather than uploadTaskOver, so the
                    // loop can end on the same pass in which the upload finishes, before the flag
                    // further down would be set.
                    if (pingTaskOver && downloadTaskOver && uploadTest.isFinished()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                StartTest.setEnabled(true);
                                StartTest.setTextSize(16);
                                StartTest.setText("Restart Test");

                                // The suggestion rests on the final upload rate alone. For
                                // example, 1.4 Mbps falls in the 1 to 2 tier, shows "720p" and
                                // stores applyRes 2.
                                double resultSpeedInMBPS = uploadTest.getFinalUploadRate();

                                SResultPV.setVisibility(View.VISIBLE);
                                SApplyPV.setVisibility(View.VISIBLE);

                                // Tiers are under 0.5, from 0.5, from 1 and from 2 Mbps. They map
                                // to 360p, 480p, 720p and 1080p, stored as applyRes 0 to 3.
                                if (resultSpeedInMBPS < 0.5) {
                                    SResultTV.setText(String.format(getString(R.string.suggestResolution), "360p"));
                                    SharedHelper.putIntKey(thisActivity, "applyRes", 0);
                                } else if (resultSpeedInMBPS >= 0.5 && resultSpeedInMBPS < 1.0) {
                                    SResultTV.setText(String.format(getString(R.string.suggestResolution), "480p"));
                                    SharedHelper.putIntKey(thisActivity, "applyRes", 1);
                                } else if (resultSpeedInMBPS >= 1.0 && resultSpeedInMBPS < 2.0) {
                                    SResultTV.setText(String.format(getString(R.string.suggestResolution), "720p"));
                                    SharedHelper.putIntKey(thisActivity, "applyRes", 2);
                                } else if (resultSpeedInMBPS >= 2.0) {
                                    SResultTV.setText(String.format(getString(R.string.suggestResolution), "1080p"));
                                    SharedHelper.putIntKey(thisActivity, "applyRes", 3);
                                }
                            }
                        });
                        // Leaves the loop and ends the thread. The completion runnable is already
                        // posted and runs on the UI thread afterwards.
                        break;
                    }

                    // These flags are set after the display code. A phase's final value is shown
                    // on the pass after it finishes, and the next test starts at the top of that
                    // same pass.
                    if (pingTest.isFinished()) {
                        pingTaskOver = true;
                    }


                    if (downloadTest.isFinished()) {
                        downloadTaskOver = true;
                    }


                    if (uploadTest.isFinished()) {
                        uploadTaskOver = true;
                    }

                    // Ping is polled every 300 ms while it runs; every other phase polls every 100
                    // ms.
                    if (pingStarted && !pingTaskOver) {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            Log.e("eror", Objects.requireNonNull(e.getMessage()));

                        }
                    } else {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        })).start();
    }

    /**
     * Formats a byte count with binary units, switching at 1024, 1024² and 1024³. For example, 500
     * gives " 500B" padded to width 4, 1536 gives "1.5KB" and 3221225472 gives "3.0GB". The
     * decimal separator follows the locale, and negative counts take the bytes branch.
     */
    public String trafficToString(long bytes) {

        // Build.VERSION_CODES.N is API 24. From there on, the first entry of getLocales() is used;
        // older versions read the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mLocale = getResources().getConfiguration().getLocales().get(0);
        } else {
            mLocale = getResources().getConfiguration().locale;
        }

        if (bytes < 1024) {
            return String.format(mLocale, "%4dB", bytes);
        } else if (bytes < 1048576) {
            return String.format(mLocale, "%3.1fKB", (double) bytes / 1024);
        } else if (bytes < 1073741824) {
            return String.format(mLocale, "%3.1fMB", (double) bytes / 1048576);
        } else {
            return String.format(mLocale, "%3.1fGB", (double) bytes / 1073741824);
        }
    }

    /**
     * Maps a rate, shown elsewhere as Mbps, to an int along linear segments: 0 to 1 onto 0 to 30,
     * above 1 up to 10 onto 36 to 90, 10 to 30 onto 90 to 150, 30 to 50 onto 150 to 180, and 50 to
     * 100 onto 180 to 240. The int cast truncates toward zero. Rate 1 gives 30 while 1.5 gives 39.
     * Rates above 100, or NaN, return 0. Negative rates give negative results, for example -0.5
     * gives -15.
     */
    public int getPositionByRate(double rate) {
        if (rate <= 1) {
            return (int) (rate * 30);
        } else if (rate <= 10) {
            return (int) (rate * 6 + 30);
        } else if (rate <= 30) {
            return (int) ((rate - 10) * 3 + 90);
        } else if (rate <= 50) {
            return (int) ((rate - 30) * 1.5 + 150);
        } else if (rate <= 100) {
            return (int) ((rate - 50) * 1.2 + 180);
        }

        return 0;
    }
}
