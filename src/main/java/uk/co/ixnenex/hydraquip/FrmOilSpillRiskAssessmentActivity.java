/*
 * Runs the oil-spill risk assessment screen for the current job held in cApplicationData. The user
 * marks the spill as major or minor and says whether work can proceed, attaches oil-spill photos,
 * and submits. A photo comes from the camera or the gallery into a temporary job image file, then
 * passes through the annotation activity and the caption dialog. It is then renamed, recorded in
 * the local database and queued with the shared cAsyncJobImageUploader, whose delegate callbacks
 * reload the job and redraw the photo grid. Each long step runs as one numbered action through
 * StartBackgroundTask: BackgroundTaskDoWork does the work and BackgroundTaskResult reacts to its
 * success flag. Submitting needs enough photos, all uploaded; when OilSpillSafe is false it also
 * pauses the job, adds labour lines, completes the job on the server and saves it locally before
 * the screen closes with a result.
 */
package uk.co.ixnenex.hydraquip;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.collection.LruCache;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import uk.co.ixnenex.hydraquip.database.cDatabaseManager;
import uk.co.ixnenex.hydraquip.database.cJobImage_Table;
import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobImageItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobItem;
import uk.co.ixnenex.hydraquip.fragment.cPhotoCaptionFragment;
import uk.co.ixnenex.hydraquip.fragment.cSubmitJobProgressFragment;
import uk.co.ixnenex.hydraquip.fragment.frmCameraBottomSheetFragment;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cAsyncJobImageUploader;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eErrorCodeTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eImageType;
import uk.co.ixnenex.hydraquip.processclasses.eJobStatusTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.pJobImageUploaderDelegate;
import uk.co.ixnenex.hydraquip.webservice.cCompleteServiceJob;
import uk.co.ixnenex.hydraquip.webservice.cServerTime;
import uk.co.ixnenex.hydraquip.webservice.cSetJobStatus;
import uk.co.ixnenex.hydraquip.webservice.cStoreRiskAssessment;
import uk.co.ixnenex.hydraquip.webservice.cUploadJobImage;
import uk.co.ixnenex.sdk.api.cAPIHelper;
import uk.co.ixnenex.sdk.image.cImage;

/**
 * Implements three listeners: the uploader delegate, to hear about image uploads; the camera
 * bottom-sheet listener, to learn which capture option was chosen; and the caption dialog
 * listener, to supply the preview bitmap and receive the entered caption.
 */
