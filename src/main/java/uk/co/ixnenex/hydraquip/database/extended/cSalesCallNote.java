/*
 * Sales call note record that round-trips through JSON with short keys. ParseJSON fills fields
 * from an object and overwrites only the fields whose key is present; it also builds the customer
 * account and the image attachment list from the same object, and Deserialise wraps it for a raw
 * string. Serialise writes the fields back through writeJsonFields with the same keys, writes
 * dates in the ISO Z form that ParseJSON reads, and writes attachments as JSON text produced by
 * Gson.
 */
package uk.co.ixnenex.hydraquip.database.extended;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.database.aDatabaseTable;
import uk.co.ixnenex.hydraquip.processclasses.cSalesCallNoteAttachments;
import uk.co.ixnenex.hydraquip.webservice.cServerTime;

public class cSalesCallNote extends aDatabaseTable {
    //region Constants
    private static final String kJSON_KEY_SCNID = "scnid";
    /**
     * Short wire keys. Serialise and ParseJSON must use the same ones for a note to survive a
     * round trip.
     */
    private static final String kJSON_KEY_CCID = "ccid";
    private static final String kJSON_KEY_CONTACT_FIRST_NAME = "fn";
    private static final String kJSON_KEY_CONTACT_LAST_NAME = "ln";
    private static final String kJSON_KEY_POSITION = "ps";
    private static final String kJSON_KEY_SUMMARY = "s";
    private static final String kJSON_KEY_NOTES = "b";
    private static final String kJSON_KEY_WHEN = "w";
    private static final String kJSON_KEY_AUTHOR_FIRST_NAME = "afn";
    private static final String kJSON_KEY_AUTHOR_LAST_NAME = "aln";
    private static final String kJSON_KEY_SCHEDULED = "sch";
    private static final String kJSON_KEY_Attachments = "attachments";
    //endregion

    //region Properties
    public int SCNID = 0;
    /**
     * Built only when the incoming object carries cuid. When it is set, its cuid, acc and n are
     * written out with the note.
     */
    public cCustomerAccount CustomerAccount = null;
    /**
     * The numeric ids default to 0 and, unlike the text fields, are always written, even when they
     * are 0.
     */
    public int CCID = 0;
    public String ContactFirstName = null;
    public String ContactLastName = null;
    public String Posistion = null;
    public String Summary = null;
    public String Notes = null;
    public Date When = null;
    public String AuthorFirstName = null;
    public String AuthorLastName = null;
    public Date Scheduled = null;
    /**
     * Stays null until attachments are parsed; a null list writes no attachments key.
     */
    public ArrayList<cSalesCallNoteAttachments> ImageAttachments;
    //endregion

    //region ParseJSON(JSONObject)
    public void ParseJSON(JSONObject oJSONResult) throws JSONException, ParseException {
        // Each field changes only when its key is present, so parsing into an existing note keeps
        // the values for missing keys.
        if (oJSONResult.has(kJSON_KEY_SCNID))
            SCNID = oJSONResult.getInt(kJSON_KEY_SCNID);

        if (oJSONResult.has(kJSON_KEY_CCID))
            CCID = oJSONResult.getInt(kJSON_KEY_CCID);

        if (oJSONResult.has(kJSON_KEY_CONTACT_FIRST_NAME))
            ContactFirstName = oJSONResult.getString(kJSON_KEY_CONTACT_FIRST_NAME);

        if (oJSONResult.has(kJSON_KEY_CONTACT_LAST_NAME))
            ContactLastName = oJSONResult.getString(kJSON_KEY_CONTACT_LAST_NAME);

        if (oJSONResult.has(kJSON_KEY_POSITION))
            Posistion = oJSONResult.getString(kJSON_KEY_POSITION);

        if (oJSONResult.has(kJSON_KEY_SUMMARY))
            Summary = oJSONResult.getString(kJSON_KEY_SUMMARY);

        if (oJSONResult.has(kJSON_KEY_NOTES))
            Notes = oJSONResult.getString(kJSON_KEY_NOTES);

        // Dates go through cServerTime's ISO Z parser, the counterpart of the dateToString_ISO_Z
        // used in writeJsonFields.
        if (oJSONResult.has(kJSON_KEY_WHEN))
            When = cServerTime.stringToDate_ISO_Z(oJSONResult.getString(kJSON_KEY_WHEN));

        if (oJSONResult.has(kJSON_KEY_AUTHOR_FIRST_NAME))
            AuthorFirstName = oJSONResult.getString(kJSON_KEY_AUTHOR_FIRST_NAME);

        if (oJSONResult.has(kJSON_KEY_AUTHOR_LAST_NAME))
            AuthorLastName = oJSONResult.getString(kJSON_KEY_AUTHOR_LAST_NAME);

        if (oJSONResult.has(kJSON_KEY_SCHEDULED))
            Scheduled = cServerTime.stringToDate_ISO_Z(oJSONResult.getString(kJSON_KEY_SCHEDULED));

        // Customer fields sit in the same flat object as the note fields, so the whole object is
        // handed to the account parser.
        if (oJSONResult.has("cuid"))
        {
            CustomerAccount = new cCustomerAccount();
            CustomerAccount.ParseJSON(oJSONResult);
        }

        //region read images
        if (oJSONResult.has(kJSON_KEY_Attachments))
        {
            // The attachments value is read as JSON text and decoded by Gson; an empty string
            // leaves ImageAttachments unchanged.
            String strAttachments = oJSONResult.getString(kJSON_KEY_Attachments);
            if(strAttachments != null && !strAttachments.isEmpty()){
                // The TypeToken carries the generic element type cSalesCallNoteAttachments, which
                // a plain ArrayList class literal would lose, so Gson can build typed elements.
                Type oType = new TypeToken<ArrayList<cSalesCallNoteAttachments>>() {}.getType();
                Gson loGson = new GsonBuilder().create();
                ImageAttachments = loGson.fromJson(strAttachments, oType );
            }
        }
        //endregion
    }
    //endregion

