/*
 * Request body for posting a sales order, written to JSON with keys poref and groups.
 */
package uk.co.ixnenex.sdk.api.DTO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import uk.co.ixnenex.sdk.data.cSalesOrderItemGroup;

public class cPostSalesOrderRequest {

    @SerializedName("poref")
    public String PurchaseOrderRef;

    @SerializedName("groups")
    public ArrayList<cSalesOrderItemGroup> ItemGroupList;

    /**
     * Default Gson leaves out null fields, so a null reference or group list is omitted from the
     * output rather than written as null.
     */
    public String toJson() {
        Gson mobjGSON = new GsonBuilder()
                .create();
        return mobjGSON.toJson(this);
    }

}
