/*
 * Holds one job record: it reads the job list XML into fields, runs the job's workflow actions
 * against the web services, and computes labour figures from the job's start time. The accept,
 * reject, start, ETA and estimate actions send a request and store the new status through the
 * content resolver. When there is no connection or a send fails, reject, start, ETA and estimate
 * instead queue a cached action holding the post body, and PerformCacheAction later replays that
 * body by action type. Methods share the inherited Number, Status, Timeout, Dateupd, Timeupd and
 * Duration fields, and report failures through ErrorMessage.
 */
package uk.co.ixnenex.hydraquip.database.extended;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import uk.co.ixnenex.hydraquip.database.cCacheAction;
import uk.co.ixnenex.hydraquip.database.cJob;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eCachedActionTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eCachedResourceTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eJobStatusTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eJobTypeEnumerator;
import uk.co.ixnenex.hydraquip.webservice.cAcceptServiceJob;
import uk.co.ixnenex.hydraquip.webservice.cCompleteServiceJob;
import uk.co.ixnenex.hydraquip.webservice.cCreateServiceJob;
import uk.co.ixnenex.hydraquip.webservice.cServerTime;
import uk.co.ixnenex.hydraquip.webservice.cSetIsClearingJob;
import uk.co.ixnenex.hydraquip.webservice.cSetJobStatus;
import uk.co.ixnenex.hydraquip.webservice.cStartServiceJob;
import uk.co.ixnenex.hydraquip.webservice.cStoreJobImage;
import uk.co.ixnenex.hydraquip.webservice.cStoreRiskAssessment;
import uk.co.ixnenex.hydraquip.webservice.cUpdateJobETA;
import uk.co.ixnenex.hydraquip.webservice.cUpdateJobEstimate;
import uk.co.ixnenex.sdk.cHTTPHelper;

public class cJobItem extends cJob {
	private static final String TAG = cJobItem.class.getSimpleName();
	/**
	 * Dateupd uses this day/month/year form and Timeupd uses kTimeFormat's hour.minute form;
	 * StartJob writes both from server time and getUpdatedDate parses them back joined by a single
	 * space.
	 */
	public static final String kDateFormat = "dd/MM/yyyy";
	public static final String kTimeFormat = "HH.mm";
	public static final String kDateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	/**
	 * These element names are matched case-insensitively against localName in endElement.
	 */
	public static final String kJobItem_XML_GROUP_ELEMENT_NAME = "TJobList";
	public static final String kJobItem_XML_ELEMENT_NAME = "item";
	public static final String kJobItem_XML_Number = "Number";
	public static final String kJobItem_XML_Timeout = "Timeout";
	public static final String kJobItem_XML_Status = "Status";
	public static final String kJobItem_XML_Title = "Title";
	public static final String kJobItem_XML_Dateupd = "Dateupd";
	public static final String kJobItem_XML_Timeupd = "Timeupd";
	public static final String kJobItem_XML_Compdate = "Compdate";
	
	/**
	 * Accepting and rejecting both go through cAcceptServiceJob, and only this action ID passed to
	 * it tells the two apart.
	 */
	public static final String kActionID_AcceptJob = "10";
	public static final String kActionID_RejectJob = "20";

	public static final Uri kCONTENT_URI_JobDetails = kBASE_URI.buildUpon().appendPath("tbl_JO_Job_tbl_JD_JobDetails").build();
	/**
	 * Joins job rows to their details rows on the shared _id, so a job and its details have the
	 * same primary key.
	 */
	public static final String kINNERJOIN_JobDetails = "tbl_JO_Job INNER JOIN tbl_JD_JobDetails ON (tbl_JO_Job._id = tbl_JD_JobDetails._id)";
	public static final String kNAME_OF_JobDetailsView = "tbl_JO_Job_tbl_JD_JobDetails";
	public static final String[] TABLE_COLUMNS = kALL_COLS;
	/**
	 * Only failure paths assign this, and no method here clears it, so callers should read it only
	 * after a false return or a failed action.
	 */
	public String ErrorMessage = "";

	/**
	 * Duration starts at zero because GetDurationInMinutes adds it to the minutes elapsed since
	 * the job started.
	 */
	public cJobItem() {super();Duration = 0;}

	/**
	 * Derives the next key from the row count rather than the highest key: with 5 job rows it
	 * returns "6", and with a null cursor it returns "1". The finally block closes the cursor on
	 * either return.
	 */
	public static String GetNextJobPK(ContentResolver oContentResolver) throws ParseException {
		Cursor objCursor = null;
		try {
			objCursor = oContentResolver.query(kCONTENT_URI, null, null, null, null);
			int count = 1;
			if(objCursor != null) {
				count = objCursor.getCount();
				return "" + (count + 1);
			}
            else {
                return "1";
            }
		} finally {
			if (objCursor != null) {
				objCursor.close();
			}
		}
	}

	/**
	 * Keys are table-qualified column names. Job columns keep their bare names as aliases, while
	 * details columns are aliased with the dot turned into an underscore, for example
	 * tbl_JD_JobDetails.X AS tbl_JD_JobDetails_X. This keeps same-named columns from the two
	 * joined tables apart in the result.
	 */
	public static HashMap<String, String> BuildJobDetails_ColumnMap() {
		final HashMap<String, String> columnMap;
		columnMap = new HashMap<String, String>();

		for (String column : TABLE_COLUMNS) {
			String table_column = "tbl_JO_Job." + column;
			columnMap.put(table_column, table_column + " as " + column);
		}

		for (String column : cJobDetailsItem.TABLE_COLUMNS) {
			String table_column = "tbl_JD_JobDetails." + column;
			columnMap.put(table_column, table_column + " AS " + table_column.replace(".", "_"));
		}
		return columnMap;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
	}

