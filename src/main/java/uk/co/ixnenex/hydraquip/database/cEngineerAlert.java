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

/**
 * Provides access to the Engineer Alerts
 * 
 */
public class cEngineerAlert extends aDatabaseTable implements I_XMLElement {
   /**
    * This tag is used for the debug log messages in CreateTableIfMissing.
    */
   private static final String TAG = "cEngineerAlert";

   // System registered unique identifier
   public static final String kNAME_OF_OBJECT = "EngineerAlert";

   // System registered table/view name
   public static final String kNAME_OF_TABLE = "tbl_EA_EngineerAlert";

   // System registered table element names
   public static final String kNAME_OF_COL_EAID = "_id";
   public static final String kNAME_OF_COL_IsDeleted = "EA_IsDeleted";
   public static final String kNAME_OF_COL_IsEnabled = "EA_IsEnabled";
   public static final String kNAME_OF_COL_RepeatCount = "EA_RepeatCount";
   public static final String kNAME_OF_COL_Message = "EA_Message";
   public static final String kNAME_OF_COL_RemainingCount = "EA_RemainingCount";

   // System registered return code field names
   public static final String kNAME_OF_FLD_EAID = "EAID";
   public static final String kNAME_OF_FLD_IsDeleted = "IsDeleted";
   public static final String kNAME_OF_FLD_IsEnabled = "IsEnabled";
   public static final String kNAME_OF_FLD_RepeatCount = "RepeatCount";
   public static final String kNAME_OF_FLD_Message = "Message";
   public static final String kNAME_OF_FLD_RemainingCount = "RemainingCount";

   // Database table element data types
   private static final String kTYPE_OF_COL_IsDeleted = "NUMERIC";
   private static final String kTYPE_OF_COL_IsEnabled = "NUMERIC";
   private static final String kTYPE_OF_COL_EAID = "INTEGER";
   private static final String kTYPE_OF_COL_RepeatCount = "INTEGER";
   private static final String kTYPE_OF_COL_Message = "TEXT";
   private static final String kTYPE_OF_COL_RemainingCount = "INTEGER";

   // XML element names
   public static final String kXML_GROUP_ELEMENT_NAME = "EngineerAlerts";
   public static final String kXML_ELEMENT_NAME = kNAME_OF_OBJECT;

   // System registered content URI
   public static final Uri kCONTENT_URI = kBASE_URI.buildUpon().appendPath(kNAME_OF_TABLE).build();

   // Define projection and sort rules
   protected static final String[] kALL_COLS = { kNAME_OF_COL_IsDeleted, kNAME_OF_COL_IsEnabled, kNAME_OF_COL_EAID,
         kNAME_OF_COL_RepeatCount, kNAME_OF_COL_Message, kNAME_OF_COL_RemainingCount };

   // On/Off Delete Flag
   public boolean IsDeleted = false;

   // Alert enabled state: true = enabled
   public boolean IsEnabled = false;

   // Unique record reference
   public int EAID = -1;

   // Repeat count of this alert
   public int RepeatCount = -1;

   // The Engineer message itself to display
   public String Message = null;

   // Count of alert repetitions remaining
   public int RemainingCount = -1;

   @Override
   public String getTableName() {
      return kNAME_OF_TABLE;
   }

   @Override
   public String getPkName() {
      return kNAME_OF_COL_EAID;
   }

   @Override
   public String getPkType() {
      return kTYPE_OF_COL_EAID;
   }

   @Override
   public String getPkId() {
      // An unsaved object reports "-1" as its key.
      return String.valueOf(EAID);
   }

   /**
    * Default constructor
    */
   public cEngineerAlert() {
   }

   /**
    * Class initialiser for when we want to load a cEngineerAlert object from a Cursor, remember to close the Cursor
    * 
    * @param oCursor the Cursor to load the cEngineerAlert object from
    * @throws ParseException
    */
   public cEngineerAlert(Cursor oCursor) throws ParseException {
      this();
      // The cursor is read at its current position and is not closed here. The caller must close
      // it.
      loadFromCursor(oCursor);
   }

   // ***************************************************************************************************//
   // Xml Methods
   // ***************************************************************************************************//

