/*
 * Builds a chat input bar with an edit box, a send button, optional camera and attach buttons, an
 * image-upload preview strip and a link preview card filled from a fetched page's Open Graph tags.
 * SetupInputView must be called before anything else, because it inflates the layout, looks up
 * every child view and creates the main-thread handler that the other paths use. Each text change
 * restarts a 1200 ms timer; when it fires, mMessageTextChanged toggles the send button and, if the
 * text holds a valid URL, starts a background page fetch. The fetch result is posted back to the
 * main thread and shown only if that URL is still the one in the text. Sending HTML-encodes the
 * text, hands it and any attached image Uri to the listener, then resets both previews.
 */
package uk.co.ixnenex.sdk.widget.chat;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import uk.co.ixnenex.sdk.R;
import uk.co.ixnenex.sdk.util.cAnimationUtil;
import uk.co.ixnenex.sdk.util.cOpenGraphData;
import uk.co.ixnenex.sdk.util.cUtil;

public class cChatInputView extends LinearLayoutCompat {

    private static final String TAG = "cChatInputView";

    /**
     * Fetched in the constructor and used only by SetupInputView to inflate the input layout.
     */
    private final LayoutInflater mInflater;
    private iChatWidgetListener moListener;

    private boolean mblnHideAttachments;

    private FrameLayout lytAttachmentUpload;
    private AppCompatImageView imgUpload;
    private AppCompatImageView imgUploadClear;
    private AppCompatEditText txtMessage;
    private AppCompatImageView imgCamera;
    private AppCompatImageView imgAttach;
    private AppCompatImageView imgSend;

    private FrameLayout lytOGData;
    private AppCompatImageView imgOG;
    private AppCompatImageView imgOGClear;
    private AppCompatTextView lblOGTitle;
    private AppCompatTextView lblOGDesc;
    private AppCompatTextView lblOGURL;

    /**
     * Uri of the image in the upload preview, or null when there is none; it is passed with the
     * next sent message and deleted through the content resolver when the preview is dismissed.
     */
    private Uri moImageUri;

    /**
     * Null until SetupInputView runs; the text watcher skips its debounce while this is null.
     */
    private Handler moMainLoopHandler;
    /**
     * Kept in a field so removeCallbacks can find the same instance that postDelayed queued.
     */
    private Runnable moSearchTextWatchRunnable;
    /**
     * Milliseconds of quiet typing before the text is checked; each change restarts the wait, so
     * the check runs 1200 ms after the last keystroke.
     */
    private static final int kTEXT_WATCHER_RUNNABLE_TIMER = 1200;

    /**
     * Gate for link previews: true after setup, after a send, and whenever a check finds no valid
     * URL; the preview's clear button sets it to false.
     */
    private boolean mblnLoadOpenGraphData;
    /**
     * Last preview data loaded; compared with SameAsUrl so a check with an unchanged link does not
     * fetch again.
     */
    private cOpenGraphData moOpenGraphData;
    /**
     * User agent sent with every Jsoup page request made for a link preview.
     */
    public static final String kOPEN_GRAPH_USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/106.0.0.0 Safari/537.36";

    public cChatInputView(Context context) {
        this(context, null);
    }