	/**
	 * Maps one finished element's text onto the matching field; elements with other names change
	 * nothing here beyond the super call.
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName, String strValue) throws SAXException {
		super.endElement(namespaceURI, localName, qName);
		if (localName.equalsIgnoreCase(kJobItem_XML_Number)) {
			Number = strValue;
		} else if (localName.equalsIgnoreCase(kJobItem_XML_Timeout)) {
			try {
				// Timeout is first set to now, so an empty or unparsable value leaves it at the
				// current time, because the catch below discards the parse error.
				Calendar oCalendar = Calendar.getInstance();
				Timeout = cServerTime.dateToString_ISO_Z(oCalendar.getTime());
				
				// Timeout is given as "minutes" or "minutes.seconds" from now
				if (!TextUtils.isEmpty(strValue)) {
					int minutes = 0;
					int seconds = 0;
					// Splits on an escaped dot because split takes a regex. For example, "5.30"
					// read at 10:00:00 gives 10:05:30, and "5" gives 10:05:00; zero or negative
					// parts add nothing.
					if(strValue.contains(".")){
						minutes = Integer.parseInt(strValue.split("\\.")[0]);
						seconds = Integer.parseInt(strValue.split("\\.")[1]);
					}
					else{
						minutes = Integer.parseInt(strValue);
					}
					if(minutes > 0)
						oCalendar.add(Calendar.MINUTE, minutes);
					if(seconds > 0)
						oCalendar.add(Calendar.SECOND, seconds);
					Timeout = cServerTime.dateToString_ISO_Z(oCalendar.getTime());
				}
			} catch (Exception e) {
			}
		} else if (localName.equalsIgnoreCase(kJobItem_XML_Status)) {
			// The text goes through the enumerator lookup, so the stored ID is whatever getEnumID
			// returns for the matched entry.
			Status = eJobStatusTypeEnumerator.getByEnumID(strValue).getEnumID();
		} else if (localName.equalsIgnoreCase(kJobItem_XML_Title)) {
			Title = strValue;
		} else if (localName.equalsIgnoreCase(kJobItem_XML_Compdate)) {
			Compdate = strValue;
		} else if (localName.equalsIgnoreCase(kJobItem_XML_Dateupd)) {
			Dateupd = strValue;
		} else if (localName.equalsIgnoreCase(kJobItem_XML_Timeupd)) {
			Timeupd = strValue;
		} 
	}

	@Override
	public boolean SaveToDatabase(SQLiteDatabase db) {
		return super.SaveToDatabase(db);
	}

	/**
	 * With both parts set, for example Timeupd "14.05", the two strings are parsed in the default
	 * locale and time zone; seconds are always zero. If either part is empty, it returns a fixed
	 * fallback instant so the labour calculations still get a date.
	 */
	public Date getUpdatedDate() throws ParseException {
		Date updated;
		if (TextUtils.isEmpty(Dateupd) || TextUtils.isEmpty(Timeupd)) {
			updated = cServerTime.stringToDate_ISO_WS("1970-01-01T00:00:00.000+01:00");
		} else {
			SimpleDateFormat oFormmater = new SimpleDateFormat(kDateFormat + " " + kTimeFormat, Locale.getDefault());
			updated = oFormmater.parse(Dateupd + " " + Timeupd);
		}
		return updated;
	}
	
	public eJobStatusTypeEnumerator getStatus() {
		return eJobStatusTypeEnumerator.getByEnumID(Status);
	}

	/**
	 * A null status clears the stored ID instead of throwing.
	 */
	public void setStatus(eJobStatusTypeEnumerator status) {
		if (status != null)
			this.Status = status.getEnumID();
		else
			this.Status = null;
	}
	
	/**
	 * Looks for queued cache actions whose ActionID is this job's Number and whose resource type
	 * is JOB. It returns true for one or more rows, and false when none match or the cursor is
	 * null.
	 */
	public boolean HasCacheItemsToUpload(Context context) {
		boolean uploadJobStatus = false;
		
		Cursor cacheItems_cursor = context.getContentResolver().query(cCacheAction.kCONTENT_URI, 
				new String[] { "_id" }, 
				"CA_ActionID = ? AND CA_ResourceType = ? ", 
				new String[] {Number, eCachedResourceTypeEnumerator.JOB.getEnumID()}, 
				null);
		if (cacheItems_cursor != null) {
			if (cacheItems_cursor.getCount() > 0) {
				uploadJobStatus = true;
			}
			cacheItems_cursor.close();
		}
		
		return uploadJobStatus;
	}
	
