/*
 * Hosts the account authenticator for the system. onCreate builds one authenticator with the
 * service as its context, and onBind returns that authenticator's binder, so every bind is served
 * by the same instance. Verbose logging happens only when it is enabled for the tag.
 */
package uk.co.ixnenex.hydraquip.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class cAccountAuthenticatorService extends Service {
    private static final String TAG = "AccAuthService";

    private cAccountAuthenticator moAuthenticator;

    @Override
    public void onCreate() {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "Authentication Service started.");
        }
        moAuthenticator = new cAccountAuthenticator(this);
    }

    @Override
    public void onDestroy() {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "Authentication Service stopped.");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "getBinder() ... returning cAccountAuthenticator binder");
        }
        return moAuthenticator.getIBinder();
    }
}
