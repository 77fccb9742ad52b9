package uk.co.ixnenex.hydraquip.database;

import android.content.ContentUris;
import android.content.ContentResolver;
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

/**
 * One row of tbl_SA_ShippingAddress, with mapping to and from cursors, ContentValues, XML and
 * JSON.
 */
public class cShippingAddress_Table extends aDatabaseTable implements I_XMLElement {

	/* -----------------------
	 * Static Attributes 
	 * -----------------------
	 */
	private static final String TAG = "cShippingAddress_Table";

	/* -----------------------
	 * Constants 
	 * -----------------------
	 */
	public static final String kNAME_OF_OBJECT = "ShippingAddress";
	public static final String kNAME_OF_TABLE = "tbl_SA_ShippingAddress";
	public static final String kXML_ELEMENT_NAME = "ShippingAddress";
	/**
	 * The group element name is formed by appending "s" to the element name, which yields the
	 * triple "s".
	 */
	public static final String kXML_GROUP_ELEMENT_NAME = "ShippingAddresss";
	/**
	 * The provider path is the table name, so renaming the table also changes this Uri.
	 */
	public static final Uri kCONTENT_URI = cShippingAddress_Table.kBASE_URI.buildUpon()
			.appendPath(cShippingAddress_Table.kNAME_OF_TABLE).build();
	private static final String kTYPE_OF_COL_LocalID = "INTEGER";
	public static final String kNAME_OF_FLD_LocalID = "LocalID";
	/**
	 * "_id" is the primary key column name that Android cursor adapters expect.
	 */
	public static final String kNAME_OF_COL_LocalID = "_id";
	private static final String kTYPE_OF_COL_ADID = "INTEGER";
	public static final String kNAME_OF_FLD_ADID = "ADID";
	public static final String kNAME_OF_COL_ADID = "SA_ADID";
	private static final String kTYPE_OF_COL_Address1 = "TEXT";
	public static final String kNAME_OF_FLD_Address1 = "Address1";
	public static final String kNAME_OF_COL_Address1 = "SA_Address1";
	private static final String kTYPE_OF_COL_Address2 = "TEXT";
	public static final String kNAME_OF_FLD_Address2 = "Address2";
	public static final String kNAME_OF_COL_Address2 = "SA_Address2";
	private static final String kTYPE_OF_COL_Address3 = "TEXT";
	public static final String kNAME_OF_FLD_Address3 = "Address3";
	public static final String kNAME_OF_COL_Address3 = "SA_Address3";
	private static final String kTYPE_OF_COL_Address4 = "TEXT";
	public static final String kNAME_OF_FLD_Address4 = "Address4";
	public static final String kNAME_OF_COL_Address4 = "SA_Address4";
	private static final String kTYPE_OF_COL_PostCode = "TEXT";
	public static final String kNAME_OF_FLD_PostCode = "PostCode";
	public static final String kNAME_OF_COL_PostCode = "SA_PostCode";

	/* -----------------------
	 * Database Columns 
	 * -----------------------
	 */
	/**
	 * Local Primary Key
	 */
	public int LocalID = -1;

	/**
	 * ADID is nullable and maps to a nullable INTEGER column; null is stored as SQL NULL.
	 */
	public Integer ADID = null;

	/**
	 * Address
	 */
	public String Address1 = null;

	/**
	 * Address
	 */
	public String Address2 = null;

	/**
	 * Address
	 */
	public String Address3 = null;

	/**
	 * Address
	 */
	public String Address4 = null;

	public String PostCode = null;

	/**
	 * Create a default entry
	 */
	public cShippingAddress_Table() {
	}

	/**
	 * Create from Cursor
	 * @throws ParseException 
	 */
	public cShippingAddress_Table(Cursor oCursor) throws ParseException {
		this();

		this.loadFromCursor( oCursor );
	}

	@Override
	public String getTableName() {
		return cShippingAddress_Table.kNAME_OF_TABLE;
	}

	@Override
	public String getPkName() {
		return cShippingAddress_Table.kNAME_OF_COL_LocalID;
	}

	@Override
	public String getPkId() {
		// An unsaved object gives "-1", which matches no row.
		return String.valueOf( this.LocalID );
	}

	@Override
	public String getPkType() {
		return cShippingAddress_Table.kTYPE_OF_COL_LocalID;
	}

	@Override
	public String[] getAllColumns() {
		return cShippingAddress_Table.kALL_COLS;
	}

