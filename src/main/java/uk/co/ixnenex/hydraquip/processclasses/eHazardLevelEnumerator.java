/*
 * Hazard levels resolved from an integer by declaration position.
 */
package uk.co.ixnenex.hydraquip.processclasses;

public enum eHazardLevelEnumerator {
    LOW, // Default.
    MEDIUM,
    HIGH,
    NA;

    /**
     * Compares against ordinal(), so 0 is LOW, 1 MEDIUM, 2 HIGH and 3 NA. Reordering the constants
     * changes this mapping, and any other value gives LOW.
     */
    public static eHazardLevelEnumerator getEnumById(final int intValue) {
        for (eHazardLevelEnumerator enum_value : eHazardLevelEnumerator.values()) {
            if (enum_value.ordinal() == intValue) {
                return enum_value;
            }
        }

        return LOW; // Default
    }

}
