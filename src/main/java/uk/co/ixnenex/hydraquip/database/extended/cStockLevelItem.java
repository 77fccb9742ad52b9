/*
 * Extends the stock level table row with order-entry quantities, JSON parsing, CSV output,
 * pack-size rounding and a weekly stock-check due date. Three column-map builders pair with the
 * view URIs and join strings to project the stock level table joined to trigger level, job product
 * or order product rows. Rows load through a ContentResolver or are counted on a SQLiteDatabase
 * directly. The overridden saves and the database delete are gated by mIsSaveAllowed, so items
 * built with false stay in memory only. The pack-size methods compare OrderQty with PackSize to
 * round orders up to whole packs.
 */
package uk.co.ixnenex.hydraquip.database.extended;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.database.cStockLevel_Table;
import uk.co.ixnenex.hydraquip.processclasses.cUser;

/**
 * cStockLevelItem - Class representing a database item in tbl_SL_StockLevel
 */
public class cStockLevelItem extends cStockLevel_Table
{

    /**
     * These URIs use the view names declared further down; that works because those names are
     * compile-time constant strings, which Java inlines, so they already hold their values when
     * these static initialisers run.
     */
    public static final Uri kCONTENT_URI_TriggerLevel = kBASE_URI.buildUpon().appendPath(cStockLevelItem.kNAME_OF_TriggerLevelView).build();
    public static final Uri kCONTENT_URI_JobProducts = kBASE_URI.buildUpon().appendPath(cStockLevelItem.kNAME_OF_JobProductsView).build();
    public static final Uri kCONTENT_URI_OrderProducts = kBASE_URI.buildUpon().appendPath(cStockLevelItem.kNAME_OF_OrderProductsView).build();

    public static final String kNAME_OF_TriggerLevelView = "tbl_SL_StockLevel_tbl_TL_TriggerLevel";
    public static final String kNAME_OF_JobProductsView = "tbl_SL_StockLevel_tbl_JP_JobProduct";
    public static final String kNAME_OF_OrderProductsView = "tbl_SL_StockLevel_tbl_OP_OrderProduct";

    /**
     * Trigger levels use an inner join, so only products with a trigger level row appear; job and
     * order products use left joins, which keep every stock level row even without a match.
     */
    public static final String kINNERJOIN_TriggerLevel = "tbl_SL_StockLevel INNER JOIN tbl_TL_TriggerLevel ON (_id = TL_ProductID)";
    public static final String kLEFTJOIN_JobProducts = "tbl_SL_StockLevel LEFT JOIN tbl_JP_JobProduct ON (_id = JP_ProductID)";
    public static final String kLEFTJOIN_OrderProducts = "tbl_SL_StockLevel LEFT JOIN tbl_OP_OrderProduct " +
            "ON (_id = tbl_OP_OrderProduct_OP_ProductID)";

    public static final String[] TABLE_COLUMNS                  = cStockLevelItem.kALL_COLS;

    /**
     * JSON keys read by ParseJSON.
     */
    private static final String KJSON_ELM_PRID                  = "prid";
    private static final String KJSON_ELM_DESC                  = "desc";
    private static final String KJSON_ELM_UNITS                 = "units";
    private static final String KJSON_ELM_PACKSIZE              = "ps";
    private static final String KJSON_ELM_MINIMUMSTOCK          = "min";
    private static final String KJSON_ELM_MAXIMUMSTOCK          = "max";
    private static final String KJSON_ELM_DELETED               = "deleted";

    /**
     * Number of days added to the current date to get the next stock-check due date.
     */
    private static final int kStockCheck_Expiry                 = 7;


	/**
	 * Returns true once the current time is strictly after the date stored on the shared user.
	 * That stored date is the due date written by UpdateNextStockCheckDate, so expiry means the
	 * due date has passed.
	 */
	public static boolean IsStockCheckExpired(Context oContext) throws ParseException
	{
		cUser oUser = cUser.SharedUser(oContext);
		Date CurrentDate = new Date();
		if (CurrentDate.after(oUser.getLastUpdate_StockCheck()))
		{
			return true;
		}

		return false;
	}

