/*
 * Uploads a job's pending .mp4 job images to the web service on a background thread, one record
 * per pass, in base64 chunks of at most 1048576 bytes. A single shared instance holds the run
 * state: the in-progress flag, the job number, the current record id, the remaining count and a
 * stop flag that the worker checks between steps. StartVideoUpload sets up that state and starts a
 * thread running mDoInBackground. That method re-queries the content provider for the lowest-_id
 * pending record, checks and sends each chunk, asks the server to confirm the whole file, then
 * marks the record uploaded. Progress, counts, errors and completion go to the one registered
 * delegate.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.cJobImage_Table;
import uk.co.ixnenex.hydraquip.database.extended.cJobImageItem;
import uk.co.ixnenex.hydraquip.webservice.cUploadJobImage;

/**
 * All run state lives in instance fields that both the caller's thread and the upload thread read
 * and write.
 */
public class cAsyncJobVideoUploader {
    private static final String TAG = "cAsyncJobVideoUploader";

    /**
     * Created lazily by sharedAsyncAssetLoader and dropped by clearSharedAsyncAssetLoader.
     */
    private static cAsyncJobVideoUploader instance = null;
    private cAsyncJobVideoUploader() {
    }

    //region == properties ==
    private boolean mblnInProgress = false;
    /**
     * Job number of the running upload; null when idle, and cleared by both StopVideoUpload and
     * the worker's finally block.
     */
    private String mstrJobNumber = null;
    /**
     * _id of the record being uploaded, passed to every delegate callback; set per record and
     * nulled when the worker ends.
     */
    private String mstrJobVideoId = null;
    /**
     * Only one listener is kept, so a new registration replaces the previous one.
     */
    private pJobVideoUploaderDelegate moJobVideoUploaderDelegate = null;

    /**
     * Checked between the worker's steps; only StartVideoUpload resets it to false.
     */
    private boolean mblnStop = false;
    /**
     * Row count from the latest pending-record query, zeroed when nothing is left or on stop.
     */
    private int mintRemainingCount = 0;
    //endregion


    /**
     * Gets the loader
     *
     * @return The loader
     */
    public static cAsyncJobVideoUploader sharedAsyncAssetLoader() {
        // After clearSharedAsyncAssetLoader, the next call here creates a fresh instance with idle
        // state.
        if (instance == null) {
            instance = new cAsyncJobVideoUploader();
        }
        return instance;
    }

    /**
     * clear the loader
     */
    public static void clearSharedAsyncAssetLoader(){
        // Only drops the reference; a worker thread already started keeps running on the old
        // instance and reports to that instance's delegate.
        instance = null;
    }

    /**
     * Whether or not an upload is running
     *
     * @return running
     */
    public boolean IsUploadInProgress() {
        return mblnInProgress;
    }

    /**
     * Gets the Job Number that is being uploaded
     *
     * @return Job Number
     */
    public String getJobNumber() {
        return mstrJobNumber;
    }

    /**
     * Gets the JobVideoId that is being uploaded
     *
     * @return JobVideoId
     */
    public String getVideoIdInProgress() {
        return mstrJobVideoId;
    }

    /**
     * Gets the remaining video count be uploaded
     *
     * @return number remaining
     */
    public int getRemainingCount() {
        return mintRemainingCount;
    }

