/*
 * Gson model of a queue answer with status, message and stream_link, each read as text; a key
 * missing from the JSON leaves its getter returning null.
 */
package response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QueueResponse {

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("stream_link")
    @Expose
    private String streamLink;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getStreamLink() {
        return streamLink;
    }
}
