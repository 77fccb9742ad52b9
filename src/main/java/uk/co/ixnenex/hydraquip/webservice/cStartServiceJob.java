/*
 * Calls the StartServiceJob SOAP action through the Ramtac proxy and reads the SOAP reply with a
 * SAX handler that is this class itself. GeneratePostBody fills an XML template from a raw
 * resource with the engineer ID, job number and start value. Send posts it and, on HTTP 200, keeps
 * the reply text and hands it to ParseResponse. mParseXML runs this object as the handler, so the
 * startElement, characters and endElement callbacks fill mintErrorCode and mstrErrorMsg. Send
 * reports success only when that parsing succeeds and the reply's ErrorCode is 0.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.util.Log;

import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.processclasses.eErrorCodeTypeEnumerator;
import uk.co.ixnenex.sdk.cHTTPHelper;
import uk.co.ixnenex.sdk.xml.cXMLHelper;

public class cStartServiceJob extends aRamtacWebserviceMethod
{
	private static final String TAG = "cStart.Ser.Job";
	private static final String kXML_ELM_AEngineerID = "AEngineerID";

	private static final String kXML_ELM_AJobNumber = "AJobNumber";

	private static final String kXML_ELM_Started = "Started";

	private static final String kXML_ELM_ErrorMsg = "ErrorMsg";
	private static final String kXML_ELM_FaultString = "faultstring";
	private static final String kXML_ELM_ErrorCode = "ErrorCode";
	/**
	 * Text gathered for the element being parsed; cleared at every start tag and after an
	 * ErrorCode, ErrorMsg or faultstring end tag.
	 */
	private String mstrParseStringXML;
	private String mstrError = null;
	/**
	 * Stays -1 until an ErrorCode element is parsed, so a reply without one never counts as
	 * success in Send.
	 */
	private int mintErrorCode = -1;
	private String mstrErrorMsg = null;
	private String mstrResponseString = null;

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

	public String ResponseString()
	{
		// mstrResponseString is only set on an HTTP 200 reply, so before that the header is
		// followed by the text null.
		return "\nResponse\n===========\n" + mstrResponseString;
	}

	public boolean Send(String strRepID, String strServiceJobNo, String strStarted, Context oContext)
	{
		String strPostBody = GeneratePostBody(strRepID, strServiceJobNo, strStarted, oContext);
		return Send(strPostBody, oContext);
	}

	public boolean Send(String strPostBody, Context oContext)
	{
		StringBuilder oResponseString;

		try
		{
			// Results from any earlier call on this instance are cleared first, because success is
			// judged from mintErrorCode after parsing.
			mstrError = null;
			mintErrorCode = -1;
			mstrErrorMsg = null;

			HttpURLConnection oConn = aWebserviceMethod.createRamtacProxyMethodConnection("urn:IntactIntf-IIntact#StartServiceJob",oContext,strPostBody);

			oConn.connect();

			OutputStreamWriter oOut = new OutputStreamWriter(oConn.getOutputStream());
			oOut.write(strPostBody);
			oOut.flush();

			oResponseString = cHTTPHelper.ReadHttpResponseStream(oConn);

			if (oConn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				mstrResponseString = oResponseString.toString();

				// True only if ParseResponse succeeds and the parsed ErrorCode is exactly 0; a
				// reply with no ErrorCode leaves -1 and falls through to false.
				if (ParseResponse(TAG, "Send", mstrResponseString, oContext))
					return (mintErrorCode == 0);
			}
			else
				HandleURLConnectionResponseCode(this, TAG, "Send", oContext, oConn.getResponseCode());
		}
		catch (SocketTimeoutException e)
		{
			Log.e(TAG, "error", e);
			// Only the timeout case sets an error code; refused connections and unknown hosts
			// leave it at -1 and only set a message taken from string resources.
			mintErrorCode = eErrorCodeTypeEnumerator.CONNECTION_TIMEOUT.getCode();
			mstrError = "Could not reach server. Connection timeout.";
		}
		catch (ConnectException e)
		{
			Log.e(TAG, "error", e);
			mstrError = oContext.getString(R.string.frmX_server_error);
		}
		catch (UnknownHostException e)
		{
			Log.e(TAG, "error", e);
			mstrError = oContext.getString(R.string.frmX_unknownhost_error);
		}
		catch (Exception e)
		{
			Log.e(TAG, "error", e);
			mstrError = "StartServiceJob Error: " + e.getMessage();
		}

		return false;
	}

	public String GeneratePostBody(String strRepID, String strServiceJobNo, String strStarted, Context oContext)
	{
		try
		{
			Document oDoc = cXMLHelper.readDOMFromXMLResource(oContext,
					R.raw.soap_start_service_job);
			
			// Each value goes into the first element with that tag name; if the template lacks
			// one, item(0) is null, the exception lands in the catch below and the method returns
			// null.
			oDoc.getElementsByTagName(kXML_ELM_AEngineerID).item(0).setTextContent(strRepID);
			oDoc.getElementsByTagName(kXML_ELM_AJobNumber).item(0).setTextContent(strServiceJobNo);
			oDoc.getElementsByTagName(kXML_ELM_Started).item(0).setTextContent(strStarted);

			return cXMLHelper.writeDOMToXMLString(oDoc);
		}
		catch (Exception e)
		{
			Log.e(TAG, "error", e);
			mstrError = "StartServiceJob Error: " + e.getMessage();
		}

		return null;
	}

	@Override
	protected boolean mParseXML(String stmXML, Context oContext)
	{
		boolean blnResult = true;
		
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();
			// This object is the handler, so parsing updates its fields directly; any exception,
			// including one thrown from a callback, yields false.
			saxParser.parse(new InputSource(new StringReader(stmXML)), this);
		}
		catch (Exception e)
		{
			Log.e(TAG, this.getClass().getSimpleName() + " Exception", e);
			e.printStackTrace();
			blnResult = false;
		}
		
		return blnResult;
	}

	/*
	 * Event Handlers
	 */
	@Override
	public void startDocument() throws SAXException
	{
		super.startDocument();

	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		// Clearing at each start tag keeps an element's value free of text that came before it.
		mstrParseStringXML = null;
	}

	@Override
	public void characters(char ch[], int start, int length) throws SAXException
	{
		super.characters(ch, start, length);

		// SAX may deliver one element's text in several calls, so chunks are appended rather than
		// replaced.
		if (mstrParseStringXML != null)
			mstrParseStringXML += new String(ch, start, length);
		else
			mstrParseStringXML = new String(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);

		// check for error code
		if (localName.equalsIgnoreCase(kXML_ELM_ErrorCode))
		{
			// parseInt throws if the text is missing or not a whole number; for example, an empty
			// ErrorCode element never triggers characters and leaves the buffer null.
			mintErrorCode = Integer.parseInt(mstrParseStringXML);
			mstrParseStringXML = null;
		}
		// check for error message
		else if (localName.equalsIgnoreCase(kXML_ELM_ErrorMsg)
				|| localName.equalsIgnoreCase(kXML_ELM_FaultString))
		{
			// ErrorMsg and faultstring share one field, so whichever of them ends last in the
			// reply wins.
			mstrErrorMsg = mstrParseStringXML;
			mstrParseStringXML = null;
		}
	}

	/**
	 * Parser errors, fatal errors and warnings all overwrite mstrError and are all logged at error
	 * level, so only the latest one is kept.
	 */
	@Override
	public void error(SAXParseException e) throws SAXException
	{
		Log.e(TAG, "ERROR: [at " + e.getLineNumber() + "] ", e);
		mstrError = "ParseXML error: [at " + e.getLineNumber() + "] " + e.getMessage();
	}

	@Override
	public void fatalError(SAXParseException e) throws SAXException
	{
		Log.e(TAG, "FATAL_ERROR: [at " + e.getLineNumber() + "] ", e);
		mstrError = "ParseXML fatalError: [at " + e.getLineNumber() + "] " + e.getMessage();

	}

	@Override
	public void warning(SAXParseException e) throws SAXException
	{
		Log.e(TAG, "WARNING: [at " + e.getLineNumber() + "] ", e);
		mstrError = "ParseXML warning: [at " + e.getLineNumber() + "] " + e.getMessage();
	}
}
