/*
 * Maps one row of tbl_JC_JobCaption to an object with four public fields and moves that row
 * between SQLite, a ContentResolver, XML and JSON. Every read path, whether a constructor,
 * instance loader or static finder, ends in loadFromCursor once a cursor sits on a row. Both save
 * methods build their values with toContentValues. One set of field names keys the XML attributes,
 * the XML child elements and the JSON keys, so Serialize, startElement, endElement and the JSON
 * methods must list the same fields. JCID is the shared state: -1 means no row yet, and save,
 * delete and load all select on it.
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

public class cJobCaption_Table extends aDatabaseTable implements I_XMLElement
	{
	/**
	 * Log tag, used only when CreateTableIfMissing finds the table absent.
	 */
	private static final String	TAG								= "cJobCaption_Table";
	
	public static final String	kNAME_OF_TABLE					= "tbl_JC_JobCaption";

	/**
	 * SQL column names; the key lives in a column called "_id", not "JCID".
	 */
	public static final String	kNAME_OF_COL_JCID	= "_id";
	public static final String	kNAME_OF_COL_Caption	= "JC_Caption";
	public static final String	kNAME_OF_COL_Required	= "JC_Required";
	public static final String	kNAME_OF_COL_JobNumber	= "JC_JobNumber";

	/**
	 * Names used for XML attributes, XML child elements and JSON keys, separate from the column
	 * names; for example the key is written as "JCID" but stored in "_id".
	 */
	public static final String	kNAME_OF_FLD_JCID	= "JCID";
	public static final String	kNAME_OF_FLD_Caption	= "Caption";
	public static final String	kNAME_OF_FLD_Required	= "Required";
	public static final String	kNAME_OF_FLD_JobNumber	= "JobNumber";

	/**
	 * SQL type names, used only when creating the table or passing each column to
	 * mCreateColumnIfMissing; Required is NUMERIC and holds the boolean as a number that
	 * loadFromCursor compares with 1.
	 */
	private static final String	kTYPE_OF_COL_JCID	= "INTEGER";
	private static final String	kTYPE_OF_COL_Caption	= "TEXT";
	private static final String	kTYPE_OF_COL_Required	= "NUMERIC";
	private static final String	kTYPE_OF_COL_JobNumber	= "TEXT";

	public static final String	kNAME_OF_OBJECT			= "JobCaption";
	public static final String	kXML_ELEMENT_NAME		= "JobCaption";
	
	public static final String	kXML_GROUP_ELEMENT_NAME	= "JobCaptions";

	/**
	 * Returned by getAllColumns, in the same order the columns are declared in
	 * CreateTableIfMissing.
	 */
	protected static final String[]	kALL_COLS			= new String[] {
															kNAME_OF_COL_JCID,
															kNAME_OF_COL_Caption,
															kNAME_OF_COL_Required,
															kNAME_OF_COL_JobNumber							};

	/**
	 * The base URI with one extra path segment, the table name; every ContentResolver query,
	 * update, insert and delete here targets it.
	 */
	public final static Uri			kCONTENT_URI		= cJobCaption_Table.kBASE_URI.buildUpon().appendPath( cJobCaption_Table.kNAME_OF_TABLE ).build();

	/**
	 * -1 marks an object with no row yet; loadFromCursor sets it back to -1 when the key column is
	 * absent or NULL.
	 */
	public int					JCID				= -1;
	public String				Caption				= null;
	public boolean				Required			= false;
	public String				JobNumber			= null;

	@Override
	public String getTableName( )
		{
		return kNAME_OF_TABLE;
		}

	@Override
	public String getPkName( )
		{
		return kNAME_OF_COL_JCID;
		}

	@Override
	public String getPkType( )
		{
		return kTYPE_OF_COL_JCID;
		}

	@Override
	public String getPkId( )
		{
		// An unsaved object gives "-1".
		return String.valueOf(JCID);
		}
	
	public cJobCaption_Table( )
		{

		}

	/**
	 * The cursor must already be on a row; it is neither moved nor closed here.
	 */
	public cJobCaption_Table( Cursor oCursor ) throws ParseException
		{
		this( );
		this.loadFromCursor( oCursor );
		}

	@Override
	public void Serialize( XmlSerializer oXmlSerializer ) throws IllegalArgumentException, IllegalStateException, IOException
		{
		// Null strings are written as "", so after a round trip through startElement a null
		// Caption comes back as an empty string; Required is written as "true" or "false", which
		// Boolean.parseBoolean reads back.
		oXmlSerializer.startTag( "", cJobCaption_Table.kXML_ELEMENT_NAME );

		// 	ensure these are the same as the 'startElements'
		{
			oXmlSerializer.attribute( "", cJobCaption_Table.kNAME_OF_FLD_JCID, String.valueOf(this.JCID) );
		}
		{
			if( this.Caption == null)
			{
				oXmlSerializer.attribute( "", cJobCaption_Table.kNAME_OF_FLD_Caption, "" );
			}
			else
			{
				oXmlSerializer.attribute( "", cJobCaption_Table.kNAME_OF_FLD_Caption, this.Caption );
			}
			}
		{
			oXmlSerializer.attribute( "", cJobCaption_Table.kNAME_OF_FLD_Required, String.valueOf(this.Required) );
		}
		{
			if( this.JobNumber == null)
			{
				oXmlSerializer.attribute( "", cJobCaption_Table.kNAME_OF_FLD_JobNumber, "" );
			}
			else
			{
				oXmlSerializer.attribute( "", cJobCaption_Table.kNAME_OF_FLD_JobNumber, this.JobNumber );
			}
			}
		oXmlSerializer.endTag( "", cJobCaption_Table.kXML_ELEMENT_NAME );
		}

	@Override
	public void startElement( String uri, String localName, String name, Attributes attributes ) throws SAXException, ParseException
		{
		// The element name is matched case-insensitively, and an absent attribute leaves that
		// field as it was; a non-numeric JCID makes Integer.parseInt throw NumberFormatException.
		if( localName.equalsIgnoreCase( cJobCaption_Table.kXML_ELEMENT_NAME ) )
			{
			// 	ensure these are the same as the 'Serialize'
			{
				if( attributes.getValue( cJobCaption_Table.kNAME_OF_FLD_JCID ) != null )
					{
					this.JCID = Integer.parseInt( attributes.getValue( cJobCaption_Table.kNAME_OF_FLD_JCID ) );
					}
			}
			{
				if( attributes.getValue( cJobCaption_Table.kNAME_OF_FLD_Caption ) != null )
					{
					this.Caption = attributes.getValue( cJobCaption_Table.kNAME_OF_FLD_Caption ) ;
					}
			}
			{
				if( attributes.getValue( cJobCaption_Table.kNAME_OF_FLD_Required ) != null )
					{
					this.Required = Boolean.parseBoolean(attributes.getValue( cJobCaption_Table.kNAME_OF_FLD_Required ));
					}
			}
			{
				if( attributes.getValue( cJobCaption_Table.kNAME_OF_FLD_JobNumber ) != null )
					{
					this.JobNumber = attributes.getValue( cJobCaption_Table.kNAME_OF_FLD_JobNumber ) ;
					}
			}
			}
		}

	@Override
	public void endElement( String uri, String localName, String name ) throws SAXException, ParseException
		{
		}

	@Override
	public void endElement( String uri, String localName, String name, String strValue ) throws SAXException, ParseException
		{
		// The closing JobCaption element itself carries nothing; values here come from child
		// elements such as a Caption element whose text arrives in strValue.
		if( localName.equalsIgnoreCase( cJobCaption_Table.kXML_ELEMENT_NAME ) )
			{

			}
		else
			{
			// Null or empty text leaves the field unchanged, so an empty Caption element does not
			// clear a caption; for Required, "TRUE" gives true and any text other than "true" in
			// any case, such as "yes", gives false.
			if( !TextUtils.isEmpty( strValue ) )
				{
				// 	ensure these are the same as the 'Serialize'
				{
					if( localName.equalsIgnoreCase( cJobCaption_Table.kNAME_OF_FLD_JCID ) )
						{
						this.JCID = Integer.parseInt( strValue );
						}
				}
				{
					if( localName.equalsIgnoreCase( cJobCaption_Table.kNAME_OF_FLD_Caption ) )
						{
						this.Caption = strValue;
						}
				}
				{
					if( localName.equalsIgnoreCase( cJobCaption_Table.kNAME_OF_FLD_Required ) )
						{
						this.Required = Boolean.parseBoolean( strValue );
						}
				}
				{
					if( localName.equalsIgnoreCase( cJobCaption_Table.kNAME_OF_FLD_JobNumber ) )
						{
						this.JobNumber = strValue;
						}
				}
				}
			}
		}

	/**
	 * Text content is taken from the strValue passed to endElement, not gathered here.
	 */
	@Override
	public void characters( char[] ch, int start, int length ) throws SAXException
		{

		}

	/**
	 * Load variables from a cursor
	 * 
	 * @param oCursor
	 * @throws ParseException
	 */
	public void loadFromCursor( Cursor oCursor ) throws ParseException
		{
		{
			// Checking getColumnIndex first lets a cursor whose projection omits a column still
			// load; an absent or NULL column resets its field to the default, so the object
			// mirrors the cursor instead of merging with old values.
			if( oCursor.getColumnIndex( cJobCaption_Table.kNAME_OF_COL_JCID ) != -1
				&& !oCursor.isNull( oCursor.getColumnIndexOrThrow( cJobCaption_Table.kNAME_OF_COL_JCID ) ) )
				{
				this.JCID = oCursor.getInt( oCursor.getColumnIndexOrThrow( cJobCaption_Table.kNAME_OF_COL_JCID ) );
				}
			else
				{
				this.JCID = -1;
				}
		}
		{
			if( oCursor.getColumnIndex( cJobCaption_Table.kNAME_OF_COL_Caption ) != -1
				&& !oCursor.isNull( oCursor.getColumnIndexOrThrow( cJobCaption_Table.kNAME_OF_COL_Caption ) ) )
				{
				this.Caption = oCursor.getString( oCursor.getColumnIndexOrThrow( cJobCaption_Table.kNAME_OF_COL_Caption ) );
				}
			else
				{
				this.Caption = null;
				}
		}
		{
			if( oCursor.getColumnIndex( cJobCaption_Table.kNAME_OF_COL_Required ) != -1
				&& !oCursor.isNull( oCursor.getColumnIndexOrThrow( cJobCaption_Table.kNAME_OF_COL_Required ) ) )
				{
				// Only 1 counts as true; 0, 2 or -1 all give false.
				this.Required = oCursor.getInt( oCursor.getColumnIndexOrThrow( cJobCaption_Table.kNAME_OF_COL_Required ) ) == 1;
				}
			else
				{
				this.Required = false;
				}
		}
		{
			if( oCursor.getColumnIndex( cJobCaption_Table.kNAME_OF_COL_JobNumber ) != -1
				&& !oCursor.isNull( oCursor.getColumnIndexOrThrow( cJobCaption_Table.kNAME_OF_COL_JobNumber ) ) )
				{
				this.JobNumber = oCursor.getString( oCursor.getColumnIndexOrThrow( cJobCaption_Table.kNAME_OF_COL_JobNumber ) );
				}
			else
				{
				this.JobNumber = null;
				}
		}
		}

	/**
	 * Save variables into the database
	 * 
	 * @param oDatabase
	 * @return true if save was successful
	 */
	@Override
	protected boolean saveToDatabase( SQLiteDatabase oDatabase )
		{
		// The values leave out JCID, so an update never changes the key and an insert lets SQLite
		// assign it.
		ContentValues oValues = this.toContentValues( );

		// if the primary key is set
		if( this.JCID != -1 )
			{
			// try and update the database
			int iUpdated = oDatabase.updateWithOnConflict( cJobCaption_Table.kNAME_OF_TABLE, oValues, cJobCaption_Table.kNAME_OF_COL_JCID + "=?", new String[] { String.valueOf( this.JCID ) }, SQLiteDatabase.CONFLICT_IGNORE );
			// When no row has this key, zero rows are updated and control falls through to insert;
			// for example JCID 7 with no row 7 is inserted and JCID becomes the new row id, not 7.
			if( iUpdated >= 1 )
				return true;
			}

		// try and insert into the database
		this.JCID = (int) oDatabase.insert( cJobCaption_Table.kNAME_OF_TABLE, null, oValues );

		// SQLiteDatabase.insert returns -1 on failure, so JCID goes back to -1 and false is
		// returned.
		if( this.JCID > 0 )
			{
			return true;
			}

		return false;
		}

	/**
	 * Save variables into the database
	 * 
	 * @param oContentResolver
	 * @return true if save was successful
	 */
	@Override
	public boolean saveToDatabase( ContentResolver oContentResolver )
		{
		ContentValues oValues = this.toContentValues( );

		// try and update the database
		int iUpdated = oContentResolver.update( cJobCaption_Table.kCONTENT_URI, oValues, cJobCaption_Table.kNAME_OF_COL_JCID + "=?", new String[] { String.valueOf( this.JCID ) } );
		// The update is tried even when JCID is -1; an update that matches zero rows falls through
		// to the insert below.
		if( iUpdated >= 1 )
			return true;

		// try and insert into the database
		Uri uriInserted = oContentResolver.insert( cJobCaption_Table.kCONTENT_URI, oValues );
		if( uriInserted != null )
			{
			// The new key is read from the last path segment of the returned URI.
			this.JCID = (int) ContentUris.parseId( uriInserted );
			return true;
			}

		return false;
		}

	/**
	 * Convert this object into Database Content Values
	 * 
	 * @return ContentValues
	 */
	@Override
	protected ContentValues toContentValues( )
		{
		ContentValues oValues = new ContentValues( );

		{
			if( this.Caption == null )
				{
				oValues.putNull( cJobCaption_Table.kNAME_OF_COL_Caption );
				}
			else
				{
				oValues.put( cJobCaption_Table.kNAME_OF_COL_Caption, this.Caption );
				}
		}
		{
			// ContentValues keeps the boolean, and SQLite stores it as 1 or 0.
			oValues.put( cJobCaption_Table.kNAME_OF_COL_Required, this.Required );
		}
		{
			if( this.JobNumber == null )
				{
				oValues.putNull( cJobCaption_Table.kNAME_OF_COL_JobNumber );
				}
			else
				{
				oValues.put( cJobCaption_Table.kNAME_OF_COL_JobNumber, this.JobNumber );
				}
		}
		return oValues;
		}

	/**
	 * Delete the entry with the same PrimaryKey from the database
	 * 
	 * @param oDatabase
	 * @return true if delete was successful
	 */
	protected boolean deleteFromDatabase( SQLiteDatabase oDatabase )
		{
		// Deletes by the current JCID and returns false when no row matched, such as for JCID -1;
		// the fields themselves are left unchanged.
		int affected = oDatabase.delete( cJobCaption_Table.kNAME_OF_TABLE, cJobCaption_Table.kNAME_OF_COL_JCID + "=?", new String[] { String.valueOf( this.JCID ) } );
		if( affected > 0 )
			return true;

		return false;
		}

	/**
	 * Delete the entry with the same PrimaryKey from the database
	 * 
	 * @param oContentResolver
	 * @return true if delete was successful
	 */
	public boolean deleteFromDatabase( ContentResolver oContentResolver )
		{
		int affected = oContentResolver.delete( cJobCaption_Table.kCONTENT_URI, cJobCaption_Table.kNAME_OF_COL_JCID + "=?", new String[] { String.valueOf( this.JCID ) } );
		if( affected > 0 )
			return true;

		return false;
		}

	/**
	 * Load variables from the database by the current PrimaryKey
	 * 
	 * @param oDatabase
	 * @throws ParseException
	 */
	protected boolean loadFromDatabase( SQLiteDatabase oDatabase ) throws ParseException
		{
		// 	use a Cursor to get a reference to a Single Item
		Cursor oCursor = null;

		String selection = cJobCaption_Table.kNAME_OF_COL_JCID + "=?";
		String[] selectionArgs = { String.valueOf( this.JCID ) };

		// A null projection selects every column; the cursor is closed by
		// loadFromDatabase(Cursor).
		oCursor = oDatabase.query( cJobCaption_Table.kNAME_OF_TABLE, null, selection, selectionArgs, null, null, null );

		return this.loadFromDatabase( oCursor );
		}

	/**
	 * Load variables from the database by the current PrimaryKey
	 * 
	 * @param oContentResolver
	 * @throws ParseException
	 */
	public boolean loadFromDatabase( ContentResolver oContentResolver ) throws ParseException
		{
		// 	use a Cursor to get a reference to a Single Item
		Cursor oCursor = null;

		String selection = cJobCaption_Table.kNAME_OF_COL_JCID + "=?";
		String[] selectionArgs = { String.valueOf( this.JCID ) };

		// Same lookup through the provider URI; the cursor is closed by loadFromDatabase(Cursor).
		oCursor = oContentResolver.query( cJobCaption_Table.kCONTENT_URI, null, selection, selectionArgs, null );

		return this.loadFromDatabase( oCursor );
		}

	/**
	 * Load variables from the database by the given PrimaryKey
	 * 
	 * @param oContentResolver
	 * @throws ParseException
	 */
	public boolean loadFromDatabase( int id, ContentResolver oContentResolver ) throws ParseException
		{
		// set the required Primary Key
		this.JCID = id;

		// 	use a Cursor to get a reference to a Single Item
		Cursor oCursor = null;

		// JCID was set to id above and keeps that value even when no row is found, while the other
		// fields keep their old values.
		String selection = cJobCaption_Table.kNAME_OF_COL_JCID + "=?";
		String[] selectionArgs = { String.valueOf( this.JCID ) };

		String sortOrder = cJobCaption_Table.kNAME_OF_COL_JCID + " ASC";

		oCursor = oContentResolver.query( cJobCaption_Table.kCONTENT_URI, null, selection, selectionArgs, sortOrder );

		return this.loadFromDatabase( oCursor );
		}

	/**
	 * Load variables from a cursor
	 * 
	 * @param oCursor
	 * @throws ParseException
	 */
	protected boolean loadFromDatabase( Cursor oCursor ) throws ParseException
		{
		try
			{
			// Returns false on a null or empty cursor and otherwise loads only the first row; the
			// finally block closes the cursor in every case, so callers must not reuse it.
			if( oCursor == null || oCursor.getCount( ) == 0 )
				{
				// there was no value returned
				return false;
				}

			// move to the first item in the cursor
			oCursor.moveToFirst( );
			// if we are after the last item return false
			if( oCursor.isAfterLast( ) )
				return false;

			this.loadFromCursor( oCursor );

			return true;
			}
		finally
			{
			if( oCursor != null )
				oCursor.close( );
			}
		}

	@Override
	public String[] getAllColumns( )
		{
		return kALL_COLS;
		}

	@Override
	public void writeJsonFields( StringBuilder sbJSON )
		{
		// The comma flag is threaded through: each helper's return value is passed to the next
		// call. Null strings are skipped entirely, while JCID and Required are always written.
		boolean bAddComma = true;
		{
		bAddComma = this.mJsonFormatAttr( sbJSON, cJobCaption_Table.kNAME_OF_FLD_JCID, String.valueOf( this.JCID ), bAddComma );
		}
		{
		// --  String Fields need escaping
		String strEscaped = this.Caption;
		if( strEscaped != null )
			{
			bAddComma = this.mJsonFormatStringAttr( sbJSON, cJobCaption_Table.kNAME_OF_FLD_Caption, strEscaped, bAddComma );
			}
		}
		{
		bAddComma = this.mJsonFormatAttr( sbJSON, cJobCaption_Table.kNAME_OF_FLD_Required, String.valueOf( this.Required ), bAddComma );
		}
		{
		// --  String Fields need escaping
		String strEscaped = this.JobNumber;
		if( strEscaped != null )
			{
			bAddComma = this.mJsonFormatStringAttr( sbJSON, cJobCaption_Table.kNAME_OF_FLD_JobNumber, strEscaped, bAddComma );
			}
		}
		}

	@Override
	protected void readJsonFields( JSONObject oEntity ) throws JSONException, ParseException
		{
		{
		// Only keys that are present overwrite a field, and absent keys keep current values;
		// getInt and getBoolean throw JSONException when a value cannot be converted.
		if( oEntity.has( cJobCaption_Table.kNAME_OF_FLD_JCID ) )
			{
			this.JCID = oEntity.getInt( cJobCaption_Table.kNAME_OF_FLD_JCID );
			}
		}
		{
		if( oEntity.has( cJobCaption_Table.kNAME_OF_FLD_Caption ) )
			{
			this.Caption = oEntity.getString( cJobCaption_Table.kNAME_OF_FLD_Caption );
			}
		}
		{
		if( oEntity.has( cJobCaption_Table.kNAME_OF_FLD_Required ) )
			{
			this.Required = oEntity.getBoolean( cJobCaption_Table.kNAME_OF_FLD_Required );
			}
		}
		{
		if( oEntity.has( cJobCaption_Table.kNAME_OF_FLD_JobNumber ) )
			{
			this.JobNumber = oEntity.getString( cJobCaption_Table.kNAME_OF_FLD_JobNumber );
			}
		}
		}

	/**
	 * Load the JobCaption with the same PrimaryKey from the database
	 * 
	 * @param oDatabase
	 * @return JobCaption found by PrimaryKey, or null
	 * @throws ParseException
	 */
	public static cJobCaption_Table LoadByPKID( int id, SQLiteDatabase oDatabase ) throws ParseException
		{
		// Returns a new object for the matching row, or null when none matches; the cursor is
		// closed by mLoadByPKID.
		Cursor oCursor = null;

		String selection = cJobCaption_Table.kNAME_OF_COL_JCID + "=?";
		String[] selectionArgs = { String.valueOf( id ) };

		String sortOrder = cJobCaption_Table.kNAME_OF_COL_JCID + " ASC";

		oCursor = oDatabase.query( cJobCaption_Table.kNAME_OF_TABLE, null, selection, selectionArgs, null, null, sortOrder );

		return mLoadByPKID( oCursor );
		}

	/**
	 * Load the JobCaption with the same PrimaryKey from the database
	 * 
	 * @param oContentResolver
	 * @return JobCaption found by PrimaryKey, or null
	 * @throws ParseException
	 */
	public static cJobCaption_Table LoadByPKID( int id, ContentResolver oContentResolver ) throws ParseException
		{
		Cursor oCursor = null;

		String selection = cJobCaption_Table.kNAME_OF_COL_JCID + "=?";
		String[] selectionArgs = { String.valueOf( id ) };

		String sortOrder = cJobCaption_Table.kNAME_OF_COL_JCID + " ASC";

		// Same lookup through the provider URI; returns null when no row matches.
		oCursor = oContentResolver.query( cJobCaption_Table.kCONTENT_URI, null, selection, selectionArgs, sortOrder );

		return mLoadByPKID( oCursor );
		}

	/**
	 * Builds an object only when the cursor has at least one row, using the first one, and closes
	 * the cursor before returning.
	 */
	private static cJobCaption_Table mLoadByPKID( Cursor oCursor ) throws ParseException
		{
		cJobCaption_Table oExists = null;

		try
			{
			oCursor.moveToFirst( );

			// if there was information returned
			if( !oCursor.isAfterLast( ) )
				{
				oExists = new cJobCaption_Table( );
				oExists.loadFromCursor( oCursor );
				}

			oCursor.close( );
			}
		finally
			{
			if( oCursor != null )
				oCursor.close( );
			}

		return oExists;
		}

	public static ArrayList<aDatabaseTable> LoadAll( SQLiteDatabase oDatabase ) throws ParseException
		{
		Cursor oCursor = null;

		String sortOrder = cJobCaption_Table.kNAME_OF_COL_JCID + " ASC";

		oCursor = oDatabase.query( cJobCaption_Table.kNAME_OF_TABLE, null, null, null, null, null, sortOrder );

		return LoadAll( oCursor );
		}

	public static ArrayList<aDatabaseTable> LoadAll( ContentResolver oContentResolver ) throws ParseException
		{
		Cursor oCursor = null;

		String sortOrder = cJobCaption_Table.kNAME_OF_COL_JCID + " ASC";

		oCursor = oContentResolver.query( cJobCaption_Table.kCONTENT_URI, null,null,null, sortOrder );

		return LoadAll( oCursor );
		}

	public static ArrayList<aDatabaseTable> LoadAll( Cursor oCursor ) throws ParseException
		{
		// Creates one new object per cursor row, in cursor order, which is ascending JCID from
		// both callers. Returns an empty list when there are no rows, and the cursor is closed
		// afterwards.
		ArrayList<aDatabaseTable> alAll = null;

		try
			{
			  alAll = new ArrayList<aDatabaseTable>( );

			oCursor.moveToFirst( );
			while( !oCursor.isAfterLast( ) )
				{
				cJobCaption_Table aDatabaseTable = new cJobCaption_Table( );
				aDatabaseTable.loadFromCursor( oCursor );

				alAll.add( aDatabaseTable );

				oCursor.moveToNext( );
				}

			oCursor.close( );
			}
		finally
			{
			if( oCursor != null )
				oCursor.close( );
			}

		return alAll;
		}

	protected static void CreateTableIfMissing( SQLiteDatabase oDatabase )
		{
		// 	use a Cursor to get a reference to the table metadata
		Cursor oCursor = null;

		try
			{
			// Looks the table up in sqlite_master, binding its name as a parameter; no rows means
			// it does not exist yet.
			String strSQL = "SELECT DISTINCT tbl_name FROM sqlite_master WHERE type='table' AND tbl_name = ?";

			oCursor = oDatabase.rawQuery( strSQL, new String[] { cJobCaption_Table.kNAME_OF_TABLE } );

			// A missing table is created with all four columns NOT NULL and _id as the primary
			// key, giving for example CREATE TABLE tbl_JC_JobCaption (_id INTEGER NOT NULL PRIMARY
			// KEY , JC_Caption TEXT NOT NULL , JC_Required NUMERIC NOT NULL , JC_JobNumber TEXT
			// NOT NULL ).
			if( oCursor == null || oCursor.getCount( ) == 0 )
				{
				Log.d( TAG, "Table does not exist" );

				if( oCursor != null )
					oCursor.close( );
				oCursor = null;

				// if we are here, then we don't have the table, so we create it
				StringBuilder oSQL = new StringBuilder( "CREATE TABLE " ).append( cJobCaption_Table.kNAME_OF_TABLE ).append(
					" ("
					).append( cJobCaption_Table.kNAME_OF_COL_JCID ).append( " " ).append( kTYPE_OF_COL_JCID ).append( " NOT NULL PRIMARY KEY , " ).append( cJobCaption_Table.kNAME_OF_COL_Caption ).append( " " ).append( kTYPE_OF_COL_Caption ).append( " NOT NULL , " ).append( cJobCaption_Table.kNAME_OF_COL_Required ).append( " " ).append( kTYPE_OF_COL_Required ).append( " NOT NULL , " ).append( cJobCaption_Table.kNAME_OF_COL_JobNumber ).append( " " ).append( kTYPE_OF_COL_JobNumber ).append( " NOT NULL "
					).append( ")" );
				oDatabase.execSQL( oSQL.toString( ) );
				}
			else
				{
				// The first cursor is closed before the variable is reused, so only one cursor is
				// open at a time.
				oCursor.close( );
				oCursor = null;

				oCursor = oDatabase.rawQuery( "PRAGMA table_info(" + cJobCaption_Table.kNAME_OF_TABLE + ")", null );

				if( oCursor != null && oCursor.getCount( ) > 0 )
					{
					mCreateColumnIfMissing( oDatabase, oCursor, cJobCaption_Table.kNAME_OF_TABLE, cJobCaption_Table.kNAME_OF_COL_JCID, kTYPE_OF_COL_JCID );
					mCreateColumnIfMissing( oDatabase, oCursor, cJobCaption_Table.kNAME_OF_TABLE, cJobCaption_Table.kNAME_OF_COL_Caption, kTYPE_OF_COL_Caption );
					mCreateColumnIfMissing( oDatabase, oCursor, cJobCaption_Table.kNAME_OF_TABLE, cJobCaption_Table.kNAME_OF_COL_Required, kTYPE_OF_COL_Required );
					mCreateColumnIfMissing( oDatabase, oCursor, cJobCaption_Table.kNAME_OF_TABLE, cJobCaption_Table.kNAME_OF_COL_JobNumber, kTYPE_OF_COL_JobNumber );
					}
				}
			}
		finally
			{
			// Closes whichever cursor was opened last, including when an exception is thrown.
			if( oCursor != null )
				oCursor.close( );
			}
		}
	
	}
