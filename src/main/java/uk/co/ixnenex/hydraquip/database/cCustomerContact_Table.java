/*
 * Maps one customer contact record between four forms: the public fields on this object, a row of
 * an SQLite table reached either directly or through a content provider, an XML element, and a
 * JSON object. Reads fill the fields from a Cursor, SAX callbacks or a JSONObject. Writes build
 * ContentValues, XML attributes or JSON text from those same fields, and every form shares the
 * column and field name constants declared at the top. CCID holds the row's primary key and is -1
 * until a row exists; saves, deletes and single-row loads all select by it. The static
 * CreateTableIfMissing creates the table where it is absent, or checks each column where it
 * already exists.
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
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

import uk.co.ixnenex.sdk.xml.I_XMLElement;

/**
 * Members used here without a qualifier, such as dateToString_ISO_Z, stringToDate_SQL,
 * mJsonFormatAttr, kBASE_URI and mCreateColumnIfMissing, come from aDatabaseTable or I_XMLElement
 * rather than from this class.
 */
public class cCustomerContact_Table extends aDatabaseTable implements I_XMLElement {

	/**
	 * Log tag used only by the debug message in CreateTableIfMissing.
	 */
	private static final String TAG = "cCustomerContact_Table";

	public static final String kNAME_OF_OBJECT = "CustomerContact";
	/**
	 * Also used as the path segment appended to kBASE_URI to form kCONTENT_URI, so renaming the
	 * table also changes the provider URI.
	 */
	public static final String kNAME_OF_TABLE ="tbl_CC_CustomerContact";

	public static final String kNAME_OF_COL_IsDeleted = "CC_IsDeleted";
	public static final String kNAME_OF_COL_IsEnabled = "CC_IsEnabled";
	public static final String kNAME_OF_COL_OnIntact = "CC_OnIntact";
	/**
	 * The key column is named _id rather than CC_CCID, the name Android's CursorAdapter expects
	 * for row ids; all other columns carry the CC_ prefix.
	 */
	public static final String kNAME_OF_COL_CCID = "_id";
	public static final String kNAME_OF_COL_CUID = "CC_CUID";
	public static final String kNAME_OF_COL_Created = "CC_Created";
	public static final String kNAME_OF_COL_Updated = "CC_Updated";
	public static final String kNAME_OF_COL_Postcode = "CC_Postcode";
	public static final String kNAME_OF_COL_IntactPosition = "CC_IntactPosition";
	public static final String kNAME_OF_COL_IntactID = "CC_IntactID";
	public static final String kNAME_OF_COL_Address3 = "CC_Address3";
	public static final String kNAME_OF_COL_City = "CC_City";
	public static final String kNAME_OF_COL_County = "CC_County";
	public static final String kNAME_OF_COL_LastName = "CC_LastName";
	public static final String kNAME_OF_COL_Address1 = "CC_Address1";
	public static final String kNAME_OF_COL_Address2 = "CC_Address2";
	public static final String kNAME_OF_COL_EmailAddress = "CC_EmailAddress";
	public static final String kNAME_OF_COL_Telephone = "CC_Telephone";
	public static final String kNAME_OF_COL_FirstName = "CC_FirstName";
	
	/**
	 * Names used for XML attributes, XML child element names and JSON keys; each is the column
	 * name without the CC_ prefix, and CCID stands for the _id column.
	 */
	public static final String kNAME_OF_FLD_IsDeleted = "IsDeleted";
	public static final String kNAME_OF_FLD_IsEnabled = "IsEnabled";
	public static final String kNAME_OF_FLD_OnIntact = "OnIntact";
	public static final String kNAME_OF_FLD_CCID = "CCID";
	public static final String kNAME_OF_FLD_CUID = "CUID";
	public static final String kNAME_OF_FLD_Created = "Created";
	public static final String kNAME_OF_FLD_Updated = "Updated";
	public static final String kNAME_OF_FLD_Postcode = "Postcode";
	public static final String kNAME_OF_FLD_IntactPosition = "IntactPosition";
	public static final String kNAME_OF_FLD_IntactID = "IntactID";
	public static final String kNAME_OF_FLD_Address3 = "Address3";
	public static final String kNAME_OF_FLD_City = "City";
	public static final String kNAME_OF_FLD_County = "County";
	public static final String kNAME_OF_FLD_LastName = "LastName";
	public static final String kNAME_OF_FLD_Address1 = "Address1";
	public static final String kNAME_OF_FLD_Address2 = "Address2";
	public static final String kNAME_OF_FLD_EmailAddress = "EmailAddress";
	public static final String kNAME_OF_FLD_Telephone = "Telephone";
	public static final String kNAME_OF_FLD_FirstName = "FirstName";
	
	public static final String kXML_ELEMENT_NAME = "CustomerContact";
	public static final String kXML_GROUP_ELEMENT_NAME = "CustomerContacts";

	/**
	 * Booleans and dates are declared NUMERIC, but dates are stored as the text produced by
	 * dateToString_SQL; SQLite keeps text that does not look like a number as text under NUMERIC
	 * affinity.
	 */
	private static final String kTYPE_OF_COL_IsDeleted = "NUMERIC";
	private static final String kTYPE_OF_COL_IsEnabled = "NUMERIC";
	private static final String kTYPE_OF_COL_OnIntact = "NUMERIC";
	/**
	 * INTEGER together with PRIMARY KEY in CreateTableIfMissing makes _id an alias for SQLite's
	 * rowid, so SQLite assigns it on insert when no value is supplied.
	 */
	private static final String kTYPE_OF_COL_CCID = "INTEGER" ;
	private static final String kTYPE_OF_COL_CUID = "INTEGER";
	private static final String kTYPE_OF_COL_Created = "NUMERIC";
	private static final String kTYPE_OF_COL_Updated = "NUMERIC";
	private static final String kTYPE_OF_COL_Postcode = "TEXT";
	private static final String kTYPE_OF_COL_IntactPosition = "TEXT";
	private static final String kTYPE_OF_COL_IntactID = "TEXT";
	private static final String kTYPE_OF_COL_Address3 = "TEXT";
	private static final String kTYPE_OF_COL_City = "TEXT";
	private static final String kTYPE_OF_COL_County = "TEXT";
	private static final String kTYPE_OF_COL_LastName = "TEXT";
	private static final String kTYPE_OF_COL_Address1 = "TEXT";
	private static final String kTYPE_OF_COL_Address2 = "TEXT";
	private static final String kTYPE_OF_COL_EmailAddress = "TEXT";
	private static final String kTYPE_OF_COL_Telephone = "TEXT";
	private static final String kTYPE_OF_COL_FirstName = "TEXT";
		