    public cChatInputView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The styled attributes are obtained and recycled straight away; no value is read from
        // them.
        TypedArray oAttrs = context.obtainStyledAttributes(attrs, R.styleable.cChatInputView, 0, 0);
        oAttrs.recycle();

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Setup the input view control. HideAttachmentMenu = true will hide the bottom menu with camera and attachment options.
     * @param oListener
     * @param blnHideAttachmentMenu
     */
    public void SetupInputView(iChatWidgetListener oListener, boolean blnHideAttachmentMenu) {
        moListener = oListener;
        mblnHideAttachments = blnHideAttachmentMenu;

        // Starts true so the first valid URL typed triggers a fetch.
        mblnLoadOpenGraphData = true;

        View oLayout = mInflater.inflate(R.layout.chat_input_layout, null);
        addView(oLayout);

        // Define Controls
        lytAttachmentUpload = oLayout.findViewById(R.id.chat_input_lytattachmentupload);
        imgUpload = oLayout.findViewById(R.id.chat_input_imgupload);
        imgUploadClear = oLayout.findViewById(R.id.chat_input_imgupload_clear);
        txtMessage = oLayout.findViewById(R.id.chat_input_txtmessage);
        imgAttach = oLayout.findViewById(R.id.chat_input_imgattach);
        imgCamera = oLayout.findViewById(R.id.chat_input_imgcamera);
        imgSend = oLayout.findViewById(R.id.chat_input_imgsend);

        lytOGData = oLayout.findViewById(R.id.chat_input_lytogdata);
        imgOG = oLayout.findViewById(R.id.chat_input_imgog);
        imgOGClear = oLayout.findViewById(R.id.chat_input_imgog_clear);
        lblOGTitle = oLayout.findViewById(R.id.chat_input_lblogtitle);
        lblOGDesc = oLayout.findViewById(R.id.chat_input_lblogdesc);
        lblOGURL = oLayout.findViewById(R.id.chat_input_lblogurl);

        // Bound to the main looper, so the debounce runnable and posted fetch results run on the
        // UI thread.
        moMainLoopHandler = new Handler(Looper.getMainLooper());
        moSearchTextWatchRunnable = new Runnable() {
            @Override
            public void run() { try {
                mMessageTextChanged();
            } catch (Exception ex) { if (moListener != null) { moListener.OnChatWidgetException("SearchTextWatchRunnable", ex); } else { ex.printStackTrace(); }} }
        };

        // Define Events
        txtMessage.addTextChangedListener(txtMessage_TextWatcher);
        imgSend.setOnClickListener(btnSend_Click);
        imgOGClear.setOnClickListener(btnImageOGClear_Click);

        // When attachments are hidden, the upload preview's clear button is hidden too and none of
        // the three buttons gets a click listener.
        if (!mblnHideAttachments) {
            imgCamera.setVisibility(VISIBLE);
            imgCamera.setOnClickListener(btnCamera_Click);

            imgAttach.setVisibility(VISIBLE);
            imgAttach.setOnClickListener(btnAttach_Click);

            imgUploadClear.setVisibility(VISIBLE);
            imgUploadClear.setOnClickListener(btnImageUploadClear_Click);
        } else {
            imgCamera.setVisibility(GONE);
            imgAttach.setVisibility(GONE);
            imgUploadClear.setVisibility(GONE);
        }
    }

    /**
     * Setup the input view control.
     * @param oListener
     */
    public void SetupInputView(iChatWidgetListener oListener) { SetupInputView(oListener, false); }

    // ------------------------------------------
    // ---------    IMAGE UPLOAD    -------------
    // ------------------------------------------
    public void ShowUploadAttachmentLayout(Uri oImageUri) {
        // Stored so the send button can pass it to the listener and the clear button can delete
        // it.
        moImageUri = oImageUri;
        Glide.with(imgUpload.getContext()).load(oImageUri).into(imgUpload);
        cAnimationUtil.AnimateViewHeight(true, lytAttachmentUpload, (int)cUtil.convertDpToPixel(128f, getContext()));
        cAnimationUtil.AnimateViewHeight(true, imgUploadClear, (int)cUtil.convertDpToPixel(32f, getContext()));
    }

    public void ClearUploadAttachmentLayout() {
        // Collapses from the current measured heights; moImageUri is left as is, so callers reset
        // it themselves.
        cAnimationUtil.AnimateViewHeight(false, lytAttachmentUpload, lytAttachmentUpload.getMeasuredHeight());
        cAnimationUtil.AnimateViewHeight(false, imgUploadClear, imgUploadClear.getMeasuredHeight());
    }

