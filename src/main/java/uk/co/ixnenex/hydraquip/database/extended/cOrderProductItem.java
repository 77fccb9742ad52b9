/*
 * Order product line record with queries that load all lines of an order, choose a primary key for
 * a new or existing line, and turn a cursor into a list of items. GetPKForOrderProduct falls back
 * to GetNextOrderPK, so one order and product pair keeps a single stored key.
 */
package uk.co.ixnenex.hydraquip.database.extended;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;

import uk.co.ixnenex.hydraquip.database.cOrderProduct;

public class cOrderProductItem extends cOrderProduct {
    private static final String TAG = "cOrderProductItem";

    /**
     * cOrderItem also uses this column list to alias these columns in its order/product join.
     */
    public static final String[] TABLE_COLUMNS = new String[] { "_id", "OP_OrderNumber", "OP_ProductID", "OP_ProdQty", "OP_ProdDesc", "OP_SalesUnits", "OP_ReceivedQty" };

    public static ArrayList<cOrderProductItem> LoadAllForOrderNumber(String strJobNumber, ContentResolver oContentResolver) throws ParseException
    {
        Cursor oCursor = null;
        try
        {
            // Returns the lines of the given order in _id order; an empty cursor gives an empty
            // list.
            oCursor = oContentResolver.query(kCONTENT_URI, null, "OP_OrderNumber" + "=?", new String[]{String.valueOf(strJobNumber)}, "_id" + " ASC");
            return mLoadAll(oCursor);
        }
        finally
        {
            if (oCursor != null)
                oCursor.close();
        }
    }

    public static String GetNextOrderPK(ContentResolver oContentResolver) throws ParseException
    {
        Cursor oCursor = null;
        try
        {
            // The next key is the highest existing key plus one, so "1" for an empty table.
            oCursor = oContentResolver.query(kCONTENT_URI, new String[] {"_id"}, null, null, null);
            // A null cursor is treated like an empty table.
            if (oCursor == null)
                return "1";

            long lMax = 0;
            int iIdColumn = oCursor.getColumnIndexOrThrow("_id");
            // Every row is scanned because the query asks for no sort order; for example, keys 3,
            // 7 and 5 give "8".
            while (oCursor.moveToNext())
            {
                long lId = oCursor.getLong(iIdColumn);
                if (lId > lMax)
                    lMax = lId;
            }
            return "" + (lMax + 1);
        }
        finally
        {
            if (oCursor != null)
                oCursor.close();
        }
    }

    //region cOrderProductItem GetPKForOrderProduct
    public String GetPKForOrderProduct(ContentResolver oContentResolver) throws ParseException
    {
        // An existing line can match only when both OrderNumber and ProductID are set, so a fresh
        // key is returned when either is missing. Otherwise the first matching row's _id is
        // reused, so saving the same pair again updates that row.
        if (TextUtils.isEmpty(OrderNumber) || TextUtils.isEmpty(ProductID))
            return GetNextOrderPK(oContentResolver);

        String[] aSelectionArgs = new String[] { OrderNumber, ProductID };
        Cursor oCursor = oContentResolver.query(kCONTENT_URI, new String[] {"_id"}, "OP_OrderNumber" + "=? AND " + "OP_ProductID" + "=?", aSelectionArgs, null);
        try
        {
            if (oCursor == null || oCursor.getCount() <= 0)
                return GetNextOrderPK(oContentResolver);

            oCursor.moveToFirst();
            //noinspection WrongConstant
            return oCursor.getString(oCursor.getColumnIndexOrThrow("_id"));
        }
        finally
        {
            if (oCursor != null)
                oCursor.close();
        }
    }
    //endregion

    @Override
    public boolean SaveToDatabase (SQLiteDatabase oDatabase)
    {
        return super.SaveToDatabase(oDatabase);
    }

    /**
     * Reads from the first row until past the last. An empty cursor never enters the loop, so the
     * result is an empty list.
     */
    private static ArrayList<cOrderProductItem> mLoadAll(Cursor oCursor) throws ParseException
    {
        ArrayList<cOrderProductItem> arrOutput;
        try
        {
            arrOutput = new ArrayList<cOrderProductItem>();
            oCursor.moveToFirst();
            while (!oCursor.isAfterLast())
            {
                cOrderProductItem oOrderProduct = new cOrderProductItem();
                oOrderProduct.LoadFromCursor(oCursor);
                arrOutput.add(oOrderProduct);
                oCursor.moveToNext();
            }
            oCursor.close();
        }
        finally
        {
            if (oCursor != null)
                oCursor.close();
        }
        return arrOutput;
    }
}
