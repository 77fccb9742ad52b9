/*
 * Edits a single hose registry record through a form. The fragment shares its hose and machine
 * records with an activity-scoped view model, fills the form from the hose record, and on save
 * copies the form back and asks the view model to persist it. Dates come from picker dialogs and
 * are written straight into the hose record. Part codes come from a product search activity, and a
 * set of flags routes each search result to one of five fields. The last inspection date and the
 * inspection frequency spinner together set the next inspection date, and save and delete results
 * arrive as LiveData that send the host activity back to a list fragment with a message.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import uk.co.ixnenex.hydraquip.FrmHoseRegistryActivity;
import uk.co.ixnenex.hydraquip.FrmProductSearchActivity;
import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.extended.cHoseRegistry;
import uk.co.ixnenex.hydraquip.database.extended.cMachineRegistry;
import uk.co.ixnenex.hydraquip.database.extended.cManufacturer;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cHoseRegisterViewModel;
import uk.co.ixnenex.hydraquip.processclasses.eHoseInspFreqTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eHoseMaterialTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eHoseMediaTypeEnumerator;

/**
 * Setup order in onCreateView matters: views are bound, the view model is fetched, LiveData is
 * bound, adapters and listeners are set up, and only then are values filled in, because spinner
 * selections need their adapters in place.
 */
public class FrmHoseEditFragment extends Fragment {

    /**
     * Request code for the product search; onActivityResult only reads product extras from results
     * that carry it.
     */
    private static final int kACTIVITY_PRODUCT_SEARCH = 100;
    /**
     * Tags stored on each DatePicker so the one shared date listener knows which field to fill;
     * the four values must stay distinct because they are switch cases there.
     */
    private static final int kDATEPICKER_CUREDATE = 10;
    private static final int kDATEPICKER_LAST_INSPECTION_DATE = 20;
    private static final int kDATEPICKER_NEXT_INSPECTION_DATE = 30;
    private static final int kDATEPICKER_ASSEMBLY_DATE = 40;
    /**
     * Extra keys read from the product search result; a missing or empty product id leaves the
     * form unchanged.
     */
    public static final String kIntent_Product_ID = "ProdID";
    public static final String kIntent_Product_Description = "ProductDescription";
    /**
     * Sent with every exception logged to analytics, together with the name of the method or
     * listener that failed.
     */
    private static final String TAG = "frmHoseRegFragment";
    /**
     * Text shown under a fitting or ferrule code when the record has a code but no stored
     * description.
     */
    public static final String kPART_FREE_TYPE = "NEW PART";

    /**
     * Set when the views are bound in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;
    /**
     * Obtained from the host activity's scope, so it outlives this fragment's view and is shared
     * with anything else in the activity that reads it.
     */
    private cHoseRegisterViewModel moHoseRegViewModel;
    /**
     * The record being edited. The date pickers write into it at once, while text, spinner and
     * radio values are copied in only when Save passes validation.
     */
    private cHoseRegistry moHoseRegistry;
    /**
     * Supplies the LocalID that is stored as LocalMRID on save.
     */
    private cMachineRegistry moMachineRegistry;

    @BindView(R.id.hose_reg_txtitemno)
    TextInputEditText txtItemNo;

    @BindView(R.id.hose_reg_txtdesc)
    TextInputEditText txtDescription;

    @BindView(R.id.hose_reg_txtlocation)
    TextInputEditText txtLocation;

    @BindView(R.id.hose_reg_txtinternalnotes)
    TextInputEditText txtInternalNotes;

    @BindView(R.id.hose_reg_txtexternalnotes)
    TextInputEditText txtExternalNotes;

    /**
     * Shared message area for view model errors and for the material check; text field problems
     * are shown on the fields themselves instead.
     */
    @BindView(R.id.hose_reg_errortext)
    AppCompatTextView txtErrorText;

    /**
     * Overlay shown while the view model's loading indicator is true.
     */
    @BindView(R.id.hose_reg_lytprogress)
    FrameLayout lytProgress;

    /**
     * The four date fields open pickers when clicked; their text is for display only and is never
     * read back on save.
     */
    @BindView(R.id.hose_reg_txtcuredate)
    TextInputEditText txtCureDate;

    @BindView(R.id.hose_reg_txtlastinspdate)
    TextInputEditText txtLastInspectionDate;

    @BindView(R.id.hose_reg_txtnextinspdate)
    TextInputEditText txtNextInspectionDate;

    @BindView(R.id.hose_reg_txtassemblydate)
    TextInputEditText txtAssemblyDate;

    @BindView(R.id.hose_reg_spinspfreq)
    AppCompatSpinner spInspFreq;

    @BindView(R.id.hose_reg_txthoselength)
    TextInputEditText txtHoseLength;

    /**
     * Filled either by typing or by the lookup button next to it, and the four fitting and ferrule
     * codes below are paired with their buttons the same way.
     */
    @BindView(R.id.hose_reg_txthoseprid)
    TextInputEditText txtHosePRID;

    @BindView(R.id.hose_reg_btnhosepridlookup)
    Button btnHosePRID;

    @BindView(R.id.hose_reg_txtfitting_a_prid)
    TextInputEditText txtFittingAPRID;

    @BindView(R.id.hose_reg_btnfittingalookup)
    Button btnFittingAPRID;

    @BindView(R.id.hose_reg_txtferrule_a_prid)
    TextInputEditText txtFerruleAPRID;

    @BindView(R.id.hose_reg_btnferrulealookup)
    Button btnFerruleAPRID;

    @BindView(R.id.hose_reg_txtfitting_b_prid)
    TextInputEditText txtFittingBPRID;

