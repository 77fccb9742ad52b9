/*
 * Presents the final review of the current job held in cApplicationData, lets the user adjust
 * callout and labour figures, times and photos, and submits the job. Submission starts in
 * btnSubmit_onClick, which validates input and may wait for this job's video uploads or ask the
 * IsMachineFixed question, then passes an action code to StartBackgroundTask. BackgroundTaskDoWork
 * uploads and saves, and BackgroundTaskResult decides whether to finish, offer a retry or send the
 * user back for photos. Shared state lives in cApplicationData (current job, details, in-progress
 * submit flags) and in fields such as ErrorMessage that carry outcomes from the work step to the
 * result step. Image and video uploaders report through delegate callbacks registered in onResume
 * and released in onPause.
 */
package uk.co.ixnenex.hydraquip;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import uk.co.ixnenex.hydraquip.adapters.cJobReviewArrayAdapter;
import uk.co.ixnenex.hydraquip.database.cDatabaseManager;
import uk.co.ixnenex.hydraquip.database.extended.cHoseInspection;
import uk.co.ixnenex.hydraquip.database.extended.cHoseRegistry;
import uk.co.ixnenex.hydraquip.database.extended.cJobCaptionItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobImageItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobMachine;
import uk.co.ixnenex.hydraquip.database.extended.cMachineRegistry;
import uk.co.ixnenex.hydraquip.fragment.cDatePickerFragment;
import uk.co.ixnenex.hydraquip.fragment.cIsMachineFixedDialogFragment;
import uk.co.ixnenex.hydraquip.fragment.cSubmitJobProgressFragment;
import uk.co.ixnenex.hydraquip.fragment.frmTimePickerDialog;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cAsyncJobImageUploader;
import uk.co.ixnenex.hydraquip.processclasses.cAsyncJobVideoUploader;
import uk.co.ixnenex.hydraquip.processclasses.cCachedActionList;
import uk.co.ixnenex.hydraquip.processclasses.cJobOverviewItem;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eErrorCodeTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eImageType;
import uk.co.ixnenex.hydraquip.processclasses.eJobStatusTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eJobTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.pJobImageUploaderDelegate;
import uk.co.ixnenex.hydraquip.processclasses.pJobVideoUploaderDelegate;
import uk.co.ixnenex.hydraquip.syncadapter.cSyncAdapter;
import uk.co.ixnenex.hydraquip.webservice.cCompleteServiceJob;
import uk.co.ixnenex.hydraquip.webservice.cSaveHoseRegistry;
import uk.co.ixnenex.hydraquip.webservice.cSaveMachineRegistry;
import uk.co.ixnenex.hydraquip.webservice.cStoreJobImage;
import uk.co.ixnenex.hydraquip.webservice.cUploadJobImage;
import uk.co.ixnenex.sdk.cHTTPHelper;

/**
 * Activity for Job Review
 */
public class FrmJobReviewActivity extends aFrmTrackingActivity implements cDatePickerFragment.iDatePickedListener, frmTimePickerDialog.iTimePickerDialogListener, pJobImageUploaderDelegate, pJobVideoUploaderDelegate {

    /**
     * Request code for FrmJobVideoDetailsActivity; onActivityResult restarts submission when that
     * screen returns RESULT_OK. It shares the value 100 with kBKG_Action_DeletePhoto, but the two
     * belong to separate code spaces: this one goes to startActivityForResult, that one to
     * StartBackgroundTask.
     */
    private static final int kACTIVITY_JOB_VIDEO =100;
    //Constants
    private static final int kBKG_Action_DeletePhoto = 100;
    /**
     * Action codes passed to StartBackgroundTask; BackgroundTaskDoWork, BackgroundTaskResult and
     * ShowActivityIndicatorAndLockUI branch on these same values. The three submit codes share one
     * path in DoWork and differ only in how the details' Complete flag is set: ReSubmitJob leaves
     * it as stored, SubmitJob_Complete sets it true, SubmitJob_NotCompete sets it false.
     */
    private static final int kBKG_Action_ReSubmitJob = 111;
    private static final int kBKG_Action_SubmitJob_Complete = 112;
    private static final int kBKG_Action_SubmitJob_NotCompete = 113;
    /**
     * UpdateLabour saves only the job details; UpdateDuration saves both the job and its details
     * and is started after both end-time and appointment-time edits.
     */
    private static final int kBKG_Action_UpdateLabour=120;
    private static final int kBKG_Action_UpdateDuration=130;

    /**
     * Extra keys put on the result Intent when submission fails for a missing required photo: the
     * caller receives the missing flag, the caption when known, and RENAME set to true when the
     * user chose to rename rather than retake.
     */
    public static final String kINTENT_REQUIRED_PHOTO_CAPTION = "REQUIRED_PHOTO_CAPTION";
    public static final String kINTENT_REQUIRED_PHOTO_MISSING = "REQUIRED_PHOTO_MISSING";
    public static final String kINTENT_REQUIRED_PHOTO_MISSING_RENAME = "REQUIRED_PHOTO_MISSING_RENAME";

    /**
     * Fragment tags for the support FragmentManager. kFragment_SubmitProgress is also how
     * mShowSubmitProgress finds an already-shown progress dialog, and OnDialogDismiss tells
     * end-time picks from appointment-time picks by comparing against kDIALOG_ENDTIME and
     * kDIALOG_APPOINT_TIME.
     */
    private static final String kDIALOGFRAGMENT_IS_MACHINE_FIXED = "IsMacFixedDialog";
    private static final String kDIALOG_COMPLETE_QUOTE ="CompleteQuote";

    private static final String kDIALOG_ENDTIME="EndTime";
    public static final String kFragment_SubmitProgress = "SubmitProgress";

    /**
     * Request codes for the basket and hose inspection screens; their results are not read
     * individually, since onActivityResult refreshes the list on any return.
     */
    private static final int REQUEST_BASKET =101;
    private static final int REQUEST_HOSE_INSPECTION =110;
    private static final String kDIALOG_APPOINT_DATE ="AppointmentDate";
    private static final String kDIALOG_APPOINT_TIME ="AppointmentTime";
    private static final String TAG = "FrmJobReviewActivity";

    //Member variables
    private ListView lstView;
    /**
     * Built once in onCreate from mGetJobReviewItemList; edit paths call notifyDataSetChanged on
     * it rather than rebuilding it, and btnSubmit_onClick reads the typed callout, labour and
     * customer reference strings from it.
     */
    private cJobReviewArrayAdapter moJobReviewAdapter;
    /**
     * Carries failure text between steps: mValidateCalloutFields sets it for btnSubmit_onClick,
     * and BackgroundTaskDoWork sets it for BackgroundTaskResult, which picks between a
     * message-based error path and a generic "ERROR" by whether it is empty.
     */
    private String ErrorMessage;
    /**
     * Image Number chosen in the delete confirmation and read by the DeletePhoto action, which
     * takes no argument besides its code; cleared after a successful delete.
     */
    private String mstrDeletePhotoID;
    /**
     * Set by DoWork when a required photo is reported missing; BackgroundTaskResult then offers
     * take-photo or rename instead of the retry dialog, and mstrRequiredPhotoCaption names the
     * photo when the local check found it.
     */
    private boolean mblnRequiredPhotoMissing;
    private String mstrRequiredPhotoCaption;
    /**
     * True from the start of a submit action in DoWork until BackgroundTaskResult handles the
     * outcome; while set, onBackPressed does nothing, so the screen cannot be closed
     * mid-submission.
     */
    private boolean mblnSubmitInProgress;
    private boolean mblnPhotoValidation;

    //region Base Activity Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup failures are logged rather than rethrown. mGetJobReviewItemList accepts null job
        // details, in which case the list holds only the image and description rows.
        try{
            super.onCreate(savedInstanceState);

            // Set layout and setup action bar
            setContentView(R.layout.activity_jobreview);
            // Home-as-up makes the action bar icon raise android.R.id.home, which
            // onOptionsItemSelected routes to onBackPressed.
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);


            // Build list view adapter
            lstView = (ListView) findViewById(R.id.review_listview);

