/*
 * Maps system setting kinds to integer IDs and descriptive names, and resolves IDs or names back
 * to entries. getByEnumID and getByName return UNKNOWN on a miss. parseOrNull accepts an ID or an
 * exact name as text and returns null otherwise.
 */
package uk.co.ixnenex.sdk.api;

import android.text.TextUtils;

public enum eSystemSettingsTypeEnumerator {
    UNKNOWN  (  0,  "Unknown Module"),
    /**
     * The name holds embedded and trailing newline characters. getByName and parseOrNull match it
     * only when given the whole text, including those newlines.
     */
    EMAIL_COMPANY_TELEPHONE  (  6,  "Brand = Company telephone for email template \nGlobal = and on login screen in mobile apps\n");

    private final int mintEnumID;
    private final String mstrName;

    eSystemSettingsTypeEnumerator(int intEnumID, String strName) {
        mintEnumID = intEnumID;
        mstrName = strName;
    }

    public int getEnumID()          { return mintEnumID; }
    public String getEnumIdAsString()          { return String.valueOf(mintEnumID); }

    public String getName()        { return mstrName; }

    /** Returns one of the enum entries by the ENUM ID (if there is no match, UNKNOWN is returned). **/
    static public eSystemSettingsTypeEnumerator getByEnumID(int intEnumID) {
        // getByEnumID(6) returns EMAIL_COMPANY_TELEPHONE. 0 and every other value return UNKNOWN.
        for (eSystemSettingsTypeEnumerator settingsEnum : eSystemSettingsTypeEnumerator.values()) {
            if (settingsEnum.getEnumID()==intEnumID) {
                return settingsEnum;
            }
        }
        return UNKNOWN;
    }

    /** Returns one of the enum entries by the ENUM NAME (if there is no match, UNKNOWN is returned). **/
    static public eSystemSettingsTypeEnumerator getByName(String strName) {
        for (eSystemSettingsTypeEnumerator settingsEnum : eSystemSettingsTypeEnumerator.values()) {
            if (settingsEnum.getName().equals(strName)) {
                return settingsEnum;
            }
        }
        return UNKNOWN;
    }

    public static eSystemSettingsTypeEnumerator parseOrNull(String enumString){
        if(TextUtils.isEmpty(enumString)) {
            return null;
        }
        try {
            // "6" resolves by ID. "7" parses, matches no ID, misses the name scan and returns
            // null.
            int enumID = Integer.parseInt(enumString);
            for (eSystemSettingsTypeEnumerator settingsEnum : eSystemSettingsTypeEnumerator.values()) {
                if (settingsEnum.getEnumID()==enumID) {
                    return settingsEnum;
                }
            }
        } catch (NumberFormatException e) {
            // Non-numeric or out-of-int-range text reaches here. The stack trace is printed and
            // the name scan decides the result.
            e.printStackTrace();
        }
        //try to parse name
        for (eSystemSettingsTypeEnumerator settingsEnum : eSystemSettingsTypeEnumerator.values()) {
            if (settingsEnum.getName().equals(enumString)) {
                return settingsEnum;
            }
        }
        return null;
    }

}
