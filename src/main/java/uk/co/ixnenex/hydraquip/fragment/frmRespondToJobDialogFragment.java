/*
 * Shows a non-cancellable dialog with three response buttons and forwards the id of the pressed
 * button to the host activity. onAttach captures the activity as the iRespondToJobDialogListener,
 * and onCreateDialog inflates dialog_respondtojob and gives all three buttons one shared click
 * listener. onActivityCreated then disables cancelling, so pressing a button is the only way to
 * close the dialog.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;

// ----------------------------------------------------------------------------------------------------------------------------------------------//
//start of class
public class frmRespondToJobDialogFragment extends DialogFragment
{
	/**
	 * Interface implemented by Caller
	 */
	public interface iRespondToJobDialogListener
	{
		/**
		 * @param intButtonId id of the button that was pressed
		 */
		public void OnRespondToJobDialogDismiss(int intButtonId);
	}

	/**
	 * Set in onAttach from the host activity and kept on later attaches, since it is only assigned
	 * while null.
	 */
	private iRespondToJobDialogListener mListener;
	private static final String TAG = "Respd.Job.Dlg.Frgmt";

	/*
			 * Creates Dialog
			 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		try
		{
			//Create the dialog builder object
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			getArguments();

			//Create the dialog view
			LayoutInflater oInflater = getActivity().getLayoutInflater();
			View oDialogLayout = oInflater.inflate(R.layout.dialog_respondtojob, null);
			Button btnAcceptJob = oDialogLayout.findViewById(R.id.dialog_btnAcceptJob);
			Button btnAcceptTravel = oDialogLayout.findViewById(R.id.dialog_btnAcceptTravel);
			Button btnAcceptArrive = oDialogLayout.findViewById(R.id.dialog_btnAcceptArrive);
			// One listener serves all three buttons; the receiver tells them apart by the view id
			// passed back, for example R.id.dialog_btnAcceptTravel.
			btnAcceptJob.setOnClickListener(btnRespondtoJobDialog);
			btnAcceptTravel.setOnClickListener(btnRespondtoJobDialog);
			btnAcceptArrive.setOnClickListener(btnRespondtoJobDialog);

			builder.setView(oDialogLayout);

			return builder.create();

		}
		catch (Exception oEx)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "OnCreateDialog", getActivity(), oEx);
			return super.onCreateDialog(savedInstanceState);
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		try
		{
			getDialog().setCancelable(false);
		}
		catch (Exception oEx)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onActivityCreated", getActivity(), oEx);
		}
	}

	View.OnClickListener btnRespondtoJobDialog = new View.OnClickListener()
	{
		@Override
		public void onClick(View oView)
		{
			try
			{
				// With no listener the click does nothing, and the non-cancellable dialog stays
				// open.
				if (mListener != null)
				{
					// The dialog is dismissed first, and the listener is called afterwards with
					// the pressed button's id.
					frmRespondToJobDialogFragment.this.dismiss();
					mListener.OnRespondToJobDialogDismiss(oView.getId());
				}
			}
			catch (Exception oEx)
			{
				cApplicationData.LogExceptionInGoogleAnalytics(TAG, "btnRespondtoJobDialog", getActivity(), oEx);
			}
		}
	};

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			if(mListener == null)
				mListener = (iRespondToJobDialogListener)activity;
		}
		catch (ClassCastException e)
		{
			// Rethrown with a message naming the required interface, so the attach fails instead
			// of leaving mListener unset.
			throw new ClassCastException(activity.toString()
					+ " must implement " + iRespondToJobDialogListener.class.getName());
		}
	}
}
//END OF CLASS
