/*
 * Shows a list of machine registry entries for the current customer or the current job, inside a
 * host activity that also shows errors and switches fragments. When the view is created it
 * inflates the layout, binds the views and takes the view model it shares with the host activity.
 * It then observes that view model's loading flag, its error text and one registry list. A
 * non-empty list is copied and given to a new adapter, while an empty or null list shows the "no
 * machines" label instead. Tapping or editing a row stores the chosen entry in the shared view
 * model and asks the host activity to show the next fragment.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import uk.co.ixnenex.hydraquip.FrmHoseRegistryActivity;
import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.adapters.cMachineRegistryRecyclerViewAdapter;
import uk.co.ixnenex.hydraquip.database.cJob;
import uk.co.ixnenex.hydraquip.database.extended.cCustomerAccount;
import uk.co.ixnenex.hydraquip.database.extended.cMachineRegistry;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cHoseRegisterViewModel;
import uk.co.ixnenex.hydraquip.processclasses.iRecyclerViewClickListener;

public class FrmMachineRegistryListFragment extends Fragment {
    /**
     * Tag that marks this fragment in every exception log call below.
     */
    private static final String TAG = "frmMacRegLstFragment";

    /**
     * Holds the binding made in onCreateView; onDestroyView releases it, which sets the three
     * bound view fields to null.
     */
    private Unbinder unbinder;

    @BindView(R.id.mac_reg_list)
    RecyclerView mRecyclerView;

    @BindView(R.id.mac_reg_lytprogress)
    FrameLayout lytProgress;

    @BindView(R.id.mac_reg_no_reg)
    AppCompatTextView lblNoMachines;

    /**
     * Scoped to the hosting activity, so an entry selected here can be read by the fragments the
     * activity shows next.
     */
    private cHoseRegisterViewModel moHoseRegViewModel;
    /**
     * The click listener reads rows from this copy by position, and mSetupAdapter builds the
     * adapter from it, so the positions the adapter reports match this list.
     */
    private ArrayList<cMachineRegistry> marrMachineRegistries;
    private cMachineRegistryRecyclerViewAdapter moAdapter;

    /**
     * Default Constructor
     */
    public FrmMachineRegistryListFragment() {
    }

    /**
     * Create a new instance of this fragment.
     *
     * @return A new instance of fragment FrmMachineRegistryListFragment.
     */
    public static FrmMachineRegistryListFragment newInstance() {
        FrmMachineRegistryListFragment fragment = new FrmMachineRegistryListFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            View oView = inflater.inflate(R.layout.fragment_machine_registry_list, container, false);
            // Bind the view to the butterknife library.
            unbinder = ButterKnife.bind(this, oView);

            // The RecyclerView needs a layout manager before it can lay out any rows from the
            // adapter.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            // Passing the activity returns the instance shared with the host and its other
            // fragments, not one owned by this fragment.
            moHoseRegViewModel = ViewModelProviders.of(getActivity()).get(cHoseRegisterViewModel.class);
            // Must run after the view model is assigned, because mBindLiveData reads its values
            // and LiveData at once.
            mBindLiveData();

            return oView;
        } catch (Exception oException) {
            // Any failure is logged and the base Fragment implementation's view is returned
            // instead of the inflated layout.
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onCreateView", oException);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        try {
            super.onDestroyView();
            // Called after the base class tears down the view; a second unbind throws
            // IllegalStateException, which this catch logs.
            unbinder.unbind();
        } catch (Exception oException) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onDestroyView", oException);
        }
    }

    /**
     * Bind live data for use within the fragment.
     *
     * @throws Exception An unhandled exception.
     */
    private void mBindLiveData() throws Exception {

        // The progress overlay shows only for a true value; false or null hides it.
        moHoseRegViewModel.getLoadingIndicator().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean InProgress) {
                try {
                    if (InProgress != null && InProgress) {
                        lytProgress.setVisibility(View.VISIBLE);
                    } else {
                        lytProgress.setVisibility(View.GONE);
                    }
                } catch (Exception oException) {
                    cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "moHoseRegViewModel.getLoadingIndicator", oException);
                }
            }
        });

        // Non-empty text is passed to the host activity, while null or empty text goes to
        // mHideError.
        moHoseRegViewModel.getErrorText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String strError) {
                try {
                    if (!TextUtils.isEmpty(strError)) {
                        mShowError(strError);
                    } else {
                        mHideError();
                    }
                } catch (Exception oException) {
                    cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "moHoseRegViewModel.getErrorText", oException);
                }
            }
        });

        // Picks the customer id: the view model's CUID unless a customer account with a positive
        // CUID is set. For example, getCUID 0 and account CUID 42 gives 42.
        int intCUID = moHoseRegViewModel.getCUID();
        cCustomerAccount oCustomerAccount = moHoseRegViewModel.getCustomerAccount();
        String strPostCode = moHoseRegViewModel.getPostCode();
        if (oCustomerAccount != null && oCustomerAccount.CUID > 0) {
            intCUID = oCustomerAccount.CUID;
        }

        // Lookup by customer needs a positive id and a non-empty postcode. CUID 42 with an empty
        // postcode falls through to the job lookup below.
        if (intCUID > 0 && !TextUtils.isEmpty(strPostCode)) {
            moHoseRegViewModel.getHoseRegistry(intCUID, strPostCode).observe(this, new Observer<List<cMachineRegistry>>() {
                @Override
                public void onChanged(@Nullable List<cMachineRegistry> arrMachineRegistries) {
                    try {
                        // A list with items is copied and a new adapter is built; null or empty
                        // hides the list and shows the label.
                        if (arrMachineRegistries != null && arrMachineRegistries.size() > 0) {
                            marrMachineRegistries = new ArrayList<>(arrMachineRegistries);
                            mSetupAdapter();
                        } else {
                            lblNoMachines.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        }
                    } catch (Exception oException) {
                        cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "moHoseRegViewModel.getHoseRegistry", oException);
                    }
                }
            });
        } else {
            // Fallback uses the current job's number. With no current job, no list observer is
            // registered and the layout stays as inflated.
            cJob oJob = cApplicationData.sharedApplicationData(getActivity()).getCurrentJob();
            if (oJob != null) {
                moHoseRegViewModel.getHoseRegistryForJob(oJob.Number).observe(this, new Observer<List<cMachineRegistry>>() {
                    @Override
                    public void onChanged(@Nullable List<cMachineRegistry> arrMachineRegistries) {
                        try {
                            if (arrMachineRegistries != null && arrMachineRegistries.size() > 0) {
                                marrMachineRegistries = new ArrayList<>(arrMachineRegistries);
                                mSetupAdapter();
                            } else {
                                lblNoMachines.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                            }
                        } catch (Exception oException) {
                            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "moHoseRegViewModel.getHoseRegistry", oException);
                        }
                    }
                });
            }
        }
    }

    /**
     * Show the error text through the hosting activity.
     *
     * @param strError The error text to set
     */
    private void mShowError(String strError) {
        // Error text is shown only when the host is FrmHoseRegistryActivity; any other host drops
        // it.
        if (getActivity() != null && getActivity() instanceof FrmHoseRegistryActivity) {
            ((FrmHoseRegistryActivity) getActivity()).ShowErrorText(strError);
        }
    }

    private void mHideError() {

    }

    /**
     * Shared by every adapter built in mSetupAdapter. Both callbacks take an adapter position,
     * skip positions at or past the end of the copy, store the entry in the view model and then
     * ask the host to switch fragments.
     */
    iRecyclerViewClickListener mListener = new iRecyclerViewClickListener() {
        @Override
        public void onClick(View oView, int intPosition) {
            try {
                // A tap opens the hose registry list for the chosen machine.
                if (marrMachineRegistries != null && marrMachineRegistries.size() > intPosition) {
                    cMachineRegistry oMachineRegistry = marrMachineRegistries.get(intPosition);
                    moHoseRegViewModel.setMachineRegistry(oMachineRegistry);

                    if (getActivity() != null && getActivity() instanceof FrmHoseRegistryActivity) {
                        ((FrmHoseRegistryActivity) getActivity()).ShowHoseRegistryListFragment();
                    }
                }
            } catch (Exception oException) {
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "mListener.onClick", oException);
            }
        }

        @Override
        public void EditItem(int intPosition) {
            try {
                // Edit stores the same selection but opens the machine details fragment instead.
                if (marrMachineRegistries != null && marrMachineRegistries.size() > intPosition) {
                    cMachineRegistry oMachineRegistry = marrMachineRegistries.get(intPosition);
                    moHoseRegViewModel.setMachineRegistry(oMachineRegistry);

                    if (getActivity() != null && getActivity() instanceof FrmHoseRegistryActivity) {
                        ((FrmHoseRegistryActivity) getActivity()).ShowMachineDetailsFragment();
                    }
                }
            } catch (Exception oException) {
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "mListener.EditItem", oException);
            }
        }
    };

    /**
     * Each non-empty result replaces the adapter rather than updating it. The list is made visible
     * again and the label that an earlier empty result may have shown is hidden.
     */
    private void mSetupAdapter() {
        lblNoMachines.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        moAdapter = new cMachineRegistryRecyclerViewAdapter(marrMachineRegistries, mListener);
        mRecyclerView.setAdapter(moAdapter);
    }

}
