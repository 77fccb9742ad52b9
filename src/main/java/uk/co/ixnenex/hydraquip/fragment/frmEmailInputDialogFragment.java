/*
 * Shows a dialog that cannot be cancelled and asks for an email address, then reports the outcome
 * to the hosting activity. The activity must implement iEmailInputDialogListener; onAttach stores
 * it. Send calls OnDialogDismiss with true and the typed text, and cancel calls it with false and
 * null. Both calls pass the fragment tag, so one activity can tell several of these dialogs apart.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;

public class frmEmailInputDialogFragment extends DialogFragment  {

	private static final String TAG = "Email.Dialog.Frgmt";
	/**
	 * Set in onAttach from the host activity; a listener already set is kept.
	 */
	private iEmailInputDialogListener mListener;
	private EditText txtEmailTo;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// Get the layout inflater
			LayoutInflater inflater = getActivity().getLayoutInflater();
	
			// Inflate and set the layout for the dialog
			// Pass null as the parent view because its going in the dialog layout
			View oView = inflater.inflate(R.layout.dialog_emailinput, null);
					
			// Held as a field so the send listener can read the text at click time.
			txtEmailTo = (EditText) oView.findViewById(R.id.emaildialog_emailto);
			
			builder.setView(oView)
		       .setPositiveButton(getString(R.string.frmX_send), btnPositiveButtonListener)
		       .setNegativeButton(getString(R.string.frmX_cancel), btnNegativeButtonListener);
			
			return builder.create();
		} catch (Exception oEx) {
			cApplicationData.LogExceptionInGoogleAnalytics("Email.Dialog.Frgmt", "OnCreateDialog", getActivity(), oEx);
		}
		// Fallback dialog returned only if building the custom one threw.
		return super.onCreateDialog(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
			
		try {
			// This will ensure that the dialog cannot be cancelled by pressing BACK etc. without making a selection
			getDialog().setCancelable(false);
		} catch (Exception oEx) {
			cApplicationData.LogExceptionInGoogleAnalytics("Email.Dialog.Frgmt", "onActivityCreated", getActivity(), oEx);
		}
	}
	
	// Handle button clicks:
	DialogInterface.OnClickListener btnPositiveButtonListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			try {
				// The text is passed on exactly as typed, with no trimming or validation, so it
				// may be an empty string.
				String strEmailTo = txtEmailTo.getText().toString();
			   	mListener.OnDialogDismiss(true, getTag(), strEmailTo);
				dismiss();
			} catch (Exception oEx) {
				cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), oEx);
			}
		}
	};
	DialogInterface.OnClickListener btnNegativeButtonListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			try {
				// Cancel always reports a null value.
				mListener.OnDialogDismiss(false, getTag(), null);
				dismiss();
			} catch (Exception oEx) {
				cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), oEx);
			}
		}
	};
	
	/**
	 * Result callback. blnOK is true for send, and strValue is the address, or null on cancel.
	 */
	public interface iEmailInputDialogListener {
		public void OnDialogDismiss(boolean blnOK, String strDialogFragTag, String strValue);
	}
	
    @Override
   	public void onAttach(Activity activity) {
       	super.onAttach(activity);
       	try {
        	// Only the first attach sets the listener.
        	if(mListener == null) {
        		mListener = (iEmailInputDialogListener) activity;
        	}
        } catch (ClassCastException e) {
            // Rethrown with the activity's description in the message, so a host that does not
            // implement the listener fails at attach time rather than on a button click.
            throw new ClassCastException(activity.toString()
                    + " must implement " + cDatePickerFragment.iDatePickedListener.class.getName());
        }
    }
}
