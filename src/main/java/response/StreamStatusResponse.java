/*
 * Gson model of a stream status answer carrying a message and a comment, either null when its JSON
 * key is missing.
 */
package response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StreamStatusResponse {

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("comment")
    @Expose
    private String comment;

    public String getMessage() {
        return message;
    }

    public String getComment() {
        return comment;
    }
}
