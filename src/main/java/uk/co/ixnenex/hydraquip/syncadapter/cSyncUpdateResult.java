/*
 * Carries the status, messages, progress and counts that a sync reports to its listeners.
 */
package uk.co.ixnenex.hydraquip.syncadapter;

public class cSyncUpdateResult{

	public boolean Success = false;
    public String Message, ErrorMessage;
    public int ProgressPrec;

    public int NewJobCount, NewInspectionCount, ErrorCode;

    public boolean IsManual = false;
    public boolean IsNewVersionAvailable = false;
}
