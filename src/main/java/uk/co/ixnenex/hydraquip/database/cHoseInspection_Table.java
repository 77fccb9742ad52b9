package uk.co.ixnenex.hydraquip.database;

import android.content.ContentUris;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

import uk.co.ixnenex.sdk.xml.I_XMLElement;

/**
 * One instance holds one record. The fields start at sentinel defaults: -1 for ids, null for text,
 * dates and Duration, and false for flags. Load methods overwrite them, and the save, serialize
 * and JSON methods read them.
 */
public class cHoseInspection_Table extends aDatabaseTable implements I_XMLElement
{
	// --------------------- DATABASE PARTICULARS BEGIN -----------------------
	public static final String kNAME_OF_TABLE 							= "tbl_HI_HoseInspection";
	
	/**
	 * Primary key, and the only column any update, delete or load matches on. toContentValues
	 * never writes it, so SQLite assigns it on insert.
	 */
	public static final String kNAME_OF_COL_LocalID						= "_id";
	public static final String kNAME_OF_COL_LocalHRID					= "HI_LocalHRID";
	public static final String kNAME_OF_COL_HIID						= "HI_HIID";
	public static final String kNAME_OF_COL_HRID						= "HI_HRID";
	public static final String kNAME_OF_COL_HISID						= "HI_HISID";
	public static final String kNAME_OF_COL_JobNumber					= "HI_JobNumber";
	public static final String kNAME_OF_COL_InspectionPass				= "HI_InspectionPass";
	public static final String kNAME_OF_COL_FaultReason					= "HI_FaultReason";
	public static final String kNAME_OF_COL_CancelledReason				= "HI_CancelledReason";
	public static final String kNAME_OF_COL_ActionAdvisory				= "HI_ActionAdvisory";
	/**
	 * Holds a date as the text produced by dateToString_SQL and is read back with
	 * stringToDate_SQL. A NUMERIC column keeps such text as text when it is not a plain number.
	 */
	public static final String kNAME_OF_COL_When						= "HI_When";
	public static final String kNAME_OF_COL_PressureCompleted			= "HI_PressureCompleted";
	public static final String kNAME_OF_COL_PressurePass				= "HI_PressurePass";
	public static final String kNAME_OF_COL_WorkingPressure				= "HI_WorkingPressure";
	public static final String kNAME_OF_COL_TestPressure				= "HI_TestPressure";
	public static final String kNAME_OF_COL_Duration					= "HI_Duration";
	public static final String kNAME_OF_COL_TestRig						= "HI_TestRig";
	public static final String kNAME_OF_COL_ContinuityCheck				= "HI_ContinuityCheck";
	public static final String kNAME_OF_COL_ContinuityPass				= "HI_ContinuityPass";
	public static final String kNAME_OF_COL_CertificateNo				= "HI_CertificateNo";
	public static final String kNAME_OF_COL_Comments					= "HI_Comments";
	public static final String kNAME_OF_COL_HoseTagAdded				= "HI_HoseTagAdded";
	
	/**
	 * SQLite type names used in both the CREATE TABLE statement and the column checks in
	 * CreateTableIfMissing, so a change here affects new and existing databases alike.
	 */
	private static final String kTYPE_OF_COL_LocalID					= "INTEGER";
	private static final String kTYPE_OF_COL_LocalHRID					= "INTEGER";
	private static final String kTYPE_OF_COL_HIID						= "INTEGER";
	private static final String kTYPE_OF_COL_HRID						= "INTEGER";
	private static final String kTYPE_OF_COL_HISID						= "INTEGER";
	private static final String kTYPE_OF_COL_JobNumber					= "TEXT";
	/**
	 * Boolean columns are NUMERIC. toContentValues puts Java booleans and loadFromCursor reads
	 * them back with getInt() == 1, so any stored value other than 1 loads as false.
	 */
	private static final String kTYPE_OF_COL_InspectionPass				= "NUMERIC";
	private static final String kTYPE_OF_COL_FaultReason				= "TEXT";
	private static final String kTYPE_OF_COL_CancelledReason			= "TEXT";
	private static final String kTYPE_OF_COL_ActionAdvisory				= "TEXT";
	private static final String kTYPE_OF_COL_When						= "NUMERIC";
	private static final String kTYPE_OF_COL_PressureCompleted			= "NUMERIC";
	private static final String kTYPE_OF_COL_PressurePass				= "NUMERIC";
	private static final String kTYPE_OF_COL_WorkingPressure			= "TEXT";
	private static final String kTYPE_OF_COL_TestPressure				= "TEXT";
	private static final String kTYPE_OF_COL_Duration					= "INTEGER";
	private static final String kTYPE_OF_COL_TestRig					= "TEXT";
	private static final String kTYPE_OF_COL_ContinuityCheck			= "NUMERIC";
	private static final String kTYPE_OF_COL_ContinuityPass				= "NUMERIC";
	private static final String kTYPE_OF_COL_CertificateNo				= "TEXT";
	private static final String kTYPE_OF_COL_Comments					= "TEXT";
	private static final String kTYPE_OF_COL_HoseTagAdded				= "NUMERIC";
	
	/**
	 * Every column including _id, in declaration order, and returned as-is by getAllColumns. A
	 * column added to the table must also be added here and to the column checks in
	 * CreateTableIfMissing.
	 */
	protected static final String[] kALL_COLS = new String[]{
		kNAME_OF_COL_LocalID,
		kNAME_OF_COL_LocalHRID,
		kNAME_OF_COL_HIID,
		kNAME_OF_COL_HRID,
		kNAME_OF_COL_HISID,
		kNAME_OF_COL_JobNumber,
		kNAME_OF_COL_InspectionPass,
		kNAME_OF_COL_FaultReason,
		kNAME_OF_COL_CancelledReason,
		kNAME_OF_COL_ActionAdvisory,
		kNAME_OF_COL_When,
		kNAME_OF_COL_PressureCompleted,
		kNAME_OF_COL_PressurePass,
		kNAME_OF_COL_WorkingPressure,
		kNAME_OF_COL_TestPressure,
		kNAME_OF_COL_Duration,
		kNAME_OF_COL_TestRig,
		kNAME_OF_COL_ContinuityCheck,
		kNAME_OF_COL_ContinuityPass,
		kNAME_OF_COL_CertificateNo,
		kNAME_OF_COL_Comments,
		kNAME_OF_COL_HoseTagAdded
	};
	
	/**
	 * Appends the table name to kBASE_URI. Every ContentResolver call in this class targets this
	 * one Uri and narrows it with a selection on _id.
	 */
	public static final Uri kCONTENT_URI = kBASE_URI.buildUpon().appendPath(kNAME_OF_TABLE).build();
	
	// --------------------- DATABASE PARTICULARS END -------------------------
	
