/*
 * Callbacks for sync start, progress, job and overall completion, and network state changes.
 */
package uk.co.ixnenex.hydraquip.syncadapter;

public interface iSyncEventListener {
    void onSyncStart ();
    void onSyncComplete(cSyncUpdateResult oResult);
    void onSyncJobComplete(cSyncUpdateResult oResult);

    void onSyncProgress(cSyncUpdateResult oResult);

    void onNetworkStateChanged();}
