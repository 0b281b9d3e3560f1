/*
 * Declares the Retrofit calls that upload chat attachments and fetch control room details. Each of
 * the four upload methods sends a multipart POST to the same "chat/send_attachment" path with a
 * client id, one target id and the file part. The only difference between them is the form name of
 * the target id: panic, control room user, guard or community group. The control room lookup is a
 * plain GET with no parameters.
 */
package ca.lantarix.b2b.user.chat.api;

import ca.lantarix.b2b.user.base.callback.ApiResponse;
import ca.lantarix.b2b.user.chat.api.model.ControlRoomInfoResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * REST API client interface for control room chat and finding information
 */
interface ChatApi {

    /**
     * The file part carries no name in the annotation, so the form field name and file name come
     * from the MultipartBody.Part the caller builds; ChatService builds it with the name
     * "attachment".
     */
    @Multipart
    @POST("chat/send_attachment?")
    Call<ApiResponse> sendPanicAttachment(@Part("client_id") RequestBody clientId,
                                          @Part("panic_id") RequestBody panicId,
                                          @Part MultipartBody.Part attachment);

    @Multipart
    @POST("chat/send_attachment?")
    Call<ApiResponse> sendControlRoomAttachment(@Part("client_id") RequestBody clientId,
                                                @Part("control_room_user_id") RequestBody controlRoomId,
                                                @Part MultipartBody.Part attachment);

    /**
     * Returns the whole response wrapper; ChatService unwraps it to the ControlRoomInfo inside.
     */
    @GET("common/get_controlroom_info?")
    Call<ControlRoomInfoResponse> getControlRoomInfo();

    @Multipart
    @POST("chat/send_attachment?")
    Call<ApiResponse> sendGuardAttachment(@Part("client_id") RequestBody clientId,
                                          @Part("guard_id") RequestBody guardId,
                                          @Part MultipartBody.Part attachment);

    @Multipart
    @POST("chat/send_attachment?")
    Call<ApiResponse> sendCommunityGroupAttachment(@Part("client_id") RequestBody clientId,
                                                   @Part("community_group_id") RequestBody groupId,
                                                   @Part MultipartBody.Part attachment);
}
