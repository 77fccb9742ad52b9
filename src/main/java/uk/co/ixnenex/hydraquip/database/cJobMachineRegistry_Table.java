/*
 * Maps one row of a SQLite table that pairs an integer MRID with a job-number string onto an
 * object with three public fields. It moves that row between SQLite (directly or through a
 * ContentResolver at kCONTENT_URI), Android Cursors, XML (written with XmlSerializer, read through
 * SAX-style callbacks) and JSON. LocalID is the primary key, and -1 marks an object with no stored
 * row. Saving tries an update by LocalID first, falls back to an insert, and copies the new row id
 * into LocalID. Loads read cursors through loadFromCursor and close them, and CreateTableIfMissing
 * builds the table or adds missing columns.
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
 * One instance holds one row; the SAX-style startElement/endElement callbacks below let an XML
 * reader fill it field by field.
 */
public class cJobMachineRegistry_Table extends aDatabaseTable implements I_XMLElement
{
    private final static String TAG = "cJobMachineRegistry_Table";
    /**
     * Used both as the SQL table name and, appended to kBASE_URI, as the last segment of the
     * content URI.
     */
    public final static String kNAME_OF_TABLE="tbl_JR_JobMachineRegistry";
    public final static String kNAME_OF_OBJECT="JobMachineRegistry";
    public static final Uri kCONTENT_URI = Uri.withAppendedPath(kBASE_URI, kNAME_OF_TABLE);
    /**
     * Each field has two names: the COL name is the SQLite column, and the FLD name is the key
     * used in XML attributes, XML child elements and JSON.
     */
    public final static String kNAME_OF_COL_LocalID="_id";public final static String kNAME_OF_FLD_LocalID="LocalID";
    public final static String kNAME_OF_COL_MRID="JR_MRID";public final static String kNAME_OF_FLD_MRID="MRID";
    public final static String kNAME_OF_COL_JobNumber="JR_JobNumber";public final static String kNAME_OF_FLD_JobNumber="JobNumber";
    /**
     * These types are used only when the table is created or a missing column is added.
     */
    private final static String kTYPE_OF_COL_LocalID="INTEGER";
    private final static String kTYPE_OF_COL_MRID="INTEGER";
    private final static String kTYPE_OF_COL_JobNumber="TEXT";
    public final static String kXML_ELEMENT_NAME = "JobMachineRegistry";
    public final static String kXML_GROUP_ELEMENT_NAME="JobMachineRegistrys";

    /**
     * -1 means no stored row yet; the SQLiteDatabase save skips its update step for this value and
     * goes straight to insert.
     */
    public int LocalID=-1;
    public int MRID=-1;
    /**
     * A null JobNumber is written as "" in XML, as SQL NULL in ContentValues, and left out
     * entirely in JSON.
     */
    public String JobNumber=null;



    public String getTableName(){return kNAME_OF_TABLE;}
    public String getPkName(){return kNAME_OF_COL_LocalID;}
    public String getPkType(){return kTYPE_OF_COL_LocalID;}
    public String getPkId(){return String.valueOf(LocalID);}

    public cJobMachineRegistry_Table(){
    }

    /**
     * Reads the cursor's current row, so the caller must have positioned the cursor on a row
     * first.
     */
    public cJobMachineRegistry_Table(Cursor oCursor) throws ParseException {
        this();
        loadFromCursor(oCursor);
    }

    /**
     * Writes one empty element carrying all three fields as attributes, e.g. LocalID 5, MRID 12
     * and JobNumber null give JobMachineRegistry with LocalID="5", MRID="12", JobNumber="".
     * Reading that back through startElement yields "" rather than null.
     */
    public void Serialize(XmlSerializer oXmlSerializer) throws IllegalArgumentException, IllegalStateException, IOException {
        oXmlSerializer.startTag("", kXML_ELEMENT_NAME);
        oXmlSerializer.attribute("", kNAME_OF_FLD_LocalID, String.valueOf(this.LocalID));
        oXmlSerializer.attribute("", kNAME_OF_FLD_MRID, String.valueOf(this.MRID));
        if(this.JobNumber==null){
            oXmlSerializer.attribute("", kNAME_OF_FLD_JobNumber, "");}
        else{
            oXmlSerializer.attribute("", kNAME_OF_FLD_JobNumber, this.JobNumber);}
        oXmlSerializer.endTag("", kXML_ELEMENT_NAME);
    }


