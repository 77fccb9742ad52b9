package uk.co.ixnenex.hydraquip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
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
 * REP01 opens the media library from the main screen's drawer: a video is downloaded from the
 * stand-in server, then opens in the app's player.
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
    public void mediaVideoDownloadsAndOpensInThePlayer() throws Exception
    {
        FrmMainActivity oMain = (FrmMainActivity) moHost.Top();
        FrmHoseRegistryActivityTest.ClickRow(oMain.findViewById(R.id.main_drawer_list), moApp.getString(R.string.frmmain_drawer_media));
        cAppStartHost.WaitFor(() -> oMain.findViewById(R.id.fragment_media_listview) != null
                && ((ListView) oMain.findViewById(R.id.fragment_media_listview)).getAdapter() != null);

        // the first tap downloads the video, the second opens it
        oMain.HandleButtonClickEvent(mVideoRow(oMain));
        // downloaded once the download's progress dialog has gone
        cAppStartHost.WaitFor(() -> mDownloaded(oMain) != null && org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        oMain.HandleButtonClickEvent(mVideoRow(oMain));
        FrmVideoPlayerActivity oPlayer = (FrmVideoPlayerActivity) moHost.FollowResults();
        File oFile = (File) oPlayer.getIntent().getSerializableExtra(FrmVideoPlayerActivity.kINTENT_VIDEO_FILE);
        assertEquals("crimping a hose.mp4", oFile.getName());
        assertTrue(oFile.length() > 0);
    }

    /** The row of the library's one video, as the list shows it. */
    private static View mVideoRow(FrmMainActivity oMain)
    {
        ListView lstMedia = oMain.findViewById(R.id.fragment_media_listview);
        for (int intRow = 0; intRow < lstMedia.getAdapter().getCount(); intRow++)
        {
            View oRow = mFind(lstMedia.getAdapter().getView(intRow, null, lstMedia), "Crimping a hose");
            if (oRow != null) return oRow;
        }
        throw new AssertionError("the video is not listed");
    }

    /** The tagged media row holding a title. */
    private static View mFind(View oView, String strTitle)
    {
        if (oView instanceof ViewGroup)
        {
            ViewGroup oGroup = (ViewGroup) oView;
            TextView lblTitle = oGroup.findViewById(R.id.media_title);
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
        File[] arrFiles = new File(uk.co.ixnenex.hydraquip.processclasses.cApplicationData.sharedApplicationData(oMain).MediaCachePath).listFiles();
        if (arrFiles == null) return null;
        for (File oFile : arrFiles)
        {
            if (oFile.getName().endsWith(".mp4") && oFile.length() > 0) return oFile;
        }
        return null;
    }
}
