/*
 * Collects the signer's printed name and position for the current job, saves them to the job
 * record, opens the signature drawing screen, and returns RESULT_OK to its caller once a matching
 * signature image exists on disk. A second path copies a bundled terms PDF and opens it in a
 * viewer, or offers to install one. Both buttons pass an action code to the inherited
 * StartBackgroundTask, and BackgroundTaskDoWork and BackgroundTaskResult switch on that same code.
 * The fields for name, position, the PDF file and the error message carry data from the click,
 * through the work step, to the result step.
 */
package uk.co.ixnenex.hydraquip;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;

import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobImageItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cPDFHelper;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eImageType;
import uk.co.ixnenex.hydraquip.processclasses.eJobTypeEnumerator;

public class FrmEnterSignatureActivity extends aFrmTrackingActivity {

    private final static String TAG = "FrmEnterSign.Atvty";

    /**
     * Request code for the drawing screen; onActivityResult acts only when the returning request
     * carries this value.
     */
    private static final int ACTIVITY_SIGNATURE = 100;

    /**
     * Bound in onCreate and each given an all-caps filter, so anything typed or pasted is stored
     * in upper case.
     */
    private EditText txtCustomerName, txtCustomerCompany, txtPosition;

    /**
     * Action codes sent to StartBackgroundTask; BackgroundTaskDoWork and BackgroundTaskResult must
     * both handle each code for its work and its UI step to stay paired.
     */
    private static final int kBKG_Save_SignName = 120;
    private static final int kBKG_Open_PDF = 110;

    /**
     * Reloaded from the shared application data on every mSetupUI call rather than held from
     * onCreate.
     */
    private cJobDetailsItem moJobDetails;

    /**
     * Set by btnEnterSignature_Click and read by the save step, so validation has to finish before
     * StartBackgroundTask is called.
     */
    private String mstrSignatureName;
    private String mstrSignaturePosition;

    /**
     * Written only when a work step fails, then shown as a toast by BackgroundTaskResult.
     */
    private String ErrorMessage;

    /**
     * Set by the PDF work step and read by the result step to build the content URI.
     */
    private File moPDFDoc;

