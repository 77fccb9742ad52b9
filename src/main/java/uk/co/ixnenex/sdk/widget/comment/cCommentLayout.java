/*
 * Provides a comment panel for one job. It inflates the comment layout once, fetches existing
 * comments from the API, posts new ones and hands the results to the embedded cCommentList.
 * SetupCommentsLayout must run first, because it stores the user ID, auth key, job ID and author
 * and finds the progress bar and text field that both network paths and the buttons use. Server
 * replies arrive as untyped objects, are turned back into JSON with Gson and parsed into response
 * DTOs. Auth failures and server errors appear in a dialog, while network failures are only
 * logged.
 */
package uk.co.ixnenex.sdk.widget.comment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.ixnenex.sdk.R;
import uk.co.ixnenex.sdk.api.DTO.cAddCommentResponse;
import uk.co.ixnenex.sdk.api.DTO.cGetCommentsResponse;
import uk.co.ixnenex.sdk.api.cAPIHelper;

public class cCommentLayout extends LinearLayout {
    private static final String TAG = "cCommentLayout";
    private final LayoutInflater mInflater;

    private String mstrAuthKey;
    private cCommentList moCommentList;
    private EditText txtComment;
    private Button btnComment;
    private Button btnRefresh;
    private View moView;
    /**
     * Job ID sent with each request; both requests in this class use the COMMENT_SERVICE_JOB type.
     */
    private int mintJOID;
    /**
     * Sent to the API as the caller's user ID. Ownership of comments in the list is judged by
     * moAuthor's USID instead.
     */
    private int mintUSID;
    private cAuthor moAuthor;

    /**
     * Optional; while it is null, no one is told about successful submits.
     */
    private iCommentLayoutListener moListener;
    private ProgressBar pgProgress;

    public cCommentLayout(Context context) {
        this(context, null);
    }

