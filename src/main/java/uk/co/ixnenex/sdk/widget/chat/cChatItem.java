package uk.co.ixnenex.sdk.widget.chat;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import uk.co.ixnenex.sdk.util.cDateUtil;
import uk.co.ixnenex.sdk.widget.comment.cComment;

/**
 * A display wrapper around a cChatMessage, holding the bubble layout flags worked out against the
 * current user and the next message in the list.
 */
public class cChatItem {
    private static final String TAG = "cChatBubble";
    /**
     * 5 * 60000 ms = 5 minutes. Messages from the same author on the same day within this gap
     * share one author header.
     */
    private static final int kOLD_MESSAGE_SAME_AUTHOR_TIME = 5 * 60000;

    private cChatMessage moMessage;
    private boolean mIsAuthor = true;
    private boolean mblnShowAuthor = true;
    private boolean mblnShowDateSeparation = true;
    private boolean mblnShowFullDate = false;

    /**
     * Process a list of Comments into a list of cChatItem objects.
     * @param intCurrentUSID
     * @param oComments
     * @return
     */
    public static ArrayList<cChatItem> LoadChatsFromComments(int intCurrentUSID, ArrayList<cComment> oComments, String strBaseMediaUrl) {
        ArrayList<cChatItem> oChats = new ArrayList<cChatItem>();

        if (oComments != null && oComments.size() > 0) {
            cChatItem oPreviousChat = null;
            for (int i = 0; i < oComments.size(); i++) {
                // Items are built in list order. Each new item sets the flags of the one before
                // it, so the last item keeps its default flags, both true.
                cChatItem oChat = cChatItem.LoadFromComment(oComments.get(i), null, strBaseMediaUrl);
                ConfigureChatBubble(intCurrentUSID, oChat, oPreviousChat);
                oChats.add(oChats.size(), oChat);
                oPreviousChat = oChat;
            }
        }

        return oChats;
    }

    /**
     * Load a cChatItem object from a cComment object.
     * @param oComment
     * @return
     */
    public static cChatItem LoadFromComment(cComment oComment, Uri oImageUri, String strBaseMediaUrl) {
        cChatItem oChat = new cChatItem();
        cChatMessage oMessage = cChatMessage.LoadFromComment(oComment, oImageUri, strBaseMediaUrl);
        oChat.setMessage(oMessage);
        return oChat;
    }

    /**
     * Configure the bubble settings for the chat item.
     * @param intCurrentUSID
     * @param oCurrentChat
     * @param oPreviousChat
     */
    public static void ConfigureChatBubble(int intCurrentUSID, cChatItem oCurrentChat, cChatItem oPreviousChat) {
        // Configure show full date value
        Calendar oOneWeekAgo = Calendar.getInstance();
        oOneWeekAgo.add(Calendar.DATE, -7);
        Date dtmOneWeekAgo = oOneWeekAgo.getTime();
        // When is compared against exactly seven days before now, using the device clock and time
        // zone.
        oCurrentChat.setShowFullDate(oCurrentChat.getMessage().getWhen().before(dtmOneWeekAgo));

        // Configure is author value
        oCurrentChat.setIsAuthor(oCurrentChat.getMessage().getAuthor() != null && intCurrentUSID == oCurrentChat.getMessage().getAuthor().getUSID());

        if (oPreviousChat != null) {
            // Flags are set on the previous item, not the current one. This means the header and
            // date separator are decided by whichever message follows.
            oPreviousChat.setShowAuthor(ShouldShowAuthor(oCurrentChat, oPreviousChat));
            oPreviousChat.setShowDateSeparation(ShouldShowDateSeparation(oCurrentChat, oPreviousChat));
        }
    }

    /**
     * Determine whether or not to show the author name header above the bubble.
     * @param oCurrentChat
     * @param oPreviousChat
     */
    public static boolean ShouldShowAuthor(cChatItem oCurrentChat, cChatItem oPreviousChat) {
        boolean blnShowAuthor = true;

        if (oPreviousChat != null && cDateUtil.isSameDay(oPreviousChat.getMessage().getWhen(), oCurrentChat.getMessage().getWhen())) {
            // Check if it is a new author
            if (oPreviousChat.getMessage().getAuthor() != null && oCurrentChat.getMessage().getAuthor() != null
                    && oPreviousChat.getMessage().getAuthor().getUSID() == oCurrentChat.getMessage().getAuthor().getUSID()) {
                // Check if messages are close enough in time to save author space
                long difference = oPreviousChat.getMessage().getWhen().getTime() - oCurrentChat.getMessage().getWhen().getTime();
                if (difference <= kOLD_MESSAGE_SAME_AUTHOR_TIME) { blnShowAuthor = false; }
            }
        }

        return blnShowAuthor;
    }

    /**
     * Determine whether to show the date separation between bubbles.
     * @param oCurrentChat
     * @param oPreviousChat
     * @return
     */
    public static boolean ShouldShowDateSeparation(cChatItem oCurrentChat, cChatItem oPreviousChat) {
        // A separator is needed when there is no earlier item or the two messages fall on
        // different days.
        if (oPreviousChat == null || !cDateUtil.isSameDay(oPreviousChat.getMessage().getWhen(), oCurrentChat.getMessage().getWhen())) { return true; }
        else { return false; }
    }


    /**
     * Get the cChatMessage object for the current chat bubble
     * @return
     */
    public cChatMessage getMessage() { return moMessage; }

    /**
     * Set the cChatMessage object for the current chat bubble
     * @param oMessage
     */
    public void setMessage(cChatMessage oMessage) { moMessage = oMessage; }

    /**
     * Determine if the current USER is the author of the bubble
     * @return
     */
    public boolean IsAuthor() { return mIsAuthor; }

    /**
     * Set to true if the current USER is the author of the bubble
     * @param blnIsAuthor
     */
    public void setIsAuthor(boolean blnIsAuthor) { mIsAuthor = blnIsAuthor; }

    /**
     * Determine if the chat should show the Author name or not.
     * @return
     */
    public boolean ShowAuthor() { return mblnShowAuthor; }

    /**
     * Set to true to show the author name, set to false to hide it (When only showing dates)
     * @param blnShowAuthor
     */
    public void setShowAuthor(boolean blnShowAuthor) { mblnShowAuthor = blnShowAuthor; }

    /**
     * Determine if the date separation should be shown
     * @return
     */
    public boolean ShowDateSeparation() { return mblnShowDateSeparation; }

    public void setShowDateSeparation(boolean blnShowDateSeparation) { mblnShowDateSeparation = blnShowDateSeparation; }

    /**
     * Determine if the full date should be displayed (set for messages older than a week)
     * @return
     */
    public boolean ShowFullDate() { return mblnShowFullDate; }

    public void setShowFullDate(boolean blnShowFullDate) { mblnShowFullDate = blnShowFullDate; }
}
