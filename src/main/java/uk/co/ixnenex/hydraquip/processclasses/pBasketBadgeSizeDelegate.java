/*
 * Callback that receives the basket badge size whenever it changes.
 */
package uk.co.ixnenex.hydraquip.processclasses;

public interface pBasketBadgeSizeDelegate {
    void OnBadgeSizeChanged(final int size);
}
