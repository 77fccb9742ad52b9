/*
 * Loads and checks job-to-machine registry links for a job through the content provider, building
 * each row with loadFromCursor and closing every cursor in a finally block.
 */
package uk.co.ixnenex.hydraquip.database.extended;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.ArrayList;

import uk.co.ixnenex.hydraquip.database.cJobMachineRegistry_Table;

public class cJobMachineRegistry extends cJobMachineRegistry_Table
{
	public cJobMachineRegistry()
	{
		super();
	}
	
	public cJobMachineRegistry(Cursor oCursor) throws ParseException
	{
		this();
		this.loadFromCursor(oCursor);
	}
	
	@Override
	public boolean saveToDatabase(SQLiteDatabase oDatabase)
	{
		return super.saveToDatabase(oDatabase);
	}
	
	public static ArrayList<cJobMachineRegistry> LoadAllForJob(String strJobNumber, ContentResolver oContentResolver) throws ParseException
	{
		ArrayList<cJobMachineRegistry> oJobRegistries = new ArrayList<cJobMachineRegistry>();

		String[] strArguments = { strJobNumber };
    	// All links for the job in ascending JR_MRID order; the list is empty, never null, when no
    	// cursor or no rows come back.
    	Cursor oCursor = oContentResolver.query(cJobMachineRegistry.kCONTENT_URI, null, "JR_JobNumber =? ", strArguments, "JR_MRID ASC");
    	try
    	{
	    	if(oCursor != null)
	    	{
	    		// iterate and get all cursor items
   	        	oCursor.moveToFirst();
	    	    // On an empty cursor isAfterLast is already true after moveToFirst, so no item is
	    	    // built.
	    	    while (!oCursor.isAfterLast()) 
	    	    {
                	cJobMachineRegistry item = new cJobMachineRegistry();
	            	item.loadFromCursor(oCursor);
            	
	                oJobRegistries.add(item);
	                
	                oCursor.moveToNext();
	    	    }
	    	        
	    	    oCursor.close();
	    	}
    	}
    	finally
    	{
    		if(oCursor != null)
    			oCursor.close();
    		oCursor = null;
    	}
    	return oJobRegistries;
	}

	public static boolean HasJobMachineRegistryForJob(String strJobNumber, int intMRID, ContentResolver oContentResolver)
	{
		// Only the row count matters: true when at least one link joins this job to the MRID,
		// false when there is none or the provider returns no cursor.
		String[] strArguments = { strJobNumber, String.valueOf(intMRID) };
		Cursor oCursor = oContentResolver.query(cJobMachineRegistry.kCONTENT_URI, null, "JR_JobNumber =?  AND JR_MRID =? ", strArguments, null);
		try
    	{
	    	if(oCursor != null)
	    	{
	    		return oCursor.getCount() > 0;
	    	}
    	}
    	finally
    	{
    		if(oCursor != null)
    			oCursor.close();
    		oCursor = null;
    	}
		
		return false;
	}
}
