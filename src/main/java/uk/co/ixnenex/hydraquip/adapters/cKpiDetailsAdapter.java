/*
 * Shows one engineer KPI report as a fixed list of 17 label and value rows. The constructor picks
 * which report to load from cEngineerKpiReport: current month, three-month average or previous
 * month. setReport swaps in another report and redraws. getView maps each position to a kKEY_
 * constant and formats that row from the report's fields. A few values, the site damage ratio and
 * productivity time, are worked out on the fly, and mGetHoursAndMinsText turns minute totals into
 * text. Rows expose no item objects: getItem always returns null and the id is the position.
 */
package uk.co.ixnenex.hydraquip.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Locale;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.processclasses.DTO.cKpiInfographic;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.webservice.cEngineerKpiReport;

public class cKpiDetailsAdapter extends BaseAdapter {
    private static final String TAG = "cKpiDetailsAdapter";


    /**
     * The report that every row reads from, set by the constructor or by setReport.
     */
    private cEngineerKpiReport moReport = null;

    /**
     * Must equal the number of row keys below, 0 to 16, each of which getView handles; each key is
     * a list position, so changing their values reorders the rows.
     */
    private static final int kROW_COUNT = 17;
    private static final int kKEY_JOB_COUNT = 0;
    private static final int kKEY_SITE_DAMAGE_COUNT = 1;
    private static final int kKEY_DAY_LABOUR = 2;
    private static final int kKEY_NIGHT_LABOUR = 3;
    private static final int kKEY_WORK_HOURS = 4;
    private static final int kKEY_TRAVEL_TIME = 5;
    private static final int kKEY_CALL_COUNT = 6;
    private static final int kKEY_PRODUCTIVITY_TIME = 7;
    private static final int kKEY_DAY_COUNT = 8;
    private static final int kKEY_TOTAL_VALUE = 9;
    private static final int kKEY_LESS_100_COUNT = 10;
    private static final int kKEY_SPILL_PAD_COUNT = 11;
    private static final int kKEY_OIL_COUNT = 12;
    private static final int kKEY_CUSTOMER_VISITS = 13;
    private static final int kKEY_AVG_PHOTOS = 14;
    private static final int kKEY_MULTIVISIT_COUNT = 15;
    private static final int kKEY_RECALL_COUNT = 16;

    public cKpiDetailsAdapter(Context oContext, Boolean blnCurrent, Boolean blnIsThreeMonthAvg) throws Exception {
        super();
        // The current-month flag takes precedence over the three-month flag, and with both false
        // the previous month is loaded; any exception from the load goes to the caller.
        if(blnCurrent){
            moReport = cEngineerKpiReport.getCurrentMonth(oContext);
        } else if(blnIsThreeMonthAvg){
            moReport = cEngineerKpiReport.getThreeMonthAvg(oContext);
        } else{
            moReport = cEngineerKpiReport.getPreviousMonth(oContext);
        }
    }

    /**
     * Replaces the report and makes the list rebind every row from it.
     */
    public void setReport(cEngineerKpiReport oReport){
        moReport = oReport;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return kROW_COUNT;
    }

