/*
 * Maps one hose registry record between a row of the SQLite table tbl_HR_HoseRegistry, an XML
 * element, and a JSON object, with the public fields as the single in-memory copy of the record.
 * Each form has a write path and a read path: toContentValues and loadFromCursor for the database,
 * Serialize with startElement or the four-argument endElement for XML, and writeJsonFields with
 * readJsonFields for JSON. LocalID is the shared key. Every save, load and delete selects the row
 * by it, and a save that inserts writes the new row id back into it. CreateTableIfMissing must run
 * against the database before rows are read or written, since it creates the table or adds the
 * columns it lacks.
 */
package uk.co.ixnenex.hydraquip.database;

import android.content.ContentResolver;
import android.content.ContentUris;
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
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

import uk.co.ixnenex.sdk.xml.I_XMLElement;

/**
 * The date helpers (dateToString_ISO_Z, stringToDate_SQL and their pairs), the JSON attribute
 * writers, kBASE_URI and mCreateColumnIfMissing all come from the supertypes, so their formats and
 * behaviour are defined there, not here.
 */
public class cHoseRegistry_Table extends aDatabaseTable implements I_XMLElement {
	private static final String TAG = "cHoseRegistry_Table";

	/**
	 * kNAME_OF_OBJECT feeds the XML element name, the group name "HoseRegistrys" and the table
	 * name "tbl_HR_HoseRegistry". Changing it renames all three, and CreateTableIfMissing would
	 * then look for, and create, a table under the new name, leaving any rows stored under the old
	 * name out of reach.
	 */
	public static final String kNAME_OF_OBJECT = "HoseRegistry";
	public static final String kXML_ELEMENT_NAME = kNAME_OF_OBJECT;
	public static final String kXML_GROUP_ELEMENT_NAME = kNAME_OF_OBJECT + "s";
	public static final String kNAME_OF_TABLE = "tbl_HR_" + kNAME_OF_OBJECT;

	/**
	 * These keys name the XML attributes, the XML child elements and the JSON members. Each one
	 * matches its public field name exactly, so a field rename has to be made in both places to
	 * keep files written earlier readable.
	 */
	public static final String kNAME_OF_FLD_LocalID = "LocalID";
	public static final String kNAME_OF_FLD_LocalMRID = "LocalMRID";
	public static final String kNAME_OF_FLD_HRID = "HRID";
	public static final String kNAME_OF_FLD_MRID = "MRID";
	public static final String kNAME_OF_FLD_ItemNo = "ItemNo";
	public static final String kNAME_OF_FLD_Description = "Description";
	public static final String kNAME_OF_FLD_Location = "Location";
	public static final String kNAME_OF_FLD_CustomerTagNo = "CustomerTagNo";
	public static final String kNAME_OF_FLD_HQTagNo = "HQTagNo";
	public static final String kNAME_OF_FLD_RFID = "RFID";
	public static final String kNAME_OF_FLD_InternalNotes = "InternalNotes";
	public static final String kNAME_OF_FLD_ExternalNotes = "ExternalNotes";
	public static final String kNAME_OF_FLD_ManufacturerName = "ManufacturerName";
	public static final String kNAME_OF_FLD_CureDate = "CureDate";
	public static final String kNAME_OF_FLD_LastInspectionDate =
	   "LastInspectionDate";
	public static final String kNAME_OF_FLD_InspectionFrequency =
	   "InspectionFrequency";
	public static final String kNAME_OF_FLD_NextInspectionDate =
	   "NextInspectionDate";
	public static final String kNAME_OF_FLD_Application = "Application";
	public static final String kNAME_OF_FLD_HosePRID = "HosePRID";
	public static final String kNAME_OF_FLD_HosePartName = "HosePartName";
	public static final String kNAME_OF_FLD_HoseLength = "HoseLength";
	public static final String kNAME_OF_FLD_AssemblyDate = "AssemblyDate";
	public static final String kNAME_OF_FLD_Material = "Material";
	public static final String kNAME_OF_FLD_Media = "Media";
	public static final String kNAME_OF_FLD_FittingA_PRID = "FittingA_PRID";
	public static final String kNAME_OF_FLD_FerruleA_PRID = "FerruleA_PRID";
	public static final String kNAME_OF_FLD_FittingB_PRID = "FittingB_PRID";
	public static final String kNAME_OF_FLD_FerruleB_PRID = "FerruleB_PRID";
	public static final String kNAME_OF_FLD_Orientation = "Orientation";
	public static final String kNAME_OF_FLD_PinPrick = "PinPrick";
	public static final String kNAME_OF_FLD_BurstSleeve = "BurstSleeve";
	public static final String kNAME_OF_FLD_Spiralguard = "Spiralguard";
	public static final String kNAME_OF_FLD_IsDeleted = "IsDeleted";
	public static final String kNAME_OF_FLD_IsPendingUpload =
	   "IsPendingUpload";

	/**
	 * Column names are the field keys with an "HR_" prefix, for example ItemNo is stored in
	 * HR_ItemNo. LocalID is the exception: it uses BaseColumns._ID, which is "_id", the column
	 * name Android's CursorAdapter requires.
	 */
	public static final String kNAME_OF_COL_LocalID =
	   BaseColumns._ID;
	public static final String kNAME_OF_COL_LocalMRID =
	   "HR_" + kNAME_OF_FLD_LocalMRID;
	public static final String kNAME_OF_COL_HRID =
	   "HR_" + kNAME_OF_FLD_HRID;
	public static final String kNAME_OF_COL_MRID =
	   "HR_" + kNAME_OF_FLD_MRID;
	public static final String kNAME_OF_COL_ItemNo =
	   "HR_" + kNAME_OF_FLD_ItemNo;
	public static final String kNAME_OF_COL_Description =
	   "HR_" + kNAME_OF_FLD_Description;
	public static final String kNAME_OF_COL_Location =
	   "HR_" + kNAME_OF_FLD_Location;
	public static final String kNAME_OF_COL_CustomerTagNo =
	   "HR_" + kNAME_OF_FLD_CustomerTagNo;
	public static final String kNAME_OF_COL_HQTagNo =
	   "HR_" + kNAME_OF_FLD_HQTagNo;
	public static final String kNAME_OF_COL_RFID =
	   "HR_" + kNAME_OF_FLD_RFID;
	public static final String kNAME_OF_COL_InternalNotes =
	   "HR_" + kNAME_OF_FLD_InternalNotes;
	public static final String kNAME_OF_COL_ExternalNotes =
	   "HR_" + kNAME_OF_FLD_ExternalNotes;
	public static final String kNAME_OF_COL_ManufacturerName =
	   "HR_" + kNAME_OF_FLD_ManufacturerName;
	public static final String kNAME_OF_COL_CureDate =
	   "HR_" + kNAME_OF_FLD_CureDate;
	public static final String kNAME_OF_COL_LastInspectionDate =
	   "HR_" + kNAME_OF_FLD_LastInspectionDate;
	public static final String kNAME_OF_COL_InspectionFrequency =
	   "HR_" + kNAME_OF_FLD_InspectionFrequency;
	public static final String kNAME_OF_COL_NextInspectionDate =
	   "HR_" + kNAME_OF_FLD_NextInspectionDate;
	public static final String kNAME_OF_COL_Application =
	   "HR_" + kNAME_OF_FLD_Application;
	public static final String kNAME_OF_COL_HosePRID =
	   "HR_" + kNAME_OF_FLD_HosePRID;
	public static final String kNAME_OF_COL_HosePartName =
	   "HR_" + kNAME_OF_FLD_HosePartName;
	public static final String kNAME_OF_COL_HoseLength =
	   "HR_" + kNAME_OF_FLD_HoseLength;
	public static final String kNAME_OF_COL_AssemblyDate =
	   "HR_" + kNAME_OF_FLD_AssemblyDate;
	public static final String kNAME_OF_COL_Material =
	   "HR_" + kNAME_OF_FLD_Material;
	public static final String kNAME_OF_COL_Media =
	   "HR_" + kNAME_OF_FLD_Media;
	public static final String kNAME_OF_COL_FittingA_PRID =
	   "HR_" + kNAME_OF_FLD_FittingA_PRID;
	public static final String kNAME_OF_COL_FerruleA_PRID =
	   "HR_" + kNAME_OF_FLD_FerruleA_PRID;
	public static final String kNAME_OF_COL_FittingB_PRID =
	   "HR_" + kNAME_OF_FLD_FittingB_PRID;
	public static final String kNAME_OF_COL_FerruleB_PRID =
	   "HR_" + kNAME_OF_FLD_FerruleB_PRID;
	public static final String kNAME_OF_COL_Orientation =
	   "HR_" + kNAME_OF_FLD_Orientation;
	public static final String kNAME_OF_COL_PinPrick =
	   "HR_" + kNAME_OF_FLD_PinPrick;
	public static final String kNAME_OF_COL_BurstSleeve =
	   "HR_" + kNAME_OF_FLD_BurstSleeve;
	public static final String kNAME_OF_COL_Spiralguard =
	   "HR_" + kNAME_OF_FLD_Spiralguard;
	public static final String kNAME_OF_COL_IsDeleted =
	   "HR_" + kNAME_OF_FLD_IsDeleted;
	public static final String kNAME_OF_COL_IsPendingUpload =
	   "HR_" + kNAME_OF_FLD_IsPendingUpload;

