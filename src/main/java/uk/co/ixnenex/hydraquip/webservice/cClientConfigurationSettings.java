/*
 * Fetches two client configuration values, the job list day count and the prospect email, from the
 * server through a SOAP call and saves the non-empty ones on the shared user.
 * GetClientConfigurationSettings posts an unmodified envelope read from a raw resource and hands
 * the response to the inherited ParseResponse. This object is also the SAX handler that mParseXML
 * runs, collecting element text in mstrParseStringXML between startElement, characters and
 * endElement. GetClientConfigurationSettingsAsync runs the same call on a new thread, and failures
 * are described in mstrError, which Error() returns.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.sdk.cHTTPHelper;
import uk.co.ixnenex.sdk.xml.cXMLHelper;

public class cClientConfigurationSettings extends aRamtacWebserviceMethod {

    private static final String kXML_ELM_JOBLISTXDAYS = "JobListXDays";
    private static final String kXML_ELM_ProspectEmail = "ProspectEmail";

    private static final String TAG = "cClientConfig.Settings";

    private String mstrJobListXDays = null;
    private String mstrProspectEmail = null;
    /**
     * Cleared at the start of each synchronous call and filled by the exception catches or the SAX
     * error callbacks.
     */
    private String mstrError = null;

    public String JobListXDays() {
        return mstrJobListXDays;
    }

    public String ProspectEmail() {
        return mstrProspectEmail;
    }

    @Override
    public String Error() {
        return mstrError;
    }

    /**
     * Does nothing when checkConnectivity reports no network; otherwise it starts a thread and
     * returns at once, discarding the boolean result, so callers can read the outcome from the
     * getters or the shared user only after the thread finishes.
     */
    public void GetClientConfigurationSettingsAsync(final Context oContext) {
        // Check that the phone is connected to a network
        if (!cApplicationData.checkConnectivity(oContext))
            return;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    GetClientConfigurationSettings(oContext);
                } catch (Exception e) {
                    // Only exceptions escaping the call reach here; failures the call handles
                    // itself are left in mstrError.
                    cApplicationData.LogExceptionInGoogleAnalytics(TAG,
                                                                   "GetClientConfigurationSettingsAsync", oContext, e);
                }
            }
        });
        thread.start();
    }

    /**
     * Returns true on HTTP 200 when ParseResponse accepts the body, with no error code check.
     * Timeouts, refused connections and unknown hosts map to specific messages, and any other
     * exception to a generic one.
     */
    public boolean GetClientConfigurationSettings(Context oContext) {
        try {
            // Resetting first keeps values from a previous call from being saved again when this
            // response omits them.
            mstrJobListXDays = null;
            mstrProspectEmail = null;
            mstrError = null;
            // prepare the Soap Envelope
            Document xmlSoapExecuteEnvelopeDocument = cXMLHelper.readDOMFromXMLResource(oContext,
                    R.raw.soap_get_clientconfigurationsettings);
            String stmXMLMessage = cXMLHelper.writeDOMToXMLString(xmlSoapExecuteEnvelopeDocument);
            HttpURLConnection oMethodCon =
                    aWebserviceMethod.createRamtacProxyMethodConnection(
                            "urn:IntactIntf-IIntact#ClientConfigurationSettings", oContext,
                            stmXMLMessage);
            oMethodCon.connect();
            OutputStreamWriter oSoapOutputSteamWriter =
                    new OutputStreamWriter(oMethodCon.getOutputStream());
            oSoapOutputSteamWriter.write(stmXMLMessage);
            oSoapOutputSteamWriter.flush();
            StringBuilder oSoapServerResponse = cHTTPHelper.ReadHttpResponseStream(oMethodCon);

            if (oMethodCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                if (ParseResponse(TAG, "Send", oSoapServerResponse.toString(), oContext)) {
                    // isEmpty treats null and "" alike, so a missing or empty element leaves the
                    // stored user setting untouched.
                    if (!TextUtils.isEmpty(mstrProspectEmail))
                        cUser.SharedUser(oContext).setProspectEmail(mstrProspectEmail, oContext);
                    if (!TextUtils.isEmpty(mstrJobListXDays))
                        cUser.SharedUser(oContext).setJobListXDays(mstrJobListXDays, oContext);

                    return true;
                } else
                    return false;
            } else {
                HandleURLConnectionResponseCode(this, TAG, "Send", oContext,
                        oMethodCon.getResponseCode());
                return false;
            }
        } catch (SocketTimeoutException e) {
            // The specific exception types must come before the general Exception catch, which
            // would otherwise take them.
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
        } catch (Exception ex) {
            Log.e(TAG, "error", ex);
            mstrError = "ClientConfigurationSettings Error: " + ex.getMessage();
            return false;
        }
    }

    @Override
    protected boolean mParseXML(String stmXML, Context oContext) {
        try {
            SAXParserFactory.newInstance().newSAXParser()
                    .parse(new InputSource(new StringReader(stmXML)), this);
        } catch (Exception ex) {
            // Unlike the error callbacks, this path only logs; mstrError keeps whatever the
            // callbacks wrote.
            Log.e(TAG, getClass().getSimpleName() + " Exception", ex);
            ex.printStackTrace();
            return false;
        }

        // Everything is ok.
        return true;
    }

    private String mstrParseStringXML;

    // Never load external entities referenced by the server response
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        // An empty source makes every external entity expand to nothing instead of being fetched.
        return new InputSource(new StringReader(""));
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes)
            throws SAXException {

        super.startElement(uri, localName, name, attributes);

        // Clearing on each start tag means only text after the most recent start tag is collected
        // for the element that ends next.
        mstrParseStringXML = null;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        // Append the text from the element to the result variable in the right format.
        if (mstrParseStringXML != null)
            mstrParseStringXML = mstrParseStringXML + (new String(ch, start, length));
        else
            mstrParseStringXML = new String(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if (localName.equalsIgnoreCase(kXML_ELM_JOBLISTXDAYS)) {
            // Values are kept as raw strings; JobListXDays is not checked as a number here.
            mstrJobListXDays = mstrParseStringXML;
            mstrParseStringXML = null;
        } else if (localName.equalsIgnoreCase(kXML_ELM_ProspectEmail)) {
            mstrProspectEmail = mstrParseStringXML;
            mstrParseStringXML = null;
        }
    }

    @Override
    public void error(SAXParseException e) throws SAXException {
        Log.e(TAG, "ERROR: [at " + e.getLineNumber() + "] ", e);
        // Writes mstrError directly without throwing, so a later callback replaces the message.
        mstrError = "ParseXML error: [at " + e.getLineNumber() + "] " + e.getMessage();
    }

    @Override
    public void fatalError(SAXParseException e) throws SAXException {
        Log.e(TAG, "FATAL_ERROR: [at " + e.getLineNumber() + "] ", e);
        mstrError = "ParseXML fatalError: [at " + e.getLineNumber() + "] " + e.getMessage();
    }

    @Override
    public void warning(SAXParseException e) throws SAXException {
        Log.e(TAG, "WARNING: [at " + e.getLineNumber() + "] ", e);
        mstrError = "ParseXML warning: [at " + e.getLineNumber() + "] " + e.getMessage();
    }
}
