/*
 * Checks that Formatter writes seconds as HH:MM:SS and bit rates in bps, whole Kbps, or
 * two-decimal Mbps using the locale's decimal mark.
 */
package helper;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class FormatterTest {

    @Test
    public void clockAndBitRates() {
        Formatter f = new Formatter(Locale.US);
        assertEquals("00:00:00", f.timeToString(0));
        // 3725 s is 1 h, 2 min and 5 s.
        assertEquals("01:02:05", f.timeToString(3725));
        assertEquals("999 bps", f.bandwidthToString(999));
        assertEquals("1 Kbps", f.bandwidthToString(1000));
        // 999999 bps shows as 999 Kbps, so Kbps values are cut rather than rounded up.
        assertEquals("999 Kbps", f.bandwidthToString(999999));
        assertEquals("1.00 Mbps", f.bandwidthToString(1000000));
        // 2128000 bps is 2.128 Mbps, which rounds to 2.13.
        assertEquals("2.13 Mbps", f.bandwidthToString(2128000));
        assertEquals("2,13 Mbps", new Formatter(Locale.GERMANY).bandwidthToString(2128000));
    }
}
