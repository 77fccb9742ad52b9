/*
 * Binds jobs into an expandable list where each group is a header row and each child is a job row.
 * Group rows come from the group cursor. Child rows are loaded asynchronously through the
 * fragment's LoaderManager, using the group's _id as the loader id and the fragment as the loader
 * callbacks. mGroupMap records which list position each group id sits at, and getGroupMap exposes
 * it. Each child row shows a countdown, an action label or a status with completion date,
 * depending on the job status. The last child of a group is drawn as a close row.
 */
package uk.co.ixnenex.hydraquip.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.customview.cStopWatchView;
import uk.co.ixnenex.hydraquip.fragment.FrmHomeFragment;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.eJobStatusTypeEnumerator;
import uk.co.ixnenex.hydraquip.webservice.cServerTime;

/**
 * Custom Cursor Tree Adapter, to handle nested listviews.
 */
public class cCustomCursorTreeAdapter extends SimpleCursorTreeAdapter
{
	private static final String TAG = "cHome.CursorAdtr";

	/**
	 * The fragment serves three roles: it owns the LoaderManager, it receives the loader
	 * callbacks, and it supplies the Activity used when logging failures.
	 */
	private FrmHomeFragment mActivity = null;
	/**
	 * Maps a group's _id to its cursor position. It is refilled every time getChildrenCursor runs,
	 * and a repeated id overwrites the older position.
	 */
	protected final HashMap<Integer, Integer> mGroupMap;
	/**
	 * Applied to every non-last child's action view through setEnabled on each bind.
	 */
	private boolean mblnButtonEnabled = false;


	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Application context
	 */
	public cCustomCursorTreeAdapter(Context context, FrmHomeFragment activity, int intGroupLayout, int intChildLayout, String[] rgstrGroupFrom, int[] rgintGroupTo, String[] rgstrChildFrom, int[] rgintChildTo,
			boolean blnButtonEnabled)
	{
		// Passes null as the group cursor, so the adapter shows no groups until a cursor is
		// supplied.
		super(context, null, intGroupLayout, rgstrGroupFrom, rgintGroupTo, intChildLayout, rgstrChildFrom, rgintChildTo);
		mActivity = activity;
		mGroupMap = new HashMap<Integer, Integer>();
		mblnButtonEnabled = blnButtonEnabled;
	}


