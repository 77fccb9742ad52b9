package uk.co.ixnenex.sdk.api;

import android.text.TextUtils;

/**
 * ERROR (0) covers errors with no code, UNKNOWN (-1) is never returned by the lookups below, and
 * unmatched codes map to ERROR instead.
 */
public enum eResultCodeEnumerator {
    UNKNOWN  (  -1,  "Unknown Error"),
    ERROR  (  0,  "Error"),                 //all errors that dont have a code
    SUCCESS  (  10,  "Action successful"),       //success
    USER_NAME_NOT_FOUND  (  20,  "Username/Email not found"),       //no user found for provided name
    USER_ID_NOT_FOUND  (  21,  "User ID not found"),       //no user found for provided uid
    USER_NAME_IN_USE  (  22,  "Username or Email already in use"),       //username/email is in use by another user
    EMAIL_NOT_VERIFIED  (  23,  "User has an email address but it has not been verified, they need to check their inbox for a link"),       //user's email address has not been verified yet
    MOBILE_NOT_VERIFIED  (  24,  "User has a mobile phone but it has not been verified"),       //User has a mobile phone but it has not been verified
    DEVICE_REQUIRED  (  25,  "This method, user, or brand require that device instance parameters are provided but they were missing from the request. Try again but pass device parameters"),   //request must include device instance params
    AUTH_KEY_INVALID  (  31,  "Auth Key not valid"),        //authentication is no longer valid or is wrong
    DEVICE_KEY_WRONG  (  32,  "Device Key not valid"),      //for encrypted request with bad/unsupported public key
    DEVICE_NOT_REGISTERED  (  33,  "Not registered, device needs to call Device Registration method again"),  //calls with non-reg need to be reregisterd to get correct response
    TFA_REQUIRED  (  34,  "2nd form factor authentication is required for this device and an TOTP code has been issued according to the users configured 2FA method"),  //2nd form factor authentication is required, or missing, and an TOTP code has been issued according to the users configured 2FA method
    OTP_REQUIRED  (  35,  "Onetime passcode is required"),  //Onetime passcode is required

    ACCESS_DENIED  (  40,  "Access Denied"),     //credentials valid but permission has just been denied
    PERMISSION_DENIED  (  41,  "User Lacking Security Permission"),     //the acting user being requested doesnt have permission to access the subject of their request
    ACCOUNT_BLOCKED  (  42,  "User has had too many failed login attempts and account has been blocked. Can reset by administrator or via password reset process."),     //login blocked due to excessive failed login attempts. can be reset by administrator or via password reset process
    CHOOSE_ACCOUNT  (  43,  "Choose Account"),     //user needs to choose which account to login to

    ITEM_NOT_FOUND  (  50,  "Not Found"),     //some subject data was not found
    VALIDATION_ERROR               (  60,  "Validation check failed"),     //update was rejected for validation reasons

    /**
     * This is the last constant; the semicolon ends the list, so new codes must be added before
     * it.
     */
    LOCATION_WRONG              (  70,  "Location check has failed. Device is out of geo-bounds. Please move into valid geo-fence range");     //device location is outside the valid geo-fence

    private final int mintEnumID;
    private final String mstrName;

    eResultCodeEnumerator(int intEnumID, String strName) {
        mintEnumID = intEnumID;
        mstrName = strName;
    }

    public int getEnumID()          { return mintEnumID; }

    public String getName()        { return mstrName; }

    /** Returns one of the enum entries by the ENUM ID (if there is no match, ERROR is returned). **/
    static public eResultCodeEnumerator getByEnumID(int intEnumID) {
        for (eResultCodeEnumerator resultCodeEnum : eResultCodeEnumerator.values()) {
            if (intEnumID==resultCodeEnum.getEnumID()) {
                return resultCodeEnum;
            }
        }
        return ERROR;
    }

    /** Returns one of the enum entries by the ENUM NAME (if there is no match, ERROR is returned). **/
    static public eResultCodeEnumerator getByName(String strTypeName) {
        for (eResultCodeEnumerator resultCodeEnum : eResultCodeEnumerator.values()) {
            if (TextUtils.isEmpty(strTypeName)) {
                if (TextUtils.isEmpty(resultCodeEnum.getName())) {
                    return resultCodeEnum;
                }
            } else {
                if (strTypeName.equalsIgnoreCase(resultCodeEnum.getName())) {
                    return resultCodeEnum;
                }
            }
        }
        return ERROR;
    }

}
