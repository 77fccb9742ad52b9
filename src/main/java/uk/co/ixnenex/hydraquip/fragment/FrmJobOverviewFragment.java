/*
 * Shows the current job's overview as a list whose rows depend on the job type held in the shared
 * application data. onCreateView builds the row list once and places it in a
 * cJobOverviewArrayAdapter. Callers later use NotifyDataSetChanged to refresh the list, and the
 * adapter is rebuilt only while it still holds just the two fixed rows. The scrolling overload
 * refreshes first and then moves the list, so it relies on onCreateView having already created the
 * adapter.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.adapters.cJobOverviewArrayAdapter;
import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cJobOverviewItem;
import uk.co.ixnenex.hydraquip.processclasses.eJobTypeEnumerator;

public class FrmJobOverviewFragment extends ListFragment {
    private static final String TAG = "FrmJobOverviewFrgmt";
    /**
     * Created in onCreateView and replaced whenever the list is rebuilt; until then it is null,
     * which makes NotifyDataSetChanged do nothing.
     */
    private cJobOverviewArrayAdapter moJobOverviewAdapter;


    @Override
    public View onCreateView(LayoutInflater oInflater, ViewGroup oContainer, Bundle oSavedInstanceState)
    {
        try {
            View oView = oInflater.inflate(R.layout.fragment_joboverview, oContainer, false);
            moJobOverviewAdapter = new cJobOverviewArrayAdapter(getActivity(), mGetJobOverviewItemList());
            setListAdapter(moJobOverviewAdapter);
            // Keeps this fragment instance, and with it the adapter field, across configuration
            // changes of the host activity.
            setRetainInstance(true);
            return oView;
        } catch (Exception oEx) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onCreateView", oEx);
            // On any failure the error is logged instead of thrown, and a blank View is returned
            // so the host still receives a non-null view.
            return new View(getActivity());
        }

    }




    public  void NotifyDataSetChanged() {
        if (moJobOverviewAdapter != null) {
            getListView().invalidate();
            // Two rows means only DESCRIPTION and IMAGES exist, as when no job details were set or
            // the job type matched no branch, so the list is rebuilt from the current job details;
            // with three or five rows the existing adapter is only told to redraw.
            if (moJobOverviewAdapter.getCount() == 2) {
                try {
                    moJobOverviewAdapter = new cJobOverviewArrayAdapter(getActivity(), mGetJobOverviewItemList());
                    setListAdapter(moJobOverviewAdapter);
                } catch (Exception oEx) {
                    cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "NotifyDataSetChanged", oEx);
                }
            } else
                moJobOverviewAdapter.notifyDataSetChanged();
        }
    }

    public  void NotifyDataSetChanged(final boolean blnScrollToBottom) {
        NotifyDataSetChanged();
        // With more than two rows the list scrolls to position 2; with exactly two rows it scrolls
        // to the last index, 1.
        if (moJobOverviewAdapter.getCount() > 2)
            getListView().smoothScrollToPosition(2);
        else
            getListView().smoothScrollToPosition(moJobOverviewAdapter.getCount() -1);
    }

    public void ScrollToTop(boolean blnTop){
    }


    //<editor-fold desc="HelperRegion">
    private ArrayList<cJobOverviewItem> mGetJobOverviewItemList() throws Exception {
        // DESCRIPTION is always first and IMAGES always last. Service, tech-engineering,
        // service-quote and advisory-quote jobs add three rows between them, for five in all.
        // Inspection jobs add HOSE_REGISTER, for three in all. Any other or missing job leaves two
        // rows.
        ArrayList<cJobOverviewItem> oJobOverviewItemList = new ArrayList<>();
        oJobOverviewItemList.add(new cJobOverviewItem(cJobOverviewItem.eJobOverviewItemType.DESCRIPTION));
        cJobDetailsItem oJobDet = cApplicationData.sharedApplicationData(getContext()).getCurrentJobDetails();
        if (oJobDet != null){
            if (oJobDet.getJobType() == eJobTypeEnumerator.SERVICE_JOB ||
                oJobDet.getJobType() == eJobTypeEnumerator.TECH_ENG_JOB ||
                oJobDet.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE ||
                oJobDet.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE) {
                oJobOverviewItemList.add(new cJobOverviewItem(cJobOverviewItem.eJobOverviewItemType.MACHINE_DETAILS));
                oJobOverviewItemList.add(new cJobOverviewItem(cJobOverviewItem.eJobOverviewItemType.CALLOUT_AND_LABOUR));
                oJobOverviewItemList.add(new cJobOverviewItem(cJobOverviewItem.eJobOverviewItemType.PRODUCTS));
            }else if (oJobDet.getJobType() == eJobTypeEnumerator.INSPECTION_JOB){
                oJobOverviewItemList.add(new cJobOverviewItem(cJobOverviewItem.eJobOverviewItemType.HOSE_REGISTER));
            }
        }

        oJobOverviewItemList.add(new cJobOverviewItem(cJobOverviewItem.eJobOverviewItemType.IMAGES));
        return  oJobOverviewItemList;
    }


    //</editor-fold>
}
