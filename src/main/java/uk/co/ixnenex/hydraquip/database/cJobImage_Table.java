/*
 * Holds one job-image record and moves it between an SQLite table, a ContentProvider, XML and
 * JSON. Each instance keeps one row in its public fields. loadFromCursor, startElement, endElement
 * and readJsonFields fill those fields, and toContentValues, Serialize and writeJsonFields write
 * them back out. Save, load and delete key on the Number field matched against the _id column,
 * either directly through an SQLiteDatabase or through a ContentResolver at kCONTENT_URI. Static
 * loaders build new instances from query cursors, and CreateTableIfMissing either creates the
 * table or adds absent columns.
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

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

import uk.co.ixnenex.sdk.xml.I_XMLElement;

/**
 * Two name sets run through the class. The kNAME_OF_COL_* constants are SQL column names, used in
 * cursors, ContentValues and selections. The kNAME_OF_FLD_* constants are the names used for XML
 * attributes, XML child elements and JSON keys.
 */
public class cJobImage_Table extends aDatabaseTable implements I_XMLElement {

    //LOCAL LOGCAT IDENTIFIER
    private static final String TAG = "cJobImage_Table";

    /*
     *  START SECTION: Data Table Implementation
     */
    //ACTUAL TABLE NAME FOR OUR USE IN OTHER CLASSES
    public static final String kNAME_OF_TABLE = "tbl_JI_JobImage";

    //OBJECT NAME
    public static final String kNAME_OF_OBJECT = "JobImage";

    //XML NODE DETAILS
    public static final String kXML_ELEMENT_NAME = "JobImage";
    /**
     * Plural counterpart of kXML_ELEMENT_NAME; the per-record parsing below reacts only to the
     * single-record name.
     */
    public static final String kXML_GROUP_ELEMENT_NAME = "JobImages";

    // Defines the columns we use
    //PRIMARY KEY
    public static final String kNAME_OF_COL_Number = "_id";
    /**
     * The key is stored in the _id column but travels as Number in XML and JSON; its value lives
     * in the Number field.
     */
    public static final String kNAME_OF_FLD_Number = "Number";
    /**
     * getPkType reports this type, and CreateTableIfMissing passes it when checking the _id
     * column.
     */
    private static final String kTYPE_OF_COL_Number = "TEXT";

    //TABLE COLUMN FIELD
    public static final String kNAME_OF_COL_JobNumber = "JI_JobNumber";
    public static final String kNAME_OF_FLD_JobNumber = "JobNumber";
    private static final String kTYPE_OF_COL_JobNumber = "TEXT";

    //TABLE COLUMN FIELD
    public static final String kNAME_OF_COL_ImgFilename = "JI_ImgFilename";
    public static final String kNAME_OF_FLD_ImgFilename = "ImgFilename";
    private static final String kTYPE_OF_COL_ImgFilename = "TEXT";

    //TABLE COLUMN FIELD
    public static final String kNAME_OF_COL_ImgDeleted = "JI_ImgDeleted";
    public static final String kNAME_OF_FLD_ImgDeleted = "ImgDeleted";
    /**
     * NUMERIC holds the boolean flags as integers; toContentValues writes the Java booleans, and
     * loadFromCursor treats only the value 1 as true.
     */
    private static final String kTYPE_OF_COL_ImgDeleted = "NUMERIC";

    //TABLE COLUMN FIELD
    public static final String kNAME_OF_COL_ImgUploaded = "JI_ImgUploaded";
    public static final String kNAME_OF_FLD_ImgUploaded = "ImgUploaded";
    private static final String kTYPE_OF_COL_ImgUploaded = "NUMERIC";

    //TABLE COLUMN FIELD
    public static final String kNAME_OF_COL_Caption = "JI_Caption";
    public static final String kNAME_OF_FLD_Caption = "Caption";
    private static final String kTYPE_OF_COL_Caption = "TEXT";

    //TABLE COLUMN FIELD
    public static final String kNAME_OF_COL_JAID = "JD_JAID";
    public static final String kNAME_OF_FLD_JAID = "JAID";
    private static final String kTYPE_OF_COL_JAID = "INTEGER";

    //TABLE COLUMN FIELD
    public static final String kNAME_OF_COL_JATYPE = "JI_JATYPE";
    public static final String kNAME_OF_FLD_JATYPE = "JATYPE";
    private static final String kTYPE_OF_COL_JATYPE = "INTEGER";

    // Define a projection that specifies which columns from the ContentProvider we will use
    protected final static String[] kALL_COLS = new String[] {
            kNAME_OF_COL_Number,
            kNAME_OF_COL_JobNumber,
            kNAME_OF_COL_ImgFilename,
            kNAME_OF_COL_ImgDeleted,
            kNAME_OF_COL_ImgUploaded,
            kNAME_OF_COL_Caption,
            kNAME_OF_COL_JAID,
            kNAME_OF_COL_JATYPE
    };

