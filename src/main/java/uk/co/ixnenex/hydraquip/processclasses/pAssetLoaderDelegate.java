/*
 * Callback for asset loading, reporting progress messages and whether loading succeeded.
 */
package uk.co.ixnenex.hydraquip.processclasses;

public interface pAssetLoaderDelegate {
    void AssetLoadingCompleted(final boolean success);
    void DisplayProgress(final String message);
}