	public int LocalID = -1;
	/**
	 * -1 marks an id as unset. For LocalID it also means "never saved", which makes
	 * saveToDatabase(SQLiteDatabase) skip its update and go straight to insert.
	 */
	public int LocalHRID = -1;
	public int HIID = -1;
	public int HRID = -1;
	public int HISID = -1;
	/**
	 * Null text means absent. Serialize writes it as "", toContentValues writes it as SQL NULL,
	 * and writeJsonFields leaves the key out.
	 */
	public java.lang.String JobNumber = null;
	/**
	 * Flags have no unset state. A record built from empty input and a record whose checks all
	 * failed look the same.
	 */
	public boolean InspectionPass = false;
	public java.lang.String FaultReason = null;
	public java.lang.String CancelledReason = null;
	public java.lang.String ActionAdvisory = null;
	/**
	 * Null in memory. Serialize writes a fixed epoch string instead, so XML reads it back as a
	 * real Date, while toContentValues writes NULL.
	 */
	public java.util.Date When = null;
	public boolean PressureCompleted = false;
	public boolean PressurePass = false;
	public java.lang.String WorkingPressure = null;
	public java.lang.String TestPressure = null;
	/**
	 * The only number that can be null. It is boxed so that a missing value survives the database
	 * and JSON paths, and XML keeps it through the literal text "null".
	 */
	public Integer Duration = null;
	public java.lang.String TestRig = null;
	public boolean ContinuityCheck = false;
	public boolean ContinuityPass = false;
	public java.lang.String CertificateNo = null;
	public java.lang.String Comments = null;
	public boolean HoseTagAdded = false;
	
	/**
	 * These four accessors let the base class work with the table and key generically. getPkId
	 * returns "-1" for an unsaved record.
	 */
	public String getTableName() { return kNAME_OF_TABLE; }
	public String getPkName() { return kNAME_OF_COL_LocalID; }
	public String getPkType() { return kTYPE_OF_COL_LocalID; }
	public String getPkId() { return String.valueOf(LocalID); }
	
	// --------------------- XML PARTICULARS BEGIN ----------------------------
	public static final String kXML_GROUP_ELEMENT_NAME = "HoseInspections";
	/**
	 * startElement only reads attributes when the local name matches this value ignoring case. The
	 * four-argument endElement uses the same match to skip the record's own closing tag.
	 */
	public static final String kXML_ELEMENT_NAME = "HoseInspection";
	/**
	 * Log tag, used only by CreateTableIfMissing.
	 */
	private static final String kTAG = "cHoseInspection_Table";
	// --------------------- XML PARTICULARS END ------------------------------
	// --------------------- JSON PARTICULARS BEGIN --------------	---------
	public static final String kNAME_OF_OBJECT							= "HoseInspection";

	/**
	 * These names serve as XML attribute names, XML child element names and JSON keys alike, so
	 * renaming one changes all three formats at once.
	 */
	public static final String kNAME_OF_FLD_LocalID						= "LocalID";
	public static final String kNAME_OF_FLD_LocalHRID					= "LocalHRID";
	public static final String kNAME_OF_FLD_HIID						= "HIID";
	public static final String kNAME_OF_FLD_HRID						= "HRID";
	public static final String kNAME_OF_FLD_HISID						= "HISID";
	public static final String kNAME_OF_FLD_JobNumber					= "JobNumber";
	public static final String kNAME_OF_FLD_InspectionPass				= "InspectionPass";
	public static final String kNAME_OF_FLD_FaultReason					= "FaultReason";
	public static final String kNAME_OF_FLD_CancelledReason				= "CancelledReason";
	public static final String kNAME_OF_FLD_ActionAdvisory				= "ActionAdvisory";
	public static final String kNAME_OF_FLD_When						= "When";
	public static final String kNAME_OF_FLD_PressureCompleted			= "PressureCompleted";
	public static final String kNAME_OF_FLD_PressurePass				= "PressurePass";
	public static final String kNAME_OF_FLD_WorkingPressure				= "WorkingPressure";
	public static final String kNAME_OF_FLD_TestPressure				= "TestPressure";
	public static final String kNAME_OF_FLD_Duration					= "Duration";
	public static final String kNAME_OF_FLD_TestRig						= "TestRig";
	public static final String kNAME_OF_FLD_ContinuityCheck				= "ContinuityCheck";
	public static final String kNAME_OF_FLD_ContinuityPass				= "ContinuityPass";
	public static final String kNAME_OF_FLD_CertificateNo				= "CertificateNo";
	public static final String kNAME_OF_FLD_Comments					= "Comments";
	public static final String kNAME_OF_FLD_HoseTagAdded				= "HoseTagAdded";
	 

	// --------------------- JSON PARTICULARS END------------------------------
	
	public cHoseInspection_Table() {};
	
	/**
	 * Loads whatever row the cursor is on now. The caller must already have positioned it, because
	 * this constructor does not move it.
	 */
	public cHoseInspection_Table(Cursor poCursor) throws ParseException{
		loadFromCursor(poCursor);
	};

	
	/**
	 * Writes one element carrying every field as an attribute, and no child content. Nulls become
	 * "" for text, a fixed epoch string for When, and "null" for Duration. Read back through
	 * startElement, Duration null gives attribute "null", which maps to null again. Text fields
	 * written as "" come back as "" rather than null.
	 */
	@Override
	public void Serialize(XmlSerializer poXMLSerializer) throws IllegalArgumentException, IllegalStateException, IOException
	{
		// The start tag must come before any attribute call, and endTag must follow the last one,
		// or XmlSerializer throws IllegalStateException.
		poXMLSerializer.startTag("", kXML_ELEMENT_NAME);

		// Unset ids go out as "-1", which Integer.parseInt reads back as -1.
		poXMLSerializer.attribute("", kNAME_OF_FLD_LocalID, String.valueOf(LocalID));
		poXMLSerializer.attribute("", kNAME_OF_FLD_LocalHRID, String.valueOf(LocalHRID));
		poXMLSerializer.attribute("", kNAME_OF_FLD_HIID, String.valueOf(HIID));
		poXMLSerializer.attribute("", kNAME_OF_FLD_HRID, String.valueOf(HRID));
		poXMLSerializer.attribute("", kNAME_OF_FLD_HISID, String.valueOf(HISID));
		// XmlSerializer cannot take a null attribute value here, so each null text field is
		// replaced with "".
		if (JobNumber == null) poXMLSerializer.attribute("", kNAME_OF_FLD_JobNumber, ""); else poXMLSerializer.attribute("", kNAME_OF_FLD_JobNumber, JobNumber);

		// String.valueOf gives "true" or "false", matching what Boolean.parseBoolean accepts on
		// the way back.
		poXMLSerializer.attribute("", kNAME_OF_FLD_InspectionPass, String.valueOf(InspectionPass));
		if (FaultReason == null) poXMLSerializer.attribute("", kNAME_OF_FLD_FaultReason, ""); else poXMLSerializer.attribute("", kNAME_OF_FLD_FaultReason, FaultReason);
		if (CancelledReason == null) poXMLSerializer.attribute("", kNAME_OF_FLD_CancelledReason, ""); else poXMLSerializer.attribute("", kNAME_OF_FLD_CancelledReason, CancelledReason);
		if (ActionAdvisory == null) poXMLSerializer.attribute("", kNAME_OF_FLD_ActionAdvisory, ""); else poXMLSerializer.attribute("", kNAME_OF_FLD_ActionAdvisory, ActionAdvisory);
		// Null When is written as the fixed epoch string rather than left out, so every element
		// carries the attribute.
		if (When == null) poXMLSerializer.attribute("", kNAME_OF_FLD_When, "1970-01-01T00:00:00Z"); else poXMLSerializer.attribute("", kNAME_OF_FLD_When, dateToString_ISO_Z(When));
		poXMLSerializer.attribute("", kNAME_OF_FLD_PressureCompleted, String.valueOf(PressureCompleted));
		poXMLSerializer.attribute("", kNAME_OF_FLD_PressurePass, String.valueOf(PressurePass));
		if (WorkingPressure == null) poXMLSerializer.attribute("", kNAME_OF_FLD_WorkingPressure, ""); else poXMLSerializer.attribute("", kNAME_OF_FLD_WorkingPressure, WorkingPressure);
		if (TestPressure == null) poXMLSerializer.attribute("", kNAME_OF_FLD_TestPressure, ""); else poXMLSerializer.attribute("", kNAME_OF_FLD_TestPressure, TestPressure);
		// String.valueOf on a null Integer yields the four-character text "null", which
		// startElement recognises.
		poXMLSerializer.attribute("", kNAME_OF_FLD_Duration, String.valueOf(Duration));
		if (TestRig == null) poXMLSerializer.attribute("", kNAME_OF_FLD_TestRig, ""); else poXMLSerializer.attribute("", kNAME_OF_FLD_TestRig, TestRig);
		poXMLSerializer.attribute("", kNAME_OF_FLD_ContinuityCheck, String.valueOf(ContinuityCheck));
		poXMLSerializer.attribute("", kNAME_OF_FLD_ContinuityPass, String.valueOf(ContinuityPass));
		if (CertificateNo == null) poXMLSerializer.attribute("", kNAME_OF_FLD_CertificateNo, ""); else poXMLSerializer.attribute("", kNAME_OF_FLD_CertificateNo, CertificateNo);
		if (Comments == null) poXMLSerializer.attribute("", kNAME_OF_FLD_Comments, ""); else poXMLSerializer.attribute("", kNAME_OF_FLD_Comments, Comments);
		poXMLSerializer.attribute("", kNAME_OF_FLD_HoseTagAdded, String.valueOf(HoseTagAdded));
		
		// The tag name must match the startTag call.
		poXMLSerializer.endTag("", kXML_ELEMENT_NAME);
	}

