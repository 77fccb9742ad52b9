/*
 * Maps each mute-notification choice to a fixed integer ID and a display label, and converts back
 * from either one. getByEnumID and getByName fall back to UNMUTE when nothing matches, while
 * parseOrNull returns null, so a caller of parseOrNull can tell an unknown value from a real
 * choice.
 */
package uk.co.ixnenex.sdk.widget.chat;

import android.text.TextUtils;

public enum eMuteNotificationOptionsEnumerator {
    ALWAYS(-1, "Turn Off"),
    UNMUTE(0, "Unmute Notifications"),
    ONE_HOUR(1, "1 Hour"),
    FOUR_HOUR(4, "4 Hour"),
    EIGHT_HOUR(8, "8 Hour"),
    ONE_DAY(24, "1 Day");

    private final int mintEnumID;
    private final String mstrName;

    eMuteNotificationOptionsEnumerator(int intEnumID, String mstrDisplayTime) {
        this.mintEnumID = intEnumID;
        this.mstrName = mstrDisplayTime;
    }

    public int getEnumID() {
        return mintEnumID;
    }

    public String getEnumIdAsString() {
        return String.valueOf(mintEnumID);
    }

    public String getName() {
        return mstrName;
    }

    /**
     * Scans all six constants in order, so an unknown ID such as 2 returns UNMUTE rather than
     * null.
     */
    public static eMuteNotificationOptionsEnumerator getByEnumID(int intEnumID) {
        for (eMuteNotificationOptionsEnumerator oType : eMuteNotificationOptionsEnumerator.values()) {
            if (oType.getEnumID() == intEnumID) {
                return oType;
            }
        }
        return UNMUTE;
    }

    /**
     * The label match is exact and case-sensitive, so null or "1 hour" (lower-case h) yields
     * UNMUTE.
     */
    public static eMuteNotificationOptionsEnumerator getByName(String mstrName) {
        for (eMuteNotificationOptionsEnumerator oType : eMuteNotificationOptionsEnumerator.values()) {
            if (oType.getName().equals(mstrName)) {
                return oType;
            }
        }
        return UNMUTE;
    }

    /**
     * Tries the string as an ID first and then as a label. "4" gives FOUR_HOUR, while "1 Day"
     * fails parsing, logs the exception and then matches ONE_DAY by label; empty input returns
     * null before either attempt.
     */
    public static eMuteNotificationOptionsEnumerator parseOrNull(String strValue) {
        if (TextUtils.isEmpty(strValue)) {
            return null;
        }

        try {
            int enumID = Integer.parseInt(strValue);
            for (eMuteNotificationOptionsEnumerator oType : eMuteNotificationOptionsEnumerator.values()) {
                if (oType.getEnumID() == enumID) {
                    return oType;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        for (eMuteNotificationOptionsEnumerator oType : eMuteNotificationOptionsEnumerator.values()) {
            if (oType.getName().equals(strValue)) {
                return oType;
            }
        }
        return null;
    }
}
