/*
 * Holds one text string in a final field set by the constructor.
 */
package ca.lantarix.b2b.user.model;

public class TextHolder {
    public final String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
