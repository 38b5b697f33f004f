/*
 * Gson model that reads the same "preset_msg" key as MyPresetMessageList, but into
 * PresetMsgResponse items; the getter and setter are named after the key rather than the field,
 * and an absent key yields null.
 */
package response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PresetMessageList {

    @SerializedName("preset_msg")
    @Expose
    private ArrayList<PresetMsgResponse> presetMsgResponse = null;

    public ArrayList<PresetMsgResponse> getPresetMsg() {
        return presetMsgResponse;
    }

    public void setPresetMsg(ArrayList<PresetMsgResponse> presetMsgResponse) {
        this.presetMsgResponse = presetMsgResponse;
    }

}
