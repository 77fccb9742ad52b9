package uk.co.ixnenex.sdk.widget.chat;

import android.net.Uri;

import java.util.Date;

import uk.co.ixnenex.sdk.util.cOpenGraphData;
import uk.co.ixnenex.sdk.widget.comment.cComment;

/**
 * One chat message built from a cComment, with optional local image, server attachment URL and
 * Open Graph fields.
 */
public class cChatMessage {
    private static final String TAG = "cChat";

    private int mintId;
    private String mstrMessage;
    private Date mdtmWhen;
    private cChatAuthor moAuthor;

    private String mstrOGTitle;
    private String mstrOGDesc;

    private Uri moImageUri;
    private String mstrAttachmentUrl;
    private String mstrOpenGraphUrl;
    private cOpenGraphData moOpenGraphData;

    public cChatMessage() {}

    /**
     * The Open Graph URL, the Open Graph data and the author are not set by this constructor and
     * stay null until their setters are called.
     */
    public cChatMessage(int intId,
                        String strMessage,
                        Date dtmWhen,
                        String strOGTitle,
                        String strOGDesc,
                        Uri oImageUri,
                        String strAttachmentUrl) {

        mintId = intId;
        mstrMessage = strMessage;
        mdtmWhen = dtmWhen;
        mstrOGTitle = strOGTitle;
        mstrOGDesc = strOGDesc;
        moImageUri = oImageUri;
        mstrAttachmentUrl = strAttachmentUrl;
    }

    /**
     * Load a chat message from a comment.
     * @param oComment
     * @return
     */
    public static cChatMessage LoadFromComment(cComment oComment, Uri oImageUri, String strBaseMediaUrl) {
        String strAttachmentUrl = null;
        // The attachment URL is only built when FAID is positive. It appends "&FAID=n" to the base
        // URL, so the base must already hold a query string: a base "x?a=1" with FAID 7 gives
        // "x?a=1&FAID=7".
        if (oComment.getFAID() > 0) { strAttachmentUrl = strBaseMediaUrl + "&FAID=" + oComment.getFAID(); }

        cChatMessage oMessage = new cChatMessage(oComment.getCMID(),
                oComment.getBody(),
                oComment.getWhen(),
                oComment.getOGTitle(),
                oComment.getOGDesc(),
                oImageUri,
                strAttachmentUrl   );

        // The author stays null when the comment has none, and cChatItem.ConfigureChatBubble will
        // then throw on getAuthor().getUSID().
        if (oComment.getAuthor() != null) { oMessage.setAuthor(cChatAuthor.LoadFromAuthor(oComment.getAuthor(), strBaseMediaUrl)); }
        return oMessage;
    }

    /**
     * Get the unique Chat Id
     * @return
     */
    public int getId() { return mintId; }

    /**
     * Set the unique chat id.
     * @param intId
     */
    public void setId(int intId) { mintId = intId; }

    /**
     * Get the message body of the chat.
     * @return
     */
    public String getMessage() { return mstrMessage; }

    /**
     * Set the message body of the chat.
     * @param strMessage
     */
    public void setMessage(String strMessage) { mstrMessage = strMessage; }

    /**
     * Get the date when the chat was created.
     * @return
     */
    public Date getWhen() { return mdtmWhen; }

    /**
     * Set the date when the chat was created.
     * @param dtmWhen
     */
    public void setWhen(Date dtmWhen) { mdtmWhen = dtmWhen; }

    /**
     * Get the author of the chat.
     * @return
     */
    public cChatAuthor getAuthor() { return moAuthor; }

    /**
     * Set the author of the chat.
     * @param oAuthor
     */
    public void setAuthor(cChatAuthor oAuthor) { moAuthor = oAuthor; }

    /**
     * Get the image for the chat
     * @return
     */
    public Uri getImageUri() { return moImageUri; }

    /**
     * Set the image for the chat
     * @param oImageUri
     */
    public void setImageUri(Uri oImageUri) { moImageUri = oImageUri; }

    /**
     * Get the Url for the attachment to download from the server.
     * @return
     */
    public String getAttachmentUrl() { return mstrAttachmentUrl; }

    /**
     * Set the Url for the attachment to download from the server.
     * @param strAttachmentUrl
     */
    public void setAttachmentUrl(String strAttachmentUrl) { mstrAttachmentUrl = strAttachmentUrl; }

    /**
     * Get the OpenGraph Title associated with the comment.
     * @return
     */
    public String getOGTitle() { return mstrOGTitle; }

    /**
     * Set the OpenGraph Title associated with the comment.
     * @param strOGTitle
     */
    public void setOGTitle(String strOGTitle) { mstrOGTitle = strOGTitle; }

    /**
     * Set the OpenGraph Description associated with the comment.
     * @param strOGDesc
     */
    public void setOGDesc(String strOGDesc) { mstrOGDesc = strOGDesc; }

    /**
     * Get the OpenGraph Description associated with the comment.
     * @return
     */
    public String getOGDesc() { return mstrOGDesc; }

    /**
     * Get the Open Graph Url associated with the comment
     * @return
     */
    public String getOpenGraphUrl() { return mstrOpenGraphUrl; }

    /**
     * Set the Open Graph Url associated with the comment
     * @param strOpenGraphUrl
     */
    public void setOpenGraphUrl(String strOpenGraphUrl) { mstrOpenGraphUrl = strOpenGraphUrl; }

    /**
     * Get the Open Graph data associated with the comment
     * @return
     */
    public cOpenGraphData getOpenGraphData() { return moOpenGraphData; }

    /**
     * Set the Open Graph Data associated with the comment.
     * @param oOpenGraphData
     */
    public void setOpenGraphData(cOpenGraphData oOpenGraphData) { moOpenGraphData = oOpenGraphData; }


}
