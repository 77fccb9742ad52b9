/*
 * Maps one row of the SQLite table tbl_SOP_StockOrderPart onto public fields and converts it to
 * and from XML, JSON and database storage. Storage is reached either directly through an
 * SQLiteDatabase or through a ContentResolver at kCONTENT_URI. Instance save, load and delete
 * methods all key on LocalID, which stays -1 until a row id is known. The static loaders run a
 * query and turn each cursor row into a new object through loadFromCursor. CreateTableIfMissing
 * builds the table, or passes each column to mCreateColumnIfMissing when the table already exists,
 * and must run before any other database call.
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

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

import uk.co.ixnenex.sdk.xml.I_XMLElement;

/**
 * Each instance holds one part row: the two integer ids use -1 for "unset", while the optional
 * numeric columns are boxed Doubles so that null can mean "no value".
 */
public class cStockOrderPart_Table extends aDatabaseTable implements I_XMLElement {

		private static final String TAG = "cStockOrderPart_Table";
		
		//Database Table Properties
		public static final String kNAME_OF_TABLE = 			"tbl_SOP_StockOrderPart";
		/**
		 * The four-argument endElement compares against this name so that the end of the enclosing
		 * element itself is not treated as a field.
		 */
		public static final String kNAME_OF_OBJECT = 			"StockOrderPart";		//XML Element name
		/**
		 * Because the key is declared INTEGER together with PRIMARY KEY, SQLite assigns its value
		 * on insert, which is why toContentValues never supplies it.
		 */
		private static final String kTYPE_OF_COL_LocalID =		"INTEGER";				//Primary Key, usually INTEGER
		private static final String kTYPE_OF_COL_LocalSOID = 	"INTEGER";
		private static final String kTYPE_OF_COL_PRID = 		"TEXT";
		private static final String kTYPE_OF_COL_Quantity = 	"REAL";
		private static final String kTYPE_OF_COL_Dispatched =	"REAL";
		private static final String kTYPE_OF_COL_Description =	"TEXT";
		private static final String kTYPE_OF_COL_Last7DaysUsed = 	"REAL";
		private static final String kTYPE_OF_COL_Last30DaysUsed = 	"REAL";
		public static final String kNAME_OF_COL_LocalID = 			"_id";
		public static final String kNAME_OF_COL_LocalSOID = 		"SOP_LocalSOID";
		public static final String kNAME_OF_COL_PRID = 				"SOP_PRID";
		public static final String kNAME_OF_COL_Quantity = 			"SOP_Quantity";
		public static final String kNAME_OF_COL_Dispatched = 		"SOP_Dispatched";
		public static final String kNAME_OF_COL_Description =		"SOP_Description";
		public static final String kNAME_OF_COL_Last7DaysUsed = 	"SOP_Last7DaysUsed";
		public static final String kNAME_OF_COL_Last30DaysUsed = 	"SOP_Last30DaysUsed";
		/**
		 * The order matches the column order written by CreateTableIfMissing; getAllColumns hands
		 * out this same static array.
		 */
		protected static final String[] kALL_COLS = {
			kNAME_OF_COL_LocalID,
			kNAME_OF_COL_LocalSOID,
			kNAME_OF_COL_PRID,
			kNAME_OF_COL_Quantity,
			kNAME_OF_COL_Dispatched,
			kNAME_OF_COL_Description,
			kNAME_OF_COL_Last7DaysUsed,
			kNAME_OF_COL_Last30DaysUsed
		};
		public String getTableName() { return kNAME_OF_TABLE; }
		public String getPkName() { return kNAME_OF_COL_LocalID; }
		public String getPkType() { return kTYPE_OF_COL_LocalID; }
		/**
		 * An unsaved object reports the key as the text "-1".
		 */
		public String getPkId() { return String.valueOf(LocalID); }
		
		//XML Element Properties
		public static final String kXML_GROUP_ELEMENT_NAME = "StockOrderParts";
		/**
		 * Serialize writes this tag, and startElement matches the same text ignoring case.
		 */
		public static final String kXML_ELEMENT_NAME = "StockOrderPart";
		/**
		 * These field names serve as XML attribute names, XML child element names and JSON keys
		 * alike.
		 */
		public static final String kNAME_OF_FLD_LocalID = 			"LocalID";
		public static final String kNAME_OF_FLD_LocalSOID = 		"LocalSOID";
		public static final String kNAME_OF_FLD_PRID = 				"PRID";
		public static final String kNAME_OF_FLD_Quantity = 			"Quantity";
		public static final String kNAME_OF_FLD_Dispatched = 		"Dispatched";
		public static final String kNAME_OF_FLD_Description =		"Description";
		public static final String kNAME_OF_FLD_Last7DaysUsed = 	"Last7DaysUsed";
		public static final String kNAME_OF_FLD_Last30DaysUsed = 	"Last30DaysUsed";

