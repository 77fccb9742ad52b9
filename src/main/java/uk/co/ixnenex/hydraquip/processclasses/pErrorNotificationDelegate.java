/*
 * Callback for reporting an error with its eErrorCodeTypeEnumerator type, a message and a note.
 */
package uk.co.ixnenex.hydraquip.processclasses;

public interface pErrorNotificationDelegate {
    void NotifyError(final eErrorCodeTypeEnumerator errorType, final String message, final String note);
}