   @Override
   public void Serialize(XmlSerializer oXmlSerializer) throws IllegalArgumentException, IllegalStateException,
         IOException {
      oXmlSerializer.startTag("", kXML_ELEMENT_NAME);
      {
         oXmlSerializer.attribute("", kNAME_OF_FLD_IsDeleted, String.valueOf(IsDeleted));
         oXmlSerializer.attribute("", kNAME_OF_FLD_IsEnabled, String.valueOf(IsEnabled));
         oXmlSerializer.attribute("", kNAME_OF_FLD_EAID, String.valueOf(EAID));
         oXmlSerializer.attribute("", kNAME_OF_FLD_RepeatCount, String.valueOf(RepeatCount));
         oXmlSerializer.attribute("", kNAME_OF_FLD_RemainingCount, String.valueOf(RemainingCount));
         // A null Message is written as an empty attribute. Read back through startElement, it
         // becomes "" rather than null.
         if (Message == null) {
            oXmlSerializer.attribute("", kNAME_OF_FLD_Message, "");
         } else {
            oXmlSerializer.attribute("", kNAME_OF_FLD_Message, Message);
         }
      }
      oXmlSerializer.endTag("", kXML_ELEMENT_NAME);
   }

   @Override
   public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException,
         ParseException {
      // Only attributes on the EngineerAlert element are read. A missing attribute leaves the
      // current field value unchanged. A value that is not an integer makes Integer.parseInt throw
      // NumberFormatException.
      if (localName.equalsIgnoreCase(kXML_ELEMENT_NAME)) {
         if (attributes.getValue(kNAME_OF_FLD_IsDeleted) != null) {
            // Boolean.parseBoolean returns true only for "true", in any case. Any other text gives
            // false.
            IsDeleted = Boolean.parseBoolean(attributes.getValue(kNAME_OF_FLD_IsDeleted));
         }
         if (attributes.getValue(kNAME_OF_FLD_IsEnabled) != null) {
            IsEnabled = Boolean.parseBoolean(attributes.getValue(kNAME_OF_FLD_IsEnabled));
         }
         if (attributes.getValue(kNAME_OF_FLD_EAID) != null) {
            EAID = Integer.parseInt(attributes.getValue(kNAME_OF_FLD_EAID));
         }
         if (attributes.getValue(kNAME_OF_FLD_RepeatCount) != null) {
            RepeatCount = Integer.parseInt(attributes.getValue(kNAME_OF_FLD_RepeatCount));
         }
         if (attributes.getValue(kNAME_OF_FLD_Message) != null) {
            Message = attributes.getValue(kNAME_OF_FLD_Message);
         }
         if (attributes.getValue(kNAME_OF_FLD_RemainingCount) != null) {
            RemainingCount = Integer.parseInt(attributes.getValue(kNAME_OF_FLD_RemainingCount));
         }
      }
   }

   @Override
   public void characters(char[] ch, int start, int length) throws SAXException {
   }

   @Override
   public void endElement(String uri, String localName, String name, String strValue) throws SAXException,
         ParseException {
      // This handles values sent as child elements instead of attributes. Empty text is skipped,
      // so an empty child never clears a field or reaches parseInt.
      if (!localName.equalsIgnoreCase(kXML_ELEMENT_NAME) && !TextUtils.isEmpty(strValue)) {
         if (localName.equalsIgnoreCase(kNAME_OF_FLD_IsDeleted)) {
            IsDeleted = Boolean.parseBoolean(strValue);
         }
         if (localName.equalsIgnoreCase(kNAME_OF_FLD_IsEnabled)) {
            IsEnabled = Boolean.parseBoolean(strValue);
         }
         if (localName.equalsIgnoreCase(kNAME_OF_FLD_EAID)) {
            EAID = Integer.parseInt(strValue);
         }
         if (localName.equalsIgnoreCase(kNAME_OF_FLD_RepeatCount)) {
            RepeatCount = Integer.parseInt(strValue);
         }
         if (localName.equalsIgnoreCase(kNAME_OF_FLD_Message)) {
            Message = strValue;
         }
         if (localName.equalsIgnoreCase(kNAME_OF_FLD_RemainingCount)) {
            RemainingCount = Integer.parseInt(strValue);
         }
      }
   }