    /**
     * Reacts only to this object's own element name, compared case-insensitively; an absent
     * attribute leaves its field unchanged, and a non-numeric LocalID or MRID makes
     * Integer.parseInt throw NumberFormatException.
     */
    public void startElement (String uri, String localName, String qName, Attributes attributes) throws SAXException, ParseException {
        if( localName.equalsIgnoreCase(kXML_ELEMENT_NAME) ){

            if( attributes.getValue(kNAME_OF_FLD_LocalID)!=null ){   this.LocalID = Integer.parseInt(attributes.getValue(kNAME_OF_FLD_LocalID));}
            if( attributes.getValue(kNAME_OF_FLD_MRID)!=null ){   this.MRID = Integer.parseInt(attributes.getValue(kNAME_OF_FLD_MRID));}
            if( attributes.getValue(kNAME_OF_FLD_JobNumber)!=null ){   this.JobNumber = attributes.getValue(kNAME_OF_FLD_JobNumber);}
        } }

    public void endElement (String uri, String localName, String qName) throws SAXException, ParseException {
    }


    /**
     * Handles the child-element form, where each field is its own element with text content; empty
     * text is skipped so the field keeps its value, and the closing tag of the record element
     * itself is ignored.
     */
    public void endElement(String uri, String localName, String qName, String strValue) throws SAXException, ParseException {
        if( !(localName.equalsIgnoreCase(kXML_ELEMENT_NAME)) ){
            if(!TextUtils.isEmpty(strValue)){
                if(localName.equalsIgnoreCase(kNAME_OF_FLD_LocalID)){
                    this.LocalID = Integer.parseInt(strValue);
                }
                if(localName.equalsIgnoreCase(kNAME_OF_FLD_MRID)){
                    this.MRID = Integer.parseInt(strValue);
                }
                if(localName.equalsIgnoreCase(kNAME_OF_FLD_JobNumber)){
                    this.JobNumber=strValue;
                }
            } }
    }


    public void characters(char[] ch, int start, int length) throws SAXException {
    }

