/*
 * Drives the speed-test screen under Robolectric against a local backend and checks the labels,
 * charts, stored preferences, started screens and thread counts it leaves behind. setUp points the
 * reporter and speedtest base URLs at the backend through system properties and stores "101" as
 * the reporter's host id. Each test then builds the activity and polls until the start button's
 * text shows a host, a problem, or "Restart Test", which marks the end of a run. Some tests
 * replace the speedtest URL with an HTTP server started here. Its upload handler reads its rate
 * from a one-element array, so a test can change the rate between runs.
 */
package com.live.lcam.stream.reporterlite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.live.lcam.stream.reporterlite.AboutUs;
import com.live.lcam.stream.reporterlite.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Executors;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testsupport.Robo;
import utils.SharedHelper;

@RunWith(RobolectricTestRunner.class)
public class SpeedtestActivityTest {

    /**
     * Started fresh before each test and stopped after it.
     */
    private Backend backend;
    /**
     * Stays null unless a test starts its own server, so tearDown stops it only when it was set.
     */
    private HttpServer slowHost;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0, 0);
        System.setProperty("reporter.baseUrl", backend.baseUrl());
        System.setProperty("speedtest.baseUrl", backend.speedtestBaseUrl());
        // The default runs expect this id to select "Local Test Host A"; other tests overwrite it
        // before building their screen.
        SharedHelper.putKey(ApplicationProvider.getApplicationContext(), "STserverID", "101");
    }

    @After
    public void tearDown() {
        backend.stop();
        if (slowHost != null) {
            slowHost.stop(0);
        }
        // Only the speedtest URL is cleared, because setUp sets the reporter URL again before
        // every test.
        System.clearProperty("speedtest.baseUrl");
    }

    /**
     * Casts the view to TextView, so the id must name a TextView or a subclass such as Button.
     */
    private static String text(SpeedtestActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A run counts as ended once the start button reads "Restart Test".
     */
    private static void waitForEnd(SpeedtestActivity activity) {
        Robo.until("the test to end", () -> "Restart Test".equals(text(activity, R.id.startButton)));
    }

    @Test
    public void runsAgainstTheHostOfTheReporterThenAppliesOrSkips() {
        // setup() takes the activity through create, start and resume, and the button is still
        // disabled then because the run has only just begun.
        SpeedtestActivity activity = Robolectric.buildActivity(SpeedtestActivity.class).setup().get();
        Button start = activity.findViewById(R.id.startButton);
        assertFalse(start.isEnabled());

        // The host label appears before any result. The expected text keeps its trailing space.
        Robo.until("the host", () -> text(activity, R.id.startButton).startsWith("Host Location"));
        assertEquals("Host Location: Local Test Host A ", start.getText().toString());
        assertEquals("Getting the best resolution settings based on the internet speed...", text(activity, R.id.S_result_tv));
        waitForEnd(activity);

        assertTrue(start.isEnabled());
        // Accepts a whole or decimal number of milliseconds, such as "12 ms" or "12.5 ms".
        assertTrue(text(activity, R.id.pingTextView).matches("\\d+(\\.\\d+)? ms"));
        // Strips the unit and parses the rest, so "3.4 Mbps" becomes 3.4.
        assertTrue(Double.parseDouble(text(activity, R.id.downloadTextView).replace(" Mbps", "")) > 2);
        assertTrue(Double.parseDouble(text(activity, R.id.uploadTextView).replace(" Mbps", "")) > 2);
        // The ping chart needs at least two children, while the download and upload charts need
        // one each.
        assertTrue(((LinearLayout) activity.findViewById(R.id.chartPing)).getChildCount() >= 2);
        assertTrue(((LinearLayout) activity.findViewById(R.id.chartDownload)).getChildCount() >= 1);
        assertTrue(((LinearLayout) activity.findViewById(R.id.chartUpload)).getChildCount() >= 1);
        assertEquals("Suggested resolution: 1080p", text(activity, R.id.S_result_tv));
        // 1080p is stored as 3. The slow-host test shows 360p, 480p and 720p stored as 0, 1 and 2.
        assertEquals(3, SharedHelper.getIntKey(activity, "applyRes"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.S_apply).getVisibility());

        activity.findViewById(R.id.S_apply).performClick();
        // getNextStartedActivity removes the intent it returns, so each later call sees only
        // screens started after it.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SharedHelper.getBoolKey(activity, "ApplyRes"));

        activity.findViewById(R.id.S_skip).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(SharedHelper.getBoolKey(activity, "ApplyRes"));

        // The "Contact Us" label is matched by its exact text. The loop then climbs to the nearest
        // ancestor that has a click listener, because the label itself may not be the clickable
        // view.
        View item = find(activity.getWindow().getDecorView(), "Contact Us");
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutUs.class.getName(), next.getComponent().getClassName());
        // Opening the contact screen also finishes this one.
        assertTrue(activity.isFinishing());
    }

    /**
     * Searches depth-first in child order and returns the first TextView whose text equals the
     * given one exactly, or null when none does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts the test with the given blacklist and returns the screen once it has chosen. */
    private SpeedtestActivity chooseHost(String serverId, String... blacklisted) {
        // The id is stored before the activity is created.
        SharedHelper.putKey(ApplicationProvider.getApplicationContext(), "STserverID", serverId);
        ActivityController<SpeedtestActivity> controller = Robolectric.buildActivity(SpeedtestActivity.class).create();
        for (String sponsor : blacklisted) {
            // The blacklist is filled between create and the later lifecycle steps, so it is
            // already in place when start, postCreate, resume and visible run.
            controller.get().tempBlackList.add(sponsor);
        }
        SpeedtestActivity activity = controller.start().postCreate(null).resume().visible().get();
        // Matches either outcome: a chosen host, or the problem message.
        Robo.until("a host or none", () -> text(activity, R.id.startButton).matches("(Host Location|There was a problem).*"));
        return activity;
    }

    /** The screen's test threads that are running now. */
    private static long testThreads() {
        // Counts each thread once if any frame in its stack belongs to a class nested in
        // SpeedtestActivity (name prefix plus "$"), such as an anonymous or inner runnable.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().startsWith(SpeedtestActivity.class.getName() + "$"))).count();
    }

    /** Leaving and coming back while a test runs keeps that one test and starts no other. */
    @Test
    public void comingBackDuringATestStartsNoSecondOne() {
        ActivityController<SpeedtestActivity> controller = Robolectric.buildActivity(SpeedtestActivity.class).setup();
        Robo.until("the host", () -> text(controller.get(), R.id.startButton).startsWith("Host Location"));
        assertEquals(1, testThreads());
        // Pausing, stopping, restarting and resuming the same controller has to leave exactly the
        // one thread counted before.
        controller.pause().stop().restart().resume();
        assertEquals(1, testThreads());
        // Waiting for the end stops the run from still reaching the backend when tearDown stops
        // it.
        waitForEnd(controller.get());
    }

    /** Of the hosts with the reporter's id the last one listed wins, unless it is blacklisted. */
    @Test
    public void choosesTheHostWithTheReportersIdThatIsNotBlacklisted() {
        // This second host has the reporter's id 101 and is appended after the backend's own host,
        // with its own sponsor.
        Backend.SpeedtestHost other = new Backend.SpeedtestHost();
        other.id = 101;
        other.name = "Second Host";
        other.sponsor = "Listed Sponsor";
        other.lat = "1";
        other.lon = "2";
        backend.speedtestHosts.add(other);

        String problem = "There was a problem in getting Host Location. Try again later.";
        // No host has id 999, so the button shows the problem message.
        assertEquals(problem, text(chooseHost("999"), R.id.startButton));
        // With id 102 and the sponsor "Backend Replacement" blacklisted, no host is expected
        // either.
        assertEquals(problem, text(chooseHost("102", "Backend Replacement"), R.id.startButton));

        // With the later-listed host's sponsor blacklisted, the earlier host with id 101 is the
        // one chosen.
        SpeedtestActivity activity = chooseHost("101", "Listed Sponsor");
        assertEquals("Host Location: Local Test Host A ", text(activity, R.id.startButton));
        waitForEnd(activity);
    }

    /**
     * A test host whose upload link carries {@code mbps[0]} megabits a second: it reads the body
     * no faster than that.
     */
    private void startSlowHost(double[] mbps) throws Exception {
        // Port 0 lets the system pick a free port, and the backlog is 10.
        slowHost = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 10);
        // A cached pool lets a slow upload read run without holding up the config, server list and
        // download requests.
        slowHost.setExecutor(Executors.newCachedThreadPool());
        // The address is reused in the server list, so the listed upload URL and host point back
        // at this server.
        String host = "127.0.0.1:" + slowHost.getAddress().getPort();
        slowHost.createContext("/st/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Requests are routed by path. Config and server-list requests get fixed XML, paths
            // containing "random" get 100000 zero bytes, and every other request is treated as an
            // upload.
            if (path.endsWith("config.php")) {
                send(exchange, "<settings><client ip=\"127.0.0.1\" lat=\"1\" lon=\"2\"/></settings>".getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("servers.php")) {
                send(exchange, ("<settings><servers><server url=\"http://" + host + "/st/upload.php\" lat=\"1\" lon=\"2\" name=\"Slow\""
                        + " country=\"X\" cc=\"X\" sponsor=\"S\" id=\"7\" host=\"" + host + "\"/></servers></settings>").getBytes(StandardCharsets.UTF_8));
            } else if (path.contains("random")) {
                send(exchange, new byte[100000]);
            } else {
                long start = System.nanoTime();
                long read = 0;
                byte[] buffer = new byte[4096];
                int n;
                try (InputStream in = exchange.getRequestBody()) {
                    while ((n = in.read(buffer)) > 0) {
                        read += n;
                        // Works out how long the bytes read so far take at mbps[0], minus the time
                        // already spent. For example, 100000 bytes is 800000 bits, and at 0.25
                        // that is 3200 ms; after 1000 ms elapsed the handler sleeps 2200 ms.
                        // mbps[0] is read again for every chunk.
                        long due = (long) (read * 8 / mbps[0] / 1000) - (System.nanoTime() - start) / 1000000;
                        if (due > 0) {
                            try {
                                Thread.sleep(due);
                            } catch (InterruptedException e) {
                                // When interrupted, the handler returns without sending any
                                // response.
                                return;
                            }
                        }
                    }
                }
                // Answers with the number of bytes it read, as "size=<count>".
                send(exchange, ("size=" + read).getBytes(StandardCharsets.UTF_8));
            }
        });
        slowHost.start();
        // Overrides the speedtest URL set in setUp. tearDown clears it.
        System.setProperty("speedtest.baseUrl", "http://" + host + "/st/");
    }

    /**
     * Sends the headers with the exact body length before writing the body. A client that has gone
     * away makes the write throw, and that is ignored.
     */
    private static void send(HttpExchange exchange, byte[] body) {
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.sendResponseHeaders(200, body.length);
            out.write(body);
        } catch (Exception e) {
            // the client stopped reading
        }
    }

    @Test
    public void suggestsTheTierOfTheUploadRateAndRunsAgainOnRestart() throws Exception {
        // The handler keeps this same array, so assigning mbps[0] later changes the rate of the
        // next upload.
        double[] mbps = {0.25};
        startSlowHost(mbps);
        // Id 7 is the id of the only server the slow host lists.
        SharedHelper.putKey(ApplicationProvider.getApplicationContext(), "STserverID", "7");
        SpeedtestActivity activity = Robolectric.buildActivity(SpeedtestActivity.class).setup().get();
        waitForEnd(activity);
        // 0.25 Mbps falls in the 360p tier, which is stored as 0.
        assertEquals("Suggested resolution: 360p", text(activity, R.id.S_result_tv));
        assertEquals(0, SharedHelper.getIntKey(activity, "applyRes"));

        String[] tiers = {"480p", "720p"};
        // Each rate is paired with the tier at the same index: 0.75 gives 480p (stored as 1) and
        // 1.5 gives 720p (stored as 2).
        double[] rates = {0.75, 1.5};
        for (int i = 0; i < tiers.length; i++) {
            mbps[0] = rates[i];
            activity.findViewById(R.id.startButton).performClick();
            assertFalse(activity.findViewById(R.id.startButton).isEnabled());
            // Waiting for the host label first keeps waitForEnd from matching the "Restart Test"
            // text left by the previous run.
            Robo.until("the restart", () -> text(activity, R.id.startButton).startsWith("Host Location: Slow"));
            waitForEnd(activity);
            assertEquals("Suggested resolution: " + tiers[i], text(activity, R.id.S_result_tv));
            assertEquals(i + 1, SharedHelper.getIntKey(activity, "applyRes"));
        }
    }

    /** A host list that keeps coming, a byte every 2 s, outlasts the screen's one-minute wait. */
    @Test
    public void noHostListWithinAMinuteSaysNoConnectionAndReenablesTheButton() throws Exception {
        // This server ignores the path and sends one space every 2 s, 40 times over, so the body
        // takes about 80 s.
        slowHost = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 10);
        slowHost.setExecutor(Executors.newCachedThreadPool());
        slowHost.createContext("/st/", exchange -> {
            // A length of 0 makes HttpServer send the body chunked, so the client cannot know in
            // advance when it ends.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 40; i++) {
                    out.write(' ');
                    out.flush();
                    Thread.sleep(2000);
                }
            } catch (Exception e) {
                // the client or the test stopped
            }
        });
        slowHost.start();
        System.setProperty("speedtest.baseUrl", "http://127.0.0.1:" + slowHost.getAddress().getPort() + "/st/");
        SpeedtestActivity activity = Robolectric.buildActivity(SpeedtestActivity.class).setup().get();
        // The 75 s limit allows the screen's one-minute wait plus some slack.
        Robo.until("the one-minute wait to end", 75000, () -> activity.findViewById(R.id.startButton).isEnabled());
        assertEquals("Restart Test", text(activity, R.id.startButton));
        assertEquals("No Connection...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapsRatesOntoTheGaugeInBands() {
        // The activity is only constructed and not set up, so getPositionByRate is called without
        // any lifecycle having run.
        SpeedtestActivity activity = Robolectric.buildActivity(SpeedtestActivity.class).get();
        double[] rates = {0.5, 1, 5, 10, 20, 30, 40, 50, 75, 100, 150};
        int[] positions = {15, 30, 60, 90, 120, 150, 165, 180, 210, 240, 0};
        // Checks each rate against the position at the same index, such as 10 Mbps at 90 and 50
        // Mbps at 180.
        for (int i = 0; i < rates.length; i++) {
            assertEquals("rate " + rates[i], positions[i], activity.getPositionByRate(rates[i]));
        }
    }
}
