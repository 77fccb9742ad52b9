/*
 * Holds a job count for one month and year, filled from a JSON object in which the keys year,
 * month and jobcount are each optional.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class cSalesCallJobCount {

    // JSON properties
    private static final String kJSON_KEY_YEAR = "year";
    private static final String kJSON_KEY_MONTH = "month";
    private static final String kJSON_KEY_JOB_COUNT = "jobcount";

    // Public instance variables
    public int month = 0;
    public int year = 0;
    public int job_count = 0;

    /**
     * A missing key leaves that field at its previous value, which is 0 for a new object. A
     * non-numeric value makes getInt throw JSONException after the earlier fields are already set.
     */
    public void ParseJSON(JSONObject oJSONResult) throws JSONException, ParseException {
        if (oJSONResult.has(cSalesCallJobCount.kJSON_KEY_YEAR))
            this.year = oJSONResult.getInt(cSalesCallJobCount.kJSON_KEY_YEAR);

        if (oJSONResult.has(cSalesCallJobCount.kJSON_KEY_MONTH))
            this.month = oJSONResult.getInt(cSalesCallJobCount.kJSON_KEY_MONTH);

        if (oJSONResult.has(cSalesCallJobCount.kJSON_KEY_JOB_COUNT))
            this.job_count = oJSONResult.getInt(cSalesCallJobCount.kJSON_KEY_JOB_COUNT);
    }

}
