/*
 * Shows the user's orders in one list split into an ORDERS section (status ACTIVE,
 * PENDING_APPROVAL or PART_RECEIVED) and an ORDER HISTORY section (every other status), each
 * filled by its own cursor loader. The history loader is started from onLoadFinished of the active
 * loader, so the two queries always run in that order. Tapping a row or a row's action button
 * stores the order number in mstrOrderNumber and starts a background task through the base class.
 * BackgroundTaskDoWork reloads that order with its products into the shared cApplicationData
 * current order and, for the action button on a pending-approval order, queues a cancel request
 * and marks the order cancelled. BackgroundTaskResult then opens the next screen, requeries the
 * list or shows a toast built from ErrorMessage.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.text.ParseException;
import java.util.Date;

import uk.co.ixnenex.hydraquip.FrmOrderDetailsActivity;
import uk.co.ixnenex.hydraquip.FrmOrderPartReceivedActivity;
import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.adapters.SeparatedListAdapter;
import uk.co.ixnenex.hydraquip.adapters.cOrdersCursorAdapter;
import uk.co.ixnenex.hydraquip.database.extended.cCacheActionItem;
import uk.co.ixnenex.hydraquip.database.extended.cOrderItem;
import uk.co.ixnenex.hydraquip.database.extended.cOrderProductItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eCachedActionTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eCachedResourceTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eDeliveryTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eOrderStatusTypeEnumerator;
import uk.co.ixnenex.hydraquip.webservice.cCancelInventoryOrder;
import uk.co.ixnenex.hydraquip.webservice.cServerTime;

/**
 * Acts as the loader callback for both order queries, telling them apart by loader id in every
 * callback.
 */
