/*
 * Asks whether the machine on the current job was fixed and, if not, for a reason of up to 90
 * characters, typed or picked from a drop-down list. The checkbox hides the reason area when
 * ticked and shows it when cleared; its starting state comes from the current job details' MNFR
 * value. Submit runs the positive listener, which validates the input and passes the result to
 * FrmJobReviewActivity.IsMachineFixedDialogResult before dismissing. A failed check shows an error
 * label and leaves the dialog open. The reason list comes from a stored JSON array, or from the
 * pause_reasons resource when nothing is stored.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import org.json.JSONArray;

import uk.co.ixnenex.hydraquip.FrmJobReviewActivity;
import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;

public class cIsMachineFixedDialogFragment extends DialogFragment {

    /**
     * Tag passed with every exception logged by this fragment.
     */
    private static final String TAG = "IsMacFixedDlgFrgmt";

    public cIsMachineFixedDialogFragment(){
        //Required empty public constructor
    }

    //Private Widgets
    private RelativeLayout lytReason;
    private AutoCompleteTextView txtReason;
    private AppCompatTextView lblError;
    private CheckBox chkFixed;

    //Create a new instance of the dialog fragment
    public static cIsMachineFixedDialogFragment newInstance() {
        cIsMachineFixedDialogFragment fragment = new cIsMachineFixedDialogFragment();

        //Add an empty arguments bundle
        Bundle args = new Bundle();
        // The bundle is empty because the dialog reads all of its state from the shared
        // application data.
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

            //Inflate the layout
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Inflated with a null root because the builder's setView attaches the view later.
            View viewMachineFixed = inflater.inflate(R.layout.dialog_ismachinefixed,null);

            chkFixed = viewMachineFixed.findViewById(R.id.dialog_ismacfixed_chkFixed);
            lytReason = viewMachineFixed.findViewById(R.id.dialog_ismacfixed_lytreason);
            txtReason = viewMachineFixed.findViewById(R.id.dialog_ismacfixed_txtreason);
            lblError = viewMachineFixed.findViewById(R.id.dialog_ismacfixed_lblerror);

            //Setup on txtReason touch
            txtReason.setOnTouchListener(txtReasonTouch);

            //Setup the Adapter
            mSetupReasonsAdapter();

            // Registered before the setChecked calls below, so when those calls change the
            // checkbox state they also set the reason area's visibility.
            chkFixed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean blnChecked) {
                    try{
                        //Hide or Show Reason
                        if(blnChecked){
                            // Ticked means fixed, so no reason is needed and the reason area is
                            // removed from the layout.
                            lytReason.setVisibility(View.GONE);
                        }else{
                            lytReason.setVisibility(View.VISIBLE);
                        }

                    }catch (Exception ex){
                        cApplicationData.LogExceptionInGoogleAnalytics(getActivity(),
                                TAG,
                                "chkFixed.setOnCheckedChangeListener",
                                ex);
                    }
                }
            });

            //Get the current Job Details
            cJobDetailsItem mJobDetails = cApplicationData.sharedApplicationData(getActivity()).getCurrentJobDetails();

            //Check the Reason
            if(!TextUtils.isEmpty(mJobDetails.MNFR)){
                // A reason already saved on the job means it was recorded as not fixed, so the
                // reason is restored and the box cleared.
                txtReason.setText(mJobDetails.MNFR);
                chkFixed.setChecked(false);
            }else{
                // A null or empty MNFR is treated as fixed.
                chkFixed.setChecked(true);
            }

            //set the click listener
            builder.setPositiveButton("Submit", btnPositiveButtonListener).setView(viewMachineFixed);
            //return the AlertDialog
            final AlertDialog dlgMachineFixed = builder.create();
            // The button is only reachable once the dialog is shown, so the click handler is
            // swapped in from onShow. Replacing the builder's handler stops AlertDialog's
            // automatic dismiss, so only the explicit dismiss() after a successful check closes
            // the dialog.
            dlgMachineFixed.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    //Handle Submit here so that the dialog stays open when validation fails
                    dlgMachineFixed.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Forwards to the same listener the builder was given, so the
                            // validation lives in one place.
                            btnPositiveButtonListener.onClick(dlgMachineFixed, AlertDialog.BUTTON_POSITIVE);
                        }
                    });
                }
            });
            return dlgMachineFixed;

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
            // The dialog window exists by this point, so the soft keyboard can be asked to show
            // when the dialog opens.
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
                //Reset the error
                mShowError(false,null);

                // Cleared by any failed check below, and the result is reported only while it
                // stays true.
                boolean blnValidate = true;
                // Stays null when the box is ticked, so the activity receives a null reason for a
                // fixed machine.
                String strReason = null;

                //Check the value of the checkbox
                if(!chkFixed.isChecked()){
                    //get the reason
                    if(txtReason.getText() == null){
                        mShowError(true, "Please enter Machine Not Fixed Reason");
                        blnValidate = false;
                    }else{
                        // Trimmed before checking, so a reason of only spaces becomes empty and
                        // fails the next check.
                        strReason = txtReason.getText().toString().trim();
                        //check the length
                        if(TextUtils.isEmpty(strReason)){
                            mShowError(true, "Please enter Machine Not Fixed Reason");
                            blnValidate = false;
                        }else if(strReason.length() > 90){
                            // The limit is counted after trimming, so 91 characters of text fail
                            // even with no surrounding spaces.
                            mShowError(true, "Only max of 90 characters allowed");
                            blnValidate = false;
                        }
                    }
                }

                //Check if validated
                if(blnValidate){
                    //Notify the parent form of the result
                    if(getActivity() instanceof FrmJobReviewActivity){
                        ((FrmJobReviewActivity) getActivity()).IsMachineFixedDialogResult(chkFixed.isChecked(),strReason);
                        // Dismissal happens only inside this branch, so with any other host
                        // activity the dialog stays open after a valid submit.
                        cIsMachineFixedDialogFragment.this.dismiss();
                    }
                }else{
                    //set the error
                    mShowError(true, "Validation Failed");
                }
            }catch (Exception ex){
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "btnPositiveButtonListener", ex);
            }
        }
    };

    DialogInterface.OnClickListener btnNegativeButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try{
                //Notify the parent form of the result
                if(getActivity() instanceof FrmJobReviewActivity){
                    ((FrmJobReviewActivity) getActivity()).IsMachineFixedDialogResult(false,null);
                }
                cIsMachineFixedDialogFragment.this.dismiss();

            }catch (Exception ex){
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "btnNegativeButtonListener",ex);
            }
        }
    };

    private View.OnTouchListener txtReasonTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Opening the list on touch lets the user pick a reason without typing first;
            // performClick keeps click accessibility events working.
            try{
                if(!txtReason.isPopupShowing()) {
                    txtReason.showDropDown();
                    view.performClick();
                }
            } catch (Exception ex){
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "txtReasonTouch", ex);
            }
            // Returning false lets the text view still handle the touch normally, such as placing
            // the cursor and taking focus.
            return false;
        }
    };

    /**
     * Show Error
     * @param blnShow Boolean
     * @param strError String
     */
    private void mShowError(boolean blnShow, String strError){
        // The label is shown only when asked to show it and there is text to show; every other
        // call hides it.
        if(blnShow && !TextUtils.isEmpty(strError)){
            //show the error
            lblError.setText(strError);
            lblError.setVisibility(View.VISIBLE);
        }else{
            lblError.setVisibility(View.GONE);
        }
    }

    /**
     * Set the Reasons Adapter
     */
    private void mSetupReasonsAdapter() throws Exception{
        //Get the list from the app preferences
        String strMachineNotFixedJSON = cApplicationData.sharedApplicationData(getActivity()).getJobReasonsMNFJSON(getActivity());
        // With no stored reasons, the pause_reasons resource array fills the list instead.
        if(TextUtils.isEmpty(strMachineNotFixedJSON)){

            //Get the reasons array
            String[] arrPauseReasons = getResources().getStringArray(R.array.pause_reasons);
            //Set the Adapter
            ArrayAdapter<String> mAdapter = new ArrayAdapter<>(getActivity(),android.R.layout.select_dialog_item, arrPauseReasons);
            txtReason.setAdapter(mAdapter);
        }else{
            //Read the JSON
            JSONArray jsonArray = new JSONArray(strMachineNotFixedJSON);
            //Process the json
            ArrayList<String> mList = new ArrayList<>();
            // Each array element is read as a string. A malformed JSON string throws out of this
            // method into onCreateDialog's catch, which returns the default dialog.
            for(int i=0; i<jsonArray.length(); i++){
                //get and add the json item
                String strItem = jsonArray.getString(i);
                mList.add(strItem);
            }
            //Set the Adapter
            ArrayAdapter<String> mAdapter = new ArrayAdapter<>(getActivity(),android.R.layout.select_dialog_item, mList);
            txtReason.setAdapter(mAdapter);
        }
        //Set the threshold so that the entire list always appears on clicking the drop down
        txtReason.setThreshold(0);
    }
}
