/*
 * Shows a dialog with a title, an HTML message and a spinner filled from a string-array resource,
 * all configured through arguments built with the public keys. If a positive or negative button
 * title is given, the spinner's value is reported when a button is pressed: true for positive,
 * false for negative. With no buttons, choosing an item reports it as true and closes the dialog
 * at once, ignoring the spinner's first automatic selection. Cancelability is applied in
 * onActivityCreated and defaults to true. The host activity must implement
 * iDropdownListDialogListener.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;

public class cDropdownListDialogFragment extends DialogFragment implements AdapterView.OnItemSelectedListener
{
	
	/* Constants */
	private static final String TAG = "cboDialog";
	/**
	 * Public so that callers build the argument Bundle themselves; there is no factory method.
	 */
	public static final String kDialog_Title = "DialogTitle";
	public static final String kDialog_Message = "DialogMessage";
	public static final String kDialog_PositiveTitle = "DialogPositiveTitle";
	public static final String kDialog_NegativeTitle = "DialogNegativeTitle";
	public static final String kDialog_Cancellable = "Cancellable";
	/**
	 * Holds a string-array resource id. It is read without a containsKey check, so a missing key
	 * gives 0, getStringArray throws, and the catch returns a plain dialog.
	 */
	public static final String kDialog_DropdownArrayResId = "cboResId";
	
	/* Private Listener */
	private iDropdownListDialogListener mListener;
	
	/* Private Vars */
	private String strTitle, strMessage, strPositiveTitle, strNegativeTitle;
	private boolean IsCancellable;
	/**
	 * Set true when the spinner is created, and cleared by the first onItemSelected call.
	 */
	private boolean blnSkipInitialSelection;
	
	/* Private Views */
	private Spinner cboSpinner;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// On any exception the error is logged and super.onCreateDialog supplies a dialog without
		// the spinner.
		try
		{
			/* Get the Alert Dialog builder */
			AlertDialog.Builder bldrDlgPicker = new AlertDialog.Builder(getActivity());
			
			Bundle bndArgs = getArguments();
			if (bndArgs != null)
			{
				if (bndArgs.containsKey(kDialog_Title)) { strTitle = bndArgs.getString(kDialog_Title); }
				if (bndArgs.containsKey(kDialog_Message)) { strMessage = bndArgs.getString(kDialog_Message); }
				if (bndArgs.containsKey(kDialog_PositiveTitle)) { strPositiveTitle = bndArgs.getString(kDialog_PositiveTitle); }
				if (bndArgs.containsKey(kDialog_NegativeTitle)) { strNegativeTitle = bndArgs.getString(kDialog_NegativeTitle); }
			}
			
			/* Inflates the layout from the fragment Layout XML */
			View vwLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_dropdownfragment, null);
			if (!TextUtils.isEmpty(strTitle)) { ((TextView) vwLayout.findViewById(R.id.dialog_title)).setText(strTitle); }
			// The message is parsed as HTML, so markup tags in the argument are rendered rather
			// than shown.
			if (!TextUtils.isEmpty(strMessage)) { ((TextView) vwLayout.findViewById(R.id.dialog_message)).setText(Html.fromHtml(strMessage)); }
			bldrDlgPicker.setView(vwLayout);
			
			/* Get the buttons to add to the dialog... */
			if (!TextUtils.isEmpty(strPositiveTitle)) { bldrDlgPicker.setPositiveButton(strPositiveTitle, btnPositiveButtonListener); }
			if (!TextUtils.isEmpty(strNegativeTitle)) { bldrDlgPicker.setNegativeButton(strNegativeTitle, btnNegativeButtonListener); }
			
			int intResId = bndArgs.getInt(kDialog_DropdownArrayResId);
			
			cboSpinner = (Spinner) vwLayout.findViewById(R.id.dialog_spinner);
			String[] rgstrDropdownData = getResources().getStringArray(intResId);
			ArrayAdapter<String> adpDropdownData = new ArrayAdapter<String>(getActivity(),
																		  android.R.layout.simple_dropdown_item_1line,
																		  rgstrDropdownData);
			cboSpinner.setAdapter(adpDropdownData);
			
			blnSkipInitialSelection = true;
			// Only the no-button mode listens for selections. With buttons, the spinner is read
			// only when a button is clicked.
			if (TextUtils.isEmpty(strPositiveTitle) && TextUtils.isEmpty(strNegativeTitle)) { cboSpinner.setOnItemSelectedListener(this); }
			
			/* Return the completed dialog */
			return bldrDlgPicker.create();
		}
		catch (Exception e)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "OnCreateDialog", getActivity(), e);
			return super.onCreateDialog(savedInstanceState);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		try
		{
			/* Default value... */
			IsCancellable = true;
			
			Bundle bndArgs = getArguments();
			if (bndArgs != null) { if (bndArgs.containsKey(kDialog_Cancellable)) { IsCancellable = bndArgs.getBoolean(kDialog_Cancellable); } }
			
			// onCreateDialog has already run by this point in the fragment lifecycle, so getDialog
			// returns the dialog built there.
			getDialog().setCancelable(IsCancellable);
		}
		catch (Exception e) { cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onActivityCreated", getActivity(), e); }
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		/* This makes sure that the container activity has implemented
		 * the callback interface. If not, it throws an exception
		 */
		try { if (mListener == null) { mListener = (iDropdownListDialogListener) activity; } }
		catch (ClassCastException e) { throw new ClassCastException(activity.toString() + " must implement " + iDropdownListDialogListener.class.getName()); }
	}
	
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
	{
		try
		{
			// The spinner reports its initial selection on first layout; that is not a user choice.
			if (blnSkipInitialSelection) { blnSkipInitialSelection = false; return; }
			
			String strSelectedItem = null;
			
			// getSelectedItem is null when the adapter is empty, so the host may receive a null
			// value.
			if (cboSpinner.getSelectedItem() != null) { strSelectedItem = (String) cboSpinner.getSelectedItem(); }
			
			// The host is reached by casting getActivity directly rather than through mListener,
			// and is skipped when the fragment is detached.
			if (getActivity() != null) { ((iDropdownListDialogListener) getActivity()).OnDialogDismiss(true, getTag(), strSelectedItem); }
			
			dismiss();
		}
		catch (Exception e) { cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), e); }
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> adapterView) { }//Do nothing here...
	
	/* Event Listeners */
	
	DialogInterface.OnClickListener btnPositiveButtonListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			try
			{
				String strSelectedItem = null;
				
				// Reads the spinner at click time, so the value is whatever item is showing when
				// the button is pressed.
				if (cboSpinner.getSelectedItem() != null) { strSelectedItem = (String) cboSpinner.getSelectedItem(); }
				
				if (getActivity() != null) { ((iDropdownListDialogListener) getActivity()).OnDialogDismiss(true, getTag(), strSelectedItem); }
				
				dismiss();
			}
			catch (Exception e) { cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), e); }
		}
	};
	
	DialogInterface.OnClickListener btnNegativeButtonListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			try
			{
				String strSelectedItem = null;
				
				if (cboSpinner.getSelectedItem() != null) { strSelectedItem = (String) cboSpinner.getSelectedItem(); }
				
				// The negative button still passes the current selection, but with false so the
				// host can treat it as declined.
				if (getActivity() != null) { ((iDropdownListDialogListener) getActivity()).OnDialogDismiss(false, getTag(), strSelectedItem); }
				
				dismiss();
			}
			catch (Exception e) { cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), e); }
		}
	};
	
	/* Callback Listener */
	
	public interface iDropdownListDialogListener { /**
	 * Called when the dialog is dismissed with a selection
	 *
	 * @param pblnYes True if confirmed, false if declined
	 * @param pstrTag The Fragment Tag
	 * @param pstrFormat The chosen value
	 */
	void OnDialogDismiss(boolean pblnYes, String pstrTag, String pstrFormat); }
}
