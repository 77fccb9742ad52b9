/*
 * Holds one alert record as public fields, writes it out as JSON object text, and reads it back
 * from an org.json JSONObject, using the kNAME_OF_FLD_ constants as keys. toJSON wraps
 * writeJsonFields in braces. writeJsonFields passes a first-field flag through the static helpers,
 * so every attribute after the first is preceded by a comma. The helpers build each pair with
 * String.format and escape backslashes and double quotes in names and string values.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.database.Cursor;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class cEngineerAlert {
    public static final String kNAME_OF_FLD_IsDeleted = "IsDeleted";
    public static final String kNAME_OF_FLD_IsEnabled = "IsEnabled";
    public static final String kNAME_OF_FLD_EAID = "EAID";
    public static final String kNAME_OF_FLD_RepeatCount = "RepeatCount";
    public static final String kNAME_OF_FLD_Message = "Message";

    public boolean IsDeleted;
    public boolean IsEnabled;
    public int EAID;
    public int RepeatCount;
    public String Message;

    public cEngineerAlert() {
        this.IsDeleted = false;
        this.IsEnabled = false;

        // These defaults stay in place for any key that readJsonFields does not find, so such a
        // record reads back -1, false and null.
        this.EAID = -1;
        this.RepeatCount = -1;
        this.Message = null;
    }

    public cEngineerAlert(Cursor oCursor) throws ParseException {
        this();

    }

    public String toJSON() {
        StringBuilder sbJSON = new StringBuilder();
        this.writeJsonObject(sbJSON);
        return sbJSON.toString();
    }

    /**
     * Appends to the caller's builder rather than returning a string, so this object can be
     * written into a larger JSON text held in the same builder.
     */
    public void writeJsonObject(StringBuilder sbJSON) {
        sbJSON.append("{");
        // now the attributes..
        this.writeJsonFields(sbJSON);
        sbJSON.append("}");
    }

    public void writeJsonFields(StringBuilder sbJSON) {
        boolean blnIsFirst;
        blnIsFirst = true;
        // For example, with IsDeleted false, IsEnabled true, EAID 7, RepeatCount -1 and Message
        // null, this produces "IsDeleted":false,"IsEnabled":true,"EAID":7,"RepeatCount":-1 with no
        // trailing comma.
        blnIsFirst = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_IsDeleted, String.valueOf(this.IsDeleted), blnIsFirst);

        blnIsFirst = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_IsEnabled, String.valueOf(this.IsEnabled), blnIsFirst);
        blnIsFirst = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_EAID, String.valueOf(this.EAID), blnIsFirst);
        blnIsFirst = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_RepeatCount, String.valueOf(this.RepeatCount), blnIsFirst);
        // When Message is null its key is left out entirely rather than written as null. Reading
        // that text back therefore leaves Message unchanged.
        if (this.Message != null)
            mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_Message, this.Message, blnIsFirst);
    }

    /**
     * Only keys that are present overwrite fields. A value of the wrong type makes the org.json
     * getter throw JSONException.
     */
    public void readJsonFields(JSONObject oEntity) throws JSONException, ParseException {
        if (oEntity.has(kNAME_OF_FLD_IsDeleted)) this.IsDeleted = oEntity.getBoolean(kNAME_OF_FLD_IsDeleted);
        if (oEntity.has(kNAME_OF_FLD_IsEnabled)) this.IsEnabled = oEntity.getBoolean(kNAME_OF_FLD_IsEnabled);
        if (oEntity.has(kNAME_OF_FLD_EAID)) this.EAID = oEntity.getInt(kNAME_OF_FLD_EAID);
        if (oEntity.has(kNAME_OF_FLD_RepeatCount)) this.RepeatCount = oEntity.getInt(kNAME_OF_FLD_RepeatCount);
        if (oEntity.has(kNAME_OF_FLD_Message)) this.Message = oEntity.getString(kNAME_OF_FLD_Message);
    }

    /**
     * The second %s is inserted unquoted, so the value passed in must already be a valid JSON
     * literal such as true or 7.
     */
    protected static final String kJSON_FORMAT_NONSTRING_ATTR = "\"%s\":%s";
    protected static final String kJSON_FORMAT_STRING = "\"%s\"";
    protected static final String kJSON_FORMAT_NULL = "null";
    protected static final String kJSON_FORMAT_COMMA = ",";

    protected static boolean mJsonFormatAttr(StringBuilder sbJSON, String strName, String strValue, boolean blnIsFirst) {
        if (!blnIsFirst) sbJSON.append(kJSON_FORMAT_COMMA);

        // append the data..
        sbJSON.append(String.format(kJSON_FORMAT_NONSTRING_ATTR, mJsonEscapeString(strName), strValue));

        // Always returns false. Callers store the result as the new first-field flag, so only the
        // first call omits the comma.
        return false;
    }

    protected static boolean mJsonFormatStringAttr(StringBuilder sbJSON, String strName, String strValue, boolean blnIsFirst) {
        // The value is escaped and then wrapped in double quotes, so "a\"b" is written for the
        // input a"b.
        return mJsonFormatAttr(sbJSON, strName, String.format(kJSON_FORMAT_STRING, mJsonEscapeString(strValue)), blnIsFirst);
    }

    protected static boolean mJsonFormatAttrNULL(StringBuilder sbJSON, String strName, boolean blnIsFirst) {
        return mJsonFormatAttr(sbJSON, strName, kJSON_FORMAT_NULL, blnIsFirst);
    }

    // escape backslashes and double quotes for use within a JSON string.
    static String mJsonEscapeString(String strValue) {
        String strSearch, strReplace;

        // Backslashes must be doubled before quotes are escaped. In the other order, the backslash
        // added in front of each quote would itself be doubled.
        strSearch = "\\";               // backslash character
        strReplace = "\\\\";            // one backslash character within a string will always look like this - "\\"
        strValue = strValue.replace(strSearch, strReplace);

        strSearch = "\"";               // double quote character
        strReplace = "\\\"";            // backslash followed by a double quote
        strValue = strValue.replace(strSearch, strReplace);

        return strValue;
    }


}
