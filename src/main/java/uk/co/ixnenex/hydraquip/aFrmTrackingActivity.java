/*
 * Provides shared behaviour for the app's tracking screens. Each concrete activity extends it and
 * gets sync-event handling, an authentication-failure exit, a location-settings check on every
 * resume, permission and dialog helpers, and a background worker that runs one action at a time.
 * On resume it registers itself as the sync listener and registers a local auth-failure receiver,
 * and on pause it removes both, so only a resumed screen reacts to them. An auth failure can be
 * broadcast, stored on the shared user, or returned by a child activity; each case ends with the
 * failure result being set and the screen finishing. Subclasses that call StartBackgroundTask must
 * override the three background hooks.
 */
package uk.co.ixnenex.hydraquip;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.fragment.frmSelectionMessageDialogFragment;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.syncadapter.cAccountAuthenticator;
import uk.co.ixnenex.hydraquip.syncadapter.cSyncAdapter;
import uk.co.ixnenex.hydraquip.syncadapter.cSyncUpdateResult;
import uk.co.ixnenex.hydraquip.syncadapter.iSyncEventListener;

/**
 * Declared abstract although it has no abstract methods; the background hooks throw until a
 * subclass overrides them.
 */
public abstract class aFrmTrackingActivity
        extends FragmentActivity
        implements iSyncEventListener {
    private static final String TAG = "aFrmTrackingActivity";

    /**
     * RequestPermission passes these request codes to ActivityCompat.requestPermissions, and their
     * distinct values let the permission-result callback tell the requests apart.
     */
    public static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 10;
    public static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 20;
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 30;
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 40;
    public static final int MY_PERMISSIONS_REQUEST_STORAGE = 50;

    /**
     * The auth-failure receiver filters on this action. A sender must broadcast an intent with
     * this action through LocalBroadcastManager for a resumed screen to exit.
     */
    public static final String kLOCAL_BROADCAST_AUTH_FAILURE = "AuthFailureLocalBroadcast";
    /**
     * Fragment tag used when the selection-message dialog is shown.
     */
    public static final String kDIALOG_SELEC_MESSAGE = "SelectionMessage";

    /**
     * Request code for the location-settings resolution dialog; onActivityResult re-runs the
     * settings check when it sees this code.
     */
    protected static final int kREQUEST_CHECK_SETTINGS = 99;

    /**
     * Runs on the main thread when the auth-failure broadcast arrives while this screen is
     * resumed. It first stores the failure on the shared user, so screens in the background exit
     * as soon as they resume, and then exits this one.
     */
    private BroadcastReceiver mAuthFailure_LocalBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                cUser.SharedUser(context).setSyncAuthenticationFailure(true, context);
                mAuthFailureExitToLoginScreen();
            }catch (Exception e){
                cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "mAuthFailure_LocalBroadcastReceiver Exception - ", e);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Set the Synchronise listener
            cSyncAdapter.setOnSyncEventListener(this);

            // A failure stored while this screen was paused is acted on here. finish does not
            // return early, so the registration and checks below still run.
            cUser oUser = cUser.SharedUser(this);
            if(oUser != null) {
                if (oUser.getSyncAuthenticationFailure()) {
                    mAuthFailureExitToLoginScreen();
                }
            }

            //register to receive the local broadcast sent when an authentication failure occurs.
            LocalBroadcastManager.getInstance(this).registerReceiver(mAuthFailure_LocalBroadcastReceiver, new IntentFilter(kLOCAL_BROADCAST_AUTH_FAILURE));

            // Only a logged-in user, with a positive id and a non-empty auth key, needs a sync
            // account. If none is registered, the system account chooser opens, limited to the
            // app's account type.
            if (cUser.getUSID(this) > 0 && !TextUtils.isEmpty(cUser.getAuthKey(this))) {
                // check if we have an account set up
                Account oAccount = cAccountAuthenticator.GetRegisteredAccount(this);

                if (oAccount == null) {
                    // we could not get the account so prompt the user
                    Intent intent = AccountManager.newChooseAccountIntent(null, null,
                            new String[]{getString(R.string.ACCOUNT_TYPE)},
                            null, null, null, null);
                    startActivity(intent);
                }
            }

            // Runs on every resume, so a user who turned location off while away is asked again.
            mCheckLocationSettings();
        }catch (Exception e){
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onResume", this, e);
        }
    }

    /**
     * Mirrors the registrations in onResume, so a paused screen gets neither sync events nor
     * auth-failure broadcasts.
     */
    @Override
    protected void onPause() {
        try {
            super.onPause();

            // Unset the Synchronise listener
            cSyncAdapter.removeOnSyncEventListener(this);

            //unregister from the local broadcast sent when an authentication failure occurs.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mAuthFailure_LocalBroadcastReceiver);
        }catch (Exception e){
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onPause", this, e);
        }
    }

    /**
     * When a child finishes with kSYNC_AUTHENTICATION_FAILURE, this screen finishes with the same
     * code, and each parent started for result repeats the step.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);

        //AUTH FAIL
        //if our child activity has set the auth fail result then pass it on and finish this activity too
        if (resultCode == cUser.kSYNC_AUTHENTICATION_FAILURE){
            setResult(resultCode);
            finish();
        }

        // After the location-settings dialog closes, the settings are checked again whatever the
        // user chose.
        if(requestCode == kREQUEST_CHECK_SETTINGS){
            mCheckLocationSettings();

        }
    }

    // Sync Event Methods
    @Override
    public void onSyncStart(){};

    @Override
    public void onSyncProgress(final cSyncUpdateResult oResult){};

    @Override
    public void onSyncJobComplete(final cSyncUpdateResult oResult){}

    /**
     * runOnUiThread moves the alert work to the main thread, whichever thread delivers this
     * callback. Nothing is shown when cMyApp counts no visible activity.
     */
    @Override
    public void onSyncComplete(final cSyncUpdateResult oResult){
        // show engineer alerts if we are in the foreground
        if(((cMyApp)this.getApplicationContext()).isApplicationVisible()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        cApplicationData oApplicationData = cApplicationData.sharedApplicationData(getApplicationContext());

                        // immediately check if another activity is running this for me
                        if (!oApplicationData.IsShowEngineerAlertStarted()) {
                            oApplicationData.ShowEngineerAlerts(aFrmTrackingActivity.this);
                        }

                    }catch (Exception e) {
                        cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "onSyncComplete Exception - ", e);
                    }
                }
            });

        }

    }

    @Override
    public void onNetworkStateChanged(){}

    // DEBUG
    public void Log_Debug(String lstrTag, String lstrMessage){
        // Writes the message only when logging is enabled for that tag at DEBUG level, so debug
        // output can be switched on per tag without code changes.
        if (Log.isLoggable(lstrTag, Log.DEBUG)) {
            Log.d(lstrTag, lstrMessage);
        }
    }

    // PERMISSION REQUEST
    public void RequestPermission(String lstrPermission, int lintPermisionKey) {

        // Wraps the single permission in an array; the key comes back as the request code of the
        // permission result.
        ActivityCompat.requestPermissions(this,
                new String[]{lstrPermission},
                lintPermisionKey);
    }

    /**
     * Asks for several permissions under one request code, so the result reports them together.
     */
    public void RequestPermission(String[] larrPermissions, int lintPermisionKey) {

        ActivityCompat.requestPermissions(this,
                larrPermissions,
                lintPermisionKey);
    }

    // SHOW PERMISSION REQUEST DIALOG
    public void ShowPermissionRequestDialog(int lintMessageResourceKey, DialogInterface.OnClickListener lblkOkButtonClick) {

        // The message is a string resource id, and the dialog has only an OK button whose action
        // is the caller's listener.
        AlertDialog.Builder oAlertDialogBuilder = new AlertDialog.Builder(this, R.style.CustomDialogTheme3);
        oAlertDialogBuilder.setMessage(lintMessageResourceKey)
                .setPositiveButton(getString(R.string.frmX_ok), lblkOkButtonClick)
                .create()
                .show();
    }

    /**
     * Shows the job's selection message with no extra text.
     */
    protected void ShowSelectionMessage(){
        ShowSelectionMessage(null);
    }

    /**
     * Shows the current job's selection message in a dialog fragment. Nothing is shown without a
     * current job or when the message is empty. Extra text is appended with no separator, so
     * "Check valve" and " first" give "Check valve first". Errors are logged, not thrown.
     */
    protected void ShowSelectionMessage(String lstrAddtionalMessage){

        try {
            // Get the current job's selection message
            cJobDetailsItem oJobDetailsItem;
            cApplicationData oApplicationData;
            oApplicationData = cApplicationData.sharedApplicationData(this);
            oJobDetailsItem = oApplicationData.getCurrentJobDetails();

            if(oJobDetailsItem != null && !TextUtils.isEmpty(oJobDetailsItem.SelectionMessage)){

                Bundle oArgs = new Bundle();

                if(!TextUtils.isEmpty(lstrAddtionalMessage)){
                    oArgs.putString("DialogMessage", oJobDetailsItem.SelectionMessage + lstrAddtionalMessage);
                }else{
                    oArgs.putString("DialogMessage", oJobDetailsItem.SelectionMessage );
                }
                frmSelectionMessageDialogFragment dialogFragment = new frmSelectionMessageDialogFragment();
                dialogFragment.setArguments(oArgs);
                dialogFragment.show(getFragmentManager(), kDIALOG_SELEC_MESSAGE);
            }
        }catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics( this, TAG, "mShowSelectionMessage Exception - ", e);
        }
    }

    /**
     * Focus is requested first so the soft keyboard attaches to this field.
     */
    protected void mShowKeyboardForAnswer(EditText loEditText){

        loEditText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(loEditText, 0);
    }

    /**
     * Any view in the window will do, because only its window token is used to close the keyboard.
     */
    public void hideKeyboard(View vUI) {
        InputMethodManager oInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        oInputMethodManager.hideSoftInputFromWindow(vUI.getWindowToken(), 0);
    }

    // PREPARE AND SHOW POP OVER
    public void PrepareAndShowPopOver(String strMessage, String strTitlePositiveButton, String strTitleNegativeButton, DialogInterface.OnClickListener clbkPositiveClick, DialogInterface.OnClickListener clbkNegativeClick, boolean blnCancelable, Context context){
        // The builder uses the given context rather than this activity. Nothing is shown without a
        // message and a negative-button title. When blnCancelable is true, only a negative button
        // that cancels the dialog appears, and the callbacks and positive title are ignored. When
        // it is false, the dialog can't be dismissed by back or outside taps, the positive button
        // appears only if it has a title, and the negative button runs clbkNegativeClick.
        try {

            // check if we need to show pop over
            if(TextUtils.isEmpty(strMessage) || TextUtils.isEmpty(strTitleNegativeButton))
                return;

            // if we are not displaying a canceling message then we must have a positive title and message
            if(!blnCancelable && (TextUtils.isEmpty(strTitlePositiveButton) && clbkPositiveClick != null))
                return;

            AlertDialog.Builder oAlertDialogBuilder;

            oAlertDialogBuilder = new AlertDialog.Builder(context, R.style.CustomDialogTheme3);

            // The dialog starts non-cancelable, and the cancelable branch below overrides this.
            oAlertDialogBuilder.setCancelable(false);
            oAlertDialogBuilder.setMessage(strMessage);

            if(blnCancelable){
                oAlertDialogBuilder.setCancelable(true);
                oAlertDialogBuilder.setNegativeButton(strTitleNegativeButton, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
            }else{
                if(!TextUtils.isEmpty(strTitlePositiveButton))
                    oAlertDialogBuilder.setPositiveButton(strTitlePositiveButton, clbkPositiveClick);

                oAlertDialogBuilder.setNegativeButton(strTitleNegativeButton, clbkNegativeClick);
            }
            oAlertDialogBuilder.create()
                    .show();

        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics( TAG, "PrepareAndShowPopOver Exception - ", this, e);
        }
    }
    /**
     * Maps a permission name to the text shown when it was refused; any other permission gives an
     * empty string. The name must not be null, because equals is called on it. POST_NOTIFICATIONS
     * is matched only on Android 13 or later; for example, CAMERA gives "Please Grant Camera
     * Access".
     */
    public String GetPermissionErrorMessage(String lstrPermissionName){

        String lstrPermissionErrorMessage = "";

        if(lstrPermissionName.equals(Manifest.permission.ACCESS_FINE_LOCATION)){
            lstrPermissionErrorMessage = "Please Grant Location Permission";
        }else if(lstrPermissionName.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)){
            lstrPermissionErrorMessage = "Please Grant Background Location Permission";
        }else if(lstrPermissionName.equals(Manifest.permission.CAMERA)){
            lstrPermissionErrorMessage = "Please Grant Camera Access";
        }else if(lstrPermissionName.equals(Manifest.permission.CALL_PHONE)) {
            lstrPermissionErrorMessage = "Please Grant Call Access";
        }else if(lstrPermissionName.equals(Manifest.permission.READ_CONTACTS)) {
            lstrPermissionErrorMessage = "Please Grant Contacts Access";
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            if(lstrPermissionName.equals(Manifest.permission.POST_NOTIFICATIONS)){
                lstrPermissionErrorMessage = "Please Grant PUSH Notification Access";
            }
        }

        return lstrPermissionErrorMessage;

    }

    /**
     * Opens the system app-details screen for the package named in the URI, where the user can
     * grant refused permissions by hand.
     */
    public void ShowAppSettingsScreen(){

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:uk.co.ixnenex.hydraquip"));
        startActivity(intent);
    }

    // BACKGROUND WORKER ASYNCHRONOUS TASK
    // USE ATTRUBUTES TO DETERMINE TASK TO PERFORM
    private class cBackgroundWorker_AsyncTask extends AsyncTask<Integer, Void, Boolean> {

        /**
         * doInBackground stores the action id here so onPostExecute, on the main thread, reports
         * the same action; AsyncTask makes the write visible there.
         */
        private int mintAction = 0;
        @Override
        protected Boolean doInBackground(Integer... params) {

            try {

                // params[0] is the action id from StartBackgroundTask; an exception during the
                // work is logged and reported as a false result.
                mintAction = ((Integer) params[0]).intValue();

                return BackgroundTaskDoWork(mintAction);

            }catch(Exception e){
                cApplicationData.LogExceptionInGoogleAnalytics( aFrmTrackingActivity.this, TAG, "cBackgroundWorker_AsyncTask.doInBackground", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean blnResult) {

            try{
                // Runs on the main thread; the indicator is cleared before the result hook runs,
                // so the hook sees an unlocked UI.
                ShowActivityIndicatorAndLockUI(mintAction, false);
                BackgroundTaskResult(mintAction, blnResult);
            }catch(Exception e){
                cApplicationData.LogExceptionInGoogleAnalytics( aFrmTrackingActivity.this, TAG, "cBackgroundWorker_AsyncTask.onPostExecute", e);
            }
        }
    }

    //
    //SET THE BACKGROUND TASK TO RUN
    //
    protected void StartBackgroundTask(int lActionID){

        try {

            // The UI is locked before the task starts, and if the indicator hook throws, as the
            // base version does, the error is logged and the task never runs. For example,
            // StartBackgroundTask(3) calls ShowActivityIndicatorAndLockUI(3, true), runs
            // BackgroundTaskDoWork(3) off the main thread, then calls
            // ShowActivityIndicatorAndLockUI(3, false) and BackgroundTaskResult(3, result).
            ShowActivityIndicatorAndLockUI(lActionID, true);

            new cBackgroundWorker_AsyncTask().execute(new Integer[]{Integer.valueOf(lActionID)});
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics( TAG, "StartBackgroundTask", this, e);
        }
    }

    //
    //BACKGROUND TASK DO WORK
    //
    protected boolean BackgroundTaskDoWork(int lActionID){
        // Subclasses override this to do the work for the action id off the main thread; returning
        // true marks success.
        throw new UnsupportedOperationException("BackgroundTaskDoWork - Not implemented");
    }

    //
    //BACKGROUND TASK RESULT
    //
    protected void BackgroundTaskResult(int lActionID, boolean lblnSuccess){
        // Subclasses override this to react on the main thread; a false result also arrives when
        // the work threw.
        throw new UnsupportedOperationException("BackgroundTaskResult - Not implemented");
    }
    //
    // SHOW ACTIVITY INDICATOR
    //
    protected void ShowActivityIndicatorAndLockUI(int lActionID, boolean lblnShow) {
        // Called with true before the work starts and with false once it ends, each time for the
        // same action id.
        throw new UnsupportedOperationException("ShowActivityIndicatorAndLockUI - Not implemented");
    }


    /*
    * Called when an authentication failure occurs; sets the auth failure result and finishes the activity.
    */
    private void mAuthFailureExitToLoginScreen(){


        // Finishing with this result makes a parent started for result repeat the exit in its
        // onActivityResult.
        setResult(cUser.kSYNC_AUTHENTICATION_FAILURE);
        finish();
    }
    //
    // CHECK IF LOCATION SERVICE SETTINGS ALLOW FOR LOCATION TO BE REYRIEVED
    //
    private void mCheckLocationSettings(){

        // The request only describes the settings needed at high accuracy; no location updates are
        // requested here.
        LocationRequest oLocationRequest = LocationRequest.create()
            .setInterval(10 * 1000) // 10 seconds
            .setFastestInterval(30 * 1000) // 30 seconds
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest oLocationSettingRequest = new LocationSettingsRequest.Builder()
            .addLocationRequest(oLocationRequest)
            .build();

        Task<LocationSettingsResponse> oSettingsResponseTask = LocationServices.getSettingsClient(this).checkLocationSettings(oLocationSettingRequest);

        // Listeners bound to this activity are removed when it stops, so a late answer does not
        // reach a stopped screen; success needs no action.
        oSettingsResponseTask.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {

            @Override
            public void onSuccess(@NonNull LocationSettingsResponse locationSettingsResponse) {

            }
        });

        oSettingsResponseTask.addOnFailureListener(this, new OnFailureListener() {

            @Override
            public void onFailure(@NonNull Exception e) {

                // Only a resolvable failure opens the system dialog to change settings, and its
                // outcome returns to onActivityResult with kREQUEST_CHECK_SETTINGS; other failures
                // are dropped.
                if (e instanceof ResolvableApiException) {

                    try {

                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(aFrmTrackingActivity.this, kREQUEST_CHECK_SETTINGS);

                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }

                }
            }
        });
    }

}
