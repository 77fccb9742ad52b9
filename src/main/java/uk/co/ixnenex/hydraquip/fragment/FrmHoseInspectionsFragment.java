/*
 * Lists the hose inspections of the job machine currently held in the shared
 * cHoseInspectionViewModel. A tap on an inspection stores it in that view model and asks
 * FrmHoseInspectionActivity to open the edit screen. onCreateView binds the views, gets the
 * activity-scoped view model and calls mBindLiveData, which observes the loading flag, the error
 * text and the current job's machines. When machines arrive, the one matching the selected
 * machine's LocalID supplies marrHoseInsepctions, which goes to the adapter and is also indexed by
 * the click listener. No list is requested unless the view model holds a job machine and the
 * application has a current job with a number.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import uk.co.ixnenex.hydraquip.FrmHoseInspectionActivity;
import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.adapters.cHoseInspectionRecyclerViewAdapter;
import uk.co.ixnenex.hydraquip.database.cJob;
import uk.co.ixnenex.hydraquip.database.extended.cHoseInspection;
import uk.co.ixnenex.hydraquip.database.extended.cJobMachine;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cHoseInspectionViewModel;
import uk.co.ixnenex.hydraquip.processclasses.iRecyclerViewClickListener;

public class FrmHoseInspectionsFragment extends Fragment {

	/**
	 * Factory that attaches an empty argument bundle; nothing in this class reads arguments.
	 */
	public static Fragment newInstance() {
		FrmHoseInspectionsFragment fragment = new FrmHoseInspectionsFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	private static final String TAG = "frmHoseInsplstFrgmt";

	private cHoseInspectionViewModel moHoseInspectionViewModel;
	private cHoseInspectionRecyclerViewAdapter moAdapter;

	/**
	 * The same list object is handed to the adapter, so adapter positions index straight into it;
	 * it stays null until an emission contains the selected machine.
	 */
	private ArrayList<cHoseInspection> marrHoseInsepctions;

	/**
	 * Both callbacks do the same work: they put the inspection at the given position into the
	 * activity-scoped view model, then let the host activity switch to the edit fragment.
	 */
	iRecyclerViewClickListener mListener = new iRecyclerViewClickListener() {
		@Override
		public void onClick(View oView, int intPosition) {
			try {
				// A list that is not yet loaded, or a position at or past its end, is ignored
				// instead of throwing.
				if (marrHoseInsepctions != null && marrHoseInsepctions.size() > intPosition) {
					cHoseInspection oHoseInspection = marrHoseInsepctions.get(intPosition);
					moHoseInspectionViewModel.setHoseInspection(oHoseInspection);
					// The activity navigates only when it is a FrmHoseInspectionActivity; under
					// any other host the selection is still stored, but no screen opens.
					if (getActivity() != null && getActivity() instanceof FrmHoseInspectionActivity) {
						((FrmHoseInspectionActivity) getActivity()).ShowHoseInspectionEditFragment();
					}
				}
			} catch (Exception ex) {
				cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "mListener.onClick", ex);
			}
		}

		@Override
		public void EditItem(int intPosition) {
			try {
				if (marrHoseInsepctions != null && marrHoseInsepctions.size() > intPosition) {
					cHoseInspection oHoseInspection = marrHoseInsepctions.get(intPosition);
					moHoseInspectionViewModel.setHoseInspection(oHoseInspection);
					if (getActivity() != null && getActivity() instanceof FrmHoseInspectionActivity) {
						((FrmHoseInspectionActivity) getActivity()).ShowHoseInspectionEditFragment();
					}
				}
			} catch (Exception ex) {
				cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "mListener.EditItem", ex);
			}
		}
	};

	@BindView(R.id.hose_insp_list)
	RecyclerView mRecyclerView;

	@BindView(R.id.hose_insp_lytprogress)
	FrameLayout lytProgress;

	@BindView(R.id.hose_insp_no_inspection)
	AppCompatTextView lblNoHoses;

	private Unbinder unbinder;

	public FrmHoseInspectionsFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			View view = inflater.inflate(R.layout.fragment_hose_inspections, container, false);
			unbinder = ButterKnife.bind(this, view);
			mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
			// Scoped to the activity, so every fragment of that activity that asks for this class
			// shares one instance and its selected machine and inspection.
			moHoseInspectionViewModel = ViewModelProviders.of(getActivity()).get(cHoseInspectionViewModel.class);
			// Must run after the view binding and the view model lookup, because the observers use
			// both.
			mBindLiveData();
			return view;
		} catch (Exception ex) {
			cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onCreateView", ex);
		}
		// Reached only when a step above threw; the exception has been logged, and the base
		// Fragment implementation supplies the view instead.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		try {
			super.onDestroyView();
			// Releases the view fields bound in onCreateView.
			unbinder.unbind();
		} catch (Exception ex) {
			cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onDestroyView", ex);
		}
	}

	private void mBindLiveData() throws Exception {

		moHoseInspectionViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean InProgress) {
				try {
					// A null loading value is treated as not loading and hides the overlay.
					if (InProgress != null && InProgress) {
						lytProgress.setVisibility(View.VISIBLE);
					} else {
						lytProgress.setVisibility(View.GONE);
					}
				} catch (Exception ex) {
					cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "moHoseInspectionViewModel.getLoadingIndicator", ex);
				}
			}
		});

		moHoseInspectionViewModel.getError().observe(this, new Observer<String>() {
			@Override
			public void onChanged(String strError) {
				try {
					// Both null and empty strings count as no error.
					if (!TextUtils.isEmpty(strError)) {
						mShowError(strError);
					} else {
						mHideError();
					}
				} catch (Exception ex) {
					cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "moHoseInspectionViewModel.getError", ex);
				}
			}
		});

		// Captured once, so every later emission is compared with this machine's LocalID.
		final cJobMachine oCurrentJobMachine = moHoseInspectionViewModel.getJobMachine();

		if (oCurrentJobMachine != null) {

			cJob oCurrentJob = cApplicationData.sharedApplicationData(getActivity()).getCurrentJob();

			// Without a current job number no inspections are requested; only the loading and
			// error observers stay active.
			if (oCurrentJob != null && !TextUtils.isEmpty(oCurrentJob.Number)) {

				moHoseInspectionViewModel.getHoseInspections(oCurrentJob.Number).observe(this, new Observer<List<cJobMachine>>() {
					@Override
					public void onChanged(List<cJobMachine> arrJobMachines) {
						try {
							if (arrJobMachines != null && arrJobMachines.size() > 0) {
								// Find our current job machine
								for (cJobMachine oJobMachine : arrJobMachines) {
									// Matching is by LocalID rather than by reference, and the
									// matched object from the emission replaces the one held in
									// the view model.
									if (oJobMachine.LocalID == oCurrentJobMachine.LocalID) {
										// We have found our job machine
										moHoseInspectionViewModel.setJobMachine(oJobMachine);
										marrHoseInsepctions = oJobMachine.HoseInspections;
										break;
									}
								}
								// A machine with no inspections sends the user back to the job
								// machines screen instead of showing an empty list here.
								if (marrHoseInsepctions != null && marrHoseInsepctions.size() > 0) {
									mSetupAdapter();
								} else {
									// No hoses, show job machines
									if (getActivity() instanceof FrmHoseInspectionActivity) {
										((FrmHoseInspectionActivity) getActivity()).ShowJobMachinesFragment();
									}
								}
							} else {
								// The no-inspections label appears only when the job's machine
								// list itself is null or empty.
								lblNoHoses.setVisibility(View.VISIBLE);
								mRecyclerView.setVisibility(View.GONE);
							}
						} catch (Exception ex) {
							cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "moHoseInspectionViewModel.getHoseInspections", ex);
						}
					}
				});

			}
		}
	}

	/**
	 * A new adapter is built on each emission, wrapping the same list that the click listener
	 * reads.
	 */
	private void mSetupAdapter() {
		lblNoHoses.setVisibility(View.GONE);
		mRecyclerView.setVisibility(View.VISIBLE);
		moAdapter = new cHoseInspectionRecyclerViewAdapter(marrHoseInsepctions, mListener);
		mRecyclerView.setAdapter(moAdapter);
	}

	/**
	 * The host activity displays the error, so nothing is shown under any other host.
	 */
	private void mShowError(String strError) {
		if (getActivity() != null && getActivity() instanceof FrmHoseInspectionActivity) {
			((FrmHoseInspectionActivity) getActivity()).ShowErrorText(strError);
		}
	}

	private void mHideError() {
	}

}
