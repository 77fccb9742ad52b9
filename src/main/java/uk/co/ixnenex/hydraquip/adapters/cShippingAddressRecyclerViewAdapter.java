/*
 * Shows shipping addresses in a RecyclerView and forwards row taps and edit-button taps to an
 * iRecyclerViewClickListener. The adapter passes its listener into every ViewHolder it creates.
 * Each holder sends back the row's adapter position, through onClick for a tap on the row or
 * EditItem for a tap on the edit button. Binding writes the address id through a formatted string
 * resource and the full address from getFullAddress.
 */
package uk.co.ixnenex.hydraquip.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.extended.cShippingAddressItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.iRecyclerViewClickListener;

/**
 * {@link RecyclerView.Adapter} that can display a {@link cShippingAddressItem} and makes a call to the
 * specified {@link iRecyclerViewClickListener}.
 */
public class cShippingAddressRecyclerViewAdapter extends RecyclerView.Adapter<cShippingAddressRecyclerViewAdapter.ViewHolder> {

    private final List<cShippingAddressItem> mValues;
    private final iRecyclerViewClickListener mListener;

    private static final String TAG = "ShipAddRecylerAdptr";

    /**
     * Both arguments are stored as given; the list is not copied.
     */
    public cShippingAddressRecyclerViewAdapter(List<cShippingAddressItem> items, iRecyclerViewClickListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_shipping_address_item, parent, false);
        return new ViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (holder == null || holder.mView == null)
            return;
        try {
            cShippingAddressItem sa_item = mValues.get(position);
            if (sa_item != null) {
                // The address id is inserted into the R.string.address_id format string through
                // getString's format arguments.
                holder.lblADID.setText(holder.mView.getContext().getString(R.string.address_id, sa_item.ADID));
                holder.lblAddress.setText(sa_item.getFullAddress());
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(holder.mView.getContext(), TAG, "onCreateView", e);
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Each instance both holds the row's views and handles taps on the row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final View mView;
        private iRecyclerViewClickListener mListener;

        private TextView lblADID;
        private TextView lblAddress;
        private Button btnEdit;

        public ViewHolder(View view, iRecyclerViewClickListener listener) {
            super(view);

            mListener = listener;
            // Registering the holder itself routes taps anywhere on the row to onClick below.
            view.setOnClickListener(this);

            lblADID = (TextView) view.findViewById(R.id.lst_sa_lblid);
            lblAddress = (TextView)  view.findViewById(R.id.lst_sa_lbladdress);
            btnEdit = (Button) view.findViewById(R.id.lst_sa_btnedit);

            // The edit button has its own listener, so a tap on it calls EditItem rather than the
            // row click. The position is read at tap time rather than bind time, so it follows any
            // moves in the list.
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (mListener != null)
                            mListener.EditItem(getAdapterPosition());
                    } catch (Exception e) {
                        cApplicationData.LogExceptionInGoogleAnalytics(btnEdit.getContext(), TAG, "lst_sa_btnEdit.onClick", e);
                    }
                }
            });
            mView = view;
        }

        @Override
        public void onClick(View oView) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while a layout update is
            // pending, and that value is passed on unchanged.
            mListener.onClick(oView, getAdapterPosition());
        }
    }
}
