package uk.co.ixnenex.hydraquip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import stubs.cAppStartHost;
import stubs.cFusedLocationStandIn;
import stubs.cStubServer;
import uk.co.ixnenex.hydraquip.location.GPSStatusService;
import uk.co.ixnenex.hydraquip.location.cGPSTrackingWakeUpAlarmReceiver;

/**
 * REP01, with location access and a job in transit, is logged in from the launcher: the sync
 * raises the alert for the jobs waiting to be accepted and starts the tracking service, which runs
 * in the foreground and sends the device's location; with the app closed, the wake-up alarm that
 * the sync armed sends it again through the GPS tracking worker. One test: WorkManager and the
 * app's statics live for the whole class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = cFusedLocationStandIn.class)
public class cGPSTrackingTest
{
    private cStubServer moServer;
    private Application moApp;
    private cAppStartHost moHost;

    @Before
    public void setUp() throws Exception
    {
        moServer = new cStubServer();
        moServer.start();
        moApp = RuntimeEnvironment.getApplication();
        // as on a device, the app's process takes its package's name: WorkManager then runs work in it
        moApp.getApplicationInfo().processName = moApp.getPackageName();
        // Both permissions are granted before the login, so the tracking that the sync starts has
        // location access, also once the app is closed.
        shadowOf(moApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // REP01's job in transit is added before the login, so the login's first sync already
        // brings it down.
        moServer.addJob("{\"Number\": \"SJ100110\", \"rep\": \"REP01\", \"cuid\": 501, \"JTID\": 10, \"Status\": \"T\", \"Title\": \"Split hose\", \"compdate\": 0}");
        moHost = FrmJobDetailsActivityTest.LaunchLoggedIn(moApp);
    }

    @After
    public void tearDown()
    {
        moHost.Close();
        moServer.stop();
    }

    @Test
    public void afterLoginTheLocationReachesTheServerAndNewJobsRaiseTheAlert() throws Exception
    {
        // new jobs (SJ100101, SQ100107, HM100106) wait to be accepted: the alert opens over the home screen
        cAppStartHost.WaitFor(() -> mTop() instanceof cAcceptJobAlertDialogActivity);
        assertEquals(moApp.getString(R.string.notification_sync_accept_new_jobs), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertTrue(moHost.FollowResults() instanceof FrmMainActivity);

        // the sync started the tracking service, as the system does it runs in the foreground
        Intent oStarted = shadowOf(moApp).getNextStartedService();
        // The first service the app started must be the tracking service; any other started ahead
        // of it fails this check.
        assertEquals(GPSStatusService.class.getName(), oStarted.getComponent().getClassName());
        // The service is built from the intent that the sync sent and started as the system does,
        // with flags 0 and start ID 1.
        ServiceController<GPSStatusService> oService = Robolectric.buildService(GPSStatusService.class, oStarted).create().startCommand(0, 1);
        Notification oNotification = shadowOf(oService.get()).getLastForegroundNotification();
        assertEquals("GPS Tracking in Progress", shadowOf(oNotification).getContentText().toString());
        // The service must keep running after its start, or nothing would send the fix below.
        assertFalse(shadowOf(oService.get()).isStoppedBySelf());

        // a fix reaches the server
        Location oFix = new Location(LocationManager.GPS_PROVIDER);
        oFix.setLatitude(53.79);
        oFix.setLongitude(-1.55);
        oFix.setTime(System.currentTimeMillis());
        shadowOf(moApp.getSystemService(LocationManager.class)).simulateLocation(oFix);
        // Sending is asynchronous, so the test waits for exactly one location before reading it.
        cAppStartHost.WaitFor(() -> moServer.locations("REP01").size() == 1);
        assertEquals("53.79,-1.55", moServer.locations("REP01").get(0));

        // the app closed, the wake-up alarm runs the tracking worker, which sends the location again
        moHost.Close();
        AlarmManager oAlarms = moApp.getSystemService(AlarmManager.class);
        // Only the alarm whose pending intent targets the wake-up receiver is fired, and alarms
        // without an operation are skipped. If the sync armed none, get() throws and the test
        // fails.
        shadowOf(oAlarms).fireAlarm(shadowOf(oAlarms).getScheduledAlarms().stream().filter(oAlarm -> oAlarm.operation != null
                && new ComponentName(moApp, cGPSTrackingWakeUpAlarmReceiver.class).equals(shadowOf(oAlarm.operation).getSavedIntent().getComponent())).findFirst().get());
        NotificationManager oNotifications = moApp.getSystemService(NotificationManager.class);
        // The sync notification's text starting with "Location update at" marks the worker's send
        // as done.
        cAppStartHost.WaitFor(() -> shadowOf(oNotifications).getNotification(cMyApp.kNOTIFCATION_KEY_SYNC) != null
                && shadowOf(shadowOf(oNotifications).getNotification(cMyApp.kNOTIFCATION_KEY_SYNC)).getContentText().toString().startsWith("Location update at"));
        // No new fix was simulated, so the second send repeats the first one's coordinates.
        assertEquals(Arrays.asList("53.79,-1.55", "53.79,-1.55"), moServer.locations("REP01"));
    }

    /**
     * Rethrows FollowResults' checked exception as an AssertionError, so the call fits in a
     * WaitFor condition and a failure there fails the test.
     */
    private Activity mTop()
    {
        try
        {
            return moHost.FollowResults();
        } catch (Exception ex)
        {
            throw new AssertionError(ex);
        }
    }
}
