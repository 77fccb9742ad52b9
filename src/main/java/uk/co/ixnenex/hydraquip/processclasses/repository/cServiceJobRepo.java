/*
 * Singleton that fetches service job lists over the network on a background thread and reports
 * progress through LiveData. Each online call to getServiceJobResults makes a fresh list LiveData
 * and starts one load. The loading and error LiveData are shared by every call: they become true
 * and null when a load starts, then false and a message when it ends, the message being an empty
 * string on success.
 */
package uk.co.ixnenex.hydraquip.processclasses.repository;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

import uk.co.ixnenex.hydraquip.processclasses.DTO.cServiceJob;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.webservice.cGetServiceJobList;
import uk.co.ixnenex.sdk.cHTTPHelper;

public class cServiceJobRepo {
    private static final String TAG = "cServiceJobRepo";

    private static cServiceJobRepo instance;
    private MutableLiveData<List<cServiceJob>> marrServiceJobMutableLiveData;
    private final MutableLiveData<Boolean> mIsLoadingData = new MutableLiveData<>();
    private final MutableLiveData<String> mstrErrorMessage = new MutableLiveData<>();

    private cServiceJobRepo() {
    }

    public static cServiceJobRepo getInstance() {
        if (instance == null) {
            instance = new cServiceJobRepo();
        }
        return instance;
    }

    public MutableLiveData<String> getError() {
        return mstrErrorMessage;
    }

    public MutableLiveData<Boolean> getIsLoading() {
        return mIsLoadingData;
    }

    /**
     * When offline no new LiveData is made, so this returns the one from the last online call, or
     * null if there has been none.
     */
    public LiveData<List<cServiceJob>> getServiceJobResults(Context oContext, int intCUID, Date dtmFrom, Date dtmTo) {

        if (cHTTPHelper.checkConnectivity(oContext)) {
            // ClearError uses setValue, which LiveData allows only on the main thread, so this
            // method must be called from there.
            ClearError();
            marrServiceJobMutableLiveData = new MutableLiveData<>();
            mGetServiceJobResultsAsync(oContext, intCUID, dtmFrom, dtmTo);
        } else {
            mStopLoading("No Internet Connection");
        }

        return marrServiceJobMutableLiveData;
    }

    public void ClearError() {
        mIsLoadingData.setValue(false);
        mstrErrorMessage.setValue(null);
    }

    /**
     * postValue lets these run on the worker thread; observers get the values later on the main
     * thread.
     */
    private void mStartLoading() {
        mIsLoadingData.postValue(true);
        mstrErrorMessage.postValue(null);
    }

    private void mStopLoading(String strError) {
        mIsLoadingData.postValue(false);
        mstrErrorMessage.postValue(strError);
    }



    private void mGetServiceJobResultsAsync(final Context oContext, final int intCUID, final Date dtmFrom, final Date dtmTo) {
        mStartLoading();
        // The result goes to this load's LiveData, even if a later load has replaced the field.
        final MutableLiveData<List<cServiceJob>> oTarget = marrServiceJobMutableLiveData;
        // The request and its result handling run on a new single-thread executor, off the calling
        // thread.
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                cGetServiceJobList mrTransport;
                mrTransport = new cGetServiceJobList();
                boolean blnSentSuccesful = mrTransport.Send(intCUID, dtmTo, dtmFrom, oContext);
                if (blnSentSuccesful) {
                    oTarget.postValue(mrTransport.ServiceJobList);
                    // An empty string rather than null marks a finished successful load, as null
                    // is what a load in progress shows.
                    mStopLoading("");
                } else
                    mStopLoading(mrTransport.Error());
            } catch (Exception e) {
                // On an exception, loading is set back to false and the exception is posted as the error.
                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "mGetServiceJobResultAsync", oContext, e);
                mStopLoading(e.toString());
            }

        });
    }

}