	/**
	 * No-op, because this class never reads element text here. Text for child elements reaches the
	 * four-argument endElement instead.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException
	{

	}

	/**
	 * Reads the attribute form written by Serialize. An attribute that is missing leaves its field
	 * unchanged, so values from earlier loads or the defaults survive.
	 */
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException, ParseException
	{
		// Elements with any other name are ignored, so this method can receive every startElement
		// event of a document.
		if(localName.equalsIgnoreCase(kXML_ELEMENT_NAME))
		{
			// Integer.parseInt throws NumberFormatException on text that is not a number,
			// including "". An id attribute must therefore hold digits or -1.
			if(atts.getValue(kNAME_OF_FLD_LocalID) != null)
				LocalID = Integer.parseInt(atts.getValue(kNAME_OF_FLD_LocalID));
			if(atts.getValue(kNAME_OF_FLD_LocalHRID) != null)
				LocalHRID = Integer.parseInt(atts.getValue(kNAME_OF_FLD_LocalHRID));
			if(atts.getValue(kNAME_OF_FLD_HIID) != null)
				HIID = Integer.parseInt(atts.getValue(kNAME_OF_FLD_HIID));
			if(atts.getValue(kNAME_OF_FLD_HRID) != null)
				HRID = Integer.parseInt(atts.getValue(kNAME_OF_FLD_HRID));
			if(atts.getValue(kNAME_OF_FLD_HISID) != null)
				HISID = Integer.parseInt(atts.getValue(kNAME_OF_FLD_HISID));
			if(atts.getValue(kNAME_OF_FLD_JobNumber) != null)
				JobNumber = atts.getValue(kNAME_OF_FLD_JobNumber);
			// Boolean.parseBoolean returns true only for "true" in any case. Any other text, such
			// as "1" or "yes", sets the flag to false.
			if(atts.getValue(kNAME_OF_FLD_InspectionPass) != null)
				InspectionPass = Boolean.parseBoolean(atts.getValue(kNAME_OF_FLD_InspectionPass));
			if(atts.getValue(kNAME_OF_FLD_FaultReason) != null)
				FaultReason = atts.getValue(kNAME_OF_FLD_FaultReason);
			if(atts.getValue(kNAME_OF_FLD_CancelledReason) != null)
				CancelledReason = atts.getValue(kNAME_OF_FLD_CancelledReason);
			if(atts.getValue(kNAME_OF_FLD_ActionAdvisory) != null)
				ActionAdvisory = atts.getValue(kNAME_OF_FLD_ActionAdvisory);
			// A parse failure throws ParseException out of this method, and fields later in the
			// list are then left unread. The epoch string from Serialize parses to a Date, not
			// null.
			if(atts.getValue(kNAME_OF_FLD_When) != null)
				When = stringToDate_ISO_Z(atts.getValue(kNAME_OF_FLD_When));
			if(atts.getValue(kNAME_OF_FLD_PressureCompleted) != null)
				PressureCompleted = Boolean.parseBoolean(atts.getValue(kNAME_OF_FLD_PressureCompleted));
			if(atts.getValue(kNAME_OF_FLD_PressurePass) != null)
				PressurePass = Boolean.parseBoolean(atts.getValue(kNAME_OF_FLD_PressurePass));
			if(atts.getValue(kNAME_OF_FLD_WorkingPressure) != null)
				WorkingPressure = atts.getValue(kNAME_OF_FLD_WorkingPressure);
			if(atts.getValue(kNAME_OF_FLD_TestPressure) != null)
				TestPressure = atts.getValue(kNAME_OF_FLD_TestPressure);
			// Maps the literal "null" written by Serialize back to null. Any other text goes to
			// Integer.valueOf, which throws on non-numbers.
			if(atts.getValue(kNAME_OF_FLD_Duration) != null)
				Duration = "null".equals(atts.getValue(kNAME_OF_FLD_Duration)) ? null : Integer.valueOf(atts.getValue(kNAME_OF_FLD_Duration));
			if(atts.getValue(kNAME_OF_FLD_TestRig) != null)
				TestRig = atts.getValue(kNAME_OF_FLD_TestRig);
			if(atts.getValue(kNAME_OF_FLD_ContinuityCheck) != null)
				ContinuityCheck = Boolean.parseBoolean(atts.getValue(kNAME_OF_FLD_ContinuityCheck));
			if(atts.getValue(kNAME_OF_FLD_ContinuityPass) != null)
				ContinuityPass = Boolean.parseBoolean(atts.getValue(kNAME_OF_FLD_ContinuityPass));
			if(atts.getValue(kNAME_OF_FLD_CertificateNo) != null)
				CertificateNo = atts.getValue(kNAME_OF_FLD_CertificateNo);
			if(atts.getValue(kNAME_OF_FLD_Comments) != null)
				Comments = atts.getValue(kNAME_OF_FLD_Comments);
			if(atts.getValue(kNAME_OF_FLD_HoseTagAdded) != null)
				HoseTagAdded = Boolean.parseBoolean(atts.getValue(kNAME_OF_FLD_HoseTagAdded));
			
		}
	}



