/*
 * Holds a single String value, fixed once the constructor has run.
 */
package ca.lantarix.b2b.user.model;

public class ValueHolder {
    public final String value;

    public ValueHolder(String value) {
        this.value = value;
    }
}
