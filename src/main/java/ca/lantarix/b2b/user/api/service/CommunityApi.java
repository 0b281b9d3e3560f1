/*
 * Declares Retrofit endpoints for panic alerts, community groups, routes and client lookups. Each
 * method returns an unexecuted retrofit2.Call whose body is typed String, so callers get the
 * response text and parse it themselves. GET methods send their arguments as query parameters.
 * @FormUrlEncoded POSTs send them as form fields in the body, and the two @Multipart POSTs send
 * RequestBody text parts plus one file part. Fixed parameters such as sortorder, page or submit=1
 * are written into the relative URLs, and Retrofit appends any annotated query parameters after
 * them. The interface is package-private, so only code in this package can reference it.
 */
package ca.lantarix.b2b.user.api.service;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

interface CommunityApi {
    @GET("common/overwatch_panictype")
    retrofit2.Call<String> getPanicTypes(@Query("client_id") String clientId);

    /**
     * The relative URL ends in "?", and Retrofit appends client_id after it.
     */
    @GET("community/getOneClientPanicAlerts?")
    retrofit2.Call<String> getOneClientPanicAlerts(@Query("client_id") String clientId);

    /**
     * sortorder=asc is fixed in the URL, so callers cannot change the order; user_id is appended
     * to it.
     */
    @GET("community/getpanicUsersList?sortorder=asc")
    retrofit2.Call<String> getPanicUsersList(@Query("user_id") String userId);

    /**
     * The three values go in the form body, not the URL, even though the path ends in "?".
     */
    @FormUrlEncoded
    @POST("community/update_panic_status?")
    retrofit2.Call<String> updatePanicStatus(@Field("client_id") String clientId,
                                             @Field("panic_id") String panicId,
                                             @Field("status") String status);

    /**
     * The image part has no name in the annotation, so its form name and file name must be set
     * when the caller builds the MultipartBody.Part. The id parts are RequestBody values that the
     * caller creates.
     */
    @Multipart
    @POST("community/editCommunityGroupImage?submit=1")
    retrofit2.Call<String> editCommunityGroupImage(@Part("client_id") RequestBody clientId,
                                                   @Part("group_id") RequestBody groupId,
                                                   @Part MultipartBody.Part image);

    @FormUrlEncoded
    @POST("community/deleteCommunityGroupUsers?")
    retrofit2.Call<String> deleteCommunityGroupUsers(@Field("user_id") String userId,
                                                     @Field("group_id") String groupId,
                                                     @Field("member_id") String memberId,
                                                     @Field("client_id") String clientId);

    @FormUrlEncoded
    @POST("community/editCommunityGroupName?submit=1")
    retrofit2.Call<String> editCommunityGroupName(@Field("client_id") String clientId,
                                                  @Field("group_id") String groupId,
                                                  @Field("group_name") String groupName);

    @FormUrlEncoded
    @POST("community/deletecommunitygroup?")
    retrofit2.Call<String> deleteCommunityGroup(@Field("user_id") String userId,
                                                @Field("group_id") String groupId);

    /**
     * Retrofit's form encoding turns each double into text with its toString form, so a latitude
     * of 43.65 is sent as "43.65".
     */
    @FormUrlEncoded
    @POST("clients/polyline_route?")
    retrofit2.Call<String> getPolylineRoute(@Field("client_id") String clientId,
                                            @Field("user_lat") double userLat,
                                            @Field("user_lon") double userLon,
                                            @Field("key") String key);

    /**
     * page=1 is fixed in the URL, so this call only ever asks for the first page. numberList is
     * passed through as one string, in whatever format the caller builds.
     */
    @FormUrlEncoded
    @POST("clients/getClientList?sortorder=desc&page=1")
    retrofit2.Call<String> getClientList(@Field("client_id") String clientId,
                                         @Field("number_list") String numberList);

    @GET("community/getCommunityGroupUsersList?sortorder=desc")
    retrofit2.Call<String> getCommunityGroupUsersList(@Query("user_id") String userId,
                                                      @Query("group_id") String groupId);

    @FormUrlEncoded
    @POST("community/admin_action?")
    retrofit2.Call<String> communityAdminAction(@Field("user_id") String userId,
                                                @Field("group_id") String groupId,
                                                @Field("member_id") String memberId,
                                                @Field("admin_role") String adminRole);

    @GET("community/getcommunityGroupList?sortorder=desc")
    retrofit2.Call<String> getCommunityGroupList(@Query("client_id") String clientId,
                                                 @Query("searchkeyword") String searchKeyword,
                                                 @Query("page") int page);

    /**
     * group_ids is a single string, so the caller must join several group ids into it before the
     * call.
     */
    @FormUrlEncoded
    @POST("community/create_community_panic?submit=1")
    retrofit2.Call<String> createCommunityPanic(@Field("client_id") String clientId,
                                                @Field("panic_type") String panicType,
                                                @Field("group_ids") String groupIds,
                                                @Field("client_lat") double clientLat,
                                                @Field("client_lng") double clientLng,
                                                @Field("panic_address") String panicAddress);

    @FormUrlEncoded
    @POST("community/addCommunityGroupUsers?submit=1")
    retrofit2.Call<String> addCommunityGroupUsers(@Field("client_id") String clientId,
                                                  @Field("group_id") String groupId,
                                                  @Field("members") String members);

    /**
     * submit=1 and Pro=1 are fixed in the URL. members travels as a text part next to the image
     * file part.
     */
    @Multipart
    @POST("community/addCommunityGroup?submit=1&Pro=1")
    retrofit2.Call<String> addCommunityGroup(@Part("client_id") RequestBody clientId,
                                             @Part("group_name") RequestBody groupName,
                                             @Part MultipartBody.Part image,
                                             @Part("members") RequestBody members);
}