    public View.OnClickListener btnSend_Click = new View.OnClickListener() { @Override public void onClick(View v) { try {
        if (txtMessage != null && txtMessage.getText() != null) {
            String strMessage = txtMessage.getText().toString().trim();
            if (!TextUtils.isEmpty(strMessage)) {
                // Clearing the box fires the text watcher, so 1200 ms later the debounced check
                // hides the send button and clears the link preview.
                txtMessage.setText("");
                // The text is HTML-encoded first and line breaks are then turned into <br/>, so
                // the tag itself is not escaped. For example "a<b\nc" becomes "a&lt;b<br/>c".
                String strMessageHTML = TextUtils.htmlEncode(strMessage);
                // replaceAll treats the separator as a regular expression, and the tag is added
                // after encoding so it is not escaped; for example "a<b\nc" becomes
                // "a&lt;b<br/>c".
                strMessageHTML = strMessageHTML.replaceAll(System.lineSeparator(), "<br/>");

                if (moListener != null) { moListener.OnChatWidgetSubmit(strMessageHTML, moImageUri); }

                // The attachment is reset only when a non-empty message was actually sent.
                ClearUploadAttachmentLayout();
                moImageUri = null;
            }
        }

        // These resets run even when the text was empty, so a tap on send always clears the link
        // preview and re-enables loading.
        ClearOpenGraphDataLayout();
        moOpenGraphData = null;
        mblnLoadOpenGraphData = true;
    } catch (Exception ex) { if (moListener != null) { moListener.OnChatWidgetException("btnSend_Click", ex); } else { ex.printStackTrace(); } }}};


    public View.OnClickListener btnCamera_Click = new View.OnClickListener() { @Override public void onClick(View v) { try {
        if (moListener != null) { moListener.OnChatWidgetTakePhoto(); }
    } catch (Exception ex) { if (moListener != null) { moListener.OnChatWidgetException("btnCamera_Click", ex); } else { ex.printStackTrace(); } }}};

    public View.OnClickListener btnAttach_Click = new View.OnClickListener() { @Override public void onClick(View v) { try {
        if (moListener != null) { moListener.OnChatWidgetChoosePhoto(); }
    } catch (Exception ex) { if (moListener != null) { moListener.OnChatWidgetException("btnAttach_Click", ex); } else { ex.printStackTrace(); } }}};

    public View.OnClickListener btnImageUploadClear_Click = new View.OnClickListener() { @Override public void onClick(View v) { try {
        ClearUploadAttachmentLayout();
        // The preview is collapsed first, then the file is deleted in the background using a Uri
        // parsed from the stored value, and the field is nulled so the next send carries no image.
        if (moImageUri != null) { mDeleteImageAsync(Uri.parse(moImageUri.toString())); moImageUri = null; }
    } catch (Exception ex) { if (moListener != null) { moListener.OnChatWidgetException("btnImageUploadClear_Click", ex); } else { ex.printStackTrace(); } }}};

    private void mDeleteImageAsync(Uri oImageUri) {
        // A new single-thread executor is created for each delete; failures are reported from the
        // worker thread.
        Executor oExecutor = Executors.newSingleThreadExecutor();
        oExecutor.execute(new Runnable() { @Override public void run() { try {
            getContext().getContentResolver().delete(oImageUri, null, null);
        } catch (Exception ex) { if (moListener != null) { moListener.OnChatWidgetException("mDeleteImageAsync.async", ex); } else { ex.printStackTrace(); } }}});
    }



    // ------------------------------------------
    // ---------     OPEN GRAPH     -------------
    // ------------------------------------------
    public void ShowOpenGraphDataLayout(cOpenGraphData oOpenGraphData) {
        lblOGTitle.setText(oOpenGraphData.Title);
        lblOGDesc.setText(oOpenGraphData.Desc);
        lblOGURL.setText(oOpenGraphData.Url);
        Glide.with(imgOG.getContext()).load(oOpenGraphData.ImageUrl).into(imgOG);

        // Expands the card to a 128 dp height and its clear button to 32 dp, both converted to
        // pixels through cUtil.
        cAnimationUtil.AnimateViewHeight(true, lytOGData, (int)cUtil.convertDpToPixel(128f, getContext()));
        cAnimationUtil.AnimateViewHeight(true, imgOGClear, (int)cUtil.convertDpToPixel(32f, getContext()));
    }