	/**
	 * Replays a queued post body through the service for its action type. It returns true on a
	 * successful send, and COMPLETEJOB always returns true. A failed send with a nonzero ErrorCode
	 * sets ErrorMessage and logs the code, the message, and the body plus response to analytics. A
	 * failure with ErrorCode 0 returns false with no message, and types without a case here also
	 * return false.
	 */
	public boolean PerformCacheAction(Context oContext, String postData, eCachedActionTypeEnumerator cacheActionType) throws Exception {
		boolean blnSuccess = false;
		eCachedActionTypeEnumerator cacheActionStatus = cacheActionType;
		
		switch (cacheActionStatus) {
			case STARTJOB:
				cStartServiceJob startJob = new cStartServiceJob();
				if (startJob.Send(postData, oContext) == true) {
					// Rereads the stored job so the guard below checks its current status. A job
					// already active or completed keeps its status, and the new status is set and
					// saved on this instance, not on eqJob. A missing job still counts as success.
					cJob eqJob = cJob.LoadByPKID(Number, oContext.getContentResolver());
					if (eqJob != null) {
						eJobStatusTypeEnumerator eqJobStatus = eJobStatusTypeEnumerator.getByEnumID(eqJob.Status);
						if (eqJobStatus != eJobStatusTypeEnumerator.APP_ACTIVE  && eqJobStatus != eJobStatusTypeEnumerator.APP_COMPLETED){ 
							Status = eJobStatusTypeEnumerator.APP_ACTIVE.getEnumID();
							SaveToDatabase(oContext.getContentResolver());
						}
					}
					blnSuccess = true;
				}
				else {
					if (startJob.ErrorCode() != 0) {
						ErrorMessage = startJob.ErrorMsg();
						
						cApplicationData.LogEventInGoogleAnalytics(String.valueOf(startJob.ErrorCode()), startJob.ErrorMsg(), postData + startJob.ResponseString(), oContext);
					}
				}
				break;
				
			case REJECTJOB:
				// The reject body was built in RejectJob with kActionID_RejectJob, so it replays
				// through the accept service.
				cAcceptServiceJob rejectJob = new cAcceptServiceJob();
				if (rejectJob.Send(postData, oContext) == true) {
					cJob eqJob = cJob.LoadByPKID(Number, oContext.getContentResolver());
					if (eqJob != null) {
						eJobStatusTypeEnumerator eqJobStatus = eJobStatusTypeEnumerator.getByEnumID(eqJob.Status);
						// As with STARTJOB, an active or completed job is not marked rejected by a
						// late replay.
						if (eqJobStatus != eJobStatusTypeEnumerator.APP_ACTIVE  && eqJobStatus != eJobStatusTypeEnumerator.APP_COMPLETED){ 
							Status = eJobStatusTypeEnumerator.APP_REJECTED.getEnumID();
							SaveToDatabase(oContext.getContentResolver());
						}
					}
					
					blnSuccess = true;
				}
				else {
					if (rejectJob.ErrorCode() != 0) {
						ErrorMessage = rejectJob.ErrorMsg();
						
						cApplicationData.LogEventInGoogleAnalytics(String.valueOf(rejectJob.ErrorCode()), rejectJob.ErrorMsg(), postData + rejectJob.ResponseString(), oContext);
					}
				}
				break;
				
			case RISKASSESSMENT:
				cStoreRiskAssessment riskAssessmentPost = new cStoreRiskAssessment();
				if (riskAssessmentPost.Send(postData, oContext) == true) {
					blnSuccess = true;
				}
				else {
					if (riskAssessmentPost.ErrorCode() != 0) {
						ErrorMessage = riskAssessmentPost.ErrorMsg();
						
						cApplicationData.LogEventInGoogleAnalytics(String.valueOf(riskAssessmentPost.ErrorCode()), riskAssessmentPost.ErrorMsg(), postData + riskAssessmentPost.ResponseString(), oContext);
					}
				}
				break;
				
			case IMAGEUPLOAD:
			// All three image-related action types post through the same image service.
			case IMAGECAPTIONUPLOAD:
			case SIGNATUREUPLOAD:
				cStoreJobImage imageUploadPost = new cStoreJobImage();
				if (imageUploadPost.Send(postData, oContext) == true) {
					blnSuccess = true;
				}
				else {
					if (imageUploadPost.ErrorCode() != 0) {
						ErrorMessage = imageUploadPost.ErrorMsg();
						
						cApplicationData.LogEventInGoogleAnalytics(String.valueOf(imageUploadPost.ErrorCode()), imageUploadPost.ErrorMsg(), postData + imageUploadPost.ResponseString(), oContext);
					}
				}
				break;
				
			case COMPLETEJOB:
				cCompleteServiceJob completeJob = new cCompleteServiceJob();
				if (completeJob.Send(postData, oContext) == false) {
					if (completeJob.ErrorCode() != 0) {
						ErrorMessage = completeJob.ErrorMsg();
						
						cApplicationData.LogEventInGoogleAnalytics(String.valueOf(completeJob.ErrorCode()), completeJob.ErrorMsg(), postData + completeJob.ResponseString(), oContext);
					}
				}
				// The cached action is treated as done whether or not the upload succeeded
				blnSuccess = true;
				break;
				
			case UPDATEETA:
				cUpdateJobETA etaUpdateJob = new cUpdateJobETA();
				if (etaUpdateJob.Send(postData, oContext) == true) {
					cJob eqJob = cJob.LoadByPKID(Number, oContext.getContentResolver());
					if (eqJob != null) {
						eJobStatusTypeEnumerator eqJobStatus = eJobStatusTypeEnumerator.getByEnumID(eqJob.Status);
						// Only a job that is neither active nor completed is moved to in transit,
						// and that step sends its own status request through
						// mUpdateJobStatus_FromPostData.
						if (eqJobStatus != eJobStatusTypeEnumerator.APP_ACTIVE  && eqJobStatus != eJobStatusTypeEnumerator.APP_COMPLETED){ 
							String jobStatusID = eJobStatusTypeEnumerator.APP_IN_TRANSIT.getEnumID();
							mUpdateJobStatus_FromPostData(Number, postData, jobStatusID, oContext);
						}
					}
					
					blnSuccess = true;
				}
				else {
					if (etaUpdateJob.ErrorCode() != 0) {
						ErrorMessage = etaUpdateJob.ErrorMsg();
						
						cApplicationData.LogEventInGoogleAnalytics(String.valueOf(etaUpdateJob.ErrorCode()), etaUpdateJob.ErrorMsg(), postData + etaUpdateJob.ResponseString(), oContext);
					}
				}
				break;
				
			case UPDATEESTIMATE:
				cUpdateJobEstimate oUpdateEstimate = new cUpdateJobEstimate();
				if (oUpdateEstimate.Send(postData, oContext) == true) {
					blnSuccess = true;
				}
				else {
					if (oUpdateEstimate.ErrorCode() != 0) {
						ErrorMessage = oUpdateEstimate.ErrorMsg();
						
						cApplicationData.LogEventInGoogleAnalytics(String.valueOf(oUpdateEstimate.ErrorCode()), oUpdateEstimate.ErrorMsg(), postData + oUpdateEstimate.ResponseString(), oContext);
					}
				}
				break;
				
			case NEWJOB:
				cCreateServiceJob oPost = new cCreateServiceJob();
				// Same outcome as the other cases, written as an else-if: a failed send with
				// ErrorCode 0 sets no message.
				if (oPost.Send(postData, oContext)) {
					blnSuccess = true;
				} else if (oPost.ErrorCode() != 0) {
					this.ErrorMessage = oPost.ErrorMsg();
					cApplicationData.LogEventInGoogleAnalytics(String.valueOf(oPost.ErrorCode()), oPost.ErrorMsg(), postData + oPost.ResponseString(), oContext);
				}
				break;
		}
		
		return blnSuccess;
	}

