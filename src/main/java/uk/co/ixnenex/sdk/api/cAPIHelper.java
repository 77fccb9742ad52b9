/*
 * Client for the SDK's web service: it builds one Retrofit and OkHttp stack, and its public
 * request methods create a call on iAPIService and pass it to PlaceServiceRequest. It also builds
 * signed download URLs for images and attachments. Configuration such as the service URL, version
 * name and code, device id, brand, location, forms version and pinning flag lives in static
 * fields. These are filled lazily from resources, package info and default SharedPreferences, so
 * the first caller with a Context fixes most of them for the process. Results go to a single
 * registered iAPIResponseListener with an integer tag naming the request; a server-reported auth
 * failure sets a static flag that blocks later non-anonymous calls except login and log-off. When
 * pinning is enabled, responses can trigger a pin-set refresh at most once per 24 hours, after
 * which the Retrofit service is rebuilt with the new pins.
 */
package uk.co.ixnenex.sdk.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.CertificatePinner;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.co.ixnenex.sdk.R;
import uk.co.ixnenex.sdk.api.DAO.cSSLPinSet;
import uk.co.ixnenex.sdk.api.DTO.cAPIResponse;
import uk.co.ixnenex.sdk.api.DTO.cGetSSLPinSetResponse;
import uk.co.ixnenex.sdk.api.service.iAPIService;
import uk.co.ixnenex.sdk.cHTTPHelper;
import uk.co.ixnenex.sdk.util.cDateUtil;
import uk.co.ixnenex.sdk.util.eDateFormatEnumerator;

/**
 * Used as a lazily created singleton through getInstance and also by direct construction; either
 * way the static configuration fields are shared by all instances, while the service and listener
 * fields belong to each instance.
 */
public class cAPIHelper {

    private static final String TAG = "ApiHelper";
    // Retrofit API service
    private iAPIService moAPIService;
    /**
     * The one listener that receives results: PlaceServiceRequest overwrites it on each request
     * and mUpdateListener reads it at delivery time, so concurrent requests share it and a null
     * value silences delivery.
     */
    private iAPIResponseListener moAPIResponseListener;
    /**
     * Created by the first getInstance call; later calls return it and ignore their arguments,
     * including a different device id.
     */
    private static cAPIHelper moInstance;
    /**
     * Cached base URL; once getWebserviceURL has set it, it is not recomputed, so the first
     * version-name match decides the host for the rest of the process.
     */
    private static String mstrWebserviceURL;
    /**
     * Set by the two-argument constructor or read from ANDROID_ID on first use of getDeviceId; an
     * empty value triggers a reload.
     */
    private static String mstrDeviceId;
    /**
     * Name and code are loaded together from package info by either getter, and the name falls
     * back to the SDK level when the package is not found.
     */
    private static String mstrMobileAppVersionName;
    private static int mintMobileAppVersionCode;
    /**
     * Zero means unknown here: the getters reload from preferences while a value is 0, and the
     * header interceptor sends LAT and LONG only when both are non-zero.
     */
    private static double mdblLatitude;
    private static double mdblLongitude;
    /**
     * Brand and device-registration type ids; 0 or less means not loaded yet, and the getters then
     * read default SharedPreferences.
     */
    private static int mintXBID;
    private static int mintDTID;
    /**
     * Read from an integer resource during construction; methods that call
     * getFormsVersionNumber(null) rely on this cache already being positive.
     */
    private static int mintFormsVersionNumber;
    /**
     * Written by IsSSLPinningEnabled, read when the OkHttp builder is made and after each
     * response, so it has to be set before GetRetrofit runs.
     */
    private static boolean mblnSSLPinningEnabled;
    /**
     * Holds the auth-failure status of the last checked response; while true, PlaceServiceRequest
     * answers non-anonymous requests other than login and log-off locally instead of sending them.
     */
    private static boolean IsAuthFail_OnlyLoginReqAllowed;
    /**
     * Time of the last setLocation call, or the stored timestamp parsed on demand by
     * getLocTimeStamp.
     */
    private static Date mdtmLocTimeStamp;
    /**
     * When the pin set was last fetched successfully; together with the stored copy in preferences
     * it limits refreshes to one per 24 hours.
     */
    private static Date mdtmSSLPinSetLastRefreshTime;
    /**
     * Pins added on top of the built-in default key, taken from the last stored or fetched pin-set
     * response; an empty list means the default key is pinned alone.
     */
    private static ArrayList<cSSLPinSet> marrSSLPinSet;

    /**
     * Keys in the app's default SharedPreferences; changing one of them leaves values stored under
     * the old key unread.
     */
    private static final String kPREF_LOCATION_LAT = "LocationLatitude";
    private static final String kPREF_LOCATION_LNG = "LocationLongitude";
    private static final String kPREF_LOCATION_TIME = "LocationTimestamp";
    private static final String kPREF_XBID = "XBID";
    private static final String kPREF_DTID = "DTID";
    private static final String kPREF_SSL_PIN_LAST_REFRESH_TIME = "sslPINLastRefreshTime";
    private static final String kPREF_SSL_PIN_SET_JSON = "sslPINSetJSON";

    // Request Parameter Names
    public static final String kREQ_TIMEZONE = "TimeZone";
    /**
     * Most of these name headers added by the OkHttp interceptor below; DID, PKG and OSN are also
     * used as query keys in URLs built in this class, so renaming one changes both.
     */
    public static final String kREQ_UTCNOW = "UtcNow";
    public static final String kREQ_CVC = "CVC";
    public static final String kREQ_CVN = "CVN";
    public static final String kREQ_DID = "DID";
    public static final String kREQ_PKG = "PKG";
    public static final String kREQ_LONG = "LONG";
    public static final String kREQ_LAT = "LAT";
    public static final String kREQ_XBID = "XBID";
    public static final String kREQ_BLS = "BLS";
    public static final String kREQ_MNU = "MNU";
    public static final String kREQ_OSN = "OSN";
    public static final String kREQ_MDL = "MDL";
    public static final String kREQ_DVN = "DVN";
    public static final String kREQ_OSB = "OSB";
    public static final String kREQ_OSV = "OSV";
    public static final String kREQ_DTID = "DTID";
    public static final String kREQ_OSVN = "OSVN";
    public static final String kREQ_REPID = "REPID";

    /**
     * Tags tell a listener which request a callback belongs to; PlaceServiceRequest passes the tag
     * through unchanged, and mIsTagAllowedOnAuthFailure uses the login and log-off values to
     * decide what may run after an auth failure.
     */
    public static final int kTAG_API_LOGIN = 10;
    public static final int kTAG_API_VERIFY_TOTP = 11;
    public static final int kTAG_API_LOG_OFF_DEVICE = 15;
    public static final int kTAG_API_FORGOTTEN_PASSWORD = 20;
    public static final int kTAG_API_RESET_PASSWORD = 30;
    public static final int kTAG_API_UPLOAD_ATTACHMENT = 40;
    public static final int kTAG_API_DELETE_ATTACHMENT = 41;
    public static final int kTAG_API_DOWNLOAD_ATTACHMENT = 42;
    public static final int kTAG_API_CHECK_AUTH = 50;
    public static final int kTAG_API_SET_NOTIFICATION_TOKEN = 60;
    public static final int kTAG_API_SET_NOTIFICATION_READ = 61;
    public static final int kTAG_API_GET_BRANDS = 70;
    public static final int kTAG_API_GET_MODULES = 71;
    public static final int kTAG_API_GET_SYSTEM_SETTINGS = 72;
    public static final int kTAG_API_DEVICE_REGISTRATION = 80;
    public static final int kTAG_API_SAVE_USER = 90;
    public static final int kTAG_API_SAVE_USER_MOBILE = 91;
    public static final int kTAG_API_SAVE_USER_EMAIL = 92;
    public static final int kTAG_API_CHECK_PASSWORD_DENY_LIST = 100;
    public static final int kTAG_API_SEND_SUPPORT_EMAIL = 110;
    public static final int kTAG_API_GET_FORM = 2010;
    public static final int kTAG_API_GET_FORM_LIST = 2020;
    public static final int kTAG_API_GET_RESULT_LIST = 2030;
    public static final int kTAG_API_SET_FORM_ANSWER = 2040;
    public static final int kTAG_API_VIEW_FORM_HTML = 2050;
    public static final int kTAG_API_GET_DATA_SET_RESULT_LIST = 2060;
    public static final int kTAG_API_GET_CHAT_LIST = 2100;
    public static final int kTAG_API_MUTE_CHAT_GROUP = 2101;
    public static final int kTAG_API_UNMUTE_CHAT_GROUP = 2102;
    public static final int kTAG_API_GET_COMMENT_LIST = 2110;
    public static final int kTAG_API_ADD_COMMENT = 2120;
    public static final int kTAG_API_GET_PRODUCT_LIST = 2200;
    public static final int kTAG_API_GET_SALES_ORDER = 2210;
    public static final int kTAG_API_SAVE_SALES_ORDER = 2220;
    public static final int kTAG_API_GET_CUSTOM_PICKER = 3010;

    /**
     * Order matters: the forms version and the pinning flag are cached before GetRetrofit, because
     * the OkHttp builder reads mblnSSLPinningEnabled to decide whether to attach a certificate
     * pinner.
     */
    public cAPIHelper(Context oContext) {
        getFormsVersionNumber(oContext);
        IsSSLPinningEnabled(oContext);
        // initialise the Retrofit instance for our API service
        Retrofit retrofit = GetRetrofit(oContext);
        // get an instance of the service
        moAPIService = retrofit.create(iAPIService.class);
    }

    /**
     * Stores the supplied device id in the static cache first, so getDeviceId and the DID header
     * use it instead of ANDROID_ID.
     */
    public cAPIHelper(Context oContext, String aDeviceId) {
        mstrDeviceId = aDeviceId;
        getFormsVersionNumber(oContext);
        IsSSLPinningEnabled(oContext);
        // initialise the Retrofit instance for our API service
        Retrofit retrofit = GetRetrofit(oContext);
        // get an instance of the service
        moAPIService = retrofit.create(iAPIService.class);
    }

    /**
     * Lazy singleton: the instance is built on the first call and reused after that, so the
     * Context only matters for that first construction.
     */
    public static cAPIHelper getInstance(Context oContext){
        if(moInstance == null){
            moInstance = new cAPIHelper(oContext);
        }
        return moInstance;
    }

    /**
     * The device id is applied only when this call creates the instance; if one already exists the
     * argument is ignored.
     */
    public static cAPIHelper getInstance(Context oContext, String aDeviceId){
        if(moInstance == null){
            moInstance = new cAPIHelper(oContext, aDeviceId);
        }
        return moInstance;
    }

    /**
     * Returns the singleton's current service, which after a pin-set refresh is the rebuilt one.
     */
    public static iAPIService getAPIService(Context oContext) {
        return getInstance(oContext).moAPIService;
    }

    /**
     * Same cached URL as getWebserviceURL, so download URLs and Retrofit calls share one host.
     */
    public static String getBaseUrl(Context oContext){
        return getWebserviceURL(oContext);
    }

    // authentication
    public static String GetDefaultAnonValue(){
        // Current time in the CRM pattern from cDateUtil; callers pair it with
        // GetAnonAuthKeyValue, which hashes this same string, so value and key must come from one
        // call.
        return cDateUtil.GetSimpleDateFormat(eDateFormatEnumerator.CRM).format(new Date());
    }

    /**
     * SHA-512 over the anonymous value followed by the DEVICE_HASH_SALT string, with bytes taken
     * in the platform charset, then Base64 without line breaks: 64 digest bytes encode to 88
     * characters ending in '=='. Returns null if SHA-512 is unavailable.
     */
    public static String GetAnonAuthKeyValue(String aAnonValue, Context oContext){
        String strDeviceHashSalt = oContext.getString(R.string.DEVICE_HASH_SALT);
        String strUnhashedAuthKey = aAnonValue + strDeviceHashSalt;

        String strHashedAuthKey = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-512");
            digest.update(strUnhashedAuthKey.getBytes());
            byte[] hashedBytes = digest.digest();
            strHashedAuthKey = Base64.encodeToString(hashedBytes, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            // returns null when SHA-512 is unavailable
        }
        return strHashedAuthKey;
    }

    /**
     * Same hashing scheme as the anonymous key, but salted with today's local date as yyyyMMdd
     * instead of a resource salt, so the key for one identity changes at local midnight; an
     * identity "abc" hashes "abc" followed by the eight date digits.
     */
    public static String GetPreAuthTempKey(String aUserIdentity){
        // ID + Blok
        String strBlok = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());

