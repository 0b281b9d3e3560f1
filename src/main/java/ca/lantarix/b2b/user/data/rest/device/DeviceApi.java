/*
 * Declares the Retrofit endpoints for device records and panic alerts. Each endpoint returns an
 * RxJava Single that wraps the full Retrofit Response, which DeviceRepository unwraps. Add and
 * edit send multipart bodies because they carry an image file alongside text parts. The lookups
 * and the cancel send form-encoded fields. DeviceRepository creates the implementation through
 * RetrofitProvider and adds threading and body extraction on top.
 */
package ca.lantarix.b2b.user.data.rest.device;

import ca.lantarix.b2b.user.base.callback.ApiResponse;
import ca.lantarix.b2b.user.client.device.model.DeviceListResponse;
import ca.lantarix.b2b.user.client.device.model.DeviceNotificationResponse;
import ca.lantarix.b2b.user.client.device.model.DeviceResponse;
import ca.lantarix.b2b.user.panic.model2.PanicHistoryResponse;

import io.reactivex.Single;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface DeviceApi {

    @Multipart
    @POST("device/add")
    Single<Response<ApiResponse>> addDevice(@Part("user_id") RequestBody userId,
                                       @Part("device_name") RequestBody name,
                                       @Part("imei_number") RequestBody imei,
                                       @Part("armed") RequestBody armedMode,
                                       @Part("alert_to") RequestBody alertTo,
                                       @Part MultipartBody.Part image);

    @FormUrlEncoded
    @POST("panicalerts/cancel_panic?")
    Single<Response<ApiResponse>> cancelPanic(@Field("client_id") String clientId,
                                         @Field("panic_id") String panicId);

    /**
     * page and limit are ints posted as form fields, and Retrofit sends them as decimal text: page
     * 2 and limit 20 become page=2&limit=20.
     */
    @FormUrlEncoded
    @POST("panicalerts/alerts")
    Single<Response<DeviceNotificationResponse>> getPanicAlerts(@Field("client_id") String clientId,
                                                           @Field("page") int page,
                                                           @Field("limit") int limit);

    @FormUrlEncoded
    @POST("device/mydevice")
    Single<Response<DeviceListResponse>> getMyDevices(@Field("user_id") String clientId);

    /**
     * device_id is posted as a long. DeviceRepository uses this endpoint both for plain details
     * and for details with a route.
     */
    @FormUrlEncoded
    @POST("device/details")
    Single<Response<DeviceResponse>> getDeviceDetails(@Field("user_id") String clientId,
                                                 @Field("device_id") long deviceId);

    @FormUrlEncoded
    @POST("panicalerts/clientPanicAlerts")
    Single<Response<PanicHistoryResponse>> getClientPanicAlerts(@Field("device_id") long deviceId,
                                                           @Field("page") int page,
                                                           @Field("limit") int limit);

    /**
     * Takes the same parts as addDevice plus device_id. Because device_id arrives as a
     * RequestBody, the repository converts the numeric id to text first.
     */
    @Multipart
    @POST("device/edit")
    Single<Response<ApiResponse>> editDevice(@Part("user_id") RequestBody userId,
                                        @Part("device_id") RequestBody deviceId,
                                        @Part("device_name") RequestBody name,
                                        @Part("imei_number") RequestBody imei,
                                        @Part("armed") RequestBody armedMode,
                                        @Part("alert_to") RequestBody alertTo,
                                        @Part MultipartBody.Part image);
}
