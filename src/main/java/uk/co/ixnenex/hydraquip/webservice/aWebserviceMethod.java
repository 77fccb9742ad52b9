/*
 * Builds HTTP connections to the backend web service and turns its JSON replies into a result, an
 * error message and an auth-failure flag for subclasses. Static helpers create either a POST
 * connection to the proxy endpoint (XML body, long timeout, identity and user-auth headers) or one
 * to a named API method (plain text body, short timeout, identity headers only). The base URLs are
 * picked once from markers in the app's version name and cached for the life of the process. After
 * the caller has run the request, mParseResponse reads the JSON result code and either passes a
 * successful reply to ParseResponse or records an error, while mHandleException and
 * mHandleURLConnectionResponseCode record transport failures. Device id, version data, URLs and
 * the XBID value live in static fields shared by every instance; error code, message, exception
 * and the invalidate-auth flag belong to each instance and are read through the accessor methods.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eResultCodeEnumerator;
import uk.co.ixnenex.sdk.api.DTO.cAPIResponse;
import uk.co.ixnenex.sdk.cHTTPHelper;

/**
 * Abstract Class to be implemented by the classes
 * responsible for connecting to a specific method of the Webservice.
 * <p/>
 * It holds the code to connect to the Webservice and return back a response
 *
 * @see iWebserviceMethod
 */

@SuppressWarnings("UnusedParameters")
public abstract class aWebserviceMethod implements iWebserviceMethod
{
    //region public constants
    public static final String kJSON_RES_RESULT = "result";
    /**
     * The JSON reply carries its numeric status under kJSON_RES_RESULT and optional text under
     * this key; mParseResponse reads both.
     */
    public static final String kJSON_RES_MESSAGE = "message";
    public static final String kREQ_DID = "DID"; // The Android device id
    public static final String kREQ_PKG = "PKG"; // Package Name of this APP
    public static final String kREQ_CVC = "CVC"; // Application version code
    public static final String kREQ_CVN = "CVN"; // Application version name
    /**
     * addDbxHeaders fills this header with the numeric API level (SDK_INT), while OSVN gets the
     * release string.
     */
    public static final String kREQ_OSV = "OSV"; // Android device OS version
    public static final String kREQ_USID = "USID"; // Authenticated user
    public static final String kREQ_AUTHKEY = "AuthKey"; // Current Authentication Key for the authenticated user
    public static final String kREQ_XBID = "XBID"; // Remote XBrain token
    public static final String kREQ_REPID = "REPID";	// Rep identifier

    /**
     * addDbxHeaders fills OSN and the keys below from the Build class and system properties: OSN
     * is always "Android", OSVN is the release string, OSB is the os.version property, MNU is the
     * manufacturer, MDL is the model and DVN is the device name.
     */
    public static final String kREQ_OSN = "OSN";

    public static final String kREQ_OSVN = "OSVN";
    public static final String kREQ_OSB = "OSB";
    public static final String kREQ_MNU = "MNU";
    public static final String kREQ_MDL = "MDL";
    public static final String kREQ_DVN = "DVN";

    /**
     * Both values come from the shared cApplicationData object as String.valueOf of its Latitude
     * and Longitude fields, and they are sent only when a Context is available.
     */
    public static final String kREQ_LAT = "LAT";                        // Latitude
    public static final String kREQ_LONG  = "LONG"	;                   // Longitude

    /**
     * Header for the per-request value used by addDbxAnonymousHeaders; the AuthKey header is then
     * derived from this value instead of from the stored user key.
     */
    public static final String kREQ_ANONVALUE = "AnonValue";

    public static String DeviceOSversion = android.os.Build.VERSION.RELEASE;

    //endregion

    //region http header values

    public static final String kHTTP_HEADER_Accept = "*/*";
    public static final String kHTTP_HEADER_User_Agent = "Android";
    public static final String kHTTP_HEADER_Expect = "100-continue";
    public static final String kHTTP_HEADER_Accept_Encoding = "gzip, deflate";
    public static final String kHTTP_HEADER_Connection = "Keep-Alive";
    public static final String kHTTP_HEADER_Cache_Control = "no-cache";
    public static final String kHTTP_HEADER_Pragma = "no-cache";

