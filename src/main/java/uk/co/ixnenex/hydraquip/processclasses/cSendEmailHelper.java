/*
 * Sends a multipart/form-data POST over HttpURLConnection, made of named text fields and files
 * read from disk, and records the outcome in ErrorMessage and HttpResponseCode. SendMultiPartForm
 * writes the body by calling mWriteFormPartToStream for each text value and mWriteFileToStream for
 * each file; each part starts with the shared boundary. checkConnectivity is a separate static
 * check that an active network is connected.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;

public class cSendEmailHelper {

	private final static String LINE_END = "\r\n";
	private final static String TWO_HYPHENS = "--";
	/**
	 * Must match the boundary named in the Content-Type header; every part line and the closing
	 * delimiter are built from it with TWO_HYPHENS.
	 */
	private final static String BOUNDARY = "---------------------------eigoBoundary";
	
	public String ErrorMessage = "";
	public String Response = "";
    public int HttpResponseCode = 0;

    /**
     * Returns false when there is no active network, because getActiveNetworkInfo then returns
     * null, or when the active network is not yet connected.
     */
    public static boolean checkConnectivity(Context oContext) {

		boolean isConnected = false;
		ConnectivityManager oConnectivityManager = (ConnectivityManager) oContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo oNetworkInfo = oConnectivityManager
				.getActiveNetworkInfo();

		if (oNetworkInfo != null && oNetworkInfo.isConnected()) {
			isConnected = true;
		}

		return isConnected;
	}
	
	public boolean SendMultiPartForm(String strURL, Map<String,String> oParameters, Map<String,String> oFiles) throws UnknownHostException {
		try {
			// Cleared on every call so that values from an earlier call do not carry over.
			Response = "";
			ErrorMessage = "";
            HttpResponseCode = 0;
			
			// Submit the page
			URL url = new URL(strURL);
			HttpURLConnection oHttpConnection = (HttpURLConnection) url.openConnection();

			oHttpConnection.setDoInput(true);
			oHttpConnection.setDoOutput(true);
			oHttpConnection.setUseCaches(false);
			oHttpConnection.setRequestMethod("POST");
			oHttpConnection.setRequestProperty("Connection", "Keep-Alive");
			oHttpConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			oHttpConnection.setRequestProperty("User-Agent", "iPhone");
			
			DataOutputStream oOutputStream = new DataOutputStream(  oHttpConnection.getOutputStream());
			
			oOutputStream.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END + LINE_END);
			
			// Write text values
			if (oParameters != null) {
				// Text parts are written first and file parts after them; within each map, parts
				// follow the map's own key iteration order.
				for (String strFormName : oParameters.keySet()) {
					mWriteFormPartToStream(strFormName, oParameters.get(strFormName), oOutputStream, BOUNDARY);
				}
			}
			
			// Write Images (Files)
			if (oFiles != null) {
				for (String strFileName : oFiles.keySet()) {
					mWriteFileToStream(strFileName, oFiles.get(strFileName), oOutputStream, BOUNDARY);
				}
			}
			
			oOutputStream.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END + LINE_END);
			oOutputStream.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END);
			oOutputStream.flush();
			oOutputStream.close();
	 
			// Read Status Code
            HttpResponseCode = oHttpConnection.getResponseCode();
            // Only 200 counts as success. Any other status, e.g. 500, is stored as the text "500"
            // in ErrorMessage and the method returns false.
            if (HttpResponseCode != HttpURLConnection.HTTP_OK) {
            	ErrorMessage = String.valueOf(HttpResponseCode); 
               	return false;
			} else {
				return true;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			ErrorMessage = "MalformedURLException = " + e.getLocalizedMessage();
		} catch (UnknownHostException e) {
			// Passed on to the caller rather than turned into an ErrorMessage. This catch must
			// stay above the IOException one, since UnknownHostException is its subclass and Java
			// rejects a subclass catch placed after its superclass.
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			ErrorMessage = "IOException = " + e.getLocalizedMessage();	
		}
		
		return false;
	}
	
	private static void mWriteFormPartToStream(String strPartName, String strPartValue, DataOutputStream stmOutput, String strBoundary) throws IOException
	{
		stmOutput.writeBytes(TWO_HYPHENS + strBoundary + LINE_END);
		// Header and value are encoded as UTF-8 bytes, so non-ASCII names and values survive.
		// writeBytes, by contrast, keeps only the low byte of each char.
		stmOutput.write(("Content-Disposition: form-data; name=\"" + strPartName +  "\"" + LINE_END).getBytes("UTF-8"));
		stmOutput.writeBytes(LINE_END);
		stmOutput.write((strPartValue + LINE_END).getBytes("UTF-8"));
	}
	
	private static void mWriteFileToStream(String strFileName, String strFilePath, DataOutputStream stmOutput,String strBoundary) throws IOException
	{
		// Determine file type
		String strFileType = "jpg";
		
		// The type comes from the path suffix, ignoring case, and jpeg becomes jpg. Any suffix
		// other than jpg, jpeg, png, gif or bmp is taken as the last three characters, e.g.
		// "scan.PDF" gives "pdf" and Content-Type image/pdf.
		if (strFilePath.toLowerCase().endsWith("jpg") || strFilePath.toLowerCase().endsWith("jpeg"))
			strFileType = "jpg";
		else if (strFilePath.toLowerCase().endsWith("png"))
			strFileType = "png";
		else if (strFilePath.toLowerCase().endsWith("gif"))
			strFileType = "gif";
		else if (strFilePath.toLowerCase().endsWith("bmp"))
			strFileType = "bmp";
		else
			strFileType = strFilePath.toLowerCase().substring(strFilePath.length() - 3);
		
		stmOutput.writeBytes(TWO_HYPHENS + strBoundary + LINE_END);
		// The sent file name is the map key plus the derived type, e.g. key "photo1" with path
		// "/tmp/a.png" gives "photo1.png"; the path's own name is not sent.
		stmOutput.writeBytes("Content-Disposition: form-data; name=\"" + strFileName + "\"; filename=\"" + strFileName + "." + strFileType + "\"" + LINE_END);
		stmOutput.writeBytes("Content-Type: image/" + strFileType + LINE_END);
		stmOutput.writeBytes(LINE_END);
		
		File oFile = new File(strFilePath);
		FileInputStream oFileInputStream = new FileInputStream(oFile);
		
		int bytesAvailable = oFileInputStream.available(); 		
		
	    int maxBufferSize = 1024; 
	    int bufferSize = Math.min(bytesAvailable, maxBufferSize); 
		
	    // Reads are sized by available() and capped at 1024, and the loop ends once a read returns
	    // 0 or -1. The copy therefore relies on available() staying above zero until the end of
	    // the file.
	    byte[] buffer = new byte[bufferSize];
	    
	    // read file and write it into form...		
			int bytesRead = oFileInputStream.read(buffer, 0, bufferSize);
			
	    while (bytesRead > 0)
	    {
			stmOutput.write(buffer, 0, bytesRead);
			bytesAvailable = oFileInputStream.available();
			bufferSize = Math.min(bytesAvailable, maxBufferSize);
			bytesRead = oFileInputStream.read (buffer, 0, bufferSize);
	    }				    
	 
	    // close streams	 
	    oFileInputStream.close();
	    
	    // Ends the file content so the next boundary starts on its own line.
	    stmOutput.writeBytes(LINE_END);
	}

}
