/*
 * Reports a job's status change to the set-job-status.aspx endpoint as a form-encoded POST and
 * interprets the JSON reply. The five-argument Send builds the body with GeneratePostBody and
 * hands it to the two-argument Send. That method opens the authenticated connection, writes the
 * body and, on HTTP 200, passes the reply text to the base class's mParseResponse. ParseResponse
 * then judges success from the decoded cAPIResponse. When Send returns false, details are left in
 * mstrError and in the public IsAuthFailure and IsJobNotActive flags.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eResultCodeEnumerator;
import uk.co.ixnenex.sdk.api.DTO.cAPIResponse;
import uk.co.ixnenex.sdk.cHTTPHelper;

public class cSetJobStatus extends aWebserviceMethod {

    private static final String TAG = "cSetJobStatus";
    private static final String kMETHOD_URL = "set-job-status.aspx";

    private static final String kREQ_JobNumber = "JobNumber";
    private static final String kREQ_JobStatus = "JSID";
    private static final String kREQ_PauseReason = "PauseReason";
    private static final String kREQ_PauseExpectedReturnTime = "PERT";
    private static final String kREQ_StatusChangedTime = "StatusChangedTime";

    /**
     * Static, so one lock is shared by every instance: only one set-job-status request per process
     * runs at a time, and its error fields are reset and filled while the lock is held.
     */
    private static final Object moThreadingLock = new Object();

    /**
     * Neither flag is cleared by Send: IsAuthFailure stays true on this instance once set, while
     * IsJobNotActive is recomputed on each non-authentication error reply.
     */
    public boolean IsAuthFailure = false;
    public boolean IsJobNotActive = false;

    public boolean Send(String strJobNumber, String strStatusCode, String strPauseReason,
                        Date dtmExpectedReturn, Date dtmStatusChangeTime, Context oContext)
            throws Exception {
        String strPostBody = GeneratePostBody(strJobNumber, strStatusCode, strPauseReason, dtmExpectedReturn, dtmStatusChangeTime);
        return Send(strPostBody, oContext);
    }

    public boolean Send(String strPostBody, Context oContext) {
        try {
            synchronized (moThreadingLock) {
                // Error state starts as UNKNOWN/null so a result left from an earlier call cannot
                // leak into this one.
                mintErrorCode = eResultCodeEnumerator.UNKNOWN.getEnumID();
                mstrError = null;

                HttpURLConnection oConn = createAPIMethodConnection(kMETHOD_URL, "", oContext);
                addDbxAuthenticationHeaders(oConn, oContext);

                oConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                oConn.setRequestProperty("Content-Length", String.valueOf(strPostBody.getBytes().length));

                oConn.connect();

                OutputStreamWriter oOut = new OutputStreamWriter(oConn.getOutputStream());
                oOut.write(strPostBody);
                oOut.flush();

                StringBuilder oResponseString = cHTTPHelper.ReadHttpResponseStream(oConn);

                if (oConn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    return mParseResponse(TAG, "Send", oResponseString.toString(), oContext);

                } else {
                    mHandleURLConnectionResponseCode(TAG, "Send", oContext, oConn.getResponseCode());
                }
            }

        } catch (Exception e) {
            mHandleException(TAG, "Send", oContext, e);
        }

        return false;
    }

    @Override
    public boolean ParseResponse(JSONObject oJSON, Context oContext) throws Exception {

        // The JSONObject is turned back into text so cAPIResponse.fromJson can decode it; a null
        // result is treated as an unreadable reply and gets a generic message.
        cAPIResponse oResponse = cAPIResponse.fromJson(oJSON.toString());

        if (oResponse == null) {

            mstrError = "Failed to set Job Status";
            return false;
        }

        if (oResponse.IsSuccessful()) {

            return true;

        } else {
            // Should be a JSON error response

            if (oResponse.IsAuthFailure()) {

                mstrError = "Authentication Failure";
                // Besides the flag, the failure is persisted on the shared user and announced with
                // a local broadcast, so listeners in the app can react even if the caller ignores
                // the return value.
                IsAuthFailure = true;

                // Set authentication failure flag in database
                cUser.SharedUser(oContext).setSyncAuthenticationFailure(true, oContext);

                // Send a broadcast so that UI can hide/show as necessary
                Intent oIntent = new Intent("AuthFailureLocalBroadcast");
                LocalBroadcastManager.getInstance(oContext).sendBroadcast(oIntent);

            } else {

                // Message priority: a non-empty message wins; otherwise a missing or generic error
                // message ("Error" or "Unknown Error") is replaced by the result code's name;
                // otherwise the server's error message is kept. For example, an empty message,
                // error message "Error" and a NOT_ACTIVE result give NOT_ACTIVE's name and set
                // IsJobNotActive.
                eResultCodeEnumerator enResultCode = eResultCodeEnumerator.getByEnumID(oResponse.getResult());

                IsJobNotActive = enResultCode == eResultCodeEnumerator.NOT_ACTIVE;

                if (!TextUtils.isEmpty(oResponse.getMessage()))
                    mstrError = oResponse.getMessage();

                else if (TextUtils.isEmpty(oResponse.getErrorMessage())
                        || oResponse.getErrorMessage().equals("Error")
                        || oResponse.getErrorMessage().equals("Unknown Error"))
                    mstrError = enResultCode.getName();

                else
                    mstrError = oResponse.getErrorMessage();
            }

        }

        return false;
    }

    /**
     * JobNumber and JSID are always present, so the shortest body is JobNumber=<encoded
     * job>&JSID=<status>. The status code is appended as given, without encode, unlike every other
     * name and value.
     */
    public String GeneratePostBody(String strJobNumber, String strStatusCode, String strPauseReason,
                                   Date dtmExpectedReturn, Date dtmStatusChangeTime) throws Exception {

        StringBuilder oPostBody = new StringBuilder();

        oPostBody.append(encode(kREQ_JobNumber)).append("=").append(encode(strJobNumber));

        oPostBody.append("&").append(encode(kREQ_JobStatus)).append("=").append(strStatusCode);

        if (!TextUtils.isEmpty(strPauseReason)) {

            oPostBody.append("&").append(encode(kREQ_PauseReason)).append("=").append(encode(strPauseReason));
        }

        if (dtmExpectedReturn != null) {

            // The expected return time is built from this pattern in the device's default locale
            // and time zone, while the status change time below goes through
            // cServerTime.dateToString_ISO_Z.
            SimpleDateFormat oFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
            String strExpectedReturn = oFormatter.format(dtmExpectedReturn);
            oPostBody.append("&" + encode(kREQ_PauseExpectedReturnTime) + "=" + encode(strExpectedReturn));
        }

        if (dtmStatusChangeTime != null) {

            String strStatusChangedTime = cServerTime.dateToString_ISO_Z(dtmStatusChangeTime);
            oPostBody.append("&").append(encode(kREQ_StatusChangedTime)).append("=").append(encode(strStatusChangedTime));
        }

        return oPostBody.toString();
    }
}
