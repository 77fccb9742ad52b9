/*
 * Single-form response: the form from key form, its ID from frid and feature type numbers from
 * feats, with the base result fields.
 */
package uk.co.ixnenex.sdk.api.DTO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import uk.co.ixnenex.sdk.widget.questionnaire.cQuestionnaireForm;

public class cGetFormResponse extends cAPIResponse {

    private int frid;
    private cQuestionnaireForm form;
    /**
     * Null when feats is absent, unlike the form ID, which defaults to 0.
     */
    private ArrayList<Integer> feats;

    public int getFRID() {
        return frid;
    }

    public cQuestionnaireForm getForm() {
        return form;
    }

    public ArrayList<Integer> getFeatureTypes() {
        return feats;
    }


    public static cGetFormResponse fromJson(String jsonString) {
        Gson mobjGSON = new GsonBuilder()
                .create();

        return mobjGSON.fromJson(jsonString, cGetFormResponse.class);
    }

}
