/*
 * Models a machine registry record with its hoses and loads such records from the content
 * provider. The no-argument constructor stamps Created with the current time and starts an empty
 * hose list, which readJsonFields then fills from a Hoses JSON array after the base fields are
 * read. The static loaders query by MRID, by local _id, by customer and postcode, or by
 * pending-upload flag. LoadMachineRegistry alone attaches hose registries, and only for machines
 * with a positive MRID.
 */
package uk.co.ixnenex.hydraquip.database.extended;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.database.cMachineRegistry_Table;

public class cMachineRegistry extends cMachineRegistry_Table
{
	private static final String kMachineRegister_XML_Hoses = "Hoses";
	
	/**
	 * Non-null after either constructor; readJsonFields appends to it and LoadMachineRegistry may
	 * replace it.
	 */
	public ArrayList<cHoseRegistry> HoseRegistries = null;
	
	public cMachineRegistry()
	{
		super();
		
		// The cursor constructor runs this first and then calls loadFromCursor.
		this.Created = new Date();
		this.HoseRegistries = new ArrayList<cHoseRegistry>();
	}
	public cMachineRegistry(Cursor oCursor) throws ParseException
	{
		this();
		this.loadFromCursor(oCursor);
	}
	
	@Override
	public void readJsonFields(JSONObject oEntity) throws JSONException,
	                                               ParseException
	{
		super.readJsonFields(oEntity);

		// The key is optional; when it is absent or the array is empty, the hose list is left as
		// it was.
		if (oEntity.has(kMachineRegister_XML_Hoses))
		{
			final JSONArray oHoses = oEntity.getJSONArray(kMachineRegister_XML_Hoses);
			if (oHoses != null && oHoses.length() > 0)
			{
				for (int i = 0; i < oHoses.length(); ++i)
				{
					JSONObject oEntry = oHoses.getJSONObject(i);

					cHoseRegistry oHoseRegistry = new cHoseRegistry();
					oHoseRegistry.readJsonFields(oEntry);

					// Entries are appended, so reading JSON twice into one object duplicates the
					// hoses.
					this.HoseRegistries.add(oHoseRegistry);
				}
			}
		}
	}
	
	@Override
	public boolean saveToDatabase(SQLiteDatabase oDatabase)
	{
		return super.saveToDatabase(oDatabase);
	}
	
	public static cMachineRegistry LoadByMRID(int intMRID, ContentResolver oContentResolver) throws ParseException 
	{
		String[] strArguments = { String.valueOf(intMRID) };
    	// Returns the first row for the MRID in MR_Reg order, or null when there is no cursor or
    	// no row; the cursor is closed on every path.
    	Cursor oCursor = oContentResolver.query(cMachineRegistry.kCONTENT_URI, null, "MR_MRID =? ", strArguments, "MR_Reg ASC");
    	try
    	{
	    	if(oCursor != null)
	    	{
	    		if(oCursor.getCount() > 0)
	    		{
	    			oCursor.moveToFirst();
	    		
	    			cMachineRegistry oMachineRegistry = new cMachineRegistry();
	    			oMachineRegistry.loadFromCursor(oCursor);
	    		
	    			return oMachineRegistry;
	    		}
	    	}
    	}
    	finally
    	{
    		if(oCursor != null)
    			oCursor.close();
    		oCursor = null;
    	}
    	
    	return null;
	}
	
	public static cMachineRegistry LoadByLocalID(int intLocalID, ContentResolver oContentResolver) throws ParseException 
	{
		String[] strArguments = { String.valueOf(intLocalID) };
    	// Matches the local _id rather than the MRID.
    	Cursor oCursor = oContentResolver.query(cMachineRegistry.kCONTENT_URI, null, "_id =? ", strArguments, "MR_Reg ASC");
    	try
    	{
	    	if(oCursor != null)
	    	{
	    		if(oCursor.getCount() > 0)
	    		{
	    			oCursor.moveToFirst();
	    		
	    			cMachineRegistry oMachineRegistry = new cMachineRegistry();
	    			oMachineRegistry.loadFromCursor(oCursor);
	    		
	    			return oMachineRegistry;
	    		}
	    	}
    	}
    	finally
    	{
    		if(oCursor != null)
    			oCursor.close();
    		oCursor = null;
    	}
    	
    	return null;
	}
	
