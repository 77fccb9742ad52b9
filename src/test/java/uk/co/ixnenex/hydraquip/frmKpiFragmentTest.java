/*
 * Drives the app from its main screen into the KPI report and checks the Day Labour figure on each
 * of the report's three tabs. setUp reshapes the cStubServer's jobs before the app is launched
 * through FrmJobDetailsActivityTest.LaunchLoggedIn, so the report is built from two known
 * completed jobs. tearDown closes the screens before stopping the server. mDayLabour taps a tab,
 * waits until that page's list has at least three rows and reads the third row's value.
 */
package uk.co.ixnenex.hydraquip;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import stubs.cAppStartHost;
import stubs.cStubServer;

/**
 * REP01 opens the KPI report from the main screen's drawer: its three tabs (last month, this
 * month, the three months' average) show the figures of the jobs that the stand-in server holds as
 * completed.
 */
@RunWith(RobolectricTestRunner.class)
public class frmKpiFragmentTest
{
    private cStubServer moServer;
    private Application moApp;
    private cAppStartHost moHost;

    @Before
    public void setUp() throws Exception
    {
        moServer = new cStubServer();
        moServer.start();
        // the rep's completed jobs: 9 labour units now, 3 on the last day of last month
        for (String strNumber : new String[]{"SJ100105", "SJ100108", "SJ100109"}) moServer.removeJob(strNumber);
        moServer.addJob(mCompletedJob("SJ100131", 0, 9));
        // The offset counts 1440 to a day and steps back today's day of month plus half a day. On
        // the 15th at 10:00 that is 15.5 days back, which is the previous month's last day at
        // 22:00.
        moServer.addJob(mCompletedJob("SJ100132", -(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) * 1440 + 720), 3));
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
    public void drawerOpensTheReportsThreeTabsOnTheCompletedJobs() throws Exception
    {
        FrmMainActivity oMain = (FrmMainActivity) moHost.Top();
        FrmHoseRegistryActivityTest.ClickRow(oMain.findViewById(R.id.main_drawer_list), moApp.getString(R.string.frmmain_drawer_kpi));
        FrmFragmentLoaderActivity oReport = (FrmFragmentLoaderActivity) moHost.FollowResults();

        // Tab 1 is this month's 9 and tab 0 is last month's 3. Tab 2 averages over three months,
        // (9 + 3 + 0) / 3 = 4, since neither added job falls in the month before last.
        assertEquals("9 hrs", mDayLabour(oReport, 1));
        assertEquals("3 hrs", mDayLabour(oReport, 0));
        assertEquals("4 hrs", mDayLabour(oReport, 2));
    }

    private static String mCompletedJob(String strNumber, long lngCompleted, int intLabour)
    {
        return "{\"Number\": \"" + strNumber + "\", \"rep\": \"REP01\", \"cuid\": 501, \"JTID\": 10, \"Status\": \"C\", \"Title\": \"Hose\", \"completed\": "
                + lngCompleted + ", \"products\": [{\"prid\": \"MOBD\", \"qty\": " + intLabour + "}]}";
    }

    /** Taps the tab and reads the Day Labour row of the page that it shows. */
    private static String mDayLabour(FrmFragmentLoaderActivity oReport, int intTab) throws Exception
    {
        ((TabLayout) oReport.findViewById(R.id.kpi_tab_layout)).getTabAt(intTab).view.performClick();
        // Row index 2 is read below, so the wait needs more than two children and not just the
        // page's fragment under tag "f" plus the tab index.
        cAppStartHost.WaitFor(() -> oReport.getSupportFragmentManager().findFragmentByTag("f" + intTab) != null
                && ((ListFragment) oReport.getSupportFragmentManager().findFragmentByTag("f" + intTab)).getListView().getChildCount() > 2);
        ListView lstFigures = ((ListFragment) oReport.getSupportFragmentManager().findFragmentByTag("f" + intTab)).getListView();
        assertEquals("Day Labour", ((TextView) lstFigures.getChildAt(2).findViewById(R.id.list_text0)).getText().toString());
        return ((TextView) lstFigures.getChildAt(2).findViewById(R.id.list_text1)).getText().toString();
    }
}
