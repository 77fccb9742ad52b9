/*
 * Order statuses coded by a single letter with a display name, with lookups that resolve either
 * form back to a constant. UNKNOWN holds a null code, so empty codes resolve to it, and it is also
 * the fallback for anything unmatched.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.text.TextUtils;

public enum eOrderStatusTypeEnumerator {

    UNKNOWN(null, "Unknown"),
    ACTIVE("A", "Active"),
    CANCELLED("C", "Cancelled"),
    COMPLETE("F", "Complete"),
    DENIED("D", "Denied"),
    PART_RECEIVED("H", "Part Received"),
    PENDING_APPROVAL("P", "Pending Approval"),
    PROCESSING("S", "Processing"),
    RECEIVED("R", "Received");

    private final String mstrEnumID;
    private final String mstrName;

    eOrderStatusTypeEnumerator(final String strEnumID, final String strName) {
        mstrEnumID = strEnumID;
        mstrName = strName;
    }

    public String getEnumID() {
        return mstrEnumID;
    }

    public String getName() {
        return mstrName;
    }

    /**
     * Letters do not always follow the names: "C" gives CANCELLED, "F" gives COMPLETE and "H"
     * gives PART_RECEIVED. Null or empty input matches UNKNOWN through its null code.
     */
    public static eOrderStatusTypeEnumerator getByEnumID(final String strEnumID) {
        for (eOrderStatusTypeEnumerator rc_enum : eOrderStatusTypeEnumerator.values()) {
            if (TextUtils.isEmpty(strEnumID)) {
                if (TextUtils.isEmpty(rc_enum.getEnumID())) {
                    return rc_enum;
                }
            } else if (strEnumID.equalsIgnoreCase(rc_enum.getEnumID())) {
                return rc_enum;
            }
        }
        return UNKNOWN;
    }

    /**
     * Case-insensitive name match, so "part received" gives PART_RECEIVED. Null or empty names
     * give UNKNOWN through the fallback.
     */
    public static eOrderStatusTypeEnumerator getByName(final String strName) {
        for (eOrderStatusTypeEnumerator rc_enum : eOrderStatusTypeEnumerator.values()) {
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
}
