/*
 * Network helpers that check connectivity, read HTTP responses (gunzipping when the server
 * declares gzip), send POST and GET requests, parse the host and base domain out of URL strings,
 * and find the device's IPv4 address. The string-returning POST and GET helpers catch their
 * exceptions, log them and return "", so a failure looks the same as an empty body.
 * SendMultiPartForm is the one instance method: it builds a multipart body with the two private
 * writers. It leaves its outcome in the instance's Response, ErrorMessage and HttpResponseCode
 * fields, which it clears at the start of each call.
 */
package uk.co.ixnenex.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import uk.co.ixnenex.sdk.io.cFile;

public class cHTTPHelper {
	
	/**
	 * True only when an active network exists and reports itself connected; no active network
	 * gives false.
	 */
	public static boolean checkConnectivity(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.isConnected());
	}
	
    private static final String TAG = "cHTTPHelper";
    
    public static final String kHTTP_HEADER_NAME_CONTENT_ENCODING = "Content-Encoding";
	public static final String kHTTP_HEADER_VALUE_GZIP = "gzip";
    
	/**
	 * Outcome of the last SendMultiPartForm call on this instance; reset to "", "" and 0 at the
	 * start of each call.
	 */
	public String ErrorMessage = "";
	public String Response = "";
	public int HttpResponseCode = 0;
	
	/**
	 * Line terminators are stripped as lines are appended, so a multi-line body comes back as one
	 * line. The reader is closed before the buffered stream, each in its own finally, so both
	 * close even if reading throws.
	 */
	public static StringBuilder ReadHttpResponseStream(HttpURLConnection aConnection) throws IOException {
		final StringBuilder out = new StringBuilder();
		final BufferedInputStream in = new BufferedInputStream(aConnection.getInputStream());
		try {
			final BufferedReader reader = GetHttpResponseStreamReader(aConnection, in);
			try {
			    for (String line; (line = reader.readLine()) != null;) {
			        out.append(line);
			    }
			} finally {
				reader.close();
			}
		} finally {
			in.close();
		}
		return out;
	}	
	
	public static BufferedReader GetHttpResponseStreamReader(HttpURLConnection aConnection, BufferedInputStream aIn) throws IOException
	{
		BufferedReader reader = null;
	    // Only a case-insensitive "gzip" value selects the GZIP wrapper; an absent header or any
	    // other value reads the bytes as they arrive. Both paths decode as UTF-8.
	    String contentEncoding = aConnection.getHeaderField(kHTTP_HEADER_NAME_CONTENT_ENCODING);
	    if (   contentEncoding != null
	    	&& contentEncoding.equalsIgnoreCase(kHTTP_HEADER_VALUE_GZIP) ) {
			InputStream zippedStream = new GZIPInputStream(aIn);	    
	        reader = new BufferedReader(new InputStreamReader(zippedStream,"UTF-8"));
	    }
	    else {
	        reader = new BufferedReader(new InputStreamReader(aIn,"UTF-8"));
	    }
	    return reader;
	}
	
	public static boolean ReadHttpResponseStreamToFile(HttpURLConnection aConnection, File aFile) throws IOException
	{
		boolean res = false;

		// Returns whatever cFile.writeInputStreamToFile reports. The input stream is closed
		// whether that call returns or throws.
		final BufferedInputStream in = new BufferedInputStream(aConnection.getInputStream());
		try {
			res = cFile.writeInputStreamToFile(in, aFile);
		} finally {
			in.close();
		}
		return res;
	}
	
	public static boolean ReadHttpResponseStreamToFile(HttpURLConnection aConnection, String aFilename) throws IOException
	{
		File f = new File(aFilename);
		return ReadHttpResponseStreamToFile(aConnection,f);
	}
	
    public static void PostToURL(String url){
        try
        {
            String query = "";
            String[] urlPart = url.split("\\?");
            url = urlPart[0];

            if(urlPart.length > 1)
            	query = urlPart[1];

            URL urlLink = new URL(url);
            HttpURLConnection httpConnection = (HttpURLConnection)urlLink.openConnection();
            httpConnection.setRequestMethod("POST");
            httpConnection.setDoOutput(true);
            httpConnection.setDoInput(true);
            httpConnection.connect();

            OutputStreamWriter writer = new OutputStreamWriter(httpConnection.getOutputStream());
            writer.write(query);
            writer.flush();

            String strLine="";
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
            while ((strLine = reader.readLine()) != null){
                //dummy loop to let the URL call finish
            }

            writer.close();
            reader.close();
            int response=httpConnection.getResponseCode();
        }
        catch(Exception e) {
            // Every failure is only logged, including an error status that makes getInputStream
            // throw.
            Log.e("PostToURL", "PostToURL", e);
        }
    }
    
    public static String PostToURL_ForResponse(String url)
    {
        String res = "";
        try
        {
            String query = "";
            // Same split as PostToURL: the query after the first '?' is sent as the request body.
            String[] urlPart = url.split("\\?");
            url = urlPart[0];
            if(urlPart.length > 1)
            	query = urlPart[1];

            res = PostToURL_ForResponse(url, query);

        }
        catch(Exception e) {
        	Log.e(TAG, "PostToURL_ForResponse", e); 
        }
        return res;
    }
	
    public static String PostToURL_ForResponse(String url, String query){
        String res = "";
        try
        {
            StringBuilder sb = new StringBuilder();
            
            URL urlLink = new URL(url);
            HttpURLConnection httpConnection = (HttpURLConnection)urlLink.openConnection();
            httpConnection.setRequestMethod("POST");
            httpConnection.setDoOutput(true);
            httpConnection.setDoInput(true);
            httpConnection.connect();

            OutputStreamWriter writer = new OutputStreamWriter(httpConnection.getOutputStream());
            writer.write(query);
            writer.flush();

            String strLine="";
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
            // Lines are concatenated without separators.
            while ((strLine = reader.readLine()) != null){
            	sb.append(strLine);
            }

            writer.close();
            reader.close();
            
            int response=httpConnection.getResponseCode();
            
            // Only a 200 status returns the body. Any other code leaves res as "", the same value
            // a caught exception gives.
            if (response == HttpURLConnection.HTTP_OK)
            	res = sb.toString();
            
        }
        catch(Exception e) {
        	Log.e(TAG, "PostToURL_ForResponse", e); 
        }
        
        return res;
    }
    
    public static String GetURL(String url){
        String res = "";
        try
        {
            StringBuilder sb = new StringBuilder();
            
            URL urlLink = new URL(url);
            HttpURLConnection httpConnection = (HttpURLConnection)urlLink.openConnection();
            httpConnection.setRequestMethod("GET");
            httpConnection.setDoOutput(false);
            httpConnection.setDoInput(true);
            // Same read-then-check pattern as the two-argument PostToURL_ForResponse, but with no
            // request body.
            httpConnection.connect();

            String strLine="";
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
            while ((strLine = reader.readLine()) != null){
            	sb.append(strLine);
            }
            reader.close();
            
            int response=httpConnection.getResponseCode();
            
            if (response == HttpURLConnection.HTTP_OK)
            	res = sb.toString();
            
        }
        catch(Exception e) {
        	Log.e(TAG, "GetURL", e); 
        }
        
        return res;
    }
    
    private static final String TWO_HYPHENS = "--";
    /**
     * Sent in the Content-Type header and used in every part delimiter.
     */
    private static final String BOUNDARY = "---------------------------eigoBoundary";
    private static final String LINE_END = "\r\n";
    
    /**
     * Writes one text field: the delimiter line, a Content-Disposition header, a blank line, then
     * the value and a line end. The header and value are encoded as UTF-8, while the delimiter
     * goes through writeBytes, which keeps only the low byte of each char.
     */
    private static void mWriteFormPartToStream(String paramName, String paramValue, DataOutputStream dos, String boundary) throws IOException
    {
    	dos.writeBytes(TWO_HYPHENS + boundary + LINE_END);
        dos.write(("Content-Disposition: form-data; name=\"" + paramName + "\"" + LINE_END).getBytes("UTF-8"));
        dos.writeBytes(LINE_END);
        dos.write((paramValue + LINE_END).getBytes("UTF-8"));
    }
    
    private static void mWriteFileToStream(String paramName, String fileName, DataOutputStream dos, String boundary) throws IOException
    {
    	
    	// The declared image type comes from the file name's ending. "jpeg" maps to jpg; png, gif
    	// and bmp are kept; anything else uses its last three characters lowercased, so "scan.TIF"
    	// gives image/tif.
    	String fileext = "jpg";
    	if (fileName.toLowerCase().endsWith("jpg") || fileName.toLowerCase().endsWith("jpeg"))
    		fileext = "jpg";
    	else if (fileName.toLowerCase().endsWith("png"))
    		fileext = "png";
    	else if (fileName.toLowerCase().endsWith("gif"))
    		fileext = "gif";
    	else if (fileName.toLowerCase().endsWith("bmp"))
    		fileext = "bmp";
    	else 
    		fileext = fileName.toLowerCase().substring(fileName.length() - 3);

    	dos.writeBytes(TWO_HYPHENS + boundary + LINE_END);
        // The filename sent is the form field name plus the derived extension, not the local file
        // name. Field "photo" with file "/sdcard/a.PNG" is sent as "photo.png" with Content-Type
        // image/png.
        dos.writeBytes("Content-Disposition: form-data; name=\"" + paramName + "\"; filename=\"" + paramName + "." + fileext + "\"" + LINE_END);
        dos.writeBytes("Content-Type: image/"+fileext + LINE_END); 
        dos.writeBytes(LINE_END);
     
        File sourceFile = new File(fileName);

        FileInputStream fileInputStream = new FileInputStream(sourceFile);                         
        int maxBufferSize = 1024; 
        // Chunks are at most 1024 bytes and sized by available(). The loop stops when a read
        // returns 0 or -1.
        int bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
        byte[] buffer = new byte[bufferSize];  

        // read file and write it into form... 
        int bytesRead = fileInputStream.read(buffer, 0, bufferSize);   
          
        while (bytesRead > 0) 
        {
       	 	dos.write(buffer, 0, bytesRead);
       	 	bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
       	 	bytesRead = fileInputStream.read(buffer, 0, bufferSize);   
        }

        fileInputStream.close(); 
        // This line end closes the part body before the next delimiter.
        dos.writeBytes(LINE_END);
    }
    
    public boolean SendMultiPartForm(String address, Map<String, String> formdata, Map<String, String> binarydata) throws UnknownHostException
    {
    	boolean res = false;
    	
    	String urlString = address;
		try {
			// Clearing the outcome fields first means values from an earlier call never survive
			// into this one.
			this.Response = "";
			this.ErrorMessage = "";
			this.HttpResponseCode = 0;
			
	        URL url = new URL(urlString);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.setDoOutput(true);
	        connection.setUseCaches(false);
	         
	        connection.setRequestMethod("POST");
	        connection.setRequestProperty("Connection", "Keep-Alive");
	        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
	
	        DataOutputStream request = new DataOutputStream(connection.getOutputStream());
	        // The body opens with a delimiter line and a blank line, then each text field, then
	        // each file, in the maps' iteration order. It ends with one more delimiter and the
	        // closing "--boundary--" line.
	        request.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END + LINE_END);

	        if (formdata != null) {
		        for (String formfield : formdata.keySet()) {
		        	mWriteFormPartToStream(formfield, formdata.get(formfield), request, BOUNDARY);
		        }
	        }

	        if (binarydata != null) {
		        for (String formfield : binarydata.keySet()) {
		        	mWriteFileToStream(formfield, binarydata.get(formfield), request, BOUNDARY);
		        }
	        }
	         
	        request.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END + LINE_END);
	        request.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END);

	        request.flush();
	        // The request must be fully written and closed before getInputStream, which sends it
	        // and waits for the reply.
	        request.close();
	        
	        BufferedReader input = new BufferedReader (new InputStreamReader(connection.getInputStream()));
	        
	        // Response lines are joined with CRLF. An empty body leaves Response null, because the
	        // first readLine already returns null.
	        String inputLine = input.readLine();
	        this.Response = inputLine;
	        while((inputLine = input.readLine())!= null){
	        	this.Response += ("\r\n" + inputLine);
	        }
	        input.close();
			
	        this.HttpResponseCode = connection.getResponseCode();
	        // A status other than 200 that still let the body be read, such as 201, sets
	        // ErrorMessage and returns false, although Response already holds the body.
	        if (this.HttpResponseCode != HttpURLConnection.HTTP_OK) 
	        	this.ErrorMessage = "HTTP response code incorrect = " + String.valueOf(this.HttpResponseCode);
	        else
	        	res = true;
	       
		} catch (MalformedURLException e) {
			e.printStackTrace();
			this.ErrorMessage = "MalformedURLException = " + e.getLocalizedMessage();
		} catch(UnknownHostException e) {
			// UnknownHostException is an IOException, so this catch must stay ahead of the
			// IOException one. That order lets it reach the caller instead of being turned into
			// ErrorMessage.
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			this.ErrorMessage = "IOException = " + e.getLocalizedMessage();
		}
        return res;
    }  
    
    /**
     * @param urlstring
     * @return the host part of the url
     * @throws MalformedURLException 
     */
    public static String getHost(String urlstring) throws MalformedURLException {
    	// Relies on java.net.URL parsing, so a string without a known scheme throws
    	// MalformedURLException.
    	URL aURL = new URL(urlstring);
    	return aURL.getHost();
    }
    
    /**
     * A faster version of getHost.
     * ignores port.
     *
     * @param urlstring
     * @return
     */
    public static String getHostFast(String urlstring) {
    	return getHostFast(urlstring,false);
    }

    /**
     * A faster version of getHost.
     * ignores port if aincludeport is false
     *
     * @param urlstring
     * @return
     */
    public static String getHostFast(String urlstring,boolean aincludeport) {
    	int start;
    	int end;
    	String res = "";
    	if (urlstring == null || urlstring.length() == 0) return res;
    	// skip past the scheme separator, if any
    	start = urlstring.indexOf("//");
    	if (start == -1) start = 0; else start += 2;
    	end = urlstring.indexOf('/', start);
    	if (end < 0) end = urlstring.length();
    	if (!aincludeport) {
	    	final int split = urlstring.indexOf(':',start);
	    	if (split > 0 && split < end) 
	    		end = split;
    	}
    	res = urlstring.substring(start,end);
    	return res;
    }
    /**
     * This works on urls or host names
     * it will extract the base 'domain.com' as always in the last 2 parts with a '.' between them
     *
     * @param urlstring
     * @return
     */
    public static String getBaseDomain(String urlstring) {
    	
    	// Walks the dots until l1 reaches the last one, leaving l0 just after the second-to-last
    	// dot. For "a.b.example.com", l0 moves to 2 then 4 and the result is "example.com". With
    	// one dot or none, l0 stays 0 and the whole host is returned, so "example.com",
    	// "localhost" and "" come back unchanged.
    	String host = getHostFast(urlstring);
    	int l0 = 0;
    	int l1 = host.indexOf('.');
    	int p = host.lastIndexOf('.');
    	// find the second-to-last '.' - we want to start the string after it
    	while (l1 < p) {
    		l0 = l1 + 1;
    		l1 = host.indexOf('.',l0);
    	}
    	if (l0 > 0)
    		return host.substring(l0);
    	// at most one '.' in the string
    	return host;
    }
    
    protected static String getIpAddress(Context context) {
        String ip = mGetWifiIpAddress(context);

        // Wi-Fi is tried first. A null or empty result falls back to scanning the network
        // interfaces, which may also give null.
        if (TextUtils.isEmpty(ip)) {
            ip = mGetLocalIpAddress(context);
        }

        return ip;
    }

    private static String mGetLocalIpAddress(Context context) {
        String ip = null;

        try {
            // Returns the first non-loopback IPv4 address in interface enumeration order; IPv6
            // addresses are skipped. When none is found or the scan throws SocketException, it
            // logs and returns null.
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address) {
                        ip = inetAddress.getHostAddress();
                        return ip;
                    }
                }
            }
        } 
        catch (SocketException ex) {
            ex.printStackTrace();
        }

        Log.e(TAG, "Unable to get host address (NetworkInterface).");

        return null;
    }

    private static String mGetWifiIpAddress(Context context) {
        String ip = null;
        String hostIpAddress = null;

        try {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();

            if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
                ipAddress = Integer.reverseBytes(ipAddress);
            }

            // An address of 0, as when Wi-Fi is not connected, gives the one-byte array [0].
            // getByAddress rejects that length with UnknownHostException, so ip stays null and
            // getIpAddress falls back.
            byte[] ipByteArray = BigInteger.valueOf(ipAddress).toByteArray();

            try {
                hostIpAddress = InetAddress.getByAddress(ipByteArray)
                        .getHostAddress();
                ip = hostIpAddress;
            } catch (UnknownHostException ex) {
                Log.e(TAG, "Unable to get host address (WifiManager).");
            }

            return ip;

        } 
        catch (Exception e) {
            // Any other failure, such as a null WifiManager or WifiInfo, is printed and yields
            // null.
            e.printStackTrace();
        }

        return null;
    }
    
}
