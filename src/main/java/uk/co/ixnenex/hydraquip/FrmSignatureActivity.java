/*
 * Captures a hand-drawn signature for the current job and saves it as an image file in that job's
 * signature folder. The drawing view reports through DrawingView_Filled whether it holds a
 * drawing, and that flag enables or dims the done button. Accepting starts the
 * kBKG_ACTION_SAVEIMAGE background action: its work step writes and rescales the bitmap, and its
 * result step either closes with RESULT_OK or shows the saved error text. ErrorMessage is shared
 * by these steps; it is cleared before the task starts, set on each failed save path and read when
 * the result is false.
 */
package uk.co.ixnenex.hydraquip;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import uk.co.ixnenex.hydraquip.customview.cDrawingView;
import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobImageItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cPDFHelper;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eImageType;

public class FrmSignatureActivity extends aFrmTrackingActivity implements cDrawingView.iDrawingViewListener {

    private static final String TAG = "FrmSignatureActivity";
    /**
     * Action code passed to StartBackgroundTask and matched in each background override; for any
     * other code BackgroundTaskDoWork returns false.
     */
    private static final int kBKG_ACTION_SAVEIMAGE = 10;

    /**
     * Maximum size handed to ScaleImageFile once the signature file has been written.
     */
    private static final int kSIGNIMAGE_MAX_SIZE = 640;

