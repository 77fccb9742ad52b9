/*
 * Serves customer accounts, machine registries, hose registries and manufacturers to observers as
 * LiveData, loading them from the local database or the web service on AsyncTask background
 * threads. Each public method flags loading and clears the error, starts one or two tasks, and
 * returns a LiveData field that the task's onPostExecute fills on the main thread. Every task ends
 * by calling mStopLoading with its error text, or null on success, so the shared loading and error
 * LiveData show the state left by whichever task finished last. Saves and deletes go to the server
 * when connected, and otherwise mark the record in the local database as pending upload. The
 * public methods call setValue, so they must run on the main thread.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import uk.co.ixnenex.hydraquip.database.cDatabaseManager;
import uk.co.ixnenex.hydraquip.database.extended.cCustomerAccount;
import uk.co.ixnenex.hydraquip.database.extended.cHoseRegistry;
import uk.co.ixnenex.hydraquip.database.extended.cJobMachineRegistry;
import uk.co.ixnenex.hydraquip.database.extended.cMachineRegistry;
import uk.co.ixnenex.hydraquip.database.extended.cManufacturer;
import uk.co.ixnenex.hydraquip.webservice.cGetCustomerAccounts;
import uk.co.ixnenex.hydraquip.webservice.cGetHoseRegistry;
import uk.co.ixnenex.hydraquip.webservice.cGetManufacturers;
import uk.co.ixnenex.hydraquip.webservice.cSaveHoseRegistry;
import uk.co.ixnenex.hydraquip.webservice.cSaveMachineRegistry;
import uk.co.ixnenex.sdk.cHTTPHelper;

/**
 * The nested task classes are static and write their results back through the static instance
 * field, which is already set when they run because only instance methods start them.
 */
public class cHoseRegistryRepo {
    /**
     * Tag passed with each exception reported through cApplicationData, to identify this class.
     */
    private static final String TAG = "cHoseRegistryRepo";

    /**
     * Created lazily by getInstance and never reset in this class; every task's onPostExecute
     * writes into its fields.
     */
    private static cHoseRegistryRepo instance;

    /**
     * Set true when a public method starts work and false by whichever task finishes; it holds no
     * value until the first such call.
     */
    private MutableLiveData<Boolean> mIsLoadingData = new MutableLiveData<>();
    /**
     * Null when no error is pending; cleared by mStartLoading and ResetErrorText, and set by
     * mStopLoading.
     */
    private MutableLiveData<String> mstrErrorMessage = new MutableLiveData<>();

    /**
     * Most public methods replace these fields with a new LiveData on each call, so an observer
     * must watch the instance returned by the latest call; a task posts into whatever instance the
     * field holds when it finishes.
     */
    private MutableLiveData<List<cCustomerAccount>> marrCustomerAccountMutableLiveData;
    private MutableLiveData<List<cMachineRegistry>> marrMachineRegistryMutableLiveData;
    private MutableLiveData<List<cHoseRegistry>> marrHoseRegistryMutableLiveData;
    private MutableLiveData<List<cManufacturer>> marrManufacturers;
    /**
     * Shared by the save, delete and load-by-ID results for its type, so starting any of those
     * calls reassigns it.
     */
    private MutableLiveData<cHoseRegistry> moHoseRegistryMutableLiveData;
    private MutableLiveData<cMachineRegistry> moMachineRegistryMutableLiveData;

