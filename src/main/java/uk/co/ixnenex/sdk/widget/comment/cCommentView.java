/*
 * Builds the view for a single comment. It picks the author or other-user layout by comparing the
 * viewer's USID with the comment author's, fills in the name, time and body, and loads the
 * author's picture. The body is wrapped in an HTML page and parsed back to plain text, so escaped
 * characters and numeric references read normally.
 */
package uk.co.ixnenex.sdk.widget.comment;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.UnsupportedEncodingException;

import uk.co.ixnenex.sdk.R;
import uk.co.ixnenex.sdk.api.cAPIHelper;
import uk.co.ixnenex.sdk.util.cDateUtil;
import uk.co.ixnenex.sdk.util.eDateFormatEnumerator;

public class cCommentView {
    private final View moView;

    public cCommentView(LayoutInflater mInflater, cComment oComment, int mintUserID) throws UnsupportedEncodingException {
        // A null comment or a null author yields an empty View, which callers can still add.
        if (oComment == null || oComment.getAuthor() == null) {
            moView = new View(mInflater.getContext());
            return;
        }

        if (mintUserID == oComment.getAuthor().getUSID()) {
            moView = mInflater.inflate(R.layout.comment_author_layout, null);
        } else {
            moView = mInflater.inflate(R.layout.comment_other_layout, null);
        }

        ImageView imgProfilePic = moView.findViewById(R.id.comment_profile_pic);

        TextView txtDisplayName = moView.findViewById(R.id.comment_displayname);
        TextView txtLastSync = moView.findViewById(R.id.comment_last_sync);
        TextView txtComment = moView.findViewById(R.id.comment_comment);

        txtDisplayName.setText(oComment.getAuthor().getDisplayName());
        // A comment built locally carries its creation time here.
        txtLastSync.setText(cDateUtil.GetSimpleDateFormat(eDateFormatEnumerator.DISPLAY_DATETIME).format(oComment.getWhen()));
        String htmlBody = mEncloseHTMLTag(oComment.getBody());
        if (!TextUtils.isEmpty(htmlBody)) {
            // toString() drops styling but keeps decoded entities and line breaks: "a&lt;b<br/>c"
            // shows as "a<b" and "c" on two lines.
            htmlBody = Html.fromHtml(htmlBody, Html.FROM_HTML_MODE_LEGACY).toString();
        }
        if(!TextUtils.isEmpty(htmlBody)) {
            txtComment.setText(htmlBody);
        } else {
            // Shown when nothing readable remains, for example when the body is null.
            txtComment.setText("--");
        }


        Context context = moView.getContext();
        // Only a positive FAID has a picture to fetch; otherwise the placeholder drawable is set
        // directly.
        if (oComment.getAuthor().getFAID() > 0) {
            String strUrl = cAPIHelper.getInstance(context).GetAnonymousImageDownloadURL(
                    oComment.getAuthor().getFAID(), 120, 0, context);
            if (!TextUtils.isEmpty(strUrl)) {
                // Crops to a circle, caches the downloaded data on disk and shows the placeholder
                // until the image arrives. An empty URL leaves the layout's own image in place.
                Glide.with(context).load(strUrl)
                        .apply(RequestOptions.circleCropTransform()
                                .diskCacheStrategy(DiskCacheStrategy.DATA))
                        .placeholder(R.drawable.ic_author_holding)
                        .into(imgProfilePic);
            }
        } else {
            imgProfilePic.setImageResource(R.drawable.ic_author_holding);
        }
    }

    /**
     * Wraps the body in a UTF-8 HTML page unless it already has one; "&amp;" is undone first.
     */
    private String mEncloseHTMLTag(String mstrMessage) {
        String strNewEncodedHTMLMessage = mstrMessage;
        if (!TextUtils.isEmpty(mstrMessage) && !mstrMessage.contains("<html><head>")) {
            StringBuilder sb = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body>");

            mstrMessage = mstrMessage.replaceAll("&amp;", "&");
            // Raw newlines become <br/> because HTML parsing would otherwise collapse them into
            // spaces.
            mstrMessage = mstrMessage.replaceAll("\n", "<br/>");
            sb.append(mstrMessage);
            sb.append("</body></html>");

            strNewEncodedHTMLMessage = sb.toString();

        }
        return strNewEncodedHTMLMessage;
    }

    public View getView() {
        return moView;
    }
}
