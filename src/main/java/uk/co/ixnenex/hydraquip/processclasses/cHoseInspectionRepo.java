package uk.co.ixnenex.hydraquip.processclasses;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import uk.co.ixnenex.hydraquip.database.cDatabaseManager;
import uk.co.ixnenex.hydraquip.database.extended.cHoseInspection;
import uk.co.ixnenex.hydraquip.database.extended.cHoseRegistry;
import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobMachine;
import uk.co.ixnenex.hydraquip.database.extended.cJobMachineRegistry;
import uk.co.ixnenex.hydraquip.database.extended.cMachineRegistry;

/**
 * Process-wide singleton that runs hose inspection loads, saves and deletes on AsyncTasks and
 * reports through LiveData that every caller shares.
 */
public class cHoseInspectionRepo {
    private static final String TAG = "cHoseInspectionRepo";

    private static cHoseInspectionRepo instance = null;
    private cHoseInspectionRepo() {
        this.mIsSaveHoseInspection = new MutableLiveData<>();
        this.mIsDeleteHoseInspection = new MutableLiveData<>();

        this.mIsLoadingData = new MutableLiveData<>();
        this.mstrErrorMessage = new MutableLiveData<>();
    }

    /**
     * Lazy creation without locking; calls are expected on the main thread, where LiveData
     * setValue also has to run.
     */
    public static cHoseInspectionRepo getInstance() {
        if (instance == null) {
            instance = new cHoseInspectionRepo();
        }
        return instance;
    }

    private MutableLiveData<Boolean> mIsLoadingData;
    private MutableLiveData<String> mstrErrorMessage;

    // to load the hose inspection(s) for the job..

    private MutableLiveData<List<cJobMachine>> marrJobMachineMutableLiveData;

    public MutableLiveData<String> getError() {
        return mstrErrorMessage;
    }
    public MutableLiveData<Boolean> getIsLoading() { return mIsLoadingData; }

    /**
     * Each call replaces the list LiveData, so observers of an earlier call's object get no more
     * updates, and later saves and deletes publish to this newest one.
     */
    public MutableLiveData<List<cJobMachine>> GetHoseInspections(String strJobNumber, Context oContext) {
        // need to clear any previous LOAD error, and set the "isLoading" flag..
        this.mStartLoading();
        // now actually execute the async task to do the load in another thread..
        this.marrJobMachineMutableLiveData = new MutableLiveData<>();
        new LoadHoseInspectionsAsyncTask(strJobNumber, oContext).execute();
        return this.marrJobMachineMutableLiveData;
    }

    /**
     * Holds the context weakly so a pending load does not keep it alive; if it has been collected
     * the task does nothing and reports failure with no error text.
     */
    private static class LoadHoseInspectionsAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private final String mstrJobNumber;
        private final WeakReference<Context> moWeakRef;
        private String mstrError;

        private ArrayList<cJobMachine> marrJobMachine;

