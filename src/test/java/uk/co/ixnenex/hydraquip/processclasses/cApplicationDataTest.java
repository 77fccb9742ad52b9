package uk.co.ixnenex.hydraquip.processclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import stubs.cStubServer;
import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.adapters.cJobOverviewArrayAdapter;
import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobItem;
import uk.co.ixnenex.hydraquip.webservice.cUserAuthentication;
import uk.co.ixnenex.sdk.api.cAPIHelper;

@RunWith(RobolectricTestRunner.class)
public class cApplicationDataTest
{
    @Test
    public void labourTextIsReadBackByTheOverviewArrows() throws Exception
    {
        Activity oActivity = Robolectric.buildActivity(Activity.class).setup().get();
        cJobItem oJob = new cJobItem();
        oJob.Number = "SJ100103";
        oJob.setStatus(eJobStatusTypeEnumerator.APP_ACTIVE);
        cJobDetailsItem oDetails = new cJobDetailsItem();
        oDetails.Number = "SJ100103";
        oDetails.MOBD_RoundUp = 15;
        oDetails.Labour = 3;
        oDetails.LabourUpdated = true;
        oDetails.NightLabourUpdated = true;
        cApplicationData oData = cApplicationData.sharedApplicationData(oActivity);
        oData.setCurrentJob(oJob);
        oData.setCurrentJobDetails(oDetails);

        View vRow = new cJobOverviewArrayAdapter(oActivity, new ArrayList<>(Collections.singletonList(
                new cJobOverviewItem(cJobOverviewItem.eJobOverviewItemType.CALLOUT_AND_LABOUR)))).getView(0, null, null);
        assertEquals("45m", ((TextView) vRow.findViewById(R.id.list_joboverview_labour)).getText().toString());

        mClickArrow(vRow, R.id.list_joboverview_labout_btnrightarrow, "1hr", 4);
        mClickArrow(vRow, R.id.list_joboverview_labout_btnrightarrow, "1hr 15", 5);
        mClickArrow(vRow, R.id.list_joboverview_labout_btnleftarrow, "1hr", 4);
        assertTrue(oDetails.deleteFromDatabase(oActivity.getContentResolver()));
    }

    /** Clicks a labour arrow, then waits for the arrow's background save to hold the new labour. */
    private void mClickArrow(View vRow, int intArrowId, String strShown, int intSaved) throws Exception
    {
        vRow.findViewById(intArrowId).performClick();
        assertEquals(strShown, ((TextView) vRow.findViewById(R.id.list_joboverview_labour)).getText().toString());
        cJobDetailsItem oSaved = new cJobDetailsItem();
        for (long lngEnd = System.currentTimeMillis() + 10000; System.currentTimeMillis() < lngEnd; Thread.sleep(20))
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (oSaved.loadFromDatabase("SJ100103", RuntimeEnvironment.getApplication().getContentResolver())
                    && oSaved.Labour == intSaved)
            {
                return;
            }
        }
        fail("labour " + intSaved + " was not saved");
    }

    @Test
    public void loginSendsTheResetHashThatTheServerAccepts() throws Exception
    {
        Context oContext = RuntimeEnvironment.getApplication();
        cApplicationData.sharedApplicationData(oContext);
        String strHash = cApplicationData.GetPasswordHash("Service#2024");
        assertEquals(cAPIHelper.GetPasswordHash("Service#2024", oContext), strHash);

        cStubServer oServer = new cStubServer();
        oServer.start();
        try
        {
            cUserAuthentication oLogin = new cUserAuthentication();
            assertTrue(oLogin.Error(), oLogin.Authenticate("REP01", strHash, oContext));
            assertEquals(101, oLogin.USID);
        }
        finally
        {
            oServer.stop();
        }
    }
}