	/**
	 * Reloads this object from the database, replacing its fields, and sends only for a job in
	 * APP_ACTIVE. Any other status returns false without setting ErrorMessage. Nothing is queued
	 * when offline.
	 */
	public boolean ClearingSoon(String jobNumber, boolean clearingSoon, Context oContext) throws Exception{
		boolean isOK = false;

		this.LoadFromDatabase(jobNumber, oContext.getContentResolver());
		if(this.Status.equals(eJobStatusTypeEnumerator.APP_ACTIVE.getEnumID())) {
			cSetIsClearingJob oService = new cSetIsClearingJob();

			if (oService.Send(oContext, jobNumber, clearingSoon)) {
				isOK = true;
			} else {
				this.ErrorMessage = "Set Clearing Soon Failed. ";
				if(!TextUtils.isEmpty(oService.Error()))
					this.ErrorMessage += oService.Error();
			}
		}
		return isOK;
	}


	/**
	 * Reloads the job, then accepts only from the three new or open statuses. Nothing is queued
	 * offline, so a failed send just returns false with a message.
	 */
	public boolean AcceptJob(String jobNumber, Context oContext) throws Exception {
		boolean isOK = true;
		
		this.LoadFromDatabase(jobNumber, oContext.getContentResolver());
		if (this.Status.equals(eJobStatusTypeEnumerator.ESTIMATE_NEW_JOB.getEnumID()) || this.Status.equals(eJobStatusTypeEnumerator.AWAITING_COLLECT_AWAITING_DISPATCH.getEnumID())
				|| this.Status.equals(eJobStatusTypeEnumerator.OPEN_ASSIGNED.getEnumID())) {
			
			boolean jobhasnotexpired = true;
			// The job is still live only when Timeout is strictly after server time. A Timeout of
			// 10:05:30 against a server time of 10:06 counts as expired, an equal time also counts
			// as expired, and an empty Timeout never expires.
			if (!TextUtils.isEmpty(this.Timeout)) {
				Long timeout = cServerTime.stringToDate_ISO_Z(this.Timeout).getTime();
				Date oservertime = cServerTime.Now(oContext);

				Calendar oServerCal = Calendar.getInstance();
				oServerCal.setTime(oservertime);
				Calendar oTimeoutCal = Calendar.getInstance();
				oTimeoutCal.setTimeInMillis(timeout);
				
				if (oTimeoutCal.after(oServerCal)) {
					jobhasnotexpired = true;
				}
				else {
					jobhasnotexpired = false;
				}
			}
			else {
				jobhasnotexpired = true;
			}
			
			if(jobhasnotexpired) {
				cAcceptServiceJob acceptService = new cAcceptServiceJob();
				if (acceptService.Send(cUser.getRepID(oContext), jobNumber, kActionID_AcceptJob, oContext)) {
					this.Status = eJobStatusTypeEnumerator.APP_ACCEPTED.getEnumID();
					this.SaveToDatabase(oContext.getContentResolver());
				} else {
					isOK = false;
					this.ErrorMessage = "Accept Job Failed. ";
					// The service's ErrorMsg is preferred, and its Error text is appended only
					// when ErrorMsg is empty.
					if (TextUtils.isEmpty(acceptService.ErrorMsg()) == false) {
						this.ErrorMessage = this.ErrorMessage + acceptService.ErrorMsg();
					}
					else {
						if(!TextUtils.isEmpty(acceptService.Error()))
							this.ErrorMessage = this.ErrorMessage + acceptService.Error();
					}
				}
			}
			else {
				this.ErrorMessage = "Job Expired";
				isOK = false;
			}
		} else {
			this.ErrorMessage = "Job Status should be New or Open";
			isOK = false;
		}
		return isOK;
	}