    @Override
    public Object getItem(int position) {
        // Rows are built from the report by position, so no item object is exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        try {
            // Only a null view is inflated; a recycled row keeps its two labels and both are
            // overwritten below.
            if (view == null) {
                LayoutInflater oInflater = LayoutInflater.from(viewGroup.getContext());
                view = oInflater.inflate(R.layout.list_kpidetailsitem, null);
            }
            TextView lblName = (TextView) view.findViewById(R.id.list_text0);
            TextView lblValue = (TextView) view.findViewById(R.id.list_text1);

            switch (position){
                case kKEY_JOB_COUNT:
                    lblName.setText("Job Count");
                    lblValue.setText(String.valueOf(moReport.JobCount));
                    break;
                case kKEY_SITE_DAMAGE_COUNT:
                    lblName.setText("Site Damage");
                    float fltDamage = 0;
                    // Dividing only when both counts are positive keeps a JobCount of zero from
                    // being used as a divisor; example: 3 damages in 12 jobs give 0.25, shown as
                    // "25%".
                    if(moReport.JobCount > 0){
                        if(moReport.SiteDamageCount > 0 ){
                            fltDamage = (float)moReport.SiteDamageCount / moReport.JobCount;
                        }
                    }
                    lblValue.setText(String.format(Locale.getDefault(), "%.0f", fltDamage * 100) + "%");
                    break;
                case kKEY_DAY_LABOUR:
                    lblName.setText("Day Labour");
                    lblValue.setText(moReport.DayLabour + " hrs");
                    break;
                case kKEY_NIGHT_LABOUR:
                    lblName.setText("Night Labour");
                    lblValue.setText(moReport.NightLabour + " hrs");
                    break;
                case kKEY_WORK_HOURS:
                    lblName.setText("Labour");
                    // Hours are rounded to whole numbers, so 37.6 shows as "38 hrs"; when the
                    // labour recovery infographic has a value, it is appended in brackets and the
                    // label changes to match.
                    String strWorkHours = String.format(Locale.getDefault(),"%.0f", moReport.WorkHours) + " hrs";
                    cKpiInfographic oInfoGraphic = moReport.InfographicLabourRecovery;
                    if(oInfoGraphic != null && !TextUtils.isEmpty(oInfoGraphic.getValue())){
                        lblName.setText("Labour (Recovery)");
                        strWorkHours = strWorkHours + " (" + oInfoGraphic.getValue() + ")";
                    }
                    lblValue.setText(strWorkHours);
                    break;
                case kKEY_TRAVEL_TIME:
                    lblName.setText("Travel Time");
                    // TravelTime is treated as minutes here.
                    lblValue.setText(mGetHoursAndMinsText(moReport.TravelTime));
                    break;
                case kKEY_CALL_COUNT:
                    lblName.setText("Call Outs");
                    lblValue.setText(String.valueOf(moReport.JobCount));
                    break;
                case kKEY_PRODUCTIVITY_TIME:
                    lblName.setText("Productivity Time");
                    // Adds day labour turned from hours into minutes, the travel minutes, and 30
                    // minutes per customer visit; example: 2 hours of labour, 40 travel minutes
                    // and 1 visit give 120 + 40 + 30 = 190 minutes, shown as "3 hrs".
                    lblValue.setText(mGetHoursAndMinsText(
                            (double) (moReport.DayLabour * 60) + moReport.TravelTime + (moReport.CustomerVisits * 30)
                    ));
                    break;
                case kKEY_DAY_COUNT:
                    lblName.setText("Day Call Outs (Night)");
                    lblValue.setText(moReport.DayCallCount + " (" + moReport.NightCallCount + ")");
                    break;
                case kKEY_TOTAL_VALUE:
                    lblName.setText("Total value");
                    cKpiInfographic oInfoGraphicForTotalValue = moReport.InfographicTotalValue;
                    // With no infographic value the row shows "0" and the average is left out.
                    if(oInfoGraphicForTotalValue != null && !TextUtils.isEmpty(oInfoGraphicForTotalValue.getValue())){
                        lblName.setText("Total value (Average)");
                        // The infographic value comes first, then the average value in brackets
                        // with a pound sign, rounded to whole units.
                        lblValue.setText(oInfoGraphicForTotalValue.getValue() + " (\u00A3" + String.format(Locale.getDefault(), "%.0f", moReport.AvgValue) + ")");
                    }
                    else{
                        lblValue.setText("0");
                    }
                    break;
                case kKEY_LESS_100_COUNT:
                    lblName.setText("Low value job count");
                    lblValue.setText(String.valueOf(moReport.Less100Count));
                    break;
                case kKEY_SPILL_PAD_COUNT:
                    lblName.setText("Spill Pads (Jobs)");
                    // The quantity comes first, then the job count in brackets, both rounded to
                    // whole numbers; the oil row below uses the same pattern.
                    lblValue.setText(String.format(Locale.getDefault(), "%.0f (%.0f)", moReport.SpillPadQty, moReport.SpillPadCount));
                    break;
                case kKEY_OIL_COUNT:
                    lblName.setText("Oil (Jobs)");
                    lblValue.setText(String.format(Locale.getDefault(), "%.0f (%.0f)", moReport.OilQty, moReport.OilCount));
                    break;
                case kKEY_CUSTOMER_VISITS:
                    lblName.setText("Development Calls");
                    lblValue.setText(String.valueOf(moReport.CustomerVisits));
                    break;
                case kKEY_MULTIVISIT_COUNT:
                    lblName.setText("Jobs with Multiple Visits");
                    lblValue.setText(String.valueOf(moReport.MultiVisitCount));
                    break;
                case kKEY_RECALL_COUNT:
                    lblName.setText("Recalls on previous jobs");
                    lblValue.setText(String.valueOf(moReport.RecallCount));
                    break;
                // This case sits out of key order, but the switch matches on value, so the row
                // still appears at position 14.
                case kKEY_AVG_PHOTOS:
                    lblName.setText("Average photos per job");
                    lblValue.setText(String.format(Locale.getDefault(), "%.0f", moReport.AvgPhotos));
                    break;
            }
        } catch (Exception oEx) {
            // Any failure while filling a row is logged, and the view is returned as it stands.
            cApplicationData.LogExceptionInGoogleAnalytics(viewGroup.getContext(), TAG, "getView", oEx);
        }
        return view;
    }

    /**
     * Turns a minute total into text showing only whole hours, or only minutes when under an hour,
     * cutting off fractions rather than rounding; example: 190 gives "3 hrs" (the 10 spare minutes
     * are dropped), 45 gives "45 mins" and 0 gives "0 mins".
     */
    private String mGetHoursAndMinsText(double dblTotalMins){
        String mstrResponse = "";
        int intHours = (int)(dblTotalMins / 60);
        int intMins = (int)(dblTotalMins % 60);
        if(intHours > 0){
            mstrResponse = intHours + " hrs";
        }
        else{
            mstrResponse = intMins + " mins";
        }
        return mstrResponse;
    }

}
