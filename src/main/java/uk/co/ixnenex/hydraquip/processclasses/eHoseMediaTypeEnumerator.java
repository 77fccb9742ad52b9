/*
 * Fluid media carried by a hose, keyed by name, with toString returning the name and getByName
 * reversing it.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.text.TextUtils;

public enum eHoseMediaTypeEnumerator {

    UNKNOWN(""),
    OIL("OIL"),
    BIO_OIL("BIO OIL"),
    AIR("AIR"),
    WATER("WATER"),
    STEAM("STEAM"),
    GAS("GAS");

    private final String mstrName;

    eHoseMediaTypeEnumerator(final String strName) {
        mstrName = strName;
    }

    public String getName() {
        return mstrName;
    }

    /**
     * Null or empty input matches UNKNOWN, whose name is empty. "bio oil" gives BIO_OIL, but
     * "BIO_OIL" or "biooil" give UNKNOWN because matching is exact apart from case.
     */
    public static eHoseMediaTypeEnumerator getByName(final String strName) {
        for (eHoseMediaTypeEnumerator rc_enum : eHoseMediaTypeEnumerator.values()) {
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