    //CONTENT URI PATH
    public static final Uri kCONTENT_URI = kBASE_URI.buildUpon().appendPath(kNAME_OF_TABLE).build();

    @Override
    public String getTableName() { return kNAME_OF_TABLE; }

    @Override
    public String getPkName() { return kNAME_OF_COL_Number; }

    @Override
    public String getPkType() { return kTYPE_OF_COL_Number; }

    //OBJECT (TABLE) FIELDS

    public String Number = null;

    /**
     * The string fields use null to mean "no value". In the database null is written as NULL, JSON
     * omits the key, and XML writes an empty attribute.
     */
    public String JobNumber = null;

    public String ImgFilename = null;

    /**
     * The flags are primitives and cannot be null. loadFromCursor resets them to false when the
     * column is missing or NULL.
     */
    public boolean ImgDeleted = false;

    public boolean ImgUploaded = false;

    public String Caption = null;

    /**
     * Boxed so that null can mean "not set". Null is stored as SQL NULL, left out of JSON, and
     * written to XML as the text "null".
     */
    public Integer JAID = null;

    public Integer JATYPE = null;

    /*
    * END SECTION:   Data Table Implementation
    */

    //CLASS CONSTRUCTORS DEFINED BY DEFAULT AND ONE FROM A CURSOR.
    public cJobImage_Table() { super(); }

    /**
     * Reads whichever row the cursor is positioned on; the cursor is left open and its position is
     * not changed.
     */
    public cJobImage_Table(Cursor oCursor) throws ParseException {
        super();
        this.loadFromCursor(oCursor);
    }

    @Override
    public String getPkId() {
        // String.valueOf turns a null Number into the four-letter text "null", not a null
        // reference.
        return String.valueOf(this.Number);
    }


    /*
    * START SECTION: XML Object implementation
    */

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {

        //This runs only if any characters were discovered between the JobImage tags, we do nothing here.
    }

    /**
     * Writes one JobImage element that carries every field as an attribute and has no child
     * content. A null string is written as an empty attribute, so a null Caption read back through
     * startElement becomes "" rather than null.
     */
    @Override
    public void Serialize(XmlSerializer oXmlSerializer) throws IllegalArgumentException, IllegalStateException, IOException {

        oXmlSerializer.startTag("", cJobImage_Table.kXML_ELEMENT_NAME);
        {
            if(this.Number == null) oXmlSerializer.attribute("", cJobImage_Table.kNAME_OF_FLD_Number, "");
            else oXmlSerializer.attribute("", cJobImage_Table.kNAME_OF_FLD_Number, this.Number);
            if(this.JobNumber == null) oXmlSerializer.attribute("", cJobImage_Table.kNAME_OF_FLD_JobNumber, "");
            else oXmlSerializer.attribute("", cJobImage_Table.kNAME_OF_FLD_JobNumber, this.JobNumber);
            if(this.ImgFilename == null) oXmlSerializer.attribute("", cJobImage_Table.kNAME_OF_FLD_ImgFilename, "");
            else oXmlSerializer.attribute("", cJobImage_Table.kNAME_OF_FLD_ImgFilename, this.ImgFilename);
            // Booleans are written as "true" or "false". Boolean.parseBoolean reads these back
            // ignoring case.
            oXmlSerializer.attribute("", cJobImage_Table.kNAME_OF_FLD_ImgDeleted, String.valueOf(this.ImgDeleted));
            oXmlSerializer.attribute("", cJobImage_Table.kNAME_OF_FLD_ImgUploaded, String.valueOf(this.ImgUploaded));
            if(this.Caption == null) oXmlSerializer.attribute("", cJobImage_Table.kNAME_OF_FLD_Caption, "");
            else oXmlSerializer.attribute("", cJobImage_Table.kNAME_OF_FLD_Caption, this.Caption);
            // A null JAID or JATYPE is written as the text "null", which startElement reads back
            // as null.
            oXmlSerializer.attribute("", cJobImage_Table.kNAME_OF_FLD_JAID, String.valueOf(this.JAID));
            oXmlSerializer.attribute("", cJobImage_Table.kNAME_OF_FLD_JATYPE, String.valueOf(this.JATYPE));
        }
        oXmlSerializer.endTag("", cJobImage_Table.kXML_ELEMENT_NAME);

    }

