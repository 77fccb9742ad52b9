/*
 * Hose action advisories keyed by display text. toString returns that text, so a displayed value
 * can be passed back to getByName to recover the constant.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.text.TextUtils;

public enum eHoseActionAdvisoryTypeEnumerator {

    OK("OK"),
    REPLACE_URGENTLY("REPLACE URGENTLY"),
    SHOWING_SIGNS_OF_DETERIORATION("SHOWING SIGNS OF DETERIORATION");

    private final String mstrName;

    eHoseActionAdvisoryTypeEnumerator(final String strName) {
        mstrName = strName;
    }

    public String getName() {
        return mstrName;
    }

    /**
     * Matches the whole text exactly apart from case, so "replace urgently" gives
     * REPLACE_URGENTLY. Null, empty or unmatched input gives OK.
     */
    public static eHoseActionAdvisoryTypeEnumerator getByName(final String strName) {
        for (eHoseActionAdvisoryTypeEnumerator rc_enum : eHoseActionAdvisoryTypeEnumerator.values()) {
            if (TextUtils.isEmpty(strName)) {
                if (TextUtils.isEmpty(rc_enum.getName())) {
                    return rc_enum;
                }
            } else if (strName.equalsIgnoreCase(rc_enum.getName())) {
                return rc_enum;
            }
        }
        return OK;
    }

    @Override
    public String toString() {
        return mstrName;
    }

}
