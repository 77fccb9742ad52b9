/*
 * Carries one order-product record between a database row, public fields and an XML element. Rows
 * come in through a Cursor (LoadFromCursor), and XML comes in through SAX callbacks. Those
 * callbacks take either attributes on the orderproduct element or child elements holding text.
 * Data leaves through Serialize for XML or ToContentValues for writes. Keyed save, delete and load
 * all match on the Number column, through either a raw SQLiteDatabase or a ContentResolver.
 * CreateTableIfMissing builds the table, or adds absent columns, before the other database methods
 * use it.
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

/**
 * Public fields hold the record state that every load method overwrites and every save, delete or
 * serialize reads.
 */
public class cOrderProduct extends aDatabaseTable implements I_XMLElement
{

	private static final String TAG = "cOrderProduct";
	
	public static final String XML_GROUP_ELEMENT_NAME 	    = "orderproducts";
	public static final String XML_ELEMENT_NAME 		    = "orderproduct";	

	public static final String kNAME_OF_TABLE 			= "tbl_OP_OrderProduct";
	/**
	 * Built by appending the table name to the base URI; every ContentResolver overload here
	 * targets this URI.
	 */
	public static final Uri kCONTENT_URI 				= aDatabaseTable.kBASE_URI.buildUpon().appendPath(kNAME_OF_TABLE).build(); 
	
	/**
	 * The key column reuses the BaseColumns _ID name but is created as TEXT PRIMARY KEY, so keys
	 * compare as text.
	 */
	public static final String kNAME_OF_COL_Number 		= BaseColumns._ID;
	public static final String kNAME_OF_COL_OrderNumber = "OP_OrderNumber";
	public static final String kNAME_OF_COL_ProductID 	= "OP_ProductID";
	public static final String kNAME_OF_COL_ProdQty 	= "OP_ProdQty";
	public static final String kNAME_OF_COL_SalesUnits 	= "OP_SalesUnits";
	public static final String kNAME_OF_COL_ProdDesc 	= "OP_ProdDesc";
	public static final String kNAME_OF_COL_ReceivedQty = "OP_ReceivedQty";

	/**
	 * XML names match the column names except the key, which is OP_Number in XML and _ID in the
	 * table.
	 */
	public static final String kXML_Number 			= "OP_Number"; 
	public static final String kXML_OrderNumber 	= "OP_OrderNumber";
	public static final String kXML_ProductID	    = "OP_ProductID";
	public static final String kXML_ProdQty 		= "OP_ProdQty";
	public static final String kXML_SalesUnits 		= "OP_SalesUnits";
	public static final String kXML_ProdDesc 		= "OP_ProdDesc";
	public static final String kXML_ReceivedQty 	= "OP_ReceivedQty";

	/**
	 * These SQL types feed both the CREATE TABLE statement and the per-column checks for older
	 * tables, so a new column needs an entry in both places.
	 */
	private static final String kTYPE_OF_COL_ProductID 			= "TEXT";
	private static final String kTYPE_OF_COL_Number 			= "TEXT";
	private static final String kTYPE_OF_COL_ProdQty			= "REAL";
	private static final String kTYPE_OF_COL_SalesUnits			= "TEXT";
	private static final String kTYPE_OF_COL_ProdDesc			= "TEXT";
	private static final String kTYPE_OF_COL_ReceivedQty        = "REAL";
	private static final String kTYPE_OF_COL_OrderNumber        = "TEXT";
	
	//*********************************************************
	// 
	// Data variables.
	//
	//*********************************************************
	
	public String Number = null;
	public String OrderNumber = null;
	public String ProductID = null;
	/**
	 * Quantities default to 0.0, and a missing or NULL column also loads as 0.0, so an absent
	 * quantity cannot be told apart from zero.
	 */
	public double ProdQty = 0.0;
	public String SalesUnits = null;
	public String ProdDesc = null;
	public double ReceivedQty = 0.0;


	//*********************************************************
	// 
	// cOrderProduct Constructors
	//
	//*********************************************************
	public cOrderProduct()
	{
	}
	
	/**
	 * The cursor must already sit on a row; only that row's columns are read, and the cursor is
	 * neither moved nor closed.
	 */
	public cOrderProduct(Cursor oCursor) throws ParseException
	{
		this();
		LoadFromCursor(oCursor);
	}
	

