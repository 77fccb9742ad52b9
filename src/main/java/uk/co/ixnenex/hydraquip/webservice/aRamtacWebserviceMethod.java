/*
 * Base class for web-service calls that turns a response body or a thrown exception into an error
 * message and code stored on the instance, which callers read through Error(), ErrorCode() and
 * NeedToInvalidateAuth(). ParseResponse treats a JSON body as an error reply and returns false,
 * and hands any other body to the subclass's mParseXML, whose result it returns. The static
 * helpers HandleException and HandleURLConnectionResponseCode fill in the same fields on a given
 * instance and log the failure.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONObject;
import org.xml.sax.helpers.DefaultHandler;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.eErrorCodeTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eResultCodeEnumerator;
import uk.co.ixnenex.sdk.api.DTO.cAPIResponse;

public abstract class aRamtacWebserviceMethod
        extends DefaultHandler
{
    private static final String TAG = "aRamtacWebMethod";

    private String mstrError = null;
    private int mintErrorCode = -1;
    /**
     * Set true only in the auth-failure branch of ParseResponse; no code here sets it back to
     * false.
     */
    protected boolean mblnNeedToInvalidateAuth;

    public String Error() {return mstrError;}
    public int ErrorCode() { return mintErrorCode; }
    public void setErrorCode(int code) { mintErrorCode = code; }
    public void setErrorMessage(String message) { mstrError = message; }
    public boolean NeedToInvalidateAuth() { return mblnNeedToInvalidateAuth; }

    public static final String kJSON_RES_RESULT = "result";
    public static final String kJSON_RES_MESSAGE = "message";

    public boolean ParseResponse(String strTAG, String strMethod, String strResponse, Context oContext)
            throws Exception
    {
        // Only the message is cleared here; the error code keeps its previous value until a branch
        // below sets it.
        mstrError = null;
        if (cApplicationData.IsJSONValid(strResponse))
        {
            JSONObject oJSON = new JSONObject(strResponse);

            // org.json's getString returns a numeric result as text, so a result of 0 passes the
            // empty check; getInt then throws JSONException for non-numeric text, which escapes
            // through the throws clause.
            if (oJSON.has(kJSON_RES_RESULT) && !TextUtils.isEmpty(oJSON.getString(kJSON_RES_RESULT)))
            {
                mintErrorCode = oJSON.getInt(kJSON_RES_RESULT);
                // Runs on the raw code before the body is parsed into cAPIResponse, so it happens
                // even when fromJson yields null.
                cApplicationData.sharedApplicationData(oContext).CheckAndInvalidateAuth(mintErrorCode);

                cAPIResponse oAPIResponse = cAPIResponse.fromJson(strResponse);

                if (oAPIResponse == null)
                {
                    mintErrorCode = eResultCodeEnumerator.UNKNOWN.getEnumID();
                    cApplicationData.LogExceptionInGoogleAnalytics(oContext, strTAG, strMethod, new Exception(strResponse));
                    mstrError = "Empty Response";
                }
                else if (oAPIResponse.IsAuthFailure())
                {
                    // The only branch that returns early; listeners registered with
                    // LocalBroadcastManager for "AuthFailureLocalBroadcast" are told the login
                    // failed.
                    this.mblnNeedToInvalidateAuth = true;
                    mstrError = "Login has expired";

                    LocalBroadcastManager.getInstance(oContext).sendBroadcast(new Intent("AuthFailureLocalBroadcast"));

                    return false;
                }
                else if (oJSON.has(kJSON_RES_MESSAGE) && !TextUtils.isEmpty(oJSON.getString(kJSON_RES_MESSAGE)))
                {
                    mstrError = oJSON.getString(kJSON_RES_MESSAGE);
                }
                else
                {
                    mstrError = eResultCodeEnumerator.getByEnumID(mintErrorCode).getName();
                }
            }
            else
            {
                // A JSON body with no usable result key is reported as a network failure and the
                // whole body is logged.
                mintErrorCode = eResultCodeEnumerator.UNKNOWN.getEnumID();
                cApplicationData.LogExceptionInGoogleAnalytics(oContext, strTAG, strMethod, new Exception(strResponse));
                mstrError = "Internet error";
            }
            // Every JSON path ends here or at the auth return, so a JSON reply never counts as
            // success.
            return false;
        }
        else
        {
            return mParseXML(strResponse, oContext);
        }
    }

    /**
     * Parses a non-JSON body and returns whether the call succeeded; its result becomes
     * ParseResponse's return value.
     */
    protected abstract boolean mParseXML(String xml, Context oContext);


    public static void HandleException(aRamtacWebserviceMethod oWebserviceMethod, String strTAG, String strMethod, Context oContext, Exception e)
    {
        // This default stays for cancellation and for the file-not-found case, which never
        // overwrite the message.
        String strMessage = "Internet Error";

        oWebserviceMethod.setErrorMessage(strMessage);

        if (e instanceof OperationCanceledException)
        {
            // Cancellation keeps the generic error message
        }
        else if (e instanceof FileNotFoundException)
        {
            String errorURL = "";
            try
            {
                if (!TextUtils.isEmpty(e.getMessage()))
                {
                    errorURL = e.getMessage();
                    // Strip the query string from the URL before logging
                    if (errorURL.contains("http") && errorURL.contains("?") && errorURL.indexOf("http") < errorURL.indexOf("?"))
                    {
                        errorURL = errorURL.substring(0, errorURL.indexOf("?"));
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            // A new exception holding only the trimmed text is logged instead of e, and the early
            // return skips the general log at the end.
            FileNotFoundException fileNotFoundException = new FileNotFoundException(errorURL);

            cApplicationData.LogExceptionInGoogleAnalytics(oContext, strTAG, strMethod, fileNotFoundException);
            return;
        }
        else if (e instanceof SocketTimeoutException)
        {
            // Web Service Timeout exception thrown.
            oWebserviceMethod.setErrorCode(eErrorCodeTypeEnumerator.CONNECTION_TIMEOUT.getCode());
            oWebserviceMethod.setErrorMessage("Could not reach server. Connection timeout.");

        }
        else if (e instanceof ConnectException)
        {
            oWebserviceMethod.setErrorMessage(oContext.getString(R.string.frmX_server_error));
        }
        else if (e instanceof UnknownHostException)
        {
            oWebserviceMethod.setErrorMessage(oContext.getString(R.string.frmX_unknownhost_error));
        }
        else
        {
            // For example, strMethod "GetJobs" with message "boom" gives "GetJobs Error: boom"; a
            // null message gives "GetJobs Error: null".
            oWebserviceMethod.setErrorMessage(strMethod + " Error: " + e.getMessage());
        }

        cApplicationData.LogExceptionInGoogleAnalytics(strTAG, strMethod, oContext, e);
    }

    public static void HandleURLConnectionResponseCode(aRamtacWebserviceMethod oWebserviceMethod, String strTAG, String strMethod, Context oContext, int intResponseCode)
    {
        // No exception is passed, only the status text; for status 500 the message becomes
        // strMethod + " HTTP state 500", and the error code is left unchanged.
        cApplicationData.LogExceptionInGoogleAnalytics(strTAG, strMethod, oContext, null, "HTTP Status == " + String.valueOf(intResponseCode));
        oWebserviceMethod.setErrorMessage(strMethod + " HTTP state " + String.valueOf(intResponseCode));
    }
}
