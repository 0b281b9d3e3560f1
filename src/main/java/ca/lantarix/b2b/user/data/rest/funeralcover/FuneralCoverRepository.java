/*
 * Exposes FuneralCoverApi calls as Singles that make the request on the RxJava io scheduler,
 * switch to the Android main thread and then unwrap the Retrofit Response to its body. Apart from
 * the API instance it holds no state, so the calls can be made in any order. Each Single starts
 * its request only when subscribed.
 */
package ca.lantarix.b2b.user.data.rest.funeralcover;

import ca.lantarix.b2b.user.base.BaseApi;
import ca.lantarix.b2b.user.base.callback.ApiResponse;
import ca.lantarix.b2b.user.api.RetrofitProvider;
import ca.lantarix.b2b.user.data.rest.funeralcover.model.FuneralCoverInfoResponse;

import io.reactivex.Single;

import retrofit2.Response;

public class FuneralCoverRepository extends BaseApi {

    private final FuneralCoverApi api = RetrofitProvider.createService(FuneralCoverApi.class);

    /**
     * Since map comes after observeOn, the body is taken on the main thread. A missing body, for
     * example on a non-2xx reply, becomes an error signal, because RxJava 2 map rejects null
     * results; the other methods here behave the same.
     */
    public Single<ApiResponse> addParticipant(String clientId, String idNumber, String firstName, String surname) {
        return api
                .addParticipant(clientId, idNumber, firstName, surname)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(Response::body);
    }

    public Single<FuneralCoverInfoResponse> getFuneralCoverInfo(String clientId) {
        return api
                .getFuneralCoverInfo(clientId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(Response::body);
    }

    public Single<ApiResponse> deleteParticipant(String clientId, long fcpId) {
        return api.deleteParticipant(clientId, fcpId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(Response::body);
    }

    /**
     * fcpId selects which participant is updated, and the other three values follow it as query
     * parameters.
     */
    public Single<ApiResponse> updateParticipant(String clientId, long fcpId, String idNumber, String firstName, String surname) {
        return api
                .updateParticipant(clientId, fcpId, idNumber ,firstName ,surname)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(Response::body);
    }
}
