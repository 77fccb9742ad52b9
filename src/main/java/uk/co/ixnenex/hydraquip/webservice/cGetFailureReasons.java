/*
 * Downloads failure reasons from the web service and saves each one to the local database. Send
 * posts the rep ID, a key derived from it and, when one is stored, the time of the last download,
 * all under a class-wide lock, then passes the body to mParseResponse. ParseResponse acts only
 * when mintErrorCode is SUCCESS. It saves every returned reason and records the reply's ServerTime
 * on the current user, and the next Send sends that time back as LastDownload.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.database.extended.cFailureReasonItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eResultCodeEnumerator;
import uk.co.ixnenex.sdk.cHTTPHelper;

public class cGetFailureReasons  extends aWebserviceMethod
{
    // CONSTANTS
    private static final String TAG = "cGetFailReasons";

    // Request constants
    private static final String kREQ_LastDownload = "LastDownload";

    // JSON Response constants
    public static final String kJSON_RES_FAILUREREASONS = "FailureReasons";
    public static final String kJSON_RES_SERVERTIME = "ServerTime";

    private static final String kMETHOD_URL = "get-failure-reasons.aspx";

    /**
     * Static, so all instances share it and their Send calls run one at a time.
     */
    private static final Object moThreadingLock = new Object();

    // Constructor
    public cGetFailureReasons() throws Exception
    {
        super();
    }

    // PUBLIC METHODS
    public boolean Send(Context oContext)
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
                String strRepID = cUser.getRepID(oContext);
                strbData.append(encode("AnonValue") + "=" + encode(strRepID));
                strbData.append("&" + encode("AuthKey") + "=" + encode(cApplicationData.GetDevicePresentEncryption(strRepID)));

                // When no date is stored, LastDownload is left out and the request carries only
                // the rep ID and key.
                Date dLastUpdate = cUser.SharedUser(oContext).getLastUpdate_FailureReason();
                if (dLastUpdate != null)
                {
                    // The date is formatted with dateToString_ISO_WS, while the stored value was
                    // read from the server's ServerTime with stringToDate_ISO_Z.
                    String strLastUpdate = cServerTime.dateToString_ISO_WS(dLastUpdate);
                    strbData.append("&" + encode(kREQ_LastDownload) + "=" + encode(strLastUpdate));
                }

                // Send the request
                HttpURLConnection oURLConnection = createAPIMethodConnection(kMETHOD_URL, strbData.toString(), oContext);
                oURLConnection.connect();

                // Get the response
                StringBuilder strbResponse = cHTTPHelper.ReadHttpResponseStream(oURLConnection);
                int intResponseCode = oURLConnection.getResponseCode();
                // The body is read first; only HTTP 200 goes to parsing, and any other code goes
                // to mHandleURLConnectionResponseCode and a false return.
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
            // A missing key or an empty array saves nothing, but ServerTime below can still
            // update.
            if (poJSON.has(kJSON_RES_FAILUREREASONS))
            {
                JSONArray jsonArr = poJSON.getJSONArray(kJSON_RES_FAILUREREASONS);
                if (jsonArr != null && jsonArr.length() > 0)
                {
                    for (int i = 0; i < jsonArr.length(); i++)
                    {
                        JSONObject j = jsonArr.getJSONObject(i);
                        cFailureReasonItem failureReason = new cFailureReasonItem();
                        failureReason.readJsonFields(j);
                        // Each reason is saved as parsed, with no lookup of an existing row here.
                        failureReason.saveToDatabase(oContext.getContentResolver());
                    }
                }
            }

            // Get Server Time so we can update user details
            if (poJSON.has(kJSON_RES_SERVERTIME))
            {
                String strServerTime = poJSON.getString(kJSON_RES_SERVERTIME);

                // Store the fresh server time as the user's last download time
                cUser oCurrentUser = cUser.SharedUser(oContext);
                // The timestamp only moves forward if a user exists, the string is non-empty and
                // it parses to a date; otherwise the previous LastDownload is kept for the next
                // request.
                if (oCurrentUser != null && !TextUtils.isEmpty(strServerTime))
                {
                    Date dServerTime = cServerTime.stringToDate_ISO_Z(strServerTime);
                    if (dServerTime != null)
                        oCurrentUser.setLastUpdate_FailureReason(dServerTime, oContext);
                }
            }
            // True for any successful reply, even one with no reasons and no ServerTime.
            return true;
        }
        else
            return false;
    }
}
