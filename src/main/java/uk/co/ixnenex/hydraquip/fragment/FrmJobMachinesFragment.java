/*
 * Lists the machines of the current job that carry hose inspections, taken from an activity-scoped
 * cHoseInspectionViewModel, and lets the user open a machine's inspections through
 * FrmHoseInspectionActivity. onCreateView inflates and binds the layout, gets the view model and
 * then calls mBindLiveData; its observers update the bound views, so binding has to come first.
 * mBindLiveData observes the loading flag and the error text, and when the current job has a
 * non-empty Number it also observes the machine list for that number. Each non-empty list is
 * copied into marrJobMachines and given to a new adapter, and the click listener reads that list
 * by position to pick the machine it stores in the view model.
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

import uk.co.ixnenex.hydraquip.FrmHoseInspectionActivity;
import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.adapters.cJobMachineRecyclerViewAdapter;
import uk.co.ixnenex.hydraquip.database.cJob;
import uk.co.ixnenex.hydraquip.database.extended.cJobMachine;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cHoseInspectionViewModel;
import uk.co.ixnenex.hydraquip.processclasses.iRecyclerViewClickListener;

/** A simple {@link Fragment} subclass. */
public class FrmJobMachinesFragment extends Fragment {

    /**
     * Tag passed with every exception this fragment logs through cApplicationData.
     */
    private static final String TAG = "frmJobMaclstFrgmt";

    /**
     * These view fields are set by ButterKnife.bind in onCreateView and set back to null by
     * unbinder.unbind in onDestroyView, so they can only be used while the view exists.
     */
    @BindView(R.id.job_mac_list) RecyclerView mRecyclerView;

    @BindView(R.id.job_mac_lytprogress) FrameLayout lytProgress;

    @BindView(R.id.job_mac_no_inspection) AppCompatTextView lblNoMachines;

    private cJobMachineRecyclerViewAdapter moAdapter;
    /**
     * Latest non-empty machine list, and the same list object the adapter shows, so adapter
     * positions index straight into it; it stays null until the first non-empty list arrives.
     */
    private ArrayList<cJobMachine> marrJobMachines;

    /**
     * Activity-scoped, so the machine set here through setJobMachine is held by an object shared
     * with anything else that asks the same activity for it.
     */
    private cHoseInspectionViewModel moHoseInspectionViewModel;

    private Unbinder unbinder;

    /**
     * Returns the base Fragment type, with an empty Bundle as arguments.
     */
    public static Fragment newInstance() {
        FrmJobMachinesFragment fragment = new FrmJobMachinesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On any failure the exception is logged, and the base Fragment's result is returned in
        // place of the inflated layout.
        try {

            // Inflate the layout for this fragment
            View oView = inflater.inflate(R.layout.fragment_job_machines, container, false);
            // Bind the controls using Butter Knife
            unbinder = ButterKnife.bind(this, oView);
            // Bind the recycler view's layout manager
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Bind the view model
            moHoseInspectionViewModel =
                    ViewModelProviders.of(getActivity()).get(cHoseInspectionViewModel.class);
            // Bind the live data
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
            // If binding never happened, unbinder is null, and a repeated unbind throws
            // IllegalStateException; both exceptions are caught and logged.
            unbinder.unbind();
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(
                    getActivity(), TAG, "onDestroyView", ex);
        }
    }

