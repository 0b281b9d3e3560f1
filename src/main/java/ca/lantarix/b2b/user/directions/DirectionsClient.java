/*
 * Lazily builds one shared Retrofit with a Gson converter. The method is synchronized, so
 * concurrent first calls build it only once, and ApiUrls.baseUrl() is read only on that first
 * call, so later changes to it do not reach this instance.
 */
package ca.lantarix.b2b.user.directions;

import ca.lantarix.b2b.user.api.ApiUrls;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit that route requests go through. Its base URL is the backend setting
 * (ApiUrls.baseUrl()), whose server computes the route between the two points.
 */
final class DirectionsClient {
    private static Retrofit retrofit;

    static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder().baseUrl(ApiUrls.baseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
