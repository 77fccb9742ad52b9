/*
 * Lists module kinds with integer IDs and display names, and resolves IDs or names back to
 * entries. getByEnumID and getByName return UNKNOWN on a miss. parseOrNull accepts either form as
 * a string and returns null when neither matches.
 */
package uk.co.ixnenex.sdk.api;

import android.text.TextUtils;

public enum eModuleTypeEnumerator {
    UNKNOWN            (   0,  "Unknown Module"),
    LOCATION_TRACKER        (   5,  "Location Tracker"),
    STOCK                       (   10,  "Stock Control"),
    CATALOGUE                  (   12,  "Catalogue"),
    SERVICE                 (   20,  "Service Job"),
    SERVICE_RECURRING       (   21,  "Service job(Recurring)"),
    USERFORMS                   (   30,  "Forms"),
    EDITUSERFORMS               (   31,  "Edit Forms"),
    DATASET_FORMS               (   32,  "Dataset Forms"),
    USERTAGS                    (   40,  "User Tags"),
    CHATROOMS                   (   50, "Chat Rooms");


    private final int mintEnumID;
    private final String mstrName;

    eModuleTypeEnumerator(int intEnumID, String strName) {
        mintEnumID = intEnumID;
        mstrName = strName;
    }

    public int getEnumID()          { return mintEnumID; }
    public String getEnumIdAsString()          { return String.valueOf(mintEnumID); }

    public String getName()        { return mstrName; }

    /**
     * Scans values() for a matching ID. 21 gives SERVICE_RECURRING, while any unlisted ID such as
     * 11 gives UNKNOWN, as 0 does.
     */
    static public eModuleTypeEnumerator getByEnumID(int intEnumID) {
        for (eModuleTypeEnumerator modeulTypeEnum : eModuleTypeEnumerator.values()) {
            if (modeulTypeEnum.getEnumID()==intEnumID) {
                return modeulTypeEnum;
            }
        }
        return UNKNOWN;
    }

    /**
     * This is an exact, case-sensitive match, so "Service job(Recurring)" must keep that spacing
     * and case. null or any other text gives UNKNOWN.
     */
    static public eModuleTypeEnumerator getByName(String strName) {
        for (eModuleTypeEnumerator modeulTypeEnum : eModuleTypeEnumerator.values()) {
            if (modeulTypeEnum.getName().equals(strName)) {
                return modeulTypeEnum;
            }
        }
        return UNKNOWN;
    }

    public static eModuleTypeEnumerator parseOrNull(String enumString){
        if(TextUtils.isEmpty(enumString)) {
            return null;
        }
        try {
            // ID parsing comes first, so "50" gives CHATROOMS. A numeric string with no entry
            // skips to the name loop, and since no name is all digits, it ends in null.
            int enumID = Integer.parseInt(enumString);
            for (eModuleTypeEnumerator settingEnum : eModuleTypeEnumerator.values()) {
                if (settingEnum.getEnumID()==enumID) {
                    return settingEnum;
                }
            }
        } catch (NumberFormatException e) {
            // Non-numeric input arrives here after the trace is printed. "Catalogue" then matches
            // by name.
            e.printStackTrace();
        }
        //try to parse name
        for (eModuleTypeEnumerator settingEnum : eModuleTypeEnumerator.values()) {
            if (settingEnum.getName().equals(enumString)) {
                return settingEnum;
            }
        }
        return null;
    }

}
