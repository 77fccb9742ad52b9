/*
 * Logs a user in through the user-auth web method, either with username and password (optionally
 * naming an account) or with a stored USID and auth key. Authenticate clears the public results,
 * sends a form-encoded POST under a static lock and passes an HTTP 200 body to the inherited
 * parser; ParseResponse then uses mintErrorCode to decide the outcome. Success needs a brand, USID
 * and auth key together, and otherwise the choose-account and two-factor flags plus the
 * multi-factor type tell the caller what to ask for next. Network exceptions become readable
 * messages in mstrError.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cBrand;
import uk.co.ixnenex.hydraquip.processclasses.cMultipleAccountResponse;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eResultCodeEnumerator;
import uk.co.ixnenex.sdk.api.eMultiFactorTypeEnumerator;
import uk.co.ixnenex.sdk.cHTTPHelper;

public class cUserAuthentication extends aWebserviceMethod {

    public cUserAuthentication() throws Exception {
        mstrError = null;
        USID = -1;
        AuthKey = null;
        User = null;
    }

    private static final String TAG = "cUserAuthentication";
    private static final String kMETHOD_URL = "user-auth.aspx";
    /**
     * Static, so all instances share one lock and only one login request runs at a time.
     */
    private static final Object moThreadingLock = new Object();
    private static final String kREQ_Username = "Uname";
    private static final String kREQ_Password = "Pword";
    private static final String kREQ_ChooseUSID = "ChooseUSID";
    private static final String kREQ_USID = "USID";
    private static final String kREQ_AuthKey = "AuthKey";
    /**
     * Keys read from the server's reply in ParseResponse.
     */
    private static final String kJSON_KEY_USER = "user";
    private static final String kJSON_KEY_USID = "usid";
    private static final String kJSON_KEY_AUTHKEY = "auth-key";
    private static final String kJSON_KEY_BRAND = "brand";
    private static final String kJSON_KEY_TFA_TYPE = "mfa2type";
    /**
     * True only after a success reply that yielded a positive brand id, a positive USID and a
     * non-empty auth key.
     */
    private boolean mblnAuthenticated = false;
    public boolean Authenticated() {
        return mblnAuthenticated;
    }
    /**
     * Set by ParseResponse when the server asks for an account choice; the offered accounts go
     * into the shared application data.
     */
    private boolean mblnChooseAccount;
    public boolean isChooseAccount() {
        return mblnChooseAccount;
    }
    /**
     * Set when the server requires a second factor; menumTFAType holds its kind only if the reply
     * named one.
     */
    private boolean mblnTFARequired;
    public boolean isTFARequired() {
        return mblnTFARequired;
    }
    /**
     * Public results, reset to -1 and null at the start of each Authenticate and filled by
     * ParseResponse.
     */
    public int USID;
    public String AuthKey;
    public cUser User;

    private eMultiFactorTypeEnumerator menumTFAType;

    public eMultiFactorTypeEnumerator getMultiFactorType()
    {
        return menumTFAType;
    }

    /**
     * Plain login: -1 for both USIDs and a null key select the username and password form.
     */
    public boolean Authenticate(String strRepID, String strPassword, Context oContext) {
        return Authenticate(strRepID, strPassword, -1, -1, null, oContext);
    }

    /**
     * Retry after a choose-account reply, sending the chosen USID as ChooseUSID alongside the
     * credentials.
     */
    public boolean Authenticate(String strRepID, String strPassword, int intChooseUSID, Context oContext) {
        return Authenticate(strRepID, strPassword, intChooseUSID, -1, null, oContext);
    }

    /**
     * Returns true only on HTTP 200 with a reply that ParseResponse accepts.
     */
    public boolean Authenticate(String strUsername, String strPassword, int intChooseUSID, int intUSID, String strAuthKey, Context oContext) {
        try {
            synchronized (moThreadingLock) {
                // clear data
                mintErrorCode = eResultCodeEnumerator.UNKNOWN.getEnumID();
                mstrError = null;
                mblnAuthenticated = false;
                USID = -1;
                AuthKey = null;
                User = null;
                // construct post body
                StringBuilder oPostBody = new StringBuilder();
                // authenticate with a stored auth key if given, otherwise with username and password
                if ((intUSID > 0) && !TextUtils.isEmpty(strAuthKey)) {
                    // Example: intUSID 12 with a non-empty key posts USID=12&AuthKey= followed by
                    // the encoded key, and the username and password are not sent.
                    oPostBody.append(encode(kREQ_USID)).append("=").append(intUSID);
                    oPostBody.append("&").append(encode(kREQ_AuthKey)).append("=").append(encode(strAuthKey));
                } else {
                    oPostBody.append(encode(kREQ_Username)).append("=").append(encode(strUsername));
                    oPostBody.append("&").append(encode(kREQ_Password)).append("=").append(encode(strPassword));
                    // ChooseUSID is added only for positive ids, so -1 leaves it out.
                    if (intChooseUSID > 0) {
                        oPostBody.append("&").append(encode(kREQ_ChooseUSID)).append("=").append(intChooseUSID);
                    }
                }
                // open connection, send request and wait for response
                HttpURLConnection iLoginConnection = aWebserviceMethod.createAPIMethodConnection(kMETHOD_URL, oPostBody.toString(), oContext);
                // The form content type must be set before connect, as headers are fixed once the
                // connection opens.
                iLoginConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                iLoginConnection.connect();
                // read in the response stream data and parse it
                StringBuilder strb = cHTTPHelper.ReadHttpResponseStream(iLoginConnection);
                if (iLoginConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    return mParseResponse("LoginAPI", "Send", strb.toString(), oContext);
                } else {
                    mHandleURLConnectionResponseCode(TAG, "Send", oContext, iLoginConnection.getResponseCode());
                    return false;
                }
            }
        } catch (SocketTimeoutException e) {
            // Timeouts, refused connections and unknown hosts each get their own message; the last
            // two come from string resources through oContext.
            Log.e(TAG, "error", e);
            mstrError = "Could not reach server. Connection timeout.";
            return false;
        } catch (ConnectException e) {
            Log.e(TAG, "error", e);
            mstrError = oContext.getString(R.string.frmX_server_error);
            return false;
        } catch (UnknownHostException e) {
            Log.e(TAG, "error", e);
            mstrError = oContext.getString(R.string.frmX_unknownhost_error);
            return false;
        } catch (Exception e) {
            Log.e(TAG, "error", e);
            mstrError = "Authenticate Error: " + e.getMessage();
            return false;
        }
    }

    @Override
    public boolean ParseResponse(JSONObject oJSON, Context oContext) throws Exception {

        // A success code alone is not enough: the brand id is stored through setXBID, then
        // mblnAuthenticated needs a positive brand id, USID and non-empty key, so a success reply
        // without a brand returns false.
        if (mintErrorCode == eResultCodeEnumerator.SUCCESS.getEnumID()) {
            if (oJSON.has(kJSON_KEY_USID)) {
                USID = oJSON.getInt(kJSON_KEY_USID);
            }
            if (oJSON.has(kJSON_KEY_AUTHKEY) && !TextUtils.isEmpty(oJSON.getString(kJSON_KEY_AUTHKEY))) {
                AuthKey = oJSON.getString(kJSON_KEY_AUTHKEY);
            }
            int intXBID = 0;
            if (oJSON.has(kJSON_KEY_BRAND) && !TextUtils.isEmpty(oJSON.getString(kJSON_KEY_BRAND))) {
                intXBID = cBrand.fromJson(oJSON.getString(kJSON_KEY_BRAND)).getXBID();
                setXBID(intXBID, oContext);
            }
            if ((intXBID > 0) && (USID > 0) && !TextUtils.isEmpty(AuthKey))
                mblnAuthenticated = true;
            return mblnAuthenticated;
        } else {
            // These two cases are compared against the SDK's result codes using the same
            // mintErrorCode.
            if (mintErrorCode == uk.co.ixnenex.sdk.api.eResultCodeEnumerator.CHOOSE_ACCOUNT.getEnumID()) {
                // The whole reply is serialised again and parsed into the account list, which is
                // handed to the shared application data.
                cMultipleAccountResponse response = cMultipleAccountResponse.fromJson(oJSON.toString());
                cApplicationData.sharedApplicationData(oContext).setAccounts(response.getAccounts());
                mblnChooseAccount = true;
            } else if (mintErrorCode == uk.co.ixnenex.sdk.api.eResultCodeEnumerator.TFA_REQUIRED.getEnumID()) {
                mblnTFARequired = true;
                if (oJSON.has(kJSON_KEY_TFA_TYPE)) {
                    menumTFAType = eMultiFactorTypeEnumerator.getByEnumID((oJSON.getInt(kJSON_KEY_TFA_TYPE)));
                }
            }
            // Every non-success code returns false, including choose-account and two-factor, so
            // callers must check those flags.
            return false;
        }
    }
}
