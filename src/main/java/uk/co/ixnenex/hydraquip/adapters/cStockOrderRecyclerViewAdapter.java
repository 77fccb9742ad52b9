/*
 * Lists stock orders from the list passed in, one row each. A row shows the order number or a
 * draft label, address, status, urgency, line count, creation time and a status colour. A row tap
 * goes to the listener's onClick with the holder's adapter position; rows here have no edit
 * callback.
 */
package uk.co.ixnenex.hydraquip.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.extended.cStockOrderItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.iRecyclerViewClickListener;
import uk.co.ixnenex.hydraquip.webservice.cServerTime;
import uk.co.ixnenex.sdk.util.cDateUtil;
import uk.co.ixnenex.sdk.util.eDateFormatEnumerator;

public class cStockOrderRecyclerViewAdapter extends RecyclerView.Adapter<cStockOrderRecyclerViewAdapter.ViewHolder> {
    private static final String TAG = "StckOrdrRecylerAdptr";

    /**
     * Kept as given and read directly by binds and getItemCount.
     */
    private final List<cStockOrderItem> mValues;
    private final iRecyclerViewClickListener mListener;

    public cStockOrderRecyclerViewAdapter(List<cStockOrderItem> items, iRecyclerViewClickListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached; RecyclerView
        // attaches it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_stock_order_item, parent, false);
        return new ViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Holders without a view are skipped. Any exception while binding is logged, and the row
        // is left as bound so far.
        if(holder != null && holder.mView != null) {
            try {
                Context context = holder.mView.getContext();
                cStockOrderItem item = mValues.get(position);
                if(item != null) {

                    // An SOID above zero, such as 42, is put into the so_stockid string; a null or
                    // non-positive one shows the draft label.
                    if(item.SOID != null && item.SOID > 0) {
                        holder.lblSOID.setText(holder.lblSOID.getContext().getString(R.string.so_stockid, item.SOID));
                    }
                    else {
                        holder.lblSOID.setText(holder.lblSOID.getContext().getString(R.string.so_stockid_draft));
                    }
                    holder.lblAddress.setText(item.getAddressTitle());
                    // Status and urgency names come from getStatus and getUrgency, so a null from
                    // either throws and is logged, leaving the later fields unbound.
                    holder.lblStatus.setText(item.getStatus().getName());
                    holder.lblUrgency.setText(item.getUrgency().getName());
                    holder.lblOrderLines.setText(String.valueOf(item.getPartsCount()));

                    // Without a When value, the current server time from cServerTime is shown, so
                    // the label is the time of binding rather than a stored time.
                    if(item.When != null)
                        holder.lblOrderCreated.setText(cDateUtil.GetSimpleDateFormat(eDateFormatEnumerator.DISPLAY_DATETIME).format(item.When));
                    else
                        holder.lblOrderCreated.setText(cDateUtil.GetSimpleDateFormat(eDateFormatEnumerator.DISPLAY_DATETIME).format(cServerTime.Now(context)));

                    // Each listed status has its own colour; any other status value uses the draft
                    // colour.
                    switch (item.getStatus()) {
                        case PENDING:
                            holder.vStatusIndicator.setBackgroundColor(ContextCompat.getColor(context, R.color.order_status_pending));
                            break;
                        case PART_SHIPPED:
                            holder.vStatusIndicator.setBackgroundColor(ContextCompat.getColor(context, R.color.order_status_partshipped));
                            break;
                        case SHIPPED:
                            holder.vStatusIndicator.setBackgroundColor(ContextCompat.getColor(context, R.color.order_status_shipped));
                            break;
                        case PICKING:
                            holder.vStatusIndicator.setBackgroundColor(ContextCompat.getColor(context, R.color.order_status_picking));
                            break;
                        default:
                            holder.vStatusIndicator.setBackgroundColor(ContextCompat.getColor(context, R.color.order_status_draft));
                            break;
                    }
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
     * Caches the row's views; the whole row is the only view given a click listener here.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public final View mView;
        private TextView lblSOID;
        private TextView lblAddress;
        private TextView lblStatus;
        private TextView lblUrgency;
        private TextView lblOrderCreated;
        private TextView lblOrderLines;
        private View vStatusIndicator;
        private Button btnEdit;
        private iRecyclerViewClickListener mListener;

        public ViewHolder(View view, iRecyclerViewClickListener listener) {
            super(view);
            mListener = listener;
            view.setOnClickListener(this);

            lblSOID = view.findViewById(R.id.lst_so_lblsoid);
            lblAddress = view.findViewById(R.id.lst_so_lbladdress);
            lblStatus = view.findViewById(R.id.lst_so_lblstatus);
            lblUrgency = view.findViewById(R.id.lst_so_lblurgency);
            lblOrderCreated = view.findViewById(R.id.lst_so_lblwhen);
            lblOrderLines = view.findViewById(R.id.lst_so_lblparts);
            vStatusIndicator = view.findViewById(R.id.lst_so_statusindicator);

            // Set last; onBindViewHolder skips any holder whose mView is null.
            mView = view;
        }

        @Override
        public void onClick(View oView) {
            // There is no catch here, so an exception from the listener reaches the caller. The
            // position can be RecyclerView.NO_POSITION (-1) if the item was removed before the tap
            // is handled.
            mListener.onClick(oView, getAdapterPosition());
        }
    }
}
