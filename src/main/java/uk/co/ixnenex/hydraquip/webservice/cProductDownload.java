package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.net.HttpURLConnection;

import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eResultCodeEnumerator;
import uk.co.ixnenex.sdk.cHTTPHelper;

/**
 * Asks the server for the product database and keeps the returned time and file values.
 */
public class cProductDownload extends aWebserviceMethod {

    /*Define String for debuging the class*/
    private static final String TAG = "cProd.download";

    /*Define properties for the class*/
    private String mstrTime = null;
    public String Time() { return mstrTime; }
    private String mstrFile = null;
    public String File() { return mstrFile; }

    /*Define queue object for threading*/
    private static final Object moThreadingLock = new Object();

    /*Define method constants*/
    private static final String kMETHOD_URL = "product-db.aspx";

    /*Define constants for the JSON response fields*/
    private static final String kJSON_ELM_RESULT = "result";
    private static final String kJSON_ELM_MESSAGE = "message";
    private static final String kJSON_ELM_TIME = "time";
    private static final String kJSON_ELM_FILE = "file";

    /*Public Constructor*/
    public cProductDownload() throws Exception {
        super();
    }

    /*Public Procedure to send request*/
    public boolean Send(Context oContext) {

        try {
            // The lock is static, so all instances share one request at a time.
            synchronized (moThreadingLock) {

                mintErrorCode = eResultCodeEnumerator.UNKNOWN.getEnumID();
                mstrError = null;

                StringBuilder sbResponse = null;
                HttpURLConnection oConnection = null;

                /*Build the URL parameter values*/
                String strRequestDataEnc = "";

                /*Create the connection to the method on the API*/
                oConnection =
                        createAPIMethodConnection(kMETHOD_URL, strRequestDataEnc, oContext);

                /*Add authentication info to the connection object*/
                addDbxAnonymousHeaders(cUser.getRepID(oContext), oConnection, oContext);

                /*Set the headers to post the request parameters*/
                oConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The request data is empty, so the declared content length is always zero.
                oConnection.setRequestProperty("Content-Length", String.valueOf(strRequestDataEnc.getBytes().length));
                oConnection.connect();

                /*Build a string from the returned http response stream
                * as this should be a string containing a json object*/
                sbResponse = cHTTPHelper.ReadHttpResponseStream(oConnection);
                // The response stream is read before the status is checked, so error bodies are
                // consumed as well.
                if (oConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    /*Parse the response to get the time and file*/
                    return mParseResponse(TAG, "Send", sbResponse.toString(), oContext);

                } else {

                    mHandleURLConnectionResponseCode(TAG, "Send", oContext, oConnection.getResponseCode());
                    return false;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "error", ex);
            // This error prefix is the text reported for any exception raised during this request.
            mstrError = "GetJobImage Error: " + ex.getMessage();
            return false;
        }
    }

    /*Procedure to parse the JSON*/
    @Override
    public boolean ParseResponse(JSONObject oJSON, Context oContext) throws Exception {

        // A non-success result code returns false, and the previous time and file values are kept.
        if (mintErrorCode == eResultCodeEnumerator.SUCCESS.getEnumID()) {

            if (oJSON.has(kJSON_ELM_TIME) && !TextUtils.isEmpty(oJSON.getString(kJSON_ELM_TIME))) {
                mstrTime = oJSON.getString(kJSON_ELM_TIME);
            }

            // An empty file value is ignored, so File() stays null or keeps an earlier value.
            if (oJSON.has(kJSON_ELM_FILE) && !TextUtils.isEmpty(oJSON.getString(kJSON_ELM_FILE))) {
                mstrFile = oJSON.getString(kJSON_ELM_FILE);
            }

            return true;

        } else {
            return false;
        }
    }

}
