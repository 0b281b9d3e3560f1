/*
 * Declares two Retrofit form POSTs to the same clients/addClientLatLng endpoint with the same four
 * fields. They differ only in how the reply is converted: one into a PanicResponse object, the
 * other into the raw String.
 */
package ca.lantarix.b2b.user.client.api;

import ca.lantarix.b2b.user.client.api.model.PanicResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ClientLocationApi {

    @FormUrlEncoded
    @POST("clients/addClientLatLng?submit=1")
    Call<PanicResponse> addClientLocationDetailed(
            @Field("client_id") String clientId,
            @Field("client_lat") double clientLat,
            @Field("client_lng") double clientLng,
            @Field("client_address") String clientAddress
    );

    /**
     * The raw String form lets the caller read the JSON itself, as addClientLocationSync does when
     * it checks the status field.
     */
    @FormUrlEncoded
    @POST("clients/addClientLatLng?submit=1")
    Call<String> addClientLocation(
            @Field("client_id") String clientId,
            @Field("client_lat") double clientLat,
            @Field("client_lng") double clientLng,
            @Field("client_address") String clientAddress
    );
}
