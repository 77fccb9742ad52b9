/*
 * Holds one job-details row as public fields and moves it between SQLite columns, the content
 * provider at kCONTENT_URI, and XML. toContentValues and loadFromCursor handle the table side, and
 * Serialize writes the XML that startElement and endElement read back. Saves update first and
 * insert only when no row matched, keyed on the job number, which is also the _id column. A read
 * or write needs the table, which CreateTableIfMissing builds or tops up with absent columns.
 * Dates travel as SQL text in the table and through the _ISO_Z helpers in XML, and flags become 1
 * or 0 in SQLite but true or false in XML.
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
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

import uk.co.ixnenex.sdk.xml.I_XMLElement;

/**
 * One row per job: the details of a job downloaded from the server or edited on the device,
 * keyed by the job number so that it joins tbl_JO_Job on _id. cJobDetailsItem adds the business
 * logic and the child rows (products, images, captions).
 */
public class cJobDetails_Table extends aDatabaseTable implements I_XMLElement {

    //LOCAL LOGCAT IDENTIFIER
    private static final String TAG = "cJobDetails_Table";

    /*
     *  START SECTION: Data Table Implementation
     */
    //ACTUAL TABLE NAME FOR OUR USE IN OTHER CLASSES
    public static final String kNAME_OF_TABLE = "tbl_JD_JobDetails";

    //XML NODE DETAILS
    public static final String kXML_ELEMENT_NAME = "JobDetails";

    // Defines the columns we use
    //PRIMARY KEY (THE JOB NUMBER)
    public static final String kNAME_OF_COL_Number = "_id";
    /**
     * Each column has a _FLD_ twin used only on the XML side. Serialize writes it as the attribute
     * name, and mSetFieldFromXML compares incoming attribute and element names with it using
     * equalsIgnoreCase, so "number", "NUMBER" and "Number" all reach this field. The key is the
     * one pair whose stems differ, because the column is _id while the XML name is Number; every
     * other column name is its XML name with a JD_ prefix.
     */
    public static final String kNAME_OF_FLD_Number = "Number";
    /**
     * The key is TEXT, so job numbers keep their exact spelling: "00123" is stored and matched as
     * "00123", never as 123, and "A12" is as valid as "12". getPkType reports this type, and
     * CreateTableIfMissing adds NOT NULL PRIMARY KEY to it, so a job number occurs at most once
     * and no row can be stored without one. The "=?" selections compare with SQLite's default
     * binary collation, so "a12" and "A12" are different jobs.
     */
    private static final String kTYPE_OF_COL_Number = "TEXT";

    //TABLE COLUMN FIELDS
    public static final String kNAME_OF_COL_DateUpd = "JD_DateUpd";
    /**
     * DateUpd and TimeUpd are held and stored as raw text. Unlike LastVisitDate and ExpectedReturn
     * they never pass through a date parser, so whatever form the XML carries is written to the
     * table and sent back out by Serialize unchanged, and a malformed value cannot make loading
     * fail.
     */
    public static final String kNAME_OF_FLD_DateUpd = "DateUpd";
    private static final String kTYPE_OF_COL_DateUpd = "TEXT";

    public static final String kNAME_OF_COL_TimeUpd = "JD_TimeUpd";
    public static final String kNAME_OF_FLD_TimeUpd = "TimeUpd";
    private static final String kTYPE_OF_COL_TimeUpd = "TEXT";

    public static final String kNAME_OF_COL_SelectionMessage = "JD_SelectionMessage";
    public static final String kNAME_OF_FLD_SelectionMessage = "SelectionMessage";
    private static final String kTYPE_OF_COL_SelectionMessage = "TEXT";

    public static final String kNAME_OF_COL_CustName = "JD_CustName";
    public static final String kNAME_OF_FLD_CustName = "CustName";
    private static final String kTYPE_OF_COL_CustName = "TEXT";

    public static final String kNAME_OF_COL_ContactName = "JD_ContactName";
    public static final String kNAME_OF_FLD_ContactName = "ContactName";
    private static final String kTYPE_OF_COL_ContactName = "TEXT";

    public static final String kNAME_OF_COL_Telephone = "JD_Telephone";
    public static final String kNAME_OF_FLD_Telephone = "Telephone";
    private static final String kTYPE_OF_COL_Telephone = "TEXT";

    public static final String kNAME_OF_COL_ContactName2 = "JD_ContactName2";
    public static final String kNAME_OF_FLD_ContactName2 = "ContactName2";
    private static final String kTYPE_OF_COL_ContactName2 = "TEXT";

    public static final String kNAME_OF_COL_ContactNumber2 = "JD_ContactNumber2";
    public static final String kNAME_OF_FLD_ContactNumber2 = "ContactNumber2";
    private static final String kTYPE_OF_COL_ContactNumber2 = "TEXT";

    public static final String kNAME_OF_COL_LoggedBy = "JD_LoggedBy";
    public static final String kNAME_OF_FLD_LoggedBy = "LoggedBy";
    private static final String kTYPE_OF_COL_LoggedBy = "TEXT";

    public static final String kNAME_OF_COL_CustRef = "JD_CustRef";
    public static final String kNAME_OF_FLD_CustRef = "CustRef";
    private static final String kTYPE_OF_COL_CustRef = "TEXT";

    public static final String kNAME_OF_COL_CUID = "JD_CUID";
    public static final String kNAME_OF_FLD_CUID = "CUID";
    /**
     * CUID is the only column backed by a primitive int, so it has no null state. A missing or
     * NULL column loads as 0, toContentValues always writes a number, and Serialize always writes
     * a non-empty attribute, so a reload from XML always sets it. The column is INTEGER to match;
     * getInt on a stored REAL such as 3.7 would give 3.
     */
    private static final String kTYPE_OF_COL_CUID = "INTEGER";

    public static final String kNAME_OF_COL_Address1 = "JD_Address1";
    public static final String kNAME_OF_FLD_Address1 = "Address1";
    private static final String kTYPE_OF_COL_Address1 = "TEXT";

    public static final String kNAME_OF_COL_Address2 = "JD_Address2";
    public static final String kNAME_OF_FLD_Address2 = "Address2";
    private static final String kTYPE_OF_COL_Address2 = "TEXT";

    public static final String kNAME_OF_COL_Address3 = "JD_Address3";
    public static final String kNAME_OF_FLD_Address3 = "Address3";
    private static final String kTYPE_OF_COL_Address3 = "TEXT";

    public static final String kNAME_OF_COL_Postcode = "JD_Postcode";
    public static final String kNAME_OF_FLD_Postcode = "Postcode";
    private static final String kTYPE_OF_COL_Postcode = "TEXT";

    public static final String kNAME_OF_COL_Description1 = "JD_Description1";
    public static final String kNAME_OF_FLD_Description1 = "Description1";
    private static final String kTYPE_OF_COL_Description1 = "TEXT";

    public static final String kNAME_OF_COL_Description3 = "JD_Description3";
    public static final String kNAME_OF_FLD_Description3 = "Description3";
    private static final String kTYPE_OF_COL_Description3 = "TEXT";

    public static final String kNAME_OF_COL_Description4 = "JD_Description4";
    public static final String kNAME_OF_FLD_Description4 = "Description4";
    private static final String kTYPE_OF_COL_Description4 = "TEXT";

    public static final String kNAME_OF_COL_MachType = "JD_MachType";
    public static final String kNAME_OF_FLD_MachType = "MachType";
    private static final String kTYPE_OF_COL_MachType = "TEXT";

    public static final String kNAME_OF_COL_MachSerial = "JD_MachSerial";
    public static final String kNAME_OF_FLD_MachSerial = "MachSerial";
    private static final String kTYPE_OF_COL_MachSerial = "TEXT";

    public static final String kNAME_OF_COL_MachMiles = "JD_MachMiles";
    public static final String kNAME_OF_FLD_MachMiles = "MachMiles";
    /**
     * MachMiles is a TEXT column held as a String, so a reading is never parsed as a number.
     * "12,500" and "12500" are both kept exactly as sent, and any arithmetic on it has to parse
     * the text first.
     */
    private static final String kTYPE_OF_COL_MachMiles = "TEXT";

    public static final String kNAME_OF_COL_VehicleMake = "JD_VehicleMake";
    public static final String kNAME_OF_FLD_VehicleMake = "VehicleMake";
    private static final String kTYPE_OF_COL_VehicleMake = "TEXT";

    public static final String kNAME_OF_COL_VehicleModel = "JD_VehicleModel";
    public static final String kNAME_OF_FLD_VehicleModel = "VehicleModel";
    private static final String kTYPE_OF_COL_VehicleModel = "TEXT";

    public static final String kNAME_OF_COL_FaultCode = "JD_FaultCode";
    public static final String kNAME_OF_FLD_FaultCode = "FaultCode";
    private static final String kTYPE_OF_COL_FaultCode = "TEXT";

    public static final String kNAME_OF_COL_Fault1 = "JD_Fault1";
    public static final String kNAME_OF_FLD_Fault1 = "Fault1";
    private static final String kTYPE_OF_COL_Fault1 = "TEXT";

    public static final String kNAME_OF_COL_Fault2 = "JD_Fault2";
    public static final String kNAME_OF_FLD_Fault2 = "Fault2";
    private static final String kTYPE_OF_COL_Fault2 = "TEXT";

    public static final String kNAME_OF_COL_Fault3 = "JD_Fault3";
    public static final String kNAME_OF_FLD_Fault3 = "Fault3";
    private static final String kTYPE_OF_COL_Fault3 = "TEXT";

    public static final String kNAME_OF_COL_Fault4 = "JD_Fault4";
    public static final String kNAME_OF_FLD_Fault4 = "Fault4";
    private static final String kTYPE_OF_COL_Fault4 = "TEXT";

    /**
     * LogTime is TEXT like DateUpd and TimeUpd, and it is likewise never parsed in this class.
     */
    public static final String kNAME_OF_COL_LogTime = "JD_LogTime";
    public static final String kNAME_OF_FLD_LogTime = "LogTime";
    private static final String kTYPE_OF_COL_LogTime = "TEXT";

    public static final String kNAME_OF_COL_CallerName = "JD_CallerName";
    public static final String kNAME_OF_FLD_CallerName = "CallerName";
    private static final String kTYPE_OF_COL_CallerName = "TEXT";

    public static final String kNAME_OF_COL_CallerPhone = "JD_CallerPhone";
    public static final String kNAME_OF_FLD_CallerPhone = "CallerPhone";
    private static final String kTYPE_OF_COL_CallerPhone = "TEXT";

    public static final String kNAME_OF_COL_OilLevel = "JD_OilLevel";
    public static final String kNAME_OF_FLD_OilLevel = "OilLevel";
    /**
     * Columns typed NUMERIC back the Boolean fields. SQLite stores what ContentValues hands it, 1
     * or 0 for a Boolean, so the declared type only sets affinity. A 2 written into this column by
     * other SQL would be kept as 2 and would load here as false.
     */
    private static final String kTYPE_OF_COL_OilLevel = "NUMERIC";

    public static final String kNAME_OF_COL_CoverClamp = "JD_CoverClamp";
    public static final String kNAME_OF_FLD_CoverClamp = "CoverClamp";
    private static final String kTYPE_OF_COL_CoverClamp = "NUMERIC";

    public static final String kNAME_OF_COL_RetainHose = "JD_RetainHose";
    public static final String kNAME_OF_FLD_RetainHose = "RetainHose";
    private static final String kTYPE_OF_COL_RetainHose = "NUMERIC";

    public static final String kNAME_OF_COL_SiteDamage = "JD_SiteDamage";
    public static final String kNAME_OF_FLD_SiteDamage = "SiteDamage";
    private static final String kTYPE_OF_COL_SiteDamage = "NUMERIC";

    public static final String kNAME_OF_COL_NotApplicable = "JD_NotApplicable";
    public static final String kNAME_OF_FLD_NotApplicable = "NotApplicable";
    private static final String kTYPE_OF_COL_NotApplicable = "NUMERIC";

    public static final String kNAME_OF_COL_WearTear = "JD_WearTear";
    public static final String kNAME_OF_FLD_WearTear = "WearTear";
    private static final String kTYPE_OF_COL_WearTear = "NUMERIC";

    public static final String kNAME_OF_COL_MachTest = "JD_MachTest";
    public static final String kNAME_OF_FLD_MachTest = "MachTest";
    private static final String kTYPE_OF_COL_MachTest = "NUMERIC";

    public static final String kNAME_OF_COL_FailedPartLocation = "JD_FailedPartLocation";
    public static final String kNAME_OF_FLD_FailedPartLocation = "FailedPartLocation";
    private static final String kTYPE_OF_COL_FailedPartLocation = "TEXT";

    public static final String kNAME_OF_COL_FailureReason = "JD_FailureReason";
    public static final String kNAME_OF_FLD_FailureReason = "FailureReason";
    private static final String kTYPE_OF_COL_FailureReason = "TEXT";

    public static final String kNAME_OF_COL_PauseReason = "JD_PauseReason";
    public static final String kNAME_OF_FLD_PauseReason = "PauseReason";
    private static final String kTYPE_OF_COL_PauseReason = "TEXT";

    public static final String kNAME_OF_COL_MNFR = "JD_MNFR";
    public static final String kNAME_OF_FLD_MNFR = "MNFR";
    private static final String kTYPE_OF_COL_MNFR = "TEXT";

    public static final String kNAME_OF_COL_FleetID = "JD_FleetID";
    public static final String kNAME_OF_FLD_FleetID = "FleetID";
    private static final String kTYPE_OF_COL_FleetID = "TEXT";

    public static final String kNAME_OF_COL_Complete = "JD_Complete";
    public static final String kNAME_OF_FLD_Complete = "Complete";
    private static final String kTYPE_OF_COL_Complete = "NUMERIC";

    public static final String kNAME_OF_COL_HoseTagUsed = "JD_HoseTagUsed";
    public static final String kNAME_OF_FLD_HoseTagUsed = "HoseTagUsed";
    private static final String kTYPE_OF_COL_HoseTagUsed = "NUMERIC";

    public static final String kNAME_OF_COL_FirstTimeFix = "JD_FirstTimeFix";
    public static final String kNAME_OF_FLD_FirstTimeFix = "FirstTimeFix";
    private static final String kTYPE_OF_COL_FirstTimeFix = "NUMERIC";

