/*
 * Sends a job's risk assessment to a SOAP webservice and reads back its verdict. GeneratePostBody
 * loads a raw XML template, writes one job-details value into each named element and serialises
 * the document. Send posts that body over a proxy connection and, on HTTP 200, hands the response
 * text to the inherited ParseResponse; mParseXML runs a SAX parse with this object as the handler.
 * The handler callbacks collect element text and copy the ErrorCode and ErrorMsg or faultstring
 * values into fields. Send returns true only when parsing succeeds and the parsed error code is 0;
 * the three error fields are reset at the start of every Send.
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
import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.processclasses.eErrorCodeTypeEnumerator;
import uk.co.ixnenex.sdk.cHTTPHelper;
import uk.co.ixnenex.sdk.xml.cXMLHelper;

public class cStoreRiskAssessment extends aRamtacWebserviceMethod {
	
	/**
	 * Log tag, also passed to ParseResponse and HandleURLConnectionResponseCode so their messages
	 * carry the same tag.
	 */
	private final static String TAG = "cRisk.Asses.Job";
	
	@Override
	public String Error() {
		// Holds a transport, exception or SAX problem message, not the server's own message, which
		// lives in mstrErrorMsg.
		return mstrError;
	}

	@Override
	public int ErrorCode() {
		// Stays -1 until an ErrorCode element is parsed or a timeout occurs; Send treats only 0 as
		// success.
		return mintErrorCode;
	}

	public String ErrorMsg() {
		// Text of whichever ErrorMsg or faultstring element ended last in the parsed response.
		return mstrErrorMsg;
	}

	public String ResponseString() {
		// String concatenation turns a missing response into the text "null" after the header.
		return "\nResponse\n===========\n" + mstrResponseString;
	}

	/**
	 * A failed GeneratePostBody returns null and sets mstrError, but the reset at the start of
	 * Send clears that message again.
	 */
	public boolean Send(String strRepID, cJobDetailsItem oJobDetailsItem, Context oContext) {
		return Send(GeneratePostBody(strRepID, oJobDetailsItem, oContext), oContext);
	}
	
	public boolean Send (String strPostBody , Context oContext) {
		try {
			// Resetting first keeps results from an earlier call on the same object from leaking
			// into this one.
			mstrError = null;
			mintErrorCode = -1;
			mstrErrorMsg = null;
			HttpURLConnection oHttpConnection = null;
			
			oHttpConnection = aWebserviceMethod.createRamtacProxyMethodConnection("urn:IntactIntf-IIntact#StoreRiskAssessment", oContext, strPostBody);
	    	// The body is written only after connect, and flush pushes it out before the response
	    	// is read.
	    	oHttpConnection.connect();
	    	OutputStreamWriter oOutputStreamWriter = new OutputStreamWriter(oHttpConnection.getOutputStream());
	    	oOutputStreamWriter.write(strPostBody);
	    	oOutputStreamWriter.flush();
	    	
	    	// The response stream is read before the status check, so it is consumed whether or
	    	// not the status is 200; any other status goes to HandleURLConnectionResponseCode.
	    	StringBuilder oStringBuilderResWebstream = cHTTPHelper.ReadHttpResponseStream(oHttpConnection);
			if (oHttpConnection.getResponseCode() == HttpURLConnection.HTTP_OK ) {
				mstrResponseString = oStringBuilderResWebstream.toString();
				// A response without an ErrorCode element leaves mintErrorCode at -1, so Send
				// still returns false even if parsing succeeds.
				if (ParseResponse(TAG, "Send", mstrResponseString, oContext)) {
					if (mintErrorCode == 0) 
						return true;
				}
			} else
				HandleURLConnectionResponseCode(this, TAG, "Send" , oContext, oHttpConnection.getResponseCode());
		} catch (SocketTimeoutException oSTE) {
			Log.e(TAG, "error", oSTE);
            // Only the timeout path sets an error code; the other catch blocks leave it at -1 and
            // set just a message.
            mintErrorCode = eErrorCodeTypeEnumerator.CONNECTION_TIMEOUT.getCode();
            mstrError = "Could not reach server. Connection timeout.";
	    } catch (ConnectException oCE) {
	    	Log.e(TAG, "error", oCE);
	        mstrError = oContext.getString(R.string.frmX_server_error);
	    } catch (UnknownHostException oUHE) {
	    	Log.e(TAG, "error", oUHE);
	        mstrError = oContext.getString(R.string.frmX_unknownhost_error);
	    } catch (Exception e) {
            Log.e(TAG, "error" ,e);
            // Catches everything else, including a null post body or a missing connection result,
            // and keeps the exception text.
            mstrError = "StoreRiskAssessment Error: " + e.getMessage();
        }
		// Reached on every failure, including a well-formed response whose error code is non-zero.
		return false;
	}
	
	public String GeneratePostBody(String strRepID, cJobDetailsItem oJobDetails, Context oContext) {
		try {
			// Every tag looked up below must exist in this template; otherwise item(0) yields
			// null, the NullPointerException lands in the catch, and the method returns null.
			Document oXMLDoc = cXMLHelper.readDOMFromXMLResource(oContext,R.raw.soap_store_risk_assessment);
		
			// Only the first element with each name is filled, so the order of these assignments
			// does not matter.
			oXMLDoc.getElementsByTagName(kXML_ELM_AEngineerID).item(0).setTextContent(strRepID);
			oXMLDoc.getElementsByTagName(kXML_ELM_AJobNumber).item(0).setTextContent(oJobDetails.Number);
			// Non-string job values go through String.valueOf; string fields such as HazOther and
			// Precautions are set directly.
			oXMLDoc.getElementsByTagName(kXML_ELM_AXXHAZFIRE).item(0).setTextContent(String.valueOf(oJobDetails.HazFire));
			oXMLDoc.getElementsByTagName(kXML_ELM_AXXHAZELEC).item(0).setTextContent(String.valueOf(oJobDetails.HazElectric)); 
			oXMLDoc.getElementsByTagName(kXML_ELM_AXXHAZVEHCL).item(0).setTextContent(String.valueOf(oJobDetails.HazVehicle));
			oXMLDoc.getElementsByTagName(kXML_ELM_AXXHAZPRESS).item(0).setTextContent(String.valueOf(oJobDetails.HazPressure));
			oXMLDoc.getElementsByTagName(kXML_ELM_AXXHAZFUMES).item(0).setTextContent(String.valueOf(oJobDetails.HazFumesDust));
			oXMLDoc.getElementsByTagName(kXML_ELM_AXXHAZNOISE).item(0).setTextContent(String.valueOf(oJobDetails.HazNoise));
			oXMLDoc.getElementsByTagName(kXML_ELM_AXXHAZLIGHT).item(0).setTextContent(String.valueOf(oJobDetails.HazLightning));
			oXMLDoc.getElementsByTagName(kXML_ELM_AXXHAZWATER).item(0).setTextContent(String.valueOf(oJobDetails.HazWater));
			oXMLDoc.getElementsByTagName(kXML_ELM_AXXHAZMOVE).item(0).setTextContent(String.valueOf(oJobDetails.HazMovingParts));
			oXMLDoc.getElementsByTagName(kXML_ELM_AXXHAZSUBS).item(0).setTextContent(String.valueOf(oJobDetails.HazSubstances));
			oXMLDoc.getElementsByTagName(kXML_ELM_AXXHAZHT).item(0).setTextContent(String.valueOf(oJobDetails.HazHeight));
			oXMLDoc.getElementsByTagName(kXML_ELM_AXXHAZSLIP).item(0).setTextContent(String.valueOf(oJobDetails.HazSlip));
			oXMLDoc.getElementsByTagName(kXML_ELM_AXXHAZTEMP).item(0).setTextContent(String.valueOf(oJobDetails.HazLowTemp));
			oXMLDoc.getElementsByTagName(kXML_ELM_AXXHAZCONF).item(0).setTextContent(String.valueOf(oJobDetails.HazConfinedSpace));
			oXMLDoc.getElementsByTagName(kXML_ELM_AXXHAZMAN).item(0).setTextContent(String.valueOf(oJobDetails.HazManualHandling));
			oXMLDoc.getElementsByTagName(kXML_ELM_AXXHAZOTHER).item(0).setTextContent(oJobDetails.HazOther);
			oXMLDoc.getElementsByTagName(kXML_ELM_AXXDRIVER).item(0).setTextContent(String.valueOf(oJobDetails.Operator));
			oXMLDoc.getElementsByTagName(kXML_ELM_AXXPUBLIC).item(0).setTextContent(String.valueOf(oJobDetails.Public));
			oXMLDoc.getElementsByTagName(kXML_ELM_AXXMAINTWK).item(0).setTextContent(String.valueOf(oJobDetails.Maintenance));
			oXMLDoc.getElementsByTagName(kXML_ELM_AXXOTHER).item(0).setTextContent(oJobDetails.PersonOther);
			oXMLDoc.getElementsByTagName(kXML_ELM_AXXPRECAUTN).item(0).setTextContent(oJobDetails.Precautions);
			oXMLDoc.getElementsByTagName(kXML_ELM_SafetyFootwear).item(0).setTextContent(String.valueOf(oJobDetails.SafetyFootwear));
			oXMLDoc.getElementsByTagName(kXML_ELM_HardHat).item(0).setTextContent(String.valueOf(oJobDetails.HardHat));
			oXMLDoc.getElementsByTagName(kXML_ELM_EyeProtection).item(0).setTextContent(String.valueOf(oJobDetails.EyeProtection));
			oXMLDoc.getElementsByTagName(kXML_ELM_Gloves).item(0).setTextContent(String.valueOf(oJobDetails.Gloves));
			// The oil-spill element takes a value computed by GetOilSpillAPIValue rather than a
			// raw field.
			oXMLDoc.getElementsByTagName(kXML_ELM_OilSpill).item(0).setTextContent(String.valueOf(oJobDetails.GetOilSpillAPIValue()));

			oXMLDoc.getElementsByTagName(kXML_ELM_OilSpillSafe).item(0).setTextContent(String.valueOf(oJobDetails.OilSpillSafe));
			// The serialised template becomes the SOAP body that Send writes to the connection.
			return cXMLHelper.writeDOMToXMLString(oXMLDoc);
		} catch (Exception e) {
            Log.e(TAG, "error" ,e);
            mstrError = "StoreRiskAssessment Error: " + e.getMessage();
        }	    
		// A null result signals failure, and mstrError then holds the reason.
		return null;
	}
	
	@Override
	protected boolean mParseXML(String stmXML, Context oContext) {
    	// Stays false on any exception, including a SAXException from parse or a
    	// NumberFormatException from endElement.
    	boolean blnResponse = false;
        SAXParser oParser = null;
        try {
            // Get a SAXParser from the SAXParserFactory
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // A new parser is built on every call, and passing this as the handler makes the
            // callbacks below update this object's fields.
            oParser = spf.newSAXParser();
            
            // Wrap the response string as an InputSource
            InputSource oInputSource = new InputSource(new StringReader(stmXML));
            
            // Parse the xml-data with this class as the handler
            oParser.parse(oInputSource, this);
            blnResponse = true;
        }catch(Exception e){
            Log.e(TAG, getClass().getSimpleName() + " Exception" , e);
            e.printStackTrace();
        }
        return blnResponse;
	}
	
	@Override
    public void startDocument() throws SAXException {
		super.startDocument();
    }

    @Override
    public void startElement(String stmNamespaceURI, String stmLocalName, String stmQName, Attributes oAttrs) throws SAXException {
    	super.startElement(stmNamespaceURI, stmLocalName, stmQName, oAttrs);        
        // Clearing the buffer at each start tag means endElement sees only text collected since
        // the most recent opening tag.
        mstrParseStringXML = null;
    }

    @Override
    public void characters(char[] ch, int intStart, int intLength) throws SAXException {
    	super.characters(ch, intStart, intLength);
        // SAX may split one element's text over several calls, so chunks are appended; for example
        // "1" then "2" gives "12".
        if(mstrParseStringXML != null) {
            mstrParseStringXML += new String(ch, intStart, intLength);
        } else {
            mstrParseStringXML = new String(ch, intStart, intLength);
        }
    }

    @Override
    public void endElement(String uri, String stmLocalName, String stmQName) throws SAXException {
        super.endElement(uri, stmLocalName, stmQName);
        // Response element names are compared ignoring case, unlike the case-sensitive template
        // lookups in GeneratePostBody.
        if (stmLocalName.equalsIgnoreCase(kXML_ELM_ErrorCode)) {
        	// Empty, null or non-numeric text such as " 0" makes parseInt throw, which aborts the
        	// parse and makes mParseXML return false.
        	mintErrorCode = Integer.parseInt(mstrParseStringXML);
        	mstrParseStringXML = null;
        } else if (stmLocalName.equalsIgnoreCase(kXML_ELM_ErrorMsg) || stmLocalName.equalsIgnoreCase(kXML_ELM_FaultString)) {
        	// Both element names feed the same field, so whichever ends later wins.
        	mstrErrorMsg = mstrParseStringXML;
        	mstrParseStringXML = null;
        }
    }

    @Override
    public void error(SAXParseException ex) throws SAXException {
        // Errors are recorded rather than rethrown, and each handler overwrites mstrError, so only
        // the last reported problem remains.
        Log.e(TAG, "ERROR: [at " + ex.getLineNumber() + "] ",ex);
        mstrError = "ParseXML error: [at " + ex.getLineNumber() + "] " + ex.getMessage();
    }

    @Override
    public void fatalError(SAXParseException ex) throws SAXException {
        Log.e(TAG, "FATAL_ERROR: [at " + ex.getLineNumber() + "] ",ex);
        // Recorded the same way as error, with a different prefix on the stored message.
        mstrError = "ParseXML fatalError: [at " + ex.getLineNumber() + "] " + ex.getMessage();
    }

    @Override
    public void warning(SAXParseException ex) throws SAXException {
        Log.e(TAG, "WARNING: [at " + ex.getLineNumber() + "] ",ex);
        // Warnings are also logged at error level and replace any earlier message in mstrError.
        mstrError = "ParseXML warning: [at " + ex.getLineNumber() + "] " + ex.getMessage();
    }
   
	/**
	 * Template element names must match the resource exactly, because getElementsByTagName is
	 * case-sensitive.
	 */
	private static final String 	kXML_ELM_AEngineerID = "AEngineerID";
	private static final String 	kXML_ELM_AJobNumber = "AJobNumber";
	private static final String 	kXML_ELM_AXXHAZFIRE = "AXXHAZFIRE";
	private static final String 	kXML_ELM_AXXHAZELEC = "AXXHAZELEC";
	private static final String 	kXML_ELM_AXXHAZVEHCL = "AXXHAZVEHCL";
	private static final String 	kXML_ELM_AXXHAZPRESS = "AXXHAZPRESS";
	private static final String 	kXML_ELM_AXXHAZFUMES = "AXXHAZFUMES";
	private static final String 	kXML_ELM_AXXHAZNOISE = "AXXHAZNOISE";
	private static final String 	kXML_ELM_AXXHAZLIGHT = "AXXHAZLIGHT";
	private static final String 	kXML_ELM_AXXHAZWATER = "AXXHAZWATER";
	private static final String 	kXML_ELM_AXXHAZMOVE = "AXXHAZMOVE";
	private static final String 	kXML_ELM_AXXHAZSUBS = "AXXHAZSUBS";
	private static final String 	kXML_ELM_AXXHAZHT = "AXXHAZHT";
	private static final String 	kXML_ELM_AXXHAZSLIP = "AXXHAZSLIP";
	private static final String 	kXML_ELM_AXXHAZTEMP = "AXXHAZTEMP";
	private static final String 	kXML_ELM_AXXHAZCONF = "AXXHAZCONF";
	private static final String 	kXML_ELM_AXXHAZMAN = "AXXHAZMAN";
	private static final String 	kXML_ELM_AXXHAZOTHER = "AXXHAZOTHER";
	private static final String 	kXML_ELM_AXXDRIVER = "AXXDRIVER";
	private static final String 	kXML_ELM_AXXPUBLIC = "AXXPUBLIC";
	private static final String 	kXML_ELM_AXXMAINTWK = "AXXMAINTWK";
	private static final String 	kXML_ELM_AXXOTHER = "AXXOTHER";
	private static final String 	kXML_ELM_AXXPRECAUTN = "AXXPRECAUTN";
	
	private static final String 	kXML_ELM_SafetyFootwear = "SafetyFootwear";
	private static final String 	kXML_ELM_HardHat = "HardHat";
	private static final String 	kXML_ELM_EyeProtection = "EyeProtection";
	private static final String 	kXML_ELM_Gloves = "Gloves";
	private static final String 	kXML_ELM_OilSpill = "OilSpill";
	private static final String 	kXML_ELM_OilSpillSafe = "OilSpillSafe";
	/**
	 * Names read from the server's reply in endElement, rather than written into the request.
	 */
	private static final String 	kXML_ELM_ErrorCode = "ErrorCode";
	private static final String 	kXML_ELM_ErrorMsg = "ErrorMsg";
	private static final String 	kXML_ELM_FaultString = "faultstring";

	//Variables to store xml return values
	
	private String mstrError = null;
	/**
	 * -1 means no code has been read yet; 0 from the server means success.
	 */
	private int mintErrorCode = -1;
	private String mstrErrorMsg = null;
	/**
	 * Text buffer shared by characters and endElement during a parse.
	 */
	private String mstrParseStringXML = null;
	/**
	 * Raw body of the last HTTP 200 response, shown by ResponseString.
	 */
	private String mstrResponseString = null;

}
