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

public class cSubmittedCustomer extends aDatabaseTable implements I_XMLElement
{
	private static final String TAG = "cSubmittedCustomer";

	// Database Table Name
	public static final String kNAME_OF_TABLE = "tbl_SC_SubmittedCustomer";

	// Database Column Names
	public static final String kNAME_OF_COL_Number = "_id";
	public static final String kNAME_OF_COL_CustomerName = "SC_CustomerName";
	public static final String kNAME_OF_COL_LoggedBy = "SC_LoggedBy";

	// Database Column Types
	private static final String kTYPE_OF_COL_Number = "TEXT";
	private static final String kTYPE_OF_COL_CustomerName = "TEXT";
	private static final String kTYPE_OF_COL_LoggedBy = "TEXT";

	// the Content Provider URI of this table
	public static final Uri kCONTENT_URI = kBASE_URI.buildUpon().appendPath(kNAME_OF_TABLE).build();

	// XML Element Name
	public static final String XML_ELEMENT_NAME = "submittedcustomer";
	public static final String XML_GROUP_ELEMENT_NAME = "submittedcustomers";

	// XML Serialization
	public static final String kXML_Number = "SC_Number";
	public static final String kXML_CustomerName = "SC_CustomerName";
	public static final String kXML_LoggedBy = "SC_LoggedBy";

	// Public Fields
	public String Number = null;
	public String CustomerName = null;
	public String LoggedBy = null;

	/**
	 * Basic Constructor
	 */
	public cSubmittedCustomer()
	{
		super();
	}

	/**
	 * Constructor with Cursor
	 * 
	 * @param oCursor The Cursor to initialize from
	 * @throws java.text.ParseException
	 */
	public cSubmittedCustomer(Cursor oCursor) throws ParseException
	{
		this();

		this.LoadFromCursor(oCursor);
	}

