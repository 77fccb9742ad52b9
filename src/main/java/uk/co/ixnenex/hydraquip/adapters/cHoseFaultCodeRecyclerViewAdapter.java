package uk.co.ixnenex.hydraquip.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cHoseFaultCode;

/**
 * {@link RecyclerView.Adapter} that displays a list of {@link cHoseFaultCode} which can be selected.
 */
public class cHoseFaultCodeRecyclerViewAdapter extends RecyclerView.Adapter<cHoseFaultCodeRecyclerViewAdapter.ViewHolder> {

    private final List<cHoseFaultCode> mValues;
    private static final String TAG = "HoseFaultCodeRylrAdp";

    /**
     * The list is kept by reference, so checkbox changes write straight into the caller's objects.
     */
    public cHoseFaultCodeRecyclerViewAdapter(final List<cHoseFaultCode> arrObjects) {
        mValues = arrObjects;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_hose_fault_code, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // If there is no view then don't bother with anything
        if (holder == null || holder.ContentView == null) {

            // Do nothing

        } else {

            try {

                // Get the model data for this specific row
                final cHoseFaultCode oFaultCode = mValues.get(position);

                // Make sure this is a valid record from internal storage
                if (oFaultCode != null)
                {
                    // Update the holder with the model data
                    holder.BindViewHolder(oFaultCode);
                }
            } catch (Exception e) {

                // Log any errors
                cApplicationData.LogExceptionInGoogleAnalytics(holder.ContentView.getContext(), TAG, "onCreateView", e);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Throws if the list passed in was null.
        return mValues.size();
    }

    /**
     *
     * @return new copy of {@link #mValues}
     */
    public ArrayList<cHoseFaultCode> getFaultCode() {
        // A new list, but it holds the same fault code objects, so their Selected flags are
        // shared.
        return new ArrayList<>(mValues);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final View ContentView;
        @BindView(R.id.lsthosefault_lblcode)
        TextView lblCode;

        @BindView(R.id.lsthosefault_lbldesc)
        TextView lblDesc;

        @BindView(R.id.lsthosefault_chkfault)
        CheckBox chkSelected;

        // Place to store the model data for this particular row
        private cHoseFaultCode moFaultCode;

        public ViewHolder(View view) {
            super(view);

            // Fills the @BindView fields through the matching _ViewBinding class; it must come
            // before the listener is attached to chkSelected.
            ButterKnife.bind(this, view);

            ContentView = view;

            // Attach the fault code listener to the view
            chkSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean blnChecked) {
                    try {

                        // Save the state of the selected fault code
                        moFaultCode.Selected = blnChecked;
                    }
                    catch (Exception oEx) {
                        // Log any errors
                        cApplicationData.LogExceptionInGoogleAnalytics(ContentView.getContext(), TAG, "chkSelected.setOnCheckedChangeListener", oEx);
                    }
                }
            });
        }

        public void BindViewHolder(cHoseFaultCode oFaultCode) {

            // Save the model data
            moFaultCode = oFaultCode;

            // Update the view value
            lblCode.setText(oFaultCode.Code);
            lblDesc.setText(oFaultCode.Desc);
            chkSelected.setChecked(oFaultCode.Selected);
        }
    }
}
