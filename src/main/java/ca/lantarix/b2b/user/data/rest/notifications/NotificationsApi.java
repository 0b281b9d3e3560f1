/*
 * Declares the Retrofit call that fetches one page of notifications as a plain Call. The fixed
 * user_type query in the path is kept, and user_id and page are appended after it.
 */
package ca.lantarix.b2b.user.data.rest.notifications;

import ca.lantarix.b2b.user.data.rest.notifications.model.NotificationsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface NotificationsApi {

    @GET("common/view_notifications?user_type=clients")
    Call<NotificationsResponse> getNotifications(@Query("user_id") String userId,
                                                 @Query("page") int page);
}
