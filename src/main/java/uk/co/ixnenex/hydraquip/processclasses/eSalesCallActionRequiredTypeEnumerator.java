/*
 * Tracks whether a sales call needs action, with a readable label for each state. getByName turns
 * the label back into a constant, ignoring case and falling back to NONE. toString returns the
 * same label, so the displayed text maps back through getByName.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.text.TextUtils;

public enum eSalesCallActionRequiredTypeEnumerator {
    NONE("None"),
    ACTION_REQUIRED("Action Required"),
    ACTION_COMPLETE("Action Complete"),
    ;

    private final String mstrName;

    eSalesCallActionRequiredTypeEnumerator(final String name){
        mstrName = name;
    }

    public String getName() {
        return mstrName;
    }

    /**
     * None of the labels is empty, so null or empty input returns NONE. "action complete" gives
     * ACTION_COMPLETE.
     */
    public static eSalesCallActionRequiredTypeEnumerator getByName(String name){
        for(eSalesCallActionRequiredTypeEnumerator value : values()){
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
        return NONE;
    }

    @Override
    public String toString() {
        // This returns the label, for example "Action Required", rather than the constant name
        // ACTION_REQUIRED.
        if(!TextUtils.isEmpty(this.mstrName)){
            return this.mstrName;
        }

        return super.toString();
    }
}
