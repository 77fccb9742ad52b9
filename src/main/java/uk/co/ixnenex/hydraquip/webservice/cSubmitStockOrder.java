package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.text.TextUtils;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.database.extended.cStockOrderItem;
import uk.co.ixnenex.hydraquip.database.extended.cStockOrderPartItem;
import uk.co.ixnenex.hydraquip.processclasses.eResultCodeEnumerator;
import uk.co.ixnenex.sdk.cHTTPHelper;

/**
 * Saves a stock order. Order details go in the URL query, the ordered parts go in the body as CSV,
 * and the SOID the server returns is kept.
 */
public class cSubmitStockOrder extends aWebserviceMethod
{
	private static final String TAG = "cSubmitStockOrder";

	// API method(s) URL.
	private static final	String		kMETHOD_URL = "save-stock-order.aspx";

	// Request constants.
	private static final	String			kREQ_ADDRESS1 = "Address1";
	private static final	String			kREQ_ADDRESS2 = "Address2";
	private static final	String			kREQ_ADDRESS3 = "Address3";
	private static final	String			kREQ_ADDRESS4 = "Address4";
	private static final	String			kREQ_ADID = "ADID";
	private static final	String            kREQ_POSTCODE = "Postcode";
	private static final	String			kREQ_SAVE_ADDRESS = "SaveAddress";
	private static final	String			kREQ_SOID = "SOID";
	private static final	String			kREQ_URGENCY = "Urgency";

	// JSON key constants.
	private static final String kJSON_KEY_SOID = "SOID";

	// SOID returned by the server for the saved stock order.
	private		int             					mintSOID;

	// Public methods.
	public		int							getSOID() { return this.mintSOID; }

	// Thread-support.
	private static final	Object		moThreadingLock = new Object();

