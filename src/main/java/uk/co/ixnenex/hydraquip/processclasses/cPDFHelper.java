/*
 * Helps show bundled PDF documents on Android. It copies a PDF asset into the app's private files
 * directory, and checks through the app's FileProvider authority whether any installed activity
 * can view a PDF. It can also open a PDF content URI in such a viewer, or send the user to a store
 * page for a reader app. IsPDFSupported is the check to make before OpenPDF, because OpenPDF does
 * not catch a missing viewer.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class cPDFHelper {

	private static final String TAG = "cPDFHelper";

	private static final String PDF_MIME_TYPE = "application/pdf";
	private static final String PDF_LINK_TO_PLAYSTORE = "https://play.google.com/store/apps/details?id=";
	private static final String PDF_LINK_TO_MARKET = "market://details?id=";

	public static final void InstallPDFReader(Context oContext) {
		try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
			// The market: scheme is tried first. When no installed app handles it, startActivity
			// throws ActivityNotFoundException and the catch retries with the web store address
			// for the same package id.
			intent.setData(Uri.parse(PDF_LINK_TO_MARKET
					+ "com.adobe.reader"));
			// oContext may be a non-activity context, and such a context can only start an
			// activity in a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			oContext.startActivity(intent);

		} catch (ActivityNotFoundException activityNotFoundException) {
			oContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(PDF_LINK_TO_PLAYSTORE + "com.adobe.reader")));
		}
	}

	public static final void OpenPDF(Context oContext, Uri oPDFUri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(oPDFUri, PDF_MIME_TYPE);
        // Lets the chosen viewer read oPDFUri through the granted permission. With no matching
        // viewer, startActivity throws ActivityNotFoundException to the caller.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        oContext.startActivity(intent);
	}

	public static boolean IsPDFSupported(Context oContext) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        cApplicationData sharedApplicationData = cApplicationData.sharedApplicationData(oContext);
        File file = new File(sharedApplicationData.DataCachePath + File.separator + "test.pdf");
        // The file is only used to build a content URI for the query. getUriForFile throws when
        // the cache path lies outside the provider's configured roots, and that exception reaches
        // the caller.
        Uri uri = FileProvider.getUriForFile(oContext, "uk.co.ixnenex.hydraquip.provider", file);
        intent.setDataAndType(uri, PDF_MIME_TYPE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PackageManager packageManager = oContext.getPackageManager();
        // Only activities accepting the default category are counted, the same set startActivity
        // picks from, so true means OpenPDF has at least one target.
        List list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

	public static File CopyPDFAssetToExternalStorage(Context oContext, String strPDFDoc) {
		//Path to external/internal storage
		File oOutputPDFFile = new File(oContext.getFilesDir(), strPDFDoc);
		AssetManager oAssetManager = oContext.getAssets();
		InputStream in;
		OutputStream out;

		// Check if document exists
		if (!oOutputPDFFile.exists()) {
			// An earlier copy is reused as it is, so a changed asset with the same name does not
			// replace it. On any failure the exception is logged and the File is still returned,
			// possibly pointing at a missing or partly written file.
			try {
				in = oAssetManager.open(strPDFDoc);
				// openFileOutput writes into getFilesDir() under the bare name, which is the same
				// file as oOutputPDFFile when strPDFDoc has no directory part.
				out = oContext.openFileOutput(oOutputPDFFile.getName(), Context.MODE_PRIVATE);
				mCopyFile(in, out);
				in.close();
				out.flush();
				out.close();
			} catch (Exception e) {
				cApplicationData.LogExceptionInGoogleAnalytics(oContext, TAG, "CopyReadAssets", e);
			}
		};

		return oOutputPDFFile;
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1 and leaves both streams open, so the caller
	 * closes them.
	 */
	private static void mCopyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

}
