package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;

import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.processclasses.eResultCodeEnumerator;
import uk.co.ixnenex.sdk.cHTTPHelper;

/*Web Service method class for setting a job's clearing status*/
public class cSetIsClearingJob extends aWebserviceMethod {

    /*Define String for debuging the class*/
    private static final String TAG = "cIsClearingJob";

    /*Define queue object for threading*/
    private static final Object moThreadingLock = new Object();

    /*Define method constants*/
    private static final String kMETHOD_URL = "set-is-clearing.aspx";

    /*Define constants for the request fields*/
    private static final String kREQ_JobNumber = "JobNumber";
    /**
     * Both request field names are URL-encoded as keys in the form body.
     */
    private static final String kREQ_IsClearing = "IsClearing";

    /*Public Constructor*/
    public cSetIsClearingJob() throws Exception {
        super();
    }

    /*Public Procedure to create and send a request to set the clearing status of a job*/
    public boolean Send(Context oContext, String strJobNumber, boolean IsClearing ) {

        try {
            synchronized (moThreadingLock) {
                mintErrorCode = eResultCodeEnumerator.UNKNOWN.getEnumID();
                mstrError = null;
                StringBuilder sbResponse = null;
                HttpURLConnection oConnection = null;
                /*Encode the values into the request string*/
                String strRequestDataEnc =
                        encode(kREQ_JobNumber) + "=" +
                                encode(strJobNumber);
                // The boolean is written as the literal "true" or "false".
                strRequestDataEnc +=
                        "&" + encode(kREQ_IsClearing) + "=" +
                                (IsClearing ? "true" : "false");
                /*Create the connection to the method on the API*/
                oConnection =
                        createAPIMethodConnection(kMETHOD_URL, "", oContext);
                // Parameters go in the POST body, not the URL, which is why an empty query string
                // is passed here.
                addDbxAuthenticationHeaders(oConnection, oContext);
                /*Set the headers to post the request parameters*/
                oConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The content length is counted in the default charset's bytes, and the writer
                // below uses the same default charset.
                oConnection.setRequestProperty("Content-Length", String.valueOf(strRequestDataEnc.getBytes().length));
                oConnection.connect();
                /*Write the request data to the web service*/
                OutputStreamWriter oOutputWriter = new OutputStreamWriter(oConnection.getOutputStream());
                oOutputWriter.write(strRequestDataEnc);
                oOutputWriter.flush();
                /*Build a string from the returned http response stream
                * as this should be a string containing a json object*/
                sbResponse = cHTTPHelper.ReadHttpResponseStream(oConnection);
                // The body is read before the status check, so non-200 replies are consumed too.
                if (oConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    /*Parse the response to check the result*/
                    return mParseResponse(TAG, "Send", sbResponse.toString(), oContext);
                } else {
                    mHandleURLConnectionResponseCode(TAG, "Send", oContext, oConnection.getResponseCode());
                    return false;
                }
            }
        } catch (Exception ex) {
            mHandleException(TAG, "Send", oContext, ex);
            return false;
        }
    }
    /*Procedure to parse the JSON*/
    @Override
    public boolean ParseResponse(JSONObject oJSON, Context oContext) throws Exception {
        if (mintErrorCode == eResultCodeEnumerator.SUCCESS.getEnumID()) {
            return true;
        } else {
            // Any non-success result code replaces the error text with this fixed message.
            mstrError = "Failed to set clearing soon status";
            return false;
        }
    }
}
