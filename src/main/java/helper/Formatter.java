package helper;

import java.util.Locale;

/**
 * Formats the live screen's clock and bit rates in the given locale.
 */
public class Formatter {

    private final Locale locale;

    public Formatter(Locale locale) {
        this.locale = locale;
    }

    /** 3725 seconds gives "01:02:05". */
    public String timeToString(long seconds) {
        return String.format(locale, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /** Bits per second: "999 bps", "250 Kbps", "2.13 Mbps". */
    public String bandwidthToString(long bps) {
        if (bps < 1000) {
            return String.format(locale, "%d bps", bps);
        } else if (bps < 1000000) {
            return String.format(locale, "%d Kbps", bps / 1000);
        }
        return String.format(locale, "%.2f Mbps", bps / 1000000.0);
    }
}
