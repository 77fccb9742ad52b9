package uk.co.ixnenex.hydraquip.processclasses;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.extended.cCustomerItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobItem;
import uk.co.ixnenex.hydraquip.database.extended.cOrderItem;
import uk.co.ixnenex.hydraquip.database.extended.cStockLevelItem;
import uk.co.ixnenex.hydraquip.location.cGPSTrackingWakeUpAlarmReceiver;
import uk.co.ixnenex.hydraquip.webservice.cServerTime;
import uk.co.ixnenex.sdk.api.cAPIHelper;
import uk.co.ixnenex.sdk.cEigoLogger;
import uk.co.ixnenex.sdk.cHTTPHelper;
import uk.co.ixnenex.sdk.image.cImage;
import uk.co.ixnenex.sdk.util.cUtil;

/**
 * Process-wide shared state (not the Application class, which is cMyApp). It holds what the
 * screens hand on to each other (current job, job details, order and customer), the settings kept
 * in the "ApplicationData" preferences, the authentication state, the cache folders, and the
 * static helpers for logging, toasts, hashing and images.
 */
public class cApplicationData
{
	private static final String TAG = "cApplicationData";

	/**
	 * Preference keys in the "ApplicationData" file; renaming one loses the value stored under the
	 * old name.
	 */
	private static final String kPREFS_NAME = "ApplicationData";
	private static final String kPREFS_KEY_PRODUCTS_DB_DOWNLOADED = "ProductsDBDownloaded";
	private static final String kPREFS_KEY_PRODUCTS_DB_TIME = "ProductsDBTime";
	private static final String kPREFS_KEY_JOB_REASONS_PAUSED_JSON = "JobReasonsPausedJSON";
	private static final String kPREFS_KEY_JOB_REASONS_MNF_JSON = "JobReasonsMNFJSON";
	private static final String kPREFS_KEY_ENGINEER_ALERT_JSON = "EngineerAlertJSON";
	private static final String kPREFS_KEY_GPS_TRACKING_FREQ = "GPSTrackingFreqInMinutes";
	private static final String kPREFS_KEY_SCHEDULED_VISIT_COUNT = "ScheduledVisitCount";
	private static final String kPREFS_KEY_SHOW_SERVICE_QUOTE_AND_ADVISORY = "ShowServiceQuoteAndAdvisory";
	private static final String kPREFS_KEY_SERVICE_QUOTE_IN_PROGRESS = "ServiceQuoteInProgress";
	private static final String kPREFS_KEY_ACCEPT_JOB_ALERT_TIME = "AcceptJobAlertTime";

	private static final String kMEDIA_LIBRARY_FILE_NAME = "MediaLibrary.xml";
	private static final int kDEFAULT_GPS_TRACKING_FREQ_MINUTES = 2;
	/**
	 * Minutes per labour unit when MOBD_RoundUp is unset, zero or negative.
	 */
	private static final int kDEFAULT_ROUND_UP_MINUTES = 30;

	// office hours in which a timed book-job setting lets a job be added, Monday to Friday
	private static final int kADD_JOB_START_MINUTE_OF_DAY = 8 * 60;
	/**
	 * 17 * 60 + 30 = 1050; the end is exclusive, so 17:29 still counts and 17:30 does not.
	 */
	private static final int kADD_JOB_END_MINUTE_OF_DAY = 17 * 60 + 30;

	/**
	 * Set once by sharedApplicationData and never replaced for the life of the process.
	 */
	private static cApplicationData moInstance;

	/**
	 * Saves run one at a time and in call order, so the last edit is the one left in the database.
	 */
	private static final ExecutorService moSaveExecutor = Executors.newSingleThreadExecutor();

	/**
	 * Absolute folder paths under the logger's cache root, made when the instance is built.
	 */
	public String ImageCachePath;
	public String DataCachePath;
	public String MediaCachePath;

	public boolean IsCompleteServiceJobInProgress;
	public String CompleteServiceJobID;
	public String AdvisoryQuoteSourceJobNumber;
	public boolean DoProductUpdateOnSync;

