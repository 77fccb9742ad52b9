/*
 * Holds a customer account (numeric id, account code and name) and converts it to and from compact
 * JSON that uses short keys. Deserialise builds an instance from a string through ParseJSON, and
 * Serialise wraps the output of writeJsonFields in braces.
 */
package uk.co.ixnenex.hydraquip.database.extended;

import android.text.TextUtils;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.database.aDatabaseTable;

public class cCustomerAccount extends aDatabaseTable
{
	public static final String kJSON_KEY_CUID = "cuid";
	public static final String kJSON_KEY_ACCOUNT_CODE = "acc";
	public static final String kJSON_KEY_CUSTOMER_NAME = "n";
	
	public int CUID = 0;
	public String AccountCode = null;
	public String Name = null;
	
	public void ParseJSON(JSONObject oJSONResult) throws JSONException
	{
		JSONObject oJSON = oJSONResult;
		
		// Each key is optional, and an absent key leaves the field at its default of 0 or null.
		if (oJSON.has(kJSON_KEY_CUID))
			this.CUID = oJSON.getInt(kJSON_KEY_CUID);
		if (oJSON.has(kJSON_KEY_ACCOUNT_CODE))
			this.AccountCode = oJSON.getString(kJSON_KEY_ACCOUNT_CODE);
		if (oJSON.has(kJSON_KEY_CUSTOMER_NAME))
			this.Name = oJSON.getString(kJSON_KEY_CUSTOMER_NAME);
	}
	
	public static cCustomerAccount Deserialise(String strJSON) throws JSONException, ParseException
	{
		// A null or empty string gives null rather than a parse error.
		if (TextUtils.isEmpty(strJSON))
			return null;
		
		JSONObject oJSON = new JSONObject(strJSON);
		cCustomerAccount oCustomerAccount = new cCustomerAccount();
		oCustomerAccount.ParseJSON(oJSON);
		
		return oCustomerAccount;
	}
	
	public String Serialise() throws JSONException, ParseException 
	{
		StringBuilder jsonFields = new StringBuilder();
		
		jsonFields.append("{");
		writeJsonFields(jsonFields);
		jsonFields.append("}");
		
		return jsonFields.toString();
	}

	@Override
	public void writeJsonFields(StringBuilder sbJSON) 
	{
		// Each helper returns the comma flag for the next field, which chains the separators
		// between attributes.
		boolean needComma = true;

		// CUID goes through the non-string helper as its decimal text, for example 42 becomes
		// "42".
		needComma = mJsonFormatAttr(sbJSON, kJSON_KEY_CUID, String.valueOf(CUID), needComma);
		
		needComma = mJsonFormatStringAttr(sbJSON, kJSON_KEY_ACCOUNT_CODE, AccountCode, needComma);

		needComma = mJsonFormatStringAttr(sbJSON, kJSON_KEY_CUSTOMER_NAME, Name, needComma);
	}

}
