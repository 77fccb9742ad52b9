/*
 * Checks the local job table for jobs in one of three statuses and alerts a logged-in user. It
 * allows at most one alert per minute, using the alert time kept by cApplicationData. If the app
 * is visible it shows the accept-jobs dialog, otherwise it posts a notification and plays a sound,
 * and then it records the alert time. With no user, or no matching job, it cancels its own work by
 * id. Exceptions are logged and return retry, so WorkManager runs it again after its backoff.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Date;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.cAcceptJobAlertDialogActivity;
import uk.co.ixnenex.hydraquip.cMyApp;
import uk.co.ixnenex.hydraquip.database.extended.cJobItem;

public class cAcceptJobAlertWorker extends Worker {

    private static final String TAG = "AcceptJobAlertWorker";

    public cAcceptJobAlertWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context oContext = getApplicationContext();
        try
        {
            //See if there are any new or previously accepted, in progress jobs.
            if (cUser.getUSID(oContext) > 0 && !TextUtils.isEmpty(cUser.getAuthKey(oContext)))
            {
                cApplicationData oApplicationData = cApplicationData.sharedApplicationData(oContext);

                //Skip if an alert was raised less than a minute ago
                Date oLatestTime = oApplicationData.getAcceptJobAlertTime(oContext);
                if (oLatestTime != null)
                {
                    Date oCurrentTime = new Date();

                    //Elapsed time in milliseconds
                    long lngTotalMilliseconds =  oCurrentTime.getTime() - oLatestTime.getTime();
                    if (lngTotalMilliseconds < 60 * 1000L)
                    {
                        return Result.success();
                    }

                }

                boolean mblnIsNewJob = false;

                // A count query returns a single row whose first column is the number of matching
                // jobs.
                String[] marrProjection = {"count(*) AS count"};
                final String kSELECTION = "JO_Status IN (?,?,?)";
                String[] mastrSelectionArgs = {
                        eJobStatusTypeEnumerator.ESTIMATE_NEW_JOB.getEnumID(),
                        eJobStatusTypeEnumerator.OPEN_ASSIGNED.getEnumID(),
                        eJobStatusTypeEnumerator.AWAITING_COLLECT_AWAITING_DISPATCH.getEnumID()

                };

                Cursor oCursor = null;

                try
                {
                    // This runs on the worker's background thread, so the blocking provider query
                    // does not hold up the UI.
                    oCursor = oContext.getContentResolver().query(cJobItem.kCONTENT_URI, marrProjection, kSELECTION, mastrSelectionArgs, null);

                    if(oCursor != null && oCursor.getCount() > 0)
                    {
                        oCursor.moveToFirst();
                        if(oCursor.getInt(0) > 0) mblnIsNewJob = true;
                    }
                }
                finally
                {
                    // Closed in finally so the cursor is released even if reading it throws.
                    if(oCursor != null) oCursor.close();
                }

                if (mblnIsNewJob)
                {
                    //Start alert
                    //Start notification
                    cMyApp oApp = (cMyApp) oContext;

                    if(oApp.isApplicationVisible())
                    {
                        //Display the accept jobs dialog activity
                        Intent oPopupIntent = new Intent(oContext, cAcceptJobAlertDialogActivity.class);
                        oPopupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // NEW_TASK is needed because the application context is not an activity.
                        oContext.startActivity(oPopupIntent);
                    }
                    else
                    {
                        oApp.Notification(cMyApp.kNOTIFCATION_KEY_TASKS, 0, 0, false, oContext.getString(R.string.notification_sync_accept_new_jobs), android.R.drawable.stat_sys_warning);
                        oApp.PlayJobAlert(false);
                    }

                    //Save the time of this alarm
                    oApplicationData.setAcceptJobAlertTime(oContext, new Date());

                }
                else
                {
                    // Cancelling its own id stops any further runs scheduled under that id.
                    WorkManager.getInstance(oContext).cancelWorkById(getId());
                }
            }
            else
            {
                //No logged in user, stop this worker
                WorkManager.getInstance(oContext).cancelWorkById(getId());
            }


            // Both the alerting path and the self-cancelling paths report success.
            return Result.success();
        }

        catch (Exception oEx)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "cAcceptJobAlertWorker.doWork", getApplicationContext(), oEx);
            return Result.retry();
        }
    }
}
