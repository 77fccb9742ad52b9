/*
 * Maps one failure-reason record between a SQLite table, a content-provider URI, XML and JSON.
 * CreateTableIfMissing must run against the database before rows are read or written: it either
 * creates the table or adds any columns an older table lacks. The public fields hold one row.
 * loadFromCursor fills them from the current cursor row, toContentValues turns them into write
 * values, and the static loaders build one new instance per row. FRID is the key every save, load
 * and delete matches on, and -1 marks a record with no row yet. Storage keeps dates in the SQL
 * string form, while XML and JSON use the ISO "Z" form.
 */
package uk.co.ixnenex.hydraquip.database;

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
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

import uk.co.ixnenex.sdk.xml.I_XMLElement;

public class cFailureReason extends aDatabaseTable implements I_XMLElement {
	private static final String TAG = "cFailureReason";
	protected static void CreateTableIfMissing(final SQLiteDatabase oDatabase) {
		Cursor oCursor = null;
		try {
			oCursor = oDatabase.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE type='table' AND tbl_name = ?", new String[] { cFailureReason.kNAME_OF_TABLE });
			if (oCursor == null || oCursor.getCount() == 0) {
				Log.d(TAG, "Table does not exist");
				if (oCursor != null) {
					oCursor.close();
				}
				final StringBuilder sbSQL = new StringBuilder();
				sbSQL.append("CREATE TABLE ");
				sbSQL.append(cFailureReason.kNAME_OF_TABLE);
				sbSQL.append(" (");
				sbSQL.append(cFailureReason.kNAME_OF_COL_FRID);
				// Declaring _id as INTEGER PRIMARY KEY makes it SQLite's rowid alias. An insert
				// that leaves it out gets the next rowid, which saveToDatabase relies on.
				sbSQL.append(" INTEGER NOT NULL PRIMARY KEY ");
				sbSQL.append(", ");
				sbSQL.append(cFailureReason.kNAME_OF_COL_IsDeleted);
				sbSQL.append(" NUMERIC NOT NULL ");
				sbSQL.append(", ");
				sbSQL.append(cFailureReason.kNAME_OF_COL_IsEnabled);
				sbSQL.append(" NUMERIC NOT NULL ");
				sbSQL.append(", ");
				sbSQL.append(cFailureReason.kNAME_OF_COL_Created);
				sbSQL.append(" NUMERIC NOT NULL ");
				sbSQL.append(", ");
				sbSQL.append(cFailureReason.kNAME_OF_COL_Updated);
				sbSQL.append(" NUMERIC NOT NULL ");
				sbSQL.append(", ");
				sbSQL.append(cFailureReason.kNAME_OF_COL_Name);
				sbSQL.append(" TEXT NOT NULL ");
				sbSQL.append(")");
				oDatabase.execSQL(sbSQL.toString());
			} else { // Check columns exist
				oCursor.close();
				oCursor = oDatabase.rawQuery("PRAGMA table_info(" + cFailureReason.kNAME_OF_TABLE + ")", null);
				if (oCursor != null && oCursor.getCount() > 0) {
					mCreateColumnIfMissing(oDatabase, oCursor, cFailureReason.kNAME_OF_TABLE, cFailureReason.kNAME_OF_COL_IsDeleted, cFailureReason.kTYPE_OF_COL_IsDeleted);
					mCreateColumnIfMissing(oDatabase, oCursor, cFailureReason.kNAME_OF_TABLE, cFailureReason.kNAME_OF_COL_IsEnabled, cFailureReason.kTYPE_OF_COL_IsEnabled);
					mCreateColumnIfMissing(oDatabase, oCursor, cFailureReason.kNAME_OF_TABLE, cFailureReason.kNAME_OF_COL_FRID, cFailureReason.kTYPE_OF_COL_FRID);
					mCreateColumnIfMissing(oDatabase, oCursor, cFailureReason.kNAME_OF_TABLE, cFailureReason.kNAME_OF_COL_Created, cFailureReason.kTYPE_OF_COL_Created);
					mCreateColumnIfMissing(oDatabase, oCursor, cFailureReason.kNAME_OF_TABLE, cFailureReason.kNAME_OF_COL_Updated, cFailureReason.kTYPE_OF_COL_Updated);
					mCreateColumnIfMissing(oDatabase, oCursor, cFailureReason.kNAME_OF_TABLE, cFailureReason.kNAME_OF_COL_Name, cFailureReason.kTYPE_OF_COL_Name);
				}
			}
		} finally {
			if (oCursor != null)
				oCursor.close();
		}
	}

