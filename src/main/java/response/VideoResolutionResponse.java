/*
 * Gson model for one video resolution entry, mapping ten JSON keys onto a string label, an image
 * link and eight boxed integers: speed bounds, frame rate, width, height, two bitrates and a key
 * frame interval. Values are stored exactly as received, with no range or consistency checks, and
 * each absent key leaves its field null.
 */
package response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VideoResolutionResponse {

    @SerializedName("pixel")
    @Expose
    private String pixel;
    @SerializedName("img_link")
    @Expose
    private String imgLink;
    /**
     * Min and max are read independently and nothing ensures that min does not exceed max, so
     * callers comparing a measured speed with both must not assume their order.
     */
    @SerializedName("upload_speed_min")
    @Expose
    private Integer uploadSpeedMin;
    @SerializedName("upload_speed_max")
    @Expose
    private Integer uploadSpeedMax;
    /**
     * The JSON key is upper-case "FPS" while the field is fPS; the field can be renamed freely,
     * but the annotation string must keep matching the JSON.
     */
    @SerializedName("FPS")
    @Expose
    private Integer fPS;
    /**
     * For example, {"width": 1280} sets width to 1280 and leaves height null, so unboxing height
     * would throw NullPointerException.
     */
    @SerializedName("width")
    @Expose
    private Integer width;
    @SerializedName("height")
    @Expose
    private Integer height;
    @SerializedName("video_bitrate")
    @Expose
    private Integer videoBitrate;
    @SerializedName("audio_bitrate")
    @Expose
    private Integer audioBitrate;
    @SerializedName("key_frame_interval")
    @Expose
    private Integer keyFrameInterval;

    public String getPixel() {
        return pixel;
    }

    public void setPixel(String pixel) {
        this.pixel = pixel;
    }

    public Integer getUploadSpeedMin() {
        return uploadSpeedMin;
    }

    public void setUploadSpeedMin(Integer uploadSpeedMin) {
        this.uploadSpeedMin = uploadSpeedMin;
    }

    public Integer getUploadSpeedMax() {
        return uploadSpeedMax;
    }

    public void setUploadSpeedMax(Integer uploadSpeedMax) {
        this.uploadSpeedMax = uploadSpeedMax;
    }

    public Integer getFPS() {
        return fPS;
    }

    public void setFPS(Integer fPS) {
        this.fPS = fPS;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getVideoBitrate() {
        return videoBitrate;
    }

    public void setVideoBitrate(Integer videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public Integer getAudioBitrate() {
        return audioBitrate;
    }

    public void setAudioBitrate(Integer audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public Integer getKeyFrameInterval() {
        return keyFrameInterval;
    }

    public void setKeyFrameInterval(Integer keyFrameInterval) {
        this.keyFrameInterval = keyFrameInterval;
    }

    public String getImgLink() {
        return imgLink;
    }

    public void setImgLink(String imgLink) {
        this.imgLink = imgLink;
    }
}
