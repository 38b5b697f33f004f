/*
 * Gson model holding one string read from the JSON key "news_feed"; it is null when the response
 * omits that key.
 */
package response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReporterSettingResponse {
    @SerializedName("news_feed")
    @Expose
    private String newsFeed;

    public String getNewsFeed() {
        return newsFeed;
    }

    public void setNewsFeed(String newsFeed) {
        this.newsFeed = newsFeed;
    }
}
