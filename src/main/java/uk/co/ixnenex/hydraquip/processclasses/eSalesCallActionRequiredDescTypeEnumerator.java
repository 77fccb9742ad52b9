/*
 * Names the kinds of follow-up action a sales call can need, each with an upper-case label. Lookup
 * by label ignores case, and any unmatched text maps to OTHER. Because toString returns the same
 * label, the label can be shown directly and passed back through getByName.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.text.TextUtils;

public enum eSalesCallActionRequiredDescTypeEnumerator {
    QUOTE_REQUIRED("QUOTE REQUIRED"),
    CONTACT_UPDATE_REQUIRED("CONTACT UPDATE REQUIRED"),
    COMPLAINT("COMPLAINT"),
    SALES_REP_VISIT_REQUIRED("SALES REP VISIT REQUIRED"),
    OTHER("OTHER"),
    ;

    private final String mstrName;

    eSalesCallActionRequiredDescTypeEnumerator(String name){
        mstrName = name;
    }

    public String getName() {
        return mstrName;
    }

    /**
     * No label is empty, so null or empty input returns OTHER. "complaint" gives COMPLAINT, and
     * unmatched text also gives OTHER.
     */
    public static eSalesCallActionRequiredDescTypeEnumerator getByName(String name){
        for(eSalesCallActionRequiredDescTypeEnumerator value : values()){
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
        return OTHER;
    }

    @Override
    public String toString() {
        // Every label here is non-empty, so this returns the label, such as "QUOTE REQUIRED". The
        // constant name is only used if a label is ever left empty.
        if(!TextUtils.isEmpty(this.mstrName)){
            return this.mstrName;
        }

        return super.toString();
    }
}
