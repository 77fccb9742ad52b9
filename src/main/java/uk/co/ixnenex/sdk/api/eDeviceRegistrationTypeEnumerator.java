package uk.co.ixnenex.sdk.api;

import android.text.TextUtils;

/**
 * UNKNOWN uses -1 so it can never collide with a real registration type ID.
 */
public enum eDeviceRegistrationTypeEnumerator {
    UNKNOWN  (  -1,  "Unknown Error"),
    KIOSK  (  100,  "KIOSK");

    private final int mintEnumID;
    private final String mstrName;

    eDeviceRegistrationTypeEnumerator(int intEnumID, String strName) {
        mintEnumID = intEnumID;
        mstrName = strName;
    }

    public int getEnumID()          { return mintEnumID; }

    public String getName()        { return mstrName; }

    /** Returns one of the enum entries by the ENUM ID (if there is no match, UNKNOWN is returned). **/
    static public eDeviceRegistrationTypeEnumerator getByEnumID(int intEnumID) {
        for (eDeviceRegistrationTypeEnumerator deviceRegistrationTypeEnum : eDeviceRegistrationTypeEnumerator.values()) {
            if (intEnumID==deviceRegistrationTypeEnum.getEnumID()) {
                return deviceRegistrationTypeEnum;
            }
        }
        return UNKNOWN;
    }

    /** Returns one of the enum entries by the ENUM NAME (if there is no match, UNKNOWN is returned). **/
    static public eDeviceRegistrationTypeEnumerator getByName(String strTypeName) {
        for (eDeviceRegistrationTypeEnumerator deviceRegistrationTypeEnum : eDeviceRegistrationTypeEnumerator.values()) {
            if (TextUtils.isEmpty(strTypeName)) {
                if (TextUtils.isEmpty(deviceRegistrationTypeEnum.getName())) {
                    return deviceRegistrationTypeEnum;
                }
            } else {
                if (strTypeName.equalsIgnoreCase(deviceRegistrationTypeEnum.getName())) {
                    return deviceRegistrationTypeEnum;
                }
            }
        }
        return UNKNOWN;
    }

}
