/*
 * Reads a File from the intent's serializable extra, puts its name in the title bar and plays it
 * in the layout's VideoView, with a MediaController anchored to that view for play, pause and
 * seeking. All of the setup runs inside one try, so any exception is reported through
 * cApplicationData and the screen stays open without playback.
 */
package uk.co.ixnenex.hydraquip;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;

/**
 * Plays a downloaded media-library video ("videofile", the local java.io.File) with the
 * platform's player controls.
 */
public class FrmVideoPlayerActivity extends aFrmTrackingActivity {

    private static final String TAG = "FrmVideoPlayerActivity";

    public static final String kINTENT_VIDEO_FILE = "videofile";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_video_player);
            // An extra of another type throws on this cast, and a missing extra throws at getName
            // on the next line; both end in the catch below.
            File oVideo = (File) getIntent().getSerializableExtra(kINTENT_VIDEO_FILE);
            setTitle(oVideo.getName());

            VideoView vPlayer = findViewById(R.id.videoplayer_view);
            MediaController oControls = new MediaController(this);
            oControls.setAnchorView(vPlayer);
            vPlayer.setMediaController(oControls);
            vPlayer.setVideoURI(Uri.fromFile(oVideo));
            vPlayer.start();
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreate", this, e);
        }
    }
}