	/**
	 * Runs during static initialisation before kNAME_OF_TABLE's declaration. It still sees the
	 * name only because that field is a compile-time String constant that is inlined; giving it a
	 * non-constant initialiser would make it null here.
	 */
	public static final Uri kCONTENT_URI = kBASE_URI.buildUpon().appendPath(cFailureReason.kNAME_OF_TABLE).build();
	//********************************************************************************************
	public boolean IsDeleted = false;
	public boolean IsEnabled = false;
	/**
	 * -1 is the "not yet stored" marker: saveToDatabase(SQLiteDatabase) skips the update for it,
	 * and loadFromCursor restores it when _id is absent or NULL.
	 */
	public int FRID = -1;
	public Date Created = null;
	public Date Updated = null;
	public String Name = null;
	//********************************************************************************************
	/* --- Constants: Name of Table/Object/Element */
	public static final String kNAME_OF_TABLE = "tbl_FR_FailureReason";
	public static final String kNAME_OF_OBJECT = "FailureReason";
	public static final String kXML_GROUP_ELEMENT_NAME = "FailureReasons";
	public static final String kXML_ELEMENT_NAME = "FailureReason";
	// Attribute/Column Types
	private static final String kTYPE_OF_COL_IsDeleted = "NUMERIC";
	private static final String kTYPE_OF_COL_IsEnabled = "NUMERIC";
	private static final String kTYPE_OF_COL_FRID = "INTEGER";
	private static final String kTYPE_OF_COL_Created = "NUMERIC";
	private static final String kTYPE_OF_COL_Updated = "NUMERIC";
	private static final String kTYPE_OF_COL_Name = "TEXT";
	/* --- Constants: Names of Attributes/fields/extended properties */
	public static final String kNAME_OF_FLD_IsDeleted = "IsDeleted";
	public static final String kNAME_OF_FLD_IsEnabled = "IsEnabled";
	public static final String kNAME_OF_FLD_FRID = "FRID";
	public static final String kNAME_OF_FLD_Created = "Created";
	public static final String kNAME_OF_FLD_Updated = "Updated";
	public static final String kNAME_OF_FLD_Name = "Name";
	/* --- Constants: Names of Columns */
	public static final String kNAME_OF_COL_IsDeleted = "FR_IsDeleted";
	public static final String kNAME_OF_COL_IsEnabled = "FR_IsEnabled";
	public static final String kNAME_OF_COL_FRID = "_id";
	public static final String kNAME_OF_COL_Created = "FR_Created";
	public static final String kNAME_OF_COL_Updated = "FR_Updated";
	public static final String kNAME_OF_COL_Name = "FR_Name";

	/**
	 * The order here is the order getAllColumns reports. The same array instance is handed out on
	 * every call, so a caller that changes an element changes it for all callers.
	 */
	protected static final String[] kALL_COLS = new String[] { cFailureReason.kNAME_OF_COL_IsDeleted, cFailureReason.kNAME_OF_COL_IsEnabled, cFailureReason.kNAME_OF_COL_FRID, cFailureReason.kNAME_OF_COL_Created,
			cFailureReason.kNAME_OF_COL_Updated, cFailureReason.kNAME_OF_COL_Name };

	public cFailureReason() {
	}

	/**
	 * Fills the new instance from whatever row the cursor is positioned on. The caller must have
	 * moved the cursor onto a row first.
	 */
	public cFailureReason(final Cursor oCursor) throws ParseException {
		this();
		loadFromCursor(oCursor);
	}

	public String getTableName() {
		return kNAME_OF_TABLE;
	}

