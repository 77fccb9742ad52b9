/*
 * Edits the shipping address held in the activity-scoped cStockOrderViewModel. onCreateView binds
 * the views with ButterKnife and fetches the view model from the activity, so it is shared with
 * that activity's other fragments. mBindLiveData then copies the selected address into the form
 * and observes the loading and error state. btnSave validates the two required fields, writes the
 * five text fields back into the same address object, stores it as the selected address, and asks
 * FrmStockOrderActivity to show the order edit screen. The bindings made in onCreateView are
 * released in onDestroyView.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputEditText;

import uk.co.ixnenex.hydraquip.FrmStockOrderActivity;
import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.extended.cShippingAddressItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cStockOrderViewModel;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FrmStockOrderAddressEditFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FrmStockOrderAddressEditFragment extends Fragment {

    // Constants and Variables
    final private static String TAG="ShipAddEditFrgmt";
    /**
     * Returned by ButterKnife.bind in onCreateView and unbound in onDestroyView.
     */
    private Unbinder unbinder;

    /**
     * Either the view model's selected address or, when none is selected, a new empty item;
     * btnSave edits this object in place before storing it.
     */
    private cShippingAddressItem moCurrentAddress;
    /**
     * Obtained for the activity, so every fragment of that activity gets the same instance and the
     * same selected address.
     */
    private cStockOrderViewModel moStockOrderViewModel;

    // Bind views
    @BindView(R.id.sa_edit_txtaddid)
    TextInputEditText txtADID;
    @BindView(R.id.sa_edit_txtadd1)
    TextInputEditText txtAddress1;
    @BindView(R.id.sa_edit_txtadd2)
    TextInputEditText txtAddress2;
    @BindView(R.id.sa_edit_txtadd3)
    TextInputEditText txtAddress3;
    @BindView(R.id.sa_edit_txtadd4)
    TextInputEditText txtAddress4;
    @BindView(R.id.sa_edit_txtpostcode)
    TextInputEditText txtPostcode;
    @BindView(R.id.sa_edit_errortext)
    AppCompatTextView txtErrorText;
    /**
     * Shown while the view model's loading flag is true and hidden otherwise.
     */
    @BindView(R.id.sa_edit_lytprogress)
    FrameLayout lytProgress;

    // ---------------------------------------------------------
    // region Constructor
    // ---------------------------------------------------------

    public FrmStockOrderAddressEditFragment() {
        // No Implementation !!
    }

    /**
     * Passes an empty argument bundle, so there are no parameters to supply.
     */
    public static FrmStockOrderAddressEditFragment newInstance() {
        FrmStockOrderAddressEditFragment fragment = new FrmStockOrderAddressEditFragment();

        Bundle oParams = new Bundle();
        fragment.setArguments(oParams);
        return fragment;
    }
    //endregion

    // ---------------------------------------------------------
    // region Activity overrides
    // ---------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                Bundle oArgs = getArguments();

            } catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onCreate", ex);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View oView;

            oView = inflater.inflate(R.layout.fragment_shipping_address_edit, container, false);

            // Must run before mBindLiveData, which writes into the bound text fields.
            unbinder = ButterKnife.bind(this, oView);

            moStockOrderViewModel = ViewModelProviders.of(getActivity()).get(cStockOrderViewModel.class);

            // Bind the LiveData to view models
            mBindLiveData();

            return oView;
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onCreateView", ex);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        try {
            super.onDestroyView();

            unbinder.unbind();
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onDestroyView", ex);
        }
    }
    //endregion

    // ---------------------------------------------------------
    // region On Click methods
    // ---------------------------------------------------------

    @OnClick(R.id.sa_edit_btnsave)
    public void btnSave(View oView) {
        try {
            // The previous view-model error is cleared first, so it is not left showing beside a
            // fresh validation result.
            mHideError();

            // On failure, mValidate has already put an error and focus on the first empty required
            // field, and the address object is left unchanged.
            if (!mValidate())
                return;

            // ADID is not read back from the form, so the displayed id or '--' never changes the
            // stored one. Blank or whitespace-only fields are saved as empty strings.
            moCurrentAddress.Address1 = mGetValueFromField(txtAddress1);
            moCurrentAddress.Address2 = mGetValueFromField(txtAddress2);
            moCurrentAddress.Address3 = mGetValueFromField(txtAddress3);
            moCurrentAddress.Address4 = mGetValueFromField(txtAddress4);
            moCurrentAddress.PostCode = mGetValueFromField(txtPostcode);

            // The edited object is stored whether it came from the view model or was created in
            // mBindLiveData.
            moStockOrderViewModel.setSelectedShippingAddress(moCurrentAddress);

            // Navigation happens only inside FrmStockOrderActivity; under any other host the
            // fragment stays on screen after saving.
            if (getActivity() instanceof FrmStockOrderActivity) {
                ((FrmStockOrderActivity) getActivity()).ShowStockOrderEditFragment();
            }
        } catch(Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "btnSave", ex);
        }
    }
    //endregion


    // ---------------------------------------------------------
    // region General
    // ---------------------------------------------------------

    // Bind LiveData in ViewModel to UI
    private void mBindLiveData() {
        // Read once rather than observed, so later changes to the selected address in the view
        // model do not refresh this form.
        moCurrentAddress = moStockOrderViewModel.getSelectedShippingAddress();

        // A null or false loading value hides the progress overlay.
        moStockOrderViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean blnIsLoading) {
                try {
                    if ((blnIsLoading != null) && (blnIsLoading))
                        lytProgress.setVisibility(View.VISIBLE);
                    else lytProgress.setVisibility(View.GONE);
                } catch (Exception ex) {
                    cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "moStockOrderViewModel.getIsLoading", ex);
                }
            }
        });

        moStockOrderViewModel.getError().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String strError) {
                try {
                    // A null or empty error hides the error text, so posting either value clears a
                    // shown message.
                    if (!TextUtils.isEmpty(strError)) {
                        mShowError(strError);
                    } else mHideError();
                } catch (Exception ex) {
                    cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "moStockOrderViewModel.getError", ex);
                }
            }
        });

        // Fill form
        if (moCurrentAddress != null) {
            // Example: ADID 42 shows "42", while null, 0 or a negative id shows "--".
            txtADID.setText(((moCurrentAddress.ADID != null) &&(moCurrentAddress.ADID > 0)) ? String.valueOf(moCurrentAddress.ADID) : "--");

            // Each field is set only when its stored value is non-empty; otherwise the field keeps
            // the text it was inflated with.
            if (!TextUtils.isEmpty(moCurrentAddress.Address1))
                txtAddress1.setText(moCurrentAddress.Address1);

            if (!TextUtils.isEmpty(moCurrentAddress.Address2))
                txtAddress2.setText(moCurrentAddress.Address2);

            if (!TextUtils.isEmpty(moCurrentAddress.Address3))
                txtAddress3.setText(moCurrentAddress.Address3);

            if (!TextUtils.isEmpty(moCurrentAddress.Address4))
                txtAddress4.setText(moCurrentAddress.Address4);

            if (!TextUtils.isEmpty(moCurrentAddress.PostCode))
                txtPostcode.setText(moCurrentAddress.PostCode);
        } else {
            // With no selected address the form stays as inflated, and btnSave fills this new
            // item.
            moCurrentAddress = new cShippingAddressItem();
        }
    }

    private void mShowError(String strError) {
        txtErrorText.setText(strError);
        txtErrorText.setVisibility(View.VISIBLE);
    }

    private void mHideError() {
        txtErrorText.setText("");
        txtErrorText.setVisibility(View.GONE);
    }

    /**
     * Returns the trimmed text, so whitespace-only input yields an empty string.
     */
    private String mGetValueFromField(TextInputEditText txtTextView) {
        String strValue = txtTextView.getText().toString().trim();

        return ( (!TextUtils.isEmpty(strValue)) ? strValue : "");
    }

    private int mGetIntValueFromField(TextInputEditText txtTextView) {
        String strValue = txtTextView.getText().toString().trim();

        return ((!TextUtils.isEmpty(strValue)) && (TextUtils.isDigitsOnly(strValue))) ? Integer.parseInt(strValue) : 0;
    }

    /**
     * Checks Address1 before Postcode and stops at the first failure, so when both are empty only
     * Address1 gets the error and focus.
     */
    private boolean mValidate() {
        if (!mValidateField(txtAddress1, "Please enter Address Line 1"))
            return false;

        if (!mValidateField(txtPostcode, "Please enter Postcode"))
            return false;

        return true;
    }

    /**
     * setError shows the message on the field itself; txtErrorText is reserved for view-model
     * errors and is only filled by the error observer.
     */
    private boolean mValidateField(TextInputEditText txtTextField, String strError) {
        String strValue = txtTextField.getText().toString().trim();

        if (TextUtils.isEmpty(strValue)) {
            txtTextField.setError(strError);
            txtTextField.requestFocus();

            return false;
        }

        return true;
    }
    //endregion

}