	/**
	 * Writes one ShippingAddress element with every field as an attribute through the XmlSerializer.
	 * 
	 * @param oXmlSerializer The XmlSerializer object
	 * @throws IOException
	 * @throws IllegalStateException 
	 * @throws IllegalArgumentException 
	 */
	public void Serialize(XmlSerializer oXmlSerializer) throws IllegalArgumentException, IllegalStateException, IOException {
		oXmlSerializer.startTag("", cShippingAddress_Table.kXML_ELEMENT_NAME);
			oXmlSerializer.attribute("", cShippingAddress_Table.kNAME_OF_FLD_LocalID, String.valueOf(this.LocalID));
			// A null ADID is written as the text "null", which startElement reads back as null.
			oXmlSerializer.attribute("", cShippingAddress_Table.kNAME_OF_FLD_ADID, String.valueOf(this.ADID));
			// Null text fields are written as empty strings, so a round trip turns null into ""
			// because startElement stores any non-null attribute.
			if ( this.Address1 == null ) {
				oXmlSerializer.attribute("", cShippingAddress_Table.kNAME_OF_FLD_Address1, "");
			} else {
				oXmlSerializer.attribute("", cShippingAddress_Table.kNAME_OF_FLD_Address1, this.Address1);
			}
			if ( this.Address2 == null ) {
				oXmlSerializer.attribute("", cShippingAddress_Table.kNAME_OF_FLD_Address2, "");
			} else {
				oXmlSerializer.attribute("", cShippingAddress_Table.kNAME_OF_FLD_Address2, this.Address2);
			}
			if ( this.Address3 == null ) {
				oXmlSerializer.attribute("", cShippingAddress_Table.kNAME_OF_FLD_Address3, "");
			} else {
				oXmlSerializer.attribute("", cShippingAddress_Table.kNAME_OF_FLD_Address3, this.Address3);
			}
			if ( this.Address4 == null ) {
				oXmlSerializer.attribute("", cShippingAddress_Table.kNAME_OF_FLD_Address4, "");
			} else {
				oXmlSerializer.attribute("", cShippingAddress_Table.kNAME_OF_FLD_Address4, this.Address4);
			}
			if ( this.PostCode == null ) {
				oXmlSerializer.attribute("", cShippingAddress_Table.kNAME_OF_FLD_PostCode, "");
			} else {
				oXmlSerializer.attribute("", cShippingAddress_Table.kNAME_OF_FLD_PostCode, this.PostCode);
			}
		oXmlSerializer.endTag( "", cShippingAddress_Table.kXML_ELEMENT_NAME );
	}
	
	/**
	 * XMLReader interface to receive notification of the start of an element.
	 * @throws ParseException 
	 */
	public void startElement(String uri, String localName,
			String name, Attributes attributes) throws SAXException, ParseException {

		// Attributes are read only from the ShippingAddress element itself, matched without regard
		// to case; other elements are ignored here and handled in endElement.
		if(localName.equalsIgnoreCase(cShippingAddress_Table.kXML_ELEMENT_NAME)){
			if(attributes.getValue( cShippingAddress_Table.kNAME_OF_FLD_LocalID ) != null){
				// A missing attribute keeps the current value, but a present non-numeric one
				// throws NumberFormatException out of the parser.
				this.LocalID = Integer.parseInt(attributes.getValue( cShippingAddress_Table.kNAME_OF_FLD_LocalID ));
			}
			if(attributes.getValue( cShippingAddress_Table.kNAME_OF_FLD_ADID ) != null){
				this.ADID = "null".equals(attributes.getValue( cShippingAddress_Table.kNAME_OF_FLD_ADID )) ? null : Integer.valueOf(attributes.getValue( cShippingAddress_Table.kNAME_OF_FLD_ADID ));
			}
			if(attributes.getValue( cShippingAddress_Table.kNAME_OF_FLD_Address1 ) != null){
				this.Address1 = attributes.getValue( cShippingAddress_Table.kNAME_OF_FLD_Address1 );
			}
			if(attributes.getValue( cShippingAddress_Table.kNAME_OF_FLD_Address2 ) != null){
				this.Address2 = attributes.getValue( cShippingAddress_Table.kNAME_OF_FLD_Address2 );
			}
			if(attributes.getValue( cShippingAddress_Table.kNAME_OF_FLD_Address3 ) != null){
				this.Address3 = attributes.getValue( cShippingAddress_Table.kNAME_OF_FLD_Address3 );
			}
			if(attributes.getValue( cShippingAddress_Table.kNAME_OF_FLD_Address4 ) != null){
				this.Address4 = attributes.getValue( cShippingAddress_Table.kNAME_OF_FLD_Address4 );
			}
			if(attributes.getValue( cShippingAddress_Table.kNAME_OF_FLD_PostCode ) != null){
				this.PostCode = attributes.getValue( cShippingAddress_Table.kNAME_OF_FLD_PostCode );
			}
		}
	}

	/**
	 * XMLReader interface to receive notification of chunk of characters between tags.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
	}
	
	/**
	 * XMLReader interface to receive notification of the end of an element.
	 */
	public void endElement(String uri, String localName, String name)
			throws SAXException, ParseException {
	}

