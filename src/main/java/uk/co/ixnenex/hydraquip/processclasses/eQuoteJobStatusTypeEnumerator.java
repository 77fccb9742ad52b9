/*
 * Pairs each quote job status with a short code and a display label, and turns either one back
 * into a constant. Both lookups ignore case and fall back to UNKNOWN when nothing matches.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.text.TextUtils;

public enum eQuoteJobStatusTypeEnumerator {
    /**
     * UNKNOWN is the only constant with a null code, so getByEnumID returns it for null or empty
     * input as well as for any unmatched code.
     */
    UNKNOWN(null, "Unknown"),
    DRAFT("P", "App Active"),
    COMPLETE("G", "App Completed"),
    APPROVED("C", "Completed"),
    REJECTED("R", "App Rejected"),
    CANCELLED("X", "Cancelled / Rejected"),
    ;

    private final String mstrEnumID;
    private final String mstrName;

    eQuoteJobStatusTypeEnumerator(String enumID, String name){
        mstrEnumID = enumID;
        mstrName = name;
    }

    public String getEnumID() {
        return mstrEnumID;
    }

    public String getName() {
        return mstrName;
    }

    /**
     * Scans values() in declaration order. Empty input matches UNKNOWN's null code at once; "g"
     * matches COMPLETE ignoring case; an unmatched code such as "Z" also yields UNKNOWN.
     */
    public static eQuoteJobStatusTypeEnumerator getByEnumID(String enumID){
        for(eQuoteJobStatusTypeEnumerator value : values()){
            if(TextUtils.isEmpty(enumID)){
                if(TextUtils.isEmpty(value.getEnumID())){
                    return value;
                }
            }else {
                if(enumID.equalsIgnoreCase(value.getEnumID())){
                    return value;
                }
            }
        }
        return UNKNOWN;
    }
    /**
     * No label is empty, so null or empty input falls through to UNKNOWN. "completed" gives
     * APPROVED, not COMPLETE, whose label is "App Completed".
     */
    public static eQuoteJobStatusTypeEnumerator getByName(String name){
        for(eQuoteJobStatusTypeEnumerator value : values()){
            if(TextUtils.isEmpty(name)){
                if(TextUtils.isEmpty(value.getName())){
                    return value;
                }
            }else {
                if(name.equalsIgnoreCase(value.getName())){
                    return value;
                }
            }
        }
        return UNKNOWN;
    }
}
