/*
 * Callbacks a chat widget raises toward its host for errors, message or photo actions, paging and
 * authentication failure.
 */
package uk.co.ixnenex.sdk.widget.chat;

import android.net.Uri;

public interface iChatWidgetListener {
    void OnChatWidgetException(String message, Exception exception);

    void OnChatWidgetSubmit(String message, Uri oSelectedImagePath);

    void OnChatWidgetFullScreenImage(String strImageFilename, Uri uriSelectedImage);

    void OnChatWidgetTakePhoto();

    void OnChatWidgetChoosePhoto();

    void OnChatNextPageLoad();

    void OnChatAuthFailure();
}
