/*
 * Callback that asks the implementer to show an ETA reminder.
 */
package uk.co.ixnenex.hydraquip.processclasses;

public interface pETAReminderDelegate {
    void ShowETAReminder();
}