        // source text
        String strSourceText = aUserIdentity + strBlok;
        String strHashedTempKey = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-512");
            digest.update(strSourceText.getBytes());
            byte[] hashedBytes = digest.digest();
            strHashedTempKey =  Base64.encodeToString(hashedBytes, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            Log.w(TAG, "Could not load MessageDigest: SHA-512");
        }
        return strHashedTempKey;
    }

    /**
     * Builds base URL, change-notes path and the PKG, DID and OSN query parameters; values are
     * inserted as they are, without URL encoding, so they must not contain reserved characters.
     */
    public static String GetAppChangeNotesURL(Context oContext) {
        StringBuilder strURL = new StringBuilder();
        // main setup
        strURL.append(getWebserviceURL(oContext))
                .append(oContext.getString(R.string.URL_CRM_CHANGE_NOTES)).append(String.format(Locale.getDefault(), "?%s=%s", kREQ_PKG, oContext.getPackageName()))
                .append(String.format(Locale.getDefault(), "&%s=%s", kREQ_DID, getDeviceId(oContext)))
                .append(String.format(Locale.getDefault(), "&%s=%s", kREQ_OSN, "Android"));
        return strURL.toString();
    }

    /**
     * True when the upper-cased version name contains any of four markers; for example "1.4.0-uat"
     * becomes "1.4.0-UAT" and matches. Needs a version name from the cache or the Context.
     */
    public static boolean IsUAT(Context oContext){
        String aString = getMobileAppVersionName(oContext).toUpperCase();
        return (aString.contains("UAT") || aString.contains("DEV") || aString.contains("BRANCH") || aString.contains("JDOE"));
    }

    /**
     * Resolved once and cached. The checks run in order and the first hit wins, which is why
     * BRANCH-B and BRANCH-A are tested before plain BRANCH: "2.0-BRANCH-A" also contains "BRANCH".
     * Names matching no marker get the production URL; with a null Context and nothing cached the
     * field stays unset.
     */
    public static String getWebserviceURL(Context oContext) {
        if(TextUtils.isEmpty(mstrWebserviceURL)){
            if(oContext != null){
                if(getMobileAppVersionName(oContext).toUpperCase().contains("JDOE")){
                    mstrWebserviceURL = "http://devhost.example:58447/webservice/";
                }
                else if(getMobileAppVersionName(oContext).toUpperCase().contains("BRANCH-B")){
                    mstrWebserviceURL = oContext.getString(R.string.WEBSERVICE_URL_BRANCH_B);
                }
                else if(getMobileAppVersionName(oContext).toUpperCase().contains("BRANCH-A")){
                    mstrWebserviceURL = oContext.getString(R.string.WEBSERVICE_URL_BRANCH_A);
                }
                else if(getMobileAppVersionName(oContext).toUpperCase().contains("BRANCH")){
                    mstrWebserviceURL = oContext.getString(R.string.WEBSERVICE_URL_BRANCH);
                }
                else if(getMobileAppVersionName(oContext).toUpperCase().contains("UAT") || getMobileAppVersionName(oContext).toUpperCase().contains("DEV")){
                    mstrWebserviceURL = oContext.getString(R.string.WEBSERVICE_URL_UAT);
                }
                else{
                    mstrWebserviceURL = oContext.getString(R.string.WEBSERVICE_URL_PROD);
                }
            }
        }

        return mstrWebserviceURL;
    }

    /**
     * Same selection as getWebserviceURL but evaluated on every call without touching the cache,
     * so it follows the current version name; only a null Context falls back to the cached URL.
     */
    public static String getWebservicePreAuthURL(Context oContext) {
        if(oContext != null){
            if(getMobileAppVersionName(oContext).toUpperCase().contains("JDOE")){
                return "http://devhost.example:58447/webservice/";
            }
            else if(getMobileAppVersionName(oContext).toUpperCase().contains("BRANCH-B")){
                return oContext.getString(R.string.WEBSERVICE_URL_BRANCH_B);
            }
            else if(getMobileAppVersionName(oContext).toUpperCase().contains("BRANCH-A")){
                return oContext.getString(R.string.WEBSERVICE_URL_BRANCH_A);
            }
            else if(getMobileAppVersionName(oContext).toUpperCase().contains("BRANCH")){
                return oContext.getString(R.string.WEBSERVICE_URL_BRANCH);
            }
            else if(getMobileAppVersionName(oContext).toUpperCase().contains("UAT") || getMobileAppVersionName(oContext).toUpperCase().contains("DEV")){
                return oContext.getString(R.string.WEBSERVICE_URL_UAT);
            }
            else{
                return oContext.getString(R.string.WEBSERVICE_URL_PROD);
            }
        }
        return mstrWebserviceURL;
    }

    /**
     * Loads forms_version_number once; a null Context returns the cached value, which is 0 if no
     * Context was ever supplied.
     */
    public static int getFormsVersionNumber(Context oContext) {
        if(mintFormsVersionNumber <= 0){
            if(oContext != null){
                mintFormsVersionNumber = oContext.getResources().getInteger(R.integer.forms_version_number);
            }
        }
        return mintFormsVersionNumber;
    }

    /**
     * Chooses the UAT or PROD pinning resource via IsUAT and treats only the value 1 as enabled,
     * so 0 or 2 both disable. Recomputed on each call with a Context; with null it returns the
     * last cached answer.
     */
    public static boolean IsSSLPinningEnabled(Context oContext) {
        if(oContext != null){
            int intSSLPinningEnabled = (IsUAT(oContext) ? oContext.getResources().getInteger(R.integer.ssl_public_key_pinning_enabled_UAT) :
                    oContext.getResources().getInteger(R.integer.ssl_public_key_pinning_enabled_PROD));
            mblnSSLPinningEnabled = (intSSLPinningEnabled == 1);
            return mblnSSLPinningEnabled;
        }
        return mblnSSLPinningEnabled;
    }

    /**
     * Reads versionName and versionCode together from PackageManager so both caches stay
     * consistent. If the package is missing, the name becomes the SDK level, e.g. "33", which
     * matches none of the environment markers and therefore selects production URLs.
     */
    public static String getMobileAppVersionName(Context oContext) {
        if(TextUtils.isEmpty(mstrMobileAppVersionName)){
            try {
                if(oContext != null){
                    mstrMobileAppVersionName = oContext.getPackageManager().getPackageInfo(oContext.getPackageName(), 0).versionName;
                    mintMobileAppVersionCode = oContext.getPackageManager().getPackageInfo(oContext.getPackageName(), 0).versionCode;
                }
            }
            catch (PackageManager.NameNotFoundException aPnfEx) {
                Log.e(TAG, "Unable to get package version", aPnfEx);
                // fake it with device version
                mstrMobileAppVersionName = String.valueOf(Build.VERSION.SDK_INT);
            }
        }

        return mstrMobileAppVersionName;
    }

    /**
     * Loads while the cached code is below 1; a failed lookup leaves 0, so the next call tries
     * again.
     */
    public static int getMobileAppVersionCode(Context oContext) {
        if(mintMobileAppVersionCode < 1){
            try {
                if(oContext != null){
                    mintMobileAppVersionCode = oContext.getPackageManager().getPackageInfo(oContext.getPackageName(), 0).versionCode;
                    mstrMobileAppVersionName = oContext.getPackageManager().getPackageInfo(oContext.getPackageName(), 0).versionName;
                }
            }
            catch (PackageManager.NameNotFoundException aPnfEx) {
                Log.e(TAG, "Unable to get package version", aPnfEx);
                mintMobileAppVersionCode = 0;
            }
        }

        return mintMobileAppVersionCode;
    }

    /**
     * Updates the in-memory location at once, then persists it as floats plus a CRM-formatted
     * timestamp. Floats keep about seven significant digits, so a latitude like 51.5074123 may
     * read back slightly different after a restart.
     */
    public static void setLocation(double aLatitude, double aLongitude, Context oContext) {
        mdblLatitude = aLatitude;
        mdblLongitude = aLongitude;
        mdtmLocTimeStamp = new Date();

        if(oContext != null){
            SimpleDateFormat simpDate = cDateUtil.GetSimpleDateFormat(eDateFormatEnumerator.CRM);
            String strDateModified = simpDate.format(mdtmLocTimeStamp);
            SharedPreferences oDefaultPrefs = PreferenceManager.getDefaultSharedPreferences(oContext);
            SharedPreferences.Editor oEditor = oDefaultPrefs.edit();
            oEditor.putFloat(kPREF_LOCATION_LAT, (float)mdblLatitude);
            oEditor.putFloat(kPREF_LOCATION_LNG, (float)mdblLongitude);
            oEditor.putString(kPREF_LOCATION_TIME, strDateModified);
            oEditor.apply();
        }
    }

    /**
     * Zero doubles as not loaded, so a stored latitude of exactly 0 is read from preferences again
     * on each call; the stored float is widened back to double.
     */
    public static double getLatitude(Context oContext) {
        if(mdblLatitude == 0){
            if(oContext != null){
                SharedPreferences oDefaultPrefs = PreferenceManager.getDefaultSharedPreferences(oContext);
                mdblLatitude = oDefaultPrefs.getFloat(kPREF_LOCATION_LAT, 0f);
            }
        }

        return mdblLatitude;
    }

    /**
     * Mirrors getLatitude for longitude, with 0 again meaning not loaded.
     */
    public static double getLongitude(Context oContext) {
        if(mdblLongitude == 0){
            if(oContext != null){
                SharedPreferences oDefaultPrefs = PreferenceManager.getDefaultSharedPreferences(oContext);
                mdblLongitude = oDefaultPrefs.getFloat(kPREF_LOCATION_LNG, 0F);
            }
        }
        return mdblLongitude;
    }

    /**
     * Returns the in-memory timestamp, otherwise parses the stored string with the CRM format;
     * null when nothing was stored or no Context is given, and ParseException propagates if the
     * stored text does not fit the pattern.
     */
    public static Date getLocTimeStamp(Context oContext) throws ParseException {
        if(mdtmLocTimeStamp == null){
            if(oContext != null){
                SharedPreferences oDefaultPrefs = PreferenceManager.getDefaultSharedPreferences(oContext);
                String strDate = oDefaultPrefs.getString(kPREF_LOCATION_TIME, null);
                if(!TextUtils.isEmpty(strDate)){
                    mdtmLocTimeStamp = cDateUtil.GetSimpleDateFormat(eDateFormatEnumerator.CRM).parse(strDate);
                }
            }
        }
        return mdtmLocTimeStamp;
    }

    /**
     * Writes the preference and the cache together, and only with a Context; with null neither
     * changes.
     */
    public static void setBrandID(int aBrandID, Context oContext){
        if(oContext != null){
            SharedPreferences oDefaultPrefs = PreferenceManager.getDefaultSharedPreferences(oContext);
            oDefaultPrefs.edit().putInt(kPREF_XBID, aBrandID).apply();
            mintXBID = aBrandID;
        }
    }

    /**
     * Loads from preferences while the cache is 0 or less; the default is 0 when nothing was
     * stored.
     */
    public static int getBrandID(Context oContext){
        if(mintXBID <= 0){
            if(oContext != null){
                SharedPreferences oDefaultPrefs = PreferenceManager.getDefaultSharedPreferences(oContext);
                mintXBID = oDefaultPrefs.getInt(kPREF_XBID, 0);
            }
        }
        return mintXBID;
    }

    /**
     * Only the preference is written here; getDeviceRegistrationTypeID reads it into mintDTID only
     * while that field is 0 or less.
     */
    public static void setDeviceRegistrationTypeID(int aDeviceRegTypeID, Context oContext){
        if(oContext != null){
            SharedPreferences oDefaultPrefs = PreferenceManager.getDefaultSharedPreferences(oContext);
            oDefaultPrefs.edit().putInt(kPREF_DTID, aDeviceRegTypeID).apply();
        }
    }

    public static int getDeviceRegistrationTypeID(Context oContext){
        if(mintDTID <= 0){
            if(oContext != null){
                SharedPreferences oDefaultPrefs = PreferenceManager.getDefaultSharedPreferences(oContext);
                mintDTID = oDefaultPrefs.getInt(kPREF_DTID, 0);
            }
        }
        return mintDTID;
    }

    /**
     * ANDROID_ID is read only when no id is cached, so an id passed to the constructor takes
     * precedence.
     */
    public static String getDeviceId(Context oContext) {
        if(TextUtils.isEmpty(mstrDeviceId)){
            if(oContext != null){
                mstrDeviceId = Settings.Secure.getString(oContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }

        return mstrDeviceId;
    }

    // basic authentication
    public static String GetPasswordHash(String aPassword, Context oContext) {
        // Same SHA-512 and Base64 scheme as the anonymous key, salted with AUTH_KEY_HASH_SALT;
        // login, reset and CheckPasswordDenylist send this 88-character hash rather than the typed
        // password. Returns null if SHA-512 is unavailable.
        String strAuthKeyHashSalt = oContext.getString(R.string.AUTH_KEY_HASH_SALT);
        String strUnhashedEncodedPassword = aPassword + strAuthKeyHashSalt;

        String aPasswordHash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-512");
            digest.update(strUnhashedEncodedPassword.getBytes());
            byte[] hashedBytes = digest.digest();
            aPasswordHash = Base64.encodeToString(hashedBytes, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            Log.w(TAG, "Could not load MessageDigest: SHA-512");
        }

        return aPasswordHash;
    }

    // maps a request failure to a user readable message
    public static String HandleFailure(Throwable aThrowable) {
        // The order of the instanceof tests decides the message: SSLHandshakeException and
        // SSLPeerUnverifiedException are not SocketExceptions, so they reach their own branches,
        // and anything unmatched shows its localized message or a generic text. If building the
        // message throws, that exception's own message is returned instead.
        String strErrorMSG;
        try {
            if (aThrowable instanceof SocketException) {
                strErrorMSG = "No Internet Connection";
            }
            else if (aThrowable instanceof UnknownHostException) {
                strErrorMSG = "Make Sure You are Properly Connected to Internet";
            }
            else if (aThrowable instanceof GeneralSecurityException) {
                // A GeneralSecurityException with a message shows it under the connection text;
                // without one it gets the same text as UnknownHostException.
                if (!TextUtils.isEmpty(aThrowable.getLocalizedMessage())) {
                    strErrorMSG = "No Internet Connection\n\n" + aThrowable.getLocalizedMessage();
                }
                else {
                    strErrorMSG = "Make Sure You are Properly Connected to Internet";
                }
            }
            else if (aThrowable instanceof SSLHandshakeException) {
                strErrorMSG = "Server Connection Problem. Please Try Again";
            }
            else if (aThrowable instanceof SSLPeerUnverifiedException) {
                strErrorMSG = "SSL verification failure. Please contact administrator";
            }
            else if (aThrowable instanceof SocketTimeoutException) {
                strErrorMSG = "Connection Timeout. Please Try Again";
            }
            else if (!TextUtils.isEmpty(aThrowable.getLocalizedMessage())) {
                strErrorMSG = "Unexpected Error, Please Check your Internet Connection\n\n" + aThrowable.getLocalizedMessage();
            }
            else {
                strErrorMSG = "Data Load Error";
            }
        }
        catch (Exception ex) {
            strErrorMSG = ex.getLocalizedMessage();
            ex.printStackTrace();
        }
        return strErrorMSG;
    }

    /**
     * Delegates to cHTTPHelper.checkConnectivity; requests themselves are gated separately by the
     * socket probe in the OkHttp interceptor.
     */
    public static boolean HasInternetConnection(Context oContext) {
        return cHTTPHelper.checkConnectivity(oContext);
    }

    /**
     * Exposes the static auth-failure flag so callers can send the user to login while
     * non-anonymous requests are being answered locally.
     */
    public static boolean IsAuthFail_OnlyLoginReqAllowed(){
        return IsAuthFail_OnlyLoginReqAllowed;
    }

    /**
     * Brand and registration type come from cached preferences, so setBrandID and
     * setDeviceRegistrationTypeID need to have run first, otherwise 0 is sent.
     */
    public void DeviceRegistration(int aUSID, String aAuthKey, String aRegistrationID, Context oContext, iAPIResponseListener aAPIResponseListener) {
        Call<?> oCall = moAPIService.deviceRegistration(cAPIHelper.getBrandID(oContext), aUSID, aAuthKey, cAPIHelper.getDeviceRegistrationTypeID(oContext), aRegistrationID);
        PlaceServiceRequest(kTAG_API_DEVICE_REGISTRATION, aAPIResponseListener, oCall);
    }

    /**
     * Anonymous registration uses the device id itself as the anonymous value, not the date-based
     * default, and hashes it into the auth key.
     */
    public void DeviceRegistration(String aRegistrationID, Context oContext, iAPIResponseListener aAPIResponseListener) {
        String strAnonValue = cAPIHelper.getDeviceId(oContext);
        String strAuthKey = GetAnonAuthKeyValue(strAnonValue, oContext);

        Call<?> oCall = moAPIService.deviceRegistration(cAPIHelper.getBrandID(oContext), strAnonValue, strAuthKey, cAPIHelper.getDeviceRegistrationTypeID(oContext), aRegistrationID);
        PlaceServiceRequest(kTAG_API_DEVICE_REGISTRATION, aAPIResponseListener, oCall);
    }

    public void SendSupportEmail(int aUSID, String aAuthKey, String aPhoneNumber, String aIssueDesc, iAPIResponseListener aAPIResponseListener) {
        Call<?> oCall = moAPIService.sendSupportEmail(aUSID, aAuthKey, aPhoneNumber, aIssueDesc);
        PlaceServiceRequest(kTAG_API_SEND_SUPPORT_EMAIL, aAPIResponseListener, oCall);
    }

    /**
     * Anonymous value and key are made together so the key hashes exactly the value that is sent.
     */
    public void SendSupportEmail(String aPhoneNumber, String aIssueDesc, Context oContext, iAPIResponseListener aAPIResponseListener) {
        String strAnonValue = GetDefaultAnonValue();
        String strAuthKey = GetAnonAuthKeyValue(strAnonValue, oContext);

        Call<?> oCall = moAPIService.sendSupportEmail(strAnonValue, strAuthKey, aPhoneNumber, aIssueDesc);
        PlaceServiceRequest(kTAG_API_SEND_SUPPORT_EMAIL, aAPIResponseListener, oCall);
    }

    /**
     * Username login without a brand override; -1 routes mLogin to the two-argument login call.
     */
    public void Login(String aUsername, String anUnencodedPassword, Context oContext, iAPIResponseListener aAPIResponseListener) throws IllegalArgumentException {
        mLogin( false, -1, null, aUsername, anUnencodedPassword, -1, oContext, aAPIResponseListener);
    }

    @SuppressWarnings("unused")
    public void Login(String aUsername, String anUnencodedPassword, int anXBID, Context oContext, iAPIResponseListener aAPIResponseListener) throws IllegalArgumentException {
        // A positive anXBID selects the brand-specific login call, which sends both the cached
        // brand id and this value.
        mLogin( false, -1, null, aUsername, anUnencodedPassword, anXBID, oContext, aAPIResponseListener);
    }

    /**
     * Remember-me login: mLogin validates the USID and key instead of username and password.
     */
    public void LoginWithAuthKey(int aUSID, String anAuthKey, Context oContext, iAPIResponseListener aAPIResponseListener) throws IllegalArgumentException {
        mLogin( true, aUSID, anAuthKey, null, null, -1, oContext, aAPIResponseListener);
    }

    /**
     * TOTP verification sends only the cached brand id and the code; no user id or key is passed
     * here.
     */
    public void LoginWithTOTP(String aTOTP, Context oContext, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.verifyTOTP(getBrandID(oContext), aTOTP);
        PlaceServiceRequest(kTAG_API_VERIFY_TOTP, aAPIResponseListener, oCall);
    }

    public void LogOffDevice(int aUSID, String aAuthKey, Context oContext, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.logOffDevice(getBrandID(oContext), aUSID, aAuthKey);
        PlaceServiceRequest(kTAG_API_LOG_OFF_DEVICE, aAPIResponseListener, oCall);
    }

    /**
     * Defaults USID and XBID to -1, which selects the variants that do not name an account.
     */
    public void ForgottenPassword(String aEmailAddress, String aUsername, String aMobile, Context oContext, iAPIResponseListener aAPIResponseListener) {
        ForgottenPassword(aEmailAddress, aUsername, aMobile, -1, -1, oContext, aAPIResponseListener);
    }

    /**
     * Picks the first non-empty identifier in the order email, username, mobile; a positive anUSID
     * switches to the variant that also names the account and brand. With all three empty no
     * request is made and the listener, if any, is told "Arguments missing" at once without being
     * registered.
     */
    public void ForgottenPassword(String aEmailAddress, String aUsername, String aMobile, int anUSID, int anXBID, Context oContext, iAPIResponseListener aAPIResponseListener) {
        String strAnonValue = cAPIHelper.GetDefaultAnonValue();
        String strAuthKey = cAPIHelper.GetAnonAuthKeyValue(strAnonValue, oContext);
        Call<Object> oCall = null;

        if(!TextUtils.isEmpty(aEmailAddress)){
            if(anUSID > 0){
                oCall = moAPIService.forgotpassword_email_chooseusid(strAnonValue, strAuthKey, aEmailAddress, anXBID, anUSID);
            }
            else{
                oCall = moAPIService.forgotpassword_email(strAnonValue, strAuthKey, aEmailAddress);
            }
        }
        else if (!TextUtils.isEmpty(aUsername)){
            if(anUSID > 0){
                oCall = moAPIService.forgotpassword_username_chooseusid(strAnonValue, strAuthKey, aUsername, anXBID, anUSID);
            }
            else{
                oCall = moAPIService.forgotpassword_username(strAnonValue, strAuthKey, aUsername);
            }
        }
        else if(!TextUtils.isEmpty(aMobile)){
            if(anUSID > 0){
                oCall = moAPIService.forgotpassword_mobile_chooseusid(strAnonValue, strAuthKey, aMobile, anXBID, anUSID);
            }
            else{
                oCall = moAPIService.forgotpassword_mobile(strAnonValue, strAuthKey, aMobile);
            }
        }

        if(oCall != null){
            PlaceServiceRequest(kTAG_API_FORGOTTEN_PASSWORD, aAPIResponseListener, oCall);
        }
        else{
            if(aAPIResponseListener != null){
                aAPIResponseListener.HandleResponse(kTAG_API_FORGOTTEN_PASSWORD, false, "Arguments missing", null);
            }
        }
    }

    /**
     * Delegates with -1 ids, which selects the reset variants that do not name an account.
     */
    public void PasswordReset(String aEmailAddress, String aUsername, String aMobile, String aToken, String aNewPassword, Context oContext, iAPIResponseListener aAPIResponseListener) {
        PasswordReset(aEmailAddress, aUsername, aMobile, -1, -1, aToken, aNewPassword, oContext, aAPIResponseListener);
    }

    /**
     * Unlike ForgottenPassword, the order here is email, then mobile, then username. The new
     * password is hashed before sending, and the same missing-argument shortcut applies when none
     * of the three is given.
     */
    public void PasswordReset(String aEmailAddress, String aUsername, String aMobile, int anUSID, int anXBID, String aToken, String aNewPassword, Context oContext, iAPIResponseListener aAPIResponseListener) {
        String strAnonValue = cAPIHelper.GetDefaultAnonValue();
        String strAuthKey = cAPIHelper.GetAnonAuthKeyValue(strAnonValue, oContext);
        String strHashedPassword = GetPasswordHash(aNewPassword, oContext);
        Call<Object> oCall = null;

        if(!TextUtils.isEmpty(aEmailAddress)){
            if(anUSID > 0){
                oCall = moAPIService.passwordreset_email(strAnonValue, strAuthKey, aEmailAddress, anXBID, anUSID, aToken, strHashedPassword);
            }
            else{
                oCall = moAPIService.passwordreset_email(strAnonValue, strAuthKey, aEmailAddress, aToken, strHashedPassword);
            }
        }
        else if( !TextUtils.isEmpty(aMobile) ){
            if(anUSID > 0){
                oCall = moAPIService.passwordreset_mobile(strAnonValue, strAuthKey, aMobile, anXBID, anUSID, aToken, strHashedPassword);
            }
            else{
                oCall = moAPIService.passwordreset_mobile(strAnonValue, strAuthKey, aMobile, aToken, strHashedPassword);
            }
        }
        else if (!TextUtils.isEmpty(aUsername)){
            if(anUSID > 0){
                oCall = moAPIService.passwordreset_username(strAnonValue, strAuthKey, aUsername, anXBID, anUSID, aToken, strHashedPassword);
            }
            else{
                oCall = moAPIService.passwordreset_username(strAnonValue, strAuthKey, aUsername, aToken, strHashedPassword);
            }
        }

        if(oCall != null){
            PlaceServiceRequest(kTAG_API_RESET_PASSWORD, aAPIResponseListener, oCall);
        }
        else{
            if(aAPIResponseListener != null){
                aAPIResponseListener.HandleResponse(kTAG_API_RESET_PASSWORD, false, "Arguments missing", null);
            }
        }
    }

    /**
     * Single-call reset that sends brand, mobile and username together with the hashed password,
     * under the same reset tag.
     */
    public void PasswordReset(String aMobileNo, String aUserName, String aPassword, Context oContext, iAPIResponseListener aAPIResponseListener){
        String strAnonValue = cAPIHelper.GetDefaultAnonValue();
        String strAuthKey = cAPIHelper.GetAnonAuthKeyValue(strAnonValue, oContext);
        String strHashedPassword = GetPasswordHash(aPassword, oContext);

        Call<Object> oCall = moAPIService.passwordreset(strAnonValue, strAuthKey, cAPIHelper.getBrandID(oContext), aMobileNo, aUserName, strHashedPassword);

        PlaceServiceRequest(kTAG_API_RESET_PASSWORD, aAPIResponseListener, oCall);
    }

    @SuppressWarnings("unused")
    @Deprecated
    public void CheckPasswordBlacklist(String aPassword, Context oContext, iAPIResponseListener aAPIResponseListener) {
        // This deprecated path passes the password to the service as given, while
        // CheckPasswordDenylist sends its hash; both report under the same tag.
        String strAnonValue = cAPIHelper.GetDefaultAnonValue();
        String strAuthKey = cAPIHelper.GetAnonAuthKeyValue(strAnonValue, oContext);

        Call<Object> oCall = moAPIService.checkPasswordBlackList(strAnonValue, strAuthKey, aPassword );
        PlaceServiceRequest(kTAG_API_CHECK_PASSWORD_DENY_LIST, aAPIResponseListener, oCall);
    }

    public void CheckPasswordDenylist(String aPassword, Context oContext, iAPIResponseListener aAPIResponseListener) {
        String strAnonValue = cAPIHelper.GetDefaultAnonValue();
        String strAuthKey = cAPIHelper.GetAnonAuthKeyValue(strAnonValue, oContext);
        String strHashedPassword = GetPasswordHash(aPassword, oContext);

        Call<Object> oCall = moAPIService.checkPasswordDenyList(strAnonValue, strAuthKey, strHashedPassword );
        PlaceServiceRequest(kTAG_API_CHECK_PASSWORD_DENY_LIST, aAPIResponseListener, oCall);
    }

    @SuppressWarnings("unused")
    @Deprecated
    public void SaveUserWithUsername(int aUSID, String aAuthKey, String aFirstname, String aLastname, String aEmailAddress, String aUsername, String aUserTypeID, String aUserData, iAPIResponseListener aAPIResponseListener){
        Call<Object> oCall = moAPIService.saveUserWithUsername(aUSID, aAuthKey, aFirstname, aLastname, aEmailAddress, aUsername, aUserTypeID, aUserData);
        PlaceServiceRequest(kTAG_API_SAVE_USER, aAPIResponseListener, oCall);
    }

    @SuppressWarnings("unused")
    @Deprecated
    public void SaveUserWithUsernameAndPassword(int aUSID, String aAuthKey, String aFirstname, String aLastname, String aEmailAddress, String aUsername, String aPassword, String aUserTypeID, String aUserData, iAPIResponseListener aAPIResponseListener){
        Call<Object> oCall = moAPIService.saveUserWithUsernameAndPassword(aUSID, aAuthKey, aFirstname, aLastname, aEmailAddress, aUsername, aPassword, aUserTypeID, aUserData);
        PlaceServiceRequest(kTAG_API_SAVE_USER, aAPIResponseListener, oCall);
    }

    @Deprecated
    public void SaveUser(int aUSID, String aAuthKey, String aFirstname, String aLastname, String aEmailAddress, String aUserTypeID, String aUserData, iAPIResponseListener aAPIResponseListener){
        Call<Object> oCall = moAPIService.saveUser(aUSID, aAuthKey, aFirstname, aLastname, aEmailAddress, aUserTypeID, aUserData);
        PlaceServiceRequest(kTAG_API_SAVE_USER, aAPIResponseListener, oCall);
    }

    @SuppressWarnings("unused")
    @Deprecated
    public void SaveUserWithPassword(int aUSID, String aAuthKey, String aFirstname, String aLastname, String aEmailAddress, String aPassword, String aUserTypeID, String aUserData, iAPIResponseListener aAPIResponseListener){
        Call<Object> oCall = moAPIService.saveUserWithPassword(aUSID, aAuthKey, aFirstname, aLastname, aEmailAddress, aPassword, aUserTypeID, aUserData);
        PlaceServiceRequest(kTAG_API_SAVE_USER, aAPIResponseListener, oCall);
    }

    /**
     * Email and mobile OTP saves report under separate tags so one listener can tell them apart;
     * the 2FA variants below reuse the same two tags.
     */
    public void SaveUserEmailOTP(int aUSID, String aAuthKey, String eOTP, iAPIResponseListener aAPIResponseListener){
        Call<Object> oCall = moAPIService.saveUserEmailOTP(aUSID, aAuthKey, eOTP);
        PlaceServiceRequest(kTAG_API_SAVE_USER_EMAIL, aAPIResponseListener, oCall);
    }

    public void SaveUserMobileOTP(int aUSID, String aAuthKey, String mOTP, iAPIResponseListener aAPIResponseListener){
        Call<Object> oCall = moAPIService.saveUserMobileOTP(aUSID, aAuthKey, mOTP);
        PlaceServiceRequest(kTAG_API_SAVE_USER_MOBILE, aAPIResponseListener, oCall);
    }

    public void SaveUserEmail2FA(int aUSID, String aAuthKey, String aEmailAddress, String eOTP, String eOTPToken, iAPIResponseListener aAPIResponseListener){
        Call<Object> oCall = moAPIService.saveUserEmail2FA(aUSID, aAuthKey, aEmailAddress, eOTP, eOTPToken);
        PlaceServiceRequest(kTAG_API_SAVE_USER_EMAIL, aAPIResponseListener, oCall);
    }

    public void SaveUserMobile2FA(int aUSID, String aAuthKey, String aMobileNo, String mOTP, String mOTPToken, iAPIResponseListener aAPIResponseListener){
        Call<Object> oCall = moAPIService.saveUserMobile2FA(aUSID, aAuthKey, aMobileNo, mOTP, mOTPToken);
        PlaceServiceRequest(kTAG_API_SAVE_USER_MOBILE, aAPIResponseListener, oCall);
    }

    @SuppressWarnings("unused")
    public void SaveUser2FA(int aUSID, String aAuthKey, String aMobileNo, String otpCode, String otpToken, String aUserData, iAPIResponseListener aAPIResponseListener){
        Call<Object> oCall = moAPIService.saveUser2FA(aUSID, aAuthKey, aMobileNo, otpCode, otpToken, aUserData);
        PlaceServiceRequest(kTAG_API_SAVE_USER, aAPIResponseListener, oCall);
    }

    @SuppressWarnings("unused")
    public void SaveUserWithPassword2FA(int aUSID, String aAuthKey, String aMobileNo, String otpCode, String otpToken, String aPassword, String aUserData, iAPIResponseListener aAPIResponseListener){
        Call<Object> oCall = moAPIService.saveUserWithPassword2FA(aUSID, aAuthKey, aMobileNo, otpCode, otpToken, aPassword, aUserData);
        PlaceServiceRequest(kTAG_API_SAVE_USER, aAPIResponseListener, oCall);
    }

    @SuppressWarnings("unused")
    public void UploadAttachmentWithUsername(int aUSID, String aAuthKey, String aUserName, int aFkID, int aFkType, String aDescription, String aClientFilename, int aFAID, RequestBody aRequestBody, iAPIResponseListener aAPIResponseListener){
        Call<Object> oCall = moAPIService.attachmentuploadWithUsername(aUSID, aAuthKey, aUserName, aFkID, aFkType, aDescription, aClientFilename, aFAID, aRequestBody);
        PlaceServiceRequest(kTAG_API_UPLOAD_ATTACHMENT, aAPIResponseListener, oCall);
    }

    public void UploadAttachment(int aUSID, String aAuthKey, int aFkID, int aFkType, String aDescription, String aClientFilename, int aFAID, RequestBody aRequestBody, iAPIResponseListener aAPIResponseListener){
        Call<Object> oCall = moAPIService.attachmentupload(aUSID, aAuthKey, aFkID, aFkType, aDescription, aClientFilename, aFAID, aRequestBody);
        PlaceServiceRequest(kTAG_API_UPLOAD_ATTACHMENT, aAPIResponseListener, oCall);
    }

    @SuppressWarnings("unused")
    public void DeleteAttachment(int aUSID, String aAuthKey, int aFAID, int aFkID, int aFkType, iAPIResponseListener aAPIResponseListener){
        // A positive attachment id addresses one file; otherwise the delete is addressed by aFkID
        // and aFkType.
        Call<Object> oCall;
        if (aFAID > 0) {
            oCall = moAPIService.attachmentdelete(aUSID, aAuthKey, aFAID);
        } else {
            oCall = moAPIService.attachmentdelete(aUSID, aAuthKey, aFkID, aFkType);
        }
        PlaceServiceRequest(kTAG_API_DELETE_ATTACHMENT, aAPIResponseListener, oCall);
    }

    /**
     * Call<?> here, as with ViewFormHTML: when the body arrives as a ResponseBody,
     * PlaceServiceRequest passes its text through without JSON parsing or auth checks.
     */
    public void DownloadAttachment(int aUSID, String aAuthKey, int aFAID, int aFkID, int aFkType, iAPIResponseListener aAPIResponseListener){
        Call<?> oCall;
        if (aFAID > 0) {
            oCall = moAPIService.attachmentdownload(aUSID, aAuthKey, aFAID);
        } else {
            oCall = moAPIService.attachmentdownload(aUSID, aAuthKey, aFkID, aFkType);
        }
        PlaceServiceRequest(kTAG_API_DOWNLOAD_ATTACHMENT, aAPIResponseListener, oCall);
    }

    public void CheckAuth(int aUSID, String aUsername, String aAuthKey, String aRegistrationID, Context oContext, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.checkauth(getBrandID(oContext), aUSID, aUsername, aAuthKey, aRegistrationID);
        PlaceServiceRequest(kTAG_API_CHECK_AUTH, aAPIResponseListener, oCall);
    }

    public void SetNotificationToken(int aUSID, String aAuthKey, String aRegistrationID, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.setNotificationToken(aUSID, aAuthKey, aRegistrationID);
        PlaceServiceRequest(kTAG_API_SET_NOTIFICATION_TOKEN, aAPIResponseListener, oCall);
    }

    @SuppressWarnings("unused")
    public void SetNotificationRead(int aUSID, String aAuthKey) {
        // Registering null as the listener means this result is dropped, and so is any other
        // result that arrives while the shared listener is still null.
        Call<Object> oCall = moAPIService.setNotificationRead(aUSID, aAuthKey);
        PlaceServiceRequest(kTAG_API_SET_NOTIFICATION_READ, null, oCall);
    }

    public void SetNotificationRead(int aUSID, String aAuthKey, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.setNotificationRead(aUSID, aAuthKey);
        PlaceServiceRequest(kTAG_API_SET_NOTIFICATION_READ, aAPIResponseListener, oCall);
    }

    /**
     * Anonymous mark-read, signed with the date-based anonymous value.
     */
    public void SetNotificationReadANON(Context oContext, iAPIResponseListener aAPIResponseListener) {
        String strAnonValue = GetDefaultAnonValue();
        String strAuthKey = GetAnonAuthKeyValue(strAnonValue, oContext);
        Call<Object> oCall = moAPIService.setNotificationRead(strAnonValue, strAuthKey);
        PlaceServiceRequest(kTAG_API_SET_NOTIFICATION_READ, aAPIResponseListener, oCall);
    }

    /**
     * The brand list is requested with anonymous credentials only.
     */
    public void GetBrands(Context oContext, iAPIResponseListener aAPIResponseListener) {
        String strAnonValue = GetDefaultAnonValue();
        String strAuthKey = GetAnonAuthKeyValue(strAnonValue, oContext);

        Call<Object> oCall = moAPIService.getbrands(strAnonValue, strAuthKey);
        PlaceServiceRequest(kTAG_API_GET_BRANDS, aAPIResponseListener, oCall);
    }

    public void GetModules(int aUSID, String aAuthKey, iAPIResponseListener aAPIResponseListener){
        Call<Object> oCall = moAPIService.getModules(aUSID, aAuthKey);
        PlaceServiceRequest(kTAG_API_GET_MODULES, aAPIResponseListener, oCall);
    }

    public void GetSystemSettings(Context oContext, iAPIResponseListener aAPIResponseListener){
        String strAnonValue = GetDefaultAnonValue();
        String strAuthKey = GetAnonAuthKeyValue(strAnonValue, oContext);

        Call<Object> oCall = moAPIService.getSystemSettings(strAnonValue, strAuthKey);
        PlaceServiceRequest(kTAG_API_GET_SYSTEM_SETTINGS, aAPIResponseListener, oCall);
    }

    public void GetSystemSettings(int aUSID, String aAuthKey, iAPIResponseListener aAPIResponseListener){
        Call<Object> oCall = moAPIService.getSystemSettings(aUSID, aAuthKey);
        PlaceServiceRequest(kTAG_API_GET_SYSTEM_SETTINGS, aAPIResponseListener, oCall);
    }

    public void GetSystemSetting(int aLoginSystemSettingID, Context oContext, iAPIResponseListener aAPIResponseListener) {
        String strAnonValue = GetDefaultAnonValue();
        String strAuthKey = GetAnonAuthKeyValue(strAnonValue, oContext);

        Call<Object> oCall = moAPIService.getSystemSetting(strAnonValue, strAuthKey, aLoginSystemSettingID);
        PlaceServiceRequest(kTAG_API_GET_SYSTEM_SETTINGS, aAPIResponseListener, oCall);
    }

    public void GetSystemSetting(int aUSID, String aAuthKey, int aLoginSystemSettingID, iAPIResponseListener aAPIResponseListener){
        Call<Object> oCall = moAPIService.getSystemSetting(aUSID, aAuthKey, aLoginSystemSettingID);
        PlaceServiceRequest(kTAG_API_GET_SYSTEM_SETTINGS, aAPIResponseListener, oCall);
    }

    /**
     * Uses the forms version cached at construction; the getFormsVersionNumber(null) calls in
     * other form methods read the same field.
     */
    public void GetForm(int aUSID, String aAuthKey, int aFID, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.GetForm(aUSID, aAuthKey, mintFormsVersionNumber, aFID);
        PlaceServiceRequest(kTAG_API_GET_FORM, aAPIResponseListener, oCall);
    }

    /**
     * Same form request signed anonymously; the value and key come from the caller, so they must
     * be a matching pair.
     */
    public void GetForm(String aAnonValue, String aAuthKey, int aFID, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.GetForm(aAnonValue, aAuthKey, mintFormsVersionNumber, aFID);
        PlaceServiceRequest(kTAG_API_GET_FORM, aAPIResponseListener, oCall);
    }

    public void GetFormWithResultId(int aUSID, String aAuthKey, int aFRID, int aFID, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.GetFormWithResultId(aUSID, aAuthKey, mintFormsVersionNumber, aFRID, aFID);
        PlaceServiceRequest(kTAG_API_GET_FORM, aAPIResponseListener, oCall);
    }

    @SuppressWarnings("unused")
    public void GetFormWithType(int aUSID, String aAuthKey, int aFID, int aFRID, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.GetFormWithType(aUSID, aAuthKey, cAPIHelper.getFormsVersionNumber(null), aFID, aFRID);
        PlaceServiceRequest(kTAG_API_GET_FORM, aAPIResponseListener, oCall);
    }

    public void GetFormList(int aUSID, String aAuthKey, int aFCID, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.GetFormList(aUSID, aAuthKey, aFCID, mintFormsVersionNumber);
        PlaceServiceRequest(kTAG_API_GET_FORM_LIST, aAPIResponseListener, oCall);
    }

    /**
     * Paging values go straight to the service; nothing here checks page size or number.
     */
    public void GetResultList(int aUSID, String aAuthKey, int aFID, String aSearchText, int aPageSize, int aPage, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.GetResultList(aUSID, aAuthKey, aFID, cAPIHelper.getFormsVersionNumber(null), aSearchText, aPageSize, aPage);
        PlaceServiceRequest(kTAG_API_GET_RESULT_LIST, aAPIResponseListener, oCall);
    }

    public void GetDataSetResultList(int aUSID, String aAuthKey, int aFID, int aLFID, String aMemberKey, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.GetDataSetResultList(aUSID, aAuthKey, cAPIHelper.getFormsVersionNumber(null), aFID, aLFID, aMemberKey);
        PlaceServiceRequest(kTAG_API_GET_DATA_SET_RESULT_LIST, aAPIResponseListener, oCall);
    }

    /**
     * The JSON answer body is built by the caller; only the forms version is added here.
     */
    public void SetFormAnswer(int aUSID, String aAuthKey, RequestBody aJSONRequestBody, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.SetFormAnswer(aUSID, aAuthKey, cAPIHelper.getFormsVersionNumber(null), aJSONRequestBody);
        PlaceServiceRequest(kTAG_API_SET_FORM_ANSWER, aAPIResponseListener, oCall);
    }

    public void SetFormAnswer(String aAnonValue, String aAuthKey, RequestBody aJSONRequestBody, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.SetFormAnswer(aAnonValue, aAuthKey, cAPIHelper.getFormsVersionNumber(null), aJSONRequestBody);
        PlaceServiceRequest(kTAG_API_SET_FORM_ANSWER, aAPIResponseListener, oCall);
    }

    @SuppressWarnings("unused")
    public void ViewFormHTML(int aUSID, String aAuthKey, int aFieldDefID, iAPIResponseListener aAPIResponseListener) {
        Call<?> oCall = moAPIService.ViewFormHTML(aUSID, aAuthKey, aFieldDefID);
        PlaceServiceRequest(kTAG_API_VIEW_FORM_HTML, aAPIResponseListener, oCall);
    }

    @SuppressWarnings("unused")
    public void ViewFormHTMLWithType(int aUSID, String aAuthKey, int aFID, int aFRID, iAPIResponseListener aAPIResponseListener) {
        Call<?> oCall = moAPIService.ViewFormHTMLWithType(aUSID, aAuthKey, aFID, aFRID);
        PlaceServiceRequest(kTAG_API_VIEW_FORM_HTML, aAPIResponseListener, oCall);
    }

    @SuppressWarnings("unused")
    public void GetChatList(int aUSID, String aAuthKey, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.GetChats(aUSID, aAuthKey);
        PlaceServiceRequest(kTAG_API_GET_CHAT_LIST, aAPIResponseListener, oCall);
    }

    public void GetChatList(int aUSID, String aAuthKey, int aCCID, int aSearchIdentifier, int aPageSize, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.GetChats(aUSID, aAuthKey, aCCID, aSearchIdentifier, aPageSize);
        PlaceServiceRequest(kTAG_API_GET_CHAT_LIST, aAPIResponseListener, oCall);
    }

    public void MuteGroupChat(int aUSID, String aAuthKey, int aChatID, int aChatMuteID, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.MuteChatGroup(aUSID, aAuthKey, aChatID, aChatMuteID);
        PlaceServiceRequest(kTAG_API_MUTE_CHAT_GROUP, aAPIResponseListener, oCall);
    }

    public void UnmuteGroupChat(int aUSID, String aAuthKey, int aCCMID, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.UnmuteChatGroup(aUSID, aAuthKey, aCCMID, 0);
        PlaceServiceRequest(kTAG_API_UNMUTE_CHAT_GROUP, aAPIResponseListener, oCall);
    }

    public void GetCommentListWithOffset(int aUSID, String aAuthKey, int aLFID, int aOffSet, int aPageSize, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.GetCommentsWithOffset(aUSID, aAuthKey, aLFID, aOffSet, aPageSize);
        PlaceServiceRequest(kTAG_API_GET_COMMENT_LIST, aAPIResponseListener, oCall);
    }

    @SuppressWarnings("unused")
    public void GetCommentList(int aUSID, String aAuthKey, int aLFID, int aFieldDefID, int aFKID, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.GetComments(aUSID, aAuthKey, aLFID, aFieldDefID, aFKID);
        PlaceServiceRequest(kTAG_API_GET_COMMENT_LIST, aAPIResponseListener, oCall);
    }

    @SuppressWarnings("unused")
    public void GetCommentList(int aUSID, String aAuthKey, int aLFID, int aFieldDefID, int aFKID, int aFormID, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.GetComments(aUSID, aAuthKey, aLFID, aFieldDefID, aFKID, aFormID);
        PlaceServiceRequest(kTAG_API_GET_COMMENT_LIST, aAPIResponseListener, oCall);
    }

    public void GetCommentListWithCount(int aUSID, String aAuthKey, int aLFID, int aFieldDefID, int aFKID, int aCount, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.GetCommentsWithCount(aUSID, aAuthKey, aLFID, aFieldDefID, aFKID, aCount);
        PlaceServiceRequest(kTAG_API_GET_COMMENT_LIST, aAPIResponseListener, oCall);
    }

    public void GetCommentListWithCount(int aUSID, String aAuthKey, int aLFID, int aFieldDefID, int aFKID, int aFormID, int aCount, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.GetCommentsWithCount(aUSID, aAuthKey, aLFID, aFieldDefID, aFKID, aFormID, aCount);
        PlaceServiceRequest(kTAG_API_GET_COMMENT_LIST, aAPIResponseListener, oCall);
    }

    @SuppressWarnings("unused")
    public void AddComment(int aUSID, String aAuthKey, int aLFID, int aFID, String aComment, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.AddComment(aUSID, aAuthKey, aLFID, aFID, aComment);
        PlaceServiceRequest(kTAG_API_ADD_COMMENT, aAPIResponseListener, oCall);
    }

    public void AddComment(int aUSID, String aAuthKey, int aLFID, int aFID, int aFormID, String aComment, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.AddComment(aUSID, aAuthKey, aLFID, aFID, aFormID, aComment);
        PlaceServiceRequest(kTAG_API_ADD_COMMENT, aAPIResponseListener, oCall);
    }

    @SuppressWarnings("unused")
    public void GetProductList(int aUSID, String aAuthKey, int aFID, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.GetProductList(aUSID, aAuthKey, aFID);
        PlaceServiceRequest(kTAG_API_GET_PRODUCT_LIST, aAPIResponseListener, oCall);
    }

    @SuppressWarnings("unused")
    public void GetProductList(int aUSID, String aAuthKey, int aFID, String aCategoryFilter, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.GetProductList(aUSID, aAuthKey, aFID, aCategoryFilter);
        PlaceServiceRequest(kTAG_API_GET_PRODUCT_LIST, aAPIResponseListener, oCall);
    }

    @SuppressWarnings("unused")
    public void GetSalesOrderDetails(int aUSID, String aAuthKey, int aFRID, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.GetSalesOrderDetails(aUSID, aAuthKey, aFRID);
        PlaceServiceRequest(kTAG_API_GET_SALES_ORDER, aAPIResponseListener, oCall);
    }

    @SuppressWarnings("unused")
    public void SaveSalesOrderDetails(int aUSID, String aAuthKey, int aFRID, RequestBody aJSONRequestBody, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.SaveSalesOrder(aUSID, aAuthKey, aFRID, aJSONRequestBody);
        PlaceServiceRequest(kTAG_API_GET_SALES_ORDER, aAPIResponseListener, oCall);
    }

    /**
     * The overloads below differ in which optional filters they forward; Java picks them by
     * parameter types, so an int aMemberKey and a String search value in different positions
     * select different service methods.
     */
    public void GetCustomPicker(int aUSID, String aAuthKey, int aFID, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.GetCustomPicker(aUSID, aAuthKey, aFID);
        PlaceServiceRequest(kTAG_API_GET_CUSTOM_PICKER, aAPIResponseListener, oCall);
    }

    @SuppressWarnings("unused")
    public void GetCustomPicker(int aUSID, String aAuthKey, int aFID, int aFCID, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.GetCustomPicker(aUSID, aAuthKey, aFID, aFCID);
        PlaceServiceRequest(kTAG_API_GET_CUSTOM_PICKER, aAPIResponseListener, oCall);
    }

    public void GetCustomPicker(int aUSID, String aAuthKey, int aFID, int aFCID, String aSearchValue, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.GetCustomPicker(aUSID, aAuthKey, aFID, aFCID, aSearchValue);
        PlaceServiceRequest(kTAG_API_GET_CUSTOM_PICKER, aAPIResponseListener, oCall);
    }

    @SuppressWarnings("unused")
    public void GetCustomPicker(int aUSID, String aAuthKey, int aFID, String aSearchValue, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.GetCustomPicker(aUSID, aAuthKey, aFID, aSearchValue);
        PlaceServiceRequest(kTAG_API_GET_CUSTOM_PICKER, aAPIResponseListener, oCall);
    }

    @SuppressWarnings("unused")
    public void GetCustomPicker(int aUSID, String aAuthKey, int aFID, String aSearchValue, int aFIID, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.GetCustomPicker(aUSID, aAuthKey, aFID, aSearchValue, aFIID);
        PlaceServiceRequest(kTAG_API_GET_CUSTOM_PICKER, aAPIResponseListener, oCall);
    }

    @SuppressWarnings("unused")
    public void GetCustomPicker(int aUSID, String aAuthKey, int aFID, String aSearchValue, int aFIID, int aFVID, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.GetCustomPicker(aUSID, aAuthKey, aFID, aSearchValue, aFIID, aFVID);
        PlaceServiceRequest(kTAG_API_GET_CUSTOM_PICKER, aAPIResponseListener, oCall);
    }

    @SuppressWarnings("unused")
    public void GetCustomPicker(int aUSID, String aAuthKey, int aFID, int aFCID, String aSearchValue, int aMemberKey, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.GetCustomPicker(aUSID, aAuthKey, aFID, aFCID, aSearchValue, aMemberKey);
        PlaceServiceRequest(kTAG_API_GET_CUSTOM_PICKER, aAPIResponseListener, oCall);
    }

    @SuppressWarnings("unused")
    public void GetCustomPicker(int aUSID, String aAuthKey, int aFID, int aFCID, String aSearchValue, int aMemberKey, int aTopRows, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.GetCustomPicker(aUSID, aAuthKey, aFID, aFCID, aSearchValue, aMemberKey, aTopRows);
        PlaceServiceRequest(kTAG_API_GET_CUSTOM_PICKER, aAPIResponseListener, oCall);
    }
    /**
     * Anonymous picker overloads take a caller-made anonymous value and key in place of USID and
     * AuthKey.
     */
    @SuppressWarnings("unused")
    public void GetCustomPicker(String aAnonValue, String aAuthKey, int aFID, String aSearchValue, int aMemberKey, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.GetCustomPicker(aAnonValue, aAuthKey, aFID, aSearchValue, aMemberKey);
        PlaceServiceRequest(kTAG_API_GET_CUSTOM_PICKER, aAPIResponseListener, oCall);
    }
    public void GetCustomPicker(String aAnonValue, String aAuthKey, int aFID, String aSearchValue, int aMemberKey, int aTopRows, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.GetCustomPicker(aAnonValue, aAuthKey, aFID, aSearchValue, aMemberKey, aTopRows);
        PlaceServiceRequest(kTAG_API_GET_CUSTOM_PICKER, aAPIResponseListener, oCall);
    }

    @SuppressWarnings("unused")
    public void GetCustomPicker(String aAnonValue, String aAuthKey, int aFID, int aFCID, String aSearchValue, int aMemberKey, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.GetCustomPicker(aAnonValue, aAuthKey, aFID, aFCID, aSearchValue, aMemberKey);
        PlaceServiceRequest(kTAG_API_GET_CUSTOM_PICKER, aAPIResponseListener, oCall);
    }

    @SuppressWarnings("unused")
    public void GetCustomPicker(String aAnonValue, String aAuthKey, int aFID, int aFCID, String aSearchValue, int aMemberKey, int aTopRows, iAPIResponseListener aAPIResponseListener) {
        Call<Object> oCall = moAPIService.GetCustomPicker(aAnonValue, aAuthKey, aFID, aFCID, aSearchValue, aMemberKey, aTopRows);
        PlaceServiceRequest(kTAG_API_GET_CUSTOM_PICKER, aAPIResponseListener, oCall);
    }

    /**
     * Dispatcher used by the request methods above. It decides from the request headers whether
     * the call is anonymous, blocks non-anonymous calls while an auth failure stands unless the
     * tag is login or log-off, and otherwise logs, registers the caller's listener in the shared
     * field and enqueues the call. Results come back on Retrofit's callback executor with the tag,
     * so one listener can serve many requests.
     */
    public void PlaceServiceRequest(int aTag, iAPIResponseListener aAPIResponseListener, Call oCall){
        // oCall.request() builds the OkHttp request without sending it, so this check sees only
        // headers declared on the service method, not those the interceptor adds later.
        boolean blnAnonAuth = oCall.request().headers().names().contains("AnonValue");

        // Blocked calls never reach the network: the listener is registered and handed a synthetic
        // body whose result is 31, marked not OK with no error text, synchronously on the caller's
        // thread.
        if(IsAuthFail_OnlyLoginReqAllowed && !blnAnonAuth && !mIsTagAllowedOnAuthFailure(aTag)){
            // prevent blocked API call
            String strBlankResult = "{\"result\":31}";
            RegisterForAPIResponseListener(aAPIResponseListener);
            mUpdateListener(aTag, false, null, strBlankResult);
        }
        else{
            // log request
            mLogRequest(oCall.request());

            // register the listener for the response
            RegisterForAPIResponseListener(aAPIResponseListener);

            // enqueue the async callback
            oCall.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                    // deliver to the listener that placed this request, unless listening was stopped
                    if(moAPIResponseListener != null){
                        // Re-registering is needed because mUpdateListener reads the shared field,
                        // which a later request may have replaced with its own listener.
                        RegisterForAPIResponseListener(aAPIResponseListener);
                    }
                    try {

                        // log response
                        mLogResponse(response);

                        // mValidResponse reports errors to the listener itself, so a false result
                        // needs no further handling here.
                        if(mValidResponse(aTag, response)) {
                            // a raw body (a file, a page) is handed on as its text, read once and closed
                            boolean blnRawBody = response.body() instanceof ResponseBody;
                            String strJson = blnRawBody ? ((ResponseBody) response.body()).string() : new Gson().toJson(response.body());

                            // try and get the response 'result' value from the JSON
                            if(!blnRawBody && (!blnAnonAuth || aTag == kTAG_API_RESET_PASSWORD)){
                                // Only JSON responses of non-anonymous calls, plus anonymous
                                // reset-password replies, update the auth-failure flag; fromJson
                                // returning null leaves the flag as it was.
                                cAPIResponse oAPIResponse = cAPIResponse.fromJson(strJson);
                                if(oAPIResponse != null){
                                    IsAuthFail_OnlyLoginReqAllowed = oAPIResponse.IsAuthFailure();
                                }
                            }
                            // Passing the headers selects the listener overload that receives
                            // them.
                            mUpdateListener(aTag, true, null, strJson, response.headers());
                        }

                        // check for an update to SSL pin set
                        if(mblnSSLPinningEnabled){
                            // The refresh check runs after the result is delivered, whether or not
                            // the response was valid, and is skipped while an auth failure stands
                            // or no listener is registered, since the listener supplies the
                            // Context.
                            if(moAPIResponseListener != null){
                                if(!IsAuthFail_OnlyLoginReqAllowed){
                                    CheckAndUpdateSSLPinSet(call.request(), moAPIResponseListener.getContext() );
                                }
                            }
                        }
                    }
                    catch (Exception aEx){
                        // Exceptions from reading the body, parsing it or the listener's own
                        // handler become a failure result with text from HandleFailure.
                        mUpdateListener(aTag, false, HandleFailure(aEx), null);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                    // deliver to the listener that placed this request, unless listening was stopped
                    if(moAPIResponseListener != null){
                        RegisterForAPIResponseListener(aAPIResponseListener);
                    }
                    // Transport failures such as timeouts, DNS errors or pin mismatches arrive
                    // here and are turned into user text by HandleFailure.
                    mUpdateListener(aTag, false, HandleFailure(t), null);
                }
            });
        }
    }

    /**
     * Refreshes the pin set only when the last refresh is missing or older than 24 hours, a brand
     * is cached, and the finished request carried USID and AuthKey headers, whose values are
     * reused for the pin-set call. mintXBID is read directly, so it is 0 until setBrandID or
     * getBrandID has filled it.
     */
    public void CheckAndUpdateSSLPinSet(Request aRequest, Context oContext){
        if(oContext == null){
            return;
        }
        try {
            if(mShouldRefreshSSLPinSet(oContext)){
                // no brand set
                if(mintXBID <= 0){
                    return;
                }

                // The headers come from the finished request, so a USID that is not an integer
                // makes parseInt throw; the catch below absorbs that.
                String strUSID = mGetHeaderValue(aRequest, "USID");
                String strAuthKey = mGetHeaderValue(aRequest,"AuthKey");
                if (!TextUtils.isEmpty(strUSID) && !TextUtils.isEmpty(strAuthKey)){
                    mRefreshSSLPinSet(Integer.parseInt(strUSID), strAuthKey,oContext);
                }
                else{
                    Log.i(TAG, "========================================= SSL PINNING ENABLED REFRESH not called =========================================");
                }
            }
        } catch (Exception ex) {
            // The returned message is discarded, so an error only skips this refresh.
            HandleFailure(ex.getCause());
        }


    }
    // region Relationship handling
    public void RegisterForAPIResponseListener(iAPIResponseListener aAPIResponseListener){
        // Replaces any listener set earlier; the class keeps one listener for all in-flight
        // requests.
        moAPIResponseListener = aAPIResponseListener;
    }

    /**
     * After this, responses still arriving are not delivered, because the callbacks re-register
     * their listener only while the field is non-null.
     */
    public void UnregisterFromAPIResponseListener(){
        moAPIResponseListener = null;
    }
    // endregion

    public String GetPreAuthLink(int aUSID, String aUserIdentity, String apiEndPointPath, Context oContext) {
        // Builds base URL, endpoint path, USID and TempKey. The Base64 key is URL-encoded so '+',
        // '/' and '=' become %2B, %2F and %3D; if UTF-8 were unsupported the raw key would be
        // used. The base comes from the uncached pre-auth lookup.
        String strTempKey = GetPreAuthTempKey(aUserIdentity);
        try {
            strTempKey = URLEncoder.encode(strTempKey, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String strBaseURL = getWebservicePreAuthURL(oContext);
        return strBaseURL + apiEndPointPath + "?USID=" + aUSID + "&TempKey=" + strTempKey;
    }

    /**
     * Resources.getSystem() gives the default display's metrics without needing an Activity.
     */
    public int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }



    /**
     * Requests twice the screen size: a 1080 x 2400 screen asks for w=2160 and h=4800.
     */
    public String GetAnonymousImageDownloadURL(int aFAID, Context oContext) throws UnsupportedEncodingException {
        int intWidth = getScreenWidth() * 2;
        int intHeight = getScreenHeight() * 2;
        return this.GetAnonymousImageDownloadURL(aFAID, intWidth, intHeight, oContext);
    }

    /**
     * Uses the date-based anonymous value, so the signature in the URL depends on when it was
     * built.
     */
    public String GetAnonymousImageDownloadURL(int aFAID, int aWidth, int aHeight, Context oContext) throws UnsupportedEncodingException {
        String strAnonValue = cAPIHelper.GetDefaultAnonValue();
        return GetAnonymousImageDownloadURLWithAnon(strAnonValue, aFAID, aWidth, aHeight, oContext);
    }

    /**
     * The same integer serves as anonymous value and attachment id, so 57 gives AnonValue=57 and
     * FAID=57, and the auth key hashes "57".
     */
    public String GetAnonymousImageDownloadURLWithAnonAsId(int aAnonValue, Context oContext) throws UnsupportedEncodingException {
        int intWidth = getScreenWidth() * 2;
        int intHeight = getScreenHeight() * 2;
        return this.GetAnonymousImageDownloadURLWithAnon(String.valueOf(aAnonValue), aAnonValue, intWidth, intHeight, oContext);
    }

    public String GetAnonymousImageDownloadURLWithAnonAsId(int aAnonValue, int aWidth, int aHeight, Context oContext) throws UnsupportedEncodingException {
        return GetAnonymousImageDownloadURLWithAnon(String.valueOf(aAnonValue), aAnonValue, aWidth, aHeight, oContext);
    }

    /**
     * The anonymous value and key are URL-encoded because Base64 keys contain '+', '/' and '=';
     * DID and PKG are inserted as they are. A non-positive FAID discards the built string and
     * returns null, while a zero width or height only omits w or h.
     */
    public String GetAnonymousImageDownloadURLWithAnon(String aAnonValue, int aFAID, int aWidth, int aHeight, Context oContext) throws UnsupportedEncodingException {
        String strAuthKey = cAPIHelper.GetAnonAuthKeyValue(aAnonValue, oContext);
        String strImageURLPrefix = getBaseUrl(oContext);
        String strURL = strImageURLPrefix + oContext.getString(R.string.URL_IMAGE_DOWNLOAD) +
                // param list
                String.format(Locale.getDefault(), "?AnonValue=%s", URLEncoder.encode(aAnonValue, "UTF-8")) +
                String.format(Locale.getDefault(), "&AuthKey=%s", URLEncoder.encode(strAuthKey, "UTF-8")) +
                String.format(Locale.getDefault(), "&%s=%s", kREQ_DID, cAPIHelper.getDeviceId(oContext))+
                String.format(Locale.getDefault(), "&%s=%s", kREQ_PKG, oContext.getPackageName());

        if(aFAID > 0){
            strURL += String.format(Locale.getDefault(), "&FAID=%d", aFAID);
            if(aWidth > 0){
                strURL += String.format(Locale.getDefault(), "&w=%d", aWidth);
            }
            if(aHeight > 0){
                strURL += String.format(Locale.getDefault(), "&h=%d", aHeight);
            }
        }
        else{
            strURL = null;
        }
        return strURL;
    }

    /**
     * The FK id doubles as anonymous value, like the AnonAsId variant; this reaches the
     * six-argument WithFKID overload, so no FKID1 is sent.
     */
    public String GetAnonymousImageDownloadURLWithAnonAsFKid(int aFKID, int aFKType, Context oContext) throws UnsupportedEncodingException {
        int intWidth = getScreenWidth() * 2;
        int intHeight = getScreenHeight() * 2;
        return this.GetAnonymousImageDownloadURLWithFKID(String.valueOf(aFKID), aFKID, aFKType, intWidth, intHeight, oContext);
    }

    public String GetAnonymousImageDownloadURLWithAnonAsFKid(int aFKID, int aFKType, int aWidth, int aHeight, Context oContext) throws UnsupportedEncodingException {
        return GetAnonymousImageDownloadURLWithFKID(String.valueOf(aFKID), aFKID, aFKType, aWidth, aHeight, oContext);
    }

    /**
     * Adds FKID and FKType when aFKID is positive, plus optional w and h; otherwise returns null.
     */
    public String GetAnonymousImageDownloadURLWithFKID(String aAnonValue, int aFKID, int aFKType, int aWidth, int aHeight, Context oContext) throws UnsupportedEncodingException {
        String strAuthKey = cAPIHelper.GetAnonAuthKeyValue(aAnonValue, oContext);
        String strImageURLPrefix = cAPIHelper.getBaseUrl(oContext);
        String strURL = strImageURLPrefix + oContext.getString(R.string.URL_IMAGE_DOWNLOAD) +
                // param list
                String.format(Locale.getDefault(), "?AnonValue=%s", URLEncoder.encode(aAnonValue, "UTF-8")) +
                String.format(Locale.getDefault(), "&AuthKey=%s", URLEncoder.encode(strAuthKey, "UTF-8")) +
                String.format(Locale.getDefault(), "&%s=%s", kREQ_DID, cAPIHelper.getDeviceId(oContext))+
                String.format(Locale.getDefault(), "&%s=%s", kREQ_PKG, oContext.getPackageName());

        if(aFKID > 0){
            strURL += String.format(Locale.getDefault(), "&FKID=%d", aFKID);
            strURL += String.format(Locale.getDefault(), "&FKType=%d", aFKType);
            if(aWidth > 0){
                strURL += String.format(Locale.getDefault(), "&w=%d", aWidth);
            }
            if(aHeight > 0){
                strURL += String.format(Locale.getDefault(), "&h=%d", aHeight);
            }
        }
        else{
            strURL = null;
        }
        return strURL;
    }

    /**
     * Same as the previous overload with an optional FKID1, added only when aFKID1 is positive and
     * placed between FKID and FKType.
     */
    public String GetAnonymousImageDownloadURLWithFKID(String aAnonValue, int aFKID, int aFKID1, int aFKType, int aWidth, int aHeight, Context oContext) throws UnsupportedEncodingException {
        String strAuthKey = cAPIHelper.GetAnonAuthKeyValue(aAnonValue, oContext);
        String strImageURLPrefix = cAPIHelper.getBaseUrl(oContext);
        String strURL = strImageURLPrefix + oContext.getString(R.string.URL_IMAGE_DOWNLOAD) +
                // param list
                String.format(Locale.getDefault(), "?AnonValue=%s", URLEncoder.encode(aAnonValue, "UTF-8")) +
                String.format(Locale.getDefault(), "&AuthKey=%s", URLEncoder.encode(strAuthKey, "UTF-8")) +
                String.format(Locale.getDefault(), "&%s=%s", kREQ_DID, cAPIHelper.getDeviceId(oContext))+
                String.format(Locale.getDefault(), "&%s=%s", kREQ_PKG, oContext.getPackageName());

        if(aFKID > 0){
            strURL += String.format(Locale.getDefault(), "&FKID=%d", aFKID);
            if(aFKID1 > 0){
                strURL += String.format(Locale.getDefault(), "&FKID1=%d", aFKID1);
            }
            strURL += String.format(Locale.getDefault(), "&FKType=%d", aFKType);
            if(aWidth > 0){
                strURL += String.format(Locale.getDefault(), "&w=%d", aWidth);
            }
            if(aHeight > 0){
                strURL += String.format(Locale.getDefault(), "&h=%d", aHeight);
            }
        }
        else{
            strURL = null;
        }
        return strURL;
    }

    /**
     * Overload resolution: three ids plus two sizes reach the eight-argument version, while the
     * next method's extra layout id reaches the nine-argument one.
     */
    public String GetImageDownloadURL(int aUSID, String aAuthKey, int anAttachmentIdentifier, int anFieldDefID, int anFieldHeaderID, Context oContext) throws UnsupportedEncodingException {
        int intScreenWidth = getScreenWidth() * 2;
        int intScreenHeight = getScreenHeight() * 2;
        return this.GetImageDownloadURL(aUSID, aAuthKey, anAttachmentIdentifier, anFieldDefID, anFieldHeaderID, intScreenWidth, intScreenHeight, oContext);
    }

    public String GetImageDownloadURL(int aUSID, String aAuthKey, int anAttachmentIdentifier, int anFieldDefID, int aLayoutItemID, int anFieldHeaderID, Context oContext) throws UnsupportedEncodingException {
        int intScreenWidth = getScreenWidth() * 2;
        int intScreenHeight = getScreenHeight() * 2;
        return this.GetImageDownloadURL(aUSID, aAuthKey, anAttachmentIdentifier, anFieldDefID, aLayoutItemID, anFieldHeaderID, intScreenWidth, intScreenHeight, oContext);
    }

    public String GetImageDownloadURL(int aUSID, String aAuthKey, int anAttachmentIdentifier, int anFieldDefID, int anFieldHeaderID, int aWidth, int aHeight, Context oContext) throws UnsupportedEncodingException {
        // Returns null without a positive USID and a non-empty key, which also means the prefix
        // below cannot be null.
        if(aUSID <= 0 || TextUtils.isEmpty(aAuthKey)){
            return null;
        }

        // FKID and FKTYPE are appended even when 0; FAID, w and h only when positive.
        String strURL = GetImageDownloadURLPrefix(aUSID, aAuthKey, oContext);

        // add the specifies parameters
        strURL += String.format(Locale.getDefault(), "&FKID=%d", anFieldDefID);
        strURL += String.format(Locale.getDefault(), "&FKTYPE=%d", anFieldHeaderID);
        if(anAttachmentIdentifier > 0){
            strURL += String.format(Locale.getDefault(), "&FAID=%d", anAttachmentIdentifier);
        }
        if(aWidth > 0){
            strURL += String.format(Locale.getDefault(), "&w=%d", aWidth);
        }
        if(aHeight > 0){
            strURL += String.format(Locale.getDefault(), "&h=%d", aHeight);
        }

        return strURL;
    }

    /**
     * Adds FKID1 from aLayoutItemID when positive; otherwise the same as the eight-argument
     * version.
     */
    public String GetImageDownloadURL(int aUSID, String aAuthKey, int anAttachmentIdentifier, int anFieldDefID, int aLayoutItemID, int anFieldHeaderID, int aWidth, int aHeight, Context oContext) throws UnsupportedEncodingException {
        if(aUSID <= 0 || TextUtils.isEmpty(aAuthKey)){
            return null;
        }

        String strURL = GetImageDownloadURLPrefix(aUSID, aAuthKey, oContext);

        // add the specifies parameters
        strURL += String.format(Locale.getDefault(), "&FKID=%d", anFieldDefID);
        strURL += String.format(Locale.getDefault(), "&FKTYPE=%d", anFieldHeaderID);
        if(aLayoutItemID > 0){
            strURL += String.format(Locale.getDefault(), "&FKID1=%d", aLayoutItemID);
        }
        if(anAttachmentIdentifier > 0){
            strURL += String.format(Locale.getDefault(), "&FAID=%d", anAttachmentIdentifier);
        }
        if(aWidth > 0){
            strURL += String.format(Locale.getDefault(), "&w=%d", aWidth);
        }
        if(aHeight > 0){
            strURL += String.format(Locale.getDefault(), "&h=%d", aHeight);
        }

        return strURL;
    }

    /**
     * Shared start of the authenticated image URLs: base URL, image path, USID, encoded AuthKey,
     * DID and PKG, ready for further '&' parameters.
     */
    public String GetImageDownloadURLPrefix(int aUSID, String aAuthKey, Context oContext) throws UnsupportedEncodingException {
       if(aUSID <= 0 || TextUtils.isEmpty(aAuthKey)){
            return null;
        }

        String strImageURLPrefix = cAPIHelper.getBaseUrl(oContext);
        String strURL = strImageURLPrefix + oContext.getString(R.string.URL_IMAGE_DOWNLOAD) +
                // param list
                String.format(Locale.getDefault(), "?USID=%d", aUSID) +
                String.format(Locale.getDefault(), "&AuthKey=%s", URLEncoder.encode(aAuthKey, "UTF-8")) +
                String.format(Locale.getDefault(), "&%s=%s", kREQ_DID, cAPIHelper.getDeviceId(oContext)) +
                String.format(Locale.getDefault(), "&%s=%s", kREQ_PKG, oContext.getPackageName());

        return strURL;
    }

    /**
     * Repeats the prefix itself and appends FAID whatever its value, including 0 or negative ids.
     */
    public String GetImageDownloadURL(int aUSID, String aAuthKey, int anAttachmentIdentifier, Context oContext) throws UnsupportedEncodingException {
        if(aUSID <= 0 || TextUtils.isEmpty(aAuthKey)){
            return null;
        }

        String strImageURLPrefix = cAPIHelper.getBaseUrl(oContext);
        String strURL = strImageURLPrefix + oContext.getString(R.string.URL_IMAGE_DOWNLOAD) +
                // param list
                String.format(Locale.getDefault(), "?USID=%d", aUSID) +
                String.format(Locale.getDefault(), "&AuthKey=%s", URLEncoder.encode(aAuthKey, "UTF-8")) +
                String.format(Locale.getDefault(), "&%s=%s", kREQ_DID, cAPIHelper.getDeviceId(oContext)) +
                String.format(Locale.getDefault(), "&%s=%s", kREQ_PKG, oContext.getPackageName()) +
                String.format(Locale.getDefault(), "&FAID=%d", anAttachmentIdentifier);

        return strURL;
    }

    /**
     * Username and password are URL-encoded into Uname and Pword; returns null if either is empty.
     */
    public String GetImageDownloadURL(String aUsername, String aPassword, int anAttachmentIdentifier, Context oContext) throws UnsupportedEncodingException {
        if(TextUtils.isEmpty(aUsername) || TextUtils.isEmpty(aPassword)){
            return null;
        }

        String strImageURLPrefix = cAPIHelper.getBaseUrl(oContext);
        String strURL = strImageURLPrefix + oContext.getString(R.string.URL_IMAGE_DOWNLOAD) +
                // param list
                String.format(Locale.getDefault(), "?Uname=%s", URLEncoder.encode(aUsername, "UTF-8")) +
                String.format(Locale.getDefault(), "&Pword=%s", URLEncoder.encode(aPassword, "UTF-8")) +
                String.format(Locale.getDefault(), "&%s=%s", kREQ_DID, cAPIHelper.getDeviceId(oContext)) +
                String.format(Locale.getDefault(), "&%s=%s", kREQ_PKG, oContext.getPackageName()) +
                String.format(Locale.getDefault(), "&FAID=%d", anAttachmentIdentifier);

        return strURL;
    }

    /**
     * Same layout as the credential image URL, but on the attachment-download path.
     */
    public String GetEncodedAttachmentURL(String aUsername, String aPassword, int anAttachmentIdentifier, Context oContext) throws UnsupportedEncodingException {
        if(TextUtils.isEmpty(aUsername) || TextUtils.isEmpty(aPassword)){
            return null;
        }

        String strAttachmentURLPrefix = cAPIHelper.getBaseUrl(oContext);
        return  strAttachmentURLPrefix + oContext.getString(R.string.URL_ATTACHMENT_DOWNLOAD) +
                // param list
                String.format(Locale.getDefault(), "?Uname=%s", URLEncoder.encode(aUsername, "UTF-8")) +
                String.format(Locale.getDefault(), "&Pword=%s", URLEncoder.encode(aPassword, "UTF-8")) +
                String.format(Locale.getDefault(), "&%s=%s", kREQ_DID, cAPIHelper.getDeviceId(oContext)) +
                String.format(Locale.getDefault(), "&%s=%s", kREQ_PKG, oContext.getPackageName()) +
                String.format(Locale.getDefault(), "&FAID=%d", anAttachmentIdentifier);
    }

    /**
     * USID and AuthKey form of the attachment URL; FAID is appended as given.
     */
    public String GetEncodedAttachmentURL(int aUSID, String aAuthKey, int anAttachmentIdentifier, Context oContext) throws UnsupportedEncodingException {
        if(aUSID <= 0 || TextUtils.isEmpty(aAuthKey)){
            return null;
        }

        String strAttachmentURLPrefix = cAPIHelper.getBaseUrl(oContext);
        return  strAttachmentURLPrefix + oContext.getString(R.string.URL_ATTACHMENT_DOWNLOAD) +
                // param list
                String.format(Locale.getDefault(), "?USID=%d", aUSID) +
                String.format(Locale.getDefault(), "&AuthKey=%s", URLEncoder.encode(aAuthKey, "UTF-8")) +
                String.format(Locale.getDefault(), "&%s=%s", kREQ_DID, cAPIHelper.getDeviceId(oContext)) +
                String.format(Locale.getDefault(), "&%s=%s", kREQ_PKG, oContext.getPackageName()) +
                String.format(Locale.getDefault(), "&FAID=%d", anAttachmentIdentifier);
    }

    // region RETROFIT SETUP

    public Retrofit GetRetrofit(Context oContext){
        // Timeouts come from string resources, 20 seconds each when a value does not parse.
        return GetRetrofit(oContext, mGetReadTimeout(oContext), mGetConnectTimeout(oContext));
    }

    public Retrofit GetRetrofit(Context oContext, int aReadTimeout, int aConnectTimeout){
        OkHttpClient.Builder oBuilder = mGetOkHttpClientBuilder(oContext, aReadTimeout, aConnectTimeout);

        // Retrofit rejects a base URL that is null or lacks a trailing slash, so getWebserviceURL
        // must resolve first; Gson uses cDateUtil's CRM date format for request and response
        // bodies.
        return new  Retrofit.Builder().baseUrl(getWebserviceURL(oContext))
                .client(oBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(cDateUtil.GetGsonWithCRMDateFormat()))
                .build();
    }

    // endregion

    // region PRIVATE METHODS

    // region HELPERS
    private void mLogin(final boolean aAutoLogin, int aUSID, String aAuthKey, final String aUsername, String anUnencodedPassword, int aXBID, Context oContext, iAPIResponseListener aAPIResponseListener) throws IllegalArgumentException {
        // Every check runs, so later messages overwrite earlier ones: with USID 0 and an empty key
        // the key message is reported. Without a listener the error is thrown; otherwise it is
        // delivered directly under the login tag and no request is made.
        String strError = null;

        if(aAutoLogin){
            if(aUSID <= 0){
                strError = "nvalid USID";
            }
            if(TextUtils.isEmpty(aAuthKey)){
                strError = "invalid Authkey";
            }
        }
        else{
            if(TextUtils.isEmpty(aUsername)){
                strError = "invalid Username";
            }
            if(TextUtils.isEmpty(anUnencodedPassword)){
                strError = "invalid Password";
            }
        }

        if(!TextUtils.isEmpty(strError)){
            if(aAPIResponseListener == null){
                throw new IllegalArgumentException(strError);
            }
            else{
                aAPIResponseListener.HandleResponse(kTAG_API_LOGIN, false, strError, null);
            }
            return;
        }

        Call<Object> oCall;
        if(aAutoLogin){
            // Remember-me, brand-specific and plain logins map to three service methods; the two
            // password paths send GetPasswordHash output, not anUnencodedPassword itself.
            oCall = moAPIService.loginRememberMe(cAPIHelper.getBrandID(oContext), aUSID, aAuthKey);
        }
        else{
            if(aXBID > 0){
                oCall = moAPIService.login(cAPIHelper.getBrandID(oContext), aUsername, GetPasswordHash(anUnencodedPassword, oContext), aXBID);
            }
            else{
                oCall = moAPIService.login(aUsername, GetPasswordHash(anUnencodedPassword, oContext));
            }
        }
        PlaceServiceRequest(kTAG_API_LOGIN, aAPIResponseListener, oCall);
    }

    private void mLogRequest(Request aRequest){
    }

    private void mLogResponse(Response<Object> aResponse){
        aResponse.body();
    }

    /**
     * Success means a 2xx status and a non-null converted body, so a 204 with no body fails with
     * the default text. Known codes become "Server Error: <code> - <text>", e.g. 403 gives "Server
     * Error: 403 - Forbidden: Access is denied"; others such as 404 keep the default message. The
     * listener is notified here and false returned.
     */
    private boolean mValidResponse(int aTag, Response<Object> aResponse){
        String strError = "Nil or Empty Response Received.";
        if (aResponse != null) {
            // check for response success
            try {
                if (aResponse.isSuccessful() && aResponse.body() != null) {
                    return true;
                }
                switch (aResponse.code()) {
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        strError = mServerError(HttpURLConnection.HTTP_UNAUTHORIZED, "Unauthorized");
                        break;
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                        strError = mServerError(HttpURLConnection.HTTP_BAD_REQUEST, "Bad Request");
                        break;
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        strError = mServerError(HttpURLConnection.HTTP_CLIENT_TIMEOUT, "Request Timeout");
                        break;
                    case HttpURLConnection.HTTP_UNAVAILABLE:
                        strError = mServerError(HttpURLConnection.HTTP_UNAVAILABLE, "Service Unavailable");
                        break;
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        strError = mServerError(HttpURLConnection.HTTP_INTERNAL_ERROR, "Internal Server Error");
                        break;
                    case HttpURLConnection.HTTP_FORBIDDEN:
                        strError = mServerError(HttpURLConnection.HTTP_FORBIDDEN, "Forbidden: Access is denied");
                        break;
                    default:
                        break;
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
                strError = "Unable to parse response.";
            }
        }
        mUpdateListener(aTag, false, strError, null);
        return false;
    }

    private String mGetHeaderValue(Request aRequest, String aHeaderName) {
        // Returns null when the header is absent, so callers treat missing and empty alike with
        // TextUtils.isEmpty.
        return aRequest.headers().names().contains(aHeaderName) ? aRequest.headers().get(aHeaderName) : null;
    }

    /**
     * Stamps now in memory and in preferences in CRM format, so the next refresh falls due 24
     * hours later.
     */
    private void mResetSSLPinSetLastRefresh(Context oContext) {
        if(oContext != null){
            mdtmSSLPinSetLastRefreshTime = new Date();
            SimpleDateFormat simpDate = cDateUtil.GetSimpleDateFormat(eDateFormatEnumerator.CRM);
            String strDate = simpDate.format(mdtmSSLPinSetLastRefreshTime);

            SharedPreferences oDefaultPrefs = PreferenceManager.getDefaultSharedPreferences(oContext);
            SharedPreferences.Editor oEditor = oDefaultPrefs.edit();
            oEditor.putString(kPREF_SSL_PIN_LAST_REFRESH_TIME, strDate);
            oEditor.apply();
        }
    }

    /**
     * Lazy load of the stamp; needs a non-null Context when nothing is cached, and a malformed
     * stored string throws ParseException to the caller.
     */
    private Date getSSLPinSetLastRefresh(Context oContext) throws ParseException {
        if(mdtmSSLPinSetLastRefreshTime == null){
            SharedPreferences oDefaultPrefs = PreferenceManager.getDefaultSharedPreferences(oContext);
            String strDate = oDefaultPrefs.getString(kPREF_SSL_PIN_LAST_REFRESH_TIME, null);
            if(!TextUtils.isEmpty(strDate)){
                mdtmSSLPinSetLastRefreshTime = cDateUtil.GetSimpleDateFormat(eDateFormatEnumerator.CRM).parse(strDate);
            }
        }
        return mdtmSSLPinSetLastRefreshTime;
    }

    /**
     * Stores the raw pin-set JSON so a restarted process can rebuild the pinner before any new
     * refresh.
     */
    private void mSetSSLPinSetJSON(String aSSLPinSetJSON, Context oContext) {
        if(oContext != null){
            SharedPreferences oDefaultPrefs = PreferenceManager.getDefaultSharedPreferences(oContext);
            SharedPreferences.Editor oEditor = oDefaultPrefs.edit();
            oEditor.putString(kPREF_SSL_PIN_SET_JSON, aSSLPinSetJSON);
            oEditor.apply();
        }
    }

    /**
     * Parses the stored JSON into the static list; an empty or unparsable result gives an empty
     * list, and with nothing stored the list keeps its previous value, possibly null.
     */
    private ArrayList mGetSSLPinSet(Context oContext){
        SharedPreferences oDefaultPrefs = PreferenceManager.getDefaultSharedPreferences(oContext);
        String strJSON = oDefaultPrefs.getString(kPREF_SSL_PIN_SET_JSON, null);

        if(!TextUtils.isEmpty(strJSON)){
            cGetSSLPinSetResponse oAPIResponse = cGetSSLPinSetResponse.fromJson(strJSON);

            if(oAPIResponse != null && oAPIResponse.getResults() != null && oAPIResponse.getResults().size() > 0){
                cAPIHelper.marrSSLPinSet = oAPIResponse.getResults();
            }
            else{
                cAPIHelper.marrSSLPinSet = new ArrayList<>();
            }
        }
        return marrSSLPinSet;
    }

    /**
     * Fetches pins with the current client, which still pins the old set. On success the list and
     * JSON are saved, the Retrofit service is rebuilt so new calls use the new pinner, and only
     * then is the time stamped; a non-2xx reply leaves the stamp unchanged, so the next eligible
     * response tries again.
     */
    private void mRefreshSSLPinSet(int aUSID, String aAuthKey, final Context oContext){
        Call<Object> oGetSSLPINSetCall = moAPIService.getSSLPINSet(mintXBID, aUSID, aAuthKey);
        oGetSSLPINSetCall.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                try{
                    // check for response success
                    if (response.isSuccessful() && response.body() != null) {

                        // Re-serialising the converted body gives the JSON string that both the
                        // parser and the stored copy use.
                        String strJson = new Gson().toJson(response.body());
                        // try and get the pin set from the JSON
                        cGetSSLPinSetResponse oAPIResponse = cGetSSLPinSetResponse.fromJson(strJson);

                        if(oAPIResponse != null && oAPIResponse.getResults() != null && oAPIResponse.getResults().size() > 0) {
                            cAPIHelper.marrSSLPinSet = oAPIResponse.getResults();
                        }
                        else{
                            cAPIHelper.marrSSLPinSet = new ArrayList<>();
                        }

                        mSetSSLPinSetJSON(strJson, oContext);

                        // update the retrofit client with the new certificate pinner and recreate it
                        Retrofit retrofit = GetRetrofit(oContext);
                        // create an instance of the API service from the updated Retrofit
                        moAPIService = retrofit.create(iAPIService.class);

                        mResetSSLPinSetLastRefresh(oContext);

                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                // The message is discarded; a failed fetch leaves the old pins and refresh time in
                // place.
                HandleFailure(t);
            }
        });

    }

    /**
     * Due when no refresh is recorded or more than 86,400,000 ms (24 hours) have passed; 25 hours
     * is 90,000,000 ms, so it is due.
     */
    private boolean mShouldRefreshSSLPinSet(Context aContext) throws ParseException {
        getSSLPinSetLastRefresh(aContext);
        return (mdtmSSLPinSetLastRefreshTime == null || ((new Date()).getTime() - mdtmSSLPinSetLastRefreshTime.getTime()) > 86400000);
    }

    /**
     * UAT, DEV and BRANCH builds pin the UAT host; every other version name, including one IsUAT
     * flags only through its fourth marker, pins the production host.
     */
    private String getHostNameForSSLPinning(Context oContext) {
        if (getMobileAppVersionName(oContext).toUpperCase().contains("UAT") ||
                getMobileAppVersionName(oContext).toUpperCase().contains("DEV") ||
                getMobileAppVersionName(oContext).toUpperCase().contains("BRANCH")) {
            return oContext.getString(R.string.SSL_PINNING_HOST_NAME_UAT);
        }
        else{
            return oContext.getString(R.string.SSL_PINNING_HOST_NAME_PROD);
        }
    }

    /**
     * Picks the built-in default key with the same rule as the host, so host and key come from the
     * same environment.
     */
    private String getDefaultKeyForSSLPinning(Context oContext) {
        if (getMobileAppVersionName(oContext).toUpperCase().contains("UAT") ||
                getMobileAppVersionName(oContext).toUpperCase().contains("DEV") ||
                getMobileAppVersionName(oContext).toUpperCase().contains("BRANCH")) {
            return oContext.getString(R.string.SSL_PINNING_DEFAULT_KEY_UAT);
        }
        else {
            return oContext.getString(R.string.SSL_PINNING_DEFAULT_KEY_PROD);
        }
    }

    /**
     * Formats 401 and "Unauthorized" as "Server Error: 401 - Unauthorized".
     */
    private String mServerError(int aHTTPCode, String aDescription){
        return ("Server Error: " + aHTTPCode + " - " + aDescription );
    }
    // endregion

    // region LISTENER HANDLING
    private void mUpdateListener(int aTag, boolean aResponseOK, String aErrorText, String aResponseBody, Headers headers){
        // Null headers fall back to the four-argument listener callback.
        if(moAPIResponseListener != null){
            if(headers != null){
                moAPIResponseListener.HandleResponse(aTag, aResponseOK, aErrorText, aResponseBody, headers);
            }
            else{
                moAPIResponseListener.HandleResponse(aTag, aResponseOK, aErrorText, aResponseBody);
            }
        }
    }

    private void mUpdateListener(int aTag, boolean aResponseOK, String aErrorText, String aResponseBody){
        if(moAPIResponseListener != null){
            moAPIResponseListener.HandleResponse(aTag, aResponseOK, aErrorText, aResponseBody);
        }
    }
    // endregion

    // region INTERCEPTOR IMPLEMENTATIONS
    private OkHttpClient.Builder mGetOkHttpClientBuilder( final Context oContext, int aReadTimeout, int aConnectTimeout ) {

        // Builds the client with timeouts in seconds, an optional certificate pinner, then two
        // application interceptors that OkHttp runs in the order added, so the connectivity probe
        // happens before any headers are built.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(aReadTimeout, TimeUnit.SECONDS)
                .connectTimeout(aConnectTimeout, TimeUnit.SECONDS);

        if (mblnSSLPinningEnabled) {
            String strSSLPinningHostName = getHostNameForSSLPinning(oContext);
            String strSSLPinningDefaultKey = getDefaultKeyForSSLPinning(oContext);

            // The built-in default key is pinned for the host first and each stored pin is added
            // beside it; OkHttp accepts a certificate chain matching any one pin for that host.
            CertificatePinner.Builder oCertificatePinnerBuilder = new CertificatePinner.Builder().add(strSSLPinningHostName, "sha256/" + strSSLPinningDefaultKey);

            // DO we have a set of pins to use
            mGetSSLPinSet(oContext);
            // mGetSSLPinSet has just refreshed the static list from preferences, so the pins read
            // here are the latest stored ones.
            if (cAPIHelper.marrSSLPinSet != null && cAPIHelper.marrSSLPinSet.size() > 0) {
                for (cSSLPinSet oSSLPinSet : cAPIHelper.marrSSLPinSet) {
                    // add each pin to the certificate pinner builder
                    oCertificatePinnerBuilder.add(strSSLPinningHostName, "sha256/" + oSSLPinSet.Key);
                }
            }
            // build/apply the certificate pinner
            builder.certificatePinner(oCertificatePinnerBuilder.build());
        }

        // add the connectivity check interceptor
        builder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                // Each request first opens a TCP connection to the configured check host with a
                // 1.5 second limit, so a network that cannot reach that host fails here before the
                // real request starts.
                if (!isInternetAvailable(oContext)) {
                    throw new cNoInternetException();
                }
                return chain.proceed(chain.request());
            }
        });

        // add the non-negotiable headers to each request before passing to the next chain in the call stack
        builder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request oOriginalRequest = chain.request();

                Request.Builder oRequestBuilder = oOriginalRequest.newBuilder(); // For adding headers to the request

                // Connection: close asks for the socket not to be reused after this response.
                // OkHttp rejects a null header value, such as a null device id, by throwing, which
                // sends control to the catch below.
                try{
                    // Add required Request headers
                    oRequestBuilder.addHeader("Connection", "close");

                    // device id
                    oRequestBuilder.addHeader(kREQ_DID, cAPIHelper.getDeviceId(oContext));

                    // package name
                    oRequestBuilder.addHeader(kREQ_PKG, oContext.getPackageName());

                    // cvc
                    oRequestBuilder.addHeader(kREQ_CVC, String.valueOf(cAPIHelper.getMobileAppVersionCode(oContext)));

                    // cvn
                    oRequestBuilder.addHeader(kREQ_CVN, cAPIHelper.getMobileAppVersionName(oContext));

                    // bls
                    String strBackgroundLocationStatus = mGetBackgroundLocationStatus(oContext);
                    // The status reflects the permissions held at the moment of each request.
                    oRequestBuilder.addHeader(kREQ_BLS, strBackgroundLocationStatus);

                    // lat and long
                    if(cAPIHelper.mdblLatitude != 0 && cAPIHelper.mdblLongitude != 0){
                        // Reads the in-memory fields, not the getters, so after a restart no
                        // location is sent until setLocation, getLatitude or getLongitude has
                        // filled them.
                        oRequestBuilder.addHeader(kREQ_LAT, String.valueOf(cAPIHelper.mdblLatitude));
                        oRequestBuilder.addHeader(kREQ_LONG, String.valueOf(cAPIHelper.mdblLongitude));
                    }

                    // os version
                    int intOSVersion = android.os.Build.VERSION.SDK_INT; // SDK number
                    oRequestBuilder.addHeader(kREQ_OSV, String.valueOf( intOSVersion  ));

                    // api fields
                    oRequestBuilder.addHeader(kREQ_MNU, Build.MANUFACTURER ); // MNU
                    oRequestBuilder.addHeader(kREQ_OSN, "Android" ); // OSN - Operating System Name - Android
                    oRequestBuilder.addHeader(kREQ_MDL, android.os.Build.MODEL ); // MDL - Model Name
                    oRequestBuilder.addHeader(kREQ_DVN, android.os.Build.DEVICE ); // DVN - Code Name
                    // System.getProperty can return null, which addHeader would reject.
                    oRequestBuilder.addHeader(kREQ_OSB, System.getProperty("os.version") ); // OSB - Linux Kernel Version
                    oRequestBuilder.addHeader(kREQ_OSVN, android.os.Build.VERSION.RELEASE ); // OSVN - OS Version

                    // UtcNow
                    String strUTCDate = cDateUtil.GetDBXDateString( new Date() );
                    oRequestBuilder.addHeader(kREQ_UTCNOW, strUTCDate );

                    // Time Zone ID

                    String TIME_ZONE_ID = TimeZone.getDefault().getID();
                    // Sends the device zone id, e.g. "Europe/London", alongside UtcNow.
                    oRequestBuilder.addHeader(kREQ_TIMEZONE, TIME_ZONE_ID );
                }
                catch (Exception e) {
                    e.printStackTrace();

                    // If a header step failed, DID and PKG are added when the original request had
                    // none, and the request still proceeds with the headers set before the
                    // failure.
                    Headers oHeaders = oOriginalRequest.headers();
                    if(TextUtils.isEmpty(oHeaders.get(kREQ_DID))){
                        // device id
                        oRequestBuilder.addHeader(kREQ_DID, cAPIHelper.getDeviceId(oContext));
                    }

                    if(TextUtils.isEmpty(oHeaders.get(kREQ_PKG))){
                        // package name
                        oRequestBuilder.addHeader(kREQ_PKG, oContext.getPackageName());
                    }

                }
                // Finally add headers to the request
                Request oNewRequest = oRequestBuilder.build();
                return chain.proceed(oNewRequest);
            }
        });

        return builder;
    }

    /**
     * From Android 10 (API 29), background permission gives ON and foreground-only fine or coarse
     * permission APP_ACTIVE; earlier versions have no separate background permission, so
     * foreground permission alone counts as ON.
     */
    private String mGetBackgroundLocationStatus(Context oContext) {

        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            if(ContextCompat.checkSelfPermission(oContext, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED ){
                // has background location access
                return eBackgroundLocationServiceStatusEnumerator.ON.getEnumIdAsString();
            }
            else{
                if(ContextCompat.checkSelfPermission(oContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(oContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ){

                    // has location access only
                    return eBackgroundLocationServiceStatusEnumerator.APP_ACTIVE.getEnumIdAsString();
                }
                else{
                    // no location access
                    return eBackgroundLocationServiceStatusEnumerator.OFF.getEnumIdAsString();
                }
            }
        }
        else {
            if (ContextCompat.checkSelfPermission(oContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(oContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                // has location access only
                return eBackgroundLocationServiceStatusEnumerator.ON.getEnumIdAsString();
            } else {
                // no location access
                return eBackgroundLocationServiceStatusEnumerator.OFF.getEnumIdAsString();
            }
        }
    }

    /**
     * Parses the resource as whole seconds, so "30" gives 30; anything unparsable falls back to
     * 20.
     */
    private int mGetReadTimeout(Context oContext){
        String strTimeout = oContext.getResources().getString(R.string.WEBSERVICE_READ_TIMEOUT);
        try {
            return Integer.parseInt(strTimeout);
        } catch (Exception e) {
            e.printStackTrace(); // for now eat exceptions
        }
        return 20;
    }

    /**
     * Same rule for the connect timeout, with a default of 20 seconds.
     */
    private int mGetConnectTimeout(Context oContext){
        String strTimeout = oContext.getResources().getString(R.string.WEBSERVICE_CONNECT_TIMEOUT);
        try {
            return Integer.parseInt(strTimeout);
        } catch (Exception e) {
            e.printStackTrace(); // for now eat exceptions
        }
        return 20;
    }

    /**
     * Returns false on any IOException, including a 1500 ms connect timeout; a successful connect
     * is closed at once and only shows that the host and port answered.
     */
    private boolean isInternetAvailable(Context oContext) {
        try {
            Socket oSocket = new Socket();
            // the host and port that must answer, from the INTERNET_CHECK_HOST and INTERNET_CHECK_PORT settings
            InetSocketAddress oSocketAddress = new InetSocketAddress(oContext.getResources().getString(R.string.INTERNET_CHECK_HOST),
                    Integer.parseInt(oContext.getResources().getString(R.string.INTERNET_CHECK_PORT)));
            oSocket.connect(oSocketAddress, 1500);
            oSocket.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
    // endregion

    // determine whether the tag should be allowed through for blocking processing
    private boolean mIsTagAllowedOnAuthFailure(int intTag) {
        // Login and log-off are the tags let through during an auth failure, so signing in again
        // or logging off still reaches the server.
        return (intTag == kTAG_API_LOGIN || intTag == kTAG_API_LOG_OFF_DEVICE);
    }
    // endregion

}
