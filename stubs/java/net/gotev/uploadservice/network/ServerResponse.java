package net.gotev.uploadservice.network;

/**
 * Stand-in for the upload library's server answer: called members only, written from the app's callers.
 * For FTP it holds the server's last reply code and reply text.
 */
public class ServerResponse {

    public final int code;
    public final String message;

    public ServerResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
