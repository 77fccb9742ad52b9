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

/**
 * The Class cMachineRegistry_Table.
 */
public class cMachineRegistry_Table extends aDatabaseTable implements I_XMLElement
{
	// The NAME of Table And it's fields
	public static final String kNAME_OF_TABLE = "tbl_MR_MachineRegistry";
	public static final String kNAME_OF_OBJECT = "MachineRegistry";
	public static final String kNAME_OF_FLD_LocalID = "LocalID";
	public static final String kNAME_OF_FLD_MRID = "MRID";
	public static final String kNAME_OF_FLD_CUID = "CUID";
	public static final String kNAME_OF_FLD_Postcode = "Postcode";
	public static final String kNAME_OF_FLD_Created = "Created";
	public static final String kNAME_OF_FLD_Type = "Type";
	public static final String kNAME_OF_FLD_Serial = "Serial";
	public static final String kNAME_OF_FLD_Reg = "Reg";
	public static final String kNAME_OF_FLD_IsDeleted = "IsDeleted";
	public static final String kNAME_OF_FLD_IsPendingUpload = "IsPendingUpload";

	public static final String kNAME_OF_COL_LocalID = "_id";
	public static final String kNAME_OF_COL_MRID = "MR_MRID";
	public static final String kNAME_OF_COL_CUID = "MR_CUID";
	public static final String kNAME_OF_COL_Postcode = "MR_Postcode";
	public static final String kNAME_OF_COL_Created = "MR_Created";
	public static final String kNAME_OF_COL_Type = "MR_Type";
	public static final String kNAME_OF_COL_Serial = "MR_Serial";
	public static final String kNAME_OF_COL_Reg = "MR_Reg";
	public static final String kNAME_OF_COL_IsDeleted = "MR_IsDeleted";
	public static final String kNAME_OF_COL_IsPendingUpload = "MR_IsPendingUpload";

	private static final String TAG = "cMachineRegistry_Table";

	private static final String kTYPE_OF_COL_LocalID = "INTEGER";
	private static final String kTYPE_OF_COL_MRID = "INTEGER";
	private static final String kTYPE_OF_COL_CUID = "INTEGER";
	private static final String kTYPE_OF_COL_Postcode = "TEXT";
	private static final String kTYPE_OF_COL_Created = "NUMERIC";
	private static final String kTYPE_OF_COL_Type = "TEXT";
	private static final String kTYPE_OF_COL_Serial = "TEXT";
	private static final String kTYPE_OF_COL_Reg = "TEXT";
	private static final String kTYPE_OF_COL_IsDeleted = "NUMERIC";
	private static final String kTYPE_OF_COL_IsPendingUpload = "NUMERIC";

	/** The Constand name for the XML Element. */
	public static final String kXML_ELEMENT_NAME = "MachineRegistry";

	/** The Constand name for the XML group Element. */
	public static final String kXML_GROUP_ELEMENT_NAME = "MachineRegistrys";

	/** The Name of the collumns in the database. */
	protected static final String[] kALL_COLS = new String[] { kNAME_OF_COL_LocalID, kNAME_OF_COL_MRID, kNAME_OF_COL_CUID, kNAME_OF_COL_Postcode, kNAME_OF_COL_Created, kNAME_OF_COL_Type, kNAME_OF_COL_Serial, kNAME_OF_COL_Reg, kNAME_OF_COL_IsDeleted, kNAME_OF_COL_IsPendingUpload };

	/** The URI to the Content Provider. */
	public static final Uri kCONTENT_URI = Uri.withAppendedPath(kBASE_URI, kNAME_OF_TABLE);

	public int LocalID = -1;
	public int MRID = -1;
	public Integer CUID = null;
	public String Postcode = null;
	public Date Created = null;
	public String Type = null;
	public String Serial = null;
	public String Reg = null;
	public boolean IsDeleted = false;
	public boolean IsPendingUpload = false;

	/* (non-Javadoc)
	 * @see uk.co.ixnenex.hydraquip.database.aDatabaseTable#getTableName() */
	@Override
	public String getTableName() {
		return kNAME_OF_TABLE;
	}

	/* (non-Javadoc)
	 * @see uk.co.ixnenex.hydraquip.database.aDatabaseTable#getPkName() */
	@Override
	public String getPkName() {
		return kNAME_OF_COL_LocalID;
	}

	/* (non-Javadoc)
	 * @see uk.co.ixnenex.hydraquip.database.aDatabaseTable#getPkId() */
	@Override
	public String getPkId() {
		return String.valueOf(this.LocalID);
	}