    @BindView(R.id.hose_reg_btnfittingblookup)
    Button btnFittingBPRID;

    @BindView(R.id.hose_reg_txtferrule_b_prid)
    TextInputEditText txtFerruleBPRID;

    @BindView(R.id.hose_reg_btnferruleblookup)
    Button btnFerruleBPRID;

    @BindView(R.id.hose_reg_spmaterial)
    AppCompatSpinner spMaterial;

    @BindView(R.id.hose_reg_spmedia)
    AppCompatSpinner spMedia;

    @BindView(R.id.hose_reg_spmanufacturer)
    AppCompatSpinner spManufacturerName;

    @BindView(R.id.hose_reg_sporientation)
    AppCompatSpinner spOrientation;

    /**
     * Each yes/no pair is set together from one boolean, and only the Yes button is read back on
     * save.
     */
    @BindView(R.id.frmhose_reg_rdopinprick_yes)
    RadioButton rdoPinPick_Yes;

    @BindView(R.id.frmhose_reg_rdopinprick_no)
    RadioButton rdoPinPick_No;

    @BindView(R.id.frmhose_reg_rdospiralguard_yes)
    RadioButton rdoSpiralGuard_Yes;

    @BindView(R.id.frmhose_reg_rdospiralguard_no)
    RadioButton rdoSpiralGuard_No;

    @BindView(R.id.frmhose_reg_rdoburstsleeve_yes)
    RadioButton rdoBurstSleeve_Yes;

    @BindView(R.id.frmhose_reg_rdoburstsleeve_no)
    RadioButton rdoBurstSleeve_No;

    /**
     * Receives the product description when the hose code is picked through the search.
     */
    @BindView(R.id.hose_reg_txthosepartname)
    TextInputEditText txtHosePartName;

    /**
     * Description labels for the fitting and ferrule codes: they show the stored description, show
     * the free-type text when only a code exists, or are hidden when neither exists.
     */
    @BindView(R.id.hose_reg_lblfitting_a_desc)
    AppCompatTextView lblFittingA_Desc;

    @BindView(R.id.hose_reg_lblfitting_b_desc)
    AppCompatTextView lblFittingB_Desc;

    @BindView(R.id.hose_reg_lblferrule_a_desc)
    AppCompatTextView lblFerruleA_Desc;

    @BindView(R.id.hose_reg_lblferrule_b_desc)
    AppCompatTextView lblFerruleB_Desc;

    /**
     * A lookup button raises exactly one of these five before the product search starts, and that
     * flag decides which field receives the result; all five are cleared once the search result is
     * handled.
     */
    private boolean mblnHosePRID;
    private boolean mblnFittingAPRID;
    private boolean mblnFittingBPRID;
    private boolean mblnFerruleAPRID;
    private boolean mblnFerruleBPRID;

