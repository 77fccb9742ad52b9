package uk.co.ixnenex.hydraquip;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import uk.co.ixnenex.hydraquip.adapters.cJobVideoArrayAdapter;
import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobImageItem;
import uk.co.ixnenex.hydraquip.fragment.cPhotoCaptionFragment;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cAsyncJobVideoUploader;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eImageType;
import uk.co.ixnenex.hydraquip.processclasses.eJobTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.pJobVideoUploaderDelegate;
import uk.co.ixnenex.hydraquip.webservice.cUploadJobImage;

/**
 * The current job's videos, each with its caption and upload state. While the screen shows, the
 * job's unsent videos upload (or the running upload is followed), and the row of the video being
 * sent shows its progress. Started with "ReturnJobReview" from the job review, it returns RESULT_OK
 * once the upload has finished, and the review submits again.
 */
public class FrmJobVideoDetailsActivity extends aFrmTrackingActivity
        implements pJobVideoUploaderDelegate, cPhotoCaptionFragment.iPhotoCaptionDialogListener {

    private static final String TAG = "FrmJobVideoDetailsActivity";

    /**
     * Intent extra; when true, the screen closes with RESULT_OK once the upload completes, whether
     * or not it succeeded.
     */
    public static final String kINTENT_RETURN_JOB_REVIEW = "ReturnJobReview";

    /**
     * Action codes passed through StartBackgroundTask. Any action other than delete or caption
     * edit only reloads the list.
     */
    private static final int kBKG_Action_LoadVideos = 0;
    private static final int kBKG_Action_DeleteVideo = 10;
    private static final int kBKG_Action_EditCaption = 20;

    private static final String kDIALOG_VIDEO_CAPTION = "VideoCaption";

    /**
     * The adapter holds this same list, so it is refilled in place and never replaced.
     */
    private final ArrayList<cJobImageItem> marrVideos = new ArrayList<>();
    /**
     * Filled by the background work and copied into marrVideos only in BackgroundTaskResult, after
     * a successful task.
     */
    private ArrayList<cJobImageItem> marrLoadedVideos;
    private cJobVideoArrayAdapter moAdapter;
    private boolean mblnReturnJobReview;
    /** The video being deleted or captioned, and its new caption. */
    private cJobImageItem moVideo;
    private String mstrCaption;
    /**
     * Reset at the start of each task; a non-empty value is shown as a toast.
     */
    private String mstrError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_job_videos);
            mblnReturnJobReview = getIntent().getBooleanExtra(kINTENT_RETURN_JOB_REVIEW, false);

            cJobDetailsItem oJobDetails = cApplicationData.sharedApplicationData(this).getCurrentJobDetails();
            // Quote jobs, service or advisory, get the quote title; every other job type gets the
            // jobs title.
            setTitle(oJobDetails.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE || oJobDetails.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE
                    ? R.string.frmx_quotevideos : R.string.frmx_jobvideos);

            // The job number lets the adapter match uploader progress to the rows of this job.
            moAdapter = new cJobVideoArrayAdapter(this, R.layout.list_jobvideo, oJobDetails.Number, marrVideos);
            ListView lstVideos = findViewById(R.id.jobvideos_listview);
            lstVideos.setEmptyView(findViewById(R.id.jobvideos_empty));
            lstVideos.setAdapter(moAdapter);
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreate", this, e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            cAsyncJobVideoUploader oUploader = cAsyncJobVideoUploader.sharedAsyncAssetLoader();
            // a running upload keeps its delegate, so this screen registers for it first
            oUploader.RegisterForVideoUploaderDelegate(this);
            // Runs on every resume, so returning to the screen restarts or follows the upload for
            // the current job.
            oUploader.StartVideoUpload(getApplicationContext(), cApplicationData.sharedApplicationData(this).getCurrentJobDetails().Number, this);
            // The rows are reloaded on every resume.
            StartBackgroundTask(kBKG_Action_LoadVideos);
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onResume", this, e);
        }
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume; a paused screen does not stay the uploader's
        // delegate.
        cAsyncJobVideoUploader.sharedAsyncAssetLoader().UnRegisterFromVideoUploaderDelegate();
        super.onPause();
    }

    //region XML onClick handlers of the rows

    /** A row's clear button deletes a video not yet sent; an uploaded one has no position in its tag. */
    public void btnClearVideo_Click(View oView) {
        if (oView.getTag() != null) {
            moVideo = marrVideos.get((Integer) oView.getTag());
            // The video being uploaded right now cannot be deleted. moVideo is still set to it,
            // and the click does nothing more.
            if (!moVideo.Number.equals(cAsyncJobVideoUploader.sharedAsyncAssetLoader().getVideoIdInProgress())) {
                StartBackgroundTask(kBKG_Action_DeleteVideo);
            }
        }
    }

    /** A row's caption button: the caption dialog edits it. */
    public void btnVideoCaption_Click(View oView) {
        // The tag holds the row's position in marrVideos.
        moVideo = marrVideos.get((Integer) oView.getTag());
        cPhotoCaptionFragment oCaption = new cPhotoCaptionFragment();
        Bundle oArgs = new Bundle();
        oArgs.putString(cPhotoCaptionFragment.kARG_DEFAULT_TEXT, moVideo.Caption);
        oArgs.putString(cPhotoCaptionFragment.kARG_IMAGE_ID, moVideo.Number);
        oArgs.putString(cPhotoCaptionFragment.kARG_VIDEO_URI,
                Uri.fromFile(cUser.GetJobImageForType(moVideo.JobNumber, moVideo.ImgFilename, eImageType.VIDEO)).toString());
        oCaption.setArguments(oArgs);
        oCaption.show(getFragmentManager(), kDIALOG_VIDEO_CAPTION);
    }

    //endregion

    //region Caption dialog

    @Override
    public void OnDialogDismiss(String strTag, String strCaption, String strImageID) {
        // The caption applies to moVideo, chosen when the caption button was clicked.
        mstrCaption = strCaption;
        StartBackgroundTask(kBKG_Action_EditCaption);
    }

    /** The dialog shows the video's frame from its URI. */
    @Override
    public Bitmap getPhotoTaken() {
        return null;
    }

    //endregion

    //region Video uploader

    @Override
    public void VideoCountInProgress(String strJobNumber, String strVideoId, int intRemaining) {
    }

    @Override
    public void VideoUploadProgress(String strJobNumber, String strVideoId, String strMessage, int intProgress, int intMaxProgress) {
        // Uploader callbacks may arrive off the UI thread, so the adapter is touched only on the
        // UI thread.
        runOnUiThread(() -> moAdapter.UpdateProgress(strVideoId, strMessage, intProgress, intMaxProgress));
    }

    /** The rows show what was sent; from the review, the screen goes back to it. */
    @Override
    public void VideoUploadCompleted(String strJobNumber, boolean blnSuccess) {
        runOnUiThread(() -> {
            // From the review, any completion closes the screen, even a failed one.
            if (mblnReturnJobReview) {
                setResult(RESULT_OK);
                finish();
            } else {
                // The list is reloaded to show the new upload states.
                StartBackgroundTask(kBKG_Action_LoadVideos);
            }
        });
    }

    @Override
    public void VideoUploadError(String strJobNumber, String strVideoId, String strErrorMessage) {
        runOnUiThread(() -> {
            moAdapter.UpdateError(strVideoId, strErrorMessage);
            cApplicationData.ShowToast(this, strErrorMessage);
        });
    }

    //endregion

    //region Background work

    @Override
    protected void ShowActivityIndicatorAndLockUI(int intAction, boolean blnLock) {
        // The same indicator shows for every action.
        LinearLayout oActivityIndicator = findViewById(R.id.activity_indicator);
        oActivityIndicator.setVisibility(blnLock ? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean BackgroundTaskDoWork(int intAction) {
        try {
            // Cleared so an earlier task's error is not shown again.
            mstrError = null;
            cJobDetailsItem oJobDetails = cApplicationData.sharedApplicationData(this).getCurrentJobDetails();
            if (intAction == kBKG_Action_DeleteVideo) {
                // Deleting only marks the record as deleted and saves it.
                moVideo.ImgDeleted = true;
                moVideo.saveToDatabase(getContentResolver());
            } else if (intAction == kBKG_Action_EditCaption) {
                // an uploaded video's caption changes on the server; an unsent one goes with its upload
                if (moVideo.ImgUploaded && moVideo.JAID != null && moVideo.JAID > 0) {
                    cUploadJobImage oCaption = new cUploadJobImage();
                    // If the server rejects the caption, the local caption stays as it was and the
                    // list is not reloaded.
                    if (!oCaption.SendCaption(oJobDetails.Number, moVideo.JATYPE, mstrCaption, this, cUser.getRepID(this), String.valueOf(moVideo.JAID))) {
                        mstrError = "Update Caption Failed. " + oCaption.Error();
                        return false;
                    }
                }
                moVideo.Caption = mstrCaption;
                moVideo.saveToDatabase(getContentResolver());
            }
            // Every action ends by reloading all of the job's videos.
            marrLoadedVideos = cJobImageItem.LoadAllVideoForJobNumber(oJobDetails.Number, getContentResolver());
            return true;
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "BackgroundTaskDoWork", e);
            mstrError = e.getLocalizedMessage();
            return false;
        }
    }

    @Override
    protected void BackgroundTaskResult(int intAction, boolean blnSuccess) {
        if (!TextUtils.isEmpty(mstrError)) {
            cApplicationData.ShowToast(this, mstrError);
        }
        // After a failed task, the rows keep what they showed before.
        if (blnSuccess) {
            marrVideos.clear();
            marrVideos.addAll(marrLoadedVideos);
            moAdapter.notifyDataSetChanged();
        }
    }

    //endregion
}
