/*
 * A bank record with ID, name, cubicle count and tags, mapped to JSON keys SPID, name,
 * cubicleCount and tags. It converts itself to JSON and back with a plain Gson instance.
 */
package uk.co.ixnenex.sdk.api.DAO;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class cGCBank {

    @SerializedName("SPID")
    public int BankID;

    @SerializedName("name")
    public String Name;

    @SerializedName("cubicleCount")
    public int CubicleCount;

    @SerializedName("tags")
    public ArrayList<cGCTag> TagList;

    public String toJson() {
        Gson mobjGSON = new GsonBuilder()
                .create();
        return mobjGSON.toJson(this);
    }

    public static cGCBank fromJson(String jsonString) {
        Gson mobjGSON = new GsonBuilder()
                .create();

        return mobjGSON.fromJson(jsonString, cGCBank.class);
    }

    /**
     * Falls back in order: the name if non-empty, then "Bank - 12" for BankID 12, then "Unknown"
     * when the ID is zero or negative, as it is when SPID was absent.
     */
    public String DisplayName() {
        if (!TextUtils.isEmpty(Name))
            return Name;
        if (BankID > 0)
            return "Bank - " + BankID;
        return "Unknown";
    }
}
