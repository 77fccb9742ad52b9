/*
 * Sends the AcceptServiceJob SOAP request through the proxy connection and acts as its own SAX
 * handler for the reply. GeneratePostBody fills a raw XML template with the engineer, job and
 * action IDs. Send resets the result fields, posts the body and, on HTTP 200, hands the text to
 * ParseResponse. While parsing, startElement clears a text buffer, characters fills it, and
 * endElement copies it into the date-time, error code or error message field. Send returns true
 * only when parsing succeeds and the error code read from the reply is 0.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.sdk.cHTTPHelper;
import uk.co.ixnenex.sdk.xml.cXMLHelper;

public class cAcceptServiceJob extends aRamtacWebserviceMethod {
    private final static String TAG = "cAccept.Ser.Job";

    private String mstrErrorMsg= null;
    public String ErrorMsg() {
        return mstrErrorMsg;
    }

    private String mstrResponseString = null;
    public String ResponseString() {
        // The header is always prepended; until a 200 response has been read the field is null, so
        // the result ends in the text "null".
        return "\nResponse\n===========\n" + mstrResponseString;
    }

    private String mstrDateTime;
    public String DateTime() {
        return mstrDateTime;
    }


    /**
     * Builds the body and posts it in one step; GeneratePostBody returns null if the template
     * could not be filled.
     */
    public boolean Send(final String strRepID, final String strServiceJobNo, final String strActionID, final Context oContext) {
        return Send(GeneratePostBody(strRepID, strServiceJobNo, strActionID, oContext), oContext);
    }

    public boolean Send(String strPostBody, Context oContext) {
        boolean blnReturn = false;

        try {
            // The date, the messages and the code are cleared first, with the code set to -1, so a
            // reply with no ErrorCode element cannot count as success.
            mstrDateTime = null;
            setErrorMessage(null);
            setErrorCode(-1);
            mstrErrorMsg = null;

            // create a new connection to the Intact webservice API
            HttpURLConnection moNewConnection = aWebserviceMethod.createRamtacProxyMethodConnection("urn:IntactIntf-IIntact#AcceptServiceJob", oContext, strPostBody);
            moNewConnection.connect();

            OutputStreamWriter out = new OutputStreamWriter(moNewConnection.getOutputStream());
            out.write(strPostBody);
            // Flushing pushes the whole body to the connection before the response is read.
            out.flush();

            // read response from stream
            StringBuilder sbResponse = cHTTPHelper.ReadHttpResponseStream(moNewConnection);

            // depending on return code, and how xml parsing went, return appropriate status
            if (moNewConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // read response stream into string
                mstrResponseString = sbResponse.toString();

                // parse response as XML
                if (ParseResponse(TAG, "Send", mstrResponseString, oContext)) {
                    // Example: a reply whose ErrorCode element holds 3 parses fine but returns
                    // false; only 0 returns true.
                    blnReturn = (ErrorCode() == 0);
                }
            } else {
                // For a non-200 status the body that was read is not parsed, and the status code
                // is passed to the inherited handler.
                HandleURLConnectionResponseCode(this, TAG, "AcceptServiceJob", oContext, moNewConnection.getResponseCode());
            }

        } catch (final Exception ex) {
            HandleException(this, TAG,"AcceptServiceJob", oContext, ex);
        }

        return blnReturn;
    }
    public String GeneratePostBody(String strRepID, String strServiceJobNo, String strActionID, Context oContext) {
        String strPostResult = null;
        try {
            Document oDoc = cXMLHelper.readDOMFromXMLResource(oContext, R.raw.soap_accept_service_job);
            // item(0) takes the first matching element in the template; if the tag is absent it
            // returns null, the call throws, and the method returns null once the exception is
            // handled.
            oDoc.getElementsByTagName(kXML_ELM_AEngineerID).item(0).setTextContent(strRepID);
            oDoc.getElementsByTagName(kXML_ELM_AJobNumber).item(0).setTextContent(strServiceJobNo);
            oDoc.getElementsByTagName(kXML_ELM_AActionID).item(0).setTextContent(strActionID);
            strPostResult = cXMLHelper.writeDOMToXMLString(oDoc);

        } catch (final Exception ex) {
            HandleException(this, TAG, "AcceptServiceJob", oContext, ex);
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
            // A non-empty mstrErrorMsg means an ErrorMsg or faultstring element was read before
            // the failure, so the server's text is logged along with the exception.
            if (TextUtils.isEmpty(mstrErrorMsg)) {
                // not a fault from the SOAP
                HandleException(this, TAG, "AcceptServiceJob", oContext, ex);
            } else {
                // got a fault in the SOAP
                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "AcceptServiceJob.mParseXML", oContext, ex, mstrErrorMsg);
            }

            // Whichever branch ran, ErrorMsg then reports the generic parse failure instead of the
            // server text.
            mstrErrorMsg = "Failed to parse XML";

        }
        return blnSuccess;
    }

    /*
     * parsing the XML
     */

    private static final String kXML_ELM_AEngineerID = "AEngineerID";
    private static final String kXML_ELM_AJobNumber = "AJobNumber";
    private static final String kXML_ELM_AActionID = "ActionID";

    private static final String kXML_ELM_ErrorCode = "ErrorCode";
    private static final String kXML_ELM_ErrorMsg = "ErrorMsg";
    private static final String kXML_ELM_DateTime = "AcceptDateTime";
    private static final String kXML_ELM_FaultString = "faultstring";

    /**
     * Holds the text of the element being read; it is cleared at each start tag and after each
     * captured end tag.
     */
    private String mstrParseStringXML;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        // Clearing at every start tag stops whitespace or text seen before a child element from
        // being joined onto that child's value.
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

        if (localName.equalsIgnoreCase(kXML_ELM_DateTime)) {
            mstrDateTime = mstrParseStringXML;
            mstrParseStringXML = null;
        } else if (localName.equalsIgnoreCase(kXML_ELM_ErrorCode)) {
            // Example: <ErrorCode>0</ErrorCode> stores 0. An empty or non-numeric element makes
            // parseInt throw NumberFormatException, which ends the parse and lands in the catch of
            // mParseXML.
            setErrorCode(Integer.parseInt(mstrParseStringXML));
            mstrParseStringXML = null;
        } else if ((localName.equalsIgnoreCase(kXML_ELM_FaultString)) || (localName.equalsIgnoreCase(kXML_ELM_ErrorMsg))) {
            mstrErrorMsg = mstrParseStringXML;
            mstrParseStringXML = null;
        }
    }

    @Override
    public void error(SAXParseException ex) throws SAXException {
        Log.e(TAG, "ERROR: [at " + ex.getLineNumber() + "] ", ex);
        // These callbacks record the problem with its severity and line without throwing; each
        // call replaces the previous message.
        setErrorMessage("ParseXML error: [at " + ex.getLineNumber() + "] " + ex.getMessage());
    }

    @Override
    public void fatalError(SAXParseException ex) throws SAXException {
        Log.e(TAG, "FATAL_ERROR: [at " + ex.getLineNumber() + "] ", ex);
        setErrorMessage("ParseXML fatalError: [at " + ex.getLineNumber() + "] " + ex.getMessage());
    }

    @Override
    public void warning(SAXParseException ex) throws SAXException {
        Log.e(TAG, "WARNING: [at " + ex.getLineNumber() + "] ", ex);
        setErrorMessage("ParseXML warning: [at " + ex.getLineNumber() + "] " + ex.getMessage());
    }

}