		//Database Table CONTENT URI
		public static final Uri kCONTENT_URI = kBASE_URI.buildUpon().appendPath(kNAME_OF_TABLE).build();

		//Database Table Field Access Properties
			
		public int LocalID = -1;

		/**
		 * The column is NOT NULL, so toContentValues always writes this value, and an unset -1 is
		 * stored as -1.
		 */
		public int LocalSOID = -1;

		public String PRID = null;

		/**
		 * Null means no value: toContentValues stores SQL NULL, writeJsonFields omits the key, and
		 * Serialize writes the text "null".
		 */
		public Double Quantity = null;

		public Double Dispatched = null;

		public String Description = null;

		public Double Last7DaysUsed = null;

		public Double Last30DaysUsed = null;
		
		/**
		 * Leaves every field at its unset default; the static loaders build rows this way before
		 * filling them from a cursor.
		 */
		public cStockOrderPart_Table() {
			
		}
		
		/**
		 * The cursor must already be positioned on a row, because loadFromCursor reads the current
		 * row without moving it.
		 */
		public cStockOrderPart_Table(Cursor oCursor) throws ParseException {
			this();
			loadFromCursor(oCursor);
		}
		
		/**
		 * Writes one element whose eight values are all attributes, so it has no child content. A
		 * null string attribute becomes empty text, and a null Double becomes "null".
		 */
		public void Serialize(XmlSerializer oXmlSerializer ) throws IllegalArgumentException, IllegalStateException, IOException {

			oXmlSerializer.startTag("", kXML_ELEMENT_NAME); //Write the opening tag
			oXmlSerializer.attribute("", "LocalID", String.valueOf(this.LocalID));

			oXmlSerializer.attribute("", "LocalSOID", String.valueOf(this.LocalSOID));

			if (this.PRID == null) {
				// Empty text is written for a null PRID, and startElement reads that back as an
				// empty string rather than as null.
				oXmlSerializer.attribute("", "PRID", "");
			} else {
				oXmlSerializer.attribute("", "PRID", this.PRID);
			}
			
			// String.valueOf on the boxed Double gives "3.0" for a quantity of 3, or "null" when
			// it is unset.
			oXmlSerializer.attribute("", "Quantity", String.valueOf(this.Quantity));
			
			oXmlSerializer.attribute("", "Dispatched", String.valueOf(this.Dispatched));
			
			if (this.Description == null) {
				oXmlSerializer.attribute("", "Description", "");
			} else {
				oXmlSerializer.attribute("", "Description", this.Description);
			}

			oXmlSerializer.attribute("", "Last7DaysUsed", String.valueOf(this.Last7DaysUsed));
			
			oXmlSerializer.attribute("", "Last30DaysUsed", String.valueOf(this.Last30DaysUsed));
			
			oXmlSerializer.endTag("", kXML_ELEMENT_NAME);
			
		}
		
