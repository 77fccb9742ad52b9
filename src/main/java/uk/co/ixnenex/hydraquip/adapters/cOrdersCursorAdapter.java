/*
 * Binds order rows from a cursor. The superclass first applies its from/to column mapping, then
 * bindView fills the title, description and action button itself. Views and column indexes are
 * looked up once per row view and cached in a ViewHolder stored on the view's tag. The title is a
 * relative label built from the order's creation date against the server's current time. The
 * action button appears only for active, part-received or pending-approval orders, carrying a
 * label from mGetActionText and the order's _id as its tag.
 */
package uk.co.ixnenex.hydraquip.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import java.text.ParseException;
import java.util.Calendar;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.eOrderStatusTypeEnumerator;
import uk.co.ixnenex.hydraquip.webservice.cServerTime;

public class cOrdersCursorAdapter extends SimpleCursorAdapter
{
	private static final String TAG = "cOrders.Cur.Adtr";

	static class ViewHolder
	{
		public TextView Title;
		public TextView Description;
		public Button Action;
		public View Separator;

		/**
		 * Column indexes are resolved on a view's first bind and reused afterwards, which assumes
		 * every cursor bound to this view has the same column layout.
		 */
		public int Description_ColumnIndex;
		public int Title_ColumnIndex;
		public int Action_ColumnIndex;
		public int OrderNumber_ColumnIndex;
	}

    public cOrdersCursorAdapter(Context oContext, int layout, Cursor c, String[] from, int[] to, int flags)
    {
        super(oContext, layout, c, from, to, flags);
    }

