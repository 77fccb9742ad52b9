/*
 * Holds the signed-in user's settings in one private SharedPreferences file and mirrors most of
 * them in fields of a lazily created single instance. SharedUser builds that instance, and its
 * constructor loads every stored flag, string and timestamp once. Each setter then updates its
 * field and queues the preferences write with apply(), so most getters just return fields. Static
 * helpers cache the auth key and user ID separately, take the rep ID and password from the
 * registered account when one exists, and build per-job image folders under the shared image cache
 * path. ClearSharedUser drops the instance and wipes the file, so the next SharedUser call starts
 * from defaults.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.Date;

import org.xml.sax.helpers.DefaultHandler;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.syncadapter.cAccountAuthenticator;
import uk.co.ixnenex.hydraquip.syncadapter.cSyncAdapter;
import uk.co.ixnenex.hydraquip.webservice.cServerTime;

public class cUser extends DefaultHandler
{
	private static final String TAG = "cUser";

	/**
	 * Every key below lives in this one preferences file, so ClearSharedUser wipes all of them,
	 * including the auth key and user ID.
	 */
	private static final String kPREFS_NAME	= "User";
	public static final String kHYDRAQUIP_APPID = "qi908";
	private static final String kPREFS_KEY_AUTH_KEY	= "AuthKey";
	private static final String kPREFS_KEY_USER_ID	= "UserID";
	private static final String kPREFS_KEY_REP_ID = "RepID";
	private static final String kPREFS_KEY_FIRSTTIMELOGIN = "FirstTimeLogin";
	private static final String kPREFS_KEY_REMEMBER_ME = "RememberMe";
	private static final String kPREFS_KEY_SHOW_STOCK_CHECK_SCREEN = "ShowStockCheckScreen";
	private static final String kPREFS_KEY_STOCK_CHECK_SCID = "StockCheckSCID";
	private static final String kPREFS_KEY_STOCK_CHECK_PRODUCTLIST = "StockCheckProductList";
    private static final String kPREFS_KEY_LAST_UPDATE = "LastUpdate";
	private static final String kPREFS_KEY_LAST_UPDATE_JOBLIST = "LastUpdate_JobList";
	private static final String kPREFS_KEY_LAST_UPDATE_CUSTOMERLIST = "LastUpdate_CustomerList";
	private static final String kPREFS_KEY_LAST_UPDATE_ORDERLIST = "LastUpdate_OrderList";

	private static final String kPREFS_KEY_SYNC_AUTHENTICATION_FAILURE = "SyncAuthenticationFailure";
	private static final String kPREFS_KEY_STOCK_CHECK_ASKMELATER = "StockCheckAskMeLater";
	private static final String kPREFS_KEY_LAST_VEHICLE_CHECK = "LastUpdate_VehicleCheck";
	private static final String kPREFS_KEY_LAST_STOCK_CHECK = "LastUpdate_StockCheck";
	private static final String kPREFS_KEY_LAST_MEDIA_CHECK = "LastUpdate_MediaCheck";
	private static final String kPREFS_KEY_LAST_FAILURE_REASON = "LastUpdate_FailureReason";
	private static final String kPREFS_KEY_LAST_WORK_DESCRIPTION = "LastUpdate_WorkDescription";
	private static final String kPREFS_KEY_LAST_MANUFACTURER = "LastUpdate_Manufacturer";
	private static final String kPREFS_KEY_LAST_GPSINTERVAL = "LastUpdate_GPSInterval";
	private static final String kPREFS_KEY_LAST_JOBREASONS = "LastUpdate_JobReasons";

	private static final String kPREFS_KEY_JOBLISTXDAYS = "JobListXDays";
	private static final String kPREFS_KEY_PROSPECT_EMAIL = "ProspectEmail";

	public static final int kStockCheck_Later_hours = 4; // default 4 hours

	public static final int kVehicleCheck_Later_hours = 4; // default 4 hours

	public static final int kSYNC_AUTHENTICATION_FAILURE = -100;
	/**
	 * Cache for getUSID; any value of zero or below counts as not loaded and triggers a fresh read
	 * from preferences.
	 */
	private static int mintUSID = 0; // statics, to avoid repeated context (Singleton) calls

	/**
	 * Cache for getAuthKey; null or empty counts as not loaded.
	 */
	private static String mstrAuthKey = null; // statics, to avoid repeated context (Singleton) calls

	// cached in shared preferences
	private String mstrProspectEmail;
	private String mstrJobListXDays; // Job List display last X number of days

	private String mstrRepID;

	private Date mdtmLastUpdate;
	private Date mdtmLastUpdate_JobList;
	private Date mdtmLastUpdate_CustomerList;
	private Date mdtmLastUpdate_OrderList;
	private Date mdtmLastUpdate_VehicleCheck;
	private Date mdtmLastUpdate_StockCheck;
	private Date mdtmLastUpdate_MediaCheck;
	private Date mdtmLastUpdate_FailureReason;
	private Date mdtmLastUpdate_WorkDescription;
	private Date mdtmLastUpdate_Manufacturer;
	private Date mdtmLastUpdate_GPSInterval;
	private Date mdtmLastUpdate_JobReasons;
	private String mstrStockCheckSCID; // Stock Check ID
	private String mstrStockCheckProductList; // Stock Check product list

	private boolean mblnRememberMe; //default false

	private boolean mblnShowStockCheckScreen; //default false

	private boolean mblnStockCheckAskMeLater; //default false

	/**
	 * No key is stored for this flag; each new instance sets it to false in the constructor, so it
	 * is lost whenever the singleton is rebuilt.
	 */
	public boolean IsStockCheckInProgress; // not persisted

    // Create a singleton user instance
    private static cUser moUser;

	/**
	 * Builds the single instance on the first call, which reads every stored value once; later
	 * calls return the same object whatever context they pass. A ParseException from a stored date
	 * reaches the caller before the assignment, leaving moUser null, so the next call tries again.
	 */
	public static cUser SharedUser(Context oContext) throws ParseException
	{
		if (moUser == null)
		{
			moUser = new cUser(oContext);
		}
		return moUser;
	}

	/**
	 * Drops the cached instance and clears the whole preferences file, so the next SharedUser call
	 * builds a fresh instance from defaults, e.g. RememberMe false and FirstTimeLogin true.
	 */
	public static void ClearSharedUser(Context oContext)
	{
		if (moUser != null)
		{
			moUser = null;
		}
		SharedPreferences oPrefs = oContext.getSharedPreferences(kPREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor oEditor = oPrefs.edit();
		oEditor.clear();
		oEditor.apply();
	}

	public cUser(Context oContext) throws ParseException
	{
		mLoadPreferences(oContext);
		// A new instance always starts with this flag false, because no key is ever read or
		// written for it.
		IsStockCheckInProgress = false;
	}

	// STATIC

	// Retrieve the partner authentication key for the current session. If the current key is not
	// cached within memory, attempt to retrieve it from the shared preferences.
	//
	// context: The context object from the invoking fragment or activity.
	//

	public static String getAuthKey(Context context)
	{
		// Re-reads only when the cache is null or empty, so once a stored key is cached, later
		// calls skip the lookup; if nothing is stored the result is null and the lookup repeats on
		// the next call.
		if (TextUtils.isEmpty(mstrAuthKey))
		{
			mstrAuthKey = context.getSharedPreferences(kPREFS_NAME,
					Context.MODE_PRIVATE).getString(kPREFS_KEY_AUTH_KEY, null);
		}
		return mstrAuthKey;
	}

	// Set the app partner auth token for the current session. Store the token in the shared
	// preferences for future use.
	public static void setAuthKey(String authKey, Context context)
	{
		// An empty or null key writes null in place of the value, so an empty string is never kept
		// on disk.
		if (!TextUtils.isEmpty(authKey))
		{
			context.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE)
					.edit()
					.putString(kPREFS_KEY_AUTH_KEY, authKey).apply();
		}
		else
		{
			context.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE)
					.edit()
					.putString(kPREFS_KEY_AUTH_KEY, null).apply();
		}
		// The cache takes the argument as given, even an empty string; getAuthKey treats that as
		// unloaded and reads preferences again.
		mstrAuthKey = authKey;
	}

	public static int getUSID(Context context) {
		// The stored fallback is -1, so a device with no saved ID hits preferences on every call;
		// once a positive ID is cached it is returned without a lookup.
		if (mintUSID <= 0) {
			mintUSID = context.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE)
					.getInt(kPREFS_KEY_USER_ID, -1);
		}
		return mintUSID;
	}

	public static void setUSID(int USID, Context context)
	{
		// Any non-positive ID is persisted as -1, the same value getUSID returns when nothing is
		// stored.
		if (USID > 0)
			context.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE).edit().putInt(kPREFS_KEY_USER_ID, USID).apply();
		else
			context.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE).edit().putInt(kPREFS_KEY_USER_ID, -1).apply();

		// The cache keeps the raw argument: setUSID(0) stores -1 but caches 0, and since 0 is not
		// above zero the next getUSID reads -1 from preferences.
		mintUSID = USID; // update statics, to avoid repeated context (Singleton) calls
	}

	//retrieve from AccountManager, if registered
	public static String getRepID(Context context) throws Exception {
       	// The registered account's name takes priority; the preferences copy written by setRepID
       	// is used only when no account is found, and the result is null if neither exists.
       	Account account = cAccountAuthenticator.GetRegisteredAccount(context);
        if (account != null) {
        	return account.name;
        }
        // alternative copy stored in SharedPreferences
    	return context.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE).getString(kPREFS_KEY_REP_ID, null);
	}

	//retrieve from AccountManager, if registered
	public static String GetAccountPassword(Context context) throws OperationCanceledException, AuthenticatorException, IOException {
		AccountManager accountManager = AccountManager.get(context);

        // Returns null when no registered account is found; otherwise the password comes from
        // AccountManager for that account.
        Account account = cAccountAuthenticator.GetRegisteredAccount(context);

        if (account != null) {
        	return accountManager.getPassword(account);
        }
        return null;
	}


    public boolean LocalDBRefreshInProgress()
    {
        // Reads state held statically by cSyncAdapter, so every cUser instance gives the same
        // answer.
        return cSyncAdapter.getIsLocalDBRefreshInProgress();
    }

	public boolean getRememberMe() throws Exception { return mblnRememberMe; }
	/**
	 * The field is set before the asynchronous apply(), so getRememberMe reflects the change at
	 * once, before the write reaches disk; every setter below follows the same order.
	 */
	public void setRememberMe(final boolean v, Context context) throws Exception
	{
		mblnRememberMe = v;
		SharedPreferences.Editor e = context.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE).edit();
		e.putBoolean(kPREFS_KEY_REMEMBER_ME, v); // store locally
    	e.apply();
	}

	public boolean getShowStockCheckScreen() throws Exception { return mblnShowStockCheckScreen; }
	public void setShowStockCheckScreen(final boolean v, Context context) throws Exception
	{
		mblnShowStockCheckScreen = v;
		SharedPreferences.Editor e = context.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE).edit();
		e.putBoolean(kPREFS_KEY_SHOW_STOCK_CHECK_SCREEN, v); // store locally
		e.apply();
	}

	public boolean getStockCheckAskMeLater() throws Exception { return mblnStockCheckAskMeLater; }
	public void setStockCheckAskMeLater(final boolean v, Context context) throws Exception
	{
		mblnStockCheckAskMeLater = v;
		SharedPreferences.Editor e = context.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE).edit();
		e.putBoolean(kPREFS_KEY_STOCK_CHECK_ASKMELATER, v); // store locally
		e.apply();
	}

	/**
	 * Declared beside its accessors; mLoadPreferences fills it, with false when no value is
	 * stored.
	 */
	private boolean mblnSyncAuthenticationFailure;
	public boolean getSyncAuthenticationFailure() throws Exception { return mblnSyncAuthenticationFailure; }
	public void setSyncAuthenticationFailure(final boolean v, Context context) throws Exception
	{
		mblnSyncAuthenticationFailure = v;
		SharedPreferences.Editor e = context.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE).edit();
		e.putBoolean(kPREFS_KEY_SYNC_AUTHENTICATION_FAILURE, v); // store locally
		e.apply();
	}

	public String getStockCheckSCID() { return mstrStockCheckSCID; }
	public void setStockCheckSCID(final String v, Context context) throws Exception
	{
		mstrStockCheckSCID = v;
		SharedPreferences.Editor e = context.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE).edit();
		// An empty or null ID removes the key, so a newly loaded instance returns null even if an
		// empty string was set in memory.
		if (TextUtils.isEmpty(v))
			e.remove(kPREFS_KEY_STOCK_CHECK_SCID);
		else
			e.putString(kPREFS_KEY_STOCK_CHECK_SCID, v);
		e.apply();
	}
	public String getStockCheckProductList() { return mstrStockCheckProductList; }
	public void setStockCheckProductList(final String v, Context context) throws Exception
	{
		mstrStockCheckProductList = v;
		SharedPreferences.Editor e = context.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE).edit();
		// Same rule as the stock check ID: empty input removes the key, and a later load yields
		// null.
		if (TextUtils.isEmpty(v))
			e.remove(kPREFS_KEY_STOCK_CHECK_PRODUCTLIST);
		else
			e.putString(kPREFS_KEY_STOCK_CHECK_PRODUCTLIST, v);
		e.apply();
	}

	/**
	 * Read straight from preferences on each call with no backing field, defaulting to true when
	 * never set, including right after ClearSharedUser.
	 */
	public boolean getFirstTimeLogin(final Context oContext) throws Exception
	{
		return oContext.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE).getBoolean(kPREFS_KEY_FIRSTTIMELOGIN, true);
	}

	/**
	 * Only the preferences value changes; nothing is cached in the instance.
	 */
	public void setFirstTimeLogin(final boolean v, Context context) throws Exception
	{
		SharedPreferences.Editor e = context.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE).edit();
		e.putBoolean(kPREFS_KEY_FIRSTTIMELOGIN, v); // store locally
		e.apply();
	}

	/**
	 * Writes the preferences copy that getRepID falls back to when no account is registered; the
	 * instance field is updated alongside it.
	 */
	public void setRepID(final String v, Context context) throws Exception
	{
		mstrRepID = v;
		SharedPreferences.Editor e = context.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE).edit();
		if (TextUtils.isEmpty(v))
			e.remove(kPREFS_KEY_REP_ID);
		else
			e.putString(kPREFS_KEY_REP_ID, v);
		e.apply();
	}

    public String getProspectEmail() {
        return mstrProspectEmail;
    }

    public void setProspectEmail(final String v, Context context) throws Exception
    {
        mstrProspectEmail = v;
        SharedPreferences.Editor e = context.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE).edit();
        // Empty input removes the key, so a newly constructed cUser loads the
        // DEFAULT_PROSPECT_EMAIL resource instead; setting an empty string gives an empty string
        // now but the resource default after a reload.
        if (TextUtils.isEmpty(v))
            e.remove(kPREFS_KEY_PROSPECT_EMAIL);
        else
            e.putString(kPREFS_KEY_PROSPECT_EMAIL, v);
        e.apply();
    }

    public String getJobListXDays() {
        return mstrJobListXDays;
    }

    public void setJobListXDays(final String v, Context context) throws Exception
    {
        mstrJobListXDays = v;
        SharedPreferences.Editor e = context.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE).edit();
        // As with the prospect email, an empty value removes the key and a new instance loads the
        // DEFAULT_JOBLISTXDAYS resource string.
        if (TextUtils.isEmpty(v))
            e.remove(kPREFS_KEY_JOBLISTXDAYS);
        else
            e.putString(kPREFS_KEY_JOBLISTXDAYS, v);
        e.apply();
    }

   	public Date getLastUpdate() {
   		return mdtmLastUpdate;
   	}

    public void setLastUpdate(final Date v, Context context) throws Exception
    {
		mdtmLastUpdate = v;
		SharedPreferences.Editor e = context.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE).edit();
		// A null date removes the key; otherwise the date is stored as text from
		// cServerTime.dateToString_ISO_WS, which mLoadPreferences parses back with
		// stringToDate_ISO_WS. For this and the next six timestamps, a removed key loads later as
		// the fixed fallback timestamp, not as null.
		if (v == null)
			e.remove(kPREFS_KEY_LAST_UPDATE);
		else
			e.putString(kPREFS_KEY_LAST_UPDATE, cServerTime.dateToString_ISO_WS(v)); // store locally
		e.apply();
    }

	public Date getLastUpdate_JobList() {
		return mdtmLastUpdate_JobList;
	}
	public void setLastUpdate_JobList(final Date v, Context context) throws Exception
	{
		mdtmLastUpdate_JobList = v;
		SharedPreferences.Editor e = context.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE).edit();
		if (v == null)
			e.remove(kPREFS_KEY_LAST_UPDATE_JOBLIST);
		else
			e.putString(kPREFS_KEY_LAST_UPDATE_JOBLIST, cServerTime.dateToString_ISO_WS(v)); // store locally
		e.apply();
	}

	public Date getLastUpdate_CustomerList() {
		return mdtmLastUpdate_CustomerList;
	}
	public void setLastUpdate_CustomerList(final Date v, Context context) throws Exception
	{
		mdtmLastUpdate_CustomerList = v;
		SharedPreferences.Editor e = context.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE).edit();
		if (v == null)
			e.remove(kPREFS_KEY_LAST_UPDATE_CUSTOMERLIST);
		else
			e.putString(kPREFS_KEY_LAST_UPDATE_CUSTOMERLIST, cServerTime.dateToString_ISO_WS(v)); // store locally
		e.apply();
	}

	public Date getLastUpdate_OrderList() {
		return mdtmLastUpdate_OrderList;
	}
	public void setLastUpdate_OrderList(final Date v, Context context) throws Exception
	{
		mdtmLastUpdate_OrderList = v;
		SharedPreferences.Editor e = context.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE).edit();
		if (v == null)
			e.remove(kPREFS_KEY_LAST_UPDATE_ORDERLIST);
		else
			e.putString(kPREFS_KEY_LAST_UPDATE_ORDERLIST, cServerTime.dateToString_ISO_WS(v)); // store locally
		e.apply();
	}

	public Date getLastUpdate_VehicleCheck() {
		return mdtmLastUpdate_VehicleCheck;
	}

	public void setLastUpdate_VehicleCheck(final Date v, Context context) throws Exception
	{
		mdtmLastUpdate_VehicleCheck = v;
		SharedPreferences.Editor e = context.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE).edit();
		if (v == null)
			e.remove(kPREFS_KEY_LAST_VEHICLE_CHECK);
		else
			e.putString(kPREFS_KEY_LAST_VEHICLE_CHECK, cServerTime.dateToString_ISO_WS(v)); // store locally
		e.apply();
	}

	public Date getLastUpdate_StockCheck() {
		return mdtmLastUpdate_StockCheck;
	}
	public void setLastUpdate_StockCheck(final Date v, Context context) throws Exception
	{
		mdtmLastUpdate_StockCheck = v;
		SharedPreferences.Editor e = context.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE).edit();
		if (v == null)
			e.remove(kPREFS_KEY_LAST_STOCK_CHECK);
		else
			e.putString(kPREFS_KEY_LAST_STOCK_CHECK, cServerTime.dateToString_ISO_WS(v)); // store locally
		e.apply();
	}

	public Date getLastUpdate_MediaCheck() {
		return mdtmLastUpdate_MediaCheck;
	}
	public void setLastUpdate_MediaCheck(final Date v, Context context) throws Exception
	{
		mdtmLastUpdate_MediaCheck = v;
		SharedPreferences.Editor e = context.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE).edit();
		if (v == null)
			e.remove(kPREFS_KEY_LAST_MEDIA_CHECK);
		else
			e.putString(kPREFS_KEY_LAST_MEDIA_CHECK, cServerTime.dateToString_ISO_WS(v)); // store locally
		e.apply();
	}

	public Date getLastUpdate_FailureReason() {
		return mdtmLastUpdate_FailureReason;
	}
	public void setLastUpdate_FailureReason(final Date v, Context context) throws Exception
	{
		mdtmLastUpdate_FailureReason = v;
		SharedPreferences.Editor e = context.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE).edit();
		// For this and the next four timestamps, a removed key loads back as null, so a null set
		// here is unchanged after a reload.
		if (v == null)
			e.remove(kPREFS_KEY_LAST_FAILURE_REASON);
		else
			e.putString(kPREFS_KEY_LAST_FAILURE_REASON, cServerTime.dateToString_ISO_WS(v)); // store locally
		e.apply();
	}

	public Date getLastUpdate_WorkDescription() {
		return mdtmLastUpdate_WorkDescription;
	}
	public void setLastUpdate_WorkDescription(final Date v, Context context) throws Exception
	{
		mdtmLastUpdate_WorkDescription = v;
		SharedPreferences.Editor e = context.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE).edit();
		if (v == null)
			e.remove(kPREFS_KEY_LAST_WORK_DESCRIPTION);
		else
			e.putString(kPREFS_KEY_LAST_WORK_DESCRIPTION, cServerTime.dateToString_ISO_WS(v)); // store locally
		e.apply();
	}
	
	public Date getLastUpdate_Manufacturer() {
		return mdtmLastUpdate_Manufacturer;
	}
	public void setLastUpdate_Manufacturer(final Date v, Context context) throws Exception
	{
		mdtmLastUpdate_Manufacturer = v;
		SharedPreferences.Editor e = context.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE).edit();
		if (v == null)
			e.remove(kPREFS_KEY_LAST_MANUFACTURER);
		else
			e.putString(kPREFS_KEY_LAST_MANUFACTURER, cServerTime.dateToString_ISO_WS(v)); // store locally
		e.apply();
	}
	
	public Date getLastUpdate_GPSInterval() {
		return mdtmLastUpdate_GPSInterval;
	}
	public void setLastUpdate_GPSInterval(final Date v, Context context) throws Exception
	{
		mdtmLastUpdate_GPSInterval = v;
		SharedPreferences.Editor e = context.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE).edit();
		if (v == null)
			e.remove(kPREFS_KEY_LAST_GPSINTERVAL);
		else
			e.putString(kPREFS_KEY_LAST_GPSINTERVAL, cServerTime.dateToString_ISO_WS(v)); // store locally
		e.apply();
	}

	public Date getLastUpdate_JobReasons() {
		return mdtmLastUpdate_JobReasons;
	}

	public void setLastUpdate_JobReasons(final Date v, Context context) throws Exception
	{
		mdtmLastUpdate_JobReasons=v;
		SharedPreferences.Editor e=context.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE).edit();
		if (v == null)
			e.remove(kPREFS_KEY_LAST_JOBREASONS);
		else
			e.putString(kPREFS_KEY_LAST_JOBREASONS, cServerTime.dateToString_ISO_WS(v)); // store locally
		e.apply();
	}

	/**
	 * Resolves the file for one image of one type within a job, creating the job and type folders
	 * along the way; if the folder step gives an empty path it builds the same layout from
	 * ImageCachePath. Example: cache root R, job "J1", type name "Photos", file "a.jpg" gives
	 * R/J1/Photos/a.jpg.
	 */
	public static File GetJobImageForType(String job, String file_path, eImageType image_type) {
		
		String path = GetJobImagePathForType(job, file_path, image_type);
		if (TextUtils.isEmpty(path)) {
			cApplicationData oApplicationData = cApplicationData.SharedInstance();
			return new File(oApplicationData.ImageCachePath + File.separator + job + File.separator + image_type.getName() + File.separator + file_path);
		}
		return new File(path);
	}
	
	public static String GetJobImagePathForType(String job, String file_path, eImageType image_type) {		
		// Building the path also creates the job and type directories on disk as a side effect.
		String path = mCreateImageTypeFolderForJob(job, image_type);
		if (TextUtils.isEmpty(path)) {
			cApplicationData oApplicationData = cApplicationData.SharedInstance();
			return oApplicationData.ImageCachePath + File.separator + job + File.separator + image_type.getName() + File.separator + file_path;
		}
		return path + File.separator + file_path;
	}

	public static File GetJobFolder(String job) {		
		// Returns null only when the resolved path is empty; the job folder is created first when
		// possible.
		String path = GetJobFolderPath(job);
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		return new File(path);
	}
	
	public static String GetJobFolderPath(String job) {		
		String path = mCreateJobFolderIfNotExist(job);
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		return path;
	}

	/**
	 * Follows the same steps as GetJobImagePathForType but stops at the type folder and returns it
	 * as a File.
	 */
	public static File GetImageTypeFolderForJob(String job, eImageType image_type) {
		
		String path = mCreateImageTypeFolderForJob(job, image_type);
		if (TextUtils.isEmpty(path)) {
			cApplicationData oApplicationData = cApplicationData.SharedInstance();
			return new File(oApplicationData.ImageCachePath + File.separator + job + File.separator + image_type.getName() );
		}
		return new File(path);
	}
	public static File GetCSVFile(Context context) throws Exception {
		cApplicationData oApplicationData = cApplicationData.sharedApplicationData(context);
		// The name is the rep ID from getRepID plus ".csv" under DataCachePath; if no rep ID is
		// found, string concatenation gives a file named null.csv.
		return new File(oApplicationData.DataCachePath + File.separator + cUser.getRepID(context) + ".csv");
	}

	public static void AppendStringToFile(String str, File file) throws IOException {

		// Append mode adds each call's bytes to the end and creates the file when absent;
		// str.getBytes() encodes with the platform default charset.
		OutputStream output = new FileOutputStream(file, true); // append
		try{
			output.write(str.getBytes());
		} finally {
			// Closing in finally releases the handle even when write throws; that exception still
			// propagates to the caller.
			output.close();
		}
	}

	/**
	 * Reads the same key and file as the instance without needing the singleton.
	 */
	public static String LoadProspectEmailFromPreference(Context context) {
		// Reads preferences on each call rather than a cached field, so it sees the latest applied
		// value; a missing key yields the DEFAULT_PROSPECT_EMAIL resource.
		SharedPreferences oPrefs = context.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE);
		String defaultValue = context.getString(R.string.DEFAULT_PROSPECT_EMAIL);
		return oPrefs.getString(kPREFS_KEY_PROSPECT_EMAIL, defaultValue);
	}
	private static String mCreateImageTypeFolderForJob(String job, eImageType image_type) {
		
		String directory;
		// The job folder step runs first because mkdir below creates only one level, so the parent
		// must already exist.
		String job_folder = mCreateJobFolderIfNotExist(job);
		
		// Create subdirectory for image type in job directory
		File file = new File(job_folder + File.separator + image_type.getName());
		// An existing directory is reused; if a plain file has that name, mkdir fails and the
		// unchecked path string is returned.
		if (file.exists() && file.isDirectory()) {
			// Folder exist, use the location
			directory = file.getAbsolutePath();
			return directory;
		}
		// Folder not in device, create the folder
		if (file.mkdir()) {
			directory = file.getAbsolutePath();
			return directory;
		}
		// Create directory failed, use a path of job folder and image_type
		directory = job_folder + File.separator + image_type.getName();
		
		return directory;
	}
	
	private static String mCreateJobFolderIfNotExist(String job) {
		
		String directory;
		// Each job folder sits directly under ImageCachePath from the shared cApplicationData, so
		// that root must already exist for mkdir to succeed.
		cApplicationData oApplicationData = cApplicationData.SharedInstance();
		
		// Create subdirectory for job in cache directory
		File file = new File(oApplicationData.ImageCachePath + File.separator + job);
		
		if (file.exists() && file.isDirectory()) {
			// Folder exist, use the location
			directory = file.getAbsolutePath();
			return directory;
		}
		// Folder not in device, create the folder
		if (file.mkdir()) {
			directory = file.getAbsolutePath();
			return directory;
		}
		// Create directory failed, use a path of location and JobNumber
		directory = oApplicationData.ImageCachePath + File.separator + job;
		return directory;
	}

	/**
	 * Runs once per instance from the constructor; booleans default to false, string IDs to null,
	 * and the job list days and prospect email to resource strings.
	 */
	private void mLoadPreferences(Context context) throws ParseException {
		SharedPreferences prefs = context.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE);

		String temp;

		mstrRepID = prefs.getString(kPREFS_KEY_REP_ID, null);
		mblnRememberMe = prefs.getBoolean(kPREFS_KEY_REMEMBER_ME, false);

		mblnShowStockCheckScreen = prefs.getBoolean(kPREFS_KEY_SHOW_STOCK_CHECK_SCREEN, false);
		mblnStockCheckAskMeLater = prefs.getBoolean(kPREFS_KEY_STOCK_CHECK_ASKMELATER, false);
		mblnSyncAuthenticationFailure = prefs.getBoolean(kPREFS_KEY_SYNC_AUTHENTICATION_FAILURE, false);
		mstrStockCheckSCID = prefs.getString(kPREFS_KEY_STOCK_CHECK_SCID, null);
		mstrStockCheckProductList = prefs.getString(kPREFS_KEY_STOCK_CHECK_PRODUCTLIST, null);

        mstrJobListXDays = prefs.getString(kPREFS_KEY_JOBLISTXDAYS, context.getString(R.string.DEFAULT_JOBLISTXDAYS));
        mstrProspectEmail = prefs.getString(kPREFS_KEY_PROSPECT_EMAIL, context.getString(R.string.DEFAULT_PROSPECT_EMAIL));

        // These seven timestamps fall back to a fixed timestamp string when absent, so they load
        // as a parsed date rather than null; any ParseException from stringToDate_ISO_WS ends
        // construction.
        mdtmLastUpdate = cServerTime.stringToDate_ISO_WS(prefs.getString(kPREFS_KEY_LAST_UPDATE, "1970-01-01T00:00:00.000+01:00"));
		mdtmLastUpdate_JobList = cServerTime.stringToDate_ISO_WS(prefs.getString(kPREFS_KEY_LAST_UPDATE_JOBLIST, "1970-01-01T00:00:00.000+01:00"));
		mdtmLastUpdate_CustomerList = cServerTime.stringToDate_ISO_WS(prefs.getString(kPREFS_KEY_LAST_UPDATE_CUSTOMERLIST, "1970-01-01T00:00:00.000+01:00"));
		mdtmLastUpdate_OrderList = cServerTime.stringToDate_ISO_WS(prefs.getString(kPREFS_KEY_LAST_UPDATE_ORDERLIST, "1970-01-01T00:00:00.000+01:00"));
		mdtmLastUpdate_VehicleCheck = cServerTime.stringToDate_ISO_WS(prefs.getString(kPREFS_KEY_LAST_VEHICLE_CHECK, "1970-01-01T00:00:00.000+01:00"));
		mdtmLastUpdate_StockCheck = cServerTime.stringToDate_ISO_WS(prefs.getString(kPREFS_KEY_LAST_STOCK_CHECK, "1970-01-01T00:00:00.000+01:00"));
		mdtmLastUpdate_MediaCheck = cServerTime.stringToDate_ISO_WS(prefs.getString(kPREFS_KEY_LAST_MEDIA_CHECK, "1970-01-01T00:00:00.000+01:00"));

		// From here on, missing keys stay null instead of parsing a fallback, so the getters for
		// these five return null until a setter stores a date.
		temp = prefs.getString(kPREFS_KEY_LAST_FAILURE_REASON, null); // no epoch default; null when not stored
		if (temp != null) 
			mdtmLastUpdate_FailureReason = cServerTime.stringToDate_ISO_WS(temp);
		else
			mdtmLastUpdate_FailureReason = null;

		temp = prefs.getString(kPREFS_KEY_LAST_WORK_DESCRIPTION, null);
		if (temp != null)
			mdtmLastUpdate_WorkDescription = cServerTime.stringToDate_ISO_WS(temp);
		else
			mdtmLastUpdate_WorkDescription = null;

		temp = prefs.getString(kPREFS_KEY_LAST_MANUFACTURER, null);
		if (temp != null)
			mdtmLastUpdate_Manufacturer = cServerTime.stringToDate_ISO_WS(temp);
		else
			mdtmLastUpdate_Manufacturer = null;

		temp = prefs.getString(kPREFS_KEY_LAST_GPSINTERVAL, null);
		if (temp != null)
			mdtmLastUpdate_GPSInterval = cServerTime.stringToDate_ISO_WS(temp);
		else
			mdtmLastUpdate_GPSInterval = null;

		temp=prefs.getString(kPREFS_KEY_LAST_JOBREASONS, null);
		if (temp != null)
			mdtmLastUpdate_JobReasons = cServerTime.stringToDate_ISO_WS(temp);
		else
			mdtmLastUpdate_JobReasons = null;
	}
}
