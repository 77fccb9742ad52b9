/*
 * Lists products whose code or description contains the typed text, through a CursorLoader that is
 * restarted on every edit. A picked row leads to one of three outcomes, chosen by intent extras.
 * With the hose register extra, the row is returned at once. Otherwise a quantity dialog follows,
 * and its answer is either returned to the stock order list or saved as a job part. The free-type
 * dialog's answer is also saved as a job part. The picked product is kept in the mstr fields from
 * the click, through the dialog callback, to the save, so these steps must run in that order.
 */
package uk.co.ixnenex.hydraquip;

import android.app.ActionBar;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.Collections;

import uk.co.ixnenex.hydraquip.adapters.cProductSearchCursorAdapter;
import uk.co.ixnenex.hydraquip.database.cDatabaseManager;
import uk.co.ixnenex.hydraquip.database.cStockLevel_Table;
import uk.co.ixnenex.hydraquip.database.extended.cJobProductItem;
import uk.co.ixnenex.hydraquip.database.extended.cStockLevelItem;
import uk.co.ixnenex.hydraquip.fragment.cFreeTypePartDialogFragment;
import uk.co.ixnenex.hydraquip.fragment.cQuantityDialogFragment;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;

/**
 * Finds a product in the downloaded products by code or description. Started plain (from the
 * basket), a picked product and its quantity are added to the current job's parts; with
 * "FreeTypePart" (a scanned code that matches no product) the code is offered as a free-typed
 * part. With "StockOrderList" the pick returns "ProdID" and "ProductQuantity", with
 * "HoseRegister" "ProdID" and "ProductDescription".
 */