    /**
     * To Start the Video Upload if not already running for the requested cJob Number
     *
     * @param oApplicationContext The application context
     * @param strJobNumber The Job Number
     * @param oJobVideoUploaderDelegate The delegate to report to
     * @return success
     */
    @SuppressWarnings({"SameParameterValue"})
    public boolean StartVideoUpload(final Context oApplicationContext, final String strJobNumber, pJobVideoUploaderDelegate oJobVideoUploaderDelegate) {
        if (oApplicationContext == null)
            return false;

        // A second start while running returns true only for the same job number, and the new
        // delegate is not registered in that case. After StopVideoUpload has nulled mstrJobNumber,
        // every start returns false until the worker finishes.
        if (mblnInProgress) {
            //if video(s) are being uploaded for the requested Job Number, consider all good
            return strJobNumber.equals(mstrJobNumber);
        }

        // Clears a stop left by StopVideoUpload or by the previous run's end; otherwise the new
        // worker would exit on its first loop check.
        mblnStop = false;

        // Set on the caller's thread before the worker starts, so an immediate second call already
        // sees a run in progress.
        mblnInProgress = true;
        mstrJobNumber = strJobNumber;
        mintRemainingCount = 0;
        // A null delegate keeps whichever delegate was registered before.
        RegisterForVideoUploaderDelegate(oJobVideoUploaderDelegate);

        //create the new starter thread and start the process
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mDoInBackground(oApplicationContext, strJobNumber);
                } catch (Exception ex) {
                    // Catches what escapes mDoInBackground's own try block, such as an exception
                    // thrown from a delegate callback, and only logs it.
                    cApplicationData.LogExceptionInGoogleAnalytics(TAG, "StartVideoUpload", oApplicationContext, ex);
                }
            }
        }).start();
        // True means the worker thread was started, not that anything was uploaded; the outcome
        // arrives through the delegate.
        return true;
    }

    /**
     * Stop the Video Upload
     */
    public void StopVideoUpload() {
        // Only requests a stop; the worker exits at its next check, and until its finally block
        // runs IsUploadInProgress stays true.
        mblnStop = true;
        //clear details
        mstrJobNumber = null;
        mintRemainingCount = 0;
    }

    /**
     * Null is ignored; UnRegisterFromVideoUploaderDelegate is the way to clear the delegate.
     */
    public void RegisterForVideoUploaderDelegate(pJobVideoUploaderDelegate oJobVideoUploaderDelegate) {
        if (oJobVideoUploaderDelegate != null) {
            moJobVideoUploaderDelegate = oJobVideoUploaderDelegate;
        }
    }

    public void UnRegisterFromVideoUploaderDelegate() {
        moJobVideoUploaderDelegate = null;
    }

    public void UpdateVideoCountInProgress(final int intRemainingCount) {
        // The delegate is read into a local once, so an UnRegister on another thread between the
        // null check and the call cannot cause a null dereference.
        pJobVideoUploaderDelegate oDelegate = moJobVideoUploaderDelegate;
        if (oDelegate != null) {
            oDelegate.VideoCountInProgress(mstrJobNumber, mstrJobVideoId, intRemainingCount);
        }
    }

    public void UpdateVideoUploadError(String strErrorMessage) {
        pJobVideoUploaderDelegate oDelegate = moJobVideoUploaderDelegate;
        if (oDelegate != null) {
            oDelegate.VideoUploadError(mstrJobNumber, mstrJobVideoId, strErrorMessage);
        }
    }

    public void UpdateVideoUploadProgress(String strMessage, int intProgress, int intMaxProgress) {
        pJobVideoUploaderDelegate oDelegate = moJobVideoUploaderDelegate;
        if (oDelegate != null) {
            oDelegate.VideoUploadProgress(mstrJobNumber, mstrJobVideoId, strMessage, intProgress, intMaxProgress);
        }
    }

    /**
     * Private wrapper the worker uses for all progress reports.
     */
    private void mUpdateProgress(String strMessage, int intProgress, int intMaxProgress) {
        UpdateVideoUploadProgress(strMessage, intProgress, intMaxProgress);
    }


    /**
     * Process the JobVideoUploader
     *
     * @return success
     */
    private boolean mDoInBackground(final Context moApplicationContext, final String strJobNumber) {
        // Empty means success; any text here decides at the end whether VideoUploadError or
        // VideoUploadCompleted is called.
        String strResultError = "";
        String strLastVideoId = null;

        ContentResolver oContentResolver = moApplicationContext.getContentResolver();

        try {
            mblnInProgress = true;

            //starts as the calculating text, later holds the name of the file being uploaded
            String strProgressMessage = moApplicationContext.getString(R.string.frmjobvideos_calculating);
            int intSplitCount = 0;
            int intVideoSize = 0;
            // Chunk size of 1 MiB, which sets both the buffer size and the split count.
            int intAtom = 1048576;
            // Declared outside the loop, so the previous file's last percentage is reported until
            // the next file's first chunk is computed.
            int intPercentageComplete = 0;

            // Each pass handles at most one record. A record marked uploaded drops out of the next
            // query, so the loop moves on, and a record that fails sets the stop flag instead.
            while (!mblnStop) {
                String strImageRecordId = null;
                // An empty job number ends the run with no error text, so completion is reported.
                if (TextUtils.isEmpty(strJobNumber)) {
                    //no job id specified ... stop uploading
                    mblnStop = true;
                    continue;
                }

                ///////////////////////////////////////////////////
                //CHECK IF THERE ARE JOB VIDEOS TO BE UPLOADED   //
                ///////////////////////////////////////////////////
                Cursor oCursor = oContentResolver.query(cJobImageItem.kCONTENT_URI,
                        new String[]{"_id"},
                        "JI_JobNumber= ? AND JI_ImgDeleted= ? AND JI_ImgUploaded= ? AND JI_ImgFilename NOT LIKE (?) AND JI_ImgFilename LIKE (?)",
                        new String[]{strJobNumber, "0", "0", "%SIGNATURE%", "%.mp4%"},
                        "_id");
                // The query selects this job's rows that are not deleted or uploaded and whose
                // filename contains .mp4 but not SIGNATURE, ordered by _id. Only the first row is
                // used, and the row count is reported as the remaining count. A null cursor or
                // zero rows ends the run as a success.
                if (oCursor != null) {
                    if (oCursor.getCount() > 0) {
                        mintRemainingCount = oCursor.getCount();
                        UpdateVideoCountInProgress(oCursor.getCount());
                        oCursor.moveToFirst();
                        strImageRecordId = oCursor.getString(0);
                        oCursor.close();

                        // A blank id stops the run with an error rather than looping on the same
                        // row.
                        if (TextUtils.isEmpty(strImageRecordId)) {
                            strResultError = "Upload Video Id not found";
                            mblnStop = true;
                            continue;
                        }
                    } else {
                        //nothing else to upload
                        mblnStop = true;
                        mintRemainingCount = 0;
                        continue;
                    }
                } else {
                    //nothing else to upload
                    mblnStop = true;
                    mintRemainingCount = 0;
                    continue;
                }

                //////////////////////////////////////////
                //GET THE JOB VIDEO FOR THE JOB NUMBER  //
                //////////////////////////////////////////
                mUpdateProgress(strProgressMessage, intPercentageComplete, 100);

                // Set before loading, so progress and error callbacks name this record.
                mstrJobVideoId = strImageRecordId;
                cJobImage_Table oJobImageItem = cJobImageItem.LoadByPKID(strImageRecordId, oContentResolver);
                if (oJobImageItem != null) {
                    if (mblnStop)
                        continue;
                    // A missing file or a directory path stops the run with "Upload Video file not
                    // found".
                    File file = cUser.GetJobImageForType(mstrJobNumber, oJobImageItem.ImgFilename, eImageType.VIDEO);
                    if (file.exists() && !file.isDirectory()) {
                        FileInputStream fis = new FileInputStream(file);
                        try {
                            // available() stands in for the file size. For example, 2500000 bytes
                            // / 1048576 = 2.38, and ceil gives 3 chunks; the float cast matters
                            // because integer division would floor this to 2.
                            intVideoSize = fis.available();
                            intSplitCount = (int) Math.ceil(((float) intVideoSize / intAtom));
                            mUpdateProgress("Split count: " + intSplitCount , intPercentageComplete, 100);

                            // A continue inside this try still closes the stream in finally before
                            // the next loop check ends the run.
                            if (mblnStop)
                                continue;
                            // Sized to the smaller of file and chunk, e.g. a 300000-byte file gets
                            // a 300000-byte buffer and one chunk. A zero-byte file reads 0 bytes,
                            // skips the chunk loop and goes straight to final verification.
                            byte[] buffer = new byte[Math.min(intVideoSize, intAtom)];
                            int len = fis.read(buffer, 0, buffer.length);
                            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                            byteBuffer.write(buffer, 0, len);
                            // The first chunk is read and encoded before the loop so the len > 0
                            // condition has a value.
                            String strContent = Base64.encodeToString( byteBuffer.toByteArray(), Base64.DEFAULT);
                            byteBuffer.close();

                            strProgressMessage = oJobImageItem.ImgFilename;
                            mUpdateProgress(strProgressMessage, intPercentageComplete, 100);

                            if (mblnStop)
                                continue;

                            // intCounter is the zero-based chunk index sent to the server.
                            // intRetryCount counts failed calls on the current chunk, for both
                            // check and send, and resets only after a successful send.
                            int intCounter = 0;
                            int intRetryCount = 0;
                            //loop the split (if necessary)
                            while (len > 0) {
                                int intChunkNumber = intCounter + 1;
                                // Uses the one-based chunk number, e.g. chunk 2 of 3 gives
                                // (2/3)*100 = 66.
                                intPercentageComplete = (int) (((float) intChunkNumber / (float) intSplitCount) * 100f);
                                //check the split on the server before sending it
                                cUploadJobImage oUploadJobImage = new cUploadJobImage();
                                oUploadJobImage.JAID = 0;
                                oUploadJobImage.Check = false;
                                // A failed call re-enters the loop without reading, so the same
                                // chunk is retried. The fourth failure breaks out of the loop, and
                                // the run then falls through to final verification.
                                if (!oUploadJobImage.Send(cUser.getRepID(moApplicationContext),
                                        mstrJobNumber,
                                        eImageType.VIDEO.getEnumID(),
                                        oJobImageItem.ImgFilename,
                                        oJobImageItem.Caption, moApplicationContext, null, false, null, intCounter, intSplitCount, true)) {
                                    if (mblnStop) {
                                        break;
                                    }
                                    intRetryCount++;
                                    if (intRetryCount > 3) {
                                        break;
                                    }
                                    continue;
                                }
                                if (mblnStop) {
                                    break;
                                }
                                // Check still false means the chunk must be sent. When the server
                                // set it true, the send is skipped and the loop goes straight to
                                // reading the next chunk.
                                if (!oUploadJobImage.Check) {
                                    if (intRetryCount > 0) {
                                        mUpdateProgress("retrying upload(" + intChunkNumber + "/" + intSplitCount + ")...", intPercentageComplete, 100);
                                    }
                                    //send the split
                                    if (!oUploadJobImage.Send(cUser.getRepID(moApplicationContext),
                                            mstrJobNumber,
                                            eImageType.VIDEO.getEnumID(),
                                            oJobImageItem.ImgFilename,
                                            oJobImageItem.Caption, moApplicationContext, null, true, strContent, intCounter, intSplitCount, false)) {
                                        if (mblnStop) {
                                            break;
                                        }
                                        //give up on this split after 3 retries
                                        intRetryCount++;
                                        if (intRetryCount > 3) {
                                            break;
                                        }
                                        mUpdateProgress("verifying uploaded data(" + intChunkNumber + "/" + intSplitCount + ")...", intPercentageComplete, 100);
                                        continue;
                                    }
                                    if (mblnStop) {
                                        break;
                                    }
                                    // Resetting after a successful send gives each chunk its own
                                    // retry budget.
                                    intRetryCount = 0;
                                }

                                mUpdateProgress(strProgressMessage, intPercentageComplete, 100);
                                //move on to the next split
                                len = fis.read(buffer, 0, Math.min(fis.available(), buffer.length));
                                byteBuffer = new ByteArrayOutputStream();
                                byteBuffer.write(buffer, 0, len);
                                strContent = Base64.encodeToString( byteBuffer.toByteArray(), Base64.DEFAULT);
                                byteBuffer.close();
                                // Advanced only after a chunk succeeds, so retries resend the same
                                // index.
                                intCounter = intChunkNumber;
                            }
                        } finally {
                            // Closes the stream on every exit from the chunk loop, including break
                            // and continue.
                            fis.close();
                        }
                        //do final update if all is good
                        if (mblnStop) {
                            continue;
                        }
                        mUpdateProgress("verifying upload", intPercentageComplete, 100);
                        //build the data to test if the video has been uploaded
                        cUploadJobImage oUploadJobImage = new cUploadJobImage();
                        // A Send with chunk index and count of -1 and no content asks the server
                        // to confirm the whole file. When Check comes back true, JAID is saved and
                        // the record is marked uploaded, which removes it from the next query.
                        if (oUploadJobImage.Send(cUser.getRepID(moApplicationContext),
                                mstrJobNumber,
                                eImageType.VIDEO.getEnumID(),
                                oJobImageItem.ImgFilename,
                                oJobImageItem.Caption, moApplicationContext, null, false, null, -1, -1, true)) {
                            if (mblnStop) {
                                continue;
                            }
                            if (oUploadJobImage.Check) {
                                oJobImageItem.JAID = oUploadJobImage.JAID;
                                //if the video has been uploaded, update the checkbox
                                oJobImageItem.ImgUploaded = true;
                                oJobImageItem.saveToDatabase(oContentResolver);
                                mUpdateProgress("Upload successful", 100, 100);
                            }
                        }
                        if (mblnStop) {
                            continue;
                        }
                        // A failed confirm call or a false Check leaves ImgUploaded false. The
                        // server's error text is then appended, and the whole run stops rather
                        // than moving to the next record.
                        if (!oJobImageItem.ImgUploaded) {
                            strResultError = "Upload did not succeed. ";
                            if (!TextUtils.isEmpty(oUploadJobImage.Error()))
                                strResultError += oUploadJobImage.Error();
                        }
                        if (!TextUtils.isEmpty(strResultError)) {
                            mblnStop = true;
                        }
                    } else {
                        strResultError = "Upload Video file not found";
                        mblnStop = true;
                    }
                } else {
                    strResultError = "Upload Video record not found";
                    mblnStop = true;
                }
            }
        } catch (Exception ex) {
            // The exception message is appended to any error text already set, and the run stops.
            mblnStop = true;
            strResultError += ex.getLocalizedMessage();
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "JobVideoUploaderAsyncTask.doInBackground()", moApplicationContext, ex);
        } finally {
            // Runs before the delegate callbacks below, so the delegate sees IsUploadInProgress
            // false and can start a new upload from its callback.
            mblnInProgress = false;
            // Captured before mstrJobVideoId is cleared, so the error callback can still name the
            // failing record.
            strLastVideoId = mstrJobVideoId;
            mstrJobVideoId = null;
            mstrJobNumber = null;
        }

        // Uses the strJobNumber parameter because mstrJobNumber is already null. Exactly one of
        // the error or completion callbacks fires, and a run ended by StopVideoUpload with no
        // error reports completion with true.
        if (!TextUtils.isEmpty(strResultError)) {
            pJobVideoUploaderDelegate oErrorDelegate = moJobVideoUploaderDelegate;
            if (oErrorDelegate != null) {
                oErrorDelegate.VideoUploadError(strJobNumber, strLastVideoId, strResultError);
            }
            return false;
        } else {
            //report completion to the delegate
            pJobVideoUploaderDelegate oDelegate = moJobVideoUploaderDelegate;
            if (oDelegate != null) {
                oDelegate.VideoUploadCompleted(strJobNumber, true);
            }
            return true;
        }
    }
}