    public cCommentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The attributes are obtained and recycled straight away, and none are read.
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.cCommentLayout, 0, 0);
        a.recycle();

        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Ignores null comments and comments with an empty body. A comment joins the list only after
     * the server confirms it and returns a positive CMID, which is copied onto the object. A
     * success reply with CMID 0 shows nothing and leaves the comment unlisted.
     */
    private void mAddComment(cComment oNewComment) {
        if (oNewComment != null && !TextUtils.isEmpty(oNewComment.getBody())) {
            pgProgress.setVisibility(VISIBLE);
            cAPIHelper.getAPIService(getContext()).AddComment(mintUSID, mstrAuthKey,
                    mintJOID, eCommentTypeEnumerator.COMMENT_SERVICE_JOB.getEnumID(),
                    oNewComment.getBody()).enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    try {
                        // A null body or a non-2xx status skips all handling; only the progress
                        // bar is hidden.
                        if ((response != null) && (response.body() != null) && response.isSuccessful()) {
                            Gson gson = new Gson();
                            // response.body() is a generic object graph, so it is turned back into
                            // JSON text before being parsed into the typed response.
                            String strJsonData = gson.toJson(response.body());
                            if (!TextUtils.isEmpty(strJsonData)) {
                                cAddCommentResponse oResponse = cAddCommentResponse.fromJson(strJsonData);

                                // The auth-failure test comes first and takes precedence over the
                                // success flag.
                                if (oResponse.IsAuthFailure()) {
                                    ShowErrorMessage("Authentication Failure. Please login again.");
                                } else if (oResponse.IsSuccessful()) {
                                    if (oResponse.getCMID() > 0) {
                                        oNewComment.setCMID(oResponse.getCMID());
                                        if (moCommentList != null) {
                                            // Passing moAuthor's USID makes the new comment match
                                            // its own author, so it is drawn with the author
                                            // layout.
                                            moCommentList.AddNewComment(oNewComment, moAuthor.getUSID());
                                        }

                                        if (txtComment != null) {
                                            txtComment.setText("");
                                        }

                                        if (moListener != null) {
                                            moListener.OnCommentSubmitSucceeded();
                                        }
                                    }
                                } else {
                                    String strError = oResponse.getErrorMessage();
                                    if (!TextUtils.isEmpty(strError)) {
                                        ShowErrorMessage(strError);
                                    } else {
                                        ShowErrorMessage("Failed to load comments");
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception from parsing or view updates is swallowed, so the progress
                        // bar below is still hidden.
                        e.printStackTrace();
                    }

                    pgProgress.setVisibility(GONE);
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // A network failure is only logged: no dialog appears, and the text cleared on
                    // submit is not restored.
                    pgProgress.setVisibility(GONE);

                    try {
                        t.printStackTrace();
                        Log.w(TAG, t.getLocalizedMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * With blnUpdate false this is a first load that appends every fetched comment; with true it
     * merges the results into what is shown through UpdateCommentList. A missing or empty list
     * leaves the display unchanged in both modes.
     */
    private void mGetComments(final boolean blnUpdate) {
        pgProgress.setVisibility(VISIBLE);

        cAPIHelper.getAPIService(getContext()).GetComments(mintUSID, mstrAuthKey,
                mintJOID, eCommentTypeEnumerator.COMMENT_SERVICE_JOB.getEnumID()).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                try {
                    if ((response != null) && (response.body() != null) && response.isSuccessful()) {
                        Gson gson = new Gson();
                        String strJsonData = gson.toJson(response.body());
                        if (!TextUtils.isEmpty(strJsonData)) {
                            cGetCommentsResponse oResponse = cGetCommentsResponse.fromJson(strJsonData);

                            if (oResponse.IsAuthFailure()) {
                                ShowErrorMessage("Authentication Failure. Please login again.");
                            } else if (oResponse.IsSuccessful()) {
                                ArrayList<cComment> arrComments = oResponse.getComments();
                                if (arrComments != null && arrComments.size() > 0) {
                                    if (moCommentList != null) {
                                        if (blnUpdate) {
                                            moCommentList.UpdateCommentList(arrComments, moAuthor.getUSID());
                                        } else {
                                            moCommentList.SetupComments(arrComments, moAuthor.getUSID());
                                        }
                                    }
                                }
                            } else {
                                String strError = oResponse.getErrorMessage();
                                if (!TextUtils.isEmpty(strError)) {
                                    ShowErrorMessage(strError);
                                } else {
                                    ShowErrorMessage("Failed to load comments");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pgProgress.setVisibility(GONE);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                pgProgress.setVisibility(GONE);

                try {
                    t.printStackTrace();
                    Log.w(TAG, t.getLocalizedMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The field is cleared before the request, so a second tap finds it empty and sends nothing.
     * If the request fails, the typed text is lost.
     */
    View.OnClickListener btnSubmit_Click = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                String strNewComment = txtComment.getText().toString().trim();
                if (!TextUtils.isEmpty(strNewComment)) {
                    txtComment.setText("");

                    // Escaping comes before the <br/> insertion so the inserted tags stay as
                    // markup: "a<b", a newline and "c" become "a&lt;b<br/>c".
                    strNewComment = TextUtils.htmlEncode(strNewComment);
                    String strHTMLComment = strNewComment;
                    strHTMLComment = strHTMLComment.replaceAll(System.lineSeparator(), "<br/>");
                    // Surrogate pairs are converted last, after escaping, so the '&' of each
                    // numeric reference is not escaped again.
                    strHTMLComment = mEncodeEmojiForHTML(strHTMLComment);

                    cComment oNewComment = new cComment(strHTMLComment, moAuthor,
                            eCommentTypeEnumerator.COMMENT_SERVICE_JOB.getEnumID());
                    mAddComment(oNewComment);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /* encodes surrogate pairs (e.g. emoji) as HTML numeric character references */
    public static String mEncodeEmojiForHTML(String data) {
        String strNewEncodedEmojiMessage = data;
        // A string shorter than two chars cannot hold a pair and is returned unchanged.
        if (!TextUtils.isEmpty(data) && data.length() > 1) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= data.length() - 1; ) {
                // The last char has no partner to pair with, so it is copied as it is; a lone high
                // surrogate in that position stays unencoded.
                if (i == data.length() - 1) {
                    sb.append(data.charAt(i));
                    i++;
                } else {
                    char high = data.charAt(i);
                    char low = data.charAt(i + 1);

                    if (Character.isSurrogatePair(high, low)) {
                        int codePoint = data.codePointAt(i);
                        // For example U+1F600 becomes "&#128512;".
                        sb.append("&#" + codePoint + ";");
                        i = i + 2; //bcoz we already did i and i+1

                    } else {
                        sb.append(data.charAt(i));
                        i++; //bcoz we already did i
                    }
                }
            }
            strNewEncodedEmojiMessage = sb.toString();
        }
        return strNewEncodedEmojiMessage;
    }

    View.OnClickListener btnRefresh_Click = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // RefreshComments does nothing until the layout has been set up.
                RefreshComments();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Each call stores the IDs, key and author, but only the first call inflates the view, wires
     * the buttons and loads comments. Later calls change what future requests send without
     * reloading.
     */
    public void SetupCommentsLayout(int intUSID, String strAuthKey, int intJOID, cAuthor oAuthor) throws UnsupportedEncodingException {
        this.mintUSID = intUSID;
        this.mstrAuthKey = strAuthKey;
        this.mintJOID = intJOID;
        this.moAuthor = oAuthor;

        if (moView == null) {
            // Inflated with no parent and attached below with addView.
            moView = mInflater.inflate(R.layout.comments_layout, null);

            txtComment = moView.findViewById(R.id.comment_txtcomment);
            btnComment = moView.findViewById(R.id.comment_btnsubmit);
            btnRefresh = moView.findViewById(R.id.comment_btnrefresh);
            pgProgress = moView.findViewById(R.id.comment_progress);

            btnComment.setOnClickListener(btnSubmit_Click);
            btnRefresh.setOnClickListener(btnRefresh_Click);

            this.moCommentList = moView.findViewById(R.id.comment_list);
            // The load is asynchronous. Its callback needs pgProgress and moCommentList, which are
            // set just above, so calling it before addView works.
            mGetComments(false);
            this.addView(moView);
        }
    }

    public void RegisterForCommentListener(iCommentLayoutListener oListener) {
        this.moListener = oListener;
    }

    public void UnRegisterFromCommentListener() {
        this.moListener = null;
    }

    public void RefreshComments() {
        if (moView != null) {
            // Passes true so fetched comments are merged rather than appended a second time.
            mGetComments(true);
        }
    }

    /**
     * Builds a new dialog on each call, with an empty title and an OK button that only dismisses
     * it. The view's context must be able to host an AlertDialog.
     */
    public void ShowErrorMessage(String strMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("");
        builder.setMessage(strMessage);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
