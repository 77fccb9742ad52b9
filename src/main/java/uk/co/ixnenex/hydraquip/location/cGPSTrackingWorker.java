/*
 * Makes one background location report per run and keeps the wake-up alarm cycle going from its
 * finally block. When the app is hidden and a user is logged in with location permission, it asks
 * the fused provider for a current fix, falls back to the last known fix, and posts the fix
 * through cDeviceLocation. Each outcome updates the app notification and becomes success, retry or
 * failure. The missing-permission and rejected-authentication paths set a flag that makes the
 * finally block cancel the alarm instead of restarting it.
 */
package uk.co.ixnenex.hydraquip.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import java.util.Date;

import uk.co.ixnenex.hydraquip.cMyApp;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.syncadapter.cAccountAuthenticator;
import uk.co.ixnenex.hydraquip.syncadapter.cSyncAdapter;
import uk.co.ixnenex.hydraquip.webservice.cDeviceLocation;

public class cGPSTrackingWorker extends Worker {

    private static final String TAG = "cGPSTrackingWorker";

    public cGPSTrackingWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context oContext = getApplicationContext();
        cMyApp moApp = ((cMyApp) oContext);
        // Set only on the paths that stop tracking; finally reads it to choose between cancelling
        // and restarting the wake-up alarm.
        boolean mblnCancelAlarm = false;
        try
        {
            //No background tracking while the app is on screen
            if (moApp.isApplicationVisible())
            {
                // Returns without reporting, but finally still restarts the alarm, so checks go on
                // while the app is shown.
                moApp.HideAllNotifications();
                return Result.success();
            }

            moApp.Notification(1, 0, 0, false, "GPS Detection in Progress", android.R.drawable.stat_sys_upload);

            // Logged in means a positive user id and a non-empty auth key, the same test the
            // accept-job worker uses.
            boolean mblnLoggedIn = cUser.getUSID(oContext) > 0 && !TextUtils.isEmpty(cUser.getAuthKey(oContext));

            //See if there are any new or previously accepted, in progress jobs.
            if (mblnLoggedIn)
            {
                cApplicationData oApplicationData = cApplicationData.sharedApplicationData(oContext);
                // This request is made before the permission checks, so it happens even when
                // location access is missing.
                oApplicationData.EnqueueAcceptJobAlertWorker(oContext);
            }

            if(mblnLoggedIn && (ActivityCompat.checkSelfPermission(oContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            || ActivityCompat.checkSelfPermission(oContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

                // From Android 10 (Q), background location is a separate permission; without it
                // the worker fails and the alarm is cancelled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ActivityCompat.checkSelfPermission(oContext, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    moApp.HideAllNotifications();
                    mblnCancelAlarm = true;
                    moApp.Notification(1, 0, 0, false, "Please grant Background Location Access", android.R.drawable.stat_notify_error);
                    return Result.failure();

                } else {
                    //Try the current location first, fall back to the last known one
                    FusedLocationProviderClient mlocationClient = LocationServices.getFusedLocationProviderClient(oContext);
                    // Tasks.await blocks this worker's background thread until the request
                    // completes; no cancellation token is given, and getCurrentLocation can yield
                    // null when no fix is found.
                    Location oBestLocation = Tasks.await(mlocationClient.getCurrentLocation(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, null));

                    if (oBestLocation == null) {
                        oBestLocation = Tasks.await(mlocationClient.getLastLocation());
                    }

                    if (oBestLocation != null) {
                        cDeviceLocation oDeviceLocation = new cDeviceLocation();
                        // The longitude is passed before the latitude; a false result falls
                        // through to the auth check and then to retry.
                        if (oDeviceLocation.Send(oBestLocation.getLongitude(), oBestLocation.getLatitude(), oContext)) {
                            Date oTime = new Date();
                            // The message shows the fix's own timestamp, so a last-known fallback
                            // can show a time older than this run.
                            oTime.setTime(oBestLocation.getTime());
                            moApp.Notification(1, 0, 0, false, "Location update at : " + oTime.toString(), android.R.drawable.stat_sys_upload_done);
                            return Result.success();
                        } else {
                            // Only an auth rejection stops tracking for good: sync stops, the
                            // account is logged out, and the alarm is marked for cancelling.
                            if (oDeviceLocation.NeedToInvalidateAuth()) {
                                //Stop sync
                                cSyncAdapter.stop();
                                cAccountAuthenticator.LogoutDisableSync(getApplicationContext());
                                moApp.HideAllNotifications();
                                mblnCancelAlarm =true;
                                moApp.Notification(1, 0, 0, false, "Worker Authentication Failure", android.R.drawable.stat_notify_error);
                                return Result.failure();
                            }
                        }
                    }

                    // Reached when there was no fix, or when the send failed for a reason other
                    // than auth; WorkManager runs the worker again after its backoff.
                    moApp.Notification(1, 0, 0, false, "Location update retry", android.R.drawable.stat_notify_error);
                    return Result.retry();

                }
            } else {
                // Either no user is logged in or neither fine nor coarse permission is held; both
                // cases fail and cancel the alarm.
                moApp.HideAllNotifications();
                mblnCancelAlarm = true;
                moApp.Notification(1, 0, 0, false, "Please grant Location Access", android.R.drawable.stat_notify_error);
                return Result.failure();
            }

        } catch (Exception oEx) {
            // Any thrown exception, including one from Tasks.await, is logged and ends as failure;
            // unless the flag was already set, the alarm is still restarted.
            cApplicationData.LogExceptionInGoogleAnalytics("cGPSTrackingWorker", "doWork", getApplicationContext(), oEx);
            moApp.Notification(1, 0, 0, false, "Location update ended unexpectedly", android.R.drawable.stat_notify_error);
            return Result.failure();

        } finally {
            //Cancel the wake worker.
            WorkManager.getInstance(oContext).cancelWorkById(getId());

            // The alarm step has its own try so that an error here is logged and does not replace
            // the result already being returned.
            try
            {
                //Restart or cancel the alarm that wakes the device to launch this worker again.
                cApplicationData oAppData = cApplicationData.sharedApplicationData(oContext);
                if (mblnCancelAlarm)
                {
                    oAppData.CancelAlarmManagerToWakeDevice(oContext);
                }
                else
                {
                    // Restarting with the current time keeps the cycle of alarm, receiver and
                    // worker running after success, retry and unexpected errors.
                    oAppData.StartAlarmManagerToWakeDevice(new Date(), oContext);
                }
            }
            catch (Exception oEx)
            {
                cApplicationData.LogExceptionInGoogleAnalytics("cGPSTrackingWorker", "doWork", getApplicationContext(), oEx);
            }

        }
    }
}
