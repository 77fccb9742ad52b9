/*
 * Runs one job's screen over the job and job details held in cApplicationData, in three pages of a
 * ViewPager kept in step with the action bar's tabs. Button handlers and dialog callbacks store
 * their input in fields, then call StartBackgroundTask with an action code. BackgroundTaskDoWork
 * does that action's server call or database save and then reloads the shared job and details from
 * the database. BackgroundTaskResult refreshes the tabs, shows any error message, and on success
 * starts the next step of the chain. A field must therefore be set before its task starts, since
 * the work step reads it rather than the dialog.
 */
package uk.co.ixnenex.hydraquip;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import uk.co.ixnenex.hydraquip.adapters.cJobDetailsTabsPagerAdapter;
import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobImageItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobItem;
import uk.co.ixnenex.hydraquip.fragment.FrmCloseJobFragment;
import uk.co.ixnenex.hydraquip.fragment.cDatePickerFragment;
import uk.co.ixnenex.hydraquip.fragment.cJobDetailsFragment;
import uk.co.ixnenex.hydraquip.fragment.cPausedReasonDialogFragment;
import uk.co.ixnenex.hydraquip.fragment.cPhotoCaptionFragment;
import uk.co.ixnenex.hydraquip.fragment.frmCameraBottomSheetFragment;
import uk.co.ixnenex.hydraquip.fragment.frmRedSchemeDialogFragment;
import uk.co.ixnenex.hydraquip.fragment.frmRespondToJobDialogFragment;
import uk.co.ixnenex.hydraquip.fragment.frmSelectionMessageDialogFragment;
import uk.co.ixnenex.hydraquip.fragment.frmTimePickerDialog;
import uk.co.ixnenex.hydraquip.processclasses.cAlarmReceiver;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cAsyncJobImageUploader;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eImageType;
import uk.co.ixnenex.hydraquip.processclasses.eJobStatusTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eJobTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.pJobImageUploaderDelegate;
import uk.co.ixnenex.hydraquip.webservice.cCreateAdvisoryQuote;
import uk.co.ixnenex.hydraquip.webservice.cServerTime;
import uk.co.ixnenex.hydraquip.webservice.cSetJobStatus;
import uk.co.ixnenex.hydraquip.webservice.cStoreRiskAssessment;
import uk.co.ixnenex.hydraquip.webservice.cUploadJobImage;
import uk.co.ixnenex.sdk.image.cImage;

/**
 * The job screen: the current job (already in cApplicationData) in three tabs, risk assessment,
 * overview and close job. The overview's main button walks the job through its statuses: respond
 * (accept, accept and travel, accept and arrive, reject), start travel with an ETA, arrived, and on an
 * active job the risk assessment, which activates it (through the oil-spill assessment when its
 * switch is on), then its parts in the basket. Each step goes to the server through cJobItem, and
 * the tabs are reloaded from the database after it. On an active job the action bar's camera takes photos
 * (camera or gallery, then annotation and a caption), which upload at once, and videos, which go to
 * the job-videos screen to upload.
 */