    public void ClearOpenGraphDataLayout() {
        cAnimationUtil.AnimateViewHeight(false, lytOGData, lytOGData.getMeasuredHeight());
        cAnimationUtil.AnimateViewHeight(false, imgOGClear, imgOGClear.getMeasuredHeight());
    }

    public View.OnClickListener btnImageOGClear_Click = new View.OnClickListener() { @Override public void onClick(View v) { try {
        ClearOpenGraphDataLayout();
        // With the gate false, the next debounced check fails the test at 267 and takes the else
        // branch, which sets the gate back to true without fetching, so a later check that still
        // finds a URL fetches again.
        mblnLoadOpenGraphData = false;
        moOpenGraphData = null;
    } catch (Exception ex) { if (moListener != null) { moListener.OnChatWidgetException("btnImageOGClear_Click", ex); } else { ex.printStackTrace(); } }}};

    // ------------------------------------------
    // ---------      EDIT TEXT     -------------
    // ------------------------------------------
    public TextWatcher txtMessage_TextWatcher = new TextWatcher() { @Override public void afterTextChanged(Editable s) { try {
        if (moMainLoopHandler != null) {
            // Removing the pending run before posting a new one makes rapid typing produce a
            // single check.
            moMainLoopHandler.removeCallbacks(moSearchTextWatchRunnable);
            moMainLoopHandler.postDelayed(moSearchTextWatchRunnable, kTEXT_WATCHER_RUNNABLE_TIMER);
        }
    } catch (Exception ex) {
        if (moListener != null) { moListener.OnChatWidgetException("txtMessage_TextWatcher.after", ex); } else { ex.printStackTrace(); }
    }}

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
    };

    /**
     * Runs on the main thread from the debounce runnable; it decides send-button visibility and
     * starts or clears the link preview.
     */
    private void mMessageTextChanged() throws IOException {
        if (txtMessage != null && txtMessage.getText() != null && !TextUtils.isEmpty(txtMessage.getText().toString())) {
            String str = txtMessage.getText().toString().trim();
            // Line breaks and spaces are stripped only to decide whether the send button shows;
            // for example "  \n " becomes "" and hides it, while "a b" becomes "ab" and shows it.
            str = str.replaceAll(System.lineSeparator(), "");
            str = str.replaceAll(" ", "");
            boolean blnShowSendButton = true;

            if (TextUtils.isEmpty(str)) { blnShowSendButton = false; }

            if (imgSend != null) { imgSend.setVisibility((blnShowSendButton) ? VISIBLE : GONE); }

            // The URL is taken from the trimmed original text, not the whitespace-stripped copy
            // built above.
            String strExtractedURL = cUtil.parseStringForURL(txtMessage.getText().toString().trim());

            if (!TextUtils.isEmpty(strExtractedURL) && cUtil.IsValidURL(strExtractedURL) && mblnLoadOpenGraphData) {
                // Fetches only when there is no loaded data or the loaded data is for a different
                // URL; the old data is dropped before the new fetch starts.
                if (moOpenGraphData == null || !moOpenGraphData.SameAsUrl(strExtractedURL)) {
                    moOpenGraphData = null;
                    mLoadOpenGraphData_Async(strExtractedURL);
                }
            } else {
                mblnLoadOpenGraphData = true;
                moOpenGraphData = null;
                ClearOpenGraphDataLayout();
            }
        } else {
            // Reached when the text is empty; the send button is hidden unless txtMessage itself
            // is null.
            boolean blnHideSendButton = false;

            if (txtMessage != null && (txtMessage.getText() == null || TextUtils.isEmpty(txtMessage.getText().toString()))) {
                blnHideSendButton = true;
            }

            if (imgSend != null) { imgSend.setVisibility((blnHideSendButton) ? GONE : VISIBLE); }

            mblnLoadOpenGraphData = true;
            moOpenGraphData = null;
            ClearOpenGraphDataLayout();
        }
    }

