/*
 * Downloads the paused-job reasons and the machine-not-fixed reasons and stores each list as raw
 * JSON in the shared application data. Send builds form-encoded credentials, posts them, and on
 * HTTP 200 passes the body to mParseResponse. ParseResponse is the override that saves whichever
 * lists are present and stamps the user's last-update time for job reasons.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.text.TextUtils;

import java.net.HttpURLConnection;

import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eResultCodeEnumerator;
import uk.co.ixnenex.sdk.cHTTPHelper;

public class cGetJobReasons extends aWebserviceMethod{

	static final private String TAG 							= "cGetJobReasons";
	/**
	 * The lock is static, so Send calls on every instance of this class run one at a time.
	 */
	private static final Object moThreadingLock                 = new Object();
	private static final String kMETHOD_URL						= "get-job-reasons.ashx";

	public static final String kJSON_RES_PAUSE_REASONS         	= "PausedReasons";
	public static final String kJSON_RES_MNF_REASONS         	= "MachineNotFixedReasons";

	//CONSTRUCTOR
	public cGetJobReasons() throws Exception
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
				mintErrorCode = eResultCodeEnumerator.UNKNOWN.getEnumID();
				mstrError = null;
				
				StringBuilder oPostData = new StringBuilder();
				// Signed-in credentials are sent only when the user id is positive and an auth key
				// exists. Otherwise the device rep id and a key derived from it are sent; a USID
				// of 0, for example, takes that branch.
				if(cUser.getUSID(oContext) > 0 && !TextUtils.isEmpty(cUser.getAuthKey(oContext)))
				{
					oPostData.append(encode("USID") + "=" + encode(String.valueOf(cUser.getUSID(oContext))));
					oPostData.append("&" + encode("AuthKey") + "=" + encode(cUser.getAuthKey(oContext)));
				}
				else
				{
					//Not signed in - send anon_value and auth_key
					String strRepID = cUser.getRepID(oContext);
					oPostData.append(encode("AnonValue") + "=" + encode(strRepID));
					oPostData.append("&" + encode("AuthKey") + "=" + encode(cApplicationData.GetDevicePresentEncryption(strRepID)));
				}

				HttpURLConnection oHttpConnection	= createAPIMethodConnection(kMETHOD_URL, oPostData.toString(), oContext);
				oHttpConnection.connect();

				StringBuilder oResult = cHTTPHelper.ReadHttpResponseStream(oHttpConnection);
				
				if (HttpURLConnection.HTTP_OK == oHttpConnection.getResponseCode())
				{
					//SUCCESS
					return this.mParseResponse(TAG, "Send", oResult.toString(), oContext);
				}

				//OR FAIL
				mHandleURLConnectionResponseCode(TAG, "Send", oContext, oHttpConnection.getResponseCode());
				// Non-200 responses are reported through the shared handler and nothing is stored.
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
		// Does nothing and returns false unless the error code equals SUCCESS when this is called.
		// Send sets it to UNKNOWN before each request.
		if ((mintErrorCode == eResultCodeEnumerator.SUCCESS.getEnumID()))
		{
			//Paused reasons
			if (oJSONResp.has(cGetJobReasons.kJSON_RES_PAUSE_REASONS))
			{
				//store the raw JSON
				String strJHReasonsP = oJSONResp.getString(cGetJobReasons.kJSON_RES_PAUSE_REASONS);
				// The string is stored exactly as received; each key is optional, and a missing
				// key leaves the earlier stored value in place.
				cApplicationData.sharedApplicationData(oContext).setJobReasonsPausedJSON(strJHReasonsP, oContext) ;
			}
			//MNF reasons
			if (oJSONResp.has(cGetJobReasons.kJSON_RES_MNF_REASONS))
			{
				//store the raw JSON
				String strJHReasonsF = oJSONResp.getString(cGetJobReasons.kJSON_RES_MNF_REASONS);
				cApplicationData.sharedApplicationData(oContext).setJobReasonsMNFJSON(strJHReasonsF, oContext);
			}

			cUser oUser = cUser.SharedUser(oContext);
			if (oUser != null)
			{
				// The stamp uses cServerTime.Now and is written on every SUCCESS, even when
				// neither reasons key was present.
				oUser.setLastUpdate_JobReasons(cServerTime.Now(oContext),oContext);
			}

			return true;
		}

		return false;
	}
}
