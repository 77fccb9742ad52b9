/*
 * Maps one job-machine record between a SQLite table, an Android content provider, XML and JSON,
 * keeping the values in public fields that every path reads and writes. Records come in through
 * loadFromCursor (used by the constructor, the loadFromDatabase overloads and the static
 * LoadByPKID and LoadAll loaders), through SAX callbacks, or through readJsonFields. They go out
 * through toContentValues (used by both saveToDatabase overloads), Serialize and writeJsonFields.
 * LocalID is the shared key: -1 means no stored row, and save, load and delete all filter on it.
 * CreateTableIfMissing must run against a database before any direct SQLiteDatabase access to the
 * table.
 */
package uk.co.ixnenex.hydraquip.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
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

public class cJobMachine_Table extends aDatabaseTable implements I_XMLElement {
    private static final String TAG = cJobMachine_Table.class.getSimpleName();

    // Default columns
    public int LocalID = -1;
    /**
     * Ints default to -1 and are reset to -1 by loadFromCursor when a column is absent or NULL, so
     * -1 is this class's "no value" marker.
     */
    public int LocalMRID = -1;
    public int MRID = -1;
    /**
     * References stay null until a source supplies them. toContentValues writes a null as SQL
     * NULL, and writeJsonFields leaves the key out.
     */
    public String JobNumber = null;
    public String Miles = null;
    /**
     * Boxed so that three states exist: unknown (null), true or false. The database holds it as 1
     * or 0.
     */
    public Boolean OilLevel = null;

    // Required for aDatabaseTable
    public String getTableName() { return kNAME_OF_TABLE; }
    /**
     * The base class uses these three to address the primary key generically; getPkId turns an
     * unsaved record into the text "-1".
     */
    public String getPkName() { return kNAME_OF_COL_LocalID; }
    public String getPkType() { return kTYPE_OF_COL_LocalID; }
    public String getPkId() { return String.valueOf(this.LocalID); }

    // Table name
    public static final String kNAME_OF_OBJECT = "JobMachine"; // Should be exactly the same as the class name without "c" and "_Table"
    /**
     * Built from the object name, giving "tbl_JM_JobMachine". It serves both as the SQL table name
     * and as the last path segment of kCONTENT_URI.
     */
    public static final String kNAME_OF_TABLE = "tbl_JM" + "_" + kNAME_OF_OBJECT;
    /**
     * Every ContentResolver call in this class targets this URI and filters by a where clause,
     * never by an id appended to the path.
     */
    public static final Uri kCONTENT_URI = kBASE_URI.buildUpon().appendPath(kNAME_OF_TABLE).build();


    // Column names
    // // Primary Key Column
    public static final String kNAME_OF_COL_LocalID = BaseColumns._ID;
    /**
     * The type "INTEGER" together with PRIMARY KEY in CreateTableIfMissing lets SQLite assign the
     * key on insert. That is why toContentValues never sends LocalID.
     */
    private static final String kTYPE_OF_COL_LocalID = "INTEGER";

    // // Default Columns
    public static final String kNAME_OF_COL_LocalMRID = "JM_LocalMRID";
    private static final String kTYPE_OF_COL_LocalMRID = "INTEGER";
    public static final String kNAME_OF_COL_MRID = "JM_MRID";
    private static final String kTYPE_OF_COL_MRID = "INTEGER";
    public static final String kNAME_OF_COL_JobNumber = "JM_JobNumber";
    private static final String kTYPE_OF_COL_JobNumber = "TEXT";
    public static final String kNAME_OF_COL_Miles = "JM_Miles";
    private static final String kTYPE_OF_COL_Miles = "TEXT";
    public static final String kNAME_OF_COL_OilLevel = "JM_OilLevel";
    /**
     * NUMERIC affinity stores the Boolean from toContentValues as the integer 1 or 0, which
     * loadFromCursor compares against 1.
     */
    private static final String kTYPE_OF_COL_OilLevel = "NUMERIC";


