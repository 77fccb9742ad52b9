/*
 * Sales order details response wrapping one nested cGetSalesOrderDetails object from key details,
 * parsed with that class's key mappings next to the base result fields.
 */
package uk.co.ixnenex.sdk.api.DTO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import uk.co.ixnenex.sdk.api.DAO.cGetSalesOrderDetails;

public class cGetSalesOrderDetailsResponse extends cAPIResponse {

    private cGetSalesOrderDetails details;

    public cGetSalesOrderDetails getDetails() {
        return details;
    }

    public static cGetSalesOrderDetailsResponse fromJson(String jsonString) {
        Gson mobjGSON = new GsonBuilder()
                .create();

        return mobjGSON.fromJson(jsonString, cGetSalesOrderDetailsResponse.class);
    }
}
