/*
 * Holds a value and a colour code stored in JSON under the short keys "vl" and "cl", with Gson
 * helpers to read and write it.
 */
package uk.co.ixnenex.sdk.widget.questionnaire;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class cDatasetBadge {

    //region Variables
    @SerializedName(value = "vl")
    public String Value;

    @SerializedName(value = "cl")
    public String ColorCode;
    //endregion

    //region Public Methods
    public static cDatasetBadge fromJson(String strJson) {
        Gson oGson = new GsonBuilder().create();
        return oGson.fromJson(strJson, cDatasetBadge.class);
    }

    public String toJson() {
        Gson oGson = new GsonBuilder().create();
        return oGson.toJson(this);
    }
    //endregion
}
