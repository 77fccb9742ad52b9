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

/**
 * One row of tbl_CA_CacheAction, keyed by Number in the _id column, that can be loaded from and
 * saved to SQLite, a ContentResolver or XML attributes.
 */
public class cCacheAction extends aDatabaseTable implements I_XMLElement {

    private static final String TAG = "cCacheAction";

    public static final String kNAME_OF_TABLE = "tbl_CA_CacheAction";
    public static final String kNAME_OF_COL_Number = "_id";
    public static final String kNAME_OF_COL_ActionID = "CA_ActionID";
    public static final String kNAME_OF_COL_ActionType = "CA_ActionType";
    public static final String kNAME_OF_COL_ResourceType = "CA_ResourceType";
    public static final String kNAME_OF_COL_PostData = "CA_PostData";
    public static final String kNAME_OF_COL_RetryAttempts = "CA_RetryAttempts";
    private static final String kTYPE_OF_COL_Number = "TEXT";
    private static final String kTYPE_OF_COL_ActionID = "TEXT";
    private static final String kTYPE_OF_COL_ActionType = "TEXT";
    private static final String kTYPE_OF_COL_ResourceType = "TEXT";
    private static final String kTYPE_OF_COL_PostData = "TEXT";
    private static final String kTYPE_OF_COL_RetryAttempts = "INTEGER";
    public static final Uri kCONTENT_URI = kBASE_URI.buildUpon().appendPath(kNAME_OF_TABLE).build();

    public static final String XML_GROUP_ELEMENT_NAME = "cacheactions";
    public static final String XML_ELEMENT_NAME = "cacheaction";

    /**
     * The XML name for the key is CA_Number, while the database column is _id.
     */
    public static final String kXML_Number = "CA_Number";
    public static final String kXML_ActionID = "CA_ActionID";
    public static final String kXML_ActionType = "CA_ActionType";
    public static final String kXML_ResourceType = "CA_ResourceType";
    public static final String kXML_PostData = "CA_PostData";
    public static final String kXML_RetryAttempts = "CA_RetryAttempts";

    /**
     * The Number of the cacheaction
     */
    public String Number = null;
    /**
     * The ActionID of the cacheaction
     */
    public String ActionID = null;
    /**
     * The ActionType of the cacheaction
     */
    public String ActionType = null;
    /**
     * The ResourceType of the cacheaction
     */
    public String ResourceType = null;
    /**
     * The PostData of the cacheaction
     */
    public String PostData = null;
    /**
     * The RetryAttempts of the cacheaction
     */
    public int RetryAttempts = 0;

    /**
     * Generic constructor.
     */
    public cCacheAction() {
        super();
    }

    /**
     * Constructor that populates the object from the current row of the specified database cursor.
     *
     * @param oCursor A cursor positioned at the record to be loaded into this object.
     * @throws java.text.ParseException If the query accesses any columns of type DATETIME whose string
     *                       representation in SQLite is invalid, this exception will be raised.
     */
    public cCacheAction(Cursor oCursor) throws ParseException {
        // Invoke Default Constructor (to initialize all object state).
        this();
        // Then Load state from the current row of the Cursor
        LoadFromCursor(oCursor);
    }


