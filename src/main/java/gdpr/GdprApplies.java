/*
 * Maps between the enum and stored int values: getValue gives the value to write and fromValue
 * turns a read value back into a constant.
 */
package gdpr;

/**
 * Whether the GDPR applies, in the int form the IAB TCF keys of version 2 store: 1 yes, 0 no and
 * -1 unknown.
 */
public enum GdprApplies {
    GDPRAppliesUnknown(-1),
    GDPRAppliesNo(0),
    GDPRAppliesYes(1);

    private final int value;

    GdprApplies(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Any value that is not one of the three maps to GDPRAppliesUnknown.
     */
    public static GdprApplies fromValue(int value) {
        // A linear scan of the three constants; for example 1 gives GDPRAppliesYes and 2 gives
        // GDPRAppliesUnknown.
        for (GdprApplies gdprApplies : values()) {
            if (gdprApplies.value == value) {
                return gdprApplies;
            }
        }
        return GDPRAppliesUnknown;
    }
}
