/*
 * Pairs each user status with a one-letter code and a label. Lookups by code or label ignore case,
 * and any miss, including null or empty input, falls back to AVAILABLE.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.text.TextUtils;

public enum eUserStatusTypeEnumerator {
    AVAILABLE("A", "Available"),
    IN_TRANSIT("I", "In Transit"),
    ON_JOB("O", "On Job");

    private final String mstrEnumID;
    private final String mstrName;

    eUserStatusTypeEnumerator(String enumID, String name){
        mstrEnumID = enumID; mstrName = name;
    }

    public String getEnumID(){
        return mstrEnumID;
    }

    public String getName(){
        return mstrName;
    }

    /**
     * No code is empty, so null or empty input returns AVAILABLE. "i" gives IN_TRANSIT, and any
     * unmatched code also gives AVAILABLE.
     */
    public static eUserStatusTypeEnumerator getByEnumID(String enumID){
        for(eUserStatusTypeEnumerator value : values()){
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
        return eUserStatusTypeEnumerator.AVAILABLE;
    }
    /**
     * "on job" gives ON_JOB. Empty or unmatched names return AVAILABLE, the same as a real
     * Available status.
     */
    public static eUserStatusTypeEnumerator getByName(String name){
        for(eUserStatusTypeEnumerator value : values()){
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
        return eUserStatusTypeEnumerator.AVAILABLE;
    }

}
