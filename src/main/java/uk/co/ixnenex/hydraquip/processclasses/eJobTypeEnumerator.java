/*
 * Job kinds with numeric IDs in steps of five or ten and display names. Both lookups fall back to
 * SERVICE_JOB, so unmatched input is treated as a service job.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.text.TextUtils;

public enum eJobTypeEnumerator {

    SERVICE_QUOTE(5, "Service Quote"),
    SERVICE_JOB(10, "Service Job"),
    ADVISORY_QUOTE(15, "Advisory Quote"),
    INSPECTION_JOB(20, "Inspection Job"),
    TECH_ENG_JOB(30, "Technical Engineer Job");

    private final int mintEnumID;
    private final String mstrName;

    eJobTypeEnumerator(final int intEnumID, final String strName) {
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
     * Matches the ID exactly: 20 gives INSPECTION_JOB, while 0 or 25 give SERVICE_JOB.
     */
    public static eJobTypeEnumerator getByEnumID(final int intEnumID) {
        for (eJobTypeEnumerator rc_enum : eJobTypeEnumerator.values()) {
            if (intEnumID == rc_enum.getEnumID()) {
                return rc_enum;
            }
        }
        return SERVICE_JOB; // Default value for this enum.
    }

    /**
     * Case-insensitive on the display name, so "technical engineer job" gives TECH_ENG_JOB. Null
     * or empty input gives SERVICE_JOB because no name is empty.
     */
    public static eJobTypeEnumerator getByName(final String strName) {
        for (eJobTypeEnumerator rc_enum : eJobTypeEnumerator.values()) {
            if (TextUtils.isEmpty(strName)) {
                if (TextUtils.isEmpty(rc_enum.getName())) {
                    return rc_enum;
                }
            } else if (strName.equalsIgnoreCase(rc_enum.getName())) {
                return rc_enum;
            }
        }
        return SERVICE_JOB; // Default value for this enum.
    }
}
