/*
 * Binds a list of chat items into RecyclerView rows. Each row holds an author-side and an
 * other-side layout, and only one is shown per item. onBindViewHolder reads the item's flags to
 * pick the side, the date text, the name, the profile image and the bubble background. It then
 * loads attachment and profile images through Glide and passes link previews to
 * mLoadOpenGraphData, which fetches them with Jsoup on a worker thread, stores them on the message
 * and posts them back to the main thread. Errors go to the listener's exception callback when one
 * is set, otherwise to printStackTrace.
 */
package uk.co.ixnenex.sdk.widget.chat;

import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import uk.co.ixnenex.sdk.R;
import uk.co.ixnenex.sdk.glide.cGlideImageUrlLoader;
import uk.co.ixnenex.sdk.glide.iGlideListener;
import uk.co.ixnenex.sdk.util.cAnimationUtil;
import uk.co.ixnenex.sdk.util.cDateUtil;
import uk.co.ixnenex.sdk.util.cOpenGraphData;
import uk.co.ixnenex.sdk.util.cUtil;
import uk.co.ixnenex.sdk.util.eDateFormatEnumerator;

/**
 * Adapter for one chat list; ViewHolder is an inner, non-static class, so its click and preview
 * code reads marrChats and moListener directly.
 */
public class cChatRecyclerViewAdapter extends RecyclerView.Adapter<cChatRecyclerViewAdapter.ViewHolder>
{
    private static final String TAG = "cChatRecycleVAdp" ;
    /**
     * Message text sizes in sp: 16 for normal text, 30 when the text is only emoji.
     */
    private static final int kFONT_SIZE_BODY_DEFAULT = 16 ;
    private static final int kFONT_SIZE_EMOJI_ONLY = 30 ;
    /**
     * Serves as the duration of both the fade and the scale animation applied at the end of
     * binding.
     */
    private static final int FADE_DURATION = 600 ; //in milliseconds
    /**
     * Highest message id given the scale animation so far; starting at -1 lets any message whose
     * id is 0 or more scale on its first bind.
     */
    private int mintLastAnimatedChatID = -1 ;

    /**
     * Held as passed in, not copied, so each bind and click reads whatever the list holds at that
     * moment.
     */
    private List<cChatItem> marrChats ;
    /**
     * May be null; every error path checks it and falls back to printStackTrace.
     */
    private iChatWidgetListener moListener ;

    public cChatRecyclerViewAdapter(List<cChatItem> marrChats , iChatWidgetListener oListener)
    {
        this.marrChats = marrChats ;
        this.moListener = oListener ;
    }

