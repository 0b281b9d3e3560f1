/*
 * Shared constants: accepted card brand names in fixed insertion order, and a label built once by
 * createFreeLabel.
 */
package ca.lantarix.b2b.user.log;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public interface Constants {
    Set<String> supportedCardBrands = new LinkedHashSet<>(Arrays.asList("VISA", "MASTER", "DINERS"));
    CharSequence freeLabel = createFreeLabel();

    static CharSequence createFreeLabel() {
        return "free";
    }
}
