package com.live.lcam.stream.reporterlite;

/**
 * Abr type "LA": starts at the lowest step and climbs one step per clean check to the full bit rate;
 * a check that saw lost packets drops one step.
 */
public class StreamConditionerMode2 extends StreamConditionerBase {

    @Override
    protected int initialBitRate() {
        return step();
    }

    @Override
    protected void check(boolean lossSeen) {
        if (lossSeen) {
            stepDown();
        } else {
            stepUp();
        }
    }
}
