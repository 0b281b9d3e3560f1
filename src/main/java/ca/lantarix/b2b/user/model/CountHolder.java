/*
 * Immutable holder for a single int count set by the constructor.
 */
package ca.lantarix.b2b.user.model;

public final class CountHolder {
    public final int count;

    public CountHolder(int count) {
        this.count = count;
    }
}