   public void endElement(String uri, String localName, String name) throws SAXException, ParseException {
   }

   // ***************************************************************************************************//
   // Database Methods
   // ***************************************************************************************************//

   /**
    * Loads the cEngineerAlert from the specified Cursor, pre-positioned!
    * 
    * @param oCursor The Cursor from which the cEngineerAlert attributes will be loaded.
    * @throws ParseException
    */
   public void loadFromCursor(Cursor oCursor) throws ParseException {
      // The cursor must already be on a valid row. This method neither moves nor closes it.
      Cursor oCrs = oCursor;

      // Is IsDeleted column null?
      if ((oCrs.getColumnIndex(kNAME_OF_COL_IsDeleted) != -1)
            && (!oCrs.isNull(oCrs.getColumnIndexOrThrow(kNAME_OF_COL_IsDeleted)))) {
         // Booleans are stored as integers. Only 1 reads as true, and any other value, such as 2,
         // reads as false.
         IsDeleted = (oCrs.getInt(oCrs.getColumnIndexOrThrow(kNAME_OF_COL_IsDeleted)) == 1);
      } else {
         IsDeleted = false;
      }

      // Is IsEnabled column null?
      if ((oCrs.getColumnIndex(kNAME_OF_COL_IsEnabled) != -1)
            && (!oCrs.isNull(oCrs.getColumnIndexOrThrow(kNAME_OF_COL_IsEnabled)))) {
         IsEnabled = (oCrs.getInt(oCrs.getColumnIndexOrThrow(kNAME_OF_COL_IsEnabled)) == 1);
      } else {
         IsEnabled = false;
      }

      // Is EAID column null?
      if ((oCrs.getColumnIndex(kNAME_OF_COL_EAID) != -1)
            && (!oCrs.isNull(oCrs.getColumnIndexOrThrow(kNAME_OF_COL_EAID)))) {
         EAID = oCrs.getInt(oCrs.getColumnIndexOrThrow(kNAME_OF_COL_EAID));
      } else {
         EAID = -1;
      }

      // Is RepeatCount column null?
      if ((oCrs.getColumnIndex(kNAME_OF_COL_RepeatCount) != -1)
            && (!oCrs.isNull(oCrs.getColumnIndexOrThrow(kNAME_OF_COL_RepeatCount)))) {
         RepeatCount = oCrs.getInt(oCrs.getColumnIndexOrThrow(kNAME_OF_COL_RepeatCount));
      } else {
         RepeatCount = -1;
      }

      // Is Message column null?
      if ((oCrs.getColumnIndex(kNAME_OF_COL_Message) != -1)
            && (!oCrs.isNull(oCrs.getColumnIndexOrThrow(kNAME_OF_COL_Message)))) {
         Message = oCrs.getString(oCrs.getColumnIndexOrThrow(kNAME_OF_COL_Message));
      } else {
         Message = null;
      }

      // Is RemainingCount column null?
      if ((oCrs.getColumnIndex(kNAME_OF_COL_RemainingCount) != -1)
            && (!oCrs.isNull(oCrs.getColumnIndexOrThrow(kNAME_OF_COL_RemainingCount)))) {
         RemainingCount = oCrs.getInt(oCrs.getColumnIndexOrThrow(kNAME_OF_COL_RemainingCount));
      } else {
         RemainingCount = -1;
      }

   }

   /**
    * Saves the object to the database, update first, insert if the update fails
    */
   @Override
   protected boolean saveToDatabase(SQLiteDatabase oDatabase) {
      SQLiteDatabase oDb = oDatabase;
      boolean blnSuccess = false;
      int intRowsUpd = 0;
      ContentValues oValues = toContentValues();

      // Try the update first
      if (EAID != -1) {
         intRowsUpd = oDb.updateWithOnConflict(kNAME_OF_TABLE, oValues, kNAME_OF_COL_EAID + "=?",
               new String[] { String.valueOf(EAID) }, SQLiteDatabase.CONFLICT_IGNORE);
      }

      if (intRowsUpd >= 1) {
         // Update succeeded, return true
         return true;
      }

      // The update failed so try the insert
      EAID = (int) oDb.insert(kNAME_OF_TABLE, null, oValues);
      // The insert returns the new row id, or -1 on failure, cast here to int. Because
      // toContentValues() leaves out _id, SQLite picks the id. A failed insert sets EAID to -1,
      // which marks the object as unsaved again.
      if (EAID > 0) {
         // The insert succeeded, return true
         blnSuccess = true;
      } else {
         // The insert failed
         blnSuccess = false;
      }

      return blnSuccess;
   }

