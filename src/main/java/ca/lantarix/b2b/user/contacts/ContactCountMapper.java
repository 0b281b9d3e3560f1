/*
 * Takes a count as an Object, wraps it in a finished ApiResult, publishes it on the live data it
 * was built with and returns that same live data as the function result. It may run on any thread,
 * because it chooses setValue or postValue by thread.
 */
package ca.lantarix.b2b.user.contacts;

import androidx.arch.core.util.Function;

import androidx.lifecycle.MutableLiveData;

import ca.lantarix.b2b.user.log.viewmodel.ApiResult;
import ca.lantarix.b2b.user.utils.AndroidUtils;

/**
 * Mapping function that turns an emitted contact count into a finished ApiResult on the given live
 * data.
 */
public final class ContactCountMapper implements Function {
    public final MutableLiveData liveData;

    public ContactCountMapper(MutableLiveData liveData) {
        this.liveData = liveData;
    }

    // Publishes the contact count as a finished result and hands back the same live data.
    @Override
    public final Object apply(Object input) {
        // The input must be an Integer or null; any other type throws ClassCastException.
        Integer contactCount = (Integer) input;
        // A null count is published as 0.
        if (contactCount == null) {
            contactCount = 0;
        }
        // Same status 2 and code 1 shape that ContactsViewModel.onSuccess posts, with the count as
        // data.
        ApiResult result = new ApiResult(2, 1, "", contactCount);
        // The main thread and other threads use separate publishing calls.
        if (AndroidUtils.isMainThread()) {
            liveData.setValue(result);
        } else {
            liveData.postValue(result);
        }
        return liveData;
    }
}
