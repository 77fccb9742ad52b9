/*
 * Builds a list of stock level items, either by SAX parsing a product XML file from the app's
 * assets or by reading every row of the stock level content provider. The object is itself the
 * parser's handler: a StockLevel element starts a new cStockLevelItem, every event inside it is
 * forwarded to that item, and the item is appended to StockLevels when its element closes.
 * ErrorCode and ErrorMsg elements anywhere in the document are kept for the accessors. StockLevels
 * is cleared at the start of each parse and each database load.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import uk.co.ixnenex.hydraquip.database.extended.cStockLevelItem;

public class cStockLevelList extends DefaultHandler {

    private static final String TAG = "cStockLevelList";

    private static final String PRODUCTS_XML = "ProductList.xml";
    /**
     * The exact number of rows the provider must hold for IsStockLevelsAvailable to report the
     * stock levels as loaded.
     */
    private static final int kPRODUCTS_COUNT = 2234;

    private static final String kXML_ELM_ErrorCode = "ErrorCode";
    private static final String kXML_ELM_ErrorMsg = "ErrorMsg";
    private static final String kXML_ELM_TStockLevel = "StockLevel";

    private int mintErrorCode;
    private String mstrErrorMsg;

    /**
     * The item for the StockLevel element currently open, or null between such elements; it
     * decides whether parser events are forwarded.
     */
    private cStockLevelItem moCurrentStockLevel;

    public ArrayList<cStockLevelItem> StockLevels = new ArrayList<cStockLevelItem>();

    // Internal memory used for parsing XML
    private boolean mblnXMLParsed;
    private String mstrError;

    /**
     * Text gathered since the most recent start tag. It is reset at each startElement and handed
     * to the item and the error fields at endElement.
     */
    private String mstrParseStringXML;

    public String Error() { return mstrError; };
    public int ErrorCode() { return mintErrorCode; };
    public String ErrorMsg() { return mstrErrorMsg; };

    public boolean LoadProductsFromAssets(Context oContext, ContentResolver oContentResolver) throws IOException {

        // The asset is read whole into a string and parsed in memory; the result is true when
        // parsing finished without an exception.
        String stmXML = cApplicationData.SharedInstance().GetFileContentsFromAssetsFolder(oContext, PRODUCTS_XML);
        return mParseXML(stmXML);
    }

    public void LoadFromDB(ContentResolver oContentResolver) throws ParseException {
        cStockLevelItem oStockLevel;
        Cursor oCursor;

        this.StockLevels.clear();

        oCursor = oContentResolver.query(cStockLevelItem.kCONTENT_URI, null, null, null, null);
        // A null cursor or one with no rows leaves StockLevels empty; otherwise each row becomes
        // one item, in cursor order.
        if (oCursor != null && oCursor.moveToFirst()) {
            do {
                // Load from DB
                oStockLevel = new cStockLevelItem();
                oStockLevel.loadFromCursor(oCursor);

                // Add to list
                this.StockLevels.add(oStockLevel);

                // Move to next
                oCursor.moveToNext();

            } while (!oCursor.isAfterLast());
        }
    }

    public boolean IsStockLevelsAvailable(ContentResolver oContentResolver) throws ParseException {
        Cursor oCursor = oContentResolver.query(cStockLevelItem.kCONTENT_URI, null, null, null, null);

        // This tests equality, not a minimum: with 2233 or 2235 rows it returns false, and a null
        // cursor also gives false.
        return oCursor != null && oCursor.getCount() == kPRODUCTS_COUNT;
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
            // A fresh factory and parser are made per call, with this object as the handler, so
            // the callbacks below fill this instance's fields.
            objSAXParser = objSAXParserFactory.newSAXParser();

            // Set parser
            this.mblnXMLParsed = false;

            // Parse results
            objSAXParser.parse(new InputSource(new StringReader(stmXML)), this);

            // Check if XML has been successfully parsed
            blnXMLParsed = true;
        } catch (Exception ex) {
            // Any parse failure lands here and makes the method return false. That includes a
            // NumberFormatException from endElement when the ErrorCode text is not an integer.
            // Items parsed before the failure stay in StockLevels.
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

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();

        // Drops results of an earlier parse, so calling LoadProductsFromAssets twice does not
        // duplicate items.
        this.StockLevels.clear();
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qname, Attributes attr) throws SAXException {
        Log.d(TAG, "startElement - " + localName);

        super.startElement(namespaceURI, localName, qname, attr);

        // Each start tag discards the gathered text, so at a parent's end tag the buffer holds
        // only the text since its last child's start tag.
        this.mstrParseStringXML = null;

        // Names are compared ignoring case; the new item also receives this start event, just
        // below.
        if (localName.equalsIgnoreCase(kXML_ELM_TStockLevel)) {
            // Create new element
            this.moCurrentStockLevel = new cStockLevelItem();
        }

        // Pass on to items
        if (this.moCurrentStockLevel != null) {
            this.moCurrentStockLevel.startElement(namespaceURI, localName, qname, attr);
        }
    }

    @Override
    public void characters(char[] cBuffer, int start, int length) throws SAXException {
        Log.d(TAG, "Character start and length " + start + " " + length);

        super.characters(cBuffer, start, length);

        // SAX may deliver one text node in several characters calls, so pieces are appended rather
        // than replacing the buffer.
        if (mstrParseStringXML != null)
            mstrParseStringXML = mstrParseStringXML + new String(cBuffer, start, length);
        else
            mstrParseStringXML = new String(cBuffer, start, length);

        // Pass on to items
        if (this.moCurrentStockLevel != null) {
            this.moCurrentStockLevel.characters(cBuffer, start, length);
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qname) throws SAXException {
        super.endElement(namespaceURI, localName, qname);

        // Pass on to items
        if (this.moCurrentStockLevel != null) {
            // The open item sees every end tag with the gathered text, including its own
            // StockLevel end tag, before it is stored.
            this.moCurrentStockLevel.endElement(namespaceURI, localName, qname, this.mstrParseStringXML);
        }

        if (localName.equalsIgnoreCase(cStockLevelList.kXML_ELM_ErrorCode)) {
            // Store Error Code
            this.mintErrorCode = Integer.parseInt(this.mstrParseStringXML);
            // Cleared so that an enclosing element's end tag does not reuse the error code's text.
            this.mstrParseStringXML = null;
        } else if (localName.equalsIgnoreCase(cStockLevelList.kXML_ELM_ErrorMsg)) {
            // Store Error Message
            this.mstrErrorMsg = mstrParseStringXML;
            this.mstrParseStringXML = null;
        } else if (localName.equalsIgnoreCase(kXML_ELM_TStockLevel)) {
            // Save element
            this.StockLevels.add(this.moCurrentStockLevel);
            // Events after this point are no longer forwarded until the next StockLevel element
            // starts.
            this.moCurrentStockLevel = null;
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
        // Recoverable errors and warnings are only logged, not rethrown, so they do not stop the
        // parse by themselves.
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