	//*********************************************************
	// 
	// I_XMLElement methods.
	//
	//*********************************************************

	@Override
	public void Serialize(XmlSerializer oXmlSerializer) throws IllegalArgumentException, IllegalStateException, IOException
	{
		oXmlSerializer.startTag("", XML_ELEMENT_NAME);

		// A null string field is written as an empty attribute, and reading it back through
		// startElement sets the field to an empty string rather than null.
		if(Number == null) oXmlSerializer.attribute("", kXML_Number, "");
		else oXmlSerializer.attribute("", kXML_Number, Number);

		if(OrderNumber == null) oXmlSerializer.attribute("", kXML_OrderNumber, "");
		else oXmlSerializer.attribute("", kXML_OrderNumber, OrderNumber);

		if(ProductID == null) oXmlSerializer.attribute("", kXML_ProductID, "");
		else oXmlSerializer.attribute("", kXML_ProductID, ProductID);

		// Doubles are written with String.valueOf, so 2.5 becomes "2.5" and 3 becomes "3.0"; both
		// parse back exactly with Double.parseDouble.
		oXmlSerializer.attribute("", kXML_ProdQty, String.valueOf(ProdQty));

		if(SalesUnits == null) oXmlSerializer.attribute("", kXML_SalesUnits, "");
		else oXmlSerializer.attribute("", kXML_SalesUnits, SalesUnits);

		if(ProdDesc == null) oXmlSerializer.attribute("", kXML_ProdDesc, "");
		else oXmlSerializer.attribute("", kXML_ProdDesc, ProdDesc);

		oXmlSerializer.attribute("", kXML_ReceivedQty, String.valueOf(ReceivedQty));

		oXmlSerializer.endTag("", XML_ELEMENT_NAME);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
	{
		// Matches the element name case-insensitively; any attribute that is absent leaves its
		// field at its current value. A quantity text that is not a number makes parseDouble throw
		// NumberFormatException, which is not a SAXException.
		if(localName.equalsIgnoreCase(XML_ELEMENT_NAME))
		{
			if(attributes.getValue(kXML_Number) != null) this.Number = attributes.getValue(kXML_Number);
			if(attributes.getValue(kXML_OrderNumber) != null) this.OrderNumber = attributes.getValue(kXML_OrderNumber);
			if(attributes.getValue(kXML_ProductID) != null) this.ProductID = attributes.getValue(kXML_ProductID);
			if(attributes.getValue(kXML_ProdQty) != null) this.ProdQty = Double.parseDouble(attributes.getValue(kXML_ProdQty));
			if(attributes.getValue(kXML_SalesUnits) != null) this.SalesUnits = attributes.getValue(kXML_SalesUnits);
			if(attributes.getValue(kXML_ProdDesc) != null) this.ProdDesc = attributes.getValue(kXML_ProdDesc);
			if(attributes.getValue(kXML_ReceivedQty) != null) this.ReceivedQty = Double.parseDouble(attributes.getValue(kXML_ReceivedQty));
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException
	{
	}
	
	/**
	 * Handles the form where each field is its own child element with text content; the enclosing
	 * orderproduct element itself is skipped here.
	 */
	@Override
	public void endElement(String uri, String localName, String name, String strValue) throws SAXException
	{
		if(! localName.equalsIgnoreCase(XML_ELEMENT_NAME))
		{
			// Empty or null text is ignored, so an empty child element keeps the field's previous
			// value instead of clearing it.
			if (!TextUtils.isEmpty(strValue))
			{
				if(localName.equalsIgnoreCase(kXML_Number)) this.Number = strValue;
				if(localName.equalsIgnoreCase(kXML_OrderNumber)) this.OrderNumber = strValue;
				if(localName.equalsIgnoreCase(kXML_ProductID)) this.ProductID = strValue;
				if(localName.equalsIgnoreCase(kXML_ProdQty)) this.ProdQty = Double.parseDouble(strValue);
				if(localName.equalsIgnoreCase(kXML_SalesUnits)) this.SalesUnits = strValue;
				if(localName.equalsIgnoreCase(kXML_ProdDesc)) this.ProdDesc = strValue;
				if(localName.equalsIgnoreCase(kXML_ReceivedQty)) this.ReceivedQty = Double.parseDouble(strValue);
			}
		}
	}
	
	//*********************************************************
	// 
	// cOrderProduct Load and save methods 
	//
	//*********************************************************
	
	public void LoadFromCursor(Cursor oCursor) throws ParseException
	{
		// getColumnIndex returns -1 when the column is not in the projection, so partial
		// projections load without error. A missing column or an SQL NULL gives null for strings
		// and 0.0 for doubles.
		if(oCursor.getColumnIndex(kNAME_OF_COL_Number) == -1 || oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Number))) this.Number = null;
		else this.Number = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Number));

