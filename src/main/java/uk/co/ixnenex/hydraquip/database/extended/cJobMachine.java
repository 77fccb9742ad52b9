/*
 * Maps job-machine rows and their nested hose inspections between the content provider, JSON and
 * objects. The static loaders query the job-machine URI with selection arguments, build instances
 * through loadFromCursor and close each cursor in a finally block. LoadJobMachines then issues
 * further queries for each machine to attach its inspections. For JSON, readJsonFields lets the
 * base class read the flat fields before building inspections from the HoseInspections array, and
 * toJSONObject reverses this by adding that array to the base JSON.
 */
package uk.co.ixnenex.hydraquip.database.extended;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.database.cJobMachine_Table;

public class cJobMachine extends cJobMachine_Table
{

	/**
	 * JSON key holding the inspection array, used both when reading and when writing.
	 */
	private static final String kJobMachine_XML_HoseInspections = "HoseInspections";

	public cMachineRegistry MachineRegistry = new cMachineRegistry();
	public ArrayList<cHoseInspection> HoseInspections = new ArrayList<cHoseInspection>();
	
	public cJobMachine()
	{
		super();
	}
	public cJobMachine(Cursor oCursor) throws ParseException
	{
		this();
		this.loadFromCursor(oCursor);
	}
	
	@Override
	public void readJsonFields(JSONObject oEntity) throws JSONException,
	                                               ParseException
	{
		// Base fields are read first, so this.JobNumber already holds whatever the base read set
		// by the time it is copied into each inspection below.
		super.readJsonFields(oEntity);

		if (oEntity.has(kJobMachine_XML_HoseInspections))
		{
			final JSONArray oInspections = oEntity.getJSONArray(kJobMachine_XML_HoseInspections);
			if (oInspections != null && oInspections.length() > 0)
			{
				for (int i = 0; i < oInspections.length(); ++i)
				{
					JSONObject oEntry = oInspections.getJSONObject(i);

					cHoseInspection oHoseInspection = new cHoseInspection();
					// Each inspection gets the machine's job number before its own fields are
					// read.
					oHoseInspection.JobNumber = this.JobNumber;
					oHoseInspection.readJsonFields(oEntry);

					// Entries are appended to the existing list, so reading JSON twice into one
					// object adds the inspections twice.
					this.HoseInspections.add(oHoseInspection);
				}
			}
		}
	}
	
	@Override
	public boolean saveToDatabase(SQLiteDatabase oDatabase)
	{
		return super.saveToDatabase(oDatabase);
	}
	
	public JSONObject toJSONObject() throws JSONException
	{
		String strJsonOut = this.toJSON();

		JSONObject oJobMachineOut = new JSONObject(strJsonOut);
		// The HoseInspections key is written only for a non-empty list, so a machine with no
		// inspections serialises to exactly the base JSON.
		if (this.HoseInspections != null && this.HoseInspections.size() > 0)
		{
			JSONArray oHoseInspections = new JSONArray();
			for (cHoseInspection oHoseInspection : this.HoseInspections)
			{
				// Each inspection's toJSON string is parsed back into a JSONObject so it nests as
				// an object rather than as a quoted string.
				JSONObject oHoseInspectionOut = new JSONObject(oHoseInspection.toJSON());

				oHoseInspections.put(oHoseInspectionOut);
			}

			oJobMachineOut.put(kJobMachine_XML_HoseInspections, oHoseInspections);
		}

		return oJobMachineOut;
	}
	
	public static cJobMachine LoadJobMachineForJob(String strJobNumber, int intMRID, ContentResolver oContentResolver) throws ParseException 
	{
		// Argument order matches the placeholders: MRID first, then job number.
		String[] strArguments = { String.valueOf(intMRID), strJobNumber };
    	Cursor oCursor = oContentResolver.query(cJobMachine.kCONTENT_URI, null, "JM_MRID =?  AND JM_JobNumber =? ", strArguments, null);
    	try
    	{
	    	// Returns the first matching row, or null when the query yields no cursor or no rows;
	    	// the finally block closes the cursor on every path, including the early return.
	    	if(oCursor != null)
	    	{
	    		if(oCursor.getCount() > 0)
	    		{
	    			oCursor.moveToFirst();
	    		
	    			cJobMachine oJobMachine = new cJobMachine();
	    			oJobMachine.loadFromCursor(oCursor);
	    		
	    			return oJobMachine;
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
	
	public static int GetNextJobMachinePK(ContentResolver oContentResolver) throws ParseException
    {
    	Cursor oCursor = null;
    	try
    	{
	    	oCursor = oContentResolver.query(cJobMachine.kCONTENT_URI,  null, null, null, null); 
	    	
	    	// The key is the current row count plus one, e.g. 5 rows give 6, and an empty table or
	    	// a null cursor gives 1.
	    	return oCursor != null ? oCursor.getCount() + 1 : 1;
    	}
    	finally
    	{
    		if(oCursor != null)
    			oCursor.close();
    		oCursor = null;
    	}
    }
	
	public static boolean HasJobMachineForJob(String strJobNumber, int intMRID, ContentResolver oContentResolver)
	{
		String[] strArguments = { strJobNumber, String.valueOf(intMRID) };
		// Only the count matters: true when any row links this job and MRID, false when none does
		// or no cursor comes back.
		Cursor oCursor = oContentResolver.query(cJobMachine.kCONTENT_URI, null, "JM_JobNumber =?  AND JM_MRID =? ", strArguments, "JM_Miles ASC");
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
	
	public static ArrayList<cJobMachine> LoadJobMachines(String strJobNumber, ContentResolver oContentResolver) throws ParseException
	{
		ArrayList<cJobMachine> oJobMachines = new ArrayList<cJobMachine>();

		String[] strArguments = { strJobNumber };
    	// Loads every machine on the job in ascending JM_Miles order; the list is empty, never
    	// null, when nothing matches.
    	Cursor oCursor = oContentResolver.query(cJobMachine.kCONTENT_URI, null, "JM_JobNumber =? ", strArguments, "JM_Miles ASC");
    	try
    	{
	    	if(oCursor != null)
	    	{
	    		// iterate and get all cursor items
    	        oCursor.moveToFirst();
    	        // On an empty cursor isAfterLast is true right after moveToFirst, so the loop is
    	        // skipped.
    	        while (!oCursor.isAfterLast()) 
    	        {
    	        	cJobMachine item = new cJobMachine();
    	        	item.loadFromCursor(oCursor);
	        	
	                oJobMachines.add(item);
	                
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
    	
    	if(oJobMachines.size() > 0)
    	{
    		for(cJobMachine oJobMachine : oJobMachines)
    		{
    			// Each machine gets its inspections for this job, limited to the hose IDs
    			// registered to its LocalMRID, which costs two more queries per machine.
    			oJobMachine.HoseInspections = cHoseInspection.LoadAllHoseInspectionsForJob(strJobNumber, cHoseRegistry.LoadAllHoseIDForLocalMRID(oJobMachine.LocalMRID, oContentResolver), oContentResolver);
    		}
    	}
    	
    	return oJobMachines;
	}
}