    public static final String kNAME_OF_COL_TemporaryRepair = "JD_TemporaryRepair";
    public static final String kNAME_OF_FLD_TemporaryRepair = "TemporaryRepair";
    private static final String kTYPE_OF_COL_TemporaryRepair = "NUMERIC";

    /**
     * LastVisitDate, like ExpectedReturn, is declared TEXT but held in a java.util.Date.
     * toContentValues writes it through dateToString_SQL and loadFromCursor reads it through
     * stringToDate_SQL, so text in this column has to be in the form that pair agrees on; text
     * stringToDate_SQL cannot read can make loadFromCursor throw ParseException. The XML side uses
     * the separate _ISO_Z pair, so one Date has two text forms depending on where it goes.
     */
    public static final String kNAME_OF_COL_LastVisitDate = "JD_LastVisitDate";
    public static final String kNAME_OF_FLD_LastVisitDate = "LastVisitDate";
    private static final String kTYPE_OF_COL_LastVisitDate = "TEXT";

    public static final String kNAME_OF_COL_LastVisitEngineer = "JD_LastVisitEngineer";
    public static final String kNAME_OF_FLD_LastVisitEngineer = "LastVisitEngineer";
    private static final String kTYPE_OF_COL_LastVisitEngineer = "TEXT";

    public static final String kNAME_OF_COL_SignaturePosition = "JD_SignaturePosition";
    public static final String kNAME_OF_FLD_SignaturePosition = "SignaturePosition";
    private static final String kTYPE_OF_COL_SignaturePosition = "TEXT";

    public static final String kNAME_OF_COL_SignatureName = "JD_SignatureName";
    public static final String kNAME_OF_FLD_SignatureName = "SignatureName";
    private static final String kTYPE_OF_COL_SignatureName = "TEXT";

    /**
     * JTID, DayOrder and MOBD_RoundUp are INTEGER columns backed by boxed Integer fields, so null
     * survives every round trip. It goes to the table as NULL and to XML as an empty attribute,
     * and both come back as null rather than 0. DayOrder is stored as given; nothing in this class
     * keeps day orders unique or contiguous.
     */
    public static final String kNAME_OF_COL_JTID = "JD_JTID";
    public static final String kNAME_OF_FLD_JTID = "JTID";
    private static final String kTYPE_OF_COL_JTID = "INTEGER";

    public static final String kNAME_OF_COL_DayOrder = "JD_DayOrder";
    public static final String kNAME_OF_FLD_DayOrder = "DayOrder";
    private static final String kTYPE_OF_COL_DayOrder = "INTEGER";

    public static final String kNAME_OF_COL_MOBD_RoundUp = "JD_MOBD_RoundUp";
    public static final String kNAME_OF_FLD_MOBD_RoundUp = "MOBD_RoundUp";
    private static final String kTYPE_OF_COL_MOBD_RoundUp = "INTEGER";

    public static final String kNAME_OF_COL_ExpectedReturn = "JD_ExpectedReturn";
    public static final String kNAME_OF_FLD_ExpectedReturn = "ExpectedReturn";
    private static final String kTYPE_OF_COL_ExpectedReturn = "TEXT";

    /**
     * The fifteen Haz* columns from HazFire to HazManualHandling are INTEGER values held in
     * Integer fields and read from XML with mParseInteger. Any whole number is kept, not only 0 or
     * 1: "2" stores 2, while "yes" fails to parse and leaves the field as it was.
     */
    public static final String kNAME_OF_COL_HazFire = "JD_HazFire";
    public static final String kNAME_OF_FLD_HazFire = "HazFire";
    private static final String kTYPE_OF_COL_HazFire = "INTEGER";

    public static final String kNAME_OF_COL_HazElectric = "JD_HazElectric";
    public static final String kNAME_OF_FLD_HazElectric = "HazElectric";
    private static final String kTYPE_OF_COL_HazElectric = "INTEGER";

    public static final String kNAME_OF_COL_HazVehicle = "JD_HazVehicle";
    public static final String kNAME_OF_FLD_HazVehicle = "HazVehicle";
    private static final String kTYPE_OF_COL_HazVehicle = "INTEGER";

    public static final String kNAME_OF_COL_HazPressure = "JD_HazPressure";
    public static final String kNAME_OF_FLD_HazPressure = "HazPressure";
    private static final String kTYPE_OF_COL_HazPressure = "INTEGER";

    public static final String kNAME_OF_COL_HazFumesDust = "JD_HazFumesDust";
    public static final String kNAME_OF_FLD_HazFumesDust = "HazFumesDust";
    private static final String kTYPE_OF_COL_HazFumesDust = "INTEGER";

    public static final String kNAME_OF_COL_HazNoise = "JD_HazNoise";
    public static final String kNAME_OF_FLD_HazNoise = "HazNoise";
    private static final String kTYPE_OF_COL_HazNoise = "INTEGER";

    public static final String kNAME_OF_COL_HazLightning = "JD_HazLightning";
    public static final String kNAME_OF_FLD_HazLightning = "HazLightning";
    private static final String kTYPE_OF_COL_HazLightning = "INTEGER";

    public static final String kNAME_OF_COL_HazWater = "JD_HazWater";
    public static final String kNAME_OF_FLD_HazWater = "HazWater";
    private static final String kTYPE_OF_COL_HazWater = "INTEGER";

    public static final String kNAME_OF_COL_HazMovingParts = "JD_HazMovingParts";
    public static final String kNAME_OF_FLD_HazMovingParts = "HazMovingParts";
    private static final String kTYPE_OF_COL_HazMovingParts = "INTEGER";

    public static final String kNAME_OF_COL_HazSubstances = "JD_HazSubstances";
    public static final String kNAME_OF_FLD_HazSubstances = "HazSubstances";
    private static final String kTYPE_OF_COL_HazSubstances = "INTEGER";

    public static final String kNAME_OF_COL_HazHeight = "JD_HazHeight";
    public static final String kNAME_OF_FLD_HazHeight = "HazHeight";
    private static final String kTYPE_OF_COL_HazHeight = "INTEGER";

    public static final String kNAME_OF_COL_HazSlip = "JD_HazSlip";
    public static final String kNAME_OF_FLD_HazSlip = "HazSlip";
    private static final String kTYPE_OF_COL_HazSlip = "INTEGER";

    public static final String kNAME_OF_COL_HazLowTemp = "JD_HazLowTemp";
    public static final String kNAME_OF_FLD_HazLowTemp = "HazLowTemp";
    private static final String kTYPE_OF_COL_HazLowTemp = "INTEGER";

    public static final String kNAME_OF_COL_HazConfinedSpace = "JD_HazConfinedSpace";
    public static final String kNAME_OF_FLD_HazConfinedSpace = "HazConfinedSpace";
    private static final String kTYPE_OF_COL_HazConfinedSpace = "INTEGER";

    public static final String kNAME_OF_COL_HazManualHandling = "JD_HazManualHandling";
    public static final String kNAME_OF_FLD_HazManualHandling = "HazManualHandling";
    private static final String kTYPE_OF_COL_HazManualHandling = "INTEGER";

    /**
     * HazOther is the one Haz column typed TEXT. It holds free text beside the integer values
     * above and is copied as a string in every direction.
     */
    public static final String kNAME_OF_COL_HazOther = "JD_HazOther";
    public static final String kNAME_OF_FLD_HazOther = "HazOther";
    private static final String kTYPE_OF_COL_HazOther = "TEXT";

    /**
     * Operator, Public and Maintenance are Boolean flags in NUMERIC columns like the checks above,
     * and PersonOther and Precautions after them are free text.
     */
    public static final String kNAME_OF_COL_Operator = "JD_Operator";
    public static final String kNAME_OF_FLD_Operator = "Operator";
    private static final String kTYPE_OF_COL_Operator = "NUMERIC";

    public static final String kNAME_OF_COL_Public = "JD_Public";
    public static final String kNAME_OF_FLD_Public = "Public";
    private static final String kTYPE_OF_COL_Public = "NUMERIC";

    public static final String kNAME_OF_COL_Maintenance = "JD_Maintenance";
    public static final String kNAME_OF_FLD_Maintenance = "Maintenance";
    private static final String kTYPE_OF_COL_Maintenance = "NUMERIC";

    public static final String kNAME_OF_COL_PersonOther = "JD_PersonOther";
    public static final String kNAME_OF_FLD_PersonOther = "PersonOther";
    private static final String kTYPE_OF_COL_PersonOther = "TEXT";

    public static final String kNAME_OF_COL_Precautions = "JD_Precautions";
    public static final String kNAME_OF_FLD_Precautions = "Precautions";
    private static final String kTYPE_OF_COL_Precautions = "TEXT";

    public static final String kNAME_OF_COL_RiskSubmitted = "JD_RiskSubmitted";
    public static final String kNAME_OF_FLD_RiskSubmitted = "RiskSubmitted";
    private static final String kTYPE_OF_COL_RiskSubmitted = "NUMERIC";

    /**
     * SafetyFootwear, HardHat, EyeProtection and Gloves are INTEGER values in Integer fields and
     * are handled like the Haz* values: any whole number is kept, and null stays null.
     */
    public static final String kNAME_OF_COL_SafetyFootwear = "JD_SafetyFootwear";
    public static final String kNAME_OF_FLD_SafetyFootwear = "SafetyFootwear";
    private static final String kTYPE_OF_COL_SafetyFootwear = "INTEGER";

    public static final String kNAME_OF_COL_HardHat = "JD_HardHat";
    public static final String kNAME_OF_FLD_HardHat = "HardHat";
    private static final String kTYPE_OF_COL_HardHat = "INTEGER";

    public static final String kNAME_OF_COL_EyeProtection = "JD_EyeProtection";
    public static final String kNAME_OF_FLD_EyeProtection = "EyeProtection";
    private static final String kTYPE_OF_COL_EyeProtection = "INTEGER";

    public static final String kNAME_OF_COL_Gloves = "JD_Gloves";
    public static final String kNAME_OF_FLD_Gloves = "Gloves";
    private static final String kTYPE_OF_COL_Gloves = "INTEGER";

    /**
     * OilSpill and the four OilSpill columns after it are NUMERIC Boolean columns. From XML each
     * is set true only by the text "true" in any letter case, so a digit such as "1" sets false.
     */
    public static final String kNAME_OF_COL_OilSpill = "JD_OilSpill";
    public static final String kNAME_OF_FLD_OilSpill = "OilSpill";
    private static final String kTYPE_OF_COL_OilSpill = "NUMERIC";

    public static final String kNAME_OF_COL_OilSpillMajor = "JD_OilSpillMajor";
    public static final String kNAME_OF_FLD_OilSpillMajor = "OilSpillMajor";
    private static final String kTYPE_OF_COL_OilSpillMajor = "NUMERIC";

    public static final String kNAME_OF_COL_OilSpillSafe = "JD_OilSpillSafe";
    public static final String kNAME_OF_FLD_OilSpillSafe = "OilSpillSafe";
    private static final String kTYPE_OF_COL_OilSpillSafe = "NUMERIC";

    public static final String kNAME_OF_COL_OilSpillSubmitted = "JD_OilSpillSubmitted";
    public static final String kNAME_OF_FLD_OilSpillSubmitted = "OilSpillSubmitted";
    private static final String kTYPE_OF_COL_OilSpillSubmitted = "NUMERIC";

    public static final String kNAME_OF_COL_OilSpillControllerPrompt = "JD_OilSpillControllerPrompt";
    public static final String kNAME_OF_FLD_OilSpillControllerPrompt = "OilSpillControllerPrompt";
    private static final String kTYPE_OF_COL_OilSpillControllerPrompt = "NUMERIC";

    public static final String kNAME_OF_COL_AskForPhoto = "JD_AskForPhoto";
    public static final String kNAME_OF_FLD_AskForPhoto = "AskForPhoto";
    private static final String kTYPE_OF_COL_AskForPhoto = "NUMERIC";

    /**
     * Callout, DepotCall, Labour, AfterHours and NightLabour are INTEGER values, and each has a
     * NUMERIC ...Updated flag further down, as does DurationUpdated. Values and flags are stored
     * independently. Nothing in this class sets a flag when its value changes, so a flag holds
     * only what callers or the XML put in it.
     */
    public static final String kNAME_OF_COL_Callout = "JD_Callout";
    public static final String kNAME_OF_FLD_Callout = "Callout";
    private static final String kTYPE_OF_COL_Callout = "INTEGER";

    public static final String kNAME_OF_COL_DepotCall = "JD_DepotCall";
    public static final String kNAME_OF_FLD_DepotCall = "DepotCall";
    private static final String kTYPE_OF_COL_DepotCall = "INTEGER";

    public static final String kNAME_OF_COL_Labour = "JD_Labour";
    public static final String kNAME_OF_FLD_Labour = "Labour";
    private static final String kTYPE_OF_COL_Labour = "INTEGER";

    public static final String kNAME_OF_COL_AfterHours = "JD_AfterHours";
    public static final String kNAME_OF_FLD_AfterHours = "AfterHours";
    private static final String kTYPE_OF_COL_AfterHours = "INTEGER";

    public static final String kNAME_OF_COL_NightLabour = "JD_NightLabour";
    public static final String kNAME_OF_FLD_NightLabour = "NightLabour";
    private static final String kTYPE_OF_COL_NightLabour = "INTEGER";

    public static final String kNAME_OF_COL_CalloutUpdated = "JD_CalloutUpdated";
    public static final String kNAME_OF_FLD_CalloutUpdated = "CalloutUpdated";
    private static final String kTYPE_OF_COL_CalloutUpdated = "NUMERIC";

    public static final String kNAME_OF_COL_DepotcallUpdated = "JD_DepotcallUpdated";
    public static final String kNAME_OF_FLD_DepotcallUpdated = "DepotcallUpdated";
    private static final String kTYPE_OF_COL_DepotcallUpdated = "NUMERIC";

    public static final String kNAME_OF_COL_LabourUpdated = "JD_LabourUpdated";
    public static final String kNAME_OF_FLD_LabourUpdated = "LabourUpdated";
    private static final String kTYPE_OF_COL_LabourUpdated = "NUMERIC";

