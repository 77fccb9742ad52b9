/*
 * Asks the web service for job counts for one customer and exposes the parsed list and the lastjob
 * value as public fields. Send posts the CUID with authentication headers under a class-wide lock
 * and hands the body to mParseResponse. ParseResponse acts only when mintErrorCode is SUCCESS, and
 * it fills results and lastJobDays from the reply.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.processclasses.cSalesCallJobCount;
import uk.co.ixnenex.hydraquip.processclasses.eResultCodeEnumerator;
import uk.co.ixnenex.sdk.cHTTPHelper;

public class cGetJobCountForCustomer extends aWebserviceMethod
{
    // PUBLIC PROPERTIES
    public ArrayList<cSalesCallJobCount> results = null;
    /**
     * Read with getInt from the lastjob key; it keeps its earlier value when the key is absent.
     */
    public int lastJobDays = 0;

    // CONSTANTS
    private static final String TAG = "cGetJobCntCust";

    // Request constants
    private static final String kREQ_CUID = "CUID";

    // JSON response constants
    private static final String kJSON_KEY_RESULTS = "results";
    private static final String kJSON_KEY_LASTJOBDAYS = "lastjob";

    private static final String kMETHOD_URL = "get-job-count-for-customer.ashx";
    /**
     * Static and shared by all instances, so their Send calls run one at a time.
     */
    private static final Object moThreadingLock = new Object();

    // Constructors
    public cGetJobCountForCustomer() throws Exception
    {
        super();
    }

    public boolean Send(Context oContext, int intCUID)
    {
        try
        {
            synchronized (moThreadingLock)
            {
                // Reset properties for a fresh job
                mintErrorCode = eResultCodeEnumerator.UNKNOWN.getEnumID();
                mstrError = null;

                // Build the request
                StringBuilder strbData = new StringBuilder();
                // A CUID of 0 or below leaves the body empty, so the request carries no customer
                // ID.
                if (intCUID > 0)
                    strbData.append(encode(kREQ_CUID) + "=" + intCUID);

                // Send the request
                HttpURLConnection oURLConnection = createAPIMethodConnection(kMETHOD_URL, strbData.toString(), oContext);
                // Headers are added before connect, because they cannot be set once the connection
                // is open.
                aWebserviceMethod.addDbxAuthenticationHeaders(oURLConnection, oContext);
                oURLConnection.connect();

                // Get the response
                StringBuilder strbResponse = cHTTPHelper.ReadHttpResponseStream(oURLConnection);
                int intResponseCode = oURLConnection.getResponseCode();
                if (intResponseCode == HttpURLConnection.HTTP_OK)
                {
                    // Process the response
                    return mParseResponse(TAG, "Send", strbResponse.toString(), oContext);
                }
                else
                {
                    // Handle bad response code
                    mHandleURLConnectionResponseCode(TAG, "Send", oContext, intResponseCode);
                }
            }
        }
        catch (Exception ex)
        {
            mHandleException(TAG, "Send", oContext, ex);
        }

        // Reached after a non-200 code or a caught exception.
        return false;
    }

    public boolean ParseResponse(JSONObject poJSON, Context oContext) throws Exception
    {
        if (mintErrorCode == eResultCodeEnumerator.SUCCESS.getEnumID())
        {
            // parse the json
            if (poJSON.has(kJSON_KEY_RESULTS))
            {
                JSONArray jsonArr = poJSON.getJSONArray(kJSON_KEY_RESULTS);
                if (jsonArr != null && jsonArr.length() > 0)
                {
                    // A new list for each non-empty reply replaces any earlier one, and
                    // cSalesCallJobCount.ParseJSON fills its entries in array order.
                    results = new ArrayList<>();

                    for (int i = 0; i < jsonArr.length(); i++)
                    {
                        JSONObject j = jsonArr.getJSONObject(i);
                        cSalesCallJobCount salesCallJobCount = new cSalesCallJobCount();
                        salesCallJobCount.ParseJSON(j);
                        results.add(salesCallJobCount);
                    }
                }
            }

            if (poJSON.has(kJSON_KEY_LASTJOBDAYS))
            {
                lastJobDays = poJSON.getInt(kJSON_KEY_LASTJOBDAYS);
            }

            // True for any successful reply, whichever keys were present.
            return true;
        }
        else
            return false;
    }
}