    // Termsnconditions
    private static final String kDOCUMENT_TermsNConditions = "sample.pdf";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_enter_signature);

            // Support display back button
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                    | ActionBar.DISPLAY_HOME_AS_UP);

            // Change title if quote
            cJobDetailsItem oJobDetailsItem = cApplicationData.sharedApplicationData(this).getCurrentJobDetails();

            // Only the two quote job types relabel the heading and the submit button; every other
            // type keeps the layout's text.
            if (oJobDetailsItem.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE ||
                    oJobDetailsItem.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE){
                ((TextView)findViewById(R.id.frmentersignature_jobtitle)).setText(getString(R.string.frmclosequote_position));
                ((Button)findViewById(R.id.frmentersignature_btnSubmitSignature)).setText(getString(R.string.frmjoboverview_sendquote));
            }


            // Connect UI elements to variables
            txtCustomerName = (EditText) findViewById(R.id.frmentersignature_customername);
            txtCustomerCompany = (EditText) findViewById(R.id.frmentersignature_customercompany);
            txtPosition = (EditText) findViewById(R.id.frmentersignature_position);

            // Force input to uppercase
            txtCustomerName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
            // setFilters replaces the view's whole filter array, so any filter declared in the
            // layout for these fields is dropped.
            txtCustomerCompany.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            txtPosition.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

            // Fills the fields from the current job; onActivityResult calls this again when no
            // signature file is found.
            mSetupUI();

        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "OnCreate", e);
        }
    }

    /**
     * Only RESULT_OK from the drawing request does anything; a cancelled drawing leaves the form
     * as it was.
     */
    @Override
    protected void onActivityResult(int intRequestCode, int intResultCode, Intent oData) {
        try {
            super.onActivityResult(intRequestCode, intResultCode, oData);

            switch (intResultCode) {
                case RESULT_OK:
                    // Handle the result depending on the requesting activity
                    switch (intRequestCode) {
                        case ACTIVITY_SIGNATURE:

                            // Enforce signature validation when returning from creating a signature
                            cJobDetailsItem oJobDetailsItem = cApplicationData.sharedApplicationData(this).getCurrentJobDetails();
                            // This is the sanitised name saved by the save step, so it matches the
                            // name used when the file was named.
                            String strSignatureName = oJobDetailsItem.SignatureName;

                            if (TextUtils.isEmpty(strSignatureName)) {
                                // No signature name, so use the contact name for the signature
                                strSignatureName = oJobDetailsItem.ContactName;
                            }
                            // The image is looked up by job number and this name, so a file saved
                            // under a different name is not found and the form is reset.
                            File oSignatureFile = cUser.GetJobImageForType(oJobDetailsItem.Number,
                                    cJobImageItem.GetSignatureFileName(oJobDetailsItem.Number, strSignatureName),
                                    eImageType.SIGNATURE);
                            Boolean blnFileExists = oSignatureFile.exists();

                            if (blnFileExists) {
                                // a signature file with this name exists, proceed with this signature
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                // The reset blanks the name again but restores company and
                                // position from the job record.
                                mSetupUI();
                            }
                            break;
                        default:

                            break;
                    }
            }
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "DownloadImageTask()", ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Tapping home runs onBackPressed, and the item is still handed to the superclass
            // afterwards.
            int id = item.getItemId();

            switch (id) {
                case android.R.id.home:
                    onBackPressed();
                    break;
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "onOptionsItemSelected", e);
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    public void btnEnterSignature_Click(View oView) {
        try {
            // All three fields are cleared of the keyboard because any of them may hold focus.
            hideKeyboard(txtCustomerName);
            hideKeyboard(txtCustomerCompany);
            hideKeyboard(txtPosition);

            // 1. Validate the customers name - replace non-alphanumeric characters
            mstrSignatureName = txtCustomerName.getText().toString();

            // Each check returns early with a toast, so the save and drawing steps run only when
            // both name and position are present.
            if (TextUtils.isEmpty(mstrSignatureName)) {
                cApplicationData.ShowToast(this, R.string.frmentersignature_error_printname);
                return;
            }
            // Every character that is not a letter or digit becomes an underscore; for example
            // "JOHN O'NEIL" becomes "JOHN_O_NEIL".
            mstrSignatureName = mValidateSignatureName();

            // 2. Validate the customer position
            mstrSignaturePosition = txtPosition.getText().toString();

            // The company field is neither checked nor saved by this flow.
            if (TextUtils.isEmpty(mstrSignaturePosition)) {
                cApplicationData.ShowToast(this, R.string.frmentersignature_error_position);
                return;
            }

            // 3. Save the signature details, then launch the drawing activity
            StartBackgroundTask(kBKG_Save_SignName);
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "btnEnterSignature_Click()", ex);
        }
    }

    /**
     * Review runs through the background path because copying the PDF asset touches storage.
     */
    public void btnReview_onClick(View oView) {
        try {
            StartBackgroundTask(kBKG_Open_PDF);
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "DrawingView_Filled()", ex);
        }
    }

    private void mSetupUI() {
        try {
            moJobDetails = cApplicationData.sharedApplicationData(this).getCurrentJobDetails();

            // The name is always blanked so the signer must type it each time; the other two are
            // prefilled.
            txtCustomerName.setText("");
            txtCustomerCompany.setText(moJobDetails.CustName);
            txtPosition.setText(moJobDetails.SignaturePosition);
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "mSetupUI()", ex);
        }
    }

    /**
     * Builds a string of the same length as the typed name, keeping letters and digits from any
     * script and replacing everything else one for one; a name of only spaces, such as "  ",
     * passes the empty check and becomes "__".
     */
    private String mValidateSignatureName() {
        StringBuilder strValidatedSignatureName = new StringBuilder();

        char chrCurrentCharacter;

        for (int i = 0; i < mstrSignatureName.length(); i++) {
            chrCurrentCharacter = mstrSignatureName.charAt(i);

            if (Character.isLetterOrDigit(chrCurrentCharacter)) {
                strValidatedSignatureName.append(chrCurrentCharacter);
            } else {
                strValidatedSignatureName.append("_");
            }
        }

        return strValidatedSignatureName.toString();
    }

    /**
     * Rejects a whole insertion if any inserted character is not a letter or digit; returning ""
     * drops the insertion and returning null keeps it unchanged. For example, pasting "AB C"
     * inserts nothing.
     */
    InputFilter LettersAndDigitsFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            for (int i = start; i < end; i++) {
                if (!Character.isLetterOrDigit(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };

    @Override
    protected boolean BackgroundTaskDoWork(int intAction) {
        try {
            switch (intAction) {
                case kBKG_Save_SignName: {
                    cJobDetailsItem oJobDetailsItem = cApplicationData.sharedApplicationData(this).getCurrentJobDetails();
                    // The sanitised name and the position are written to the shared job item and
                    // then persisted through the content resolver.
                    oJobDetailsItem.SignatureName = mstrSignatureName;
                    oJobDetailsItem.SignaturePosition = mstrSignaturePosition;
                    oJobDetailsItem.saveToDatabase(getContentResolver());

                    return true;
                }
                case kBKG_Open_PDF: {
                    // Copy the PDF file from the assets directory to external storage
                    File oPDFFile = cPDFHelper.CopyPDFAssetToExternalStorage(this, kDOCUMENT_TermsNConditions);

                    if (oPDFFile != null && oPDFFile.exists()) {
                        // PDF loaded OK
                        moPDFDoc = oPDFFile;

                        return true;
                    } else {
                        ErrorMessage = "Unable to load the PDF file";

                        return false;
                    }
                }
                default:
                    break;
            }

            // An unrecognised action code reports failure without setting a new message.
            return false;
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "BackgroundTaskDoWork", ex);
            ErrorMessage = ex.getLocalizedMessage();

            // Exceptions are logged and turned into a failed result, with their message kept for
            // the toast.
            return false;
        }
    }

    @Override
    protected void BackgroundTaskResult(int intAction, boolean blnSuccess) {
        try {
            // A failure for any action shows ErrorMessage; success branches by action.
            if (blnSuccess) {
                switch (intAction) {
                    case kBKG_Save_SignName: {
                        // Launch drawing activity
                        Intent oIntent = new Intent(getApplicationContext(), FrmSignatureActivity.class);
                        // The drawing screen's reply comes back to onActivityResult under
                        // ACTIVITY_SIGNATURE.
                        startActivityForResult(oIntent, ACTIVITY_SIGNATURE);

                        break;
                    }
                    // FileProvider.getUriForFile only succeeds when the authority matches a
                    // provider declared for the app and that provider's paths cover the copied
                    // file.
                    case kBKG_Open_PDF: {
                        // Display the PDF
                        if (cPDFHelper.IsPDFSupported(this)) {
                            // Display this file using a PDF reader
                            cPDFHelper.OpenPDF(this, FileProvider.getUriForFile(this,  "uk.co.ixnenex.hydraquip.provider", moPDFDoc));
                        } else {
                            // Offer advice
                            PrepareAndShowPopOver("Please install an app to view PDF file", "Install", "Cancel", PDFPopoverPositiveListener, PDFPopoverNegativeListener, false, this);
                        }

                        break;
                    }
                    default:
                        break;
                }
            } else {
                cApplicationData.ShowToast(this, ErrorMessage);
            }
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "BackgroundTaskResult", ex);
        }
    }

    /**
     * Despite its name, this only shows or hides the indicator layout; the null check allows a
     * layout without that view.
     */
    @Override
    protected void ShowActivityIndicatorAndLockUI(int intAction, boolean blnShowIndicator) {
        try {
            LinearLayout lytTransactionIndicator = findViewById(R.id.activity_indicator);

            if (lytTransactionIndicator != null) {
                if (blnShowIndicator) {
                    lytTransactionIndicator.setVisibility(View.VISIBLE);
                } else {
                    lytTransactionIndicator.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "ShowActivityIndicatorAndLockUI", ex);
        }
    }

    /**
     * Closes the prompt before handing off to the PDF reader install flow.
     */
    DialogInterface.OnClickListener PDFPopoverPositiveListener = (oDialogInterface, intButton) -> {
        try {
            // Dismiss the dialog
            oDialogInterface.dismiss();
            cPDFHelper.InstallPDFReader(FrmEnterSignatureActivity.this);
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(FrmEnterSignatureActivity.this, TAG, "PDFPopoverPositiveListener", ex);
        }
    };

    /**
     * Cancel only closes the prompt, leaving the form unchanged.
     */
    DialogInterface.OnClickListener PDFPopoverNegativeListener = (oDialogInterface, intButton) -> {
        try {
            // Dismiss the dialog
            oDialogInterface.dismiss();
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(FrmEnterSignatureActivity.this, TAG, "PDFPopoverPositiveListener", ex);
        }
    };
}
