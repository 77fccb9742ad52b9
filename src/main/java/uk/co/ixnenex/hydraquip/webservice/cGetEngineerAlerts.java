/*
 * Fetches the current engineer's alerts from the web service and syncs them into the local alert
 * table. Send posts the rep ID and a key derived from it under a class-wide lock, then hands the
 * response body to mParseResponse and returns its result. ParseResponse acts only when
 * mintErrorCode has reached SUCCESS after Send reset it to UNKNOWN. Each returned alert is saved
 * by its EAID with a remaining count carried over from the stored row, and stored alerts whose IDs
 * are missing from the reply are disabled. The messages still due for display then replace the
 * app-wide alert list in cApplicationData.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.database.cEngineerAlert;
import uk.co.ixnenex.hydraquip.database.extended.cEngineerAlertItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eResultCodeEnumerator;
import uk.co.ixnenex.sdk.cHTTPHelper;

public class cGetEngineerAlerts extends aWebserviceMethod
{
    // CONSTANTS
    private static final String TAG = "cGetEngAlerts";

    // Request constants
    private static final String kREQ_KEY = "Key";

    // JSON Response constants
    public static final String kJSON_RES_ALERTS         = "Alerts";

    private static final String kMETHOD_URL = "get-engineer-alerts.aspx";

    /**
     * Static, so one lock is shared by every instance and only one Send of this class runs at a
     * time in the process.
     */
    private static final Object moThreadingLock = new Object();

    // Constructor
    public cGetEngineerAlerts() throws Exception
    {
        super();
    }

    // PUBLIC METHODS
    public boolean Send(Context oContext)
    {
        // Any exception from building, sending or reading the request goes to mHandleException,
        // and Send then returns false.
        try
        {
            synchronized (moThreadingLock)
            {
                // Reset properties for a fresh job
                mintErrorCode = eResultCodeEnumerator.UNKNOWN.getEnumID();
                mstrError = null;

                // Build the request
                String strRepID = cUser.getRepID(oContext);
                StringBuilder strbData = new StringBuilder();
                // The body is form-encoded: AnonValue carries the rep ID and AuthKey a value
                // GetDevicePresentEncryption derives from it, so both must come from the same
                // strRepID.
                strbData.append(encode("AnonValue") + "=" + encode(strRepID));
                strbData.append("&" + encode("AuthKey") + "=" + encode(cApplicationData.GetDevicePresentEncryption(strRepID)));

                // Send the request
                HttpURLConnection oURLConnection = createAPIMethodConnection(kMETHOD_URL, strbData.toString(), oContext);
                oURLConnection.connect();

                // Get the response
                StringBuilder strbResponse = cHTTPHelper.ReadHttpResponseStream(oURLConnection);
                // The body is read before the status is checked; only HTTP 200 leads to parsing,
                // and any other code goes to mHandleURLConnectionResponseCode and falls through to
                // return false.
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

    /**
     * Returns false and changes nothing unless mintErrorCode equals SUCCESS; otherwise it returns
     * true, and exceptions from the JSON or database calls propagate to the caller.
     */
    public boolean ParseResponse(JSONObject poJSON, Context oContext) throws Exception
    {
        if (mintErrorCode == eResultCodeEnumerator.SUCCESS.getEnumID())
        {
            // Collects the messages of alerts that still have showings left; it becomes the
            // app-wide list at the end.
            ArrayList<String> alertsToDisplay = new ArrayList<>();

            if (poJSON.has(kJSON_RES_ALERTS))
            {
                JSONArray jsonArr = poJSON.getJSONArray(kJSON_RES_ALERTS);
                if (jsonArr != null && jsonArr.length() > 0)
                {
                    for (int i = 0; i < jsonArr.length(); i++)
                    {
                        JSONObject j = jsonArr.getJSONObject(i);
                        cEngineerAlertItem alert = new cEngineerAlertItem();
                        alert.readJsonFields(j);

                        // If the alert already exists, reduce the remaining counter
                        cEngineerAlert existingAlert = cEngineerAlertItem.LoadByPKID(alert.EAID,
                                oContext.getContentResolver());
                        // The remaining count is carried over: an enabled, undeleted stored alert
                        // with count 3 is decremented to 2 and copied into the new record, so each
                        // successful fetch uses up one showing, and a count already at 0 stays 0.
                        // A disabled or deleted stored alert, or no stored alert, restarts from
                        // RepeatCount, for example 5.
                        if (existingAlert != null)
                        {
                            if (existingAlert.RemainingCount > 0)
                                existingAlert.RemainingCount--;

                            if (existingAlert.IsEnabled != true || existingAlert.IsDeleted == true)
                                alert.RemainingCount = alert.RepeatCount;
                            else
                                alert.RemainingCount = existingAlert.RemainingCount;
                        }
                        else
                            alert.RemainingCount = alert.RepeatCount;

                        // Saved with its primary key whether or not it will be shown, so the next
                        // fetch finds it through LoadByPKID; only alerts with RemainingCount above
                        // 0 and a non-empty Message are listed below.
                        alert.saveToDatabaseWithPK(oContext.getContentResolver());

                        // If the item has a message to display and is valid to be displayed,
                        // include the message in the alerts to display
                        if (alert.RemainingCount > 0 && !TextUtils.isEmpty(alert.Message))
                            alertsToDisplay.add(alert.Message);
                    }

                    // For all the valid alerts stored previously, check if they are still valid alerts.
                    // Alerts still valid should already be inserted and updated, if not it means
                    // they are no longer valid so we disable them.
                    ArrayList<Integer> validAlertIDs = cEngineerAlertItem.LoadAllValidAlertID(
                            oContext.getContentResolver());
                    // These IDs are loaded after the saves above, so alerts just returned are in
                    // this list too and are matched by the inner loop; only IDs absent from the
                    // reply have IsEnabled set to false.
                    if (validAlertIDs != null && validAlertIDs.size() > 0)
                    {
                        for (int alertID : validAlertIDs)
                        {
                            boolean found = false;

                            // Each array element is parsed again just to read its EAID; the scan
                            // stops at the first match.
                            for (int i = 0; i < jsonArr.length(); i++)
                            {
                                JSONObject j = jsonArr.getJSONObject(i);
                                cEngineerAlertItem alert = new cEngineerAlertItem();
                                alert.readJsonFields(j);

                                if (alert.EAID == alertID)
                                {
                                    found = true;
                                    break;
                                }
                            }

                            if (!found)
                            {
                                cEngineerAlert existingAlert = cEngineerAlertItem.LoadByPKID(alertID,
                                        oContext.getContentResolver());
                                if (existingAlert != null)
                                {
                                    existingAlert.IsEnabled = false;
                                    // Only IsEnabled changes here; if the alert comes back on a
                                    // later fetch, its remaining count restarts from RepeatCount
                                    // because the stored row is disabled.
                                    existingAlert.saveToDatabase(oContext.getContentResolver());
                                }
                            }
                        }
                    }

                }
                else
                {
                    // it's possible that we get no alerts for this engineer, so
                    // disable all valid alerts
                    mDisableAllValidAlerts(oContext);
                }
            }
            else
            {
                // it's possible that we get no alerts for this engineer, so
                // disable all valid alerts
                mDisableAllValidAlerts(oContext);
            }

            // Clear the stored alert JSON in App Data
            cApplicationData appData = cApplicationData.sharedApplicationData(oContext);
            // The stored alert JSON is cleared after every successful parse, including one with no
            // alerts.
            appData.setEngineerAlertJSON(null, oContext);

            // Set the alerts to display, if no alerts to display, set it to null
            if (alertsToDisplay.size() > 0)
                appData.setEngineerAlerts(alertsToDisplay);
            else
                appData.setEngineerAlerts(null);
            // An empty list is stored as null, so readers see null rather than an empty list when
            // nothing is due.
            return true;
        }
        else
            return false;
    }

    /**
     * Sets IsEnabled to false on each alert whose ID LoadAllValidAlertID returns, and is used when
     * the reply has no Alerts key or an empty array. IDs that LoadByPKID cannot find are skipped.
     */
    private void mDisableAllValidAlerts(Context oContext) throws Exception
    {
        ArrayList<Integer> validAlertIDs = cEngineerAlertItem.LoadAllValidAlertID(
                oContext.getContentResolver());
        if (validAlertIDs != null && validAlertIDs.size() > 0)
        {
            for (int alertID : validAlertIDs)
            {
                cEngineerAlert existingAlert = cEngineerAlertItem.LoadByPKID(alertID,
                        oContext.getContentResolver());
                if (existingAlert != null)
                {
                    existingAlert.IsEnabled = false;
                    existingAlert.saveToDatabase(oContext.getContentResolver());
                }
            }
        }
    }
}
