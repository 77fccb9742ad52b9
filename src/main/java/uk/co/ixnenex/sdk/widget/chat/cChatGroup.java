/*
 * Represents one chat group exchanged as JSON through Gson: its id, name, description, file id,
 * unread count, mute state and mute end, type id, and the last comments under the key last. toJson
 * and fromJson use default Gson settings, so the round trip covers every field except the
 * transient ImageUrl.
 */
package uk.co.ixnenex.sdk.widget.chat;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import uk.co.ixnenex.sdk.api.DAO.cComments;
import uk.co.ixnenex.sdk.widget.comment.cComment;

public class cChatGroup
{
    @SerializedName("chid")
    private int mintCHID;

    @SerializedName("name")
    private String mstrName;

    @SerializedName("desc")
    private String mstrDesc;

    @SerializedName("faid")
    private int mintFAID;

    @SerializedName("unread")
    private int mintBadge;

    @SerializedName("muted")
    private boolean mblnMuted;

    @SerializedName("muteuntil")
    private Date mdtmUntilWhen;

    @SerializedName("ctid")
    private int mintCTID;
    
    /**
     * Has no key annotation and is not transient, so Gson writes and reads it under the name
     * moLastComment.
     */
    private cComment moLastComment;

    @SerializedName ("last")
    private cComments marrComments;
    
    /**
     * Transient, so Gson neither writes nor reads it; it must be set after parsing.
     */
    public transient String ImageUrl;

    public int getCHID ( )
    {
        return mintCHID;
    }

    public String getName ( )
    {
        return mstrName;
    }

    public String getDesc ( )
    {
        return mstrDesc;
    }

    public int getFAID ( )
    {
        return mintFAID;
    }

    public int getBadge ( )
    {
        // Caps the shown count at 99: 150 unread gives 99 and 5 gives 5; anything below 99,
        // negatives included, passes through unchanged.
        return (mintBadge >= 99 ? 99 : mintBadge);
    }

    public boolean isMuted ( )
    {
        return mblnMuted;
    }

    public void setMuted(boolean Muted) {
        this.mblnMuted = Muted;
    }

    public Date getUntilWhen ( )
    {
        return mdtmUntilWhen;
    }

    public void setUntilWhen(Date untilwhen) {
        this.mdtmUntilWhen = untilwhen;
    }

    public int getCTID ( )
    {
        return mintCTID;
    }

    public cComment getLastComment ( )
    {
        return moLastComment;
    }

    public void setLastComment(cComment Comment)
    {
        this.moLastComment = Comment;
    }

    public cComments getLastCommentList ( )
    {
        return marrComments;
    }

    /**
     * Creates jsonstring from cChatGroup
     * @return output jsonstring
     */
    public String toJson( ) {
        return new GsonBuilder().create().toJson(this);
    }

    /**
     * A null or empty string returns null; malformed JSON throws a JsonSyntaxException.
     */
    public static cChatGroup fromJson( String jsonString) {
        return new GsonBuilder().create().fromJson(jsonString, cChatGroup.class);
    }
}
