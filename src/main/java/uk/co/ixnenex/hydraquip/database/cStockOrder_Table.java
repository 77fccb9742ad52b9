/*
 * Holds one row of the tbl_SO_StockOrder SQLite table in public fields and converts it between
 * database rows, XML, JSON and ContentValues. Data comes in through loadFromCursor, which every
 * load path uses: the Cursor constructor, reload by the current LocalID, load by a given id, and
 * load of all rows. Data goes out through toContentValues, which both save paths use. Each
 * persistence method has a direct SQLiteDatabase overload and a ContentResolver overload that
 * targets kCONTENT_URI with the same _id filter. LocalID links them: -1 marks a record not yet
 * stored, a save sets it from the insert, and loads and deletes match on it. CreateTableIfMissing
 * builds the table, or adds any column an existing table lacks.
 */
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
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

import uk.co.ixnenex.sdk.xml.I_XMLElement;

/**
 * Adding a column means changing every mapping together: the three constants, kALL_COLS,
 * Serialize, both XML readers, loadFromCursor, toContentValues, both JSON methods, the CREATE
 * TABLE text and the list of mCreateColumnIfMissing calls. Any method left out drops the new field
 * in its path or leaves it at its default.
 */
public class cStockOrder_Table extends aDatabaseTable implements I_XMLElement {

    public static final String kXML_GROUP_ELEMENT_NAME = "StockOrders";
    /**
     * Written by Serialize and compared case-insensitively by both XML readers.
     */
    public static final String kXML_ELEMENT_NAME = "StockOrder";

    private static final String TAG = "cStockOrder_Table";

    /**
     * Used as the table in every SQL statement here and as the last path segment of kCONTENT_URI.
     */
    public static final String kNAME_OF_TABLE = "tbl_SO_StockOrder", kNAME_OF_OBJECT = "StockOrder";
    /**
     * Built from kBASE_URI plus the table name. The ContentResolver overloads all address this URI
     * and pick rows with an _id selection rather than an id path segment.
     */
    public static final Uri kCONTENT_URI = kBASE_URI.buildUpon().appendPath(kNAME_OF_TABLE).build();

    public String getTableName() {
        return kNAME_OF_TABLE;
    }

    /**
     * Each field has three constants: the SQL column name (prefixed SO_ for all but _id), the SQL
     * type used by CREATE TABLE and the column checks, and the name used for the XML attribute or
     * element and the JSON key.
     */
    public static final String kNAME_OF_COL_LocalID = "_id";
    @SuppressWarnings("FieldCanBeLocal")
    private static final String kTYPE_OF_COL_LocalID = "INTEGER";
    public static final String kNAME_OF_FLD_LocalID = "LocalID";
    /**
     * -1 means not yet stored. saveToDatabase(SQLiteDatabase) then skips the update and inserts,
     * and loadFromCursor resets LocalID to -1 when the column is absent or NULL.
     */
    public int LocalID = -1;

    /**
     * Returns the literal "_id", equal to kNAME_OF_COL_LocalID; keep the two in step if the column
     * is renamed.
     */
    public String getPkName() {
        return "_id";
    }

    public String getPkType() {
        return "INTEGER";
    }

    /**
     * Gives "-1" for a record that has not been saved.
     */
    public String getPkId() {
        return String.valueOf(LocalID);
    }

    public static final String kNAME_OF_COL_SOID = "SO_SOID";
    @SuppressWarnings("FieldCanBeLocal")
    private static final String kTYPE_OF_COL_SOID = "INTEGER";
    public static final String kNAME_OF_FLD_SOID = "SOID";
    /**
     * The Integer fields use null for a missing value. toContentValues maps it to SQL NULL,
     * Serialize to the text "null", and writeJsonFields to an omitted key.
     */
    public Integer SOID = null;

    public static final String kNAME_OF_COL_When = "SO_When";
    @SuppressWarnings("FieldCanBeLocal")
    private static final String kTYPE_OF_COL_When = "NUMERIC";
    public static final String kNAME_OF_FLD_When = "When";
    /**
     * Stored in the database as the text from dateToString_SQL and read back with
     * stringToDate_SQL. XML and JSON use the ISO form instead, via dateToString_ISO_Z and
     * stringToDate_ISO_Z.
     */
    public Date When = null;

    public static final String kNAME_OF_COL_SOSID = "SO_SOSID";
    @SuppressWarnings("FieldCanBeLocal")
    private static final String kTYPE_OF_COL_SOSID = "INTEGER";
    public static final String kNAME_OF_FLD_SOSID = "SOSID";
    public Integer SOSID = null;

