/*
 * Drives the basket screen end to end under Robolectric. setUp starts a cStubServer, logs in
 * through FrmJobDetailsActivityTest.LaunchLoggedIn, opens job SJ100103, taps the overview's
 * products row to reach FrmBasketActivity, and records the job's part lines. Each test then adds a
 * part through the search screen or through a scan result. It compares the database's part lines
 * with that record plus the one expected line. mJobParts and mWith both sort, so the comparison
 * ignores row order.
 */
package uk.co.ixnenex.hydraquip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.cAppStartHost;
import stubs.cStubServer;
import uk.co.ixnenex.hydraquip.database.extended.cJobProductItem;

/**
 * REP01 opens the basket of the active job SJ100103 from the job screen and adds parts by search
 * and by scan, from the products that the sync downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmBasketActivityTest
{
    private cStubServer moServer;
    private Application moApp;
    private cAppStartHost moHost;
    /**
     * Set in setUp from the activity the host follows to after the products row is tapped; every
     * test starts from this screen.
     */
    private FrmBasketActivity moBasket;
    /** The job's part lines before the test; the app's database lives for the test JVM. */
    private List<String> mlstPartsBefore;

    @Before
    public void setUp() throws Exception
    {
        // Started before the app launches, so the server is up for the login and sync that
        // LaunchLoggedIn runs.
        moServer = new cStubServer();
        moServer.start();
        moApp = RuntimeEnvironment.getApplication();
        moHost = FrmJobDetailsActivityTest.LaunchLoggedIn(moApp);
        // the overview's products row, the fourth
        mClickOverviewRow(FrmJobDetailsActivityTest.OpenJob(moHost, "SJ100103"), 3, R.id.list_joboverview_products_layout);
        // The cast makes setup fail at once if the tapped row opened anything other than the
        // basket.
        moBasket = (FrmBasketActivity) moHost.FollowResults();
        // Taken after the basket opens, so parts left by earlier tests in the same JVM count as
        // the baseline rather than as a failure.
        mlstPartsBefore = mJobParts();
    }

    @After
    public void tearDown()
    {
        moHost.Close();
        moServer.stop();
    }

    @Test
    public void searchedProductIsAddedWithItsQuantityAndAnEmptyQuantityAddsNothing() throws Exception
    {
        shadowOf(moBasket).clickMenuItem(R.id.action_search);
        FrmProductSearchActivity oSearch = (FrmProductSearchActivity) moHost.FollowResults();
        ((EditText) oSearch.findViewById(R.id.prdsrch_txtsearch)).setText("ferrule");
        ListView lstProducts = oSearch.findViewById(R.id.prdsrch_listview);
        // The test waits for exactly one row before tapping; a tap on row 0 before the list fills
        // would hit nothing.
        cAppStartHost.WaitFor(() -> lstProducts.getAdapter().getCount() == 1);
        lstProducts.performItemClick(null, 0, 0);

        // The final assertion expects a single new line, which shows this empty confirmation added
        // nothing; row 0 is tapped again to bring the quantity dialog back.
        mConfirmQuantity("");
        lstProducts.performItemClick(null, 0, 0);
        // the quantity takes one point and two decimals
        mConfirmQuantity("1.2.55");
        cAppStartHost.WaitFor(oSearch::isFinishing);
        assertTrue(moHost.FollowResults() instanceof FrmBasketActivity);
        // Keys 1 . 2 . 5 5: the second point is dropped and the last 5 would be a third decimal,
        // leaving 1.25.
        assertEquals(mWith("FERR-06=1.25"), mJobParts());
    }

    @Test
    public void scannedCodeAddsItsProduct() throws Exception
    {
        // The code is scanned in lower case, while the stored line carries HOSE-R2-06.
        mScan("hose-r2-06");
        mConfirmQuantity("2");
        // The part is written after the dialog closes, so the test waits for the count to grow;
        // 2.0 is how ProdQty prints a quantity of 2.
        cAppStartHost.WaitFor(() -> mJobParts().size() > mlstPartsBefore.size());
        assertEquals(mWith("HOSE-R2-06=2.0"), mJobParts());
    }

    @Test
    public void unknownCodeOffersAFreeTypePartWhichNeedsItsCode() throws Exception
    {
        AlertDialog oFreeType = mScanUnknown("XQ-1234");
        assertEquals("XQ-1234", ((TextView) oFreeType.findViewById(R.id.dialogfreetype_txtprodid)).getText().toString());
        oFreeType.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity oSearch = moHost.Top();
        cAppStartHost.WaitFor(oSearch::isFinishing);
        assertTrue(moHost.FollowResults() instanceof FrmBasketActivity);
        assertEquals(mWith("XQ-1234=1.0"), mJobParts());

        // Re-baselined, so the second half checks only that the refused confirmation adds nothing.
        mlstPartsBefore = mJobParts();
        oFreeType = mScanUnknown("XQ-1234");
        ((TextView) oFreeType.findViewById(R.id.dialogfreetype_txtprodid)).setText("");
        oFreeType.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the queued click handling, so the toast exists before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(moApp.getString(R.string.dialog_freetypepart_error_prodid), ShadowToast.getTextOfLatestToast());
        // the dialog stays, with the quantity typed
        assertTrue(oFreeType.isShowing());
        assertEquals(mlstPartsBefore, mJobParts());
    }

    /** Scrolls the job screen's overview to a row, as a user does, and taps it where it holds the view. */
    private static void mClickOverviewRow(FrmJobDetailsActivity oJobScreen, int intRow, int intInRowId) throws Exception
    {
        cAppStartHost.WaitFor(() -> oJobScreen.findViewById(R.id.list_joboverview_btnclosejob) != null);
        View vList = oJobScreen.findViewById(R.id.list_joboverview_btnclosejob);
        // Walks up parent by parent from a view inside the overview to the enclosing ListView,
        // which is reached only through one of its rows.
        while (!(vList instanceof ListView))
        {
            vList = (View) vList.getParent();
        }
        ((ListView) vList).setSelection(intRow);
        cAppStartHost.WaitFor(() -> oJobScreen.findViewById(intInRowId) != null);
        ((View) oJobScreen.findViewById(intInRowId).getParent()).performClick();
    }

    /** Scans a code that no product has; the free-type dialog comes up with a quantity of 1 typed. */
    private AlertDialog mScanUnknown(String strCode) throws Exception
    {
        mScan(strCode);
        // An unknown code leaves the search screen on top instead of returning to the basket.
        assertTrue(moHost.FollowResults() instanceof FrmProductSearchActivity);
        AlertDialog oFreeType = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) oFreeType.findViewById(R.id.dialogfreetype_txtquantity)).setText("1");
        return oFreeType;
    }

    /** The scanner's result, as the zxing capture screen hands it back. */
    private void mScan(String strCode) throws Exception
    {
        // The test finishes the capture activity itself, with RESULT_OK and the SCAN_RESULT and
        // SCAN_RESULT_FORMAT extras.
        shadowOf(moBasket).clickMenuItem(R.id.action_scan);
        Activity oCapture = moHost.FollowResults();
        oCapture.setResult(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", strCode).putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        oCapture.finish();
        // Following results again delivers the scan result to the basket, which then acts on the
        // code.
        moHost.FollowResults();
    }

    private static void mConfirmQuantity(String strQuantity) throws Exception
    {
        // The dialog must also be showing, so a dialog from an earlier step that has since been
        // dismissed is not used.
        cAppStartHost.WaitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog oDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView txtQuantity = oDialog.findViewById(R.id.dialogqty_txtquantity);
        // typed key by key
        for (char chrKey : strQuantity.toCharArray())
        {
            // append sends each character as its own edit; with an empty string the loop does
            // nothing and the field stays empty.
            txtQuantity.append(String.valueOf(chrKey));
        }
        oDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private List<String> mWith(String strPart)
    {
        // The copy of the baseline is sorted the same way as mJobParts, so the two lists compare
        // equal by content.
        List<String> lstParts = new ArrayList<>(mlstPartsBefore);
        lstParts.add(strPart);
        Collections.sort(lstParts);
        return lstParts;
    }

    /** The job's part lines in the database, as product=quantity, sorted. */
    private List<String> mJobParts()
    {
        List<String> lstParts = new ArrayList<>();
        try
        {
            // ParseException is rethrown as an AssertionError, so WaitFor conditions can call
            // mJobParts without handling a checked exception.
            for (cJobProductItem oPart : cJobProductItem.LoadAllForJobNumber("SJ100103", moApp.getContentResolver()))
            {
                lstParts.add(oPart.ProductID + "=" + oPart.ProdQty);
            }
        }
        catch (ParseException e)
        {
            throw new AssertionError(e);
        }
        Collections.sort(lstParts);
        return lstParts;
    }
}
