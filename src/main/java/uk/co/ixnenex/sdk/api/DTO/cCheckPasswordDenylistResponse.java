/*
 * Password denylist check response: the base result fields plus the denied flag. The flag stays
 * false when the key is absent, so check IsSuccessful before trusting a false IsDenied.
 */
package uk.co.ixnenex.sdk.api.DTO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class cCheckPasswordDenylistResponse extends cAPIResponse {

    @SerializedName("denied")
    private boolean mblnDenied;

    public boolean IsDenied() {
        return mblnDenied;
    }

    public static cCheckPasswordDenylistResponse fromJson(String jsonString) {
        Gson mobjGSON = new GsonBuilder()
                .create();

        return mobjGSON.fromJson(jsonString, cCheckPasswordDenylistResponse.class);
    }

}