	/**
	 * Stores now plus seven days as the due date. For example, a call at 10:00 on a Monday makes
	 * IsStockCheckExpired return true just after 10:00 on the following Monday.
	 */
	public static void UpdateNextStockCheckDate(Context oContext) throws Exception
	{
		final Calendar calNextDate = Calendar.getInstance(Locale.getDefault());
		calNextDate.add(Calendar.DATE, kStockCheck_Expiry);

		cUser oUser = cUser.SharedUser(oContext);
		oUser.setLastUpdate_StockCheck(calNextDate.getTime(), oContext);
	}


    /**
     * In-memory order values. OrderQty is what the pack-size methods round, UsedQty keeps the
     * quantity from before rounding, and IsDeleted is set from the JSON deleted flag.
     */
    public double OrderQty                  = 0.0;
    public double UsedQty                   = 0.0;
    public boolean IsDeleted                = false;
    /**
     * When false, both saveToDatabase overloads and deleteFromDatabase return false without
     * touching storage.
     */
    private boolean mIsSaveAllowed;
    public eStockOrderItemStatus           StockOrderItemStatus;

    /**
     * Sets ProdQty and MaximumStock to zero and allows saving.
     */
    public cStockLevelItem()
    {
        super();
        // default assignments
        ProdQty = 0.0;
        mIsSaveAllowed = true;
        StockOrderItemStatus = null;
        MaximumStock = 0.0;
    }

    /**
     * Pass false for a working copy that must never be saved or deleted.
     */
    public cStockLevelItem(boolean IsSaveAllowed)
    {
        this();
        mIsSaveAllowed = IsSaveAllowed;
    }

    /**
     * Keys are table.column names. Stock level columns are aliased back to their bare name, while
     * a trigger level column C is aliased as tbl_TL_TriggerLevel_C, with the dot replaced by an
     * underscore, so columns from the two tables cannot collide in the cursor.
     */
    public static HashMap<String, String> BuildTriggerLevel_ColumnMap()
    {
        final HashMap<String, String> oColumnMap = new HashMap<>();

        // map all StockLevel columns
        for (String strColName : cStockLevelItem.TABLE_COLUMNS)
        {
            String strTableColName = "tbl_SL_StockLevel" + '.' + strColName;
            oColumnMap.put(strTableColName, strTableColName + " as " + strColName);
        }

        // AND map all TriggerLevel columns
        for (String strColName : cTriggerLevelItem.TABLE_COLUMNS)
        {
            String strTableColName = "tbl_TL_TriggerLevel" + '.' + strColName;
            oColumnMap.put(strTableColName, strTableColName + " AS " + strTableColName.replace(".", "_"));
        }

        return oColumnMap;
    }

    /**
     * Uses the same scheme as BuildTriggerLevel_ColumnMap, with job product columns aliased as
     * tbl_JP_JobProduct_ followed by the column name.
     */
    public static HashMap<String, String> BuildJobProduct_ColumnMap()
    {
        final HashMap<String, String> oColumnMap = new HashMap<>();

        // map all StockLevel columns
        for (String strColName : cStockLevelItem.TABLE_COLUMNS)
        {
            String strTableColName = "tbl_SL_StockLevel" + '.' + strColName;
            oColumnMap.put(strTableColName, strTableColName + " as " + strColName);
        }

        // AND map all JobProduct columns
        for (String strColName : cJobProductItem.TABLE_COLUMNS)
        {
            String strTableColName = "tbl_JP_JobProduct" + '.' + strColName;
            oColumnMap.put(strTableColName, strTableColName + " AS " + strTableColName.replace(".", "_"));
        }

        return oColumnMap;
    }

    /**
     * Uses the same scheme again, with order product columns aliased as tbl_OP_OrderProduct_
     * followed by the column name.
     */
    public static HashMap<String, String> BuildOrderProduct_ColumnMap()
    {
        final HashMap<String, String> oColumnMap = new HashMap<>();

        // map all StockLevel columns
        for (String strColName : cStockLevelItem.TABLE_COLUMNS)
        {
            String strTableColName = "tbl_SL_StockLevel" + '.' + strColName;
            oColumnMap.put(strTableColName, strTableColName + " as " + strColName);
        }

        // AND map all OrderProduct columns
        for (String strColName : cOrderProductItem.TABLE_COLUMNS)
        {
            String strTableColName = "tbl_OP_OrderProduct" + '.' + strColName;
            oColumnMap.put(strTableColName, strTableColName + " AS " + strTableColName.replace(".", "_"));
        }

        return oColumnMap;
    }

