/*
 * Immutable holder for one label string, fixed at construction.
 */
package ca.lantarix.b2b.user.model;

public final class LabelHolder {
    public final String label;

    public LabelHolder(String label) {
        this.label = label;
    }
}
