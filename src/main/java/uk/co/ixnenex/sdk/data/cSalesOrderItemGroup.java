package uk.co.ixnenex.sdk.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A named group of sales order lines, where ID is read from "soigid".
 */
public class cSalesOrderItemGroup {

    /** the id of the sales order this item belongs to
     *
     */
    @SerializedName("soid")
    public int SOID;

    /** the id of this group
     *
     */
    @SerializedName("soigid")
    public int ID;

    /** the internal name to identify the new group
     *
     */
    @SerializedName("name")
    public String Name;

    /** the description or external name (title) of this group
     *
     */
    @SerializedName("desc")
    public String Desc;

    /**
     * The lines in this group; null when the JSON has no "items" key, since nothing here creates
     * the list.
     */
    @SerializedName("items")
    public ArrayList<cSalesOrderItem> ItemList;



}
