/*
 * Maps between the enum and stored strings: getValue gives the text to write and fromValue turns
 * read text back into a constant.
 */
package gdpr;

/**
 * Whether the user is subject to the GDPR, in the string form the IAB consent keys of version 1
 * store.
 */
public enum SubjectToGdpr {
    GDPRUnknown("-1"),
    GDPRDisabled("0"),
    GDPREnabled("1");

    private final String value;

    SubjectToGdpr(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Any value that is not one of the three maps to GDPRUnknown.
     */
    public static SubjectToGdpr fromValue(String value) {
        for (SubjectToGdpr subjectToGdpr : values()) {
            // The comparison starts from the constant's side, so a null argument matches nothing
            // and comes back as GDPRUnknown; "01" does too, since only exact text matches.
            if (subjectToGdpr.value.equals(value)) {
                return subjectToGdpr;
            }
        }
        return GDPRUnknown;
    }
}
