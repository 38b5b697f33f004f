/*
 * Gson model of the version check holding force_update, latest_version_code and url, all as
 * strings, so a caller comparing version codes must parse latestVersionCode itself.
 */
package response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VersionUpdateResponse {

    @SerializedName("force_update")
    @Expose
    private String forceUpdate;

    @SerializedName("latest_version_code")
    @Expose
    private String latestVersionCode;

    @SerializedName("url")
    @Expose
    private String url;

    public String getForceUpdate() {
        return forceUpdate;
    }

    public String getLatestVersionCode() {
        return latestVersionCode;
    }

    public String getUrl() {
        return url;
    }
}
