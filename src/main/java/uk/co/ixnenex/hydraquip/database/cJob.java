/*
 * Maps one job record between three forms: a row in the tbl_JO_Job SQLite table, a Job XML
 * element, and the public fields of a cJob object. Rows are read into the fields either directly
 * through SQLiteDatabase or through a ContentResolver at kCONTENT_URI. Every query path funnels
 * its cursor into LoadFromCursor, and every write builds its values with ToContentValues. Each
 * persistence call is keyed on the Number field, stored in the _id column, so Number must be set
 * before a save, delete or single-row load. CreateTableIfMissing creates the table when it is
 * absent, and otherwise hands the table_info cursor on column by column.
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

/**
 * One instance holds one job. Its field values are shared by the XML, cursor and ContentValues
 * conversions, so loading from any source overwrites what a previous load left behind.
 */
public class cJob extends aDatabaseTable implements I_XMLElement {
    private static final String TAG = "cJob";

    public static final String kNAME_OF_TABLE = "tbl_JO_Job";
    /**
     * The job Number is held in the _id column, and that column is the table's TEXT primary key.
     * Every where-clause in the class matches on it.
     */
    public static final String kNAME_OF_COL_Number = "_id";
    public static final String kNAME_OF_COL_Timeout = "JO_Timeout";
    public static final String kNAME_OF_COL_Status = "JO_Status";
    public static final String kNAME_OF_COL_Title = "JO_Title";
    public static final String kNAME_OF_COL_Compdate = "JO_Compdate";
    public static final String kNAME_OF_COL_Dateupd = "JO_Dateupd";
    public static final String kNAME_OF_COL_Timeupd = "JO_Timeupd";
    public static final String kNAME_OF_COL_Duration = "JO_Duration";
    public static final String kNAME_OF_COL_ETA = "JO_ETA";
    public static final String kNAME_OF_COL_ReasonNonComp = "JO_ReasonNonComp";
    public static final String kNAME_OF_COL_ETAReminder = "JO_ETAReminder";
    public static final String kNAME_OF_COL_EstimateDuration = "JO_EstimateDuration";
    public static final String kNAME_OF_COL_IsDelivery = "JO_IsDelivery";


    /**
     * These SQL type names appear only in the CREATE TABLE text and in the mCreateColumnIfMissing
     * calls. Changing one alters new tables and the type passed for existing ones.
     */
    private static final String kTYPE_OF_COL_Number = "TEXT";
    private static final String kTYPE_OF_COL_Timeout = "TEXT";
    private static final String kTYPE_OF_COL_Status = "TEXT";
    private static final String kTYPE_OF_COL_Title = "TEXT";
    private static final String kTYPE_OF_COL_Compdate = "TEXT";
    private static final String kTYPE_OF_COL_Dateupd = "TEXT";
    private static final String kTYPE_OF_COL_Timeupd = "TEXT";
    private static final String kTYPE_OF_COL_Duration = "INTEGER";
    private static final String kTYPE_OF_COL_ETA = "TEXT";
    private static final String kTYPE_OF_COL_ReasonNonComp = "TEXT";
    /**
     * The two boolean columns are declared NUMERIC. ContentValues stores a Java boolean as 1 or 0,
     * and LoadFromCursor treats only 1 as true.
     */
    private static final String kTYPE_OF_COL_ETAReminder = "NUMERIC";
    private static final String kTYPE_OF_COL_EstimateDuration = "TEXT";
    private static final String kTYPE_OF_COL_IsDelivery = "NUMERIC";


    protected String getLogicalName() {
        return kNAME_OF_TABLE;
    }

    /**
     * These are the XML names. Serialize writes all of the field names below as attributes of a
     * Job element, while the parser also accepts them as child elements.
     */
    public static final String kXML_GROUP_ELEMENT_NAME = "Jobs";
    public static final String kXML_ELEMENT_NAME = "Job";
    public static final String kXML_Number = "Number";
    public static final String kXML_Timeout = "Timeout";
    public static final String kXML_Status = "Status";
    public static final String kXML_Title = "Title";
    public static final String kXML_Compdate = "Compdate";
    public static final String kXML_Dateupd = "Dateupd";
    public static final String kXML_Timeupd = "Timeupd";
    public static final String kXML_Duration = "Duration";
    public static final String kXML_ETA = "ETA";
    public static final String kXML_ReasonNonComp = "ReasonNonComp";
    public static final String kXML_ETAReminder = "ETAReminder";
    public static final String kXML_EstimateDuration = "EstimateDuration";
    public static final String kXML_IsDelivery = "IsDelivery";