    /**
     * Timeouts are in milliseconds: 1000 * 60 * 2 = 120000 ms for the proxy connection, used for
     * both connect and read, and 1000 * 30 = 30000 ms for API-method connections.
     */
    public static final int kCONNECTION_TIMEOUT_RAMTAC = 1000 * 60 * 2;  // 2mins
    public static final int kCONNECTION_TIMEOUT_SHORT = 1000 * 30;  // 30secs

    //endregion

    //region Remote Xbrain Constants
    private static final String kPREFS_NAME = "Webservice";
    /**
     * The XBID value is kept as an int under this key in the private SharedPreferences file named
     * by kPREFS_NAME, so it survives restarts while mintXBID caches it in memory.
     */
    private static final String kPREFS_KEY_XBID = "XBID";
    //endregion

    //region static variables
    private static int mintMobileAppVersionCode;
    /**
     * These are process-wide caches filled lazily by the static getters below. A missing value
     * (null or empty text, a version code under 1, or an XBID of 0 or less) makes the next call
     * look it up again. Apart from setXBID, nothing here overwrites a filled value, so a change
     * needs a new process.
     */
    private static String mstrMobileAppVersionName;
    private static String mstrDeviceId;
    private static String mstrRamtacProxyURL;
    private static String mstrPingURL;
    private static String mstrCRM_URL;
    private static int mintXBID;
    //endregion

    //region private instance variables

    protected int mintErrorCode;
    /**
     * Per-instance outcome of the last parse or failure. Only mstrError is reset at the start of
     * mParseResponse; moError and the auth flag keep earlier values until something overwrites
     * them.
     */
    protected String mstrError = null;
    protected boolean mblnNeedToInvalidateAuth = false;
    private static final String TAG = "aWebserviceMethod";
    protected Exception moError;

    /**
     * Becomes true when a reply reports an auth failure or a request fails with
     * FileNotFoundException. The shown code never sets it back to false on the same instance.
     */
    public boolean NeedToInvalidateAuth()
    {
        return mblnNeedToInvalidateAuth;
    }

    /**
     * WebService method Error Code.
     *
     * @return Error Code associated to the method error
     */
    public int ErrorCode()
    {
        return mintErrorCode;
    }

    /**
     * WebService method Error Description.
     *
     * @return Error Description.
     */
    public String Error()
    {
        return mstrError;
    }

    /**
     * WebService method Error Exception.
     *
     * @return Exception
     */
    protected Exception ErrorException()
    {
        return moError;
    }
    //endregion

    //region "Constructors"
    protected aWebserviceMethod()
    {
    }
    //endregion

    //region protected methods