            // The set of sections is fixed here from the job type; later changes only refresh row
            // contents.
            moJobReviewAdapter = new cJobReviewArrayAdapter(this,mGetJobReviewItemList());
            lstView.setAdapter(moJobReviewAdapter);
        }
        catch(Exception e){
            cApplicationData.LogExceptionInGoogleAnalytics(TAG,"onCreate",this,e);
        }
    }

    @Override
    protected void onResume() {
        // Restarts the shared image and video uploaders for the current job each time the screen
        // comes to the front, with this activity as delegate, so ImageCountInProgress,
        // ImageUploadCompleted and ImageUploadError refresh the list. onPause calls the matching
        // unregister methods, pairing every resume with a release.
        try{
            super.onResume();

            //Start image uploading
            cAsyncJobImageUploader oAsyncIMG = cAsyncJobImageUploader.sharedAsyncAssetLoader();
            // Both uploaders are keyed by the current job's Number; btnSubmit_onClick later
            // compares that same number against the uploaders' job number to decide whether to
            // wait or stop them.
            cJobDetailsItem oJobDetails = cApplicationData.sharedApplicationData(this).getCurrentJobDetails();
            oAsyncIMG.StartImageUpload(this, oJobDetails.Number, this);
            //Start video uploading
            cAsyncJobVideoUploader oAsyncVideo= cAsyncJobVideoUploader.sharedAsyncAssetLoader();
            oAsyncVideo.StartVideoUpload(this,oJobDetails.Number,this);

        }
        catch(Exception e){
            cApplicationData.LogExceptionInGoogleAnalytics(TAG,"onResume",this,e );
        }
    }

    public void onPause(){
        try{
            // Delegates are released when the screen leaves the foreground, so upload callbacks
            // stop reaching this activity until the next onResume.
            super.onPause();

            //Dismiss the delegation for external activities and fragments
            cAsyncJobImageUploader.sharedAsyncAssetLoader().UnRegisterFromImageUploaderDelegate();
            cAsyncJobVideoUploader.sharedAsyncAssetLoader().UnRegisterFromVideoUploaderDelegate();
        }catch(Exception e){
            cApplicationData.LogExceptionInGoogleAnalytics(TAG,"onPause",this,e);
        }
    }

    @Override
    protected void onActivityResult(int requestcode,int resultcode,Intent oToJobActivityIntent)
    {
        // The list is refreshed before the result code is checked, so returning from the basket,
        // hose inspection or video screens updates rows even when cancelled. Only RESULT_OK from
        // the video details screen does more: it re-enters btnSubmit_onClick with a null view,
        // which that handler accepts because it never reads its parameter.
        try
        {
            super.onActivityResult(requestcode, resultcode, oToJobActivityIntent);
            moJobReviewAdapter.notifyDataSetChanged();
            if (resultcode != RESULT_OK) {
                return;
            }
            switch (requestcode) {
                case kACTIVITY_JOB_VIDEO:
                    btnSubmit_onClick(null);
                    break;

            }
        }
        catch (Exception e)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(this,TAG,"onActivityResult", e);
        }
    }
    //end region Base Activity Methods

    //region Action Bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through onBackPressed, so the submit-in-progress guard covers the action bar
        // too; the event is still passed to super afterwards.
        try{
            if(item.getItemId()  == android.R.id.home){
                onBackPressed();
            }
        }
        catch(Exception e){
            cApplicationData.LogExceptionInGoogleAnalytics(TAG,"onOptionsItemSelected",this,e);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {

        // Ignored while a submit action runs; otherwise the caller sees RESULT_CANCELED, unlike
        // mFinishActivity, which reports RESULT_OK.
        if(mblnSubmitInProgress){
            return;
        }

        setResult(RESULT_CANCELED);
        finish();
    }
    //end region Action Bar

    /**
     * Click Event handler for submit button
     * @param oView
     */
    public void btnSubmit_onClick(View oView) {
        // Runs the checks that must pass before a submission, then takes one of three
        // continuations: wait for this job's video uploads, ask the IsMachineFixed question, or
        // start the Complete action directly. A failed check shows a toast and returns before any
        // background work starts.
        try{
            cApplicationData oMyApp=cApplicationData.sharedApplicationData(this);
            cJobDetailsItem oJobDetails = oMyApp.getCurrentJobDetails();

            // The customer reference is copied into the in-memory details before validation, so an
            // edit is kept even when a later check stops submission; an empty field leaves the
            // existing value untouched.
            if(!TextUtils.isEmpty(moJobReviewAdapter.GetCustomerReference())) {
                oJobDetails.CustRef=moJobReviewAdapter.GetCustomerReference();
            }

            // Only service jobs must have all five callout and labour fields filled, checked in
            // the order callout, labour, depot call, night labour, night callout, so the toast
            // names the first empty one; mValidateCalloutFields then checks the stored values form
            // an accepted combination.
            if(oJobDetails.getJobType()==eJobTypeEnumerator.SERVICE_JOB) {
                String strLabour = moJobReviewAdapter.GetLabour();
                String strNightLabour = moJobReviewAdapter.GetNightLabour();
                String strCallout = moJobReviewAdapter.GetCallout();
                String strDepotCall = moJobReviewAdapter.GetDeoptCall();
                String strNightCallout = moJobReviewAdapter.GetNightCallout();

                if (TextUtils.isEmpty(strCallout)) {
                    cApplicationData.ShowToast(getApplicationContext(),
                            getString(R.string.frmjobreview_callout_error));
                    return;
                }

                if (TextUtils.isEmpty(strLabour)) {
                    cApplicationData.ShowToast(getApplicationContext(),
                            getString(R.string.frmjobreview_labour_error));
                    return;
                }

                if (TextUtils.isEmpty(strDepotCall)) {
                    cApplicationData.ShowToast(getApplicationContext(),
                            getString(R.string.frmjobreview_depotcall_error));
                    return;
                }

                if (TextUtils.isEmpty(strNightLabour)) {
                    cApplicationData.ShowToast(getApplicationContext(),
                            getString(R.string.frmjobreview_nightlabour_error));
                    return;
                }

                if (TextUtils.isEmpty(strNightCallout)) {
                    cApplicationData.ShowToast(getApplicationContext(),
                            getString(R.string.frmjobreview_nightcallout_error));
                    return;
                }

                if (!mValidateCalloutFields()) {
                    cApplicationData.ShowToast(this, ErrorMessage);
                    return;
                }
            }

            cJobItem oJob = oMyApp.getCurrentJob();
            String title;
            // Quotes and jobs get different titles on the video-wait pop-over; the title is used
            // only in that branch.
            if (oJobDetails.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE || oJobDetails.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE) {
                title = getString(R.string.frmx_quotevideos);
            } else {
                title = getString(R.string.frmx_jobvideos);
            }

            // Submission waits only when the video uploader is busy on this same job and still has
            // items left; a busy uploader for another job, or one with zero remaining, does not
            // block. The pop-over leads to FrmJobVideoDetailsActivity, and a RESULT_OK from it
            // calls this method again through onActivityResult.
            cAsyncJobVideoUploader oJobVideo = cAsyncJobVideoUploader.sharedAsyncAssetLoader();
            //Wait for video uploads of this job
            if (oJobVideo.IsUploadInProgress() && (!TextUtils.isEmpty(oJobVideo.getJobNumber()) && oJobVideo.getJobNumber().equals(oJob.Number))) {

                if (oJobVideo.getRemainingCount() > 0) {
                    PrepareAndShowPopOver(getString(R.string.frmjobreview_video_progress_submitjob_desc), null, title, null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent = new Intent(getApplicationContext(), FrmJobVideoDetailsActivity.class);
                                intent.putExtra("ReturnJobReview", true);
                                startActivityForResult(intent, kACTIVITY_JOB_VIDEO);
                            } catch (Exception e) {
                                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "VideoInProgessDialog_Click", FrmJobReviewActivity.this, e);
                            }
                        }
                    }, false, this);
                    return;
                }
            }

            // The background image uploader is stopped for this job before submitting; the submit
            // action then uploads every image not yet marked ImgUploaded itself through
            // cStoreJobImage.
            cAsyncJobImageUploader oJobImage = cAsyncJobImageUploader.sharedAsyncAssetLoader();
            if (oJobImage.IsUploadInProgress() && oJobImage.getJobNumber().equals(oJob.Number)) {
                oJobImage.StopImageUpload();
            }


            // Submission is refused while the sync adapter runs. Inspection jobs and both quote
            // types complete without the IsMachineFixed question: the job is marked APP_COMPLETED
            // in memory and the shared in-progress flags point at this job number.
            if (!cSyncAdapter.getIsSyncRunning()) {

                    if (oJobDetails.getJobType() == eJobTypeEnumerator.INSPECTION_JOB || oJobDetails.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE || oJobDetails.getJobType()== eJobTypeEnumerator.ADVISORY_QUOTE) {
                        oJob.Status = eJobStatusTypeEnumerator.APP_COMPLETED.getEnumID();
                        oMyApp.IsCompleteServiceJobInProgress = true;
                        oMyApp.CompleteServiceJobID = oJob.Number;

                        // The progress dialog is created here, before the action starts; the last
                        // argument selects the quote title, which can only be chosen at creation.
                        mShowSubmitProgress(true,"",0,100, (oJobDetails.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE || oJobDetails.getJobType()== eJobTypeEnumerator.ADVISORY_QUOTE));
                        StartBackgroundTask(kBKG_Action_SubmitJob_Complete);
                    }  else { // normal SERVICE / R24/info call
                        // Service and other job types ask the IsMachineFixed question first;
                        // IsMachineFixedDialogResult carries on with the answer.
                        ShowIsMachineFixedDialog();
                    }

            }
            else {
                cApplicationData.ShowToast(this, R.string.frmx_syncprogress);
            }
        }
        catch(Exception ex){
            cApplicationData.LogExceptionInGoogleAnalytics(TAG,"btnSubmit_onClick",this,ex);
        }
    }

    /**
     * Click Event handler for cancel button
     * @param oView
     */
    public void btnCancelImage_Click(final View oView) {
        // The button's tag holds the image Number. A photo whose caption matches a Required
        // caption, compared case-insensitively, cannot be deleted here and the user is pointed to
        // Job Overview. Otherwise a confirmation is shown, and the delete starts only if the job
        // is still APP_ACTIVE when Delete is tapped, so photos of completed jobs stay.
        try{
            String strID = ((Button)oView).getTag().toString();

            if (!TextUtils.isEmpty(strID)) {

                cJobDetailsItem oJobDetails;
                oJobDetails = cApplicationData.sharedApplicationData(this).getCurrentJobDetails();

                for(cJobImageItem oImg : oJobDetails.Images) {
                    if (oImg.Number.equalsIgnoreCase(strID)) {
                        String strCaption = oImg.Caption;

                        if (!TextUtils.isEmpty(strCaption)) {
                            for(cJobCaptionItem oCaption : oJobDetails.Captions){
                                if(oCaption.Caption.equalsIgnoreCase(strCaption)){
                                    if(oCaption.Required){
                                        cApplicationData.ShowToast(this,strCaption +" Photo is Required. Please return to Job Overview to update caption or delete this photo.");
                                        return;
                                    }
                                }
                            }

                        }

                        // Stops at the first image with this number; captions are checked only for
                        // that one.
                        break;
                    }
                }
            }

            PrepareAndShowPopOver("Are you sure?","Delete","Cancel",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                   try{
                        dialog.dismiss();

                        //Get current job
                        cApplicationData oMyApp = cApplicationData.sharedApplicationData(FrmJobReviewActivity.this);
                        cJobItem oJob = oMyApp.getCurrentJob();
                        // Status is read at tap time, not when the dialog opened, so a job
                        // completed meanwhile keeps the photo.
                        if(oJob.getStatus()==eJobStatusTypeEnumerator.APP_ACTIVE) {
                            Button btn = (Button) oView;
                            // The ID goes into a field because the DeletePhoto action receives
                            // only its code.
                            mstrDeletePhotoID = btn.getTag().toString();

                            if (!TextUtils.isEmpty(mstrDeletePhotoID)) {
                                StartBackgroundTask(kBKG_Action_DeletePhoto);
                            }
                        }
                    }
                    catch(Exception e){
                        cApplicationData.LogExceptionInGoogleAnalytics(FrmJobReviewActivity.this,TAG,"btnCancelImage_Click.Delete",e);
                    }


                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                    }
                    catch(Exception e)
                    {
                        cApplicationData.LogExceptionInGoogleAnalytics(FrmJobReviewActivity.this,TAG,"btnCancelImage_Click.Cancel",e);
                    }
                }
            }, false, this);

        }
        catch(Exception e){
            cApplicationData.LogExceptionInGoogleAnalytics(this,TAG,"btnCancelImage_Click",e);
        }

    }

    /**
     * Click Event handler for products basket
     * @param oView
     */
    public void lytProducts_Click(View oView) {
        try{
            // The basket opens only for job types that have a products row (service, tech-eng and
            // both quotes) and only while the job is APP_ACTIVE; other taps do nothing.
            cApplicationData myApp=cApplicationData.sharedApplicationData(this);
            cJobItem oJob = myApp.getCurrentJob();
            cJobDetailsItem oJobDetails = myApp.getCurrentJobDetails();

            eJobStatusTypeEnumerator eStatus= oJob.getStatus();

            if((oJobDetails.getJobType() == eJobTypeEnumerator.SERVICE_JOB || oJobDetails.getJobType() == eJobTypeEnumerator.TECH_ENG_JOB || oJobDetails.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE || oJobDetails.getJobType()== eJobTypeEnumerator.ADVISORY_QUOTE) && eStatus==eJobStatusTypeEnumerator.APP_ACTIVE) {
                Intent intent = new Intent(getApplicationContext(), FrmBasketActivity.class);
                startActivityForResult(intent, REQUEST_BASKET);
            }
        }
        catch(Exception e){
            cApplicationData.LogExceptionInGoogleAnalytics(this,TAG,"lytProducts_Click",e);
        }
    }


    /**
     * Click Event handler for hose inspections
     * @param oView
     */
    public void lytHoseInspection_Click(View oView) {
        try{
            cApplicationData myApp=cApplicationData.sharedApplicationData(this);
            cJobItem oJob = myApp.getCurrentJob();
            cJobDetailsItem oJobDetails = myApp.getCurrentJobDetails();
            eJobStatusTypeEnumerator eStatus= oJob.getStatus();

            // The hose inspection screen opens only for inspection jobs that are still APP_ACTIVE.
            if(oJobDetails.getJobType() == eJobTypeEnumerator.INSPECTION_JOB && eStatus==eJobStatusTypeEnumerator.APP_ACTIVE){
                Intent intent =new Intent(getApplicationContext(),FrmHoseInspectionActivity.class);
                startActivityForResult(intent,REQUEST_HOSE_INSPECTION);
            }
        }
        catch(Exception e){
            cApplicationData.LogExceptionInGoogleAnalytics(this,TAG,"lytHoseInspection_Click",e);
        }
    }


    /**
     * Click Event Handler for Full Screen Photos
     * @param oView
     */
    public void btnFullscreenImage_Click(View oView) {
        try{
            // The image's tag holds its Number, which mShowFullScreenImage matches against the
            // job's images.
            mShowFullScreenImage(((ImageView)oView).getTag().toString());
        }
        catch(Exception e){
            cApplicationData.LogExceptionInGoogleAnalytics(this,TAG,"btnFullscreenImage_Click",e);
        }
    }


    /**
     * Click event for Appointment button
     *
     * @param oView
     */
    public void btnAppointmentTime_onClick(View oView) {
        try {
            // Appointment editing is a two-step chain: this date picker's onDateSet stores the
            // date and opens a time picker tagged kDIALOG_APPOINT_TIME, whose result
            // OnDialogDismiss merges in.
            cDatePickerFragment newFragment = cDatePickerFragment.newInstance(getString(R.string.frmnewjob_date));
            newFragment.show(getSupportFragmentManager(),kDIALOG_APPOINT_DATE);
        }
        catch(Exception e){
            cApplicationData.LogExceptionInGoogleAnalytics(this,TAG,"btnAppointmentTime_onClick",e);
        }
    }

    /**
     * Event handler for End Time button
     * @param oView
     */
    public void btnEndTime_onClick(View oView) {

        try {
            // End time picker; OnDialogDismiss turns its result into a job duration.
            frmTimePickerDialog newFragment = frmTimePickerDialog.newInstance(frmTimePickerDialog.kDialog_time,getString(R.string.frmjoboverview_endtime));
            newFragment.show(getSupportFragmentManager(),kDIALOG_ENDTIME);

        }
        catch(Exception e){
            cApplicationData.LogExceptionInGoogleAnalytics(this,TAG,"btnEndTime_onClick",e);
        }
    }
    //endregion

    //region Listeners
    @Override
    public void onDateSet(String strTag,Date oDate)
    {
        try
        {
            //Set Date
            cJobDetailsItem oJobDetails = cApplicationData.sharedApplicationData(getApplicationContext()).getCurrentJobDetails();
            // The date is written into the details before a time is chosen, so cancelling the
            // following time picker keeps the new date with whatever time of day oDate carried.
            oJobDetails.AppointmentTime = oDate;

            //Display Time picker after we have a date.
            frmTimePickerDialog newFragment = frmTimePickerDialog.newInstance(frmTimePickerDialog.kDialog_time,getString(R.string.frmjoboverview_endtime));
            newFragment.show(getSupportFragmentManager(), kDIALOG_APPOINT_TIME);
        }
        catch(Exception e)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(this,TAG,"onDateSet",e);
        }
    }

    @Override
    public void OnDialogDismiss(boolean blnPositiveClick, String strHours, String strMinutes,String strTag) {
        try {

            // Cancelled pickers or empty fields change nothing. Single-digit minutes are
            // zero-padded, e.g. "5" becomes "05", and each branch parses the value back to an int,
            // so the stored minute is 5.
            if (blnPositiveClick && !TextUtils.isEmpty(strHours) && (!TextUtils.isEmpty((strMinutes)))) {

                if (Integer.parseInt(strMinutes) <= 9)
                    strMinutes = "0" + strMinutes;

                cJobDetailsItem oJobDetails;
                if(strTag.equals(kDIALOG_ENDTIME))
                {
                    //Save params to job
                    cApplicationData myApp = cApplicationData.sharedApplicationData(this);
                    cJobItem oJob = myApp.getCurrentJob();
                    oJobDetails = myApp.getCurrentJobDetails();

                    //Time difference between start & end.
                    Calendar calStart=Calendar.getInstance();
                    // Duration runs from the job's updated date to the picked time on that same
                    // day, using only the hour and minute fields. Example: updated at 09:15 and
                    // end picked at 11:05 gives hours 2 and minutes -10, so Duration = 2*60 - 10 =
                    // 110.
                    calStart.setTime(oJob.getUpdatedDate());

                    Calendar calEnd=Calendar.getInstance();
                    calEnd.setTime(calStart.getTime());

                    calEnd.set(Calendar.HOUR_OF_DAY,Integer.parseInt(strHours));
                    calEnd.set(Calendar.MINUTE,Integer.parseInt(strMinutes.trim()));

                    int hours = calEnd.get(Calendar.HOUR_OF_DAY) - calStart.get(Calendar.HOUR_OF_DAY);
                    int minutes = calEnd.get(Calendar.MINUTE) - calStart.get(Calendar.MINUTE);

                    //Set duration of job now thats it has an end time.
                    oJob.Duration = hours * 60 + minutes;
                    // DurationUpdated marks the value as set by hand, so the submit action will
                    // not replace it with GetDurationInMinutes.
                    oJobDetails.DurationUpdated=true;

                    //Update adapter
                    moJobReviewAdapter.notifyDataSetChanged();

                    // Saves both records: the job holds Duration and the details hold
                    // DurationUpdated.
                    StartBackgroundTask(kBKG_Action_UpdateDuration);
                }
                else if(strTag.equals(kDIALOG_APPOINT_TIME))
                {
                    cApplicationData myApp=cApplicationData.sharedApplicationData(this);
                    oJobDetails = myApp.getCurrentJobDetails();

                    Calendar calApp=Calendar.getInstance();
                    // The appointment keeps the date chosen in onDateSet and replaces only hour
                    // and minute; seconds and milliseconds from that date are left as they were.
                    calApp.setTime(oJobDetails.AppointmentTime);

                    calApp.set(Calendar.HOUR_OF_DAY,Integer.parseInt(strHours));
                    calApp.set(Calendar.MINUTE,Integer.parseInt(strMinutes.trim()));

                    oJobDetails.AppointmentTime = calApp.getTime();
                    moJobReviewAdapter.notifyDataSetChanged();

                    // UpdateDuration saves the details too, which stores the new AppointmentTime.
                    StartBackgroundTask(kBKG_Action_UpdateDuration);
                }
            }
        }
        catch(Exception e){
            cApplicationData.LogExceptionInGoogleAnalytics(this,TAG,"frmTimePickerDialog.OnDialogDismiss",e);
        }
    }

    //endregion

    /**
     * Callback for IsMachineFixDialog
     * @param blnSetCompleted: Determine if Job should be set to Completed
     * @param strMNFRReason: Reason for not fixing the machine.
     */
    public void IsMachineFixedDialogResult(boolean blnSetCompleted,String strMNFRReason) throws Exception{
        // Continues a service submission after the IsMachineFixed question. The job is marked
        // APP_COMPLETED in memory whatever the answer; the answer only chooses the Complete or
        // NotCompete action, which sets the details' Complete flag true or false. The MNFR reason
        // is stored as passed in, and the method declares Exception, so a failure here propagates
        // to its caller.
        cApplicationData oMyApp = cApplicationData.sharedApplicationData(this);
        cJobItem oJob = oMyApp.getCurrentJob();
        oJob.Status=eJobStatusTypeEnumerator.APP_COMPLETED.getEnumID();


        cJobDetailsItem oJobDetails = oMyApp.getCurrentJobDetails();
        oJobDetails.MNFR=strMNFRReason;


        oMyApp.IsCompleteServiceJobInProgress = true;
        oMyApp.CompleteServiceJobID = oJob.Number;

        mShowSubmitProgress(true,"",0,100, false);

        if(blnSetCompleted){
            StartBackgroundTask(kBKG_Action_SubmitJob_Complete);
        }
        else{
            StartBackgroundTask(kBKG_Action_SubmitJob_NotCompete);
        }

    }

    /**
     * Method to get list of job review items for the listview
     * @return
     */
    private ArrayList<cJobOverviewItem> mGetJobReviewItemList() throws Exception{
        // Builds the rows in display order from the job type. Example: a service job gives
        // CALLOUT_AND_CLOSE_JOB, PRODUCTS, IMAGES, DESCRIPTION; an inspection job gives
        // HOSE_REGISTER, IMAGES, DESCRIPTION; any other type, or null details, gives only IMAGES
        // and DESCRIPTION.
        ArrayList<cJobOverviewItem> oJobReviewItemList = new ArrayList<cJobOverviewItem>();
        cJobDetailsItem oJobDetails=cApplicationData.sharedApplicationData(this).getCurrentJobDetails();

        if(oJobDetails != null) {
            // Callout
            if (oJobDetails.getJobType() == eJobTypeEnumerator.SERVICE_JOB || oJobDetails.getJobType() == eJobTypeEnumerator.TECH_ENG_JOB || oJobDetails.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE || oJobDetails.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE) {
                oJobReviewItemList.add(new cJobOverviewItem(cJobOverviewItem.eJobOverviewItemType.CALLOUT_AND_CLOSE_JOB));
                oJobReviewItemList.add(new cJobOverviewItem(cJobOverviewItem.eJobOverviewItemType.PRODUCTS));
            }

            // Hose Inspections
            if (oJobDetails.getJobType() == eJobTypeEnumerator.INSPECTION_JOB) {
                oJobReviewItemList.add(new cJobOverviewItem(cJobOverviewItem.eJobOverviewItemType.HOSE_REGISTER));
            }
        }

        oJobReviewItemList.add(new cJobOverviewItem(cJobOverviewItem.eJobOverviewItemType.IMAGES));
        oJobReviewItemList.add(new cJobOverviewItem(cJobOverviewItem.eJobOverviewItemType.DESCRIPTION));

        return oJobReviewItemList;
    }

    /**
     * Validate Callout fields
     * @return
     */
    private boolean mValidateCalloutFields() throws Exception
    {
        // Checks that the stored callout, depot-call and after-hours counts form an accepted
        // combination, leaving the reason in ErrorMessage when not; a missing job or details also
        // returns false.
        cApplicationData myApp=cApplicationData.sharedApplicationData(this);
        cJobItem oJob = myApp.getCurrentJob();
        cJobDetailsItem oJobDetails = myApp.getCurrentJobDetails();

        if(oJob == null || oJobDetails == null) {
            ErrorMessage = "Job Details not found";
            return false;
        }

        int intCallout = oJobDetails.Callout;
        int intDepotCall = oJobDetails.DepotCall;

        // Unless after-hours was edited by hand, it is derived from night labour here without
        // changing the stored AfterHours: NightLabour 3 gives 1, NightLabour 0 gives 0.
        int intAfterHours=oJobDetails.AfterHours;
        if(!oJobDetails.AfterhoursUpdated){
            if(oJobDetails.NightLabour>0){
                intAfterHours=1;
            }
            else{
                intAfterHours=0;
            }
        }

        // Rejected combinations: all three zero (error1); no callout with both depot call and
        // after-hours (error2); callout exactly 1 with either depot call or after-hours (error3).
        // Everything else passes, e.g. callout 1 alone, or callout 0 with depot call 1 and
        // after-hours 0. Callout 2 with depot call 1 also passes, since the third test compares
        // against exactly 1.
        boolean blnValRequired = false;
        if(intCallout==0 && intDepotCall==0 && intAfterHours==0){
            ErrorMessage= getString(R.string.frmclosejob_callout_error1);
        }
        else if(intCallout == 0 && intDepotCall > 0 && intAfterHours > 0){
            ErrorMessage= getString(R.string.frmclosejob_callout_error2);
        }
        else if( intCallout ==1 && (intDepotCall > 0 || intAfterHours > 0)){
            ErrorMessage= getString(R.string.frmclosejob_callout_error3);
        }
        else{
            blnValRequired = true;
        }

        return blnValRequired;
    }

    /**
     * Displays full screen image passed
     * @param strImageID
     */
    private void mShowFullScreenImage(String strImageID) throws Exception{
        // Looks up the image by exact, case-sensitive Number and builds its file path from job
        // number, filename and image type; when nothing matches the path stays empty and no screen
        // opens.
        cJobDetailsItem oJobDetails = cApplicationData.sharedApplicationData(getApplicationContext()).getCurrentJobDetails();
        String imgPath = "";

        for (cJobImageItem oImage : oJobDetails.Images) {
            if (strImageID.equals(oImage.Number)) {
                imgPath=cUser.GetJobImagePathForType(oImage.JobNumber,oImage.ImgFilename,eImageType.getByEnumID(oImage.JATYPE));
                break;
            }
        }

        if(!TextUtils.isEmpty(imgPath)) {
            Intent intent = new Intent(getApplicationContext(), FrmFullScreenActivity.class);
            intent.putExtra("imagepath", imgPath);
            startActivity(intent);
        }

    }

    /**
     * Method to update progress dialog on UI thread
     * @param blnShowHide
     * @param strMessage
     * @param intIndex
     * @param intTotal
     */
    private void mUpdateProgress(final boolean blnShowHide,final String strMessage,final int intIndex,final int intTotal, final boolean blnIsQuote){
        // The progress fragment has to be touched on the UI thread; this wrapper posts the update
        // so BackgroundTaskDoWork and BackgroundTaskResult can report progress without caring
        // which thread they run on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mShowSubmitProgress(blnShowHide, strMessage, intIndex, intTotal, blnIsQuote);
            }
        });
    }

    /**
     * Method to show and update submit progress dialog fragment
     * @param blnShowHide
     * @param strMessage
     * @param intIndex
     * @param intTotal
     */
    private void mShowSubmitProgress(boolean blnShowHide,String strMessage,int intIndex,int intTotal){
        // Overload for callers that never need the quote title.
        mShowSubmitProgress(blnShowHide, strMessage, intIndex, intTotal, false);
    }

    /**
     * Method to show and update submit progress dialog fragment
     * @param blnShowHide
     * @param strMessage
     * @param intIndex
     * @param intTotal
     */
    private void mShowSubmitProgress(boolean blnShowHide,String strMessage,int intIndex,int intTotal, boolean blnIsQuote){

        // show() commits its transaction asynchronously; running pending transactions first lets
        // findFragmentByTag see a dialog shown by an earlier call, so repeated calls update one
        // dialog instead of stacking new ones.
        getSupportFragmentManager().executePendingTransactions();

        cSubmitJobProgressFragment oProgress=(cSubmitJobProgressFragment)getSupportFragmentManager().findFragmentByTag(kFragment_SubmitProgress);
        // With no dialog present, a new one is created and shown even when blnShowHide is false;
        // blnIsQuote matters only here because the title is fixed at creation.
        if(oProgress==null){
            String strTitle = getString(R.string.csubmitjobprogressdialog_title);

            if(blnIsQuote){
                strTitle = getString(R.string.frmclosejob_submitquote);
            }

            oProgress = new cSubmitJobProgressFragment();
            Bundle args = new Bundle();
            args.putString("SubmitDialogTitle",strTitle);
            args.putInt("SubmitDialogProgress",intIndex);
            args.putInt("SubmitDialogMaxProgress",intTotal);
            args.putString("SubmitDialogMessage",strMessage);
            oProgress.setArguments(args);
            oProgress.show(getSupportFragmentManager(),kFragment_SubmitProgress);
        }
        else{
            // Later calls rewrite the existing argument bundle in place, then either ask the
            // fragment to redraw from it or dismiss it; dismissAllowingStateLoss lets the
            // dismissal go through even after the activity state has been saved.
            Bundle args = oProgress.getArguments();
            if(args!=null){
                args.putInt("SubmitDialogProgress",intIndex);
                args.putInt("SubmitDialogMaxProgress",intTotal);
                args.putString("SubmitDialogMessage",strMessage);
            }

            if(blnShowHide){
                oProgress.UpdateProgress();
            }
            else{
                oProgress.dismissAllowingStateLoss();
            }
        }
    }

    private void mShowSumitJobErrorDialog(String strMessage)
    {
        // Retry marks this job again as the shared in-progress submission and starts ReSubmitJob,
        // which keeps the Complete flag from the earlier attempt; while sync runs it only shows a
        // toast. Cancel puts the in-memory job back to APP_ACTIVE, which re-enables photo deletion
        // and the basket and hose inspection screens.
        PrepareAndShowPopOver(strMessage, "Retry", "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    cApplicationData oMyApp = cApplicationData.sharedApplicationData(FrmJobReviewActivity.this);

                    cJobItem oJob = oMyApp.getCurrentJob();
                    if(oJob!=null){
                        oMyApp.IsCompleteServiceJobInProgress = true;
                        oMyApp.CompleteServiceJobID = oJob.Number;
                    }

                    if(!cSyncAdapter.getIsSyncRunning()){
                        StartBackgroundTask(kBKG_Action_ReSubmitJob);
                    }
                    else{
                        cApplicationData.ShowToast(FrmJobReviewActivity.this,R.string.frmx_syncprogress);
                    }

                }
                catch(Exception e)
                {
                    cApplicationData.LogExceptionInGoogleAnalytics("FrmJobReviewActivity", "mShowSumitJobErrorDialog.cancel", FrmJobReviewActivity.this, e);
                }
            }

        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    cJobItem oJob=cApplicationData.sharedApplicationData(FrmJobReviewActivity.this).getCurrentJob();
                    if(oJob!=null){
                        oJob.setStatus(eJobStatusTypeEnumerator.APP_ACTIVE);
                    }


                }
                catch(Exception e)
                {
                    cApplicationData.LogExceptionInGoogleAnalytics("FrmJobReviewActivity", "mShowSumitJobErrorDialog.cancel", FrmJobReviewActivity.this, e);
                }
            }

        }, false, this);
    }

    /**
     * Method to show Is Machine Fix Dialog
     */
    private void ShowIsMachineFixedDialog(){
        // Shown under kDIALOGFRAGMENT_IS_MACHINE_FIXED; the submission waits for the answer before
        // any background work starts.
        cIsMachineFixedDialogFragment oFragment = cIsMachineFixedDialogFragment.newInstance();
        oFragment.show(getSupportFragmentManager(),kDIALOGFRAGMENT_IS_MACHINE_FIXED);
    }


    private void mShowIsJobCompleteDialog()
    {
        // Non-cancellable yes/no prompt with the same effect as IsMachineFixedDialogResult minus a
        // reason: both buttons mark the job APP_COMPLETED, set the shared flags and show progress;
        // Yes starts the Complete action and No the NotCompete action.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_redscheme, null);
        ((TextView)dialogView.findViewById(R.id.dialog_title)).setText( getString(R.string.frmx_isjobcomplete));
        ((TextView)dialogView.findViewById(R.id.dialog_message)).setVisibility(View.GONE);
        dialogBuilder.setView(dialogView)
                .setPositiveButton(getString(R.string.frmX_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        try {
                            cApplicationData oMyApp = cApplicationData.sharedApplicationData(FrmJobReviewActivity.this);
                            cJobItem oJob = oMyApp.getCurrentJob();
                            oJob.Status = eJobStatusTypeEnumerator.APP_COMPLETED.getEnumID();
                            oMyApp.IsCompleteServiceJobInProgress = true;
                            oMyApp.CompleteServiceJobID = oJob.Number;

                            mShowSubmitProgress(true,"",0,100, false);

                            StartBackgroundTask(kBKG_Action_SubmitJob_Complete);
                        }
                        catch(Exception e)
                        {
                            cApplicationData.LogExceptionInGoogleAnalytics("FrmJobReviewActivity", "mShowSumitJobErrorDialog.cancel", FrmJobReviewActivity.this, e);
                        }
                    }
                }).
                setNegativeButton(getString(R.string.frmX_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {

                            cApplicationData oMyApp = cApplicationData.sharedApplicationData(FrmJobReviewActivity.this);
                            cJobItem oJob = oMyApp.getCurrentJob();
                            oJob.Status = eJobStatusTypeEnumerator.APP_COMPLETED.getEnumID();


                            oMyApp.IsCompleteServiceJobInProgress = true;
                            oMyApp.CompleteServiceJobID = oJob.Number;
                            mShowSubmitProgress(true,"",0,100, false);
                            StartBackgroundTask(kBKG_Action_SubmitJob_NotCompete);
                        }
                        catch(Exception e)
                        {
                            cApplicationData.LogExceptionInGoogleAnalytics("FrmJobReviewActivity", "mShowSumitJobErrorDialog.cancel", FrmJobReviewActivity.this, e);
                        }
                    }
                }).
                setCancelable(false).
                show();
    }

    /**
     * Method to show callcustomer / controller dialog
     */
    private void mShowCallCustomerOrControllerDialog() throws Exception
    {
        // Used after an incomplete job was submitted successfully. The customer button opens the
        // dialler with the caller's phone, or empty when details are missing; the controller
        // button always opens it empty. Both then close this screen with RESULT_OK, since the
        // submission itself succeeded.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_redscheme, null);
        ((TextView)dialogView.findViewById(R.id.dialog_title)).setText( getString(R.string.frmjobreview_incomplete_title));
        ((TextView)dialogView.findViewById(R.id.dialog_message)).setText( getString(R.string.frmjobreview_incomplete_Message));
        dialogBuilder.setView(dialogView)
                .setPositiveButton(getString(R.string.frmjobreview_incomplete_btncustomer), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        try {

                            dialog.dismiss();

                            cJobDetailsItem oJobDetails = cApplicationData.sharedApplicationData(FrmJobReviewActivity.this).getCurrentJobDetails();
                            if(oJobDetails!= null){
                                mOpenDialerApp(oJobDetails.CallerPhone);
                            }
                            else{
                                mOpenDialerApp(null);
                            }


                            mFinishActivity();
                        }
                        catch(Exception e)
                        {
                            cApplicationData.LogExceptionInGoogleAnalytics("FrmJobReviewActivity", "mShowSumitJobErrorDialog.cancel", FrmJobReviewActivity.this, e);
                        }
                    }
                }).
                setNegativeButton(getString(R.string.frmjobreview_incomplete_btncontroller), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            dialog.dismiss();

                            mOpenDialerApp(null);


                            mFinishActivity();
                        }
                        catch(Exception e)
                        {
                            cApplicationData.LogExceptionInGoogleAnalytics("FrmJobReviewActivity", "mShowSumitJobErrorDialog.cancel", FrmJobReviewActivity.this, e);
                        }
                    }
                }).
                setCancelable(false).
                show();
    }

    private void mOpenDialerApp(String strPhoneNumber){
        // ACTION_DIAL only opens the dialler with the number filled in and does not place the
        // call. A null or empty number leaves the bare "tel:" URI, giving an empty dialler;
        // FLAG_ACTIVITY_NEW_TASK starts it as a new task.
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));

        if(!TextUtils.isEmpty(strPhoneNumber)) {
            dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + strPhoneNumber));
        }

        dial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dial);
    }

    private void mFinishActivity(){

        // RESULT_OK tells the caller the job was handled; onBackPressed reports RESULT_CANCELED
        // instead.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void ShowActivityIndicatorAndLockUI(int intAction, boolean blnShow) {
        try {
            // Only photo deletion uses this inline busy indicator; submit actions show the
            // progress dialog and duration saves show nothing.
            if(intAction == kBKG_Action_DeletePhoto){
               LinearLayout lytActivityIndicatior = (LinearLayout) findViewById(R.id.activity_indicator);
                    if (blnShow) {

                        lytActivityIndicatior.setVisibility(View.VISIBLE);
                    } else {
                        lytActivityIndicatior.setVisibility(View.GONE);
                    }
                }
            }

        catch(Exception e){
            cApplicationData.LogExceptionInGoogleAnalytics("FrmJobReviewActivity","ShowActivityIndicatorAndLockUI()",this,e);
        }
    }

    @Override
    protected boolean BackgroundTaskDoWork(int intAction) {

        try {
            // Does the work for each action code and returns whether it succeeded, leaving a
            // reason in ErrorMessage on failure. An exception's message becomes the error text; if
            // none is set, a generic text names the action, e.g. an exception without a message
            // during action 130 gives "Unknown error. Background action id 130". Codes not handled
            // below also end with false.
            ContentResolver oResolver = getContentResolver();
            boolean rc = false;
            cApplicationData myApp = cApplicationData.sharedApplicationData(this);
            cJobDetailsItem oJobDetails = myApp.getCurrentJobDetails();


            if(intAction == kBKG_Action_DeletePhoto) {
                String targetID = mstrDeletePhotoID;

                // Removes the matching image from the in-memory list, then flags it ImgDeleted and
                // saves it through the resolver. The loop breaks right after remove, so iteration
                // does not continue over the changed list; the action returns true whether or not
                // a match was found.
                for (cJobImageItem oImg : oJobDetails.Images) {

                    if (oImg.Number.equals(targetID)) {

                        if (!oJobDetails.Images.remove(oImg)) {
                            ErrorMessage = "Unable to deleted image/records";
                            return false;
                        }

                        oImg.ImgDeleted = true;
                        oImg.saveToDatabase(oResolver);

                        rc = true;
                        break;
                    }
                }
                return true;
            }
            else if (intAction == kBKG_Action_UpdateLabour)
            {
                // Saves only the details, where the labour values live.
                oJobDetails.saveToDatabase(getContentResolver());
                return true;
            }
            else if(intAction == kBKG_Action_UpdateDuration)
            {
                cJobItem oJob=myApp.getCurrentJob();
                // The job carries Duration and the details carry DurationUpdated and
                // AppointmentTime, so both are saved.
                oJob.SaveToDatabase(getContentResolver());
                oJobDetails.saveToDatabase(getContentResolver());

                return true;
            }


            else if (intAction == kBKG_Action_ReSubmitJob || intAction == kBKG_Action_SubmitJob_Complete || intAction == kBKG_Action_SubmitJob_NotCompete) {
                rc = false;
                // Set here rather than at button press; from this point onBackPressed is blocked
                // until BackgroundTaskResult clears it.
                mblnSubmitInProgress = true;

                boolean blnIsQuote = (oJobDetails.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE || oJobDetails.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE);
                int intProgress=0;
                // Progress uses four fixed steps plus one per image when the job is in a completed
                // state. Example: a completed job with 3 images gives a maximum of 4 + 3 = 7.
                int intTotal=4;

                //Retrieve Job
                cJobItem oJob = myApp.getCurrentJob();

                //Set Job to complete?
                if(intAction != kBKG_Action_ReSubmitJob && (oJobDetails.Complete != (intAction == kBKG_Action_SubmitJob_Complete))){
                    oJobDetails.Complete = (intAction == kBKG_Action_SubmitJob_Complete);
                    oJobDetails.saveToDatabase(getContentResolver());
                }

                //Set inspection to complete.
                if (oJobDetails.getJobType() == eJobTypeEnumerator.INSPECTION_JOB || oJobDetails.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE || oJobDetails.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE) {
                    oJobDetails.Complete = true;
                    oJobDetails.saveToDatabase(getContentResolver());
                }

                //Check connectivity
                if (cHTTPHelper.checkConnectivity(getApplicationContext())) {
                    mUpdateProgress(true,"Uploading cached messages",intProgress,intTotal, blnIsQuote);
                    //Upload cached actions
                    cCachedActionList oActions = new cCachedActionList();
                    rc = oActions.SendCachedActionsForJob(oJob.Number, this);

                    if (!rc) {
                        ErrorMessage = oActions.ErrorMessage;
                        return false;
                    }

                    // Upload machine/hose needed for hose inspections
                    if (oJobDetails.getJobType() == eJobTypeEnumerator.INSPECTION_JOB) {
                        //Add Machine List
                        for (cJobMachine oMachine : oJobDetails.HoseInspections) {

                            //No MRID? Find MRID in MachineRegistry
                            if (oMachine.MRID <= 0 && oMachine.LocalMRID > 0) {
                                // For inspection jobs, machines and hoses need server IDs before
                                // completion. A machine with no MRID but a local registry ID takes
                                // the registry's MRID, or uploads the registry with
                                // cSaveMachineRegistry and writes the returned MRID to both the
                                // registry and the machine. A local ID with no registry row is
                                // passed over without error.
                                cMachineRegistry oReg = cMachineRegistry.LoadByLocalID(oMachine.LocalMRID, oResolver);
                                if (oReg != null) {
                                    if (oReg.MRID > 0) {
                                        oMachine.MRID = oReg.MRID;
                                    } else {
                                        //Upload Machine Registry
                                        cSaveMachineRegistry oSave = new cSaveMachineRegistry();
                                        // An upload failure ends the whole submission with the
                                        // service's error text, leaving earlier machines' IDs
                                        // already saved.
                                        rc = oSave.Send(this, false, oReg, oMachine.JobNumber, -1);

                                        if (rc) {
                                            oReg.MRID = oSave.getMRID();
                                            oReg.saveToDatabase(oResolver);
                                            oMachine.MRID = oReg.MRID;
                                        } else {
                                            ErrorMessage = oSave.Error();
                                            return false;
                                        }
                                    }
                                }
                            }

                            // Hoses follow the same pattern with HRID. A hose registry first needs
                            // its machine's server MRID; because this machine's step runs before
                            // its hoses, a registry uploaded there already has its MRID. If the
                            // referenced machine registry still has none, submission stops with
                            // "Machine ID Not Found".
                            for (cHoseInspection oHose : oMachine.HoseInspections) {
                                if (oHose.HRID <= 0 && oHose.LocalHRID > 0) {
                                    //Get hose record.
                                    cHoseRegistry oHoseReg = cHoseRegistry.LoadByLocalID(oHose.LocalHRID, oResolver);

                                    if (oHoseReg != null) {
                                        if (oHoseReg.MRID <= 0 && oHoseReg.LocalMRID > 0) {
                                            //Retrive machine reg
                                            cMachineRegistry oMRegRef = cMachineRegistry.LoadByLocalID(oHoseReg.LocalMRID, oResolver);

                                            if (oMRegRef != null && oMRegRef.MRID > 0) {
                                                oHoseReg.MRID = oMRegRef.MRID;
                                            } else {
                                                ErrorMessage = "Machine ID Not Found";
                                                return false;
                                            }
                                        }

                                        if (oHoseReg.HRID > 0) {
                                            oHose.HRID = oHoseReg.HRID;
                                        } else {
                                            //Upload Hose Registry
                                            cSaveHoseRegistry oSaveH = new cSaveHoseRegistry();
                                            // A new hose registry is sent with the now-resolved
                                            // MRID and its returned HRID is saved to the registry
                                            // and copied onto the inspection.
                                            rc = oSaveH.Send(this, false, oHoseReg, oHose.JobNumber, -1);

                                            if (rc) {
                                                oHoseReg.HRID = oSaveH.getHRID();
                                                oHoseReg.saveToDatabase(oResolver);
                                                oHose.HRID = oHoseReg.HRID;
                                            } else {
                                                ErrorMessage = oSaveH.Error();
                                                return false;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                //Add Signature field, Images & Products
                int intImageCount = 0;
                // Images count toward progress only for the four completed-state statuses; the
                // same statuses gate the photo upload loop below.
                if(oJob.getStatus() == eJobStatusTypeEnumerator.APP_COMPLETED || oJob.getStatus() == eJobStatusTypeEnumerator.COMPLETED || oJob.getStatus() == eJobStatusTypeEnumerator.AJS_AUTO_FAIL || oJob.getStatus() == eJobStatusTypeEnumerator.COMPLETE_IN_QUERY) {
                    intImageCount = oJobDetails.Images.size();
                }

                // The maximum is widened by the image count from this step on, so every later
                // update uses intTotal+intImageCount.
                mUpdateProgress(true,"Calculating job details",++intProgress,intTotal+intImageCount, blnIsQuote);


                // Calculate the duration if it has not been set manually
                if (!oJobDetails.DurationUpdated) {
                    oJob.Duration = (int) oJob.GetDurationInMinutes(this);
                    oJobDetails.DurationUpdated = true;
                    oJobDetails.saveToDatabase(getContentResolver());
                }

                //Cater for Quotes
                if (oJobDetails.getJobType() == eJobTypeEnumerator.SERVICE_JOB  || oJobDetails.getJobType() == eJobTypeEnumerator.TECH_ENG_JOB || oJobDetails.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE || oJobDetails.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE) {
                    //Calculate Labour
                    int intLabourDuration = 0;

                    // Labour is recalculated only when the day-labour value is digits and above 0
                    // and labour was not edited by hand; a negative stored Labour is reset to 0
                    // either way.
                    String strLabourDur = oJob.GetDayLabour(getApplicationContext());
                    if (TextUtils.isDigitsOnly(strLabourDur)) {
                        intLabourDuration = Integer.parseInt(strLabourDur);
                    }

                    if(oJobDetails.Labour < 0){
                        oJobDetails.Labour = 0;
                    }

                    // MOBD_RoundUp is the labour unit in minutes, defaulting to 30 when unset or
                    // not positive.
                    if (oJobDetails.MOBD_RoundUp == null || oJobDetails.MOBD_RoundUp <= 0) {
                        oJobDetails.MOBD_RoundUp = 30;   //Default
                    }

                        // Labour counts MOBD_RoundUp-minute units, rounded up, with a floor of one
                        // hour. With 30: Duration 95 gives ceil(95/30) = ceil(3.17) = 4 units;
                        // Duration 40 gives 60/30 = 2 units. The short case uses integer division,
                        // so a 45-minute unit gives 60/45 = 1.
                        if (!oJobDetails.LabourUpdated && intLabourDuration > 0) {
                            //Calculate labour
                            if (oJob.Duration > 60) {
                                // The double cast makes the division fractional so ceil can round
                                // up; integer division would give 3 for 95/30.
                                oJobDetails.Labour = (int) Math.ceil(oJob.Duration / (double) oJobDetails.MOBD_RoundUp);
                            } else {
                                oJobDetails.Labour = 60 / oJobDetails.MOBD_RoundUp;
                            }
                        }

                        //Calculate N/Hours
                        if (!oJobDetails.NightLabourUpdated) {
                            // Night labour is derived by SetNightLabour unless edited by hand.
                            oJobDetails.SetNightLabour(this, oJob);
                        }


                        // Create part for basket
                        double dblHourLabour = 0;
                        // Labour units become hours for the MOBD product line, e.g. 4 units of 30
                        // minutes gives 30/60 * 4 = 2.0 hours; zero labour adds 0 hours. The
                        // callout, after-hours, depot-call and night-labour counts are added as
                        // their own lines unchanged.
                        if (oJobDetails.Labour > 0) {
                            dblHourLabour = oJobDetails.MOBD_RoundUp / 60.0F;
                            dblHourLabour = dblHourLabour * oJobDetails.Labour;
                        }

                        //Add MOBC(Callout)
                        oJobDetails.CreateAndAddPartToProductList("MOBC", "Callout", oJobDetails.Callout, this);

                        //Add MOBD(Labour)
                        oJobDetails.CreateAndAddPartToProductList("MOBD", "Labour", dblHourLabour, this);

                        //Add MOBCN(After Hours)
                        oJobDetails.CreateAndAddPartToProductList("MOBCN", "After Hours", oJobDetails.AfterHours, this);

                        //Add DEPOTCALL(DepotCall)
                        oJobDetails.CreateAndAddPartToProductList("DEPOTCALL", "Depot Call", oJobDetails.DepotCall, this);

                        //Add MOBN(NightLabour)
                        oJobDetails.CreateAndAddPartToProductList("MOBN", "Night Labour", oJobDetails.NightLabour, this);

                }

                //Submit Job now if connectivity exists
                if (cHTTPHelper.checkConnectivity(this)) {
                    //Upload all images
                    if(oJob.getStatus() == eJobStatusTypeEnumerator.APP_COMPLETED || oJob.getStatus() == eJobStatusTypeEnumerator.COMPLETED || oJob.getStatus() == eJobStatusTypeEnumerator.AJS_AUTO_FAIL || oJob.getStatus() == eJobStatusTypeEnumerator.COMPLETE_IN_QUERY) {
                        // Photo upload runs only for completed-state statuses. Images already
                        // uploaded or deleted are passed over but still advance progress; others
                        // go through cStoreJobImage. IMAGE_NOT_UPLOADED is treated as success and
                        // the image marked uploaded; any other error stops with the server's
                        // message or, if empty, the call's general error.
                        mUpdateProgress(true,"Uploading photo",++intProgress,intTotal+intImageCount, blnIsQuote);
                        int i=0;

                        for(cJobImageItem oImg : oJobDetails.Images){
                            i++;
                            if(oImg.ImgDeleted || oImg.ImgUploaded){
                                //Increment for each skipped image
                                intProgress++;
                            } else {
                                // i is the 1-based position in the whole list, skipped images
                                // included, e.g. "Uploading photo (2/5)".
                                mUpdateProgress(true,"Uploading photo (" + i + "/" + oJobDetails.Images.size() + ")", intProgress,intTotal+intImageCount, blnIsQuote);

                                cStoreJobImage oStore = new cStoreJobImage();
                                rc = oStore.Send(cUser.getRepID(this), oJobDetails.Number, oImg.JATYPE, oImg.ImgFilename, oImg.Caption, this);
                                if (rc) {
                                    oImg.ImgUploaded = true;
                                    oImg.saveToDatabase(getContentResolver());
                                    intProgress++;
                                } else {
                                    if (oStore.ErrorCode() == eErrorCodeTypeEnumerator.IMAGE_NOT_UPLOADED.getCode()) {
                                        // rc is success.
                                        oImg.ImgUploaded = true;
                                        oImg.saveToDatabase(getContentResolver());
                                        intProgress++;
                                    } else {
                                        ErrorMessage = oStore.ErrorMsg();
                                        if(TextUtils.isEmpty(ErrorMessage)){
                                            ErrorMessage=oStore.Error();
                                        }

                                        return false;
                                    }
                                }
                            }

                            //Check captions
                            if (TextUtils.isEmpty(oImg.Caption) || !cJobCaptionItem.CheckIsMandatoryPhoto(oImg.JobNumber,oImg.Caption,oResolver) || TextUtils.isEmpty(oImg.ImgFilename)) {
                                continue;   //Not mandatory photo
                            }

                            cUploadJobImage oc = new cUploadJobImage();
                            // A failed check call stops with its error. A reply whose Check is
                            // false means the server lacks the photo, which sets the
                            // required-photo fields that BackgroundTaskResult turns into the
                            // take-photo or rename prompt.
                            rc = oc.Send(cUser.getRepID(this), oJobDetails.Number, oImg.JATYPE, oImg.ImgFilename, oImg.Caption, this, null, false, null, -1, -1,true);

                            if (rc == false) {
                                //Error Uploading image
                                ErrorMessage = oc.Error();
                                return false;
                            }

                            if (!oc.Check) {
                                //Photo not found on server
                                mblnRequiredPhotoMissing = true;
                                mstrRequiredPhotoCaption = oImg.Caption;
                                ErrorMessage = mstrRequiredPhotoCaption + "  photo missing, take and re submit. if you have already taken this, change the name to the correct type.";
                                return false;
                            }
                        }
                        // Reaching here means every photo passed; jobs in other statuses skip
                        // photos and continue with rc true as well.
                        rc = true;
                    }
                    else {
                        rc = true;
                    }

                    //Upload signature only if job is completed.
                    if ((oJobDetails.getJobType() != eJobTypeEnumerator.SERVICE_QUOTE  && oJobDetails.getJobType()!=eJobTypeEnumerator.ADVISORY_QUOTE)) {

                        // Quotes skip the signature. Other jobs in APP_COMPLETED or COMPLETED use
                        // the signature name, falling back to the contact name, to form the file
                        // name; inspection jobs upload only when that file exists locally, other
                        // jobs always try. Jobs in other statuses just advance progress.
                        if(oJob.getStatus() == eJobStatusTypeEnumerator.APP_COMPLETED || oJob.getStatus() == eJobStatusTypeEnumerator.COMPLETED) {
                            String strSign = oJobDetails.SignatureName;
                            //If signature name is empty, use contact name.
                            if(TextUtils.isEmpty(strSign)){
                                strSign = oJobDetails.ContactName;
                            }

                            String strFilename = cJobImageItem.GetSignatureFileName(oJobDetails.Number, strSign);


                            if(oJobDetails.getJobType()!=eJobTypeEnumerator.INSPECTION_JOB || cUser.GetJobImageForType(oJobDetails.Number,strFilename,eImageType.SIGNATURE).exists()) {
                                mUpdateProgress(true, "Uploading signature", intProgress, intTotal+intImageCount, blnIsQuote);

                                cStoreJobImage oStore = new cStoreJobImage();
                                //Upload signature
                                rc = oStore.Send(cUser.getRepID(this), oJobDetails.Number, eImageType.SIGNATURE.getEnumID(), strFilename, strSign, this);

                                // IMAGE_NOT_UPLOADED again counts as success; any other error sets
                                // rc false so the completion call below is skipped.
                                if (rc) {
                                    mUpdateProgress(true, "Uploading signature", ++intProgress, intTotal+intImageCount, blnIsQuote);
                                } else {
                                    //Check if we failed to upload signature because we couldnt find it.
                                    if (oStore.ErrorCode() == eErrorCodeTypeEnumerator.IMAGE_NOT_UPLOADED.getCode()) {
                                        //Mark as uploaded
                                        rc = true;
                                        mUpdateProgress(true, "Uploading signature", ++intProgress, intTotal+intImageCount, blnIsQuote);
                                    } else {
                                        //Set Error message.
                                        ErrorMessage = oStore.ErrorMsg();
                                        if (TextUtils.isEmpty(ErrorMessage)) {
                                            ErrorMessage = oStore.Error();
                                        }
                                        rc = false;
                                    }
                                }

                            }
                        }
                        else {
                            mUpdateProgress(true, "Uploading signature", ++intProgress, intTotal+intImageCount, blnIsQuote);
                        }
                    }

                    if (rc) {
                        // Completion goes to the server only when every earlier step left rc true.
                        mUpdateProgress(true,"Uploading job details",intProgress,intTotal+intImageCount, blnIsQuote);

                        //Submit to Gateway / Server
                        cCompleteServiceJob oJSubmit = new cCompleteServiceJob();
                        rc = oJSubmit.Send(cUser.getRepID(FrmJobReviewActivity.this), oJob, oJobDetails, this);
                        if (!rc) {
                            ErrorMessage = oJSubmit.ErrorMsg();

                            //If error occured
                            if(oJSubmit.ErrorCode()==eErrorCodeTypeEnumerator.LIST_OF_PRODUCTS_NOT_FOUND.getCode() && !TextUtils.isEmpty(ErrorMessage)){
                                // A missing-products error carries a pipe-separated list,
                                // rewritten as one line per non-empty entry, e.g. "A|B||" becomes
                                // "A\nB\n".
                                String[] strAllParts = ErrorMessage.split("\\|");
                                if(strAllParts != null && strAllParts.length > 0){
                                    StringBuilder oBuilder = new StringBuilder();

                                    for(String strPart : strAllParts){
                                        if(!TextUtils.isEmpty(strPart)){
                                            oBuilder.append(strPart);
                                            oBuilder.append("\n");
                                        }
                                    }

                                    ErrorMessage=oBuilder.toString();
                                }
                            }
                            else if(oJSubmit.ErrorCode() == eErrorCodeTypeEnumerator.REQUIRED_PHOTO_NOT_FOUND.getCode() && !TextUtils.isEmpty(ErrorMessage)){
                                // A required-photo error from the server sets the same flag as the
                                // local check, so the take-photo or rename prompt appears; service
                                // and tech-eng jobs also return to APP_ACTIVE in memory so photos
                                // can be added again.
                                mblnRequiredPhotoMissing = true;

                                //Set job back to active
                                if((oJobDetails.getJobType() == eJobTypeEnumerator.SERVICE_JOB || oJobDetails.getJobType() == eJobTypeEnumerator.TECH_ENG_JOB)) {
                                    oJob.setStatus(eJobStatusTypeEnumerator.APP_ACTIVE);
                                }
                            }

                            if(TextUtils.isEmpty(ErrorMessage)){
                                ErrorMessage=oJSubmit.Error();
                            }

                            rc = false;
                        } else {
                            // A submitted quote is deleted from the local database and the
                            // in-progress service quote reference cleared, leaving nothing to
                            // resubmit.
                            if ((oJobDetails.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE  || oJobDetails.getJobType()== eJobTypeEnumerator.ADVISORY_QUOTE)) {
                                //Delete JobDetails and Job
                                oJobDetails.deleteFromDatabase(oResolver);
                                oJob.DeleteFromDatabase(oResolver);

                                //Delete SQ reference
                                myApp.setServiceQuoteInProgress(getApplicationContext(), null);
                            }

                            mUpdateProgress(true,"Uploading job details",++intProgress,intTotal+intImageCount, blnIsQuote);
                        }

                        // The shared flags are cleared once the completion request was attempted,
                        // whatever its outcome.
                        myApp.IsCompleteServiceJobInProgress = false;
                        myApp.CompleteServiceJobID = null;
                    }

                } else {
                    //Update shared instance of application data
                    myApp.IsCompleteServiceJobInProgress = false;
                    // Offline, the shared flags are cleared at once and images, signature and
                    // completion go through the details' Submit methods, which the progress text
                    // calls caching. Images and signature are passed only for APP_COMPLETED jobs,
                    // and each step runs only if the previous one succeeded.
                    myApp.CompleteServiceJobID = null;
                    intProgress=1;

                    //Cache images for submission
                    if(oJob.getStatus() == eJobStatusTypeEnumerator.APP_COMPLETED) {
                        mUpdateProgress(true,"Cache allphotos",intProgress,intTotal+intImageCount, blnIsQuote);

                        //Submit all images
                        rc = oJobDetails.SubmitJobImages(this);
                        // Progress advances by the full image count, since all images are handled
                        // in one call.
                        intProgress+=oJobDetails.Images.size();
                    }
                    else{
                        rc=true;
                    }

                    // if error when uploading images then dont try to upload signature and complete action.
                    if(rc) {
                        // Upload Signature
                        if(oJob.getStatus() == eJobStatusTypeEnumerator.APP_COMPLETED) {
                            mUpdateProgress(true,"Cache signature",intProgress,intTotal+intImageCount, blnIsQuote);
                            rc = oJobDetails.SubmitSignatureImage(this);
                            intProgress++;
                        }


                        if(rc) {
                            //Cache complete job
                            mUpdateProgress(true,"Cache job details",intProgress,intTotal+intImageCount, blnIsQuote);

                            //Submit job
                            rc = oJobDetails.SubmitCompleteJob(oJob, this);
                        }
                    }




                    // On an offline failure the details' own error text becomes the message.
                    if (!rc) {
                        ErrorMessage = oJobDetails.ErrorMsg();
                    }

                }


                //Save data locally
                if (rc) {
                    //Save Job
                    SQLiteDatabase oDB=cDatabaseManager.getInstance(this).openDatabase();
                    // On success the job and its details are written in one transaction: if either
                    // save throws, endTransaction runs without setTransactionSuccessful and both
                    // writes are rolled back.
                    oDB.beginTransaction();
                    try {
                        oJob.SaveToDatabase(oDB);
                        oJobDetails.saveToDatabase(oDB);
                        oDB.setTransactionSuccessful();
                    } finally {
                        oDB.endTransaction();
                    }
                }

                return rc;
            }
        }
        catch(Exception e){
            // The exception text is kept so BackgroundTaskResult can show it; a null message falls
            // through to the generic text below.
            this.ErrorMessage = e.getLocalizedMessage();
            cApplicationData.LogExceptionInGoogleAnalytics("FrmJobReviewActivity","BackgroundTaskDoWork()",this,e);
        }

        if(TextUtils.isEmpty(ErrorMessage)){
            ErrorMessage = "Unknown error. Background action id " + intAction;
        }

        return false;
    }


    @Override
    protected void BackgroundTaskResult(int intAction, boolean blnSuccess) {
        try
        {
            // Runs after every action and first clears the shared in-progress submission flags
            // whatever the action or outcome. Success, failure with a message and failure without
            // one are then handled separately.
            cApplicationData.sharedApplicationData(FrmJobReviewActivity.this).IsCompleteServiceJobInProgress = false;
            cApplicationData.sharedApplicationData(FrmJobReviewActivity.this).CompleteServiceJobID = null;

           if(blnSuccess){

                if(intAction == kBKG_Action_DeletePhoto){
                    mstrDeletePhotoID=null;
                    moJobReviewAdapter.notifyDataSetChanged();
                }
                else if(intAction == kBKG_Action_UpdateDuration){
                    moJobReviewAdapter.notifyDataSetChanged();
                }
               else if(intAction == kBKG_Action_ReSubmitJob
                       || intAction == kBKG_Action_SubmitJob_Complete
                       || intAction == kBKG_Action_SubmitJob_NotCompete){

                    //Play beep
                    cMyApp app = (cMyApp)getApplicationContext();
                    // A successful submission plays the success alert, hides progress, releases
                    // the back-button lock and starts a sync unless one is running.
                    app.PlayJobAlert(true);

                   mUpdateProgress(false,"",100,100, false);

                    mblnSubmitInProgress = false;

                   if(!cSyncAdapter.getIsSyncRunning()) {
                        cSyncAdapter.StartSyncImmediately(this);
                    }

                    cJobDetailsItem oJobDetails= cApplicationData.sharedApplicationData(this).getCurrentJobDetails();

                   // The next step depends on job type. An advisory quote with a source job number
                   // returns it as "AdvisoryWorkNumber" with RESULT_OK; without one, the current
                   // job and details are cleared before finishing. Service quotes finish directly.
                   // Other jobs finish when Complete, otherwise the user is asked to call the
                   // customer or controller first.
                   if(oJobDetails.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE ){
                       //Is there a source job number we can return?
                       //Yes? Set job number back on pay load

                       String targetJobNumber = cApplicationData.sharedApplicationData(this).AdvisoryQuoteSourceJobNumber;

                       if(!TextUtils.isEmpty(targetJobNumber)){
                           Intent oData = new Intent();
                           oData.putExtra("AdvisoryWorkNumber", targetJobNumber);
                           setResult(RESULT_OK, oData);

                           finish();
                           return;
                       }

                       cApplicationData.sharedApplicationData(this).setCurrentJob(null);
                       cApplicationData.sharedApplicationData(this).setCurrentJobDetails(null);
                       mFinishActivity();
                   }
                   else if (oJobDetails.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE ) {
                       mFinishActivity();
                   }
                   else {
                       if ( oJobDetails.Complete) {
                           mFinishActivity();
                       }
                       else {
                           // The submission already succeeded here; the dialog's buttons both end
                           // the screen with RESULT_OK after opening the dialler.
                           mShowCallCustomerOrControllerDialog(); // ask to call controller\customer as job is incomplete.
                       }
                   }
                }

            }
            else if(!TextUtils.isEmpty(ErrorMessage)){
                // Failures with a message: submit actions play the failure alert, hide progress
                // and release the back-button lock. A missing required photo ends the screen with
                // RESULT_OK and the kINTENT_REQUIRED_PHOTO extras for the caller; other errors
                // offer Retry or Cancel. Non-submit actions only toast the message.
                switch(intAction) {
                    case kBKG_Action_ReSubmitJob:
                    case kBKG_Action_SubmitJob_Complete:
                    case kBKG_Action_SubmitJob_NotCompete:

                        cMyApp app = (cMyApp)getApplicationContext();
                        app.PlayJobAlert(false);

                        mUpdateProgress(false, "", 100, 100, false);


                        mblnSubmitInProgress = false;

                        //Check if a required photo is missing.
                        if (mblnRequiredPhotoMissing) {
                            PrepareAndShowPopOver(ErrorMessage, getString(R.string.frmjoboverview_takephoto), getString(R.string.frmjobreview_rename_photo), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        Intent oData = new Intent();
                                        // Take-photo returns the missing flag and caption without
                                        // the RENAME extra; the rename button below adds RENAME
                                        // set to true.
                                        oData.putExtra(kINTENT_REQUIRED_PHOTO_MISSING, mblnRequiredPhotoMissing);
                                        if (!TextUtils.isEmpty(mstrRequiredPhotoCaption)) {
                                            oData.putExtra(kINTENT_REQUIRED_PHOTO_CAPTION, mstrRequiredPhotoCaption);
                                        }
                                        setResult(RESULT_OK, oData);
                                        finish();
                                    } catch (Exception e) {
                                        cApplicationData.LogExceptionInGoogleAnalytics(TAG, "BackgroundTaskResult().TakePhoto_click", FrmJobReviewActivity.this, e);
                                    }
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        Intent oData = new Intent();
                                        oData.putExtra(kINTENT_REQUIRED_PHOTO_MISSING, mblnRequiredPhotoMissing);
                                        oData.putExtra(kINTENT_REQUIRED_PHOTO_MISSING_RENAME, true);
                                        if (!TextUtils.isEmpty(mstrRequiredPhotoCaption)) {
                                            oData.putExtra(kINTENT_REQUIRED_PHOTO_CAPTION, mstrRequiredPhotoCaption);
                                        }
                                        setResult(RESULT_OK, oData);
                                        finish();
                                    } catch (Exception e) {
                                        cApplicationData.LogExceptionInGoogleAnalytics(TAG, "BackgroundTaskResult().Rename_Click", FrmJobReviewActivity.this, e);
                                    }
                                }
                            }, false, this);
                            // Returning here skips the retry dialog below.
                            return;
                        }

                        mShowSumitJobErrorDialog(ErrorMessage);
                        break;
                    default:
                        cApplicationData.ShowToast(this, ErrorMessage);
                        break;
                }
            }
            else {
                // Failures without any message get the same handling with the text "ERROR", except
                // that no alert sound is played.
                switch (intAction) {
                    case kBKG_Action_ReSubmitJob:
                    case kBKG_Action_SubmitJob_Complete:
                    case kBKG_Action_SubmitJob_NotCompete:
                        mblnSubmitInProgress = false;
                        mUpdateProgress(false, "", 100, 100, false);

                        mShowSumitJobErrorDialog("ERROR");
                        break;
                    default:
                        cApplicationData.ShowToast(this, "ERROR");
                        break;
                }

            }

        }
        catch(Exception e){
            cApplicationData.LogExceptionInGoogleAnalytics(TAG,"BackgroundTaskResult()",this,e);
        }
    }

    /**
     * Method to refresh data & job image status on ui thread
     * @param strJobNumber
     * @param strError
     */
    private void mRefreshJobImageStatus(String strJobNumber,String strError) throws Exception{
        // Reloads the details of the reported job from the database and makes them the shared
        // current details, replacing the in-memory copy; nothing is reloaded when there are no
        // current details or the job number is empty. The adapter refresh and any error toast are
        // then posted to the UI thread, whichever thread the delegate callback came on.
        cApplicationData oMyApp = cApplicationData.sharedApplicationData(this);

        if(oMyApp.getCurrentJobDetails()!=null && !TextUtils.isEmpty(strJobNumber)){
            //Refresh job details
            cJobDetailsItem oJobDetails = new cJobDetailsItem();
            oJobDetails.loadFromDatabase(strJobNumber,this.getContentResolver());
            oMyApp.setCurrentJobDetails(oJobDetails);
        }

        final String strFinalError = strError;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (moJobReviewAdapter != null) {
                        moJobReviewAdapter.notifyDataSetChanged();
                    }
                    if(!TextUtils.isEmpty(strFinalError)){
                        Toast.makeText(FrmJobReviewActivity.this,strFinalError,Toast.LENGTH_SHORT).show();
                    }
                }
                catch(Exception e){
                    cApplicationData.LogExceptionInGoogleAnalytics(TAG,"ImageCountInProgress",FrmJobReviewActivity.this,e);
                }
            }
        });
    }

    @Override
    public void ImageCountInProgress(String strJobNumber,String strImageId,int intRemaining) {
        // Each image progress step reloads the whole details record, not just the one image.
        try {
            //Updated UI for each iteration
            mRefreshJobImageStatus(strJobNumber,null);
        }
        catch(Exception e){
            cApplicationData.LogExceptionInGoogleAnalytics(TAG,"ImageCountInProgress",this,e);
        }
    }

    @Override
    public void ImageUploadCompleted(String strJobNumber,boolean blnSucess) {
        try {

            //Update ui thread.
            mRefreshJobImageStatus(strJobNumber,null);
        }
        catch(Exception e){
            cApplicationData.LogExceptionInGoogleAnalytics(TAG,"ImageUploadCompleted",this,e);
        }
    }

    @Override
    public void ImageUploadError(String strJobNumber, String strImageId, String strErrorMessage) {
        // The toast names the image ID; strErrorMessage itself is not shown.
        try {
            //Updated UI for each iteration
            mRefreshJobImageStatus(strJobNumber,"Job Image " + strImageId + " upload failed.");
        }
        catch(Exception e){
            cApplicationData.LogExceptionInGoogleAnalytics(TAG,"ImageUploadError",this,e);
        }
    }

    /**
     * Video callbacks need no UI updates here; btnSubmit_onClick queries the video uploader's
     * state directly before submitting.
     */
    @Override
    public void VideoCountInProgress(String strJobNumber,String strVideoId,int intRemaining){
        //No progress bar needs to be shown for each video upload
    }

    @Override
    public void VideoUploadCompleted(String strJobNumber, boolean blnSuccess) {
        //No progress bar needs to be shown for each video upload

    }
    @Override
    public void VideoUploadProgress(String strJobNumber,String strVideoId,String strStatus,int intProgress,int intTotalProgress) {
        //No progress bar needs to be shown for each video upload
    }

    @Override
    public void VideoUploadError(String strJobNumber,String strVideoId,String strErrorMessage) {
        //No progress bar needs to be shown for each video upload

    }


    public void btnImageCaption_Click(View v) {


    }
}
