/*
 * Gets an engineer's job list into the public Jobs list, either from a SOAP web service or from
 * the local job content provider. Download fills a raw XML request template, posts it, and on HTTP
 * 200 passes the body to the inherited ParseResponse together with the error-code check. mParseXML
 * runs a SAX parse with this object as the handler. A single text buffer collects element text.
 * Each "item" element opens a new cJobItem that receives every later SAX event until its end tag,
 * when it is added to Jobs. The ErrorCode and ErrorMsg elements fill the result fields read
 * through ErrorCode() and ErrorMsg().
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.cJob;
import uk.co.ixnenex.hydraquip.database.extended.cJobItem;
import uk.co.ixnenex.hydraquip.webservice.aRamtacWebserviceMethod;
import uk.co.ixnenex.hydraquip.webservice.aWebserviceMethod;
import uk.co.ixnenex.hydraquip.webservice.cServerTime;
import uk.co.ixnenex.sdk.cHTTPHelper;
import uk.co.ixnenex.sdk.xml.cXMLHelper;

public class cJobList extends aRamtacWebserviceMethod {
    private static final String TAG = "cJobList";

    private static final String kXML_ELM_AEngineerID = "AEngineerID";
    private static final String kXML_ELM_ALastDateTime = "ALastDateTime";
    private static final String kXML_ELM_ErrorCode = "ErrorCode";
    private static final String kXML_ELM_ErrorMsg = "ErrorMsg";
    /**
     * Job elements in the response are named "item". Element names are compared
     * case-insensitively.
     */
    private static final String kXML_ELM_TJob = "item";

    public static boolean JobListUpdateInProgress = false;
    public ArrayList<cJobItem> Jobs = new ArrayList<cJobItem>();
    /**
     * Holds local failures such as exception text. Error messages sent by the server go to
     * mstrErrorMsg instead.
     */
    private String mstrError;

    @Override
    public String Error() {
        return mstrError;
    }

    /**
     * A value of -1 means no ErrorCode element has been parsed yet. A response without one
     * therefore fails Download's check for zero.
     */
    private int mintErrorCode;

    @Override
    public int ErrorCode() {
        return mintErrorCode;
    }

    private String mstrErrorMsg;

    public String ErrorMsg() {
        return mstrErrorMsg;
    }

    private cJobItem moCurrentJob;

    private String mstrParseStringXML;
    private boolean mblnXMLParsed;

    /**
     * Returns true only when the HTTP status is 200, the XML parses, and the server's ErrorCode is
     * 0. In every other case it returns false.
     */
    public boolean Download(String strRepID, Date dtmLastUpdate, Context oContext) {
        try {
            // Results from an earlier call are reset so they cannot leak into this one.
            mstrError = null;
            mintErrorCode = -1;
            mstrErrorMsg = null;
            Jobs.clear();
            Document doc = cXMLHelper.readDOMFromXMLResource(oContext, R.raw.soap_get_job_list);
            // Fills the first AEngineerID and ALastDateTime elements of the template. If either
            // element is missing, the resulting exception is caught below.
            doc.getElementsByTagName(kXML_ELM_AEngineerID).item(0).setTextContent(strRepID);
            doc.getElementsByTagName(kXML_ELM_ALastDateTime).item(0).setTextContent(cServerTime.dateToString_ISO_Z(dtmLastUpdate));
            String strXML = cXMLHelper.writeDOMToXMLString(doc);

            // The SOAP action string selects the GetJobList operation. The same XML is also
            // written as the request body below.
            HttpURLConnection oHTTPConn = aWebserviceMethod.createRamtacProxyMethodConnection("urn:IntactIntf-IIntact#GetJobList", oContext, strXML);

            oHTTPConn.connect();

            OutputStreamWriter oWriter = new OutputStreamWriter(oHTTPConn.getOutputStream());

            oWriter.write(strXML);
            oWriter.flush();


            // The body is read before the status is checked, so it is read on both the success and
            // failure paths.
            StringBuilder strbResponse = cHTTPHelper.ReadHttpResponseStream(oHTTPConn);


            if (oHTTPConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String strResponse = strbResponse.toString();
                // For example, a well-formed reply with ErrorCode 3 returns false, leaving
                // mintErrorCode at 3 and mstrErrorMsg holding the server's text.
                return ParseResponse("cJobList", "Send", strResponse, oContext) && (mintErrorCode == 0);
            } else {
                // After the status code is passed on, this path falls through to return false.
                HandleURLConnectionResponseCode(this, "cJobList", "Send", oContext, oHTTPConn.getResponseCode());
            }
        } catch (Exception ex) {
            // Any exception while building, sending or reading ends up here. Only the message is
            // kept in mstrError.
            Log.e("cJobList", "error", ex);
            mstrError = "GetJobList Error: " + ex.getMessage();
            return false;
        }
        return false;
    }

    /**
     * Replaces Jobs with every row from the job content URI, each read by cJobItem.LoadFromCursor.
     * A null or empty cursor leaves Jobs empty.
     */
    public void LoadFromDB(ContentResolver oContentResolver) throws ParseException {
        Jobs.clear();

        Cursor oCursor = oContentResolver.query(cJob.kCONTENT_URI, null, null, null, null);
        if (oCursor != null && oCursor.getCount() > 0) {
            oCursor.moveToFirst();
            // A do-while works here because the count check guarantees at least one row and
            // moveToFirst has already placed the cursor on it.
            do {
                cJobItem oJob = new cJobItem();
                oJob.LoadFromCursor(oCursor);
                Jobs.add(oJob);
                oCursor.moveToNext();
            } while (!oCursor.isAfterLast());
        }


    }


    @Override
    protected boolean mParseXML(String stmXML, Context oContext) {
        Log.d(TAG, "ParseXML - start");
        boolean success = false;
        try {
            SAXParserFactory oSAXFactory = SAXParserFactory.newInstance();
            SAXParser oSAXParser = oSAXFactory.newSAXParser();
            // Reset before parsing and set again only in endDocument, so it is true only after the
            // parser reaches the end of the document.
            mblnXMLParsed = false;
            oSAXParser.parse(new InputSource(new StringReader(stmXML)), this);
            success = true;

        } catch (Exception ex) {
            Log.e(TAG, "ParseXML - Exception = " + ex.getLocalizedMessage());
            ex.printStackTrace();
        }
        if (success) {
            Log.d(TAG, "parse successful");
        } else {
            Log.d(TAG, "Parse failed");
        }

        Log.d(TAG, "ParseXML - end");
        return success;
    }


    /**
     * Clears Jobs at the start of every parse, so only items from this response remain.
     */
    public void startDocument() throws SAXException {
        super.startDocument();
        Jobs.clear();
    }

    public void startElement(
            String uri,
            String localName,
            String qName,
            Attributes attributes)
            throws SAXException {
        Log.d(TAG, "startElement - " + localName);
        super.startElement(uri, localName, qName, attributes);
        // The buffer is reset at every start tag, so it holds only text seen after the most recent
        // opening element. For <ErrorCode>0</ErrorCode>, the end tag sees "0".
        mstrParseStringXML = null;

        // Starts a new job at each item element. This call and the later events are forwarded to
        // it until its end tag.
        if (localName.equalsIgnoreCase(kXML_ELM_TJob)) moCurrentJob = new cJobItem();

        if (moCurrentJob != null)
            moCurrentJob.startElement(
                    uri,
                    localName,
                    qName,
                    attributes);

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        Log.d(TAG, "Character start and length " + start + " " + length);
        super.characters(ch, start, length);
        // The parser may deliver one text node in several chunks, so the pieces are joined rather
        // than overwritten.
        if (mstrParseStringXML != null)
            mstrParseStringXML += new String(ch, start, length);
        else
            mstrParseStringXML = new String(ch, start, length);

        if (moCurrentJob != null)
            moCurrentJob.characters(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        // The job receives the end event of its own "item" tag, with the current buffer, before it
        // is added to Jobs.
        if (moCurrentJob != null)
            moCurrentJob.endElement(uri, localName, qName, mstrParseStringXML);

        if (localName.equalsIgnoreCase(kXML_ELM_ErrorCode)) {
            // An empty or non-numeric ErrorCode makes parseInt throw. The exception escapes the
            // parser and mParseXML returns false.
            mintErrorCode = Integer.parseInt(mstrParseStringXML);
            mstrParseStringXML = null;
        } else if (localName.equalsIgnoreCase(kXML_ELM_ErrorMsg)) {
            mstrErrorMsg = mstrParseStringXML;
            mstrParseStringXML = null;
        } else if (localName.equalsIgnoreCase(kXML_ELM_TJob)) {
            Jobs.add(moCurrentJob);
            moCurrentJob = null;
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        mblnXMLParsed = true;
    }

    /**
     * These three handlers only log. Nothing is rethrown from them.
     */
    public void error(SAXParseException ex) throws SAXException {
        Log.e(TAG, "ERROR: [at " + ex.getLineNumber() + "] " + ex);
    }

    public void fatalError(SAXParseException ex) throws SAXException {
        Log.e(TAG, "FATAL_ERROR: [at " + ex.getLineNumber() + "] " + ex);
    }

    public void warning(SAXParseException ex) throws SAXException {
        Log.e(TAG, "WARNING: [at " + ex.getLineNumber() + "] " + ex);
    }
}