    /**
     * Method to be used by the implementing classes
     * so that they can download the data properly.
     *
     * @param strResponse Response of the Webservice
     * @return true if the response is OK
     * @throws Exception json parse error
     */
    public boolean mParseResponse(String catchTag, String method, String strResponse,
                                  Context oContext) throws Exception
    {
        // Every branch below overwrites the result code, so after a normal return ErrorCode()
        // reflects this response, unless an exception leaves the method first.
        mstrError = null;

        // Text that fails IsJSONValid ends in the last branch, with code UNKNOWN and the message
        // "Internet error".
        if (cApplicationData.IsJSONValid(strResponse))
        {
            JSONObject oJSON = new JSONObject(strResponse);

            // The result key must exist and be non-empty. getInt then throws a JSONException if
            // the value is not numeric, and that exception leaves this method because it is
            // declared to throw.
            if (oJSON.has(kJSON_RES_RESULT) && !TextUtils.isEmpty(oJSON.getString(kJSON_RES_RESULT)))
            {
                mintErrorCode = oJSON.getInt(kJSON_RES_RESULT);

                // The raw code reaches the shared application object before any further check, so
                // that object sees every result, whether success or failure.
                cApplicationData.sharedApplicationData(oContext).CheckAndInvalidateAuth(mintErrorCode);

                // The reply is parsed a second time into cAPIResponse only to ask whether it
                // signals an auth failure; a null result is treated as an empty response.
                cAPIResponse APIResponse = cAPIResponse.fromJson(strResponse);
                if (APIResponse == null)
                {
                    mintErrorCode = eResultCodeEnumerator.UNKNOWN.getEnumID();
                    // The whole reply text is wrapped in an exception, so the log entry shows what
                    // could not be read.
                    cApplicationData.LogExceptionInGoogleAnalytics(oContext, catchTag, method, new Exception(strResponse));
                    mstrError = "Empty Response";
                } else if (APIResponse.IsAuthFailure())
                {
                    // An auth failure wins over any result code: the flag is set, ParseResponse is
                    // not called, and false is returned.
                    mblnNeedToInvalidateAuth = true;

                    mstrError = "Login has expired";

                    // the login call itself does not broadcast the auth failure
                    if (!catchTag.equalsIgnoreCase("LoginAPI"))
                    {
                        // The compare with "LoginAPI" ignores case, so a tag such as "loginapi"
                        // also skips this local broadcast of the "AuthFailureLocalBroadcast"
                        // action.
                        LocalBroadcastManager.getInstance(oContext).sendBroadcast(new Intent("AuthFailureLocalBroadcast"));
                    }

                    return false;
                } else if (mintErrorCode == eResultCodeEnumerator.SUCCESS.getEnumID())
                {
                    //requesting to parse the response
                    return ParseResponse(oJSON, oContext);
                } else
                {
                    // For a non-success code, the server's message text is preferred; otherwise
                    // the name of the eResultCodeEnumerator entry for the code is used.
                    if (oJSON.has("message") && !TextUtils.isEmpty(oJSON.getString("message")))
                    {
                        mstrError = oJSON.getString("message");
                    } else
                    {
                        // This text stays in mstrError even when the ParseResponse call below
                        // returns true, so a caller can get true together with a non-success
                        // ErrorCode() and a non-null Error().
                        mstrError = eResultCodeEnumerator.getByEnumID(mintErrorCode).getName();
                    }

                    //even if the result is not successful, the response may still contain some data that needs to be parse
                    if (ParseResponse(oJSON, oContext))
                        return true;

                    // This point is reached only when ParseResponse returned false for a failed
                    // result. The text is logged before the empty-text fallback below, so the
                    // logged exception may carry an empty message.
                    cApplicationData.LogExceptionInGoogleAnalytics(oContext, catchTag, method, new Exception(mstrError));

                    if (TextUtils.isEmpty(mstrError))
                    {
                        // Ensures a non-empty message whenever this branch ends in false.
                        mstrError = "Internet error";
                    }
                }

            } else
            {
                // Valid JSON without a usable result value, such as {} or {"result":""}, is logged
                // with the full reply text and reported like a network problem.
                mintErrorCode = eResultCodeEnumerator.UNKNOWN.getEnumID();
                cApplicationData.LogExceptionInGoogleAnalytics(oContext, catchTag, method, new Exception(strResponse));
                mstrError = "Internet error";
            }

        } else
        {
            mintErrorCode = eResultCodeEnumerator.UNKNOWN.getEnumID();
            cApplicationData.LogExceptionInGoogleAnalytics(oContext, catchTag, method, new Exception(strResponse));
            mstrError = "Internet error";
        }

        // Only the ParseResponse calls above can yield true; every error branch falls through to
        // false.
        return false;
    }

