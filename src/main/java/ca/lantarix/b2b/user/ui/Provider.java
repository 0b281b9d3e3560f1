/*
 * Supplies one value on demand; AsyncRunner calls it off the main thread.
 */
package ca.lantarix.b2b.user.ui;

@FunctionalInterface
public interface Provider<T> {
    T execute();
}
