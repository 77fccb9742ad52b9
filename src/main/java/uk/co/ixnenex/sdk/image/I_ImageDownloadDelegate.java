/*
 * Callback contract for receiving downloaded image requests and choosing the thread they arrive
 * on.
 */
package uk.co.ixnenex.sdk.image;

import android.content.Context;

public interface I_ImageDownloadDelegate {
    void ImageDownloaded(cImageRequest poRequest);
    boolean InvokeOnUIThread();
    Context getContext();
}
