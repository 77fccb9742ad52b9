/*
 * Singleton repository that feeds stock-order screens through LiveData: order history, shipping
 * addresses, one part's stock details, a suggested order built from recent job usage, and the
 * outcome of submitting or deleting an order. Each loader that starts work calls mStartLoading,
 * sets up its holder and starts background work. That work writes its result on the main thread
 * into the holder through the static instance, then calls mStopLoading to update the shared
 * loading flag and error text. For data kept both locally and on the server, the local read starts
 * first and a server fetch follows when connectivity is available, and both publish into the same
 * holder. A static cache of per-part 7 and 30 day usage is filled after a successful history fetch
 * and copied onto parts as they are built.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.cDatabaseManager;
import uk.co.ixnenex.hydraquip.database.cStockLevel_Table;
import uk.co.ixnenex.hydraquip.database.extended.cJobProductItem;
import uk.co.ixnenex.hydraquip.database.extended.cShippingAddressItem;
import uk.co.ixnenex.hydraquip.database.extended.cStockLevelItem;
import uk.co.ixnenex.hydraquip.database.extended.cStockOrderItem;
import uk.co.ixnenex.hydraquip.database.extended.cStockOrderPartItem;
import uk.co.ixnenex.hydraquip.webservice.cGetShippingAddresses;
import uk.co.ixnenex.hydraquip.webservice.cGetStockLastUsedDays;
import uk.co.ixnenex.hydraquip.webservice.cGetStockOrderHistory;
import uk.co.ixnenex.hydraquip.webservice.cServerTime;
import uk.co.ixnenex.hydraquip.webservice.cSubmitStockOrder;
import uk.co.ixnenex.sdk.cHTTPHelper;

public class cStockOrderRepo
{
    private static final String TAG = "cStockOrderRepo"; //used for logging
    /**
     * Each of these holders is replaced every time its loader runs. The background tasks reach
     * them through instance when they finish, so a result lands in whichever holder is current at
     * that moment.
     */
    private MutableLiveData<List<cShippingAddressItem>> marrShippingAddressMutableLiveData;
    private MutableLiveData<List<cStockOrderPartItem>> marrSuggestedStockListMutableLiveData;
    private MutableLiveData<cStockOrderPartItem> moStockOrderPartItemMutableLiveData;
    private MutableLiveData<Boolean> mIsSubmitStockOrderMutableLiveData;
    private MutableLiveData<Boolean> mIsDeleteDraftStockOrderMutableLiveData;
    /**
     * The loading flag and error message are created once and never replaced, so a screen can
     * observe them for as long as the repo exists. Every task ends by writing both, so they
     * reflect the last task to finish.
     */
    private MutableLiveData<Boolean> mIsLoadingData = new MutableLiveData<>();
    private MutableLiveData<String> mstrErrorMessage = new MutableLiveData<>();
    /**
     * Static usage cache of parts carrying Last7DaysUsed and Last30DaysUsed values. It is read by
     * mUpdatePartsUsedCount on background threads and replaced as a whole list by
     * GetStockLastUsedAsync.
     */
    private static ArrayList<cStockOrderPartItem> marrPartsUsedCount;

    private static cStockOrderRepo instance;
    /**
     * The constructor runs only once, through getInstance, so the usage cache starts empty and
     * stays empty until GetStockLastUsedAsync succeeds.
     */
    private cStockOrderRepo()
    {
        marrPartsUsedCount = new ArrayList<>();
    }

    /**
     * The instance is created lazily on the first call and reused after that. Every async task
     * below writes results through this same static instance, and each task is started from an
     * instance method, so the instance exists before any task completes.
     */
    public static cStockOrderRepo getInstance()
    {
        if (instance == null)
        {
            instance = new cStockOrderRepo();
        }
        return instance;
    }

    /**
     * Returns the shared mutable holder itself rather than a read-only view, so callers observe
     * the same object that mStopLoading writes to.
     */
    public MutableLiveData<String> getError()
    {
        return mstrErrorMessage;
    }

    public MutableLiveData<Boolean> getIsLoading()
    {
        return mIsLoadingData;
    }

    public cStockOrderItem LoadDraftStockOrder()
    {
        // No holder is created here, so a later getStockOrderHistory call still starts loading.
        // Null is returned when nothing has loaded yet or no draft exists; only the first draft
        // found is returned.
        if (marrStockOrderHistoryMutableLiveData == null)
        {
            return null;
        }
        List<cStockOrderItem> arrStockOrders = marrStockOrderHistoryMutableLiveData.getValue();
        if (arrStockOrders != null)
        {
            for (cStockOrderItem oStockOrder : arrStockOrders)
            {
                if (oStockOrder.getStatus() == eStockOrderStatusEnumerator.DRAFT)
                {
                    return oStockOrder;
                }
            }
        }
        return null;
    }

    /**
     * Only has an effect once getStockOrderHistory has created the holder and a list has been
     * published; otherwise the draft is silently not added. It must run on the main thread because
     * the update helper uses setValue.
     */
    public void addDraftStockOrderToHistory(cStockOrderItem oDraftStockOrder)
    {
        if (marrStockOrderHistoryMutableLiveData == null)
        {
            return;
        }
        List<cStockOrderItem> arrStockOrders = marrStockOrderHistoryMutableLiveData.getValue();
        if (arrStockOrders != null)
        {
            // The draft is appended to the list currently held, then a copy of that list is sorted
            // by status and published. The newly added draft therefore moves into its status group
            // instead of staying at the end.
            arrStockOrders.add(oDraftStockOrder);
            mUpdateStockOrderHistoryMutableLiveData(new ArrayList<cStockOrderItem>(arrStockOrders));
        }
    }

    /**
     * Created only by the first getStockOrderHistory call and reset to null by
     * ClearStockOrderHistory. Every history update goes through
     * mUpdateStockOrderHistoryMutableLiveData, which writes into this holder.
     */
    private MutableLiveData<List<cStockOrderItem>> marrStockOrderHistoryMutableLiveData;
    /**
     * Loads only once per holder: later calls return the existing holder without reloading until
     * ClearStockOrderHistory drops it. The local read and the optional server fetch both publish
     * into it. Each ends with mStopLoading, so the flag drops to false when the first finishes,
     * and the error shown is whichever was written last.
     */
    public LiveData<List<cStockOrderItem>> getStockOrderHistory(Context oContext)
    {
        if (marrStockOrderHistoryMutableLiveData == null)
        {
            mStartLoading();
            // The holder must exist before the tasks are started, because their onPostExecute
            // writes into instance.marrStockOrderHistoryMutableLiveData.
            marrStockOrderHistoryMutableLiveData = new MutableLiveData<>();
            new LoadStockOrdersAsync(oContext).execute();
            if (cHTTPHelper.checkConnectivity(oContext))
            {
                // The server fetch runs only when connected; on success it also chains
                // GetStockLastUsedAsync to refresh usage counts on saved order parts.
                new GetStockOrderHistoryAsync(oContext).execute();
            }
        }
        return marrStockOrderHistoryMutableLiveData;
    }

    /**
     * After this, LoadDraftStockOrder returns null and addDraftStockOrderToHistory does nothing
     * until getStockOrderHistory is called again, which creates a new holder and reloads local and
     * server data.
     */
    public void ClearStockOrderHistory()
    {
        marrStockOrderHistoryMutableLiveData = null;
    }

    /**
     * Unlike the history, this always creates a new holder and reloads. The local list is
     * published first, and a successful server fetch replaces it with a fresh read of the local
     * table.
     */
    public LiveData<List<cShippingAddressItem>> getShippingAddressList(Context oContext)
    {
        mStartLoading();
        marrShippingAddressMutableLiveData = new MutableLiveData<>();
        new LoadShippingAddressAsync(oContext).execute();
        if (cHTTPHelper.checkConnectivity(oContext))
        {
            new GetShippingAddressAsync(oContext).execute();
        }
        return marrShippingAddressMutableLiveData;
    }

    /**
     * The returned holder receives one part built from the stock level row for strPRID, or a
     * placeholder if no row exists, with usage counts taken from the static cache when that cache
     * has an entry for the PRID.
     */
    public LiveData<cStockOrderPartItem> LoadStockOrderPartForPRID(String strPRID, Context oContext)
    {
        mStartLoading();
        moStockOrderPartItemMutableLiveData = new MutableLiveData<>();
        new LoadStockOrderPartAsync(strPRID, oContext).execute();
        return moStockOrderPartItemMutableLiveData;
    }

    /**
     * Null dates are allowed: a missing end date becomes the server's current time, and a missing
     * start date becomes seven days before the end date. The work is done in
     * LoadSuggestedStockListAsync.
     */
    public LiveData<List<cStockOrderPartItem>> getSuggestedStockList(Context oContext, Date dtmFromDate, Date dtmToDate)
    {
        mStartLoading();
        marrSuggestedStockListMutableLiveData = new MutableLiveData<>();
        new LoadSuggestedStockListAsync(oContext, dtmFromDate, dtmToDate).execute();
        return marrSuggestedStockListMutableLiveData;
    }

    /**
     * The returned holder is set to true or false once the submit finishes, and it is set even on
     * failure. On success the history holder is also republished with the saved order.
     */
    public MutableLiveData<Boolean> submitStockOrder(Context oContext, cStockOrderItem oCurrentStockOrder)
    {
        mStartLoading();
        mIsSubmitStockOrderMutableLiveData = new MutableLiveData<>();
        new SubmitStockOrderAsync(oContext, oCurrentStockOrder).execute();
        return mIsSubmitStockOrderMutableLiveData;
    }

    /**
     * Deletion runs on a plain executor thread rather than an AsyncTask. The result comes back
     * through mDeleteDraftStockOrderResult_UIThread, which posts to the main thread before
     * touching LiveData.
     */
    public MutableLiveData<Boolean> deleteDraftStockOrder(Context oContext, cStockOrderItem oCurrentStockOrder)
    {
        mStartLoading();
        mIsDeleteDraftStockOrderMutableLiveData = new MutableLiveData<>();
        mDeleteDraftStockOrderFromDatabaseAsync(oContext, oCurrentStockOrder);
        return mIsDeleteDraftStockOrderMutableLiveData;
    }

    /**
     * Resets both shared indicators directly; this uses setValue, so it must be called on the main
     * thread.
     */
    public void ClearError()
    {
        mIsLoadingData.setValue(false);
        mstrErrorMessage.setValue(null);
    }

    /**
     * Called at the start of each operation, on the main thread because setValue requires it. It
     * clears any earlier error so the new operation starts clean.
     */
    private void mStartLoading()
    {
        mIsLoadingData.setValue(true);
        mstrErrorMessage.setValue(null);
    }

    /**
     * A null strError means success. For example, mStopLoading(null) hides the spinner and clears
     * the message, while mStopLoading("Error: x") hides the spinner and shows that text.
     */
    private void mStopLoading(String strError)
    {
        mIsLoadingData.setValue(false);
        mstrErrorMessage.setValue(strError);
    }

    /**
     * Runs on its own new single-thread executor. It deletes the order's parts and then the order
     * in one opened database session, and then always reports back, including on the exception
     * path.
     */
    private void mDeleteDraftStockOrderFromDatabaseAsync(Context oContext, cStockOrderItem oCurrentStockOrder)
    {
        Executors.newSingleThreadExecutor().execute(() ->
        {
            String strError = null;
            try
            {
                if (oCurrentStockOrder != null)
                {
                    cDatabaseManager Manager = cDatabaseManager.getInstance(oContext);
                    SQLiteDatabase db = Manager.openDatabase();
                    try
                    {
                        // Parts are removed before the order. Their individual delete results are
                        // not checked, so only the order's own delete decides success.
                        if (oCurrentStockOrder.ProductList != null && oCurrentStockOrder.ProductList.size() > 0)
                        {
                            for (cStockOrderPartItem oStockOrderPart : oCurrentStockOrder.ProductList)
                            {
                                oStockOrderPart.deleteFromDatabase(db);
                            }
                        }
                        // If the order row is deleted, a fresh local history load is started so
                        // the holder no longer contains the removed draft.
                        if (oCurrentStockOrder.deleteFromDatabase(db))
                        {
                            new LoadStockOrdersAsync(oContext).execute(); //also reload the stock order history
                        } else
                        {
                            strError = "Unable to delete draft";
                        }
                    } finally
                    {
                        // Closing in finally keeps cDatabaseManager's open and close calls paired
                        // even when a delete throws.
                        Manager.closeDatabase();
                    }
                } else
                {
                    strError = "Draft stock order not found";
                }
            } catch (
                    Exception Ex)
            {
                strError = "Error: " + Ex.getLocalizedMessage();
                cApplicationData.LogExceptionInGoogleAnalytics(oContext, TAG, "deleteDraftStockOrder.newSingleThreadExecutor", Ex);
            }
            mDeleteDraftStockOrderResult_UIThread(oContext, strError);
        });
    }
    /**
     * Hops to the main looper because LiveData.setValue is only allowed on the main thread and
     * this is called from the executor thread.
     */
    private void mDeleteDraftStockOrderResult_UIThread(Context oContext, String strError)
    {
        try
        {
            Handler oHandle = new Handler(Looper.getMainLooper());
            oHandle.post(() ->
            {
                // The delete flag is true when strError is null or empty. For example, a null
                // error gives true, while "Unable to delete draft" gives false and also appears in
                // the shared error holder.
                instance.mIsDeleteDraftStockOrderMutableLiveData.setValue(TextUtils.isEmpty(strError));
                instance.mStopLoading(strError);
            });
        } catch (
                Exception Ex)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(oContext, TAG, "mDeleteDraftStockOrderResult_UIThread", Ex);
        }
    }

    /**
     * Reads all stock orders from the local content provider and publishes them as history. It is
     * used on the first history request and after a draft is deleted.
     */
    private static class LoadStockOrdersAsync extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * Each task holds its Context weakly so a finished screen can be collected. If the Context
         * is gone when doInBackground starts, the task returns false with no error text, so
         * mStopLoading(null) just clears the loading flag.
         */
        private final WeakReference<Context> moWeakRef;
        private String mstrError;
        private ArrayList<cStockOrderItem> marrStockOrders;

        LoadStockOrdersAsync(Context oContext)
        {
            moWeakRef = new WeakReference<>(oContext);
            marrStockOrders = new ArrayList<>();
            mstrError = null;
        }

        @Override
        protected Boolean doInBackground(Void... Args)
        {
            Context oContext = moWeakRef.get();
            if (oContext != null)
            {
                try
                {
                    marrStockOrders = cStockOrderItem.LoadAllStockOrders(oContext.getContentResolver());
                    return true;
                } catch (
                        Exception Ex)
                {
                    mstrError = "Error: " + Ex.getLocalizedMessage();
                    cApplicationData.LogExceptionInGoogleAnalytics(oContext, TAG, "LoadStockOrdersAsync.doInBackground", Ex);
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean blnSuccess)
        {
            super.onPostExecute(blnSuccess);
            try
            {
                if (blnSuccess)
                {
                    // Publishing goes through the shared helper so the list is sorted by status
                    // before observers see it.
                    mUpdateStockOrderHistoryMutableLiveData(marrStockOrders);
                }
            } catch (
                    Exception Ex)
            {
                mstrError = "Error: " + Ex.getLocalizedMessage();
                cApplicationData.LogExceptionInGoogleAnalytics(moWeakRef.get(), TAG, "LoadStockOrdersAsync.onPostExecute", Ex);
            }
            // This is called on both success and failure. On failure it carries the message
            // captured in doInBackground or onPostExecute.
            instance.mStopLoading(mstrError);
        }
    }

    /**
     * Asks the server for stock order history; when Send succeeds, the orders are read back from
     * the local content provider rather than from the response object. It then triggers the
     * usage-count refresh.
     */
    private static class GetStockOrderHistoryAsync extends AsyncTask<Void, Void, Boolean>
    {
        private final WeakReference<Context> moWeakRef;
        private String mstrError;
        private ArrayList<cStockOrderItem> marrStockOrders;

        GetStockOrderHistoryAsync(Context oContext)
        {
            moWeakRef = new WeakReference<>(oContext);
            marrStockOrders = new ArrayList<>();
            mstrError = null;
        }

        @Override
        protected Boolean doInBackground(Void... Args)
        {
            Context oContext = moWeakRef.get();
            if (oContext != null)
            {
                try
                {
                    cGetStockOrderHistory oGetStockOrders = new cGetStockOrderHistory();
                    if (oGetStockOrders.Send(oContext))
                    {
                        marrStockOrders = cStockOrderItem.LoadAllStockOrders(oContext.getContentResolver());
                        return true;
                    } else
                    {
                        // A failed Send leaves mstrError with the web service's own error text,
                        // and the local list published by LoadStockOrdersAsync stays as it is.
                        mstrError = oGetStockOrders.Error();
                    }
                } catch (
                        Exception Ex)
                {
                    mstrError = "Error: " + Ex.getLocalizedMessage();
                    cApplicationData.LogExceptionInGoogleAnalytics(oContext, TAG, "GetStockOrderHistoryAsync.doInBackground", Ex);
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean blnSuccess)
        {
            super.onPostExecute(blnSuccess);
            try
            {
                if (blnSuccess)
                {
                    mUpdateStockOrderHistoryMutableLiveData(marrStockOrders);
                    Context oContext = moWeakRef.get();
                    if (oContext != null)
                    {
                        // The usage refresh starts only after this history has been published. It
                        // does not call mStartLoading, but it still ends with its own
                        // mStopLoading.
                        new GetStockLastUsedAsync(oContext).execute();
                    }
                }
            } catch (
                    Exception Ex)
            {
                mstrError = "Error: " + Ex.getLocalizedMessage();
                cApplicationData.LogExceptionInGoogleAnalytics(moWeakRef.get(), TAG, "GetStockOrderHistoryAsync.onPostExecute", Ex);
            }
            instance.mStopLoading(mstrError);
        }
    }

    /**
     * Publishes the locally stored shipping addresses as soon as they are read, before any server
     * fetch completes.
     */
    private static class LoadShippingAddressAsync extends AsyncTask<Void, Void, Boolean>
    {
        private final WeakReference<Context> moWeakRef;
        private String mstrError;
        private ArrayList<cShippingAddressItem> marrShippingAddress;

        LoadShippingAddressAsync(Context oContext)
        {
            moWeakRef = new WeakReference<>(oContext);
            marrShippingAddress = new ArrayList<>();
            mstrError = null;
        }

        @Override
        protected Boolean doInBackground(Void... Args)
        {
            Context oContext = moWeakRef.get();
            if (oContext != null)
            {
                try
                {
                    marrShippingAddress = cShippingAddressItem.LoadAllShippingAddress(oContext.getContentResolver());
                    return true;
                } catch (
                        Exception Ex)
                {
                    mstrError = "Error: " + Ex.getLocalizedMessage();
                    cApplicationData.LogExceptionInGoogleAnalytics(oContext, TAG, "LoadShippingAddressAsync.doInBackground", Ex);
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean blnSuccess)
        {
            super.onPostExecute(blnSuccess);
            try
            {
                if (blnSuccess)
                {
                    // The holder is looked up on instance at completion time, so if
                    // getShippingAddressList was called again meanwhile, this result goes into the
                    // newer holder.
                    instance.marrShippingAddressMutableLiveData.setValue(marrShippingAddress);
                }
            } catch (
                    Exception Ex)
            {
                mstrError = "Error: " + Ex.getLocalizedMessage();
                cApplicationData.LogExceptionInGoogleAnalytics(moWeakRef.get(), TAG, "LoadShippingAddressAsync.onPostExecute", Ex);
            }
            instance.mStopLoading(mstrError);
        }
    }

    /**
     * Fetches shipping addresses from the server; when Send succeeds, the list is reloaded from
     * the local content provider and replaces what LoadShippingAddressAsync published.
     */
    private static class GetShippingAddressAsync extends AsyncTask<Void, Void, Boolean>
    {
        private final WeakReference<Context> moWeakRef;
        private String mstrError;
        private ArrayList<cShippingAddressItem> marrShippingAddress;

        GetShippingAddressAsync(Context oContext)
        {
            moWeakRef = new WeakReference<>(oContext);
            marrShippingAddress = new ArrayList<>();
            mstrError = null;
        }

        @Override
        protected Boolean doInBackground(Void... Args)
        {
            Context oContext = moWeakRef.get();
            if (oContext != null)
            {
                try
                {
                    cGetShippingAddresses oGetShippingAddresses = new cGetShippingAddresses();
                    if (oGetShippingAddresses.Send(oContext))
                    {
                        marrShippingAddress = cShippingAddressItem.LoadAllShippingAddress(oContext.getContentResolver());
                        return true;
                    } else
                    {
                        mstrError = oGetShippingAddresses.Error();
                    }
                } catch (
                        Exception Ex)
                {
                    mstrError = "Error: " + Ex.getLocalizedMessage();
                    cApplicationData.LogExceptionInGoogleAnalytics(oContext, TAG, "GetShippingAddressAsync.doInBackground", Ex);
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean blnSuccess)
        {
            super.onPostExecute(blnSuccess);
            try
            {
                if (blnSuccess)
                {
                    instance.marrShippingAddressMutableLiveData.setValue(marrShippingAddress);
                }
            } catch (
                    Exception Ex)
            {
                mstrError = "Error: " + Ex.getLocalizedMessage();
                cApplicationData.LogExceptionInGoogleAnalytics(moWeakRef.get(), TAG, "GetShippingAddressAsync.onPostExecute", Ex);
            }
            instance.mStopLoading(mstrError);
        }
    }

    /**
     * Builds one cStockOrderPartItem for a PRID from the local stock level table. The failure
     * paths are logged under the LoadMaxStockAsync labels.
     */
    private static class LoadStockOrderPartAsync extends AsyncTask<Void, Void, Boolean>
    {
        private final WeakReference<Context> moWeakRef;
        private String mstrError;
        private cStockOrderPartItem moStockOrderPart;
        private String mstrPRID;

        LoadStockOrderPartAsync(String strPRID, Context oContext)
        {
            moWeakRef = new WeakReference<>(oContext);
            mstrPRID = strPRID;
            moStockOrderPart = new cStockOrderPartItem();
            mstrError = null;
        }

        @Override
        protected Boolean doInBackground(Void... Args)
        {
            Context oContext = moWeakRef.get();
            if (oContext != null)
            {
                try
                {
                    // strPRID is looked up as the stock level table's primary key. A null result
                    // means the product has no stock level row.
                    cStockLevel_Table oStockItem = cStockLevelItem.LoadByPKID(mstrPRID, oContext.getContentResolver());
                    if (oStockItem != null)
                    {
                        moStockOrderPart.PRID = oStockItem.ProductID;
                        moStockOrderPart.Description = oStockItem.ProdDesc;
                        // A null MaximumStock leaves the part's own default value untouched.
                        if (oStockItem.MaximumStock != null)
                        {
                            moStockOrderPart.MaximumStock = oStockItem.MaximumStock;
                        }
                    } else
                    {
                        // Unknown products still yield a part, so the screen always gets a value:
                        // the PRID is kept, the description is "N/A" and the maximum stock is 0.0.
                        moStockOrderPart.PRID = mstrPRID;
                        moStockOrderPart.Description = "N/A";
                        moStockOrderPart.MaximumStock = 0.0;
                    }
                    // Usage counts come only from the static cache. Before GetStockLastUsedAsync
                    // has succeeded, the cache is empty and the part keeps its default counts.
                    mUpdatePartsUsedCount(moStockOrderPart);
                    return true;
                } catch (Exception Ex)
                {
                    mstrError = "Error: " + Ex.getLocalizedMessage();
                    cApplicationData.LogExceptionInGoogleAnalytics(oContext, TAG, "LoadMaxStockAsync.doInBackground", Ex);
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean blnSuccess)
        {
            super.onPostExecute(blnSuccess);
            try
            {
                if (blnSuccess)
                {
                    instance.moStockOrderPartItemMutableLiveData.setValue(moStockOrderPart);
                }
            } catch (
                    Exception Ex)
            {
                mstrError = "Error: " + Ex.getLocalizedMessage();
                cApplicationData.LogExceptionInGoogleAnalytics(moWeakRef.get(), TAG, "LoadMaxStockAsync.onPostExecute", Ex);
            }
            instance.mStopLoading(mstrError);
        }
    }

    /**
     * Builds a suggested order by summing product quantities used on jobs completed in a date
     * range, then converting each product to an order line with usage counts attached.
     */
    private static class LoadSuggestedStockListAsync extends AsyncTask<Void, Void, Boolean>
    {
        private final WeakReference<Context> moWeakRef;
        private String mstrError;
        private Date mdtmFromDate;
        private Date mdtmToDate;
        private ArrayList<cStockOrderPartItem> marrSuggestedStocks;

        LoadSuggestedStockListAsync(Context oContext, Date dtmFromDate, Date dtmToDate)
        {
            moWeakRef = new WeakReference<>(oContext);
            marrSuggestedStocks = new ArrayList<>();
            mdtmFromDate = dtmFromDate;
            mdtmToDate = dtmToDate;
            mstrError = null;
        }

        @Override
        protected Boolean doInBackground(Void... Args)
        {
            Context oContext = moWeakRef.get();
            if (oContext != null)
            {
                try
                {
                    // The dates are filled in on the worker thread because cServerTime.Now may
                    // need the Context and should not run on the main thread. The defaults are
                    // written back into the task's fields.
                    Calendar myCal = Calendar.getInstance();
                    if (mdtmToDate == null)
                    {
                        myCal.setTime(cServerTime.Now(oContext));
                        mdtmToDate = myCal.getTime();
                    }
                    // The start date is derived from the end date after it has been defaulted, so
                    // with both null the range ends at server now and starts seven calendar days
                    // before.
                    if (mdtmFromDate == null)
                    {
                        myCal.setTime(mdtmToDate);
                        myCal.add(Calendar.DATE, -7); //default to previous 7 days
                        mdtmFromDate = myCal.getTime();
                    }
                    // The time part is a literal, so both dates become midnight of their day. A
                    // range ending at any hour of day D therefore ends at D 00:00:00.
                    String strFormatPattern = "yyyy-MM-dd 00:00:00";
                    SimpleDateFormat dateFormatter = new SimpleDateFormat(strFormatPattern, Locale.getDefault());
                    String strToDate = dateFormatter.format(mdtmToDate.getTime());
                    String strFromDate = dateFormatter.format(mdtmFromDate.getTime());

                    //APP-MISC is in the product list below - this prevents getting usage from it, and also does not add it to the suggested order list
                    String[] args = {strFromDate, strToDate, "MOBC", "DEPOTCALL", "MOBD", "MOBN", "MOBCN", "APP-MISC",
                            oContext.getResources().getString(R.string.APP_JOBNUM_PRODUCT_ID),
                            oContext.getResources().getString(R.string.APP_ORDERNUM_PRODUCT_ID),
                            oContext.getResources().getString(R.string.productid_exclude_cc),
                            oContext.getResources().getString(R.string.productid_exclude_hose_return),
                            oContext.getResources().getString(R.string.productid_exclude_serv_damage),
                            oContext.getResources().getString(R.string.productid_exclude_serv_desc),
                            oContext.getResources().getString(R.string.productid_exclude_serv_fo),
                            oContext.getResources().getString(R.string.productid_exclude_serv_nut),
                            oContext.getResources().getString(R.string.productid_exclude_serv_oring),
                            oContext.getResources().getString(R.string.productid_exclude_serv_wear),
                            oContext.getResources().getString(R.string.productid_exclude_system_check)};
                    List<cStockLevelItem> arrSumStocks = new ArrayList<>();
                    // The WHERE clause rebuilds JO_Compdate by placing characters 7 to 10, then 4
                    // to 5, then 1 to 2 into year-month-day order before comparing. Only the date
                    // part is used, so a job on the end day equals the end bound and is included
                    // by the inclusive BETWEEN. The two date strings fill the first two
                    // placeholders, and each excluded product ID needs its own ? in the NOT IN
                    // list, so adding an ID means adding both an args entry and a placeholder.
                    Cursor oCursor = oContext.getContentResolver().query(cJobProductItem.kCONTENT_URI, null, "JP_JobNumber IN (SELECT _id FROM tbl_JO_Job WHERE datetime(substr( JO_Compdate, 7, 4) ||  '-' ||  substr(JO_Compdate, 4, 2) ||  '-' ||  substr(JO_Compdate, 1, 2)) BETWEEN datetime(?) AND datetime(?)) AND JP_ProductID NOT IN (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", args, "JP_ProductID"); //get products used
                    try
                    {
                    // An empty or null cursor leaves arrSumStocks empty, so the task succeeds and
                    // publishes an empty suggestion list.
                    if (oCursor != null && oCursor.getCount() > 0)
                    {
                        oCursor.moveToFirst();
                        while (!oCursor.isAfterLast())
                        {
                            cJobProductItem oJobProductItem = new cJobProductItem();
                            oJobProductItem.LoadFromCursor(oCursor);
                            // The whole list is scanned with no break, so if several entries
                            // match, the last matching index is used.
                            int intExistingIndex = -1;
                            for (int intIndex = 0; intIndex < arrSumStocks.size(); intIndex++)
                            {
                                cStockLevelItem oStockLevel = arrSumStocks.get(intIndex);
                                if (oStockLevel.ProductID.equals(oJobProductItem.ProductID))
                                {
                                    //extra check on APP-MISC, as completely different items can be grouped under it
                                    if (!oStockLevel.ProductID.equals("APP-MISC") || (!TextUtils.isEmpty(oJobProductItem.ProdDesc) && !TextUtils.isEmpty(oStockLevel.ProdDesc) && oJobProductItem.ProdDesc.equals(oStockLevel.ProdDesc)))
                                    {
                                        intExistingIndex = intIndex;
                                    }
                                }
                            }
                            // Quantities accumulate per product. For example, two job rows for the
                            // same product with ProdQty 2 and 3 give OrderQty 5 and UsedQty 5 on
                            // one entry.
                            if (intExistingIndex > -1)
                            {
                                cStockLevelItem oStockLevel = arrSumStocks.get(intExistingIndex);
                                oStockLevel.OrderQty += oJobProductItem.ProdQty;
                                oStockLevel.UsedQty += oJobProductItem.ProdQty;
                            } else
                            {
                                cStockLevelItem oStockLevel = new cStockLevelItem(false);
                                // Products with no stock level row are never added. Each later row
                                // for the same product retries the load and is dropped again, so
                                // such products never reach the suggestion.
                                if (oStockLevel.loadFromDatabase(oJobProductItem.ProductID, oContext.getContentResolver()))
                                {
                                    oStockLevel.OrderQty = oJobProductItem.ProdQty;
                                    oStockLevel.UsedQty = oJobProductItem.ProdQty;
                                    arrSumStocks.add(oStockLevel);
                                }
                            }
                            oCursor.moveToNext();
                        }
                    }
                    } finally
                    {
                        // The cursor is closed in finally so an exception while reading rows still
                        // releases it before the outer catch records the error.
                        if (oCursor != null)
                        {
                            oCursor.close();
                        }
                    }
                    //now apply the pack sizes
                    marrSuggestedStocks = new ArrayList<>();
                    // applyPackSizeRoundUp runs on each summed entry before the order line is
                    // built, and the line's Quantity is then read from ProdQty, not from the
                    // summed OrderQty.
                    for (cStockLevelItem oStockLevel : arrSumStocks)
                    {
                        oStockLevel.applyPackSizeRoundUp();
                        cStockOrderPartItem oStockOrderItem = new cStockOrderPartItem();
                        oStockOrderItem.PRID = oStockLevel.ProductID;
                        oStockOrderItem.Quantity = oStockLevel.ProdQty;
                        oStockOrderItem.Description = oStockLevel.ProdDesc;
                        if (oStockLevel.MaximumStock != null)
                        {
                            oStockOrderItem.MaximumStock = oStockLevel.MaximumStock;
                        }
                        // This runs on the worker thread and reads the static usage cache as it
                        // stands at that moment.
                        mUpdatePartsUsedCount(oStockOrderItem);
                        marrSuggestedStocks.add(oStockOrderItem);
                    }
                    return true;
                } catch (
                        Exception Ex)
                {
                    mstrError = "Error: " + Ex.getLocalizedMessage();
                    cApplicationData.LogExceptionInGoogleAnalytics(oContext, TAG, "LoadSuggestedStockListAsync.doInBackground", Ex);
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean blnSuccess)
        {
            super.onPostExecute(blnSuccess);
            try
            {
                if (blnSuccess)
                {
                    instance.marrSuggestedStockListMutableLiveData.setValue(marrSuggestedStocks);
                }
            } catch (
                    Exception Ex)
            {
                mstrError = "Error: " + Ex.getLocalizedMessage();
                cApplicationData.LogExceptionInGoogleAnalytics(moWeakRef.get(), TAG, "LoadSuggestedStockListAsync.onPostExecute", Ex);
            }
            instance.mStopLoading(mstrError);
        }
    }

    /**
     * Sends one order to the server and, on success, saves it locally with the server's SOID and
     * makes the saved parts match the order's current ProductList.
     */
    private static class SubmitStockOrderAsync extends AsyncTask<Void, Void, Boolean>
    {
        private final WeakReference<Context> moWeakRef;
        private String mstrError;
        private cStockOrderItem moCurrentStockOrder;
        private ArrayList<cStockOrderItem> marrStockOrders;

        SubmitStockOrderAsync(Context oContext, cStockOrderItem oSubmitStockOrder)
        {
            moWeakRef = new WeakReference<>(oContext);
            moCurrentStockOrder = oSubmitStockOrder;
            marrStockOrders = new ArrayList<>();
            mstrError = null;
        }

        @Override
        protected Boolean doInBackground(Void... Args)
        {
            Context oContext = moWeakRef.get();
            if (oContext != null)
            {
                try
                {
                    boolean blnDifferentAddressForNextUse = false;
                    // The address check runs only for orders linked to a saved address, meaning an
                    // ADID greater than 0 that still exists locally.
                    if (moCurrentStockOrder.ADID != null && moCurrentStockOrder.ADID > 0)
                    {
                        cShippingAddressItem oShippingAddressItem = cShippingAddressItem.LoadByADID(moCurrentStockOrder.ADID, oContext.getContentResolver());
                        // A field counts as changed only when it is non-empty on both the saved
                        // address and the order and the two texts differ. For example, a saved
                        // Address2 of "A" against an empty order Address2 does not count, while
                        // "A" against "B" does. Any one changed field sets the flag.
                        if (oShippingAddressItem != null && ((!TextUtils.isEmpty(oShippingAddressItem.Address1) && !TextUtils.isEmpty(moCurrentStockOrder.Address1) && !oShippingAddressItem.Address1.equals(moCurrentStockOrder.Address1))
                                || (!TextUtils.isEmpty(oShippingAddressItem.Address2) && !TextUtils.isEmpty(moCurrentStockOrder.Address2) && !oShippingAddressItem.Address2.equals(moCurrentStockOrder.Address2))
                                || (!TextUtils.isEmpty(oShippingAddressItem.Address3) && !TextUtils.isEmpty(moCurrentStockOrder.Address3) && !oShippingAddressItem.Address3.equals(moCurrentStockOrder.Address3))
                                || (!TextUtils.isEmpty(oShippingAddressItem.Address4) && !TextUtils.isEmpty(moCurrentStockOrder.Address4) && !oShippingAddressItem.Address4.equals(moCurrentStockOrder.Address4))
                                || (!TextUtils.isEmpty(oShippingAddressItem.PostCode) && !TextUtils.isEmpty(moCurrentStockOrder.PostCode) && !oShippingAddressItem.PostCode.equals(moCurrentStockOrder.PostCode))))
                        {
                            blnDifferentAddressForNextUse = true;
                        }
                    }
                    cSubmitStockOrder oSendStockOrder = new cSubmitStockOrder();
                    // The flag is passed to the server call together with the order; the local
                    // save below happens only if this call reports success.
                    if (oSendStockOrder.Send(oContext, moCurrentStockOrder, blnDifferentAddressForNextUse))
                    {
                        // The order keeps the server-assigned SOID, gets the server time as When
                        // if it had none, and moves from DRAFT to PENDING. Other statuses are left
                        // as they are.
                        moCurrentStockOrder.SOID = oSendStockOrder.getSOID();
                        if (moCurrentStockOrder.When == null)
                        {
                            moCurrentStockOrder.When = cServerTime.Now(oContext);
                        }
                        if (moCurrentStockOrder.getStatus() == eStockOrderStatusEnumerator.DRAFT)
                        {
                            moCurrentStockOrder.setStatus(eStockOrderStatusEnumerator.PENDING); //change draft to pending
                        }
                        //now save to database with SOID
                        cDatabaseManager Manager = cDatabaseManager.getInstance(oContext);
                        SQLiteDatabase db = Manager.openDatabase();
                        try
                        {
                            if (moCurrentStockOrder.saveToDatabase(db))
                            {
                                // The saved parts are read before the current parts are written,
                                // so the list reflects the stored state before this submit. It is
                                // used afterwards to find parts that were removed from the order.
                                ArrayList<cStockOrderPartItem> arrServerStockOrderParts = cStockOrderPartItem.LoadAllStockOrderPartsForLocalSOID(moCurrentStockOrder.LocalID, oContext.getContentResolver());
                                for (cStockOrderPartItem oStockOrderPart : moCurrentStockOrder.ProductList)
                                {
                                    // Every current part is linked to the order's LocalID, which
                                    // is read after the order itself has been saved.
                                    oStockOrderPart.LocalSOID = moCurrentStockOrder.LocalID;
                                    oStockOrderPart.saveToDatabase(db);
                                }
                                if (arrServerStockOrderParts != null && arrServerStockOrderParts.size() > 0)
                                {
                                    //delete any saved parts that are no longer in the current order
                                    for (cStockOrderPartItem oServerStockOrderPart : arrServerStockOrderParts)
                                    {
                                        // Stored parts with a null PRID are skipped and so are
                                        // never deleted here.
                                        if (oServerStockOrderPart.PRID != null)
                                        {
                                            // Matching is by PRID only, and it calls equals on
                                            // each current part's PRID, so every part in
                                            // ProductList is expected to have a non-null PRID.
                                            boolean blnDoesStockExistInOrder = false;
                                            for (cStockOrderPartItem oStockOrderPart : moCurrentStockOrder.ProductList)
                                            {
                                                if (oStockOrderPart.PRID.equals(oServerStockOrderPart.PRID)) //just do a check on PRID, because its already saved whats in the moCurrentStockOrder
                                                {
                                                    blnDoesStockExistInOrder = true;
                                                    break;
                                                }
                                            }
                                            if (!blnDoesStockExistInOrder)
                                            { //delete it
                                                oServerStockOrderPart.deleteFromDatabase(db);
                                            }
                                        }
                                    }
                                }

                                // History is reloaded after the parts are saved and removed, so
                                // the published list shows the order with its final parts and
                                // status.
                                marrStockOrders = cStockOrderItem.LoadAllStockOrders(oContext.getContentResolver());
                                return true;
                            } else
                            {
                                // A failed local save still returns false even though the server
                                // has accepted the order; the submit holder then reports false
                                // with this message.
                                mstrError = "Stock Order Save Failed";
                            }
                        } finally
                        {
                            Manager.closeDatabase();
                        }
                    } else
                    {
                        // Server failures keep the web service's error text, and nothing is
                        // written locally.
                        mstrError = oSendStockOrder.Error();
                    }
                } catch (
                        Exception Ex)
                {
                    mstrError = "Error: " + Ex.getLocalizedMessage();
                    cApplicationData.LogExceptionInGoogleAnalytics(oContext, TAG, "SubmitStockOrderAsync.doInBackground", Ex);
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean blnSuccess)
        {
            super.onPostExecute(blnSuccess);
            try
            {
                if (blnSuccess)
                {
                    mUpdateStockOrderHistoryMutableLiveData(marrStockOrders);
                }
                // The submit holder is set on both success and failure, so observers always
                // receive one result per submit.
                instance.mIsSubmitStockOrderMutableLiveData.setValue(blnSuccess);
            } catch (
                    Exception Ex)
            {
                mstrError = "Error: " + Ex.getLocalizedMessage();
                cApplicationData.LogExceptionInGoogleAnalytics(moWeakRef.get(), TAG, "SubmitStockOrderAsync.onPostExecute", Ex);
            }
            instance.mStopLoading(mstrError);
        }
    }

    /**
     * Refreshes per-part usage counts from the server, writes them onto every matching saved order
     * part, then republishes the history. Its failures are logged under the
     * GetStockOrderHistoryAsync labels.
     */
    private static class GetStockLastUsedAsync extends AsyncTask<Void, Void, Boolean>
    {
        private final WeakReference<Context> moWeakRef;
        private String mstrError;
        private ArrayList<cStockOrderItem> marrStockOrders;

        GetStockLastUsedAsync(Context oContext)
        {
            moWeakRef = new WeakReference<>(oContext);
            marrStockOrders = new ArrayList<>();
            mstrError = null;
        }

        @Override
        protected Boolean doInBackground(Void... Args)
        {
            Context oContext = moWeakRef.get();
            if (oContext != null)
            {
                try
                {
                    cGetStockLastUsedDays oGetStockLastUsed = new cGetStockLastUsedDays();
                    if (oGetStockLastUsed.Send(oContext))
                    {
                        // The whole static cache is replaced here, so later part loads and
                        // suggestion builds copy these server values.
                        marrPartsUsedCount = oGetStockLastUsed.getResults();
                        //update the used counts on every saved part of every stock order
                        ArrayList<cStockOrderItem> arrStockOrders = cStockOrderItem.LoadAllStockOrders(oContext.getContentResolver());
                        // Every stored order is checked against every usage entry, costing one
                        // lookup per pair. For example, 10 orders and 50 usage entries mean 500
                        // LoadByLocalSOIDandPRID queries.
                        for (cStockOrderItem oStockOrder : arrStockOrders)
                        {
                            for (cStockOrderPartItem oStockOrderPart : marrPartsUsedCount)
                            {
                                cStockOrderPartItem oStockOrderItem = cStockOrderPartItem.LoadByLocalSOIDandPRID(oStockOrder.LocalID, oStockOrderPart.PRID, oContext.getContentResolver());
                                if (oStockOrderItem != null)
                                {
                                    oStockOrderItem.Last7DaysUsed = oStockOrderPart.Last7DaysUsed;
                                    oStockOrderItem.Last30DaysUsed = oStockOrderPart.Last30DaysUsed;
                                    // Only the two usage counts are changed before the part is
                                    // saved back through the content resolver; other fields keep
                                    // their stored values.
                                    oStockOrderItem.saveToDatabase(oContext.getContentResolver());
                                }
                            }
                        }
                        // The orders are reloaded after the updates so the published parts carry
                        // the new counts.
                        marrStockOrders = cStockOrderItem.LoadAllStockOrders(oContext.getContentResolver());
                        return true;
                    } else
                    {
                        mstrError = oGetStockLastUsed.Error();
                    }
                } catch (Exception Ex)
                {
                    mstrError = "Error: " + Ex.getLocalizedMessage();
                    cApplicationData.LogExceptionInGoogleAnalytics(oContext, TAG, "GetStockOrderHistoryAsync.doInBackground", Ex);
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean blnSuccess)
        {
            super.onPostExecute(blnSuccess);
            try
            {
                if (blnSuccess)
                {
                    mUpdateStockOrderHistoryMutableLiveData(marrStockOrders);
                }
            } catch (Exception Ex)
            {
                mstrError = "Error: " + Ex.getLocalizedMessage();
                cApplicationData.LogExceptionInGoogleAnalytics(moWeakRef.get(), TAG, "GetStockOrderHistoryAsync.onPostExecute", Ex);
            }
            instance.mStopLoading(mstrError);
        }
    }

    /**
     * Copies the 7 and 30 day usage for a part from the static cache, using the first cache entry
     * whose PRID matches. With no match or an empty PRID, the part's counts are left unchanged.
     */
    private static void mUpdatePartsUsedCount(cStockOrderPartItem oStockOrderPart)
    {
        if (oStockOrderPart != null && oStockOrderPart.PRID != null && !TextUtils.isEmpty(oStockOrderPart.PRID))
        {
            for (cStockOrderPartItem oStockOrderPartUsed : marrPartsUsedCount)
            {
                if (!TextUtils.isEmpty(oStockOrderPartUsed.PRID) && oStockOrderPartUsed.PRID.equals(oStockOrderPart.PRID))
                {
                    oStockOrderPart.Last7DaysUsed = oStockOrderPartUsed.Last7DaysUsed;
                    oStockOrderPart.Last30DaysUsed = oStockOrderPartUsed.Last30DaysUsed;
                    break;
                }
            }
        }
    }

    /**
     * This is the single path for publishing history. The list is sorted in place by status in the
     * order of the status enum's constants; the sort is stable, so orders with the same status
     * keep their loaded order. It uses setValue, so it must run on the main thread.
     */
    private static void mUpdateStockOrderHistoryMutableLiveData(ArrayList<cStockOrderItem> arrStockOrders)
    {
        arrStockOrders.sort(Comparator.comparing(cStockOrderItem::getStatus));//sort orders by status
        instance.marrStockOrderHistoryMutableLiveData.setValue(arrStockOrders);
    }

}