    /**
     * Inflates chat_list_item without attaching it to the parent, because RecyclerView attaches
     * rows itself.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        try
        {

            LayoutInflater oInflater = LayoutInflater.from(parent.getContext()) ;
            View oV  = oInflater.inflate(R.layout.chat_list_item , parent , false) ;
            return new cChatRecyclerViewAdapter.ViewHolder(oV);
        }
        catch (Exception ex)
        {
            if(this.moListener != null)
            {
                this.moListener.OnChatWidgetException("onCreateViewHolder" , ex) ;
            }
            else ex.printStackTrace();
        }

        // Reached only when inflation threw; the blank View still gives RecyclerView a holder, but
        // it has none of the layout's ids, so the holder's view fields stay null and binding it
        // ends in the exception callback rather than a crash.
        return new cChatRecyclerViewAdapter.ViewHolder(new View(parent.getContext()));
    }

    /**
     * A recycled holder keeps the visibility, text and images of its last item, so every view that
     * any item can change is set again here; the bottom margin shows only for position 0, and any
     * exception is reported under the tag onBindViewHolder, leaving the row as far as binding got.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder oViewHolder, int position)
    {
        try
        {
            //make sure to show last bottom margin
            oViewHolder.vBottomMargin.setVisibility((position == 0) ? View.VISIBLE : View.GONE);

            //set default profile image
            oViewHolder.imgProfileAuthor.setImageResource(R.drawable.ic_author_holding);
            // Both profile images go back to the holding drawable, so an author without an image
            // url, which loads nothing, does not show the picture of the row's previous item.
            oViewHolder.imgProfileOther.setImageResource(R.drawable.ic_author_holding);

            //get chat
            cChatItem oChatItem = this.marrChats.get(position) ;
            // A null item gets only the margin and profile resets above and no animation.
            if(oChatItem != null)
            {
                cChatMessage oMessage = oChatItem.getMessage() ;
                cChatAuthor oAuthor = oChatItem.getMessage().getAuthor() ;

                //set date if necessary
                if(oChatItem.ShowDateSeparation()) {
                    // The separator is the message date formatted date-only and upper-cased, shown
                    // only when the item's ShowDateSeparation flag is set.
                    oViewHolder.lblTopDate.setVisibility(View.VISIBLE);
                    oViewHolder.lblTopDate.setText(cDateUtil.GetSimpleDateFormat(eDateFormatEnumerator.DISPLAY_DATE_ONLY_v2).format(oMessage.getWhen()).toUpperCase());
                }
                else oViewHolder.lblTopDate.setVisibility(View.GONE);

                //set margins
                oViewHolder.vOtherTopMargin.setVisibility(View.GONE);
                // Both top margins start hidden because each side's branch below sets only its own
                // margin; otherwise a margin left visible by a recycled row could remain.
                oViewHolder.vAuthorTopMargin.setVisibility(View.GONE);

                //get formatted message
                String strMessage = cUtil.EncloseHTMLTag(oMessage.getMessage());
                // Html.fromHtml turns the enclosed message into plain text, so tags are dropped
                // and entities become their characters, for example "&amp;" becomes "&"; an empty
                // result skips the conversion and later shows "--".
                if(!TextUtils.isEmpty(strMessage))
                {
                    strMessage = Html.fromHtml(strMessage , Html.FROM_HTML_MODE_LEGACY).toString();
                }

                // Author and other rows use separate view sets: one is shown, the other set to
                // GONE, and the preview layout passed to mLoadOpenGraphData follows the same flag.
                if(oChatItem.IsAuthor())
                {

                    //set view for author
                    oViewHolder.lytOther.setVisibility(View.GONE);
                    oViewHolder.lytAuthor.setVisibility(View.VISIBLE);

                    //set name
                    oViewHolder.lblNameAuthor.setText(oAuthor != null ? oAuthor.getDisplayName() : "");

                    //set when
                    if(oChatItem.ShowFullDate())
                        oViewHolder.lblWhenAuthor.setText(cDateUtil.GetSimpleDateFormat(eDateFormatEnumerator.DISPLAY_DATETIME).format(oMessage.getWhen()));
                    else oViewHolder.lblWhenAuthor.setText(cDateUtil.GetSimpleDateFormat(eDateFormatEnumerator.DISPLAY_TIME_ONLY).format(oMessage.getWhen()));

                    //set attachment
                    if(oMessage.getImageUri() != null || !TextUtils.isEmpty(oMessage.getAttachmentUrl()))
                    {
                        // An attachment shows when the message has a local Uri or an attachment
                        // URL; mLoadAttachmentImageIntoView uses the URL when both are present.
                        oViewHolder.imgAttachmentAuthor.setVisibility(View.VISIBLE);
                        mLoadAttachmentImageIntoView(oViewHolder.imgAttachmentAuthor , oMessage.getImageUri() , oMessage.getAttachmentUrl());
                    }
                    else oViewHolder.imgAttachmentAuthor.setVisibility(View.GONE);

                    //set message
                    if(!TextUtils.isEmpty(strMessage))
                    {
                        // Emoji-only text is enlarged to 30sp; any other text is set back to 16sp,
                        // which also undoes a large size left by a recycled row.
                        boolean blnIsEmojiOnly = cUtil.isEmojiOnly(strMessage);
                        oViewHolder.lblMessageAuthor.setTextSize(TypedValue.COMPLEX_UNIT_SP , blnIsEmojiOnly ? kFONT_SIZE_EMOJI_ONLY : kFONT_SIZE_BODY_DEFAULT);
                        oViewHolder.lblMessageAuthor.setText(strMessage);
                    }
                    else oViewHolder.lblMessageAuthor.setText("--");

                    //check if we need to show author details
                    if(oChatItem.ShowAuthor())
                    {
                        //set profile image
                        oViewHolder.imgProfileAuthor.setVisibility(View.VISIBLE);
                        // A null author passes a null url, which loads nothing and keeps the
                        // holding drawable set at the start of binding.
                        mLoadProfileImageIntoView(oViewHolder.imgProfileAuthor , oAuthor != null ? oAuthor.getImageUrl() : null);

                        //set name
                        oViewHolder.lytNameAuthor.setVisibility(View.VISIBLE);

                        //set top margin
                        oViewHolder.vAuthorTopMargin.setVisibility(View.VISIBLE);

                        //for if displaying name and profile image
                        oViewHolder.lytAuthorBubble.setBackgroundResource(R.drawable.chat_author_corner_bkg);
                    }
                    else
                    {
                        //for hiding profile image but keep viewable space - for centralisation - therefore use invisible instead of gone
                        oViewHolder.imgProfileAuthor.setVisibility(View.INVISIBLE);

                        //hide name
                        oViewHolder.lytNameAuthor.setVisibility(View.GONE);


                        //set top margin
                        oViewHolder.vAuthorTopMargin.setVisibility(View.GONE);

                        //for if not displaying name and profile image
                        oViewHolder.lytAuthorBubble.setBackgroundResource(R.drawable.chat_author_bkg);
                    }

                    //render open graph data
                    mLoadOpenGraphData(oViewHolder , oViewHolder.chat_item_author_og_layout , oChatItem);
                }
                else
                {
                    //set view for other
                    oViewHolder.lytAuthor.setVisibility(View.GONE);
                    oViewHolder.lytOther.setVisibility(View.VISIBLE);

                    //set name
                    oViewHolder.lblNameOther.setText(oAuthor != null ? oAuthor.getDisplayName() : "");

                    //set when
                    if(oChatItem.ShowFullDate())
                        oViewHolder.lblWhenOther.setText(cDateUtil.GetSimpleDateFormat(eDateFormatEnumerator.DISPLAY_DATETIME).format(oMessage.getWhen()));
                    else oViewHolder.lblWhenOther.setText(cDateUtil.GetSimpleDateFormat(eDateFormatEnumerator.DISPLAY_TIME_ONLY).format(oMessage.getWhen()));

                    //set attachment
                    if(oMessage.getImageUri() != null || !TextUtils.isEmpty(oMessage.getAttachmentUrl()))
                    {
                        // Same attachment rule as the author side, applied to the other-side image
                        // view.
                        oViewHolder.imgAttachmentOther.setVisibility(View.VISIBLE);
                        mLoadAttachmentImageIntoView(oViewHolder.imgAttachmentOther , oMessage.getImageUri() , oMessage.getAttachmentUrl());
                    }
                    else oViewHolder.imgAttachmentOther.setVisibility(View.GONE);

                    //set message
                    if(!TextUtils.isEmpty(strMessage))
                    {
                        boolean blnIsEmojiOnly = cUtil.isEmojiOnly(strMessage);
                        // Same sizing rule as the author side: 30sp for emoji only, otherwise
                        // 16sp.
                        oViewHolder.lblMessageOther.setTextSize(TypedValue.COMPLEX_UNIT_SP , blnIsEmojiOnly ? kFONT_SIZE_EMOJI_ONLY : kFONT_SIZE_BODY_DEFAULT);
                        oViewHolder.lblMessageOther.setText(strMessage);
                    }
                    else oViewHolder.lblMessageOther.setText("--");

                    //check if we need to show author details
                    if(oChatItem.ShowAuthor())
                    {
                        //set profile image
                        oViewHolder.imgProfileOther.setVisibility(View.VISIBLE);
                        mLoadProfileImageIntoView(oViewHolder.imgProfileOther , oAuthor != null ? oAuthor.getImageUrl() : null);

                        //set name
                        oViewHolder.lytNameOther.setVisibility(View.VISIBLE);

                        //set top margin
                        oViewHolder.vOtherTopMargin.setVisibility(View.VISIBLE);

                        //for if displaying name and profile image
                        oViewHolder.lytOtherBubble.setBackgroundResource(R.drawable.chat_other_corner_bkg);
                    }
                    else
                    {
                        //for hiding profile image but keep viewable space - for centralisation - therefore use invisible instead of gone
                        oViewHolder.imgProfileOther.setVisibility(View.INVISIBLE);

                        //hide name
                        oViewHolder.lytNameOther.setVisibility(View.GONE);

                        //set top margin
                        oViewHolder.vOtherTopMargin.setVisibility(View.GONE);

                        //for if not displaying name and profile image
                        oViewHolder.lytOtherBubble.setBackgroundResource(R.drawable.chat_other_bkg);
                    }

                    //render open graph data
                    mLoadOpenGraphData(oViewHolder , oViewHolder.chat_item_other_og_layout , oChatItem);
                }

                //set animation
                if(this.mintLastAnimatedChatID >= oChatItem.getMessage().getId()) cAnimationUtil.setFadeAnimation(oViewHolder.itemView , FADE_DURATION) ;
                else
                {
                    // Example: binding ids 5 and then 6 scales both and leaves the field at 6;
                    // scrolling back to 5 finds 6 >= 5 and fades it, and an id equal to the stored
                    // one also fades.
                    cAnimationUtil.setScaleAnimation(oViewHolder.itemView , FADE_DURATION) ;
                    this.mintLastAnimatedChatID = oChatItem.getMessage().getId() ;
                }
            }
        }
        catch (Exception ex)
        {
            if(this.moListener != null)
            {
                this.moListener.OnChatWidgetException("onBindViewHolder", ex) ;
            }
            else ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount()
    {
        // A null list reports zero rows instead of throwing.
        if(this.marrChats != null) return this.marrChats.size() ;
        else return 0 ;
    }

    /**
     * void - mLoadOpenGraphData
     * Renders cached open graph data, or starts loading it when the message contains a url.
     *
     */
    private void mLoadOpenGraphData(ViewHolder oViewHolder , LinearLayoutCompat oOGLayout, cChatItem oChatItem)
    {
        cChatMessage oMessage = oChatItem.getMessage() ;
        // Records which message this holder now shows, so a preview fetched for an earlier message
        // can be recognised and dropped in mRenderOpenGraphData_OnUIThread.
        oViewHolder.moBoundOGMessage = oMessage ;
        //a fetch for the message this row showed before no longer hides the loading label
        oViewHolder.chat_item_author_og_loading.setVisibility(View.GONE);

        // Non-null data means an earlier bind already stored a result, either fetched or the empty
        // object set below, so no new fetch starts.
        if(oMessage.getOpenGraphData() != null)
        {
            //ensure we have at least 1 property
            if(!TextUtils.isEmpty(oMessage.getOpenGraphData().Title) || !TextUtils.isEmpty(oMessage.getOpenGraphData().ImageUrl))
            {
                oViewHolder.LoadOpenGraphDataOnUI(oChatItem.IsAuthor() , oMessage.getOpenGraphData());
            }
            else if(oOGLayout.getVisibility() == View.VISIBLE) oOGLayout.setVisibility(View.GONE);
        }
        else
        {
            //hide open grapth layout by default
            oOGLayout.setVisibility(View.GONE);

            //get url from message
            String url = cUtil.parseStringForURL(oMessage.getMessage());
            // Only a non-empty, valid url starts a fetch, and it is saved on the message first
            // because the worker thread reads it back from there; otherwise an empty
            // cOpenGraphData is stored, so later binds take the cached branch instead of parsing
            // the text again.
            if(!TextUtils.isEmpty(url) && cUtil.IsValidURL(url))
            {
                oMessage.setOpenGraphUrl(url);
                // The fetch runs off the main thread; the preview layout stays hidden until a
                // result is rendered.
                oViewHolder.LoadOpenGraphData_Async(oChatItem.IsAuthor() , oMessage);
            }
            else oMessage.setOpenGraphData(new cOpenGraphData());
        }
    }

