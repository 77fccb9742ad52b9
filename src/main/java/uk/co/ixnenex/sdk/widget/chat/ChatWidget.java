/*
 * Hosts a chat screen inside a FrameLayout. SetupChatWidget inflates the chat layout, wraps its
 * list, empty-state label and button area in a cChatRecyclerView, and keeps the input view found
 * in that layout. The other public methods only forward to those two helpers, so they do nothing
 * until SetupChatWidget has run without failing. Each method catches any exception and hands it,
 * tagged with its class and method name, to the listener given to SetupChatWidget, or prints the
 * stack trace when no listener is set.
 */
package uk.co.ixnenex.sdk.widget.chat;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import uk.co.ixnenex.sdk.R;

public class ChatWidget extends FrameLayout
{
    @SuppressWarnings ( "unused" )
    private static final String TAG = "ChatWidget";
    /**
     * Set by SetupChatWidget and read by every catch block and by SetupInputView; null until then.
     */
    private iChatWidgetListener moListener;
    private final LayoutInflater mInflater;
    /**
     * Both helpers stay null until SetupChatWidget reaches them, which is what the null checks in
     * the forwarding methods guard against.
     */
    private cChatInputView mvChatInputView;
    private cChatRecyclerView mvChatListView;

    public ChatWidget ( Context context )
    {
        this ( context, null );
    }

    public ChatWidget ( Context context, AttributeSet attrs )
    {
        super ( context, attrs );
        context.obtainStyledAttributes ( attrs, R.styleable.ChatWidget, 0, 0 ).recycle ( );
        mInflater = ( LayoutInflater ) context.getSystemService ( Context.LAYOUT_INFLATER_SERVICE );
    }

    public void SetupChatWidget(iChatWidgetListener poiListener)
    {
        try
        {
            // Stored first so that a failure later in this method is already reported to the new
            // listener.
            moListener = poiListener;

            // Inflated without a parent, so the layout root's own layout parameters are dropped
            // and addView gives it FrameLayout's default match-parent size; each call adds another
            // copy of the layout.
            View lvLayout = mInflater.inflate ( R.layout.chat_widget_layout, null );
            addView ( lvLayout );

            AppCompatTextView        loNoGroupChatsView;
            RecyclerView             loChatListView;
            FrameLayout              loButtonsLayout;

            loNoGroupChatsView = lvLayout.findViewById(R.id.grpchat_lblnochats);
            loChatListView = lvLayout.findViewById(R.id.grpchat_list_layout);
            loButtonsLayout = lvLayout.findViewById(R.id.grpchat_btb_layout);
            // The list helper also gets the listener; SetupChatAdapter only does work once this
            // object exists.
            mvChatListView = new cChatRecyclerView(loChatListView,loNoGroupChatsView,loButtonsLayout,moListener);

            // The layout must declare this id as a cChatInputView; any other view type fails the
            // assignment with a ClassCastException, which the catch below reports.
            mvChatInputView = lvLayout.findViewById(R.id.grpchat_input_layout);
        }
        catch (Exception e)
        {
            if (moListener != null)
            {
                moListener.OnChatWidgetException ( "ChatWidget:SetupChatWidget", e );
            }
            else {
                e.printStackTrace ( );
            }
        }
    }

    /**
     * Forwards the chat items, scroll flag and user id to the list helper; silently ignored before
     * SetupChatWidget.
     */
    public void SetupChatAdapter(ArrayList<cChatItem> parrChats, boolean pblnScrollToBottom, int pintUSID)
    {
        try
        {
            if (mvChatListView != null)
            {
                mvChatListView.SetupChatAdapter ( parrChats, pblnScrollToBottom,pintUSID );
            }
        }
        catch (Exception e)
        {
            if (moListener != null)
            {
                moListener.OnChatWidgetException ( "ChatWidget:SetupChatAdapter", e );
            }
            else {
                e.printStackTrace ( );
            }
        }
    }

    public void SetupInputView(boolean pblnSendButtonState)
    {
        try
        {
            if (mvChatInputView != null)
            {
                // Passes the listener held from SetupChatWidget, so calling this before that
                // passes null.
                mvChatInputView.SetupInputView ( moListener, pblnSendButtonState );
            }
        }
        catch (Exception e)
        {
            if (moListener != null)
            {
                moListener.OnChatWidgetException ( "ChatWidget:SetupInputView", e );
            }
            else
            {
                e.printStackTrace ( );
            }
        }
    }

    public void ShowUploadAttachmentLayout( Uri poImageUri )
    {
        try
        {
            if (mvChatInputView != null)
            {
                mvChatInputView.ShowUploadAttachmentLayout ( poImageUri );
            }
        }
        catch (Exception e)
        {
            if (moListener != null)
            {
                moListener.OnChatWidgetException ( "ChatWidget:ShowUploadAttachmentLayout", e );
            }
            else {
                e.printStackTrace ( );
            }
        }
    }

    public void ClearUploadAttachmentLayout( )
    {
        try
        {
            if (mvChatInputView != null)
            {
                mvChatInputView.ClearUploadAttachmentLayout ( );
            }
        }
        catch (Exception e)
        {
            if (moListener != null)
            {
                moListener.OnChatWidgetException ( "ChatWidget:ClearUploadAttachmentLayout", e );
            }
            else {
                e.printStackTrace ( );
            }
        }
    }

}