    @Override
    public void bindView(View oView, Context oContext, Cursor oCursor)
    {
        // The superclass's from/to binding runs first, so the explicit setText calls below win for
        // any view both touch.
        super.bindView(oView, oContext, oCursor);

        try
        {
            ViewHolder ViewHolder = (ViewHolder) oView.getTag();

            if(ViewHolder == null) // First time
            {
                ViewHolder = new ViewHolder();

                // Views
                ViewHolder.Title = (TextView) oView.findViewById(R.id.list_orderitem_name);
                ViewHolder.Description = (TextView) oView.findViewById(R.id.list_orderitem_description);
                ViewHolder.Action = (Button) oView.findViewById(R.id.list_orderitem_btnaction);
                ViewHolder.Separator = oView.findViewById(R.id.list_orderitem_separator);

                // Columns
                ViewHolder.Title_ColumnIndex = oCursor.getColumnIndexOrThrow("OR_CreatedDate");
                ViewHolder.Description_ColumnIndex = oCursor.getColumnIndexOrThrow("OR_Status");
                // Description and Action both read the OR_Status column; Action_ColumnIndex is
                // cached here.
                ViewHolder.Action_ColumnIndex = oCursor.getColumnIndexOrThrow("OR_Status");
                ViewHolder.OrderNumber_ColumnIndex = oCursor.getColumnIndexOrThrow("_id");

                oView.setTag(ViewHolder);
            }

            // Data
            String strOrderStatus = oCursor.getString(ViewHolder.Description_ColumnIndex);
            eOrderStatusTypeEnumerator enumOrderStatus = eOrderStatusTypeEnumerator.getByEnumID(strOrderStatus);

            String strOrderDate = oCursor.getString(ViewHolder.Title_ColumnIndex);
            String strOrderDateFormatted = mGetTitleFromDateString(strOrderDate, oContext);

            ViewHolder.Title.setText(strOrderDateFormatted);
            ViewHolder.Description.setText(enumOrderStatus.getName());

            // Show/Hide Action Button
            switch (enumOrderStatus)
            {
                case ACTIVE:
                case PART_RECEIVED:
                case PENDING_APPROVAL:
                    ViewHolder.Separator.setVisibility(View.VISIBLE);
                    ViewHolder.Action.setVisibility(View.VISIBLE);

                    ViewHolder.Action.setText(mGetActionText(enumOrderStatus));
                    // The button's tag carries the order's _id as a string, so a click handler can
                    // tell which order the button belongs to.
                    ViewHolder.Action.setTag(oCursor.getString(ViewHolder.OrderNumber_ColumnIndex));
                    break;
                default:
                    ViewHolder.Separator.setVisibility(View.GONE);
                    ViewHolder.Action.setVisibility(View.GONE);
                    break;
            }
        }
        catch (Exception ex)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "getView", oContext, ex);
        }
    }

    /**
     * Maps a status to a button label: PENDING_APPROVAL gives Cancel, ACTIVE and PART_RECEIVED
     * give Received, and CANCELLED, RECEIVED and DENIED give an empty label. Any other status
     * falls back to its display name.
     */
    private CharSequence mGetActionText(eOrderStatusTypeEnumerator enumStatus) throws ParseException
    {
        String strButtonText = "";
        switch (enumStatus)
        {
            case PENDING_APPROVAL:
            {
                strButtonText = "Cancel";
            }
            break;
            case ACTIVE:
            case PART_RECEIVED:
            {
                strButtonText = "Received";
            }
            break;
            case CANCELLED:
            case RECEIVED:
            case DENIED:
                strButtonText = "";
                break;
            default:
                strButtonText = enumStatus.getName();
        }
        return strButtonText;
    }

    private String mGetTitleFromDateString(String strDate, Context oContext) throws ParseException
    {
        String strTitle = "";

        // Get the current server time & the order date
        Calendar oCurrCal = Calendar.getInstance();
        // "Now" comes from the server's notion of time, not the device clock, when computing the
        // day difference.
        oCurrCal.setTime(cServerTime.Now(oContext));

        Calendar oPastWeekCal = Calendar.getInstance();
        oPastWeekCal.setTime(cServerTime.stringToDate_ISO_Z(strDate));
        // The difference is taken in whole local calendar days, so an order placed late yesterday
        // and viewed early today gives 1 even though fewer than 24 hours have passed.
        long lDayDiff = mGetLocalDayNumber(oCurrCal) - mGetLocalDayNumber(oPastWeekCal);

        // Today is checked against the device clock first. The remaining branches use the
        // server-based day difference: 1 gives Yesterday, 2 to 6 give the weekday name, and
        // anything else gives a numeric date.
        if(DateUtils.isToday(oPastWeekCal.getTimeInMillis())) // Today
        {
            strTitle = "Today @ " + oPastWeekCal.get(Calendar.HOUR_OF_DAY) + ":" + oPastWeekCal.get(Calendar.MINUTE);
        }
        else if(lDayDiff == 1) // Yesterday
        {
            strTitle = "Yesterday @ " + oPastWeekCal.get(Calendar.HOUR_OF_DAY) + ":" + oPastWeekCal.get(Calendar.MINUTE);
        }
        else if( (lDayDiff > 1) && (lDayDiff < 7)) // Past 7 days
        {
            strTitle = mGetDayOfWeek(oPastWeekCal.get(Calendar.DAY_OF_WEEK)) + " @ " + oPastWeekCal.get(Calendar.HOUR_OF_DAY) + ":" + oPastWeekCal.get(Calendar.MINUTE) ;
        }
        else // older than 7 days
        {
            // Calendar.MONTH counts from zero, so 1 is added; a MONTH value of 2 prints as 3.
            strTitle = oPastWeekCal.get(Calendar.DATE) + "/" + (oPastWeekCal.get(Calendar.MONTH) + 1) + "/" + oPastWeekCal.get(Calendar.YEAR);
        }

        return strTitle;
    }

    private static long mGetLocalDayNumber(Calendar oCal)
    {
        // Adds the zone and daylight offsets to UTC milliseconds before dividing by a day's
        // length. For example, 23:30 UTC with a one-hour offset counts as 00:30 local time, which
        // falls in the next day number.
        return (oCal.getTimeInMillis() + oCal.get(Calendar.ZONE_OFFSET) + oCal.get(Calendar.DST_OFFSET)) / DateUtils.DAY_IN_MILLIS;
    }
    private String mGetDayOfWeek(int intDayOfWeek)
    {
        String strReturn = "";
        // A value outside Calendar.SUNDAY to Calendar.SATURDAY yields an empty string.
        switch (intDayOfWeek)
        {
            case Calendar.SUNDAY:
                strReturn = "Sunday";
                break;
            case Calendar.MONDAY:
                strReturn = "Monday";
                break;
            case Calendar.TUESDAY:
                strReturn = "Tuesday";
                break;
            case Calendar.WEDNESDAY:
                strReturn = "Wednesday";
                break;
            case Calendar.THURSDAY:
                strReturn = "Thursday";
                break;
            case Calendar.FRIDAY:
                strReturn = "Friday";
                break;
            case Calendar.SATURDAY:
                strReturn = "Saturday";
                break;
        }

        return strReturn;
    }

}
