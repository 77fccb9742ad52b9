package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.util.Log;

import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.extended.cOrderItem;
import uk.co.ixnenex.sdk.cHTTPHelper;
import uk.co.ixnenex.sdk.xml.cXMLHelper;

/**
 * Gets the stock orders for an engineer and vehicle
 */
public class cGetStockOrders extends DefaultHandler
{
    /**
     * The tag does not match this class name, so log lines appear under that other name.
     */
    private static final String TAG = "cGetStockOrders";

	//Element Keys
	private static final String kXML_ELM_AEngineerID	= "AEngineerID";
	private static final String kXML_ELM_AVehicle	= "AVehicle";
	private static final String kXML_ELM_ErrorCode	= "ErrorCode";
	private static final String kXML_ELM_ErrorMsg	= "ErrorMsg";
    private static final String kXML_ELM_FaultString	= "faultstring";

	//Variables
	private String mstrError = null;

	private int mintErrorCode = -1;
	private String mstrErrorMsg = null;
	private String mstrParseStringXML;
	public cOrderItem Order = null;

	
	//Properties
	public String Error() { return mstrError; }
	public int ErrorCode() { return mintErrorCode; }
	public String ErrorMsg() { return mstrErrorMsg; }

	/**
	 * Constructor
	 */
	@SuppressWarnings("unused")
	public cGetStockOrders() {
    }
	
	/**
	 * Sends the Webservice Request
	 * @param strRepID Engineer ID the stock orders are requested for
	 * @param strVehicleID Vehicle ID the stock orders are requested for
	 * @param oContext Context
	 * @return True if the response was parsed and its error code was 0, otherwise False
	 */
	public boolean Send(String strRepID, String strVehicleID, Context oContext)
	{
		try
		{
			mstrError = null;
			mintErrorCode = -1;
			mstrErrorMsg = null;
			// A new cOrderItem is created on every send. The SAX callbacks forward every element
			// to it, so it must not be null during parsing.
			Order = new cOrderItem();
			
			//It is important to remember any elements in the resulting XML must be inline with the parsing ones here.
            Document oXMLDoc = cXMLHelper.readDOMFromXMLResource(oContext, R.raw.soap_get_stock_orders);
			//Set the engineer and vehicle IDs
			Node oNodes = oXMLDoc.getElementsByTagName(kXML_ELM_AEngineerID).item(0);
			oNodes.setTextContent(strRepID);
			oNodes = oXMLDoc.getElementsByTagName(kXML_ELM_AVehicle).item(0);
			oNodes.setTextContent(strVehicleID);

			String strXML = cXMLHelper.writeDOMToXMLString(oXMLDoc);

			String strMethod = "urn:IntactIntf-IIntact#GetStockOrders";
			
			// The XML is passed here and also written to the output stream below, so the body is
			// sent by the stream write.
			HttpURLConnection urlConnection = aWebserviceMethod.createRamtacProxyMethodConnection(strMethod, oContext, strXML);
			urlConnection.connect();
			OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
			out.write(strXML);
			out.flush();

            StringBuilder oStrResponse = cHTTPHelper.ReadHttpResponseStream(urlConnection);
			
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				// Success needs both an HTTP 200 and an ErrorCode element equal to 0. If no
				// ErrorCode element is present, the code stays -1 and the call fails.
				if (mParseXML(oStrResponse.toString()))
				{
					if (mintErrorCode == 0)
		            	return true;
				}
			}
            else
            {
                mstrError = "GetStockOrders HTTP status: " + urlConnection.getResponseCode();
            }
			
			return false;
		}
		catch (Exception e)
		{	
			Log.e(TAG, "error", e);

			mstrError = "GetStockOrders Error: " + e.getMessage();
		}
		
		return false;
	}
	
	
	/**
	 * Handles calling of the parser
	 * @param stmXML The XML response from the Webservice
	 * @return <code>True</code> if the parsing was successful.
	 */
	@SuppressWarnings("deprecation")
	private boolean mParseXML(String stmXML)
	{
		boolean blnResult = false;
		
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// External entities are turned off so the response cannot pull in outside resources
			// while it is being parsed.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser sp = spf.newSAXParser();
			
			sp.parse(new InputSource(new StringReader(stmXML)), this);
			
			blnResult = true;
		} catch (Exception e) {
			Log.e(TAG, getClass().getSimpleName() + " Exception", e);
			e.printStackTrace();
		}
		
		return blnResult;
	}

	

	/**
	 * Standard subclass features
	 */
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	@Override
	
	//Called when an element is started
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		
		// The text buffer is cleared at every element start. This means it only holds text that
		// follows the most recent start tag.
		mstrParseStringXML = null;
		
		Order.startElement(uri, localName, name, attributes);
	}
	
	//Accumulates the text of the current element
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		
		if (mstrParseStringXML != null)
			mstrParseStringXML += new String(ch, start, length);
		else
			mstrParseStringXML = new String(ch, start, length);
		
		Order.characters(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		
		// Order receives the accumulated text before the buffer is cleared below.
		Order.endElement(uri, localName, qName, mstrParseStringXML);
		
		if (localName.equalsIgnoreCase(kXML_ELM_ErrorCode))
		{
			//This sets the base error code for the overall method
			mintErrorCode = Integer.parseInt(mstrParseStringXML);
			
			mstrParseStringXML = null;
		}
		
		else if (localName.equalsIgnoreCase(kXML_ELM_ErrorMsg) || localName.equalsIgnoreCase(kXML_ELM_FaultString))
		{
			mstrErrorMsg = mstrParseStringXML;
			
			mstrParseStringXML = null;
		}
	}
	
	@Override
	public void error(SAXParseException exception) throws SAXException
	{
		Log.e(TAG, "ERROR: [at " + exception.getLineNumber() + "] ", exception);
		// The parser error is recorded but not rethrown, so parsing continues and only the last
		// message is kept.
		mstrError = "ParseXML error: [at " + exception.getLineNumber() + "] " + exception.getMessage();
	}

	@Override
	public void fatalError(SAXParseException exception) throws SAXException
	{
        Log.e(TAG, "FATAL_ERROR: [at " + exception.getLineNumber() + "] ", exception);
		mstrError = "ParseXML fatalError: [at " + exception.getLineNumber() + "] " + exception.getMessage();
	}
	
	@Override
	public void warning(SAXParseException exception) throws SAXException
	{
        Log.e(TAG, "WARNING: [at " + exception.getLineNumber() + "] ", exception);
		mstrError = "ParseXML warning: [at " + exception.getLineNumber() + "] " + exception.getMessage();
	}
}