public class FrmOrdersFragment extends aFrmTrackingFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "FrmOrdersFragment";
    private ListView lstOrderItems;
    /**
     * Both adapters use the same row layout and column mapping; one backs the ORDERS section and
     * one the ORDER HISTORY section.
     */
    private cOrdersCursorAdapter moOrderCursorAdapter, moHistoryCursorAdapter;
    /**
     * Holds the two cursor adapters as titled sections and is the only adapter set on the
     * ListView.
     */
    private SeparatedListAdapter moSeparatedListAdapter;

    /**
     * Loader ids, a separate id space from the background action ids below even though both start
     * at 100.
     */
    private static final int kURL_ORDER_ACTIVE_LOADER = 100, kURL_ORDER_HISTORY_LOADER = 110;
    private static final String kSECTION_TITLE_ORDERS = "ORDERS", kSECTION_TITLE_HISTORY = "ORDER HISTORY";
    /**
     * Order number picked by the last row tap or action-button tap; BackgroundTaskDoWork reads it,
     * so it must be set before StartBackgroundTask is called.
     */
    private String mstrOrderNumber;
    /**
     * Set by BackgroundTaskDoWork when the work fails and shown as a toast by
     * BackgroundTaskResult.
     */
    private String ErrorMessage;
    /**
     * LOAD opens the order details screen; ACTION runs the status-dependent step for the action
     * button.
     */
    private static final int kBKG_ACTION_ORDER_LOAD = 100, kBKG_ACTION_ORDER_ACTION = 110;

    public FrmOrdersFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater oInflator, ViewGroup oContainer, Bundle oSavedInstanceState) {
        try {
            View oFragmentView = oInflator.inflate(R.layout.fragment_orders, oContainer, false);
            lstOrderItems = (ListView) oFragmentView.findViewById(R.id.orders_listview);
            // Maps the OR_CreatedDate column onto the row's name view for both adapters.
            String[] oValuesArray = new String[]{"OR_CreatedDate"};
            int[] oViewsArray = new int[]{R.id.list_orderitem_name};
            // Adapters start with a null cursor; they get data, and the list gets sections, only
            // when the loaders deliver in onLoadFinished.
            moOrderCursorAdapter = new cOrdersCursorAdapter(getActivity(), R.layout.list_orderitem_detail, null, oValuesArray, oViewsArray, 0);
            moHistoryCursorAdapter = new cOrdersCursorAdapter(getActivity(), R.layout.list_orderitem_detail, null, oValuesArray, oViewsArray, 0);
            moSeparatedListAdapter = new SeparatedListAdapter(getActivity(), R.layout.separatedlist_header, R.layout.list_orderitem_detail);
            lstOrderItems.setAdapter(moSeparatedListAdapter);
            lstOrderItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> oAdapterView, View oItemView, int iItemPosition, long iItemID) {
                    try {
                        // The separated adapter's item at a row position is expected to be the
                        // section's Cursor, moved to that row, whose _id column holds the order
                        // number.
                        Cursor cur = (Cursor) oAdapterView.getItemAtPosition(iItemPosition);
                        if (cur != null && cur.getCount() > 0) {
                            mstrOrderNumber = cur.getString(cur.getColumnIndex("_id"));
                            if (!TextUtils.isEmpty(mstrOrderNumber)) {
                                // On success BackgroundTaskResult opens the order details screen
                                // for this order.
                                StartBackgroundTask(kBKG_ACTION_ORDER_LOAD);

                            }
                        }
                    } catch (Exception e) {
                        cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "lstOrderItems.OnItemClickListener", e);
                    }
                }
            });

            return oFragmentView;
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onCreateView", e);
        }
        // Reached only when inflating or wiring the list throws, so the fragment falls back to the
        // base class view.
        return super.onCreateView(oInflator, oContainer, oSavedInstanceState);
    }

    /**
     * Writes three sample orders with numbers 110, 120 and 130, each with its own products. Each
     * order and all products already stored under its number are deleted first, so a repeat run
     * starts from an empty slate for those numbers.
     */
    private void mInsertTestRecords() throws ParseException {
        // Insert test records
        ContentResolver cr = getActivity().getContentResolver();

        cOrderItem o100 = new cOrderItem();
        o100.Number = "110";
        o100.DeleteFromDatabase(cr);
        o100.CreatedDate = cServerTime.dateToString_ISO_Z(new Date());
        o100.DeliveryType = eDeliveryTypeEnumerator.HOME.getEnumID();
        o100.Status = eOrderStatusTypeEnumerator.ACTIVE.getEnumID();
        for (cOrderProductItem i : cOrderProductItem.LoadAllForOrderNumber(o100.Number, cr))
            i.DeleteFromDatabase(cr);

        cOrderProductItem p100 = new cOrderProductItem();
        p100.OrderNumber = o100.Number;
        // The product key is obtained from the content resolver before the row is saved.
        p100.Number = p100.GetPKForOrderProduct(cr);
        p100.ProductID = "Prod100";
        p100.ProdQty = 4;
        p100.ProdDesc = "Prod100 Dec";
        p100.SalesUnits = "m";
        p100.SaveToDatabase(cr);
        // The product is also kept in the order's in-memory Products list after being saved on its
        // own.
        o100.Products.add(p100);

        cOrderProductItem p110 = new cOrderProductItem();
        p110.OrderNumber = o100.Number;
        p110.Number = p110.GetPKForOrderProduct(cr);
        p110.ProductID = "Prod110";
        p110.ProdQty = 7;
        p110.ProdDesc = "Prod110 Dec";
        p110.SalesUnits = "l";
        p110.SaveToDatabase(cr);
        o100.Products.add(p110);


        o100.SaveToDatabase(cr);

        cOrderItem o200 = new cOrderItem();
        o200.Number = "120";
        o200.DeleteFromDatabase(cr);
        o200.CreatedDate = cServerTime.dateToString_ISO_Z(new Date());
        o200.DeliveryType = eDeliveryTypeEnumerator.HOME.getEnumID();
        // Part-received sample: received quantities 4 of 10, 2 of 20 and 0 of 8, so each product
        // is still short.
        o200.Status = eOrderStatusTypeEnumerator.PART_RECEIVED.getEnumID();
        for (cOrderProductItem i : cOrderProductItem.LoadAllForOrderNumber(o200.Number, cr))
            i.DeleteFromDatabase(cr);

        p100 = new cOrderProductItem();
        p100.OrderNumber = o200.Number;
        p100.Number = p100.GetPKForOrderProduct(cr);
        p100.ProductID = "Prod100";
        p100.ProdQty = 10;
        p100.ProdDesc = "Prod100 Dec";
        p100.ReceivedQty = 4;
        p100.SalesUnits = "lit";
        p100.SaveToDatabase(cr);
        o200.Products.add(p100);

        p110 = new cOrderProductItem();
        p110.OrderNumber = o200.Number;
        p110.Number = p110.GetPKForOrderProduct(cr);
        p110.ProductID = "Prod110";
        p110.ProdQty = 20;
        p110.ProdDesc = "Prod110 Dec";
        p110.ReceivedQty = 2;
        p110.SalesUnits = "m";
        p110.SaveToDatabase(cr);
        o200.Products.add(p110);

        cOrderProductItem p140 = new cOrderProductItem();
        p140.OrderNumber = o200.Number;
        p140.Number = p140.GetPKForOrderProduct(cr);
        p140.ProductID = "Prod140";
        p140.ProdQty = 8;
        p140.ProdDesc = "Prod140 Dec";
        p140.ReceivedQty = 0;
        p140.SalesUnits = "m";
        p140.SaveToDatabase(cr);
        o200.Products.add(p140);


        o200.SaveToDatabase(cr);

        cOrderItem o300 = new cOrderItem();
        o300.Number = "130";
        o300.DeleteFromDatabase(cr);
        o300.CreatedDate = cServerTime.dateToString_ISO_Z(new Date());
        o300.DeliveryType = eDeliveryTypeEnumerator.SUPPLIER.getEnumID();
        // Pending-approval sample, the one status whose action button cancels the order in
        // BackgroundTaskDoWork.
        o300.Status = eOrderStatusTypeEnumerator.PENDING_APPROVAL.getEnumID();
        for (cOrderProductItem i : cOrderProductItem.LoadAllForOrderNumber(o300.Number, cr))
            i.DeleteFromDatabase(cr);

        p100 = new cOrderProductItem();
        p100.OrderNumber = o300.Number;
        p100.Number = p100.GetPKForOrderProduct(cr);
        p100.ProductID = "Prod100";
        p100.ProdQty = 10;
        p100.ProdDesc = "Prod100 Dec";
        p100.SalesUnits = "lit";
        p100.SaveToDatabase(cr);
        o300.Products.add(p100);

        p110 = new cOrderProductItem();
        p110.OrderNumber = o300.Number;
        p110.Number = p110.GetPKForOrderProduct(cr);
        p110.ProductID = "Prod110";
        p110.ProdQty = 20;
        p110.ProdDesc = "Prod110 Dec";
        p110.SalesUnits = "m";
        p110.SaveToDatabase(cr);
        o300.Products.add(p110);

        o300.SaveToDatabase(cr);
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // initLoader is used the first time; after that restartLoader forces a fresh query, so
            // coming back to the fragment requeries the active orders, and its onLoadFinished then
            // requeries history.
            if (getActivity().getSupportLoaderManager().getLoader(kURL_ORDER_ACTIVE_LOADER) == null) {
                getActivity().getSupportLoaderManager().initLoader(kURL_ORDER_ACTIVE_LOADER, null, this);
            } else {
                getActivity().getSupportLoaderManager().restartLoader(kURL_ORDER_ACTIVE_LOADER, null, this);
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onResume", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Both results are only logged; nothing else changes here.
            if (resultCode == Activity.RESULT_OK) {
                Log_Debug(TAG, "resultCode == Activity.RESULT_OK");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log_Debug(TAG, "resultCode == Activity.RESULT_CANCELED");
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onActivityResult", e);
        }
    }

    @Override
    public void HandleButtonClickEvent(View oView) {
        try {
            Log.d(TAG, "Order status update action clicked");
            // Only the row action button is handled; its tag carries the order number, and a null
            // tag throws and is logged below.
            if (oView.getId() == R.id.list_orderitem_btnaction) {
                Button b = (Button) oView;
                String po = b.getTag().toString();
                mstrOrderNumber = po;
                if (!TextUtils.isEmpty(po)) {
                    // Display order parts received screen - can only download complete order details before cancelling
                    StartBackgroundTask(kBKG_ACTION_ORDER_ACTION);
                }
            } else {
                Log.d(TAG, "unknown button click");
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "HandleButtonClickEvent", e);
        }
    }

    @Override
    protected void ShowActivityIndicatorAndLockUI(int iBackgroundActionID, boolean blnShowActivityIndicator) {
        try {
            // The indicator is looked up in the hosting activity's layout, not the fragment view,
            // and is shown the same way for both background actions; if the activity has no such
            // view, the exception is caught and logged.
            LinearLayout activityIndicatorContainer = (LinearLayout) getActivity().findViewById(R.id.activity_indicator);
            if (blnShowActivityIndicator) {
                activityIndicatorContainer.setVisibility(View.VISIBLE);
            } else {
                activityIndicatorContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "ShowActivityIndicatorAndLockUI()", getActivity(), e);
        }
    }

    @Override
    protected boolean BackgroundTaskDoWork(int iBackgroundActionID) {
        try {
            // Both actions begin the same way, so the screen opened afterwards finds a fresh copy
            // of the order in cApplicationData.
            cApplicationData oAppData = cApplicationData.sharedApplicationData(getActivity());
            // Reload the core data objects to ensure that we have the most up to date data
            cOrderItem _order = new cOrderItem();
            _order.LoadFromDatabase(mstrOrderNumber, getActivity().getContentResolver());
            // Load the ordered products for this order
            _order.LoadProducts(getActivity().getContentResolver());
            oAppData.setCurrentOrder(_order);
            switch (iBackgroundActionID) {
                case kBKG_ACTION_ORDER_LOAD:
                    return true;
                case kBKG_ACTION_ORDER_ACTION:
                    // Only a PENDING_APPROVAL order is changed here; for any other status the step
                    // succeeds untouched and BackgroundTaskResult chooses the screen.
                    eOrderStatusTypeEnumerator _status = eOrderStatusTypeEnumerator.getByEnumID(_order.Status);
                    if (_status == eOrderStatusTypeEnumerator.PENDING_APPROVAL) {
                        // Cancel order
                        // Queue a cancel action in the cache for later submission to the server
                        cCancelInventoryOrder _server_cancel_inventory_order_item = new cCancelInventoryOrder();
                        // The cancel body is built from the signed-in rep id and the order number
                        // and kept in the cache for later posting.
                        String _cancel_order_payload = _server_cancel_inventory_order_item.GeneratePostBody(cUser.getRepID(getActivity()), _order.Number, getActivity());
                        cCacheActionItem _cache_action = new cCacheActionItem();
                        _cache_action.ActionID = _order.Number;
                        _cache_action.ActionType = eCachedActionTypeEnumerator.CANCELORDER.getEnumID();
                        _cache_action.ResourceType = eCachedResourceTypeEnumerator.ORDER.getEnumID();
                        _cache_action.PostData = _cancel_order_payload;
                        // The cache row is keyed by the next free cache-action key, while ActionID
                        // carries the order number.
                        _cache_action.Number = cCacheActionItem.GetNextCacheActionPK(getActivity().getContentResolver());
                        // The order is marked CANCELLED only after the cache row is saved, so a
                        // failed save leaves the order's status unchanged and returns false with a
                        // message.
                        if (_cache_action.SaveToDatabase(getActivity().getContentResolver())) {
                            // Modify order status to CANCELLED
                            _order.Status = eOrderStatusTypeEnumerator.CANCELLED.getEnumID();
                            _order.SaveToDatabase(getActivity().getContentResolver());
                            // The stored current order now carries CANCELLED, which is the status
                            // BackgroundTaskResult switches on.
                            oAppData.setCurrentOrder(_order);
                        } else {
                            ErrorMessage = "Unable to cancel order";
                            return false;
                        }
                    }
                    return true;
                // An unknown action id leaves the switch and returns false, which gives the error
                // toast.
                default:
                    break;
            }
        } catch (Exception ex) {
            // getLocalizedMessage may be null; the toast then falls back to the generic ERROR
            // text.
            ErrorMessage = ex.getLocalizedMessage();
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "BackgroundTaskDoWork()", getActivity(), ex);
        }
        return false;
    }

    @Override
    protected void BackgroundTaskResult(int iBackgroundActionID, boolean blnResult) {
        // The success branch picks the next step by action id; the failure branch shows only a
        // toast.
        if (blnResult) {
            switch (iBackgroundActionID) {
                case kBKG_ACTION_ORDER_LOAD:
                    try {
                        // Jump to the order details screen
                        Intent _part_ordered = new Intent(getActivity(), FrmOrderDetailsActivity.class);
                        // Request code 120 here and 110 below; onActivityResult logs every result
                        // regardless of code.
                        getActivity().startActivityForResult(_part_ordered, 120);
                    } catch (Exception eLoad) {
                        cApplicationData.LogExceptionInGoogleAnalytics(TAG, "BackgroundTaskResult()", getActivity(), eLoad);
                    }
                    break;
                case kBKG_ACTION_ORDER_ACTION:
                    try {
                        // The status comes from the current order set by BackgroundTaskDoWork, not
                        // from the list row.
                        eOrderStatusTypeEnumerator _status = eOrderStatusTypeEnumerator.getByEnumID(cApplicationData.sharedApplicationData(getActivity()).getCurrentOrder().Status);
                        switch (_status) {
                            // Open and part-received orders both open the part-received screen.
                            case ACTIVE:
                            case PART_RECEIVED:
                                Intent _part_ordered = new Intent(getActivity(), FrmOrderPartReceivedActivity.class);
                                getActivity().startActivityForResult(_part_ordered, 110);
                                break;
                            // Cancelled, complete, processing and unknown orders need no
                            // follow-up, so the tap does nothing more.
                            case CANCELLED:
                                break;
                            case COMPLETE:
                                break;
                            // Requeries the active orders with the same init-or-restart choice as
                            // onResume.
                            case PENDING_APPROVAL:
                                // Refresh UI order list
                                if (getActivity().getSupportLoaderManager().getLoader(kURL_ORDER_ACTIVE_LOADER) == null) {
                                    getActivity().getSupportLoaderManager().initLoader(kURL_ORDER_ACTIVE_LOADER, null, this);
                                } else {
                                    getActivity().getSupportLoaderManager().restartLoader(kURL_ORDER_ACTIVE_LOADER, null, this);
                                }
                                break;
                            case PROCESSING:
                                break;
                            case UNKNOWN:
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        cApplicationData.LogExceptionInGoogleAnalytics(TAG, "BackgroundTaskResult()", getActivity(), e);
                    }
                    break;
                default:
                    break;
            }

        } else {
            try {
                // Error message
                if (!TextUtils.isEmpty(ErrorMessage)) {
                    cApplicationData.ShowToast(getActivity(), ErrorMessage);
                } else {
                    cApplicationData.ShowToast(getActivity(), "ERROR");
                }
            } catch (Exception e) {
                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "BackgroundTaskResult()", getActivity(), e);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int nLoaderID, Bundle oBundle) {
        try {
            // Both loaders pass the same three statuses; ORDERS uses IN and history uses NOT IN,
            // so an order with a non-null status lands in exactly one section. Example: a
            // CANCELLED order fails the IN test and shows under ORDER HISTORY.
            switch (nLoaderID) {
                case kURL_ORDER_ACTIVE_LOADER:
                    // URL to access a content provider
                    String[] oOrderActiveSelectionArgs = {eOrderStatusTypeEnumerator.ACTIVE.getEnumID(), eOrderStatusTypeEnumerator.PENDING_APPROVAL.getEnumID(), eOrderStatusTypeEnumerator.PART_RECEIVED.getEnumID()};
                    // A null projection returns all columns and a null sort order leaves rows in
                    // the provider's default order.
                    return new CursorLoader(getActivity(), cOrderItem.kCONTENT_URI, null, "OR_Status IN (?,?,?)", oOrderActiveSelectionArgs, null);
                case kURL_ORDER_HISTORY_LOADER:
                    // URL to access a content provider
                    String[] oOrderHistorySelectionArgs = {eOrderStatusTypeEnumerator.ACTIVE.getEnumID(), eOrderStatusTypeEnumerator.PENDING_APPROVAL.getEnumID(), eOrderStatusTypeEnumerator.PART_RECEIVED.getEnumID()};
                    return new CursorLoader(getActivity(), cOrderItem.kCONTENT_URI, null, "OR_Status NOT IN (?,?,?)", oOrderHistorySelectionArgs, null);
                default:
                    // An unknown id, or an exception while building the loader, returns null.
                    return null;
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreateLoader", getActivity(), e);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> oLoader, Cursor oData) {
        try {
            // Get the Id of the Loader. We want to know which one of them called the finished method
            int iLoaderId = oLoader.getId();
            switch (iLoaderId) {
                case kURL_ORDER_ACTIVE_LOADER:
                    // The section is added on every delivery of the active query, always before
                    // the history loader is started.
                    moOrderCursorAdapter.swapCursor(oData);
                    moSeparatedListAdapter.addSection(kSECTION_TITLE_ORDERS, moOrderCursorAdapter);
                    // Now load the completed orders cursor
                    if (getActivity().getSupportLoaderManager().getLoader(kURL_ORDER_HISTORY_LOADER) == null) {
                        getActivity().getSupportLoaderManager().initLoader(kURL_ORDER_HISTORY_LOADER, null, this);
                    } else {
                        getActivity().getSupportLoaderManager().restartLoader(kURL_ORDER_HISTORY_LOADER, null, this);
                    }
                    break;
                case kURL_ORDER_HISTORY_LOADER:
                    moHistoryCursorAdapter.swapCursor(oData);
                    // The history section is added only after history data arrives, which follows
                    // an active load.
                    moSeparatedListAdapter.addSection(kSECTION_TITLE_HISTORY, moHistoryCursorAdapter);
                    break;
                default:
                    break;
            }
            // Runs after either loader so the combined list redraws with both sections' current
            // rows.
            moSeparatedListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onLoadFinished", getActivity(), e);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> oLoader) {
        try {
            // Get the Id of the Loader. We want to know which one of them called the reset method.
            int iLoaderId = oLoader.getId();
            switch (iLoaderId) {
                case kURL_ORDER_ACTIVE_LOADER:
                    // Clearing the cursor first keeps the adapter from holding a cursor the loader
                    // is about to release.
                    moOrderCursorAdapter.swapCursor(null);
                    moSeparatedListAdapter.resetSection(kSECTION_TITLE_ORDERS, moOrderCursorAdapter);
                    break;
                case kURL_ORDER_HISTORY_LOADER:
                    moHistoryCursorAdapter.swapCursor(null);
                    moSeparatedListAdapter.resetSection(kSECTION_TITLE_HISTORY, moHistoryCursorAdapter);
                    break;
                default:
                    break;
            }
            // Redraws the list after a section is reset.
            moSeparatedListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreateLoader", getActivity(), e);
        }
    }
}
