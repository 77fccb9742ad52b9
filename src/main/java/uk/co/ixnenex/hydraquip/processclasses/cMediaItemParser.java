/*
 * Loads the media library: an XML catalogue is downloaded to a local file when the file is missing
 * or the last check is over 24 hours old, then parsed by this class acting as its own SAX handler.
 * ParserMediaFiles drives the flow: make sure the file exists, read it, parse it, and delete the
 * file when parsing fails so the next call fetches it again. While parsing, startElement builds
 * one cMedia per Media element and sorts it by Type into video, PDF or other lists. Runs of
 * entries that share a category are grouped into a cMediaItem, which is stored when the category
 * changes and when MediaLibrary closes. The context field is set only during a parse so callbacks
 * can find local files and log; results are read afterwards through MediaItemList, MediaList and
 * RootUrl.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.cMyApp;
import uk.co.ixnenex.hydraquip.syncadapter.cSyncAdapter;
import uk.co.ixnenex.hydraquip.webservice.aWebserviceMethod;
import uk.co.ixnenex.hydraquip.webservice.cServerTime;
import uk.co.ixnenex.sdk.io.cFile;

public class cMediaItemParser extends DefaultHandler {

	//region Private Constants

	private static final String TAG = "cMediaItemParser";

	// strings used for XML parsing

	final private static String kXML_ELM_MediaLibrary = "MediaLibrary";
	final private static String kXML_ELM_Media = "Media";
	final private static String kXML_ATTR_RootUrl = "rooturl";
	final private static String kXML_ATTR_Category = "Category";
	final private static String kXML_ATTR_Title = "Title";
	final private static String kXML_ATTR_FileName = "FileName";
	final private static String kXML_ATTR_Type = "Type";
	final private static String kXML_ATTR_Version = "version";
	/**
	 * Type values are compared case-sensitively with equals, unlike element names, so a Type of
	 * "video" lands in the other list.
	 */
	final public static String kXML_VALUE_Video = "VIDEO";
	final public static String kXML_VALUE_pdf = "PDF";

	//endregion Private Constants

	//region Private Properties

	private cMedia moCurrentMedia = null;
	/**
	 * Category group being filled; its three lists are attached only when the group is stored.
	 */
	private cMediaItem moCurrentMediaItem = null;

	/**
	 * Stored category groups, one per consecutive run of a category in the feed.
	 */
	private ArrayList<cMediaItem> arrMediaItems = new ArrayList<>();
	/**
	 * Per-category buffers for the group being filled; each store replaces them with new lists.
	 */
	private ArrayList<cMedia> arrVideos = new ArrayList<>();
	private ArrayList<cMedia> arrPDFs = new ArrayList<>();
	private ArrayList<cMedia> arrOther = new ArrayList<>();
	/**
	 * Every Media entry across all categories, in document order, added at each Media end tag.
	 */
	private ArrayList<cMedia> marrMedia = new ArrayList<>();

	/**
	 * Set false before each parse and true only when the parser reaches the end of the document.
	 */
	private boolean mblnXMLParsed;
	private String mstrRootUrl;
	/**
	 * Carries over between Media elements, so an element with no Category attribute joins the
	 * previous element's group.
	 */
	private String mstrCurrentCategory;

	/**
	 * Text collected since the latest start tag.
	 */
	private String mstrParseStringXML;

	/**
	 * Non-null only while ParserMediaFiles is parsing; callbacks use it to resolve local media
	 * files and to choose between analytics logging and logcat.
	 */
	private Context moContext;

	//endregion Private Properties

	//region Public Methods

	// Webservice Functions for Media Library file
	public static void DownloadMediaFileList (Context oContext, cUser oUser) throws Exception {

		// The whole download is skipped when the upper-cased app version name contains the fixed
		// marker below; otherwise it runs only for a missing or stale local copy.
		String strMediaLibraryURL;

		//skip the download for the matching app version name
		if (!aWebserviceMethod.getMobileAppVersionName(oContext).toUpperCase().contains("JORDAN")) {

			File oMediaLibraryFile = cApplicationData.sharedApplicationData(oContext).GetMediaLibraryFile();

			//if XML file is more than 24 hours old, download from web
			if (!oMediaLibraryFile.exists() || cSyncAdapter.GetTimeDiffInHours(oContext, oUser.getLastUpdate_MediaCheck()) > 24) {
				// The download is attempted when the file is missing or the last media check is
				// more than 24 hours old.
				strMediaLibraryURL = oContext.getResources().getString(R.string.HYDRAQUIP_MEDIA_LIBRARY_URL);

				//if web file downloaded save date checked
				if (mDownloadAndSaveURL(oContext, strMediaLibraryURL, oMediaLibraryFile)) {
					// The check time is stored only after a successful download, so a failed
					// attempt is retried on the next call.
					oUser.setLastUpdate_MediaCheck(cServerTime.Now(oContext), oContext);
				}

			}

		}

	}

	/**
	 * Returns true only when the library file exists, after at most one download attempt, and
	 * mParseXML reports no exception.
	 */
	public boolean ParserMediaFiles (Context oContext) throws Exception {

		try {
			cApplicationData oApplicationData = cApplicationData.sharedApplicationData(oContext);

			File oMediaLibraryFile = oApplicationData.GetMediaLibraryFile();

			//if xml file not found
			if (!oMediaLibraryFile.exists()) {

				//download the media library file
				DownloadMediaFileList(oContext, cUser.SharedUser(oContext));
				//now try to find the new file - if it exists
				oMediaLibraryFile = oApplicationData.GetMediaLibraryFile();

			}

			//if no file found the then return
			if (!oMediaLibraryFile.exists()) {
				return false;
			}

			//read file text
			String stmContent = cFile.readTextFile(oMediaLibraryFile);

			// Application context for the parse callbacks; the finally block clears it on every
			// exit path.
			moContext = oContext.getApplicationContext();

			if (mParseXML(stmContent)) {
				return true;
			} else {
				moContext = null;
				// A file that fails to parse is deleted, so the next call finds it missing and
				// downloads a fresh copy.
				oMediaLibraryFile.delete();
			}


		} catch (Exception e) {

			moContext = null;
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "ParserMediaFiles", oContext, e);

		} finally {

			moContext = null;

		}

		return false;

	}

	public ArrayList<cMediaItem> MediaItemList () {

		return arrMediaItems;

	}

	public ArrayList<cMedia> MediaList () {

		return marrMedia;

	}

	public String RootUrl () {

		return mstrRootUrl;

	}

	//endregion Public Methods

	//region Private Methods

	private boolean mParseXML (String stmXML) {

		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();

			//do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// With both features off, entity declarations that point at external resources are not
			// loaded while parsing the downloaded text.
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			SAXParser parser = factory.newSAXParser();

			mblnXMLParsed = false;

			InputSource oInputSource = new InputSource(new StringReader(stmXML));

			// The callbacks below fill the result lists and log and swallow their own errors, so
			// true here only means parse() itself did not throw.
			parser.parse(oInputSource, this);

		} catch (Exception e) {

			if (moContext != null) {
				cApplicationData.LogExceptionInGoogleAnalytics(TAG, "mParseXML", moContext, e);
			} else {
				Log.e(TAG, "mParseXML", e);
			}

			return false;

		}

		return true;

	}

	//endregion Private Methods

	//region Parser Handler Overrides
	@Override
	public void startDocument () throws SAXException {
		try {
			super.startDocument();

			// Results are reset at the start of each parse so a second parse on the same handler
			// does not append to the first one's lists.
			moCurrentMedia = null;
			moCurrentMediaItem = null;

			arrMediaItems.clear();
			arrVideos.clear();
			arrPDFs.clear();
			arrOther.clear();
			marrMedia.clear();

		} catch (Exception e) {

			if (moContext != null) {
				cApplicationData.LogExceptionInGoogleAnalytics(TAG, "startDocument", moContext, e);
			} else {
				Log.e(TAG, "startDocument", e);
			}

		}
	}

	@Override
	public void startElement (String uri, String localName, String qName, Attributes attributes) throws SAXException {

		try {

			super.startElement(uri, localName, qName, attributes);

			// Restarting the buffer at each element means characters() only gathers text after the
			// latest start tag.
			mstrParseStringXML = null;

			// Element names are matched ignoring case, so <medialibrary> also matches.
			if (localName.equalsIgnoreCase(kXML_ELM_MediaLibrary)) {
				//****** Section MediaLibrary *****//
				if (attributes.getValue(kXML_ATTR_RootUrl) != null) {
					mstrRootUrl = attributes.getValue(kXML_ATTR_RootUrl);
				}

			} else if (localName.equalsIgnoreCase(kXML_ELM_Media)) {
				//****** Section Media *****//
				if (attributes != null && attributes.getLength() > 0) {

					//create new media entry
					moCurrentMedia = new cMedia();

					// A new cMedia is made only when the element has attributes; each attribute
					// below is optional and left unset when absent.
					if (attributes.getValue(kXML_ATTR_Category) != null) {
						moCurrentMedia.setCategory(attributes.getValue(kXML_ATTR_Category));

						mstrCurrentCategory = moCurrentMedia.getCategory();
					}

					if (attributes.getValue(kXML_ATTR_Title) != null) {
						moCurrentMedia.setTitle(attributes.getValue(kXML_ATTR_Title));
					}

					//if current media item is null then this is the first entry
					if (moCurrentMediaItem == null) {

						// The first Media element opens the first group with the current category.
						moCurrentMediaItem = new cMediaItem(mstrCurrentCategory, null, null, null);

					} //if category has changed then this is a new set of data so persist past data and reset
					else if (!moCurrentMediaItem.getCategory().equals(mstrCurrentCategory)) {

						// Example: categories A, A, B give group A with two entries, stored here
						// when B arrives, while B is stored at the library end tag; a later run of
						// A after B opens a separate A group.
						moCurrentMediaItem.setVideoList(arrVideos);
						moCurrentMediaItem.setPdfList(arrPDFs);
						moCurrentMediaItem.setOtherList(arrOther);

						arrMediaItems.add(moCurrentMediaItem);

						moCurrentMediaItem = new cMediaItem(mstrCurrentCategory, null, null, null);
						// New lists are allocated instead of calling clear(), so the lists just
						// handed to the finished group are not altered by the next category's
						// entries.
						arrVideos = new ArrayList<>();
						arrPDFs = new ArrayList<>();
						arrOther = new ArrayList<>();

					}


					// An entry with no Type attribute joins none of the three lists but still
					// reaches the flat media list at its end tag.
					if (attributes.getValue(kXML_ATTR_Type) != null) {

						moCurrentMedia.setType(attributes.getValue(kXML_ATTR_Type));

						//add media to list depending on video, pdf or other
						if (attributes.getValue(kXML_ATTR_Type).equals(kXML_VALUE_Video)) {

							// a video opens in the app's own player
							moCurrentMedia.setIsVideo(true);
							arrVideos.add(moCurrentMedia);

						} else if (attributes.getValue(kXML_ATTR_Type).equals(kXML_VALUE_pdf)) {

							arrPDFs.add(moCurrentMedia);

						} else {

							arrOther.add(moCurrentMedia);

						}

					}
					if (attributes.getValue(kXML_ATTR_FileName) != null) {
						moCurrentMedia.setFileName(attributes.getValue(kXML_ATTR_FileName));
					}

					if (attributes.getValue(kXML_ATTR_Version) != null) {

						moCurrentMedia.setVersion(attributes.getValue(kXML_ATTR_Version));

					}

					try {

						// Download defaults to required and is cleared only when a local copy
						// exists and its stored version equals the feed's non-empty version;
						// example: local "3" and feed "3" give false, while feed "4", an empty
						// version or no local file give true.
						moCurrentMedia.setDownloadRequired(true);

						//media check to test if media has changed
						File oMediaFile = moCurrentMedia.LocalFilePath(moContext);

						if (oMediaFile != null && oMediaFile.exists()) {

							String stmCurrentMediaVersion = moCurrentMedia.GetFileVersion(moContext);

							if (!TextUtils.isEmpty(stmCurrentMediaVersion) && !TextUtils.isEmpty(moCurrentMedia.getVersion())) {

								//if no change required
								if (stmCurrentMediaVersion.equals(moCurrentMedia.getVersion())) {

									moCurrentMedia.setDownloadRequired(false);

								}

							}

						}


					} catch (Exception e) {

						// A failed version check is logged without dropping the entry, which keeps
						// the download-required flag set above.
						cApplicationData.LogExceptionInGoogleAnalytics(TAG, "startElement - media check", moContext, e);

					}

				}

			}

		} catch (Exception e) {

			if (moContext != null) {
				cApplicationData.LogExceptionInGoogleAnalytics(TAG, "startElement", moContext, e);
			} else {
				Log.e(TAG, "startElement", e);
			}

		}

	}

	@Override
	public void characters (char[] ch, int start, int length) throws SAXException {

		try {

			super.characters(ch, start, length);

			if (mstrParseStringXML != null) {
				// SAX may split one text node across several calls, so chunks are appended.
				mstrParseStringXML += new String(ch, start, length);
			} else {
				mstrParseStringXML = new String(ch, start, length);
			}

		} catch (Exception e) {
			if (moContext != null) {
				cApplicationData.LogExceptionInGoogleAnalytics(TAG, "characters", moContext, e);
			} else {
				Log.e(TAG, "characters", e);
			}

		}

	}

	@Override
	public void endElement (String uri, String localName, String qName) throws SAXException {

		try {

			super.endElement(uri, localName, qName);

			if (localName.equalsIgnoreCase(kXML_ELM_Media)) {

				// Each Media end tag appends the current entry to the flat list, whatever its
				// category.
				marrMedia.add(moCurrentMedia);

				//end of library so store the last set of media
			} else if (localName.equalsIgnoreCase(kXML_ELM_MediaLibrary)) {

				// The last group is never stored by a category change, so its lists are attached
				// and it is stored when the library closes.
				moCurrentMediaItem.setVideoList(arrVideos);
				moCurrentMediaItem.setPdfList(arrPDFs);
				moCurrentMediaItem.setOtherList(arrOther);

				arrMediaItems.add(moCurrentMediaItem);

			}
		} catch (Exception e) {

			if (moContext != null) {
				cApplicationData.LogExceptionInGoogleAnalytics(TAG, "endElement", moContext, e);
			} else {
				Log.e(TAG, "endElement", e);
			}

		}

	}

	@Override
	public void endDocument () throws SAXException {

		try {

			super.endDocument();

			mblnXMLParsed = true;

		} catch (Exception e) {

			if (moContext != null) {
				cApplicationData.LogExceptionInGoogleAnalytics(TAG, "endDocument", moContext, e);
			} else {
				Log.e(TAG, "endDocument", e);
			}

		}

	}

	@Override
	public void error (SAXParseException ex) throws SAXException {

		// Parser diagnostics are logged and not rethrown; with no context the message and line
		// number go to logcat.
		if (moContext != null) {
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "error:SAXException", moContext, ex);
		} else {
			Log.e(TAG, "ERROR: [at " + ex.getLineNumber() + "] " + ex);
		}

	}

	@Override
	public void fatalError (SAXParseException ex) throws SAXException {

		if (moContext != null) {
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "fatalError:SAXException", moContext, ex);
		} else {
			Log.e(TAG, "FATAL_ERROR: [at " + ex.getLineNumber() + "] " + ex);
		}

	}

	@Override
	public void warning (SAXParseException ex) throws SAXException {

		if (moContext != null) {
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "warning:SAXException", moContext, ex);
		} else {
			Log.e(TAG, "WARNING: [at " + ex.getLineNumber() + "] " + ex);
		}

	}

	//endregion Parser Handler Overrides

	//region Static methods
	private static boolean mDownloadAndSaveURL (Context oContext, String strURL, File oFile) {
		//download file from URL and save to Local Drive

		try {

			//delete existing file
			if (oFile.exists()) {
				// An old copy is removed before downloading; when none exists, the parent
				// directory is created if needed so the output stream can open.
				oFile.delete();
			} else {

				//make sure path exists before staring file download
				String stmFilePath = oFile.getParent();

				//if a path is given then make sure it exists
				if (!TextUtils.isEmpty(stmFilePath)) {

					File oFilePathDirectory = new File(stmFilePath);

					if (!oFilePathDirectory.exists() || !oFilePathDirectory.isDirectory()) {
						oFilePathDirectory.mkdirs();
					}

				}

			}

			cMyApp oMyApp = (cMyApp) oContext.getApplicationContext();
			HttpURLConnection oHttpURLConnection = null;

			URL oURL = new URL(strURL);
			oHttpURLConnection = (HttpURLConnection) oURL.openConnection();
			oHttpURLConnection.setRequestMethod("GET");

			// Plain GET: no request body is sent, only the response body is read.
			oHttpURLConnection.setDoOutput(false);
			oHttpURLConnection.setDoInput(true);


			oHttpURLConnection.connect();


			FileOutputStream output = null;

			try {
				output = new FileOutputStream(oFile);

				InputStream input = oHttpURLConnection.getInputStream();
				int fileLength = oHttpURLConnection.getContentLength();

				// The response is streamed in 1 MiB chunks straight to the file rather than held
				// whole in memory.
				byte data[] = new byte[1024 * 1024];
				int total = 0;
				int count = 0;
				int percent = 0;


				// read() returns -1 at end of stream, which ends the loop.
				while ((count = input.read(data)) > 0) {
					total += count;

					output.write(data, 0, count);

					if (fileLength > 0) {

						float fltPercent = (float) total / fileLength * 100.0F;

						if (percent == 0 || fltPercent > percent + 10) {
							percent = (int) fltPercent;
						}
					}

				}

				// The status is checked only after the body is written; 200, 301 and 302 count as
				// success.
				output.close();


				//if file returned successfully then check for errors
				if (oHttpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK && oHttpURLConnection.getResponseCode() != HttpURLConnection.HTTP_MOVED_PERM && oHttpURLConnection.getResponseCode() != HttpURLConnection.HTTP_MOVED_TEMP) {
					return false;
				}

				// On success all app notifications are hidden and true is returned, which lets the
				// caller record the check time.
				oMyApp.HideAllNotifications();

				return true;

			} catch (Throwable e) {

				if (output != null) {
					output.close();
				}

				// The stream is closed before rethrowing so the outer handler can delete the
				// partial file.
				throw e;

			}

		} catch (Exception e) {
			//remove partially downloaded file
			if (oFile.exists()) {
				oFile.delete();
			}

			// Any failure, including URL or connection errors, is logged and ends with false.
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "mDownloadAndSaveURL", oContext, e);

		}

		return false;

	}

//endregion Static methods

}
