/*
 * Edits one hose inspection and the miles of its job machine, both taken from a view model shared
 * with the host activity. onCreateView binds the views and reads the two model objects from the
 * view model. It then observes the loading and error LiveData, sets up the spinners and the
 * fault-reason dialog, and fills the form from the objects. Save validates, copies every field
 * back into those same objects, hands them to the view model and observes the save result to move
 * on. Delete skips validation and observes the delete result instead.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import androidx.annotation.Nullable;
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
import com.google.android.material.textfield.TextInputLayout;

import uk.co.ixnenex.hydraquip.FrmHoseInspectionActivity;
import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.extended.cHoseInspection;
import uk.co.ixnenex.hydraquip.database.extended.cJobMachine;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cHoseInspectionViewModel;
import uk.co.ixnenex.hydraquip.processclasses.eHoseActionAdvisoryTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eHoseInspectionStatusTypeEnumerator;
import uk.co.ixnenex.hydraquip.webservice.cServerTime;

@SuppressWarnings("ALL")
public class FrmHoseInspectionEditFragment extends Fragment {
    /**
     * Passed with every logged exception so each report names this fragment.
     */
    private static final String TAG = "frmHoseInspEditFrgt";
    /**
     * All view fields are filled by ButterKnife in onCreateView and are only usable until
     * unbinder.unbind() runs in onDestroyView.
     */
    @BindView(R.id.frmhose_insp_errortext)
    AppCompatTextView txtErrorText;
    @BindView(R.id.frmhose_insp_lytprogress)
    FrameLayout lytProgress;
    @BindView(R.id.frmhose_insp_pass_yes)
    RadioButton rdoInspectionPass_Yes;
    @BindView(R.id.frmhose_insp_pass_no)
    RadioButton rdoInspectionPass_No;
    @BindView(R.id.hose_insp_txtfaultreason)
    TextInputEditText txtFaultReason;
    @BindView(R.id.frmhose_insp_lytcancelreason)
    TextInputLayout lytCancelReason;
    @BindView(R.id.hose_insp_txtcancelreason)
    TextInputEditText txtCancelReason;
    @BindView(R.id.frmhose_insp_spactionadvisory)
    AppCompatSpinner spActionAdvisory;
    @BindView(R.id.frmhose_insp_spstatus)
    AppCompatSpinner spStatus;
    @BindView(R.id.frmhose_insp_pressuretestcomp_yes)
    RadioButton rdoPressureTestComp_Yes;
    @BindView(R.id.frmhose_insp_pressuretestcomp_no)
    RadioButton rdoPressureTestComp_No;
    @BindView(R.id.frmhose_insp_pressuretestpass_yes)
    RadioButton rdoPressureTestPass_Yes;
    @BindView(R.id.frmhose_insp_pressuretestpass_no)
    RadioButton rdoPressureTestPass_No;
    @BindView(R.id.hose_insp_txtmiles)
    TextInputEditText txtMachineMiles;
    @BindView(R.id.hose_insp_txtworkingpressure)
    TextInputEditText txtWorkingPressure;
    @BindView(R.id.hose_insp_txttestpressure)
    TextInputEditText txtTestPressure;
    @BindView(R.id.hose_insp_txtduration)
    TextInputEditText txtDuration;
    @BindView(R.id.hose_insp_txttestrig)
    TextInputEditText txtTestRig;
    @BindView(R.id.frmhose_insp_elecconticheck_yes)
    RadioButton rdoElecContiCheck_Yes;
    @BindView(R.id.frmhose_insp_elecconticheck_no)
    RadioButton rdoElecContiCheck_No;
    @BindView(R.id.frmhose_insp_eleccontipass_yes)
    RadioButton rdoElecContiPass_Yes;
    @BindView(R.id.frmhose_insp_eleccontipass_no)
    RadioButton rdoElecContiPass_No;
    @BindView(R.id.hose_insp_txtcertificateno)
    TextInputEditText txtCertificateNo;
    @BindView(R.id.hose_insp_txtcomments)
    TextInputEditText txtComments;
    @BindView(R.id.frmhose_insp_tagadded_yes)
    RadioButton rdoHoseTagAdded_Yes;
    @BindView(R.id.frmhose_insp_tagadded_no)
    RadioButton rdoHoseTagAdded_No;
    /**
     * Returned by ButterKnife.bind and released in onDestroyView.
     */
    private Unbinder unbinder;
    /**
     * Obtained with the activity as scope, so this fragment and any other fragment of the same
     * activity share one instance and its data.
     */
    private cHoseInspectionViewModel moHoseInspectionViewModel;
    /**
     * The same object the view model holds, edited in place by btnSave and not copied.
     */
    private cHoseInspection moHoseInspection;
    /**
     * The view model's job machine; only Miles and OilLevel are changed here.
     */
    private cJobMachine moJobMachine;

    /**
     * The arguments bundle stays empty, because all data comes from the shared view model.
     */
    public static Fragment newInstance() {
        FrmHoseInspectionEditFragment fragment = new FrmHoseInspectionEditFragment();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters. Binding must come first because the observers touch lytProgress and
        // txtErrorText. mBindLiveData must run before mSetupHoseInspectionValues, which reads the
        // objects it loads. On any exception the error is logged and the base class result is
        // returned.
        try {
            View view = inflater.inflate(R.layout.fragment_hose_inpsection_edit, container, false);
            unbinder = ButterKnife.bind(this, view);
            //region Setup Data Binding
            moHoseInspectionViewModel = ViewModelProviders.of(getActivity()).get(cHoseInspectionViewModel.class);
            mBindLiveData();
            //endregion
            mSetupView();
            mSetupHoseInspectionValues();
            return view;
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onCreateView", e);
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void onDestroyView() {
        try {
            super.onDestroyView();
            // Releases the bound view references; from here on the view fields must not be used.
            unbinder.unbind();
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onDestroyView", e);
        }
    }

    @OnClick(R.id.frmhose_insp_btnsave)
    public void btnSave(View oView) {
        try {
            // Clears any earlier message so only the outcome of this attempt is shown.
            mHideError();
            // No model field is touched when validation fails, so a rejected save leaves the
            // objects as they were.
            if (!mValidate()) return;
            //region Save Job Machine
            moJobMachine.Miles = mGetValueFromField(txtMachineMiles);
            // Every save through this screen stores OilLevel as false.
            moJobMachine.OilLevel = false;
            //endregion
            //region Save Hose Inspection
            moHoseInspection.InspectionPass = rdoInspectionPass_Yes.isChecked();
            moHoseInspection.FaultReason = mGetValueFromField(txtFaultReason);
            // The adapter is built from the enum's values(), so the selected item is one of its
            // constants. It is stored by name and read back with getByName.
            eHoseActionAdvisoryTypeEnumerator oActionAdvisory = (eHoseActionAdvisoryTypeEnumerator) spActionAdvisory.getSelectedItem();
            moHoseInspection.ActionAdvisory = oActionAdvisory.getName();
            moHoseInspection.PressureCompleted = rdoPressureTestComp_Yes.isChecked();
            moHoseInspection.PressurePass = rdoPressureTestPass_Yes.isChecked();
            moHoseInspection.WorkingPressure = mGetValueFromField(txtWorkingPressure);
            moHoseInspection.TestPressure = mGetValueFromField(txtTestPressure);
            // Text that is not plain digits becomes 0, e.g. "15" gives 15 and "1.5" gives 0. A 0
            // is not shown again on reload, because only values above 0 are written back to the
            // field.
            moHoseInspection.Duration = mGetIntValueFromField(txtDuration);
            moHoseInspection.TestRig = mGetValueFromField(txtTestRig);
            moHoseInspection.ContinuityCheck = rdoElecContiCheck_Yes.isChecked();
            moHoseInspection.ContinuityPass = rdoElecContiPass_Yes.isChecked();
            moHoseInspection.CertificateNo = mGetValueFromField(txtCertificateNo);
            moHoseInspection.Comments = mGetValueFromField(txtComments);
            moHoseInspection.HoseTagAdded = rdoHoseTagAdded_Yes.isChecked();
            // Stamped with the server time on every save, replacing any earlier value.
            moHoseInspection.When = cServerTime.Now(getActivity());
            //endregion
            moHoseInspection.HISID = ((eHoseInspectionStatusTypeEnumerator) spStatus.getSelectedItem()).getEnumID();
            // Whatever text the cancel reason field holds is saved, whatever the status.
            moHoseInspection.CancelledReason = mGetValueFromField(txtCancelReason);
            //region Update View Model
            moHoseInspectionViewModel.setJobMachine(moJobMachine);
            moHoseInspectionViewModel.setHoseInspection(moHoseInspection);
            // Each tap subscribes a new observer to the LiveData returned by the save. Only a true
            // result with FrmHoseInspectionActivity as host moves to the inspections list; null or
            // false keeps this screen.
            moHoseInspectionViewModel.saveHoseInspection(moJobMachine, moHoseInspection).observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean blnSaveSuccessful) {
                    try {
                        if (blnSaveSuccessful != null && blnSaveSuccessful && getActivity() != null && getActivity() instanceof FrmHoseInspectionActivity) {
                            ((FrmHoseInspectionActivity) getActivity()).ShowHoseInspectionsFragment();
                        }
                    } catch (Exception e) {
                        cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "moHoseInspectionViewModel.saveHoseInspection", e);
                    }
                }
            });
            //endregion
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "btnSave", e);
        }
    }

    @OnClick(R.id.frmhose_insp_btndelete)
    public void btnDelete(View oView) {
        try {
            // No validation here. Success returns to the job machines list rather than the
            // inspections list.
            mHideError();
            //region Update View Model
            moHoseInspectionViewModel.setJobMachine(moJobMachine);
            moHoseInspectionViewModel.setHoseInspection(moHoseInspection);
            // Same pattern as the save observer: only a non-null true result with the expected
            // host activity navigates.
            moHoseInspectionViewModel.deleteHoseInspection(moJobMachine, moHoseInspection).observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean blnSaveSuccessful) {
                    try {
                        if (blnSaveSuccessful != null && blnSaveSuccessful && getActivity() != null && getActivity() instanceof FrmHoseInspectionActivity) {
                            ((FrmHoseInspectionActivity) getActivity()).ShowJobMachinesFragment();
                        }
                    } catch (Exception e) {
                        cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "moHoseInspectionViewModel.deleteHoseInspection", e);
                    }
                }
            });
            //endregion
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "btnDelete", e);
        }
    }

    public void SetHoseFaultCodeSelection(String strSelectedCodes) {
        // A null or empty selection clears the fault reason rather than keeping the old text.
        if (!TextUtils.isEmpty(strSelectedCodes)) {
            txtFaultReason.setText(strSelectedCodes);
        } else {
            txtFaultReason.setText("");
        }
    }

    //region Private Methods
    private void mBindLiveData() {
        // Takes the references the view model holds, so later edits change its objects directly.
        moJobMachine = moHoseInspectionViewModel.getJobMachine();
        moHoseInspection = moHoseInspectionViewModel.getHoseInspection();
        //region Setup LiveData Connections
        moHoseInspectionViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean InProgress) {
                try {
                    if (InProgress != null && InProgress) lytProgress.setVisibility(View.VISIBLE);
                    else lytProgress.setVisibility(View.GONE);
                } catch (Exception e) {
                    cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "moHoseInspectionViewModel.getLoadingIndicator", e);
                }
            }
        });
        // A null or empty error hides the banner, so posting an empty string clears an earlier
        // message.
        moHoseInspectionViewModel.getError().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String strError) {
                try {
                    if (!TextUtils.isEmpty(strError)) mShowError(strError);
                    else mHideError();
                } catch (Exception e) {
                    cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "moHoseInspectionViewModel.getError", e);
                }
            }
        });
        //endregion
    }

    private void mSetupView() {
        // Tapping the fault reason opens the fault code dialog on the activity's fragment manager
        // instead of relying on typed text.
        txtFaultReason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FrmHoseFaultCodeDialogFragment frmDialog = new FrmHoseFaultCodeDialogFragment();
                    frmDialog.show(getActivity().getSupportFragmentManager(), "HoseFaultCode");

                } catch (Exception e) {
                    cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "txtFaultReason.OnClick", e);
                }
            }
        });
        // Both adapters list the enum values in declaration order, so a spinner position equals
        // the constant's ordinal(). mSetupHoseInspectionValues relies on this when it calls
        // setSelection(ordinal()).
        ArrayAdapter<eHoseActionAdvisoryTypeEnumerator> actionAdvisoryAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, eHoseActionAdvisoryTypeEnumerator.values());
        spActionAdvisory.setAdapter(actionAdvisoryAdapter);
        ArrayAdapter<eHoseInspectionStatusTypeEnumerator> statusAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, eHoseInspectionStatusTypeEnumerator.values());
        spStatus.setAdapter(statusAdapter);
        // The cancel reason layout is visible only while CANCELLED is the selected status.
        spStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    eHoseInspectionStatusTypeEnumerator oStatus = (eHoseInspectionStatusTypeEnumerator) spStatus.getSelectedItem();
                    if (oStatus == eHoseInspectionStatusTypeEnumerator.CANCELLED)
                        lytCancelReason.setVisibility(View.VISIBLE);
                    else
                        lytCancelReason.setVisibility(View.GONE);
                } catch (Exception e) {
                    cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "txtFaultReason.OnClick", e);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void mSetupHoseInspectionValues() {
        // Each text field is filled only when the stored value is non-empty; otherwise the
        // layout's initial contents stay.
        if (moJobMachine != null && !TextUtils.isEmpty(moJobMachine.Miles)) txtMachineMiles.setText(moJobMachine.Miles);
        if (moHoseInspection != null) {
            if (!TextUtils.isEmpty(moHoseInspection.FaultReason)) txtFaultReason.setText(moHoseInspection.FaultReason);
            if (!TextUtils.isEmpty(moHoseInspection.WorkingPressure)) txtWorkingPressure.setText(moHoseInspection.WorkingPressure);
            if (!TextUtils.isEmpty(moHoseInspection.TestPressure)) txtTestPressure.setText(moHoseInspection.TestPressure);
            if (!TextUtils.isEmpty(moHoseInspection.TestRig)) txtTestRig.setText(moHoseInspection.TestRig);
            if (!TextUtils.isEmpty(moHoseInspection.CertificateNo)) txtCertificateNo.setText(moHoseInspection.CertificateNo);
            if (!TextUtils.isEmpty(moHoseInspection.Comments)) txtComments.setText(moHoseInspection.Comments);
            // Duration is an object that may be null, so it is checked for null before the
            // comparison unboxes it.
            if (moHoseInspection.Duration != null && moHoseInspection.Duration > 0) txtDuration.setText(String.valueOf(moHoseInspection.Duration));
            // Both radio buttons of each yes/no pair are set, so exactly one shows checked; e.g.
            // InspectionPass false checks No and unchecks Yes.
            rdoInspectionPass_Yes.setChecked(moHoseInspection.InspectionPass);
            rdoInspectionPass_No.setChecked(!moHoseInspection.InspectionPass);
            rdoPressureTestComp_Yes.setChecked(moHoseInspection.PressureCompleted);
            rdoPressureTestComp_No.setChecked(!moHoseInspection.PressureCompleted);
            rdoPressureTestPass_Yes.setChecked(moHoseInspection.PressurePass);
            rdoPressureTestPass_No.setChecked(!moHoseInspection.PressurePass);
            rdoElecContiCheck_Yes.setChecked(moHoseInspection.ContinuityCheck);
            rdoElecContiCheck_No.setChecked(!moHoseInspection.ContinuityCheck);
            rdoElecContiPass_Yes.setChecked(moHoseInspection.ContinuityPass);
            rdoElecContiPass_No.setChecked(!moHoseInspection.ContinuityPass);
            rdoHoseTagAdded_Yes.setChecked(moHoseInspection.HoseTagAdded);
            rdoHoseTagAdded_No.setChecked(!moHoseInspection.HoseTagAdded);
            // ActionAdvisory is stored by name; the matching constant's ordinal is its spinner
            // position, as the adapter uses values() order.
            if (!TextUtils.isEmpty(moHoseInspection.ActionAdvisory)) {
                eHoseActionAdvisoryTypeEnumerator oEnumerator = eHoseActionAdvisoryTypeEnumerator.getByName(moHoseInspection.ActionAdvisory);
                spActionAdvisory.setSelection(oEnumerator.ordinal());
            }
            // A HISID of 0 or less means no stored status, so the spinner keeps its initial
            // selection.
            if (moHoseInspection.HISID > 0) {
                eHoseInspectionStatusTypeEnumerator oEnumerator = eHoseInspectionStatusTypeEnumerator.getByEnumID(moHoseInspection.HISID);
                spStatus.setSelection(oEnumerator.ordinal());
                // The cancel reason is shown and filled only for a cancelled inspection whose
                // reason is non-empty.
                if (oEnumerator == eHoseInspectionStatusTypeEnumerator.CANCELLED && !TextUtils.isEmpty(moHoseInspection.CancelledReason)) {
                    lytCancelReason.setVisibility(View.VISIBLE);
                    txtCancelReason.setText(moHoseInspection.CancelledReason);
                }
            }
        }
    }

    /**
     * Returns the trimmed text, or "" when the field is blank; e.g. "  12 " gives "12".
     */
    private String mGetValueFromField(TextInputEditText txtTextView) {
        String strValue = "";
        String strText = txtTextView.getText().toString().trim();
        if (!TextUtils.isEmpty(strText)) strValue = strText;
        return strValue;
    }

    /**
     * isDigitsOnly rejects signs and decimal points, so "-5" gives 0. A digit string beyond int
     * range, e.g. "99999999999", passes that check, and parseInt then throws
     * NumberFormatException. btnSave's catch logs it and the save stops before the view model is
     * called.
     */
    private int mGetIntValueFromField(TextInputEditText txtTextView) {
        int iValue = 0;
        String strText = txtTextView.getText().toString().trim();
        if (!TextUtils.isEmpty(strText) && TextUtils.isDigitsOnly(strText)) iValue = Integer.parseInt(strText);
        return iValue;
    }

    /**
     * Needs the inspection to carry a positive HRID or LocalHRID. It then checks machine miles,
     * fault reason and status in that order, stopping at the first failure, so only one error
     * shows at a time. Example: miles and fault reason filled but status REQUIRED gives the banner
     * message and false. The action advisory is not checked.
     */
    private boolean mValidate() {
        boolean blnSuccessful = false;
        // Without either register ID nothing else is checked and the banner explains why.
        if (moHoseInspection.HRID > 0 || moHoseInspection.LocalHRID > 0) {
            blnSuccessful = mValidateField(txtMachineMiles, "Please enter Machine Miles");
            if (blnSuccessful) {
                blnSuccessful = mValidateField(txtFaultReason, "Please enter Fault Reason");
                if (!blnSuccessful) txtFaultReason.requestFocus();
            }
            if (blnSuccessful) {
                eHoseInspectionStatusTypeEnumerator oStatus = (eHoseInspectionStatusTypeEnumerator) spStatus.getSelectedItem();
                // REQUIRED cannot be saved; the user must pick another status first.
                if (oStatus == eHoseInspectionStatusTypeEnumerator.REQUIRED) {
                    blnSuccessful = false;
                    mShowError("Please change status to completed or cancelled");
                } else if (oStatus == eHoseInspectionStatusTypeEnumerator.CANCELLED && !mValidateField(txtCancelReason, "Please enter Cancel Reason")) {
                    blnSuccessful = false;
                    lytCancelReason.setVisibility(View.VISIBLE);
                    txtCancelReason.requestFocus();
                }
            }
        } else {
            mShowError("Hose Register ID Not Found");
        }
        return blnSuccessful;
    }

    /**
     * Whitespace-only text counts as empty. On failure the message is shown on the field itself
     * and the field takes focus.
     */
    private boolean mValidateField(TextInputEditText txtTextField, String strError) {
        if (TextUtils.isEmpty(txtTextField.getText().toString().trim())) {
            txtTextField.setError(strError);
            txtTextField.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Shows the message in the banner above the form, separate from the per-field errors set by
     * mValidateField.
     */
    private void mShowError(String strError) {
        txtErrorText.setText(strError);
        txtErrorText.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the text as well as hiding the banner, so an earlier message cannot reappear when the
     * banner is next shown.
     */
    private void mHideError() {
        txtErrorText.setText("");
        txtErrorText.setVisibility(View.GONE);
    }
    //endregion
}
