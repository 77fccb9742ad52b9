/*
 * A customer contact row type whose cursor constructor builds a default object and then fills it
 * from the cursor's current row.
 */
package uk.co.ixnenex.hydraquip.database.extended;

import android.database.Cursor;

import java.text.ParseException;

import uk.co.ixnenex.hydraquip.database.cCustomerContact_Table;

public class cCustomerContact extends cCustomerContact_Table
{
	public cCustomerContact()
	{
		super();
	}
	
	public cCustomerContact(Cursor oCursor) throws ParseException
	{		
		this();
		loadFromCursor(oCursor);
	}
}
