/*
 * Lets the user enter or edit a machine registry record (postcode, type, serial and reg) and save
 * or delete it through the activity-scoped cHoseRegisterViewModel. onCreateView binds the views
 * first. mBindLiveData then takes the record from the view model, hooks the progress overlay and
 * error text to its LiveData, and fills in a missing customer ID and postcode. Only after that
 * does mSetupMachineValues copy the record into the fields. The save and delete handlers hand the
 * record to the view model and observe the result. When the host is FrmHoseRegistryActivity, they
 * return to its machine list with a status message.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputEditText;

import uk.co.ixnenex.hydraquip.FrmHoseRegistryActivity;
import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.extended.cCustomerAccount;
import uk.co.ixnenex.hydraquip.database.extended.cMachineRegistry;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cHoseRegisterViewModel;
import uk.co.ixnenex.hydraquip.webservice.cServerTime;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FrmMachineEditFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FrmMachineEditFragment extends Fragment {
    private static final String TAG = "frmMacRegFragment";
    /**
     * Obtained from the activity, so it shares the record, customer account and postcode with
     * other fragments of the same activity.
     */
    private cHoseRegisterViewModel moHoseRegViewModel;
    /**
     * Starts as an empty record in onCreate and is replaced in mBindLiveData by the view model's
     * record; the save and delete handlers write into this object and send it.
     */
    private cMachineRegistry moMachineRegistry;
    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;

    @BindView(R.id.mac_reg_txtpostcode)
    TextInputEditText txtPostcode;
    @BindView(R.id.mac_reg_txttype)
    TextInputEditText txtType;
    @BindView(R.id.mac_reg_txtserial)
    TextInputEditText txtSerial;
    @BindView(R.id.mac_reg_txtreg)
    TextInputEditText txtReg;
    @BindView(R.id.mac_reg_lytprogress)
    FrameLayout lytProgress;
    @BindView(R.id.mac_reg_errortext)
    AppCompatTextView txtErrorText;


    public FrmMachineEditFragment() {
        // Required empty public constructor
    }


    /**
     * The arguments bundle is empty, so no values are passed in through it.
     */
    public static FrmMachineEditFragment newInstance() {
        FrmMachineEditFragment fragment = new FrmMachineEditFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the field a non-null value before any view exists.
        moMachineRegistry = new cMachineRegistry();
        if (getArguments() != null) {
            try {
                getArguments();
            } catch (Exception oEx) {
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onCreate", oEx);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater oInflater, ViewGroup oContainer,
                             Bundle savedInstanceState) {
        try {
            // Inflate the layout for this fragment
            View oView = oInflater.inflate(R.layout.fragment_machine_edit, oContainer, false);
            // Binding must come first because the two helpers below read and write the bound
            // views.
            unbinder = ButterKnife.bind(this, oView);

            moHoseRegViewModel = ViewModelProviders.of(getActivity()).get(cHoseRegisterViewModel.class);
            // Must run before mSetupMachineValues, which fills the fields from the record that
            // this call loads and completes.
            mBindLiveData();
            mSetupMachineValues();
            return oView;
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onCreateView", e);
        }
        // Reached only after a failure has been logged; it falls back to the base class view.
        return super.onCreateView(oInflater, oContainer, savedInstanceState);
    }


    @Override
    public void onDestroyView() {
        try {
            super.onDestroyView();
            // Clears the bound view fields and click listeners. A second unbind throws
            // IllegalStateException, which, like any failure here, is logged rather than raised.
            unbinder.unbind();
        } catch (Exception oEx) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onDestroyView", oEx);
        }

    }

    @OnClick(R.id.mac_reg_btnsave)
    public void btnSave(View oView) {
        try {
            mHideError();
            // An empty postcode field leaves any postcode already on the record in place, such as
            // one taken from the view model.
            if (!TextUtils.isEmpty(txtPostcode.getText().toString().trim()))
                moMachineRegistry.Postcode = txtPostcode.getText().toString().trim();

            // Type, serial and reg are checked in that order. The first empty one gets a field
            // error and stops the save, so later fields keep their old values on the record.
            if (TextUtils.isEmpty(txtType.getText().toString().trim())) {
                txtType.setError("Please enter Machine Type");
                return;
            } else
                moMachineRegistry.Type = txtType.getText().toString().trim();

            if (TextUtils.isEmpty(txtSerial.getText().toString().trim())) {
                txtSerial.setError("Please enter Machine Serial");
                return;
            } else
                moMachineRegistry.Serial = txtSerial.getText().toString().trim();

            if (TextUtils.isEmpty(txtReg.getText().toString().trim())) {
                txtReg.setError("Please enter Machine Reg/Fleet Number");
                return;
            } else
                moMachineRegistry.Reg = txtReg.getText().toString().trim();


            // These checks read the record rather than the fields: CUID comes from the customer
            // account in mBindLiveData, and the postcode may come from either the field or the
            // view model.
            if (moMachineRegistry.CUID == null || moMachineRegistry.CUID <= 0) {
                mShowError("Customer Account Not Found");
                return;
            }
            if (TextUtils.isEmpty(moMachineRegistry.Postcode)) {
                mShowError("Please Enter Post Code");
                return;
            }

            //All validations complete, save mac reg
            if (moMachineRegistry.LocalID <= 0)
                moMachineRegistry.Created = cServerTime.Now(getActivity());

            // Created was stamped just above only for records whose LocalID is zero or less, so an
            // edit keeps its first creation time. The view model receives the edited record before
            // the save starts.
            moHoseRegViewModel.setMachineRegistry(moMachineRegistry);
            moHoseRegViewModel.saveMachineRegistry(moMachineRegistry).observe(this, new Observer<cMachineRegistry>() {
                @Override
                public void onChanged(cMachineRegistry machineRegistry) {
                    try {
                        moHoseRegViewModel.setMachineRegistry(machineRegistry);

                        // A positive LocalID marks a stored record. Pending upload gives the sync
                        // message; otherwise a positive MRID gives the success message; if neither
                        // holds, the message stays null. A null result, or a LocalID of zero or
                        // less, returns to the list with a failure message.
                        if (machineRegistry != null && machineRegistry.LocalID > 0) {
                            String SaveMessage = null;
                            if (machineRegistry.IsPendingUpload)
                                SaveMessage = "Machine details saved for upload during next sync.";
                            else if (machineRegistry.MRID > 0)
                                SaveMessage = "Machine details saved successfully";

                            // Navigation happens only when the host is FrmHoseRegistryActivity;
                            // under any other host the fragment stays on screen.
                            if (getActivity() != null && getActivity() instanceof FrmHoseRegistryActivity) {
                                ((FrmHoseRegistryActivity) getActivity()).ShowMachineListFragment(SaveMessage);
                            }
                        } else {
                            if (getActivity() != null && getActivity() instanceof FrmHoseRegistryActivity)
                                ((FrmHoseRegistryActivity) getActivity()).ShowMachineListFragment("Unable to Save Machine Registry");
                        }
                    } catch (Exception oEx) {
                        cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "moHoseRegViewModel.saveMachineRegistry", oEx);
                    }
                }
            });
        } catch (Exception oEx) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "btnSave", oEx);
        }
    }

    @OnClick(R.id.mac_reg_btndelete)
    public void btnDelete(View oView) {
        try {
            mHideError();
            // Sends the current record to the view model before the delete, as the save handler
            // does.
            moHoseRegViewModel.setMachineRegistry(moMachineRegistry);
            //Do delete
            if (moMachineRegistry != null) {
                moHoseRegViewModel.setMachineRegistry(moMachineRegistry);
                moHoseRegViewModel.deleteMachineRegistry(moMachineRegistry).observe(this, new Observer<cMachineRegistry>() {
                    @Override
                    public void onChanged(cMachineRegistry machineRegistry) {
                        try {
                            moHoseRegViewModel.setMachineRegistry(machineRegistry);
                            // Only a result flagged IsDeleted returns to the machine list, with
                            // the pending-upload wording when the delete still has to be synced.
                            // Any other result leaves the fragment open and shows no message.
                            if (machineRegistry != null && machineRegistry.IsDeleted) {
                                String DeleteMessage = "Machine details deleted successfully";
                                if (machineRegistry.IsPendingUpload)
                                    DeleteMessage = "Machine details deleted, to be upload during next sync.";
                                if (getActivity() != null && getActivity() instanceof FrmHoseRegistryActivity) {
                                    ((FrmHoseRegistryActivity) getActivity()).ShowMachineListFragment(DeleteMessage);
                                }

                            }
                        } catch (Exception oEx) {
                            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "moHoseRegViewModel.deleteMachineRegistry", oEx);
                        }
                    }
                });

            }
        } catch (Exception oEx) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "btnDelete", oEx);
        }
    }


    //<editor-fold desc="HelperReg">

    private void mBindLiveData() {
        // From here on the fragment edits the view model's record object rather than the empty one
        // created in onCreate.
        moMachineRegistry = moHoseRegViewModel.getMachineRegistry();
        moHoseRegViewModel.getLoadingIndicator().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean InProgress) {
                try {
                    // A null value counts as not loading and hides the overlay.
                    if (InProgress != null && InProgress)
                        lytProgress.setVisibility(View.VISIBLE);
                    else
                        lytProgress.setVisibility(View.GONE);
                } catch (Exception oEx) {
                    cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "moHoseRegViewModel.getLoadingIndicator", oEx);
                }
            }
        });
        // The error is cleared before observing because LiveData hands a new observer its latest
        // value. Without this, an error left over from an earlier screen would show at once.
        moHoseRegViewModel.ResetErrorText();
        moHoseRegViewModel.getErrorText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String strError) {
                try {
                    if (!TextUtils.isEmpty(strError))
                        mShowError(strError);
                    else
                        mHideError();
                } catch (Exception oEx) {
                    cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "moHoseRegViewModel.getErrorText", oEx);
                }
            }
        });

        cCustomerAccount oCustomerAccount = moHoseRegViewModel.getCustomerAccount();
        String PostCode = moHoseRegViewModel.getPostCode();
        // The customer ID and postcode are filled in only when the record lacks them, so values
        // already on an existing record are never overwritten.
        if (oCustomerAccount != null && oCustomerAccount.CUID > 0) {
            if (moMachineRegistry.CUID == null || moMachineRegistry.CUID <= 0)
                moMachineRegistry.CUID = oCustomerAccount.CUID;
        }
        if (!TextUtils.isEmpty(PostCode)) {
            if (TextUtils.isEmpty(moMachineRegistry.Postcode))
                moMachineRegistry.Postcode = PostCode;
        }
    }

    private void mSetupMachineValues() {
        if (moMachineRegistry != null) {
            // A prefilled postcode is locked so it cannot be edited. Empty values leave their
            // field as the layout set it.
            if (!TextUtils.isEmpty(moMachineRegistry.Postcode)) {
                txtPostcode.setText(moMachineRegistry.Postcode);
                txtPostcode.setEnabled(false);
            }
            if (!TextUtils.isEmpty(moMachineRegistry.Type)) {
                txtType.setText(moMachineRegistry.Type);
            }
            if (!TextUtils.isEmpty(moMachineRegistry.Serial)) {
                txtSerial.setText(moMachineRegistry.Serial);
            }
            if (!TextUtils.isEmpty(moMachineRegistry.Reg)) {
                txtReg.setText(moMachineRegistry.Reg);
            }

        }
    }

    /**
     * View model errors and save validation errors both go through this pair of methods:
     * mShowError shows the label with its text, and mHideError empties and hides it.
     */
    private void mShowError(String strError) {
        txtErrorText.setText(strError);
        txtErrorText.setVisibility(View.VISIBLE);
    }

    private void mHideError() {
        txtErrorText.setText("");
        txtErrorText.setVisibility(View.GONE);
    }

    //</editor-fold>
}