	/**
	 * The last known position; 0.0 until the tracking service or SetCurrentLocation sets it.
	 */
	public double Latitude;
	public double Longitude;

	/**
	 * The application context; package-visible for the helpers here that get no Context.
	 */
	final Context moContext;

	/**
	 * The current selection lives only in memory and is lost when the process ends.
	 */
	private cJobItem moCurrentJob;
	private cJobDetailsItem moCurrentJobDetails;
	private cOrderItem moCurrentOrder;
	private cCustomerItem moCurrentCustomer;
	/**
	 * Final: callers change this list in place, and the same list lasts for the whole process.
	 */
	private final ArrayList<cStockLevelItem> marrStockOrderList = new ArrayList<>();
	private ArrayList<cAccount> marrAccounts;
	private ArrayList<String> marrEngineerAlerts;
	private pETAReminderDelegate moETAReminderDelegate;
	/**
	 * TIMED until setBookJobEnabled changes it; kept in memory only.
	 */
	private eBookJobEnableEnumerator menumBookJobEnabled = eBookJobEnableEnumerator.TIMED;
	private String mstrGetJobImageSOAP;

	/**
	 * In memory only, so every new process starts with the login treated as valid.
	 */
	private boolean mblnAuthenticationInvalid;
	private boolean mblnInTransit;
	private boolean mblnShowEngineerAlertStarted;

	private cApplicationData(Context oContext)
	{
		// The application context is kept, whatever context the first caller passes, so the
		// singleton never holds an activity.
		moContext = oContext.getApplicationContext();

		String strCacheRoot = cEigoLogger.GetCacheRootDir(moContext);
		// A folder that cannot be made is only logged; its path is still returned and later file
		// writes there fail.
		ImageCachePath = mMakeFolder(strCacheRoot, "Images");
		DataCachePath = mMakeFolder(strCacheRoot, "Data");
		MediaCachePath = mMakeFolder(strCacheRoot, "Media");
	}

	// SINGLETON

	public static synchronized cApplicationData sharedApplicationData(Context oContext)
	{
		if (moInstance == null)
		{
			moInstance = new cApplicationData(oContext);
		}
		return moInstance;
	}

	/**
	 * The instance made by the first sharedApplicationData call; null before any such call.
	 */
	public static cApplicationData SharedInstance()
	{
		return moInstance;
	}

	private static String mMakeFolder(String strRoot, String strName)
	{
		File oFolder = new File(strRoot, strName);
		// isDirectory is checked first because mkdirs returns false when the folder already
		// exists.
		if (!oFolder.isDirectory() && !oFolder.mkdirs())
		{
			Log.e(TAG, "Unable to create folder " + oFolder.getAbsolutePath());
		}
		return oFolder.getAbsolutePath();
	}

	// CRASH AND EVENT LOGGING

	public static void LogExceptionInGoogleAnalytics(Context oContext, String strTag, String strMethod, Exception oException)
	{
		// The Context is ignored by all overloads except the two-argument one, which takes its
		// class name as the tag.
		mLogException(strTag, strMethod, oException, null);
	}

	public static void LogExceptionInGoogleAnalytics(String strTag, String strMethod, Context oContext, Exception oException)
	{
		mLogException(strTag, strMethod, oException, null);
	}

	public static void LogExceptionInGoogleAnalytics(Context oContext, Exception oException)
	{
		mLogException(oContext != null ? oContext.getClass().getSimpleName() : TAG, "", oException, null);
	}

	public static void LogExceptionInGoogleAnalytics(String strTag, String strMethod, Context oContext, Exception oException, String strExtra)
	{
		mLogException(strTag, strMethod, oException, strExtra);
	}

	public static void LogEventInGoogleAnalytics(String strCategory, String strAction, String strLabel, Context oContext)
	{
		// For example "Sync", "Done", "Jobs" logs "Sync/Done/Jobs"; with a value of 5 the other
		// overload logs "Sync/Done/Jobs/5".
		mLogEvent(strCategory + "/" + strAction + "/" + strLabel);
	}

