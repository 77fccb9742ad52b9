package uk.co.ixnenex.hydraquip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.cAppStartHost;
import stubs.cStubServer;

/**
 * REP01 opens customer visits from the main screen's drawer: the scheduled visits, and a
 * customer's notes, where a new note is written to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmSalesCallNoteListActivityTest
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
        moHost = FrmJobDetailsActivityTest.LaunchLoggedIn(moApp);
        moMain = (FrmMainActivity) moHost.Top();
        FrmHoseRegistryActivityTest.ClickRow(moMain.findViewById(R.id.main_drawer_list), moApp.getString(R.string.frmmain_drawer_customer_visits));
    }

    @After
    public void tearDown()
    {
        moHost.Close();
        moServer.stop();
    }

    @Test
    public void scheduledTabListsTheScheduledVisit() throws Exception
    {
        cAppStartHost.WaitFor(() -> moMain.findViewById(R.id.rvcustomervisits) != null
                && ((RecyclerView) moMain.findViewById(R.id.rvcustomervisits)).getAdapter() != null
                && ((RecyclerView) moMain.findViewById(R.id.rvcustomervisits)).getAdapter().getItemCount() == 1);
        assertEquals(2, moMain.getActionBar().getTabCount());
        RecyclerView lstVisits = moMain.findViewById(R.id.rvcustomervisits);
        cAppStartHost.WaitFor(() -> lstVisits.findViewHolderForAdapterPosition(0) != null);
        assertTrue(mText(lstVisits.findViewHolderForAdapterPosition(0).itemView).contains("Inspection contract"));
    }

    @Test
    public void newNoteReachesTheServerAndTheCustomersListAndNeedsASummary() throws Exception
    {
        moMain.getActionBar().setSelectedNavigationItem(1);
        ListView lstCustomers = moMain.findViewById(R.id.lstListView);
        cAppStartHost.WaitFor(() -> lstCustomers != null && lstCustomers.getAdapter().getCount() == 3);
        FrmHoseRegistryActivityTest.ClickRow(lstCustomers, "Northern Quarries Ltd");
        FrmSalesCallNoteListActivity oNotes = (FrmSalesCallNoteListActivity) moHost.FollowResults();
        RecyclerView lstNotes = oNotes.findViewById(R.id.salescallnotes_list);
        cAppStartHost.WaitFor(() -> lstNotes.getAdapter().getItemCount() == 1);
        List<Integer> lstBefore = moServer.salesNotesOfCustomer(502);

        oNotes.findViewById(R.id.salescallnotes_btnnew).performClick();
        FrmSalesCallNoteCreateActivity oCreate = (FrmSalesCallNoteCreateActivity) moHost.FollowResults();
        Spinner cboContact = oCreate.findViewById(R.id.cbo_contact);
        cAppStartHost.WaitFor(() -> cboContact.getAdapter() != null && cboContact.getAdapter().getCount() > 0);
        ((TextView) oCreate.findViewById(R.id.txt_notes)).setText("Quoted for a spare hose kit");
        oCreate.btnSubmit_onClick(null);
        assertEquals("No summary selected", ShadowToast.getTextOfLatestToast());
        assertEquals(lstBefore, moServer.salesNotesOfCustomer(502));

        ((Spinner) oCreate.findViewById(R.id.cbo_summary)).setSelection(1);
        String strSummary = (String) ((Spinner) oCreate.findViewById(R.id.cbo_summary)).getSelectedItem();
        oCreate.btnSubmit_onClick(null);
        cAppStartHost.WaitFor(() -> moServer.salesNotesOfCustomer(502).size() == lstBefore.size() + 1);
        int intNew = moServer.salesNotesOfCustomer(502).get(lstBefore.size());
        assertEquals(strSummary, moServer.salesNoteField(intNew, "s"));
        assertEquals("Quoted for a spare hose kit", moServer.salesNoteField(intNew, "b"));
        // the offer to e-mail the visit is declined
        cAppStartHost.WaitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        cAppStartHost.WaitFor(oCreate::isFinishing);
        assertTrue(moHost.FollowResults() instanceof FrmSalesCallNoteListActivity);
        cAppStartHost.WaitFor(() -> lstNotes.getAdapter().getItemCount() == 2
                && lstNotes.findViewHolderForAdapterPosition(1) != null);

        // the new note opens in the view screen
        lstNotes.findViewHolderForAdapterPosition(1).itemView.performClick();
        FrmSalesCallNoteViewActivity oView = (FrmSalesCallNoteViewActivity) moHost.FollowResults();
        assertEquals("Quoted for a spare hose kit", ((TextView) oView.findViewById(R.id.txt_notes)).getText().toString());
    }

    private static String mText(android.view.View oView)
    {
        if (oView instanceof TextView) return ((TextView) oView).getText().toString();
        StringBuilder sbText = new StringBuilder();
        if (oView instanceof android.view.ViewGroup)
        {
            for (int i = 0; i < ((android.view.ViewGroup) oView).getChildCount(); i++)
            {
                sbText.append(mText(((android.view.ViewGroup) oView).getChildAt(i))).append('\n');
            }
        }
        return sbText.toString();
    }
}
