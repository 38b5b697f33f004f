/*
 * Gson model that reads the JSON array under "video" into a list of VideoResolutionResponse
 * entries; the list is null when the key is missing.
 */
package response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VideoResolutionList {

    @SerializedName("video")
    @Expose
    private ArrayList<VideoResolutionResponse> video = null;

    public ArrayList<VideoResolutionResponse> getVideo() {
        return video;
    }

    public void setVideo(ArrayList<VideoResolutionResponse> video) {
        this.video = video;
    }

}