		if(oCursor.getColumnIndex(kNAME_OF_COL_OrderNumber) == -1 || oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_OrderNumber))) this.OrderNumber = null;
		else this.OrderNumber = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_OrderNumber));

		if(oCursor.getColumnIndex(kNAME_OF_COL_ProductID) == -1 || oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ProductID))) this.ProductID = null;
		else this.ProductID = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ProductID));

		if(oCursor.getColumnIndex(kNAME_OF_COL_ProdQty) == -1 || oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ProdQty))) this.ProdQty = 0.0;
		else this.ProdQty = oCursor.getDouble(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ProdQty));

		if(oCursor.getColumnIndex(kNAME_OF_COL_SalesUnits) == -1 || oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_SalesUnits))) this.SalesUnits = null;
		else this.SalesUnits = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_SalesUnits));

		if(oCursor.getColumnIndex(kNAME_OF_COL_ProdDesc) == -1 || oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ProdDesc))) this.ProdDesc = null;
		else this.ProdDesc = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ProdDesc));

		if(oCursor.getColumnIndex(kNAME_OF_COL_ReceivedQty) == -1 || oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ReceivedQty))) this.ReceivedQty = 0.0;
		else this.ReceivedQty = oCursor.getDouble(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ReceivedQty));
	}
	

	@Override
	protected boolean SaveToDatabase(SQLiteDatabase oDatabase)
	{
		ContentValues oContentValues = ToContentValues();
		// Tries an update keyed on Number first and inserts only when no row matched. insert
		// returns -1 on failure, hence the > 0 test. When Number is null, String.valueOf turns it
		// into the text "null" in the where argument.
		return oDatabase.updateWithOnConflict(kNAME_OF_TABLE, oContentValues, kNAME_OF_COL_Number + "=?", new String[] {String.valueOf(this.Number)}, SQLiteDatabase.CONFLICT_IGNORE) >= 1 || oDatabase.insert(kNAME_OF_TABLE, null, oContentValues) > 0;
	}
	

	@Override
	public boolean SaveToDatabase(ContentResolver oContentResolver)
	{
		ContentValues oContentValues = ToContentValues();
		// Same update-then-insert order through the content provider; insert signals success by
		// returning a non-null row Uri.
		return oContentResolver.update(kCONTENT_URI, oContentValues, kNAME_OF_COL_Number + "=?", new String[] {String.valueOf(this.Number)}) >= 1 || oContentResolver.insert(kCONTENT_URI, oContentValues) != null;  
	}

	@Override
	protected ContentValues ToContentValues()
	{
		ContentValues oContentValues = new ContentValues();
		if(this.Number == null) oContentValues.putNull(kNAME_OF_COL_Number);
		else oContentValues.put(kNAME_OF_COL_Number, this.Number);
		
		if(this.OrderNumber == null) oContentValues.putNull(kNAME_OF_COL_OrderNumber);
		else oContentValues.put(kNAME_OF_COL_OrderNumber, this.OrderNumber);
		
		if(this.ProductID == null) oContentValues.putNull(kNAME_OF_COL_ProductID);
		else oContentValues.put(kNAME_OF_COL_ProductID, this.ProductID);

		oContentValues.put(kNAME_OF_COL_ProdQty, this.ProdQty);

		if(this.SalesUnits == null) oContentValues.putNull(kNAME_OF_COL_SalesUnits);
		else oContentValues.put(kNAME_OF_COL_SalesUnits, this.SalesUnits);

		if(this.ProdDesc == null) oContentValues.putNull(kNAME_OF_COL_ProdDesc);
		else oContentValues.put(kNAME_OF_COL_ProdDesc, this.ProdDesc);

		oContentValues.put(kNAME_OF_COL_ReceivedQty, this.ReceivedQty);

		return oContentValues;
	}

	@Override
	protected boolean DeleteFromDatabase(SQLiteDatabase oDatabase)
	{
		// True only when at least one row with this key was removed.
		return oDatabase.delete(kNAME_OF_TABLE, kNAME_OF_COL_Number + "=?", new String[] {String.valueOf(this.Number)}) > 0;
	}
	
	@Override
	public boolean DeleteFromDatabase(ContentResolver oContentResolver)
	{
		return oContentResolver.delete(kCONTENT_URI, kNAME_OF_COL_Number + "=?", new String[] {String.valueOf(this.Number)}) > 0;
	}

	@Override
	protected boolean LoadFromDatabase(SQLiteDatabase oDatabase) throws ParseException
	{
		// Queries all columns for the current Number; the Cursor overload loads the first row and
		// closes the cursor.
		return LoadFromDatabase(oDatabase.query(kNAME_OF_TABLE, null, kNAME_OF_COL_Number + "=?", new String[] {String.valueOf(this.Number)}, null, null, null));
	}	

	@Override
	public boolean LoadFromDatabase(ContentResolver oContentResolver) throws ParseException
	{
		// Same keyed lookup through the content provider with the provider's default sort order.
		return LoadFromDatabase(oContentResolver.query(kCONTENT_URI, null, kNAME_OF_COL_Number + "=?", new String[] {String.valueOf(this.Number)}, null));
	}

	public boolean LoadFromDatabase(String strNumber, ContentResolver oContentResolver) throws ParseException
	{
		// The key is stored before the query, so it stays set even when no row is found, and later
		// saves or deletes use it.
		this.Number = strNumber;
		return LoadFromDatabase(oContentResolver.query(kCONTENT_URI, null, kNAME_OF_COL_Number + "=?", new String[] {String.valueOf(strNumber)}, kNAME_OF_COL_Number + " ASC"));
	}
	
	/**
	 * Returns true only when the cursor has at least one row, after loading the first one. A null
	 * or empty cursor returns false and leaves every field unchanged, and the finally block closes
	 * the cursor on every path.
	 */
	protected boolean LoadFromDatabase(Cursor oCursor) throws ParseException
	{
		try
		{
			if(oCursor != null && oCursor.getCount() != 0)
			{
				oCursor.moveToFirst();
	
				if(!oCursor.isAfterLast()) 
				{
					LoadFromCursor(oCursor);
					oCursor.close();
					return true;
				}
			}
		}
		finally
		{
			if(oCursor != null) oCursor.close();
		}
		return false;
	}

	//*********************************************************
	// 
	// Static Methods
	//
	//*********************************************************
	public static cOrderProduct LoadByPKID(String strNumber, SQLiteDatabase oDatabase) throws ParseException
	{
		// Builds a fresh object instead of filling this one; returns null when no row has this
		// key.
		return mLoadByPKID(oDatabase.query(kNAME_OF_TABLE, null, kNAME_OF_COL_Number + "=?", new String[] {String.valueOf(strNumber)}, null, null, kNAME_OF_COL_Number + " ASC"));
	}

	public static cOrderProduct LoadByPKID(String strNumber, ContentResolver oContentResolver) throws ParseException
	{
		return mLoadByPKID(oContentResolver.query(kCONTENT_URI, null, kNAME_OF_COL_Number + "=?", new String[] {String.valueOf(strNumber)}, kNAME_OF_COL_Number + " ASC"));
	}
	
	/**
	 * Expects a non-null cursor because moveToFirst is called before any check. The object is
	 * created only when a first row exists, so an empty result gives null.
	 */
	private static cOrderProduct mLoadByPKID(Cursor oCursor) throws ParseException
	{
		cOrderProduct oObject = null;
		try
		{
			oCursor.moveToFirst();
	
			if(!oCursor.isAfterLast()) 
			{
				oObject = new cOrderProduct();
				oObject.LoadFromCursor(oCursor);
			}
			oCursor.close();
		}
		finally
		{
			if(oCursor != null) oCursor.close();
		}
		return oObject;
	}

	public static ArrayList<cOrderProduct> LoadAll(SQLiteDatabase oDatabase) throws ParseException
	{
		// Ordering by Number sorts the TEXT keys as text, so "10" comes before "9".
		return LoadAll(oDatabase.query(kNAME_OF_TABLE, null, null, null, null, null, kNAME_OF_COL_Number + " ASC"));
	}

	public static ArrayList<cOrderProduct> LoadAll(ContentResolver oContentResolver)  throws ParseException
	{
		return LoadAll(oContentResolver.query(kCONTENT_URI, null, null, null, kNAME_OF_COL_Number + " ASC"));
	}

	/**
	 * Walks every row from the first, making one object per row in cursor order. An empty cursor
	 * gives an empty list, and the cursor is closed before returning.
	 */
	public static ArrayList<cOrderProduct> LoadAll(Cursor oCursor) throws ParseException
	{
		ArrayList<cOrderProduct> oResult;
		try
		{
			oResult = new ArrayList<cOrderProduct>();
			oCursor.moveToFirst();
	
			while(!oCursor.isAfterLast()) 
			{
				// A new object per row is required because LoadFromCursor overwrites every field
				// of the object it is called on.
				cOrderProduct oObjects = new cOrderProduct();
				oObjects.LoadFromCursor(oCursor);
				oResult.add(oObjects);
				oCursor.moveToNext();
			}
			oCursor.close();
		}
		finally
		{
			if(oCursor != null) oCursor.close();
		}
		return oResult;
	}
	// - Creates the table if it does not exist, otherwise adds any missing columns.
	protected static void CreateTableIfMissing(SQLiteDatabase oDatabase)
	{
		Cursor oCursor = null;
		try
		{
			// - check that the table exists.
			oCursor = oDatabase.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE type='table' AND tbl_name = ?", new String[]{kNAME_OF_TABLE});
			try 
			{
				// An empty result from sqlite_master means the table is absent. The table is then
				// created with Number as its TEXT primary key and the remaining columns typed from
				// the constants above.
				if(oCursor == null || oCursor.getCount() == 0)
				{
					Log.d(TAG, "Table does not exist");
					// Closed here because the cursor variable is not reassigned on this path; the
					// finally blocks close it again.
					if(oCursor != null)	oCursor.close();
					
					oDatabase.execSQL(
						    "CREATE TABLE " + kNAME_OF_TABLE + " ("
							+ kNAME_OF_COL_Number + " " + kTYPE_OF_COL_Number + " PRIMARY KEY , "

                            + kNAME_OF_COL_OrderNumber + " " + kTYPE_OF_COL_OrderNumber + ", "
							+ kNAME_OF_COL_ProductID + " " + kTYPE_OF_COL_ProductID + ", "
							+ kNAME_OF_COL_ProdQty + " " + kTYPE_OF_COL_ProdQty + ", "
							+ kNAME_OF_COL_SalesUnits + " " + kTYPE_OF_COL_SalesUnits + ", "
							+ kNAME_OF_COL_ProdDesc + " " + kTYPE_OF_COL_ProdDesc + ", "
							+ kNAME_OF_COL_ReceivedQty + " " + kTYPE_OF_COL_ReceivedQty
							+ ")"
					);		    
				}
				else
				{
					oCursor.close();
					oCursor = oDatabase.rawQuery("PRAGMA table_info(" + kNAME_OF_TABLE + ")", null);
					if(oCursor != null && oCursor.getCount() > 0)
					{
						mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Number, kTYPE_OF_COL_Number);

						mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_OrderNumber, kTYPE_OF_COL_OrderNumber);
						mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_ProductID, kTYPE_OF_COL_ProductID);
						mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_ProdQty, kTYPE_OF_COL_ProdQty);
						mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_SalesUnits, kTYPE_OF_COL_SalesUnits);
						mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_ProdDesc, kTYPE_OF_COL_ProdDesc);
						mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_ReceivedQty, kTYPE_OF_COL_ReceivedQty);
					}
        		}
			}
			finally
			{
				if(oCursor != null)	oCursor.close();
			}
		}
		finally
		{
			if(oCursor != null)	oCursor.close();
		}	
	}
}
