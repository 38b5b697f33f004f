package utils;

import java.util.regex.Pattern;

/**
 * Tells whether a server address is an IPv4 address or a host name (RFC 1123 labels).
 */
public class IPAddressAndHostnameValidator {

    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern HOSTNAME = Pattern.compile(
            "^(?=.{1,253}$)([a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)(\\.[a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)*$");
    // A name whose last label is all digits is a (malformed) address, not a host name.
    private static final Pattern NUMERIC_LAST_LABEL = Pattern.compile("(^|.*\\.)\\d+$");

    public boolean isValidIPorHostname(String address) {
        if (address == null || address.isEmpty()) {
            return false;
        }
        if (IPV4.matcher(address).matches()) {
            return true;
        }
        return HOSTNAME.matcher(address).matches() && !NUMERIC_LAST_LABEL.matcher(address).matches();
    }
}
