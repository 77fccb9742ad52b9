/*
 * Fetches customer accounts from get-customer-accounts.aspx and turns each element of the JSON
 * results array into a cCustomerAccount in the public results list. Send opens an authenticated
 * connection with no request parameters and reads the body. On HTTP 200 it passes the body to the
 * inherited mParseResponse, whose success path fills the list through this class's ParseResponse.
 * Other statuses and any exception go to the base-class handlers, and Send returns false.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.database.extended.cCustomerAccount;
import uk.co.ixnenex.hydraquip.processclasses.eResultCodeEnumerator;
import uk.co.ixnenex.sdk.cHTTPHelper;

public class cGetCustomerAccounts extends aWebserviceMethod
{
    //region TAG
    private static final String TAG = "cGetCustomerAccounts";
    //endregion

    //region Web API Fields
    //region Constants
    private static final String kMETHOD_URL = "get-customer-accounts.aspx";

    private static final String kJSON_KEY_RESULTS = "results";
    //endregion
    //endregion

    //region Process Fields
    //region Locks
    private static final Object moThreadingLock = new Object();
    //endregion
    //endregion

    //region Response Fields
    public ArrayList<cCustomerAccount> results = null;
    //endregion

    //region Constructor
    public cGetCustomerAccounts() throws Exception {}
    //endregion

    //region Public Methods
    public boolean Send(Context oContext)
    {
        try
        {
            // The lock is static, so account requests from all instances run one at a time.
            synchronized (moThreadingLock)
            {
                // The error state is reset so it describes only this request.
                mintErrorCode = eResultCodeEnumerator.UNKNOWN.getEnumID();
                mstrError = null;

                HttpURLConnection oConnection = aWebserviceMethod.createAPIMethodConnection(kMETHOD_URL, "", oContext);
                aWebserviceMethod.addDbxAuthenticationHeaders(oConnection, oContext);

                oConnection.connect();

                StringBuilder oResponse = cHTTPHelper.ReadHttpResponseStream(oConnection);
                // Only HTTP 200 leads to parsing; other codes go to
                // mHandleURLConnectionResponseCode and Send returns false.
                if (oConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    String strReponse = oResponse.toString();
                    return mParseResponse(TAG, "Send", strReponse, oContext);
                }
                else
                {
                    mHandleURLConnectionResponseCode(TAG, "Send", oContext, oConnection.getResponseCode());
                }
            }

            return false;
        }
        catch (Exception ex)
        {
            mHandleException(TAG, "Send", oContext, ex);
        }

        return false;
    }

    @Override public boolean ParseResponse(JSONObject oJSON, Context oContext) throws Exception
    {
        // This returns true on success even when no accounts arrive.
        if(mintErrorCode == eResultCodeEnumerator.SUCCESS.getEnumID())
        {
            if(oJSON.has(kJSON_KEY_RESULTS))
            {
                JSONArray oResults = oJSON.getJSONArray(kJSON_KEY_RESULTS);
                // When the key is missing or the array is empty, results is left as it was, which
                // is null on a fresh instance, so callers must check for null even after a true
                // result.
                if(oResults != null && oResults.length() > 0)
                {
                    results = new ArrayList<>();
                    for(int i = 0; i < oResults.length(); i++)
                    {
                        JSONObject oJsonCustomerAccount = oResults.getJSONObject(i);
                        cCustomerAccount oCustomerAccount = new cCustomerAccount();
                        // Each element is read by cCustomerAccount.ParseJSON and added in array
                        // order.
                        oCustomerAccount.ParseJSON(oJsonCustomerAccount);

                        results.add(oCustomerAccount);
                    }
                }
            }

            return true;
        }

        return false;
    }
    //endregion
}
