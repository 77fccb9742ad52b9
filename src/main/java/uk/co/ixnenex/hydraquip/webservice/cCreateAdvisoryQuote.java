/*
 * Asks the server to create an advisory quote from an existing job number and keeps the new
 * quote's job number. Send validates the input, form-encodes it as JobNumber=value, adds the
 * database authentication headers and posts it to create-advisory-quote.ashx. On HTTP 200 it hands
 * the body to the inherited mParseResponse, and ParseResponse reads jobnumber from the JSON into
 * AdvisoryWorkNumber. A lock shared by all instances lets only one Send run at a time.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.text.TextUtils;

import java.net.HttpURLConnection;

import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.processclasses.eResultCodeEnumerator;
import uk.co.ixnenex.sdk.cHTTPHelper;

public class cCreateAdvisoryQuote extends aWebserviceMethod {
    public static final String kJSON_KEY_AW_NUMBER = "jobnumber";

    private static final String TAG = "cCreateAdvisoryQuote";
    private static final String kREQ_JOBNUMBER = "JobNumber";
    private static final String kMETHOD_URL = "create-advisory-quote.ashx";
    /**
     * Because it is static, calls on different instances also wait for one another.
     */
    private static final Object moThreadingLock = new Object();
    private static final String kJSON_KEY_RESULTS = "results";

    /**
     * Set only on success; Send never clears it, so after a failure it still holds any earlier
     * value.
     */
    public String AdvisoryWorkNumber;

    public cCreateAdvisoryQuote() throws Exception {
        super();
    }

    public boolean Send(Context oContext, String strSourceJobNumber) {
        try {
            synchronized (moThreadingLock) {
                //reset; will be inspected at end of processing
                this.mintErrorCode = eResultCodeEnumerator.UNKNOWN.getEnumID();
                // With the code starting at UNKNOWN, ParseResponse can see SUCCESS only if it was
                // set from this response.
                this.mstrError = null;

                // A null or empty job number fails before any network work, with only mstrError
                // set.
                if (TextUtils.isEmpty(strSourceJobNumber)) {
                    this.mstrError = "Job Number parameter required";

                    return false;
                }

                //request
                String strPostData =
                        encode(kREQ_JOBNUMBER) + "=" + encode(strSourceJobNumber);
                //connect
                HttpURLConnection oConnection =
                        createAPIMethodConnection(kMETHOD_URL, strPostData, oContext);

                //add db auth headers
                aWebserviceMethod.addDbxAuthenticationHeaders(oConnection, oContext);

                // send the request
                oConnection.connect();

                // get webserver response
                StringBuilder oResponse = cHTTPHelper.ReadHttpResponseStream(oConnection);

                if (oConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String strResponse = oResponse.toString();
                    // Any non-200 status and any exception both end in false, through the shared
                    // handlers.
                    if (this.mParseResponse(TAG, "Send", strResponse, oContext)) {
                        return true;
                    }
                } else {
                    mHandleURLConnectionResponseCode(TAG,
                            "Send",
                            oContext,
                            oConnection.getResponseCode());
                }
            }
        } catch (Exception e) {
            mHandleException(TAG, "Send", oContext, e);
        }

        return false;
    }

    @Override
    public boolean ParseResponse(JSONObject oJSON, Context oContext) throws Exception {
        // Returns true only when the result code is already SUCCESS and the JSON has a jobnumber
        // key. A success without the key sets an error message; a non-success code returns false
        // and leaves any message already recorded.
        if (this.mintErrorCode == eResultCodeEnumerator.SUCCESS.getEnumID()) {
            if (oJSON.has(kJSON_KEY_AW_NUMBER)) {
                this.AdvisoryWorkNumber = oJSON.getString(kJSON_KEY_AW_NUMBER);

                return true;
            } else {
                this.mstrError = "No service quote number was returned";
            }
        }

        return false;
    }
}
