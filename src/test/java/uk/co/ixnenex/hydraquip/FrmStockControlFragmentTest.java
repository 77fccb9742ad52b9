package uk.co.ixnenex.hydraquip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.cAppStartHost;
import stubs.cStubServer;
import uk.co.ixnenex.hydraquip.database.extended.cStockLevelItem;

/**
 * REP01 logs in on the login screen as a new user does, the sync runs, and the drawer's van
 * stock lists the stocked products with their trigger levels.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmStockControlFragmentTest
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
    public void vanStockListsTheStockedProductsAfterLogin() throws Exception
    {
        moServer = new cStubServer();
        moServer.start();
        Application oApp = RuntimeEnvironment.getApplication();
        moHost = new cAppStartHost();
        FrmLoginActivity oLogin = (FrmLoginActivity) moHost.Launch();
        ((TextView) oLogin.findViewById(R.id.login_username)).setText("REP01");
        ((TextView) oLogin.findViewById(R.id.login_password)).setText("Service#2024");
        oLogin.findViewById(R.id.login_btnLogin).performClick();
        cAppStartHost.WaitFor(oLogin::isFinishing);
        FrmMainActivity oMain = (FrmMainActivity) moHost.FollowResults();
        assertTrue(cAppStartHost.RunRequestedSync());
        // the login's asset load gives the stocked products their trigger levels
        cAppStartHost.WaitFor(() -> {
            try (Cursor oLevels = oApp.getContentResolver().query(cStockLevelItem.kCONTENT_URI_TriggerLevel, null, null, null, null))
            {
                return oLevels.getCount() == 8;
            }
        });

        FrmHoseRegistryActivityTest.ClickRow(oMain.findViewById(R.id.main_drawer_list), oApp.getString(R.string.frmmain_drawer_stock_control));
        ListView lstStock = oMain.findViewById(R.id.stockcontrol_listview);
        cAppStartHost.WaitFor(() -> lstStock.getAdapter().getCount() == 8);
        TextView txtFirst = lstStock.getAdapter().getView(0, null, lstStock).findViewById(R.id.list_sc_product);
        assertEquals("ATFOIL", txtFirst.getText().toString());
    }
}
