/*
 * Product list response whose products key holds a nested object with its own count and items.
 * That object is parsed into cGetProductList beside the base result fields.
 */
package uk.co.ixnenex.sdk.api.DTO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import uk.co.ixnenex.sdk.api.DAO.cGetProductList;

public class cGetProductListResponse extends cAPIResponse {

    private cGetProductList products;

    public cGetProductList getProducts() {
        return products;
    }

    public static cGetProductListResponse fromJson(String jsonString) {
        Gson mobjGSON = new GsonBuilder()
                .create();

        return mobjGSON.fromJson(jsonString, cGetProductListResponse.class);
    }

}