    public static final String kNAME_OF_COL_AfterhoursUpdated = "JD_AfterhoursUpdated";
    public static final String kNAME_OF_FLD_AfterhoursUpdated = "AfterhoursUpdated";
    private static final String kTYPE_OF_COL_AfterhoursUpdated = "NUMERIC";

    public static final String kNAME_OF_COL_NightLabourUpdated = "JD_NightLabourUpdated";
    public static final String kNAME_OF_FLD_NightLabourUpdated = "NightLabourUpdated";
    private static final String kTYPE_OF_COL_NightLabourUpdated = "NUMERIC";

    public static final String kNAME_OF_COL_DurationUpdated = "JD_DurationUpdated";
    public static final String kNAME_OF_FLD_DurationUpdated = "DurationUpdated";
    private static final String kTYPE_OF_COL_DurationUpdated = "NUMERIC";

    /**
     * Prices are REAL columns backed by Double fields. NetPrice, VAT and GrossPrice are stored and
     * sent as three separate values, and this class never computes one from the others, so after
     * NetPrice changes, GrossPrice keeps its old value until some caller sets it.
     */
    public static final String kNAME_OF_COL_NetPrice = "JD_NetPrice";
    public static final String kNAME_OF_FLD_NetPrice = "NetPrice";
    private static final String kTYPE_OF_COL_NetPrice = "REAL";

    public static final String kNAME_OF_COL_VAT = "JD_VAT";
    public static final String kNAME_OF_FLD_VAT = "VAT";
    private static final String kTYPE_OF_COL_VAT = "REAL";

    public static final String kNAME_OF_COL_GrossPrice = "JD_GrossPrice";
    public static final String kNAME_OF_FLD_GrossPrice = "GrossPrice";
    private static final String kTYPE_OF_COL_GrossPrice = "REAL";

    // Define a projection that specifies which columns from the ContentProvider we will use
    protected final static String[] kALL_COLS = new String[] {
            kNAME_OF_COL_Number,
            kNAME_OF_COL_DateUpd,
            kNAME_OF_COL_TimeUpd,
            kNAME_OF_COL_SelectionMessage,
            kNAME_OF_COL_CustName,
            kNAME_OF_COL_ContactName,
            kNAME_OF_COL_Telephone,
            kNAME_OF_COL_ContactName2,
            kNAME_OF_COL_ContactNumber2,
            kNAME_OF_COL_LoggedBy,
            kNAME_OF_COL_CustRef,
            kNAME_OF_COL_CUID,
            kNAME_OF_COL_Address1,
            kNAME_OF_COL_Address2,
            kNAME_OF_COL_Address3,
            kNAME_OF_COL_Postcode,
            kNAME_OF_COL_Description1,
            kNAME_OF_COL_Description3,
            kNAME_OF_COL_Description4,
            kNAME_OF_COL_MachType,
            kNAME_OF_COL_MachSerial,
            kNAME_OF_COL_MachMiles,
            kNAME_OF_COL_VehicleMake,
            kNAME_OF_COL_VehicleModel,
            kNAME_OF_COL_FaultCode,
            kNAME_OF_COL_Fault1,
            kNAME_OF_COL_Fault2,
            kNAME_OF_COL_Fault3,
            kNAME_OF_COL_Fault4,
            kNAME_OF_COL_LogTime,
            kNAME_OF_COL_CallerName,
            kNAME_OF_COL_CallerPhone,
            kNAME_OF_COL_OilLevel,
            kNAME_OF_COL_CoverClamp,
            kNAME_OF_COL_RetainHose,
            kNAME_OF_COL_SiteDamage,
            kNAME_OF_COL_NotApplicable,
            kNAME_OF_COL_WearTear,
            kNAME_OF_COL_MachTest,
            kNAME_OF_COL_FailedPartLocation,
            kNAME_OF_COL_FailureReason,
            kNAME_OF_COL_PauseReason,
            kNAME_OF_COL_MNFR,
            kNAME_OF_COL_FleetID,
            kNAME_OF_COL_Complete,
            kNAME_OF_COL_HoseTagUsed,
            kNAME_OF_COL_FirstTimeFix,
            kNAME_OF_COL_TemporaryRepair,
            kNAME_OF_COL_LastVisitDate,
            kNAME_OF_COL_LastVisitEngineer,
            kNAME_OF_COL_SignaturePosition,
            kNAME_OF_COL_SignatureName,
            kNAME_OF_COL_JTID,
            kNAME_OF_COL_DayOrder,
            kNAME_OF_COL_MOBD_RoundUp,
            kNAME_OF_COL_ExpectedReturn,
            kNAME_OF_COL_HazFire,
            kNAME_OF_COL_HazElectric,
            kNAME_OF_COL_HazVehicle,
            kNAME_OF_COL_HazPressure,
            kNAME_OF_COL_HazFumesDust,
            kNAME_OF_COL_HazNoise,
            kNAME_OF_COL_HazLightning,
            kNAME_OF_COL_HazWater,
            kNAME_OF_COL_HazMovingParts,
            kNAME_OF_COL_HazSubstances,
            kNAME_OF_COL_HazHeight,
            kNAME_OF_COL_HazSlip,
            kNAME_OF_COL_HazLowTemp,
            kNAME_OF_COL_HazConfinedSpace,
            kNAME_OF_COL_HazManualHandling,
            kNAME_OF_COL_HazOther,
            kNAME_OF_COL_Operator,
            kNAME_OF_COL_Public,
            kNAME_OF_COL_Maintenance,
            kNAME_OF_COL_PersonOther,
            kNAME_OF_COL_Precautions,
            kNAME_OF_COL_RiskSubmitted,
            kNAME_OF_COL_SafetyFootwear,
            kNAME_OF_COL_HardHat,
            kNAME_OF_COL_EyeProtection,
            kNAME_OF_COL_Gloves,
            kNAME_OF_COL_OilSpill,
            kNAME_OF_COL_OilSpillMajor,
            kNAME_OF_COL_OilSpillSafe,
            kNAME_OF_COL_OilSpillSubmitted,
            kNAME_OF_COL_OilSpillControllerPrompt,
            kNAME_OF_COL_AskForPhoto,
            kNAME_OF_COL_Callout,
            kNAME_OF_COL_DepotCall,
            kNAME_OF_COL_Labour,
            kNAME_OF_COL_AfterHours,
            kNAME_OF_COL_NightLabour,
            kNAME_OF_COL_CalloutUpdated,
            kNAME_OF_COL_DepotcallUpdated,
            kNAME_OF_COL_LabourUpdated,
            kNAME_OF_COL_AfterhoursUpdated,
            kNAME_OF_COL_NightLabourUpdated,
            kNAME_OF_COL_DurationUpdated,
            kNAME_OF_COL_NetPrice,
            kNAME_OF_COL_VAT,
            kNAME_OF_COL_GrossPrice
    };

    //CONTENT URI PATH
    public static final Uri kCONTENT_URI = kBASE_URI.buildUpon().appendPath(kNAME_OF_TABLE).build();

    @Override
    public String getTableName() { return kNAME_OF_TABLE; }

    /**
     * The key column is named _id, the name Android's CursorAdapter requires, but it is declared
     * TEXT. In SQLite that makes it an ordinary unique key, not an alias for the integer rowid.
     * The rowid that SQLiteDatabase.insert returns is therefore a separate number, and
     * saveToDatabase uses it only as a success test.
     */
    @Override
    public String getPkName() { return kNAME_OF_COL_Number; }

    @Override
    public String getPkType() { return kTYPE_OF_COL_Number; }

    /**
     * Returns the job number currently held, which is null on a new object until XML, a cursor or
     * loadFromDatabase(String, ...) sets it.
     */
    @Override
    public String getPkId() { return this.Number; }

    //OBJECT (TABLE) FIELDS. Boxed types stay null until set; cJobDetailsItem replaces the nulls
    //of flags and counts with false or 0.

    public String Number = null;

    /**
     * Field names equal the _FLD_ XML names and the column names without the JD_ prefix. A new
     * field has to be added in the seven places that list them all: kALL_COLS, the CREATE TABLE
     * statement, the column pass in CreateTableIfMissing, loadFromCursor, toContentValues,
     * Serialize and mSetFieldFromXML.
     */
    public String DateUpd = null;
    public String TimeUpd = null;
    public String SelectionMessage = null;
    public String CustName = null;
    public String ContactName = null;
    public String Telephone = null;
    public String ContactName2 = null;
    public String ContactNumber2 = null;
    public String LoggedBy = null;
    public String CustRef = null;
    /**
     * Starts at 0, not null. mSetFieldFromXML passes it to mParseInteger as a boxed default and
     * the result unboxes back into this int, so bad text such as "x" keeps the old number.
     */
    public int CUID = 0;
    public String Address1 = null;
    public String Address2 = null;
    public String Address3 = null;
    public String Postcode = null;
    public String Description1 = null;
    public String Description3 = null;
    public String Description4 = null;
    public String MachType = null;
    public String MachSerial = null;
    public String MachMiles = null;
    public String VehicleMake = null;
    public String VehicleModel = null;
    public String FaultCode = null;
    public String Fault1 = null;
    public String Fault2 = null;
    public String Fault3 = null;
    public String Fault4 = null;
    public String LogTime = null;
    public String CallerName = null;
    public String CallerPhone = null;
    /**
     * Boolean fields have three states here: null when never set, true and false. toContentValues
     * stores null as NULL and Serialize writes it as an empty attribute, so null survives both
     * round trips. Any XML text other than "true" in some letter case, such as "1" or "yes", sets
     * false rather than true.
     */
    public Boolean OilLevel = null;
    public Boolean CoverClamp = null;
    public Boolean RetainHose = null;
    public Boolean SiteDamage = null;
    public Boolean NotApplicable = null;
    public Boolean WearTear = null;
    public Boolean MachTest = null;
    public String FailedPartLocation = null;
    public String FailureReason = null;
    public String PauseReason = null;
    public String MNFR = null;
    public String FleetID = null;
    public Boolean Complete = null;
    public Boolean HoseTagUsed = null;
    public Boolean FirstTimeFix = null;
    public Boolean TemporaryRepair = null;
    /**
     * LastVisitDate and ExpectedReturn are the only Date fields, and they alone go through the
     * date helpers: SQL text for the table and _ISO_Z text for XML. A Date read from one form is
     * written out in the other with no extra code.
     */
    public Date LastVisitDate = null;
    public String LastVisitEngineer = null;
    public String SignaturePosition = null;
    public String SignatureName = null;
    public Integer JTID = null;
    public Integer DayOrder = null;
    public Integer MOBD_RoundUp = null;
    public Date ExpectedReturn = null;
    public Integer HazFire = null;
    public Integer HazElectric = null;
    public Integer HazVehicle = null;
    public Integer HazPressure = null;
    public Integer HazFumesDust = null;
    public Integer HazNoise = null;
    public Integer HazLightning = null;
    public Integer HazWater = null;
    public Integer HazMovingParts = null;
    public Integer HazSubstances = null;
    public Integer HazHeight = null;
    public Integer HazSlip = null;
    public Integer HazLowTemp = null;
    public Integer HazConfinedSpace = null;
    public Integer HazManualHandling = null;
    public String HazOther = null;
    public Boolean Operator = null;
    public Boolean Public = null;
    public Boolean Maintenance = null;
    public String PersonOther = null;
    public String Precautions = null;
    public Boolean RiskSubmitted = null;
    public Integer SafetyFootwear = null;
    public Integer HardHat = null;
    public Integer EyeProtection = null;
    public Integer Gloves = null;
    public Boolean OilSpill = null;
    public Boolean OilSpillMajor = null;
    public Boolean OilSpillSafe = null;
    public Boolean OilSpillSubmitted = null;
    public Boolean OilSpillControllerPrompt = null;
    public Boolean AskForPhoto = null;
    public Integer Callout = null;
    public Integer DepotCall = null;
    public Integer Labour = null;
    public Integer AfterHours = null;
    public Integer NightLabour = null;
    public Boolean CalloutUpdated = null;
    public Boolean DepotcallUpdated = null;
    public Boolean LabourUpdated = null;
    public Boolean AfterhoursUpdated = null;
    public Boolean NightLabourUpdated = null;
    public Boolean DurationUpdated = null;
    /**
     * Doubles keep full binary precision, and nothing in this class rounds them. A NetPrice
     * computed as 0.1 + 0.2 is stored as that double and serialized by String.valueOf as
     * "0.30000000000000004", which Double.valueOf parses back to the same value.
     */
    public Double NetPrice = null;
    public Double VAT = null;
    public Double GrossPrice = null;

    /*
    * END SECTION:   Data Table Implementation
    */

    public cJobDetails_Table() { super(); }


    /*
    * START SECTION: XML Object implementation
    */

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {

        //Text is collected by the caller and handed to endElement, we do nothing here.
    }

