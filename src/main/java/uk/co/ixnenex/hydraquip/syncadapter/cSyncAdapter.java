/*
 * Runs the app's background sync as an Android sync adapter and reports its progress to registered
 * listeners. onPerformSync is the entry point: it allows one run at a time through a static
 * running flag and a shared lock, checks the installed version against a server minimum, and then
 * calls mPerformSync. mPerformSync uploads cached actions, applies product changes, checks
 * stock-check status, reconciles local jobs with the server's job list, and fetches job details
 * and images. Back in onPerformSync, reference data such as the products database, settings,
 * alerts and lookup lists is downloaded, and each web-service failure is folded into one error
 * message. The running and stop flags, listener lists, device id and last-sync date are static, so
 * every adapter instance shares them, and cancellation only takes effect at the stop-flag
 * checkpoints.
 */
package uk.co.ixnenex.hydraquip.syncadapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ParseException;
import android.os.Build;
import android.os.Bundle;
import android.os.OperationCanceledException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

import uk.co.ixnenex.hydraquip.FrmLoadingActivity;
import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.cMyApp;
import uk.co.ixnenex.hydraquip.database.aDatabaseTable;
import uk.co.ixnenex.hydraquip.database.cDatabaseManager;
import uk.co.ixnenex.hydraquip.database.cJob;
import uk.co.ixnenex.hydraquip.database.cJobProduct;
import uk.co.ixnenex.hydraquip.database.extended.cHoseInspection;
import uk.co.ixnenex.hydraquip.database.extended.cHoseRegistry;
import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobImageItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobMachine;
import uk.co.ixnenex.hydraquip.database.extended.cJobMachineRegistry;
import uk.co.ixnenex.hydraquip.database.extended.cJobProductItem;
import uk.co.ixnenex.hydraquip.database.extended.cMachineRegistry;
import uk.co.ixnenex.hydraquip.database.extended.cSalesCallNote;
import uk.co.ixnenex.hydraquip.database.extended.cStockLevelItem;
import uk.co.ixnenex.hydraquip.location.GPSStatusService;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cCachedActionList;
import uk.co.ixnenex.hydraquip.processclasses.cJobList;
import uk.co.ixnenex.hydraquip.processclasses.cMediaItemParser;
import uk.co.ixnenex.hydraquip.processclasses.cStockLevelList;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eBookJobEnableEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eErrorCodeTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eImageType;
import uk.co.ixnenex.hydraquip.processclasses.eJobStatusTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eResultCodeEnumerator;
import uk.co.ixnenex.hydraquip.webservice.aWebserviceMethod;
import uk.co.ixnenex.hydraquip.webservice.cCheckForRepUpdate;
import uk.co.ixnenex.hydraquip.webservice.cEngineerKpiReport;
import uk.co.ixnenex.hydraquip.webservice.cGetEngineerAlerts;
import uk.co.ixnenex.hydraquip.webservice.cGetFailureReasons;
import uk.co.ixnenex.hydraquip.webservice.cGetJobDetails;
import uk.co.ixnenex.hydraquip.webservice.cGetJobImage;
import uk.co.ixnenex.hydraquip.webservice.cGetJobReasons;
import uk.co.ixnenex.hydraquip.webservice.cGetManufacturers;
import uk.co.ixnenex.hydraquip.webservice.cGetSalesCallNotes;
import uk.co.ixnenex.hydraquip.webservice.cGetSystemSettings;
import uk.co.ixnenex.hydraquip.webservice.cGetWorkDescriptions;
import uk.co.ixnenex.hydraquip.webservice.cProductChanges;
import uk.co.ixnenex.hydraquip.webservice.cProductDownload;
import uk.co.ixnenex.hydraquip.webservice.cServerTime;
import uk.co.ixnenex.hydraquip.webservice.cStockCheckDue;
import uk.co.ixnenex.sdk.cHTTPHelper;
import uk.co.ixnenex.sdk.io.cFile;

