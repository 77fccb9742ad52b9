/*
 * Fetches the service jobs for one company created within a date range and decodes them into
 * ServiceJobList. Send checks the inputs before any network call, posts the company id and both
 * dates as form parameters with authentication headers, and on HTTP 200 passes the body to
 * mParseResponse. The overridden ParseResponse turns the jobs array into cServiceJob objects with
 * Gson.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.processclasses.DTO.cServiceJob;
import uk.co.ixnenex.hydraquip.processclasses.eResultCodeEnumerator;
import uk.co.ixnenex.sdk.cHTTPHelper;
import uk.co.ixnenex.sdk.util.cDateUtil;
import uk.co.ixnenex.sdk.util.eDateFormatEnumerator;

public class cGetServiceJobList extends aWebserviceMethod
{




	static final private String TAG 							= "cSer.Job.list";

	private static final Object moThreadingLock					= new Object();


	private static final String kJSON_ELM_JOBS								= "jobs";
	private static final String kJSON_ELM_RESULT							= "result";
	private static final String kJSON_ELM_MESSAGE							= "message";

	private static final String kMETHOD_URL						= "get-job-list.aspx";

	private static final String kREQ_CUID				= "cuid";
	private static final String kREQ_CREATED_MIN				= "CreatedMin";
	private static final String kREQ_CREATED_MAX				= "CreatedMax";


	/**
	 * This stays null until a SUCCESS reply contains a jobs key. That reply leaves an empty list
	 * for an empty array, or the Gson-decoded jobs otherwise.
	 */
	public ArrayList<cServiceJob> ServiceJobList;

	public cGetServiceJobList() throws Exception
	{
		super();
		mstrError                                                    = null;
	}


	public boolean Send(int intCUID, Date dtmMax, Date dtmMin, Context oContext)
	{
		try
		{

			synchronized (moThreadingLock)
			{
				mintErrorCode                                                = eResultCodeEnumerator.UNKNOWN.getEnumID();
				mstrError                                                    = null;

				//don't knock on the doors of the method if we don't have a CUID.
				if( intCUID <=0 )
				{
					mstrError                                                = "missing company id";
					return false;
				}

				// Each failed check sets its own message and returns false before any connection
				// is made. For example, CUID 0 gives "missing company id".
				if( dtmMax == null  || dtmMin == null)
				{
					mstrError                                                = "Date missing";
					return false;
				}

				// The test is strict, so equal min and max dates pass. A min one day later than
				// max is rejected.
				if( dtmMin.after(dtmMax) )
				{
					mstrError                                                = "invalid data range";
					return false;
				}

				StringBuilder oPostData									 = new StringBuilder();

				// The int CUID needs no encoding. Both dates are formatted with the API_REQ_DATE
				// pattern and then URL-encoded.
				oPostData.append(encode(kREQ_CUID) + "=" + intCUID);
				oPostData.append("&" + encode(kREQ_CREATED_MIN) + "=" + encode(cDateUtil.GetSimpleDateFormat(eDateFormatEnumerator.API_REQ_DATE).format(dtmMin)));
				oPostData.append("&" + encode(kREQ_CREATED_MAX) + "=" + encode(cDateUtil.GetSimpleDateFormat(eDateFormatEnumerator.API_REQ_DATE).format(dtmMax)));


				HttpURLConnection oHttpConnection						     = createAPIMethodConnection(kMETHOD_URL, oPostData.toString(), oContext);


				addDbxAuthenticationHeaders(oHttpConnection, oContext);

				//parameters are passed to createAPIMethodConnection, the request body stays empty
				String strPayload = "";

				//WRITE PAYLOAD TO POST REQUEST STREAM
				if( !TextUtils.isEmpty(strPayload) )
				{
					oHttpConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
					oHttpConnection.setRequestProperty("Content-Length", String.valueOf(strPayload.getBytes().length));
				}

				// The payload check skips the content headers, but the connection is still opened
				// and an empty body is written to the output stream.
				oHttpConnection.connect();
				OutputStreamWriter oPostOut = new OutputStreamWriter(oHttpConnection.getOutputStream());
				oPostOut.write(strPayload);
				oPostOut.flush();


				StringBuilder oResult = cHTTPHelper.ReadHttpResponseStream(oHttpConnection);

				if( HttpURLConnection.HTTP_OK == oHttpConnection.getResponseCode() )
				{
					//Parse our response
					return this.mParseResponse(TAG, "Send", oResult.toString(), oContext);
				}
				else
				{
					mHandleURLConnectionResponseCode(TAG, "Send", oContext, oHttpConnection.getResponseCode());
					return false;
				}
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, "error", e);
			// Every failure, including a thrown network error, is logged and its message stored in
			// mstrError under a class prefix.
			mstrError = "cGetServiceJobList Error: " + e.getMessage();
			return false;
		}
	}


	@Override
	public boolean ParseResponse(JSONObject oJSONResp, Context oContext) throws Exception
	{
		if ((mintErrorCode == eResultCodeEnumerator.SUCCESS.getEnumID()))
		{
			JSONArray jsonA = null;

			if (oJSONResp.has(kJSON_ELM_JOBS))
			{
				jsonA = oJSONResp.getJSONArray(kJSON_ELM_JOBS);
				// An empty jobs array is an empty list, so the screen shows that no job was found.
				if(jsonA == null || jsonA.length() == 0)
				{
					this.ServiceJobList = new ArrayList<>();
					return true;
				}

				// getString on an array value returns the array's JSON text, which Gson then
				// decodes. The anonymous TypeToken subclass keeps the ArrayList<cServiceJob>
				// element type that erasure would otherwise lose.
				String q = oJSONResp.getString(kJSON_ELM_JOBS);
				if( q != null && !q.isEmpty() )
				{
					Type listType = new TypeToken<ArrayList<cServiceJob>>() {}.getType();
					Gson gson = new GsonBuilder().create();


					this.ServiceJobList = gson.fromJson(q, listType);

				}
			}
			// When the jobs key is absent, ServiceJobList keeps its previous value and the call
			// still counts as success.
			return true;
		}
		return false;
	}

}
