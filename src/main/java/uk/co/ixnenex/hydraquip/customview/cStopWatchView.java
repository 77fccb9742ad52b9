/*
 * Shows a once-per-second countdown or elapsed-time display for a job, driven by a millisecond
 * timestamp that is set as the view's text. setText treats digits-only text as that timestamp,
 * formats its distance from server time through GetTimeOutText, and starts the repeating
 * oNewJobTimer runnable on mTimeoutHandler. Any setText call cancels the pending tick, and the
 * runnable reposts itself after setting its own text. Detaching from the window pauses the loop
 * and reattaching resumes it. setJobNumber and setIsJobDuration decide what happens once the
 * timestamp has passed, and mUpdateJobStatus separately marks the job rejected on a background
 * thread, caching the server call when it cannot be sent.
 */
package uk.co.ixnenex.hydraquip.customview;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

import uk.co.ixnenex.hydraquip.database.extended.cCacheActionItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eCachedActionTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eCachedResourceTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eJobStatusTypeEnumerator;
import uk.co.ixnenex.hydraquip.webservice.cAcceptServiceJob;
import uk.co.ixnenex.hydraquip.webservice.cServerTime;
import uk.co.ixnenex.sdk.cHTTPHelper;

public class cStopWatchView extends TextView{
	/**
	 * Used to load the job when the application data has no current job, and as the job that
	 * mUpdateJobStatus rejects.
	 */
	private String mstrJobNumber;
	/**
	 * Epoch milliseconds parsed from the last digits-only text; the runnable counts toward this
	 * value.
	 */
	private Long mlngTimeOut;
	/**
	 * When false, reaching the timestamp always shows Overdue, whatever the job status.
	 */
	private boolean mIsJobDuration;
	private final static String TAG = "cStopWatchView";
	
	
	
	private Runnable oNewJobTimer = new Runnable() {
	            @Override
	            public void run() {
	            	try{
	            		Calendar currentTime = Calendar.getInstance();
	            		currentTime.setTime(cServerTime.Now(getContext()));
	            		
	            		Calendar alertTime = Calendar.getInstance();
	            		alertTime.setTimeInMillis(mlngTimeOut);
	            		
	            		// Before the timestamp, the remaining time is shown (90 s left gives
	            		// 00:01.30) and another tick is scheduled one second later.
	            		if(alertTime.after(currentTime))
	            		{
	            			long difference = alertTime.getTimeInMillis() - currentTime.getTimeInMillis();
		                    
		                    // setText must run before postDelayed, because setText removes pending
		                    // oNewJobTimer callbacks and would cancel a tick posted first.
		                    setText(GetTimeOutText(difference));
		                    mTimeoutHandler.postDelayed(oNewJobTimer, 1000);
	            		}
	            		else
	            		{


	            			cJobItem oJob = cApplicationData.sharedApplicationData(getContext()).getCurrentJob();
							if(oJob == null && !TextUtils.isEmpty(mstrJobNumber))
							{
								oJob = new cJobItem();
								oJob.LoadFromDatabase(mstrJobNumber,getContext().getContentResolver());
							}

	            			// Once the timestamp has passed, a job with no record, or a job in one
	            			// of these three statuses, stops the loop on Overdue with clicks
	            			// disabled.
	            			if(oJob == null || (oJob.getStatus() == eJobStatusTypeEnumerator.ESTIMATE_NEW_JOB || oJob.getStatus() == eJobStatusTypeEnumerator.AWAITING_COLLECT_AWAITING_DISPATCH || oJob.getStatus() == eJobStatusTypeEnumerator.OPEN_ASSIGNED) || !mIsJobDuration)
	            			{
	            				mTimeoutHandler.removeCallbacks(oNewJobTimer);
		            			setText("Overdue");
		            			setOnClickListener(null);
	            			}
	            			else
	            			{
	            				long difference;
	            				
	            				// An active job counts up from the timestamp. Any other status
	            				// shows its fixed Duration in minutes, so 90 gives 5400000 ms,
	            				// shown as 01:30.00.
	            				if(oJob.getStatus() == eJobStatusTypeEnumerator.APP_ACTIVE)
	            				{
	            					difference = currentTime.getTimeInMillis() - alertTime.getTimeInMillis();
	            				}
	            				else
	            				{
	            					difference = oJob.Duration * 60000;
	            				}
	            				
	            				setText(GetTimeOutText(difference));
			                    mTimeoutHandler.postDelayed(oNewJobTimer, 1000);
	            			}
	            		}
	            	}
	            	catch(Exception oErr)
	        		{
	            		cApplicationData.LogExceptionInGoogleAnalytics(TAG, "oNewJobTimer",getContext(), oErr);
	        		}
	            }
	        };
	private Handler mTimeoutHandler = new Handler();

