/*
 * Device registration response: the base result fields plus status, device record ID, sign-up code
 * and device name, each read from a JSON key equal to its field name.
 */
package uk.co.ixnenex.sdk.api.DTO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import uk.co.ixnenex.sdk.api.eRegistrationStatusTypeEnumerator;

public class cDeviceRegistrationResponse extends cAPIResponse {

    private int status;
    private int diid;
    private String signupCode;
    private String name;


    /**
     * Converts the stored status number through the enum lookup on each call; the number is 0 when
     * status was absent.
     */
    public eRegistrationStatusTypeEnumerator getRegistrationStatus() {
        return eRegistrationStatusTypeEnumerator.getByEnumID(status);
    }

    public int getDeviceRecordID() {
        return diid;
    }

    public String getSignUpCode() {
        return signupCode;
    }

    public String getDeviceName() {
        return name;
    }

    public static cDeviceRegistrationResponse fromJson(String jsonString)
    {
        Gson mobjGSON = new GsonBuilder()
                .create();

        return mobjGSON.fromJson(jsonString, cDeviceRegistrationResponse.class);
    }


}