    public static final String kNAME_OF_COL_SOUID = "SO_SOUID";
    @SuppressWarnings("FieldCanBeLocal")
    private static final String kTYPE_OF_COL_SOUID = "INTEGER";
    public static final String kNAME_OF_FLD_SOUID = "SOUID";
    public Integer SOUID = null;

    public static final String kNAME_OF_COL_ADID = "SO_ADID";
    @SuppressWarnings("FieldCanBeLocal")
    private static final String kTYPE_OF_COL_ADID = "INTEGER";
    public static final String kNAME_OF_FLD_ADID = "ADID";
    public Integer ADID = null;

    public static final String kNAME_OF_COL_Address1 = "SO_Address1";
    @SuppressWarnings("FieldCanBeLocal")
    private static final String kTYPE_OF_COL_Address1 = "TEXT";
    public static final String kNAME_OF_FLD_Address1 = "Address1";
    /**
     * In XML a null text field is written as an empty attribute, so after an XML round trip it
     * reads back as "" rather than null.
     */
    public String Address1 = null;

    public static final String kNAME_OF_COL_Address2 = "SO_Address2";
    @SuppressWarnings("FieldCanBeLocal")
    private static final String kTYPE_OF_COL_Address2 = "TEXT";
    public static final String kNAME_OF_FLD_Address2 = "Address2";
    public String Address2 = null;

    public static final String kNAME_OF_COL_Address3 = "SO_Address3";
    @SuppressWarnings("FieldCanBeLocal")
    private static final String kTYPE_OF_COL_Address3 = "TEXT";
    public static final String kNAME_OF_FLD_Address3 = "Address3";
    public String Address3 = null;

    public static final String kNAME_OF_COL_Address4 = "SO_Address4";
    @SuppressWarnings("FieldCanBeLocal")
    private static final String kTYPE_OF_COL_Address4 = "TEXT";
    public static final String kNAME_OF_FLD_Address4 = "Address4";
    public String Address4 = null;

    public static final String kNAME_OF_COL_PostCode = "SO_PostCode";
    @SuppressWarnings("FieldCanBeLocal")
    private static final String kTYPE_OF_COL_PostCode = "TEXT";
    public static final String kNAME_OF_FLD_PostCode = "PostCode";
    public String PostCode = null;

    /**
     * Same order as the CREATE TABLE statement. getAllColumns returns this static array itself,
     * not a copy.
     */
    protected static final String[] kALL_COLS = {
            kNAME_OF_COL_LocalID,
            kNAME_OF_COL_SOID,
            kNAME_OF_COL_When,
            kNAME_OF_COL_SOSID,
            kNAME_OF_COL_SOUID,
            kNAME_OF_COL_ADID,
            kNAME_OF_COL_Address1,
            kNAME_OF_COL_Address2,
            kNAME_OF_COL_Address3,
            kNAME_OF_COL_Address4,
            kNAME_OF_COL_PostCode,
    };

    public cStockOrder_Table() {}

    /**
     * loadFromCursor reads only the cursor's current row, so the caller must position the cursor
     * first, for example with moveToFirst.
     */
    public cStockOrder_Table(Cursor oCursor) throws ParseException {
        this();
        loadFromCursor(oCursor);
    }

    @SuppressWarnings("EmptyMethod")
    public void characters(char[] ch, int start, int length) throws SAXException {

    }

