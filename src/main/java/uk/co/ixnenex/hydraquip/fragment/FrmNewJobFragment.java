/*
 * Lets a user fill in a new service-job request, check it, and submit it in the background, either
 * straight to a web service when online or as a cached post body saved locally when offline. On
 * creation the Save button is hidden; when online, a background task first reads the book-job
 * setting, and its result decides whether Save appears or a popover sends the user home. A
 * CursorLoader lists the job-details rows logged by the current rep, and tapping a row opens that
 * job. mCreateNewJob must build moNewJob before the submit task reads it. That task leaves
 * mstrNewJobNumber or ErrorMessage behind for BackgroundTaskResult to act on. Two layouts take
 * turns on screen: the submitted-job list with its add button, and the entry form.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import uk.co.ixnenex.hydraquip.FrmMainActivity;
import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.extended.cCacheActionItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cNewJob;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eBookJobEnableEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eCachedActionTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eCachedResourceTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eJobStatusTypeEnumerator;
import uk.co.ixnenex.hydraquip.syncadapter.cSyncAdapter;
import uk.co.ixnenex.hydraquip.syncadapter.cSyncUpdateResult;
import uk.co.ixnenex.hydraquip.webservice.cCreateServiceJob;
import uk.co.ixnenex.hydraquip.webservice.cGetSystemSettings;
import uk.co.ixnenex.hydraquip.webservice.cServerTime;
import uk.co.ixnenex.sdk.cHTTPHelper;

public class FrmNewJobFragment extends aFrmTrackingFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
	//	region Private Properties
	private static final String TAG = "FrmNewJobFragment";

	/**
	 * Tags for the date and time picker dialogs; HandleOnTimeSet only takes a result whose tag
	 * equals kDIALOG_APPOINT_TIME.
	 */
	private static final String kDIALOG_APPOINT_DATE = "AppointmentDate";
	private static final String kDIALOG_APPOINT_TIME = "AppointmentTime";

	/**
	 * Action ids passed to StartBackgroundTask; BackgroundTaskDoWork and BackgroundTaskResult
	 * switch on the same values to decide what to run and how to react.
	 */
	private final static int kBKG_ACTION_SUBMIT = 120;
	private final static int kBKG_ACTION_GET_BOOKJOB_SETTINGS = 130;
	/**
	 * Loader id shared by onResume, onCreateLoader, onLoadFinished, onLoaderReset and the reload
	 * after a submit.
	 */
	private final static int kURL_JOB_LOADER = 110;

	/**
	 * Limits read by EditTextLineCountListener: enter is swallowed once the work-required field
	 * has 2 lines or the customer reference has 4.
	 */
	private static final int kMAXLINES_JOBDESCRIPTION = 2;
	private static final int kMAXLINES_JOBTITLE = 4;

	/**
	 * Binds the JD_ContactName column of each row to the list item title; its cursor comes only
	 * from the loader callbacks.
	 */
	private SimpleCursorAdapter moJobAdapter;

	/**
	 * Only one of these two is visible at a time: the add-job button shows the form, while back or
	 * a submit without a job number shows the list again.
	 */
	private LinearLayout lytAddJob;
	private ScrollView lytNewJobDetails;

	private ListView lstSubmittedJobs;

	/**
	 * moNewJob is rebuilt on each Save by mCreateNewJob and read by the submit task;
	 * mstrNewJobNumber is set by a list tap or a successful online submit.
	 */
	private cNewJob moNewJob;
	private String mstrNewJobNumber;
	/**
	 * Chosen appointment day, set to now in onCreateView and replaced by HandleOnDateSet;
	 * mCreateNewJob only uses its day, month and year.
	 */
	private Date moDate;
	/**
	 * Failure text written by BackgroundTaskDoWork and shown as a toast by BackgroundTaskResult.
	 */
	private String ErrorMessage;
	/**
	 * Set by the multiline focus listener and read when the options menu is rebuilt, to show or
	 * hide the done item.
	 */
	private boolean mblnShowDone;

	//	endregion

	// region Controls
	private EditText txtFirstName, txtSurname, txtYourPhoneNumber, txtEmailAddress, txtWrokRequired, txtSiteContactName, txtSiteContactMobile,
			txtCompanyName;
	private EditText txtStreet,
			txtAddressLine2,
			txtCity,
			txtCounty,
			txtPostCode,
			txtCustomerReference,
			txtMachineType,
			txtMachineMiles,
			txtMachineSerial;
	private TextView txtDate, txtTime;
	private Button btnSave;


	// endregion

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Any failure while building the view is logged and the base class's view is returned
		// instead.
		try
		{
			View rootView = inflater.inflate(R.layout.fragment_newjob, container, false);

			// region Define controls
			txtDate = rootView.findViewById(R.id.fragment_newjob_txtDate);
			txtTime = rootView.findViewById(R.id.fragment_newjob_txtTime);

			txtFirstName = rootView.findViewById(R.id.fragment_newjob_txtfirstname);
			txtSurname = rootView.findViewById(R.id.fragment_newjob_txtsurname);
			txtYourPhoneNumber = rootView.findViewById(R.id.fragment_newjob_txtyourphone);
			txtEmailAddress = rootView.findViewById(R.id.fragment_newjob_txtemailaddress);
			txtWrokRequired = rootView.findViewById(R.id.fragment_newjob_txtjobdescription);
			txtSiteContactName = rootView.findViewById(R.id.fragment_newjob_txtcontactname);
			txtSiteContactMobile = rootView.findViewById(R.id.fragment_newjob_txtcontactmobile);
			txtCompanyName = rootView.findViewById(R.id.fragment_newjob_txtcompanyname);

			//address
			txtStreet = rootView.findViewById(R.id.fragment_newjob_txtaddress);
			txtAddressLine2 = rootView.findViewById(R.id.fragment_newjob_txtaddressline2);
			txtCity = rootView.findViewById(R.id.fragment_newjob_txtcity);
			txtCounty = rootView.findViewById(R.id.fragment_newjob_txtcounty);
			txtPostCode = rootView.findViewById(R.id.fragment_newjob_txtpostcode);
			txtCustomerReference = rootView.findViewById(R.id.fragment_newjob_txtcustref);
			//machine
			txtMachineType = rootView.findViewById(R.id.fragment_newjob_txtmachtype);
			txtMachineMiles = rootView.findViewById(R.id.fragment_newjob_txtmachinemiles);
			txtMachineSerial = rootView.findViewById(R.id.fragment_newjob_txtmachineserial);

			btnSave = rootView.findViewById(R.id.fragment_newjob_btnsave);
			// Save runs validation and then the submit task; it stays invisible until the book-job
			// check allows it.
			btnSave.setOnClickListener(btnSave_OnClick);
			lytAddJob = rootView.findViewById(R.id.fragment_newjob_lytaddjob);
			lytNewJobDetails = rootView.findViewById(R.id.fragment_newjob_lytjobdetails);
			lstSubmittedJobs = rootView.findViewById(R.id.fragment_newjob_listview);
			// endregion

			// region EditText Handlers
			txtCustomerReference.setOnFocusChangeListener(MultilineFocusChangeListener);
			txtCustomerReference.setOnKeyListener(EditTextLineCountListener);
			//This is a mess around to handle EditTexts that are multileine and return on them dont move ahead
			txtWrokRequired.setOnFocusChangeListener(MultilineFocusChangeListener);
			txtWrokRequired.setOnKeyListener(EditTextLineCountListener);
			// endregion

			lytNewJobDetails.setVisibility(View.GONE);
			lytAddJob.setVisibility(View.VISIBLE);

			//region input filter
			txtFirstName.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
			txtSurname.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
			txtSiteContactName.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
			txtCompanyName.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
			txtStreet.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
			txtAddressLine2.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
			txtCity.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
			txtCounty.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
			txtPostCode.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
			txtCustomerReference.setFilters(new InputFilter[] {new InputFilter.AllCaps(), new InputFilter.LengthFilter(45)});
			txtMachineType.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
			txtMachineSerial.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
			txtMachineMiles.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
			txtWrokRequired.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

			// Starts with a null cursor; onLoadFinished swaps in the query result.
			moJobAdapter = new SimpleCursorAdapter(getActivity(), R.layout.list_addjob_item, null,
					new String[] {"JD_ContactName"}, new int[] {R.id.list_item_title}, 0);

			lstSubmittedJobs.setAdapter(moJobAdapter);

			// The default appointment is the device's current date and time. The date uses the
			// device's short date format, and the time is zero-padded HH:mm, e.g. 9:05 becomes
			// "09:05", which the time-picker branch and mCreateNewJob later split or parse back.
			final Calendar oCalendar = Calendar.getInstance();
			moDate = oCalendar.getTime();
			final java.text.DateFormat oDateformat = android.text.format.DateFormat.getDateFormat(this.getActivity());
			final String strDate = oDateformat.format(moDate);
			txtDate.setText(strDate);
			txtTime.setText(mGetDoubleDigitValue(oCalendar.get(Calendar.HOUR_OF_DAY)) + ":" + mGetDoubleDigitValue(oCalendar.get(Calendar.MINUTE)));

			lstSubmittedJobs.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The adapter returns its cursor moved to the tapped row; the _id column of
					// that row is taken as the job number and handed to the main activity's job
					// screen.
					final Cursor oCursor = (Cursor) moJobAdapter.getItem(position);
					if (oCursor != null && oCursor.getCount() > 0)
					{
						mstrNewJobNumber = oCursor.getString(oCursor.getColumnIndexOrThrow("_id"));
						((FrmMainActivity) getActivity()).ShowJobScreen(mstrNewJobNumber);
					}
				}
			});

			//
			//disable or enable the Save button depending if we book jobs on
			btnSave.setVisibility(View.INVISIBLE);

			if (cHTTPHelper.checkConnectivity(getActivity()))
			{
				//get the information of booking jobs
				//need to do this as it can be on weekends, midnight or any other timed
				StartBackgroundTask(kBKG_ACTION_GET_BOOKJOB_SETTINGS);
			}
			else
			{
				if (cApplicationData.sharedApplicationData(getActivity()).BookJobEnabled() == eBookJobEnableEnumerator.OFF)
				{
					cApplicationData.ShowToast(getActivity(), R.string.frmmain_addjob_disabled);
				}
				else
				{
					cApplicationData.ShowToast(getActivity(), R.string.frmmain_addjob_timed);
				}

			}
			// Resize mode lets the keyboard shrink the window, so the scrolling form stays
			// reachable while typing.
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

			return rootView;
		} catch (Exception e)
		{
			// Logs the failure and falls back to the base class's view.
			cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onCreate", e);
			return super.onCreateView(inflater, container, savedInstanceState);
		}
	}

	@Override
	public void onResume()
	{
		try
		{
			super.onResume();

			// The first resume creates the loader, and later resumes restart it so that jobs saved
			// in the meantime appear. The sync listener registered after this is removed again in
			// onPause.
			final Loader<Cursor> oCursorLoader = getActivity().getSupportLoaderManager().getLoader(kURL_JOB_LOADER);
			if (oCursorLoader == null)
			{
				getActivity().getSupportLoaderManager().initLoader(kURL_JOB_LOADER, null, this);
			}
			else
			{
				getActivity().getSupportLoaderManager().restartLoader(kURL_JOB_LOADER, null, this);
			}

			cSyncAdapter.setOnSyncEventListener(this);
		} catch (Exception e)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onResume", e);
		}
	}

	@Override
	public void onPause()
	{
		try
		{
			super.onPause();

			// Clears the ETA reminder delegate and unregisters the sync listener, so a paused
			// fragment gets none of their callbacks.
			cApplicationData.sharedApplicationData(getActivity()).setETAReminderDelegate(null);

			cSyncAdapter.removeOnSyncEventListener(this);
		} catch (Exception e)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onResume", e);
		}
	}


	@Override
	public void onActivityResult(int intRequestCode, int intResultCode, Intent oData)
	{
		try
		{
			super.onActivityResult(intRequestCode, intResultCode, oData);
			// Only the result code is logged; the returned data is not used.
			if (intResultCode == Activity.RESULT_OK)
			{
				Log_Debug(TAG, "resultCode == RESULT_OK");
			}
			else if (intResultCode == Activity.RESULT_CANCELED)
			{
				Log_Debug(TAG, "resultCode == RESULT_CANCELED");
			}
		} catch (Exception e)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onActivityResult", getActivity(), e);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		try
		{
			// The done item is visible only while a multiline field has focus, following
			// mblnShowDone.
			inflater.inflate(R.menu.frm_vehiclecheck, menu);

			MenuItem doneMenuItem = menu.findItem(R.id.action_done);
			doneMenuItem.setVisible(mblnShowDone);

		} catch (Exception e)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onCreateOptionsMenu", e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		try
		{
			if (item.getItemId() == R.id.action_done)
			{
				// Done only hides the keyboard; the item is still passed on to the base class.
				hideKeyboard(getActivity().getCurrentFocus());
			}
		} catch (Exception e)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onOptionsItemSelected", e);
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Network changes, sync start, per-job sync results and progress updates cause no action on
	 * this screen.
	 */
	@Override
	public void onNetworkStateChanged()
	{

	}

	@Override
	public void onSyncStart()
	{

	}

	@Override
	public void onSyncComplete(final cSyncUpdateResult oResult)
	{
		// The user check runs through runOnUiThread. If the sync marked the user as failing
		// authentication, the main activity logs them out.
		super.onSyncComplete(oResult);
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					cUser oUser = cUser.SharedUser(getActivity());
					if (oUser != null)
					{
						// check if sync found that the user was not found on the central database
						if (oUser.getSyncAuthenticationFailure() && getActivity() != null)
						{
							if (getActivity() instanceof FrmMainActivity)
							{
								((FrmMainActivity) getActivity()).UserNotFound_Logout();
							}
						}
					}
				} catch (Exception e)
				{
					cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onSyncComplete", e);
				}
			}
		});
	}

	@Override
	public void onSyncJobComplete(cSyncUpdateResult oResult)
	{

	}

	@Override
	protected void UpdateSyncErrorOrProgress(final cSyncUpdateResult oResult)
	{

	}

	/**
	 * A Save press must pass validation first. Only then is moNewJob built and the submit task
	 * started. A ParseException from mCreateNewJob is caught and logged here, and in that case no
	 * task starts.
	 */
	public View.OnClickListener btnSave_OnClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			try
			{
				if (mValidateFileds())
				{
					mCreateNewJob();
					StartBackgroundTask(kBKG_ACTION_SUBMIT);
				}
			} catch (Exception e)
			{
				cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "btnSave_OnClick", e);
			}
		}
	};

	//	region Override
	@Override
	public boolean OnBackPressed()
	{
		try
		{
			// Back while the form is showing returns to the list and consumes the press; otherwise
			// the base class handles it.
			if (lytNewJobDetails.getVisibility() == View.VISIBLE)
			{
				lytNewJobDetails.setVisibility(View.GONE);
				lytAddJob.setVisibility(View.VISIBLE);
				return true;
			}
		} catch (Exception e)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "OnBackPressed", e);
		}
		return super.OnBackPressed();
	}

	@Override
	public void HandleButtonClickEvent(View oView)
	{
		try
		{
			// Clicks routed here from the layout: the add-job button swaps to the form, and the
			// date and time fields open their pickers.
			if (oView.getId() == R.id.fragment_newjob_btnaddjob)
			{
				lytNewJobDetails.setVisibility(View.VISIBLE);
				lytAddJob.setVisibility(View.GONE);
			}
			else if (oView.getId() == R.id.fragment_newjob_txtDate)
			{
				final cDatePickerFragment newFragment = cDatePickerFragment.newInstance(getString(R.string.frmnewjob_date));
				newFragment.show(getFragmentManager(), kDIALOG_APPOINT_DATE);
			}
			else if (oView.getId() == R.id.fragment_newjob_txtTime)
			{
				// The current time text is split at the colon, e.g. "14:30" gives hour 14 and
				// minute 30 to preset the picker. A non-numeric part throws and is swallowed, so
				// the plain picker below opens instead.
				String strTime = txtTime.getText().toString();
				String[] strTimes = strTime.split("\\:");

				if (strTimes != null && strTimes.length > 1)
				{
					try {
						int HH24 = Integer.parseInt(strTimes[0]);
						int MI = Integer.parseInt(strTimes[1]);

						final frmTimePickerDialog newTimeFragment = frmTimePickerDialog.newInstance(frmTimePickerDialog.kDialog_time, getString(R.string
								.frmnewjob_time), HH24, MI);
						newTimeFragment.show(getFragmentManager(), kDIALOG_APPOINT_TIME);

						return;
					} catch (Exception e)
					{

					}
				}

				// no usable time entered, open the picker without a preset time
				final frmTimePickerDialog newTimeFragment = frmTimePickerDialog.newInstance(frmTimePickerDialog.kDialog_time, getString(R.string.frmnewjob_time));
				newTimeFragment.show(getFragmentManager(), kDIALOG_APPOINT_TIME);
			}
		} catch (Exception e)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "HandleButtonClickEvent", e);
		}
	}

	//	endregion

	@Override
	public void HandleOnDateSet(Date oDate)
	{
		try
		{
			// The whole Date is kept, but only its calendar day is used later; the time comes from
			// txtTime.
			moDate = oDate;
			final java.text.DateFormat oDateformat = android.text.format.DateFormat.getDateFormat(this.getActivity());
			final String strDate = oDateformat.format(oDate);
			txtDate.setText(strDate);
		} catch (Exception e)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onDateSet", e);
		}
	}

	@Override
	public void HandleOnTimeSet(boolean blnPositiveClick, String strHours, String strMinutes, String lPickerTag)
	{
		// Cancelled dialogs and other tags are ignored. The text is stored as hours, a colon, then
		// minutes, in the form the picker supplies.
		if (blnPositiveClick && lPickerTag.equals(kDIALOG_APPOINT_TIME))
		{
			txtTime.setText(strHours + ":" + strMinutes);
		}
	}

	/**
	 * Copies the form into a fresh cNewJob. CustomerID is a fixed code, and the appointment merges
	 * moDate's day with txtTime's text.
	 */
	private void mCreateNewJob() throws ParseException
	{
		// create job
		moNewJob = new cNewJob();

		moNewJob.CustomerID = "APP-ACC";

		String strAppointmentTime = txtTime.getText().toString();
		Calendar moCal = java.util.Calendar.getInstance();
		// Server time is used as the appointment only when moDate is null.
		moCal.setTime(cServerTime.Now(getActivity()));

		if (moDate != null)
		{
			Calendar oCalendar = java.util.Calendar.getInstance();
			oCalendar.setTime(moDate);

			// The date string is not padded and the month is raised by one because Calendar months
			// start at 0. For example, 5 March 2024 gives "5/3/2024", which is joined with "09:05"
			// and parsed with the dd/MM/yyyy HH:mm pattern in the default locale.
			final String strDate = oCalendar.get(java.util.Calendar.DAY_OF_MONTH) + "/"
					+ (oCalendar.get(java.util.Calendar.MONTH) + 1) + "/"
					+ oCalendar.get(java.util.Calendar.YEAR);

			// An empty time field falls back to the device's current hour and minute, written
			// without padding.
			if (TextUtils.isEmpty(strAppointmentTime))
			{
				Calendar oCalTime = java.util.Calendar.getInstance();
				strAppointmentTime = oCalTime.get(Calendar.HOUR_OF_DAY) + ":" + oCalTime.get(Calendar.MINUTE);
			}

			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
			moNewJob.Appointment = sdf.parse(strDate + " " + strAppointmentTime);
		}
		else
		{
			moNewJob.Appointment = moCal.getTime();
		}

		// Text is copied exactly as entered, already in capitals wherever an AllCaps filter
		// applies.
		moNewJob.FirstName = txtFirstName.getText().toString();
		moNewJob.Surname = txtSurname.getText().toString();
		moNewJob.YourPhoneNumber = txtYourPhoneNumber.getText().toString();
		moNewJob.Email = txtEmailAddress.getText().toString();
		moNewJob.CompanyName = txtCompanyName.getText().toString();
		moNewJob.SiteContactName = txtSiteContactName.getText().toString();
		moNewJob.SiteContactNumber = txtSiteContactMobile.getText().toString();
		moNewJob.Street = txtStreet.getText().toString();
		moNewJob.AddressLine2 = txtAddressLine2.getText().toString();
		moNewJob.City = txtCity.getText().toString();
		moNewJob.County = txtCounty.getText().toString();
		moNewJob.Postcode = txtPostCode.getText().toString();
		moNewJob.MachineType = txtMachineType.getText().toString();
		moNewJob.MachineSerial = txtMachineSerial.getText().toString();
		moNewJob.MachineMiles = txtMachineMiles.getText().toString();

		// Work required and customer reference are assigned only when non-empty. On the Save path
		// validation has already required both.
		String strWorkRequired = txtWrokRequired.getText().toString();
		if (!TextUtils.isEmpty(strWorkRequired))
		{
			moNewJob.WorkRequired = strWorkRequired;
		}

		String strCustomerReference = txtCustomerReference.getText().toString();
		if (!TextUtils.isEmpty(strCustomerReference))
		{
			moNewJob.CustomerReference = strCustomerReference;
		}
	}

	private boolean mValidateFileds()
	{

		if (TextUtils.isEmpty(txtFirstName.getText().toString()))
		{
			cApplicationData.ShowToast(getActivity(), "Please enter your First Name");
			return false;
		}

		if (TextUtils.isEmpty(txtSurname.getText().toString()))
		{
			cApplicationData.ShowToast(getActivity(), "Please enter a Surname");
			return false;
		}

		if (TextUtils.isEmpty(txtYourPhoneNumber.getText().toString()))
		{
			cApplicationData.ShowToast(getActivity(), "Please enter a Your Phone Number");
			return false;
		}

		if (TextUtils.isEmpty(txtWrokRequired.getText().toString()))
		{
			cApplicationData.ShowToast(getActivity(), "Please enter a Work Required");
			return false;
		}

		if (TextUtils.isEmpty(txtSiteContactName.getText().toString()))
		{
			cApplicationData.ShowToast(getActivity(), "Please enter a Site Contact Name");
			return false;
		}

		if (TextUtils.isEmpty(txtSiteContactMobile.getText().toString()))
		{
			cApplicationData.ShowToast(getActivity(), "Please enter a Site Contact Number");
			return false;
		}

		if (TextUtils.isEmpty(txtStreet.getText().toString()))
		{
			cApplicationData.ShowToast(getActivity(), "Please enter a Street name");
			return false;
		}

		if (TextUtils.isEmpty(txtCustomerReference.getText().toString()))
		{
			cApplicationData.ShowToast(getActivity(), "Please enter a Customer Reference");
			return false;
		}

		String email = txtEmailAddress.getText().toString();
		if (!TextUtils.isEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches())
		{
			cApplicationData.ShowToast(getActivity(), "Please enter a valid Email Address");
			return false;
		}

		return true;

	}

	/**
	 * View.OnKeyListener that consumes enter on the multi line edit texts once they reach their line limit.
	 *
	 */
	View.OnKeyListener EditTextLineCountListener = new View.OnKeyListener()
	{

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			try
			{
				// Only enter key-down events are inspected. Returning true consumes the key so no
				// new line is added; false lets the EditText handle it. getLineCount counts
				// displayed lines, so wrapped text counts too, e.g. work required already showing
				// 2 lines refuses a third.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if (v.getId() == txtCustomerReference.getId())
					{
						if (txtCustomerReference.getLineCount() >= kMAXLINES_JOBTITLE)
						{
							//just vibrate
							mVibrateDevice();
							return true;
						}
					}
					else if (v.getId() == txtWrokRequired.getId())
					{
						if (txtWrokRequired.getLineCount() >= kMAXLINES_JOBDESCRIPTION)
						{
							//just vibrate
							mVibrateDevice();
							return true;
						}
					}
				}
			} catch (Exception e)
			{
				cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "EditTextLineCountListener", e);
			}
			return false;
		}
	};

	/**
	 * A half-second vibration is the only feedback when enter is refused.
	 */
	private void mVibrateDevice()
	{
		((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
	}

	private View.OnFocusChangeListener MultilineFocusChangeListener = new View.OnFocusChangeListener()
	{

		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			// Shared by both multiline fields; the menu is rebuilt on every focus change so the
			// done item follows the focused field.
			mblnShowDone = hasFocus;
			getActivity().supportInvalidateOptionsMenu();
		}
	};

	/**
	 * Pads single digits for the time text: 7 gives "07", 12 gives "12".
	 */
	private String mGetDoubleDigitValue(int intValue)
	{
		if (intValue <= 9)
		{
			return "0" + intValue;
		}
		else
		{
			return intValue + "";
		}
	}

	/**
	 * Only shows or hides the activity's shared indicator layout; nothing else is locked here.
	 */
	@Override
	protected void ShowActivityIndicatorAndLockUI(int intAction, boolean blnLock)
	{
		try
		{
			if (getActivity() != null)
			{
				LinearLayout oIndicator = (LinearLayout) getActivity().findViewById(R.id.activity_indicator);
				if (oIndicator != null)
				{
					if (blnLock)
					{
						oIndicator.setVisibility(View.VISIBLE);
					}
					else
					{
						oIndicator.setVisibility(View.GONE);
					}
				}
			}
		} catch (Exception e)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "ShowActivityIndicatorAndLockUI()", getActivity(), e);
		}
	}

	/**
	 * Runs the work for an action; the returned flag is the success value BackgroundTaskResult
	 * receives. It is false unless a branch sets it, including when an exception is caught.
	 */
	@Override
	protected boolean BackgroundTaskDoWork(int intAction)
	{
		boolean blnReturn = false;

		try
		{
			switch (intAction)
			{
				// The setting value is compared with the ON and OFF enum names, and any other
				// value is stored as TIMED. A null value would throw on equals and be reported as
				// a failure through the catch below.
				case kBKG_ACTION_GET_BOOKJOB_SETTINGS:
					final cGetSystemSettings oGetSettings = new cGetSystemSettings();
					if (oGetSettings.Send(101, getContext()))
					{
						final cApplicationData oApp = cApplicationData.sharedApplicationData(getActivity());

						String strTypeName = oGetSettings.GetSettingsValue();

						if (strTypeName.equals(eBookJobEnableEnumerator.ON.getName()))
						{
							oApp.setBookJobEnabled(eBookJobEnableEnumerator.ON);
						}
						else if (strTypeName.equals(eBookJobEnableEnumerator.OFF.getName()))
						{
							oApp.setBookJobEnabled(eBookJobEnableEnumerator.OFF);
						}
						else
						{
							oApp.setBookJobEnabled(eBookJobEnableEnumerator.TIMED);
						}

						return true;
					}
					else
					{
						// A failed request keeps the previously stored book-job setting and
						// reports the error instead.
						ErrorMessage = "Error: " + oGetSettings.Error() + " Unable to get book job status, try a manual sync";
						return false;
					}

				// When online, the job is sent to the web service. If the send works and returns a
				// service job id, a job row and a job-details row are saved locally so the new job
				// appears in the list and can be opened.
				case kBKG_ACTION_SUBMIT:
					//lets do the web service call here
					if (cHTTPHelper.checkConnectivity(getActivity()))
					{
						final cCreateServiceJob oCreateJob = new cCreateServiceJob();
						if (oCreateJob.Send(cUser.getRepID(getActivity()), moNewJob, getActivity()))
						{
							//create a local cJobItem and save it to the database, check we have a serial number

							final String strServiceJob = oCreateJob.ServiceJobID();

							if (TextUtils.isEmpty(strServiceJob))
							{
								ErrorMessage = "Cannot create Job. Service Job Number unavailable";
								blnReturn = false;
							}
							else
							{
								cJobItem moJob = new cJobItem();
								moJob.Number = strServiceJob;
								// The job row uses dd/MM/yyyy for the date and HH.mm with a dot
								// for the time, while the details row uses HH:mm. For example, a
								// server time of 14:30 gives "14.30" and "14:30".
								moJob.Status = eJobStatusTypeEnumerator.APP_ACCEPTED.getEnumID();
								moJob.Title = "JOBS CREATED ON THE APP BY ENGINEER";

								Date oServerTime = cServerTime.Now(getActivity());

								String strDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(oServerTime);

								moJob.Dateupd = strDate;
								String strTime = new SimpleDateFormat("HH.mm", Locale.getDefault()).format(oServerTime);

								moJob.Timeupd = strTime;
								moJob.Duration = 0;
								moJob.SaveToDatabase(getActivity().getContentResolver());

								cJobDetailsItem oJobDetails = new cJobDetailsItem();
								oJobDetails.Number = moJob.Number;
								oJobDetails.DateUpd = moJob.Dateupd;
								strTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(oServerTime);
								oJobDetails.TimeUpd = strTime;
								oJobDetails.CustName = moNewJob.CompanyName;
								oJobDetails.ContactName = moNewJob.SiteContactName;
								oJobDetails.Telephone = moNewJob.SiteContactNumber;
								oJobDetails.LoggedBy = cUser.getRepID(getActivity());
								oJobDetails.CustRef = moNewJob.CustomerReference;
								oJobDetails.Address1 = moNewJob.Street;
								oJobDetails.Address2 = moNewJob.AddressLine2;
								oJobDetails.Address3 = moNewJob.City;
								oJobDetails.Postcode = moNewJob.Postcode;

								oJobDetails.setFaultLines(moNewJob.WorkRequired);
								oJobDetails.MachType = moNewJob.MachineType;
								oJobDetails.MachMiles = moNewJob.MachineMiles;
								oJobDetails.MachSerial = moNewJob.MachineSerial;

								// SERVER TIME IS SET
								oJobDetails.LogTime = oJobDetails.TimeUpd;

								// The caller name joins first name and surname with one space.
								oJobDetails.CallerName = moNewJob.FirstName + " " + moNewJob.Surname;
								oJobDetails.CallerPhone = moNewJob.YourPhoneNumber;

								// Labour counters start at zero for a newly created job.
								oJobDetails.Labour = 0;
								oJobDetails.AfterHours = 0;
								oJobDetails.NightLabour = 0;

								oJobDetails.saveToDatabase(getActivity().getContentResolver());

								blnReturn = true;// we have a job number

								// Set only on an online success; BackgroundTaskResult opens this
								// job.
								mstrNewJobNumber = strServiceJob;
							}
						}
						else
						{
							// A failure message is built only for a non-zero error code, e.g. the
							// error message, then " - " and the detail text when one exists.
							// Otherwise ErrorMessage is left unchanged.
							if (oCreateJob.ErrorCode() != 0)
							{
								ErrorMessage = oCreateJob.ErrorMsg();
								// specific error message
								if (!TextUtils.isEmpty(oCreateJob.Error()))
								{
									ErrorMessage = ErrorMessage + " - " + oCreateJob.Error();
								}
							}
							blnReturn = false;
						}
					}
					else
					{
						//
						// No connection so we will cache the request.
						//
						cCacheActionItem oCacheActionItem = new cCacheActionItem();
						oCacheActionItem.Number = cCacheActionItem.GetNextCacheActionPK(getActivity().getContentResolver());
						oCacheActionItem.ActionID = "";
						oCacheActionItem.ActionType = eCachedActionTypeEnumerator.NEWJOB.getEnumID();
						oCacheActionItem.ResourceType = eCachedResourceTypeEnumerator.JOB.getEnumID();
						//need to pass on the web service shell used to make it work
						cCreateServiceJob oCreateJob = new cCreateServiceJob();
						final String strPostData = oCreateJob.GeneratePostBody(cUser.getRepID(getActivity()), moNewJob,
								getActivity());

						// An empty post body is a failure, reported with the builder's error text.
						if (!TextUtils.isEmpty(strPostData))
						{
							oCacheActionItem.PostData = strPostData;
							oCacheActionItem.SaveToDatabase(getActivity().getContentResolver());
							blnReturn = true;
						}
						else
						{
							ErrorMessage = oCreateJob.Error();
							blnReturn = false;
						}
					}
			}
		} catch (Exception e)
		{
			// The exception's text becomes the toast message, and the flag stays false.
			ErrorMessage = e.getLocalizedMessage();
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "BackgroundTaskDoWork()", getActivity(), e);
		}
		return blnReturn;
	}

	@Override
	protected void BackgroundTaskResult(int intAction, boolean blnSuccess)
	{
		try
		{
			// A successful submit opens the new job when a number exists. Otherwise it returns to
			// the list and reloads it, the same way onResume does.
			if (blnSuccess)
			{
				switch (intAction)
				{
					case kBKG_ACTION_SUBMIT:
						if (!TextUtils.isEmpty(mstrNewJobNumber))
						{
							((FrmMainActivity) getActivity()).ShowJobScreen(mstrNewJobNumber);
						}
						else
						{
							if (lytNewJobDetails.getVisibility() == View.VISIBLE)
							{
								lytNewJobDetails.setVisibility(View.GONE);
								lytAddJob.setVisibility(View.VISIBLE);
							}
							//reload the version from the database
							Loader<Cursor> oCursorLoader = getActivity().getSupportLoaderManager().getLoader(kURL_JOB_LOADER);
							if (oCursorLoader == null)
							{
								getActivity().getSupportLoaderManager().initLoader(kURL_JOB_LOADER, null, this);
							}
							else
							{
								getActivity().getSupportLoaderManager().restartLoader(kURL_JOB_LOADER, null, this);
							}
						}
						break;

					// ON shows Save. TIMED shows Save only when IsAddJobAllowed, and otherwise
					// shows a popover whose OK returns home. Any other value shows the disabled
					// message and also returns home.
					case kBKG_ACTION_GET_BOOKJOB_SETTINGS:
						final cApplicationData oApp = cApplicationData.sharedApplicationData(getActivity());
						if (oApp.BookJobEnabled() == eBookJobEnableEnumerator.ON)
						{
							//make the save button visible
							btnSave.setVisibility(View.VISIBLE);
						}
						else if (oApp.BookJobEnabled() == eBookJobEnableEnumerator.TIMED)
						{
							//check if the add job is allowed
							if (oApp.IsAddJobAllowed(getActivity()))
							{
								//make the save button visible
								btnSave.setVisibility(View.VISIBLE);
							}
							else
							{
								PrepareAndShowPopOver(getString(R.string.frmmain_addjob_timed), null, getString(R.string.frmX_ok),
										null,
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												if (getActivity() != null && getActivity() instanceof FrmMainActivity)
												{
													((FrmMainActivity) getActivity()).ShowHomeFragment();
												}
											}
										}, false, getActivity());
							}
						}
						else
						{
							//the below will be executed if disabled = book job is off
							String strPopOverMessage = getString(R.string.frmmain_addjob_disabled);
							if (oApp.BookJobEnabled() == eBookJobEnableEnumerator.TIMED)
							{
								strPopOverMessage = getString(R.string.frmmain_addjob_timed);
							}
							//
							PrepareAndShowPopOver(strPopOverMessage, null, getString(R.string.frmX_ok), null, new DialogInterface
									.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											if (getActivity() != null && getActivity() instanceof FrmMainActivity)
											{
												((FrmMainActivity) getActivity()).ShowHomeFragment();
											}
										}
									}, false, getActivity());
						}
						break;
				}
			}
			else
			{
				// A failure of either action shows ErrorMessage, or a generic "ERROR" when it is
				// empty.
				if (!TextUtils.isEmpty(ErrorMessage))
				{
					cApplicationData.ShowToast(getActivity(), ErrorMessage);
				}
				else
				{
					cApplicationData.ShowToast(getActivity(), "ERROR");
				}
			}
		} catch (Exception e)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "BackgroundTaskResult()", getActivity(), e);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int intLoaderID, Bundle oBundle)
	{
		//get all the submitted jobs

		CursorLoader oCursorLoader = null;
		switch (intLoaderID)
		{
			case kURL_JOB_LOADER:
				try
				{
					// Selects the job-details rows logged by the current rep id, ordered by _id,
					// the column SimpleCursorAdapter needs. Any other loader id returns null.
					String strWhere = "JD_LoggedBy=?";
					String[] strWhereArguments = new String[] {cUser.getRepID(getActivity())};

					oCursorLoader = new CursorLoader(getActivity(),
							cJobDetailsItem.kCONTENT_URI,
							null,
							strWhere,
							strWhereArguments,
							"_id");

				} catch (Exception e)
				{
					cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreateLoader()", getActivity(), e);
				}
				break;
		}
		return oCursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> oLoader, Cursor oCursor)
	{
		try
		{
			switch (oLoader.getId())
			{
				case kURL_JOB_LOADER:
					// Hands the new cursor to the adapter; swapCursor leaves closing the old
					// cursor to the loader.
					moJobAdapter.swapCursor(oCursor);
					break;
			}
		} catch (Exception e)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onLoadFinished()", getActivity(), e);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> oLoader)
	{
		try
		{
			switch (oLoader.getId())
			{
				case kURL_JOB_LOADER:
					// Drops the adapter's cursor reference so the list no longer uses data the
					// loader is releasing.
					moJobAdapter.swapCursor(null);
					break;
			}
		} catch (Exception e)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onLoaderReset()", getActivity(), e);
		}
	}

}
