/*
 * Downloads the stock-order shipping addresses, writes each one to the local database and keeps
 * them in memory for getResults. Send starts a fresh result list, posts an empty form with
 * authentication headers, and on HTTP 200 passes the body to mParseResponse. The overridden
 * ParseResponse saves and collects each address.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.database.cDatabaseManager;
import uk.co.ixnenex.hydraquip.database.extended.cShippingAddressItem;
import uk.co.ixnenex.hydraquip.processclasses.eResultCodeEnumerator;
import uk.co.ixnenex.sdk.cHTTPHelper;

public class cGetShippingAddresses extends aWebserviceMethod{

	static final private String TAG 							= "cGetShipAdd";
	private static final Object moThreadingLock                 = new Object();
	private static final String kMETHOD_URL						= "get-stock-order-addresses.aspx";

	private static final String kJSON_KEY_RESULTS				= "addresses";
	
	/**
	 * Send recreates this empty list at the start of every call, so after a failed call getResults
	 * returns an empty list rather than the previous addresses. Addresses are added in response
	 * order.
	 */
	private ArrayList<cShippingAddressItem> marrResults;

	//CONSTRUCTOR
	public cGetShippingAddresses() throws Exception
	{
		super();
	}

	//Complex objects
	public ArrayList<cShippingAddressItem> getResults()
	{
		return marrResults;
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
				
				//Instantiate SO addresses result array
				marrResults													 = new ArrayList<cShippingAddressItem>();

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
		// Returns false and adds nothing unless the error code is SUCCESS.
		if ((mintErrorCode == eResultCodeEnumerator.SUCCESS.getEnumID()))
		{
			JSONArray jsonA = null;

			if (oJSONResp.has(kJSON_KEY_RESULTS))
			{
				jsonA = oJSONResp.getJSONArray(kJSON_KEY_RESULTS);
				if(jsonA == null || jsonA.length() == 0)
					return true;
				
				//Get database manager and open database
				cDatabaseManager oDatabaseManager						 = cDatabaseManager.getInstance(oContext);
				// One database handle serves the whole loop. The finally closes it even when an
				// item fails to parse or save, and items saved before that failure stay in the
				// database and the list.
				SQLiteDatabase oDatabase								 = oDatabaseManager.openDatabase();
				try
				{
					for (int i = 0; i < jsonA.length(); i++)
					{
						JSONObject oResult = jsonA.getJSONObject(i);

						//Create new object
						cShippingAddressItem item = new cShippingAddressItem();
						item.readJsonFields(oResult);
						
						//Check exists in database by ADID
						cShippingAddressItem itemFromDb = cShippingAddressItem.LoadByADID(item.ADID, oContext.getContentResolver());
						
						// Copying the LocalID of the row already stored for this ADID makes the
						// save target that row. The lookup goes through the content resolver,
						// while the write uses the open database.
						if(itemFromDb != null)
						{
							//Copy local ID
							item.LocalID = itemFromDb.LocalID;
						}
						
						//Save
						item.saveToDatabase(oDatabase);
						
						//Add to run-time copy of results
						marrResults.add(item);
					}
				}
				finally
				{
					oDatabaseManager.closeDatabase();
				}
			}
			
			// Returns true on SUCCESS even when the addresses key is missing or empty, leaving the
			// result list empty.
			return true;
		}

		return false;
	}
}