	/* (non-Javadoc)
	 * @see uk.co.ixnenex.hydraquip.database.aDatabaseTable#getPkType() */
	@Override
	public String getPkType() {
		return kTYPE_OF_COL_LocalID;
	}

	public cMachineRegistry_Table() {
		super();
	}

	/**
	 * Instantiates a new cMachineRegistry_Table.
	 * 
	 * @param oCursor
	 *            the o cursor
	 * @throws ParseException
	 *             the parse exception
	 */
	public cMachineRegistry_Table(Cursor oCursor) throws ParseException {
		this();
		this.loadFromCursor(oCursor);
	}

	/**
	 * Serializes an object to XML.
	 *
	 * @param oXmlSerializer
	 *            the o xml serializer
	 * @throws IllegalArgumentException
	 *             the illegal argument exception
	 * @throws IllegalStateException
	 *             the illegal state exception
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public void Serialize(XmlSerializer oXmlSerializer) throws IllegalArgumentException, IllegalStateException, IOException {

		/* Start of entity. */
		oXmlSerializer.startTag("", kXML_ELEMENT_NAME);

		oXmlSerializer.attribute("", kNAME_OF_FLD_LocalID, String.valueOf(this.LocalID));

		oXmlSerializer.attribute("", kNAME_OF_FLD_MRID, String.valueOf(this.MRID));

		// A null CUID is written as the text "null", which startElement reads back as null.
		oXmlSerializer.attribute("", kNAME_OF_FLD_CUID, String.valueOf(this.CUID));

		if (this.Postcode == null) {
			// Null strings are written as empty attributes, so after a round trip through XML they
			// come back as empty strings, not null.
			oXmlSerializer.attribute("", kNAME_OF_FLD_Postcode, "");
		}
		else {
			oXmlSerializer.attribute("", kNAME_OF_FLD_Postcode, this.Postcode);
		}
		if (this.Created == null) {
			// A null Created is written as the epoch, so a reader gets a date rather than an empty
			// string the ISO parser would reject.
			oXmlSerializer.attribute("", kNAME_OF_FLD_Created, "1970-01-01T00:00:00Z");
		}
		else {
			oXmlSerializer.attribute("", kNAME_OF_FLD_Created, aDatabaseTable.dateToString_ISO_Z(this.Created));
		}
		if (this.Type == null) {
			oXmlSerializer.attribute("", kNAME_OF_FLD_Type, "");
		}
		else {
			oXmlSerializer.attribute("", kNAME_OF_FLD_Type, this.Type);
		}
		if (this.Serial == null) {
			oXmlSerializer.attribute("", kNAME_OF_FLD_Serial, "");
		}
		else {
			oXmlSerializer.attribute("", kNAME_OF_FLD_Serial, this.Serial);
		}
		if (this.Reg == null) {
			oXmlSerializer.attribute("", kNAME_OF_FLD_Reg, "");
		}
		else {
			oXmlSerializer.attribute("", kNAME_OF_FLD_Reg, this.Reg);
		}

		oXmlSerializer.attribute("", kNAME_OF_FLD_IsDeleted, String.valueOf(this.IsDeleted));

		oXmlSerializer.attribute("", kNAME_OF_FLD_IsPendingUpload, String.valueOf(this.IsPendingUpload));

