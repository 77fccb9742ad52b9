/*
 * Posts a sales call note to the JSON web API as a form-encoded body and reads back the note's ID.
 * Send builds the body from the summary, notes, optional note ID, schedule and action fields. It
 * then either adds the fields of a new customer contact or puts the existing contact ID in the
 * query string. The whole request runs under a class-wide lock; on HTTP 200 the reply goes through
 * the inherited mParseResponse, and ParseResponse stores the returned scnid in SCNID. Failures go
 * through the inherited error handlers and give false.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.text.TextUtils;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.Date;

import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.database.extended.cCustomerContact;
import uk.co.ixnenex.hydraquip.processclasses.eResultCodeEnumerator;
import uk.co.ixnenex.sdk.cHTTPHelper;

public class cAddSalesCallNote extends aWebserviceMethod {
    private final static String TAG = "cAddSalesCallNote";
    /**
     * Static, so one lock is shared by every instance and only one request from this class runs at
     * a time.
     */
    private static final Object moThreadingLock = new Object();

    private static final String kJSON_KEY_SCNID = "scnid";


    /**
     * Constructor for cAddSalesCallNote
     * @throws Exception  .
     */
    public cAddSalesCallNote() throws Exception {
        super();
    }

    /**
     * Stays -1 until a reply carrying scnid is parsed, and is reset at the start of each Send, so
     * a failed call never leaves an older ID here.
     */
    public int SCNID = -1;

    /**
     * Add a sales call note for the rep via the api
     * @param oContext the context of the application
     * @param intCCID the customer contact id, sent when no new contact is added
     * @param strSummary the sales call summary
     * @param strNotes the sales call notes
     * @param blnActionRequired boolean value representing if the call requires action
     * @param strActionRequiredDesc the text for the action required description
     * @param strActionRequiredWhen the text for the action required when
     * @param oNewCustomerContact if not null, then add as a new contact
     * @param intSCNID the existing sales call note id, sent when greater than 0
     * @param dtmSchedule the scheduled date, sent when not null
     * @return true if the request succeeded and a sales call note id was returned
     */
    public boolean Send(final Context oContext, final int intCCID, final String strSummary, final String strNotes,
                        final boolean blnActionRequired, final String strActionRequiredDesc, final String strActionRequiredWhen,
                        final cCustomerContact oNewCustomerContact, int intSCNID, Date dtmSchedule) {
        boolean blnSuccess = false;
        try {
            SCNID = -1;
            synchronized (moThreadingLock) {
                // Starts at UNKNOWN, so ParseResponse reads the ID only if the code has been moved
                // to SUCCESS while the reply is handled.
                mintErrorCode = eResultCodeEnumerator.UNKNOWN.getEnumID();
                mstrError = null;

                final StringBuilder sbQueryString = new StringBuilder();
                final StringBuilder sbPostBody = new StringBuilder();

                // Summary and Notes are always sent, even when empty; every key and value passes
                // through encode.
                sbPostBody.append(encode(kREQ_Summary) + "=" + encode(strSummary));
                sbPostBody.append("&" + encode(kREQ_Notes) + "=" + encode(strNotes));
                // Only positive IDs are sent; 0 and negative values leave the SCNID field out.
                if (intSCNID > 0) {
                    sbPostBody.append("&" + encode(kREQ_SCNID) + "=" + intSCNID);
                }
                if (dtmSchedule != null) {
                    sbPostBody.append("&" + encode(kREQ_SCHEDULE) + "=" + encode(cServerTime.dateToString_ISO_Z(dtmSchedule)));
                }
                // Example: with the flag false, a description "ring back" and a when "Friday",
                // only AText is sent because the description branch is checked first. With the
                // flag true, ARequired=true and both texts are always sent, even when empty.
                if (blnActionRequired) {
                    sbPostBody.append("&" + encode(kREQ_ActionRequired) + "=true");
                    sbPostBody.append("&" + encode(kREQ_ActionRequired_Desc) + "=" + encode(strActionRequiredDesc));
                    sbPostBody.append("&" + encode(kREQ_ActionRequired_When) + "=" + encode(strActionRequiredWhen));
                } else if (!TextUtils.isEmpty(strActionRequiredDesc)) {
                    sbPostBody.append("&" + encode(kREQ_ActionRequired_Desc) + "=" + encode(strActionRequiredDesc));
                } else if (!TextUtils.isEmpty(strActionRequiredWhen)) {
                    sbPostBody.append("&" + encode(kREQ_ActionRequired_When) + "=" + encode(strActionRequiredWhen));
                }

                // A contact is added only when it has a CUID above 0 and a non-empty email;
                // otherwise it is ignored and the request falls back to intCCID.
                if ((oNewCustomerContact != null) && (oNewCustomerContact.CUID > 0) && (!TextUtils.isEmpty(oNewCustomerContact.EmailAddress))) {
                    sbPostBody.append("&" + encode(kREQ_CUID) + "=" + String.valueOf(oNewCustomerContact.CUID));
                    sbPostBody.append("&" + encode(kREQ_AddNewContact) + "=" + "true");
                    if (!TextUtils.isEmpty(oNewCustomerContact.EmailAddress)) {
                        sbPostBody.append("&" + encode(kREQ_EmailAddress) + "=" + encode(oNewCustomerContact.EmailAddress));
                    }
                    // Each optional contact field is appended only when non-empty, so blank fields
                    // are left out rather than sent as empty values.
                    if (!TextUtils.isEmpty(oNewCustomerContact.Telephone)) {
                        sbPostBody.append("&" + encode(kREQ_Telephone) + "=" + encode(oNewCustomerContact.Telephone));
                    }
                    if (!TextUtils.isEmpty(oNewCustomerContact.FirstName)) {
                        sbPostBody.append("&" + encode(kREQ_FirstName) + "=" + encode(oNewCustomerContact.FirstName));
                    }
                    if (!TextUtils.isEmpty(oNewCustomerContact.LastName)) {
                        sbPostBody.append("&" + encode(kREQ_LastName) + "=" + encode(oNewCustomerContact.LastName));
                    }
                    if (!TextUtils.isEmpty(oNewCustomerContact.Address1)) {
                        sbPostBody.append("&" + encode(kREQ_Address1) + "=" + encode(oNewCustomerContact.Address1));
                    }
                    if (!TextUtils.isEmpty(oNewCustomerContact.Address2)) {
                        sbPostBody.append("&" + encode(kREQ_Address2) + "=" + encode(oNewCustomerContact.Address2));
                    }
                    if (!TextUtils.isEmpty(oNewCustomerContact.Address3)) {
                        sbPostBody.append("&" + encode(kREQ_Address3) + "=" + encode(oNewCustomerContact.Address3));
                    }
                    if (!TextUtils.isEmpty(oNewCustomerContact.City)) {
                        sbPostBody.append("&" + encode(kREQ_City) + "=" + encode(oNewCustomerContact.City));
                    }
                    if (!TextUtils.isEmpty(oNewCustomerContact.County)) {
                        sbPostBody.append("&" + encode(kREQ_County) + "=" + encode(oNewCustomerContact.County));
                    }
                    if (!TextUtils.isEmpty(oNewCustomerContact.Postcode)) {
                        sbPostBody.append("&" + encode(kREQ_Postcode) + "=" + encode(oNewCustomerContact.Postcode));
                    }
                    if (!TextUtils.isEmpty(oNewCustomerContact.IntactPosition)) {
                        sbPostBody.append("&" + encode(kREQ_IntactPosition) + "=" + encode(oNewCustomerContact.IntactPosition));
                    }
                } else {
                    // The existing contact ID goes in the query string, not the body, and is sent
                    // whatever its value, including -1.
                    sbQueryString.append(encode(kREQ_CCID) + "=" + String.valueOf(intCCID));

                }

                final String strQuery = sbQueryString.toString();
                final String strBody = sbPostBody.toString();
                final HttpURLConnection moHTTPConn = createAPIMethodConnection(kMETHOD_URL, strQuery, oContext);
                // Headers must be set before connect, because HttpURLConnection rejects request
                // properties once connected.
                addDbxAuthenticationHeaders(moHTTPConn, oContext);

                // connect and provide output stream
                moHTTPConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // getBytes and the OutputStreamWriter below both use the platform default charset,
                // so the declared length matches the bytes written.
                moHTTPConn.setRequestProperty("Content-Length", String.valueOf(strBody.getBytes().length));
                moHTTPConn.connect();
                OutputStreamWriter out = new OutputStreamWriter(moHTTPConn.getOutputStream());
                out.write(strBody);
                out.flush();

                // read response from stream
                final StringBuilder sbResponse = cHTTPHelper.ReadHttpResponseStream(moHTTPConn);

                // depending on return code, and how json parsing went, return appropriate status
                if (moHTTPConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // The parse result decides success, so a 200 reply without a scnid still
                    // returns false.
                    blnSuccess = mParseResponse(TAG, "Send", sbResponse.toString(), oContext);

                } else {
                    // Any other status logs the code and sets Error to "Network Error"; no body is
                    // parsed.
                    mHandleURLConnectionResponseCode(TAG, "Send", oContext, moHTTPConn.getResponseCode());

                }
            }
        } catch (final Exception ex) {
            // Also covers failures inside the synchronized block; the lock is released as the
            // exception leaves it.
            mHandleException(cAddSalesCallNote.TAG, "Send", oContext, ex);
        }
        return blnSuccess;

    }



    /**
     * Parse the JSON response
     * @param oJSON the json data
     * @throws Exception  .
     */
    @Override
    public boolean ParseResponse(final JSONObject oJSON, final Context oContext) throws Exception {
        // Example: the reply {"scnid":7} with a SUCCESS code sets SCNID to 7 and returns true; any
        // other code returns false without reading the JSON.
        boolean blnHasID = false;
        if (mintErrorCode == eResultCodeEnumerator.SUCCESS.getEnumID()) {
            if (oJSON.has(kJSON_KEY_SCNID)) {
                SCNID = oJSON.getInt(kJSON_KEY_SCNID);
                blnHasID = true;
            } else {
                // The code reported success but no ID came back, so the call is still treated as
                // failed.
                mstrError = "No sales call note ID was returned";
            }
        }
        return blnHasID;
    }

    /*
    Example JSON results:
    {"scnid":7}
    */


    /*
    * Request parameter names
    */
    private static final String kREQ_Summary = "Summary";
    private static final String kREQ_Notes = "Notes";
    private static final String kREQ_SCNID = "SCNID";

    private static final String kREQ_CCID = "CCID";

    private static final String kREQ_CUID = "CUID";
    private static final String kREQ_ActionRequired = "ARequired";
    private static final String kREQ_ActionRequired_Desc = "AText";
    private static final String kREQ_ActionRequired_When = "AWhen";
    private static final String kREQ_SCHEDULE = "Scheduled";

    private static final String kREQ_AddNewContact = "AddNewContact";
    private static final String kREQ_EmailAddress = "EmailAddress";
    private static final String kREQ_Telephone = "Telephone";
    private static final String kREQ_FirstName = "FirstName";
    private static final String kREQ_LastName = "LastName";
    private static final String kREQ_Address1 = "Address1";
    private static final String kREQ_Address2 = "Address2";
    private static final String kREQ_Address3 = "Address3";
    private static final String kREQ_City = "City";
    private static final String kREQ_County = "County";
    private static final String kREQ_Postcode = "Postcode";
    private static final String kREQ_IntactPosition = "IntactPosition";

    /*
     * Define private constants for class use
     */
    private static final String kMETHOD_URL = "add-sales-call-note.aspx";



}
