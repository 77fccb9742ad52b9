package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.Date;

import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.eResultCodeEnumerator;
import uk.co.ixnenex.sdk.cHTTPHelper;

/**
 * Gets a system setting
 */
public class cGetSystemSettings extends aWebserviceMethod
{
    private static final String TAG = "cGetSysSetting";

    private static final String kMETHOD_URL = "get-system-setting.aspx";

    private static final String kREQ_KEY = "Key";

    private static final String kJSON_RES_VALUE = "Value";

    /**
     * The lock is static, so the value fields of concurrent instances are only ever set inside one
     * request at a time.
     */
    private static final Object moThreadingLock = new Object();

    private String mstrValue;


    /**
     * Constructor
     * @throws Exception
     */
    public cGetSystemSettings() throws Exception
    {
        super();
    }


    public String GetSettingsValue() { return mstrValue; }
    /**
     * Boolean.parseBoolean accepts only "true", ignoring case. Any other value, or an empty one,
     * gives false.
     */
    public boolean GetBooleanValue() { if (!TextUtils.isEmpty(mstrValue)) return Boolean.parseBoolean(mstrValue); else return false; }

    /**
     * Sends the Webservice Request
     * @param intSettingKey Key of the setting being retrieved
     * @param oContext Context
     * @return True if the setting value was retrieved, otherwise False
     */
    @SuppressWarnings("deprecation")
    public boolean Send(int intSettingKey, Context oContext)
    {
        try
        {
            synchronized (moThreadingLock)
            {
                mintErrorCode = eResultCodeEnumerator.UNKNOWN.getEnumID();
                mstrError = null;
                mstrValue = null;

                // The current date string serves as the AnonValue, so the AuthKey sent with it
                // changes on every call.
                String strAuthKey = new Date().toString();

                String strPostData = encode("AnonValue") + "=" + encode(strAuthKey);
                strPostData += "&" + encode("AuthKey") + "=" + encode(cApplicationData.GetDevicePresentEncryption(strAuthKey));

                // The integer key is sent as its decimal string, for example 12 becomes "12".
                strPostData += "&" + encode(kREQ_KEY) + "=" + encode(intSettingKey + "");

                HttpURLConnection urlConnection = createAPIMethodConnection(kMETHOD_URL, strPostData, oContext);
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
     * Reads the setting value from the response
     * @param oJSON top level {@link JSONObject}
     * @param oContext The real Context of the app
     * @return True if a non-empty setting value was found
     * @throws Exception
     * @see {@link #kJSON_RES_VALUE}
     */
    @Override
    public boolean ParseResponse(JSONObject oJSON, Context oContext) throws Exception
    {
        if (mintErrorCode == eResultCodeEnumerator.SUCCESS.getEnumID())
        {
            // An empty value counts as failure and sets "No data found", so mstrValue stays null.
            if (oJSON.has(kJSON_RES_VALUE) && !TextUtils.isEmpty(oJSON.getString(kJSON_RES_VALUE)))
            {
                mstrValue = oJSON.getString(kJSON_RES_VALUE);

                return true;
            }
            else
                mstrError = "No data found";
        }

        return false;
    }
}
