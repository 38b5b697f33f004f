/*
 * Gson model for a settings JSON object with six string fields, each mapped by its @SerializedName
 * key and read or replaced through a getter and setter pair. Nothing is parsed or checked, so any
 * key the response omits leaves its field null.
 */
package response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SettingsResponse {

    @SerializedName("privacy")
    @Expose
    private String privacy;
    /**
     * This reads the same "news_feed" key as ReporterSettingResponse, so either model can take
     * that value from such a response.
     */
    @SerializedName("news_feed")
    @Expose
    private String newsFeed;
    /**
     * The three keys sharing one prefix are kept as raw strings and passed to callers unchanged.
     */
    @SerializedName("sinch_app_key")
    @Expose
    private String sinchAppKey;
    @SerializedName("sinch_app_secret")
    @Expose
    private String sinchAppSecret;
    @SerializedName("sinch_environment")
    @Expose
    private String sinchEnvironment;
    @SerializedName("email_contact")
    @Expose
    private String emailContact;

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public String getNewsFeed() {
        return newsFeed;
    }

    public void setNewsFeed(String newsFeed) {
        this.newsFeed = newsFeed;
    }

    public String getSinchAppKey() {
        return sinchAppKey;
    }

    public void setSinchAppKey(String sinchAppKey) {
        this.sinchAppKey = sinchAppKey;
    }

    public String getSinchAppSecret() {
        return sinchAppSecret;
    }

    public void setSinchAppSecret(String sinchAppSecret) {
        this.sinchAppSecret = sinchAppSecret;
    }

    public String getSinchEnvironment() {
        return sinchEnvironment;
    }

    public void setSinchEnvironment(String sinchEnvironment) {
        this.sinchEnvironment = sinchEnvironment;
    }

    public String getEmailContact() {
        return emailContact;
    }

    public void setEmailContact(String emailContact) {
        this.emailContact = emailContact;
    }


}