    /**
     * Reads every stock level row in _id order into new items; the finally block closes the cursor
     * even if loadFromCursor throws.
     */
    public static ArrayList<cStockLevelItem> LoadAll(Context oContext) throws ParseException
    {
        final Cursor oCursor = oContext.getContentResolver().query(kCONTENT_URI, null, null, null, "_id ASC");
        try
        {
            final ArrayList<cStockLevelItem> oStockLevelList = new ArrayList<>();
            oCursor.moveToFirst();
            while (oCursor.isAfterLast() == false)
            {
                final cStockLevelItem oSL = new cStockLevelItem();
                oSL.loadFromCursor(oCursor);
                oStockLevelList.add(oSL);
                oCursor.moveToNext();
            }
            oCursor.close();

            return oStockLevelList;
        }
        finally
        {
            if (oCursor != null)
            {
                oCursor.close();
            }
        }
    }

    /**
     * Counts directly on the database with a count(*) projection, which yields a single row whose
     * first column is the count. Returns 0 when the cursor is null or has no row.
     */
    public static int CountAll(final SQLiteDatabase oDatabase)
    {
        int intItemCount = 0;
        final String[] oColNames = new String[]{"count(*) AS count"};
        final Cursor oCursor = oDatabase.query("tbl_SL_StockLevel", oColNames, null, null, null, null, null);

        try
        {
            // there could have been an error returned from the query
            if (oCursor != null)
            {
                // these queries only ever return 1 row,
                // and if no records then count column = 0.
                if (oCursor.getCount() > 0)
                {
                    oCursor.moveToFirst();
                    intItemCount = oCursor.getInt(0);
                }

                oCursor.close();
            }
        }
        finally
        {
            if (oCursor != null)
            {
                oCursor.close();
            }
        }

        return intItemCount;
    }

    /**
     * Refuses and returns false when saving is disabled or ProductID is null or empty; ProductID
     * is the value ParseJSON uses to load the stored row.
     */
    @Override
    public boolean saveToDatabase(ContentResolver oContentResolver)
    {
        if (mIsSaveAllowed && TextUtils.isEmpty(ProductID) == false)
        {
            return super.saveToDatabase(oContentResolver);
        }
        else
        {
            return false;
        }
    }

    @Override
    public boolean saveToDatabase(SQLiteDatabase oDatabase)
    {
        if (mIsSaveAllowed && TextUtils.isEmpty(ProductID) == false)
        {
            return super.saveToDatabase(oDatabase);
        }
        else
        {
            return false;
        }

    }

    /**
     * Delete is gated only by mIsSaveAllowed, so an empty ProductID does not block it.
     */
    @Override
    public boolean deleteFromDatabase(SQLiteDatabase oDatabase)
    {
        if (mIsSaveAllowed)
        {
            return super.deleteFromDatabase(oDatabase);
        }
        else
        {
            return false;
        }
    }

    /**
     * Builds one line of ProductID, ProdQty, description, Favourite and SalesUnits, ending with
     * the platform line separator. Commas are removed from the description so it stays one field,
     * e.g. "Hose, 10m" becomes "Hose 10m". A null value prints as "null".
     */
    public String toCSVString()
    {
        String strProdDesc = ProdDesc;
        if (TextUtils.isEmpty(strProdDesc) == false)
        {
            strProdDesc = strProdDesc.replace(",", "");
        }

        return ProductID + ","
                + ProdQty + ","
                + strProdDesc + ","
                + Favourite + ","
                + SalesUnits
                + System.getProperty("line.separator");
    }


    /**
     * Equality depends on ProductID alone, so two items for the same product with different
     * quantities are equal.
     */
    @Override
    public boolean equals(Object oOther)
    {
        if (oOther == null)
        {
            return false;
        }
        if (oOther == this)
        {
            return true;
        }

        final cStockLevelItem oRHS = (cStockLevelItem) oOther;
        return ProductID.equals(oRHS.ProductID);
    }


