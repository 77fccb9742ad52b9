/*
 * Maps one row of the manufacturer table to a Java object and moves it between SQLite (directly or
 * through a ContentResolver at kCONTENT_URI), XML and JSON. Every load path ends in
 * loadFromCursor, which copies the current cursor row into the four public fields. Every save path
 * builds ContentValues with toContentValues, tries an update keyed by LocalID, then falls back to
 * an insert and stores the new row id back into LocalID. A LocalID of -1 marks an object with no
 * row yet. Static helpers load one row or all rows, and create the table or add any missing
 * columns.
 */
package uk.co.ixnenex.hydraquip.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

import uk.co.ixnenex.sdk.xml.I_XMLElement;

public class cManufacturer_Table  extends aDatabaseTable implements I_XMLElement
    {
    private static final String TAG					    = "cManufacturer_Table";

    public static final String kNAME_OF_TABLE			= "tbl_MF_Manufacturer";
    public static final String kNAME_OF_OBJECT			= "Manufacturer";
    /**
     * Derived from the object name, so the group element is "Manufacturers".
     */
    public static final String kXML_GROUP_ELEMENT_NAME	= kNAME_OF_OBJECT + "s";
    public static final String kXML_ELEMENT_NAME		= kNAME_OF_OBJECT;

    /**
     * Appends the table name as the last path segment of kBASE_URI, which comes from
     * aDatabaseTable; every ContentResolver call in this class targets this URI.
     */
    public static final Uri    kCONTENT_URI				= cManufacturer_Table.kBASE_URI.buildUpon().appendPath( kNAME_OF_TABLE ).build();

    //--database and json fields
    public static final String kNAME_OF_COL_LocalID		= "_id";
    /**
     * Each kNAME_OF_COL_ constant is the SQLite column name, and each kNAME_OF_FLD_ constant is
     * the XML attribute or element name and the JSON key for the same value.
     */
    public static final String kNAME_OF_FLD_LocalID		= "LocalID";
    private static final String kTYPE_OF_COL_LocalID	= "INTEGER";
    /**
     * -1 means no row yet: the SQLiteDatabase save skips its update and inserts, and
     * loadFromCursor resets it to -1 when the _id column is absent or NULL.
     */
    public int LocalID									= -1;


    public static final String kNAME_OF_COL_MFID		= "MF_MFID";
    public static final String kNAME_OF_FLD_MFID		= "MFID";
    private static final String kTYPE_OF_COL_MFID		= "INTEGER";
    public int MFID										= -1;

    public static final String kNAME_OF_COL_IsDeleted	= "MF_IsDeleted";
    public static final String kNAME_OF_FLD_IsDeleted	= "IsDeleted";
    /**
     * Stored through ContentValues as a boolean and read back by loadFromCursor as an int, where
     * only 1 counts as true.
     */
    private static final String kTYPE_OF_COL_IsDeleted	= "NUMERIC";
    public boolean IsDeleted							= false;

    public static final String kNAME_OF_COL_Name		= "MF_Name";
    public static final String kNAME_OF_FLD_Name		= "Name";
    private static final String kTYPE_OF_COL_Name		= "TEXT";
    /**
     * A null Name becomes NULL in ContentValues, an empty attribute in XML, and is left out of
     * JSON.
     */
    public String Name									= null;


    //----------------

    @Override
    public String getTableName()
        {
        return kNAME_OF_TABLE;
        }

    @Override
    public String getPkName()
        {
        return kNAME_OF_COL_LocalID;// android ID
        }

    @Override
    public String getPkType()
        {
        return kTYPE_OF_COL_LocalID;// android ID
        }

    @Override
    public String getPkId()
        {
        // Gives "-1" for an object that has not been saved or loaded.
        return String.valueOf( LocalID );
        }

    //----------------constructors------------

    public cManufacturer_Table()
        {
        //paramless constructor
        }

    /**
     * The cursor must already sit on a row; only that row is read and the cursor is not moved or
     * closed.
     */
    public cManufacturer_Table( final Cursor oCursor ) throws ParseException
        {
        this();
        loadFromCursor( oCursor );// load the goods
        }

    //--------------xml serialization and parsing----------------

    @Override
    public void Serialize( XmlSerializer oXmlSerializer ) throws IllegalArgumentException, IllegalStateException, IOException
        {
        // Writes a single element with no children and all four fields as attributes, e.g.
        // <Manufacturer LocalID="3" MFID="12" IsDeleted="false" Name="X"/>.
        oXmlSerializer.startTag( "", kXML_ELEMENT_NAME );

        oXmlSerializer.attribute( "", kNAME_OF_FLD_LocalID, String.valueOf( LocalID ) );

        oXmlSerializer.attribute( "", kNAME_OF_FLD_MFID, String.valueOf( MFID ) );

        oXmlSerializer.attribute( "", kNAME_OF_FLD_IsDeleted, String.valueOf( IsDeleted ) );

        // A null Name is written as an empty attribute, so reading it back through startElement
        // gives "" rather than null.
        if( Name == null )
            {
            oXmlSerializer.attribute( "", kNAME_OF_FLD_Name, "" );
            }
        else
            {
            oXmlSerializer.attribute( "", kNAME_OF_FLD_Name, Name );
            }


        oXmlSerializer.endTag( "", kXML_ELEMENT_NAME );
        }

    @Override
    public void startElement( String strNamespaceURI, String strLocalName, String strQName, Attributes oAttributes ) throws SAXException, ParseException
        {
        // Only the Manufacturer element's own attributes are read; an absent attribute leaves its
        // field unchanged, and a non-numeric id makes Integer.parseInt throw
        // NumberFormatException.
        if( strLocalName.equalsIgnoreCase( kXML_ELEMENT_NAME ) )
            {
            if( oAttributes.getValue( kNAME_OF_FLD_LocalID ) != null )
                {
                LocalID = Integer.parseInt( oAttributes.getValue( kNAME_OF_FLD_LocalID ) );
                }

            if( oAttributes.getValue( kNAME_OF_FLD_MFID ) != null )
                {
                MFID = Integer.parseInt( oAttributes.getValue( kNAME_OF_FLD_MFID ) );
                }

            if( oAttributes.getValue( kNAME_OF_FLD_IsDeleted ) != null )
                {
                // Boolean.parseBoolean is true only for "true" in any case, so "TRUE" gives true
                // while "1" or "yes" give false.
                IsDeleted = Boolean.parseBoolean( oAttributes.getValue( kNAME_OF_FLD_IsDeleted ) );
                }

            if( oAttributes.getValue( kNAME_OF_FLD_Name ) != null )
                {
                Name = oAttributes.getValue( kNAME_OF_FLD_Name );
                }
            }
        }

    /**
     * Ignored; element text is handled by the four-argument endElement, which receives the
     * collected value.
     */
    @Override
    public void endElement( String strNamespaceURI, String strLocalName, String strQName ) throws SAXException, ParseException
        {
        // do nothing
        }

    @Override
    public void characters( char[] ch, int iIndex, int iLength ) throws SAXException
        {
        // do nothing
        }

    /**
     * Handles the form where each field is a child element with text, e.g. <MFID>12</MFID> sets
     * MFID to 12; empty text leaves the field unchanged.
     */
    @Override
    public void endElement( String strNamespaceURI, String strLocalName, String strQName, String strValue ) throws SAXException, ParseException
        {
        if( !strLocalName.equalsIgnoreCase( kXML_ELEMENT_NAME ) ) // end of root element so return
            {
            if( !TextUtils.isEmpty( strValue ) )
                {
                if( strLocalName.equalsIgnoreCase( kNAME_OF_FLD_LocalID ) )
                    {
                    LocalID = Integer.parseInt( strValue );
                    }

                if( strLocalName.equalsIgnoreCase( kNAME_OF_FLD_MFID ) )
                    {
                    MFID = Integer.parseInt( strValue );
                    }

                if( strLocalName.equalsIgnoreCase( kNAME_OF_FLD_IsDeleted ) )
                    {
                    IsDeleted = Boolean.parseBoolean( strValue );
                    }

                if( strLocalName.equalsIgnoreCase( kNAME_OF_FLD_Name ) )
                    {
                    Name = strValue;
                    }
                }
            }
        }

    /**
     * For each column, a missing column (getColumnIndex gives -1) or a NULL value sets the default
     * (-1, -1, false, null), so a cursor with a partial projection still loads; the ||
     * short-circuit means getColumnIndexOrThrow is only reached when the column exists.
     */
    @Override
    public void loadFromCursor( Cursor oCursor ) throws ParseException
        {
        //=============================LocalID =========================================================================
        if( oCursor.getColumnIndex( kNAME_OF_COL_LocalID ) == -1 || oCursor.isNull( oCursor.getColumnIndexOrThrow( kNAME_OF_COL_LocalID ) ) )
            {
            LocalID = -1;// negative original value
            }
        else
            {
            LocalID = oCursor.getInt( oCursor.getColumnIndexOrThrow( kNAME_OF_COL_LocalID ) );
            }
        //=============================MFID =========================================================================
        if( oCursor.getColumnIndex( kNAME_OF_COL_MFID ) == -1 || oCursor.isNull( oCursor.getColumnIndexOrThrow( kNAME_OF_COL_MFID ) ) )
            {
            MFID = -1;
            }
        else
            {
            MFID = oCursor.getInt( oCursor.getColumnIndexOrThrow( kNAME_OF_COL_MFID ) );
            }
        //=============================IsDeleted =========================================================================
        if( oCursor.getColumnIndex( kNAME_OF_COL_IsDeleted ) == -1 || oCursor.isNull( oCursor.getColumnIndexOrThrow( kNAME_OF_COL_IsDeleted ) ) )
            {
            IsDeleted = false;
            }
        else
            {
            // Only the stored value 1 maps to true; 0, 2 or any other number reads as false.
            IsDeleted = ( oCursor.getInt( oCursor.getColumnIndexOrThrow( kNAME_OF_COL_IsDeleted ) ) == 1 );
            }
        //=============================Name =========================================================================
        if( oCursor.getColumnIndex( kNAME_OF_COL_Name ) == -1 || oCursor.isNull( oCursor.getColumnIndexOrThrow( kNAME_OF_COL_Name ) ) )
            {
            Name = null;
            }
        else
            {
            Name = oCursor.getString( oCursor.getColumnIndexOrThrow( kNAME_OF_COL_Name ) );
            }
        }

    @Override
    protected boolean saveToDatabase( SQLiteDatabase oDatabase )
        {
        int iRowsAffected = 0;
        // LocalID is not among these values, so neither the update nor the insert writes the key
        // column.
        final ContentValues oContentValues = toContentValues();

        // An unsaved object (LocalID -1) goes straight to insert; otherwise the row with the
        // matching _id is updated, and CONFLICT_IGNORE makes a conflicting update report zero
        // rows.
        if( LocalID != -1 )
            {
            // try update first
            iRowsAffected = oDatabase.updateWithOnConflict( kNAME_OF_TABLE, oContentValues, kNAME_OF_COL_LocalID + "=?", new String[]{String.valueOf( LocalID )}, android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE );
            }

        // Zero rows affected means either no update was tried or no row matched, and both cases
        // fall through to an insert.
        if( iRowsAffected >= 1 )
            {
            return true;
            }
        else
            {
            // insert next
            LocalID = (int)oDatabase.insert( kNAME_OF_TABLE, null, oContentValues );
            // SQLiteDatabase.insert returns -1 on failure, so LocalID becomes -1 and the result is
            // false; on success it holds the new row id, narrowed to int.
            return LocalID > 0;
            }
        }

    @Override
    public boolean saveToDatabase( ContentResolver oContentResolver )
        {
        //update first
        int iRowsAffected = 0;
        // Unlike the SQLiteDatabase version, the update is always tried, even with LocalID -1, and
        // an insert follows only when no row matched.
        final ContentValues oContentValues = toContentValues();

        // try update first
        iRowsAffected = oContentResolver.update( kCONTENT_URI, oContentValues, kNAME_OF_COL_LocalID + "=?", new String[]{String.valueOf( LocalID )} );

        if( iRowsAffected >= 1 )
            {
            return true;
            }
        else
            {
            //insert after failed to update
            Uri uriInserted = oContentResolver.insert( kCONTENT_URI, oContentValues );
            // The resolver reports a failed insert with a null Uri; on success LocalID is taken
            // from the id at the end of the returned Uri.
            if( uriInserted != null )
                {
                // parseId reads the last path segment of the returned Uri as a long; it is
                // narrowed to int to fit LocalID.
                LocalID = (int)ContentUris.parseId( uriInserted );
                }
            return uriInserted != null;
            }
        }

    @Override
    protected ContentValues toContentValues()
        {// turn the current object into a contentvalues object
        // Without the key, an insert lets SQLite assign _id and an update never rewrites it.
        final ContentValues oChildContentValues = new ContentValues();
        // do not set LocalID

        oChildContentValues.put( kNAME_OF_COL_MFID, MFID );

        oChildContentValues.put( kNAME_OF_COL_IsDeleted, IsDeleted );

        if( Name == null )
            {
            // putNull makes an update clear a previously stored name instead of leaving it in
            // place.
            oChildContentValues.putNull( kNAME_OF_COL_Name );
            }
        else
            {
            oChildContentValues.put( kNAME_OF_COL_Name, Name );
            }

        return oChildContentValues;
        }

    @Override
    protected boolean deleteFromDatabase( SQLiteDatabase oDatabase )
        {
        boolean bSuccess;
        // True when at least one row with this object's _id was removed.
        bSuccess = oDatabase.delete( kNAME_OF_TABLE, kNAME_OF_COL_LocalID + "=?", new String[]{String.valueOf( LocalID )} ) > 0;
        return bSuccess;
        }

    @Override
    public boolean deleteFromDatabase( final ContentResolver dbContentResolver )
        {
        return dbContentResolver.delete( kCONTENT_URI, kNAME_OF_COL_LocalID + "=?", new String[]{String.valueOf( LocalID )} ) > 0;
        }

    @Override
    protected boolean loadFromDatabase( SQLiteDatabase oDatabase ) throws ParseException
        {
        // Reloads the row whose _id equals the current LocalID; the cursor overload returns the
        // result and closes the cursor.
        Cursor oCursor = oDatabase.query( kNAME_OF_TABLE, null, kNAME_OF_COL_LocalID + "=?", new String[]{String.valueOf( LocalID )}, null, null, null );
        return loadFromDatabase( oCursor );
        }

    @Override
    public boolean loadFromDatabase( final ContentResolver dbContentResolver ) throws ParseException
        {
        Cursor oCursor = dbContentResolver.query( kCONTENT_URI, null, kNAME_OF_COL_LocalID + "=?", new String[]{String.valueOf( LocalID )}, null );
        return loadFromDatabase( oCursor );
        }

    public boolean loadFromDatabase( final int iLocalID, final ContentResolver dbContentResolver ) throws ParseException
        {
        // LocalID is set before querying, so it keeps the requested id even when no row is found
        // and the method returns false with the other fields unchanged.
        LocalID = iLocalID;
        Cursor oCursor = dbContentResolver.query( kCONTENT_URI, null, kNAME_OF_COL_LocalID + "=?", new String[]{String.valueOf( iLocalID )}, kNAME_OF_COL_LocalID + " ASC" );
        return loadFromDatabase( oCursor );
        }

    @Override
    protected boolean loadFromDatabase( Cursor oCursor ) throws ParseException
        {

        try
            {
            // A null or empty cursor gives false; the finally block still closes a non-null
            // cursor.
            if( oCursor == null || oCursor.getCount() == 0 )
                {
                return false;  // empty so return false
                }

            // Only the first row is loaded, even if the query returned more.
            oCursor.moveToFirst();
            if( oCursor.isAfterLast() )
                {
                return false;// no rows returned
                }

            loadFromCursor( oCursor );// load the goods

            oCursor.close();
            return true;
            }
        finally
            {
            if( oCursor != null )
                {
                oCursor.close();
                }
            }
        }

    //---------------------------------static selectors-----------------


    protected static final String[] kALL_COLS = {kNAME_OF_COL_LocalID, kNAME_OF_COL_MFID, kNAME_OF_COL_IsDeleted, kNAME_OF_COL_Name};

    @Override
    public String[] getAllColumns()
        {
        // Returns the same static array on every call, not a copy, so changing it changes the
        // column list for every instance.
        return kALL_COLS;
        }

    @Override
    public void writeJsonFields( final StringBuilder sbJSON )
        {
        // The flag starts true and each mJsonFormatAttr or mJsonFormatStringAttr call returns the
        // value to pass into the next, so the calls must stay in this order.
        boolean bFieldAlreadyCommited = true;
        bFieldAlreadyCommited = mJsonFormatAttr( sbJSON, kNAME_OF_FLD_LocalID, String.valueOf( LocalID ), bFieldAlreadyCommited );

        bFieldAlreadyCommited = mJsonFormatAttr( sbJSON, kNAME_OF_FLD_MFID, String.valueOf( MFID ), bFieldAlreadyCommited );

        bFieldAlreadyCommited = mJsonFormatAttr( sbJSON, kNAME_OF_FLD_IsDeleted, String.valueOf( IsDeleted ), bFieldAlreadyCommited );

        // A null Name is left out of the JSON, and readJsonFields then leaves Name unchanged for
        // that entity.
        if( Name != null )
            {
            bFieldAlreadyCommited = mJsonFormatStringAttr( sbJSON, kNAME_OF_FLD_Name, Name, bFieldAlreadyCommited );
            }

        }

    @Override
    protected void readJsonFields( final JSONObject oEntity ) throws JSONException, ParseException
        {
        // Only keys present in the object change fields; a value that cannot be read as the needed
        // type makes getInt, getBoolean or getString throw JSONException.
        if( oEntity.has( kNAME_OF_FLD_LocalID ) )
            {
            LocalID = oEntity.getInt( kNAME_OF_FLD_LocalID );
            }

        if( oEntity.has( kNAME_OF_FLD_MFID ) )
            {
            MFID = oEntity.getInt( kNAME_OF_FLD_MFID );
            }

        if( oEntity.has( kNAME_OF_FLD_IsDeleted ) )
            {
            IsDeleted = oEntity.getBoolean( kNAME_OF_FLD_IsDeleted );
            }

        if( oEntity.has( kNAME_OF_FLD_Name ) )
            {
            Name = oEntity.getString( kNAME_OF_FLD_Name );
            }

        }

    /**
     * Returns null when no row has the given _id.
     */
    public static cManufacturer_Table LoadByPKID( final int iLocalID, final SQLiteDatabase oDatabase ) throws ParseException
        {
        Cursor oCursor = oDatabase.query( kNAME_OF_TABLE, null, kNAME_OF_COL_LocalID + "=?", new String[]{String.valueOf( iLocalID )}, null, null, kNAME_OF_COL_LocalID + " ASC" );
        return mLoadByPKID( oCursor );
        }

    public static cManufacturer_Table LoadByPKID( final int iLocalID, final ContentResolver oContentResolver ) throws ParseException
        {
        Cursor oCursor = oContentResolver.query( kCONTENT_URI, null, kNAME_OF_COL_LocalID + "=?", new String[]{String.valueOf( iLocalID )}, kNAME_OF_COL_LocalID + " ASC" );
        return mLoadByPKID( oCursor );
        }

    /**
     * Called by both LoadByPKID overloads; it closes the cursor in every case and returns either
     * null or one newly loaded object.
     */
    private static cManufacturer_Table mLoadByPKID( Cursor oCursor ) throws ParseException
        {
        cManufacturer_Table oObjectToReturn = null;
        try
            {

            oCursor.moveToFirst();
            // The break makes this loop run at most once, so only the first row is read; an empty
            // cursor leaves the result null.
            while( !oCursor.isAfterLast() )
                {
                oObjectToReturn = new cManufacturer_Table();
                oObjectToReturn.loadFromCursor( oCursor );
                break;
                }

            oCursor.close();
            return oObjectToReturn;
            }
        finally
            {
            if( oCursor != null )
                {
                oCursor.close();
                }
            }
        }

    public static ArrayList< aDatabaseTable > LoadAll( SQLiteDatabase oDatabase ) throws ParseException
        {
        // Rows are returned in ascending _id order.
        Cursor oCursor = oDatabase.query( kNAME_OF_TABLE, null, null, null, null, null, kNAME_OF_COL_LocalID + " ASC" );
        return LoadAll( oCursor );
        }

    public static ArrayList< aDatabaseTable > LoadAll( final ContentResolver oContentResolver ) throws ParseException
        {
        Cursor oCursor = oContentResolver.query( kCONTENT_URI, null, null, null, kNAME_OF_COL_LocalID + " ASC" );
        return LoadAll( oCursor );
        }

    /**
     * Creates one new object per row; an empty cursor gives an empty list, and the finally block
     * closes the cursor whether or not loading throws.
     */
    public static ArrayList< aDatabaseTable > LoadAll( Cursor oCursor ) throws ParseException
        {
        ArrayList< aDatabaseTable > arylst_Loaded = new ArrayList<>();
        try
            {
            oCursor.moveToFirst();
            while( !oCursor.isAfterLast() )
                {
                cManufacturer_Table oObj = new cManufacturer_Table();
                oObj.loadFromCursor( oCursor );
                arylst_Loaded.add( oObj );
                oCursor.moveToNext();
                }

            oCursor.close();
            }
        finally
            {
            if( oCursor != null )
                {
                oCursor.close();
                }
            }

        return arylst_Loaded;// The (empty) list
        }

    protected static void CreateTableIfMissing( final SQLiteDatabase oDatabase )
        {
        //check if existing database has this table
        Cursor oCursor = null;

        try
            {
            // The table name is bound as a parameter, and a count of zero means no such table
            // exists.
            oCursor = oDatabase.rawQuery( "SELECT DISTINCT tbl_name FROM sqlite_master WHERE type='table' AND tbl_name = ?", new String[]{kNAME_OF_TABLE} );
            if( oCursor == null || oCursor.getCount() == 0 )
                {
                Log.d( TAG, "Table does not exist" );
                // The cursor is closed before CREATE TABLE runs; the finally block closes it
                // again.
                if( oCursor != null )
                    {
                    oCursor.close();
                    }

                // Because _id is declared INTEGER PRIMARY KEY, SQLite treats it as the rowid and
                // assigns it on insert, which is why toContentValues can leave LocalID out.
                oDatabase.execSQL( "CREATE TABLE " + kNAME_OF_TABLE + " (" + kNAME_OF_COL_LocalID + " " + kTYPE_OF_COL_LocalID + " NOT NULL PRIMARY KEY " + "" + ", " + kNAME_OF_COL_MFID + " " + kTYPE_OF_COL_MFID + " NOT NULL " + "" + ", " + kNAME_OF_COL_IsDeleted + " " + kTYPE_OF_COL_IsDeleted + " NOT NULL " + "" + ", " + kNAME_OF_COL_Name + " " + kTYPE_OF_COL_Name + " NOT NULL " + ")" );
                }
            else
                {
                oCursor.close();

                // check each col
                oCursor = oDatabase.rawQuery( "PRAGMA table_info(" + kNAME_OF_TABLE + ")", null );
                if( oCursor != null && oCursor.getCount() > 0 )
                    {
                    mCreateColumnIfMissing( oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_LocalID, kTYPE_OF_COL_LocalID );
                    mCreateColumnIfMissing( oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_MFID, kTYPE_OF_COL_MFID );
                    mCreateColumnIfMissing( oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_IsDeleted, kTYPE_OF_COL_IsDeleted );
                    mCreateColumnIfMissing( oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Name, kTYPE_OF_COL_Name );
                    }
                }
            }
        finally
            {
            if( oCursor != null )
                {
                oCursor.close();
                }
            }
        }

    }
