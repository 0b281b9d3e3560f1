/*
 * Handles the result of deleting a funeral cover participant for FuneralCoverFragment. It stores
 * the subscription in the fragment's disposable field, hides progress on any outcome and, when the
 * server answers, reloads the list.
 */
package ca.lantarix.b2b.user.funeralcover;

import ca.lantarix.b2b.user.base.callback.ApiResponse;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

class RemoveParticipantObserver implements SingleObserver<ApiResponse> {
    final FuneralCoverFragment fragment;

    RemoveParticipantObserver(FuneralCoverFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(Throwable e) {
        fragment.showToastText(fragment.getErrorMessage(e));
        fragment.onDataReady();
    }

    @Override
    public void onSubscribe(Disposable d) {
        fragment.disposable = d;
    }

    @Override
    public void onSuccess(ApiResponse response) {
        // The message is shown only when a response arrives, and the list is reloaded whatever
        // status came back.
        if (response != null) {
            fragment.showToastText(response.getMessage());
        }
        fragment.onDataReady();
        fragment.loadParticipants();
    }
}
