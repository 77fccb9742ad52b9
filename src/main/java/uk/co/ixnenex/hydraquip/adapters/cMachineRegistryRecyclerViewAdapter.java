/*
 * Lists machine registry entries as RecyclerView rows that show each entry's type and serial. The
 * listener given to the constructor is handed to every holder. A tap on the whole row calls its
 * onClick, and a tap on the edit button calls its EditItem, each with the holder's current adapter
 * position. The adapter keeps a reference to the caller's list rather than a copy, so changes to
 * that list appear once the caller notifies the adapter.
 */
package uk.co.ixnenex.hydraquip.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.extended.cMachineRegistry;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.iRecyclerViewClickListener;

public class cMachineRegistryRecyclerViewAdapter extends RecyclerView.Adapter<cMachineRegistryRecyclerViewAdapter.ViewHolder> {
    private static final String TAG = "MacRegRecylerAdptr";


    private final List<cMachineRegistry> mValues;
    private final iRecyclerViewClickListener mListener;

    public cMachineRegistryRecyclerViewAdapter(List<cMachineRegistry> items, iRecyclerViewClickListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes the parent so the row gets its layout params, but with attachToRoot false,
        // because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_machine_registry_item, parent, false);
        return new ViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Binding is skipped for a holder without a view, and a null item leaves the holder's
        // previous text in place.
        if(holder != null && holder.mView != null) {
            try {

                cMachineRegistry oMachineRegistryItem = mValues.get(position);
                if (oMachineRegistryItem != null) {

                    // Empty or null fields are set to empty text rather than left alone, because
                    // holders are reused and would otherwise keep the previous item's values.
                    if(!TextUtils.isEmpty(oMachineRegistryItem.Type)) {
                        holder.lblType.setText(oMachineRegistryItem.Type);
                    }
                    else{
                        holder.lblType.setText("");
                    }
                    if(!TextUtils.isEmpty(oMachineRegistryItem.Serial)) {
                        holder.lblSerial.setText(oMachineRegistryItem.Serial);
                    }
                    else{
                        holder.lblSerial.setText("");
                    }

                }
            } catch (Exception oEx) {
                // Binding errors are logged rather than passed on to RecyclerView.
                cApplicationData.LogExceptionInGoogleAnalytics(holder.mView.getContext(), TAG, "onCreateView", oEx);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Caches the row's labels and edit button, and routes both kinds of click to the shared
     * listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        private TextView lblType;
        private TextView lblSerial;
        private Button btnEdit;

        private iRecyclerViewClickListener mListener;

        public ViewHolder(View oView, iRecyclerViewClickListener oListener) {
            super(oView);
            mListener = oListener;
            oView.setOnClickListener(this);
            lblType = (TextView) oView.findViewById(R.id.lstmacreg_lbltype);
            lblSerial = (TextView) oView.findViewById(R.id.lstmacreg_lblserial);
            btnEdit = (Button) oView.findViewById(R.id.lstmacreg_btnedit);
            // The position is read at click time, not bind time, so it stays correct after items
            // move; it is RecyclerView.NO_POSITION (-1) if the item was removed before the layout
            // updated.
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        if(mListener != null){
                            mListener.EditItem(getAdapterPosition());
                        }
                    }
                    catch(Exception oEx){
                        cApplicationData.LogExceptionInGoogleAnalytics(btnEdit.getContext(), TAG, "lstmacreg_btnEdit.onClick", oEx);
                    }
                }
            });
            mView = oView;
        }

        /**
         * Row taps reach the listener only through this holder, which registered itself on the row
         * view in the constructor.
         */
        @Override
        public void onClick(View view) {
            mListener.onClick(view, getAdapterPosition());
        }
    }
}
