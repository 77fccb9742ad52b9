package uk.co.ixnenex.hydraquip.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.webservice.cServerTime;

/**
 * Base for table classes that map one SQLite table and build their own JSON text by hand;
 * subclasses override getAllColumns, writeJsonFields and readJsonFields, whose defaults return
 * null or do nothing.
 */
public abstract class aDatabaseTable {

    /**
     * Format strings for hand-built JSON: a quoted string, a "name":value pair whose value is
     * inserted as given, the null literal and the separator.
     */
    protected static final String kJSON_FORMAT_STRING = "\"%s\"";
    protected static final String kJSON_FORMAT_NONSTRING_ATTR = "\"%s\":%s";
    protected static final String kJSON_FORMAT_NULL = "null";
    protected static final String kJSON_FORMAT_COMMA = ",";

    /**
     * Selects SQLite's implicit rowid under the alias _id, the column name that Android cursor
     * adapters expect.
     */
    protected static final String kROWID_AS_ID="rowid _id";
    protected static final String kEMPTY_DECIMAL_STRING="0";

    public static final String kAUTHORITY = "uk.co.ixnenex.hydraquip.workflow";

    /**
     * The base content:// style URL for the provider
     */
    public static final Uri kBASE_URI = Uri.parse("content://" + kAUTHORITY);

    /**
     * All-zero UUID and epoch date written out as text, used as placeholder values rather than
     * null.
     */
    public static final String kEMPTY_UUID_STRING ="00000000-0000-0000-0000-000000000000";
    protected static final String kEMPTY_DATE="1970-01-01T00:00:00Z";

    /**
     * Bound by name through the ? placeholder, so the table name is passed as an argument and not
     * concatenated.
     */
    protected static final String kQUERY_TABLE_EXISTS="SELECT DISTINCT tbl_name FROM sqlite_master WHERE type='table' AND tbl_name = ?";

    private static final String kISO_DATE_FORMAT_Z = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String kSQLite_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Returns null unless a subclass overrides it, so callers must handle a null column list.
     */
    public String[] getAllColumns() {
        return null;
    }

    /**
     * Table name, primary key column, its SQL type and the key value of this row. Subclasses that
     * map a table override them; the defaults return null.
     */
    public String getTableName() {
        return null;
    }

    public String getPkName() {
        return null;
    }

    public String getPkType() {
        return null;
    }

    public String getPkId() {
        return null;
    }

    /**
     * Row mapping, camelCase generation. The defaults read and write nothing and report false, so
     * a subclass that implements only one generation (or neither) still compiles and runs.
     */
    public void loadFromCursor(Cursor oCursor) throws ParseException {
    }

    protected boolean loadFromDatabase(SQLiteDatabase oDatabase) throws ParseException {
        return false;
    }

    public boolean loadFromDatabase(ContentResolver oContentResolver) throws ParseException {
        return false;
    }

    protected boolean loadFromDatabase(Cursor oCursor) throws ParseException {
        return false;
    }

    protected boolean saveToDatabase(SQLiteDatabase oDatabase) {
        return false;
    }

    public boolean saveToDatabase(ContentResolver oContentResolver) {
        return false;
    }

    protected ContentValues toContentValues() {
        return new ContentValues();
    }

    protected boolean deleteFromDatabase(SQLiteDatabase oDatabase) {
        return false;
    }

    public boolean deleteFromDatabase(ContentResolver oContentResolver) {
        return false;
    }

    /**
     * Row mapping, PascalCase generation (the older table classes), with the same defaults.
     */
    protected boolean SaveToDatabase(SQLiteDatabase oDatabase) {
        return false;
    }

    public boolean SaveToDatabase(ContentResolver oContentResolver) {
        return false;
    }

    protected ContentValues ToContentValues() {
        return new ContentValues();
    }

    protected boolean DeleteFromDatabase(SQLiteDatabase oDatabase) {
        return false;
    }

    public boolean DeleteFromDatabase(ContentResolver oContentResolver) {
        return false;
    }

    protected boolean LoadFromDatabase(SQLiteDatabase oDatabase) throws ParseException {
        return false;
    }

    public boolean LoadFromDatabase(ContentResolver oContentResolver) throws ParseException {
        return false;
    }

    public String toJSON() {
        StringBuilder sbReturn = new StringBuilder();
        writeJsonObject(sbReturn);
        return sbReturn.toString();
    }

    public void writeJsonFields(StringBuilder sbJSON) {

    }

    /**
     * Writes the braces around whatever the subclass emits; with the default writeJsonFields the
     * result is "{}".
     */
    public void writeJsonObject(StringBuilder sbJSON) {
        sbJSON.append("{");
        writeJsonFields(sbJSON);
        sbJSON.append("}");
    }

    protected void readJsonFields(JSONObject oJSON) throws JSONException, ParseException {
    }

    public void fromJSON(JSONObject oJSON) throws JSONException, ParseException {
        readJsonFields(oJSON);
    }