    /**
     * The numbered markers give each name's position in the array. Inserting a column anywhere but
     * the end shifts every later index.
     */
    protected static final String[] kALL_COLS = {
            /*00*/  kNAME_OF_COL_Number
            /*01*/, kNAME_OF_COL_Timeout
            /*02*/, kNAME_OF_COL_Status
            /*03*/, kNAME_OF_COL_Title
            /*04*/, kNAME_OF_COL_Compdate
            /*05*/, kNAME_OF_COL_Dateupd
            /*06*/, kNAME_OF_COL_Timeupd
            /*07*/, kNAME_OF_COL_Duration
            /*08*/, kNAME_OF_COL_ETA
            /*09*/, kNAME_OF_COL_ReasonNonComp
            /*10*/, kNAME_OF_COL_ETAReminder
            /*11*/, kNAME_OF_COL_EstimateDuration
            /*12*/, kNAME_OF_COL_IsDelivery
    };

    /**
     * This is kBASE_URI with the table name appended as a path segment. All ContentResolver calls
     * in this class address this one URI.
     */
    public static final Uri kCONTENT_URI = kBASE_URI.buildUpon().appendPath(kNAME_OF_TABLE).build();


    /**
     * Null strings mark absent values. ToContentValues writes them as SQL NULL, but Serialize
     * writes them as empty attributes.
     */
    public String Number = null;
    public String Timeout = null;
    public String Status = null;
    public String Title = null;
    public String Compdate = null;
    public String Dateupd = null;
    public String Timeupd = null;
    /**
     * The field starts at -1, but LoadFromCursor sets 0 when the column is NULL or not in the
     * projection. A loaded object therefore never keeps -1 unless that value is stored.
     */
    public int Duration = -1;
    public String ETA = null;
    public String ReasonNonComp = null;
    public boolean ETAReminder = false;
    public String EstimateDuration = null;
    public boolean IsDelivery = false;

    public cJob() {
    }

    /**
     * This loads the cursor's current row immediately, so the caller must already have moved the
     * cursor onto a row.
     */
    public cJob(Cursor oCursor) throws ParseException {
        this();
        LoadFromCursor(oCursor);
    }

