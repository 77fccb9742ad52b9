/*
 * Holds a comment author's identity as Gson reads it from JSON, using the lower-case keys set on
 * each field, and builds the name shown beside a comment.
 */
package uk.co.ixnenex.sdk.widget.comment;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class cAuthor {
    @SerializedName("usid")
    private int USID;

    @SerializedName("username")
    private String UserName;

    @SerializedName("firstname")
    private String FirstName;

    @SerializedName("lastname")
    private String LastName;

    @SerializedName("faid")
    private int FAID;

    @SerializedName("mobile")
    private String Mobile;

    /**
     * Gson uses this no-argument constructor and then fills the fields.
     */
    public cAuthor(){
    }

    /**
     * Leaves Mobile null; the six-argument form also sets it.
     */
    @Deprecated
    public cAuthor(int usid, String userName, String firstName, String lastName, int faid) {
        this.USID = usid;
        this.UserName = userName;
        this.FirstName = firstName;
        this.LastName = lastName;
        this.FAID = faid;
    }

    public cAuthor(int usid, String userName, String firstName, String lastName, int faid, String mobile) {
        this.USID = usid;
        this.UserName = userName;
        this.FirstName = firstName;
        this.LastName = lastName;
        this.FAID = faid;
        this.Mobile = mobile;
    }

    public int getUSID() {
        return USID;
    }

    public String getUserName() {
        return UserName;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public int getFAID() {
        return FAID;
    }

    public String getMobile() {
        return Mobile;
    }

    /**
     * Prefers "first last". If both are empty it falls back to the user name, then to "User ID: n"
     * when USID is positive, and otherwise returns an empty string. A first name "A" with no last
     * name gives "A " with a trailing space.
     */
    public String getDisplayName(){
        StringBuilder displayName = new StringBuilder();
        if(!TextUtils.isEmpty(FirstName)){
            displayName.append(FirstName).append(" ");
        }
        if(!TextUtils.isEmpty(LastName)){
            displayName.append(LastName);
        }

        if(displayName.toString().length() == 0){
            if(!TextUtils.isEmpty(UserName)){
                displayName = new StringBuilder(UserName);
            }else if(USID > 0){
                displayName = new StringBuilder("User ID: " + USID);
            }
        }

        return displayName.toString();
    }

    /**
     * Builds a new Gson on every call; fields missing from the JSON keep their defaults of 0 or
     * null.
     */
    public static cAuthor fromJson(String jsonData) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(jsonData, cAuthor.class);
    }
}
