/*
 * Opens a camera through the AndroidX TakePicture contract, which writes the photo to a Uri
 * supplied by the caller and reports only whether it was saved. onCreate registers the launcher
 * under the fixed key "camera". launch stores the callback and starts the capture.
 */
package uk.co.ixnenex.sdk.widget.launcher;

import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public class cTakePictureActionLauncher implements DefaultLifecycleObserver {

    //region Interfaces and Delegates
    public interface iTakePictureActionCallback {
        /**
         * blnTakenPicture is true only when the image was written to the Uri passed to launch.
         */
        void PictureTaken(boolean blnTakenPicture);
    }
    //endregion

    //region Variables
    private final ActivityResultRegistry moRegistry;
    private ActivityResultLauncher<Uri> moLauncher;
    private iTakePictureActionCallback moCallback;
    //endregion

    //region Constructor
    public cTakePictureActionLauncher(@NonNull ActivityResultRegistry oRegistry) {
        moRegistry = oRegistry;
    }

    //endregion

    //region Public Methods
    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
        moLauncher = moRegistry.register(
                "camera",
                owner,
                new ActivityResultContracts.TakePicture(),
                oTakenPicture -> {
                    if (moCallback != null)
                        moCallback.PictureTaken(oTakenPicture);
                });
    }

    /**
     * oUri must be a destination the camera app can write to. The picture is read back from that
     * Uri afterwards, because the callback carries only a flag.
     */
    public void launch(Uri oUri, iTakePictureActionCallback oCallback) {
        moCallback = oCallback;
        moLauncher.launch(oUri);
    }
    //endregion
}
