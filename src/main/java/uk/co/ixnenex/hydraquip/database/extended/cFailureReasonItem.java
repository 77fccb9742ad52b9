/*
 * A failure reason row type that adds a cursor constructor, which fills a new object from the
 * current row; its readJsonFields override only defers to the base class.
 */
package uk.co.ixnenex.hydraquip.database.extended;

import android.database.Cursor;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.database.cFailureReason;

public class cFailureReasonItem extends cFailureReason
{
	@SuppressWarnings("unused")
	private static final String TAG = "cFailureReasonItem";

	public cFailureReasonItem()
	{
		super();
	}
	
	public cFailureReasonItem(Cursor oCursor) throws ParseException
	{
		super();
		super.loadFromCursor(oCursor);
	}

	@Override
	public void readJsonFields(JSONObject oEntity) throws JSONException, ParseException
	{
		super.readJsonFields(oEntity);
	}
}