		/* End of entity. */
		oXmlSerializer.endTag("", kXML_ELEMENT_NAME);
	};

	/**
	 * Called when the XML parser encounters an Element.
	 *
	 * @param uri
	 *            the uri
	 * @param localName
	 *            the local name
	 * @param name
	 *            the name
	 * @param attributes
	 *            the attributes
	 * @throws SAXException
	 *             the SAX exception
	 * @throws ParseException
	 *             the parse exception
	 */
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException, ParseException {

		// Only the entity element itself carries the fields as attributes; an attribute that is
		// absent leaves its field unchanged.
		if (localName.equalsIgnoreCase(kXML_ELEMENT_NAME)) {

			if (attributes.getValue(kNAME_OF_FLD_LocalID) != null) {
				this.LocalID = java.lang.Integer.parseInt(attributes.getValue(kNAME_OF_FLD_LocalID));
			}
			if (attributes.getValue(kNAME_OF_FLD_MRID) != null) {
				this.MRID = java.lang.Integer.parseInt(attributes.getValue(kNAME_OF_FLD_MRID));
			}
			if (attributes.getValue(kNAME_OF_FLD_CUID) != null) {
				String strCUID = attributes.getValue(kNAME_OF_FLD_CUID);
				this.CUID = "null".equals(strCUID) ? null : java.lang.Integer.parseInt(strCUID);
			}
			if (attributes.getValue(kNAME_OF_FLD_Postcode) != null) {
				this.Postcode = attributes.getValue(kNAME_OF_FLD_Postcode);
			}
			if (attributes.getValue(kNAME_OF_FLD_Created) != null) {
				this.Created = aDatabaseTable.stringToDate_ISO_Z(attributes.getValue(kNAME_OF_FLD_Created));
			}
			if (attributes.getValue(kNAME_OF_FLD_Type) != null) {
				this.Type = attributes.getValue(kNAME_OF_FLD_Type);
			}
			if (attributes.getValue(kNAME_OF_FLD_Serial) != null) {
				this.Serial = attributes.getValue(kNAME_OF_FLD_Serial);
			}
			if (attributes.getValue(kNAME_OF_FLD_Reg) != null) {
				this.Reg = attributes.getValue(kNAME_OF_FLD_Reg);
			}
			if (attributes.getValue(kNAME_OF_FLD_IsDeleted) != null) {
				// parseBoolean gives false for anything but a case-insensitive "true", so
				// malformed flags quietly become false.
				this.IsDeleted = java.lang.Boolean.parseBoolean(attributes.getValue(kNAME_OF_FLD_IsDeleted));
			}
			if (attributes.getValue(kNAME_OF_FLD_IsPendingUpload) != null) {
				this.IsPendingUpload = java.lang.Boolean.parseBoolean(attributes.getValue(kNAME_OF_FLD_IsPendingUpload));
			}
		}
	};

	/**
	 * Called when the parsers encounters the end of an element.
	 *
	 * @param uri
	 *            the uri
	 * @param localName
	 *            the local name
	 * @param name
	 *            the name
	 * @throws SAXException
	 *             the SAX exception
	 * @throws ParseException
	 *             the parse exception
	 */
	public void endElement(String uri, String localName, String name) throws SAXException, ParseException {};

	/**
	 * Called when the parser encounters the value for an element.
	 *
	 * @param uri
	 *            the uri
	 * @param localName
	 *            the local name
	 * @param name
	 *            the name
	 * @param strValue
	 *            the str value
	 * @throws SAXException
	 *             the SAX exception
	 * @throws ParseException
	 *             the parse exception
	 */
	public void endElement(String uri, String localName, String name, String strValue) throws SAXException, ParseException {
		// Child elements carry fields as text; empty text is skipped, so the field keeps its
		// current value rather than failing to parse.
		if (!localName.equalsIgnoreCase(kXML_ELEMENT_NAME) && !TextUtils.isEmpty(strValue)) {

			if (localName.equalsIgnoreCase(kNAME_OF_FLD_LocalID)) {
				this.LocalID = Integer.parseInt(strValue);
			}
			if (localName.equalsIgnoreCase(kNAME_OF_FLD_MRID)) {
				this.MRID = Integer.parseInt(strValue);
			}
			if (localName.equalsIgnoreCase(kNAME_OF_FLD_CUID)) {
				this.CUID = Integer.parseInt(strValue);
			}
			if (localName.equalsIgnoreCase(kNAME_OF_FLD_Postcode)) {
				this.Postcode = strValue;
			}
			if (localName.equalsIgnoreCase(kNAME_OF_FLD_Created)) {
				this.Created = aDatabaseTable.stringToDate_ISO_Z(strValue);
			}
			if (localName.equalsIgnoreCase(kNAME_OF_FLD_Type)) {
				this.Type = strValue;
			}
			if (localName.equalsIgnoreCase(kNAME_OF_FLD_Serial)) {
				this.Serial = strValue;
			}
			if (localName.equalsIgnoreCase(kNAME_OF_FLD_Reg)) {
				this.Reg = strValue;
			}
			if (localName.equalsIgnoreCase(kNAME_OF_FLD_IsDeleted)) {
				this.IsDeleted = Boolean.parseBoolean(strValue);
			}
			if (localName.equalsIgnoreCase(kNAME_OF_FLD_IsPendingUpload)) {
				this.IsPendingUpload = Boolean.parseBoolean(strValue);
			}
		}
	};

	/**
	 * Called when the SAX parser encounters character data.
	 *
	 * @param ch
	 *            the ch
	 * @param start
	 *            the start
	 * @param length
	 *            the length
	 * @throws SAXException
	 *             the SAX exception
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {

	}

	/* (non-Javadoc)
	 * @see uk.co.ixnenex.hydraquip.database.aDatabaseTable#loadFromCursor(android .database.Cursor) */
	@Override
	public void loadFromCursor(Cursor oCursor) throws ParseException {
		// Each column is checked for presence before it is read, so a cursor built on a partial
		// projection loads the columns it has and resets the rest to their defaults instead of
		// throwing.
		if (oCursor.getColumnIndex(kNAME_OF_COL_LocalID) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_LocalID))) {
			this.LocalID = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_LocalID));
		}
		else {
			// Missing or NULL fields are reset rather than left alone, so reusing an instance
			// never keeps values from an earlier row.
			this.LocalID = -1;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_MRID) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_MRID))) {
			this.MRID = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_MRID));
		}
		else {
			this.MRID = -1;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_CUID) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_CUID))) {
			this.CUID = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_CUID));
		}
		else {
			this.CUID = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_Postcode) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Postcode))) {
			this.Postcode = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Postcode));
		}
		else {
			this.Postcode = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_Created) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Created))) {
			// The database keeps dates in the SQL text form, while XML and JSON use the ISO Z
			// form; the two formats must not be mixed.
			this.Created = aDatabaseTable.stringToDate_SQL(oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Created)));
		}
		else {
			this.Created = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_Type) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Type))) {
			this.Type = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Type));
		}
		else {
			this.Type = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_Serial) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Serial))) {
			this.Serial = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Serial));
		}
		else {
			this.Serial = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_Reg) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Reg))) {
			this.Reg = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Reg));
		}
		else {
			this.Reg = null;
		}

		if (oCursor.getColumnIndex(kNAME_OF_COL_IsDeleted) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_IsDeleted))) {
			// Any stored value other than 1 reads as false, matching the 1 or 0 written by
			// toContentValues.
			this.IsDeleted = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_IsDeleted)) == 1;
		}
		else {
			this.IsDeleted = false;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_IsPendingUpload) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_IsPendingUpload))) {
			this.IsPendingUpload = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_IsPendingUpload)) == 1;
		}
		else {
			this.IsPendingUpload = false;
		}

	}

	/**
	 * Save to database.
	 *
	 * @param oDatabase
	 *            the o database
	 * @return true, if successful
	 */
	protected boolean saveToDatabase(SQLiteDatabase oDatabase) {

		// The values never include the _id column, so the database assigns the key on insert and
		// an update never changes it.
		ContentValues vals = this.toContentValues();

		// first attempt an update
		int intRowsUpdated = 0;
		// A LocalID of -1 marks a record never stored, so the update is skipped and the row is
		// always inserted.
		if (this.LocalID != -1) {
			// CONFLICT_IGNORE makes a constraint clash count as zero rows updated, which sends the
			// record on to the insert below.
			intRowsUpdated = oDatabase.updateWithOnConflict(kNAME_OF_TABLE, vals, kNAME_OF_COL_LocalID + "=?", new String[] { String.valueOf(this.LocalID) }, SQLiteDatabase.CONFLICT_IGNORE);
		}

		// Zero rows updated covers both a new record and a LocalID that no longer matches any row;
		// either way a fresh row is inserted.
		if (intRowsUpdated < 1) {
			// Next attempt insert
			long lId = oDatabase.insert(kNAME_OF_TABLE, null, vals);
			// insert returns -1 on failure, so LocalID becomes -1 and the result is false; a
			// successful insert leaves LocalID holding the new row id, so a later save updates
			// that row instead of inserting again.
			this.LocalID = (int) lId;
			return this.LocalID > 0;
		}
		return true;
	}

	/**
	 * Save to database.
	 *
	 * @param oContentResolver
	 *            the o content resolver
	 * @return true, if successful
	 */
	public boolean saveToDatabase(ContentResolver oContentResolver) {

		ContentValues vals = this.toContentValues();
		// first attempt an update
		int intRowsUpdated = oContentResolver.update(kCONTENT_URI, vals, kNAME_OF_COL_LocalID + "=?", new String[] { String.valueOf(this.LocalID) });
		if (intRowsUpdated < 1) {
			// Next attempt insert
			Uri url = oContentResolver.insert(kCONTENT_URI, vals);
			// The new id in the returned Uri is read back into LocalID, so a later save updates
			// that row instead of inserting again.
			if (url != null) {
				this.LocalID = (int) ContentUris.parseId(url);
			}
			return url != null;
		}
		return true;
	}

	/**
	 * To content values.
	 *
	 * @return the content values
	 */
	protected ContentValues toContentValues() {

		ContentValues val = new ContentValues();

		// MRID is always written, even when it is still -1, because the column is NOT NULL.
		val.put(kNAME_OF_COL_MRID, this.MRID);

		if (this.CUID == null) {
			val.putNull(kNAME_OF_COL_CUID);
		}
		else {
			val.put(kNAME_OF_COL_CUID, this.CUID);
		}
		if (this.Postcode == null) {
			val.putNull(kNAME_OF_COL_Postcode);
		}
		else {
			val.put(kNAME_OF_COL_Postcode, this.Postcode);
		}

		// A null Created is stored as NULL, which the NOT NULL column in the create statement
		// rejects, so the save then fails.
		if (this.Created == null) {
			val.putNull(kNAME_OF_COL_Created);
		}
		else {
			val.put(kNAME_OF_COL_Created, aDatabaseTable.dateToString_SQL(this.Created));
		}

		if (this.Type == null) {
			val.putNull(kNAME_OF_COL_Type);
		}
		else {
			val.put(kNAME_OF_COL_Type, this.Type);
		}

		if (this.Serial == null) {
			val.putNull(kNAME_OF_COL_Serial);
		}
		else {
			val.put(kNAME_OF_COL_Serial, this.Serial);
		}

		if (this.Reg == null) {
			val.putNull(kNAME_OF_COL_Reg);
		}
		else {
			val.put(kNAME_OF_COL_Reg, this.Reg);
		}

		// Booleans are stored as 1 or 0; loadFromCursor reads only the value 1 as true.
		val.put(kNAME_OF_COL_IsDeleted, this.IsDeleted);

		val.put(kNAME_OF_COL_IsPendingUpload, this.IsPendingUpload);

		return val;
	}

	/**
	 * Delete from database.
	 *
	 * @param oDatabase
	 *            the o database
	 * @return true, if successful
	 */
	protected boolean deleteFromDatabase(SQLiteDatabase oDatabase) {
		int rows = oDatabase.delete(kNAME_OF_TABLE, kNAME_OF_COL_LocalID + "=?", new String[] { String.valueOf(this.LocalID) });
		return rows > 0;
	}

	/**
	 * Delete from database.
	 *
	 * @param oContentResolver
	 *            the o content resolver
	 * @return true, if successful
	 */
	public boolean deleteFromDatabase(ContentResolver oContentResolver) {
		int rows = oContentResolver.delete(kCONTENT_URI, kNAME_OF_COL_LocalID + "=?", new String[] { String.valueOf(this.LocalID) });
		return rows > 0;
	}

	/**
	 * Load from database.
	 *
	 * @param oDatabase
	 *            the o database
	 * @return true, if successful
	 * @throws ParseException
	 *             the parse exception
	 */
	protected boolean loadFromDatabase(SQLiteDatabase oDatabase) throws ParseException {
		Cursor oCursor = oDatabase.query(kNAME_OF_TABLE, null, kNAME_OF_COL_LocalID + "=?", new String[] { String.valueOf(this.LocalID) }, null, null, null);
		return this.loadFromDatabase(oCursor);
	}

	/**
	 * Loads record from database.
	 *
	 * @param oContentResolver
	 *            the o content resolver
	 * @return true, if load from database
	 * @throws ParseException
	 *             the parse exception
	 */
	public boolean loadFromDatabase(ContentResolver oContentResolver) throws ParseException {
		Cursor oCursor = oContentResolver.query(kCONTENT_URI, null, kNAME_OF_COL_LocalID + "=?", new String[] { String.valueOf(this.LocalID) }, null);
		return this.loadFromDatabase(oCursor);
	}

	/**
	 * Loads record from database.
	 *
	 * @param intLocalID
	 *            the int local id
	 * @param oContentResolver
	 *            the o content resolver
	 * @return true, if load from database
	 * @throws ParseException
	 *             the parse exception
	 */
	public boolean loadFromDatabase(int intLocalID, ContentResolver oContentResolver) throws ParseException {
		this.LocalID = intLocalID;
		Cursor oCursor = oContentResolver.query(kCONTENT_URI, null, kNAME_OF_COL_LocalID + "=?", new String[] { String.valueOf(this.LocalID) }, kNAME_OF_COL_LocalID + " ASC");
		return this.loadFromDatabase(oCursor);
	}

	/**
	 * Loads record from database.
	 *
	 * @param oCursor
	 *            the o cursor
	 * @return true, if load from database
	 * @throws ParseException
	 *             the parse exception
	 */
	protected boolean loadFromDatabase(Cursor oCursor) throws ParseException {
		try {
			// An empty or null cursor returns false and leaves every field as it was, including
			// the LocalID used in the query.
			if (oCursor != null && oCursor.getCount() != 0) {

				oCursor.moveToFirst();
				if (!oCursor.isAfterLast()) {

					this.loadFromCursor(oCursor);

					// The cursor is closed here and again in finally; closing a cursor twice has
					// no effect.
					oCursor.close();
					return true;
				}
			}
		} finally {
			if (oCursor != null) {
				oCursor.close();
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see uk.co.ixnenex.hydraquip.database.aDatabaseTable#getAllColumns() */
	@Override
	public String[] getAllColumns() {
		return kALL_COLS;
	}

	/* (non-Javadoc)
	 * @see uk.co.ixnenex.sdk.xml.I_XMLElement#writeJsonFields(java.lang.StringBuilder) */
	@Override
	public void writeJsonFields(StringBuilder sbJSON) {
		// The divider flag starts as true and is passed through each call so that the helpers put
		// separators between fields; every call must keep passing the returned value on.
		boolean fHasWrittenDivider = true;

		fHasWrittenDivider = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_LocalID, String.valueOf(this.LocalID), fHasWrittenDivider);

		fHasWrittenDivider = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_MRID, String.valueOf(this.MRID), fHasWrittenDivider);

		// Null fields are left out of the JSON, so readJsonFields keeps the current values for
		// them rather than setting null.
		if (this.CUID != null) {
			fHasWrittenDivider = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_CUID, String.valueOf(this.CUID), fHasWrittenDivider);
		}

		if (this.Postcode != null) {
			fHasWrittenDivider = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_Postcode, this.Postcode, fHasWrittenDivider);
		}

		if (this.Created != null) {
			fHasWrittenDivider = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_Created, aDatabaseTable.dateToString_ISO_Z(this.Created), fHasWrittenDivider);
		}

		if (this.Type != null) {
			fHasWrittenDivider = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_Type, this.Type, fHasWrittenDivider);
		}

		if (this.Serial != null) {
			fHasWrittenDivider = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_Serial, this.Serial, fHasWrittenDivider);
		}

		if (this.Reg != null) {
			fHasWrittenDivider = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_Reg, this.Reg, fHasWrittenDivider);
		}

		fHasWrittenDivider = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_IsDeleted, String.valueOf(this.IsDeleted), fHasWrittenDivider);

		fHasWrittenDivider = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_IsPendingUpload, String.valueOf(this.IsPendingUpload), fHasWrittenDivider);

	}

	/* (non-Javadoc)
	 * @see uk.co.ixnenex.hydraquip.database.aDatabaseTable#readJsonFields(org.json .JSONObject) */
	@Override
	protected void readJsonFields(JSONObject oEntity) throws JSONException, ParseException {
		// Only keys that are present are applied; getInt and getString throw JSONException when a
		// value has the wrong type.
		if (oEntity.has(kNAME_OF_FLD_LocalID)) {
			this.LocalID = oEntity.getInt(kNAME_OF_FLD_LocalID);
		}
		if (oEntity.has(kNAME_OF_FLD_MRID)) {
			this.MRID = oEntity.getInt(kNAME_OF_FLD_MRID);
		}
		if (oEntity.has(kNAME_OF_FLD_CUID)) {
			this.CUID = oEntity.getInt(kNAME_OF_FLD_CUID);
		}
		if (oEntity.has(kNAME_OF_FLD_Postcode)) {
			this.Postcode = oEntity.getString(kNAME_OF_FLD_Postcode);
		}
		if (oEntity.has(kNAME_OF_FLD_Created)) {
			this.Created = aDatabaseTable.stringToDate_ISO_Z(oEntity.getString(kNAME_OF_FLD_Created));
		}
		if (oEntity.has(kNAME_OF_FLD_Type)) {
			this.Type = oEntity.getString(kNAME_OF_FLD_Type);
		}
		if (oEntity.has(kNAME_OF_FLD_Serial)) {
			this.Serial = oEntity.getString(kNAME_OF_FLD_Serial);
		}
		if (oEntity.has(kNAME_OF_FLD_Reg)) {
			this.Reg = oEntity.getString(kNAME_OF_FLD_Reg);
		}
		if (oEntity.has(kNAME_OF_FLD_IsDeleted)) {
			this.IsDeleted = oEntity.getBoolean(kNAME_OF_FLD_IsDeleted);
		}
		if (oEntity.has(kNAME_OF_FLD_IsPendingUpload)) {
			this.IsPendingUpload = oEntity.getBoolean(kNAME_OF_FLD_IsPendingUpload);
		}
	}

	/**
	 * Loads an Instance of the object by it's ID.
	 *
	 * @param intLocalID
	 *            the int local id
	 * @param oDatabase
	 *            the o database
	 * @return the c machine registry_ table
	 * @throws ParseException
	 *             the parse exception
	 */
	public static cMachineRegistry_Table LoadByPKID(int intLocalID, SQLiteDatabase oDatabase) throws ParseException {

		Cursor oCursor = oDatabase.query(kNAME_OF_TABLE, null, kNAME_OF_COL_LocalID + "=?", new String[] { String.valueOf(intLocalID) }, null, null, kNAME_OF_COL_LocalID + " ASC");
		return mLoadByPKID(oCursor);

	}

	/**
	 * Loads an Instance of the object by it's ID.
	 *
	 * @param intLocalID
	 *            the int local id
	 * @param oContentResolver
	 *            the o content resolver
	 * @return the c machine registry_ table
	 * @throws ParseException
	 *             the parse exception
	 */
	public static cMachineRegistry_Table LoadByPKID(int intLocalID, ContentResolver oContentResolver) throws ParseException {
		Cursor oCursor = oContentResolver.query(kCONTENT_URI, null, kNAME_OF_COL_LocalID + "=?", new String[] { String.valueOf(intLocalID) }, kNAME_OF_COL_LocalID + " ASC");
		return mLoadByPKID(oCursor);
	}

	/**
	 * Private method for the loadByPKID, once a cursor has been obtained.
	 *
	 * @param oCursor
	 *            the o cursor
	 * @return the c machine registry_ table
	 * @throws ParseException
	 *             the parse exception
	 */
	private static cMachineRegistry_Table mLoadByPKID(Cursor oCursor) throws ParseException {
		try {
			cMachineRegistry_Table oNewInstance = null;
			// The cursor must not be null here; when no row matches, the method returns null, not
			// an empty instance.
			oCursor.moveToFirst();
			if (!oCursor.isAfterLast()) {

				oNewInstance = new cMachineRegistry_Table();
				oNewInstance.loadFromCursor(oCursor);

			}
			oCursor.close();
			return oNewInstance;
		} finally {
			if (oCursor != null) {
				oCursor.close();
			}
		}
	}

	/**
	 * Returns A collection of the Class.
	 *
	 * @param oDatabase
	 *            the o database
	 * @return the array list
	 * @throws ParseException
	 *             the parse exception
	 */
	public static java.util.ArrayList<aDatabaseTable> LoadAll(SQLiteDatabase oDatabase) throws ParseException {
		Cursor oCursor = oDatabase.query(kNAME_OF_TABLE, null, null, null, null, null, kNAME_OF_COL_LocalID + " ASC");
		return LoadAll(oCursor);
	}

	/**
	 * Returns A collection of the Class.
	 *
	 * @param oContentResolver
	 *            the o content resolver
	 * @return the array list
	 * @throws ParseException
	 *             the parse exception
	 */
	public static java.util.ArrayList<aDatabaseTable> LoadAll(ContentResolver oContentResolver) throws ParseException {
		Cursor oCursor = oContentResolver.query(kCONTENT_URI, null, null, null, kNAME_OF_COL_LocalID + " ASC");
		return LoadAll(oCursor);
	}

	/**
	 * Returns A collection of the Class, once a cursor has been obtained.
	 *
	 * @param oCursor
	 *            the o cursor
	 * @return the array list
	 * @throws ParseException
	 *             the parse exception
	 */
	public static java.util.ArrayList<aDatabaseTable> LoadAll(Cursor oCursor) throws ParseException {
		try {
			cMachineRegistry_Table oNewInstance = null;
			ArrayList<aDatabaseTable> oCollection = new java.util.ArrayList<aDatabaseTable>();
			oCursor.moveToFirst();
			// Rows are added in cursor order, which the query callers fix as ascending LocalID; an
			// empty cursor gives an empty list.
			while (!oCursor.isAfterLast()) {
				oNewInstance = new cMachineRegistry_Table();
				oNewInstance.loadFromCursor(oCursor);

				oCollection.add(oNewInstance);

				oCursor.moveToNext();
			}
			oCursor.close();
			return oCollection;

		} finally {
			if (oCursor != null) {
				oCursor.close();
			}
		}
	}

	/**
	 * Creates the table if missing.
	 *
	 * @param oDatabase
	 *            the o database
	 */
	protected static void CreateTableIfMissing(SQLiteDatabase oDatabase) {

		// If the table doesn't exist, create it.

		String sSQLtable = "SELECT DISTINCT tbl_name FROM sqlite_master WHERE type='table' AND tbl_name = ?";
		Cursor c = null;
		try {
			c = oDatabase.rawQuery(sSQLtable, new String[] { kNAME_OF_TABLE });
			// A null cursor is treated the same as a missing table, so the create statement runs.
			if (c == null || c.getCount() == 0) {
				Log.d(TAG, "Table does not exist");
				// table does NOT exist. Create it.

				String sSQLcreate = "CREATE TABLE " + kNAME_OF_TABLE + " (";
				// Declaring the INTEGER column as the PRIMARY KEY makes it the SQLite row id, so
				// insert returns the value this column receives.
				sSQLcreate += kNAME_OF_COL_LocalID + " " + kTYPE_OF_COL_LocalID + " NOT NULL PRIMARY KEY ";
				sSQLcreate += ", " + kNAME_OF_COL_MRID + " " + kTYPE_OF_COL_MRID + " NOT NULL ";
				sSQLcreate += ", " + kNAME_OF_COL_CUID + " " + kTYPE_OF_COL_CUID + "  ";
				sSQLcreate += ", " + kNAME_OF_COL_Postcode + " " + kTYPE_OF_COL_Postcode + "  ";
				sSQLcreate += ", " + kNAME_OF_COL_Created + " " + kTYPE_OF_COL_Created + " NOT NULL ";
				sSQLcreate += ", " + kNAME_OF_COL_Type + " " + kTYPE_OF_COL_Type + "  ";
				sSQLcreate += ", " + kNAME_OF_COL_Serial + " " + kTYPE_OF_COL_Serial + "  ";
				sSQLcreate += ", " + kNAME_OF_COL_Reg + " " + kTYPE_OF_COL_Reg + "  ";
				sSQLcreate += ", " + kNAME_OF_COL_IsDeleted + " " + kTYPE_OF_COL_IsDeleted + " NOT NULL ";
				sSQLcreate += ", " + kNAME_OF_COL_IsPendingUpload + " " + kTYPE_OF_COL_IsPendingUpload + " NOT NULL ";

				sSQLcreate += ")";
				oDatabase.execSQL(sSQLcreate);

			}
			else {
				if (c != null) {
					c.close();
				}
				// An existing table is brought up to date by adding any column it lacks; columns
				// added this way get no NOT NULL constraint, unlike those in the create statement.
				String sSql = "PRAGMA table_info(" + kNAME_OF_TABLE + ")";

				c = oDatabase.rawQuery(sSql, null);
				if (c != null && c.getCount() > 0) {

					mCreateColumnIfMissing(oDatabase, c, kNAME_OF_TABLE, kNAME_OF_COL_LocalID, kTYPE_OF_COL_LocalID);
					mCreateColumnIfMissing(oDatabase, c, kNAME_OF_TABLE, kNAME_OF_COL_MRID, kTYPE_OF_COL_MRID);
					mCreateColumnIfMissing(oDatabase, c, kNAME_OF_TABLE, kNAME_OF_COL_CUID, kTYPE_OF_COL_CUID);
					mCreateColumnIfMissing(oDatabase, c, kNAME_OF_TABLE, kNAME_OF_COL_Postcode, kTYPE_OF_COL_Postcode);
					mCreateColumnIfMissing(oDatabase, c, kNAME_OF_TABLE, kNAME_OF_COL_Created, kTYPE_OF_COL_Created);
					mCreateColumnIfMissing(oDatabase, c, kNAME_OF_TABLE, kNAME_OF_COL_Type, kTYPE_OF_COL_Type);
					mCreateColumnIfMissing(oDatabase, c, kNAME_OF_TABLE, kNAME_OF_COL_Serial, kTYPE_OF_COL_Serial);
					mCreateColumnIfMissing(oDatabase, c, kNAME_OF_TABLE, kNAME_OF_COL_Reg, kTYPE_OF_COL_Reg);
					mCreateColumnIfMissing(oDatabase, c, kNAME_OF_TABLE, kNAME_OF_COL_IsDeleted, kTYPE_OF_COL_IsDeleted);
					mCreateColumnIfMissing(oDatabase, c, kNAME_OF_TABLE, kNAME_OF_COL_IsPendingUpload, kTYPE_OF_COL_IsPendingUpload);
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

	}
}
