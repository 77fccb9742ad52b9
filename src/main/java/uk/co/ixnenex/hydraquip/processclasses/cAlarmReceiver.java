/*
 * Handles the ETA reminder alarm by posting a notification and playing a sound, and does so only
 * when the app is not on screen.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.cMyApp;

public class cAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context oContext, Intent oIntent)
    {
        // The cast is applied to the application context, not to the receiver's own context.
        cMyApp oApp = (cMyApp) oContext.getApplicationContext();

        if(!oApp.isApplicationVisible())
        {
            oApp.Notification(cMyApp.kNOTIFCATION_KEY_ETA, 0, 0, false, oContext.getString(R.string.frmjoboverview_etareminder), android.R.drawable.stat_sys_warning);
            oApp.PlaySound();
        }
    }
}
