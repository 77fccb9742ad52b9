/*
 * Sends job photos and caption updates to the upload-job-image web method and keeps the server's
 * reply. Callers either call Send directly, or first store the arguments as a JSON string with a
 * SerialisePostArguments method and later replay it through Send(String, Context), which checks
 * the fields and forwards them to the full Send. The full Send builds URL-encoded form fields and
 * attaches either supplied Base64 chunk data or the whole image file as the request body. It then
 * hands an HTTP 200 body to the inherited parser, while ParseResponse fills JAID and Check once
 * the result code reads as success. A static lock serialises the full Send across all instances.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;

import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eImageType;
import uk.co.ixnenex.hydraquip.processclasses.eResultCodeEnumerator;
import uk.co.ixnenex.sdk.cHTTPHelper;

public class cUploadJobImage extends aWebserviceMethod {
    public cUploadJobImage()
            throws Exception {
    }

    private static final String TAG = "cUploadJobImage";
    private static final String kMETHOD_URL = "upload-job-image.aspx";
    /**
     * Static, so this one lock is shared by every instance and only one request of this class is
     * in flight at a time in the process.
     */
    private static final Object moThreadingLock = new Object();
    /**
     * Form field names that the full Send appends to the encoded post fields.
     */
    private static final String kREQ_JobNumber = "JobNumber";
    private static final String kREQ_JAID = "JAID";
    private static final String kREQ_Caption = "Caption";
    private static final String kREQ_FileName = "FileName";
    private static final String kREQ_Type = "Type";
    private static final String kREQ_ChunkIndex = "ChunkIndex";
    private static final String kREQ_ChunkCount = "ChunkCount";
    private static final String kREQ_Check = "Check";
    /**
     * Keys of the JSON written by the SerialisePostArguments methods and read back by Send(String,
     * Context); despite the XML prefix they are JSON object keys.
     */
    private static final String kXML_ELM_JAID = "JAID";
    private static final String kXML_ELM_UPLOAD = "u";
    private static final String kXML_ELM_AEngineerID = "AEngineerID";
    private static final String kXML_ELM_AJobNumber = "AJobNumber";
    private static final String kXML_ELM_Caption = "Caption";
    private static final String kXML_ELM_AFileName = "AFileName";
    private static final String kXML_ELM_AFile = "AFile";
    private static final String kXML_ELM_AType = "AType"; // eImageType enumerator
    /**
     * Keys read from the server's JSON reply in ParseResponse.
     */
    private static final String kJSON_KEY_JAID = "jaid";
    private static final String kJSON_KEY_Check = "check";
    /**
     * Set from the reply's jaid only on success and only when the key is present; otherwise it
     * keeps its earlier value, which is 0 on a new instance.
     */
    public int JAID = 0;
    public boolean Check;
    /**
     * Raw body of the last HTTP 200 reply; cleared at the start of each full Send, so any call
     * that gets no HTTP 200 leaves it null.
     */
    private String mstrResponseString = null;

    public String ResponseString() {
        return mstrResponseString;
    }

    /**
     * Passes no chunk data, so when blnUploadFile is true and intPhotoID is positive the full Send
     * reads and sends the whole image file; otherwise only fields go out, with Check=false and no
     * chunk index or count.
     */
    public boolean Send(String strRepID, String strJobNumber, int intPhotoID, String strImageName, String strCaption, Context oContext, String strJAID, boolean blnUploadFile) {
        return Send(strRepID, strJobNumber, intPhotoID, strImageName, strCaption, oContext, strJAID, blnUploadFile, null, -1, -1, false);
    }

    /**
     * Caption-only update: no image name and blnUploadFile false, so no file is read and the image
     * is identified by strJAID.
     */
    public boolean SendCaption(String strJobNumber, int intPhotoID, String strCaption, Context oContext, String strRepID, String strJAID) {
        return Send(strRepID, strJobNumber, intPhotoID, null, strCaption, oContext, strJAID, false);
    }

    /**
     * Returns true only when the server answers HTTP 200 and the inherited parser accepts the
     * reply; every failure returns false with the reason in the inherited error fields, and
     * exceptions go to mHandleException.
     */
    public boolean Send(String strRepID, String strJobNumber, int intPhotoID, String strImageName, String strCaption, Context oContext, String strJAID, boolean blnUploadFile, String strBase64ChunkData, int intChunkIndex, int intChunkCount, boolean blnCheck) {
        try {
            synchronized (moThreadingLock) {
                // Per-call state is reset inside the lock so a failure never reports a result left
                // over from an earlier call.
                mstrResponseString = null;
                mintErrorCode = eResultCodeEnumerator.UNKNOWN.getEnumID();
                mstrError = null;
                StringBuilder oPostBody = new StringBuilder();
                // The job number is always the first field; each optional field follows only when
                // non-empty, prefixed with an ampersand.
                oPostBody.append(encode(kREQ_JobNumber) + "=" + encode(strJobNumber));
                if (!TextUtils.isEmpty(strJAID)) {
                    oPostBody.append("&" + encode(kREQ_JAID) + "=" + encode(strJAID));
                }
                if (!TextUtils.isEmpty(strCaption)) {
                    oPostBody.append("&" + encode(kREQ_Caption) + "=" + encode(strCaption));
                }
                if (!TextUtils.isEmpty(strImageName)) {
                    oPostBody.append("&" + encode(kREQ_FileName) + "=" + encode(strImageName));
                }
                // A zero or negative type is left out and also forces the field-only branch below,
                // so no file is read.
                if (intPhotoID > 0) {
                    oPostBody.append("&" + encode(kREQ_Type) + "=" + encode(String.valueOf(intPhotoID)));
                }
                // Field-only mode when chunk data is supplied, no file upload is asked for, or no
                // image type is known. Example: a caption update with blnUploadFile false, index
                // -1 and count -1 adds only Check=false after the optional fields. Otherwise the
                // whole file is read and Base64-encoded as the body.
                if (!TextUtils.isEmpty(strBase64ChunkData) || !blnUploadFile || intPhotoID <= 0) {
                    // A negative index and a non-positive count are the values the short overloads
                    // pass, so those fields are left out.
                    if (intChunkIndex >= 0) {
                        oPostBody.append("&" + encode(kREQ_ChunkIndex) + "=" + encode(String.valueOf(intChunkIndex)));
                    }
                    if (intChunkCount > 0) {
                        oPostBody.append("&" + encode(kREQ_ChunkCount) + "=" + encode(String.valueOf(intChunkCount)));
                    }
                    oPostBody.append("&" + encode(kREQ_Check) + "=" + encode(String.valueOf(blnCheck)));
                } else {
                    // Whole-file mode: the file is located from the job number, image name and the
                    // image type for intPhotoID.
                    File imageFile = cUser.GetJobImageForType(strJobNumber, strImageName, eImageType.getByEnumID(intPhotoID));
                    if (!imageFile.exists()) {
                        mstrError = "Image file not found: " + imageFile.getAbsolutePath();
                        return false;
                    }
                    FileInputStream fileInputStream = new FileInputStream(imageFile);
                    try {
                        int intBufferSize = (int) imageFile.length();
                        byte[] buffer = new byte[intBufferSize];
                        int intBytesRead = 0;
                        int intReadOutput;
                        // One read call may return fewer bytes than asked, so the loop keeps
                        // reading; it ends on -1 at end of stream or on 0 once the remaining
                        // length reaches zero at the buffer end.
                        while ((intReadOutput = fileInputStream.read(buffer, intBytesRead, intBufferSize - intBytesRead)) > 0) {
                            intBytesRead += intReadOutput;
                        }
                        // Base64.DEFAULT breaks the output into lines, and that text is sent
                        // unchanged as the request body.
                        strBase64ChunkData = Base64.encodeToString(buffer, Base64.DEFAULT);
                    } finally {
                        // Closed in finally so the stream is released even when a read throws.
                        fileInputStream.close();
                    }
                }
                // open connection, send request and wait for response
                HttpURLConnection iUploadImageConnection = aWebserviceMethod.createAPIMethodConnection(kMETHOD_URL, oPostBody.toString(), oContext);
                // Extra authentication headers go on before connect, because request headers can
                // no longer be set once the connection is open.
                addDbxAuthenticationHeaders(iUploadImageConnection, oContext);
                // The two-minute connect timeout applies only to file uploads that carry data;
                // other calls keep whatever timeout createAPIMethodConnection set.
                if (blnUploadFile && !TextUtils.isEmpty(strBase64ChunkData)) {
                    iUploadImageConnection.setConnectTimeout(120000);
                }
                if (!TextUtils.isEmpty(strBase64ChunkData)) {
                    // Content-Length counts the UTF-8 bytes of the Base64 text, which equal its
                    // character count because Base64 output is ASCII.
                    iUploadImageConnection.setRequestProperty("Content-Length", String.valueOf(strBase64ChunkData.getBytes("UTF-8").length));
                }
                iUploadImageConnection.connect();
                // A body is written only when there is data; field-only requests carry everything
                // in the fields given to createAPIMethodConnection.
                if (!TextUtils.isEmpty(strBase64ChunkData)) {
                    OutputStreamWriter wr = new OutputStreamWriter(iUploadImageConnection.getOutputStream());
                    wr.write(strBase64ChunkData);
                    wr.flush();
                }
                // read in the response stream data and parse it
                StringBuilder strb = cHTTPHelper.ReadHttpResponseStream(iUploadImageConnection);
                // The response stream is read before the status is checked; only HTTP 200 bodies
                // are kept and parsed.
                if (iUploadImageConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    mstrResponseString = strb.toString();
                    return mParseResponse(TAG, "Send", mstrResponseString, oContext);
                } else {
                    // Any other status goes to the inherited handler and the call reports false.
                    mHandleURLConnectionResponseCode(TAG, "Send", oContext, iUploadImageConnection.getResponseCode());
                    return false;
                }
            }
        } catch (Exception e) {
            mHandleException(TAG, "Send", oContext, e);
            return false;
        }
    }

    /**
     * Relies on mintErrorCode already holding the reply's result code. On success it copies jaid
     * and check only when present, so absent keys keep the earlier JAID and Check; any other code
     * returns false and touches neither.
     */
    @Override
    public boolean ParseResponse(JSONObject oJSON, Context oContext) throws Exception {
        if (mintErrorCode == eResultCodeEnumerator.SUCCESS.getEnumID()) {
            if (oJSON.has(kJSON_KEY_JAID)) {
                JAID = oJSON.getInt(kJSON_KEY_JAID);
            }
            if (oJSON.has(kJSON_KEY_Check)) {
                Check = oJSON.getBoolean(kJSON_KEY_Check);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Replays arguments stored by a SerialisePostArguments method. Required fields depend on the u
     * flag: a caption update (u false) needs a job number and JAID, while a file upload (u true)
     * needs a job number, file name and non-zero type.
     */
    public boolean Send(String strSerialisedPostArguments, Context oContext) {
        String strRepID;
        String strJobNumber;
        int intPhotoID;
        String strImageName;
        String strCaption;
        String strJAID;
        boolean blnUploadFile;
        try {
            strJAID = null;
            mstrError = null;
            mintErrorCode = -1;
            // read back the serialised arguments
            JSONObject oJSON = new JSONObject(strSerialisedPostArguments);
            strRepID = oJSON.has(kXML_ELM_AEngineerID) ? oJSON.getString(kXML_ELM_AEngineerID) : null;
            strJobNumber = oJSON.has(kXML_ELM_AJobNumber) ? oJSON.getString(kXML_ELM_AJobNumber) : null;
            intPhotoID = oJSON.has(kXML_ELM_AType) ? oJSON.getInt(kXML_ELM_AType) : 0;
            strImageName = oJSON.has(kXML_ELM_AFileName) ? oJSON.getString(kXML_ELM_AFileName) : null;
            strCaption = oJSON.has(kXML_ELM_Caption) ? oJSON.getString(kXML_ELM_Caption) : null;
            if (oJSON.has(kXML_ELM_JAID)) {
                strJAID = oJSON.getString(kXML_ELM_JAID);
            }
            // Unlike the optional keys, u is read without a has check, so a string that lacks it
            // throws and ends in the catch below.
            blnUploadFile = oJSON.getBoolean(kXML_ELM_UPLOAD);
            if (TextUtils.isEmpty(strJobNumber)) {
                mstrError = "Unable to construct Post Data";
                return false;
            } else if (!blnUploadFile) {
                if (TextUtils.isEmpty(strJAID)) {
                    mstrError = "Unable to construct Post Data";
                    return false;
                }
            } else {
                if (TextUtils.isEmpty(strJobNumber) || TextUtils.isEmpty(strImageName) || intPhotoID == 0) {
                    mstrError = "Unable to construct Post Data";
                    return false;
                }
            }
            // The stored path is only checked for existence; the full Send looks the file up again
            // from job number, name and type.
            if (oJSON.has(kXML_ELM_AFile)) {
                File imageFile = new File(oJSON.getString(kXML_ELM_AFile));
                if (!imageFile.exists()) {
                    mstrError = "Image file not found: " + imageFile.getAbsolutePath();
                    return false;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error", e);
            // Failures here get this fixed prefix and skip mHandleException, unlike failures
            // inside the full Send.
            mstrError = "StoreJobImage Error: " + e.getMessage();
            return false;
        }
        // Sits outside the try because the called Send catches its own exceptions.
        return Send(strRepID, strJobNumber, intPhotoID, strImageName, strCaption, oContext, strJAID, blnUploadFile);
    }

    /**
     * Builds the replay string for a file upload: it requires job number and image name, sets u to
     * true and stores the file's absolute path, but returns null with mstrError set when the image
     * file does not exist. intPhotoID is stored as given, so a zero type is only rejected later by
     * Send(String, Context).
     */
    public String SerialisePostArguments(String strRepID, String strJobNumber, int intPhotoID, String strImageName, String strCaption, Context oContext) {
        try {
            JSONObject oJSON = new JSONObject();
            if (TextUtils.isEmpty(strJobNumber)) {
                mstrError = "Argument not found: strJobNumber";
                return null;
            }
            if (TextUtils.isEmpty(strImageName)) {
                mstrError = "Argument not found: strImageName";
                return null;
            }
            if (!TextUtils.isEmpty(strRepID)) {
                oJSON.put(kXML_ELM_AEngineerID, strRepID);
            }
            oJSON.put(kXML_ELM_AJobNumber, strJobNumber);
            oJSON.put(kXML_ELM_AFileName, strImageName);
            oJSON.put(kXML_ELM_AType, intPhotoID);
            if (!TextUtils.isEmpty(strCaption)) {
                oJSON.put(kXML_ELM_Caption, strCaption);
            }
            oJSON.put(kXML_ELM_UPLOAD, true);
            File imageFile = cUser.GetJobImageForType(strJobNumber, strImageName, eImageType.getByEnumID(intPhotoID));
            if (imageFile.exists()) {
                oJSON.put(kXML_ELM_AFile, imageFile.getAbsolutePath());
                return oJSON.toString();
            }
            mstrError = "Image file not found: " + imageFile.getAbsolutePath();
            return null;
        } catch (Exception e) {
            Log.e(TAG, "error", e);
            mstrError = "Error: " + e.getMessage();
            return null;
        }
    }

    /**
     * Builds the replay string for a caption update with u set to false; it checks nothing, so a
     * missing job number or JAID is only caught when Send(String, Context) rejects the string.
     */
    public String SerialisePostArguments_SendCaption(String strJobNumber, String strCaption, String strRepID, String strJAID) {
        try {
            JSONObject oJSON = new JSONObject();
            if (!TextUtils.isEmpty(strRepID)) {
                oJSON.put(kXML_ELM_AEngineerID, strRepID);
            }
            if (!TextUtils.isEmpty(strJobNumber)) {
                oJSON.put(kXML_ELM_AJobNumber, strJobNumber);
            }
            if (!TextUtils.isEmpty(strCaption)) {
                oJSON.put(kXML_ELM_Caption, strCaption);
            }
            if (!TextUtils.isEmpty(strJAID)) {
                oJSON.put(kXML_ELM_JAID, strJAID);
            }
            oJSON.put(kXML_ELM_UPLOAD, false);
            return oJSON.toString();
        } catch (Exception e) {
            Log.e(TAG, "error", e);
            mstrError = "Error: " + e.getMessage();
            return null;
        }
    }
}
