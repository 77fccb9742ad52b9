/*
 * Drives the home screen, which lists locally stored jobs in collapsible status groups above
 * header rows for connection state, sync progress, user status, scheduled visits and KPI boxes.
 * Group rows come from a background action that runs one count query per status group and sets a
 * flag for each group. The group loader's delivery then turns those flags into a matrix cursor
 * whose row ids are the loader ids for each group's children. Each child loader queries jobs with
 * their details for its statuses, and a Close row is added after its rows before the adapter gets
 * them. Clicking a job stores its number, loads it into the shared application data in the
 * background and then opens its details screen. Sync, network and ETA-reminder callbacks are
 * registered in onResume, removed in onPause, and posted to the UI thread before they touch views.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;

import uk.co.ixnenex.hydraquip.FrmMainActivity;
import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.adapters.cCustomCursorTreeAdapter;
import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cAsyncJobImageUploader;
import uk.co.ixnenex.hydraquip.processclasses.cAsyncJobVideoUploader;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eJobStatusTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eUserStatusTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.pETAReminderDelegate;
import uk.co.ixnenex.hydraquip.syncadapter.cSyncAdapter;
import uk.co.ixnenex.hydraquip.syncadapter.cSyncAdapterService;
import uk.co.ixnenex.hydraquip.syncadapter.cSyncUpdateResult;
import uk.co.ixnenex.hydraquip.webservice.aWebserviceMethod;
import uk.co.ixnenex.hydraquip.webservice.cEngineerKpiReport;
import uk.co.ixnenex.sdk.cHTTPHelper;

/**
 * Home screen fragment. It is the loader callback for every job loader it starts, and it is the
 * ETA reminder delegate while resumed. Work is split into numbered kBKG_Action codes:
 * BackgroundTaskDoWork computes an action and returns success, BackgroundTaskResult applies the
 * outcome to the views, and ShowActivityIndicatorAndLockUI decides which actions block the screen.
 * The shared fields mstrCurrentJobNumber, menumUserStatus, ErrorMessage and the mblnAdd flags
 * carry values between these steps.
 */
public class FrmHomeFragment extends aFrmTrackingFragment implements LoaderManager.LoaderCallbacks<Cursor>, pETAReminderDelegate {

    /**
     * Log tag, also passed with most exceptions this class logs to analytics.
     */
    private static final String TAG = "FrmHomeFragmt";
    /**
     * Action codes passed to StartBackgroundTask and matched in BackgroundTaskDoWork,
     * BackgroundTaskResult and ShowActivityIndicatorAndLockUI. Each must differ from every other
     * kBKG_Action value, including kBKG_Action_CancelETAReminder declared below. Action codes and
     * request codes are matched in different places, so ShowJob and ACTIVITY_MEDIA can both be 100
     * without clashing.
     */
    private static final int kBKG_Action_ShowJob = 100;
    private static final int kBKG_Action_UpdateJobStatus = 160;
    private static final int kBKG_Action_PING = 170;
    private static final int kBKG_Action_GroupLoader = 180;
    private static final int kBKG_Action_ManualSync = 190;

    /**
     * Argument key for a job number. When the key holds a non-null value, onResume opens that job
     * instead of loading the list.
     */
    public static final String kADDNEWJOB_JOBNUMBER = "AddNewJobNumber";

    /**
     * Loader ids. The group loader uses -1 so it never collides with the child ids 0 to 5. Each
     * child id is also the _id of its group row in mGetMatrixCursor, which links a group to the
     * loader for its children.
     */
    private static final int kURL_JOB_GROUP_LOADER = -1;
    private static final int kURL_JOB_NEW_LOADER = 0;
    private static final int kURL_JOB_ACCEPTED_LOADER = 1;
    private static final int kURL_JOB_WAITINGON_LOADER = 2;
    private static final int kURL_JOB_INVOICED_LOADER = 3;
    private static final int kURL_JOB_REJECTED_LOADER = 4;
    private static final int kURL_JOB_OTHERS_LOADER = 5;

    /**
     * Request codes for startActivityForResult. onActivityResult acts on PICK_CONTACT, and on
     * ACTIVITY_JOBDETAILS only when the result carries the call-controller flag.
     */
    private static final int ACTIVITY_MEDIA = 100;
    public static final int ACTIVITY_JOBDETAILS = 101;
    private static final int PICK_CONTACT = 102;

    /**
     * Position of the single group kept expanded, or -1 when none is. It starts at 0, so the first
     * group opens once its children load.
     */
    private int mintExpandedGroup = 0;

    /**
     * Alert type for the stock-check prompt. It is stored in mintAlertType before the popover is
     * shown.
     */
    private static final int kAlertType_StockCheck = 110;
    /**
     * Which popover the shared dialog listeners are answering. They switch on it when a button is
     * pressed, so it must be set before each popover is shown.
     */
    private int mintAlertType;

    /**
     * Background action that saves the current job with its ETA reminder cleared. Like ShowJob, it
     * shows the blocking indicator while it runs.
     */
    private static final int kBKG_Action_CancelETAReminder = 150;

    /**
     * Failure text set by BackgroundTaskDoWork on its error paths. BackgroundTaskResult reads it
     * for the toast or the sync-error line. Nothing here clears it between actions.
     */
    private String ErrorMessage;
    /**
     * The fragment's expandable job list.
     */
    private ExpandableListView elstJobItems;
    /**
     * Row showing the scheduled-visit count. It is hidden when the count is zero.
     */
    private RelativeLayout rlScheduledVisits;

    /**
     * The Adapter which will be used to populate the expandable job list with
     * Views.
     */
    private cCustomCursorTreeAdapter moAdapter;

    /**
     * Header labels. lblDeviceStatus shows online, offline or server error, and
     * lblConnectionStatus shows the detail line under it.
     */
    private TextView lblRepID;
    private TextView lblDeviceStatus;
    private TextView lblUserStatus;
    private TextView lblScheduledVisitsCount;
    private TextView lblConnectionStatus;
    private ImageView imgUserStatus;

    /**
     * Full-screen dialog shown while a blocking background action runs. It is created on first use
     * and reused after that.
     */
    private Dialog moProgressIndicator;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FrmHomeFragment() {
    }

    /**
     * Job that the next ShowJob action loads. It is set by a child click, the user-status button,
     * the ETA reminder or the fragment arguments, and read on the background side.
     */
    private String mstrCurrentJobNumber;
    /**
     * Passed to the details screen when a job opens, then reset to false so later opens show no
     * reminder.
     */
    private boolean mblnShowETAReminder;
    /**
     * One flag per status group, true when the group has at least one job. They are written by
     * mUpdateHeaderFlags and read by mGetMatrixCursor to decide which group rows exist. mblnAddNew
     * also decides whether the Accepted group sits at position 0 or 1.
     */
    private boolean mblnAddNew;
    private boolean mblnAddAccepted;
    private boolean mblnAddInvoiced;
    private boolean mblnAddRejected;
    private boolean mblnAddWaitingON;
    private boolean mblnAddOthers;
    /**
     * User status computed by the UpdateJobStatus action. It is null until that action first
     * completes.
     */
    private eUserStatusTypeEnumerator menumUserStatus;
    /**
     * Group titles. The Completed title is replaced by mCompletedSectionHeading whenever that
     * heading can be built.
     */
    public static final String kHEADER_NEW = "New";
    public static final String kHEADER_ACCEPTED = "Accepted";
    public static final String kHEADER_WAITINGON = "Waiting O/N";
    public static final String kHEADER_INVOICED = "Invoiced";
    public static final String kHEADER_REJECTED = "Rejected";
    public static final String kHEADER_COMPLETED = "Completed";
    /**
     * Columns of a group row. In the matrix cursor, _id carries the child loader id and JO_Timeout
     * carries the row's position in the list rather than a timeout.
     */
    private static final String[] GROUP_PROJECTION = {
            BaseColumns._ID,
            "JO_Title",
            "JO_Timeout",
    };
    /**
     * Child columns are qualified by table name because they come from both the job table and the
     * job-details table behind kCONTENT_URI_JobDetails.
     */
    private static final String[] JOB_PROJECTION = new String[]{
            "tbl_JO_Job._id",
            "tbl_JO_Job.JO_Title",
            "tbl_JD_JobDetails.JD_Description1",
            "tbl_JO_Job.JO_Status",
            "tbl_JO_Job.JO_Timeout",
            "tbl_JO_Job.JO_Compdate",
            "tbl_JD_JobDetails.JD_DayOrder",
    };
    /**
     * The same columns, unqualified and in the same order, for the Close row. MergeCursor reads
     * values by column index from whichever cursor it is positioned on, so each Close row value
     * must sit at the same index as in JOB_PROJECTION.
     */
    private static final String[] JOB_PROJECTION_MATRIX_CURSOR = new String[]{
            "_id",
            "JO_Title",
            "JD_Description1",
            "JO_Status",
            "JO_Timeout",
            "JO_Compdate",
            "JD_DayOrder",
    };

