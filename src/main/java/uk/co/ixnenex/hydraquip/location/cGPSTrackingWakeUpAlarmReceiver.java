/*
 * Handles the wake-up alarm broadcast by passing the location work to WorkManager rather than
 * doing it inside onReceive.
 */
package uk.co.ixnenex.hydraquip.location;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

public class cGPSTrackingWakeUpAlarmReceiver extends WakefulBroadcastReceiver {

    public cGPSTrackingWakeUpAlarmReceiver() {
    }

    @Override
    public void onReceive(Context oContext, Intent oIntent)
    {
        try
        {
            // The work is unique, named after the worker class, with REPLACE, so alarms that
            // arrive close together replace a pending GPS job instead of queuing duplicates.
            WorkManager.getInstance(oContext)
                    .enqueueUniqueWork(cGPSTrackingWorker.class.getName(),
                            ExistingWorkPolicy.REPLACE,
                            new OneTimeWorkRequest.Builder(cGPSTrackingWorker.class)
                            .build());
        }
        catch (Exception oEx)
        {
            oEx.printStackTrace();
        }
    }
}
