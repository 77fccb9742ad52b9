/*
 * Lists the hose registries of one machine, taken from an activity-scoped cHoseRegisterViewModel,
 * and hands the user's choice back to FrmHoseRegistryActivity. onCreateView inflates and binds the
 * layout, gets the view model and then calls mBindLiveData, which must come after binding because
 * its observers write to the bound views. mBindLiveData reads the machine from the view model,
 * then observes the loading flag and the error text, and for a machine with a positive LocalID it
 * also observes that machine's hose list. Each non-empty list is copied into marrHoseRegistries,
 * and mSetupAdapter flags hoses already inspected on the current inspection job before it attaches
 * a new adapter. The click listener reads marrHoseRegistries by position, stores the picked hose
 * in the view model and asks the activity to change fragment.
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

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import uk.co.ixnenex.hydraquip.FrmHoseRegistryActivity;
import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.adapters.cHoseRegistryRecyclerViewAdapter;
import uk.co.ixnenex.hydraquip.database.extended.cHoseInspection;
import uk.co.ixnenex.hydraquip.database.extended.cHoseRegistry;
import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobMachine;
import uk.co.ixnenex.hydraquip.database.extended.cMachineRegistry;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cHoseRegisterViewModel;
import uk.co.ixnenex.hydraquip.processclasses.eJobTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.iRecyclerViewClickListener;

/** A simple {@link Fragment} subclass. */
public class FrmHoseRegistryListFragment extends Fragment {

    /**
     * Tag passed with every exception this fragment logs through cApplicationData.
     */
    private static final String TAG = "frmHoseRegLstFrgmnt";

    /**
     * The three view fields below are filled by ButterKnife.bind in onCreateView and set back to
     * null by unbinder.unbind in onDestroyView, so they can only be used while the view exists.
     */
    @BindView(R.id.hose_reg_list) RecyclerView mRecyclerView;

    @BindView(R.id.hose_reg_lytprogress) FrameLayout lytProgress;

    @BindView(R.id.hose_reg_no_reg) AppCompatTextView lblNoHoses;

    /**
     * Replaced by a new adapter each time the hose list observer delivers a non-empty list.
     */
    private cHoseRegistryRecyclerViewAdapter moAdapter;
    /**
     * Latest non-empty hose list, and the same list object the adapter is given, so adapter
     * positions index straight into it; it stays null until the first non-empty list arrives,
     * which the click listener checks.
     */
    private ArrayList<cHoseRegistry> marrHoseRegistries;

    /**
     * Obtained through ViewModelProviders.of(getActivity()), so it is scoped to the activity and
     * shared with anything else that asks the same activity for it; the selected hose is passed on
     * through it.
     */
    private cHoseRegisterViewModel moHoseRegViewModel;

    /**
     * Starts as an empty cMachineRegistry made in onCreate and is replaced by the view model's
     * machine in mBindLiveData, where the code allows for it being null.
     */
    private cMachineRegistry moMachineRegistry;
    private cHoseRegistry moHoseRegistry;

    /**
     * Returned by ButterKnife.bind; calling unbind clears the bound view fields.
     */
    private Unbinder unbinder;

