/*
 * Tag counters for a bank: check-in, customer and item counts plus a string tag ID, mapped to JSON
 * keys checkIn, custCount, itemCount and TGID.
 */
package uk.co.ixnenex.sdk.api.DAO;

import com.google.gson.annotations.SerializedName;

public class cGCTag {

    @SerializedName("checkIn")
    public int CheckIn;

    @SerializedName("custCount")
    public int CustomerCount;

    @SerializedName("itemCount")
    public int ItemCount;

    @SerializedName("TGID")
    public String TagID;


}
