/*
 * Shows a non-cancellable progress dialog whose title, message, bar and percentage text all come
 * from the fragment's argument bundle. onCreateDialog finds the views and calls UpdateProgress
 * once to fill them from the arguments. UpdateProgress reads the bundle again on each call, so it
 * can only run after onCreateDialog has assigned the view fields.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;

public class cSubmitJobProgressFragment extends
		DialogFragment {

	// region private Fields

	@SuppressWarnings("unused")
	private static final String TAG = "Submit.Dialog.Frgmt";

	private ProgressBar moProgressBar;
	private TextView mtxtTitle;
	private TextView mtxtMessage;
	private TextView mtxtPercentage;

	// endregion

	// region DialogBundle fields
	public static final String kSubmitDialog_title = "SubmitDialogTitle";
	public static final String kSubmitDialog_Progress = "SubmitDialogProgress";
	public static final String kSubmitDialog_MaxProgress = "SubmitDialogMaxProgress";
	public static final String kSubmitDialog_Message = "SubmitDialogMessage";
	// endregion

	// region public Methods

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		try {
			// setCancelable(false) keeps back presses and outside touches from closing the dialog,
			// so it stays until code dismisses it.
			setCancelable(false);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			// Get the layout inflater
			LayoutInflater inflater = getActivity().getLayoutInflater();

			View dialogView = inflater.inflate(
					R.layout.dialog_submitprogressfragment, null);

			moProgressBar = dialogView
					.findViewById(R.id.dialogsubmit_progressBar);
			mtxtTitle = dialogView.findViewById(R.id.dialogsubmit_title);
			mtxtMessage = dialogView.findViewById(R.id.dialogsubmit_text);
			mtxtPercentage = dialogView.findViewById(R.id.dialogsubmit_percent);

			// Called before setView, so the views already show the argument values when the dialog
			// first appears.
			UpdateProgress();

			builder.setView(dialogView);
			return builder.create();
		} catch (Exception ex) {
			cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG,
					"onCreateDialog", ex);
			return super.onCreateDialog(savedInstanceState);
		}
	}

	// endregion

	// region public Methods

	public void UpdateProgress() {

		// A missing progress or max leaves the bar's own value untouched and uses 0 in the
		// percentage sum.
		Bundle dialogBundle = getArguments();
		int intProgress = 0, intMaxProgress = 0;

		if (dialogBundle != null) {
			if (dialogBundle.containsKey(kSubmitDialog_Progress)) {
				intProgress = dialogBundle.getInt(kSubmitDialog_Progress);
				moProgressBar.setProgress(intProgress);
			}

			if (dialogBundle.containsKey(kSubmitDialog_MaxProgress)) {
				intMaxProgress = dialogBundle.getInt(kSubmitDialog_MaxProgress);
				moProgressBar.setMax(intMaxProgress);
			}

			if (dialogBundle.containsKey(kSubmitDialog_title)) {
				String strTitle = dialogBundle.getString(kSubmitDialog_title);
				mtxtTitle.setText(strTitle);
			}

			if (dialogBundle.containsKey(kSubmitDialog_Message)) {
				String strMessage = dialogBundle
						.getString(kSubmitDialog_Message);
				mtxtMessage.setText(strMessage);
			}

			// The percentage is truncated, not rounded: 30 of 120 gives 0.25 and "25%", while 119
			// of 120 gives 99.16 and "99%".
			float fltProgress = ((float) intProgress / (float) intMaxProgress);
			int intPercentage = (int) (fltProgress * 100.0);
			mtxtPercentage.setText(intPercentage + "%");
		}
	}

	// endregion
}