    /**
     * Inflates the home layout, binds the header views, shows the rep ID and fills the KPI boxes
     * for the current month. mstrCurrentJobNumber is cleared so a new view starts with no job
     * chosen. If any step throws, the exception is logged and the superclass's view is returned
     * instead.
     */
    @Override
    public View onCreateView(LayoutInflater oInflater, ViewGroup oContainer, Bundle oSavedInstanceState) {
        try {
            View oFragmentView = oInflater.inflate(R.layout.fragment_home, oContainer, false);

            elstJobItems = (ExpandableListView) oFragmentView.findViewById(R.id.home_expandableListView);

            lblRepID = (TextView) oFragmentView.findViewById(R.id.home_rep_id);
            lblUserStatus = (TextView) oFragmentView.findViewById(R.id.home_user_status);
            lblDeviceStatus = (TextView) oFragmentView.findViewById(R.id.home_devicestatus);
            lblConnectionStatus = (TextView) oFragmentView.findViewById(R.id.home_devicestatus_description);

            imgUserStatus = (ImageView) oFragmentView.findViewById(R.id.home_user_status_image);
            rlScheduledVisits = (RelativeLayout) oFragmentView.findViewById(R.id.home_layout_scheduledvisits);
            lblScheduledVisitsCount = (TextView) oFragmentView.findViewById(R.id.home_lbl_schdeulevisits_count);

            lblRepID.setText(cUser.getRepID(getContext()));
            mstrCurrentJobNumber = null;

            // KPI boxes are loaded here on each view creation and again after each successful sync
            // in onSyncComplete.
            cEngineerKpiReport oCurrentMonth = cEngineerKpiReport.getCurrentMonth(getActivity());
            cEngineerKpiReport.LoadKpiInfographicBoxes(oCurrentMonth, oFragmentView, getActivity());
            return oFragmentView;
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onCreate", ex);
        }

        // Reached only when inflating or binding threw.
        return super.onCreateView(oInflater, oContainer, oSavedInstanceState);
    }

