/*
 * Loads shipping address rows through a ContentResolver and formats them for display.
 * LoadAllShippingAddress and LoadByADID both query kCONTENT_URI sorted by SA_ADID ascending, and
 * each row is filled through the inherited loadFromCursor. getFullAddress joins the non-empty
 * address parts into one multi-line string. LoadAddressDetails copies the address fields from a
 * cStockOrderItem, which has a matching LoadAddressDetails that copies the other way.
 */
package uk.co.ixnenex.hydraquip.database.extended;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.database.cShippingAddress_Table;

public class cShippingAddressItem extends cShippingAddress_Table
{

	private static final String TAG = "cShipAddItem";


	/**
	 * Returns an empty list, not null, when the query gives no cursor or no rows; each row becomes
	 * a new item, in SA_ADID order.
	 */
	public static ArrayList<cShippingAddressItem> LoadAllShippingAddress(ContentResolver oContentResolver) throws ParseException
    {
        ArrayList<cShippingAddressItem> oAddresses = new ArrayList<>();
        final Cursor oCursor = oContentResolver.query(kCONTENT_URI, null, null, null, "SA_ADID ASC");
        try
        {
            if (oCursor != null)
            {
                // On an empty cursor moveToFirst leaves it after the last row, so the while test
                // ends the loop at once.
                oCursor.moveToFirst();
                while (oCursor.isAfterLast() == false)
                {
                    cShippingAddressItem oAddress = new cShippingAddressItem();
                    oAddress.loadFromCursor(oCursor);
                    oAddresses.add(oAddress);
                    oCursor.moveToNext();
                }
                oCursor.close();
            }
        }
        finally
        {
            // Runs even when loadFromCursor throws ParseException, so the cursor is released on
            // every path.
            if (oCursor != null)
            {
                oCursor.close();
            }
        }
        return oAddresses;
    }


	/**
	 * The id is bound as a string argument to the SA_ADID filter; the first matching row is
	 * returned, or null when nothing matches or there is no cursor.
	 */
	public static cShippingAddressItem LoadByADID(int intADID, ContentResolver oContentResolver) throws ParseException
    {
        String[] strArgs = new String[]{String.valueOf(intADID)};
        final Cursor oCursor = oContentResolver.query(kCONTENT_URI, null, "SA_ADID =? ", strArgs, "SA_ADID ASC");

        try
        {
            if (oCursor != null && oCursor.getCount() > 0)
            {
                oCursor.moveToFirst();
                final cShippingAddressItem oAddress = new cShippingAddressItem();
                oAddress.loadFromCursor(oCursor);
                return oAddress;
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


	/**
	 * Each non-empty part is followed by ", ", and parts 2 and 3 and the post code start on a new
	 * line; null or empty parts are skipped. For example "1 High St", empty, "Leeds", empty, "LS1"
	 * gives "1 High St, \nLeeds, \nLS1", and all parts empty give an empty string.
	 */
	public String getFullAddress()
	{
		StringBuilder oAddressBuilder = new StringBuilder();

		if (TextUtils.isEmpty(Address1) == false)
		{
			oAddressBuilder.append(Address1).append(", ");
		}
		if (TextUtils.isEmpty(Address2) == false)
		{
			oAddressBuilder.append("\n").append(Address2).append(", ");
		}
		if (TextUtils.isEmpty(Address3) == false)
		{
			oAddressBuilder.append("\n").append(Address3).append(", ");
		}
		if (TextUtils.isEmpty(Address4) == false)
		{
			oAddressBuilder.append(Address4).append(", ");
		}
		if (TextUtils.isEmpty(PostCode) == false)
		{
			oAddressBuilder.append("\n").append(PostCode);
		}

		return oAddressBuilder.toString();
	}
	/**
	 * ADID is replaced only when the order has one, so an existing id is kept otherwise; the text
	 * fields are always overwritten, even with null.
	 */
	public void LoadAddressDetails(cStockOrderItem oStockOrder)
	{
		if (oStockOrder.ADID != null)
		{
			this.ADID = oStockOrder.ADID;
		}
		this.Address1 = oStockOrder.Address1;
		this.Address2 = oStockOrder.Address2;
		this.Address3 = oStockOrder.Address3;
		this.Address4 = oStockOrder.Address4;
		this.PostCode = oStockOrder.PostCode;
	}

}
