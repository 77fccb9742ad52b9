/*
 * Exercises the hose register against the cStubServer. From the main screen's drawer the test
 * opens the customer list, picks a customer, looks up a postcode, picks the one machine there and
 * adds a hose. The first save attempt has no item number and must show the field's error. The
 * second, with the fields filled, is followed by polling the server until machine 7001 lists item
 * 3. The test then checks the new hose's fields under hose id 8003. ClickRow finds a row by text,
 * reading a customer's Name or an item's string form.
 */
package uk.co.ixnenex.hydraquip;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.ListAdapter;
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

import stubs.cAppStartHost;
import stubs.cStubServer;
import uk.co.ixnenex.hydraquip.database.extended.cCustomerAccount;

/**
 * REP01 opens the hose register from the main screen's drawer, picks a customer and a postcode,
 * and adds a hose to a machine on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmHoseRegistryActivityTest
{
    private cStubServer moServer;
    private Application moApp;
    private cAppStartHost moHost;

    @Before
    public void setUp() throws Exception
    {
        moServer = new cStubServer();
        moServer.start();
        moApp = RuntimeEnvironment.getApplication();
        moHost = FrmJobDetailsActivityTest.LaunchLoggedIn(moApp);
    }

    @After
    public void tearDown()
    {
        moHost.Close();
        moServer.stop();
    }

    @Test
    public void hoseAddedToAMachineIsSavedOnTheServerAndNeedsItsItemNumber() throws Exception
    {
        // Right after LaunchLoggedIn the main screen is on top.
        FrmMainActivity oMain = (FrmMainActivity) moHost.Top();
        ClickRow(oMain.findViewById(R.id.main_drawer_list), moApp.getString(R.string.frmmain_drawer_hose_registry));
        ListView lstCustomers = oMain.findViewById(R.id.lstListView);
        // Exactly three customers must be listed before one is picked by name.
        cAppStartHost.WaitFor(() -> lstCustomers != null && lstCustomers.getAdapter().getCount() == 3);
        ClickRow(lstCustomers, "Northern Quarries Ltd");

        FrmHoseRegistryActivity oRegister = (FrmHoseRegistryActivity) moHost.FollowResults();
        ((TextView) oRegister.findViewById(R.id.hosereg_txtpostcode)).setText("hx3 5ab");
        // The postcode is typed in lower case, and the machine list is still expected to fill from
        // it.
        oRegister.findViewById(R.id.hosereg_btnsubmitpostcode).performClick();
        // the customer's one machine there, then its two hoses
        mWaitForRows(oRegister, R.id.mac_reg_list, 1);
        ((RecyclerView) oRegister.findViewById(R.id.mac_reg_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the machine fills the hose list with its two hoses before the fab adds a third.
        mWaitForRows(oRegister, R.id.hose_reg_list, 2);
        oRegister.findViewById(R.id.hosereg_fab).performClick();
        cAppStartHost.WaitFor(() -> oRegister.findViewById(R.id.hose_reg_txtitemno) != null);

        // no item number: refused with the field's message
        TextView txtItemNo = oRegister.findViewById(R.id.hose_reg_txtitemno);
        // The first save runs with the item number still empty.
        oRegister.findViewById(R.id.hose_reg_btnsave).performClick();
        assertEquals("Please enter Item Number", txtItemNo.getError().toString());

        txtItemNo.setText("3");
        ((TextView) oRegister.findViewById(R.id.hose_reg_txtdesc)).setText("Boom ram feed");
        ((TextView) oRegister.findViewById(R.id.hose_reg_txthoseprid)).setText("HOSE-R2-06");
        ((TextView) oRegister.findViewById(R.id.hose_reg_txthoselength)).setText("1.5");
        ((Spinner) oRegister.findViewById(R.id.hose_reg_spmaterial)).setSelection(1);
        // the save button takes a second tap once the first has been handled
        cAppStartHost.WaitFor(() -> true);
        // The second save runs with every field filled and the second material chosen.
        oRegister.findViewById(R.id.hose_reg_btnsave).performClick();

        // The new hose reaches the server in the background, so the test polls for item 3 on
        // machine 7001 and then reads its fields under hose id 8003.
        cAppStartHost.WaitFor(() -> moServer.machineHoses(7001).contains("3"));
        assertEquals("Boom ram feed", moServer.hoseField(8003, "Description"));
        assertEquals("HOSE-R2-06", moServer.hoseField(8003, "HosePRID"));
        assertEquals("1.5", moServer.hoseField(8003, "HoseLength"));
    }

    /** Taps the row of a list whose item (a title or a customer) reads the given text. */
    static void ClickRow(ListView lstRows, String strText) throws Exception
    {
        // Rows compare by exact text, using a cCustomerAccount's Name and the string form of any
        // other item, so the first row that matches is tapped.
        ListAdapter oAdapter = lstRows.getAdapter();
        for (int intRow = 0; intRow < oAdapter.getCount(); intRow++)
        {
            Object oItem = oAdapter.getItem(intRow);
            String strItem = oItem instanceof cCustomerAccount ? ((cCustomerAccount) oItem).Name : String.valueOf(oItem);
            if (strText.equals(strItem))
            {
                // A null view is enough here: the list's item listener gets the row's position and
                // the adapter's id for it.
                lstRows.performItemClick(null, intRow, oAdapter.getItemId(intRow));
                cAppStartHost.WaitFor(() -> true);
                return;
            }
        }
        // A missing row fails with the text that was looked for.
        throw new AssertionError(strText + " is not listed");
    }

    private static void mWaitForRows(FrmHoseRegistryActivity oRegister, int intListId, int intRows) throws Exception
    {
        // Waits for the list, its adapter, exactly intRows rows and the first row's holder, so the
        // caller can tap position 0 right after.
        cAppStartHost.WaitFor(() -> oRegister.findViewById(intListId) != null
                && ((RecyclerView) oRegister.findViewById(intListId)).getAdapter() != null
                && ((RecyclerView) oRegister.findViewById(intListId)).getAdapter().getItemCount() == intRows
                && ((RecyclerView) oRegister.findViewById(intListId)).findViewHolderForAdapterPosition(0) != null);
    }
}
