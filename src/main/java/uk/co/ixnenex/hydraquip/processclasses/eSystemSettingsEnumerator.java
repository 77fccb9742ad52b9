/*
 * Identifies system settings by numeric ID and descriptive name. A stored setting value can be
 * resolved to a constant from its ID text or its exact name. The getBy lookups fall back to
 * UNKNOWN, while parseOrNull returns null when nothing matches.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.text.TextUtils;

public enum eSystemSettingsEnumerator {
    UNKNOWN(-1, "Unknown"),
    Book_Job_Enable(101, "Engineer app enable book job: ON, OFF or TIMED"),
    ;
    private final int mintEnumID;
    private final String mstrName;

    eSystemSettingsEnumerator(final int enumID, final String name){
        mintEnumID = enumID;
        mstrName = name;
    }

    public int getEnumID() {
        return mintEnumID;
    }

    /**
     * Gives the ID as text, for example "101" for Book_Job_Enable, which is the form parseOrNull
     * reads first.
     */
    public String getEnumIdAsString() {
       return String.valueOf(mintEnumID);
    }

    public String getName() {
        return mstrName;
    }

    /**
     * -1 returns the UNKNOWN constant itself, and any other unlisted ID, such as 5, also returns
     * UNKNOWN.
     */
    public static eSystemSettingsEnumerator getByEnumID(final int enumID){
        for(eSystemSettingsEnumerator value : values()){
            if(value.getEnumID() == enumID){
                return value;
            }
        }
        return UNKNOWN;
    }

    public static eSystemSettingsEnumerator getByName(final String name){
        for(eSystemSettingsEnumerator value : values()){
           // Unlike the other lookups, this comparison is case-sensitive. Every name is non-null,
           // so null input is simply unequal and returns UNKNOWN.
           if(value.getName().equals(name)){
               return value;
           }
        }
        return UNKNOWN;
    }

    /**
     * first try to parse setting value as a int assuming the value as been stored as the enum id.
     * if that fails check to see if the setting as been stored by its name.
     */
    public static eSystemSettingsEnumerator parseOrNull(final String stringValue){

        // Null or empty input returns null straight away, without reaching UNKNOWN's numeric
        // branch.
        if(TextUtils.isEmpty(stringValue)){
            return null;
        }

        try {
            // "-1" parses to UNKNOWN's ID and returns UNKNOWN. "7" parses but matches no ID, so it
            // moves on to the name check.
            int intValue = Integer.parseInt(stringValue);
            for(eSystemSettingsEnumerator value : values()){
                if(value.getEnumID() == intValue){
                    return value;
                }
            }
        }catch (NumberFormatException e){
            // Non-numeric text such as a setting name ends up here. The trace is printed and the
            // name loop below still runs.
            e.printStackTrace();
        }

       for(eSystemSettingsEnumerator value : values()){
           if(value.getName().equals(stringValue)){
               return value;
           }
       }

        // Text that matches neither an ID nor an exact name, such as "7" or "abc", returns null.
        return null;
    }


}