    /**
     * Writes one StockOrder element with no content and every field as an attribute, in column
     * order. No field is omitted, so startElement finds every attribute when it reads the element
     * back.
     */
    public void Serialize(XmlSerializer oXmlSerializer) throws IllegalArgumentException, IllegalStateException, IOException {

        oXmlSerializer.startTag("", kXML_ELEMENT_NAME);
        oXmlSerializer.attribute("", kNAME_OF_FLD_LocalID, String.valueOf(LocalID));
        // String.valueOf on a null Integer yields "null", which mParseIntOrNull turns back into
        // null on read.
        oXmlSerializer.attribute("", kNAME_OF_FLD_SOID, String.valueOf(SOID));

        // A null When is written as the Unix epoch in UTC. startElement parses that text like any
        // other date, so the field reads back as that date, not as null.
        if (When == null)
            oXmlSerializer.attribute("", kNAME_OF_FLD_When, "1970-01-01T00:00:00Z");
        else
            oXmlSerializer.attribute("", kNAME_OF_FLD_When, dateToString_ISO_Z(When));

        oXmlSerializer.attribute("", kNAME_OF_FLD_SOSID, String.valueOf(SOSID));
        oXmlSerializer.attribute("", kNAME_OF_FLD_SOUID, String.valueOf(SOUID));
        oXmlSerializer.attribute("", kNAME_OF_FLD_ADID, String.valueOf(ADID));
        if (Address1 == null)
            oXmlSerializer.attribute("", kNAME_OF_FLD_Address1, "");
        else
            oXmlSerializer.attribute("", kNAME_OF_FLD_Address1, Address1);

        if (Address2 == null)
            oXmlSerializer.attribute("", kNAME_OF_FLD_Address2, "");
        else
            oXmlSerializer.attribute("", kNAME_OF_FLD_Address2, Address2);

        if (Address3 == null)
            oXmlSerializer.attribute("", kNAME_OF_FLD_Address3, "");
        else
            oXmlSerializer.attribute("", kNAME_OF_FLD_Address3, Address3);

        if (Address4 == null)
            oXmlSerializer.attribute("", kNAME_OF_FLD_Address4, "");
        else
            oXmlSerializer.attribute("", kNAME_OF_FLD_Address4, Address4);

        if (PostCode == null)
            oXmlSerializer.attribute("", kNAME_OF_FLD_PostCode, "");
        else
            oXmlSerializer.attribute("", kNAME_OF_FLD_PostCode, PostCode);

        oXmlSerializer.endTag("", kXML_ELEMENT_NAME);
    }

    /**
     * Compares exactly and case-sensitively: "42" gives 42 and "null" gives null, but "NULL" is
     * passed on to parseInt.
     */
    private static Integer mParseIntOrNull(String strValue) {
        return "null".equals(strValue) ? null : Integer.parseInt(strValue);
    }

    /**
     * Attribute form of the XML input. Only the StockOrder element itself is read. An absent
     * attribute leaves its field untouched, so values set earlier survive. The text "null" gives a
     * null Integer field. Integer.parseInt throws NumberFormatException on other text that is not
     * a number.
     */
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException, ParseException {

        // The element name is compared ignoring case, while attribute names are looked up by their
        // exact name through Attributes.getValue.
        if (localName.equalsIgnoreCase(kXML_ELEMENT_NAME)) {

            // LocalID goes straight to Integer.parseInt, so unlike the other ids it cannot take
            // the "null" marker. Serialize always writes a number for it.
            if (attributes.getValue(kNAME_OF_FLD_LocalID) != null)
                LocalID = Integer.parseInt(attributes.getValue(kNAME_OF_FLD_LocalID));

            if (attributes.getValue(kNAME_OF_FLD_SOID) != null)
                SOID = mParseIntOrNull(attributes.getValue(kNAME_OF_FLD_SOID));

            if (attributes.getValue(kNAME_OF_FLD_When) != null)
                When = stringToDate_ISO_Z(attributes.getValue(kNAME_OF_FLD_When));

            if (attributes.getValue(kNAME_OF_FLD_SOSID) != null)
                SOSID = mParseIntOrNull(attributes.getValue(kNAME_OF_FLD_SOSID));

            if (attributes.getValue(kNAME_OF_FLD_SOUID) != null)
                SOUID = mParseIntOrNull(attributes.getValue(kNAME_OF_FLD_SOUID));

            if (attributes.getValue(kNAME_OF_FLD_ADID) != null)
                ADID = mParseIntOrNull(attributes.getValue(kNAME_OF_FLD_ADID));

            if (attributes.getValue(kNAME_OF_FLD_Address1) != null)
                Address1 = attributes.getValue(kNAME_OF_FLD_Address1);

            if (attributes.getValue(kNAME_OF_FLD_Address2) != null)
                Address2 = attributes.getValue(kNAME_OF_FLD_Address2);

            if (attributes.getValue(kNAME_OF_FLD_Address3) != null)
                Address3 = attributes.getValue(kNAME_OF_FLD_Address3);

            if (attributes.getValue(kNAME_OF_FLD_Address4) != null)
                Address4 = attributes.getValue(kNAME_OF_FLD_Address4);

            if (attributes.getValue(kNAME_OF_FLD_PostCode) != null)
                PostCode = attributes.getValue(kNAME_OF_FLD_PostCode);

        }
    }

    public void endElement(String uri, String localName, String name) throws SAXException, ParseException {

    }

