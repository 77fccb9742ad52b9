/*
 * Shows the machines attached to a job as rows of type and serial, taken from each record's
 * machine registry entry. The caller's list is kept by reference, so changes to it need the
 * RecyclerView notify methods. The row layout has an edit area that each holder hides, so the only
 * action is a row tap, which is sent to the listener's onClick with the adapter position.
 */
package uk.co.ixnenex.hydraquip.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.extended.cJobMachine;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.iRecyclerViewClickListener;

public class cJobMachineRecyclerViewAdapter extends RecyclerView.Adapter<cJobMachineRecyclerViewAdapter.ViewHolder> {
    private static final String TAG = "JobMacRecylerAdptr";

    private final List<cJobMachine> mValues;
    private final iRecyclerViewClickListener mListener;

    public cJobMachineRecyclerViewAdapter(List<cJobMachine> items, iRecyclerViewClickListener listener) {
        this.mValues = items;
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the machine registry row layout with attachToRoot false, because RecyclerView
        // attaches rows itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_machine_registry_item, parent, false);
        return new ViewHolder(view, this.mListener);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if(holder != null && holder.mView != null){
            try {
                // Get the record
                cJobMachine oMachine = this.mValues.get(position);
                // Every branch below sets both labels, so a recycled row shows nothing from its
                // previous machine.
                if(oMachine != null) {
                    // Test the machine record
                    if(oMachine.MachineRegistry != null) {
                        // Type
                        if (!TextUtils.isEmpty(oMachine.MachineRegistry.Type))
                            holder.lblType.setText(oMachine.MachineRegistry.Type);
                        else
                            holder.lblType.setText("");
                        // Serial
                        if (!TextUtils.isEmpty(oMachine.MachineRegistry.Serial))
                            holder.lblSerial.setText(oMachine.MachineRegistry.Serial);
                        else
                            holder.lblSerial.setText("");

                    }else{
                        // A job machine with no registry entry shows a blank type and a serial of
                        // "0".
                        holder.lblType.setText("");
                        holder.lblSerial.setText("0");

                    }
                }
            }catch (Exception e){
                // Failures while binding, such as a position past the list end, are logged rather
                // than thrown, which leaves the row as it was.
                cApplicationData.LogExceptionInGoogleAnalytics(holder.mView.getContext(), TAG, "onCreateView", e);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public final View mView;
        private TextView lblType;
        private TextView lblSerial;
        private Button btnEdit;
        private LinearLayout lytEdit;

        private iRecyclerViewClickListener mListener;

        public ViewHolder(View view, iRecyclerViewClickListener listener) {
            super(view);
            this.mListener = listener;
            view.setOnClickListener(this);
            this.lblType = (TextView) view.findViewById(R.id.lstmacreg_lbltype);
            this.lblSerial = (TextView) view.findViewById(R.id.lstmacreg_lblserial);
            this.btnEdit = (Button) view.findViewById(R.id.lstmacreg_btnedit);
            this.lytEdit = (LinearLayout) view.findViewById(R.id.lstmacreg_lytedit);
            // GONE rather than INVISIBLE, so the hidden edit area takes no space; btnEdit gets no
            // click listener, and this adapter never calls EditItem.
            this.lytEdit.setVisibility(View.GONE);
            mView = view;
        }

        @Override
        public void onClick(View oView) {
            // The position is read at tap time; it is RecyclerView.NO_POSITION (-1) if the item is
            // pending removal.
            this.mListener.onClick(oView, getAdapterPosition());
        }
    }
}
