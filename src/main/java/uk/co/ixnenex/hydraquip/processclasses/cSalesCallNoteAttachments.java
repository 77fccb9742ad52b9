/*
 * Maps one attachment record, an integer id and a file name, to and from JSON with Gson, using the
 * lowercase keys faid and filename set by the annotations.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class cSalesCallNoteAttachments {
    @SerializedName("faid")
    public int FAID;

    @SerializedName("filename")
    public String FileName;

    public String toJson()
    {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

    public static cSalesCallNoteAttachments fromJson(String strJson)
    {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(strJson, cSalesCallNoteAttachments.class);
    }
}
