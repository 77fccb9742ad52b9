/*
 * Lets a caller decide whether the sync process may download.
 */
package uk.co.ixnenex.hydraquip.syncadapter;

public interface iSyncControlDelegate {
    public boolean AllowSyncProcessDownload();
}
