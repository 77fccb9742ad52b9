/*
 * Lists sales call notes that have no visit time, fetched by a cGetSalesCallNotes web call, and
 * opens the note editor when one is tapped. mAPICustomerVisits starts a fetch from onCreateView
 * and from the sync menu item. It marks a sync as running, shows a progress overlay and runs the
 * call on a new single-thread executor. The worker stores the filtered list in
 * marrPendingSalesCallNotes and records its size as the scheduled visit count. mLoadListOnUI then
 * moves back to the UI thread, clears the running flag and, only after a successful call, swaps in
 * the new list with a new adapter that onClick indexes into.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import uk.co.ixnenex.hydraquip.FrmSalesCallNoteCreateActivity;
import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.adapters.cSCNRecyclerViewAdapter;
import uk.co.ixnenex.hydraquip.database.extended.cSalesCallNote;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.iRecyclerViewClickListener;
import uk.co.ixnenex.hydraquip.webservice.cGetSalesCallNotes;

/**
 * Acts as the click listener for its own adapter, so row taps arrive in onClick.
 */
public class frmCustomerVisitsFragment extends aFrmTrackingFragment implements iRecyclerViewClickListener {
    /**
     * This list is built on a background thread and handed over on the UI thread, where the
     * adapter and onClick read it.
     */
    public ArrayList<cSalesCallNote> marrSalesCallNotes;
    private static final String TAG = "CustomerVisitsFrg";

    /**
     * Replaced by a new adapter on each successful fetch rather than updated in place.
     */
    public cSCNRecyclerViewAdapter moAdapter;
    private RecyclerView rvCustomerVisits;
    private FrameLayout flProgressCustomerVisits;
    /**
     * Set true on the UI thread when a fetch starts and false in mLoadListOnUI. It blocks repeat
     * syncs from the menu and picks the spinner state.
     */
    private boolean mblnIsSyncRunning = false;
    /**
     * Written by the worker thread and read on the UI thread in mLoadListOnUI; being volatile
     * makes the worker's write visible there.
     */
    private volatile ArrayList<cSalesCallNote> marrPendingSalesCallNotes;


    /**
     * No arguments are stored; the bundle only gives getArguments a non-null value.
     */
    public static frmCustomerVisitsFragment newInstance() {
        frmCustomerVisitsFragment oNewFragment = new frmCustomerVisitsFragment();

        Bundle oBundle = new Bundle();
        oNewFragment.setArguments(oBundle);

        return oNewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

    }

    @Override
    public View onCreateView(final LayoutInflater pInf, final ViewGroup pContainer, final Bundle pSaved) {
        try {
            final View oView = pInf.inflate(R.layout.fragment_customer_visits, pContainer, false);
            rvCustomerVisits = oView.findViewById(R.id.rvcustomervisits);
            flProgressCustomerVisits = oView.findViewById(R.id.flprogress);
            // The fetch starts on every view creation, so each rebuilt view loads the list again
            // rather than reusing an earlier one.
            mAPICustomerVisits();
            return oView;

        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onCreateView", e);
        }
        return super.onCreateView(pInf, pContainer, pSaved);
    }

