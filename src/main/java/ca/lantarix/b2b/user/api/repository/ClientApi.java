/*
 * Declares the Retrofit endpoints for client login, password recovery, logout, registration,
 * profile and medical data, which RetrofitProvider turns into a working proxy. Paths are relative
 * with no leading slash, so they resolve under the base URL, and the interceptor appends company
 * and device query parameters to each. Form endpoints send url-encoded fields; multipart ones send
 * text parts plus one file part.
 */
package ca.lantarix.b2b.user.api.repository;

import ca.lantarix.b2b.user.base.callback.ApiResponse;
import ca.lantarix.b2b.user.profile.model.BasicResponse;
import ca.lantarix.b2b.user.profile.model.ClientProfile;
import ca.lantarix.b2b.user.profile.model.ExtendedProfile;
import ca.lantarix.b2b.user.profile.model.MedicalInfo;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

interface ClientApi {

    /**
     * The login flag travels as a fixed query parameter in the path, while the credentials and the
     * push token go in the form body.
     */
    @FormUrlEncoded
    @POST("userlogin/?login=Login")
    Call<ClientProfile> login(@Field("mobile_code") String mobileCode,
                              @Field("email") String email,
                              @Field("password") String password,
                              @Field("fcm_token") String fcmToken);

    /**
     * Takes the same mobile code and number pair that changePassword also sends.
     */
    @FormUrlEncoded
    @POST("userlogin/checkforgot_exist?")
    Call<BasicResponse> checkForgotPassword(@Field("mobile_code") String mobileCode,
                                             @Field("mobile") String mobile);

    @FormUrlEncoded
    @POST("userlogin/changepassword?")
    Call<BasicResponse> changePassword(@Field("mobile_code") String mobileCode,
                                        @Field("mobile") String mobile,
                                        @Field("password") String password);

    /**
     * Logout sends the push token next to the client id in the form body.
     */
    @FormUrlEncoded
    @POST("clients/logout?")
    Call<BasicResponse> logout(@Field("client_id") String clientId,
                               @Field("fcm_token") String fcmToken);

    /**
     * The client id is added as a query parameter after the path's trailing question mark.
     */
    @GET("clientmedical/viewMedicalHistory?")
    Call<MedicalInfo> getMedicalHistory(@Query("client_id") String clientId);

    /**
     * Differs from registerWithReferral in its path only by reg_type=verify, and it sends no
     * referral or sale code.
     */
    @FormUrlEncoded
    @POST("clients/add?submit=1&reg_type=verify")
    Call<ClientProfile> register(@Field("fname") String name,
                                 @Field("email") String email,
                                 @Field("password") String password,
                                 @Field("mobile") String mobile,
                                 @Field("mobile_code") String code,
                                 @Field("country") String country,
                                 @Field("fcm_token") String token);

    /**
     * Sends the same fields as register plus referral_code and sale_code, posted to clients/add
     * without the reg_type parameter.
     */
    @FormUrlEncoded
    @POST("clients/add?submit=1")
    Call<ClientProfile> registerWithReferral(@Field("fname") String name,
                                             @Field("email") String email,
                                             @Field("password") String password,
                                             @Field("mobile") String mobile,
                                             @Field("mobile_code") String code,
                                             @Field("country") String country,
                                             @Field("fcm_token") String token,
                                             @Field("referral_code") String referralCode,
                                             @Field("sale_code") String saleCode);

    @GET("clients/viewClientProfile?")
    Call<ExtendedProfile> getProfile(@Query("client_id") String clientId);

    @Multipart
    @POST("clientmedical/edit?submit=1")
    Call<ApiResponse> editMedicalInfo(@Part("client_id") RequestBody clientId,
                                      @Part("blood_type") RequestBody bloodType,
                                      @Part("allergens") RequestBody allergens,
                                      @Part("doctor_name") RequestBody doctorName,
                                      @Part("doctor_number") RequestBody doctorNumber,
                                      @Part("medical_aid") RequestBody medicalAid,
                                      @Part("medical_plan_name") RequestBody medicalPlanName,
                                      @Part("medical_aid_number") RequestBody medicalAidNumber,
                                      @Part MultipartBody.Part medicalAidCardFront);

    /**
     * Every profile field is a part of this single request, alongside the picture file part.
     */
    @Multipart
    @POST("clients/edit?submit=1")
    Call<ApiResponse> editProfile(@Part("client_id") RequestBody clientId,
                                  @Part("id_number") RequestBody idNumber,
                                  @Part("fname") RequestBody fullName,
                                  @Part("gender") RequestBody gender,
                                  @Part("mobile_code") RequestBody mobileCode,
                                  @Part("mobile") RequestBody mobile,
                                  @Part("address") RequestBody address,
                                  @Part("country") RequestBody country,
                                  @Part("vehicle_registration_number") RequestBody vehicleRegNumber,
                                  @Part MultipartBody.Part covPicture);
}