	/**
	 * Combined with PRIMARY KEY in CreateTableIfMissing, the INTEGER type makes _id an alias of
	 * SQLite's rowid. An insert that leaves _id out, as toContentValues does, therefore gets a
	 * fresh id from SQLite.
	 */
	private static final String kTYPE_OF_COL_LocalID = "INTEGER";
	private static final String kTYPE_OF_COL_LocalMRID = "INTEGER";
	private static final String kTYPE_OF_COL_HRID = "INTEGER";
	private static final String kTYPE_OF_COL_MRID = "INTEGER";
	private static final String kTYPE_OF_COL_ItemNo = "TEXT";
	private static final String kTYPE_OF_COL_Description =
	   "TEXT";
	private static final String kTYPE_OF_COL_Location =
	   "TEXT";
	private static final String kTYPE_OF_COL_CustomerTagNo =
	   "TEXT";
	private static final String kTYPE_OF_COL_HQTagNo = "TEXT";
	/**
	 * Booleans are declared NUMERIC and hold 1 or 0. Dates are also NUMERIC columns, but the
	 * values written to them are the strings made by dateToString_SQL.
	 */
	private static final String kTYPE_OF_COL_RFID = "NUMERIC";
	private static final String kTYPE_OF_COL_InternalNotes =
	   "TEXT";
	private static final String kTYPE_OF_COL_ExternalNotes =
	   "TEXT";
	private static final String kTYPE_OF_COL_ManufacturerName =
	   "TEXT";
	private static final String kTYPE_OF_COL_CureDate =
	   "NUMERIC";
	private static final String kTYPE_OF_COL_LastInspectionDate =
	   "NUMERIC";
	private static final String kTYPE_OF_COL_InspectionFrequency =
	   "INTEGER";
	private static final String kTYPE_OF_COL_NextInspectionDate =
	   "NUMERIC";
	private static final String kTYPE_OF_COL_Application =
	   "TEXT";
	private static final String kTYPE_OF_COL_HosePRID =
	   "TEXT";
	private static final String kTYPE_OF_COL_HosePartName =
	   "TEXT";
	private static final String kTYPE_OF_COL_HoseLength =
	   "REAL";
	private static final String kTYPE_OF_COL_AssemblyDate =
	   "NUMERIC";
	private static final String kTYPE_OF_COL_Material =
	   "TEXT";
	private static final String kTYPE_OF_COL_Media =
	   "TEXT";
	private static final String kTYPE_OF_COL_FittingA_PRID =
	   "TEXT";
	private static final String kTYPE_OF_COL_FerruleA_PRID =
	   "TEXT";
	private static final String kTYPE_OF_COL_FittingB_PRID =
	   "TEXT";
	private static final String kTYPE_OF_COL_FerruleB_PRID =
	   "TEXT";
	private static final String kTYPE_OF_COL_Orientation = "INTEGER";
	private static final String kTYPE_OF_COL_PinPrick = "NUMERIC";
	private static final String kTYPE_OF_COL_BurstSleeve =
	   "NUMERIC";
	private static final String kTYPE_OF_COL_Spiralguard =
	   "NUMERIC";
	private static final String kTYPE_OF_COL_IsDeleted = "NUMERIC";
	private static final String kTYPE_OF_COL_IsPendingUpload =
	   "NUMERIC";

	/**
	 * getAllColumns returns this array in declaration order. A new column has to be added here as
	 * well as to toContentValues, loadFromCursor and both branches of CreateTableIfMissing, or one
	 * of the paths will silently drop it.
	 */
	protected static final String[] kALL_COLS = new String[] {kNAME_OF_COL_LocalID,
	      kNAME_OF_COL_LocalMRID, kNAME_OF_COL_HRID, kNAME_OF_COL_MRID, kNAME_OF_COL_ItemNo,
	      kNAME_OF_COL_Description, kNAME_OF_COL_Location, kNAME_OF_COL_CustomerTagNo,
	      kNAME_OF_COL_HQTagNo, kNAME_OF_COL_RFID, kNAME_OF_COL_InternalNotes,
	      kNAME_OF_COL_ExternalNotes, kNAME_OF_COL_ManufacturerName, kNAME_OF_COL_CureDate,
	      kNAME_OF_COL_LastInspectionDate, kNAME_OF_COL_InspectionFrequency,
	      kNAME_OF_COL_NextInspectionDate, kNAME_OF_COL_Application, kNAME_OF_COL_HosePRID,
	      kNAME_OF_COL_HosePartName, kNAME_OF_COL_HoseLength, kNAME_OF_COL_AssemblyDate,
	      kNAME_OF_COL_Material, kNAME_OF_COL_Media, kNAME_OF_COL_FittingA_PRID,
	      kNAME_OF_COL_FerruleA_PRID, kNAME_OF_COL_FittingB_PRID, kNAME_OF_COL_FerruleB_PRID,
	      kNAME_OF_COL_Orientation, kNAME_OF_COL_PinPrick, kNAME_OF_COL_BurstSleeve,
	      kNAME_OF_COL_Spiralguard, kNAME_OF_COL_IsDeleted, kNAME_OF_COL_IsPendingUpload};

	/**
	 * Appends the table name to kBASE_URI as one more path segment, giving the base URI followed
	 * by /tbl_HR_HoseRegistry. Every ContentResolver overload below addresses the table through
	 * this URI and picks the row with an "_id=?" selection, rather than by appending the id to the
	 * URI.
	 */
	public static final Uri kCONTENT_URI = cHoseRegistry_Table.kBASE_URI.buildUpon().appendPath(kNAME_OF_TABLE).build();

	/**
	 * -1 marks a record that has no row yet. saveToDatabase(SQLiteDatabase) skips the update for
	 * it, loadFromCursor resets it to -1 when _id is absent or NULL, and a failed insert sets it
	 * back to -1.
	 */
	public int LocalID = -1;
	public int LocalMRID = -1;
	/**
	 * HRID and MRID, like LocalMRID, use -1 as their unset value. Unlike LocalID they never select
	 * a row; they are stored and exchanged as ordinary data.
	 */
	public int HRID = -1;
	public int MRID = -1;
	public String ItemNo = null;
	public String Description = null;
	public String Location = null;
	public String CustomerTagNo = null;
	public String HQTagNo = null;
	/**
	 * Stored as 1 for true and 0 for false. loadFromCursor treats only a stored 1 as true, and XML
	 * and JSON carry the text "true" or "false".
	 */
	public boolean RFID = false;
	public String InternalNotes = null;
	public String ExternalNotes = null;
	public String ManufacturerName = null;
	public Date CureDate = null;
	public Date LastInspectionDate = null;
	/**
	 * Boxed so that null can mean unset. A null value is saved as SQL NULL, left out of JSON, and
	 * written to XML as the text "null".
	 */
	public Integer InspectionFrequency = null;
	public Date NextInspectionDate = null;
	public String Application = null;
	public String HosePRID = null;
	public String HosePartName = null;
	/**
	 * A primitive whose unset value is -1. Unlike the boxed fields it is always written to the
	 * database, XML and JSON, where an unset length appears as -1.0.
	 */
	public double HoseLength = -1d;
	public Date AssemblyDate = null;
	public String Material = null;
	public String Media = null;
	public String FittingA_PRID = null;
	public String FerruleA_PRID = null;
	public String FittingB_PRID = null;
	public String FerruleB_PRID = null;
	public Integer Orientation = null;
	public boolean PinPrick = false;
	public boolean BurstSleeve = false;
	public boolean Spiralguard = false;
	public boolean IsDeleted = false;
	public boolean IsPendingUpload = false;

	public String getTableName() {
		return kNAME_OF_TABLE;
	}

	/**
	 * The key column that every selection in this class filters on.
	 */
	public String getPkName() {
		return kNAME_OF_COL_LocalID;
	}

	public String getPkType() {
		return kTYPE_OF_COL_LocalID;
	}

	/**
	 * For a record that has never been saved this gives the text "-1".
	 */
	public String getPkId() {
		return String.valueOf(LocalID);
	}

	/**
	 * Leaves every field at its declared default, with LocalID -1, ready to be filled by
	 * startElement, readJsonFields or a first save.
	 */
	public cHoseRegistry_Table() {
		super();
	}

	/**
	 * Reads the row the cursor is already positioned on. The cursor is neither moved nor closed,
	 * so positioning it and closing it stay with the caller.
	 */
	public cHoseRegistry_Table(Cursor oCursor) throws ParseException {
		super();
		loadFromCursor(oCursor);
	}

