/*
 * Shows an HTML message in a non-cancellable dialog whose OK button stays locked behind a
 * ten-second countdown. onCreateDialog reads the message and the kDialog_ReturnOKEvent flag,
 * disables the button and posts moTimeUpdateHandler on mHandler. That runnable relabels the button
 * each second and enables it once the count runs out. Pressing OK passes the stored flag and the
 * fragment tag to the host activity captured in onAttach, then dismisses the dialog.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;

// ----------------------------------------------------------------------------------------------------------------------------------------------//
//start of class
public class frmSelectionMessageDialogFragment extends DialogFragment
{

	//region Dialog arguments -----------------------------------------------------------------------------------------------------------------//
	private Handler mHandler = new Handler();
	/**
	 * Seconds left, counted down by moTimeUpdateHandler; once it goes below zero the button is
	 * enabled.
	 */
	private int mintTimer = 10;
	/**
	 * Dialog arguments
	 */
	public static final String kDialog_Message = "DialogMessage";
	/**
	 * Boolean that is returned unchanged to OnDialogDismiss when OK is pressed.
	 */
	public static final String kDialog_ReturnOKEvent = "DialogRetrunOkEvent";

	/**
	 * Interface implemented by Caller
	 */
	public interface iSelectionMessageDialogListener
	{
		/**
		 * OnDialogDismiss
		 * @param blnReturnOK the value passed in as kDialog_ReturnOKEvent
		 * @param Tag the tag of the dismissed dialog fragment
		 */
		public void OnDialogDismiss(boolean blnReturnOK, String Tag);
	}
	//endregion -------------------------------------------------------------------------------------------------------------------------------//

	//region Class properties -----------------------------------------------------------------------------------------------------------------//

	// Fields (Private)
	private iSelectionMessageDialogListener mListener;
	private String strMessage;
	private boolean blnReturnOKevent;
	/**
	 * Kept as a field so the countdown runnable can relabel and enable the button.
	 */
	private Button mbtnOK;
	private static final String TAG = "Sele.mess.Dlg.Frgmt";


	//endregion -------------------------------------------------------------------------------------------------------------------------------//

	//region overrides ---------------------------------------------------------------------------------------------------------------------------//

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

			// Get dialog arguments sent from calling code.
			Bundle arguments = getArguments();
			if (arguments != null)
			{
				if (arguments.containsKey(kDialog_Message))
					strMessage = arguments.getString(kDialog_Message);
				if (arguments.containsKey(kDialog_ReturnOKEvent))
					blnReturnOKevent = arguments.getBoolean(kDialog_ReturnOKEvent);
			}

			//Create the dialog view
			LayoutInflater oInflater = getActivity().getLayoutInflater();
			View oDialogLayout = oInflater.inflate(R.layout.dialog_selectionmessage, null);

			//Customise message
			if (!TextUtils.isEmpty(strMessage))
				((TextView) oDialogLayout.findViewById(R.id.dialog_message)).setText(Html.fromHtml(strMessage));


			//OK button stays disabled until the countdown finishes
			mbtnOK = (Button)oDialogLayout.findViewById(R.id.dialog_positivebutton);
			mbtnOK.setEnabled(false);
			mbtnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The value reported is the argument flag rather than a user choice, since OK
					// is the only button.
					mListener.OnDialogDismiss(blnReturnOKevent,getTag());
					dismiss();
				}
			});

			//Start the handler running
			mHandler.post(moTimeUpdateHandler);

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
	//endregion -------------------------------------------------------------------------------------------------------------------------------//

	//region Controls event handlers ---------------------------------------------------------------------------------------------------------//
	private Runnable moTimeUpdateHandler = new Runnable()
	{
		public void run()
		{
			try
			{
				// Tracing from 10: the labels 10 down to 1 appear about a second apart. The run
				// that writes "0" drops the count to -1 and at once replaces the label with the OK
				// text. OK is therefore enabled about ten seconds after the first post.
				mbtnOK.setEnabled(false);
				mbtnOK.setText(""+mintTimer);
				mintTimer--;
				// Removing pending copies before rescheduling keeps at most one tick queued.
				mHandler.removeCallbacks(moTimeUpdateHandler);
				if (mintTimer < 0)
				{
					mbtnOK.setText(R.string.frmX_ok);
					mbtnOK.setEnabled(true);
				}
				else
					mHandler.postDelayed(moTimeUpdateHandler, 1000);

			}
			catch (Exception oEx)
			{
				cApplicationData.LogExceptionInGoogleAnalytics(TAG, "Sele.Mess.Dialog.Handler", getActivity(), oEx);
			}
		}
	};
	//endregion -------------------------------------------------------------------------------------------------------------------------------//

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			if(mListener == null)
				mListener = (iSelectionMessageDialogListener)activity;
		}
		catch (ClassCastException e)
		{
			// Rethrown with a message naming the required interface, so attaching to a host that
			// does not implement it fails immediately.
			throw new ClassCastException(activity.toString()
					+ " must implement " + iSelectionMessageDialogListener.class.getName());
		}
	}
}
//END OF CLASS
