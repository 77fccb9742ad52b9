package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.database.extended.cStockLevelItem;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eResultCodeEnumerator;
import uk.co.ixnenex.sdk.cHTTPHelper;

/**
 * Requests the products changed since a given time and collects them as stock level items, along
 * with the server time to use for the next request.
 */
public class cProductChanges extends aWebserviceMethod {

    /*Define String for debuging the class*/
    private static final String TAG = "cProd.changes";

    /*Define properties for the class*/
    private String mstrTime = null;
    public String Time() { return mstrTime; }

    private ArrayList<cStockLevelItem> marrProducts = null;
    public ArrayList<cStockLevelItem> Products() { return marrProducts; }

    /*Define queue object for threading*/
    private static final Object moThreadingLock = new Object();

    /*Define method constants*/
    private static final String kMETHOD_URL = "product-changes.aspx";

    /*Define constants for the request fields*/
    private static final String kREQ_DEVICEID = "deviceid";

    /*Define constants for the JSON response fields*/
    private static final String kJSON_ELM_RESULT = "result";
    private static final String kJSON_ELM_MESSAGE = "message";
    private static final String kJSON_ELM_TIME = "time";
    private static final String kJSON_ELM_PRODUCTS = "products";


    /*Public Constructor*/
    public cProductChanges() throws Exception {
        super();
    }

    /*Public Procedure to send request*/
    public boolean Send(String strLastUpdateTime, Context oContext) {

        try {
            // The lock is static, so only one product changes request runs at a time across all
            // instances.
            synchronized (moThreadingLock) {

                mintErrorCode = eResultCodeEnumerator.UNKNOWN.getEnumID();
                mstrError = null;
                // The list is replaced on every call, so a failed or empty response leaves
                // Products() empty rather than holding the previous call's results.
                marrProducts = new ArrayList<>();

                StringBuilder sbResponse = null;
                HttpURLConnection oConnection = null;

                /*Build the URL parameter values*/
                String strRequestDataEnc =
                        "time=" + encode(strLastUpdateTime);

                /*Create the connection to the method on the API*/
                oConnection =
                        createAPIMethodConnection(kMETHOD_URL, strRequestDataEnc, oContext);

                /*Add authentication info to the connection object*/
                addDbxAnonymousHeaders(cUser.getRepID(oContext), oConnection, oContext);

                /*Set the headers; the parameters travel in the URL so the body is empty*/
                oConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The parameters travel in the URL, so the declared body length is always zero.
                oConnection.setRequestProperty("Content-Length", String.valueOf("".getBytes().length));
                oConnection.connect();

                /*Build a string from the returned http response stream
                * as this should be a string containing a json object*/
                sbResponse = cHTTPHelper.ReadHttpResponseStream(oConnection);
                // The response body is read before the status code is checked, so a non-200 reply
                // is consumed too.
                if (oConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    /*Parse the response to get the changed products*/
                    return mParseResponse(TAG, "Send", sbResponse.toString(), oContext);

                } else {

                    mHandleURLConnectionResponseCode(TAG, "Send", oContext, oConnection.getResponseCode());
                    return false;
                }
            }
        } catch (Exception ex) {
            // Any exception, including a null connection or a parse failure, ends as false with
            // the message kept in mstrError.
            Log.e(TAG, "error", ex);
            mstrError = "cProductChanges Error: " + ex.getMessage();
            return false;
        }
    }

    /*Procedure to parse the JSON*/
    @Override
    public boolean ParseResponse(JSONObject oJSON, Context oContext) throws Exception {

        // mintErrorCode is set before this is called, so a non-success result code returns false
        // without reading any fields.
        if (mintErrorCode == eResultCodeEnumerator.SUCCESS.getEnumID()) {

            // An absent or empty time leaves any earlier value of Time() unchanged, because
            // mstrTime is not reset in Send.
            if (oJSON.has(kJSON_ELM_TIME) && !TextUtils.isEmpty(oJSON.getString(kJSON_ELM_TIME))) {
                mstrTime = oJSON.getString(kJSON_ELM_TIME);
            }

            if (oJSON.has(kJSON_ELM_PRODUCTS)) {
                JSONArray oJSONLookups = (oJSON.getJSONArray(kJSON_ELM_PRODUCTS));

                cStockLevelItem oProduct;
                JSONObject oJSONMResult;
                for (int i = 0; i < oJSONLookups.length(); i++) {
                    oJSONMResult = oJSONLookups.getJSONObject(i);
                    oProduct = new cStockLevelItem();
                    oProduct.ParseJSON(oJSONMResult, oContext);
                    // Items without a product ID are dropped, so Products() can hold fewer entries
                    // than the response array.
                    if (!TextUtils.isEmpty(oProduct.ProductID)) {
                        marrProducts.add(oProduct);
                    }
                }
            }

            // Success is reported even when the products array is missing, which leaves the list
            // empty.
            return true;

        } else {
            return false;
        }
    }

}
