package uk.co.ixnenex.hydraquip;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.Date;

import uk.co.ixnenex.hydraquip.adapters.cJobDetailsTabsPagerAdapter;
import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobImageItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobItem;
import uk.co.ixnenex.hydraquip.fragment.cDatePickerFragment;
import uk.co.ixnenex.hydraquip.fragment.cJobDetailsFragment;
import uk.co.ixnenex.hydraquip.fragment.cPausedReasonDialogFragment;
import uk.co.ixnenex.hydraquip.fragment.cPhotoCaptionFragment;
import uk.co.ixnenex.hydraquip.fragment.frmRedSchemeDialogFragment;
import uk.co.ixnenex.hydraquip.fragment.frmRespondToJobDialogFragment;
import uk.co.ixnenex.hydraquip.fragment.frmSelectionMessageDialogFragment;
import uk.co.ixnenex.hydraquip.fragment.frmTimePickerDialog;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eImageType;
import uk.co.ixnenex.hydraquip.processclasses.eJobStatusTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eJobTypeEnumerator;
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
 * the tabs are reloaded from the database after it.
 */
public class FrmJobDetailsActivity extends aFrmTrackingActivity
        implements frmRespondToJobDialogFragment.iRespondToJobDialogListener,
        frmRedSchemeDialogFragment.iRedSchemeDialogListener,
        frmSelectionMessageDialogFragment.iSelectionMessageDialogListener,
        cJobDetailsFragment.iJobDetailsDialogListerner,
        cDatePickerFragment.iDatePickedListener,
        frmTimePickerDialog.iTimePickerDialogListener,
        cPhotoCaptionFragment.iPhotoCaptionDialogListener,
        ActionBar.TabListener {

    private static final String TAG = "FrmJobDetailsActivity";

    public static final String kEXTRA_JOB_NUMBER = "JobNumber";
    public static final String kEXTRA_SHOW_ETA_REMINDER = "ShowETAReminder";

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

    private static final int kACTIVITY_BASKET = 100;
    private static final int kACTIVITY_OIL_SPILL = 140;

    private static final String kDIALOG_RESPOND = "RespondToJob";
    private static final String kDIALOG_ETA = "ETADialog";
    private static final String kDIALOG_ESTIMATE = "EstimateDialog";
    private static final String kDIALOG_ACTIVATE = "ActivateJob";
    private static final String kDIALOG_PAUSE = "PauseReason";
    private static final String kDIALOG_RETURN_DATE = "ReturnDateDialog";
    private static final String kDIALOG_JOB_DETAILS = "JobDetails";
    private static final String kDIALOG_PHOTO_CAPTION = "PhotoCaption";

    private ViewPager moViewPager;
    private cJobDetailsTabsPagerAdapter moPagerAdapter;
    private ActionBar moActionBar;

    /** The respond dialog's button, carried through the accept: travel or arrive follows it. */
    private int mintRespondButton;
    private String mstrPauseReason;
    private Date mdtmPauseReturnDate;
    /** The overview image being deleted or captioned, and its new caption. */
    private String mstrPhotoID;
    private String mstrPhotoCaption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_job_details);

            moPagerAdapter = new cJobDetailsTabsPagerAdapter(getSupportFragmentManager());
            moViewPager = findViewById(R.id.jobdetails_viewpager);
            moViewPager.setAdapter(moPagerAdapter);
            moViewPager.setOffscreenPageLimit(2);

            moActionBar = getActionBar();
            moActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            moActionBar.setTitle(getIntent().getStringExtra(kEXTRA_JOB_NUMBER));
            moActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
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
            moViewPager.setCurrentItem(cJobDetailsTabsPagerAdapter.kTab_JobOverview);

            if (savedInstanceState == null && getIntent().getBooleanExtra(kEXTRA_SHOW_ETA_REMINDER, false)) {
                mShowTimePicker(frmTimePickerDialog.kDialog_eta, R.string.frmjoboverview_entereta, kDIALOG_ETA);
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreate", this, e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem oItem) {
        if (oItem.getItemId() == android.R.id.home) {
            // The title opens the job's details over the tabs.
            cJobDetailsFragment.newInstance(0).show(getSupportFragmentManager(), kDIALOG_JOB_DETAILS);
            return true;
        }
        return super.onOptionsItemSelected(oItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == kACTIVITY_BASKET && resultCode == RESULT_OK) {
                LoadCurrentJobDetailsInBackground();
            } else if (requestCode == kACTIVITY_OIL_SPILL && resultCode == RESULT_OK) {
                // An unsafe spill has paused the job: the home screen takes over.
                if (data != null && data.getBooleanExtra("showcallcontroller_home", false)) {
                    setResult(RESULT_OK, data);
                    finish();
                    return;
                }
                LoadCurrentJobDetailsInBackground();
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onActivityResult", this, e);
        }
    }

    //region Members used by the tabs and dialogs

    /** Reloads the current job and its details from the database, then refreshes the tabs. */
    public void LoadCurrentJobDetailsInBackground() {
        StartBackgroundTask(kBKG_Action_LoadJobDetails);
    }

    /** The pause dialog's Done: the job is paused with the reason and the expected return date. */
    public void PauseReasonDialogResult(String strReason, Date dtmReturnDate) {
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
                case APP_PAUSED:
                    StartBackgroundTask(kBKG_Action_Arrived);
                    break;
                case APP_ACTIVE:
                    if (!Boolean.TRUE.equals(oJobDetails.RiskSubmitted)) {
                        mShowActivateDialog();
                    } else if (!oJobDetails.IsPartsAdded && (oJobDetails.getJobType() == eJobTypeEnumerator.SERVICE_JOB
                            || oJobDetails.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE
                            || oJobDetails.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE)) {
                        lytProducts_Click(oView);
                    } else {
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
        DialogFragment oRespondDialog = (DialogFragment) getFragmentManager().findFragmentByTag(kDIALOG_RESPOND);
        if (oRespondDialog != null) {
            oRespondDialog.dismiss();
        }
        StartBackgroundTask(kBKG_Action_RejectJob);
    }

    /** The overview's parts row opens the basket while the job is active. */
    public void lytProducts_Click(View oView) {
        cJobItem oJob = cApplicationData.sharedApplicationData(this).getCurrentJob();
        cJobDetailsItem oJobDetails = cApplicationData.sharedApplicationData(this).getCurrentJobDetails();
        if (oJob.getStatus() == eJobStatusTypeEnumerator.APP_ACTIVE && oJobDetails.getJobType() != eJobTypeEnumerator.INSPECTION_JOB) {
            startActivityForResult(new Intent(this, FrmBasketActivity.class), kACTIVITY_BASKET);
        }
    }

    public void btnPauseInTransit_Click(View oView) {
        cPausedReasonDialogFragment.newInstance().show(getSupportFragmentManager(), kDIALOG_PAUSE);
    }

    /** The close tab's pause button. */
    public void btnPauseJob_Click(View oView) {
        btnPauseInTransit_Click(oView);
    }

    public void btnClearingSoon_Click(View oView) {
        StartBackgroundTask(kBKG_Action_ClearingSoon);
    }

    public void btnAdvisoryQuote_Click(View oView) {
        StartBackgroundTask(kBKG_Action_AdvisoryQuote);
    }

    public void btnETA_Click(View oView) {
        mShowTimePicker(frmTimePickerDialog.kDialog_eta, R.string.frmjoboverview_entereta, kDIALOG_ETA);
    }

    public void btnEstDuration_Click(View oView) {
        mShowTimePicker(frmTimePickerDialog.kDialog_estimate, R.string.frmjobdetails_estimate, kDIALOG_ESTIMATE);
    }

    /** An overview image shown full screen. */
    public void btnFullscreenImage_Click(View oView) {
        cJobImageItem oImage = mGetImage(oView.getTag().toString());
        if (oImage != null) {
            Intent oIntent = new Intent(this, FrmFullScreenActivity.class);
            oIntent.putExtra("imagepath", cUser.GetJobImagePathForType(oImage.JobNumber, oImage.ImgFilename, eImageType.getByEnumID(oImage.JATYPE)));
            startActivity(oIntent);
        }
    }

    /** An overview image's delete button, on an active job. */
    public void btnCancelImage_Click(View oView) {
        if (cApplicationData.sharedApplicationData(this).getCurrentJob().getStatus() == eJobStatusTypeEnumerator.APP_ACTIVE) {
            mstrPhotoID = oView.getTag().toString();
            StartBackgroundTask(kBKG_Action_DeletePhoto);
        }
    }

    /** An overview image's caption button, on an active job: the caption dialog edits it. */
    public void btnImageCaption_Click(View oView) {
        cJobImageItem oImage = mGetImage(oView.getTag().toString());
        if (oImage != null && cApplicationData.sharedApplicationData(this).getCurrentJob().getStatus() == eJobStatusTypeEnumerator.APP_ACTIVE) {
            mstrPhotoID = oImage.Number;
            cPhotoCaptionFragment oCaption = new cPhotoCaptionFragment();
            Bundle oArgs = new Bundle();
            oArgs.putString(cPhotoCaptionFragment.kARG_DEFAULT_TEXT, oImage.Caption);
            oArgs.putString(cPhotoCaptionFragment.kARG_IMAGE_ID, oImage.Number);
            oCaption.setArguments(oArgs);
            oCaption.show(getFragmentManager(), kDIALOG_PHOTO_CAPTION);
        }
    }

    //endregion

    //region Dialog results

    @Override
    public void OnDialogDismiss(String strTag, String strCaption, String strImageID) {
        if (kDIALOG_PHOTO_CAPTION.equals(strTag) && !TextUtils.isEmpty(strImageID)) {
            mstrPhotoID = strImageID;
            mstrPhotoCaption = strCaption;
            StartBackgroundTask(kBKG_Action_EditPhotoCaption);
        }
    }

    /** The image whose caption is being edited, for the caption dialog. */
    @Override
    public Bitmap getPhotoTaken() {
        cJobImageItem oImage = mGetImage(mstrPhotoID);
        return oImage == null ? null : cImage.DecodeFileForDisplay(
                cUser.GetJobImageForType(oImage.JobNumber, oImage.ImgFilename, eImageType.getByEnumID(oImage.JATYPE)), this, true);
    }

    @Override
    public void OnRespondToJobDialogDismiss(int intButtonId) {
        mintRespondButton = intButtonId;
        StartBackgroundTask(kBKG_Action_AcceptJob);
    }

    /** The ETA or the estimated duration, as HH:mm. */
    @Override
    public void OnDialogDismiss(boolean blnConfirmed, String strHour, String strMinutes, String strTag) {
        if (!blnConfirmed) {
            return;
        }
        cJobItem oJob = cApplicationData.sharedApplicationData(this).getCurrentJob();
        if (kDIALOG_ETA.equals(strTag)) {
            oJob.ETA = strHour + ":" + strMinutes;
            StartBackgroundTask(kBKG_Action_UpdateETA);
        } else if (kDIALOG_ESTIMATE.equals(strTag)) {
            oJob.EstimateDuration = strHour + ":" + strMinutes;
            StartBackgroundTask(kBKG_Action_UpdateEstimate);
        }
    }

    /** The activate dialog (red scheme) and the selection message. */
    @Override
    public void OnDialogDismiss(boolean blnPositive, String strTag) {
        if (blnPositive && kDIALOG_ACTIVATE.equals(strTag)) {
            cJobDetailsItem oJobDetails = cApplicationData.sharedApplicationData(this).getCurrentJobDetails();
            if (Boolean.TRUE.equals(oJobDetails.OilSpill)) {
                startActivityForResult(new Intent(this, FrmOilSpillRiskAssessmentActivity.class), kACTIVITY_OIL_SPILL);
            } else {
                StartBackgroundTask(kBKG_Action_RiskAssessment);
            }
        }
    }

    /** The pause dialog's return date comes here, as the date picker reports to the activity. */
    @Override
    public void onDateSet(String strTag, Date oDate) {
        Fragment oPauseDialog = getSupportFragmentManager().findFragmentByTag(kDIALOG_PAUSE);
        if (kDIALOG_RETURN_DATE.equals(strTag) && oPauseDialog instanceof cPausedReasonDialogFragment) {
            ((cPausedReasonDialogFragment) oPauseDialog).onDateSet(strTag, oDate);
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab oTab, FragmentTransaction oTransaction) {
        if (moViewPager != null) {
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
        LinearLayout oActivityIndicator = findViewById(R.id.activity_indicator);
        if (oActivityIndicator != null) {
            oActivityIndicator.setVisibility(blnLock ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected boolean BackgroundTaskDoWork(int intAction) {
        try {
            cApplicationData oAppData = cApplicationData.sharedApplicationData(getApplicationContext());
            cJobItem oJob = oAppData.getCurrentJob();
            cJobDetailsItem oJobDetails = oAppData.getCurrentJobDetails();
            boolean blnSuccess = true;

            if (intAction == kBKG_Action_AcceptJob) {
                blnSuccess = oJob.AcceptJob(oJob.Number, this);
            } else if (intAction == kBKG_Action_RejectJob) {
                blnSuccess = oJob.RejectJob(oJob.Number, this);
            } else if (intAction == kBKG_Action_UpdateETA) {
                blnSuccess = oJob.UpdateETA(this);
            } else if (intAction == kBKG_Action_Arrived) {
                blnSuccess = oJob.StartJob(oJob.Number, this);
            } else if (intAction == kBKG_Action_UpdateEstimate) {
                blnSuccess = oJob.UpdateJobEstimate(this);
            } else if (intAction == kBKG_Action_ClearingSoon) {
                blnSuccess = oJob.ClearingSoon(oJob.Number, true, this);
            } else if (intAction == kBKG_Action_RiskAssessment) {
                cStoreRiskAssessment oRisk = new cStoreRiskAssessment();
                blnSuccess = oRisk.Send(cUser.getRepID(this), oJobDetails, this);
                if (blnSuccess) {
                    oJobDetails.RiskSubmitted = true;
                    oJobDetails.saveToDatabase(getContentResolver());
                } else {
                    oJob.ErrorMessage = "Failed to submit Risk assessment";
                }
            } else if (intAction == kBKG_Action_PauseJob) {
                cSetJobStatus oSetStatus = new cSetJobStatus();
                blnSuccess = oSetStatus.Send(oJob.Number, eJobStatusTypeEnumerator.APP_PAUSED.getEnumID(),
                        mstrPauseReason, mdtmPauseReturnDate, cServerTime.Now(this), this);
                if (blnSuccess) {
                    oJob.setStatus(eJobStatusTypeEnumerator.APP_PAUSED);
                    oJob.SaveToDatabase(getContentResolver());
                } else {
                    oJob.ErrorMessage = oSetStatus.Error();
                }
            } else if (intAction == kBKG_Action_DeletePhoto) {
                cJobImageItem oImage = mGetImage(mstrPhotoID);
                oImage.ImgDeleted = true;
                oImage.saveToDatabase(getContentResolver());
            } else if (intAction == kBKG_Action_EditPhotoCaption) {
                // only an uploaded image has a caption on the server
                cJobImageItem oImage = mGetImage(mstrPhotoID);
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
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "BackgroundTaskDoWork", e);
            return false;
        }
    }

    @Override
    protected void BackgroundTaskResult(int intAction, boolean blnSuccess) {
        try {
            mRefreshTabs();
            cJobItem oJob = cApplicationData.sharedApplicationData(this).getCurrentJob();
            if (!TextUtils.isEmpty(oJob.ErrorMessage)) {
                cApplicationData.ShowToast(this, oJob.ErrorMessage);
                oJob.ErrorMessage = null;
            }
            if (!blnSuccess) {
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
                mShowActivateDialog();
            } else if (intAction == kBKG_Action_RiskAssessment) {
                mShowTimePicker(frmTimePickerDialog.kDialog_estimate_mandatory, R.string.frmjobdetails_estimate, kDIALOG_ESTIMATE);
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "BackgroundTaskResult", e);
        }
    }

    //endregion

    //region Helpers

    private cJobImageItem mGetImage(String strImageID) {
        for (cJobImageItem oImage : cApplicationData.sharedApplicationData(this).getCurrentJobDetails().Images) {
            if (oImage.Number.equals(strImageID)) {
                return oImage;
            }
        }
        return null;
    }

    private void mRefreshTabs() {
        moPagerAdapter.NotifyDataSetChanged(getSupportFragmentManager(), cJobDetailsTabsPagerAdapter.kTab_RiskAssessment);
        moPagerAdapter.NotifyDataSetChanged(getSupportFragmentManager(), cJobDetailsTabsPagerAdapter.kTab_JobOverview);
        moPagerAdapter.NotifyDataSetChanged(getSupportFragmentManager(), cJobDetailsTabsPagerAdapter.kTab_CloseJob);
    }

    private void mShowTimePicker(int intType, int intTitle, String strTag) {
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
        oDialog.show(getFragmentManager(), kDIALOG_ACTIVATE);
    }

    //endregion
}