public class FrmOilSpillRiskAssessmentActivity extends aFrmTrackingActivity
        implements pJobImageUploaderDelegate, frmCameraBottomSheetFragment.iCameraBottomSheetListener, cPhotoCaptionFragment.iPhotoCaptionDialogListener {
    /**
     * Tag used for every exception this screen reports to analytics and for the decode-failure log
     * line.
     */
    private static final String TAG = "OilSpillRiskActvty";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. A camera
     * capture leads on to annotation, and a gallery pick leads to the load-selected-image task.
     */
    private static final int REQUEST_TAKE_PHOTO = 120;
    private static final int REQUEST_SELECT_PHOTO = 121;


    /**
     * Action ids given to StartBackgroundTask. The same id comes back to
     * ShowActivityIndicatorAndLockUI, BackgroundTaskDoWork and BackgroundTaskResult, so each value
     * must stay distinct.
     */
    private static final int kBKG_Action_RiskAssessment = 0;
    private static final int kBKG_Action_SaveImage = 1;
    private static final int kBKG_Action_DeletePhoto = 2;
    private static final int kBKG_Action_EditPhotoCaption = 17;


    private static final int kBKG_Action_LoadSelectedImage = 18;

    /**
     * Fragment tag under which the submit progress dialog is shown and later found again by
     * mShowSubmitProgress.
     */
    public static final String kFragment_SubmitProgress = "SubmitProgress";
    /**
     * Tag of the caption dialog; OnDialogDismiss acts only when the tag it receives equals this
     * one.
     */
    private static final String kDIALOG_PHOTO_CAPTION = "PhotoCaption";

    /**
     * File created for the camera to write into. SaveImage falls back to it when the temp image
     * file is missing or empty, and clears it after each save attempt.
     */
    private File mFile_CameraImage = null;
    /**
     * Request code for the annotation activity; an OK result from it opens the caption dialog.
     */
    private static final int kACTIVITY_IMAGE_ANNOTATION = 130;
    /**
     * Number of oil-spill photos a major spill needs before it can be submitted; a minor spill
     * needs one.
     */
    private static final int kMAX_PHOTOS_REQUIRED = 3;

    /**
     * Thumbnail cache keyed by absolute image path and sized in kilobytes by mInitLruCacheMemory.
     * BitmapWorkerTask fills it and mLoadBitmap reads from it.
     */
    private LruCache<String, Bitmap> mMemoryCache;
    /**
     * Image number chosen by btnCancelImage_Click for the delete task; it is cleared after a
     * successful delete.
     */
    private String mstrDeletePhotoID;
    /**
     * Failure text set by BackgroundTaskDoWork and shown as a toast by BackgroundTaskResult.
     */
    private String ErrorMessage;
    /**
     * Number of the image whose caption is being edited. While it is set, getPhotoTaken previews
     * that stored image instead of the temp file. It is cleared only after a successful caption
     * edit.
     */
    private String mstrEditPhotoCaptionID;
    /**
     * Caption returned by the dialog. Both the save-image task and the edit-caption task read it.
     */
    private String mstrPhotoCaption;
    private ActionBar moActionBar;
    /**
     * Gallery URI kept between onActivityResult and the load-selected-image task that decodes it.
     */
    private Uri moSelectedImageUri = null;
    private boolean mblnShowRiskPhoto;
    /**
     * True while any background action runs; onBackPressed ignores presses until
     * BackgroundTaskResult resets it.
     */
    private boolean mblnSubmitInProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_oil_spill_risk_assessment);

            moActionBar = getActionBar();
            // With home-as-up set, the action-bar home button arrives in onOptionsItemSelected as
            // android.R.id.home.
            moActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);

            // The cache must exist before mSetupUI runs, because mReloadImages reaches
            // getBitmapFromMemCache through mLoadBitmap.
            mInitLruCacheMemory();

            mSetupUI();
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreate", getApplicationContext(), e);
        }
    }


    @Override
    protected void onResume() {
        try {
            super.onResume();

            //register for delegate future status changes
            cAsyncJobImageUploader loader = cAsyncJobImageUploader.sharedAsyncAssetLoader();
            // The loader is registered on every resume and unregistered in onPause, so upload
            // callbacks come to this screen from resume until pause.
            loader.RegisterForImageUploaderDelegate(this);
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "onResume", e);
        }
    }


    @Override
    public void onPause() {
        try {
            super.onPause();

            cAsyncJobImageUploader loader = cAsyncJobImageUploader.sharedAsyncAssetLoader();
            loader.UnRegisterFromImageUploaderDelegate();

        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "onPause", e);
        }
    }

    @Override
    public void onBackPressed() {
        try {

            // A press is swallowed while a background action runs. This also covers the action-bar
            // home button, because onOptionsItemSelected routes through here.
            if (mblnSubmitInProgress)
                return;

            super.onBackPressed();
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "onBackPressed", e);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // A cancelled or failed result leads to no action and leaves any temp file where it
            // is.
            if (resultCode == RESULT_OK) {
                if (requestCode == REQUEST_TAKE_PHOTO) {
                    // The camera wrote into the temp image file through EXTRA_OUTPUT, so the
                    // intent data is not used and the annotation screen opens on that file.
                    mShowImageAnnotationScreen();
                } else if (requestCode == REQUEST_SELECT_PHOTO) {
                    if (data != null) {
                        if (data.getData() != null) {
                            // The URI is kept in a field because the decode happens in the
                            // load-selected-image task, whose success then opens annotation.
                            moSelectedImageUri = data.getData();
                            StartBackgroundTask(kBKG_Action_LoadSelectedImage);
                        }

                    }
                } else if (requestCode == kACTIVITY_IMAGE_ANNOTATION) {
                    // Annotation is done with the temp file, so the caption dialog comes next;
                    // dismissing it starts the save-image task.
                    mShowPhotoCaptionDialog();
                }
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "onActivityResult", e);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            switch (requestCode) {
                case MY_PERMISSIONS_REQUEST_CAMERA: {
                    // The camera request of mDispatchTakePictureIntent. Only the first result
                    // (CAMERA) is checked before the capture is retried.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        mDispatchTakePictureIntent();
                    }
                    break;
                }
                case MY_PERMISSIONS_REQUEST_STORAGE: {
                    if (grantResults.length > 0) {
                        int A = grantResults[0];
                    }
                    break;
                }
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "onRequestPermissionsResult", e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {

            switch (item.getItemId()) {
                // Home goes through onBackPressed so the submit lock applies to it; the call then
                // still reaches super below.
                case android.R.id.home:
                    onBackPressed();
                    break;
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "onOptionsItemSelected", e);
        }

        return super.onOptionsItemSelected(item);
    }

    public void btnAddPhoto_onClick(View v) {
        try {
            // The option picked in the sheet comes back through OnCameraBottomSheetDismiss.
            frmCameraBottomSheetFragment bottomSheetFragment =
                    frmCameraBottomSheetFragment.getInstance(true, true, false);
            bottomSheetFragment.show(getSupportFragmentManager(), "camera_bottom_sheet");

        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "btnAddPhoto_onClick", getApplicationContext(), e);
        }
    }

    public void btnSubmitRisk_onClick(View v) {
        try {

            String strErrors;

            // The photo count is checked first. For example, a major spill with two oil-spill
            // photos stops here with a request for 3.
            strErrors = mValidatePhoto();
            if (!TextUtils.isEmpty(strErrors)) {
                ShowErrorMessage(strErrors, getString(R.string.oil_spill_images));
                return;
            }

            // Any non-empty text stops submission, including the case where uploading has just
            // been started, so the user has to submit again once every image reports uploaded.
            strErrors = mValidatePhotoUploads();
            if (!TextUtils.isEmpty(strErrors)) {
                ShowErrorMessage(strErrors, getString(R.string.oil_spill_images));
                return;
            }

            cApplicationData data = cApplicationData.sharedApplicationData(getApplicationContext());
            // The current job details hold the flags set by the two switches, which save them as
            // they change.
            cJobDetailsItem oJobDetails = data.getCurrentJobDetails();

            // When OilSpillSafe is false, BackgroundTaskDoWork pauses the job, so the user
            // confirms before the task starts; cancel only closes the dialog.
            if (!oJobDetails.OilSpillSafe) {
                String title = "Job will be Paused. Do you want to continue?";
                String posbtnlbl = getString(R.string.frmX_continue);
                String negbtnlbl = getString(R.string.frmX_cancel);

                PrepareAndShowPopOver(title, posbtnlbl, negbtnlbl,
                        (dialog1, which) -> {
                            // Confirming starts the same risk-assessment task that the other
                            // branch starts directly.
                            StartBackgroundTask(kBKG_Action_RiskAssessment);
                        }, (dialog1, which) -> {
                            dialog1.dismiss();
                        },
                        false, this);
            } else {
                //ensure we have an internet connection
                if (!cAPIHelper.HasInternetConnection(this)) {
                    ShowErrorMessage(getString(R.string.frmLogin_NoInternet_Message), getString(R.string.oil_spill_images));
                    return;
                }

                // The connection matters here because the task sends the risk assessment to the
                // server before anything is stored.
                StartBackgroundTask(kBKG_Action_RiskAssessment);
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "btnSubmitRisk_onClick", getApplicationContext(), e);
        }
    }

    public void btnImageCaption_Click(View oView) {
        try {
            cApplicationData data = cApplicationData.sharedApplicationData(this);

            cJobItem oJob = data.getCurrentJob();
            // Captions can be edited only while the job is active. The button tag holds the image
            // Number set by mInflateImage; a caption button with no caption never got a tag, so
            // the null check skips it.
            if (oJob.getStatus() == eJobStatusTypeEnumerator.APP_ACTIVE) {
                Button oBtn = (Button) oView;

                if (oBtn != null && oBtn.getTag() != null) {
                    String strImageId = oBtn.getTag().toString();
                    if (!TextUtils.isEmpty(strImageId)) {
                        cJobDetailsItem oJobDetails = data.getCurrentJobDetails();
                        // Linear search of the current details for the image with that Number; no
                        // match opens nothing.
                        for (cJobImageItem oImg : oJobDetails.Images) {
                            if (strImageId.equals(oImg.Number)) {

                                // Storing the id makes getPhotoTaken preview this stored image.
                                // The image_id argument lets the dialog hand the id back, so
                                // OnDialogDismiss takes the edit path.
                                mstrEditPhotoCaptionID = oImg.Number;
                                cPhotoCaptionFragment myphotoCaption = new cPhotoCaptionFragment();

                                // Pass the current caption and image id as arguments.
                                Bundle args = new Bundle();
                                // The current caption pre-fills the dialog under the default key.
                                args.putString("default", oImg.Caption);
                                args.putString("image_id", oImg.Number);
                                myphotoCaption.setArguments(args);

                                myphotoCaption.show(getFragmentManager(), kDIALOG_PHOTO_CAPTION);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "btnImageCaption_Click", e);
        }
    }

    public void btnCancelImage_Click(View oView) {
        try {
            cApplicationData data = cApplicationData.sharedApplicationData(this);

            cJobItem oJob = data.getCurrentJob();
            if (oJob.getStatus() == eJobStatusTypeEnumerator.APP_ACTIVE) {
                final Button oBtn = (Button) oView;

                // The button tag holds the image Number. A non-empty id starts the delete task,
                // which flags the record deleted and drops it from the job's image list.
                mstrDeletePhotoID = oBtn.getTag().toString();
                if (!TextUtils.isEmpty(mstrDeletePhotoID)) {
                    StartBackgroundTask(kBKG_Action_DeletePhoto);
                }
            }

        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "btnCancelImage_Click", e);
        }
    }

    public void btnFullscreenImage_Click(View oView) {
        try {
            final ImageView oImageView = (ImageView) oView;
            // The preview's tag is the image Number that mInflateImage set.
            String strImageID = oImageView.getTag().toString();
            mShowFullScreenImage(strImageID);

        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "btnFullscreenImage_Click", e);
        }
    }

    @Override
    public void ImageCountInProgress(String strJobNumber, String strImageId, int intRemainingCount) {
        try {

            // Each progress step reloads the job from the database and redraws the grid, so the
            // status icons follow the upload.
            mRefreshJobImageStatus(strJobNumber);

        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "ImageCountInProgress", getApplicationContext(), e);
        }
    }

    @Override
    public void ImageUploadCompleted(String strJobNumber, boolean blnSuccess) {
        try {
            // Completion, whether it succeeded or not, triggers the same reload so the final
            // upload flags are shown.
            mRefreshJobImageStatus(strJobNumber);

        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "ImageUploadCompleted", getApplicationContext(), e);
        }
    }

    @Override
    public void ImageUploadError(String strJobNumber, String strImageId, String strErrorMessage) {
        try {

            // A message is shown in a dialog on the UI thread without a reload. Only an error with
            // no text refreshes the image grid.
            if (!TextUtils.isEmpty(strErrorMessage)) {
                runOnUiThread(() -> {
                    try {
                        ShowErrorMessage(strErrorMessage, "Image Upload Error");
                    } catch (Exception f) {
                        cApplicationData.LogExceptionInGoogleAnalytics(TAG, "ImageUploadError.UIThread", getApplicationContext(), f);
                    }
                });
            } else {
                mRefreshJobImageStatus(strJobNumber);
            }

        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "ImageUploadError", getApplicationContext(), e);
        }
    }

    //region Camera Bottom Sheet Picker

    @Override
    public void OnCameraBottomSheetDismiss(int intResId) {
        try {
            // The id of the option tapped in the sheet selects the camera or the gallery; any
            // other id does nothing.
            switch (intResId) {
                case R.id.camera_btmsheet_take_photo:
                    mDispatchTakePictureIntent();
                    break;
                case R.id.camera_btmsheet_take_video:
                    // The video option throws, and the catch below logs the exception instead of
                    // starting a capture.
                    throw new UnsupportedOperationException("Take Video not support for Oil Spill");
                case R.id.camera_btmsheet_choose_photo:
                    mShowSelectPhotoFromGallery();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "OnCameraBottomSheetDismiss", getApplicationContext(), e);
        }
    }

    //endregion

    //region Photo caption dialog helpers

    @Override
    public Bitmap getPhotoTaken() {
        // Supplies the caption dialog's preview, decoded for display at 320. When a caption edit
        // is pending it uses the stored image; otherwise it uses the temp file from the camera or
        // gallery. It returns null when the file is absent or empty, or on any exception.
        try {
            cApplicationData data = cApplicationData.sharedApplicationData(getApplicationContext());
            cJobDetailsItem oDetails = data.getCurrentJobDetails();
            if (oDetails != null) {

                if (!TextUtils.isEmpty(mstrEditPhotoCaptionID)) {
                    //load the asset from the local DB
                    cJobImage_Table oImg = cJobImageItem.LoadByPKID(mstrEditPhotoCaptionID, getContentResolver());
                    // The record's file name is looked up in the oil-spill folder of the current
                    // job.
                    File oFile = cUser.GetJobImageForType(oDetails.Number, oImg.ImgFilename, eImageType.OIL_SPILL);
                    if (oFile.exists() && oFile.length() > 0) {
                        Bitmap bmpScaled = cImage.DecodeFileForDisplay(oFile, 320, true);
                        return bmpScaled;
                    }
                } else {
                    if (!TextUtils.isEmpty(oDetails.Number)) {
                        File oFile = cUser.GetJobImageForType(oDetails.Number, oDetails.GetTempImageName(), eImageType.OIL_SPILL);
                        if (oFile.exists() && oFile.length() > 0) {
                            Bitmap bmpScaled = cImage.DecodeFileForDisplay(oFile, 320, true);
                            return bmpScaled;
                        }
                    }
                }
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "getPhotoTaken", getApplicationContext(), e);
        }

        return null;
    }

    @Override
    public void OnDialogDismiss(String strTag, String strCaption, String strImageID) {
        try {
            // An empty image id means the dialog came from a new photo, so the temp file is saved
            // as a new image. A non-empty id names the image being recaptioned.
            if (strTag.equals(kDIALOG_PHOTO_CAPTION)) {

                mstrPhotoCaption = strCaption;
                if (TextUtils.isEmpty(strImageID)) {
                    StartBackgroundTask(kBKG_Action_SaveImage);
                } else {
                    //edit caption
                    mstrEditPhotoCaptionID = strImageID;
                    StartBackgroundTask(kBKG_Action_EditPhotoCaption);
                }
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "photocaption.OnDialogDismiss", e);
        }
    }

    /**
     * Builds the screen from the current job details and draws the photo grid; any failure
     * propagates to the catch in onCreate.
     */
    private void mSetupUI() throws Exception {
        cApplicationData applicationData = cApplicationData.sharedApplicationData(getApplicationContext());
        cJobItem oJob = applicationData.getCurrentJob();
        cJobDetailsItem oJobDetails = applicationData.getCurrentJobDetails();

        // The flags are boxed and can be null on fresh details, so they default to false before
        // the unboxing uses below.
        if (oJobDetails.OilSpillMajor == null) {
            oJobDetails.OilSpillMajor = false;
        }
        if (oJobDetails.OilSpillSafe == null) {
            oJobDetails.OilSpillSafe = false;
        }

        TextView oMinorDesc = findViewById(R.id.oil_spill_minor_desc_text);
        oMinorDesc.setVisibility(oJobDetails.OilSpillMajor ? View.GONE : View.VISIBLE);

        Switch oSwitchMajorMinor = findViewById(R.id.oil_spill_major_minor_switch);
        // The stored state is applied before the listener is attached, so this setChecked does not
        // write anything back.
        oSwitchMajorMinor.setChecked(oJobDetails.OilSpillMajor);
        oSwitchMajorMinor.setOnCheckedChangeListener(btnSwitchMajorMinor);

        Switch oSwitchCanProceed = findViewById(R.id.oil_spill_can_proceed_switch);
        oSwitchCanProceed.setChecked(oJobDetails.OilSpillSafe);
        // This listener is attached before the minor-spill override. So setChecked(true) on an
        // unchecked switch fires it, which sets OilSpillSafe and saves, and the check below then
        // finds the flag already true.
        oSwitchCanProceed.setOnCheckedChangeListener(btnSwitchCanProceed);
        if (!oJobDetails.OilSpillMajor) {
            //auto set can proceed to 1 for minor spills
            oSwitchCanProceed.setChecked(true);
            oSwitchCanProceed.setEnabled(false);
            if (!oJobDetails.OilSpillSafe) {
                oJobDetails.OilSpillSafe = true;
                applicationData.SaveJobDetailsInBackground(getApplicationContext());
            }
        } else {
            oSwitchCanProceed.setEnabled(true);
        }

        mReloadImages();
    }

    /**
     * Clears and rebuilds the photo grid from the oil-spill images of the current job details, in
     * rows of three, two or one.
     */
    private void mReloadImages() throws Exception {
        cApplicationData applicationData = cApplicationData.sharedApplicationData(getApplicationContext());
        cJobItem oJob = applicationData.getCurrentJob();
        cJobDetailsItem oJobDetails = applicationData.getCurrentJobDetails();

        LinearLayout layout = findViewById(R.id.oil_spill_images_layout);
        layout.removeAllViews();

        ArrayList<cJobImageItem> oRiskAssessmentImages = mGetOilImages(oJobDetails.Images);
        int intBounderSize = oRiskAssessmentImages.size();
        // With no oil-spill photos the layout is left empty and its visibility is not changed.
        if (intBounderSize > 0) {
            layout.setVisibility(View.VISIBLE);

            // Rows of three are taken from the end of the list, and the remainder from the start.
            // With 5 images the first row holds indices 2 to 4 and the next holds 0 and 1; with 4
            // images, indices 1 to 3 and then index 0.
            while (intBounderSize > 0) {
                int intlayout = 0;
                ArrayList<cJobImageItem> oImages;
                if (intBounderSize >= 3) {
                    oImages = mGetImageArray(oRiskAssessmentImages, intBounderSize - 3, 3);
                    intlayout = R.layout.layout_images_triple;
                    intBounderSize -= 3;
                } else if (intBounderSize == 2) {
                    oImages = mGetImageArray(oRiskAssessmentImages, 0, 2);
                    intlayout = R.layout.layout_images_double;
                    intBounderSize -= 2;
                } else {
                    oImages = mGetImageArray(oRiskAssessmentImages, 0, 1);
                    intlayout = R.layout.layout_images_single;
                    intBounderSize -= 1;
                }

                View imagesLayout = mInflateImage(intlayout, oImages);
                layout.addView(imagesLayout);
            } //end While
        } //end If size > 0
    }

    /**
     * Opens annotation on the temp image file. An absent or empty file shows an error instead, and
     * null details do nothing.
     */
    private void mShowImageAnnotationScreen() throws Exception {
        cApplicationData data = cApplicationData.sharedApplicationData(getApplicationContext());
        cJobDetailsItem oJobDetails = data.getCurrentJobDetails();

        if (oJobDetails != null) {
            File oFile = cUser.GetJobImageForType(oJobDetails.Number, oJobDetails.GetTempImageName(), eImageType.OIL_SPILL);
            if (oFile.exists() && oFile.length() > 0) {
                Intent intent = new Intent(getApplicationContext(), FrmImageAnnotationActivity.class);
                // The annotation activity gets the absolute path of the temp file, and that same
                // file is what SaveImage later reads.
                intent.putExtra("IMAGE_FILE_PATH", oFile.getAbsolutePath());
                startActivityForResult(intent, kACTIVITY_IMAGE_ANNOTATION);
            } else {
                ShowErrorMessage("Image File location missing.", "Error");
            }
        }
    }

    /**
     * Shows a cancelable dialog in the red-scheme layout, with the given title and message and a
     * single OK button that dismisses it.
     */
    public void ShowErrorMessage(String strErrorMessage, String messageTitle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Get the layout inflater
        LayoutInflater inflater = this.getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_redscheme, null);

        TextView oTitle = view.findViewById(R.id.dialog_title);
        oTitle.setText(messageTitle);
        TextView oMessage = view.findViewById(R.id.dialog_message);
        oMessage.setText(strErrorMessage);

        // Add action buttons
        AlertDialog alertDialog = builder.setView(view)
                .setNegativeButton(getString(R.string.frmX_ok), (dialog, id) -> {
                    dialog.dismiss();
                })
                .setCancelable(true)
                .show();
    }

    //region Validate Photo

    private String mValidatePhoto() throws Exception {
        // Returns empty text when there are enough oil-spill photos. Otherwise it returns a
        // message naming the minimum: 3 for a major spill with fewer than 3 photos, 1 for a minor
        // spill with none.
        cApplicationData data = cApplicationData.sharedApplicationData(getApplicationContext());
        cJobDetailsItem oJobDetails = data.getCurrentJobDetails();

        ArrayList<cJobImageItem> oRiskAssessmentImages = mGetOilImages(oJobDetails.Images);
        int intMinImagesRequired = 0;

        if (oJobDetails.OilSpillMajor) {
            if (oRiskAssessmentImages.size() < kMAX_PHOTOS_REQUIRED) {
                intMinImagesRequired = kMAX_PHOTOS_REQUIRED;
            }

        } else {
            if (!(oRiskAssessmentImages.size() > 0)) {
                intMinImagesRequired = 1;
            }
        }

        // Example: a major spill with one photo yields You must take 3 or more photos of the oil
        // spill to proceed.
        String strErrors = "";
        if (intMinImagesRequired > 0) {
            strErrors = "You must take ".concat(String.valueOf(intMinImagesRequired)).concat(" or more photos of the oil spill to proceed");
        }

        return strErrors;
    }

    private String mValidatePhotoUploads() throws Exception {
        // Returns empty text only when no oil-spill image is waiting for upload. Otherwise it
        // reports an upload already in progress, or it starts one and reports whether it began.
        cApplicationData data = cApplicationData.sharedApplicationData(getApplicationContext());
        cJobDetailsItem oJobDetails = data.getCurrentJobDetails();

        List<cJobImageItem> lstImages = oJobDetails.Images
                .stream()
                .filter(x -> x.JATYPE != null && x.JATYPE == eImageType.OIL_SPILL.getEnumID() && !x.ImgUploaded)
                .collect(Collectors.toList());

        // The stream collector does not fix its list type, so the list is copied into an ArrayList
        // only when it is not one already.
        ArrayList<cJobImageItem> RiskImages =
                lstImages instanceof ArrayList<?> ? (ArrayList<cJobImageItem>) lstImages : new ArrayList<>(lstImages);


        String strErrorMessage = "";

        if (RiskImages.size() > 0) {
            //some images need uploading

            cAsyncJobImageUploader oAsyncUploader = cAsyncJobImageUploader.sharedAsyncAssetLoader();
            // A running upload blocks submission without starting a second one.
            if (oAsyncUploader.IsUploadInProgress()) {
                strErrorMessage = "Image Upload In Progress";
            } else {
                //upload images
                boolean blnSuccess = mStartUploadingImagesInBackground();

                // Even a successful start returns text, so submit stays refused until the images
                // report uploaded.
                if (blnSuccess) {
                    strErrorMessage = "Uploading images";
                } else {
                    strErrorMessage = "Unable to upload images";
                }
            }
        }

        return strErrorMessage;
    }

    //endregion

    //region Multiple Upload Images

    private ArrayList<cJobImageItem> mGetOilImages(ArrayList<cJobImageItem> oJobImages) {

        // Keeps only the images whose type id equals the oil-spill type; images with no type are
        // skipped.
        List<cJobImageItem> lstImages = oJobImages
                .stream()
                .filter(x -> x.JATYPE != null && x.JATYPE == eImageType.OIL_SPILL.getEnumID())
                .collect(Collectors.toList());

        return lstImages instanceof ArrayList<?> ? (ArrayList<cJobImageItem>) lstImages : new ArrayList<>(lstImages);
    }

    private void mRefreshJobImageStatus(String strJobNumber) throws Exception {
        // Replaces the shared job details with a fresh copy loaded from the database, where the
        // uploader records its progress, then redraws the grid. runOnUiThread lets the uploader
        // call this from any thread. Null current details or an empty job number skip the reload
        // but still redraw.
        cApplicationData data = cApplicationData.sharedApplicationData(this);
        if ((data.getCurrentJobDetails() != null) && !TextUtils.isEmpty(strJobNumber)) {
            cJobDetailsItem oJob = new cJobDetailsItem();

            oJob.loadFromDatabase(strJobNumber, getContentResolver());

            data.setCurrentJobDetails(oJob);
        }

        runOnUiThread(() -> {
            try {
                mReloadImages();
            } catch (Exception f) {
                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "mRefreshJobImageStatus.UIThread", this, f);
            }
        });
    }

    public boolean mStartUploadingImagesInBackground() throws Exception {
        // Asks the shared uploader to start on the current job's images, with this screen as
        // delegate. Returns false when there is no current job or when the uploader reports it
        // could not start.
        cApplicationData applicationData = cApplicationData.sharedApplicationData(getApplicationContext());
        cJobItem oJob = applicationData.getCurrentJob();

        if (oJob != null) {
            cAsyncJobImageUploader oAsyncUploader = cAsyncJobImageUploader.sharedAsyncAssetLoader();
            boolean blnSuccess = oAsyncUploader.StartImageUpload(getApplicationContext(), oJob.Number, this);
            return blnSuccess;
        }

        return false;
    }

    //endregion

    //region Select a photo from gallery

    private void mShowSelectPhotoFromGallery() {
        // The picked image's URI comes back through onActivityResult with REQUEST_SELECT_PHOTO.
        Intent pickPhoto = new Intent(Intent.ACTION_PICK);
        pickPhoto.setType("image/*");
        startActivityForResult(pickPhoto, REQUEST_SELECT_PHOTO);
    }

    //endregion

    //region Take a photo

    protected boolean mDispatchTakePictureIntent() {


        // Returns true when a capture or a permission request was started, or when an exception
        // was logged. It returns false only when no camera app can handle the intent.
        try {

            //ensure permissions granted
            int intPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

            // Without camera permission, camera and storage are requested together under
            // MY_PERMISSIONS_REQUEST_CAMERA; onRequestPermissionsResult calls this method again
            // once camera is granted.
            if (intPermission != PackageManager.PERMISSION_GRANTED) {
                //get permission
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    // Permission rationale dialog
                    ShowPermissionRequestDialog(R.string.frmX_camera_permission, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked OK button
                            dialog.cancel();
                            RequestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_CAMERA);
                        }
                    });

                } else {
                    // No explanation needed, we can request the permission.
                    RequestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_CAMERA);
                }

                return true;
            }


            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getPackageManager()) == null) {
                //there is no camera app installed
                cApplicationData.ShowToast(this, R.string.frmjoboverview_takephoto_no_activity);
                return false;
            }

            // Create the File where the photo should go
            File photoFile = null;

            cApplicationData data = cApplicationData.sharedApplicationData(getApplicationContext());
            cJobDetailsItem oJobDetails = data.getCurrentJobDetails();

            // The temp image sits in the job's oil-spill folder under GetTempImageName, the same
            // name that getPhotoTaken, mShowImageAnnotationScreen and SaveImage look up.
            File oImagePath = cUser.GetImageTypeFolderForJob(oJobDetails.Number, eImageType.OIL_SPILL);
            photoFile = createImageFile(oImagePath, oJobDetails.GetTempImageName());

            // Kept so SaveImage can still find the capture if the temp-file lookup comes back
            // missing or empty.
            mFile_CameraImage = photoFile;

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // FileProvider gives a content URI so the camera app can write to this private
                // file; the authority string has to match a provider declared for the app.
                Uri uri = FileProvider.getUriForFile(this, "uk.co.ixnenex.hydraquip.provider", photoFile);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // The photo is written to that URI, so onActivityResult works from the file and
                // not from returned data.
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "mDispatchTakePictureIntent", e);
        }

        return true;
    }

    //endregion

    //region Image File Creation

    private File createImageFile(File oPath, String strFileName) throws IOException {
        // The results of mkdirs and createNewFile are not checked, so a file that already has this
        // name is reused and returned as it is.
        oPath.mkdirs();
        File imageFile = new File(oPath, strFileName);
        imageFile.createNewFile();
        return imageFile;
    }

    //endregion

    private void mShowFullScreenImage(String strImageId) throws Exception {
        // Finds the image by Number in the current details; if nothing matches, the path stays
        // empty and nothing opens.
        cApplicationData data = cApplicationData.sharedApplicationData(getApplicationContext());
        String strPath = "";
        for (cJobImageItem Img : data.getCurrentJobDetails().Images) {
            if (strImageId.equals(Img.Number)) {
                strPath = cUser.GetJobImagePathForType(Img.JobNumber,
                        Img.ImgFilename,
                        eImageType.OIL_SPILL);
                break;
            }
        }

        if (!TextUtils.isEmpty(strPath)) {
            Intent intent = new Intent(getApplicationContext(), FrmFullScreenActivity.class);
            intent.putExtra("imagepath", strPath);
            startActivity(intent);
        }
    }

    /**
     * Shown after annotation for a new photo; OnDialogDismiss saves the photo as a new image when
     * the dialog hands back no image id.
     */
    private void mShowPhotoCaptionDialog() {
        cPhotoCaptionFragment photoCaption = cPhotoCaptionFragment.newInstance(true);
        photoCaption.show(getFragmentManager(), kDIALOG_PHOTO_CAPTION);
    }

    /**
     * Moves progress updates from the risk-assessment work onto the UI thread, where fragment
     * calls belong.
     */
    private void mUpdateProgress(final boolean blnShow, final String strMessage, final int intProgress, final int intMaxProgress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mShowSubmitProgress(blnShow, strMessage, intProgress, intMaxProgress);
            }
        });
    }

    private void mShowSubmitProgress(boolean blnShow, String strMessage, int intProgress, int intMaxProgress) {
        // Pending transactions are run first so that a dialog shown by an earlier call is found by
        // its tag.
        getSupportFragmentManager().executePendingTransactions();
        cSubmitJobProgressFragment fragment = (cSubmitJobProgressFragment) getSupportFragmentManager().findFragmentByTag(kFragment_SubmitProgress);
        // The first call with blnShow true creates the dialog from its arguments. Later
        // calls update the shared bundle in place, then refresh or dismiss the dialog.
        if (fragment == null && !blnShow) {
            return;
        }
        if (fragment == null) {
            cSubmitJobProgressFragment obj = new cSubmitJobProgressFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("SubmitDialogProgress", intProgress);
            bundle.putInt("SubmitDialogMaxProgress", intMaxProgress);
            bundle.putString("SubmitDialogMessage", strMessage);


            obj.setArguments(bundle);
            obj.show(getSupportFragmentManager(), kFragment_SubmitProgress);
        } else {
            Bundle bundle = fragment.getArguments();
            if (bundle != null) {
                bundle.putInt("SubmitDialogProgress", intProgress);
                bundle.putInt("SubmitDialogMaxProgress", intMaxProgress);
                bundle.putString("SubmitDialogMessage", strMessage);
            }
            if (blnShow) {
                fragment.UpdateProgress();
            } else {
                // dismissAllowingStateLoss lets the dialog close even after the activity has saved
                // its state.
                fragment.dismissAllowingStateLoss();
            }
        }
    }

    //region aFrmTrackingActivity Overrides

    @Override
    protected void ShowActivityIndicatorAndLockUI(int intAction, boolean blnLock) {
        // Every action id this screen defines shows the shared activity indicator while locked and
        // hides it when unlocked; other ids leave the indicator alone.
        if (intAction == kBKG_Action_RiskAssessment || intAction == kBKG_Action_SaveImage || intAction == kBKG_Action_DeletePhoto
                || intAction == kBKG_Action_EditPhotoCaption || intAction == kBKG_Action_LoadSelectedImage) {
            try {
                LinearLayout oActivityIndicator = findViewById(R.id.activity_indicator);

                if (blnLock) {
                    oActivityIndicator.setVisibility(View.VISIBLE);
                } else {
                    oActivityIndicator.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "ShowActivityIndicatorAndLockUI", e);
            }
        }
    }

    @Override
    protected boolean BackgroundTaskDoWork(int intAction) {
        // Does the work of the action passed to StartBackgroundTask and returns its success; every
        // failure leaves a message in ErrorMessage for BackgroundTaskResult.
        try {
            // Set first so back stays blocked for the whole task; BackgroundTaskResult clears it.
            mblnSubmitInProgress = true;

            ContentResolver oResolver = getContentResolver();
            cApplicationData data = cApplicationData.sharedApplicationData(getApplicationContext());
            cJobItem oJob = data.getCurrentJob();
            cJobDetailsItem oJobDetails = data.getCurrentJobDetails();

            if (intAction == kBKG_Action_RiskAssessment) {

                cStoreRiskAssessment oRisk = new cStoreRiskAssessment();
                // The risk assessment goes to the server before anything is stored, so a failed
                // send ends the task with no local change.
                boolean blnSuccess = oRisk.Send(cUser.getRepID(this), oJobDetails, this);
                if (!blnSuccess) {
                    ErrorMessage = "Failed to submit Risk assessment";
                    return false;
                }

                //save the details
                oJobDetails.AskForPhoto = true;
                oJobDetails.RiskSubmitted = true;
                oJobDetails.OilSpillSubmitted = true;
                // These flags are saved before any pause step, so they persist even if the pause
                // steps below fail.
                oJobDetails.saveToDatabase(getContentResolver());

                //if they can proceed, just need to save the data
                if (!oJobDetails.OilSpillSafe) {
                    //need to pause the job

                    cJobItem oPausedJob = data.getCurrentJob();

                    //update progress
                    mUpdateProgress(true, "Calculating job details", 1, 3);

                    // The pause reason reads Major oil spill or Minor oil spill.
                    oJobDetails.PauseReason = (oJobDetails.OilSpillMajor ? "Major" : "Minor").concat(" oil spill");

                    //Update job status to paused...
                    oPausedJob.setStatus(eJobStatusTypeEnumerator.APP_PAUSED);

                    //Get number of staff on job
                    String strLabordays = oPausedJob.GetDayLabour(getApplicationContext());
                    int intLabourDays = 0;
                    // The day-labour text is parsed only when it is all digits; otherwise
                    // intLabourDays stays 0 and Labour is not recalculated below.
                    if (TextUtils.isDigitsOnly(strLabordays)) {
                        intLabourDays = Integer.parseInt(strLabordays);
                    }
                    // Negative labour is clamped to zero before it is used.
                    if (oJobDetails.Labour < 0) {
                        oJobDetails.Labour = 0;
                    }

                    //if the duration has't been updated
                    if (!oJobDetails.DurationUpdated) {
                        // Unless DurationUpdated is set, the duration is recomputed in minutes
                        // from the job.
                        oPausedJob.Duration = (int) oPausedJob.GetDurationInMinutes(this);
                    }

                    // A missing or non-positive round-up defaults to 30 minutes, which also keeps
                    // the divisions below away from zero.
                    if (oJobDetails.MOBD_RoundUp == null || oJobDetails.MOBD_RoundUp <= 0) {
                        oJobDetails.MOBD_RoundUp = 30;
                    }

                    //if the Labour has't been updated
                    if (!oJobDetails.LabourUpdated) {
                        if (intLabourDays > 0) {
                            if (oPausedJob.Duration > 60) {
                                // Labour counts round-up units. With Duration 95 and MOBD_RoundUp
                                // 30 it is ceil(95 / 30) = 4. A duration of 60 or less gives 60 /
                                // 30 = 2 by integer division, and a round-up of 45 would give 60 /
                                // 45 = 1.
                                oJobDetails.Labour = (int) Math.ceil(((double) oPausedJob.Duration / oJobDetails.MOBD_RoundUp));
                            } else {
                                oJobDetails.Labour = 60 / oJobDetails.MOBD_RoundUp;
                            }
                        }
                    }

                    //if night-time labour is not set
                    if (!oJobDetails.NightLabourUpdated) {
                        //calculate night time labour if not already set by job start-time or other functions
                        oJobDetails.SetNightLabour(this, oPausedJob);
                    }

                    // Labour multiple in hours
                    double dblLabour = 0.5; // default
                    if (oJobDetails.MOBD_RoundUp > 0) {
                        // Each unit is converted to hours: 30 minutes gives 0.5, so 4 units make a
                        // total of 2.0 hours on the MOBD line.
                        dblLabour = (float) oJobDetails.MOBD_RoundUp / 60.0f;
                    }

                    double dblLabourTotal = 0;
                    if (oJobDetails.Labour > 0) {
                        dblLabourTotal = oJobDetails.Labour * dblLabour;
                    }//if current Labour > 0

                    //push details to labour
                    oJobDetails.CreateAndAddPartToProductList("MOBC", "Callout", oJobDetails.Callout, this);
                    // The labour-related product lines are added to the details before the
                    // complete-job call sends them.
                    oJobDetails.CreateAndAddPartToProductList("MOBD", "Labour", dblLabourTotal, this);
                    oJobDetails.CreateAndAddPartToProductList("MOBCN", "After Hours", oJobDetails.AfterHours, this);
                    oJobDetails.CreateAndAddPartToProductList("DEPOTCALL", "Depot Call", oJobDetails.DepotCall, this);
                    oJobDetails.CreateAndAddPartToProductList("MOBN", "Night Labour", oJobDetails.NightLabour, this);


                    //update progress
                    mUpdateProgress(true, "Uploading job details", 1, 3);

                    cCompleteServiceJob oCompleteJob = new cCompleteServiceJob();
                    // Completing the job on the server sends the paused status together with the
                    // product lines just added.
                    blnSuccess = oCompleteJob.Send(cUser.getRepID(this), oPausedJob, oJobDetails, this);

                    if (!blnSuccess) {
                        //job has not been completed

                        //Set the job to active
                        oPausedJob.Status = eJobStatusTypeEnumerator.APP_ACTIVE.getEnumID();

                        // The status was set back to active just above, and with blnSuccess false
                        // nothing is written locally. The message starts from the service's
                        // ErrorMsg.
                        ErrorMessage = oCompleteJob.ErrorMsg();

                        // For a missing-products error the message is a pipe-separated list of
                        // names. A|B| becomes Please update product basket. followed by A and B on
                        // lines of their own, with empty parts dropped.
                        if (oCompleteJob.ErrorCode() == eErrorCodeTypeEnumerator.LIST_OF_PRODUCTS_NOT_FOUND.getCode()) {
                            if (!TextUtils.isEmpty(ErrorMessage)) {
                                String[] oProducts = ErrorMessage.split("\\|");
                                if (oProducts != null && oProducts.length > 0) {
                                    StringBuilder sbProducts = new StringBuilder();
                                    for (String strName : oProducts) {
                                        if (!TextUtils.isEmpty(strName)) {
                                            sbProducts.append(strName);
                                            sbProducts.append("\n");
                                        }
                                    }

                                    ErrorMessage = "Please update product basket.\n"
                                            + sbProducts.toString();
                                }
                            }
                        }
                        // When no message came back, the service call's general error text is
                        // used.
                        if (TextUtils.isEmpty(ErrorMessage))
                            ErrorMessage = oCompleteJob.Error();

                        blnSuccess = false;
                    } else {
                        //push the job to the paused
                        mUpdateProgress(true, "Setting Job Status as Paused", 2, 3);

                        cSetJobStatus oPut = new cSetJobStatus();
                        // After a successful completion the paused status is also sent with the
                        // server time. Its result is not checked, so success rests on the
                        // completion call.
                        oPut.Send(oPausedJob.Number, oPausedJob.Status, null, null, cServerTime.Now(this), this);
                    }

                    if (blnSuccess) {
                        //update the job
                        SQLiteDatabase db = cDatabaseManager.getInstance(this).openDatabase();
                        // The job and its details are written in one transaction, so an exception
                        // leaves neither half saved.
                        db.beginTransaction();
                        try {
                            oPausedJob.SaveToDatabase(db);
                            oJobDetails.saveToDatabase(db);
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }
                }

                // When OilSpillSafe is true the task reaches here with blnSuccess still true from
                // the risk send, having only saved the flags.
                return blnSuccess;
            } else if (intAction == kBKG_Action_SaveImage) {
                // A job number is needed to locate the temp file; without one the task fails with
                // Job number not found.
                if (!TextUtils.isEmpty(oJobDetails.Number)) {
                    File oFile = cUser.GetJobImageForType(oJobDetails.Number, oJobDetails.GetTempImageName(), eImageType.OIL_SPILL);
                    // An absent or empty temp file falls back to the file recorded when the camera
                    // was launched.
                    if (!oFile.exists() || oFile.length() == 0) {
                        if (mFile_CameraImage != null && mFile_CameraImage.exists()) {
                            oFile = mFile_CameraImage;
                        }
                    }

                    if ((oFile != null) && oFile.exists() && oFile.length() > 0) {
                        cJobImageItem oImage = new cJobImageItem();
                        oImage.JobNumber = oJobDetails.Number;
                        // The record gets the next local primary key and a new file name, and the
                        // temp file is moved to that name under the job's oil-spill images.
                        oImage.Number = oImage.GetNextPrimaryKey(oResolver);
                        oImage.ImgFilename = oImage.GetNewImageName();
                        oImage.ImgDeleted = false;
                        oImage.Caption = mstrPhotoCaption;
                        oImage.JATYPE = eImageType.OIL_SPILL.getEnumID();

                        File oRenamedFile = cUser.GetJobImageForType(oJobDetails.Number, oImage.ImgFilename, eImageType.OIL_SPILL);
                        // A failed rename skips the record and falls through to the generic save
                        // error below.
                        boolean blnSuccess = oFile.renameTo(oRenamedFile);

                        if (blnSuccess) {
                            //scale the image
                            cApplicationData.ScaleImageFile(oRenamedFile.getAbsolutePath(), 320, true);
                            oImage.saveToDatabase(getContentResolver());

                            // Appending to the shared details lets mValidatePhoto count the new
                            // photo before any reload.
                            oJobDetails.Images.add(oImage);
                            mFile_CameraImage = null;
                            return true;
                        }
                    } else {
                        // Only the detailed reason goes to the analytics log; the user sees the
                        // generic message set below.
                        String strErrorMsg;
                        if (oFile == null) {
                            strErrorMsg = "SaveImage Error: File is null";
                        } else if (TextUtils.isEmpty(oFile.getAbsolutePath())) {
                            strErrorMsg = "SaveImage Error: File path missing";
                        } else if (!oFile.exists()) {
                            strErrorMsg = "SaveImage Error: File not found";
                        } else if (oFile.length() <= 0) {
                            strErrorMsg = "SaveImage Error: File is empty " + oFile.getAbsolutePath();
                        } else {
                            strErrorMsg = "SaveImage Error: File unknown error " + oFile.getAbsolutePath();
                        }
                        cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "kBKG_Action_SaveImage", new Exception(strErrorMsg));
                    }
                    // The camera file reference is cleared on every outcome of this branch, so a
                    // later save cannot pick up a file from an earlier capture.
                    mFile_CameraImage = null;
                    ErrorMessage = "Unable to save image/create image record";
                    return false;
                }

                mFile_CameraImage = null;
                ErrorMessage = "Job number not found";
                return false;

            } else if (intAction == kBKG_Action_DeletePhoto) {
                String strImageID = mstrDeletePhotoID;
                // The record is kept in the database but flagged deleted, then taken out of the
                // in-memory list that the grid and validation read.
                for (cJobImageItem Img : oJobDetails.Images) {
                    if (Img.Number.equals(strImageID)) {
                        //found the image in the list
                        Img.ImgDeleted = true;
                        Img.saveToDatabase(oResolver);

                        //delete from the job list
                        oJobDetails.Images.remove(Img);
                        // Returning right after the remove keeps the for-each loop from continuing
                        // over a list that has just changed, which would throw
                        // ConcurrentModificationException.
                        return true;
                    }
                }
                ErrorMessage = "Unable to deleted image/records";
                return false;

            } else if (intAction == kBKG_Action_EditPhotoCaption) {

                // only uploaded images can have their caption edited
                cJobImageItem oImage = new cJobImageItem();
                if (oImage.loadFromDatabase(mstrEditPhotoCaptionID, getContentResolver())) {
                    // Only an uploaded image with a positive server id can be recaptioned. The
                    // caption goes to the server first, and the local record changes only after
                    // that succeeds.
                    if (oImage.ImgUploaded && oImage.JAID != null && oImage.JAID > 0) {
                        //update caption on server
                        cUploadJobImage oImgCaption = new cUploadJobImage();
                        // The server call names the image by its JAID and sends the new caption
                        // along with the image type.
                        boolean blnSuccess = oImgCaption.SendCaption(oJob.Number, oImage.JATYPE, mstrPhotoCaption, this, cUser.getRepID(this), String.valueOf(oImage.JAID));
                        if (!blnSuccess) {
                            ErrorMessage = "Update Caption Failed. ";
                            if (!TextUtils.isEmpty(oImgCaption.Error())) {
                                ErrorMessage = ErrorMessage + oImgCaption.Error();
                            }

                            return false;
                        }

                        //updated on server so update local
                        oImage.Caption = mstrPhotoCaption;
                        oImage.saveToDatabase(getContentResolver());

                        //reload the job
                        oJobDetails.loadFromDatabase(oJob.Number, getContentResolver());
                        // The details reloaded from the database carry the new caption and become
                        // the shared current details.
                        data.setCurrentJobDetails(oJobDetails);

                        return true;
                    } else {
                        ErrorMessage = "Image not uploaded. Cannot edit caption";
                    }
                } else {
                    ErrorMessage = "Unable to load image record";
                }

                return false;
            } else if (intAction == kBKG_Action_LoadSelectedImage) {

                // The selected image is decoded with sampling and saved into the temp image file,
                // which annotation then opens. A null URI or a failed decode ends with an error.
                if (moSelectedImageUri != null) {

                    File photoFile = createImageFile(cUser.GetImageTypeFolderForJob(oJobDetails.Number, eImageType.OIL_SPILL), oJobDetails.GetTempImageName());

                    //load the selected image
                    Bitmap oBitmap = cApplicationData.decodeSampledBitmapFromResource(moSelectedImageUri, this);
                    if (oBitmap != null) {
                        cImage.SaveImage(oBitmap, photoFile);

                        return true;
                    }
                }

                ErrorMessage = "Failed to load selected image";
                return false;
            }
        } catch (Exception e) {
            // Any exception becomes the failure text, and the task falls through to return false.
            ErrorMessage = e.getLocalizedMessage();
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "BackgroundTaskDoWork()", this, e);
        }

        // A failure with no text, including an exception without a message, still gets one naming
        // the action, such as Unknown error. Background action id 18.
        if (TextUtils.isEmpty(ErrorMessage))
            ErrorMessage = "Unknown error. Background action id " + String.valueOf(intAction);

        return false;
    }

    @Override
    protected void BackgroundTaskResult(int intAction, boolean blnSuccess) {
        // Reacts on the screen to the flag returned by BackgroundTaskDoWork for the same action
        // id.
        try {

            // Cleared first so back works again once any action ends.
            mblnSubmitInProgress = false;

            if (blnSuccess) {
                cApplicationData data = cApplicationData.sharedApplicationData(getApplicationContext());
                cJobItem oJob = data.getCurrentJob();
                cJobDetailsItem oJobDetails = data.getCurrentJobDetails();

                switch (intAction) {
                    case kBKG_Action_RiskAssessment:
                        // An active job here means no pause happened. Both cases close the screen
                        // with OK; only the major case adds the showcallcontroller extra.
                        if (oJob.getStatus() == eJobStatusTypeEnumerator.APP_ACTIVE) {

                            if (oJobDetails.OilSpillMajor) {
                                //Launch main screen to get call time data and output
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("showcallcontroller", true);
                                setResult(RESULT_OK, resultIntent);
                                finish();
                            } else {
                                //minor exit this screen
                                setResult(RESULT_OK);
                                finish();
                            }
                        }

                        // A paused job closes the progress dialog and returns
                        // showcallcontroller_home instead.
                        if (oJob.getStatus() == eJobStatusTypeEnumerator.APP_PAUSED) {
                            //update progress
                            mUpdateProgress(false, "", 100, 100);
                            mblnSubmitInProgress = false;

                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("showcallcontroller_home", true);
                            setResult(RESULT_OK, resultIntent);
                            finish();
                        }

                        break;
                    case kBKG_Action_SaveImage:
                        // A new photo starts uploading at once. If the upload cannot start, the
                        // user is told to submit, and submitting starts it through
                        // mValidatePhotoUploads.
                        if (!mStartUploadingImagesInBackground()) {
                            ShowErrorMessage("Unable to start image upload in background. Click Submit to try again.", "Image Upload");
                        }
                        break;
                    case kBKG_Action_DeletePhoto:
                        // The delete and caption ids are cleared only after success, so a failed
                        // action leaves them set.
                        mstrDeletePhotoID = null;
                        break;
                    case kBKG_Action_EditPhotoCaption:
                        mstrEditPhotoCaptionID = null;
                        mstrPhotoCaption = null;
                        cApplicationData.ShowToast(this, R.string.frmjobdetails_image_caption_save_success);
                        break;
                    case kBKG_Action_LoadSelectedImage:
                        // A decoded gallery image continues to annotation, the same step the
                        // camera path takes.
                        mShowImageAnnotationScreen();
                        break;
                }

            } else {
                // Failures are shown as a toast; for the risk assessment the progress dialog is
                // closed first if it was open.
                if (!TextUtils.isEmpty(ErrorMessage)) {
                    if (intAction == kBKG_Action_RiskAssessment) {
                        //update progress
                        mUpdateProgress(false, "", 100, 100);

                        mblnSubmitInProgress = false;
                        cApplicationData.ShowToast(this, ErrorMessage);
                    } else
                        cApplicationData.ShowToast(this, ErrorMessage);
                } else {
                    if (intAction == kBKG_Action_RiskAssessment) {
                        mblnSubmitInProgress = false;
                        cApplicationData.ShowToast(this, "ERROR");
                    } else
                        cApplicationData.ShowToast(this, "ERROR");
                }  //text msg empty
            } //not successful!

        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "BackgroundTaskResult()", this, e);
        }
    }

    //endregion

    //region button change listeners

    private CompoundButton.OnCheckedChangeListener btnSwitchMajorMinor = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
            try {

                // Stores the major flag, shows the minor description only for a minor spill, and
                // saves the details in the background.
                cApplicationData applicationData = cApplicationData.sharedApplicationData(getApplicationContext());
                cJobDetailsItem oJobDetails = applicationData.getCurrentJobDetails();
                oJobDetails.OilSpillMajor = check;

                TextView oMinorDesc = findViewById(R.id.oil_spill_minor_desc_text);
                oMinorDesc.setVisibility(oJobDetails.OilSpillMajor ? View.GONE : View.VISIBLE);

                Switch oSwitchCanProceed = findViewById(R.id.oil_spill_can_proceed_switch);
                // Switching to minor forces can-proceed on and locks the switch, and that
                // setChecked can also fire the can-proceed listener. Switching to major unlocks it
                // without changing OilSpillSafe.
                if (!check) {
                    //auto set can proceed to 1 for minor spills
                    oSwitchCanProceed.setChecked(true);
                    oSwitchCanProceed.setEnabled(false);

                    oJobDetails.OilSpillSafe = true;
                } else {
                    oSwitchCanProceed.setEnabled(true);
                }

                applicationData.SaveJobDetailsInBackground(getApplicationContext());
            } catch (Exception e) {
                cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "btnSwitchMajorMinor", e);
            }
        }


    };
    private CompoundButton.OnCheckedChangeListener btnSwitchCanProceed = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
            try {
                cApplicationData applicationData = cApplicationData.sharedApplicationData(getApplicationContext());
                cJobDetailsItem oJobDetails = applicationData.getCurrentJobDetails();
                // This flag decides at submit time whether the job is paused.
                oJobDetails.OilSpillSafe = check;
                applicationData.SaveJobDetailsInBackground(getApplicationContext());
            } catch (Exception e) {
                cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "btnSwitchCanProceed", e);
            }
        }
    };

    //endregion

    //region cache memory

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // Only the first bitmap stored for a key is kept; a later bitmap for the same path is
        // dropped.
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {

        // A null key returns null without reaching the cache, because LruCache rejects null keys.
        if (key != null)
            return mMemoryCache.get(key);
        else
            return null;
    }

    /**
     * Sizes the thumbnail cache at an eighth of the heap limit, both measured in kilobytes. A 256
     * MB limit gives 262144 KB and a 32768 KB cache.
     */
    private void mInitLruCacheMemory() {
        // Get the Max available memory
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of it for cache
        final int cacheSize = maxMemory / 8;

        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

            //Measure size of cache as a unit of kilobytes
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Entries are weighed in kilobytes to match the cache size. A 1000 by 1000
                // ARGB_8888 bitmap of 4000000 bytes counts as 3906.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Inflates a row layout and fills one slot per image with its bitmap, a hidden cancel button
     * and a status icon. The image Number goes as a tag on the preview and, when a caption exists,
     * on the caption button. A list whose size does not match the layout leaves the row unfilled.
     */
    private View mInflateImage(int intlayout, ArrayList<cJobImageItem> arrImages) {
        // The id being uploaded right now is read once per row, so every slot in the row compares
        // against the same value.
        String strImageUploadingPK = cAsyncJobImageUploader.sharedAsyncAssetLoader().getImageIdInProgress();
        // Inflated without a parent; mReloadImages adds the row to the grid.
        View oView = getLayoutInflater().inflate(intlayout, null);

        switch (intlayout) {
            case R.layout.layout_images_single: {
                if (arrImages.size() == 1) {
                    cJobImageItem oImg = arrImages.get(0);
                    ImageView oImagePreview = oView.findViewById(R.id.image_single);
                    mLoadBitmap(oImagePreview, oImg);

                    Button oCancelImage = oView.findViewById(R.id.image_single_cancel);
                    // Delete buttons are hidden in every slot on this screen.
                    oCancelImage.setVisibility(View.GONE);

                    oImagePreview.setTag(oImg.Number);

                    ImageView oStatus = oView.findViewById(R.id.image_single_status);
                    mUpdateImageStatus(oStatus, oImg, strImageUploadingPK);

                    // Without a caption the button keeps its layout text and gets no tag, so
                    // btnImageCaption_Click ignores it.
                    if (!TextUtils.isEmpty(oImg.Caption)) {
                        Button btnCaption = oView.findViewById(R.id.image_caption_button);
                        btnCaption.setTag(oImg.Number);
                        btnCaption.setText(oImg.Caption);
                    }
                }
                return oView;
            }
            case R.layout.layout_images_double: {
                if (arrImages.size() == 2) {
                    cJobImageItem oImg = arrImages.get(0);
                    ImageView oImagePreview = oView.findViewById(R.id.image_double_1);
                    mLoadBitmap(oImagePreview, oImg);

                    Button oCancelImage = oView.findViewById(R.id.image_double_cancel1);
                    oCancelImage.setVisibility(View.GONE);

                    oImagePreview.setTag(oImg.Number);

                    ImageView oStatus = oView.findViewById(R.id.image_double_status1);
                    mUpdateImageStatus(oStatus, oImg, strImageUploadingPK);

                    if (!TextUtils.isEmpty(oImg.Caption)) {
                        Button btnCaption = oView.findViewById(R.id.image_caption_1_button);
                        btnCaption.setTag(oImg.Number);
                        btnCaption.setText(oImg.Caption);
                    }

                    oImg = arrImages.get(1);
                    oImagePreview = oView.findViewById(R.id.image_double_2);
                    mLoadBitmap(oImagePreview, oImg);

                    oCancelImage = oView.findViewById(R.id.image_double_cancel2);
                    oCancelImage.setVisibility(View.GONE);

                    oImagePreview.setTag(oImg.Number);

                    oStatus = oView.findViewById(R.id.image_double_status2);
                    mUpdateImageStatus(oStatus, oImg, strImageUploadingPK);

                    if (!TextUtils.isEmpty(oImg.Caption)) {
                        Button btnCaption = oView.findViewById(R.id.image_caption_2_button);
                        btnCaption.setTag(oImg.Number);
                        btnCaption.setText(oImg.Caption);
                    }
                }

                return oView;
            }
            case R.layout.layout_images_triple: {
                if (arrImages.size() == 3) {
                    cJobImageItem oImg = arrImages.get(0);
                    ImageView oImagePreview = oView.findViewById(R.id.image_triple_1);
                    mLoadBitmap(oImagePreview, oImg);

                    Button oCancelImage = oView.findViewById(R.id.image_triple_cancel1);
                    oCancelImage.setVisibility(View.GONE);

                    oImagePreview.setTag(oImg.Number);

                    ImageView oStatus = oView.findViewById(R.id.image_triple_status1);
                    mUpdateImageStatus(oStatus, oImg, strImageUploadingPK);

                    if (!TextUtils.isEmpty(oImg.Caption)) {
                        Button btnCaption = oView.findViewById(R.id.image_caption_1_button);
                        btnCaption.setTag(oImg.Number);
                        btnCaption.setText(oImg.Caption);
                    }

                    oImg = arrImages.get(1);
                    oImagePreview = oView.findViewById(R.id.image_triple_2);
                    mLoadBitmap(oImagePreview, oImg);

                    oCancelImage = oView.findViewById(R.id.image_triple_cancel2);
                    oCancelImage.setVisibility(View.GONE);

                    oImagePreview.setTag(oImg.Number);

                    oStatus = oView.findViewById(R.id.image_triple_status2);
                    mUpdateImageStatus(oStatus, oImg, strImageUploadingPK);

                    if (!TextUtils.isEmpty(oImg.Caption)) {
                        Button btnCaption = oView.findViewById(R.id.image_caption_2_button);
                        btnCaption.setTag(oImg.Number);
                        btnCaption.setText(oImg.Caption);
                    }

                    oImg = arrImages.get(2);
                    oImagePreview = oView.findViewById(R.id.image_triple_3);
                    mLoadBitmap(oImagePreview, oImg);

                    oCancelImage = oView.findViewById(R.id.image_triple_cancel3);
                    oCancelImage.setVisibility(View.GONE);

                    oImagePreview.setTag(oImg.Number);

                    oStatus = oView.findViewById(R.id.image_triple_status3);
                    mUpdateImageStatus(oStatus, oImg, strImageUploadingPK);

                    if (!TextUtils.isEmpty(oImg.Caption)) {
                        Button btnCaption = oView.findViewById(R.id.image_caption_3_button);
                        btnCaption.setTag(oImg.Number);
                        btnCaption.setText(oImg.Caption);
                    }
                }

                return oView;
            }

        }

        return oView;
    }

    /**
     * Shows a sync icon for the image being uploaded now and an upload icon for any other image
     * not yet uploaded; uploaded images get an invisible slot that still holds its space.
     */
    private void mUpdateImageStatus(ImageView oImageStatus, cJobImageItem oImageDetails, String strImageUploadingPK) {
        if (oImageDetails.Number.equals(strImageUploadingPK)) {
            oImageStatus.setImageResource(android.R.drawable.ic_popup_sync);
            oImageStatus.setVisibility(View.VISIBLE);
        } else if (!oImageDetails.ImgUploaded) {
            oImageStatus.setImageResource(android.R.drawable.ic_menu_upload);
            oImageStatus.setVisibility(View.VISIBLE);
        } else {
            oImageStatus.setImageDrawable(null);
            oImageStatus.setVisibility(View.INVISIBLE);
        }
    }

    //endregion

    //region Load Images ASYNC

    private void mLoadBitmap(ImageView imageView, cJobImageItem oImage) {
        // The cache key is the full image path, the same key under which BitmapWorkerTask stores
        // its result.
        Bitmap image = getBitmapFromMemCache(cUser.GetJobImagePathForType(oImage.JobNumber,
                oImage.ImgFilename,
                eImageType.OIL_SPILL));

        if (image != null) {
            imageView.setImageBitmap(image);
        } else {
            // Measured sizes can be 0 before layout, in which case the worker decodes at 600.
            // Otherwise the larger side is passed: a 300 by 200 view gives 300.
            int intMeasuredWidth = imageView.getMeasuredWidth();
            int intMeasuredHeight = imageView.getMeasuredHeight();

            int intMaxValue = intMeasuredWidth > intMeasuredHeight ? intMeasuredWidth : intMeasuredHeight;

            // Each cache miss starts its own task, and the task holds the view weakly so a removed
            // row can be collected.
            BitmapWorkerTask task = new BitmapWorkerTask(imageView);
            task.execute(oImage.JobNumber, oImage.ImgFilename, String.valueOf(intMaxValue));
        }
    }

    /**
     * Copies intCount consecutive items from intStartIndex, and the caller keeps that range inside
     * the list. For example, start 2 with count 3 on five images yields indices 2, 3 and 4.
     */
    private ArrayList<cJobImageItem> mGetImageArray(ArrayList<cJobImageItem> oImages, int intStartIndex, int intCount) {
        ArrayList<cJobImageItem> oImagesToDisplay = new ArrayList<>();

        int intLoopIndex = intStartIndex;
        while (oImagesToDisplay.size() < intCount) {
            oImagesToDisplay.add(oImages.get(intLoopIndex));
            intLoopIndex++;
        }
        return oImagesToDisplay;
    }

    /**
     * Decodes one job image file into a thumbnail off the UI thread, caches it by path, and sets
     * it on the view if that view still exists.
     */
    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * These hold the execute arguments in order: job number, file name, and maximum size as
         * text.
         */
        private String JobNumber = "";
        private String ImageName = "";
        private String strMaxSize = "0";
        private final WeakReference<ImageView> imageViewReference;

        public BitmapWorkerTask(ImageView imageView) {
            // Use a WeakReference to ensure the ImageView can be garbage collected
            imageViewReference = new WeakReference<>(imageView);
        }

        // Decode image in background.
        @Override
        protected Bitmap doInBackground(String... params) {
            try {

                JobNumber = params[0];
                ImageName = params[1];
                strMaxSize = params[2];

                // A size of zero, which comes from an unmeasured view, becomes 600.
                int ithumb_max_size = Integer.parseInt(strMaxSize);
                if (ithumb_max_size == 0)
                    ithumb_max_size = 600;

                String strImagePath = cUser.GetJobImagePathForType(JobNumber, ImageName, eImageType.OIL_SPILL);
                File oFile = new File(strImagePath);
                // A missing file returns null and leaves the view unchanged.
                if (oFile.exists()) {
                    Bitmap thumb = cImage.DecodeFileForDisplay(oFile, ithumb_max_size, true);
                    if (thumb != null) {
                        //add it to the cache
                        addBitmapToMemoryCache(strImagePath, thumb);
                    }

                    return thumb;
                }
            } catch (Exception e) {
                cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "BitmapWorkerTask.doInBackground", e);
            } catch (OutOfMemoryError e) {
                if (Log.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "Error - " + e.getLocalizedMessage());
                }
            }
            return null;
        }

        // Once complete, see if ImageView is still around and set bitmap.
        @Override
        protected void onPostExecute(Bitmap bitmap) {

            // A null bitmap leaves the view's current image in place.
            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                    imageView.invalidate();
                }
            }
        }
    }

    //endregion
}
