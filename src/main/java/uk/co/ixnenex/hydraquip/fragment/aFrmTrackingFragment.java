package uk.co.ixnenex.hydraquip.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import java.util.Date;

import uk.co.ixnenex.hydraquip.FrmMainActivity;
import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.cMyApp;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.syncadapter.cSyncUpdateResult;
import uk.co.ixnenex.hydraquip.syncadapter.iSyncEventListener;

/**
 * Base for fragments that react to sync events and share one alert dialog slot; subclasses
 * override the hooks that throw UnsupportedOperationException when they use that feature.
 */
public abstract class aFrmTrackingFragment extends Fragment implements iSyncEventListener {
    private static final String TAG = "aFrmTrackingFrgmnt";
    /**
     * Holds at most one dialog at a time; every show path dismisses the previous one first, and
     * onPause clears it so no dialog outlives the visible fragment.
     */
    private AlertDialog moAlertDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            //Force refresh of options menu.
            getActivity().invalidateOptionsMenu();

            cUser user = cUser.SharedUser(getActivity());
            // A sync authentication failure on resume logs the user out, but only when hosted by
            // FrmMainActivity; other hosts ignore the flag.
            if (user != null && user.getSyncAuthenticationFailure() && getActivity() != null && getActivity() instanceof FrmMainActivity) {
                ((FrmMainActivity) getActivity()).UserNotFound_Logout();
            }
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onResume", ex);
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // Dismissing here keeps a dialog from staying attached to a window that may be torn
            // down while paused.
            mDismissAlertDialog();
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onPause", ex);
        }
    }

    public boolean OnBackPressed() {
        return false;//Return false unless the fragment wants to do something.
    }

    public void HandleButtonClickEvent(View oView) {
        // Default code has nothing
    }

    public void HandleOnDateSet(Date oSelectedDate) {
    }

    public void HandleOnTimeSet(boolean blnPositiveButtonClicked, String strHours, String strMinutes, String strFragmentTag) {
    }

    /**
     * Called from onSyncProgress and from onSyncJobComplete when an error message is present, so
     * any subclass receiving those events must override it or the UI-thread call throws.
     */
    protected void UpdateSyncErrorOrProgress(cSyncUpdateResult oResult) {
        //Implement in the classes that need it.
        throw new UnsupportedOperationException("UpdateSyncErrorOrProgress Not Implemented");
    }

    @Override
    public void onNetworkStateChanged() {
    }

    @Override
    public void onSyncStart() {
    }

    @Override
    public void onSyncProgress(final cSyncUpdateResult oResult) {
        //Only handle this if the app is visible.
        if (((cMyApp) getActivity().getApplicationContext()).isApplicationVisible()) {
            // Sync callbacks may arrive off the UI thread, so the update is posted to it.
            getActivity().runOnUiThread(() -> UpdateSyncErrorOrProgress(oResult));
        }
    }

    @Override
    public void onSyncJobComplete(final cSyncUpdateResult oResult) {
        // The fragment can be detached by the time a sync finishes; without this check the
        // visibility test below would throw.
        if (getActivity() == null)
            return;

        //Only handle this if the app is visible.
        if (((cMyApp) getActivity().getApplicationContext()).isApplicationVisible() && (oResult.NewJobCount > 0 || oResult.NewInspectionCount > 0)) {
            getActivity().runOnUiThread(() -> {
                // Checked again because the fragment may detach between posting and running the
                // runnable.
                if (getActivity() == null)
                    return;

                // An error result goes to the subclass hook instead of the new-work popup, and no
                // sound is played.
                if (!TextUtils.isEmpty(oResult.ErrorMessage)) {
                    UpdateSyncErrorOrProgress(oResult);
                } else {
                    ((cMyApp) getActivity().getApplicationContext()).PlaySound();

                    // With 3 jobs and 2 inspections the message is the jobs line, a newline, then
                    // the inspections line; with only jobs it ends in a trailing newline.
                    String strMessage = "";
                    if (oResult.NewJobCount > 0) {
                        strMessage = getString(R.string.notification_sync_new_jobs, oResult.NewJobCount) + "\n";
                    }
                    if (oResult.NewInspectionCount > 0) {
                        strMessage += getString(R.string.notification_sync_new_inspections, oResult.NewInspectionCount);
                    }

                    // Passes "OK" as the negative text with OKOnlyButton true, so the popup has
                    // one dismissing button and can be cancelled.
                    PrepareAndShowPopOver(strMessage, null, "OK", null, true, getActivity());
                }
            });
        }
    }

    @Override
    public void onSyncComplete(final cSyncUpdateResult oResult) {
        //If the app is visible then ask about installing the latest version
        //OR
        //start the engineer alert check
        if (((cMyApp) getActivity().getApplicationContext()).isApplicationVisible()) {
            if (oResult.IsNewVersionAvailable) {
                // Unlike onSyncJobComplete, this path does not check getActivity() for null first.
                getActivity().runOnUiThread(() -> {
                    try {
                        ((cMyApp) getActivity().getApplicationContext()).PlaySound();

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialogTheme3);
                        // Not cancellable, so the only way out is the install button, which opens
                        // the version URL in a viewer.
                        builder.setCancelable(false).setMessage(getString(R.string.new_version_message));
                        builder.setNegativeButton(getString(R.string.frmredshcemedialog_install), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                moAlertDialog = null;
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(getString(R.string.HYDRAQUIP_MIN_VERSION_URL)));
                                startActivity(intent);
                            }
                        });
                        moAlertDialog = builder.create();
                        moAlertDialog.show();
                    } catch (Exception ex) {
                        cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onSyncComplete Exception - ", ex);
                    }

                });
            } else {
                getActivity().runOnUiThread(() -> {
                    try {
                        cApplicationData oAppData = cApplicationData.sharedApplicationData(getActivity());
                        // Guards against starting the engineer alert check again after every sync.
                        if (!oAppData.IsShowEngineerAlertStarted()) {
                            oAppData.ShowEngineerAlerts(getActivity());
                        }
                    } catch (Exception ex) {
                        cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onSyncComplete Exception - ", ex);
                    }
                });
            }
        }
    }

    public void Log_Debug(String strTag, String strMessage) {
        // Debug output appears only when the tag's level is enabled, such as via adb setprop
        // log.tag.
        if (Log.isLoggable(strTag, Log.DEBUG)) {
            Log.d(strTag, strMessage);
        }
    }

    /**
     * Hides software keyboard from screen.
     */
    public void hideKeyboard(View oView) {

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(oView.getWindowToken(), 0);
    }

    /**
     * Shows a message dialog; with OKOnlyButton only the negative button is added and the dialog
     * becomes cancellable, otherwise a positive button is added too.
     */
    public void PrepareAndShowPopOver(String strSimpleMessage, String strPositiveButton, String strNegativeButton,
                                      DialogInterface.OnClickListener btnPositiveListener, boolean OKOnlyButton, Context oContext) {
        try {
            // Runs before validation, so a call with invalid arguments still closes any dialog
            // already showing.
            mDismissAlertDialog();//Dismiss any dialog that might be showing.

            // Returns without showing when the message or negative text is empty, or when a
            // two-button dialog has a listener but no positive text.
            if (TextUtils.isEmpty(strSimpleMessage) || TextUtils.isEmpty(strNegativeButton) ||
                    (!OKOnlyButton && TextUtils.isEmpty(strPositiveButton) && btnPositiveListener != null)) //Need all two parameters unless the app is only using OK button.
                return;

            AlertDialog.Builder builder = new AlertDialog.Builder(oContext, R.style.CustomDialogTheme3);
            builder.setCancelable(false).setMessage(strSimpleMessage);

            if (OKOnlyButton) {
                builder.setCancelable(true);
            } else {
                builder.setPositiveButton(strPositiveButton, btnPositiveListener);
            }
            builder.setNegativeButton(strNegativeButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    moAlertDialog = null;
                }
            });
            moAlertDialog = builder.create();

            moAlertDialog.show();


        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "PrepareAndShowPopOver Exception - ", ex);
        }
    }

    /**
     * Same as the other overload but lets the caller supply the negative button's listener.
     */
    public void PrepareAndShowPopOver(String strSimpleMessage, String strPositiveButton, String strNegativeButton,
                                      DialogInterface.OnClickListener btnPositiveListener, DialogInterface.OnClickListener btnNegativeListener, boolean OKOnlyButton, Context oContext) {
        try {
            mDismissAlertDialog();//Dismiss any dialog that might be showing.

            if (TextUtils.isEmpty(strSimpleMessage) || TextUtils.isEmpty(strNegativeButton) ||
                    (!OKOnlyButton && TextUtils.isEmpty(strPositiveButton) && btnPositiveListener != null)) //Need all two parameters unless the app is only using OK button.
                return;

            AlertDialog.Builder builder = new AlertDialog.Builder(oContext, R.style.CustomDialogTheme3);
            builder.setCancelable(false).setMessage(strSimpleMessage);

            if (OKOnlyButton) {
                builder.setCancelable(true);
            } else {
                builder.setPositiveButton(strPositiveButton, btnPositiveListener);
            }

            // A caller-supplied negative listener does not clear moAlertDialog; it is cleared on
            // the next show or on pause.
            if (btnNegativeListener != null) {
                builder.setNegativeButton(strNegativeButton, btnNegativeListener);
            } else {
                builder.setNegativeButton(strNegativeButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        moAlertDialog = null;
                    }
                });
            }
            moAlertDialog = builder.create();
            moAlertDialog.show();
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "PrepareAndShowPopOver Exception - ", ex);
        }
    }

    /**
     * Starts a background task that could possibly be long running. It prevents ANR by calling a background
     * thread and the Fragment can continue to handle other tasks.
     *
     * @param intAction Action number the worker must do.
     */
    protected void StartBackgroundTask(int intAction) {
        try {
            // The UI is locked before the task starts and unlocked in onPostExecute, so subclasses
            // must override this too.
            ShowActivityIndicatorAndLockUI(intAction, true);

            cBackgroundWorker_AsyncTask oTask = new cBackgroundWorker_AsyncTask();
            // AsyncTask runs one task at a time by default, so a long action delays any later
            // ones.
            oTask.execute(intAction);

        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "StartBackgroundTask", getActivity(), ex);
        }
    }

    /**
     * The startBackgroundTask picks up from here. Use a switch in the derived class
     * to process the intAction request outside the UI thread.
     *
     * @param intAction Action number the worker must do.
     * @return True if the action was successful, false if not.
     */
    protected boolean BackgroundTaskDoWork(int intAction) {
        //DO NOT Touch the UI - Runs in a background thread unless manually called.
        throw new UnsupportedOperationException("BackgroundTaskDoWork - Not implemented");
    }

    /**
     * Once the work has finished this Result method picks up the returned
     * BOOL value and can interact with the UI.<br>
     *
     * @param intAction Action number the worker must do.
     * @param blnResult True if the action was successful, false if not.
     */
    protected void BackgroundTaskResult(int intAction, boolean blnResult) {
        throw new UnsupportedOperationException("BackgroundTaskResult - Not implemented");
    }

    /**
     * Shows and removes the Activity Indicator on the UI while a background
     * tasks is being worked on.
     *
     * @param blnLock       True if locking the UI, false if removing the locks.
     */
    protected void ShowActivityIndicatorAndLockUI(int actionId, boolean blnLock) {
        throw new UnsupportedOperationException("ShowActivityIndicatorAndLockUI - Not implemented");
    }

    /**
     * Instances of AsyncTask can only be executed once,
     * so we need to create a new instance each time we want to use it.
     */
    private class cBackgroundWorker_AsyncTask extends AsyncTask<Integer, Void, Boolean> {
        /**
         * Saved in doInBackground so onPostExecute can report which action finished.
         */
        private int mintAction = 0;

        @Override
        protected Boolean doInBackground(Integer... arrIntAction) {
            try {
                mintAction = arrIntAction[0];
                return BackgroundTaskDoWork(mintAction);

            } catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "cBackgroundWorker_AsyncTask.doInBackground", getActivity(), ex);
                // An exception in the work counts as failure, so the result hook and UI unlock
                // still run.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean blnResult) {
            try {
                ShowActivityIndicatorAndLockUI(mintAction, false);

                //Now we have the result of our background thread and we are back on the UI thread, we can do something with it
                BackgroundTaskResult(mintAction, blnResult);

            } catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "cBackgroundWorker_AsyncTask.onPostExecute", getActivity(), ex);
            }

        }
    }

    //region ===> Private Methods <===
    private void mDismissAlertDialog() {
        // Only dismisses a showing dialog, but always drops the reference.
        if (moAlertDialog != null && moAlertDialog.isShowing())
            moAlertDialog.dismiss();
        moAlertDialog = null;
    }
    //endregion ===>> END ---> Private Methods <--- END END <<===
}
