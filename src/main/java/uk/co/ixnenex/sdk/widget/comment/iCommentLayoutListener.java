/*
 * Callback cCommentLayout fires once a submitted comment gets a server ID.
 */
package uk.co.ixnenex.sdk.widget.comment;

public interface iCommentLayoutListener {
    void OnCommentSubmitSucceeded();
}