    /**
     * Creates the fragment with an empty arguments Bundle; no values are read from it.
     */
    public static FrmHoseRegistryListFragment newInstance() {
        FrmHoseRegistryListFragment fragment = new FrmHoseRegistryListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Gives getMachineRegistry a non-null value until mBindLiveData replaces it with the view
        // model's machine.
        moMachineRegistry = new cMachineRegistry();
        getArguments();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any failure while inflating, binding or wiring the observers is logged, and the base
        // Fragment's result is returned instead of the inflated layout.
        try {

            // Inflate the layout for this fragment
            View oView = inflater.inflate(R.layout.fragment_hose_registry_list, container, false);
            // Bind the controls using Butter Knife
            unbinder = ButterKnife.bind(this, oView);
            // Bind the recycler view's layout manager
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Bind the viewmodel
            moHoseRegViewModel =
                    ViewModelProviders.of(getActivity()).get(cHoseRegisterViewModel.class);
            // Bind the Live data
            mBindLiveData();
            // Return the view
            return oView;
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(
                    getActivity(), TAG, "onCreateView", ex);
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void onDestroyView() {
        try {
            super.onDestroyView();
            // super runs first. If onCreateView failed before binding, unbinder is null, and a
            // repeated unbind throws IllegalStateException; both exceptions are caught and logged.
            unbinder.unbind();
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(
                    getActivity(), TAG, "onDestroyView", ex);
        }
    }

    /**
     * Handles row taps from the adapter. Both callbacks store the tapped hose in the shared view
     * model before any fragment switch, so the view model already holds it when the activity
     * changes fragment; they differ only in the fragment requested: onClick asks for the hose
     * inspection editor and EditItem for the hose details.
     */
    iRecyclerViewClickListener mListener =
            new iRecyclerViewClickListener() {
                @Override
                public void onClick(View oView, int intPosition) {
                    try {
                        // The size check ignores positions at or past the end, for example
                        // position 3 in a list of 3. A negative position passes the check, but get
                        // then throws and the catch logs it.
                        if (marrHoseRegistries != null && marrHoseRegistries.size() > intPosition) {
                            cHoseRegistry oHoseRegistry = marrHoseRegistries.get(intPosition);
                            moHoseRegViewModel.setHoseRegistry(oHoseRegistry);

                            // The cast is made only when the host is a FrmHoseRegistryActivity;
                            // under any other host the selection is stored but no fragment is
                            // shown.
                            if(getActivity() != null && getActivity() instanceof FrmHoseRegistryActivity){
                                ((FrmHoseRegistryActivity)getActivity()).ShowHoseInspectionEditFragment();
                            }
                        }
                    } catch (Exception ex) {
                        cApplicationData.LogExceptionInGoogleAnalytics(
                                getActivity(), TAG, "mListener.onClick", ex);
                    }
                }

                @Override
                public void EditItem(int intPosition) {
                    try {
                        // Same bounds check and selection as onClick, but the activity is asked
                        // for the hose details fragment.
                        if (marrHoseRegistries != null && marrHoseRegistries.size() > intPosition) {
                            cHoseRegistry oHoseRegistry = marrHoseRegistries.get(intPosition);
                            moHoseRegViewModel.setHoseRegistry(oHoseRegistry);

                            if(getActivity() != null && getActivity() instanceof FrmHoseRegistryActivity){
                                ((FrmHoseRegistryActivity)getActivity()).ShowHoseDetailsFragment();
                            }
                        }
                    } catch (Exception ex) {
                        cApplicationData.LogExceptionInGoogleAnalytics(
                                getActivity(), TAG, "mListener.EditItem", ex);
                    }
                }
            };

    /**
     * Before onCreateView this returns the empty registry made in onCreate; after that it returns
     * whatever the view model supplied, which may be null.
     */
    public cMachineRegistry getMachineRegistry() {
        return moMachineRegistry;
    }

    /**
     * Every observer here writes to bound views, so this runs only after ButterKnife.bind. The
     * observers use the fragment as lifecycle owner, so LiveData delivers values only while the
     * fragment is at least started and removes the observers when it is destroyed.
     */
    private void mBindLiveData() throws ParseException {
        // Reads the machine chosen earlier in the shared view model, which overwrites the
        // placeholder set in onCreate.
        moMachineRegistry = moHoseRegViewModel.getMachineRegistry();
        // Set the current loading status, can be used to show and hide a progress bar
        moHoseRegViewModel
                .getLoadingIndicator()
                .observe(
                        this,
                        new Observer<Boolean>() {
                            @Override
                            public void onChanged(@Nullable Boolean InProgress) {
                                try {
                                    // A null value counts as false and hides the progress overlay.
                                    if (InProgress != null && InProgress) {
                                        lytProgress.setVisibility(View.VISIBLE);
                                    } else {
                                        lytProgress.setVisibility(View.GONE);
                                    }
                                } catch (Exception ex) {
                                    cApplicationData.LogExceptionInGoogleAnalytics(
                                            getActivity(),
                                            TAG,
                                            "moHoseRegViewModel.getLoadingIndicator",
                                            ex);
                                }
                            }
                        });
        // Showing the error if there is one
        moHoseRegViewModel
                .getErrorText()
                .observe(
                        this,
                        new Observer<String>() {
                            @Override
                            public void onChanged(@Nullable String strError) {
                                try {
                                    // TextUtils.isEmpty treats null as empty, so a null error and
                                    // an empty string take the same branch.
                                    if (!TextUtils.isEmpty(strError)) {
                                        mShowError(strError);
                                    } else {
                                        mHideError();
                                    }
                                } catch (Exception ex) {
                                    cApplicationData.LogExceptionInGoogleAnalytics(
                                            getActivity(),
                                            TAG,
                                            "moHoseRegViewModel.getErrorText",
                                            ex);
                                }
                            }
                        });
        // With a null machine neither branch runs, so the list and the no-hoses label keep their
        // current visibility and no hose list is observed.
        if (moMachineRegistry != null) {
            // Only a positive LocalID is queried; 0 or a negative value goes straight to the
            // no-hoses state.
            if(moMachineRegistry.LocalID > 0) {
                // Get the list of hose registries for the machine
                moHoseRegViewModel
                        .getHoseRegistryForMachineID(moMachineRegistry.LocalID)
                        .observe(
                                this,
                                new Observer<List<cHoseRegistry>>() {
                                    @Override
                                    public void onChanged(
                                            @Nullable List<cHoseRegistry> arrHoseRegistries) {
                                        try {
                                            // A null or empty list shows the no-hoses label and
                                            // hides the list; marrHoseRegistries and the adapter
                                            // keep whatever an earlier non-empty list set.
                                            if (arrHoseRegistries != null
                                                    && arrHoseRegistries.size() > 0) {
                                                // create a new array list to hold the hose registries
                                                marrHoseRegistries =
                                                        new ArrayList<>(arrHoseRegistries);
                                                // setup the adapter and listeners
                                                mSetupAdapter();
                                            } else {
                                                // Hide the recycler view and show the no registry
                                                // label
                                                lblNoHoses.setVisibility(View.VISIBLE);
                                                mRecyclerView.setVisibility(View.GONE);
                                            }
                                        } catch (Exception ex) {
                                            cApplicationData
                                                    .LogExceptionInGoogleAnalytics(
                                                            getActivity(),
                                                            TAG,
                                                            "moHoseRegViewModel.getHoseRegistryForMachineID",
                                                            ex);
                                        }
                                    }
                                });
            }
            else
            {
                // Hide the recycler view and show the no registry
                // label
                lblNoHoses.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the list, marks the hoses already inspected on the current job and attaches a new
     * adapter. It is called only from the hose list observer inside the moMachineRegistry null
     * check, so moMachineRegistry is non-null here and marrHoseRegistries has just been set.
     */
    private void mSetupAdapter() throws Exception {
        // Undoes the no-hoses state that an earlier empty list may have left.
        lblNoHoses.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);

        // Get the details for any current job
        cJobDetailsItem oCurrentJob = cApplicationData.sharedApplicationData(getActivity()).getCurrentJobDetails();
        // If there is a current job, check to see if there is any hose registry items saved against the current job
        if(oCurrentJob != null && oCurrentJob.getJobType() == eJobTypeEnumerator.INSPECTION_JOB && oCurrentJob.HoseInspections.size() > 0){
            // loop through the array list looking for the machine registry
            for (cJobMachine oJobMachine: oCurrentJob.HoseInspections) {
                // Matches the job's machines to this fragment's machine by MRID. For example, if
                // the job holds machines with MRID 4 and 8 and this machine has MRID 8, only the
                // inspections under 8 are checked against the hose list.
                if(oJobMachine.MRID == moMachineRegistry.MRID){
                    // now we have found the current machine registry in the job object loop through all the hose inspections for this
                    for (cHoseInspection oInspection:oJobMachine.HoseInspections) {
                        // For each inspection, the first hose with the same HRID is flagged and
                        // the inner loop stops. For example, inspections with HRID 7 and 9 checked
                        // against hoses 5, 7 and 9 flag 7 and 9 and leave 5 as it was; flags are
                        // only ever set to true here.
                        for (cHoseRegistry oHoseRegistry:marrHoseRegistries) {
                            if(oInspection.HRID == oHoseRegistry.HRID){
                                oHoseRegistry.IsCurrentJobInspectionDone = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // A new adapter is built for each delivered list, over the same list the click listener
        // indexes.
        moAdapter = new cHoseRegistryRecyclerViewAdapter(marrHoseRegistries, mListener);
        mRecyclerView.setAdapter(moAdapter);
    }

    /**
     * Errors are shown only when the host activity is a FrmHoseRegistryActivity; under any other
     * host the text is dropped.
     */
    private void mShowError(String strError) {
        if (getActivity() != null && getActivity() instanceof FrmHoseRegistryActivity) {
            ((FrmHoseRegistryActivity) getActivity()).ShowErrorText(strError);
        }
    }

    private void mHideError() {


    }
}