	/**
	 * Writes the record as a single empty element whose attributes carry every field. A null
	 * string becomes an empty attribute, and a null date becomes the epoch instant
	 * "1970-01-01T00:00:00Z", so every attribute is always present.
	 */
	@Override
	public void Serialize(XmlSerializer oXmlSerializer) throws IllegalArgumentException, IllegalStateException, IOException {
		oXmlSerializer.startTag("", kXML_ELEMENT_NAME);
		oXmlSerializer.attribute("", kNAME_OF_FLD_LocalID, String.valueOf(LocalID));
		oXmlSerializer.attribute("", kNAME_OF_FLD_LocalMRID, String.valueOf(LocalMRID));
		oXmlSerializer.attribute("", kNAME_OF_FLD_HRID, String.valueOf(HRID));
		oXmlSerializer.attribute("", kNAME_OF_FLD_MRID, String.valueOf(MRID));
		if (ItemNo == null) {
			oXmlSerializer.attribute("", kNAME_OF_FLD_ItemNo, "");
		} else {
			oXmlSerializer.attribute("", kNAME_OF_FLD_ItemNo, ItemNo);
		}
		if (Description == null) {
			oXmlSerializer.attribute("", kNAME_OF_FLD_Description, "");
		} else {
			oXmlSerializer.attribute("", kNAME_OF_FLD_Description, Description);
		}
		if (Location == null) {
			oXmlSerializer.attribute("", kNAME_OF_FLD_Location, "");
		} else {
			oXmlSerializer.attribute("", kNAME_OF_FLD_Location, Location);
		}
		if (CustomerTagNo == null) {
			oXmlSerializer.attribute("", kNAME_OF_FLD_CustomerTagNo, "");
		} else {
			oXmlSerializer.attribute("", kNAME_OF_FLD_CustomerTagNo, CustomerTagNo);
		}
		if (HQTagNo == null) {
			oXmlSerializer.attribute("", kNAME_OF_FLD_HQTagNo, "");
		} else {
			oXmlSerializer.attribute("", kNAME_OF_FLD_HQTagNo, HQTagNo);
		}
		// String.valueOf gives "true" or "false", the only text that Boolean.parseBoolean in
		// startElement turns back into true.
		oXmlSerializer.attribute("", kNAME_OF_FLD_RFID, String.valueOf(RFID));
		if (InternalNotes == null) {
			oXmlSerializer.attribute("", kNAME_OF_FLD_InternalNotes, "");
		} else {
			oXmlSerializer.attribute("", kNAME_OF_FLD_InternalNotes, InternalNotes);
		}
		if (ExternalNotes == null) {
			oXmlSerializer.attribute("", kNAME_OF_FLD_ExternalNotes, "");
		} else {
			oXmlSerializer.attribute("", kNAME_OF_FLD_ExternalNotes, ExternalNotes);
		}
		if (ManufacturerName == null) {
			oXmlSerializer.attribute("", kNAME_OF_FLD_ManufacturerName, "");
		} else {
			oXmlSerializer.attribute("", kNAME_OF_FLD_ManufacturerName, ManufacturerName);
		}
		if (CureDate == null) {
			oXmlSerializer.attribute("", kNAME_OF_FLD_CureDate, "1970-01-01T00:00:00Z");
		} else {
			// Dates in XML and JSON go through the _ISO_Z helpers, while the database uses the
			// _SQL pair. A format change must therefore be made in the matching writer and reader
			// of the same pair.
			oXmlSerializer.attribute("", kNAME_OF_FLD_CureDate, dateToString_ISO_Z(CureDate));
		}
		if (LastInspectionDate == null) {
			oXmlSerializer.attribute("", kNAME_OF_FLD_LastInspectionDate, "1970-01-01T00:00:00Z");
		} else {
			oXmlSerializer.attribute("", kNAME_OF_FLD_LastInspectionDate, dateToString_ISO_Z(LastInspectionDate));
		}
		// String.valueOf on a null Integer selects the Object overload and returns "null" instead
		// of throwing, so this attribute is written even when the frequency is unset.
		oXmlSerializer.attribute("", kNAME_OF_FLD_InspectionFrequency, String.valueOf(InspectionFrequency));
		if (NextInspectionDate == null) {
			oXmlSerializer.attribute("", kNAME_OF_FLD_NextInspectionDate, "1970-01-01T00:00:00Z");
		} else {
			oXmlSerializer.attribute("", kNAME_OF_FLD_NextInspectionDate, dateToString_ISO_Z(NextInspectionDate));
		}
		if (Application == null) {
			oXmlSerializer.attribute("", kNAME_OF_FLD_Application, "");
		} else {
			oXmlSerializer.attribute("", kNAME_OF_FLD_Application, Application);
		}
		if (HosePRID == null) {
			oXmlSerializer.attribute("", kNAME_OF_FLD_HosePRID, "");
		} else {
			oXmlSerializer.attribute("", kNAME_OF_FLD_HosePRID, HosePRID);
		}
		if (HosePartName == null) {
			oXmlSerializer.attribute("", kNAME_OF_FLD_HosePartName, "");
		} else {
			oXmlSerializer.attribute("", kNAME_OF_FLD_HosePartName, HosePartName);
		}
		// Double text such as "2.5", or "-1.0" when unset; Double.parseDouble in startElement
		// reads either back unchanged.
		oXmlSerializer.attribute("", kNAME_OF_FLD_HoseLength, String.valueOf(HoseLength));
		if (AssemblyDate == null) {
			oXmlSerializer.attribute("", kNAME_OF_FLD_AssemblyDate, "1970-01-01T00:00:00Z");
		} else {
			oXmlSerializer.attribute("", kNAME_OF_FLD_AssemblyDate, dateToString_ISO_Z(AssemblyDate));
		}
		if (Material == null) {
			oXmlSerializer.attribute("", kNAME_OF_FLD_Material, "");
		} else {
			oXmlSerializer.attribute("", kNAME_OF_FLD_Material, Material);
		}
		if (Media == null) {
			oXmlSerializer.attribute("", kNAME_OF_FLD_Media, "");
		} else {
			oXmlSerializer.attribute("", kNAME_OF_FLD_Media, Media);
		}
		if (FittingA_PRID == null) {
			oXmlSerializer.attribute("", kNAME_OF_FLD_FittingA_PRID, "");
		} else {
			oXmlSerializer.attribute("", kNAME_OF_FLD_FittingA_PRID, FittingA_PRID);
		}
		if (FerruleA_PRID == null) {
			oXmlSerializer.attribute("", kNAME_OF_FLD_FerruleA_PRID, "");
		} else {
			oXmlSerializer.attribute("", kNAME_OF_FLD_FerruleA_PRID, FerruleA_PRID);
		}
		if (FittingB_PRID == null) {
			oXmlSerializer.attribute("", kNAME_OF_FLD_FittingB_PRID, "");
		} else {
			oXmlSerializer.attribute("", kNAME_OF_FLD_FittingB_PRID, FittingB_PRID);
		}
		if (FerruleB_PRID == null) {
			oXmlSerializer.attribute("", kNAME_OF_FLD_FerruleB_PRID, "");
		} else {
			oXmlSerializer.attribute("", kNAME_OF_FLD_FerruleB_PRID, FerruleB_PRID);
		}
		oXmlSerializer.attribute("", kNAME_OF_FLD_Orientation, String.valueOf(Orientation));
		oXmlSerializer.attribute("", kNAME_OF_FLD_PinPrick, String.valueOf(PinPrick));
		oXmlSerializer.attribute("", kNAME_OF_FLD_BurstSleeve, String.valueOf(BurstSleeve));
		oXmlSerializer.attribute("", kNAME_OF_FLD_Spiralguard, String.valueOf(Spiralguard));
		oXmlSerializer.attribute("", kNAME_OF_FLD_IsDeleted, String.valueOf(IsDeleted));
		oXmlSerializer.attribute("", kNAME_OF_FLD_IsPendingUpload, String.valueOf(IsPendingUpload));
		// XmlSerializer requires the end tag to match the open start tag in namespace and name,
		// here the empty namespace and "HoseRegistry".
		oXmlSerializer.endTag("", kXML_ELEMENT_NAME);
	}

