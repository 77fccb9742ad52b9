/*
 * Sends the counted quantities for one stock check to the stock-check-result.aspx endpoint. Send
 * builds a form body from the check ID and a JSON products document made by mGetJSONProducts, then
 * posts it under a static lock. An HTTP 200 reply goes to the base class's mParseResponse, and
 * ParseResponse only reports whether the result code was set to SUCCESS.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.util.Log;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.database.extended.cStockLevelItem;
import uk.co.ixnenex.hydraquip.processclasses.eResultCodeEnumerator;
import uk.co.ixnenex.sdk.cHTTPHelper;

public class cStockCheckResults extends aWebserviceMethod
{

	private static final String TAG = "cStock.Chk.Results";
	private static final String kMETHOD_URL = "stock-check-result.aspx";

	private static final String kREQ_SCID = "scid";
	private static final String kREQ_RESULTS = "results";
	private static final String kJSON_ELM_RESULT = "result";
	private static final String kJSON_ELM_MESSAGE = "message";
	private static final String kJSON_ELM_PRODUCTS = "products";
	private static final String kJSON_ELM_PRID = "prid";
	private static final String kJSON_ELM_QUANTITY = "quantity";
	
	private static final Object moThreadingLock = new Object();
	
	public cStockCheckResults() throws Exception
	{
		mstrError = null;
	}

	public boolean Send(String strSCID, ArrayList<cStockLevelItem> arrProducts, Context oContext)
	{
		synchronized (moThreadingLock)
		{
			try
			{
				mintErrorCode = eResultCodeEnumerator.UNKNOWN.getEnumID();
				mstrError = null;

				// The results field holds a JSON string, so it is form-encoded as a whole; a null
				// product list throws in mGetJSONProducts and ends in the catch with false.
				String strPostBody = encode(kREQ_SCID) + "=" + encode(strSCID) + "&"
						+ encode(kREQ_RESULTS) + "=" + encode(mGetJSONProducts(arrProducts));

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
		// Send starts mintErrorCode at UNKNOWN, so true here means the code was changed to SUCCESS
		// after that; the JSON body itself is not read.
		if (mintErrorCode == eResultCodeEnumerator.SUCCESS.getEnumID())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Produces {"products":[{"quantity":q,"prid":id},...]} in list order, and an empty list gives
	 * {"products":[]}. For two items the array holds two objects, each carrying that item's
	 * ProdQty and ProductID.
	 */
	private String mGetJSONProducts(ArrayList<cStockLevelItem> arProducts) throws JSONException
	{
		JSONArray oJSONArray = new JSONArray();
				
		JSONObject oJSONProduct;
		
		for (cStockLevelItem product : arProducts)
		{		
			oJSONProduct = new JSONObject();
			
			oJSONProduct.put(kJSON_ELM_QUANTITY, product.ProdQty);
			oJSONProduct.put(kJSON_ELM_PRID, product.ProductID);
			
			oJSONArray.put(oJSONProduct);
		}
		
		JSONObject oJSONProducts = new JSONObject();
		
		oJSONProducts.put(kJSON_ELM_PRODUCTS, oJSONArray);
		
		String strProductsJSONPostBody = oJSONProducts.toString();
		
		return strProductsJSONPostBody;
	}
}
