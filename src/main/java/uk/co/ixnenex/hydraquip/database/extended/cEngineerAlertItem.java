/*
 * An engineer alert row with read queries for active alerts and an upsert that keeps the given
 * key. LoadAllValidMessages returns the texts of enabled, undeleted alerts whose remaining count
 * is above zero. LoadAllValidAlertID returns the ids of enabled, undeleted alerts whatever their
 * remaining count. saveToDatabaseWithPK updates by EAID and inserts when no row changed.
 */
package uk.co.ixnenex.hydraquip.database.extended;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.database.cEngineerAlert;

public class cEngineerAlertItem extends cEngineerAlert
{
	@SuppressWarnings("unused")
	private static final String TAG = "cEngineerAlertItem";
	
	public cEngineerAlertItem()
	{
		super();
	}
	
	public cEngineerAlertItem(Cursor oCursor) throws ParseException
	{
		super();
		super.loadFromCursor(oCursor);
	}
	
	@Override
	public void readJsonFields(JSONObject oEntity) throws JSONException, ParseException
	{
		super.readJsonFields(oEntity);
	}
	
	public static ArrayList<String> LoadAllValidMessages(ContentResolver oContentResolver) throws ParseException
	{
		// Flags and the count are bound as the strings "1", "0" and "0", and results are sorted by
		// message text.
		Cursor oCursor = oContentResolver.query(cEngineerAlert.kCONTENT_URI, new String[] {"EA_Message"}, "EA_Message IS NOT NULL AND EA_IsEnabled = ? AND EA_IsDeleted = ? AND EA_RemainingCount > ?", new String[] {"1", "0", "0"}, "EA_Message");
		try
		{
			if (oCursor != null && oCursor.getCount() > 0)
			{
				ArrayList<String> results = new ArrayList<String>();
				
				oCursor.moveToFirst();
				while (!oCursor.isAfterLast())
				{
					// SQL filters out NULL messages but not empty ones, so empty texts are dropped
					// here; no rows give an empty list rather than null.
					if (!TextUtils.isEmpty(oCursor.getString(0)))
						results.add(oCursor.getString(0));
					
					oCursor.moveToNext();
				}

				return results;
			}
			else
				return new ArrayList<String>();
		}
		finally
		{
			if (oCursor != null)
				oCursor.close();
		}
	}
	
	public static ArrayList<Integer> LoadAllValidAlertID(ContentResolver oContentResolver) throws ParseException
	{
		// This query has no remaining-count condition; the message column is fetched only so that
		// rows with empty text can be skipped.
		Cursor oCursor = oContentResolver.query(cEngineerAlert.kCONTENT_URI, new String[] {"_id", "EA_Message"}, "EA_Message IS NOT NULL AND EA_IsEnabled = ? AND EA_IsDeleted = ?", new String[] {"1", "0"}, "EA_Message");
		try
		{
			if (oCursor != null && oCursor.getCount() > 0)
			{
				ArrayList<Integer> results = new ArrayList<Integer>();
				
				oCursor.moveToFirst();
				while (!oCursor.isAfterLast())
				{
					if (!TextUtils.isEmpty(oCursor.getString(1)))
						results.add(oCursor.getInt(0));
					
					oCursor.moveToNext();
				}

				return results;
			}
			else
				return new ArrayList<Integer>();
		}
		finally
		{
			if (oCursor != null)
				oCursor.close();
		}
	}
	
	public boolean saveToDatabaseWithPK(ContentResolver oContentResolver)
	{
		ContentValues oValues = toContentValues();
		boolean blnSuccess = true;
		
		// Update comes first, and insert happens only when no row with this EAID exists.
		if (oContentResolver.update(cEngineerAlertItem.kCONTENT_URI, oValues, "_id=?", new String[] { String.valueOf(this.EAID) }) < 1)
		{
			// No rows affected, insert
			if (this.EAID > 0)
				oValues = toContentValuesIncludePK();
			
			// Only a failed insert gives false; a successful update alone returns true.
			if (oContentResolver.insert(cEngineerAlertItem.kCONTENT_URI, oValues) == null)
				blnSuccess = false;
		}
		
		return blnSuccess;
	}
	
	public ContentValues toContentValuesIncludePK() 
	{
		ContentValues oValues = new ContentValues();
		
		oValues.put("_id", this.EAID);
		oValues.put("EA_IsDeleted", this.IsDeleted);
		oValues.put("EA_IsEnabled", this.IsEnabled);
		oValues.put("EA_RepeatCount", this.RepeatCount);
		oValues.put("EA_RemainingCount", this.RemainingCount);
		
		// A null message is written as an explicit NULL, so an existing text is cleared rather
		// than left in place.
		if (this.Message == null)
			oValues.putNull("EA_Message");
		else
			oValues.put("EA_Message", this.Message);
		
		return oValues;
	}
}