	/**
	 * XMLReader interface to receive notification of the end of an element with its value.
	 * @param uri URI of the associated namespace for this tag
	 * @param localName Local tag name
	 * @param name Fully qualified tag name
	 * @param strString The string value contained between the start and end tag
	 * @throws SAXException Only thrown for severe inconsistencies
	 * @throws ParseException 
	 */
	public void endElement(String uri, String localName, String name, String strString) throws SAXException, ParseException {
		// Populate Fields based on starting tag and value
		if(localName.equalsIgnoreCase(cShippingAddress_Table.kXML_ELEMENT_NAME)){
			
		} else {
			// Empty element text is skipped, so a field that is empty in the XML keeps its earlier
			// value instead of being cleared.
			if ( !TextUtils.isEmpty(strString)) {
				if(localName.equalsIgnoreCase(cShippingAddress_Table.kNAME_OF_FLD_LocalID)){
					// Child element names are matched without regard to case against the field
					// names, not the column names.
					this.LocalID = Integer.parseInt(strString);
				}
				if(localName.equalsIgnoreCase(cShippingAddress_Table.kNAME_OF_FLD_ADID)){
					this.ADID = Integer.parseInt(strString);
				}
				if(localName.equalsIgnoreCase(cShippingAddress_Table.kNAME_OF_FLD_Address1)){
					this.Address1 = strString;
				}
				if(localName.equalsIgnoreCase(cShippingAddress_Table.kNAME_OF_FLD_Address2)){
					this.Address2 = strString;
				}
				if(localName.equalsIgnoreCase(cShippingAddress_Table.kNAME_OF_FLD_Address3)){
					this.Address3 = strString;
				}
				if(localName.equalsIgnoreCase(cShippingAddress_Table.kNAME_OF_FLD_Address4)){
					this.Address4 = strString;
				}
				if(localName.equalsIgnoreCase(cShippingAddress_Table.kNAME_OF_FLD_PostCode)){
					this.PostCode = strString;
				}
			
			}
		}
	}
	
