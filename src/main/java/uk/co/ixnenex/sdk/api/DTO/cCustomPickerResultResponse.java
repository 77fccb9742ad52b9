/*
 * Picker search response holding the entries and a result count, read from keys results and
 * resultcount by field name.
 */
package uk.co.ixnenex.sdk.api.DTO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import uk.co.ixnenex.sdk.api.DAO.cCustomPickerResult;

public class cCustomPickerResultResponse extends cAPIResponse {

    /**
     * Read separately from the list, so it need not equal results.size(); it stays 0 when absent.
     */
    private int resultcount;
    private ArrayList<cCustomPickerResult> results;

    public ArrayList<cCustomPickerResult> getResults() {
        return results;
    }

    public int getResultCount() {
        return resultcount;
    }

    public static cCustomPickerResultResponse fromJson(String jsonString) {
        Gson mobjGSON = new GsonBuilder()
                .create();

        return mobjGSON.fromJson(jsonString, cCustomPickerResultResponse.class);
    }
}
