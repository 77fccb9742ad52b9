/*
 * Acts as a SAX-style handler for one customer record, reading the customer id and name and
 * collecting one address for each "item" element. At each item start a new address is created,
 * seeded with the customer id read so far, and then receives every start and end event until that
 * item closes. At the close it is appended to CustomerAddresses and released, so events outside an
 * item reach only the customer.
 */
package uk.co.ixnenex.hydraquip.database.extended;

import java.text.ParseException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import uk.co.ixnenex.hydraquip.database.cCustomer;

public class cCustomerItem extends cCustomer
{
	@SuppressWarnings("unused")
	private static final String TAG = "cCustomerItem";
	
	public static final String kXML_TAG_GROUP = "TIntactCustomerAddrList";
	public static final String kXML_TAG_ITEM = "item";
	private static final String kXML_ELM_CUSTOMERID = "CustomerID";
	private static final String kXML_ELM_CUSTOMERNAME = "CustomerName";
	
	public ArrayList<cCustomerAddressItem> CustomerAddresses = new ArrayList<cCustomerAddressItem>();

	private String mstrServerDate = null;
	private cCustomerAddressItem moCurrentCustomerAddress; 
	
	public String getUpdatedDate() throws ParseException 
	{
		return mstrServerDate;
	}
	
	@Override
	public void startElement(String uri, String localName,String name, Attributes attributes) throws SAXException 
	{
		super.startElement(uri, localName, name, attributes);

		if (localName.equalsIgnoreCase(kXML_TAG_ITEM)) 
		{
			moCurrentCustomerAddress = new cCustomerAddressItem();
			// The address copies the CustomerID known at this point; a CustomerID element inside
			// the item can still overwrite it through the forwarded events.
			moCurrentCustomerAddress.CustomerID = CustomerID;
		}
		
		if (moCurrentCustomerAddress != null)
			moCurrentCustomerAddress.startElement(uri, localName, name, attributes);
	}
	
	@Override
	public void endElement(String uri, String localName, String name,String value) throws SAXException 
	{
		super.endElement(uri, localName, name, value);
		
		// This check runs before forwarding, so a CustomerID element inside an item also updates
		// the customer's own id.
		if (localName.equalsIgnoreCase(kXML_ELM_CUSTOMERID))
			CustomerID = value;
		else if (localName.equalsIgnoreCase(kXML_ELM_CUSTOMERNAME))
			CustomerName = value;
		
		if (moCurrentCustomerAddress!= null)
		{
			// The item's end is forwarded before the address is stored, so the address sees its
			// own closing element.
			moCurrentCustomerAddress.endElement(uri, localName, name, value);
			if (localName.equalsIgnoreCase(kXML_TAG_ITEM))
			{
				this.CustomerAddresses.add(moCurrentCustomerAddress);
				moCurrentCustomerAddress = null;
			}
		}
	}

}
