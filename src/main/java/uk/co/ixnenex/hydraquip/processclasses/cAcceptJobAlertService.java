/*
 * Polls the local job table every five minutes while the service is alive and alerts the user when
 * any job has one of three statuses. A Handler created in onCreate posts one Runnable again and
 * again. Each run starts an AsyncTask that counts matching rows off the main thread. onPostExecute
 * then opens the accept-jobs dialog if the app is visible, or posts a notification and plays a
 * sound if it is not. onDestroy removes the pending Runnable so polling ends with the service.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.cAcceptJobAlertDialogActivity;
import uk.co.ixnenex.hydraquip.cMyApp;
import uk.co.ixnenex.hydraquip.database.extended.cJobItem;

public class cAcceptJobAlertService extends Service {

	private static final String TAG = "cAccptJobAlrtSrvce";
	private Handler moHandler;
	private Runnable moCheckJobStatus;
	
	/**
	 * The delay is in milliseconds and is always recomputed as 5 × 60000 = 300000.
	 */
	private long mlngTimeDelay = 0;
	private static final long ONE_MINUTE = 1000 * 60;
	private static final int kALERT_FREQUENCY = 5;	//in minutes
	
	/**
	 * Static, so all instances share it; while it is true, CheckJobStatus starts no new task.
	 */
	private static boolean mblnIsSending = false;
	
	public cAcceptJobAlertService() {
		super();

		// Built once in the constructor so that the same Runnable instance can be both posted and
		// removed.
		moCheckJobStatus = new Runnable() {
	        public void run()
	        {
	        	CheckJobStatus();
	        }
		};
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		
		if(moHandler == null)
		{
			// Handler() binds to the looper of the calling thread, here the service's main thread,
			// so CheckJobStatus and the dialog or notification work run there.
			moHandler = new Handler();
			// The first check comes a full five minutes after creation, not at start.
			mlngTimeDelay = (kALERT_FREQUENCY * ONE_MINUTE);
			moHandler.postDelayed(moCheckJobStatus, mlngTimeDelay);
		}
	}

	@Override
	public void onDestroy()
	{
		if(moHandler != null)
		{
			// Without this removal the Runnable would keep posting itself after the service is
			// destroyed.
			moHandler.removeCallbacks(moCheckJobStatus);
			moHandler = null;
		}
		
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return super.onStartCommand(intent, flags, startId);
	}

	protected void CheckJobStatus()
	{
		if(!mblnIsSending) new cBackgroundWorker_AsyncTask().execute(this.getApplicationContext());
		
		// Removing before posting keeps at most one pending check in the queue.
		moHandler.removeCallbacks(moCheckJobStatus);
		mlngTimeDelay = (kALERT_FREQUENCY * ONE_MINUTE);
		moHandler.postDelayed(moCheckJobStatus, mlngTimeDelay);
	}

	
	private class cBackgroundWorker_AsyncTask extends AsyncTask<Context,Void,Boolean>
	{
        @Override
	    protected Boolean doInBackground(Context... arg0)
	    {
	        //Returns true if any job has a status that needs an alert
	    	boolean blnIsNewJob = false;
                
	        try
	        {
	            // The passed context is used only for logging; the query goes through the
	            // service's own content resolver.
	            if(arg0 != null && arg0.length != 0 && arg0[0] != null)
	            {
	            	mblnIsSending = true;
	                
					// A count query returns a single row, so only the first column of the first
					// row is read.
					String[] marrProjection = {"count(*) AS count"};
	                final String kSELECTION = "JO_Status IN (?,?,?)";
	            	String[] mastrSelectionArgs =
					{
						eJobStatusTypeEnumerator.ESTIMATE_NEW_JOB.getEnumID(),
						eJobStatusTypeEnumerator.OPEN_ASSIGNED.getEnumID(),
						eJobStatusTypeEnumerator.AWAITING_COLLECT_AWAITING_DISPATCH.getEnumID()
						
					};
	            	
	                Cursor oCursor = null;
	                
	                try
	                {
	                	oCursor = getContentResolver().query(cJobItem.kCONTENT_URI, marrProjection, kSELECTION, mastrSelectionArgs, null);
	                    
	                	if(oCursor != null && oCursor.getCount() > 0)
	                    {
	                        oCursor.moveToFirst();
	                        if(oCursor.getInt(0) > 0) blnIsNewJob = true;
	                    }
	                }
	                finally
	                {
	                    // Closed in finally so the cursor is released even if reading it throws.
	                    if(oCursor != null) oCursor.close();
	                }
	            }
	        }
	        catch(Exception oEx)
	        {
				mblnIsSending = false;
	            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "cBackgroundWorker_AsyncTask.doInBackground", arg0[0], oEx);
	        }
	        finally
	        {
	        	mblnIsSending = false;
	        }
	        
	        return blnIsNewJob;
	    }
	    
	    @Override
	    protected void onPostExecute(Boolean result)
	    {
	    	try
	    	{
	    		super.onPostExecute(result);
	    		
	    		// True only when the count was above zero.
	    		if(result)
	    		{
	    			//Start notification
	    	        cMyApp oApp = (cMyApp) getApplicationContext();
	    	        
	    			if(oApp.isApplicationVisible())
	    			{
	    				//Display the accept jobs dialog activity
						Intent oPopupIntent = new Intent(cAcceptJobAlertService.this, cAcceptJobAlertDialogActivity.class);
						// NEW_TASK is required to start an activity from a non-activity context
						// such as a service.
						oPopupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(oPopupIntent);
	    			}
	    			else
	    			{
	    		        oApp.Notification(cMyApp.kNOTIFCATION_KEY_TASKS, 0, 0, false, getString(R.string.notification_sync_accept_new_jobs), android.R.drawable.stat_sys_warning);
	    				oApp.PlayJobAlert(false);
	    			}
	    		}
	    	}
	    	catch(Exception oEx)
	        {
	            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "cBackgroundWorker_AsyncTask.onPostExecute", cAcceptJobAlertService.this, oEx);
	        }
	    }
	}
}
