/*
 * Sales order details read from JSON keys soid, poref, groups and ungroupeditems and exposed
 * through getters. The ungrouped items can be replaced, and toJson writes the whole object back
 * out under the same keys.
 */
package uk.co.ixnenex.sdk.api.DAO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import uk.co.ixnenex.sdk.data.cSalesOrderItem;
import uk.co.ixnenex.sdk.data.cSalesOrderItemGroup;

public class cGetSalesOrderDetails {

    @SerializedName("soid")
    private int mintSOID;

    @SerializedName("poref")
    private String mstrPurchaseOrderRef;

    /**
     * Starts as an empty list, so getItemGroups is not null when groups is absent from the JSON.
     */
    @SerializedName("groups")
    private ArrayList<cSalesOrderItemGroup> marrGroups = new ArrayList<>();

    /**
     * Has no initial value, so getUngroupedItems returns null until ungroupeditems is parsed or
     * setUngroupedItems is called.
     */
    @SerializedName("ungroupeditems")
    private ArrayList<cSalesOrderItem> marrUngroupedItems;

    public int getID() {
        return mintSOID;
    }

    public String getPurchaseOrderRef() {
        return mstrPurchaseOrderRef;
    }

    public ArrayList<cSalesOrderItemGroup> getItemGroups() {
        return marrGroups;
    }

    public ArrayList<cSalesOrderItem> getUngroupedItems() {
        return marrUngroupedItems;
    }

    /**
     * Replaces the list reference, not its contents; the getters hand back the live lists, so
     * changes made through them also show in a later toJson.
     */
    public void setUngroupedItems(ArrayList<cSalesOrderItem> pUngroupedItems) {
        marrUngroupedItems = pUngroupedItems;
    }

    public String toJson() {
        Gson mobjGSON = new GsonBuilder()
                .create();
        return mobjGSON.toJson(this);
    }
}
