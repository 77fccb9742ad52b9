/*
 * Lists the result codes an operation can report, each pairing an int code with a message. The
 * codes can be turned back into constants by number or by exact message text. Unlike UNKNOWN,
 * ERROR is what both lookups return when nothing matches.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.text.TextUtils;

public enum eResultCodeEnumerator {
    /**
     * UNKNOWN (-1) comes back from getByEnumID only when -1 is passed in; any other unmatched
     * value lands on ERROR (0) instead.
     */
    UNKNOWN(-1, "Unknown Error"), ERROR(0, "Error"),
    INTERNET_ERROR(1, "Internet Error"),
    SUCCESS(10, "Action successful"),
    USER_NAME_NOT_FOUND(20, "Username not found"),
    USER_ID_NOT_FOUND(21, "User ID not found"),
    USER_NAME_IN_USE(22, "Username or Email already in use"),
    EMAIL_NOT_VERIFIED(23, "Your email address has not been verified, please check your inbox for your welcome email and tap on the verify email link."),
    PASSWORD_INCORRECT(30, "Password incorrect"),
    AUTH_KEY_INVALID(31, "Auth Key not valid"),
    DEVICE_KEY_INVALID(32, "Device Key not valid"),
    TASK_NOT_FOUND(40, "Task not found"),
    USER_LACK_SECURITY_PERMISSION(41, "User Lacking Security Permission"),
    ITEM_NOT_FOUND(100, "Item Not Found"),
    RAMTAC_OFFLINE(101, "Ramtac Offline"),
    FEATURE_OFFLINE(102, "Feature is offline, OOH (out of Hours"),
    UNAPPROVED(103, "You account is awaiting approval, please try again at a later date"),
    NOT_ACTIVE(104, "Job is not in active status, Cannot update")
    ;

    private final int mintEnumID;
    private final String mstrName;

    eResultCodeEnumerator(final int enumID, final String name){
        mintEnumID = enumID;
        mstrName = name;
    }

    public int getEnumID() {
        return mintEnumID;
    }

    public String getName() {
        return mstrName;
    }

    /**
     * This is a linear scan with an exact int comparison. getByEnumID(30) gives
     * PASSWORD_INCORRECT, while getByEnumID(5) matches nothing and returns ERROR.
     */
    public static eResultCodeEnumerator getByEnumID(final int enumID){
        for(eResultCodeEnumerator value : values()){
            if(enumID == value.getEnumID()){
                return value;
            }
        }
        return ERROR;
    }
    /**
     * The whole message must match, ignoring case, so "password incorrect" gives
     * PASSWORD_INCORRECT. No message is empty, so null or empty input returns ERROR, as does any
     * partial text.
     */
    public static eResultCodeEnumerator getByName(final String name){
        for(eResultCodeEnumerator value : values()){
            if(TextUtils.isEmpty(name)){
                if(TextUtils.isEmpty(value.getName())){
                    return value;
                }
            }else {
                if(name.equalsIgnoreCase(value.getName())){
                    return value;
                }
            }
        }
        return ERROR;
    }
}