    /**
     * Records a transport failure. The message is fixed, and the exception is kept for
     * ErrorException(). The error code is not changed, so it still holds whatever an earlier parse
     * set, or 0 on a fresh instance.
     */
    protected void mHandleException(String TAG, String method, Context oContext, Exception e)
    {
        mstrError = "Internet Error";
        moError = e;

        // A cancelled operation is only logged, using the overload that takes the tag first, and
        // it does not touch the auth flag.
        if (e instanceof OperationCanceledException)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, method, oContext, e);
            return;
        }

        // A FileNotFoundException is treated as an auth failure: the flag is set and the same
        // local broadcast as in mParseResponse is sent, here with no exception for the login tag.
        if (e instanceof FileNotFoundException)
        {
            mblnNeedToInvalidateAuth = true;
            LocalBroadcastManager.getInstance(oContext).sendBroadcast(new Intent("AuthFailureLocalBroadcast"));

            String message = "";
            try
            {
                if (!TextUtils.isEmpty(e.getMessage()))
                {
                    message = e.getMessage();

                    // strip the query string from the URL in the message
                    if (message.contains("http") && message.contains("?") && message.indexOf("http") < message.indexOf("?"))
                    {
                        message = message.substring(0, message.indexOf("?"));
                    }
                }
            } catch (Exception e1)
            {
                // A failure while trimming only prints the stack trace; the log call below still
                // runs, with whatever message was copied so far, possibly empty.
                e1.printStackTrace();
            }

            // A new exception carrying only the trimmed text is logged, so this log entry lacks
            // the original stack trace, although moError still holds the original exception.
            cApplicationData.LogExceptionInGoogleAnalytics(oContext, TAG, method, new FileNotFoundException(message));
        } else
        {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, method, oContext, e);
        }
    }

    protected void mHandleURLConnectionResponseCode(String TAG, String method, Context oContext, int responseCode)
    {
        // The status is logged as text, for example a status of 500 becomes "HTTP Status == 500".
        // Only the message changes here, not the error code or the auth flag.
        cApplicationData.LogExceptionInGoogleAnalytics(oContext, TAG, method, new Exception("HTTP Status == " + String.valueOf(responseCode)));
        mstrError = "Network Error";
    }
    //endregion

    //region Network Connection helper methods
    public static String encode(String url) throws UnsupportedEncodingException
    {
        // Both null and empty input return null rather than an empty string. Otherwise the value
        // is form-encoded as UTF-8, for example "a b&c" becomes "a+b%26c".
        if (!TextUtils.isEmpty(url))
        {
            return URLEncoder.encode(url, "UTF-8");
        } else
        {
            return null;
        }
    }

    /**
     * Builds, but does not open, a POST connection to the proxy URL for a SOAP-style call, with
     * the method name in the SOAPAction header. Content-Length is the byte count of mstrPostBody
     * in the platform default charset, so the caller must write exactly those bytes; for example,
     * "é" counts as 2 bytes in UTF-8. Unlike createAPIMethodConnection, this method also adds the
     * USID and AuthKey headers of the signed-in user.
     */
    public static HttpURLConnection createRamtacProxyMethodConnection(String mstrIntactMethod,
                                                                      Context oContext,
                                                                      String mstrPostBody) throws Exception
    {
        // Create the connection:
        URL oURL = new URL(getRamtacProxyURL(oContext));

        // With a null Context and no cached URL, the getter returns null and the URL constructor
        // throws MalformedURLException, which leaves this method.
        HttpURLConnection oURLConnection = (HttpURLConnection) oURL.openConnection();

        oURLConnection.setConnectTimeout(kCONNECTION_TIMEOUT_RAMTAC);
        oURLConnection.setReadTimeout(kCONNECTION_TIMEOUT_RAMTAC);

        //setting the settings of the HTTP connection
        oURLConnection.setRequestMethod("POST");
        oURLConnection.setDoOutput(true);
        oURLConnection.setDoInput(true);
        oURLConnection.setUseCaches(false);

        //settings HTTP headers for HTTP
        oURLConnection.setRequestProperty("Accept", kHTTP_HEADER_Accept);
        oURLConnection.setRequestProperty("User-Agent", kHTTP_HEADER_User_Agent);
        oURLConnection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        oURLConnection.setRequestProperty("SOAPAction", mstrIntactMethod);

        // Host is taken from the URL by cHTTPHelper. Every setRequestProperty call must run before
        // the connection is opened, because HttpURLConnection refuses header changes once it is
        // connected.
        oURLConnection.setRequestProperty("Host", cHTTPHelper.getHostFast(oURL.toString(), true));
        oURLConnection.setRequestProperty("Content-Length", String.valueOf(mstrPostBody.getBytes().length));
        oURLConnection.setRequestProperty("Expect", kHTTP_HEADER_Expect);
        oURLConnection.setRequestProperty("Accept-Encoding", kHTTP_HEADER_Accept_Encoding);
        oURLConnection.setRequestProperty("Connection", kHTTP_HEADER_Connection);

        // cache headers
        oURLConnection.setRequestProperty("Cache-Control", kHTTP_HEADER_Cache_Control);
        oURLConnection.setRequestProperty("Pragma", kHTTP_HEADER_Pragma);

        // Both helpers declare Exception, so a failure in any lookup they make aborts the whole
        // connection setup.
        addDbxHeaders(oURLConnection, oContext);
        addDbxAuthenticationHeaders(oURLConnection, oContext);

        return oURLConnection;
    }

    /**
     * Builds, but does not open, a POST connection to a named API method. The URL is the cached
     * base URL followed directly by methodName, plus "?" and queryPart when queryPart is not
     * empty; for example, base B, method "GetItems" and query "id=5" give BGetItems?id=5.
     * queryPart is appended as given, so values in it must already be encoded, for example with
     * encode(). No USID or AuthKey header is added here.
     */
    public static HttpURLConnection createAPIMethodConnection(String methodName, String queryPart,
                                                              Context oContext) throws Exception
    {

        HttpURLConnection oURLConnection;

        // The Timestamp header holds Date.toString() at build time, in the device's default time
        // zone and format, not an epoch number.
        String TimeStamp = String.valueOf(new Date());

        String fullURL = getCRM_URL(oContext) + methodName;

        if (!TextUtils.isEmpty(queryPart))
        {
            fullURL = fullURL + "?" + queryPart;
        }

        URL oURL = new URL(fullURL);

        //creating the HTTP connection
        oURLConnection = (HttpURLConnection) oURL.openConnection();

        // The 30000 ms limit applies separately to connecting and to each wait for data while
        // reading.
        oURLConnection.setConnectTimeout(kCONNECTION_TIMEOUT_SHORT);

        oURLConnection.setReadTimeout(kCONNECTION_TIMEOUT_SHORT);

        //setting the settings of the HTTP connection
        oURLConnection.setRequestMethod("POST");
        oURLConnection.setDoOutput(true);
        oURLConnection.setDoInput(true);
        oURLConnection.setUseCaches(false);

        //settings HTTP headers
        oURLConnection.setRequestProperty("Accept", kHTTP_HEADER_Accept);
        oURLConnection.setRequestProperty("Accept-Encoding", kHTTP_HEADER_Accept_Encoding);

        oURLConnection.setRequestProperty("Timestamp", TimeStamp);
        oURLConnection.setRequestProperty("Content-Type", "text/plain");
        oURLConnection.setRequestProperty("User-Agent", kHTTP_HEADER_User_Agent);

        oURLConnection.setRequestProperty("Host", cHTTPHelper.getHostFast(oURL.toString()));
        oURLConnection.setRequestProperty("Connection", kHTTP_HEADER_Connection);
        oURLConnection.setRequestProperty("Pragma", kHTTP_HEADER_Pragma);

        // Now add the DbxHeaders
        addDbxHeaders(oURLConnection, oContext);

        return oURLConnection;
    }

    public static void addDbxAuthenticationHeaders(HttpURLConnection oURLConnection, Context oContext) throws Exception
    {
        // USID is sent as the decimal text of cUser.getUSID, and AuthKey as the key that cUser
        // returns for the current user.
        oURLConnection.setRequestProperty(kREQ_USID, String.valueOf(cUser.getUSID(oContext)));
        oURLConnection.setRequestProperty(kREQ_AUTHKEY, cUser.getAuthKey(oContext));
    }

    public static void addDbxAnonymousHeaders(String anonvalue, HttpURLConnection oURLConnection, Context oContext) throws Exception
    {
        // When no value is given, the current Date.toString() is URL-encoded, so its spaces become
        // "+" and its colons "%3A". The same text goes into AnonValue and is passed to
        // GetDevicePresentEncryption to form AuthKey, replacing any AuthKey set earlier on this
        // connection.
        if (TextUtils.isEmpty(anonvalue))
        {
            anonvalue = encode(new Date().toString());
        }
        oURLConnection.setRequestProperty(kREQ_ANONVALUE, anonvalue);
        oURLConnection.setRequestProperty(kREQ_AUTHKEY, cApplicationData.GetDevicePresentEncryption(anonvalue));
    }

    public static void addDbxHeaders(HttpURLConnection oURLConnection, Context oContext) throws Exception
    {
        // Without a Context, only the package name (as a fixed literal) and the Build-based
        // headers are sent. REPID goes out only for a non-empty rep id, and XBID only above 0,
        // since the stored default is -1.
        String repId = "";
        if (oContext != null)
        {
            repId = cUser.getRepID(oContext);
        }
        if (!TextUtils.isEmpty(repId))
        {
            oURLConnection.setRequestProperty(kREQ_REPID, repId);
        }

        if (oContext != null)
        {
            int intXBID = getXBID(oContext);
            if (intXBID > 0)
            {
                // Only add the remote XBrain token to the headers if actually set.
                oURLConnection.setRequestProperty(kREQ_XBID, String.valueOf(intXBID));
            }

            // The device id and version values come from the static caches, so the first call in a
            // process does the lookups and later calls reuse them.
            oURLConnection.setRequestProperty(kREQ_DID, getDeviceId(oContext));  //this device unique identifier
            String packageName = oContext.getPackageName();
            oURLConnection.setRequestProperty(kREQ_PKG, packageName);
            oURLConnection.setRequestProperty(kREQ_CVC, String.valueOf(getMobileAppVersionCode(oContext)));
            oURLConnection.setRequestProperty(kREQ_CVN, getMobileAppVersionName(oContext)); // For test branches

            cApplicationData oApplication = cApplicationData.sharedApplicationData(oContext);
            oURLConnection.setRequestProperty(kREQ_LAT, String.valueOf(oApplication.Latitude));
            oURLConnection.setRequestProperty(kREQ_LONG, String.valueOf(oApplication.Longitude));
        } else
        {
            // Without a Context the package name cannot be read, so a fixed literal is sent
            // instead.
            oURLConnection.setRequestProperty(kREQ_PKG,"uk.co.ixnenex.hydraquip");
        }
        // These headers depend only on the Build class and system properties, so both branches
        // above send them.
        oURLConnection.setRequestProperty(kREQ_OSV, String.valueOf(android.os.Build.VERSION.SDK_INT));
        oURLConnection.setRequestProperty(kREQ_MNU, android.os.Build.MANUFACTURER);
        oURLConnection.setRequestProperty(kREQ_OSN, "Android");
        oURLConnection.setRequestProperty(kREQ_MDL, android.os.Build.MODEL);
        oURLConnection.setRequestProperty(kREQ_DVN, android.os.Build.DEVICE);
        oURLConnection.setRequestProperty(kREQ_OSB, System.getProperty("os.version"));
        oURLConnection.setRequestProperty(kREQ_OSVN, android.os.Build.VERSION.RELEASE);
    }
    //endregion

    //region Static methods
    public static String getDeviceId(Context oContext)
    {
        // The value is cached after the first non-empty read of ANDROID_ID. With a null Context
        // and nothing cached, the method returns the cached null or empty value.
        if (mstrDeviceId == null || mstrDeviceId.length() == 0)
        {
            if (oContext == null) return mstrDeviceId;            // if source is null, we can't go any further
            mstrDeviceId = Settings.Secure.getString(oContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return mstrDeviceId;
    }

    public static String getMobileAppVersionName(Context oContext)
    {
        if (mstrMobileAppVersionName == null || mstrMobileAppVersionName.length() == 0)
        {
            if (oContext == null) return mstrMobileAppVersionName;      // if source is null, we can't get any further
            try
            {
                // A single lookup fills both the name and the code, so a later
                // getMobileAppVersionCode call finds the code cached. If the package lookup fails,
                // the name falls back to the API-level digits, for example "33", which contain
                // none of the markers the URL getters test, so those getters choose their default
                // resources.
                mstrMobileAppVersionName = oContext.getPackageManager().getPackageInfo(oContext.getPackageName(), 0).versionName;
                mintMobileAppVersionCode = oContext.getPackageManager().getPackageInfo(oContext.getPackageName(), 0).versionCode; // we get the app version code as well
            } catch (PackageManager.NameNotFoundException e)
            {
                Log.e(TAG, "Unable to get package version", e);
                mstrMobileAppVersionName = String.valueOf(android.os.Build.VERSION.SDK_INT);
            }
        }
        return mstrMobileAppVersionName;
    }

    public static int getMobileAppVersionCode(Context oContext)
    {
        // The code is cached only when it is 1 or more; on failure it is set to 0, so the next
        // call tries the lookup again.
        if (mintMobileAppVersionCode < 1)
        {
            if (oContext == null) return mintMobileAppVersionCode;      // if source is null, we can't get any further
            try
            {
                mintMobileAppVersionCode = oContext.getPackageManager().getPackageInfo(oContext.getPackageName(), 0).versionCode;
                mstrMobileAppVersionName = oContext.getPackageManager().getPackageInfo(oContext.getPackageName(), 0).versionName; // we get the app version name as well
            } catch (PackageManager.NameNotFoundException e)
            {
                Log.e(TAG, "Unable to get package version", e);
                mintMobileAppVersionCode = 0;          // 0 is not a valid Android version code
            }
        }
        return mintMobileAppVersionCode;
    }

    public static String getRamtacProxyURL(Context oContext)
    {
        // Picks the proxy URL once per process from the upper-cased version name. The tests run in
        // order and the first match wins, so BRANCH-C, BRANCH-B and BRANCH-A must stay before
        // plain BRANCH. For example, "2.4-branch-b" upper-cases to "2.4-BRANCH-B" and takes the
        // BRANCH_B resource, while "2.4-branch" takes the BRANCH resource. The first test maps its
        // marker to a fixed literal rather than a resource, and a name matching no marker gets the
        // PROD resource.
        if (mstrRamtacProxyURL == null || mstrRamtacProxyURL.length() == 0)
        {
            if (oContext == null) return mstrRamtacProxyURL; // if source is null, we can't get any further

            if (getMobileAppVersionName(oContext).toUpperCase().contains("JSMITH"))
            {
                mstrRamtacProxyURL = "http://192.168.1.7:58447/webservice/ramtac_proxy.aspx";
            } else if (getMobileAppVersionName(oContext).toUpperCase().contains("BRANCH-C"))
            {
                mstrRamtacProxyURL = oContext.getString(R.string.INTERFACE_URL_RAMTAC_PROXY_BRANCH_C);
            } else if (getMobileAppVersionName(oContext).toUpperCase().contains("BRANCH-B"))
            {
                mstrRamtacProxyURL = oContext.getString(R.string.INTERFACE_URL_RAMTAC_PROXY_BRANCH_B);
            } else if (getMobileAppVersionName(oContext).toUpperCase().contains("BRANCH-A"))
            {
                mstrRamtacProxyURL = oContext.getString(R.string.INTERFACE_URL_RAMTAC_PROXY_BRANCH_A);
            } else if (getMobileAppVersionName(oContext).toUpperCase().contains("BRANCH"))
            {
                mstrRamtacProxyURL = oContext.getString(R.string.INTERFACE_URL_RAMTAC_PROXY_BRANCH);
            } else if (getMobileAppVersionName(oContext).toUpperCase().contains("HOSE") ||
                    getMobileAppVersionName(oContext).toUpperCase().contains("REGISTER"))
            {
                mstrRamtacProxyURL = oContext.getString(R.string.INTERFACE_URL_RAMTAC_PROXY_HOSEREGISTER);
            } else if (getMobileAppVersionName(oContext).toUpperCase().contains("UAT") ||
                    getMobileAppVersionName(oContext).toUpperCase().contains("DEV"))
            {
                mstrRamtacProxyURL = oContext.getString(R.string.INTERFACE_URL_RAMTAC_PROXY_UAT);
            } else
            {
                // for all the other versions it will be the default URL
                mstrRamtacProxyURL = oContext.getString(R.string.INTERFACE_URL_RAMTAC_PROXY_PROD);
            }
        }
        return mstrRamtacProxyURL;
    }

    public static String getCRM_URL(Context oContext)
    {
        // Uses the same marker order and one-time caching as getRamtacProxyURL, but chooses the
        // base that createAPIMethodConnection joins to methodName with no separator added, so the
        // chosen value must end where a method name can follow directly.
        if (mstrCRM_URL == null || mstrCRM_URL.length() == 0)
        {
            if (oContext == null) return mstrCRM_URL;          // if source is null, we can't get any further
            if (getMobileAppVersionName(oContext).toUpperCase().contains("JSMITH"))
            {
                mstrCRM_URL = "http://192.168.1.7:58447/webservice/";
            } else if (getMobileAppVersionName(oContext).toUpperCase().contains("BRANCH-C"))
            {
                mstrCRM_URL = oContext.getString(R.string.WEBSERVICE_URL_BRANCH_C);
            } else if (getMobileAppVersionName(oContext).toUpperCase().contains("BRANCH-B"))
            {
                mstrCRM_URL = oContext.getString(R.string.WEBSERVICE_URL_BRANCH_B);
            } else if (getMobileAppVersionName(oContext).toUpperCase().contains("BRANCH-A"))
            {
                mstrCRM_URL = oContext.getString(R.string.WEBSERVICE_URL_BRANCH_A);
            } else if (getMobileAppVersionName(oContext).toUpperCase().contains("BRANCH"))
            {
                mstrCRM_URL = oContext.getString(R.string.WEBSERVICE_URL_BRANCH);
            } else if (getMobileAppVersionName(oContext).toUpperCase().contains("HOSE") ||
                    getMobileAppVersionName(oContext).toUpperCase().contains("REGISTER"))
            {
                mstrCRM_URL = oContext.getString(R.string.HYDRAQUIPCRM_WEBSERVICE_URL_HOSEREGISTER);
            } else if (getMobileAppVersionName(oContext).toUpperCase().contains("UAT") ||
                    getMobileAppVersionName(oContext).toUpperCase().contains("DEV"))
            {
                mstrCRM_URL = oContext.getString(R.string.WEBSERVICE_URL_UAT);
            } else
            {
                // for all other applications
                mstrCRM_URL = oContext.getString(R.string.WEBSERVICE_URL_PROD);
            }
        }
        return mstrCRM_URL;
    }

    public static String getPingURL(Context oContext)
    {
        // Uses the same marker order and caching as the other URL getters. The branch markers
        // reuse the proxy URL resources and the hose/register markers reuse the web service
        // resource; only UAT/DEV and the default case use dedicated ping resources.
        if (mstrPingURL == null || mstrPingURL.length() == 0)
        {
            if (oContext == null) return mstrPingURL;          // if source is null, we can't get any further
            if (getMobileAppVersionName(oContext).toUpperCase().contains("JSMITH"))
            {
                mstrPingURL = "http://192.168.1.7:58447/login.aspx";
            } else if (getMobileAppVersionName(oContext).toUpperCase().contains("BRANCH-C"))
            {
                mstrPingURL = oContext.getString(R.string.INTERFACE_URL_RAMTAC_PROXY_BRANCH_C);
            } else if (getMobileAppVersionName(oContext).toUpperCase().contains("BRANCH-B"))
            {
                mstrPingURL = oContext.getString(R.string.INTERFACE_URL_RAMTAC_PROXY_BRANCH_B);
            } else if (getMobileAppVersionName(oContext).toUpperCase().contains("BRANCH-A"))
            {
                mstrPingURL = oContext.getString(R.string.INTERFACE_URL_RAMTAC_PROXY_BRANCH_A);
            } else if (getMobileAppVersionName(oContext).toUpperCase().contains("BRANCH"))
            {
                mstrPingURL = oContext.getString(R.string.INTERFACE_URL_RAMTAC_PROXY_BRANCH);
            } else if (getMobileAppVersionName(oContext).toUpperCase().contains("HOSE") ||
                    getMobileAppVersionName(oContext).toUpperCase().contains("REGISTER"))
            {
                mstrPingURL = oContext.getString(R.string.HYDRAQUIPCRM_WEBSERVICE_URL_HOSEREGISTER);
            } else if (getMobileAppVersionName(oContext).toUpperCase().contains("UAT") ||
                    getMobileAppVersionName(oContext).toUpperCase().contains("DEV"))
            {
                mstrPingURL = oContext.getString(R.string.PING_URL_INTACT_UAT);
            } else
            {
                // for all other applications
                mstrPingURL = oContext.getString(R.string.PING_URL_INTACT_PROD);
            }
        }
        return mstrPingURL;
    }
    //endregion

    public static int getXBID(Context oContext) throws Exception
    {
        // Only a positive value is cached in memory, so while none is stored, each call rereads
        // SharedPreferences and gets the default -1. Once the cache is empty, oContext must be
        // non-null.
        if (mintXBID > 0)
        {
            return mintXBID;
        }

        // Read the stored remote XBrain token, -1 if none has been stored
        SharedPreferences oSharedPreferences = oContext.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE);
        mintXBID = oSharedPreferences.getInt(kPREFS_KEY_XBID, -1);

        return mintXBID;
    }

    public static void setXBID(int XBID, Context oContext) throws Exception
    {
        // The in-memory copy is updated before the write. commit() saves synchronously, and its
        // boolean result is not checked. Storing 0 or a negative value stops the XBID header,
        // because addDbxHeaders requires a value above 0, and getXBID will then reread the
        // preferences on every call.
        mintXBID = XBID;

        SharedPreferences oSharedPreferences = oContext.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor oEditor = oSharedPreferences.edit();
        oEditor.putInt(kPREFS_KEY_XBID, XBID);
        oEditor.commit();
    }
}
