/*
 * Keeps the given string list reference in a final field, without copying it.
 */
package ca.lantarix.b2b.user.model;

import java.util.List;

public class StringListHolder {
    public final List<String> values;
    public StringListHolder(List<String> values) {
        this.values = values;
    }
}
