package uk.co.ixnenex.hydraquip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.cAppStartHost;
import stubs.cStubServer;

/**
 * REP01 closes jobs from the job screen's close tab: the customer signs, the job is reviewed and
 * submitted to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmJobReviewActivityTest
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
    public void signedAndReviewedJobReachesTheServerCompletedWithItsLabourAndParts() throws Exception
    {
        FrmJobDetailsActivity oJobScreen = FrmJobDetailsActivityTest.OpenJob(moHost, "SJ100103");
        // the close tab's checklist: oil level checked, machine tested
        FrmJobDetailsActivityTest.ShowCloseTab(oJobScreen).findViewById(R.id.list_joboverview_chkoillevel).performClick();
        oJobScreen.findViewById(R.id.list_joboverview_chkmachinetested).performClick();
        // the close tab: a callout and an hour of labour, stepped up past it and back
        cAppStartHost.WaitFor(() -> oJobScreen.findViewById(R.id.fragment_closejob_spcallout) != null);
        ((Spinner) oJobScreen.findViewById(R.id.fragment_closejob_spcallout)).setSelection(1);
        // Five steps right and one back leaves four 15-minute steps, which is 4 × 15 = 60 minutes,
        // shown as "1hr" and sent as "4".
        for (int intClick = 0; intClick < 5; intClick++)
        {
            oJobScreen.findViewById(R.id.fragment_closejob_labout_btnrightarrow).performClick();
        }
        oJobScreen.findViewById(R.id.fragment_closejob_labout_btnleftarrow).performClick();
        // the arrows read back the text shown, in minutes and in hours
        assertEquals("1hr", ((TextView) oJobScreen.findViewById(R.id.fragment_closejob_labour)).getText().toString());
        oJobScreen.findViewById(R.id.fragment_closejob_btnSubmitSignature).performClick();

        // the signer's printed name is needed
        FrmEnterSignatureActivity oSigner = (FrmEnterSignatureActivity) moHost.FollowResults();
        ((TextView) oSigner.findViewById(R.id.frmentersignature_position)).setText("SITE MANAGER");
        // Submitting with only a position filled in must raise the print-name toast and stay on
        // the signer screen.
        oSigner.findViewById(R.id.frmentersignature_btnSubmitSignature).performClick();
        assertEquals(moApp.getString(R.string.frmentersignature_error_printname), ShadowToast.getTextOfLatestToast());
        ((TextView) oSigner.findViewById(R.id.frmentersignature_customername)).setText("JANE ROE");
        oSigner.findViewById(R.id.frmentersignature_btnSubmitSignature).performClick();
        // The signer opens the pad itself; wait until it has started before following.
        cAppStartHost.WaitFor(() -> shadowOf(oSigner).peekNextStartedActivity() != null);

        // the customer signs on the pad
        FrmSignatureActivity oPad = (FrmSignatureActivity) moHost.FollowResults();
        View vPad = oPad.findViewById(R.id.frmsignature_signatureview);
        long lngNow = SystemClock.uptimeMillis();
        // One stroke of down, move and up, all with the same down time, so the pad has a drawn
        // line before Done is tapped.
        vPad.dispatchTouchEvent(MotionEvent.obtain(lngNow, lngNow, MotionEvent.ACTION_DOWN, 20, 20, 0));
        vPad.dispatchTouchEvent(MotionEvent.obtain(lngNow, lngNow + 20, MotionEvent.ACTION_MOVE, 80, 60, 0));
        vPad.dispatchTouchEvent(MotionEvent.obtain(lngNow, lngNow + 40, MotionEvent.ACTION_UP, 120, 40, 0));
        oPad.findViewById(R.id.frmsignature_imgDone).performClick();
        cAppStartHost.WaitFor(oPad::isFinishing);

        // the review: submit, the machine is fixed
        FrmJobReviewActivity oReview = (FrmJobReviewActivity) moHost.FollowResults();
        // the parts basket, opened from the review and left by its Up arrow, submits nothing
        ((ListView) oReview.findViewById(R.id.review_listview)).setSelection(1);
        cAppStartHost.WaitFor(() -> oReview.findViewById(R.id.list_joboverview_products_layout) != null);
        // The latest dialog is kept so the return from the basket can be shown to open no new one.
        Dialog dlgBefore = ShadowDialog.getLatestDialog();
        ((View) oReview.findViewById(R.id.list_joboverview_products_layout).getParent()).performClick();
        FrmBasketActivity oBasket = (FrmBasketActivity) moHost.FollowResults();
        shadowOf(oBasket).clickMenuItem(android.R.id.home);
        cAppStartHost.WaitFor(oBasket::isFinishing);
        // Leaving the basket by Up must come back to the same review screen, not a new one.
        assertSame(oReview, moHost.FollowResults());
        assertSame(dlgBefore, ShadowDialog.getLatestDialog());
        oReview.findViewById(R.id.review_btnsubmit).performClick();
        // Submit first shows a confirmation dialog; only its positive button sends the job.
        cAppStartHost.WaitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        cAppStartHost.WaitFor(oReview::isFinishing);
        assertTrue(moHost.FollowResults() instanceof FrmMainActivity);

        assertEquals("G", moServer.jobStatus("SJ100103"));
        // the labour goes as its count of 15-minute steps
        assertEquals("4", moServer.jobDetail("SJ100103", "Labour"));
        // The space in the typed name becomes an underscore, "JANE ROE" to "JANE_ROE", both here
        // and in the signature file's name.
        assertEquals("JANE_ROE", moServer.jobDetail("SJ100103", "SignatureName"));
        assertTrue(moServer.jobFile("SJ100103", "SJ100103_JANE_ROE_Signature.jpg").startsWith("JANE_ROE, 2, "));
        assertEquals("true", moServer.jobDetail("SJ100103", "OilLevel"));
        assertEquals("true", moServer.jobDetail("SJ100103", "MachTest"));
        // its parts, and its day labour as hours (night labour and the callout lines follow the clock)
        assertTrue(moServer.jobProducts("SJ100103").containsAll(Arrays.asList("HOSE-R2-06=3.0", "FIT-JIC-06=4.0", "MOBD=1.0")));
        // the next sync moves it to the completed jobs, the last group
        FrmMainActivity oMain = (FrmMainActivity) moHost.Top();
        shadowOf(oMain).clickMenuItem(R.id.action_sync);
        assertTrue(cAppStartHost.RunRequestedSync());
        ExpandableListAdapter oGroups = ((ExpandableListView) oMain.findViewById(R.id.home_expandableListView)).getExpandableListAdapter();
        // The group count is re-read on each poll, so the last group is taken after the sync has
        // rebuilt the list.
        cAppStartHost.WaitFor(() -> FrmJobDetailsActivityTest.Children(oMain, oGroups.getGroupCount() - 1).contains("SJ100103"));
    }
}
