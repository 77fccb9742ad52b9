/*
 * Downloads an engineer's KPI report and keeps the raw JSON in SharedPreferences under the
 * signed-in rep ID. It turns up to three result entries into process-wide static reports for the
 * current month, the previous month and a three-month average. Send makes the request, stores the
 * body with mSaveCacheData, then passes it to the inherited mParseResponse, and this class's
 * ParseResponse override fills the statics. The static getters call validateCachedData first,
 * which rebuilds the statics from the stored JSON through mLoadCacheData whenever they look
 * missing or belong to another rep. LoadKpiInfographicBoxes then paints a report's three
 * infographic cards into a view.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.processclasses.DTO.cKpiInfographic;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eResultCodeEnumerator;
import uk.co.ixnenex.sdk.cHTTPHelper;

public class cEngineerKpiReport extends aWebserviceMethod
{
    //region TAG
    private static final String TAG = "cEngineerKpiReport";
    //endregion

    //region Web API Fields
    //region Constants
    private static final String kMETHOD_URL = "engineer-kpi-report.aspx";

    /**
     * The preferences file takes the class tag as its name, and mSaveCacheData keeps one raw
     * response per rep ID inside it, so clearing the file drops every rep's cache at once.
     */
    private static final String kPREFS_NAME = TAG;
    private static final String kPREFS_KEY_REPID = "RepID";

    private static final String kREQ_LastDownload = "LastDownload";

    /**
     * ParseResponse reads these keys from each entry of the results array; when a key is absent,
     * the matching field keeps its zero or empty default.
     */
    public static final String kJSON_KEY_RESULTS = "results";
    public static final String kJSON_KEY_MONTH = "month";
    public static final String kJSON_KEY_JOB_COUNT = "job-count";
    public static final String kJSON_KEY_SITE_DAMAGE_COUNT = "site-damage-count";
    public static final String kJSON_KEY_DAY_LABOUR = "day-labour";
    public static final String kJSON_KEY_NIGHT_LABOUR = "night-labour";
    public static final String kJSON_KEY_WORK_HOURS = "work-hours";
    public static final String kJSON_KEY_WORK_VALUE = "work-value";
    public static final String kJSON_KEY_CALL_COUNT = "call-count";
    public static final String kJSON_KEY_DAY_CALL_COUNT = "day-call-count";
    public static final String kJSON_KEY_NIGHT_CALL_COUNT = "night-call-count";
    public static final String kJSON_KEY_CALL_VALUE = "call-value";
    public static final String kJSON_KEY_AVG_VALUE = "avg-value";
    public static final String kJSON_KEY_LESS_100_COUNT = "less-100-count";
    public static final String kJSON_KEY_SPILL_PAD_COUNT = "spill-pad-count";
    public static final String kJSON_KEY_SPILL_PAD_QTY = "spill-pad-qty";
    public static final String kJSON_KEY_OIL_COUNT = "oil-count";
    public static final String kJSON_KEY_OIL_QTY = "oil-qty";
    public static final String kJSON_KEY_TRAVEL_TIME = "travel-time";
    public static final String kJSON_KEY_CUSTOMER_VISITS = "customer-visits";
    public static final String kJSON_KEY_AVG_PHOTOS = "avg-photos";
    public static final String kJSON_KEY_MULTIVISIT_COUNT = "multivisit-count";
    public static final String kJSON_KEY_RECALL_COUNT = "recall-count";
    public static final String kJSON_KEY_INFOGRAPHIC_LABOUR_RECOVERY = "labour-recovery";
    public static final String kJSON_KEY_INFOGRAPHIC_TOTAL_VALUE = "total-value";
    public static final String kJSON_KEY_INFOGRAPHIC_LOW_VALUE = "low-value";
    //endregion
    //endregion

    //region Process Fields
    //region Locks
    private static final Object moThreadingLock = new Object();
    //endregion

    //region Objects
    private static cEngineerKpiReport moCurrentMonth = null;
    /**
     * These slots, together with moCurrentMonth, are shared by the whole process: ParseResponse on
     * any instance replaces them, and mResetReports puts blank placeholders back before each
     * parse.
     */
    private static cEngineerKpiReport moPreviousMonth = null;
    private static cEngineerKpiReport moThreeMonthAvg = null;
    //endregion
    //endregion

    //region Response Fields
    public String RepID = null;
    /**
     * This defaults to the construction time, so an entry that has no month key is dated now and
     * ends up in the current-month slot.
     */
    public Date MonthDate = new Date();
    /**
     * Only a month value of exactly AVERAGE sets this, and validateCachedData treats a false value
     * on the average slot as missing data.
     */
    public boolean IsAverage = false;

    public int JobCount = 0;
    public int SiteDamageCount = 0;
    public int DayLabour = 0;
    public int NightLabour = 0;
    public double WorkHours = 0.0;
    public double WorkValue = 0.0;
    public int CallCount = 0;
    public int DayCallCount = 0;
    public int NightCallCount = 0;
    public double CallValue = 0.0;
    public double AvgValue = 0.0;
    public int Less100Count = 0;
    public double SpillPadCount = 0.0;
    public double SpillPadQty = 0.0;
    public double OilCount = 0.0;
    public double OilQty = 0.0;
    public int TravelTime = 0;
    public int CustomerVisits = 0;
    public double AvgPhotos = 0.0;
    public int MultiVisitCount = 0;
    public int RecallCount = 0;

    /**
     * Each infographic starts as an empty object, so LoadKpiInfographicBoxes normally gets a
     * non-null one; when the key is present, the object built by cKpiInfographic.fromJson replaces
     * it.
     */
    public cKpiInfographic InfographicLabourRecovery = new cKpiInfographic();
    public cKpiInfographic InfographicTotalValue = new cKpiInfographic();
    public cKpiInfographic InfographicLowValue = new cKpiInfographic();
    //endregion

    //region Constructor
    public cEngineerKpiReport() throws Exception {}
    //endregion

    //region Public Static
    public static cEngineerKpiReport getCurrentMonth(Context oContext) throws Exception
    {
        // validateCachedData normally leaves all three slots non-null, because mResetReports fills
        // each one before any parse; the blank instance only covers a slot that is still null.
        validateCachedData(oContext);

        return moCurrentMonth == null ? new cEngineerKpiReport() : moCurrentMonth;
    }

    public static cEngineerKpiReport getPreviousMonth(Context oContext) throws Exception
    {
        validateCachedData(oContext);

        return moPreviousMonth == null ? new cEngineerKpiReport() : moPreviousMonth;
    }

    public static cEngineerKpiReport getThreeMonthAvg(Context oContext) throws Exception
    {
        validateCachedData(oContext);

        return moThreeMonthAvg == null ? new cEngineerKpiReport() : moThreeMonthAvg;
    }

    public static void validateCachedData(Context oContext) throws Exception
    {
        // A reload clears and reparses the stored JSON. If the cached JSON holds no AVERAGE entry,
        // the placeholder average keeps IsAverage false, so every getter call goes on to reload
        // until a response with an average is parsed.
        if(moCurrentMonth == null || moPreviousMonth == null || moThreeMonthAvg == null || !moThreeMonthAvg.IsAverage)
        {
            mLoadCacheData(oContext);
        }
        else
        {
            String strRepID = cUser.getRepID(oContext);
            // Rep IDs are compared without regard to case; an empty cached rep ID also forces a
            // reload, so a user switch never shows the previous rep's figures.
            if(TextUtils.isEmpty(moCurrentMonth.RepID) || !moCurrentMonth.RepID.equalsIgnoreCase(strRepID))
            {
                mLoadCacheData(oContext);
            }
        }
    }

    /**
     * Fills the labour recovery, total value and low value cards the same way: an optional
     * background colour on the holder, an optional text colour on the value, target and label,
     * then value and target text with fallbacks. Any exception, such as Color.parseColor rejecting
     * a colour string or a view id missing from oView, stops the remaining cards from being
     * filled.
     */
    public static void LoadKpiInfographicBoxes(cEngineerKpiReport oKpiReport, View oView, Context oContext)
    {
        try
        {
            TextView txtValue = (TextView) oView.findViewById(R.id.kpi_details_card_labour_recovery_value);
            TextView txtTarget = (TextView) oView.findViewById(R.id.kpi_details_card_labour_recovery_target);

            cKpiInfographic oKpiInfographic = oKpiReport.InfographicLabourRecovery;
            if(oKpiInfographic != null)
            {
                LinearLayout holder = (LinearLayout) oView.findViewById(R.id.kpi_details_card_labour_recovery_holder);
                if(!TextUtils.isEmpty(oKpiInfographic.getColor()))
                {
                    holder.setBackgroundColor(Color.parseColor(oKpiInfographic.getColor()));
                }

                if(!TextUtils.isEmpty(oKpiInfographic.getTextColor()))
                {
                    int intTextColor = Color.parseColor(oKpiInfographic.getTextColor());
                    txtValue.setTextColor(intTextColor);
                    txtTarget.setTextColor(intTextColor);

                    TextView label = (TextView) oView.findViewById(R.id.kpi_details_card_labour_recovery_label);
                    label.setTextColor(intTextColor);
                }

                if(!TextUtils.isEmpty(oKpiInfographic.getValue()))
                {
                    txtValue.setText(oKpiInfographic.getValue());
                }
                else
                {
                    // An empty value shows 0%, so the card never keeps layout placeholder text
                    // once an infographic exists.
                    txtValue.setText("0%");
                }

                if(!TextUtils.isEmpty(oKpiInfographic.getTarget()))
                {
                    // The target is formatted into the string resource; an empty target is shown
                    // as -- through the same resource.
                    txtTarget.setText(oContext.getString(R.string.home_kpi_labour_recovery_target_min, oKpiInfographic.getTarget()));
                }
                else
                {
                    txtTarget.setText(oContext.getString(R.string.home_kpi_labour_recovery_target_min, "--"));
                }
            }
            else
            {
                // With no infographic, this card and the low-value card set only the value text
                // and keep whatever target text the layout had, while the total-value card below
                // resets both.
                txtValue.setText("0%");
            }

            txtValue = (TextView) oView.findViewById(R.id.kpi_details_card_total_value_value);
            txtTarget = (TextView) oView.findViewById(R.id.kpi_details_card_total_value_target);

            oKpiInfographic = oKpiReport.InfographicTotalValue;
            if(oKpiInfographic != null)
            {
                LinearLayout holder = (LinearLayout) oView.findViewById(R.id.kpi_details_card_total_value_holder);
                if(!TextUtils.isEmpty(oKpiInfographic.getColor()))
                {
                    holder.setBackgroundColor(Color.parseColor(oKpiInfographic.getColor()));
                }

                if(!TextUtils.isEmpty(oKpiInfographic.getTextColor()))
                {
                    int intTextColor = Color.parseColor(oKpiInfographic.getTextColor());
                    txtValue.setTextColor(intTextColor);
                    txtTarget.setTextColor(intTextColor);

                    TextView label = (TextView) oView.findViewById(R.id.kpi_details_card_total_value_label);
                    label.setTextColor(intTextColor);
                }

                if(!TextUtils.isEmpty(oKpiInfographic.getValue()))
                {
                    txtValue.setText(oKpiInfographic.getValue());
                }
                else
                {
                    txtValue.setText("\u00A30");
                }

                if(!TextUtils.isEmpty(oKpiInfographic.getTarget()))
                {
                    txtTarget.setText(oContext.getString(R.string.home_kpi_total_value_target, oKpiInfographic.getTarget()));
                }
                else
                {
                    txtTarget.setText(oContext.getString(R.string.home_kpi_total_value_target, "\u00A30"));
                }
            }
            else
            {
                txtValue.setText("\u00A30");
                // Both the value and the target fall back to £0 here.
                txtTarget.setText(oContext.getString(R.string.home_kpi_total_value_target, "\u00A30"));
            }

            txtValue = (TextView) oView.findViewById(R.id.kpi_details_card_low_value_value);
            txtTarget = (TextView) oView.findViewById(R.id.kpi_details_card_low_value_target);

            oKpiInfographic = oKpiReport.InfographicLowValue;
            if(oKpiInfographic != null)
            {
                LinearLayout holder = (LinearLayout) oView.findViewById(R.id.kpi_details_card_low_value_holder);
                if(!TextUtils.isEmpty(oKpiInfographic.getColor()))
                {
                    holder.setBackgroundColor(Color.parseColor(oKpiInfographic.getColor()));
                }

                if(!TextUtils.isEmpty(oKpiInfographic.getTextColor()))
                {
                    int intTextColor = Color.parseColor(oKpiInfographic.getTextColor());
                    txtValue.setTextColor(intTextColor);
                    txtTarget.setTextColor(intTextColor);

                    TextView label = (TextView) oView.findViewById(R.id.kpi_details_card_low_value_label);
                    label.setTextColor(intTextColor);
                }

                if(!TextUtils.isEmpty(oKpiInfographic.getValue()))
                {
                    txtValue.setText(oKpiInfographic.getValue());
                }
                else
                {
                    txtValue.setText("0%");
                }

                if(!TextUtils.isEmpty(oKpiInfographic.getTarget()))
                {
                    txtTarget.setText(oContext.getString(R.string.home_kpi_low_value_jobs_target_max, oKpiInfographic.getTarget()));
                }
                else
                {
                    txtTarget.setText(oContext.getString(R.string.home_kpi_low_value_jobs_target_max, "--"));
                }
            }
            else
            {
                txtValue.setText("0%");
            }
        }
        catch(Exception ex)
        {
            // Errors are logged and not rethrown, so a card that failed partway keeps the colours
            // and text it already received.
            cApplicationData.LogExceptionInGoogleAnalytics(oContext, ex);
        }
    }
    //endregion

    //region Public Methods
    public boolean Send(Context oContext)
    {
        try
        {
            // The lock is static, so KPI requests from all instances run one at a time, and one
            // response's cache write and static updates finish before the next request starts.
            synchronized (moThreadingLock)
            {
                // Each call starts from UNKNOWN with no message, so the error fields describe only
                // this request.
                mintErrorCode = eResultCodeEnumerator.UNKNOWN.getEnumID();
                mstrError = null;

                HttpURLConnection oConnection = aWebserviceMethod.createAPIMethodConnection(kMETHOD_URL, "", oContext);
                aWebserviceMethod.addDbxAuthenticationHeaders(oConnection, oContext);

                oConnection.connect();

                // The body is read before the status is checked, and the status code is read again
                // in each branch.
                StringBuilder oResponse = cHTTPHelper.ReadHttpResponseStream(oConnection);
                if (oConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    String strReponse = oResponse.toString();
                    // The cache is written before parsing, so any 200 body is stored even if
                    // parsing later fails; an empty body clears the whole preferences file.
                    mSaveCacheData(strReponse, oContext);

                    return mParseResponse(TAG, "Send", strReponse, oContext);
                }
                else
                {
                    // Non-200 statuses go to the base handler, and control then falls through to
                    // return false.
                    mHandleURLConnectionResponseCode(TAG, "Send", oContext, oConnection.getResponseCode());
                }
            }

            return false;
        }
        catch (Exception ex)
        {
            // Network and parse exceptions are handed to the base handler, so Send reports failure
            // as false instead of throwing.
            mHandleException(TAG, "Send", oContext, ex);
        }

        return false;
    }

    /**
     * Does work only when mintErrorCode is SUCCESS on entry; any other code returns false and
     * leaves the statics alone. It returns true on success even when results is missing or empty,
     * in which case all three slots stay as blank placeholders.
     */
    @Override public boolean ParseResponse(JSONObject oJSON, Context oContext) throws Exception
    {
        if(mintErrorCode == eResultCodeEnumerator.SUCCESS.getEnumID())
        {
            // Each parsed report is stamped with the current rep ID, which is what
            // validateCachedData later compares to detect a user change.
            String strRepID = cUser.getRepID(oContext);
            Date oToday = new Date();
            Calendar oCalendar = new GregorianCalendar();
            oCalendar.setTime(oToday);

            int intCurrentYear = oCalendar.get(Calendar.YEAR);
            int intCurrentMonth = oCalendar.get(Calendar.MONTH);

            //month is 0 based so it needs to have 1 added to it.
            intCurrentMonth++;

            // The reset comes after the success check but before parsing, so months missing from
            // the response show blanks rather than stale figures; an exception later in the loop
            // leaves a mix of parsed and blank slots.
            mResetReports(oContext);

            if(oJSON.has(kJSON_KEY_RESULTS))
            {
                JSONArray oResults = oJSON.getJSONArray(kJSON_KEY_RESULTS);
                if(oResults != null && oResults.length() > 0)
                {
                    // An unparseable month string throws ParseException out of ParseResponse,
                    // which stops the loop.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

                    // Only the first three entries are read, and any later ones are ignored.
                    for(int i = 0; i < oResults.length() && i < 3; i++)
                    {
                        JSONObject oJsonKpi = oResults.getJSONObject(i);

                        cEngineerKpiReport kpi = new cEngineerKpiReport();
                        kpi.RepID = strRepID;

                        if(oJsonKpi.has(kJSON_KEY_MONTH))
                        {
                            String strDate = oJsonKpi.getString(kJSON_KEY_MONTH);
                            // The match is exact and case-sensitive; an average entry keeps its
                            // construction-time MonthDate, which is why IsAverage is checked
                            // before the date when classifying.
                            if(strDate.equals("AVERAGE"))
                            {
                                kpi.IsAverage = true;
                            }
                            else
                            {
                                Date oDate = format.parse(strDate);
                                kpi.MonthDate = oDate;
                            }
                        }

                        if(oJsonKpi.has(kJSON_KEY_JOB_COUNT))
                        {
                            kpi.JobCount = oJsonKpi.getInt(kJSON_KEY_JOB_COUNT);
                        }

                        if(oJsonKpi.has(kJSON_KEY_SITE_DAMAGE_COUNT))
                        {
                            kpi.SiteDamageCount = oJsonKpi.getInt(kJSON_KEY_SITE_DAMAGE_COUNT);
                        }

                        if(oJsonKpi.has(kJSON_KEY_DAY_LABOUR))
                        {
                            kpi.DayLabour = oJsonKpi.getInt(kJSON_KEY_DAY_LABOUR);
                        }

                        if(oJsonKpi.has(kJSON_KEY_NIGHT_LABOUR))
                        {
                            kpi.NightLabour = oJsonKpi.getInt(kJSON_KEY_NIGHT_LABOUR);
                        }

                        if(oJsonKpi.has(kJSON_KEY_WORK_HOURS))
                        {
                            kpi.WorkHours = oJsonKpi.getDouble(kJSON_KEY_WORK_HOURS);
                        }

                        if(oJsonKpi.has(kJSON_KEY_WORK_VALUE))
                        {
                            kpi.WorkValue = oJsonKpi.getDouble(kJSON_KEY_WORK_VALUE);
                        }

                        if(oJsonKpi.has(kJSON_KEY_CALL_COUNT))
                        {
                            kpi.CallCount = oJsonKpi.getInt(kJSON_KEY_CALL_COUNT);
                        }

                        if(oJsonKpi.has(kJSON_KEY_DAY_CALL_COUNT))
                        {
                            kpi.DayCallCount = oJsonKpi.getInt(kJSON_KEY_DAY_CALL_COUNT);
                        }

                        if(oJsonKpi.has(kJSON_KEY_NIGHT_CALL_COUNT))
                        {
                            kpi.NightCallCount = oJsonKpi.getInt(kJSON_KEY_NIGHT_CALL_COUNT);
                        }

                        if(oJsonKpi.has(kJSON_KEY_CALL_VALUE))
                        {
                            kpi.CallValue = oJsonKpi.getDouble(kJSON_KEY_CALL_VALUE);
                        }

                        if(oJsonKpi.has(kJSON_KEY_AVG_VALUE))
                        {
                            kpi.AvgValue = oJsonKpi.getDouble(kJSON_KEY_AVG_VALUE);
                        }

                        if(oJsonKpi.has(kJSON_KEY_LESS_100_COUNT))
                        {
                            kpi.Less100Count = oJsonKpi.getInt(kJSON_KEY_LESS_100_COUNT);
                        }

                        if(oJsonKpi.has(kJSON_KEY_SPILL_PAD_COUNT))
                        {
                            kpi.SpillPadCount = oJsonKpi.getDouble(kJSON_KEY_SPILL_PAD_COUNT);
                        }

                        if(oJsonKpi.has(kJSON_KEY_SPILL_PAD_QTY))
                        {
                            kpi.SpillPadQty = oJsonKpi.getDouble(kJSON_KEY_SPILL_PAD_QTY);
                        }

                        if(oJsonKpi.has(kJSON_KEY_OIL_COUNT))
                        {
                            kpi.OilCount = oJsonKpi.getDouble(kJSON_KEY_OIL_COUNT);
                        }

                        if(oJsonKpi.has(kJSON_KEY_OIL_QTY))
                        {
                            kpi.OilQty = oJsonKpi.getDouble(kJSON_KEY_OIL_QTY);
                        }

                        if(oJsonKpi.has(kJSON_KEY_TRAVEL_TIME))
                        {
                            kpi.TravelTime = oJsonKpi.getInt(kJSON_KEY_TRAVEL_TIME);
                        }

                        if(oJsonKpi.has(kJSON_KEY_CUSTOMER_VISITS))
                        {
                            kpi.CustomerVisits = oJsonKpi.getInt(kJSON_KEY_CUSTOMER_VISITS);
                        }

                        if(oJsonKpi.has(kJSON_KEY_AVG_PHOTOS))
                        {
                            kpi.AvgPhotos = oJsonKpi.getDouble(kJSON_KEY_AVG_PHOTOS);
                        }

                        if(oJsonKpi.has(kJSON_KEY_MULTIVISIT_COUNT))
                        {
                            kpi.MultiVisitCount = oJsonKpi.getInt(kJSON_KEY_MULTIVISIT_COUNT);
                        }

                        if(oJsonKpi.has(kJSON_KEY_RECALL_COUNT))
                        {
                            kpi.RecallCount = oJsonKpi.getInt(kJSON_KEY_RECALL_COUNT);
                        }

                        if(oJsonKpi.has(kJSON_KEY_INFOGRAPHIC_LABOUR_RECOVERY))
                        {
                            // The value is read with getString, which in Android's org.json
                            // returns a nested object as its JSON text, and
                            // cKpiInfographic.fromJson parses that text.
                            kpi.InfographicLabourRecovery = cKpiInfographic.fromJson(oJsonKpi.getString(kJSON_KEY_INFOGRAPHIC_LABOUR_RECOVERY));
                        }

                        if(oJsonKpi.has(kJSON_KEY_INFOGRAPHIC_TOTAL_VALUE))
                        {
                            kpi.InfographicTotalValue = cKpiInfographic.fromJson(oJsonKpi.getString(kJSON_KEY_INFOGRAPHIC_TOTAL_VALUE));
                        }

                        if(oJsonKpi.has(kJSON_KEY_INFOGRAPHIC_LOW_VALUE))
                        {
                            kpi.InfographicLowValue = cKpiInfographic.fromJson(oJsonKpi.getString(kJSON_KEY_INFOGRAPHIC_LOW_VALUE));
                        }


                        // The calendar is reused to pull the entry's year and month, made 1-based
                        // to match intCurrentMonth.
                        oCalendar.setTime(kpi.MonthDate);
                        int intYear = oCalendar.get(Calendar.YEAR);
                        int intMonth = oCalendar.get(Calendar.MONTH);
                        intMonth++;

                        if(kpi.IsAverage)
                        {
                            moThreeMonthAvg = kpi;
                        }
                        else if(intYear == intCurrentYear && intCurrentMonth == intMonth)
                        {
                            // A month match in the same year wins here: with a current month of 3,
                            // an entry dated in month 3 of this year becomes moCurrentMonth.
                            moCurrentMonth = kpi;
                        }
                        else if((intYear == intCurrentYear && intMonth == (intCurrentMonth-1)) || (intYear == (intCurrentYear - 1) && intMonth == 12))
                        {
                            // The previous slot takes month current-1 of this year, for example
                            // month 2 when the current month is 3, or month 12 of last year, which
                            // is the previous month when the current month is 1. Entries that
                            // match no rule are dropped, and a later entry that matches overwrites
                            // an earlier one.
                            moPreviousMonth = kpi;
                        }
                    }
                }
            }

            return true;
        }

        return false;
    }
    //endregion

    //region Private Static Methods
    private static void mLoadCacheData(Context oContext) throws Exception
    {
        // The reset runs first so the slots are blank placeholders even when nothing is cached for
        // this rep.
        mResetReports(oContext);

        String strRepID = cUser.getRepID(oContext);

        SharedPreferences oPrefs = oContext.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE);
        // The preference key is the rep ID string itself, so each rep's last response is kept
        // separately.
        if(oPrefs.contains(strRepID))
        {
            String strResponse = oPrefs.getString(strRepID, "");
            try
            {
                cEngineerKpiReport oReport = new cEngineerKpiReport();
                // The temporary instance exists only to run the inherited parse, which writes the
                // static slots through ParseResponse.
                oReport.mParseResponse(TAG, "mLoadCacheData", strResponse, oContext);
            }
            catch(Exception ex)
            {
                // A corrupt cache entry is logged and swallowed, leaving the slots as the reset or
                // a partial parse left them.
                cApplicationData.LogExceptionInGoogleAnalytics(oContext, TAG, "mLoadCacheData", ex);
            }
        }
    }

    private static void mResetReports(Context oContext) throws Exception
    {
        String strRepID = cUser.getRepID(oContext);

        Date oToday = new Date();
        Calendar oCalendar = new GregorianCalendar();
        oCalendar.setTime(oToday);

        // Calendar.MONTH is zero-based, so this sets day 1 at the month index one past today's:
        // index 2 becomes index 3, and index 11 plus 1 rolls over to index 0 of the next year
        // under the default lenient calendar. The time of day stays as it was today.
        oCalendar.set(oCalendar.get(Calendar.YEAR), oCalendar.get(Calendar.MONTH) + 1, 1);
        moCurrentMonth = new cEngineerKpiReport();
        moCurrentMonth.RepID = strRepID;
        moCurrentMonth.MonthDate = oCalendar.getTime();

        moPreviousMonth = new cEngineerKpiReport();
        moPreviousMonth.RepID = strRepID;
        // Stepping back one month moves, for example, from index 3 to index 2, which is day 1 of
        // today's month.
        oCalendar.add(Calendar.MONTH, -1);
        moPreviousMonth.MonthDate = oCalendar.getTime();

        moThreeMonthAvg = new cEngineerKpiReport();
        moThreeMonthAvg.RepID = strRepID;
        // Stepping back three more months moves from index 2 to index 11 of the previous year,
        // because Calendar.add carries the year.
        oCalendar.add(Calendar.MONTH, -3);
        moThreeMonthAvg.MonthDate = oCalendar.getTime();
    }

    private static void mSaveCacheData(String strReponse, Context oContext) throws Exception
    {
        String strRepID = cUser.getRepID(oContext);

        SharedPreferences oPrefs = oContext.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor oEditor = oPrefs.edit();

        // An empty response removes every rep's cached entry, not only the current rep's.
        if(TextUtils.isEmpty(strReponse))
        {
            oEditor.clear();
        }
        else
        {
            oEditor.putString(strRepID, strReponse);
        }
        // commit writes synchronously, so the cache is on disk before Send goes on to parse.
        oEditor.commit();
    }
    //endregion
}
