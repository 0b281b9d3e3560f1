package ca.lantarix.b2b.user.ui;

/**
 * A single-method value callback that can be written as a lambda.
 */
@FunctionalInterface
public interface ValueListener<T> {
    void onValue(T value);
}
