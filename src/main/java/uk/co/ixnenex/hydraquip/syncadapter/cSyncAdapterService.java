/*
 * Exposes the sync adapter to the system's sync framework. One adapter is created lazily under a
 * lock using the application context and kept in a static field shared by getSyncAdapter callers
 * and the service. onCreate makes sure it exists before onBind returns its binder.
 */
package uk.co.ixnenex.hydraquip.syncadapter;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class cSyncAdapterService extends Service {

	private static final String TAG = "cSyncService";
	private static cSyncAdapter sSyncAdapter = null;
	private static final Object sSyncAdapterLock = new Object();
	public static cSyncAdapter getSyncAdapter(Context oContext) {
		// Create the sync adapter as a singleton.
		synchronized (sSyncAdapterLock) {
			if (sSyncAdapter == null) {
				sSyncAdapter = new cSyncAdapter(oContext.getApplicationContext(), true);
			}
		}
		return sSyncAdapter;
	}

    @Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "Service created");
		// Create the sync adapter as a singleton.
		sSyncAdapter = getSyncAdapter(this.getApplicationContext());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "Service destroyed");
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return sSyncAdapter.getSyncAdapterBinder();
	}
}
