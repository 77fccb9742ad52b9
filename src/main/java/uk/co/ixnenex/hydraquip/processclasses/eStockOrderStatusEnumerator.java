/*
 * Maps stock order statuses to spaced numeric codes and labels. They can be looked up by code or
 * by label, ignoring case, and both lookups default to DRAFT.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.text.TextUtils;

public enum eStockOrderStatusEnumerator {
    /**
     * The codes are not consecutive; PART_SHIPPED sits at 25 between PICKING (20) and SHIPPED
     * (30). Lookups match these exact numbers, not ordinals.
     */
    DRAFT(0, "Draft"),
    PENDING(10, "Pending"),
    PICKING(20, "Picking"),
    PART_SHIPPED(25, "Part Shipped"),
    SHIPPED(30, "Shipped"),
    ORDER_HELD(40, "Order Held"),
    ;

    private final int mintEnumID;
    private final String mstrName;

    eStockOrderStatusEnumerator(final int enumID, final String name){
        mintEnumID = enumID;
        mstrName= name;
    }

    public int getEnumID() {
        return mintEnumID;
    }

    public String getName() {
        return mstrName;
    }

    /**
     * An unlisted code such as 15 returns DRAFT, so it cannot be told apart from a real DRAFT (0).
     */
    public static eStockOrderStatusEnumerator getByEnumID(final int enumID){
        for(eStockOrderStatusEnumerator value : values()){
            if(enumID == value.getEnumID()){
                return value;
            }
        }
        return DRAFT;
    }

    /**
     * No label is empty, so null or empty input returns DRAFT. "part shipped" gives PART_SHIPPED.
     */
    public static eStockOrderStatusEnumerator getByName(final String name){
        for(eStockOrderStatusEnumerator value : values()){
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
        return DRAFT;
    }



}
