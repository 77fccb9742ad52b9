/*
 * Sends the device's longitude and latitude to a SOAP webservice and records any error the server
 * reports. Send fills a SOAP template from a raw resource with the device id and coordinates, and
 * posts it over an HttpURLConnection. An HTTP 200 body goes to ParseResponse, while other status
 * codes and exceptions go to shared handlers. The class is also its own SAX handler: mParseXML
 * parses a string with this object, and the callbacks copy ErrorCode, ErrorMsg or faultstring text
 * into the fields that Error and ErrorCode return.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.processclasses.eResultCodeEnumerator;
import uk.co.ixnenex.hydraquip.syncadapter.cSyncAdapter;
import uk.co.ixnenex.sdk.cHTTPHelper;
import uk.co.ixnenex.sdk.xml.cXMLHelper;

public class cDeviceLocation extends aRamtacWebserviceMethod{


    private static final String	TAG = cDeviceLocation.class.getSimpleName();

	/**
	 * Send resets these at its start, so they describe only the latest call; -1 means no code was
	 * set.
	 */
	private String mstrError = null;
	private int mintErrorCode = -1;
	private String mstrErrorMsg = null;
	/**
	 * Text of the current element: startElement clears it and characters appends to it, because a
	 * parser may hand over one element's text in several chunks.
	 */
	private String mstrParseStringXML;

	private static final String kXML_ELM_ErrorCode = "ErrorCode";
	private static final String kXML_ELM_ErrorMsg = "ErrorMsg";
	private static final String kXML_ELM_FaultString = "faultstring";

	/**
	 * Only the first element of each name gets a value, since Send uses item(0).
	 */
	private static final String kXML_ELM_ADeviceId = "ADeviceId";
	private static final String kXML_ELM_ALongitude = "ALongitude";
	private static final String kXML_ELM_ALatitude = "ALatitude";

	@Override
	public String Error()
	{
		return mstrError;
	}

	@Override
	public int ErrorCode()
	{
		return mintErrorCode;
	}

	public String ErrorMsg()
	{
		return mstrErrorMsg;
	}

	/**
	 * Returns true only when the server answered HTTP 200 and ParseResponse succeeded; otherwise
	 * the error fields say why.
	 */
	public boolean Send(double dblLongitude, double dblLatitude, Context oContext)
	{
		boolean blnResult = false;

		mstrError = null;
		mintErrorCode = -1;
		mstrErrorMsg = null;

		try
		{
			Document domXML;
			domXML = cXMLHelper.readDOMFromXMLResource(oContext, R.raw.soap_device_location);


			// If the template lacks the element, item(0) is null, setTextContent throws, and the
			// catch block passes that exception to HandleException.
			Node oXMLNode = domXML.getElementsByTagName(kXML_ELM_ADeviceId).item(0);
			oXMLNode.setTextContent(cSyncAdapter.getDeviceId(oContext));

			oXMLNode = domXML.getElementsByTagName(kXML_ELM_ALongitude).item(0);
			// String.valueOf gives Java's double text, e.g. -1.5 becomes "-1.5" and 0.0001 becomes
			// "1.0E-4".
			oXMLNode.setTextContent(String.valueOf(dblLongitude));

			oXMLNode = domXML.getElementsByTagName(kXML_ELM_ALatitude).item(0);
			oXMLNode.setTextContent(String.valueOf(dblLatitude));


			// The same serialized request is handed to the connection factory and then written as
			// the body.
			String strRequestSoap = cXMLHelper.writeDOMToXMLString(domXML);
			HttpURLConnection oURLConnection = aWebserviceMethod
					.createRamtacProxyMethodConnection("urn:IntactIntf-IIntact#StoreGPSCoords", oContext, strRequestSoap);
			oURLConnection.connect();
			OutputStreamWriter wr = new OutputStreamWriter(oURLConnection.getOutputStream());
			wr.write(strRequestSoap);
			wr.flush();


			StringBuilder sb = cHTTPHelper.ReadHttpResponseStream(oURLConnection);

			int intResponseCode;
			intResponseCode = oURLConnection.getResponseCode();
			switch (intResponseCode)
			{
				case HttpURLConnection.HTTP_OK:
					if (ParseResponse(TAG, "Send", sb.toString(), oContext))
					{
						blnResult = true;
					}
					break;
				default:
					HandleURLConnectionResponseCode(this, TAG, "Send", oContext, oURLConnection.getResponseCode());
					break;
			}
		}
		catch (Exception oException)
		{
			// Network failures become INTERNET_ERROR with the exception's message; every other
			// exception goes to HandleException.
			if (oException instanceof UnknownHostException
				|| oException instanceof SocketTimeoutException
				|| oException instanceof ConnectException
				|| oException instanceof IOException)
			{
				mintErrorCode = eResultCodeEnumerator.INTERNET_ERROR.getEnumID();
				mstrError = oException.getLocalizedMessage();
			}
			else
			{
				HandleException(this, TAG, "Send", oContext, oException);
			}
		}

		return blnResult;
	}

	@Override
	protected boolean mParseXML(String stmXML, Context oContext)
	{
		boolean blnResult = false;
		try
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Do not resolve external entities in the server response, where the parser supports it
			try
			{
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (Exception oFeatureException)
			{
				// A parser without these features still parses the response; the failure is only
				// logged.
				Log.w(TAG, "External entity features not supported", oFeatureException);
			}
			SAXParser sp = spf.newSAXParser();
			sp.parse(new InputSource(new StringReader(stmXML)), this);
			// The error and warning callbacks below do not throw, so problems they report leave
			// this true with only mstrError set.
			blnResult = true;
		}
		catch (Exception oException)
		{
			Log.e(TAG, this.getClass().getSimpleName() + " Exception", oException);
			oException.printStackTrace();
		}

		return blnResult;
	}

	@Override
	public void startDocument()
			throws SAXException
	{
		super.startDocument();
	}

	@Override
	public void startElement(String namespaceURI, String stmXMLName, String qName, Attributes atts)
			throws SAXException
	{
		super.startElement(namespaceURI, stmXMLName, qName, atts);
		// Text before a child element is discarded here, so endElement sees only the text after
		// the last start tag.
		mstrParseStringXML = null;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		super.characters(ch, start, length);
		if (mstrParseStringXML != null)
		{
			mstrParseStringXML += new String(ch, start, length);
		}
		else
		{
			mstrParseStringXML = new String(ch, start, length);
		}
	}

	@Override
	public void endElement(String namespaceURI, String stmXMLName, String qName)
			throws SAXException
	{
		super.endElement(namespaceURI, stmXMLName, qName);

		// stmXMLName is the local name, and matching ignores case, so "errorcode" also matches.
		if (stmXMLName.equalsIgnoreCase(kXML_ELM_ErrorCode))
		{
			// Non-numeric or missing text makes parseInt throw, which leaves the parse and makes
			// mParseXML return false.
			mintErrorCode = Integer.parseInt(mstrParseStringXML);
			mstrParseStringXML = null;
		}
		else if (stmXMLName.equalsIgnoreCase(kXML_ELM_ErrorMsg)
				 || stmXMLName.equalsIgnoreCase(kXML_ELM_FaultString))
		{
			mstrError = mstrParseStringXML;
			mstrParseStringXML = null;
		}
	}

	@Override
	public void error(SAXParseException exception)
			throws SAXException
	{
		Log.e(TAG, "ERROR: [at " + exception.getLineNumber() + "] ", exception);
		// Each of these three callbacks logs, overwrites mstrError with the position and message,
		// and returns, so the last problem reported is the one kept.
		mstrError = "ParseXML error: [at " + exception.getLineNumber() + "] " + exception.getMessage();
	}

	@Override
	public void fatalError(SAXParseException exception)
			throws SAXException
	{
		Log.e(TAG, "FATAL_ERROR: [at " + exception.getLineNumber() + "] ", exception);
		mstrError = "ParseXML fatalError: [at " + exception.getLineNumber() + "] " + exception.getMessage();
	}

	@Override
	public void warning(SAXParseException exception)
			throws SAXException
	{
		Log.e(TAG, "WARNING: [at " + exception.getLineNumber() + "] ", exception);
		mstrError = "ParseXML warning: [at " + exception.getLineNumber() + "] " + exception.getMessage();
	}
}
