/*
 * Lets the user draw over an image file whose path arrives in the launching intent, then
 * overwrites that same file with the annotated result. onCreate reads the path, builds a
 * FileProvider content URI, and either sets up the annotation layout straight away or, for files
 * over 20,000,000 bytes, first hands the file to cApplicationData.ScaleImageFile on a background
 * thread and then sets up on the UI thread. The layout reports save, close, error and exception
 * events through a listener that is registered in onResume and removed in onPause. A successful
 * save writes the bitmap back as JPEG off the UI thread and finishes with RESULT_OK, while a close
 * or a failed write finishes with RESULT_CANCELED.
 */
package uk.co.ixnenex.hydraquip;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.Executors;

import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.sdk.util.cUtil;
import uk.co.ixnenex.sdk.widget.annotation.cAnnotationLayout;
import uk.co.ixnenex.sdk.widget.annotation.eAnnotationStrokeColorEnumerator;
import uk.co.ixnenex.sdk.widget.annotation.eAnnotationStrokeWidthEnumerator;
import uk.co.ixnenex.sdk.widget.annotation.iAnnotationLayoutListener;

/*************************************************************************************************/
/********************************* ACTIVITY - IMAGE ANNOTATION ***********************************/
/*************************************************************************************************/

public class FrmImageAnnotationActivity extends AppCompatActivity
{

    /**
     * Passed as the first argument to every analytics exception log in this activity.
     */
    private static final String TAG = "ImageAnnotationAct";

    // Parameters
    public static final String kINTENT_IMAGE_FILE_PATH = "IMAGE_FILE_PATH";

    /**
     * Stays null if onCreate throws before the lookup, which is why the resume and pause handlers
     * check it.
     */
    private cAnnotationLayout mAnnotationView;

    /**
     * Set only when the file exists, so null here covers a missing extra, an empty path or a
     * missing file.
     */
    private Uri mImageUri;

    /**
     * Both the image being edited and the save destination, since a save truncates and rewrites
     * it. It can be non-null while mImageUri is null, when the path names a file that does not
     * exist.
     */
    private File mImageFile;

    /**********************************************************************************************/
    /****************************************** GENERAL *******************************************/
    /**********************************************************************************************/

