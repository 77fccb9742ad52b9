/*
 * Fetches one job's details through a SOAP call and fills a cJobDetailsItem from the reply with a
 * streaming SAX parse. Send loads the stored job, clears its product and image lists, puts the job
 * number into a request template, posts it and hands the body to ParseResponse. The parse uses
 * this object as the handler: every element start, text chunk and element end is forwarded to
 * JobDetails. ErrorCode, ErrorMsg or faultstring, and Status are also captured here. Unlike the
 * JSON methods, Send takes no lock.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.text.ParseException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.sdk.cHTTPHelper;
import uk.co.ixnenex.sdk.xml.cXMLHelper;

public class cGetJobDetails extends aRamtacWebserviceMethod
{
    // CONSTANTS
    private static final String TAG = "cGetJobDetails";
    private static final String kXML_ELM_ErrorMsg = "ErrorMsg";
    private static final String kXML_ELM_ErrorCode = "ErrorCode";
    private static final String kXML_ELM_FaultString = "faultstring";
    private static final String kXML_ELM_AJobNumber = "AJobNumber";
    private static final String kXML_ELM_JobStatus = "Status";

    // PRIVATE PROPERTIES
    private String mstrErrorMsg = null;
    /**
     * Text of the element being parsed; it is reset at each start tag and after ErrorCode,
     * ErrorMsg, faultstring or Status is read.
     */
    private String mstrParseStringXML;

    // PUBLIC PROPERTIES
    public cJobDetailsItem JobDetails = null;
    /**
     * Raw Status text from the reply, or null if none was parsed.
     */
    public String StatusCode;

    // PUBLIC METHODS
    public String ErrorMsg() {return mstrErrorMsg;}

    public boolean Send (String pstrJobNumber, Context poContext)
    {
        try
        {
            // Error state is reset on each call; the code starts at -1, so the call succeeds only
            // if an ErrorCode element in the reply sets it to 0.
            setErrorMessage (null);
            setErrorCode (-1);
            mstrErrorMsg = null;
            JobDetails = new cJobDetailsItem();
            // The stored record is loaded first and its lists are cleared, so products and images
            // come only from this reply, while the other loaded fields are the starting values.
            JobDetails.loadFromDatabase(pstrJobNumber, poContext.getContentResolver());
            JobDetails.Products.clear();
            JobDetails.Images.clear();
            JobDetails.DayOrder = 0;

            // Load the SOAP request template
            Document oDoc = cXMLHelper.readDOMFromXMLResource(poContext, R.raw.soap_get_job_details);

            // Set the Job Number
            NodeList oNodes = oDoc.getElementsByTagName(kXML_ELM_AJobNumber);
            // Fills the first AJobNumber element; a template without one throws, and the catch
            // below reports that and returns false.
            oNodes.item(0).setTextContent(pstrJobNumber);

            // Save to String
            String strDoc = cXMLHelper.writeDOMToXMLString(oDoc);

            // Create the connection
            HttpURLConnection oURLConnection = aWebserviceMethod.createRamtacProxyMethodConnection("urn:IntactIntf-IIntact#GetJobDetails", poContext, strDoc);
            // The XML is passed when the connection is created and is also written through the
            // output stream after connect().
            oURLConnection.connect();

            // Send the request XML via an output stream
            OutputStreamWriter oWriter = new OutputStreamWriter(oURLConnection.getOutputStream());
            oWriter.write(strDoc);
            oWriter.flush();

            // Response
            StringBuilder oSB = cHTTPHelper.ReadHttpResponseStream(oURLConnection);
            if (oURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                // True requires both a successful parse and an ErrorCode() of 0.
                if (this.ParseResponse(TAG, "Send", oSB.toString(), poContext) == true)
                    return (this.ErrorCode() == 0);
                else
                    return false;
            }
            else
                HandleURLConnectionResponseCode(this, TAG, "GetJobDetails", poContext, oURLConnection.getResponseCode());
        }
        catch (Exception ex)
        {
            HandleException(this, TAG, "GetJobDetails", poContext, ex);
        }

        // Reached after a non-200 code or a caught exception.
        return false;
    }

    @Override
    protected boolean mParseXML(String pstrXML, Context poContext)
    {
        try
        {
            // Use SAX to parse the XML
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();

            // This object is the SAX handler, so the callbacks below run during this call.
            sp.parse(new InputSource(new StringReader(pstrXML)), this);
        }
        catch (Exception ex)
        {
            // If we've set the error message during the data parse,
            // don't send an exception
            if (TextUtils.isEmpty(mstrErrorMsg) == true)
                HandleException(this, TAG, "GetJobDetails", poContext, ex);
            else
                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "GetJobDetails.mParseXML", poContext, ex, mstrErrorMsg);

            return false;
        }

        return true;
    }

    @Override
    public void startDocument() throws SAXException
    {
        super.startDocument();

    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);

        // Clear string
        mstrParseStringXML = null;

        try
        {
            // Pass the node on to the job details
            JobDetails.startElement(uri, localName, qName, attributes);
        }
        catch (ParseException e)
        {
            // A ParseException from JobDetails is printed and parsing carries on.
            e.printStackTrace();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);

        // SAX may split one element's text over several calls, so the chunks are joined: "Compl"
        // then "ete" gives "Complete".
        if(mstrParseStringXML != null)
            mstrParseStringXML += new String(ch, start, length);
        else
            mstrParseStringXML = new String(ch, start, length);

        // JobDetails receives each raw chunk here and receives the joined text again in
        // endElement.
        JobDetails.characters(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);

        // JobDetails gets the joined text before the branches below clear it.
        try
        {
            // Pass the node on to the job details
            JobDetails.endElement(uri, localName, qName, mstrParseStringXML);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        if (localName.equalsIgnoreCase(kXML_ELM_ErrorCode))
        {
            // Integer.parseInt throws NumberFormatException on empty or non-numeric text; it is
            // not caught here, so it ends the parse and mParseXML returns false.
            setErrorCode(Integer.parseInt(mstrParseStringXML));
            mstrParseStringXML = null;
        }
        else if (localName.equalsIgnoreCase(kXML_ELM_ErrorMsg) || localName.equalsIgnoreCase(kXML_ELM_FaultString))
        {
            // faultstring is the SOAP fault text; the text of either tag becomes ErrorMsg().
            mstrErrorMsg = mstrParseStringXML;
            mstrParseStringXML = null;
        }
        else if(localName.equalsIgnoreCase(kXML_ELM_JobStatus))
        {
            StatusCode = mstrParseStringXML;
            mstrParseStringXML = null;
        }
    }

    /**
     * Recoverable parse errors are logged and stored but not rethrown, so parsing continues, and
     * each later error or warning replaces the stored message.
     */
    @Override
    public void error(SAXParseException e) throws SAXException
    {
        // Logcat
        Log.e(TAG, "ERROR: [at " + e.getLineNumber() + "] ", e);

        // Store the error message
        setErrorMessage ("ParseXML error: [at " + e.getLineNumber() + "] " + e.getMessage());
    }

    @Override
    public void fatalError(SAXParseException e) throws SAXException
    {
        // Logcat
        Log.e(TAG, "FATAL_ERROR: [at " + e.getLineNumber() + "] ", e);

        // Store the error message
        setErrorMessage ("ParseXML fatalError: [at " + e.getLineNumber() + "] " + e.getMessage());
    }

    /**
     * Warnings are logged at error level and also overwrite the stored error message.
     */
    @Override
    public void warning(SAXParseException e) throws SAXException
    {
        // Logcat
        Log.e(TAG, "WARNING: [at " + e.getLineNumber() + "] ", e);

        // Store the error message
        setErrorMessage ("ParseXML warning: [at " + e.getLineNumber() + "] " + e.getMessage());
    }
}
