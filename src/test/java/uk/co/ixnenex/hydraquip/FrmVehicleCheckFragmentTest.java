/*
 * Drives the vehicle check through the main screen and the cStubServer: the drawer row opens the
 * check, a submit with no mileage only raises a toast, and after the mileage row is filled a
 * second submit returns to the home list. A sync from the menu then carries the check to the
 * server, which is read back by rep. Before each test, setUp starts the server and logs REP01 in;
 * after it, tearDown closes the app host and then stops the server.
 */
package uk.co.ixnenex.hydraquip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stubs.cAppStartHost;
import stubs.cStubServer;

/**
 * REP01 fills in the vehicle check from the main screen's drawer: it needs the current mileage,
 * and a submitted check goes to the stand-in server with the next sync while the home screen
 * shows again.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmVehicleCheckFragmentTest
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
        // The logged-in launch is reused from FrmJobDetailsActivityTest, so every test here starts
        // on the main screen with REP01 signed in.
        moHost = FrmJobDetailsActivityTest.LaunchLoggedIn(moApp);
    }

    @After
    public void tearDown()
    {
        moHost.Close();
        moServer.stop();
    }

    @Test
    public void submittedCheckReachesTheServerAndNeedsTheCurrentMileage() throws Exception
    {
        FrmMainActivity oMain = (FrmMainActivity) moHost.Top();
        FrmHoseRegistryActivityTest.ClickRow(oMain.findViewById(R.id.main_drawer_list),
                moApp.getString(R.string.frmmain_drawer_vehicle_check));
        // The fragment's views are not in the tree as soon as the row is clicked, so the test
        // polls until the submit button can be found.
        cAppStartHost.WaitFor(() -> oMain.findViewById(R.id.fragment_vehiclecheck_btnsubmit) != null);

        oMain.findViewById(R.id.fragment_vehiclecheck_btnsubmit).performClick();
        cAppStartHost.WaitFor(() -> true);
        // The submit is refused with this toast because the mileage row is still empty.
        assertEquals("Please enter Current Mileage", ShadowToast.getTextOfLatestToast());

        // the current mileage row, typed and done
        ListView lstCheck = oMain.findViewById(R.id.fragment_vehiclecheck_listview);
        // Row 9 of the check's adapter is the current-mileage row; it is built with no recycled
        // view, and its text box takes the value.
        EditText txtMileage = lstCheck.getAdapter().getView(9, null, lstCheck).findViewById(R.id.list_vehicleitem_txtvehicleinfo);
        txtMileage.setText("45210");
        // The Done action is sent after the text is set, as the keyboard's Done key would.
        txtMileage.onEditorAction(EditorInfo.IME_ACTION_DONE);
        oMain.findViewById(R.id.fragment_vehiclecheck_btnsubmit).performClick();
        // The home list appearing shows that the accepted submit has left the check and the home
        // screen is back.
        cAppStartHost.WaitFor(() -> oMain.findViewById(R.id.home_expandableListView) != null);

        // the next sync sends it
        shadowOf(oMain).clickMenuItem(R.id.action_sync);
        // RunRequestedSync must report that the sync the menu asked for was run, or the server
        // would have nothing to check.
        assertTrue(cAppStartHost.RunRequestedSync());
        // Exactly one check is expected for REP01, recorded by the server as the rep and the
        // mileage entered above.
        assertEquals(Collections.singletonList("REP01 45210"), moServer.vehicleChecks("REP01"));
    }
}