	/**
	 * Returned by getAllColumns. The order follows the field declarations, with _id fourth, not
	 * the CREATE TABLE order, where _id comes first.
	 */
	protected static final String[] kALL_COLS =
		{kNAME_OF_COL_IsDeleted,kNAME_OF_COL_IsEnabled,kNAME_OF_COL_OnIntact,kNAME_OF_COL_CCID,kNAME_OF_COL_CUID,kNAME_OF_COL_Created,kNAME_OF_COL_Updated,kNAME_OF_COL_Postcode,kNAME_OF_COL_IntactPosition,kNAME_OF_COL_IntactID,kNAME_OF_COL_Address3,kNAME_OF_COL_City,kNAME_OF_COL_County,kNAME_OF_COL_LastName,kNAME_OF_COL_Address1,kNAME_OF_COL_Address2,kNAME_OF_COL_EmailAddress,kNAME_OF_COL_Telephone,kNAME_OF_COL_FirstName};


	// Content URI and provider access
	public static final Uri kCONTENT_URI = kBASE_URI.buildUpon()
		.appendPath(kNAME_OF_TABLE)
		.build();

	@Override
	public String getTableName() {
		return kNAME_OF_TABLE;
	}

	@Override
	public String getPkName() {
		return kNAME_OF_COL_CCID;
	}

	@Override
	public String getPkType() {
		return kTYPE_OF_COL_CCID;
	}

	/**
	 * Gives "-1" for an object that has not yet been saved or loaded.
	 */
	@Override
	public String getPkId() {
		return String.valueOf(CCID);
	}

	/**
	 * Each default equals what loadFromCursor assigns when its column is missing or NULL: false,
	 * -1 or null.
	 */
	public boolean IsDeleted = false;
	public boolean IsEnabled = false;
	public boolean OnIntact = false;
	/**
	 * -1 means no row yet. The provider save and the provider load-by-key still query with "-1".
	 */
	public int CCID = -1;
	public int CUID = -1;
	/**
	 * A null date is written as NULL in the row, as the epoch string in XML, and is left out
	 * entirely in JSON.
	 */
	public Date Created = null;
	public Date Updated = null;
	public String Postcode = null;
	public String IntactPosition = null;
	public String IntactID = null;
	public String Address3 = null;
	public String City = null;
	public String County = null;
	public String LastName = null;
	public String Address1 = null;
	public String Address2 = null;
	public String EmailAddress = null;
	public String Telephone = null;
	public String FirstName = null;

	// CONSTRUCTORS
	//=============================================================================================
	public cCustomerContact_Table() {}
	/**
	 * Reads whatever row the cursor is currently on, so the caller must position it first; a date
	 * column that does not parse throws ParseException.
	 */
	public cCustomerContact_Table(Cursor oCursor) throws ParseException {
		this();
		loadFromCursor(oCursor);
	}

	//=============================================================================================

