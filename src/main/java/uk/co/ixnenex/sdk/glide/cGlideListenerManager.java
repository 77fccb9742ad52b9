/*
 * Process-wide registry, reached through sharedInstance, that maps an image URL to the
 * iGlideListener waiting on its load; cGlideImageUrlLoader registers before a load and removes the
 * entry on success or failure.
 */
package uk.co.ixnenex.sdk.glide;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class cGlideListenerManager {

    private static cGlideListenerManager instance = null;

    /**
     * One listener per URL: registering the same URL again replaces the earlier listener.
     */
    private HashMap<String, iGlideListener> LISTENERS = new HashMap<String, iGlideListener>();
    private Handler moHandler = null;

    private cGlideListenerManager() {
        moHandler = new Handler(Looper.getMainLooper());
    }

    public static cGlideListenerManager sharedInstance() {
        if (instance == null) {
            instance = new cGlideListenerManager();
        }
        return instance;
    }

    public void RegisterListener(String strUrl, iGlideListener oListener) {
        LISTENERS.put(strUrl, oListener);
    }

    public void UnregisterListener(String strUrl) {
        if (LISTENERS.containsKey(strUrl) == true) {
            LISTENERS.remove(strUrl);
        }
    }

    /**
     * Posts AuthenticationFailure to the main thread through moHandler so the listener may touch
     * views; URLs with no entry are ignored.
     */
    public void AuthFailureCallback(String strUrl) {
        if (LISTENERS.containsKey(strUrl) == true) {
            final iGlideListener oListener = LISTENERS.get(strUrl);
            if (oListener != null) {
                moHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (oListener != null) {
                            oListener.AuthenticationFailure();
                        }
                    }
                });

            }
        }
    }


}
