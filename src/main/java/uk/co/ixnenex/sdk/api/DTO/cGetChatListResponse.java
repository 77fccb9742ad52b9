/*
 * Chat list response holding the chat groups from key chats, beside the base result fields;
 * getResults returns that list, which is null when the key is absent.
 */
package uk.co.ixnenex.sdk.api.DTO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import uk.co.ixnenex.sdk.widget.chat.cChatGroup;

public class cGetChatListResponse extends cAPIResponse {

    private ArrayList<cChatGroup> chats;

    public ArrayList<cChatGroup> getResults() {
        return chats;
    }

    public static cGetChatListResponse fromJson(String jsonString) {
        Gson mobjGSON = new GsonBuilder()
                .create();

        return mobjGSON.fromJson(jsonString, cGetChatListResponse.class);
    }
}