    /**
     * Element form of the XML input: each child element whose name matches a field name, ignoring
     * case, sets that field from its text. The StockOrder element itself is skipped, and
     * TextUtils.isEmpty makes null or empty text leave the field unchanged.
     */
    public void endElement(String uri, String localName, String name, String strValue) throws SAXException, ParseException {

        if (!localName.equalsIgnoreCase(kXML_ELEMENT_NAME)) {

            if (!TextUtils.isEmpty(strValue)) {

                // These are separate ifs, not else-ifs, but the field names differ even ignoring
                // case, so at most one matches. Ids go directly to Integer.parseInt; the "null"
                // marker that startElement accepts is not recognised in this form.
                if (localName.equalsIgnoreCase(kNAME_OF_FLD_LocalID))
                    LocalID = Integer.parseInt(strValue);

                if (localName.equalsIgnoreCase(kNAME_OF_FLD_SOID))
                    SOID = Integer.parseInt(strValue);

                if (localName.equalsIgnoreCase(kNAME_OF_FLD_When))
                    When = stringToDate_ISO_Z(strValue);

                if (localName.equalsIgnoreCase(kNAME_OF_FLD_SOSID))
                    SOSID = Integer.parseInt(strValue);

                if (localName.equalsIgnoreCase(kNAME_OF_FLD_SOUID))
                    SOUID = Integer.parseInt(strValue);

                if (localName.equalsIgnoreCase(kNAME_OF_FLD_ADID))
                    ADID = Integer.parseInt(strValue);

                if (localName.equalsIgnoreCase(kNAME_OF_FLD_Address1))
                    Address1 = strValue;

                if (localName.equalsIgnoreCase(kNAME_OF_FLD_Address2))
                    Address2 = strValue;

                if (localName.equalsIgnoreCase(kNAME_OF_FLD_Address3))
                    Address3 = strValue;

                if (localName.equalsIgnoreCase(kNAME_OF_FLD_Address4))
                    Address4 = strValue;

                if (localName.equalsIgnoreCase(kNAME_OF_FLD_PostCode))
                    PostCode = strValue;

            }

        }
    }