        LoadHoseInspectionsAsyncTask(String strJobNumber, Context oContext) {
            this.mstrJobNumber = strJobNumber;
            this.moWeakRef = new WeakReference<>(oContext);
            this.mstrError = null;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Context oContext;

            oContext = this.moWeakRef.get();
            if (oContext != null) {
                // definitely do the work..
                try {
                    // An empty job number returns false with no error message, so loading stops
                    // and nothing is published.
                    if (!TextUtils.isEmpty(this.mstrJobNumber)) {
                        this.marrJobMachine = cHoseInspectionRepo.mLoadHoseInspections(this.mstrJobNumber, oContext);
                        return true;
                    }
                } catch (Exception ex) {
                    // Mark as error so we can post the load as failed, then report the exception in Google Analytics..
                    this.mstrError = "Error: " + ex.getLocalizedMessage();
                    cApplicationData.LogExceptionInGoogleAnalytics(oContext, TAG, "LoadHoseInspectionsAsyncTask.doInBackground", ex);
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean blnSuccess) {
            super.onPostExecute(blnSuccess);
            // update the instance..
            try {
                if (blnSuccess) {
                    // onPostExecute runs on the main thread, which setValue requires.
                    cHoseInspectionRepo.instance.marrJobMachineMutableLiveData.setValue(this.marrJobMachine);
                }
            } catch (Exception ex) {
                this.mstrError = "Error: " + ex.getLocalizedMessage();
                cApplicationData.LogExceptionInGoogleAnalytics(this.moWeakRef.get(), TAG, "LoadHoseInspectionsAsyncTask.onPostExecute", ex);
            }
            // stop the loading, regardless of success or not..
            cHoseInspectionRepo.instance.mStopLoading(this.mstrError);
        }
    }

    // to save a hose inspection for the job..

    private MutableLiveData<Boolean> mIsSaveHoseInspection;

    /**
     * The result LiveData is reset to false before the task starts; it only becomes true after a
     * successful save.
     */
    public MutableLiveData<Boolean> SaveHoseInspection(cJobMachine oJobMachine, cHoseInspection oHoseInspection, Context oContext) {
        // need to clear any previous SAVE error, and set the "isLoading" flag..
        this.mStartLoading();
        // now actually execute the async task to do the save in another thread..
        if (this.mIsSaveHoseInspection == null)
            this.mIsSaveHoseInspection = new MutableLiveData<>();
        this.mIsSaveHoseInspection.setValue(false);
        new SaveHoseInspectionAsyncTask(oJobMachine, oHoseInspection, oContext).execute();
        return this.mIsSaveHoseInspection;
    }

    private static class SaveHoseInspectionAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private final cJobMachine moJobMachine;
        private final cHoseInspection moHoseInspection;
        private final WeakReference<Context> moWeakRef;
        private String mstrError;

        private ArrayList<cJobMachine> marrJobMachine;

        SaveHoseInspectionAsyncTask(cJobMachine oJobMachine, cHoseInspection oHoseInspection, Context oContext) {
            this.moJobMachine = oJobMachine;
            this.moHoseInspection = oHoseInspection;
            this.moWeakRef = new WeakReference<>(oContext);
            this.mstrError = null;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Context oContext;
            cDatabaseManager oDBManager;
            SQLiteDatabase oDB;
            boolean blnSuccess;

            oContext = this.moWeakRef.get();
            if (oContext != null) {
                // definitely do the work..
                try {
                    // Goes ahead if either object is given, but the save path below dereferences
                    // both.
                    if (this.moJobMachine != null || this.moHoseInspection != null) {
                        // need to save the machine, then the hose inspection..
                        oDBManager = cDatabaseManager.getInstance(oContext);
                        oDB = oDBManager.openDatabase();
                        try {
                            blnSuccess = false;
                            // The inspection is only saved after the machine step succeeds, so
                            // blnSuccess stays false when no machine is supplied.
                            if (this.moJobMachine != null) {
                                // go save it..
                                // well first we need to check if this JobMachine already exists.
                                // It is saved if it does not, if it has no local ID yet, or if the
                                // mileage has changed.
                                cJobMachine oExisting = cJobMachine.LoadJobMachineForJob(this.moJobMachine.JobNumber, this.moJobMachine.MRID, oContext.getContentResolver());
                                // now do the save..
                                if (
                                        oExisting == null ||
                                                this.moJobMachine.LocalID <= 0 ||
                                                (!this.moJobMachine.Miles.equals(oExisting.Miles))
                                ) {
                                    // either no existing, not yet saved locally or the mileage differs..
                                    this.moJobMachine.saveToDatabase(oDB);
                                }
                                // we are all good..
                                blnSuccess = true;
                            }

                            // now to save the hose inspection..
                            if (blnSuccess) {
                                // reset..
                                blnSuccess = false;
                                // do it..
                                if (this.moHoseInspection.saveToDatabase(oDB)) {
                                    // insert into the junction table..
                                    cJobMachineRegistry oJobMachineReg = new cJobMachineRegistry();
                                    // The junction row uses LocalMRID, the local key, not the
                                    // server MRID.
                                    oJobMachineReg.JobNumber = this.moJobMachine.JobNumber;
                                    oJobMachineReg.MRID = this.moJobMachine.LocalMRID;

                                    // now save it..
                                    oJobMachineReg.saveToDatabase(oDB);
                                    blnSuccess = true;
                                }
                            }
                        } finally {
                            // Closed in finally so a failed save does not leave the shared
                            // database open; the reload below goes through the content resolver,
                            // not this handle.
                            oDBManager.closeDatabase();
                        }

                        if (this.moJobMachine != null && !TextUtils.isEmpty(this.moJobMachine.JobNumber)) {
                            // Reloads the machines so the list LiveData reflects the save, and
                            // refreshes the cached current job to match.
                            this.marrJobMachine = cHoseInspectionRepo.mLoadHoseInspections(this.moJobMachine.JobNumber, oContext);
                            // we need to update the *current* job detail..
                            cApplicationData oApp = cApplicationData.sharedApplicationData(oContext);
                            cJobDetailsItem oJobItem = oApp.getCurrentJobDetails();
                            if (oJobItem != null) {
                                oJobItem.loadFromDatabase(this.moJobMachine.JobNumber, oContext.getContentResolver());
                            }
                        }
                        return  blnSuccess;
                    } else {
                        // we were NOT supplied with complete Inspection information..
                        this.mstrError = "Hose Inspection Details Not Found";
                    }
                } catch (Exception e) {
                    // error..
                    this.mstrError = "Error: " + e.getLocalizedMessage();
                    cApplicationData.LogExceptionInGoogleAnalytics(oContext, TAG, "SaveHoseInspectionAsyncTask.doInBackground", e);
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean blnSuccess) {
            super.onPostExecute(blnSuccess);
            // got it.. etc..
            try {
                if (blnSuccess) {
                    // Only the success path publishes, so on failure the LiveData keeps the false
                    // set before the task started.
                    cHoseInspectionRepo.instance.mIsSaveHoseInspection.setValue(blnSuccess);

                    // Assumes GetHoseInspections has already been called; otherwise the list
                    // LiveData is null and the catch below records the error.
                    cHoseInspectionRepo.instance.marrJobMachineMutableLiveData.setValue(this.marrJobMachine);
                }
            } catch (Exception ex) {
                this.mstrError = "Error: " + ex.getLocalizedMessage();
                cApplicationData.LogExceptionInGoogleAnalytics(this.moWeakRef.get(), TAG, "SaveHoseInspectionAsyncTask.onPostExecute", ex);
            }
            // stop the loading, regardless of success or not..
            cHoseInspectionRepo.instance.mStopLoading(this.mstrError);
        }
    }

    // to delete a hose inspection for the job..

    private MutableLiveData<Boolean> mIsDeleteHoseInspection;

    public MutableLiveData<Boolean> DeleteHoseInspection(cJobMachine oJobMachine, cHoseInspection oHoseInspection, Context oContext) {
        // need to clear any previous DELETE error, and set the "isLoading" flag..
        this.mStartLoading();
        // now actually execute the async task to do the delete in another thread..
        if (this.mIsDeleteHoseInspection == null)
            this.mIsDeleteHoseInspection = new MutableLiveData<>();
        this.mIsDeleteHoseInspection.setValue(false);
        new DeleteHoseInspectionAsyncTask(oJobMachine, oHoseInspection, oContext).execute();
        return this.mIsDeleteHoseInspection;
    }

    private static class DeleteHoseInspectionAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private final cJobMachine moJobMachine;
        private final cHoseInspection moHoseInspection;
        private final WeakReference<Context> moWeakRef;
        private String mstrError;

        private ArrayList<cJobMachine> marrJobMachine;

        DeleteHoseInspectionAsyncTask(cJobMachine oJobMachine, cHoseInspection oHoseInspection, Context oContext) {
            this.moJobMachine = oJobMachine;
            this.moHoseInspection = oHoseInspection;
            this.moWeakRef = new WeakReference<>(oContext);
            this.mstrError = null;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Context oContext;
            boolean blnSuccess;

            oContext = this.moWeakRef.get();
            if (oContext != null) {
                // definitely do the work..
                try {
                    // Both objects are needed here because the machine's job number drives the
                    // reload and the inspection's HRID drives the match.
                    if (this.moJobMachine != null && this.moHoseInspection != null) {
                        // see if this Hose Inspection is the only one for this machine, if so
                        // delete the machine too..
                        if (this.moJobMachine.HoseInspections != null && this.moJobMachine.HoseInspections.size() == 1 && this.moJobMachine.HoseInspections.get(0).HRID == this.moHoseInspection.HRID) {
                            // looks like there is just 1 hose inspection, and this is the one we
                            // are trying to delete..
                            this.moJobMachine.deleteFromDatabase(oContext.getContentResolver());
                        }
                        // do it..
                        blnSuccess = this.moHoseInspection.deleteFromDatabase(oContext.getContentResolver());
                        // also, get back the information which *should* be now reduced..
                        this.marrJobMachine = cHoseInspectionRepo.mLoadHoseInspections(this.moJobMachine.JobNumber, oContext);
                        return  blnSuccess;
                    } else {
                        // we were NOT supplied with complete Inspection information..
                        this.mstrError = "Hose Inspection Details Not Found";
                    }
                } catch (Exception e) {
                    // error..
                    this.mstrError = "Error: " + e.getLocalizedMessage();
                    cApplicationData.LogExceptionInGoogleAnalytics(oContext, TAG, "DeleteHoseInspectionAsyncTask.doInBackground", e);
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean blnSuccess) {
            super.onPostExecute(blnSuccess);
            // got it.. etc..
            try {
                if (blnSuccess) {
                    cHoseInspectionRepo.instance.mIsDeleteHoseInspection.setValue(blnSuccess);

                    cHoseInspectionRepo.instance.marrJobMachineMutableLiveData.setValue(this.marrJobMachine);
                }
            } catch (Exception ex) {
                this.mstrError = "Error: " + ex.getLocalizedMessage();
                cApplicationData.LogExceptionInGoogleAnalytics(this.moWeakRef.get(), TAG, "DeleteHoseInspectionAsyncTask.onPostExecute", ex);
            }
            // stop the loading, regardless of success or not..
            cHoseInspectionRepo.instance.mStopLoading(this.mstrError);
        }
    }


    /**
     * Clears the previous error along with setting the flag, so a stale message is not shown
     * during a new operation.
     */
    private void mStartLoading() {
        mIsLoadingData.setValue(true);
        mstrErrorMessage.setValue(null);
    }

    private void mStopLoading(String strError) {
        mIsLoadingData.setValue(false);
        mstrErrorMessage.setValue(strError);
    }


    /**
     * Returns the job's machines with each machine's registry and each inspection's hose registry
     * filled in; a null or empty list is returned unchanged.
     */
    private static ArrayList<cJobMachine> mLoadHoseInspections(String strJobNumber, Context oContext) throws ParseException {
        ArrayList<cJobMachine> arrJobMachine;

        arrJobMachine = cJobMachine.LoadJobMachines(strJobNumber, oContext.getContentResolver());
        if (arrJobMachine != null && arrJobMachine.size() > 0) {
            for (cJobMachine oJobMachineItem : arrJobMachine) {
                // lookup the machine registry..
                oJobMachineItem.MachineRegistry = cMachineRegistry.LoadByLocalID(oJobMachineItem.LocalMRID, oContext.getContentResolver());
                if (oJobMachineItem.HoseInspections != null && oJobMachineItem.HoseInspections.size() > 0) {
                    // now lookup the hose registry
                    for (cHoseInspection oHoseInspectionItem : oJobMachineItem.HoseInspections) {
                        oHoseInspectionItem.HoseRegistry = cHoseRegistry.LoadByLocalID(oHoseInspectionItem.LocalHRID, oContext.getContentResolver());
                    }
                }
            }
        }
        return arrJobMachine;
    }

}
