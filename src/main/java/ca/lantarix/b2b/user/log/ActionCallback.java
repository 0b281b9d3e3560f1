package ca.lantarix.b2b.user.log;

/**
 * Outcome callback with no payload: one method for success, one for failure.
 */
public interface ActionCallback {

    void onSuccess();

    void onFailure();
}
