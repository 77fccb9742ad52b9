/*
 * Drives the stock-order screens of the app under Robolectric against the local cStubServer. setUp
 * starts the server, logs in through cAppStartHost, opens stock orders from the main drawer and
 * records the rep's existing orders. The single test then checks four cases against that list: an
 * empty order that is refused, a draft that is kept and then deleted, a submitted order with two
 * parts, and a draft discarded after the server drops an order. Each step waits through
 * cAppStartHost.WaitFor, which runs the main looper until the screen reaches the expected state.
 */
package uk.co.ixnenex.hydraquip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.cAppStartHost;
import stubs.cStubServer;

/**
 * REP01 opens stock orders from the main screen's drawer and raises orders against the stand-in
 * server: an order without parts, a draft kept on the device and deleted, and a submitted order.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmStockOrderActivityTest
{
    private cStubServer moServer;
    private Application moApp;
    private cAppStartHost moHost;
    private FrmStockOrderActivity moOrders;
    /**
     * The SOIDs the server held for REP01 before the test; stockOrders lists oldest first, so a
     * newly sent order appears at index mlstBefore.size().
     */
    private List<Integer> mlstBefore;

    @Before
    public void setUp() throws Exception
    {
        // The server must be listening before the app launches, because login and the history
        // fetch talk to it.
        moServer = new cStubServer();
        moServer.start();
        moApp = RuntimeEnvironment.getApplication();
        moHost = FrmJobDetailsActivityTest.LaunchLoggedIn(moApp);
        FrmMainActivity oMain = (FrmMainActivity) moHost.Top();
        FrmHoseRegistryActivityTest.ClickRow(oMain.findViewById(R.id.main_drawer_list), moApp.getString(R.string.frmmain_drawer_stock_orders));
        // FollowResults opens the screen that the drawer click started and returns the top one;
        // the cast fails if any other screen came up.
        moOrders = (FrmStockOrderActivity) moHost.FollowResults();
        // the history shows the order that the server holds
        mWaitForRows(R.id.so_his_list, 1);
        // This is read only after the history has shown its row, so the baseline matches what the
        // screen lists.
        mlstBefore = moServer.stockOrders("REP01");
    }

    @After
    public void tearDown()
    {
        // Screens are closed top first while the server still answers, and only then is the server
        // stopped.
        moHost.Close();
        moServer.stop();
    }

    @Test
    public void orderNeedsPartsADraftIsDeletedAndASubmittedOrderReachesTheServer() throws Exception
    {
        // no parts: refused with the code's message, and nothing is sent
        mNewOrderToTheDepot();
        moOrders.findViewById(R.id.so_edit_btnsave).performClick();
        // Both checks are needed because getLatestDialog can still return an earlier dialog that
        // has already been dismissed.
        cAppStartHost.WaitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Please add parts to stock order", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        mDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // An unchanged list shows that the refused order never reached the server.
        assertEquals(mlstBefore, moServer.stockOrders("REP01"));

        // with a part, it is kept as a draft on the device, listed first, and deleted from there
        mAddPart("ferrule", "5");
        moOrders.findViewById(R.id.so_edit_btnexitorder).performClick();
        mDialogButton(DialogInterface.BUTTON_POSITIVE);
        // There are two rows now, the device draft and the server's order, and the draft is at
        // position 0.
        mWaitForRows(R.id.so_his_list, 2);
        ((RecyclerView) moOrders.findViewById(R.id.so_his_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The delete button exists only once the draft's edit screen has opened.
        cAppStartHost.WaitFor(() -> moOrders.findViewById(R.id.so_edit_btndelete) != null);
        moOrders.findViewById(R.id.so_edit_btndelete).performClick();
        mDialogButton(DialogInterface.BUTTON_POSITIVE);
        mWaitForRows(R.id.so_his_list, 1);
        assertEquals(mlstBefore, moServer.stockOrders("REP01"));

        // two parts, sent: the server holds the order and the history shows it
        mNewOrderToTheDepot();
        mAddPart("ferrule", "30");
        mAddPart("hose-r2-06", "2");
        moOrders.findViewById(R.id.so_edit_btnsave).performClick();
        cAppStartHost.WaitFor(() -> moServer.stockOrders("REP01").size() == mlstBefore.size() + 1);
        // For example, with one existing order the new SOID is at index 1.
        int intNew = moServer.stockOrders("REP01").get(mlstBefore.size());
        // The PRIDs are what the two searches matched, in the order they were added, and the
        // quantities are held as decimals.
        assertEquals("FERR-06=30.0,HOSE-R2-06=2.0", moServer.stockOrderField(intNew, "products"));
        mWaitForRows(R.id.so_his_list, 2);

        // a part, then the depot from the address screens: Cancel still asks whether to keep the
        // draft; discarded, the history is fetched again without the order that the server dropped
        assertTrue(moServer.removeStockOrder(mlstBefore.get(0)));
        moOrders.findViewById(R.id.stockorder_fab).performClick();
        cAppStartHost.WaitFor(() -> moOrders.findViewById(R.id.so_edit_btnaddparts) != null);
        mAddPart("ferrule", "5");
        mPickTheDepot();
        moOrders.findViewById(R.id.so_edit_btnexitorder).performClick();
        // Because the condition is already true, this only idles the looper once, letting the exit
        // dialog show.
        cAppStartHost.WaitFor(() -> true);
        AlertDialog oSave = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(oSave.isShowing());
        // The negative button of this dialog is the discard choice.
        assertEquals(moApp.getString(R.string.so_dialog_discard), oSave.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        mDialogButton(DialogInterface.BUTTON_NEGATIVE);
        mWaitForRows(R.id.so_his_list, 1);
    }

    /** A new order: the depot from the saved addresses, and urgent. */
    private void mNewOrderToTheDepot() throws Exception
    {
        moOrders.findViewById(R.id.stockorder_fab).performClick();
        mPickTheDepot();
        Spinner spUrgency = moOrders.findViewById(R.id.so_edit_spUrgency);
        spUrgency.setSelection(1);
        cAppStartHost.WaitFor(() -> true);
    }

    /** The depot from the order's saved addresses. */
    private void mPickTheDepot() throws Exception
    {
        cAppStartHost.WaitFor(() -> moOrders.findViewById(R.id.so_edit_btnsavedaddresses) != null);
        moOrders.findViewById(R.id.so_edit_btnsavedaddresses).performClick();
        // The list holds two saved addresses; the first one is the depot checked below.
        mWaitForRows(R.id.so_add_list, 2);
        ((RecyclerView) moOrders.findViewById(R.id.so_add_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        cAppStartHost.WaitFor(() -> moOrders.findViewById(R.id.so_edit_spUrgency) != null);
        assertTrue(((TextView) moOrders.findViewById(R.id.so_edit_lbladdress)).getText().toString().contains("Kirkstall Road"));
    }

    /** Product search, from the order's Add parts, returns the product and its quantity. */
    private void mAddPart(String strSearch, String strQuantity) throws Exception
    {
        RecyclerView lstParts = moOrders.findViewById(R.id.so_edit_list);
        // This is the row count before adding, or 0 when the list has no adapter yet.
        int intParts = lstParts.getAdapter() == null ? 0 : lstParts.getAdapter().getItemCount();
        moOrders.findViewById(R.id.so_edit_btnaddparts).performClick();
        FrmProductSearchActivity oSearch = (FrmProductSearchActivity) moHost.FollowResults();
        ((EditText) oSearch.findViewById(R.id.prdsrch_txtsearch)).setText(strSearch);
        ListView lstProducts = oSearch.findViewById(R.id.prdsrch_listview);
        cAppStartHost.WaitFor(() -> lstProducts.getAdapter().getCount() == 1);
        // The search has narrowed to one product, so position 0 is that product.
        lstProducts.performItemClick(null, 0, 0);
        cAppStartHost.WaitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog oQuantity = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) oQuantity.findViewById(R.id.dialogqty_txtquantity)).setText(strQuantity);
        oQuantity.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The search screen finishes with its result, and FollowResults hands that result back to
        // the stock order screen.
        cAppStartHost.WaitFor(oSearch::isFinishing);
        assertTrue(moHost.FollowResults() instanceof FrmStockOrderActivity);
        // Adding succeeded only when exactly one row has been added to the parts list.
        cAppStartHost.WaitFor(() -> ((RecyclerView) moOrders.findViewById(R.id.so_edit_list)).getAdapter() != null
                && ((RecyclerView) moOrders.findViewById(R.id.so_edit_list)).getAdapter().getItemCount() == intParts + 1);
    }

    private static void mDialogButton(int intButton) throws Exception
    {
        cAppStartHost.WaitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(intButton).performClick();
        // This idles the looper once after the click so the dialog's handler runs and the dialog
        // closes.
        cAppStartHost.WaitFor(() -> true);
    }

    private void mWaitForRows(int intListId, int intRows) throws Exception
    {
        // Callers click position 0 right after this, so the first row's view holder must already
        // be laid out, not just counted.
        cAppStartHost.WaitFor(() -> moOrders.findViewById(intListId) != null
                && ((RecyclerView) moOrders.findViewById(intListId)).getAdapter() != null
                && ((RecyclerView) moOrders.findViewById(intListId)).getAdapter().getItemCount() == intRows
                && ((RecyclerView) moOrders.findViewById(intListId)).findViewHolderForAdapterPosition(0) != null);
    }
}