   /**
    * Saves the object using the ContentProvider
    * 
    * @param oContentResolver the ContentResolver to use
    */
   public boolean saveToDatabase(ContentResolver oContentResolver) {
      boolean blnSuccess = false;
      int intRowsUpd = 0;
      ContentValues oValues = toContentValues();
      Uri oUri = kCONTENT_URI;
      Uri oReturnUri = null;

      // Try the update first
      intRowsUpd = oContentResolver.update(oUri, oValues, kNAME_OF_COL_EAID + "=?",
            new String[] { String.valueOf(EAID) });

      if (intRowsUpd >= 1) {
         // Update succeeded, return true
         return true;
      }

      // The update failed so try the insert
      oReturnUri = oContentResolver.insert(oUri, oValues);
      if (oReturnUri != null) {
         // Non null return indicates success
         EAID = (int) ContentUris.parseId(oReturnUri);
         blnSuccess = true;
      } else {
         // The insert failed
         blnSuccess = false;
      }

      return blnSuccess;
   }

   /**
    * Converts the object to ContentValues
    */
   @Override
   protected ContentValues toContentValues() {
      // _id is never put here, so neither update nor insert writes the primary key. The row to
      // update is chosen only by the WHERE clause on EAID.
      ContentValues oValues = new ContentValues();

      oValues.put(kNAME_OF_COL_IsDeleted, IsDeleted);
      oValues.put(kNAME_OF_COL_IsEnabled, IsEnabled);
      oValues.put(kNAME_OF_COL_RepeatCount, RepeatCount);
      oValues.put(kNAME_OF_COL_RemainingCount, RemainingCount);
      if (Message == null) {
         oValues.putNull(kNAME_OF_COL_Message);
      } else {
         oValues.put(kNAME_OF_COL_Message, Message);
      }

      return oValues;
   }

   @Override
   protected boolean deleteFromDatabase(SQLiteDatabase oDatabase) {
      SQLiteDatabase oDb = oDatabase;

      // Zero rows matched, for example when EAID is -1, returns false.
      int intRowsAffected = oDb.delete(kNAME_OF_TABLE, kNAME_OF_COL_EAID + "=?", new String[] { String.valueOf(EAID) });
      return (intRowsAffected > 0);
   }

   /**
    * Deletes the Engineer Alert
    */
   public boolean deleteFromDatabase(ContentResolver oContentResolver) {
      ContentResolver oCr = oContentResolver;
      Uri oUri = kCONTENT_URI;

      // This deletes through the ContentProvider by EAID and returns true only if at least one row
      // was removed.
      int intRowsAffected = oCr.delete(oUri, kNAME_OF_COL_EAID + "=?", new String[] { String.valueOf(EAID) });
      return (intRowsAffected > 0);
   }

   /**
    * Loads an object from the database, primary key specified as a class attribute
    */
   @Override
   protected boolean loadFromDatabase(SQLiteDatabase oDatabase) throws ParseException {
      SQLiteDatabase oDb = oDatabase;

      // Call the query
      Cursor oCursor = oDb.query(kNAME_OF_TABLE, null, // Return all columns
            kNAME_OF_COL_EAID + "=?", // Select criteria
            new String[] { String.valueOf(EAID) }, // Where arguments
            null, // No grouping
            null, // No filtering
            null); // Sort default

      // The row is matched on the current EAID. An unsaved object (EAID -1) finds no row and
      // returns false.
      return loadFromDatabase(oCursor);
   }

