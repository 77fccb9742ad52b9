/*
 * Product page payload: the count from key count and the sales order items from key items;
 * Products stays null if items is absent.
 */
package uk.co.ixnenex.sdk.api.DAO;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import uk.co.ixnenex.sdk.data.cSalesOrderItem;

public class cGetProductList {

    @SerializedName("count")
    public int Count;

    @SerializedName("items")
    public ArrayList<cSalesOrderItem> Products;

}
