/*
 * Shows a modal quantity prompt built from optional arguments: a title, a pack size label, whether
 * a product description must also be entered, and a custom theme flag. onCreateDialog reads those
 * arguments into fields, inflates the layout and wires Confirm and Cancel, and onActivityCreated
 * then asks for the soft keyboard. The host activity is captured as the listener in onAttach and
 * is told the outcome through OnDialogDismiss. Confirm reports only after the description and
 * quantity checks pass, while Cancel reports at once. Both paths dismiss the fragment themselves
 * after calling the listener.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cDecimalDigitsInputFilter;

public class cQuantityDialogFragment extends DialogFragment {

    @SuppressWarnings("unused")
    private static final String TAG = "Qty.Dialog.Frgmt";

    //region DialogBundle fields
    public static final String kDialog_Title = "DialogTitle";
    /**
     * Argument keys, all optional. An absent title or pack size leaves those views unchanged or
     * hidden, an absent edit flag leaves the description row hidden, and an absent style flag uses
     * the default theme.
     */
    public static final String kDialog_PackSize = "DialogPackSize";
    public static final String kDialog_EditDesc = "DialogEditDesc";
    public static final String kDialog_CustomDialogStyle = "CustomDialogStyle";
    //endregion

    //region Private Variables
    private EditText txtQuantity;
    private EditText txtDescription;
    private TextView lblPackSize;

    private String strTitle;
    private String strPackSize;
    private boolean blnEditDesc;

    /**
     * Set when Confirm is pressed. strDescription is only read when blnEditDesc is true, so
     * otherwise it stays null and the listener receives null.
     */
    private String strQuantity;
    private String strDescription;
    //endregion

    //required empty constructor
    @SuppressWarnings("EmptyMethod")
    public cQuantityDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            boolean blnCustomStyle = false;
            Bundle dialogBundle = getArguments();
            if (dialogBundle != null) {
                if (dialogBundle.containsKey(kDialog_Title))
                    this.strTitle = dialogBundle.getString(kDialog_Title);

                if (dialogBundle.containsKey(kDialog_PackSize))
                    this.strPackSize = dialogBundle.getString(kDialog_PackSize);

                if (dialogBundle.containsKey(kDialog_EditDesc))
                    this.blnEditDesc = dialogBundle.getBoolean(kDialog_EditDesc);

                if (dialogBundle.containsKey(kDialog_CustomDialogStyle))
                    blnCustomStyle = dialogBundle.getBoolean(kDialog_CustomDialogStyle);
            }


            // The default builder is made first and replaced only when the custom style flag is
            // true, so CustomDialogTheme applies only on request.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

            if (blnCustomStyle)
                dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.CustomDialogTheme);


            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Inflated with a null parent because AlertDialog.Builder.setView attaches it to the
            // dialog later.
            View dialogView = inflater.inflate(R.layout.dialog_quantityfragment, null);

            //region set title
            if (!TextUtils.isEmpty(strTitle)) {
                TextView lblTitle = dialogView.findViewById(R.id.dialogqty_title);
                lblTitle.setText(strTitle);
            }
            //endregion

            RelativeLayout lytDesctiption = dialogView.findViewById(R.id.dialogqty_lytdesc);
            txtQuantity = dialogView.findViewById(R.id.dialogqty_txtquantity);
            txtDescription = dialogView.findViewById(R.id.dialogqty_txtdescription);
            lblPackSize = dialogView.findViewById(R.id.dialogqty_packsize);

            // Quantity input goes through cDecimalDigitsInputFilter with 2, and the AllCaps filter
            // upper-cases the description as it is typed.
            txtQuantity.setFilters(new InputFilter[]{new cDecimalDigitsInputFilter(2)});
            txtDescription.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

            if (blnEditDesc)
                lytDesctiption.setVisibility(View.VISIBLE);
            else
                lytDesctiption.setVisibility(View.GONE);

            // An empty or missing pack size makes the label INVISIBLE rather than GONE, so it
            // still takes its space in the layout. With "6" the label reads "Pack Size: 6".
            if (!TextUtils.isEmpty(strPackSize)) {
                lblPackSize.setVisibility(View.VISIBLE);
                lblPackSize.setText("Pack Size: " + strPackSize);
            } else {
                lblPackSize.setVisibility(View.INVISIBLE);
            }


            dialogBuilder
                    .setPositiveButton("Confirm", btnPositiveButtonListener)
                    .setNegativeButton("Cancel", btnNegativeButtonListener)
                    .setView(dialogView);
            final AlertDialog dialog = dialogBuilder.create();
            // Confirm goes through its own click handler so the dialog stays open until the
            // input is accepted.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // getButton only returns the positive button once the dialog is shown, which
                    // is why the replacement click handler is set inside onShow.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btnPositiveButtonListener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
                        }
                    });
                }
            });
            return dialog;
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onCreateDialog", ex);
            // On any failure while building, the base DialogFragment dialog is returned instead,
            // without the quantity layout or buttons.
            return super.onCreateDialog(savedInstanceState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
            // The dialog exists by this point, so its window can be told to open the soft keyboard
            // when it appears.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onActivityCreated", ex);
        }
    }

    //region DialogButton listeners
    DialogInterface.OnClickListener btnPositiveButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                // The description is checked before the quantity, so with both empty only the
                // description toast is shown.
                if (blnEditDesc) {
                    strDescription = txtDescription.getText().toString();

                    if (TextUtils.isEmpty(strDescription)) {
                        cApplicationData.ShowToast(getActivity(), "Please enter product description");
                        return;
                    }
                }

                strQuantity = txtQuantity.getText().toString();

                // Only an empty quantity or one with characters other than digits and dots is
                // rejected here; such input gives no callback, a toast is shown and the dialog stays
                // open. "1.2.3" passes because
                // every dot is stripped before the digit check.
                if (!TextUtils.isEmpty(strQuantity) && TextUtils.isDigitsOnly(strQuantity.replace(".", ""))) {
                    // The listener is called before dismiss and receives the raw text, for example
                    // "12.5" and "HOSE CLAMP".
                    mListener.OnDialogDismiss(true, strQuantity, strDescription);
                    cQuantityDialogFragment.this.dismiss();
                } else {
                    cApplicationData.ShowToast(getActivity(), "Please enter a valid quantity");
                }
            } catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), ex);
            }
        }
    };

    DialogInterface.OnClickListener btnNegativeButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                // Cancel passes false with the fragment's tag as the value and a null description,
                // so a host can tell by the tag which dialog was cancelled.
                mListener.OnDialogDismiss(false, cQuantityDialogFragment.this.getTag(), null);
                cQuantityDialogFragment.this.dismiss();
            } catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), ex);
            }
        }
    };
    //endregion

    //region class interface
    // Container Activity must implement this interface
    private iQuantityDialogListener mListener;

    // Container Activity must implement this interface
    public interface iQuantityDialogListener {
        /**
         * When blnConfirmed is true, the call carries the quantity text and the description, which
         * is null when the description was not edited. When it is false, strValue holds the
         * fragment tag.
         */
        void OnDialogDismiss(boolean blnConfirmed, String strValue, String strDescription);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A listener already set is kept on later attaches. An activity that does not
            // implement the interface fails here with a ClassCastException naming it.
            if (mListener == null)
                mListener = (iQuantityDialogListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + iQuantityDialogListener.class.getName());
        }
    }
    //endregion
}