	public cStopWatchView(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);
	}

	public cStopWatchView(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	public cStopWatchView(Context context) {

		super(context);
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		
		//We need to stop the handler
		if(mTimeoutHandler != null)
		{
			// This is reached only when the handler exists, because TextView's constructor can
			// call setText before field initialisers run, leaving the handler null.
			mTimeoutHandler.removeCallbacks(oNewJobTimer);
		}
		
		// Formatted text contains ':' and '.', so the nested setText calls below end here instead
		// of recursing.
		if(!TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text)){
			try{
				mlngTimeOut = Long.parseLong((String) text);
				
				// Zero is ignored. On either side of the timestamp the absolute gap is shown, and
				// the runnable then decides between countdown, elapsed time and Overdue.
				if(mlngTimeOut > 0)
				{
					Calendar currentTime = Calendar.getInstance();
		    		currentTime.setTime(cServerTime.Now(getContext()));
		    		
		    		Calendar alertTime = Calendar.getInstance();
		    		alertTime.setTimeInMillis(mlngTimeOut);
					
					if(alertTime.after(currentTime))
					{
						setText(GetTimeOutText(alertTime.getTimeInMillis() - currentTime.getTimeInMillis()));
					}
					else
					{
						setText(GetTimeOutText(currentTime.getTimeInMillis() - alertTime.getTimeInMillis()));
					}
						mStartTimeoutHandler();
					}
			}
			catch(Exception err)
			{
				cApplicationData.LogExceptionInGoogleAnalytics(getContext(), TAG, "setText",err);
			}
		}
	}

	
	public void setJobNumber(String JobNumber)
	{
		mstrJobNumber = JobNumber;
	}
	
	public void setIsJobDuration(boolean IsJobDuration)
	{
		mIsJobDuration = IsJobDuration;
	}
	
	private void mStartTimeoutHandler() {
		if(mTimeoutHandler == null)
		{
			mTimeoutHandler = new Handler();
		}
		// Removing first keeps a single tick pending, so repeated starts do not speed up the
		// display.
		mTimeoutHandler.removeCallbacks(oNewJobTimer);
		mTimeoutHandler.post(oNewJobTimer);
	}
	
	/**
	 * Set on detach only when a tick was pending, so reattaching resumes a running loop but not
	 * one that had stopped on Overdue.
	 */
	private boolean mblnResumeOnAttach;
	
	@Override
	protected void onDetachedFromWindow() {
		// Posted runnables carry message code 0, and this handler posts only oNewJobTimer.
		mblnResumeOnAttach = mTimeoutHandler.hasMessages(0);
		mTimeoutHandler.removeCallbacks(oNewJobTimer);
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(mblnResumeOnAttach)
		{
			mblnResumeOnAttach = false;
			mStartTimeoutHandler();
		}
	}
	
	public String GetTimeOutText(long DifferenceParam)
	{
				long difference = DifferenceParam;
                // Splits milliseconds into days, hours, minutes and seconds and drops the
                // remainder below a second: 90061000 gives 1d 01:01.01, and 3661000 gives
                // 01:01.01.
                long days = difference / (24 * 60 * 60 * 1000);
                difference %= 24 * 60 * 60 * 1000;

                //Hours
                long hours = difference / (60 * 60 * 1000);
                difference %= 60 * 60 * 1000;

                //Minutes
                long minutes = difference / (60 * 1000);
                difference %= 60 * 1000;

                //seconds
                long seconds = difference / 1000;

                
                if(days > 0)
                	return days +"d " + mZeroPadding(hours) + ":" + mZeroPadding(minutes) + "." + mZeroPadding(seconds); 
                else
                	return mZeroPadding(hours) + ":" + mZeroPadding(minutes) + "." + mZeroPadding(seconds);
	}
	
	
	private String mZeroPadding(long lngTimeParameter){
		
		String strTimeValue = String.valueOf(lngTimeParameter);
		
		// Only single digits are padded, so 5 gives 05 and 12 stays 12.
		if(strTimeValue.length() == 1)
			strTimeValue = "0" + strTimeValue;
		
		return strTimeValue;
	}
	
	protected void mUpdateJobStatus() {
		
		// Runs the database and network work off the UI thread; nothing is posted back to the
		// view.
		new Thread() {
			
			@Override
			public void run() {
				
				try {
					
					cJobItem oJob = new cJobItem();
					oJob.LoadFromDatabase(mstrJobNumber, getContext().getContentResolver());
					
					oJob.Status = eJobStatusTypeEnumerator.APP_REJECTED.getEnumID();
					oJob.SaveToDatabase(getContext().getContentResolver());
					// Notifies the job details URI without requesting a network sync, so that
					// observers reload the rejected status.
					getContext().getContentResolver().notifyChange(cJobItem.kCONTENT_URI_JobDetails, null, false);
					
					// Offline or the send failed: cache the rejection for a later retry
					if(!cHTTPHelper.checkConnectivity(getContext()) || !new cAcceptServiceJob().Send(cUser.getRepID(getContext()), mstrJobNumber, cJobItem.kActionID_RejectJob, getContext())){
						
						//then we need to add a record to the cached table
						cCacheActionItem oCacheItem = new cCacheActionItem();
						// The next cache key is read before saving. The record keeps the job
						// number and the same post body that Send would have used, so the
						// rejection can be resent later.
						oCacheItem.Number = cCacheActionItem.GetNextCacheActionPK(getContext().getContentResolver());
						oCacheItem.ActionID = mstrJobNumber;
						oCacheItem.ActionType = eCachedActionTypeEnumerator.REJECTJOB.getEnumID();
						oCacheItem.ResourceType = eCachedResourceTypeEnumerator.JOB.getEnumID();
						oCacheItem.PostData = new cAcceptServiceJob().GeneratePostBody(cUser.getRepID(getContext()), mstrJobNumber, cJobItem.kActionID_RejectJob, getContext());
						oCacheItem.SaveToDatabase(getContext().getContentResolver());
						//Store post information into the cache
					}
					
					
				} catch (Exception oErr) {
					cApplicationData.LogExceptionInGoogleAnalytics(getContext(), oErr);
				}
			}
		}.start();
		
	}
 
}
