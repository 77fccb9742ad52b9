/*
 * Delivers finished image requests to a download delegate when a message arrives on the handler's
 * thread. handleMessage rebuilds a cImageRequest from the message's data bundle and passes it on,
 * either straight to the delegate or through the delegate's Activity onto the UI thread.
 */
package uk.co.ixnenex.sdk.image;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class cImageDownloadHandler extends Handler implements Runnable {

    public final static int HANDLER_MESSAGE_ID_ImageRequest = 0;

    public I_ImageDownloadDelegate DownloadDelegate;

    private cImageRequest moImageRequest;

    private static final String kDEBUG_TAG = "cImageDownloadHandler";

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so this must be
     * built on a thread that has one; messages are handled on that thread.
     */
    public cImageDownloadHandler(I_ImageDownloadDelegate poDownloadDelegate) {
        super();
        DownloadDelegate = poDownloadDelegate;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case HANDLER_MESSAGE_ID_ImageRequest:
                handleImageLoadedMessage(msg);
                break;
        }
    }

    protected final void handleImageLoadedMessage(Message msg) {
        cImageRequest oRequest = null;

        Bundle oBundle = msg.getData();
        // A new request object is built from the bundle, so the sender must place the request's
        // data in the message bundle and set what to 0.
        oRequest = new cImageRequest(oBundle);
        handleImageLoaded(oRequest);
    }

    protected void handleImageLoaded(cImageRequest poRequest) {
        if (DownloadDelegate != null) {
            if (DownloadDelegate.InvokeOnUIThread()) {
                // Each request is captured by its own runnable for the UI thread.
                final cImageRequest oRequest = poRequest;
                ((Activity)DownloadDelegate.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (DownloadDelegate != null) {
                            DownloadDelegate.ImageDownloaded(oRequest);
                        }
                    }
                });
            }
            else {
                DownloadDelegate.ImageDownloaded(poRequest);
            }
        }
    }

    @Override
    public void run() {
        if (DownloadDelegate != null) {
            DownloadDelegate.ImageDownloaded(moImageRequest);
        }
    }
}
