/*
 * Bank list response: the base result fields plus a public list of banks read from key banks. Each
 * bank is parsed with the cGCBank mappings, and the list is null when the key is absent.
 */
package uk.co.ixnenex.sdk.api.DTO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import uk.co.ixnenex.sdk.api.DAO.cGCBank;

public class cGetGCBankListResponse extends cAPIResponse {

    @SerializedName("banks")
    public ArrayList<cGCBank> BankList;

    public static cGetGCBankListResponse fromJson(String jsonString) {
        Gson mobjGSON = new GsonBuilder()
                .create();

        return mobjGSON.fromJson(jsonString, cGetGCBankListResponse.class);
    }

}