	public String getPkName() {
		return kNAME_OF_COL_FRID;
	}

	public String getPkType() {
		return kTYPE_OF_COL_FRID;
	}

	/**
	 * An unsaved record yields "-1".
	 */
	public String getPkId() {
		return String.valueOf(FRID);
	}

	/* ************************************************************************************************************************************************************ */
	/* **** WRITE XML ******************************************************************************************************************************************* */
	/* ************************************************************************************************************************************************************ */
	@Override
	public void Serialize(final XmlSerializer oXmlSerializer) throws IllegalArgumentException, IllegalStateException, IOException {
		// <FailureReason IsDeleted="true" IsEnabled="true" FRID="0" Created="yyyy-MM-ddTHH:mm:ssZ" Updated="yyyy-MM-ddTHH:mm:ssZ" Name="string" />
		oXmlSerializer.startTag("", cFailureReason.kXML_ELEMENT_NAME);
		// String.valueOf gives "true"/"false", which Boolean.parseBoolean in startElement reads
		// back.
		oXmlSerializer.attribute("", "IsDeleted", String.valueOf(IsDeleted));
		oXmlSerializer.attribute("", "IsEnabled", String.valueOf(IsEnabled));
		oXmlSerializer.attribute("", "FRID", String.valueOf(FRID));
		// Null dates are written as the epoch string instead of dropping the attribute. Reading
		// the XML back therefore gives a 1970 date, not null.
		if (Created == null)
			oXmlSerializer.attribute("", "Created", "1970-01-01T00:00:00Z");
		else
			oXmlSerializer.attribute("", "Created", dateToString_ISO_Z(Created));
		if (Updated == null)
			oXmlSerializer.attribute("", "Updated", "1970-01-01T00:00:00Z");
		else
			oXmlSerializer.attribute("", "Updated", dateToString_ISO_Z(Updated));
		// A null Name is written as an empty attribute, so it reads back as "" rather than null.
		if (Name == null)
			oXmlSerializer.attribute("", "Name", "");
		else
			oXmlSerializer.attribute("", "Name", Name);
		oXmlSerializer.endTag("", cFailureReason.kXML_ELEMENT_NAME);
	}

