/*
 * Holds the error state of a SAX-based web service call: a numeric code, a display message, the
 * caught exception, and a flag asking for the auth tokens to be invalidated. It also turns
 * failures into analytics reports. mHandleException covers thrown exceptions and
 * mHandleURLConnectionResponseCode covers non-OK HTTP statuses, and each sets a different generic
 * message so a caller reading Error can tell the two apart.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.text.TextUtils;

import java.io.FileNotFoundException;

import org.xml.sax.helpers.DefaultHandler;

import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;

public abstract class aWebserviceMethodXML extends DefaultHandler {
    protected int mintErrorCode;
    protected String mstrError = null;
    public int ErrorCode() {
        return mintErrorCode;
    }
    public String Error() {
        return mstrError;
    }
    protected Exception moError;
    protected Exception ErrorException() {
        return moError;
    }

    /**
     * Set only by the FileNotFoundException branch of mHandleException, and nothing in this class
     * clears it.
     */
    protected boolean mblnNeedToInvalidateAuth = false;
    public boolean NeedToInvalidateAuth() {
        return mblnNeedToInvalidateAuth;
    }


    protected aWebserviceMethodXML() { }


    protected void mHandleException(String strTAG, String strMethodName, Context oContext, final Exception oex) {
        // common handling of exceptions, which are reported to Google Analytics

        mstrError = "Internet Error";
        // The raw exception is kept for ErrorException, while Error reads "Internet Error" for
        // every exception kind.
        moError = oex;

        if ((oex instanceof OperationCanceledException)) {
            cApplicationData.LogExceptionInGoogleAnalytics(strTAG, strMethodName, oContext, oex);

        } else if ((oex instanceof FileNotFoundException)) {
            /*
            -> if a 404 was returned, then we may need to invalidate or refresh the oauth2 tokens
            java.io.FileNotFoundException
            */
            mblnNeedToInvalidateAuth = true;
            String strErrorMessage = "";
            try {
                if (!TextUtils.isEmpty(oex.getMessage())) {
                    strErrorMessage = oex.getMessage();
                    if (strErrorMessage.contains("http") && strErrorMessage.contains("?")) {
                        // if the error contains a https or http and a ?, then cut it off at the ?
                        if (strErrorMessage.indexOf("http") < strErrorMessage.indexOf("?")) {
                            strErrorMessage = strErrorMessage.substring(0, strErrorMessage.indexOf("?"));
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // A new exception carrying only the trimmed text is logged, so the query part of the
            // URL does not reach analytics.
            cApplicationData.LogExceptionInGoogleAnalytics(oContext, strTAG, strMethodName, new FileNotFoundException(strErrorMessage));

        } else {
            cApplicationData.LogExceptionInGoogleAnalytics(strTAG, strMethodName, oContext, oex);

        }
    }

    protected void mHandleURLConnectionResponseCode(String strTAG, String strMethodName, Context oContext, final int intResponseCode) {
        // Example: a 500 status is logged as an Exception with the message "HTTP Status == 500";
        // moError is left unchanged here.
        cApplicationData.LogExceptionInGoogleAnalytics(oContext, strTAG, strMethodName, new Exception("HTTP Status == " + String.valueOf(intResponseCode)));
        mstrError = "Network Error";
    }

}
