/*
 * Shows the stock order's shipping addresses in a RecyclerView and passes the chosen address to a
 * view model shared through the host activity. onCreateView inflates and binds the layout and
 * fetches cStockOrderViewModel scoped to the activity, so other screens of that activity see the
 * same selection. It then subscribes to the model's loading flag, error text and address list.
 * Each address-list update copies the list and builds a new adapter. Row taps go through
 * mListener, which stores the selected address in the model and asks FrmStockOrderActivity to open
 * the order-edit or address-edit screen. Failures are logged through cApplicationData rather than
 * thrown.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.annotation.SuppressLint;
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

import uk.co.ixnenex.hydraquip.FrmStockOrderActivity;
import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.adapters.cShippingAddressRecyclerViewAdapter;
import uk.co.ixnenex.hydraquip.database.extended.cShippingAddressItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cStockOrderViewModel;
import uk.co.ixnenex.hydraquip.processclasses.iRecyclerViewClickListener;

public class FrmStockOrderAddressListFragment extends Fragment {
    private static final String TAG = "StckOrdrAddLstFrgmt";

    /**
     * The latest list copied from the view model, and also the list the adapter shows, so row
     * positions passed to mListener index straight into it.
     */
    private ArrayList<cShippingAddressItem> marrShippingAddress;
    private cStockOrderViewModel moStockOrderViewModel;
    private cShippingAddressRecyclerViewAdapter moAdapter;
    private Unbinder unbinder;

    @BindView(R.id.so_add_no_address)  AppCompatTextView lblNoAddress;
    @BindView(R.id.so_add_list)        RecyclerView mRecyclerView;
    @BindView(R.id.so_add_lytprogress) FrameLayout lytProgress;
    @BindView(R.id.so_add_errortext)   AppCompatTextView txtErrorText;

    /**
     * Both callbacks check the position against the current list first: with 3 addresses, position
     * 3 fails 3 > 3 and nothing happens. They set the selection before switching screens, so the
     * next screen can read it from the shared view model.
     */
    iRecyclerViewClickListener mListener = new iRecyclerViewClickListener() {
        @Override
        @SuppressLint ("LogNotTimber")
        public void onClick(View oView, int intPosition) {
            try{
                if (marrShippingAddress != null && marrShippingAddress.size() > intPosition) {
                    cShippingAddressItem oAddress = marrShippingAddress.get(intPosition);
                    moStockOrderViewModel.setSelectedShippingAddress(oAddress);
                    // The screen only changes when the host is FrmStockOrderActivity. With any
                    // other host the selection is still stored but the screen stays.
                    if (getActivity() != null && getActivity() instanceof FrmStockOrderActivity)
                        ((FrmStockOrderActivity) getActivity()).ShowStockOrderEditFragment();
                }
            } catch (Exception e) {
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "mListener.onClick", e);
            }
        }

        @Override
        @SuppressLint ("LogNotTimber")
        public void EditItem(int intPosition) {
            try{
                if (marrShippingAddress != null && marrShippingAddress.size() > intPosition) {
                    cShippingAddressItem oAddress = marrShippingAddress.get(intPosition);
                    moStockOrderViewModel.setSelectedShippingAddress(oAddress);
                    if (getActivity() != null && getActivity() instanceof FrmStockOrderActivity)
                        ((FrmStockOrderActivity) getActivity()).ShowShippingAddressEditFragment();
                }
            } catch (Exception e) {
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "mListener.EditItem", e);
            }
        }
    };

    public FrmStockOrderAddressListFragment() {
        // Required empty public constructor
    }

    @SuppressWarnings ("unused")
    public static FrmStockOrderAddressListFragment newInstance() {
        // An empty Bundle is attached, so getArguments is non-null in onCreate.
        FrmStockOrderAddressListFragment fragment = new FrmStockOrderAddressListFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @SuppressLint ("LogNotTimber")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try{
                getArguments();
            } catch (Exception e) {
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onCreate", e);
            }
        }
    }

    @SuppressLint ("LogNotTimber")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try{
            View view = inflater.inflate(R.layout.fragment_stock_order_address_list, container, false);
            // Binding must come before any use of the @BindView fields, starting with the
            // RecyclerView on the next line. The returned unbinder is kept for onDestroyView.
            unbinder = ButterKnife.bind(FrmStockOrderAddressListFragment.this, view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            //retrieve the view model and then bind it to the view
            moStockOrderViewModel = ViewModelProviders.of(getActivity()).get(cStockOrderViewModel.class);
            mBindLiveData();

            return view;
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onCreateView", e);
            // After a failure, Fragment's default view is returned in place of the inflated
            // layout.
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @SuppressLint ({"LogNotTimber", "MissingSuperCall"})
    @Override
    public void onDestroyView() {
        try{
            super.onDestroyView();
            // This nulls the bound view fields. If onCreateView failed before binding, unbinder is
            // null here, and the resulting exception is caught and logged below.
            unbinder.unbind();
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onDestroyView", e);
        }
    }

    /**
     * All three observers use the fragment itself as lifecycle owner. They get updates only while
     * it is at least started, and are removed when it is destroyed.
     */
    private void mBindLiveData() {
        final FrmStockOrderAddressListFragment self = this;
        moStockOrderViewModel.getIsLoading().observe(self, new Observer<Boolean>() {
            @Override
            @SuppressLint ("LogNotTimber")
            public void onChanged(@Nullable Boolean InProgress) {
                try {
                    // A null value counts as not loading, so the progress overlay is hidden.
                    if (InProgress != null && InProgress)
                        lytProgress.setVisibility(View.VISIBLE);
                    else
                        lytProgress.setVisibility(View.GONE);
                } catch (Exception e) {
                    cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "moStockOrderViewModel.getIsLoading", e);
                }
            }
        });

        moStockOrderViewModel.getError().observe(self, new Observer<String>() {
            @Override
            @SuppressLint ("LogNotTimber")
            public void onChanged(@Nullable String strError) {
                try {
                    // Null and empty strings both hide the error text. Any other text shows it.
                    if (!TextUtils.isEmpty(strError))
                        mShowError(strError);
                    else
                        mHideError();
                } catch (Exception e) {
                    cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "moStockOrderViewModel.getError", e);
                }
            }
        });

        // getShippingAddressList receives the activity, and the returned LiveData feeds the list.
        // A null update is ignored, leaving the previous rows on screen. An empty list still
        // builds an adapter with no rows.
        moStockOrderViewModel.getShippingAddressList(getActivity()).observe(self, new Observer<List<cShippingAddressItem>>() {
            @Override
            @SuppressLint ("LogNotTimber")
            public void onChanged(@Nullable List<cShippingAddressItem> lstShippingAddress) {
                if (lstShippingAddress != null) {
                    try{
                        // A copy is taken so the adapter's data is this fragment's own list, which
                        // later changes to the one passed in cannot affect.
                        marrShippingAddress = new ArrayList<>(lstShippingAddress);
                        mSetupAdapter();
                    } catch (Exception e) {
                        cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "moStockOrderViewModel.getShippingAddressList.onChanged", e);
                    }
                }
            }
        });
    }

    /**
     * The no-address label is hidden and the list shown on every update, even when the list is
     * empty. A fresh adapter replaces the old one each time rather than updating it in place.
     */
    private void mSetupAdapter () {
        lblNoAddress.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        moAdapter = new cShippingAddressRecyclerViewAdapter(marrShippingAddress, mListener);
        mRecyclerView.setAdapter(moAdapter);

    }

    private void mShowError(String strError) {
        txtErrorText.setText(strError);
        txtErrorText.setVisibility(View.VISIBLE);
    }

    private void mHideError() {
        // The text is cleared as well as hidden, so an old message cannot reappear if the view is
        // made visible some other way.
        txtErrorText.setText("");
        txtErrorText.setVisibility(View.GONE);
    }
}