    /**
     * Acts only when the element name matches JobImage, ignoring case. A missing attribute leaves
     * its field unchanged, so values from an earlier load on the same object stay in place.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException, ParseException {

        //THIS RUNS WHEN THE JobImage ELEMENT HAS BEEN FOUND, ATTRIBUTES WILL BE POPULATED.
        //WE MUST LOAD THESE.
        if (localName.equalsIgnoreCase(cJobImage_Table.kXML_ELEMENT_NAME)) {
            if(attributes.getValue(cJobImage_Table.kNAME_OF_FLD_Number) != null)
                this.Number = attributes.getValue(cJobImage_Table.kNAME_OF_FLD_Number);
            if(attributes.getValue(cJobImage_Table.kNAME_OF_FLD_JobNumber) != null)
                this.JobNumber = attributes.getValue(cJobImage_Table.kNAME_OF_FLD_JobNumber);
            if(attributes.getValue(cJobImage_Table.kNAME_OF_FLD_ImgFilename) != null)
                this.ImgFilename = attributes.getValue(cJobImage_Table.kNAME_OF_FLD_ImgFilename);
            // Any text other than "true" in some case gives false; for example "1" parses to
            // false.
            if(attributes.getValue(cJobImage_Table.kNAME_OF_FLD_ImgDeleted) != null)
                this.ImgDeleted = Boolean.parseBoolean(attributes.getValue(cJobImage_Table.kNAME_OF_FLD_ImgDeleted));
            if(attributes.getValue(cJobImage_Table.kNAME_OF_FLD_ImgUploaded) != null)
                this.ImgUploaded = Boolean.parseBoolean(attributes.getValue(cJobImage_Table.kNAME_OF_FLD_ImgUploaded));
            if(attributes.getValue(cJobImage_Table.kNAME_OF_FLD_Caption) != null)
                this.Caption = attributes.getValue(cJobImage_Table.kNAME_OF_FLD_Caption);
            // The text "null" gives null; other non-numeric or empty JAID or JATYPE text throws
            // NumberFormatException out of the parser callback.
            if(attributes.getValue(cJobImage_Table.kNAME_OF_FLD_JAID) != null)
                this.JAID = "null".equals(attributes.getValue(cJobImage_Table.kNAME_OF_FLD_JAID)) ? null : Integer.valueOf(attributes.getValue(cJobImage_Table.kNAME_OF_FLD_JAID));
            if(attributes.getValue(cJobImage_Table.kNAME_OF_FLD_JATYPE) != null)
                this.JATYPE = "null".equals(attributes.getValue(cJobImage_Table.kNAME_OF_FLD_JATYPE)) ? null : Integer.valueOf(attributes.getValue(cJobImage_Table.kNAME_OF_FLD_JATYPE));
        }

    }

    /**
     * Element ends are handled by the four-argument overload below, which also receives the
     * element's text.
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException, ParseException {
        //DO NOTHING HERE
    }

    //Loads values given as child elements
    @Override
    public void endElement(String uri, String localName, String qName, String strValue) throws SAXException, ParseException {

        // Handles values sent as child elements named after the fields. The JobImage element
        // itself is skipped, and empty or null text keeps the field's current value.
        if (!localName.equalsIgnoreCase(cJobImage_Table.kXML_ELEMENT_NAME))
        {

            //WILL NOT HAPPEN IN JobImage TAG AS WE LOAD ALL VALUES AS ATTRIBUTES
            if (!TextUtils.isEmpty(strValue))
            {
                // Each check is independent and ignores case, so a child element named "number"
                // also sets the key.
                if (localName.equalsIgnoreCase(cJobImage_Table.kNAME_OF_FLD_Number)) this.Number = strValue;
                if (localName.equalsIgnoreCase(cJobImage_Table.kNAME_OF_FLD_JobNumber)) this.JobNumber = strValue;
                if (localName.equalsIgnoreCase(cJobImage_Table.kNAME_OF_FLD_ImgFilename)) this.ImgFilename = strValue;
                if (localName.equalsIgnoreCase(cJobImage_Table.kNAME_OF_FLD_ImgDeleted)) this.ImgDeleted = Boolean.parseBoolean(strValue);
                if (localName.equalsIgnoreCase(cJobImage_Table.kNAME_OF_FLD_ImgUploaded)) this.ImgUploaded = Boolean.parseBoolean(strValue);
                if (localName.equalsIgnoreCase(cJobImage_Table.kNAME_OF_FLD_Caption)) this.Caption = strValue;
                // Integer.parseInt throws NumberFormatException on non-numeric text. Unlike
                // startElement, this path does not map the text "null" to null, so "null" here
                // throws.
                if (localName.equalsIgnoreCase(cJobImage_Table.kNAME_OF_FLD_JAID)) this.JAID = Integer.parseInt(strValue);
                if (localName.equalsIgnoreCase(cJobImage_Table.kNAME_OF_FLD_JATYPE)) this.JATYPE = Integer.parseInt(strValue);
            }
        }
    }

    /*
    * END SECTION: XML Object implementation
    */