	/**
	 * Tries the reject online when connected. If there is no connectivity or the send fails, it
	 * queues a REJECTJOB cache action instead. Either way the job is then saved locally as
	 * rejected, and every normal return is true.
	 */
	public boolean RejectJob(String mstrCurrentJobNumber, Context oContext) throws Exception {
		boolean isOK = true;
		
		boolean onlineAttemptSuccessful = false;
		boolean offlineStorageRequired = true;
		cAcceptServiceJob temp_post = null;
		
		if (cHTTPHelper.checkConnectivity(oContext) == true) {
			offlineStorageRequired = false;
			temp_post = new cAcceptServiceJob();
			if (temp_post.Send(cUser.getRepID(oContext), mstrCurrentJobNumber, kActionID_RejectJob, oContext) == true) {
				onlineAttemptSuccessful = true;
				this.Status = eJobStatusTypeEnumerator.APP_REJECTED.getEnumID();
				SaveToDatabase(oContext.getContentResolver());
			}
			else {
				offlineStorageRequired = true;
			}
		}
		
		if (offlineStorageRequired == true) {
			// A fresh post object is used only to build the body; PerformCacheAction's REJECTJOB
			// case sends it later.
			temp_post = new cAcceptServiceJob();
			cCacheActionItem cacheAction = new cCacheActionItem();
			cacheAction.Number = cCacheActionItem.GetNextCacheActionPK(oContext.getContentResolver());
			cacheAction.ActionID = mstrCurrentJobNumber;
			cacheAction.ActionType = eCachedActionTypeEnumerator.REJECTJOB.getEnumID();
			cacheAction.ResourceType = eCachedResourceTypeEnumerator.JOB.getEnumID();
			cacheAction.PostData = temp_post.GeneratePostBody(cUser.getRepID(oContext), mstrCurrentJobNumber, kActionID_RejectJob, oContext);
			
			cacheAction.SaveToDatabase(oContext.getContentResolver());
			
			onlineAttemptSuccessful = true;
		}
		
		// The flag is also set after queueing, so this block runs on both paths. Reloading first
		// discards any unsaved changes to this object before the rejected status is saved.
		if (onlineAttemptSuccessful == true) {
			
			this.LoadFromDatabase(mstrCurrentJobNumber, oContext.getContentResolver());
			this.Status = eJobStatusTypeEnumerator.APP_REJECTED.getEnumID();
			SaveToDatabase(oContext.getContentResolver());
			
			isOK = true;
		}
		return isOK;
	}

	/**
	 * Uses one server-time reading for the local start stamp and for the ISO start time in the
	 * post body. A replayed start therefore carries the time the job was started, not the time of
	 * the upload. Every normal return is true.
	 */
	public boolean StartJob(String jobNumber, Context oContext) throws Exception {
		boolean isOK = true;
		Date oServerTime = cServerTime.Now(oContext);
        SimpleDateFormat oFormmater = new SimpleDateFormat(kDateFormat, Locale.getDefault());
		// These locals shadow the fields until they are copied in after the reload below; their
		// formats match what getUpdatedDate parses.
		String Dateupd = oFormmater.format(oServerTime);
        oFormmater = new SimpleDateFormat(kTimeFormat, Locale.getDefault());
		String Timeupd = oFormmater.format(oServerTime);

		boolean onlineAttemptSuccessful = false;
		boolean offlineStorageRequired = true;
		
		cStartServiceJob temp_post = null;
		String pisostarttime = cServerTime.dateToString_ISO_Z(oServerTime);
		if (cHTTPHelper.checkConnectivity(oContext) == true) {
			offlineStorageRequired = false;
			temp_post = new cStartServiceJob();
			String postbody = temp_post.GeneratePostBody(cUser.getRepID(oContext), jobNumber, pisostarttime, oContext);
			if (temp_post.Send(postbody, oContext) == true) {
				onlineAttemptSuccessful = true;
				this.Status = eJobStatusTypeEnumerator.APP_ACTIVE.getEnumID();
				SaveToDatabase(oContext.getContentResolver());
			}
			else {
				offlineStorageRequired = true;
				
				// The failure is logged to analytics before the fallback queueing, whatever the
				// error code.
				cApplicationData.LogEventInGoogleAnalytics(String.valueOf(temp_post.ErrorCode()), temp_post.ErrorMsg(), postbody + temp_post.ResponseString(), oContext);
				// Error replaces the message, while the code and ErrorMsg are appended with a
				// space each. For example, an empty Error, code 500 and message "x" append " 500
				// x" to the existing message.
				if(!TextUtils.isEmpty(temp_post.Error()))
					ErrorMessage = temp_post.Error();
				if(temp_post.ErrorCode()!=0)
					ErrorMessage += " " + temp_post.ErrorCode();
				if(!TextUtils.isEmpty(temp_post.ErrorMsg()))
					ErrorMessage += " " + temp_post.ErrorMsg();
			}
		}
		
		if (offlineStorageRequired == true) {
			temp_post = new cStartServiceJob();
			cCacheActionItem cacheAction = new cCacheActionItem();
			cacheAction.Number = cCacheActionItem.GetNextCacheActionPK(oContext.getContentResolver());
			cacheAction.ActionID = jobNumber;
			cacheAction.ActionType = eCachedActionTypeEnumerator.STARTJOB.getEnumID();
			cacheAction.ResourceType = eCachedResourceTypeEnumerator.JOB.getEnumID();
			cacheAction.PostData = temp_post.GeneratePostBody(cUser.getRepID(oContext), jobNumber, pisostarttime, oContext);
			
			cacheAction.SaveToDatabase(oContext.getContentResolver());
			
			onlineAttemptSuccessful = true;
		}
		
		if (onlineAttemptSuccessful == true) {
			
			// Reloads, then stamps Dateupd and Timeupd with the start moment, which the duration
			// and labour methods measure from.
			this.LoadFromDatabase(jobNumber, oContext.getContentResolver());
			this.Status = eJobStatusTypeEnumerator.APP_ACTIVE.getEnumID();
			this.Dateupd = Dateupd;
			this.Timeupd = Timeupd;
			SaveToDatabase(oContext.getContentResolver());
			
			// Clears the details record's per-job updated and submitted flags as part of starting
			// the job.
			cJobDetailsItem oJobDetails = new cJobDetailsItem();
			oJobDetails.loadFromDatabase(jobNumber, oContext.getContentResolver());
			oJobDetails.LabourUpdated = false;
			oJobDetails.AfterhoursUpdated = false;
			oJobDetails.NightLabourUpdated = false;
			oJobDetails.CalloutUpdated = false;
			oJobDetails.DepotcallUpdated = false;
			oJobDetails.RiskSubmitted = false;
			oJobDetails.OilSpillSubmitted = false;
			oJobDetails.saveToDatabase(oContext.getContentResolver());
			
			isOK = true;
		}
		return isOK;
	}