    // Simplified field names for External Data (XML / JSON)
    public static final String kNAME_OF_FLD_LocalID = "LocalID";
    public static final String kNAME_OF_FLD_LocalMRID = "LocalMRID";
    public static final String kNAME_OF_FLD_MRID = "MRID";
    public static final String kNAME_OF_FLD_JobNumber = "JobNumber";
    public static final String kNAME_OF_FLD_Miles = "Miles";
    public static final String kNAME_OF_FLD_OilLevel = "OilLevel";


    // All column names
    protected static final String[] kALL_COLS = { kNAME_OF_COL_LocalID, kNAME_OF_COL_LocalMRID, kNAME_OF_COL_MRID, kNAME_OF_COL_JobNumber,
                                                   kNAME_OF_COL_Miles, kNAME_OF_COL_OilLevel
    };


    // XML Names
    public static final String kXML_ELEMENT_NAME = "JobMachine";
    /**
     * Not used by this class itself; it names the wrapper element for a list of these records.
     */
    public static final String kXML_GROUP_ELEMENT_NAME = "JobMachines";

    // Constructor
    public cJobMachine_Table() {
        super();
    }

    /**
     * The cursor must already sit on the wanted row, because loadFromCursor reads the current
     * position without moving it.
     */
    public cJobMachine_Table(Cursor oCursor) throws ParseException {
        super();
        loadFromCursor(oCursor);
    }

