package uk.co.ixnenex.hydraquip.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cDecimalDigitsInputFilter;

/**
 * Dialog that asks for a free-typed part id and a quantity and reports them to the hosting
 * activity, if that activity implements iFreeTypePartDialogListener.
 */
public class cFreeTypePartDialogFragment extends DialogFragment {

    private static final String TAG = "FreeType.Dilg.Frgmt";
    public static final String kDialog_ProdId = "DialogProdId";

    public cFreeTypePartDialogFragment(){
        //Required empty public constructor
    }

    /**
     * Listener notified when the dialog is dismissed
     */
    public interface iFreeTypePartDialogListener{
        /**
         * blnResult is true only from the Add button, with both strings filled in; Cancel passes
         * false with null for both strings.
         */
        void OnFreeTypePartDialogDismiss(boolean blnResult, String strProdId, String strQuantity);
    }

    //Private Property
    private String strProdId;
    private String strQuantity;

    //Private Widgets
    private EditText txtProdId;
    private EditText txtQuantity;

    //Create a new instance of the dialog fragment
    public static cFreeTypePartDialogFragment newInstance(String strProdId) {
        cFreeTypePartDialogFragment fragment = new cFreeTypePartDialogFragment();

        //Add strProdId to the arguments bundle
        Bundle args = new Bundle();
        // The id travels in the arguments bundle, so it is read back in onCreateDialog rather than
        // kept in a field set here.
        args.putString(kDialog_ProdId, strProdId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Use the Builder class for convenient dialog construction
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            //Get the arguments
            Bundle mArgs = getArguments();

            //Check the ProdId property exists
            if (mArgs != null && mArgs.containsKey(kDialog_ProdId)) {
                // Without this key strProdId stays null, and the id box starts empty.
                this.strProdId = mArgs.getString(kDialog_ProdId);
            }

            //Inflate the layout
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View viewFreeType = inflater.inflate(R.layout.dialog_freetypefragment,null);

            //Link to the widgets
            txtProdId = viewFreeType.findViewById(R.id.dialogfreetype_txtprodid);
            txtQuantity = viewFreeType.findViewById(R.id.dialogfreetype_txtquantity);

            //Set the filters
            txtProdId.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
            // The quantity box takes a decimal filter built with 2; the Add button checks the
            // value again because the filter alone does not ensure a non-empty value.
            txtQuantity.setFilters(new InputFilter[] {new cDecimalDigitsInputFilter(2)});

            //Set the prodid
            txtProdId.setText(strProdId);

            //set the click listener
            builder.setPositiveButton("Add", btnPositiveButtonListener).setNegativeButton("Cancel", btnNegativeButtonListener).setView(viewFreeType);
            final AlertDialog dialog = builder.create();
            // Add goes through its own click handler so the dialog stays open until the input is
            // accepted.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btnPositiveButtonListener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
                        }
                    });
                }
            });
            //return the AlertDialog
            return dialog;

        }catch (Exception ex){

            //log the error
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(),TAG,
                    "onCreateDialog",
                    ex);

            //return a default dialog
            return super.onCreateDialog(savedInstanceState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        try{
            super.onActivityCreated(savedInstanceState);
            //Set the SoftInputMode
            getDialog().getWindow().setSoftInputMode(
                    android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }catch (Exception ex){
            //Log the error
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(),TAG,
                    "onActivityCreated",
                    ex);
        }
    }

    /**
     * Listeners
     */
    DialogInterface.OnClickListener btnPositiveButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try{

                //Get the prodid
                strProdId = txtProdId.getText().toString();

                //Validate
                if(TextUtils.isEmpty(strProdId)){
                    // Returning leaves the dialog open with the toast, and nothing is reported to
                    // the listener.
                    cApplicationData.ShowToast(getActivity(),
                            R.string.dialog_freetypepart_error_prodid);
                    return;
                }

                //Get the quantity
                strQuantity = txtQuantity.getText().toString();

                //Validate
                if(TextUtils.isEmpty(strQuantity) || !TextUtils.isDigitsOnly(strQuantity.replace(".",""))){
                    // The check strips every dot before testing for digits, so "1.5" passes and so
                    // does "1..2" or "."; the listener must parse the quantity defensively.
                    cApplicationData.ShowToast(getActivity(),
                            R.string.dialog_freetypepart_error_qty);
                    return;
                }

                //Notify the parent form of the result
                if(getActivity() instanceof iFreeTypePartDialogListener){
                    ((iFreeTypePartDialogListener) getActivity()).OnFreeTypePartDialogDismiss(true, strProdId, strQuantity);
                }

                //Dismiss the fragment
                cFreeTypePartDialogFragment.this.dismiss();
            }catch (Exception ex){
                // The exception is logged without TAG or a method name, unlike the other handlers
                // here.
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), ex);
            }
        }
    };

    DialogInterface.OnClickListener btnNegativeButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try{
                //Notify the parent form of the result
                if(getActivity() instanceof iFreeTypePartDialogListener){
                    ((iFreeTypePartDialogListener) getActivity()).OnFreeTypePartDialogDismiss(false, null, null);
                }
                cFreeTypePartDialogFragment.this.dismiss();

            }catch (Exception ex){
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), ex);
            }
        }
    };

}