	/**
	 * When connected and the ETA send succeeds, it sends an in-transit status with the server time
	 * and returns true, even if that status call fails and only sets ErrorMessage; an auth failure
	 * throws SecurityException. Otherwise it queues UPDATEETA and marks the job in transit
	 * locally.
	 */
	public boolean UpdateETA(Context oContext) throws Exception {
		boolean isOK = true;
		
		if (cHTTPHelper.checkConnectivity(oContext) == true) {
			Date oservertime = cServerTime.Now(oContext);
			cUpdateJobETA prequest = new cUpdateJobETA();
			if (prequest.Send(cUser.getRepID(oContext), this.Number, this.ETA, oContext)) {
				mUpdateJobStatus(this.Number, eJobStatusTypeEnumerator.APP_IN_TRANSIT.getEnumID(), oservertime, oContext);
				SaveToDatabase(oContext.getContentResolver());
				return true;
			}
		}
		
		cCacheActionItem cacheAction = new cCacheActionItem();
		cacheAction.Number = cCacheActionItem.GetNextCacheActionPK(oContext.getContentResolver());
		cacheAction.ActionID = this.Number;
		cacheAction.ActionType = eCachedActionTypeEnumerator.UPDATEETA.getEnumID();
		cacheAction.ResourceType = eCachedResourceTypeEnumerator.JOB.getEnumID();
		cacheAction.PostData = new cUpdateJobETA().GeneratePostBody(cUser.getRepID(oContext), this.Number, this.ETA, oContext);
		
		cacheAction.SaveToDatabase(oContext.getContentResolver());
		this.Status = eJobStatusTypeEnumerator.APP_IN_TRANSIT.getEnumID();
		SaveToDatabase(oContext.getContentResolver());
		return isOK;
	}
	
	/**
	 * A failed send is treated like having no connection, so the estimate is queued. The job is
	 * saved locally on every path, and every normal return is true.
	 */
	public boolean UpdateJobEstimate(Context oContext) throws Exception {
		boolean isOK = true;

		boolean connected = cHTTPHelper.checkConnectivity(oContext);
		if (connected) {
			cUpdateJobEstimate oUpdate = new cUpdateJobEstimate();
			if (!oUpdate.Send(cUser.getRepID(oContext), this.Number, this.EstimateDuration, oContext)) {
				connected = false;
			}
		}
		if (!connected) {
			cCacheActionItem cacheAction = new cCacheActionItem();

			cacheAction.Number = cCacheActionItem.GetNextCacheActionPK(oContext.getContentResolver());
			cacheAction.ActionID = this.Number;
			cacheAction.ActionType = eCachedActionTypeEnumerator.UPDATEESTIMATE.getEnumID();
			cacheAction.ResourceType = eCachedResourceTypeEnumerator.JOB.getEnumID();
			cacheAction.PostData = new cUpdateJobEstimate().GeneratePostBody(cUser.getRepID(oContext), this.Number, this.EstimateDuration, oContext);
			
			cacheAction.SaveToDatabase(oContext.getContentResolver());
		}
		SaveToDatabase(oContext.getContentResolver());
		return isOK;
	}
	
