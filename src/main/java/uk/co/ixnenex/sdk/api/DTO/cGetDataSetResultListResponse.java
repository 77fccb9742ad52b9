/*
 * Data-set result response: forms from key results, feature type numbers from feats and a total
 * from resultcount, on top of the base result fields.
 */
package uk.co.ixnenex.sdk.api.DTO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import uk.co.ixnenex.sdk.widget.questionnaire.cQuestionnaireForm;

public class cGetDataSetResultListResponse extends cAPIResponse {

    /**
     * Reported by the server, not counted here, so it need not match getResults().size().
     */
    private int resultcount;
    private int formsversion;
    private ArrayList<Integer> feats;
    private ArrayList<cQuestionnaireForm> results;

    public ArrayList<cQuestionnaireForm> getResults() {
        return results;
    }

    public ArrayList<Integer> getFeatureTypes() {
        return feats;
    }

    public int getCount() {
        return resultcount;
    }


    public static cGetDataSetResultListResponse fromJson(String jsonString) {
        Gson mobjGSON = new GsonBuilder()
                .create();

        return mobjGSON.fromJson(jsonString, cGetDataSetResultListResponse.class);
    }
}
