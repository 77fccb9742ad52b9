package uk.co.ixnenex.hydraquip.database.extended;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.database.cStockOrderPart_Table;

/** cStockOrderPartItem - Class representing one part line of a stock order
 */
public class cStockOrderPartItem extends cStockOrderPart_Table
{
	@SuppressWarnings("unused")
	private static final String TAG = "cStockOrderPartItem";

	/**
	 * The van's maximum stock of this part, copied from the stock level for display. It is not a
	 * column and is not saved.
	 */
	public Double MaximumStock = null;

	public cStockOrderPartItem()
	{
		super();
	}

	/**
	 * Copies every field, MaximumStock included, so the copy can be edited and compared with the
	 * source.
	 */
	public static cStockOrderPartItem LoadFromStockOrderPartItem(cStockOrderPartItem oStockOrderPartItem)
	{
		cStockOrderPartItem oStockOrderPartItemNew = new cStockOrderPartItem();

		oStockOrderPartItemNew.LocalID = oStockOrderPartItem.LocalID;
		oStockOrderPartItemNew.LocalSOID = oStockOrderPartItem.LocalSOID;
		oStockOrderPartItemNew.PRID = oStockOrderPartItem.PRID;
		oStockOrderPartItemNew.Quantity = oStockOrderPartItem.Quantity;
		oStockOrderPartItemNew.Dispatched = oStockOrderPartItem.Dispatched;
		oStockOrderPartItemNew.Description = oStockOrderPartItem.Description;
		oStockOrderPartItemNew.Last7DaysUsed = oStockOrderPartItem.Last7DaysUsed;
		oStockOrderPartItemNew.Last30DaysUsed = oStockOrderPartItem.Last30DaysUsed;
		oStockOrderPartItemNew.MaximumStock = oStockOrderPartItem.MaximumStock;

		return oStockOrderPartItemNew;
	}

	/**
	 * All parts of one local stock order in row order. Returns an empty list, never null, when the
	 * order has no parts.
	 */
	public static ArrayList<cStockOrderPartItem> LoadAllStockOrderPartsForLocalSOID(int intLocalSOID, ContentResolver oContentResolver) throws ParseException
	{
		ArrayList<cStockOrderPartItem> oParts = new ArrayList<>();
		// Sorting by LocalID keeps the parts in the order their rows were inserted locally.
		final Cursor oCursor = oContentResolver.query(kCONTENT_URI, null, kNAME_OF_COL_LocalSOID + "=?",
				new String[]{String.valueOf(intLocalSOID)}, kNAME_OF_COL_LocalID + " ASC");
		try
		{
			// moveToFirst is false on an empty result, so the list stays empty.
			if (oCursor != null && oCursor.moveToFirst())
			{
				while (!oCursor.isAfterLast())
				{
					final cStockOrderPartItem oItem = new cStockOrderPartItem();
					oItem.loadFromCursor(oCursor);
					oParts.add(oItem);
					oCursor.moveToNext();
				}
			}
		}
		finally
		{
			// The query can return null, and the close must run even when loadFromCursor throws
			// ParseException part way through the rows.
			if (oCursor != null)
			{
				oCursor.close();
			}
		}
		return oParts;
	}

	/**
	 * The part of a local stock order with the given product id, or null when there is none.
	 */
	public static cStockOrderPartItem LoadByLocalSOIDandPRID(int intLocalSOID, String strPRID, ContentResolver oContentResolver) throws ParseException
	{
		final Cursor oCursor = oContentResolver.query(kCONTENT_URI, null,
				kNAME_OF_COL_LocalSOID + "=? AND " + kNAME_OF_COL_PRID + "=?",
				new String[]{String.valueOf(intLocalSOID), String.valueOf(strPRID)}, kNAME_OF_COL_LocalID + " ASC");
		try
		{
			// If several rows share the order and product id, only the one with the lowest LocalID
			// is returned and the rest are ignored.
			if (oCursor != null && oCursor.moveToFirst())
			{
				final cStockOrderPartItem oItem = new cStockOrderPartItem();
				oItem.loadFromCursor(oCursor);
				return oItem;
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

	@Override
	public boolean deleteFromDatabase(SQLiteDatabase oDatabase)
	{
		return super.deleteFromDatabase(oDatabase);
	}
}
