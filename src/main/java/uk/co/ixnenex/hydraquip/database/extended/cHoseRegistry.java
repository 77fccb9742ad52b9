/*
 * Loads hose registry rows from the content provider at kCONTENT_URI and adds readable fitting and
 * ferrule descriptions to each one. Every loader queries with a selection, fills an object through
 * loadFromCursor, then calls loadFittingPartNamesFromDatabase, which makes one stock-level lookup
 * for each filled product id. Results are sorted by HR_ItemNo, and each method closes its cursor
 * in a finally block whether it returns a row, a list or null. The four *_Desc fields are the only
 * state added here, and only that lookup step fills them.
 */
package uk.co.ixnenex.hydraquip.database.extended;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.database.cHoseRegistry_Table;
import uk.co.ixnenex.hydraquip.database.cStockLevel_Table;

public class cHoseRegistry extends cHoseRegistry_Table
{
	public cHoseRegistry()
	{
		super();
	}

	/**
	 * Reads the row the cursor currently points at, so the caller must position the cursor first;
	 * loadFromCursor does the field parsing and may throw ParseException.
	 */
	public cHoseRegistry(Cursor oCursor) throws ParseException
	{
		this();
		loadFromCursor(oCursor);
	}

	@Override
	public void readJsonFields(JSONObject oEntity) throws JSONException, ParseException
	{
		super.readJsonFields(oEntity);
	}

	@Override
	public boolean saveToDatabase(SQLiteDatabase oDatabase)
	{
		return super.saveToDatabase(oDatabase);
	}

	/**
	 * Copies the product description for each of the two fitting ids and two ferrule ids into the
	 * matching *_Desc field. An empty id, a missing stock row or an empty ProdDesc leaves that
	 * field unchanged, so it stays null on a fresh object. Each non-empty id costs one LoadByPKID
	 * query, which is up to four per hose, and the list loaders below repeat this for every row.
	 */
	public void loadFittingPartNamesFromDatabase(ContentResolver oContentResolver) throws ParseException
	{
		if (!TextUtils.isEmpty(FittingA_PRID))
		{
			cStockLevel_Table oProduct = cStockLevelItem.LoadByPKID(FittingA_PRID, oContentResolver);
			if (oProduct != null)
			{
				if (!TextUtils.isEmpty(oProduct.ProdDesc))
				{
					FittingA_Desc = oProduct.ProdDesc;
				}
			}
		}
		if (!TextUtils.isEmpty(FittingB_PRID))
		{
			cStockLevel_Table oProduct = cStockLevelItem.LoadByPKID(FittingB_PRID, oContentResolver);
			if (oProduct != null)
			{
				if (!TextUtils.isEmpty(oProduct.ProdDesc))
				{
					FittingB_Desc = oProduct.ProdDesc;
				}
			}
		}
		if (!TextUtils.isEmpty(FerruleA_PRID))
		{
			cStockLevel_Table oProduct = cStockLevelItem.LoadByPKID(FerruleA_PRID, oContentResolver);
			if (oProduct != null)
			{
				if (!TextUtils.isEmpty(oProduct.ProdDesc))
				{
					FerruleA_Desc = oProduct.ProdDesc;
				}
			}
		}
		if (!TextUtils.isEmpty(FerruleB_PRID))
		{
			cStockLevel_Table oProduct = cStockLevelItem.LoadByPKID(FerruleB_PRID, oContentResolver);
			if (oProduct != null)
			{
				if (!TextUtils.isEmpty(oProduct.ProdDesc))
				{
					FerruleB_Desc = oProduct.ProdDesc;
				}
			}
		}
	}

	/**
	 * Finds a hose by its HR_HRID value and returns the first matching row in HR_ItemNo order with
	 * its descriptions filled. Returns null when nothing matches or the query gives no cursor.
	 */
	public static cHoseRegistry LoadByHRID(int intHRID, Context oContext) throws ParseException
	{
		String strHRID = String.valueOf(intHRID);
		String strSelection = "HR_HRID =? ";
		String[] strSelectionArgs =
		{ strHRID };
		Cursor oCursor = oContext.getContentResolver()
				.query(kCONTENT_URI, null, strSelection, strSelectionArgs, "HR_ItemNo ASC");
		try
		{
			if (oCursor != null && oCursor.getCount() > 0)
			{
				oCursor.moveToFirst();
				cHoseRegistry oHoseRegistry = new cHoseRegistry();
				oHoseRegistry.loadFromCursor(oCursor);
				oHoseRegistry.loadFittingPartNamesFromDatabase(oContext.getContentResolver());
				return oHoseRegistry;
			}
		}
		finally
		{
			if (oCursor != null)
			{
				oCursor.close();
			}
		}
		return null;
	}

	/***
	 * Loads the hose registry from the localID
	 */
	public static cHoseRegistry LoadByLocalID(int intLocalID, ContentResolver oContentResolver) throws ParseException
	{
		// Matches on the provider's _id column, so intLocalID is the local row id and not HR_HRID;
		// the result is built the same way as in LoadByHRID.
		String strSelectionArgs = String.valueOf(intLocalID);
		String strSelection = "_id =? ";
		Cursor oCursor = oContentResolver.query(kCONTENT_URI, null, strSelection, new String[]
		{ strSelectionArgs }, "HR_ItemNo ASC");
		try
		{
			if (oCursor != null && oCursor.getCount() > 0)
			{
				oCursor.moveToFirst();
				cHoseRegistry oHoseRegistry = new cHoseRegistry();
				oHoseRegistry.loadFromCursor(oCursor);
				oHoseRegistry.loadFittingPartNamesFromDatabase(oContentResolver);
				return oHoseRegistry;
			}
		}
		finally
		{
			if (oCursor != null)
			{
				oCursor.close();
			}
		}
		return null;
	}