public class FrmJobDetailsActivity extends aFrmTrackingActivity
        implements frmRespondToJobDialogFragment.iRespondToJobDialogListener,
        frmRedSchemeDialogFragment.iRedSchemeDialogListener,
        frmSelectionMessageDialogFragment.iSelectionMessageDialogListener,
        cJobDetailsFragment.iJobDetailsDialogListerner,
        cDatePickerFragment.iDatePickedListener,
        frmTimePickerDialog.iTimePickerDialogListener,
        cPhotoCaptionFragment.iPhotoCaptionDialogListener,
        frmCameraBottomSheetFragment.iCameraBottomSheetListener,
        pJobImageUploaderDelegate,
        ActionBar.TabListener {

    private static final String TAG = "FrmJobDetailsActivity";

    /**
     * Supplies only the action bar title; the job itself is read from cApplicationData.
     */
    public static final String kEXTRA_JOB_NUMBER = "JobNumber";
    /**
     * When true on a fresh start, the ETA picker opens as soon as the screen is built.
     */
    public static final String kEXTRA_SHOW_ETA_REMINDER = "ShowETAReminder";

    /**
     * Action codes for StartBackgroundTask, matched in BackgroundTaskDoWork and
     * BackgroundTaskResult. LoadJobDetails matches no branch in either method, so it only reloads
     * and refreshes.
     */
    private static final int kBKG_Action_LoadJobDetails = 0;
    private static final int kBKG_Action_AcceptJob = 10;
    private static final int kBKG_Action_RejectJob = 15;
    private static final int kBKG_Action_UpdateETA = 20;
    private static final int kBKG_Action_Arrived = 30;
    private static final int kBKG_Action_RiskAssessment = 40;
    private static final int kBKG_Action_UpdateEstimate = 50;
    private static final int kBKG_Action_PauseJob = 60;
    private static final int kBKG_Action_ClearingSoon = 70;
    private static final int kBKG_Action_AdvisoryQuote = 80;
    private static final int kBKG_Action_DeletePhoto = 90;
    private static final int kBKG_Action_EditPhotoCaption = 100;
    private static final int kBKG_Action_LoadSelectedImage = 110;
    private static final int kBKG_Action_SaveImage = 120;
    private static final int kBKG_Action_SaveVideo = 130;

    /**
     * Request codes are matched in onActivityResult by value alone, so they must stay distinct
     * from one another. They overlap the kBKG_ codes without harm, because those codes are never
     * compared with a request code.
     */
    private static final int kACTIVITY_BASKET = 100;
    private static final int kACTIVITY_OIL_SPILL = 140;
    private static final int kACTIVITY_IMAGE_ANNOTATION = 130;
    private static final int kACTIVITY_SIGNATURE = 150;
    private static final int kACTIVITY_JOB_REVIEW = 160;
    private static final int kACTIVITY_HOSE_INSPECTION = 110;
    private static final int REQUEST_TAKE_PHOTO = 120;
    private static final int REQUEST_SELECT_PHOTO = 121;
    private static final int REQUEST_TAKE_VIDEO = 122;
    /**
     * Matched in onRequestPermissionsResult to replay the camera option that was waiting.
     */
    private static final int kPERMISSION_CAMERA = 30;

    /**
     * The callbacks choose their branch by these tags. ETA and estimate share the time picker, and
     * a new photo and a new video share the caption dialog.
     */
    private static final String kDIALOG_RESPOND = "RespondToJob";
    private static final String kDIALOG_ETA = "ETADialog";
    private static final String kDIALOG_ESTIMATE = "EstimateDialog";
    private static final String kDIALOG_ACTIVATE = "ActivateJob";
    private static final String kDIALOG_PAUSE = "PauseReason";
    private static final String kDIALOG_RETURN_DATE = "ReturnDateDialog";
    private static final String kDIALOG_JOB_DETAILS = "JobDetails";
    private static final String kDIALOG_PHOTO_CAPTION = "PhotoCaption";
    private static final String kDIALOG_VIDEO_CAPTION = "VideoCaption";
    private static final String kDIALOG_CAMERA = "camera_bottom_sheet";

    private ViewPager moViewPager;
    private cJobDetailsTabsPagerAdapter moPagerAdapter;
    private ActionBar moActionBar;

    /** The respond dialog's button, carried through the accept: travel or arrive follows it. */
    private int mintRespondButton;
    /**
     * Set by PauseReasonDialogResult and read by the PauseJob work, which also copies them into
     * the job details.
     */
    private String mstrPauseReason;
    private Date mdtmPauseReturnDate;
    /** The overview image being deleted or captioned, and its new caption. */
    private String mstrPhotoID;
    private String mstrPhotoCaption;
    /** The camera-sheet option waiting for the camera permission. */
    private int mintCameraOption;
    /**
     * The gallery pick, read by the LoadSelectedImage work.
     */
    private Uri moSelectedImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_job_details);

            // The adapter uses the support fragment manager, the same one mCloseJobFragment and
            // mRefreshTabs search.
            moPagerAdapter = new cJobDetailsTabsPagerAdapter(getSupportFragmentManager());
            moViewPager = findViewById(R.id.jobdetails_viewpager);
            moViewPager.setAdapter(moPagerAdapter);
            // With three pages, a limit of two keeps every page's fragment alive from any
            // position, so the close tab's fragment is normally loaded when its arrow handlers
            // call it.
            moViewPager.setOffscreenPageLimit(2);

            moActionBar = getActionBar();
            // The up control is shown, but onOptionsItemSelected opens the job details on it
            // instead of going back.
            moActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            moActionBar.setTitle(getIntent().getStringExtra(kEXTRA_JOB_NUMBER));
            moActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            // Tab positions are used directly as page positions, so the array's order must match
            // the adapter's pages.
            for (String strTab : getResources().getStringArray(R.array.frmjobdetails_tabs)) {
                moActionBar.addTab(moActionBar.newTab().setText(strTab).setTabListener(this));
            }
            // Keeps the tabs in step with swipes; onTabSelected does the reverse.
            moViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int intPosition) {
                    moActionBar.setSelectedNavigationItem(intPosition);
                }
            });
            // Setting the page fires onPageSelected, which selects the overview tab too.
            moViewPager.setCurrentItem(cJobDetailsTabsPagerAdapter.kTab_JobOverview);

            // The null check keeps a recreated activity from opening a second ETA picker.
            if (savedInstanceState == null && getIntent().getBooleanExtra(kEXTRA_SHOW_ETA_REMINDER, false)) {
                mShowTimePicker(frmTimePickerDialog.kDialog_eta, R.string.frmjoboverview_entereta, kDIALOG_ETA);
            }
        } catch (Exception e) {
            // Setup failures are logged and swallowed, so the activity stays open.
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreate", this, e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu oMenu) {
        getMenuInflater().inflate(R.menu.frm_jobdetails, oMenu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem oItem) {
        if (oItem.getItemId() == android.R.id.home) {
            // The title opens the job's details over the tabs.
            cJobDetailsFragment.newInstance(0).show(getSupportFragmentManager(), kDIALOG_JOB_DETAILS);
            return true;
        } else if (oItem.getItemId() == R.id.action_takephoto) {
            // mShowCameraSheet does nothing unless the job is active.
            mShowCameraSheet();
            return true;
        }
        return super.onOptionsItemSelected(oItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // The basket reloads only on RESULT_OK; the hose inspection reloads whatever result it
            // returns.
            if ((requestCode == kACTIVITY_BASKET && resultCode == RESULT_OK) || requestCode == kACTIVITY_HOSE_INSPECTION) {
                LoadCurrentJobDetailsInBackground();
            } else if (requestCode == kACTIVITY_OIL_SPILL && resultCode == RESULT_OK) {
                // An unsafe spill has paused the job: the home screen takes over.
                if (data != null && data.getBooleanExtra("showcallcontroller_home", false)) {
                    // The oil-spill screen's data is passed on unchanged to this screen's caller.
                    setResult(RESULT_OK, data);
                    finish();
                    return;
                }
                // Otherwise the oil-spill screen has sent the answers, so the reload picks up the
                // activated job, and the mandatory estimate follows as it does after a plain risk
                // assessment.
                LoadCurrentJobDetailsInBackground();
                mShowTimePicker(frmTimePickerDialog.kDialog_estimate_mandatory, R.string.frmjobdetails_estimate, kDIALOG_ESTIMATE);
            } else if (resultCode == RESULT_OK && requestCode == REQUEST_TAKE_PHOTO) {
                // The camera has written the temp job photo through EXTRA_OUTPUT, and the
                // annotation screen edits that same file.
                mShowImageAnnotationScreen();
            } else if (resultCode == RESULT_OK && requestCode == REQUEST_SELECT_PHOTO && data != null && data.getData() != null) {
                // the picked image is copied to the temp photo, then annotated as a camera photo is
                moSelectedImageUri = data.getData();
                // The decode runs as a task; its result step opens the annotation screen.
                StartBackgroundTask(kBKG_Action_LoadSelectedImage);
            } else if (resultCode == RESULT_OK && requestCode == kACTIVITY_IMAGE_ANNOTATION) {
                // A null video URI makes this a photo caption, and mShowNewCaptionDialog clears
                // mstrPhotoID, so the result saves a new image rather than editing one.
                mShowNewCaptionDialog(kDIALOG_PHOTO_CAPTION, null);
            } else if (resultCode == RESULT_OK && requestCode == kACTIVITY_SIGNATURE) {
                // The customer's signature is followed by the review, whose result is handled in
                // the next branch.
                startActivityForResult(new Intent(this, FrmJobReviewActivity.class), kACTIVITY_JOB_REVIEW);
            } else if (resultCode == RESULT_OK && requestCode == kACTIVITY_JOB_REVIEW) {
                if (data != null && data.getBooleanExtra(FrmJobReviewActivity.kINTENT_REQUIRED_PHOTO_MISSING, false)) {
                    // the server wants a photo that the job lacks: the job is active again for it, and
                    // the engineer takes it, or renames one on the overview
                    LoadCurrentJobDetailsInBackground();
                    moViewPager.setCurrentItem(cJobDetailsTabsPagerAdapter.kTab_JobOverview);
                    if (!data.getBooleanExtra(FrmJobReviewActivity.kINTENT_REQUIRED_PHOTO_MISSING_RENAME, false)) {
                        mShowCameraSheet();
                    }
                } else {
                    // submitted: the home screen takes over
                    setResult(RESULT_OK);
                    finish();
                }
            } else if (resultCode == RESULT_OK && requestCode == REQUEST_TAKE_VIDEO) {
                // The caption dialog previews the temp video through its file URI.
                mShowNewCaptionDialog(kDIALOG_VIDEO_CAPTION, Uri.fromFile(mTempFile(eImageType.VIDEO)).toString());
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onActivityResult", this, e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request gives empty grantResults. A denial does nothing, so the user must
        // pick the option again.
        if (requestCode == kPERMISSION_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            OnCameraBottomSheetDismiss(mintCameraOption);
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration that StartImageUpload makes when it is given this activity as
        // its delegate.
        cAsyncJobImageUploader.sharedAsyncAssetLoader().UnRegisterFromImageUploaderDelegate();
        super.onDestroy();
    }

    //region Members used by the tabs and dialogs

    /** Reloads the current job and its details from the database, then refreshes the tabs. */
    public void LoadCurrentJobDetailsInBackground() {
        // Runs the LoadJobDetails action, which only reloads from the database and refreshes the
        // tabs.
        StartBackgroundTask(kBKG_Action_LoadJobDetails);
    }

    /** The pause dialog's Done: the job is paused with the reason and the expected return date. */
    public void PauseReasonDialogResult(String strReason, Date dtmReturnDate) {
        // Both fields are set before the task starts, because the PauseJob work reads them and not
        // the dialog.
        mstrPauseReason = strReason;
        mdtmPauseReturnDate = dtmReturnDate;
        StartBackgroundTask(kBKG_Action_PauseJob);
    }

    @Override
    public void JobDetailsDialogShowSelectionMessage() {
        ShowSelectionMessage();
    }

    //endregion

    //region XML onClick handlers of the overview

    /** The overview's main button; its text, and so its step, follows the job's status. */
    public void btnCloseJob_Click(View oView) {
        try {
            cJobItem oJob = cApplicationData.sharedApplicationData(this).getCurrentJob();
            cJobDetailsItem oJobDetails = cApplicationData.sharedApplicationData(this).getCurrentJobDetails();
            // Statuses outside the listed cases fall to default, so the button does nothing for
            // them.
            switch (oJob.getStatus()) {
                case ESTIMATE_NEW_JOB:
                case OPEN_ASSIGNED:
                case AWAITING_COLLECT_AWAITING_DISPATCH:
                    new frmRespondToJobDialogFragment().show(getFragmentManager(), kDIALOG_RESPOND);
                    break;
                case APP_ACCEPTED:
                    mShowTimePicker(frmTimePickerDialog.kDialog_eta, R.string.frmjoboverview_entereta, kDIALOG_ETA);
                    break;
                case APP_IN_TRANSIT:
                // A paused job resumes through the same StartJob call as an arrival, and so
                // reaches the activate dialog again.
                case APP_PAUSED:
                    StartBackgroundTask(kBKG_Action_Arrived);
                    break;
                case APP_ACTIVE:
                    // Boolean.TRUE.equals treats a null RiskSubmitted as not submitted.
                    if (!Boolean.TRUE.equals(oJobDetails.RiskSubmitted)) {
                        mShowActivateDialog();
                    } else if (!oJobDetails.IsPartsAdded && (oJobDetails.getJobType() == eJobTypeEnumerator.SERVICE_JOB
                            || oJobDetails.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE
                            || oJobDetails.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE)) {
                        lytProducts_Click(oView);
                    } else if (oJobDetails.getJobType() == eJobTypeEnumerator.INSPECTION_JOB
                            && (oJobDetails.HoseInspections == null || oJobDetails.HoseInspections.isEmpty())) {
                        lytHoseInspection_Click(oView);
                    } else {
                        // Every step is done, so the engineer moves to the close tab.
                        moViewPager.setCurrentItem(cJobDetailsTabsPagerAdapter.kTab_CloseJob);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "btnCloseJob_Click", this, e);
        }
    }

    /** The respond dialog's reject button, which the dialog itself doesn't handle. */
    public void btnRejectJob_Click(View oView) {
        // The respond dialog was shown on the platform fragment manager, so it is looked up there;
        // the support manager would not find it.
        DialogFragment oRespondDialog = (DialogFragment) getFragmentManager().findFragmentByTag(kDIALOG_RESPOND);
        if (oRespondDialog != null) {
            oRespondDialog.dismiss();
        }
        // The reject is sent whether or not the dialog was still found.
        StartBackgroundTask(kBKG_Action_RejectJob);
    }

    /** The overview's parts row opens the basket while the job is active. */
    public void lytProducts_Click(View oView) {
        cJobItem oJob = cApplicationData.sharedApplicationData(this).getCurrentJob();
        cJobDetailsItem oJobDetails = cApplicationData.sharedApplicationData(this).getCurrentJobDetails();
        // Inspection jobs never open the basket, and the row does nothing on a job that isn't
        // active.
        if (oJob.getStatus() == eJobStatusTypeEnumerator.APP_ACTIVE && oJobDetails.getJobType() != eJobTypeEnumerator.INSPECTION_JOB) {
            startActivityForResult(new Intent(this, FrmBasketActivity.class), kACTIVITY_BASKET);
        }
    }

    /** The overview's hose-inspection row opens the inspections while an inspection job is active. */
    public void lytHoseInspection_Click(View oView) {
        cJobItem oJob = cApplicationData.sharedApplicationData(this).getCurrentJob();
        cJobDetailsItem oJobDetails = cApplicationData.sharedApplicationData(this).getCurrentJobDetails();
        if (oJob.getStatus() == eJobStatusTypeEnumerator.APP_ACTIVE && oJobDetails.getJobType() == eJobTypeEnumerator.INSPECTION_JOB) {
            startActivityForResult(new Intent(this, FrmHoseInspectionActivity.class), kACTIVITY_HOSE_INSPECTION);
        }
    }

    public void btnPauseInTransit_Click(View oView) {
        // Both pause buttons open this dialog; its Done returns through PauseReasonDialogResult,
        // and its date picker reports through onDateSet.
        cPausedReasonDialogFragment.newInstance().show(getSupportFragmentManager(), kDIALOG_PAUSE);
    }

    /** The close tab's pause button. */
    public void btnPauseJob_Click(View oView) {
        btnPauseInTransit_Click(oView);
    }

    public void btnClearingSoon_Click(View oView) {
        // Sends the clearing-soon flag as true; the result step only refreshes and shows any
        // message.
        StartBackgroundTask(kBKG_Action_ClearingSoon);
    }

    public void btnAdvisoryQuote_Click(View oView) {
        // The work sets a message in both outcomes, so a toast shows either the new quote's number
        // or the server's error.
        StartBackgroundTask(kBKG_Action_AdvisoryQuote);
    }

    public void btnETA_Click(View oView) {
        // Another ETA can be entered at any time; a confirmed one also replaces the reminder
        // alarm.
        mShowTimePicker(frmTimePickerDialog.kDialog_eta, R.string.frmjoboverview_entereta, kDIALOG_ETA);
    }

    public void btnEstDuration_Click(View oView) {
        // The optional estimate; after activation the mandatory type is used instead.
        mShowTimePicker(frmTimePickerDialog.kDialog_estimate, R.string.frmjobdetails_estimate, kDIALOG_ESTIMATE);
    }

    /** An overview image shown full screen. */
    public void btnFullscreenImage_Click(View oView) {
        // The view's tag holds the image's Number, and the image's type chooses the folder of its
        // path.
        cJobImageItem oImage = mGetImage(oView.getTag().toString());
        if (oImage != null) {
            Intent oIntent = new Intent(this, FrmFullScreenActivity.class);
            oIntent.putExtra("imagepath", cUser.GetJobImagePathForType(oImage.JobNumber, oImage.ImgFilename, eImageType.getByEnumID(oImage.JATYPE)));
            startActivity(oIntent);
        }
    }

    /** The close tab's signature button: the customer signs, then the job is reviewed and submitted. */
    public void btnSubmitSignature_Click(View oView) {
        startActivityForResult(new Intent(this, FrmEnterSignatureActivity.class), kACTIVITY_SIGNATURE);
    }

    /** The close tab's labour arrows, which its fragment steps. */
    public void btnLabourLeftArrow_Click(View oView) {
        // mCloseJobFragment throws IllegalStateException when the close tab's fragment is not
        // among the loaded fragments.
        mCloseJobFragment().btnLabor_LeftArrow_click();
    }

    public void btnLabourRightArrow_Click(View oView) {
        mCloseJobFragment().btnLabor_RightArrow_click();
    }

    public void btnNightLabourLeftArrow_Click(View oView) {
        mCloseJobFragment().btnNightLabour_LeftArrow_click();
    }

    public void btnNightLabourRightArrow_Click(View oView) {
        mCloseJobFragment().btnNightLabour_RightArrow_click();
    }

    /** The close tab's checklist switches, which its fragment keeps in the job details. */
    public void chkOperationPro_Click(View oView) {
        mCloseJobFragment().chkOperationPro_click(oView);
    }

    /** The Risk tab's Submit (Resubmit once sent) takes the activation's way with its answers. */
    public void btnSubmitRisk_Click(View oView) {
        mSubmitRiskAssessment();
    }

    public void btnJobVideos_Click(View oView) {
        startActivity(new Intent(this, FrmJobVideoDetailsActivity.class));
    }

    /** An overview image's delete button, on an active job. */
    public void btnCancelImage_Click(View oView) {
        if (cApplicationData.sharedApplicationData(this).getCurrentJob().getStatus() == eJobStatusTypeEnumerator.APP_ACTIVE) {
            // The tag holds the image's Number, which the DeletePhoto work looks up again.
            mstrPhotoID = oView.getTag().toString();
            StartBackgroundTask(kBKG_Action_DeletePhoto);
        }
    }

    /** An overview image's caption button, on an active job: the caption dialog edits it. */
    public void btnImageCaption_Click(View oView) {
        cJobImageItem oImage = mGetImage(oView.getTag().toString());
        if (oImage != null && cApplicationData.sharedApplicationData(this).getCurrentJob().getStatus() == eJobStatusTypeEnumerator.APP_ACTIVE) {
            // Setting mstrPhotoID makes getPhotoTaken show this image's own file in the dialog.
            mstrPhotoID = oImage.Number;
            cPhotoCaptionFragment oCaption = new cPhotoCaptionFragment();
            Bundle oArgs = new Bundle();
            oArgs.putString(cPhotoCaptionFragment.kARG_DEFAULT_TEXT, oImage.Caption);
            // The image ID comes back in OnDialogDismiss, where it chooses the caption edit over a
            // new save.
            oArgs.putString(cPhotoCaptionFragment.kARG_IMAGE_ID, oImage.Number);
            oCaption.setArguments(oArgs);
            oCaption.show(getFragmentManager(), kDIALOG_PHOTO_CAPTION);
        }
    }

    //endregion

    //region Dialog results

    /** A new photo or video is saved with its caption; an image ID means an image's caption is edited. */
    @Override
    public void OnDialogDismiss(String strTag, String strCaption, String strImageID) {
        // The caption is stored before the branch, since all three tasks read it. For example, tag
        // PhotoCaption with image ID "7" edits that image, an empty ID saves a new photo, and tag
        // VideoCaption saves a new video. Any other tag starts nothing.
        mstrPhotoCaption = strCaption;
        if (kDIALOG_PHOTO_CAPTION.equals(strTag) && !TextUtils.isEmpty(strImageID)) {
            mstrPhotoID = strImageID;
            StartBackgroundTask(kBKG_Action_EditPhotoCaption);
        } else if (kDIALOG_PHOTO_CAPTION.equals(strTag)) {
            StartBackgroundTask(kBKG_Action_SaveImage);
        } else if (kDIALOG_VIDEO_CAPTION.equals(strTag)) {
            StartBackgroundTask(kBKG_Action_SaveVideo);
        }
    }

    /** The image whose caption is being edited, or else the new photo, for the caption dialog. */
    @Override
    public Bitmap getPhotoTaken() {
        // After mShowNewCaptionDialog the ID is null, no image matches, and the temp photo is
        // shown.
        cJobImageItem oImage = mGetImage(mstrPhotoID);
        File oFile = oImage == null ? mTempFile(eImageType.JOB)
                : cUser.GetJobImageForType(oImage.JobNumber, oImage.ImgFilename, eImageType.getByEnumID(oImage.JATYPE));
        // File.length is 0 for a missing or empty file, so nothing is decoded and the dialog gets
        // null.
        return oFile.length() > 0 ? cImage.DecodeFileForDisplay(oFile, this, true) : null;
    }

    @Override
    public void OnCameraBottomSheetDismiss(int intViewId) {
        try {
            // The gallery needs no camera permission, so it is checked before the permission.
            if (intViewId == R.id.camera_btmsheet_choose_photo) {
                Intent oPick = new Intent(Intent.ACTION_PICK);
                oPick.setType("image/*");
                startActivityForResult(oPick, REQUEST_SELECT_PHOTO);
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // The option is kept so onRequestPermissionsResult can call this method again with
                // it once the permission is granted.
                mintCameraOption = intViewId;
                RequestPermission(new String[]{Manifest.permission.CAMERA}, kPERMISSION_CAMERA);
            } else if (intViewId == R.id.camera_btmsheet_take_photo) {
                // The photo and the video each go to their own temp file, which the result branch
                // in onActivityResult reads.
                mDispatchCaptureIntent(MediaStore.ACTION_IMAGE_CAPTURE, mTempFile(eImageType.JOB), REQUEST_TAKE_PHOTO);
            } else if (intViewId == R.id.camera_btmsheet_take_video) {
                mDispatchCaptureIntent(MediaStore.ACTION_VIDEO_CAPTURE, mTempFile(eImageType.VIDEO), REQUEST_TAKE_VIDEO);
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "OnCameraBottomSheetDismiss", this, e);
        }
    }

    @Override
    public void OnRespondToJobDialogDismiss(int intButtonId) {
        // Every button that reaches this callback sends an accept; the stored button decides in
        // BackgroundTaskResult what follows. Reject comes through btnRejectJob_Click instead.
        mintRespondButton = intButtonId;
        StartBackgroundTask(kBKG_Action_AcceptJob);
    }

    /** The ETA or the estimated duration, as HH:mm. */
    @Override
    public void OnDialogDismiss(boolean blnConfirmed, String strHour, String strMinutes, String strTag) {
        if (!blnConfirmed) {
            // A cancelled picker leaves the ETA or estimate unchanged and sends nothing.
            return;
        }
        cJobItem oJob = cApplicationData.sharedApplicationData(this).getCurrentJob();
        if (kDIALOG_ETA.equals(strTag)) {
            // For example, "14" and "05" give "14:05", and the reminder is set for 14:05:00 today.
            oJob.ETA = strHour + ":" + strMinutes;
            // The alarm is armed before the server update, so it stays armed even when that update
            // fails.
            mSetETAReminder(Integer.parseInt(strHour), Integer.parseInt(strMinutes));
            StartBackgroundTask(kBKG_Action_UpdateETA);
        } else if (kDIALOG_ESTIMATE.equals(strTag)) {
            oJob.EstimateDuration = strHour + ":" + strMinutes;
            StartBackgroundTask(kBKG_Action_UpdateEstimate);
        }
    }

    /** The activate dialog (red scheme) and the selection message. */
    @Override
    public void OnDialogDismiss(boolean blnPositive, String strTag) {
        // A negative answer, or the selection message's dismissal, does nothing.
        if (blnPositive && kDIALOG_ACTIVATE.equals(strTag)) {
            mSubmitRiskAssessment();
        }
    }

    /** With the oil-spill risk on, the oil-spill assessment sends the answers; otherwise they are sent here. */
    private void mSubmitRiskAssessment() {
        cJobDetailsItem oJobDetails = cApplicationData.sharedApplicationData(this).getCurrentJobDetails();
        // A null OilSpill counts as off.
        if (Boolean.TRUE.equals(oJobDetails.OilSpill)) {
            startActivityForResult(new Intent(this, FrmOilSpillRiskAssessmentActivity.class), kACTIVITY_OIL_SPILL);
        } else {
            StartBackgroundTask(kBKG_Action_RiskAssessment);
        }
    }

    /** The pause dialog's return date comes here, as the date picker reports to the activity. */
    @Override
    public void onDateSet(String strTag, Date oDate) {
        // Other tags are dropped, and so is the date when the pause dialog is no longer shown,
        // since instanceof is false for null.
        Fragment oPauseDialog = getSupportFragmentManager().findFragmentByTag(kDIALOG_PAUSE);
        if (kDIALOG_RETURN_DATE.equals(strTag) && oPauseDialog instanceof cPausedReasonDialogFragment) {
            ((cPausedReasonDialogFragment) oPauseDialog).onDateSet(strTag, oDate);
        }
    }

    @Override
    public void ImageCountInProgress(String strJobNumber, String strImageId, int intRemaining) {
    }

    /** The overview shows each sent image as uploaded. */
    @Override
    public void ImageUploadCompleted(String strJobNumber, boolean blnSuccess) {
        // runOnUiThread moves the reload onto the UI thread whichever thread calls back.
        // blnSuccess is not read, so a failed upload reloads as well.
        runOnUiThread(this::LoadCurrentJobDetailsInBackground);
    }

    @Override
    public void ImageUploadError(String strJobNumber, String strImageId, String strErrorMessage) {
        // Shows the uploader's error message.
        runOnUiThread(() -> cApplicationData.ShowToast(this, strErrorMessage));
    }

    @Override
    public void onTabSelected(ActionBar.Tab oTab, FragmentTransaction oTransaction) {
        if (moViewPager != null) {
            // The page follows the tab; onPageSelected keeps the tab following the page.
            moViewPager.setCurrentItem(oTab.getPosition());
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab oTab, FragmentTransaction oTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab oTab, FragmentTransaction oTransaction) {
    }

    //endregion

    //region Background work

    @Override
    protected void ShowActivityIndicatorAndLockUI(int intAction, boolean blnLock) {
        // Only shows or hides the indicator; the action code is not used here. A layout without
        // the view is skipped.
        LinearLayout oActivityIndicator = findViewById(R.id.activity_indicator);
        if (oActivityIndicator != null) {
            oActivityIndicator.setVisibility(blnLock ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected boolean BackgroundTaskDoWork(int intAction) {
        try {
            // The application context reaches the same shared data as the activity.
            cApplicationData oAppData = cApplicationData.sharedApplicationData(getApplicationContext());
            cJobItem oJob = oAppData.getCurrentJob();
            cJobDetailsItem oJobDetails = oAppData.getCurrentJobDetails();
            // Starts true, so actions with no call to check, such as LoadJobDetails and
            // DeletePhoto, succeed unless an exception is thrown.
            boolean blnSuccess = true;

            if (intAction == kBKG_Action_AcceptJob) {
                blnSuccess = oJob.AcceptJob(oJob.Number, this);
            } else if (intAction == kBKG_Action_RejectJob) {
                blnSuccess = oJob.RejectJob(oJob.Number, this);
            } else if (intAction == kBKG_Action_UpdateETA) {
                blnSuccess = oJob.UpdateETA(this);
            } else if (intAction == kBKG_Action_Arrived) {
                // An arrival, or the resume of a paused job, is sent as StartJob.
                blnSuccess = oJob.StartJob(oJob.Number, this);
            } else if (intAction == kBKG_Action_UpdateEstimate) {
                blnSuccess = oJob.UpdateJobEstimate(this);
            } else if (intAction == kBKG_Action_ClearingSoon) {
                blnSuccess = oJob.ClearingSoon(oJob.Number, true, this);
            } else if (intAction == kBKG_Action_RiskAssessment) {
                cStoreRiskAssessment oRisk = new cStoreRiskAssessment();
                blnSuccess = oRisk.Send(cUser.getRepID(this), oJobDetails, this);
                if (blnSuccess) {
                    // RiskSubmitted is saved only after the server accepts the answers, and
                    // btnCloseJob_Click tests it to skip the activate dialog.
                    oJobDetails.RiskSubmitted = true;
                    oJobDetails.saveToDatabase(getContentResolver());
                } else {
                    oJob.ErrorMessage = "Failed to submit Risk assessment";
                }
            } else if (intAction == kBKG_Action_PauseJob) {
                cSetJobStatus oSetStatus = new cSetJobStatus();
                // The pause carries the reason, the return date and the server's current time.
                blnSuccess = oSetStatus.Send(oJob.Number, eJobStatusTypeEnumerator.APP_PAUSED.getEnumID(),
                        mstrPauseReason, mdtmPauseReturnDate, cServerTime.Now(this), this);
                if (blnSuccess) {
                    // The local status and pause details change only after the server accepts
                    // them.
                    oJob.setStatus(eJobStatusTypeEnumerator.APP_PAUSED);
                    oJob.SaveToDatabase(getContentResolver());
                    oJobDetails.PauseReason = mstrPauseReason;
                    oJobDetails.ExpectedReturn = mdtmPauseReturnDate;
                    oJobDetails.saveToDatabase(getContentResolver());
                } else {
                    oJob.ErrorMessage = oSetStatus.Error();
                }
            } else if (intAction == kBKG_Action_DeletePhoto) {
                cJobImageItem oImage = mGetImage(mstrPhotoID);
                // The image is only marked deleted in the database; this branch makes no server
                // call.
                oImage.ImgDeleted = true;
                oImage.saveToDatabase(getContentResolver());
            } else if (intAction == kBKG_Action_EditPhotoCaption) {
                // only an uploaded image has a caption on the server
                cJobImageItem oImage = mGetImage(mstrPhotoID);
                // A null or non-positive JAID counts as having no server record. For example, an
                // uploaded image with JAID 0 fails with the not-uploaded message.
                if (oImage.ImgUploaded && oImage.JAID != null && oImage.JAID > 0) {
                    cUploadJobImage oCaption = new cUploadJobImage();
                    blnSuccess = oCaption.SendCaption(oJob.Number, oImage.JATYPE, mstrPhotoCaption, this, cUser.getRepID(this), String.valueOf(oImage.JAID));
                    if (blnSuccess) {
                        oImage.Caption = mstrPhotoCaption;
                        oImage.saveToDatabase(getContentResolver());
                    } else {
                        oJob.ErrorMessage = "Update Caption Failed. " + oCaption.Error();
                    }
                } else {
                    blnSuccess = false;
                    oJob.ErrorMessage = "Image not uploaded. Cannot edit caption";
                }
            } else if (intAction == kBKG_Action_LoadSelectedImage) {
                // The picked image is decoded and saved over the temp job photo, which the
                // annotation screen then opens.
                Bitmap oBitmap = cApplicationData.decodeSampledBitmapFromResource(moSelectedImageUri, this);
                blnSuccess = oBitmap != null;
                if (blnSuccess) {
                    cImage.SaveImage(oBitmap, mTempFile(eImageType.JOB));
                } else {
                    oJob.ErrorMessage = "Failed to load selected image";
                }
            } else if (intAction == kBKG_Action_SaveImage || intAction == kBKG_Action_SaveVideo) {
                // the temp file takes the new record's name, so the next photo or video can use the temp name
                eImageType eType = intAction == kBKG_Action_SaveVideo ? eImageType.VIDEO : eImageType.JOB;
                cJobImageItem oImage = new cJobImageItem();
                oImage.JobNumber = oJob.Number;
                // A new primary key and a fresh file name make each save a separate record.
                oImage.Number = oImage.GetNextPrimaryKey(getContentResolver());
                oImage.ImgFilename = eType == eImageType.VIDEO ? oImage.GetNewVideoName() : oImage.GetNewImageName();
                oImage.ImgDeleted = false;
                oImage.Caption = mstrPhotoCaption;
                oImage.JATYPE = eType.getEnumID();
                File oFile = mTempFile(eType);
                // The length check rejects an empty temp file, such as the one created before a
                // cancelled capture. A failed rename also fails the save, and no record is
                // written.
                blnSuccess = oFile.length() > 0 && oFile.renameTo(cUser.GetJobImageForType(oJob.Number, oImage.ImgFilename, eType));
                if (blnSuccess) {
                    oImage.saveToDatabase(getContentResolver());
                } else {
                    oJob.ErrorMessage = "Unable to save image/create image record";
                }
            } else if (intAction == kBKG_Action_AdvisoryQuote) {
                cCreateAdvisoryQuote oQuote = new cCreateAdvisoryQuote();
                blnSuccess = oQuote.Send(this, oJob.Number);
                oJob.ErrorMessage = blnSuccess ? getString(R.string.frmjobdetails_advisoryquote_created, oQuote.AdvisoryWorkNumber) : oQuote.Error();
            }

            // The tabs show what the database now holds.
            String strJobNumber = oJob.Number;
            String strMessage = oJob.ErrorMessage;
            oJob = new cJobItem();
            oJob.LoadFromDatabase(strJobNumber, getContentResolver());
            oJob.ErrorMessage = strMessage;
            oAppData.setCurrentJob(oJob);
            oJobDetails = new cJobDetailsItem();
            oJobDetails.loadFromDatabase(strJobNumber, getContentResolver());
            oAppData.setCurrentJobDetails(oJobDetails);
            return blnSuccess;
        } catch (Exception e) {
            // On an exception the reload is skipped, so the shared job and details stay as they
            // were.
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "BackgroundTaskDoWork", e);
            return false;
        }
    }

    @Override
    protected void BackgroundTaskResult(int intAction, boolean blnSuccess) {
        try {
            // A refresh saves the tabs' job details, which would mark a new photo not uploaded
            // again while it uploads: the upload's end refreshes them.
            if (intAction != kBKG_Action_SaveImage) {
                mRefreshTabs();
            }
            // This is the job object from the reload, carrying any error message; the message is
            // shown once and then cleared.
            cJobItem oJob = cApplicationData.sharedApplicationData(this).getCurrentJob();
            if (!TextUtils.isEmpty(oJob.ErrorMessage)) {
                cApplicationData.ShowToast(this, oJob.ErrorMessage);
                oJob.ErrorMessage = null;
            }
            if (!blnSuccess) {
                // A failed step stops the chain, and the engineer repeats it from the button.
                return;
            }
            if (intAction == kBKG_Action_AcceptJob) {
                // Accept and travel asks for the ETA; accept and arrive arrives straight away.
                if (mintRespondButton == R.id.dialog_btnAcceptTravel) {
                    mShowTimePicker(frmTimePickerDialog.kDialog_eta, R.string.frmjoboverview_entereta, kDIALOG_ETA);
                } else if (mintRespondButton == R.id.dialog_btnAcceptArrive) {
                    StartBackgroundTask(kBKG_Action_Arrived);
                }
            } else if (intAction == kBKG_Action_Arrived) {
                // On site: the risk assessment comes first, and its completion activates the job.
                moViewPager.setCurrentItem(cJobDetailsTabsPagerAdapter.kTab_RiskAssessment);
                // Shown after every arrival; its positive answer submits the risk assessment.
                mShowActivateDialog();
            } else if (intAction == kBKG_Action_RiskAssessment) {
                // After activation the estimate is the mandatory picker type.
                mShowTimePicker(frmTimePickerDialog.kDialog_estimate_mandatory, R.string.frmjobdetails_estimate, kDIALOG_ESTIMATE);
            } else if (intAction == kBKG_Action_LoadSelectedImage) {
                mShowImageAnnotationScreen();
            } else if (intAction == kBKG_Action_SaveImage) {
                // The upload starts only after the image record is saved; its completion reloads
                // the tabs through ImageUploadCompleted.
                cAsyncJobImageUploader.sharedAsyncAssetLoader().StartImageUpload(getApplicationContext(),
                        cApplicationData.sharedApplicationData(this).getCurrentJob().Number, this);
            } else if (intAction == kBKG_Action_SaveVideo) {
                // Videos are not uploaded here; the videos screen takes over.
                btnJobVideos_Click(null);
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "BackgroundTaskResult", e);
        }
    }

    //endregion

    //region Helpers

    private cJobImageItem mGetImage(String strImageID) {
        // A linear search by Number over the current details' images. It returns null when nothing
        // matches, including for a null ID.
        for (cJobImageItem oImage : cApplicationData.sharedApplicationData(this).getCurrentJobDetails().Images) {
            if (oImage.Number.equals(strImageID)) {
                return oImage;
            }
        }
        return null;
    }

    /** The action bar's camera, on an active job: a photo from the camera or the gallery, or a video. */
    private void mShowCameraSheet() {
        // On any other status the camera button does nothing.
        if (cApplicationData.sharedApplicationData(this).getCurrentJob().getStatus() == eJobStatusTypeEnumerator.APP_ACTIVE) {
            frmCameraBottomSheetFragment.getInstance().show(getSupportFragmentManager(), kDIALOG_CAMERA);
        }
    }

    /** The job's temp photo or video, where the camera, the gallery or the annotation leaves it. */
    private File mTempFile(eImageType eType) {
        cJobDetailsItem oJobDetails = cApplicationData.sharedApplicationData(this).getCurrentJobDetails();
        // The path is built from the current details' job number and their temp image or temp
        // video name.
        return cUser.GetJobImageForType(oJobDetails.Number,
                eType == eImageType.VIDEO ? oJobDetails.GetTempVideoName() : oJobDetails.GetTempImageName(), eType);
    }

    /** The camera app writes the photo or video to the file, through the app's FileProvider. */
    private void mDispatchCaptureIntent(String strAction, File oFile, int intRequestCode) throws Exception {
        Intent oCapture = new Intent(strAction);
        // With no app to handle the capture, a toast is shown and no file is created.
        if (oCapture.resolveActivity(getPackageManager()) == null) {
            cApplicationData.ShowToast(this, R.string.frmjoboverview_takephoto_no_activity);
            return;
        }
        // The file is created empty before the camera runs; after a cancel it stays empty and the
        // save's length check rejects it.
        oFile.createNewFile();
        // The authority must match the FileProvider that the app declares, or getUriForFile
        // throws.
        oCapture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "uk.co.ixnenex.hydraquip.provider", oFile));
        // Lets the camera app write to the content URI.
        oCapture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(oCapture, intRequestCode);
    }

    private void mShowImageAnnotationScreen() {
        Intent oIntent = new Intent(this, FrmImageAnnotationActivity.class);
        // The annotation screen reads and writes the temp photo by its absolute path.
        oIntent.putExtra(FrmImageAnnotationActivity.kINTENT_IMAGE_FILE_PATH, mTempFile(eImageType.JOB).getAbsolutePath());
        startActivityForResult(oIntent, kACTIVITY_IMAGE_ANNOTATION);
    }

    /** The caption of a new photo, or of a new video, which the dialog shows from its URI. */
    private void mShowNewCaptionDialog(String strTag, String strVideoUri) {
        // Clearing the ID makes getPhotoTaken and OnDialogDismiss treat the caption as belonging
        // to a new item.
        mstrPhotoID = null;
        cPhotoCaptionFragment oCaption = cPhotoCaptionFragment.newInstance(false);
        // The URI is null for a photo.
        oCaption.getArguments().putString(cPhotoCaptionFragment.kARG_VIDEO_URI, strVideoUri);
        oCaption.show(getFragmentManager(), strTag);
    }

    private FrmCloseJobFragment mCloseJobFragment() {
        for (Fragment oFragment : getSupportFragmentManager().getFragments()) {
            if (oFragment instanceof FrmCloseJobFragment) {
                return (FrmCloseJobFragment) oFragment;
            }
        }
        // Thrown when no fragment of the close tab is loaded; the labour and checklist handlers
        // don't catch it.
        throw new IllegalStateException("The close tab is not loaded");
    }

    private void mRefreshTabs() {
        // Each of the three tabs is rebuilt from the shared job and details, one position at a
        // time.
        moPagerAdapter.NotifyDataSetChanged(getSupportFragmentManager(), cJobDetailsTabsPagerAdapter.kTab_RiskAssessment);
        moPagerAdapter.NotifyDataSetChanged(getSupportFragmentManager(), cJobDetailsTabsPagerAdapter.kTab_JobOverview);
        moPagerAdapter.NotifyDataSetChanged(getSupportFragmentManager(), cJobDetailsTabsPagerAdapter.kTab_CloseJob);
    }

    /** Arms the ETA reminder (cAlarmReceiver) for the ETA, today; a new ETA replaces it. */
    private void mSetETAReminder(int intHour, int intMinute) {
        // The reminder is always for today. For example, an ETA of 08:30 entered at 10:00 gives a
        // trigger time already past, which AlarmManager fires at once.
        Calendar oETA = Calendar.getInstance();
        oETA.set(Calendar.HOUR_OF_DAY, intHour);
        oETA.set(Calendar.MINUTE, intMinute);
        oETA.set(Calendar.SECOND, 0);
        // The same request code and intent give the same PendingIntent, so set replaces the
        // earlier alarm rather than adding one.
        PendingIntent oReminder = PendingIntent.getBroadcast(this, 0, new Intent(this, cAlarmReceiver.class),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, oETA.getTimeInMillis(), oReminder);
    }

    private void mShowTimePicker(int intType, int intTitle, String strTag) {
        // The type chooses between the ETA, the optional estimate and the mandatory estimate, and
        // the tag comes back to OnDialogDismiss to choose its branch.
        frmTimePickerDialog.newInstance(intType, getString(intTitle)).show(getSupportFragmentManager(), strTag);
    }

    /** Asks for the completed risk assessment, which activates the job. */
    private void mShowActivateDialog() {
        Bundle oArgs = new Bundle();
        oArgs.putString(frmRedSchemeDialogFragment.kDialog_Title, getString(R.string.frmjobdetails_activate_title));
        oArgs.putString(frmRedSchemeDialogFragment.kDialog_Message, getString(R.string.frmjobdetails_activate_message));
        oArgs.putString(frmRedSchemeDialogFragment.kDialog_PositiveTitle, getString(R.string.frmredschemedialog_activate));
        oArgs.putString(frmRedSchemeDialogFragment.kDialog_NegativeTitle, getString(R.string.frmX_cancel));
        frmRedSchemeDialogFragment oDialog = new frmRedSchemeDialogFragment();
        oDialog.setArguments(oArgs);
        // Shown on the platform fragment manager. A positive answer reaches OnDialogDismiss with
        // this tag, which submits the risk assessment.
        oDialog.show(getFragmentManager(), kDIALOG_ACTIVATE);
    }

    //endregion
}