public class FrmProductSearchActivity extends aFrmTrackingActivity
        implements LoaderManager.LoaderCallbacks<Cursor>,
        cQuantityDialogFragment.iQuantityDialogListener,
        cFreeTypePartDialogFragment.iFreeTypePartDialogListener {

    private static final String TAG = "FrmProductSearchActivity";

    /**
     * The free-type extra carries the unmatched code as a string; the stock order and hose
     * register extras are booleans read with a default of false.
     */
    private static final String kIntent_FreeTypePart = "FreeTypePart";
    private static final String kIntent_StockOrderList = "StockOrderList";
    private static final String kIntent_HoseRegister = "HoseRegister";

    /**
     * The loader id; initLoader and restartLoader must use the same id so that a restart replaces
     * the running query.
     */
    private static final int kURL_PRODUCT_LOADER = 100;
    /**
     * The item click reads the ID, description, sales units and pack size columns by name with
     * getColumnIndexOrThrow, so dropping any of them from here makes the click throw.
     */
    private static final String[] kPRODUCT_PROJECTION = new String[]{cStockLevel_Table.kNAME_OF_COL_ProductID,
            cStockLevel_Table.kNAME_OF_COL_ProdDesc, cStockLevel_Table.kNAME_OF_COL_ProdQty,
            cStockLevel_Table.kNAME_OF_COL_SalesUnits, cStockLevel_Table.kNAME_OF_COL_PackSize};
    /**
     * The only background action this activity starts, so BackgroundTaskDoWork and
     * BackgroundTaskResult ignore intAction.
     */
    private static final int kBKG_ACTION_ADD = 10;
    /**
     * Fragment tags for the two dialogs; both happen to equal extra or result key strings used
     * elsewhere, but they only name the dialogs here.
     */
    private static final String kDIALOG_QUANTITY = "ProductQuantity";
    private static final String kDIALOG_FREETYPE = "FreeTypePart";

    private cProductSearchCursorAdapter moAdapter;
    /**
     * Starts empty, so the first query matches with "%%"; it is updated before each loader
     * restart.
     */
    private String mstrSearch = "";
    /**
     * Picked product state, set by the list click or the free-type dialog, and read by
     * BackgroundTaskDoWork.
     */
    private String mstrProdID;
    private String mstrProdDesc;
    private String mstrProdQty;
    private String mstrSalesUnits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_product_search);
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

            // The adapter starts with no cursor and is filled by onLoadFinished; only the product
            // ID column is bound directly, to list_prdsrch_product.
            moAdapter = new cProductSearchCursorAdapter(this, R.layout.list_productsearch, null,
                    new String[]{cStockLevel_Table.kNAME_OF_COL_ProductID}, new int[]{R.id.list_prdsrch_product}, 0);
            ListView lstProducts = findViewById(R.id.prdsrch_listview);
            lstProducts.setAdapter(moAdapter);
            lstProducts.setOnItemClickListener(lstProducts_ItemClick);

            ((EditText) findViewById(R.id.prdsrch_txtsearch)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The text is trimmed before it is stored, and it must be stored before
                    // restartLoader, because onCreateLoader builds its query from mstrSearch.
                    mstrSearch = s.toString().trim();
                    LoaderManager.getInstance(FrmProductSearchActivity.this).restartLoader(kURL_PRODUCT_LOADER, null, FrmProductSearchActivity.this);
                }
            });
            // initLoader reuses an existing loader with this id after a configuration change
            // instead of querying again.
            LoaderManager.getInstance(this).initLoader(kURL_PRODUCT_LOADER, null, this);

            // The check on savedInstanceState stops a second free-type dialog on recreation,
            // because the fragment manager restores the one already showing.
            if (savedInstanceState == null && getIntent().hasExtra(kIntent_FreeTypePart)) {
                cFreeTypePartDialogFragment.newInstance(getIntent().getStringExtra(kIntent_FreeTypePart))
                        .show(getSupportFragmentManager(), kDIALOG_FREETYPE);
            }
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreate", this, ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem oItem) {
        // The up arrow closes without setting a result, so the caller receives RESULT_CANCELED.
        if (oItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(oItem);
    }

    private final AdapterView.OnItemClickListener lstProducts_ItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> oParent, View oView, int intPosition, long lngId) {
            try {
                // The CursorAdapter returns its cursor moved to the tapped row, so the reads below
                // take that row's values.
                Cursor oCursor = (Cursor) moAdapter.getItem(intPosition);
                mstrProdID = oCursor.getString(oCursor.getColumnIndexOrThrow(cStockLevel_Table.kNAME_OF_COL_ProductID));
                mstrProdDesc = oCursor.getString(oCursor.getColumnIndexOrThrow(cStockLevel_Table.kNAME_OF_COL_ProdDesc));
                mstrSalesUnits = oCursor.getString(oCursor.getColumnIndexOrThrow(cStockLevel_Table.kNAME_OF_COL_SalesUnits));

                // The hose register takes the product itself, with no quantity.
                if (getIntent().getBooleanExtra(kIntent_HoseRegister, false)) {
                    Intent oResult = new Intent();
                    oResult.putExtra("ProdID", mstrProdID);
                    oResult.putExtra("ProductDescription", mstrProdDesc);
                    setResult(RESULT_OK, oResult);
                    finish();
                    return;
                }

                // Every other mode asks for a quantity first; the answer is handled by
                // OnDialogDismiss, which reads the mstr fields set above.
                cQuantityDialogFragment oDialog = new cQuantityDialogFragment();
                Bundle oArgs = new Bundle();
                // The dialog title is the product code, and the pack size goes to the dialog
                // straight from the row, without being kept in a field.
                oArgs.putString(cQuantityDialogFragment.kDialog_Title, mstrProdID);
                oArgs.putString(cQuantityDialogFragment.kDialog_PackSize,
                        oCursor.getString(oCursor.getColumnIndexOrThrow(cStockLevel_Table.kNAME_OF_COL_PackSize)));
                oDialog.setArguments(oArgs);
                oDialog.show(getSupportFragmentManager(), kDIALOG_QUANTITY);
            } catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "lstProducts_ItemClick", FrmProductSearchActivity.this, ex);
            }
        }
    };

    /** The quantity of the picked product; an empty quantity adds nothing. */
    @Override
    public void OnDialogDismiss(boolean blnConfirmed, String strQuantity, String strDescription) {
        // A cancelled dialog or an empty quantity leaves the screen open, so another product can
        // be picked.
        if (!blnConfirmed || TextUtils.isEmpty(strQuantity)) {
            return;
        }
        // For the stock order list, nothing is saved here: the quantity is returned as the typed
        // text, and any description from the dialog is ignored.
        if (getIntent().getBooleanExtra(kIntent_StockOrderList, false)) {
            Intent oResult = new Intent();
            oResult.putExtra("ProdID", mstrProdID);
            oResult.putExtra("ProductQuantity", strQuantity);
            setResult(RESULT_OK, oResult);
            finish();
            return;
        }
        // A description typed in the dialog replaces the product's own only when it is not empty.
        if (!TextUtils.isEmpty(strDescription)) {
            mstrProdDesc = strDescription;
        }
        mstrProdQty = strQuantity;
        StartBackgroundTask(kBKG_ACTION_ADD);
    }

    /** A free-typed part: the typed code, with itself as the description. */
    @Override
    public void OnFreeTypePartDialogDismiss(boolean blnResult, String strProdId, String strQuantity) {
        if (!blnResult) {
            return;
        }
        // A free-typed part has no product row, so the code is also used as the description and
        // sales units are cleared. Otherwise a value left over from an earlier list click would be
        // saved with it.
        mstrProdID = strProdId;
        mstrProdDesc = strProdId;
        mstrProdQty = strQuantity;
        mstrSalesUnits = null;
        StartBackgroundTask(kBKG_ACTION_ADD);
    }

    @Override
    protected void ShowActivityIndicatorAndLockUI(int intAction, boolean blnLock) {
        LinearLayout oActivityIndicator = findViewById(R.id.activity_indicator);
        oActivityIndicator.setVisibility(blnLock ? View.VISIBLE : View.GONE);
    }

    /** Adds the picked product to the current job's parts, as the basket adds a scanned one. */
    @Override
    protected boolean BackgroundTaskDoWork(int intAction) {
        try {
            // Builds the part for the current job. Its key comes from GetNextPrimaryKey before the
            // transaction opens.
            cApplicationData oApp = cApplicationData.sharedApplicationData(this);
            cJobProductItem oJobPart = new cJobProductItem();
            oJobPart.JobNumber = oApp.getCurrentJob().Number;
            oJobPart.Number = oJobPart.GetNextPrimaryKey(getContentResolver());
            oJobPart.ProductID = mstrProdID;
            oJobPart.ProdDesc = mstrProdDesc;
            oJobPart.SalesUnits = mstrSalesUnits;
            // The quantity text is parsed here; for example "2.5" gives 2.5. Text that is not a
            // number throws, is logged by the catch below, and returns false, which shows the
            // error toast.
            oJobPart.ProdQty = Double.parseDouble(mstrProdQty);

            SQLiteDatabase oDatabase = cDatabaseManager.getInstance(this).openDatabase();
            // When SaveToDatabase returns false, the finally block ends the transaction without
            // setTransactionSuccessful, so the insert is rolled back.
            oDatabase.beginTransaction();
            try {
                if (!oJobPart.SaveToDatabase(oDatabase)) {
                    return false;
                }
                oDatabase.setTransactionSuccessful();
            } finally {
                oDatabase.endTransaction();
            }
            // The in-memory job details are changed only after the commit, so they never list a
            // part that was rolled back. The list is then re-sorted in cJobProductItem's natural
            // order.
            oApp.getCurrentJobDetails().Products.add(oJobPart);
            Collections.sort(oApp.getCurrentJobDetails().Products);
            // IsPartsAdded is recomputed from the stored parts of this job number, not simply set
            // to true.
            oApp.getCurrentJobDetails().IsPartsAdded = cJobProductItem.CheckIfPartsAdded(oJobPart.JobNumber, getContentResolver());
            return true;
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "BackgroundTaskDoWork", ex);
            return false;
        }
    }

    @Override
    protected void BackgroundTaskResult(int intAction, boolean blnSuccess) {
        // Success finishes with RESULT_OK and no extras; the part itself is already in the
        // database and in the current job details.
        if (blnSuccess) {
            setResult(RESULT_OK);
            finish();
        } else {
            // On failure the screen stays open with the picked product still held, so a retry uses
            // the same values.
            cApplicationData.ShowToast(this, "ERROR");
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int intId, Bundle oArgs) {
        // For example, typing " 12A " is stored as "12A" and becomes "%12A%", which matches any
        // code or description containing 12A. The same pattern is bound to both placeholders, and
        // the results are ordered by product ID.
        String strLike = "%" + mstrSearch + "%";
        return new CursorLoader(this, cStockLevelItem.kCONTENT_URI, kPRODUCT_PROJECTION,
                cStockLevel_Table.kNAME_OF_COL_ProductID + " LIKE ? OR " + cStockLevel_Table.kNAME_OF_COL_ProdDesc + " LIKE ?",
                new String[]{strLike, strLike}, cStockLevel_Table.kNAME_OF_COL_ProductID);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> oLoader, Cursor oData) {
        // swapCursor hands back the old cursor without closing it; the loader owns its cursors and
        // closes them itself.
        moAdapter.swapCursor(oData);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> oLoader) {
        // Drops the adapter's cursor before the loader closes it, so the list never reads a closed
        // cursor.
        moAdapter.swapCursor(null);
    }
}
