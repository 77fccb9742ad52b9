/*
 * Checks that a hose inspection made from the job screen is stored with job HM100106. setUp adds
 * that job to the cStubServer before logging in: it is already started, has RiskSubmitted set, and
 * lists machine 7001. The test opens the job and adds an inspection, picking the first machine and
 * the first hose in the register. It fills the mileage, fault code and status, saves, and then
 * reloads the job through cJobDetailsItem until a machine with an inspection appears.
 */
package uk.co.ixnenex.hydraquip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.CheckBox;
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

import stubs.cAppStartHost;
import stubs.cStubServer;
import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobMachine;
import uk.co.ixnenex.hydraquip.processclasses.eHoseInspectionStatusTypeEnumerator;

/**
 * REP01 inspects a hose of the machine on the active inspection job HM100106: the hose is picked
 * from the register, and the inspection, with its fault code, is stored with the job.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmHoseInspectionActivityTest
{
    private cStubServer moServer;
    private Application moApp;
    private cAppStartHost moHost;

    @Before
    public void setUp() throws Exception
    {
        moServer = new cStubServer();
        moServer.start();
        // the engineer is on site: the inspection job is active
        moServer.addJob("{\"Number\": \"HM100106\", \"rep\": \"REP01\", \"cuid\": 502, \"JTID\": 20, \"Status\": \"P\", \"Title\": \"Six-monthly hose inspection\","
                + " \"created\": -120, \"updated\": -10, \"started\": -10, \"compdate\": 2, \"details\": {\"Postcode\": \"HX3 5AB\", \"RiskSubmitted\": \"true\"}, \"machines\": [7001]}");
        // The app and its login come after addJob, so HM100106 is already on the server when the
        // app starts.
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
    public void inspectionWithAFaultCodeIsStoredWithItsJob() throws Exception
    {
        FrmJobDetailsActivity oJobScreen = FrmJobDetailsActivityTest.OpenJob(moHost, "HM100106");
        // with no inspection yet, the overview's main button adds one
        cAppStartHost.WaitFor(() -> oJobScreen.findViewById(R.id.list_joboverview_btnclosejob) != null);
        oJobScreen.findViewById(R.id.list_joboverview_btnclosejob).performClick();
        FrmHoseInspectionActivity oInspections = (FrmHoseInspectionActivity) moHost.FollowResults();

        // a new inspection picks the site's machine and its hose from the register
        cAppStartHost.WaitFor(() -> oInspections.findViewById(R.id.job_mac_list) != null);
        // The fab opens the register; mTapFirst then takes row 0 twice, the site's machine and
        // then its first hose, which is the HRID 8001 asserted below.
        oInspections.findViewById(R.id.hoseinspec_fab).performClick();
        FrmHoseRegistryActivity oRegister = (FrmHoseRegistryActivity) moHost.FollowResults();
        mTapFirst(oRegister, R.id.mac_reg_list);
        mTapFirst(oRegister, R.id.hose_reg_list);
        // Picking a hose finishes the register and returns to the inspection screen.
        cAppStartHost.WaitFor(oRegister::isFinishing);
        assertTrue(moHost.FollowResults() instanceof FrmHoseInspectionActivity);

        cAppStartHost.WaitFor(() -> oInspections.findViewById(R.id.hose_insp_txtmiles) != null);
        ((TextView) oInspections.findViewById(R.id.hose_insp_txtmiles)).setText("5120");
        // the fault codes: E, wear and abrasion
        oInspections.findViewById(R.id.hose_insp_txtfaultreason).performClick();
        // The fault codes open in a dialog whose RecyclerView creates row holders only once laid
        // out, so the test waits for the list and then for position 4.
        cAppStartHost.WaitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.hose_fault_code_list) != null);
        RecyclerView lstCodes = ShadowDialog.getLatestDialog().findViewById(R.id.hose_fault_code_list);
        cAppStartHost.WaitFor(() -> lstCodes.findViewHolderForAdapterPosition(4) != null);
        ((CheckBox) lstCodes.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.lsthosefault_chkfault)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.hose_fault_code_btndone).performClick();
        // Position 4, the fifth row, is the one the field then reads as E, once Done has been
        // handled.
        cAppStartHost.WaitFor(() -> "E".equals(((TextView) oInspections.findViewById(R.id.hose_insp_txtfaultreason)).getText().toString()));
        Spinner spStatus = oInspections.findViewById(R.id.frmhose_insp_spstatus);
        // The status is matched by identity with the COMPLETED constant rather than by index, so
        // the spinner's item order does not matter; if none matches, the selection stays as it
        // was.
        for (int intStatus = 0; intStatus < spStatus.getCount(); intStatus++)
        {
            if (spStatus.getItemAtPosition(intStatus) == eHoseInspectionStatusTypeEnumerator.COMPLETED) spStatus.setSelection(intStatus);
        }
        oInspections.findViewById(R.id.hose_insp_btnsave).performClick();

        // The save finishes in the background, so the test polls until the job holds a machine
        // with at least one inspection.
        cAppStartHost.WaitFor(() -> !mInspections().isEmpty());
        cJobMachine oMachine = mInspections().get(0);
        // 7001 is the machine listed on the job in setUp.
        assertEquals(7001, oMachine.MRID);
        assertEquals("5120", oMachine.Miles);
        assertEquals("E", oMachine.HoseInspections.get(0).FaultReason);
        assertEquals(8001, oMachine.HoseInspections.get(0).HRID);
    }

    /** The job's machines with their inspections, as the job holds them. */
    private java.util.List<cJobMachine> mInspections()
    {
        // A fresh load on each call lets polled conditions see new saves; any load exception
        // becomes an AssertionError, so the method needs no throws clause inside a WaitFor lambda.
        cJobDetailsItem oJobDetails = new cJobDetailsItem();
        try
        {
            oJobDetails.loadFromDatabase("HM100106", moApp.getContentResolver());
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
        java.util.List<cJobMachine> lstMachines = new java.util.ArrayList<>();
        // The job's HoseInspections list holds machines; only machines with inspections are kept,
        // so an empty result means nothing has been saved yet.
        for (cJobMachine oMachine : oJobDetails.HoseInspections)
        {
            if (!oMachine.HoseInspections.isEmpty()) lstMachines.add(oMachine);
        }
        return lstMachines;
    }

    private static void mTapFirst(android.app.Activity oScreen, int intListId) throws Exception
    {
        // The wait covers both the list and its first row holder, which exists only after layout,
        // before row 0 is tapped.
        cAppStartHost.WaitFor(() -> oScreen.findViewById(intListId) != null
                && ((RecyclerView) oScreen.findViewById(intListId)).findViewHolderForAdapterPosition(0) != null);
        ((RecyclerView) oScreen.findViewById(intListId)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The condition already holds, so the call returns once WaitFor has checked it after the
        // tap.
        cAppStartHost.WaitFor(() -> true);
    }
}
