/*
 * Pin set response: the list under the hyphenated key pin-set, which needs the SerializedName
 * because it is not a valid Java name, plus the base result fields.
 */
package uk.co.ixnenex.sdk.api.DTO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import uk.co.ixnenex.sdk.api.DAO.cSSLPinSet;

public class cGetSSLPinSetResponse extends cAPIResponse {

    @SerializedName("pin-set")
    private ArrayList<cSSLPinSet> arrPinSets;

    /**
     * Null when pin-set is absent.
     */
    public ArrayList<cSSLPinSet> getResults() {
        return arrPinSets;
    }


    public static cGetSSLPinSetResponse fromJson(String jsonString) {
        Gson mobjGSON = new GsonBuilder()
                .create();

        return mobjGSON.fromJson(jsonString, cGetSSLPinSetResponse.class);
    }

}
