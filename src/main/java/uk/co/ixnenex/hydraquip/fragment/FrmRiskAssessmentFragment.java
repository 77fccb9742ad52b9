/*
 * Builds a risk-assessment list from three fixed sections, HAZARDS, PPE and PERSONS, each backed
 * by its own array adapter and combined in one SeparatedListAdapter set as the ListFragment's
 * adapter. NotifyDataSetChanged lets the owner redraw the whole list after the section adapters'
 * data changes.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.adapters.SeparatedListAdapter;
import uk.co.ixnenex.hydraquip.adapters.cHazardArrayAdapter;
import uk.co.ixnenex.hydraquip.adapters.cPPEArrayAdapter;
import uk.co.ixnenex.hydraquip.adapters.cPersonArrayAdapter;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;

public class FrmRiskAssessmentFragment extends ListFragment {

    private static final String TAG = "FrmRiskAssesFrgmt";
    private ListView lstHazard;
    private cHazardArrayAdapter moHazardAdapter;
    private cPPEArrayAdapter moPPEAdapter;
    private cPersonArrayAdapter moPersonAdapter;
    private SeparatedListAdapter moSeparatedListAdapter;


    public FrmRiskAssessmentFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater oInflator, ViewGroup oContainer, Bundle oSavedInstanceState) {
        try {
            // ListFragment expects the inflated layout to contain a ListView with the id
            // android.R.id.list to show this adapter.
            View oFragmentView = oInflator.inflate(R.layout.fragment_riskassessment, oContainer, false);
            moHazardAdapter = new cHazardArrayAdapter(getActivity());
            moPersonAdapter = new cPersonArrayAdapter(getActivity());
            moPPEAdapter = new cPPEArrayAdapter(getActivity());

            // Uses the risk header layout for section titles and the hazard row layout for the
            // combined list.
            moSeparatedListAdapter = new SeparatedListAdapter(getActivity(), R.layout.separatedlist_header_risk, R.layout.list_hazard);

            // Sections appear in the order added: hazards, then PPE, then persons.
            moSeparatedListAdapter.addSection("HAZARDS", moHazardAdapter);
            moSeparatedListAdapter.addSection("PPE", moPPEAdapter);
            moSeparatedListAdapter.addSection("PERSONS", moPersonAdapter);
            setListAdapter(moSeparatedListAdapter);
            // Keeps this fragment instance across configuration changes.
            setRetainInstance(true);
            return oFragmentView;
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onCreateView", e);
        }
        // Returned only when building the view throws, so the host receives an empty view.
        return new View(getActivity());
    }

    /**
     * Must be called after onCreateView has created the adapter; before that the adapter field is
     * still null.
     */
    public void NotifyDataSetChanged()
    {
        moSeparatedListAdapter.notifyDataSetChanged();
    }

}
