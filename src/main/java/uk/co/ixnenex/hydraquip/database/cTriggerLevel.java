/*
 * Maps one trigger-level record, made of a text key, a product id and a real-valued level, between
 * an SQLite table, a ContentResolver URI and an XML element. Every load path reads rows through
 * LoadFromCursor, whether it loads one row by key, the first row of a cursor or all rows. Both
 * save paths build their values with ToContentValues, try an update on the key and insert only if
 * no row changed. XML output writes the three values as attributes in Serialize, and input reads
 * them back either from attributes in startElement or from child elements in the four-argument
 * endElement. CreateTableIfMissing creates the table, or checks each of its three columns, so that
 * the other database calls have a table to work on.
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

public class cTriggerLevel extends aDatabaseTable implements I_XMLElement {
	public static final String XML_GROUP_ELEMENT_NAME = "triggerlevels";
	public static final String XML_ELEMENT_NAME = "triggerlevel";

	public static final String kNAME_OF_TABLE = "tbl_TL_TriggerLevel";
	/**
	 * The key column is stored under the name _id but held in the Number field, and every update,
	 * delete and load call matches rows on it.
	 */
	public static final String kNAME_OF_COL_Number = "_id";
	private static final String kTYPE_OF_COL_Number = "TEXT";
	public static final String kNAME_OF_COL_ProductID = "TL_ProductID";
	private static final String kTYPE_OF_COL_ProductID = "TEXT";
	public static final String kNAME_OF_COL_TriggerLevel = "TL_TriggerLevel";
	private static final String kTYPE_OF_COL_TriggerLevel = "REAL";
	
	/**
	 * Only the key's XML name differs from its column name; the product and level XML names equal
	 * their column names.
	 */
	public static final String kXML_Number = "TL_Number";
	public static final String kXML_ProductID = "TL_ProductID";
	public static final String kXML_TriggerLevel = "TL_TriggerLevel";

	/**
	 * The table name is appended as a path segment to the inherited base URI, and every resolver
	 * call here uses this URI.
	 */
	public static final Uri kCONTENT_URI = cTriggerLevel.kBASE_URI.buildUpon().appendPath(cTriggerLevel.kNAME_OF_TABLE).build();

	public String Number = null;
	public String ProductID = null;
	/**
	 * A null column or an absent attribute leaves or sets this to 0, so a stored 0 cannot be told
	 * apart from a missing level.
	 */
	public double TriggerLevel = 0;
	
	private static final String TAG = "cTriggerLevel";
	
	public cTriggerLevel(){}

	/**
	 * The cursor must already be positioned on a row, because LoadFromCursor reads the current row
	 * and does not move the cursor.
	 */
	public cTriggerLevel(Cursor oCursor) throws ParseException {
		this();
		this.LoadFromCursor(oCursor);
	}

	@Override
	public void Serialize(XmlSerializer oXmlSerializer) throws IllegalArgumentException, IllegalStateException, IOException {
        oXmlSerializer.startTag("", cTriggerLevel.XML_ELEMENT_NAME);
        // Null is written as an empty attribute, so after a round trip a null Number comes back as
        // "", since startElement treats "" as present.
        if (this.Number == null)
        	oXmlSerializer.attribute("", cTriggerLevel.kXML_Number, "");
        else
        	oXmlSerializer.attribute("", cTriggerLevel.kXML_Number, this.Number);
        
        if (this.ProductID == null)
        	oXmlSerializer.attribute("", cTriggerLevel.kXML_ProductID, "");
        else
        	oXmlSerializer.attribute("", cTriggerLevel.kXML_ProductID, this.ProductID);
        
        // String.valueOf turns 2.5 into "2.5", which Double.parseDouble in startElement reads back
        // as the same value.
        oXmlSerializer.attribute("", cTriggerLevel.kXML_TriggerLevel, String.valueOf(this.TriggerLevel));
        oXmlSerializer.endTag("", cTriggerLevel.XML_ELEMENT_NAME);
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes oAttributes) throws SAXException {
		// The tag name is matched case-insensitively, and each attribute is applied only when
		// present, so attributes that are absent keep the object's current values.
		if (localName.equalsIgnoreCase(cTriggerLevel.XML_ELEMENT_NAME)){
			//this is called when the file is read 
			if (oAttributes.getValue(cTriggerLevel.kXML_Number) != null) this.Number = oAttributes.getValue(cTriggerLevel.kXML_Number);
			if (oAttributes.getValue(cTriggerLevel.kXML_ProductID) != null) this.ProductID = oAttributes.getValue(cTriggerLevel.kXML_ProductID);
			// A non-numeric value such as "abc" makes parseDouble throw an unchecked
			// NumberFormatException rather than a SAXException.
			if (oAttributes.getValue(cTriggerLevel.kXML_TriggerLevel) != null) this.TriggerLevel = Double.parseDouble(oAttributes.getValue(cTriggerLevel.kXML_TriggerLevel));
		}		
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		
	}

	@Override
	public void endElement(String uri, String localName, String name, String strValue) throws SAXException  {
		// The handler returns early for the record element itself and for empty text, so blank
		// child elements never overwrite a field that is already set.
		if (localName.equalsIgnoreCase(cTriggerLevel.XML_ELEMENT_NAME) || TextUtils.isEmpty(strValue)) return;
		else {
			if (localName.equalsIgnoreCase(cTriggerLevel.kXML_Number)) this.Number = strValue;
        	if (localName.equalsIgnoreCase(cTriggerLevel.kXML_ProductID)) this.ProductID = strValue;        	
        	if (localName.equalsIgnoreCase(cTriggerLevel.kXML_TriggerLevel)) this.TriggerLevel = Double.parseDouble(strValue);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {

	}

	public void LoadFromCursor(Cursor oCursor) throws ParseException {
        // getColumnIndex gives -1 when the column is not in the cursor's projection, and the field
        // is then reset to null or 0. Loading into an existing object therefore clears any fields
        // the cursor lacks.
        if (oCursor.getColumnIndex(cTriggerLevel.kNAME_OF_COL_Number) != -1 && oCursor.isNull(oCursor.getColumnIndexOrThrow(cTriggerLevel.kNAME_OF_COL_Number)) == false)
        	this.Number = oCursor.getString(oCursor.getColumnIndexOrThrow(cTriggerLevel.kNAME_OF_COL_Number));
        else this.Number = null;
        
    	if (oCursor.getColumnIndex(cTriggerLevel.kNAME_OF_COL_ProductID) != -1 && oCursor.isNull(oCursor.getColumnIndexOrThrow(cTriggerLevel.kNAME_OF_COL_ProductID)) == false)
    		this.ProductID = oCursor.getString(oCursor.getColumnIndexOrThrow(cTriggerLevel.kNAME_OF_COL_ProductID));
    	else this.ProductID = null;
    	
    	if (oCursor.getColumnIndex(cTriggerLevel.kNAME_OF_COL_TriggerLevel) != -1 && oCursor.isNull(oCursor.getColumnIndexOrThrow(cTriggerLevel.kNAME_OF_COL_TriggerLevel)) == false)
    		this.TriggerLevel = oCursor.getDouble(oCursor.getColumnIndexOrThrow(cTriggerLevel.kNAME_OF_COL_TriggerLevel));
    	else this.TriggerLevel = 0;
        
    }

	public boolean SaveToDatabase(SQLiteDatabase oDatabase){
        boolean boUpdated = false;
        ContentValues oContentValues = this.ToContentValues();
        // CONFLICT_IGNORE means a conflicting update changes no rows and does not throw; a count
        // of zero then falls through to the insert.
        boUpdated = oDatabase.updateWithOnConflict(cTriggerLevel.kNAME_OF_TABLE, oContentValues, cTriggerLevel.kNAME_OF_COL_Number + "=?", new String[]{String.valueOf(this.Number)}, SQLiteDatabase.CONFLICT_IGNORE) >= 1;
        if (boUpdated == false ){
        	// insert returns the new row id, or -1 on failure, so only a positive id counts as
        	// saved.
        	if (oDatabase.insert(cTriggerLevel.kNAME_OF_TABLE, null, oContentValues) > 0) boUpdated = true;
        }
        return boUpdated;
	}
	
	public boolean SaveToDatabase(ContentResolver oContentResolver){
		ContentValues oContentValues = this.ToContentValues();
		// The same update-then-insert as the SQLiteDatabase overload, but here insert signals
		// failure with a null URI instead of -1.
		boolean boUpdated = oContentResolver.update(cTriggerLevel.kCONTENT_URI, oContentValues, cTriggerLevel.kNAME_OF_COL_Number + "=?", new String[]{String.valueOf(this.Number)}) >= 1;
		if (!boUpdated) boUpdated = oContentResolver.insert(cTriggerLevel.kCONTENT_URI, oContentValues) != null ? true : false;
		return boUpdated;
	}
		
	protected ContentValues ToContentValues() {
        ContentValues oContentValues = new ContentValues();
        // Null text fields are stored as SQL NULL. TriggerLevel is a primitive, so it is always
        // written as a number, defaulting to 0.
        if (this.Number == null) oContentValues.putNull(cTriggerLevel.kNAME_OF_COL_Number);
        else oContentValues.put(cTriggerLevel.kNAME_OF_COL_Number, this.Number);
        
        if (this.ProductID == null) oContentValues.putNull(cTriggerLevel.kNAME_OF_COL_ProductID);
        else oContentValues.put(cTriggerLevel.kNAME_OF_COL_ProductID, this.ProductID);
        
        oContentValues.put(cTriggerLevel.kNAME_OF_COL_TriggerLevel, this.TriggerLevel);
        return oContentValues;
	}
	
	protected boolean DeleteFromDatabase(SQLiteDatabase oDatabase){
		// Returns true when at least one row with this key was removed.
		return oDatabase.delete(cTriggerLevel.kNAME_OF_TABLE, cTriggerLevel.kNAME_OF_COL_Number + "=?", new String[]{String.valueOf(this.Number)}) > 0 ? true : false;
	}
	
	public boolean DeleteFromDatabase(ContentResolver oContentResolver){
		return oContentResolver.delete(cTriggerLevel.kCONTENT_URI, cTriggerLevel.kNAME_OF_COL_Number + "=?", new String[]{String.valueOf(this.Number)}) > 0 ? true : false;
	}

	protected boolean LoadFromDatabase(SQLiteDatabase oDatabase) throws ParseException {
		// Looks up the row for the current Number and hands the cursor to the cursor overload,
		// which reads the first row and closes the cursor.
		Cursor oCursor = oDatabase.query(cTriggerLevel.kNAME_OF_TABLE, null, cTriggerLevel.kNAME_OF_COL_Number + "=?", new String[]{String.valueOf(this.Number)}, null, null,null);
		return this.LoadFromDatabase(oCursor);
	}
	
	public boolean LoadFromDatabase(ContentResolver oContentResolver) throws ParseException {
		return this.LoadFromDatabase(oContentResolver.query(cTriggerLevel.kCONTENT_URI, null, cTriggerLevel.kNAME_OF_COL_Number + "=?", new String[]{String.valueOf(this.Number)}, null));
	}
	
	public boolean LoadFromDatabase(String strPKID, ContentResolver oContentResolver) throws ParseException {
		// Number is set before the query, so the object keeps the requested key even when no row
		// is found. In that case it returns false and the other fields are unchanged.
		this.Number = strPKID;
		return this.LoadFromDatabase(oContentResolver.query(cTriggerLevel.kCONTENT_URI, null, cTriggerLevel.kNAME_OF_COL_Number + "=?", new String[]{String.valueOf(strPKID)}, cTriggerLevel.kNAME_OF_COL_Number + " ASC"));
	}

	protected boolean LoadFromDatabase(Cursor oCursor) throws ParseException {
		try {
			// A null or empty cursor returns false without touching any field, and the finally
			// block closes the cursor on every path, including when LoadFromCursor throws.
			if (oCursor == null || oCursor.getCount() == 0) return false;
			oCursor.moveToFirst();
		    if (!oCursor.isAfterLast()) {
		    	this.LoadFromCursor(oCursor);
		    	oCursor.close();
		    	return true;			    	
		    }
			return false;			
		} finally {
			if (oCursor != null) oCursor.close();
		}
	}

	public static cTriggerLevel LoadByPKID(String strNumber, SQLiteDatabase oDatabase) throws ParseException{
		Cursor oCursor = oDatabase.query(cTriggerLevel.kNAME_OF_TABLE, null, cTriggerLevel.kNAME_OF_COL_Number + "=?", new String[]{String.valueOf(strNumber)}, null, null, cTriggerLevel.kNAME_OF_COL_Number + " ASC");
		return cTriggerLevel.mLoadByPKID(oCursor);
	}
	
	public static cTriggerLevel LoadByPKID(String strNumber, ContentResolver oContentResolver) throws ParseException{
		Cursor oCursor = oContentResolver.query(cTriggerLevel.kCONTENT_URI, null, cTriggerLevel.kNAME_OF_COL_Number + "=?", new String[]{String.valueOf(strNumber)}, cTriggerLevel.kNAME_OF_COL_Number + " ASC");
		return cTriggerLevel.mLoadByPKID(oCursor);
	}
	
	/**
	 * Only the first row is read. If the cursor has no rows, the result is null rather than an
	 * empty object.
	 */
	private static cTriggerLevel mLoadByPKID(Cursor oCursor) throws ParseException{
		try {
			cTriggerLevel oTriggerLevel = null;
			oCursor.moveToFirst();
		    if (!oCursor.isAfterLast()) {
		    	oTriggerLevel = new cTriggerLevel();
		    	oTriggerLevel.LoadFromCursor(oCursor);   	
		    }
		    oCursor.close();
			return oTriggerLevel;			
		} finally {
			if (oCursor != null) oCursor.close();
		}
	}
	
	public static ArrayList<cTriggerLevel> LoadAll(SQLiteDatabase oDatabase) throws ParseException{               	            
		// The key is TEXT, so ascending order compares strings and "10" sorts before "9".
		Cursor oCursor = oDatabase.query(cTriggerLevel.kNAME_OF_TABLE, null, null ,null, null, null, cTriggerLevel.kNAME_OF_COL_Number + " ASC");
		return cTriggerLevel.LoadAll(oCursor);
	}
	
	public static ArrayList<cTriggerLevel> LoadAll(ContentResolver oContentResolver ) throws ParseException{
		Cursor oCursor = oContentResolver.query(cTriggerLevel.kCONTENT_URI, null, null, null, cTriggerLevel.kNAME_OF_COL_Number + " ASC");
		return cTriggerLevel.LoadAll(oCursor);
	}
	
	/**
	 * Builds one new object per row in the cursor's order and returns an empty list when there are
	 * no rows. The cursor is closed before returning.
	 */
	public static ArrayList<cTriggerLevel> LoadAll(Cursor oCursor) throws ParseException{       
		try {
			ArrayList<cTriggerLevel> oTriggerLevels = new ArrayList<cTriggerLevel>();
			oCursor.moveToFirst();
		    while (!oCursor.isAfterLast()) {
		    	cTriggerLevel oTriggerLevel = new cTriggerLevel();
		    	oTriggerLevel.LoadFromCursor(oCursor);
		        oTriggerLevels.add(oTriggerLevel);
		        oCursor.moveToNext();
		    }	    
		    oCursor.close();
		    return oTriggerLevels;
		}
	    finally {
	    	if (oCursor != null) oCursor.close();
	    }
	}	
	
	protected static void CreateTableIfMissing(SQLiteDatabase oDatabase){
        Cursor oCursor = null;
        try {
            // Looks up the table by name in sqlite_master, with the name passed as a bound
            // argument.
            oCursor = oDatabase.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE type='table' AND tbl_name = ?", new String[] { cTriggerLevel.kNAME_OF_TABLE });
            if (null == oCursor || oCursor.getCount() == 0) {
                Log.d(TAG, "Table does not exist");
                if (oCursor != null) oCursor.close();
                // A new table gets all three columns, with the key as TEXT PRIMARY KEY, so the
                // column checks below are only needed for a table that already exists.
                oDatabase.execSQL("CREATE TABLE " +
                			cTriggerLevel.kNAME_OF_TABLE + " (" +
                			cTriggerLevel.kNAME_OF_COL_Number + " " + cTriggerLevel.kTYPE_OF_COL_Number +
                			" PRIMARY KEY " +
                			", " + cTriggerLevel.kNAME_OF_COL_ProductID + " " + cTriggerLevel.kTYPE_OF_COL_ProductID +
                			", " + cTriggerLevel.kNAME_OF_COL_TriggerLevel + " " + cTriggerLevel.kTYPE_OF_COL_TriggerLevel +                                   
                        ")");
            }
            else {
            	oCursor.close();
            	//add any columns missing from an existing table
            	oCursor = oDatabase.rawQuery("PRAGMA table_info(" + cTriggerLevel.kNAME_OF_TABLE + ")", null);
	            if (oCursor != null && oCursor.getCount() > 0){
	            	cTriggerLevel.mCreateColumnIfMissing(oDatabase, oCursor, cTriggerLevel.kNAME_OF_TABLE, cTriggerLevel.kNAME_OF_COL_Number, cTriggerLevel.kTYPE_OF_COL_Number);
	            	cTriggerLevel.mCreateColumnIfMissing(oDatabase, oCursor, cTriggerLevel.kNAME_OF_TABLE, cTriggerLevel.kNAME_OF_COL_ProductID, cTriggerLevel.kTYPE_OF_COL_ProductID);
	            	cTriggerLevel.mCreateColumnIfMissing(oDatabase, oCursor, cTriggerLevel.kNAME_OF_TABLE, cTriggerLevel.kNAME_OF_COL_TriggerLevel, cTriggerLevel.kTYPE_OF_COL_TriggerLevel);
	            }
            }  
        } 
        finally {
        	if (oCursor != null) oCursor.close();
        }
	}
}
