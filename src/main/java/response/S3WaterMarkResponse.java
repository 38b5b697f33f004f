/*
 * Gson model for one JSON object whose twelve fields are filled by key through @SerializedName and
 * read back through plain getters and setters. The fields fall into groups: an iv and secret_key
 * pair, an upload_service value, S3_-prefixed host, id and key values, ftp_-prefixed address,
 * port, user and password, and a watermark logo and status. No field is validated or derived, so
 * every value is exactly what the JSON held, or null if its key was absent.
 */
package response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class S3WaterMarkResponse {

    @SerializedName("iv")
    @Expose
    private String iv;
    @SerializedName("secret_key")
    @Expose
    private String secretKey;
    @SerializedName("upload_service")
    @Expose
    private String uploadService;
    @SerializedName("S3_HOST")
    @Expose
    private String s3HOST;
    @SerializedName("S3_ID")
    @Expose
    private String s3ID;
    @SerializedName("S3_KEY")
    @Expose
    private String s3KEY;
    @SerializedName("ftp_ip")
    @Expose
    private String ftpIp;
    /**
     * The port arrives as a string, so any caller that needs a number must parse it and handle a
     * null or non-numeric value.
     */
    @SerializedName("ftp_port")
    @Expose
    private String ftpPort;
    @SerializedName("ftp_user")
    @Expose
    private String ftpUser;
    @SerializedName("ftp_pwd")
    @Expose
    private String ftpPwd;
    @SerializedName("watermark_logo")
    @Expose
    private String watermarkLogo;
    /**
     * This is a boxed Integer, so a missing key leaves it null, and unboxing it into an int
     * without a check throws NullPointerException.
     */
    @SerializedName("watermark_status")
    @Expose
    private Integer watermarkStatus;

    public String getIv() {
        return iv;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getUploadService() {
        return uploadService;
    }

    public void setUploadService(String uploadService) {
        this.uploadService = uploadService;
    }

    public String getS3HOST() {
        return s3HOST;
    }

    public void setS3HOST(String s3HOST) {
        this.s3HOST = s3HOST;
    }

    public String getS3ID() {
        return s3ID;
    }

    public void setS3ID(String s3ID) {
        this.s3ID = s3ID;
    }

    public String getS3KEY() {
        return s3KEY;
    }

    public void setS3KEY(String s3KEY) {
        this.s3KEY = s3KEY;
    }

    public String getFtpIp() {
        return ftpIp;
    }

    public void setFtpIp(String ftpIp) {
        this.ftpIp = ftpIp;
    }

    public String getFtpPort() {
        return ftpPort;
    }

    public void setFtpPort(String ftpPort) {
        this.ftpPort = ftpPort;
    }

    public String getFtpUser() {
        return ftpUser;
    }

    public void setFtpUser(String ftpUser) {
        this.ftpUser = ftpUser;
    }

    public String getFtpPwd() {
        return ftpPwd;
    }

    public void setFtpPwd(String ftpPwd) {
        this.ftpPwd = ftpPwd;
    }

    public String getWatermarkLogo() {
        return watermarkLogo;
    }

    public void setWatermarkLogo(String watermarkLogo) {
        this.watermarkLogo = watermarkLogo;
    }

    public Integer getWatermarkStatus() {
        return watermarkStatus;
    }

    public void setWatermarkStatus(Integer watermarkStatus) {
        this.watermarkStatus = watermarkStatus;
    }

}
