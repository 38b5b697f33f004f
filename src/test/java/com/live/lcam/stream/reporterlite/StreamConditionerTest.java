/*
 * Drives both bitrate conditioners against a fake Streamer that records every rate passed to
 * changeBitRate. Each value given to checks is the cumulative video packet loss seen during one
 * CHECK_INTERVAL of main-looper time, so one posted check runs per value.
 */
package com.live.lcam.stream.reporterlite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wmspanel.libstream.Streamer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The conditioners' steps on a link whose lost video packets the test sets before each check. */
@RunWith(RobolectricTestRunner.class)
public class StreamConditionerTest {

    private final List<Integer> rates = new ArrayList<>();
    private long lost;
    private int lossyId;
    private final Streamer link = new Streamer() {
        @Override
        public long getVideoPacketsLost(int id) {
            // Only the connection numbered lossyId reports losses, and every other id reports 0;
            // lossyId starts at 0, the id passed to start.
            return id == lossyId ? lost : 0;
        }

        @Override
        public void changeBitRate(int bitRate) {
            rates.add(bitRate);
        }
    };

    private void checks(long... lostSoFar) {
        for (long l : lostSoFar) {
            lost = l;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StreamConditionerBase.CHECK_INTERVAL));
        }
    }

    @Test
    public void ldStartsFullStepsDownOnLossAndUpAfterThreeCleanChecks() {
        StreamConditionerMode1 conditioner = new StreamConditionerMode1();
        conditioner.start(link, 1000000, Collections.singleton(lossyId));
        checks(1, 2, 3, 4, 5, 5, 5, 5);
        // Trace: start gives 1000000, then each new loss drops 200000 down to 200000. The fifth
        // loss adds no lower rate, and three checks still at 5 climb one step.
        assertEquals(Arrays.asList(1000000, 800000, 600000, 400000, 200000, 400000), rates);

        lossyId = 8;
        conditioner.addConnection(8);
        checks(9);
        conditioner.removeConnection(8);
        checks(12, 20, 30);
        conditioner.stop();
        checks(50, 60, 70);
        // Connection 8 loses 9, which drops the rate to 200000. Once it is removed, connection 0
        // shows no new loss, so three clean checks climb to 400000. After stop, no further rates
        // are recorded.
        assertEquals(Arrays.asList(200000, 400000), rates.subList(6, rates.size()));
    }

    @Test
    public void laStartsLowAndClimbsToTheFullRateDroppingAStepOnLoss() {
        new StreamConditionerMode2().start(link, 1000000, Collections.singleton(lossyId));
        checks(0, 0, 0, 0, 0, 2, 2);
        // This conditioner starts at 200000 and climbs one step per clean check to 1000000. A new
        // loss of 2 drops a step, and the next check with no new loss climbs again.
        assertEquals(Arrays.asList(200000, 400000, 600000, 800000, 1000000, 800000, 1000000), rates);
    }
}
