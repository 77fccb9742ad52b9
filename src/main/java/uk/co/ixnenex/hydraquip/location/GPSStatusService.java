/*
 * Runs a foreground location service whose start requests either begin a periodic high-accuracy
 * location request or end the service. onStartCommand enters the foreground, withdraws any earlier
 * request, then reads the shared in-transit flag and tracking interval from cApplicationData. Each
 * fix reaches the callback on the main looper, which stores the coordinates in cApplicationData
 * and passes the send to one background thread. onDestroy withdraws the request and shuts that
 * thread down.
 */
package uk.co.ixnenex.hydraquip.location;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.cMyApp;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.syncadapter.cAccountAuthenticator;
import uk.co.ixnenex.hydraquip.syncadapter.cSyncAdapter;
import uk.co.ixnenex.hydraquip.webservice.cDeviceLocation;

/**
 * Foreground location tracking, started while the app is on screen (after login and after each
 * job-list sync). Every start re-reads the in-transit flag: in transit, a fix is taken and sent
 * (StoreGPSCoords) every GPS tracking interval; otherwise tracking stops and the service ends.
 * A rejected login stops the sync and disables it, like cGPSTrackingWorker.
 */
public class GPSStatusService extends Service {

    private static final String TAG = "GPSStatusService";

    // cMyApp uses the keys 1 to 3
    private static final int kNOTIFICATION_KEY_GPS = 4;

    private FusedLocationProviderClient moLocationClient;
    /**
     * A single thread, so sends run one at a time in fix order, away from the main looper that
     * delivers the fixes.
     */
    private final ExecutorService moExecutor = Executors.newSingleThreadExecutor();

    /**
     * The same instance is used for every request and removal, which is how removeLocationUpdates
     * finds the request to cancel.
     */
    private final LocationCallback moLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(@NonNull LocationResult loLocationResult) {
            // Only the newest fix in a result is sent; a result without a fix is skipped.
            Location oLocation = loLocationResult.getLastLocation();

            if (oLocation != null) {
                mSendLocation(oLocation.getLongitude(), oLocation.getLatitude());
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        moLocationClient = LocationServices.getFusedLocationProviderClient(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A service started with startForegroundService must call startForeground on every start.
            mStartForeground();

            cApplicationData oApplicationData = cApplicationData.sharedApplicationData(this);

            // Cleared on every start, so a repeated start replaces the old interval instead of
            // adding a second request.
            moLocationClient.removeLocationUpdates(moLocationCallback);

            if (oApplicationData.getInTransit()) {
                // Converts minutes to milliseconds with a floor of one minute: the default 2 gives
                // 120000 ms, and a stored 0 or negative value gives 60000 ms.
                long lngIntervalMillis = Math.max(1, oApplicationData.getGPSTrackingFreqInMinutes(this)) * 60 * 1000L;

                LocationRequest oLocationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, lngIntervalMillis).build();

                moLocationClient.requestLocationUpdates(oLocationRequest, moLocationCallback, Looper.getMainLooper());
            } else {
                mStopTracking();
            }
        } catch (Exception ex) {
            // Any failure here is logged and ends the service.
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onStartCommand", this, ex);

            mStopTracking();
        }

        // If the system kills the service, it is not recreated; tracking resumes only on the next
        // start call.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            // Stops fixes from arriving after destruction; shutdown still runs sends already
            // queued but accepts no new ones.
            moLocationClient.removeLocationUpdates(moLocationCallback);
            moExecutor.shutdown();
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onDestroy", this, ex);
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The channel is created before the notification that names it is built and posted.
     */
    private void mStartForeground() {
        ((cMyApp) getApplication()).CreateServiceNotificationChannel();

        Notification oNotification = new NotificationCompat.Builder(this, getString(R.string.NOTIFICATION_SERVICE_CHANNEL_ID))
                .setContentTitle(getString(R.string.app_name))
                .setContentText("GPS Tracking in Progress")
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setOngoing(true)
                .build();

        // The overload that takes a service type exists only from Android 10.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(kNOTIFICATION_KEY_GPS, oNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(kNOTIFICATION_KEY_GPS, oNotification);
        }
    }

    private void mStopTracking() {
        // Removes the notification along with the foreground state; stopSelf then leads to
        // onDestroy.
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    private void mSendLocation(final double ldblLongitude, final double ldblLatitude) {
        cApplicationData oApplicationData = cApplicationData.sharedApplicationData(this);
        // Stored on the main thread before the send, so the shared coordinates hold the latest fix
        // even when the send fails.
        oApplicationData.Latitude = ldblLatitude;
        oApplicationData.Longitude = ldblLongitude;

        moExecutor.execute(() -> {
            try {
                cDeviceLocation oDeviceLocation = new cDeviceLocation();

                // Only an auth rejection stops tracking; other failures wait for the next fix.
                if (!oDeviceLocation.Send(ldblLongitude, ldblLatitude, getApplicationContext()) && oDeviceLocation.NeedToInvalidateAuth()) {
                    // Runs on the executor thread; the request is withdrawn before stopping, so no
                    // further fixes queue sends.
                    cSyncAdapter.stop();
                    cAccountAuthenticator.LogoutDisableSync(getApplicationContext());

                    moLocationClient.removeLocationUpdates(moLocationCallback);
                    mStopTracking();
                }
            } catch (Exception ex) {
                // The exception is only logged; the request stays active, so the next fix sends
                // again.
                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "mSendLocation", getApplicationContext(), ex);
            }
        });
    }
}
