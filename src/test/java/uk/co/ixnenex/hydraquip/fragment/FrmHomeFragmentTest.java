package uk.co.ixnenex.hydraquip.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.provider.BaseColumns;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.cAppStartHost;
import stubs.cStubServer;
import uk.co.ixnenex.hydraquip.FrmMainActivity;
import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.syncadapter.cAccountAuthenticator;

/**
 * REP01 logs in, the app starts on the home screen, and its sync action brings the rep's jobs
 * down from the stand-in server into the home screen's status groups.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmHomeFragmentTest
{
    private static final long kTIMEOUT_NANOS = 30_000_000_000L;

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

        // Logged in as the login screen leaves it
        cApplicationData.sharedApplicationData(moApp);
        assertTrue(cAccountAuthenticator.Authenticate("REP01", cApplicationData.GetPasswordHash("Service#2024"), -1, moApp));
        cUser.SharedUser(moApp).setRememberMe(true, moApp);
        cUser.SharedUser(moApp).setSyncAuthenticationFailure(false, moApp);

        moHost = new cAppStartHost();
        moMain = (FrmMainActivity) moHost.Launch();
        // the sync that the main screen asks for when it opens
        assertTrue(cAppStartHost.RunRequestedSync());
    }

    @After
    public void tearDown()
    {
        moHost.Close();
        moServer.stop();
    }

    @Test
    public void syncListsTheRepsJobsByStatusAndFollowsTheServer() throws Exception
    {
        mAssertHomeList("{New=[HM100106, SJ100101, SJ100104, SQ100107], Accepted=[SJ100102, SJ100103], Completed (Last 7 Days)=[SJ100105]}");

        moServer.removeJob("SJ100102");
        moServer.addJob("{\"Number\": \"SJ100110\", \"rep\": \"REP01\", \"cuid\": 501, \"JTID\": 10, \"Status\": \"E\", \"Title\": \"Split hose\", \"deadline\": 60, \"compdate\": 0}");
        mSyncFromMenu();
        mAssertHomeList("{New=[HM100106, SJ100101, SJ100104, SJ100110, SQ100107], Accepted=[SJ100103], Completed (Last 7 Days)=[SJ100105]}");
    }

    /**
     * Clicks the home screen's sync action, then runs the sync that it requested as the system's
     * sync manager does.
     */
    private void mSyncFromMenu() throws Exception
    {
        shadowOf(moMain).clickMenuItem(R.id.action_sync);
        assertTrue(cAppStartHost.RunRequestedSync());
    }

    /**
     * Waits for the home screen to show these groups, each job sorted by number, then checks that
     * the sync reported no error on it.
     */
    private void mAssertHomeList(String strExpected) throws Exception
    {
        String strShown = null;
        long lngEnd = System.nanoTime() + kTIMEOUT_NANOS;
        while (!strExpected.equals(strShown) && System.nanoTime() < lngEnd)
        {
            strShown = mHomeList().toString();
        }
        assertEquals(strExpected, strShown);
        TextView lblDeviceStatus = moMain.findViewById(R.id.home_devicestatus);
        TextView lblStatusText = moMain.findViewById(R.id.home_devicestatus_description);
        assertEquals(lblStatusText.getText().toString(), moApp.getString(R.string.frmhome_online), lblDeviceStatus.getText().toString());
    }

    /**
     * Opens each group of the home screen's list as a tap on its header does, and reads its jobs.
     */
    private Map<String, List<String>> mHomeList() throws Exception
    {
        ExpandableListView elstJobs = moMain.findViewById(R.id.home_expandableListView);
        ExpandableListAdapter oAdapter = elstJobs.getExpandableListAdapter();
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, List<String>> mapGroups = new LinkedHashMap<>();
        for (int intGroup = 0; intGroup < oAdapter.getGroupCount(); intGroup++)
        {
            elstJobs.collapseGroup(intGroup);
        }
        for (int intGroup = 0; intGroup < oAdapter.getGroupCount(); intGroup++)
        {
            final int intOpened = intGroup;
            elstJobs.expandGroup(intGroup);
            cAppStartHost.WaitFor(() -> oAdapter.getChildrenCount(intOpened) > 0);
            List<String> lstJobs = new ArrayList<>();
            // the last row closes the group
            for (int intChild = 0; intChild < oAdapter.getChildrenCount(intGroup) - 1; intChild++)
            {
                Cursor oJob = (Cursor) oAdapter.getChild(intGroup, intChild);
                lstJobs.add(oJob.getString(oJob.getColumnIndexOrThrow(BaseColumns._ID)));
            }
            Collections.sort(lstJobs);
            Cursor oGroup = (Cursor) oAdapter.getGroup(intGroup);
            mapGroups.put(oGroup.getString(oGroup.getColumnIndexOrThrow("JO_Title")), lstJobs);
        }
        return mapGroups;
    }
}
