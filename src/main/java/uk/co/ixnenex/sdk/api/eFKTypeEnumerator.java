/*
 * Pairs each of sixteen categories with an integer ID and a display name, and resolves either one
 * back to an entry. getByEnumID and getByName fall back to OTHERS, which also has its own ID 1000.
 * parseOrNull takes an ID or an exact name as text and returns null when nothing matches.
 */
package uk.co.ixnenex.sdk.api;

import android.text.TextUtils;

public enum eFKTypeEnumerator {
    CACHE  (  1,  "Cache"),
    BRAND_LOGO  (  5,  "Brand logo"),
    BRAND_LOGO_TOP_BAR (  6,  "Brand logo topbar"),
    PROFILE_PIC (  10,  "Profile Pic"),
    COMPANY_LOGO (  20,  "Company logo"),
    EMAIL_CACHE_ATTACHMENT (  30,  "Email cache attachment"),
    JOB_PHOTO (  40, "Job Photo"),
    JOB_VIDEO (  41, "Job Video"),
    ANSWER_SINGLE (  50, "Questionnaire Signature"),
    ANSWER_MULTI (  51, "Questionnaire Photos"),
    QUESTION (  52, "Questionnaire Question Image"),
    FORM (  53, "Questionnaire From Title Image"),
    COMMENT (  60, "Comment"),
    PRODUCT (  70, "Product"),
    CATALOGUE_CATEGORY ( 71, "Catalogue Category"),
    OTHERS (  1000, "All Other Types");

    private final int mintEnumID;
    private final String mstrName;

    eFKTypeEnumerator(int intEnumID, String strName) {
        mintEnumID = intEnumID;
        mstrName = strName;
    }

    public int getEnumID()          { return mintEnumID; }
    public String getEnumIdAsString()          { return String.valueOf(mintEnumID); }

    public String getName()        { return mstrName; }

    /** Returns one of the enum entries by the ENUM ID (if there is no match, OTHERS is returned). **/
    static public eFKTypeEnumerator getByEnumID(int intEnumID) {
        // A real OTHERS (1000) and an unknown ID such as 999 both return OTHERS, so the result
        // cannot tell the two apart.
        for (eFKTypeEnumerator tmpEnum : eFKTypeEnumerator.values()) {
            if (tmpEnum.getEnumID()==intEnumID) {
                return tmpEnum;
            }
        }
        return OTHERS;
    }

    /** Returns one of the enum entries by the ENUM NAME (if there is no match, OTHERS is returned). **/
    static public eFKTypeEnumerator getByName(String strName) {
        for (eFKTypeEnumerator tmpEnum : eFKTypeEnumerator.values()) {
            // The match is exact and case-sensitive: "Job Photo" gives JOB_PHOTO, but "job photo"
            // gives OTHERS.
            if (tmpEnum.getName().equals(strName)) {
                return tmpEnum;
            }
        }
        return OTHERS;
    }

    public static eFKTypeEnumerator parseOrNull(String enumString){
        if(TextUtils.isEmpty(enumString)) {
            return null;
        }
        try {
            // "41" resolves to JOB_VIDEO here. "42" parses but matches no ID, so it continues to
            // the name scan, which also fails, giving null.
            int enumID = Integer.parseInt(enumString);
            for (eFKTypeEnumerator settingEnum : eFKTypeEnumerator.values()) {
                if (settingEnum.getEnumID()==enumID) {
                    return settingEnum;
                }
            }
        } catch (NumberFormatException e) {
            // Reached for non-numeric text such as "Product", or for digits that overflow an int.
            // After the trace is printed, the name scan returns PRODUCT for that example.
            e.printStackTrace();
        }
        //try to parse name
        for (eFKTypeEnumerator settingEnum : eFKTypeEnumerator.values()) {
            if (settingEnum.getName().equals(enumString)) {
                return settingEnum;
            }
        }
        return null;
    }
}