    /**
     * Does nothing unless the object has a prid key. If the id is non-empty, it first loads the
     * stored row for that product and then overlays the JSON values. desc, units and deleted are
     * set only when present, while ps, min and max fall back to 0.0 when absent, so stored values
     * for those three are always replaced.
     */
    public void ParseJSON(JSONObject instance, Context oContext) throws JSONException, ParseException
    {
        if (instance != null && instance.has(KJSON_ELM_PRID))
        {
            ProductID = instance.getString(KJSON_ELM_PRID);
            if (TextUtils.isEmpty(ProductID) == false)
            {
                loadFromDatabase(ProductID, oContext.getContentResolver());
            }
            if (instance.has(KJSON_ELM_DESC))
            {
                ProdDesc = instance.getString(KJSON_ELM_DESC);
            }
            if (instance.has(KJSON_ELM_UNITS))
            {
                SalesUnits = instance.getString(KJSON_ELM_UNITS);
            }
            if (instance.has(KJSON_ELM_DELETED))
            {
                IsDeleted = instance.getBoolean(KJSON_ELM_DELETED);
            }
            if (instance.has(KJSON_ELM_PACKSIZE))
            {
                PackSize = instance.getDouble(KJSON_ELM_PACKSIZE);
            }
            else
            {
                PackSize = 0.0;
            }
            if (instance.has(KJSON_ELM_MINIMUMSTOCK))
            {
                MinimumStock = instance.getDouble(KJSON_ELM_MINIMUMSTOCK);
            }
            else
            {
                MinimumStock = 0.0;
            }
            if (instance.has(KJSON_ELM_MAXIMUMSTOCK))
            {
                MaximumStock = instance.getDouble(KJSON_ELM_MAXIMUMSTOCK);
            }
            else
            {
                MaximumStock = 0.0;
            }
        }
    }

    /**
     * Rounds OrderQty up to the next whole multiple of PackSize, first saving the unrounded
     * quantity in UsedQty unless UsedQty is already positive. For example, PackSize 6 and OrderQty
     * 10 give a modulus of 4, so UsedQty becomes 10 and OrderQty becomes 12. Nothing changes when
     * PackSize is null or not positive, OrderQty is not positive, or the order already fits.
     */
    public void applyPackSizeRoundUp()
    {
        // now take this opportunity to allow for PackSize checks
        if (PackSize != null)
        {
            // need to execute if there is a pack size

            if (PackSize > 0 && OrderQty > 0)
            {
                // need to have a basic order qty, ie: 1

                // 1. get the modulus of the pack-size
                double dblModulus = OrderQty % PackSize;

                // 2. if we have a modulus then we need to reset the order quantity to the next available pack size

                if (dblModulus != 0)
                {
                    // allowed to assign if that's what the user has picked
                    UsedQty = UsedQty > 0 ? UsedQty : OrderQty;
                    // The modulus works on doubles, so fractional pack sizes work too: PackSize
                    // 2.5 with OrderQty 4 gives a modulus of 1.5, which adds 1.0 to reach 5.0.
                    OrderQty += PackSize - dblModulus;
                }
            }
        }
    }

    /**
     * Applies the same rounding as applyPackSizeRoundUp but only returns the result, leaving
     * OrderQty and UsedQty unchanged; for example PackSize 6 and OrderQty 13 return 18.
     */
    public double getOrderRoundedUpByPackSize()
    {
        if (PackSize != null)
        {
            // need to execute if there is a pack size

            if (PackSize > 0 && OrderQty > 0)
            {
                // need to have a basic order qty, ie: 1

                // 1. get the modulus of the pack-size
                double dblModulus = OrderQty % PackSize;

                // 2. if we have a modulus then we need to reset the order quantity to the next available pack size
                if (dblModulus != 0)
                {
                    return OrderQty + (PackSize - dblModulus);
                }
            }
        }

        return OrderQty;
    }

    /**
     * Returns true when OrderQty is an exact multiple of PackSize. It also returns true when there
     * is no positive pack size or no positive order, so an empty order counts as fitting.
     */
    public boolean getOrderFitsPackSize()
    {
        if (PackSize != null)
        {
            // need to execute if there is a pack size

            if (PackSize > 0 && OrderQty > 0)
            {
                // need to have a basic order qty, ie: 1

                // 1. get the modulus of the pack-size
                double dblModulus = OrderQty % PackSize;

                // 2. if there's no modulus then it's ok and we can return saying that the order fits!
                return dblModulus == 0;
            }
        }

        // if we have no filter (pack size) then everything fits!
        return true;
    }

    /**
     * Values for StockOrderItemStatus, which the constructor leaves null.
     */
    public enum eStockOrderItemStatus
    {
        NEW, REMOVED, ACCEPTED;
    }


}
