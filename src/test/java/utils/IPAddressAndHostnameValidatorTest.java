/*
 * Feeds isValidIPorHostname dotted IPv4 addresses with octets from 0 to 255 and hostnames of
 * letters, digits and inner hyphens. It also feeds null, empty text, out-of-range octets, wrong
 * octet counts, spaces, edge hyphens, empty labels, schemes, ports and underscores, which must all
 * be refused.
 */
package utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IPAddressAndHostnameValidatorTest {

    private final IPAddressAndHostnameValidator validator = new IPAddressAndHostnameValidator();

    @Test
    public void acceptsAddressesAndHostNames() {
        for (String ok : new String[]{"127.0.0.1", "0.0.0.0", "255.255.255.255", "localhost", "ftp.example.com",
                "my-host01.example", "1host.example.org"}) {
            assertTrue(ok, validator.isValidIPorHostname(ok));
        }
    }

    @Test
    public void refusesEmptyMalformedAndOutOfRange() {
        for (String bad : new String[]{null, "", "256.1.1.1", "1.2.3", "1.2.3.4.5", "bad host", "-host.example",
                "host-.example", "host..example", "ftp://127.0.0.1", "127.0.0.1:21", "a_b.example"}) {
            // String.valueOf turns the null case's message into "null".
            assertFalse(String.valueOf(bad), validator.isValidIPorHostname(bad));
        }
    }
}
