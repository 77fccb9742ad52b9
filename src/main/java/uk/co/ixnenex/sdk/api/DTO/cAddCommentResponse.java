/*
 * Comment-add response carrying the new comment ID from key cmid; Gson fills the base result
 * fields from the same JSON.
 */
package uk.co.ixnenex.sdk.api.DTO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class cAddCommentResponse extends cAPIResponse {

    private int cmid;

    public int getCMID() {
        return cmid;
    }

    public static cAddCommentResponse fromJson(String jsonString)
    {
        Gson mobjGSON = new GsonBuilder()
                .create();

        return mobjGSON.fromJson(jsonString, cAddCommentResponse.class);
    }



}
