/*
 * Requests sales call notes, optionally for one customer, and keeps them in memory in results.
 * Send posts the CUID when one is given, adds authentication headers, and on HTTP 200 passes the
 * body to mParseResponse. The overridden ParseResponse then turns each element of the results
 * array into a cSalesCallNote.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.database.extended.cSalesCallNote;
import uk.co.ixnenex.hydraquip.processclasses.eResultCodeEnumerator;
import uk.co.ixnenex.sdk.cHTTPHelper;

public class cGetSalesCallNotes extends aWebserviceMethod {

	static final private String TAG 							= "cGetSalesCallNotes";
	private static final Object moThreadingLock                 = new Object();
	private static final String kMETHOD_URL						= "get-sales-call-notes.aspx";

	private static final String kREQ_CUID 					    = "CUID";

	private static final String kJSON_KEY_RESULTS				= "results";
	/**
	 * Only ParseResponse assigns this, and only for a non-empty results array. Send does not clear
	 * it, so an absent or empty array leaves the earlier value, which is null before any such
	 * reply.
	 */
	public ArrayList<cSalesCallNote> results					= null;
	//CONSTRUCTOR
	public cGetSalesCallNotes() throws Exception
	{
		super();
	}

	//SEND
	public boolean Send(Context oContext)
	{
		// With a null CUID the post body is empty and no customer filter is sent.
		return Send(oContext, null);
	}
	public boolean Send(Context oContext, String strCUID)
	{
		try
		{
			synchronized (moThreadingLock)
			{
				mintErrorCode                                                = eResultCodeEnumerator.UNKNOWN.getEnumID();
				mstrError                                                    = null;



				StringBuilder oPostData = new StringBuilder();
				// An empty or null CUID is treated the same as no CUID.
				if(!TextUtils.isEmpty(strCUID)){
					//Add CUID to post data
					oPostData.append(encode(kREQ_CUID) + "=" + encode(strCUID));
				}

				HttpURLConnection oHttpConnection						     = createAPIMethodConnection(kMETHOD_URL, oPostData.toString(), oContext);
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
		// Returns false without touching results unless the error code is SUCCESS.
		if ((mintErrorCode == eResultCodeEnumerator.SUCCESS.getEnumID()))
		{
			JSONArray jsonA = null;

			if (oJSONResp.has(kJSON_KEY_RESULTS))
			{
				jsonA = oJSONResp.getJSONArray(kJSON_KEY_RESULTS);
				if(jsonA == null || jsonA.length() == 0)
					return true;

				// A new list replaces any earlier one, and the notes keep the order of the JSON
				// array.
				results = new ArrayList<cSalesCallNote>();
				for (int i = 0; i < jsonA.length(); i++)
				{
					JSONObject oResult = jsonA.getJSONObject(i);
					cSalesCallNote note = new cSalesCallNote();
					note.ParseJSON(oResult);
					results.add(note);
				}
			}
			return true;
		}

		return false;
	}
}
