/*
 * Gson model of the reporter sign-in answer. It carries status and message, then the user's id,
 * name, mail and photo URL, the abr_type, the speed test id, and the channel id and name. The
 * getters only return the parsed values, and any key absent from the JSON yields null.
 */
package response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReporterLoginResponse {

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("user_id")
    @Expose
    private String userId;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("mail")
    @Expose
    private String mail;

    @SerializedName("photo_url")
    @Expose
    private String photoUrl;

    @SerializedName("abr_type")
    @Expose
    private String abrType;

    /**
     * Boxed Integer, so a missing key gives null rather than 0, and unboxing it without a check
     * throws.
     */
    @SerializedName("speed_test_id")
    @Expose
    private Integer speedTestId;

    @SerializedName("channel_id")
    @Expose
    private String channelId;

    @SerializedName("channel_name")
    @Expose
    private String channelName;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getMail() {
        return mail;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getAbrType() {
        return abrType;
    }

    public Integer getSpeedTestId() {
        return speedTestId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }
}