	/* ************************************************************************************************************************************************************ */
	/* **** READ XML ********************************************************************************************************************************************* */
	/* ************************************************************************************************************************************************************ */
	public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes atts) throws SAXException, ParseException {
		// Only acts on the FailureReason element itself, matched case-insensitively. Each
		// attribute that is absent leaves its field as it was, so defaults or earlier values
		// survive. A non-numeric FRID makes Integer.parseInt throw NumberFormatException.
		if (localName.equalsIgnoreCase(cFailureReason.kXML_ELEMENT_NAME)) {
			if (atts.getValue("IsDeleted") != null) {
				IsDeleted = Boolean.parseBoolean(atts.getValue("IsDeleted"));
			}
			if (atts.getValue("IsEnabled") != null) {
				IsEnabled = Boolean.parseBoolean(atts.getValue("IsEnabled"));
			}
			if (atts.getValue("FRID") != null) {
				FRID = Integer.parseInt(atts.getValue("FRID"));
			}
			if (atts.getValue("Created") != null) {
				Created = stringToDate_ISO_Z(atts.getValue("Created"));
			}
			if (atts.getValue("Updated") != null) {
				Updated = stringToDate_ISO_Z(atts.getValue("Updated"));
			}
			if (atts.getValue("Name") != null) {
				Name = atts.getValue("Name");
			}
		}
	}

	public void endElement(final String namespaceURI, final String localName, final String qName) throws SAXException, ParseException {
	}

	/**
	 * Handles the child-element form, where each field is its own element and its text arrives in
	 * strValue. The FailureReason element and empty or null text are skipped, so an empty element
	 * keeps the field's earlier value. Element names are matched against the field-name constants,
	 * ignoring case.
	 */
	public void endElement(final String namespaceURI, final String localName, final String qName, final String strValue) throws SAXException, ParseException {
		if (!localName.equalsIgnoreCase(cFailureReason.kXML_ELEMENT_NAME) && !TextUtils.isEmpty(strValue)) {
			if (localName.equalsIgnoreCase(cFailureReason.kNAME_OF_FLD_IsDeleted))
				IsDeleted = Boolean.parseBoolean(strValue);

			if (localName.equalsIgnoreCase(cFailureReason.kNAME_OF_FLD_IsEnabled))
				IsEnabled = Boolean.parseBoolean(strValue);

			if (localName.equalsIgnoreCase(cFailureReason.kNAME_OF_FLD_FRID))
				FRID = Integer.parseInt(strValue);

			if (localName.equalsIgnoreCase(cFailureReason.kNAME_OF_FLD_Created))
				Created = stringToDate_ISO_Z(strValue);

			if (localName.equalsIgnoreCase(cFailureReason.kNAME_OF_FLD_Updated))
				Updated = stringToDate_ISO_Z(strValue);

			if (localName.equalsIgnoreCase(cFailureReason.kNAME_OF_FLD_Name))
				Name = strValue;

		}
	}

	public void characters(final char[] ch, final int start, final int length) throws SAXException {
	}

	/* ************************************************************************************************************************************************************ */
	/* **** DATABASE ********************************************************************************************************************************************* */
	/* ************************************************************************************************************************************************************ */
	public void loadFromCursor(final Cursor oCursor) throws ParseException {
		// Each column falls back to its default when the cursor lacks it (getColumnIndex gives -1)
		// or holds SQL NULL. Partial projections are therefore accepted, as long as every column
		// they include is readable.
		if (oCursor.getColumnIndex(cFailureReason.kNAME_OF_COL_IsDeleted) == -1 || oCursor.isNull(oCursor.getColumnIndexOrThrow(cFailureReason.kNAME_OF_COL_IsDeleted))) {
			IsDeleted = false;
		} else {
			// Only exactly 1 counts as true: a stored 0 or 2 both give false.
			IsDeleted = oCursor.getInt(oCursor.getColumnIndexOrThrow(cFailureReason.kNAME_OF_COL_IsDeleted)) == 1;
		}
		if (oCursor.getColumnIndex(cFailureReason.kNAME_OF_COL_IsEnabled) == -1 || oCursor.isNull(oCursor.getColumnIndexOrThrow(cFailureReason.kNAME_OF_COL_IsEnabled))) {
			IsEnabled = false;
		} else {
			IsEnabled = oCursor.getInt(oCursor.getColumnIndexOrThrow(cFailureReason.kNAME_OF_COL_IsEnabled)) == 1;
		}
		if (oCursor.getColumnIndex(cFailureReason.kNAME_OF_COL_FRID) == -1 || oCursor.isNull(oCursor.getColumnIndexOrThrow(cFailureReason.kNAME_OF_COL_FRID))) {
			FRID = -1;
		} else {
			FRID = oCursor.getInt(oCursor.getColumnIndexOrThrow(cFailureReason.kNAME_OF_COL_FRID));
		}
		if (oCursor.getColumnIndex(cFailureReason.kNAME_OF_COL_Created) == -1 || oCursor.isNull(oCursor.getColumnIndexOrThrow(cFailureReason.kNAME_OF_COL_Created))) {
			Created = null;
		} else {
			// Dates are read as text and parsed with stringToDate_SQL, the counterpart of
			// dateToString_SQL in toContentValues. The parse can throw ParseException out of every
			// loader.
			Created = stringToDate_SQL(oCursor.getString(oCursor.getColumnIndexOrThrow(cFailureReason.kNAME_OF_COL_Created)));
		}
		if (oCursor.getColumnIndex(cFailureReason.kNAME_OF_COL_Updated) == -1 || oCursor.isNull(oCursor.getColumnIndexOrThrow(cFailureReason.kNAME_OF_COL_Updated))) {
			Updated = null;
		} else {
			Updated = stringToDate_SQL(oCursor.getString(oCursor.getColumnIndexOrThrow(cFailureReason.kNAME_OF_COL_Updated)));
		}
		if (oCursor.getColumnIndex(cFailureReason.kNAME_OF_COL_Name) == -1 || oCursor.isNull(oCursor.getColumnIndexOrThrow(cFailureReason.kNAME_OF_COL_Name))) {
			Name = null;
		} else {
			Name = oCursor.getString(oCursor.getColumnIndexOrThrow(cFailureReason.kNAME_OF_COL_Name));
		}
	}

	/**
	 * Tries an update by FRID first and inserts only if no row changed. For example, FRID 7 with
	 * no row 7 gives an update count of 0, so an insert runs. Because toContentValues leaves out
	 * _id, that row gets a new rowid, and FRID is overwritten with it instead of keeping 7.
	 */
	protected boolean saveToDatabase(final SQLiteDatabase oDatabase) {
		boolean fResult = false;
		final ContentValues oContentValues = toContentValues();
		if (FRID != -1) {
			// CONFLICT_IGNORE makes a constraint clash report 0 rows rather than throw, which also
			// sends the save to the insert branch.
			final int updated = oDatabase.updateWithOnConflict(cFailureReason.kNAME_OF_TABLE, oContentValues, cFailureReason.kNAME_OF_COL_FRID + "=?", new String[] { String.valueOf(FRID) }, SQLiteDatabase.CONFLICT_IGNORE);
			fResult = (updated >= 1);
		}
		if (!fResult) {
			// SQLiteDatabase.insert returns -1 on failure, so a failed insert sets FRID back to
			// the "not stored" value and returns false.
			FRID = (int) oDatabase.insert(cFailureReason.kNAME_OF_TABLE, null, oContentValues);
			fResult = (FRID > 0);
		}
		return fResult;
	}

	/**
	 * Always tries the update, even for FRID -1, where "_id=-1" matches nothing and control falls
	 * through to insert. Unlike the SQLiteDatabase version, the URI the insert returns is only
	 * checked for null, and FRID is left unchanged.
	 */
	public boolean saveToDatabase(final ContentResolver oContentResolver) {
		boolean fResult = false;
		final ContentValues oContentValues = toContentValues();
			fResult = (oContentResolver.update(cFailureReason.kCONTENT_URI, oContentValues, cFailureReason.kNAME_OF_COL_FRID + "=?", new String[] { String.valueOf(FRID) }) >= 1);

		if (!fResult) {
			fResult = (oContentResolver.insert(cFailureReason.kCONTENT_URI, oContentValues) != null);
		}
		return fResult;
	}

	/**
	 * FRID is not included, so updates never change the key and inserts let SQLite assign it.
	 * Booleans are stored through ContentValues' Boolean overload, which loadFromCursor reads back
	 * as 1 or 0.
	 */
	protected ContentValues toContentValues() {
		ContentValues oContentValues = new ContentValues();
		oContentValues.put(cFailureReason.kNAME_OF_COL_IsDeleted, IsDeleted);
		oContentValues.put(cFailureReason.kNAME_OF_COL_IsEnabled, IsEnabled);
		// Null dates and Name are written as explicit NULLs, which clears the column on update
		// rather than leaving it untouched.
		if (Created == null)
			oContentValues.putNull(cFailureReason.kNAME_OF_COL_Created);
		else
			oContentValues.put(cFailureReason.kNAME_OF_COL_Created, dateToString_SQL(Created));
		if (Updated == null)
			oContentValues.putNull(cFailureReason.kNAME_OF_COL_Updated);
		else
			oContentValues.put(cFailureReason.kNAME_OF_COL_Updated, dateToString_SQL(Updated));
		if (Name == null)
			oContentValues.putNull(cFailureReason.kNAME_OF_COL_Name);
		else
			oContentValues.put(cFailureReason.kNAME_OF_COL_Name, Name);
		return oContentValues;
	}

	/**
	 * Deletes by FRID only. The result is true when at least one row went, and false for -1 or an
	 * id with no row.
	 */
	protected boolean deleteFromDatabase(final SQLiteDatabase oDatabase) {
		return (oDatabase.delete(cFailureReason.kNAME_OF_TABLE, cFailureReason.kNAME_OF_COL_FRID + "=?", new String[] { String.valueOf(FRID) }) > 0);
	}

	public boolean deleteFromDatabase(final ContentResolver oContentResolver) {
		return (oContentResolver.delete(cFailureReason.kCONTENT_URI, cFailureReason.kNAME_OF_COL_FRID + "=?", new String[] { String.valueOf(FRID) }) > 0);
	}

	/**
	 * Passing null columns selects every column, so loadFromCursor finds each one it looks for.
	 */
	protected boolean loadFromDatabase(final SQLiteDatabase oDatabase) throws ParseException {
		final Cursor oCursor = oDatabase.query(cFailureReason.kNAME_OF_TABLE, null, cFailureReason.kNAME_OF_COL_FRID + "=?", new String[] { String.valueOf(FRID) }, null, null, null);
		return loadFromDatabase(oCursor);
	}

	public boolean loadFromDatabase(final ContentResolver oContentResolver) throws ParseException {
		final Cursor oCursor = oContentResolver.query(cFailureReason.kCONTENT_URI, null, cFailureReason.kNAME_OF_COL_FRID + "=?", new String[] { String.valueOf(FRID) }, null);
		return loadFromDatabase(oCursor);
	}

	/**
	 * Loads by Primary Key into current cFailureReason
	 * 
	 * @param intFRID
	 * @param oContentResolver
	 * @return Success of load
	 * @throws ParseException
	 */
	public boolean loadFromDatabase(final int intFRID, final ContentResolver oContentResolver) throws ParseException {
		// FRID is set before the query. It therefore holds the requested id even when no row is
		// found and the method returns false.
		FRID = intFRID;
		final Cursor oCursor = oContentResolver.query(cFailureReason.kCONTENT_URI, null, cFailureReason.kNAME_OF_COL_FRID + "=?", new String[] { String.valueOf(intFRID) }, cFailureReason.kNAME_OF_COL_FRID + " ASC");
		return loadFromDatabase(oCursor);
	}

	/**
	 * Returns false for a null or empty cursor and leaves the fields unchanged in that case. Only
	 * the first row is loaded. The cursor is closed on every path, including when loadFromCursor
	 * throws.
	 */
	protected boolean loadFromDatabase(final Cursor oCursor) throws ParseException {
		try {
			if (oCursor != null && oCursor.getCount() != 0) {
				oCursor.moveToFirst();
				if (!oCursor.isAfterLast()) {
					loadFromCursor(oCursor);
					oCursor.close();
					return true;
				}
			}
			return false;
		} finally {
			if (oCursor != null)
				oCursor.close();
		}
	}

	/**
	 * Each LoadByPKID returns null when no row has that id. Otherwise it returns a new instance,
	 * leaving the caller's objects untouched.
	 */
	public static cFailureReason LoadByPKID(final int intFRID, final SQLiteDatabase oDatabase) throws ParseException {
		final Cursor oCursor = oDatabase.query(cFailureReason.kNAME_OF_TABLE, null, cFailureReason.kNAME_OF_COL_FRID + "=?", new String[] { String.valueOf(intFRID) }, null, null, cFailureReason.kNAME_OF_COL_FRID + " ASC");
		return mLoadByPKID(oCursor);
	}

	public static cFailureReason LoadByPKID(final int intFRID, final ContentResolver oContentResolver) throws ParseException {
		final Cursor oCursor = oContentResolver.query(cFailureReason.kCONTENT_URI, null, cFailureReason.kNAME_OF_COL_FRID + "=?", new String[] { String.valueOf(intFRID) }, cFailureReason.kNAME_OF_COL_FRID + " ASC");
		return mLoadByPKID(oCursor);
	}

	/**
	 * Loads only the first row and closes the cursor on both paths through the finally block.
	 */
	private static cFailureReason mLoadByPKID(final Cursor oCursor) throws ParseException {
		cFailureReason oFailureReason = null;
		try {
			oCursor.moveToFirst();
			if (!oCursor.isAfterLast()) {
				oFailureReason = new cFailureReason();
				oFailureReason.loadFromCursor(oCursor);
			}
			oCursor.close();
		} finally {
			if (oCursor != null)
				oCursor.close();
		}
		return oFailureReason;
	}

	/**
	 * Rows come back ordered by _id ascending, so the list is in key order.
	 */
	public static ArrayList<aDatabaseTable> LoadAll(final SQLiteDatabase oDatabase) throws ParseException {
		final Cursor oCursor = oDatabase.query(cFailureReason.kNAME_OF_TABLE, null, null, null, null, null, cFailureReason.kNAME_OF_COL_FRID + " ASC");
		return LoadAll(oCursor);
	}

	public static ArrayList<aDatabaseTable> LoadAll(final ContentResolver oContentResolver) throws ParseException {
		final Cursor oCursor = oContentResolver.query(cFailureReason.kCONTENT_URI, null, null, null, cFailureReason.kNAME_OF_COL_FRID + " ASC");
		return LoadAll(oCursor);
	}

	/**
	 * Builds one new instance per row from first to last and closes the cursor afterwards. An
	 * empty cursor gives an empty list, not null. The list is typed to the base class so callers
	 * can handle every table type alike.
	 */
	public static ArrayList<aDatabaseTable> LoadAll(final Cursor oCursor) throws ParseException {
		ArrayList<aDatabaseTable> oFailureReasons = null;
		try {
			cFailureReason oFailureReason = null;
			oFailureReasons = new ArrayList<aDatabaseTable>();
			oCursor.moveToFirst();
			while (!oCursor.isAfterLast()) {
				oFailureReason = new cFailureReason();
				oFailureReason.loadFromCursor(oCursor);
				oFailureReasons.add(oFailureReason);
				oCursor.moveToNext();
			}
			oCursor.close();
		} finally {
			if (oCursor != null)
				oCursor.close();
		}
		return oFailureReasons;
	}

	@Override
	public String[] getAllColumns() {
		return kALL_COLS;
	}

	@Override
	public void writeJsonFields(StringBuilder sbJSON) {
		// The three non-null fields go through mJsonFormatAttr, while dates and Name go through
		// mJsonFormatStringAttr.
		boolean isStart = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_IsDeleted, String.valueOf(IsDeleted), true);
		isStart = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_IsEnabled, String.valueOf(IsEnabled), isStart);
		isStart = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_FRID, String.valueOf(FRID), isStart);
		if (Created != null)
			isStart = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_Created, dateToString_ISO_Z(Created), isStart);
		if (Updated != null)
			isStart = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_Updated, dateToString_ISO_Z(Updated), isStart);
		if (Name != null)
			isStart = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_Name, Name, isStart);
	}

	@Override
	protected void readJsonFields(JSONObject oEntity) throws JSONException, ParseException {
		if (oEntity.has(kNAME_OF_FLD_IsDeleted)) {
			IsDeleted = oEntity.getBoolean(kNAME_OF_FLD_IsDeleted);
		}
		if (oEntity.has(kNAME_OF_FLD_IsEnabled)) {
			IsEnabled = oEntity.getBoolean(kNAME_OF_FLD_IsEnabled);
		}
		if (oEntity.has(kNAME_OF_FLD_FRID)) {
			FRID = oEntity.getInt(kNAME_OF_FLD_FRID);
		}
		if (oEntity.has(kNAME_OF_FLD_Created)) {
			// Dates are parsed from the ISO "Z" form that writeJsonFields produces, not the SQL
			// form used in the database.
			Created = stringToDate_ISO_Z(oEntity.getString(kNAME_OF_FLD_Created));
		}
		if (oEntity.has(kNAME_OF_FLD_Updated)) {
			Updated = stringToDate_ISO_Z(oEntity.getString(kNAME_OF_FLD_Updated));
		}
		if (oEntity.has(kNAME_OF_FLD_Name)) {
			Name = oEntity.getString(kNAME_OF_FLD_Name);
		}
	}
}
