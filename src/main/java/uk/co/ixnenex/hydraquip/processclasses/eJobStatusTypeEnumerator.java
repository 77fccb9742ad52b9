/*
 * Job statuses, each a one-letter code paired with a display name, with lookups that resolve a
 * code or a name back to a constant. UNKNOWN holds a null code, so null or empty codes resolve to
 * it, and it is also the fallback when nothing matches. Both lookups compare case-insensitively in
 * declaration order.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.text.TextUtils;

public enum eJobStatusTypeEnumerator {
    UNKNOWN(null, "Unknown"),
    AWAITING_COLLECT_AWAITING_DISPATCH("A", "Awaiting Collect (Awaiting Dispatch)"),
    APP_ACCEPTED("B", "App Accepted"),
    COMPLETED("C", "Completed"),
    DEFERRED_WAITING_ORDER_NUMBER("D", "Awaiting Order Number"),
    ESTIMATE_NEW_JOB("E", "Estimate (New Job)"),
    SUB_CONTRACTOR("F", "Sub Contractor"),
    APP_COMPLETED("G", "App Completed"),
    PRICE_ON_INTACT("H", "Pricing on Intact"),
    INVOICED("I", "Invoiced"),
    COMPLETE_IN_QUERY("J", "In Query"),
    AJS_AUTO_FAIL("K", "AJS auto failed"),
    APP_PAUSED("L", "App Paused"),
    PRICED_MANUALLY("M", "Priced Manually"),
    JOB_NOT_ATTENDED("N", "Job Not Attended"),
    OPEN_ASSIGNED("O", "Open (Assigned)"),
    APP_ACTIVE("P", "App Active"),
    DO_NOT_INVOICE("Q", "DO NOT INVOICE"),
    APP_REJECTED("R", "App Rejected"),
    APP_IN_TRANSIT("T", "App In Transit"),
    APP_STORAGE_DUMPING_AREA("U", "App Storage"),
    REJECTED("X", "Cancelled / Rejected"),
    APP_DELIVERY("Y", "App Delivery"),
    REJECTED_INVOICE("Z", "Rejected Invoice");

    /**
     * Letter code. No constant uses "S", "V" or "W", so those codes resolve to UNKNOWN.
     */
    private final String mstrEnumID;
    private final String mstrName;

    eJobStatusTypeEnumerator(final String strEnumID, final String strName) {
        mstrEnumID = strEnumID;
        mstrName = strName;
    }

    public String getEnumID() {
        return mstrEnumID;
    }

    public String getName() {
        return mstrName;
    }

    /**
     * Null or empty input matches UNKNOWN through its null code. "c" gives COMPLETED and "x" gives
     * REJECTED. Non-empty input never matches UNKNOWN, since equalsIgnoreCase(null) is false.
     */
    public static eJobStatusTypeEnumerator getByEnumID(final String strEnumID) {
        for (eJobStatusTypeEnumerator rc_enum : eJobStatusTypeEnumerator.values()) {
            if (TextUtils.isEmpty(strEnumID)) {
                if (TextUtils.isEmpty(rc_enum.getEnumID())) {
                    return rc_enum;
                }
            } else if (strEnumID.equalsIgnoreCase(rc_enum.getEnumID())) {
                return rc_enum;
            }
        }
        return UNKNOWN;
    }

    /**
     * Matches display names, which differ from constant names: "In Query" gives COMPLETE_IN_QUERY,
     * while "Complete In Query" gives UNKNOWN.
     */
    public static eJobStatusTypeEnumerator getByName(final String strName) {
        for (eJobStatusTypeEnumerator rc_enum : eJobStatusTypeEnumerator.values()) {
            if (TextUtils.isEmpty(strName)) {
                if (TextUtils.isEmpty(rc_enum.getName())) {
                    return rc_enum;
                }
            } else if (strName.equalsIgnoreCase(rc_enum.getName())) {
                return rc_enum;
            }
        }
        return UNKNOWN;
    }
}
