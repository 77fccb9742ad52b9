package uk.co.ixnenex.sdk.api;

import android.text.TextUtils;

/**
 * UNKNOWN is -1 so that 0 is not treated as a valid status; ACTIVE (10) is the only ready state.
 */
public enum eRegistrationStatusTypeEnumerator {
    UNKNOWN  (  -1,  "Unknown Error"),
    ACTIVE  (  10,  "Ready for Use"),
    NOT_SIGNED_UP  (  20,  "Not Registered"),
    NOT_ASSIGNED  (  30,  "Not Assigned to a Panel"),
    NOT_REGISTERED  (  40,  "Registration Failed"),
    DISABLED  (  50,  "Deleted, Disabled or Licence Expired");

    private final int mintEnumID;
    private final String mstrName;

    eRegistrationStatusTypeEnumerator(int intEnumID, String strName) {
        mintEnumID = intEnumID;
        mstrName = strName;
    }

    public int getEnumID()          { return mintEnumID; }

    public String getName()        { return mstrName; }

    /** Returns one of the enum entries by the ENUM ID (if there is no match, UNKNOWN is returned). **/
    static public eRegistrationStatusTypeEnumerator getByEnumID(int intEnumID) {
        for (eRegistrationStatusTypeEnumerator registrationStatusTypeEnum : eRegistrationStatusTypeEnumerator.values()) {
            if (intEnumID==registrationStatusTypeEnum.getEnumID()) {
                return registrationStatusTypeEnum;
            }
        }
        return UNKNOWN;
    }

    /** Returns one of the enum entries by the ENUM NAME (if there is no match, UNKNOWN is returned). **/
    static public eRegistrationStatusTypeEnumerator getByName(String strTypeName) {
        for (eRegistrationStatusTypeEnumerator registrationStatusTypeEnum : eRegistrationStatusTypeEnumerator.values()) {
            if (TextUtils.isEmpty(strTypeName)) {
                if (TextUtils.isEmpty(registrationStatusTypeEnum.getName())) {
                    return registrationStatusTypeEnum;
                }
            } else {
                if (strTypeName.equalsIgnoreCase(registrationStatusTypeEnum.getName())) {
                    return registrationStatusTypeEnum;
                }
            }
        }
        return UNKNOWN;
    }

}
