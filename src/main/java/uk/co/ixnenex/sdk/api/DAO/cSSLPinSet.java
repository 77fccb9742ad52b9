/*
 * A pin key with an optional expiry, read from keys key and exp and formatted for display.
 */
package uk.co.ixnenex.sdk.api.DAO;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class cSSLPinSet {

    @SerializedName("key")
    public String Key;

    @SerializedName("exp")
    public String Expiry;

    @Override
    public String toString() {

        // Key "abc" with expiry "x" gives "abc (x)"; if both are empty, the default Object text is
        // returned instead.
        String Result = Key;
        if (!TextUtils.isEmpty(Expiry))
            Result += " (" + Expiry + ")";

        if (!TextUtils.isEmpty(Result))
            return Result;

        return super.toString();
    }
}