	public boolean Send(Context					poContext,
						cStockOrderItem			poStockOrder,
						boolean					pblnAddressEdited) {
		try {
			// The lock is static, so only one stock order is submitted at a time across all
			// instances.
			synchronized (cSubmitStockOrder.moThreadingLock) {

				// Starts as UNKNOWN so that only a parsed SUCCESS makes ParseResponse return true.
				this.mintErrorCode = eResultCodeEnumerator.UNKNOWN.getEnumID();
				this.mstrError = null;

				StringBuilder	loURLRequest = new StringBuilder();

				// The Urgency parameter carries the SOUID value.
				loURLRequest.append(kREQ_URGENCY + "=" + poStockOrder.SOUID);
				// SOID is sent only when it is positive; a null or zero SOID is left out of the
				// request.
				if (poStockOrder.SOID != null && poStockOrder.SOID > 0)
					loURLRequest.append("&" + kREQ_SOID + "=").append(poStockOrder.SOID);
				if (poStockOrder.SaveAddress)
					loURLRequest.append("&" + kREQ_SAVE_ADDRESS + "=true");

				// With no stored address ID, the address fields are always sent. With one, they
				// are sent only if SaveAddress is set or the address was edited.
				boolean		blnSendAddressFields = true;

				// Send the address ID if there is one; the address fields are then sent only if SaveAddress is set.
				if (poStockOrder.ADID != null && poStockOrder.ADID > 0)
				{
					loURLRequest.append("&" + kREQ_ADID + "=").append(poStockOrder.ADID);
					blnSendAddressFields = poStockOrder.SaveAddress;
				}
				// Send the address fields when required or when the address has been edited.
				if (blnSendAddressFields || pblnAddressEdited)
				{
					if (!TextUtils.isEmpty(poStockOrder.Address1) ) loURLRequest.append("&" + kREQ_ADDRESS1 + "=").append(encode(poStockOrder.Address1));
					if (!TextUtils.isEmpty(poStockOrder.Address2) ) loURLRequest.append("&" + kREQ_ADDRESS2 + "=").append(encode(poStockOrder.Address2));
					if (!TextUtils.isEmpty(poStockOrder.Address3) ) loURLRequest.append("&" + kREQ_ADDRESS3 + "=").append(encode(poStockOrder.Address3));
					if (!TextUtils.isEmpty(poStockOrder.Address4) ) loURLRequest.append("&" + kREQ_ADDRESS4 + "=").append(encode(poStockOrder.Address4));
					if (!TextUtils.isEmpty(poStockOrder.PostCode) ) loURLRequest.append("&" + kREQ_POSTCODE + "=").append(encode(poStockOrder.PostCode));
				}

				// The query string is passed separately from the URL constant here.
				HttpURLConnection	loConnection = createAPIMethodConnection(kMETHOD_URL, loURLRequest.toString(), poContext);

				// Login parameters.
				addDbxAuthenticationHeaders(loConnection, poContext);

				loConnection.connect();

				// Output the CSV containing the stocks to be ordered.
				String		laOrderCSV = mConstructRawCSV(poStockOrder.ProductList);
				OutputStreamWriter		loWriter = new OutputStreamWriter(loConnection.getOutputStream());
									loWriter.write(laOrderCSV);
									loWriter.flush();

				StringBuilder			loJSONBuffer = cHTTPHelper.ReadHttpResponseStream(loConnection);

				// On any other status, no JSON is parsed and the response code handler records the
				// failure.
				if (loConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
					return mParseResponse(TAG, "Send", loJSONBuffer.toString(), poContext);
				else
				{
					mHandleURLConnectionResponseCode(TAG, "Send", poContext, loConnection.getResponseCode());

					return false;
				}
			}
		}
		catch (Exception ex) {
			mHandleException(TAG, "Send", poContext, ex);

			return false;
		}
	}

	@Override
	public boolean ParseResponse(JSONObject loJSON,
								 Context poContext) throws Exception {
		// The SOID is updated only on success and only if the key is present. Otherwise the value
		// from a previous call remains.
		if (this.mintErrorCode == eResultCodeEnumerator.SUCCESS.getEnumID()) {
			if (loJSON.has(kJSON_KEY_SOID))
				this.mintSOID = loJSON.getInt(kJSON_KEY_SOID);
			return true;
		}
		return false;
	}

	/**
	 * Builds the raw CSV of the stocks to be ordered: a header row, then one row of code, quantity and description
	 * for each item with a positive quantity.
	 * @param parrStocks - an ArrayList of cStockOrderPartItem.
	 * @return the CSV, or null if there are no stocks.
	 */
	private String mConstructRawCSV(ArrayList<cStockOrderPartItem> parrStocks) throws Exception
	{
		if (parrStocks != null && parrStocks.size() > 0)
		{
			// First we add the three header labels.
			StringBuilder		loBuilder = new StringBuilder("Code,Qty,Desc");
			loBuilder.append(System.getProperty("line.separator"));

			for (cStockOrderPartItem oStockoOrderPartItem : parrStocks)
				if (oStockoOrderPartItem.Quantity > 0)
					loBuilder.append(mStockCSV(oStockoOrderPartItem));  // this also adds the line separator.

			return loBuilder.toString();
		}
		return null;
	}

	private String mStockCSV(cStockOrderPartItem	oStock) {
		String			lstrDescription = oStock.Description;
						// Commas are removed and double quotes are doubled, so a description such
						// as 6" hose, blue becomes 6"" hose blue inside its quoted field.
						if (!TextUtils.isEmpty(lstrDescription) ) lstrDescription = lstrDescription.replace(",", "").replace("\"", "\"\"");

		StringBuilder loBuilder = new StringBuilder();

		// The encoding of strings with a double-quote ("something") makes it a string. The encoding of strings with double-quotes
		// within the string ("say ""hello"" to your brother") makes it a string containing a string ("say "hello" to your brother").
		loBuilder.append("\"" + oStock.PRID + "\"");
		loBuilder.append(",");
		loBuilder.append("\"" + oStock.Quantity + "\"");
		loBuilder.append(",");
		// The description could be null, in which case an empty string is appended.
		if (TextUtils.isEmpty(lstrDescription) || lstrDescription.equals("null")) loBuilder.append("\"\"");  // ""
		else loBuilder.append("\"" + lstrDescription + "\"");

		// Add the new-line character(s) appropriate for this system.
		loBuilder.append(System.getProperty("line.separator"));

		return loBuilder.toString();
	}
}
