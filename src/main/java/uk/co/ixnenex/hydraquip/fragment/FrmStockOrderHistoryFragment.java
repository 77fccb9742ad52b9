/*
 * Shows the stock order history as a vertical list, with a progress overlay and error text driven
 * by a view model shared across the host activity. onCreateView inflates and binds the views,
 * fetches the activity-scoped view model, and mBindLiveData attaches the loading and error
 * observers before starting the history observation. Each non-null history list is copied and
 * wrapped in a new adapter. Tapping or editing a row stores that order as the view model's
 * selection and asks a FrmStockOrderActivity host to open its edit fragment.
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

import uk.co.ixnenex.hydraquip.FrmStockOrderActivity;
import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.adapters.cStockOrderRecyclerViewAdapter;
import uk.co.ixnenex.hydraquip.database.extended.cStockOrderItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cStockOrderViewModel;
import uk.co.ixnenex.hydraquip.processclasses.iRecyclerViewClickListener;

public class FrmStockOrderHistoryFragment extends aFrmTrackingFragment
{
    private static final String TAG = "StockOrderHisFrgmt";
    
    @BindView(R.id.so_his_list)
    RecyclerView mRecyclerView;

    @BindView(R.id.so_his_lytprogress)
    FrameLayout lytProgress;

    @BindView(R.id.so_his_no_orders)
    AppCompatTextView lblNoStockOrders;

    /**
     * Taken from the activity's ViewModelProvider, so a selected order set here is visible to
     * anything else that fetches it from the same activity.
     */
    private cStockOrderViewModel moStockOrderViewModel;
    private cStockOrderRecyclerViewAdapter moAdapter;
    /**
     * Copy of the last non-null history list; the click listener resolves row positions against
     * it, so it must stay the list the current adapter was built from.
     */
    private ArrayList<cStockOrderItem> marrStockOrders;

    /**
     * Set by ButterKnife.bind in onCreateView; onDestroyView calls unbind on it, which sets the
     * three bound view fields to null.
     */
    private Unbinder unbinder;

    public static Fragment newInstance()
    {
        FrmStockOrderHistoryFragment fragment = new FrmStockOrderHistoryFragment();
        Bundle args = new Bundle();
        // The Bundle is empty and nothing in this class reads it.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        try
        {
            View view = inflater.inflate(R.layout.fragment_stock_order_history, container, false);

            // Must run before any bound field is used: the layout manager on the next line and the
            // observers set up below touch mRecyclerView and lytProgress.
            unbinder = ButterKnife.bind(this, view);

            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            // Scoped to the activity rather than this fragment, so the same instance outlives this
            // view and is shared with other fragments of that activity.
            moStockOrderViewModel = ViewModelProviders.of(getActivity()).get(cStockOrderViewModel.class);

            // Runs only after the view model is assigned, because every observer it registers
            // reads from it.
            mBindLiveData();

            return view;
        }
        catch (Exception e)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onCreateView", e);
        }
        // Reached only when a step above throws; the exception is logged and the superclass
        // decides which view to return.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        try
        {
            super.onDestroyView();
            // A second unbind on the same Unbinder throws IllegalStateException, which the catch
            // below logs.
            unbinder.unbind();
        }
        catch (Exception e)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onDestroyView", e);
        }
    }

    public void LoadStockOrderHistory()
    {
        // Observed with the view lifecycle owner, so the observer is removed when the view is
        // destroyed.
        moStockOrderViewModel.getStockOrderHistory(getActivity()).observe(getViewLifecycleOwner(), new Observer<List<cStockOrderItem>>()
        {
            @Override
            public void onChanged(List<cStockOrderItem> lstStockOrderItems)
            {
                // A null emission is ignored, leaving the previous list and adapter in place.
                if (lstStockOrderItems != null)
                {
                    try
                    {
                        // Each emission gets a fresh copy and a fresh adapter, so row positions
                        // always refer to the newest list.
                        marrStockOrders = new ArrayList<>(lstStockOrderItems);
                        mSetupAdapter();
                    }
                    catch (Exception e)
                    {
                        cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "moStockOrderViewModel.getStockOrderHistory.onChanged", e);
                    }
                }

            }
        });
    }

    private void mBindLiveData() throws Exception
    {
        moStockOrderViewModel.getIsLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>()
        {
            @Override
            public void onChanged(Boolean InProgress)
            {
                try
                {
                    // The value may be null; null and false both hide the progress overlay, and
                    // only true shows it.
                    if (InProgress != null && InProgress)
                    {
                        lytProgress.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        lytProgress.setVisibility(View.GONE);
                    }
                }
                catch (Exception e)
                {
                    cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "moStockOrderViewModel.getIsLoading", e);
                }
            }
        });

        moStockOrderViewModel.getError().observe(getViewLifecycleOwner(), new Observer<String>()
        {
            @Override
            public void onChanged(String strError)
            {
                try
                {
                    // TextUtils.isEmpty treats null and "" alike, so both go to mHideError.
                    if (!TextUtils.isEmpty(strError))
                    {
                        mShowError(strError);
                    }
                    else
                    {
                        mHideError();
                    }
                }
                catch (Exception e)
                {
                    cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "moStockOrderViewModel.getError", e);
                }
            }
        });

        // Started last, once the loading and error observers are in place.
        LoadStockOrderHistory();
    }

    private void mSetupAdapter()
    {
        lblNoStockOrders.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        // The adapter gets marrStockOrders itself plus mListener, so click positions are looked up
        // in the same list the rows were built from.
        moAdapter = new cStockOrderRecyclerViewAdapter(marrStockOrders, mListener);
        mRecyclerView.setAdapter(moAdapter);
    }

    /**
     * Both callbacks behave the same way: store the order at the given position as the selected
     * one, then ask the host to show the edit fragment.
     */
    iRecyclerViewClickListener mListener = new iRecyclerViewClickListener()
    {
        @Override
        public void onClick(View oView, int intPosition)
        {
            try
            {
                // Positions at or past the end are skipped; with three orders, position 3 does
                // nothing.
                if (marrStockOrders != null && marrStockOrders.size() > intPosition)
                {
                    cStockOrderItem selectedItem = marrStockOrders.get(intPosition);
                    moStockOrderViewModel.setSelectedStockOrder(selectedItem);

                    // The selection is stored before this check, so it is kept even when the host
                    // is not a FrmStockOrderActivity and no edit fragment opens.
                    if (getActivity() != null && getActivity() instanceof FrmStockOrderActivity)
                    {
                        ((FrmStockOrderActivity) getActivity()).ShowStockOrderEditFragment();
                    }
                }
            }
            catch (Exception e)
            {
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "mListener.onClick", e);
            }
        }

        @Override
        public void EditItem(int intPosition)
        {
            try
            {
                if (marrStockOrders != null && marrStockOrders.size() > intPosition)
                {
                    cStockOrderItem selectedItem = marrStockOrders.get(intPosition);
                    moStockOrderViewModel.setSelectedStockOrder(selectedItem);
                    if (getActivity() != null && getActivity() instanceof FrmStockOrderActivity)
                    {
                        ((FrmStockOrderActivity) getActivity()).ShowStockOrderEditFragment();
                    }
                }
            }
            catch (Exception e)
            {
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "mListener.EditItem", e);
            }

        }
    };

    private void mShowError(String strError)
    {
        // Errors are shown only through a FrmStockOrderActivity host; with any other host, or
        // none, the text is dropped.
        if (getActivity() != null && getActivity() instanceof FrmStockOrderActivity)
        {
            ((FrmStockOrderActivity) getActivity()).ShowErrorText(strError);
        }
    }

    private void mHideError()
    {
    }
}