    /**
     * Each call builds its own formatter because SimpleDateFormat is not thread-safe; UTC plus a
     * literal Z gives, for example, 1970-01-01T00:00:00Z for the epoch.
     */
    public static String dateToString_ISO_Z(Date dtmDate) {
        SimpleDateFormat oFormat = new SimpleDateFormat(kISO_DATE_FORMAT_Z, Locale.UK);
        oFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return oFormat.format(dtmDate);
    }


    String mDateToStringISO_Z(Date dtmDate) throws ParseException {
        return cServerTime.dateToString_ISO_Z(dtmDate);
    }

    /**
     * Same UTC instant written in SQLite's space-separated text form, so the epoch becomes
     * 1970-01-01 00:00:00.
     */
    public static String dateToString_SQL(Date dtmDate) {
        SimpleDateFormat oFormat = new SimpleDateFormat(kSQLite_DATE_FORMAT, Locale.UK);
        oFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return oFormat.format(dtmDate);
    }

    /**
     * Parses text as UTC with no zone suffix; throws ParseException if the prefix does not match
     * the pattern.
     */
    public static Date stringToDate_SQL(String strDate) throws ParseException {
        SimpleDateFormat oFormat = new SimpleDateFormat(kSQLite_DATE_FORMAT, Locale.UK);
        oFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return oFormat.parse(strDate);
    }

    public static Date stringToDate_ISO_Z(String strDate) throws ParseException {
        SimpleDateFormat oFormat = new SimpleDateFormat(kISO_DATE_FORMAT_Z, Locale.UK);
        oFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return oFormat.parse(strDate);
    }


    /**
     * Appends a comma before every pair except the first and always returns false, so callers pass
     * the result back in as isFirst for the next call. The value is inserted unquoted and
     * unescaped.
     */
    protected static boolean mJsonFormatAttr(StringBuilder sbJSON, String strElement, String strValue, boolean isFirst) {
        if (!isFirst) {
            sbJSON.append(kJSON_FORMAT_COMMA);
        }
        sbJSON.append(String.format(kJSON_FORMAT_NONSTRING_ATTR, mJsonEscapeString(strElement), strValue));
        return false;
    }

    /**
     * Quotes and escapes the value before delegating; a null value throws a NullPointerException
     * inside mJsonEscapeString.
     */
    protected static boolean mJsonFormatStringAttr(StringBuilder sbJSON, String strElement, String strValue, boolean isFirst) {
        return mJsonFormatAttr(sbJSON, strElement, String.format(kJSON_FORMAT_STRING, mJsonEscapeString(strValue)), isFirst);
    }

    protected static boolean mJsonFormatAttrNULL(StringBuilder sbJSON, String strElement, boolean isFirst) {
        return mJsonFormatAttr(sbJSON, strElement, kJSON_FORMAT_NULL, isFirst);
    }

    /**
     * Escapes only backslash and double quote, with backslash done first so the quotes' added
     * backslashes are not doubled; control characters pass through unchanged.
     */
    static String mJsonEscapeString(String strValue) {
        return strValue.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    String mDateToString(Date dtmDate) throws ParseException {
        return cServerTime.dateToString_ISO_WS(dtmDate);
    }

    Date mStringToDate(String strDate) throws ParseException {
        return cServerTime.stringToDate_ISO_WS(strDate);
    }

    Date mStringToDateISO_Z(String strDate) throws ParseException {
        return cServerTime.stringToDate_ISO_WS(strDate);
    }




    /**
     * Helper method to create a specified Column in a specified Table if required.
     * Following SQLite's only ALTER statement, this method does the following:
     * <p/>
     * 1. get a cursor pointing at the structure information of the table.
     * 2. check each field name to see if the named column exists.
     * 3. if the column does not exist, add it as a nullable column.
     *
     * @param oDatabase         Database Object.
     * @param oCursor           A cursor pointing at the result of "PRAGMA table_info".
     * @param strNameOfTable    The Name of the table to which a column should be added, if required.
     * @param strNameOfColumn   The Name of the column to be created in the table, if it doesn't exist.
     * @param strTypeOfColumn   The Data-Type of the column to be created in the table, if it doesn't exist.
     */
    protected static void mCreateColumnIfMissing(SQLiteDatabase oDatabase, Cursor oCursor, String strNameOfTable, String strNameOfColumn, String strTypeOfColumn) {
        String strDML;

        // If the cursor result has no content, return immediately.
        if (!oCursor.moveToFirst())
            return;

        // Otherwise, iterate through the field names of the table.
        while (!oCursor.isAfterLast()) {
            // If a field with the specified column name is found
            if (oCursor.getColumnIndex("name") > -1 && oCursor.getString(oCursor.getColumnIndex("name")).equalsIgnoreCase(strNameOfColumn))
                // return normally without any action.
                return;
            else
                // otherwise, check again.
                oCursor.moveToNext();
        }

        // If execution reaches this point, then local schema needs to be updated.
        // Create the DML to add a nullable column.
        strDML = "ALTER TABLE " + strNameOfTable + " ADD COLUMN " + strNameOfColumn + " " + strTypeOfColumn + " NULL";
        // Execute this SQL ALTER statement against the Database.
        oDatabase.execSQL(strDML);
    }




}
