/*
 * Fetches the contacts of one customer, identified by a CUID, from get-customer-contacts.aspx and
 * turns each element of the JSON results array into a cCustomerContact in the public results list.
 * Send adds the CUID as a request parameter and opens an authenticated connection. On HTTP 200 it
 * passes the body to the inherited mParseResponse, whose success path fills the list through this
 * class's ParseResponse. Other statuses and any exception go to base-class handlers, and Send
 * returns false.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.database.extended.cCustomerContact;
import uk.co.ixnenex.hydraquip.processclasses.eResultCodeEnumerator;
import uk.co.ixnenex.sdk.cHTTPHelper;

public class cGetCustomerContacts extends aWebserviceMethod
{
    //region TAG
    private static final String TAG = "cGetCustomerContacts";
    //endregion

    //region Web API Fields
    //region Constants
    private static final String kMETHOD_URL = "get-customer-contacts.aspx";

    private static final String kREQ_CUID = "CUID";

    private static final String kJSON_KEY_RESULTS = "results";
    //endregion
    //endregion

    //region Process Fields
    //region Locks
    private static final Object moThreadingLock = new Object();
    //endregion
    //endregion

    //region Response Fields
    public ArrayList<cCustomerContact> results = null;
    //endregion

    //region Constructor
    public cGetCustomerContacts() throws Exception {}
    //endregion

    //region Public Methods
    public boolean Send(Context oContext, int intCUID)
    {
        try
        {
            // The lock is static, so contact requests from all instances run one at a time.
            synchronized (moThreadingLock)
            {
                mintErrorCode = eResultCodeEnumerator.UNKNOWN.getEnumID();
                mstrError = null;

                // Only the key goes through the base encode helper; the value is the decimal form
                // of intCUID, for example CUID=42.
                String strReq = encode(kREQ_CUID) + "=" + String.valueOf(intCUID);

                HttpURLConnection oConnection = aWebserviceMethod.createAPIMethodConnection(kMETHOD_URL, "" + strReq, oContext);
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
        // This returns true on success even when the customer has no contacts.
        if(mintErrorCode == eResultCodeEnumerator.SUCCESS.getEnumID())
        {
            if(oJSON.has(kJSON_KEY_RESULTS))
            {
                JSONArray oResults = oJSON.getJSONArray(kJSON_KEY_RESULTS);
                // When the key is missing or the array is empty, results stays as it was, which is
                // null on a fresh instance, so callers must check for null even after a true
                // result.
                if(oResults != null && oResults.length() > 0)
                {
                    results = new ArrayList<>();
                    for(int i = 0; i < oResults.length(); i++)
                    {
                        JSONObject oJsonCustomerContact = oResults.getJSONObject(i);
                        cCustomerContact oCustomerContact = new cCustomerContact();
                        // Each element is read by cCustomerContact.readJsonFields and kept in
                        // array order.
                        oCustomerContact.readJsonFields(oJsonCustomerContact);

                        results.add(oCustomerContact);
                    }
                }
            }

            return true;
        }

        return false;
    }
    //endregion
}
