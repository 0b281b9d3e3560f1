package ca.lantarix.b2b.user.ui;

/**
 * Work for AsyncRunner; execute runs on a background thread.
 */
@FunctionalInterface
public interface Computation<T> {
    T execute();
}