	/**
	 * Counts minutes from the start stamp to server time and adds the stored Duration. For
	 * example, a start at 14.05 and a server time of 15:20:40 give 75 minutes plus 40 seconds,
	 * which rounds to 76; with a Duration of 10 the result is 86. If either stamp is empty it
	 * returns 0, without Duration.
	 */
	public long GetDurationInMinutes(Context oContext) throws ParseException {
		long durationInMinutes = 0;
		
		if (TextUtils.isEmpty(Dateupd) == false && TextUtils.isEmpty(Timeupd) == false) {
			Date oServerTime = cServerTime.Now(oContext);
			Calendar oServerCal = Calendar.getInstance();
			oServerCal.setTime(oServerTime);
			Calendar oUpdatedCal = Calendar.getInstance();
			
			Date updated = getUpdatedDate();
			oUpdatedCal.setTime(updated);
			
			long outcome = oServerCal.getTimeInMillis() - oUpdatedCal.getTimeInMillis();

			durationInMinutes = mGetElapsedMinutes(outcome) + this.Duration;
		}
		
		return durationInMinutes;
	}
	
	/**
	 * Returns "0" unless the start was on a weekday between 08:00 inclusive and 17:30 exclusive.
	 * Elapsed time runs to server now, capped at 17:30 on the start day. Without current job
	 * details it returns "2".
	 */
	public String GetDayLabour(Context oContext) throws Exception {
		
		Date updated = getUpdatedDate();
		Date oservertime = cServerTime.Now(oContext);

		// Day labour only applies to jobs started on a weekday between 08:00 and 17:30
		int call = 0;
		Calendar oServerCal = Calendar.getInstance();
		oServerCal.setTime(oservertime);
		Calendar oUpdatedCal = Calendar.getInstance();
		oUpdatedCal.setTime(updated);
		
		Calendar after_hourfront = Calendar.getInstance();
		after_hourfront.setTime(updated);
		after_hourfront.set(Calendar.HOUR_OF_DAY, 8);
		after_hourfront.set(Calendar.MINUTE, 0);
		after_hourfront.set(Calendar.SECOND, 0);
		Calendar after_hourback = Calendar.getInstance();
		after_hourback.setTime(updated);
		after_hourback.set(Calendar.HOUR_OF_DAY, 17);
		after_hourback.set(Calendar.MINUTE, 30);
		after_hourback.set(Calendar.SECOND, 0);
		
		int job_dayofweek = oUpdatedCal.get(Calendar.DAY_OF_WEEK);
		
		if (oUpdatedCal.compareTo(after_hourfront) >= 0 && oUpdatedCal.before(after_hourback) && !(job_dayofweek == Calendar.SATURDAY || job_dayofweek == Calendar.SUNDAY)) {
			cApplicationData applicationData = cApplicationData.sharedApplicationData(oContext);
			if (applicationData.getCurrentJobDetails() != null) {
				long outcome = oServerCal.getTimeInMillis() - oUpdatedCal.getTimeInMillis();
				
				if(oServerCal.after(after_hourback)) {
					outcome = after_hourback.getTimeInMillis() - oUpdatedCal.getTimeInMillis();
				}
				
				long elapsedminutes = mGetElapsedMinutes(outcome);

				eJobTypeEnumerator type = applicationData.getCurrentJobDetails().getJobType();
				
				// For a service job with a 30-minute unit, starting at 09:00 with now at 10:10
				// gives 70 minutes; 70/30 is about 2.33, which rounds up to 3 and passes the
				// minimum of 2, so the result is "3". Any other job type truncates the same figure
				// to 2.
				if (type == eJobTypeEnumerator.SERVICE_JOB && elapsedminutes < 60)
					elapsedminutes = 60; // Minimum of 1 hour for a service job
				
				// A null MOBD_RoundUp falls back to 30-minute units.
				int roundUp = applicationData.getCurrentJobDetails().MOBD_RoundUp != null ? applicationData.getCurrentJobDetails().MOBD_RoundUp : 30;
				double hours = (double) elapsedminutes / roundUp;

				if (type == eJobTypeEnumerator.SERVICE_JOB)	{
					call = (int) Math.ceil(hours);
					
					int minimum = 1;
					// The minimum number of units depends on the unit size: 2 for 30 minutes, 1
					// for 60 minutes, and 4 for any other size.
					switch (roundUp) {
					case 30:
						minimum = 2;
						break;
					case 60:
						minimum = 1;
						break;
					default:
						minimum = 4;
					}
					
					if (call < minimum)
						call = minimum;
				}
				else
					{
						call = (int) hours;
					}
			} else {
				call = 2;
			}
		}
		
		return String.valueOf(call);
	}
	
