/*
 * Maps one row of the tbl_WD_WorkDescription table to public fields, and moves those fields
 * between a database Cursor, ContentValues, XML and JSON. Persistence comes in pairs: one overload
 * takes an SQLiteDatabase and one takes a ContentResolver. Both reach the row through WDID, which
 * is stored in the _id column, with -1 marking an object that has no stored row. Reads go through
 * loadFromCursor and writes through toContentValues, and each helper that consumes a cursor closes
 * it. XML is read by SAX-style callbacks that accept values either as attributes of the
 * WorkDescription element or as child elements, and CreateTableIfMissing either builds the table
 * or adds columns to an existing one.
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
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

import uk.co.ixnenex.sdk.xml.I_XMLElement;

public class cWorkDescription extends aDatabaseTable implements I_XMLElement
{
   // private static fields
   private static final String TAG = "cWorkDescription";
	/**
	 * SQLite column types, used both when creating the table and when adding a column to an
	 * existing one. Both booleans and both dates are declared NUMERIC, although toContentValues
	 * puts the dates as strings from dateToString_SQL.
	 */
	private static final String kTYPE_OF_COL_IsDeleted = "NUMERIC";
	private static final String kTYPE_OF_COL_IsEnabled = "NUMERIC";
	private static final String kTYPE_OF_COL_WDID = "INTEGER";
	private static final String kTYPE_OF_COL_Created = "NUMERIC";
	private static final String kTYPE_OF_COL_Updated = "NUMERIC";
	private static final String kTYPE_OF_COL_Name = "TEXT";
	
	// XML element names
	public static final String kXML_GROUP_ELEMENT_NAME = "WorkDescriptions";
	/**
	 * Element name written by Serialize and matched, ignoring case, by startElement and
	 * endElement.
	 */
	public static final String kXML_ELEMENT_NAME = "WorkDescription";

	// field names used in XML and JSON
	public static final String kNAME_OF_FLD_IsDeleted = "IsDeleted";
	/**
	 * These names serve at once as XML attribute names, XML child element names and JSON keys, so
	 * renaming one changes all three formats together.
	 */
	public static final String kNAME_OF_FLD_IsEnabled = "IsEnabled";
	public static final String kNAME_OF_FLD_WDID = "WDID";
	public static final String kNAME_OF_FLD_Created = "Created";
	public static final String kNAME_OF_FLD_Updated = "Updated";
	public static final String kNAME_OF_FLD_Name = "Name";
	
	// object and table names
	public static final String kNAME_OF_OBJECT = "WorkDescription";
	/**
	 * Table name, also appended as the last path segment of kCONTENT_URI.
	 */
	public static final String kNAME_OF_TABLE = "tbl_WD_WorkDescription";
	
	// database column names
	public static final String kNAME_OF_COL_IsDeleted = "WD_IsDeleted";
	public static final String kNAME_OF_COL_IsEnabled = "WD_IsEnabled";
	/**
	 * WDID is stored in the column named _id rather than one with the WD_ prefix; every where
	 * clause in this class keys on this column.
	 */
	public static final String kNAME_OF_COL_WDID = "_id";
	public static final String kNAME_OF_COL_Created = "WD_Created";
	public static final String kNAME_OF_COL_Updated = "WD_Updated";
	public static final String kNAME_OF_COL_Name = "WD_Name";
	
	// all columns in the table
	protected static final String[] kALL_COLS = {
		kNAME_OF_COL_IsDeleted,
		kNAME_OF_COL_IsEnabled,
		kNAME_OF_COL_WDID,
		kNAME_OF_COL_Created,
		kNAME_OF_COL_Updated,
		kNAME_OF_COL_Name,
	};
	
	// URI for content provider
	public static final Uri kCONTENT_URI = cWorkDescription.kBASE_URI.buildUpon().appendPath(kNAME_OF_TABLE).build();

	// table fields
	public boolean IsDeleted = false;
	public boolean IsEnabled = false;
	/**
	 * A value of -1 means no stored row. The SQLiteDatabase save skips its update for it, and
	 * loadFromCursor falls back to -1 when the column is absent or NULL.
	 */
	public int WDID = -1;
	/**
	 * A null date is written as an epoch string in XML, omitted from JSON, and put as NULL by
	 * toContentValues.
	 */
	public Date Created = null;
	public Date Updated = null;
	/**
	 * A null Name is serialized to XML as an empty attribute, so a round trip through XML yields
	 * an empty string rather than null.
	 */
	public String Name = null;
	
	// strategy/defaults for methods of aDatabaseTable
	public String getTableName() {
		return cWorkDescription.kNAME_OF_TABLE;
	}
	public String getPkName() {
		return cWorkDescription.kNAME_OF_COL_WDID;
	}
	public String getPkType() {
		return cWorkDescription.kTYPE_OF_COL_WDID;
	}
	public String getPkId() {
		// Primary key as text; an unsaved object yields "-1".
		return String.valueOf(this.WDID);
	}
	
	// default constructor
	public cWorkDescription() {
		
	}
	
	// single row cursor load
	public cWorkDescription(final Cursor oCursor) throws ParseException {
		// add default construct to init all default fields
		this();
		// Reads the cursor's current row. The caller positions the cursor and keeps ownership,
		// since this constructor neither moves nor closes it.
		this.loadFromCursor(oCursor);
	}
	
	/**
	 * Writes a single element with all six fields as attributes and no children, which is the
	 * shape startElement reads back. Every attribute is always present, because null values are
	 * replaced below.
	 */
	@Override
	public void Serialize(XmlSerializer oXmlElement)
			throws IllegalArgumentException, IllegalStateException, IOException {
		
		// start tag, element name and attributes
		oXmlElement.startTag("", cWorkDescription.kXML_ELEMENT_NAME);
		oXmlElement.attribute("", cWorkDescription.kNAME_OF_FLD_IsDeleted, String.valueOf(this.IsDeleted));
		oXmlElement.attribute("", cWorkDescription.kNAME_OF_FLD_IsEnabled, String.valueOf(this.IsEnabled));
		oXmlElement.attribute("", cWorkDescription.kNAME_OF_FLD_WDID, String.valueOf(this.WDID));
		if (this.Created == null) {
			// Epoch placeholder for a null date, so in the XML a null date cannot be told apart
			// from a real epoch date.
			oXmlElement.attribute("", cWorkDescription.kNAME_OF_FLD_Created, "1970-01-01T00:00:00Z");
		} else {
			oXmlElement.attribute("", cWorkDescription.kNAME_OF_FLD_Created, dateToString_ISO_Z(this.Created));
		}
		if (this.Updated == null) {
			oXmlElement.attribute("", cWorkDescription.kNAME_OF_FLD_Updated, "1970-01-01T00:00:00Z");
		} else {
			oXmlElement.attribute("", cWorkDescription.kNAME_OF_FLD_Updated, dateToString_ISO_Z(this.Updated));
		}
		if (this.Name == null) {
			oXmlElement.attribute("", cWorkDescription.kNAME_OF_FLD_Name, "");
		} else {
			oXmlElement.attribute("", cWorkDescription.kNAME_OF_FLD_Name, this.Name);
		}
		
		// close tag, element name
		oXmlElement.endTag("", cWorkDescription.kXML_ELEMENT_NAME);
		
	}
	
	/**
	 * Handles the attribute form and acts only on the WorkDescription start tag. A missing
	 * attribute leaves its field at its current value, so an element with only some attributes
	 * updates only those fields. A non-numeric WDID throws NumberFormatException from
	 * Integer.parseInt.
	 */
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException, ParseException {
		
		// sets the values as attributes of the starting tag
		if (localName.equalsIgnoreCase(cWorkDescription.kXML_ELEMENT_NAME)) {
			if (attributes.getValue(cWorkDescription.kNAME_OF_FLD_IsDeleted) != null) {
				// Boolean.parseBoolean gives true only for "true" in any case, so "1" or "yes"
				// become false.
				this.IsDeleted = Boolean.parseBoolean(attributes.getValue(cWorkDescription.kNAME_OF_FLD_IsDeleted));
			}
			if (attributes.getValue(cWorkDescription.kNAME_OF_FLD_IsEnabled) != null) {
				this.IsEnabled = Boolean.parseBoolean(attributes.getValue(cWorkDescription.kNAME_OF_FLD_IsEnabled));
			}
			if (attributes.getValue(cWorkDescription.kNAME_OF_FLD_WDID) != null) {
				this.WDID = Integer.parseInt(attributes.getValue(cWorkDescription.kNAME_OF_FLD_WDID));
			}
			if (attributes.getValue(cWorkDescription.kNAME_OF_FLD_Created) != null) {
				this.Created = stringToDate_ISO_Z(attributes.getValue(cWorkDescription.kNAME_OF_FLD_Created));
			}
			if (attributes.getValue(cWorkDescription.kNAME_OF_FLD_Updated) != null) {
				this.Updated = stringToDate_ISO_Z(attributes.getValue(cWorkDescription.kNAME_OF_FLD_Updated));
			}
			if (attributes.getValue(cWorkDescription.kNAME_OF_FLD_Name) != null) {
				this.Name = attributes.getValue(cWorkDescription.kNAME_OF_FLD_Name);
			}
		}
	}
	
	/**
	 * Handles the child-element form. The text of an element named after a field (matched ignoring
	 * case) sets that field. The WorkDescription closing tag and empty text are skipped, so an
	 * empty Name element leaves Name unchanged.
	 */
	public void endElement(String uri, String localName, String name, final String strValue) throws SAXException, ParseException {
		// sets the values as nested elements of the starting tag
		if (!localName.equalsIgnoreCase(cWorkDescription.kXML_ELEMENT_NAME) && !TextUtils.isEmpty(strValue)) {
			if (localName.equalsIgnoreCase(cWorkDescription.kNAME_OF_FLD_IsDeleted)) {
				this.IsDeleted = Boolean.parseBoolean(strValue);
			}
			if (localName.equalsIgnoreCase(cWorkDescription.kNAME_OF_FLD_IsEnabled)) {
				this.IsEnabled = Boolean.parseBoolean(strValue);
			}
			if (localName.equalsIgnoreCase(cWorkDescription.kNAME_OF_FLD_WDID)) {
				this.WDID = Integer.parseInt(strValue);
			}
			if (localName.equalsIgnoreCase(cWorkDescription.kNAME_OF_FLD_Created)) {
				this.Created = stringToDate_ISO_Z(strValue);
			}
			if (localName.equalsIgnoreCase(cWorkDescription.kNAME_OF_FLD_Updated)) {
				this.Updated = stringToDate_ISO_Z(strValue);
			}
			if (localName.equalsIgnoreCase(cWorkDescription.kNAME_OF_FLD_Name)) {
				this.Name = strValue;
			}
		}
	}
	
	/**
	 * Raw character data is ignored here; text values reach this class only as the strValue of the
	 * four-argument endElement.
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	}
	public void endElement(String uri, String localName, String name)
			throws SAXException, ParseException {
	}
	
	/**
	 * Fills every field from the cursor's current row without moving or closing the cursor. A
	 * column that is missing from the projection or holds NULL resets its field to the default
	 * (false, -1 or null) instead of keeping the old value, so a partial projection clears the
	 * fields it leaves out.
	 */
	public void loadFromCursor(Cursor oCursor) throws ParseException {
		
		if (oCursor.getColumnIndex(cWorkDescription.kNAME_OF_COL_IsDeleted) != -1 &&
				!oCursor.isNull(oCursor.getColumnIndexOrThrow(cWorkDescription.kNAME_OF_COL_IsDeleted))) {
			// Only the stored integer 1 counts as true; 0, 2 or any other value reads as false.
			this.IsDeleted = (oCursor.getInt(oCursor.getColumnIndexOrThrow(cWorkDescription.kNAME_OF_COL_IsDeleted)) == 1);
		} else {
			this.IsDeleted = false;
		}
		if (oCursor.getColumnIndex(cWorkDescription.kNAME_OF_COL_IsEnabled) != -1 &&
				!oCursor.isNull(oCursor.getColumnIndexOrThrow(cWorkDescription.kNAME_OF_COL_IsEnabled))) {
			this.IsEnabled = (oCursor.getInt(oCursor.getColumnIndexOrThrow(cWorkDescription.kNAME_OF_COL_IsEnabled)) == 1);
		} else {
			this.IsEnabled = false;
		}
		if (oCursor.getColumnIndex(cWorkDescription.kNAME_OF_COL_WDID) != -1 &&
				!oCursor.isNull(oCursor.getColumnIndexOrThrow(cWorkDescription.kNAME_OF_COL_WDID))) {
			this.WDID = oCursor.getInt(oCursor.getColumnIndexOrThrow(cWorkDescription.kNAME_OF_COL_WDID));
		} else {
			this.WDID = -1;
		}
		if (oCursor.getColumnIndex(cWorkDescription.kNAME_OF_COL_Created) != -1 &&
				!oCursor.isNull(oCursor.getColumnIndexOrThrow(cWorkDescription.kNAME_OF_COL_Created))) {
			// Dates come back as strings in the SQL format that toContentValues writes; a string
			// that does not parse throws ParseException out of this method.
			this.Created = stringToDate_SQL(oCursor.getString(oCursor.getColumnIndexOrThrow(cWorkDescription.kNAME_OF_COL_Created)));
		} else {
			this.Created = null;
		}
		if (oCursor.getColumnIndex(cWorkDescription.kNAME_OF_COL_Updated) != -1 &&
				!oCursor.isNull(oCursor.getColumnIndexOrThrow(cWorkDescription.kNAME_OF_COL_Updated))) {
			this.Updated = stringToDate_SQL(oCursor.getString(oCursor.getColumnIndexOrThrow(cWorkDescription.kNAME_OF_COL_Updated)));
		} else {
			this.Updated = null;
		}
		if (oCursor.getColumnIndex(cWorkDescription.kNAME_OF_COL_Name) != -1 &&
				!oCursor.isNull(oCursor.getColumnIndexOrThrow(cWorkDescription.kNAME_OF_COL_Name))) {
			this.Name = oCursor.getString(oCursor.getColumnIndexOrThrow(cWorkDescription.kNAME_OF_COL_Name));
		} else {
			this.Name = null;
		}
		
	}
	
	/**
	 * Writes the row as an upsert: it tries an update keyed on WDID when the object has one, and
	 * inserts when the object has none or the update changed nothing.
	 */
	protected boolean saveToDatabase(final SQLiteDatabase oDatabase) {
		ContentValues values = this.toContentValues();
		
		// try an update first, insert when no row was updated
		int intUpdated = 0;
		// With WDID -1 the update is skipped, so a new object goes straight to the insert.
		if (this.WDID != -1) {
			intUpdated = oDatabase.updateWithOnConflict(
					cWorkDescription.kNAME_OF_TABLE,
					values,
					cWorkDescription.kNAME_OF_COL_WDID + "=?",
					new String[] { String.valueOf(this.WDID) },
					SQLiteDatabase.CONFLICT_IGNORE);
		}

		// If no row was updated, for example because WDID 7 is no longer in the table, an insert
		// follows. Since toContentValues leaves out _id, the key comes from the database, so the
		// row need not get id 7 back.
		if (intUpdated < 1) {
			// SQLiteDatabase.insert returns the new row id, or -1 on failure; -1 puts WDID back to
			// -1 and makes the result false.
			this.WDID = (int)oDatabase.insert(
					cWorkDescription.kNAME_OF_TABLE,
					null,
					values);
			return this.WDID > 0;
		} else {
			return true;
		}
	}
	/**
	 * Unlike the SQLiteDatabase overload, this one always tries the update. On insert, WDID is
	 * set from the new key in the returned Uri.
	 */
	public boolean saveToDatabase(final ContentResolver oContentResolver) {
		ContentValues values = this.toContentValues();

		// try an update first, insert when no row was updated
		int intUpdated = oContentResolver.update(
				cWorkDescription.kCONTENT_URI,
				values,
				cWorkDescription.kNAME_OF_COL_WDID + "=?",
				new String[] { String.valueOf(this.WDID) });
		// An update that matches no row, including one for WDID -1, leads to an insert. WDID
		// changes only when the provider returns a Uri.
		if (intUpdated < 1) {
			Uri insertUri = oContentResolver.insert(
					cWorkDescription.kCONTENT_URI,
					values);
			if (insertUri != null) {
				// ContentUris.parseId reads the number in the last path segment, e.g. a Uri ending
				// in /tbl_WD_WorkDescription/12 gives 12.
				this.WDID = (int)ContentUris.parseId(insertUri);
			}
			return insertUri != null;
		} else {
			return true;
		}
	}
	/**
	 * Builds the column values used by both saves. _id is never put, so an update keeps the
	 * existing key and an insert takes its key from the database or provider.
	 */
	protected ContentValues toContentValues() {
		// add to local ContentValues
		ContentValues values = new ContentValues();
		values.put(cWorkDescription.kNAME_OF_COL_IsDeleted, this.IsDeleted);
		values.put(cWorkDescription.kNAME_OF_COL_IsEnabled, this.IsEnabled);
		if (this.Created == null) {
			values.putNull(cWorkDescription.kNAME_OF_COL_Created);
		} else {
			values.put(cWorkDescription.kNAME_OF_COL_Created, dateToString_SQL(this.Created));
		}
		if (this.Updated == null) {
			values.putNull(cWorkDescription.kNAME_OF_COL_Updated);
		} else {
			values.put(cWorkDescription.kNAME_OF_COL_Updated, dateToString_SQL(this.Updated));
		}
		if (this.Name == null) {
			values.putNull(cWorkDescription.kNAME_OF_COL_Name);
		} else {
			values.put(cWorkDescription.kNAME_OF_COL_Name, this.Name);
		}
		return values;
	}
	
	/**
	 * Deletes by WDID and returns false when no row matched, as for an unsaved object with WDID
	 * -1.
	 */
	protected boolean deleteFromDatabase(final SQLiteDatabase oDatabase) {
		int intNumDeleted = oDatabase.delete(
				cWorkDescription.kNAME_OF_TABLE,
				cWorkDescription.kNAME_OF_COL_WDID + "=?",
				new String[] { String.valueOf(this.WDID) });

		return intNumDeleted > 0;
	}
	public boolean deleteFromDatabase(final ContentResolver oContentResolver) {
		int intNumDeleted = oContentResolver.delete(
				cWorkDescription.kCONTENT_URI,
				cWorkDescription.kNAME_OF_COL_WDID + "=?",
				new String[] { String.valueOf(this.WDID) });

		return intNumDeleted > 0;
	}

	/**
	 * Re-reads this object's row by its current WDID; the Cursor overload closes the cursor.
	 */
	protected boolean loadFromDatabase(final SQLiteDatabase oDatabase) throws ParseException {
		Cursor cur = oDatabase.query(
				cWorkDescription.kNAME_OF_TABLE,	// table
				null,	// columns
				cWorkDescription.kNAME_OF_COL_WDID + "=?",
				new String[] { String.valueOf(this.WDID) },
				null,	// groupby
				null,	// having
				null);	// order

		return loadFromDatabase(cur);
	}
	public boolean loadFromDatabase(final ContentResolver oContentResolver) throws ParseException {
		Cursor cur = oContentResolver.query(
				cWorkDescription.kCONTENT_URI,	// table
				null,	// columns
				cWorkDescription.kNAME_OF_COL_WDID + "=?",
				new String[] { String.valueOf(this.WDID) },
				null);	// order

		return loadFromDatabase(cur);
	}
	/**
	 * WDID is set before the query, so it keeps the requested value even when no row is found and
	 * false is returned.
	 */
	public boolean loadFromDatabase(int intWDID, ContentResolver oContentResolver) throws ParseException {
		this.WDID = intWDID;
		Cursor cur = oContentResolver.query(
				cWorkDescription.kCONTENT_URI,	// table
				null,	// columns
				cWorkDescription.kNAME_OF_COL_WDID + "=?",
				new String[] { String.valueOf(intWDID) },
				cWorkDescription.kNAME_OF_COL_WDID + " ASC");

		return loadFromDatabase(cur);
	}
	/**
	 * Returns false for a null or empty cursor and otherwise loads only the first row. The finally
	 * block closes the cursor on every path, including when loadFromCursor throws.
	 */
	protected boolean loadFromDatabase(Cursor oCursor) throws ParseException {
		try {
			if (oCursor != null && oCursor.getCount() != 0) {
				// load first (only) row
				oCursor.moveToFirst();
				if (!oCursor.isAfterLast()) {
					loadFromCursor(oCursor);
					return true;
				}
			}
			return false;
		} finally {
			if (oCursor != null) {
				oCursor.close();
			}
		}
	}
	@Override
	public String[] getAllColumns() {
		return cWorkDescription.kALL_COLS;
	}
	
	/**
	 * Appends the fields to sbJSON. The boolean returned by each helper call is passed into the
	 * next, so the prefix state carries past fields that are skipped. A null date or Name is left
	 * out entirely rather than written as null.
	 */
	@Override
	public void writeJsonFields(StringBuilder sbJSON) {
		boolean bNeedsPrefix = mJsonFormatAttr(sbJSON, cWorkDescription.kNAME_OF_FLD_IsDeleted, String.valueOf(this.IsDeleted), true);
		bNeedsPrefix = mJsonFormatAttr(sbJSON, cWorkDescription.kNAME_OF_FLD_IsEnabled, String.valueOf(this.IsEnabled), bNeedsPrefix);
		bNeedsPrefix = mJsonFormatAttr(sbJSON, cWorkDescription.kNAME_OF_FLD_WDID, String.valueOf(this.WDID), bNeedsPrefix);
		if (this.Created != null) {
			bNeedsPrefix = mJsonFormatStringAttr(sbJSON, cWorkDescription.kNAME_OF_FLD_Created, dateToString_ISO_Z(this.Created), bNeedsPrefix);
		}
		if (this.Updated != null) {
			bNeedsPrefix = mJsonFormatStringAttr(sbJSON, cWorkDescription.kNAME_OF_FLD_Updated, dateToString_ISO_Z(this.Updated), bNeedsPrefix);
		}
		if (this.Name != null) {
			mJsonFormatStringAttr(sbJSON, cWorkDescription.kNAME_OF_FLD_Name, this.Name, bNeedsPrefix);
		}
	}
	/**
	 * Only keys present in oEntity overwrite fields, so missing keys keep their current values. A
	 * value of the wrong type, such as non-numeric WDID text, throws JSONException.
	 */
	@Override
	protected void readJsonFields(JSONObject oEntity) throws JSONException,	ParseException {
		if (oEntity.has(cWorkDescription.kNAME_OF_FLD_IsDeleted)) {
			this.IsDeleted = oEntity.getBoolean(cWorkDescription.kNAME_OF_FLD_IsDeleted);
		}
		if (oEntity.has(cWorkDescription.kNAME_OF_FLD_IsEnabled)) {
			this.IsEnabled = oEntity.getBoolean(cWorkDescription.kNAME_OF_FLD_IsEnabled);
		}
		if (oEntity.has(cWorkDescription.kNAME_OF_FLD_WDID)) {
			this.WDID = oEntity.getInt(cWorkDescription.kNAME_OF_FLD_WDID);
		}
		if (oEntity.has(cWorkDescription.kNAME_OF_FLD_Created)) {
			// Dates are parsed with the same ISO format that writeJsonFields and Serialize
			// produce.
			this.Created = stringToDate_ISO_Z(oEntity.getString(cWorkDescription.kNAME_OF_FLD_Created));
		}
		if (oEntity.has(cWorkDescription.kNAME_OF_FLD_Updated)) {
			this.Updated = stringToDate_ISO_Z(oEntity.getString(cWorkDescription.kNAME_OF_FLD_Updated));
		}
		if (oEntity.has(cWorkDescription.kNAME_OF_FLD_Name)) {
			this.Name = oEntity.getString(cWorkDescription.kNAME_OF_FLD_Name);
		}
	}
	
	// static functions
	public static cWorkDescription LoadByPKID(final int intWDID, SQLiteDatabase oDatabase) throws ParseException {
		// Looks up a single row by key; the result is null when no row has that _id.
		Cursor cur = oDatabase.query(
				cWorkDescription.kNAME_OF_TABLE,	// table
				null,	// columns
				cWorkDescription.kNAME_OF_COL_WDID + "=?",		// where
				new String[] { String.valueOf(intWDID) },	// where args
				null,	// group by
				null,	// having
				cWorkDescription.kNAME_OF_COL_WDID + " ASC");	// order by asc or desc
		
		return mLoadByPKID(cur);
	}
	public static cWorkDescription LoadByPKID(final int intWDID, ContentResolver oContentResolver) throws ParseException {
		Cursor cur = oContentResolver.query(
				cWorkDescription.kCONTENT_URI,	// table
				null,	// columns
				cWorkDescription.kNAME_OF_COL_WDID + "=?",		// where
				new String[] { String.valueOf(intWDID) },	// where args
				cWorkDescription.kNAME_OF_COL_WDID + " ASC");	// order by asc or desc
		
		return mLoadByPKID(cur);
	}
	/**
	 * Builds an instance from the first row, or returns null for an empty cursor; the cursor is
	 * closed in both cases.
	 */
	private static cWorkDescription mLoadByPKID(Cursor oCursor) throws ParseException {
		try {
			cWorkDescription oInstance = null;
			oCursor.moveToFirst();
			if (!oCursor.isAfterLast()) {
				oInstance = new cWorkDescription();
				oInstance.loadFromCursor(oCursor);
			}
			return oInstance;
		} finally {
			if (oCursor != null) {
				oCursor.close();
			}
		}
	}
	/**
	 * Reads every row in ascending _id order. No where clause is applied, so rows with IsDeleted
	 * set are included.
	 */
	public static ArrayList<aDatabaseTable> LoadAll(SQLiteDatabase oDatabase) throws ParseException {
		Cursor cur = oDatabase.query(
				cWorkDescription.kNAME_OF_TABLE,	// table
				null,	// columns
				null,		// where
				null,	// where args
				null,	// group by
				null,	// having
				cWorkDescription.kNAME_OF_COL_WDID + " ASC");	// order by asc or desc
		
		return LoadAll(cur);
	}
	public static ArrayList<aDatabaseTable> LoadAll(ContentResolver oContentResolver) throws ParseException {
		Cursor cur = oContentResolver.query(
				cWorkDescription.kCONTENT_URI,	// table
				null,	// columns
				null,		// where
				null,	// where args
				cWorkDescription.kNAME_OF_COL_WDID + " ASC");	// order by asc or desc
		
		return LoadAll(cur);
	}
	/**
	 * Walks from the first row to past the last, creating one new instance per row. An empty
	 * cursor gives an empty list, and the cursor is closed even if a row fails to parse.
	 */
	public static ArrayList<aDatabaseTable> LoadAll(Cursor oCursor) throws ParseException {
		try {
			ArrayList<aDatabaseTable> lstResults = new ArrayList<aDatabaseTable>();
			oCursor.moveToFirst();
			while (!oCursor.isAfterLast()) {
				cWorkDescription oInstance = new cWorkDescription();
				oInstance.loadFromCursor(oCursor);
				lstResults.add(oInstance);
				oCursor.moveToNext();
			}
			return lstResults;
		} finally {
			if (oCursor != null) {
				oCursor.close();
			}
		}
	}
	
	protected static void CreateTableIfMissing(final SQLiteDatabase oDatabase) {
		Cursor curTables = null;
		Cursor curColumns = null;
		try {
			curTables = oDatabase.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE type='table' AND tbl_name = ?", new String[]{cWorkDescription.kNAME_OF_TABLE});
			if (curTables != null && curTables.getCount() != 0) {
				// The table cursor is closed and set to null here, so the finally block does not
				// close it a second time.
				if (curTables != null) {
					curTables.close();
					curTables = null;
				}
				// table pre-exists so add missing columns if required
				curColumns = oDatabase.rawQuery("PRAGMA table_info("+cWorkDescription.kNAME_OF_TABLE+")", null);
				// table_info returns one row per existing column, and the same cursor is handed to
				// each of the six mCreateColumnIfMissing calls.
				if (curColumns != null && curColumns.getCount() > 0) {
					mCreateColumnIfMissing(oDatabase, curColumns, cWorkDescription.kNAME_OF_TABLE, cWorkDescription.kNAME_OF_COL_IsDeleted, cWorkDescription.kTYPE_OF_COL_IsDeleted);
					mCreateColumnIfMissing(oDatabase, curColumns, cWorkDescription.kNAME_OF_TABLE, cWorkDescription.kNAME_OF_COL_IsEnabled, cWorkDescription.kTYPE_OF_COL_IsEnabled);
					mCreateColumnIfMissing(oDatabase, curColumns, cWorkDescription.kNAME_OF_TABLE, cWorkDescription.kNAME_OF_COL_WDID, cWorkDescription.kTYPE_OF_COL_WDID);
					mCreateColumnIfMissing(oDatabase, curColumns, cWorkDescription.kNAME_OF_TABLE, cWorkDescription.kNAME_OF_COL_Created, cWorkDescription.kTYPE_OF_COL_Created);
					mCreateColumnIfMissing(oDatabase, curColumns, cWorkDescription.kNAME_OF_TABLE, cWorkDescription.kNAME_OF_COL_Updated, cWorkDescription.kTYPE_OF_COL_Updated);
					mCreateColumnIfMissing(oDatabase, curColumns, cWorkDescription.kNAME_OF_TABLE, cWorkDescription.kNAME_OF_COL_Name, cWorkDescription.kTYPE_OF_COL_Name);
				}
			} else {
				// The table cursor is closed before execSQL, so no query on sqlite_master is still
				// open while the table is created.
				Log.d("cWorkDescription", "Table does not exist");
				if (curTables != null) {
					curTables.close();
					curTables = null;
				}
				// A new table declares every column NOT NULL, with _id as the primary key.
				oDatabase.execSQL("CREATE TABLE " +
					cWorkDescription.kNAME_OF_TABLE + " (" +
					cWorkDescription.kNAME_OF_COL_WDID + " " + cWorkDescription.kTYPE_OF_COL_WDID + " NOT NULL PRIMARY KEY , " +
					cWorkDescription.kNAME_OF_COL_IsDeleted + " " + cWorkDescription.kTYPE_OF_COL_IsDeleted + " NOT NULL , " +
					cWorkDescription.kNAME_OF_COL_IsEnabled + " " + cWorkDescription.kTYPE_OF_COL_IsEnabled + " NOT NULL , " +
					cWorkDescription.kNAME_OF_COL_Created + " " + cWorkDescription.kTYPE_OF_COL_Created + " NOT NULL , " +
					cWorkDescription.kNAME_OF_COL_Updated + " " + cWorkDescription.kTYPE_OF_COL_Updated + " NOT NULL , " +
					cWorkDescription.kNAME_OF_COL_Name + " " + cWorkDescription.kTYPE_OF_COL_Name + " NOT NULL )");
			}
		} finally {
			if (curTables != null) {
				curTables.close();
			}
			if (curColumns != null) {
				curColumns.close();
			}
		}
	}
}
