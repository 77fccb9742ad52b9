/*
 * Asks the stock-check-due.aspx endpoint whether a stock check is due and, if so, which check ID
 * and products it covers. Send posts an empty authenticated form body under a static lock and
 * passes an HTTP 200 reply to the base class's mParseResponse. ParseResponse then reads is-due,
 * scid and products into fields that callers read through SCID, ProductIDs and IsDue.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.processclasses.eResultCodeEnumerator;
import uk.co.ixnenex.sdk.cHTTPHelper;

public class cStockCheckDue extends aWebserviceMethod
{

	private static final String TAG = "cStock.Chk.Due";
	private static final String kMETHOD_URL = "stock-check-due.aspx";

	private static final String kJSON_ELM_RESULT = "result";
	private static final String kJSON_ELM_MESSAGE = "message";
	private static final String kJSON_ELM_SCID = "scid";
	private static final String kJSON_ELM_PRODUCTS = "products";
	private static final String kJSON_ELM_PRID = "prid";
	private static final String kJSON_ELM_ISDUE = "is-due";
	
	private static final Object moThreadingLock = new Object();
	
	/**
	 * These results are not cleared by Send, so on a reused instance values from an earlier
	 * successful reply stay until a new reply overwrites them.
	 */
	private String mstrSCID;
	private String mstrProductIDs;
	private boolean mIsDue;

	public String SCID()
	{
		return mstrSCID;
	}
	
	public String ProductIDs()
	{
		return mstrProductIDs;
	}
	
	public boolean IsDue()
	{
		return mIsDue;
	}

	public cStockCheckDue() throws Exception
	{
		mstrError = null;
		mstrSCID = null;
		mstrProductIDs = null;
		mIsDue = false;
	}

	public boolean Send(Context oContext)
	{
		synchronized (moThreadingLock)
		{
			try
			{
				mintErrorCode = eResultCodeEnumerator.UNKNOWN.getEnumID();
				mstrError = null;

				String strPostBody = "";

				HttpURLConnection oConn = createAPIMethodConnection(kMETHOD_URL, "", oContext);
				addDbxAuthenticationHeaders(oConn, oContext);

				oConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				oConn.setRequestProperty("Content-Length", String.valueOf(strPostBody.getBytes().length));

				oConn.connect();

				OutputStreamWriter oOut = new OutputStreamWriter(oConn.getOutputStream());
				oOut.write(strPostBody);
				oOut.flush();

				StringBuilder oResponseString = cHTTPHelper.ReadHttpResponseStream(oConn);

				if (oConn.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					return mParseResponse(TAG, "Send", oResponseString.toString(), oContext);
				}
				else
				{
					mHandleURLConnectionResponseCode(TAG, "Send", oContext, oConn.getResponseCode());
				}
			}
			catch (Exception e)
			{
				Log.e(TAG, "error", e);
				mstrError = "StockCheckDue Error: " + e.getMessage();
			}

			return false;
		}
	}
	
	@Override
	public boolean ParseResponse(JSONObject oJSON, Context oContext) throws Exception
	{
		// Send starts mintErrorCode at UNKNOWN, so this only proceeds once something after that
		// has set it to SUCCESS.
		if (mintErrorCode == eResultCodeEnumerator.SUCCESS.getEnumID())
		{
			if (oJSON.has(kJSON_ELM_ISDUE))
				mIsDue = oJSON.getBoolean(kJSON_ELM_ISDUE);

			// A reply that is not due returns true without reading scid or products; a due reply
			// without a products key fails with an error message.
			if (mIsDue)
			{
				if (oJSON.has(kJSON_ELM_SCID) && !TextUtils.isEmpty(oJSON.getString(kJSON_ELM_SCID)))
					mstrSCID = oJSON.getString(kJSON_ELM_SCID);

				if (oJSON.has(kJSON_ELM_PRODUCTS))
				{
					JSONArray oJSONProducts = oJSON.getJSONArray(kJSON_ELM_PRODUCTS);

					if (oJSONProducts != null)
					{
						StringBuilder oProdIDsStringBuilder = new StringBuilder();
						// Each non-empty prid is added with a leading comma, and substring(1)
						// drops the first one: prids "12", "" and "7" build ",12,7" and give
						// "12,7".
						for (int i=0; i<oJSONProducts.length(); i++)
						{
							JSONObject oJSONProduct = oJSONProducts.getJSONObject(i);

							if (oJSONProduct.has(kJSON_ELM_PRID)
									&& !TextUtils.isEmpty(oJSONProduct.getString(kJSON_ELM_PRID)))
								oProdIDsStringBuilder.append("," + oJSONProduct.getString(kJSON_ELM_PRID));
						}

						mstrProductIDs = oProdIDsStringBuilder.substring(1);

					}
					else
					{
						mstrError = "No products found in response";
						return false;
					}
				}
				else
				{
					mstrError = "No products found in response";
					return false;
				}
			}
			
			return true;
		}
		else
		{
			return false;
		}
	}
}
