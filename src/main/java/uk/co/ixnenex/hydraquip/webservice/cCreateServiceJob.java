/*
 * Builds a SOAP request that creates a service job from a new-job record, posts it, and reads the
 * job ID and error details from the reply. Send(repID, job, context) gets the body from
 * GeneratePostBody, which fills a raw XML template with appointment, customer, site, machine,
 * fleet and job-type values. The string overload then posts the body under the CreateServiceJobNew
 * action. mParseXML parses the reply with this object as the SAX handler, so the callbacks set the
 * job ID, error code and message, and a SOAP faultstring also lands in the message. Callers read
 * these results, and the raw reply through ResponseString, after Send returns.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.processclasses.cNewJob;
import uk.co.ixnenex.hydraquip.processclasses.eErrorCodeTypeEnumerator;
import uk.co.ixnenex.sdk.cHTTPHelper;
import uk.co.ixnenex.sdk.xml.cXMLHelper;

public class cCreateServiceJob extends aRamtacWebserviceMethod {

	// Logging flags
	private static final String TAG = "cCreate.Serv.Job";

	// Constants for XML elements
	private static final String kXML_ELM_AEngineerID = "AEngineerID";
	private static final String kXML_ELM_AAppointment = "AAppointment";
	private static final String kXML_ELM_AFirstName = "AFirstName";
	private static final String kXML_ELM_ALastName = "ALastName";
	private static final String kXML_ELM_ATelephone = "ATelephone";
	private static final String kXML_ELM_AEmail = "AEmail";
	private static final String kXML_ELM_ACustomerID = "ACustomerID";
	private static final String kXML_ELM_AWorkRequired = "AWorkRequired";
	private static final String kXML_ELM_ASiteContactName = "ASiteContactName";
	private static final String kXML_ELM_ASiteContactTelephone = "ASiteContactTelephone";
	private static final String kXML_ELM_ASiteAddress1 = "ASiteAddress1";
	private static final String kXML_ELM_ASiteAddress2 = "ASiteAddress2";
	private static final String kXML_ELM_ASiteAddress3 = "ASiteAddress3";
	private static final String kXML_ELM_ASiteAddress4 = "ASiteAddress4";
	private static final String kXML_ELM_ASitePostCode = "ASitePostCode";
	private static final String kXML_ELM_ACustomerReference = "ACustomerReference";
	private static final String kXML_ELM_AMachType = "AMachType";
	private static final String kXML_ELM_AMachMiles = "AMachMiles";
	private static final String kXML_ELM_AMachSerial = "AMachSerial";
    private static final String kXML_ELM_ACompanyName = "ACompanyName";
	/**
	 * The fleet and job-type tags are short names, and getElementsByTagName needs them to match
	 * the template exactly.
	 */
	private static final String KXML_ELM_AFleetID = "FI";
    private static final String KXML_ELM_AJobTypeID = "JTID";

	// Response elements
	private static final String kXML_ELM_ServiceJobID = "ServiceJobID";
	private static final String kXML_ELM_ErrorCode = "ErrorCode";
	private static final String kXML_ELM_ErrorMsg = "ErrorMsg";
    /**
     * A SOAP fault's text is stored as ErrorMsg, so a fault reply still yields a message.
     */
    private static final String kXML_ELM_FaultString = "faultstring";

	// Member Variables
	private String mstrServiceJobID;
	private String mstrError = null;
	/**
	 * -1 until an ErrorCode is parsed; a connection timeout sets the timeout code instead.
	 */
	private int mintErrorCode = -1;
	private String mstrErrorMsg = null;
	private String mstrParseStringXML;
	/**
	 * Set only when a reply arrives with HTTP 200; otherwise the text from the previous call
	 * remains.
	 */
	private String mstrResponseString = null;

	public String ServiceJobID()
	{
		return (mstrServiceJobID);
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

	public String ResponseString()
	{
		// Adds a header line; before any HTTP 200 reply the field is null, and string joining then
		// adds the text "null" after the header.
		return "\nResponse\n===========\n" + mstrResponseString;
	}

	public boolean Send(String strRepID, cNewJob oNewJob, Context oContext)
	{
		String strBody;

		strBody = GeneratePostBody(strRepID, oNewJob, oContext);
		// An empty body means GeneratePostBody failed and recorded mstrError, so no request is
		// sent.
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

			// The SOAP action names the remote operation. The body is handed to the helper and is
			// also written to the stream and flushed before the reply is read.
			HttpURLConnection urlConnection = aWebserviceMethod.createRamtacProxyMethodConnection("urn:IntactIntf-IIntact#CreateServiceJobNew", oContext, strPostBody);
			urlConnection.connect();
			OutputStreamWriter out = new	OutputStreamWriter(urlConnection.getOutputStream());
			out.write(strPostBody);
			out.flush();

			StringBuilder sbResponse = cHTTPHelper.ReadHttpResponseStream(urlConnection);
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // The raw reply is kept before parsing, so ResponseString can show it even when
                // parsing fails.
                mstrResponseString = sbResponse.toString();
				if (ParseResponse(TAG, "Send", mstrResponseString, oContext) == true) {
					// Success depends only on ErrorCode being 0; the ServiceJobID is not checked.
					// A non-zero code returns false without setting mstrError here, leaving the
					// server's text in ErrorMsg.
					if (mintErrorCode == 0) {
						return true;
					}
				}
			}
			else {
				// A non-200 status goes to the base-class handler with this instance, and the
				// method returns false.
				HandleURLConnectionResponseCode(this, TAG, "Send", oContext, urlConnection.getResponseCode());
			}
		}
		catch (SocketTimeoutException e) {
			Log.e(TAG, "error", e);
			mintErrorCode = eErrorCodeTypeEnumerator.CONNECTION_TIMEOUT.getCode();
			mstrError = "Could not reach server. Connection timeout.";
		}
		catch (ConnectException e) {
			Log.e(TAG, "error", e);
			// A refused connection and an unknown host map to localised resource strings rather
			// than exception text.
			mstrError = oContext.getString(R.string.frmX_server_error);
		}
		catch (UnknownHostException e) {
			Log.e(TAG, "error", e);
			mstrError = oContext.getString(R.string.frmX_unknownhost_error);
		}
		catch (Exception ex) {
			Log.e(TAG, "error", ex);
			// Any other failure, including a parse or network error not caught above, stores the
			// exception message.
			mstrError = "CreateServiceJob Error: "+ex.getMessage();
		}

		return false;
	}

	public String GeneratePostBody(String strRepID, cNewJob	oNewJob, Context oContext)
	{
		// Formats the appointment as local date and time in this pattern, with no zone or
		// milliseconds, using the default time zone. A null Appointment makes format throw, so the
		// method returns null.
		SimpleDateFormat dfServerIn
				= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		String appDate;
		Element emlNode;
		Document rootDoc1;

		try {
			appDate = dfServerIn.format(oNewJob.Appointment);

			// Each field goes into the first element with the matching tag. A tag missing from the
			// template makes item(0) null, which throws and makes the method return null.
			rootDoc1 = cXMLHelper.readDOMFromXMLResource(oContext, R.raw.soap_create_service_job_new);

			emlNode = (Element)rootDoc1.getElementsByTagName(kXML_ELM_AEngineerID).item(0);
			emlNode.setTextContent(strRepID);

			emlNode = (Element)rootDoc1.getElementsByTagName(kXML_ELM_AAppointment).item(0);
			emlNode.setTextContent(appDate);

			emlNode = (Element)rootDoc1.getElementsByTagName(kXML_ELM_AFirstName).item(0);
			emlNode.setTextContent(oNewJob.FirstName);

			emlNode = (Element)rootDoc1.getElementsByTagName(kXML_ELM_ALastName).item(0);
			emlNode.setTextContent(oNewJob.Surname);

			emlNode = (Element)rootDoc1.getElementsByTagName(kXML_ELM_ATelephone).item(0);
			emlNode.setTextContent(oNewJob.YourPhoneNumber);

			emlNode = (Element)rootDoc1.getElementsByTagName(kXML_ELM_AEmail).item(0);
			emlNode.setTextContent(oNewJob.Email);

			emlNode = (Element)rootDoc1.getElementsByTagName(kXML_ELM_ACustomerID).item(0);
			emlNode.setTextContent(oNewJob.CustomerID);

			emlNode = (Element)rootDoc1.getElementsByTagName(kXML_ELM_AWorkRequired).item(0);
			emlNode.setTextContent(oNewJob.WorkRequired);

			emlNode = (Element)rootDoc1.getElementsByTagName(kXML_ELM_ASiteContactName).item(0);
			emlNode.setTextContent(oNewJob.SiteContactName);

			emlNode = (Element)rootDoc1.getElementsByTagName(kXML_ELM_ASiteContactTelephone).item(0);
			emlNode.setTextContent(oNewJob.SiteContactNumber);

			emlNode = (Element)rootDoc1.getElementsByTagName(kXML_ELM_ASiteAddress1).item(0);
			// The site address maps street, second line, city and county to ASiteAddress1 through
			// ASiteAddress4, in that order.
			emlNode.setTextContent(oNewJob.Street);

			emlNode = (Element)rootDoc1.getElementsByTagName(kXML_ELM_ASiteAddress2).item(0);
			emlNode.setTextContent(oNewJob.AddressLine2);

			emlNode = (Element)rootDoc1.getElementsByTagName(kXML_ELM_ASiteAddress3).item(0);
			emlNode.setTextContent(oNewJob.City);

			emlNode = (Element)rootDoc1.getElementsByTagName(kXML_ELM_ASiteAddress4).item(0);
			emlNode.setTextContent(oNewJob.County);

			emlNode = (Element)rootDoc1.getElementsByTagName(kXML_ELM_ASitePostCode).item(0);
			emlNode.setTextContent(oNewJob.Postcode);

			emlNode = (Element)rootDoc1.getElementsByTagName(kXML_ELM_ACustomerReference).item(0);
			emlNode.setTextContent(oNewJob.CustomerReference);

			emlNode = (Element)rootDoc1.getElementsByTagName(kXML_ELM_AMachType).item(0);
			emlNode.setTextContent(oNewJob.MachineType);

			emlNode = (Element)rootDoc1.getElementsByTagName(kXML_ELM_AMachMiles).item(0);
			// MachineMiles is written as given, with no conversion.
			emlNode.setTextContent(oNewJob.MachineMiles);

			emlNode = (Element)rootDoc1.getElementsByTagName(kXML_ELM_AMachSerial).item(0);
			emlNode.setTextContent(oNewJob.MachineSerial);

			emlNode = (Element)rootDoc1.getElementsByTagName(kXML_ELM_ACompanyName).item(0);
			emlNode.setTextContent(oNewJob.CompanyName);

            emlNode = (Element)rootDoc1.getElementsByTagName(KXML_ELM_AFleetID).item(0);
            emlNode.setTextContent(oNewJob.FleetID);

            // The job type is written only when positive, so 7 becomes "7". For 0 or a negative
            // value, JTID keeps the template's content.
            if (oNewJob.JobTypeID > 0) {
                emlNode = (Element)rootDoc1.getElementsByTagName(KXML_ELM_AJobTypeID).item(0);
                emlNode.setTextContent(String.valueOf(oNewJob.JobTypeID));
            }

			return (cXMLHelper.writeDOMToXMLString(rootDoc1));
		}
		catch (Exception ex)
		{
			Log.e(TAG, "error", ex);
			mstrError = "Error: "+ex.getMessage();
		}

		// null tells Send(repID, ...) to skip the request.
		return (null);
	}

	/**
	 * Each reply gets a fresh parser. Any exception, including a parseInt failure thrown from
	 * endElement, makes this return false.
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

		// Clearing at each start tag means endElement sees only the text that follows the most
		// recent start tag.
		mstrParseStringXML = null;
	}

	public void characters(char ch[], int start, int length) throws SAXException {
		super.characters(ch, start, length);

		// The parser may deliver an element's text in several chunks; chunks "ab" and "c" join to
		// "abc".
		if (mstrParseStringXML != null) {
			mstrParseStringXML += new String(ch, start, length);
		}
		else {
			mstrParseStringXML = new String(ch, start, length);
		}
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		super.endElement(namespaceURI, localName, qName);

		// Tags are matched by localName, ignoring case, and text is stored without trimming.
		if (localName.equalsIgnoreCase(kXML_ELM_ServiceJobID)) {
			mstrServiceJobID = mstrParseStringXML;
			mstrParseStringXML = null;
		}
		else if (localName.equalsIgnoreCase(kXML_ELM_ErrorCode)) {
			// A missing or non-numeric ErrorCode makes parseInt throw, which ends the parse.
			mintErrorCode = Integer.parseInt(mstrParseStringXML);
			mstrParseStringXML = null;
		}
		else if (localName.equalsIgnoreCase(kXML_ELM_ErrorMsg) || localName.equalsIgnoreCase(kXML_ELM_FaultString)) {
			mstrErrorMsg = mstrParseStringXML;
			mstrParseStringXML = null;
		}
	}

	/**
	 * Each parser diagnostic is logged with its line number and replaces mstrError; none of these
	 * handlers rethrows.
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
