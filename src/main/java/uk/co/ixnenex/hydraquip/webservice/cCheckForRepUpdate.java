/*
 * Asks the server through a SOAP call whether jobs, customers or orders need refreshing for a rep
 * since a given time, and exposes the answer in public fields. Send fills a request envelope read
 * from a raw resource, posts it, and passes the response to the inherited ParseResponse. The class
 * is also the SAX handler that mParseXML runs over the response text. The callbacks share
 * mstrParseStringXML as a text buffer: startElement clears it, characters appends to it, and
 * endElement copies it into the matching result field. Send resets every result field first, so
 * each call starts from a clean state.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.Date;

import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.sdk.cHTTPHelper;
import uk.co.ixnenex.sdk.xml.cXMLHelper;

public class cCheckForRepUpdate extends aRamtacWebserviceMethod {

    private static final String TAG = "cCheckForRepUpdate";

    // XML elements
    private static final String kXML_ELM_AEngineerID = "AEngineerID";
    private static final String kXML_ELM_AClientDateTime = "AClientDateTime";
    private static final String kXML_ELM_ErrorCode = "ErrorCode";
    private static final String kXML_ELM_ErrorMsg = "ErrorMsg";
    private static final String kXML_ELM_RefreshJobs = "RefreshJobs";
    private static final String kXML_ELM_RefreshCustomers = "RefreshCustomers";
    private static final String kXML_ELM_RefreshOrders = "RefreshOrders";
    private static final String kXML_ELM_ServerDate = "ServerDate";
    private static final String kXML_ELM_FaultString = "faultstring";

    /**
     * Holds the text of an ErrorMsg or faultstring element from the response; Send sets it to null
     * before each request, so the initial value only shows before the first call.
     */
    private String mstrErrorMsg = "Error";

    public String ErrorMsg() {
        return mstrErrorMsg;
    }

    /**
     * Returns true only when the HTTP status is 200, ParseResponse accepts the body and the parsed
     * error code is 0. HTTP failures and exceptions go to the inherited handlers before false is
     * returned.
     */
    public boolean Send(String strRepID, Date dtmLastUpdate, Context oContext) {
        try {
            // prepare the Soap Envelope
            setErrorMessage(null);
            // Starting at -1 rather than 0 means the == 0 test below passes only when the response
            // supplies an ErrorCode element of 0.
            setErrorCode(-1);
            mstrErrorMsg = null;
            RefreshJobs = false;
            RefreshCustomers = false;
            RefreshOrders = false;
            ServerDate = null;
            Document xmlSoapExecuteEnvelopeDocument = cXMLHelper.readDOMFromXMLResource(oContext,
                    R.raw.soap_check_for_rep_update);
            // Modify the xml text of the elements required
            Node oNode = xmlSoapExecuteEnvelopeDocument.getElementsByTagName(
                    kXML_ELM_AEngineerID).item(0);
            // item(0) takes the first match, so the resource must contain this element; a null
            // node would throw here and land in the catch at the end.
            oNode.setTextContent(strRepID);
            oNode = xmlSoapExecuteEnvelopeDocument.getElementsByTagName(
                    kXML_ELM_AClientDateTime).item(0);
            oNode.setTextContent(cServerTime.dateToString_ISO_Z(dtmLastUpdate));
            // write the DOM back to an XML string
            String stmXMLMessage = cXMLHelper.writeDOMToXMLString(xmlSoapExecuteEnvelopeDocument);
            HttpURLConnection oMethodCon =
                    aWebserviceMethod.createRamtacProxyMethodConnection(
                            "urn:IntactIntf-IIntact#CheckForRepUpdate", oContext, stmXMLMessage);
            oMethodCon.connect();
            OutputStreamWriter oSoapOutputSteamWriter =
                    new OutputStreamWriter(oMethodCon.getOutputStream());
            oSoapOutputSteamWriter.write(stmXMLMessage);
            oSoapOutputSteamWriter.flush();

            // The body is read before the status code is checked, so it has been consumed
            // whichever branch follows.
            StringBuilder oSoapServerResponse = cHTTPHelper.ReadHttpResponseStream(oMethodCon);

            if (oMethodCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                if (ParseResponse(TAG, "Send", oSoapServerResponse.toString(), oContext)) {
                    if (ErrorCode() == 0)
                        return true;
                    else
                        return false;
                } else {
                    return false;
                }
            } else {
                HandleURLConnectionResponseCode(this, TAG, "CheckForRepUpdate", oContext,
                        oMethodCon.getResponseCode());
                return false;
            }
        } catch (Exception e) {
            HandleException(this, TAG, "CheckForRepUpdate", oContext, e);
            return false;
        }
    }


    @Override
    protected boolean mParseXML(String stmXML, Context oContext) {
        try {
            // Parses with this object as content, entity and error handler. Any exception ends the
            // parse here, including the SAXException for a bad ServerDate or the
            // NumberFormatException from an empty ErrorCode.
            SAXParserFactory.newInstance().newSAXParser()
                    .parse(new InputSource(new StringReader(stmXML)), this);
        } catch (Exception e) {
            // With no server message, the exception goes to the general handler; once an ErrorMsg
            // or faultstring has been read, it is logged to analytics together with that message
            // instead.
            if (TextUtils.isEmpty(mstrErrorMsg))
                HandleException(this, TAG, "CheckForRepUpdate", oContext, e);
            else
                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "CheckForRepUpdate.mParseXML",
                                                               oContext, e, mstrErrorMsg);
            return false;
        }

        // Everything is ok.
        return true;
    }

    public boolean RefreshJobs = false;
    public boolean RefreshCustomers = false;
    public boolean RefreshOrders = false;
    public Date ServerDate = null;
    /**
     * Text buffer shared by the SAX callbacks; null means no text has arrived since the last
     * element start.
     */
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

        // Clearing on each start tag means only text after the most recent start tag is collected;
        // text a parent holds before a child element is dropped.
        mstrParseStringXML = null;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        // Append the text from the element to the result variable in the right format.
        if (mstrParseStringXML != null) {
            // SAX may split one element's text over several characters calls, for example "tr"
            // then "ue", so the pieces are joined rather than replaced.
            mstrParseStringXML = mstrParseStringXML + (new String(ch, start, length));
        } else {
            mstrParseStringXML = new String(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if (localName.equalsIgnoreCase(kXML_ELM_ErrorCode)) {
            // An ErrorCode with no text leaves the buffer null, and parseInt then throws, which
            // fails the whole parse, as does non-numeric text.
            setErrorCode(Integer.parseInt(mstrParseStringXML));
            mstrParseStringXML = null;
        } else if (localName.equalsIgnoreCase(kXML_ELM_ErrorMsg) ||
                   localName.equalsIgnoreCase(kXML_ELM_FaultString)) {
            mstrErrorMsg = mstrParseStringXML;
            mstrParseStringXML = null;
        } else if (localName.equalsIgnoreCase(kXML_ELM_RefreshJobs)) {
            // parseBoolean gives true only for "true" in any letter case; "1", "yes", null or an
            // empty element all give false.
            RefreshJobs = Boolean.parseBoolean(mstrParseStringXML);
            mstrParseStringXML = null;
        } else if (localName.equalsIgnoreCase(kXML_ELM_RefreshCustomers)) {
            RefreshCustomers = Boolean.parseBoolean(mstrParseStringXML);
            mstrParseStringXML = null;
        } else if (localName.equalsIgnoreCase(kXML_ELM_RefreshOrders)) {
            RefreshOrders = Boolean.parseBoolean(mstrParseStringXML);
            mstrParseStringXML = null;
        } else if (localName.equalsIgnoreCase(kXML_ELM_ServerDate)) {
            try {
                ServerDate = cServerTime.stringToDate_ISO_Z(mstrParseStringXML);
            } catch (ParseException e) {
                // Wrapping the ParseException as a SAXException aborts the parse, so mParseXML
                // returns false and ServerDate stays null.
                throw new SAXException("Error parsing date " + kXML_ELM_ServerDate, e);
            }
            mstrParseStringXML = null;
        }
    }

    @Override
    public void error(SAXParseException e) throws SAXException {
        // Records the line and message through setErrorMessage without throwing, so this callback
        // alone does not stop the parse; each later callback overwrites the earlier message.
        Log.e(TAG, "ERROR: [at " + e.getLineNumber() + "] ", e);
        setErrorMessage("ParseXML error: [at " + e.getLineNumber() + "] " + e.getMessage());
    }

    @Override
    public void fatalError(SAXParseException e) throws SAXException {
        Log.e(TAG, "FATAL_ERROR: [at " + e.getLineNumber() + "] ", e);
        setErrorMessage("ParseXML fatalError: [at " + e.getLineNumber() + "] " + e.getMessage());
    }

    @Override
    public void warning(SAXParseException e) throws SAXException {
        // Warnings are logged at error level and also replace the stored error message.
        Log.e(TAG, "WARNING: [at " + e.getLineNumber() + "] ", e);
        setErrorMessage("ParseXML warning: [at " + e.getLineNumber() + "] " + e.getMessage());
    }
}
