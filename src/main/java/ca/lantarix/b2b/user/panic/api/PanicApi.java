/*
 * Retrofit interface for the panic-alert backend: each method builds one HTTP call that sends the
 * client id along with any request arguments, and the response is parsed into a typed model. The
 * paging history request, the guard-profile request, the single-alert request, the panic-type
 * list, and the raise and cancel actions are all started through these calls.
 */
package ca.lantarix.b2b.user.panic.api;

import ca.lantarix.b2b.user.base.callback.ApiResponse;
import ca.lantarix.b2b.user.panic.model2.GuardProfile;
import ca.lantarix.b2b.user.panic.model2.PanicDetailResponse;
import ca.lantarix.b2b.user.panic.model2.PanicHistoryResponse;
import ca.lantarix.b2b.user.panic.model2.PanicTypesResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PanicApi {

    /**
     * The sort order is fixed in the path, so only the client id and the page number change
     * between history requests.
     */
    @GET("panicalerts/getClientPanicAlerts?sortorder=desc")
    Call<PanicHistoryResponse> getPanicAlerts(@Query("client_id") String clientId,
                                              @Query("page") int page);


    @GET("guards/viewGuardProfile?")
    Call<GuardProfile> getGuardProfile(@Query("client_id") String clientId,
                                @Query("guard_id") String guardId,
                                @Query("panic_id") String panicId);


    /**
     * The arguments are sent as form fields rather than query parameters; the coordinates are
     * doubles, which Retrofit turns into decimal text, and submit=1 is always sent in the URL.
     */
    @FormUrlEncoded
    @POST("panicalerts/add?submit=1")
    Call<ApiResponse> addPanic(@Field("client_id") String clientId,
                               @Field("panic_type") String panicType,
                               @Field("client_lat") double clientLat,
                               @Field("client_lng") double clientLng,
                               @Field("panic_address") String panicAddress);

    @GET("panicalerts/getOneClientPanicAlerts?")
    Call<PanicDetailResponse> getClientPanicAlert(@Query("client_id") String clientId);


    @GET("common/getpanictype?")
    Call<PanicTypesResponse> getPanicTypes(@Query("client_id") String clientId);

    /**
     * Cancelling an alert needs both the client id and the panic id, sent as form fields.
     */
    @FormUrlEncoded
    @POST("panicalerts/cancel_panic?")
    Call<ApiResponse> cancelPanic(@Field("client_id") String clientId,
                                  @Field("panic_id") String panicId);

}
