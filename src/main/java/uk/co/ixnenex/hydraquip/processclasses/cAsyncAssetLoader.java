/*
 * Loads stock levels and then trigger levels from the app's bundled assets into the local
 * database, once per process, while reporting progress text to one registered delegate.
 * LoadFromAsset registers the delegate and starts a StartAssetLoaderTask, which checks each list
 * through the ContentResolver and imports only a list that is not yet available. During the
 * import, status strings reach the delegate through mUpdateLoginStatus, both from the background
 * thread and from a handler tick every 3 seconds. The task's Boolean result reaches the delegate
 * in AssetLoadingCompleted; mblnLoadingStockLevels is the shared busy flag that IsLoadingAssets
 * exposes.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.Iterator;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.cDatabaseManager;
import uk.co.ixnenex.hydraquip.database.extended.cStockLevelItem;
import uk.co.ixnenex.hydraquip.database.extended.cTriggerLevelItem;

public class cAsyncAssetLoader {
    private cAsyncAssetLoader() {
    }
    private static final String TAG = "cAsyncAssetLoader";
    /**
     * Set true only once doInBackground starts and cleared when it ends or fails, so a task is
     * launched only while this is false.
     */
    private boolean mblnLoadingStockLevels = false;
    /**
     * Only one listener is held: each non-null registration replaces the previous one, and a null
     * argument leaves it unchanged.
     */
    private pAssetLoaderDelegate moAssetLoaderDelegate = null;


    private static cAsyncAssetLoader instance;
    /**
     * Lazily creates the single loader. There is no synchronization, so the first call should come
     * from a single thread. clearSharedAsyncAssetLoader drops it so the next call builds a fresh
     * one with no delegate.
     */
    public static cAsyncAssetLoader sharedAsyncAssetLoader (){
        if(instance == null){
            instance = new cAsyncAssetLoader();
        }
        return instance;
    }
    public static void clearSharedAsyncAssetLoader() {
        instance = null;
    }
    public boolean IsLoadingAssets() {
        return  mblnLoadingStockLevels;
    }

    /**
     * A null context does nothing, not even registration. When a load is already running, the
     * delegate is swapped in and receives the running task's progress and completion.
     */
    public void LoadFromAsset(Context oApplicationContext, final pAssetLoaderDelegate oAssetLoaderDelegate) {

        if(oApplicationContext != null) {
            RegisterForLoadingUpdate(oAssetLoaderDelegate);
            if(!mblnLoadingStockLevels) {
                StartAssetLoaderTask oTask = new StartAssetLoaderTask();
                oTask.execute(oApplicationContext);
            }
        }
    }
    public void RegisterForLoadingUpdate(pAssetLoaderDelegate oAssetLoaderDelegate) {
        if (oAssetLoaderDelegate != null) {
            moAssetLoaderDelegate = oAssetLoaderDelegate;
        }
    }
    public void UnRegisterFromLoadingUpdate() {
        moAssetLoaderDelegate = null;
    }
    /**
     * Called from the worker thread in doInBackground and from the UI thread in onProgressUpdate,
     * so the delegate's DisplayProgress must cope with either thread.
     */
    public void mUpdateLoginStatus(String strLoadingText) {
        pAssetLoaderDelegate oAssetLoaderDelegate = moAssetLoaderDelegate; // Store it, because it might be set to null
        if(oAssetLoaderDelegate != null) {
            oAssetLoaderDelegate.DisplayProgress(strLoadingText);
        }
    }


    private class StartAssetLoaderTask extends AsyncTask<Context, Void, Boolean> {

        private Context moApplicationContext;

        private Handler moUpdateUIHandler;
        /**
         * Reposts itself every 3 seconds until removeCallbacks stops it. Each tick goes through
         * publishProgress, so onProgressUpdate shows how many items have been read so far while
         * the asset parse blocks the worker thread.
         */
        private Runnable mProgressUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                publishProgress((Void) null);
                moUpdateUIHandler.postDelayed(this, 3000l); // Set to update status every 3 seconds
            }
        };

        private cStockLevelList moStockLevelList;
        private cTriggerLevelList moTriggerLevelList;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created here because onPreExecute runs on the thread that called execute, so the
            // ticks run on that thread's looper and not on the worker.
            moUpdateUIHandler = new Handler();
        }

        @Override
        protected Boolean doInBackground(Context... params) {
            Boolean blnResponse = false;
            if (params != null && params.length != 0) {
                moApplicationContext = params[0];
                ContentResolver oContentResolver = moApplicationContext.getContentResolver();
                try {
                    mblnLoadingStockLevels = true;
                    mUpdateLoginStatus("Checking Stock List");
                    moStockLevelList = new cStockLevelList();
                    if (!moStockLevelList.IsStockLevelsAvailable(oContentResolver)) {
                        mUpdateLoginStatus("Loading Stock List");
                        // The ticker covers only the asset parse. It is removed before the
                        // database writes, which report their own percentage.
                        moUpdateUIHandler.postDelayed(mProgressUpdateRunnable, 3000l); // Set to update status every 3 seconds
                        boolean blnLoaded = moStockLevelList.LoadProductsFromAssets(moApplicationContext, oContentResolver);
                        moUpdateUIHandler.removeCallbacks(mProgressUpdateRunnable);
                        if (blnLoaded) {
                            int intItemCount = moStockLevelList.StockLevels.size();
                            String strLoadingMsg = moApplicationContext.getString(R.string.notification_updating_stock);
                            int intCount = 0;
                            int intMaxUpdateCount = 25;
                            int intDivisor = (intItemCount / 100);
                            // Sends one message every N saved items. For 1000 items, 1000/100 =
                            // 10, min(25,10) = 10, max(10,1) = 10, so every 10th item reports, for
                            // 100 messages. For 50 items the division gives 0, which is raised to
                            // 1. For 5000 items it gives 50, which is capped at 25.
                            int intUpdatesDivisor = Math.max(Math.min(intMaxUpdateCount, intDivisor), 1); // Ensure that the divisor is a minimum of 1 but no more than 25

                            SQLiteDatabase db = cDatabaseManager.getInstance(moApplicationContext).openDatabase();
                            try {
                                for (cStockLevelItem oStockLevelItem : moStockLevelList.StockLevels) {
                                    oStockLevelItem.saveToDatabase(db);
                                    intCount++;
                                    if(intCount % intUpdatesDivisor == 0) {
                                        // The percent is computed in float so it isn't truncated:
                                        // item 250 of 1000 gives 25.0. It is then formatted into
                                        // the localized resource string.
                                        float fltProgress = ((float) intCount / (float) intItemCount) * 100;
                                        String msgToShow = String.format(strLoadingMsg, fltProgress);
                                        mUpdateLoginStatus(msgToShow);
                                    }
                                }
                            } finally {
                                // Always releases the database through the manager, even when a
                                // save throws. The exception still reaches the outer catch, so the
                                // task returns false.
                                cDatabaseManager.getInstance(moApplicationContext).closeDatabase();
                            }

                        }
                    }
                    // Cleared so onProgressUpdate stops reporting stock counts and, once the
                    // trigger list exists, reports trigger-level counts instead.
                    moStockLevelList = null;
                    mUpdateLoginStatus("Checking Trigger Level List");
                    moTriggerLevelList = new cTriggerLevelList();
                    if(!moTriggerLevelList.IsTriggerLevelListAvailable(oContentResolver)) {
                        mUpdateLoginStatus("Loading Trigger Level List");
                        moUpdateUIHandler.postDelayed(mProgressUpdateRunnable, 3000l); // Set to update status every 3 seconds
                        boolean blnLoaded = moTriggerLevelList.LoadTriggerLevelsFromAssets(moApplicationContext, oContentResolver);
                        moUpdateUIHandler.removeCallbacks(mProgressUpdateRunnable);
                        if(blnLoaded) {
                            int intItemCount = moTriggerLevelList.TriggerLevels.size();
                            String strLoadingMsg = moApplicationContext.getString(R.string.notification_updating_stock_trigger);
                            int intCount = 0;
                            int intMaxUpdateCount = 25;
                            int intDivisor = (intItemCount / 100);
                            int intUpdatesDivisor = Math.max(Math.min(intMaxUpdateCount, intDivisor), 1); // Ensure that the divisor is a minimum of 1 but no more than 25

                            SQLiteDatabase db = cDatabaseManager.getInstance(moApplicationContext).openDatabase();
                            try {
                                for (cTriggerLevelItem oTriggerLevelItem : moTriggerLevelList.TriggerLevels) {
                                    oTriggerLevelItem.SaveToDatabase(db);
                                    intCount++;
                                    if(intCount % intUpdatesDivisor == 0) {
                                        float fltProgress = ((float) intCount / (float) intItemCount) * 100;
                                        String msgToShow = String.format(strLoadingMsg, fltProgress);
                                        mUpdateLoginStatus(msgToShow);
                                    }
                                }
                            } finally {
                                cDatabaseManager.getInstance(moApplicationContext).closeDatabase();
                            }
                            // Sent only when trigger levels were actually imported. If both lists
                            // already exist, the run ends quietly with a true result.
                            mUpdateLoginStatus("Completed");
                        }
                    }
                    moTriggerLevelList = null;
                    moUpdateUIHandler = null;
                    mblnLoadingStockLevels = false;
                    // True means both checks ran without throwing, whether or not anything was
                    // imported or an asset load returned false.
                    blnResponse = true;
                } catch (Exception oException) {
                    mblnLoadingStockLevels = false;
                    cApplicationData.LogExceptionInGoogleAnalytics(TAG,"StartAssetLoaderTask.doInBackground()", moApplicationContext, oException);
                }

            }
            return blnResponse;
        }

        @Override
        protected void onPostExecute(Boolean blnSuccess) {
            try {
                super.onPostExecute(blnSuccess);
                // Runs on the UI thread. The delegate registered at this moment receives the
                // result, not necessarily the one that started the load.
                if(moAssetLoaderDelegate != null) {
                    moAssetLoaderDelegate.AssetLoadingCompleted(blnSuccess);
                }
            } catch (Exception oException) {
                mblnLoadingStockLevels = false;
                cApplicationData.LogExceptionInGoogleAnalytics(TAG,"StartAssetLoaderTask.onPostExecute()", moApplicationContext, oException);
            }
        }
        @Override
        protected void onProgressUpdate(Void... progress) {
            try {
                super.onProgressUpdate(progress);

                // The stock list takes priority. Counts are read from lists that the worker thread
                // may still be filling.
                if(moStockLevelList != null) {
                    mUpdateLoginStatus("Loading Stocks (" + moStockLevelList.StockLevels.size() + ")");
                } else if(moTriggerLevelList != null) {
                    mUpdateLoginStatus("Loading Trigger Levels ("+ moTriggerLevelList.TriggerLevels.size() + ")");
                }
            } catch (Exception oException) {
                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onPostExecute", moApplicationContext, oException);
            }
        }

    }
}
