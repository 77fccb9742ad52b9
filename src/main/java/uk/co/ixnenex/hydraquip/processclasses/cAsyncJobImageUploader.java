/*
 * Uploads a job's pending photos, one at a time, on a single background thread, and reports
 * progress, errors and completion to one registered delegate. StartImageUpload sets the shared
 * state: the in-progress flag, the job number and the delegate. It then runs mDoInBackground on a
 * new single-thread executor. Each pass of the loop queries the lowest-id image that is not
 * uploaded, not deleted and not an .mp4, sends it with cStoreJobImage, marks the row uploaded and
 * repeats. The loop ends on mblnStop, which is set when no rows remain, on a hard error or by
 * StopImageUpload.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import uk.co.ixnenex.hydraquip.database.cJobImage_Table;
import uk.co.ixnenex.hydraquip.database.extended.cJobImageItem;
import uk.co.ixnenex.hydraquip.webservice.cStoreJobImage;
import uk.co.ixnenex.sdk.api.cAPIHelper;

public class cAsyncJobImageUploader {
    private cAsyncJobImageUploader() {
    }
    private static final String TAG = "cAsyncJobImageUploader";
    /**
     * Set true when an upload starts and false only when mDoInBackground returns, so it stays true
     * after a stop until the current pass ends.
     */
    private boolean mblnInProgress = false;
    private String mstrJobNumber = null;
    private String mstrJobImageId = null;
    private pJobImageUploaderDelegate moJobImageUploaderDelegate = null;
    /**
     * Checked only at the top of each loop pass, so an image send that has already started always
     * completes.
     */
    private boolean mblnStop = false;


    private static cAsyncJobImageUploader instance;
    /**
     * Lazily creates the single uploader without synchronization. clearSharedAsyncAssetLoader
     * discards it, so the next call builds a fresh uploader.
     */
    public static cAsyncJobImageUploader sharedAsyncAssetLoader (){
        if(instance == null){
            instance = new cAsyncJobImageUploader();
        }
        return instance;
    }
    public static void clearSharedAsyncAssetLoader() {
        instance = null;
    }
    public boolean IsUploadInProgress() {
        return  mblnInProgress;
    }
    public String getJobNumber() {
        return mstrJobNumber;
    }
    public String getImageIdInProgress() {
        return mstrJobImageId;
    }


    /**
     * Returns true when a new upload starts. While one is running, no second thread is started,
     * and the result tells the caller whether the requested job is the one already uploading.
     */
    public boolean StartImageUpload(final Context oApplicationContext, final String strJobNumber, pJobImageUploaderDelegate oJobImageUploaderDelegate) {
        if(oApplicationContext != null) {
            if(!mblnInProgress) {
                mblnStop = false;
                mblnInProgress = true;
                mstrJobNumber = strJobNumber;
                RegisterForImageUploaderDelegate(oJobImageUploaderDelegate);
                Executor oExecutor = Executors.newSingleThreadExecutor();
                oExecutor.execute(() -> {
                    try {
                        mDoInBackground(oApplicationContext, strJobNumber);
                    } catch (Exception oException) {
                        cApplicationData.LogExceptionInGoogleAnalytics(TAG, "StartImageUpload", oApplicationContext, oException);
                    }
                });
                return true;
            } else {
                return strJobNumber.equals(mstrJobNumber);
            }

        } else {
            return false;
        }
    }

    /**
     * Also unregisters the delegate, so the final ImageUploadCompleted call from the running loop
     * is not delivered. Because the job number is cleared, a StartImageUpload call made before the
     * loop exits returns false.
     */
    public void StopImageUpload() {
        mblnStop = true;
        mstrJobNumber = null;
        UnRegisterFromImageUploaderDelegate();
    }
    public void RegisterForImageUploaderDelegate(pJobImageUploaderDelegate oJobImageUploaderDelegate) {
        if (oJobImageUploaderDelegate != null) {
            moJobImageUploaderDelegate = oJobImageUploaderDelegate;
        }
    }
    public void UnRegisterFromImageUploaderDelegate() {
        moJobImageUploaderDelegate = null;
    }
    /**
     * Remaining includes the image about to be sent. It is called from the worker thread, so the
     * delegate must handle off-UI-thread calls.
     */
    public void UpdateImageCountInProgress(int intRemainingCount) {
        pJobImageUploaderDelegate oJobImageUploaderDelegate = moJobImageUploaderDelegate; // Store it, because it might be set to null
        if(oJobImageUploaderDelegate != null) {
            oJobImageUploaderDelegate.ImageCountInProgress(mstrJobNumber, mstrJobImageId, intRemainingCount);
        }
    }
    public void UpdateImageUploadError(String strErrorMessage) {
        pJobImageUploaderDelegate oJobImageUploaderDelegate = moJobImageUploaderDelegate; // Store it, because it might be set to null
        if(oJobImageUploaderDelegate != null) {
            oJobImageUploaderDelegate.ImageUploadError(mstrJobNumber, mstrJobImageId, strErrorMessage);
        }

    }

    private boolean mDoInBackground(final Context moApplicationContext, final String strJobNumber) {
        ContentResolver oContentResolver = moApplicationContext.getContentResolver();
        try {
            mblnInProgress = true;
            int intErrorCount = 0;
            int intUploadAttemptRetry = 3;
            int intRetryAttemptTimer = 7000; // 7 seconds
            while (!mblnStop) {
                if(!TextUtils.isEmpty(strJobNumber)) {
                    // Sorting by _id makes the loop always take the lowest pending id. An uploaded
                    // image drops out of the filter, so the next pass moves on to the following
                    // one.
                    Cursor oCursor = oContentResolver.query(cJobImageItem.kCONTENT_URI,
                            new String[]{"_id"},
                            "JI_JobNumber= ? AND JI_ImgDeleted= ? AND JI_ImgUploaded= ?  AND JI_ImgFilename NOT LIKE (?) ",
                            new String[]{strJobNumber, "0", "0", "%.mp4"},
                            "_id");

                    if (oCursor != null && oCursor.getCount() > 0) {
                        UpdateImageCountInProgress(oCursor.getCount());
                        oCursor.moveToFirst();
                        String value = oCursor.getString(0);
                        oCursor.close();
                        if(!TextUtils.isEmpty(value)){
                            mstrJobImageId = value;
                            cJobImage_Table oJobImageItem = cJobImageItem.LoadByPKID(value, oContentResolver);
                            if(oJobImageItem != null) {
                                if(!cAPIHelper.HasInternetConnection(moApplicationContext)) {
                                    // intErrorCount is never reset, so offline waits add up over
                                    // the whole run. Checks at counts 0 to 3 each sleep 7 s and
                                    // increment, and the fifth offline check (count 4 > 3) gives
                                    // up after about 28 s of waiting.
                                    if(intErrorCount > intUploadAttemptRetry) {
                                        mblnStop = true;
                                        UpdateImageUploadError("No Internet. Unable to upload Image");
                                        break;
                                    } else {
                                        intErrorCount++;
                                        Thread.sleep(intRetryAttemptTimer); // 7000 = 7 seconds
                                        // Skips to the next pass without sending. That pass
                                        // re-queries, so the same image is tried again.
                                        continue;
                                    }
                                }

                                cStoreJobImage oStoreJobImage = new cStoreJobImage();
                                if(oStoreJobImage.Send(cUser.getRepID(moApplicationContext), strJobNumber, oJobImageItem.JATYPE, oJobImageItem.ImgFilename, oJobImageItem.Caption, moApplicationContext)) {
                                    oJobImageItem.ImgUploaded = true;
                                    oJobImageItem.JAID = oStoreJobImage.JAID;
                                    oJobImageItem.saveToDatabase(oContentResolver);
                                } else {
                                    // Any other error code aborts the whole job.
                                    // IMAGE_NOT_UPLOADED is treated like success and the row is
                                    // marked uploaded, so that image is not retried.
                                    if(oStoreJobImage.ErrorCode() != eErrorCodeTypeEnumerator.IMAGE_NOT_UPLOADED.getCode()) {
                                        String strErrorMessage = oStoreJobImage.ErrorMsg();
                                        if(TextUtils.isEmpty(strErrorMessage)) {
                                            strErrorMessage = oStoreJobImage.Error();
                                        }
                                        UpdateImageUploadError(strErrorMessage);
                                        cApplicationData.LogExceptionInGoogleAnalytics(TAG, "StoreJobImage_Failed", moApplicationContext, null, strErrorMessage); // Log details as log event in Google analytics

                                        // Log error in google Analytics
                                        cApplicationData.LogEventInGoogleAnalytics(TAG, "StoreJobImage", strJobNumber + "_" + mstrJobImageId, 0, moApplicationContext);

                                        //Stop JOI upload
                                        mblnStop = true;
                                    } else {
                                        oJobImageItem.ImgUploaded = true;
                                        oJobImageItem.JAID = oStoreJobImage.JAID;
                                        oJobImageItem.saveToDatabase(oContentResolver);
                                    }
                                }
                            }
                        }
                    } else {
                        if (oCursor != null) {
                            oCursor.close();
                        }
                        // No pending rows remain, so the job is finished.
                        mblnStop = true;
                    }
                } else {
                    mblnStop = true;
                }
            }

            pJobImageUploaderDelegate oJobImageUploaderDelegate = moJobImageUploaderDelegate; // Store it, because it might be set to null
            if(oJobImageUploaderDelegate != null) {
                // Reports success whenever the loop exits without an exception, including after a
                // hard upload error or giving up while offline. Those cases reach the delegate
                // earlier through ImageUploadError.
                oJobImageUploaderDelegate.ImageUploadCompleted(mstrJobNumber, true);
            }

            // State is reset only after the callback, so the delegate still sees
            // IsUploadInProgress as true during ImageUploadCompleted.
            mblnInProgress = false;
            mstrJobImageId = null;
            mstrJobNumber = null;
            return true;
        } catch (Exception oException) {
            mblnStop = true;
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "JobImageUploaderAsyncTask.doInBackground()", moApplicationContext, oException);

            pJobImageUploaderDelegate oJobImageUploaderDelegate = moJobImageUploaderDelegate; // Store it, because it might be set to null
            if(oJobImageUploaderDelegate != null) {
                // The false result is the only difference from the normal exit, and the state
                // reset that follows is the same.
                oJobImageUploaderDelegate.ImageUploadCompleted(mstrJobNumber, false);
            }

            mblnInProgress = false;
            mstrJobImageId = null;
            mstrJobNumber = null;
            return false;
        }
    }
}