		/**
		 * Reads only the attributes of a StockOrderPart element. Each attribute that is present
		 * overwrites its field, and each absent one leaves the current value, so a fresh object
		 * keeps its defaults. Integer.parseInt throws NumberFormatException for non-numeric text,
		 * including empty text.
		 */
		public void startElement(String strUri, String strLocalName, String strName, Attributes oAttributes) throws SAXException, ParseException {

			if (strLocalName.equalsIgnoreCase("StockOrderPart")) {

				if (oAttributes.getValue(kNAME_OF_FLD_LocalID) != null) {
					// An attribute value of "-1" restores the unsaved marker, so a later
					// saveToDatabase(SQLiteDatabase) inserts a row instead of updating one.
					this.LocalID = Integer.parseInt(
						oAttributes.getValue(kNAME_OF_FLD_LocalID)
					);
				}

				if (oAttributes.getValue(kNAME_OF_FLD_LocalSOID) != null) {
					this.LocalSOID = Integer.parseInt(
						oAttributes.getValue(kNAME_OF_FLD_LocalSOID)
					);
				}

				if (oAttributes.getValue(kNAME_OF_FLD_PRID) != null) {
					// Unlike loadFromCursor, an empty attribute gives an empty string here and
					// does not reset the field to null.
					this.PRID = oAttributes.getValue(kNAME_OF_FLD_PRID);
				}
				
				// Serialize writes a null Double as the text "null", which is read back here as null.
				if (oAttributes.getValue(kNAME_OF_FLD_Quantity) != null) {
					this.Quantity = "null".equals(oAttributes.getValue(kNAME_OF_FLD_Quantity)) ? null : Double.valueOf(
						oAttributes.getValue(kNAME_OF_FLD_Quantity)
					);
				}
				
				if (oAttributes.getValue(kNAME_OF_FLD_Dispatched) != null) {
					this.Dispatched = "null".equals(oAttributes.getValue(kNAME_OF_FLD_Dispatched)) ? null : Double.valueOf(
						oAttributes.getValue(kNAME_OF_FLD_Dispatched)
					);
				}
				
				if (oAttributes.getValue(kNAME_OF_FLD_Description) != null) {
					this.Description = oAttributes.getValue(kNAME_OF_FLD_Description);
				}
				
				if (oAttributes.getValue(kNAME_OF_FLD_Last7DaysUsed) != null) {
					// The same "null" rule applies, so a Serialize and startElement round trip
					// keeps an unset usage figure as null rather than failing in Double.valueOf.
					this.Last7DaysUsed = "null".equals(oAttributes.getValue(kNAME_OF_FLD_Last7DaysUsed)) ? null : Double.valueOf(
						oAttributes.getValue(kNAME_OF_FLD_Last7DaysUsed)
					);
				}

				if (oAttributes.getValue(kNAME_OF_FLD_Last30DaysUsed) != null) {
					this.Last30DaysUsed = "null".equals(oAttributes.getValue(kNAME_OF_FLD_Last30DaysUsed)) ? null : Double.valueOf(
						oAttributes.getValue(kNAME_OF_FLD_Last30DaysUsed)
					);
				}

			}
			
		}
		
		/**
		 * Text content is ignored here; the four-argument endElement receives an element's text as
		 * strValue instead.
		 */
		public void characters(char[] chars, int intStart, int intLength) throws SAXException {
			
		}
		
		/**
		 * Has nothing to do, because field values come either from attributes or through the
		 * four-argument overload.
		 */
		public void endElement(String strUri, String strLocalName, String strName) throws SAXException, ParseException {
			
		}
		
		/**
		 * Handles the child-element form, such as a Quantity element containing "2.5". The end of
		 * the StockOrderPart element itself is skipped, and so is empty text, which leaves the
		 * field unchanged. Here "null" gets no special handling, so Double.parseDouble would throw
		 * NumberFormatException for it.
		 */
		public void endElement(String strUri, String strLocalName, String strName, String strValue) throws SAXException, ParseException {
			
			if (!strLocalName.equalsIgnoreCase(kNAME_OF_OBJECT) && !TextUtils.isEmpty(strValue)) {

				// These are separate if statements rather than else-if, but the field names are
				// all distinct, so at most one of them matches a given element.
				if (strLocalName.equalsIgnoreCase(kNAME_OF_FLD_LocalID)) {
					this.LocalID = Integer.parseInt(strValue);
				}
				
				if (strLocalName.equalsIgnoreCase(kNAME_OF_FLD_LocalSOID)) {
					this.LocalSOID = Integer.parseInt(strValue);
				}
				
				if (strLocalName.equalsIgnoreCase(kNAME_OF_FLD_PRID)) {
					this.PRID = strValue;
				}
				
				if (strLocalName.equalsIgnoreCase(kNAME_OF_FLD_Quantity)) {
					this.Quantity = Double.parseDouble(strValue);
				}
				
				if (strLocalName.equalsIgnoreCase(kNAME_OF_FLD_Dispatched)) {
					this.Dispatched = Double.parseDouble(strValue);
				}
				
				if (strLocalName.equalsIgnoreCase(kNAME_OF_FLD_Description)) {
					this.Description = strValue;
				}
				
				if (strLocalName.equalsIgnoreCase(kNAME_OF_FLD_Last7DaysUsed)) {
					this.Last7DaysUsed = Double.parseDouble(strValue);
				}

				if (strLocalName.equalsIgnoreCase(kNAME_OF_FLD_Last30DaysUsed)) {
					this.Last30DaysUsed = Double.parseDouble(strValue);
				}

			}
			
		}
		
