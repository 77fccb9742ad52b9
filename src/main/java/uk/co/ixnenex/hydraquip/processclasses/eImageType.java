/*
 * Categories of stored images and files, each with an integer ID and a name, with lookups from
 * either value back to a constant that fall back to UNKNOWN.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.text.TextUtils;

public enum eImageType {
    UNKNOWN(-1, "Unknown"),
    JOB(1, "Job"),
    SIGNATURE(2, "Signature"),
    PDF(3, "PDF"),
    VIDEO(4, "Video"),
    OTHER(5, "Other"),
    OIL_SPILL(6, "OilSpill");

    private final int mintEnumID;
    private final String mstrName;

    eImageType(final int intEnumID, final String strName) {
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
     * Matches the ID exactly: 6 gives OIL_SPILL, and -1 or any unlisted ID gives UNKNOWN.
     */
    public static eImageType getByEnumID(final int intEnumID) {
        for (eImageType rc_enum : eImageType.values()) {
            if (intEnumID == rc_enum.getEnumID()) {
                return rc_enum;
            }
        }
        return UNKNOWN;
    }

    /**
     * Case-insensitive, so "pdf" gives PDF. "Oil Spill" with a space gives UNKNOWN because the
     * stored name is "OilSpill".
     */
    public static eImageType getByName(final String strName) {
        for (eImageType rc_enum : eImageType.values()) {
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
