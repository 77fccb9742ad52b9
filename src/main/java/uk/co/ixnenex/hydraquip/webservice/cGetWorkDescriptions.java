/*
 * Downloads work descriptions and stores them locally, asking only for changes since the last
 * download when a timestamp is stored for the user. Send builds a form body from the rep ID, an
 * AuthKey derived from it by cApplicationData, and an optional LastDownload time, then hands a 200
 * reply to the inherited mParseResponse. The ParseResponse override saves each work description
 * through the ContentResolver. It then records the reply's ServerTime as the new last-update time
 * on the shared cUser, and the next Send reads that value back. The object keeps no results, so
 * the data is read from the database.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.database.extended.cWorkDescriptionItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eResultCodeEnumerator;
import uk.co.ixnenex.sdk.cHTTPHelper;

/**
 * Gets the Work Description list
 */
public class cGetWorkDescriptions extends aWebserviceMethod
{
    private static final String TAG = "cGetWorkDescs";

    private static final String kMETHOD_URL = "get-work-descriptions.aspx";

    private static final String kREQ_LastDownload = "LastDownload";

    public static final String kJSON_RES_WORKDESC = "WorkDescriptions";
    public static final String kJSON_RES_SERVERTIME = "ServerTime";


    /**
     * Static, so Send calls across all instances of this class run one at a time.
     */
    private static final Object moThreadingLock = new Object();


    /**
     * Constructor
     * @throws Exception
     */
    public cGetWorkDescriptions() throws Exception
    {
       super();
    }


    /**
     * Sends the Webservice Request
     * @param oContext Context
     * @return True if the response was received and parsed successfully, otherwise False
     */
    @SuppressWarnings("deprecation")
    public boolean Send(Context oContext)
    {
        try
        {
            synchronized (moThreadingLock)
            {
                mintErrorCode = eResultCodeEnumerator.UNKNOWN.getEnumID();
                mstrError = null;

                StringBuilder oPostData = new StringBuilder();

                // The rep ID is sent as AnonValue and is also the input to
                // GetDevicePresentEncryption for AuthKey, so both fields must come from the same
                // value.
                String strAuthKey = cUser.getRepID(oContext);

                oPostData.append(encode("AnonValue") + "=" + encode(strAuthKey));
                oPostData.append("&" + encode("AuthKey") + "=" + encode(cApplicationData.GetDevicePresentEncryption(strAuthKey)));

                Date zLastUpdate = cUser.SharedUser(oContext).getLastUpdate_WorkDescription();

                if (zLastUpdate != null)  // Only request changes since the last download
                {
                    // The stored date was parsed from an earlier reply's ServerTime, so it is in
                    // the server's clock rather than the device's. Example body:
                    // AnonValue=rep&AuthKey=key&LastDownload=time, with each name and value passed
                    // through encode.
                    String strLastUpdate = cServerTime.dateToString_ISO_WS(zLastUpdate);
                    oPostData.append("&" + encode(kREQ_LastDownload) + "=" + encode(strLastUpdate));
                }

                HttpURLConnection urlConnection = createAPIMethodConnection(kMETHOD_URL, oPostData.toString(), oContext);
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

    /**
     * Handles loading of Work Description items to db and setting last updated time
     * @param oJSON top level {@link JSONObject}
     * @param oContext The real Context of the app
     * @return True if the response status was SUCCESS
     * @throws Exception
     */
    @Override
    public boolean ParseResponse(JSONObject oJSON, Context oContext) throws Exception
    {
        // Returns true on SUCCESS even when neither key is present. Any other status returns false
        // and saves nothing.
        if (mintErrorCode == eResultCodeEnumerator.SUCCESS.getEnumID())  //The status of the returned Json response was SUCCESS.
        {
            if (oJSON.has(kJSON_RES_WORKDESC))
            {
                JSONArray arrWorkDescItems = oJSON.getJSONArray(kJSON_RES_WORKDESC);
                if (arrWorkDescItems != null && arrWorkDescItems.length() > 0)
                {
                    for (int i = 0; i < arrWorkDescItems.length(); i++)
                    {
                        JSONObject oWorkDescJSON = arrWorkDescItems.getJSONObject(i);

                        cWorkDescriptionItem oWorkDescriptionItem = new cWorkDescriptionItem();

                        oWorkDescriptionItem.readJsonFields(oWorkDescJSON);
                        // Items are only saved, never removed, so local entries that the server
                        // drops stay in the database.
                        oWorkDescriptionItem.saveToDatabase(oContext.getContentResolver());
                    }

                }
            }

            // The timestamp is updated only after all items are saved. If a save throws, the old
            // time stays, and the next Send asks again from that point.
            if (oJSON.has(kJSON_RES_SERVERTIME))
            {
                String strServerTime = oJSON.getString(kJSON_RES_SERVERTIME);

                cUser oUser = cUser.SharedUser(oContext);

                // A missing user, an empty string or a null parse result leaves the stored
                // last-update time as it was.
                if (oUser != null && !TextUtils.isEmpty(strServerTime))
                {
                    Date zServerTime = cServerTime.stringToDate_ISO_Z(strServerTime);

                    if (zServerTime != null)
                        oUser.setLastUpdate_WorkDescription(zServerTime, oContext);
                }
            }

            return true;
        }
        else
            return false;
    }
}