    /**
     * Fetches the page on a new background thread with a desktop browser user agent.
     * moOpenGraphData is written on the main thread, and only while the link is still wanted.
     */
    public void mLoadOpenGraphData_Async(String strUrl) {
        // Each call gets its own executor and nothing cancels an earlier fetch; stale results are
        // discarded by the mIsCurrentOpenGraphUrl check after they are posted back.
        Executor oExecutor = Executors.newSingleThreadExecutor();
        oExecutor.execute(new Runnable() { @Override public void run() {
            try {
                Document oDoc = Jsoup.connect(strUrl).userAgent(kOPEN_GRAPH_USER_AGENT).get();

                cOpenGraphData oData = null;
                if (oDoc != null) {
                    oData = new cOpenGraphData();
                    oData.LoadFromDoc(oDoc);
                    // Falls back to the requested URL when the page gives none, so the non-empty
                    // Url test at 334 lets the card show.
                    if (TextUtils.isEmpty(oData.Url)) { oData.Url = strUrl; }
                }

                final cOpenGraphData oResult = oData;
                moMainLoopHandler.post(new Runnable() { @Override public void run() {
                    // Drops the result if previews were dismissed or the text now holds a
                    // different URL than the one fetched.
                    if (!mIsCurrentOpenGraphUrl(strUrl)) { return; }
                    moOpenGraphData = oResult;
                    // Posts again through the handler, so the card is drawn on a later pass of the
                    // main loop.
                    mRenderOpenGraphData_OnUIThread();
                }});
            } catch (IOException e) {
                moMainLoopHandler.post(new Runnable() { @Override public void run() {
                    // The same staleness check as on success, so an old failure cannot clear a
                    // card that belongs to a newer link.
                    if (!mIsCurrentOpenGraphUrl(strUrl)) { return; }
                    moOpenGraphData = null;
                    mShowErrorLoadingOpenGraphData_OnUIThread("mLoadOpenGraphData_Async", e);
                }});
            }
        }});
    }

    /**
     * True only when previews are enabled and the URL currently parsed from the text equals
     * strUrl; any exception during the check yields false.
     */
    private boolean mIsCurrentOpenGraphUrl(String strUrl) {
        try {
            return mblnLoadOpenGraphData && txtMessage != null && txtMessage.getText() != null
                    && strUrl.equals(cUtil.parseStringForURL(txtMessage.getText().toString().trim()));
        } catch (Exception ex) { return false; }
    }

    private void mRenderOpenGraphData_OnUIThread() {
        moMainLoopHandler.post(new Runnable() { @Override public void run() { try {
            // Data without a Url collapses the card instead of showing it.
            if (moOpenGraphData != null && !TextUtils.isEmpty(moOpenGraphData.Url)) { ShowOpenGraphDataLayout(moOpenGraphData); }
            else { ClearOpenGraphDataLayout(); }
        } catch (Exception ex) {
            if (moListener != null) { moListener.OnChatWidgetException("mRenderOpenGraphData_OnUIThread", ex); } else { ex.printStackTrace(); }
        }}});
    }

    private void mShowErrorLoadingOpenGraphData_OnUIThread(String strSource, Exception ex) {
        // Runs on the main thread through the context's main executor rather than the handler; the
        // error is printed, and a failure while clearing is both reported and printed.
        ContextCompat.getMainExecutor(getContext()).execute(new Runnable() { @Override public void run() { try {
            ClearOpenGraphDataLayout();
            ex.printStackTrace();
        } catch (Exception eex) {
            if (moListener != null) { moListener.OnChatWidgetException("mShowErrorLoadingOpenGraphData_OnUIThread", eex); }
            eex.printStackTrace();
        }}});
    }
}