    /**
     * Both callbacks look up the tapped machine by position. onClick checks that the machine has
     * inspections before going on, while EditItem stores it and opens the inspections fragment
     * without that check.
     */
    iRecyclerViewClickListener mListener =
            new iRecyclerViewClickListener() {
                @Override
                public void onClick(View oView, int intPosition) {
                    try {
                        if (marrJobMachines != null && marrJobMachines.size() > intPosition) {
                            cJobMachine oJobMachine = marrJobMachines.get(intPosition);
                            // A machine whose HoseInspections is null or empty is not selected:
                            // setJobMachine is not called, and the activity shows the
                            // no-inspections error string instead.
                            if (oJobMachine.HoseInspections == null || oJobMachine.HoseInspections.size() <= 0) {
                                // instanceof is false for a null activity, so this branch needs no
                                // separate null check.
                                if(getActivity() instanceof FrmHoseInspectionActivity){
                                    ((FrmHoseInspectionActivity)getActivity()).ShowErrorText(getString(R.string.error_no_hose_insp_found));
                                }
                            } else {
                                // The machine is stored before the fragment switch, so the view
                                // model already holds it when the inspections fragment is shown.
                                moHoseInspectionViewModel.setJobMachine(oJobMachine);

                                if (getActivity() != null && getActivity() instanceof FrmHoseInspectionActivity) {
                                    ((FrmHoseInspectionActivity) getActivity()).ShowHoseInspectionsFragment();
                                }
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
                        // Same bounds rule as onClick: a position equal to or beyond the size is
                        // ignored, and a negative one makes get throw into the catch.
                        if (marrJobMachines != null && marrJobMachines.size() > intPosition) {
                            cJobMachine oJobMachine = marrJobMachines.get(intPosition);
                            moHoseInspectionViewModel.setJobMachine(oJobMachine);

                            if (getActivity() != null
                                    && getActivity() instanceof FrmHoseInspectionActivity) {
                                ((FrmHoseInspectionActivity) getActivity()).ShowHoseInspectionsFragment();
                            }
                        }
                    } catch (Exception ex) {
                        cApplicationData.LogExceptionInGoogleAnalytics(
                                getActivity(), TAG, "mListener.EditItem", ex);
                    }
                }
            };

    /**
     * The observers use the fragment as lifecycle owner, so LiveData delivers values only while
     * the fragment is at least started and removes the observers when it is destroyed.
     */
    private void mBindLiveData() throws Exception {
        moHoseInspectionViewModel
                .getIsLoading()
                .observe(
                        this,
                        new Observer<Boolean>() {
                            @Override
                            public void onChanged(@Nullable Boolean InProgress) {
                                try {
                                    // A null value counts as not loading and hides the overlay.
                                    if (InProgress != null && InProgress) {
                                        lytProgress.setVisibility(View.VISIBLE);
                                    } else {
                                        lytProgress.setVisibility(View.GONE);
                                    }
                                } catch (Exception ex) {
                                    cApplicationData.LogExceptionInGoogleAnalytics(
                                            getActivity(),
                                            TAG,
                                            "moHoseInspectionViewModel.getLoadingIndicator",
                                            ex);
                                }
                            }
                        });
        // Setup the error view
        moHoseInspectionViewModel
                .getError()
                .observe(
                        this,
                        new Observer<String>() {
                            @Override
                            public void onChanged(@Nullable String strError) {
                                try {
                                    // Null and empty strings both count as no error.
                                    if (!TextUtils.isEmpty(strError)) {
                                        mShowError(strError);
                                    } else {
                                        mHideError();
                                    }
                                } catch (Exception ex) {
                                    cApplicationData.LogExceptionInGoogleAnalytics(
                                            getActivity(),
                                            TAG,
                                            "moHoseInspectionViewModel.getError",
                                            ex);
                                }
                            }
                        });

        // The job comes from the shared cApplicationData, not from the view model. With no job, or
        // a job with an empty Number, no machine list is observed, and the list and label keep
        // their current visibility.
        cJob oCurrentJob = cApplicationData.sharedApplicationData(getActivity()).getCurrentJob();
        if (oCurrentJob != null && !TextUtils.isEmpty(oCurrentJob.Number)) {
            // Get the list of machines with hose inspections for the current job
            moHoseInspectionViewModel
                    .getHoseInspections(oCurrentJob.Number)
                    .observe(
                            this,
                            new Observer<List<cJobMachine>>() {
                                @Override
                                public void onChanged(@Nullable List<cJobMachine> arrJobMachines) {
                                    try {
                                        // A null or empty list shows the no-machines label and
                                        // hides the list; marrJobMachines keeps whatever an
                                        // earlier non-empty list set.
                                        if (arrJobMachines != null && arrJobMachines.size() > 0) {
                                            // create a new array list to hold the job machines
                                            marrJobMachines = new ArrayList<>(arrJobMachines);
                                            // setup the adapter and listeners
                                            mSetupAdapter();
                                        } else {
                                            // Hide the recycler view and show the no machines
                                            // label
                                            lblNoMachines.setVisibility(View.VISIBLE);
                                            mRecyclerView.setVisibility(View.GONE);
                                        }
                                    } catch (Exception ex) {
                                        cApplicationData.LogExceptionInGoogleAnalytics(
                                                getActivity(),
                                                TAG,
                                                "moHoseInspectionViewModel.getHoseInspections",
                                                ex);
                                    }
                                }
                            });
        }
    }

    /**
     * Reverses the empty state an earlier empty list may have left, then attaches a new adapter
     * over marrJobMachines so list positions match the listener's lookups.
     */
    private void mSetupAdapter() {
        lblNoMachines.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);

        moAdapter = new cJobMachineRecyclerViewAdapter(marrJobMachines, mListener);
        mRecyclerView.setAdapter(moAdapter);
    }

    /**
     * Errors reach the user only through FrmHoseInspectionActivity.ShowErrorText; under any other
     * host they are dropped.
     */
    private void mShowError(String strError) {
        if (getActivity() != null && getActivity() instanceof FrmHoseInspectionActivity) {
            ((FrmHoseInspectionActivity) getActivity()).ShowErrorText(strError);
        }
    }

    private void mHideError() {}
}
