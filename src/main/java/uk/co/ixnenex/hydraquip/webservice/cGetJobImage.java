/*
 * Fetches one job image record through a SOAP call and fills a fresh cJobImageItem from the reply.
 * Send writes the job number and file name into a SOAP template supplied by the caller and posts
 * the resulting XML. On HTTP 200 it passes the reply body to ParseResponse. mParseXML runs a SAX
 * parser with this object as the handler, and every element and text event goes to JobImage while
 * the ErrorCode and error message are picked out. Send must run before any parsing, because the
 * callbacks write into the JobImage that Send creates.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.text.ParseException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import uk.co.ixnenex.hydraquip.database.extended.cJobImageItem;
import uk.co.ixnenex.hydraquip.processclasses.eImageType;
import uk.co.ixnenex.sdk.cHTTPHelper;
import uk.co.ixnenex.sdk.xml.cXMLHelper;

public class cGetJobImage extends aRamtacWebserviceMethod
{

	static final private String TAG = "cGetJobImage";

	private static final String kXML_ELM_AJobNumber						= "AJobNumber";
	private static final String kXML_ELM_AFileName							= "AFileName";

	//all - response
	private static final String kXML_ELM_ErrorCode							= "ErrorCode";
	private static final String kXML_ELM_ErrorMsg							= "ErrorMsg";
	private static final String kXML_ELM_FaultString 						= "faultstring";


	/**
	 * Send resets these at the start of each call. mintErrorCode stays -1 unless the reply
	 * contains an ErrorCode element, so a reply without one makes Send return false.
	 */
	private String mstrError                                       			= null;
	private int mintErrorCode                                      			= -1;
	private String mstrErrorMsg                                    			= null;
	/**
	 * Holds the text gathered for the element opened most recently. It is cleared on each
	 * startElement and again after ErrorCode or ErrorMsg has been read.
	 */
	private String mstrParseStringXML										= null;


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
	 * Each Send replaces this with a new item, and the SAX callbacks delegate to it, so it must be
	 * non-null before mParseXML runs.
	 */
	public cJobImageItem JobImage											= null;


	public boolean Send(String strJobNumber, String strImageName, eImageType enumImageType, String strGetJobImageSoap, Context oContext)
	{
		try
		{
			mstrError                                                    = null;
			mintErrorCode                                                = -1;
			mstrErrorMsg                                                 = null;

			//Create new Image Item
			this.JobImage												= new cJobImageItem();
			this.JobImage.JobNumber										= strJobNumber;
			this.JobImage.ImgFilename									= strImageName;
			this.JobImage.JATYPE										= enumImageType.getEnumID();

			//read the existing doc
			DocumentBuilder oDocBuilder 								= DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// The template must contain AJobNumber and AFileName elements. If either is missing,
			// item(0) returns null, the setTextContent call throws, and the catch returns false
			// with mstrError set.
			Document oDocument 											= oDocBuilder.parse(new ByteArrayInputStream(strGetJobImageSoap.getBytes()));
			//populate ajobnumber and afilename elements
			oDocument.getElementsByTagName(kXML_ELM_AJobNumber).item(0).setTextContent(strJobNumber);
			oDocument.getElementsByTagName(kXML_ELM_AFileName).item(0).setTextContent(strImageName);

			String xml         = cXMLHelper.writeDOMToXMLString(oDocument);

			// The serialized XML is given to the connection factory and, once connected, is also
			// written to the request body.
			HttpURLConnection oHttpConnection						= aWebserviceMethod.createRamtacProxyMethodConnection("urn:IntactIntf-IIntact#GetJobImage", oContext, xml);
			oHttpConnection.connect();

			OutputStreamWriter out = new OutputStreamWriter(oHttpConnection.getOutputStream());
			out.write(xml);
			out.flush();
			
			StringBuilder oResult 									= cHTTPHelper.ReadHttpResponseStream(oHttpConnection);

			if( HttpURLConnection.HTTP_OK == oHttpConnection.getResponseCode() )
			{
				boolean blnParsed								= this.ParseResponse(TAG, "Send", oResult.toString(), oContext);
				// Both tests are needed, because a reply can parse cleanly while the server
				// reports a non-zero code. For example, a parsed reply with ErrorCode 3 still
				// gives false.
				return (blnParsed && mintErrorCode == 0) ? true : false;
			}
			else
			{
				// A non-200 status goes to the shared handler, and the body is never parsed into
				// JobImage.
				HandleURLConnectionResponseCode(this, TAG, "Send", oContext, oHttpConnection.getResponseCode());
				return false;
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, "error", e);
			mstrError = "GetJobImage Error: " + e.getMessage();
			return false;
		}
	}


	/**
	 *
	 * PARSING RESULTS FROM WEBSERVICE
	 *
	 */
	@Override
	protected boolean mParseXML(String stmXML, Context oContext)
	{
		try
		{

			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			// Any exception ends in false here. That includes a SAXException wrapping a
			// ParseException thrown by JobImage, and a NumberFormatException from a non-numeric
			// ErrorCode.
			parser.parse(new InputSource(new StringReader(stmXML)), this);
			return true;
		}
		catch (Exception e)
		{
			Log.e(TAG, this.getClass().getSimpleName() + " Exception", e);
			e.printStackTrace();
			return false;
		}
	}


	@Override
	public void startDocument()throws SAXException
	{
		super.startDocument();

	}


	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		// Resetting here keeps the gathered text tied to the element opened last, so a parent's
		// text never mixes with a child's.
		mstrParseStringXML													= null;
		try
		{
			this.JobImage.startElement(uri, localName, qName, attributes);
		}
		catch (ParseException oPE)
		{
			//Abort.
			throw new SAXException(oPE);
		}
	}


	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);

		// SAX may split one text node across several characters calls, so the chunks are appended.
		// For example, "ab" followed by "c" gives "abc".
		if (mstrParseStringXML != null)
		{
			mstrParseStringXML												= mstrParseStringXML + (new String(ch, start, length));
		}
		else
		{
			mstrParseStringXML												= new String(ch, start, length);
		}
		this.JobImage.characters(ch, start, length);
	}


	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{

		super.endElement(uri, localName, qName);
		try
		{
			// Only item elements get the gathered text passed in explicitly. Every other element
			// relies on JobImage's own characters handling.
			if(localName.equalsIgnoreCase("item"))
				this.JobImage.endElement(uri, localName, qName, mstrParseStringXML);
			else
				this.JobImage.endElement(uri, localName, qName);
		}
		catch (ParseException oPE)
		{
			//Abort.
			throw new SAXException(oPE);
		}


		if (localName.equalsIgnoreCase(kXML_ELM_ErrorCode))
		{
			mintErrorCode												= Integer.parseInt(mstrParseStringXML);
			mstrParseStringXML											= null;
		}
		else if (localName.equalsIgnoreCase(kXML_ELM_ErrorMsg) || localName.equalsIgnoreCase(kXML_ELM_FaultString) )
		{
			mstrErrorMsg												= mstrParseStringXML;
			mstrParseStringXML											= null;
		}
	}


	@Override
	public void error(SAXParseException e) throws SAXException
	{
		// These three handlers record the message in mstrError without throwing. Each new message
		// overwrites the previous one.
		Log.e(TAG, "ERROR: [at "+e.getLineNumber()+"] ", e);
		mstrError                                                    = "ParseXML error: [at "+e.getLineNumber()+"] "+e.getMessage();
	}

	@Override
	public void fatalError(SAXParseException e) throws SAXException
	{
		Log.e(TAG, "FATAL_ERROR: [at "+e.getLineNumber()+"] ", e);
		mstrError													= "ParseXML fatalError: [at "+e.getLineNumber()+"] "+e.getMessage();
	}

	@Override
	public void warning(SAXParseException e) throws SAXException
	{
		Log.e(TAG, "WARNING: [at "+e.getLineNumber()+"] ", e);
		mstrError													= "ParseXML warning: [at "+e.getLineNumber()+"] "+e.getMessage();
	}

}
