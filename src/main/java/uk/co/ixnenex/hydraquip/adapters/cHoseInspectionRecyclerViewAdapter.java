/*
 * Shows a list of hose inspections in a RecyclerView, inflating each row from the machine registry
 * item layout. onBindViewHolder fills two labels from the inspection's hose registry entry, or
 * shows a pass or fail text when there is no entry. Clicks on a whole row, and on its edit button,
 * go to the listener given to the constructor along with the row's adapter position. Every holder
 * shares that one listener.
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
import uk.co.ixnenex.hydraquip.database.extended.cHoseInspection;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.iRecyclerViewClickListener;

/**
 * {@link RecyclerView.Adapter} that can display a {@link cHoseInspection} and makes a call to the
 * specified iRecyclerViewClickListener.
 */
public class cHoseInspectionRecyclerViewAdapter extends RecyclerView.Adapter<cHoseInspectionRecyclerViewAdapter.ViewHolder> {

    /**
     * The list is kept as passed rather than copied, so changes the caller makes show up here once
     * the adapter is notified.
     */
    private final List<cHoseInspection> mValues;
    private final iRecyclerViewClickListener mListener;
    private static final String TAG = "HoseInsRecylerAdptr";

    public cHoseInspectionRecyclerViewAdapter(List<cHoseInspection> items, iRecyclerViewClickListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_machine_registry_item, parent, false);
        // Each holder gets the same listener reference, so a click on any row reaches one
        // callback.
        return new ViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // If there is no view then don't bother with anything
        if (holder == null || holder.mView == null) {

            // Do nothing

        } else {

            // Any exception while binding, such as a position past the end of the list, is logged
            // and leaves the row showing whatever it held before.
            try {

                // Get the model data for this specific row
                final cHoseInspection oHoseInspection = mValues.get(position);

                // Make sure this is a valid record from internal storage
                if (oHoseInspection != null)
                {
                    // With no registry entry the row falls back to the pass flag: InspectionPass
                    // true shows "Pass" and false shows "Fail".
                    if (oHoseInspection.HoseRegistry != null)
                    {
                        // Update the holder with the model data
                        if (!TextUtils.isEmpty(oHoseInspection.HoseRegistry.ItemNo)) {
                            // A null or empty value is written as an empty string explicitly,
                            // because a recycled row would otherwise keep the previous item's
                            // text.
                            holder.lblType.setText(oHoseInspection.HoseRegistry.ItemNo);
                        } else {
                            holder.lblType.setText("");
                        }

                        if (!TextUtils.isEmpty(oHoseInspection.HoseRegistry.Description)) {
                            holder.lblSerial.setText(oHoseInspection.HoseRegistry.Description);
                        } else {
                            holder.lblSerial.setText("");
                        }
                    }
                    else
                    {
                        // lblType is cleared on this path so it does not show a value from an
                        // earlier bind.
                        holder.lblType.setText("");
                        holder.lblSerial.setText(oHoseInspection.InspectionPass ? "Pass" : "Fail");
                    }
                }

            } catch (Exception e) {

                // Log any errors
                cApplicationData.LogExceptionInGoogleAnalytics(holder.mView.getContext(), TAG, "onCreateView", e);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reads the size at each call, so the count follows the shared list as it is at that
        // moment.
        return mValues.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private iRecyclerViewClickListener mListener;
        public final View mView;
        private TextView lblType;
        private TextView lblSerial;
        private Button btnEdit;

        public ViewHolder(View view, iRecyclerViewClickListener listener) {
            super(view);
            mListener = listener;
            // The whole row is its own click target and routes to onClick below, while the edit
            // button has its own handler.
            view.setOnClickListener(this);
            mView = view;

            lblType = (TextView)view.findViewById(R.id.lstmacreg_lbltype);
            lblSerial = (TextView)view.findViewById(R.id.lstmacreg_lblserial);
            btnEdit = view.findViewById(R.id.lstmacreg_btnedit);

            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // getAdapterPosition is read at click time, so it gives the row's current
                    // place even after items have moved. It can be RecyclerView.NO_POSITION while
                    // the layout is changing.
                    try {

                        // If we have a listener try and call it
                        if (mListener != null)
                        {
                            // Pass the adapter position to the listener
                            mListener.EditItem(getAdapterPosition());
                        }

                    }
                    catch (Exception oEx) {
                        // Errors from the edit callback are logged against the button's context
                        // and do not propagate into the click dispatch.
                        cApplicationData.LogExceptionInGoogleAnalytics(btnEdit.getContext(), TAG, "lstmacreg_btnEdit.onClick", oEx);
                    }
                }
            });
        }

        @Override
        public void onClick(View oView) {
            mListener.onClick(oView, getAdapterPosition());
        }
    }
}
