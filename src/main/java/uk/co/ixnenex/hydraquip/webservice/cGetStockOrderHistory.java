/*
 * Downloads the stock orders and mirrors them into the local database. It writes each returned
 * order and its products, deletes stored products that an order no longer lists, and deletes
 * stored non-draft orders that are absent from the reply. Send posts an empty body with
 * authentication headers and passes a 200 reply to the inherited mParseResponse. The ParseResponse
 * override does this syncing only when the error code is SUCCESS, and it also collects the orders
 * into marrResults for getResults. Saves go through a handle opened from cDatabaseManager, while
 * lookups and the final order deletions go through the ContentResolver.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.database.cDatabaseManager;
import uk.co.ixnenex.hydraquip.database.extended.cStockOrderItem;
import uk.co.ixnenex.hydraquip.database.extended.cStockOrderPartItem;
import uk.co.ixnenex.hydraquip.processclasses.eResultCodeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eStockOrderStatusEnumerator;
import uk.co.ixnenex.sdk.cHTTPHelper;

/**
 * Gets the stock order history and syncs it with the local {@link cStockOrderItem} records.
 */
public class cGetStockOrderHistory extends aWebserviceMethod
{
    private static final String TAG = "cGetStockOrderHis";

    private static final String kMETHOD_URL = "get-stock-orders.aspx";

    private static final String kJSON_KEY_RESULTS = "results";
    private static final String kJSON_RES_PRODUCTS = "products";

    /**
     * Shared by all instances, so only one Send of this class runs at a time.
     */
    private static final Object moThreadingLock = new Object();

	private ArrayList<cStockOrderItem> marrResults;

    public cGetStockOrderHistory() throws Exception
	{
		super();
	}

    public ArrayList<cStockOrderItem> getResults() { return marrResults; }

