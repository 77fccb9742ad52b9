/*
 * Maps stock order urgency levels to numeric codes and short labels, with a longer text from
 * toString. The lookups by code or by short label fall back to ASAP.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.text.TextUtils;

public enum eStockOrderUrgencyEnumerator {
    URGENT(10,"Urgent"),
    ASAP(20,"ASAP"),
    ;

    private final int mintEnumID;
    private final String mstrName;

    eStockOrderUrgencyEnumerator(int enumID, String name){
        mintEnumID = enumID;
        mstrName = name;
    }

    public int getEnumID() {
        return mintEnumID;
    }

    public String getName() {
        return mstrName;
    }

    /**
     * Only 10 and 20 match; any other code, such as 0, returns ASAP.
     */
    public static eStockOrderUrgencyEnumerator getByEnumID(final int enumID){
        for(eStockOrderUrgencyEnumerator value : values()){
            if(enumID == value.getEnumID()){
                return value;
            }
        }
        return ASAP;
    }
    /**
     * This matches the short label only. Passing toString's text, such as "Urgent (Next day
     * request)", matches nothing and returns ASAP, as does empty input.
     */
    public static eStockOrderUrgencyEnumerator getByName(final String name){
        for(eStockOrderUrgencyEnumerator value : values()){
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
        return ASAP;
    }

    @Override
    public String toString() {
        // The switch works on the numeric code, not the constant. A new constant with a code other
        // than 10 or 20 would display its constant name.
        switch (mintEnumID){
            case 10:
                return "Urgent (Next day request)";
            case 20:
                return "ASAP (2-3Days request)";
        }
        return super.toString();
    }
}
