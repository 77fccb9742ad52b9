/*
 * One picker entry read from JSON keys c, l and v, with a display label built from whichever of
 * code, label and value are present.
 */
package uk.co.ixnenex.sdk.api.DAO;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class cCustomPickerResult {

    @SerializedName("c")
    public String Code;

    @SerializedName("l")
    public String Label;

    @SerializedName("v")
    public int Value;

    /**
     * Code "A1" with label "Red" gives "A1(Red)", with no space; an empty code with "Red" gives
     * "-- (Red)"; with both empty the value is shown, such as "0" when v was absent.
     */
    public String getName() {

        if (!TextUtils.isEmpty(Code)) {
            if (!TextUtils.isEmpty(Label))
                return Code + "(" + Label + ")";
            else
                return Code;
        } else {
            if (!TextUtils.isEmpty(Label))
                return "-- (" + Label + ")";
            else
                return String.valueOf(Value);
        }
    }

}
