/*
 * Shows a dialog that lists one entry per hose fault code type and reports the user's choice back
 * to the host activity. onCreateView inflates the layout. onViewCreated then binds a RecyclerView
 * to an adapter built from the enumerator values and wires the Done and Cancel buttons. Done reads
 * the adapter's entries, joins the codes of the selected ones with commas, passes the string to a
 * FrmHoseInspectionActivity host and dismisses. Each step catches its exceptions and logs them
 * through cApplicationData instead of rethrowing.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import uk.co.ixnenex.hydraquip.FrmHoseInspectionActivity;
import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.adapters.cHoseFaultCodeRecyclerViewAdapter;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cHoseFaultCode;
import uk.co.ixnenex.hydraquip.processclasses.eHoseFaultCodeTypeEnumerator;

public class FrmHoseFaultCodeDialogFragment extends AppCompatDialogFragment {
    private static final String TAG = "HoseFaultCodeDlgFrg";
    /**
     * Assigned in onViewCreated and read back by the Done listener, which takes the selection
     * state from this adapter's entries.
     */
    private cHoseFaultCodeRecyclerViewAdapter mAdapter;

    public FrmHoseFaultCodeDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_hose_fault_code, container);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);

            // The layout must contain this list and both button IDs, or findViewById returns null
            // and the catch block skips the remaining setup.
            RecyclerView recyclerView = view.findViewById(R.id.hose_fault_code_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            mAdapter = new cHoseFaultCodeRecyclerViewAdapter(mGetFaultCodes());
            recyclerView.setAdapter(mAdapter);

            Button mBtnDone = view.findViewById(R.id.hose_fault_code_btndone);
            mBtnDone.setOnClickListener(btnPositiveButtonListener);

            Button mBtnCancel = view.findViewById(R.id.hose_fault_code_btncancel);
            mBtnCancel.setOnClickListener(btnNegativeButtonListener);
        }
        catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "OnCreateDialog", getActivity(), ex);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getDialog() is null when the fragment is not shown as a dialog; the resulting exception
        // is caught and logged.
        try {
            // Make it so the dialog cannot be cancelled...
            getDialog().setCancelable(false);
        }
        catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onActivityCreated", getActivity(), ex);
        }
    }

    View.OnClickListener btnPositiveButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                ArrayList<cHoseFaultCode> faultcodes = mAdapter.getFaultCode();

                // Comma-separated list of the selected codes
                String codes = "";
                // Entries are visited in adapter order, and the separator is added only after the
                // first selected code. For example, if entries with codes "1", "2" and "3" exist
                // and only "1" and "3" are selected, the result is "1,3". With nothing selected,
                // an empty string is passed on.
                for (cHoseFaultCode faultCode : faultcodes) {
                    if (faultCode.Selected) {
                        if (TextUtils.isEmpty(codes))
                            codes = faultCode.Code;
                        else
                            codes = codes + "," + faultCode.Code;
                    }
                }

                // The selection is delivered only to a FrmHoseInspectionActivity host. With any
                // other host the dialog still closes and the choice is dropped.
                if (getActivity() != null && getActivity() instanceof FrmHoseInspectionActivity) {
                    ((FrmHoseInspectionActivity)getActivity()).SetHoseFaultCodeSelection(codes);
                }

                // Close the Dialog...
                dismiss();
            }
            catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "btnPositiveButtonListener", getActivity(), ex);
            }
        }
    };

    View.OnClickListener btnNegativeButtonListener = new View.OnClickListener() {
        // Cancel closes the dialog without calling back, so the host keeps whatever selection it
        // already had.
        @Override
        public void onClick(View v) {
            try {
                // Close the Dialog...
                dismiss();
            }
            catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "btnNegativeButtonListener", getActivity(), ex);
            }
        }
    };


    // This should populate the fault codes...
    private List<cHoseFaultCode> mGetFaultCodes() {
        ArrayList<cHoseFaultCode> faultCodes = new ArrayList<>();

        // Builds one entry per enumerator constant, in declaration order, using the constant's ID
        // as the code and its name, with false as the third argument.
        for (eHoseFaultCodeTypeEnumerator type : eHoseFaultCodeTypeEnumerator.values()) {
            faultCodes.add(new cHoseFaultCode(type.getEnumID(), type.getName(), false));
        }


        return faultCodes;
    }
}
