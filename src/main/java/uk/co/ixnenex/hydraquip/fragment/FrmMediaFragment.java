/*
 * Shows a list of media items, downloads an item's file on demand and opens local files with a
 * suitable viewer. When the view is created, a background load parses the media list, keeps its
 * root URL and builds the list adapter, which the result step then attaches to the list. A tap
 * stores the chosen item in moCurrentMedia: if it still needs downloading, a download task fetches
 * it from the root URL plus its encoded file name, with a progress dialog; otherwise it opens in
 * the video player, a PDF viewer or a generic ACTION_VIEW app. moCurrentMedia, mstrRootURL and
 * ErrorMessage carry state from the work step to the result step, and a download depends on the
 * load having set mstrRootURL first.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import uk.co.ixnenex.hydraquip.FrmMainActivity;
import uk.co.ixnenex.hydraquip.FrmVideoPlayerActivity;
import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.adapters.cMediaArrayAdapter;
import uk.co.ixnenex.hydraquip.database.extended.cJobItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cMedia;
import uk.co.ixnenex.hydraquip.processclasses.cMediaItemParser;
import uk.co.ixnenex.hydraquip.processclasses.cPDFHelper;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eJobStatusTypeEnumerator;
import uk.co.ixnenex.hydraquip.syncadapter.cSyncAdapter;
import uk.co.ixnenex.hydraquip.syncadapter.cSyncUpdateResult;

public class FrmMediaFragment extends aFrmTrackingFragment {

	private static final String TAG = "FrmMediaFragment";
	
	private LinearLayout moActivityIndicator;
	private ListView lstMedia;

	private cMediaArrayAdapter moListAdapter;
	private String mstrRootURL;
	
	/**
	 * Set by BackgroundTaskDoWork when it fails and read by BackgroundTaskResult to show the
	 * failure; it is not cleared on success, so it only has meaning right after a false result.
	 */
	private String ErrorMessage = "";

	/**
	 * The item from the last tap; the download work, the retry dialog and the download result all
	 * act on it.
	 */
	private cMedia moCurrentMedia;
	
	/**
	 * Action codes passed to StartBackgroundTask and switched on in both BackgroundTaskDoWork and
	 * BackgroundTaskResult.
	 */
	private static final int kBKG_Load_Media=100;
	private static final int kBKG_DownLoad_Media=110;

	/**
	 * Fragment tag used to find an already showing progress dialog, so only one is created at a
	 * time.
	 */
	public static final String kFragment_DownloadProgress = "DownloadProgress";
	
	/**
	 * Download buffer size: 1024 * 1024 = 1,048,576 bytes read per call at most.
	 */
	private static final int MEGABYTE = 1024 * 1024;
	
	public FrmMediaFragment(){
		
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, 
      ViewGroup container, Bundle savedInstanceState) {
		
		try{
			// Inflate the layout for this fragment
	        View oView = inflater.inflate(R.layout.fragment_media, container, false);
	
	        moActivityIndicator = (LinearLayout) oView.findViewById(R.id.activity_indicator);

	        
	        lstMedia = (ListView) oView.findViewById(R.id.fragment_media_listview);
	        
	        // The list has no adapter until the load result arrives and BackgroundTaskResult sets
	        // it.
	        StartBackgroundTask(kBKG_Load_Media);	

	        return oView;
		}
		catch(Exception ex){
			cApplicationData.LogExceptionInGoogleAnalytics(this.getActivity(), "FrmMediaFragment", "onCreate", ex);
			// If inflation fails, the superclass view is returned and moActivityIndicator and
			// lstMedia may stay null.
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		
	}
	
	@Override
	public void onResume(){
		
		try{
			super.onResume();
			
			// Registered here and removed in onPause, so sync callbacks arrive only while the
			// fragment is resumed.
			cSyncAdapter.setOnSyncEventListener(this);
			
		}catch (Exception e) {
			cApplicationData.LogExceptionInGoogleAnalytics(getActivity(),"FrmMediaFragment", "onResume", e);
		}
		
	}
	
	@Override
	public void onPause(){
		try {
			super.onPause();
			cApplicationData.sharedApplicationData(getActivity()).setETAReminderDelegate(null);
			 
			cSyncAdapter.removeOnSyncEventListener(this);
			
		}catch (Exception e) {
			cApplicationData.LogExceptionInGoogleAnalytics(getActivity(),"FrmMediaFragment", "onResume", e);
		}
	}	
	
	/* (non-Javadoc)
	 * @see uk.co.ixnenex.hydraquip.fragment.aFrmTrackingFragment#onNetworkStateChanged()
	 */
	@Override
	public void onNetworkStateChanged() {

	}

	/* (non-Javadoc)
	 * @see uk.co.ixnenex.hydraquip.fragment.aFrmTrackingFragment#onSyncStart()
	 */
	@Override
	public void onSyncStart() {

	}
	
	/* (non-Javadoc)
	 * @see uk.co.ixnenex.hydraquip.fragment.aFrmTrackingFragment#onSyncJobComplete(uk.co.ixnenex.hydraquip.syncadapter.cSyncUpdateResult)
	 */
	@Override
	public void onSyncJobComplete(cSyncUpdateResult oResult) {

	}

	@Override
	protected void UpdateSyncErrorOrProgress(final cSyncUpdateResult oResult) {

	}
	
	@Override
	public void onSyncComplete(final cSyncUpdateResult oResult) {
		
		super.onSyncComplete(oResult);
		
		// The sync callback is moved onto the UI thread because it may log the user out through
		// the activity.
		getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run(){
				try {
					cUser oUser = cUser.SharedUser(getActivity());

					// A sync authentication failure logs the user out, but only when the host is
					// FrmMainActivity.
					if (oUser != null && oUser.getSyncAuthenticationFailure()) {
						if (getActivity() != null && getActivity() instanceof FrmMainActivity) {
							((FrmMainActivity) getActivity()).UserNotFound_Logout();
						}
					}
				} catch (Exception ex) {
				 	cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), "FrmMediaFragment", "onSyncComplete", ex);
				}
	        }
		});
		
	}

	@Override
	public void HandleButtonClickEvent(View oView) {

		try {
			// The adapter maps the tapped view to its media item; the result is kept in the field
			// for the download task and its result step.
			moCurrentMedia = moListAdapter.HandleClick(oView);

			if (moCurrentMedia.DownloadRequired()) {
				// After a download the file is not opened automatically; the result step only
				// refreshes the list, so a second tap opens it.
				StartBackgroundTask(kBKG_DownLoad_Media);
			} else {
				// vieew file.
				if (moCurrentMedia != null && moCurrentMedia.IsVideo()) {
					Intent oVideoPlayer = new Intent(getActivity(), FrmVideoPlayerActivity.class);
					// The File object itself is passed as the extra, and the player reads it under
					// the key "videofile".
					oVideoPlayer.putExtra("videofile", moCurrentMedia.LocalFilePath(getActivity()));
					this.startActivity(oVideoPlayer);
				} else {
					// handle pdf
					if (moCurrentMedia != null && moCurrentMedia.getType().equals("PDF")) {
						if (cPDFHelper.IsPDFSupported(getActivity())) {
							File oPDFFile = moCurrentMedia.LocalFilePath(getActivity());
							if (oPDFFile.exists()) {
								// The authority string must match the FileProvider declared for
								// the app, or getUriForFile throws and the catch below logs it.
								Uri path = FileProvider.getUriForFile(getActivity(), "uk.co.ixnenex.hydraquip.provider", oPDFFile);
								cPDFHelper.OpenPDF(getActivity(), path);
							} else {
								PrepareAndShowPopOver("Cannot find " + oPDFFile.getName(), null,
										getString(R.string.frmX_ok), null,
										true, getActivity());
							}
						} else {

							// With no PDF viewer available, the user is offered an install through
							// PDFPopoverPositiveListener.
							PrepareAndShowPopOver(
									"Please install an app to view PDF file",
									"Install", "Cancel", PDFPopoverPositiveListener,
									false, getActivity());
						}
					} 
					else {
						File oMediaFile = moCurrentMedia.LocalFilePath(getActivity());
						// mfileExt returns the extension with its dot, so substring(1) strips it:
						// "Guide.MP4" gives ".mp4", then "mp4". A name with no dot makes mfileExt
						// return null, so substring throws and the catch logs it.
						String ext = mfileExt(oMediaFile.getName()).substring(1);
						// Returns null for an extension the platform does not know, and the intent
						// is then sent with no MIME type.
						String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);


						Uri path = FileProvider.getUriForFile(getActivity(), "uk.co.ixnenex.hydraquip.provider", oMediaFile);

						Intent oData = new Intent(Intent.ACTION_VIEW);
						oData.setDataAndType(path, type);

						// The read grant lets the receiving app open the content URI; NEW_TASK
						// lets it start in its own task.
						oData.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						oData.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						getActivity().startActivity(oData);
					}
				}
			}
		} catch (Exception ex) {
		 	cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), "FrmMediaFragment", "HandleButtonClickEvent", ex);
		}
	}

	/**
	 * Cuts any query string, takes the text from the last dot, trims it at the first "%" or "/",
	 * and lowercases it. Example: "Spec.PDF?v=2" gives "Spec.PDF", then ".PDF", then ".pdf";
	 * "a.b/c" gives ".b/c", then ".b". Returns null when there is no dot.
	 */
	private String mfileExt(String url) {
		if (url.indexOf("?") > -1) {
			url = url.substring(0, url.indexOf("?"));
		}
		if (url.lastIndexOf(".") == -1) {
			return null;
		} else {
			String ext = url.substring(url.lastIndexOf("."));
			if (ext.indexOf("%") > -1) {
				ext = ext.substring(0, ext.indexOf("%"));
			}
			if (ext.indexOf("/") > -1) {
				ext = ext.substring(0, ext.indexOf("/"));
			}
			return ext.toLowerCase(Locale.getDefault());

		}
	}

	DialogInterface.OnClickListener PDFPopoverPositiveListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface oDialogInterface, int intWhich) {

			try{
				cPDFHelper.InstallPDFReader(getActivity());
			}
			catch(Exception ex){
				cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), "FrmMediaFragment", "PDFPopoverPositiveListener", ex);
			}

			return;

		}
	};
	
	/**
	 * Posts progress changes to the UI thread, so download code can call it from wherever it runs.
	 */
	private void mUpdateProgress(final boolean blnShow, final String strTitle, final String strMessage, final int intProgress, final int intMaxProgress) {

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				mShowSubmitProgress(blnShow, strTitle, strMessage, intProgress, intMaxProgress);

			}
		});

	}

	private void mShowSubmitProgress(boolean blnShow, String strTitle, String strMessage, int intProgress, int intMaxProgress) {

		// Runs pending transactions first, so a dialog that show() has just queued can be found by
		// its tag and no second one is created.
		getActivity().getSupportFragmentManager().executePendingTransactions();

		cSubmitJobProgressFragment downloadprogress = (cSubmitJobProgressFragment) getActivity().getSupportFragmentManager().findFragmentByTag(kFragment_DownloadProgress);

		if (downloadprogress == null && blnShow) {
			cSubmitJobProgressFragment oProgress = new cSubmitJobProgressFragment();
			Bundle b = new Bundle();
			b.putInt("SubmitDialogProgress", intProgress);
			b.putInt("SubmitDialogMaxProgress", intMaxProgress);
			b.putString("SubmitDialogTitle", strTitle);
			b.putString("SubmitDialogMessage", strMessage);
			oProgress.setArguments(b);
			oProgress.show(getActivity().getSupportFragmentManager(), kFragment_DownloadProgress);
		} else if (downloadprogress != null) {
			Bundle b = downloadprogress.getArguments();
			if (b != null) {
				b.putInt("SubmitDialogProgress", intProgress);
				b.putInt("SubmitDialogMaxProgress", intMaxProgress);
				b.putString("SubmitDialogMessage", strMessage);
			}
		}

		if (blnShow) {
			if (downloadprogress != null) {
				downloadprogress.UpdateProgress();
			}
		} else {
			if (downloadprogress != null) {
				downloadprogress.dismiss();
			}
		}

	}

	/**
	 * Hides the progress dialog and then offers a retry of the same moCurrentMedia download;
	 * Cancel sets the current job, if any, back to APP_ACTIVE.
	 */
	private void mShowSumitJobErrorDialog(String strErrorMessage) {

		mUpdateProgress(false, null, null, 0, 0);
		
		PrepareAndShowPopOver(strErrorMessage, "Retry", "Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				
				StartBackgroundTask(kBKG_DownLoad_Media);
			}
			
		}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

				try{
					cJobItem oJob = cApplicationData.sharedApplicationData(getActivity()).getCurrentJob();
					
					if(oJob!=null){
						oJob.setStatus(eJobStatusTypeEnumerator.APP_ACTIVE);	
					}
					
				}
				catch(Exception ex){
				 	cApplicationData.LogExceptionInGoogleAnalytics("FrmMediaFragment", "mShowSumitJobErrorDialog.cancel", getActivity(), ex);				
				}
				
			}
			
		}, false, getActivity());

	}
	
	/**
	 * Streams the URL body into oFile while showing progress, and returns true only for HTTP 200.
	 * IOExceptions go to the caller, and the finally block always closes the stream and hides the
	 * progress dialog.
	 */
	public boolean mDownloadAndSaveURL(String strURL, File oFile) throws IOException {

		
		// The old file is removed first because the stream below opens in append mode; otherwise
		// new bytes would be added after the old content.
		if (oFile.exists()) {
			oFile.delete();
		}

		final String strTitle = getActivity().getString(R.string.notification_media_title);
		final String strMessgae = oFile.getName();
		mUpdateProgress(true, strTitle, strMessgae, 0, 100);

		FileOutputStream fOutputStream = null;
		
		try {

			URL url = new URL(strURL);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setRequestMethod("GET");
			c.setDoOutput(false);
			c.setDoInput(true);
			c.setConnectTimeout(20000);
			c.connect();

			fOutputStream = new FileOutputStream(oFile,true);
			InputStream fInputStream = c.getInputStream();
			
			// Per HttpURLConnection, this is -1 when the server sends no length or the length does
			// not fit in an int.
			int fileLength = c.getContentLength();
			int lastLoggedPercentage = 0;
			int total = 0;
			
			mUpdateProgress(true, strTitle, strMessgae, 0, 100);
	        byte[] buffer = new byte[MEGABYTE];
	        
	        int count = 0;
	        while ((count = fInputStream.read(buffer))>0) {
	        	total+=count;
	        	fOutputStream.write(buffer, 0, count);
	        	float percent = (((float)total)/fileLength)*100;
	        	// Updates only when the percentage passes the last shown value by more than 10, or
	        	// while that value is still 0. With 1000 bytes read in chunks of 100, it shows 10,
	        	// skips 20, shows 30, and so on.
	        	if(lastLoggedPercentage==0 || percent > (lastLoggedPercentage + 10)){
	        		lastLoggedPercentage = (int) percent;
	        		mUpdateProgress(true, strTitle, strMessgae, lastLoggedPercentage, 100);
	        	}
	        	
	        }
	        
	        // Closing here flushes the file before the status check; the second close in the
	        // finally block has no effect on an already closed FileOutputStream.
	        fOutputStream.close();

			// The status is checked only after the whole body has been written to oFile, so a
			// failing response still leaves its body on disk. Only 200 is accepted as success.
			if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
				mUpdateProgress(false, strTitle, strMessgae, 100, 100);
				return true;
			}
			
			mUpdateProgress(false, strTitle, strMessgae, 100, 100);
			
			return false;

		} finally {
			
			if(fOutputStream!=null){
				fOutputStream.close();
			}
			
			mUpdateProgress(false, strTitle, strMessgae, 100, 100);
		}
	}

	@Override
	protected boolean BackgroundTaskDoWork(int intAction) {
		switch (intAction) {
		case kBKG_Load_Media:

			try {
				cMediaItemParser oParser = new cMediaItemParser();

				if (oParser.ParserMediaFiles(this.getActivity())) {

					// Kept for later downloads, whose URLs are built by appending an encoded file
					// name to this value.
					mstrRootURL = oParser.RootUrl();

					moListAdapter = new cMediaArrayAdapter(getActivity(), oParser.MediaItemList());
					return true;
				}

				ErrorMessage = "Unable to load the media list file";
				return false;

			} catch (Exception ex) {
				cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), "FrmMediaFragment", "BackgroundTaskDoWork", ex);
				ErrorMessage = ex.getLocalizedMessage();
				return false;
			}

		case kBKG_DownLoad_Media:
			File oMediaFile = null;
			try {
				// URLEncoder turns spaces into "+", which are changed to "%20" for a URL path:
				// "Pump Manual.pdf" becomes "Pump%20Manual.pdf". The root URL is joined as is,
				// with no separator added.
				String strURL = mstrRootURL + URLEncoder.encode(moCurrentMedia.getFileName(), "UTF-8").replaceAll("\\+", "%20");

				// downlnoad.
				oMediaFile = moCurrentMedia.LocalFilePath(getActivity());
				if (mDownloadAndSaveURL(strURL, oMediaFile)) {
					// Clearing the flag makes the next tap open the local file instead of
					// downloading it again.
					moCurrentMedia.setDownloadRequired(false);
				} else {
					ErrorMessage = "Media download failed";
					return false;
				}
				
				return true;

			} catch (Exception ex) {

				// A partial file is deleted on error; the nested try makes sure ErrorMessage is
				// still set and false returned even if cleanup or logging throws.
				try {
					if (oMediaFile != null && oMediaFile.exists()) {
						oMediaFile.delete();
					}

					cApplicationData.LogExceptionInGoogleAnalytics("FrmMediaFragment", "DownloadMediaFiles", getActivity(), ex);
					
					ErrorMessage = "Download Error. "+ ex.getLocalizedMessage();
					return false;
				}
				catch(Exception ex1){
					cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), "FrmMediaFragment", "BackgroundTaskDoWork", ex1);
					ErrorMessage = ex1.getLocalizedMessage();
					return false;
				}
				
			}
		// Every path in the download case returns, so it never falls through to this default.
		default:
			return false;
		}
	}

	@Override
	protected void BackgroundTaskResult(int intAction, boolean blnResult) {
		try {
			if (blnResult) {
				switch (intAction) {
				case kBKG_Load_Media:

					lstMedia.setAdapter(moListAdapter);
					
					break;
				case kBKG_DownLoad_Media:

					// Refreshes the rows so the downloaded item shows its new state.
					moListAdapter.notifyDataSetChanged();
	
					File oMediaFile = moCurrentMedia.LocalFilePath(getActivity());
					
					if (oMediaFile.exists()) {
						// The file version is recorded only when the downloaded file is really
						// present on disk.
						moCurrentMedia.SaveFileVersion(getActivity());
					}
					break;

				default:
					break;
				}
				
			}else{
				
				switch (intAction) {
				case kBKG_DownLoad_Media:
					// Download failures get the retry and cancel dialog; load and other failures
					// only show a toast with ErrorMessage.
					mShowSumitJobErrorDialog(ErrorMessage);
					break;

				default:
					cApplicationData.ShowToast(getActivity(), ErrorMessage);
					break;
				}
				
			}
			
		} catch (Exception ex) {
			cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), "FrmMediaFragment","BackgroundTaskResult", ex);
		}
	}

	@Override
	protected void ShowActivityIndicatorAndLockUI(int intAction, boolean blnShowAndLock) {
		try {
			// The indicator is shown or hidden in the same way for every action code; intAction is
			// not used.
			if (blnShowAndLock) {
				moActivityIndicator.setVisibility(View.VISIBLE);
			} else {
				moActivityIndicator.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), "FrmMediaFragment","ShowActivityIndicatorAndLockUI", ex);
		}
	}


}
