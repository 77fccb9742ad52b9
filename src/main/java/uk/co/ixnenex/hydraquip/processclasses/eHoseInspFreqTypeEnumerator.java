/*
 * Hose inspection intervals, each holding a number of months and a short label such as "6MTH". The
 * lookups map either value back to a constant and default to UNKNOWN, and toString returns the
 * label so it round-trips through getByName.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.text.TextUtils;

public enum eHoseInspFreqTypeEnumerator {

    // MONTHS
    UNKNOWN(0, "UNKNOWN"),
    MTH_1(1, "1MTH"),
    MTH_3(3, "3MTH"),
    MTH_6(6, "6MTH"),
    YR_1(12, "1YR"),
    MTH_18(18, "18MTH"),
    YR_2(24, "2YR"),
    YR_3(36, "3YR"),
    YR_5(60, "5YR"),
    YR_10(120, "10YR");

    /**
     * Interval in months: YR_1 is 12, YR_10 is 120 and UNKNOWN is 0.
     */
    private final int mintEnumID;
    private final String mstrName;

    eHoseInspFreqTypeEnumerator(final int intEnumID, final String strName) {
        mintEnumID = intEnumID;
        mstrName = strName;
    }

    public int getEnumID() {
        return mintEnumID;
    }

    public String getName() {
        return mstrName;
    }

    /**
     * Matches the month count exactly: 18 gives MTH_18, while unlisted counts such as 2 or 48 give
     * UNKNOWN.
     */
    public static eHoseInspFreqTypeEnumerator getByEnumID(final int intEnumID) {
        for (eHoseInspFreqTypeEnumerator rc_enum : eHoseInspFreqTypeEnumerator.values()) {
            if (intEnumID == rc_enum.getEnumID()) {
                return rc_enum;
            }
        }
        return UNKNOWN;
    }

    public static eHoseInspFreqTypeEnumerator getByName(final String strName) {
        for (eHoseInspFreqTypeEnumerator rc_enum : eHoseInspFreqTypeEnumerator.values()) {
            if (TextUtils.isEmpty(strName)) {
                if (TextUtils.isEmpty(rc_enum.getName())) {
                    return rc_enum;
                }
            } else if (strName.equalsIgnoreCase(rc_enum.getName())) {
                return rc_enum;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        return getName();
    }

}
