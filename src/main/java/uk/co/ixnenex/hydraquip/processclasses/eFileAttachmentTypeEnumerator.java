/*
 * Attachment categories, each pairing an integer ID with a display name, with static lookups that
 * resolve either form back to a constant and fall back to OTHERS when nothing matches.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.text.TextUtils;

public enum eFileAttachmentTypeEnumerator {

    OTHERS(1000, "Others"),
    SALES_CALL_NOTE_PHOTO(1020, "SALES CALL NOTE PHOTO");

    private final int mintEnumID;
    private final String mstrName;

    eFileAttachmentTypeEnumerator(final int intEnumID, final String strName) {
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
     * Scans values() in order. 1020 gives SALES_CALL_NOTE_PHOTO, while 1000 and any unlisted ID
     * such as 0 give OTHERS.
     */
    public static eFileAttachmentTypeEnumerator getByEnumID(final int intEnumID) {
        for (eFileAttachmentTypeEnumerator rc_enum : eFileAttachmentTypeEnumerator.values()) {
            if (intEnumID == rc_enum.getEnumID()) {
                return rc_enum;
            }
        }
        return OTHERS;
    }

    /**
     * Matches exactly apart from case, so "sales call note photo" finds SALES_CALL_NOTE_PHOTO.
     * Null or empty input returns OTHERS because neither name is empty.
     */
    public static eFileAttachmentTypeEnumerator getByName(final String strName) {
        for (eFileAttachmentTypeEnumerator rc_enum : eFileAttachmentTypeEnumerator.values()) {
            if (TextUtils.isEmpty(strName)) {
                if (TextUtils.isEmpty(rc_enum.getName())) {
                    return rc_enum;
                }
            } else if (strName.equalsIgnoreCase(rc_enum.getName())) {
                return rc_enum;
            }
        }
        return OTHERS;
    }
}
