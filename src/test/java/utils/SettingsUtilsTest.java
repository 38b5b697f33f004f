/*
 * Checks that SettingsUtils.parseUrl accepts rtmp and srt addresses and reports errors for other
 * schemes, blank input and a missing host. It also checks that rtmp user info becomes connection
 * credentials and that srt query parameters become SrtConfig fields.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.wmspanel.libstream.ConnectionConfig;
import com.wmspanel.libstream.SrtConfig;

import helper.Connection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsUtilsTest {

    @Test
    public void streamAddressesAreCheckedAndSplitIntoConnectionSettings() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // The surrounding space and newline are trimmed from the returned uri.
        assertEquals("rtmp://h:1935/live/1_rep1", SettingsUtils.parseUrl(c, " rtmp://h:1935/live/1_rep1\n").uri);
        // An uppercase scheme is accepted and kept as given.
        assertEquals("SRT://h:9000", SettingsUtils.parseUrl(c, "SRT://h:9000").uri);
        SettingsUtils.UriResult web = SettingsUtils.parseUrl(c, "http://h/live");
        assertNull(web.uri);
        assertEquals("http://h/live: not an rtmp, rtsp or srt address", web.error);
        assertEquals("No stream address", SettingsUtils.parseUrl(c, " ").error);
        assertEquals("rtmp:///live: no server named", SettingsUtils.parseUrl(c, "rtmp:///live").error);

        // The user info is removed from the uri but the query is kept; "p%40ss" is percent-decoded
        // to "p@ss".
        ConnectionConfig rtmp = SettingsUtils.toConnectionConfig(new Connection("n", "rtmp://bob:p%40ss@h:1935/app/key?x=1"));
        assertEquals("rtmp://h:1935/app/key?x=1 bob p@ss", rtmp.uri + " " + rtmp.username + " " + rtmp.password);
        SrtConfig srt = SettingsUtils.toSrtConfig(new Connection("n", "srt://h:9000?streamid=s1&passphrase=pw"), "1500");
        // With no latency in the query, latency is 2000; the second argument "1500" gives
        // maxBandwidth 234375.
        assertEquals("h 9000 s1 pw 2000 234375", srt.host + " " + srt.port + " " + srt.streamId + " " + srt.passphrase
                + " " + srt.latency + " " + srt.maxBandwidth);
        // Latency comes from the query (120), and the text "null" as the second argument gives
        // maxBandwidth 0.
        srt = SettingsUtils.toSrtConfig(new Connection("n", "srt://h:9000?latency=120"), "null");
        assertEquals("120 0", srt.latency + " " + srt.maxBandwidth);
    }
}