    @Override
    public void Serialize(XmlSerializer oXMLSerializer) throws IllegalArgumentException, IllegalStateException, IOException {
        // Every attribute is always written; a null field becomes "", so reading the element back
        // gives an empty string rather than null.
        oXMLSerializer.startTag("", cCacheAction.XML_ELEMENT_NAME);

        /* optional attribute. */
        if (this.Number == null) {
            oXMLSerializer.attribute("", cCacheAction.kXML_Number, "");
        } else {
            oXMLSerializer.attribute("", cCacheAction.kXML_Number, this.Number);
        }

        /* optional attribute. */
        if (this.ActionID == null) {
            oXMLSerializer.attribute("", cCacheAction.kXML_ActionID, "");
        } else {
            oXMLSerializer.attribute("", cCacheAction.kXML_ActionID, this.ActionID);
        }

        /* optional attribute. */
        if (this.ActionType == null) {
            oXMLSerializer.attribute("", cCacheAction.kXML_ActionType, "");
        } else {
            oXMLSerializer.attribute("", cCacheAction.kXML_ActionType, this.ActionType);
        }

        /* optional attribute. */
        if (this.ResourceType == null) {
            oXMLSerializer.attribute("", cCacheAction.kXML_ResourceType, "");
        } else {
            oXMLSerializer.attribute("", cCacheAction.kXML_ResourceType, this.ResourceType);
        }

        /* optional attribute. */
        if (this.PostData == null) {
            oXMLSerializer.attribute("", cCacheAction.kXML_PostData, "");
        } else {
            oXMLSerializer.attribute("", cCacheAction.kXML_PostData, this.PostData);
        }

        // Written even when zero, which keeps the parseInt on the reading side supplied with a
        // number.
        oXMLSerializer.attribute("", cCacheAction.kXML_RetryAttempts, String.valueOf(this.RetryAttempts));

        oXMLSerializer.endTag("", cCacheAction.XML_ELEMENT_NAME);
    }