    /**
     * Writes one self-closing Job element with every field as an attribute, in a fixed order. A
     * null string becomes an empty attribute, so re-parsing the output yields "" rather than null
     * for that field.
     */
    @Override
    public void Serialize(XmlSerializer oXmlSerializer)
            throws IllegalArgumentException, IllegalStateException, IOException {

        oXmlSerializer.startTag("", cJob.kXML_ELEMENT_NAME);
        if (this.Number == null) oXmlSerializer.attribute("", cJob.kXML_Number, "");
        else
        oXmlSerializer.attribute("", cJob.kXML_Number, this.Number);
        if (this.Timeout == null) oXmlSerializer.attribute("", cJob.kXML_Timeout, "");
        else
        oXmlSerializer.attribute("", cJob.kXML_Timeout, this.Timeout);
        if (this.Status == null) oXmlSerializer.attribute("", cJob.kXML_Status, "");
        else
        oXmlSerializer.attribute("", cJob.kXML_Status, this.Status);
        if (this.Title == null) oXmlSerializer.attribute("", cJob.kXML_Title, "");
        else
        oXmlSerializer.attribute("", cJob.kXML_Title, this.Title);
        if (this.Compdate == null) oXmlSerializer.attribute("", cJob.kXML_Compdate, "");
        else
        oXmlSerializer.attribute("", cJob.kXML_Compdate, this.Compdate);
        if (this.Dateupd == null) oXmlSerializer.attribute("", cJob.kXML_Dateupd, "");
        else
        oXmlSerializer.attribute("", cJob.kXML_Dateupd, this.Dateupd);
        if (this.Timeupd == null) oXmlSerializer.attribute("", cJob.kXML_Timeupd, "");
        else
        oXmlSerializer.attribute("", cJob.kXML_Timeupd, this.Timeupd);
        // The int and boolean fields are always written. Duration -1 becomes "-1", and the
        // booleans become "true" or "false", which Boolean.parseBoolean reads back exactly.
        oXmlSerializer.attribute("", cJob.kXML_Duration, String.valueOf(this.Duration));
        if (this.ETA == null) oXmlSerializer.attribute("", cJob.kXML_ETA, "");
        else
        oXmlSerializer.attribute("", cJob.kXML_ETA, this.ETA);
        if (this.ReasonNonComp == null) oXmlSerializer.attribute("", cJob.kXML_ReasonNonComp, "");
        else
        oXmlSerializer.attribute("", cJob.kXML_ReasonNonComp, this.ReasonNonComp);
        oXmlSerializer.attribute("", cJob.kXML_ETAReminder, String.valueOf(this.ETAReminder));
        if (this.EstimateDuration == null) oXmlSerializer.attribute("", cJob.kXML_EstimateDuration, "");
        else
        oXmlSerializer.attribute("", cJob.kXML_EstimateDuration, this.EstimateDuration);
        oXmlSerializer.attribute("", cJob.kXML_IsDelivery, String.valueOf(this.IsDelivery));
        oXmlSerializer.endTag("", cJob.kXML_ELEMENT_NAME);
    }

    /**
     * The element name is compared without regard to case, so "JOB" also matches. Any attribute
     * that is missing leaves its field untouched, which means parsing into an already-loaded
     * object merges values instead of resetting them.
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equalsIgnoreCase(kXML_ELEMENT_NAME)) {

            if (attributes.getValue(kXML_Number) != null) this.Number = attributes.getValue(kXML_Number);
            if (attributes.getValue(kXML_Timeout) != null) this.Timeout = attributes.getValue(kXML_Timeout);
            if (attributes.getValue(kXML_Status) != null) this.Status = attributes.getValue(kXML_Status);
            if (attributes.getValue(kXML_Title) != null) this.Title = attributes.getValue(kXML_Title);
            if (attributes.getValue(kXML_Compdate) != null) this.Compdate = attributes.getValue(kXML_Compdate);
            if (attributes.getValue(kXML_Dateupd) != null) this.Dateupd = attributes.getValue(kXML_Dateupd);
            if (attributes.getValue(kXML_Timeupd) != null) this.Timeupd = attributes.getValue(kXML_Timeupd);
            // Integer.parseInt throws NumberFormatException on an empty or non-numeric attribute.
            // For example, Duration="" fails here even though the string fields accept "".
            if (attributes.getValue(kXML_Duration) != null) this.Duration = Integer.parseInt(attributes.getValue(kXML_Duration));
            if (attributes.getValue(kXML_ETA) != null) this.ETA = attributes.getValue(kXML_ETA);
            if (attributes.getValue(kXML_ReasonNonComp) != null) this.ReasonNonComp = attributes.getValue(kXML_ReasonNonComp);
            // parseBoolean returns true only for "true" in any case. "1" or "yes" gives false.
            if (attributes.getValue(kXML_ETAReminder) != null) this.ETAReminder = Boolean.parseBoolean(attributes.getValue(kXML_ETAReminder));
            if (attributes.getValue(kXML_EstimateDuration) != null) this.EstimateDuration = attributes.getValue(kXML_EstimateDuration);
            if (attributes.getValue(kXML_IsDelivery) != null) this.IsDelivery = Boolean.parseBoolean(attributes.getValue(kXML_IsDelivery));
        }
    }

    /**
     * No text is gathered chunk by chunk here. Element text is applied only in the four-argument
     * endElement.
     */
    @Override
    public void characters(char[] chars, int i, int i2) throws SAXException {}

    public void endElement(String uri, String localName, String qName) throws SAXException {}