	/**
	 * Returns the current row count plus one, and every row is counted, including deleted ones.
	 * Three rows give 4; an empty table gives 1, and so does a null cursor.
	 */
	public static int GetNextHoseRegistryPK(ContentResolver oContentResolver) throws ParseException
	{
		Cursor oCursor = null;
		try
		{
			oCursor = oContentResolver.query(kCONTENT_URI, null, null, null, null);
			if (oCursor != null)
			{
				int intNum = oCursor.getCount();
				intNum++;
				return intNum;
			}
			return 1;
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
	 * Lists the hoses for one local MR id whose HR_IsDeleted is anything other than 1, with
	 * descriptions filled. Returns an empty list, not null, when nothing matches or the cursor is
	 * null.
	 */
	public static ArrayList<cHoseRegistry> LoadAllHoseRegistry(int intLocalMRID, ContentResolver oContentResolver)
			throws ParseException
	{

		// The second argument binds the 1 in HR_IsDeleted<>?, so rows flagged 0 or any other value
		// are kept.
		String[] strSelectionArgs =
		{ String.valueOf(intLocalMRID), String.valueOf(1) };
		Cursor oCursor = oContentResolver.query(kCONTENT_URI, null, "HR_LocalMRID =?  AND "
				+ "HR_IsDeleted<>?", strSelectionArgs, "HR_ItemNo ASC");
		try
		{
			ArrayList<cHoseRegistry> arHoseRegistry = new ArrayList<cHoseRegistry>();
			if (oCursor != null)
			{
				oCursor.moveToFirst();
				while (oCursor.isAfterLast() == false)
				{
					cHoseRegistry oHoseRegistry = new cHoseRegistry();
					oHoseRegistry.loadFromCursor(oCursor);
					oHoseRegistry.loadFittingPartNamesFromDatabase(oContentResolver);
					arHoseRegistry.add(oHoseRegistry);
					oCursor.moveToNext();
				}
				oCursor.close();
			}
			return arHoseRegistry;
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
	 * Projects only _id and keeps rows whose HR_IsDeleted equals 0. Unlike LoadAllHoseRegistry,
	 * this leaves out a row with any other flag value; getInt(0) reads that single column.
	 */
	public static ArrayList<Integer> LoadAllHoseIDForLocalMRID(int intLocalMRID, ContentResolver oContentResolver)
	{
		String[] strSelectionArgs =
		{ String.valueOf(intLocalMRID), String.valueOf(0) };
		Cursor oCursor = oContentResolver.query(
				kCONTENT_URI,
				new String[]
				{ "_id" },
				"HR_LocalMRID =? AND HR_IsDeleted=?", strSelectionArgs,
				"HR_ItemNo ASC");
		try
		{
			ArrayList<Integer> arIDs = new ArrayList<Integer>();
			if (oCursor != null)
			{
				oCursor.moveToFirst();
				while (oCursor.isAfterLast() == false)
				{
					int intID = oCursor.getInt(0);
					arIDs.add(intID);
					oCursor.moveToNext();
				}
				oCursor.close();
			}
			return arIDs;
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
	 * Collects rows flagged HR_IsPendingUpload = 1. An intMRID of 0 or below returns all pending
	 * rows; a positive one, say 42, adds HR_MRID = 42 to the filter.
	 */
	public static ArrayList<cHoseRegistry> LoadCachedHoseRegistry(int intMRID, Context oContext) throws ParseException
	{
		String strSelection = null;
		String[] strSelectionArgs;
		if (intMRID <= 0)
		{
			strSelection = "HR_IsPendingUpload=?";
			strSelectionArgs = new String[]
			{ "1" };
		}
		else
		{
			strSelection = "HR_MRID =? AND HR_IsPendingUpload=?";
			strSelectionArgs = new String[]
			{ String.valueOf(intMRID), "1" };
		}
		Cursor oCursor = oContext.getContentResolver().query(kCONTENT_URI, null, strSelection, strSelectionArgs,
				"HR_ItemNo ASC");
		try
		{
			ArrayList<cHoseRegistry> arHoseRegistry = new ArrayList<cHoseRegistry>();
			if (oCursor != null)
			{
				oCursor.moveToFirst();
				while (oCursor.isAfterLast() == false)
				{
					cHoseRegistry oHoseRegistry = new cHoseRegistry();
					oHoseRegistry.loadFromCursor(oCursor);
					oHoseRegistry.loadFittingPartNamesFromDatabase(oContext.getContentResolver());
					arHoseRegistry.add(oHoseRegistry);
					oCursor.moveToNext();
				}
				oCursor.close();
			}
			return arHoseRegistry;
		}
		finally
		{
			if (oCursor != null)
			{
				oCursor.close();
			}
		}
	}

	public boolean IsCurrentJobInspectionDone = false;

	/**
	 * Only loadFittingPartNamesFromDatabase fills these fields; each stays null when its product
	 * id is empty or has no description.
	 */
	public String FerruleA_Desc;
	public String FerruleB_Desc;
	public String FittingA_Desc;
	public String FittingB_Desc;

}
