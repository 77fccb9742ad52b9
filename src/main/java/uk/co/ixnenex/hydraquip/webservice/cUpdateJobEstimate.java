/*
 * Sends a job length estimate for a service job to the Ramtac SOAP service and records whether the
 * server accepted it. Send(String, String, String, Context) builds the body with GeneratePostBody
 * from a bundled XML template and passes it to Send(String, Context). That overload posts the
 * body, keeps the raw reply and parses it with the SAX callbacks below. The callbacks copy
 * ErrorCode and either ErrorMsg or a SOAP faultstring into fields read through the getters.
 * GetJobNumberFromPostBody reads the job number back out of a body that was already built.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.xml.parsers.DocumentBuilderFactory;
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

public class cUpdateJobEstimate extends aRamtacWebserviceMethod {
	
	private static final String TAG = "cUpdate.Job.Estimate";

	private static final String
		// XML nodes in soap_update_job_estimate.xml
		kXML_ELM_AJobNumber = "AJobNumber",
		kXML_ELM_AJobLengthEstimate = "AJobLengthEstimate",
		
		// shared error codes for Ramtac webservice
		kXML_ELM_ErrorCode = "ErrorCode",
		kXML_ELM_ErrorMsg = "ErrorMsg",
		kXML_ELM_FaultString = "faultstring";
	
	/**
	 * mstrResponseString keeps the raw body of the latest HTTP 200 reply; other statuses leave the
	 * earlier value unchanged.
	 */
	private String
		mstrError = null,
		mstrErrorMsg = null,
		mstrResponseString = null;
	/**
	 * -1 means no ErrorCode has been read; a connection timeout sets it to the CONNECTION_TIMEOUT
	 * code, and only 0 counts as success.
	 */
	private int
		mintErrorCode = -1;

	// variables used in the parsing of the XML return string
	private String mstrParseStringXML;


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
	public String ResponseString() {
		// If no HTTP 200 reply has arrived yet, the field is null and prints as "null" after the
		// heading.
		return "\nResponse\n===========\n" + mstrResponseString;
	}
	
	public boolean Send(final String strRepID, final String strServiceJobNo, final String strActionID, final Context oContext) {

		// The third argument is written into the AJobLengthEstimate element.
		String strPostBody = GeneratePostBody(strRepID, strServiceJobNo, strActionID, oContext);

		return Send(strPostBody, oContext);
	}

	public boolean Send(final String strPostBody, final Context oContext) {
		try {
			
			// Reset on every call so the getters describe only this request.
			mstrError = null;
			mintErrorCode = -1;
			mstrErrorMsg = null;

			HttpURLConnection oHttpConnection =
				aWebserviceMethod.createRamtacProxyMethodConnection("urn:IntactIntf-IIntact#UpdateJobEstimate",oContext,strPostBody);

			// The body is written and flushed before reading, and the reply is read in full before
			// its status code is checked.
			oHttpConnection.connect();
			OutputStreamWriter oOutStreamWriter = new OutputStreamWriter(oHttpConnection.getOutputStream());
			oOutStreamWriter.write(strPostBody);
			oOutStreamWriter.flush();
			
			StringBuilder oDataBuilder = cHTTPHelper.ReadHttpResponseStream(oHttpConnection);
			
			if (oHttpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				mstrResponseString = oDataBuilder.toString();
				// parse response from server
				boolean blnParseOK = ParseResponse(TAG, "Send", mstrResponseString, oContext);
				// True only for ErrorCode exactly 0; ErrorCode 5, say, returns false with the
				// server's text in ErrorMsg().
				if (blnParseOK)
					return mintErrorCode == 0;
			}
			else
				HandleURLConnectionResponseCode(this, TAG, "Send", oContext, oHttpConnection.getResponseCode());

		}
		catch(SocketTimeoutException ste) {
			// Only a timeout changes the error code; refused connections and unknown hosts use
			// string resources for mstrError, and any other exception keeps its own message.
			Log.e(TAG, "error", ste);
			mintErrorCode = eErrorCodeTypeEnumerator.CONNECTION_TIMEOUT.getCode();
			mstrError = "Could not reach server. Connection timeout.";
		}
		catch (ConnectException cnnex) {
			Log.e(TAG, "error", cnnex);
			mstrError = oContext.getString(R.string.frmX_server_error);
		} catch (UnknownHostException ex) {
			Log.e(TAG, "error", ex);
			mstrError = oContext.getString(R.string.frmX_unknownhost_error);			
		} catch (Exception ex) {
			Log.e(TAG, "error", ex);
			mstrError = "UpdateJobEstimate Error: " + ex.getMessage();
		}

		return false;
	}

	public String GeneratePostBody(final String strRepID, final String strServiceJobNo, final String strJobEstimate, final Context oContext) {
		try {

			// Only the job number and estimate elements are filled; a tag missing from the
			// template makes item(0) null, which is caught and turned into a null return with
			// mstrError set.
			Document oDoc = cXMLHelper.readDOMFromXMLResource(oContext, R.raw.soap_update_job_estimate);

			oDoc.getElementsByTagName(kXML_ELM_AJobNumber).item(0).setTextContent(strServiceJobNo);
			oDoc.getElementsByTagName(kXML_ELM_AJobLengthEstimate).item(0).setTextContent(strJobEstimate);
			
			return cXMLHelper.writeDOMToXMLString(oDoc);

		} catch (Exception ex) {
			Log.e(TAG, "error", ex);
			mstrError = "UpdateJobEstimate Error: " + ex.getMessage();
		}

		return null;
	}

	public String GetJobNumberFromPostBody(final String strPostData, final Context oContext) {
		
	    try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // The body is parsed from its bytes in the platform default charset, and the text of
            // the first AJobNumber element is returned; any parse failure or missing element gives
            // null and sets mstrError.
            Document doc = factory.newDocumentBuilder().parse( new ByteArrayInputStream( strPostData.getBytes() ) );
            return doc.getElementsByTagName(kXML_ELM_AJobNumber).item(0).getTextContent();
	    } catch (Exception ex) {
	        Log.e(TAG, "error", ex);
	        mstrError = "UpdateJobEstimate Error: " + ex.getMessage();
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
			// This object is the handler, so parsing fills the error fields through the callbacks
			// below; any exception returns false.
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
		// Only text after the latest opening tag is kept, so each closing element sees its own
		// text.
		super.startElement(uri, localName, name, attributes);

		// reset the parse string
		mstrParseStringXML = null;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Split text chunks are joined in order, so "4" then "5" becomes "45".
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
		if(localName.equalsIgnoreCase(kXML_ELM_ErrorCode)) {
			mintErrorCode = Integer.parseInt(mstrParseStringXML);
			mstrParseStringXML = null;
		} else if(localName.equalsIgnoreCase(kXML_ELM_ErrorMsg) || localName.equalsIgnoreCase(kXML_ELM_FaultString)) {
			mstrErrorMsg = mstrParseStringXML;
			mstrParseStringXML = null;
		}

	}

	/**
	 * Errors and warnings are logged and stored in mstrError without being rethrown, so parsing
	 * continues and only the latest message is kept.
	 */
	@Override
	public void error(SAXParseException e) throws SAXException {
		Log.e(TAG, "ERROR: [at " + e.getLineNumber() + "] ", e);
		mstrError = "ParseXML error: [at " + e.getLineNumber() + "] " + e.getMessage();        
	}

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
