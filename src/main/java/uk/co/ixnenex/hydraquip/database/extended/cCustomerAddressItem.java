/*
 * A customer address row that is filled from XML end-element events, loaded from the content
 * provider for one customer, and given a key. The key comes from an existing row with the same
 * customer, first address line and postcode, or else from a count-based next key. getFullAddress
 * joins the non-empty address lines into one display string.
 */
package uk.co.ixnenex.hydraquip.database.extended;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;

import org.xml.sax.SAXException;

import uk.co.ixnenex.hydraquip.database.cCustomerAddress;

public class cCustomerAddressItem  extends cCustomerAddress
{
	@SuppressWarnings("unused")
	private static final String TAG = "cCust.Add.Item";

	private static final String kXML_ELM_CUSTOMERID = "CustomerID";
	private static final String kXML_ELM_ADDRESS1 = "Address1";
	private static final String kXML_ELM_ADDRESS2 = "Address2";
	private static final String kXML_ELM_ADDRESS3 = "Address3";
	private static final String kXML_ELM_ADDRESS4 = "Address4";
	private static final String kXML_ELM_POSTCODE = "PostCode";
	
	@Override
	public void endElement(String uri, String localName, String name,String value) throws SAXException 
	{
		// The base handler runs first, then element names are matched without regard to case, and
		// any other element is ignored.
		super.endElement(uri, localName, name, value);
		
		if (localName.equalsIgnoreCase(kXML_ELM_CUSTOMERID))
			CustomerID = value;
		else if (localName.equalsIgnoreCase(kXML_ELM_ADDRESS1))
			Address1 = value;
		else if (localName.equalsIgnoreCase(kXML_ELM_ADDRESS2))
			Address2 = value;
		else if (localName.equalsIgnoreCase(kXML_ELM_ADDRESS3))
			Address3 = value;
		else if (localName.equalsIgnoreCase(kXML_ELM_ADDRESS4))
			Address4 = value;
		else if (localName.equalsIgnoreCase(kXML_ELM_POSTCODE))
			PostCode = value;
	}
	
	public static ArrayList<cCustomerAddressItem> LoadAllForCustomerID(String strCustomerID, ContentResolver oContentResolver) throws ParseException
	{
		Cursor oCursor = null;
		try
		{
			// Rows come back ordered by _id ascending, so the list follows key order.
			oCursor = oContentResolver.query(kCONTENT_URI, null, "CA_CustomerID=?", new String[] { String.valueOf(strCustomerID) }, "_id ASC");
			return mLoadAll(oCursor);
		}
		finally
		{
			if (oCursor != null)
				oCursor.close();
		}
	}
	
	public static String GetNextCustomerAddressPK(ContentResolver oContentResolver) throws ParseException
	{
		Cursor oCursor = null;
		try
		{
			oCursor = oContentResolver.query(kCONTENT_URI, null, null, null, null);
			if (oCursor == null)
				return "1";
			
			// The next key is the row count plus one, for example 4 rows give "5".
			int iCount = oCursor.getCount() + 1;
			return "" + iCount;
		}
		finally
		{
			if (oCursor != null)
				oCursor.close();
		}
	}
	
	public void LoadPKForCustomerID(String strCustomerID, String strCompareAddress, String strPostCode, ContentResolver oContentResolver) throws ParseException
	{
		Cursor oCursor = null;
		try
		{
			// A null or empty address or postcode is sent as the empty string, so it matches only
			// rows that store an empty string and never rows holding NULL.
			String[] astrArgs = {strCustomerID, "", ""};
			if (!TextUtils.isEmpty(strCompareAddress))
				astrArgs[1] = strCompareAddress;
			if (!TextUtils.isEmpty(strPostCode))
				astrArgs[2] = strPostCode;
			
			oCursor = oContentResolver.query(kCONTENT_URI, null, "CA_CustomerID=? AND CA_Address1=? AND CA_PostCode=?", astrArgs, null);
			// The first matching row's key is adopted; with no match, Number gets the count-based
			// next key.
			if (oCursor != null && oCursor.getCount() > 0)
			{
				oCursor.moveToFirst();
				this.Number = oCursor.getString(oCursor.getColumnIndexOrThrow("_id"));
			}
			else
				this.Number = GetNextCustomerAddressPK(oContentResolver);
		}
		finally
		{
			if (oCursor != null)
				oCursor.close();
		}
	}
	
	/**
	 * Joins the non-empty parts with ", ", for example Address1 "1 High St", Address3 "Town" and
	 * PostCode "AB1" give "1 High St, Town, AB1"; with no postcode, the text ends in ", ".
	 */
	public String getFullAddress()
	{
		StringBuilder sbAddress = new StringBuilder();
		if (!TextUtils.isEmpty(this.Address1))
			sbAddress.append(this.Address1 + ", ");
		if (!TextUtils.isEmpty(this.Address2))
			sbAddress.append( this.Address2 + ", ");
		if (!TextUtils.isEmpty(this.Address3))
			sbAddress.append( this.Address3 + ", ");
		if (!TextUtils.isEmpty(this.Address4))
			sbAddress.append( this.Address4 + ", ");
		if (!TextUtils.isEmpty(this.PostCode))
			sbAddress.append( this.PostCode);
			
		return sbAddress.toString();
	}
	
	private static ArrayList<cCustomerAddressItem> mLoadAll(Cursor oCursor) throws ParseException
	{
		try
		{
			ArrayList<cCustomerAddressItem> listOfResults = new ArrayList<cCustomerAddressItem>();
			// On an empty cursor moveToFirst fails and isAfterLast is true, so the loop is skipped
			// and an empty list is returned.
			oCursor.moveToFirst();
			while (!oCursor.isAfterLast())
			{
				cCustomerAddressItem oValue = new cCustomerAddressItem();
				oValue.LoadFromCursor(oCursor);
				
				listOfResults.add(oValue);
				oCursor.moveToNext();
			}
			
			oCursor.close();
			
			return listOfResults;
		}
		finally
		{
			if (oCursor != null)
				oCursor.close();
		}
	}
}