		/**
		 * Reads the cursor's current row. A column that is missing from the projection, or that
		 * holds NULL, resets its field to -1 or null, so every field is overwritten, unlike the
		 * XML and JSON readers. getColumnIndex returns -1 for an absent column, so
		 * getColumnIndexOrThrow only runs on columns known to exist.
		 */
		public void loadFromCursor(Cursor oCursor) throws ParseException {
			
			if (oCursor.getColumnIndex(kNAME_OF_COL_LocalID) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_LocalID))) {
				this.LocalID = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_LocalID));
			} else {
				this.LocalID = -1;
			}

			if (oCursor.getColumnIndex(kNAME_OF_COL_LocalSOID) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_LocalSOID))) {
				this.LocalSOID = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_LocalSOID));
			} else {
				this.LocalSOID = -1;
			}
			
			if (oCursor.getColumnIndex(kNAME_OF_COL_PRID) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_PRID))) {
				this.PRID = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_PRID));
			} else {
				this.PRID = null;
			}
			
			if (oCursor.getColumnIndex(kNAME_OF_COL_Quantity) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Quantity))) {
				this.Quantity = oCursor.getDouble(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Quantity));
			} else {
				this.Quantity = null;
			}
			
			if (oCursor.getColumnIndex(kNAME_OF_COL_Dispatched) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Dispatched))) {
				this.Dispatched = oCursor.getDouble(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Dispatched));
			} else {
				this.Dispatched = null;
			}
			
			if (oCursor.getColumnIndex(kNAME_OF_COL_Description) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Description))) {
				this.Description = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Description));
			} else {
				this.Description = null;
			}
			
			if (oCursor.getColumnIndex(kNAME_OF_COL_Last7DaysUsed) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Last7DaysUsed))) {
				this.Last7DaysUsed = oCursor.getDouble(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Last7DaysUsed));
			} else {
				this.Last7DaysUsed = null;
			}

			if (oCursor.getColumnIndex(kNAME_OF_COL_Last30DaysUsed) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Last30DaysUsed))) {
				this.Last30DaysUsed = oCursor.getDouble(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Last30DaysUsed));
			} else {
				this.Last30DaysUsed = null;
			}
			
		}
		
		/**
	     * Add or Update a single record to the database
	     * 
	     * @param oDatabase
	     * @return true if the record was updated or inserted
	     */
		protected boolean saveToDatabase(SQLiteDatabase oDatabase) {
	    	
	    	// An update is tried first only when LocalID is set; otherwise the method goes
	    	// straight to the insert.
	    	int intRowsAffected = 0;
	    	// The values leave out _id, so the update never changes the key and the insert takes a
	    	// new id from SQLite.
	    	ContentValues oValues = this.toContentValues();
	    	
	    	if (this.LocalID != -1) {
	    		
	    		//Update the existing id
	    		intRowsAffected = oDatabase.updateWithOnConflict(
	    			kNAME_OF_TABLE,
		    		oValues,
		    		kNAME_OF_COL_LocalID + "=?",
		    		new String[] { String.valueOf(this.LocalID) },
		    		SQLiteDatabase.CONFLICT_IGNORE
	    		);
	        	
	    		// When no row matched, control falls through to the insert. For example, LocalID 7
	    		// with no row 7 updates 0 rows, the insert then assigns something like 12, and
	    		// LocalID becomes 12.
	    		if (intRowsAffected >= 1) {
	    			return true;
	    		}
	    		
	    	}

	    	//Insert a new record
	    	this.LocalID = (int) oDatabase.insert(
	    		kNAME_OF_TABLE,
	    		null,
	    		oValues
	    	);

	    	// SQLiteDatabase.insert returns -1 on failure, which leaves LocalID at -1 and makes
	    	// the result false; the long row id is narrowed to int.
	    	return(this.LocalID > 0);
	    	
	    }
		
		/**
		 * Always tries the update first, even with LocalID -1, where the condition "_id=-1"
		 * matches only a row that actually has that id. The insert runs only when no row was
		 * updated.
		 */
		public boolean saveToDatabase(ContentResolver oContentResolver) {
			
			int intRowsAffected = 0;
	    	ContentValues oValues = this.toContentValues();

	    	//Update the existing id
	    	intRowsAffected = oContentResolver.update(
	    		kCONTENT_URI,
	    		oValues,
	    		kNAME_OF_COL_LocalID + "=?",
	    		new String[] { String.valueOf(this.LocalID) }
	    	);

	    	if (intRowsAffected >= 1) {
	    		return true;
	    	}

	    	//Insert a new record
	    	Uri oNewURI = oContentResolver.insert(
	    		kCONTENT_URI,
	    		oValues
	    	);

	    	// The new row's id is carried in the returned Uri, and LocalID is updated from it.
	    	if (oNewURI != null)
	    		this.LocalID = (int) ContentUris.parseId(oNewURI);
	    	// ContentUris.parseId reads the numeric last path segment of the returned Uri; a null
	    	// Uri means the provider inserted nothing, and LocalID is left unchanged.
	    	return (oNewURI != null);
			
		}

	    /**
	     * Convert this object to Content Values
	     */
		protected ContentValues toContentValues() {

			// Builds the column values for both save paths; nulls are put explicitly so that an
			// update clears stale column values rather than keeping them.
			ContentValues oValues = new ContentValues();
			
			// Written even when it is -1, since the column is declared NOT NULL.
			oValues.put(kNAME_OF_COL_LocalSOID, this.LocalSOID);
			
			if (this.PRID == null) {
				oValues.putNull(kNAME_OF_COL_PRID);
			} else {
				oValues.put(kNAME_OF_COL_PRID, this.PRID);
			}
			
			if (this.Quantity == null) {
				oValues.putNull(kNAME_OF_COL_Quantity);
			} else {
				oValues.put(kNAME_OF_COL_Quantity, this.Quantity);
			}
			
			if (this.Dispatched == null) {
				oValues.putNull(kNAME_OF_COL_Dispatched);
			} else {
				oValues.put(kNAME_OF_COL_Dispatched, this.Dispatched);
			}
			
			if (this.Description == null) {
				oValues.putNull(kNAME_OF_COL_Description);
			} else {
				oValues.put(kNAME_OF_COL_Description, this.Description);
			}

			if (this.Last7DaysUsed == null) {
				oValues.putNull(kNAME_OF_COL_Last7DaysUsed);
			} else {
				oValues.put(kNAME_OF_COL_Last7DaysUsed, this.Last7DaysUsed);
			}
			
			if (this.Last30DaysUsed == null) {
				oValues.putNull(kNAME_OF_COL_Last30DaysUsed);
			} else {
				oValues.put(kNAME_OF_COL_Last30DaysUsed, this.Last30DaysUsed);
			}
			
			return oValues;
			
		}
		
		/**
	     * Delete a single record from the database
	     */
		protected boolean deleteFromDatabase(SQLiteDatabase oDatabase) {
			
			//Delete the existing record
			return oDatabase.delete(
				kNAME_OF_TABLE,
				kNAME_OF_COL_LocalID + "=?",
				new String[] { String.valueOf(this.LocalID) }
			) > 0;
			
		}
		
		/**
		 * Returns true when the provider reports at least one deleted row; LocalID keeps its value
		 * afterwards, so a later save starts from an update attempt on that id.
		 */
		public boolean deleteFromDatabase(ContentResolver oContentResolver) {

			//Delete the existing record
			return oContentResolver.delete(
				kCONTENT_URI,
				kNAME_OF_COL_LocalID + "=?",
				new String[] { String.valueOf(this.LocalID) }
			) > 0;
				
		}
		
		/**
		 * Selects all columns of the row whose id equals this.LocalID. If no row matches, it
		 * returns false and the fields keep their earlier values.
		 */
		protected boolean loadFromDatabase(SQLiteDatabase oDatabase) throws ParseException {
			
			return this.loadFromDatabase(
				oDatabase.query(
					kNAME_OF_TABLE,
					null,
					kNAME_OF_COL_LocalID + "=?",
					new String[] { String.valueOf(this.LocalID) },
					null,
					null,
					null
				)
			);
			
		}
		
		/**
		 * The same lookup through the provider, with no sort order because the id matches at most
		 * one row.
		 */
		public boolean loadFromDatabase(ContentResolver oContentResolver) throws ParseException {
			
			return this.loadFromDatabase(
				oContentResolver.query(
					kCONTENT_URI,
					null,
					kNAME_OF_COL_LocalID + "=?",
					new String[] { String.valueOf(this.LocalID) },
					null
				)
			);
			
		}

		public boolean loadFromDatabase(int intLocalID, ContentResolver oContentResolver) throws ParseException {

			// The id is set before the query, so on a miss the object still carries the requested
			// id along with its old field values.
			this.LocalID = intLocalID;
			
			return this.loadFromDatabase(
				oContentResolver.query(
					kCONTENT_URI,
					null,
					kNAME_OF_COL_LocalID + "=?",
					new String[] { String.valueOf(intLocalID) },
					kNAME_OF_COL_LocalID + " ASC"
				)
			);

		}
		
		/**
		 * Copies only the first row. It returns false for a null or empty cursor, and the finally
		 * block closes the cursor on every path, including when loadFromCursor throws.
		 */
		protected boolean loadFromDatabase(Cursor oCursor) throws ParseException {
			
			try {
				
				//If we have a result, then iterate through
				if (oCursor != null && oCursor.getCount() != 0) {
					
					oCursor.moveToFirst();
					
					if (!oCursor.isAfterLast()) {
						this.loadFromCursor(oCursor);

						//Close the cursor (required)
						oCursor.close();
						//Successfully loaded
						return true;
					}
					
				}

				//Failed to load
				return false;
				
			} finally {
				
				//Close the cursor (required)
				if (oCursor != null) { oCursor.close(); }
				
			}
			
		}
	    
		/**
		 * Returns the shared static array, not a copy.
		 */
		public String[] getAllColumns() {
			
			return kALL_COLS;
			
		}

		/**
		 * Appends this object's fields as JSON key and value pairs. blnPreviousItem is passed into
		 * each helper call and replaced by that call's return value. LocalID and LocalSOID are
		 * always written, including -1, while null fields are left out, so readJsonFields on a
		 * fresh object gives them back as null.
		 */
		public void writeJsonFields(StringBuilder sbJSON) {

			boolean blnPreviousItem = true;
			
			//Write numeric attributes
			blnPreviousItem = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_LocalID, String.valueOf(this.LocalID), blnPreviousItem);
			
			blnPreviousItem = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_LocalSOID, String.valueOf(this.LocalSOID), blnPreviousItem);

			if (this.PRID != null) {
				// Strings go through the string helper, while numbers go through mJsonFormatAttr
				// as their String.valueOf text, such as "2.5".
				blnPreviousItem = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_PRID, this.PRID, blnPreviousItem);
			}
			
			if (this.Quantity != null) {
				blnPreviousItem = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_Quantity, String.valueOf(this.Quantity), blnPreviousItem);
			}
			
			if (this.Dispatched != null) {
				blnPreviousItem = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_Dispatched, String.valueOf(this.Dispatched), blnPreviousItem);
			}
			
			if (this.Description != null) {
				blnPreviousItem = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_Description, this.Description, blnPreviousItem);
			}
			
			if (this.Last7DaysUsed != null) {
				blnPreviousItem = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_Last7DaysUsed, String.valueOf(this.Last7DaysUsed), blnPreviousItem);
			}

			if (this.Last30DaysUsed != null) {
				blnPreviousItem = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_Last30DaysUsed, String.valueOf(this.Last30DaysUsed), blnPreviousItem);
			}

		}
		
		/**
		 * Only keys that are present overwrite fields, and absent keys keep the current values.
		 * getInt and getDouble throw JSONException when a value cannot be read as a number.
		 */
		protected void readJsonFields(JSONObject oEntity) throws JSONException, ParseException {

			if (oEntity.has(kNAME_OF_FLD_LocalID)) {
				this.LocalID = oEntity.getInt(kNAME_OF_FLD_LocalID);
			}
			
			if (oEntity.has(kNAME_OF_FLD_LocalSOID)) {
				this.LocalSOID = oEntity.getInt(kNAME_OF_FLD_LocalSOID);
			}
			
			if (oEntity.has(kNAME_OF_FLD_PRID)) {
				this.PRID = oEntity.getString(kNAME_OF_FLD_PRID);
			}
			
			if (oEntity.has(kNAME_OF_FLD_Quantity)) {
				this.Quantity = oEntity.getDouble(kNAME_OF_FLD_Quantity);
			}
			
			if (oEntity.has(kNAME_OF_FLD_Dispatched)) {
				this.Dispatched = oEntity.getDouble(kNAME_OF_FLD_Dispatched);
			}
			
			if (oEntity.has(kNAME_OF_FLD_Description)) {
				this.Description = oEntity.getString(kNAME_OF_FLD_Description);
			}
			
			if (oEntity.has(kNAME_OF_FLD_Last7DaysUsed)) {
				this.Last7DaysUsed = oEntity.getDouble(kNAME_OF_FLD_Last7DaysUsed);
			}

			if (oEntity.has(kNAME_OF_FLD_Last30DaysUsed)) {
				this.Last30DaysUsed = oEntity.getDouble(kNAME_OF_FLD_Last30DaysUsed);
			}

		}

		/**
		 * Returns a new object for the row with that id, or null when no row matches.
		 */
		public static cStockOrderPart_Table LoadByPKID(int intLocalID, SQLiteDatabase oDatabase) throws ParseException {
	    	
	    	return mLoadByPKID(
	    		oDatabase.query(
		    		kNAME_OF_TABLE,
		    		null,
		    		kNAME_OF_COL_LocalID + "=?",
		    		new String[] { String.valueOf(intLocalID) },
		    		null,
		    		null,
		    		kNAME_OF_COL_LocalID + " ASC"
		    	)
	    	);
	    	
	    }
	    
	    public static cStockOrderPart_Table LoadByPKID(int intLocalID, ContentResolver oContentResolver) throws ParseException {
	    	
	    	return mLoadByPKID(
	    		oContentResolver.query(
		    		kCONTENT_URI,
		    		null,
		    		kNAME_OF_COL_LocalID + "=?",
		    		new String[] { String.valueOf(intLocalID) },
		    		kNAME_OF_COL_LocalID + " ASC"
		    	)
	    	);
	    	
	    }
	    
	    /**
	     * Calls moveToFirst before any null check, so callers must pass a non-null cursor. On an
	     * empty cursor, isAfterLast is true and the result stays null.
	     */
	    private static cStockOrderPart_Table mLoadByPKID(Cursor oResultSet) throws ParseException {
	    	
	    	try {
	    		
	    		//Move to the first record
	    		oResultSet.moveToFirst();
	    		cStockOrderPart_Table oResult = null;
	    		
	    		//Check if we have any rows
	    		if (!oResultSet.isAfterLast()) {
	    			//Create a return object
	    			oResult = new cStockOrderPart_Table();
	    			oResult.loadFromCursor(oResultSet);
	    		}
	    		
	    		// The finally block also closes the cursor, so it is released even when
	    		// loadFromCursor throws.
	    		oResultSet.close();
	    		
	    		return oResult;
	    		
	    	} finally {
	    		
	    		if (oResultSet != null) { oResultSet.close(); }
	    		
	    	}
	    	
	    }
	    
	    /**
	     * Returns every row ordered by ascending _id; an empty table gives an empty list.
	     */
	    public static ArrayList<aDatabaseTable> LoadAll(SQLiteDatabase oDatabase) throws ParseException {
	    	
	    	return LoadAll(
	    		oDatabase.query(
		    		kNAME_OF_TABLE,
		    		null,
		    		null,
		    		null,
		    		null,
		    		null,
		    		kNAME_OF_COL_LocalID + " ASC"
		    	)
	    	);
	    	
	    }
	    
	    /**
	     * The list is typed as the base class, so callers cast each element back to
	     * cStockOrderPart_Table.
	     */
	    public static ArrayList<aDatabaseTable> LoadAll(ContentResolver oContentResolver) throws ParseException {

	    	return LoadAll(
	    		oContentResolver.query(
		    		kCONTENT_URI,
		    		null,
		    		null,
		    		null,
		    		kNAME_OF_COL_LocalID + " ASC"
		    	)
	    	);
	    	
	    }
	    
	    /**
	     * Walks from the first row to past the last, creating one object per row; the cursor must
	     * be non-null, and it is closed on every exit path.
	     */
	    public static ArrayList<aDatabaseTable> LoadAll(Cursor oResultSet) throws ParseException {

	    	try {
	    		
	    		ArrayList<aDatabaseTable> oResult = new ArrayList<aDatabaseTable>();
	    		
	    		//Move to the first record
	    		oResultSet.moveToFirst();
	    		
	    		//Iterate through each class
	    		while (!oResultSet.isAfterLast()) {
	    			
	    			//Create a return object
	    			cStockOrderPart_Table oRow = new cStockOrderPart_Table();
	    			oRow.loadFromCursor(oResultSet);
	    			
	    			//Add to the Array List
	    			oResult.add(oRow);
	    			
	    			//Move to the next record
	    			oResultSet.moveToNext();
	    			
	    		}
	    		
	    		oResultSet.close();
	    		
	        	return oResult;
	    		
	    	} finally {
	    		
	    		if (oResultSet != null) { oResultSet.close(); }
	    		
	    	}

	    }
	    
	    /**
		 * Create this package's table in the database if it doesn't exist,
		 * otherwise add any missing columns
		 * 
		 * @param oDatabase
		 */
		protected static void CreateTableIfMissing(SQLiteDatabase oDatabase) {
			
			//Check its existence
			Cursor oCursor = null;
			
			// Queries sqlite_master for a table with this exact name; a count of 0 means the table
			// must be created.
			try {
				
				oCursor = oDatabase.rawQuery(
					"SELECT DISTINCT tbl_name FROM sqlite_master WHERE type='table' AND tbl_name = ?",
					new String[] { kNAME_OF_TABLE }
				);      
				
				if (oCursor == null || oCursor.getCount() == 0) {
					
					Log.d(TAG, "Table does not exist");
		        	
					// Closed here before the cursor variable is reused or the DDL runs; the
					// finally block closes it again.
					if (oCursor != null) { oCursor.close(); }
					
		        	StringBuilder sbSQLQuery = new StringBuilder();
					sbSQLQuery.append("CREATE TABLE ");
					sbSQLQuery.append(kNAME_OF_TABLE);
					sbSQLQuery.append(" (");
	
					// The statement that results reads like "CREATE TABLE tbl_SOP_StockOrderPart
					// (_id INTEGER NOT NULL PRIMARY KEY , SOP_LocalSOID INTEGER NOT NULL ,
					// SOP_PRID TEXT  , …)".
					sbSQLQuery.append(kNAME_OF_COL_LocalID + " " + kTYPE_OF_COL_LocalID + " NOT NULL PRIMARY KEY ");
					sbSQLQuery.append(", ");
					// LocalSOID is the only column besides the key that is declared NOT NULL; all
					// the other columns accept NULL.
					sbSQLQuery.append(kNAME_OF_COL_LocalSOID + " " + kTYPE_OF_COL_LocalSOID + " NOT NULL ");
					sbSQLQuery.append(", ");
					sbSQLQuery.append(kNAME_OF_COL_PRID + " " + kTYPE_OF_COL_PRID + "  ");
					sbSQLQuery.append(", ");
					sbSQLQuery.append(kNAME_OF_COL_Quantity + " " + kTYPE_OF_COL_Quantity + "  ");
					sbSQLQuery.append(", ");
					sbSQLQuery.append(kNAME_OF_COL_Dispatched + " " + kTYPE_OF_COL_Dispatched + "  ");
					sbSQLQuery.append(", ");
					sbSQLQuery.append(kNAME_OF_COL_Description + " " + kTYPE_OF_COL_Description + "  ");
					sbSQLQuery.append(", ");
					sbSQLQuery.append(kNAME_OF_COL_Last7DaysUsed + " " + kTYPE_OF_COL_Last7DaysUsed + "  ");
					sbSQLQuery.append(", ");
					sbSQLQuery.append(kNAME_OF_COL_Last30DaysUsed + " " + kTYPE_OF_COL_Last30DaysUsed + "  ");
					
					sbSQLQuery.append(")");
	
					oDatabase.execSQL(sbSQLQuery.toString());
					
		        } else {
		        	
		        	if (oCursor != null) { oCursor.close(); }
		        	
		        	//Test if the columns exist
					oCursor = oDatabase.rawQuery("PRAGMA table_info(" + kNAME_OF_TABLE + ")", null);
					
					if (oCursor != null && oCursor.getCount() > 0) {
						
						// The columns are handled in the same order as they appear in the CREATE
						// TABLE statement above.
						mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_LocalID, kTYPE_OF_COL_LocalID);
						
						mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_LocalSOID, kTYPE_OF_COL_LocalSOID);

						mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_PRID, kTYPE_OF_COL_PRID);
						
						mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Quantity, kTYPE_OF_COL_Quantity);
						
						mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Dispatched, kTYPE_OF_COL_Dispatched);
						
						mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Description, kTYPE_OF_COL_Description);
						
						mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Last7DaysUsed, kTYPE_OF_COL_Last7DaysUsed);

						mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Last30DaysUsed, kTYPE_OF_COL_Last30DaysUsed);

					}

				}
				
				
			} finally {
				
				if (oCursor != null) { oCursor.close(); }
				
			}
			
		}
	    
}
