/*
 * Common response envelope that the other response classes here extend: a numeric result code, a
 * message, an auth key, a second-factor type and a push-token flag, parsed from JSON with plain
 * Gson. Callers check IsSuccessful or IsAuthFailure, then read getErrorMessage for text to show.
 * The code and the factor type become enum values only when asked for, through the enum lookups.
 */
package uk.co.ixnenex.sdk.api.DTO;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import uk.co.ixnenex.sdk.api.eMultiFactorTypeEnumerator;
import uk.co.ixnenex.sdk.api.eResultCodeEnumerator;

public class cAPIResponse {

    @SerializedName("result")
    private int result;

    @SerializedName("message")
    private String message;

    @SerializedName("auth-key")
    private String authkey;

    /**
     * Stays 0 when mfa2type is absent; getMultiFactorType maps it through the enum lookup on each
     * call.
     */
    @SerializedName("mfa2type")
    private int mfa2type;

    private boolean Success;

    /**
     * Has no SerializedName, so Gson fills it from a JSON key named pshtkn; it is false when
     * absent.
     */
    private boolean pshtkn;

    public int getResult() {
        return result;
    }

    public eResultCodeEnumerator getResultCode() {
        return eResultCodeEnumerator.getByEnumID(result);
    }

    public String getMessage() {
        return message;
    }

    public boolean IsSuccessful() {
        return result == eResultCodeEnumerator.SUCCESS.getEnumID();
    }

    /**
     * ERROR and VALIDATION_ERROR return the server message, or "Unknown Error" when it is empty;
     * any other code, success included, returns that code's enum name.
     */
    public String getErrorMessage() {
        if (result == eResultCodeEnumerator.ERROR.getEnumID() || result == eResultCodeEnumerator.VALIDATION_ERROR.getEnumID()) {
            if (!TextUtils.isEmpty(message))
                return message;
            return "Unknown Error";
        }

        return eResultCodeEnumerator.getByEnumID(result).getName();

    }


    public static cAPIResponse fromJson(String jsonString) {
        Gson mobjGSON = new GsonBuilder()
                .create();

        return mobjGSON.fromJson(jsonString, cAPIResponse.class);
    }

    /**
     * Eight codes count as auth failures; every other code, general errors included, returns
     * false.
     */
    public boolean IsAuthFailure() {
        switch (getResultCode()) {
            case ACCESS_DENIED:
            case AUTH_KEY_INVALID:
            case DEVICE_KEY_WRONG:
            case DEVICE_NOT_REGISTERED:
            case USER_NAME_NOT_FOUND:
            case USER_ID_NOT_FOUND:
            case USER_NAME_IN_USE:
            case PERMISSION_DENIED:
                return true;
        }
        return false;
    }

    public String getAuthkey() {
        return authkey;
    }

    public boolean RefreshPushToken() {
        return pshtkn;
    }

    public eMultiFactorTypeEnumerator getMultiFactorType() {
        return eMultiFactorTypeEnumerator.getByEnumID(mfa2type);
    }


}