    /**
     * Sets up the job list and listeners, then either opens the job passed in
     * the arguments or reloads the job groups and status information.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();

            // The adapter is rebuilt on every resume, so the list has no group or child cursors
            // until the group loader delivers again.
            mSetupJobListAdapter();
            // Registered here and cleared in onPause, so ETA reminders and sync events reach this
            // fragment only while it is resumed.
            cApplicationData.sharedApplicationData(getActivity()).setETAReminderDelegate(this);
            cSyncAdapter.setOnSyncEventListener(this);
            getActivity().invalidateOptionsMenu();

            // The arguments are not cleared here. Each resume that still finds a non-null job
            // number takes the early return, and skips the list reload, ping and status updates
            // below.
            Bundle args = getArguments();

            // Open the job passed in the arguments, if any
            if (args != null && args.containsKey(kADDNEWJOB_JOBNUMBER)) {
                // Get the item from args
                mstrCurrentJobNumber = args.getString(kADDNEWJOB_JOBNUMBER);

                if (mstrCurrentJobNumber != null) {
                    StartBackgroundTask(kBKG_Action_ShowJob);
                    return;
                }
            }

            // The per-status counts run as a background action, and its result starts or restarts
            // the group loader.
            StartBackgroundTask(kBKG_Action_GroupLoader);

            // The ping runs only when a connection is reported. Offline, mUpdateDeviceStatus below
            // shows how long ago the last update was.
            boolean blnConnectionAlive = cApplicationData.checkConnectivity(getActivity());
            if (blnConnectionAlive) {
                StartBackgroundTask(kBKG_Action_PING);
            }

            mUpdateDeviceStatus();
            mUpdateScheduledVisits();
            // Passing false skips the stock-check prompt here if the user chose Later.
            mCheckAndShowStockCheckAlert(false);

        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onResume", ex);
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // Matches the registration in onResume. Without it, sync and reminder callbacks would
            // reach a paused fragment and touch its views.
            cApplicationData.sharedApplicationData(getActivity()).setETAReminderDelegate(null);

            cSyncAdapter.removeOnSyncEventListener(this);
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onResume", ex);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Only the group loader is destroyed here; the child loaders are left with the loader
            // manager.
            LoaderManager.getInstance(this).destroyLoader(kURL_JOB_GROUP_LOADER);
            // A group loader destroyed before it delivered calls no onLoaderReset, so the groups
            // are cleared here; otherwise a child loader reset later re-expands them and restarts
            // that loader while it is being destroyed.
            moAdapter.setGroupCursor(null);

        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onResume", ex);
        }
    }

    /**
     * Handles results from activities started by this fragment. For a picked contact, it reads the
     * contact's id and has-number flag, looks up the first phone number for that id and places a
     * call; each missing piece shows a popover instead. For the job details screen, it opens the
     * call-controller dialog only when the result asks for it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {

            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_OK) {
                Log_Debug("FrmHomeFragmt", "resultCode == Activity.RESULT_OK");
                // PICK_CONTACT and the job screen's results are acted on; the other request codes are just logged.
                if (requestCode == PICK_CONTACT) {
                    // One variable is reused for both contact queries. Each finally block closes
                    // it before the next query opens.
                    Cursor cursor = null;

                    if (data != null) {
                        Uri uri = data.getData();

                        // Only the contact id and whether it has a phone number are needed
                        String[] projection = {ContactsContract.CommonDataKinds.Phone._ID,
                                ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER};
                        // Empty strings mean not found. If the first query returns nothing, both
                        // strings stay empty, so the has-number check below fails too and a second
                        // popover follows the first.
                        String contactId = "";
                        String strHasPhoneNumber = "";
                        try {
                            cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);

                            if (cursor != null && cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                // Retrieve the contact id and the phone number flag
                                int columnIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone._ID);
                                int columnIndexHasPhoneNumber = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER);
                                contactId = cursor.getString(columnIndex);
                                strHasPhoneNumber = cursor.getString(columnIndexHasPhoneNumber);
                            } else {
                                PrepareAndShowPopOver("Unable to get contact details", "OK", null, null, null, true, getActivity());
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }

                        // HAS_PHONE_NUMBER is "1" when the contact has at least one number. Any
                        // other value, including "0" or empty, gives the "no phone number set"
                        // popover.
                        if (!TextUtils.isEmpty(strHasPhoneNumber) && strHasPhoneNumber.equalsIgnoreCase("1")) {
                            String number = "";
                            if (!TextUtils.isEmpty(contactId)) {
                                // Look up the phone number of the selected contact
                                try {
                                    // Phone rows are matched by CONTACT_ID. When a contact has
                                    // several numbers, only the first returned is used.
                                    cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds
                                            .Phone.NUMBER}, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);

                                    // Get the query results
                                    if (cursor.moveToFirst()) {
                                        int column = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);
                                        number = cursor.getString(column);
                                    } else {
                                        PrepareAndShowPopOver("Unable to get contact details", null, "OK", null, null, true, getActivity());
                                        return;
                                    }
                                } finally {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }

                                if (!TextUtils.isEmpty(number)) {
                                    // ACTION_CALL dials straight away without showing the dialer,
                                    // and Android requires the CALL_PHONE permission for it.
                                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                                    callIntent.setData(Uri.parse("tel:" + number));
                                    // The call is started in a new task.
                                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(callIntent);
                                } else {
                                    PrepareAndShowPopOver("No Phone Number available", null, "OK", null, null, true, getActivity());
                                    Log.d(TAG, "No phone number available");
                                }
                            } else {
                                PrepareAndShowPopOver("Unable to get contact details", null, "OK", null, null, true, getActivity());
                            }
                        } else {
                            PrepareAndShowPopOver("Operator has no phone number set", null, "OK", null, null, true, getActivity());
                        }
                    } else {
                        PrepareAndShowPopOver("Unable to get contact details", null, "OK", null, null, true, getActivity());
                    }
                } else if (requestCode == ACTIVITY_MEDIA) {
                    Log_Debug("FrmHomeFragmt", "resultCode == Activity.ACTIVITY_MEDIA");
                } else if (requestCode == ACTIVITY_JOBDETAILS) {
                    Log_Debug("FrmHomeFragmt", "resultCode == Activity.ACTIVITY_JOBDETAILS");
                    // an unsafe oil spill has paused the job: the controller is to be called
                    if (data != null && data.getBooleanExtra("showcallcontroller_home", false)) {
                        mShowCallControllerDialog();
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log_Debug("FrmHomeFragmt", "resultCode == Activity.RESULT_CANCELED");
            }
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onActivityResult", ex);
        }
    }

    /**
     * Custom alert view implementation dismisser. Performs clean up and
     * dismisses the view
     */
    DialogInterface.OnClickListener oCustomDialogListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            try {
                // Only kAlertType_StockCheck has an action. It casts the host to FrmMainActivity,
                // so another host throws ClassCastException, which is caught and logged with the
                // alert type.
                switch (mintAlertType) {
                    case kAlertType_StockCheck:
                        ((FrmMainActivity) getActivity()).ShowStockCheckActivity();
                        break;
                    default:
                        break;
                }

            } catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG,
                        "oCustomDialogListener: " + mintAlertType, ex);
            }
        }
    };

    /**
     * Later button of the stock-check popover. It records ask-me-later on the shared user, so
     * onResume stops showing the prompt until a sync completion shows it again. It then refreshes
     * the main activity's drawer.
     */
    DialogInterface.OnClickListener oNegativeBtn_CustomDialogListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            try {
                cUser oUser = cUser.SharedUser(getActivity());
                Calendar oCalNow = Calendar.getInstance();

                switch (mintAlertType) {
                    case kAlertType_StockCheck:
                        // Stored through the shared user, so the choice outlasts this fragment.
                        oUser.setStockCheckAskMeLater(true, getActivity());

                        ((FrmMainActivity) getActivity()).RefreshDrawerList();
                        break;
                    default:
                        break;
                }

            } catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "oNegativeBtn_CustomDialogListener", ex);
            }
        }
    };

    /**
     * Enter ETA button. It opens the job whose number ShowETAReminder stored, with the reminder
     * flag set so the details screen receives true.
     */
    DialogInterface.OnClickListener btnEnterETAPositiveButtonListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {

            try {
                dialog.dismiss();

                mblnShowETAReminder = true;
                StartBackgroundTask(kBKG_Action_ShowJob);
            } catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics("FrmHomeFragmt", "btnTakePhotoPositiveButtonListener",
                        getActivity(), ex);
            }
        }
    };

    /**
     * Cancel ETA button. It clears the flag, and the current job is saved with ETAReminder false
     * in the background.
     */
    DialogInterface.OnClickListener btnEnterETANegativeButtonListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {

            try {
                dialog.dismiss();
                mblnShowETAReminder = false;

                StartBackgroundTask(kBKG_Action_CancelETAReminder);
            } catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics("FrmHomeFragmt", "btnTakePhotoPositiveButtonListener",
                        getActivity(), ex);
            }
        }
    };

    /**
     * Inflates the home menu. While a sync runs, the sync item gets a spinner action view;
     * otherwise its action view is removed. The sync callbacks call invalidateOptionsMenu, so this
     * menu is rebuilt at the start and end of each sync.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        try {
            inflater.inflate(R.menu.frm_home, menu);
            MenuItem home_action_sync = menu.findItem(R.id.action_sync);
            if (home_action_sync != null) {
                boolean blnIsSyncing = cSyncAdapter.getIsSyncRunning();
                if (blnIsSyncing) {
                    home_action_sync.setActionView(R.layout.actionbar_spinner);
                    home_action_sync.expandActionView();
                } else {
                    home_action_sync.collapseActionView();
                    home_action_sync.setActionView(null);
                }
            }
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onCreateOptionsMenu", ex);
        }
    }

    /**
     * The sync item triggers a sync. Every item, handled or not, still goes to the superclass, and
     * its return value is passed back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem oItem) {
        try {
            switch (oItem.getItemId()) {
                case R.id.action_sync:
                    Log.d(TAG, "Trigger syn now");
                    mPerformSyncNow();
                    break;
                // no default
            }
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onOptionsItemSelected", ex);
        }

        return super.onOptionsItemSelected(oItem);
    }

    /**
     * Each sync callback posts its work through runOnUiThread, because the menu and views may only
     * be changed on the main thread.
     */
    @Override
    public void onSyncStart() {

        super.onSyncStart();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    getActivity().invalidateOptionsMenu();
                } catch (Exception ex) {
                    cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG,
                            "onSyncStart", ex);
                }
            }
        });
    }

    /**
     * After each job is synced the group counts run again, so the list keeps up with the sync as
     * it goes.
     */
    @Override
    public void onSyncJobComplete(final cSyncUpdateResult oResult) {
        super.onSyncJobComplete(oResult);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    StartBackgroundTask(kBKG_Action_GroupLoader);

                } catch (Exception ex) {
                    cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG,
                            "onSyncComplete", ex);
                }
            }
        });
    }

    /**
     * At the end of a sync, an authentication failure logs the user out through the main activity.
     * Otherwise the menu, KPI boxes and stock-check prompt are refreshed, and the device status
     * only when the sync had no error, so an error shown during progress stays on screen.
     * Scheduled visits are refreshed in both cases.
     */
    @Override
    public void onSyncComplete(final cSyncUpdateResult oResult) {
        super.onSyncComplete(oResult);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    cUser oUser = cUser.SharedUser(getActivity());
                    if (oUser != null && oUser.getSyncAuthenticationFailure()) {

                        if (getActivity() != null && (getActivity() instanceof FrmMainActivity)) {
                            FrmMainActivity oSyncFailedActivity = (FrmMainActivity) getActivity();
                            oSyncFailedActivity.UserNotFound_Logout();
                        }
                    } else {
                        getActivity().invalidateOptionsMenu();

                        cEngineerKpiReport oCurrentMonth = cEngineerKpiReport.getCurrentMonth(getActivity());
                        cEngineerKpiReport.LoadKpiInfographicBoxes(oCurrentMonth, getView(), getActivity());

                        if (TextUtils.isEmpty(oResult.ErrorMessage)) {
                            mUpdateDeviceStatus();
                        }
                        // Passing true shows the prompt after a sync even when the user chose
                        // Later before.
                        mCheckAndShowStockCheckAlert(true);
                    }
                    mUpdateScheduledVisits();
                } catch (Exception ex) {
                    cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG,
                            "onSyncComplete", ex);
                }
            }
        });
    }


    /**
     * Rewrites the online and offline labels on the main thread each time the connection changes.
     */
    @Override
    public void onNetworkStateChanged() {
        try {
            super.onNetworkStateChanged();

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mUpdateDeviceStatus();
                    } catch (Exception ex) {
                        cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG,
                                "onNetworkStateChanged.Runnable", ex);
                    }
                }
            });
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG,
                    "onNetworkStateChanged", ex);
        }
    }

    /**
     * Receives sync progress or errors from the sync adapter; mUpdateSyncErrorOrProgress builds
     * the text on the main thread.
     */
    @Override
    protected void UpdateSyncErrorOrProgress(final cSyncUpdateResult oResult) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mUpdateSyncErrorOrProgress(oResult);
                    } catch (Exception ex) {
                        cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG,
                                "UpdateSyncErrorText.Runnable", ex);
                    }
                }
            });
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG,
                    "UpdateSyncErrorText", ex);
        }
    }


    /**
     * Called as the ETA reminder delegate. Only when the current job is in transit does it store
     * that job's number and show the reminder popover. Its buttons either open the job with the
     * reminder or cancel the reminder.
     */
    @Override
    public void ShowETAReminder() {

        try {
            cApplicationData oAppData = cApplicationData.sharedApplicationData(getActivity());

            if (oAppData.getCurrentJob() != null) {
                cJobItem oCurrentJob = oAppData.getCurrentJob();

                if (oCurrentJob.getStatus() == eJobStatusTypeEnumerator.APP_IN_TRANSIT) {
                    mstrCurrentJobNumber = oCurrentJob.Number;
                    PrepareAndShowPopOver(getString(R.string.frmjoboverview_etareminder),
                            getString(R.string.frmjoboverview_entereta),
                            getString(R.string.frmjoboverview_canceleta),
                            btnEnterETAPositiveButtonListener,
                            btnEnterETANegativeButtonListener,
                            false,
                            getActivity());
                }
            }
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG,
                    "ShowETAReminder", ex);
        }
    }

    /**
     * Opens a job from the Accepted group that matches the user's status: the first in-transit
     * child for IN_TRANSIT, or the first active child for ON_JOB. AVAILABLE opens nothing, and the
     * view argument is not used.
     */
    public void btnUserStatus_click(View oView) {
        try {
            Cursor oCursor;
            // The Accepted group comes right after New when New exists. With New and Accepted both
            // shown, Accepted is at 1; without New it is at 0. If Accepted is missing, this
            // position holds another group whose statuses never match, so nothing opens.
            int intAcceptedGroup = mblnAddNew ? 1 : 0;
            // menumUserStatus is null until the first UpdateJobStatus action completes. Switching
            // on null throws, and the click is only logged.
            switch (menumUserStatus) {
                case IN_TRANSIT:
                    // The Accepted group is searched. The first child whose status is in transit
                    // (here) or active (for ON_JOB) is opened.
                    if (moAdapter.getChildrenCount(intAcceptedGroup) > 0) {
                        // The loop also visits the trailing Close row, whose JO_Status is null.
                        for (int intPos = 0; intPos < moAdapter.getChildrenCount(intAcceptedGroup); intPos++) {
                            oCursor = (Cursor) moAdapter.getChild(intAcceptedGroup, intPos);
                            if (oCursor != null) {
                                String strStatus = oCursor.getString(oCursor.getColumnIndexOrThrow("JO_Status"));
                                eJobStatusTypeEnumerator enumStatus = eJobStatusTypeEnumerator.getByEnumID(strStatus);

                                if (enumStatus == eJobStatusTypeEnumerator.APP_IN_TRANSIT) {
                                    // The child row's _id, taken from tbl_JO_Job._id, is used as
                                    // the job number.
                                    String strJobNumber = oCursor.getString(oCursor.getColumnIndexOrThrow(BaseColumns._ID));
                                    mstrCurrentJobNumber = strJobNumber;
                                    if (!TextUtils.isEmpty(strJobNumber)) {
                                        StartBackgroundTask(kBKG_Action_ShowJob);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Same search as IN_TRANSIT, but matching APP_ACTIVE.
                case ON_JOB:
                    if (moAdapter.getChildrenCount(intAcceptedGroup) > 0) {
                        for (int intPos = 0; intPos < moAdapter.getChildrenCount(intAcceptedGroup); intPos++) {
                            oCursor = (Cursor) moAdapter.getChild(intAcceptedGroup, intPos);
                            if (oCursor != null) {
                                String strStatus = oCursor.getString(oCursor.getColumnIndexOrThrow("JO_Status"));

                                eJobStatusTypeEnumerator enumStatus = eJobStatusTypeEnumerator.getByEnumID(strStatus);

                                if (enumStatus == eJobStatusTypeEnumerator.APP_ACTIVE) {
                                    String strJobNumber = oCursor.getString(oCursor.getColumnIndexOrThrow(BaseColumns._ID));
                                    mstrCurrentJobNumber = strJobNumber;
                                    if (!TextUtils.isEmpty(strJobNumber)) {
                                        StartBackgroundTask(kBKG_Action_ShowJob);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "btnUserStatus_click", ex);
        }
    }

    /**
     * Routes header clicks. The user-status row goes to btnUserStatus_click, the scheduled-visits
     * row goes to the customer visits screen when the host is FrmMainActivity, and anything else
     * is logged.
     */
    @Override
    public void HandleButtonClickEvent(View oView) {
        try {
            if (oView.getId() == R.id.home_layout_userstatus) {
                btnUserStatus_click(null);
            } else if (oView.getId() == R.id.home_layout_scheduledvisits) {

                if (getActivity() != null && (getActivity() instanceof FrmMainActivity)) {
                    FrmMainActivity oMainForm;
                    oMainForm = (FrmMainActivity) getActivity();

                    oMainForm.ShowCustomerVisitsFragment();
                }
            } else {
                Log.d(TAG, "unknown button click");
            }
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "btnAcceptJob_click", ex);
        }
    }

    /**
     * Sets up the adapter to populate the list view with content.
     */
    private void mSetupJobListAdapter() {
        // Each call replaces the adapter, so cursors held by an earlier adapter are no longer
        // shown until the loaders deliver again.
        moAdapter = new cCustomCursorTreeAdapter(getActivity(), this,
                R.layout.list_home_job_header,   // Layout for the group row (expandable)
                R.layout.list_jobitem_details,   // Layout for the child row
                new String[]{"JO_Title"},        // Fields to put in the group rows
                new int[]{R.id.header_text1},     // IDs of views to fill in the group rows
                new String[]{"JO_Title"},  // Fields to put in the child rows
                new int[]{android.R.id.text1},  // IDs of views to fill in the child rows
                true);
        elstJobItems.setAdapter(moAdapter);
        // On a child click, the Close row (row id -2) collapses its group. Any other row stores
        // its _id as the job number and opens it. Returning false leaves the click marked as not
        // handled.
        elstJobItems.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long rowID) {
                try {
                    if (rowID == -2) {
                        elstJobItems.collapseGroup(groupPosition);
                    } else {
                        Cursor oCursor = (Cursor) moAdapter.getChild(groupPosition, childPosition);
                        if (oCursor != null && oCursor.getCount() > 0) {
                            String strJobNumber = oCursor.getString(oCursor.getColumnIndexOrThrow(BaseColumns._ID));
                            mstrCurrentJobNumber = strJobNumber;
                            if (!TextUtils.isEmpty(mstrCurrentJobNumber)) {
                                StartBackgroundTask(kBKG_Action_ShowJob);
                            } else {
                                cApplicationData.ShowToast(getActivity(), "Servie Job Number not found");
                            }
                        }
                    }
                } catch (Exception ex) {
                    cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG,
                            "ExpandableListView.setOnChildClickListener", ex);
                }
                return false;
            }
        });

        // Keeps a single group open: expanding another group first collapses the one before.
        // collapseGroup fires the collapse listener, which sets -1, so the new position must be
        // assigned after it, as it is here.
        elstJobItems.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != mintExpandedGroup) {
                    elstJobItems.collapseGroup(mintExpandedGroup);
                }
                mintExpandedGroup = groupPosition;
            }
        });

        elstJobItems.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            public void onGroupCollapse(final int groupPosition) {
                // A value of -1 stops onLoadFinished from reopening a group when its children
                // reload.
                mintExpandedGroup = -1;
            }
        });
    }

    /**
     * Starts a sync unless one is already running. Builds whose version name contains a fixed
     * marker, compared in upper case, run forceManualSync as a background action; other builds ask
     * the sync adapter to sync at once.
     */
    private void mPerformSyncNow() {
        if (!cSyncAdapter.getIsSyncRunning()) {
            if (aWebserviceMethod.getMobileAppVersionName(getContext()).toUpperCase().contains("MARTIN")) {
                StartBackgroundTask(kBKG_Action_ManualSync);
            } else {
                cSyncAdapter.StartSyncImmediately(getContext());
            }
        }
    }

    /**
     * Online, the detail line shows the last sync as a date and time; offline, it shows the time
     * relative to now. Both strings are empty when the last update falls in another year.
     */
    private void mUpdateDeviceStatus() throws Exception {
        if (cHTTPHelper.checkConnectivity(getActivity())) {
            lblDeviceStatus.setText(getString(R.string.frmhome_online));
            lblConnectionStatus.setText(getString(R.string.frmhome_sync_status_desc, mGetLastSyncDateTime()));
            lblConnectionStatus.setVisibility(View.VISIBLE);
        } else {
            lblDeviceStatus.setText(getString(R.string.frmhome_offline));
            lblConnectionStatus.setText(getString(R.string.frmhome_status_desc, mGetConnectionStatus()));
            lblConnectionStatus.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the scheduled-visits row when the count is 0, but still sets the label. For example, a
     * count of 3 gives a visible row reading "3".
     */
    private void mUpdateScheduledVisits() throws Exception {
        cApplicationData oAppData = cApplicationData.sharedApplicationData(getActivity());
        int intCount = oAppData.getScheduledVisitCount(getActivity());
        if (intCount > 0) {
            rlScheduledVisits.setVisibility(View.VISIBLE);
        } else {
            rlScheduledVisits.setVisibility(View.GONE);
        }
        lblScheduledVisitsCount.setText(String.valueOf(intCount));
    }

    /**
     * An error message takes priority: the status reads server error and the detail line shows the
     * message. Otherwise the status reads online with the progress. For example, Message "Jobs"
     * and ProgressPrec 40 give "Jobs - 40%". An empty message uses the percentage resource string
     * instead.
     */
    protected void mUpdateSyncErrorOrProgress(cSyncUpdateResult oResult) {
        if (!TextUtils.isEmpty(oResult.ErrorMessage)) {
            lblDeviceStatus.setText(getString(R.string.frmhome_servererror));
            lblConnectionStatus.setText(oResult.ErrorMessage);
            lblConnectionStatus.setVisibility(View.VISIBLE);
        } else {
            lblDeviceStatus.setText(getString(R.string.frmhome_online));
            String strMessage = oResult.Message;
            if (!TextUtils.isEmpty(strMessage)) {
                lblConnectionStatus.setText(
                        oResult.Message + " - " +
                        oResult.ProgressPrec + "%");
            } else {
                lblConnectionStatus.setText(getString(R.string.frmhome_sync_progress_perc, oResult.ProgressPrec));
            }
            lblConnectionStatus.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the stock-check prompt when the user's stock-check flag is set and either a sync just
     * completed or ask-me-later is off. With the flag off it never shows. It returns whether the
     * prompt was shown, but the callers here ignore the result.
     */
    private boolean mCheckAndShowStockCheckAlert(boolean blnSyncCompletion) throws Exception {
        cUser oSharedUser = cUser.SharedUser(getActivity());

        if (oSharedUser.getShowStockCheckScreen() && (blnSyncCompletion || !oSharedUser.getStockCheckAskMeLater())) {
            mintAlertType = kAlertType_StockCheck;

            String strMessage = "Stock check due";
            PrepareAndShowPopOver(strMessage, "Start", "Later", oCustomDialogListener, oNegativeBtn_CustomDialogListener,
                    false, getActivity());
            return true;
        }
        return false;
    }

    /**
     * Formats the last update with the device's own date and time formats. A last update in any
     * other year gives an empty string.
     */
    private String mGetLastSyncDateTime() throws ParseException {
        String strLastSync = "";
        java.util.Calendar oCalNow = java.util.Calendar.getInstance();
        cUser oSharedUser = cUser.SharedUser(getActivity());

        java.util.Calendar oCalLast = java.util.Calendar.getInstance();
        java.util.Date dtLastUpdateUTC = oSharedUser.getLastUpdate();
        // Calendar.setTime dereferences the date, so a null last update throws and the caller's
        // exception handling takes over.
        oCalLast.setTime(dtLastUpdateUTC);

        if (oCalLast.get(java.util.Calendar.YEAR) == oCalNow.get(java.util.Calendar.YEAR)) {
            strLastSync = DateFormat.getDateFormat(getActivity()).format(oCalLast.getTime())
                    + " " + DateFormat.getTimeFormat(getActivity()).format(oCalLast.getTime());
        }
        return strLastSync;
    }

    /**
     * Formats the last update time as H:mm. For example, 9:05 today gives "9:05", and the same
     * time yesterday gives "Yesterday at 9:05". Days are counted as whole local days, so the 1st
     * after the 30th gives "Yesterday at ...". Returns an empty string outside the current year.
     */
    private String mGetConnectionStatus() throws ParseException {
        String strLastSync = "";
        java.util.Calendar oCalNow = java.util.Calendar.getInstance();
        cUser oSharedUser = cUser.SharedUser(getActivity());

        java.util.Calendar oCalLast = java.util.Calendar.getInstance();
        java.util.Date dtLastUpdateUTC = oSharedUser.getLastUpdate();
        oCalLast.setTime(dtLastUpdateUTC);
        // Minutes are padded to two digits, so 7 becomes "07". Hours are not padded.
        String strMinutes = "";
        if (oCalLast.get(java.util.Calendar.MINUTE) < 10) {
            strMinutes = "0" + oCalLast.get(java.util.Calendar.MINUTE);
        } else {
            strMinutes = oCalLast.get(java.util.Calendar.MINUTE) + "";
        }

        // Whole local days between the two dates, also across a month's end
        long lngDayDiff = (oCalNow.getTimeInMillis() + oCalNow.get(java.util.Calendar.ZONE_OFFSET) + oCalNow.get(java.util.Calendar.DST_OFFSET)) / DateUtils.DAY_IN_MILLIS
                - (oCalLast.getTimeInMillis() + oCalLast.get(java.util.Calendar.ZONE_OFFSET) + oCalLast.get(java.util.Calendar.DST_OFFSET)) / DateUtils.DAY_IN_MILLIS;
        // For example, with now at 2 March 10:00 and the last update at 28 February 14:07 in a
        // non-leap year, the local day numbers differ by 2, giving "2 days ago at 14:07".
        if (oCalLast.get(java.util.Calendar.YEAR) == oCalNow.get(java.util.Calendar.YEAR)) {
            // isToday is checked first, so an update from earlier today never reaches the day
            // count.
            if (DateUtils.isToday(oCalLast.getTimeInMillis())) {
                strLastSync = oCalLast.get(java.util.Calendar.HOUR_OF_DAY) + ":" + strMinutes;
            } else if (lngDayDiff == 1) {
                strLastSync = "Yesterday at " + oCalLast.get(java.util.Calendar.HOUR_OF_DAY) + ":" + strMinutes;
            } else {
                strLastSync = lngDayDiff + " days ago at "
                        + oCalLast.get(java.util.Calendar.HOUR_OF_DAY) + ":" + strMinutes;
            }
        }
        return strLastSync;
    }

    /**
     * Stores the status for btnUserStatus_click and sets the label and icon. AVAILABLE, and any
     * other value, shows the available text and icon.
     */
    private void mUpdateUserStatus(eUserStatusTypeEnumerator enumStatus) {
        menumUserStatus = enumStatus;

        switch (enumStatus) {
            case IN_TRANSIT:
                lblUserStatus.setText(getString(R.string.frmhome_user_InTransit));
                imgUserStatus.setImageResource(R.drawable.home_intransit);
                break;
            case ON_JOB:
                lblUserStatus.setText(getString(R.string.frmhome_user_onjob));
                imgUserStatus.setImageResource(R.drawable.home_onjob);
                break;
            default:
                lblUserStatus.setText(getString(R.string.frmhome_user_available));
                imgUserStatus.setImageResource(R.drawable.home_available);
                break;
        }
    }

    /**
     * Red-scheme dialog asking the user to call the controller. Call opens the contacts picker
     * under PICK_CONTACT, and onActivityResult places the call; Cancel only dismisses.
     */
    protected void mShowCallControllerDialog() {
        try {
            AlertDialog.Builder oAlert = new AlertDialog.Builder(getActivity());
            LayoutInflater oInflater = getActivity().getLayoutInflater();
            View oView = oInflater.inflate(R.layout.dialog_redscheme, null);

            TextView lblTitle = (TextView) oView.findViewById(R.id.dialog_title);
            lblTitle.setText("Reject Job");
            TextView lblMessage = (TextView) oView.findViewById(R.id.dialog_message);
            lblMessage.setText(Html.fromHtml("Call controller to reject job"));

            oAlert.setView(oView)
                    .setPositiveButton(getString(R.string.frmredshcemedialog_call),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.dismiss();

                                    Intent pickContactIntent = new Intent(Intent.ACTION_PICK,
                                            ContactsContract.Contacts.CONTENT_URI);
                                    startActivityForResult(pickContactIntent, PICK_CONTACT);

                                }
                            }).setNegativeButton(getString(R.string.frmX_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            })
                    .show();
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(),
                    TAG, "mShowCallControllerDialog Exception - ", ex);
        }
    }

    /**
     * Builds the Completed title from the user's job-list day window; for example, 14 gives
     * "Completed (Last 14 Days)". A ParseException falls back to the plain "Completed" title.
     */
    private String mCompletedSectionHeading() {

        try {
            cUser oSharedUser = cUser.SharedUser(getActivity());
            return "Completed (Last " + oSharedUser.getJobListXDays() + " Days)";

        } catch (ParseException e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG,
                    "mCompletedSectionHeading Exception - ", e);
        }
        return kHEADER_COMPLETED;
    }

    /**
     * Builds the group rows: the id is the loader id of the group's children,
     * the last column the group's position in the list.
     */
    private MatrixCursor mGetMatrixCursor() {
        MatrixCursor oCursor = new MatrixCursor(GROUP_PROJECTION);

        // intRows counts the rows added so far, so each row records its own position. For example,
        // with only Accepted and Invoiced set, the rows are (1, "Accepted", 0) and (3, "Invoiced",
        // 1). The Others row is always last, so no increment follows it.
        int intRows = 0;

        if (mblnAddNew) {
            oCursor.addRow(new String[]{String.valueOf(kURL_JOB_NEW_LOADER), kHEADER_NEW, String.valueOf(intRows)});
            intRows++;
        }
        if (mblnAddAccepted) {
            oCursor.addRow(new String[]{String.valueOf(kURL_JOB_ACCEPTED_LOADER), kHEADER_ACCEPTED, String.valueOf(intRows)});
            intRows++;
        }
        if (mblnAddWaitingON) {
            oCursor.addRow(new String[]{String.valueOf(kURL_JOB_WAITINGON_LOADER), kHEADER_WAITINGON, String.valueOf(intRows)});
            intRows++;
        }
        if (mblnAddInvoiced) {
            oCursor.addRow(new String[]{String.valueOf(kURL_JOB_INVOICED_LOADER), kHEADER_INVOICED, String.valueOf(intRows)});
            intRows++;
        }
        if (mblnAddRejected) {
            oCursor.addRow(new String[]{String.valueOf(kURL_JOB_REJECTED_LOADER), kHEADER_REJECTED, String.valueOf(intRows)});
            intRows++;
        }
        if (mblnAddOthers) {
            oCursor.addRow(new String[]{String.valueOf(kURL_JOB_OTHERS_LOADER), mCompletedSectionHeading(), String.valueOf(intRows)});
        }
        return oCursor;
    }

    /**
     * Runs one count query per group, six in all, against the job table. The status lists here
     * must match the child loaders in onCreateLoader; if they differ, a group can show with no
     * children, or jobs can appear in no group. The Others list excludes all ten statuses of the
     * other five groups.
     */
    private void mUpdateHeaderFlags() {
        mblnAddNew = false;
        // count(*) returns one row holding the number of matching jobs, which mGetHeaderStatus
        // reads from column 0.
        String[] projection = {
                "count(*)" + " AS count"
        };
        mblnAddNew = mGetHeaderStatus(projection, "JO_Status" + " IN (?,?,?,?)",
                new String[]{eJobStatusTypeEnumerator.ESTIMATE_NEW_JOB.getEnumID(),
                        eJobStatusTypeEnumerator.OPEN_ASSIGNED.getEnumID(),
                        eJobStatusTypeEnumerator.AWAITING_COLLECT_AWAITING_DISPATCH.getEnumID(),
                        eJobStatusTypeEnumerator.APP_PAUSED.getEnumID()});
        mblnAddAccepted = false;
        mblnAddAccepted = mGetHeaderStatus(projection, "JO_Status" + " IN (?,?,?)",
                new String[]{eJobStatusTypeEnumerator.APP_ACCEPTED.getEnumID(),
                        eJobStatusTypeEnumerator.APP_IN_TRANSIT.getEnumID(),
                        eJobStatusTypeEnumerator.APP_ACTIVE.getEnumID()});
        mblnAddWaitingON = false;
        mblnAddWaitingON = mGetHeaderStatus(projection, "JO_Status" + " IN (?)",
                new String[]{eJobStatusTypeEnumerator.DEFERRED_WAITING_ORDER_NUMBER.getEnumID()});
        mblnAddInvoiced = false;
        mblnAddInvoiced = mGetHeaderStatus(projection, "JO_Status" + " IN (?)",
                new String[]{eJobStatusTypeEnumerator.INVOICED.getEnumID()});
        mblnAddRejected = false;
        mblnAddRejected = mGetHeaderStatus(projection, "JO_Status" + " IN (?)",
                new String[]{eJobStatusTypeEnumerator.APP_REJECTED.getEnumID()});
        mblnAddOthers = false;
        mblnAddOthers = mGetHeaderStatus(projection, "JO_Status" + " NOT IN (?,?,?,?,?,?,?,?,?,?)",
                new String[]{eJobStatusTypeEnumerator.ESTIMATE_NEW_JOB.getEnumID(),
                        eJobStatusTypeEnumerator.OPEN_ASSIGNED.getEnumID(),
                        eJobStatusTypeEnumerator.AWAITING_COLLECT_AWAITING_DISPATCH.getEnumID(),
                        eJobStatusTypeEnumerator.APP_ACCEPTED.getEnumID(),
                        eJobStatusTypeEnumerator.APP_ACTIVE.getEnumID(),
                        eJobStatusTypeEnumerator.APP_PAUSED.getEnumID(),
                        eJobStatusTypeEnumerator.APP_IN_TRANSIT.getEnumID(),
                        eJobStatusTypeEnumerator.DEFERRED_WAITING_ORDER_NUMBER.getEnumID(),
                        eJobStatusTypeEnumerator.INVOICED.getEnumID(),
                        eJobStatusTypeEnumerator.APP_REJECTED.getEnumID()});
    }

    /**
     * Returns true when the first column of the first row is above 0. A null or empty cursor, or a
     * count of 0, gives false, and the cursor is closed in every case. The query runs on the
     * calling thread.
     */
    private boolean mGetHeaderStatus(String[] projection, String selection, String[] selectionArgs) {
        Cursor oCursor = null;

        try {
            oCursor = this.getActivity().getContentResolver().query(
                    cJobItem.kCONTENT_URI,        // The content URI of the job table
                    projection,                      // The columns to return for each row
                    selection,
                    selectionArgs,
                    null
            );
            if (oCursor != null && oCursor.getCount() > 0) {
                oCursor.moveToFirst();
                int intCount = oCursor.getInt(0);
                if (intCount > 0) {
                    return true;
                }
            }
        } finally {
            if (oCursor != null) {
                oCursor.close();
            }
        }
        return false;
    }

    /**
     * Only ShowJob and CancelETAReminder lock the screen. The status, ping, group and sync actions
     * run without it, so routine refreshes never block input. When locking, it shows the
     * activity's indicator view and a translucent, non-cancelable dialog that covers the screen
     * until the matching unlock call.
     */
    @Override
    protected void ShowActivityIndicatorAndLockUI(int intAction, boolean blnLock) {
        try {
            if (intAction != kBKG_Action_UpdateJobStatus && intAction != kBKG_Action_PING
                    && intAction != kBKG_Action_GroupLoader && intAction != kBKG_Action_ManualSync) {

                // Show/Hide activity indicator
                LinearLayout mprogressIndicator = (LinearLayout) getActivity().findViewById(R.id.activity_indicator);
                if (blnLock) {
                    mprogressIndicator.setVisibility(View.VISIBLE);
                } else {
                    mprogressIndicator.setVisibility(View.GONE);
                }

                // Create progress dialog
                if (moProgressIndicator == null) {
                    moProgressIndicator = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
                    moProgressIndicator.setCancelable(false);
                    moProgressIndicator.setCanceledOnTouchOutside(false);
                }
                if (blnLock) {
                    moProgressIndicator.show();
                } else {
                    moProgressIndicator.dismiss();
                }

            }
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "ShowActivityIndicatorAndLockUI()",
                    getActivity(), ex);
        }
    }

    /**
     * Does the work for each action and returns whether it succeeded; BackgroundTaskResult
     * receives that value. Failure paths store their text in ErrorMessage. A detached fragment
     * returns false at once.
     */
    @Override
    protected boolean BackgroundTaskDoWork(int intAction) {
        try {
            // Check if we can work comfortably in the background or not
            if (getActivity() == null) {
                return false;
            }
            cApplicationData oAppData = cApplicationData.sharedApplicationData(getActivity());

            if (intAction == kBKG_Action_ShowJob) {

                // ShowJob loads the job and its details for mstrCurrentJobNumber into the shared
                // application data. BackgroundTaskResult reads the job back from there to open its
                // details screen.
                String strCurrentJobNumber = mstrCurrentJobNumber;
                // Show job detail information
                cJobItem oJob = new cJobItem();
                oJob.LoadFromDatabase(mstrCurrentJobNumber, getActivity().getContentResolver());
                oAppData.setCurrentJob(oJob);

                cJobDetailsItem oJobDetailsItem = new cJobDetailsItem();
                oJobDetailsItem.loadFromDatabase(strCurrentJobNumber, getActivity().getContentResolver());
                oAppData.setCurrentJobDetails(oJobDetailsItem);

                return true;

            } else if (intAction == kBKG_Action_CancelETAReminder) {
                // The result is whether the save succeeded. A null current job throws, and the
                // outer catch returns false with ErrorMessage set.
                boolean blnUpdateSuccess = false;
                // The current job is saved with its ETA reminder cleared.
                cJobItem oJob = oAppData.getCurrentJob();
                oJob.ETAReminder = false;
                blnUpdateSuccess = oJob.SaveToDatabase(getActivity().getContentResolver());

                return blnUpdateSuccess;
            } else if (intAction == kBKG_Action_UpdateJobStatus) {

                String[] projection = {
                        "count(*)" + " AS count"
                };
                // ON_JOB takes priority over IN_TRANSIT: with one job active and another in
                // transit, the status is ON_JOB. This action returns true on every branch.
                if (mGetHeaderStatus(projection, "JO_Status" + "=?",
                        new String[]{eJobStatusTypeEnumerator.APP_ACTIVE.getEnumID()})) {
                    menumUserStatus = eUserStatusTypeEnumerator.ON_JOB;
                    return true;
                } else if (mGetHeaderStatus(projection, "JO_Status" + "=?",
                        new String[]{eJobStatusTypeEnumerator.APP_IN_TRANSIT.getEnumID()})) {
                    menumUserStatus = eUserStatusTypeEnumerator.IN_TRANSIT;
                    return true;
                } else {
                    menumUserStatus = eUserStatusTypeEnumerator.AVAILABLE;
                    return true;
                }

            } else if (intAction == kBKG_Action_PING) {
                // The ping is a HEAD request to the ping URL with connect and read timeouts of 20
                // seconds (20,000 ms).
                String pingURLString = aWebserviceMethod.getPingURL(getContext());
                URL url;

                try {
                    url = new URL(pingURLString);
                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    urlc.setConnectTimeout(1000 * 20);
                    urlc.setReadTimeout(1000 * 20);
                    urlc.setRequestMethod("HEAD");

                    // Codes from 200 to 399 count as reachable, for example 204 or 302. A 404 or
                    // 500 leaves the try block and reaches the final return false without setting
                    // ErrorMessage.
                    int intResponseCode = urlc.getResponseCode();

                    // Any success or redirect response means the server is reachable
                    if (HttpURLConnection.HTTP_OK <= intResponseCode && intResponseCode <= 399) {
                        return true;
                    }

                } catch (SocketTimeoutException exception) {
                    // SocketTimeoutException is a subclass of IOException, so its catch must come
                    // first to keep its own message.
                    ErrorMessage = "Connection timeout. " + exception.getLocalizedMessage();
                    return false;
                } catch (IOException exception) {
                    ErrorMessage = "Connection Error. " + exception.getLocalizedMessage();
                    return false;
                }

            } else if (intAction == kBKG_Action_GroupLoader) {
                // The counts run here, and the loader itself is started in BackgroundTaskResult.
                mUpdateHeaderFlags();
                return true;
            } else if (intAction == kBKG_Action_ManualSync) {

                // Returns false once forceManualSync returns, so BackgroundTaskResult takes its
                // last branch and shows a toast.
                cSyncAdapterService.getSyncAdapter(getContext()).forceManualSync(getContext());
                return false;
            }
            return false;
        } catch (Exception ex) {
            // For example, the text becomes "Exception " followed by the exception's message.
            ErrorMessage = "Exception " + ex.getLocalizedMessage();
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "BackgroundTaskDoWork()", getActivity(), ex);
            return false;
        }
    }

    /**
     * Applies a finished action. On success, ShowJob opens the details screen, UpdateJobStatus and
     * PING refresh the header labels, and GroupLoader starts or restarts the group loader. On
     * failure, PING shows an error in the status lines, and any other action shows ErrorMessage,
     * or "ERROR" when it is empty, as a toast.
     */
    @Override
    protected void BackgroundTaskResult(int intAction, boolean blnResult) {
        try {
            if (getActivity() == null) {
                return;
            }

            if (blnResult) {
                cApplicationData oAppData = cApplicationData.sharedApplicationData(getActivity());
                if (intAction == kBKG_Action_ShowJob) {
                    cJobItem oJob = oAppData.getCurrentJob();

                    if (oJob != null) {

                        // Uploads that belong to a different job are stopped before this job's
                        // screen opens. An uploader with an empty job number, or with this job's
                        // number, keeps running.
                        cAsyncJobImageUploader oJobImageUploader = cAsyncJobImageUploader.sharedAsyncAssetLoader();

                        if (!TextUtils.isEmpty(oJobImageUploader.getJobNumber()) && !oJobImageUploader.getJobNumber().equals(oJob.Number)) {
                            oJobImageUploader.StopImageUpload();
                        }

                        cAsyncJobVideoUploader oJobVideoUploader = cAsyncJobVideoUploader.sharedAsyncAssetLoader();
                        if (!TextUtils.isEmpty(oJobVideoUploader.getJobNumber()) && !oJobVideoUploader.getJobNumber().equals(oJob.Number)) {
                            oJobVideoUploader.StopVideoUpload();
                        }

                        if (getActivity() != null && (getActivity() instanceof FrmMainActivity)) {
                            FrmMainActivity oMainForm;
                            oMainForm = (FrmMainActivity) getActivity();
                            // The ETA flag goes to the details screen and is reset straight
                            // afterwards.
                            oMainForm.ShowJobDetailsScreen(oJob.Number, mblnShowETAReminder);
                            mblnShowETAReminder = false;
                        }
                    }
                } else if (intAction == kBKG_Action_UpdateJobStatus) {
                    mUpdateUserStatus(menumUserStatus);
                } else if (intAction == kBKG_Action_PING) {
                    mUpdateDeviceStatus();
                } else if (intAction == kBKG_Action_GroupLoader) {

                    // initLoader is used when the group loader was never created or has been
                    // reset. Otherwise restartLoader forces a new load, because initLoader would
                    // reuse the existing loader and its last data, and the new flags would never
                    // turn into a group cursor.
                    Loader<Cursor> oLoader = LoaderManager.getInstance(this).getLoader(kURL_JOB_GROUP_LOADER);
                    if (oLoader == null || oLoader.isReset()) {
                        LoaderManager.getInstance(this).initLoader(kURL_JOB_GROUP_LOADER, null, this);
                    } else {
                        LoaderManager.getInstance(this).restartLoader(kURL_JOB_GROUP_LOADER, null, this);
                    }

                }
            } else if (intAction == kBKG_Action_PING) {
                cSyncUpdateResult oSyncUpdateResult = new cSyncUpdateResult();

                // The timeout or I/O message is used when ErrorMessage has text, and the generic
                // server-error string otherwise.
                if (!TextUtils.isEmpty(ErrorMessage)) {
                    oSyncUpdateResult.ErrorMessage = ErrorMessage;
                } else {
                    oSyncUpdateResult.ErrorMessage = getString(R.string.frmX_server_error);
                }
                mUpdateSyncErrorOrProgress(oSyncUpdateResult);
            } else {
                if (!TextUtils.isEmpty(ErrorMessage)) {
                    cApplicationData.ShowToast(getActivity(), ErrorMessage);
                } else {
                    cApplicationData.ShowToast(getActivity(), "ERROR");
                }
            }
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "BackgroundTaskResult()", getActivity(), ex);
        }
    }

    /**
     * Creates the loader for an id. -1 is the group loader. Ids 0 to 5 each load one status
     * group's jobs from the jobs-with-details URI, ordered by day order and then update date and
     * time, all ascending. Any other id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

        try {

            switch (i) {
                case kURL_JOB_GROUP_LOADER: {
                    // The sort order carries a LIMIT 1 clause, so at most one row is read.
                    // onLoadFinished builds the groups from the header flags and does not read
                    // these rows.
                    CursorLoader oLoader = new CursorLoader(
                            getActivity(),                  // Parent activity context
                            cJobItem.kCONTENT_URI,        // URI of the job table
                            GROUP_PROJECTION,             // Projection to return
                            null,                           // Return all rows
                            null,                           // No selection arguments
                            BaseColumns._ID
                                    + " LIMIT 1"
                    );
                    return oLoader;
                }

                // New group: the same four statuses that mblnAddNew counts.
                case kURL_JOB_NEW_LOADER: {
                    String[] arrFilterValues = new String[]{eJobStatusTypeEnumerator.ESTIMATE_NEW_JOB.getEnumID(),
                            eJobStatusTypeEnumerator.OPEN_ASSIGNED.getEnumID(),
                            eJobStatusTypeEnumerator.AWAITING_COLLECT_AWAITING_DISPATCH.getEnumID(),
                            eJobStatusTypeEnumerator.APP_PAUSED.getEnumID()};

                    CursorLoader oLoader = new CursorLoader(
                            getActivity(),                  // Parent activity context
                            cJobItem.kCONTENT_URI_JobDetails,        // URI of the jobs with their details
                            JOB_PROJECTION,             // Projection to return
                            "tbl_JO_Job.JO_Status IN (?,?,?,?)",
                            arrFilterValues,
                            "JD_DayOrder,JO_Dateupd,JO_Timeupd ASC"

                    );
                    return oLoader;
                }
                case kURL_JOB_WAITINGON_LOADER: {
                    String[] arrFilterValues = new String[]{eJobStatusTypeEnumerator.DEFERRED_WAITING_ORDER_NUMBER.getEnumID()};
                    CursorLoader oLoader = new CursorLoader(
                            getActivity(),                  // Parent activity context
                            cJobItem.kCONTENT_URI_JobDetails,        // URI of the jobs with their details
                            JOB_PROJECTION,             // Projection to return
                            "tbl_JO_Job.JO_Status IN (?)",
                            arrFilterValues,
                            "JD_DayOrder,JO_Dateupd,JO_Timeupd ASC"

                    );
                    return oLoader;
                }
                // Accepted group: accepted, in-transit and active jobs, which are the rows
                // btnUserStatus_click searches.
                case kURL_JOB_ACCEPTED_LOADER: {
                    String[] arrFilterValues = new String[]{eJobStatusTypeEnumerator.APP_ACCEPTED.getEnumID(),
                            eJobStatusTypeEnumerator.APP_IN_TRANSIT.getEnumID(),
                            eJobStatusTypeEnumerator.APP_ACTIVE.getEnumID()};

                    CursorLoader oLoader = new CursorLoader(
                            getActivity(),                  // Parent activity context
                            cJobItem.kCONTENT_URI_JobDetails,        // URI of the jobs with their details
                            JOB_PROJECTION,             // Projection to return
                            "tbl_JO_Job.JO_Status IN (?,?,?)",
                            arrFilterValues,
                            "JD_DayOrder,JO_Dateupd,JO_Timeupd ASC"

                    );
                    return oLoader;
                }
                case kURL_JOB_INVOICED_LOADER: {
                    String[] arrFilterValues = new String[]{eJobStatusTypeEnumerator.INVOICED.getEnumID()};

                    CursorLoader oLoader = new CursorLoader(
                            getActivity(),                  // Parent activity context
                            cJobItem.kCONTENT_URI_JobDetails,        // URI of the jobs with their details
                            JOB_PROJECTION,             // Projection to return
                            "tbl_JO_Job.JO_Status IN (?)",
                            arrFilterValues,
                            "JD_DayOrder,JO_Dateupd,JO_Timeupd ASC"

                    );
                    return oLoader;
                }
                case kURL_JOB_REJECTED_LOADER: {
                    String[] arrFilterValues = new String[]{eJobStatusTypeEnumerator.APP_REJECTED.getEnumID()};

                    CursorLoader oLoader = new CursorLoader(
                            getActivity(),                  // Parent activity context
                            cJobItem.kCONTENT_URI_JobDetails,        // URI of the jobs with their details
                            JOB_PROJECTION,             // Projection to return
                            "tbl_JO_Job.JO_Status IN (?)",
                            arrFilterValues,
                            "JD_DayOrder,JO_Dateupd,JO_Timeupd ASC"
                    );
                    return oLoader;
                }
                // Others group: every status outside the five named groups, shown under the
                // Completed heading.
                case kURL_JOB_OTHERS_LOADER: {
                    String[] arrFilterValues = new String[]{eJobStatusTypeEnumerator.ESTIMATE_NEW_JOB.getEnumID(),
                            eJobStatusTypeEnumerator.OPEN_ASSIGNED.getEnumID(),
                            eJobStatusTypeEnumerator.AWAITING_COLLECT_AWAITING_DISPATCH.getEnumID(),
                            eJobStatusTypeEnumerator.APP_ACCEPTED.getEnumID(),
                            eJobStatusTypeEnumerator.APP_ACTIVE.getEnumID(),
                            eJobStatusTypeEnumerator.APP_PAUSED.getEnumID(),
                            eJobStatusTypeEnumerator.APP_IN_TRANSIT.getEnumID(),
                            eJobStatusTypeEnumerator.DEFERRED_WAITING_ORDER_NUMBER.getEnumID(),
                            eJobStatusTypeEnumerator.INVOICED.getEnumID(),
                            eJobStatusTypeEnumerator.APP_REJECTED.getEnumID()
                    };

                    CursorLoader oLoader = new CursorLoader(
                            getActivity(),                  // Parent activity context
                            cJobItem.kCONTENT_URI_JobDetails,        // URI of the jobs with their details
                            JOB_PROJECTION,             // Projection to return
                            "tbl_JO_Job.JO_Status NOT IN (?,?,?,?,?,?,?,?,?,?)",
                            arrFilterValues,
                            "JD_DayOrder,JO_Dateupd,JO_Timeupd ASC"
                    );
                    return oLoader;
                }
                // An invalid id was passed in
                default:
                    return null;
            }

        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreateLoader", getActivity(), ex);
        }

        return null;
    }

    /**
     * For a child loader, adds a Close row after the loaded jobs and passes them to the group
     * found through the adapter's group map, then reopens the remembered group. For the group
     * loader, rebuilds the group rows from the header flags. In both cases the user status is
     * computed again afterwards.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        try {
            if (getActivity() == null) {
                return;
            }

            // Put the data into the job list items
            if (loader.getId() != kURL_JOB_GROUP_LOADER) {
                if (!data.isClosed()) {
                    Log.d(TAG, "data.getCount() " + data.getCount());

                    // The group map is looked up by loader id to find the group's position in the
                    // list.
                    HashMap<Integer, Integer> groupMap = moAdapter.getGroupMap();
                    try {
                        // An id missing from the group map makes get return null, and unboxing
                        // that into an int throws NullPointerException, which is caught below.
                        // That group then gets no children cursor from this load.
                        int groupPos = groupMap.get(loader.getId());
                        Log.d(TAG, "onLoadFinished() for groupPos " + groupPos);

                        // Append a "Close" row that collapses the group
                        MatrixCursor oMatrixCursor = new MatrixCursor(JOB_PROJECTION_MATRIX_CURSOR);
                        // The Close row's _id of -2 is what the child click listener checks to
                        // collapse the group.
                        oMatrixCursor.addRow(new String[]{"-2", "Close", null, null, null, null, null});

                        // The loaded rows come first and the Close row last, so Close is always
                        // the bottom child.
                        Cursor[] oCursorarr = {data, oMatrixCursor};
                        MergeCursor oMergeCursor = new MergeCursor(oCursorarr);

                        moAdapter.setChildrenCursor(groupPos, oMergeCursor);
                    } catch (NullPointerException e) {
                        Log.w(TAG, "Adapter expired, try again on the next query: "
                                + e.getMessage());
                    }
                }
                // Reopens a group only when one was open and that position still exists; after a
                // reload with fewer groups, the old position may be out of range.
                if (mintExpandedGroup >= 0 && moAdapter.getGroupCount() > mintExpandedGroup) {
                    elstJobItems.expandGroup(mintExpandedGroup);
                }
            } else {
                // The group loader's own rows are not used here.
                MatrixCursor oCursor = mGetMatrixCursor();
                Cursor[] oCursorarr = {oCursor};
                MergeCursor oMergeCursor = new MergeCursor(oCursorarr);
                moAdapter.setGroupCursor(oMergeCursor);
            }
            // Runs after every delivery, group or child, so the user status in the header follows
            // the list.
            StartBackgroundTask(kBKG_Action_UpdateJobStatus);
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onLoadFinished", getActivity(), ex);
        }
    }

    /**
     * Drops cursors the loader manager is about to close. A child loader passes its loader id to
     * setChildrenCursor with null, and the group loader clears all groups.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        try {
            if (loader.getId() != kURL_JOB_GROUP_LOADER) {
                // This is called when the last Cursor provided to onLoadFinished()
                // above is about to be closed.  We need to make sure we are no
                // longer using it.
                try {
                    // A NullPointerException here is caught and logged as a warning, as in
                    // onLoadFinished.
                    moAdapter.setChildrenCursor(loader.getId(), null);
                } catch (NullPointerException e) {
                    Log.w(TAG, "Adapter expired, try again on the next query: "
                            + e.getMessage());
                }
            } else {
                // Clearing the group cursor removes every group row and its children from the
                // list.
                moAdapter.setGroupCursor(null);
            }
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreateLoader", getActivity(), ex);
        }
    }
}
