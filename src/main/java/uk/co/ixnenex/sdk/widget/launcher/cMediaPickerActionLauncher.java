/*
 * Opens the AndroidX visual media picker for a single image or video and returns the selected Uri
 * to a callback. onCreate registers a PickVisualMedia launcher under the fixed key "gallery". Each
 * public launch method chooses a media type and hands it to mLaunchForMediaType, which stores the
 * callback and builds the request. The result comes back through the registered lambda.
 */
package uk.co.ixnenex.sdk.widget.launcher;

import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public class cMediaPickerActionLauncher implements DefaultLifecycleObserver {

    public interface iPhotoPickerActionCallback {
        /**
         * photoUri is null when nothing is selected, and it can point to a video when the video or
         * mixed picker was used.
         */
        void Content(Uri photoUri);
    }

    //region Variables
    private final ActivityResultRegistry moRegistry;
    private ActivityResultLauncher<PickVisualMediaRequest> moLauncher;
    private iPhotoPickerActionCallback moCallback;

    //endregion

    public cMediaPickerActionLauncher(@NonNull ActivityResultRegistry oRegistry) {
        moRegistry = oRegistry;
    }

    //region Public Methods
    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
        moLauncher = moRegistry.register(
                "gallery",
                owner,
                new ActivityResultContracts.PickVisualMedia(),
                oUri -> {
                    if (moCallback != null)
                        moCallback.Content(oUri);
                });
    }

    public void launchImagePicker(iPhotoPickerActionCallback oCallback) {
        mLaunchForMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE, oCallback);
    }

    public void launchVideoPicker(iPhotoPickerActionCallback oCallback) {
        mLaunchForMediaType(ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE, oCallback);
    }

    public void launchImageAndVideoPicker(iPhotoPickerActionCallback oCallback) {
        mLaunchForMediaType(ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE, oCallback);
    }

    /**
     * The picker is limited to this one type, for example "image/gif" shows only GIF images.
     */
    public void launchMIMEType(@NonNull String mstrMimeType, iPhotoPickerActionCallback oCallback) {
        mLaunchForMediaType(
                new ActivityResultContracts.PickVisualMedia.SingleMimeType(mstrMimeType),
                oCallback);
    }

    /**
     * All four launch methods pass through here, so the callback set here is the one the lambda
     * reads; if a result is still pending, the latest launch wins.
     */
    private void mLaunchForMediaType(
            @NonNull ActivityResultContracts.PickVisualMedia.VisualMediaType oMediaType,
            iPhotoPickerActionCallback oCallback) {
        moCallback = oCallback;
        // Relies on onCreate having already set moLauncher.
        moLauncher.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(oMediaType)
                .build());
    }

    //endregion
}
