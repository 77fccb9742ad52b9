/*
 * Hose inspection states, each pairing a numeric ID spaced in tens with a display name. The
 * lookups resolve either form and fall back to REQUIRED, and toString returns the name.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.text.TextUtils;

public enum eHoseInspectionStatusTypeEnumerator {

    REQUIRED(10, "Required"),
    COMPLETED(20, "Completed"),
    CANCELLED(30, "Cancelled");

    private final int mintEnumID;
    private final String mstrName;

    eHoseInspectionStatusTypeEnumerator(final int intEnumID, final String strName) {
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
     * 20 gives COMPLETED. Any unlisted ID, including 0, gives REQUIRED, so an unrecognised status
     * reads as still required.
     */
    public static eHoseInspectionStatusTypeEnumerator getByEnumID(final int intEnumID) {
        for (eHoseInspectionStatusTypeEnumerator rc_enum : eHoseInspectionStatusTypeEnumerator.values()) {
            if (intEnumID == rc_enum.getEnumID()) {
                return rc_enum;
            }
        }
        return REQUIRED;
    }

    /**
     * Case-insensitive, so "completed" gives COMPLETED. Null, empty or unmatched names give
     * REQUIRED because no name is empty.
     */
    public static eHoseInspectionStatusTypeEnumerator getByName(final String strName) {
        for (eHoseInspectionStatusTypeEnumerator rc_enum : eHoseInspectionStatusTypeEnumerator.values()) {
            if (TextUtils.isEmpty(strName)) {
                if (TextUtils.isEmpty(rc_enum.getName())) {
                    return rc_enum;
                }
            } else if (strName.equalsIgnoreCase(rc_enum.getName())) {
                return rc_enum;
            }
        }
        return REQUIRED;
    }

    @Override
    public String toString() {
        return getName();
    }

}
