/*
 * Wraps PanicApi so that callers receive results through ResultCallback instead of Retrofit
 * callbacks. Each request type keeps its last Call in its own field. Before a new request of the
 * same type starts, the stored call is passed to cancelCall, so normally only the newest request
 * of each type is in flight. When a response arrives, the base-class checks (isSuccess,
 * isPanicDetailOk and the others) decide whether the callback gets onSuccess with the unwrapped
 * payload or onResult with a message. Transport failures go to onResult with the exception message
 * and the call's cancel state.
 */
package ca.lantarix.b2b.user.panic.api;

import ca.lantarix.b2b.user.api.RetrofitProvider;
import ca.lantarix.b2b.user.base.BaseApi;
import ca.lantarix.b2b.user.base.callback.ApiResponse;
import ca.lantarix.b2b.user.base.callback.ResultCallback;
import ca.lantarix.b2b.user.panic.model2.GuardProfile;
import ca.lantarix.b2b.user.panic.model2.PanicDetailResponse;
import ca.lantarix.b2b.user.panic.model2.PanicGuardDetail;
import ca.lantarix.b2b.user.panic.model2.PanicHistoryItem;
import ca.lantarix.b2b.user.panic.model2.PanicHistoryResponse;
import ca.lantarix.b2b.user.panic.model2.PanicType;
import ca.lantarix.b2b.user.panic.model2.PanicTypesResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PanicRepository extends BaseApi {

    /**
     * A single service instance is built when the repository is created and shared by all
     * requests.
     */
    private final PanicApi api = RetrofitProvider.createService(PanicApi.class);

    /**
     * These fields keep the latest call of each type so that it can be cancelled when it is
     * replaced, or, for the guard profile, cancelled from outside.
     */
    private Call<PanicDetailResponse> panicDetailCall;
    private Call<GuardProfile> guardProfileCall;
    private Call<ApiResponse> cancelPanicCall;
    private Call<ApiResponse> addPanicCall;
    private Call<PanicTypesResponse> panicTypesCall;
    private Call<PanicHistoryResponse> alertsCall;

    /**
     * The guard-profile request is the only one with a public cancel method; the other calls are
     * cancelled only when a new request of the same type replaces them.
     */
    public void cancelGuardProfile() {
        cancelCall(guardProfileCall);
    }

    public void cancelPanic(String clientId, String panicId, ResultCallback<String> callback) {
        // The old call has to be cancelled before the field is overwritten, otherwise the
        // reference is lost and the old call can no longer be stopped.
        cancelCall(cancelPanicCall);

        cancelPanicCall = api.cancelPanic(clientId, panicId);

        cancelPanicCall.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // The first flag reports whether the call was cancelled, so a cancelled request
                // can be told apart from a real network error; the second flag is false here and
                // true when the server did answer.
                callback.onResult(call.isCanceled(), false, t.getMessage());
            }

            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // The message is read before the success check so that it can be passed to either
                // branch; on success it becomes the result value itself.
                final String message = errorMessage(response.body());
                if (isSuccess(response.body())) {
                    callback.onSuccess(message);

                } else {
                    callback.onResult(false, true, message);
                }

            }
        });
    }

    /**
     * Same flow as cancelPanic: cancel the previous add request, send the form, then pass the
     * server message to onSuccess or onResult.
     */
    public void addPanic(String clientId, String panicType,
                         double clientLat,
                         double clientLng,
                         String panicAddress, ResultCallback<String> callback) {
        cancelCall(addPanicCall);

        addPanicCall = api.addPanic(clientId, panicType, clientLat, clientLng, panicAddress);

        addPanicCall.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                callback.onResult(call.isCanceled(), false, t.getMessage());
            }

            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                final String message = errorMessage(response.body());
                if (isSuccess(response.body())) {
                    callback.onSuccess(message);

                } else {
                    callback.onResult(false, true, message);
                }

            }
        });
    }

    /**
     * On success only the detail's data part reaches the caller, not the whole response wrapper.
     */
    public void getPanicDetail(String clientId, ResultCallback<PanicGuardDetail> callback) {
        cancelCall(panicDetailCall);

        panicDetailCall = api.getClientPanicAlert(clientId);
        panicDetailCall.enqueue(new Callback<PanicDetailResponse>() {
            @Override
            public void onFailure(Call<PanicDetailResponse> call, Throwable t) {
                callback.onResult(call.isCanceled(), false, t.getMessage());
            }

            @Override
            public void onResponse(Call<PanicDetailResponse> call, Response<PanicDetailResponse> response) {
                if (isPanicDetailOk(response.body())) {
                    callback.onSuccess(response.body().getData());

                } else {
                    callback.onResult(false, true, panicDetailMessage(response.body()));
                }
            }
        });
    }


    /**
     * Unlike the other reads, the whole GuardProfile body is handed to onSuccess, because it is
     * not unwrapped.
     */
    public void getGuardProfile(String clientId, String guardId, String panicId, ResultCallback<GuardProfile> callback) {
        cancelCall(guardProfileCall);

        guardProfileCall = api.getGuardProfile(clientId, guardId, panicId);

        guardProfileCall.enqueue(new Callback<GuardProfile>() {
            @Override
            public void onFailure(Call<GuardProfile> call, Throwable t) {
                callback.onResult(call.isCanceled(), false, t.getMessage());
            }

            @Override
            public void onResponse(Call<GuardProfile> call, Response<GuardProfile> response) {
                if (isGuardProfileOk(response.body())) {
                    callback.onSuccess(response.body());

                } else {
                    callback.onResult(false, true, guardProfileMessage(response.body()));
                }
            }
        });

    }


    /**
     * No earlier call is cancelled here; the field is simply overwritten, so requests for several
     * pages can be in flight at the same time.
     */
    public void getPanicAlerts(String clientId, int page, ResultCallback<List<PanicHistoryItem>> callback) {

        alertsCall = api.getPanicAlerts(clientId, page);

        alertsCall.enqueue(new Callback<PanicHistoryResponse>() {
            @Override
            public void onFailure(Call<PanicHistoryResponse> call, Throwable t) {
                // The second flag is true even for transport failures, unlike every other request
                // in this class.
                callback.onResult(call.isCanceled(), true, t.getMessage());
            }

            @Override
            public void onResponse(Call<PanicHistoryResponse> call, Response<PanicHistoryResponse> response) {
                if (isPanicHistoryOk(response.body())) {
                    callback.onSuccess(response.body().getData());

                } else {
                    // This error branch passes the real cancel state instead of a constant false.
                    callback.onResult(call.isCanceled(), true, panicHistoryMessage(response.body()));
                }
            }
        });
    }

    /**
     * On success the caller gets the list from getPanicTypes rather than a data field.
     */
    public void getPanicTypes(String clientId, ResultCallback<List<PanicType>> callback) {

        cancelCall(panicTypesCall);

        panicTypesCall = api.getPanicTypes(clientId);

        panicTypesCall.enqueue(new Callback<PanicTypesResponse>() {
            @Override
            public void onFailure(Call<PanicTypesResponse> call, Throwable t) {
                callback.onResult(call.isCanceled(), false, t.getMessage());
            }

            @Override
            public void onResponse(Call<PanicTypesResponse> call, Response<PanicTypesResponse> response) {
                if (isPanicTypesOk(response.body())) {
                    callback.onSuccess(response.body().getPanicTypes());

                } else {
                    callback.onResult(false, true, panicTypesMessage(response.body()));
                }
            }
        });
    }

}
