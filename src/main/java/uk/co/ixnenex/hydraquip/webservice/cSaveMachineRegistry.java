package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.text.TextUtils;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;

import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.database.extended.cMachineRegistry;
import uk.co.ixnenex.hydraquip.processclasses.eResultCodeEnumerator;
import uk.co.ixnenex.sdk.cHTTPHelper;

/**
 * Saves a machine registry record as a JSON body, or deletes it by ID, and tied to a job by ID or
 * number.
 */
public class cSaveMachineRegistry extends aWebserviceMethod {

    /*Define String for debuging the class*/
    private static final String TAG = "cSaveMachineRegistry";

    /*Define queue object for threading*/
    private static final Object moThreadingLock = new Object();

    /*Define method constants*/
    private static final String kMETHOD_URL = "save-machine-registry.aspx";

    /*Define constants for the request fields*/
    private static final String kREQ_DELETE = "Delete";
    private static final String kREQ_JOB_NUMBER = "JobNumber";
    private static final String kREQ_JOB_ID = "JOID";

    /*Define constants for the JSON response fields*/
    private static final String kJSON_KEY_MRID = "MRID";

    /*Define cMachineRegistry properties for the file*/

    private int mintMRID;

    public int getMRID() {
        return mintMRID;
    }

    /*Procedure to send request*/
    public boolean Send(Context oContext, boolean blnDelete, cMachineRegistry oMachineRegistry,
                        String strJobNumber, int intJOID) {

        try {
            // The lock is static, so saves and deletes through any instance run one at a time.
            synchronized (moThreadingLock) {

                mintErrorCode = eResultCodeEnumerator.UNKNOWN.getEnumID();
                mstrError = null;
                String strJSON = "";

                StringBuilder sbResponse = null;
                HttpURLConnection oConnection = null;

                /*Build the URL parameter values*/
                String strRequestDataEnc = "";

                // The separator starts empty and becomes "&" after the first parameter, so the
                // query never begins with "&".
                String strArgSeparator = "";

                /*Check if delete*/
                if (blnDelete) {

                    /*Check if the ID is set to perform a delete operation*/
                    if (oMachineRegistry.MRID > 0) {
                        strRequestDataEnc +=
                                strArgSeparator + kREQ_DELETE + "=" + oMachineRegistry.MRID;
                        strArgSeparator = "&";
                        /*ID must be set to perform a delete operation*/
                    } else {
                        mstrError = "Unable to Delete. Machine Registry ID Not Found";
                        return false;
                    }
                }

                /*Check if the job ID or job number has been supplied*/
                if (intJOID > 0) {
                    strRequestDataEnc +=      strArgSeparator +kREQ_JOB_ID + "=" + intJOID;
                    strArgSeparator = "&";

                } else if (!TextUtils.isEmpty(strJobNumber)) {
                    // The job number is added to the URL without encoding.
                    strRequestDataEnc +=
                            strArgSeparator + kREQ_JOB_NUMBER + "=" + strJobNumber;
                    strArgSeparator = "&";
                }

                /*Create the connection to the method on the API*/
                oConnection =
                        createAPIMethodConnection(kMETHOD_URL, strRequestDataEnc, oContext);

                /*Add authentication info to the connection object*/
                addDbxAuthenticationHeaders(oConnection, oContext);

                /*Open the session*/
                oConnection.connect();

                /*Check if not deleting*/
                if (!blnDelete) {

                    /*Get the JSON object string from the class instance*/
                    strJSON = oMachineRegistry.toJSON();

                    /*Send required details to the web service*/
                    OutputStreamWriter oOutputWriter =
                            new OutputStreamWriter(oConnection.getOutputStream());
                    oOutputWriter.write(strJSON);
                    oOutputWriter.flush();
                }

                /*Build a string from the returned http response stream
                * as this should be a string containing a json object*/
                sbResponse = cHTTPHelper.ReadHttpResponseStream(oConnection);
                // The body is read before the status check, so a non-200 reply is read too.
                if (oConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    /*Parse the response to get the MRID*/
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
    public boolean ParseResponse(JSONObject oJSON, Context oContext)
            throws Exception {

        if (mintErrorCode == eResultCodeEnumerator.SUCCESS.getEnumID()) {
            // A missing MRID leaves the previous value unchanged, which is zero on a fresh
            // instance.
            if (oJSON.has(kJSON_KEY_MRID)) {
                mintMRID = oJSON.getInt(kJSON_KEY_MRID);
            }
            return true;
        } else {
            return false;
        }
    }

}
