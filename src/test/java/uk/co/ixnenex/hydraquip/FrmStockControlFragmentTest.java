/*
 * setUp takes REP01 through the login screen as a new user, waits for it to finish, and moves onto
 * the main screen. It then asserts that a sync was requested and ran, and waits until eight
 * trigger levels are stored. Each test then opens van stock from the drawer through mOpenVanStock.
 * The second test first lowers a stocked product below zero. It then mails the stock report and
 * reads it back through its content URI, and finally opens the parts orders list to check that the
 * product was ordered.
 */
package uk.co.ixnenex.hydraquip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.stream.Collectors;

import stubs.cAppStartHost;
import stubs.cStubServer;
import uk.co.ixnenex.hydraquip.database.extended.cOrderItem;
import uk.co.ixnenex.hydraquip.database.extended.cStockLevelItem;

/**
 * REP01 logs in on the login screen as a new user does, the sync runs, and the drawer's van
 * stock lists the stocked products with their trigger levels; its menu mails the stock-level
 * report.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmStockControlFragmentTest
{
    private cStubServer moServer;
    private Application moApp;
    private cAppStartHost moHost;
    private FrmMainActivity moMain;

    @Before
    public void setUp() throws Exception
    {
        moServer = new cStubServer();
        moServer.start();
        moApp = RuntimeEnvironment.getApplication();
        moHost = new cAppStartHost();
        // With no saved login, Launch starts on the login screen.
        FrmLoginActivity oLogin = (FrmLoginActivity) moHost.Launch();
        ((TextView) oLogin.findViewById(R.id.login_username)).setText("REP01");
        ((TextView) oLogin.findViewById(R.id.login_password)).setText("Service#2024");
        oLogin.findViewById(R.id.login_btnLogin).performClick();
        // Waiting for the login screen to finish ensures FollowResults finds the main screen it
        // started.
        cAppStartHost.WaitFor(oLogin::isFinishing);
        moMain = (FrmMainActivity) moHost.FollowResults();
        assertTrue(cAppStartHost.RunRequestedSync());
        // the login's asset load gives the stocked products their trigger levels
        cAppStartHost.WaitFor(() -> {
            // Polled until the login's asset load has written all eight trigger levels;
            // try-with-resources closes each cursor between polls.
            try (Cursor oLevels = moApp.getContentResolver().query(cStockLevelItem.kCONTENT_URI_TriggerLevel, null, null, null, null))
            {
                return oLevels.getCount() == 8;
            }
        });
    }

    @After
    public void tearDown()
    {
        moHost.Close();
        moServer.stop();
    }

    @Test
    public void vanStockListsTheStockedProductsAfterLogin() throws Exception
    {
        ListView lstStock = mOpenVanStock();
        // getView with a null convertView builds a new row for position 0, so the check does not
        // wait for the list to be laid out.
        TextView txtFirst = lstStock.getAdapter().getView(0, null, lstStock).findViewById(R.id.list_sc_product);
        assertEquals("ATFOIL", txtFirst.getText().toString());
    }

    @Test
    public void stockReportIsMailedWithEachLevelAndOrdersWhatIsBelowZero() throws Exception
    {
        // more hose used than the van had
        cStockLevelItem oHose = new cStockLevelItem();
        oHose.loadFromDatabase("HOSE-R2-06", moApp.getContentResolver());
        // A quantity of -2 puts the hose below zero, which the report must show and which should
        // lead to an order.
        oHose.ProdQty = -2;
        // The save must succeed, or the report and the order would see the old quantity.
        assertTrue(oHose.saveToDatabase(moApp.getContentResolver()));
        mOpenVanStock();
        shadowOf(moMain).clickMenuItem(R.id.action_mail);
        cAppStartHost.WaitFor(() -> shadowOf(moMain).peekNextStartedActivity() != null);

        // the chooser gets the e-mail, which carries the report through the app's FileProvider
        Intent oChooser = shadowOf(moMain).getNextStartedActivity();
        // The mail is wrapped in a chooser, so the e-mail intent is read from its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, oChooser.getAction());
        Intent oMail = oChooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri oReport = oMail.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content scheme means the report is served through a provider, which the test then
        // reads with the content resolver.
        assertEquals("content", oReport.getScheme());
        List<String> lstLines;
        try (BufferedReader oReader = new BufferedReader(new InputStreamReader(moApp.getContentResolver().openInputStream(oReport))))
        {
            lstLines = oReader.lines().collect(Collectors.toList());
        }
        // Report lines start with the product code, the quantity as a decimal and the description,
        // so 20 reads as "20.0" and -2 as "-2.0".
        assertTrue(lstLines.stream().anyMatch(strLine -> strLine.startsWith("ATFOIL,20.0,Hydraulic oil ATF,")));
        assertTrue(lstLines.stream().anyMatch(strLine -> strLine.startsWith("HOSE-R2-06,-2.0,Hose 2SN 3/8in,")));

        // the hose is ordered up to its trigger level and listed with the parts orders
        FrmHoseRegistryActivityTest.ClickRow(moMain.findViewById(R.id.main_drawer_list), moApp.getString(R.string.frmmain_drawer_parts_orders));
        ListView lstOrders = moMain.findViewById(R.id.orders_listview);
        cAppStartHost.WaitFor(() -> lstOrders.getAdapter().getCount() == 3);
        cOrderItem oOrder = new cOrderItem();
        // Each adapter item is a cursor moved to its row; column 0 gives the id that
        // LoadFromDatabase takes.
        oOrder.LoadFromDatabase(((Cursor) lstOrders.getAdapter().getItem(1)).getString(0), moApp.getContentResolver());
        oOrder.LoadProducts(moApp.getContentResolver());
        assertEquals(1, oOrder.Products.size());
        assertEquals("HOSE-R2-06", oOrder.Products.get(0).ProductID);
        // Ordering up from -2 to the trigger level orders the trigger level plus 2, so 12 means a
        // trigger level of 10 for this hose.
        assertEquals(12.0, oOrder.Products.get(0).ProdQty, 0.001);
    }

    private ListView mOpenVanStock() throws Exception
    {
        FrmHoseRegistryActivityTest.ClickRow(moMain.findViewById(R.id.main_drawer_list), moApp.getString(R.string.frmmain_drawer_stock_control));
        ListView lstStock = moMain.findViewById(R.id.stockcontrol_listview);
        // Eight rows, the same count as the trigger levels that setUp waits for.
        cAppStartHost.WaitFor(() -> lstStock.getAdapter().getCount() == 8);
        return lstStock;
    }
}