   /**
    * Loads an object from the database, primary key specified as a class attribute
    */
   public boolean loadFromDatabase(ContentResolver oContentResolver) throws ParseException {
      ContentResolver oCr = oContentResolver;
      Uri oUri = kCONTENT_URI;

      // Call the query
      Cursor oCursor = oCr.query(oUri, null, // Return all columns
            kNAME_OF_COL_EAID + "=?", // Select criteria
            new String[] { String.valueOf(EAID) }, // Where arguments
            null); // Sort default

      return loadFromDatabase(oCursor);
   }

   /**
    * Loads an object from the database
    */
   public boolean loadFromDatabase(int intEAID, ContentResolver oContentResolver) throws ParseException {
      ContentResolver oCr = oContentResolver;
      // EAID is set before the query. It therefore stays at intEAID even when no row is found and
      // the method returns false.
      EAID = intEAID;
      Uri oUri = kCONTENT_URI;

      // Call the query
      Cursor oCursor = oCr.query(oUri, null, // Return all columns
            kNAME_OF_COL_EAID + "=?", // Select criteria
            new String[] { String.valueOf(intEAID) }, // Where arguments
            kNAME_OF_COL_EAID + " ASC"); // Sort by primary key

      return loadFromDatabase(oCursor);
   }

   /**
    * Internal method to load the object from a cursor, cursor closing is handeled here
    * 
    * @param oCursor The cursor to load from
    * @return True if successful, false if not
    * @throws ParseException
    */
   protected boolean loadFromDatabase(Cursor oCursor) throws ParseException {
      // This method always closes the cursor it is given, including when loadFromCursor throws.
      // Callers must not use the cursor afterwards.
      boolean blnSuccess = false;
      Cursor oCrs = null;

      try {
         oCrs = oCursor;
         // A null cursor or one with zero rows returns false and leaves the fields unchanged.
         if (oCrs != null && oCrs.getCount() != 0) {
            // Get first row from Cursor
            oCrs.moveToFirst();
            // Row must exist so load into arguments and return true
            if (!oCrs.isAfterLast()) {
               loadFromCursor(oCrs);
               blnSuccess = true;
            } else {
               // Object not found
               blnSuccess = false;
            }
         } else {
            // Corrupted or no rows returned
            blnSuccess = false;
         }
      } finally {
         if (oCrs != null) {
            oCrs.close();
         }
      }

      return blnSuccess;
   }

   @Override
   public String[] getAllColumns() {
      return kALL_COLS;
   }

   // ***************************************************************************************************//
   // JSON Methods
   // ***************************************************************************************************//

   @Override
   public void writeJsonFields(StringBuilder sbJSON) {
      // The boolean returned by each call is passed into the next call, so the fields are chained
      // in this order.
      boolean blnFieldWritten = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_IsDeleted, String.valueOf(IsDeleted), true);

