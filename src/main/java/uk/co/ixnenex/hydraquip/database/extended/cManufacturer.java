/*
 * Holds a manufacturer record, reads it from JSON or from provider rows, and gives a display
 * string. JSON uses the short keys id and n, applied after the base read so they override whatever
 * it set. toString prefers the name and falls back to the numeric MFID, e.g. an empty name with
 * MFID 12 gives "12". The loaders fetch one manufacturer by MFID, or all of them in ascending MFID
 * order.
 */
package uk.co.ixnenex.hydraquip.database.extended;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.database.cManufacturer_Table;

	public class cManufacturer extends cManufacturer_Table
	{
	    /**
	     * Short JSON keys for MFID and Name; either may be absent, in which case the field keeps
	     * its current value.
	     */
	    private static final String kJSON_KEY_id = "id";
	    private static final String kJSON_KEY_name = "n";
	    
		public cManufacturer()
		{
			super();
		}
		
		public cManufacturer(Cursor oCursor) throws ParseException
		{
			this();
			this.loadFromCursor(oCursor);
		}

		@Override
		public void readJsonFields(JSONObject oEntity) throws JSONException,
		                                               ParseException
		{
			super.readJsonFields(oEntity);

			if (oEntity.has(kJSON_KEY_id))
				this.MFID = oEntity.getInt(kJSON_KEY_id);

			if (oEntity.has(kJSON_KEY_name))
				this.Name = oEntity.getString(kJSON_KEY_name);
		}

		@Override
		public String toString()
		{
			if(!TextUtils.isEmpty(this.Name))
				return this.Name;
			
			return String.valueOf(this.MFID);
		}
		
		public static cManufacturer LoadByMFID(int intMFID, ContentResolver oContentResolver) throws ParseException 
	    {
	    	String[] strArguments = { String.valueOf(intMFID) };
	    	// Returns the first row for the MFID, or null with no cursor or no rows; the finally
	    	// block closes the cursor even on the early return.
	    	Cursor oCursor = oContentResolver.query(cManufacturer.kCONTENT_URI, null, "MF_MFID =? ", strArguments, "MF_Name ASC");
	    	try
	    	{
		    	if(oCursor != null)
		    	{
		    		if(oCursor.getCount() > 0)
		    		{
		    			oCursor.moveToFirst();
		    		
		    			cManufacturer oManufacturer = new cManufacturer();
		    			oManufacturer.loadFromCursor(oCursor);
		    		
		    			return oManufacturer;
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

	public static ArrayList<cManufacturer> LoadAllManufacturers(ContentResolver oContentResolver) throws ParseException
	{
		ArrayList<cManufacturer> oManufacturers = new ArrayList<cManufacturer>();
		
		// No selection is given, so every manufacturer is returned, ordered by MF_MFID; the result
		// is an empty list, not null, when nothing comes back.
		Cursor oCursor = oContentResolver.query(cManufacturer.kCONTENT_URI, null, null, null, "MF_MFID ASC");
    	try
    	{
	    	if(oCursor != null)
	    	{
	    		// iterate and get all cursor items
   	        	oCursor.moveToFirst();
	    	
	        	while (!oCursor.isAfterLast()) 
	        	{
                	cManufacturer item = new cManufacturer();
	            	item.loadFromCursor(oCursor);
            	
	                oManufacturers.add(item);
	                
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
	    	
    	return oManufacturers;
	}
}
