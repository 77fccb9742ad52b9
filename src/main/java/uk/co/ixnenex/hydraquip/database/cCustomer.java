/*
 * Maps one customer record, an ID and a name, between a SQLite table, a ContentResolver URI and
 * XML. Instances are filled from a Cursor by LoadFromCursor or from XML by the SAX-style
 * callbacks, and are written out by ToContentValues for saves or by Serialize for XML. Most
 * persistence operations come in pairs: one works on a SQLiteDatabase directly, the other goes
 * through a ContentResolver at kCONTENT_URI. Every save, delete and instance load selects rows by
 * CustomerID. The static loaders build new instances from query cursors and close those cursors,
 * and CreateTableIfMissing either creates the table or adds missing columns through the inherited
 * mCreateColumnIfMissing.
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

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

import uk.co.ixnenex.sdk.xml.I_XMLElement;

public class cCustomer extends aDatabaseTable implements I_XMLElement {

    private static final String TAG = "cCustomer";
    public static final String XML_ELEMENT_NAME = "customer";
    public static final String XML_GROUP_ELEMENT_NAME = "customers";

    public static final String kNAME_OF_TABLE = "tbl_CU_Customer";
    /**
     * The table's URI is the inherited base URI with the table name appended as one more path
     * segment.
     */
    public static final Uri kCONTENT_URI = kBASE_URI.buildUpon().appendPath(kNAME_OF_TABLE).build();
    private static final String kTYPE_OF_COL_CustomerID = "TEXT";
    /**
     * The ID is stored in the "_id" column, which CreateTableIfMissing declares as the TEXT
     * primary key.
     */
    public static final String kNAME_OF_COL_CustomerID = "_id";
    private static final String kTYPE_OF_COL_CustomerName = "TEXT";
    public static final String kNAME_OF_COL_CustomerName = "CU_CustomerName";

    /**
     * XML names for the fields; the ID uses "CU_CustomerID" in XML but "_id" in the table, while
     * the name uses the same string in both.
     */
    public static final String kXML_CustomerID = "CU_CustomerID";
    public static final String kXML_CustomerName = "CU_CustomerName";

    /**
     * A null field means unset: Serialize writes it as an empty attribute and ToContentValues as
     * SQL NULL.
     */
    public String CustomerID = null;
    public String CustomerName = null;


    public cCustomer() {
    }

    /**
     * Reads the cursor's current row without moving it, so the caller must position the cursor
     * first.
     */
    public cCustomer(Cursor oCursor) throws ParseException {
        this();
        this.LoadFromCursor(oCursor);
    }

    @Override
    public void Serialize(XmlSerializer oXmlSerializer) throws IllegalArgumentException, IllegalStateException, IOException {
        // Both attributes are always written, with null written as "". Reading that back through
        // startElement gives "" rather than null, because an empty attribute is still a non-null
        // value.
        oXmlSerializer.startTag("", XML_ELEMENT_NAME);

        if (this.CustomerID == null) {
            oXmlSerializer.attribute("", kXML_CustomerID, "");
        } else {
            oXmlSerializer.attribute("", kXML_CustomerID, this.CustomerID);
        }
        if (this.CustomerName == null) {
            oXmlSerializer.attribute("", kXML_CustomerName, "");
        } else {
            oXmlSerializer.attribute("", kXML_CustomerName, this.CustomerName);
        }

        oXmlSerializer.endTag("", XML_ELEMENT_NAME);
    }

    /**
     * Only the customer element itself is handled, matched case-insensitively. An absent attribute
     * leaves the field's existing value unchanged.
     */
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {

        if (localName.equalsIgnoreCase(XML_ELEMENT_NAME)) {

            // Read Element XML Attributes here

            if (attributes.getValue(kXML_CustomerID) != null) {
                this.CustomerID = attributes.getValue(kXML_CustomerID);
            }

            if (attributes.getValue(kXML_CustomerName) != null) {
                this.CustomerName = attributes.getValue(kXML_CustomerName);
            }

        }
    }

    /**
     * No-op; element text is only taken in through the four-argument endElement overload.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
    }

    public void endElement(String uri, String localName, String name) throws SAXException {
    }

    /**
     * Supports the child-element form, for example <CU_CustomerID>42</CU_CustomerID> sets
     * CustomerID to "42". Null or empty text is ignored, so an empty child element keeps the
     * previous value.
     */
    public void endElement(String uri, String localName, String name, String strValue) throws SAXException {

        if (!localName.equalsIgnoreCase(XML_ELEMENT_NAME)) {
            if (!TextUtils.isEmpty(strValue)) {
                if (localName.equalsIgnoreCase(kXML_CustomerID)) {
                    this.CustomerID = strValue;
                }
                if (localName.equalsIgnoreCase(kXML_CustomerName)) {
                    this.CustomerName = strValue;
                }
            }
        }
    }

    /**
     * A missing column (index -1) and a SQL NULL both give null, so cursors with fewer columns
     * still load. The column check runs first, so getColumnIndexOrThrow cannot throw here.
     */
    public void LoadFromCursor(Cursor oCursor) throws ParseException {
        if (oCursor.getColumnIndex(kNAME_OF_COL_CustomerID) == -1 || oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_CustomerID))) {
            this.CustomerID = null;
        } else {
            this.CustomerID = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_CustomerID));
        }
        if (oCursor.getColumnIndex(kNAME_OF_COL_CustomerName) == -1 || oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_CustomerName))) {
            this.CustomerName = null;
        } else {
            this.CustomerName = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_CustomerName));
        }
    }

    /**
     * Works as an upsert: it updates the row whose _id matches, and only when zero rows change
     * does it insert. A null CustomerID is bound as the text "null" by String.valueOf.
     */
    public boolean SaveToDatabase(SQLiteDatabase oDatabase) {

        ContentValues cvValues = this.ToContentValues();

        // Try to update, and insert the new row only if nothing was updated
        int nRowsAffectedUpdate = oDatabase
                .updateWithOnConflict(kNAME_OF_TABLE,
                        cvValues, kNAME_OF_COL_CustomerID + "=?",
                        new String[]{String.valueOf(this.CustomerID)},
                        SQLiteDatabase.CONFLICT_REPLACE);

        if (nRowsAffectedUpdate >= 1) {
            return true;
        } else {
            // SQLiteDatabase.insert returns the new row ID or -1 on failure, so any positive value
            // counts as success.
            long nRowsAffectedInsert = oDatabase.insert(kNAME_OF_TABLE, null,
                    cvValues);
            return nRowsAffectedInsert > 0L;
        }
    }

    /**
     * The same update-then-insert flow as the SQLiteDatabase overload, except that the insert
     * succeeds when the resolver returns a non-null URI.
     */
    public boolean SaveToDatabase(ContentResolver oContentResolver) {

        ContentValues cvValues = this.ToContentValues();
        Uri uriTableURL = cCustomer.kCONTENT_URI;

        // Try to update, and insert the new row only if nothing was updated
        int nRowsAffectedUpdate = oContentResolver.update(uriTableURL,
                cvValues, kNAME_OF_COL_CustomerID + "=?",
                new String[]{String.valueOf(this.CustomerID)});

        if (nRowsAffectedUpdate >= 1) {
            return true;
        } else {
            Uri oUriInsert = oContentResolver.insert(uriTableURL, cvValues);
            return oUriInsert != null;
        }
    }


    /**
     * Both columns are always included, using putNull for null fields, so an update with a null
     * name overwrites the stored name with NULL.
     */
    protected ContentValues ToContentValues() {
        ContentValues oContentValues = new ContentValues();

        if (this.CustomerID == null) {
            oContentValues.putNull(kNAME_OF_COL_CustomerID);
        } else {
            oContentValues.put(kNAME_OF_COL_CustomerID, this.CustomerID);
        }
        if (this.CustomerName == null) {
            oContentValues.putNull(kNAME_OF_COL_CustomerName);
        } else {
            oContentValues.put(kNAME_OF_COL_CustomerName, this.CustomerName);
        }

        return oContentValues;
    }

    /**
     * Returns true when at least one row whose _id equals CustomerID was removed.
     */
    protected boolean DeleteFromDatabase(SQLiteDatabase oDatabase) {
        int nRowsAffected = oDatabase.delete(kNAME_OF_TABLE,
                kNAME_OF_COL_CustomerID + "=?",
                new String[]{String.valueOf(this.CustomerID)}
        );
        if (nRowsAffected > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean DeleteFromDatabase(ContentResolver oContentResolver) {
        int nRowsAffected = oContentResolver.delete(kCONTENT_URI,
                kNAME_OF_COL_CustomerID + "=?",
                new String[]{String.valueOf(this.CustomerID)}
        );
        if (nRowsAffected > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Queries by the current CustomerID and hands the cursor to the Cursor overload, which closes
     * it.
     */
    protected boolean LoadFromDatabase(SQLiteDatabase oDatabase) throws ParseException {
        return this.LoadFromDatabase(oDatabase.query(
                kNAME_OF_TABLE, null, kNAME_OF_COL_CustomerID + "=?",
                new String[]{String.valueOf(this.CustomerID)}, null, null,
                null));
    }

    public boolean LoadFromDatabase(ContentResolver oContentResolver) throws ParseException {
        return this.LoadFromDatabase(oContentResolver.query(kCONTENT_URI,
                null, kNAME_OF_COL_CustomerID + "=?",
                new String[]{String.valueOf(this.CustomerID)}, null));
    }

    /**
     * CustomerID is set before the query, so it stays changed even when no row is found and false
     * is returned.
     */
    public boolean LoadFromDatabase(String strCustomerID, ContentResolver oContentResolver) throws ParseException {
        this.CustomerID = strCustomerID;
        return this.LoadFromDatabase(oContentResolver.query(kCONTENT_URI,
                null, kNAME_OF_COL_CustomerID + "=?",
                new String[]{String.valueOf(strCustomerID)}, kNAME_OF_COL_CustomerID + " ASC"));
    }

    /**
     * Returns true only if the first row was loaded into this object, and false for a null or
     * empty cursor. The finally block closes the cursor even when LoadFromCursor throws, so the
     * caller must not reuse it.
     */
    protected boolean LoadFromDatabase(Cursor oCursor) throws ParseException {
        try {
            if (oCursor != null && oCursor.getCount() != 0) {
                oCursor.moveToFirst();
                if (oCursor.isAfterLast()) {
                    return false;
                } else {
                    this.LoadFromCursor(oCursor);
                }
            } else {
                return false;
            }
        } finally {
            if (oCursor != null) {
                oCursor.close();
            }
        }
        return true;
    }

    /**
     * Returns a new instance for the matching row, or null when no row matches.
     */
    public static cCustomer LoadByPKID(String strCustomerID, SQLiteDatabase oDatabase) throws ParseException {
        return mLoadByPKID(oDatabase.query(
                kNAME_OF_TABLE, null, kNAME_OF_COL_CustomerID + "=?",
                new String[]{String.valueOf(strCustomerID)}, null, null,
                kNAME_OF_COL_CustomerID + " ASC"));
    }

    public static cCustomer LoadByPKID(String strCustomerID, ContentResolver oContentResolver) throws ParseException {
        return mLoadByPKID(oContentResolver.query(kCONTENT_URI,
                null, kNAME_OF_COL_CustomerID + "=?",
                new String[]{String.valueOf(strCustomerID)}, kNAME_OF_COL_CustomerID + " ASC"));
    }

    /**
     * The break limits the loop to one pass, so it acts as an if that loads the first row; on an
     * empty cursor oCustomer stays null.
     */
    private static cCustomer mLoadByPKID(Cursor oCursor) throws ParseException {
        cCustomer oCustomer = null;
        try {
            oCursor.moveToFirst();
            while (!oCursor.isAfterLast()) {
                oCustomer = new cCustomer();
                oCustomer.LoadFromCursor(oCursor);
                break;
            }
            oCursor.close();
        } finally {
            if (oCursor != null) {
                oCursor.close();
            }
        }
        return oCustomer;
    }

    /**
     * All rows, ordered by _id ascending.
     */
    public static ArrayList<cCustomer> LoadAll(SQLiteDatabase oDatabase) throws ParseException {
        return LoadAll(oDatabase.query(kNAME_OF_TABLE, null, null, null,
                null, null, kNAME_OF_COL_CustomerID + " ASC"));
    }

    public static ArrayList<cCustomer> LoadAll(ContentResolver oContentResolver) throws ParseException {
        return LoadAll(oContentResolver.query(kCONTENT_URI, null, null,
                null, kNAME_OF_COL_CustomerID + " ASC"));
    }

    /**
     * Reads every row from the first row to the end, so an empty cursor gives an empty list. The
     * cursor is closed afterwards, so the caller must not reuse it.
     */
    public static ArrayList<cCustomer> LoadAll(Cursor oCursor) throws ParseException {
        ArrayList<cCustomer> oListOfDocuments = new ArrayList<cCustomer>();
        cCustomer oCustomer = null;
        try {
            oCursor.moveToFirst();
            while (!oCursor.isAfterLast()) {
                oCustomer = new cCustomer();
                oCustomer.LoadFromCursor(oCursor);
                oListOfDocuments.add(oCustomer);
                oCursor.moveToNext();
            }
            oCursor.close();
        } finally {
            if (oCursor != null) {
                oCursor.close();
            }
        }
        return oListOfDocuments;
    }

    /**
     * Looks the table up in sqlite_master. If it is absent, the table is created with both
     * columns; otherwise the existing table's columns are checked and any missing ones are added.
     * Adding a new field means updating both the CREATE statement and the column checks.
     */
    protected static void CreateTableIfMissing(SQLiteDatabase oDatabase) {
        Cursor oTableExists = null;
        Cursor oFieldExists = null;
        try {
            oTableExists = oDatabase
                    .rawQuery(
                            "SELECT DISTINCT tbl_name FROM sqlite_master WHERE type='table' AND tbl_name = ?",
                            new String[]{kNAME_OF_TABLE});

            // A null cursor or zero rows means the table was not found.
            if (oTableExists == null || oTableExists.getCount() == 0) {
                Log.d(TAG, "Table does not exist");
                if (oTableExists != null) {
                    oTableExists.close();
                }

                oDatabase.execSQL(
                                "CREATE TABLE " + kNAME_OF_TABLE + " ("
                                        + kNAME_OF_COL_CustomerID + " " + kTYPE_OF_COL_CustomerID + " PRIMARY KEY , "
                                        + kNAME_OF_COL_CustomerName + " " + kTYPE_OF_COL_CustomerName + ")"
                        );
            } else {

                //
                // New Fields
                //
                oFieldExists = oDatabase.rawQuery("PRAGMA table_info("
                        + kNAME_OF_TABLE + ")", null);
                if (oFieldExists != null && oFieldExists.getCount() > 0) {

                    mCreateColumnIfMissing(oDatabase, oFieldExists,
                            kNAME_OF_TABLE, kNAME_OF_COL_CustomerID,
                            kTYPE_OF_COL_CustomerID);

                    mCreateColumnIfMissing(oDatabase, oFieldExists,
                            kNAME_OF_TABLE, kNAME_OF_COL_CustomerName,
                            kTYPE_OF_COL_CustomerName);
                }
            }
        } finally {
            if (oTableExists != null) {
                oTableExists.close();
            }
            if (oFieldExists != null) {
                oFieldExists.close();
            }
        }
    }
}
