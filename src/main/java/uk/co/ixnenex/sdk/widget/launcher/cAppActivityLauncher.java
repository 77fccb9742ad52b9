/*
 * Starts another activity through the AndroidX StartActivityForResult contract and passes its
 * ActivityResult to a plain callback. The object is added to a lifecycle as an observer. Its
 * onCreate registers a launcher under the caller's key. launch then stores the callback and starts
 * the intent, and the registered lambda forwards the result when it comes back.
 */
package uk.co.ixnenex.sdk.widget.launcher;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public class cAppActivityLauncher implements DefaultLifecycleObserver {

    public interface iAppActivityCallback {
        void Result(ActivityResult oActivityResult);
    }

    //region Variables
    private final String mstrKey;
    private final ActivityResultRegistry moRegistry;
    private ActivityResultLauncher<Intent> moLauncher;
    /**
     * Holds only the callback of the latest launch, so a second launch before the first result
     * arrives replaces it.
     */
    private iAppActivityCallback moCallback;
    //endregion

    //region Constructor
    public cAppActivityLauncher(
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
        // AndroidX requires a lifecycle-bound registration to happen before the owner reaches
        // STARTED, and running it from onCreate meets that.
        moLauncher = moRegistry.register(
                mstrKey,
                owner,
                new ActivityResultContracts.StartActivityForResult(),
                oResult -> {
                    // A result that arrives while no callback is set, for example after this
                    // object has been recreated, is dropped.
                    if (moCallback != null)
                        moCallback.Result(oResult);
                });
    }

    public void launch(Intent oIntent,
                       ActivityOptionsCompat oComp,
                       iAppActivityCallback oCallback) {
        moCallback = oCallback;
        // moLauncher is set only in onCreate, so onCreate must have run before launch is called.
        moLauncher.launch(oIntent, oComp);
    }
    //endregion

}
