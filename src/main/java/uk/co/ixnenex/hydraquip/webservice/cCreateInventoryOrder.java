/*
 * Builds a SOAP request that creates an inventory order, posts it to the service, and reads the
 * order number and error details from the reply. Send(repID, order, context) calls
 * GeneratePostBody, which fills a raw XML template with the engineer, delivery and address values
 * and adds one AProduct element per product line; the string overload then posts that body.
 * mParseXML runs a SAX parser with this object as its own handler, so the element callbacks below
 * write straight into the result fields. Both Send overloads reset the error fields, but only the
 * first resets the order number.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.ConnectException;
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

public class cCreateInventoryOrder extends aRamtacWebserviceMethod {

	// Logging flags
	private static final String TAG = "cCreate.Inv.Order";

	// Constant XML elements
	private static final String kXML_ELM_AEngineerID = "AEngineerID";
	private static final String kXML_ELM_ADeliveryType = "ADeliveryType";
	private static final String kXML_ELM_AAddress1 = "AAddress1";
	private static final String kXML_ELM_AAddress2 = "AAddress2";
	private static final String kXML_ELM_AAddress3 = "AAddress3";
	private static final String kXML_ELM_ACountry = "ACountry";
	private static final String kXML_ELM_APostCode = "APostCode";
	private static final String kXML_ELM_AProduct = "AProduct";
	private static final String kXML_ELM_AProducts = "AProducts";
	private static final String kXML_ELM_AProdCode = "AProdCode";
	private static final String kXML_ELM_AProdQty = "AProdQty";
	private static final String kXML_ELM_AProdUnits = "AProdUnits";

	// Response elements
	private static final String kXML_ELM_ORDERID = "OrderID";
	private static final String kXML_ELM_ErrorCode = "ErrorCode";
	private static final String kXML_ELM_ErrorMsg = "ErrorMsg";

	// Member Variables
	private String mstrOrderNumber;
	/**
	 * Cleared at the start of each post, then set by whichever step fails last: building the body,
	 * the connection, parsing or the success check.
	 */
	private String mstrError = null;
	/**
	 * -1 means no ErrorCode element has been parsed yet, so a reply without one can never pass the
	 * success check, which needs 0.
	 */
	private int mintErrorCode = -1;
	private String mstrErrorMsg = null;
	/**
	 * Text gathered for the element being parsed: startElement clears it, characters appends each
	 * chunk, and endElement reads it.
	 */
	private String mstrParseStringXML;

	public String NewOrderNumber()
	{
		return (mstrOrderNumber);
	}

	public String Error()
	{
		return (mstrError);
	}

	public int ErrorCode()
	{
		return (mintErrorCode);
	}

	public String ErrorMsg()
	{
		return (mstrErrorMsg);
	}

	public boolean Send(String strRepID, cOrderItem oOrder, Context oContext)
	{
		String strBody;

		// Initialse return data
		mstrOrderNumber = null;

		strBody = GeneratePostBody(strRepID, oOrder, oContext);
		// An empty or null body means GeneratePostBody failed and has already set mstrError, so no
		// request is made.
		if (TextUtils.isEmpty(strBody) == false)
		{
			return (Send(strBody, oContext));
		}

		return (false);
	}
	
	public boolean Send(String strPostBody, Context oContext) {
		try {
			mstrError = null;
			mintErrorCode = -1;
			mstrErrorMsg = null;

			// The base helper builds the connection from the SOAP action and the body; the body is
			// then written to the output stream and flushed before the reply is read.
			HttpURLConnection urlConnection = aWebserviceMethod.createRamtacProxyMethodConnection("urn:IntactIntf-IIntact#CreateInventoryOrder", oContext, strPostBody);
			urlConnection.connect();
			OutputStreamWriter out = new	OutputStreamWriter(urlConnection.getOutputStream());
			out.write(strPostBody);
			out.flush();

			StringBuilder sbResponse = cHTTPHelper.ReadHttpResponseStream(urlConnection);
			// Only an HTTP 200 reply is parsed; any other status is passed to the base-class
			// handler with this instance, and the method returns false.
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

				if (ParseResponse(TAG, "Send", sbResponse.toString(), oContext) == true) {

					// Success needs both a non-empty OrderID and ErrorCode 0; any other result
					// sets the 'not received' text, while ErrorMsg keeps whatever text the server
					// sent.
					if (!TextUtils.isEmpty(mstrOrderNumber) && mintErrorCode == 0) {
						return true;
					}
					else {
						mstrError = "Order Number not received";
					}
				}
				else {
					mstrError = "Failed to parse the response string";
				}
			}
			else {
				HandleURLConnectionResponseCode(this, TAG, "Send", oContext, urlConnection.getResponseCode());
			}
		}
		catch (Exception ex) {
			// Any exception from connecting, writing, reading or parsing ends here, and its
			// message is stored in mstrError.
			Log.e(TAG, "error", ex);
			mstrError = "CreateInventoryOrder Error: "+ex.getMessage();
		}

		return false;
	}

	public String GeneratePostBody(String strRepID, cOrderItem	oOrder,
								   Context oContext)
	{
		Element emlNode;
		Document rootDoc1;
		Element elProduct;

		try {
			// Each field is written into the first element with the matching tag. A tag missing
			// from the template makes item(0) null, and the resulting exception makes this method
			// return null.
			rootDoc1 = cXMLHelper.readDOMFromXMLResource(oContext, R.raw.soap_create_inventory_order);

			emlNode = (Element)rootDoc1.getElementsByTagName(kXML_ELM_AEngineerID).item(0);
			emlNode.setTextContent(strRepID);

			emlNode = (Element)rootDoc1.getElementsByTagName(kXML_ELM_ADeliveryType).item(0);
			emlNode.setTextContent(String.valueOf(oOrder.DeliveryType));

			emlNode = (Element)rootDoc1.getElementsByTagName(kXML_ELM_AAddress1).item(0);
			emlNode.setTextContent(oOrder.Address1);

			emlNode = (Element)rootDoc1.getElementsByTagName(kXML_ELM_AAddress2).item(0);
			emlNode.setTextContent(oOrder.Address2);

			emlNode = (Element)rootDoc1.getElementsByTagName(kXML_ELM_AAddress3).item(0);
			emlNode.setTextContent(oOrder.Address3);

			emlNode = (Element)rootDoc1.getElementsByTagName(kXML_ELM_ACountry).item(0);
			// The fourth address line fills the ACountry element.
			emlNode.setTextContent(oOrder.Address4);

			emlNode = (Element)rootDoc1.getElementsByTagName(kXML_ELM_APostCode).item(0);
			emlNode.setTextContent(oOrder.PostCode);

			// Add each product line to the post
			Element prodsNode = (Element)rootDoc1.getElementsByTagName(kXML_ELM_AProducts).item(0);
			// Each product line becomes an AProduct holding AProdCode, AProdQty and AProdUnits,
			// each typed xsd:string, in list order; two lines give two AProduct children. With no
			// products, AProducts keeps only what the template holds.
			for (cOrderProductItem oProd : oOrder.Products) {
				elProduct = rootDoc1.createElement(kXML_ELM_AProduct);

				Element prodode = rootDoc1.createElement(kXML_ELM_AProdCode);
				elProduct.appendChild(prodode);
				prodode.setAttribute("xsi:type", "xsd:string");
				// insertBefore with a null reference appends, so the text node becomes the new
				// element's only child.
				prodode.insertBefore(rootDoc1.createTextNode(oProd.ProductID), null);

				Element prodqty = rootDoc1.createElement(kXML_ELM_AProdQty);
				elProduct.appendChild(prodqty);
				prodqty.setAttribute("xsi:type", "xsd:string");
				prodqty.insertBefore(rootDoc1.createTextNode(String.valueOf(oProd.ProdQty)), null);

				Element produnits = rootDoc1.createElement(kXML_ELM_AProdUnits);
				elProduct.appendChild(produnits);
				produnits.setAttribute("xsi:type", "xsd:string");
				produnits.insertBefore(rootDoc1.createTextNode(oProd.SalesUnits), null);

				prodsNode.appendChild(elProduct);
			}

			return (cXMLHelper.writeDOMToXMLString(rootDoc1));
		} catch (ConnectException e) {
			Log.e(TAG, "error", e);
			mstrError = oContext.getString(R.string.frmX_server_error);
		}
		catch (Exception ex)
		{
			Log.e(TAG, "error", ex);
			mstrError = "CreateInventoryOrder Error: "+ex.getMessage();
		}

		// null tells Send(repID, ...) that building failed, so it skips the request.
		return (null);
	}

	/**
	 * Each reply gets a fresh parser. Any exception makes this return false, including a parseInt
	 * failure thrown from endElement.
	 */
	@Override protected boolean mParseXML(String stmXML, Context oContext)
	{
		boolean blnParsed = false;

		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			sp.parse(new InputSource(new StringReader(stmXML)), this);
			blnParsed = true;
		} catch (Exception ex) {
			Log.e(TAG, getClass().getSimpleName() + " Exception", ex);
			ex.printStackTrace();
		}

		return (blnParsed);
	}
	
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {
		super.startElement(namespaceURI, localName, qName, attrs);

		// Clearing here drops text gathered for an enclosing element, so endElement sees only the
		// text that follows the most recent start tag.
		mstrParseStringXML = null;
	}

	public void characters(char ch[], int start, int length) throws SAXException {
		super.characters(ch, start, length);

		if (mstrParseStringXML != null) {
			// The parser may deliver one element's text in several chunks, so they are joined;
			// chunks "12" and "34" give "1234".
			mstrParseStringXML += new String(ch, start, length);
		}
		else {
			mstrParseStringXML = new String(ch, start, length);
		}
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		super.endElement(namespaceURI, localName, qName);

		// Tags are matched by localName, ignoring case, and the text is stored as is, with any
		// surrounding whitespace.
		if (localName.equalsIgnoreCase(kXML_ELM_ORDERID)) {
			mstrOrderNumber = mstrParseStringXML;
			mstrParseStringXML = null;
		}
		else if (localName.equalsIgnoreCase(kXML_ELM_ErrorCode)) {
			// A missing or non-numeric ErrorCode makes parseInt throw, which ends the parse.
			mintErrorCode = Integer.parseInt(mstrParseStringXML);
			mstrParseStringXML = null;
		}
		else if (localName.equalsIgnoreCase(kXML_ELM_ErrorMsg)) {
			mstrErrorMsg = mstrParseStringXML;
			mstrParseStringXML = null;
		}
	}

	/**
	 * Each parser diagnostic is logged with its line number and stored in mstrError, replacing any
	 * earlier text; none of these handlers rethrows.
	 */
	public void error(SAXParseException exception) throws SAXException {
		Log.e(TAG, "ERROR: [at "+ exception.getLineNumber() +"] ", exception);
		mstrError = "ParseXML error: [at "+ exception.getLineNumber() +"] "+ exception.getMessage();
	}

	public void fatalError(SAXParseException exception) throws SAXException {
		Log.e(TAG, "FATAL_ERROR: [at "+ exception.getLineNumber() +"] ", exception);
		mstrError = "ParseXML fatalError: [at "+ exception.getLineNumber() +"] "+ exception.getMessage();
	}

	public void warning(SAXParseException exception) throws SAXException {
		Log.e(TAG, "WARNING: [at "+ exception.getLineNumber() +"] ", exception);
		mstrError = "ParseXML warning: [at "+ exception.getLineNumber() +"] "+ exception.getMessage();
	}
}
