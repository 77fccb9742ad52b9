package uk.co.ixnenex.hydraquip.database.extended;

import uk.co.ixnenex.hydraquip.database.cTriggerLevel;

/**
 * The trigger level row, with its column names gathered for the stock level join.
 */
public class cTriggerLevelItem extends cTriggerLevel
{
	@SuppressWarnings("unused")
	private static final String TAG = "cTriggerLevelItem";

	/**
	 * The trigger level columns, for the projection map of the stock level join.
	 */
	public static final String[] TABLE_COLUMNS = new String[] { kNAME_OF_COL_Number, kNAME_OF_COL_ProductID, kNAME_OF_COL_TriggerLevel };

	public cTriggerLevelItem()
	{
		super();
	}
}