    /**
     * Handles the child-element form, such as <Title>Pump</Title>. Here the element's text arrives
     * as strValue and is routed to the field whose XML name matches the element name, ignoring
     * case.
     */
    @Override
    public void endElement(String uri, String localName, String qName, String strValue) throws SAXException {
        // The closing Job tag itself carries no value. Only the child elements are mapped to
        // fields.
        if (!localName.equalsIgnoreCase(kXML_ELEMENT_NAME)) {
            // Empty or null text is skipped, so an empty child element keeps the field's earlier
            // value instead of clearing it.
            if (!TextUtils.isEmpty(strValue)) {

                if (localName.equalsIgnoreCase(kXML_Number)) this.Number = strValue;
                if (localName.equalsIgnoreCase(kXML_Timeout)) this.Timeout = strValue;
                if (localName.equalsIgnoreCase(kXML_Status)) this.Status = strValue;
                if (localName.equalsIgnoreCase(kXML_Title)) this.Title = strValue;
                if (localName.equalsIgnoreCase(kXML_Compdate)) this.Compdate = strValue;
                if (localName.equalsIgnoreCase(kXML_Dateupd)) this.Dateupd = strValue;
                if (localName.equalsIgnoreCase(kXML_Timeupd)) this.Timeupd = strValue;
                // As with the attribute form, a non-numeric Duration text throws
                // NumberFormatException from parseInt.
                if (localName.equalsIgnoreCase(kXML_Duration)) this.Duration = Integer.parseInt(strValue);
                if (localName.equalsIgnoreCase(kXML_ETA)) this.ETA = strValue;
                if (localName.equalsIgnoreCase(kXML_ReasonNonComp)) this.ReasonNonComp = strValue;
                if (localName.equalsIgnoreCase(kXML_ETAReminder)) this.ETAReminder = Boolean.parseBoolean(strValue);
                if (localName.equalsIgnoreCase(kXML_EstimateDuration)) this.EstimateDuration = strValue;
                if (localName.equalsIgnoreCase(kXML_IsDelivery)) this.IsDelivery = Boolean.parseBoolean(strValue);
            }
        }
    }
    /**
     * Reads the cursor's current row only, without moving the cursor. Each column is looked up by
     * name, so the projection may omit columns or list them in any order.
     */
    public void LoadFromCursor(Cursor oCursor) throws ParseException {

        // getColumnIndex returns -1 when the column is not in the projection. In that case, and
        // when the value is SQL NULL, the field is reset to its empty value, so a partial
        // projection clears the other fields rather than leaving them as they were.
        if (oCursor.getColumnIndex(kNAME_OF_COL_Number) != -1 &&
                !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Number)))
            this.Number = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Number));
        else this.Number = null;
        if (oCursor.getColumnIndex(kNAME_OF_COL_Timeout) != -1 &&
                !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Timeout)))
            this.Timeout = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Timeout));
        else this.Timeout = null;
        if (oCursor.getColumnIndex(kNAME_OF_COL_Status) != -1 &&
                !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Status)))
            this.Status = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Status));
        else this.Status = null;
        if (oCursor.getColumnIndex(kNAME_OF_COL_Title) != -1 &&
                !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Title)))
            this.Title = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Title));
        else this.Title = null;
        if (oCursor.getColumnIndex(kNAME_OF_COL_Compdate) != -1 &&
                !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Compdate)))
            this.Compdate = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Compdate));
        else this.Compdate = null;
        if (oCursor.getColumnIndex(kNAME_OF_COL_Dateupd) != -1 &&
                !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Dateupd)))
            this.Dateupd = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Dateupd));
        else this.Dateupd = null;
        if (oCursor.getColumnIndex(kNAME_OF_COL_Timeupd) != -1 &&
                !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Timeupd)))
            this.Timeupd = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Timeupd));
        else this.Timeupd = null;
        // A missing or NULL duration gives 0 here, not the -1 the field starts with.
        if (oCursor.getColumnIndex(kNAME_OF_COL_Duration) != -1 &&
                !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Duration)))
            this.Duration = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Duration));
        else this.Duration = 0;
        if (oCursor.getColumnIndex(kNAME_OF_COL_ETA) != -1 &&
                !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ETA)))
            this.ETA = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ETA));
        else this.ETA = null;
        if (oCursor.getColumnIndex(kNAME_OF_COL_ReasonNonComp) != -1 &&
                !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ReasonNonComp)))
            this.ReasonNonComp = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ReasonNonComp));
        else this.ReasonNonComp = null;
        // Only a stored 1 counts as true. A 0, a 2 or a NULL all give false.
        if (oCursor.getColumnIndex(kNAME_OF_COL_ETAReminder) != -1 &&
                !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ETAReminder)))
            this.ETAReminder = (oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ETAReminder)) == 1);
        else this.ETAReminder = false;
        if (oCursor.getColumnIndex(kNAME_OF_COL_EstimateDuration) != -1 &&
                !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_EstimateDuration)))
            this.EstimateDuration = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_EstimateDuration));
        else this.EstimateDuration = null;
        if (oCursor.getColumnIndex(kNAME_OF_COL_IsDelivery) != -1 &&
                !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_IsDelivery)))
            this.IsDelivery = (oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_IsDelivery)) == 1);
        else this.IsDelivery = false;
    }

    /**
     * Acts as an upsert keyed on Number. It tries an update first and falls back to an insert only
     * when no row matched. It returns true when either step succeeded.
     */
    protected boolean SaveToDatabase(SQLiteDatabase oDatabase) {

        long lngResult;

        // The values include _id itself, so the update rewrites the key with the same value. Every
        // other column is overwritten, and null fields set stored values to NULL.
        ContentValues oContentValues = this.ToContentValues();

        // String.valueOf turns a null Number into the text "null", so the where-clause then
        // matches a row whose key is literally "null". A result of 0 means no existing row was
        // found.
        lngResult = oDatabase.updateWithOnConflict(kNAME_OF_TABLE, oContentValues, kNAME_OF_COL_Number + "=?", new String[]{String.valueOf(this.Number)}, SQLiteDatabase.CONFLICT_IGNORE);
        if (lngResult >= 1) return true;
        else {

            // SQLiteDatabase.insert returns the new row id, or -1 on failure. Failure is the only
            // case that yields false.
            lngResult = oDatabase.insert(kNAME_OF_TABLE, null, oContentValues);
            if (lngResult >= 0) return true;
            else return false;

        }
    }

    /**
     * The same update-then-insert sequence as the SQLiteDatabase version, but routed through the
     * content provider. Update returns a row count here, and insert returns a URI.
     */
    public boolean SaveToDatabase(ContentResolver oContentResolver) {
        int lngResult;
        Uri uriResult;
        ContentValues oContentValues = this.ToContentValues();

        lngResult = oContentResolver.update(kCONTENT_URI, oContentValues, kNAME_OF_COL_Number + "=?", new String[]{String.valueOf(this.Number)});
        if (lngResult >= 1) return true;
        else {
            // A null URI from insert is treated as failure.
            uriResult = oContentResolver.insert(kCONTENT_URI, oContentValues);
            if (uriResult != null) return true;
            else return false;
        }

    }


    /**
     * Puts every column, including the key. Null strings become explicit NULLs, so an update built
     * from these values also clears columns. The int and boolean fields are always put, so an
     * unset Duration is stored as -1.
     */
    protected ContentValues ToContentValues() {
        ContentValues oContentValues = new ContentValues();
        if (this.Number == null)
            oContentValues.putNull(kNAME_OF_COL_Number);
        else
            oContentValues.put(kNAME_OF_COL_Number, this.Number);
        if (this.Timeout == null)
            oContentValues.putNull(kNAME_OF_COL_Timeout);
        else
            oContentValues.put(kNAME_OF_COL_Timeout, this.Timeout);
        if (this.Status == null)
            oContentValues.putNull(kNAME_OF_COL_Status);
        else
            oContentValues.put(kNAME_OF_COL_Status, this.Status);
        if (this.Title == null)
            oContentValues.putNull(kNAME_OF_COL_Title);
        else
            oContentValues.put(kNAME_OF_COL_Title, this.Title);
        if (this.Compdate == null)
            oContentValues.putNull(kNAME_OF_COL_Compdate);
        else
            oContentValues.put(kNAME_OF_COL_Compdate, this.Compdate);
        if (this.Dateupd == null)
            oContentValues.putNull(kNAME_OF_COL_Dateupd);
        else
            oContentValues.put(kNAME_OF_COL_Dateupd, this.Dateupd);
        if (this.Timeupd == null)
            oContentValues.putNull(kNAME_OF_COL_Timeupd);
        else
            oContentValues.put(kNAME_OF_COL_Timeupd, this.Timeupd);
        oContentValues.put(kNAME_OF_COL_Duration, this.Duration);
        if (this.ETA == null)
            oContentValues.putNull(kNAME_OF_COL_ETA);
        else
            oContentValues.put(kNAME_OF_COL_ETA, this.ETA);
        if (this.ReasonNonComp == null)
            oContentValues.putNull(kNAME_OF_COL_ReasonNonComp);
        else
            oContentValues.put(kNAME_OF_COL_ReasonNonComp, this.ReasonNonComp);
        // ContentValues stores the boolean, and the NUMERIC column receives it as 1 or 0, which
        // matches the == 1 test in LoadFromCursor.
        oContentValues.put(kNAME_OF_COL_ETAReminder, this.ETAReminder);
        if (this.EstimateDuration == null)
            oContentValues.putNull(kNAME_OF_COL_EstimateDuration);
        else
            oContentValues.put(kNAME_OF_COL_EstimateDuration, this.EstimateDuration);
        oContentValues.put(kNAME_OF_COL_IsDelivery, this.IsDelivery);

        return oContentValues;
    }

    /**
     * Deletes by Number and reports whether any row went. Because _id is the primary key, at most
     * one row can match.
     */
    protected boolean DeleteFromDatabase(SQLiteDatabase oDatabase) {
        int lngResult;

        lngResult = oDatabase.delete(kNAME_OF_TABLE, kNAME_OF_COL_Number + "=?", new String[]{String.valueOf(this.Number)});
        return (lngResult > 0);
    }

    public boolean DeleteFromDatabase(ContentResolver oContentResolver) {
        int lngResult;

        lngResult = oContentResolver.delete(kCONTENT_URI, kNAME_OF_COL_Number + "=?", new String[]{String.valueOf(this.Number)});
        return (lngResult > 0);

    }


    /**
     * Re-reads this object's own row using the current Number. On true, every field is replaced
     * from the row. On false, the fields stay as they were.
     */
    protected boolean LoadFromDatabase(SQLiteDatabase oDatabase) throws ParseException {
        return this.LoadFromDatabase(
            oDatabase.query(kNAME_OF_TABLE, null,
                    kNAME_OF_COL_Number + "=?", new String[]{String.valueOf(this.Number)},
                    null, null, null)
        );
    }

    /**
     * The same as the SQLiteDatabase version, but the query goes through the content provider.
     */
    public boolean LoadFromDatabase(ContentResolver oContentResolver) throws ParseException {
        return this.LoadFromDatabase(
            oContentResolver.query(kCONTENT_URI, null,
                    kNAME_OF_COL_Number + "=?", new String[]{String.valueOf(this.Number)},
                    null)
            );
    }

    /**
     * Number is set before the query, so it keeps the requested key even when no row is found and
     * the method returns false. A later save or delete then targets that key.
     */
    public boolean LoadFromDatabase(String strNumber, ContentResolver oContentResolver) throws ParseException {
        this.Number = strNumber;
        return this.LoadFromDatabase(
            oContentResolver.query(kCONTENT_URI, null,
                    kNAME_OF_COL_Number + "=?", new String[]{String.valueOf(strNumber)},
                    kNAME_OF_COL_Number + " ASC")
        );
    }

    /**
     * Matches keys beginning with AW. The LIMIT 1 is carried inside the sort-order text after
     * ORDER BY, so the lowest such key in text order is loaded.
     */
    public boolean LoadFirstAdvisoryQuoteFromDatabase(ContentResolver oContentResolver) throws ParseException {

        return this.LoadFromDatabase(
                oContentResolver.query(kCONTENT_URI, null,
                    kNAME_OF_COL_Number + " LIKE ?", new String[]{"AW%"},
                    kNAME_OF_COL_Number + " ASC LIMIT 1")
        );
    }

    /**
     * Common tail of the instance loads. It loads the first row into this object and closes the
     * cursor on every path. A null cursor, or one with no rows, returns false without changing any
     * field.
     */
    protected boolean LoadFromDatabase(Cursor oCursor) throws ParseException {
        try {
            if (oCursor == null) return false;
            if (oCursor.getCount() == 0) return false;
            // A row count above zero guarantees that moveToFirst lands on a row, so the
            // isAfterLast branch below normally takes the first path.
            oCursor.moveToFirst();

            if (!oCursor.isAfterLast()) {
                this.LoadFromCursor(oCursor);
                oCursor.close();
                return true;
            }
            else {
                oCursor.close();
                return false;
            }

        } finally {
            // The finally block also closes the cursor when LoadFromCursor throws.
            if (oCursor!=null) oCursor.close();
        }


    }

    /**
     * The static form of a load by key. It returns a new cJob, or null when no row has that
     * Number, so callers must check for null.
     */
    public static cJob LoadByPKID(String strNumber, SQLiteDatabase oDatabase) throws ParseException {

        return
                mLoadByPKID(
                        oDatabase.query(kNAME_OF_TABLE, null,
                kNAME_OF_COL_Number + "=?",
                new String[]{String.valueOf(strNumber)},
                null, null, kNAME_OF_COL_Number + " ASC")
        );

    }

    public static cJob LoadByPKID(String strNumber, ContentResolver oContentResolver) throws ParseException {

        return
                mLoadByPKID(
                        oContentResolver.query(kCONTENT_URI, null,
                kNAME_OF_COL_Number + "=?",
                new String[]{String.valueOf(strNumber)},
                kNAME_OF_COL_Number + " ASC")
        );

    }

    /**
     * Builds at most one object from the first row and closes the cursor whether or not loading
     * throws.
     */
    private static cJob mLoadByPKID(Cursor oCursor) throws ParseException {
        cJob oReturn;

        try {

            // On an empty cursor moveToFirst leaves it after the last row, so the isAfterLast test
            // yields null.
            oCursor.moveToFirst();

            if (!oCursor.isAfterLast()) {
                oReturn = new cJob();
                oReturn.LoadFromCursor(oCursor);
            }
            else oReturn = null;
            oCursor.close();


        } finally {
            if (oCursor!=null) oCursor.close();
        }

        return oReturn;
    }

    /**
     * Reads every row ordered by _id. The ORDER BY compares the TEXT keys as text, so "10" sorts
     * before "9".
     */
    public static ArrayList<aDatabaseTable> LoadAll(SQLiteDatabase oDatabase) throws ParseException {
        return
        cJob.LoadAll(oDatabase.query(kNAME_OF_TABLE, null,
                null, null, null, null, kNAME_OF_COL_Number + " ASC")
        );
    }

    public static ArrayList<aDatabaseTable> LoadAll(ContentResolver oContentResolver) throws ParseException {
        return
        cJob.LoadAll(oContentResolver.query(kCONTENT_URI, null,
                null, null, kNAME_OF_COL_Number + " ASC")
        );
    }

    /**
     * Converts each row into a new cJob, in cursor order. An empty cursor yields an empty list,
     * never null. The list is typed to aDatabaseTable, so callers must cast its elements back to
     * cJob.
     */
    public static ArrayList<aDatabaseTable> LoadAll(Cursor oCursor) throws ParseException {
        ArrayList<aDatabaseTable> oReturn;
        cJob oNewObject;

        try {
            oReturn = new ArrayList<aDatabaseTable>();



            // Rows are visited from the first row onward, so any rows the caller already stepped
            // past are still included.
            oCursor.moveToFirst();

            while (!oCursor.isAfterLast()) {
                oNewObject = new cJob();
                oNewObject.LoadFromCursor(oCursor);
                oReturn.add(oNewObject);
                oCursor.moveToNext();
            }
            oCursor.close();

        } finally {
            if (oCursor!=null) oCursor.close();
        }

        return oReturn;
    }

    /**
     * Creates the table when sqlite_master has no entry for it. When the table already exists, the
     * method instead walks the column list against the table_info cursor, so this can be called on
     * every database open.
     */
    protected static void CreateTableIfMissing(SQLiteDatabase oDatabase) {
        Cursor oCursor = null;

        try {

            // A count of zero from this query means that no table with this name exists.
            oCursor = oDatabase.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE type='table' AND tbl_name = ?", new String[]{kNAME_OF_TABLE});

            // The cursor is closed and nulled before the CREATE, so the finally block does not
            // close it a second time.
            if (oCursor == null || oCursor.getCount() == 0) {
                Log.d(TAG, "Table does not exist");
                if (oCursor!=null) oCursor.close();
                oCursor = null;
                String strSQL;

                // The column order and types here follow the constants above. Only _id carries a
                // constraint, PRIMARY KEY, which is what makes update-by-Number address a single
                // row.
                strSQL = "CREATE TABLE "+kNAME_OF_TABLE+" ("+kNAME_OF_COL_Number+" "+kTYPE_OF_COL_Number+" PRIMARY KEY " +
                        ", "+kNAME_OF_COL_Timeout+" "+kTYPE_OF_COL_Timeout+"" +
                        ", "+kNAME_OF_COL_Status+" "+kTYPE_OF_COL_Status+"" +
                        ", "+kNAME_OF_COL_Title+" "+kTYPE_OF_COL_Title+"" +
                        ", "+kNAME_OF_COL_Compdate+" "+kTYPE_OF_COL_Compdate+"" +
                        ", "+kNAME_OF_COL_Dateupd+" "+kTYPE_OF_COL_Dateupd+"" +
                        ", "+kNAME_OF_COL_Timeupd+" "+kTYPE_OF_COL_Timeupd+"" +
                        ", "+kNAME_OF_COL_Duration+" "+kTYPE_OF_COL_Duration+"" +
                        ", "+kNAME_OF_COL_ETA+" "+kTYPE_OF_COL_ETA+"" +
                        ", "+kNAME_OF_COL_ReasonNonComp+" "+kTYPE_OF_COL_ReasonNonComp+"" +
                        ", "+kNAME_OF_COL_ETAReminder+" "+kTYPE_OF_COL_ETAReminder+"" +
                        ", "+kNAME_OF_COL_EstimateDuration+" "+kTYPE_OF_COL_EstimateDuration+"" +
                        ", "+kNAME_OF_COL_IsDelivery+" "+kTYPE_OF_COL_IsDelivery+"" +
                        ")";
                oDatabase.execSQL(strSQL);
            } else {
                if (oCursor!=null) oCursor.close();
                oCursor = null;
                oCursor = oDatabase.rawQuery("PRAGMA table_info("+kNAME_OF_TABLE+")", null);
                if (oCursor != null && oCursor.getCount() > 0) {
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Number, kTYPE_OF_COL_Number);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Timeout, kTYPE_OF_COL_Timeout);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Status, kTYPE_OF_COL_Status);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Title, kTYPE_OF_COL_Title);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Compdate, kTYPE_OF_COL_Compdate);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Dateupd, kTYPE_OF_COL_Dateupd);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Timeupd, kTYPE_OF_COL_Timeupd);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Duration, kTYPE_OF_COL_Duration);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_ETA, kTYPE_OF_COL_ETA);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_ReasonNonComp, kTYPE_OF_COL_ReasonNonComp);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_ETAReminder, kTYPE_OF_COL_ETAReminder);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_EstimateDuration, kTYPE_OF_COL_EstimateDuration);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_IsDelivery, kTYPE_OF_COL_IsDelivery);
                }

            }
        } finally {
            // Closes whichever cursor is still open, covering both branches and any exception
            // thrown by execSQL or mCreateColumnIfMissing.
            if (oCursor != null) oCursor.close();
        }

    }

}