    // Life Cycle
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Any failure during setup is only logged, so the activity can stay open with a partly
        // configured view.
        try
        {
            // Standard Instance
            super.onCreate(savedInstanceState);
            // Must come before the findViewById calls, which search this inflated layout.
            setContentView(R.layout.activity_image_annotation);

            // Set Toolbar as Action Bar
            Toolbar toolbar = findViewById(R.id.image_annotation_toolbar);
            setSupportActionBar(toolbar);

            // Enable the Up button
            ActionBar ab = getSupportActionBar();
            // getSupportActionBar may return null, in which case the title and Up button are
            // skipped.
            if (ab != null)
            {
                ab.setTitle(R.string.image_annotation_title);
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayShowHomeEnabled(true);
            }

            // UI Members
            mAnnotationView = findViewById(R.id.image_annotation_layout);

            // Get parameters
            mLoadImageFilePathFromIntent();

            // Validate the parameters
            if ((mImageUri == null) || (mImageFile == null))
            {
                // Finishing and returning here keeps the setup code from dereferencing the null
                // fields.
                cApplicationData.ShowToast(this, R.string.image_not_found_try_again);
                finish();
                return;
            }

            // Set Annotation Size
            if (mImageFile.length() > 20000000) // large image, resize it first
                mAsyncResizeImage();
            else
                mSetupAnnotationView();


        }
        catch (Exception e)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreate", this, e);
        }
    }

    // Events
    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            // Registering on every resume and unregistering on every pause means widget callbacks
            // only arrive while the activity is in the foreground.
            if (mAnnotationView != null)
                mAnnotationView.RegisterForAnnotationLayoutListener(listenerAnnotation);
        }
        catch (Exception e)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onResume", this, e);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        try
        {
            if (mAnnotationView != null)
                mAnnotationView.UnRegisterFromAnnotationLayoutListener();
        }
        catch (Exception e)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onPause", this, e);
        }
    }

    // Menu / Actions
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try
        {
            // Only the Up button is handled; every item, including Up, still goes on to the
            // superclass.
            switch (item.getItemId())
            {
                case android.R.id.home:
                    // Because onBackPressed is overridden below, Up only shows the reminder toast
                    // and does not leave the screen.
                    onBackPressed();
                    break;
            }
        }
        catch (Exception e)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onOptionsItemSelected", this, e);
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed()
    {
        // Never calls super, so neither Back nor Up closes the activity; only the widget's save
        // and close callbacks call finish.
        Toast.makeText(this, "Please save changes before exit.", Toast.LENGTH_SHORT).show();
    }

    // Resizing Image
    private void mAsyncResizeImage()
    {
        // Runs on a new single-thread executor so that scaling a large file does not block the UI
        // thread.
        Executors.newSingleThreadExecutor()
                .execute(() ->
                {
                    // For example, a screen width of 1080 gives a target width of 2160, passed to
                    // ScaleImageFile with the file's absolute path.
                    try
                    {
                        // Twice the current Screen Width
                        int iResizeWidth = cUtil.getScreenWidth() * 2;

                        // Scale it
                        cApplicationData.ScaleImageFile(mImageFile.getAbsolutePath(), iResizeWidth, true);

                        // Trigger on UI Thread
                        mSetupAnnotationView_OnUIThread();
                    }
                    catch (Exception e)
                    {
                        // If scaling throws, mSetupAnnotationView is never reached and the view
                        // stays unconfigured.
                        cApplicationData.LogExceptionInGoogleAnalytics(TAG, "mAsyncResizeImage", this, e);
                    }
                });
    }

    /**
     * Android views may only be touched from the UI thread, so the background resize posts the
     * setup back here.
     */
    private void mSetupAnnotationView_OnUIThread()
    {
        runOnUiThread(()->
        {
            try
            {
                mSetupAnnotationView();
            }
            catch (Exception e)
            {
                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "mSetupAnnotationView_OnUIThread", this, e);
            }
        });
    }


    /**********************************************************************************************/
    /***************************************** LISTENERS ******************************************/
    /**********************************************************************************************/

    private final iAnnotationLayoutListener listenerAnnotation = new iAnnotationLayoutListener()
    {
        // Receives the annotated bitmap from the widget and persists it to mImageFile.
        @Override
        public void OnAnnotationWidgetSaveSuccessful(Bitmap bmpAnnotatedImage)
        {
            // This try covers only scheduling the work; failures inside the background task are
            // handled by the inner catch.
            try
            {
                // Save on a background thread
                Executors.newSingleThreadExecutor()
                        .execute(() ->
                        {
                            try
                            {
                                // Save Bitmap to storage
                                try (OutputStream os = Files.newOutputStream(Paths.get(mImageFile.getPath()), StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING))
                                {
                                    // Quality 100 keeps the JPEG at maximum quality, whatever the
                                    // original file's format was.
                                    bmpAnnotatedImage.compress(Bitmap.CompressFormat.JPEG, 100, os);
                                    os.flush();
                                }

                                // Exit from form
                                runOnUiThread(()->
                                {
                                    // Set Result Flag
                                    setResult(RESULT_OK);

                                    // Close
                                    finish();
                                });
                            }
                            catch (Exception e1)
                            {
                                // Any write failure is logged and the activity still closes,
                                // reporting RESULT_CANCELED to the caller.
                                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "btnSave_Click_async",
                                        getLocalContext(), e1);

                                // setResult and finish are posted to the UI thread because this
                                // runs on the executor thread.
                                runOnUiThread(()->
                                {
                                    // Set Result Flag
                                    setResult(RESULT_CANCELED);

                                    // Exit from form
                                    finish();
                                });
                            }
                        });
            }
            catch (Exception e)
            {
                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "OnAnnotationWidgetSaveSuccessful", getLocalContext(), e);
            }

        }

        @Override
        public void OnAnnotationWidgetClose()
        {
            // Closing from the widget leaves the file untouched and reports cancellation.
            try
            {
                // Set Result Flag
                setResult(RESULT_CANCELED);

                // Close
                finish();

            }
            catch (Exception e)
            {
                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "OnAnnotationWidgetClose", getLocalContext(), e);
            }
        }

        @Override
        public void OnAnnotationWidgetSaveError(String strError)
        {
            // Can't save the bitmap, give an error
            try
            {
                // The activity stays open after the error dialog, so the user can try saving again
                // or close.
                ShowErrorMessage(strError);
            }
            catch (Exception e)
            {
                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "OnAnnotationWidgetSaveError", getLocalContext(), e);
            }
        }

        @Override
        public void OnAnnotationWidgetException(String strMethod, Exception ex)
        {
            // Logs under the method name supplied by the widget rather than a name from this
            // activity.
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, strMethod, getLocalContext(), ex);
        }
    };

    /**********************************************************************************************/
    /****************************************** CONTEXT *******************************************/
    /**********************************************************************************************/

    // Activity context for use inside the listener
    private Context getLocalContext()
    {
        // Inside the anonymous listener, this refers to the listener itself, so this helper
        // supplies the activity as a Context.
        return this;
    }

    /**********************************************************************************************/
    /******************************************* METHODS ******************************************/
    /**********************************************************************************************/

    // Setup
    private void mSetupAnnotationView()
    {
        // Loads the image through the content URI; the second argument is passed as null.
        mAnnotationView.SetupView(mImageUri, null);

        // Default the stroke color to red, thick
        mAnnotationView.SetStrokeColor(eAnnotationStrokeColorEnumerator.RED);
        // Stroke defaults are applied after SetupView, on every setup path.
        mAnnotationView.SetStrokeWidth(eAnnotationStrokeWidthEnumerator.WIDTH_3PT);
    }

    // Show Error
    private void ShowErrorMessage(String strErrorMessage)
    {
        // Skips the dialog when the activity is going away, since a dialog cannot be attached to a
        // window that is closing.
        if (this.isFinishing() || this.isDestroyed())
            return;

        // Prepare dialog message
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        // Inflated with no parent because the AlertDialog supplies the container; the annotation
        // silences the lint warning about the null root.
        @SuppressLint("InflateParams") final View dialogView = inflater.inflate(R.layout.dialog_redscheme, null);
        ((TextView) dialogView.findViewById(R.id.dialog_title)).setText(R.string.frmX_error);
        ((TextView) dialogView.findViewById(R.id.dialog_message)).setText(strErrorMessage);
        // The single negative button only dismisses, and cancelable lets Back or an outside touch
        // dismiss it too.
        builder.setView(dialogView)
                .setNegativeButton(getString(R.string.frmX_ok), (DialogInterface dialog, int id) ->
                {
                    dialog.dismiss();
                }).setCancelable(true)
                .show();
    }

    // Parameters
    private void mLoadImageFilePathFromIntent()
    {
        // Get the file path and URI as from parameters
        Intent data = getIntent();
        // getExtras returns null when the intent carries no extras, leaving both fields null.
        Bundle b = data.getExtras();
        if (b != null)
        {
            if (b.containsKey(kINTENT_IMAGE_FILE_PATH))
            {
                String strImageFilePath = b.getString(kINTENT_IMAGE_FILE_PATH, null);
                // Treats a null path and an empty path the same way.
                if (!TextUtils.isEmpty(strImageFilePath))
                {
                    mImageFile = new File(strImageFilePath);
                    if (mImageFile.exists())
                    {
                        // The authority string must match a provider declared in the manifest;
                        // otherwise getUriForFile throws, and onCreate's catch logs the exception.
                        mImageUri = FileProvider.getUriForFile(this, "uk.co.ixnenex.hydraquip.provider",
                                mImageFile);
                    }
                }
            }
        }
    }



}
