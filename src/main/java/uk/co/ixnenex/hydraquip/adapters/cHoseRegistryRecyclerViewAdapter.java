/*
 * Shows a list of hose registry records as rows of item number, description and location, and
 * tints each row by whether the current job's inspection is done. The caller's list is kept by
 * reference, not copied, so the adapter always reads its current contents and the caller must use
 * the RecyclerView notify methods after changing it. Each row holder sends a row tap to the
 * listener's onClick and an edit-button tap to its EditItem, both with the row's adapter position.
 */
package uk.co.ixnenex.hydraquip.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.extended.cHoseRegistry;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.iRecyclerViewClickListener;

public class cHoseRegistryRecyclerViewAdapter extends RecyclerView.Adapter<cHoseRegistryRecyclerViewAdapter.ViewHolder> {
    private static final String TAG = "HoseRegRecylerAdptr";

    /**
     * This is the same list object passed to the constructor, and getItemCount and
     * onBindViewHolder read it directly, so the positions here are the positions reported to the
     * listener.
     */
    private final List<cHoseRegistry> mValues;
    private final iRecyclerViewClickListener mListener;

    public cHoseRegistryRecyclerViewAdapter(List<cHoseRegistry> items, iRecyclerViewClickListener listener) {
        this.mValues = items;
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself; the
        // parent is still passed so the layout's size parameters take effect.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_hose_registry_item, parent, false);
        return new ViewHolder(view, this.mListener);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Runs for every row shown, including recycled ones, so each field below is written in
        // both branches and no text from the row's earlier record survives.
        if(holder != null && holder.mView != null){
            try {
                // Get the record
                cHoseRegistry oHose = this.mValues.get(position);
                if(oHose != null) {
                    // Item No
                    if(!TextUtils.isEmpty(oHose.ItemNo))
                        holder.lblItemNo.setText(oHose.ItemNo);
                    else
                        holder.lblItemNo.setText("");
                    // Description
                    if(!TextUtils.isEmpty(oHose.Description))
                        holder.lblDesc.setText(oHose.Description);
                    else
                        holder.lblDesc.setText("");
                    // Location
                    if(!TextUtils.isEmpty(oHose.Location))
                        holder.lblLocation.setText(oHose.Location);
                    else
                        holder.lblLocation.setText("");
                    // Highlight if an inspection has been done for the current job
                    if(oHose.IsCurrentJobInspectionDone){
                        // Both branches set a colour because a recycled container keeps the last
                        // background it was given.
                        holder.lytContainer.setBackgroundColor(ContextCompat.getColor(holder.lytContainer.getContext(), R.color.pastel_green));
                    }else{
                        holder.lytContainer.setBackgroundColor(ContextCompat.getColor(holder.lytContainer.getContext(), R.color.light_grey));
                    }
                }
            }catch (Exception e){
                // Any failure while binding, such as a position past the end of the list, is
                // logged instead of thrown, so the row may be left partly filled but the list
                // keeps working.
                cApplicationData.LogExceptionInGoogleAnalytics(holder.mView.getContext(), TAG, "onCreateView", e);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The row count is the live list size, so an empty list shows no rows.
        return this.mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public final View mView;
        private TextView lblItemNo;
        private TextView lblDesc;
        private TextView lblLocation;
        private Button btnEdit;
        private LinearLayout lytContainer;

        private iRecyclerViewClickListener mListener;

        public ViewHolder(View view, iRecyclerViewClickListener listener) {
            super(view);
            this.mListener = listener;
            // Row taps go to this holder's onClick; the edit button has its own listener below, so
            // taps on it are handled there and not as row taps.
            view.setOnClickListener(this);
            this.lytContainer = (LinearLayout) view.findViewById(R.id.lsthosereg_container);
            this.lblItemNo = (TextView) view.findViewById(R.id.lsthosereg_lblitemno);
            this.lblDesc = (TextView) view.findViewById(R.id.lsthosereg_desc);
            this.lblLocation = (TextView) view.findViewById(R.id.lsthosereg_lbllocation);
            this.btnEdit = (Button) view.findViewById(R.id.lsthosereg_btnedit);
            this.btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if(mListener != null) {
                            // The position is read at tap time, not bind time, so it reflects
                            // moves since binding; it is RecyclerView.NO_POSITION (-1) while the
                            // item is pending removal.
                            mListener.EditItem(getAdapterPosition());
                        }
                    }catch (Exception e){
                        cApplicationData.LogExceptionInGoogleAnalytics(btnEdit.getContext(), TAG, "lsthosereg_btnEdit.onClick", e);
                    }

                }
            });
            mView = view;
        }

        @Override
        public void onClick(View oView) {
            this.mListener.onClick(oView, getAdapterPosition());
        }
    }
}
