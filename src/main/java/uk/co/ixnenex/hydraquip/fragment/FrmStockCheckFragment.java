/*
 * Shows every stock level row from the stock level content provider in a list, sorted either by
 * product id or by quantity. onResume and HandleButtonClickEvent both set mintSortOrder and then
 * start or restart the one cursor loader. onCreateLoader reads that field to choose the ORDER BY
 * clause, and onLoadFinished hands the resulting cursor to the adapter. The sort field must be set
 * before the loader is restarted, because the query is built only inside onCreateLoader. The
 * fragment also passes itself to the adapter as its record-updated listener, and both of its
 * callbacks do nothing.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.adapters.cStockCheckCursorAdapter;
import uk.co.ixnenex.hydraquip.database.extended.cStockLevelItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.pStockCheckRecordUpdatedListener;

public class FrmStockCheckFragment
        extends
            aFrmTrackingFragment
        implements
            LoaderManager.LoaderCallbacks<Cursor>,
            pStockCheckRecordUpdatedListener {

    // Constants and Variables
    private static final String TAG = "FrmStockCheckFrgmnt";

    /**
     * Created in onCreateView with no cursor, so the list stays empty until onLoadFinished swaps a
     * cursor in.
     */
    private cStockCheckCursorAdapter moStockCheckAdapter;
    /**
     * Registered on the activity's LoaderManager rather than the fragment's, so a loader with this
     * id can already exist when the fragment resumes.
     */
    private static final int kURL_STOCKCHECK_LOADER = 100;
    private static final int kSORT_STOCK_BY_NAME = 100;
    private static final int kSORT_STOCK_BY_QTY = 110;
    /**
     * Holds one of the two sort constants; any value other than kSORT_STOCK_BY_QTY falls through
     * to the by-id sort in onCreateLoader.
     */
    private int mintSortOrder;

    // Controls
    private ListView oListView;

    // Constructor
    public FrmStockCheckFragment() {
        super();
    }

    // ---------------------------------------------------------
    // region Activity overrides
    // ---------------------------------------------------------

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try{
            View oView;

            oView = inflater.inflate(R.layout.fragment_stockcheck, container, false);

            oListView = (ListView) oView.findViewById(R.id.stockcheck_listview);

            String[] fromColumns = {"_id"}; 		//NOTE: fromColumns needs an entry !!!
            int[] toViews = {R.id.list_stockcheck_product}; 	            //NOTE: toViews needs an entry !!!

            // The adapter starts with a null cursor, and rows arrive later through swapCursor;
            // passing this registers the fragment as the adapter's
            // pStockCheckRecordUpdatedListener.
            moStockCheckAdapter = new cStockCheckCursorAdapter(getActivity(), R.layout.list_stockcheck, null, fromColumns, toViews, 0, this);
            oListView.setAdapter(moStockCheckAdapter);

            oListView.setFastScrollEnabled(true);
            oListView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            return oView;
        }catch(Exception ex){
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onCreate", ex);
        }

        // Reached only if inflation or setup threw; the exception is logged and the base class
        // view is returned instead.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        try{
            super.onResume();

            // Setup defaults ...
            mintSortOrder = kSORT_STOCK_BY_NAME;

            // An existing loader is restarted rather than reused, so onCreateLoader runs again
            // with the by-name sort just set; initLoader on an existing id would keep the old
            // query. As a result, a quantity sort chosen earlier does not survive a pause and
            // resume.
            Loader<Cursor> oLoader = getActivity().getSupportLoaderManager().getLoader(kURL_STOCKCHECK_LOADER);

            if (oLoader==null)
                getActivity().getSupportLoaderManager().initLoader(kURL_STOCKCHECK_LOADER, null, this);
            else getActivity().getSupportLoaderManager().restartLoader(kURL_STOCKCHECK_LOADER, null, this);

        }catch(Exception ex){
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onResume", ex);
        }
    }
    //endregion

    // ---------------------------------------------------------
    // region Menu overrides
    // ---------------------------------------------------------

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    //endregion

    // ---------------------------------------------------------
    // region pStockCheckRecordUpdatedListener interface callback method overrides
    // ---------------------------------------------------------

    public void StockCheckRecordUpdated(int intIndex) {
        // No Implementation !!
    }

    /**
     * Always reports that no row has been updated.
     */
    public boolean IsRecordUpdated(int intIndex) {
        // No Implementation !!

        return false;
    }
    //endregion

    // ---------------------------------------------------------
    // region Button click handling
    // ---------------------------------------------------------

    public void HandleButtonClickEvent(View oView) {
        try{
            // Tapping the stock level column title sorts by quantity, and any other view routed
            // here sorts by id. For example, a tap on stockcheck_level_title leads onCreateLoader
            // to order by SL_ProdQty ASC.
            if (oView.getId() == R.id.stockcheck_level_title)
                mintSortOrder = kSORT_STOCK_BY_QTY;
            else mintSortOrder = kSORT_STOCK_BY_NAME;

            Loader<Cursor> oLoader = getActivity().getSupportLoaderManager().getLoader(kURL_STOCKCHECK_LOADER);

            if (oLoader==null)
                getActivity().getSupportLoaderManager().initLoader(kURL_STOCKCHECK_LOADER, null, this);
            else getActivity().getSupportLoaderManager().restartLoader(kURL_STOCKCHECK_LOADER, null, this);
        }catch(Exception ex){
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "HandleButtonClickEvent", ex);
        }
    }
    //endregion

    // ---------------------------------------------------------
    // region LoaderManager callback method overrides
    // ---------------------------------------------------------

    public Loader<Cursor> onCreateLoader(int intLoaderID, Bundle oArguments) {
        CursorLoader oCLoader;

        try{
            // Both branches select all columns of rows with a non-null _id; only the sort clause
            // differs.
            if(mintSortOrder == kSORT_STOCK_BY_QTY)
                oCLoader = new CursorLoader(getActivity(), cStockLevelItem.kCONTENT_URI, null, "_id IS NOT NULL", null, "SL_ProdQty ASC");
            else oCLoader = new CursorLoader(getActivity(), cStockLevelItem.kCONTENT_URI, null, "_id IS NOT NULL", null, "_id ASC");

            return oCLoader;
        }catch(Exception ex){
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreateLoader", getActivity(), ex);
        }

        // Null is returned only when building the loader threw.
        return null;
    }

    public void onLoadFinished(Loader<Cursor> oLoader, Cursor oCursor) {
        try {
            // swapCursor does not close the previous cursor; the loader owns the cursors it
            // delivers and closes them itself.
            moStockCheckAdapter.swapCursor(oCursor);
        }catch(Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onLoadFinished", getActivity(), ex);
        }
    }

    public void onLoaderReset(Loader<Cursor> oLoader) {
        try {
            // Drops the reference to the cursor the loader is about to close, which leaves the
            // list empty.
            moStockCheckAdapter.swapCursor(null);
        }catch(Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onLoaderReset", getActivity(), ex);
        }
    }
    //endregion
}
