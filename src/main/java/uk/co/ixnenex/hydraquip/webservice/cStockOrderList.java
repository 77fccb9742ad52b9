/*
 * Uploads the accepted stock order as CSV text to the stock-order-list.aspx endpoint. Send gets
 * the body from mConstructRawCSV, which reads the order list from the shared application data and
 * formats each row with mStockCSV. Send then posts the body under a static lock and passes an HTTP
 * 200 reply to the base class's mParseResponse, after which ParseResponse reports whether the
 * result code became SUCCESS.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.database.extended.cStockLevelItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.eResultCodeEnumerator;
import uk.co.ixnenex.sdk.cHTTPHelper;

public class cStockOrderList extends aWebserviceMethod
{

	private static final String TAG = "cStock.odr.lst";
	private static final String kMETHOD_URL = "stock-order-list.aspx";

	private static final String kJSON_ELM_RESULT = "result";
	private static final String kJSON_ELM_MESSAGE = "message";

	private static final Object moThreadingLock = new Object();

	public cStockOrderList() throws Exception
	{
		mstrError = null;
	}

	public boolean Send(Context oContext)
	{
		synchronized (moThreadingLock)
		{
			try
			{
				mintErrorCode = eResultCodeEnumerator.UNKNOWN.getEnumID();
				mstrError = null;

				// A null or empty order list makes this null, so getBytes below throws and Send
				// ends in its catch, returning false with a StockOrderList error.
				String strPostBody = mConstructRawCSV(oContext);
				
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
				mstrError = "StockOrderList Error: " + e.getMessage();
			}

			return false;
		}
	}

	@Override
	public boolean ParseResponse(JSONObject oJSON, Context oContext) throws Exception
	{
		if (mintErrorCode == eResultCodeEnumerator.SUCCESS.getEnumID())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private String mConstructRawCSV(Context oContext) throws Exception
	{
		String strConstructed = null;
		
		ArrayList<cStockLevelItem> arOrderedHydraulicProducts = cApplicationData.sharedApplicationData(oContext).getStockOrderList();
		
		if (arOrderedHydraulicProducts != null && arOrderedHydraulicProducts.size() > 0)
		{
			// The header row is written even when no item passes the filter, so such an order is
			// sent as a header line only.
			StringBuilder sbConstructed = new StringBuilder("Code,Qty,Desc,UOM");		
			sbConstructed.append(System.getProperty("line.separator"));
			
			for (cStockLevelItem prod : arOrderedHydraulicProducts)
			{
				// only add accepted products with a quantity > 0
				if (prod.StockOrderItemStatus == cStockLevelItem.eStockOrderItemStatus.ACCEPTED && prod.OrderQty > 0d)
					sbConstructed.append(mStockCSV(prod));
			}
			
			strConstructed = sbConstructed.toString();
		}
		
		return strConstructed;
	}
	
	private String mStockCSV(cStockLevelItem oStock)
	{
		String strProdDesc = oStock.ProdDesc;
		// Commas are removed and double quotes doubled so the description stays one quoted field:
		// Hose, 1" becomes Hose 1"" inside the quotes. A null description is concatenated as the
		// text null.
		if (!TextUtils.isEmpty(strProdDesc))
			strProdDesc = strProdDesc.replace(",", "").replace("\"", "\"\"");
		
		// wrap every field in quotes
		String strSQLStockCSV = "\"" + oStock.ProductID + "\"" 
				+ "," + "\"" + oStock.OrderQty + "\"" 
				+ "," + "\"" + strProdDesc + "\""
				+ "," + "\"" + oStock.SalesUnits + "\"";
		
		// Each row ends with the platform line separator, as the header does.
		strSQLStockCSV += "" + System.getProperty("line.separator");
		
		return strSQLStockCSV;
	}
	
}
