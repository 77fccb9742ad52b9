/*
 * Builds a configurable alert dialog from fragment arguments and reports to the host activity
 * which button closed it. onCreateDialog reads the title, message, button captions and style from
 * the argument keys, inflates dialog_redscheme and attaches the button listeners.
 * onActivityCreated then applies kDialog_Cancellable to the dialog that onCreateDialog produced.
 * Each button calls OnDialogDismiss on the host activity with its own flag and the fragment tag,
 * so the host must implement iRedSchemeDialogListener.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;

// ----------------------------------------------------------------------------------------------------------------------------------------------//
//start of class
public class frmRedSchemeDialogFragment extends DialogFragment
{
	
	//region Dialog arguments -----------------------------------------------------------------------------------------------------------------//
	
	/**
	 * Dialog arguments
	 */
	public static final String kDialog_Title = "DialogTitle";
	/**
	 * Message text is passed through Html.fromHtml, so it may carry simple HTML markup.
	 */
	public static final String kDialog_Message = "DialogMessage";
	public static final String kDialog_PositiveTitle = "DialogPositiveTitle";
	public static final String kDialog_NegativeTitle = "DialogNegativeTitle";
	/**
	 * Boolean; when true the builder is created with R.style.CustomDialogTheme.
	 */
	public static final String kDialog_CustomDialogStyle = "CustomDialogStyle";
	/**
	 * Boolean read in onActivityCreated; if the key is absent the dialog stays cancellable.
	 */
	public static final String kDialog_Cancellable = "Cancellable";
	
	/**
	 * Interface implemented by Caller
	 */
	public interface iRedSchemeDialogListener
	{
		/**
		 * @param blnPositive true if the positive button was pressed
		 * @param Tag the tag of the dismissed dialog fragment
		 */
		public void OnDialogDismiss(boolean blnPositive, String Tag);
	}
	//endregion -------------------------------------------------------------------------------------------------------------------------------//
	
	//region Class properties -----------------------------------------------------------------------------------------------------------------//
	
	// Fields (Private)
	private String strTitle;
	/**
	 * Filled only for keys present in the arguments, so a missing key leaves the field at its
	 * previous value, initially null.
	 */
	private String strMessage;
	private String strPositiveTitle;
	private String strNegativeTitle;
	private boolean IsCancellable;
	private static final String TAG = "Redscheme.Dialog.Frgmt";
	
	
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
			// --------------------------------------------------------------------------------------------------------------//
			// Create Local Variables
			boolean blnCustomStyle = false;
			
			// Get dialog arguments sent from calling code.
			Bundle arguments = getArguments();
			if (arguments != null)
			{
				if (arguments.containsKey(kDialog_Title))
					strTitle = arguments.getString(kDialog_Title);
				if (arguments.containsKey(kDialog_Message))
					strMessage = arguments.getString(kDialog_Message);
				if (arguments.containsKey(kDialog_PositiveTitle))
					strPositiveTitle = arguments.getString(kDialog_PositiveTitle);
				if (arguments.containsKey(kDialog_NegativeTitle))
					strNegativeTitle = arguments.getString(kDialog_NegativeTitle);
				if (arguments.containsKey(kDialog_CustomDialogStyle))
					blnCustomStyle = arguments.getBoolean(kDialog_CustomDialogStyle);
			}
			
			//Create the dialog builder object
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// The plain builder made above is replaced when the custom style is requested.
			if (blnCustomStyle)
				builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialogTheme);
			//Create the dialog view
			LayoutInflater oInflater = getActivity().getLayoutInflater();
			View oDialogLayout = oInflater.inflate(R.layout.dialog_redscheme, null);
			//Customise row title
			if (!TextUtils.isEmpty(strTitle))
				((TextView) oDialogLayout.findViewById(R.id.dialog_title)).setText(strTitle);
			
			//Customise message
			if (!TextUtils.isEmpty(strMessage))
				((TextView) oDialogLayout.findViewById(R.id.dialog_message)).setText(Html.fromHtml(strMessage));
			
			// The positive button is always added, even with a null caption, and the negative one
			// only when its caption is non-empty, giving a one-button or two-button dialog.
			builder.setView(oDialogLayout)
					.setPositiveButton(strPositiveTitle, btnPositiveButtonListener);
			if (!TextUtils.isEmpty(strNegativeTitle))
			{
				builder.setNegativeButton(strNegativeTitle, btnNegativeButtonListener);
			}
			
			return builder.create();
		}
		catch (Exception oEx)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "OnCreateDialog", getActivity(), oEx);
			// On any failure the error is logged and the base DialogFragment dialog is returned
			// instead.
			return super.onCreateDialog(savedInstanceState);
		}
		
	}
	
	/*
	 * State restored from bundle also available here too.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Get dialog arguments sent from calling code.
		
		try
		{
			// Default true, so leaving out kDialog_Cancellable keeps the dialog cancellable.
			IsCancellable = true;
			Bundle arguments = getArguments();
			
			if (arguments != null)
			{
				if (arguments.containsKey(kDialog_Cancellable))
					IsCancellable = arguments.getBoolean(kDialog_Cancellable);
			}
			// Uses getDialog, which holds the dialog produced by onCreateDialog, to apply the
			// chosen cancelability.
			getDialog().setCancelable(IsCancellable);

		}
		catch (Exception oEx)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onActivityCreated", getActivity(), oEx);
		}
	}
	//endregion -------------------------------------------------------------------------------------------------------------------------------//
	
	//region Controls event handlers ---------------------------------------------------------------------------------------------------------//
	
	/**
	 * Positive button listener
	 */
	DialogInterface.OnClickListener btnPositiveButtonListener = new DialogInterface.OnClickListener()
	{
		
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			try
			{
				// If the host activity does not implement iRedSchemeDialogListener, this cast
				// throws and the exception is logged; dismiss is then not reached, so the dialog
				// stays open.
				if (getActivity() != null)
					((iRedSchemeDialogListener) getActivity()).OnDialogDismiss(true, getTag());
				// Runs after the host has been told of the choice.
				dismiss();
			}
			catch (Exception oEx)
			{
				cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), oEx);
			}
			
		}
	};
	/**
	 * Negative button listener
	 */
	DialogInterface.OnClickListener btnNegativeButtonListener = new DialogInterface.OnClickListener()
	{
		
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			try
			{
				// Same flow as the positive listener, but reports false.
				if (getActivity() != null)
					((iRedSchemeDialogListener) getActivity()).OnDialogDismiss(false, getTag());
				dismiss();
			}
			catch (Exception oEx)
			{
				cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), oEx);
			}
		}
	};
	
	//endregion -------------------------------------------------------------------------------------------------------------------------------//
}
//END OF CLASS
