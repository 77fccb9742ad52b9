package uk.co.ixnenex.hydraquip.database.extended;

import android.content.ContentResolver;
import android.database.Cursor;

import uk.co.ixnenex.hydraquip.database.cSubmittedCustomer;

/**
 * The submitted-customer row, adding only the next-key helper to the base class.
 */
public class cSubmittedCustomerItem extends cSubmittedCustomer
{
	@SuppressWarnings("unused")
	private static final String TAG = "cSubmittedCustomerItem";

	public cSubmittedCustomerItem()
	{
		super();
	}

	/**
	 * The next key is the current row count plus one as a string, so an empty table or a null
	 * cursor gives "1", the same rule as cCacheActionItem.GetNextCacheActionPK.
	 */
	public static String GetNextSubmittedCustomerPK(ContentResolver oContentResolver)
	{
		Cursor oCursor = null;
		try
		{
			// All rows are queried only to count them.
			oCursor = oContentResolver.query(kCONTENT_URI, null, null, null, null);
			if (oCursor == null)
				return "1";

			int iCount = oCursor.getCount() + 1;
			return "" + iCount;
		}
		finally
		{
			// Closes the cursor on the normal return and when getCount throws.
			if (oCursor != null)
				oCursor.close();
		}
	}
}