    /**
     * Creates the repository on the first call; every later call returns the same object.
     */
    public static cHoseRegistryRepo getInstance() {
        if (instance == null) {
            instance = new cHoseRegistryRepo();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the repository.
     */
    private cHoseRegistryRepo() {
    }

    public MutableLiveData<List<cCustomerAccount>> getCustomerAccountList(Context oContext) {
        // A cached non-empty list is returned as is, with no reload; only a null, unset or empty
        // list triggers a web fetch, and only then is loading flagged, until its task stops it.
        if (marrCustomerAccountMutableLiveData == null || marrCustomerAccountMutableLiveData.getValue() == null || marrCustomerAccountMutableLiveData.getValue().size() == 0) {
            mStartLoading();
            // A fresh LiveData has no value, so another call made before this task sets the list
            // starts a second fetch.
            marrCustomerAccountMutableLiveData = new MutableLiveData<>();

            // The task holds only a weak reference to the context, so if the context has been
            // collected it ends with no list and no error.
            LoadCustomerAccountsAsync oLoadCustomerAccountsAsync = new LoadCustomerAccountsAsync(oContext);
            oLoadCustomerAccountsAsync.execute();
        }

        return marrCustomerAccountMutableLiveData;
    }

    /**
     * Replaces the machine list LiveData on each call and fills it from the job's links in the
     * local database; an empty job number leaves it unset and reports no error.
     */
    public MutableLiveData<List<cMachineRegistry>> GetHoseRegistryForJobNumber(Context oContext, String strJobNumber) {
        mStartLoading();
        marrMachineRegistryMutableLiveData = new MutableLiveData<>();

        LoadMachineRegistryForJobAsync oLoadMachineRegistryForJobAsync = new LoadMachineRegistryForJobAsync(oContext, strJobNumber);
        oLoadMachineRegistryForJobAsync.execute();

        return marrMachineRegistryMutableLiveData;
    }

    /**
     * Always rereads the local list for the customer and postcode, and also fetches from the
     * server when the cached list is missing, empty or for another postcode and the device is
     * online.
     */
    public MutableLiveData<List<cMachineRegistry>> GetHoseRegistry(Context oContext, int intCUID, String strPostcode) {
        mStartLoading();

        // This task starts before the field may be replaced below, but its onPostExecute cannot
        // run until this main-thread call returns, so it still posts into the LiveData that this
        // method returns.
        LoadMachineRegistryAsync oLoadMachineRegistryAsync = new LoadMachineRegistryAsync(oContext, intCUID, strPostcode);
        oLoadMachineRegistryAsync.execute();

        // Only the first cached item's Postcode is compared, ignoring case; for example a cache
        // whose first item has AB1 2CD, with a request for ab1 2cd, keeps the cached LiveData and
        // skips the web fetch.
        if (marrMachineRegistryMutableLiveData == null || marrMachineRegistryMutableLiveData.getValue() == null || marrMachineRegistryMutableLiveData.getValue().size() == 0 || !marrMachineRegistryMutableLiveData.getValue().get(0).Postcode.equalsIgnoreCase(strPostcode)) {
            marrMachineRegistryMutableLiveData = new MutableLiveData<>();

            // Offline, only the local task fills the new LiveData.
            if (cHTTPHelper.checkConnectivity(oContext)) {
                // AsyncTask's default executor runs tasks one at a time, so this fetch starts
                // after the local read above, and its result, if the fetch succeeds, replaces the
                // local one.
                GetHoseRegistryAsync oGetHoseRegistryAsync = new GetHoseRegistryAsync(oContext, intCUID, strPostcode);
                oGetHoseRegistryAsync.execute();
            }
        }

        return marrMachineRegistryMutableLiveData;
    }

    /**
     * Loads the hoses of a local machine ID into a new LiveData; an ID of zero or less leaves it
     * unset and reports no error.
     */
    public MutableLiveData<List<cHoseRegistry>> GetHoseRegistryForMachineID(Context oContext, int intLocalMRID) {
        mStartLoading();
        marrHoseRegistryMutableLiveData = new MutableLiveData<>();

        LoadHoseRegistryForMachineIDAsync oLoadHoseRegistryForMachineIDAsync = new LoadHoseRegistryForMachineIDAsync(oContext, intLocalMRID);
        oLoadHoseRegistryForMachineIDAsync.execute();

        return marrHoseRegistryMutableLiveData;
    }

    /**
     * On success it publishes the same object passed in, updated with its server ID and upload
     * flags; on failure the returned LiveData stays unset and the error is set.
     */
    public MutableLiveData<cHoseRegistry> SaveHoseRegistry(Context oContext, cHoseRegistry oHoseRegistry, String strJobNumber) {
        mStartLoading();
        moHoseRegistryMutableLiveData = new MutableLiveData<>();

        // false selects the save branches of the task; the job number goes to the web request.
        SaveHoseRegistryAsync oSaveHoseRegistryAsync = new SaveHoseRegistryAsync(oContext, false, oHoseRegistry, strJobNumber);
        oSaveHoseRegistryAsync.execute();

        return moHoseRegistryMutableLiveData;
    }

    /**
     * Deletes share the save task and the same result LiveData as SaveHoseRegistry; no job number
     * is sent.
     */
    public MutableLiveData<cHoseRegistry> DeleteHoseRegistry(Context oContext, cHoseRegistry oHoseRegistry) {
        mStartLoading();
        moHoseRegistryMutableLiveData = new MutableLiveData<>();

        // true selects the delete branches of the task.
        SaveHoseRegistryAsync oSaveHoseRegistryAsync = new SaveHoseRegistryAsync(oContext, true, oHoseRegistry, null);
        oSaveHoseRegistryAsync.execute();

        return moHoseRegistryMutableLiveData;
    }

    /**
     * Same flow as SaveHoseRegistry for a machine; on success it publishes the updated machine
     * object.
     */
    public MutableLiveData<cMachineRegistry> SaveMachineRegistry(Context oContext, cMachineRegistry oMachineRegistry, String strJobNumber) {
        mStartLoading();
        moMachineRegistryMutableLiveData = new MutableLiveData<>();

        SaveMachineRegistryAsync oSaveMachineRegistryAsync = new SaveMachineRegistryAsync(oContext, false, oMachineRegistry, strJobNumber);
        oSaveMachineRegistryAsync.execute();

        return moMachineRegistryMutableLiveData;
    }

    /**
     * Delete path of the machine task; offline, a record with no server ID has its local row
     * removed instead of being flagged.
     */
    public MutableLiveData<cMachineRegistry> DeleteMachineRegistry(Context oContext, cMachineRegistry oMachineRegistry) {
        mStartLoading();
        moMachineRegistryMutableLiveData = new MutableLiveData<>();

        SaveMachineRegistryAsync oSaveMachineRegistryAsync = new SaveMachineRegistryAsync(oContext, true, oMachineRegistry, null);
        oSaveMachineRegistryAsync.execute();

        return moMachineRegistryMutableLiveData;
    }

    /**
     * Publishes twice into one new LiveData: first the stored manufacturers, then, after a
     * successful web fetch, the list reread from the database.
     */
    public MutableLiveData<List<cManufacturer>> getManufacturers(Context oContext) {
        mStartLoading();
        marrManufacturers = new MutableLiveData<>();

        // Started first, so under the serial executor the stored list is published before the web
        // result.
        LoadManufacturersFromLocalAsync oLoadManufacturersFromLocalAsync = new LoadManufacturersFromLocalAsync(oContext);
        oLoadManufacturersFromLocalAsync.execute();

        // If the fetch fails, its error replaces the null error left by the local task, and the
        // local list stays published.
        LoadManufacturersFromAPIAsync oLoadManufacturersFromAPIAsync = new LoadManufacturersFromAPIAsync(oContext);
        oLoadManufacturersFromAPIAsync.execute();

        return marrManufacturers;
    }

    /**
     * Reassigns the field also used by SaveMachineRegistry and DeleteMachineRegistry, so a task
     * still running for those posts into this new LiveData.
     */
    public LiveData<cMachineRegistry> LoadMachineRegistryForID(Context oContext, int intMRID) {
        mStartLoading();
        moMachineRegistryMutableLiveData = new MutableLiveData<>();

        LoadMachineRegistryForIDAsync oLoadMachineRegistryForIDAsync = new LoadMachineRegistryForIDAsync(oContext, intMRID);
        oLoadMachineRegistryForIDAsync.execute();

        return moMachineRegistryMutableLiveData;
    }

    /**
     * Observers see null when no error is pending.
     */
    public MutableLiveData<String> getError() {
        return mstrErrorMessage;
    }

    /**
     * Shared by every call; true from a call's start until some task finishes.
     */
    public MutableLiveData<Boolean> getIsLoading() {
        return mIsLoadingData;
    }

    /**
     * Clears the error without changing the loading flag.
     */
    public void ResetErrorText() {
        mstrErrorMessage.setValue(null);
    }

    /**
     * Called before each task starts, so an error left by an earlier task disappears as soon as
     * new work begins.
     */
    private void mStartLoading() {
        mIsLoadingData.setValue(true);
        mstrErrorMessage.setValue(null);
    }

    /**
     * Called from every task's onPostExecute; passing null both ends loading and clears the error.
     */
    private void mStopLoading(String strError) {
        mIsLoadingData.setValue(false);
        mstrErrorMessage.setValue(strError);
    }

    /**
     * Fetches all customer accounts from the web service; the list comes from the request's
     * results field, not from the local database.
     */
    private static class LoadCustomerAccountsAsync extends AsyncTask<Void, Void, Boolean> {
        /**
         * Weak, so the context can be collected while the task runs; each task rereads it and
         * skips all work once it is gone.
         */
        private final WeakReference<Context> moWeakRef;
        /**
         * Starts as an empty list and is replaced only on success.
         */
        private ArrayList<cCustomerAccount> marrCustomerAccount;
        /**
         * Null unless a step failed; handed to mStopLoading.
         */
        private String mstrError;

        LoadCustomerAccountsAsync(Context oContext) {
            super();

            moWeakRef = new WeakReference<>(oContext);
            marrCustomerAccount = new ArrayList<>();
            mstrError = null;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Context oContext = moWeakRef.get();

            // If the context has been collected, the task returns false with mstrError still null,
            // so loading ends with no error.
            if (oContext != null) {
                try {
                    cGetCustomerAccounts oGetCustomerAccounts = new cGetCustomerAccounts();
                    // A false Send throws nothing; its own Error text becomes the task error.
                    if (oGetCustomerAccounts.Send(oContext)) {
                        marrCustomerAccount = oGetCustomerAccounts.results;

                        return true;
                    } else {
                        mstrError = oGetCustomerAccounts.Error();
                    }
                } catch (Exception ex) {
                    // Exceptions are reduced to their message and reported, not rethrown, so
                    // onPostExecute still runs and ends loading.
                    mstrError = "Error: " + ex.getLocalizedMessage();
                    cApplicationData.LogExceptionInGoogleAnalytics(oContext, TAG, "LoadCustomerAccountsAsync.doInBackground", ex);
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean blnSuccess) {
            super.onPostExecute(blnSuccess);

            try {
                // onPostExecute runs on the main thread, where setValue is allowed; on failure the
                // existing value is left untouched.
                if (blnSuccess) {
                    instance.marrCustomerAccountMutableLiveData.setValue(marrCustomerAccount);
                }
            } catch (Exception ex) {
                mstrError = "Error: " + ex.getLocalizedMessage();
                cApplicationData.LogExceptionInGoogleAnalytics(moWeakRef.get(), TAG, "LoadCustomerAccountsAsync.onPostExecute", ex);
            }

            // Reached after success, failure and caught exceptions alike, so the loading flag is
            // cleared for every outcome.
            instance.mStopLoading(mstrError);
        }
    }

    /**
     * Builds a job's machine list by reading its job-to-machine links and then loading each
     * machine by MRID from the local database.
     */
    private static class LoadMachineRegistryForJobAsync extends AsyncTask<Void, Void, Boolean> {
        private final String mstrJobNumber;
        private final WeakReference<Context> moWeakRef;
        private ArrayList<cMachineRegistry> marrMachineRegistry;
        private String mstrError;

        LoadMachineRegistryForJobAsync(Context oContext, String strJobNumber) {
            super();

            mstrJobNumber = strJobNumber;
            moWeakRef = new WeakReference<>(oContext);
            marrMachineRegistry = new ArrayList<>();
            mstrError = null;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Context oContext = moWeakRef.get();

            if (oContext != null) {
                try {
                    // A null or empty job number skips loading and returns false with no error, so
                    // loading stops without a message.
                    if (!TextUtils.isEmpty(mstrJobNumber)) {
                        ArrayList<cJobMachineRegistry> arrJobMachineRegistry = cJobMachineRegistry.LoadAllForJob(mstrJobNumber, oContext.getContentResolver());
                        if (arrJobMachineRegistry != null && arrJobMachineRegistry.size() > 0) {
                            // One lookup per link, kept in link order.
                            for (cJobMachineRegistry oJobMachineRegistry : arrJobMachineRegistry) {
                                cMachineRegistry oMachineRegistry = cMachineRegistry.LoadByMRID(oJobMachineRegistry.MRID, oContext.getContentResolver());
                                marrMachineRegistry.add(oMachineRegistry);
                            }

                            if (marrMachineRegistry.size() > 0) {
                                return true;
                            } else {
                                mstrError = "No Machines Found";
                            }
                        } else {
                            // A job with no links is reported as an error rather than published as
                            // an empty list.
                            mstrError = "No Machines Found";
                        }
                    }
                } catch (Exception ex) {
                    mstrError = "Error: " + ex.getLocalizedMessage();
                    cApplicationData.LogExceptionInGoogleAnalytics(oContext, TAG, "LoadMachineRegistryAsync.doInBackground", ex);
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean blnSuccess) {
            super.onPostExecute(blnSuccess);

            try {
                if (blnSuccess) {
                    if (marrMachineRegistry != null && marrMachineRegistry.size() > 0) {
                        // A non-empty current list is replaced only by a longer one; for example a
                        // current list of 3 machines gives way to 5, while a current 5 is kept
                        // against 3. An unset or empty list is always replaced.
                        List<cMachineRegistry> arrMachineRegistry = instance.marrMachineRegistryMutableLiveData.getValue();
                        if (arrMachineRegistry != null && arrMachineRegistry.size() > 0) {
                            if (arrMachineRegistry.size() < marrMachineRegistry.size()) {
                                instance.marrMachineRegistryMutableLiveData.setValue(marrMachineRegistry);
                            }
                        } else {
                            instance.marrMachineRegistryMutableLiveData.setValue(marrMachineRegistry);
                        }
                    }
                }
            } catch (Exception ex) {
                mstrError = "Error: " + ex.getLocalizedMessage();
                cApplicationData.LogExceptionInGoogleAnalytics(moWeakRef.get(), TAG, "LoadMachineRegistryAsync.onPostExecute", ex);
            }

            instance.mStopLoading(mstrError);
        }
    }

    /**
     * Reads the machines for a customer ID and postcode from the local database, with no network
     * use.
     */
    private static class LoadMachineRegistryAsync extends AsyncTask<Void, Void, Boolean> {
        private final int mintCUID;
        private final String mstrPostcode;
        private final WeakReference<Context> moWeakRef;
        private ArrayList<cMachineRegistry> marrMachineRegistry;
        private String mstrError;

        LoadMachineRegistryAsync(Context oContext, int intCUID, String strPostCode) {
            super();

            mintCUID = intCUID;
            mstrPostcode = strPostCode;
            moWeakRef = new WeakReference<>(oContext);
            marrMachineRegistry = new ArrayList<>();
            mstrError = null;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Context oContext = moWeakRef.get();

            if (oContext != null) {
                try {
                    // A customer ID of zero or less, or an empty postcode, returns false with no
                    // error.
                    if (mintCUID > 0 && !TextUtils.isEmpty(mstrPostcode)) {
                        marrMachineRegistry = cMachineRegistry.LoadMachineRegistry(mintCUID, mstrPostcode, oContext);

                        return true;
                    }
                } catch (Exception ex) {
                    mstrError = "Error: " + ex.getLocalizedMessage();
                    cApplicationData.LogExceptionInGoogleAnalytics(oContext, TAG, "LoadMachineRegistryAsync.doInBackground", ex);
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean blnSuccess) {
            super.onPostExecute(blnSuccess);

            try {
                if (blnSuccess) {
                    // Posts into the field as it stands when the task finishes, which
                    // GetHoseRegistry may have replaced after starting this task.
                    instance.marrMachineRegistryMutableLiveData.setValue(marrMachineRegistry);
                }
            } catch (Exception ex) {
                mstrError = "Error: " + ex.getLocalizedMessage();
                cApplicationData.LogExceptionInGoogleAnalytics(moWeakRef.get(), TAG, "LoadMachineRegistryAsync.onPostExecute", ex);
            }

            instance.mStopLoading(mstrError);
        }
    }

    /**
     * Asks the server for a customer's machines at a postcode, then publishes the matching list
     * read back from the local database.
     */
    private static class GetHoseRegistryAsync extends AsyncTask<Void, Void, Boolean> {
        private final int mintCUID;
        private final String mstrPostcode;
        private final WeakReference<Context> moWeakRef;
        private ArrayList<cMachineRegistry> marrMachineRegistry;
        private String mstrError;

        GetHoseRegistryAsync(Context oContext, int intCUID, String strPostCode) {
            super();

            mintCUID = intCUID;
            mstrPostcode = strPostCode;
            moWeakRef = new WeakReference<>(oContext);
            marrMachineRegistry = new ArrayList<>();
            mstrError = null;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Context oContext = moWeakRef.get();

            if (oContext != null) {
                try {
                    if (mintCUID > 0 && !TextUtils.isEmpty(mstrPostcode)) {
                        cGetHoseRegistry oGetHoseRegistry = new cGetHoseRegistry();
                        if (oGetHoseRegistry.Send(oContext, mintCUID, mstrPostcode)) {
                            // The list comes from the same local query used by
                            // LoadMachineRegistryAsync, not from the response.
                            marrMachineRegistry = cMachineRegistry.LoadMachineRegistry(mintCUID, mstrPostcode, oContext);

                            return true;
                        } else {
                            // After a failed request, any list already published by the local read
                            // stays, and this error is shown.
                            mstrError = oGetHoseRegistry.Error();
                        }
                    }
                } catch (Exception ex) {
                    mstrError = "Error: " + ex.getLocalizedMessage();
                    cApplicationData.LogExceptionInGoogleAnalytics(oContext, TAG, "GetHoseRegistryAsync.doInBackground", ex);
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean blnSuccess) {
            super.onPostExecute(blnSuccess);

            try {
                if (blnSuccess) {
                    instance.marrMachineRegistryMutableLiveData.setValue(marrMachineRegistry);
                }
            } catch (Exception ex) {
                mstrError = "Error: " + ex.getLocalizedMessage();
                cApplicationData.LogExceptionInGoogleAnalytics(moWeakRef.get(), TAG, "GetHoseRegistryAsync.onPostExecute", ex);
            }

            instance.mStopLoading(mstrError);
        }
    }

    /**
     * Reads all hoses of one machine from the local database by its local machine ID.
     */
    private static class LoadHoseRegistryForMachineIDAsync extends AsyncTask<Void, Void, Boolean> {
        private final int mintLocalMRID;
        private final WeakReference<Context> moWeakRef;
        private ArrayList<cHoseRegistry> marrHoseRegistry;
        private String mstrError;

        LoadHoseRegistryForMachineIDAsync(Context oContext, int intLocalMRID) {
            super();

            mintLocalMRID = intLocalMRID;
            moWeakRef = new WeakReference<>(oContext);
            marrHoseRegistry = new ArrayList<>();
            mstrError = null;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Context oContext = moWeakRef.get();

            if (oContext != null) {
                try {
                    if (mintLocalMRID > 0) {
                        marrHoseRegistry = cHoseRegistry.LoadAllHoseRegistry(mintLocalMRID, oContext.getContentResolver());

                        return true;
                    }
                } catch (Exception ex) {
                    mstrError = "Error: " + ex.getLocalizedMessage();
                    cApplicationData.LogExceptionInGoogleAnalytics(oContext, TAG, "LoadHoseRegistryForMachineIDAsync.doInBackground", ex);
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean blnSuccess) {
            super.onPostExecute(blnSuccess);

            try {
                if (blnSuccess) {
                    instance.marrHoseRegistryMutableLiveData.setValue(marrHoseRegistry);
                }
            } catch (Exception ex) {
                mstrError = "Error: " + ex.getLocalizedMessage();
                cApplicationData.LogExceptionInGoogleAnalytics(moWeakRef.get(), TAG, "LoadHoseRegistryForMachineIDAsync.onPostExecute", ex);
            }

            instance.mStopLoading(mstrError);
        }
    }

    /**
     * Saves or deletes one hose, sending it to the server when online and otherwise recording the
     * change locally with IsPendingUpload set; the object passed in is changed and published.
     */
    private static class SaveHoseRegistryAsync extends AsyncTask<Void, Void, Boolean> {
        private final boolean mblnDelete;
        private final cHoseRegistry moHoseRegistry;
        private final WeakReference<Context> moWeakRef;
        /**
         * Null for deletes.
         */
        private String mstrJobNumber;
        private String mstrError;

        SaveHoseRegistryAsync(Context oContext, boolean blnDelete, cHoseRegistry oHoseRegistry, String strJobNumber) {
            super();

            mblnDelete = blnDelete;
            moHoseRegistry = oHoseRegistry;
            moWeakRef = new WeakReference<>(oContext);
            mstrJobNumber = strJobNumber;
            mstrError = null;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Context oContext = moWeakRef.get();

            if (oContext != null) {
                try {
                    // A record with a server ID but no local ID takes the local row's ID when a
                    // row exists for that HRID, so the local write below uses that row's ID.
                    if (moHoseRegistry.LocalID <= 0 && moHoseRegistry.HRID > 0) {
                        cHoseRegistry oLocalHoseRegistry = cHoseRegistry.LoadByHRID(moHoseRegistry.HRID, oContext);
                        if (oLocalHoseRegistry != null) {
                            moHoseRegistry.LocalID = oLocalHoseRegistry.LocalID;
                        }
                    }

                    // The database is opened once for all branches and closed in the finally
                    // block, including on early returns and thrown exceptions.
                    cDatabaseManager oDatabaseManager = cDatabaseManager.getInstance(oContext);
                    SQLiteDatabase db = oDatabaseManager.openDatabase();
                    try {
                        cSaveHoseRegistry oSaveHoseRegistry = new cSaveHoseRegistry();

                        if (mblnDelete) {
                            if (!cHTTPHelper.checkConnectivity(oContext)) {
                                // Offline delete: a record with a server ID is marked deleted and
                                // pending upload; one without is only marked deleted, with
                                // IsPendingUpload left as it was.
                                if (moHoseRegistry.HRID > 0) {
                                    moHoseRegistry.IsPendingUpload = true;
                                    moHoseRegistry.IsDeleted = true;
                                    moHoseRegistry.saveToDatabase(db);

                                    return true;
                                } else {
                                    moHoseRegistry.IsDeleted = true;
                                    moHoseRegistry.saveToDatabase(db);

                                    return true;
                                }
                            } else {
                                // Online delete: the flags are saved only after the server accepts
                                // the delete; a rejected request changes nothing locally and
                                // returns false.
                                if (oSaveHoseRegistry.Send(oContext, mblnDelete, moHoseRegistry, mstrJobNumber, -1)) {
                                    moHoseRegistry.IsDeleted = true;
                                    moHoseRegistry.IsPendingUpload = false;
                                    moHoseRegistry.saveToDatabase(db);

                                    return true;
                                } else {
                                    mstrError = oSaveHoseRegistry.Error();
                                }
                            }
                        } else {
                            // An offline save clears IsDeleted and queues the record for upload.
                            if (!cHTTPHelper.checkConnectivity(oContext)) {
                                moHoseRegistry.IsPendingUpload = true;
                                moHoseRegistry.IsDeleted = false;
                                moHoseRegistry.saveToDatabase(db);

                                return true;
                            } else {
                                if (oSaveHoseRegistry.Send(oContext, false, moHoseRegistry, mstrJobNumber, -1)) {
                                    // The server's HRID is copied onto the record before the local
                                    // write, so a new hose is stored with its server ID.
                                    moHoseRegistry.HRID = oSaveHoseRegistry.getHRID();
                                    moHoseRegistry.IsPendingUpload = false;
                                    moHoseRegistry.saveToDatabase(db);

                                    return true;
                                } else {
                                    mstrError = oSaveHoseRegistry.Error();
                                }
                            }
                        }
                    } finally {
                        oDatabaseManager.closeDatabase();
                    }
                } catch (Exception ex) {
                    mstrError = "Error: " + ex.getLocalizedMessage();
                    cApplicationData.LogExceptionInGoogleAnalytics(oContext, TAG, "SaveHoseRegistryAsync.doInBackground", ex);
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean blnSuccess) {
            super.onPostExecute(blnSuccess);

            try {
                if (blnSuccess) {
                    instance.moHoseRegistryMutableLiveData.setValue(moHoseRegistry);
                }
            } catch (Exception ex) {
                mstrError = "Error: " + ex.getLocalizedMessage();
                cApplicationData.LogExceptionInGoogleAnalytics(moWeakRef.get(), TAG, "SaveHoseRegistryAsync.onPostExecute", ex);
            }

            instance.mStopLoading(mstrError);
        }
    }

    /**
     * Same flow as SaveHoseRegistryAsync for a machine, with MRID as the server ID.
     */
    private static class SaveMachineRegistryAsync extends AsyncTask<Void, Void, Boolean> {
        private final boolean mblnDelete;
        private final cMachineRegistry moMachineRegistry;
        private final WeakReference<Context> moWeakRef;
        private final String mstrJobNumber;
        private String mstrError;

        SaveMachineRegistryAsync(Context oContext, boolean blnDelete, cMachineRegistry oMachineRegistry, String strJobNumber) {
            super();

            mblnDelete = blnDelete;
            moMachineRegistry = oMachineRegistry;
            moWeakRef = new WeakReference<>(oContext);
            mstrJobNumber = strJobNumber;
            mstrError = null;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Context oContext = moWeakRef.get();

            if (oContext != null) {
                try {
                    // The local lookup goes through the content resolver by MRID.
                    if (moMachineRegistry.LocalID <= 0 && moMachineRegistry.MRID > 0) {
                        cMachineRegistry oLocalMachineRegistry = cMachineRegistry.LoadByMRID(moMachineRegistry.MRID, oContext.getContentResolver());
                        if (oLocalMachineRegistry != null) {
                            moMachineRegistry.LocalID = oLocalMachineRegistry.LocalID;
                        }
                    }

                    cDatabaseManager oDatabaseManager = cDatabaseManager.getInstance(oContext);
                    SQLiteDatabase db = oDatabaseManager.openDatabase();
                    try {
                        cSaveMachineRegistry oSaveMachineRegistry = new cSaveMachineRegistry();

                        if (mblnDelete) {
                            if (!cHTTPHelper.checkConnectivity(oContext)) {
                                // An offline delete of a machine with a server ID is kept as a
                                // flagged row pending upload.
                                if (moMachineRegistry.MRID > 0) {
                                    moMachineRegistry.IsDeleted = true;
                                    moMachineRegistry.IsPendingUpload = true;
                                    moMachineRegistry.saveToDatabase(db);

                                    return true;
                                } else {
                                    moMachineRegistry.IsDeleted = true;
                                    // With no server ID there is nothing to send, so the local row
                                    // is removed; the object still has IsDeleted set when it is
                                    // published.
                                    moMachineRegistry.deleteFromDatabase(oContext.getContentResolver());

                                    return true;
                                }
                            } else {
                                if (oSaveMachineRegistry.Send(oContext, mblnDelete, moMachineRegistry, mstrJobNumber, -1)) {
                                    moMachineRegistry.IsDeleted = true;
                                    moMachineRegistry.IsPendingUpload = false;
                                    moMachineRegistry.saveToDatabase(db);

                                    return true;
                                } else {
                                    mstrError = oSaveMachineRegistry.Error();
                                }
                            }
                        } else {
                            // An offline save sets IsPendingUpload but, unlike the hose task,
                            // leaves IsDeleted unchanged.
                            if (!cHTTPHelper.checkConnectivity(oContext)) {
                                moMachineRegistry.IsPendingUpload = true;
                                moMachineRegistry.saveToDatabase(db);

                                return true;
                            } else {
                                if (oSaveMachineRegistry.Send(oContext, false, moMachineRegistry, mstrJobNumber, -1)) {
                                    // The server-assigned MRID is stored on the record before it
                                    // is saved locally.
                                    moMachineRegistry.MRID = oSaveMachineRegistry.getMRID();
                                    moMachineRegistry.IsPendingUpload = false;
                                    moMachineRegistry.saveToDatabase(db);

                                    return true;
                                } else {
                                    mstrError = oSaveMachineRegistry.Error();
                                }
                            }
                        }
                    } finally {
                        oDatabaseManager.closeDatabase();
                    }
                } catch (Exception ex) {
                    mstrError = "Error: " + ex.getLocalizedMessage();
                    cApplicationData.LogExceptionInGoogleAnalytics(oContext, TAG, "SaveMachineRegistryAsync.doInBackground", ex);
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean blnSuccess) {
            super.onPostExecute(blnSuccess);

            try {
                if (blnSuccess) {
                    instance.moMachineRegistryMutableLiveData.setValue(moMachineRegistry);
                }
            } catch (Exception ex) {
                mstrError = "Error: " + ex.getLocalizedMessage();
                cApplicationData.LogExceptionInGoogleAnalytics(moWeakRef.get(), TAG, "SaveMachineRegistryAsync.onPostExecute", ex);
            }

            instance.mStopLoading(mstrError);
        }
    }

    /**
     * Reads manufacturers from the local database only.
     */
    private static class LoadManufacturersFromLocalAsync extends AsyncTask<Void, Void, Boolean> {
        private final WeakReference<Context> moWeakRef;
        private ArrayList<cManufacturer> marrManufacturer;
        private String mstrError;

        LoadManufacturersFromLocalAsync(Context oContext) {
            super();

            moWeakRef = new WeakReference<>(oContext);
            marrManufacturer = new ArrayList<>();
            mstrError = null;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Context oContext = moWeakRef.get();

            if (oContext != null) {
                try {
                    marrManufacturer = cManufacturer.LoadAllManufacturers(oContext.getContentResolver());

                    return true;
                } catch (Exception ex) {
                    mstrError = "Error: " + ex.getLocalizedMessage();
                    cApplicationData.LogExceptionInGoogleAnalytics(oContext, TAG, "LoadManufacturersAsync.doInBackground", ex);
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean blnSuccess) {
            super.onPostExecute(blnSuccess);

            try {
                if (blnSuccess) {
                    instance.marrManufacturers.setValue(marrManufacturer);
                }
            } catch (Exception ex) {
                mstrError = "Error: " + ex.getLocalizedMessage();
                cApplicationData.LogExceptionInGoogleAnalytics(moWeakRef.get(), TAG, "LoadManufacturersAsync.onPostExecute", ex);
            }

            instance.mStopLoading(mstrError);
        }
    }

    /**
     * Asks the server for manufacturers, then rereads them from the local database.
     */
    private static class LoadManufacturersFromAPIAsync extends AsyncTask<Void, Void, Boolean> {
        private final WeakReference<Context> moWeakRef;
        private ArrayList<cManufacturer> marrManufacturer;
        private String mstrError;

        LoadManufacturersFromAPIAsync(Context oContext) {
            super();

            moWeakRef = new WeakReference<>(oContext);
            marrManufacturer = new ArrayList<>();
            mstrError = null;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Context oContext = moWeakRef.get();

            if (oContext != null) {
                try {
                    cGetManufacturers oGetManufacturers = new cGetManufacturers();
                    if (oGetManufacturers.Send(oContext)) {
                        // The published list comes from the database, not from the request object.
                        marrManufacturer = cManufacturer.LoadAllManufacturers(oContext.getContentResolver());

                        return true;
                    } else {
                        mstrError = oGetManufacturers.Error();
                    }
                } catch (Exception ex) {
                    mstrError = "Error: " + ex.getLocalizedMessage();
                    cApplicationData.LogExceptionInGoogleAnalytics(oContext, TAG, "LoadManufacturersAsync.doInBackground", ex);
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean blnSuccess) {
            super.onPostExecute(blnSuccess);

            try {
                if (blnSuccess) {
                    instance.marrManufacturers.setValue(marrManufacturer);
                }
            } catch (Exception ex) {
                mstrError = "Error: " + ex.getLocalizedMessage();
                cApplicationData.LogExceptionInGoogleAnalytics(moWeakRef.get(), TAG, "LoadManufacturersAsync.onPostExecute", ex);
            }

            instance.mStopLoading(mstrError);
        }
    }

    /**
     * Loads one machine by MRID from the local database into the shared single-machine LiveData.
     */
    private static class LoadMachineRegistryForIDAsync extends AsyncTask<Void, Void, Boolean> {
        private final int mintMRID;
        private final WeakReference<Context> moWeakRef;
        private cMachineRegistry moMachineRegistry;
        private String mstrError;

        LoadMachineRegistryForIDAsync(Context oContext, int intMRID) {
            super();

            mintMRID = intMRID;
            moWeakRef = new WeakReference<>(oContext);
            // Replaced by the lookup in doInBackground and published only on success, so this
            // empty object is never delivered.
            moMachineRegistry = new cMachineRegistry();
            mstrError = null;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Context oContext = moWeakRef.get();

            if (oContext != null) {
                try {
                    // Success depends only on the lookup not throwing; whatever the lookup returns
                    // is published as it is.
                    moMachineRegistry = cMachineRegistry.LoadByMRID(mintMRID, oContext.getContentResolver());

                    return true;
                } catch (Exception ex) {
                    mstrError = "Error: " + ex.getLocalizedMessage();
                    cApplicationData.LogExceptionInGoogleAnalytics(oContext, TAG, "LoadMachineRegistryAsync.doInBackground", ex);
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean blnSuccess) {
            super.onPostExecute(blnSuccess);

            try {
                if (blnSuccess) {
                    instance.moMachineRegistryMutableLiveData.setValue(moMachineRegistry);
                }
            } catch (Exception ex) {
                mstrError = "Error: " + ex.getLocalizedMessage();
                cApplicationData.LogExceptionInGoogleAnalytics(moWeakRef.get(), TAG, "LoadMachineRegistryAsync.onPostExecute", ex);
            }

            instance.mStopLoading(mstrError);
        }
    }
}
