/*
 * Loads a page of notifications through a callback-style Retrofit Call and reports the outcome
 * through a ResultCallback. Only the latest request is tracked: each load hands the previous Call
 * to the inherited cancelCall before starting a new one. Success is decided by the inherited
 * isNotificationsOk check on the reply body.
 */
package ca.lantarix.b2b.user.data.rest.notifications;

import ca.lantarix.b2b.user.base.BaseApi;
import ca.lantarix.b2b.user.base.callback.ResultCallback;
import ca.lantarix.b2b.user.api.RetrofitProvider;
import ca.lantarix.b2b.user.data.rest.notifications.model.Notification2;
import ca.lantarix.b2b.user.data.rest.notifications.model.NotificationsResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationsRepository extends BaseApi {

    private final NotificationsApi api = RetrofitProvider.createService(NotificationsApi.class);
    /**
     * Holds the most recent Call so the next load can pass it to cancelCall. It is null until the
     * first load.
     */
    private Call<NotificationsResponse> call;

    public void loadNotifications(String userId, int page, ResultCallback<List<Notification2>> callback) {
        cancelCall(call);
        call = api.getNotifications(userId, page);
        call.enqueue(new Callback<NotificationsResponse>() {
            @Override
            public void onFailure(Call<NotificationsResponse> call, Throwable t) {
                // The call parameter here shadows the field, so isCanceled describes this request
                // and not a newer one. A request cancelled by a later load reports true as the
                // first argument.
                callback.onResult(call.isCanceled(), false, t.getMessage());
            }

            @Override
            public void onResponse(Call<NotificationsResponse> call, Response<NotificationsResponse> response) {
                // response.body() is null for a non-2xx reply, and isNotificationsOk and
                // notificationsMessage receive it as is.
                if (isNotificationsOk(response.body())) {
                    // Passes the list from getData, which routes the raw list through
                    // CollectionUtils.nonNullList before returning it.
                    callback.onSuccess(response.body().getData());
                } else {
                    callback.onResult(false, true, notificationsMessage(response.body()));
                }
            }
        });
    }
}
