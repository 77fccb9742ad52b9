package uk.co.ixnenex.hydraquip.processclasses;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import uk.co.ixnenex.hydraquip.database.cCacheAction;
import uk.co.ixnenex.hydraquip.database.extended.cCacheActionItem;
import uk.co.ixnenex.hydraquip.database.extended.cHoseRegistry;
import uk.co.ixnenex.hydraquip.database.extended.cMachineRegistry;
import uk.co.ixnenex.hydraquip.webservice.cSaveHoseRegistry;
import uk.co.ixnenex.hydraquip.webservice.cSaveMachineRegistry;

/**
 * Uploads the work queued while offline: the rows of tbl_CA_CacheAction, and the machine and hose
 * registers marked pending upload. A sent action is removed from the queue; the first failure
 * stops the run and is reported through ErrorCode and ErrorMessage.
 */
public class cCachedActionList {

    @SuppressWarnings("unused")
    private static final String TAG = "cCachedActionList";

    /**
     * Both keep what the last run set; each send method resets them at its start.
     */
    public int ErrorCode = eErrorCodeTypeEnumerator.SUCCESS.getCode();
    public String ErrorMessage = null;

    public cCachedActionList() {
    }

    /**
     * Sends every queued action in the order it was queued.
     */
    public boolean SendCachedActions(Context oContext) throws Exception {
        return mSendCachedActions(oContext, null, null);
    }

    /**
     * Sends the queued actions of one job. Image uploads are queued under "job_imageNo", so both
     * the job number itself and that prefix match; the "_" is escaped because LIKE reads it as a
     * wildcard.
     */
    public boolean SendCachedActionsForJob(String strJobNumber, Context oContext) throws Exception {
        // The backslash is escaped first so the escapes added after it are not doubled. Job "AB_1"
        // gives "AB\_1\_%", which matches "AB_1_3" but not "AB_12".
        String strPrefix = strJobNumber.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "\\_%";
        return mSendCachedActions(oContext,
                cCacheAction.kNAME_OF_COL_ActionID + "=? OR " + cCacheAction.kNAME_OF_COL_ActionID + " LIKE ? ESCAPE '\\'",
                new String[]{strJobNumber, strPrefix});
    }

    /**
     * A null selection reads the whole queue.
     */
    private boolean mSendCachedActions(Context oContext, String strSelection, String[] arrSelectionArgs) throws Exception {
        ContentResolver oContentResolver = oContext.getContentResolver();
        ArrayList<cCacheActionItem> arrActions = new ArrayList<>();

        ErrorCode = eErrorCodeTypeEnumerator.SUCCESS.getCode();
        ErrorMessage = null;

        // rowid keeps the order the actions were queued in, so an image upload still goes before
        // the job completion queued after it.
        Cursor oCursor = oContentResolver.query(cCacheAction.kCONTENT_URI, null, strSelection, arrSelectionArgs, "rowid ASC");
        // The queue is read in full and the cursor closed before anything is sent, so the deletes
        // below never run against an open cursor.
        try {
            if (oCursor != null && oCursor.moveToFirst()) {
                while (!oCursor.isAfterLast()) {
                    cCacheActionItem oAction = new cCacheActionItem();
                    oAction.LoadFromCursor(oCursor);
                    arrActions.add(oAction);
                    oCursor.moveToNext();
                }
            }
        } finally {
            if (oCursor != null) oCursor.close();
        }

        // Stops at the first failure. That action and all after it stay queued in their order, so
        // a later run resumes from it.
        for (cCacheActionItem oAction : arrActions) {
            if (oAction.PerformAction(oContext)) {
                // Removed only once sent. If the app stops between sending and this delete, the
                // action is sent again next run rather than lost.
                oAction.DeleteFromDatabase(oContentResolver);
            } else {
                ErrorCode = eErrorCodeTypeEnumerator.FAILED.getCode();
                ErrorMessage = "Unable to send the cached " + oAction.getActionType() + " action for " + oAction.ActionID;
                return false;
            }
        }

        return true;
    }

    /**
     * Uploads the machine registers and then the hose registers marked pending upload, deleting on
     * the server those marked deleted. A hose whose machine has no server id yet takes it from the
     * machine uploaded just before; a hose whose machine still has none stays queued.
     */
    public boolean SendHoseRegisterCachedItems(Context oContext) throws Exception {
        ContentResolver oContentResolver = oContext.getContentResolver();

        ErrorCode = eErrorCodeTypeEnumerator.SUCCESS.getCode();
        ErrorMessage = null;

        // Machines go first so a hose queued against a new machine can take the server id assigned
        // in this same run.
        for (cMachineRegistry oMachineRegistry : cMachineRegistry.LoadAllCachedMachineRegistry(oContext)) {
            cSaveMachineRegistry oSaveMachineRegistry = new cSaveMachineRegistry();
            if (!oSaveMachineRegistry.Send(oContext, oMachineRegistry.IsDeleted, oMachineRegistry, null, -1)) {
                ErrorCode = oSaveMachineRegistry.ErrorCode();
                ErrorMessage = oSaveMachineRegistry.Error();
                return false;
            }
            // A deleted machine keeps the id it had; only a saved one takes the id the server
            // returned.
            if (!oMachineRegistry.IsDeleted) oMachineRegistry.MRID = oSaveMachineRegistry.getMRID();
            // The flag is cleared and saved only after the server accepted the change, so a
            // failure leaves the row pending.
            oMachineRegistry.IsPendingUpload = false;
            oMachineRegistry.saveToDatabase(oContentResolver);
        }

        for (cHoseRegistry oHoseRegistry : cHoseRegistry.LoadCachedHoseRegistry(-1, oContext)) {
            if (oHoseRegistry.MRID <= 0 && oHoseRegistry.LocalMRID > 0) {
                cMachineRegistry oMachineRegistry = cMachineRegistry.LoadByLocalID(oHoseRegistry.LocalMRID, oContentResolver);
                // Skipped, not failed: the hose stays pending for a later run and the remaining
                // hoses still go.
                if (oMachineRegistry == null || oMachineRegistry.MRID <= 0) continue;
                oHoseRegistry.MRID = oMachineRegistry.MRID;
            }
            cSaveHoseRegistry oSaveHoseRegistry = new cSaveHoseRegistry();
            if (!oSaveHoseRegistry.Send(oContext, oHoseRegistry.IsDeleted, oHoseRegistry, null, -1)) {
                ErrorCode = oSaveHoseRegistry.ErrorCode();
                ErrorMessage = oSaveHoseRegistry.Error();
                return false;
            }
            if (!oHoseRegistry.IsDeleted) oHoseRegistry.HRID = oSaveHoseRegistry.getHRID();
            oHoseRegistry.IsPendingUpload = false;
            oHoseRegistry.saveToDatabase(oContentResolver);
        }

        return true;
    }
}
