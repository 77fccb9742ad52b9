/*
 * Pairs each second-factor delivery method with an integer ID and a description, and maps IDs or
 * descriptions back to entries. The getBy methods default to EMAIL on a miss. parseOrNull tries
 * the text as an ID, then as an exact description, and returns null when both fail.
 */
package uk.co.ixnenex.sdk.api;

import android.text.TextUtils;

public enum eMultiFactorTypeEnumerator {
    AUTHENTICATOR  (  10,  "Google Authenticator"),
    SMS  (  20,  "TOTP code sent by SMS to a mobile number"),
    EMAIL  (  30,  "TOTP code sent by email to users address");

    private final int mintEnumID;
    private final String mstrName;

    eMultiFactorTypeEnumerator(int intEnumID, String strName) {
        mintEnumID = intEnumID;
        mstrName = strName;
    }

    public int getEnumID()          { return mintEnumID; }
    public String getEnumIdAsString()          { return String.valueOf(mintEnumID); }

    public String getName()        { return mstrName; }

    /** Returns one of the enum entries by the ENUM ID (if there is no match, EMAIL is returned). **/
    static public eMultiFactorTypeEnumerator getByEnumID(int intEnumID) {
        // Because EMAIL is the fallback, an unlisted ID like 40 cannot be told apart from a real
        // 30. Only parseOrNull reports a miss, as null.
        for (eMultiFactorTypeEnumerator settingsEnum : eMultiFactorTypeEnumerator.values()) {
            if (settingsEnum.getEnumID()==intEnumID) {
                return settingsEnum;
            }
        }
        return EMAIL;
    }

    /** Returns one of the enum entries by the ENUM NAME (if there is no match, EMAIL is returned). **/
    static public eMultiFactorTypeEnumerator getByName(String strName) {
        // The names are long descriptions that must match exactly, so "Email" returns EMAIL only
        // by default, not by match.
        for (eMultiFactorTypeEnumerator settingsEnum : eMultiFactorTypeEnumerator.values()) {
            if (settingsEnum.getName().equals(strName)) {
                return settingsEnum;
            }
        }
        return EMAIL;
    }

    public static eMultiFactorTypeEnumerator parseOrNull(String enumString){
        if(TextUtils.isEmpty(enumString)) {
            return null;
        }
        try {
            // "10" resolves to AUTHENTICATOR. "40" parses but matches nothing, and the name scan
            // then returns null.
            int enumID = Integer.parseInt(enumString);
            for (eMultiFactorTypeEnumerator btType : eMultiFactorTypeEnumerator.values()) {
                if (btType.getEnumID()==enumID) {
                    return btType;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        //try to parse name
        for (eMultiFactorTypeEnumerator btType : eMultiFactorTypeEnumerator.values()) {
            if (btType.getName().equals(enumString)) {
                return btType;
            }
        }
        return null;
    }
}
