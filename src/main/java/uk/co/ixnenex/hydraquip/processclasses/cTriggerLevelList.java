/*
 * Keeps an in-memory list of per-product trigger levels that is filled in one of two ways: from
 * the trigger level content provider table by LoadTriggerLevels, or by SAX-parsing the
 * TriggerLevelList.xml asset, with this object acting as its own parse handler.
 * IsTriggerLevelListAvailable compares the table's row count with a fixed expected count, so a
 * caller can choose between the table and the asset. During a parse, startElement creates a new
 * item at each triggerlevel element and forwards every later element event and character chunk to
 * it, and endElement appends it when that element closes. GetTriggerLevelForProduct then searches
 * whichever list was loaded last.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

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

import uk.co.ixnenex.hydraquip.database.cTriggerLevel;
import uk.co.ixnenex.hydraquip.database.extended.cTriggerLevelItem;

public class cTriggerLevelList extends DefaultHandler
{
    private static final String TAG = "cTriggerLevelList";
    /**
     * Both loaders clear this list first, so it holds only the result of the most recent load.
     */
    public ArrayList<cTriggerLevelItem> TriggerLevels;
    /**
     * Text gathered since the last start tag; it is appended to on each characters call because
     * SAX may split one text node across several calls.
     */
    private String mstrParseStringXML = null;
    private static final String XML_ELM_TRIGGER = "triggerlevel";
    /**
     * Not reset after its element closes, so events after one triggerlevel element still reach
     * that item until the next triggerlevel start replaces it.
     */
    private cTriggerLevelItem moCurrentTriggerLevel;
    private static final String TRIGGER_LEVELS_XML = "TriggerLevelList.xml";
    /**
     * IsTriggerLevelListAvailable returns true only when the table holds exactly this many rows;
     * any other count, higher or lower, counts as incomplete.
     */
    private static final int kTRIGGER_LEVEL_COUNT = 2234;

    public cTriggerLevelList()
    {
        TriggerLevels = new ArrayList<cTriggerLevelItem>();
    }

    public void LoadTriggerLevels( ContentResolver oContentResolver )
    {
        // Any exception while querying or reading is only logged, and the list keeps the items
        // added before it.
        try
        {
            TriggerLevels.clear();

            Cursor oCur = oContentResolver.query( cTriggerLevel.kCONTENT_URI, null, null, null, null );
            if ( oCur != null )
            {
                oCur.moveToFirst();

                do
                {
                    cTriggerLevelItem oItem = new cTriggerLevelItem();
                    oItem.LoadFromCursor( oCur );
                    TriggerLevels.add( oItem );
                    // Continue the loop
                    oCur.moveToNext();
                }
                while ( !oCur.isAfterLast() );
            }
        }
        catch ( Exception err )
        {
            Log.d( TAG, "Exception " + err.getLocalizedMessage() );
        }
    }

    //Checks whether the stored trigger level table holds the complete list
    public boolean IsTriggerLevelListAvailable( ContentResolver oContentResolver ) throws ParseException
    {
        // A null cursor from the provider gives false.
        Cursor oCur = oContentResolver.query( cTriggerLevel.kCONTENT_URI, null, null, null, null );
        return oCur != null && oCur.getCount() == kTRIGGER_LEVEL_COUNT;
    }

    //Loads Trigger levels from XML file
    public boolean LoadTriggerLevelsFromAssets( Context oContext, ContentResolver oContentResolver )
    {
        try
        {
            // Reads the whole asset into one string; a failure there is logged and reported as
            // false.
            String strXML = cApplicationData.SharedInstance().GetFileContentsFromAssetsFolder( oContext, TRIGGER_LEVELS_XML );
            return mParseXML( strXML );
        }
        catch ( Exception e )
        {
            Log.d( TAG, "Unable to load trigger levels from XML" );
        }
        return false;
    }

    //Parse XML for trigger levels
    private boolean mParseXML( String stmXML )
    {
        Log.d( TAG, "ParseXML - start" );

        boolean blnSuccess = false;
        try
        {
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            SAXParser saxParser = saxParserFactory.newSAXParser();
            // Passing this as the handler drives the callbacks below, and startDocument clears
            // TriggerLevels first, so a completed parse replaces a list loaded from the table.
            saxParser.parse( new InputSource( new StringReader( stmXML ) ), this );
            // Reached only when parse returns without throwing; any exception leaves the result
            // false.
            blnSuccess = true;
        }
        catch ( Exception err )
        {
            Log.e( TAG, "ParseXML - Exception = " + err.getLocalizedMessage() );
            err.printStackTrace();
        }

        if ( blnSuccess )
            Log.d( TAG, "parse successful" );
        else
            Log.d( TAG, "Parse failed" );

        Log.d( TAG, "ParseXML - end" );
        return blnSuccess;
    }

    public cTriggerLevelItem GetTriggerLevelForProduct( String strProductID )
    {
        // Linear scan with a case-insensitive ProductID match that returns the first hit, or null
        // when nothing matches or the list is empty.
        for ( cTriggerLevelItem oItem : TriggerLevels )
        {
            if ( oItem.ProductID.equalsIgnoreCase( strProductID ) )
                return oItem;

        }
        return null;
    }

    // **************************************************************************************
    // Implementation to parse the trigger level XML
    // **************************************************************************************
    @SuppressLint ( "LongLogTag" )
    @Override
    public void startDocument() throws SAXException
    {
        super.startDocument();
        TriggerLevels.clear();
    }

    @SuppressLint ( "LongLogTag" )
    @Override
    public void startElement( String namespaceURI, String localName, String qName, Attributes atts ) throws SAXException
    {
        Log.d( TAG, "startElement - " + localName );
        super.startElement( namespaceURI, localName, qName, atts );
        mstrParseStringXML = null;

        if ( localName.equalsIgnoreCase( XML_ELM_TRIGGER ) )
        {
            // A new item starts at each triggerlevel tag, and that same start tag is then
            // forwarded to it below.
            moCurrentTriggerLevel = new cTriggerLevelItem();
        }

        if ( moCurrentTriggerLevel != null )
            moCurrentTriggerLevel.startElement( namespaceURI, localName, qName, atts );

    }

    @SuppressLint ( "LongLogTag" )
    @Override
    public void characters( char[] ch, int start, int length ) throws SAXException
    {
        Log.d( TAG, "Character start and length " + start + " " + length );
        super.characters( ch, start, length );

        if ( mstrParseStringXML != null )
            mstrParseStringXML += new String( ch, start, length );
        else
            mstrParseStringXML = new String( ch, start, length );

        // Text is forwarded only once an item exists, so text before the first triggerlevel
        // element is dropped.
        if ( moCurrentTriggerLevel != null )
            moCurrentTriggerLevel.characters( ch, start, length );

    }

    @SuppressLint ( "LongLogTag" )
    @Override
    public void endElement( String namespaceURI, String localName, String qName ) throws SAXException
    {
        super.endElement( namespaceURI, localName, qName );
        if ( moCurrentTriggerLevel != null )
            moCurrentTriggerLevel.endElement( namespaceURI, localName, qName );

        // The item is added after it has received its own end tag, so it has handled the closing
        // event before it is listed.
        if ( localName.equalsIgnoreCase( XML_ELM_TRIGGER ) )
        {
            TriggerLevels.add( moCurrentTriggerLevel );
        }
    }

    @SuppressLint ( "LongLogTag" )
    @Override
    public void endDocument() throws SAXException
    {
        super.endDocument();
    }

    /**
     * Recoverable errors are logged with the line they occurred on instead of being thrown.
     */
    @SuppressLint ( "LongLogTag" )
    @Override
    public void error( SAXParseException oErr ) throws SAXException
    {
        Log.e( TAG, "ERROR: [at " + oErr.getLineNumber() + "] " + oErr );
    }

    /**
     * Logs instead of rethrowing as DefaultHandler does, so the parse result depends on whether
     * the parser itself then throws.
     */
    @SuppressLint ( "LongLogTag" )
    @Override
    public void fatalError( SAXParseException oErr ) throws SAXException
    {
        Log.e( TAG, "FATAL_ERROR: [at " + oErr.getLineNumber() + "] " + oErr );
    }

    @SuppressLint ( "LongLogTag" )
    @Override
    public void warning( SAXParseException oErr ) throws SAXException
    {
        Log.e( TAG, "WARNING: [at " + oErr.getLineNumber() + "] " + oErr );
    }
}
