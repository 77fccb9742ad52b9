/*
 * Store settings response: name, language, minimum and maximum customer and item counts, a
 * visibility flag, a return-validation flag and the store's banks. All are public fields mapped to
 * short JSON keys.
 */
package uk.co.ixnenex.sdk.api.DTO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

import uk.co.ixnenex.sdk.api.DAO.cGCBank;

public class cGetGCStoreResponse extends cAPIResponse {

    @SerializedName("name")
    public String Name;

    @SerializedName("lang")
    public String Language;

    @SerializedName("custMin")
    public int CustomerCountMin;

    @SerializedName("custMax")
    public int CustomerCountMax;

    @SerializedName("custVis")
    public boolean CustomerCountVisible;

    @SerializedName("itemMin")
    public int ItemCountMin;

    @SerializedName("itemMax")
    public int ItemCountMax;

    @SerializedName("itemRetValidate")
    public boolean ItemReturnValidate;


    @SerializedName("banks")
    public ArrayList<cGCBank> BankList;

    /**
     * Marked transient, so Gson neither reads nor writes it. It is null after fromJson until
     * setLastUpdated is called, and it is lost if the object is serialised with Gson.
     */
    private transient Date moLastUpdated;

    public Date getLastUpdated() {
        return moLastUpdated;
    }

    public void setLastUpdated(Date pLastUpdated) {
        moLastUpdated = pLastUpdated;
    }

    public static cGetGCStoreResponse fromJson(String jsonString) {
        Gson mobjGSON = new GsonBuilder()
                .create();

        return mobjGSON.fromJson(jsonString, cGetGCStoreResponse.class);
    }


}
