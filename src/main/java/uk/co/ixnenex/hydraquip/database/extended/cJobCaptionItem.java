/*
 * Maps job photo caption records. It reads the compact JSON keys for the caption text and the
 * required flag, and it queries captions by job number from the content provider. Lists come from
 * mLoadAll, which turns each cursor row into an item through loadFromCursor.
 */
package uk.co.ixnenex.hydraquip.database.extended;

import android.content.ContentResolver;
import android.database.Cursor;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.database.cJobCaption_Table;

public class cJobCaptionItem extends cJobCaption_Table
{
	/**
	 * Short JSON key names: "n" carries the caption text and "r" carries the required flag.
	 */
	public static final String kNAME_OF_FLD_GetJobDetails_CaptionName = "n";
	public static final String kNAME_OF_FLD_GetJobDetails_CaptionRequired = "r";

	/**
	 * Sets Caption and Required only when their keys are present, then lets the base class read
	 * its own fields. A missing key leaves the current value in place.
	 */
	@Override
	protected void readJsonFields(JSONObject oEntity) throws JSONException, ParseException
	{
		if (oEntity.has(kNAME_OF_FLD_GetJobDetails_CaptionName))
		{
			Caption = oEntity.getString(kNAME_OF_FLD_GetJobDetails_CaptionName);
		}
		if (oEntity.has(kNAME_OF_FLD_GetJobDetails_CaptionRequired))
		{
			Required = oEntity.getBoolean(kNAME_OF_FLD_GetJobDetails_CaptionRequired);
		}
		super.readJsonFields(oEntity);
	}

	/**
	 * Returns every caption for the job in _id order.
	 */
	public static ArrayList<cJobCaptionItem> LoadAllForJobNumber(String strJobNumber, ContentResolver oContentResolver)
			throws ParseException
	{
		Cursor oCursor = null;
		String strSelection, strSortOrder;
		String[] strSelectionArgs;
		try
		{
			strSelection = "JC_JobNumber=?";
			strSelectionArgs = new String[]
			{ String.valueOf(strJobNumber) };
			strSortOrder = "_id ASC";
			oCursor = oContentResolver.query(kCONTENT_URI, null, strSelection, strSelectionArgs, strSortOrder);
			return mLoadAll(oCursor);
		}
		finally
		{
			if (oCursor != null)
			{
				oCursor.close();
			}
		}
	}

	/**
	 * True when at least one caption row for this job has exactly this caption and JC_Required =
	 * 1; a null cursor or zero rows gives false.
	 */
	public static boolean CheckIsMandatoryPhoto(String strJobNumber, String strCaption, ContentResolver oContentResolver)
	{
		Cursor oCursor = null;
		String strSelection, strSortOrder;
		String[] strSelectionArgs;
		try
		{
			strSelection = "JC_JobNumber=? AND JC_Caption=? AND JC_Required=?";
			strSelectionArgs = new String[]
			{ String.valueOf(strJobNumber), strCaption, "1" };
			strSortOrder = "_id ASC";
			oCursor = oContentResolver.query(kCONTENT_URI, null, strSelection, strSelectionArgs, strSortOrder);
			if (oCursor != null && oCursor.getCount() > 0)
			{
				return true;
			}
			return false;
		}
		finally
		{
			if (oCursor != null)
			{
				oCursor.close();
			}
		}

	}

	/**
	 * Builds one item per row through loadFromCursor, starting from the first row; a cursor with
	 * no rows gives an empty list.
	 */
	private static ArrayList<cJobCaptionItem> mLoadAll(Cursor oCursor) throws ParseException
	{
		try
		{
			ArrayList<cJobCaptionItem> arData = new ArrayList<cJobCaptionItem>();
			oCursor.moveToFirst();
			while (oCursor.isAfterLast() == false)
			{
				cJobCaptionItem oData = new cJobCaptionItem();
				oData.loadFromCursor(oCursor);
				arData.add(oData);
				oCursor.moveToNext();
			}
			oCursor.close();
			return arData;
		}
		finally
		{
			if (oCursor != null)
			{
				oCursor.close();
			}
		}
	}

	/**
	 * Returns the caption text, so anything that shows items through toString displays the
	 * caption; returns null when no caption was set.
	 */
	@Override
	public String toString()
	{
		return Caption;
	}

}
