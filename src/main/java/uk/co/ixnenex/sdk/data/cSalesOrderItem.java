package uk.co.ixnenex.sdk.data;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

/**
 * One line of a sales order, tied to its order by SOID and to its group by SOIGID, mapped to JSON
 * by Gson.
 */
public class cSalesOrderItem {

    /** the id of the sales order this item belongs to
     *
     */
    @SerializedName("soid")
    public int SOID;

    /** the id of the item group
     *
     */
    @SerializedName("soigid")
    public int SOIGID;

    /** the ID of this line
     *
     */
    @SerializedName("soiid")
    public int ID;

    /** the ID of the product this line is for
     *
     */
    @SerializedName("prid")
    public int PRID;

    /** the fixed asset product who is connected to this product
     *
     */
    @SerializedName("faid")
    public int FAID;

    /** the product code
     *
     */
    @SerializedName("code")
    public String Code;

    /** product description
     *
     */
    @SerializedName("desc")
    public String Desc;

    /** the price of one of these items at time of purchase (or at time of asking to buy)
     *
     */
    @SerializedName("price")
    public double Price;

    /** the quantity requested / purchased for this product
     *
     */
    @SerializedName("qty")
    public double Quantity;

    /**
     * Builds a fresh Gson on each call; fields are written under their serialized names, so
     * "soiid" carries ID, not "id".
     */
    public String toJson()  {
        return new GsonBuilder().create().toJson(this);
    }

    /**
     * Keys missing from the JSON leave the int and double fields at 0 and the strings null.
     */
    public static cSalesOrderItem fromJson(String strJson){
        return  new GsonBuilder().create().fromJson(strJson,cSalesOrderItem.class);
    }

}