    @Override
    public void onCreateOptionsMenu(Menu pMenu, MenuInflater pMenuInflater) {
        try {
            super.onCreateOptionsMenu(pMenu, pMenuInflater);
            pMenu.clear();
            // Reuses the customer select menu resource, so the sync item here has the same id that
            // onOptionsItemSelected checks.
            pMenuInflater.inflate(R.menu.frm_customer_select, pMenu);

            final MenuItem oRefreshMenuItem = pMenu.findItem(R.id.action_sync);
            if (oRefreshMenuItem != null) {
                if (mblnIsSyncRunning) {
                    oRefreshMenuItem.setActionView(R.layout.actionbar_spinner);
                    oRefreshMenuItem.expandActionView();

                } else {
                    oRefreshMenuItem.collapseActionView();
                    oRefreshMenuItem.setActionView(null);
                }
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onCreateOptionsMenu", e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        try {
            if (pItem.getItemId() == R.id.action_sync) {
                Log.d(TAG, "Trigger syn now");
                // A tap while a fetch runs is ignored.
                if (!mblnIsSyncRunning) mAPICustomerVisits();
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onOptionsItemSelected", e);
        }
        return super.onOptionsItemSelected(pItem);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this, the fragment's options menu callbacks are not called.
        setHasOptionsMenu(true);
    }

    /*
     * .########..########..######...#######..########..########.
     * .##.....##.##.......##....##.##.....##.##.....##.##.....##
     * .##.....##.##.......##.......##.....##.##.....##.##.....##
     * .########..######...##.......##.....##.########..##.....##
     * .##...##...##.......##.......##.....##.##...##...##.....##
     * .##....##..##.......##....##.##.....##.##....##..##.....##
     * .##.....##.########..######...#######..##.....##.########.
     */
    @Override
    public void EditItem(int intPosition) {
    }

    @Override
    public void onClick(View oView, int intPosition) {
        try {
            // intPosition indexes marrSalesCallNotes directly. This matches the adapter's rows
            // because mLoadListOnUI builds the adapter from that same list. A note without a
            // customer account opens nothing.
            cSalesCallNote oSCN = marrSalesCallNotes.get(intPosition);

            if (getActivity() != null && oSCN != null && oSCN.CustomerAccount != null) {
                Intent oIntent = new Intent(getActivity(), FrmSalesCallNoteCreateActivity.class);
                // The editor receives both the account and the note, each as its Serialise()
                // string.
                oIntent.putExtra("cust_acc", oSCN.CustomerAccount.Serialise());
                oIntent.putExtra("sales_call_note", oSCN.Serialise());
                getActivity().startActivity(oIntent);
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onClick", e);
        }
    }
    /*
     * ....###....########..####
     * ...##.##...##.....##..##.
     * ..##...##..##.....##..##.
     * .##.....##.########...##.
     * .#########.##.........##.
     * .##.....##.##.........##.
     * .##.....##.##........####
     */

    private void mAPICustomerVisits() {
        // The flag, menu and overlay are changed before the worker starts, on the calling thread,
        // which must be the UI thread because a view is touched.
        mblnIsSyncRunning = true;
        if (getActivity() != null) getActivity().invalidateOptionsMenu();
        flProgressCustomerVisits.setVisibility(View.VISIBLE);

        // Each call builds a new single-thread executor for this one task.
        Executor oExec = Executors.newSingleThreadExecutor();
        oExec.execute(() -> {
            try {
                cGetSalesCallNotes oGSCNs = new cGetSalesCallNotes();
                boolean blnUpdated = false;
                // A failed Send leaves the pending list and the stored count unchanged, and the
                // current list stays on screen.
                if (oGSCNs.Send(getActivity())) {
                    ArrayList<cSalesCallNote> arrNotes = new ArrayList<>();

                    // Only notes without a visit time are listed
                    if (oGSCNs.results != null && oGSCNs.results.size() > 0) {
                        for (cSalesCallNote oSales : oGSCNs.results) {
                            if (oSales.When == null) {
                                arrNotes.add(oSales);
                            }
                        }
                    }
                    // The stored count is taken after filtering, so notes with a visit time are
                    // not counted. For example, 5 results of which 2 have When set store 3.
                    cApplicationData.sharedApplicationData(getActivity()).setScheduledVisitCount(getContext(), arrNotes.size());
                    // The pending list is published before mLoadListOnUI runs, so the UI-thread
                    // task reads the new list.
                    marrPendingSalesCallNotes = arrNotes;
                    blnUpdated = true;
                }
                mLoadListOnUI(blnUpdated);

            } catch (Exception pException) {
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "mAPICustomerVisits", pException);
                // The exception path still calls mLoadListOnUI, so the running flag is cleared and
                // the overlay is hidden.
                mLoadListOnUI(false);
            }
        });
    }

    /**
     * Does nothing when the fragment is no longer attached to an activity, because the hop to the
     * UI thread goes through the activity.
     */
    private void mLoadListOnUI(boolean blnUpdated) {
        // Run on UI thread
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> {
                try {
                    mblnIsSyncRunning = false;
                    if (getActivity() != null) getActivity().invalidateOptionsMenu();
                    flProgressCustomerVisits.setVisibility(View.GONE);
                    if (blnUpdated) {
                        // The pending list becomes the displayed list, and a fresh adapter is set
                        // with this fragment as its click listener.
                        marrSalesCallNotes = marrPendingSalesCallNotes;
                        moAdapter = new cSCNRecyclerViewAdapter(marrSalesCallNotes, frmCustomerVisitsFragment.this);
                        rvCustomerVisits.setAdapter(moAdapter);
                    }
                } catch (Exception e) {
                    cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "mLoadListOnUI", e);
                }
            });
    }
}
