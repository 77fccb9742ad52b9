/*
 * Form list response holding the forms from key results and a number from resultcount, which
 * getMaxResults returns unchanged.
 */
package uk.co.ixnenex.sdk.api.DTO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import uk.co.ixnenex.sdk.widget.questionnaire.cQuestionnaireForm;

public class cGetFormListResponse extends cAPIResponse {

    /**
     * Stays 0 when absent; it is not derived from the list length.
     */
    private int resultcount;
    private ArrayList<cQuestionnaireForm> results;

    public ArrayList<cQuestionnaireForm> getResults() {
        return results;
    }

    public int getMaxResults() {
        return resultcount;
    }

    public static cGetFormListResponse fromJson(String jsonString) {
        Gson mobjGSON = new GsonBuilder()
                .create();

        return mobjGSON.fromJson(jsonString, cGetFormListResponse.class);
    }

}