	/**
	 * Called to get the Cursor for all the children under the given group.
	 */
	@Override
	protected Cursor getChildrenCursor(Cursor oGroupCursor)
	{
		try
		{
			/*
			 * Given the group, start or restart the loader for its children; the cursor is delivered later
			 */

			final int intPosition = oGroupCursor.getPosition();
			// If the group cursor has no _id column, getColumnIndexOrThrow throws. The catch block
			// then logs the failure and the group gets no children.
			final int intGroupID = oGroupCursor.getInt(oGroupCursor.getColumnIndexOrThrow("_id"));
			mGroupMap.put(intGroupID, intPosition);

			// Loader ids are group ids, so they must not clash with any other loader id the
			// fragment uses.
			Loader<Cursor> oLoader = LoaderManager.getInstance(mActivity).getLoader(intGroupID);

			// An existing, non-reset loader is restarted so it reloads the children. Otherwise
			// initLoader creates the loader, or reuses it if it already exists.
			if ((oLoader != null) && (oLoader.isReset() == false))
			{
				LoaderManager.getInstance(mActivity).restartLoader(intGroupID, null, mActivity);
			}
			else
			{
				LoaderManager.getInstance(mActivity).initLoader(intGroupID, null, mActivity);
			}

			// Returning null leaves the group empty for now. The loaded cursor has to be handed to
			// setChildrenCursor with the group's position, which is the value stored in mGroupMap.
			return null;
		}
		catch (Exception e)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "getChildrenCursor", mActivity.getActivity(), e);
			return null;
		}
	}


	/**
	 * Returns the live map itself, so callers see later updates.
	 */
	public HashMap<Integer, Integer> getGroupMap()
	{
		return mGroupMap;
	}


	/**
	 * Binds the job data of the cursor to a child row view.
	 * 
	 * @param oContext
	 *            Application context
	 */
	@Override
	protected void bindChildView(View oNewView, Context oContext, Cursor oCursor, boolean blnIsLastChild)
	{
		try
		{
			// The holder is cached in the view's tag, so views and column indexes are looked up
			// once per row view. This assumes every child cursor has the same columns.
			ViewHolder holder = (ViewHolder) oNewView.getTag();

			if (holder == null)
			{
				holder = new ViewHolder();
				holder.ContentLayout = (RelativeLayout) oNewView.findViewById(R.id.list_jobitem_contentlayout);
				holder.Badge = (TextView) oNewView.findViewById(R.id.list_jobitem_badge);
				holder.Close = (TextView) oNewView.findViewById(R.id.list_jobitem_close);
				holder.Title = (TextView) oNewView.findViewById(R.id.list_jobitem_name);
				holder.Description = (TextView) oNewView.findViewById(R.id.list_jobitem_description);
				holder.Action = (cStopWatchView) oNewView.findViewById(R.id.list_jobitem_btnaction);
				holder.StatusLayout = (LinearLayout) oNewView.findViewById(R.id.list_jobitem_lytDate);
				holder.CompletionDate = (TextView) oNewView.findViewById(R.id.list_jobitem_lblDate);
				holder.Status = (TextView) oNewView.findViewById(R.id.list_jobitem_lblStatus);

				if (oCursor != null)
				{
					// getColumnIndexOrThrow throws rather than returning -1 when a column is
					// missing, and the exception ends the bind in the catch block.
					holder.Title_ColumnIndex = oCursor.getColumnIndexOrThrow("JO_Title");
					holder.Description_ColumnIndex = oCursor.getColumnIndexOrThrow("JD_Description1");
					holder.Action_ColumnIndex = oCursor.getColumnIndexOrThrow("JO_Status");
					holder.JobNumber_ColumnIndex = oCursor.getColumnIndexOrThrow("_id");
					holder.Timeout_ColumnIndex = oCursor.getColumnIndexOrThrow("JO_Timeout");
					holder.CompDate_ColumnIndex = oCursor.getColumnIndexOrThrow("JO_Compdate");
					holder.DayOrder_ColumnIndex = oCursor.getColumnIndexOrThrow("JD_DayOrder");
				}

				oNewView.setTag(holder);
			}

			// The last child is the close row: only the close view is shown, and the job content
			// and badge are hidden.
			if (blnIsLastChild)
			{
				holder.Close.setVisibility(View.VISIBLE);
				holder.ContentLayout.setVisibility(View.GONE);
				holder.Badge.setVisibility(View.GONE);
			}
			else
			{
				// Recycled views keep the visibility from their last use, so every optional part
				// is reset before the row is filled.
				holder.StatusLayout.setVisibility(View.GONE);
				holder.Close.setVisibility(View.GONE);
				holder.Badge.setVisibility(View.GONE);
				holder.ContentLayout.setVisibility(View.VISIBLE);

				// "9999" remains the action text when there is no timeout column.
				String strAction = "9999";
				eJobStatusTypeEnumerator enumJobStatus = eJobStatusTypeEnumerator.UNKNOWN;
				boolean blnShowDayOrder = true;

				if (oCursor != null)
				{
					if (holder.Title_ColumnIndex > -1)
					{
						holder.Title.setText(oCursor.getString(holder.Title_ColumnIndex));
					}
					else if (holder.JobNumber_ColumnIndex > -1)
					{
						holder.Title.setText(oCursor.getString(holder.JobNumber_ColumnIndex));
					}

					if (holder.Description_ColumnIndex > -1)
					{
						String strDescription = "";

						if (holder.JobNumber_ColumnIndex > -1)
						{
							// For job "J1" with description "Pump", the text becomes "Job Number :
							// <b>J1</b><br/> Pump", which Html.fromHtml renders with the number in
							// bold.
							strDescription = "Job Number : <b>" + oCursor.getString(holder.JobNumber_ColumnIndex) + "</b><br/>";
						}

						if (TextUtils.isEmpty(oCursor.getString(holder.Description_ColumnIndex)) == false)
						{
							strDescription = strDescription + " " + oCursor.getString(holder.Description_ColumnIndex);
						}

						holder.Description.setText(Html.fromHtml(strDescription));
					}
					else if (holder.JobNumber_ColumnIndex > -1)
					{
						holder.Description.setText(oCursor.getString(holder.JobNumber_ColumnIndex));
					}

					if (holder.Action_ColumnIndex > -1)
					{
						// The status column holds a text id that getByEnumID maps to a status
						// value. Without the column, the status stays UNKNOWN.
						enumJobStatus = eJobStatusTypeEnumerator.getByEnumID(oCursor.getString(holder.Action_ColumnIndex));
					}
				}

				if ((oCursor != null) && (holder.Timeout_ColumnIndex > -1))
				{
					strAction = oCursor.getString(holder.Timeout_ColumnIndex);
				}

				// New and open jobs show the timeout/countdown
				if ((enumJobStatus == eJobStatusTypeEnumerator.ESTIMATE_NEW_JOB) || (enumJobStatus == eJobStatusTypeEnumerator.OPEN_ASSIGNED)
						|| (enumJobStatus == eJobStatusTypeEnumerator.AWAITING_COLLECT_AWAITING_DISPATCH))
				{
					// The timeout text is turned into epoch milliseconds. For example, a time ten
					// seconds after the epoch becomes "10000". If parsing fails, the raw timeout
					// text is kept.
					String strTimeout = mGetTimeoutInMilles(strAction);

					if (strTimeout != null)
					{
						strAction = strTimeout;
					}

					holder.Action.setText(strAction);

					if ((oCursor != null) && (holder.JobNumber_ColumnIndex > -1))
					{
						holder.Action.setJobNumber(oCursor.getString(holder.JobNumber_ColumnIndex));
					}

					holder.Action.setVisibility(View.VISIBLE);
				}
				else if ((enumJobStatus == eJobStatusTypeEnumerator.APP_ACTIVE) || (enumJobStatus == eJobStatusTypeEnumerator.APP_IN_TRANSIT) || (enumJobStatus == eJobStatusTypeEnumerator.APP_PAUSED)
						|| (enumJobStatus == eJobStatusTypeEnumerator.APP_ACCEPTED))
				{
					strAction = mGetActionTextTrim(enumJobStatus, oContext);

					holder.Action.setText(strAction);
					// The job number is cleared so a recycled stopwatch view does not keep the
					// number from an earlier row.
					holder.Action.setJobNumber("");
					holder.Action.setVisibility(View.VISIBLE);
				}
				else
				{
					// Every other status hides the action view and shows the status label and
					// completion date instead.
					holder.Action.setJobNumber("");
					holder.Action.setVisibility(View.GONE);

					strAction = mGetActionTextTrim(enumJobStatus, oContext);

					holder.Status.setText(strAction);
					holder.StatusLayout.setVisibility(View.VISIBLE);
					holder.CompletionDate.setText("");

					if ((oCursor != null) && (holder.CompDate_ColumnIndex > -1))
					{
						String strCompDate = oCursor.getString(holder.CompDate_ColumnIndex);

						if (TextUtils.isEmpty(strCompDate) == false)
						{
							// The completion date is read as dd/MM/yyyy and redisplayed as a short
							// UK weekday followed by dd/MM/yy. A ParseException goes to the outer
							// catch, leaving the date blank.
							Date oDate = new SimpleDateFormat("dd/MM/yyyy", Locale.UK).parse(strCompDate);
							SimpleDateFormat oFormat = new SimpleDateFormat("EEE dd/MM/yy", Locale.UK);
							holder.CompletionDate.setText(oFormat.format(oDate));
						}
					}

					// Rows in the status branch never show the day-order badge.
					blnShowDayOrder = false;
				}

				if ((oCursor != null) && (holder.JobNumber_ColumnIndex > -1))
				{
					// Stores the job number in the action view's tag so it can be read back from
					// the view.
					holder.Action.setTag(oCursor.getString(holder.JobNumber_ColumnIndex));
				}

				holder.Action.setEnabled(mblnButtonEnabled);

				if (blnShowDayOrder)
				{
					String strDayOrder = oCursor.getString(holder.DayOrder_ColumnIndex);

					// Only positive all-digit values show the badge. For example, "3" is shown,
					// while "0" fails the > 0 test and "-1" fails isDigitsOnly, leaving the badge
					// hidden from the reset above.
					if ((TextUtils.isEmpty(strDayOrder) == false) && (TextUtils.isDigitsOnly(strDayOrder)) && (Integer.parseInt(strDayOrder) > 0))
					{
						holder.Badge.setText(strDayOrder);
						holder.Badge.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		catch (Exception e)
		{
			// Child binding failures are logged under the name "getView".
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "getView", oContext, e);
		}
	}


	/**
	 * Binds the group title and the number of children to a group header view.
	 */
	@Override
	protected void bindGroupView(View oView, Context oContext, Cursor oCursor, boolean blnBoolean)
	{
		try
		{
			TextView oText1 = (TextView) oView.findViewById(R.id.header_text1);
			TextView oText2 = (TextView) oView.findViewById(R.id.header_text2);

			if (oCursor != null)
			{
				// JO_Title is required and throws if missing. JO_Timeout is optional, because
				// getColumnIndex returns -1 when the column is absent.
				int title = oCursor.getColumnIndexOrThrow("JO_Title");
				int child = oCursor.getColumnIndex("JO_Timeout");

				if (title > -1)
				{
					oText1.setText(oCursor.getString(title));
				}

				if (child > -1)
				{
					int totalCount = getChildrenCount(oCursor.getInt(child));
					// The count includes the close row. For example, a count of 4 shows "3", and a
					// count of 1 leaves the text blank.
					totalCount = totalCount - 1; // close icon.

					if (totalCount > 0)
					{
						oText2.setText("" + totalCount);
					}
					else
					{
						oText2.setText("");
					}
				}
			}
		}
		catch (Exception e)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "bindGroupView", oContext, e);
		}
	}


	/**
	 * Returns the current status of a job as used by translation file, cut to 16 characters.
	 * 
	 * @param enumStatus
	 *            Job status
	 * @param oContext
	 *            the context
	 * @return the action text
	 */
	private String mGetActionTextTrim(eJobStatusTypeEnumerator enumStatus, Context oContext) throws ParseException
	{
		String strAction = mGetActionText(enumStatus, oContext);

		// A null or empty text passes through unchanged. A 20-character label is cut to its first
		// 16 characters.
		if ((TextUtils.isEmpty(strAction) == false) && (strAction.length() > 16))
		{
			strAction = strAction.substring(0, 16);
		}

		return strAction;
	}


	/**
	 * Returns the current status of a job as used by translation file.
	 * 
	 * @param enumStatus
	 *            Job status
	 * @param oContext
	 *            the context
	 * @return the action text
	 */
	private String mGetActionText(eJobStatusTypeEnumerator enumStatus, Context oContext) throws ParseException
	{
		String strAction = null;

		// Statuses without their own case fall to the default branch and show the status's own
		// name.
		switch (enumStatus)
		{
			case OPEN_ASSIGNED:
			{
				strAction = oContext.getString(R.string.frmhome_job_status_open);
				break;
			}
			case AJS_AUTO_FAIL:
			{
				strAction = oContext.getString(R.string.frmhome_job_status_awaitingparts);
				break;
			}
			case PRICE_ON_INTACT:
			{
				strAction = oContext.getString(R.string.frmhome_job_status_auto_queue);
				break;
			}
			case COMPLETE_IN_QUERY:
			{
				strAction = oContext.getString(R.string.frmhome_job_status_incomplete);
				break;
			}
			case APP_ACTIVE:
			{
				strAction = oContext.getString(R.string.frmhome_job_status_active);
				break;
			}
			case APP_PAUSED:
			{
				strAction = oContext.getString(R.string.frmhome_job_status_activate);
				break;
			}
			case APP_COMPLETED:
			{
				strAction = oContext.getString(R.string.frmhome_job_status_appcompleted);
				break;
			}
			case APP_ACCEPTED:
			{
				strAction = oContext.getString(R.string.frmhome_job_status_accepted);
				break;
			}
			case APP_IN_TRANSIT:
			{
				strAction = oContext.getString(R.string.frmhome_job_status_intransit);
				break;
			}
			case ESTIMATE_NEW_JOB:
			{
				// New estimate jobs are drawn with the countdown branch, so they do not normally
				// reach this label.
				strAction = "";
				break;
			}
			case COMPLETED:
			{
				strAction = oContext.getString(R.string.frmhome_job_status_complete);
				break;
			}
			case DEFERRED_WAITING_ORDER_NUMBER:
			{
				strAction = oContext.getString(R.string.frmhome_job_status_waitingordernumber);
				break;
			}
			default:
			{
				strAction = enumStatus.getName();
			}
		}

		return strAction;
	}


	/**
	 * Converts a UTC time into a Unix time.
	 * 
	 * @param strISO8601 UTC time from web service
	 * @return the time in milliseconds as text, or null if it cannot be parsed
	 */
	private String mGetTimeoutInMilles(String strISO8601)
	{
		try
		{
			// Any failure, including a null or unparsable string, yields null so the caller can
			// keep its original text.
			return String.valueOf(cServerTime.stringToDate_ISO_Z(strISO8601).getTime());
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Holds a row's views together with the cursor column indexes that were resolved when the row
	 * view was first bound.
	 */
	static class ViewHolder
	{
		public RelativeLayout ContentLayout;
		public TextView Title;
		public TextView Description;
		public cStopWatchView Action;
		public View Separator;
		/**
		 * These indexes are set once, when a row view is first bound, and are reused for every
		 * later bind of that view.
		 */
		public int Action_ColumnIndex;
		public int Title_ColumnIndex;
		public int Description_ColumnIndex;
		public int JobNumber_ColumnIndex;
		public int Timeout_ColumnIndex;
		public int CompDate_ColumnIndex;
		public int DayOrder_ColumnIndex;
		public TextView Close;
		public TextView Badge;
		public LinearLayout StatusLayout;
		public TextView Status;
		public TextView CompletionDate;
	}
}