	/**
	 * Serializes the table object into an XML format ready for uploading
	 * 
	 * @param oXmlSerializer The XmlSerializer to write the object into
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public void Serialize(XmlSerializer oXmlSerializer) throws IllegalArgumentException,
			IllegalStateException, IOException
	{
		// Start the tag
		oXmlSerializer.startTag("", XML_ELEMENT_NAME);

		// Null fields are written as empty attributes, so the element always carries all three
		// attributes. Reading that back through startElement gives an empty string, not null, so a
		// null Number does not survive a round trip.
		if (this.Number == null)
		{
			oXmlSerializer.attribute("", kXML_Number, "");
		}
		else
		{
			oXmlSerializer.attribute("", kXML_Number, this.Number);
		}

		if (this.CustomerName == null)
		{
			oXmlSerializer.attribute("", kXML_CustomerName, "");
		}
		else
		{
			oXmlSerializer.attribute("", kXML_CustomerName, this.CustomerName);
		}

		if (this.LoggedBy == null)
		{
			oXmlSerializer.attribute("", kXML_LoggedBy, "");
		}
		else
		{
			oXmlSerializer.attribute("", kXML_LoggedBy, this.LoggedBy);
		}

		// End the Tag
		oXmlSerializer.endTag("", XML_ELEMENT_NAME);
	}


	// I_XMLElement Interface
	public void startElement(String oUri, String oLocalName, String oName, Attributes oAttributes) throws SAXException
	{
		// Only the submittedcustomer element carries attributes of interest; the element name is
		// compared without regard to case. An attribute that is absent leaves the field unchanged
		// rather than clearing it, so values set earlier survive a partial element.
		if (oLocalName.equalsIgnoreCase(XML_ELEMENT_NAME))
		{
			if (oAttributes.getValue(kXML_Number) != null)
			{
				this.Number = oAttributes.getValue(kXML_Number);
			}
			if (oAttributes.getValue(kXML_CustomerName) != null)
			{
				this.CustomerName = oAttributes.getValue(kXML_CustomerName);
			}
			if (oAttributes.getValue(kXML_LoggedBy) != null)
			{
				this.LoggedBy = oAttributes.getValue(kXML_LoggedBy);
			}
		}
	}

	public void endElement(String oUri, String oLocalName, String oName, String oValue) throws SAXException
	{
		// Child elements named like the attribute keys also set the fields, which lets a record
		// arrive either as attributes or as nested elements. Empty or null text is skipped so it
		// never overwrites a value.
		if (!oLocalName.equalsIgnoreCase(XML_ELEMENT_NAME) && (!TextUtils.isEmpty(oValue)))
		{
			if (oLocalName.equalsIgnoreCase(kXML_Number))
			{
				this.Number = oValue;
			}
			if (oLocalName.equalsIgnoreCase(kXML_CustomerName))
			{
				this.CustomerName = oValue;
			}
			if (oLocalName.equalsIgnoreCase(kXML_LoggedBy))
			{
				this.LoggedBy = oValue;
			}
		}
	}

	public void characters(char[] oChars, int oIndex, int oCount) throws SAXException
	{
	}

	public void endElement(String oUri, String oLocalName, String oName) throws SAXException
	{
	}

	/**
	 * Loads data from the supplied Cursor into this object
	 * 
	 * @param oCursor The Cursor containing a row from which to load data
	 * @throws java.text.ParseException
	 */
	public void LoadFromCursor(Cursor oCursor) throws ParseException
	{
		// getColumnIndex is checked first so that a cursor without this column, such as a narrower
		// projection, sets the field to null instead of throwing from getColumnIndexOrThrow.
		if (oCursor.getColumnIndex(kNAME_OF_COL_Number) != -1 &&
				!oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Number)))
		{
			this.Number = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Number));
		}
		else
		{
			this.Number = null;
		}

		if (oCursor.getColumnIndex(kNAME_OF_COL_CustomerName) != -1 &&
				!oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_CustomerName)))
		{
			this.CustomerName = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_CustomerName));
		}
		else
		{
			this.CustomerName = null;
		}

		if (oCursor.getColumnIndex(kNAME_OF_COL_LoggedBy) != -1 &&
				!oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_LoggedBy)))
		{
			this.LoggedBy = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_LoggedBy));
		}
		else
		{
			this.LoggedBy = null;
		}
	}

	/**
	 * Saves this object to the supplied database
	 * 
	 * @param oDatabase The SQLiteDatabase to save the object to
	 * @return Success
	 */
	protected boolean SaveToDatabase(SQLiteDatabase oDatabase)
	{
		boolean bSuccess = false;

		ContentValues oContentValues = ToContentValues();

		// Tries an update keyed on Number first and inserts only when no row changed, so a save
		// works as an upsert. A Number of null becomes the literal string "null" through
		// String.valueOf, so the update can never match a SQL NULL key and the row goes to the
		// insert path every time.
		if (oDatabase.updateWithOnConflict(kNAME_OF_TABLE, oContentValues,
				kNAME_OF_COL_Number + "=?", new String[] { String.valueOf(this.Number) },
				SQLiteDatabase.CONFLICT_IGNORE) < 1)
		{
			// No rows updated
			if (oDatabase.insert(kNAME_OF_TABLE, null, oContentValues) > 0)
			{
				bSuccess = true;
			}
		}
		else
		{
			// Row updated
			bSuccess = true;
		}

		return bSuccess;
	}

	/**
	 * Saves this object to the database
	 * 
	 * @param oContentResolver The ContentResolver to save the object to
	 * @return Success
	 */
	public boolean SaveToDatabase(ContentResolver oContentResolver)
	{
		boolean bSuccess = false;

		ContentValues oContentValues = ToContentValues();

		// Same upsert order as the SQLiteDatabase overload, but success on insert is judged by a
		// non-null returned Uri rather than a positive row id.
		if (oContentResolver.update(kCONTENT_URI, oContentValues, kNAME_OF_COL_Number + "=?",
				new String[] { String.valueOf(this.Number) }) < 1)
		{
			// No rows updated
			if (oContentResolver.insert(kCONTENT_URI, oContentValues) != null)
			{
				bSuccess = true;
			}
		}
		else
		{
			bSuccess = true;
		}

		return bSuccess;
	}

	/**
	 * Converts the this object into ContentValues
	 * 
	 * @return The ContentValues version of the object
	 */
	protected ContentValues ToContentValues()
	{
		ContentValues oContentValues = new ContentValues();

		// putNull is used rather than leaving the key out, so an update explicitly clears columns
		// whose fields are null instead of keeping their stored values.
		if (this.Number == null)
		{
			oContentValues.putNull(kNAME_OF_COL_Number);
		}
		else
		{
			oContentValues.put(kNAME_OF_COL_Number, this.Number);
		}

		if (this.CustomerName == null)
		{
			oContentValues.putNull(kNAME_OF_COL_CustomerName);
		}
		else
		{
			oContentValues.put(kNAME_OF_COL_CustomerName, this.CustomerName);
		}

		if (this.LoggedBy == null)
		{
			oContentValues.putNull(kNAME_OF_COL_LoggedBy);
		}
		else
		{
			oContentValues.put(kNAME_OF_COL_LoggedBy, this.LoggedBy);
		}

		return oContentValues;
	}

	/**
	 * Deletes this object from the supplied database
	 * 
	 * @param oDatabase The SQLiteDatabase to delete the object from
	 * @return Success
	 */
	protected boolean DeleteFromDatabase(SQLiteDatabase oDatabase)
	{
		// Delete based on Primary Key
		if (oDatabase.delete(kNAME_OF_TABLE, kNAME_OF_COL_Number + "=?",
				new String[] { String.valueOf(this.Number) }) > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Deletes this object from the supplied database
	 * 
	 * @param oContentResolver The ContentResolver to delete the object from
	 * @return Success
	 */
	public boolean DeleteFromDatabase(ContentResolver oContentResolver)
	{
		// Delete based on Primary Key
		if (oContentResolver.delete(kCONTENT_URI, kNAME_OF_COL_Number + "=?",
				new String[] { String.valueOf(this.Number) }) > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Loads data from the supplied database into an object based on it's PKID
	 * 
	 * @param oDatabase The SQLiteDatabase to load the object from
	 * @return Success
	 * @throws java.text.ParseException
	 */
	@SuppressWarnings("unused")
	protected boolean LoadFromDatabase(SQLiteDatabase oDatabase) throws ParseException
	{
		// Load based on the PKID
		Cursor oCursor = oDatabase.query(kNAME_OF_TABLE, null, kNAME_OF_COL_Number + "=?",
				new String[] { String.valueOf(this.Number) }, null, null, null);

		return this.LoadFromDatabase(oCursor);
	}

	/**
	 * Loads data from the supplied ContentResolver into an object based on it's PKID
	 * 
	 * @param oContentResolver The ContentResolver to load the object from
	 * @return Success
	 * @throws java.text.ParseException
	 */
	public boolean LoadFromDatabase(ContentResolver oContentResolver) throws ParseException
	{
		// Load based on the PKID
		Cursor oCursor = oContentResolver.query(kCONTENT_URI, null, kNAME_OF_COL_Number + "=?",
				new String[] { String.valueOf(this.Number) }, null);

		return this.LoadFromDatabase(oCursor);
	}

	/**
	 * Loads data from the supplied ContentResolver into an object based on it's PKID
	 * 
	 * @param oContentResolver The ContentResolver to load the object from
	 * @return Success
	 * @throws java.text.ParseException
	 */
	public boolean LoadFromDatabase(String oNumber, ContentResolver oContentResolver)
			throws ParseException
	{
		// Number is assigned before the query, so after a failed lookup the object holds the
		// requested key while its other fields are unchanged.
		this.Number = oNumber;

		// Load based on the Number
		Cursor oCursor = oContentResolver.query(kCONTENT_URI, null, kNAME_OF_COL_Number + "=?",
				new String[] { String.valueOf(oNumber) }, kNAME_OF_COL_Number + " ASC");

		return this.LoadFromDatabase(oCursor);
	}

	/**
	 * Loads data from the supplied Cursor into an object based on it's PKID
	 * 
	 * @param oCursor The Cursor to load data from
	 * @return Success
	 * @throws java.text.ParseException
	 */
	protected boolean LoadFromDatabase(Cursor oCursor) throws ParseException
	{
		// The cursor is closed on every path by the finally block, so the explicit close inside
		// the success branch runs a second time there. A Cursor tolerates a repeated close, and
		// removing either call still leaves the cursor closed.
		try
		{
			// A null cursor or an empty result returns false and leaves the fields as they were,
			// including Number, which the String overload has already set.
			if ((oCursor != null) && (oCursor.getCount() != 0))
			{
				oCursor.moveToFirst();

				// With a non-empty cursor moveToFirst always lands on a row, so the final return
				// false below is reached only if that guarantee fails.
				if (!oCursor.isAfterLast())
				{
					this.LoadFromCursor(oCursor);

					// Close the Cursor
					oCursor.close();

					return true;
				}
			}
			else
			{
				// bad cursor, failed!
				return false;
			}
		}
		finally
		{
			if (oCursor != null) oCursor.close();
		}

		return false;
	}

	/**
	 * Loads object from the supplied database based on it's PKID
	 * 
	 * @param oPKID PKID of object to be loaded
	 * @param oDatabase The SQLiteDatabase to load the object from
	 * @return The requested object
	 * @throws java.text.ParseException
	 */
	public static cSubmittedCustomer LoadByPKID(String oPKID, SQLiteDatabase oDatabase)
			throws ParseException
	{
		return mLoadByPKID(oDatabase.query(kNAME_OF_TABLE, null, kNAME_OF_COL_Number + "=?",
				new String[] { String.valueOf(oPKID) }, null, null, kNAME_OF_COL_Number + " ASC"));
	}

	/**
	 * Loads object from the supplied ContentProvider based on it's PKID
	 * 
	 * @param oPKID PKID of object to be loaded
	 * @param oContentResolver The ContentResolver to query the table object from
	 * @return The requested table object
	 * @throws java.text.ParseException
	 */
	public static cSubmittedCustomer LoadByPKID(String oPKID, ContentResolver oContentResolver)
			throws ParseException
	{
		return mLoadByPKID(oContentResolver.query(kCONTENT_URI, null, kNAME_OF_COL_Number + "=?",
				new String[] { String.valueOf(oPKID) }, kNAME_OF_COL_Number + " ASC"));
	}

	/**
	 * Loads object from a supplied Cursor based on it's PKID
	 * 
	 * @param oCursor The Cursor to load the object from
	 * @return The requested object
	 * @throws java.text.ParseException
	 */
	private static cSubmittedCustomer mLoadByPKID(Cursor oCursor) throws ParseException
	{
		cSubmittedCustomer oSubmittedCustomer = null;

		try
		{
			// No null check comes before this call, so a provider query that returns null throws a
			// NullPointerException here; the null test in finally only guards the close. With no
			// matching row the method returns null rather than throwing.
			oCursor.moveToFirst();

			if (!oCursor.isAfterLast())
			{
				oSubmittedCustomer = new cSubmittedCustomer();
				oSubmittedCustomer.LoadFromCursor(oCursor);
			}

			// Close the Cursor
			oCursor.close();
		}
		finally
		{
			if (oCursor != null) oCursor.close();
		}

		return oSubmittedCustomer;
	}

	/**
	 * Loads all objects from the supplied database
	 * 
	 * @param oDatabase The SQLiteDatabase to load the objects from
	 * @return ArrayList of objects
	 * @throws java.text.ParseException
	 */
	public static ArrayList<cSubmittedCustomer> LoadAll(SQLiteDatabase oDatabase)
			throws ParseException
	{
		return LoadAll(oDatabase.query(kNAME_OF_TABLE, null, null, null, null, null, kNAME_OF_COL_Number
				+ " ASC"));
	}

	/**
	 * Loads all objects from the supplied database
	 * 
	 * @param oContentResolver The ContentResolver to load the objects from
	 * @return ArrayList of table objects
	 * @throws java.text.ParseException
	 */
	public static ArrayList<cSubmittedCustomer> LoadAll(ContentResolver oContentResolver)
			throws ParseException
	{
		return LoadAll(oContentResolver.query(kCONTENT_URI, null, null, null, kNAME_OF_COL_Number + " ASC"));
	}

	/**
	 * Loads all objects from the supplied Cursor
	 * 
	 * @param oCursor The Cursor to load the object from
	 * @return ArrayList of table objects
	 * @throws java.text.ParseException
	 */
	public static ArrayList<cSubmittedCustomer> LoadAll(Cursor oCursor) throws ParseException
	{
		ArrayList<cSubmittedCustomer> oSubmittedCustomers;

		try
		{
			oSubmittedCustomers = new ArrayList<cSubmittedCustomer>();

			// Every row is read in ascending Number order when the overloads above are used. An
			// empty cursor yields an empty list, never null, but a null cursor throws at this
			// line.
			oCursor.moveToFirst();
			while (!oCursor.isAfterLast())
			{
				cSubmittedCustomer oSubmittedCustomer = new cSubmittedCustomer();
				oSubmittedCustomer.LoadFromCursor(oCursor);

				oSubmittedCustomers.add(oSubmittedCustomer);

				oCursor.moveToNext();
			}

			// Close the Cursor
			oCursor.close();
		}
		finally
		{
			if (oCursor != null) oCursor.close();
		}

		return oSubmittedCustomers;
	}

	/**
	 * Creates the table in the SQLiteDatabase, or adds any missing columns
	 * 
	 * @param oDatabase SQLiteDatabase to create the table in
	 */
	protected static void CreateTableIfMissing(SQLiteDatabase oDatabase)
	{
		Cursor oCursor = null;
		try
		{
			// make sure table exists
			oCursor = oDatabase
					.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE type=\'table\' AND tbl_name = ?",
							new String[] { cSubmittedCustomer.kNAME_OF_TABLE });
			// A non-empty sqlite_master result means the table exists, and in that case only
			// columns found missing in its table_info are added. The primary key is declared only
			// when the table is first created.
			if ((oCursor != null) && (oCursor.getCount() != 0))
			{
				oCursor.close();

				// check if all columns exist!
				oCursor = oDatabase
						.rawQuery("PRAGMA table_info(" + cSubmittedCustomer.kNAME_OF_TABLE + ")", null);
				// The same table_info cursor is passed to each column check in turn.
				if ((oCursor != null) && (oCursor.getCount() > 0))
				{
					mCreateColumnIfMissing(oDatabase, oCursor,
							cSubmittedCustomer.kNAME_OF_TABLE,
							cSubmittedCustomer.kNAME_OF_COL_Number,
							cSubmittedCustomer.kTYPE_OF_COL_Number);
					mCreateColumnIfMissing(oDatabase, oCursor,
							cSubmittedCustomer.kNAME_OF_TABLE,
							cSubmittedCustomer.kNAME_OF_COL_CustomerName,
							cSubmittedCustomer.kTYPE_OF_COL_CustomerName);
					mCreateColumnIfMissing(oDatabase, oCursor,
							cSubmittedCustomer.kNAME_OF_TABLE,
							cSubmittedCustomer.kNAME_OF_COL_LoggedBy,
							cSubmittedCustomer.kTYPE_OF_COL_LoggedBy);
				}
			}
			else
			{
				Log.d(TAG, "Table does not exist");

				if (oCursor != null) oCursor.close();

				// table doesn't exist so create it
				oDatabase.execSQL("CREATE TABLE " + cSubmittedCustomer.kNAME_OF_TABLE + " ("
						+ cSubmittedCustomer.kNAME_OF_COL_Number + " "
						+ cSubmittedCustomer.kTYPE_OF_COL_Number + " PRIMARY KEY "
						+ ", " + cSubmittedCustomer.kNAME_OF_COL_CustomerName + " "
						+ cSubmittedCustomer.kTYPE_OF_COL_CustomerName + ", "
						+ cSubmittedCustomer.kNAME_OF_COL_LoggedBy + " "
						+ cSubmittedCustomer.kTYPE_OF_COL_LoggedBy + ")");
			}
		}
		finally
		{
			if (oCursor != null) oCursor.close();
		}
	}
}
