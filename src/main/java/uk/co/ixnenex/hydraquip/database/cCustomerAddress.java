/*
 * Maps one customer address between three forms: a row of the tbl_CA_CustomerAddress SQLite table,
 * seven public String fields, and an XML element. Number is the primary key, so every save, delete
 * and instance load is keyed on it, and it must be set first. Database reads all funnel into
 * LoadFromCursor and writes into ToContentValues, each with a SQLiteDatabase overload and a
 * ContentResolver overload that goes through kCONTENT_URI. Serialize writes the fields as
 * attributes, while startElement and the four-argument endElement read them back from attributes
 * or child elements. CreateTableIfMissing, run by the database helper, creates the table or
 * extends an existing one.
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

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

import uk.co.ixnenex.sdk.xml.I_XMLElement;

public class cCustomerAddress extends aDatabaseTable implements I_XMLElement {

    private final static String TAG = "cCustomerAddress";

    public static final String XML_ELEMENT_NAME = "customeraddress";
    public static final String XML_GROUP_ELEMENT_NAME = "customeraddresss";

    /**
     * Each column has four members: its XML attribute name, its SQL column name, its SQL type used
     * by CreateTableIfMissing and Serialize, and the public field holding its value, where null
     * means unset. Adding a column means adding all four and extending Serialize, startElement,
     * endElement, LoadFromCursor, ToContentValues and CreateTableIfMissing.
     */
    public static final String kXML_Number = "CA_Number";
    /**
     * The key column is stored as BaseColumns._ID, that is "_id", the column name Android's
     * CursorAdapter requires, while XML keeps the name CA_Number.
     */
    public static final String kNAME_OF_COL_Number= BaseColumns._ID;
    private static final String kTYPE_OF_COL_Number = "TEXT";
    public String Number = null;

    public static final String kXML_CustomerID = "CA_CustomerID";
    public static final String kNAME_OF_COL_CustomerID = "CA_CustomerID";
    private static final String kTYPE_OF_COL_CustomerID = "TEXT";
    public String CustomerID = null;

    public static final String kXML_Address1 = "CA_Address1";
    public static final String kNAME_OF_COL_Address1 = "CA_Address1";
    private static final String kTYPE_OF_COL_Address1 = "TEXT";
    public String Address1 = null;

    public static final String kXML_Address2 = "CA_Address2";
    public static final String kNAME_OF_COL_Address2 = "CA_Address2";
    private static final String kTYPE_OF_COL_Address2 = "TEXT";
    public String Address2 = null;

    public static final String kXML_Address3 = "CA_Address3";
    public static final String kNAME_OF_COL_Address3 = "CA_Address3";
    private static final String kTYPE_OF_COL_Address3 = "TEXT";
    public String Address3 = null;

    public static final String kXML_Address4 = "CA_Address4";
    public static final String kNAME_OF_COL_Address4 = "CA_Address4";
    private static final String kTYPE_OF_COL_Address4 = "TEXT";
    public String Address4 = null;

    public static final String kXML_PostCode = "CA_PostCode";
    public static final String kNAME_OF_COL_PostCode = "CA_PostCode";
    private static final String kTYPE_OF_COL_PostCode = "TEXT";
    public String PostCode = null;

    public static final String kNAME_OF_TABLE = "tbl_CA_CustomerAddress";
    /**
     * The ContentResolver overloads address the table through this Uri, which is kBASE_URI with
     * the table name appended as a last path segment.
     */
    public static final Uri kCONTENT_URI = kBASE_URI.buildUpon().appendPath( kNAME_OF_TABLE ).build();

    public cCustomerAddress() {
    }

    /**
     * Reads the cursor's current row without moving or closing the cursor, so the caller must have
     * positioned it on a row first.
     */
    public cCustomerAddress(Cursor oCursor) throws ParseException {
        this();
        LoadFromCursor(oCursor);
    }

    @Override
    public void Serialize(XmlSerializer oXmlSerializer) throws IllegalArgumentException, IllegalStateException, IOException {
        oXmlSerializer.startTag("", XML_ELEMENT_NAME);
        if (Number == null) {
            oXmlSerializer.attribute("", kXML_Number, (kTYPE_OF_COL_Number == "INTEGER") ? "0" : "");
        }
        else {
            oXmlSerializer.attribute("", kXML_Number, Number);
        }
        if (CustomerID == null) {
            oXmlSerializer.attribute("", kXML_CustomerID, (kTYPE_OF_COL_CustomerID == "INTEGER") ? "0" : "");
        }
        else {
            oXmlSerializer.attribute("", kXML_CustomerID, CustomerID);
        }
        if (Address1 == null) {
            oXmlSerializer.attribute("", kXML_Address1, (kTYPE_OF_COL_Address1 == "INTEGER") ? "0" : "");
        }
        else {
            oXmlSerializer.attribute("", kXML_Address1, Address1);
        }
        if (Address2 == null) {
            oXmlSerializer.attribute("", kXML_Address2, (kTYPE_OF_COL_Address2 == "INTEGER") ? "0" : "");
        }
        else {
            oXmlSerializer.attribute("", kXML_Address2, Address2);
        }
        if (Address3 == null) {
            oXmlSerializer.attribute("", kXML_Address3, (kTYPE_OF_COL_Address3 == "INTEGER") ? "0" : "");
        }
        else {
            oXmlSerializer.attribute("", kXML_Address3, Address3);
        }
        if (Address4 == null) {
            oXmlSerializer.attribute("", kXML_Address4, (kTYPE_OF_COL_Address4 == "INTEGER") ? "0" : "");
        }
        else {
            oXmlSerializer.attribute("", kXML_Address4, Address4);
        }
        if (PostCode == null) {
            oXmlSerializer.attribute("", kXML_PostCode, (kTYPE_OF_COL_PostCode == "INTEGER") ? "0" : "");
        }
        else {
            oXmlSerializer.attribute("", kXML_PostCode, PostCode);
        }
        oXmlSerializer.endTag("", XML_ELEMENT_NAME);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Acts only on the customeraddress element, matched case-insensitively. Each attribute
        // present overwrites its field and an absent one leaves the field as it was, so parsing
        // into a reused object can keep values from an earlier record.
        if (localName.equalsIgnoreCase(XML_ELEMENT_NAME)) {
            if (attributes.getValue(kXML_Number) != null) {
                Number = attributes.getValue(kXML_Number);
            }
            if (attributes.getValue(kXML_CustomerID) != null) {
                CustomerID = attributes.getValue(kXML_CustomerID);
            }
            if (attributes.getValue(kXML_Address1) != null) {
                Address1 = attributes.getValue(kXML_Address1);
            }
            if (attributes.getValue(kXML_Address2) != null) {
                Address2 = attributes.getValue(kXML_Address2);
            }
            if (attributes.getValue(kXML_Address3) != null) {
                Address3 = attributes.getValue(kXML_Address3);
            }
            if (attributes.getValue(kXML_Address4) != null) {
                Address4 = attributes.getValue(kXML_Address4);
            }
            if (attributes.getValue(kXML_PostCode) != null) {
                PostCode = attributes.getValue(kXML_PostCode);
            }
        }
    }

    /**
     * Element text is not collected here; this class takes text only as the value argument of the
     * four-argument endElement.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {

    }

    /**
     * Does nothing; field values sent as child elements are handled by the overload below.
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

    }

    /**
     * Handles the child-element form, where each field is an element named after its XML
     * attribute, e.g. <CA_PostCode>X1 1XX</CA_PostCode> sets PostCode to "X1 1XX". The closing tag
     * of customeraddress itself is ignored, and a null or empty value is skipped, so an empty
     * child element never clears a field already set from an attribute.
     */
    @Override
    public void endElement(String uri, String localName, String qName, String value) throws SAXException {
        if (!localName.equalsIgnoreCase(XML_ELEMENT_NAME)) {
            if (!TextUtils.isEmpty(value)) {
                if (localName.equalsIgnoreCase(kXML_Number)) {
                    Number = value;
                }
                if (localName.equalsIgnoreCase(kXML_CustomerID)) {
                    CustomerID = value;
                }
                if (localName.equalsIgnoreCase(kXML_Address1)) {
                    Address1 = value;
                }
                if (localName.equalsIgnoreCase(kXML_Address2)) {
                    Address2 = value;
                }
                if (localName.equalsIgnoreCase(kXML_Address3)) {
                    Address3 = value;
                }
                if (localName.equalsIgnoreCase(kXML_Address4)) {
                    Address4 = value;
                }
                if (localName.equalsIgnoreCase(kXML_PostCode)) {
                    PostCode = value;
                }
            }
        }
    }

    /**
     * Overwrites every field from the current row, so no value from an earlier load survives, and
     * never moves the cursor. The getColumnIndex test lets a cursor with a partial projection
     * load; values are read with getString, so a column holding a number comes back as its text
     * form.
     */
    public void LoadFromCursor(Cursor oCursor) throws ParseException {
        // Columns missing from the cursor or holding NULL leave the field null.
        if (oCursor.getColumnIndex(kNAME_OF_COL_Number) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Number))) {
            Number = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Number));
        } else {
            Number = null;
        }
        if (oCursor.getColumnIndex(kNAME_OF_COL_CustomerID) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_CustomerID))) {
            CustomerID = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_CustomerID));
        } else {
            CustomerID = null;
        }
        if (oCursor.getColumnIndex(kNAME_OF_COL_Address1) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Address1))) {
            Address1 = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Address1));
        } else {
            Address1 = null;
        }
        if (oCursor.getColumnIndex(kNAME_OF_COL_Address2) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Address2))) {
            Address2 = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Address2));
        } else {
            Address2 = null;
        }
        if (oCursor.getColumnIndex(kNAME_OF_COL_Address3) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Address3))) {
            Address3 = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Address3));
        } else {
            Address3 = null;
        }
        if (oCursor.getColumnIndex(kNAME_OF_COL_Address4) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Address4))) {
            Address4 = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Address4));
        } else {
            Address4 = null;
        }
        if (oCursor.getColumnIndex(kNAME_OF_COL_PostCode) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_PostCode))) {
            PostCode = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_PostCode));
        } else {
            PostCode = null;
        }
    }

    /**
     * Upserts by key: the update is tried first, and only when it changes no row is an insert
     * made. Example: the first save of Number "A7" updates 0 rows, so it inserts and returns true
     * if insert gives a row id above 0 (it gives -1 on error); a second save updates 1 row and
     * returns true without inserting.
     */
    public boolean SaveToDatabase(SQLiteDatabase oDatabase) {
        ContentValues arguments = ToContentValues();
        if (oDatabase.updateWithOnConflict(kNAME_OF_TABLE, arguments, kNAME_OF_COL_Number + "=?", new String[] { String.valueOf(Number) }, SQLiteDatabase.CONFLICT_IGNORE) < 1) {
            return (oDatabase.insert(kNAME_OF_TABLE, null, arguments) > 0);
        } else {
            return true;
        }
    }

    /**
     * Same update-then-insert order as the SQLiteDatabase overload, going through kCONTENT_URI;
     * the insert counts as success when it returns a non-null Uri.
     */
    public boolean SaveToDatabase(ContentResolver oContentResolver) {
        ContentValues arguments = ToContentValues();
        if (oContentResolver.update(kCONTENT_URI, arguments, kNAME_OF_COL_Number + "=?", new String[] { String.valueOf(Number) }) < 1) {
            return (oContentResolver.insert(kCONTENT_URI, arguments) != null);
        } else {
            return true;
        }
    }

    /**
     * Puts all seven columns, writing an explicit NULL for each null field, so saving an object
     * with only some fields set clears the other stored columns rather than keeping them.
     */
    protected ContentValues ToContentValues() {
        ContentValues arguments = new ContentValues();
        if (Number == null) {
            arguments.putNull(kNAME_OF_COL_Number);
        }
        else {
            arguments.put(kNAME_OF_COL_Number, Number);
        }
        if (CustomerID == null) {
            arguments.putNull(kNAME_OF_COL_CustomerID);
        }
        else {
            arguments.put(kNAME_OF_COL_CustomerID, CustomerID);
        }
        if (Address1 == null) {
            arguments.putNull(kNAME_OF_COL_Address1);
        }
        else {
            arguments.put(kNAME_OF_COL_Address1, Address1);
        }
        if (Address2 == null) {
            arguments.putNull(kNAME_OF_COL_Address2);
        }
        else {
            arguments.put(kNAME_OF_COL_Address2, Address2);
        }
        if (Address3 == null) {
            arguments.putNull(kNAME_OF_COL_Address3);
        }
        else {
            arguments.put(kNAME_OF_COL_Address3, Address3);
        }
        if (Address4 == null) {
            arguments.putNull(kNAME_OF_COL_Address4);
        }
        else {
            arguments.put(kNAME_OF_COL_Address4, Address4);
        }
        if (PostCode == null) {
            arguments.putNull(kNAME_OF_COL_PostCode);
        }
        else {
            arguments.put(kNAME_OF_COL_PostCode, PostCode);
        }
        return arguments;
    }

    /**
     * Deletes by the current Number and returns true only when at least one row was removed; an
     * unknown key returns false.
     */
    protected boolean DeleteFromDatabase(SQLiteDatabase oDatabase) {
        return (oDatabase.delete(kNAME_OF_TABLE, kNAME_OF_COL_Number + "=?", new String[]{String.valueOf(Number)}) > 0);
    }

    public boolean DeleteFromDatabase(ContentResolver oContentResolver) {
        return (oContentResolver.delete(kCONTENT_URI, kNAME_OF_COL_Number + "=?", new String[]{String.valueOf(Number)}) > 0);
    }

    /**
     * Queries by the current Number and hands the cursor to LoadFromDatabase(Cursor), which fills
     * the fields and closes it.
     */
    protected boolean LoadFromDatabase(SQLiteDatabase oDatabase) throws ParseException {
        Cursor oCursor = oDatabase.query(kNAME_OF_TABLE, null, kNAME_OF_COL_Number + "=?", new String[]{String.valueOf(Number)}, null, null, null);
        return LoadFromDatabase(oCursor);
    }

    public boolean LoadFromDatabase(ContentResolver oContentResolver) throws ParseException {
        Cursor oCursor = oContentResolver.query(kCONTENT_URI, null, kNAME_OF_COL_Number + "=?", new String[]{String.valueOf(Number)}, null);
        return LoadFromDatabase(oCursor);
    }

    /**
     * Sets Number before querying, so even when no row matches and false is returned the object
     * keeps the new key while its other fields stay as they were.
     */
    public boolean LoadFromDatabase(String Number, ContentResolver oContentResolver) throws ParseException {
        this.Number = Number;
        Cursor oCursor = oContentResolver.query(kCONTENT_URI, null, kNAME_OF_COL_Number + "=?", new String[]{String.valueOf(Number)}, kNAME_OF_COL_Number + " ASC");
        return LoadFromDatabase(oCursor);
    }

    /**
     * Returns true only when the cursor holds at least one row, loading the first; a null or empty
     * cursor returns false and leaves the fields untouched. The finally block closes the cursor
     * even when LoadFromCursor throws.
     */
    protected boolean LoadFromDatabase(Cursor oCursor) throws ParseException {
        boolean blnReturnVal = false;
        try {
            if (oCursor != null && oCursor.getCount() != 0) {
                oCursor.moveToFirst();
                if (!oCursor.isAfterLast()) {
                    LoadFromCursor(oCursor);
                    blnReturnVal = true;
                }
                oCursor.close();
            }
        } finally {
            if (oCursor != null) {
                oCursor.close();
            }
        }
        return blnReturnVal;
    }

    /**
     * Returns a new instance for the row whose key equals Number, or null when no row matches;
     * unlike LoadFromDatabase(String, ContentResolver) it creates an object only when a row
     * exists.
     */
    public static cCustomerAddress LoadByPKID(String Number, SQLiteDatabase oDatabase) throws ParseException {
        Cursor oCursor = oDatabase.query(kNAME_OF_TABLE, null, kNAME_OF_COL_Number + "=?", new String[]{String.valueOf(Number)}, null, null, kNAME_OF_COL_Number + " ASC");
        return mLoadByPKID(oCursor);
    }

    public static cCustomerAddress LoadByPKID(String Number, ContentResolver oContentResolver) throws ParseException {
        Cursor oCursor = oContentResolver.query(kCONTENT_URI, null, kNAME_OF_COL_Number + "=?", new String[]{String.valueOf(Number)}, kNAME_OF_COL_Number + " ASC");
        return mLoadByPKID(oCursor);
    }

    /**
     * Expects a non-null cursor: moveToFirst on an empty cursor leaves it after the last row,
     * which is how the no-match case yields null. The cursor is closed on every path.
     */
    private static cCustomerAddress mLoadByPKID(Cursor oCursor) throws ParseException {
        cCustomerAddress oRecord = null;
        try {
            oCursor.moveToFirst();
            if (!oCursor.isAfterLast()) {
                oRecord = new cCustomerAddress();
                oRecord.LoadFromCursor(oCursor);
            }
            oCursor.close();
        } finally {
            if (oCursor != null) {
                oCursor.close();
            }
        }
        return oRecord;
    }

    /**
     * Returns every row ordered by key as text, so "10" sorts before "9".
     */
    public static ArrayList<cCustomerAddress> LoadAll(SQLiteDatabase oDatabase) throws ParseException {
        Cursor oCursor = oDatabase.query(kNAME_OF_TABLE, null, null, null, null, null, kNAME_OF_COL_Number + " ASC");
        return LoadAll(oCursor);
    }

    public static ArrayList<cCustomerAddress> LoadAll(ContentResolver oContentResolver) throws ParseException {
        Cursor oCursor = oContentResolver.query(kCONTENT_URI, null, null, null, kNAME_OF_COL_Number + " ASC");
        return LoadAll(oCursor);
    }

    /**
     * Starts from the first row whatever the cursor's position, adds one new object per row, and
     * closes the cursor, so the caller must not use it afterwards. An empty cursor yields an empty
     * list; the list itself is never null on return.
     */
    public static ArrayList<cCustomerAddress> LoadAll(Cursor oCursor) throws ParseException {
        ArrayList<cCustomerAddress> oRecords = null;
        try {
            oRecords = new ArrayList<>();
            oCursor.moveToFirst();
            while (!oCursor.isAfterLast()) {
                cCustomerAddress oRecord = new cCustomerAddress();
                oRecord.LoadFromCursor(oCursor);
                oRecords.add(oRecord);
                oCursor.moveToNext();
            }
            oCursor.close();
        } finally {
            if (oCursor != null) {
                oCursor.close();
            }
        }
        return oRecords;
    }

    protected static void CreateTableIfMissing(SQLiteDatabase oDatabase) {

        Cursor oCursor = null;
        try {
            oCursor = oDatabase.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE type='table' AND tbl_name = ?", new String[] { kNAME_OF_TABLE });
            if (oCursor == null || oCursor.getCount() == 0) {

                Log.d(TAG, "Table does not exist");
                if (oCursor != null) {
                    oCursor.close();
                    oCursor = null;
                }
                // With the constants substituted this runs CREATE TABLE tbl_CA_CustomerAddress
                // (_id TEXT PRIMARY KEY , CA_CustomerID TEXT, CA_Address1 TEXT, ..., CA_PostCode
                // TEXT).
                oDatabase.execSQL("CREATE TABLE " + kNAME_OF_TABLE + " (" + kNAME_OF_COL_Number + " " + kTYPE_OF_COL_Number + " PRIMARY KEY , " + kNAME_OF_COL_CustomerID + " " + kTYPE_OF_COL_CustomerID + ", " + kNAME_OF_COL_Address1 + " " + kTYPE_OF_COL_Address1 + ", " + kNAME_OF_COL_Address2 + " " + kTYPE_OF_COL_Address2 + ", " + kNAME_OF_COL_Address3 + " " + kTYPE_OF_COL_Address3 + ", " + kNAME_OF_COL_Address4 + " " + kTYPE_OF_COL_Address4 + ", " + kNAME_OF_COL_PostCode + " " + kTYPE_OF_COL_PostCode + ")");

            } else {

                // The first cursor is closed before the variable is reused, so the finally block
                // only has to close whichever cursor it holds last.
                oCursor.close();
                oCursor = null;
                // Table exists: add any columns that are missing
                oCursor = oDatabase.rawQuery("PRAGMA table_info(" + kNAME_OF_TABLE + ")", null);
                if (oCursor != null && oCursor.getCount() > 0) {
                    // The same table_info cursor is passed to every call, one per column, in the
                    // order the CREATE statement lists them.
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Number, kTYPE_OF_COL_Number);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_CustomerID, kTYPE_OF_COL_CustomerID);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Address1, kTYPE_OF_COL_Address1);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Address2, kTYPE_OF_COL_Address2);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Address3, kTYPE_OF_COL_Address3);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Address4, kTYPE_OF_COL_Address4);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_PostCode, kTYPE_OF_COL_PostCode);
                }

            }
        } finally {
            if (oCursor != null) {
                oCursor.close();
            }
        }
    }

}
