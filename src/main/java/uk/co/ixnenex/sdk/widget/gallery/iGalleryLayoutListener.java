/*
 * Callbacks a gallery host implements to receive item clicks by ID, image load errors and caught
 * exceptions.
 */
package uk.co.ixnenex.sdk.widget.gallery;

public interface iGalleryLayoutListener {
    void OnFullScreenImageClick(int nID);
    void OnRemoveImageClick(int nID);
    void OnImageCaptionClick(int nID);
    void OnImageLoadError(String strMessage);
    void OnGalleryLayoutException(String strMessage, Exception e);
}
