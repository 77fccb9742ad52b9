package uk.co.ixnenex.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * A key and string value pair, with Value left for the caller to parse.
 */
public class cSystemSetting {

    /** the key identifies the unique setting (this same key may be available for different types of object)
     *
     */
    @SerializedName("key")
    public int Key;

    /** the value for the setting
     *
     */
    @SerializedName("value")
    public String Value;
}
