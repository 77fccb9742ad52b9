/*
 * Sends the CancelInventoryOrder SOAP request through the proxy connection and parses the reply
 * with itself as the SAX handler. It keeps the error code and error message the server returns.
 * GeneratePostBody fills a raw XML template with the engineer and order IDs, and Send posts it
 * only when that body is non-empty. Exceptions are written to the log and turned into text in this
 * class's own mstrError, and a failed connection gets a localized server-error string.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.sdk.cHTTPHelper;
import uk.co.ixnenex.sdk.xml.cXMLHelper;

public class cCancelInventoryOrder extends aRamtacWebserviceMethod {
    private final static String TAG = "cCancel.Inv.Order";

    /**
     * The overridden Error and ErrorCode read these private fields, so callers see the values set
     * in this file.
     */
    private String mstrError = null;
    @Override
    public String Error() {
        return mstrError;
    }

    private int mintErrorCode=-1;
    @Override
    public int ErrorCode() {
        return mintErrorCode;
    }

    private String mstrErrorMsg= null;
    public String ErrorMsg() {return mstrErrorMsg; }

    public boolean Send(final String strRepID, final String strOrderID, final Context oContext) {
        boolean blnReturn = false;
        // GeneratePostBody returns null after a template failure, with mstrError already set, and
        // then no request is made.
        String strPostBody = GeneratePostBody(strRepID, strOrderID, oContext);
        if (!TextUtils.isEmpty(strPostBody) ) {
            blnReturn = Send(strPostBody, oContext);
        }
        return blnReturn;
    }
    public boolean Send(String strPostBody, Context oContext) {
        boolean blnReturn = false;

        try {
            // Cleared first so a reply missing ErrorCode stays at -1 and earlier messages are not
            // reported again.
            mstrError = null;
            mintErrorCode = -1;
            mstrErrorMsg = null;

            // create a new connection to the Intact webservice API
            HttpURLConnection moNewConnection = aWebserviceMethod.createRamtacProxyMethodConnection("urn:IntactIntf-IIntact#CancelInventoryOrder",  oContext, strPostBody);
            moNewConnection.connect();

            OutputStreamWriter out = new OutputStreamWriter(moNewConnection.getOutputStream());
            out.write(strPostBody);
            out.flush();

            // read response from stream
            StringBuilder sbResponse = cHTTPHelper.ReadHttpResponseStream(moNewConnection);

            // depending on return code, and how xml parsing went, return appropriate status
            if (moNewConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // parse response as XML
                if (ParseResponse(TAG, "Send", sbResponse.toString(), oContext)) {
                    // Example: ErrorCode 0 returns true; a reply with ErrorCode 5, or with none at
                    // all, returns false, and any ErrorMsg text is left in mstrErrorMsg.
                    blnReturn = (mintErrorCode == 0);
                }
            } else {
                HandleURLConnectionResponseCode(this, TAG, "Send", oContext, moNewConnection.getResponseCode());
            }

        } catch (final ConnectException ex) {
            // Listed before the general catch so a server that cannot be reached gets the
            // localized text rather than the raw exception message.
            Log.e(TAG, "error", ex);
            mstrError = oContext.getString(R.string.frmX_server_error);
        } catch (final Exception ex) {
            Log.e(TAG, "error", ex);
            // Example: an exception with the message "timeout" gives "CancelInventoryOrder Error:
            // timeout".
            mstrError = "CancelInventoryOrder Error: " + ex.getMessage();
        }

        return blnReturn;

    }
    public String GeneratePostBody(final String strRepID, final String strOrderID, final Context oContext) {
        String strPostResult = null;
        try {
            Document oDoc = cXMLHelper.readDOMFromXMLResource(oContext, R.raw.soap_cancel_inventory_order);
            // item(0) picks the first matching element; a missing tag makes it null and the call
            // throws, so the method returns null.
            oDoc.getElementsByTagName(kXML_ELM_AEngineerID).item(0).setTextContent(strRepID);
            oDoc.getElementsByTagName(kXML_ELM_AOrderID).item(0).setTextContent(strOrderID);
            strPostResult = cXMLHelper.writeDOMToXMLString(oDoc);

        } catch (final Exception ex) {
            Log.e(TAG, "error", ex);
            mstrError = "CancelInventoryOrder Error: " + ex.getMessage();
        }

        return strPostResult;
    }

    @Override
    protected boolean mParseXML(String stmXML, Context oContext) {
        boolean blnSuccess = false;

        try {
            // create factory, and parser
            final SAXParserFactory oFactory = SAXParserFactory.newInstance();
            // do not resolve external entities from the response
            oFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            oFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            final SAXParser oParser = oFactory.newSAXParser();

            // parse file
            oParser.parse((new InputSource(new StringReader(stmXML))), this);

            // success
            blnSuccess = true;

        } catch (Exception ex) {
            // This catch only logs; mstrError changes during a parse only if one of the
            // parse-error callbacks below ran.
            Log.e(TAG, getClass().getSimpleName() + " Exception", ex);
            ex.printStackTrace();
        }
        return blnSuccess;
    }

    /*
     * parsing the XML
     */

    private static final String kXML_ELM_AEngineerID = "AEngineerID";
    private static final String kXML_ELM_AOrderID = "AOrderID";

    private static final String kXML_ELM_ErrorCode = "ErrorCode";
    private static final String kXML_ELM_ErrorMsg = "ErrorMsg";


    private String mstrParseStringXML;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        // Cleared at each start tag so whitespace before a child is not joined onto the child's
        // text.
        mstrParseStringXML = null;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        if (mstrParseStringXML != null) {
            // only apprend rest of string if there has already been a start

            // doing this because java may call this between other characters
            mstrParseStringXML = mstrParseStringXML + new String(ch, start, length);
        } else {
            mstrParseStringXML = new String(ch, start, length);
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if (localName.equalsIgnoreCase(kXML_ELM_ErrorCode)) {
            // Empty or non-numeric text throws NumberFormatException, which stops the parse and is
            // caught in mParseXML.
            mintErrorCode = Integer.parseInt(mstrParseStringXML);
            mstrParseStringXML = null;
        } else if (localName.equalsIgnoreCase(kXML_ELM_ErrorMsg)) {
            // Only ErrorMsg text is kept here; unlike cAcceptServiceJob, a SOAP faultstring
            // element is not read.
            mstrErrorMsg = mstrParseStringXML;
            mstrParseStringXML = null;
        }
    }

    @Override
    public void error(SAXParseException ex) throws SAXException {
        Log.e(TAG, "ERROR: [at " + ex.getLineNumber() + "] ", ex);
        // Each callback writes straight to mstrError without throwing, so the last problem
        // reported replaces any earlier message.
        mstrError = "ParseXML error: [at " + ex.getLineNumber() + "] " + ex.getMessage();
    }

    @Override
    public void fatalError(SAXParseException ex) throws SAXException {
        Log.e(TAG, "FATAL_ERROR: [at " + ex.getLineNumber() + "] ", ex);
        mstrError = "ParseXML fatalError: [at " + ex.getLineNumber() + "] " + ex.getMessage();
    }

    @Override
    public void warning(SAXParseException ex) throws SAXException {
        Log.e(TAG, "WARNING: [at " + ex.getLineNumber() + "] ", ex);
        mstrError = "ParseXML warning: [at " + ex.getLineNumber() + "] " + ex.getMessage();
    }

}
