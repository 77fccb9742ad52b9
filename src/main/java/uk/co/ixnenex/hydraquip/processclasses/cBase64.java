package uk.co.ixnenex.hydraquip.processclasses;

import android.util.Base64;

import java.io.File;
import java.io.IOException;

import uk.co.ixnenex.sdk.io.cFile;

/**
 * Base64 file decoding for the job images that arrive as Base64 text in SOAP replies.
 */
public class cBase64
{
	/**
	 * Decodes the Base64 text held in the file; line breaks in the text are allowed. Text that is
	 * not Base64 gives an IOException.
	 */
	public static byte[] decodeFromFile(String strFilePath) throws IOException
	{
		String strText = cFile.readTextFile(new File(strFilePath));
		try
		{
			// Android's decoder reports malformed text with an unchecked IllegalArgumentException.
			// It is turned into the declared IOException so callers catch a single type.
			return Base64.decode(strText, Base64.DEFAULT);
		}
		catch (IllegalArgumentException ex)
		{
			throw new IOException("Invalid Base64 in " + strFilePath, ex);
		}
	}
}
