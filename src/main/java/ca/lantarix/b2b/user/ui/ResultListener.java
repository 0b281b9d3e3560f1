package ca.lantarix.b2b.user.ui;

/**
 * Receives one value, such as an AsyncRunner result or an event; usable as a lambda.
 */
@FunctionalInterface
public interface ResultListener<T> {
    void onValue(T value);
}
