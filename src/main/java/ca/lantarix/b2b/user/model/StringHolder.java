/*
 * Holds a single String value in a final field set at construction.
 */
package ca.lantarix.b2b.user.model;

public class StringHolder {
    public final String value;

    public StringHolder(String value) {
        this.value = value;
    }
}
