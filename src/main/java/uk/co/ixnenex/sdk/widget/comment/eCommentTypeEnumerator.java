/*
 * Maps comment categories to the integer IDs sent to the API and to display labels, and returns
 * UNKNOWN when a lookup fails.
 */
package uk.co.ixnenex.sdk.widget.comment;

import android.text.TextUtils;

public enum eCommentTypeEnumerator {
    UNKNOWN(0, "unknown"),
    COMMENT_SERVICE_JOB(10, "Service Job"),
    COMMENT_CHAT(20, "Chat"),
    FORM_RESULT(30, "A comment on Dataset Form");

    private final int mintEnumID;
    private final String mstrName;

    eCommentTypeEnumerator(int intEnumID, String mstrDisplayName) {
        this.mintEnumID = intEnumID;
        this.mstrName = mstrDisplayName;
    }

    public int getEnumID() {
        return mintEnumID;
    }

    public String getName() {
        return mstrName;
    }

    /**
     * An unknown ID such as 15 returns UNKNOWN.
     */
    public static eCommentTypeEnumerator getByEnumID(int intEnumID) {
        for (eCommentTypeEnumerator oType : eCommentTypeEnumerator.values()) {
            if (intEnumID == oType.getEnumID()) {
                return oType;
            }
        }
        return UNKNOWN;
    }

    /**
     * Case-insensitive, so "chat" gives COMMENT_CHAT. An empty or null name matches only a
     * constant with an empty label; none has one, so such input returns UNKNOWN.
     */
    public static eCommentTypeEnumerator getByName(String mstrName) {
        for (eCommentTypeEnumerator oType : eCommentTypeEnumerator.values()) {
            if (TextUtils.isEmpty(mstrName)) {
                if (TextUtils.isEmpty(oType.getName())) {
                    return oType;
                }
            } else {
                if (mstrName.equalsIgnoreCase(oType.getName())) {
                    return oType;
                }
            }
        }
        return UNKNOWN;
    }


}