	/**
	 * No-op. Element text is handled by the four-argument overload, so this one has nothing to act
	 * on.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException, ParseException
	{
		
	}


	/**
	 * Reads the child-element form: localName is the element just closed and strValue is its text.
	 * The record's own closing tag is skipped. Text that is null or empty leaves the field
	 * unchanged.
	 */
	public void endElement(String uri, String localName, String qName, String strValue)
			throws SAXException, ParseException
	{
		if( !(localName.equalsIgnoreCase(kXML_ELEMENT_NAME)) )
		{
			 if(!TextUtils.isEmpty(strValue)){
		        // The checks are not chained with else, but the field names all differ, so each
		        // localName matches at most one field.
		        if( localName.equalsIgnoreCase(kNAME_OF_FLD_LocalID) )
		        	LocalID = Integer.parseInt(strValue);
		        if( localName.equalsIgnoreCase(kNAME_OF_FLD_LocalHRID) )
		        	LocalHRID = Integer.parseInt(strValue);
		        if( localName.equalsIgnoreCase(kNAME_OF_FLD_HIID) )
		        	HIID = Integer.parseInt(strValue);
		        if( localName.equalsIgnoreCase(kNAME_OF_FLD_HRID) )
		        	HRID = Integer.parseInt(strValue);
		        if( localName.equalsIgnoreCase(kNAME_OF_FLD_HISID) )
		        	HISID = Integer.parseInt(strValue);
		        if( localName.equalsIgnoreCase(kNAME_OF_FLD_JobNumber) )
		        	JobNumber = strValue;
		        if( localName.equalsIgnoreCase(kNAME_OF_FLD_InspectionPass) )
		        	InspectionPass = Boolean.parseBoolean(strValue);
		        if( localName.equalsIgnoreCase(kNAME_OF_FLD_FaultReason) )
		        	FaultReason = strValue;
		        if( localName.equalsIgnoreCase(kNAME_OF_FLD_CancelledReason) )
		        	CancelledReason = strValue;
		        if( localName.equalsIgnoreCase(kNAME_OF_FLD_ActionAdvisory) )
		        	ActionAdvisory = strValue;
		        // Parsed with the ISO_Z helper, the same format that Serialize and writeJsonFields
		        // produce.
		        if( localName.equalsIgnoreCase(kNAME_OF_FLD_When) )
		        	When = stringToDate_ISO_Z(strValue);
		        if( localName.equalsIgnoreCase(kNAME_OF_FLD_PressureCompleted) )
		        	PressureCompleted = Boolean.parseBoolean(strValue);
		        if( localName.equalsIgnoreCase(kNAME_OF_FLD_PressurePass) )
		        	PressurePass = Boolean.parseBoolean(strValue);
		        if( localName.equalsIgnoreCase(kNAME_OF_FLD_WorkingPressure) )
		        	WorkingPressure = strValue;
		        if( localName.equalsIgnoreCase(kNAME_OF_FLD_TestPressure) )
		        	TestPressure = strValue;
		        // Unlike the attribute path, the text "null" is not mapped to null here. The text
		        // goes straight to Integer.parseInt.
		        if( localName.equalsIgnoreCase(kNAME_OF_FLD_Duration) )
		        	Duration = Integer.parseInt(strValue);
		        if( localName.equalsIgnoreCase(kNAME_OF_FLD_TestRig) )
		        	TestRig = strValue;
		        if( localName.equalsIgnoreCase(kNAME_OF_FLD_ContinuityCheck) )
		        	ContinuityCheck = Boolean.parseBoolean(strValue);
		        if( localName.equalsIgnoreCase(kNAME_OF_FLD_ContinuityPass) )
		        	ContinuityPass = Boolean.parseBoolean(strValue);
		        if( localName.equalsIgnoreCase(kNAME_OF_FLD_CertificateNo) )
		        	CertificateNo = strValue;
		        if( localName.equalsIgnoreCase(kNAME_OF_FLD_Comments) )
		        	Comments = strValue;
		        if( localName.equalsIgnoreCase(kNAME_OF_FLD_HoseTagAdded) )
		        	HoseTagAdded = Boolean.parseBoolean(strValue);
		        
			 }
		}
	}


	
	/**
	 * Resets every field from the current row. A column that is missing from the projection or
	 * NULL in the row sets the field's default, so nothing from an earlier row stays. For example,
	 * a cursor with only _id and HI_JobNumber leaves every other id at -1 and every flag false.
	 */
	public void loadFromCursor(Cursor oCursor) throws ParseException
	{
		// getColumnIndex returns -1 for a column that is not in the projection. That check runs
		// first, so getColumnIndexOrThrow only runs for columns that are present and never throws
		// here.
		if(oCursor.getColumnIndex(kNAME_OF_COL_LocalID) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_LocalID)))
			LocalID = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_LocalID));
		else
			LocalID = -1;
		if(oCursor.getColumnIndex(kNAME_OF_COL_LocalHRID) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_LocalHRID)))
			LocalHRID = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_LocalHRID));
		else
			LocalHRID = -1;
		if(oCursor.getColumnIndex(kNAME_OF_COL_HIID) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_HIID)))
			HIID = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_HIID));
		else
			HIID = -1;
		if(oCursor.getColumnIndex(kNAME_OF_COL_HRID) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_HRID)))
			HRID = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_HRID));
		else
			HRID = -1;
		if(oCursor.getColumnIndex(kNAME_OF_COL_HISID) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_HISID)))
			HISID = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_HISID));
		else
			HISID = -1;
		if(oCursor.getColumnIndex(kNAME_OF_COL_JobNumber) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_JobNumber)))
			JobNumber = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_JobNumber));
		else
			JobNumber = null;
		if(oCursor.getColumnIndex(kNAME_OF_COL_InspectionPass) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_InspectionPass)))
			InspectionPass = (oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_InspectionPass)) == 1)  ;
		else
			InspectionPass = false;
		if(oCursor.getColumnIndex(kNAME_OF_COL_FaultReason) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_FaultReason)))
			FaultReason = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_FaultReason));
		else
			FaultReason = null;
		if(oCursor.getColumnIndex(kNAME_OF_COL_CancelledReason) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_CancelledReason)))
			CancelledReason = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_CancelledReason));
		else
			CancelledReason = null;
		if(oCursor.getColumnIndex(kNAME_OF_COL_ActionAdvisory) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ActionAdvisory)))
			ActionAdvisory = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ActionAdvisory));
		else
			ActionAdvisory = null;
		// Parsed with the SQL helper, the counterpart of dateToString_SQL in toContentValues. A
		// ParseException stops the load part-way, with the fields before When already overwritten.
		if(oCursor.getColumnIndex(kNAME_OF_COL_When) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_When)))
			When = stringToDate_SQL(oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_When)));
		else
			When = null;
		if(oCursor.getColumnIndex(kNAME_OF_COL_PressureCompleted) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_PressureCompleted)))
			PressureCompleted = (oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_PressureCompleted)) == 1)  ;
		else
			PressureCompleted = false;
		if(oCursor.getColumnIndex(kNAME_OF_COL_PressurePass) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_PressurePass)))
			PressurePass = (oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_PressurePass)) == 1)  ;
		else
			PressurePass = false;
		if(oCursor.getColumnIndex(kNAME_OF_COL_WorkingPressure) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_WorkingPressure)))
			WorkingPressure = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_WorkingPressure));
		else
			WorkingPressure = null;
		if(oCursor.getColumnIndex(kNAME_OF_COL_TestPressure) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_TestPressure)))
			TestPressure = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_TestPressure));
		else
			TestPressure = null;
		// getInt is autoboxed into Duration, and the else branch restores null.
		if(oCursor.getColumnIndex(kNAME_OF_COL_Duration) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Duration)))
			Duration = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Duration));
		else
			Duration = null;
		if(oCursor.getColumnIndex(kNAME_OF_COL_TestRig) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_TestRig)))
			TestRig = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_TestRig));
		else
			TestRig = null;
		if(oCursor.getColumnIndex(kNAME_OF_COL_ContinuityCheck) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ContinuityCheck)))
			ContinuityCheck = (oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ContinuityCheck)) == 1)  ;
		else
			ContinuityCheck = false;
		if(oCursor.getColumnIndex(kNAME_OF_COL_ContinuityPass) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ContinuityPass)))
			ContinuityPass = (oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ContinuityPass)) == 1)  ;
		else
			ContinuityPass = false;
		if(oCursor.getColumnIndex(kNAME_OF_COL_CertificateNo) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_CertificateNo)))
			CertificateNo = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_CertificateNo));
		else
			CertificateNo = null;
		if(oCursor.getColumnIndex(kNAME_OF_COL_Comments) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Comments)))
			Comments = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Comments));
		else
			Comments = null;
		if(oCursor.getColumnIndex(kNAME_OF_COL_HoseTagAdded) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_HoseTagAdded)))
			HoseTagAdded = (oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_HoseTagAdded)) == 1)  ;
		else
			HoseTagAdded = false;
	}
	
	/**
	 * Upsert on the given database. It returns true if a row was updated or inserted. A record
	 * whose LocalID matches no row is inserted under a new key. For example, LocalID 7 with no row
	 * 7 gives an update count of 0, then an insert, and LocalID might become 12.
	 */
	protected boolean saveToDatabase(SQLiteDatabase oDatabase)
	{
		long recordCount = 0;
		ContentValues values = toContentValues();

		// An unsaved record, with LocalID -1, skips the update and goes straight to insert.
		if(LocalID != -1)
		{
			String strLocalID = String.valueOf(LocalID);
			// CONFLICT_IGNORE makes a constraint conflict skip the row instead of throwing, so the
			// count is 0 and the code falls through to insert.
			recordCount = oDatabase.updateWithOnConflict(kNAME_OF_TABLE, values,
					kNAME_OF_COL_LocalID + "=?", new String[]
							{ strLocalID }, SQLiteDatabase.CONFLICT_IGNORE);
		}

		// The update count must be checked before insert runs; without it an existing row would be
		// inserted again under a new key.
		if (recordCount >= 1)
			return true;

		// The values never include _id, so SQLite picks the new key. insert returns that row id,
		// or -1 on error.
		recordCount = oDatabase.insert(kNAME_OF_TABLE, null, values);
		// Written back so that later saves update this row. On error it becomes -1, and the record
		// is treated as unsaved again.
		LocalID = (int) recordCount;

		// The -1 error result fails this test and is reported as false.
		if (LocalID > 0)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Tries update, then insert, through the provider. Unlike the SQLiteDatabase overload, it runs
	 * the update even when LocalID is -1, which changes no row. After an insert, LocalID is read
	 * back from the Uri that insert returns.
	 */
	public boolean saveToDatabase(ContentResolver oContentResolver)
	{
		// Not initialised from any row count; update below assigns it before it is read.
		int recordCount = 0;
		ContentValues initialValues = toContentValues();
		
		
		String strLocalID = String.valueOf(LocalID);
		// Runs even when LocalID is -1. The provider then matches no row and the code falls
		// through to insert.
		recordCount = oContentResolver.update(kCONTENT_URI, initialValues, kNAME_OF_COL_LocalID + "=?", new String[]{ strLocalID });
		if(recordCount >= 1)
			return true;
		
		// The provider returns the new row's Uri, or null when it inserts nothing.
		Uri rowInserted = oContentResolver.insert(kCONTENT_URI, initialValues);
		if(rowInserted != null) {
			// ContentUris.parseId reads the last path segment as a long, and it is cast to int
			// here.
			LocalID = (int) ContentUris.parseId(rowInserted);
			return true;
		}
		
		// Reached only when the update matched nothing and the provider returned no Uri.
		return false;	
	}

	
	
	/**
	 * Builds the column values for both save paths. _id is left out, so an update never moves the
	 * key and an insert gets a fresh one. Nulls are put as explicit SQL NULL, so an update clears
	 * those columns instead of leaving their old values.
	 */
	protected ContentValues toContentValues()
	{
		ContentValues initialValues = new ContentValues();
		
		// Unset ids go in as -1. That value meets the NOT NULL rule on these columns in the table
		// that CreateTableIfMissing creates.
		initialValues.put(kNAME_OF_COL_LocalHRID, LocalHRID);
		initialValues.put(kNAME_OF_COL_HIID, HIID);
		initialValues.put(kNAME_OF_COL_HRID, HRID);
		initialValues.put(kNAME_OF_COL_HISID, HISID);
		// JobNumber and When are NOT NULL in a table created here, so a record must set both
		// before it is saved or SQLite rejects the row.
		if(JobNumber == null)
			initialValues.putNull(kNAME_OF_COL_JobNumber);
		else
			initialValues.put(kNAME_OF_COL_JobNumber, JobNumber);
		// ContentValues keeps the Boolean, and it is stored as 1 or 0 in the NUMERIC column.
		initialValues.put(kNAME_OF_COL_InspectionPass, InspectionPass);
		if(FaultReason == null)
			initialValues.putNull(kNAME_OF_COL_FaultReason);
		else
			initialValues.put(kNAME_OF_COL_FaultReason, FaultReason);
		if(CancelledReason == null)
			initialValues.putNull(kNAME_OF_COL_CancelledReason);
		else
			initialValues.put(kNAME_OF_COL_CancelledReason, CancelledReason);
		if(ActionAdvisory == null)
			initialValues.putNull(kNAME_OF_COL_ActionAdvisory);
		else
			initialValues.put(kNAME_OF_COL_ActionAdvisory, ActionAdvisory);
		// Stored as SQL-format text, the form that loadFromCursor parses back.
		if(When == null)
			initialValues.putNull(kNAME_OF_COL_When);
		else
			initialValues.put(kNAME_OF_COL_When, dateToString_SQL(When));
		initialValues.put(kNAME_OF_COL_PressureCompleted, PressureCompleted);
		initialValues.put(kNAME_OF_COL_PressurePass, PressurePass);
		if(WorkingPressure == null)
			initialValues.putNull(kNAME_OF_COL_WorkingPressure);
		else
			initialValues.put(kNAME_OF_COL_WorkingPressure, WorkingPressure);
		if(TestPressure == null)
			initialValues.putNull(kNAME_OF_COL_TestPressure);
		else
			initialValues.put(kNAME_OF_COL_TestPressure, TestPressure);
		// Explicit NULL keeps a missing Duration distinct from 0.
		if(Duration == null)
			initialValues.putNull(kNAME_OF_COL_Duration);
		else
			initialValues.put(kNAME_OF_COL_Duration, Duration);
		if(TestRig == null)
			initialValues.putNull(kNAME_OF_COL_TestRig);
		else
			initialValues.put(kNAME_OF_COL_TestRig, TestRig);
		initialValues.put(kNAME_OF_COL_ContinuityCheck, ContinuityCheck);
		initialValues.put(kNAME_OF_COL_ContinuityPass, ContinuityPass);
		if(CertificateNo == null)
			initialValues.putNull(kNAME_OF_COL_CertificateNo);
		else
			initialValues.put(kNAME_OF_COL_CertificateNo, CertificateNo);
		if(Comments == null)
			initialValues.putNull(kNAME_OF_COL_Comments);
		else
			initialValues.put(kNAME_OF_COL_Comments, Comments);
		initialValues.put(kNAME_OF_COL_HoseTagAdded, HoseTagAdded);
		
		return initialValues;
	}
	
	/**
	 * Deletes the row matching LocalID and returns true if at least one row went. LocalID is not
	 * reset, so a later save first tries an update, which matches nothing, and then inserts.
	 */
	protected boolean deleteFromDatabase(SQLiteDatabase oDatabase)
	{
		if(oDatabase.delete
		(kNAME_OF_TABLE,
				kNAME_OF_COL_LocalID + "=?", new String[]
						{ String.valueOf(LocalID) }) > 0)
			return true;
		return false;
	}
	
	/**
	 * Same as the database overload, but the provider decides what the delete count means.
	 */
	public boolean deleteFromDatabase(ContentResolver oContentResolver)
	{
		if (oContentResolver.delete
				(kCONTENT_URI,
						kNAME_OF_COL_LocalID + "=?",
						new String[]
								{ String.valueOf(LocalID) }) > 0)
			return true;
		return false;
	}
	
	/**
	 * Loads the row for the current LocalID. A null projection selects all columns, so every field
	 * is overwritten.
	 */
	protected boolean loadFromDatabase(SQLiteDatabase oDatabase) throws ParseException
	{
		return loadFromDatabase(oDatabase.query
				(kNAME_OF_TABLE, null,
						kNAME_OF_COL_LocalID + "=?", new String[]
								{ String.valueOf(LocalID) }, null, null, null));
	}
	
	/**
	 * Provider form of the load by the current LocalID. The query may return null, which the
	 * Cursor overload handles.
	 */
	public boolean loadFromDatabase(ContentResolver oContentResolver) throws ParseException
	{
		return loadFromDatabase(oContentResolver.query(kCONTENT_URI, null, kNAME_OF_COL_LocalID + "=?",
				new String[]
						{ String.valueOf(LocalID) }, null));
	}

	/**
	 * Sets LocalID before querying, so it keeps the requested id even when no row matches and
	 * false is returned.
	 */
	public boolean loadFromDatabase(int intLocalID, ContentResolver oContentResolver) 
			throws ParseException
	{
		LocalID = intLocalID;
		return loadFromDatabase(oContentResolver.query(kCONTENT_URI, null, kNAME_OF_COL_LocalID + "=?",
				new String[]{ String.valueOf(intLocalID)}, kNAME_OF_COL_LocalID + " ASC"));
	}
	
	/**
	 * Loads the first row only and returns true. It returns false for a null or empty cursor. The
	 * loop body returns on its first pass, so it runs at most once. The finally block closes the
	 * cursor on every path, including a ParseException thrown from loadFromCursor.
	 */
	protected boolean loadFromDatabase(Cursor oCursor) throws ParseException
	{
		try
		{
			// getCount guards against moveToFirst on an empty cursor, which would leave
			// isAfterLast true.
			if (oCursor != null && oCursor.getCount() != 0)
			{
				oCursor.moveToFirst();

				while (!oCursor.isAfterLast())
				{
					loadFromCursor(oCursor);
					return true;
				}
			}

			return false;
		} finally
		{
			if (oCursor != null) oCursor.close();
		}
	}

	
	/**
	 * Hands out the shared static array itself rather than a copy.
	 */
	@Override
	public String[] getAllColumns()
	{
		return kALL_COLS;
	}
	
	/**
	 * Appends the JSON fields without braces or object name. Null text, a null When and a null
	 * Duration are left out. Ids and flags are always written, through mJsonFormatAttr. Text goes
	 * through mJsonFormatStringAttr, and When is first formatted with the ISO_Z helper.
	 */
	@Override
	public void writeJsonFields(StringBuilder sbJSON)
	{
		boolean isFieldAdded = false;
		// The first call passes true, and each later call passes the value returned by the call
		// before it.
		isFieldAdded = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_LocalID, String.valueOf(LocalID), true);
		isFieldAdded = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_LocalHRID, String.valueOf(LocalHRID), isFieldAdded);
		isFieldAdded = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_HIID, String.valueOf(HIID), isFieldAdded);
		isFieldAdded = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_HRID, String.valueOf(HRID), isFieldAdded);
		isFieldAdded = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_HISID, String.valueOf(HISID), isFieldAdded);
		if (JobNumber != null) isFieldAdded = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_JobNumber, JobNumber, isFieldAdded);

		isFieldAdded = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_InspectionPass, String.valueOf(InspectionPass), isFieldAdded);
		if (FaultReason != null) isFieldAdded = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_FaultReason, FaultReason, isFieldAdded);
		if (CancelledReason != null) isFieldAdded = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_CancelledReason, CancelledReason, isFieldAdded);
		if (ActionAdvisory != null) isFieldAdded = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_ActionAdvisory, ActionAdvisory, isFieldAdded);
		if (When != null) isFieldAdded = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_When, dateToString_ISO_Z(When), isFieldAdded);
		isFieldAdded = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_PressureCompleted, String.valueOf(PressureCompleted), isFieldAdded);
		isFieldAdded = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_PressurePass, String.valueOf(PressurePass), isFieldAdded);
		if (WorkingPressure != null) isFieldAdded = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_WorkingPressure, WorkingPressure, isFieldAdded);
		if (TestPressure != null) isFieldAdded = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_TestPressure, TestPressure, isFieldAdded);
		// Duration goes through mJsonFormatAttr like the other numbers, not through the string
		// form.
		if (Duration != null) isFieldAdded = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_Duration, String.valueOf(Duration), isFieldAdded);
		if (TestRig != null) isFieldAdded = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_TestRig, TestRig, isFieldAdded);
		isFieldAdded = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_ContinuityCheck, String.valueOf(ContinuityCheck), isFieldAdded);
		isFieldAdded = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_ContinuityPass, String.valueOf(ContinuityPass), isFieldAdded);
		if (CertificateNo != null) isFieldAdded = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_CertificateNo, CertificateNo, isFieldAdded);
		if (Comments != null) isFieldAdded = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_Comments, Comments, isFieldAdded);
		isFieldAdded = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_HoseTagAdded, String.valueOf(HoseTagAdded), isFieldAdded);
	}
	
	/**
	 * Only keys that are present overwrite fields, so absent keys keep their current values. This
	 * mirrors writeJsonFields, which leaves out nulls. getInt and getBoolean throw JSONException
	 * when a value cannot be coerced to the requested type.
	 */
	@Override
	protected void readJsonFields(JSONObject oEntity) throws JSONException, ParseException
	{
		if (oEntity.has(kNAME_OF_FLD_LocalID))
			LocalID = oEntity.getInt(kNAME_OF_FLD_LocalID);
		if (oEntity.has(kNAME_OF_FLD_LocalHRID))
			LocalHRID = oEntity.getInt(kNAME_OF_FLD_LocalHRID);
		if (oEntity.has(kNAME_OF_FLD_HIID))
			HIID = oEntity.getInt(kNAME_OF_FLD_HIID);
		if (oEntity.has(kNAME_OF_FLD_HRID))
			HRID = oEntity.getInt(kNAME_OF_FLD_HRID);
		if (oEntity.has(kNAME_OF_FLD_HISID))
			HISID = oEntity.getInt(kNAME_OF_FLD_HISID);
		if (oEntity.has(kNAME_OF_FLD_JobNumber))
			JobNumber = oEntity.getString(kNAME_OF_FLD_JobNumber);

		if (oEntity.has(kNAME_OF_FLD_InspectionPass))
			InspectionPass = oEntity.getBoolean(kNAME_OF_FLD_InspectionPass);
		if (oEntity.has(kNAME_OF_FLD_FaultReason))
			FaultReason = oEntity.getString(kNAME_OF_FLD_FaultReason);
		if (oEntity.has(kNAME_OF_FLD_CancelledReason))
			CancelledReason = oEntity.getString(kNAME_OF_FLD_CancelledReason);
		if (oEntity.has(kNAME_OF_FLD_ActionAdvisory))
			ActionAdvisory = oEntity.getString(kNAME_OF_FLD_ActionAdvisory);
		// Parsed with the ISO_Z helper, matching writeJsonFields. A bad date throws ParseException
		// with later fields still unread.
		if (oEntity.has(kNAME_OF_FLD_When))
			When = stringToDate_ISO_Z(oEntity.getString(kNAME_OF_FLD_When));
		if (oEntity.has(kNAME_OF_FLD_PressureCompleted))
			PressureCompleted = oEntity.getBoolean(kNAME_OF_FLD_PressureCompleted);
		if (oEntity.has(kNAME_OF_FLD_PressurePass))
			PressurePass = oEntity.getBoolean(kNAME_OF_FLD_PressurePass);
		if (oEntity.has(kNAME_OF_FLD_WorkingPressure))
			WorkingPressure = oEntity.getString(kNAME_OF_FLD_WorkingPressure);
		if (oEntity.has(kNAME_OF_FLD_TestPressure))
			TestPressure = oEntity.getString(kNAME_OF_FLD_TestPressure);
		// A value present in the JSON always gives a non-null Duration.
		if (oEntity.has(kNAME_OF_FLD_Duration))
			Duration = oEntity.getInt(kNAME_OF_FLD_Duration);
		if (oEntity.has(kNAME_OF_FLD_TestRig))
			TestRig = oEntity.getString(kNAME_OF_FLD_TestRig);
		if (oEntity.has(kNAME_OF_FLD_ContinuityCheck))
			ContinuityCheck = oEntity.getBoolean(kNAME_OF_FLD_ContinuityCheck);
		if (oEntity.has(kNAME_OF_FLD_ContinuityPass))
			ContinuityPass = oEntity.getBoolean(kNAME_OF_FLD_ContinuityPass);
		if (oEntity.has(kNAME_OF_FLD_CertificateNo))
			CertificateNo = oEntity.getString(kNAME_OF_FLD_CertificateNo);
		if (oEntity.has(kNAME_OF_FLD_Comments))
			Comments = oEntity.getString(kNAME_OF_FLD_Comments);
		if (oEntity.has(kNAME_OF_FLD_HoseTagAdded))
			HoseTagAdded = oEntity.getBoolean(kNAME_OF_FLD_HoseTagAdded);
	}

	
	/**
	 * Returns a new instance for the row with this key, or null when none exists. The ordering
	 * clause has no effect on a key match, which yields at most one row.
	 */
	public static cHoseInspection_Table LoadByPKID(int pnLocalID, SQLiteDatabase oDatabase)
			throws ParseException
	{
		return mLoadByPKID(oDatabase.query
				(kNAME_OF_TABLE, null, kNAME_OF_COL_LocalID + "=?", new String[]
						{ String.valueOf(pnLocalID) }, null, null, kNAME_OF_COL_LocalID + " ASC"));
	}
	
	/**
	 * Provider form of the lookup by key.
	 */
	public static cHoseInspection_Table LoadByPKID(int pnLocalID, ContentResolver oContentResolver)
			throws ParseException
	{
		return mLoadByPKID(oContentResolver.query
				(kCONTENT_URI, null, kNAME_OF_COL_LocalID + "=?", new String[]
						{ String.valueOf(pnLocalID) }, kNAME_OF_COL_LocalID + " ASC"));
	}
	
	/**
	 * Builds an instance from the first row, or returns null when the cursor is empty. The loop
	 * returns on its first pass. The cursor is closed whatever the result.
	 */
	private static cHoseInspection_Table mLoadByPKID(Cursor oCursor)
			throws ParseException
	{
		try
		{
			// On an empty cursor moveToFirst fails and isAfterLast is true, so the loop is skipped
			// and null is returned.
			oCursor.moveToFirst();

			while (!oCursor.isAfterLast())
			{
				cHoseInspection_Table nRet = new cHoseInspection_Table();
				nRet.loadFromCursor(oCursor);

				return nRet;
			}

			return null;
		} finally
		{
			if (oCursor != null) oCursor.close();
		}
	}
	
	/**
	 * Every row, ordered by _id ascending, with all columns.
	 */
	public static ArrayList<aDatabaseTable> LoadAll(SQLiteDatabase oDatabase) throws ParseException
	{
		return LoadAll(oDatabase.query(kNAME_OF_TABLE, null, null, null, null, null, kNAME_OF_COL_LocalID + " ASC"));
	}
	
	public static ArrayList<aDatabaseTable> LoadAll(ContentResolver oContentResolver) throws ParseException
	{
		// Same ordering through the provider.
		return LoadAll(oContentResolver.query(kCONTENT_URI, null, null, null, kNAME_OF_COL_LocalID + " ASC"));
	}
	
	/**
	 * Builds one instance per row, in cursor order, and returns them typed as the base class. An
	 * empty cursor gives an empty list. The cursor is closed afterwards, even if loadFromCursor
	 * throws part-way.
	 */
	public static ArrayList<aDatabaseTable> LoadAll(Cursor oCursor) throws ParseException
	{
		try
		{
			ArrayList<aDatabaseTable> nRet = new ArrayList<aDatabaseTable>();

			oCursor.moveToFirst();

			while (!oCursor.isAfterLast())
			{
				cHoseInspection_Table nTable = new cHoseInspection_Table();
				nTable.loadFromCursor(oCursor);
				nRet.add(nTable);

				// Advancing the cursor is what ends the loop, once isAfterLast turns true after
				// the last row.
				oCursor.moveToNext();
			}

			return nRet;
		} finally
		{
			if (oCursor != null) oCursor.close();
		}
	}
	
	protected static void CreateTableIfMissing(SQLiteDatabase oDatabase)
	{
		Cursor oCursor = null;

		try
		{
			try
			{
				// The table name is bound as a parameter, and the query returns one row if the
				// table exists.
				oCursor = oDatabase.rawQuery
						("SELECT DISTINCT tbl_name FROM sqlite_master WHERE type='table' AND tbl_name = ?",
								new String[]
										{ kNAME_OF_TABLE });

				// A null cursor is also treated as "no table", which leads to CREATE TABLE.
				if (oCursor == null || oCursor.getCount() == 0)
				{
					Log.d(kTAG, "Table does not exist");
					if (oCursor != null) oCursor.close();

					// Ids, JobNumber, When and every flag are NOT NULL. The other text columns and
					// Duration allow NULL, matching the fields that toContentValues can write as
					// NULL.
					oDatabase.execSQL("CREATE TABLE " + kNAME_OF_TABLE + " "
							+ "(" 
							+ kNAME_OF_COL_LocalID + " " + kTYPE_OF_COL_LocalID + " NOT NULL PRIMARY KEY "
							+ ", " + kNAME_OF_COL_LocalHRID + " " + kTYPE_OF_COL_LocalHRID + " NOT NULL "
							+ ", " + kNAME_OF_COL_HIID + " " + kTYPE_OF_COL_HIID + " NOT NULL "
							+ ", " + kNAME_OF_COL_HRID + " " + kTYPE_OF_COL_HRID + " NOT NULL "
							+ ", " + kNAME_OF_COL_HISID + " " + kTYPE_OF_COL_HISID + " NOT NULL "
							+ ", " + kNAME_OF_COL_JobNumber + " " + kTYPE_OF_COL_JobNumber + " NOT NULL "
							+ ", " + kNAME_OF_COL_InspectionPass + " " + kTYPE_OF_COL_InspectionPass + " NOT NULL "
							+ ", " + kNAME_OF_COL_FaultReason + " " + kTYPE_OF_COL_FaultReason + "  "
							+ ", " + kNAME_OF_COL_CancelledReason + " " + kTYPE_OF_COL_CancelledReason + "  "
							+ ", " + kNAME_OF_COL_ActionAdvisory + " " + kTYPE_OF_COL_ActionAdvisory + "  "
							+ ", " + kNAME_OF_COL_When + " " + kTYPE_OF_COL_When + " NOT NULL "
							+ ", " + kNAME_OF_COL_PressureCompleted + " " + kTYPE_OF_COL_PressureCompleted + " NOT NULL "
							+ ", " + kNAME_OF_COL_PressurePass + " " + kTYPE_OF_COL_PressurePass + " NOT NULL "
							+ ", " + kNAME_OF_COL_WorkingPressure + " " + kTYPE_OF_COL_WorkingPressure + "  "
							+ ", " + kNAME_OF_COL_TestPressure + " " + kTYPE_OF_COL_TestPressure + "  "
							+ ", " + kNAME_OF_COL_Duration + " " + kTYPE_OF_COL_Duration + "  "
							+ ", " + kNAME_OF_COL_TestRig + " " + kTYPE_OF_COL_TestRig + "  "
							+ ", " + kNAME_OF_COL_ContinuityCheck + " " + kTYPE_OF_COL_ContinuityCheck + " NOT NULL "
							+ ", " + kNAME_OF_COL_ContinuityPass + " " + kTYPE_OF_COL_ContinuityPass + " NOT NULL "
							+ ", " + kNAME_OF_COL_CertificateNo + " " + kTYPE_OF_COL_CertificateNo + "  "
							+ ", " + kNAME_OF_COL_Comments + " " + kTYPE_OF_COL_Comments + "  "
							+ ", " + kNAME_OF_COL_HoseTagAdded + " " + kTYPE_OF_COL_HoseTagAdded + " NOT NULL "
							+ ")");

					// A freshly created table already has every column, so the column checks are
					// skipped. The inner finally still runs.
					return;

				}
			} finally
			{
				if (oCursor != null) oCursor.close();
			}

			// The table name is concatenated rather than bound; it is a constant of this class.
			// Each result row describes one existing column.
			oCursor = oDatabase.rawQuery("PRAGMA table_info(" + kNAME_OF_TABLE + ")", null);

			if (oCursor != null && oCursor.getCount() > 0)
			{
				mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_LocalID, kTYPE_OF_COL_LocalID);
				mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_LocalHRID, kTYPE_OF_COL_LocalHRID);
				mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_HIID, kTYPE_OF_COL_HIID);
				mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_HRID, kTYPE_OF_COL_HRID);
				mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_HISID, kTYPE_OF_COL_HISID);
				mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_JobNumber, kTYPE_OF_COL_JobNumber);
				mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_InspectionPass, kTYPE_OF_COL_InspectionPass);
				mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_FaultReason, kTYPE_OF_COL_FaultReason);
				mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_CancelledReason, kTYPE_OF_COL_CancelledReason);
				mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_ActionAdvisory, kTYPE_OF_COL_ActionAdvisory);
				mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_When, kTYPE_OF_COL_When);
				mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_PressureCompleted, kTYPE_OF_COL_PressureCompleted);
				mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_PressurePass, kTYPE_OF_COL_PressurePass);
				mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_WorkingPressure, kTYPE_OF_COL_WorkingPressure);
				mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_TestPressure, kTYPE_OF_COL_TestPressure);
				mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Duration, kTYPE_OF_COL_Duration);
				mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_TestRig, kTYPE_OF_COL_TestRig);
				mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_ContinuityCheck, kTYPE_OF_COL_ContinuityCheck);
				mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_ContinuityPass, kTYPE_OF_COL_ContinuityPass);
				mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_CertificateNo, kTYPE_OF_COL_CertificateNo);
				mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Comments, kTYPE_OF_COL_Comments);
				mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_HoseTagAdded, kTYPE_OF_COL_HoseTagAdded);
			}
		} finally
		{
			if (oCursor != null) oCursor.close();
		}
	}
}
