/*
 * Wraps a queued cache-action row and adds key allocation and dispatch of the queued action to a
 * handler chosen by resource type. PerformAction sends the stored post data to a job,
 * vehicle-check or order handler, and passes the action id and action type to the job and order
 * handlers. GetPKForCacheAction reuses the key of a row that already has the same action id,
 * action type and resource type, and otherwise falls back to GetNextCacheActionPK. The enum
 * getters and setters convert between the stored id strings and enumerator values.
 */
package uk.co.ixnenex.hydraquip.database.extended;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import java.text.ParseException;

import uk.co.ixnenex.hydraquip.database.cCacheAction;
import uk.co.ixnenex.hydraquip.processclasses.cVehicle;
import uk.co.ixnenex.hydraquip.processclasses.eCachedActionTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eCachedResourceTypeEnumerator;

public class cCacheActionItem extends cCacheAction
{
	@SuppressWarnings("unused")
	private static final String TAG = "cCacheActionItem";
	
	/**
	 * The next key is the highest key plus one as a string, so an empty table or a null cursor
	 * gives "1", and a key still queued is never handed out again after other rows are deleted.
	 */
	public static String GetNextCacheActionPK(ContentResolver oContentResolver) throws ParseException
	{
		Cursor oCursor = null;
		try
		{
			// The cast makes text keys compare as numbers, so "10" ranks above "9" when the
			// maximum is taken.
			oCursor = oContentResolver.query(kCONTENT_URI, new String[] {"MAX(CAST(_id AS INTEGER))"}, null, null, null);
			if (oCursor == null || !oCursor.moveToFirst())
				return "1";
			
			// For example, a highest key of 7 gives "8".
			int iCount = oCursor.getInt(0) + 1;
			return "" + iCount;
		}
		finally
		{
			if (oCursor != null)
				oCursor.close();
		}
	}
	
	public boolean PerformAction(Context context) throws Exception
	{
		switch (this.getResourceType())
		{
		case JOB:
			{
				cJobItem oJob = new cJobItem();
				// The handler receives this action's ActionID as its Number, so it acts on the
				// queued record.
				oJob.Number = this.ActionID;
				return oJob.PerformCacheAction(context, this.PostData, this.getActionType());
			}
			
		case VEHICLE_CHECK:
			{
				cVehicle oVehicle = new cVehicle();
				// The vehicle-check handler gets only the post data, with no id or action type.
				return oVehicle.PerformCacheAction(context, this.PostData);
			}
			
		case ORDER:
			{
				cOrderItem oOrder = new cOrderItem();
				oOrder.Number = this.ActionID;
				return oOrder.PerformCacheAction(context, this.PostData, this.getActionType());
			}
		}	
		
		// A resource type that none of the cases handle reports the action as not performed.
		return false;
	}
	
	public String GetPKForCacheAction(ContentResolver oContentResolver) throws ParseException
	{
		Cursor oCursor = null;
		try
		{
			String[] projection = {"_id"};
			String[] arg = {this.ActionID, this.ActionType, this.ResourceType};
			oCursor = oContentResolver.query(kCONTENT_URI, projection, "CA_ActionID=? AND CA_ActionType=? AND CA_ResourceType=?", arg, null);
			// When a matching row exists, its key is reused, so the same action is not queued
			// under a second key.
			if (oCursor != null && oCursor.getCount() > 0)
			{
				oCursor.moveToFirst();
				return oCursor.getString(oCursor.getColumnIndexOrThrow("_id"));
			}
			
			return GetNextCacheActionPK(oContentResolver);
		}
		finally
		{
			if (oCursor != null)
				oCursor.close();
		}
	}
	
	public eCachedResourceTypeEnumerator getResourceType() 
	{
		return eCachedResourceTypeEnumerator.getByEnumID(this.ResourceType); 
	}
	
	public void setResourceType(eCachedResourceTypeEnumerator eResourceType)
	{
		// A null enumerator clears the stored id rather than throwing.
		if (eResourceType != null)
			this.ResourceType = eResourceType.getEnumID(); 
		else
			this.ResourceType = null;
	}
	
	public eCachedActionTypeEnumerator getActionType() 
	{ 
		return eCachedActionTypeEnumerator.getByEnumID(this.ActionType); 
	}
	
	public void setActionType(eCachedActionTypeEnumerator eActionType)
	{
		if (eActionType != null)
			this.ActionType = eActionType.getEnumID(); 
		else
			this.ActionType = null;
	}
}