    /*
    * START SECTION: Data Table Overrides
    */
    @Override
    public void loadFromCursor(Cursor oCursor) throws ParseException {

        // Every column is tested with getColumnIndex first, so a cursor built with only some of
        // the columns still loads. A column that is absent or NULL resets its field to null or
        // false, so the object mirrors the row instead of keeping old values. The cursor must
        // already be positioned on a row.
        if(oCursor.getColumnIndex(cJobImage_Table.kNAME_OF_COL_Number) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(cJobImage_Table.kNAME_OF_COL_Number))) {
            this.Number = oCursor.getString(oCursor.getColumnIndexOrThrow(cJobImage_Table.kNAME_OF_COL_Number));
        } else this.Number = null;
        if(oCursor.getColumnIndex(cJobImage_Table.kNAME_OF_COL_JobNumber) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(cJobImage_Table.kNAME_OF_COL_JobNumber))) {
            this.JobNumber = oCursor.getString(oCursor.getColumnIndexOrThrow(cJobImage_Table.kNAME_OF_COL_JobNumber));
        } else this.JobNumber = null;
        if(oCursor.getColumnIndex(cJobImage_Table.kNAME_OF_COL_ImgFilename) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(cJobImage_Table.kNAME_OF_COL_ImgFilename))) {
            this.ImgFilename = oCursor.getString(oCursor.getColumnIndexOrThrow(cJobImage_Table.kNAME_OF_COL_ImgFilename));
        } else this.ImgFilename = null;
        if(oCursor.getColumnIndex(cJobImage_Table.kNAME_OF_COL_ImgDeleted) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(cJobImage_Table.kNAME_OF_COL_ImgDeleted))) {
            // Only exactly 1 counts as true; a stored 0 or 2 both load as false.
            this.ImgDeleted = oCursor.getInt(oCursor.getColumnIndexOrThrow(cJobImage_Table.kNAME_OF_COL_ImgDeleted)) == 1;
        } else this.ImgDeleted = false;
        if(oCursor.getColumnIndex(cJobImage_Table.kNAME_OF_COL_ImgUploaded) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(cJobImage_Table.kNAME_OF_COL_ImgUploaded))) {
            this.ImgUploaded = oCursor.getInt(oCursor.getColumnIndexOrThrow(cJobImage_Table.kNAME_OF_COL_ImgUploaded)) == 1;
        } else this.ImgUploaded = false;
        if(oCursor.getColumnIndex(cJobImage_Table.kNAME_OF_COL_Caption) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(cJobImage_Table.kNAME_OF_COL_Caption))) {
            this.Caption = oCursor.getString(oCursor.getColumnIndexOrThrow(cJobImage_Table.kNAME_OF_COL_Caption));
        } else this.Caption = null;
        if(oCursor.getColumnIndex(cJobImage_Table.kNAME_OF_COL_JAID) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(cJobImage_Table.kNAME_OF_COL_JAID))) {
            this.JAID = oCursor.getInt(oCursor.getColumnIndexOrThrow(cJobImage_Table.kNAME_OF_COL_JAID));
        } else this.JAID = null;
        if(oCursor.getColumnIndex(cJobImage_Table.kNAME_OF_COL_JATYPE) != -1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(cJobImage_Table.kNAME_OF_COL_JATYPE))) {
            this.JATYPE = oCursor.getInt(oCursor.getColumnIndexOrThrow(cJobImage_Table.kNAME_OF_COL_JATYPE));
        } else this.JATYPE = null;

    }

    /**
     * Updates the row whose _id equals Number and, only if no row changed, inserts instead. For
     * example, when "A1" already exists the update returns 1 and the || stops before the insert.
     * With a null Number the key argument is the text "null", while the insert carries a NULL _id
     * that the NOT NULL key column rejects, so insertOrThrow throws SQLException. A NULL JobNumber
     * or ImgFilename is rejected on insert in the same way.
     */
    @Override
    protected boolean saveToDatabase(SQLiteDatabase oDatabase) {

        boolean bIsSaved = false;

        ContentValues oContentValues = this.toContentValues();

        bIsSaved = oDatabase.updateWithOnConflict(
                cJobImage_Table.kNAME_OF_TABLE,
                oContentValues,
                cJobImage_Table.kNAME_OF_COL_Number + "=?",
                new String[]{String.valueOf(this.Number)},
                SQLiteDatabase.CONFLICT_IGNORE) >= 1  ||
                oDatabase.insertOrThrow(cJobImage_Table.kNAME_OF_TABLE, null, oContentValues) >= 0;

        return bIsSaved;
    }

    /**
     * Same update-then-insert order, routed through the provider at kCONTENT_URI. The insert
     * counts as saved when the provider returns a non-null Uri; what counts as a failure is up to
     * the provider.
     */
    public boolean saveToDatabase(ContentResolver oContentResolver) {

        boolean bIsSaved = false;

        ContentValues oContentValues = this.toContentValues();

        bIsSaved = oContentResolver.update(
                cJobImage_Table.kCONTENT_URI,
                oContentValues,
                cJobImage_Table.kNAME_OF_COL_Number + "=?",
                new String[]{String.valueOf(this.Number)}) >= 1 ||
                oContentResolver.insert(cJobImage_Table.kCONTENT_URI, oContentValues) != null;

        return bIsSaved;
    }

    /**
     * Every column is always present, and null fields are written as explicit NULLs. An update
     * therefore clears columns whose fields are null instead of leaving the stored values in
     * place.
     */
    @Override
    protected ContentValues toContentValues() {

        ContentValues oContentValues = new ContentValues();

        if(this.Number == null) {
            oContentValues.putNull(cJobImage_Table.kNAME_OF_COL_Number);
        } else oContentValues.put(cJobImage_Table.kNAME_OF_COL_Number, this.Number);
        if(this.JobNumber == null) {
            oContentValues.putNull(cJobImage_Table.kNAME_OF_COL_JobNumber);
        } else oContentValues.put(cJobImage_Table.kNAME_OF_COL_JobNumber, this.JobNumber);
        if(this.ImgFilename == null) {
            oContentValues.putNull(cJobImage_Table.kNAME_OF_COL_ImgFilename);
        } else oContentValues.put(cJobImage_Table.kNAME_OF_COL_ImgFilename, this.ImgFilename);
        // A Boolean in ContentValues is stored by SQLite as 1 or 0, which matches the == 1 test in
        // loadFromCursor.
        oContentValues.put(cJobImage_Table.kNAME_OF_COL_ImgDeleted, this.ImgDeleted);
        oContentValues.put(cJobImage_Table.kNAME_OF_COL_ImgUploaded, this.ImgUploaded);
        if(this.Caption == null) {
            oContentValues.putNull(cJobImage_Table.kNAME_OF_COL_Caption);
        } else oContentValues.put(cJobImage_Table.kNAME_OF_COL_Caption, this.Caption);
        if(this.JAID == null) {
            oContentValues.putNull(cJobImage_Table.kNAME_OF_COL_JAID);
        } else oContentValues.put(cJobImage_Table.kNAME_OF_COL_JAID, this.JAID);
        if(this.JATYPE == null) {
            oContentValues.putNull(cJobImage_Table.kNAME_OF_COL_JATYPE);
        } else oContentValues.put(cJobImage_Table.kNAME_OF_COL_JATYPE, this.JATYPE);

        return oContentValues;
    }

    /**
     * Returns true only when at least one row with this key was removed; an unknown key gives
     * false.
     */
    @Override
    protected boolean deleteFromDatabase(SQLiteDatabase oDatabase) {
        return oDatabase.delete(cJobImage_Table.kNAME_OF_TABLE, cJobImage_Table.kNAME_OF_COL_Number + "=?",  new String[]{String.valueOf(this.Number)}) > 0;
    }

    public boolean deleteFromDatabase(ContentResolver oContentResolver) {
        return oContentResolver.delete(
                cJobImage_Table.kCONTENT_URI,
                cJobImage_Table.kNAME_OF_COL_Number + "=?",
                new String[]{String.valueOf(this.Number)}) > 0;
    }


    /**
     * A null projection selects every column. The cursor overload reads the first match and closes
     * the cursor.
     */
    @Override
    protected boolean loadFromDatabase(SQLiteDatabase oDatabase) throws ParseException {

        boolean bIsLoaded = this.loadFromDatabase(oDatabase.query(cJobImage_Table.kNAME_OF_TABLE,
                null,
                cJobImage_Table.kNAME_OF_COL_Number + "=?",
                new String[]{String.valueOf(this.Number)}, null, null, null));

        return bIsLoaded;
    }

    /**
     * Same lookup by the current Number, done through the provider; the cursor overload closes the
     * returned cursor.
     */
    public boolean loadFromDatabase(ContentResolver oContentResolver) throws ParseException {

        boolean bIsLoaded = this.loadFromDatabase(oContentResolver.query(
                cJobImage_Table.kCONTENT_URI,
                null,
                cJobImage_Table.kNAME_OF_COL_Number + "=?",
                new String[]{String.valueOf(this.Number)}, null));

        return bIsLoaded;
    }

    /**
     * Number is set before the query, so on a miss the object keeps the requested key while its
     * other fields stay unchanged. Sorting by _id has no effect here, since at most one row shares
     * a primary key.
     */
    public boolean loadFromDatabase(String Number, ContentResolver oContentResolver) throws ParseException {

        this.Number = Number;

        boolean bIsLoaded = this.loadFromDatabase(oContentResolver.query(
                cJobImage_Table.kCONTENT_URI,
                null,
                cJobImage_Table.kNAME_OF_COL_Number + "=?",
                new String[]{String.valueOf(Number)}, cJobImage_Table.kNAME_OF_COL_Number + " ASC"));

        return bIsLoaded;
    }

    /**
     * Loads only the first row and returns whether one was found. A null or empty cursor gives
     * false. The finally block closes any non-null cursor on every path, including when
     * loadFromCursor throws.
     */
    protected boolean loadFromDatabase(Cursor oCursor) throws ParseException {

        try {
            if ((oCursor != null) && (oCursor.getCount() != 0)) {
                // On a cursor with rows this lands on row 0; the isAfterLast test only guards
                // against a move that did not succeed.
                oCursor.moveToFirst();
                if (!oCursor.isAfterLast()) {
                    this.loadFromCursor(oCursor);
                    oCursor.close();
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } finally {
            if (oCursor != null) oCursor.close();
        }
    }

    /**
     * Returns the class's shared projection array itself, not a copy.
     */
    @Override
    public String[] getAllColumns() { return cJobImage_Table.kALL_COLS; }

    /*
    * END SECTION: Data Table Overides
    */

    /*
    * START SELECTION: JSON Object-Table Interface
    */


    @Override
    public void writeJsonFields(StringBuilder sbJSON) {

        //TRUE UNTIL THE FIRST ATTRIBUTE HAS BEEN WRITTEN
        boolean bIsFirst = true;

        // bIsFirst tells each helper whether a separator is needed, and each helper's return value
        // is passed on to the next call. Number passes true because it is the first field written
        // whenever it is present. For example, with Number null and JobNumber "J7", the JobNumber
        // call receives the initial true.
        if (this.Number != null) {
            bIsFirst = this.mJsonFormatStringAttr(sbJSON, cJobImage_Table.kNAME_OF_FLD_Number, this.Number, true);
        }
        if (this.JobNumber != null) {
            bIsFirst = this.mJsonFormatStringAttr(sbJSON, cJobImage_Table.kNAME_OF_FLD_JobNumber, this.JobNumber, bIsFirst);
        }
        if (this.ImgFilename != null) {
            bIsFirst = this.mJsonFormatStringAttr(sbJSON, cJobImage_Table.kNAME_OF_FLD_ImgFilename, this.ImgFilename, bIsFirst);
        }
        // The two flags are always written, so at least these two pairs appear even when every
        // nullable field is null.
        bIsFirst = this.mJsonFormatAttr(sbJSON, cJobImage_Table.kNAME_OF_FLD_ImgDeleted, String.valueOf(this.ImgDeleted), bIsFirst);
        bIsFirst = this.mJsonFormatAttr(sbJSON, cJobImage_Table.kNAME_OF_FLD_ImgUploaded, String.valueOf(this.ImgUploaded), bIsFirst);
        if (this.Caption != null) {
            bIsFirst = this.mJsonFormatStringAttr(sbJSON, cJobImage_Table.kNAME_OF_FLD_Caption, this.Caption, bIsFirst);
        }
        if (this.JAID != null) {
            bIsFirst = this.mJsonFormatAttr(sbJSON, cJobImage_Table.kNAME_OF_FLD_JAID, String.valueOf(this.JAID), bIsFirst);
        }
        if (this.JATYPE != null) {
            // The return value is not kept because no field follows.
            this.mJsonFormatAttr(sbJSON, cJobImage_Table.kNAME_OF_FLD_JATYPE, String.valueOf(this.JATYPE), bIsFirst);
        }

    }

    /**
     * A key that is absent leaves its field unchanged, so missing values do not clear the object.
     * getInt accepts only numbers or numeric text, so a JSON null for JAID or JATYPE throws
     * JSONException instead of setting the field to null.
     */
    @Override
    protected void readJsonFields(JSONObject oEntity) throws JSONException, ParseException {

        if (oEntity.has(cJobImage_Table.kNAME_OF_FLD_Number)) this.Number = oEntity.getString(cJobImage_Table.kNAME_OF_FLD_Number);
        if (oEntity.has(cJobImage_Table.kNAME_OF_FLD_JobNumber)) this.JobNumber = oEntity.getString(cJobImage_Table.kNAME_OF_FLD_JobNumber);
        if (oEntity.has(cJobImage_Table.kNAME_OF_FLD_ImgFilename)) this.ImgFilename = oEntity.getString(cJobImage_Table.kNAME_OF_FLD_ImgFilename);
        if (oEntity.has(cJobImage_Table.kNAME_OF_FLD_ImgDeleted)) this.ImgDeleted = oEntity.getBoolean(cJobImage_Table.kNAME_OF_FLD_ImgDeleted);
        if (oEntity.has(cJobImage_Table.kNAME_OF_FLD_ImgUploaded)) this.ImgUploaded = oEntity.getBoolean(cJobImage_Table.kNAME_OF_FLD_ImgUploaded);
        if (oEntity.has(cJobImage_Table.kNAME_OF_FLD_Caption)) this.Caption = oEntity.getString(cJobImage_Table.kNAME_OF_FLD_Caption);
        if (oEntity.has(cJobImage_Table.kNAME_OF_FLD_JAID)) this.JAID = oEntity.getInt(cJobImage_Table.kNAME_OF_FLD_JAID);
        if (oEntity.has(cJobImage_Table.kNAME_OF_FLD_JATYPE)) this.JATYPE = oEntity.getInt(cJobImage_Table.kNAME_OF_FLD_JATYPE);
    }

    /*
    * END SELECTION: JSON Object-Table Interface
    */

    /*
     * START SECTION: Static Methods to retrieve Table from database
     */

    public static cJobImage_Table LoadByPKID(String pPKID, SQLiteDatabase oDatabase) throws ParseException {

        // Returns null when no row has this key. A null pPKID becomes the text "null" in the
        // selection.
        Cursor oCursor = oDatabase.query(cJobImage_Table.kNAME_OF_TABLE,
                null,
                cJobImage_Table.kNAME_OF_COL_Number + "=?",
                new String[]{String.valueOf(pPKID)},
                null, null, cJobImage_Table.kNAME_OF_COL_Number + " ASC");

        return mLoadByPKID(oCursor);
    }

    /**
     * Provider version of the lookup. The returned cursor goes straight to mLoadByPKID, which
     * closes it.
     */
    public static cJobImage_Table LoadByPKID(String pPKID, ContentResolver oContentResolver) throws ParseException {

        Cursor oCursor = oContentResolver.query(
                cJobImage_Table.kCONTENT_URI,
                null,
                cJobImage_Table.kNAME_OF_COL_Number + "=?",
                new String[]{String.valueOf(pPKID)},
                cJobImage_Table.kNAME_OF_COL_Number + " ASC");

        return mLoadByPKID(oCursor);
    }

    /**
     * Expects a non-null cursor, because moveToFirst is called before any null test. Reads the
     * first row only, and always closes the cursor it is given.
     */
    private static cJobImage_Table mLoadByPKID(Cursor oCursor) throws ParseException {

        cJobImage_Table oReturnedObject = null;

        try {
            // On an empty cursor moveToFirst fails and isAfterLast is true, so null is returned.
            oCursor.moveToFirst();
            if(!oCursor.isAfterLast()) {
                oReturnedObject = new cJobImage_Table();
                oReturnedObject.loadFromCursor(oCursor);
            }
            oCursor.close();
        } finally {
            if (oCursor != null) oCursor.close();
        }

        return oReturnedObject;
    }

    /**
     * Returns every row ordered by _id ascending. Because _id is TEXT, the order is by text, so
     * "10" sorts before "9". An empty table gives an empty list, not null.
     */
    public static ArrayList<aDatabaseTable> LoadAll(SQLiteDatabase oDatabase) throws ParseException {

        ArrayList<aDatabaseTable> oArray;

        Cursor oCursor = oDatabase.query(cJobImage_Table.kNAME_OF_TABLE,
                null,
                null, null, null, null, cJobImage_Table.kNAME_OF_COL_Number + " ASC");

        try {
            oArray = LoadAll(oCursor);
        } finally {
            if (oCursor != null) oCursor.close();
        }

        return oArray;
    }

    /**
     * Provider version; the sort order text is handed to the provider unchanged.
     */
    public static ArrayList<aDatabaseTable> LoadAll(ContentResolver oContentResolver) throws ParseException {

        ArrayList<aDatabaseTable> oArray;

        Cursor oCursor = oContentResolver.query(
                cJobImage_Table.kCONTENT_URI,
                null,
                null, null, cJobImage_Table.kNAME_OF_COL_Number + " ASC");

        try {
            oArray = LoadAll(oCursor);
        } finally {
            if (oCursor != null) oCursor.close();
        }

        return oArray;
    }

    /**
     * Takes ownership of the cursor and closes it, so callers must not use it afterwards. Each row
     * becomes a new object, added in cursor order. Like mLoadByPKID, it calls moveToFirst before
     * any null test.
     */
    public static ArrayList<aDatabaseTable> LoadAll(Cursor oCursor) throws ParseException {

        ArrayList<aDatabaseTable> oArray;

        try {
            cJobImage_Table oDatabaseTable;
            oArray = new ArrayList<aDatabaseTable>();
            oCursor.moveToFirst();
            // On an empty cursor isAfterLast is already true after moveToFirst, so the loop never
            // runs.
            while (!oCursor.isAfterLast()) {
                oDatabaseTable = new cJobImage_Table();
                oDatabaseTable.loadFromCursor(oCursor);
                oArray.add(oDatabaseTable);
                oCursor.moveToNext();
            }
            oCursor.close();
        } finally {
            if (oCursor != null) oCursor.close();
        }

        return oArray;
    }

    /*
    * FINISH SECTION: Static Methods to retrieve Table records from database
    */

    protected static void CreateTableIfMissing(SQLiteDatabase oDatabase)
    {
        Cursor oCursor = null; //NULL CURSOR USED TO INTERACT WITH DATABASE

        // 1. CHECK IF THE TABLE EXISTS
        try {
            //TRY TO QUERY DATABASE MASTER TO SEE IF THIS TABLE ALREADY EXISTS
            oCursor = oDatabase.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE type='table' AND tbl_name = ?", new String[] { cJobImage_Table.kNAME_OF_TABLE });

            //THE CURSOR IS EITHER NULL OR 0 ROWS, THEREFORE THE TABLE DOES NOT EXISTS
            if(oCursor == null || oCursor.getCount() == 0) {
                // 2. TABLE DOES NOT EXIST SO CREATE IT
                //NEED TO CREATE THE TABLE FOR THE FIRST TIME
                final String kLOG_INFO = "Table does not exist";
                // Logged at debug level when the table is about to be created for the first time.
                Log.d(cJobImage_Table.TAG, kLOG_INFO);
                // The lookup cursor is closed before the CREATE runs, and then set to null so the
                // finally block does not close it a second time.
                if (oCursor != null) oCursor.close();
                oCursor = null;

                // Column names here are literals that must match the kNAME_OF_COL_* constants.
                // JobNumber, ImgFilename and both flags are NOT NULL, which is why saving a record
                // with a null JobNumber or ImgFilename fails on insert.
                oDatabase.execSQL("CREATE TABLE "+cJobImage_Table.kNAME_OF_TABLE+" (" +

                            "_id TEXT NOT NULL PRIMARY KEY , " +

                            "JI_JobNumber TEXT NOT NULL , " +

                            "JI_ImgFilename TEXT NOT NULL , " +

                            "JI_ImgDeleted NUMERIC NOT NULL , " +

                            "JI_ImgUploaded NUMERIC NOT NULL , " +

                            "JI_Caption TEXT  , " +

                            "JD_JAID INTEGER  , " +

                            "JI_JATYPE INTEGER  )");

                //** ADD MORE HERE IF YOU WANT TO ADD INDEXES, TRIGGERS ETC.
                return;
            } else {
                // 2. TABLE EXISTS, SO FOR EACH COLUMN CHECK IF IT OK
                //TABLE DOES EXISTS SO LETS TRY TO CREATE ANY MISSING COLUMNS
                oCursor.close();
                // The cursor variable is reused. Setting it to null first means that if rawQuery
                // throws, the finally block does not close the already-closed lookup cursor.
                oCursor = null;
                oCursor = oDatabase.rawQuery("PRAGMA table_info(" + cJobImage_Table.kNAME_OF_TABLE + ")", null);
                if (oCursor != null && oCursor.getCount() > 0) {

                    // The checks follow the order of kALL_COLS. A new column needs its own check
                    // here as well as an entry in the CREATE TABLE text above.
                    mCreateColumnIfMissing(oDatabase, oCursor, cJobImage_Table.kNAME_OF_TABLE, cJobImage_Table.kNAME_OF_COL_Number,  cJobImage_Table.kTYPE_OF_COL_Number);

                    mCreateColumnIfMissing(oDatabase, oCursor, cJobImage_Table.kNAME_OF_TABLE, cJobImage_Table.kNAME_OF_COL_JobNumber,  cJobImage_Table.kTYPE_OF_COL_JobNumber);

                    mCreateColumnIfMissing(oDatabase, oCursor, cJobImage_Table.kNAME_OF_TABLE, cJobImage_Table.kNAME_OF_COL_ImgFilename,  cJobImage_Table.kTYPE_OF_COL_ImgFilename);

                    mCreateColumnIfMissing(oDatabase, oCursor, cJobImage_Table.kNAME_OF_TABLE, cJobImage_Table.kNAME_OF_COL_ImgDeleted,  cJobImage_Table.kTYPE_OF_COL_ImgDeleted);

                    mCreateColumnIfMissing(oDatabase, oCursor, cJobImage_Table.kNAME_OF_TABLE, cJobImage_Table.kNAME_OF_COL_ImgUploaded,  cJobImage_Table.kTYPE_OF_COL_ImgUploaded);

                    mCreateColumnIfMissing(oDatabase, oCursor, cJobImage_Table.kNAME_OF_TABLE, cJobImage_Table.kNAME_OF_COL_Caption,  cJobImage_Table.kTYPE_OF_COL_Caption);

                    mCreateColumnIfMissing(oDatabase, oCursor, cJobImage_Table.kNAME_OF_TABLE, cJobImage_Table.kNAME_OF_COL_JAID,  cJobImage_Table.kTYPE_OF_COL_JAID);

                    mCreateColumnIfMissing(oDatabase, oCursor, cJobImage_Table.kNAME_OF_TABLE, cJobImage_Table.kNAME_OF_COL_JATYPE,  cJobImage_Table.kTYPE_OF_COL_JATYPE);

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