	public static void LogEventInGoogleAnalytics(String strCategory, String strAction, String strLabel, long lngValue, Context oContext)
	{
		mLogEvent(strCategory + "/" + strAction + "/" + strLabel + "/" + lngValue);
	}

	/**
	 * Runs inside catch blocks on any thread, so it never throws: Crashlytics is used only when a
	 * Firebase project is set up, and android.util.Log always.
	 */
	private static void mLogException(String strTag, String strMethod, Exception oException, String strExtra)
	{
		// For example tag "GPSStatusService", method "onDestroy" and no extra text gives
		// "GPSStatusService/onDestroy".
		String strMessage = strTag + "/" + strMethod + (strExtra != null ? " " + strExtra : "");
		// A null tag falls back to this class's tag; the message still carries the text "null".
		Log.e(strTag != null ? strTag : TAG, strMessage, oException);
		FirebaseCrashlytics oCrashlytics = mGetCrashlytics();
		if (oCrashlytics != null)
		{
			oCrashlytics.log("E/" + strMessage);
			if (oException != null)
			{
				oCrashlytics.recordException(oException);
			}
		}
	}

	private static void mLogEvent(String strEvent)
	{
		Log.i(TAG, "Event: " + strEvent);
		FirebaseCrashlytics oCrashlytics = mGetCrashlytics();
		if (oCrashlytics != null)
		{
			oCrashlytics.log("I/Event: " + strEvent);
		}
	}

	/**
	 * Null when no FirebaseApp is set up (getInstance throws IllegalStateException then) or
	 * Crashlytics is not registered with it.
	 */
	private static FirebaseCrashlytics mGetCrashlytics()
	{
		try
		{
			return FirebaseCrashlytics.getInstance();
		}
		catch (RuntimeException ex)
		{
			return null;
		}
	}

	// UI

