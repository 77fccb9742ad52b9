/*
 * Collects a pause reason and a return date for a job and hands both to FrmJobDetailsActivity. The
 * reason field is an AutoCompleteTextView. Its dropdown lists the paused-reasons JSON array stored
 * by cApplicationData, or the pause_reasons string array when that JSON is empty. The return date
 * comes from a cDatePickerFragment shown on the activity's fragment manager, and its result comes
 * back through the iDatePickedListener callback onDateSet. Done validates the reason and the date,
 * showing any problem in lblError. Only when the host is FrmJobDetailsActivity does it pass the
 * result on and close.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.DialogFragment;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

import uk.co.ixnenex.hydraquip.FrmJobDetailsActivity;
import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.sdk.util.cDateUtil;

public class cPausedReasonDialogFragment extends DialogFragment
        implements cDatePickerFragment.iDatePickedListener {

    private static final String TAG = "PauseReasonDlgFrgmt";
    /**
     * The picker is shown with this tag, and onDateSet uses it to recognise that picker's result.
     */
    private static final String kDIALOG_RETURN_DATE = "ReturnDateDialog";

    View.OnClickListener btnPositiveButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Clearing any earlier message first means a fully valid entry leaves no error
                // showing.
                mShowError(false, null);

                if (txtReason.getText() == null) {
                    mShowError(true, "Please enter Paused Reason");
                    return;
                }
                String strReason = txtReason.getText().toString().trim();
                if (TextUtils.isEmpty(strReason)) {
                    mShowError(true, "Please enter Paused Reason");
                    return;
                }
                // The limit applies to the trimmed text: 90 characters pass and 91 fail, and
                // leading or trailing spaces do not count.
                if (strReason.length() > 90) {
                    mShowError(true, "Only max of 90 characters allowed");
                    return;
                }

                // mdtmReturnDate is set only by onDateSet for a date from today on. It is cleared
                // each time the date button is pressed.
                if (null == mdtmReturnDate) {
                    mShowError(true, getString(R.string.dialog_pausereason_returndate_error));
                    return;
                }


                // With any other host activity nothing is reported and the dialog stays open.
                if (getActivity() instanceof FrmJobDetailsActivity) {
                    ((FrmJobDetailsActivity) getActivity()).PauseReasonDialogResult(strReason, mdtmReturnDate);
                    dismiss();
                }
            } catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), ex);
            }
        }
    };

    View.OnClickListener btnNegativeButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // Cancel closes the dialog without reporting anything to the activity.
                dismiss();
            } catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), ex);
            }
        }
    };

    private AppCompatTextView lblError;
    private AutoCompleteTextView txtReason;
    private LinearLayoutCompat lytReturnDate;
    private Button btnReturnDate;

    /**
     * This stays null until an acceptable date has been picked.
     */
    private Date mdtmReturnDate;

    private View.OnTouchListener txtReasonTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            try {
                // Opening the list on touch shows every reason without typing, because
                // mSetupReasonsAdapter sets the threshold to 0. Returning false lets the text view
                // still handle the touch itself.
                if (!txtReason.isPopupShowing()) {
                    txtReason.showDropDown();
                    view.performClick();
                }
            } catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "txtReasonTouch", ex);
            }
            return false;
        }
    };

    public static cPausedReasonDialogFragment newInstance() {
        cPausedReasonDialogFragment fragment = new cPausedReasonDialogFragment();

        // An empty Bundle is set, and no keys are read back from it.
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            getArguments();

            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_pausereason, null);

            txtReason = view.findViewById(R.id.dialog_pausereason_txtreason);

            lblError = view.findViewById(R.id.dialog_pausereason_lblerror);

            btnReturnDate = view.findViewById(R.id.dialog_pausereason_btnreturndate);
            lytReturnDate = view.findViewById(R.id.dialog_pausereason_lytreturndate);

            Button btnPositiveButton = view.findViewById(R.id.dialog_pausereason_btndone);
            btnPositiveButton.setOnClickListener(btnPositiveButtonListener);

            Button btnNegativeButton = view.findViewById(R.id.dialog_pausereason_btncancel);
            btnNegativeButton.setOnClickListener(btnNegativeButtonListener);

            txtReason.setOnTouchListener(txtReasonTouch);


            btnReturnDate.setOnClickListener(view1 -> {
                try {
                    // clear the current date before picking a new one
                    mdtmReturnDate = null;
                    btnReturnDate.setText("");

                    // The picker is seeded with today's day, month and year in that order, and
                    // Calendar.MONTH is zero-based (January is 0).
                    Calendar calendar = Calendar.getInstance();
                    cDatePickerFragment.newInstance(getString(R.string.dialog_pausereason_returndate),
                            calendar.get(Calendar.DAY_OF_MONTH),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.YEAR))
                            .show(requireActivity().getSupportFragmentManager(), kDIALOG_RETURN_DATE);
                } catch (Exception ex) {
                    cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "btnReturnDate_onClick", ex);
                }
            });

            // This throws on malformed JSON, and the catch below then returns the plain base
            // dialog.
            mSetupReasonsAdapter();

            builder.setView(view);
            return builder.create();

        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onCreateDialog", ex);
            return super.onCreateDialog(savedInstanceState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
            // SOFT_INPUT_STATE_VISIBLE asks for the keyboard to be shown when the dialog window
            // gets focus, ready for the reason.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onActivityCreated", ex);
        }
    }


    @Override
    public void onDateSet(String strTag, Date oDate) {
        try {
            // Passing an empty string hides the label, because mShowError needs non-empty text to
            // show it.
            mShowError(false, "");
            // Results carrying any other tag are ignored.
            if (strTag.equalsIgnoreCase(kDIALOG_RETURN_DATE)) {
                // A date counts if it is after the current moment or is today by
                // cDateUtil.isToday, so a date earlier today still passes through the second test.
                if (oDate.after(Calendar.getInstance().getTime()) || cDateUtil.isToday(oDate)) {
                    mdtmReturnDate = oDate;
                    // The button shows the date in the default locale's medium date style.
                    btnReturnDate.setText(DateFormat.getDateInstance().format(mdtmReturnDate));

                } else {
                    // After a rejected date, mdtmReturnDate stays null because the button click
                    // already cleared it, so Done will report the missing date.
                    mShowError(true, "Please select future date");
                }
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onDateSet", e);
        }
    }

    /**
     * The label shows only when blnShow is true and the text is non-empty; any other combination
     * hides it.
     */
    private void mShowError(boolean blnShow, String strError) {
        if (blnShow && !TextUtils.isEmpty(strError)) {
            lblError.setText(strError);
            lblError.setVisibility(View.VISIBLE);
        } else {
            lblError.setVisibility(View.GONE);
        }
    }

    private void mSetupReasonsAdapter() throws Exception {
        // Each element of the stored JSON array is read with getString, so every entry becomes one
        // dropdown line.
        String Data = cApplicationData.sharedApplicationData(getActivity()).getJobReasonsPausedJSON(getActivity());
        if (!TextUtils.isEmpty(Data)) {
            JSONArray jsonArray = new JSONArray(Data);
            List<String> stringList = new ArrayList<String>();
            for (int i = 0; i < jsonArray.length(); i++) {
                stringList.add(jsonArray.getString(i));
            }
            ArrayAdapter<String> dropdownAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item, stringList);
            txtReason.setAdapter(dropdownAdapter);
        } else { //load default string array
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item,
                    getResources().getStringArray(R.array.pause_reasons));

            txtReason.setAdapter(adapter);
        }
        // A threshold of 0 lets the dropdown open and list entries before any character is typed.
        txtReason.setThreshold(0);
    }


}