	/**
	 * Acts only on an element named HoseRegistry, compared ignoring case, and ignores any other
	 * start tag. Every attribute is optional: a missing one leaves its field as it was, so reading
	 * into a fresh instance keeps the declared defaults for anything the element lacks.
	 */
	public void startElement(String uri, String localName, String qName, Attributes oAttributes) throws SAXException, ParseException {
		if (localName.equalsIgnoreCase(kXML_ELEMENT_NAME)) {
			if (oAttributes.getValue(kNAME_OF_FLD_LocalID) != null) {
				// Integer.parseInt throws NumberFormatException on text such as "null" or "". The
				// text "null" that Serialize writes for a null Orientation or InspectionFrequency
				// is read back as null below.
				LocalID = Integer.parseInt(oAttributes.getValue(kNAME_OF_FLD_LocalID));
			}
			if (oAttributes.getValue(kNAME_OF_FLD_LocalMRID) != null) {
				LocalMRID = Integer.parseInt(oAttributes.getValue(kNAME_OF_FLD_LocalMRID));
			}
			if (oAttributes.getValue(kNAME_OF_FLD_HRID) != null) {
				HRID = Integer.parseInt(oAttributes.getValue(kNAME_OF_FLD_HRID));
			}
			if (oAttributes.getValue(kNAME_OF_FLD_MRID) != null) {
				MRID = Integer.parseInt(oAttributes.getValue(kNAME_OF_FLD_MRID));
			}
			// An empty attribute, which Serialize writes for a null string, is not null here, so
			// the field becomes "" rather than null. Only a missing attribute leaves the field
			// untouched.
			if (oAttributes.getValue(kNAME_OF_FLD_ItemNo) != null) {
				ItemNo = oAttributes.getValue(kNAME_OF_FLD_ItemNo);
			}
			if (oAttributes.getValue(kNAME_OF_FLD_Description) != null) {
				Description = oAttributes.getValue(kNAME_OF_FLD_Description);
			}
			if (oAttributes.getValue(kNAME_OF_FLD_Location) != null) {
				Location = oAttributes.getValue(kNAME_OF_FLD_Location);
			}
			if (oAttributes.getValue(kNAME_OF_FLD_CustomerTagNo) != null) {
				CustomerTagNo = oAttributes.getValue(kNAME_OF_FLD_CustomerTagNo);
			}
			if (oAttributes.getValue(kNAME_OF_FLD_HQTagNo) != null) {
				HQTagNo = oAttributes.getValue(kNAME_OF_FLD_HQTagNo);
			}
			if (oAttributes.getValue(kNAME_OF_FLD_RFID) != null) {
				RFID = Boolean.parseBoolean(oAttributes.getValue(kNAME_OF_FLD_RFID));
			}
			if (oAttributes.getValue(kNAME_OF_FLD_InternalNotes) != null) {
				InternalNotes = oAttributes.getValue(kNAME_OF_FLD_InternalNotes);
			}
			if (oAttributes.getValue(kNAME_OF_FLD_ExternalNotes) != null) {
				ExternalNotes = oAttributes.getValue(kNAME_OF_FLD_ExternalNotes);
			}
			if (oAttributes.getValue(kNAME_OF_FLD_ManufacturerName) != null) {
				ManufacturerName = oAttributes.getValue(kNAME_OF_FLD_ManufacturerName);
			}
			if (oAttributes.getValue(kNAME_OF_FLD_CureDate) != null) {
				CureDate = stringToDate_ISO_Z(oAttributes.getValue(kNAME_OF_FLD_CureDate));
			}
			if (oAttributes.getValue(kNAME_OF_FLD_LastInspectionDate) != null) {
				LastInspectionDate = stringToDate_ISO_Z(oAttributes.getValue(kNAME_OF_FLD_LastInspectionDate));
			}
			if (oAttributes.getValue(kNAME_OF_FLD_InspectionFrequency) != null) {
				// Only the exact lowercase text "null" maps to null. Any other text must be a
				// decimal integer, so "12" gives 12 while "NULL" or "" throws
				// NumberFormatException out of the parser callback.
				InspectionFrequency = "null".equals(oAttributes.getValue(kNAME_OF_FLD_InspectionFrequency)) ? null : Integer.valueOf(oAttributes.getValue(kNAME_OF_FLD_InspectionFrequency));
			}
			if (oAttributes.getValue(kNAME_OF_FLD_NextInspectionDate) != null) {
				NextInspectionDate = stringToDate_ISO_Z(oAttributes.getValue(kNAME_OF_FLD_NextInspectionDate));
			}
			if (oAttributes.getValue(kNAME_OF_FLD_Application) != null) {
				Application = oAttributes.getValue(kNAME_OF_FLD_Application);
			}
			if (oAttributes.getValue(kNAME_OF_FLD_HosePRID) != null) {
				HosePRID = oAttributes.getValue(kNAME_OF_FLD_HosePRID);
			}
			if (oAttributes.getValue(kNAME_OF_FLD_HosePartName) != null) {
				HosePartName = oAttributes.getValue(kNAME_OF_FLD_HosePartName);
			}
			if (oAttributes.getValue(kNAME_OF_FLD_HoseLength) != null) {
				// The length has no null form; the unset marker arrives as "-1.0" and restores -1.
				HoseLength = Double.parseDouble(oAttributes.getValue(kNAME_OF_FLD_HoseLength));
			}
			if (oAttributes.getValue(kNAME_OF_FLD_AssemblyDate) != null) {
				AssemblyDate = stringToDate_ISO_Z(oAttributes.getValue(kNAME_OF_FLD_AssemblyDate));
			}
			if (oAttributes.getValue(kNAME_OF_FLD_Material) != null) {
				Material = oAttributes.getValue(kNAME_OF_FLD_Material);
			}
			if (oAttributes.getValue(kNAME_OF_FLD_Media) != null) {
				Media = oAttributes.getValue(kNAME_OF_FLD_Media);
			}
			if (oAttributes.getValue(kNAME_OF_FLD_FittingA_PRID) != null) {
				FittingA_PRID = oAttributes.getValue(kNAME_OF_FLD_FittingA_PRID);
			}
			if (oAttributes.getValue(kNAME_OF_FLD_FerruleA_PRID) != null) {
				FerruleA_PRID = oAttributes.getValue(kNAME_OF_FLD_FerruleA_PRID);
			}
			if (oAttributes.getValue(kNAME_OF_FLD_FittingB_PRID) != null) {
				FittingB_PRID = oAttributes.getValue(kNAME_OF_FLD_FittingB_PRID);
			}
			if (oAttributes.getValue(kNAME_OF_FLD_FerruleB_PRID) != null) {
				FerruleB_PRID = oAttributes.getValue(kNAME_OF_FLD_FerruleB_PRID);
			}
			if (oAttributes.getValue(kNAME_OF_FLD_Orientation) != null) {
				Orientation = "null".equals(oAttributes.getValue(kNAME_OF_FLD_Orientation)) ? null : Integer.valueOf(oAttributes.getValue(kNAME_OF_FLD_Orientation));
			}
			if (oAttributes.getValue(kNAME_OF_FLD_PinPrick) != null) {
				// Boolean.parseBoolean returns true only for "true" in any letter case. Any other
				// text, including "1" or "yes", gives false rather than an error.
				PinPrick = Boolean.parseBoolean(oAttributes.getValue(kNAME_OF_FLD_PinPrick));
			}
			if (oAttributes.getValue(kNAME_OF_FLD_BurstSleeve) != null) {
				BurstSleeve = Boolean.parseBoolean(oAttributes.getValue(kNAME_OF_FLD_BurstSleeve));
			}
			if (oAttributes.getValue(kNAME_OF_FLD_Spiralguard) != null) {
				Spiralguard = Boolean.parseBoolean(oAttributes.getValue(kNAME_OF_FLD_Spiralguard));
			}
			if (oAttributes.getValue(kNAME_OF_FLD_IsDeleted) != null) {
				IsDeleted = Boolean.parseBoolean(oAttributes.getValue(kNAME_OF_FLD_IsDeleted));
			}
			if (oAttributes.getValue(kNAME_OF_FLD_IsPendingUpload) != null) {
				IsPendingUpload = Boolean.parseBoolean(oAttributes.getValue(kNAME_OF_FLD_IsPendingUpload));
			}
		}
	}

