package ca.lantarix.b2b.user.directions;

import ca.lantarix.b2b.user.data.rest.directions.models.DirectionsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * REST API interface definition for fetching directions for the requested route
 */
public interface DirectionsApi {

    /**
     * The mode is fixed to driving. origin and destination are "lat,lng" strings, and the key is
     * sent as a query parameter.
     */
    @GET("directions/json?sensor=true&mode=driving")
    Call<DirectionsResponse> getDirections(@Query("origin") String from,
                                           @Query("destination") String to,
                                           @Query("key") String key);
}
