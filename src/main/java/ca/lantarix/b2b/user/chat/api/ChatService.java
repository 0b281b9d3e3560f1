/*
 * Wraps ChatApi in callback-style methods that turn Retrofit results into ResultCallback calls.
 * Each attachment upload wraps its string ids and file into request parts, then hands the call to
 * one shared enqueue helper. That helper reports success with a null value and reports everything
 * else through onResult. The control room lookup keeps its pending call in a field, so a new fetch
 * or an explicit cancel can stop the previous one. Callers receive results asynchronously on
 * whatever thread Retrofit's callback executor uses.
 */
package ca.lantarix.b2b.user.chat.api;

import ca.lantarix.b2b.user.base.BaseApi;
import ca.lantarix.b2b.user.base.callback.ApiResponse;
import ca.lantarix.b2b.user.base.callback.ResultCallback;
import ca.lantarix.b2b.user.api.RetrofitProvider;
import ca.lantarix.b2b.user.chat.api.model.ControlRoomInfoResponse;
import ca.lantarix.b2b.user.client.api.model.ControlRoomInfo;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementation of control room chat and info service based on the provided REST API
 */
public final class ChatService extends BaseApi {
    /**
     * Built once in the constructor from the shared Retrofit setup; it serves every request this
     * instance makes.
     */
    private final ChatApi api;
    /**
     * The only lookup this service can cancel; uploads are not kept, so they cannot be cancelled
     * from here.
     */
    private Call<ControlRoomInfoResponse> controlRoomCall;

    public ChatService() {
        api = RetrofitProvider.createService(ChatApi.class);
    }

    /**
     * Shared by all four upload methods so they report success and failure the same way.
     */
    private void enqueueAttachment(Call<ApiResponse> call, final ResultCallback<Void> callback) {
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // Transport failures pass whether the call was cancelled as the first flag and
                // false as the second, unlike the control room lookup, which passes true there.
                callback.onResult(call.isCanceled(), false, t.getMessage());
            }

            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (isSuccess(response.body())) {
                    callback.onSuccess(null);
                } else {
                    // Any body that isSuccess rejects, including one the server answered but
                    // marked as failed, is reported with flags false and true plus the message
                    // errorMessage extracts.
                    callback.onResult(false, true, errorMessage(response.body()));
                }
            }
        });
    }

    /**
     * Has an effect only while a lookup started by fetchControlRoomInfo is still pending in the
     * field.
     */
    public void cancelControlRoomRequest() {
        cancelCall(controlRoomCall);
    }

    public void fetchControlRoomInfo(final ResultCallback<ControlRoomInfo> callback) {
        // Cancels any earlier lookup first, so only the latest request's result reaches its
        // callback; the cancelled one still reports through onFailure with the cancelled flag set.
        cancelCall(controlRoomCall);

        controlRoomCall = api.getControlRoomInfo();
        controlRoomCall.enqueue(new Callback<ControlRoomInfoResponse>() {
            @Override
            public void onFailure(Call<ControlRoomInfoResponse> call, Throwable t) {
                // Passes true as the second flag even for network failures, where the upload
                // helper passes false.
                callback.onResult(call.isCanceled(), true, t.getMessage());
            }

            @Override
            public void onResponse(Call<ControlRoomInfoResponse> call, Response<ControlRoomInfoResponse> response) {
                if (isControlRoomInfoOk(response.body())) {
                    // Only the inner ControlRoomInfo is delivered; the status and message of the
                    // wrapper are dropped on success.
                    callback.onSuccess(response.body().getControlRoomInfo());
                } else {
                    callback.onResult(false, true, controlRoomInfoMessage(response.body()));
                }
            }
        });
    }

    public void sendCommunityGroupAttachment(String clientId,
                                             String groupId,
                                             File file,
                                             ResultCallback<Void> callback) {

        // All four upload methods use the same part name "attachment" and differ only in which
        // ChatApi method receives the target id.
        Call<ApiResponse> call = api.sendCommunityGroupAttachment(buildTextBody(clientId),
                buildTextBody(groupId),
                buildImagePart(file, "attachment"));
        enqueueAttachment(call, callback);
    }

    public void sendControlRoomAttachment(String clientId,
                                          String controlRoomId,
                                          File file,
                                          ResultCallback<Void> callback) {

        Call<ApiResponse> call = api.sendControlRoomAttachment(buildTextBody(clientId),
                buildTextBody(controlRoomId),
                buildImagePart(file, "attachment"));
        enqueueAttachment(call, callback);
    }

    public void sendGuardAttachment(String clientId,
                                    String guardId,
                                    File file,
                                    ResultCallback<Void> callback) {

        Call<ApiResponse> call = api.sendGuardAttachment(buildTextBody(clientId),
                buildTextBody(guardId),
                buildImagePart(file, "attachment"));
        enqueueAttachment(call, callback);
    }

    public void sendPanicAttachment(String clientId,
                                    String panicId,
                                    File file,
                                    ResultCallback<Void> callback) {

        Call<ApiResponse> call = api.sendPanicAttachment(buildTextBody(clientId),
                buildTextBody(panicId),
                buildImagePart(file, "attachment"));
        enqueueAttachment(call, callback);
    }
}