    public void characters(char[] ch, int start, int length) throws SAXException {

    }

    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        // Only attributes that are present overwrite fields, so absent ones keep their earlier
        // values. A RetryAttempts value that is not a number throws NumberFormatException.
        if (localName.equalsIgnoreCase(XML_ELEMENT_NAME)) {
            // No delegate object so process elements...
            if (attributes.getValue(kXML_Number) != null)
                this.Number = attributes.getValue(kXML_Number);
            if (attributes.getValue(kXML_ActionID) != null)
                this.ActionID = attributes.getValue(kXML_ActionID);
            if (attributes.getValue(kXML_ActionType) != null)
                this.ActionType = attributes.getValue(kXML_ActionType);
            if (attributes.getValue(kXML_ResourceType) != null)
                this.ResourceType = attributes.getValue(kXML_ResourceType);
            if (attributes.getValue(kXML_PostData) != null)
                this.PostData = attributes.getValue(kXML_PostData);
            if (attributes.getValue(kXML_RetryAttempts) != null)
                this.RetryAttempts = Integer.parseInt(attributes.getValue(kXML_RetryAttempts));
        }
    }

    public void endElement(String uri, String localName, String name) throws SAXException {

    }

    public void endElement(String uri, String localName, String name, String strValue) throws SAXException {
        // Handles child-element form, skipping the outer element and empty text so that blank
        // elements leave fields unchanged.
        if (!localName.equalsIgnoreCase(XML_ELEMENT_NAME) && !TextUtils.isEmpty(strValue)) {
            if (localName.equalsIgnoreCase(kXML_Number))
                this.Number = strValue;
            if (localName.equalsIgnoreCase(kXML_ActionID))
                this.ActionID = strValue;
            if (localName.equalsIgnoreCase(kXML_ActionType))
                this.ActionType = strValue;
            if (localName.equalsIgnoreCase(kXML_ResourceType))
                this.ResourceType = strValue;
            if (localName.equalsIgnoreCase(kXML_PostData))
                this.PostData = strValue;
            if (localName.equalsIgnoreCase(kXML_RetryAttempts))
                this.RetryAttempts = Integer.parseInt(strValue);
            }
    }


    /**
     * Populates local object state from the current record of the specified cursor.
     *
     * @param oCursor A cursor positioned at the record to be loaded into this object.
     * @throws java.text.ParseException If the query accesses any columns of type DATETIME whose string
     *                       representation in SQLite is invalid, this exception will be raised.
     */
    public void LoadFromCursor(Cursor oCursor) throws ParseException {
        // First retrieve the primary key
        if(oCursor.getColumnIndex(kNAME_OF_COL_Number) == -1 || oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Number)))
            this.Number = null;
        else
            this.Number = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Number));
        // Retrieve the elements of this object's state in turn.
        if(oCursor.getColumnIndex(kNAME_OF_COL_ActionID) == -1 || oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ActionID)))
            this.ActionID = null;
        else
            this.ActionID = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ActionID));
        // Retrieve the elements of this object's state in turn.
        if(oCursor.getColumnIndex(kNAME_OF_COL_ActionType) == -1 || oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ActionType)))
            this.ActionType = null;
        else
            this.ActionType = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ActionType));
        // Retrieve the elements of this object's state in turn.
        if(oCursor.getColumnIndex(kNAME_OF_COL_ResourceType) == -1 || oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ResourceType)))
            this.ResourceType = null;
        else
            this.ResourceType = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ResourceType));
        // Retrieve the elements of this object's state in turn.
        if(oCursor.getColumnIndex(kNAME_OF_COL_PostData) == -1 || oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_PostData)))
            this.PostData = null;
        else
            this.PostData = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_PostData));
        // Retrieve the elements of this object's state in turn.
        if(oCursor.getColumnIndex(kNAME_OF_COL_RetryAttempts) == -1 || oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_RetryAttempts)))
            this.RetryAttempts = 0;
        else
            this.RetryAttempts = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_RetryAttempts));
    }

    /**
     * Save this object's current state to a local SQLite Database.
     *
     * @param oDatabase Specifies the database into which the state of this object will be written.
     */
    protected boolean SaveToDatabase(SQLiteDatabase oDatabase) {
        // Create a Content Values
        ContentValues oContentValues = ToContentValues();

        // Now perform an "UPSERT" operation on this record
        return (oDatabase.updateWithOnConflict(kNAME_OF_TABLE, oContentValues, kNAME_OF_COL_Number + "=?", new String[]{String.valueOf(this.Number)}, SQLiteDatabase.CONFLICT_IGNORE) >= 1)
            || (oDatabase.insert(kNAME_OF_TABLE, null, oContentValues) > 0);
    }

    /**
     * Save this object's current state to a local SQLite Database.
     *
     * @param oContentResolver Specifies the database into which the state of this object will be written.
     */
    public boolean SaveToDatabase(ContentResolver oContentResolver) {
        // Create a Content Values
        ContentValues oContentValues = ToContentValues();

        // Now perform an "UPSERT" operation on this record
        return (oContentResolver.update(kCONTENT_URI, oContentValues, kNAME_OF_COL_Number + "=?", new String[]{String.valueOf(this.Number)}) >= 1)
            || oContentResolver.insert(kCONTENT_URI, oContentValues) != null;
    }

    /**
     * Generate a Content Values object containing this object's current state.
     *
     * @return Object that contains current state of this object as a ContentValues object, for use with persisting to local/remote databases.
     */
    protected ContentValues ToContentValues() {
        // Create a Content Values
        ContentValues oContentValues = new ContentValues();

        // Now add the elements of this class's state to the Content Values
        if (this.Number == null)
            oContentValues.putNull(kNAME_OF_COL_Number);
        else
            oContentValues.put(kNAME_OF_COL_Number, this.Number);

        // Now add the elements of this class's state to the Content Values
        if (this.ActionID == null)
            oContentValues.putNull(kNAME_OF_COL_ActionID);
        else
            oContentValues.put(kNAME_OF_COL_ActionID, this.ActionID);

        // Now add the elements of this class's state to the Content Values
        if (this.ActionType == null)
            oContentValues.putNull(kNAME_OF_COL_ActionType);
        else
            oContentValues.put(kNAME_OF_COL_ActionType, this.ActionType);

        // Now add the elements of this class's state to the Content Values
        if (this.ResourceType == null)
            oContentValues.putNull(kNAME_OF_COL_ResourceType);
        else
            oContentValues.put(kNAME_OF_COL_ResourceType, this.ResourceType);

        // Now add the elements of this class's state to the Content Values
        if (this.PostData == null)
            oContentValues.putNull(kNAME_OF_COL_PostData);
        else
            oContentValues.put(kNAME_OF_COL_PostData, this.PostData);

        // Now add the elements of this class's state to the Content Values
        oContentValues.put(kNAME_OF_COL_RetryAttempts, this.RetryAttempts);

        // Return the Content Values
        return oContentValues;
    }

    /**
     * Delete the database record corresponding to the current state of this object
     *
     * @param oDatabase A database from which this object's record should be deleted.
     * @return Indicates the result of the attempt to delete this record from the database
     */
    protected boolean DeleteFromDatabase(SQLiteDatabase oDatabase) {
        // Delete the record matching this object's key
        return (oDatabase.delete(kNAME_OF_TABLE, kNAME_OF_COL_Number + "=?", new String[]{String.valueOf(this.Number)}) > 0);
    }

    /**
     * Delete the database record corresponding to the current state of this object
     *
     * @param oContentResolver A database from which this object's record should be deleted.
     * @return Indicates the result of the attempt to delete this record from the database
     */
    public boolean DeleteFromDatabase(ContentResolver oContentResolver) {
        // Delete the record matching this object's key
        return oContentResolver.delete(kCONTENT_URI, kNAME_OF_COL_Number + "=?", new String[]{String.valueOf(this.Number)}) > 0;
    }

    /**
     * Populate this object's state from the database, using the current primary key (Number) as the record key.
     *
     * @param oDatabase A database from which this object's state should be loaded
     * @return A boolean indicating the result of the attempt to load this object's state
     * @throws java.text.ParseException when DATETIME types from the SQLite are invalid.
     *
     */
    protected boolean LoadFromDatabase(SQLiteDatabase oDatabase) throws ParseException {
        // Selects every column so that LoadFromCursor can fill every field.
        return LoadFromDatabase(oDatabase.query(kNAME_OF_TABLE, null, kNAME_OF_COL_Number + "=?",
                new String[]{String.valueOf(this.Number)}, null, null, null));
    }

    /**
     * Populate this object's state from the database, using the current primary key (Number) as the record key.
     *
     * @param oContentResolver A database from which this object's state should be loaded
     * @return A boolean indicating the result of the attempt to load this object's state
     * @throws java.text.ParseException when DATETIME types from the SQLite are invalid.
     *
     */
    public boolean LoadFromDatabase(ContentResolver oContentResolver) throws ParseException {
        return LoadFromDatabase(oContentResolver.query(kCONTENT_URI, null, kNAME_OF_COL_Number + "=?",
                new String[]{String.valueOf(this.Number)}, null));
    }

    /**
     * Set this object's primary key and populate its state from the matching database record.
     *
     */
    public boolean LoadFromDatabase(String Number, ContentResolver oContentResolver) throws ParseException {
        // The key is set before the query, so it stays changed even when no row is found.
        this.Number = Number;
        return LoadFromDatabase(oContentResolver.query(kCONTENT_URI, null, kNAME_OF_COL_Number + "=?",
                new String[]{String.valueOf(Number)}, kNAME_OF_COL_Number + " ASC"));
    }

    /**
     * Populate this object's state from a local database, using a cursor to specify the record.
     *
     * @param oCursor Cursor indicating source record for which object state should be loaded
     * @return A boolean indicating the result of the attempt to load this object's state
     * @throws java.text.ParseException when DATETIME types from the SQLite are invalid.
     *
     */
    protected boolean LoadFromDatabase(Cursor oCursor) throws ParseException {
        // Attempt to load this object from the specified cursor
        try {
            // A null or empty cursor returns false and leaves the current field values in place.
            if (oCursor == null || oCursor.getCount() == 0)
                return false;
            // Only the first row is used; the primary key should allow at most one.
            oCursor.moveToFirst();
            // If have a record that matches the specified criteria
            if (!oCursor.isAfterLast()) {
                // Initialise this object's state from the cursor.
                LoadFromCursor(oCursor);
                // Close the cursor
                oCursor.close();
                // Return indicating successful retrieval of the specified record.
                return true;
            } else {
                // Return indicating failure to find the specified record.
                return false;
            }
        } finally {
            // Closing runs again after the explicit close; Cursor.close allows repeated calls.
            if (oCursor != null)
                oCursor.close();
        }
    }

    /**
     * Load a record from a database on the basis of its primary key, and return it as a new object of this class.
     *
     */
    public static cCacheAction LoadByPKID(String Number, SQLiteDatabase oDatabase) throws ParseException {
        return mLoadByPKID(oDatabase.query(kNAME_OF_TABLE, null, kNAME_OF_COL_Number + "=?", new String[]{String.valueOf(Number)}, null, null, kNAME_OF_COL_Number + " ASC"));
    }

    /**
     * Load a record from a database on the basis of its primary key, and return it as a new object of this class.
     *
     */
    public static cCacheAction LoadByPKID(String Number, ContentResolver oContentResolver) throws ParseException {
        return mLoadByPKID(oContentResolver.query(kCONTENT_URI, null, kNAME_OF_COL_Number + "=?", new String[]{String.valueOf(Number)}, kNAME_OF_COL_Number + " ASC"));
    }

    /**
     * Helper method that creates a new instance of this class from the result of the specified cursor
     *
     * @param oCursor Cursor indicating source record to be loaded into new instance of this object
     * @return new instance of this object, with state loaded from the specified cursor
     * @throws java.text.ParseException when DATETIME types from the SQLite are invalid.
     */
    private static cCacheAction mLoadByPKID(Cursor oCursor) throws ParseException {
        try {
            // Unlike LoadFromDatabase, a null cursor is not checked here and throws a
            // NullPointerException.
            oCursor.moveToFirst();
            // If have a record that matches the specified criteria
            if (!oCursor.isAfterLast()) {
                // Load a object with the state of this record/row
                cCacheAction oObject = new cCacheAction();
                oObject.LoadFromCursor(oCursor);
                // Close the cursor, and then return the new object.
                oCursor.close();
                // Return the object hydrated from the record.
                return oObject;
            } else
                // Close the cursor and return null
                oCursor.close();
            // Returns null when no row has the key.
            return null;
        } finally {
            if (oCursor != null)
                oCursor.close();
        }
    }

    /**
     * Create a new instance of this class for each entity in the list of database records contained in the specified cursor.
     *
     * @param oDatabase Database from which the complete list of objects is to be loaded.
     * @return ArrayList of objects of this type, one for each entity in the Database matching specified criteria.
     * @throws java.text.ParseException when DATETIME types from the SQLite are invalid.
     */
    public static ArrayList<cCacheAction> LoadAll(SQLiteDatabase oDatabase) throws ParseException {
        return LoadAll(oDatabase.query(kNAME_OF_TABLE, null, null, null, null, null, kNAME_OF_COL_Number + " ASC"));
    }

    /**
     * Create a new instance of this class for each entity in the list of database records contained in the specified cursor.
     *
     * @param oContentResolver Database from which the complete list of objects is to be loaded.
     * @return ArrayList of objects of this type, one for each entity in the Database matching specified criteria.
     * @throws java.text.ParseException when DATETIME types from the SQLite are invalid.
     */
    public static ArrayList<cCacheAction> LoadAll(ContentResolver oContentResolver) throws ParseException {
        return LoadAll(oContentResolver.query(kCONTENT_URI, null, null, null, kNAME_OF_COL_Number + " ASC"));
    }

    /**
     * Create a new instance of this class for each entity in the list of database records contained in the specified cursor.
     *
     * @param oCursor Cursor indicating source records to be loaded into new instances of this class.
     * @return ArrayList of objects of this type, one for each record in the cursor.
     * @throws java.text.ParseException when DATETIME types from the SQLite are invalid.
     */
    public static ArrayList<cCacheAction> LoadAll(Cursor oCursor) throws ParseException {
        // Create new array list, into which to load the complete set of objects.
        ArrayList<cCacheAction> ThisArrayList;

        // A null cursor throws a NullPointerException before the list is built; an empty cursor
        // gives an empty list.
        try {
            ThisArrayList = new ArrayList<cCacheAction>();

            // Point at first record in the cursor
            oCursor.moveToFirst();

            // For each record in the cursor
            while (!oCursor.isAfterLast()) {
                // Create a new object to store the data for this row
                cCacheAction oObject = new cCacheAction();
                // Load the object with the data for this row
                oObject.LoadFromCursor(oCursor);
                // Add object to the list
                ThisArrayList.add(oObject);
                // Move to the next row of cursor.
                oCursor.moveToNext();
            }
            // Close the cursor
            oCursor.close();
        } finally {
            if (oCursor != null)
                oCursor.close();
        }
        // Return the new list of loaded objects.
        return ThisArrayList;
    }

    /**
     * Helper function to create tables from local definition.
     * This method creates an SQLite table, &quot;tbl_CA_CacheAction&quot; with schema sufficient to persist data that matches the definition of the &quot;CacheAction&quot; object.
     * This method uses the following fields as the primary key &quot;(_id)&quot;
     *
     * @param oDatabase Database into which the table is to be created.
     */
    protected static void CreateTableIfMissing(SQLiteDatabase oDatabase) {
        Cursor oCursor = null;
        String strDML;

        try {
            // Create a cursor to point to the metadata for this table.
            oCursor = oDatabase.rawQuery(kQUERY_TABLE_EXISTS, new String[]{kNAME_OF_TABLE});
            // An empty result from sqlite_master means the table is absent, so it is created
            // whole; otherwise only missing columns are added.
            if (oCursor == null || oCursor.getCount() == 0) {
                Log.d(TAG, "Table does not exist");
                // If no metadata was found, create the table.
                strDML = "CREATE TABLE " + kNAME_OF_TABLE + " ("
                    + kNAME_OF_COL_Number + " " + kTYPE_OF_COL_Number + " PRIMARY KEY "
                    + ", " + kNAME_OF_COL_ActionID + " " + kTYPE_OF_COL_ActionID
                    + ", " + kNAME_OF_COL_ActionType + " " + kTYPE_OF_COL_ActionType
                    + ", " + kNAME_OF_COL_ResourceType + " " + kTYPE_OF_COL_ResourceType
                    + ", " + kNAME_OF_COL_PostData + " " + kTYPE_OF_COL_PostData
                    + ", " + kNAME_OF_COL_RetryAttempts + " " + kTYPE_OF_COL_RetryAttempts
                    + ")";
                // Creates _id as a TEXT primary key, which keeps the key a string that matches the
                // String Number field.
                oDatabase.execSQL(strDML);
            } else {
                // Close the pointer to the schema metadata
                if (oCursor != null)
                    oCursor.close();
                // Retrieve object metadata for the table
                oCursor = oDatabase.rawQuery("PRAGMA table_info(" + kNAME_OF_TABLE + ")", null);
                if (oCursor != null && oCursor.getCount() > 0) {
                    // Check for the existence of each field in the cursor
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Number, kTYPE_OF_COL_Number);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_ActionID, kTYPE_OF_COL_ActionID);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_ActionType, kTYPE_OF_COL_ActionType);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_ResourceType, kTYPE_OF_COL_ResourceType);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_PostData, kTYPE_OF_COL_PostData);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_RetryAttempts, kTYPE_OF_COL_RetryAttempts);
                }
            }
        } finally {
            // Close the pointer to the schema metadata tables if necessary.
            if (oCursor != null)
                oCursor.close();
        }
    }

}
