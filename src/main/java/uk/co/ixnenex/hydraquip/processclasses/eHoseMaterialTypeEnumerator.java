/*
 * Hose materials keyed by their upper-case name, with toString returning that name and getByName
 * mapping text back to a constant.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.text.TextUtils;

public enum eHoseMaterialTypeEnumerator {

    UNKNOWN(""),
    RUBBER("RUBBER"),
    THERMOPLASTIC("THERMOPLASTIC"),
    METAL("METAL"),
    PTFE("PTFE");

    private final String mstrName;

    eHoseMaterialTypeEnumerator(final String strName) {
        mstrName = strName;
    }

    public String getName() {
        return mstrName;
    }

    /**
     * UNKNOWN has an empty name, so null or empty input matches it in the first branch. "ptfe"
     * gives PTFE, and unmatched text also gives UNKNOWN.
     */
    public static eHoseMaterialTypeEnumerator getByName(final String strName) {
        for (eHoseMaterialTypeEnumerator rc_enum : eHoseMaterialTypeEnumerator.values()) {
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
        return mstrName;
    }

}