public class cSyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = "cSyncAdapter";
    /**
     * Set inside the lock in onPerformSync and cleared both before onSyncComplete fires and in its
     * finally block. While it is true, any further onPerformSync call returns at once without
     * doing anything, so two runs cannot overlap even if they come from different adapter
     * instances.
     */
    private static boolean mblnSyncIsRunning;
    /**
     * Cleared at the start of each onPerformSync and set by the framework cancel callbacks.
     * mPerformSync and mLoadFromAsset read it only at fixed checkpoints and return what they have
     * so far, so a cancel does not interrupt a web-service call or database loop that is already
     * running.
     */
    private static boolean mblnSyncShouldStop;
    /**
     * Set in the constructor and used by mPerformSync to block for an auth token before any upload
     * or download starts.
     */
    private AccountManager moAccountManager;

    /**
     * Name of the private preferences file and the key under which setLastSyncDate stores the last
     * sync time in milliseconds. getLastSyncDate treats a missing key or a stored 0 as no sync
     * having happened.
     */
    private static final String kPREFS_NAME = "WorkflowSyncAdaptor";
    private static final String kPREFS_KEY_LAST_SYNC_DATE = "LastSyncDate";

    /**
     * One notification id is shared by the sync progress notification, the version-check notice,
     * product download progress and HideNotification. Each post therefore replaces the previous
     * one instead of stacking a new one. The same value is also the request code of the sync
     * notification's PendingIntent.
     */
    public static final int kNOTIFCATION_KEY_SYNC = 1;

    public static final int kBACKGROUND_SYNC_FREQUENCY_DEFAULT = 60;
    public static final boolean kBACKGROUND_SYNC_BACKGROUND_DEFAULT = true;

    /**
     * Setting ids passed to cGetSystemSettings.Send to choose which server setting is fetched.
     * Each id is used only in the one step of onPerformSync whose name it shares.
     */
    private static final int kEngineer_GPS_Interval_No_Job = 194;
    private static final int kSystemSettings_Job_Quote = 201;
    private static final int kEngineer_Book_Job_Enable = 101;

    // Object used to lock the thread for syncing
    private static final Object moThreadingLock = new Object();
    /**
     * Set while mPerformSync runs its product, stock and job refresh block, and cleared in that
     * block's finally. If it is already true, the whole block is skipped but the cached uploads
     * before it and the change notification after it still run.
     */
    private static boolean mblnSyncIsLocalDBRefreshInProgress;
    /**
     * Cached lazily by getMobileAppVersion and getDeviceId. Each one is looked up again only while
     * it is null or empty.
     */
    private static String mstrMobileAppVersion;
    private static String mstrDeviceId;
    /**
     * In-memory copy of the last successful sync time. It is loaded lazily from preferences and
     * updated by setLastSyncDate.
     */
    private static Date mdtmLastSyncDate;

    /**
     * Read once, from the OS release string, when the class loads.
     */
    public static String DeviceOSversion = Build.VERSION.RELEASE;

    /**
     * Both lists are created lazily and shared by all instances. Any code that iterates or changes
     * one of them synchronizes on the list object itself, so listeners added from another thread
     * do not disturb an event loop that is already running.
     */
    private static ArrayList<iSyncControlDelegate> mlstSyncControlDelegates;
    private static ArrayList<iSyncEventListener> mlstSyncEventListeners;

    /**
     * Reflects only the static flag. A sync that the framework has queued but not yet started
     * reports false.
     */
    public static boolean getIsSyncRunning() {
        return mblnSyncIsRunning;
    }

    /**
     * True only while mPerformSync is inside its local database refresh block. UI code can use it
     * to avoid reading tables that are being rewritten.
     */
    public static boolean getIsLocalDBRefreshInProgress() {
        return mblnSyncIsLocalDBRefreshInProgress;
    }

    /**
     * Size of the read buffer used by DownloadAndSaveURL: 1024 × 1024 = 1,048,576 bytes per read
     * call.
     */
    public static final int kMEGABYTE = 1024 * 1024;

    /**
     * Constructor. Obtains the account manager and initialises the shared sync state.
     */
    public cSyncAdapter(Context context, boolean autoInitialize) {
        // Create the new instance of the class
        super(context, autoInitialize);
        // Any failure here is logged and swallowed, so the constructor never throws from these
        // steps. The device id and app version are read early so that they are cached before a
        // sync needs them.
        try {
            // Create the account access object
            moAccountManager = AccountManager.get(context);
            // Initialise the device ID
            getDeviceId(context);
            // Initialise the mobile app version
            getMobileAppVersion(context);

            // Initialise the event listeners list
            if (mlstSyncEventListeners == null) {
                // The lists are static, so they are created only on the first construction or the
                // first registration, whichever comes first. Existing registrations survive when a
                // new adapter instance is built.
                mlstSyncEventListeners = new ArrayList<>();
            }
            // Create the sync control delegates list
            if (mlstSyncControlDelegates == null) {
                mlstSyncControlDelegates = new ArrayList<>();
            }
        } catch (Exception ex) {
            // The context passed in is used because this runs inside the constructor. A failure is
            // only logged, and the adapter is still usable afterwards.
            cApplicationData.LogExceptionInGoogleAnalytics(context, ex);
        }
    }

    /*
    * Specify the code you want to run in the sync adapter. The entire
    * sync process is coded here
    */
    @Override
    public synchronized void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // End the method if is already in progress
        if (syncResult.syncAlreadyInProgress)
            return;
        // End the method if is already in progress
        if (mblnSyncIsRunning == true)
            return;
        // Clear the sync stop flag
        mblnSyncShouldStop = false;
        // The method is synchronized on the instance and also takes the static lock, and it
        // returns early when the framework reports a sync in progress or the static flag is set.
        // An exception that escapes the body is logged and hides the notification, and listeners
        // do not receive onSyncComplete on that path. The finally block always clears the running
        // flag.
        try {
            // The lock is held for the whole run, including every listener callback. A listener
            // that calls stop() from inside a callback runs on the same thread, and Java monitors
            // are re-entrant, so it does not deadlock.
            synchronized (moThreadingLock) {
                // Set that sync has started
                mblnSyncIsRunning = true;
                // Fire event to say sync has started
                synchronized (mlstSyncEventListeners) {
                    // Each listener gets its own try/catch so that one failing listener neither
                    // skips the others nor aborts the sync.
                    for (iSyncEventListener _listener : mlstSyncEventListeners) {
                        try {
                            _listener.onSyncStart();
                        } catch (Exception ex) {
                            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onSyncStart error in listener", getContext(), ex);
                        }
                    }
                }

                // do sync work
                cSyncUpdateResult oSyncResult = new cSyncUpdateResult();

                // mIsUpdatedVersion returns false only when the installed version code is not
                // positive or is below the server minimum. In that case no sync work runs, the
                // else branch flags IsNewVersionAvailable, and listeners still receive
                // onSyncComplete.
                if (mIsUpdatedVersion(getContext())) {
                    // Perform the synchronisation now
                    oSyncResult = mPerformSync(account, extras, authority, provider, syncResult);

                    // onSyncJobComplete receives the result of mPerformSync before the
                    // reference-data downloads run. The same object is later passed to
                    // onSyncComplete, by which time more error text may have been appended to it.
                    synchronized (mlstSyncEventListeners) {
                        for (iSyncEventListener _listener : mlstSyncEventListeners) {
                            try {
                                _listener.onSyncJobComplete(oSyncResult);
                            } catch (Exception ex) {
                                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onSyncJobComplete error in listener", getContext(), ex);
                            }
                        }
                    }

                    // Continue download if the sync has not failed
                    if (TextUtils.isEmpty(oSyncResult.ErrorMessage)) {
                        // The products database is downloaded in full only while its downloaded
                        // flag is unset. mDownloadProductsDB sets the flag on success; on failure
                        // it writes its reason into oSyncResult.ErrorMessage, which later failures
                        // append to.
                        cApplicationData oApplicationData = cApplicationData.sharedApplicationData(getContext());
                        // Download products if they have not yet been downloaded
                        if (oApplicationData.IsProductsDBDownloaded(getContext()) == false) {
                            // download product csv and process
                            mDownloadProductsDB(oSyncResult, getContext());
                        }
                        // The shared user object holds the LastUpdate_* dates that drive the
                        // 24-hour checks below. If mDownloadMediaFileList throws, the outer catch
                        // ends the whole run.
                        cUser oUser = cUser.SharedUser(getContext());

                        // Download media files list
                        mDownloadMediaFileList(oUser);

                        // Get the book job enable value from system settings
                        cGetSystemSettings oGetSystemSettings = new cGetSystemSettings();
                        // Check if it was downloaded ok
                        if (oGetSystemSettings.Send(kEngineer_Book_Job_Enable, getContext())) {
                            // Get the result back from the settings
                            String strData = oGetSystemSettings.GetSettingsValue();
                            // Maps the returned setting text to the enum by comparing it with the
                            // names of ON and OFF. Any other text selects TIMED.
                            if (strData.equals(eBookJobEnableEnumerator.ON.getName())) {
                                oApplicationData.setBookJobEnabled(eBookJobEnableEnumerator.ON);
                            } else if (strData.equals(eBookJobEnableEnumerator.OFF.getName())) {
                                oApplicationData.setBookJobEnabled(eBookJobEnableEnumerator.OFF);
                            } else {
                                oApplicationData.setBookJobEnabled(eBookJobEnableEnumerator.TIMED);
                            }
                        } else {
                            // book job setting failed to download
                            eResultCodeEnumerator enumErrorMsg;
                            // The web service's numeric error code is mapped to an enum whose name
                            // becomes the message text. The same pattern repeats for each download
                            // below: append after a space when a message already exists, otherwise
                            // start it. For example, two failures named A and B give "A B".
                            enumErrorMsg = eResultCodeEnumerator.getByEnumID(oGetSystemSettings.ErrorCode());
                            if (!TextUtils.isEmpty(oSyncResult.ErrorMessage)) {
                                oSyncResult.ErrorMessage += " " + enumErrorMsg.getName();
                            } else {
                                oSyncResult.ErrorMessage = enumErrorMsg.getName();
                            }
                        }

                        // Get the system settings from the web services request
                        oGetSystemSettings = new cGetSystemSettings();
                        // Check if it was downloaded ok
                        if (oGetSystemSettings.Send(kSystemSettings_Job_Quote, getContext())) {
                            // Get the result back from the settings
                            oApplicationData.setShowServiceQuoteAndAdvisory(getContext(), oGetSystemSettings.GetBooleanValue());
                        }

                        // Download engineer alerts
                        cGetEngineerAlerts oAlerts = new cGetEngineerAlerts();
                        // Check if it was downloaded ok
                        if (!oAlerts.Send(getContext())) {
                            // An alerts download failure is only recorded in the message. It does
                            // not stop the later downloads.
                            eResultCodeEnumerator enumErrorMsg;
                            enumErrorMsg = eResultCodeEnumerator.getByEnumID(oAlerts.ErrorCode());
                            if (!TextUtils.isEmpty(oSyncResult.ErrorMessage)) {
                                oSyncResult.ErrorMessage += " " + enumErrorMsg.getName();
                            } else {
                                oSyncResult.ErrorMessage = enumErrorMsg.getName();
                            }
                        }

                        // Download failure reasons if they have not been downloaded in the last 24 hours
                        Date dtmDueDate = oUser.getLastUpdate_FailureReason();

                        // The same scheme is used for each list below. A null last-update date
                        // forces a download. Otherwise the elapsed hours, truncated to a whole
                        // number, must exceed 24, so a gap of 24 h 59 min counts as 24 and is
                        // skipped, while 25 h triggers a request.
                        long lngHoursElapsed = 0;
                        boolean blnNeverDownloaded = false;
                        if (dtmDueDate != null) {
                            // Elapsed time is measured against cServerTime.Now rather than the
                            // device clock; see GetTimeDiffInHours.
                            lngHoursElapsed = mGetTimeDiffInHours(dtmDueDate);
                        } else {
                            blnNeverDownloaded = true;
                        }

                        // Failure reasons are requested only when they are due. A failure is
                        // recorded in the message and the sync carries on.
                        if (lngHoursElapsed > 24 || blnNeverDownloaded) {
                            // Request failure reasons
                            cGetFailureReasons oFailReasons = new cGetFailureReasons();
                            if (!oFailReasons.Send(getContext())) {
                                // failure reasons failed to download
                                eResultCodeEnumerator enumErrorMsg;
                                enumErrorMsg = eResultCodeEnumerator.getByEnumID(oFailReasons.ErrorCode());
                                if (!TextUtils.isEmpty(oSyncResult.ErrorMessage)) {
                                    oSyncResult.ErrorMessage += " " + enumErrorMsg.getName();
                                } else {
                                    oSyncResult.ErrorMessage = enumErrorMsg.getName();
                                }
                            }
                        }

                        // Download work description if they have not been downloaded in the last 24 hours
                        dtmDueDate = oUser.getLastUpdate_WorkDescription();
                        // Both variables are reused, so they must be reset. Without the reset, a
                        // true blnNeverDownloaded left over from the previous item would force
                        // this download, even when its own date is recent.
                        lngHoursElapsed = 0;
                        blnNeverDownloaded = false;
                        if (dtmDueDate != null) {
                            lngHoursElapsed = mGetTimeDiffInHours(dtmDueDate);
                        } else {
                            blnNeverDownloaded = true;
                        }

                        // Work descriptions are requested on the same 24-hour rule. A failure is
                        // recorded and the sync continues.
                        if (lngHoursElapsed > 24 || blnNeverDownloaded) {
                            // Request work description
                            cGetWorkDescriptions oGetWorkDescriptions = new cGetWorkDescriptions();
                            if (!oGetWorkDescriptions.Send(getContext())) {
                                // work descriptions failed to download
                                eResultCodeEnumerator enumErrorMsg;
                                enumErrorMsg = eResultCodeEnumerator.getByEnumID(oGetWorkDescriptions.ErrorCode());
                                if (!TextUtils.isEmpty(oSyncResult.ErrorMessage)) {
                                    oSyncResult.ErrorMessage += " " + enumErrorMsg.getName();
                                } else {
                                    oSyncResult.ErrorMessage = enumErrorMsg.getName();
                                }
                            }
                        }

                        // Download manufacturers if they have not been downloaded in the last 24 hours
                        dtmDueDate = oUser.getLastUpdate_Manufacturer();

                        // Reset for the manufacturers check, for the same reason as the other
                        // items.
                        lngHoursElapsed = 0;
                        blnNeverDownloaded = false;
                        if (dtmDueDate != null) {
                            lngHoursElapsed = mGetTimeDiffInHours(dtmDueDate);
                        } else {
                            blnNeverDownloaded = true;
                        }

                        // Manufacturers are requested on the same rule. Their error name is
                        // appended to any existing message.
                        if (lngHoursElapsed > 24 || blnNeverDownloaded) {
                            // Request manufacturers
                            cGetManufacturers oManufacturers = new cGetManufacturers();
                            if (!oManufacturers.Send(getContext())) {
                                // manufacturers failed to download
                                eResultCodeEnumerator enumErrorMsg;
                                enumErrorMsg = eResultCodeEnumerator.getByEnumID(oManufacturers.ErrorCode());
                                if (!TextUtils.isEmpty(oSyncResult.ErrorMessage)) {
                                    oSyncResult.ErrorMessage += " " + enumErrorMsg.getName();
                                } else {
                                    oSyncResult.ErrorMessage = enumErrorMsg.getName();
                                }
                            }
                        }

                        // GET GPS TRACK UPDATE INTERVAL
                        // Download GPS Interval if they have not been downloaded in the last 24 hours
                        dtmDueDate = oUser.getLastUpdate_GPSInterval();
                        // The GPS interval setting follows the same 24-hour rule. Only its
                        // last-update date decides whether it is fetched.
                        lngHoursElapsed = 0;
                        blnNeverDownloaded = false;
                        if (dtmDueDate != null) {
                            lngHoursElapsed = mGetTimeDiffInHours(dtmDueDate);
                        } else {
                            blnNeverDownloaded = true;
                        }

                        if (lngHoursElapsed > 24 || blnNeverDownloaded) {
                            // Download latest GPS Tracking Interval Time
                            cGetSystemSettings oGPSIntervalSettings = new cGetSystemSettings();
                            // The setting is fetched by the kEngineer_GPS_Interval_No_Job id. A
                            // failure is recorded like the other downloads.
                            if (oGPSIntervalSettings.Send(kEngineer_GPS_Interval_No_Job, getContext())) {
                                // Get the result back from the settings
                                String strGPSInterval = oGPSIntervalSettings.GetSettingsValue();
                                int GPSInterval;
                                if (strGPSInterval != null) {
                                    // A numeric value is stored as is. Non-numeric text makes
                                    // Integer.parseInt throw, which leaves this try and is handled
                                    // by the outer catch, so the later downloads and
                                    // onSyncComplete are skipped for that run.
                                    GPSInterval = Integer.parseInt(strGPSInterval);
                                } else {
                                    // A null setting value falls back to 2, which the setter
                                    // stores as the tracking frequency in minutes.
                                    GPSInterval = 2;
                                }
                                oApplicationData.setGPSTrackingFreqInMinutes(getContext(), GPSInterval);
                            } else {
                                // GPS interval failed to download
                                eResultCodeEnumerator enumErrorMsg;
                                enumErrorMsg = eResultCodeEnumerator.getByEnumID(oGPSIntervalSettings.ErrorCode());
                                if (!TextUtils.isEmpty(oSyncResult.ErrorMessage)) {
                                    oSyncResult.ErrorMessage += " " + enumErrorMsg.getName();
                                } else {
                                    oSyncResult.ErrorMessage = enumErrorMsg.getName();
                                }
                            }
                        }

                        // Download job reasons if they have not been downloaded in the last 24 hours
                        dtmDueDate = oUser.getLastUpdate_JobReasons();

                        // Reset for the job-reasons check, for the same reason as the earlier
                        // items.
                        lngHoursElapsed = 0;
                        blnNeverDownloaded = false;
                        if (dtmDueDate != null) {
                            lngHoursElapsed = mGetTimeDiffInHours(dtmDueDate);
                        } else {
                            blnNeverDownloaded = true;
                        }

                        // Job reasons are requested on the same rule and reported the same way.
                        if (lngHoursElapsed > 24 || blnNeverDownloaded) {
                            // Request job reasons
                            cGetJobReasons oGetJobReasons = new cGetJobReasons();
                            if (!oGetJobReasons.Send(getContext())) {
                                // job reasons failed to download
                                eResultCodeEnumerator enumErrorMsg;
                                enumErrorMsg = eResultCodeEnumerator.getByEnumID(oGetJobReasons.ErrorCode());
                                if (!TextUtils.isEmpty(oSyncResult.ErrorMessage)) {
                                    oSyncResult.ErrorMessage += " " + enumErrorMsg.getName();
                                } else {
                                    oSyncResult.ErrorMessage = enumErrorMsg.getName();
                                }
                            }
                        }

                        // Download sales call notes
                        cGetSalesCallNotes oSalesCalls = new cGetSalesCallNotes();
                        // Unlike the other downloads, a failure here is not added to the message.
                        // On success, the number of notes whose When is null is stored through
                        // setScheduledVisitCount. For example, 5 notes with 2 lacking a When store
                        // 2, and an empty or null result list stores 0.
                        if (oSalesCalls.Send(getContext())) {
                            List<cSalesCallNote> unScheduledVisits = new ArrayList<>();
                            if (oSalesCalls.results != null && oSalesCalls.results.size() > 0) {
                                for (cSalesCallNote oNote : oSalesCalls.results) {
                                    if (oNote.When == null){
                                        unScheduledVisits.add(oNote);
                                    }
                                }
                            }
                            oApplicationData.setScheduledVisitCount(getContext(), unScheduledVisits.size());
                        }

                        // Send engineer KPI report
                        cEngineerKpiReport oEngineerKPIRepport = new cEngineerKpiReport();
                        // The KPI report is sent on every run that reaches this point. A failure
                        // is appended to the error message like the downloads above.
                        if (!oEngineerKPIRepport.Send(getContext())) {
                            eResultCodeEnumerator enumErrorMsg;
                            enumErrorMsg = eResultCodeEnumerator.getByEnumID(oEngineerKPIRepport.ErrorCode());
                            if (!TextUtils.isEmpty(oSyncResult.ErrorMessage)) {
                                oSyncResult.ErrorMessage += " " + enumErrorMsg.getName();
                            } else {
                                oSyncResult.ErrorMessage = enumErrorMsg.getName();
                            }
                        }
                    }
                } else {
                    // The installed version is too old, so nothing was synced. ErrorCode keeps its
                    // default, so the auth check below does not fire.
                    oSyncResult.IsNewVersionAvailable = true;
                }

                // Only mPerformSync sets ErrorCode. The reference-data steps change only the
                // message, so this check sees only failures from the main sync.
                boolean blnAuthError = false;
                // The listed codes, taken from two different enums and including TASK_NOT_FOUND,
                // mark the run as an authentication failure. Any other non-zero code is treated as
                // an ordinary error.
                if (oSyncResult.ErrorCode != 0) {
                    if (oSyncResult.ErrorCode == eResultCodeEnumerator.USER_ID_NOT_FOUND.getEnumID()) {
                        blnAuthError = true;
                    } else if (oSyncResult.ErrorCode == eErrorCodeTypeEnumerator.USER_NOT_FOUND.getCode()) {
                        blnAuthError = true;
                    } else if (oSyncResult.ErrorCode == eResultCodeEnumerator.PASSWORD_INCORRECT.getEnumID()) {
                        blnAuthError = true;
                    } else if (oSyncResult.ErrorCode == eResultCodeEnumerator.AUTH_KEY_INVALID.getEnumID()) {
                        blnAuthError = true;
                    } else if (oSyncResult.ErrorCode == eResultCodeEnumerator.DEVICE_KEY_INVALID.getEnumID()) {
                        blnAuthError = true;
                    } else if (oSyncResult.ErrorCode == eResultCodeEnumerator.TASK_NOT_FOUND.getEnumID()) {
                        blnAuthError = true;
                    } else if (oSyncResult.ErrorCode == eResultCodeEnumerator.USER_LACK_SECURITY_PERMISSION.getEnumID()) {
                        blnAuthError = true;
                    }
                }

                // Other error codes leave this flag untouched, so an earlier authentication
                // failure is not cleared here.
                if (blnAuthError) {
                    // Set that the application needs to be unlocked by the current user
                    cUser.SharedUser(getContext()).setSyncAuthenticationFailure(true, getContext());
                }

                // Cleared before onSyncComplete fires, so a listener that calls getIsSyncRunning
                // or StartSyncImmediately from the callback sees that no sync is running.
                mblnSyncIsRunning = false;

                // Fire event to say sync has completed
                synchronized (mlstSyncEventListeners) {
                    // onSyncComplete is delivered even after a partial failure, with ErrorMessage
                    // describing what failed.
                    for (iSyncEventListener _listener : mlstSyncEventListeners) {
                        try {
                            _listener.onSyncComplete(oSyncResult);
                        } catch (Exception ex) {
                            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onSyncComplete error in listener", getContext(), ex);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Reached only by exceptions that escape the try, such as a failure in
            // mDownloadMediaFileList or the GPS interval parse. Listeners get no onSyncComplete on
            // this path.
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onPerformSync", getContext(), ex);
            // Cancel the active notification
            HideNotification(getContext());
        } finally {
            // Runs on every path, so an exception can never leave the adapter marked as running.
            mblnSyncIsRunning = false;
        }
    }

    @Override
    public void onSyncCanceled() {
        // The framework calls this to cancel. Only the flag is set; the running sync notices it at
        // its next checkpoint.
        super.onSyncCanceled();
        mblnSyncShouldStop = true;
    }

    @Override
    public void onSyncCanceled(Thread thread) {
        // The per-thread cancel variant is handled the same way.
        super.onSyncCanceled(thread);
        mblnSyncShouldStop = true;
    }

    /**
     * Runs onPerformSync directly on the calling thread and blocks until it returns. It uses the
     * first account of the app's type, the same expedited, manual, no-retry extras as
     * StartSyncImmediately, and a null provider. With no account, nothing happens.
     */
    public void forceManualSync(Context oContext) {

        cSyncUpdateResult oSyncResult = new cSyncUpdateResult();
        AccountManager oAccountManager = AccountManager.get(oContext);
        SyncResult syncResult = new SyncResult();
        // Check for errors
        Account[] oAccountArray = oAccountManager.getAccountsByType(oContext.getString(R.string.ACCOUNT_TYPE));
        if (oAccountArray != null && oAccountArray.length > 0) {
            // Manually request the sync from the server
            Bundle settingsBundle = new Bundle();
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, true);
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            // A fresh SyncResult has syncAlreadyInProgress false, so only the static running flag
            // can stop this call from overlapping a framework-started sync.
            onPerformSync(oAccountArray[0], settingsBundle, oContext.getString(R.string.CONTENT_AUTHORITY_WORKFLOW), null, syncResult);
        }
    }

    /**
     * Sets the stop flag and then waits for moThreadingLock, which a running sync holds for its
     * whole run. While it waits, the sync sees the flag at its next checkpoint. Once the lock is
     * free the flag is cleared again, so later syncs start normally.
     */
    public static void stop() {
        mblnSyncShouldStop = true;
        synchronized (moThreadingLock) {
            // Clear the sync stop flag
            mblnSyncShouldStop = false;
            synchronized (mlstSyncEventListeners){
                mblnSyncShouldStop = false;
            }
        }
    }

    /**
     * Unlike forceManualSync, this only queues a request with the framework. The sync later
     * arrives through onPerformSync on the framework's thread. It returns true when a request was
     * made and false when no account of the app's type exists.
     */
    public static boolean StartSyncImmediately(Context oContext){
        // Get the correct account
        AccountManager oAccountManager = AccountManager.get(oContext);
        Account[] oAccountArray = oAccountManager.getAccountsByType(oContext.getString(R.string.ACCOUNT_TYPE));
        // Check for errors
        if (oAccountArray!= null && oAccountArray.length > 0) {
            // Manually request the sync from the server
            Bundle settingsBundle = new Bundle();
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, true);
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            // Only the first account is synced. The manual and expedited extras ask the framework
            // to run it now, regardless of auto-sync settings, and do-not-retry stops it from
            // being rescheduled after a failure.
            ContentResolver.requestSync(oAccountArray[0], oContext.getString(R.string.CONTENT_AUTHORITY_WORKFLOW), settingsBundle);
            return true;
        }
        return false;
    }

    /**
     * Registration is idempotent: the contains check means a listener is added once, however often
     * it registers. The list is created lazily if no adapter has been constructed yet.
     */
    public static void setOnSyncEventListener(iSyncEventListener oListener) {
        if (mlstSyncEventListeners == null){
            mlstSyncEventListeners = new ArrayList<>();
        }
        synchronized (mlstSyncEventListeners){
            if (!mlstSyncEventListeners.contains(oListener)){
                mlstSyncEventListeners.add(oListener);
            }
        }
    }

    public static void removeOnSyncEventListener(iSyncEventListener oListener){
        if (mlstSyncEventListeners != null){
            synchronized (mlstSyncEventListeners){
                // ArrayList.remove(Object) removes only the first match, so the loop runs until
                // every copy of the listener is gone.
                while (mlstSyncEventListeners.contains(oListener)){
                    mlstSyncEventListeners.remove(oListener);
                }
            }
        }
    }

    /**
     * Same idempotent, lazily created registration as the event listeners, but for the control
     * delegates list.
     */
    public static void registerSyncControlDelegate(iSyncControlDelegate oDelegate){
        if (mlstSyncControlDelegates == null){
            mlstSyncControlDelegates = new ArrayList<>();
        }
        synchronized (mlstSyncControlDelegates){
            if (!mlstSyncControlDelegates.contains(oDelegate)){
                mlstSyncControlDelegates.add(oDelegate);
            }
        }
    }

    public static void unregisterSyncControlDelegate(iSyncControlDelegate oDelegate){
        if (mlstSyncControlDelegates != null){
            synchronized (mlstSyncControlDelegates){
                // Removes every occurrence, since each remove call drops only the first one.
                while (mlstSyncControlDelegates.contains(oDelegate)){
                    mlstSyncControlDelegates.remove(oDelegate);
                }
            }
        }
    }

    /**
     * Caches the package versionName. If the package lookup fails, the SDK level is cached
     * instead, for example "33" on API 33, so the value is never left null by this path.
     */
    public static String getMobileAppVersion(Context oContext){
        if (mstrMobileAppVersion == null || mstrMobileAppVersion.length() == 0){
            try {
                mstrMobileAppVersion = oContext.getPackageManager().getPackageInfo(oContext.getPackageName(), 0 ).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Unable to get package version", e);
                mstrMobileAppVersion = String.valueOf(Build.VERSION.SDK_INT);
            }
        }
        return mstrMobileAppVersion;
    }

    public static String getDeviceId(Context oContext){
        if (mstrDeviceId == null || mstrDeviceId.length() == 0){
            // Reads ANDROID_ID from Settings.Secure. It is queried again while the cached value is
            // null or empty.
            mstrDeviceId = Settings.Secure.getString(oContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return  mstrDeviceId;
    }

    /**
     * Returns null when nothing is stored, because 0 is the default and is treated as unset. After
     * the first stored value is read it is kept in memory, and later calls do not read preferences
     * again.
     */
    public static Date getLastSyncDate(Context oContext){
        if (mdtmLastSyncDate == null){
            SharedPreferences oSettings = oContext.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE);
            long lngTime = oSettings.getLong(kPREFS_KEY_LAST_SYNC_DATE, 0);
            if (lngTime > 0){
                mdtmLastSyncDate = new Date(lngTime);
            }
        }
        return mdtmLastSyncDate;
    }

    /**
     * Writes only when the date differs from the cached one, and updates the cache first. commit()
     * saves synchronously on the calling thread, so the value is on disk when this returns.
     */
    public static void setLastSyncDate(Context oContext, Date dtmDate) {
        if (mdtmLastSyncDate == null
                || !dtmDate.equals(mdtmLastSyncDate)) {
            mdtmLastSyncDate = dtmDate;
            // Initialise the shared preferences
            SharedPreferences oSettings = oContext.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor backgroundSyncEditor = oSettings.edit();
            backgroundSyncEditor.putLong(kPREFS_KEY_LAST_SYNC_DATE, dtmDate.getTime());
            backgroundSyncEditor.commit();
        }
    }

    /**
     * Read by code outside this class to learn whether a cancel has been requested.
     */
    public static boolean getSyncShouldStop(){
        return mblnSyncShouldStop;
    }

    /**
     * Cancels whatever currently uses the shared sync id: progress, the version check or product
     * download.
     */
    public static void HideNotification(Context oContext) {
        NotificationManager oNotifyManager =  (NotificationManager) oContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancel the sync notification
        oNotifyManager.cancel(kNOTIFCATION_KEY_SYNC);
    }

    /**
     * Forwards a network change to every listener. It does nothing when no listener list has been
     * created yet.
     */
    public static void NetworkStateChanged(Context oContext){
        if (mlstSyncEventListeners == null){
            return;
        }
        synchronized (mlstSyncEventListeners){
            for (iSyncEventListener _listener : mlstSyncEventListeners){
                try {
                    _listener.onNetworkStateChanged();
                }catch(Exception ex){
                    cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onSyncStart error in listener", oContext, ex);
                }
            }
        }
    }

    /**
     * Uses -1 as the icon, which the final overload reads as keeping the builder's current small
     * icon.
     */
    private void mNotification(int intMaxProgress, int intProgress, boolean blnIndeterminate, int intMessageResId, NotificationCompat.Builder oBuilder, NotificationManager oNotifyManager) {
        mNotification (intMaxProgress, intProgress, blnIndeterminate, intMessageResId, oBuilder, oNotifyManager, -1);
    }

    /**
     * Resolves the message resource to text before posting.
     */
    private void mNotification(int intMaxProgress, int intProgress, boolean blnIndeterminate, int intMessageResId, NotificationCompat.Builder oBuilder, NotificationManager oNotifyManager, int intDrawableResource) {
        mNotification(intMaxProgress,
                intProgress,
                blnIndeterminate,
                getContext().getString(intMessageResId),
                oBuilder,
                oNotifyManager,
                intDrawableResource);
    }

    /**
     * Does nothing when either the builder or the manager is null. An indeterminate bar passes 0/0
     * and ignores the given values. Each post uses the same id, so the notification is updated in
     * place, for example showing 30 of 100 for a 30% step.
     */
    private void mNotification(int intMaxProgress, int intProgress, boolean blnIndeterminate, String strMessage, NotificationCompat.Builder oBuilder, NotificationManager oNotifyManager, int intDrawableResource) {
        if (oBuilder != null && oNotifyManager != null) {
            // Set the progress indicator
            if (blnIndeterminate == true) {
                oBuilder.setProgress(0, 0, blnIndeterminate);
            } else {
                oBuilder.setProgress(intMaxProgress, intProgress, blnIndeterminate);
            }

            // Set the text for the body of the notification
            oBuilder.setContentText(strMessage);

            if (intDrawableResource != -1){
                oBuilder.setSmallIcon(intDrawableResource);
            }

            // set the notification
            oNotifyManager.notify(kNOTIFCATION_KEY_SYNC, oBuilder.build());
        }
    }

    /**
     * Maps the exception type onto SyncResult stats, which the framework reads to judge the run.
     * numIoExceptions counts as a soft error and numParseExceptions as a hard error. The plain
     * Exception thrown by mPerformSync for web-service failures falls into the final branch.
     */
    private void handleException(String strAuthtoken, Exception ex, SyncResult syncResult){
        // Write the exception to the google analytics
        cApplicationData.LogExceptionInGoogleAnalytics(TAG, "mPerformSync", getContext(), ex);

        // set the sync error to signal to the OS that it should back off for a period of time
        if (ex instanceof AuthenticatorException) {
            // Authentication failures are counted as parse exceptions, making them hard errors for
            // the framework.
            syncResult.stats.numParseExceptions++;
        } else if (ex instanceof OperationCanceledException) {
            // Do not register an error because this implies we are not authenticated
        } else if (ex instanceof IOException) {
            // IO failures are counted as soft errors, which the framework treats as recoverable.
            syncResult.stats.numIoExceptions++;
        } else if (ex instanceof ParseException) {
            syncResult.stats.numParseExceptions++;
        } else if (ex instanceof JSONException) {
            syncResult.stats.numParseExceptions++;
        } else {
            syncResult.stats.numParseExceptions++;
        }
    }

    /*
    * Specify the code you want to run in the sync adapter. The entire
    * sync process is coded here
    */
    public synchronized cSyncUpdateResult mPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // The result starts with ErrorCode 0 and an empty message. Early returns leave Success
        // false and the message empty. Each failing step sets ErrorCode when it has one and throws
        // an Exception carrying strError, and the catch copies strError into ErrorMessage. The
        // sync notification is always cancelled in finally.
        cSyncUpdateResult oResult = new cSyncUpdateResult();
        // Reset the error
        oResult.ErrorCode = 0;
        oResult.ErrorMessage = "";

        // Error text for the thrown exceptions. Some branches append to it and others reset it to
        // "Error: " first. For example, a hose register upload failure yields "Error: " followed
        // by the cached list's ErrorMessage.
        String strError = "Error: ";
        // Stays null if the token request itself throws. It is passed to handleException along
        // with the exception.
        String strAuthtoken = null;
        try {

            // *******************************************************
            // Initialisation starts here
            // *******************************************************

            // Check for connectivity, do nothing if there is not connectivity
            boolean blnIsConnected = cHTTPHelper.checkConnectivity(getContext());
            // With no connectivity, the method returns before any notification is posted. Success
            // is false and the message is empty.
            if (blnIsConnected == false) {
                return oResult;
            }

            // If sync is stopping then exit
            if (mblnSyncShouldStop == true) {
                return oResult;
            }

            // IsManual is read from the extras, so extras must be non-null. Both entry points in
            // this class pass a bundle.
            oResult.IsManual = extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false);

            // Initialise the notification manager
            NotificationManager oNotifyManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);

            // Create the resultIntent to open the Loading page of the application
            Intent resultIntent = new Intent(getContext(), FrmLoadingActivity.class);
            // The back stack lets a tap on the notification open FrmLoadingActivity with its
            // parent activities beneath it. FLAG_IMMUTABLE is required for PendingIntents on
            // recent Android versions, and FLAG_UPDATE_CURRENT refreshes an existing PendingIntent
            // with the same request code.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getContext());
            // Adds the back stack for the Intent
            stackBuilder.addParentStack(FrmLoadingActivity.class);
            // Adds the Intent to the top of the stack
            stackBuilder.addNextIntent(resultIntent);
            // Set the callback to the resultIntent
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                    kNOTIFCATION_KEY_SYNC,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );

            ((cMyApp) getContext()).CreateDefaultNotificationChannel();

            // Build the initial notification
            NotificationCompat.Builder oBuilder = new NotificationCompat.Builder(getContext(), getContext().getString(R.string.NOTIFICATION_DEFAULT_CHANNEL_ID));
            // Set the title of the notification
            oBuilder.setContentTitle(getContext().getString(R.string.notification_sync_title));
            // The ticker and content intent are set once here; later mNotification calls change
            // only the progress, text and icon.
            oBuilder.setTicker(getContext().getString(R.string.notification_ticker));
            oBuilder.setContentIntent(resultPendingIntent);
            // Set that the notification is not cancelable
            oBuilder.setOngoing(true);
            // Overall progress steps: 0 while authenticating, 10 while uploading, +10 for product
            // changes, +10 for the stock check, +10 for the download phase, +10 more if jobs are
            // refreshed, then +20 for details and +20 for images, ending at 100. For example: 40 →
            // 60 → 80 → 100 without a job refresh, or 50 → 70 → 90 → 100 with one.
            oResult.ProgressPrec = 0;
            // set the notification
            mNotification(100, oResult.ProgressPrec, false, R.string.notification_authenticating_account, oBuilder, oNotifyManager, android.R.drawable.stat_notify_sync);
            // Update the notification
            mUpdateSyncProgress(oResult);

            // *******************************************************
            // Initialisation ends here
            // *******************************************************

            // Get an authtoken from the AccountManager
            strAuthtoken = moAccountManager.blockingGetAuthToken(
                    account,
                    getContext().getString(R.string.AUTH_TOKEN_TYPE_URL),
                    true
            );

            // The token request above can block while the account authenticator responds, so the
            // stop flag is checked again before any upload starts.
            if (mblnSyncShouldStop == true) {
                return oResult;
            }

            // One resolver is used for all job reads and writes below, so every job is loaded and
            // saved through the same path.
            final ContentResolver oContentResolver = getContext().getContentResolver();

            // The upload icon is shown while cached items are sent.
            oResult.ProgressPrec = 10;
            mNotification(100, oResult.ProgressPrec, false, R.string.notification_uploading_data, oBuilder, oNotifyManager, android.R.drawable.stat_sys_upload);
            mUpdateSyncProgress(oResult);

            // *********** CACHED ACTIONS ***************
            oResult.Message = "Cache Action upload Start";
            // mShowProgressMessage passes the result to listeners only, so these step messages
            // reach the UI but not the notification text.
            mShowProgressMessage(oResult, oBuilder, oNotifyManager);
            // Upload all items left in buffer
            cCachedActionList oCachedActions = new cCachedActionList();
            // The outcome of this upload does not stop the sync, unlike the hose register upload
            // that follows.
            oCachedActions.SendCachedActions(getContext());
            // *********** CACHED ACTIONS ***************

            // *********** CACHED HOSE REGISTER ***************
            oResult.Message = "Cache Action Hose Register upload Start";
            mShowProgressMessage(oResult, oBuilder, oNotifyManager);
            // Upload all items left in buffer
            if (!oCachedActions.SendHoseRegisterCachedItems(getContext())) {
                oResult.ErrorCode = oCachedActions.ErrorCode;
                strError += oCachedActions.ErrorMessage;
                throw new Exception(strError);
            }
            // *********** CACHED HOSE REGISTER ***************

            cUser oUser = cUser.SharedUser(getContext());

            // Only refresh the local database if no other refresh is running
            if (!mblnSyncIsLocalDBRefreshInProgress) {
                // The try/finally clears the refresh flag on every exit, including the early
                // return after the rep-update check and any thrown error.
                try {
                    mblnSyncIsLocalDBRefreshInProgress = true;
                    // *********** PRODUCT CHANGES ***************
                    oResult.ProgressPrec += 10;
                    mNotification(100, oResult.ProgressPrec, false, R.string.notification_product_changes, oBuilder, oNotifyManager, android.R.drawable.stat_sys_download);
                    mUpdateSyncProgress(oResult);

                    // The same application-data object is used later for the image download
                    // settings and the worker and alarm scheduling.
                    cApplicationData oApplicationData = cApplicationData.sharedApplicationData(getContext());

                    // Download product changes if the products database has been previously downloaded
                    if (oApplicationData.IsProductsDBDownloaded(getContext()) == true) {
                        // The last download time is stored as "yyyy-MM-dd HH:mm:ss" text and
                        // parsed with the UK locale. Unparseable text throws
                        // java.text.ParseException, which handleException counts as a parse error.
                        String strLastTime = oApplicationData.getLastProductsDownloadTime(getContext());

                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
                        Date dtmLastTime = dateFormat.parse(strLastTime);
                        long lngHoursElapsed = mGetTimeDiffInHours(dtmLastTime);

                        oResult.Message = "Product sync since last time";
                        mShowProgressMessage(oResult, oBuilder, oNotifyManager);

                        // The flag is cleared before the request, so a failed request still leaves
                        // it false.
                        oApplicationData.DoProductUpdateOnSync = false;
                        // Download all product changes
                        cProductChanges oProductChanges = new cProductChanges();
                        // Request changes
                        if (!oProductChanges.Send(strLastTime, getContext())) {
                            // Builds a message such as "Error: Product Changes: <service error>"
                            // and aborts the sync. The ": <error>" part is added only when the
                            // service supplied text.
                            oResult.ErrorCode = oProductChanges.ErrorCode();
                            strError += "Product Changes";
                            if (!TextUtils.isEmpty(oProductChanges.Error())) {
                                strError += ": " + oProductChanges.Error();
                            }
                            throw new Exception(strError);
                        }

                        // Update the products table
                        oResult.Message = "Product sync in progress";
                        mShowProgressMessage(oResult, oBuilder, oNotifyManager);

                        int intGrandTotal = 0;
                        if (oProductChanges.Products() != null) {
                            intGrandTotal = oProductChanges.Products().size();
                        }
                        // Opened through the shared manager and closed in finally, so each open is
                        // paired with a close even if a save throws.
                        SQLiteDatabase oDB = cDatabaseManager.getInstance(getContext()).openDatabase();
                        try {
                            // Rows flagged IsDeleted are removed and all others are saved. Each
                            // row also notifies listeners.
                            for (cStockLevelItem oProductChange : oProductChanges.Products()) {
                                if (oProductChange.IsDeleted == true) {
                                    oProductChange.deleteFromDatabase(oDB);
                                } else {
                                    oProductChange.saveToDatabase(oDB);
                                }
                                oResult.Message = "Product sync in progress " + 0 + "%";
                                mShowProgressMessage(oResult, oBuilder, oNotifyManager);
                            }
                        } finally {
                            cDatabaseManager.getInstance(getContext()).closeDatabase();
                        }

                        // Update the last product download time
                        oResult.Message = "Product last sync time set to now";
                        mShowProgressMessage(oResult, oBuilder, oNotifyManager);
                        // The server time from this response is stored, so the next request asks
                        // only for changes made after it.
                        oApplicationData.setProductsDBTime(oProductChanges.Time(), getContext());
                    }

                    // *********** PRODUCT CHANGES ***************

                    // *********** STOCK CHECK ***************
                    oResult.ProgressPrec += 10;

                    // The stock-check request is skipped while a stock check is in progress or
                    // ask-me-later is set. Otherwise a failed request aborts the sync.
                    if (!oUser.IsStockCheckInProgress && !oUser.getStockCheckAskMeLater()){
                        // Request whether a stock check is due
                        oResult.Message = "Request Stock Check Due";
                        mShowProgressMessage(oResult, oBuilder, oNotifyManager);
                        cStockCheckDue oStockCheckDue = new cStockCheckDue();
                        // Request the stock check
                        if (!oStockCheckDue.Send(getContext())) {
                            oResult.ErrorCode = oStockCheckDue.ErrorCode();
                            strError += "Stock Check Due";
                            if (!TextUtils.isEmpty(oStockCheckDue.Error())) {
                                strError += ": " + oStockCheckDue.Error();
                            }
                            throw new Exception(strError);
                        }

                        // When a check is due, its SCID, product list and show flag are stored for
                        // the UI. When none is due, all three are cleared so that an earlier due
                        // check does not remain.
                        if (oStockCheckDue.IsDue()) {
                            oResult.Message = "Stock Check Is Due";
                            mShowProgressMessage(oResult, oBuilder, oNotifyManager);
                            oUser.setStockCheckSCID(oStockCheckDue.SCID(), getContext());
                            oUser.setStockCheckProductList(oStockCheckDue.ProductIDs(), getContext());
                            oUser.setShowStockCheckScreen(oStockCheckDue.IsDue(), getContext());
                        } else {
                            oResult.Message = "Stock Check Upto date";
                            mShowProgressMessage(oResult, oBuilder, oNotifyManager);
                            oUser.setShowStockCheckScreen(false, getContext());
                            oUser.setStockCheckSCID(null, getContext());
                            oUser.setStockCheckProductList(null, getContext());
                        }
                    }

                    // *********** STOCK CHECK ***************

                    oResult.ProgressPrec += 10;
                    // Progress reaches 40 here before the rep-update request.
                    mNotification(100, oResult.ProgressPrec, false, R.string.notification_downloading_data, oBuilder, oNotifyManager, android.R.drawable.stat_sys_download);
                    mUpdateSyncProgress(oResult);

                    oResult.Message = "Request check for update";
                    mShowProgressMessage(oResult, oBuilder, oNotifyManager);
                    // Asks the server whether anything changed since the user's last update date.
                    // The response supplies ServerDate and RefreshJobs, which drive the rest of
                    // the run.
                    cCheckForRepUpdate oCheckForRepUpdate = new cCheckForRepUpdate();
                    // Request the update
                    if (!oCheckForRepUpdate.Send(cUser.getRepID(getContext()), oUser.getLastUpdate(), getContext())) {
                        // set the notification
                        mNotification(100, 100, false, R.string.notification_sync_failed, oBuilder, oNotifyManager);
                        // Message rules: Error() text comes first, then "code - ErrorMsg" if
                        // present, and a fixed label only when both are empty. For example, an
                        // empty Error() with ErrorMsg "X" and code 7 gives "Error: 7 - X".
                        strError = "Error: ";
                        if (!TextUtils.isEmpty(oCheckForRepUpdate.Error())) {
                            strError += oCheckForRepUpdate.Error();
                        }

                        if (!TextUtils.isEmpty(oCheckForRepUpdate.ErrorMsg())) {
                            strError += oCheckForRepUpdate.ErrorCode() + " - " + oCheckForRepUpdate.ErrorMsg();
                        }

                        if (TextUtils.isEmpty(oCheckForRepUpdate.Error()) && TextUtils.isEmpty(oCheckForRepUpdate.ErrorMsg())) {
                            strError += "Check for rep update";
                        }
                        oResult.ErrorCode = oCheckForRepUpdate.ErrorCode();
                        throw new Exception(strError);
                    }

                    // A request that succeeds at transport level can still return a non-zero
                    // server error code, which is handled exactly like a failed send.
                    if (oCheckForRepUpdate.ErrorCode() != 0) {
                        // set the notification
                        mNotification(100, 100, false, R.string.notification_sync_failed, oBuilder, oNotifyManager);
                        strError = "Error: ";
                        if (!TextUtils.isEmpty(oCheckForRepUpdate.Error())) {
                            strError += oCheckForRepUpdate.Error();
                        }

                        if (!TextUtils.isEmpty(oCheckForRepUpdate.ErrorMsg())) {
                            strError += oCheckForRepUpdate.ErrorCode() + " - " + oCheckForRepUpdate.ErrorMsg();
                        }

                        if (TextUtils.isEmpty(oCheckForRepUpdate.Error()) && TextUtils.isEmpty(oCheckForRepUpdate.ErrorMsg())) {
                            strError += "Check for rep update";
                        }
                        oResult.ErrorCode = oCheckForRepUpdate.ErrorCode();
                        throw new Exception(strError);
                    }

                    // Save the server time
                    cServerTime.setServerTime(oCheckForRepUpdate.ServerDate, getContext());

                    // *******************************************************
                    // End the method if the sync has been stopped
                    // *******************************************************
                    if (mblnSyncShouldStop == true) {
                        // A stop requested during the earlier steps returns here. The finally
                        // block clears the refresh flag, and Success stays false.
                        return oResult;
                    }

                    // *******************************************************
                    // Download job list if there is one there
                    // *******************************************************
                    cJobList oDownloadedJobs;
                    cJobList oLocalJobs;
                    // Counts of newly seen jobs and inspections, used after the job steps to
                    // notify the user.
                    int intNewJobCount = 0;
                    int intNewInspectionCount = 0;

                    // The static cJobList flag keeps two job-list updates from running at once.
                    // When it is set, the job, details and image steps are skipped, and the run
                    // still saves the last update time.
                    if (cJobList.JobListUpdateInProgress != true) {
                        try {
                            // The flag is reset in the matching finally, so an exception in any
                            // job step cannot leave it set.
                            cJobList.JobListUpdateInProgress = true;

                            // RefreshJobs from the server decides between downloading a new job
                            // list and reprocessing the jobs already stored locally (the else
                            // branch).
                            if (oCheckForRepUpdate.RefreshJobs == true) {
                                oResult.ProgressPrec += 10;
                                mNotification(100, oResult.ProgressPrec, false, R.string.notification_downloading_jobs, oBuilder, oNotifyManager);
                                mUpdateSyncProgress(oResult);

                                oResult.Message = "Job List Refresh process started";
                                mShowProgressMessage(oResult, oBuilder, oNotifyManager);
                                // The local list is loaded before the download, so that local-only
                                // values can be copied onto the downloaded jobs before they are
                                // saved.
                                oDownloadedJobs = new cJobList();
                                // NOTE : load job list from DB in the same context as the items are saved. Otherwise it can cause inconsistent behaviour.
                                oLocalJobs = new cJobList(); // Load job list from the database
                                oLocalJobs.LoadFromDB(oContentResolver);
                                // If the last date is default minimum
                                if (cServerTime.IsDateDefaultMinimum(oUser.getLastUpdate_JobList())){
                                    // Set the date to the update day
                                    cUser.SharedUser(getContext()).setLastUpdate_JobList(oCheckForRepUpdate.ServerDate, getContext());
                                }
                                // Request the jobs changed since the last job list update
                                if (!oDownloadedJobs.Download(cUser.getRepID(getContext()), oUser.getLastUpdate_JobList(), getContext())) {
                                    // If the download fails, the message is built from Error(),
                                    // then "code - ErrorMsg", then a fixed "Job list" label when
                                    // both are empty, and the sync is aborted with the service's
                                    // error code.
                                    if (!TextUtils.isEmpty(oDownloadedJobs.Error())) {
                                        strError = "Error: " + oDownloadedJobs.Error();
                                    }

                                    if (!TextUtils.isEmpty(oDownloadedJobs.ErrorMsg())) {
                                        strError += oDownloadedJobs.ErrorCode() + " - " + oDownloadedJobs.ErrorMsg();
                                    }

                                    if (TextUtils.isEmpty(oDownloadedJobs.Error()) && TextUtils.isEmpty(oDownloadedJobs.ErrorMsg())) {
                                        strError += "Job list";
                                    }
                                    oResult.ErrorCode = oDownloadedJobs.ErrorCode();
                                    throw new Exception(strError);
                                }

                                // Each local job is matched against the downloaded list by job
                                // number, ignoring case. A match copies selected local values onto
                                // the downloaded job, and a local job with no match is deleted
                                // together with its files and rows.
                                oResult.Message = "Update/Delete Old jobs";
                                mShowProgressMessage(oResult, oBuilder, oNotifyManager);

                                // Compare local jobs with the downloaded job list
                                for (cJobItem oLocalJob : oLocalJobs.Jobs) {
                                    // Local jobs with an empty number are neither merged nor
                                    // deleted.
                                    if (!TextUtils.isEmpty(oLocalJob.Number)) {
                                        boolean blnJobFound = false;
                                        for (cJobItem oNewJob : oDownloadedJobs.Jobs) {
                                            if (!TextUtils.isEmpty(oLocalJob.Number)) {
                                                if (!TextUtils.isEmpty(oNewJob.Number)) {
                                                    // For example, local "ab12" matches downloaded
                                                    // "AB12". The loop breaks at the first match, so a
                                                    // duplicate number in the download receives no
                                                    // merged values.
                                                    if (oLocalJob.Number.equalsIgnoreCase(oNewJob.Number)) {
                                                        oResult.Message = "Updating job " + oLocalJob.Number;
                                                        mShowProgressMessage(oResult, oBuilder, oNotifyManager);

                                                        // Only update some fields from the server
                                                        // The the duration of the job
                                                        oNewJob.Duration = oLocalJob.Duration;
                                                        // For a job that is active on the device, the local
                                                        // update date and time are kept. This also affects
                                                        // the details check later, which compares against
                                                        // the job's updated date.
                                                        if (oLocalJob.getStatus() == eJobStatusTypeEnumerator.APP_ACTIVE){
                                                            oNewJob.Dateupd = oLocalJob.Dateupd;
                                                            oNewJob.Timeupd = oLocalJob.Timeupd;
                                                        }
                                                        // The engineer can update the estimate duration so it should not be overwritten
                                                        oNewJob.EstimateDuration = oLocalJob.EstimateDuration;
                                                        // The ETA of the job
                                                        oNewJob.ETA = oLocalJob.ETA;
                                                        // keep the local values while there are changes still to be uploaded
                                                        if (oLocalJob.HasCacheItemsToUpload(getContext())) {
                                                            // While the job still has cached changes waiting to
                                                            // upload, the local status, completion, update and
                                                            // timeout values and the title replace the server's
                                                            // copies, so the device's pending edits are not
                                                            // lost.
                                                            oNewJob.setStatus(oLocalJob.getStatus());
                                                            oNewJob.Compdate = oLocalJob.Compdate;
                                                            oNewJob.Dateupd = oLocalJob.Dateupd;
                                                            oNewJob.Timeupd = oLocalJob.Timeupd;
                                                            oNewJob.Timeout = oLocalJob.Timeout;
                                                            oNewJob.Title = oLocalJob.Title;
                                                        }
                                                        // Set that a job was found
                                                        blnJobFound = true;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        // The job was not found
                                        if (blnJobFound == false) {
                                            // A local job missing from the downloaded list is
                                            // removed: its job, oil spill and signature image
                                            // folders, its job folder, its product, image and
                                            // detail rows, and then the job row itself.
                                            oResult.Message = "Deleting job " + oLocalJob.Number;
                                            mShowProgressMessage(oResult, oBuilder, oNotifyManager);

                                            // Delete all images associated with the job
                                            // Get the job folder
                                            File oPhotoFolder = cUser.GetImageTypeFolderForJob(oLocalJob.Number, eImageType.JOB);
                                            // File.delete fails on a directory that still has
                                            // entries, so non-empty folders are emptied
                                            // recursively before the folder itself is deleted.
                                            if (oPhotoFolder.exists() == true && oPhotoFolder.isDirectory() == true) {
                                                if (oPhotoFolder.list() != null && oPhotoFolder.list().length > 0) {
                                                    cFile.deleteRecursive(oPhotoFolder);
                                                }
                                                // Delete the images folder
                                                oPhotoFolder.delete();
                                            }

                                            // Delete all spill images associated with the job
                                            // Get the job folder
                                            oPhotoFolder = cUser.GetImageTypeFolderForJob(oLocalJob.Number, eImageType.OIL_SPILL);
                                            if (oPhotoFolder.exists() == true && oPhotoFolder.isDirectory() == true) {
                                                if (oPhotoFolder.list() != null && oPhotoFolder.list().length > 0) {
                                                    cFile.deleteRecursive(oPhotoFolder);
                                                }
                                                // Delete the job folder
                                                oPhotoFolder.delete();
                                            }

                                            // Delete all signature images associated with the job
                                            // Get the job folder
                                            oPhotoFolder = cUser.GetImageTypeFolderForJob(oLocalJob.Number, eImageType.SIGNATURE);
                                            if (oPhotoFolder.exists() == true && oPhotoFolder.isDirectory() == true) {
                                                if (oPhotoFolder.list() != null && oPhotoFolder.list().length > 0) {
                                                    cFile.deleteRecursive(oPhotoFolder);
                                                }
                                                // Delete the images folder
                                                oPhotoFolder.delete();
                                            }

                                            // Delete the folder of the job
                                            oPhotoFolder = cUser.GetJobFolder(oLocalJob.Number);
                                            // GetJobFolder can return null, which is checked here,
                                            // unlike the typed image folders above.
                                            if (oPhotoFolder != null && oPhotoFolder.exists() == true && oPhotoFolder.isDirectory() == true) {
                                                if (oPhotoFolder.list() != null && oPhotoFolder.list().length > 0) {
                                                    cFile.deleteRecursive(oPhotoFolder);
                                                }
                                                // Delete the job folder
                                                oPhotoFolder.delete();
                                            }

                                            // Delete the products
                                            oContentResolver.delete(cJobProduct.kCONTENT_URI, cJobProduct.kNAME_OF_COL_JobNumber + "=?", new String[]{oLocalJob.Number});
                                            // Delete all images associated with the job
                                            oContentResolver.delete(cJobImageItem.kCONTENT_URI, cJobImageItem.kNAME_OF_COL_JobNumber + "=?", new String[]{oLocalJob.Number});
                                            // Delete all detail associated with the job
                                            oContentResolver.delete(cJobDetailsItem.kCONTENT_URI, "_id=?", new String[]{oLocalJob.Number});
                                            // delete the job
                                            oLocalJob.DeleteFromDatabase(oContentResolver);
                                        }
                                    }
                                }
                                oResult.Message = "Save Jobs start";
                                mShowProgressMessage(oResult, oBuilder, oNotifyManager);

                                // Set that no transit jobs have been found yet
                                boolean blnTransitJobsExists = false;
                                // Go through all downloaded jobs and make sure the data is saved
                                for (cJobItem oNewJob : oDownloadedJobs.Jobs) {
                                    // Downloaded jobs with an empty number are not saved.
                                    if (!TextUtils.isEmpty(oNewJob.Number)) {
                                        oResult.Message = "Save Job " + oNewJob.Number;
                                        mShowProgressMessage(oResult, oBuilder, oNotifyManager);

                                        cJob oJob = null;
                                        try {
                                            // A failed lookup is swallowed and treated as not
                                            // found. A job counts as new only when no local row
                                            // exists and its status is one of the three listed.
                                            // Numbers starting with "HM" count as inspections, all
                                            // others as jobs.
                                            oJob = cJob.LoadByPKID(oNewJob.Number, oContentResolver);
                                        } catch (Exception ex) { }
                                        // Check if the job is a new job
                                        if (oJob == null &&
                                                (oNewJob.getStatus() == eJobStatusTypeEnumerator.ESTIMATE_NEW_JOB ||
                                                oNewJob.getStatus() == eJobStatusTypeEnumerator.AWAITING_COLLECT_AWAITING_DISPATCH ||
                                                oNewJob.getStatus() == eJobStatusTypeEnumerator.OPEN_ASSIGNED)) {
                                            //Increase the notification if the job is a new job
                                            if (oNewJob.Number.startsWith("HM")) {
                                                intNewInspectionCount++;
                                            } else {
                                                intNewJobCount++;
                                            }
                                        } else if (oNewJob.getStatus() == eJobStatusTypeEnumerator.APP_IN_TRANSIT) {
                                            // Any downloaded job in transit sets the flag that
                                            // decides the GPS tracking mode below.
                                            blnTransitJobsExists = true;
                                        }
                                        // Every downloaded job with a number is saved, including
                                        // those that received local values above, so the merged
                                        // values are written back.
                                        oNewJob.SaveToDatabase(oContentResolver);
                                    }

                                    // This message is set on every pass of the loop, so listeners
                                    // see it after each job.
                                    oResult.Message = "Save Jobs complete";
                                    mShowProgressMessage(oResult, oBuilder, oNotifyManager);
                                }

                                // The GPS status service is started only when the app is visible
                                // and every required permission is granted. Its mode is set to
                                // in-transit when any downloaded job is in transit, and stationary
                                // otherwise.
                                if (((cMyApp) getContext().getApplicationContext()).isApplicationVisible()) {
                                    if (blnTransitJobsExists) {
                                        // A job is in transit so put the app into tracking mode
                                        cApplicationData.sharedApplicationData(getContext())
                                                .setInTransit(true);
                                        Intent intent = new Intent(getContext(), GPSStatusService.class);
                                        if (cApplicationData.CheckAllPermissionAvailable(getContext())) {
                                            getContext().startForegroundService(intent);
                                        }
                                    } else {
                                        // No job is in transit so put the app into stationary mode
                                        cApplicationData.sharedApplicationData(getContext())
                                                .setInTransit(false);
                                        Intent intent = new Intent(getContext(), GPSStatusService.class);
                                        if (cApplicationData.CheckAllPermissionAvailable(getContext())) {
                                            getContext().startForegroundService(intent);
                                        }
                                    }
                                }

                                // Update local record of job sync
                                oResult.Message = "Save Last Job Sync Time";
                                mShowProgressMessage(oResult, oBuilder, oNotifyManager);
                                // The sync has completed successfully so write the current server time to prefs
                                oUser.setLastUpdate_JobList(cServerTime.Now(getContext()), getContext());
                            } else {
                                // Get all local jobs so it can be processed
                                oDownloadedJobs = new cJobList();
                                // Without a refresh, the jobs already stored locally go through
                                // the details and image checks instead.
                                oDownloadedJobs.LoadFromDB(oContentResolver);
                            }

                            // Progress for the details phase is added before the loop starts, so
                            // it does not advance per job.
                            oResult.ProgressPrec += 20;
                            mUpdateSyncProgress(oResult);
                            // *******************************************************
                            // Perform checks and updates of job details code below
                            // *******************************************************
                            oResult.Message = "Download Job Details start ";
                            mShowProgressMessage(oResult, oBuilder, oNotifyManager);


                            // Go through all jobs and make sure the details are saved
                            for (cJobItem oNewJob : oDownloadedJobs.Jobs) {
                                // The details loop fetches job details only when needed and stores
                                // the returned machine registries, hose inspections, products and
                                // images for each job.
                                oResult.Message = "Check Job : " + oNewJob.Number;
                                mShowProgressMessage(oResult, oBuilder, oNotifyManager);

                                // only download job details if not empty
                                if (!TextUtils.isEmpty(oNewJob.Number)) {
                                    // Check if the job detail already downloaded
                                    cJobDetailsItem oLocalJobDetails = new cJobDetailsItem();
                                    // Details are skipped when the downloaded job's updated date
                                    // is before the local details date, or the job has pending
                                    // cached uploads. When details exist, active jobs are skipped
                                    // too. For example, local details at 10:00 with a job at 09:30
                                    // are skipped, while a job at 10:00 or 10:30 is fetched.
                                    boolean blnDetailsFound = oLocalJobDetails.loadFromDatabase(oNewJob.Number, oContentResolver);
                                    if (blnDetailsFound == true) {
                                        // Skip the job if it is older than the local details or it has changes still to be uploaded
                                        if ((!oNewJob.getUpdatedDate().after(oLocalJobDetails.getUpdatedDate()) &&
                                                !oNewJob.getUpdatedDate().equals(oLocalJobDetails.getUpdatedDate()))
                                                || oNewJob.HasCacheItemsToUpload(getContext())) {
                                            continue;
                                        }
                                        // Skip active jobs
                                        if (oNewJob.getStatus() == eJobStatusTypeEnumerator.APP_ACTIVE){
                                            continue;
                                        }
                                    }

                                    // Re-posts the notification at the current progress with the
                                    // job-details text.
                                    mNotification(100, oResult.ProgressPrec, false, R.string.notification_downloading_job_details, oBuilder, oNotifyManager);

                                    // Job details not loaded so download job
                                    oResult.Message = "Request Job Details: " + oLocalJobDetails.Number;
                                    mShowProgressMessage(oResult, oBuilder, oNotifyManager);
                                    // fetch the details from the server
                                    cGetJobDetails oGetJobDetails = new cGetJobDetails();
                                    // request the details from the server
                                    if (oGetJobDetails.Send(oLocalJobDetails.Number, getContext())) {

                                        // If the server details lack an update date or time, or
                                        // the job is newer than the local details, the job's own
                                        // updated date is written into them as MM/dd/yyyy and
                                        // HH:mm, provided the job has both parts.
                                        if ((TextUtils.isEmpty(oGetJobDetails.JobDetails.DateUpd) || TextUtils.isEmpty(oGetJobDetails.JobDetails.TimeUpd))
                                                || oNewJob.getUpdatedDate().after(oLocalJobDetails.getUpdatedDate())) {
                                            if ((!TextUtils.isEmpty(oNewJob.Dateupd) && !TextUtils.isEmpty(oNewJob.Timeupd))) {
                                                Date dtmUpdated = oNewJob.getUpdatedDate();
                                                SimpleDateFormat oDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                                                oGetJobDetails.JobDetails.DateUpd = oDateFormat.format(dtmUpdated);
                                                SimpleDateFormat oTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                                                oGetJobDetails.JobDetails.TimeUpd = oTimeFormat.format(dtmUpdated);
                                            }
                                        }
                                        // save the returned job details
                                        if (oGetJobDetails.JobDetails.saveToDatabase(oContentResolver) == true) {

                                            // Registry and inspection rows share one open
                                            // database, which the finally block below closes
                                            // whether or not a save throws.
                                            cDatabaseManager oDBManager = cDatabaseManager.getInstance(getContext());
                                            // Record the start time
                                            Date dtmUpdatedDate;

                                            try {
                                                oResult.Message = "Check Hose Registry of Job " + oLocalJobDetails.Number;
                                                mShowProgressMessage(oResult, oBuilder, oNotifyManager);
                                                // Get the database
                                                SQLiteDatabase oDB = oDBManager.openDatabase();
                                                // Only registries with a positive MRID are stored.
                                                // When a local copy exists, its LocalID is reused,
                                                // so the save replaces that row, and its postcode is
                                                // taken from the local job details. A registry with
                                                // no local id gets Created set to now.
                                                for (int i = 0; i < oGetJobDetails.JobDetails.MachineRegistries.size(); i++) {
                                                    // Create a machine registry object
                                                    cMachineRegistry oMachineRegistry = oGetJobDetails.JobDetails.MachineRegistries.get(i);

                                                    if (oMachineRegistry.MRID > 0) {
                                                        cMachineRegistry oLocalMachineRegistry = cMachineRegistry.LoadByMRID(oMachineRegistry.MRID, oContentResolver);
                                                        if (oLocalMachineRegistry != null) {
                                                            oMachineRegistry.LocalID = oLocalMachineRegistry.LocalID;
                                                            oMachineRegistry.Postcode = oLocalJobDetails.Postcode;
                                                        }

                                                        if (oMachineRegistry.LocalID <= 0) oMachineRegistry.Created = new Date();
                                                        oMachineRegistry.saveToDatabase(oDB);

                                                        // Each hose registry reuses its local row when the
                                                        // HRID is known, and is linked to the machine's
                                                        // LocalID as it stands after the save above.
                                                        for (cHoseRegistry oHoseRegistry : oMachineRegistry.HoseRegistries) {
                                                            cHoseRegistry oLocalHoseRegistry = cHoseRegistry.LoadByHRID(oHoseRegistry.HRID, getContext());
                                                            if (oLocalHoseRegistry != null) {
                                                                oHoseRegistry.LocalID = oLocalHoseRegistry.LocalID;
                                                            }
                                                            oHoseRegistry.LocalMRID = oMachineRegistry.LocalID;
                                                            oHoseRegistry.saveToDatabase(oContentResolver);
                                                        }

                                                        // Create the link object
                                                        cJobMachineRegistry oJobMachineRegistry = new cJobMachineRegistry();
                                                        oJobMachineRegistry.JobNumber = oGetJobDetails.JobDetails.Number;
                                                        oJobMachineRegistry.MRID = oMachineRegistry.LocalID;
                                                        // Check that the job machine registry does not already exist for the job
                                                        if (cJobMachineRegistry.HasJobMachineRegistryForJob(oJobMachineRegistry.JobNumber, oJobMachineRegistry.MRID, oContentResolver) == false) {
                                                            oJobMachineRegistry.saveToDatabase(oDB);
                                                        }
                                                    }
                                                }

                                                oResult.Message = "Check Hose Inspection of Job " + oLocalJobDetails.Number;
                                                mShowProgressMessage(oResult, oBuilder, oNotifyManager);

                                                // Inspections need a job number and a positive MRID.
                                                // An existing local row for the same job and MRID is
                                                // replaced. Otherwise the inspection is linked to
                                                // the local machine registry, if one exists.
                                                for (int i = 0; i < oGetJobDetails.JobDetails.HoseInspections.size(); i++) {
                                                    cJobMachine oJobMachine = oGetJobDetails.JobDetails.HoseInspections.get(i);

                                                    if (!TextUtils.isEmpty(oJobMachine.JobNumber) && oJobMachine.MRID > 0) {
                                                        cJobMachine oLocalJobMachine = cJobMachine.LoadJobMachineForJob(oGetJobDetails.JobDetails.Number, oJobMachine.MRID, oContentResolver);
                                                        if (oLocalJobMachine != null) {
                                                            // Local job exists so update the local ID so it can be replaced
                                                            oJobMachine.LocalID = oLocalJobMachine.LocalID;
                                                        } else {
                                                            // Find the machine registry that it belongs to
                                                            cMachineRegistry oMachineRegistry = cMachineRegistry.LoadByMRID(oJobMachine.MRID, oContentResolver);
                                                            if (oMachineRegistry != null) {
                                                                oJobMachine.LocalMRID = oMachineRegistry.LocalID;
                                                            }
                                                        }

                                                        oJobMachine.saveToDatabase(oDB);

                                                        // Inspections without a positive HRID are not saved.
                                                        // Their local hose link is set only when the hose
                                                        // registry exists locally.
                                                        for (cHoseInspection oHoseInspection : oJobMachine.HoseInspections) {
                                                            if (oHoseInspection.HRID > 0) {
                                                                cHoseRegistry oHoseRegistry = cHoseRegistry.LoadByHRID(oHoseInspection.HRID, getContext());
                                                                if (oHoseRegistry != null) {
                                                                    oHoseInspection.LocalHRID = oHoseRegistry.LocalID;
                                                                }
                                                                oHoseInspection.saveToDatabase(oDB);
                                                            }
                                                        }
                                                    }
                                                }
                                            } finally {
                                                // Closes the database opened for the registry and
                                                // inspection rows.
                                                oDBManager.closeDatabase();
                                            }

                                            // if the job details have an original start date then save it
                                            if (oGetJobDetails.JobDetails.StartedDate() != null) {
                                                // Set the job details and save the change
                                                dtmUpdatedDate = oGetJobDetails.JobDetails.StartedDate();
                                                // Format the date
                                                SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                                                // The start date is stored as dd/MM/yyyy and HH.mm,
                                                // which differs from the MM/dd/yyyy and HH:mm format
                                                // used above for the details update date.
                                                oNewJob.Dateupd = formatDate.format(dtmUpdatedDate);
                                                // Format the time
                                                SimpleDateFormat formatTime = new SimpleDateFormat("HH.mm", Locale.getDefault());
                                                oNewJob.Timeupd = formatTime.format(dtmUpdatedDate);
                                                // save the job again
                                                oNewJob.SaveToDatabase(oContentResolver);
                                            }

                                            // if the job details have an duration then save it
                                            if (oGetJobDetails.JobDetails.DurationOfJob() > 0) {
                                                // Set the job details and save the change
                                                oNewJob.Duration = oGetJobDetails.JobDetails.DurationOfJob();
                                                // save the job again
                                                oNewJob.SaveToDatabase(oContentResolver);
                                            }

                                            // Local products are replaced wholesale only when the
                                            // details are new or the job is newer than the local
                                            // details, and the server sent at least one product.
                                            // An empty or null product list leaves the local
                                            // products unchanged.
                                            if (
                                                    (
                                                            blnDetailsFound == false
                                                                    ||
                                                                    oNewJob.getUpdatedDate().after(oLocalJobDetails.getUpdatedDate())
                                                            ) && oGetJobDetails.JobDetails.Products != null
                                                            && oGetJobDetails.JobDetails.Products.size() > 0
                                            ) {
                                                // loop through local job products and remove them
                                                oResult.Message = "Sync Parts of Job " + oLocalJobDetails.Number;
                                                mShowProgressMessage(oResult, oBuilder, oNotifyManager);
                                                // Every existing product row for the job is deleted
                                                // before the new ones are inserted.
                                                for (cJobProductItem oJobProduct : cJobProductItem.LoadAllForJobNumber(oNewJob.Number, oContentResolver)) {
                                                    // Remove all local products so they can be refreshed
                                                    oJobProduct.DeleteFromDatabase(oContentResolver);
                                                }

                                                //insert all new products for the job
                                                for (cJobProductItem oJobProduct : oGetJobDetails.JobDetails.Products) {
                                                    // Only products with an empty Number and a job
                                                    // number are inserted, each with a newly generated
                                                    // key. Other products in the list are not saved.
                                                    if (TextUtils.isEmpty(oJobProduct.Number) && !TextUtils.isEmpty(oJobProduct.JobNumber)) {
                                                        // load the primary key
                                                        oJobProduct.Number = oJobProduct.GetNextPrimaryKey(oContentResolver);
                                                        oJobProduct.SaveToDatabase(oContentResolver);
                                                    }
                                                }
                                            }

                                            oResult.Message = "Save Details of Job " + oLocalJobDetails.Number;
                                            mShowProgressMessage(oResult, oBuilder, oNotifyManager);

                                            // For completed, paused, auto-failed and queried jobs,
                                            // call values are taken from the products and the
                                            // details are saved again. Jobs without a duration get
                                            // one from the labour charged: Labour 3 with
                                            // MOBD_RoundUp unset gives 3 × 30 = 90, and with 15
                                            // gives 45. intValue truncates, so 2.5 counts as 2.
                                            if (oNewJob.getStatus() == eJobStatusTypeEnumerator.APP_COMPLETED
                                                    || oNewJob.getStatus() == eJobStatusTypeEnumerator.APP_PAUSED
                                                    || oNewJob.getStatus() == eJobStatusTypeEnumerator.AJS_AUTO_FAIL
                                                    || oNewJob.getStatus() == eJobStatusTypeEnumerator.COMPLETE_IN_QUERY
                                            ) {
                                                oGetJobDetails.JobDetails.LoadCallValuesFromProducts();
                                                // save it so it can be matched up with the job products
                                                oGetJobDetails.JobDetails.saveToDatabase(oContentResolver);

                                                // if the job does not have a duration then make up one from labour charged
                                                if (oNewJob.Duration <= 0) {
                                                    // Set the job details and save the change
                                                    // each labour unit is MOBD_RoundUp minutes (30 when unset)
                                                    oNewJob.Duration = oGetJobDetails.JobDetails.Labour.intValue()
                                                            * ((oGetJobDetails.JobDetails.MOBD_RoundUp != null && oGetJobDetails.JobDetails.MOBD_RoundUp > 0) ? oGetJobDetails.JobDetails.MOBD_RoundUp : 30);
                                                    // save the job again
                                                    oNewJob.SaveToDatabase(oContentResolver);
                                                }
                                            }

                                            // Each image row without a number gets a key, is
                                            // marked ImgUploaded because it came from the server,
                                            // and is saved.
                                            oResult.Message = "Save Image records of Job " + oLocalJobDetails.Number;
                                            mShowProgressMessage(oResult, oBuilder, oNotifyManager);
                                            // insert/update all images for the job
                                            for (cJobImageItem oJobImage : oGetJobDetails.JobDetails.Images) {
                                                if (TextUtils.isEmpty(oJobImage.Number)) {
                                                    oJobImage.Number = oJobImage.GetPKForJobImage(oContentResolver);
                                                }
                                                // set that the the image has been uploaded
                                                oJobImage.ImgUploaded = true;
                                                // save job image
                                                oJobImage.saveToDatabase(oContentResolver);
                                            }
                                        }

                                    } else {
                                        // A details request failure builds the message from
                                        // Error(), then "code - ErrorMsg", then a fixed label, and
                                        // aborts the remaining jobs and the rest of the sync.
                                        strError = "Error: ";
                                        if (!TextUtils.isEmpty(oGetJobDetails.Error())) {
                                            strError += oGetJobDetails.Error();
                                        }

                                        if (!TextUtils.isEmpty(oGetJobDetails.ErrorMsg())) {
                                            strError += oGetJobDetails.ErrorCode() + " - " + oGetJobDetails.ErrorMsg();
                                        }

                                        if (TextUtils.isEmpty(oGetJobDetails.Error()) && TextUtils.isEmpty(oGetJobDetails.ErrorMsg())) {
                                            strError += "Get job details";
                                        }

                                        oResult.ErrorCode = oGetJobDetails.ErrorCode();
                                        throw new Exception(strError);
                                    }
                                }
                            }

                            // The image phase adds its 20 before the loop starts, in the same way
                            // as the details phase.
                            oResult.ProgressPrec += 20;
                            mUpdateSyncProgress(oResult);
                            oResult.Message = "Sync Job Image records start";
                            mShowProgressMessage(oResult, oBuilder, oNotifyManager);

                            // Go through all jobs and make sure folder is cleaned out
                            for (cJobItem oJob : oDownloadedJobs.Jobs) {
                                // only download images for the job if is has a number
                                if (!TextUtils.isEmpty(oJob.Number)) {

                                    mNotification(100, oResult.ProgressPrec, false, R.string.notification_downloading_job_images, oBuilder, oNotifyManager);

                                    oResult.Message = "Check Job Image " + oJob.Number;
                                    mShowProgressMessage(oResult, oBuilder, oNotifyManager);

                                    // Get local version of the job
                                    cJobDetailsItem oJobDetails = new cJobDetailsItem();
                                    // Image records are read from the local details just saved, so
                                    // images from the server's details are included.
                                    oJobDetails.loadFromDatabase(oJob.Number, oContentResolver);
                                    // check if the job has images
                                    if (oJobDetails.Images != null && oJobDetails.Images.size() > 0) {
                                        // loop through all images
                                        for (cJobImageItem oJobImage : oJobDetails.Images) {
                                            // Get the file path of the image
                                            File oFile = cUser.GetJobImageForType(oJob.Number, oJobImage.ImgFilename, eImageType.getByEnumID(oJobImage.JATYPE));
                                            // Check if the image file does not already exists
                                            if (oFile == null || !oFile.exists()) {
                                                // download the image
                                                oResult.Message = "Downloading Image : " + oJobImage.ImgFilename;
                                                mShowProgressMessage(oResult, oBuilder, oNotifyManager);

                                                // get job image web services
                                                cGetJobImage oGetImage = new cGetJobImage();
                                                // download the image
                                                boolean blnSuccess = oGetImage.Send(
                                                        oJob.Number,
                                                        oJobImage.ImgFilename, eImageType.getByEnumID(oJobImage.JATYPE),
                                                        oApplicationData.LoadGetJobImageSOAP(getContext()),
                                                        getContext());
                                                // On success the record is marked uploaded and
                                                // saved, so the flag matches the file now on the
                                                // device.
                                                if (blnSuccess) {
                                                    // set that the image has been uploaded
                                                    oJobImage.ImgUploaded = true;
                                                    // save that the image has been downloaded
                                                    oJobImage.saveToDatabase(oContentResolver);

                                                    oResult.Message = "Download Image : " + oJobImage.ImgFilename + " - Successful";
                                                    mShowProgressMessage(oResult, oBuilder, oNotifyManager);
                                                } else {
                                                    oResult.Message = "Download Image : " + oJobImage.ImgFilename + " - Fail";
                                                    mShowProgressMessage(oResult, oBuilder, oNotifyManager);
                                                }
                                            }
                                        }

                                        // find the local folder
                                        File oDeletedFileFolder = cUser.GetImageTypeFolderForJob(oJob.Number, eImageType.JOB);
                                        // Only the JOB-type folder is cleaned. Oil spill and
                                        // signature folders are left untouched. File names are
                                        // compared exactly, including case.
                                        if (oDeletedFileFolder != null && oDeletedFileFolder.exists() && oDeletedFileFolder.isDirectory() && oDeletedFileFolder.list().length > 0) {
                                            List<String> oDeletedFiles = Arrays.asList(oDeletedFileFolder.list());
                                            // Check that each file is still in use by the job, if not delete them
                                            for (String fileName : oDeletedFiles) {
                                                boolean blnFound = false;
                                                for (cJobImageItem oJobImage : oJobDetails.Images) {
                                                    if (oJobImage.ImgFilename.equals(fileName)) {
                                                        blnFound = true;
                                                        break;
                                                    }
                                                }
                                                if (!blnFound) {
                                                    // Get the file
                                                    oResult.Message = "Delete Image " + fileName;
                                                    mShowProgressMessage(oResult, oBuilder, oNotifyManager);
                                                    // Deletes the file by rebuilding its JOB-type path
                                                    // from the job number and file name.
                                                    cUser.GetJobImageForType(oJob.Number, fileName, eImageType.JOB).delete();
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            oResult.Message = "Sync Job Image records end";
                            mShowProgressMessage(oResult, oBuilder, oNotifyManager);

                            // After all jobs and images have updated trigger the worker to check if it needs to do anything
                            oApplicationData.EnqueueAcceptJobAlertWorker(getContext());
                            // and arm the alarm that wakes the device for the GPS tracking worker
                            oApplicationData.StartAlarmManagerToWakeDevice(new Date(), getContext());

                        } finally {
                            // Always reset, so the next run can update the job list even after an
                            // error here.
                            cJobList.JobListUpdateInProgress = false;
                        }
                    }

                    // The ServerDate from the rep-update response becomes the user's last update
                    // date, which is sent with the next rep-update request.
                    oResult.Message = "Save last sync time to now";
                    mShowProgressMessage(oResult, oBuilder, oNotifyManager);
                    // The sync has completed successfully so write the server time to prefs
                    oUser.setLastUpdate(oCheckForRepUpdate.ServerDate, getContext());
                    // Show sync complete
                    oResult.ProgressPrec = 100;
                    // Show the notification
                    mNotification(100, oResult.ProgressPrec, false, R.string.notification_sync_finished, oBuilder, oNotifyManager);
                    // Listeners receive the 100% result before the new-job counts are added.
                    mUpdateSyncProgress(oResult);

                    // Check if any jobs have been downloaded
                    if (intNewJobCount > 0 || intNewInspectionCount > 0) {
                        // If the app is active
                        cMyApp app = ((cMyApp)getContext().getApplicationContext());
                        // When the app is visible, the counts are returned on the result for the
                        // UI to show. Otherwise a task notification is posted and a sound is
                        // played. For example, 2 jobs and 1 inspection give a jobs line, a line
                        // break, and then the inspections line.
                        if (app.isApplicationVisible()){
                            // Show the sync finished message
                            oResult.NewJobCount = intNewJobCount;
                            oResult.NewInspectionCount = intNewInspectionCount;
                        } else {
                            // If a new job was found
                            String strNotificationText = "";
                            if (intNewJobCount > 0) {
                                // The text is taken from a formatted string resource filled with
                                // the count.
                                strNotificationText = getContext().getString(R.string.notification_sync_new_jobs, intNewJobCount) + "\n";
                            }

                            // If a new inspection was found
                            if (intNewInspectionCount > 0) {
                                strNotificationText += getContext().getString(R.string.notification_sync_new_inspections, intNewInspectionCount);
                            }

                            // The separate task id keeps this notification from being removed when
                            // the sync notification is cancelled in finally.
                            app.Notification(cMyApp.kNOTIFCATION_KEY_TASKS, 0, 0, false, strNotificationText, android.R.drawable.stat_notify_sync);

                            // Play sound as the application is not visible
                            app.PlaySound();
                        }
                    }
                    // Final progress message for the refresh block. The stop check and change
                    // notification follow.
                    oResult.Message = "Sync finished";
                    mShowProgressMessage(oResult, oBuilder, oNotifyManager);
                } finally {
                    // Cleared here so later syncs can refresh again, whatever happened inside the
                    // block.
                    mblnSyncIsLocalDBRefreshInProgress = false;
                }
            }

            // Make sure the sync has not been stopped
            if (mblnSyncShouldStop == true) {
                // A stop requested during the refresh returns before observers are notified and
                // before a sync date is recorded.
                return oResult;
            }
            // Notify observers that the database content has changed
            oContentResolver.notifyChange(aDatabaseTable.kBASE_URI, null, false);

            // Record the time of the completed sync
            Date dtmSyncDate = new Date();
            // The stored sync time comes from the device clock, unlike the job and update dates
            // above, which use server time.
            setLastSyncDate(getContext(), dtmSyncDate);
            oBuilder.setWhen(dtmSyncDate.getTime());

            // Success is set only on this path, after every step has finished without a stop or an
            // exception.
            oResult.Success = true;
        } catch (Exception ex) {
            // Write the exception to the google analytics
            handleException(strAuthtoken, ex, syncResult);
            // Update the error message of the final result
            oResult.ErrorMessage = strError;
            // Update any active view about the progress
            mUpdateSyncProgress(oResult);
        } finally {
            //Remove Sync notification from the manager.
            HideNotification(getContext());
        }
        // The notification is already cancelled by the finally block. The caller receives the
        // result on every path.
        return oResult;
    }

    /**
     * Forwards the progress result to the listeners only. The builder and manager arguments do not
     * change the notification here.
     */
    private void mShowProgressMessage(cSyncUpdateResult oResult, NotificationCompat.Builder oBuilder, NotificationManager oNotifyManager) {
        // Pass the progress on to the listeners
        mUpdateSyncProgress(oResult);
    }

    /**
     * Does nothing when no listener list exists. Each listener is guarded separately, so one
     * failure neither skips the others nor stops the sync.
     */
    private void mUpdateSyncProgress(final cSyncUpdateResult oResult) {
        if (mlstSyncEventListeners == null){
            return;
        }
        synchronized (mlstSyncEventListeners){
            for (iSyncEventListener _listener : mlstSyncEventListeners){
                try{
                    _listener.onSyncProgress(oResult);
                }catch(Exception ex){
                    cApplicationData.LogExceptionInGoogleAnalytics(TAG, "mUpdateSyncProgress error in listener", getContext(), ex);
                }
            }
        }
    }

    /**
     * Returns true, allowing the sync, for UAT or DEV builds, when there is no connectivity, and
     * on a timeout or any exception. It returns false only when the version code is not positive
     * or is below the server minimum.
     */
    private boolean mIsUpdatedVersion(Context oContext) throws PackageManager.NameNotFoundException, IOException {
        // Do nothing if the system version is UAT
        if (aWebserviceMethod.getMobileAppVersionName(getContext()).toUpperCase().contains("UAT")) {
            return true;
        }
        // Do nothing if the system version is dev
        if (aWebserviceMethod.getMobileAppVersionName(getContext()).toUpperCase().contains("DEV")) {
            return true;
        }
        // Check for connectivity, assume true if no connectivity so user can continue without internet
        if (cHTTPHelper.checkConnectivity(oContext) == false) {
            return true;
        }
        // The application is live so check for a new version of the mobile application via the server
        cMyApp app = ((cMyApp)oContext.getApplicationContext());
        try {
            // Display to the user that the mobile version check is being done
            app.Notification(kNOTIFCATION_KEY_SYNC, 0, 0, false, R.string.notification_sync_version_check, android.R.drawable.stat_sys_download);
            // get the local version of the application
            int intLocalVersion = oContext.getPackageManager().getPackageInfo(oContext.getPackageName(), 0).versionCode;
            // Get the minimum app version from the server
            int intMinVersion = cApplicationData.GetAppMinVersionSetup(oContext, 5000);
            // Hide the version check notification
            app.HideNotification(kNOTIFCATION_KEY_SYNC);
            // For example, version code 40 against a minimum of 41 returns false, while 41 or more
            // returns true.
            if (intLocalVersion > 0) {
                if (intLocalVersion >= intMinVersion) {
                    return true;
                }
            }
            // The local version is older than the minimum version
            return false;
        } catch (SocketTimeoutException e) {
            // A timeout is logged by name only, without the exception, and the check is treated as
            // passed.
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "mIsUpdatedVersion", getContext(), null, "SocketTimeoutException");
            app.HideNotification(kNOTIFCATION_KEY_SYNC);
        } catch (Exception ex) {
            // Log the exception in google analytics
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "mIsUpdatedVersion", getContext(), ex);
            app.HideNotification(kNOTIFCATION_KEY_SYNC);
        }
        // Reached only after an exception, so a failed check never blocks the sync.
        return true;
    }

    /**
     * Requests the download URL, saves the CSV, parses it, replaces the stock-level table, then
     * sets the downloaded flag and the server time. It returns false on any failure. A failed
     * request replaces ErrorMessage, while later failures append to it.
     */
    private boolean mDownloadProductsDB(cSyncUpdateResult oResult, Context oContext) {
        try {
            mPublishProgress(oContext.getString(R.string.loading_product_request), 0);

            cProductDownload oProductDownload = new cProductDownload();
            if (!oProductDownload.Send(oContext)) {
                oResult.ErrorMessage = oProductDownload.Error();
                return false;
            }

            mPublishProgress(oContext.getString(R.string.loading_product_update), 0);

            String strDownloadURL = oProductDownload.File();
            String strDownloadTime = oProductDownload.Time();
            // download and save the file
            cApplicationData oApplicationData = cApplicationData.sharedApplicationData(oContext);
            // The CSV is written to a fixed name in the data cache folder and is deleted once it
            // has been imported.
            File oProductFile = new File(oApplicationData.DataCachePath + File.separator + "productdb.csv");
            if (!DownloadAndSaveURL(strDownloadURL, oProductFile)) {
                oResult.ErrorMessage += "Download Products file failed";
                return false;
            }

            if (!oProductFile.exists()) {
                oResult.ErrorMessage += "Download failed. Products file not found";
                return false;
            }

            mPublishProgress(oContext.getString(R.string.loading_product_exracting), 0);
            ArrayList<cStockLevelItem> stockLevels = mReadProductsCSV(oProductFile, oContext);
            int _maxProgress = stockLevels.size();
            int c = 0;
            // The progress step is about 1% of the rows, capped at 25 and at least 1. For example,
            // 10,000 rows give 25, 500 rows give 5, and 50 rows give 1.
            int _delta = Math.max(Math.min(25, _maxProgress / 100), 1) ;
            mPublishProgress(oContext.getString(R.string.loading_product_saving, 0, _maxProgress), 0);
            SQLiteDatabase oDB = cDatabaseManager.getInstance(oContext).openDatabase();
            try {
                // The whole table is emptied before the CSV rows are inserted, inside the same
                // open database.
                oDB.delete("tbl_SL_StockLevel", null, null);
                for (cStockLevelItem oStockLevel : stockLevels) {
                    oStockLevel.saveToDatabase(oDB);
                    c++;
                    // The percentage is c divided by the row count. For example, 250 of 1,000 rows
                    // shows 25.
                    if (c % _delta == 0 && _maxProgress > 0) {
                        // The stored rows are counted with a query, so the notification shows rows
                        // actually in the table.
                        int _productsStored = cStockLevelItem.CountAll(oDB);
                        mPublishProgress(
                                oContext.getString(R.string.loading_product_saving, _productsStored, _maxProgress),
                                (int)(((float)c / _maxProgress) * 100)
                        );
                    }
                }
                int _productsStored = cStockLevelItem.CountAll(oDB);
                String _completion = oContext.getString(R.string.loading_product_complete, _productsStored, _maxProgress);
                if(_maxProgress > 0) {
                    mPublishProgress(_completion, _productsStored / _maxProgress * 100);
                }else{
                    mPublishProgress(_completion, 100);
                }
            }finally {
                cDatabaseManager.getInstance(oContext).closeDatabase();
            }

            // Set flag that products db has been downloaded
            oApplicationData.setProductsDBDownloaded(true, oContext);
            // Set that date the products would be requested from
            oApplicationData.setProductsDBTime(strDownloadTime, oContext);

            // Delete the file from the temp folder
            oProductFile.delete();
            return true;
        } catch (Exception ex) {
            // Appends the exception text to whatever error message already exists and returns
            // false.
            oResult.ErrorMessage += "Exception : " + ex.getLocalizedMessage();
            // log the exception
            cApplicationData.LogExceptionInGoogleAnalytics(oContext, TAG, "mDownloadProductsDB", ex);
        }
        return false;
    }

    /**
     * Makes two passes over the file: one counts lines for progress, the other parses rows.
     * Columns are found by header name, ignoring case, so their order does not matter. A missing
     * column leaves its index at -1, and that field keeps its stored or default value.
     */
    public ArrayList<cStockLevelItem>  mReadProductsCSV(File oFile, Context oContext) throws IOException, ParseException, java.text.ParseException {

        int intIndex;
        String[] strParts;
        String strLine;
        cStockLevelItem oStockLevel;

        LineNumberReader  lnr = new LineNumberReader(new FileReader(oFile));
        // Skipping to the end makes getLineNumber return the line count. One is subtracted for the
        // header, so a file with a header and 100 rows gives 100.
        lnr.skip(Long.MAX_VALUE);
        int maxProgress = lnr.getLineNumber()-1;
        lnr.close();
        // Progress is updated every delta rows, by the same rule as mDownloadProductsDB.
        int delta = Math.max(Math.min(25, maxProgress / 100), 1) ;

        ArrayList<cStockLevelItem> _productStocks = new ArrayList<>();

        //Initialize a record file reader
        BufferedReader oRecordFileReader = new BufferedReader(new InputStreamReader(new FileInputStream(oFile)));
        // read the first line of the header
        strLine = oRecordFileReader.readLine();

        // Record the index for each column
        int intIndex_PRId = -1;
        // -1 means the column was not found in the header, and every read below checks for it.
        int intIndex_Units = -1;
        int intIndex_Desc = -1;
        int intIndex_PackSize = -1;
        int intIndex_MinimumStock = -1;
        int intIndex_MaximumStock = -1;

        // Read the first line (it is a header line)
        if (!TextUtils.isEmpty(strLine)) {
            // split it into its parts
            strParts = strLine.split(",");
            // Read all parts
            for (intIndex = 0; intIndex < strParts.length; intIndex++) {
                // remove the text delimited
                strLine = mRemoveTextDelimiter(strParts[intIndex]);
                // check the name
                if (strLine.equalsIgnoreCase("prid")) {
                    // Header cells are unquoted first, so "PRID" and PRID both map to this column.
                    intIndex_PRId = intIndex;
                } else if (strLine.equalsIgnoreCase("units")) {
                    intIndex_Units = intIndex;
                } else if (strLine.equalsIgnoreCase("desc")) {
                    intIndex_Desc = intIndex;
                } else if (strLine.equalsIgnoreCase("packsize")) {
                    intIndex_PackSize = intIndex;
                } else if (strLine.equalsIgnoreCase("minimumstock")) {
                    intIndex_MinimumStock = intIndex;
                } else if (strLine.equalsIgnoreCase("maximumstock")) {
                    intIndex_MaximumStock = intIndex;
                }
            }
        }

        int c = 0;
        // Loop through all lines of the csv
        while ((strLine = oRecordFileReader.readLine()) != null) {
            // A new record is being read so create the new stock record object
            oStockLevel = new cStockLevelItem();
            // Split the record line
            strParts = strLine.split(",");

            // Fields are split on every comma and then unquoted by mRemoveTextDelimiter. The row
            // must be long enough to reach the column's index.
            if (intIndex_PRId > -1 && strParts.length > intIndex_PRId) {
                if (!TextUtils.isEmpty(strParts[intIndex_PRId])) {
                    oStockLevel.ProductID = mRemoveTextDelimiter(strParts[intIndex_PRId]);
                }
            }

            // Rows without a product id are still added to the list below, holding only default
            // values.
            if (!TextUtils.isEmpty(oStockLevel.ProductID)) {
                // Load if the stock level from the database if available
                oStockLevel.loadFromDatabase(oStockLevel.ProductID, oContext.getContentResolver());

                if (intIndex_Units > -1 && strParts.length > intIndex_Units && !TextUtils.isEmpty(strParts[intIndex_Units])) {
                    oStockLevel.SalesUnits = mRemoveTextDelimiter(strParts[intIndex_Units]);
                } else if (TextUtils.isEmpty(oStockLevel.SalesUnits)) {
                    oStockLevel.SalesUnits = "na";
                }

                if (intIndex_Desc > -1 && strParts.length > intIndex_Desc && !TextUtils.isEmpty(strParts[intIndex_Desc])) {
                    oStockLevel.ProdDesc = mRemoveTextDelimiter(strParts[intIndex_Desc]);
                } else if (TextUtils.isEmpty(oStockLevel.ProdDesc)) {
                    oStockLevel.ProdDesc = "na";
                }

                if (intIndex_PackSize > -1 && strParts.length > intIndex_PackSize) {
                    if (!TextUtils.isEmpty(strParts[intIndex_PackSize])) {
                        // A non-numeric value makes Double.parseDouble throw. The exception leaves
                        // this method and is caught by mDownloadProductsDB.
                        oStockLevel.PackSize = Double.parseDouble(mRemoveTextDelimiter(strParts[intIndex_PackSize]));
                    }
                }
                if (intIndex_MinimumStock > -1 && strParts.length > intIndex_MinimumStock) {
                    if (!TextUtils.isEmpty(strParts[intIndex_MinimumStock])) {
                        oStockLevel.MinimumStock = Double.parseDouble(mRemoveTextDelimiter(strParts[intIndex_MinimumStock]));
                    }
                }
                if (intIndex_MaximumStock > -1 && strParts.length > intIndex_MaximumStock) {
                    if (!TextUtils.isEmpty(strParts[intIndex_MaximumStock])) {
                        oStockLevel.MaximumStock = Double.parseDouble(mRemoveTextDelimiter(strParts[intIndex_MaximumStock]));
                    }
                }
                // make sure the quantity is not negative
                if (oStockLevel.ProdQty < 0) {
                    oStockLevel.ProdQty = 0.0;
                }
            }
            _productStocks.add(oStockLevel);
            c++;
            // Progress is updated every delta rows, against the line count from the first pass.
            if (c % delta == 0) {
                mPublishProgress(
                        oContext.getString(R.string.loading_product_exracting),
                        (int)(((float)c / maxProgress ) * 100)
                );
            }
        }
        // The reader is closed only on this path. An exception while parsing leaves this method
        // before reaching it.
        oRecordFileReader.close();
        return _productStocks;
    }

    /**
     * Every call posts to the app notification under the shared sync id with a maximum of 100, so
     * each update replaces the previous one.
     */
    private void mPublishProgress(String strProgressText, int progressCompletion) {
        cMyApp oApp = ((cMyApp) getContext().getApplicationContext());
        oApp.Notification(kNOTIFCATION_KEY_SYNC, 100, progressCompletion, false, strProgressText, android.R.drawable.stat_sys_download);
    }

    /**
     * Only a value that both starts and ends with a quote is changed. For example, "a""b" in
     * quotes becomes a"b, a value that is only two quote characters becomes empty, and a value
     * with a single leading quote is returned unchanged.
     */
    public String mRemoveTextDelimiter (String strValue) {// Remove surrounding quotes
        if (strValue.length() >= 2 && strValue.startsWith("\"") && strValue.endsWith("\"")) {
            if (strValue.length() == 2) {
                strValue = "";
            } else {
                strValue = strValue.substring(1, strValue.length() - 1);
                // Remove double quotes
                strValue = strValue.replace("\"\"", "\"");
            }
        }
        return strValue;
    }

    /**
     * Loads stock levels from the bundled asset only when none are stored. It then empties the
     * table and saves each item, checking the stop flag before and during the loop. Any exception
     * is logged and swallowed.
     */
    public synchronized void mLoadFromAsset() {
        try {
            // Get the global content resolver
            final ContentResolver oContentResolver = getContext().getContentResolver();
            // Get the instance of the application
            cMyApp app = (cMyApp) getContext().getApplicationContext();
            // Stop if the sync should stop
            if (mblnSyncShouldStop == true) {
                return;
            }

            // Create the new instance of the stock level
            cStockLevelList oStockLevels = new cStockLevelList();
            // Check if the stock levels are available first, this way it is only loaded once
            if (!oStockLevels.IsStockLevelsAvailable(getContext().getContentResolver())) {

                // Update the UI that stock levels are being loaded
                app.Notification(kNOTIFCATION_KEY_SYNC, 100, 0, false, R.string.notification_sync_loadinging_stock, android.R.drawable.stat_sys_download);

                // Load the list of products from the assets folder
                boolean blnSuccess = oStockLevels.LoadProductsFromAssets(getContext(), oContentResolver);

                // Stop if the sync should stop
                if (mblnSyncShouldStop == true) {
                    return;
                }

                if (blnSuccess) {
                    // The loading of stock levels completed successfully
                    int intTotalRecords = oStockLevels.StockLevels.size();
                    // Set the initial count to 0
                    int intRecordsProcessed = 0;
                    // The notification step is about 1% of the items, capped at 25 and at least 1.
                    // For example, 3,000 items give 25.
                    int intRecordInterval = Math.max(Math.min(25, intTotalRecords / 100), 1) ;

                    // Make sure the sync has not been stopped
                    if (mblnSyncShouldStop == true) {
                        return;
                    }

                    SQLiteDatabase oDB = cDatabaseManager.getInstance(getContext()).openDatabase();
                    try {
                        // Remove all existing stock levels
                        oDB.delete("tbl_SL_StockLevel", null, null);

                        for (cStockLevelItem oStockItem : oStockLevels.StockLevels) {
                            if (TextUtils.isEmpty(oStockItem.ProdDesc)) {
                                oStockItem.ProdDesc = "NA";
                            }
                            // Store the stock item locally
                            oStockItem.saveToDatabase(oDB);
                            // Increase the records processed
                            intRecordsProcessed++;
                            // Stop if the sync should stop
                            if (mblnSyncShouldStop == true) {
                                // A stop mid-loop returns with the rows saved so far. The finally
                                // block still closes the database.
                                return;
                            }

                            // check if it is time to display notification
                            if (intRecordsProcessed % intRecordInterval == 0) {
                                // Share the notification of progress to user
                                app.Notification(kNOTIFCATION_KEY_SYNC, 100, (int) (((float) intRecordsProcessed / intTotalRecords) * 100), false, R.string.notification_sync_updating_stock, android.R.drawable.stat_sys_download);
                            }
                        }
                    } finally {
                        cDatabaseManager.getInstance(getContext()).closeDatabase();
                    }
                }
            }
            // Stop if the sync should stop
            if (mblnSyncShouldStop == true) {
                // The notification is hidden only when the run was not stopped.
                return;
            }

            // Hide the notification of the first work
            app.HideNotification(kNOTIFCATION_KEY_SYNC);
        } catch (Exception ex) {
            // Failures are only logged, so the caller is never told that loading failed.
            cApplicationData.LogExceptionInGoogleAnalytics(getContext(), TAG, "mLoadFromAsset", ex);
        }
    }

    /**
     * Declares Exception, so a failure here escapes to onPerformSync's outer catch and ends that
     * run.
     */
    private void mDownloadMediaFileList(cUser oUser) throws Exception {

        cMediaItemParser.DownloadMediaFileList(getContext(), oUser);

    }

    /**
     * Downloads a URL into the given file and reports progress through mPublishProgress. It
     * returns true only if the body was written and the response code was 200, 301 or 302. On an
     * exception the file is deleted and false is returned.
     */
    public boolean DownloadAndSaveURL(String strFileURL, File oDestinationFile) {
        boolean blnSuccess = false;
        HttpURLConnection connection = null;
        URL path = null;
        try {
            //if the file already exists delete it
            if (oDestinationFile.exists()) {
                // An existing file is deleted before the download. Otherwise the missing parent
                // folders are created.
                oDestinationFile.delete();
            } else { // create the folders path

                String strFolderPath = oDestinationFile.getParent();
                if (!TextUtils.isEmpty(strFolderPath)) {
                    // Create the any needed folders
                    File oFolders = new File(strFolderPath);
                    if (!oFolders.exists() || !oFolders.isDirectory()) {
                        oFolders.mkdirs();
                    }
                }
            }
            cMyApp oApp = ((cMyApp) getContext().getApplicationContext());
            String strTitle = getContext().getString(R.string.notification_sync_media, oDestinationFile.getName());
            // Show tha download progress
            mPublishProgress(strTitle, 0);

            // Set the URL to download from
            path = new URL(strFileURL);
            // set up the HTTP connection
            connection = (HttpURLConnection) path.openConnection();
            // A plain GET that reads the response body and sends none.
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
            connection.setDoInput(true);
            connection.connect();
            FileOutputStream output = null;

            try {
                // Open the output stream to write data to the device
                output = new FileOutputStream(oDestinationFile);

                InputStream inStream = connection.getInputStream();
                // getContentLength returns -1 when the length is unknown. In that case no progress
                // updates are posted during the download.
                int totalSize = connection.getContentLength();
                int downloadedSize = 0;
                // Show tha download progress
                mPublishProgress(strTitle, 0);

                // Set the 1MB buffer size
                byte[] buffer = new byte[kMEGABYTE];
                int intBytesRead;
                float fltProgressValue;
                int intProgressLast = 0;
                // Reads until read returns -1 at the end of the stream. Each chunk is written
                // before progress is calculated.
                while ((intBytesRead = inStream.read(buffer)) > 0) {
                    downloadedSize += intBytesRead;
                    output.write(buffer, 0, intBytesRead);

                    if (totalSize > 0) {
                        fltProgressValue = ((float) downloadedSize / (float) totalSize) * 100;
                        // Only show the progress once it has moved on by more than 10%
                        if (intProgressLast != 0 && !(fltProgressValue > intProgressLast + 10)) {
                            continue;
                        }
                        // Save the last progress
                        intProgressLast = (int) fltProgressValue;
                        // Show tha download progress
                        mPublishProgress(strTitle, intProgressLast);
                    }
                }
                // Close the file stream
                output.close();
                output = null;

                // The status is checked only after the body has been written, so a response
                // outside these three codes returns false.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK && connection.getResponseCode() != HttpURLConnection.HTTP_MOVED_PERM && connection.getResponseCode() != HttpURLConnection.HTTP_MOVED_TEMP) {
                    return blnSuccess;
                } else {
                    blnSuccess = true;
                }
                // Hide the download notification
                oApp.HideAllNotifications();
            } finally {
                // Closes the stream if an exception stopped the download before the normal close
                // above.
                if (output != null) {
                    output.close();
                }
            }
        } catch (Exception ex) {
            // by default set the file as not downloaded
            blnSuccess = false;
            // Delete the file
            if (oDestinationFile.exists()) {
                // On any exception, the partial file is deleted so it cannot be read later.
                oDestinationFile.delete();
            }
            // Log the error
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "DownloadAndSaveURL", getContext(), ex);
        }
        return blnSuccess;
    }

    private long mGetTimeDiffInHours(Date oDate){
        return GetTimeDiffInHours(getContext(), oDate);
    }

    /**
     * Whole hours from the given date to cServerTime.Now, truncated toward zero. For example, 90
     * minutes gives 1, 24 h 59 min gives 24, and a date in the future gives zero or a negative
     * number.
     */
    public static long GetTimeDiffInHours(Context oContext, Date oDate){
        Calendar oToday = Calendar.getInstance();
        // Set the current date
        oToday.setTime(cServerTime.Now(oContext));

        // Calculate diff in milliseconds
        Calendar oCalendar = Calendar.getInstance();
        oCalendar.setTime(oDate);
        long diff = oToday.getTimeInMillis() - oCalendar.getTimeInMillis();
        // Convert milli to seconds
        diff = diff / 1000;
        // Convert seconds to mins
        diff = diff / 60;
        // Convert mins to hours
        diff = diff / 60;
        // Get the age in hours
        return diff;
    }
}
