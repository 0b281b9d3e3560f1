package ca.lantarix.b2b.user.base.callback;

/**
 * Callback for a request that either yields a value or reports an outcome.
 */
public interface ResultCallback<T> {
    void onSuccess(T result);
    /**
     * canceled is set when the request was cancelled; hasMessage when the server answered
     * with a message, which handleResult in the base screens then shows.
     */
    void onResult(boolean canceled, boolean hasMessage, String message);
}
