/*
 * Module list response holding the module numbers from key modules, null when absent, with the
 * base result fields read from the same JSON.
 */
package uk.co.ixnenex.sdk.api.DTO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class cGetModuleResponse extends cAPIResponse {

    private ArrayList<Integer> modules;

    public ArrayList<Integer> getModules() {
        return modules;
    }

    public static cGetModuleResponse fromJson(String jsonString) {
        Gson mobjGSON = new GsonBuilder()
                .create();

        return mobjGSON.fromJson(jsonString, cGetModuleResponse.class);
    }
}
