/*
 * Maps background location service states to fixed integer IDs and display names, and converts
 * back from either one. The getBy methods fall back to UNKNOWN when nothing matches. parseOrNull
 * accepts a string holding either the ID or the exact name, and returns null when neither matches.
 */
package uk.co.ixnenex.sdk.api;

import android.text.TextUtils;

public enum eBackgroundLocationServiceStatusEnumerator {
    UNKNOWN  (  0,  "Unknown Background Location Service Status"),
    ON  (  10,  "Turned ON"),
    APP_ACTIVE  (  20,  "While Using App in Foreground"),
    OFF  (  30,  "Turned OFF");

    private final int mintEnumID;
    private final String mstrName;

    eBackgroundLocationServiceStatusEnumerator(int intEnumID, String strName) {
        mintEnumID = intEnumID;
        mstrName = strName;
    }

    public int getEnumID()          { return mintEnumID; }
    public String getEnumIdAsString()          { return String.valueOf(mintEnumID); }

    public String getName()        { return mstrName; }

    /** Returns one of the enum entries by the ENUM ID (if there is no match, UNKNOWN is returned). **/
    static public eBackgroundLocationServiceStatusEnumerator getByEnumID(int intEnumID) {
        // A linear scan over values(). An input of 0 matches UNKNOWN itself, so a zero ID and an
        // unlisted ID give the same result.
        for (eBackgroundLocationServiceStatusEnumerator settingsEnum : eBackgroundLocationServiceStatusEnumerator.values()) {
            if (settingsEnum.getEnumID()==intEnumID) {
                return settingsEnum;
            }
        }
        return UNKNOWN;
    }

    /** Returns one of the enum entries by the ENUM NAME (if there is no match, UNKNOWN is returned). **/
    static public eBackgroundLocationServiceStatusEnumerator getByName(String strName) {
        // The comparison is exact and case-sensitive, and a null argument never matches, so both
        // yield UNKNOWN.
        for (eBackgroundLocationServiceStatusEnumerator settingsEnum : eBackgroundLocationServiceStatusEnumerator.values()) {
            if (settingsEnum.getName().equals(strName)) {
                return settingsEnum;
            }
        }
        return UNKNOWN;
    }

    public static eBackgroundLocationServiceStatusEnumerator parseOrNull(String enumString){
        if(TextUtils.isEmpty(enumString)) {
            return null;
        }
        try {
            // Numeric input is tried first, so "20" gives APP_ACTIVE. A number with no matching
            // ID, such as "99", falls through to the name scan and ends in null.
            int enumID = Integer.parseInt(enumString);
            for (eBackgroundLocationServiceStatusEnumerator settingsEnum : eBackgroundLocationServiceStatusEnumerator.values()) {
                if (settingsEnum.getEnumID()==enumID) {
                    return settingsEnum;
                }
            }
        } catch (NumberFormatException e) {
            // Non-numeric text like "Turned OFF" lands here, as does a number too large for an
            // int. The trace is printed and the name scan below then decides, here giving OFF.
            e.printStackTrace();
        }
        //try to parse name
        for (eBackgroundLocationServiceStatusEnumerator settingsEnum : eBackgroundLocationServiceStatusEnumerator.values()) {
            if (settingsEnum.getName().equals(enumString)) {
                return settingsEnum;
            }
        }
        return null;
    }
}