	// XML Serialization
	//=============================================================================================
	@Override
	public void Serialize(XmlSerializer oXmlSerializer) throws IllegalArgumentException, IllegalStateException, IOException {
		// Writes one element with every value as an attribute and no child elements or text, so
		// startElement alone can read it back.
		oXmlSerializer.startTag("", cCustomerContact_Table.kXML_ELEMENT_NAME);
		oXmlSerializer.attribute("", cCustomerContact_Table.kNAME_OF_FLD_IsDeleted, String.valueOf(IsDeleted));
		oXmlSerializer.attribute("", cCustomerContact_Table.kNAME_OF_FLD_IsEnabled, String.valueOf(IsEnabled));
		oXmlSerializer.attribute("", cCustomerContact_Table.kNAME_OF_FLD_OnIntact, String.valueOf(OnIntact));
		oXmlSerializer.attribute("", cCustomerContact_Table.kNAME_OF_FLD_CCID, String.valueOf(CCID));
		oXmlSerializer.attribute("", cCustomerContact_Table.kNAME_OF_FLD_CUID, String.valueOf(CUID));
		// A null date becomes the epoch string; reading that back with startElement gives a
		// non-null Date at the epoch, not null.
		if (Created == null) {
			oXmlSerializer.attribute("", cCustomerContact_Table.kNAME_OF_FLD_Created, "1970-01-01T00:00:00Z");
		} else {
			oXmlSerializer.attribute("", cCustomerContact_Table.kNAME_OF_FLD_Created, this.dateToString_ISO_Z(Created));
		}
		if (Updated == null) {
			oXmlSerializer.attribute("", cCustomerContact_Table.kNAME_OF_FLD_Updated, "1970-01-01T00:00:00Z");
		} else {
			oXmlSerializer.attribute("", cCustomerContact_Table.kNAME_OF_FLD_Updated, this.dateToString_ISO_Z(Updated));
		}
		// A null string is written as an empty attribute, which startElement reads back as ""
		// rather than null, so a round trip turns null into an empty string.
		if(Postcode == null)		
			oXmlSerializer.attribute("", cCustomerContact_Table.kNAME_OF_FLD_Postcode,"");
		else
			oXmlSerializer.attribute("", cCustomerContact_Table.kNAME_OF_FLD_Postcode,Postcode);
		if(IntactPosition == null)		
			oXmlSerializer.attribute("", cCustomerContact_Table.kNAME_OF_FLD_IntactPosition,"");
		else
			oXmlSerializer.attribute("", cCustomerContact_Table.kNAME_OF_FLD_IntactPosition,IntactPosition);
		if(IntactID == null)		
			oXmlSerializer.attribute("", cCustomerContact_Table.kNAME_OF_FLD_IntactID,"");
		else
			oXmlSerializer.attribute("", cCustomerContact_Table.kNAME_OF_FLD_IntactID,IntactID);
		if(Address3 == null)		
			oXmlSerializer.attribute("", cCustomerContact_Table.kNAME_OF_FLD_Address3,"");
		else
			oXmlSerializer.attribute("", cCustomerContact_Table.kNAME_OF_FLD_Address3,Address3);
		if(City == null)		
			oXmlSerializer.attribute("", cCustomerContact_Table.kNAME_OF_FLD_City,"");
		else
			oXmlSerializer.attribute("", cCustomerContact_Table.kNAME_OF_FLD_City,City);
		if(County == null)		
			oXmlSerializer.attribute("", cCustomerContact_Table.kNAME_OF_FLD_County,"");
		else
			oXmlSerializer.attribute("", cCustomerContact_Table.kNAME_OF_FLD_County,County);
		if(LastName == null)		
			oXmlSerializer.attribute("", cCustomerContact_Table.kNAME_OF_FLD_LastName,"");
		else
			oXmlSerializer.attribute("", cCustomerContact_Table.kNAME_OF_FLD_LastName,LastName);
		if(Address1 == null)		
			oXmlSerializer.attribute("", cCustomerContact_Table.kNAME_OF_FLD_Address1,"");
		else
			oXmlSerializer.attribute("", cCustomerContact_Table.kNAME_OF_FLD_Address1,Address1);
		if(Address2 == null)		
			oXmlSerializer.attribute("", cCustomerContact_Table.kNAME_OF_FLD_Address2,"");
		else
			oXmlSerializer.attribute("", cCustomerContact_Table.kNAME_OF_FLD_Address2,Address2);
		if(EmailAddress == null)		
			oXmlSerializer.attribute("", cCustomerContact_Table.kNAME_OF_FLD_EmailAddress,"");
		else
			oXmlSerializer.attribute("", cCustomerContact_Table.kNAME_OF_FLD_EmailAddress,EmailAddress);
		if(Telephone == null)		
			oXmlSerializer.attribute("", cCustomerContact_Table.kNAME_OF_FLD_Telephone,"");
		else
			oXmlSerializer.attribute("", cCustomerContact_Table.kNAME_OF_FLD_Telephone,Telephone);
		if(FirstName == null)		
			oXmlSerializer.attribute("", cCustomerContact_Table.kNAME_OF_FLD_FirstName,"");
		else
			oXmlSerializer.attribute("", cCustomerContact_Table.kNAME_OF_FLD_FirstName,FirstName);
		// Closes the same element opened at the top; no other tags are written in between.
		oXmlSerializer.endTag("", cCustomerContact_Table.kXML_ELEMENT_NAME);
	}


	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException, ParseException {
		// Acts only on the record's own start tag, matched ignoring case; attribute names, by
		// contrast, are looked up by exact name through getValue.
		if (localName.equalsIgnoreCase(kXML_ELEMENT_NAME)) {
			// A missing attribute leaves its field unchanged, so parsing into a reused object
			// keeps the values it already had for any attribute that is not present.
			if (attributes.getValue(kNAME_OF_FLD_IsDeleted) != null) {
				// parseBoolean gives true only for "true" in any case; "1", "yes" or "" all give
				// false.
				IsDeleted = Boolean.parseBoolean(attributes.getValue(kNAME_OF_FLD_IsDeleted));
			}
			if (attributes.getValue(kNAME_OF_FLD_IsEnabled) != null) {
				IsEnabled = Boolean.parseBoolean(attributes.getValue(kNAME_OF_FLD_IsEnabled));
			}
			if (attributes.getValue(kNAME_OF_FLD_OnIntact) != null) {
				OnIntact = Boolean.parseBoolean(attributes.getValue(kNAME_OF_FLD_OnIntact));
			}
			if (attributes.getValue(kNAME_OF_FLD_CCID) != null) {
				// parseInt throws NumberFormatException for empty or non-numeric text; Serialize
				// always writes CCID and CUID as numbers, for example "-1" for an unsaved object.
				CCID = Integer.parseInt(attributes.getValue(kNAME_OF_FLD_CCID));
			}
			if (attributes.getValue(kNAME_OF_FLD_CUID) != null) {
				CUID = Integer.parseInt(attributes.getValue(kNAME_OF_FLD_CUID));
			}
			if (attributes.getValue(kNAME_OF_FLD_Created) != null) {
				// Expects the ISO format that Serialize writes, including the epoch string used
				// for null; other text throws ParseException.
				Created = stringToDate_ISO_Z(attributes.getValue(kNAME_OF_FLD_Created));
			}
			if (attributes.getValue(kNAME_OF_FLD_Updated) != null) {
				Updated = stringToDate_ISO_Z(attributes.getValue(kNAME_OF_FLD_Updated));
			}
			if (attributes.getValue(kNAME_OF_FLD_Postcode) != null) {
				Postcode = attributes.getValue(kNAME_OF_FLD_Postcode);
			}
			if (attributes.getValue(kNAME_OF_FLD_IntactPosition) != null) {
				IntactPosition = attributes.getValue(kNAME_OF_FLD_IntactPosition);
			}
			if (attributes.getValue(kNAME_OF_FLD_IntactID) != null) {
				IntactID = attributes.getValue(kNAME_OF_FLD_IntactID);
			}
			if (attributes.getValue(kNAME_OF_FLD_Address3) != null) {
				Address3 = attributes.getValue(kNAME_OF_FLD_Address3);
			}
			if (attributes.getValue(kNAME_OF_FLD_City) != null) {
				City = attributes.getValue(kNAME_OF_FLD_City);
			}
			if (attributes.getValue(kNAME_OF_FLD_County) != null) {
				County = attributes.getValue(kNAME_OF_FLD_County);
			}
			if (attributes.getValue(kNAME_OF_FLD_LastName) != null) {
				LastName = attributes.getValue(kNAME_OF_FLD_LastName);
			}
			if (attributes.getValue(kNAME_OF_FLD_Address1) != null) {
				Address1 = attributes.getValue(kNAME_OF_FLD_Address1);
			}
			if (attributes.getValue(kNAME_OF_FLD_Address2) != null) {
				Address2 = attributes.getValue(kNAME_OF_FLD_Address2);
			}
			if (attributes.getValue(kNAME_OF_FLD_EmailAddress) != null) {
				EmailAddress = attributes.getValue(kNAME_OF_FLD_EmailAddress);
			}
			if (attributes.getValue(kNAME_OF_FLD_Telephone) != null) {
				Telephone = attributes.getValue(kNAME_OF_FLD_Telephone);
			}
			if (attributes.getValue(kNAME_OF_FLD_FirstName) != null) {
				FirstName = attributes.getValue(kNAME_OF_FLD_FirstName);
			}
		}
	}


	/**
	 * Left empty: text content is handled in the four-argument endElement, which receives it
	 * already gathered as strValue.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {}
	
	/**
	 * Left empty; the four-argument form below does the work.
	 */
	@Override
	public void endElement(String uri, String localName, String name) throws SAXException, ParseException {}
	

