package uk.co.ixnenex.hydraquip.processclasses;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.PeriodicSync;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.syncadapter.cSyncAdapter;

/**
 * Handles device boot and connectivity changes. The boot work runs on a background task because it
 * queries accounts and sync settings.
 */
public class cMyBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "cMyBroadcastReceiver";

	@Override
	public void onReceive (Context oContext, Intent intent) {

		try {

			// The action is checked for null before comparing, because a broadcast may arrive
			// without one.
			if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {

				cBackgroundWorker_AsyncTask oBackgroundWorker = new cBackgroundWorker_AsyncTask();

				oBackgroundWorker.execute(oContext);

			} else if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {

				cSyncAdapter.NetworkStateChanged(oContext);

			}

		} catch (Exception e) {

			if (Log.isLoggable(TAG, Log.ERROR)) {
				Log.e(TAG, "onReceive", e);
			} else {
				e.printStackTrace();
			}

		}

	}

	//class to check and start periodic sync
	private class cBackgroundWorker_AsyncTask extends AsyncTask<Context, Void, Boolean> {

		@Override
		protected Boolean doInBackground (Context... arrContexts) {

			Account[] arrAccounts;
			long lngFrequency = 0;

			// The task needs a non-null context as its first argument and returns false without
			// doing anything if it is missing.
			if (arrContexts != null) {
				if (arrContexts.length == 0) {

					return false;

				} else if (arrContexts[0] == null) {

					return false;

				}

			} else {

				return false;

			}

			try {

				arrAccounts = AccountManager.get(arrContexts[0]).getAccountsByType(arrContexts[0].getString(R.string.ACCOUNT_TYPE));

				//if accounts exist then add sync details - if not already set up
				if (arrAccounts != null && arrAccounts.length > 0) {

					//if auto sync for workflow is set the to start up sync
					if (ContentResolver.getSyncAutomatically(arrAccounts[0], arrContexts[0].getString(R.string.CONTENT_AUTHORITY_WORKFLOW))) {

						//get currently set period
						List<PeriodicSync> arrPeriodSync = ContentResolver.getPeriodicSyncs(arrAccounts[0], arrContexts[0].getString(R.string.CONTENT_AUTHORITY_WORKFLOW));

						//if at least 1 period is set then get the period length
						if (arrPeriodSync != null && arrPeriodSync.size() > 0) {

							// When several periodic syncs exist, the period of the last one
							// returned is reused.
							lngFrequency = arrPeriodSync.get(arrPeriodSync.size() - 1).period;

						} else {

							// The period is given in seconds, so 3600 means one hour.
							lngFrequency = 3600;// do one sync every hour - as a default - if missing

						}

						//set the period to pass over in seconds
						Bundle extras = new Bundle();
						boolean blnExpedited = false;
						boolean blnDoNotRetry = false;
						boolean blnForce = false;

						//set sync extras
						extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, blnExpedited);
						extras.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, blnDoNotRetry);
						extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, blnForce);

						// Adding a periodic sync with the same account, authority and extras
						// replaces its period instead of adding a duplicate, so repeated boots do
						// not pile up syncs.
						ContentResolver.addPeriodicSync(arrAccounts[0], arrContexts[0].getString(R.string.CONTENT_AUTHORITY_WORKFLOW), extras, lngFrequency);

						//if sync is not already running the run sync now
						if (!cSyncAdapter.getIsSyncRunning()) {

							//set sync extras
							extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
							extras.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, true);
							extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);

							ContentResolver.requestSync(arrAccounts[0], arrContexts[0].getString(R.string.CONTENT_AUTHORITY_WORKFLOW), extras);

						}

					}

				}

				return true;

			} catch (Exception e) {

				cApplicationData.LogExceptionInGoogleAnalytics(TAG, "cBackgroundWorker_AsyncTask.doInBackground - start sync", arrContexts[0], e);

				return false;

			}

		}

	}
}
