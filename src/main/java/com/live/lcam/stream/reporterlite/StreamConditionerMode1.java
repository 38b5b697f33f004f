package com.live.lcam.stream.reporterlite;

/**
 * Abr type "LD": starts at the full bit rate and steps down on every check that saw lost packets;
 * after RECOVER_CHECKS clean checks in a row it steps back up, until the full rate again.
 */
public class StreamConditionerMode1 extends StreamConditionerBase {

    static final int RECOVER_CHECKS = 3;

    private int mCleanChecks;

    @Override
    protected int initialBitRate() {
        mCleanChecks = 0;
        return mFullBitRate;
    }

    @Override
    protected void check(boolean lossSeen) {
        if (lossSeen) {
            mCleanChecks = 0;
            stepDown();
        } else if (++mCleanChecks >= RECOVER_CHECKS) {
            mCleanChecks = 0;
            stepUp();
        }
    }
}
