package uk.co.ixnenex.hydraquip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.cAppStartHost;
import stubs.cStubServer;

/**
 * REP01's stock check falls due: put off at the home prompt, the drawer offers it, every listed product has to be counted
 * before it can be submitted, and the submitted counts reach the stand-in while the row goes.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmStockCheckActivityTest
{
    private cStubServer moServer;
    private cAppStartHost moHost;

    @After
    public void tearDown()
    {
        moHost.Close();
        moServer.stop();
    }

    @Test
    public void countedStockCheckReachesTheServerAndLeavesTheDrawer() throws Exception
    {
        moServer = new cStubServer();
        moServer.start();
        moServer.stockCheckResults("SC5001", true);
        Application oApp = RuntimeEnvironment.getApplication();
        moHost = FrmJobDetailsActivityTest.LaunchLoggedIn(oApp);
        FrmMainActivity oMain = (FrmMainActivity) moHost.Top();
        String strRow = oApp.getString(R.string.frmmain_drawer_stock_check);

        // the home screen's prompt, put off: the drawer then offers the check
        FrmJobDetailsActivityTest.LatestDialog().findViewById(android.R.id.button2).performClick();
        // Lets the prompt's dismissal run before the drawer is used.
        cAppStartHost.WaitFor(() -> true);
        FrmHoseRegistryActivityTest.ClickRow(oMain.findViewById(R.id.main_drawer_list), strRow);
        FrmStockCheckActivity oCheck = (FrmStockCheckActivity) moHost.FollowResults();
        ListView lstProducts = oCheck.findViewById(R.id.stockcheck_listview);
        // The check lists three products.
        cAppStartHost.WaitFor(() -> lstProducts.getAdapter().getCount() == 3);

        // the synced van holds none of them, so each must be counted before submitting
        String[] arrCounts = {"28", "12", "7"};
        // Submit stays disabled until the last product is counted, so it is checked at the top of
        // each pass.
        for (int intRow = 0; intRow < 3; intRow++)
        {
            assertFalse(oCheck.findViewById(R.id.stockcheck_btnSubmitNow).isEnabled());
            // Passing null makes getView build a new row each time; the button and the count field
            // come from separate builds, so the shown count field proves the adapter keeps the
            // state.
            lstProducts.getAdapter().getView(intRow, null, lstProducts).findViewById(R.id.list_stockcheck_btnadd).performClick();
            EditText txtCount = lstProducts.getAdapter().getView(intRow, null, lstProducts).findViewById(R.id.list_stockcheck_current);
            assertEquals(View.VISIBLE, txtCount.getVisibility());
            txtCount.setText(arrCounts[intRow]);
            // The Done action commits the typed count.
            txtCount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        assertTrue(oCheck.findViewById(R.id.stockcheck_btnSubmitNow).isEnabled());

        oCheck.findViewById(R.id.stockcheck_btnSubmitNow).performClick();
        // "Stock Check submitted successfully", with its one button
        FrmJobDetailsActivityTest.LatestDialog().findViewById(android.R.id.button2).performClick();
        cAppStartHost.WaitFor(oCheck::isFinishing);
        assertTrue(moHost.FollowResults() instanceof FrmMainActivity);

        String strResults = moServer.stockCheckResults("SC5001", false);
        // One entry per counted product; 28 is the first row's count.
        assertEquals(3, JsonParser.parseString(strResults).getAsJsonObject().getAsJsonArray("products").size());
        assertTrue(strResults.contains("\"quantity\":28"));
        ListView lstDrawer = oMain.findViewById(R.id.main_drawer_list);
        // Once submitted, the stock check is no longer a drawer row.
        for (int intRow = 0; intRow < lstDrawer.getCount(); intRow++) assertFalse(strRow.equals(lstDrawer.getItemAtPosition(intRow)));
    }
}
