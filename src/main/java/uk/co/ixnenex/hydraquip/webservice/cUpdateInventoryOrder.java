/*
 * Sends an order's delivery details and product lines to the Ramtac SOAP service and reads back
 * the order number the server assigns. Send(String, cOrderItem, Context) builds the request with
 * GeneratePostBody from a bundled XML template. It then hands the body to Send(String, Context),
 * which posts it and passes the reply on for parsing. The SAX callbacks below gather each
 * element's text into mstrParseStringXML and copy OrderID, ErrorCode and ErrorMsg into fields that
 * the getters expose. Results live in instance fields, so an object reports only the outcome of
 * its latest call.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.extended.cOrderItem;
import uk.co.ixnenex.hydraquip.database.extended.cOrderProductItem;
import uk.co.ixnenex.sdk.cHTTPHelper;
import uk.co.ixnenex.sdk.xml.cXMLHelper;

public class cUpdateInventoryOrder extends aRamtacWebserviceMethod {

	private static final String TAG = "cUpdate.Inv.Order";

	private static final String
		// XML nodes in soap_update_inventory_order.xml
		kXML_ELM_ORDERID = "OrderID",
		kXML_ELM_AEngineerID = "AEngineerID",
		kXML_ELM_AOrderID = "AOrderID",
		kXML_ELM_ADeliveryType = "ADeliveryType",
		kXML_ELM_AAddress1 = "AAddress1",
		kXML_ELM_AAddress2 = "AAddress2",
		kXML_ELM_AAddress3 = "AAddress3",
		kXML_ELM_ACountry = "ACountry",
		kXML_ELM_APostCode = "APostCode",
		kXML_ELM_AProducts = "AProducts",
		kXML_ELM_AProduct = "AProduct",
		kXML_ELM_AProdCode = "AProdCode",
		kXML_ELM_AProdQty = "AProdQty",
		kXML_ELM_AProdUnits = "AProdUnits",
		
		// shared error codes for Ramtac webservice
		kXML_ELM_ErrorCode = "ErrorCode",
		kXML_ELM_ErrorMsg = "ErrorMsg";
	
	/**
	 * mstrError holds a local failure text from building, sending or parsing, while mstrErrorMsg
	 * holds the ErrorMsg text the server returned; mstrOrderNumber stays null until an OrderID
	 * element ends.
	 */
	private String
		mstrError = null,
		mstrOrderNumber,
		mstrErrorMsg;
	/**
	 * -1 means no ErrorCode element has been read yet; Send counts only 0 as success.
	 */
	private int
		mintErrorCode = -1;

	// variables used in the parsing of the XML return string
	private String mstrParseStringXML;


	public String UpdatedOrderNumber() {
		return mstrOrderNumber;
	}
	@Override
	public String Error() {
		return mstrError;
	}
	@Override
	public int ErrorCode() {
		return mintErrorCode;
	}
	public String ErrorMsg() {
		return mstrErrorMsg;
	}
	
	public boolean Send(final String strRepID, final cOrderItem oOrder, final Context oContext) {

		// Cleared here so a reply without OrderID cannot report the number from an earlier order;
		// Send(String, Context) does not clear it itself.
		mstrOrderNumber = null;

		String strPostBody = GeneratePostBody(strRepID, oOrder, oContext);

		// A null body means GeneratePostBody caught an exception and already set mstrError, so
		// nothing is sent.
		if (TextUtils.isEmpty(strPostBody))
			return false;

		return Send(strPostBody, oContext);
	}

	public boolean Send(final String strPostBody, final Context oContext) {
		try {
			
			// Reset on every call so the getters describe this request only.
			mstrError = null;
			mintErrorCode = -1;
			mstrErrorMsg = null;

			HttpURLConnection oHttpConnection =
				aWebserviceMethod.createRamtacProxyMethodConnection("urn:IntactIntf-IIntact#UpdateInventoryOrder",oContext,strPostBody);

			// The body is written and flushed before the reply is read, and the whole reply is
			// read before the status code is checked.
			oHttpConnection.connect();
			OutputStreamWriter oOutStreamWriter = new OutputStreamWriter(oHttpConnection.getOutputStream());
			oOutStreamWriter.write(strPostBody);
			oOutStreamWriter.flush();
			
			StringBuilder oDataBuilder = cHTTPHelper.ReadHttpResponseStream(oHttpConnection);
			
			if (oHttpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// parse response from server
				boolean blnParseOK = ParseResponse(TAG,"Send", oDataBuilder.toString(), oContext);		
				// Success needs HTTP 200, a parse without exception, a non-empty OrderID and
				// ErrorCode exactly 0; for example ErrorCode 0 with no OrderID returns false with
				// "Order Number not received".
				if (blnParseOK) {
					// check error code and order number
					if (!TextUtils.isEmpty(mstrOrderNumber) && mintErrorCode == 0)
						return true;
					else
						mstrError = "Order Number not received";
				} else {
					mstrError = "Failed to parse the response string";
				}
			} else
				HandleURLConnectionResponseCode(this,TAG,"Send",oContext,oHttpConnection.getResponseCode());	
			
		} catch (Exception ex) {
			// Any exception from connecting, writing or reading ends here and is reported only
			// through mstrError and the false return.
			Log.e(TAG, "error", ex);
			mstrError = "UpdateInventoryOrder Error: " + ex.getMessage();
		}

		return false;
	}

	public String GeneratePostBody(final String strRepID, final cOrderItem oOrder, final Context oContext) {
		try {

			// Each lookup below fills the first element with that tag; if the template lacks a
			// tag, item(0) is null, the NullPointerException is caught below and null is returned
			// with mstrError set.
			Document oDoc = cXMLHelper.readDOMFromXMLResource(oContext, R.raw.soap_update_inventory_order);

			oDoc.getElementsByTagName(kXML_ELM_AEngineerID).item(0).setTextContent(strRepID);
			oDoc.getElementsByTagName(kXML_ELM_AOrderID).item(0).setTextContent(oOrder.Number);
			oDoc.getElementsByTagName(kXML_ELM_ADeliveryType).item(0).setTextContent(String.valueOf(oOrder.DeliveryType));			
			oDoc.getElementsByTagName(kXML_ELM_AAddress1).item(0).setTextContent(oOrder.Address1);
			oDoc.getElementsByTagName(kXML_ELM_AAddress2).item(0).setTextContent(oOrder.Address2);
			oDoc.getElementsByTagName(kXML_ELM_AAddress3).item(0).setTextContent(oOrder.Address3);
			// The country element is filled from Address4.
			oDoc.getElementsByTagName(kXML_ELM_ACountry).item(0).setTextContent(oOrder.Address4);
			oDoc.getElementsByTagName(kXML_ELM_APostCode).item(0).setTextContent(oOrder.PostCode);

			// add a product node to the products node for each of the products on the order
			Element oProductsNode = (Element) oDoc.getElementsByTagName(kXML_ELM_AProducts).item(0);
			// For an order with two products, two AProduct elements are appended to AProducts,
			// each holding AProdCode, AProdQty and AProdUnits children in that order.
			for(cOrderProductItem oOrderProduct : oOrder.Products) {
				Element newItem = oDoc.createElement(kXML_ELM_AProduct);

				Element child = oDoc.createElement(kXML_ELM_AProdCode);
				newItem.appendChild(child);
				child.setAttribute("xsi:type", "xsd:string");
				// insertBefore with a null reference node appends the text node at the end, so
				// each new child holds just this one value.
				child.insertBefore(oDoc.createTextNode(oOrderProduct.ProductID), null);

				child = oDoc.createElement(kXML_ELM_AProdQty);
				newItem.appendChild(child);
				child.setAttribute("xsi:type", "xsd:string");
				// The quantity becomes text through String.valueOf, so 3 is sent as "3".
				child.insertBefore(oDoc.createTextNode(String.valueOf(oOrderProduct.ProdQty)), null);

				child = oDoc.createElement(kXML_ELM_AProdUnits);
				newItem.appendChild(child);
				child.setAttribute("xsi:type", "xsd:string");
				child.insertBefore(oDoc.createTextNode(oOrderProduct.SalesUnits), null);

				oProductsNode.appendChild(newItem);
			}

			return cXMLHelper.writeDOMToXMLString(oDoc);

		} catch (Exception ex) {
			Log.e(TAG, "error", ex);
			mstrError = "UpdateInventoryOrder Error: " + ex.getMessage();
		}

		return null;
	}

	@Override
	protected boolean mParseXML(String stmXML, Context oContext) {
		boolean blnParseSuccess;
		try {
			/* Parse the received file */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			// This object is the handler, so the callbacks below fill the result fields while the
			// string is parsed; any exception from the parser makes the method return false.
			sp.parse(new InputSource(new StringReader(stmXML)), this);

			blnParseSuccess = true;

		} catch (Exception ex) {
			Log.e(TAG, getClass().getSimpleName() + " Exception", ex);
			ex.printStackTrace();
			blnParseSuccess = false;
		}
		return blnParseSuccess;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		// Only text that follows the latest opening tag is kept, so an element's value never
		// carries text from an element before it.
		super.startElement(uri, localName, name, attributes);

		// reset the parse string
		mstrParseStringXML = null;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may split one element's text over several calls, so chunks are joined; "12" then
		// "34" gives "1234".
		super.characters(ch, start, length);
		// add the returned data onto the end of the current value in the private variable
		if (mstrParseStringXML != null)
			mstrParseStringXML += new String(ch, start, length);
		else
			mstrParseStringXML = new String(ch, start, length);		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		// which element has finished
		if (localName.equalsIgnoreCase(kXML_ELM_ORDERID)) {
			mstrOrderNumber = mstrParseStringXML;
			mstrParseStringXML = null;
		} else if(localName.equalsIgnoreCase(kXML_ELM_ErrorCode)) {
			// The ErrorCode text is turned into an int, so "0" becomes 0, the only value Send
			// accepts as success.
			mintErrorCode = Integer.parseInt(mstrParseStringXML);
			mstrParseStringXML = null;
		} else if(localName.equalsIgnoreCase(kXML_ELM_ErrorMsg)) {
			mstrErrorMsg = mstrParseStringXML;
			mstrParseStringXML = null;
		}

	}

	/**
	 * Errors and warnings are logged and stored in mstrError without being rethrown, so parsing
	 * continues and only the latest message stays.
	 */
	@Override
	public void error(SAXParseException e) throws SAXException {
		Log.e(TAG, "ERROR: [at " + e.getLineNumber() + "] ", e);
		mstrError = "ParseXML error: [at " + e.getLineNumber() + "] " + e.getMessage();        
	}

	/**
	 * Fatal errors are logged and their message recorded in mstrError the same way.
	 */
	@Override
	public void fatalError(SAXParseException e) throws SAXException {
		Log.e(TAG, "FATAL_ERROR: [at " + e.getLineNumber() + "] ", e);
		mstrError = "ParseXML fatalError: [at " + e.getLineNumber() + "] " + e.getMessage();
	}

	@Override
	public void warning(SAXParseException e) throws SAXException {
		Log.e(TAG, "WARNING: [at " + e.getLineNumber() + "] ", e);
		mstrError = "ParseXML warning: [at " + e.getLineNumber() + "] " + e.getMessage();        
	}

}