	/**
	 * Populates this object with values from a Cursor object
	 * 
	 * @throws ParseException
	 */
	public void loadFromCursor(Cursor oCursor) throws ParseException {
		// getColumnIndex is checked first so a projection without this column resets the field to
		// its default instead of throwing; getColumnIndexOrThrow runs only once the column is
		// known to exist.
		if ( oCursor.getColumnIndex(cShippingAddress_Table.kNAME_OF_COL_LocalID) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(cShippingAddress_Table.kNAME_OF_COL_LocalID)) ) {
			this.LocalID = oCursor.getInt(oCursor.getColumnIndexOrThrow(cShippingAddress_Table.kNAME_OF_COL_LocalID));	
		} else {
			// -1 is the "not stored" marker that saveToDatabase relies on to choose insert over
			// update.
			this.LocalID = -1;	
		}				
		if ( oCursor.getColumnIndex(cShippingAddress_Table.kNAME_OF_COL_ADID) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(cShippingAddress_Table.kNAME_OF_COL_ADID)) ) {
			this.ADID = oCursor.getInt(oCursor.getColumnIndexOrThrow(cShippingAddress_Table.kNAME_OF_COL_ADID));	
		} else {
			this.ADID = null;	
		}				
		if ( oCursor.getColumnIndex(cShippingAddress_Table.kNAME_OF_COL_Address1) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(cShippingAddress_Table.kNAME_OF_COL_Address1)) ) {
			this.Address1 = oCursor.getString(oCursor.getColumnIndexOrThrow(cShippingAddress_Table.kNAME_OF_COL_Address1));
		} else {
			this.Address1 = null;
		}
		if ( oCursor.getColumnIndex(cShippingAddress_Table.kNAME_OF_COL_Address2) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(cShippingAddress_Table.kNAME_OF_COL_Address2)) ) {
			this.Address2 = oCursor.getString(oCursor.getColumnIndexOrThrow(cShippingAddress_Table.kNAME_OF_COL_Address2));
		} else {
			this.Address2 = null;
		}
		if ( oCursor.getColumnIndex(cShippingAddress_Table.kNAME_OF_COL_Address3) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(cShippingAddress_Table.kNAME_OF_COL_Address3)) ) {
			this.Address3 = oCursor.getString(oCursor.getColumnIndexOrThrow(cShippingAddress_Table.kNAME_OF_COL_Address3));
		} else {
			this.Address3 = null;
		}
		if ( oCursor.getColumnIndex(cShippingAddress_Table.kNAME_OF_COL_Address4) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(cShippingAddress_Table.kNAME_OF_COL_Address4)) ) {
			this.Address4 = oCursor.getString(oCursor.getColumnIndexOrThrow(cShippingAddress_Table.kNAME_OF_COL_Address4));
		} else {
			this.Address4 = null;
		}
		if ( oCursor.getColumnIndex(cShippingAddress_Table.kNAME_OF_COL_PostCode) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(cShippingAddress_Table.kNAME_OF_COL_PostCode)) ) {
			this.PostCode = oCursor.getString(oCursor.getColumnIndexOrThrow(cShippingAddress_Table.kNAME_OF_COL_PostCode));
		} else {
			this.PostCode = null;
		}
	}

	/**
	 * Save the contents of this object to the database. If there is no database
	 * row for this object then insert a row. Otherwise replace it. This method
	 * uses a the local ID as the primary key and populate the correct row if it
	 * is available.
	 * 
	 * @param oDatabase
	 *            The database object
	 * @return Was the database row saved
	 */
	protected boolean saveToDatabase(SQLiteDatabase oDatabase) {
		long     longReturn  = 0;
		int      intReturn   = 0;
		
		// LocalID is never put into the row, so an insert lets SQLite assign the primary key and
		// an update never changes it.
		ContentValues oRow = this.toContentValues();
		
		// -1 marks an object never stored; it skips the update so the insert can assign a key.
		if (this.LocalID != -1) {
			intReturn = oDatabase.updateWithOnConflict(
					cShippingAddress_Table.kNAME_OF_TABLE,
					oRow, 
					cShippingAddress_Table.kNAME_OF_COL_LocalID + "=?",
					new String[] { String.valueOf(this.LocalID) }, 4); // conflict replace
		}
		// A zero update count covers both a new object (LocalID -1, no update attempted) and a
		// LocalID whose row no longer exists, so both cases fall through to an insert.
		if (intReturn < 1) {
			longReturn = oDatabase.insert(cShippingAddress_Table.kNAME_OF_TABLE,
					null, oRow);
			// The new row id becomes LocalID, so later saves update this row instead of inserting
			// again; a failed insert returns -1, which leaves LocalID back at the "no row" marker.
			this.LocalID = (int) longReturn;
		}
		// Did an operation take place?
		return (intReturn >= 1) || (longReturn > 0);
	}

	/**
	 * Save this object to the database
	 * @param oContentResolver The ContentResolver object
	 * @return True if saved to database
	 */
	public boolean saveToDatabase(ContentResolver oContentResolver) {
		long     longReturn  = 0;
		int      intReturn   = 0;
		
		ContentValues oRow = this.toContentValues();
		
		// Unlike the SQLiteDatabase overload, this always tries the update first, even when
		// LocalID is -1; no row matches "_id=-1", so the insert path still runs.
		intReturn = oContentResolver.update(
				cShippingAddress_Table.kCONTENT_URI,
				oRow, 
				cShippingAddress_Table.kNAME_OF_COL_LocalID + "=?",
				new String[] { String.valueOf(this.LocalID) });
		if (intReturn < 1) {
			Uri uri = oContentResolver.insert(
					cShippingAddress_Table.kCONTENT_URI,
					oRow);
			// The provider gives back a Uri and not a row id; the id at its end becomes LocalID.
			if(uri!=null) {
				this.LocalID = (int) ContentUris.parseId(uri);
				longReturn = 1;
			}
		}
		// Did an operation take place?
		return (intReturn >= 1) || (longReturn > 0);
	}
	
	/**
	 * To Content Values
	 * @return Get a ContentValues object to save to database
	 */
	protected ContentValues toContentValues() {
		// Null fields are written as explicit NULLs so that an update clears stale column values
		// instead of leaving them in place.
		ContentValues oRow = new ContentValues();
		
		// ADID
		if (this.ADID==null) {
			oRow.putNull(cShippingAddress_Table.kNAME_OF_COL_ADID);
		} else {
			oRow.put(cShippingAddress_Table.kNAME_OF_COL_ADID, this.ADID);
		}
		
		// Address1
		if (this.Address1==null) {
			oRow.putNull(cShippingAddress_Table.kNAME_OF_COL_Address1);
		} else {
			oRow.put(cShippingAddress_Table.kNAME_OF_COL_Address1, this.Address1);
		}
		
		// Address2
		if (this.Address2==null) {
			oRow.putNull(cShippingAddress_Table.kNAME_OF_COL_Address2);
		} else {
			oRow.put(cShippingAddress_Table.kNAME_OF_COL_Address2, this.Address2);
		}
		
		// Address3
		if (this.Address3==null) {
			oRow.putNull(cShippingAddress_Table.kNAME_OF_COL_Address3);
		} else {
			oRow.put(cShippingAddress_Table.kNAME_OF_COL_Address3, this.Address3);
		}
		
		// Address4
		if (this.Address4==null) {
			oRow.putNull(cShippingAddress_Table.kNAME_OF_COL_Address4);
		} else {
			oRow.put(cShippingAddress_Table.kNAME_OF_COL_Address4, this.Address4);
		}
		
		// PostCode
		if (this.PostCode==null) {
			oRow.putNull(cShippingAddress_Table.kNAME_OF_COL_PostCode);
		} else {
			oRow.put(cShippingAddress_Table.kNAME_OF_COL_PostCode, this.PostCode);
		}
		
		return oRow;
	}

	/**
	 * Delete this row from the database
	 * 
	 * @param oDatabase
	 *            The database object
	 * @return Was a row deleted
	 */
	protected boolean deleteFromDatabase(SQLiteDatabase oDatabase) {
		return oDatabase.delete(cShippingAddress_Table.kNAME_OF_TABLE,
				cShippingAddress_Table.kNAME_OF_COL_LocalID + "=?",
				new String[] { String.valueOf(this.LocalID) }) > 0;
	}

	/**
	 * Delete this row from the database
	 * @param oContentResolver The ContentResolver object
	 * @return Was a row deleted from the database
	 */
	public boolean deleteFromDatabase(ContentResolver oContentResolver) {
		return oContentResolver.delete(
				cShippingAddress_Table.kCONTENT_URI,
				cShippingAddress_Table.kNAME_OF_COL_LocalID + "=?",
				new String[] { String.valueOf(this.LocalID) }) > 0;
	}

	/**
	 * Populate the contents of this object from the database. The entry to
	 * loadup is identified by the LocalID field which should be set up.
	 * 
	 * @param oDatabase
	 *          The database object
	 * @return Was the database row found and loaded
	 * @throws ParseException
	 */
	protected boolean loadFromDatabase(SQLiteDatabase oDatabase) throws ParseException {
		// Query the database
		Cursor oCursor = oDatabase.query(
				cShippingAddress_Table.kNAME_OF_TABLE,
				null,
				cShippingAddress_Table.kNAME_OF_COL_LocalID + "=?",
				new String[] { String.valueOf(this.LocalID) }, 
				null,
				null, 
				null);

		// Return true if one entry was found.
		return loadFromDatabase( oCursor );
	}

	/**
	 * Populate the contents of this object from the database. The entry to
	 * loadup is identified by the LocalID field which should be set up.
	 * 
	 * @param oContentResolver
	 *          The ContentResolver object
	 * @return Was the database row found and loaded
	 * @throws ParseException
	 */
	public boolean loadFromDatabase(ContentResolver oContentResolver) throws ParseException {
		// Query the database
		Cursor oCursor = oContentResolver.query(
				cShippingAddress_Table.kCONTENT_URI,
				null,
				cShippingAddress_Table.kNAME_OF_COL_LocalID + "=?",
				new String[] { String.valueOf(this.LocalID) }, 
				null);

		// Return true if one entry was found.
		return loadFromDatabase( oCursor );
	}

	/**
	 * Populate the contents of this object from the database. The entry to
	 * loadup is identified by the LocalID field which should be set up.
	 * @param intLocalID The Primary Key for this table
	 * @param oContentResolver The ContentResolver object
	 * @return Was the database row found and loaded
	 * @throws ParseException
	 */
	public boolean loadFromDatabase(int intLocalID, ContentResolver oContentResolver) throws ParseException {
		// LocalID is set before the query and stays set even if no row is found.
		this.LocalID = intLocalID;
		
		// Query the database
		Cursor oCursor = oContentResolver.query(
				cShippingAddress_Table.kCONTENT_URI,
				null,
				cShippingAddress_Table.kNAME_OF_COL_LocalID + "=?",
				new String[] { String.valueOf(this.LocalID) }, 
				cShippingAddress_Table.kNAME_OF_COL_LocalID + " ASC");

		// Return true if one entry was found.
		return loadFromDatabase( oCursor );
	}
	
	/**
	 * Populate the contents of this object from the database. The entry to
	 * loadup is identified by the LocalID field which should be set up.
	 * 
	 * @param oCursor  The Cursor object
	 * @return Was the database row found and loaded
	 * @throws ParseException
	 */
	protected boolean loadFromDatabase( Cursor oCursor ) throws ParseException {
		// Check for results
		try {
			// A null or empty cursor returns false and leaves every field as it was, including a
			// LocalID set by the caller.
			if (oCursor != null && oCursor.getCount() != 0) {
				// Just load the first one.
				oCursor.moveToFirst();
				
				// Check that we have not reached the end
				if (!oCursor.isAfterLast()) {
					// Only the first row is read; the LocalID filter means at most one row is
					// expected.
					loadFromCursor(oCursor);
					return true;
				} // End if (!oCursor.isAfterLast())
			} // End if (oCursor != null && oCursor.getCount())	
		} finally {
			// The cursor is closed on every path, including when loadFromCursor throws, so callers
			// must not reuse it.
			if (oCursor != null) {
				oCursor.close();
			} // End if (oCursor != null)
		} //End try-finally
		// Reached for a null cursor, an empty result, or a cursor already past its last row.
		return false;
	}

	/**
	 * Create from PK
	 * 
	 * @param intLocalID
	 *            Local PK
	 * @param oDatabase
	 *            The database object
	 * @return The row or null
	 * @throws ParseException
	 */
	public static cShippingAddress_Table LoadByPKID(final int intLocalID, final SQLiteDatabase oDatabase) throws ParseException {
		// Query the database
		Cursor oCursor = oDatabase.query(cShippingAddress_Table.kNAME_OF_TABLE,
				null,
				cShippingAddress_Table.kNAME_OF_COL_LocalID + "=?",
				new String[] { String.valueOf(intLocalID) }, 
				null,
				null, 
				cShippingAddress_Table.kNAME_OF_COL_LocalID + " ASC");

		// Load from the cursor
		return mLoadByPKID( oCursor );
	}
	
	/**
	 * Create from PK
	 * 
	 * @param intLocalID
	 *            Local PK
	 * @param oContentResolver
	 *            The ContentResolver object
	 * @return The row or null
	 * @throws ParseException
	 */
	public static cShippingAddress_Table LoadByPKID(final int intLocalID, final ContentResolver oContentResolver) throws ParseException {
		// Query the database
		Cursor oCursor = oContentResolver.query(cShippingAddress_Table.kCONTENT_URI,
				null,
				cShippingAddress_Table.kNAME_OF_COL_LocalID + "=?",
				new String[] { String.valueOf(intLocalID) }, 
				cShippingAddress_Table.kNAME_OF_COL_LocalID + " ASC");

		// Load from the cursor
		return mLoadByPKID( oCursor );
	}
	
	/**
	 * Create from PK
	 * 
	 * @param oCursor
	 *            The cursor object
	 * @return The row or null
	 * @throws ParseException
	 */
	private static cShippingAddress_Table mLoadByPKID( Cursor oCursor ) throws ParseException {
		// moveToFirst on an empty cursor leaves it after the last row, so an empty result returns
		// null instead of an object.
		try {
			// Just load the first one.
			oCursor.moveToFirst();
			cShippingAddress_Table oReturn = null;

			// Check that we have not reached the end
			if (!oCursor.isAfterLast()) {
				oReturn = new cShippingAddress_Table(oCursor);
			} // End if (!oCursor.isAfterLast())
			
			// Closing here and again in finally is harmless, because closing a Cursor twice has no
			// effect.
			oCursor.close();
			return oReturn;
		} finally {
			if (oCursor != null) {
				oCursor.close();
			} // End if (oCursor != null)
		} //End try-finally
	}

	/**
	 * Return All the selected objects
	 * 
	 * @param oDatabase
	 *            The database object
	 * @return An ArrayList of selected objects
	 * @throws ParseException
	 */
	public static ArrayList<aDatabaseTable> LoadAll(SQLiteDatabase oDatabase) throws ParseException {
		// Query the database
		Cursor oCursor = oDatabase.query(cShippingAddress_Table.kNAME_OF_TABLE,
				null, 
				null, 
				null, 
				null,
				null,
				cShippingAddress_Table.kNAME_OF_COL_LocalID + " ASC");

		// Load from the cursor
		return LoadAll( oCursor );
	}

	/**
	 * Return All the selected objects
	 * 
	 * @param oContentResolver
	 *            The ContentResolver object
	 * @return An ArrayList of selected objects
	 * @throws ParseException
	 */
	public static ArrayList<aDatabaseTable> LoadAll(ContentResolver oContentResolver) throws ParseException {
		// Query the database
		Cursor oCursor = oContentResolver.query(cShippingAddress_Table.kCONTENT_URI,
				null, 
				null, 
				null, 
				cShippingAddress_Table.kNAME_OF_COL_LocalID + " ASC");

		// Load from the cursor
		return LoadAll( oCursor );
	}

	/**
	 * Return All the selected objects
	 * 
	 * @param oCursor
	 *            the cursor to load from
	 * @return An ArrayList of selected objects
	 * @throws ParseException
	 */
	public static ArrayList<aDatabaseTable> LoadAll(Cursor oCursor) throws ParseException {
		// The cursor is owned and closed by this method; an empty cursor gives an empty list,
		// never null.
		try {
			ArrayList<aDatabaseTable> oReturnList = new ArrayList<aDatabaseTable>();

			// Iterate through all entries returned and build a
			// new object around them and then add them to the
			// return list.
			oCursor.moveToFirst();
			while (!oCursor.isAfterLast()) {
				// Create a new object and add it to the list
				cShippingAddress_Table o = new cShippingAddress_Table();
				// Each row gets a new object, so the list entries do not share state.
				o.loadFromCursor(oCursor); // Populate the same variables as the
											// load from database
				oReturnList.add( o );
				// Advancing once per pass ends the loop when isAfterLast turns true after the
				// final row.
				oCursor.moveToNext();
			} // End For i = each Row in cursor
			
			oCursor.close();
			return oReturnList;
		} finally {
			if (oCursor != null) {
				oCursor.close();
			} // End if (oCursor != null)	
		} //End try-finally
	}

	/**
	 * All Columns used in this object
	 */
	protected static final String[]	kALL_COLS = { 
		cShippingAddress_Table.kNAME_OF_COL_LocalID, 
		cShippingAddress_Table.kNAME_OF_COL_ADID, 
		cShippingAddress_Table.kNAME_OF_COL_Address1, 
		cShippingAddress_Table.kNAME_OF_COL_Address2, 
		cShippingAddress_Table.kNAME_OF_COL_Address3, 
		cShippingAddress_Table.kNAME_OF_COL_Address4, 
		cShippingAddress_Table.kNAME_OF_COL_PostCode, };

	/**
	 * Write the JSON Attributes to the string builder, starting with a ","
	 * 
	 * @param sbJSON
	 *          The StringBuilder Object
	 */
	@Override
	public void writeJsonFields(StringBuilder sbJSON) {
		// blnFirst tracks whether a separator is still owed; each helper call hands back the
		// updated flag.
		boolean blnFirst = true;
		
		// Attributes of table
		blnFirst = mJsonFormatAttr(sbJSON, cShippingAddress_Table.kNAME_OF_FLD_LocalID, String.valueOf ( this.LocalID ), blnFirst);
		if ( this.ADID != null ) {
			blnFirst = mJsonFormatAttr(sbJSON, cShippingAddress_Table.kNAME_OF_FLD_ADID, String.valueOf ( this.ADID ), blnFirst);
		}
		if ( this.Address1 != null ) {
			blnFirst = mJsonFormatStringAttr(sbJSON, cShippingAddress_Table.kNAME_OF_FLD_Address1, this.Address1, blnFirst);
		}
		if ( this.Address2 != null ) {
			blnFirst = mJsonFormatStringAttr(sbJSON, cShippingAddress_Table.kNAME_OF_FLD_Address2, this.Address2, blnFirst);
		}
		if ( this.Address3 != null ) {
			blnFirst = mJsonFormatStringAttr(sbJSON, cShippingAddress_Table.kNAME_OF_FLD_Address3, this.Address3, blnFirst);
		}
		if ( this.Address4 != null ) {
			blnFirst = mJsonFormatStringAttr(sbJSON, cShippingAddress_Table.kNAME_OF_FLD_Address4, this.Address4, blnFirst);
		}
		if ( this.PostCode != null ) {
			blnFirst = mJsonFormatStringAttr(sbJSON, cShippingAddress_Table.kNAME_OF_FLD_PostCode, this.PostCode, blnFirst);
		}
	}

	/**
	 * Load from a JSONObject
	 * 
	 * @param oEntity
	 *          The JSONObject
	 * @throws JSONException
	 * @throws ParseException
	 */
	protected void readJsonFields(JSONObject oEntity) throws JSONException, ParseException {
		// A key that is absent keeps the current value; a key that is present but not convertible
		// makes getInt or getString throw JSONException.
		if(oEntity.has( cShippingAddress_Table.kNAME_OF_FLD_LocalID ) ) {
			// Attributes of table
			this.LocalID = oEntity.getInt(cShippingAddress_Table.kNAME_OF_FLD_LocalID);
		}
		if(oEntity.has( cShippingAddress_Table.kNAME_OF_FLD_ADID ) ) {
			// Attributes of table
			this.ADID = oEntity.getInt(cShippingAddress_Table.kNAME_OF_FLD_ADID);
		}
		if(oEntity.has( cShippingAddress_Table.kNAME_OF_FLD_Address1 ) ) {
			// Attributes of table
			this.Address1 = oEntity.getString(cShippingAddress_Table.kNAME_OF_FLD_Address1);
		}
		if(oEntity.has( cShippingAddress_Table.kNAME_OF_FLD_Address2 ) ) {
			// Attributes of table
			this.Address2 = oEntity.getString(cShippingAddress_Table.kNAME_OF_FLD_Address2);
		}
		if(oEntity.has( cShippingAddress_Table.kNAME_OF_FLD_Address3 ) ) {
			// Attributes of table
			this.Address3 = oEntity.getString(cShippingAddress_Table.kNAME_OF_FLD_Address3);
		}
		if(oEntity.has( cShippingAddress_Table.kNAME_OF_FLD_Address4 ) ) {
			// Attributes of table
			this.Address4 = oEntity.getString(cShippingAddress_Table.kNAME_OF_FLD_Address4);
		}
		if(oEntity.has( cShippingAddress_Table.kNAME_OF_FLD_PostCode ) ) {
			// Attributes of table
			this.PostCode = oEntity.getString(cShippingAddress_Table.kNAME_OF_FLD_PostCode);
		}
	}
	
	/**
	 * Creates the table if it does not exist, otherwise adds any missing columns
	 * 
	 * @param oDatabase
	 *          The database object
	 */
	protected static void CreateTableIfMissing(SQLiteDatabase oDatabase) {
		Cursor oCursor = null;
		try {
			// sqlite_master is checked so that an existing table is upgraded in place and never
			// recreated, which would lose its rows.
			oCursor = oDatabase.rawQuery( "SELECT DISTINCT tbl_name FROM sqlite_master WHERE type='table' AND tbl_name = ?", new String[] {cShippingAddress_Table.kNAME_OF_TABLE} );
			if ( oCursor == null || oCursor.getCount() == 0 ) {
				Log.d(TAG, "Table does not exist");
				// The cursor is closed and execSQL runs next; the finally block closes it again
				// harmlessly.
				if (oCursor != null) {
					oCursor.close();
				} // End if (oCursor != null)	
				// Only _id is NOT NULL; every other column allows NULL, matching the nullable
				// fields and the putNull calls.
				oDatabase.execSQL(""
				+	"CREATE TABLE " + cShippingAddress_Table.kNAME_OF_TABLE + " (" 
				+		cShippingAddress_Table.kNAME_OF_COL_LocalID + " " + cShippingAddress_Table.kTYPE_OF_COL_LocalID + " NOT NULL PRIMARY KEY " 
				+	 ", " + cShippingAddress_Table.kNAME_OF_COL_ADID + " " + cShippingAddress_Table.kTYPE_OF_COL_ADID + "  " 
				+	 ", " + cShippingAddress_Table.kNAME_OF_COL_Address1 + " " + cShippingAddress_Table.kTYPE_OF_COL_Address1 + "  " 
				+	 ", " + cShippingAddress_Table.kNAME_OF_COL_Address2 + " " + cShippingAddress_Table.kTYPE_OF_COL_Address2 + "  " 
				+	 ", " + cShippingAddress_Table.kNAME_OF_COL_Address3 + " " + cShippingAddress_Table.kTYPE_OF_COL_Address3 + "  " 
				+	 ", " + cShippingAddress_Table.kNAME_OF_COL_Address4 + " " + cShippingAddress_Table.kTYPE_OF_COL_Address4 + "  " 
				+	 ", " + cShippingAddress_Table.kNAME_OF_COL_PostCode + " " + cShippingAddress_Table.kTYPE_OF_COL_PostCode + "  " 
				+		")"
				+	"");
		  } else {
				oCursor.close();

				oCursor = oDatabase.rawQuery( "PRAGMA table_info(" +  cShippingAddress_Table.kNAME_OF_TABLE + ")", null );
				
				if ( oCursor != null && oCursor.getCount() > 0 ) {
				
					// Confirm that each of the columns is in place...
					// -----------------------------------------------
					mCreateColumnIfMissing( oDatabase, oCursor, cShippingAddress_Table.kNAME_OF_TABLE, cShippingAddress_Table.kNAME_OF_COL_LocalID, cShippingAddress_Table.kTYPE_OF_COL_LocalID);
					mCreateColumnIfMissing( oDatabase, oCursor, cShippingAddress_Table.kNAME_OF_TABLE, cShippingAddress_Table.kNAME_OF_COL_ADID, cShippingAddress_Table.kTYPE_OF_COL_ADID);
					mCreateColumnIfMissing( oDatabase, oCursor, cShippingAddress_Table.kNAME_OF_TABLE, cShippingAddress_Table.kNAME_OF_COL_Address1, cShippingAddress_Table.kTYPE_OF_COL_Address1);
					mCreateColumnIfMissing( oDatabase, oCursor, cShippingAddress_Table.kNAME_OF_TABLE, cShippingAddress_Table.kNAME_OF_COL_Address2, cShippingAddress_Table.kTYPE_OF_COL_Address2);
					mCreateColumnIfMissing( oDatabase, oCursor, cShippingAddress_Table.kNAME_OF_TABLE, cShippingAddress_Table.kNAME_OF_COL_Address3, cShippingAddress_Table.kTYPE_OF_COL_Address3);
					mCreateColumnIfMissing( oDatabase, oCursor, cShippingAddress_Table.kNAME_OF_TABLE, cShippingAddress_Table.kNAME_OF_COL_Address4, cShippingAddress_Table.kTYPE_OF_COL_Address4);
					mCreateColumnIfMissing( oDatabase, oCursor, cShippingAddress_Table.kNAME_OF_TABLE, cShippingAddress_Table.kNAME_OF_COL_PostCode, cShippingAddress_Table.kTYPE_OF_COL_PostCode);
				} // End if(oCursor!= null && oCursor.getCount() > 0)
			} // End if(oCursor!=null && oCursor.getCount() == 0)
		} finally {
			if (oCursor != null) {
				oCursor.close();
			} //End if (oCursor != null)
		} // End try - finally
	} // End CreateTableIfMissing()
		
} /* End public class cShippingAddress_Table extends aDatabaseTable */
