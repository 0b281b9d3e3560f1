/*
 * Declares the Retrofit endpoints for reading a client's funeral cover information and for adding,
 * updating and deleting its participants. Every call is a GET that carries all values as query
 * parameters, including the calls that change data. Each returns a Single of the raw Retrofit
 * Response for FuneralCoverRepository to unwrap.
 */
package ca.lantarix.b2b.user.data.rest.funeralcover;

import ca.lantarix.b2b.user.base.callback.ApiResponse;
import ca.lantarix.b2b.user.data.rest.funeralcover.model.FuneralCoverInfoResponse;

import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface FuneralCoverApi {

    /**
     * Retrofit URL-encodes each query value, so names containing spaces or accents travel encoded
     * in the URL.
     */
    @GET("clients/addFuneralCoverParticipant")
    Single<Response<ApiResponse>> addParticipant(@Query("client_id") String clientId,
                                            @Query("fcp_id_number") String idNumber,
                                            @Query("fcp_name") String firstName,
                                            @Query("fcp_surname") String surname);

    @GET("clients/getFuneralCoverInfo")
    Single<Response<FuneralCoverInfoResponse>> getFuneralCoverInfo(@Query("client_id") String clientId);

    /**
     * fcp_id is the participant's fcpId from getFuneralCoverInfo, not the fcp_id_number value.
     */
    @GET("clients/deleteFuneralCoverParticipant")
    Single<Response<ApiResponse>> deleteParticipant(@Query("client_id") String clientId,
                                               @Query("fcp_id") long fcpId);

    /**
     * Identifies the participant by fcp_id and sends all three editable values under the same
     * query names that addParticipant uses.
     */
    @GET("clients/updateFuneralCoverParticipant")
    Single<Response<ApiResponse>> updateParticipant(@Query("client_id") String clientId,
                                               @Query("fcp_id") long fcpId,
                                               @Query("fcp_id_number") String idNumber,
                                               @Query("fcp_name") String firstName,
                                               @Query("fcp_surname") String surname);

}
