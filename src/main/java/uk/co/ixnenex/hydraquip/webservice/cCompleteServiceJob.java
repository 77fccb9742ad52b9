/*
 * Builds a SOAP CompleteServiceJob request from a job and its details, posts it over HTTP, and
 * reads the reply with this object acting as its own SAX handler. GeneratePostBody loads an XML
 * template from a raw resource and fills the first element of each named tag.
 * mGenerateProductsList flattens the products into a delimited string for that template. The first
 * Send overload chains body generation into the string overload, which resets the result fields,
 * posts, and on HTTP 200 parses the body; the element handlers fill the date, error code and error
 * message fields. Read the getters after Send returns, since every Send call overwrites the same
 * fields.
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

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.cJobProduct;
import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobMachine;
import uk.co.ixnenex.hydraquip.processclasses.eErrorCodeTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eJobTypeEnumerator;
import uk.co.ixnenex.sdk.cHTTPHelper;
import uk.co.ixnenex.sdk.xml.cXMLHelper;

public class cCompleteServiceJob extends aRamtacWebserviceMethod {
	private static final String TAG = "cComp.Serv.Job";
	private static final String kXML_ELM_AEngineerID = "AEngineerID";
	private static final String kXML_ELM_AJobNumber = "AJobNumber";
	private static final String kXML_ELM_AJobDuration = "AJobDurarion";
	private static final String kXML_ELM_AWorkDesc = "AWorkDesc";
	private static final String kXML_ELM_AMachineType = "AMachineType";
	private static final String kXML_ELM_AMachineSerial = "AMachineSerial";
	private static final String kXML_ELM_AMileageHours = "AMileageHours";
	private static final String kXML_ELM_AOilLevelChecked = "AOilLevelChecked";
	private static final String kXML_ELM_ACoverAndClampsReplaced = "ACoverAndClampsReplaced";
	private static final String kXML_ELM_ARetainOldHose = "ARetainOldHose";
	private static final String kXML_ELM_ASiteDamage = "ASiteDamage";
	private static final String kXML_ELM_AWearAndTear = "AWearAndTear";
	private static final String kXML_ELM_ANotApplicable = "AXXOTHER2";
	private static final String kXML_ELM_AMachineTested = "AMachineTested";
	private static final String kXML_ELM_AStatusCode = "AStatusCode";
	private static final String KXML_ELM_ASignatureName = "ASignatureName";
	private static final String KXML_ELM_SignaturePosition = "SP";
	private static final String KXML_ELM_ACustRef = "ACustRef";
	private static final String KXML_ELM_AFailedPartLocation = "FPL";
	private static final String KXML_ELM_AFailureReason = "FR";
	private static final String KXML_ELM_MachineNotFixedReason = "MNFR";
	private static final String KXML_ELM_APauseReason = "PR";
	private static final String KXML_ELM_PauseExpectedReturnTime = "PERT";
	private static final String KXML_ELM_AComplete = "Complete";
	private static final String KXML_ELM_AFleetID = "FI";
	private static final String KXML_ELM_HoseTagUsed = "HTU";
	private static final String KXML_ELM_FirstTimeFix = "FTF";
	private static final String KXML_ELM_TemporaryRepair = "TR";
	private static final String KXML_ELM_Appointment = "Appointment";
	private static final String KXML_ELM_AProducts = "AProducts";
	private static final String KXML_ELM_ACallout = "ACallout";
	private static final String KXML_ELM_ALabour = "ALabour";
	private static final String kXML_ELM_AAfterHours = "AAfterTime"; //sic
	private static final String KXML_ELM_HoseInspections = "HoseInspections";
	private static final String kXML_ELM_DateTime = "CompleteDateTime";
	private static final String kXML_ELM_ErrorCode = "ErrorCode";
	private static final String kXML_ELM_ErrorMsg = "ErrorMsg";
	private static final String kXML_ELM_FaultString = "faultstring";
	/**
	 * Filled from the text of the reply's CompleteDateTime element; it is null after a Send until
	 * such an element is parsed.
	 */
	private String mstrDateTime;
	private String mstrError = null;
	/**
	 * -1 marks that no code has been parsed; Send treats only 0 as success, and the timeout path
	 * replaces it with the CONNECTION_TIMEOUT code.
	 */
	private int mintErrorCode = -1;
	/**
	 * Holds the text of the last ErrorMsg or faultstring element seen; if both appear, the later
	 * one in the document wins.
	 */
	private String mstrErrorMsg = null;
	/**
	 * Raw body of the last HTTP 200 reply; Send does not reset it, so after a non-200 call it
	 * still holds the previous reply.
	 */
	private String mstrResponseString = null;

	// <editor-fold defaultstate="collapsed" desc="Getters">
	public String DateTime() {
		return mstrDateTime;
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

	public String ResponseString() {
		// String concatenation turns a null body into the literal text "null" under the header, so
		// this never returns null.
		return "\nResponse\n===========\n" + mstrResponseString;
	}
	// </editor-fold>

	// API methods
	public boolean Send(String strRepID, cJobItem oJobItem, cJobDetailsItem oJobDetailsItem, Context oContext) {
		//delegate to overload
		String strPostBody = this.GeneratePostBody(strRepID, oJobItem, oJobDetailsItem, oContext);
		// A null or empty body means GeneratePostBody threw and already set mstrError, so nothing
		// is sent.
		if (!TextUtils.isEmpty(strPostBody)) {
			return this.Send(strPostBody, oContext);
		} else {
			return false;
		}
	}

	/**
	 * Returns true only when the server answers HTTP 200, the reply parses, and it carries an
	 * ErrorCode of 0. Every other path returns false, leaving mstrError, mintErrorCode or
	 * mstrErrorMsg to say why.
	 */
	public boolean Send(String strPostBody, Context oContext) {
		try {
			// Clearing these first stops values from an earlier call on the same instance from
			// being read as this call's outcome.
			this.mstrDateTime = null;
			this.mstrError = null;
			this.mintErrorCode = -1;
			this.mstrErrorMsg = null;

			String soap_action = "urn:IntactIntf-IIntact#CompleteServiceJob";
			HttpURLConnection oConnection = aWebserviceMethod.createRamtacProxyMethodConnection(soap_action,
					oContext, strPostBody);

			// Both limits are 240000 ms, four minutes each, one for connecting and one for waiting
			// on data; exceeding either lands in the SocketTimeoutException branch.
			oConnection.setConnectTimeout(240000);
			oConnection.setReadTimeout(240000);

			// send the SOAP request
			oConnection.connect();

			// The writer uses the platform default charset; the flush pushes the whole body onto
			// the connection before the response is read.
			OutputStreamWriter wr = new OutputStreamWriter(oConnection.getOutputStream());
			wr.write(strPostBody);
			wr.flush();

			StringBuilder oResponse = cHTTPHelper.ReadHttpResponseStream(oConnection);

			// Only a 200 body is kept and parsed; any other status skips parsing entirely.
			if (oConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				this.mstrResponseString = oResponse.toString();
				if (this.ParseResponse(TAG, "Send", this.mstrResponseString, oContext)) {
					//see if app-level error code is set, meaning WS call failed
					if (this.mintErrorCode == 0) {
						// Send reset the code to -1, so a reply that parses without an ErrorCode
						// of 0 still falls through to return false.
						return true;
					}
				}
			} else {
				HandleURLConnectionResponseCode(this, TAG, "Send", oContext, oConnection.getResponseCode());
			}
		} catch (SocketTimeoutException ste) { //timeout
			Log.e(TAG, "error", ste);
			// Only the timeout branch sets an error code; the other catches leave it at -1 and set
			// just the message.
			this.mintErrorCode = eErrorCodeTypeEnumerator.CONNECTION_TIMEOUT.getCode();
			this.mstrError = "Could not reach server. Connection timeout.";
		} catch (ConnectException e) {
			Log.e(TAG, "error", e);
			// ConnectException covers a refused connection; its message and the unknown-host
			// message come from string resources.
			this.mstrError = oContext.getString(R.string.frmX_server_error);
		} catch (UnknownHostException he) {
			Log.e(TAG, "error", he);
			this.mstrError = oContext.getString(R.string.frmX_unknownhost_error);
		} catch (Exception e) {
			Log.e(TAG, "error", e);

			// Any other failure during connect, write, read or parse is reported through its
			// exception message, which may itself be null.
			this.mstrError = "CompleteServiceJob Error: " + e.getMessage();
		}

		return false;
	}

	/**
	 * Returns the filled template as an XML string, or null with mstrError set if anything throws.
	 * If the template lacks a tag, item(0) is null and the resulting NullPointerException also
	 * ends up in the catch.
	 */
	public String GeneratePostBody(String strRepID, cJobItem oJobItem, cJobDetailsItem oJobDetailsItem, Context oContext) {
		try {
			// Each call reads a fresh copy of the template, so any element not set below keeps the
			// template's own content.
			Document soap_document = cXMLHelper.readDOMFromXMLResource(oContext, R.raw.soap_complete_service_job);

			// load in properties for the service to call
			soap_document.getElementsByTagName(kXML_ELM_AEngineerID).item(0).setTextContent(strRepID);
			// Each setter writes the first element of that tag name. Required fields are written
			// unconditionally; optional ones further down are written only when present.
			soap_document.getElementsByTagName(kXML_ELM_AJobNumber).item(0).setTextContent(oJobItem.Number);
			// String.valueOf turns the number into text, e.g. a duration of 90 becomes "90".
			soap_document.getElementsByTagName(kXML_ELM_AJobDuration).item(0).setTextContent(String.valueOf(oJobItem.Duration));
            /*job description 1*/
            if (!TextUtils.isEmpty(oJobDetailsItem.Description1)) {
                soap_document.getElementsByTagName(kXML_ELM_AWorkDesc).item(0).setTextContent(String.valueOf(oJobDetailsItem.Description1));
            }
			if (!TextUtils.isEmpty(oJobDetailsItem.MachType)) {
				soap_document.getElementsByTagName(kXML_ELM_AMachineType).item(0).setTextContent(oJobDetailsItem.MachType);
			}

			if (!TextUtils.isEmpty(oJobDetailsItem.MachSerial)) {
				soap_document.getElementsByTagName(kXML_ELM_AMachineSerial).item(0).setTextContent(oJobDetailsItem.MachSerial);
			}
			if (!TextUtils.isEmpty(oJobDetailsItem.MachMiles)) {
				soap_document.getElementsByTagName(kXML_ELM_AMileageHours).item(0).setTextContent(oJobDetailsItem.MachMiles);
			}

			// These flags are written on every call as String.valueOf of each field, e.g. a
			// boolean true becomes "true".
			soap_document.getElementsByTagName(kXML_ELM_AOilLevelChecked).item(0).setTextContent(String.valueOf(oJobDetailsItem.OilLevel));
			soap_document.getElementsByTagName(kXML_ELM_ACoverAndClampsReplaced).item(0).setTextContent(String.valueOf(oJobDetailsItem.CoverClamp));
			soap_document.getElementsByTagName(kXML_ELM_ARetainOldHose).item(0).setTextContent(String.valueOf(oJobDetailsItem.RetainHose));
			soap_document.getElementsByTagName(kXML_ELM_ASiteDamage).item(0).setTextContent(String.valueOf(oJobDetailsItem.SiteDamage));
			soap_document.getElementsByTagName(kXML_ELM_AWearAndTear).item(0).setTextContent(String.valueOf(oJobDetailsItem.WearTear));
			soap_document.getElementsByTagName(kXML_ELM_ANotApplicable).item(0).setTextContent(String.valueOf(oJobDetailsItem.NotApplicable));
			soap_document.getElementsByTagName(kXML_ELM_AMachineTested).item(0).setTextContent(String.valueOf(oJobDetailsItem.MachTest));
            /*status code*/
            soap_document.getElementsByTagName(kXML_ELM_AStatusCode).item(0).setTextContent(oJobItem.Status);


			/*signature name*/
			if (!TextUtils.isEmpty(oJobDetailsItem.SignatureName)) {
				soap_document.getElementsByTagName(KXML_ELM_ASignatureName).item(0).setTextContent(String.valueOf(oJobDetailsItem.SignatureName));
			}
			/*signature position*/
			if (!TextUtils.isEmpty(oJobDetailsItem.SignaturePosition)) {
				soap_document.getElementsByTagName(KXML_ELM_SignaturePosition).item(0).setTextContent(String.valueOf(oJobDetailsItem.SignaturePosition));
			}
			/*customer reference*/
			soap_document.getElementsByTagName(KXML_ELM_ACustRef).item(0).setTextContent(String.valueOf(oJobDetailsItem.CustRef));
			/*failed part location*/
			if (!TextUtils.isEmpty(oJobDetailsItem.FailedPartLocation)) {
				soap_document.getElementsByTagName(KXML_ELM_AFailedPartLocation).item(0).setTextContent(String.valueOf(oJobDetailsItem.FailedPartLocation));
			}
			/*failed reason*/
			if (!TextUtils.isEmpty(oJobDetailsItem.FailureReason)) {
				soap_document.getElementsByTagName(KXML_ELM_AFailureReason).item(0).setTextContent(String.valueOf(oJobDetailsItem.FailureReason));
			}
			/*machine not fixed reason*/
			if (!TextUtils.isEmpty(oJobDetailsItem.MNFR)) {
				soap_document.getElementsByTagName(KXML_ELM_MachineNotFixedReason).item(0).setTextContent(oJobDetailsItem.MNFR);
			}
			/*pause reason*/
			if (!TextUtils.isEmpty(oJobDetailsItem.PauseReason)) {
				soap_document.getElementsByTagName(KXML_ELM_APauseReason).item(0).setTextContent(String.valueOf(oJobDetailsItem.PauseReason));
			}
			/*expected return time*/
			if (oJobDetailsItem.ExpectedReturn != null) {
				// The pattern gives seconds precision and ends with a literal Z character.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());

				String strDT = sdf.format(oJobDetailsItem.ExpectedReturn);
				soap_document.getElementsByTagName(KXML_ELM_PauseExpectedReturnTime).item(0).setTextContent(strDT);
			}
			/*complete*/
			soap_document.getElementsByTagName(KXML_ELM_AComplete).item(0).setTextContent(String.valueOf(oJobDetailsItem.Complete));
			/*fleet ID*/
			if (!TextUtils.isEmpty(oJobDetailsItem.FleetID)) {
				soap_document.getElementsByTagName(KXML_ELM_AFleetID).item(0).setTextContent(String.valueOf(oJobDetailsItem.FleetID));
			}
			/*hose tag used*/
			if (oJobDetailsItem.HoseTagUsed != null) {
				soap_document.getElementsByTagName(KXML_ELM_HoseTagUsed).item(0).setTextContent(String.valueOf(oJobDetailsItem.HoseTagUsed));
			}
			/*first time fix*/
			if (oJobDetailsItem.FirstTimeFix != null) {
				soap_document.getElementsByTagName(KXML_ELM_FirstTimeFix).item(0).setTextContent(String.valueOf(oJobDetailsItem.FirstTimeFix));
			}
			/*temporary fix*/
			if (oJobDetailsItem.TemporaryRepair != null) {
				soap_document.getElementsByTagName(KXML_ELM_TemporaryRepair).item(0).setTextContent(String.valueOf(oJobDetailsItem.TemporaryRepair));
			}
			/*next appointment*/
			if (oJobDetailsItem.AppointmentTime != null) {
				// Same layout as the expected return time, but without the trailing Z.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
				String apptTime = sdf.format(oJobDetailsItem.AppointmentTime);
				if (!TextUtils.isEmpty(apptTime)) {
					soap_document.getElementsByTagName(KXML_ELM_Appointment).item(0).setTextContent(apptTime);
				}
			}
			/*products used*/
			soap_document.getElementsByTagName(KXML_ELM_AProducts).item(0).setTextContent(mGenerateProductsList(oJobDetailsItem, oContext));
			/*callout*/
			soap_document.getElementsByTagName(KXML_ELM_ACallout).item(0).setTextContent(String.valueOf(oJobDetailsItem.Callout));
			/*labour*/
			soap_document.getElementsByTagName(KXML_ELM_ALabour).item(0).setTextContent(String.valueOf(oJobDetailsItem.Labour));
			/*after hours*/
			soap_document.getElementsByTagName(kXML_ELM_AAfterHours).item(0).setTextContent(String.valueOf(oJobDetailsItem.AfterHours));

			/*hose inspections*/
			if ((oJobDetailsItem.getJobType() == eJobTypeEnumerator.INSPECTION_JOB)
					&& (oJobDetailsItem.HoseInspections != null && oJobDetailsItem.HoseInspections.size() > 0)) {
				//using androids JSON classes
				JSONArray aryMachines = new JSONArray();
				// Only inspection jobs with at least one machine get here; each machine's
				// toJSONObject output becomes one array entry, in list order.
				for (cJobMachine oJM : oJobDetailsItem.HoseInspections) {
					aryMachines.put(oJM.toJSONObject());
				}
				// The array is wrapped as {"Machines":[...]} and the string is stored as element
				// text, so the XML writer escapes any markup characters it contains.
				JSONObject oJSON = new JSONObject();
				oJSON.put("Machines", aryMachines);

				String strJSON = oJSON.toString();
				soap_document.getElementsByTagName(KXML_ELM_HoseInspections).item(0).setTextContent(strJSON);
			}


			// The serialized document is the full envelope that Send hands to the connection
			// factory and then writes to the request stream.
			return cXMLHelper.writeDOMToXMLString(soap_document);
		} catch (Exception e) {
			Log.e(TAG, "error", e);
			this.mstrError = "Error: " + e.getLocalizedMessage();
		}

		return null;
	}

	/**
	 * Encodes each product with a positive quantity as ID|qty|, adding the description only for
	 * APP-MISC and the job-number and order-number product IDs, and joins the entries with ^.
	 * Example: A qty 2, B qty 0, APP-MISC qty 1 with description x. A writes A|2|^, B is skipped,
	 * and APP-MISC writes APP-MISC|1|x with no ^ because it is last, giving A|2|^APP-MISC|1|x.
	 */
	private String mGenerateProductsList(cJobDetailsItem oJobDetailsItem, Context oContext) {
		if (oJobDetailsItem.Products != null && oJobDetailsItem.Products.size() > 0) {
			StringBuilder oSB = new StringBuilder();

			int intProdCount = 0;
			for (cJobProduct oJP : oJobDetailsItem.Products) {
				intProdCount += 1;

				// Items with zero or negative quantity are skipped but still advance intProdCount,
				// so a skipped last item can leave a trailing ^.
				if (oJP.ProdQty > 0) {
					//code
					oSB.append(oJP.ProductID + "|");
					//quantity
					oSB.append(oJP.ProdQty + "|");
					//description (if misc, pass description; if job or order num, pass value)
					if (oJP.ProductID.equals("APP-MISC") || oJP.ProductID.equals(oContext.getString(R.string.APP_JOBNUM_PRODUCT_ID)) || oJP.ProductID.equals(oContext.getString(R.string.APP_ORDERNUM_PRODUCT_ID))) {
						// Other products end with the bare | after the quantity.
						oSB.append(oJP.ProdDesc);
					}
					//separator ^
					if (intProdCount < oJobDetailsItem.Products.size()) {
						// The ^ depends on list position, not on whether any later item will
						// actually be written.
						oSB.append("^");
					}
				}
			}

			//check to see if last char is ^
			if (oSB.length() > 2) {
				// Example: A qty 2 followed by B qty 0 builds A|2|^; its length of 5 passes the
				// check and the trailing ^ is cut, giving A|2|. Only one ^ can dangle, because
				// each written item adds at most one.
				String strLastchar = "" + oSB.charAt(oSB.length() - 1);
				if (strLastchar.equalsIgnoreCase("^")) {
					oSB.replace(oSB.length() - 1, oSB.length(), "");
				}
			}

			return oSB.toString();
		}

		// A null or empty list gives an empty string, as does a list whose items all have zero
		// quantity.
		return "";
	}

	//parser helpers
	private String mstrParseStringXML;

	/**
	 * Runs a new SAX parser over the whole string with this object as handler. It returns true
	 * only if parsing finishes without throwing, so a non-numeric ErrorCode makes it false.
	 */
	@Override
	protected boolean mParseXML(String stmXML, Context oContext) {
		boolean blnReturn = false;

		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();
			InputSource is = new InputSource(new StringReader(stmXML));
			saxParser.parse(is, this);

			blnReturn = true;
		} catch (Exception e) {
			Log.e(TAG, getClass().getSimpleName() + " Exception", e);
			e.printStackTrace();
		}

		return blnReturn;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Resetting on every start tag drops text that precedes a child element, so only the
		// innermost element's text reaches endElement.
		this.mstrParseStringXML = null;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		// SAX may split one text node across several calls, so the pieces are appended rather than
		// replaced.
		if (this.mstrParseStringXML != null) {
			this.mstrParseStringXML += new String(ch, start, length);
		} else {
			this.mstrParseStringXML = new String(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		// Names are matched case-insensitively against localName; other elements leave the buffer
		// alone until the next start tag clears it.
		if (localName.equalsIgnoreCase(kXML_ELM_DateTime)) {
			this.mstrDateTime = this.mstrParseStringXML;
			this.mstrParseStringXML = null;
		} else if (localName.equalsIgnoreCase(kXML_ELM_ErrorCode)) {
			// Integer.parseInt throws on null, empty or non-numeric text, which ends the parse.
			this.mintErrorCode = Integer.parseInt(this.mstrParseStringXML);
			this.mstrParseStringXML = null;
		}
		// handle generic or meaningless errors from WS layer
		else if (localName.equalsIgnoreCase(kXML_ELM_ErrorMsg) || localName.equalsIgnoreCase(kXML_ELM_FaultString)) {
			// The application ErrorMsg and the SOAP faultstring both land in this one field.
			this.mstrErrorMsg = this.mstrParseStringXML;
			this.mstrParseStringXML = null;
		}
	}

	/**
	 * The three callbacks only log and record the problem; none rethrows. Each overwrites
	 * mstrError, so the last problem reported is the one kept, even a warning.
	 */
	@Override
	public void error(SAXParseException exception) throws SAXException {
		Log.e(TAG, "ERROR: [at " + exception.getLineNumber() + "] ", exception);
		this.mstrError = "ParseXML error: [at " + exception.getLineNumber() + "] " + exception.getMessage();
	}

	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		Log.e(TAG, "FATAL_ERROR: [at " + exception.getLineNumber() + "] ", exception);
		this.mstrError = "ParseXML fatalError: [at " + exception.getLineNumber() + "] " + exception.getMessage();
	}

	@Override
	public void warning(SAXParseException exception) throws SAXException {
		Log.e(TAG, "WARNING: [at " + exception.getLineNumber() + "] ", exception);
		this.mstrError = "ParseXML warning: [at " + exception.getLineNumber() + "] " + exception.getMessage();
	}
}
