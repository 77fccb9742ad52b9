/*
 * Drives a video capture for job SJ100103 from the job screen through to the job-videos screen,
 * and checks that the upload reaches the cStubServer. CameraApp registers a camera app and the
 * camera permission first. The test then picks take-video from the camera sheet, writes the video
 * bytes itself to the file the capture intent names, and hands back RESULT_OK. After the caption
 * dialog it follows to the videos screen and waits for the single row to be marked uploaded. Each
 * test gets its own server and logged-in host, and tearDown closes both.
 */
package uk.co.ixnenex.hydraquip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.Random;

import stubs.cAppStartHost;
import stubs.cStubServer;
import uk.co.ixnenex.hydraquip.database.extended.cJobImageItem;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eImageType;

/**
 * REP01 takes a video on the active job SJ100103 from the job screen; the job-videos screen
 * uploads it to the stand-in server in chunks and shows it done.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmJobVideoDetailsActivityTest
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
    public void takenVideoIsCaptionedUploadedAndShownDone() throws Exception
    {
        // Must run before the camera sheet is used; it gives the capture intent an activity to
        // resolve to and grants the camera permission.
        CameraApp(moApp, MediaStore.ACTION_VIDEO_CAPTURE);

        FrmJobDetailsActivity oJobScreen = FrmJobDetailsActivityTest.OpenJob(moHost, "SJ100103");
        Intent oCapture = FrmJobDetailsActivityTest.ShowCameraSheetAndPick(moHost, oJobScreen, R.id.camera_btmsheet_take_video);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, oCapture.getAction());
        // the camera app writes the video to the file behind the URI it is given: 1.5 MB, sent as two chunks
        assertEquals("Video_temp.mp4", oCapture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class).getLastPathSegment());
        // Random seeded with 7 gives the same bytes on every run; only their count, 1500000, is
        // checked on the server.
        byte[] arrVideo = new byte[1500000];
        new Random(7).nextBytes(arrVideo);
        Files.write(cUser.GetJobImageForType("SJ100103", "Video_temp.mp4", eImageType.VIDEO).toPath(), arrVideo);
        // The result data is null, so the video reaches the app only through the file written just
        // above.
        shadowOf(oJobScreen).receiveResult(oCapture, Activity.RESULT_OK, null);

        AlertDialog oCaption = FrmJobDetailsActivityTest.CaptionDialog();
        ((TextView) oCaption.findViewById(R.id.dialog_text)).setText("Leak at the ram seal");
        oCaption.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        cAppStartHost.WaitFor(() -> shadowOf(oJobScreen).peekNextStartedActivity() != null);
        FrmJobVideoDetailsActivity oVideos = (FrmJobVideoDetailsActivity) moHost.FollowResults();

        ListView lstVideos = oVideos.findViewById(R.id.jobvideos_listview);
        // Waits until there is exactly one row and it is flagged ImgUploaded, so the server
        // assertions below see a finished upload.
        cAppStartHost.WaitFor(() -> lstVideos.getAdapter().getCount() == 1 && ((cJobImageItem) lstVideos.getAdapter().getItem(0)).ImgUploaded);
        cJobImageItem oVideo = (cJobImageItem) lstVideos.getAdapter().getItem(0);
        // The server's record for the uploaded file holds the caption typed above, a number and
        // the byte count written, 1500000.
        assertEquals("Leak at the ram seal, 4, 1500000", moServer.jobFile("SJ100103", oVideo.ImgFilename));
        // getView with no convert view builds a fresh row bound to item 0, so its text can be read
        // without laying out the list.
        View oRow = lstVideos.getAdapter().getView(0, null, lstVideos);
        assertEquals("Upload successful", ((TextView) oRow.findViewById(R.id.list_jobvideo_text)).getText().toString());
        // an uploaded video can't be cleared
        assertNull(oRow.findViewById(R.id.list_jobvideo_clear).getTag());
    }

    /** The device has a camera app for the action, and the user lets the app use the camera. */
    static void CameraApp(Application oApp, String strAction)
    {
        // Granted up front so the app's camera permission check passes.
        shadowOf(oApp).grantPermissions(Manifest.permission.CAMERA);
        // Registers a made-up activity for an intent with this action, so package-manager lookups
        // for the action find one match.
        ResolveInfo oCameraApp = new ResolveInfo();
        oCameraApp.activityInfo = new ActivityInfo();
        oCameraApp.activityInfo.packageName = "com.example.camera";
        oCameraApp.activityInfo.name = "com.example.camera.Capture";
        shadowOf(oApp.getPackageManager()).addResolveInfoForIntent(new Intent(strAction), oCameraApp);
    }
}
