/*
 * Holds one chat participant, parsed by Gson from the JSON keys usid, username, firstname,
 * lastname, faid and mobile, or built directly or from a comment author. The image URL has no JSON
 * key of its own: LoadFromAuthor derives it from the file id, and setImageUrl can replace it.
 * getDisplayName turns the name fields into the label to show.
 */
package uk.co.ixnenex.sdk.widget.chat;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import uk.co.ixnenex.sdk.widget.comment.cAuthor;

public class cChatAuthor
{
    @SuppressWarnings ( "unused" )
    private static final String TAG = "cChatAuthor";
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
     * Not annotated, so Gson reads and writes it under its field name mstrImageUrl; null when no
     * image is known.
     */
    private String mstrImageUrl;

    public cChatAuthor()
    {
        super();
    }

    public cChatAuthor ( int pintUSID, String pstrUserName, String pstrFirstName, String pstrLastName, int pintFAID, String pstrMobile, String pstrImageUrl) {
        super ( );
        this.USID = pintUSID;
        this.UserName = pstrUserName;
        this.FirstName = pstrFirstName;
        this.LastName = pstrLastName;
        this.FAID = pintFAID;
        this.Mobile = pstrMobile;
        this.mstrImageUrl = pstrImageUrl;
    }

    /**
     * poAuthor must not be null. The URL is built only for a positive FAID and is joined with an
     * ampersand, so pstrDownloadUrl must already carry a query string; FAID 42 gives
     * pstrDownloadUrl followed by &FAID=42, while FAID 0 leaves the image URL null.
     */
    public static cChatAuthor LoadFromAuthor(cAuthor poAuthor, String pstrDownloadUrl )
    {
        String lstrImageUrl = null;
        if (poAuthor.getFAID() > 0)
            lstrImageUrl = pstrDownloadUrl + "&FAID=" + poAuthor.getFAID();

        return new cChatAuthor (poAuthor.getUSID(), poAuthor.getUserName(), poAuthor.getFirstName(), poAuthor.getLastName(),
                poAuthor.getFAID(), poAuthor.getMobile(), lstrImageUrl );
    }

    public int getUSID ( )
    {
        return USID;
    }


    public String getUserName ( )
    {
        return UserName;
    }

    public String getFirstName ( )
    {
        return FirstName;
    }

    public String getLastName ( )
    {
        return LastName;
    }

    public int getFAID ( )
    {
        return FAID;
    }

    public String getMobile ( )
    {
        return Mobile;
    }

    /**
     * A space is added only after the first name, so Ann with no last name gives Ann with a
     * trailing space, and a last name Lee alone gives Lee.
     */
    public String getDisplayName ( )
    {
       StringBuilder lsbFullName = new StringBuilder ( );
       if (!TextUtils.isEmpty ( FirstName ))
       {
           lsbFullName.append ( FirstName ).append ( " " );
       }
       if (!TextUtils.isEmpty ( LastName ))
       {
           lsbFullName.append ( LastName );
       }

       // without a first or last name, fall back to the user name, then the user ID
       if ( lsbFullName.toString ( ).length ( ) == 0 )
       {
            // Example: no names, an empty user name and USID 7 give User ID: 7; if USID is also 0
            // or negative the result is an empty string.
            if (!TextUtils.isEmpty ( UserName ))
            {
                lsbFullName.append ( UserName );
            }else if ( USID > 0 )
            {
                lsbFullName.append ( "User ID: " ).append ( USID );
            }
       }
       return lsbFullName.toString ( );
    }

    public String getImageUrl ( )
    {
        return mstrImageUrl;
    }

    public void setImageUrl( String imageUrl )
    {
        mstrImageUrl = imageUrl;
    }

    // parse a json string into a cChatAuthor
    public static cChatAuthor fromJson( String jsonString) {
        // A new Gson with default settings per call; a null or empty string yields null, and
        // malformed JSON throws a JsonSyntaxException to the caller.
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(jsonString, cChatAuthor.class);
    }
}