    public boolean Send(Context oContext)
    {
        try
        {
            synchronized (moThreadingLock)
            {
                // Cleared before anything else, so a failed call leaves an empty list rather than
                // the previous call's orders.
                marrResults = new ArrayList<cStockOrderItem>();
                mintErrorCode = eResultCodeEnumerator.UNKNOWN.getEnumID();
                mstrError = null;

                StringBuilder oPostData = new StringBuilder();

                HttpURLConnection urlConnection = createAPIMethodConnection(kMETHOD_URL, oPostData.toString(), oContext);
                addDbxAuthenticationHeaders(urlConnection, oContext);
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

	@SuppressWarnings("deprecation")
	@Override
	public boolean ParseResponse(JSONObject oJSON, Context oContext) throws Exception
	{
        // Returns true on SUCCESS even when the results key is missing or its array is empty. In
        // that case nothing local is written or deleted, so an empty reply leaves the stored
        // orders as they are.
        if (mintErrorCode == eResultCodeEnumerator.SUCCESS.getEnumID())
        {
            if (oJSON.has(kJSON_KEY_RESULTS))
            {
                JSONArray arrResults = oJSON.getJSONArray(kJSON_KEY_RESULTS);
                if (arrResults != null && arrResults.length() > 0)
                {
                    cDatabaseManager oDBManager = cDatabaseManager.getInstance(oContext);
                    // Opened once for the whole batch and released in the finally block. This
                    // makes closeDatabase run even when a JSON read or a save throws partway
                    // through.
                    SQLiteDatabase oDB = oDBManager.openDatabase();

                    try
                    {
                        for (int i = 0; i < arrResults.length(); i++)
                        {
                            JSONObject oResult = arrResults.getJSONObject(i);
                            cStockOrderItem oItem = new cStockOrderItem();
                            oItem.readJsonFields(oResult);

                            // Matching on SOID lets a repeat sync carry over the stored LocalID.
                            // The product rows below use that LocalID as their LocalSOID link.
                            cStockOrderItem oExistingItem = cStockOrderItem.LoadBySOID(oItem.SOID, oContext.getContentResolver());
                            if (oExistingItem != null)
                                oItem.LocalID = oExistingItem.LocalID;
                            oItem.saveToDatabase(oDB);

                            // The removal pass for parts runs only when this order in the reply
                            // has a products key. An order without that key keeps all of its
                            // stored parts.
                            if (oResult.has(kJSON_RES_PRODUCTS))
                            {
                                JSONArray arrProducts  = oResult.getJSONArray(kJSON_RES_PRODUCTS);
                                if (arrProducts  != null && arrProducts.length() > 0)
                                {
                                    if (oItem.ProductList == null)
                                        oItem.ProductList = new ArrayList<cStockOrderPartItem>();

                                    for (int j = 0; j < arrProducts.length(); j++)
                                    {
                                        JSONObject oProd = arrProducts.getJSONObject(j);
                                        cStockOrderPartItem oProdItem = new cStockOrderPartItem();
                                        // Read after oItem.saveToDatabase, so each part links to
                                        // the LocalID as it stands after the order was saved.
                                        oProdItem.LocalSOID = oItem.LocalID;
                                        oProdItem.readJsonFields(oProd);

                                        // Parts are matched on the order's LocalID together with
                                        // the PRID, so the same product on two orders stays as two
                                        // separate rows.
                                        cStockOrderPartItem existingPart = cStockOrderPartItem.LoadByLocalSOIDandPRID(oProdItem.LocalSOID, oProdItem.PRID, oContext.getContentResolver());
                                        if (existingPart != null)
                                            oProdItem.LocalID = existingPart.LocalID;
                                        oProdItem.saveToDatabase(oDB);

                                        // ProductList collects the parts from this reply, and the
                                        // removal pass below compares the stored parts against it.
                                        oItem.ProductList.add(oProdItem);
                                    }
                                }

                                // Remove stored parts that are no longer in the order
                                ArrayList<cStockOrderPartItem> arrParts = cStockOrderPartItem.LoadAllStockOrderPartsForLocalSOID(oItem.LocalID, oContext.getContentResolver());
                                if (arrParts != null && arrParts.size() > 0)
                                {
                                    for (cStockOrderPartItem dbPart : arrParts)
                                    {
                                        // Stored parts without a PRID are never deleted here.
                                        // Example: if the stored parts are P1, P2 and P3 and the
                                        // reply lists P1 and P3, then P2 is deleted through oDB.
                                        if (dbPart.PRID != null)
                                        {
                                            boolean blnFound = false;
                                            for (cStockOrderPartItem sPart : oItem.ProductList)
                                            {
                                                if (sPart.PRID.equals(dbPart.PRID))
                                                {
                                                    blnFound = true;
                                                    break;
                                                }
                                            }

                                            if (!blnFound)
                                                dbPart.deleteFromDatabase(oDB);
                                        }
                                    }
                                }
                            }

                            marrResults.add(oItem);
                        }
                    }
                    finally
                    {
                        // Releases the handle before the order clean-up below, which goes through
                        // the ContentResolver rather than oDB.
                        oDBManager.closeDatabase();
                    }

                    // Remove stored non-draft orders that the server no longer returns
                    ArrayList<cStockOrderItem> arrDBItems = cStockOrderItem.LoadAllStockOrders(oContext.getContentResolver());
                    // Stored orders are matched by SOID against the orders in this reply, and any
                    // with no SOID are kept. Example: with stored SO1, SO2 (DRAFT) and SO3 and a
                    // reply holding only SO1, SO3 is deleted and SO2 is kept. These deletions sit
                    // outside the try block, so an exception here escapes ParseResponse after the
                    // saves above are done.
                    if (arrDBItems != null && arrDBItems.size() > 0)
                    {
                        if (marrResults != null && marrResults.size() > 0)
                        {
                            for (cStockOrderItem dbItem : arrDBItems)
                            {
                                if (dbItem.SOID != null)
                                {
                                    boolean blnFound = false;
                                    for (cStockOrderItem sItem : marrResults)
                                    {
                                        if (sItem.SOID.equals(dbItem.SOID))
                                        {
                                            blnFound = true;
                                            break;
                                        }
                                    }

                                    if (!blnFound)
                                    {
                                        if (dbItem.getStatus() != eStockOrderStatusEnumerator.DRAFT)
                                            dbItem.deleteFromDatabase(oContext.getContentResolver());
                                    }
                                }
                            }
                        }
                        else
                        {
                            for (cStockOrderItem dbItem : arrDBItems)
                            {
                                if (dbItem.getStatus() != eStockOrderStatusEnumerator.DRAFT)
                                    dbItem.deleteFromDatabase(oContext.getContentResolver());
                            }
                        }
                    }
                }
            }

            // Reached on SUCCESS whatever the reply held. marrResults then lists the orders in the
            // order the reply gave them.
            return true;
        }
        else
            return false;
	}
}