    /**
     * void - mLoadProfileImageIntoView
     * Loads the profile image, using disk cache for fast rendering
     */
    private void mLoadProfileImageIntoView(ImageView imgView , String strImageUrl)
    {
        // An empty url loads nothing, leaving whatever image the view already holds.
        if(!TextUtils.isEmpty(strImageUrl))
        {
            //use cache for this profile
            cGlideImageUrlLoader.Load(imgView , strImageUrl ,
                    RequestOptions.circleCropTransform()
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .placeholder(R.drawable.ic_author_holding)
                            .error(android.R.drawable.stat_notify_error)
                    , new iGlideListener()
                    {
                        // Failures are reported only when Glide supplies an exception with a
                        // message and a listener is set; the request options still put the error
                        // drawable into the view.
                        @Override
                        public void onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                        {
                            if(e != null && !TextUtils.isEmpty(e.getLocalizedMessage()) && cChatRecyclerViewAdapter.this.moListener != null && imgView != null)
                            {
                                cChatRecyclerViewAdapter.this.moListener.OnChatWidgetException("Profile.onLoadFailed" , e);
                            }
                        }

                        @Override
                        public void AuthenticationFailure() {
                            // Forwards the loader's authentication failure to the listener;
                            // nothing else happens here.
                            if (cChatRecyclerViewAdapter.this.moListener != null) {
                                cChatRecyclerViewAdapter.this.moListener.OnChatAuthFailure();
                            }
                        }
                        @Override
                        public void onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        }
                    });
        }
    }

    /**
     * A URL goes through cGlideImageUrlLoader with disk caching of the source data and a download
     * placeholder; the local Uri is loaded with plain Glide only when there is no URL. With
     * neither, nothing is loaded.
     */
    private void mLoadAttachmentImageIntoView(ImageView imgView , Uri uri , String strImageUrl)
    {
        if(!TextUtils.isEmpty(strImageUrl))
        {
            //use cache for this attachment
            cGlideImageUrlLoader.Load(imgView , strImageUrl ,
                    new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .placeholder(android.R.drawable.stat_sys_download)
                            .error(android.R.drawable.stat_notify_error)
                    , new iGlideListener()
                    {
                        @Override
                        public void onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                        {
                            // Reported under its own tag, so attachment failures can be told apart
                            // from profile-image failures.
                            if(e != null && !TextUtils.isEmpty(e.getLocalizedMessage()) && cChatRecyclerViewAdapter.this.moListener != null && imgView != null) {
                                cChatRecyclerViewAdapter.this.moListener.OnChatWidgetException("Attachment.onLoadFailed", e);
                            }
                        }

                        @Override
                        public void AuthenticationFailure() {
                            if (cChatRecyclerViewAdapter.this.moListener != null) {
                                cChatRecyclerViewAdapter.this.moListener.OnChatAuthFailure();
                            }
                        }

                        @Override
                        public void onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        }
                    });
        }
        else if(uri != null)
        {
            // This path bypasses cGlideImageUrlLoader and its listener, so a failure shows the
            // error drawable but reaches neither callback.
            Glide.with(imgView.getContext())
                    .load(uri)
                    .placeholder(android.R.drawable.stat_sys_download)
                    .error(android.R.drawable.stat_notify_error)
                    .into(imgView) ;
        }
    }

    /**
     *  @class - ViewHolder
     *  Holds the views for each chat item.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        /**
         * Views for the row's date header, the margins and the other-side bubble, all looked up
         * once in the constructor.
         */
        private AppCompatTextView lblTopDate ;
        private View vOtherTopMargin ;
        private View vAuthorTopMargin ;
        private View vBottomMargin ;
        private LinearLayoutCompat lytOther ;
        private LinearLayoutCompat lytOtherBubble ;
        private AppCompatImageView imgProfileOther ;
        private AppCompatImageView imgAttachmentOther ;
        private RelativeLayout lytNameOther ;
        private AppCompatTextView lblNameOther ;
        private AppCompatTextView lblWhenOther ;
        private AppCompatTextView lblMessageOther ;
        /**
         * Author-side counterparts of the other-side views above.
         */
        private RelativeLayout lytAuthor ;
        private LinearLayoutCompat lytAuthorBubble ;

        private AppCompatImageView imgProfileAuthor ;
        private AppCompatImageView imgAttachmentAuthor ;
        private RelativeLayout lytNameAuthor ;
        private AppCompatTextView lblNameAuthor ;
        private AppCompatTextView lblWhenAuthor ;
        private AppCompatTextView lblMessageAuthor ;

        /**
         * Link preview views for the author side, including the loading label shown while a fetch
         * runs.
         */
        private LinearLayoutCompat chat_item_author_og_layout ;
        private AppCompatImageView chat_item_author_og_image ;
        private AppCompatTextView chat_item_author_og_title ;
        private AppCompatTextView chat_item_author_og_desc ;
        private AppCompatTextView chat_item_author_og_url ;
        private AppCompatTextView chat_item_author_og_loading ;

        /**
         * Link preview views for the other side.
         */
        private LinearLayoutCompat chat_item_other_og_layout ;
        private AppCompatImageView chat_item_other_og_image ;
        private AppCompatTextView chat_item_other_og_title ;
        private AppCompatTextView chat_item_other_og_desc ;
        private AppCompatTextView chat_item_other_og_url ;

        /**
         * The message last bound to this holder; mRenderOpenGraphData_OnUIThread checks its data
         * by reference to drop previews fetched for a message the row no longer shows.
         */
        private cChatMessage moBoundOGMessage ;

        /**
         * Looks up every child view once and sets up rounded clipping of both preview images; a
         * failure partway leaves the remaining fields null and is reported under the tag
         * ViewHolder.
         */
        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);

            try
            {
                //capture clicks
                itemView.setOnClickListener(this);

                //get views
                this.lblTopDate = (AppCompatTextView) itemView.findViewById(R.id.chat_item_top_date) ;
                this.vOtherTopMargin = itemView.findViewById(R.id.chat_item_other_topmargin) ;
                this.vAuthorTopMargin = itemView.findViewById(R.id.chat_item_author_topmargin) ;
                this.vBottomMargin = itemView.findViewById(R.id.chat_item_bottommargin) ;
                this.lytOther = (LinearLayoutCompat) itemView.findViewById(R.id.chat_item_layout_other) ;
                this.lytOtherBubble = (LinearLayoutCompat) itemView.findViewById(R.id.chat_item_other_bubble_layout) ;
                this.imgProfileOther = (AppCompatImageView) itemView.findViewById(R.id.chat_item_image_other) ;
                this.imgAttachmentOther = (AppCompatImageView) itemView.findViewById(R.id.chat_item_attachment_other) ;
                this.lytNameOther = (RelativeLayout) itemView.findViewById(R.id.chat_item_name_layout_other) ;
                this.lblNameOther = (AppCompatTextView) itemView.findViewById(R.id.chat_item_name_other) ;
                this.lblWhenOther = (AppCompatTextView) itemView.findViewById(R.id.chat_item_when_other) ;
                this.lblMessageOther = (AppCompatTextView) itemView.findViewById(R.id.chat_item_message_other) ;
                this.lytAuthor = (RelativeLayout) itemView.findViewById(R.id.chat_item_layout_author) ;
                this.lytAuthorBubble = (LinearLayoutCompat) itemView.findViewById(R.id.chat_item_author_bubble_layout) ;
                this.imgProfileAuthor = (AppCompatImageView) itemView.findViewById(R.id.chat_item_image_author) ;
                this.imgAttachmentAuthor = (AppCompatImageView) itemView.findViewById(R.id.chat_item_attachment_author) ;
                this.lytNameAuthor = (RelativeLayout) itemView.findViewById(R.id.chat_item_name_layout_author) ;
                this.lblNameAuthor = (AppCompatTextView) itemView.findViewById(R.id.chat_item_name_author) ;
                this.lblWhenAuthor = (AppCompatTextView) itemView.findViewById(R.id.chat_item_when_author) ;
                this.lblMessageAuthor = (AppCompatTextView) itemView.findViewById(R.id.chat_item_message_author) ;
                this.chat_item_author_og_layout = (LinearLayoutCompat) itemView.findViewById(R.id.chat_item_author_og_layout) ;
                this.chat_item_author_og_image = (AppCompatImageView) itemView.findViewById(R.id.chat_item_author_og_image) ;
                this.chat_item_author_og_title = (AppCompatTextView) itemView.findViewById(R.id.chat_item_author_og_title) ;
                this.chat_item_author_og_desc = (AppCompatTextView) itemView.findViewById(R.id.chat_item_author_og_desc) ;
                this.chat_item_author_og_url = (AppCompatTextView) itemView.findViewById(R.id.chat_item_author_og_url) ;
                this.chat_item_author_og_loading = (AppCompatTextView) itemView.findViewById(R.id.chat_item_author_og_loading) ;
                this.chat_item_other_og_layout = (LinearLayoutCompat) itemView.findViewById(R.id.chat_item_other_og_layout) ;
                this.chat_item_other_og_image = (AppCompatImageView) itemView.findViewById(R.id.chat_item_other_og_image) ;
                this.chat_item_other_og_title = (AppCompatTextView) itemView.findViewById(R.id.chat_item_other_og_title) ;
                this.chat_item_other_og_desc = (AppCompatTextView) itemView.findViewById(R.id.chat_item_other_og_desc) ;
                this.chat_item_other_og_url = (AppCompatTextView) itemView.findViewById(R.id.chat_item_other_og_url) ;

                //get radius
                this.chat_item_author_og_image.setOutlineProvider(new ViewOutlineProvider() {
                    // The round rect reaches 8dp past the right and bottom edges, so after
                    // clipping only the top-left corner looks rounded. Example: at density 2.0,
                    // intPadding is 16px, and a 200x100 view gets a rect from 0,0 to 216,116 with
                    // radius 16, so the other three corners fall outside the view.
                    @Override
                    public void getOutline(android.view.View view, android.graphics.Outline outline) {

                        int intWidth = view.getWidth() ;
                        int intHeight = view.getHeight() ;
                        // 8dp converted to pixels for the screen density and truncated to an int;
                        // it serves as both the overhang and the corner radius.
                        int intPadding = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP ,
                                8, view.getContext().getResources().getDisplayMetrics());

                        outline.setRoundRect(0 , //left
                                0 , //top
                                intWidth + intPadding , //right
                                intHeight + intPadding , //bottom
                                intPadding //radius
                                );
                    }
                });

                //clip at radius
                this.chat_item_author_og_image.setClipToOutline(true);

                // Mirror of the author outline: the rect starts 8dp left of the view and runs 8dp
                // below it, so only the top-right corner looks rounded; a 200x100 view with 16px
                // padding gets -16,0 to 200,116.
                this.chat_item_other_og_image.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(android.view.View view, android.graphics.Outline outline) {

                        int intWidth = view.getWidth() ;
                        int intHeight = view.getHeight() ;
                        int intPadding = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP ,
                                8, view.getContext().getResources().getDisplayMetrics());

                        outline.setRoundRect(0 - intPadding , //left
                                0 , //top
                                intWidth , //right
                                intHeight + intPadding , //bottom
                                intPadding //radius
                        );
                    }
                });

                //clip at radius
                this.chat_item_other_og_image.setClipToOutline(true);
            }
            catch (Exception ex)
            {
                if(moListener != null)
                {
                    moListener.OnChatWidgetException("ViewHolder" , ex);
                }
                else ex.printStackTrace();
            }
        }

        /**
         * A click anywhere on the row asks the listener to show the attachment full screen,
         * reading the item at the holder's current adapter position; rows without an attachment
         * URL or Uri do nothing, and a position the list lookup rejects is reported under
         * ViewHolder.onClick.
         */
        @Override
        public void onClick(View v)
        {
            try
            {
                //handle full screen image click
                if(cChatRecyclerViewAdapter.this.moListener != null)
                {
                    //get the message
                    cChatItem oChatItem = cChatRecyclerViewAdapter.this.marrChats.get(getAdapterPosition()) ;
                    cChatMessage oMessage = oChatItem.getMessage() ;
                    if(!TextUtils.isEmpty(oMessage.getAttachmentUrl()) || (oMessage.getImageUri() != null))
                    {
                        //send up
                        cChatRecyclerViewAdapter.this.moListener.OnChatWidgetFullScreenImage(oMessage.getAttachmentUrl() , oMessage.getImageUri());
                    }
                }
            }
            catch (Exception ex)
            {
                if(moListener != null)
                {
                    moListener.OnChatWidgetException("ViewHolder.onClick" , ex);
                }
                else ex.printStackTrace();
            }
        }

       /**
        * Fills the author or the other preview views and shows the layout when a title or an image
        * url is present, otherwise hides it; a null argument only hides the loading label and
        * leaves the layout's visibility as it was.
        */
       public void LoadOpenGraphDataOnUI(boolean blnAuthor , cOpenGraphData oOpenGraphData)
       {
           //always make sure loading is hidden
           this.chat_item_author_og_loading.setVisibility(View.GONE);
           if(oOpenGraphData != null)
           {
               LinearLayoutCompat oOGLayout = (blnAuthor ? this.chat_item_author_og_layout : this.chat_item_other_og_layout);
               AppCompatImageView imgView = (blnAuthor ? this.chat_item_author_og_image : this.chat_item_other_og_image);
               AppCompatTextView lblTitle = (blnAuthor ? this.chat_item_author_og_title : this.chat_item_other_og_title);
               AppCompatTextView lblDescription = (blnAuthor ? this.chat_item_author_og_desc : this.chat_item_other_og_desc);
               AppCompatTextView lblUrl = (blnAuthor ? this.chat_item_author_og_url : this.chat_item_other_og_url);

               //ensure we have at least 1 property
               if (!TextUtils.isEmpty(oOpenGraphData.Title) || !TextUtils.isEmpty(oOpenGraphData.ImageUrl))
               {
                   //set data
                   lblTitle.setText(oOpenGraphData.Title);
                   lblDescription.setText(oOpenGraphData.Desc);
                   lblUrl.setText(oOpenGraphData.Url);
                   // The preview image is loaded with plain Glide, without the request options or
                   // listener used for profile and attachment images.
                   Glide.with(imgView.getContext()).load(oOpenGraphData.ImageUrl).into(imgView);

                   //show layout
                   oOGLayout.setVisibility(View.VISIBLE);
               }
               else oOGLayout.setVisibility(View.GONE);
           }
       }

       /**
        * Shows the loading label, then downloads the page at the message's stored url on a new
        * single-thread executor and parses its Open Graph data; the result is stored on the
        * message before it is posted to the main thread, so a later bind of that message finds it
        * cached even if this row has moved on.
        */
       public void LoadOpenGraphData_Async(boolean blnAuthor , cChatMessage oMessage)
       {
           //show loading
           this.chat_item_author_og_loading.setVisibility(View.VISIBLE);

           // Each call creates its own executor; calling shutdown right after execute lets the
           // queued task finish, and the thread then ends without taking further tasks.
           ExecutorService executor = Executors.newSingleThreadExecutor();
           executor.execute(new Runnable() {
               @Override
               public void run() {

                   try
                   {
                       //use Jsoup with proper user agent
                       Document oDoc = Jsoup.connect(oMessage.getOpenGraphUrl()).userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/106.0.0.0 Safari/537.36").get() ;
                        if(oDoc != null)
                        {
                            //set new open graph data
                            cOpenGraphData oOpenGraphData = new cOpenGraphData();
                            // LoadFromDoc fills what the page provides; an empty title,
                            // description or url then falls back to the message's own OG title, OG
                            // description and fetch url.
                            oOpenGraphData.LoadFromDoc(oDoc);

                            //try getting backup data, if not provided
                            if(TextUtils.isEmpty(oOpenGraphData.Title)) oOpenGraphData.Title = oMessage.getOGTitle();
                            if(TextUtils.isEmpty(oOpenGraphData.Desc)) oOpenGraphData.Desc = oMessage.getOGDesc();
                            if(TextUtils.isEmpty(oOpenGraphData.Url)) oOpenGraphData.Url = oMessage.getOpenGraphUrl();
                            // Stored before rendering, so the reference check on the main thread
                            // compares against this exact object.
                            oMessage.setOpenGraphData(oOpenGraphData);

                            //render on ui
                            mRenderOpenGraphData_OnUIThread(blnAuthor , oOpenGraphData);
                        }
                   }
                   catch (IOException ex)
                   {
                       // After an IOException the data goes back to null, so the next bind of this
                       // message tries the fetch again.
                       oMessage.setOpenGraphData(null);
                       mShowErrorLoadingOpenGraphData_OnUIThread(blnAuthor , "mLoadOpenGraphData_Async" , ex);
                   }
               }
           });
           //let the worker thread end once the task is done
           executor.shutdown();

       }

       /**
        * Posts rendering to the main thread, since the row's views are changed only there.
        */
       private void mRenderOpenGraphData_OnUIThread(boolean blnAuthor , cOpenGraphData oOpenGraphData)
       {
           ContextCompat.getMainExecutor(this.itemView.getContext()).execute(new Runnable() {
               @Override
               public void run() {

                   // Example: a row bound to message A starts a fetch and is rebound to message B
                   // before it finishes; A receives the new object, but moBoundOGMessage is B,
                   // whose data is null or a different object, so nothing is drawn over B.
                   try
                   {
                       //skip if this row now shows a different message
                       if(moBoundOGMessage == null || moBoundOGMessage.getOpenGraphData() != oOpenGraphData) return;
                       LoadOpenGraphDataOnUI(blnAuthor , oOpenGraphData);
                   }
                   catch (Exception ex)
                   {
                       if(cChatRecyclerViewAdapter.this.moListener != null)
                       {
                           cChatRecyclerViewAdapter.this.moListener.OnChatWidgetException("mRenderOpenGraphData_OnUIThread", ex) ;

                       }
                       // The stack trace is printed even after the listener has been told.
                       ex.printStackTrace();
                   }
               }
           });
       }

       /**
        * Runs on the main thread after a failed fetch; passing null only hides the loading label,
        * and the preview layout keeps its current visibility.
        */
       private void mShowErrorLoadingOpenGraphData_OnUIThread(boolean blnAuthor , String strSource , Exception ex)
       {
           ContextCompat.getMainExecutor(this.itemView.getContext()).execute(new Runnable() {
               @Override
               public void run() {

                   try
                   {
                       //render null open graph data
                       LoadOpenGraphDataOnUI(blnAuthor ,null);
                       ex.printStackTrace();
                   }
                   catch (Exception exEx)
                   {
                       if(cChatRecyclerViewAdapter.this.moListener != null)
                       {
                           cChatRecyclerViewAdapter.this.moListener.OnChatWidgetException("mShowErrorLoadingOpenGraphData_OnUIThread", exEx) ;

                       }
                       exEx.printStackTrace();
                   }
               }
           });
       }
    }
}