    /**
     * Writes one JobDetails element with no children, carrying all 102 values as attributes in the
     * empty namespace and in the same order as kALL_COLS. Integer, Double and Boolean values go
     * out through String.valueOf, and Date values through dateToString_ISO_Z. Each form written
     * here is one that mSetFieldFromXML parses back, so a Serialize followed by a parse restores
     * every non-null field.
     */
    @Override
    public void Serialize(XmlSerializer oXmlSerializer) throws IllegalArgumentException, IllegalStateException, IOException {

        // Every field is written as an attribute; null values are written empty and so are
        // skipped again by startElement.
        oXmlSerializer.startTag("", kXML_ELEMENT_NAME);
        // Number gets no special treatment here. It is the key only on the database side, and an
        // object without one still serializes, writing an empty Number attribute.
        oXmlSerializer.attribute("", kNAME_OF_FLD_Number, mToXMLString(this.Number));
        oXmlSerializer.attribute("", kNAME_OF_FLD_DateUpd, mToXMLString(this.DateUpd));
        oXmlSerializer.attribute("", kNAME_OF_FLD_TimeUpd, mToXMLString(this.TimeUpd));
        oXmlSerializer.attribute("", kNAME_OF_FLD_SelectionMessage, mToXMLString(this.SelectionMessage));
        oXmlSerializer.attribute("", kNAME_OF_FLD_CustName, mToXMLString(this.CustName));
        oXmlSerializer.attribute("", kNAME_OF_FLD_ContactName, mToXMLString(this.ContactName));
        oXmlSerializer.attribute("", kNAME_OF_FLD_Telephone, mToXMLString(this.Telephone));
        oXmlSerializer.attribute("", kNAME_OF_FLD_ContactName2, mToXMLString(this.ContactName2));
        oXmlSerializer.attribute("", kNAME_OF_FLD_ContactNumber2, mToXMLString(this.ContactNumber2));
        oXmlSerializer.attribute("", kNAME_OF_FLD_LoggedBy, mToXMLString(this.LoggedBy));
        oXmlSerializer.attribute("", kNAME_OF_FLD_CustRef, mToXMLString(this.CustRef));
        // CUID is an int, so this attribute is never empty. An unset CUID goes out as "0", and a
        // reload sets CUID to 0 instead of skipping it.
        oXmlSerializer.attribute("", kNAME_OF_FLD_CUID, mToXMLString(this.CUID));
        oXmlSerializer.attribute("", kNAME_OF_FLD_Address1, mToXMLString(this.Address1));
        oXmlSerializer.attribute("", kNAME_OF_FLD_Address2, mToXMLString(this.Address2));
        oXmlSerializer.attribute("", kNAME_OF_FLD_Address3, mToXMLString(this.Address3));
        oXmlSerializer.attribute("", kNAME_OF_FLD_Postcode, mToXMLString(this.Postcode));
        oXmlSerializer.attribute("", kNAME_OF_FLD_Description1, mToXMLString(this.Description1));
        oXmlSerializer.attribute("", kNAME_OF_FLD_Description3, mToXMLString(this.Description3));
        oXmlSerializer.attribute("", kNAME_OF_FLD_Description4, mToXMLString(this.Description4));
        oXmlSerializer.attribute("", kNAME_OF_FLD_MachType, mToXMLString(this.MachType));
        oXmlSerializer.attribute("", kNAME_OF_FLD_MachSerial, mToXMLString(this.MachSerial));
        oXmlSerializer.attribute("", kNAME_OF_FLD_MachMiles, mToXMLString(this.MachMiles));
        oXmlSerializer.attribute("", kNAME_OF_FLD_VehicleMake, mToXMLString(this.VehicleMake));
        oXmlSerializer.attribute("", kNAME_OF_FLD_VehicleModel, mToXMLString(this.VehicleModel));
        oXmlSerializer.attribute("", kNAME_OF_FLD_FaultCode, mToXMLString(this.FaultCode));
        oXmlSerializer.attribute("", kNAME_OF_FLD_Fault1, mToXMLString(this.Fault1));
        oXmlSerializer.attribute("", kNAME_OF_FLD_Fault2, mToXMLString(this.Fault2));
        oXmlSerializer.attribute("", kNAME_OF_FLD_Fault3, mToXMLString(this.Fault3));
        oXmlSerializer.attribute("", kNAME_OF_FLD_Fault4, mToXMLString(this.Fault4));
        oXmlSerializer.attribute("", kNAME_OF_FLD_LogTime, mToXMLString(this.LogTime));
        oXmlSerializer.attribute("", kNAME_OF_FLD_CallerName, mToXMLString(this.CallerName));
        oXmlSerializer.attribute("", kNAME_OF_FLD_CallerPhone, mToXMLString(this.CallerPhone));
        // Boolean fields write "true" or "false", and Boolean.parseBoolean in mSetFieldFromXML
        // reads both back to the same value.
        oXmlSerializer.attribute("", kNAME_OF_FLD_OilLevel, mToXMLString(this.OilLevel));
        oXmlSerializer.attribute("", kNAME_OF_FLD_CoverClamp, mToXMLString(this.CoverClamp));
        oXmlSerializer.attribute("", kNAME_OF_FLD_RetainHose, mToXMLString(this.RetainHose));
        oXmlSerializer.attribute("", kNAME_OF_FLD_SiteDamage, mToXMLString(this.SiteDamage));
        oXmlSerializer.attribute("", kNAME_OF_FLD_NotApplicable, mToXMLString(this.NotApplicable));
        oXmlSerializer.attribute("", kNAME_OF_FLD_WearTear, mToXMLString(this.WearTear));
        oXmlSerializer.attribute("", kNAME_OF_FLD_MachTest, mToXMLString(this.MachTest));
        oXmlSerializer.attribute("", kNAME_OF_FLD_FailedPartLocation, mToXMLString(this.FailedPartLocation));
        oXmlSerializer.attribute("", kNAME_OF_FLD_FailureReason, mToXMLString(this.FailureReason));
        oXmlSerializer.attribute("", kNAME_OF_FLD_PauseReason, mToXMLString(this.PauseReason));
        oXmlSerializer.attribute("", kNAME_OF_FLD_MNFR, mToXMLString(this.MNFR));
        oXmlSerializer.attribute("", kNAME_OF_FLD_FleetID, mToXMLString(this.FleetID));
        oXmlSerializer.attribute("", kNAME_OF_FLD_Complete, mToXMLString(this.Complete));
        oXmlSerializer.attribute("", kNAME_OF_FLD_HoseTagUsed, mToXMLString(this.HoseTagUsed));
        oXmlSerializer.attribute("", kNAME_OF_FLD_FirstTimeFix, mToXMLString(this.FirstTimeFix));
        oXmlSerializer.attribute("", kNAME_OF_FLD_TemporaryRepair, mToXMLString(this.TemporaryRepair));
        // Dates are the only values mToXMLString does not pass to String.valueOf. It hands them to
        // dateToString_ISO_Z, and mParseDate reads them back with stringToDate_ISO_Z.
        oXmlSerializer.attribute("", kNAME_OF_FLD_LastVisitDate, mToXMLString(this.LastVisitDate));
        oXmlSerializer.attribute("", kNAME_OF_FLD_LastVisitEngineer, mToXMLString(this.LastVisitEngineer));
        oXmlSerializer.attribute("", kNAME_OF_FLD_SignaturePosition, mToXMLString(this.SignaturePosition));
        oXmlSerializer.attribute("", kNAME_OF_FLD_SignatureName, mToXMLString(this.SignatureName));
        oXmlSerializer.attribute("", kNAME_OF_FLD_JTID, mToXMLString(this.JTID));
        oXmlSerializer.attribute("", kNAME_OF_FLD_DayOrder, mToXMLString(this.DayOrder));
        oXmlSerializer.attribute("", kNAME_OF_FLD_MOBD_RoundUp, mToXMLString(this.MOBD_RoundUp));
        oXmlSerializer.attribute("", kNAME_OF_FLD_ExpectedReturn, mToXMLString(this.ExpectedReturn));
        // Haz* values go out as plain decimal text, for example 2 as "2", which mParseInteger
        // reads back to 2.
        oXmlSerializer.attribute("", kNAME_OF_FLD_HazFire, mToXMLString(this.HazFire));
        oXmlSerializer.attribute("", kNAME_OF_FLD_HazElectric, mToXMLString(this.HazElectric));
        oXmlSerializer.attribute("", kNAME_OF_FLD_HazVehicle, mToXMLString(this.HazVehicle));
        oXmlSerializer.attribute("", kNAME_OF_FLD_HazPressure, mToXMLString(this.HazPressure));
        oXmlSerializer.attribute("", kNAME_OF_FLD_HazFumesDust, mToXMLString(this.HazFumesDust));
        oXmlSerializer.attribute("", kNAME_OF_FLD_HazNoise, mToXMLString(this.HazNoise));
        oXmlSerializer.attribute("", kNAME_OF_FLD_HazLightning, mToXMLString(this.HazLightning));
        oXmlSerializer.attribute("", kNAME_OF_FLD_HazWater, mToXMLString(this.HazWater));
        oXmlSerializer.attribute("", kNAME_OF_FLD_HazMovingParts, mToXMLString(this.HazMovingParts));
        oXmlSerializer.attribute("", kNAME_OF_FLD_HazSubstances, mToXMLString(this.HazSubstances));
        oXmlSerializer.attribute("", kNAME_OF_FLD_HazHeight, mToXMLString(this.HazHeight));
        oXmlSerializer.attribute("", kNAME_OF_FLD_HazSlip, mToXMLString(this.HazSlip));
        oXmlSerializer.attribute("", kNAME_OF_FLD_HazLowTemp, mToXMLString(this.HazLowTemp));
        oXmlSerializer.attribute("", kNAME_OF_FLD_HazConfinedSpace, mToXMLString(this.HazConfinedSpace));
        oXmlSerializer.attribute("", kNAME_OF_FLD_HazManualHandling, mToXMLString(this.HazManualHandling));
        oXmlSerializer.attribute("", kNAME_OF_FLD_HazOther, mToXMLString(this.HazOther));
        oXmlSerializer.attribute("", kNAME_OF_FLD_Operator, mToXMLString(this.Operator));
        oXmlSerializer.attribute("", kNAME_OF_FLD_Public, mToXMLString(this.Public));
        oXmlSerializer.attribute("", kNAME_OF_FLD_Maintenance, mToXMLString(this.Maintenance));
        oXmlSerializer.attribute("", kNAME_OF_FLD_PersonOther, mToXMLString(this.PersonOther));
        oXmlSerializer.attribute("", kNAME_OF_FLD_Precautions, mToXMLString(this.Precautions));
        oXmlSerializer.attribute("", kNAME_OF_FLD_RiskSubmitted, mToXMLString(this.RiskSubmitted));
        oXmlSerializer.attribute("", kNAME_OF_FLD_SafetyFootwear, mToXMLString(this.SafetyFootwear));
        oXmlSerializer.attribute("", kNAME_OF_FLD_HardHat, mToXMLString(this.HardHat));
        oXmlSerializer.attribute("", kNAME_OF_FLD_EyeProtection, mToXMLString(this.EyeProtection));
        oXmlSerializer.attribute("", kNAME_OF_FLD_Gloves, mToXMLString(this.Gloves));
        oXmlSerializer.attribute("", kNAME_OF_FLD_OilSpill, mToXMLString(this.OilSpill));
        oXmlSerializer.attribute("", kNAME_OF_FLD_OilSpillMajor, mToXMLString(this.OilSpillMajor));
        oXmlSerializer.attribute("", kNAME_OF_FLD_OilSpillSafe, mToXMLString(this.OilSpillSafe));
        oXmlSerializer.attribute("", kNAME_OF_FLD_OilSpillSubmitted, mToXMLString(this.OilSpillSubmitted));
        oXmlSerializer.attribute("", kNAME_OF_FLD_OilSpillControllerPrompt, mToXMLString(this.OilSpillControllerPrompt));
        oXmlSerializer.attribute("", kNAME_OF_FLD_AskForPhoto, mToXMLString(this.AskForPhoto));
        oXmlSerializer.attribute("", kNAME_OF_FLD_Callout, mToXMLString(this.Callout));
        oXmlSerializer.attribute("", kNAME_OF_FLD_DepotCall, mToXMLString(this.DepotCall));
        oXmlSerializer.attribute("", kNAME_OF_FLD_Labour, mToXMLString(this.Labour));
        oXmlSerializer.attribute("", kNAME_OF_FLD_AfterHours, mToXMLString(this.AfterHours));
        oXmlSerializer.attribute("", kNAME_OF_FLD_NightLabour, mToXMLString(this.NightLabour));
        oXmlSerializer.attribute("", kNAME_OF_FLD_CalloutUpdated, mToXMLString(this.CalloutUpdated));
        oXmlSerializer.attribute("", kNAME_OF_FLD_DepotcallUpdated, mToXMLString(this.DepotcallUpdated));
        oXmlSerializer.attribute("", kNAME_OF_FLD_LabourUpdated, mToXMLString(this.LabourUpdated));
        oXmlSerializer.attribute("", kNAME_OF_FLD_AfterhoursUpdated, mToXMLString(this.AfterhoursUpdated));
        oXmlSerializer.attribute("", kNAME_OF_FLD_NightLabourUpdated, mToXMLString(this.NightLabourUpdated));
        oXmlSerializer.attribute("", kNAME_OF_FLD_DurationUpdated, mToXMLString(this.DurationUpdated));
        // The three prices go out exactly as held, whether or not they agree with each other.
        // Double.toString gives "12.5" for 12.5 but "1.2E7" for 12000000.0; Double.valueOf accepts
        // both forms, so the value reloads unchanged.
        oXmlSerializer.attribute("", kNAME_OF_FLD_NetPrice, mToXMLString(this.NetPrice));
        oXmlSerializer.attribute("", kNAME_OF_FLD_VAT, mToXMLString(this.VAT));
        oXmlSerializer.attribute("", kNAME_OF_FLD_GrossPrice, mToXMLString(this.GrossPrice));
        // Closes the only element written. With no child elements, every value travels as an
        // attribute and none goes through the child-element path of the four-argument endElement.
        oXmlSerializer.endTag("", kXML_ELEMENT_NAME);
    }