    /**
     * Copies the cursor's current row into every field. A column missing from the projection, or
     * holding SQL NULL, resets its field (LocalID to -1, the others to null), so no value from an
     * earlier load survives. getColumnIndex returns -1 for an absent column, which is why it is
     * checked before getColumnIndexOrThrow.
     */
    public void loadFromCursor(Cursor oCursor) throws ParseException {

        if (oCursor.getColumnIndex(kNAME_OF_COL_LocalID) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_LocalID)))
            LocalID = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_LocalID));
        else
            LocalID = -1;

        if (oCursor.getColumnIndex(kNAME_OF_COL_SOID) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_SOID)))
            SOID = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_SOID));
        else
            SOID = null;

        // Read as a string and parsed with stringToDate_SQL, to match the dateToString_SQL text
        // that toContentValues stores.
        if (oCursor.getColumnIndex(kNAME_OF_COL_When) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_When)))
            When = stringToDate_SQL(oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_When)));
        else
            When = null;

        if (oCursor.getColumnIndex(kNAME_OF_COL_SOSID) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_SOSID)))
            SOSID = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_SOSID));
        else
            SOSID = null;

        if (oCursor.getColumnIndex(kNAME_OF_COL_SOUID) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_SOUID)))
            SOUID = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_SOUID));
        else
            SOUID = null;

        if (oCursor.getColumnIndex(kNAME_OF_COL_ADID) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ADID)))
            ADID = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ADID));
        else
            ADID = null;

        if (oCursor.getColumnIndex(kNAME_OF_COL_Address1) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Address1)))
            Address1 = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Address1));
        else
            Address1 = null;

        if (oCursor.getColumnIndex(kNAME_OF_COL_Address2) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Address2)))
            Address2 = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Address2));
        else
            Address2 = null;

        if (oCursor.getColumnIndex(kNAME_OF_COL_Address3) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Address3)))
            Address3 = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Address3));
        else
            Address3 = null;

        if (oCursor.getColumnIndex(kNAME_OF_COL_Address4) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Address4)))
            Address4 = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Address4));
        else
            Address4 = null;

        if (oCursor.getColumnIndex(kNAME_OF_COL_PostCode) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_PostCode)))
            PostCode = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_PostCode));
        else
            PostCode = null;

    }

    /**
     * Saves by updating first and inserting if that fails. Example: with LocalID 7 and row 7
     * present, row 7 is updated and true is returned. With LocalID 7 and no such row, the update
     * affects 0 rows, an insert follows, and LocalID becomes the new id SQLite assigns, because
     * toContentValues carries no _id.
     */
    protected boolean saveToDatabase(SQLiteDatabase oDatabase) {

        ContentValues oContentValues = toContentValues();

        int intRowsAffected = 0;

        // With CONFLICT_IGNORE, a constraint clash skips the update and reports 0 rows, which then
        // falls through to an insert.
        if (LocalID != -1)
            intRowsAffected = oDatabase.updateWithOnConflict(kNAME_OF_TABLE, oContentValues, kNAME_OF_COL_LocalID + "=?", new String[]{String.valueOf(LocalID)}, SQLiteDatabase.CONFLICT_IGNORE);

        if (intRowsAffected >= 1)
            return true;

        // insert returns -1 on failure, so LocalID becomes -1 and the method returns false. The
        // long row id is cast to int.
        LocalID = (int) oDatabase.insert(kNAME_OF_TABLE, null, oContentValues);

        return (LocalID > 0);

    }

    /**
     * Same update-then-insert order through the provider, except that the update is sent even when
     * LocalID is -1.
     */
    public boolean saveToDatabase(ContentResolver oContentResolver) {

        ContentValues oContentValues = toContentValues();

        int intRowsAffected = oContentResolver.update(kCONTENT_URI,
                oContentValues,
                kNAME_OF_COL_LocalID + "=?",
                new String[]{String.valueOf(LocalID)});

        if (intRowsAffected >= 1)
            return true;
        Uri oUri = oContentResolver.insert(kCONTENT_URI, oContentValues);
        // ContentUris.parseId reads the id from the last path segment of the returned URI. A null
        // URI leaves LocalID unchanged and makes the method return false.
        if (oUri != null)
            LocalID = (int) ContentUris.parseId(oUri);
        return oUri != null;

    }

    /**
     * Builds values for every column except _id, so an update never changes the key and an insert
     * leaves it to SQLite. Null fields are put as explicit NULLs rather than left out, so a save
     * also clears columns whose fields are null in memory.
     */
    protected ContentValues toContentValues() {

        ContentValues oContentValues = new ContentValues();

        if (SOID == null)
            oContentValues.putNull(kNAME_OF_COL_SOID);
        else
            oContentValues.put(kNAME_OF_COL_SOID, SOID);

        if (When == null)
            oContentValues.putNull(kNAME_OF_COL_When);
        else
            oContentValues.put(kNAME_OF_COL_When, dateToString_SQL(When));

        if (SOSID == null)
            oContentValues.putNull(kNAME_OF_COL_SOSID);
        else
            oContentValues.put(kNAME_OF_COL_SOSID, SOSID);

        if (SOUID == null)
            oContentValues.putNull(kNAME_OF_COL_SOUID);
        else
            oContentValues.put(kNAME_OF_COL_SOUID, SOUID);

        if (ADID == null)
            oContentValues.putNull(kNAME_OF_COL_ADID);
        else
            oContentValues.put(kNAME_OF_COL_ADID, ADID);

        if (Address1 == null)
            oContentValues.putNull(kNAME_OF_COL_Address1);
        else
            oContentValues.put(kNAME_OF_COL_Address1, Address1);

        if (Address2 == null)
            oContentValues.putNull(kNAME_OF_COL_Address2);
        else
            oContentValues.put(kNAME_OF_COL_Address2, Address2);

        if (Address3 == null)
            oContentValues.putNull(kNAME_OF_COL_Address3);
        else
            oContentValues.put(kNAME_OF_COL_Address3, Address3);

        if (Address4 == null)
            oContentValues.putNull(kNAME_OF_COL_Address4);
        else
            oContentValues.put(kNAME_OF_COL_Address4, Address4);

        if (PostCode == null)
            oContentValues.putNull(kNAME_OF_COL_PostCode);
        else
            oContentValues.put(kNAME_OF_COL_PostCode, PostCode);

        return oContentValues;

    }

    /**
     * Deletes the row matching the current LocalID and reports whether any row was removed. The
     * in-memory fields, LocalID included, stay as they were.
     */
    protected boolean deleteFromDatabase(SQLiteDatabase oDatabase) {

        int intRowsAffected = oDatabase.delete(kNAME_OF_TABLE, kNAME_OF_COL_LocalID + "=?", new String[]{String.valueOf(LocalID)});
        return (intRowsAffected > 0);

    }

    public boolean deleteFromDatabase(ContentResolver oContentResolver) {

        int intRowsAffected = oContentResolver.delete(kCONTENT_URI,
                kNAME_OF_COL_LocalID + "=?",
                new String[]{String.valueOf(LocalID)});

        return (intRowsAffected > 0);

    }

    /**
     * Reloads this object from the row matching its current LocalID. With no match it returns
     * false and leaves every field as it was.
     */
    protected boolean loadFromDatabase(SQLiteDatabase oDatabase) throws ParseException {

        Cursor hCursor = oDatabase.query(kNAME_OF_TABLE,
                null,
                kNAME_OF_COL_LocalID + "=?",
                new String[] {String.valueOf(LocalID)},
                null,
                null,
                null
        );

        return loadFromDatabase(hCursor);

    }

    public boolean loadFromDatabase(ContentResolver oContentResolver) throws ParseException {

        Cursor hCursor = oContentResolver.query(kCONTENT_URI,
                null,
                kNAME_OF_COL_LocalID + "=?",
                new String[] {String.valueOf(LocalID)},
                null);

        return loadFromDatabase(hCursor);

    }

    /**
     * Sets LocalID before the query, so after a false return LocalID holds the requested id while
     * the other fields keep their earlier values.
     */
    public boolean loadFromDatabase(int intLocalID, ContentResolver oContentResolver) throws ParseException {

        LocalID = intLocalID;

        Cursor hCursor = oContentResolver.query(kCONTENT_URI,
                null,
                kNAME_OF_COL_LocalID + "=?",
                new String[] {String.valueOf(intLocalID)},
                kNAME_OF_COL_LocalID + " ASC");

        return loadFromDatabase(hCursor);

    }

    /**
     * Shared end of the load overloads. A null or empty cursor gives false; otherwise only the
     * first row is read. The finally block closes the cursor on every path, including when
     * loadFromCursor throws, so callers must not reuse it.
     */
    protected boolean loadFromDatabase(Cursor oCursor) throws ParseException {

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

            if (oCursor != null) {
                oCursor.close();
            }

        }

    }

    public String[] getAllColumns() {
        return kALL_COLS;
    }

    /**
     * Appends the fields to sbJSON as JSON members. LocalID is always written, and a null field is
     * left out rather than written as null. Numbers go through mJsonFormatAttr, text and the ISO
     * date through mJsonFormatStringAttr, and each helper's boolean result is passed to the next
     * call.
     */
    public void writeJsonFields(StringBuilder sbJSON) {

        boolean blnAppended = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_LocalID, String.valueOf(LocalID), true);

        if (SOID != null)
            blnAppended = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_SOID, String.valueOf(SOID), blnAppended);

        if (When != null)
            blnAppended = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_When, dateToString_ISO_Z(When), blnAppended);

        if (SOSID != null)
            blnAppended = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_SOSID, String.valueOf(SOSID), blnAppended);

        if (SOUID != null)
            blnAppended = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_SOUID, String.valueOf(SOUID), blnAppended);

        if (ADID != null)
            blnAppended = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_ADID, String.valueOf(ADID), blnAppended);

        if (Address1 != null)
            blnAppended = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_Address1, Address1, blnAppended);

        if (Address2 != null)
            blnAppended = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_Address2, Address2, blnAppended);

        if (Address3 != null)
            blnAppended = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_Address3, Address3, blnAppended);

        if (Address4 != null)
            blnAppended = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_Address4, Address4, blnAppended);

        if (PostCode != null)
            mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_PostCode, PostCode, blnAppended);

    }

    /**
     * Reverse of writeJsonFields: an absent key leaves its field unchanged, so a partial object
     * updates only the fields it names. JSONObject.has matches keys case-sensitively, unlike the
     * XML readers. getInt throws JSONException for a value that cannot be coerced to an int.
     */
    protected void readJsonFields(JSONObject oEntity) throws JSONException, ParseException {

        if (oEntity.has(kNAME_OF_FLD_LocalID))
            LocalID = oEntity.getInt(kNAME_OF_FLD_LocalID);

        if (oEntity.has(kNAME_OF_FLD_SOID))
            SOID = oEntity.getInt(kNAME_OF_FLD_SOID);

        if (oEntity.has(kNAME_OF_FLD_When))
            When = stringToDate_ISO_Z(oEntity.getString(kNAME_OF_FLD_When));

        if (oEntity.has(kNAME_OF_FLD_SOSID))
            SOSID = oEntity.getInt(kNAME_OF_FLD_SOSID);

        if (oEntity.has(kNAME_OF_FLD_SOUID))
            SOUID = oEntity.getInt(kNAME_OF_FLD_SOUID);

        if (oEntity.has(kNAME_OF_FLD_ADID))
            ADID = oEntity.getInt(kNAME_OF_FLD_ADID);

        if (oEntity.has(kNAME_OF_FLD_Address1))
            Address1 = oEntity.getString(kNAME_OF_FLD_Address1);

        if (oEntity.has(kNAME_OF_FLD_Address2))
            Address2 = oEntity.getString(kNAME_OF_FLD_Address2);

        if (oEntity.has(kNAME_OF_FLD_Address3))
            Address3 = oEntity.getString(kNAME_OF_FLD_Address3);

        if (oEntity.has(kNAME_OF_FLD_Address4))
            Address4 = oEntity.getString(kNAME_OF_FLD_Address4);

        if (oEntity.has(kNAME_OF_FLD_PostCode))
            PostCode = oEntity.getString(kNAME_OF_FLD_PostCode);

    }

    /**
     * Returns a new object for the row with the given _id, or null when there is none. Unlike
     * loadFromDatabase, it leaves any existing instance untouched.
     */
    public static cStockOrder_Table LoadByPKID(int intLocalID, SQLiteDatabase oDatabase) throws ParseException {

        // The _id primary key matches at most one row, so the ASC ordering does not change the
        // result.
        Cursor hCursor = oDatabase.query(kNAME_OF_TABLE,
                null,
                kNAME_OF_COL_LocalID + "=?",
                new String[] {String.valueOf(intLocalID)},
                null,
                null,
                kNAME_OF_COL_LocalID + " ASC"
        );

        return mLoadByPKID(hCursor);

    }

    public static cStockOrder_Table LoadByPKID(int intLocalID, ContentResolver oContentResolver) throws ParseException {

        Cursor hCursor = oContentResolver.query(kCONTENT_URI,
                null,
                kNAME_OF_COL_LocalID + "=?",
                new String[] {String.valueOf(intLocalID)},
                kNAME_OF_COL_LocalID + " ASC");

        return mLoadByPKID(hCursor);

    }

    /**
     * Creates the object only when the cursor has a row. The finally block closes the cursor even
     * if loadFromCursor throws.
     */
    private static cStockOrder_Table mLoadByPKID(Cursor oCursor) throws ParseException {

        try {

            cStockOrder_Table oReturn = null;

            oCursor.moveToFirst();

            if (!oCursor.isAfterLast()) {
                oReturn = new cStockOrder_Table();
                oReturn.loadFromCursor(oCursor);
            }

            oCursor.close();

            return oReturn;

        } finally {

            if (oCursor != null) {
                oCursor.close();
            }

        }

    }

    /**
     * Loads every row ordered by _id ascending. An empty table gives an empty list, not null.
     */
    public static ArrayList<aDatabaseTable> LoadAll(SQLiteDatabase oDatabase) throws ParseException {

        Cursor hCursor = oDatabase.query(kNAME_OF_TABLE,
                null,
                null,
                null,
                null,
                null,
                kNAME_OF_COL_LocalID + " ASC"
        );

        return LoadAll(hCursor);

    }

    public static ArrayList<aDatabaseTable> LoadAll(ContentResolver oContentResolver) throws ParseException {

        Cursor hCursor = oContentResolver.query(kCONTENT_URI,
                null,
                null,
                null,
                kNAME_OF_COL_LocalID + " ASC");

        return LoadAll(hCursor);

    }

    /**
     * Walks the cursor from its first row to the end, creating one new object per row, and closes
     * it on every path.
     */
    public static ArrayList<aDatabaseTable> LoadAll(Cursor oCursor) throws ParseException {

        try {

            ArrayList<aDatabaseTable> oReturn = new ArrayList<>();
            cStockOrder_Table oRow;

            oCursor.moveToFirst();

            // On an empty cursor, isAfterLast is already true after moveToFirst, so the loop body
            // never runs.
            while (!oCursor.isAfterLast()) {
                oRow = new cStockOrder_Table();
                oRow.loadFromCursor(oCursor);
                oReturn.add(oRow);
                oCursor.moveToNext();
            }

            oCursor.close();

            return oReturn;

        } finally {

            if (oCursor != null) {
                oCursor.close();
            }

        }

    }

    protected static void CreateTableIfMissing(SQLiteDatabase oDatabase) {

        Cursor hCursor = null;

        try {

            hCursor = oDatabase.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE type='table' AND tbl_name = ?", new String[]{kNAME_OF_TABLE});

            if (hCursor == null || hCursor.getCount() == 0) {

                Log.d(TAG, "Table does not exist");

                if (hCursor != null) {
                    hCursor.close();
                }

                // _id is INTEGER NOT NULL PRIMARY KEY, which in SQLite makes it an alias for the
                // rowid, so an insert without _id gets a fresh id. Every other column is nullable
                // and has no default.
                oDatabase.execSQL("CREATE TABLE " + kNAME_OF_TABLE + " (" +
                        kNAME_OF_COL_LocalID + " " + kTYPE_OF_COL_LocalID + " NOT NULL PRIMARY KEY " + ", " +
                        kNAME_OF_COL_SOID + " " + kTYPE_OF_COL_SOID + " " + " " + ", " +
                        kNAME_OF_COL_When + " " + kTYPE_OF_COL_When + " " + " " + ", " +
                        kNAME_OF_COL_SOSID + " " + kTYPE_OF_COL_SOSID + " " + " " + ", " +
                        kNAME_OF_COL_SOUID + " " + kTYPE_OF_COL_SOUID + " " + " " + ", " +
                        kNAME_OF_COL_ADID + " " + kTYPE_OF_COL_ADID + " " + " " + ", " +
                        kNAME_OF_COL_Address1 + " " + kTYPE_OF_COL_Address1 + " " + " " + ", " +
                        kNAME_OF_COL_Address2 + " " + kTYPE_OF_COL_Address2 + " " + " " + ", " +
                        kNAME_OF_COL_Address3 + " " + kTYPE_OF_COL_Address3 + " " + " " + ", " +
                        kNAME_OF_COL_Address4 + " " + kTYPE_OF_COL_Address4 + " " + " " + ", " +
                        kNAME_OF_COL_PostCode + " " + kTYPE_OF_COL_PostCode + " " + " " +
                        ")");

            } else {

                if (hCursor != null) {
                    hCursor.close();
                    hCursor = null;
                }

                // Check all the fields are as we expect them (columns may have been added in the program lifetime)

                hCursor = oDatabase.rawQuery("PRAGMA table_info(" + kNAME_OF_TABLE + ")", null);

                if (hCursor != null && hCursor.getCount() > 0) {
                    mCreateColumnIfMissing(oDatabase, hCursor, kNAME_OF_TABLE, kNAME_OF_COL_LocalID, kTYPE_OF_COL_LocalID);
                    mCreateColumnIfMissing(oDatabase, hCursor, kNAME_OF_TABLE, kNAME_OF_COL_SOID, kTYPE_OF_COL_SOID);
                    mCreateColumnIfMissing(oDatabase, hCursor, kNAME_OF_TABLE, kNAME_OF_COL_When, kTYPE_OF_COL_When);
                    mCreateColumnIfMissing(oDatabase, hCursor, kNAME_OF_TABLE, kNAME_OF_COL_SOSID, kTYPE_OF_COL_SOSID);
                    mCreateColumnIfMissing(oDatabase, hCursor, kNAME_OF_TABLE, kNAME_OF_COL_SOUID, kTYPE_OF_COL_SOUID);
                    mCreateColumnIfMissing(oDatabase, hCursor, kNAME_OF_TABLE, kNAME_OF_COL_ADID, kTYPE_OF_COL_ADID);
                    mCreateColumnIfMissing(oDatabase, hCursor, kNAME_OF_TABLE, kNAME_OF_COL_Address1, kTYPE_OF_COL_Address1);
                    mCreateColumnIfMissing(oDatabase, hCursor, kNAME_OF_TABLE, kNAME_OF_COL_Address2, kTYPE_OF_COL_Address2);
                    mCreateColumnIfMissing(oDatabase, hCursor, kNAME_OF_TABLE, kNAME_OF_COL_Address3, kTYPE_OF_COL_Address3);
                    mCreateColumnIfMissing(oDatabase, hCursor, kNAME_OF_TABLE, kNAME_OF_COL_Address4, kTYPE_OF_COL_Address4);
                    mCreateColumnIfMissing(oDatabase, hCursor, kNAME_OF_TABLE, kNAME_OF_COL_PostCode, kTYPE_OF_COL_PostCode);
                }

            }

        } finally {

            if (hCursor != null) {
                hCursor.close();
            }

        }

    }

}
