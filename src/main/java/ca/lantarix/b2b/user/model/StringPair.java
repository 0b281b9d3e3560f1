/*
 * Immutable pair of two strings, first and second, set together by the constructor.
 */
package ca.lantarix.b2b.user.model;

public class StringPair {
    public final String first;
    public final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