	public static void ShowToast(final Context oContext, final String strMessage)
	{
		if (oContext == null)
		{
			return;
		}
		// A toast needs a looper thread, so calls from any other thread are posted to the main
		// looper.
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			Toast.makeText(oContext, strMessage, Toast.LENGTH_LONG).show();
		}
		else
		{
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(oContext, strMessage, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	public static void ShowToast(Context oContext, int intStringResId)
	{
		if (oContext == null)
		{
			return;
		}
		// The null check comes first because getString needs the context.
		ShowToast(oContext, oContext.getString(intStringResId));
	}

	// AUTHENTICATION

	/**
	 * The same hash as the sdk's password reset (cAPIHelper.GetPasswordHash), so login and reset
	 * agree; an empty password stays empty, so the login screen can refuse it. Needs
	 * sharedApplicationData to have run.
	 */
	public static String GetPasswordHash(String strPassword)
	{
		return TextUtils.isEmpty(strPassword) ? strPassword : cAPIHelper.GetPasswordHash(strPassword, moInstance.moContext);
	}

	/**
	 * The AuthKey that goes with an AnonValue, as cAPIHelper.GetAnonAuthKeyValue works it out.
	 * Needs sharedApplicationData to have run.
	 */
	public static String GetDevicePresentEncryption(String strAnonValue)
	{
		return cAPIHelper.GetAnonAuthKeyValue(strAnonValue, moInstance.moContext);
	}

	/**
	 * ROT47: each character from '!' (33) to '~' (126) moves 47 places round that range, so
	 * applying it twice gives the text back. Null stays null.
	 */
	public static String GetROT47(String strText)
	{
		if (strText == null)
		{
			return null;
		}
		StringBuilder oBuilder = new StringBuilder(strText.length());
		for (int intIndex = 0; intIndex < strText.length(); intIndex++)
		{
			char chrChar = strText.charAt(intIndex);
			// Only '!' to '~' change; space and characters outside that range pass unchanged. For
			// example '!' (33) becomes 33 + 47 = 80 'P', and 'P' gives (80 - 33 + 47) % 94 = 0,
			// back to '!'.
			if (chrChar >= 33 && chrChar <= 126)
			{
				chrChar = (char) (33 + ((chrChar - 33 + 47) % 94));
			}
			oBuilder.append(chrChar);
		}
		return oBuilder.toString();
	}

	/**
	 * Called with every coded server result. A user, auth key or device key failure (the codes
	 * that the sdk's cAPIResponse.IsAuthFailure reports, whose own message is only "Login has
	 * expired") marks the login as invalid; a success clears it; other codes, such as a wrong
	 * password with the server's own message, leave it as it is.
	 */
	public void CheckAndInvalidateAuth(int intResultCode)
	{
		switch (eResultCodeEnumerator.getByEnumID(intResultCode))
		{
			case USER_NAME_NOT_FOUND:
			case USER_ID_NOT_FOUND:
			case AUTH_KEY_INVALID:
			case DEVICE_KEY_INVALID:
				mblnAuthenticationInvalid = true;
				break;
			case SUCCESS:
				mblnAuthenticationInvalid = false;
				break;
			default:
				break;
		}
	}

	public boolean IsAuthenticationInvalid()
	{
		return mblnAuthenticationInvalid;
	}

	public ArrayList<cAccount> getAccounts()
	{
		return marrAccounts;
	}

	public void setAccounts(ArrayList<cAccount> arrAccounts)
	{
		marrAccounts = arrAccounts;
	}

	// NETWORK AND VERSION

	public static boolean checkConnectivity(Context oContext)
	{
		return cHTTPHelper.checkConnectivity(oContext);
	}

	/**
	 * True when the text parses as a JSON object or array.
	 */
	public static boolean IsJSONValid(String strJSON)
	{
		// Null or empty text is rejected without trying to parse.
		if (TextUtils.isEmpty(strJSON))
		{
			return false;
		}
		try
		{
			// An object is tried first; text such as "[1]" fails that and then parses as an array.
			new JSONObject(strJSON);
			return true;
		}
		catch (JSONException exObject)
		{
			try
			{
				new JSONArray(strJSON);
				return true;
			}
			catch (JSONException exArray)
			{
				return false;
			}
		}
	}

	/**
	 * The lowest app versionCode still allowed to sync, as the server's APP_MIN_VERSION_URL gives
	 * it; 0 when it names none. A timeout ends the call with a SocketTimeoutException.
	 */
	public static int GetAppMinVersionSetup(Context oContext, int intTimeoutMs) throws IOException
	{
		HttpURLConnection oConnection = (HttpURLConnection) new URL(oContext.getString(R.string.APP_MIN_VERSION_URL)).openConnection();
		try
		{
			oConnection.setConnectTimeout(intTimeoutMs);
			oConnection.setReadTimeout(intTimeoutMs);
			String strMinVersion = cHTTPHelper.ReadHttpResponseStream(oConnection).toString().trim();
			// A body such as " 42\n" trims to 42; a body that is not a whole number throws
			// NumberFormatException, which is unchecked and not declared.
			return TextUtils.isEmpty(strMinVersion) ? 0 : Integer.parseInt(strMinVersion);
		}
		finally
		{
			// Disconnects even when the read or the parse throws.
			oConnection.disconnect();
		}
	}

	/**
	 * The GetJobImage SOAP envelope (R.raw.soap_get_job_image), read once and kept.
	 */
	public String LoadGetJobImageSOAP(Context oContext) throws IOException
	{
		// Two threads arriving here at once may each read the resource; both get the same text.
		if (mstrGetJobImageSOAP == null)
		{
			mstrGetJobImageSOAP = mReadToString(oContext.getResources().openRawResource(R.raw.soap_get_job_image));
		}
		return mstrGetJobImageSOAP;
	}

	// FILES AND IMAGES

	public File GetMediaLibraryFile()
	{
		return new File(MediaCachePath, kMEDIA_LIBRARY_FILE_NAME);
	}

	public String GetFileContentsFromAssetsFolder(Context oContext, String strAssetName) throws IOException
	{
		return mReadToString(oContext.getAssets().open(strAssetName));
	}

	private static String mReadToString(InputStream oInputStream) throws IOException
	{
		// Always read as UTF-8, whatever the platform default charset is.
		Reader oReader = new InputStreamReader(oInputStream, StandardCharsets.UTF_8);
		try
		{
			StringBuilder oBuilder = new StringBuilder();
			char[] arrBuffer = new char[4096];
			int intRead;
			while ((intRead = oReader.read(arrBuffer)) != -1)
			{
				oBuilder.append(arrBuffer, 0, intRead);
			}
			return oBuilder.toString();
		}
		finally
		{
			// Closing the reader also closes the stream it wraps.
			oReader.close();
		}
	}

	public static void SaveImage(Bitmap oBitmap, File oFile) throws IOException
	{
		cImage.SaveImage(oBitmap, oFile);
	}

	public static void ScaleImageFile(String strFilePath, int intMaxDimension, boolean blnFixOrientation) throws IOException
	{
		cImage.ScaleImageFile(strFilePath, intMaxDimension, blnFixOrientation);
	}

	/**
	 * The picked image decoded at about screen size.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Uri oImageUri, Context oContext) throws FileNotFoundException
	{
		return cImage.decodeSampledBitmapFromResource(oImageUri, cUtil.getScreenWidth(), cUtil.getScreenHeight(), oContext);
	}

	/**
	 * A content Uri for the file through the app's FileProvider.
	 */
	public static Uri GetUriForFile(Context oContext, File oFile)
	{
		return cUtil.getUriForFile(oFile, oContext);
	}

	// CURRENT SELECTION

	public cJobItem getCurrentJob()
	{
		return moCurrentJob;
	}

	public void setCurrentJob(cJobItem oJob)
	{
		moCurrentJob = oJob;
	}

	public cJobDetailsItem getCurrentJobDetails()
	{
		return moCurrentJobDetails;
	}

	public void setCurrentJobDetails(cJobDetailsItem oJobDetails)
	{
		moCurrentJobDetails = oJobDetails;
	}

	public cOrderItem getCurrentOrder()
	{
		return moCurrentOrder;
	}

	public void setCurrentOrder(cOrderItem oOrder)
	{
		moCurrentOrder = oOrder;
	}

	public cCustomerItem getCurrentCustomer()
	{
		return moCurrentCustomer;
	}

	public void setCurrentCustomer(cCustomerItem oCustomer)
	{
		moCurrentCustomer = oCustomer;
	}

	public ArrayList<cStockLevelItem> getStockOrderList()
	{
		return marrStockOrderList;
	}

	/**
	 * Writes the current job details to the database off the calling thread.
	 */
	public void SaveJobDetailsInBackground(Context oContext)
	{
		// The field is read once, so a later setCurrentJobDetails does not change which object
		// this save writes. Edits made to that object before the task runs are still saved.
		final cJobDetailsItem oJobDetails = moCurrentJobDetails;
		if (oJobDetails == null || oContext == null)
		{
			return;
		}
		// The application context is kept so a queued save holds no activity.
		final Context oAppContext = oContext.getApplicationContext();
		moSaveExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					oJobDetails.saveToDatabase(oAppContext.getContentResolver());
				}
				catch (Exception ex)
				{
					LogExceptionInGoogleAnalytics(TAG, "SaveJobDetailsInBackground", oAppContext, ex);
				}
			}
		});
	}

	/**
	 * Kept for the LAT/LONG headers of the webservice calls, and handed to the sdk's API helper
	 * for its own requests.
	 */
	public void SetCurrentLocation(double dblLatitude, double dblLongitude)
	{
		Latitude = dblLatitude;
		Longitude = dblLongitude;
		// The fields are set before the sdk call, so the headers have the new position even if
		// that call throws.
		cAPIHelper.setLocation(dblLatitude, dblLongitude, moContext);
	}

	// LABOUR

	/**
	 * Labour units shown as time: each unit is MOBD_RoundUp minutes (30 when unset). An hour or
	 * more reads "2hr 30" or "2hr", less reads "45m". The labour arrows parse this text back, so
	 * the minutes after "hr" carry no unit.
	 */
	public static String GetLabourForDisplay(cJobDetailsItem oJobDetails, int intUnits)
	{
		int intRoundUp = kDEFAULT_ROUND_UP_MINUTES;
		// A null, zero or negative MOBD_RoundUp falls back to 30 minutes.
		if (oJobDetails != null && oJobDetails.MOBD_RoundUp != null && oJobDetails.MOBD_RoundUp > 0)
		{
			intRoundUp = oJobDetails.MOBD_RoundUp;
		}
		// With 30-minute units, 5 units = 150 minutes gives "2hr 30", 4 units gives "2hr", and 0
		// gives "0m". With 15-minute units, 3 units gives "45m".
		int intMinutes = intUnits * intRoundUp;
		if (intMinutes < 60)
		{
			return intMinutes + "m";
		}
		int intHours = intMinutes / 60;
		int intRemainder = intMinutes % 60;
		return intRemainder == 0 ? intHours + "hr" : intHours + "hr " + intRemainder;
	}

	// PERSISTED SETTINGS

	private static SharedPreferences mGetPrefs(Context oContext)
	{
		// MODE_PRIVATE keeps the file to this app.
		return oContext.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE);
	}

	public boolean IsProductsDBDownloaded(Context oContext)
	{
		return mGetPrefs(oContext).getBoolean(kPREFS_KEY_PRODUCTS_DB_DOWNLOADED, false);
	}

	public void setProductsDBDownloaded(boolean blnDownloaded, Context oContext)
	{
		// apply writes to disk later, but a read straight after already sees the new value; the
		// same holds for every setter here.
		mGetPrefs(oContext).edit().putBoolean(kPREFS_KEY_PRODUCTS_DB_DOWNLOADED, blnDownloaded).apply();
	}

	/**
	 * The server time of the last product download or update, as setProductsDBTime stored it.
	 */
	public String getLastProductsDownloadTime(Context oContext)
	{
		return mGetPrefs(oContext).getString(kPREFS_KEY_PRODUCTS_DB_TIME, null);
	}

	public void setProductsDBTime(String strTime, Context oContext)
	{
		mGetPrefs(oContext).edit().putString(kPREFS_KEY_PRODUCTS_DB_TIME, strTime).apply();
	}

	public String getJobReasonsPausedJSON(Context oContext)
	{
		return mGetPrefs(oContext).getString(kPREFS_KEY_JOB_REASONS_PAUSED_JSON, null);
	}

	public void setJobReasonsPausedJSON(String strJSON, Context oContext)
	{
		mGetPrefs(oContext).edit().putString(kPREFS_KEY_JOB_REASONS_PAUSED_JSON, strJSON).apply();
	}

	public String getJobReasonsMNFJSON(Context oContext)
	{
		return mGetPrefs(oContext).getString(kPREFS_KEY_JOB_REASONS_MNF_JSON, null);
	}

	public void setJobReasonsMNFJSON(String strJSON, Context oContext)
	{
		mGetPrefs(oContext).edit().putString(kPREFS_KEY_JOB_REASONS_MNF_JSON, strJSON).apply();
	}

	public void setEngineerAlertJSON(String strJSON, Context oContext)
	{
		mGetPrefs(oContext).edit().putString(kPREFS_KEY_ENGINEER_ALERT_JSON, strJSON).apply();
	}

	/**
	 * Minutes between GPS tracking runs; 2 until the server sets it.
	 */
	public int getGPSTrackingFreqInMinutes(Context oContext)
	{
		// Returned exactly as stored, even 0 or negative; only GPSStatusService raises it to at
		// least 1 minute.
		return mGetPrefs(oContext).getInt(kPREFS_KEY_GPS_TRACKING_FREQ, kDEFAULT_GPS_TRACKING_FREQ_MINUTES);
	}

	public void setGPSTrackingFreqInMinutes(Context oContext, int intMinutes)
	{
		mGetPrefs(oContext).edit().putInt(kPREFS_KEY_GPS_TRACKING_FREQ, intMinutes).apply();
	}

	public int getScheduledVisitCount(Context oContext)
	{
		return mGetPrefs(oContext).getInt(kPREFS_KEY_SCHEDULED_VISIT_COUNT, 0);
	}

	public void setScheduledVisitCount(Context oContext, int intCount)
	{
		mGetPrefs(oContext).edit().putInt(kPREFS_KEY_SCHEDULED_VISIT_COUNT, intCount).apply();
	}

	public boolean getShowServiceQuoteAndAdvisory(Context oContext)
	{
		return mGetPrefs(oContext).getBoolean(kPREFS_KEY_SHOW_SERVICE_QUOTE_AND_ADVISORY, false);
	}

	public void setShowServiceQuoteAndAdvisory(Context oContext, boolean blnShow)
	{
		mGetPrefs(oContext).edit().putBoolean(kPREFS_KEY_SHOW_SERVICE_QUOTE_AND_ADVISORY, blnShow).apply();
	}

	/**
	 * The job number of the quote being raised; null clears it.
	 */
	public void setServiceQuoteInProgress(Context oContext, String strJobNumber)
	{
		mGetPrefs(oContext).edit().putString(kPREFS_KEY_SERVICE_QUOTE_IN_PROGRESS, strJobNumber).apply();
	}

	/**
	 * When the last accept-job alert was raised; null when never.
	 */
	public Date getAcceptJobAlertTime(Context oContext)
	{
		// 0 stands for "never", so a stored time of exactly 0 also reads as null.
		long lngTime = mGetPrefs(oContext).getLong(kPREFS_KEY_ACCEPT_JOB_ALERT_TIME, 0L);
		return lngTime == 0L ? null : new Date(lngTime);
	}

	public void setAcceptJobAlertTime(Context oContext, Date dtmTime)
	{
		// Null is stored as 0, the "never" value read above.
		mGetPrefs(oContext).edit().putLong(kPREFS_KEY_ACCEPT_JOB_ALERT_TIME, dtmTime == null ? 0L : dtmTime.getTime()).apply();
	}

	// BOOK JOB

	public eBookJobEnableEnumerator BookJobEnabled()
	{
		return menumBookJobEnabled;
	}

	public void setBookJobEnabled(eBookJobEnableEnumerator enumBookJobEnabled)
	{
		menumBookJobEnabled = enumBookJobEnabled;
	}

	/**
	 * For the TIMED book-job setting: a job may be added Monday to Friday from 08:00 until 17:30
	 * server time, the day-labour hours that cJobItem.GetDayLabour uses.
	 */
	public boolean IsAddJobAllowed(Activity oActivity)
	{
		Calendar oCal = Calendar.getInstance();
		// The day and time fields come from the device's default time zone. For example Friday
		// 17:29 is minute 1049 and allowed, Friday 17:30 is 1050 and refused, and Saturday is
		// refused at any hour.
		oCal.setTime(cServerTime.Now(oActivity));
		int intDayOfWeek = oCal.get(Calendar.DAY_OF_WEEK);
		int intMinuteOfDay = oCal.get(Calendar.HOUR_OF_DAY) * 60 + oCal.get(Calendar.MINUTE);
		return intDayOfWeek != Calendar.SATURDAY && intDayOfWeek != Calendar.SUNDAY
				&& intMinuteOfDay >= kADD_JOB_START_MINUTE_OF_DAY && intMinuteOfDay < kADD_JOB_END_MINUTE_OF_DAY;
	}

	// TRACKING, ALERTS AND DELEGATES

	/**
	 * Whether a job is in transit, which makes the GPS status service track.
	 */
	public boolean getInTransit()
	{
		return mblnInTransit;
	}

	public void setInTransit(boolean blnInTransit)
	{
		mblnInTransit = blnInTransit;
	}

	public void setETAReminderDelegate(pETAReminderDelegate oDelegate)
	{
		moETAReminderDelegate = oDelegate;
	}

	/**
	 * The alert messages still to show; null when there are none.
	 */
	public void setEngineerAlerts(ArrayList<String> arrAlerts)
	{
		marrEngineerAlerts = arrAlerts;
	}

	public boolean IsShowEngineerAlertStarted()
	{
		return mblnShowEngineerAlertStarted;
	}

	/**
	 * Shows the waiting alert messages one dialog after another on the activity (UI thread). Each
	 * message is dropped once shown; while the run lasts, IsShowEngineerAlertStarted is true.
	 */
	public void ShowEngineerAlerts(Activity oActivity)
	{
		// Set before the first dialog so callers already see a run in progress.
		mblnShowEngineerAlertStarted = true;
		mShowNextEngineerAlert(oActivity);
	}

	private void mShowNextEngineerAlert(final Activity oActivity)
	{
		// The run ends when no messages are left or the activity is finishing; the flag is cleared
		// in both cases.
		if (marrEngineerAlerts == null || marrEngineerAlerts.isEmpty() || oActivity.isFinishing())
		{
			mblnShowEngineerAlertStarted = false;
			return;
		}
		// Removed before it is shown, so a message is dropped even if the activity goes away
		// before OK is pressed.
		String strMessage = marrEngineerAlerts.remove(0);
		new AlertDialog.Builder(oActivity)
				.setMessage(strMessage)
				.setCancelable(false)
				.setPositiveButton(R.string.frmX_ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface oDialog, int intWhich)
					{
						mShowNextEngineerAlert(oActivity);
					}
				})
				.show();
	}

	// BACKGROUND WORK

	public void EnqueueAcceptJobAlertWorker(Context oContext)
	{
		// KEEP: while a worker of this class is queued or running, a new request is dropped.
		WorkManager.getInstance(oContext)
				.enqueueUniqueWork(cAcceptJobAlertWorker.class.getName(),
						ExistingWorkPolicy.KEEP,
						new OneTimeWorkRequest.Builder(cAcceptJobAlertWorker.class).build());
	}

	/**
	 * Arms the alarm that wakes the device to run the GPS tracking again, the tracking interval
	 * after dtmFrom.
	 */
	public void StartAlarmManagerToWakeDevice(Date dtmFrom, Context oContext)
	{
		// The 60000L multiply is done in long. For example dtmFrom at 10:00 with 2 minutes arms
		// the alarm for 10:02.
		long lngTriggerAt = dtmFrom.getTime() + getGPSTrackingFreqInMinutes(oContext) * 60000L;
		AlarmManager oAlarmManager = (AlarmManager) oContext.getSystemService(Context.ALARM_SERVICE);
		// Wall-clock time that wakes the device and may fire while it is idle, though not at the
		// exact millisecond.
		oAlarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, lngTriggerAt, mGetWakeUpIntent(oContext));
	}

	public void CancelAlarmManagerToWakeDevice(Context oContext)
	{
		AlarmManager oAlarmManager = (AlarmManager) oContext.getSystemService(Context.ALARM_SERVICE);
		oAlarmManager.cancel(mGetWakeUpIntent(oContext));
	}

	private static PendingIntent mGetWakeUpIntent(Context oContext)
	{
		Intent oIntent = new Intent(oContext, cGPSTrackingWakeUpAlarmReceiver.class);
		// Same intent and request code each time, so re-arming replaces the alarm and cancel
		// matches it. FLAG_IMMUTABLE is required from Android 12.
		return PendingIntent.getBroadcast(oContext, 0, oIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Location access, and background location from Android 10 on, as the GPS tracking needs.
	 */
	public static boolean CheckAllPermissionAvailable(Context oContext)
	{
		// Either fine or coarse location counts as location access.
		boolean blnLocation = ContextCompat.checkSelfPermission(oContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(oContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		if (blnLocation && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			// Background location is a separate permission only from Android 10, so it is checked
			// only there.
			return ContextCompat.checkSelfPermission(oContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
		}
		return blnLocation;
	}
}
