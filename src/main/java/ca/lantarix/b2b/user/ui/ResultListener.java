package ca.lantarix.b2b.user.ui;

/**
 * Receives AsyncRunner results on the main thread through onPostExecute.
 */
@FunctionalInterface
public interface ResultListener<T> {
    void onValue(T value);
}
