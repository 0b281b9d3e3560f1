/*
 * A Runnable that carries one value fixed at construction; run() reads it through getValue().
 */
package ca.lantarix.b2b.user.ui;

public abstract class ValueRunnable<T> implements Runnable {
    private T value;

    public ValueRunnable(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
