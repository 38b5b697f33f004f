/*
 * Gson model that reads the JSON array under "preset_msg" into a list of MyPresetMessageResponse
 * items; if the key is absent the list stays null, so callers must null-check before use.
 */
package response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MyPresetMessageList {

    @SerializedName("preset_msg")
    @Expose
    private ArrayList<MyPresetMessageResponse> presetMsg = null;

    public ArrayList<MyPresetMessageResponse> getPresetMsg() {
        return presetMsg;
    }

    public void setPresetMsg(ArrayList<MyPresetMessageResponse> presetMsg) {
        this.presetMsg = presetMsg;
    }

}
