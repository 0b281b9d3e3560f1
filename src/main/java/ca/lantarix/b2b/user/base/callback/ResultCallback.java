package ca.lantarix.b2b.user.base.callback;

/**
 * Callback for a request that either yields a value or reports an outcome.
 */
public interface ResultCallback<T> {
    void onSuccess(T result);
    /**
     * handleResult in the base screens takes the same flags and shows result only when
     * hasSpecialResult is set.
     */
    void onResult(boolean isError, boolean hasSpecialResult, String result);
}
