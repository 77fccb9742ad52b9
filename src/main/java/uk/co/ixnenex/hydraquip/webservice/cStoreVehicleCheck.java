/*
 * Sends a vehicle safety check to a SOAP service and reads back the server's result code.
 * GeneratePostBody loads a SOAP template from a raw resource and writes each check value into its
 * named element. Send posts that XML over a proxy connection tagged with the StoreVehicleCheck
 * action, and on HTTP 200 hands the body to ParseResponse. The class is also its own SAX handler:
 * mParseXML parses a response string with this object as handler, and its callbacks fill the error
 * code and message fields that Send, ErrorCode and ErrorMsg read. Each Send call clears those
 * fields first, so an instance reports only its latest call.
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

import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.processclasses.cVehicle;
import uk.co.ixnenex.hydraquip.processclasses.eErrorCodeTypeEnumerator;
import uk.co.ixnenex.sdk.cHTTPHelper;
import uk.co.ixnenex.sdk.xml.cXMLHelper;

public class cStoreVehicleCheck extends aRamtacWebserviceMethod  {
	private static final String TAG="cStore.Vec.Chk";
	/**
	 * These are the element names in the SOAP template that GeneratePostBody fills; each must
	 * exist in the template, since only the first match is used.
	 */
	private static final String kXML_ELM_AEngineerID		= "AEngineerID";
	private static final String kXML_ELM_AVEHICLE			= "AVEHICLE";
	private static final String kXML_ELM_ATYREPRESS			= "ATYREPRESS";
	private static final String kXML_ELM_ABRAKEFLUID		= "ABRAKEFLUID";
	private static final String kXML_ELM_AOILPRESS			= "AOILPRESS";
	private static final String kXML_ELM_AWATERLEVEL		= "AWATERLEVEL";
	private static final String kXML_ELM_ABATTFLUID			= "ABATTFLUID";
	private static final String kXML_ELM_ALIGHTS			= "ALIGHTS";
	private static final String kXML_ELM_ACLUTCHFLU			= "ACLUTCHFLU";
	private static final String kXML_ELM_AWINDFLUID			= "AWINDFLUID";
	private static final String kXML_ELM_AMILEAGE			= "AMILEAGE";
	private static final String kXML_ELM_ASERVICEDUE		= "ASERVICEDUE";
	private static final String kXML_ELM_AWEIGHT			= "AWEIGHT";
	private static final String kXML_ELM_AFAULTS			= "AFAULTS";
	private static final String kXML_ELM_AINTLIGHT			= "AINTLIGHT";
	private static final String kXML_ELM_AFIRSTAIDKT		= "AFIRSTAIDKT";
	private static final String kXML_ELM_AHARDHAT			= "AHARDHAT";
	private static final String kXML_ELM_AHIVIZVEST			= "AHIVIZVEST";
	private static final String kXML_ELM_AOVERALLS			= "AOVERALLS";
	private static final String kXML_ELM_ASAFEGLOVES		= "ASAFEGLOVES";
	private static final String kXML_ELM_AHANDCLEAN			= "AHANDCLEAN";
	private static final String kXML_ELM_ACUTOFFSAW			= "ACUTOFFSAW";
	private static final String kXML_ELM_ACRIMPER			= "ACRIMPER";
	private static final String kXML_ELM_AVICE				= "AVICE";
	private static final String kXML_ELM_ABEACONS			= "ABEACONS";
	private static final String kXML_ELM_AOTHERPPE			= "AOTHERPPE";
	private static final String kXML_ELM_ALADDER			= "ALADDER";
	/**
	 * Response elements read by endElement; names are matched ignoring case, and faultstring
	 * covers SOAP fault replies.
	 */
	private static final String kXML_ELM_ErrorCode 			= "ErrorCode";
	private static final String kXML_ELM_ErrorMsg 			= "ErrorMsg";
	private static final String kXML_ELM_FaultString		= "faultstring";
	
	/**
	 * Holds transport or parse error text, kept apart from mstrErrorMsg, which carries the message
	 * the server put in its response.
	 */
	private String mstrError = null;
	/**
	 * -1 means no ErrorCode element has been read; Send treats only 0 as success.
	 */
	private int mintErrorCode = -1;
	private String mstrErrorMsg = null;
	/**
	 * Text buffer for the element being parsed; it is reset at each start tag and appended to by
	 * characters.
	 */
	private String mstrParseStringXML;
	/**
	 * Raw body of the last HTTP 200 response; Send does not reset it, so it can hold a previous
	 * call's reply.
	 */
	private String mstrResponseString = null;
	
	public cStoreVehicleCheck() {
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
		// If no 200 response has been received, string concatenation prints the word null after
		// the header.
		return "\nResponse\n===========\n"+mstrResponseString;
	}
	/**
	 * The service job number goes into the AVEHICLE element, because GeneratePostBody's second
	 * parameter fills that element. Exceptions from building the body, such as a missing template
	 * element, reach the caller instead of becoming a false result.
	 */
	public boolean Send(String strRepID, String strServiceJobNo, cVehicle oVehicle, Context oContext) throws Exception{
		String strPostBody = GeneratePostBody(strRepID, strServiceJobNo, oVehicle, oContext);
		return Send(strPostBody, oContext);
	}
	public boolean Send(String strPostBody, Context oContext) {
		HttpURLConnection oConnection;
		OutputStreamWriter oWriter;
		
		try{
			// Clear the previous call's results so a failure path that sets nothing does not
			// report stale values.
			mstrError = null;
			mintErrorCode = -1;
			mstrErrorMsg = null;
			oConnection = aWebserviceMethod.createRamtacProxyMethodConnection("urn:IntactIntf-IIntact#StoreVehicleCheck", oContext, strPostBody);
			oConnection.connect();
			
			oWriter = new OutputStreamWriter(oConnection.getOutputStream());
			oWriter.write(strPostBody);
			oWriter.flush();
			
			StringBuilder oResponse = cHTTPHelper.ReadHttpResponseStream(oConnection);
			
			if(oConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
				mstrResponseString = oResponse.toString();
				// Success needs both a parse that returns true and a server ErrorCode of 0. For
				// example, a response carrying ErrorCode 3 parses but returns false, leaving 3 in
				// ErrorCode() and any message text in ErrorMsg().
				if(ParseResponse(TAG, "Send", mstrResponseString, oContext)){
					return (mintErrorCode == 0);
				}
			}
			else {
				// A non-200 status is passed, with this instance, to the handler that records
				// error details; Send then falls through and returns false.
				HandleURLConnectionResponseCode(this, TAG, "Send", oContext, oConnection.getResponseCode());
			}
		}
		
		catch(SocketTimeoutException oException){
			// The timeout is the only failure that also sets an error code; the other catches
			// leave it at -1.
			Log.e(TAG,"error",oException);
			mintErrorCode = eErrorCodeTypeEnumerator.CONNECTION_TIMEOUT.getCode();
			mstrError = "Could not reach server. Connection timeout.";
			return false;
		}
		catch (ConnectException oException) {
			Log.e(TAG,"error",oException);
			// The user-facing text comes from the app's string resources.
			mstrError = oContext.getString(R.string.frmX_server_error);
			return false;
		}
		catch (UnknownHostException oException) {
			Log.e(TAG,"error",oException);
			mstrError = oContext.getString(R.string.frmX_unknownhost_error);
			return false;
		}
		catch (Exception oException) {	
			// Catch-all for any other failure; it must stay after the narrower catches, since Java
			// rejects a subclass catch placed after its superclass.
			Log.e(TAG,"error",oException);
			mstrError = "StoreVehicleCheck Error: "+oException.getMessage();
			return false;
		
		}
		
		// Reached when the status was 200 but ParseResponse returned false.
		return false;
	}
	
	public String GeneratePostBody(String strRepID, String strVehicle, cVehicle oVehicle, Context oContext) throws Exception{
		// The template is loaded fresh on each call, so no values carry over between bodies.
		Document oBody = cXMLHelper.readDOMFromXMLResource(oContext, R.raw.soap_store_vehicle_check);
		// Each lookup takes the first element with that tag; a tag missing from the template makes
		// item(0) null, and the call throws NullPointerException.
		oBody.getElementsByTagName(kXML_ELM_AEngineerID		).item(0).setTextContent(strRepID);
		oBody.getElementsByTagName(kXML_ELM_AVEHICLE		).item(0).setTextContent(strVehicle);
		// Each field is written as its String.valueOf text, whatever its type.
		oBody.getElementsByTagName(kXML_ELM_ATYREPRESS		).item(0).setTextContent(String.valueOf(oVehicle.TyrePressure));
		oBody.getElementsByTagName(kXML_ELM_ABRAKEFLUID		).item(0).setTextContent(String.valueOf(oVehicle.BrakeFluid));
		oBody.getElementsByTagName(kXML_ELM_AOILPRESS		).item(0).setTextContent(String.valueOf(oVehicle.OilPressure));
		oBody.getElementsByTagName(kXML_ELM_AWATERLEVEL		).item(0).setTextContent(String.valueOf(oVehicle.WaterLevel));
		oBody.getElementsByTagName(kXML_ELM_ABATTFLUID		).item(0).setTextContent(String.valueOf(oVehicle.BatteryFluid));
		oBody.getElementsByTagName(kXML_ELM_ALIGHTS			).item(0).setTextContent(String.valueOf(oVehicle.Lights));
		oBody.getElementsByTagName(kXML_ELM_ACLUTCHFLU		).item(0).setTextContent(String.valueOf(oVehicle.ClutchFluid));
		oBody.getElementsByTagName(kXML_ELM_AWINDFLUID		).item(0).setTextContent(String.valueOf(oVehicle.WindscreenFluid));
		oBody.getElementsByTagName(kXML_ELM_AMILEAGE		).item(0).setTextContent(String.valueOf(oVehicle.CurrentMileage));
		// The service due date is the one field formatted as an ISO timestamp instead of through
		// String.valueOf.
		oBody.getElementsByTagName(kXML_ELM_ASERVICEDUE		).item(0).setTextContent(cServerTime.dateToString_ISO_Z(oVehicle.ServiceDue));
		oBody.getElementsByTagName(kXML_ELM_AWEIGHT			).item(0).setTextContent(String.valueOf(oVehicle.Weight));
		// The faults description is written as is, with no conversion.
		oBody.getElementsByTagName(kXML_ELM_AFAULTS			).item(0).setTextContent(oVehicle.FaultsDescription);
		oBody.getElementsByTagName(kXML_ELM_AINTLIGHT 	 	).item(0).setTextContent(String.valueOf(oVehicle.InteriorLighting));
		oBody.getElementsByTagName(kXML_ELM_AFIRSTAIDKT 	).item(0).setTextContent(String.valueOf(oVehicle.FirstAidKit));
		oBody.getElementsByTagName(kXML_ELM_AHARDHAT 		).item(0).setTextContent(String.valueOf(oVehicle.HardHat));
		oBody.getElementsByTagName(kXML_ELM_AHIVIZVEST 	 	).item(0).setTextContent(String.valueOf(oVehicle.HiVizVest));
		oBody.getElementsByTagName(kXML_ELM_AOVERALLS 		).item(0).setTextContent(String.valueOf(oVehicle.Overalls));
		oBody.getElementsByTagName(kXML_ELM_ASAFEGLOVES 	).item(0).setTextContent(String.valueOf(oVehicle.SafetyGloves));
		oBody.getElementsByTagName(kXML_ELM_AHANDCLEAN 	 	).item(0).setTextContent(String.valueOf(oVehicle.HandCleaner));
		oBody.getElementsByTagName(kXML_ELM_ACUTOFFSAW   	).item(0).setTextContent(String.valueOf(oVehicle.CutOffSaw));
		oBody.getElementsByTagName(kXML_ELM_ACRIMPER     	).item(0).setTextContent(String.valueOf(oVehicle.Crimper));
		oBody.getElementsByTagName(kXML_ELM_AVICE        	).item(0).setTextContent(String.valueOf(oVehicle.Vice));
		oBody.getElementsByTagName(kXML_ELM_ABEACONS        ).item(0).setTextContent(String.valueOf(oVehicle.RotatingBeacons));
		oBody.getElementsByTagName(kXML_ELM_AOTHERPPE       ).item(0).setTextContent(String.valueOf(oVehicle.OtherPPE));
		oBody.getElementsByTagName(kXML_ELM_ALADDER  	 	).item(0).setTextContent(String.valueOf(oVehicle.Ladder));
		
		return cXMLHelper.writeDOMToXMLString(oBody);
	}
	
	
	
	@Override
	protected boolean mParseXML(String XML, Context oContext){
		boolean blnReturn = false;
		
		try{
			InputSource oInputSource = new InputSource(new StringReader(XML));
		
			SAXParserFactory.newInstance().newSAXParser().parse(oInputSource, this);
			
			blnReturn = true;
		}
		catch(Exception oException){
			Log.e(TAG, getClass().getSimpleName()+" Exception", oException);
			oException.printStackTrace();
			
			blnReturn = false;
		}
	
		return blnReturn;
	}

	@Override
	public void startDocument() throws SAXException{
		super.startDocument();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
		throws SAXException{
		super.startElement(namespaceURI, localName, qName, atts);
		// Reset here so text from an earlier element, including whitespace between tags, does not
		// prefix this element's text.
		mstrParseStringXML = null;
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException{
		super.characters(ch, start, length);
		
		if(mstrParseStringXML != null){
			mstrParseStringXML += new String(ch, start, length);
		}
		else {
			mstrParseStringXML = new String(ch, start, length);
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException{
		super.endElement(uri, localName, qName);
		
		if(localName.equalsIgnoreCase(kXML_ELM_ErrorCode)){
			// The buffer is cleared after capture so its text cannot be read again for a later
			// element.
			mintErrorCode = Integer.parseInt(mstrParseStringXML);
			mstrParseStringXML = null;
		}
		else if(localName.equalsIgnoreCase(kXML_ELM_ErrorMsg) || localName.equalsIgnoreCase(kXML_ELM_FaultString)){
			mstrErrorMsg = mstrParseStringXML;
			mstrParseStringXML = null;
		}
	}
		
	@Override
	public void error(SAXParseException e) throws SAXException{
		// error and warning only record text and do not throw, so parsing continues. Each callback
		// overwrites mstrError, so only the last reported problem is kept.
		Log.e(TAG, "ERROR: [at "+e.getLineNumber()+"] ", e);
		mstrError ="ParseXML error: [at "+e.getLineNumber()+"] "+e.getMessage();
	}
		
	@Override
	public void fatalError(SAXParseException e) throws SAXException{
		Log.e(TAG, "FATAL_ERROR: [at "+e.getLineNumber()+"] ", e);
		mstrError ="ParseXML fatalError: [at "+e.getLineNumber()+"] "+e.getMessage();
	}
		
	@Override
	public void warning(SAXParseException e) throws SAXException{
		Log.e(TAG, "WARNING: [at "+e.getLineNumber()+"] ", e);
		mstrError ="ParseXML warning: [at "+e.getLineNumber()+"] "+e.getMessage();
	}
	
}
