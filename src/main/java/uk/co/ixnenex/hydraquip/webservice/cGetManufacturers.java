/*
 * Downloads the manufacturer list and writes each entry into the local database, then records the
 * server's time as the user's last manufacturer update. Send posts an empty form with
 * authentication headers and, on HTTP 200, passes the body to mParseResponse. The overridden
 * ParseResponse then saves the entries and the time.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.database.extended.cManufacturer;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eResultCodeEnumerator;
import uk.co.ixnenex.sdk.cHTTPHelper;

public class cGetManufacturers extends aWebserviceMethod {

	static final private String TAG 							= "cGetManufacturers";
	/**
	 * The lock is static, so concurrent Send calls on any instance are serialised.
	 */
	private static final Object moThreadingLock                 = new Object();
	private static final String kMETHOD_URL						= "get-manufacturers.aspx";

	public static final String kJSON_RES_SERVERTIME         	= "ServerTime";

	private static final String kJSON_KEY_RESULTS				= "results";
	//CONSTRUCTOR
	public cGetManufacturers() throws Exception
	{
		super();
	}

	//SEND
	public boolean Send(Context oContext)
	{

		try
		{
			synchronized (moThreadingLock)
			{
				mintErrorCode                                                = eResultCodeEnumerator.UNKNOWN.getEnumID();
				mstrError                                                    = null;

				// No form fields are sent; the added authentication headers identify the caller.
				HttpURLConnection oHttpConnection						     = createAPIMethodConnection(kMETHOD_URL, "", oContext);
				addDbxAuthenticationHeaders(oHttpConnection, oContext);
				oHttpConnection.connect();

				StringBuilder oResult = cHTTPHelper.ReadHttpResponseStream(oHttpConnection);

				if (HttpURLConnection.HTTP_OK == oHttpConnection.getResponseCode())
				{
					//SUCCESS
					return this.mParseResponse(TAG, "Send", oResult.toString(), oContext);
				}

				//OR FAIL
				mHandleURLConnectionResponseCode(TAG, "Send", oContext, oHttpConnection.getResponseCode());
				return false;
			}

		}
		catch (Exception e)
		{
			mHandleException(TAG, "Send", oContext, e);
			return false;
		}

	}
	

	@Override
	public boolean ParseResponse(JSONObject oJSONResp, Context oContext) throws Exception
	{
		if ((mintErrorCode == eResultCodeEnumerator.SUCCESS.getEnumID()))
		{
			JSONArray jsonA = null;

			if (oJSONResp.has(kJSON_KEY_RESULTS))
			{
				jsonA = oJSONResp.getJSONArray(kJSON_KEY_RESULTS);
				if(jsonA != null && jsonA.length() > 0)
				{
					for (int i = 0; i < jsonA.length(); i++)
					{
						JSONObject oResult = jsonA.getJSONObject(i);

						cManufacturer mfr = new cManufacturer();
						mfr.readJsonFields(oResult);

						// Copying the LocalID of the row already stored for this MFID makes the
						// save target that row instead of a new one. A manufacturer that is not
						// yet stored keeps the LocalID set by readJsonFields.
						cManufacturer mfrFromDb = cManufacturer.LoadByMFID(mfr.MFID, oContext.getContentResolver());
						if(mfrFromDb != null)
						{
							mfr.LocalID = mfrFromDb.LocalID;
						}
						mfr.saveToDatabase(oContext.getContentResolver());
					}
				}
			}

			// The last-update time comes from the server's clock in the reply. It is saved only
			// when a user exists, the string is non-empty and it parses as an ISO Z date;
			// otherwise the earlier value stays.
			if (oJSONResp.has(kJSON_RES_SERVERTIME))
			{
				String strServerTime = oJSONResp.getString(cGetManufacturers.kJSON_RES_SERVERTIME);

				cUser oUser = cUser.SharedUser(oContext);
				//if user class present
				if (oUser != null)
				{
					//and if have a last update value
					if (!TextUtils.isEmpty(strServerTime))
					{
						//convert server time to date
						Date dtmServerTime = cServerTime.stringToDate_ISO_Z(strServerTime);
						//save as last update
						if (dtmServerTime != null)
						{
							oUser.setLastUpdate_Manufacturer(dtmServerTime, oContext);
						}
					}
				}
			}

			// Returns true on SUCCESS even when the results array is missing or empty.
			return true;
		}

		return false;
	}
}
