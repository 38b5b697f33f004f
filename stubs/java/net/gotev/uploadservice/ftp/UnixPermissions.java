package net.gotev.uploadservice.ftp;

/**
 * Stand-in for the upload library's UNIX permissions value: called members only, written from the
 * app's callers. Holds octal permissions such as "777", sent with SITE CHMOD for every directory the
 * FTP upload creates.
 */
public class UnixPermissions {

    private final String octal;

    public UnixPermissions(String octal) {
        this.octal = octal;
    }

    @Override
    public String toString() {
        return octal;
    }
}
