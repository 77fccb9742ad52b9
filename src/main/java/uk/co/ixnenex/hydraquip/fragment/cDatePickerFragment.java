/*
 * Shows a date picker dialog seeded from the fragment arguments or from a previously assigned
 * SelectedDate, then reports the confirmed date to the host activity. onAttach takes the host
 * activity as the iDatePickedListener. onCreateDialog builds the DatePickerDialog, swaps each
 * spinner's selection divider through reflection and places a coloured title bar above the picker.
 * onDateSet merges the chosen year, month and day into SelectedDate, keeping its time of day, and
 * passes the result with the fragment tag to the listener.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;

public class cDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
{
	
	/* Private static final Strings */
	private static final String TAG = "DatePicker.Frgmt";
	/**
	 * Month is passed straight to Calendar.MONTH, so it is zero-based: 0 is January and 11 is
	 * December.
	 */
	private static final String kARG_Date = "DatePickerDate";
	private static final String kARG_Month = "DatePickerMonth";
	private static final String kARG_Year = "DatePickerYear";
	private static final String kARG_Title = "DatePickerTitle";
	
	/* Private Interfaces */
	private iDatePickedListener mListener;
	
	/* Public Date */
	public Date SelectedDate = null;
	
	/* Public variables */
	public int mintDate, mintMonth, mintYear;
	/**
	 * Reset to "Select Date" each time onCreateDialog runs, then replaced by the title argument if
	 * one is present.
	 */
	public String mstrTitle = "";
	
	/**
	 * Use this factory to create a new instance of this fragment
	 *
	 * @return A new instance of fragment cDatePickerFragment.
	 */
	public static cDatePickerFragment newInstance(String strTitle)
	{
		// With only a title, the dialog opens on the current date unless SelectedDate was assigned
		// before it is shown.
		cDatePickerFragment fragment = new cDatePickerFragment();
		Bundle args = new Bundle();
		args.putString(kARG_Title, strTitle);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Use this factory to create a new instance of this fragment
	 *
	 * @return A new instance of fragment cDatePickerFragment.
	 */
	public static cDatePickerFragment newInstance(String strTitle, int intDate, int intMonth, int intYear)
	{
		cDatePickerFragment fragment = new cDatePickerFragment();
		Bundle args = new Bundle();
		args.putString(kARG_Title, strTitle);
		args.putInt(kARG_Date, intDate);
		args.putInt(kARG_Month, intMonth);
		args.putInt(kARG_Year, intYear);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		mstrTitle = "Select Date";
		
		Calendar cal = Calendar.getInstance();
		
		Bundle bndArgs = getArguments();
		if (bndArgs != null)
		{
			if (bndArgs.containsKey(kARG_Title)) { mstrTitle = bndArgs.getString(kARG_Title); }
			
			// Each part is set only if its key is present, on a Calendar that starts at now. The
			// fields are resolved at the next get, and the default Calendar is lenient, so day 31
			// with month 1 (February) rolls forward into March.
			if (bndArgs.containsKey(kARG_Date)) { mintDate = bndArgs.getInt(kARG_Date); cal.set(Calendar.DATE, mintDate); }
			if (bndArgs.containsKey(kARG_Month)) { mintMonth = bndArgs.getInt(kARG_Month); cal.set(Calendar.MONTH, mintMonth); }
			if (bndArgs.containsKey(kARG_Year)) { mintYear = bndArgs.getInt(kARG_Year); cal.set(Calendar.YEAR, mintYear); }
		}
		
		// A SelectedDate assigned before showing takes priority over the arguments. Otherwise the
		// computed date is stored, so onDateSet can keep its time of day.
		if (SelectedDate != null) { cal.setTime(SelectedDate); }
		else { SelectedDate = cal.getTime(); }
		
		//get the year, month and day values
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		
		// Passing this as the listener routes the OK button to onDateSet below.
		DatePickerDialog dpPicker = new DatePickerDialog(getActivity(), R.style.themeOverlay_timePicker, this, year, month, day);
		
		// Any failure in the styling below is logged and the unstyled dialog is still returned.
		try
		{
			// Blanked so that the custom title bar added below is the only heading.
			dpPicker.setTitle("");
			
			DatePicker dp = dpPicker.getDatePicker();
			// Walks the expected tree of DatePicker, outer LinearLayout, then a LinearLayout of
			// NumberPickers. If any level has a different shape, the instanceof checks skip the
			// divider change.
			if (dp.getChildCount() > 0 && dp.getChildAt(0) instanceof LinearLayout)
			{
				LinearLayout lytPickerOuter = (LinearLayout)dp.getChildAt(0);
				if (lytPickerOuter != null)
				{
					if (lytPickerOuter.getChildCount() > 0 && lytPickerOuter.getChildAt(0) instanceof LinearLayout)
					{
						LinearLayout lytPickerSpinners = (LinearLayout)lytPickerOuter.getChildAt(0);
						/* Replace the selection divider of each picker */
						for (int i = 0; i < lytPickerSpinners.getChildCount(); i++)
						{
							if (lytPickerSpinners.getChildAt(i) instanceof NumberPicker)
							{
								NumberPicker picker = (NumberPicker) lytPickerSpinners.getChildAt(i);
								// NumberPicker's private mSelectionDivider field is found by name
								// and replaced on this picker instance. The loop stops after the
								// first match.
								for (Field pf : NumberPicker.class.getDeclaredFields())
								{
									if (pf.getName().equals("mSelectionDivider"))
									{
										pf.setAccessible(true);
										try
										{
											pf.set(picker, getResources().getDrawable(R.drawable.tab_unselected_pressed_holo));
										}
										catch (IllegalArgumentException e) { e.printStackTrace(); }
										catch (Resources.NotFoundException e) { e.printStackTrace(); }
										catch (IllegalAccessException e) { e.printStackTrace(); }
										
										break;
									}
								}
							}
						}
						
					}
				}
			}
			
			// 64dp converted to pixels for the current screen, e.g. 128px at density 2.0. It is
			// used for both the title bar height and the top margin that pushes the picker down.
			int intPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
			
			LinearLayout LLTitle = new LinearLayout(getActivity());
			LLTitle.setOrientation(LinearLayout.VERTICAL);
			LLTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, intPixels));
			
			TextView txtTitle = new TextView(getActivity());
			txtTitle.setText(mstrTitle);
			txtTitle.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			txtTitle.setPadding(15, 15, 15, 15);
			txtTitle.setTextSize(24);
			txtTitle.setTextColor(getResources().getColor(R.color.dark_red));
			// The text is 4px shorter than the bar so that, with the 4px separator, the two
			// children fill exactly intPixels.
			txtTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, intPixels - 4));
			LLTitle.addView(txtTitle);
			
			View viewSeparator = new View(getActivity());
			viewSeparator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 4));
			viewSeparator.setBackgroundColor(getResources().getColor(R.color.dark_red));
			LLTitle.addView(viewSeparator);
			
			// The title bar is appended as the DatePicker's last child. Child 0 is therefore still
			// the original picker layout.
			dp.addView(LLTitle);
			
			if (dp.getChildCount() > 0 && dp.getChildAt(0) instanceof LinearLayout)
			{
				// The picker layout's params are cast to FrameLayout params. A top margin equal to
				// the bar height stops the bar from covering the spinners.
				FrameLayout.LayoutParams flParams = (FrameLayout.LayoutParams)((LinearLayout)dp.getChildAt(0)).getLayoutParams();
				flParams.setMargins(0, intPixels, 0, 0);
			}
		}
		catch (Exception e) { cApplicationData.LogExceptionInGoogleAnalytics(getContext(), TAG, "onCreate - customise the datepicker UI", e); }
		
		return dpPicker;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		/* This makes sure that the container activity has implemented
		 * the callback interface. If not, it throws an exception
		 */
		try { if (mListener == null) { mListener = (iDatePickedListener) activity; } }
		catch (ClassCastException e) { throw new ClassCastException(activity.toString() + " must implement " + iDatePickedListener.class.getName()); }
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		Calendar cal = Calendar.getInstance();
		
		// Starting from SelectedDate keeps its hours, minutes and seconds; only the date fields
		// below are replaced. monthOfYear is zero-based.
		if (SelectedDate != null) { cal.setTime(SelectedDate); }
		
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, monthOfYear);
		cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		
		SelectedDate = cal.getTime();
		
		// The fragment tag lets one host tell several pickers apart.
		mListener.onDateSet(getTag(), SelectedDate);
	}
	
	/**
	 * Callback interface that must be implemented by the Container Activity
	 */
	public interface iDatePickedListener
	{
		/**
		 * Called when a date has been picked
		 *
		 * @param pstrTag The Fragment Tag
		 * @param Date   The selected date
		 */
		void onDateSet(String pstrTag, Date Date);
	}
	
}
