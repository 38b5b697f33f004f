/*
 * Gson model that reads the JSON array under "channel" into a list of ChannelListResponse objects;
 * if the key is absent the list stays null, so callers must check before iterating.
 */
package response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChanelArrayList {

    @SerializedName("channel")
    @Expose
    private ArrayList<ChannelListResponse> channel = null;

    public ArrayList<ChannelListResponse> getChannel() {
        return channel;
    }

    public void setChannel(ArrayList<ChannelListResponse> channel) {
        this.channel = channel;
    }
}