    private cJobDetailsItem moJobDetails;
    private ImageView imgSignatureDone;
    private String mstrSignatureName;
    private cDrawingView vSignature;
    /**
     * True while the drawing view reports content; the only input to mUpdateActionButtons.
     */
    private boolean mblnSignatureFilled;
    /**
     * Failure text from the save path; when empty, the result step falls back to a generic
     * message.
     */
    private String ErrorMessage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_signature);

            // setDisplayOptions replaces the whole option set, leaving only the home icon and the
            // up affordance enabled.
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME     // 2
                    | ActionBar.DISPLAY_HOME_AS_UP);

            imgSignatureDone = findViewById(R.id.frmsignature_imgDone);
            vSignature = findViewById(R.id.frmsignature_signatureview);
            // The listener is registered before mSetupUI, so fill changes from the view reach this
            // activity from the start.
            vSignature.setDrawingViewListener(this);

            // Setup UI
            mSetupUI();
        } catch (Exception e) {
            // Setup failures are only logged, and the activity stays open.
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "OnCreate", e);
        }

    }

    public void imgSignatureCancel_click(View view) {

        try {
            // The flag is reset here so the done button dims as soon as the drawing is cleared.
            vSignature.Clear();

            mblnSignatureFilled = false;
            mUpdateActionButtons();

        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "imgSignatureCancel_click()", e);
        }
    }

    public void imgSignatureAccept_click(View view) {

        try {

            // Cleared so that text left over from an earlier failed attempt is not shown for this
            // one.
            ErrorMessage = "";

            // Save the signature image in the background
            StartBackgroundTask(kBKG_ACTION_SAVEIMAGE);


        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "imgSignatureAccept_click()", e);
        }

    }

    // iDrawingViewListener method
    @Override
    public void DrawingView_Filled(boolean blnFilled) {

        try {
            mblnSignatureFilled = blnFilled;
            mUpdateActionButtons();

        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "DrawingView_Filled()", e);
        }

    }

    // *****************
    // * Private Methods
    // *****************

    private void mSetupUI() {

        try {
            // Update the signature Name field
            moJobDetails = cApplicationData.sharedApplicationData(this).getCurrentJobDetails();
            // If there is no current job, this line throws, and the exception is only logged with
            // the name left unset.
            mstrSignatureName = moJobDetails.SignatureName;
            // Example: SignatureName "" and ContactName "J Smith" give the name "J Smith".
            if (TextUtils.isEmpty(mstrSignatureName)) mstrSignatureName = moJobDetails.ContactName;

            // Clear the drawing area
            vSignature.Clear();

            mblnSignatureFilled = false;
            mUpdateActionButtons();

        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "mSetupUI()", e);
        }

    }


    private void mUpdateActionButtons() {

        boolean blnStatus = mblnSignatureFilled;

        imgSignatureDone.setEnabled(blnStatus);
        if (blnStatus) {
            // mutate gives this ImageView its own drawable state, so the alpha change does not
            // alter other drawables loaded from the same resource.
            imgSignatureDone.getDrawable().mutate().setAlpha(255);
        } else {
            imgSignatureDone.getDrawable().mutate().setAlpha(70);                // 0 = transparent, 255 = opaque
        }

    }


    /**
     * Returns true only when the file was created, written and scaled; each false path sets
     * ErrorMessage to say why, and the result step shows that text.
     */
    private boolean mSaveSignature(Bitmap omapImage) {

        if (omapImage == null) {
            ErrorMessage = "Signature image unavailable";
            return false;
        }

        String strSignatureBaseFilename;
        File oSignatureFile;

        oSignatureFile = null;

        try {

            // Reads the current job again, so the save uses the job that is current when the task
            // runs.
            moJobDetails = cApplicationData.sharedApplicationData(this).getCurrentJobDetails();

            if (moJobDetails == null) {
                ErrorMessage = "Job Details not found. Go to home screen";
                return false;
            }

            // Fall back to the contact name if no signature name is set
            mstrSignatureName = moJobDetails.SignatureName;
            if (TextUtils.isEmpty(mstrSignatureName)) mstrSignatureName = moJobDetails.ContactName;

            // A missing name is treated as fatal because the file name is built from it.
            if (TextUtils.isEmpty(mstrSignatureName)) {
                ErrorMessage = "Signature filename missing";
                return false;
            }

            // The file name combines the job number with the resolved signer name.
            strSignatureBaseFilename = cJobImageItem.GetSignatureFileName(moJobDetails.Number, mstrSignatureName);

            oSignatureFile = createImageFile(cUser.GetImageTypeFolderForJob(moJobDetails.Number, eImageType.SIGNATURE), strSignatureBaseFilename);

            // Make sure signature file could be created successfully before doing anything
            if (oSignatureFile == null) {
                ErrorMessage = "Cannot create signature file " + strSignatureBaseFilename;
                return false;
            }

            // Save local copy to the job file location
            cApplicationData.SaveImage(omapImage, oSignatureFile);
            // Scaling runs on the file after it has been saved, not on the in-memory bitmap.
            cApplicationData.ScaleImageFile(oSignatureFile.getAbsolutePath(), kSIGNIMAGE_MAX_SIZE, false);


            return true;

        } catch (FileNotFoundException foe) {
            ErrorMessage = "Signature file not found.";
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "mSaveSignature()", foe);
            return false;
        } catch (IOException ioex) {
            ErrorMessage = "Error saving signature file";
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "mSaveSignature()", ioex);
            return false;
        } catch (Exception e) {

            ErrorMessage = "Error creating signature file.";
            // A null file means the failure happened before the file existed, so it is only
            // debug-logged with a storage-permission hint; later failures go to analytics.
            if (oSignatureFile == null) {
                Log_Debug(TAG,"Error creating signature file, check storage permissions: " + e.getMessage());
                return false;
            } else {
                cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "mSaveSignature()", e);
            }

            return false;
        }

    }


    /**
     * mkdirs creates any missing parent folders, and createNewFile makes an empty file only if
     * none exists, so the returned File may point to an existing file.
     */
    private File createImageFile(File oStorageDir, String strBaseName) throws IOException{

        File oFile;

        // Create the folder if it does not exist
        oStorageDir.mkdirs();

        oFile = new File(oStorageDir, strBaseName);

        oFile.createNewFile();

        return oFile;
    }



    @Override
    protected boolean BackgroundTaskDoWork(int intAction) {

        boolean blnResult;

        blnResult = false;

        // Other action codes skip the work and report false.
        if (intAction == kBKG_ACTION_SAVEIMAGE) {
            try {

                // Save the current signature image taken from the signature view control
                blnResult = mSaveSignature(vSignature.GetBitmap());

            } catch (Exception e) {
                cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "BackgroundTaskDoWork", e);
            }

        }

        return blnResult;
    }



    @Override
    protected void BackgroundTaskResult(int intAction, boolean blnResult){

        if (blnResult) {
            try {
                if (intAction == kBKG_ACTION_SAVEIMAGE) {

                    // Remove the signature job activity

                    setResult(RESULT_OK);
                    // setResult comes before finish so the calling activity receives RESULT_OK.
                    finish();


                }

            } catch (Exception e) {
                cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "BackgroundTaskResult", e);
            }

        } else {

            try {
                // Error occurred saving signature image
                if (!TextUtils.isEmpty(ErrorMessage)) {
                    // The final argument passes this activity, and no button listeners are passed,
                    // so the pop-over only offers OK.
                    PrepareAndShowPopOver(ErrorMessage, null, "OK", null, null, true, this);
                } else {
                    PrepareAndShowPopOver("Signature Save failed", null, "OK", null, null, true, this);
                }
            } catch (Exception e) {
                cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "BackgroundTaskResult", e);
            }

        }

    }


    /**
     * Method responsible for activating and deactivating the activity indicator view on the page.
     * State of screen/UI not changed
     * Usually used in cases where some long running process is taking place in the background.
     */
    @Override
    protected void ShowActivityIndicatorAndLockUI(int intAction, boolean blnLock){

        // The indicator is tied only to the save action; GONE rather than INVISIBLE means it takes
        // no layout space when hidden.
        if (intAction == kBKG_ACTION_SAVEIMAGE) {
            try {

                LinearLayout vActionIndicator = (LinearLayout) findViewById(R.id.activity_indicator);

                if (blnLock) {
                    vActionIndicator.setVisibility(View.VISIBLE);
                } else {
                    vActionIndicator.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "ShowActivityIndicatorAndLockUI()", this, e);
            }
        }

    }


    // ************************************
    // Pop Over Methods
    // ************************************

    DialogInterface.OnClickListener PDFPopoverPositiveListener = new DialogInterface.OnClickListener() {
        // Dismisses the dialog first, then hands off to cPDFHelper to install a PDF reader.
        @Override
        public void onClick(DialogInterface oDialogInterface, int intWhich) {

            try {

                oDialogInterface.dismiss();

                cPDFHelper.InstallPDFReader(FrmSignatureActivity.this);

            } catch (Exception e) {

                cApplicationData.LogExceptionInGoogleAnalytics(FrmSignatureActivity.this, TAG, "PDFPopoverPositiveListener", e);

            }

        }

    };


    DialogInterface.OnClickListener PDFPopoverNegativeListener = new DialogInterface.OnClickListener() {
        // The negative choice only closes the dialog.
        @Override
        public void onClick(DialogInterface oDialogInterface, int intWhich) {

            try {

                oDialogInterface.dismiss();

                // Do nothing

            } catch (Exception e) {

                cApplicationData.LogExceptionInGoogleAnalytics(FrmSignatureActivity.this, TAG, "PDFPopoverPositiveListener", e);

            }

        }

    };




}