	@Override
	public void endElement(String uri, String localName, String name, String strValue) throws SAXException, ParseException {
		// The record's own end tag carries no field value, so it is skipped here.
		if (!localName.equalsIgnoreCase(kXML_ELEMENT_NAME)) {
			// Empty or null text is ignored, so an empty child element neither clears a field nor
			// reaches parseInt, where "" would throw.
			if (TextUtils.isEmpty(strValue) == false) {
				// Child element names are compared ignoring case, so an element named city or CITY
				// still sets City.
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_IsDeleted)) {
					IsDeleted = Boolean.parseBoolean(strValue);
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_IsEnabled)) {
					IsEnabled = Boolean.parseBoolean(strValue);
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_OnIntact)) {
					OnIntact = Boolean.parseBoolean(strValue);
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_CCID)) {
					CCID = Integer.parseInt(strValue);
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_CUID)) {
					CUID = Integer.parseInt(strValue);
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_Created)) {
					Created = stringToDate_ISO_Z(strValue);
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_Updated)) {
					Updated = stringToDate_ISO_Z(strValue);
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_Postcode)) {
					Postcode = strValue;
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_IntactPosition)) {
					IntactPosition = strValue;
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_IntactID)) {
					IntactID = strValue;
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_Address3)) {
					Address3 = strValue;
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_City)) {
					City = strValue;
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_County)) {
					County = strValue;
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_LastName)) {
					LastName = strValue;
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_Address1)) {
					Address1 = strValue;
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_Address2)) {
					Address2 = strValue;
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_EmailAddress)) {
					EmailAddress = strValue;
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_Telephone)) {
					Telephone = strValue;
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_FirstName)) {
					FirstName = strValue;
				}
			}
		}
	}

	//=============================================================================================

	// Database Persistence
	//=============================================================================================
	public void loadFromCursor(Cursor oCursor) throws ParseException {

		// getColumnIndex returns -1 when the cursor's projection lacks the column, so a cursor
		// over a subset of columns still loads. Unlike the XML and JSON readers, every field is
		// overwritten here: a missing column or a NULL value resets the field to its default.
		if (oCursor.getColumnIndex(kNAME_OF_COL_IsDeleted) != -1
			&& oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_IsDeleted)) == false) {
			// Only the exact integer 1 reads as true; 0 or any other number gives false.
			IsDeleted = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_IsDeleted)) == 1;
		} else {
			IsDeleted = false;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_IsEnabled) != -1
			&& oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_IsEnabled)) == false) {
			IsEnabled = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_IsEnabled)) == 1;
		} else {
			IsEnabled = false;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_OnIntact) != -1
			&& oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_OnIntact)) == false) {
			OnIntact = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_OnIntact)) == 1;
		} else {
			OnIntact = false;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_CCID) != -1
			&& oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_CCID)) == false) {
			// A missing or NULL key leaves CCID at -1, which the save methods treat as a row that
			// has not been stored yet.
			CCID = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_CCID));
		} else {
			CCID = -1;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_CUID) != -1
			&& oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_CUID)) == false) {
			CUID = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_CUID));
		} else {
			CUID = -1;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_Created) != -1
			&& oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Created)) == false) {
			// Dates are read as text and parsed with the SQL-format converter, the counterpart of
			// dateToString_SQL in toContentValues; text in any other format throws ParseException
			// part way through, after the earlier fields have already been set.
			Created = stringToDate_SQL(oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Created)));
		} else {
			Created = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_Updated) != -1
			&& oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Updated)) == false) {
			Updated = stringToDate_SQL(oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Updated)));
		} else {
			Updated = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_Postcode) != -1
			&& oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Postcode)) == false) {
			Postcode = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Postcode));
		} else {
			Postcode = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_IntactPosition) != -1
			&& oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_IntactPosition)) == false) {
			IntactPosition = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_IntactPosition));
		} else {
			IntactPosition = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_IntactID) != -1
			&& oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_IntactID)) == false) {
			IntactID = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_IntactID));
		} else {
			IntactID = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_Address3) != -1
			&& oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Address3)) == false) {
			Address3 = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Address3));
		} else {
			Address3 = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_City) != -1
			&& oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_City)) == false) {
			City = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_City));
		} else {
			City = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_County) != -1
			&& oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_County)) == false) {
			County = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_County));
		} else {
			County = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_LastName) != -1
			&& oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_LastName)) == false) {
			LastName = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_LastName));
		} else {
			LastName = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_Address1) != -1
			&& oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Address1)) == false) {
			Address1 = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Address1));
		} else {
			Address1 = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_Address2) != -1
			&& oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Address2)) == false) {
			Address2 = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Address2));
		} else {
			Address2 = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_EmailAddress) != -1
			&& oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_EmailAddress)) == false) {
			EmailAddress = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_EmailAddress));
		} else {
			EmailAddress = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_Telephone) != -1
			&& oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Telephone)) == false) {
			Telephone = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Telephone));
		} else {
			Telephone = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_FirstName) != -1
			&& oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_FirstName)) == false) {
			FirstName = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_FirstName));
		} else {
			FirstName = null;
		}
	}



	@Override
	protected boolean saveToDatabase(SQLiteDatabase oDatabase) {

		// Tries an update first and falls back to an insert, so one call serves both new and
		// existing objects.
		boolean blnRowAffected = false;

		// Create a new structure for the row
		ContentValues insertValues = this.toContentValues();

		// If the primary key is already set, we attempt an update first.
		if (CCID != -1) {
			// Create an update statement
			int rowsUpdated = oDatabase.updateWithOnConflict(this.kNAME_OF_TABLE, insertValues, kNAME_OF_COL_CCID + "=?", new String[]{String.valueOf(CCID)}, SQLiteDatabase.CONFLICT_IGNORE);
			// Set the indicator to true if we changed any rows
			blnRowAffected = rowsUpdated >= 1;
		}

		// If we didn't affect any rows, it's probably the first time we're saving the object,
		// so do an insert instead.
		if(!blnRowAffected) {
			// The values never include _id, so SQLite picks the new key, usually one more than the
			// largest existing key (for example 8 when the largest is 7). This also happens when
			// an update matched nothing, such as a CCID of 42 read from JSON with no row 42 here:
			// the object then gets a new key in place of 42.
			CCID = (int) oDatabase.insert(this.kNAME_OF_TABLE, null, insertValues);
			// insert returns -1 on failure, giving false and leaving CCID at -1. On a table built
			// by CreateTableIfMissing the insert needs a non-null Created, because that column is
			// NOT NULL.
			blnRowAffected = CCID > 0;
		}

		return blnRowAffected;
	}
	
	/**
	 * Same update-then-insert order as the SQLiteDatabase version, but through kCONTENT_URI. The
	 * update runs even when CCID is -1, and the insert's result Uri is checked only for null.
	 */
	@Override
	public boolean saveToDatabase(ContentResolver oContentResolver) {
		boolean blnRowAffected = false;
		ContentValues oContentValues = this.toContentValues();
		// The update counts as a success when at least one row matched the CCID selection.
		blnRowAffected = oContentResolver.update(kCONTENT_URI, oContentValues, kNAME_OF_COL_CCID + "=?", new String[]{String.valueOf(CCID)}) >= 1;
		if(!blnRowAffected) {
			Uri inserted = oContentResolver.insert(kCONTENT_URI, oContentValues);
			blnRowAffected = inserted != null;
		}
		return blnRowAffected;
	}
		
	/**
	 * _id is left out, so an update never rewrites the key and an insert lets SQLite assign it.
	 * Null strings and dates are put as explicit NULLs, so an update clears those columns instead
	 * of keeping their old values.
	 */
	protected ContentValues toContentValues() {
		ContentValues oContentValues = new ContentValues();
		// Booleans go in as Boolean values; loadFromCursor reads them back as integers and treats
		// only 1 as true.
		oContentValues.put(this.kNAME_OF_COL_IsDeleted, IsDeleted);
		oContentValues.put(this.kNAME_OF_COL_IsEnabled, IsEnabled);
		oContentValues.put(this.kNAME_OF_COL_OnIntact, OnIntact);
		// CUID is always written, as -1 when it was never set.
		oContentValues.put(this.kNAME_OF_COL_CUID, CUID);
		if (Created == null) {
			oContentValues.putNull(this.kNAME_OF_COL_Created);
		} else {
			// Stored as SQL-format text, which loadFromCursor parses back with stringToDate_SQL.
			oContentValues.put(this.kNAME_OF_COL_Created, this.dateToString_SQL(Created));
		}
		if (Updated == null) {
			oContentValues.putNull(this.kNAME_OF_COL_Updated);
		} else {
			oContentValues.put(this.kNAME_OF_COL_Updated, this.dateToString_SQL(Updated));
		}
		if (Postcode == null) {
			oContentValues.putNull(this.kNAME_OF_COL_Postcode);
		} else {
			oContentValues.put(this.kNAME_OF_COL_Postcode, Postcode);
		}
		if (IntactPosition == null) {
			oContentValues.putNull(this.kNAME_OF_COL_IntactPosition);
		} else {
			oContentValues.put(this.kNAME_OF_COL_IntactPosition, IntactPosition);
		}
		if (IntactID == null) {
			oContentValues.putNull(this.kNAME_OF_COL_IntactID);
		} else {
			oContentValues.put(this.kNAME_OF_COL_IntactID, IntactID);
		}
		if (Address3 == null) {
			oContentValues.putNull(this.kNAME_OF_COL_Address3);
		} else {
			oContentValues.put(this.kNAME_OF_COL_Address3, Address3);
		}
		if (City == null) {
			oContentValues.putNull(this.kNAME_OF_COL_City);
		} else {
			oContentValues.put(this.kNAME_OF_COL_City, City);
		}
		if (County == null) {
			oContentValues.putNull(this.kNAME_OF_COL_County);
		} else {
			oContentValues.put(this.kNAME_OF_COL_County, County);
		}
		if (LastName == null) {
			oContentValues.putNull(this.kNAME_OF_COL_LastName);
		} else {
			oContentValues.put(this.kNAME_OF_COL_LastName, LastName);
		}
		if (Address1 == null) {
			oContentValues.putNull(this.kNAME_OF_COL_Address1);
		} else {
			oContentValues.put(this.kNAME_OF_COL_Address1, Address1);
		}
		if (Address2 == null) {
			oContentValues.putNull(this.kNAME_OF_COL_Address2);
		} else {
			oContentValues.put(this.kNAME_OF_COL_Address2, Address2);
		}
		if (EmailAddress == null) {
			oContentValues.putNull(this.kNAME_OF_COL_EmailAddress);
		} else {
			oContentValues.put(this.kNAME_OF_COL_EmailAddress, EmailAddress);
		}
		if (Telephone == null) {
			oContentValues.putNull(this.kNAME_OF_COL_Telephone);
		} else {
			oContentValues.put(this.kNAME_OF_COL_Telephone, Telephone);
		}
		if (FirstName == null) {
			oContentValues.putNull(this.kNAME_OF_COL_FirstName);
		} else {
			oContentValues.put(this.kNAME_OF_COL_FirstName, FirstName);
		}
		return oContentValues;
	}



	@Override
	protected boolean deleteFromDatabase(SQLiteDatabase oDatabase) {
		boolean blnRowDeleted = false;
		// Deletes by CCID and gives true when at least one row was removed; CCID and the fields
		// keep their values afterwards.
		blnRowDeleted = oDatabase.delete(this.kNAME_OF_TABLE, kNAME_OF_COL_CCID + "=?", new String[]{String.valueOf(CCID)}) > 0;
		return blnRowDeleted;
	}
	
	@Override
	public boolean deleteFromDatabase(ContentResolver oContentResolver) {
		boolean blnRowAffected = false;
		// Same delete through the provider; the result depends on the count the provider returns.
		blnRowAffected = oContentResolver.delete(kCONTENT_URI, kNAME_OF_COL_CCID + "=?", new String[]{String.valueOf(CCID)}) > 0;
		return blnRowAffected;
	}



	@Override
	protected boolean loadFromDatabase(SQLiteDatabase oDatabase) throws ParseException {
		// Queries every column (null projection) for the current CCID and hands the cursor to the
		// shared loader, which also closes it.
		return loadFromDatabase(oDatabase.query(kNAME_OF_TABLE, null, kNAME_OF_COL_CCID + "=?", new String[]{String.valueOf(CCID)}, null, null, null));
	}
	
	@Override
	public boolean loadFromDatabase(ContentResolver oContentResolver) throws ParseException {
		// Same load through the provider, selecting by the current CCID with no sort order.
		return loadFromDatabase(oContentResolver.query(kCONTENT_URI, null, kNAME_OF_COL_CCID + "=?", new String[]{String.valueOf(CCID)}, null));
	}

	/**
	 * Sets CCID before querying, so CCID keeps the requested key even when no row is found; the
	 * other fields then keep their previous values and the result is false.
	 */
	public boolean loadFromDatabase(int intCCID, ContentResolver oContentResolver) throws ParseException {
		this.CCID = intCCID;
		return loadFromDatabase(oContentResolver.query(kCONTENT_URI, null, kNAME_OF_COL_CCID + "=?", new String[]{String.valueOf(intCCID)}, kNAME_OF_COL_CCID + " ASC"));
	}
	
	@Override
	protected boolean loadFromDatabase(Cursor oCursor) throws ParseException {
		// Gives false and changes nothing for a null or empty cursor; otherwise it loads only the
		// first row.
		boolean blnSuccess = false;
		try {
			// The count check guards moveToFirst and loadFromCursor against an empty result.
			if (oCursor != null && oCursor.getCount() != 0) {
				oCursor.moveToFirst();
				if (!oCursor.isAfterLast()) {
					this.loadFromCursor(oCursor);
					blnSuccess = true;
				}
				// The finally block closes the cursor again on every path, including when
				// loadFromCursor throws ParseException.
				oCursor.close();
			}
		} finally {
			if (oCursor != null) {
				oCursor.close();
			}
		}
		return blnSuccess;
	}

	@Override
	public String[] getAllColumns() {
		// Gives the shared static array itself, so any change made to it by a caller affects every
		// later use.
		return kALL_COLS;
	}

	//=============================================================================================

	// JSON Serialization
	//=============================================================================================
	@Override
	public void writeJsonFields(StringBuilder sbJSON) {
		
		// Booleans and ints go through mJsonFormatAttr, and dates and text through
		// mJsonFormatStringAttr. The first call gets true, and each later call passes on the flag
		// the previous call returned.
		boolean blnComma = mJsonFormatAttr(sbJSON,kNAME_OF_FLD_IsDeleted, 
			String.valueOf(IsDeleted),true);
		blnComma = mJsonFormatAttr(sbJSON,kNAME_OF_FLD_IsEnabled, 
			String.valueOf(IsEnabled),blnComma);
		blnComma = mJsonFormatAttr(sbJSON,kNAME_OF_FLD_OnIntact, 
			String.valueOf(OnIntact),blnComma);
		blnComma = mJsonFormatAttr(sbJSON,kNAME_OF_FLD_CCID, 
			String.valueOf(CCID),blnComma);
		blnComma = mJsonFormatAttr(sbJSON,kNAME_OF_FLD_CUID, 
			String.valueOf(CUID),blnComma);
		// Null dates and strings are left out rather than written as empty values, unlike
		// Serialize; readJsonFields then leaves those fields untouched on the receiving object.
		if (Created != null) {
			blnComma = mJsonFormatStringAttr(sbJSON,kNAME_OF_FLD_Created, 
				dateToString_ISO_Z(Created),blnComma);
		}
		if (Updated != null) {
			blnComma = mJsonFormatStringAttr(sbJSON,kNAME_OF_FLD_Updated, 
				dateToString_ISO_Z(Updated),blnComma);
		}
		if (Postcode != null) {
			blnComma = mJsonFormatStringAttr(sbJSON,kNAME_OF_FLD_Postcode, 
				Postcode,blnComma);
		}
		if (IntactPosition != null) {
			blnComma = mJsonFormatStringAttr(sbJSON,kNAME_OF_FLD_IntactPosition, 
				IntactPosition,blnComma);
		}
		if (IntactID != null) {
			blnComma = mJsonFormatStringAttr(sbJSON,kNAME_OF_FLD_IntactID, 
				IntactID,blnComma);
		}
		if (Address3 != null) {
			blnComma = mJsonFormatStringAttr(sbJSON,kNAME_OF_FLD_Address3, 
				Address3,blnComma);
		}
		if (City != null) {
			blnComma = mJsonFormatStringAttr(sbJSON,kNAME_OF_FLD_City, 
				City,blnComma);
		}
		if (County != null) {
			blnComma = mJsonFormatStringAttr(sbJSON,kNAME_OF_FLD_County, 
				County,blnComma);
		}
		if (LastName != null) {
			blnComma = mJsonFormatStringAttr(sbJSON,kNAME_OF_FLD_LastName, 
				LastName,blnComma);
		}
		if (Address1 != null) {
			blnComma = mJsonFormatStringAttr(sbJSON,kNAME_OF_FLD_Address1, 
				Address1,blnComma);
		}
		if (Address2 != null) {
			blnComma = mJsonFormatStringAttr(sbJSON,kNAME_OF_FLD_Address2, 
				Address2,blnComma);
		}
		if (EmailAddress != null) {
			blnComma = mJsonFormatStringAttr(sbJSON,kNAME_OF_FLD_EmailAddress, 
				EmailAddress,blnComma);
		}
		if (Telephone != null) {
			blnComma = mJsonFormatStringAttr(sbJSON,kNAME_OF_FLD_Telephone, 
				Telephone,blnComma);
		}
		if (FirstName != null) {
			blnComma = mJsonFormatStringAttr(sbJSON,kNAME_OF_FLD_FirstName, 
				FirstName,blnComma);
		}
	}

	@Override
	public void readJsonFields(JSONObject oEntity) throws JSONException, ParseException {
		// Only keys that are present are read, so absent keys keep the object's current values. A
		// present value that cannot be read as the requested type throws JSONException.
		if (oEntity.has(kNAME_OF_FLD_IsDeleted)) {
			IsDeleted = oEntity.getBoolean(kNAME_OF_FLD_IsDeleted);
		}
		if (oEntity.has(kNAME_OF_FLD_IsEnabled)) {
			IsEnabled = oEntity.getBoolean(kNAME_OF_FLD_IsEnabled);
		}
		if (oEntity.has(kNAME_OF_FLD_OnIntact)) {
			OnIntact = oEntity.getBoolean(kNAME_OF_FLD_OnIntact);
		} 
		if (oEntity.has(kNAME_OF_FLD_CCID)) {
			// CCID taken from JSON becomes the key that saveToDatabase first tries to update.
			CCID = oEntity.getInt(kNAME_OF_FLD_CCID);
		} 
		if (oEntity.has(kNAME_OF_FLD_CUID)) {
			CUID = oEntity.getInt(kNAME_OF_FLD_CUID);
		} 
		if (oEntity.has(kNAME_OF_FLD_Created)) {
			// Dates must be ISO text in the form that writeJsonFields produces; other text throws
			// ParseException.
			Created = stringToDate_ISO_Z(oEntity.getString(kNAME_OF_FLD_Created));
		} 
		if (oEntity.has(kNAME_OF_FLD_Updated)) {
			Updated = stringToDate_ISO_Z(oEntity.getString(kNAME_OF_FLD_Updated));
		} 
		if (oEntity.has(kNAME_OF_FLD_Postcode)) {
			Postcode = oEntity.getString(kNAME_OF_FLD_Postcode);
		} 
		if (oEntity.has(kNAME_OF_FLD_IntactPosition)) {
			IntactPosition = oEntity.getString(kNAME_OF_FLD_IntactPosition);
		} 
		if (oEntity.has(kNAME_OF_FLD_IntactID)) {
			IntactID = oEntity.getString(kNAME_OF_FLD_IntactID);
		} 
		if (oEntity.has(kNAME_OF_FLD_Address3)) {
			Address3 = oEntity.getString(kNAME_OF_FLD_Address3);
		} 
		if (oEntity.has(kNAME_OF_FLD_City)) {
			City = oEntity.getString(kNAME_OF_FLD_City);
		} 
		if (oEntity.has(kNAME_OF_FLD_County)) {
			County = oEntity.getString(kNAME_OF_FLD_County);
		} 
		if (oEntity.has(kNAME_OF_FLD_LastName)) {
			LastName = oEntity.getString(kNAME_OF_FLD_LastName);
		} 
		if (oEntity.has(kNAME_OF_FLD_Address1)) {
			Address1 = oEntity.getString(kNAME_OF_FLD_Address1);
		} 
		if (oEntity.has(kNAME_OF_FLD_Address2)) {
			Address2 = oEntity.getString(kNAME_OF_FLD_Address2);
		} 
		if (oEntity.has(kNAME_OF_FLD_EmailAddress)) {
			EmailAddress = oEntity.getString(kNAME_OF_FLD_EmailAddress);
		} 
		if (oEntity.has(kNAME_OF_FLD_Telephone)) {
			Telephone = oEntity.getString(kNAME_OF_FLD_Telephone);
		} 
		if (oEntity.has(kNAME_OF_FLD_FirstName)) {
			FirstName = oEntity.getString(kNAME_OF_FLD_FirstName);
		} 
	}
	//=============================================================================================

	// Utilities
	//=============================================================================================
	public static cCustomerContact_Table LoadByPKID(int intCCID, SQLiteDatabase oDatabase) throws ParseException {
		// Gives a new object for the row with this key, or null when no such row exists.
		return mLoadByPKID(oDatabase.query(kNAME_OF_TABLE, null, kNAME_OF_COL_CCID + "=?", new String[]{String.valueOf(intCCID)}, null, null, kNAME_OF_COL_CCID + " ASC"));
	}
	
	public static cCustomerContact_Table LoadByPKID(int intCCID, ContentResolver oContentResolver) throws ParseException {
		// Provider counterpart of the method above, with the same null result when no row matches.
		return mLoadByPKID(oContentResolver.query(kCONTENT_URI, null, kNAME_OF_COL_CCID + "=?", new String[]{String.valueOf(intCCID)}, kNAME_OF_COL_CCID + " ASC"));
	}
	
	/**
	 * Builds an object from the first row only and closes the cursor in the finally block, even
	 * when a date fails to parse.
	 */
	private static cCustomerContact_Table mLoadByPKID(Cursor oCursor) throws ParseException {
		cCustomerContact_Table oElement = null;
		try {
			// On an empty cursor moveToFirst fails and isAfterLast is true, so oElement stays
			// null.
			oCursor.moveToFirst();
			if (!oCursor.isAfterLast()) {
				oElement = new cCustomerContact_Table();
				oElement.loadFromCursor(oCursor);
			}
			oCursor.close();
		} finally {
			if (oCursor != null) {
				oCursor.close();
			}
		}
		return oElement;
	}
	/**
	 * Loads every row in ascending _id order.
	 */
	public static ArrayList<aDatabaseTable> LoadAll(SQLiteDatabase oDatabase) throws ParseException {
		return LoadAll(oDatabase.query(kNAME_OF_TABLE, null, null, null, null, null, kNAME_OF_COL_CCID + " ASC"));
	}

	public static ArrayList<aDatabaseTable> LoadAll(ContentResolver oContentResolver) throws ParseException {
		// Provider counterpart of the method above, with the same ascending _id order.
		return LoadAll(oContentResolver.query(kCONTENT_URI, null, null, null, kNAME_OF_COL_CCID + " ASC"));
	}

	/**
	 * Each row becomes its own object, and every element is a cCustomerContact_Table typed as the
	 * base class. An empty cursor gives an empty list rather than null.
	 */
	public static ArrayList<aDatabaseTable> LoadAll(Cursor oCursor) throws ParseException {
		ArrayList<aDatabaseTable> arrCusts = null;
		try {
			arrCusts = new ArrayList<aDatabaseTable>();
			oCursor.moveToFirst();
			cCustomerContact_Table oElement = null;
			// Rows are taken in cursor order, so the ascending _id sort of the two overloads above
			// carries into the list.
			while (!oCursor.isAfterLast()) {
				oElement = new cCustomerContact_Table();
				oElement.loadFromCursor(oCursor);
				arrCusts.add(oElement);
				oCursor.moveToNext();
			}
			oCursor.close();
		} finally {
			if (oCursor != null) {
				oCursor.close();
			}
		}
		return arrCusts;
	}
	
	protected static void CreateTableIfMissing(SQLiteDatabase oDatabase) {

		Cursor oCursorTestTableExists = null;
		Cursor oCursorTestColsExist = null;
		try {

			// Step 1  - determine if the table exists
			oCursorTestTableExists = oDatabase.rawQuery(
					"SELECT DISTINCT tbl_name FROM sqlite_master WHERE type='table' AND tbl_name = ?",
					new String[]{kNAME_OF_TABLE});
			// A null cursor or zero rows from sqlite_master means the table does not exist yet.
			if (oCursorTestTableExists == null || oCursorTestTableExists.getCount() == 0) {

				Log.d(TAG, "Table does not exist");

				// Table does not exist, create and return
				if (oCursorTestTableExists != null) {
					// Closed here before the CREATE runs; the finally block checks it again.
					oCursorTestTableExists.close();
				}
				// _id comes first as the INTEGER primary key. _id, the three flags, CUID and
				// Created are NOT NULL; every other column accepts NULL.
				oDatabase.execSQL(
						"CREATE TABLE " +
								kNAME_OF_TABLE +
								" (" +
								kNAME_OF_COL_CCID + " " + kTYPE_OF_COL_CCID + " NOT NULL PRIMARY KEY , " +
								kNAME_OF_COL_IsDeleted + " " + kTYPE_OF_COL_IsDeleted + " NOT NULL , " +
								kNAME_OF_COL_IsEnabled + " " + kTYPE_OF_COL_IsEnabled + " NOT NULL , " +
								kNAME_OF_COL_OnIntact + " " + kTYPE_OF_COL_OnIntact + " NOT NULL , " +
								kNAME_OF_COL_CUID + " " + kTYPE_OF_COL_CUID + " NOT NULL , " +
								kNAME_OF_COL_Created + " " + kTYPE_OF_COL_Created + " NOT NULL , " +
								kNAME_OF_COL_Updated + " " + kTYPE_OF_COL_Updated + "  , " +
								kNAME_OF_COL_Postcode + " " + kTYPE_OF_COL_Postcode + "  , " +
								kNAME_OF_COL_IntactPosition + " " + kTYPE_OF_COL_IntactPosition + "  , " +
								kNAME_OF_COL_IntactID + " " + kTYPE_OF_COL_IntactID + "  , " +
								kNAME_OF_COL_Address3 + " " + kTYPE_OF_COL_Address3 + "  , " +
								kNAME_OF_COL_City + " " + kTYPE_OF_COL_City + "  , " +
								kNAME_OF_COL_County + " " + kTYPE_OF_COL_County + "  , " +
								kNAME_OF_COL_LastName + " " + kTYPE_OF_COL_LastName + "  , " +
								kNAME_OF_COL_Address1 + " " + kTYPE_OF_COL_Address1 + "  , " +
								kNAME_OF_COL_Address2 + " " + kTYPE_OF_COL_Address2 + "  , " +
								kNAME_OF_COL_EmailAddress + " " + kTYPE_OF_COL_EmailAddress + "  , " +
								kNAME_OF_COL_Telephone + " " + kTYPE_OF_COL_Telephone + "  , " +
								kNAME_OF_COL_FirstName + " " + kTYPE_OF_COL_FirstName + "  " +
								")");

			} else {

				// Ensure all the required columns exist
				oCursorTestColsExist = oDatabase.rawQuery("PRAGMA table_info(" + kNAME_OF_TABLE + ")", null);
				if (oCursorTestColsExist != null && oCursorTestColsExist.getCount() > 0) {
					// Check that each column exists, otherwise create it...
					mCreateColumnIfMissing(oDatabase, oCursorTestColsExist, kNAME_OF_TABLE, kNAME_OF_COL_IsDeleted, kTYPE_OF_COL_IsDeleted);
					mCreateColumnIfMissing(oDatabase, oCursorTestColsExist, kNAME_OF_TABLE, kNAME_OF_COL_IsEnabled, kTYPE_OF_COL_IsEnabled);
					mCreateColumnIfMissing(oDatabase, oCursorTestColsExist, kNAME_OF_TABLE, kNAME_OF_COL_OnIntact, kTYPE_OF_COL_OnIntact);
					// _id is checked like any other column even though CREATE TABLE always
					// includes it.
					mCreateColumnIfMissing(oDatabase, oCursorTestColsExist, kNAME_OF_TABLE, kNAME_OF_COL_CCID, kTYPE_OF_COL_CCID);
					mCreateColumnIfMissing(oDatabase, oCursorTestColsExist, kNAME_OF_TABLE, kNAME_OF_COL_CUID, kTYPE_OF_COL_CUID);
					mCreateColumnIfMissing(oDatabase, oCursorTestColsExist, kNAME_OF_TABLE, kNAME_OF_COL_Created, kTYPE_OF_COL_Created);
					mCreateColumnIfMissing(oDatabase, oCursorTestColsExist, kNAME_OF_TABLE, kNAME_OF_COL_Updated, kTYPE_OF_COL_Updated);
					mCreateColumnIfMissing(oDatabase, oCursorTestColsExist, kNAME_OF_TABLE, kNAME_OF_COL_Postcode, kTYPE_OF_COL_Postcode);
					mCreateColumnIfMissing(oDatabase, oCursorTestColsExist, kNAME_OF_TABLE, kNAME_OF_COL_IntactPosition, kTYPE_OF_COL_IntactPosition);
					mCreateColumnIfMissing(oDatabase, oCursorTestColsExist, kNAME_OF_TABLE, kNAME_OF_COL_IntactID, kTYPE_OF_COL_IntactID);
					mCreateColumnIfMissing(oDatabase, oCursorTestColsExist, kNAME_OF_TABLE, kNAME_OF_COL_Address3, kTYPE_OF_COL_Address3);
					mCreateColumnIfMissing(oDatabase, oCursorTestColsExist, kNAME_OF_TABLE, kNAME_OF_COL_City, kTYPE_OF_COL_City);
					mCreateColumnIfMissing(oDatabase, oCursorTestColsExist, kNAME_OF_TABLE, kNAME_OF_COL_County, kTYPE_OF_COL_County);
					mCreateColumnIfMissing(oDatabase, oCursorTestColsExist, kNAME_OF_TABLE, kNAME_OF_COL_LastName, kTYPE_OF_COL_LastName);
					mCreateColumnIfMissing(oDatabase, oCursorTestColsExist, kNAME_OF_TABLE, kNAME_OF_COL_Address1, kTYPE_OF_COL_Address1);
					mCreateColumnIfMissing(oDatabase, oCursorTestColsExist, kNAME_OF_TABLE, kNAME_OF_COL_Address2, kTYPE_OF_COL_Address2);
					mCreateColumnIfMissing(oDatabase, oCursorTestColsExist, kNAME_OF_TABLE, kNAME_OF_COL_EmailAddress, kTYPE_OF_COL_EmailAddress);
					mCreateColumnIfMissing(oDatabase, oCursorTestColsExist, kNAME_OF_TABLE, kNAME_OF_COL_Telephone, kTYPE_OF_COL_Telephone);
					mCreateColumnIfMissing(oDatabase, oCursorTestColsExist, kNAME_OF_TABLE, kNAME_OF_COL_FirstName, kTYPE_OF_COL_FirstName);
				}
			}

		} finally {
			// Ensure cursors are closed
			if (oCursorTestTableExists != null) {
				// Runs on every exit path, so an exception from execSQL or the column checks still
				// releases both cursors.
				oCursorTestTableExists.close();
			}
			if (oCursorTestColsExist != null) {
				oCursorTestColsExist.close();
			}
		}
	}
	//=============================================================================================
}
