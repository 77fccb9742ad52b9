/*
 * System settings response: the settings list from key settings, returned by getSystemSettings and
 * null when absent, together with the base result fields.
 */
package uk.co.ixnenex.sdk.api.DTO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import uk.co.ixnenex.sdk.data.cSystemSetting;

public class cGetSystemSettingsResponse extends cAPIResponse {

    private ArrayList<cSystemSetting> settings;

    public ArrayList<cSystemSetting> getSystemSettings() {
        return settings;
    }

    public static cGetSystemSettingsResponse fromJson(String jsonString) {
        Gson mobjGSON = new GsonBuilder()
                .create();

        return mobjGSON.fromJson(jsonString, cGetSystemSettingsResponse.class);
    }
}
