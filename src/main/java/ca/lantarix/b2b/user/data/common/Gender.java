/*
 * Gender pairs each option with a display label and an integer code, and maps a label back to its
 * code.
 */
package ca.lantarix.b2b.user.data.common;

public enum Gender {
    NOT_DEFINED("Select Gender", 0),
    MALE("Male", 1),
    FEMALE("Female", 2);

    private final String label;
    private final int code;

    Gender(String label, int code) {
        this.label = label;
        this.code = code;
    }

    /**
     * The match ignores case, so "male" gives 1. Any other text, null or "Select Gender" gives 0.
     */
    public static int parseCode(String label) {
        if (MALE.label.equalsIgnoreCase(label)) {
            return MALE.code;
        } else if (FEMALE.label.equalsIgnoreCase(label)) {
            return FEMALE.code;
        } else {
            return NOT_DEFINED.code;
        }
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }
}
