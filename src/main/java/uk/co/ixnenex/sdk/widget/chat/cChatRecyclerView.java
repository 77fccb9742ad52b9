/*
 * Wraps an existing RecyclerView together with an empty-state label and a back-to-bottom button
 * that holds a new-message badge. The first SetupChatAdapter call creates the adapter over the
 * given list. Later calls either refresh the whole list, adding new-message counts to the badge,
 * or append a page to the end of that same list. A scroll listener shows or hides the button and
 * asks the listener for the next page when scrolling stops where the list cannot move up any
 * further. The badge count is shared state: it grows on refresh and is reset whenever the button
 * is hidden.
 */
package uk.co.ixnenex.sdk.widget.chat;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import uk.co.ixnenex.sdk.R;

public class cChatRecyclerView {

    private static final String TAG = "cChatRecylView" ;
    private RecyclerView mvRecyclerView;
    private AppCompatTextView mlblNoChats;

    private iChatWidgetListener moListener ;

    private cChatRecyclerViewAdapter moAdapter ;
    private ArrayList<cChatItem> marrChats ;

    private FrameLayout mlytBackToBottom ;

    /**
     * New-message total that builds up across refreshes and returns to zero when the
     * back-to-bottom button is hidden.
     */
    private int mintBadgeCount ;

    private AppCompatTextView mlblBadge ;

    public cChatRecyclerView(RecyclerView pvRecyclerView, AppCompatTextView plblNoChats, FrameLayout plytBackToBottom, iChatWidgetListener poListener) {
        mlblNoChats = plblNoChats ;
        mvRecyclerView = pvRecyclerView ;
        moListener = poListener ;
        mlytBackToBottom = plytBackToBottom ;

        // The badge is looked up inside the button layout, so that layout must contain it.
        mlblBadge = plytBackToBottom.findViewById(R.id.grpchat_btb_badge) ;

        plytBackToBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mScrollToBottom(mvRecyclerView);
            }
        });

        mvRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);

                // When the list can still scroll toward the top, the back-to-bottom button shows
                // only if it can also scroll down; when it cannot, the top is reached and the next
                // page is requested once the scroll comes to rest.
                if (recyclerView.canScrollVertically(-1))
                    mShowBackToBottom(recyclerView.canScrollVertically(1));
                else if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    //Set up next page load
                    if(moListener != null)
                        moListener.OnChatNextPageLoad();
                }
            }
        });
    }

    public void SetupChatAdapter(ArrayList<cChatItem> parrChats, boolean pblnRefresh)
    {
        // Passes zero new chats, so the badge count does not change.
        SetupChatAdapter(parrChats, pblnRefresh, 0);
    }

    public void SetupChatAdapter(ArrayList<cChatItem> parrChats, boolean pblnRefresh, int pintNewChats)
    {
        // The badge is hidden on every call and shown again only by mShowBadge after a refresh
        // with new chats.
        mlblBadge.setVisibility(View.GONE);

        // An adapter already being set marks this as a later call; the first call takes the else
        // branch.
        if(mvRecyclerView.getAdapter() != null)
        {
            // True here means the list can still scroll down, so it is not at the bottom.
            boolean theCanScrollDown = mvRecyclerView.canScrollVertically(1);

            if(pblnRefresh)
            {
                //Refresh the chats
                if(pintNewChats > 0)
                {
                    //New messages arrived: show them on the badge
                    mintBadgeCount += pintNewChats ;
                    // Shown only while the button is visible; for example, a count of 2 plus 3 new
                    // gives "5", and when the button is hidden the total is kept but not
                    // displayed.
                    mShowBadge(true);
                }

                mvRecyclerView.getAdapter().notifyDataSetChanged();

                // The list was at its bottom before the refresh, so it scrolls there again.
                if(!theCanScrollDown)
                    mScrollToBottom(mvRecyclerView);
            }
            else
            {
                //Append the list, ADD BOTTOM
                int theBottomItemPosition = marrChats.size();

                int theNewItemCount = parrChats.size() ;

                //Notify the BOTTOM ITEM (previously last)
                if(theBottomItemPosition > 0)
                    mvRecyclerView.getAdapter().notifyItemChanged(theBottomItemPosition - 1);

                marrChats.addAll(parrChats);

                //Notify
                mvRecyclerView.getAdapter().notifyItemRangeInserted(theBottomItemPosition, theNewItemCount);
            }
        }
        else
        {
            // The same list is passed to the adapter and appended to in place by later calls.
            marrChats = parrChats ;

            moAdapter = new cChatRecyclerViewAdapter(marrChats, moListener) ;

            mvRecyclerView.setAdapter(moAdapter);
        }

        //Adjust visibility based on chats availability
        if(mvRecyclerView.getAdapter().getItemCount() > 0)
        {
            mlblNoChats.setVisibility(View.GONE);
            mvRecyclerView.setVisibility(View.VISIBLE);
        }
        else
        {
            mlblNoChats.setVisibility(View.VISIBLE);
            mvRecyclerView.setVisibility(View.GONE);
        }
    }

    private void mScrollToBottom(RecyclerView pvRecyclerView)
    {
        LinearLayoutManager theLayoutManager = (LinearLayoutManager)pvRecyclerView.getLayoutManager() ;

        // Position 0 is scrolled to as the bottom, and hiding the button also clears the badge
        // count.
        mvRecyclerView.smoothScrollToPosition(0);

        mShowBackToBottom(false);
    }

    private void mShowBackToBottom(boolean pblnIsDown)
    {
        if(pblnIsDown)
        {
            mlytBackToBottom.setVisibility(View.VISIBLE);
        }
        else
        {
            //Reset count
            mintBadgeCount = 0 ;

            mlytBackToBottom.setVisibility(View.GONE);
        }

        mShowBadge(pblnIsDown);
    }

    private void mShowBadge(boolean pblnIsDown)
    {
        // The badge needs all three conditions: a shown button, a request to show, and a count
        // above zero.
        if(pblnIsDown && mintBadgeCount > 0 && mlytBackToBottom.getVisibility() == View.VISIBLE)
        {
            mlblBadge.setText(String.valueOf(mintBadgeCount));
            mlblBadge.setVisibility(View.VISIBLE);
        }
        else
        {
            mlblBadge.setVisibility(View.GONE) ;
        }

    }
}
