package uk.co.ixnenex.hydraquip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.cAppStartHost;
import stubs.cStubServer;

/**
 * REP01, whose settings allow service quotes, raises a quote for a customer from the main
 * screen's drawer: the job is made on the stand-in server, opens like a booked job and stays on
 * the home list.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmJobQuoteActivityTest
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
    public void quoteCreatesAJobOnTheServerThatShowsOnTheHomeList() throws Exception
    {
        FrmMainActivity oMain = (FrmMainActivity) moHost.Top();
        // the drawer's quote row comes with the setting that the sync brings
        FrmHoseRegistryActivityTest.ClickRow(oMain.findViewById(R.id.main_drawer_list), moApp.getString(R.string.frmmain_drawer_service_quote));
        PickCustomer(oMain, "City Groundworks");
        FrmJobQuoteActivity oQuote = (FrmJobQuoteActivity) moHost.FollowResults();
        Type(oQuote, R.id.txt_jobquote_firstname, "Tom");
        Type(oQuote, R.id.txt_jobquote_surname, "Hughes");
        Type(oQuote, R.id.txt_jobquote_phone, "01632 960003");
        Type(oQuote, R.id.txt_jobquote_sitecontactname, "Tom Hughes");
        Type(oQuote, R.id.txt_jobquote_sitecontactmobile, "07700 900555");
        Type(oQuote, R.id.txt_jobquote_siteaddressline1, "14 Market Street");
        Type(oQuote, R.id.txt_jobquote_workrequired, "Quote for breaker hoses");
        Type(oQuote, R.id.txt_jobquote_custref, "CG-118");
        // the submit button, the form's last view
        android.view.ViewGroup lytForm = (android.view.ViewGroup) oQuote.findViewById(R.id.txt_jobquote_custref).getParent();
        // The button is found by position: it must stay the last child of the layout that holds
        // the customer reference field.
        lytForm.getChildAt(lytForm.getChildCount() - 1).performClick();

        String strJobNumber = FollowToJobScreen(moHost);
        // Quotes are numbered with an "SQ" prefix, and the server holds the new job at status "P".
        assertTrue(strJobNumber.startsWith("SQ"));
        assertEquals("P", moServer.jobStatus(strJobNumber));
        assertEquals("CG-118", moServer.jobDetail(strJobNumber, "CustRef"));
        SyncAndWaitForHomeList(moHost, oMain, strJobNumber);
    }

    /** Waits for the customer picker's three accounts and taps one. */
    static void PickCustomer(FrmMainActivity oMain, String strName) throws Exception
    {
        // The list may not exist yet or may still be filling. Rows are searched only once all
        // three accounts are in it, so a partly filled list cannot hide the wanted name.
        cAppStartHost.WaitFor(() -> oMain.findViewById(R.id.lstListView) != null
                && ((ListView) oMain.findViewById(R.id.lstListView)).getAdapter().getCount() == 3);
        FrmHoseRegistryActivityTest.ClickRow(oMain.findViewById(R.id.lstListView), strName);
    }

    static void Type(Activity oScreen, int intId, String strText)
    {
        ((TextView) oScreen.findViewById(intId)).setText(strText);
    }

    /** A new job opens in the job screen, as a job tapped on the home list does; returns its number. */
    static String FollowToJobScreen(cAppStartHost oHost) throws Exception
    {
        // Each pass waits until the top screen is finishing or has started another, then follows
        // on; the loop ends only once the job screen is on top, however many screens come between.
        while (!(oHost.FollowResults() instanceof FrmJobDetailsActivity))
        {
            cAppStartHost.WaitFor(() -> oHost.Top().isFinishing() || shadowOf(oHost.Top()).peekNextStartedActivity() != null);
        }
        // The number is read from the extra the job screen was opened with, so the test needs no
        // knowledge of how the server numbers quotes.
        return oHost.Top().getIntent().getStringExtra(FrmJobDetailsActivity.kEXTRA_JOB_NUMBER);
    }

    /** Back on the home list from the job screen, the next sync keeps the job there. */
    static void SyncAndWaitForHomeList(cAppStartHost oHost, FrmMainActivity oMain, String strJobNumber) throws Exception
    {
        // Closing the job screen and following results brings the main screen back on top before
        // its sync menu item is clicked.
        oHost.Top().finish();
        oHost.FollowResults();
        shadowOf(oMain).clickMenuItem(R.id.action_sync);
        // Fails if the menu click requested no sync.
        assertTrue(cAppStartHost.RunRequestedSync());
        cAppStartHost.WaitFor(() -> mHomeJobs(oMain).contains(strJobNumber));
    }

    private static List<String> mHomeJobs(FrmMainActivity oMain)
    {
        List<String> lstJobs = new ArrayList<>();
        ExpandableListView elstJobs = oMain.findViewById(R.id.home_expandableListView);
        // The null check gives an empty list while the home list is not built yet, so the caller's
        // wait keeps polling instead of failing.
        for (int intGroup = 0; elstJobs != null && intGroup < elstJobs.getExpandableListAdapter().getGroupCount(); intGroup++)
        {
            lstJobs.addAll(FrmJobDetailsActivityTest.Children(oMain, intGroup));
        }
        return lstJobs;
    }
}
