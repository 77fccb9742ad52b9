/*
 * Callback telling the implementer whether the soft keyboard is showing.
 */
package uk.co.ixnenex.hydraquip.processclasses;

public interface pSoftKeyboardListener {
    void KeyboardShown(boolean isShowing);
}
