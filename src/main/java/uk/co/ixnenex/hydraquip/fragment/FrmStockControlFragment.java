/*
 * Lists stock levels from the trigger-level content URI and lets the user mail a CSV stock report.
 * The list is fed by one cursor loader that is restarted on every resume. The mail menu item
 * starts background action kBKG_STOCKLEVEL_CSV. BackgroundTaskDoWork rewrites the user's CSV file
 * from all stock level records, collects the product ids with negative quantity, and builds a new
 * order from them, keeping any failure text in ErrorMessage. BackgroundTaskResult then either
 * opens a mail chooser with the file attached or shows that text as a toast.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.io.File;
import java.util.ArrayList;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.adapters.cStockControlCursorAdapter;
import uk.co.ixnenex.hydraquip.database.extended.cOrderItem;
import uk.co.ixnenex.hydraquip.database.extended.cStockLevelItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eOrderStatusTypeEnumerator;
import uk.co.ixnenex.hydraquip.webservice.cServerTime;
import uk.co.ixnenex.sdk.io.cFile;

public class FrmStockControlFragment
        extends
            aFrmTrackingFragment
        implements
            LoaderManager.LoaderCallbacks<Cursor> {

    // Constants and Variables
    private static final String TAG = "FrmStockControlFrgmnt";

    /**
     * Starts with no cursor; onLoadFinished fills it and onLoaderReset empties it.
     */
    private cStockControlCursorAdapter moStockControlAdapter;
    /**
     * This loader id and the background action code below share a value but never meet. One is a
     * LoaderManager id, and the other is only compared inside BackgroundTaskDoWork and
     * BackgroundTaskResult.
     */
    private static final int kURL_STOCKLEVEL_LOADER = 100;
    private static final int kBKG_STOCKLEVEL_CSV = 100;

    /**
     * Set by BackgroundTaskDoWork when the CSV task throws, and read by BackgroundTaskResult to
     * fill the failure toast.
     */
    private String ErrorMessage;
    private ListView oListView;

    // Constructor
    public FrmStockControlFragment() {
        super();
    }

    // ---------------------------------------------------------
    // region Activity overrides
    // ---------------------------------------------------------

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try{
            View oView;

            oView = inflater.inflate(R.layout.fragment_stockcontrol, container, false);

            oListView = (ListView) oView.findViewById(R.id.stockcontrol_listview);

            String[] fromColumns = {"_id"}; 		        //NOTE: fromColumns needs an entry !!!
            int[] toViews = {R.id.list_sc_product}; 	                            //NOTE: toViews needs an entry !!!

            // The adapter starts with a null cursor, and its rows come later from the loader
            // through swapCursor.
            moStockControlAdapter = new cStockControlCursorAdapter(getActivity(), R.layout.list_stockcontrol, null, fromColumns, toViews, 0);
            oListView.setAdapter(moStockControlAdapter);

            oListView.setFastScrollEnabled(true);
            oListView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            // Pan the window so the focused field stays visible whenever the keyboard is shown
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            return oView;
        }catch(Exception ex){
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onCreate", ex);
        }

        // Reached only if inflation or setup threw; the exception is logged and the base class
        // view is returned.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        try{
            super.onResume();

            // The loader lives on the activity's LoaderManager, so it may already exist.
            // Restarting it makes the list query run again on every resume instead of reusing old
            // results.
            Loader<Cursor> oLoader = getActivity().getSupportLoaderManager().getLoader(kURL_STOCKLEVEL_LOADER);

            if (oLoader==null)
                getActivity().getSupportLoaderManager().initLoader(kURL_STOCKLEVEL_LOADER, null, this);
            else getActivity().getSupportLoaderManager().restartLoader(kURL_STOCKLEVEL_LOADER, null, this);
        }catch(Exception ex){
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onResume", ex);
        }
    }

    @Override
    public void onPause() {
        try{
            super.onPause();

        }catch(Exception ex){
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onPause", ex);
        }
    }

    @Override
    public void onStop() {
        try{
            super.onStop();

        }catch(Exception ex){
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onStop", ex);
        }
    }
    //endregion

    // ---------------------------------------------------------
    // region Menu overrides
    // ---------------------------------------------------------

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try{
            inflater.inflate(R.menu.frm_stockcontrol, menu);
        }catch(Exception ex){
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onCreateOptionsMenu", ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try{
            switch (item.getItemId())
            {
                case R.id.action_mail:

                    // Only starts the task; the CSV and the order are built in
                    // BackgroundTaskDoWork under this same action code.
                    StartBackgroundTask(kBKG_STOCKLEVEL_CSV);
                    break;

                default:
                    break;
            }
        }catch(Exception ex){
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onOptionsItemSelected", ex);
        }

        // The base implementation's result is returned for every item, including action_mail.
        return super.onOptionsItemSelected(item);
    }
    //endregion

    // ---------------------------------------------------------
    // region Background task overrides
    // ---------------------------------------------------------

    protected void ShowActivityIndicatorAndLockUI(int intAction, boolean blnLock) {
        try {
            RelativeLayout oProgressView = (RelativeLayout) getActivity().findViewById(R.id.progress_indicator);

            View oProgressBar = oProgressView.findViewById(R.id.progress_indicator);

            oProgressBar.setVisibility(View.GONE);

            // blnLock alone decides whether the overlay is shown or hidden; intAction is not
            // consulted.
            if (blnLock) {
                oProgressView.setVisibility(View.VISIBLE);
            } else {
                oProgressView.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "ShowActivityIndicatorAndLockUI()", getActivity(), ex);
        }
    }

    /**
     * Returns true only when the whole CSV export and order step ran without an exception; any
     * other action code returns false.
     */
    protected boolean BackgroundTaskDoWork(int intAction) {
        boolean blnResult;

        blnResult = false;

        if (intAction == kBKG_STOCKLEVEL_CSV) {
            cOrderItem oOrder;
            File oSLFile;

            ArrayList<String> aoDamagedProdIDs;
            ArrayList<cStockLevelItem> items;

            try {
                // The file is created if it is missing and emptied otherwise, so each report holds
                // only this run's rows.
                oSLFile = cUser.GetCSVFile(getActivity());

                if (!oSLFile.exists())
                    oSLFile.createNewFile();
                else cFile.writeStringToFile("", oSLFile);

                aoDamagedProdIDs = new ArrayList<String>();
                items = cStockLevelItem.LoadAll(getActivity());

                // Rows with an empty ProductID are skipped completely, going neither into the CSV
                // nor into the id list. Example: items A (qty 5), B (qty -2) and one with no
                // ProductID give two CSV lines and aoDamagedProdIDs = [B].
                for (cStockLevelItem oStockItem : items) {
                    if (!TextUtils.isEmpty(oStockItem.ProductID)) {
                        if (oStockItem.ProdQty < 0.0)
                            aoDamagedProdIDs.add(oStockItem.ProductID);

                        // Lines are appended one at a time, so if a later row throws, the file
                        // keeps the lines written so far and the task reports failure.
                        cUser.AppendStringToFile(oStockItem.toCSVString(), oSLFile);
                    }
                }

                oOrder = new cOrderItem();
                // A new order key is taken first. LoadFromDatabase and LoadProducts then run
                // against that key before GenerateOrderProducts is given the collected ids.
                oOrder.Number = cOrderItem.GetNewOrderPK(getActivity().getContentResolver());
                oOrder.LoadFromDatabase(getActivity().getContentResolver());
                oOrder.LoadProducts(getActivity().getContentResolver());

                oOrder.GenerateOrderProducts(aoDamagedProdIDs, getActivity().getContentResolver());
                // The created date is the ISO string of cServerTime.Now, and the order is marked
                // ACTIVE.
                oOrder.CreatedDate = cServerTime.dateToString_ISO_Z(cServerTime.Now(getActivity()));
                oOrder.Status = eOrderStatusTypeEnumerator.ACTIVE.getEnumID();

                // If Products is null or empty nothing is saved, yet blnResult still becomes true
                // and the mail step still runs.
                if ((oOrder.Products != null)&&(oOrder.Products.size() > 0))
                    oOrder.SaveToDatabase(getActivity().getContentResolver());

                blnResult = true;
            } catch (Exception ex) {
                ErrorMessage = ex.getLocalizedMessage();
                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "BackgroundTaskDoWork()", getActivity(), ex);
            }
        }

        return blnResult;
    }

    protected void BackgroundTaskResult(int intAction, boolean blnSuccess) {
        File oSLFile;

        if (blnSuccess) {
            if (intAction == kBKG_STOCKLEVEL_CSV) {
                try {
                    // The path is looked up again rather than passed from BackgroundTaskDoWork, so
                    // GetCSVFile must resolve the same file in both calls.
                    oSLFile = cUser.GetCSVFile(getActivity());

                    // ACTION_SENDTO with a bare mailto URI limits the chooser to mail apps and
                    // leaves the recipient blank.
                    Intent oIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));

                    // The subject and body carry the same text, ending in the user's rep id.
                    oIntent.putExtra(Intent.EXTRA_SUBJECT, "Stock Level Report " + cUser.getRepID(getActivity()));
                    oIntent.putExtra(Intent.EXTRA_TEXT, "Stock Level Report " + cUser.getRepID(getActivity()));

                    // The report goes through the app's FileProvider, which the mail app may read.
                    oIntent.putExtra(Intent.EXTRA_STREAM, cApplicationData.GetUriForFile(getActivity(), oSLFile));
                    oIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivity(Intent.createChooser(oIntent, "Send email..."));
                } catch (Exception ex) {
                    cApplicationData.LogExceptionInGoogleAnalytics(TAG, "BackgroundTaskResult()", getActivity(), ex);
                }
            }
        } else {
            try {
                // A generic ERROR toast appears when the failure left no message. That happens
                // when the exception had no localized message, or when an action code other than
                // the CSV one returned false.
                if (!TextUtils.isEmpty(ErrorMessage))
                    cApplicationData.ShowToast(getActivity(), ErrorMessage);
                else cApplicationData.ShowToast(getActivity(), "ERROR");
            } catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "BackgroundTaskResult()", getActivity(), ex);
            }
        }
    }
    //endregion

    // ---------------------------------------------------------
    // region LoaderManager callback method overrides
    // ---------------------------------------------------------

    public Loader<Cursor> onCreateLoader(int intLoaderID, Bundle oArguments) {
        CursorLoader oCLoader;

        try{
            // No selection and no sort choice here: the trigger-level URI determines which rows
            // come back, ordered by _id.
            oCLoader = new CursorLoader(getActivity(), cStockLevelItem.kCONTENT_URI_TriggerLevel, null, null, null, "_id ASC");

            return oCLoader;
        }catch(Exception ex){
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreateLoader", getActivity(), ex);
        }

        return null;
    }

    public void onLoadFinished(Loader<Cursor> oLoader, Cursor oCursor) {
        try {
            // swapCursor leaves the previous cursor open for the loader to close.
            moStockControlAdapter.swapCursor(oCursor);
        }catch(Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onLoadFinished", getActivity(), ex);
        }
    }

    public void onLoaderReset(Loader<Cursor> oLoader) {
        try {
            // Releases the cursor the loader is about to close, emptying the list.
            moStockControlAdapter.swapCursor(null);
        }catch(Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onLoaderReset", getActivity(), ex);
        }
    }
    //endregion
}
