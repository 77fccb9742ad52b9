/*
 * Shows a non-cancellable dialog that asks how much oil was used, with fixed choices of 0, 1, 5 or
 * 20 litres, and reports the choice to the host activity through iOilUsedDialogListener. onAttach
 * casts the activity into mListener, so the host must implement that interface. onCreateDialog
 * inflates the layout and keeps the group and its buttons in fields. The positive listener later
 * compares the group's checked id against those buttons. A choice of 1, 5 or 20 is reported with
 * true, 0 is reported with false, and no selection keeps the dialog open with an error toast.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;

public class cOilUsedFragment extends DialogFragment {
    private static final String TAG = "OilUsed.Dlg.Frgmt";
    private iOilUsedDialogListener mListener;

    private RadioGroup mRadioGroup;
    private RadioButton mrad0Litre, mrad1Litre, mrad5Litre, mrad20Litre;

    public interface iOilUsedDialogListener {
        /**
         * blnDismissed is true only for a non-zero amount; both the 0-litre choice and Cancel pass
         * false with 0.
         */
        void OnDialogDismiss(boolean blnDismissed, String tag, double mdbOilUsed);
    }

    DialogInterface.OnClickListener btnPositiveButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            try {
                // RadioGroup.getCheckedRadioButtonId returns -1 when nothing is checked, so no
                // branch matches and the -1 marks that case.
                double mdbOilUsed = -1;
                if (mRadioGroup.getCheckedRadioButtonId() == mrad0Litre.getId()) {
                    mdbOilUsed = 0;
                } else if (mRadioGroup.getCheckedRadioButtonId() == mrad1Litre.getId()) {
                    mdbOilUsed = 1;
                } else if (mRadioGroup.getCheckedRadioButtonId() == mrad5Litre.getId()) {
                    mdbOilUsed = 5;
                } else if (mRadioGroup.getCheckedRadioButtonId() == mrad20Litre.getId()) {
                    mdbOilUsed = 20;
                }

                // For example, picking 5 litres gives 5 > 0, so the host receives (true, tag, 5.0)
                // and the dialog closes.
                if (mdbOilUsed > 0) {
                    mListener.OnDialogDismiss(true, getTag(), mdbOilUsed);
                    dismiss();
                } else if (mdbOilUsed == 0) {
                    mListener.OnDialogDismiss(false, getTag(), mdbOilUsed);
                    dismiss();
                } else {
                    // No amount was chosen, so dismiss is not called and the user can pick again.
                    cApplicationData.ShowToast(getActivity().getApplicationContext(), R.string.dialog_oilused_error);
                }
            } catch (Exception ex) {
                // Exceptions are passed to cApplicationData's logger rather than escaping the
                // click handler.
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), ex);
            }
        }
    };

    DialogInterface.OnClickListener btnNegativeButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            try {
                // Cancel sends the same (false, 0) pair as choosing 0 litres.
                mListener.OnDialogDismiss(false, getTag(), 0);
                dismiss();
            } catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), ex);
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_oilused, null);

            mRadioGroup = view.findViewById(R.id.dialog_radiogroup);
            mrad0Litre = view.findViewById(R.id.dialog_oilused_0litre);
            mrad1Litre = view.findViewById(R.id.dialog_oilused_1litre);
            mrad5Litre = view.findViewById(R.id.dialog_oilused_5litres);
            mrad20Litre = view.findViewById(R.id.dialog_oilused_20litres);

            builder.setView(view)
                    .setPositiveButton(getString(R.string.dialog_oilused_positive), btnPositiveButtonListener)
                    .setNegativeButton(getString(R.string.dialog_oilused_negative), btnNegativeButtonListener);

            // AlertDialog closes itself after any built-in button click. Replacing the positive
            // button's View listener once the dialog is shown keeps it open when no amount is
            // checked, and leaves closing to dismiss() in btnPositiveButtonListener. The button
            // only exists after showing, hence onShow.
            final AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btnPositiveButtonListener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
                        }
                    });
                }
            });
            return dialog;

        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "OnCreateDialog", getActivity(), e);
            // This fallback dialog has neither the layout nor the buttons.
            return super.onCreateDialog(savedInstanceState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        try {
            // Without cancelling, back press and outside touches cannot close the dialog, so it
            // ends only through its buttons.
            getDialog().setCancelable(false);


        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onActivityCreated", getActivity(), ex);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The activity is cast only when no listener is set yet. A failed cast is rethrown
            // with a message naming the activity and the required interface.
            if (mListener == null) {
                mListener = (iOilUsedDialogListener) activity;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + iOilUsedDialogListener.class.getName());
        }
    }


}
