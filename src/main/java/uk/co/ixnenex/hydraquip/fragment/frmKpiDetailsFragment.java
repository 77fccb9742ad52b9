/*
 * Shows one engineer KPI report as infographic boxes above a list: the current month, the previous
 * month or a three-month average. Two boolean arguments pick the report, and the same keys in
 * saved state override them. onCreateView builds the list adapter and fills the boxes.
 * NotifyDataSetChanged reloads the chosen report into both, so it relies on onCreateView having
 * run first.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.ListFragment;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.adapters.cKpiDetailsAdapter;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.webservice.cEngineerKpiReport;

public class frmKpiDetailsFragment extends ListFragment {

	private static final String TAG = "frmKpiDetailsFragment";

	/**
	 * Defaults to the current month; the three-month flag only matters when mblnIsCurrent is
	 * false.
	 */
	private boolean mblnIsCurrent = true;
	private boolean mblnIsThreeMonthAvg = false;

	private ConstraintLayout mlytKpiInfographics;

	/**
	 * The same keys are read from both the arguments and the saved state.
	 */
	public static final String kBUNDLE_ARGS_KEY_ISCURRENT = "iscurrent";
	public static final String kBUNDLE_ARGS_KEY_IS_THREE_MONTH_AVG = "three_month_avg";

	private cKpiDetailsAdapter moListAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			View oRootView = inflater.inflate(R.layout.fragment_kpidetails, container, false);
			mlytKpiInfographics = (ConstraintLayout) oRootView.findViewById(R.id.kpi_details_layout);

			//Load current month by default (previous month if specified)
			Bundle oArgs = this.getArguments();
			if(oArgs != null) {
				mblnIsCurrent = oArgs.getBoolean(kBUNDLE_ARGS_KEY_ISCURRENT, mblnIsCurrent);
				mblnIsThreeMonthAvg = oArgs.getBoolean(kBUNDLE_ARGS_KEY_IS_THREE_MONTH_AVG, mblnIsThreeMonthAvg);
			}
			//Load from cached state instead if present:
			if(savedInstanceState != null) {
				mblnIsCurrent = savedInstanceState.getBoolean(kBUNDLE_ARGS_KEY_ISCURRENT, mblnIsCurrent);
				mblnIsThreeMonthAvg = savedInstanceState.getBoolean(kBUNDLE_ARGS_KEY_IS_THREE_MONTH_AVG, mblnIsThreeMonthAvg);
			}

			moListAdapter = new cKpiDetailsAdapter(getContext(), mblnIsCurrent, mblnIsThreeMonthAvg);
			setListAdapter(moListAdapter);

			// The current-month flag wins. For example, iscurrent=false with three_month_avg=true
			// loads the three-month average, both false loads the previous month, and
			// iscurrent=true loads the current month whatever the other flag says.
			cEngineerKpiReport report = mblnIsCurrent ? cEngineerKpiReport.getCurrentMonth(getActivity()) :
					mblnIsThreeMonthAvg ? cEngineerKpiReport.getThreeMonthAvg(getActivity()) : cEngineerKpiReport.getPreviousMonth(getActivity());
			cEngineerKpiReport.LoadKpiInfographicBoxes(report, mlytKpiInfographics, getActivity());
			// Keeps this fragment instance across configuration changes.
			setRetainInstance(true);

			return oRootView;
		} catch (Exception oEx) {
			cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onCreateView", oEx);
		}
		// Returns an empty view on failure so the host still gets a non-null view.
		return new View(getActivity());
	}
	
	public void NotifyDataSetChanged() throws Exception {
		// Returns without reloading when detached, because every report load needs the activity.
		if(getActivity() == null) return;

		cEngineerKpiReport report = mblnIsCurrent ? cEngineerKpiReport.getCurrentMonth(getActivity()) :
				mblnIsThreeMonthAvg ? cEngineerKpiReport.getThreeMonthAvg(getActivity()) : cEngineerKpiReport.getPreviousMonth(getActivity());
		cEngineerKpiReport.LoadKpiInfographicBoxes(report, mlytKpiInfographics, getActivity());
		// The list adapter gets the same report instance that filled the boxes.
		moListAdapter.setReport(report);
	}

}
