/*
 * Lets the user choose one piece of content matching a MIME type through the AndroidX GetContent
 * contract and returns its Uri. onCreate registers the launcher under the fixed key "content".
 * launch records the callback and opens the chooser, and the registered lambda forwards the chosen
 * Uri.
 */
package uk.co.ixnenex.sdk.widget.launcher;

import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public class cGetContentActionLauncher implements DefaultLifecycleObserver {

    public interface iGetContentActionCallback {
        /**
         * oUri is null when the user leaves the chooser without picking anything.
         */
        void Content(@Nullable Uri oUri);
    }

    //region Variables
    private final ActivityResultRegistry moRegistry;
    private ActivityResultLauncher<String> moLauncher;
    private iGetContentActionCallback moCallback;
    //endregion

    //region Constructor
    public cGetContentActionLauncher(@NonNull ActivityResultRegistry oRegistry) {
        moRegistry = oRegistry;
    }

    //endregion

    //region Public Methods
    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
        moLauncher = moRegistry.register(
                "content",
                owner,
                new ActivityResultContracts.GetContent(),
                oResult -> {
                    if (moCallback != null)
                        moCallback.Content(oResult);
                });
    }

    public void launch(String strMimeType, iGetContentActionCallback oCallback) {
        moCallback = oCallback;
        moLauncher.launch(strMimeType);
    }
    //endregion

}
