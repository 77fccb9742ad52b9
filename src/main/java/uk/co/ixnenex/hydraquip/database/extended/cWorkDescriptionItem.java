/*
 * Extends the work description record without adding state; readJsonFields only calls the
 * parent's, so JSON parsing and its exceptions come from cWorkDescription unchanged.
 */
package uk.co.ixnenex.hydraquip.database.extended;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.database.cWorkDescription;

public class cWorkDescriptionItem extends cWorkDescription
{
	@SuppressWarnings("unused")
	private static final String TAG = "cWorkDescriptionItem";

	public cWorkDescriptionItem()
	{
		super();
	}

	@Override
	public void readJsonFields(JSONObject oEntity) throws JSONException, ParseException
	{
		super.readJsonFields(oEntity);
	}
}
