/*
 * Checks the parts orders screen against two orders written straight into the app's database: 7001
 * with status P and 7002 with status A. The single test opens order 7002's details and books its
 * part in through the received screen. It then checks the ATFOIL stock and status R, cancels 7001
 * on the device, and confirms that the server sees the cancel only after a sync from the home
 * screen. mRowOf and mAction find an order's row and its action button through the adapter, so no
 * list layout is needed.
 */
package uk.co.ixnenex.hydraquip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.cAppStartHost;
import stubs.cStubServer;
import uk.co.ixnenex.hydraquip.database.extended.cOrderItem;
import uk.co.ixnenex.hydraquip.database.extended.cOrderProductItem;
import uk.co.ixnenex.hydraquip.database.extended.cStockLevelItem;
import uk.co.ixnenex.hydraquip.webservice.cServerTime;

/**
 * REP01's parts orders from the drawer: an order's details, its parts booked in as received
 * (the van's stock goes up), and an order pending approval cancelled on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmOrdersFragmentTest
{
    /**
     * Created inside the test itself; tearDown relies on the test having started both the server
     * and the host.
     */
    private cStubServer moServer;
    private cAppStartHost moHost;

    @After
    public void tearDown()
    {
        moHost.Close();
        moServer.stop();
    }

    @Test
    public void ordersShowBookInAndCancel() throws Exception
    {
        moServer = new cStubServer();
        moServer.start();
        Application oApp = RuntimeEnvironment.getApplication();
        moHost = FrmJobDetailsActivityTest.LaunchLoggedIn(oApp);
        // the device's orders: the stand-in's 7001, pending approval, and 7002 on its way
        mStoreOrder(oApp.getContentResolver(), "7001", "P", "HOSE-R2-06", 20);
        mStoreOrder(oApp.getContentResolver(), "7002", "A", "ATFOIL", 10);
        FrmMainActivity oMain = (FrmMainActivity) moHost.Top();
        // The orders are saved before the drawer opens the orders screen, so its first load
        // includes them.
        FrmHoseRegistryActivityTest.ClickRow(oMain.findViewById(R.id.main_drawer_list), oApp.getString(R.string.frmmain_drawer_parts_orders));
        ListView lstOrders = oMain.findViewById(R.id.orders_listview);
        // Waits for four adapter rows; mRowOf compares only rows whose items are Cursors.
        cAppStartHost.WaitFor(() -> lstOrders.getAdapter().getCount() == 4);

        lstOrders.performItemClick(null, mRowOf(lstOrders, "7002"), 0);
        cAppStartHost.WaitFor(() -> shadowOf(oMain).peekNextStartedActivity() != null);
        FrmOrderDetailsActivity oDetails = (FrmOrderDetailsActivity) moHost.FollowResults();
        ListView lstDetails = oDetails.findViewById(R.id.orderdetails_listview);
        // The details list has four rows; the last one shows 10.0 pending, the quantity stored for
        // 7002.
        assertEquals(4, lstDetails.getAdapter().getCount());
        TextView txtPending = lstDetails.getAdapter().getView(3, null, lstDetails).findViewById(R.id.list_orderdetails_pending);
        assertEquals("10.0", txtPending.getText().toString());
        // Finishing the details screen and following results returns to the main screen before the
        // row's action button is used.
        oDetails.finish();
        moHost.FollowResults();

        mAction(lstOrders, "7002").performClick();
        cAppStartHost.WaitFor(() -> shadowOf(oMain).peekNextStartedActivity() != null);
        FrmOrderPartReceivedActivity oReceived = (FrmOrderPartReceivedActivity) moHost.FollowResults();
        java.util.ArrayList<android.view.View> lstAllReceived = new java.util.ArrayList<>();
        // The button is found by its visible text, All received, anywhere in the window.
        oReceived.getWindow().getDecorView().findViewsWithText(lstAllReceived, "All received", android.view.View.FIND_VIEWS_WITH_TEXT);
        lstAllReceived.get(0).performClick();
        cAppStartHost.WaitFor(oReceived::isFinishing);
        moHost.FollowResults();
        // Read back from the database: the test expects 10.0 of ATFOIL in stock, the quantity
        // ordered, and status R on 7002.
        cStockLevelItem oStock = new cStockLevelItem();
        oStock.loadFromDatabase("ATFOIL", oApp.getContentResolver());
        assertEquals(10.0, oStock.ProdQty, 0.001);
        assertEquals("R", mStatus(oApp.getContentResolver(), "7002"));

        // The list reloads after the return, so the wait holds until 7001 is found again at a row
        // past the first.
        cAppStartHost.WaitFor(() -> mRowOf(lstOrders, "7001") > 0);
        mAction(lstOrders, "7001").performClick();
        // The cancel is stored on the device first: the local status is C while the server still
        // reports P.
        cAppStartHost.WaitFor(() -> "C".equals(mStatus(oApp.getContentResolver(), "7001")));
        assertEquals("P", moServer.inventoryOrderStatus("7001"));
        // the queued cancel goes with the next sync, which the home screen's menu starts
        oMain.onBackPressed();
        cAppStartHost.WaitFor(() -> oMain.findViewById(R.id.home_expandableListView) != null);
        shadowOf(oMain).clickMenuItem(R.id.action_sync);
        // RunRequestedSync runs the sync that the menu asked for; afterwards the server holds C
        // for 7001.
        assertTrue(cAppStartHost.RunRequestedSync());
        assertEquals("C", moServer.inventoryOrderStatus("7001"));
    }

    private static void mStoreOrder(ContentResolver oResolver, String strNumber, String strStatus, String strProductID, double dblQuantity) throws Exception
    {
        cOrderItem oOrder = new cOrderItem();
        oOrder.Number = strNumber;
        oOrder.Status = strStatus;
        oOrder.DeliveryType = 3;
        oOrder.CreatedDate = cServerTime.dateToString_ISO_Z(new java.util.Date());
        cOrderProductItem oPart = new cOrderProductItem();
        oPart.OrderNumber = strNumber;
        // The part's key comes from GetPKForOrderProduct before the part is added; SaveToDatabase
        // must report success, or the test fails here.
        oPart.Number = oPart.GetPKForOrderProduct(oResolver);
        oPart.ProductID = strProductID;
        oPart.ProdQty = dblQuantity;
        oOrder.Products.add(oPart);
        assertTrue(oOrder.SaveToDatabase(oResolver));
    }

    private static String mStatus(ContentResolver oResolver, String strNumber)
    {
        // LoadFromDatabase declares ParseException; it is wrapped in an AssertionError, so a
        // failed load fails the test and callers, including the wait condition, need no catch.
        try
        {
            cOrderItem oOrder = new cOrderItem();
            oOrder.LoadFromDatabase(strNumber, oResolver);
            return oOrder.Status;
        }
        catch (java.text.ParseException e)
        {
            throw new AssertionError(e);
        }
    }

    /** The list position of an order's row, or -1. */
    private static int mRowOf(ListView lstOrders, String strNumber)
    {
        ListAdapter oAdapter = lstOrders.getAdapter();
        for (int intRow = 0; intRow < oAdapter.getCount(); intRow++)
        {
            // Only Cursor items are compared, on column 0, the order number; the first match wins.
            if (oAdapter.getItem(intRow) instanceof Cursor && strNumber.equals(((Cursor) oAdapter.getItem(intRow)).getString(0))) return intRow;
        }
        return -1;
    }

    private static android.view.View mAction(ListView lstOrders, String strNumber)
    {
        // getView with no convert view builds a fresh row for the order, and its action button is
        // returned for clicking.
        return lstOrders.getAdapter().getView(mRowOf(lstOrders, strNumber), null, lstOrders).findViewById(R.id.list_orderitem_btnaction);
    }
}
