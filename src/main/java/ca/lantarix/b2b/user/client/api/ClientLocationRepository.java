/*
 * Sends the client's position to the server in two ways. One is an asynchronous call whose outcome
 * reaches a ResultCallback. The other is a blocking call that returns the response text only when
 * its status field is "1". The constructor creates the Retrofit service once, and both paths share
 * it. Only the asynchronous path keeps its Call in pendingCall, so a newer asynchronous request
 * cancels an older one still running. The blocking path instead holds the object's lock for its
 * whole round trip.
 */
package ca.lantarix.b2b.user.client.api;

import ca.lantarix.b2b.user.base.BaseApi;
import ca.lantarix.b2b.user.base.callback.ResultCallback;
import ca.lantarix.b2b.user.log.Logger;
import ca.lantarix.b2b.user.api.RetrofitProvider;
import ca.lantarix.b2b.user.client.api.model.PanicResponse;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientLocationRepository extends BaseApi {

    private static final String TAG = ClientLocationRepository.class.getSimpleName();

    private final ClientLocationApi api;

    /**
     * Replaced on every enqueue and not cleared when the call finishes. It is only read and
     * written by enqueueAddClientLocation.
     */
    private retrofit2.Call<PanicResponse> pendingCall;

    public ClientLocationRepository() {
        this.api = RetrofitProvider.createServiceFor(ClientLocationApi.class, false);
    }

    // Cancels any request still in flight before sending the new one.
    public void enqueueAddClientLocation(String clientId, double lat, double lng, String address,
                                         ResultCallback<PanicResponse> callback) {
        cancelCall(this.pendingCall);
        retrofit2.Call<PanicResponse> call = this.api.addClientLocationDetailed(clientId, lat, lng, address);
        this.pendingCall = call;
        call.enqueue(new retrofit2.Callback<PanicResponse>() {
            @Override
            public void onResponse(retrofit2.Call<PanicResponse> call, retrofit2.Response<PanicResponse> result) {
                // A reply that fails isPanicResponseOk goes to onResult with the first flag false
                // and the second true, and with the message drawn from the same body.
                if (isPanicResponseOk(result.body())) {
                    callback.onSuccess(result.body());
                } else {
                    callback.onResult(false, true, panicResponseMessage(result.body()));
                }
            }

            @Override
            public void onFailure(retrofit2.Call<PanicResponse> call, Throwable throwable) {
                // isCanceled() is true when a newer enqueue cancelled this call, which lets the
                // callback tell a superseded request from a network error. The second flag is
                // always false on this path.
                callback.onResult(call.isCanceled(), false, throwable.getMessage());
            }
        });
    }

    // Returns the raw body when the server reports status "1", otherwise null.
    public String addClientLocationSync(String clientId, double lat, double lng, String address) throws IOException {
        // The lock lets only one blocking post run at a time on each repository. It does not cover
        // pendingCall, which the asynchronous path changes without it.
        synchronized (this) {
            retrofit2.Call<String> call = this.api.addClientLocation(clientId, lat, lng, address);
            // execute() blocks the calling thread and throws IOException on network failure. That
            // exception is not caught here. An error status leaves no body, which also returns null.
            String result = call.execute().body();
            if (result == null) return null;
            try {
                JSONObject object = new JSONObject(result);
                // A reply with no status key makes getString throw JSONException, which is logged
                // below and returns null. For example, {"status":"0"} also returns null.
                if (object.getString("status").equals("1")) {
                    return result;
                }
                return null;
            } catch (JSONException e) {
                Logger.logException(TAG, e);
                return null;
            }
        }
    }
}
