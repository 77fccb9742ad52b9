package uk.co.ixnenex.sdk.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Static file helpers: stream and file copies, whole-file text reads and writes, and recursive
 * deletes. The caller owns and closes any stream it passes in.
 */
public class cFile {

	private static final int kBUFFER_SIZE = 8192;

	/**
	 * Copies the stream to the file, replacing what the file held. Returns true once every byte
	 * is written.
	 */
	public static boolean writeInputStreamToFile(InputStream oInputStream, File oFile) throws IOException {
		// Passing false truncates the file, so a stream shorter than the old content leaves no old
		// bytes behind.
		OutputStream oOutputStream = new FileOutputStream(oFile, false);
		try {
			mCopyStream(oInputStream, oOutputStream);
			oOutputStream.flush();
		} finally {
			// Closing in finally frees the file even when the copy throws. The input stream is
			// left open for the caller.
			oOutputStream.close();
		}
		return true;
	}

	public static void copyFile(String strSourcePath, String strDestinationPath) throws IOException {
		InputStream oInputStream = new FileInputStream(strSourcePath);
		try {
			writeInputStreamToFile(oInputStream, new File(strDestinationPath));
		} finally {
			oInputStream.close();
		}
	}

	/**
	 * Deletes everything inside the folder, depth first. The folder itself stays; the caller
	 * deletes it.
	 */
	public static void deleteRecursive(File oFolder) {
		// listFiles returns null when the path is not a folder or cannot be read, so a plain file
		// or a missing path does nothing.
		File[] arrChildren = oFolder.listFiles();
		if (arrChildren == null) {
			return;
		}
		for (File oChild : arrChildren) {
			// A subfolder's children go first because a folder must be empty before it can be
			// deleted. A failed delete is not reported.
			if (oChild.isDirectory()) {
				deleteRecursive(oChild);
			}
			oChild.delete();
		}
	}

	/**
	 * The whole file as UTF-8 text, line breaks kept.
	 */
	public static String readTextFile(File oFile) throws IOException {
		InputStream oInputStream = new FileInputStream(oFile);
		try {
			ByteArrayOutputStream oBytes = new ByteArrayOutputStream();
			mCopyStream(oInputStream, oBytes);
			// The whole file is held in memory before it is decoded.
			return new String(oBytes.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			oInputStream.close();
		}
	}

	/**
	 * Replaces the file's content with the text (UTF-8); an empty string empties the file.
	 */
	public static void writeStringToFile(String strText, File oFile) throws IOException {
		Writer oWriter = new OutputStreamWriter(new FileOutputStream(oFile, false), StandardCharsets.UTF_8);
		try {
			oWriter.write(strText);
		} finally {
			oWriter.close();
		}
	}

	private static void mCopyStream(InputStream oInputStream, OutputStream oOutputStream) throws IOException {
		byte[] arrBuffer = new byte[kBUFFER_SIZE];
		int intRead;
		while ((intRead = oInputStream.read(arrBuffer)) != -1) {
			// Only intRead bytes are written, because the last read may fill just part of the
			// buffer.
			oOutputStream.write(arrBuffer, 0, intRead);
		}
	}
}
