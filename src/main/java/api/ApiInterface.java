package api;

import java.util.HashMap;

import response.CusPassResetResponse;
import response.MyPresetMessageList;
import response.PresetMessageList;
import response.QueueResponse;
import response.ReporterLoginResponse;
import response.S3WaterMarkResponse;
import response.SettingsResponse;
import response.StreamStatusResponse;
import response.VersionUpdateResponse;
import response.VideoResolutionList;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiInterface {


    //signin details
    @FormUrlEncoded
    @POST("signinReporter")
    Call<ReporterLoginResponse> ReporterLogin(@FieldMap HashMap<String, String> values);
    //signin details end


    //reset password
    @FormUrlEncoded
    @POST("change_password")
    Call<CusPassResetResponse> UpdatePassword(@FieldMap HashMap<String, String> values);
    //reset password end

    //get messages
    @FormUrlEncoded
    @POST("reporter_msg")
    Call<PresetMessageList> GetMessages(@FieldMap HashMap<String, String> values);
    //get messages end


//req details
    @GET("settings")
    Call<SettingsResponse> GetReqDetails(@Query("company_no") int company_nos);
    //req details end


    //update user details
    @FormUrlEncoded
    @POST("update_reporter")
    Call<Object> UpdateProfile(@FieldMap HashMap<String, String> values);
    //update user details end


    //send request
    @FormUrlEncoded
    @POST("contact_us")
    Call<Object> Sendrequest(@FieldMap HashMap<String, String> values);
    //send request end

    //queue availability
    @FormUrlEncoded
    @POST("reporter_stream")
    Call<QueueResponse> QueueAvailability(@FieldMap HashMap<String, String> values);
    //queue availability end


    //delete msg
    @FormUrlEncoded
    @POST("delete_reporter_msg")
    Call<Object> DeleteMyMsg(@FieldMap HashMap<String, String> values);
    //delete msg end

    //edit msg
    @FormUrlEncoded
    @POST("edit_reporter_msg")
    Call<Object> EditMyMsg(@FieldMap HashMap<String, String> values);
    //edit msg end

    //save msg
    @FormUrlEncoded
    @POST("add_reporter_msg")
    Call<Object> SaveMsg(@FieldMap HashMap<String, String> values);
    //save msg end


    //get my messages
    @FormUrlEncoded
    @POST("show_reporter_msg")
    Call<MyPresetMessageList> GetMyMessages(@FieldMap HashMap<String, String> values);
    //get my messages end


    //reply
    @FormUrlEncoded
    @POST("reply")
    Call<Object> CommentReply(@FieldMap HashMap<String, String> values);
    //reply end


    //remove Comment
    @FormUrlEncoded
    @POST("remove_comment")
    Call<Object> RemoveComment(@FieldMap HashMap<String, String> values);
    //remove comment end

//    app update
    @GET("get_version")
    Call<VersionUpdateResponse> GetAppUpdate();

    /**
     * Calls typed Call<Object> have no response class, so their body arrives as plain maps, lists
     * and primitives rather than a typed response. Callers must read fields by name and check for
     * missing keys themselves.
     */
    @FormUrlEncoded
    @POST("stop_stream")
    Call<Object> CancelStreaming(@FieldMap HashMap<String, String> values);

//    get video resolution list
    @FormUrlEncoded
    @POST("encoding_details")
    Call<VideoResolutionList> GetVideoResolutionList(@FieldMap HashMap<String, String> values);
//    video resolution list end

//    stream status check
    @FormUrlEncoded
    @POST("reporter_stream_check")
    Call<StreamStatusResponse> CheckStream(@FieldMap HashMap<String, String> values);
//    stream status check end

    @FormUrlEncoded
    @POST("ftp_s3_watermark")
    Call<S3WaterMarkResponse> GetWaterMarkDetails(@FieldMap HashMap<String, String> values);

}