	public static int GetNextMachineRegistryPK(ContentResolver oContentResolver) throws ParseException
    {
    	Cursor oCursor = null;
    	try
    	{
	    	oCursor = oContentResolver.query(cMachineRegistry.kCONTENT_URI, null, null, null, null); 
	    	
	    	// The next key is the row count plus one: 3 rows give 4, while no rows or a null
	    	// cursor give 1.
	    	return oCursor != null ? oCursor.getCount() + 1 : 1;
    	}
    	finally
    	{
    		if(oCursor != null)
    			oCursor.close();
    		oCursor = null;
    	}
    }
	
	public static ArrayList<cMachineRegistry> LoadMachineRegistry(int intCUID, String strPostcode, Context oContext) throws ParseException
	{
		ArrayList<cMachineRegistry> oMachineRegistries = new ArrayList<cMachineRegistry>();

		// strPostcode must not be null. Both sides are upper-cased so the postcode matches
		// regardless of case, IN with one placeholder acts as equality, and the third argument
		// keeps only rows whose MR_IsDeleted is 0.
		String[] strArguments = { String.valueOf(intCUID), strPostcode.toUpperCase(), String.valueOf(0) };
    	Cursor oCursor = oContext.getContentResolver().query(cMachineRegistry.kCONTENT_URI, null, "MR_CUID =?  AND UPPER(MR_Postcode) IN (?) AND MR_IsDeleted =?", strArguments, "MR_Reg ASC");
    	try
    	{
	    	if(oCursor != null)
	    	{
	    		// iterate and get all cursor items
   	        	oCursor.moveToFirst();
	    	
	        	while (!oCursor.isAfterLast()) 
	        	{
                	cMachineRegistry item = new cMachineRegistry();
	            	item.loadFromCursor(oCursor);
            	
	                oMachineRegistries.add(item);
	                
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
    	
    	if(oMachineRegistries.size() > 0)
    	{
    		for(cMachineRegistry oMachineRegistry : oMachineRegistries)
    		{
    			// Machines without a positive MRID keep the empty hose list from the constructor;
    			// the rest get hoses looked up by their LocalID, one query each.
    			if(oMachineRegistry.MRID <= 0) continue;
    			
    			oMachineRegistry.HoseRegistries = cHoseRegistry.LoadAllHoseRegistry(oMachineRegistry.LocalID, oContext.getContentResolver());
    		}
    	}
    	
    	return oMachineRegistries;
	}
	
	public static ArrayList<cMachineRegistry> LoadAllCachedMachineRegistry(Context oContext) throws ParseException
	{
		ArrayList<cMachineRegistry> oMachineRegistries = new ArrayList<cMachineRegistry>();

		String[] strArguments = { "1" };
    	// Selects records flagged MR_IsPendingUpload = 1; their hose lists are not loaded and stay
    	// empty.
    	Cursor oCursor = oContext.getContentResolver().query(cMachineRegistry.kCONTENT_URI, null, "MR_IsPendingUpload =? ", strArguments, "MR_Reg ASC");
    	try
    	{
	    	if(oCursor != null)
	    	{
	    		// iterate and get all cursor items
   	        	oCursor.moveToFirst();
	    	
	        	while (!oCursor.isAfterLast()) 
	        	{
                	cMachineRegistry item = new cMachineRegistry();
	            	item.loadFromCursor(oCursor);
            	
	                oMachineRegistries.add(item);
	                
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
	    	
    	return oMachineRegistries;
	}
}
