/*
 * Application object that starts the shared application data and tracks whether any activity is
 * visible through lifecycle counters. It also posts the app's notifications and plays its sounds.
 * Notifications use fixed keys for sync, tasks and ETA, and each key sets the title, the
 * pending-intent request code and the notification id, so a later call with the same key replaces
 * the earlier notification. Notifications go to the default channel, created on first use; the
 * service channel is created only when its helper is called. Each sound plays through a
 * MediaPlayer that releases itself when playback completes.
 */
package uk.co.ixnenex.hydraquip;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cMyBroadcastReceiver;

import java.io.IOException;

public class cMyApp extends Application
        implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "cMyApp";
    public static final int kNOTIFCATION_KEY_SYNC = 1;
    public static final int kNOTIFCATION_KEY_TASKS = 2;
    public static final int kNOTIFCATION_KEY_ETA = 3;
    /**
     * Reset to false each time the process starts.
     */
    public boolean IsEngineerAlertShown;

    /**
     * Counts onActivityStarted calls for the life of the process; compared with stopped, it tells
     * whether any activity is visible.
     */
    private int started;

    //A counter for activities that were stopped.
    private  int stopped;

    @Override
    public void onCreate() {

        super.onCreate();

        IsEngineerAlertShown = false;

        // The shared state holds the application context that its static helpers use.
        cApplicationData.sharedApplicationData(this);

        // handle methods for visibility of application
        registerActivityLifecycleCallbacks(this);

        // Since Android 7 the connectivity broadcast reaches only receivers registered at run time,
        // so the manifest's receiver is registered here for it too.
        registerReceiver(new cMyBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }

    @Override
    public void onLowMemory(){
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {

        super.onTerminate();
    }

    /**
     * Visible while more activities have started than stopped. For example, A starts (1,0), A
     * opens B so B starts (2,0) before A stops (2,1), and 2 > 1 stays true through the switch;
     * pressing home then stops B (2,2), giving false.
     */
    public boolean isApplicationVisible() {
        return started > stopped;

    }

    /**
     * Any negative message key means no message: the text passed on stays null, and neither ticker
     * nor content text is set.
     */
    public void Notification(int lNotificationKey, int lMax, int lProgress, boolean lblnIndeterminate, int lMessageResourceKey, int lIconResourceKey) {

        String lstrMsg = null;

        if(lMessageResourceKey > -1){
            lstrMsg = getString(lMessageResourceKey);
        }

        Notification(lNotificationKey, lMax, lProgress, lblnIndeterminate, lstrMsg, lIconResourceKey);
    }

    // CONTENT TEXT AND TICKER MAY BE NULL
    public void Notification(int lNotificationKey, int lMax, int lProgress, boolean lblnIndeterminate, String lstrContentText, int lIconResourceKey) {

        // This is the method by which we set up the notification.
        // We get the notification manager class so we are able to hold our notification
        // We get the notification builder class which we use to set the notification properties
        NotificationManager oNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification always opens FrmLoadingActivity, with its declared parent stack below
        // it for back navigation.
        Intent oIntent = new Intent(this, FrmLoadingActivity.class);

        // Set the Activity class that this notification should open
        TaskStackBuilder oTaskStackBuilder = TaskStackBuilder.create(this);
        oTaskStackBuilder.addParentStack(FrmLoadingActivity.class);
        oTaskStackBuilder.addNextIntent(oIntent);

        // The request code is the notification key, so each key keeps its own pending intent, and
        // FLAG_UPDATE_CURRENT refreshes it on each call.
        PendingIntent oPendingIntent = oTaskStackBuilder.getPendingIntent(lNotificationKey, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        // The channel must exist before posting; creation is skipped when it already exists.
        CreateDefaultNotificationChannel();

        // Set the notification builder properties
        NotificationCompat.Builder oNotificationBuilder = new NotificationCompat.Builder(this, getString(R.string.NOTIFICATION_DEFAULT_CHANNEL_ID));

        // An unknown key leaves the notification without a title.
        switch (lNotificationKey){

            case kNOTIFCATION_KEY_SYNC:

                oNotificationBuilder.setContentTitle(getString(R.string.notification_sync_title));

                break;

            case kNOTIFCATION_KEY_TASKS:

                oNotificationBuilder.setContentTitle(getString(R.string.notification_task_title));

                break;


            case kNOTIFCATION_KEY_ETA:

                oNotificationBuilder.setContentTitle(getString(R.string.notification_eta_title));

                break;

        }

        if(!TextUtils.isEmpty(lstrContentText)){
            oNotificationBuilder.setTicker(lstrContentText);
        }
        oNotificationBuilder.setContentIntent(oPendingIntent);

        // Make the eta be cancelable and sync not cancelable
        if(lNotificationKey == kNOTIFCATION_KEY_ETA) {
            oNotificationBuilder.setOngoing(false);
        }else{
            oNotificationBuilder.setOngoing(true);
        }

        // Without a notification manager, nothing is posted.
        if(oNotificationManager != null) {
            // An indeterminate bar ignores max and progress; otherwise, for example, max 10 and
            // progress 4 show a bar 40 percent full.
            if (lblnIndeterminate) {
                oNotificationBuilder.setProgress(0, 0, lblnIndeterminate);
            } else {
                oNotificationBuilder.setProgress(lMax, lProgress, lblnIndeterminate);
            }
            if (!TextUtils.isEmpty(lstrContentText)) {
                oNotificationBuilder.setContentText(lstrContentText);
            }
            // -1 means no small icon is set.
            if (lIconResourceKey != -1) {
                oNotificationBuilder.setSmallIcon(lIconResourceKey);
            }
            oNotificationManager.notify(lNotificationKey, oNotificationBuilder.build()); // send the notification
        }
    }

    public  void CreateDefaultNotificationChannel(){

        CreateNotificationChannel(getString(R.string.NOTIFICATION_DEFAULT_CHANNEL_ID), getString(R.string.NOTIFICATION_DEFAULT_CHANNEL_NAME), getString(R.string.NOTIFICATION_DEFAULT_CHANNEL_DESC), NotificationManager.IMPORTANCE_DEFAULT, false);

    }

    public  void CreateServiceNotificationChannel(){

        CreateNotificationChannel(getString(R.string.NOTIFICATION_SERVICE_CHANNEL_ID), getString(R.string.NOTIFICATION_SERVICE_CHANNEL_NAME), getString(R.string.NOTIFICATION_SERVICE_CHANNEL_DESC), NotificationManager.IMPORTANCE_DEFAULT, false);

    }

    /**
     * Nothing is built when the id already exists, so changed resource values never reach an
     * existing channel. When blnVibrate is false, lights, vibration and sound are all off, and
     * both public helpers pass false.
     */
    private void CreateNotificationChannel(String lstrChannelId, CharSequence lstrChannelName, String lstrChannelDescription, int lintImportance, boolean blnVibrate){

        NotificationManager oNotificationManager;

        oNotificationManager = getSystemService(NotificationManager.class);
        if(oNotificationManager != null) {
            if(oNotificationManager.getNotificationChannel(lstrChannelId) == null) {
                NotificationChannel oNotificationChannel = new NotificationChannel(lstrChannelId, lstrChannelName, lintImportance);
                oNotificationChannel.setDescription(lstrChannelDescription);
                oNotificationChannel.enableLights(blnVibrate);
                oNotificationChannel.enableVibration(blnVibrate);

                if (blnVibrate == false) {
                    oNotificationChannel.setSound(null, null);
                }

                oNotificationManager.createNotificationChannel(oNotificationChannel);
            }
        }
    }

    /**
     * Removes the notification posted with that key, such as the tasks notification cleared by the
     * accept-job dialog.
     */
    public void HideNotification(int lintNotificationKey) {

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(lintNotificationKey);
    }

    public void HideAllNotifications(){
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * Plays the device's default notification sound on the notification stream; set-up errors are
     * printed and the sound is skipped.
     */
    public void PlaySound() {

        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        try {
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(this, notification);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Plays the bundled complete sound when true and the failed sound otherwise; the player
     * releases itself when playback completes.
     */
    public void PlayJobAlert(boolean lblnComplete)  {

        try {

            MediaPlayer oMediaPlayer;
            int lintAudioResourceId;

            if(lblnComplete)
                lintAudioResourceId = R.raw.complete;
            else
                lintAudioResourceId = R.raw.failed;

            oMediaPlayer = MediaPlayer.create(this, lintAudioResourceId);
            oMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });

            oMediaPlayer.start();


        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    // DELEGATES METHODS
    // FOR APPLICATION VISIBLE

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    /**
     * Paired with onActivityStopped; only these two callbacks feed isApplicationVisible.
     */
    @Override
    public void onActivityStarted(Activity activity) {

        started++;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

        stopped++;

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
