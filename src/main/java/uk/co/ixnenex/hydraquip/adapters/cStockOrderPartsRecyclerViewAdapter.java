/*
 * Shows the part lines of one stock order from the list passed in. Each line shows ordered,
 * dispatched, maximum and recent usage quantities, plus a colour for how much has been dispatched.
 * Each holder sends a row tap to the listener's onClick and an edit button tap to EditItem, both
 * with the holder's adapter position. The edit button is shown only when the adapter was built
 * with blnCanEdit true.
 */
package uk.co.ixnenex.hydraquip.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.extended.cStockOrderPartItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.iRecyclerViewClickListener;

public class cStockOrderPartsRecyclerViewAdapter extends RecyclerView.Adapter<cStockOrderPartsRecyclerViewAdapter.ViewHolder> {
    private static final String TAG = "StckOdrPrtRcylrAdptr";

    /**
     * The list is kept as given, not copied, so changes to the caller's list show only after a
     * notify call.
     */
    private final List<cStockOrderPartItem> mValues;
    private final iRecyclerViewClickListener mListener;
    private boolean mblnCanEditStockOrder;

    public cStockOrderPartsRecyclerViewAdapter(List<cStockOrderPartItem> items, iRecyclerViewClickListener listener, boolean blnCanEdit) {
        mValues = items;
        mListener = listener;
        mblnCanEditStockOrder = blnCanEdit;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached; RecyclerView
        // attaches it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_stock_order_part_item, parent, false);
        return new ViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if(holder != null && holder.mView != null) {
            try
            {
                // Visibility is set both ways on every bind because holders are recycled between
                // rows.
                if(!mblnCanEditStockOrder) {
                    holder.btnEdit.setVisibility(View.GONE);
                }
                else {
                    holder.btnEdit.setVisibility(View.VISIBLE);
                }

                cStockOrderPartItem item = mValues.get(position);
                if(item != null) {
                    Context context = holder.mView.getContext();
                    holder.lblCode.setText(item.PRID);
                    holder.lblOrderQty.setText(String.valueOf(item.Quantity));

                    // A null or zero Dispatched hides the dispatched quantity and uses the pending
                    // colour. Otherwise a value equal to Quantity takes the picking colour and any
                    // other value the part-shipped one. For example, Quantity 10 with Dispatched 4
                    // is part shipped; with Dispatched 10 it takes the picking colour.
                    if(item.Dispatched != null && item.Dispatched > 0) {
                        holder.lytDispQty.setVisibility(View.VISIBLE);
                        holder.lblDispQty.setText(String.valueOf(item.Dispatched));

                        // Compared through doubleValue so the boxed numbers are matched by value;
                        // a null Quantity throws here and the catch logs it.
                        if(item.Dispatched.doubleValue() == item.Quantity.doubleValue()) {
                            //fully shipped
                            holder.vStatusIndicator.setBackgroundColor(ContextCompat.getColor(context, R.color.order_status_picking));
                        }
                        else {
                            //partially shipped
                            holder.vStatusIndicator.setBackgroundColor(ContextCompat.getColor(context, R.color.order_status_partshipped));
                        }
                    }
                    else {
                        holder.lytDispQty.setVisibility(View.GONE);
                        holder.vStatusIndicator.setBackgroundColor(ContextCompat.getColor(context, R.color.order_status_pending));
                    }

                    holder.lblMaxQty.setText(String.valueOf(item.MaximumStock));

                    // Missing usage counts show as "0".
                    if(item.Last7DaysUsed != null)
                        holder.lblUsed7Days.setText(String.valueOf(item.Last7DaysUsed));
                    else
                        holder.lblUsed7Days.setText("0");

                    if(item.Last30DaysUsed != null)
                        holder.lblUsed30Days.setText(String.valueOf(item.Last30DaysUsed));
                    else
                        holder.lblUsed30Days.setText("0");
                }
            }
            catch(Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics(holder.mView.getContext(), TAG, "onCreateView", ex);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Caches the row's views and routes taps to the listener given by the adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public final View mView;
        private TextView lblCode;
        private TextView lblOrderQty;
        private LinearLayoutCompat lytDispQty;
        private TextView lblDispQty;
        private TextView lblMaxQty;
        private TextView lblUsed7Days;
        private TextView lblUsed30Days;
        private View vStatusIndicator;
        private Button btnEdit;
        private iRecyclerViewClickListener mListener;

        public ViewHolder(View view, iRecyclerViewClickListener listener) {
            super(view);
            mListener = listener;
            view.setOnClickListener(this);

            lblCode = view.findViewById(R.id.lst_sop_lblproductid);
            lblOrderQty = view.findViewById(R.id.lst_sop_lblOrderQty);
            lytDispQty = view.findViewById(R.id.lst_sop_lytDispQty);
            lblDispQty = view.findViewById(R.id.lst_sop_lblDispQty);
            lblMaxQty = view.findViewById(R.id.lst_sop_lblMaxQty);
            lblUsed7Days = view.findViewById(R.id.lst_sop_lblUsed7Days);
            lblUsed30Days = view.findViewById(R.id.lst_sop_lblUsed30Days);
            vStatusIndicator = view.findViewById(R.id.lst_sop_statusindicator);
            btnEdit = view.findViewById(R.id.lst_sop_btnedit);
            // The button has its own click listener, so its taps go to EditItem and not to the
            // row's onClick. getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the
            // item is being removed, and it is passed on as is.
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if(mListener != null) {
                            mListener.EditItem(getAdapterPosition());
                        }
                    }
                    catch (Exception ex) {
                        cApplicationData.LogExceptionInGoogleAnalytics(btnEdit.getContext(), TAG, "lst_sop_btnEdit.onClick",  ex);
                    }
                }
            });

            // Set last; onBindViewHolder skips any holder whose mView is null.
            mView = view;
        }

        @Override
        public void onClick(View oView) {
            try {
                // A null listener throws here, and the catch logs it.
                mListener.onClick(oView, getAdapterPosition());
            }
            catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics(btnEdit.getContext(), TAG, "lst_sop_view.onClick", ex);
            }

        }
    }
}