    /**
     * Runs for every element the parser opens but acts only on one whose local name is JobDetails
     * in any letter case. Each attribute is passed by its local name to mSetFieldFromXML, so
     * attribute order does not matter and attributes with unknown names are ignored. Attributes on
     * any other element are dropped. With namespace processing off, SAX may pass an empty
     * localName, and then nothing is loaded here.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException, ParseException {

        //THIS RUNS WHEN THE JobDetails ELEMENT HAS BEEN FOUND, ATTRIBUTES ARE LOADED BY NAME.
        if (localName.equalsIgnoreCase(kXML_ELEMENT_NAME)) {
            // Attributes.getLocalName returns an empty string when namespace processing is off,
            // and an empty name matches no field. The parser feeding this handler has to be
            // namespace-aware for attributes to load.
            for (int intIndex = 0; intIndex < attributes.getLength(); intIndex++) {
                mSetFieldFromXML(attributes.getLocalName(intIndex), attributes.getValue(intIndex));
            }
        }
    }

    /**
     * The three-argument SAX form does nothing. Element values arrive through the four-argument
     * overload below, which is handed the element's text.
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException, ParseException {
        //DO NOTHING HERE
    }

    //Loads values given as child elements, such as the server's job details reply
    @Override
    public void endElement(String uri, String localName, String qName, String strValue) throws SAXException, ParseException {

        // Any element other than JobDetails is tried as a field, keyed by its local name.
        // <CustRef>PO-77</CustRef> sets CustRef to "PO-77", <DayOrder>3</DayOrder> sets DayOrder
        // to 3, and an element whose name matches no field changes nothing. The parent element is
        // not checked, so a matching name is applied wherever it sits in what this handler is fed.
        if (!localName.equalsIgnoreCase(kXML_ELEMENT_NAME)) {
            mSetFieldFromXML(localName, strValue);
        }
    }

    /**
     * Sets the field whose XML name matches, ignoring case. Empty text leaves the field unchanged,
     * and so does a number or date that does not parse (a name such as OilSpill carries a code,
     * which cJobDetailsItem reads itself after this).
     */
    private void mSetFieldFromXML(String strName, String strValue) {

        // TextUtils.isEmpty treats null and "" alike, so both are dropped before any name is
        // compared. Whitespace is not empty: " " sets a String field to a single space, while for
        // a number field it trims to "" and falls back to the default in mParseInteger or
        // mParseDouble.
        if (TextUtils.isEmpty(strValue)) return;

        // The chain compares names with equalsIgnoreCase in kALL_COLS order and stops at the first
        // match. No two names match each other, so the order affects only speed: GrossPrice, the
        // last name, costs 102 comparisons, and an unknown name runs through all of them and
        // assigns nothing.
        if (strName.equalsIgnoreCase(kNAME_OF_FLD_Number)) this.Number = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_DateUpd)) this.DateUpd = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_TimeUpd)) this.TimeUpd = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_SelectionMessage)) this.SelectionMessage = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_CustName)) this.CustName = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_ContactName)) this.ContactName = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_Telephone)) this.Telephone = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_ContactName2)) this.ContactName2 = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_ContactNumber2)) this.ContactNumber2 = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_LoggedBy)) this.LoggedBy = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_CustRef)) this.CustRef = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_CUID)) this.CUID = mParseInteger(strValue, this.CUID);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_Address1)) this.Address1 = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_Address2)) this.Address2 = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_Address3)) this.Address3 = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_Postcode)) this.Postcode = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_Description1)) this.Description1 = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_Description3)) this.Description3 = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_Description4)) this.Description4 = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_MachType)) this.MachType = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_MachSerial)) this.MachSerial = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_MachMiles)) this.MachMiles = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_VehicleMake)) this.VehicleMake = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_VehicleModel)) this.VehicleModel = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_FaultCode)) this.FaultCode = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_Fault1)) this.Fault1 = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_Fault2)) this.Fault2 = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_Fault3)) this.Fault3 = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_Fault4)) this.Fault4 = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_LogTime)) this.LogTime = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_CallerName)) this.CallerName = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_CallerPhone)) this.CallerPhone = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_OilLevel)) this.OilLevel = Boolean.parseBoolean(strValue);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_CoverClamp)) this.CoverClamp = Boolean.parseBoolean(strValue);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_RetainHose)) this.RetainHose = Boolean.parseBoolean(strValue);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_SiteDamage)) this.SiteDamage = Boolean.parseBoolean(strValue);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_NotApplicable)) this.NotApplicable = Boolean.parseBoolean(strValue);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_WearTear)) this.WearTear = Boolean.parseBoolean(strValue);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_MachTest)) this.MachTest = Boolean.parseBoolean(strValue);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_FailedPartLocation)) this.FailedPartLocation = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_FailureReason)) this.FailureReason = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_PauseReason)) this.PauseReason = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_MNFR)) this.MNFR = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_FleetID)) this.FleetID = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_Complete)) this.Complete = Boolean.parseBoolean(strValue);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_HoseTagUsed)) this.HoseTagUsed = Boolean.parseBoolean(strValue);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_FirstTimeFix)) this.FirstTimeFix = Boolean.parseBoolean(strValue);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_TemporaryRepair)) this.TemporaryRepair = Boolean.parseBoolean(strValue);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_LastVisitDate)) this.LastVisitDate = mParseDate(strValue, this.LastVisitDate);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_LastVisitEngineer)) this.LastVisitEngineer = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_SignaturePosition)) this.SignaturePosition = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_SignatureName)) this.SignatureName = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_JTID)) this.JTID = mParseInteger(strValue, this.JTID);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_DayOrder)) this.DayOrder = mParseInteger(strValue, this.DayOrder);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_MOBD_RoundUp)) this.MOBD_RoundUp = mParseInteger(strValue, this.MOBD_RoundUp);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_ExpectedReturn)) this.ExpectedReturn = mParseDate(strValue, this.ExpectedReturn);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_HazFire)) this.HazFire = mParseInteger(strValue, this.HazFire);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_HazElectric)) this.HazElectric = mParseInteger(strValue, this.HazElectric);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_HazVehicle)) this.HazVehicle = mParseInteger(strValue, this.HazVehicle);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_HazPressure)) this.HazPressure = mParseInteger(strValue, this.HazPressure);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_HazFumesDust)) this.HazFumesDust = mParseInteger(strValue, this.HazFumesDust);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_HazNoise)) this.HazNoise = mParseInteger(strValue, this.HazNoise);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_HazLightning)) this.HazLightning = mParseInteger(strValue, this.HazLightning);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_HazWater)) this.HazWater = mParseInteger(strValue, this.HazWater);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_HazMovingParts)) this.HazMovingParts = mParseInteger(strValue, this.HazMovingParts);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_HazSubstances)) this.HazSubstances = mParseInteger(strValue, this.HazSubstances);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_HazHeight)) this.HazHeight = mParseInteger(strValue, this.HazHeight);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_HazSlip)) this.HazSlip = mParseInteger(strValue, this.HazSlip);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_HazLowTemp)) this.HazLowTemp = mParseInteger(strValue, this.HazLowTemp);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_HazConfinedSpace)) this.HazConfinedSpace = mParseInteger(strValue, this.HazConfinedSpace);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_HazManualHandling)) this.HazManualHandling = mParseInteger(strValue, this.HazManualHandling);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_HazOther)) this.HazOther = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_Operator)) this.Operator = Boolean.parseBoolean(strValue);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_Public)) this.Public = Boolean.parseBoolean(strValue);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_Maintenance)) this.Maintenance = Boolean.parseBoolean(strValue);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_PersonOther)) this.PersonOther = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_Precautions)) this.Precautions = strValue;
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_RiskSubmitted)) this.RiskSubmitted = Boolean.parseBoolean(strValue);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_SafetyFootwear)) this.SafetyFootwear = mParseInteger(strValue, this.SafetyFootwear);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_HardHat)) this.HardHat = mParseInteger(strValue, this.HardHat);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_EyeProtection)) this.EyeProtection = mParseInteger(strValue, this.EyeProtection);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_Gloves)) this.Gloves = mParseInteger(strValue, this.Gloves);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_OilSpill)) this.OilSpill = Boolean.parseBoolean(strValue);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_OilSpillMajor)) this.OilSpillMajor = Boolean.parseBoolean(strValue);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_OilSpillSafe)) this.OilSpillSafe = Boolean.parseBoolean(strValue);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_OilSpillSubmitted)) this.OilSpillSubmitted = Boolean.parseBoolean(strValue);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_OilSpillControllerPrompt)) this.OilSpillControllerPrompt = Boolean.parseBoolean(strValue);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_AskForPhoto)) this.AskForPhoto = Boolean.parseBoolean(strValue);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_Callout)) this.Callout = mParseInteger(strValue, this.Callout);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_DepotCall)) this.DepotCall = mParseInteger(strValue, this.DepotCall);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_Labour)) this.Labour = mParseInteger(strValue, this.Labour);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_AfterHours)) this.AfterHours = mParseInteger(strValue, this.AfterHours);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_NightLabour)) this.NightLabour = mParseInteger(strValue, this.NightLabour);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_CalloutUpdated)) this.CalloutUpdated = Boolean.parseBoolean(strValue);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_DepotcallUpdated)) this.DepotcallUpdated = Boolean.parseBoolean(strValue);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_LabourUpdated)) this.LabourUpdated = Boolean.parseBoolean(strValue);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_AfterhoursUpdated)) this.AfterhoursUpdated = Boolean.parseBoolean(strValue);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_NightLabourUpdated)) this.NightLabourUpdated = Boolean.parseBoolean(strValue);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_DurationUpdated)) this.DurationUpdated = Boolean.parseBoolean(strValue);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_NetPrice)) this.NetPrice = mParseDouble(strValue, this.NetPrice);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_VAT)) this.VAT = mParseDouble(strValue, this.VAT);
        else if (strName.equalsIgnoreCase(kNAME_OF_FLD_GrossPrice)) this.GrossPrice = mParseDouble(strValue, this.GrossPrice);
    }

    /**
     * Trims before parsing, so " 42 " gives 42. Text that Integer.valueOf rejects returns
     * intDefault instead: "4.5", "1,000", "3000000000" (beyond the int range), or whitespace that
     * trims to "". Every caller passes the field's current value as intDefault, so a bad number
     * leaves the field untouched.
     */
    private static Integer mParseInteger(String strValue, Integer intDefault) {
        try {
            // A leading sign is accepted, so "+7" gives 7 and "-3" gives -3.
            return Integer.valueOf(strValue.trim());
        } catch (NumberFormatException e) {
            // intDefault is null for a boxed field that was never set, and then the field stays
            // null after bad input.
            return intDefault;
        }
    }

    /**
     * Same pattern for prices: "19.99" gives 19.99 and " 5 " gives 5.0. Double.valueOf also
     * accepts forms such as "1e3" (1000.0), "NaN" and "Infinity", and these are stored as given.
     * Text such as "5,50" or "£5" fails and keeps the default, which is the field's current value.
     */
    private static Double mParseDouble(String strValue, Double dblDefault) {
        try {
            return Double.valueOf(strValue.trim());
        } catch (NumberFormatException e) {
            // Returned unchanged, so a null price stays null and an earlier price is kept.
            return dblDefault;
        }
    }

    /**
     * Delegates to stringToDate_ISO_Z, the reader paired with dateToString_ISO_Z in mToXMLString,
     * so dates written by Serialize come back through here. Unlike the number parsers it does not
     * trim, so surrounding whitespace is passed to the parser. Text rejected with ParseException
     * leaves the field's current Date.
     */
    private static Date mParseDate(String strValue, Date dtmDefault) {
        try {
            return stringToDate_ISO_Z(strValue);
        } catch (ParseException e) {
            return dtmDefault;
        }
    }

    /**
     * Turns null into "" so every attribute is written, empty for null. Dates take the _ISO_Z
     * form. Everything else uses String.valueOf, so Integer 7 becomes "7", Boolean false becomes
     * "false" and Double 2.5 becomes "2.5".
     */
    private static String mToXMLString(Object oValue) {
        if (oValue == null) return "";
        if (oValue instanceof Date) return dateToString_ISO_Z((Date) oValue);
        return String.valueOf(oValue);
    }

    /*
    * END SECTION: XML Object implementation
    */

    /*
    * START SECTION: Data Table Overrides
    */
    @Override
    public void loadFromCursor(Cursor oCursor) throws ParseException {

        // Each column is read only if the cursor has it, so a narrower projection still loads.
        // Missing or NULL columns reset the field to its default. Booleans read true only for 1.
        int intIndex;

        // The intIndex != -1 test comes first, and && stops there, so isNull and the getter are
        // never called with -1 for a column the projection left out. Every field is reassigned on
        // each call, so a second row loaded into the same object keeps nothing from the first.
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_Number);
        // When called through loadFromDatabase(String, ...), this overwrites the Number set there
        // with the stored key, which is the same text because the query matched it exactly.
        this.Number = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_DateUpd);
        this.DateUpd = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_TimeUpd);
        this.TimeUpd = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_SelectionMessage);
        this.SelectionMessage = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_CustName);
        this.CustName = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_ContactName);
        this.ContactName = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_Telephone);
        this.Telephone = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_ContactName2);
        this.ContactName2 = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_ContactNumber2);
        this.ContactNumber2 = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_LoggedBy);
        this.LoggedBy = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_CustRef);
        this.CustRef = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_CUID);
        // CUID falls back to 0, not null, because the field is a primitive int.
        this.CUID = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getInt(intIndex) : 0;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_Address1);
        this.Address1 = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_Address2);
        this.Address2 = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_Address3);
        this.Address3 = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_Postcode);
        this.Postcode = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_Description1);
        this.Description1 = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_Description3);
        this.Description3 = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_Description4);
        this.Description4 = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_MachType);
        this.MachType = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_MachSerial);
        this.MachSerial = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_MachMiles);
        this.MachMiles = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_VehicleMake);
        this.VehicleMake = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_VehicleModel);
        this.VehicleModel = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_FaultCode);
        this.FaultCode = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_Fault1);
        this.Fault1 = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_Fault2);
        this.Fault2 = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_Fault3);
        this.Fault3 = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_Fault4);
        this.Fault4 = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_LogTime);
        this.LogTime = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_CallerName);
        this.CallerName = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_CallerPhone);
        this.CallerPhone = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_OilLevel);
        // getInt reads the NUMERIC flag, and comparing with 1 turns a stored 1 into true and 0
        // into false. The ternary turns NULL into null, so the three states toContentValues writes
        // all come back.
        this.OilLevel = (intIndex != -1 && !oCursor.isNull(intIndex)) ? (oCursor.getInt(intIndex) == 1) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_CoverClamp);
        this.CoverClamp = (intIndex != -1 && !oCursor.isNull(intIndex)) ? (oCursor.getInt(intIndex) == 1) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_RetainHose);
        this.RetainHose = (intIndex != -1 && !oCursor.isNull(intIndex)) ? (oCursor.getInt(intIndex) == 1) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_SiteDamage);
        this.SiteDamage = (intIndex != -1 && !oCursor.isNull(intIndex)) ? (oCursor.getInt(intIndex) == 1) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_NotApplicable);
        this.NotApplicable = (intIndex != -1 && !oCursor.isNull(intIndex)) ? (oCursor.getInt(intIndex) == 1) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_WearTear);
        this.WearTear = (intIndex != -1 && !oCursor.isNull(intIndex)) ? (oCursor.getInt(intIndex) == 1) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_MachTest);
        this.MachTest = (intIndex != -1 && !oCursor.isNull(intIndex)) ? (oCursor.getInt(intIndex) == 1) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_FailedPartLocation);
        this.FailedPartLocation = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_FailureReason);
        this.FailureReason = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_PauseReason);
        this.PauseReason = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_MNFR);
        this.MNFR = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_FleetID);
        this.FleetID = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_Complete);
        this.Complete = (intIndex != -1 && !oCursor.isNull(intIndex)) ? (oCursor.getInt(intIndex) == 1) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_HoseTagUsed);
        this.HoseTagUsed = (intIndex != -1 && !oCursor.isNull(intIndex)) ? (oCursor.getInt(intIndex) == 1) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_FirstTimeFix);
        this.FirstTimeFix = (intIndex != -1 && !oCursor.isNull(intIndex)) ? (oCursor.getInt(intIndex) == 1) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_TemporaryRepair);
        this.TemporaryRepair = (intIndex != -1 && !oCursor.isNull(intIndex)) ? (oCursor.getInt(intIndex) == 1) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_LastVisitDate);
        // stringToDate_SQL reads the text dateToString_SQL wrote in toContentValues. It and the
        // ExpectedReturn read below are the only calls here that can raise the declared
        // ParseException. If one does, the fields above it hold values from the new row while
        // those after it keep their old ones.
        this.LastVisitDate = (intIndex != -1 && !oCursor.isNull(intIndex)) ? stringToDate_SQL(oCursor.getString(intIndex)) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_LastVisitEngineer);
        this.LastVisitEngineer = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_SignaturePosition);
        this.SignaturePosition = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_SignatureName);
        this.SignatureName = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_JTID);
        // Boxed Integer fields take the autoboxed getInt, or null for a NULL column, so an unset
        // JTID stays distinct from 0.
        this.JTID = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getInt(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_DayOrder);
        this.DayOrder = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getInt(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_MOBD_RoundUp);
        this.MOBD_RoundUp = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getInt(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_ExpectedReturn);
        // Same SQL date reader as LastVisitDate. A failure here comes after every field above it
        // has been reloaded.
        this.ExpectedReturn = (intIndex != -1 && !oCursor.isNull(intIndex)) ? stringToDate_SQL(oCursor.getString(intIndex)) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_HazFire);
        // Haz* values load as whatever integer is stored; nothing limits them to 0 or 1.
        this.HazFire = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getInt(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_HazElectric);
        this.HazElectric = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getInt(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_HazVehicle);
        this.HazVehicle = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getInt(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_HazPressure);
        this.HazPressure = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getInt(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_HazFumesDust);
        this.HazFumesDust = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getInt(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_HazNoise);
        this.HazNoise = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getInt(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_HazLightning);
        this.HazLightning = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getInt(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_HazWater);
        this.HazWater = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getInt(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_HazMovingParts);
        this.HazMovingParts = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getInt(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_HazSubstances);
        this.HazSubstances = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getInt(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_HazHeight);
        this.HazHeight = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getInt(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_HazSlip);
        this.HazSlip = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getInt(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_HazLowTemp);
        this.HazLowTemp = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getInt(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_HazConfinedSpace);
        this.HazConfinedSpace = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getInt(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_HazManualHandling);
        this.HazManualHandling = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getInt(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_HazOther);
        this.HazOther = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_Operator);
        this.Operator = (intIndex != -1 && !oCursor.isNull(intIndex)) ? (oCursor.getInt(intIndex) == 1) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_Public);
        this.Public = (intIndex != -1 && !oCursor.isNull(intIndex)) ? (oCursor.getInt(intIndex) == 1) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_Maintenance);
        this.Maintenance = (intIndex != -1 && !oCursor.isNull(intIndex)) ? (oCursor.getInt(intIndex) == 1) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_PersonOther);
        this.PersonOther = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_Precautions);
        this.Precautions = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getString(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_RiskSubmitted);
        this.RiskSubmitted = (intIndex != -1 && !oCursor.isNull(intIndex)) ? (oCursor.getInt(intIndex) == 1) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_SafetyFootwear);
        this.SafetyFootwear = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getInt(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_HardHat);
        this.HardHat = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getInt(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_EyeProtection);
        this.EyeProtection = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getInt(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_Gloves);
        this.Gloves = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getInt(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_OilSpill);
        this.OilSpill = (intIndex != -1 && !oCursor.isNull(intIndex)) ? (oCursor.getInt(intIndex) == 1) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_OilSpillMajor);
        this.OilSpillMajor = (intIndex != -1 && !oCursor.isNull(intIndex)) ? (oCursor.getInt(intIndex) == 1) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_OilSpillSafe);
        this.OilSpillSafe = (intIndex != -1 && !oCursor.isNull(intIndex)) ? (oCursor.getInt(intIndex) == 1) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_OilSpillSubmitted);
        this.OilSpillSubmitted = (intIndex != -1 && !oCursor.isNull(intIndex)) ? (oCursor.getInt(intIndex) == 1) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_OilSpillControllerPrompt);
        this.OilSpillControllerPrompt = (intIndex != -1 && !oCursor.isNull(intIndex)) ? (oCursor.getInt(intIndex) == 1) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_AskForPhoto);
        this.AskForPhoto = (intIndex != -1 && !oCursor.isNull(intIndex)) ? (oCursor.getInt(intIndex) == 1) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_Callout);
        this.Callout = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getInt(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_DepotCall);
        this.DepotCall = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getInt(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_Labour);
        this.Labour = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getInt(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_AfterHours);
        this.AfterHours = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getInt(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_NightLabour);
        this.NightLabour = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getInt(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_CalloutUpdated);
        this.CalloutUpdated = (intIndex != -1 && !oCursor.isNull(intIndex)) ? (oCursor.getInt(intIndex) == 1) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_DepotcallUpdated);
        this.DepotcallUpdated = (intIndex != -1 && !oCursor.isNull(intIndex)) ? (oCursor.getInt(intIndex) == 1) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_LabourUpdated);
        this.LabourUpdated = (intIndex != -1 && !oCursor.isNull(intIndex)) ? (oCursor.getInt(intIndex) == 1) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_AfterhoursUpdated);
        this.AfterhoursUpdated = (intIndex != -1 && !oCursor.isNull(intIndex)) ? (oCursor.getInt(intIndex) == 1) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_NightLabourUpdated);
        this.NightLabourUpdated = (intIndex != -1 && !oCursor.isNull(intIndex)) ? (oCursor.getInt(intIndex) == 1) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_DurationUpdated);
        this.DurationUpdated = (intIndex != -1 && !oCursor.isNull(intIndex)) ? (oCursor.getInt(intIndex) == 1) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_NetPrice);
        // getDouble returns the stored REAL, so a price saved as 12.5 loads as 12.5, and a NULL
        // price loads as null rather than 0.0.
        this.NetPrice = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getDouble(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_VAT);
        this.VAT = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getDouble(intIndex) : null;
        intIndex = oCursor.getColumnIndex(kNAME_OF_COL_GrossPrice);
        // GrossPrice is the last of the 102 columns. A column added to the table needs a matching
        // read here, or its field is never refreshed from the row.
        this.GrossPrice = (intIndex != -1 && !oCursor.isNull(intIndex)) ? oCursor.getDouble(intIndex) : null;
    }

    /**
     * Because of ||, the insert runs only when the update changed no row. Saving job "J100" twice
     * inserts the first time (update returns 0) and updates the second (update returns 1, insert
     * skipped). insert returns the new rowid, or -1 on failure, so >= 0 means success.
     * CONFLICT_IGNORE makes a constraint clash during the update skip the row instead of throwing,
     * which also gives 0 and leads to the insert. With Number null the selection argument becomes
     * the text "null", the insert breaks the NOT NULL key, and the result is false.
     */
    @Override
    protected boolean saveToDatabase(SQLiteDatabase oDatabase) {

        // The values include _id, so the UPDATE also sets _id to the same Number it matched on,
        // which leaves the key as it was.
        ContentValues oContentValues = this.toContentValues();

        // Update first, insert only when no row matched this Number. The key is part of the
        // values, so the inserted row carries the job number as its _id.
        return oDatabase.updateWithOnConflict(
                kNAME_OF_TABLE,
                oContentValues,
                kNAME_OF_COL_Number + "=?",
                new String[]{String.valueOf(this.Number)},
                SQLiteDatabase.CONFLICT_IGNORE) >= 1 ||
                oDatabase.insert(kNAME_OF_TABLE, null, oContentValues) >= 0;
    }

    /**
     * Same two steps through the content provider instead of an open database. A matched row ends
     * the method at once, and the insert result is judged by the Uri the resolver returns.
     */
    @Override
    public boolean saveToDatabase(ContentResolver oContentResolver) {

        ContentValues oContentValues = this.toContentValues();

        // Same update-then-insert order, through the content provider. The provider answers a
        // failed insert with a Uri ending in /-1.
        if (oContentResolver.update(
                kCONTENT_URI,
                oContentValues,
                kNAME_OF_COL_Number + "=?",
                new String[]{String.valueOf(this.Number)}) >= 1) {
            // A matched row ends the save with no insert, so an existing job is never stored
            // twice.
            return true;
        }
        // Reached only when the update matched nothing, for example the first save of a job
        // number.
        Uri oUri = oContentResolver.insert(kCONTENT_URI, oContentValues);
        // A null Uri from the resolver counts as failure, as does a last path segment equal to
        // "-1"; any other segment counts as success.
        return oUri != null && !"-1".equals(oUri.getLastPathSegment());
    }

    /**
     * Puts all 102 columns every time, nulls included, so an update overwrites every stored column
     * with the object's state. A field left null on an object that was never loaded clears that
     * column in the row it updates.
     */
    @Override
    protected ContentValues toContentValues() {

        // ContentValues keeps a null as NULL and stores booleans as 1 or 0. Dates are stored as
        // SQLite text.
        ContentValues oContentValues = new ContentValues();

        // _id comes first, and the table declares it NOT NULL, so values with a null Number cannot
        // be inserted.
        oContentValues.put(kNAME_OF_COL_Number, this.Number);
        oContentValues.put(kNAME_OF_COL_DateUpd, this.DateUpd);
        oContentValues.put(kNAME_OF_COL_TimeUpd, this.TimeUpd);
        oContentValues.put(kNAME_OF_COL_SelectionMessage, this.SelectionMessage);
        oContentValues.put(kNAME_OF_COL_CustName, this.CustName);
        oContentValues.put(kNAME_OF_COL_ContactName, this.ContactName);
        oContentValues.put(kNAME_OF_COL_Telephone, this.Telephone);
        oContentValues.put(kNAME_OF_COL_ContactName2, this.ContactName2);
        oContentValues.put(kNAME_OF_COL_ContactNumber2, this.ContactNumber2);
        oContentValues.put(kNAME_OF_COL_LoggedBy, this.LoggedBy);
        oContentValues.put(kNAME_OF_COL_CustRef, this.CustRef);
        // CUID autoboxes from int and is always written as a number, 0 when unset.
        oContentValues.put(kNAME_OF_COL_CUID, this.CUID);
        oContentValues.put(kNAME_OF_COL_Address1, this.Address1);
        oContentValues.put(kNAME_OF_COL_Address2, this.Address2);
        oContentValues.put(kNAME_OF_COL_Address3, this.Address3);
        oContentValues.put(kNAME_OF_COL_Postcode, this.Postcode);
        oContentValues.put(kNAME_OF_COL_Description1, this.Description1);
        oContentValues.put(kNAME_OF_COL_Description3, this.Description3);
        oContentValues.put(kNAME_OF_COL_Description4, this.Description4);
        oContentValues.put(kNAME_OF_COL_MachType, this.MachType);
        oContentValues.put(kNAME_OF_COL_MachSerial, this.MachSerial);
        oContentValues.put(kNAME_OF_COL_MachMiles, this.MachMiles);
        oContentValues.put(kNAME_OF_COL_VehicleMake, this.VehicleMake);
        oContentValues.put(kNAME_OF_COL_VehicleModel, this.VehicleModel);
        oContentValues.put(kNAME_OF_COL_FaultCode, this.FaultCode);
        oContentValues.put(kNAME_OF_COL_Fault1, this.Fault1);
        oContentValues.put(kNAME_OF_COL_Fault2, this.Fault2);
        oContentValues.put(kNAME_OF_COL_Fault3, this.Fault3);
        oContentValues.put(kNAME_OF_COL_Fault4, this.Fault4);
        oContentValues.put(kNAME_OF_COL_LogTime, this.LogTime);
        oContentValues.put(kNAME_OF_COL_CallerName, this.CallerName);
        oContentValues.put(kNAME_OF_COL_CallerPhone, this.CallerPhone);
        oContentValues.put(kNAME_OF_COL_OilLevel, this.OilLevel);
        oContentValues.put(kNAME_OF_COL_CoverClamp, this.CoverClamp);
        oContentValues.put(kNAME_OF_COL_RetainHose, this.RetainHose);
        oContentValues.put(kNAME_OF_COL_SiteDamage, this.SiteDamage);
        oContentValues.put(kNAME_OF_COL_NotApplicable, this.NotApplicable);
        oContentValues.put(kNAME_OF_COL_WearTear, this.WearTear);
        oContentValues.put(kNAME_OF_COL_MachTest, this.MachTest);
        oContentValues.put(kNAME_OF_COL_FailedPartLocation, this.FailedPartLocation);
        oContentValues.put(kNAME_OF_COL_FailureReason, this.FailureReason);
        oContentValues.put(kNAME_OF_COL_PauseReason, this.PauseReason);
        oContentValues.put(kNAME_OF_COL_MNFR, this.MNFR);
        oContentValues.put(kNAME_OF_COL_FleetID, this.FleetID);
        oContentValues.put(kNAME_OF_COL_Complete, this.Complete);
        oContentValues.put(kNAME_OF_COL_HoseTagUsed, this.HoseTagUsed);
        oContentValues.put(kNAME_OF_COL_FirstTimeFix, this.FirstTimeFix);
        oContentValues.put(kNAME_OF_COL_TemporaryRepair, this.TemporaryRepair);
        // Dates are converted with the SQL helper here, not the _ISO_Z one used for XML. The null
        // check stores NULL directly instead of passing null to dateToString_SQL.
        oContentValues.put(kNAME_OF_COL_LastVisitDate, (this.LastVisitDate == null ? null : dateToString_SQL(this.LastVisitDate)));
        oContentValues.put(kNAME_OF_COL_LastVisitEngineer, this.LastVisitEngineer);
        oContentValues.put(kNAME_OF_COL_SignaturePosition, this.SignaturePosition);
        oContentValues.put(kNAME_OF_COL_SignatureName, this.SignatureName);
        // A null Integer goes through put(String, Integer) as NULL, which keeps an unset value
        // apart from a stored 0.
        oContentValues.put(kNAME_OF_COL_JTID, this.JTID);
        oContentValues.put(kNAME_OF_COL_DayOrder, this.DayOrder);
        oContentValues.put(kNAME_OF_COL_MOBD_RoundUp, this.MOBD_RoundUp);
        // Same conversion as LastVisitDate, so both date columns share the one text form that
        // stringToDate_SQL reads back.
        oContentValues.put(kNAME_OF_COL_ExpectedReturn, (this.ExpectedReturn == null ? null : dateToString_SQL(this.ExpectedReturn)));
        oContentValues.put(kNAME_OF_COL_HazFire, this.HazFire);
        oContentValues.put(kNAME_OF_COL_HazElectric, this.HazElectric);
        oContentValues.put(kNAME_OF_COL_HazVehicle, this.HazVehicle);
        oContentValues.put(kNAME_OF_COL_HazPressure, this.HazPressure);
        oContentValues.put(kNAME_OF_COL_HazFumesDust, this.HazFumesDust);
        oContentValues.put(kNAME_OF_COL_HazNoise, this.HazNoise);
        oContentValues.put(kNAME_OF_COL_HazLightning, this.HazLightning);
        oContentValues.put(kNAME_OF_COL_HazWater, this.HazWater);
        oContentValues.put(kNAME_OF_COL_HazMovingParts, this.HazMovingParts);
        oContentValues.put(kNAME_OF_COL_HazSubstances, this.HazSubstances);
        oContentValues.put(kNAME_OF_COL_HazHeight, this.HazHeight);
        oContentValues.put(kNAME_OF_COL_HazSlip, this.HazSlip);
        oContentValues.put(kNAME_OF_COL_HazLowTemp, this.HazLowTemp);
        oContentValues.put(kNAME_OF_COL_HazConfinedSpace, this.HazConfinedSpace);
        oContentValues.put(kNAME_OF_COL_HazManualHandling, this.HazManualHandling);
        oContentValues.put(kNAME_OF_COL_HazOther, this.HazOther);
        oContentValues.put(kNAME_OF_COL_Operator, this.Operator);
        oContentValues.put(kNAME_OF_COL_Public, this.Public);
        oContentValues.put(kNAME_OF_COL_Maintenance, this.Maintenance);
        oContentValues.put(kNAME_OF_COL_PersonOther, this.PersonOther);
        oContentValues.put(kNAME_OF_COL_Precautions, this.Precautions);
        oContentValues.put(kNAME_OF_COL_RiskSubmitted, this.RiskSubmitted);
        oContentValues.put(kNAME_OF_COL_SafetyFootwear, this.SafetyFootwear);
        oContentValues.put(kNAME_OF_COL_HardHat, this.HardHat);
        oContentValues.put(kNAME_OF_COL_EyeProtection, this.EyeProtection);
        oContentValues.put(kNAME_OF_COL_Gloves, this.Gloves);
        oContentValues.put(kNAME_OF_COL_OilSpill, this.OilSpill);
        oContentValues.put(kNAME_OF_COL_OilSpillMajor, this.OilSpillMajor);
        oContentValues.put(kNAME_OF_COL_OilSpillSafe, this.OilSpillSafe);
        oContentValues.put(kNAME_OF_COL_OilSpillSubmitted, this.OilSpillSubmitted);
        oContentValues.put(kNAME_OF_COL_OilSpillControllerPrompt, this.OilSpillControllerPrompt);
        oContentValues.put(kNAME_OF_COL_AskForPhoto, this.AskForPhoto);
        oContentValues.put(kNAME_OF_COL_Callout, this.Callout);
        oContentValues.put(kNAME_OF_COL_DepotCall, this.DepotCall);
        oContentValues.put(kNAME_OF_COL_Labour, this.Labour);
        oContentValues.put(kNAME_OF_COL_AfterHours, this.AfterHours);
        oContentValues.put(kNAME_OF_COL_NightLabour, this.NightLabour);
        oContentValues.put(kNAME_OF_COL_CalloutUpdated, this.CalloutUpdated);
        oContentValues.put(kNAME_OF_COL_DepotcallUpdated, this.DepotcallUpdated);
        oContentValues.put(kNAME_OF_COL_LabourUpdated, this.LabourUpdated);
        oContentValues.put(kNAME_OF_COL_AfterhoursUpdated, this.AfterhoursUpdated);
        oContentValues.put(kNAME_OF_COL_NightLabourUpdated, this.NightLabourUpdated);
        oContentValues.put(kNAME_OF_COL_DurationUpdated, this.DurationUpdated);
        // Doubles go in as REAL values, so 19.99 is stored as the nearest double and not as exact
        // decimal text.
        oContentValues.put(kNAME_OF_COL_NetPrice, this.NetPrice);
        oContentValues.put(kNAME_OF_COL_VAT, this.VAT);
        oContentValues.put(kNAME_OF_COL_GrossPrice, this.GrossPrice);

        // A new ContentValues is built on every call, so callers may change the returned object
        // without affecting this object's fields.
        return oContentValues;
    }

    /**
     * Deletes by key only. _id is the primary key, so at most one row is removed, and false means
     * no row held this Number.
     */
    @Override
    protected boolean deleteFromDatabase(SQLiteDatabase oDatabase) {
        // With Number null, String.valueOf gives the text "null", which matches only a row whose
        // key is that text.
        return oDatabase.delete(kNAME_OF_TABLE, kNAME_OF_COL_Number + "=?", new String[]{String.valueOf(this.Number)}) > 0;
    }

    /**
     * Same deletion through the provider at kCONTENT_URI, true when it reports at least one
     * deleted row. Only this table's URI is touched; rows held under other URIs are left as they
     * are.
     */
    @Override
    public boolean deleteFromDatabase(ContentResolver oContentResolver) {
        return oContentResolver.delete(
                kCONTENT_URI,
                kNAME_OF_COL_Number + "=?",
                new String[]{String.valueOf(this.Number)}) > 0;
    }

    /**
     * Sets Number before querying, so the object keeps the requested job number even when no row
     * is found and the other fields stay unchanged.
     */
    public boolean loadFromDatabase(String Number, ContentResolver oContentResolver) throws ParseException {

        // The parameter shadows the field, hence this.Number on the left; String.valueOf(Number)
        // below uses the parameter.
        this.Number = Number;

        // A null projection asks for every column, all of which loadFromCursor reads. The
        // ascending sort on a unique key changes nothing, since at most one row can match.
        // ContentResolver.query may return null, and the overload below handles that and closes
        // whatever it gets.
        return this.loadFromDatabase(oContentResolver.query(
                kCONTENT_URI,
                null,
                kNAME_OF_COL_Number + "=?",
                new String[]{String.valueOf(Number)}, kNAME_OF_COL_Number + " ASC"));
    }

    /**
     * Returns true only when a row was read. Only the first row is used, and the cursor is always
     * closed.
     */
    @Override
    protected boolean loadFromDatabase(Cursor oCursor) throws ParseException {

        // A ParseException from loadFromCursor reaches the caller only after finally has closed
        // the cursor, and it leaves this object partly reloaded.
        try {
            // moveToFirst returns false on an empty cursor, so a job number with no row gives
            // false and leaves every field as it was.
            if (oCursor != null && oCursor.moveToFirst()) {
                this.loadFromCursor(oCursor);
                // Reaching here means a row existed and every field was reassigned from it.
                return true;
            }
            return false;
        } finally {
            if (oCursor != null) oCursor.close();
        }
    }

    /**
     * Returns the projection in kALL_COLS order, the same order as the CREATE TABLE statement and
     * Serialize, for callers that query with an explicit column list.
     */
    @Override
    public String[] getAllColumns() { return kALL_COLS; }

    /*
    * END SECTION: Data Table Overides
    */

    protected static void CreateTableIfMissing(SQLiteDatabase oDatabase)
    {
        Cursor oCursor = null; //NULL CURSOR USED TO INTERACT WITH DATABASE

        // 1. CHECK IF THE TABLE EXISTS
        try {
            // kQUERY_TABLE_EXISTS is bound with the table name as its only argument, and a result
            // with no rows is taken to mean the table is absent.
            oCursor = oDatabase.rawQuery(kQUERY_TABLE_EXISTS, new String[] { kNAME_OF_TABLE });

            // A null cursor is treated like an empty one and leads to the create branch.
            if(oCursor == null || oCursor.getCount() == 0) {
                // 2. TABLE DOES NOT EXIST SO CREATE IT
                Log.d(TAG, "Table does not exist");
                // The check cursor is closed and cleared before the CREATE runs. Clearing it means
                // the finally block, which still runs after the return below, finds nothing to
                // close.
                if (oCursor != null) oCursor.close();
                oCursor = null;

                // Columns and types follow kALL_COLS and the kTYPE_OF_COL constants in the same
                // order. Only _id gets a constraint, NOT NULL PRIMARY KEY, so a second row with
                // the same job number is refused. Every other column accepts NULL, which the boxed
                // fields and their null state depend on.
                oDatabase.execSQL("CREATE TABLE " + kNAME_OF_TABLE + " (" +
                        kNAME_OF_COL_Number + " " + kTYPE_OF_COL_Number + " NOT NULL PRIMARY KEY , " +
                        kNAME_OF_COL_DateUpd + " " + kTYPE_OF_COL_DateUpd + " , " +
                        kNAME_OF_COL_TimeUpd + " " + kTYPE_OF_COL_TimeUpd + " , " +
                        kNAME_OF_COL_SelectionMessage + " " + kTYPE_OF_COL_SelectionMessage + " , " +
                        kNAME_OF_COL_CustName + " " + kTYPE_OF_COL_CustName + " , " +
                        kNAME_OF_COL_ContactName + " " + kTYPE_OF_COL_ContactName + " , " +
                        kNAME_OF_COL_Telephone + " " + kTYPE_OF_COL_Telephone + " , " +
                        kNAME_OF_COL_ContactName2 + " " + kTYPE_OF_COL_ContactName2 + " , " +
                        kNAME_OF_COL_ContactNumber2 + " " + kTYPE_OF_COL_ContactNumber2 + " , " +
                        kNAME_OF_COL_LoggedBy + " " + kTYPE_OF_COL_LoggedBy + " , " +
                        kNAME_OF_COL_CustRef + " " + kTYPE_OF_COL_CustRef + " , " +
                        kNAME_OF_COL_CUID + " " + kTYPE_OF_COL_CUID + " , " +
                        kNAME_OF_COL_Address1 + " " + kTYPE_OF_COL_Address1 + " , " +
                        kNAME_OF_COL_Address2 + " " + kTYPE_OF_COL_Address2 + " , " +
                        kNAME_OF_COL_Address3 + " " + kTYPE_OF_COL_Address3 + " , " +
                        kNAME_OF_COL_Postcode + " " + kTYPE_OF_COL_Postcode + " , " +
                        kNAME_OF_COL_Description1 + " " + kTYPE_OF_COL_Description1 + " , " +
                        kNAME_OF_COL_Description3 + " " + kTYPE_OF_COL_Description3 + " , " +
                        kNAME_OF_COL_Description4 + " " + kTYPE_OF_COL_Description4 + " , " +
                        kNAME_OF_COL_MachType + " " + kTYPE_OF_COL_MachType + " , " +
                        kNAME_OF_COL_MachSerial + " " + kTYPE_OF_COL_MachSerial + " , " +
                        kNAME_OF_COL_MachMiles + " " + kTYPE_OF_COL_MachMiles + " , " +
                        kNAME_OF_COL_VehicleMake + " " + kTYPE_OF_COL_VehicleMake + " , " +
                        kNAME_OF_COL_VehicleModel + " " + kTYPE_OF_COL_VehicleModel + " , " +
                        kNAME_OF_COL_FaultCode + " " + kTYPE_OF_COL_FaultCode + " , " +
                        kNAME_OF_COL_Fault1 + " " + kTYPE_OF_COL_Fault1 + " , " +
                        kNAME_OF_COL_Fault2 + " " + kTYPE_OF_COL_Fault2 + " , " +
                        kNAME_OF_COL_Fault3 + " " + kTYPE_OF_COL_Fault3 + " , " +
                        kNAME_OF_COL_Fault4 + " " + kTYPE_OF_COL_Fault4 + " , " +
                        kNAME_OF_COL_LogTime + " " + kTYPE_OF_COL_LogTime + " , " +
                        kNAME_OF_COL_CallerName + " " + kTYPE_OF_COL_CallerName + " , " +
                        kNAME_OF_COL_CallerPhone + " " + kTYPE_OF_COL_CallerPhone + " , " +
                        kNAME_OF_COL_OilLevel + " " + kTYPE_OF_COL_OilLevel + " , " +
                        kNAME_OF_COL_CoverClamp + " " + kTYPE_OF_COL_CoverClamp + " , " +
                        kNAME_OF_COL_RetainHose + " " + kTYPE_OF_COL_RetainHose + " , " +
                        kNAME_OF_COL_SiteDamage + " " + kTYPE_OF_COL_SiteDamage + " , " +
                        kNAME_OF_COL_NotApplicable + " " + kTYPE_OF_COL_NotApplicable + " , " +
                        kNAME_OF_COL_WearTear + " " + kTYPE_OF_COL_WearTear + " , " +
                        kNAME_OF_COL_MachTest + " " + kTYPE_OF_COL_MachTest + " , " +
                        kNAME_OF_COL_FailedPartLocation + " " + kTYPE_OF_COL_FailedPartLocation + " , " +
                        kNAME_OF_COL_FailureReason + " " + kTYPE_OF_COL_FailureReason + " , " +
                        kNAME_OF_COL_PauseReason + " " + kTYPE_OF_COL_PauseReason + " , " +
                        kNAME_OF_COL_MNFR + " " + kTYPE_OF_COL_MNFR + " , " +
                        kNAME_OF_COL_FleetID + " " + kTYPE_OF_COL_FleetID + " , " +
                        kNAME_OF_COL_Complete + " " + kTYPE_OF_COL_Complete + " , " +
                        kNAME_OF_COL_HoseTagUsed + " " + kTYPE_OF_COL_HoseTagUsed + " , " +
                        kNAME_OF_COL_FirstTimeFix + " " + kTYPE_OF_COL_FirstTimeFix + " , " +
                        kNAME_OF_COL_TemporaryRepair + " " + kTYPE_OF_COL_TemporaryRepair + " , " +
                        kNAME_OF_COL_LastVisitDate + " " + kTYPE_OF_COL_LastVisitDate + " , " +
                        kNAME_OF_COL_LastVisitEngineer + " " + kTYPE_OF_COL_LastVisitEngineer + " , " +
                        kNAME_OF_COL_SignaturePosition + " " + kTYPE_OF_COL_SignaturePosition + " , " +
                        kNAME_OF_COL_SignatureName + " " + kTYPE_OF_COL_SignatureName + " , " +
                        kNAME_OF_COL_JTID + " " + kTYPE_OF_COL_JTID + " , " +
                        kNAME_OF_COL_DayOrder + " " + kTYPE_OF_COL_DayOrder + " , " +
                        kNAME_OF_COL_MOBD_RoundUp + " " + kTYPE_OF_COL_MOBD_RoundUp + " , " +
                        kNAME_OF_COL_ExpectedReturn + " " + kTYPE_OF_COL_ExpectedReturn + " , " +
                        kNAME_OF_COL_HazFire + " " + kTYPE_OF_COL_HazFire + " , " +
                        kNAME_OF_COL_HazElectric + " " + kTYPE_OF_COL_HazElectric + " , " +
                        kNAME_OF_COL_HazVehicle + " " + kTYPE_OF_COL_HazVehicle + " , " +
                        kNAME_OF_COL_HazPressure + " " + kTYPE_OF_COL_HazPressure + " , " +
                        kNAME_OF_COL_HazFumesDust + " " + kTYPE_OF_COL_HazFumesDust + " , " +
                        kNAME_OF_COL_HazNoise + " " + kTYPE_OF_COL_HazNoise + " , " +
                        kNAME_OF_COL_HazLightning + " " + kTYPE_OF_COL_HazLightning + " , " +
                        kNAME_OF_COL_HazWater + " " + kTYPE_OF_COL_HazWater + " , " +
                        kNAME_OF_COL_HazMovingParts + " " + kTYPE_OF_COL_HazMovingParts + " , " +
                        kNAME_OF_COL_HazSubstances + " " + kTYPE_OF_COL_HazSubstances + " , " +
                        kNAME_OF_COL_HazHeight + " " + kTYPE_OF_COL_HazHeight + " , " +
                        kNAME_OF_COL_HazSlip + " " + kTYPE_OF_COL_HazSlip + " , " +
                        kNAME_OF_COL_HazLowTemp + " " + kTYPE_OF_COL_HazLowTemp + " , " +
                        kNAME_OF_COL_HazConfinedSpace + " " + kTYPE_OF_COL_HazConfinedSpace + " , " +
                        kNAME_OF_COL_HazManualHandling + " " + kTYPE_OF_COL_HazManualHandling + " , " +
                        kNAME_OF_COL_HazOther + " " + kTYPE_OF_COL_HazOther + " , " +
                        kNAME_OF_COL_Operator + " " + kTYPE_OF_COL_Operator + " , " +
                        kNAME_OF_COL_Public + " " + kTYPE_OF_COL_Public + " , " +
                        kNAME_OF_COL_Maintenance + " " + kTYPE_OF_COL_Maintenance + " , " +
                        kNAME_OF_COL_PersonOther + " " + kTYPE_OF_COL_PersonOther + " , " +
                        kNAME_OF_COL_Precautions + " " + kTYPE_OF_COL_Precautions + " , " +
                        kNAME_OF_COL_RiskSubmitted + " " + kTYPE_OF_COL_RiskSubmitted + " , " +
                        kNAME_OF_COL_SafetyFootwear + " " + kTYPE_OF_COL_SafetyFootwear + " , " +
                        kNAME_OF_COL_HardHat + " " + kTYPE_OF_COL_HardHat + " , " +
                        kNAME_OF_COL_EyeProtection + " " + kTYPE_OF_COL_EyeProtection + " , " +
                        kNAME_OF_COL_Gloves + " " + kTYPE_OF_COL_Gloves + " , " +
                        kNAME_OF_COL_OilSpill + " " + kTYPE_OF_COL_OilSpill + " , " +
                        kNAME_OF_COL_OilSpillMajor + " " + kTYPE_OF_COL_OilSpillMajor + " , " +
                        kNAME_OF_COL_OilSpillSafe + " " + kTYPE_OF_COL_OilSpillSafe + " , " +
                        kNAME_OF_COL_OilSpillSubmitted + " " + kTYPE_OF_COL_OilSpillSubmitted + " , " +
                        kNAME_OF_COL_OilSpillControllerPrompt + " " + kTYPE_OF_COL_OilSpillControllerPrompt + " , " +
                        kNAME_OF_COL_AskForPhoto + " " + kTYPE_OF_COL_AskForPhoto + " , " +
                        kNAME_OF_COL_Callout + " " + kTYPE_OF_COL_Callout + " , " +
                        kNAME_OF_COL_DepotCall + " " + kTYPE_OF_COL_DepotCall + " , " +
                        kNAME_OF_COL_Labour + " " + kTYPE_OF_COL_Labour + " , " +
                        kNAME_OF_COL_AfterHours + " " + kTYPE_OF_COL_AfterHours + " , " +
                        kNAME_OF_COL_NightLabour + " " + kTYPE_OF_COL_NightLabour + " , " +
                        kNAME_OF_COL_CalloutUpdated + " " + kTYPE_OF_COL_CalloutUpdated + " , " +
                        kNAME_OF_COL_DepotcallUpdated + " " + kTYPE_OF_COL_DepotcallUpdated + " , " +
                        kNAME_OF_COL_LabourUpdated + " " + kTYPE_OF_COL_LabourUpdated + " , " +
                        kNAME_OF_COL_AfterhoursUpdated + " " + kTYPE_OF_COL_AfterhoursUpdated + " , " +
                        kNAME_OF_COL_NightLabourUpdated + " " + kTYPE_OF_COL_NightLabourUpdated + " , " +
                        kNAME_OF_COL_DurationUpdated + " " + kTYPE_OF_COL_DurationUpdated + " , " +
                        kNAME_OF_COL_NetPrice + " " + kTYPE_OF_COL_NetPrice + " , " +
                        kNAME_OF_COL_VAT + " " + kTYPE_OF_COL_VAT + " , " +
                        kNAME_OF_COL_GrossPrice + " " + kTYPE_OF_COL_GrossPrice + " )");
                // A freshly created table already has every column, so the column pass in the
                // other branch is skipped.
                return;
            } else {
                // 2. TABLE EXISTS, SO CREATE ANY MISSING COLUMNS
                oCursor.close();
                oCursor = null;
                oCursor = oDatabase.rawQuery("PRAGMA table_info(" + kNAME_OF_TABLE + ")", null);
                if (oCursor != null && oCursor.getCount() > 0) {
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Number, kTYPE_OF_COL_Number);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_DateUpd, kTYPE_OF_COL_DateUpd);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_TimeUpd, kTYPE_OF_COL_TimeUpd);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_SelectionMessage, kTYPE_OF_COL_SelectionMessage);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_CustName, kTYPE_OF_COL_CustName);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_ContactName, kTYPE_OF_COL_ContactName);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Telephone, kTYPE_OF_COL_Telephone);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_ContactName2, kTYPE_OF_COL_ContactName2);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_ContactNumber2, kTYPE_OF_COL_ContactNumber2);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_LoggedBy, kTYPE_OF_COL_LoggedBy);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_CustRef, kTYPE_OF_COL_CustRef);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_CUID, kTYPE_OF_COL_CUID);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Address1, kTYPE_OF_COL_Address1);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Address2, kTYPE_OF_COL_Address2);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Address3, kTYPE_OF_COL_Address3);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Postcode, kTYPE_OF_COL_Postcode);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Description1, kTYPE_OF_COL_Description1);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Description3, kTYPE_OF_COL_Description3);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Description4, kTYPE_OF_COL_Description4);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_MachType, kTYPE_OF_COL_MachType);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_MachSerial, kTYPE_OF_COL_MachSerial);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_MachMiles, kTYPE_OF_COL_MachMiles);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_VehicleMake, kTYPE_OF_COL_VehicleMake);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_VehicleModel, kTYPE_OF_COL_VehicleModel);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_FaultCode, kTYPE_OF_COL_FaultCode);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Fault1, kTYPE_OF_COL_Fault1);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Fault2, kTYPE_OF_COL_Fault2);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Fault3, kTYPE_OF_COL_Fault3);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Fault4, kTYPE_OF_COL_Fault4);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_LogTime, kTYPE_OF_COL_LogTime);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_CallerName, kTYPE_OF_COL_CallerName);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_CallerPhone, kTYPE_OF_COL_CallerPhone);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_OilLevel, kTYPE_OF_COL_OilLevel);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_CoverClamp, kTYPE_OF_COL_CoverClamp);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_RetainHose, kTYPE_OF_COL_RetainHose);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_SiteDamage, kTYPE_OF_COL_SiteDamage);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_NotApplicable, kTYPE_OF_COL_NotApplicable);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_WearTear, kTYPE_OF_COL_WearTear);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_MachTest, kTYPE_OF_COL_MachTest);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_FailedPartLocation, kTYPE_OF_COL_FailedPartLocation);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_FailureReason, kTYPE_OF_COL_FailureReason);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_PauseReason, kTYPE_OF_COL_PauseReason);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_MNFR, kTYPE_OF_COL_MNFR);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_FleetID, kTYPE_OF_COL_FleetID);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Complete, kTYPE_OF_COL_Complete);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_HoseTagUsed, kTYPE_OF_COL_HoseTagUsed);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_FirstTimeFix, kTYPE_OF_COL_FirstTimeFix);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_TemporaryRepair, kTYPE_OF_COL_TemporaryRepair);
                    // Date columns are passed as TEXT like any string column; the date form comes
                    // from toContentValues, not from the column type.
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_LastVisitDate, kTYPE_OF_COL_LastVisitDate);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_LastVisitEngineer, kTYPE_OF_COL_LastVisitEngineer);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_SignaturePosition, kTYPE_OF_COL_SignaturePosition);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_SignatureName, kTYPE_OF_COL_SignatureName);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_JTID, kTYPE_OF_COL_JTID);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_DayOrder, kTYPE_OF_COL_DayOrder);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_MOBD_RoundUp, kTYPE_OF_COL_MOBD_RoundUp);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_ExpectedReturn, kTYPE_OF_COL_ExpectedReturn);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_HazFire, kTYPE_OF_COL_HazFire);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_HazElectric, kTYPE_OF_COL_HazElectric);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_HazVehicle, kTYPE_OF_COL_HazVehicle);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_HazPressure, kTYPE_OF_COL_HazPressure);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_HazFumesDust, kTYPE_OF_COL_HazFumesDust);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_HazNoise, kTYPE_OF_COL_HazNoise);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_HazLightning, kTYPE_OF_COL_HazLightning);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_HazWater, kTYPE_OF_COL_HazWater);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_HazMovingParts, kTYPE_OF_COL_HazMovingParts);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_HazSubstances, kTYPE_OF_COL_HazSubstances);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_HazHeight, kTYPE_OF_COL_HazHeight);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_HazSlip, kTYPE_OF_COL_HazSlip);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_HazLowTemp, kTYPE_OF_COL_HazLowTemp);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_HazConfinedSpace, kTYPE_OF_COL_HazConfinedSpace);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_HazManualHandling, kTYPE_OF_COL_HazManualHandling);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_HazOther, kTYPE_OF_COL_HazOther);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Operator, kTYPE_OF_COL_Operator);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Public, kTYPE_OF_COL_Public);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Maintenance, kTYPE_OF_COL_Maintenance);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_PersonOther, kTYPE_OF_COL_PersonOther);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Precautions, kTYPE_OF_COL_Precautions);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_RiskSubmitted, kTYPE_OF_COL_RiskSubmitted);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_SafetyFootwear, kTYPE_OF_COL_SafetyFootwear);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_HardHat, kTYPE_OF_COL_HardHat);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_EyeProtection, kTYPE_OF_COL_EyeProtection);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Gloves, kTYPE_OF_COL_Gloves);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_OilSpill, kTYPE_OF_COL_OilSpill);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_OilSpillMajor, kTYPE_OF_COL_OilSpillMajor);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_OilSpillSafe, kTYPE_OF_COL_OilSpillSafe);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_OilSpillSubmitted, kTYPE_OF_COL_OilSpillSubmitted);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_OilSpillControllerPrompt, kTYPE_OF_COL_OilSpillControllerPrompt);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_AskForPhoto, kTYPE_OF_COL_AskForPhoto);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Callout, kTYPE_OF_COL_Callout);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_DepotCall, kTYPE_OF_COL_DepotCall);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Labour, kTYPE_OF_COL_Labour);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_AfterHours, kTYPE_OF_COL_AfterHours);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_NightLabour, kTYPE_OF_COL_NightLabour);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_CalloutUpdated, kTYPE_OF_COL_CalloutUpdated);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_DepotcallUpdated, kTYPE_OF_COL_DepotcallUpdated);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_LabourUpdated, kTYPE_OF_COL_LabourUpdated);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_AfterhoursUpdated, kTYPE_OF_COL_AfterhoursUpdated);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_NightLabourUpdated, kTYPE_OF_COL_NightLabourUpdated);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_DurationUpdated, kTYPE_OF_COL_DurationUpdated);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_NetPrice, kTYPE_OF_COL_NetPrice);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_VAT, kTYPE_OF_COL_VAT);
                    // GrossPrice ends the list. New columns go after it, in the same place they
                    // take at the end of kALL_COLS, the CREATE statement, the loaders and
                    // Serialize, so all the lists stay easy to compare.
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_GrossPrice, kTYPE_OF_COL_GrossPrice);
                }
                //** ADD NEW COLUMNS HERE AS THE APP EVOLVES
            }
        }
        finally {
            //ALWAYS CLOSE THE CURSOR
            if(oCursor !=null) oCursor.close();
        }
    }
}
