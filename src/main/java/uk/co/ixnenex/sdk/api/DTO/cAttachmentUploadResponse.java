/*
 * Upload response adding the ID from key faid to the base result fields; its fromJson hides the
 * base one, so the subclass field is filled too.
 */
package uk.co.ixnenex.sdk.api.DTO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class cAttachmentUploadResponse extends cAPIResponse {

    private int faid;

    public int getFAID() {
        return faid;
    }

    public static cAttachmentUploadResponse fromJson(String jsonString)
    {
        Gson mobjGSON = new GsonBuilder()
                .create();

        return mobjGSON.fromJson(jsonString, cAttachmentUploadResponse.class);
    }


}
