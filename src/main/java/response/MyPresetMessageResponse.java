/*
 * Gson model of one preset message, mapping the JSON keys id and msg; either stays null when its
 * key is absent.
 */
package response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MyPresetMessageResponse {

    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("msg")
    @Expose
    private String msg;

    public Integer getId() {
        return id;
    }

    public String getMsg() {
        return msg;
    }
}
