/*
 * Fetches per-product stock usage over the last 7 and 30 days and returns it as a list of
 * cStockOrderPartItem objects. Send posts an empty body with authentication headers and reads the
 * reply. On HTTP 200 it hands the JSON text to the inherited mParseResponse. The ParseResponse
 * override fills marrResults only when the error code is SUCCESS. Callers read the list through
 * getResults once Send returns.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.database.extended.cStockOrderPartItem;
import uk.co.ixnenex.hydraquip.processclasses.eResultCodeEnumerator;
import uk.co.ixnenex.sdk.cHTTPHelper;

/**
 * Gets the stock used per product over the last 7 and 30 days.
 */
public class cGetStockLastUsedDays extends aWebserviceMethod
{
    private static final String TAG = "cGetStckLstUsdDys";

    private static final String kMETHOD_URL = "stock-used.aspx";

    private static final String kJSON_RES_PRODUCTS = "products";
    private static final String kJSON_RES_PRID = "prid";
    private static final String kJSON_RES_U7 = "u7";
    private static final String kJSON_RES_U30 = "u30";


    /**
     * Static, so Send calls on every instance of this class run one at a time.
     */
    private static final Object moThreadingLock = new Object();

    /**
     * Null until the first Send. Each Send replaces it with a fresh empty list, so results from an
     * earlier call are dropped.
     */
    private ArrayList<cStockOrderPartItem> marrResults;

    public cGetStockLastUsedDays() throws Exception
	{
		super();
	}

    public ArrayList<cStockOrderPartItem> getResults() { return marrResults; }

    public boolean Send(Context oContext)
    {
        try
        {
            synchronized (moThreadingLock)
            {
                mintErrorCode = eResultCodeEnumerator.UNKNOWN.getEnumID();
                mstrError = null;
                marrResults = new ArrayList<cStockOrderPartItem>();

                StringBuilder oPostData = new StringBuilder();

                HttpURLConnection urlConnection = createAPIMethodConnection(kMETHOD_URL, oPostData.toString(), oContext);
                // Headers have to be added before connect(), because HttpURLConnection rejects
                // request properties once it is connected.
                addDbxAuthenticationHeaders(urlConnection, oContext);
                urlConnection.connect();

                StringBuilder oStrResponse = cHTTPHelper.ReadHttpResponseStream(urlConnection);

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    String strJSON = oStrResponse.toString();

                    return mParseResponse(TAG, "Send", strJSON, oContext);
                }
                else
                    mHandleURLConnectionResponseCode(TAG, "Send", oContext, urlConnection.getResponseCode());

                return false;
            }
        }
        catch (Exception e)
        {
            mHandleException(TAG, "Send", oContext, e);
        }

        return false;
    }

	@Override
	public boolean ParseResponse(JSONObject oJSON, Context oContext) throws Exception
	{
        // Returns false when the products key is missing or its array is empty, even though the
        // status is SUCCESS.
        if (mintErrorCode == eResultCodeEnumerator.SUCCESS.getEnumID())
        {
            if (oJSON.has(kJSON_RES_PRODUCTS))
            {
                JSONArray arrProducts = oJSON.getJSONArray(kJSON_RES_PRODUCTS);
                if (arrProducts != null && arrProducts.length() > 0)
                {
                    for (int i = 0; i < arrProducts.length(); i++)
                    {
                        JSONObject oProduct = arrProducts.getJSONObject(i);
                        cStockOrderPartItem oItem = new cStockOrderPartItem();

                        // Each product must carry prid, u7 and u30. A missing key makes getString
                        // or getDouble throw, which leaves marrResults holding only the items read
                        // so far. Example: {"products":[{"prid":"P1","u7":2,"u30":9.5}]} gives one
                        // item with Last7DaysUsed 2.0 and Last30DaysUsed 9.5.
                        oItem.PRID = oProduct.getString(kJSON_RES_PRID);
                        oItem.Last7DaysUsed = oProduct.getDouble(kJSON_RES_U7);
                        oItem.Last30DaysUsed = oProduct.getDouble(kJSON_RES_U30);

                        marrResults.add(oItem);
                    }

                    return true;
                }
            }
        }
        return false;
	}
}