    // Required for XML
    public void Serialize(XmlSerializer oXmlSerializer) throws IllegalArgumentException, IllegalStateException, IOException {
        // Writes one self-closing element with all six fields as attributes, so the XML carries
        // the whole record on a single tag.
        oXmlSerializer.startTag("", kXML_ELEMENT_NAME);

            oXmlSerializer.attribute("", kNAME_OF_FLD_LocalID, String.valueOf(this.LocalID));
            oXmlSerializer.attribute("", kNAME_OF_FLD_LocalMRID, String.valueOf(this.LocalMRID));
            oXmlSerializer.attribute("", kNAME_OF_FLD_MRID, String.valueOf(this.MRID));

            // A null text field becomes an empty attribute. When read back through startElement it
            // yields "" rather than null, because the attribute is present.
            if (this.JobNumber == null) {
                oXmlSerializer.attribute("", kNAME_OF_FLD_JobNumber, "");
            } else {
                oXmlSerializer.attribute("", kNAME_OF_FLD_JobNumber, this.JobNumber);
            }
            if (this.Miles == null) {
                oXmlSerializer.attribute("", kNAME_OF_FLD_Miles, "");
            } else {
                oXmlSerializer.attribute("", kNAME_OF_FLD_Miles, this.Miles);
            }
            // String.valueOf is used directly, so true and false become "true" and "false", the
            // forms Boolean.parseBoolean accepts in startElement.
            oXmlSerializer.attribute("", kNAME_OF_FLD_OilLevel, String.valueOf(this.OilLevel));

        oXmlSerializer.endTag("", kXML_ELEMENT_NAME);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException, ParseException {
        // The element name is matched case-insensitively. Each attribute present overwrites its
        // field and each absent one leaves the field untouched, so parsing onto a reused instance
        // can keep stale values.
        if (localName.equalsIgnoreCase(kXML_ELEMENT_NAME)) {

            // Integer.parseInt throws NumberFormatException for empty or non-numeric text. An
            // empty LocalID attribute therefore fails here instead of defaulting to -1.
            if (attributes.getValue(kNAME_OF_FLD_LocalID) != null) { this.LocalID = Integer.parseInt(attributes.getValue(kNAME_OF_FLD_LocalID)); }
            if (attributes.getValue(kNAME_OF_FLD_LocalMRID) != null) { this.LocalMRID = Integer.parseInt(attributes.getValue(kNAME_OF_FLD_LocalMRID)); }
            if (attributes.getValue(kNAME_OF_FLD_MRID) != null) { this.MRID = Integer.parseInt(attributes.getValue(kNAME_OF_FLD_MRID)); }

            if (attributes.getValue(kNAME_OF_FLD_JobNumber) != null) { this.JobNumber = attributes.getValue(kNAME_OF_FLD_JobNumber); }
            if (attributes.getValue(kNAME_OF_FLD_Miles) != null) { this.Miles = attributes.getValue(kNAME_OF_FLD_Miles); }

            if (attributes.getValue(kNAME_OF_FLD_OilLevel) != null) { this.OilLevel = Boolean.parseBoolean(attributes.getValue(kNAME_OF_FLD_OilLevel)); }

        }
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException, ParseException {
    }

    @Override
    public void endElement(String uri, String localName, String name, String strValue) throws SAXException, ParseException {

        // Supports a second XML shape where each field is a child element with text content. Empty
        // text is skipped, so an empty child keeps the field's previous value rather than clearing
        // it.
        if (!localName.equalsIgnoreCase(kXML_ELEMENT_NAME) && !TextUtils.isEmpty(strValue)) {

            // The child element names are the same FLD names used for attributes and JSON, matched
            // case-insensitively; a child that matches none of them is ignored.
            if (localName.equalsIgnoreCase(kNAME_OF_FLD_LocalID)) { this.LocalID = Integer.parseInt(strValue); }
            if (localName.equalsIgnoreCase(kNAME_OF_FLD_LocalMRID)) { this.LocalMRID = Integer.parseInt(strValue); }
            if (localName.equalsIgnoreCase(kNAME_OF_FLD_MRID)) { this.MRID = Integer.parseInt(strValue); }

            if (localName.equalsIgnoreCase(kNAME_OF_FLD_JobNumber)) { this.JobNumber = strValue; }
            if (localName.equalsIgnoreCase(kNAME_OF_FLD_Miles)) { this.Miles = strValue; }

            if (localName.equalsIgnoreCase(kNAME_OF_FLD_OilLevel)) { this.OilLevel = Boolean.parseBoolean(strValue); }

        }
    }

    // Required for Database Access
    public void loadFromCursor(Cursor oCursor) throws ParseException {

        // getColumnIndex is checked for -1 first, so getColumnIndexOrThrow never throws. A cursor
        // whose projection omits a column loads that field as its default (-1 or null) instead of
        // failing.
        if ((oCursor.getColumnIndex(kNAME_OF_COL_LocalID) != -1) && (oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_LocalID)) == false)) {
            this.LocalID = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_LocalID));
        } else {
            this.LocalID = -1;
        }

        if ((oCursor.getColumnIndex(kNAME_OF_COL_LocalMRID) != -1) && (oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_LocalMRID)) == false)) {
            this.LocalMRID = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_LocalMRID));
        } else {
            this.LocalMRID = -1;
        }

        if ((oCursor.getColumnIndex(kNAME_OF_COL_MRID) != -1) && (oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_MRID)) == false)) {
            this.MRID = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_MRID));
        } else {
            this.MRID = -1;
        }

        if ((oCursor.getColumnIndex(kNAME_OF_COL_JobNumber) != -1) && (oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_JobNumber)) == false)) {
            this.JobNumber = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_JobNumber));
        } else {
            this.JobNumber = null;
        }
        if ((oCursor.getColumnIndex(kNAME_OF_COL_Miles) != -1) && (oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Miles)) == false)) {
            this.Miles = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Miles));
        } else {
            this.Miles = null;
        }

        if ((oCursor.getColumnIndex(kNAME_OF_COL_OilLevel) != -1) && (oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_OilLevel)) == false)) {
            // Any stored integer other than 1 maps to false. For example, 0 gives false and 2 also
            // gives false, while only NULL gives null.
            this.OilLevel = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_OilLevel)) == 1;
        } else {
            this.OilLevel = null;
        }

    }

    /**
     * Update-then-insert upsert over a raw database. It returns true when a row was updated or a
     * new row was created with a positive id.
     */
    protected boolean saveToDatabase(SQLiteDatabase oDatabase) {
        ContentValues cvObjectData = this.toContentValues();
        int intNumRecs = 0;

        // An unsaved record (LocalID -1) skips the update and goes straight to insert.
        if (this.LocalID != -1) {
            intNumRecs = oDatabase.updateWithOnConflict(kNAME_OF_TABLE, cvObjectData, kNAME_OF_COL_LocalID + "=?", new String[]{String.valueOf(this.LocalID)}, SQLiteDatabase.CONFLICT_IGNORE);
        }
        // Also covers a stale id. For LocalID 7 whose row was deleted, the update changes 0 rows,
        // so a new row is inserted and LocalID takes the id SQLite assigns.
        if (intNumRecs < 1) {
            // insert returns -1 on failure, for example when the table was created by
            // CreateTableIfMissing with JobNumber NOT NULL and JobNumber is null. LocalID then
            // becomes -1 and the method returns false.
            this.LocalID = (int) oDatabase.insert(kNAME_OF_TABLE, null, cvObjectData);
            if (this.LocalID > 0) {
                intNumRecs = 1; // Mimic the "update" return
            }
        }

        return intNumRecs >= 1;
    }

    /**
     * Always tries an update first, even when LocalID is -1, and only inserts when no row was
     * changed. LocalID is read back from the returned URI when its last segment is a numeric id.
     */
    public boolean saveToDatabase(ContentResolver oContentResolver) {
        ContentValues cvObjectData = this.toContentValues();
        int intNumRecs = 0;

        intNumRecs = oContentResolver.update(kCONTENT_URI, cvObjectData, kNAME_OF_COL_LocalID + "=?", new String[] { String.valueOf(this.LocalID) });

        if (intNumRecs < 1) {
            Uri lstAdded = oContentResolver.insert(kCONTENT_URI, cvObjectData);
            if (lstAdded != null) {
                 String strNewId = lstAdded.getLastPathSegment();
                 // Only a purely numeric last path segment is taken as the new id. Otherwise
                 // LocalID keeps its old value even though the insert is reported as a success.
                 if ((strNewId != null) && !strNewId.isEmpty() && TextUtils.isDigitsOnly(strNewId)) {
                     this.LocalID = Integer.parseInt(strNewId);
                 }
                 // A non-null URI counts as one inserted row whether or not an id could be read
                 // from it.
                 intNumRecs = 1; // Mimic the "update" return
            }
        }
        return intNumRecs >= 1;
    }

    protected ContentValues toContentValues() {
        ContentValues cvObjectData = new ContentValues();

        // LocalID is left out on purpose, so an insert never collides on the key and the update
        // never rewrites it.
        cvObjectData.put(kNAME_OF_COL_LocalMRID, this.LocalMRID);
        cvObjectData.put(kNAME_OF_COL_MRID, this.MRID);

        if (this.JobNumber == null) {
            cvObjectData.putNull(kNAME_OF_COL_JobNumber);
        } else {
            cvObjectData.put(kNAME_OF_COL_JobNumber, this.JobNumber);
        }

        if (this.Miles == null) {
            cvObjectData.putNull(kNAME_OF_COL_Miles);
        } else {
            cvObjectData.put(kNAME_OF_COL_Miles, this.Miles);
        }

        if (this.OilLevel == null) {
            cvObjectData.putNull(kNAME_OF_COL_OilLevel);
        } else {
            // ContentValues keeps the Boolean, and SQLite binds it as 1 or 0 on write.
            cvObjectData.put(kNAME_OF_COL_OilLevel, this.OilLevel);
        }

        return cvObjectData;
    }

    protected boolean deleteFromDatabase(SQLiteDatabase oDatabase) {

        // Deletes by the current LocalID. With LocalID -1 no row normally matches, and the method
        // returns false.
        int intNumRecs = oDatabase.delete(kNAME_OF_TABLE, kNAME_OF_COL_LocalID + "=?", new String[] { String.valueOf(this.LocalID) });

        return intNumRecs > 0;
    }

    public boolean deleteFromDatabase(ContentResolver oContentResolver) {
        // The provider gets the same where clause as the raw delete, so it must honour the
        // selection arguments to delete by id.
        int intNumRecs = oContentResolver.delete(kCONTENT_URI, kNAME_OF_COL_LocalID + "=?", new String[] { String.valueOf(this.LocalID) });
        return intNumRecs > 0;
    }

    protected boolean loadFromDatabase(SQLiteDatabase oDatabase) throws ParseException {
        // A null projection loads every column, so loadFromCursor fills all fields from the
        // matching row.
        Cursor oCursor = oDatabase.query(kNAME_OF_TABLE, null, kNAME_OF_COL_LocalID + "=?", new String[] { String.valueOf(this.LocalID) }, null, null, null);
        return this.loadFromDatabase(oCursor);
    }

    public boolean loadFromDatabase(ContentResolver oContentResolver) throws ParseException {
        Cursor oCursor = oContentResolver.query(kCONTENT_URI, null, kNAME_OF_COL_LocalID + "=?", new String[] { String.valueOf(this.LocalID) }, null);
        return this.loadFromDatabase(oCursor);
    }

    public boolean loadFromDatabase(int intLocalID, ContentResolver oContentResolver) throws ParseException {
        this.LocalID = intLocalID;
        // Sets LocalID before querying, so on a miss the object keeps the requested id while its
        // other fields keep their previous values.
        Cursor oCursor = oContentResolver.query(kCONTENT_URI, null, kNAME_OF_COL_LocalID + "=?", new String[] { String.valueOf(this.LocalID) }, kNAME_OF_COL_LocalID + " ASC");
        return this.loadFromDatabase(oCursor);
    }


    /**
     * Takes ownership of the cursor and closes it on every path, including a null or empty result
     * and an exception thrown by loadFromCursor.
     */
    protected  boolean loadFromDatabase(Cursor oCursor) throws ParseException {
        try {
            // A null cursor (which a ContentResolver query can return) and an empty result are
            // both reported as false without touching the fields.
            if ((oCursor == null) || (oCursor.getCount() == 0)) {
                return false;
            }

            // Moves to the first row, so when the filter matches more than one row, only the first
            // is loaded.
            oCursor.moveToFirst();
            if (!oCursor.isAfterLast()) {
                this.loadFromCursor(oCursor);
                return true;
            }

        } finally {
            if (oCursor != null) {
                oCursor.close();
            }
        }

        return false;

    }

    public String[] getAllColumns() {
        return kALL_COLS;
    }

    /**
     * Writes id fields always and text or Boolean fields only when non-null. The flag returned by
     * each helper call is passed into the next call, so the calls must stay in this order.
     */
    public void writeJsonFields(StringBuilder sbJSON) {
        boolean isJsonContentBeingWritten = true;

        isJsonContentBeingWritten = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_LocalID, String.valueOf(LocalID), isJsonContentBeingWritten);
        isJsonContentBeingWritten = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_LocalMRID, String.valueOf(LocalMRID), isJsonContentBeingWritten);
        isJsonContentBeingWritten = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_MRID, String.valueOf(MRID), isJsonContentBeingWritten);

        // Text fields go through the string variant of the helper and the others through the plain
        // one, with the value already turned into text by String.valueOf.
        if (JobNumber != null) {
            isJsonContentBeingWritten = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_JobNumber, JobNumber, isJsonContentBeingWritten);
        }
        if (Miles != null) {
            isJsonContentBeingWritten = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_Miles, Miles, isJsonContentBeingWritten);
        }
        if (OilLevel != null) {
            isJsonContentBeingWritten = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_OilLevel, String.valueOf(OilLevel), isJsonContentBeingWritten);
        }
    }

    protected void readJsonFields(JSONObject oEntity) throws JSONException, ParseException {

        // Only keys that are present overwrite fields. getInt and getBoolean throw JSONException
        // when a present value cannot be converted.
        if (oEntity.has(kNAME_OF_FLD_LocalID)) { this.LocalID = oEntity.getInt(kNAME_OF_FLD_LocalID); }
        if (oEntity.has(kNAME_OF_FLD_LocalMRID)) { this.LocalMRID = oEntity.getInt(kNAME_OF_FLD_LocalMRID); }
        if (oEntity.has(kNAME_OF_FLD_MRID)) { this.MRID = oEntity.getInt(kNAME_OF_FLD_MRID); }

        if (oEntity.has(kNAME_OF_FLD_JobNumber)) { this.JobNumber = oEntity.getString(kNAME_OF_FLD_JobNumber); }
        if (oEntity.has(kNAME_OF_FLD_Miles)) { this.Miles = oEntity.getString(kNAME_OF_FLD_Miles); }

        // JSONObject.getBoolean accepts a JSON boolean or the strings "true" and "false",
        // case-insensitively; anything else throws.
        if (oEntity.has(kNAME_OF_FLD_OilLevel)) { this.OilLevel = oEntity.getBoolean(kNAME_OF_FLD_OilLevel); }

    }

    // Static Functions

    public static cJobMachine_Table LoadByPKID(int intLocalID, SQLiteDatabase oDatabase) throws ParseException {

        // The ORDER BY has no effect on the result when ids are unique, since mLoadByPKID reads
        // only the first row.
        Cursor oCursor = oDatabase.query(kNAME_OF_TABLE, null, kNAME_OF_COL_LocalID + "=?", new String[] { String.valueOf(intLocalID) }, null, null, kNAME_OF_COL_LocalID + " ASC");
        return mLoadByPKID(oCursor);

    }


    public static cJobMachine_Table LoadByPKID(int intLocalID, ContentResolver oContentResolver) throws ParseException {

        Cursor oCursor = oContentResolver.query(kCONTENT_URI, null, kNAME_OF_COL_LocalID + "=?", new String[] { String.valueOf(intLocalID) }, kNAME_OF_COL_LocalID + " ASC");
        return mLoadByPKID(oCursor);

    }

    /**
     * Returns null when the cursor has no rows, otherwise a new instance loaded from the first
     * row. The cursor must be non-null and is closed before returning.
     */
    private static cJobMachine_Table mLoadByPKID(Cursor oCursor) throws ParseException {
        try {
            // oCursor already has filter applied
            cJobMachine_Table oJobMachine = null;
            // moveToFirst on an empty cursor leaves it after the last row, which is what the
            // isAfterLast check detects.
            oCursor.moveToFirst();
            if (!oCursor.isAfterLast()) {
                oJobMachine = new cJobMachine_Table();
                oJobMachine.loadFromCursor(oCursor);
            }
            oCursor.close();
            return oJobMachine;
        } finally {
            if (oCursor != null) {
                oCursor.close();
            }
        }
    }


    public static ArrayList<aDatabaseTable> LoadAll(SQLiteDatabase oDatabase) throws ParseException {

        Cursor oCursor = oDatabase.query(kNAME_OF_TABLE, null, null, null, null, null, kNAME_OF_COL_LocalID + " ASC");
        return LoadAll(oCursor);

    }

    public static ArrayList<aDatabaseTable> LoadAll(ContentResolver oContentResolver) throws ParseException {

        Cursor oCursor = oContentResolver.query(kCONTENT_URI, null, null, null, kNAME_OF_COL_LocalID + " ASC");
        return LoadAll(oCursor);

    }

    /**
     * Builds one new instance per row in cursor order and returns them typed as the base class.
     * Callers cast each element back to this class.
     */
    public static ArrayList<aDatabaseTable> LoadAll(Cursor oCursor) throws ParseException {
        try {
            ArrayList<aDatabaseTable> lstJobMachines = new ArrayList<>();
            oCursor.moveToFirst();
            // Starting from moveToFirst, an empty cursor never enters the loop and yields an empty
            // list. The cursor must be non-null and is closed by this method.
            while (oCursor.isAfterLast() == false) {
                cJobMachine_Table oJobMachine = new cJobMachine_Table();
                oJobMachine.loadFromCursor(oCursor);
                lstJobMachines.add(oJobMachine);
                oCursor.moveToNext();
            }
            oCursor.close();
            return lstJobMachines;
        } finally {
            if (oCursor != null) {
                oCursor.close();
            }
        }
    }


    /**
     * Creates the table if it does not exist yet, otherwise adds any columns that are missing.
     */
     protected static void CreateTableIfMissing(SQLiteDatabase oDatabase) {
        Cursor oCursor = null;

        try {
            String strSQL = "SELECT DISTINCT tbl_name FROM sqlite_master WHERE type='table' AND tbl_name = ?";
            oCursor = oDatabase.rawQuery(strSQL, new String[] { kNAME_OF_TABLE });
            // A null cursor is treated the same as a missing table, so creation is attempted in
            // both cases.
            if ((oCursor == null) || (oCursor.getCount() == 0))
            {
                Log.d(TAG, "Table does not exist");
                if (oCursor != null)
                {
                    oCursor.close();
                }
                // Create new table
                String strNewTableCreationSQL = "CREATE TABLE " + kNAME_OF_TABLE + " ("
                        + kNAME_OF_COL_LocalID + " " + kTYPE_OF_COL_LocalID + " NOT NULL PRIMARY KEY , "
                        + kNAME_OF_COL_LocalMRID + " " + kTYPE_OF_COL_LocalMRID + " NOT NULL , "
                        + kNAME_OF_COL_MRID + " " + kTYPE_OF_COL_MRID + " NOT NULL , "
                        + kNAME_OF_COL_JobNumber + " " + kTYPE_OF_COL_JobNumber + " NOT NULL , "
                        + kNAME_OF_COL_Miles + " " + kTYPE_OF_COL_Miles + "  , "
                        + kNAME_OF_COL_OilLevel + " " + kTYPE_OF_COL_OilLevel + "  "
                        + ")";
                // Creates the table with LocalMRID, MRID and JobNumber NOT NULL. Rows saved later
                // must have a non-null JobNumber or the insert fails.
                oDatabase.execSQL(strNewTableCreationSQL);
            } else {
                oCursor.close();
                // Obtain the info of table for the connected database
                oCursor = oDatabase.rawQuery("PRAGMA table_info(" + kNAME_OF_TABLE + ")", null);
                // An empty table_info result skips the column checks entirely.
                if ((oCursor != null) && (oCursor.getCount() > 0)) {
                    String strTableName = kNAME_OF_TABLE;

                    // Each call gets the same table_info cursor and one column name and type, so a
                    // column added to the schema needs a matching call here as well as an entry in
                    // the CREATE statement.
                    mCreateColumnIfMissing(oDatabase, oCursor, strTableName, kNAME_OF_COL_LocalID, kTYPE_OF_COL_LocalID);

                    mCreateColumnIfMissing(oDatabase, oCursor, strTableName, kNAME_OF_COL_LocalMRID, kTYPE_OF_COL_LocalMRID);
                    mCreateColumnIfMissing(oDatabase, oCursor, strTableName, kNAME_OF_COL_MRID, kTYPE_OF_COL_MRID);
                    mCreateColumnIfMissing(oDatabase, oCursor, strTableName, kNAME_OF_COL_JobNumber, kTYPE_OF_COL_JobNumber);
                    mCreateColumnIfMissing(oDatabase, oCursor, strTableName, kNAME_OF_COL_Miles, kTYPE_OF_COL_Miles);
                    mCreateColumnIfMissing(oDatabase, oCursor, strTableName, kNAME_OF_COL_OilLevel, kTYPE_OF_COL_OilLevel);

                }
            }
        } finally
        {
            if (oCursor != null)
            {
                oCursor.close();
            }
        }
    }

}
