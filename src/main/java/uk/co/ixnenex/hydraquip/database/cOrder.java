/*
 * Maps an order record between three forms: a row of the tbl_OR_Order SQLite table, an XML
 * element, and the public fields of this object. Rows come in through LoadFromCursor, which the
 * Cursor constructor, the instance LoadFromDatabase overloads and the static LoadByPKID and
 * LoadAll helpers all funnel into; XML comes in through the SAX callbacks startElement and
 * endElement. Data leaves through Serialize for XML, or through ToContentValues, which feeds
 * SaveToDatabase. Each database operation has an SQLiteDatabase form and a ContentResolver form
 * addressed by kCONTENT_URI, and both select rows by comparing Number with the _id column.
 * CreateTableIfMissing must run before other database calls on a fresh database, since it builds
 * the table or adds any of its columns that are absent.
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

public class cOrder extends aDatabaseTable implements I_XMLElement 
{
	/**
	 * Tag for Log output; only CreateTableIfMissing logs with it.
	 */
	private static final String TAG = "cOrder";

	// DATABASE TABLE
	public static final String kNAME_OF_TABLE = "tbl_OR_Order";
	/**
	 * The order number is stored in BaseColumns._ID ("_id"), so every WHERE clause and every "_id
	 * ASC" sort in this class works on the order number; because that column is declared TEXT,
	 * sorting is by text, so "10" comes before "9".
	 */
	public static final String kNAME_OF_COL_Number = BaseColumns._ID;
	/**
	 * Built by appending the table name to the base URI; every ContentResolver overload in this
	 * class queries, updates, inserts or deletes through this single URI.
	 */
	public static final Uri kCONTENT_URI = Uri.withAppendedPath(kBASE_URI,kNAME_OF_TABLE);
	public static final String kNAME_OF_COL_CreatedDate = "OR_CreatedDate";
	public static final String kNAME_OF_COL_Status = "OR_Status";
	public static final String kNAME_OF_COL_ReceiveDate = "OR_ReceiveDate";
	public static final String kNAME_OF_COL_DeliveryType = "OR_DeliveryType";
	public static final String kNAME_OF_COL_ContactName = "OR_ContactName";
	public static final String kNAME_OF_COL_Address1 = "OR_Address1";
	public static final String kNAME_OF_COL_Address2 = "OR_Address2";
	public static final String kNAME_OF_COL_Address3 = "OR_Address3";
	public static final String kNAME_OF_COL_Address4 = "OR_Address4";
	public static final String kNAME_OF_COL_PostCode = "OR_PostCode";
	public static final String kNAME_OF_COL_Country = "OR_Country";
	/**
	 * These type names are used both in the CREATE TABLE statement and when adding missing columns
	 * to an existing table, so a change here affects both paths.
	 */
	private static final String kTYPE_OF_COL_Number = "TEXT";
	private static final String kTYPE_OF_COL_CreatedDate = "TEXT";
	private static final String kTYPE_OF_COL_Status = "TEXT";
	private static final String kTYPE_OF_COL_ReceiveDate = "TEXT";
	/**
	 * DeliveryType is the only INTEGER column, matching the int field and the getInt read in
	 * LoadFromCursor.
	 */
	private static final String kTYPE_OF_COL_DeliveryType = "INTEGER";
	private static final String kTYPE_OF_COL_ContactName = "TEXT";
	private static final String kTYPE_OF_COL_Address1 = "TEXT";
	private static final String kTYPE_OF_COL_Address2 = "TEXT";
	private static final String kTYPE_OF_COL_Address3 = "TEXT";
	private static final String kTYPE_OF_COL_Address4 = "TEXT";
	private static final String kTYPE_OF_COL_PostCode = "TEXT";
	private static final String kTYPE_OF_COL_Country = "TEXT";

	// XML
	public static final String XML_GROUP_ELEMENT_NAME = "orders";
	/**
	 * The XML attribute and child-element names equal the column names except for the number,
	 * which is "OR_Number" in XML but "_id" in the table.
	 */
	public static final String XML_ELEMENT_NAME = "order";
	public static final String kXML_Number = "OR_Number";
	public static final String kXML_CreatedDate = "OR_CreatedDate";
	public static final String kXML_Status = "OR_Status";
	public static final String kXML_ReceiveDate = "OR_ReceiveDate";
	public static final String kXML_DeliveryType = "OR_DeliveryType";
	public static final String kXML_ContactName = "OR_ContactName";
	public static final String kXML_Address1 = "OR_Address1";
	public static final String kXML_Address2 = "OR_Address2";
	public static final String kXML_Address3 = "OR_Address3";
	public static final String kXML_Address4 = "OR_Address4";
	public static final String kXML_PostCode = "OR_PostCode";
	public static final String kXML_Country = "OR_Country";

	// CLASS VARIABLES
	public String Number = null;
	public String CreatedDate = null;
	public String Status = null;
	public String ReceiveDate = null;
	/**
	 * Zero is both the default and the value LoadFromCursor sets when the column is absent or
	 * NULL.
	 */
	public int DeliveryType = 0;
	public String ContactName = null;
	public String Address1 = null;
	public String Address2 = null;
	public String Address3 = null;
	public String Address4 = null;
	public String PostCode = null;
	public String Country = null;

	// CONSTRUCTOR
	public cOrder()
	{
	}
	
	// CONSTRUCTOR
	public cOrder(Cursor oCursor) throws ParseException
	{
		// Reads whatever row the cursor is currently on, so the caller must position the cursor
		// first; nothing here moves it.
		this();
		LoadFromCursor(oCursor);
	}

	// XML SERIALIZER
	public void Serialize(XmlSerializer oXmlSerializer) throws IllegalArgumentException, IllegalStateException, IOException
	{
		// Every field is written as an attribute of a single element with no child elements, so a
		// parser only needs startElement to read it back; null strings become "", so after a round
		// trip a null field comes back as an empty string rather than null.
		oXmlSerializer.startTag("",XML_ELEMENT_NAME);// START TAG
		if(Number == null)
			oXmlSerializer.attribute("",kXML_Number,"");
		else
			oXmlSerializer.attribute("",kXML_Number,Number);
		if(CreatedDate == null)
			oXmlSerializer.attribute("",kXML_CreatedDate,"");
		else
			oXmlSerializer.attribute("",kXML_CreatedDate,CreatedDate);
		if(Status == null)
			oXmlSerializer.attribute("",kXML_Status,"");
		else
			oXmlSerializer.attribute("",kXML_Status,Status);
		if(ReceiveDate == null)
			oXmlSerializer.attribute("",kXML_ReceiveDate,"");
		else
			oXmlSerializer.attribute("",kXML_ReceiveDate,ReceiveDate);
		// Always written as a decimal string, for example 3 becomes "3", so parseInt on the
		// reading side gets a number from this writer.
		oXmlSerializer.attribute("",kXML_DeliveryType,String.valueOf(DeliveryType));
		if(ContactName == null)
			oXmlSerializer.attribute("",kXML_ContactName,"");
		else
			oXmlSerializer.attribute("",kXML_ContactName,ContactName);
		if(Address1 == null)
			oXmlSerializer.attribute("",kXML_Address1,"");
		else
			oXmlSerializer.attribute("",kXML_Address1,Address1);
		if(Address2 == null)
			oXmlSerializer.attribute("",kXML_Address2,"");
		else
			oXmlSerializer.attribute("",kXML_Address2,Address2);
		if(Address3 == null)
			oXmlSerializer.attribute("",kXML_Address3,"");
		else
			oXmlSerializer.attribute("",kXML_Address3,Address3);
		if(Address4 == null)
			oXmlSerializer.attribute("",kXML_Address4,"");
		else
			oXmlSerializer.attribute("",kXML_Address4,Address4);
		if(PostCode == null)
			oXmlSerializer.attribute("",kXML_PostCode,"");
		else
			oXmlSerializer.attribute("",kXML_PostCode,PostCode);
		if(Country == null)
			oXmlSerializer.attribute("",kXML_Country,"");
		else
			oXmlSerializer.attribute("",kXML_Country,Country);
		oXmlSerializer.endTag("",XML_ELEMENT_NAME);// END TAG
	}

	@Override public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
	{
		// The element name is compared case-insensitively. An attribute that is missing leaves its
		// field unchanged, so parsing into an already loaded object merges values instead of
		// clearing them.
		if (localName.equalsIgnoreCase(XML_ELEMENT_NAME))
		{
			// Attributes
			if (attributes.getValue(kXML_Number)!=null)
				this.Number = attributes.getValue(kXML_Number);
			if (attributes.getValue(kXML_CreatedDate)!=null)
				this.CreatedDate = attributes.getValue(kXML_CreatedDate);
			if (attributes.getValue(kXML_Status)!=null)
				this.Status = attributes.getValue(kXML_Status);
			if (attributes.getValue(kXML_ReceiveDate)!=null)
				this.ReceiveDate = attributes.getValue(kXML_ReceiveDate);
			if (attributes.getValue(kXML_DeliveryType)!=null)
				this.DeliveryType = Integer.parseInt(attributes.getValue(kXML_DeliveryType));
			if (attributes.getValue(kXML_ContactName)!=null)
				this.ContactName = attributes.getValue(kXML_ContactName);
			if (attributes.getValue(kXML_Address1)!=null)
				this.Address1 = attributes.getValue(kXML_Address1);
			if (attributes.getValue(kXML_Address2)!=null)
				this.Address2 = attributes.getValue(kXML_Address2);
			if (attributes.getValue(kXML_Address3)!=null)
				this.Address3 = attributes.getValue(kXML_Address3);
			if (attributes.getValue(kXML_Address4)!=null)
				this.Address4 = attributes.getValue(kXML_Address4);
			if (attributes.getValue(kXML_PostCode)!=null)
				this.PostCode = attributes.getValue(kXML_PostCode);
			if (attributes.getValue(kXML_Country)!=null)
				this.Country = attributes.getValue(kXML_Country);
		}
	}
	/**
	 * Element text is taken from the strValue argument of the four-argument endElement, so nothing
	 * is collected here.
	 */
	@Override public void characters(char[] ch, int start, int length) throws SAXException 
	{

	}
	@Override public void endElement(String uri, String localName, String qName, String strValue) throws SAXException 
	{
		// Handles the child-element form, such as an OR_Status element with its value as text, as
		// an alternative to attributes; the closing tag of the order element itself is skipped.
		if (!localName.equalsIgnoreCase(XML_ELEMENT_NAME))
		{
			// Empty or null text is ignored, so the field keeps the value it already had, possibly
			// one set earlier from an attribute.
			if (!TextUtils.isEmpty(strValue))
			{
				if (localName.equalsIgnoreCase(kXML_Number))
					this.Number = strValue;
				if (localName.equalsIgnoreCase(kXML_CreatedDate))
					this.CreatedDate = strValue;
				if (localName.equalsIgnoreCase(kXML_Status))
					this.Status = strValue;
				if (localName.equalsIgnoreCase(kXML_ReceiveDate))
					this.ReceiveDate = strValue;
				if (localName.equalsIgnoreCase(kXML_DeliveryType))
					this.DeliveryType = Integer.parseInt(strValue);
				if (localName.equalsIgnoreCase(kXML_ContactName))
					this.ContactName = strValue;
				if (localName.equalsIgnoreCase(kXML_Address1))
					this.Address1 = strValue;
				if (localName.equalsIgnoreCase(kXML_Address2))
					this.Address2 = strValue;
				if (localName.equalsIgnoreCase(kXML_Address3))
					this.Address3 = strValue;
				if (localName.equalsIgnoreCase(kXML_Address4))
					this.Address4 = strValue;
				if (localName.equalsIgnoreCase(kXML_PostCode))
					this.PostCode = strValue;
				if (localName.equalsIgnoreCase(kXML_Country))
					this.Country = strValue;
			}
		}
	}
	/**
	 * The three-argument form is not used to set any fields.
	 */
	@Override public void endElement(String uri, String localName, String qName) throws SAXException 
	{

	}

	// LOAD FROM CURSOR (CONSTRUCTOR)
	public void LoadFromCursor(Cursor oCursor) throws ParseException
	{
		// Each column is read only when it is in the cursor's projection and not NULL; otherwise
		// the field is reset to null, or 0 for DeliveryType. Unlike XML parsing, this overwrites
		// every field. The getColumnIndex check comes first, so getColumnIndexOrThrow never throws
		// here.
		if (oCursor.getColumnIndex(kNAME_OF_COL_Number)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Number)))
			this.Number = (oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Number)));
		else
			this.Number = null;
		if (oCursor.getColumnIndex(kNAME_OF_COL_CreatedDate)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_CreatedDate)))
			this.CreatedDate = (oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_CreatedDate)));
		else
			this.CreatedDate = null;
		if (oCursor.getColumnIndex(kNAME_OF_COL_Status)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Status)))
			this.Status = (oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Status)));
		else
			this.Status = null;
		if (oCursor.getColumnIndex(kNAME_OF_COL_ReceiveDate)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ReceiveDate)))
			this.ReceiveDate = (oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ReceiveDate)));
		else
			this.ReceiveDate = null;
		// A NULL or missing DeliveryType becomes 0, so 0 can mean either "stored as 0" or "not
		// stored".
		if (oCursor.getColumnIndex(kNAME_OF_COL_DeliveryType)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_DeliveryType)))
			this.DeliveryType = (oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_DeliveryType)));
		else
			this.DeliveryType = 0;
		if (oCursor.getColumnIndex(kNAME_OF_COL_ContactName)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ContactName)))
			this.ContactName = (oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ContactName)));
		else
			this.ContactName = null;
		if (oCursor.getColumnIndex(kNAME_OF_COL_Address1)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Address1)))
			this.Address1 = (oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Address1)));
		else
			this.Address1 = null;
		if (oCursor.getColumnIndex(kNAME_OF_COL_Address2)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Address2)))
			this.Address2 = (oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Address2)));
		else
			this.Address2 = null;
		if (oCursor.getColumnIndex(kNAME_OF_COL_Address3)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Address3)))
			this.Address3 = (oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Address3)));
		else
			this.Address3 = null;
		if (oCursor.getColumnIndex(kNAME_OF_COL_Address4)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Address4)))
			this.Address4 = (oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Address4)));
		else
			this.Address4 = null;
		if (oCursor.getColumnIndex(kNAME_OF_COL_PostCode)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_PostCode)))
			this.PostCode = (oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_PostCode)));
		else
			this.PostCode = null;
		if (oCursor.getColumnIndex(kNAME_OF_COL_Country)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Country)))
			this.Country = (oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Country)));
		else
			this.Country = null;
	}
	
	// DATABASE ADDUPDATE
	protected boolean SaveToDatabase(SQLiteDatabase oDatabase)
	{
		// UPDATE FIRST
		ContentValues oContentValues = ToContentValues();
		// Works as an upsert: it first updates the row whose _id equals Number, and inserts only
		// if no row was updated. For example, a new order "A1" updates 0 rows, so it is inserted;
		// saving it again updates 1 row. String.valueOf turns a null Number into the text "null",
		// which matches a row whose _id is the text "null", not a NULL key.
		if(oDatabase.updateWithOnConflict(kNAME_OF_TABLE,oContentValues,kNAME_OF_COL_Number+"=?",new String[] { String.valueOf(Number) },SQLiteDatabase.CONFLICT_IGNORE)>=1)
			return true;
		// THEN INSERT IF UPDATE FAILED
		else if(oDatabase.insert(kNAME_OF_TABLE, null, oContentValues)>0)
			return true;
		// ERROR
		else
			return false;
	}
	
	// DATABASE ADDUPDATE (ContentResolver)
	public boolean SaveToDatabase(ContentResolver oContentResolver)
	{
		// UPDATE FIRST
		ContentValues oContentValues = ToContentValues();
		// Uses the same update-then-insert order through the content provider, where success on
		// insert is judged by the provider returning a non-null row Uri.
		if(oContentResolver.update(kCONTENT_URI,	// Uri 
								   oContentValues, 	// Values to prepare
								   kNAME_OF_COL_Number+"=?",// WHERE clause
								   new String[]{String.valueOf(this.Number)})
						>=1)
			return true;
		// THEN INSERT IF UPDATE FAILED
		else if(oContentResolver.insert(kCONTENT_URI,oContentValues)!=null)
			return true;
		// ERROR
		else
			return false;
	}
	
	// INTERNAL ToContentValues
	protected ContentValues ToContentValues()
	{
		// Every column is always present, with nulls stored explicitly as NULL, so an update
		// clears the columns of null fields instead of leaving old values in place.
		ContentValues oContentValues = new ContentValues();
		if(this.Number == null)
			oContentValues.putNull(kNAME_OF_COL_Number);
		else
			oContentValues.put(kNAME_OF_COL_Number, this.Number);
		if(this.CreatedDate == null)
			oContentValues.putNull(kNAME_OF_COL_CreatedDate);
		else
			oContentValues.put(kNAME_OF_COL_CreatedDate, this.CreatedDate);
		if(this.Status == null)
			oContentValues.putNull(kNAME_OF_COL_Status);
		else
			oContentValues.put(kNAME_OF_COL_Status, this.Status);
		if(this.ReceiveDate == null)
			oContentValues.putNull(kNAME_OF_COL_ReceiveDate);
		else
			oContentValues.put(kNAME_OF_COL_ReceiveDate, this.ReceiveDate);
		// DeliveryType has no null case, so 0 is written when it was never set.
		oContentValues.put(kNAME_OF_COL_DeliveryType, this.DeliveryType);
		if(this.ContactName == null)
			oContentValues.putNull(kNAME_OF_COL_ContactName);
		else
			oContentValues.put(kNAME_OF_COL_ContactName, this.ContactName);
		if(this.Address1 == null)
			oContentValues.putNull(kNAME_OF_COL_Address1);
		else
			oContentValues.put(kNAME_OF_COL_Address1, this.Address1);
		if(this.Address2 == null)
			oContentValues.putNull(kNAME_OF_COL_Address2);
		else
			oContentValues.put(kNAME_OF_COL_Address2, this.Address2);
		if(this.Address3 == null)
			oContentValues.putNull(kNAME_OF_COL_Address3);
		else
			oContentValues.put(kNAME_OF_COL_Address3, this.Address3);
		if(this.Address4 == null)
			oContentValues.putNull(kNAME_OF_COL_Address4);
		else
			oContentValues.put(kNAME_OF_COL_Address4, this.Address4);
		if(this.PostCode == null)
			oContentValues.putNull(kNAME_OF_COL_PostCode);
		else
			oContentValues.put(kNAME_OF_COL_PostCode, this.PostCode);
		if(this.Country == null)
			oContentValues.putNull(kNAME_OF_COL_Country);
		else
			oContentValues.put(kNAME_OF_COL_Country, this.Country);
		return oContentValues;
	}
	
	//DATABASE DELETE
	protected boolean DeleteFromDatabase(SQLiteDatabase oDatabase)
	{
		// Returns true when at least one row with this Number was removed; false when nothing
		// matched.
		return (oDatabase.delete(kNAME_OF_TABLE,kNAME_OF_COL_Number+"=?",new String[] { String.valueOf(Number) })>0);
	}


	//DATABASE DELETE (ContentResolver)
	public boolean DeleteFromDatabase(ContentResolver oContentResolver)
	{
		return (oContentResolver.delete(kCONTENT_URI,kNAME_OF_COL_Number+"=?",new String[] { String.valueOf(Number) })>0);

	}
	
	//DATABASE LOAD
	protected boolean LoadFromDatabase(SQLiteDatabase oDatabase) throws ParseException
	{
		// Queries all columns for the current Number and hands the cursor to the Cursor overload,
		// which loads the first row and closes the cursor.
		return LoadFromDatabase(oDatabase.query(kNAME_OF_TABLE, null, kNAME_OF_COL_Number+"=?", new String[] { String.valueOf(this.Number) }, null, null, null));
	}
	
	//DATABASE LOAD (ContentResolver)
	public boolean LoadFromDatabase(ContentResolver oContentResolver) throws ParseException
	{
		return LoadFromDatabase(oContentResolver.query(kCONTENT_URI,	// Uri 
								   null,  							// Projection (columns to return)
								   kNAME_OF_COL_Number+"=?",	// WHERE
								   new String[]{String.valueOf(this.Number)}, // WHERE arguments
								   null));							// ORDER BY
	}
	
	//DATABASE LOAD (ContentResolver) from pk
	public boolean LoadFromDatabase(String pk,ContentResolver oContentResolver) throws ParseException
	{
		// Number is set before the query, so if no row matches, the object keeps the new key while
		// its other fields keep their previous values.
		this.Number = pk; 
			
		// Unlike the overload above, this query sorts by _id, so the first matching row is chosen
		// by text order if several rows share the key.
		return LoadFromDatabase(oContentResolver.query(kCONTENT_URI,	// Uri 
								   null,  											// Projection (columns to return)
								   kNAME_OF_COL_Number+"=?",	// WHERE
								   new String[]{String.valueOf(pk)}, // WHERE arguments
								   BaseColumns._ID+" ASC"));							// ORDER BY
	}
	
	//INTERNAL LOAD FROM CURSOR
	protected boolean LoadFromDatabase(Cursor oCursor) throws ParseException
	{
		try
		{
			// Returns false for a null or empty cursor without touching any field; when rows
			// exist, only the first row is loaded.
			if (oCursor==null || oCursor.getCount() == 0) 
				return false;
			oCursor.moveToFirst(); 
			if (oCursor.isAfterLast()) 
				return false;
			LoadFromCursor(oCursor);
			// The finally block also closes the cursor on every exit, including the early returns
			// and any exception thrown by LoadFromCursor.
			oCursor.close();
			return true;		
		}
		finally
		{
			if (oCursor!=null) 
				oCursor.close();
		}
	}

	// DATABASE LOAD BY PRIMARY KEY
	public static cOrder LoadByPKID(String pk, SQLiteDatabase oDatabase) throws ParseException
	{
		// Returns a newly built order, or null when no row has this key; unlike the instance
		// LoadFromDatabase methods, it leaves any existing object unchanged.
		return mLoadByPKID(oDatabase.query(kNAME_OF_TABLE, // table name
				null, // columns to return
				  kNAME_OF_COL_Number+"=?",	// WHERE
				  new String[]{String.valueOf(pk)}, // WHERE arguments
				  null, // GROUP BY
				  null, // HAVING
				  BaseColumns._ID+" ASC")); // SORT
	}

	// DATABASE LOAD BY PRIMARY KEY (ContentResolver)
	public static cOrder LoadByPKID(String pk, ContentResolver oContentResolver) throws ParseException
	{
		return mLoadByPKID(oContentResolver.query(kCONTENT_URI,	// Uri
				null,  											// Projection (columns to return)
				kNAME_OF_COL_Number+"=?",	// WHERE
				new String[]{String.valueOf(pk)}, // WHERE arguments
				BaseColumns._ID+" ASC"));							// ORDER BY
	}

	// INTERNAL LOAD FROM CURSOR
	private static cOrder mLoadByPKID(Cursor cursor) throws ParseException
	{
		try
		{
			// The cursor is not checked for null before this call; if no row matches, moveToFirst
			// leaves it after the last row and null is returned.
			cursor.moveToFirst(); 
			if (cursor.isAfterLast()) 
			{
				return null;
			}
			else
			{
				// Only the first row is used, so if several rows match, the lowest _id in text
				// order wins.
				cOrder temp = new cOrder();
				temp.LoadFromCursor(cursor);
				cursor.close();
				return temp;
			}
		}
		finally
		{
			// Closes the cursor on every exit, including when LoadFromCursor throws.
			if (cursor!=null) 
				cursor.close();
		}
	}

	
	// DATABASE LOAD ALL
	public static ArrayList<cOrder> LoadAll(SQLiteDatabase oDatabase) throws ParseException
	{
		// Loads every row of the table sorted by _id as text, with all columns, so every field is
		// set by LoadFromCursor.
		return LoadAll(oDatabase.query(kNAME_OF_TABLE, // table name
				null, // columns to return
				null,	// WHERE
				null, // WHERE arguments
				null, // GROUP BY
				null, // HAVING
				BaseColumns._ID+" ASC")); // SORT
	}

	// DATABASE LOAD ALL (ContentResolver)
	public static ArrayList<cOrder> LoadAll(ContentResolver oContentResolver) throws ParseException
	{
		return LoadAll(oContentResolver.query(kCONTENT_URI, // Uri
				null,  											// Projection (columns to return)
				null,	// WHERE
				null, // WHERE arguments
				BaseColumns._ID+" ASC"));							// ORDER BY
	}

	// INTERNAL LOAD ALL FROM CURSOR
	public static ArrayList<cOrder> LoadAll(Cursor cursor) throws ParseException
	{
		try
		{ 
			// An empty cursor gives an empty list, never null, because moveToFirst on no rows
			// leaves the cursor after the last row and the loop does not run.
			ArrayList<cOrder> temp = new ArrayList<cOrder>();
			cursor.moveToFirst(); 
			while(!cursor.isAfterLast())
			{
				// A new object is built for each row, so the list never shares instances between
				// rows; rows are added in the cursor's order.
				cOrder cur = new cOrder();
				cur.LoadFromCursor(cursor);
				temp.add(cur);
				cursor.moveToNext();
			}
			cursor.close();
			return temp;
		}
		finally
		{
			// Closes the cursor even if loading a row throws part way, in which case no list is
			// returned.
			if (cursor!=null) 
				cursor.close();
		}
	}
	
	// DATABASE TABLE CREATION IF MISSING
	protected static void CreateTableIfMissing(SQLiteDatabase oDatabase)
	{
		Cursor oCursor = null;
		try
		{
			// CHECK IF TABLE EXISTS
			oCursor = oDatabase.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE type='table' AND tbl_name = ?",new String[] {kNAME_OF_TABLE});
			if (oCursor==null || oCursor.getCount()==0)
			{
				Log.d(TAG,"Table does not exist");
				// The lookup cursor is closed here because the variable is reused below, and the
				// finally block only closes the last cursor assigned to it.
				if (oCursor!=null) 
					oCursor.close();
				// Column order and types come from the constants above; only the number column
				// gets a constraint, PRIMARY KEY.
				oDatabase.execSQL("CREATE TABLE "+kNAME_OF_TABLE+" ("+
										kNAME_OF_COL_Number+" "+kTYPE_OF_COL_Number+" PRIMARY KEY , "+
										kNAME_OF_COL_CreatedDate+" "+kTYPE_OF_COL_CreatedDate+", "+
										kNAME_OF_COL_Status+" "+kTYPE_OF_COL_Status+", "+
										kNAME_OF_COL_ReceiveDate+" "+kTYPE_OF_COL_ReceiveDate+", "+
										kNAME_OF_COL_DeliveryType+" "+kTYPE_OF_COL_DeliveryType+", "+
										kNAME_OF_COL_ContactName+" "+kTYPE_OF_COL_ContactName+", "+
										kNAME_OF_COL_Address1+" "+kTYPE_OF_COL_Address1+", "+
										kNAME_OF_COL_Address2+" "+kTYPE_OF_COL_Address2+", "+
										kNAME_OF_COL_Address3+" "+kTYPE_OF_COL_Address3+", "+
										kNAME_OF_COL_Address4+" "+kTYPE_OF_COL_Address4+", "+
										kNAME_OF_COL_PostCode+" "+kTYPE_OF_COL_PostCode+", "+
										kNAME_OF_COL_Country+" "+kTYPE_OF_COL_Country+")");
			}
			else
			{
				if (oCursor!=null) 
					oCursor.close();
				// CHECK IF TABLE COLUMNS EXISTS AND CREATE IF MISSING

				oCursor = oDatabase.rawQuery("PRAGMA table_info("+kNAME_OF_TABLE+")",null);
				if (oCursor!=null && oCursor.getCount() > 0)
				{
					// Each call gets the same table_info cursor, together with the table name and
					// one column's name and declared type, in the same order as the CREATE TABLE
					// statement.
					mCreateColumnIfMissing(oDatabase,oCursor,kNAME_OF_TABLE,kNAME_OF_COL_Number,kTYPE_OF_COL_Number);
					mCreateColumnIfMissing(oDatabase,oCursor,kNAME_OF_TABLE,kNAME_OF_COL_CreatedDate,kTYPE_OF_COL_CreatedDate);
					mCreateColumnIfMissing(oDatabase,oCursor,kNAME_OF_TABLE,kNAME_OF_COL_Status,kTYPE_OF_COL_Status);
					mCreateColumnIfMissing(oDatabase,oCursor,kNAME_OF_TABLE,kNAME_OF_COL_ReceiveDate,kTYPE_OF_COL_ReceiveDate);
					mCreateColumnIfMissing(oDatabase,oCursor,kNAME_OF_TABLE,kNAME_OF_COL_DeliveryType,kTYPE_OF_COL_DeliveryType);
					mCreateColumnIfMissing(oDatabase,oCursor,kNAME_OF_TABLE,kNAME_OF_COL_ContactName,kTYPE_OF_COL_ContactName);
					mCreateColumnIfMissing(oDatabase,oCursor,kNAME_OF_TABLE,kNAME_OF_COL_Address1,kTYPE_OF_COL_Address1);
					mCreateColumnIfMissing(oDatabase,oCursor,kNAME_OF_TABLE,kNAME_OF_COL_Address2,kTYPE_OF_COL_Address2);
					mCreateColumnIfMissing(oDatabase,oCursor,kNAME_OF_TABLE,kNAME_OF_COL_Address3,kTYPE_OF_COL_Address3);
					mCreateColumnIfMissing(oDatabase,oCursor,kNAME_OF_TABLE,kNAME_OF_COL_Address4,kTYPE_OF_COL_Address4);
					mCreateColumnIfMissing(oDatabase,oCursor,kNAME_OF_TABLE,kNAME_OF_COL_PostCode,kTYPE_OF_COL_PostCode);
					mCreateColumnIfMissing(oDatabase,oCursor,kNAME_OF_TABLE,kNAME_OF_COL_Country,kTYPE_OF_COL_Country);
				}
			}
		}
		finally
		{
			// Closes whichever cursor is still held, whether the table was created, its columns
			// were checked, or a statement threw.
			if (oCursor!=null)
				oCursor.close();
		}
	}


}
