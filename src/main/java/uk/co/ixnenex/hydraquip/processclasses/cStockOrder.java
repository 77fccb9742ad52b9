/*
 * Downloads the stock orders for one engineer and vehicle from a SOAP web service and parses the
 * reply with SAX into a list of cOrderItem, or loads the same list from the order content
 * provider. Download fills a SOAP template from a raw resource, posts it, and on HTTP 200 passes
 * the reply to mParseXML, with this object as the handler. Each TOrdres element becomes one order,
 * events inside it are forwarded to that order, and ErrorCode and ErrorMsg are kept for the
 * accessors. Orders is cleared at the start of each download, parse and database load.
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

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.cOrder;
import uk.co.ixnenex.hydraquip.database.extended.cOrderItem;
import uk.co.ixnenex.hydraquip.webservice.aWebserviceMethod;
import uk.co.ixnenex.sdk.cHTTPHelper;
import uk.co.ixnenex.sdk.xml.cXMLHelper;

public class cStockOrder extends DefaultHandler {

    /**
     * Static, so one value is shared by every instance and caller in the process.
     */
    public static boolean StockOrderUpdateInProgress = false;

    private static final String TAG = "cStockOrder";

    private static final String kXML_ELM_ErrorCode = "ErrorCode";
    private static final String kXML_ELM_ErrorMsg = "ErrorMsg";
    private static final String kXML_ELM_TOrdres = "TOrdres";
    private static final String kXML_ELM_AEngineerID = "AEngineerID";
    private static final String kXML_ELM_AVehicle = "AVehicle";

    private int mintErrorCode;
    private String mstrErrorMsg;

    private cOrderItem moCurrentOrder;

    public ArrayList<cOrderItem> Orders = new ArrayList<>();

    // Internal memory used for parsing XML
    private boolean mblnXMLParsed;
    /**
     * Set only by Download, to an HTTP status or exception text. It stays null when the reply had
     * status 200 and nothing threw.
     */
    private String mstrError;

    private String mstrParseStringXML;

    public String Error() { return mstrError; };
    public int ErrorCode() { return mintErrorCode; };
    public String ErrorMsg() { return mstrErrorMsg; };

    public boolean Download(String strRepID, String strVehicle, Context oContext) {
        Document oRequestXML;
        String strSOAPEnvelopeXML;
        HttpURLConnection oHttpConnection = null;
        try {
            mstrError = null;
            // Starts at -1 so that a reply without an ErrorCode element is not taken as success;
            // Download returns true only when ErrorCode parsed as 0.
            mintErrorCode = -1;
            mstrErrorMsg = null;
            Orders.clear();

            // Load SOAP envelop
            oRequestXML = cXMLHelper.readDOMFromXMLResource(oContext, R.raw.soap_get_stock_orders);

            // Update SOAP Envelop with request data
            oRequestXML.getElementsByTagName(kXML_ELM_AEngineerID).item(0).setTextContent(strRepID);
            // Only the first element of each name is filled. If the template lacks one, item(0) is
            // null, the call throws NullPointerException, and the catch below records it and
            // returns false.
            oRequestXML.getElementsByTagName(kXML_ELM_AVehicle).item(0).setTextContent(strVehicle);

            // Serialize SOAP Envelop
            strSOAPEnvelopeXML = cXMLHelper.writeDOMToXMLString(oRequestXML);

            // Create webrequest
            oHttpConnection = aWebserviceMethod.createRamtacProxyMethodConnection("urn:IntactIntf-IIntact#GetStockOrders", oContext, strSOAPEnvelopeXML);
            oHttpConnection.connect();

            // OutputStreamWriter without a charset uses the platform default one; flush pushes the
            // envelope out before the response is read.
            OutputStreamWriter wr = new OutputStreamWriter(oHttpConnection.getOutputStream());
            wr.write(strSOAPEnvelopeXML);
            wr.flush();

            StringBuilder sb = cHTTPHelper.ReadHttpResponseStream(oHttpConnection);

            // Check status
            if (oHttpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Process result
                if (this.mParseXML(sb.toString())) {
                    // A parsed reply still fails unless its ErrorCode was 0, e.g. ErrorCode 3
                    // returns false with the code and ErrorMsg left for the accessors. If parsing
                    // itself fails, Error stays null and false is returned.
                    return this.mintErrorCode == 0;
                }
            } else {
                // Update status
                this.mstrError = "GetStockOrders HTTP status: " + oHttpConnection.getResponseCode();
            }
        } catch (Exception e) {
            // Failures from a missing template element to a network error land here; the message
            // goes to Error and the method returns false.
            Log.e(TAG, "error", e);
            this.mstrError = "GetStockOrders Error: " + e.getMessage();
        }

        return false;
    }

    public void LoadFromDB(ContentResolver oContentResolver) throws ParseException {
        cOrderItem oOrder;
        Cursor oCursor;

        this.Orders.clear();

        oCursor = oContentResolver.query(cOrder.kCONTENT_URI, null, null, null, null);
        // A null cursor or one with no rows leaves Orders empty; otherwise each row becomes one
        // cOrderItem, in cursor order.
        if (oCursor != null && oCursor.moveToFirst()) {
            do {
                // Load from DB
                oOrder = new cOrderItem();
                oOrder.LoadFromCursor(oCursor);

                // Add to list
                this.Orders.add(oOrder);

                // Move to next
                oCursor.moveToNext();

            } while (!oCursor.isAfterLast());
        }
    }


    //region " XML Parser "

    private boolean mParseXML(String stmXML) {
        SAXParserFactory objSAXParserFactory = null;
        SAXParser objSAXParser = null;
        Boolean blnXMLParsed = false;

        Log.d(TAG, "ParseXML - start");

        try {
            // Create XML parser
            objSAXParserFactory = SAXParserFactory.newInstance();
            // A fresh parser is made per call with this object as the handler, so the callbacks
            // below write this instance's fields.
            objSAXParser = objSAXParserFactory.newSAXParser();

            // Set parser
            this.mblnXMLParsed = false;

            // Parse results
            objSAXParser.parse(new InputSource(new StringReader(stmXML)), this);

            // Check if XML has been successfully parsed
            blnXMLParsed = true;
        } catch (Exception ex) {
            // Also reached when endElement throws NumberFormatException for non-integer ErrorCode
            // text; orders parsed before the failure stay in Orders.
            Log.e(TAG, "ParseXML - Exception = " + ex.getLocalizedMessage());
            ex.printStackTrace();
        }

        if (blnXMLParsed)
            Log.d(TAG, "parse successful");
        else
            Log.d(TAG, "Parse failed");

        Log.d(TAG, "ParseXML - end");

        return blnXMLParsed;
    }

    // Never resolve external entities from the response
    @Override
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
        // Each publicId and systemId gets an empty source, so a referenced DTD or entity adds no
        // text to the parse.
        return new InputSource(new StringReader(""));
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();

        // Drops orders from an earlier parse on this instance; Download also clears the list
        // before sending.
        this.Orders.clear();
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qname, Attributes attr) throws SAXException {
        Log.d(TAG, "startElement - " + localName);

        super.startElement(namespaceURI, localName, qname, attr);

        // Each start tag discards the gathered text, so the buffer at an end tag holds only the
        // text since the most recent start tag.
        this.mstrParseStringXML = null;

        // Names match ignoring case; a TOrdres element opens a new order, which also receives this
        // start event just below.
        if (localName.equalsIgnoreCase(kXML_ELM_TOrdres)) {
            // Create new element
            this.moCurrentOrder = new cOrderItem();
        }

        // Pass on to items
        if (this.moCurrentOrder != null) {
            this.moCurrentOrder.startElement(namespaceURI, localName, qname, attr);
        }
    }

    @Override
    public void characters(char[] cBuffer, int start, int length) throws SAXException {
        Log.d(TAG, "Character start and length " + start + " " + length);

        super.characters(cBuffer, start, length);

        // The text of one node can arrive in several calls, so the pieces are joined.
        if (mstrParseStringXML != null)
            mstrParseStringXML = mstrParseStringXML + new String(cBuffer, start, length);
        else
            mstrParseStringXML = new String(cBuffer, start, length);

        // Pass on to items
        if (this.moCurrentOrder != null) {
            this.moCurrentOrder.characters(cBuffer, start, length);
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qname) throws SAXException {
        super.endElement(namespaceURI, localName, qname);

        // Pass on to items
        if (this.moCurrentOrder != null) {
            // The open order sees every end tag with the gathered text, including its own TOrdres
            // end tag, before it is stored.
            this.moCurrentOrder.endElement(namespaceURI, localName, qname, this.mstrParseStringXML);
        }

        if (localName.equalsIgnoreCase(kXML_ELM_ErrorCode)) {
            // Store Error Code
            this.mintErrorCode = Integer.parseInt(this.mstrParseStringXML);
            // Cleared so that an enclosing element's end tag does not reuse the error code's text.
            this.mstrParseStringXML = null;
        } else if (localName.equalsIgnoreCase(kXML_ELM_ErrorMsg)) {
            // Store Error Message
            this.mstrErrorMsg = mstrParseStringXML;
            this.mstrParseStringXML = null;
        } else if (localName.equalsIgnoreCase(kXML_ELM_TOrdres)) {
            // Save element
            this.Orders.add(this.moCurrentOrder);
            // Events after this point are no longer forwarded until the next TOrdres element
            // starts.
            this.moCurrentOrder = null;
        }
    }

    // SAX Document ends...
    @Override
    public void endDocument() throws SAXException {
        super.endDocument();

        this.mblnXMLParsed = true;
    }

    // Catch all
    @Override
    public void error(SAXParseException exception) throws SAXException {
        // Only logged, not rethrown, so a recoverable error does not stop the parse by itself.
        Log.e(TAG, "ERROR: [at " + exception.getLineNumber() + "] " + exception);
    }

    // Catch all
    @Override
    public void fatalError(SAXParseException exception) throws SAXException {
        // Logs without rethrowing; whether parsing goes on after a fatal error is left to the
        // parser.
        Log.e(TAG, "FATAL_ERROR: [at " + exception.getLineNumber() + "] " + exception);
    }

    // Catch all
    @Override
    public void warning(SAXParseException exception) throws SAXException {
        Log.e(TAG, "WARNING: [at " + exception.getLineNumber() + "] " + exception);
    }

    //endregion
}