      blnFieldWritten = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_IsEnabled, String.valueOf(IsEnabled), blnFieldWritten);

      blnFieldWritten = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_EAID, String.valueOf(EAID), blnFieldWritten);

      blnFieldWritten = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_RepeatCount, String.valueOf(RepeatCount), blnFieldWritten);

      blnFieldWritten = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_RemainingCount, String.valueOf(RemainingCount),
            blnFieldWritten);

      // A null Message is left out of the JSON entirely. readJsonFields then finds no key and
      // leaves the reader's Message unchanged.
      if (Message != null) {
         mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_Message, Message, blnFieldWritten);
      }
   }

   @Override
   protected void readJsonFields(JSONObject oEntity) throws JSONException, ParseException {
      // Keys that are absent keep the current field values. org.json getBoolean also accepts the
      // strings "true" and "false", and getInt accepts numeric strings. Any other value makes the
      // call throw JSONException.
      if (oEntity.has(kNAME_OF_FLD_IsDeleted)) {
         IsDeleted = oEntity.getBoolean(kNAME_OF_FLD_IsDeleted);
      }
      if (oEntity.has(kNAME_OF_FLD_IsEnabled)) {
         IsEnabled = oEntity.getBoolean(kNAME_OF_FLD_IsEnabled);
      }
      if (oEntity.has(kNAME_OF_FLD_EAID)) {
         EAID = oEntity.getInt(kNAME_OF_FLD_EAID);
      }
      if (oEntity.has(kNAME_OF_FLD_RepeatCount)) {
         RepeatCount = oEntity.getInt(kNAME_OF_FLD_RepeatCount);
      }
      if (oEntity.has(kNAME_OF_FLD_Message)) {
         // getString turns a JSON null into text instead of a Java null.
         Message = oEntity.getString(kNAME_OF_FLD_Message);
      }
      if (oEntity.has(kNAME_OF_FLD_RemainingCount)) {
         RemainingCount = oEntity.getInt(kNAME_OF_FLD_RemainingCount);
      }
   }

   // ***************************************************************************************************//
   // External Call Methods
   // ***************************************************************************************************//   

   /**
    * Loads a record by EAID using the database
    * 
    * @param intEAID EAID to load on
    * @param oDatabase sql database to use
    * @return cEngineerAlert object
    * @throws ParseException
    */
   public static cEngineerAlert LoadByPKID(int intEAID, SQLiteDatabase oDatabase) throws ParseException {
      // Call the query
      Cursor oCrs = oDatabase.query(kNAME_OF_TABLE, null, // Return all columns
            kNAME_OF_COL_EAID + "=?", // Select criteria
            new String[] { String.valueOf(intEAID) }, // Where arguments
            null, // No grouping
            null, // No filtering
            kNAME_OF_COL_EAID + " ASC"); // sort order

      return mLoadByPKID(oCrs);
   }

   /**
    * Loads a record by EAID using the ContentResolver
    * 
    * @param intEAID EAID to load on
    * @param oContentResolver ContentResolver to use
    * @return cEngineerAlert object
    * @throws ParseException
    */
   public static cEngineerAlert LoadByPKID(int intEAID, ContentResolver oContentResolver) throws ParseException {
      ContentResolver oCr = oContentResolver;
      Uri oUri = kCONTENT_URI;

      // Call the query
      Cursor oCrs = oCr.query(oUri, null, // Return all columns
            kNAME_OF_COL_EAID + "=?", // Select criteria
            new String[] { String.valueOf(intEAID) }, // Where arguments
            kNAME_OF_COL_EAID + " ASC"); // sort order

      return mLoadByPKID(oCrs);
   }

   /**
    * Returns a cEngineerAlert object Loaded from the cursor based on the current cursor position. Closes the cursor
    * 
    * @param oCursor the cursor to load from
    * @return the object or null;
    * @throws ParseException
    */
   private static cEngineerAlert mLoadByPKID(Cursor oCursor) throws ParseException {
      // This returns null when the key is not found. The cursor is closed on both the normal path
      // and the exception path.
      cEngineerAlert oObject = null;

      try {
         // Get first row from table
         oCursor.moveToFirst();
         // Row must exist so load into object and return
         if (!oCursor.isAfterLast()) {
            oObject = new cEngineerAlert();
            oObject.loadFromCursor(oCursor);
         } else {
            // PK not found
            oObject = null;
         }
         oCursor.close();
      } finally {
         if (oCursor != null) {
            oCursor.close();
         }
      }

      return oObject;
   }

   /**
    * Loads all cEngineerAlert records from the specified database
    * 
    * @param oDatabase the database to use
    * @return Array list of aDatabaseTable objects
    * @throws ParseException
    */
   public static ArrayList<aDatabaseTable> LoadAll(SQLiteDatabase oDatabase) throws ParseException {
      // Call the query
      Cursor oCrs = oDatabase.query(kNAME_OF_TABLE, null, // Return all columns
            null, // All records
            null, // No Where arguments
            null, // No grouping
            null, // No filtering
            kNAME_OF_COL_EAID + " ASC"); // sort order

      return LoadAll(oCrs);
   }

   /**
    * Loads all cEngineerAlert records using the ContentResolver
    * 
    * @param oContentResolver ContentResolver to use
    * @return Array list of aDatabaseTable objects
    * @throws ParseException
    */
   public static ArrayList<aDatabaseTable> LoadAll(ContentResolver oContentResolver) throws ParseException {
      ContentResolver oCr = oContentResolver;
      Uri oUri = kCONTENT_URI;

      // Call the query
      Cursor oCrs = oCr.query(oUri, null, // Return all columns
            null, // All records
            null, // No Where arguments
            kNAME_OF_COL_EAID + " ASC"); // sort order

      return LoadAll(oCrs);
   }

   /**
    * Returns a list of loaded objects and closes the cursor
    * 
    * @param oCursor the cursor to load from
    * @return the list containing the objects
    * @throws ParseException
    */
   public static ArrayList<aDatabaseTable> LoadAll(Cursor oCursor) throws ParseException {
      // An empty result gives an empty list, not null. The rows come in the cursor's order, which
      // the callers above set to ascending _id.
      ArrayList<aDatabaseTable> oList = new ArrayList<aDatabaseTable>();
      cEngineerAlert oObject = null;

      try {
         // Start at the first row of the returned rows
         oCursor.moveToFirst();

         // Loop through all returned rows
         while (!oCursor.isAfterLast()) {
            // Create new object and load from the current cursor row
            oObject = new cEngineerAlert();
            oObject.loadFromCursor(oCursor);
            oList.add(oObject);
            // Move to the next row of the returned rows
            oCursor.moveToNext();
         }

         // Close the Cursor
         oCursor.close();
      } finally {
         if (oCursor != null) {
            oCursor.close();
         }
      }

      return oList;
   }

   // ***************************************************************************************************//
   // Miscellaneous Methods
   // ***************************************************************************************************//
   /**
    * Creates the cEngineerAlert table, adds any missing columns
    */
   protected static void CreateTableIfMissing(SQLiteDatabase oDatabase) {
      SQLiteDatabase oDb = oDatabase;
      Cursor oCursor = null;

      try {
         // Select the database table
         oCursor = oDb
               .rawQuery(
                     "SELECT DISTINCT tbl_name FROM sqlite_master WHERE type=\'table\' AND tbl_name = ?",
                     new String[] { kNAME_OF_TABLE });

         // A null or empty result means no table by this name is listed in sqlite_master, so the
         // table is created from scratch.
         if (oCursor == null || oCursor.getCount() == 0) {
            Log.d(TAG, "Table does not exist");

            // The cursor is closed and set to null before execSQL, so the finally block does not
            // close it a second time.
            if (oCursor != null) {
               oCursor.close();
               oCursor = null;
            }

            // *************************************************************************//
            // Create new table
            // *************************************************************************//
            oDb.execSQL("CREATE TABLE tbl_EA_EngineerAlert (_id INTEGER NOT NULL PRIMARY KEY , EA_IsDeleted NUMERIC NOT NULL , EA_IsEnabled NUMERIC NOT NULL , EA_RepeatCount INTEGER NOT NULL , EA_Message TEXT NOT NULL , EA_RemainingCount INTEGER NOT NULL )");
         } else {
            if (oCursor != null) {
               oCursor.close();
               oCursor = null;
            }

            // *************************************************************************//
            // Table exists! Check the columns within, add any missing
            // *************************************************************************//
            oCursor = oDb.rawQuery("PRAGMA table_info(" + kNAME_OF_TABLE + ")", null);

            if (oCursor != null && oCursor.getCount() > 0) {
               mCreateColumnIfMissing(oDb, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_IsDeleted, kTYPE_OF_COL_IsDeleted);
               mCreateColumnIfMissing(oDb, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_IsEnabled, kTYPE_OF_COL_IsEnabled);
               // The primary key column goes through the same missing-column check as the other
               // columns.
               mCreateColumnIfMissing(oDb, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_EAID, kTYPE_OF_COL_EAID);
               mCreateColumnIfMissing(oDb, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_RepeatCount, kTYPE_OF_COL_RepeatCount);
               mCreateColumnIfMissing(oDb, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Message, kTYPE_OF_COL_Message);
               mCreateColumnIfMissing(oDb, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_RemainingCount,
                     kTYPE_OF_COL_RemainingCount);
            }
         }

      } finally {
         if (oCursor != null) {
            oCursor.close();
         }
      }
   }
}