    //region Deserialise
    public static cSalesCallNote Deserialise(String strJSON) throws JSONException, ParseException {
        // Null or empty input gives null rather than an empty note; malformed JSON throws
        // JSONException from the JSONObject constructor.
        if (TextUtils.isEmpty(strJSON))
            return null;

        JSONObject oJSONResult = new JSONObject(strJSON);
        cSalesCallNote oOut = new cSalesCallNote();
        oOut.ParseJSON(oJSONResult);
        return oOut;
    }
    //endregion

    //region Serialise
    public String Serialise() throws JSONException, ParseException {
        // Wraps the fields appended by writeJsonFields in braces to produce a single JSON object.
        StringBuilder oJSON = new StringBuilder();

        oJSON.append("{");

        writeJsonFields(oJSON);

        oJSON.append("}");

        return oJSON.toString();
    }
    //endregion

    //region writeJsonFields
    @Override
    public void writeJsonFields(StringBuilder sbJSON) {
        // Each helper returns the flag that the next call takes, so the helpers decide where
        // commas go as fields are appended.
        boolean blnNextItemRequiresComma = true;
        blnNextItemRequiresComma = mJsonFormatAttr(sbJSON, kJSON_KEY_SCNID, String.valueOf(SCNID), blnNextItemRequiresComma);

        // Account details are flattened into the note object under cuid, acc and n, which lets
        // ParseJSON see cuid and rebuild the account.
        if (CustomerAccount != null)
        {
            blnNextItemRequiresComma = mJsonFormatAttr(sbJSON, "cuid", String.valueOf(CustomerAccount.CUID), blnNextItemRequiresComma);
            blnNextItemRequiresComma = mJsonFormatStringAttr(sbJSON, "acc", CustomerAccount.AccountCode, blnNextItemRequiresComma);
            blnNextItemRequiresComma = mJsonFormatStringAttr(sbJSON, "n", CustomerAccount.Name, blnNextItemRequiresComma);
        }

        blnNextItemRequiresComma = mJsonFormatAttr(sbJSON, kJSON_KEY_CCID, String.valueOf(CCID), blnNextItemRequiresComma);

        // Null text fields are left out entirely rather than written as null, so running ParseJSON
        // on the result keeps the existing values for them.
        if (ContactFirstName != null)
            blnNextItemRequiresComma = mJsonFormatStringAttr(sbJSON, kJSON_KEY_CONTACT_FIRST_NAME, ContactFirstName, blnNextItemRequiresComma);

        if (ContactLastName != null)
            blnNextItemRequiresComma = mJsonFormatStringAttr(sbJSON, kJSON_KEY_CONTACT_LAST_NAME, ContactLastName, blnNextItemRequiresComma);

        if (Posistion != null)
            blnNextItemRequiresComma = mJsonFormatStringAttr(sbJSON, kJSON_KEY_POSITION, Posistion, blnNextItemRequiresComma);

        if (Summary != null)
            blnNextItemRequiresComma = mJsonFormatStringAttr(sbJSON, kJSON_KEY_SUMMARY, Summary, blnNextItemRequiresComma);

        if (Notes != null)
            blnNextItemRequiresComma = mJsonFormatStringAttr(sbJSON, kJSON_KEY_NOTES, Notes, blnNextItemRequiresComma);

        if (When != null)
            blnNextItemRequiresComma = mJsonFormatStringAttr(sbJSON, kJSON_KEY_WHEN, dateToString_ISO_Z(When), blnNextItemRequiresComma);

        if (AuthorFirstName != null)
            blnNextItemRequiresComma = mJsonFormatStringAttr(sbJSON, kJSON_KEY_AUTHOR_FIRST_NAME, AuthorFirstName, blnNextItemRequiresComma);

        if (AuthorLastName != null)
            blnNextItemRequiresComma = mJsonFormatStringAttr(sbJSON, kJSON_KEY_AUTHOR_LAST_NAME, AuthorLastName, blnNextItemRequiresComma);

        if (Scheduled != null)
            blnNextItemRequiresComma = mJsonFormatStringAttr(sbJSON, kJSON_KEY_SCHEDULED, dateToString_ISO_Z(Scheduled), blnNextItemRequiresComma);

        // The list is encoded by Gson and written as a text value, which matches ParseJSON reading
        // the attachments key as a string before decoding it.
        if(ImageAttachments != null){
            Type oType = new TypeToken<ArrayList<cSalesCallNoteAttachments>>() {}.getType();
            Gson loGson = new GsonBuilder().create();
            String strJSON = loGson.toJson(ImageAttachments, oType);
            blnNextItemRequiresComma = mJsonFormatStringAttr(sbJSON, kJSON_KEY_Attachments, strJSON, blnNextItemRequiresComma);
        }
    }
    //endregion
}
