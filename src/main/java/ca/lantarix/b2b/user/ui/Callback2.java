package ca.lantarix.b2b.user.ui;

/**
 * A single-method callback, so it can be written as a lambda.
 */
@FunctionalInterface
public interface Callback2<T> {
    void onValue(T value);
}
