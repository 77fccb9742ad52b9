/*
 * Hose fault codes, each a single-character code plus a description of the defect it records, with
 * two lookups that resolve a code or a description back to a constant. Letters A to S name
 * specific faults, and the underscore constant records no fault. Both lookups compare
 * case-insensitively and return R when nothing matches, so unrecognised input is treated as the
 * general deterioration entry rather than as no fault.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.text.TextUtils;

public enum eHoseFaultCodeTypeEnumerator {

    A("A", "Visual evidence of leaks along the full length of the hose assembly " +
            "taking particular care to check around the hose/end connector interface " +
            "and/or associated parts"),
    B("B", "Degraded hose, hard, stiff, charred, blistered, soft, heat/ozone cracked"),
    C("C", "Exposed, damaged, corroded or broken reinforcement "),
    D("D", "Excessive corrosion of the hose end connectors and associated parts "),
    E("E", "Wear and abrasion"),
    F("F", "Bulges, blistered, soft, degraded or loose hose outer cover"),
    G("G", "Outer cover damaged such that the environment can access the reinforcement "),
    H("H", "Kinked, crushed, flattened or twisted hose "),
    I("I", "Hose installed below minimum bend radius "),
    J("J", "Incorrect hose routing "),
    K("K", "Incorrect hose clamping "),
    L("L", "Incorrect hose assembly overall length "),
    M("M", "Hose too close to a heat source "),
    N("N", "Hose tangled with moving parts/other hose assemblies "),
    O("O", "Cracked or damaged hose end connectors and/or associated parts "),
    P("P", "Unsecured or loose hoses and end connectors "),
    Q("Q", "Evidence of hose end connector slippage on the hose "),
    R("R", "Other signs of deterioration "),
    S("S", "Hose exceeding service life requirements whilst in service " +
            "(or will have before next planned inspection)."),
    UNDER_SCORE("_", "No Signs of Fault");

    private final String mstrEnumID;
    private final String mstrName;

    eHoseFaultCodeTypeEnumerator(final String strEnumID, final String strName) {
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
     * Scans in declaration order. "b" gives B and "_" gives UNDER_SCORE, while null, empty or a
     * longer string such as "AB" gives R, because no code is empty.
     */
    public static eHoseFaultCodeTypeEnumerator getByEnumID(final String strEnumID) {
        for (eHoseFaultCodeTypeEnumerator rc_enum : eHoseFaultCodeTypeEnumerator.values()) {
            if (TextUtils.isEmpty(strEnumID)) {
                if (TextUtils.isEmpty(rc_enum.getEnumID())) {
                    return rc_enum;
                }
            } else if (strEnumID.equalsIgnoreCase(rc_enum.getEnumID())) {
                return rc_enum;
            }
        }
        return R;
    }

    /**
     * Matches the whole description exactly apart from case, including the trailing spaces several
     * descriptions carry. "wear and abrasion" gives E, but "Incorrect hose routing" without its
     * final space gives R.
     */
    public static eHoseFaultCodeTypeEnumerator getByName(final String strName) {
        for (eHoseFaultCodeTypeEnumerator rc_enum : eHoseFaultCodeTypeEnumerator.values()) {
            if (TextUtils.isEmpty(strName)) {
                if (TextUtils.isEmpty(rc_enum.getName())) {
                    return rc_enum;
                }
            } else if (strName.equalsIgnoreCase(rc_enum.getName())) {
                return rc_enum;
            }
        }
        return R;
    }

}
