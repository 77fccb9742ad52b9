/*
 * Requests one runtime permission through the AndroidX RequestPermission contract and reports the
 * outcome to a callback. The same string is both the registry key and the permission name.
 * onCreate registers the launcher. launch checks in order: whether the permission is already
 * granted, then whether a rationale should be shown. Only if neither holds does it open the system
 * prompt, whose answer returns through the registered lambda.
 */
package uk.co.ixnenex.sdk.widget.launcher;

import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public class cAppPermissionLauncher implements DefaultLifecycleObserver {

    public interface iAppPermissionCallback {
        void GrantStatus(boolean blnGranted, String strPermissions);

        /**
         * Called in place of the system prompt, so no request is made on this path and the caller
         * decides what happens next.
         */
        void ShowRequestPermissionRationale(String mstrKey);
    }

    //region Variables
    private final String mstrKey;
    private final ActivityResultRegistry moRegistry;
    private ActivityResultLauncher<String> moLauncher;
    private iAppPermissionCallback moCallback;
    //endregion

    //region Constructor
    public cAppPermissionLauncher(
            @NonNull String strKey,
            @NonNull ActivityResultRegistry oRegistry) {
        mstrKey = strKey;
        moRegistry = oRegistry;
    }
    //endregion

    //region Public Methods
    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
        moLauncher = moRegistry.register(
                mstrKey,
                owner,
                new ActivityResultContracts.RequestPermission(),
                oResult -> {
                    // oResult is true when the user granted the permission in the prompt.
                    if (moCallback != null)
                        moCallback.GrantStatus(oResult, mstrKey);
                });
    }

    public void launch(@NonNull ComponentActivity oActivity, iAppPermissionCallback oCallback) {
        // The callback is set before the checks because the granted and rationale branches report
        // at once, while the prompt branch reports later through the lambda.
        moCallback = oCallback;
        // For example, an already granted permission calls GrantStatus(true, key) immediately. A
        // refused one with a rationale due calls ShowRequestPermissionRationale. Anything else
        // opens the prompt, and GrantStatus arrives from the lambda.
        if (ContextCompat.checkSelfPermission(
                oActivity,
                mstrKey
        ) == PackageManager.PERMISSION_GRANTED) {
            // If already allowed
            if (moCallback != null)
                moCallback.GrantStatus(true, mstrKey);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                oActivity,
                mstrKey
        )) {
            // Need to show permission rationale
            if (moCallback != null)
                moCallback.ShowRequestPermissionRationale(mstrKey);
        } else
            moLauncher.launch(mstrKey);
    }
    //endregion

}
