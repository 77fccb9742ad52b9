/*
 * Covers three screens reached from the main screen's drawer: booking a new job, adding a
 * prospect, and searching a customer's service-job history by date. One cStubServer serves the
 * whole class, while each test launches its own logged-in host and takes the main activity from
 * its top. The form filling, following and syncing go through FrmJobQuoteActivityTest's Type,
 * FollowToJobScreen, PickCustomer and SyncAndWaitForHomeList. The date search is checked through
 * mPickDate, which sets a date relative to today, and mFoundJobs, which reads the listed job
 * numbers in adapter order.
 */
package uk.co.ixnenex.hydraquip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubs.cAppStartHost;
import stubs.cStubServer;

/**
 * REP01 works from the main screen's drawer: a booked job is made on the stand-in server and
 * stays on the home list, a new prospect is e-mailed and listed, and a customer's service jobs
 * are searched by date range.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmNewJobFragmentTest
{
    /** One server for the class, as the app's database lasts for it: a job booked here stays on both. */
    private static cStubServer moServer;
    private Application moApp;
    private cAppStartHost moHost;
    /**
     * The main activity on top of the host after LaunchLoggedIn; every drawer action and field
     * lookup in the tests goes through it.
     */
    private FrmMainActivity moMain;

    @BeforeClass
    public static void startServer() throws Exception
    {
        moServer = new cStubServer();
        moServer.start();
    }

    @AfterClass
    public static void stopServer()
    {
        // Runs after every test's tearDown, which closes only the host.
        moServer.stop();
    }

    @Before
    public void setUp() throws Exception
    {
        moApp = RuntimeEnvironment.getApplication();
        moHost = FrmJobDetailsActivityTest.LaunchLoggedIn(moApp);
        moMain = (FrmMainActivity) moHost.Top();
    }

    @After
    public void tearDown()
    {
        // Only the host is closed here; the server stays up for the next test.
        moHost.Close();
    }

    @Test
    public void bookedJobShowsOnTheHomeListAfterASync() throws Exception
    {
        mClickDrawerRow(R.string.frmmain_drawer_new_job);
        // The fragment appears after the drawer click, so its views may not exist yet; the wait
        // holds until the add-job button is there.
        cAppStartHost.WaitFor(() -> moMain.findViewById(R.id.fragment_newjob_btnaddjob) != null);
        moMain.findViewById(R.id.fragment_newjob_btnaddjob).performClick();
        // the save button shows once the server's book-job setting (ON) has come
        cAppStartHost.WaitFor(() -> moMain.findViewById(R.id.fragment_newjob_btnsave).isShown());
        FrmJobQuoteActivityTest.Type(moMain, R.id.fragment_newjob_txtfirstname, "HELEN");
        FrmJobQuoteActivityTest.Type(moMain, R.id.fragment_newjob_txtsurname, "BROOKS");
        FrmJobQuoteActivityTest.Type(moMain, R.id.fragment_newjob_txtyourphone, "01632 960002");
        FrmJobQuoteActivityTest.Type(moMain, R.id.fragment_newjob_txtjobdescription, "HOSE BURST ON LOADER");
        FrmJobQuoteActivityTest.Type(moMain, R.id.fragment_newjob_txtcontactname, "MARK ELLIS");
        FrmJobQuoteActivityTest.Type(moMain, R.id.fragment_newjob_txtcontactmobile, "01632 960004");
        FrmJobQuoteActivityTest.Type(moMain, R.id.fragment_newjob_txtcompanyname, "NORTHERN QUARRIES LTD");
        FrmJobQuoteActivityTest.Type(moMain, R.id.fragment_newjob_txtaddress, "RIDGE QUARRY");
        FrmJobQuoteActivityTest.Type(moMain, R.id.fragment_newjob_txtcustref, "NQ-2290");
        moMain.findViewById(R.id.fragment_newjob_btnsave).performClick();

        // FollowToJobScreen returns the new job's number; the server must hold that job with
        // status B and the typed description as Fault1.
        String strJobNumber = FrmJobQuoteActivityTest.FollowToJobScreen(moHost);
        assertEquals("B", moServer.jobStatus(strJobNumber));
        assertEquals("HOSE BURST ON LOADER", moServer.jobDetail(strJobNumber, "Fault1"));
        FrmJobQuoteActivityTest.SyncAndWaitForHomeList(moHost, moMain, strJobNumber);
    }

    @Test
    public void prospectWithoutAContactNameIsRefusedAndOneWithItIsEmailedAndListed() throws Exception
    {
        mClickDrawerRow(R.string.frmmain_drawer_new_prospect);
        cAppStartHost.WaitFor(() -> moMain.findViewById(R.id.fragment_newjob_btnaddjob) != null);
        moMain.findViewById(R.id.fragment_newjob_btnaddjob).performClick();
        FrmJobQuoteActivityTest.Type(moMain, R.id.fragment_newjob_txtcompanyname, "DALES AGGREGATES");
        FrmJobQuoteActivityTest.Type(moMain, R.id.fragment_newjob_txtcontactlandline, "01632 960111");
        // Company name and landline alone are not enough: saving without a contact name shows a
        // toast, and no e-mail reaches the server.
        moMain.findViewById(R.id.fragment_newjob_btnsave).performClick();
        assertEquals("Please enter a Contact Name", ShadowToast.getTextOfLatestToast());
        assertTrue(moServer.sentEmails().isEmpty());

        FrmJobQuoteActivityTest.Type(moMain, R.id.fragment_newjob_txtcontactname, "JO BLOGGS");
        moMain.findViewById(R.id.fragment_newjob_btnsave).performClick();
        ListView lstSubmitted = moMain.findViewById(R.id.fragment_newjob_listview);
        // The saved prospect shows once the adapter has a row; row 0 is a Cursor whose
        // SC_CustomerName column holds the contact name.
        cAppStartHost.WaitFor(() -> lstSubmitted.getAdapter().getCount() > 0);
        Cursor oRow = (Cursor) lstSubmitted.getAdapter().getItem(0);
        assertEquals("JO BLOGGS", oRow.getString(oRow.getColumnIndexOrThrow("SC_CustomerName")));
        // There is exactly one e-mail, sent for the second, complete save.
        assertEquals(1, moServer.sentEmails().size());
        assertTrue(moServer.sentEmails().get(0).startsWith("prospects@example.com: Add New Customer: JO BLOGGS"));
    }

    @Test
    public void historySearchListsTheCustomersJobsInTheRangeOnly() throws Exception
    {
        mClickDrawerRow(R.string.frmmain_drawer_service_job_search);
        FrmJobQuoteActivityTest.PickCustomer(moMain, "Acme Plant Hire");
        // Picking the customer opens the search screen, which FollowResults returns.
        FrmServiceJobSearchActivity oSearch = (FrmServiceJobSearchActivity) moHost.FollowResults();

        // the last week: any rep's jobs for the customer, not the one of three weeks ago
        assertEquals(Arrays.asList("SJ100101", "SJ100104", "SJ200201"), mFoundJobs(oSearch, 3));

        // from a month ago; then up to 25 days ago, which holds none
        mPickDate(oSearch, R.id.sjs_fromdate, -30);
        // With the from-date 30 days back, SJ100108 joins the list; assertEquals on lists also
        // checks order, so the expected order is the adapter's.
        assertEquals(Arrays.asList("SJ100101", "SJ100104", "SJ100108", "SJ200201"), mFoundJobs(oSearch, 4));
        // With the to-date 25 days back, the window runs from 30 to 25 days ago; the expected
        // empty list shows that none of the customer's jobs fall in it.
        mPickDate(oSearch, R.id.sjs_todate, -25);
        assertEquals(Arrays.asList(), mFoundJobs(oSearch, 0));
    }

    private static void mPickDate(FrmServiceJobSearchActivity oSearch, int intButton, int intDays) throws Exception
    {
        // the date buttons take a tap once the last one has been handled
        cAppStartHost.WaitFor(() -> true);
        // Each call taps the given date button, then waits for a DatePickerDialog that is actually
        // showing.
        oSearch.findViewById(intButton).performClick();
        cAppStartHost.WaitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        // Today plus intDays, which is negative for past dates; Calendar.add carries over month
        // and year ends.
        Calendar oDate = Calendar.getInstance();
        oDate.add(Calendar.DAY_OF_MONTH, intDays);
        DatePickerDialog oPicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as updateDate expects, so the values pass straight
        // through; the positive button then confirms the date.
        oPicker.updateDate(oDate.get(Calendar.YEAR), oDate.get(Calendar.MONTH), oDate.get(Calendar.DAY_OF_MONTH));
        oPicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void mClickDrawerRow(int intTitle) throws Exception
    {
        // Finds the drawer row by its title through the shared ClickRow helper.
        FrmHoseRegistryActivityTest.ClickRow(moMain.findViewById(R.id.main_drawer_list), moApp.getString(intTitle));
    }

    /** The job numbers the search lists, each row bound as the list binds it. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static List<String> mFoundJobs(FrmServiceJobSearchActivity oSearch, int intCount) throws Exception
    {
        RecyclerView lstFound = oSearch.findViewById(R.id.sjs_list);
        // Waits for the exact row count, so a list still holding the previous search's rows is not
        // read.
        cAppStartHost.WaitFor(() -> lstFound.getAdapter() != null && lstFound.getAdapter().getItemCount() == intCount);
        RecyclerView.Adapter oAdapter = lstFound.getAdapter();
        List<String> lstJobs = new ArrayList<>();
        for (int intRow = 0; intRow < intCount; intRow++)
        {
            // Each row is bound into a fresh view holder of view type 0 instead of reading
            // on-screen children, so no layout pass is needed and rows off the screen are read
            // too.
            RecyclerView.ViewHolder oRow = oAdapter.createViewHolder(lstFound, 0);
            oAdapter.bindViewHolder(oRow, intRow);
            // This label carries the job number in each bound row.
            lstJobs.add(((TextView) oRow.itemView.findViewById(R.id.sjsi_lbl_intact_value)).getText().toString());
        }
        return lstJobs;
    }
}
