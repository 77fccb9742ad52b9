/*
 * Each test starts a fresh cStubServer, logs REP01 in through
 * FrmJobDetailsActivityTest.LaunchLoggedIn and opens customer visits from the main screen's
 * drawer, so both start on that screen; tearDown closes the host and then stops the server. The
 * first test only reads the Scheduled tab. The second test switches to the customer tab and
 * creates a note for customer 502. It checks that a note with no summary is refused, then adds a
 * camera photo and a gallery photo, rotating the screen in between. It then submits the note and
 * follows it to the server, back to the list and into the view screen. The mAddImage and mAnnotate
 * helpers must run in that order, because the first returns the intent that the second answers.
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
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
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

import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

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
    /**
     * The cast assumes the logged-in launch leaves the main screen on top; both tests read the
     * drawer's screens from this activity.
     */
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
        // The recycler view, its adapter and the count are each checked, because the visits screen
        // fills in only after the drawer click; exactly one scheduled visit is expected from the
        // server's data.
        cAppStartHost.WaitFor(() -> moMain.findViewById(R.id.rvcustomervisits) != null
                && ((RecyclerView) moMain.findViewById(R.id.rvcustomervisits)).getAdapter() != null
                && ((RecyclerView) moMain.findViewById(R.id.rvcustomervisits)).getAdapter().getItemCount() == 1);
        // The action bar has two tabs, Scheduled and customers; the other test selects index 1 to
        // reach the customer list.
        assertEquals(2, moMain.getActionBar().getTabCount());
        RecyclerView lstVisits = moMain.findViewById(R.id.rvcustomervisits);
        // A view holder exists only once the row has been laid out, so the test waits for it as
        // well as for the count.
        cAppStartHost.WaitFor(() -> lstVisits.findViewHolderForAdapterPosition(0) != null);
        // mText joins every text in the row, so the check holds whichever child shows the visit's
        // title.
        assertTrue(mText(lstVisits.findViewHolderForAdapterPosition(0).itemView).contains("Service review"));
    }

    @Test
    public void newNoteNeedsARealSummaryAndReachesTheServerAndItsViewWithBothPhotos() throws Exception
    {
        moMain.getActionBar().setSelectedNavigationItem(1);
        ListView lstCustomers = moMain.findViewById(R.id.lstListView);
        // The test waits for three customers, and the next click looks up one of them by its name.
        cAppStartHost.WaitFor(() -> lstCustomers != null && lstCustomers.getAdapter().getCount() == 3);
        FrmHoseRegistryActivityTest.ClickRow(lstCustomers, "Northern Quarries Ltd");
        FrmSalesCallNoteListActivity oNotes = (FrmSalesCallNoteListActivity) moHost.FollowResults();
        RecyclerView lstNotes = oNotes.findViewById(R.id.salescallnotes_list);
        cAppStartHost.WaitFor(() -> lstNotes.getAdapter().getItemCount() == 1);
        // The note ids held before the test; the new note is later taken as the entry at index
        // lstBefore.size(), which assumes the server appends.
        List<Integer> lstBefore = moServer.salesNotesOfCustomer(502);

        oNotes.findViewById(R.id.salescallnotes_btnnew).performClick();
        FrmSalesCallNoteCreateActivity oCreate = (FrmSalesCallNoteCreateActivity) moHost.FollowResults();
        Spinner cboContact = oCreate.findViewById(R.id.cbo_contact);
        cAppStartHost.WaitFor(() -> cboContact.getAdapter() != null && cboContact.getAdapter().getCount() > 0);
        ((TextView) oCreate.findViewById(R.id.txt_notes)).setText("Quoted for a spare hose kit");
        mClick(oCreate, "Submit");
        // Notes text alone is not enough: with no summary chosen, Submit gives this toast.
        assertEquals("No summary selected", ShadowToast.getTextOfLatestToast());
        // The refused submit must send nothing, so the customer's list of notes on the server is
        // unchanged.
        assertEquals(lstBefore, moServer.salesNotesOfCustomer(502));

        // a photo from the camera, then one from the gallery
        FrmJobVideoDetailsActivityTest.CameraApp(moApp, MediaStore.ACTION_IMAGE_CAPTURE);
        // In the Add image dialog the negative button starts the camera and the positive button
        // the gallery, as the two calls here use them.
        Intent oCapture = mAddImage(oCreate, DialogInterface.BUTTON_NEGATIVE);
        // The camera intent names the file to write in EXTRA_OUTPUT, so the test writes a 64x48
        // JPEG there itself before returning the result.
        try (OutputStream oOut = moApp.getContentResolver().openOutputStream(oCapture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class)))
        {
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", oOut);
        }
        // The result intent is null because the photo is already at the EXTRA_OUTPUT location.
        mAnnotate(oCreate, oCapture, null);
        // the device turns: the screen is made again, and keeps the photo
        FrmSalesCallNoteCreateActivity oTurned = (FrmSalesCallNoteCreateActivity) moHost.Rotate();
        File oPicture = new File(moApp.getCacheDir(), "picked.png");
        // A 48x64 portrait picture, unlike the camera's 64x48 one.
        ImageIO.write(new BufferedImage(48, 64, BufferedImage.TYPE_INT_RGB), "png", oPicture);
        // A gallery result carries the picked picture's URI in its data.
        mAnnotate(oTurned, mAddImage(oTurned, DialogInterface.BUTTON_POSITIVE), new Intent().setData(Uri.fromFile(oPicture)));

        ((Spinner) oTurned.findViewById(R.id.cbo_summary)).setSelection(1);
        mClick(oTurned, "Submit");
        // The test waits for exactly one more note, then reads it by its position at the end of
        // the list.
        cAppStartHost.WaitFor(() -> moServer.salesNotesOfCustomer(502).size() == lstBefore.size() + 1);
        int intNew = moServer.salesNotesOfCustomer(502).get(lstBefore.size());
        // The summary at position 1 reaches the server as field "s", and the notes text as field
        // "b".
        assertEquals("Courtesy call", moServer.salesNoteField(intNew, "s"));
        assertEquals("Quoted for a spare hose kit", moServer.salesNoteField(intNew, "b"));
        // the offer to e-mail the visit is declined once both photos are sent
        cAppStartHost.WaitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // This is read only once the e-mail dialog shows; the note's attachments then hold two
        // entries, one for each photo.
        assertEquals(2, JsonParser.parseString(moServer.salesNoteField(intNew, "attachments")).getAsJsonArray().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        cAppStartHost.WaitFor(oTurned::isFinishing);
        assertTrue(moHost.FollowResults() instanceof FrmSalesCallNoteListActivity);
        // The list must now have a second row, the new note, laid out before it can be clicked.
        cAppStartHost.WaitFor(() -> lstNotes.getAdapter().getItemCount() == 2
                && lstNotes.findViewHolderForAdapterPosition(1) != null);

        // the new note opens in the view screen, with its two photos
        lstNotes.findViewHolderForAdapterPosition(1).itemView.performClick();
        FrmSalesCallNoteViewActivity oView = (FrmSalesCallNoteViewActivity) moHost.FollowResults();
        assertEquals("Quoted for a spare hose kit", ((TextView) oView.findViewById(R.id.txt_notes)).getText().toString());
        // each photo takes the place of the layout's gallery icon
        Drawable.ConstantState oIcon = oView.getDrawable(android.R.drawable.ic_menu_gallery).getConstantState();
        // Each photo slot starts with the layout's gallery icon; a different ConstantState means a
        // decoded photo has replaced it.
        for (ImageView img : new ImageView[]{oView.findViewById(R.id.image_double_1), oView.findViewById(R.id.image_double_2)})
        {
            cAppStartHost.WaitFor(() -> img.getDrawable() != null && img.getDrawable().getConstantState() != oIcon);
        }
    }

    /** Presses Add image and the dialog's button; returns the intent that starts the camera or the gallery. */
    private Intent mAddImage(FrmSalesCallNoteCreateActivity oCreate, int intButton) throws Exception
    {
        mClick(oCreate, "Add image");
        // The dialog is shown through the looper, so the test waits for it before pressing its
        // button.
        cAppStartHost.WaitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(intButton).performClick();
        cAppStartHost.WaitFor(() -> shadowOf(oCreate).peekNextStartedActivity() != null);
        // Peek leaves the intent in place, and FollowResults then moves the host onto the camera
        // or gallery screen; the intent is returned so mAnnotate can answer it.
        Intent oStarted = shadowOf(oCreate).peekNextStartedActivity();
        moHost.FollowResults();
        return oStarted;
    }

    /** Hands the camera's or gallery's result back and saves the photo on the annotation screen that opens. */
    private void mAnnotate(FrmSalesCallNoteCreateActivity oCreate, Intent oStarted, Intent oResult) throws Exception
    {
        // RESULT_OK with the given data is delivered to the create screen, which then starts the
        // annotation screen.
        shadowOf(oCreate).receiveResult(oStarted, Activity.RESULT_OK, oResult);
        cAppStartHost.WaitFor(() -> shadowOf(oCreate).peekNextStartedActivity() != null);
        Activity oAnnotation = moHost.FollowResults();
        // The progress view is gone once the picture has loaded, and saving before that point
        // would have no picture to save.
        cAppStartHost.WaitFor(() -> oAnnotation.findViewById(R.id.annotation_widget_layout_progress).getVisibility() == View.GONE);
        oAnnotation.findViewById(R.id.annotation_widget_btn_save).performClick();
        cAppStartHost.WaitFor(oAnnotation::isFinishing);
        // Saving finishes the annotation screen, so the host must be back on the create screen.
        assertTrue(moHost.FollowResults() instanceof FrmSalesCallNoteCreateActivity);
    }

    /** Clicks the screen's button that reads the text, and lets the main looper run. */
    private static void mClick(Activity oScreen, String strText) throws Exception
    {
        ArrayList<View> lstFound = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains strText, ignoring case.
        oScreen.getWindow().getDecorView().findViewsWithText(lstFound, strText, View.FIND_VIEWS_WITH_TEXT);
        // The first match in tree order is clicked; if nothing matches, get(0) throws and the test
        // fails.
        lstFound.get(0).performClick();
        cAppStartHost.WaitFor(() -> true);
    }

    private static String mText(android.view.View oView)
    {
        // A TextView ends the recursion; views that are neither text nor groups add nothing.
        if (oView instanceof TextView) return ((TextView) oView).getText().toString();
        StringBuilder sbText = new StringBuilder();
        if (oView instanceof android.view.ViewGroup)
        {
            for (int i = 0; i < ((android.view.ViewGroup) oView).getChildCount(); i++)
            {
                // Children are joined with newlines, so a nested row gives one text that
                // contains() can search.
                sbText.append(mText(((android.view.ViewGroup) oView).getChildAt(i))).append('\n');
            }
        }
        return sbText.toString();
    }
}
