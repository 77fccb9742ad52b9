/*
 * Opens the media screen from the drawer and reads each visible row by walking its view tree into
 * text of the form "Heading:title,". The Download label is then tapped with real touch events at
 * its on-screen centre. The test waits for a non-empty .mp4 in the media cache and for the latest
 * dialog to have closed. A click on the same row is followed to FrmVideoPlayerActivity, whose
 * intent must carry the downloaded file. The helpers share no state; mVideoRow and mTap each idle
 * the main looper so the list and any posted clicks are current before they act.
 */
package uk.co.ixnenex.hydraquip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubs.cAppStartHost;
import stubs.cStubServer;

/**
 * REP01 opens the media library from the main screen's drawer: the library's items are listed by
 * category; a video is downloaded from the stand-in server, then opens in the app's player.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmVideoPlayerActivityTest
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
    public void mediaIsListedByCategoryAndATappedDownloadLabelDownloadsTheVideo() throws Exception
    {
        FrmMainActivity oMain = (FrmMainActivity) moHost.Top();
        FrmHoseRegistryActivityTest.ClickRow(oMain.findViewById(R.id.main_drawer_list), moApp.getString(R.string.frmmain_drawer_media));
        // Rows are read with getChildAt, which sees only laid-out children, so the wait also needs
        // at least one child.
        cAppStartHost.WaitFor(() -> oMain.findViewById(R.id.fragment_media_listview) != null
                && ((ListView) oMain.findViewById(R.id.fragment_media_listview)).getChildCount() > 0);
        ListView lstMedia = oMain.findViewById(R.id.fragment_media_listview);
        StringBuilder sbShown = new StringBuilder();
        for (int intRow = 0; intRow < lstMedia.getChildCount(); intRow++)
        {
            sbShown.append(mShown(lstMedia.getChildAt(intRow))).append("|");
        }
        // Each row adds its heading and titles, then "|": the Training row holds two titles, so it
        // reads "Training:Crimping a hose,Hose assembly basics,".
        assertEquals("Safety:Safe isolation of hydraulic systems,|Training:Crimping a hose,Hose assembly basics,|"
                + "Safety:Torque settings,|", sbShown.toString());

        // a tap on the video's Download label downloads it, a tap on its row then opens it
        mTap(oMain, mVideoRow(lstMedia).findViewById(R.id.media_btnAction));
        // The download counts as done only when a non-empty .mp4 is cached and a dialog was shown
        // and is no longer showing.
        cAppStartHost.WaitFor(() -> mDownloaded(oMain) != null && org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // The row is looked up again after the download rather than reused, since the list may
        // have rebuilt its rows.
        mVideoRow(lstMedia).performClick();
        FrmVideoPlayerActivity oPlayer = (FrmVideoPlayerActivity) moHost.FollowResults();
        // The player's intent carries the video as a Serializable File under kINTENT_VIDEO_FILE.
        File oFile = (File) oPlayer.getIntent().getSerializableExtra(FrmVideoPlayerActivity.kINTENT_VIDEO_FILE);
        assertEquals("crimping a hose.mp4", oFile.getName());
        assertTrue(oFile.length() > 0);
    }

    /** A category's heading and the titles shown under it, as "Heading:title,title,". */
    private static String mShown(View oView)
    {
        // A media_title text ends the walk for that branch and yields its text plus a comma.
        if (oView instanceof TextView && oView.getId() == R.id.media_title)
        {
            return ((TextView) oView).getText() + ",";
        }
        // A list_media_title view gives the heading plus a colon; any other view adds nothing of
        // its own, but a group still recurses into all its children in order.
        String strShown = oView.getId() == R.id.list_media_title ? ((TextView) oView).getText() + ":" : "";
        if (oView instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) oView).getChildCount(); i++)
            {
                strShown += mShown(((ViewGroup) oView).getChildAt(i));
            }
        }
        return strShown;
    }

    /** The row of the library's one video, as the list shows it now. */
    private static View mVideoRow(ListView lstMedia)
    {
        // Pending layout and messages are run first, so the children read below are the ones now
        // on screen.
        shadowOf(Looper.getMainLooper()).idle();
        for (int intRow = 0; intRow < lstMedia.getChildCount(); intRow++)
        {
            View oRow = mFind(lstMedia.getChildAt(intRow), "Crimping a hose");
            if (oRow != null) return oRow;
        }
        // If no row holds the title, the test fails here with an AssertionError rather than going
        // on with null.
        throw new AssertionError("the video is not listed");
    }

    /** A finger's tap on the view where the screen shows it. */
    private static void mTap(Activity oScreen, View oView)
    {
        int[] arrAt = new int[2];
        oView.getLocationInWindow(arrAt);
        // The tap point is the view's centre in window coordinates: a view at x 100 with width 40
        // is tapped at x 120.
        float fltX = arrAt[0] + oView.getWidth() / 2f;
        float fltY = arrAt[1] + oView.getHeight() / 2f;
        long lngNow = SystemClock.uptimeMillis();
        oScreen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(lngNow, lngNow, MotionEvent.ACTION_DOWN, fltX, fltY, 0));
        // The up event uses the same point 50 ms after the down, and idling afterwards runs any
        // click the pair posted.
        oScreen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(lngNow, lngNow + 50, MotionEvent.ACTION_UP, fltX, fltY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tagged media row holding a title. */
    private static View mFind(View oView, String strTitle)
    {
        if (oView instanceof ViewGroup)
        {
            ViewGroup oGroup = (ViewGroup) oView;
            TextView lblTitle = oGroup.findViewById(R.id.media_title);
            // The group is tested before its children, so the outermost group with a String tag
            // and a matching media_title anywhere below it is returned.
            if (oGroup.getTag() instanceof String && lblTitle != null && strTitle.equals(lblTitle.getText().toString()))
            {
                return oGroup;
            }
            for (int i = 0; i < oGroup.getChildCount(); i++)
            {
                View oFound = mFind(oGroup.getChildAt(i), strTitle);
                if (oFound != null) return oFound;
            }
        }
        return null;
    }

    private static File mDownloaded(FrmMainActivity oMain)
    {
        // The directory comes from the app's MediaCachePath; listFiles gives null when it does not
        // exist, so null is returned then.
        File[] arrFiles = new File(uk.co.ixnenex.hydraquip.processclasses.cApplicationData.sharedApplicationData(oMain).MediaCachePath).listFiles();
        if (arrFiles == null) return null;
        for (File oFile : arrFiles)
        {
            // Zero-length files are skipped, so a file created but not yet written does not count
            // as downloaded.
            if (oFile.getName().endsWith(".mp4") && oFile.length() > 0) return oFile;
        }
        return null;
    }
}
