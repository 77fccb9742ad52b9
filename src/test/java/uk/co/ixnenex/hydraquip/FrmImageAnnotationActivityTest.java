package uk.co.ixnenex.hydraquip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.cAppStartHost;
import stubs.cStubServer;
import uk.co.ixnenex.hydraquip.database.extended.cJobImageItem;
import uk.co.ixnenex.sdk.widget.annotation.cDrawableImageView;

/**
 * REP01 picks a photo for the active job SJ100103 from the job screen; the annotation screen opens
 * on it (drawn as a device draws, so that its pixels can be read), and the captioned photo is
 * stored and uploaded to the stand-in server. A class of its own:
 * the app keeps its image folders, made in the first test's data folder, for the process, while
 * Robolectric gives each test a data folder of its own, which the FileProvider serves.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrmImageAnnotationActivityTest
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
    public void pickedPhotoIsAnnotatedCaptionedStoredAndUploaded() throws Exception
    {
        FrmJobDetailsActivity oJobScreen = FrmJobDetailsActivityTest.OpenJob(moHost, "SJ100103");
        int intImagesBefore = cJobImageItem.LoadAllForJobNumber("SJ100103", moApp.getContentResolver()).size();

        Intent oPick = FrmJobDetailsActivityTest.ShowCameraSheetAndPick(moHost, oJobScreen, R.id.camera_btmsheet_choose_photo);
        assertEquals(Intent.ACTION_PICK, oPick.getAction());
        // the gallery hands back a picture
        File oPicture = new File(moApp.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", oPicture);
        shadowOf(oJobScreen).receiveResult(oPick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(oPicture)));
        cAppStartHost.WaitFor(() -> shadowOf(oJobScreen).peekNextStartedActivity() != null);
        Activity oAnnotation = moHost.FollowResults();
        // the picture has loaded once the annotation widget's progress is gone
        cAppStartHost.WaitFor(() -> oAnnotation.findViewById(R.id.annotation_widget_layout_progress).getVisibility() == View.GONE);

        // a line drawn along the picture's top turns with it, a quarter turn, to its right-hand side
        cDrawableImageView imgAnnotation = oAnnotation.findViewById(R.id.annotation_widget_image);
        mTouch(imgAnnotation, MotionEvent.ACTION_DOWN, 4, 4);
        mTouch(imgAnnotation, MotionEvent.ACTION_MOVE, 40, 4);
        mTouch(imgAnnotation, MotionEvent.ACTION_UP, 40, 4);
        oAnnotation.findViewById(R.id.annotation_widget_btn_rotate).performClick();
        cAppStartHost.WaitFor(() -> imgAnnotation.getAlteredBitmap().getWidth() == 48
                && oAnnotation.findViewById(R.id.annotation_widget_layout_progress).getVisibility() == View.GONE);
        assertEquals(moApp.getColor(R.color.annotation_red), imgAnnotation.getAlteredBitmap().getPixel(44, 30));

        oAnnotation.findViewById(R.id.annotation_widget_btn_save).performClick();
        cAppStartHost.WaitFor(oAnnotation::isFinishing);
        assertTrue(moHost.FollowResults() instanceof FrmJobDetailsActivity);

        // a caption over 45 characters gets the code's message
        AlertDialog oCaption = FrmJobDetailsActivityTest.CaptionDialog();
        TextView txtCaption = oCaption.findViewById(R.id.dialog_text);
        txtCaption.setText("Hose burst at the pump outlet, fitting corroded");
        assertEquals(moApp.getString(R.string.frmclosejob_job_max_length_45), ShadowToast.getTextOfLatestToast());
        txtCaption.setText("Hose burst at the pump outlet");
        oCaption.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        cAppStartHost.WaitFor(() -> mImages().size() > intImagesBefore && mImages().get(intImagesBefore).ImgUploaded);
        cJobImageItem oImage = mImages().get(intImagesBefore);
        assertEquals("Hose burst at the pump outlet", oImage.Caption);
        assertTrue(moServer.jobFile("SJ100103", oImage.ImgFilename).startsWith("Hose burst at the pump outlet, 1, "));
    }

    /** A finger on the annotation view at a point of the picture. */
    private static void mTouch(cDrawableImageView imgAnnotation, int intAction, float fltX, float fltY)
    {
        float[] arrPoint = {fltX, fltY};
        imgAnnotation.getImageMatrix().mapPoints(arrPoint);
        imgAnnotation.dispatchTouchEvent(MotionEvent.obtain(0, 0, intAction, arrPoint[0], arrPoint[1], 0));
    }

    private List<cJobImageItem> mImages()
    {
        try
        {
            return cJobImageItem.LoadAllForJobNumber("SJ100103", moApp.getContentResolver());
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }
}
