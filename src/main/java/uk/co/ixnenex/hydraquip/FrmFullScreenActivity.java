/*
 * Shows one image full screen without a title bar. A local file path extra takes priority and is
 * decoded through cImage.DecodeFileForDisplay; otherwise a URL extra is loaded with Glide; with
 * neither, the activity finishes at once.
 */
package uk.co.ixnenex.hydraquip;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.sdk.image.cImage;

public class FrmFullScreenActivity extends Activity {

    private static final String TAG = "FrmFullScreenActivity";

    public static final String kCALLER_ACTIVITY_IMAGEPATH = "imagepath";
    public static final String kCALLER_ACTIVITY_IMAGEURL = "imageurl";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // requestWindowFeature has to run before setContentView, otherwise Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(R.layout.fullscreen_image);

            ImageView oImgView = findViewById(R.id.fullscreen_imageview);
            Bundle extras = getIntent().getExtras();
            // TextUtils.isEmpty treats the empty default and null alike, so an extra that is
            // present but empty falls through to the next source.
            String strImagePath = "";
            String strImageURL = null;

            if (extras != null) {
                // An image path can be received from the calling activity
                if (extras.containsKey(kCALLER_ACTIVITY_IMAGEPATH)) {
                    strImagePath = extras.getString(kCALLER_ACTIVITY_IMAGEPATH);
                }
                // Or if no image file, an image URL may be displayed instead
                if (extras.containsKey(kCALLER_ACTIVITY_IMAGEURL)) {
                    strImageURL = extras.getString(kCALLER_ACTIVITY_IMAGEURL);
                }
            }
            if (!TextUtils.isEmpty(strImagePath)) {
                // The file is decoded synchronously on the UI thread, while the URL branch lets
                // Glide load asynchronously.
                oImgView.setImageBitmap(cImage.DecodeFileForDisplay(new File(strImagePath), this, true));
            } else if (!TextUtils.isEmpty(strImageURL)) {
                Glide.with(this).load(strImageURL).into(oImgView);
            } else {
                // No image to display so return
                finish();
            }
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreate", this, ex);
        }
    }
}