    /**
     * A column is read only if it is in the cursor's projection and not NULL; otherwise the field
     * is reset to -1 or null, so a cursor with fewer columns clears the others rather than keeping
     * old values.
     */
    public void loadFromCursor(Cursor oCursor) throws ParseException {
        if(oCursor.getColumnIndex(kNAME_OF_COL_LocalID)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_LocalID))){
            this.LocalID=oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_LocalID));}else{this.LocalID=-1;}
        if(oCursor.getColumnIndex(kNAME_OF_COL_MRID)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_MRID))){
            this.MRID=oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_MRID));}else{this.MRID=-1;}
        if(oCursor.getColumnIndex(kNAME_OF_COL_JobNumber)!=-1 && !oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_JobNumber))){
            this.JobNumber=oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_JobNumber));}else{this.JobNumber=null;}
    }


    /**
     * Updates the row matching LocalID, or inserts when nothing was updated, either because
     * LocalID is -1 or because that row no longer exists. Example: LocalID 7 with row 7 deleted
     * gives 0 rows updated, then the insert returns the new id, say 12, so LocalID becomes 12 and
     * the result is true. SQLiteDatabase.insert returns -1 on failure, which sets LocalID back to
     * -1 and returns false.
     */
    protected boolean saveToDatabase(SQLiteDatabase oDatabase){
        ContentValues oValues = toContentValues();
        int intRowsUpdated=0;
        if (this.LocalID!=-1) {
            intRowsUpdated = oDatabase.updateWithOnConflict(kNAME_OF_TABLE, oValues, kNAME_OF_COL_LocalID+"=?", new String[]{String.valueOf(this.LocalID)},SQLiteDatabase.CONFLICT_IGNORE);
        }
        if (intRowsUpdated < 1) {
            this.LocalID= (int) oDatabase.insert(kNAME_OF_TABLE, null, oValues);
            if (this.LocalID>0) {return true;}else{
                return false;
            }}else{
            return true;
        }
    }

    public boolean saveToDatabase(ContentResolver oContentResolver){
        ContentValues oValues = toContentValues();
        // Unlike the SQLiteDatabase variant, this always tries an update, even when LocalID is -1.
        // The inserted row's id is copied back into LocalID.
        int intRowsUpdated = oContentResolver.update(kCONTENT_URI, oValues, kNAME_OF_COL_LocalID + "=?", new String[]{String.valueOf(this.LocalID)});
        if(intRowsUpdated < 1){
            Uri oNewRowUri = oContentResolver.insert(kCONTENT_URI, oValues);
            if (oNewRowUri != null){this.LocalID = (int) ContentUris.parseId(oNewRowUri); return true;} else{
                return false;}}else{
            return true;
        }
    }

    /**
     * LocalID is left out, so an insert lets SQLite assign the key and an update never changes it.
     */
    protected ContentValues toContentValues() {
        ContentValues oValues = new ContentValues();
        oValues.put(kNAME_OF_COL_MRID, this.MRID);
        if(this.JobNumber==null){oValues.putNull(kNAME_OF_COL_JobNumber);}
        else {
            oValues.put(kNAME_OF_COL_JobNumber, this.JobNumber);
        }
        return oValues;
    }

    /**
     * Deletes by LocalID and reports whether any row matched; LocalID -1 matches nothing and gives
     * false. The object's fields, including LocalID, are left as they are.
     */
    protected boolean deleteFromDatabase(SQLiteDatabase oDatabase){
        int intRowsUpdated = oDatabase.delete(kNAME_OF_TABLE, kNAME_OF_COL_LocalID+"=?", new String[]{String.valueOf(this.LocalID)});
        if (intRowsUpdated > 0) {return true;}else{
            return false;
        }
    }

    public boolean deleteFromDatabase(ContentResolver oContentResolver){
        int intRowsUpdated = oContentResolver.delete(kCONTENT_URI, kNAME_OF_COL_LocalID+"=?", new String[]{String.valueOf(this.LocalID)});
        if (intRowsUpdated > 0) {return true;}else{
            return false;
        }
    }

    /**
     * Looks up the row for the current LocalID; see the Cursor overload for the result rules.
     */
    protected boolean loadFromDatabase(SQLiteDatabase oDatabase) throws ParseException{
        Cursor oCursor = oDatabase.query(kNAME_OF_TABLE, null, kNAME_OF_COL_LocalID+"=?", new String[]{String.valueOf(this.LocalID)}, null, null, null);
        return loadFromDatabase(oCursor);
    }



    public boolean loadFromDatabase(ContentResolver oContentResolver) throws ParseException{
        Cursor oCursor = oContentResolver.query(kCONTENT_URI, null, kNAME_OF_COL_LocalID+"=?", new String[]{String.valueOf(this.LocalID)}, null);
        return loadFromDatabase(oCursor);
    }

    /**
     * LocalID is set before the query, so the object carries the requested id even when no row is
     * found and false is returned.
     */
    public boolean loadFromDatabase(int intLocalID,ContentResolver oContentResolver) throws ParseException{
        this.LocalID=intLocalID;
        Cursor oCursor = oContentResolver.query(kCONTENT_URI, null, kNAME_OF_COL_LocalID+"=?", new String[]{String.valueOf(intLocalID)}, kNAME_OF_COL_LocalID + " ASC");
        return loadFromDatabase(oCursor);
    }

    /**
     * Closes the cursor in every case, including when loadFromCursor throws. A null or empty
     * cursor gives false and leaves the fields unchanged; otherwise only the first row is read.
     */
    protected boolean loadFromDatabase(Cursor oCursor) throws ParseException{
        boolean isDataReady = false;
        try{
            if (oCursor!=null && oCursor.getCount() != 0) {
                oCursor.moveToFirst();
                if(!oCursor.isAfterLast()){loadFromCursor(oCursor);isDataReady=true;}}
        } finally{
            if (oCursor != null){oCursor.close();}
        }
        return isDataReady;}


    public String[] getAllColumns(){
        return kALL_COLS;
    }

    /**
     * Lists the columns in declaration order; getAllColumns returns this same static array, not a
     * copy.
     */
    protected static final String[] kALL_COLS = {
            kNAME_OF_COL_LocalID,
            kNAME_OF_COL_MRID,
            kNAME_OF_COL_JobNumber,
    };

    /**
     * Threads a first-field flag through the helpers, passing each one's returned flag to the
     * next. LocalID and MRID are always written, even when -1, while JobNumber is omitted when
     * null.
     */
    @Override
    public void writeJsonFields(StringBuilder sbJSON)  {
        boolean blnFirstField = true;
        blnFirstField = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_LocalID, String.valueOf(this.LocalID),blnFirstField );
        blnFirstField = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_MRID, String.valueOf(this.MRID),blnFirstField );

        if(this.JobNumber!=null){blnFirstField = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_JobNumber, this.JobNumber,blnFirstField );}
    }

    /**
     * Keys that are absent leave their fields unchanged; getInt on a value that is not a number
     * throws JSONException.
     */
    @Override
    protected void readJsonFields(JSONObject oEntity) throws JSONException, ParseException {
        if(oEntity.has(kNAME_OF_FLD_LocalID))
            this.LocalID = oEntity.getInt(kNAME_OF_FLD_LocalID);
        if(oEntity.has(kNAME_OF_FLD_MRID))
            this.MRID = oEntity.getInt(kNAME_OF_FLD_MRID);
        if(oEntity.has(kNAME_OF_FLD_JobNumber))
            this.JobNumber = oEntity.getString(kNAME_OF_FLD_JobNumber);
    }

    /**
     * Returns null when no row has this id, whereas the instance loadFromDatabase methods return
     * false and keep the object.
     */
    public static cJobMachineRegistry_Table LoadByPKID(int intLocalID,SQLiteDatabase oDatabase) throws ParseException {
        Cursor oCursor = oDatabase.query(kNAME_OF_TABLE, null, kNAME_OF_COL_LocalID + "=?", new String[]{String.valueOf(intLocalID)}, null, null, kNAME_OF_COL_LocalID + " ASC");
        return mLoadByPKID(oCursor);
    }

    public static cJobMachineRegistry_Table LoadByPKID(int intLocalID,ContentResolver oContentResolver) throws ParseException {
        Cursor oCursor = oContentResolver.query(kCONTENT_URI, null, kNAME_OF_COL_LocalID + "=?", new String[]{String.valueOf(intLocalID)}, kNAME_OF_COL_LocalID + " ASC");
        return mLoadByPKID(oCursor);
    }

    /**
     * Builds an item from the first row only; since the queries filter on the primary key, at most
     * one row can match.
     */
    private static cJobMachineRegistry_Table mLoadByPKID(Cursor oCursor) throws ParseException {
        cJobMachineRegistry_Table oItem = null;
        try {
            oCursor.moveToFirst();
            if (!oCursor.isAfterLast()) {
                oItem = new cJobMachineRegistry_Table();
                oItem.loadFromCursor(oCursor);
            }
            oCursor.close();
        }
        finally {
            if (oCursor != null)
            {
                oCursor.close();
            }
        }
        return oItem;
    }

    /**
     * Returns every row ordered by LocalID ascending, typed as the base class so callers cast each
     * element back.
     */
    public static ArrayList<aDatabaseTable> LoadAll(SQLiteDatabase oDatabase) throws ParseException {
        Cursor oCursor = oDatabase.query(kNAME_OF_TABLE, null, null, null, null, null, kNAME_OF_COL_LocalID + " ASC");
        return LoadAll(oCursor);
    }

    public static ArrayList<aDatabaseTable> LoadAll(ContentResolver oContentResolver) throws ParseException {
        Cursor oCursor = oContentResolver.query(kCONTENT_URI, null, null, null,  kNAME_OF_COL_LocalID + " ASC");
        return LoadAll(oCursor);
    }

    /**
     * An empty cursor gives an empty list, not null: moveToFirst fails, isAfterLast is then true,
     * and the loop body never runs.
     */
    public static ArrayList<aDatabaseTable> LoadAll(Cursor oCursor) throws ParseException {
        ArrayList<aDatabaseTable> oTableObjects = null;
        try {
            oTableObjects = new ArrayList<>();
            oCursor.moveToFirst();
            while (!oCursor.isAfterLast()) {
                cJobMachineRegistry_Table oItem = new cJobMachineRegistry_Table();
                oItem.loadFromCursor(oCursor);
                oTableObjects.add(oItem);
                oCursor.moveToNext();
            }
            oCursor.close();
        }
        finally {
            if (oCursor != null)
            {
                oCursor.close();
            }
        }
        return oTableObjects;
    }

    protected static void CreateTableIfMissing(SQLiteDatabase oDatabase){
        Cursor oCursorTableExist = null;
        try{
            oCursorTableExist = oDatabase.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE type='table' AND tbl_name = ?", new String[]{kNAME_OF_TABLE});
            if (oCursorTableExist == null || oCursorTableExist.getCount() == 0) {
                Log.d(TAG, "Table does not exist");
                // The lookup cursor is closed and nulled before the CREATE, so the outer finally
                // does not try to close it again.
                if (oCursorTableExist != null) {oCursorTableExist.close();} oCursorTableExist = null;
                oDatabase.execSQL("CREATE TABLE "+kNAME_OF_TABLE +
                        " ("+kNAME_OF_COL_LocalID+" "+kTYPE_OF_COL_LocalID+" NOT NULL PRIMARY KEY" +
                        " , "+kNAME_OF_COL_MRID+" "+kTYPE_OF_COL_MRID+" NOT NULL" +
                        " , "+kNAME_OF_COL_JobNumber+" "+kTYPE_OF_COL_JobNumber+" NOT NULL"+
                        " )");
            }else {
                oCursorTableExist.close();oCursorTableExist=null;

                oCursorTableExist = oDatabase.rawQuery("PRAGMA table_info(" + kNAME_OF_TABLE + ")", null);
                if (oCursorTableExist != null && oCursorTableExist.getCount() > 0) {
                    try {
                        mCreateColumnIfMissing(oDatabase, oCursorTableExist, kNAME_OF_TABLE, kNAME_OF_COL_LocalID, kTYPE_OF_COL_LocalID);
                        mCreateColumnIfMissing(oDatabase, oCursorTableExist, kNAME_OF_TABLE, kNAME_OF_COL_MRID, kTYPE_OF_COL_MRID);
                        mCreateColumnIfMissing(oDatabase, oCursorTableExist, kNAME_OF_TABLE, kNAME_OF_COL_JobNumber, kTYPE_OF_COL_JobNumber);

                    } finally {
                        if (oCursorTableExist != null) {
                            oCursorTableExist.close();
                            oCursorTableExist = null;
                        }
                    }
                }
            }
        }finally {
            if (oCursorTableExist != null) {
                oCursorTableExist.close();
                oCursorTableExist = null;
            }
        }
    }
}
