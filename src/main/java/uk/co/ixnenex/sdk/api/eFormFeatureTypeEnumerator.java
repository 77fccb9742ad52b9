/*
 * Associates form feature levels with integer IDs and descriptive names, and converts IDs or names
 * back to entries. The getBy methods return UNKNOWN when nothing matches. parseOrNull reads a
 * string as an ID first, then as an exact name, and returns null instead of UNKNOWN.
 */
package uk.co.ixnenex.sdk.api;

import android.text.TextUtils;

public enum eFormFeatureTypeEnumerator {
    /**
     * UNKNOWN carries the name "Permission Denied", so getByName("Permission Denied") returns
     * UNKNOWN as a genuine match rather than as a fallback.
     */
    UNKNOWN  (  0,  "Permission Denied"),
    LIST  (  10,  "Search and list results, drill-down to view result"),
    EDIT  (  20,  "Allow edit and save result"),
    CREATE  (  30,  "Create a new result"),
    COMMENT  (  40,  "Allow comment chat on dataset result");

    private final int mintEnumID;
    private final String mstrName;

    eFormFeatureTypeEnumerator(int intEnumID, String strName) {
        mintEnumID = intEnumID;
        mstrName = strName;
    }

    public int getEnumID()          { return mintEnumID; }
    public String getEnumIdAsString()          { return String.valueOf(mintEnumID); }

    public String getName()        { return mstrName; }

    /** Returns one of the enum entries by the ENUM ID (if there is no match, UNKNOWN is returned). **/
    static public eFormFeatureTypeEnumerator getByEnumID(int intEnumID) {
        // IDs run from 0 to 40 in steps of ten: getByEnumID(30) returns CREATE, and
        // getByEnumID(25) returns UNKNOWN.
        for (eFormFeatureTypeEnumerator settingsEnum : eFormFeatureTypeEnumerator.values()) {
            if (settingsEnum.getEnumID()==intEnumID) {
                return settingsEnum;
            }
        }
        return UNKNOWN;
    }

    /** Returns one of the enum entries by the ENUM NAME (if there is no match, UNKNOWN is returned). **/
    static public eFormFeatureTypeEnumerator getByName(String strName) {
        for (eFormFeatureTypeEnumerator settingsEnum : eFormFeatureTypeEnumerator.values()) {
            if (settingsEnum.getName().equals(strName)) {
                return settingsEnum;
            }
        }
        return UNKNOWN;
    }

    public static eFormFeatureTypeEnumerator parseOrNull(String enumString){
        if(TextUtils.isEmpty(enumString)) {
            return null;
        }
        try {
            // Integer.parseInt rejects surrounding spaces, so " 20" throws and is logged. It then
            // fails the exact name scan too and returns null.
            int enumID = Integer.parseInt(enumString);
            for (eFormFeatureTypeEnumerator settingsEnum : eFormFeatureTypeEnumerator.values()) {
                if (settingsEnum.getEnumID()==enumID) {
                    return settingsEnum;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        //try to parse name
        for (eFormFeatureTypeEnumerator settingsEnum : eFormFeatureTypeEnumerator.values()) {
            if (settingsEnum.getName().equals(enumString)) {
                return settingsEnum;
            }
        }
        return null;
    }
}