	/**
	 * Unlike GetDayLabour, the weekday test here uses the server day, not the start day. It
	 * returns "0" on a weekday when the start was inside 08:00 to 17:30 and now is not past 17:30.
	 */
	public String GetNightLabour(Context oContext) throws ParseException {
		String call = "0";

		Date updated = getUpdatedDate();
		
		Date oservertime = cServerTime.Now(oContext);

		Calendar oServerCal = Calendar.getInstance();
		oServerCal.setTime(oservertime);
		Calendar oUpdatedCal = Calendar.getInstance();
		oUpdatedCal.setTime(updated);
		
		Calendar after_hourfront = Calendar.getInstance();
		after_hourfront.setTime(updated);
		after_hourfront.set(Calendar.HOUR_OF_DAY, 8);
		after_hourfront.set(Calendar.MINUTE, 0);
		after_hourfront.set(Calendar.SECOND, 0);
		Calendar after_hourback = Calendar.getInstance();
		after_hourback.setTime(updated);
		after_hourback.set(Calendar.HOUR_OF_DAY, 17);
		after_hourback.set(Calendar.MINUTE, 30);
		after_hourback.set(Calendar.SECOND, 0);
		
		long outcome = 0;
		long elapsedminutes = 0;
		int job_dayofweek = oServerCal.get(Calendar.DAY_OF_WEEK);
		
		// Covers a day-window start running past 17:30 on a weekday, counting whole hours rounded
		// up from 17:30. For example, now at 19:10 gives 100 minutes, which rounds up to "2"; the
		// floor is 1.
		if (oServerCal.after(after_hourback) && (oUpdatedCal.compareTo(after_hourfront) >= 0 && oUpdatedCal.before(after_hourback)) && !(job_dayofweek == Calendar.SATURDAY || job_dayofweek == Calendar.SUNDAY)) {
			outcome = oServerCal.getTimeInMillis() - after_hourback.getTimeInMillis();
			elapsedminutes = mGetElapsedMinutes(outcome);
			
			// Round up
			call = String.valueOf((int) Math.ceil((double) elapsedminutes / 60.0));
			if (Integer.parseInt(call) < 1)
				call = "1";
			
			return call;
		} else if ((!(job_dayofweek == Calendar.SATURDAY || job_dayofweek == Calendar.SUNDAY)) && (oUpdatedCal.compareTo(after_hourback) >= 0 || oUpdatedCal.before(after_hourfront))) {
			outcome = oServerCal.getTimeInMillis() - oUpdatedCal.getTimeInMillis();
			elapsedminutes = mGetElapsedMinutes(outcome);

			// Round up
			call = String.valueOf((int) Math.ceil((double) elapsedminutes / 60.0));

			if (Integer.parseInt(call) < 3)
				call = "3";
			
		} else if (job_dayofweek == Calendar.SATURDAY || job_dayofweek == Calendar.SUNDAY) {
			outcome = oServerCal.getTimeInMillis() - oUpdatedCal.getTimeInMillis();
			elapsedminutes = mGetElapsedMinutes(outcome);
			
			// Round up
			call = String.valueOf((int) Math.ceil((double) elapsedminutes / 60.0));
			if (Integer.parseInt(call) < 3)
				call = "3";
		}
		
		return call;
	}
	
	// Job Status Functions	
	private boolean mUpdateJobStatus(String strJobNumber, String enumJobStatusID, Date dtmStatusChangeTime, Context context) throws Exception {
		// Passes null for the pause reason and expected return time.
		return mUpdateJobStatus(strJobNumber, enumJobStatusID, null, null, dtmStatusChangeTime, context);
	}

	/**
	 * On success, sets and saves the status. An auth failure throws SecurityException with the
	 * service error. Any other failure sets ErrorMessage to the service error, or to "Error" when
	 * that is empty, and returns false.
	 */
	private boolean mUpdateJobStatus(String strJobNumber, String enumJobStatusID, String strPauseReason, Date dtmExpectedReturn, Date dtmStatusChangeTime, Context context) throws Exception {
		boolean blnSuccess = false;
	
		cSetJobStatus oStatus = new cSetJobStatus();
		if (oStatus.Send(strJobNumber, enumJobStatusID, strPauseReason, dtmExpectedReturn, dtmStatusChangeTime, context)) {
			this.Status = enumJobStatusID;
			this.SaveToDatabase(context.getContentResolver());
			blnSuccess = true;
		}
		else {
			if (oStatus.IsAuthFailure == true)
				throw new SecurityException(oStatus.Error());
			else if(!TextUtils.isEmpty(oStatus.Error()))
				this.ErrorMessage = oStatus.Error();
			else
				this.ErrorMessage = "Error";
		}
		
		return blnSuccess;
	}
	
	private void mUpdateJobStatus_FromPostData(String strJobNumber, String postData ,String enumJobStatusID, Context context) throws Exception {
		cApplicationData applicationData = cApplicationData.sharedApplicationData(context);
		// Sends only when no complete-service-job is in progress, or when the one in progress is
		// for a different job number. The status time is server time at the moment of replay.
		if(applicationData.IsCompleteServiceJobInProgress == false || applicationData.CompleteServiceJobID.equals(strJobNumber) == false) {
			cSetJobStatus oStatus = new cSetJobStatus();
			if (oStatus.Send(strJobNumber, enumJobStatusID, null, null, cServerTime.Now(context), context)) {
				this.Status = enumJobStatusID;
				this.SaveToDatabase(context.getContentResolver());
			}
			else {
				if (oStatus.IsAuthFailure == true)
					throw new SecurityException(oStatus.Error());
				else if(!TextUtils.isEmpty(oStatus.Error()))
					this.ErrorMessage = oStatus.Error();
				else
					this.ErrorMessage = "Error";
			}
		}
	}
	
	// Converts milliseconds to whole minutes, rounding up when more than 30 seconds remain
	private long mGetElapsedMinutes(long endresult) {
		long elapsedminutes = 0;
		// For example, 3,695,000 ms splits into 1 hour, 1 minute and 35 seconds, giving 61
		// minutes, and 35 > 30 makes it 62. Exactly 30 leftover seconds do not round up. Negative
		// input truncates toward zero, so -90,000 ms gives -1.
		long elapsedhours = (endresult) / (1000 * 60 * 60);
		endresult = (endresult) % (1000 * 60 * 60);
		elapsedminutes = (endresult / (1000 * 60));
		endresult = (endresult) % (1000 * 60);
		long elapsedseconds = (endresult / 1000);
		
		elapsedminutes = elapsedminutes + (elapsedhours * 60);
		if (elapsedseconds > 30)
			elapsedminutes++;
		return elapsedminutes;
	}
}