	/**
	 * Character data is not gathered here. This class reads element text only from the strValue
	 * argument of the four-argument endElement.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
	}

	/**
	 * The three-argument form does nothing; the overload below does the work for the child-element
	 * form.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException, ParseException {
	}

	/**
	 * Handles the child-element form, where each field is an element named after its key and
	 * strValue holds its text. The closing HoseRegistry tag is skipped. A null or empty strValue
	 * leaves the field unchanged, so, unlike startElement, an empty element never turns a string
	 * field into "". Names are compared ignoring case, and since no two keys are equal ignoring
	 * case, at most one branch fires per call.
	 */
	public void endElement(String uri, String localName, String qName, String strValue) throws SAXException, ParseException {
		if (!localName.equalsIgnoreCase(kXML_ELEMENT_NAME)) {
			if (!TextUtils.isEmpty(strValue)) {
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_LocalID)) {
					LocalID = Integer.parseInt(strValue);
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_LocalMRID)) {
					LocalMRID = Integer.parseInt(strValue);
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_HRID)) {
					HRID = Integer.parseInt(strValue);
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_MRID)) {
					MRID = Integer.parseInt(strValue);
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_ItemNo)) {
					ItemNo = strValue;
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_Description)) {
					Description = strValue;
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_Location)) {
					Location = strValue;
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_CustomerTagNo)) {
					CustomerTagNo = strValue;
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_HQTagNo)) {
					HQTagNo = strValue;
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_RFID)) {
					RFID = Boolean.parseBoolean(strValue);
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_InternalNotes)) {
					InternalNotes = strValue;
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_ExternalNotes)) {
					ExternalNotes = strValue;
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_ManufacturerName)) {
					ManufacturerName = strValue;
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_CureDate)) {
					// The ParseException this method declares can come from these date
					// conversions.
					CureDate = stringToDate_ISO_Z(strValue);
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_LastInspectionDate)) {
					LastInspectionDate = stringToDate_ISO_Z(strValue);
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_InspectionFrequency)) {
					InspectionFrequency = Integer.parseInt(strValue);
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_NextInspectionDate)) {
					NextInspectionDate = stringToDate_ISO_Z(strValue);
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_Application)) {
					Application = strValue;
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_HosePRID)) {
					HosePRID = strValue;
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_HosePartName)) {
					HosePartName = strValue;
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_HoseLength)) {
					HoseLength = Double.parseDouble(strValue);
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_AssemblyDate)) {
					AssemblyDate = stringToDate_ISO_Z(strValue);
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_Material)) {
					Material = strValue;
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_Media)) {
					Media = strValue;
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_FittingA_PRID)) {
					FittingA_PRID = strValue;
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_FerruleA_PRID)) {
					FerruleA_PRID = strValue;
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_FittingB_PRID)) {
					FittingB_PRID = strValue;
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_FerruleB_PRID)) {
					FerruleB_PRID = strValue;
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_Orientation)) {
					// Integer.parseInt returns an int that is boxed into the Integer field, so "3"
					// gives Orientation 3.
					Orientation = Integer.parseInt(strValue);
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_PinPrick)) {
					PinPrick = Boolean.parseBoolean(strValue);
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_BurstSleeve)) {
					BurstSleeve = Boolean.parseBoolean(strValue);
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_Spiralguard)) {
					Spiralguard = Boolean.parseBoolean(strValue);
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_IsDeleted)) {
					IsDeleted = Boolean.parseBoolean(strValue);
				}
				if (localName.equalsIgnoreCase(kNAME_OF_FLD_IsPendingUpload)) {
					IsPendingUpload = Boolean.parseBoolean(strValue);
				}
			}
		}
	}

	/**
	 * Reads the cursor's current row without moving it. A field is read only when its column is in
	 * the result set and not NULL; otherwise it is reset to its declared default. A query with a
	 * narrower projection therefore clears the fields it left out instead of keeping older values.
	 * getColumnIndexOrThrow is reached only after getColumnIndex has returned something other than
	 * -1, so it never throws here.
	 */
	public void loadFromCursor(Cursor oCursor) throws ParseException {
		if (oCursor.getColumnIndex(kNAME_OF_COL_LocalID)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_LocalID))) {
			LocalID = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_LocalID));
		} else {
			LocalID = -1;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_LocalMRID)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_LocalMRID))) {
			LocalMRID = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_LocalMRID));
		} else {
			LocalMRID = -1;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_HRID)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_HRID))) {
			HRID = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_HRID));
		} else {
			HRID = -1;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_MRID)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_MRID))) {
			MRID = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_MRID));
		} else {
			MRID = -1;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_ItemNo)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ItemNo))) {
			ItemNo = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ItemNo));
		} else {
			ItemNo = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_Description)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Description))) {
			Description = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Description));
		} else {
			Description = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_Location)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Location))) {
			Location = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Location));
		} else {
			Location = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_CustomerTagNo)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_CustomerTagNo))) {
			CustomerTagNo = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_CustomerTagNo));
		} else {
			CustomerTagNo = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_HQTagNo)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_HQTagNo))) {
			HQTagNo = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_HQTagNo));
		} else {
			HQTagNo = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_RFID)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_RFID))) {
			// True only for a stored 1. toContentValues writes true as 1, so a row holding 2 would
			// read as false.
			RFID = (oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_RFID)) == 1);
		} else {
			RFID = false;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_InternalNotes)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_InternalNotes))) {
			InternalNotes = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_InternalNotes));
		} else {
			InternalNotes = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_ExternalNotes)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ExternalNotes))) {
			ExternalNotes = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ExternalNotes));
		} else {
			ExternalNotes = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_ManufacturerName)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ManufacturerName))) {
			ManufacturerName = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ManufacturerName));
		} else {
			ManufacturerName = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_CureDate)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_CureDate))) {
			// Dates are read as text and converted by stringToDate_SQL, the reader paired with
			// dateToString_SQL in toContentValues. These calls are the only ones here that can
			// throw the declared ParseException.
			CureDate = stringToDate_SQL(oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_CureDate)));
		} else {
			CureDate = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_LastInspectionDate)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_LastInspectionDate))) {
			LastInspectionDate = stringToDate_SQL(oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_LastInspectionDate)));
		} else {
			LastInspectionDate = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_InspectionFrequency)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_InspectionFrequency))) {
			// getInt returns an int that is boxed into the field, so a NULL column is the only way
			// to get a null frequency back.
			InspectionFrequency = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_InspectionFrequency));
		} else {
			InspectionFrequency = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_NextInspectionDate)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_NextInspectionDate))) {
			NextInspectionDate = stringToDate_SQL(oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_NextInspectionDate)));
		} else {
			NextInspectionDate = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_Application)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Application))) {
			Application = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Application));
		} else {
			Application = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_HosePRID)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_HosePRID))) {
			HosePRID = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_HosePRID));
		} else {
			HosePRID = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_HosePartName)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_HosePartName))) {
			HosePartName = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_HosePartName));
		} else {
			HosePartName = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_HoseLength)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_HoseLength))) {
			// A NULL length becomes -1, the same unset value a new instance starts with.
			HoseLength = oCursor.getDouble(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_HoseLength));
		} else {
			HoseLength = -1d;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_AssemblyDate)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_AssemblyDate))) {
			AssemblyDate = stringToDate_SQL(oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_AssemblyDate)));
		} else {
			AssemblyDate = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_Material)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Material))) {
			Material = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Material));
		} else {
			Material = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_Media)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Media))) {
			Media = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Media));
		} else {
			Media = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_FittingA_PRID)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_FittingA_PRID))) {
			FittingA_PRID = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_FittingA_PRID));
		} else {
			FittingA_PRID = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_FerruleA_PRID)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_FerruleA_PRID))) {
			FerruleA_PRID = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_FerruleA_PRID));
		} else {
			FerruleA_PRID = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_FittingB_PRID)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_FittingB_PRID))) {
			FittingB_PRID = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_FittingB_PRID));
		} else {
			FittingB_PRID = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_FerruleB_PRID)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_FerruleB_PRID))) {
			FerruleB_PRID = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_FerruleB_PRID));
		} else {
			FerruleB_PRID = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_Orientation)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Orientation))) {
			Orientation = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Orientation));
		} else {
			Orientation = null;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_PinPrick)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_PinPrick))) {
			PinPrick = (oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_PinPrick)) == 1);
		} else {
			PinPrick = false;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_BurstSleeve)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_BurstSleeve))) {
			BurstSleeve = (oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_BurstSleeve)) == 1);
		} else {
			BurstSleeve = false;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_Spiralguard)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Spiralguard))) {
			Spiralguard = (oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Spiralguard)) == 1);
		} else {
			Spiralguard = false;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_IsDeleted)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_IsDeleted))) {
			IsDeleted = (oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_IsDeleted)) == 1);
		} else {
			IsDeleted = false;
		}
		if (oCursor.getColumnIndex(kNAME_OF_COL_IsPendingUpload)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_IsPendingUpload))) {
			IsPendingUpload = (oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_IsPendingUpload)) == 1);
		} else {
			IsPendingUpload = false;
		}
	}

	/**
	 * Tries an update by LocalID first and inserts only when no row changed. Traced: with LocalID
	 * -1 the update is skipped and a row is inserted. With LocalID 7 and row 7 present, that row
	 * is updated and the method returns true. With LocalID 7 but row 7 gone, the update touches 0
	 * rows, the insert runs, and LocalID takes the new rowid, because toContentValues leaves _id
	 * out.
	 */
	protected boolean saveToDatabase(SQLiteDatabase oDatabase) {
		ContentValues oValues = toContentValues();
		int intRows = 0;
		if (LocalID != -1) {
			// CONFLICT_IGNORE skips a row that would break a constraint instead of throwing, which
			// leaves intRows at 0 and sends the record on to the insert.
			intRows = oDatabase.updateWithOnConflict(kNAME_OF_TABLE, oValues, kNAME_OF_COL_LocalID + "=?", new String[] {String.valueOf(LocalID)}, SQLiteDatabase.CONFLICT_IGNORE);
		}
		if (intRows >= 1) {
			return true;
		}
		// Nothing updated, so insert a new row and remember its id.
		LocalID = (int) oDatabase.insert(kNAME_OF_TABLE, null, oValues);
		return LocalID > 0;
	}

	/**
	 * Same update-then-insert order as the SQLiteDatabase overload. The id of an inserted row is
	 * read from the returned URI into LocalID.
	 */
	public boolean saveToDatabase(ContentResolver oContentResolver) {
		ContentValues oValues = toContentValues();
		// Unlike the SQLiteDatabase overload, the update is sent even when LocalID is -1, with a
		// selection of _id = -1. A result of 0 rows falls through to the insert.
		if (oContentResolver.update(kCONTENT_URI, oValues, kNAME_OF_COL_LocalID + "=?", new String[] {String.valueOf(LocalID)}) >= 1) {
			return true;
		}
		Uri oUri = oContentResolver.insert(kCONTENT_URI, oValues);
		if (oUri != null) {
			// ContentUris.parseId reads the last path segment of the returned URI as a long,
			// narrowed to int here. A null URI leaves LocalID unchanged and makes the method
			// return false.
			LocalID = (int) ContentUris.parseId(oUri);
		}
		return oUri != null;
	}

	/**
	 * Builds the column values used by both save paths. _id is not included, so an update never
	 * changes a row's key and an insert lets SQLite assign one. Null strings, dates and boxed
	 * integers become SQL NULL through putNull. The three other ids, HoseLength and all booleans
	 * are always written, so an unset length is stored as -1.
	 */
	protected ContentValues toContentValues() {
		ContentValues oValues = new ContentValues();
		oValues.put(kNAME_OF_COL_LocalMRID, LocalMRID);
		oValues.put(kNAME_OF_COL_HRID, HRID);
		oValues.put(kNAME_OF_COL_MRID, MRID);
		if (ItemNo == null) {
			oValues.putNull(kNAME_OF_COL_ItemNo);
		} else {
			oValues.put(kNAME_OF_COL_ItemNo, ItemNo);
		}
		if (Description == null) {
			oValues.putNull(kNAME_OF_COL_Description);
		} else {
			oValues.put(kNAME_OF_COL_Description, Description);
		}
		if (Location == null) {
			oValues.putNull(kNAME_OF_COL_Location);
		} else {
			oValues.put(kNAME_OF_COL_Location, Location);
		}
		if (CustomerTagNo == null) {
			oValues.putNull(kNAME_OF_COL_CustomerTagNo);
		} else {
			oValues.put(kNAME_OF_COL_CustomerTagNo, CustomerTagNo);
		}
		if (HQTagNo == null) {
			oValues.putNull(kNAME_OF_COL_HQTagNo);
		} else {
			oValues.put(kNAME_OF_COL_HQTagNo, HQTagNo);
		}
		// ContentValues keeps a Boolean, which reaches SQLite as 1 or 0; loadFromCursor compares
		// it with 1.
		oValues.put(kNAME_OF_COL_RFID, RFID);
		if (InternalNotes == null) {
			oValues.putNull(kNAME_OF_COL_InternalNotes);
		} else {
			oValues.put(kNAME_OF_COL_InternalNotes, InternalNotes);
		}
		if (ExternalNotes == null) {
			oValues.putNull(kNAME_OF_COL_ExternalNotes);
		} else {
			oValues.put(kNAME_OF_COL_ExternalNotes, ExternalNotes);
		}
		if (ManufacturerName == null) {
			oValues.putNull(kNAME_OF_COL_ManufacturerName);
		} else {
			oValues.put(kNAME_OF_COL_ManufacturerName, ManufacturerName);
		}
		if (CureDate == null) {
			oValues.putNull(kNAME_OF_COL_CureDate);
		} else {
			// The database stores the text from dateToString_SQL, not the ISO_Z form used for XML
			// and JSON.
			oValues.put(kNAME_OF_COL_CureDate, dateToString_SQL(CureDate));
		}
		if (LastInspectionDate == null) {
			oValues.putNull(kNAME_OF_COL_LastInspectionDate);
		} else {
			oValues.put(kNAME_OF_COL_LastInspectionDate, dateToString_SQL(LastInspectionDate));
		}
		if (InspectionFrequency == null) {
			oValues.putNull(kNAME_OF_COL_InspectionFrequency);
		} else {
			oValues.put(kNAME_OF_COL_InspectionFrequency, InspectionFrequency);
		}
		if (NextInspectionDate == null) {
			oValues.putNull(kNAME_OF_COL_NextInspectionDate);
		} else {
			oValues.put(kNAME_OF_COL_NextInspectionDate, dateToString_SQL(NextInspectionDate));
		}
		if (Application == null) {
			oValues.putNull(kNAME_OF_COL_Application);
		} else {
			oValues.put(kNAME_OF_COL_Application, Application);
		}
		if (HosePRID == null) {
			oValues.putNull(kNAME_OF_COL_HosePRID);
		} else {
			oValues.put(kNAME_OF_COL_HosePRID, HosePRID);
		}
		if (HosePartName == null) {
			oValues.putNull(kNAME_OF_COL_HosePartName);
		} else {
			oValues.put(kNAME_OF_COL_HosePartName, HosePartName);
		}
		oValues.put(kNAME_OF_COL_HoseLength, HoseLength);
		if (AssemblyDate == null) {
			oValues.putNull(kNAME_OF_COL_AssemblyDate);
		} else {
			oValues.put(kNAME_OF_COL_AssemblyDate, dateToString_SQL(AssemblyDate));
		}
		if (Material == null) {
			oValues.putNull(kNAME_OF_COL_Material);
		} else {
			oValues.put(kNAME_OF_COL_Material, Material);
		}
		if (Media == null) {
			oValues.putNull(kNAME_OF_COL_Media);
		} else {
			oValues.put(kNAME_OF_COL_Media, Media);
		}
		if (FittingA_PRID == null) {
			oValues.putNull(kNAME_OF_COL_FittingA_PRID);
		} else {
			oValues.put(kNAME_OF_COL_FittingA_PRID, FittingA_PRID);
		}
		if (FerruleA_PRID == null) {
			oValues.putNull(kNAME_OF_COL_FerruleA_PRID);
		} else {
			oValues.put(kNAME_OF_COL_FerruleA_PRID, FerruleA_PRID);
		}
		if (FittingB_PRID == null) {
			oValues.putNull(kNAME_OF_COL_FittingB_PRID);
		} else {
			oValues.put(kNAME_OF_COL_FittingB_PRID, FittingB_PRID);
		}
		if (FerruleB_PRID == null) {
			oValues.putNull(kNAME_OF_COL_FerruleB_PRID);
		} else {
			oValues.put(kNAME_OF_COL_FerruleB_PRID, FerruleB_PRID);
		}
		if (Orientation == null) {
			oValues.putNull(kNAME_OF_COL_Orientation);
		} else {
			oValues.put(kNAME_OF_COL_Orientation, Orientation);
		}
		oValues.put(kNAME_OF_COL_PinPrick, PinPrick);
		oValues.put(kNAME_OF_COL_BurstSleeve, BurstSleeve);
		oValues.put(kNAME_OF_COL_Spiralguard, Spiralguard);
		// IsDeleted and IsPendingUpload are saved like the other booleans. Setting IsDeleted to
		// true only stores a 1; the row stays in the table until deleteFromDatabase runs.
		oValues.put(kNAME_OF_COL_IsDeleted, IsDeleted);
		oValues.put(kNAME_OF_COL_IsPendingUpload, IsPendingUpload);
		return oValues;
	}

	/**
	 * Removes the row whose _id equals LocalID and returns true when at least one row went.
	 * LocalID is left as it was, so a later saveToDatabase(SQLiteDatabase) on the same instance
	 * updates nothing and inserts the record again as a new row.
	 */
	protected boolean deleteFromDatabase(SQLiteDatabase oDatabase) {
		return oDatabase.delete(kNAME_OF_TABLE, kNAME_OF_COL_LocalID + "=?", new String[] {String.valueOf(LocalID)}) > 0;
	}

	/**
	 * Same rule through the content provider; the provider's delete count decides the result.
	 */
	public boolean deleteFromDatabase(ContentResolver oContentResolver) {
		return oContentResolver.delete(kCONTENT_URI, kNAME_OF_COL_LocalID + "=?", new String[] {String.valueOf(LocalID)}) > 0;
	}

	/**
	 * Refreshes this instance from the row with its current LocalID. loadFromDatabase(Cursor)
	 * closes the query cursor.
	 */
	protected boolean loadFromDatabase(SQLiteDatabase oDatabase) throws ParseException {
		return loadFromDatabase(oDatabase.query(kNAME_OF_TABLE, null, kNAME_OF_COL_LocalID + "=?", new String[] {String.valueOf(LocalID)}, null, null, null));
	}

	public boolean loadFromDatabase(ContentResolver oContentResolver) throws ParseException {
		return loadFromDatabase(oContentResolver.query(kCONTENT_URI, null, kNAME_OF_COL_LocalID + "=?", new String[] {String.valueOf(LocalID)}, null));
	}

	/**
	 * LocalID is set before the query, so it keeps the requested id even when no row is found. In
	 * that case the method returns false and every other field keeps its old value.
	 */
	public boolean loadFromDatabase(int intLocalID, ContentResolver oContentResolver) throws ParseException {
		LocalID = intLocalID;
		return loadFromDatabase(oContentResolver.query(kCONTENT_URI, null, kNAME_OF_COL_LocalID + "=?", new String[] {String.valueOf(intLocalID)}, kNAME_OF_COL_LocalID + " ASC"));
	}

	/**
	 * Takes ownership of the cursor and closes it in the finally block, including when
	 * loadFromCursor throws ParseException. Only the first row is read. A null or empty cursor
	 * returns false and leaves the fields as they were.
	 */
	protected boolean loadFromDatabase(Cursor oCursor) throws ParseException {
		try {
			if (oCursor == null || oCursor.getCount() == 0) {
				return false;
			}
			oCursor.moveToFirst();
			if (!oCursor.isAfterLast()) {
				loadFromCursor(oCursor);
				return true;
			}
			return false;
		} finally {
			if (oCursor != null) {
				oCursor.close();
			}
		}
	}

	@Override
	public String[] getAllColumns() {
		return kALL_COLS;
	}

	/**
	 * Appends the fields in declaration order. Null strings, dates and boxed integers are left out
	 * entirely, while the ids, HoseLength and the booleans always appear. Numbers and booleans go
	 * through mJsonFormatAttr, and text and dates through mJsonFormatStringAttr. Each call returns
	 * a flag that is passed to the next, so the helpers share one running state across the chain.
	 */
	@Override
	public void writeJsonFields(StringBuilder sbJSON) {
		boolean blnFirst = true;
		blnFirst = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_LocalID, String.valueOf(LocalID), blnFirst);
		blnFirst = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_LocalMRID, String.valueOf(LocalMRID), blnFirst);
		blnFirst = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_HRID, String.valueOf(HRID), blnFirst);
		blnFirst = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_MRID, String.valueOf(MRID), blnFirst);
		if (ItemNo != null) {
			blnFirst = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_ItemNo, ItemNo, blnFirst);
		}
		if (Description != null) {
			blnFirst = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_Description, Description, blnFirst);
		}
		if (Location != null) {
			blnFirst = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_Location, Location, blnFirst);
		}
		if (CustomerTagNo != null) {
			blnFirst = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_CustomerTagNo, CustomerTagNo, blnFirst);
		}
		if (HQTagNo != null) {
			blnFirst = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_HQTagNo, HQTagNo, blnFirst);
		}
		blnFirst = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_RFID, String.valueOf(RFID), blnFirst);
		if (InternalNotes != null) {
			blnFirst = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_InternalNotes, InternalNotes, blnFirst);
		}
		if (ExternalNotes != null) {
			blnFirst = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_ExternalNotes, ExternalNotes, blnFirst);
		}
		if (ManufacturerName != null) {
			blnFirst = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_ManufacturerName, ManufacturerName, blnFirst);
		}
		if (CureDate != null) {
			// Dates are written as text through the ISO_Z helper, matching the stringToDate_ISO_Z
			// read in readJsonFields.
			blnFirst = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_CureDate, dateToString_ISO_Z(CureDate), blnFirst);
		}
		if (LastInspectionDate != null) {
			blnFirst = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_LastInspectionDate, dateToString_ISO_Z(LastInspectionDate), blnFirst);
		}
		if (InspectionFrequency != null) {
			blnFirst = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_InspectionFrequency, String.valueOf(InspectionFrequency), blnFirst);
		}
		if (NextInspectionDate != null) {
			blnFirst = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_NextInspectionDate, dateToString_ISO_Z(NextInspectionDate), blnFirst);
		}
		if (Application != null) {
			blnFirst = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_Application, Application, blnFirst);
		}
		if (HosePRID != null) {
			blnFirst = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_HosePRID, HosePRID, blnFirst);
		}
		if (HosePartName != null) {
			blnFirst = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_HosePartName, HosePartName, blnFirst);
		}
		blnFirst = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_HoseLength, String.valueOf(HoseLength), blnFirst);
		if (AssemblyDate != null) {
			blnFirst = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_AssemblyDate, dateToString_ISO_Z(AssemblyDate), blnFirst);
		}
		if (Material != null) {
			blnFirst = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_Material, Material, blnFirst);
		}
		if (Media != null) {
			blnFirst = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_Media, Media, blnFirst);
		}
		if (FittingA_PRID != null) {
			blnFirst = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_FittingA_PRID, FittingA_PRID, blnFirst);
		}
		if (FerruleA_PRID != null) {
			blnFirst = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_FerruleA_PRID, FerruleA_PRID, blnFirst);
		}
		if (FittingB_PRID != null) {
			blnFirst = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_FittingB_PRID, FittingB_PRID, blnFirst);
		}
		if (FerruleB_PRID != null) {
			blnFirst = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_FerruleB_PRID, FerruleB_PRID, blnFirst);
		}
		if (Orientation != null) {
			blnFirst = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_Orientation, String.valueOf(Orientation), blnFirst);
		}
		blnFirst = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_PinPrick, String.valueOf(PinPrick), blnFirst);
		blnFirst = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_BurstSleeve, String.valueOf(BurstSleeve), blnFirst);
		blnFirst = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_Spiralguard, String.valueOf(Spiralguard), blnFirst);
		blnFirst = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_IsDeleted, String.valueOf(IsDeleted), blnFirst);
		// The flag returned by the final call is not needed, so it is not stored.
		mJsonFormatAttr(sbJSON, kNAME_OF_FLD_IsPendingUpload, String.valueOf(IsPendingUpload), blnFirst);
	}

	/**
	 * Applies only the keys present in the object, so a partial object updates just those fields
	 * and leaves the rest as they are. Since writeJsonFields omits nulls, a field that is null on
	 * the writing side arrives absent, and an existing value here is not cleared. org.json's
	 * getInt and getBoolean accept matching strings, so "12" reads as 12 and "true" as true, but
	 * other text throws JSONException.
	 */
	@Override
	protected void readJsonFields(JSONObject oEntity) throws JSONException, ParseException {
		if (oEntity.has(kNAME_OF_FLD_LocalID)) {
			// A LocalID in the object replaces this instance's key, so a following save, load or
			// delete targets that row.
			LocalID = oEntity.getInt(kNAME_OF_FLD_LocalID);
		}
		if (oEntity.has(kNAME_OF_FLD_LocalMRID)) {
			LocalMRID = oEntity.getInt(kNAME_OF_FLD_LocalMRID);
		}
		if (oEntity.has(kNAME_OF_FLD_HRID)) {
			HRID = oEntity.getInt(kNAME_OF_FLD_HRID);
		}
		if (oEntity.has(kNAME_OF_FLD_MRID)) {
			MRID = oEntity.getInt(kNAME_OF_FLD_MRID);
		}
		if (oEntity.has(kNAME_OF_FLD_ItemNo)) {
			ItemNo = oEntity.getString(kNAME_OF_FLD_ItemNo);
		}
		if (oEntity.has(kNAME_OF_FLD_Description)) {
			Description = oEntity.getString(kNAME_OF_FLD_Description);
		}
		if (oEntity.has(kNAME_OF_FLD_Location)) {
			Location = oEntity.getString(kNAME_OF_FLD_Location);
		}
		if (oEntity.has(kNAME_OF_FLD_CustomerTagNo)) {
			CustomerTagNo = oEntity.getString(kNAME_OF_FLD_CustomerTagNo);
		}
		if (oEntity.has(kNAME_OF_FLD_HQTagNo)) {
			HQTagNo = oEntity.getString(kNAME_OF_FLD_HQTagNo);
		}
		if (oEntity.has(kNAME_OF_FLD_RFID)) {
			RFID = oEntity.getBoolean(kNAME_OF_FLD_RFID);
		}
		if (oEntity.has(kNAME_OF_FLD_InternalNotes)) {
			InternalNotes = oEntity.getString(kNAME_OF_FLD_InternalNotes);
		}
		if (oEntity.has(kNAME_OF_FLD_ExternalNotes)) {
			ExternalNotes = oEntity.getString(kNAME_OF_FLD_ExternalNotes);
		}
		if (oEntity.has(kNAME_OF_FLD_ManufacturerName)) {
			ManufacturerName = oEntity.getString(kNAME_OF_FLD_ManufacturerName);
		}
		if (oEntity.has(kNAME_OF_FLD_CureDate)) {
			CureDate = stringToDate_ISO_Z(oEntity.getString(kNAME_OF_FLD_CureDate));
		}
		if (oEntity.has(kNAME_OF_FLD_LastInspectionDate)) {
			LastInspectionDate = stringToDate_ISO_Z(oEntity.getString(kNAME_OF_FLD_LastInspectionDate));
		}
		if (oEntity.has(kNAME_OF_FLD_InspectionFrequency)) {
			InspectionFrequency = oEntity.getInt(kNAME_OF_FLD_InspectionFrequency);
		}
		if (oEntity.has(kNAME_OF_FLD_NextInspectionDate)) {
			NextInspectionDate = stringToDate_ISO_Z(oEntity.getString(kNAME_OF_FLD_NextInspectionDate));
		}
		if (oEntity.has(kNAME_OF_FLD_Application)) {
			Application = oEntity.getString(kNAME_OF_FLD_Application);
		}
		if (oEntity.has(kNAME_OF_FLD_HosePRID)) {
			HosePRID = oEntity.getString(kNAME_OF_FLD_HosePRID);
		}
		if (oEntity.has(kNAME_OF_FLD_HosePartName)) {
			HosePartName = oEntity.getString(kNAME_OF_FLD_HosePartName);
		}
		if (oEntity.has(kNAME_OF_FLD_HoseLength)) {
			HoseLength = oEntity.getDouble(kNAME_OF_FLD_HoseLength);
		}
		if (oEntity.has(kNAME_OF_FLD_AssemblyDate)) {
			AssemblyDate = stringToDate_ISO_Z(oEntity.getString(kNAME_OF_FLD_AssemblyDate));
		}
		if (oEntity.has(kNAME_OF_FLD_Material)) {
			Material = oEntity.getString(kNAME_OF_FLD_Material);
		}
		if (oEntity.has(kNAME_OF_FLD_Media)) {
			Media = oEntity.getString(kNAME_OF_FLD_Media);
		}
		if (oEntity.has(kNAME_OF_FLD_FittingA_PRID)) {
			FittingA_PRID = oEntity.getString(kNAME_OF_FLD_FittingA_PRID);
		}
		if (oEntity.has(kNAME_OF_FLD_FerruleA_PRID)) {
			FerruleA_PRID = oEntity.getString(kNAME_OF_FLD_FerruleA_PRID);
		}
		if (oEntity.has(kNAME_OF_FLD_FittingB_PRID)) {
			FittingB_PRID = oEntity.getString(kNAME_OF_FLD_FittingB_PRID);
		}
		if (oEntity.has(kNAME_OF_FLD_FerruleB_PRID)) {
			FerruleB_PRID = oEntity.getString(kNAME_OF_FLD_FerruleB_PRID);
		}
		if (oEntity.has(kNAME_OF_FLD_Orientation)) {
			Orientation = oEntity.getInt(kNAME_OF_FLD_Orientation);
		}
		if (oEntity.has(kNAME_OF_FLD_PinPrick)) {
			PinPrick = oEntity.getBoolean(kNAME_OF_FLD_PinPrick);
		}
		if (oEntity.has(kNAME_OF_FLD_BurstSleeve)) {
			BurstSleeve = oEntity.getBoolean(kNAME_OF_FLD_BurstSleeve);
		}
		if (oEntity.has(kNAME_OF_FLD_Spiralguard)) {
			Spiralguard = oEntity.getBoolean(kNAME_OF_FLD_Spiralguard);
		}
		if (oEntity.has(kNAME_OF_FLD_IsDeleted)) {
			IsDeleted = oEntity.getBoolean(kNAME_OF_FLD_IsDeleted);
		}
		if (oEntity.has(kNAME_OF_FLD_IsPendingUpload)) {
			IsPendingUpload = oEntity.getBoolean(kNAME_OF_FLD_IsPendingUpload);
		}
	}

	/**
	 * Returns a new instance for the row with that _id, or null when none matches. mLoadByPKID
	 * closes the cursor either way.
	 */
	public static cHoseRegistry_Table LoadByPKID(int intLocalID, SQLiteDatabase oDatabase) throws ParseException {
		return mLoadByPKID(oDatabase.query(kNAME_OF_TABLE, null, kNAME_OF_COL_LocalID + "=?", new String[] {String.valueOf(intLocalID)}, null, null, kNAME_OF_COL_LocalID + " ASC"));
	}

	public static cHoseRegistry_Table LoadByPKID(int intLocalID, ContentResolver oContentResolver) throws ParseException {
		return mLoadByPKID(oContentResolver.query(kCONTENT_URI, null, kNAME_OF_COL_LocalID + "=?", new String[] {String.valueOf(intLocalID)}, kNAME_OF_COL_LocalID + " ASC"));
	}

	/**
	 * Reads at most the first row. The instance is created only when a row exists, which is how a
	 * missing id turns into a null result rather than an object full of defaults.
	 */
	private static cHoseRegistry_Table mLoadByPKID(Cursor oCursor) throws ParseException {
		cHoseRegistry_Table oTable = null;
		try {
			oCursor.moveToFirst();
			if (!oCursor.isAfterLast()) {
				oTable = new cHoseRegistry_Table();
				oTable.loadFromCursor(oCursor);
			}
		} finally {
			if (oCursor != null) {
				oCursor.close();
			}
		}
		return oTable;
	}

	/**
	 * No selection is applied, so every row is returned in ascending _id order, including rows
	 * whose IsDeleted flag is set.
	 */
	public static ArrayList<aDatabaseTable> LoadAll(SQLiteDatabase oDatabase) throws ParseException {
		return LoadAll(oDatabase.query(kNAME_OF_TABLE, null, null, null, null, null, kNAME_OF_COL_LocalID + " ASC"));
	}

	public static ArrayList<aDatabaseTable> LoadAll(ContentResolver oContentResolver) throws ParseException {
		return LoadAll(oContentResolver.query(kCONTENT_URI, null, null, null, kNAME_OF_COL_LocalID + " ASC"));
	}

	/**
	 * Builds one new instance per row from first to last and closes the cursor when done. An empty
	 * cursor gives an empty list, because isAfterLast is true for a cursor with no rows and the
	 * loop never runs. The element type is the base class, so callers cast to reach the hose
	 * fields.
	 */
	public static ArrayList<aDatabaseTable> LoadAll(Cursor oCursor) throws ParseException {
		ArrayList<aDatabaseTable> oList;
		try {
			oList = new ArrayList<>();
			oCursor.moveToFirst();
			while (!oCursor.isAfterLast()) {
				cHoseRegistry_Table oTable = new cHoseRegistry_Table();
				oTable.loadFromCursor(oCursor);
				oList.add(oTable);
				// Advancing after each load is what ends the loop; without it the same first row
				// would be read forever.
				oCursor.moveToNext();
			}
		} finally {
			if (oCursor != null) {
				oCursor.close();
			}
		}
		return oList;
	}

	/**
	 * Either creates the table with its full column list or, when the table exists, hands every
	 * column to mCreateColumnIfMissing so that columns added to this class reach databases created
	 * earlier. sqlite_master is SQLite's catalogue of schema objects, and the table name is bound
	 * as a parameter in that lookup.
	 */
	protected static void CreateTableIfMissing(SQLiteDatabase oDatabase) {
		Cursor oCursor = null;
		try {
			// Check whether the Table exists.
			oCursor = oDatabase.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE type='table' AND tbl_name = ?", new String[] {kNAME_OF_TABLE});
			// The lookup cursor is closed and set to null before execSQL, so the finally block has
			// nothing left to close on this path.
			if (oCursor == null || oCursor.getCount() == 0) {
				Log.d(TAG, "Table does not exist");
				if (oCursor != null) {
					oCursor.close();
				}
				oCursor = null;

				// Of the NOT NULL columns, only ItemNo, Description, HosePRID and the four fitting
				// and ferrule ids map to fields that toContentValues can write as NULL. Those
				// fields must be set before saving to a table created here, or the insert fails
				// and LocalID becomes -1. Declaring _id as INTEGER PRIMARY KEY makes it the rowid
				// alias, and all other columns accept NULL.
				oDatabase.execSQL("CREATE TABLE " + kNAME_OF_TABLE + " ("
				   + kNAME_OF_COL_LocalID + " " + kTYPE_OF_COL_LocalID + " NOT NULL PRIMARY KEY"
				   + " , " + kNAME_OF_COL_LocalMRID + " " + kTYPE_OF_COL_LocalMRID + " NOT NULL"
				   + " , " + kNAME_OF_COL_HRID + " " + kTYPE_OF_COL_HRID + " NOT NULL"
				   + " , " + kNAME_OF_COL_MRID + " " + kTYPE_OF_COL_MRID + " NOT NULL"
				   + " , " + kNAME_OF_COL_ItemNo + " " + kTYPE_OF_COL_ItemNo + " NOT NULL"
				   + " , " + kNAME_OF_COL_Description + " " + kTYPE_OF_COL_Description + " NOT NULL"
				   + " , " + kNAME_OF_COL_Location + " " + kTYPE_OF_COL_Location + " "
				   + " , " + kNAME_OF_COL_CustomerTagNo + " " + kTYPE_OF_COL_CustomerTagNo + " "
				   + " , " + kNAME_OF_COL_HQTagNo + " " + kTYPE_OF_COL_HQTagNo + " "
				   + " , " + kNAME_OF_COL_RFID + " " + kTYPE_OF_COL_RFID + " NOT NULL"
				   + " , " + kNAME_OF_COL_InternalNotes + " " + kTYPE_OF_COL_InternalNotes + " "
				   + " , " + kNAME_OF_COL_ExternalNotes + " " + kTYPE_OF_COL_ExternalNotes + " "
				   + " , " + kNAME_OF_COL_ManufacturerName + " " + kTYPE_OF_COL_ManufacturerName + " "
				   + " , " + kNAME_OF_COL_CureDate + " " + kTYPE_OF_COL_CureDate + " "
				   + " , " + kNAME_OF_COL_LastInspectionDate + " " + kTYPE_OF_COL_LastInspectionDate + " "
				   + " , " + kNAME_OF_COL_InspectionFrequency + " " + kTYPE_OF_COL_InspectionFrequency + " "
				   + " , " + kNAME_OF_COL_NextInspectionDate + " " + kTYPE_OF_COL_NextInspectionDate + " "
				   + " , " + kNAME_OF_COL_Application + " " + kTYPE_OF_COL_Application + " "
				   + " , " + kNAME_OF_COL_HosePRID + " " + kTYPE_OF_COL_HosePRID + " NOT NULL"
				   + " , " + kNAME_OF_COL_HosePartName + " " + kTYPE_OF_COL_HosePartName + " "
				   + " , " + kNAME_OF_COL_HoseLength + " " + kTYPE_OF_COL_HoseLength + " NOT NULL"
				   + " , " + kNAME_OF_COL_AssemblyDate + " " + kTYPE_OF_COL_AssemblyDate + " "
				   + " , " + kNAME_OF_COL_Material + " " + kTYPE_OF_COL_Material + " "
				   + " , " + kNAME_OF_COL_Media + " " + kTYPE_OF_COL_Media + " "
				   + " , " + kNAME_OF_COL_FittingA_PRID + " " + kTYPE_OF_COL_FittingA_PRID + " NOT NULL"
				   + " , " + kNAME_OF_COL_FerruleA_PRID + " " + kTYPE_OF_COL_FerruleA_PRID + " NOT NULL"
				   + " , " + kNAME_OF_COL_FittingB_PRID + " " + kTYPE_OF_COL_FittingB_PRID + " NOT NULL"
				   + " , " + kNAME_OF_COL_FerruleB_PRID + " " + kTYPE_OF_COL_FerruleB_PRID + " NOT NULL"
				   + " , " + kNAME_OF_COL_Orientation + " " + kTYPE_OF_COL_Orientation + " "
				   + " , " + kNAME_OF_COL_PinPrick + " " + kTYPE_OF_COL_PinPrick + " NOT NULL"
				   + " , " + kNAME_OF_COL_BurstSleeve + " " + kTYPE_OF_COL_BurstSleeve + " NOT NULL"
				   + " , " + kNAME_OF_COL_Spiralguard + " " + kTYPE_OF_COL_Spiralguard + " NOT NULL"
				   + " , " + kNAME_OF_COL_IsDeleted + " " + kTYPE_OF_COL_IsDeleted + " NOT NULL"
				   + " , " + kNAME_OF_COL_IsPendingUpload + " " + kTYPE_OF_COL_IsPendingUpload + " NOT NULL"
				   + " )");
			} else {
				oCursor.close();
				// Table exists, so add any missing columns.
				oCursor = oDatabase.rawQuery("PRAGMA table_info(" + kNAME_OF_TABLE + ")", null);
				// A null or empty result adds no columns. Otherwise the same cursor is handed to
				// each call below, each naming one column and the type it should get, _id
				// included.
				if (oCursor != null && oCursor.getCount() > 0) {
					mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_LocalID, kTYPE_OF_COL_LocalID);
					mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_LocalMRID, kTYPE_OF_COL_LocalMRID);
					mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_HRID, kTYPE_OF_COL_HRID);
					mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_MRID, kTYPE_OF_COL_MRID);
					mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_ItemNo, kTYPE_OF_COL_ItemNo);
					mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Description, kTYPE_OF_COL_Description);
					mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Location, kTYPE_OF_COL_Location);
					mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_CustomerTagNo, kTYPE_OF_COL_CustomerTagNo);
					mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_HQTagNo, kTYPE_OF_COL_HQTagNo);
					mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_RFID, kTYPE_OF_COL_RFID);
					mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_InternalNotes, kTYPE_OF_COL_InternalNotes);
					mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_ExternalNotes, kTYPE_OF_COL_ExternalNotes);
					mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_ManufacturerName, kTYPE_OF_COL_ManufacturerName);
					mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_CureDate, kTYPE_OF_COL_CureDate);
					mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_LastInspectionDate, kTYPE_OF_COL_LastInspectionDate);
					mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_InspectionFrequency, kTYPE_OF_COL_InspectionFrequency);
					mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_NextInspectionDate, kTYPE_OF_COL_NextInspectionDate);
					mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Application, kTYPE_OF_COL_Application);
					mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_HosePRID, kTYPE_OF_COL_HosePRID);
					mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_HosePartName, kTYPE_OF_COL_HosePartName);
					mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_HoseLength, kTYPE_OF_COL_HoseLength);
					mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_AssemblyDate, kTYPE_OF_COL_AssemblyDate);
					mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Material, kTYPE_OF_COL_Material);
					mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Media, kTYPE_OF_COL_Media);
					mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_FittingA_PRID, kTYPE_OF_COL_FittingA_PRID);
					mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_FerruleA_PRID, kTYPE_OF_COL_FerruleA_PRID);
					mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_FittingB_PRID, kTYPE_OF_COL_FittingB_PRID);
					mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_FerruleB_PRID, kTYPE_OF_COL_FerruleB_PRID);
					mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Orientation, kTYPE_OF_COL_Orientation);
					mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_PinPrick, kTYPE_OF_COL_PinPrick);
					mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_BurstSleeve, kTYPE_OF_COL_BurstSleeve);
					mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Spiralguard, kTYPE_OF_COL_Spiralguard);
					mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_IsDeleted, kTYPE_OF_COL_IsDeleted);
					mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_IsPendingUpload, kTYPE_OF_COL_IsPendingUpload);
				}
			}
		} finally {
			if (oCursor != null) {
				oCursor.close();
			}
		}
	}

}