    /**
     * Opens a date picker for the date field that was clicked
     */
    private View.OnClickListener mTxtDatePickerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View oView) {
            try {
                // The clicked view's id chooses the picker tag; any other view opens nothing.
                switch (oView.getId()) {
                    case R.id.hose_reg_txtassemblydate:
                        ShowDatePicker(kDATEPICKER_ASSEMBLY_DATE);
                        break;
                    case R.id.hose_reg_txtcuredate:
                        ShowDatePicker(kDATEPICKER_CUREDATE);
                        break;
                    case R.id.hose_reg_txtlastinspdate:
                        ShowDatePicker(kDATEPICKER_LAST_INSPECTION_DATE);
                        break;
                    case R.id.hose_reg_txtnextinspdate:
                        ShowDatePicker(kDATEPICKER_NEXT_INSPECTION_DATE);
                        break;

                    default:
                        break;
                }
            } catch (Exception ex) {
                // Exceptions are logged instead of rethrown, so a failure stays inside the click
                // handler.
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(),TAG, "mTxtDatePickerClickListener",ex);
            }
        }
    };

    /**
     * Shared by the five lookup buttons: it records which button was pressed and then opens the
     * product search.
     */
    private View.OnClickListener mTxtPRIDClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View oView) {
            try {
                // Clearing first ensures that a flag left over from an earlier lookup cannot send
                // this result to the wrong field.
                mResetPRIDFlags();

                switch (oView.getId()) {
                    case R.id.hose_reg_btnferrulealookup:
                        mblnFerruleAPRID = true;
                        break;
                    case R.id.hose_reg_btnferruleblookup:
                        mblnFerruleBPRID = true;
                        break;
                    case R.id.hose_reg_btnfittingalookup:
                        mblnFittingAPRID = true;
                        break;
                    case R.id.hose_reg_btnfittingblookup:
                        mblnFittingBPRID = true;
                        break;
                    case R.id.hose_reg_btnhosepridlookup:
                        mblnHosePRID = true;
                        break;
                }

                // Only one of the five recognised buttons raises a flag, so a click from any other
                // view opens no search.
                if(mblnHosePRID || mblnFittingAPRID || mblnFittingBPRID
                        || mblnFerruleAPRID || mblnFerruleBPRID)
                {
                    mShowProductSearchActivity();
                }

            } catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(),TAG, "mTxtPRIDClickListener",ex);
            }
        }
    };

    /**
     * Runs when the user confirms a date: it stores the date in the hose record and shows it in
     * the matching field.
     */
    private DatePickerDialog.OnDateSetListener mDatePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            try {
                Calendar calendar = Calendar.getInstance();
                // Calendar.set leaves the milliseconds of the current time in place, so zeroing
                // the calendar first gives midnight with no stray milliseconds, and two picks of
                // the same day give equal Dates.
                calendar.setTimeInMillis(0);
                calendar.set(year, month, day, 0, 0, 0);
                Date dtmSelectedDate = calendar.getTime();
                // Formatted once in the device's short date style; the cure date alone uses its
                // month/year form instead.
                String strDate = mFormatDate(dtmSelectedDate);

                // The tag set in ShowDatePicker comes back as an Integer and is unboxed to the
                // picker constant.
                int intID = (int) datePicker.getTag();

                switch (intID) {
                    case kDATEPICKER_CUREDATE:
                        moHoseRegistry.CureDate = dtmSelectedDate;
                        txtCureDate.setText(mFormatCureDate(dtmSelectedDate));
                        break;
                    case kDATEPICKER_LAST_INSPECTION_DATE:
                        moHoseRegistry.LastInspectionDate = dtmSelectedDate;
                        txtLastInspectionDate.setText(strDate);
                        // Changing the last inspection date recomputes the next one from the
                        // chosen frequency, which replaces any next date picked earlier.
                        mUpdateNextInspectionDate();
                        break;
                    case kDATEPICKER_NEXT_INSPECTION_DATE:
                        // A next date picked by hand stays in place until the last date or the
                        // frequency changes again.
                        moHoseRegistry.NextInspectionDate = dtmSelectedDate;
                        txtNextInspectionDate.setText(strDate);
                        break;
                    case kDATEPICKER_ASSEMBLY_DATE:
                        moHoseRegistry.AssemblyDate = dtmSelectedDate;
                        txtAssemblyDate.setText(strDate);
                        break;
                }
            } catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(),TAG, "Date.OnClick",ex);
            }
        }
    };

    /**
     * Builds the fragment with an empty argument bundle; no parameters are passed.
     */
    public static FrmHoseEditFragment newInstance() {
        FrmHoseEditFragment fragment =   new FrmHoseEditFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Placeholder objects that mBindLiveData replaces with the view model's shared records
        // once the view is created.
        moMachineRegistry = new cMachineRegistry();
        moHoseRegistry = new cHoseRegistry();

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater oInflater, ViewGroup oContainer,
                             Bundle oSavedInstanceState) {
        try {
            // Binding has to come before every other step, because each helper below uses the
            // bound views.
            View oView = oInflater.inflate(R.layout.fragment_hose_edit, oContainer, false);
            unbinder = ButterKnife.bind(this, oView);
            // Scoped to the activity, not the fragment, so the edited records survive this
            // fragment being replaced and are visible to other fragments of the same activity.
            moHoseRegViewModel = ViewModelProviders.of(getActivity()).get(cHoseRegisterViewModel.class);

            // Loads the shared records before mSetupHoseValues reads them; running it later would
            // fill the form from the onCreate placeholders.
            mBindLiveData();

            // The adapters must exist before mSetupHoseValues calls setSelection on the spinners.
            mSetupView();

            mSetupHoseValues();

            return oView;
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(),TAG, "onCreateView",ex);
        }

        // Reached only when a step above threw; the base class then supplies the view.
        return super.onCreateView(oInflater, oContainer, oSavedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent oData) {
        super.onActivityResult(requestCode, resultCode, oData);

        // The result code is checked first, so any result that is not OK, such as a cancelled
        // search, only clears the lookup flags.
        switch(resultCode)
        {
            case Activity.RESULT_OK:
                switch (requestCode)
                {
                    case kACTIVITY_PRODUCT_SEARCH:

                        try
                        {
                            // Both extras are optional. With no product id, strPRID stays empty
                            // and nothing is updated; with no description, the label is filled
                            // with empty text.
                            if(oData != null)
                            {
                                String strPRID = "";
                                String strPrdDesc = "";

                                if(oData.hasExtra(kIntent_Product_ID)) {
                                    strPRID = oData.getStringExtra(kIntent_Product_ID);
                                }

                                if(oData.hasExtra(kIntent_Product_Description)) {
                                    strPrdDesc = oData.getStringExtra(kIntent_Product_Description);
                                }

                                if(!TextUtils.isEmpty(strPRID)) {
                                    // This has to run before the flags are cleared below, because
                                    // the flags decide which field is filled.
                                    mSetProductDetails(strPRID, strPrdDesc);
                                }
                            }

                            mResetPRIDFlags();
                        }catch (Exception ex)
                        {
                            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(),TAG, "onActivityResult",ex);
                        }

                        break;
                }
                break;
            default:
                try {
                    mResetPRIDFlags();
                } catch (Exception ex) {
                    cApplicationData.LogExceptionInGoogleAnalytics(getActivity(),TAG, "onActivityResult",ex);
                }

                break;
        }
    }

    @Override
    public void onDestroyView() {
        try {
            super.onDestroyView();
            // Releases the view references that ButterKnife.bind took in onCreateView.
            unbinder.unbind();
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(),TAG, "onDestroyView",ex);
        }
    }

    /**
     * Validates the form, copies every form value into the shared hose record, then saves through
     * the view model and acts on the LiveData result.
     */
    @OnClick(R.id.hose_reg_btnsave)
    public void btnSave(View oView) {
        try {
            mHideError();

            // mValidate may also write APP-MISC into empty fitting and ferrule fields, and those
            // values are read back below, so validation has to come first.
            if (!mValidate())
                return;

            moHoseRegistry.ItemNo = mGetValueFromField(txtItemNo);
            moHoseRegistry.Description = mGetValueFromField(txtDescription);
            moHoseRegistry.Location = mGetValueFromField(txtLocation);
            moHoseRegistry.InternalNotes = mGetValueFromField(txtInternalNotes);
            moHoseRegistry.ExternalNotes = mGetValueFromField(txtExternalNotes);
            moHoseRegistry.HosePartName = mGetValueFromField(txtHosePartName);

            // For example "12.5" is saved as 12.5, and a value the parser rejects is saved as 0.
            moHoseRegistry.HoseLength = mGetDoubleValueFromField(txtHoseLength);

            moHoseRegistry.HosePRID = mGetValueFromField(txtHosePRID);

            moHoseRegistry.FittingA_PRID = mGetValueFromField(txtFittingAPRID);
            moHoseRegistry.FerruleA_PRID = mGetValueFromField(txtFerruleAPRID);

            moHoseRegistry.FittingB_PRID = mGetValueFromField(txtFittingBPRID);
            moHoseRegistry.FerruleB_PRID = mGetValueFromField(txtFerruleBPRID);

            // Only the Yes buttons are read, so a pair with neither button checked saves as false.
            moHoseRegistry.PinPrick = rdoPinPick_Yes.isChecked();
            moHoseRegistry.BurstSleeve = rdoBurstSleeve_Yes.isChecked();
            moHoseRegistry.Spiralguard = rdoSpiralGuard_Yes.isChecked();

            // The spinner holds cManufacturer objects. When the manufacturer list is empty the
            // observer adds an UNKNOWN entry, which saves as the name UNKNOWN, and with no
            // selection at all an empty name is saved.
            cManufacturer oManufacturer = (cManufacturer)spManufacturerName.getSelectedItem();
            if(oManufacturer != null && !TextUtils.isEmpty(oManufacturer.Name)) {
                moHoseRegistry.ManufacturerName = oManufacturer.Name;
            }
            else{
                moHoseRegistry.ManufacturerName = "";
            }

            // Material and media are stored by name, and the inspection frequency by its enum id.
            eHoseMaterialTypeEnumerator eMaterial = (eHoseMaterialTypeEnumerator)spMaterial.getSelectedItem();
            moHoseRegistry.Material = eMaterial.getName();

            eHoseMediaTypeEnumerator eMedia = (eHoseMediaTypeEnumerator)spMedia.getSelectedItem();
            moHoseRegistry.Media = eMedia.getName();

            // Only an all-digit entry is parsed, so "45" saves as 45 while any entry with other
            // characters saves as 0.
            String strOrientation = (String)spOrientation.getSelectedItem();
            if(!TextUtils.isEmpty(strOrientation) && TextUtils.isDigitsOnly((strOrientation))){
                moHoseRegistry.Orientation = Integer.parseInt(strOrientation);
            }
            else{
                moHoseRegistry.Orientation = 0;
            }

            eHoseInspFreqTypeEnumerator eInspectionFrequency = (eHoseInspFreqTypeEnumerator)spInspFreq.getSelectedItem();
            moHoseRegistry.InspectionFrequency = eInspectionFrequency.getEnumID();

            // Links the hose to the machine record shared through the view model.
            moHoseRegistry.LocalMRID = moMachineRegistry.LocalID;

            // The view model is handed the edited record before the save starts, so it already
            // holds the latest form values.
            moHoseRegViewModel.setHoseRegistry(moHoseRegistry);
            moHoseRegViewModel.saveHoseRegistry(moHoseRegistry).observe(this, new Observer<cHoseRegistry>() {
                @Override
                public void onChanged(cHoseRegistry oHoseRegistry) {
                    try {
                        // A missing result, or a LocalID of 0 or less, counts as a failed save and
                        // returns to the machine list with an error message rather than to the
                        // hose list.
                        if (oHoseRegistry == null || oHoseRegistry.LocalID <= 0) {
                            if (getActivity() != null && getActivity() instanceof FrmHoseRegistryActivity) {
                                ((FrmHoseRegistryActivity) getActivity()).ShowMachineListFragment("Unable to Save Hose Registry");
                            }
                            return;
                        }

                        // The record returned by the save replaces the edited one in the view
                        // model.
                        moHoseRegViewModel.setHoseRegistry(oHoseRegistry);

                        String strMessage = null;

                        // A pending upload takes priority over HRID; a record with neither one
                        // shows the hose list with a null message.
                        if (oHoseRegistry.IsPendingUpload) {
                            strMessage = "Hose details saved for upload during next sync.";
                        } else if (oHoseRegistry.HRID > 0) {
                            strMessage = "Hose details saved successfully";
                        }

                        if (getActivity() != null && getActivity() instanceof FrmHoseRegistryActivity) {
                            ((FrmHoseRegistryActivity) getActivity()).ShowHoseListFragment(strMessage);
                        }

                    } catch (Exception ex) {
                        cApplicationData.LogExceptionInGoogleAnalytics(getActivity(),TAG, "moHoseRegViewModel.saveHoseRegistry",ex);
                    }
                }
            });

        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(),TAG, "btnSave",ex);
        }
    }

    /**
     * Deletes the current hose record through the view model and returns to the hose list once the
     * result reports it as deleted.
     */
    @OnClick(R.id.hose_reg_btndelete)
    public void btnDelete(View oView) {
        try {
            mHideError();

            if (moHoseRegistry != null) {
                moHoseRegViewModel.setHoseRegistry(moHoseRegistry);
                moHoseRegViewModel.deleteHoseRegistry(moHoseRegistry).observe(this, new Observer<cHoseRegistry>() {
                    @Override
                    public void onChanged(cHoseRegistry oHoseRegistry) {
                        try {
                            // The view model takes the result even when it is null or not deleted,
                            // before the early return below.
                            moHoseRegViewModel.setHoseRegistry(oHoseRegistry);
                            // A null result, or one not marked deleted, leaves the form open with
                            // no message.
                            if (oHoseRegistry == null || oHoseRegistry.IsDeleted == false)
                                return;

                            String strMessage = "Hose details deleted successfully";

                            if (oHoseRegistry.IsPendingUpload) {
                                strMessage = "Hose details deleted, to be upload during next sync.";
                            }

                            if (getActivity() != null && getActivity() instanceof FrmHoseRegistryActivity) {
                                ((FrmHoseRegistryActivity) getActivity()).ShowHoseListFragment(strMessage);
                            }

                        } catch (Exception ex) {
                            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(),TAG, "moHoseRegViewModel.deleteMachineRegistry",ex);
                        }
                    }
                });
            }

        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(),TAG, "btnDelete",ex);
        }
    }

    /**
     * Swaps the onCreate placeholders for the records held by the view model, then subscribes to
     * its loading, error and manufacturer streams.
     */
    private void mBindLiveData() {
        moMachineRegistry = moHoseRegViewModel.getMachineRegistry();
        moHoseRegistry = moHoseRegViewModel.getHoseRegistry();

        // The observers are tied to the fragment's lifecycle, so LiveData delivers only while the
        // fragment is started and then hands over the latest value.
        moHoseRegViewModel.getLoadingIndicator().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean InProgress) {
                try {
                    // Show the progress overlay while loading
                    if(InProgress != null && InProgress) {
                        // A null value is treated as not loading.
                        lytProgress.setVisibility(View.VISIBLE);
                    } else {
                        lytProgress.setVisibility(View.GONE);
                    }
                } catch (Exception oException) {
                    cApplicationData.LogExceptionInGoogleAnalytics(getActivity(),TAG, "moHoseRegViewModel.getLoadingIndicator",oException);
                }
            }
        });

        moHoseRegViewModel.getErrorText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String strError) {
                try{
                    // A null or empty value hides the message area, which is how a posted error is
                    // cleared.
                    if (!TextUtils.isEmpty(strError)) {
                        mShowError(strError);
                    } else {
                        mHideError();
                    }
                } catch (Exception ex){
                    cApplicationData.LogExceptionInGoogleAnalytics(getActivity(),TAG, "moHoseRegViewModel.getErrorText",ex);
                }
            }
        });

        // Rebuilds the manufacturer spinner each time the list changes; a null list leaves the
        // spinner as it was.
        moHoseRegViewModel.getManufacturers().observe(this, new Observer<List<cManufacturer>>() {
            @Override
            public void onChanged(List<cManufacturer> arrManufacturers) {
                if(arrManufacturers != null) {
                    try {
                        // Copied so the placeholder can be added without changing the list the
                        // view model delivered.
                        ArrayList<cManufacturer> list = new ArrayList<cManufacturer>(arrManufacturers);
                        // Ensures the spinner has at least one entry; the placeholder has MFID 0
                        // and the name UNKNOWN.
                        if(list.size() == 0){
                            cManufacturer oDefault = new cManufacturer();
                            oDefault.MFID = 0;
                            oDefault.Name = "UNKNOWN";
                            list.add(oDefault);
                        }

                        // ArrayAdapter shows each cManufacturer through its toString.
                        ArrayAdapter<cManufacturer> adapter = new ArrayAdapter<cManufacturer>(getActivity(),
                                android.R.layout.simple_spinner_dropdown_item, list);

                        spManufacturerName.setAdapter(adapter);

                        // Restores the saved manufacturer by an exact, case-sensitive name match;
                        // with no match the new adapter leaves the spinner on its first entry.
                        if(moHoseRegistry != null && !TextUtils.isEmpty(moHoseRegistry.ManufacturerName)) {
                            for (int intCounter = 0; intCounter < list.size(); intCounter++) {
                                cManufacturer oManufacturer = list.get(intCounter);
                                if (oManufacturer.Name.equals(moHoseRegistry.ManufacturerName)) {
                                    spManufacturerName.setSelection(intCounter);
                                    break;
                                }
                            }
                        }
                    }catch (Exception ex){
                        cApplicationData.LogExceptionInGoogleAnalytics(getActivity(),TAG, "moHoseRegViewModel.getManufacturers",ex);
                    }
                }
            }
        });
    }

    /**
     * Wires up the date and lookup listeners and fills the four fixed spinners; the manufacturer
     * spinner is filled later by its observer.
     */
    private void mSetupView() {
        txtCureDate.setOnClickListener(mTxtDatePickerClickListener);
        txtLastInspectionDate.setOnClickListener(mTxtDatePickerClickListener);
        txtNextInspectionDate.setOnClickListener(mTxtDatePickerClickListener);
        txtAssemblyDate.setOnClickListener(mTxtDatePickerClickListener);
        btnHosePRID.setOnClickListener(mTxtPRIDClickListener);
        btnFittingAPRID.setOnClickListener(mTxtPRIDClickListener);
        btnFittingBPRID.setOnClickListener(mTxtPRIDClickListener);
        btnFerruleAPRID.setOnClickListener(mTxtPRIDClickListener);
        btnFerruleBPRID.setOnClickListener(mTxtPRIDClickListener);

        // The material, media and frequency spinners list every enum constant in declaration
        // order, so a constant's ordinal is also its spinner position, which mSetupHoseValues
        // relies on.
        ArrayAdapter<eHoseMaterialTypeEnumerator> adapterMaterial = new ArrayAdapter<eHoseMaterialTypeEnumerator>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, eHoseMaterialTypeEnumerator.values());

        spMaterial.setAdapter(adapterMaterial);

        ArrayAdapter<eHoseMediaTypeEnumerator> adapterMedia = new ArrayAdapter<eHoseMediaTypeEnumerator>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, eHoseMediaTypeEnumerator.values());

        spMedia.setAdapter(adapterMedia);

        // The orientation entries come from a string array resource and are saved as numbers only
        // when they are all digits.
        String[] arrOrientations = getResources().getStringArray(R.array.hose_orientations);
        ArrayAdapter<String> adapterOrientation = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, arrOrientations);

        spOrientation.setAdapter(adapterOrientation);

        ArrayAdapter<eHoseInspFreqTypeEnumerator> adapterInspectionFreq = new ArrayAdapter<eHoseInspFreqTypeEnumerator>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, eHoseInspFreqTypeEnumerator.values());

        spInspFreq.setAdapter(adapterInspectionFreq);

        // Android also fires this after the first layout and after setSelection, so loading a
        // record that has a last inspection date and a positive frequency recomputes its next
        // inspection date.
        spInspFreq.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                mUpdateNextInspectionDate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Copies the hose record into the form, and a null record leaves the form blank. Empty text
     * values are skipped, so the layout's defaults stay in place.
     */
    private void mSetupHoseValues() {
        if(moHoseRegistry != null ) {
            if(!TextUtils.isEmpty(moHoseRegistry.ItemNo)) {
                txtItemNo.setText(moHoseRegistry.ItemNo);
            }

            if(!TextUtils.isEmpty(moHoseRegistry.Description)) {
                txtDescription.setText(moHoseRegistry.Description);
            }

            if(!TextUtils.isEmpty(moHoseRegistry.Location)) {
                txtLocation.setText(moHoseRegistry.Location);
            }

            if(!TextUtils.isEmpty(moHoseRegistry.InternalNotes)) {
                txtInternalNotes.setText(moHoseRegistry.InternalNotes);
            }

            if(!TextUtils.isEmpty(moHoseRegistry.ExternalNotes)) {
                txtExternalNotes.setText(moHoseRegistry.ExternalNotes);
            }

            if(!TextUtils.isEmpty(moHoseRegistry.HosePartName)) {
                txtHosePartName.setText(moHoseRegistry.HosePartName);
            }

            // A length of 0 or less leaves the field empty, so validation will ask for it.
            if(moHoseRegistry.HoseLength > 0) {
                txtHoseLength.setText(String.valueOf(moHoseRegistry.HoseLength));
            }

            if(!TextUtils.isEmpty(moHoseRegistry.HosePRID)) {
                txtHosePRID.setText(moHoseRegistry.HosePRID);
            }

            // Empty fitting and ferrule codes show APP-MISC, the same default mValidate writes
            // before a save.
            if(!TextUtils.isEmpty(moHoseRegistry.FittingA_PRID)) {
                txtFittingAPRID.setText(moHoseRegistry.FittingA_PRID);
            }
            else{
                txtFittingAPRID.setText("APP-MISC");
            }

            if(!TextUtils.isEmpty(moHoseRegistry.FerruleA_PRID)) {
                txtFerruleAPRID.setText(moHoseRegistry.FerruleA_PRID);
            }
            else{
                txtFerruleAPRID.setText("APP-MISC");
            }

            if(!TextUtils.isEmpty(moHoseRegistry.FittingB_PRID)) {
                txtFittingBPRID.setText(moHoseRegistry.FittingB_PRID);
            }
            else{
                txtFittingBPRID.setText("APP-MISC");
            }

            if(!TextUtils.isEmpty(moHoseRegistry.FerruleB_PRID)) {
                txtFerruleBPRID.setText(moHoseRegistry.FerruleB_PRID);
            }
            else{
                txtFerruleBPRID.setText("APP-MISC");
            }

            // The middle case is decided by the record's code, not the text field, so an empty
            // code that is shown as APP-MISC still leaves the label hidden.
            if(!TextUtils.isEmpty(moHoseRegistry.FittingA_Desc)) {
                lblFittingA_Desc.setText(moHoseRegistry.FittingA_Desc);
                lblFittingA_Desc.setVisibility(View.VISIBLE);
            }
            else if(!TextUtils.isEmpty(moHoseRegistry.FittingA_PRID)){
                lblFittingA_Desc.setText(kPART_FREE_TYPE);
                lblFittingA_Desc.setVisibility(View.VISIBLE);
            }
            else{
                lblFittingA_Desc.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(moHoseRegistry.FittingB_Desc)) {
                lblFittingB_Desc.setText(moHoseRegistry.FittingB_Desc);
                lblFittingB_Desc.setVisibility(View.VISIBLE);
            }
            else if(!TextUtils.isEmpty(moHoseRegistry.FittingB_PRID)){
                lblFittingB_Desc.setText(kPART_FREE_TYPE);
                lblFittingB_Desc.setVisibility(View.VISIBLE);
            }
            else{
                lblFittingB_Desc.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(moHoseRegistry.FerruleA_Desc)) {
                lblFerruleA_Desc.setText(moHoseRegistry.FerruleA_Desc);
                lblFerruleA_Desc.setVisibility(View.VISIBLE);
            }
            else if(!TextUtils.isEmpty(moHoseRegistry.FerruleA_PRID)){
                lblFerruleA_Desc.setText(kPART_FREE_TYPE);
                lblFerruleA_Desc.setVisibility(View.VISIBLE);
            }
            else{
                lblFerruleA_Desc.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(moHoseRegistry.FerruleB_Desc)) {
                lblFerruleB_Desc.setText(moHoseRegistry.FerruleB_Desc);
                lblFerruleB_Desc.setVisibility(View.VISIBLE);
            }
            else if(!TextUtils.isEmpty(moHoseRegistry.FerruleB_PRID)){
                lblFerruleB_Desc.setText(kPART_FREE_TYPE);
                lblFerruleB_Desc.setVisibility(View.VISIBLE);
            }
            else{
                lblFerruleB_Desc.setVisibility(View.GONE);
            }

            // The cure date uses its month/year form; the other three dates use the device's short
            // date format.
            if(moHoseRegistry.CureDate != null) {
                txtCureDate.setText(mFormatCureDate(moHoseRegistry.CureDate));
            }

            if(moHoseRegistry.LastInspectionDate != null) {
                txtLastInspectionDate.setText(mFormatDate(moHoseRegistry.LastInspectionDate));
            }

            if(moHoseRegistry.NextInspectionDate !=null){
                txtNextInspectionDate.setText(mFormatDate(moHoseRegistry.NextInspectionDate));
            }

            if( moHoseRegistry.AssemblyDate != null) {
                txtAssemblyDate.setText(mFormatDate(moHoseRegistry.AssemblyDate));
            }
            else{
                // A record with no assembly date shows UNKNOWN; this text is for display only and
                // leaves AssemblyDate null.
                txtAssemblyDate.setText("UNKNOWN");
            }

            // Each radio pair is set from one flag, so exactly one button of each pair ends up
            // checked.
            rdoPinPick_Yes.setChecked(moHoseRegistry.PinPrick);
            rdoPinPick_No.setChecked(!moHoseRegistry.PinPrick);

            rdoBurstSleeve_Yes.setChecked(moHoseRegistry.BurstSleeve);
            rdoBurstSleeve_No.setChecked(!moHoseRegistry.BurstSleeve);

            rdoSpiralGuard_Yes.setChecked(moHoseRegistry.Spiralguard);
            rdoSpiralGuard_No.setChecked(!moHoseRegistry.Spiralguard);

            if(!TextUtils.isEmpty(moHoseRegistry.Material)) {
                // The enum found by name gives the spinner position through its ordinal, which
                // matches the adapter order set in mSetupView.
                eHoseMaterialTypeEnumerator eType = eHoseMaterialTypeEnumerator.getByName(moHoseRegistry.Material);
                spMaterial.setSelection(eType.ordinal());
            }

            if(!TextUtils.isEmpty(moHoseRegistry.Media)) {
                eHoseMediaTypeEnumerator eType = eHoseMediaTypeEnumerator.getByName(moHoseRegistry.Media);
                spMedia.setSelection(eType.ordinal());
            }

            // Orientations are listed in 15 degree steps starting at 15
            if(moHoseRegistry.Orientation != null && moHoseRegistry.Orientation > 0) {
                // For example 45 gives 45/15 - 1 = 2, the third entry, and 15 gives index 0;
                // integer division drops any remainder, so 50 also gives 2.
                int intIndex = (moHoseRegistry.Orientation/15) - 1;
                spOrientation.setSelection(intIndex);
            }
            else{
                // A null orientation, or one of 0 or less, selects the first entry.
                spOrientation.setSelection(0);
            }

            // A null frequency, or one of 0 or less, leaves the spinner where setup put it, on its
            // first entry.
            if(moHoseRegistry.InspectionFrequency != null && moHoseRegistry.InspectionFrequency > 0){
                eHoseInspFreqTypeEnumerator eType = eHoseInspFreqTypeEnumerator.getByEnumID(moHoseRegistry.InspectionFrequency);
                spInspFreq.setSelection(eType.ordinal());
            }
        }
    }

    /**
     * Returns the trimmed text, or an empty string rather than null when the field is blank.
     */
    private String mGetValueFromField(TextInputEditText oTextView) {
        String strValue = oTextView.getText().toString().trim();

        if (!TextUtils.isEmpty(strValue)) {
            return strValue;
        }

        return "";
    }

    /**
     * Accepts only digit strings such as "12"; anything else, including "-3" or "1.5", returns 0.
     */
    private int mGetIntValueFromField(TextInputEditText oTextView) {
        String strValue = oTextView.getText().toString().trim();

        if (!TextUtils.isEmpty(strValue) && TextUtils.isDigitsOnly(strValue)) {
            return Integer.parseInt(strValue);
        }

        return 0;
    }

    /**
     * With a dot, the text must be digits apart from its dots, so "12.5" gives 12.5 and "12.a"
     * gives 0. Without a dot it goes straight to parseDouble, so "7" gives 7.0.
     */
    private double mGetDoubleValueFromField(TextInputEditText oTextView) {
        String strValue = oTextView.getText().toString().trim();

        if (!TextUtils.isEmpty(strValue)) {
            if(strValue.contains(".")) {
                String strTestValue = strValue.replace(".", "");
                if(TextUtils.isDigitsOnly(strTestValue)) {
                    return Double.parseDouble(strValue);
                }
            }
            else{
                return Double.parseDouble(strValue);
            }
        }

        return 0;
    }

    /**
     * Checks item number, description, hose code and length in that order and stops at the first
     * empty one, putting an error on that field and focusing it; a material with an empty name
     * uses the shared error text instead.
     */
    private boolean mValidate() {
        if (TextUtils.isEmpty(txtItemNo.getText().toString().trim())) {
            txtItemNo.setError("Please enter Item Number");
            txtItemNo.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(txtDescription.getText().toString().trim())) {
            txtDescription.setError("Please enter Item Description");
            txtDescription.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(txtHosePRID.getText().toString().trim())) {
            txtHosePRID.setError("Please enter Hose Product code");
            txtHosePRID.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(txtHoseLength.getText().toString().trim())) {
            txtHoseLength.setError("Please enter Hose Length");
            txtHoseLength.requestFocus();
            return false;
        }

        eHoseMaterialTypeEnumerator eMaterial = (eHoseMaterialTypeEnumerator)spMaterial.getSelectedItem();
        if (TextUtils.isEmpty(eMaterial.getName())) {
            mShowError("Please select Hose Material");
            spMaterial.requestFocus();
            return false;
        }

        // Default empty part codes to APP-MISC
        if (TextUtils.isEmpty(txtFittingAPRID.getText().toString().trim())) {
            txtFittingAPRID.setText("APP-MISC");
        }

        if (TextUtils.isEmpty(txtFerruleAPRID.getText().toString().trim())) {
            txtFerruleAPRID.setText("APP-MISC");
        }

        if (TextUtils.isEmpty(txtFittingBPRID.getText().toString().trim())) {
            txtFittingBPRID.setText("APP-MISC");
        }

        if (TextUtils.isEmpty(txtFerruleBPRID.getText().toString().trim())) {
            txtFerruleBPRID.setText("APP-MISC");
        }

        // Returning true only after the defaults are written means btnSave always reads filled-in
        // part codes.
        return true;
    }

    /**
     * Shows the shared message area with the given text.
     */
    private void mShowError(String strError) {
        txtErrorText.setText(strError);
        txtErrorText.setVisibility(View.VISIBLE);
    }

    /**
     * Empties and hides the shared message area; btnSave and btnDelete call it first so stale
     * messages do not linger.
     */
    private void mHideError() {
        txtErrorText.setText("");
        txtErrorText.setVisibility(View.GONE);
    }

    /**
     * Opens the search with a HoseRegister flag; the result comes back to this fragment's
     * onActivityResult because the fragment, not the activity, starts it.
     */
    private void mShowProductSearchActivity() {
        Intent oIntent = new Intent(getActivity().getApplicationContext(), FrmProductSearchActivity.class);
        oIntent.putExtra("HoseRegister", true);
        startActivityForResult(oIntent, kACTIVITY_PRODUCT_SEARCH);
    }

    private String mFormatDate(Date dtmValue) {
        // Uses the device's date format setting through Android's DateFormat, so the text depends
        // on the device and its locale.
        return DateFormat.getDateFormat(getActivity()).format(dtmValue);
    }

    /**
     * Shows the month and a two-digit year only, so the day is not displayed, although the stored
     * Date keeps it.
     */
    private String mFormatCureDate(Date dtmSelectedDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/yy", Locale.getDefault());
        return dateFormat.format(dtmSelectedDate);
    }

    /**
     * Adds the frequency's enum id as a number of months to the last inspection date. Calendar
     * clamps the day, so the 31st plus one month lands on the last day of a shorter month. Nothing
     * changes when there is no last date or the id is 0 or less.
     */
    private void mUpdateNextInspectionDate(){
        Date dtmInspDate = moHoseRegistry.LastInspectionDate;
        eHoseInspFreqTypeEnumerator eValue = (eHoseInspFreqTypeEnumerator)spInspFreq.getSelectedItem();
        int intMonths = eValue.getEnumID();

        if(dtmInspDate != null && intMonths > 0){
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dtmInspDate);
            calendar.add(Calendar.MONTH, intMonths);

            Date dtmNextInspDate = calendar.getTime();
            // The model field NextInspectionDate and the text field are both updated here, so the
            // saved record matches the form.
            moHoseRegistry.NextInspectionDate = dtmNextInspDate;
            txtNextInspectionDate.setText(mFormatDate(dtmNextInspDate));
        }
    }

    /**
     * The flags are checked in a fixed order and only the first raised one is used, which is
     * enough because the click listener raises one at a time. Clearing setError removes a
     * validation error left from an earlier save.
     */
    private void mSetProductDetails(String strProductID, String strProdDesc) {
        if(mblnHosePRID)
        {
            // The hose code fills the part name field, while the other four codes fill their
            // description labels and make them visible.
            txtHosePRID.setText(strProductID);
            txtHosePartName.setText(strProdDesc);
            txtHosePRID.setError(null);
        }
        else if(mblnFittingAPRID)
        {
            txtFittingAPRID.setText(strProductID);
            lblFittingA_Desc.setText(strProdDesc);
            lblFittingA_Desc.setVisibility(View.VISIBLE);
            txtFittingAPRID.setError(null);
        }
        else if(mblnFittingBPRID)
        {
            txtFittingBPRID.setText(strProductID);
            lblFittingB_Desc.setText(strProdDesc);
            lblFittingB_Desc.setVisibility(View.VISIBLE);
            txtFittingBPRID.setError(null);
        }
        else if(mblnFerruleAPRID) {
            txtFerruleAPRID.setText(strProductID);
            lblFerruleA_Desc.setText(strProdDesc);
            lblFerruleA_Desc.setVisibility(View.VISIBLE);
            txtFerruleAPRID.setError(null);
        }
        else if(mblnFerruleBPRID){
            txtFerruleBPRID.setText(strProductID);
            lblFerruleB_Desc.setText(strProdDesc);
            lblFerruleB_Desc.setVisibility(View.VISIBLE);
            txtFerruleBPRID.setError(null);
        }
    }

    /**
     * Called before each lookup and after each handled search result.
     */
    private void mResetPRIDFlags() {
        mblnHosePRID = false;
        mblnFittingAPRID = false;
        mblnFittingBPRID = false;
        mblnFerruleAPRID = false;
        mblnFerruleBPRID = false;
    }

    /**
     * The picker opens on today's date, not on the date the field currently shows.
     */
    private void ShowDatePicker(int id) {
        Calendar calendar = Calendar.getInstance();

        int intYear = calendar.get(Calendar.YEAR);
        int intMonth = calendar.get(Calendar.MONTH);
        int intDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), mDatePickerListener, intYear, intMonth, intDay);

        // The tag tells the date set listener which field to update
        dialog.getDatePicker().setTag(id);
        dialog.show();
    }
}
