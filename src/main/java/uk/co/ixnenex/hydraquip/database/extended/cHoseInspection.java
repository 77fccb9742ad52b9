/*
 * A hose inspection row that carries its own hose registry object, with a count-based key
 * generator and a query for one job's inspections limited to a set of local hose ids. The JSON
 * read and database save overrides only defer to the base class.
 */
package uk.co.ixnenex.hydraquip.database.extended;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.database.cHoseInspection_Table;

public class cHoseInspection extends cHoseInspection_Table
{
	public cHoseRegistry HoseRegistry = new cHoseRegistry();
	
	public cHoseInspection()
	{
		super();
	}
	
	public cHoseInspection(Cursor oCursor) throws ParseException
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
	
	public static int GetNextHoseInspectionPK(ContentResolver oContentResolver) throws ParseException
	{
		Cursor oCursor = null;
		try
		{
			oCursor = oContentResolver.query(kCONTENT_URI, null, null, null, null);
			if (oCursor == null)
				return 1;
			
			// The next key is the row count plus one, for example 12 rows give 13.
			int iCount = oCursor.getCount();
			return iCount + 1;
		}
		finally
		{
			if (oCursor != null)
				oCursor.close();
		}
	}
	
	public static ArrayList<cHoseInspection> LoadAllHoseInspectionsForJob(String strJobNumber, ArrayList<Integer> hoses, ContentResolver oContentResolver)  throws ParseException
	{
		ArrayList<cHoseInspection> oHoseInspections = new ArrayList<cHoseInspection>();
		
		// A null hose list skips the query and returns an empty list.
		if (hoses != null)
		{
			// Slot 0 holds the job number and each hose id follows it; for example, hoses [3, 7]
			// give placeholders "?,?" and arguments {job, "3", "7"}.
			String[] selectionArgs = new String[hoses.size()+1];
			selectionArgs[0] = strJobNumber;
			StringBuilder bffArgs = new StringBuilder();
			for (int i = 0; i < hoses.size(); i ++)
			{
				selectionArgs[i+1] = String.valueOf(hoses.get(i).intValue());
				bffArgs.append("?");
				
				if (i < hoses.size() -1)
				{
					bffArgs.append(",");
				}
			}
			
			Cursor oCursor = null;
			try
			{
				String strWhere = "HI_JobNumber =?  AND HI_LocalHRID IN ("+bffArgs.toString()+")";
				// Matching inspections come back ordered by HI_When ascending.
				oCursor = oContentResolver.query(kCONTENT_URI, null, strWhere, selectionArgs, "HI_When ASC");
				if (oCursor != null)
				{
					oCursor.moveToFirst();
					while (!oCursor.isAfterLast())
					{
						cHoseInspection oHoseInspection = new cHoseInspection();
						oHoseInspection.loadFromCursor(oCursor);
						oHoseInspections.add(oHoseInspection);
						
						oCursor.moveToNext();
					}
				}
			} finally
			{
				if (oCursor != null)
					oCursor.close();
			}
		}
		
		return oHoseInspections;
	}
}
