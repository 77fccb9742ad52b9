/*
 * Per-load callbacks: the first two receive Glide's success and failure calls from
 * cGlideImageUrlLoader, and AuthenticationFailure arrives on the main thread from
 * cGlideListenerManager.
 */
package uk.co.ixnenex.sdk.glide;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

public interface iGlideListener  {
    void onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource);
    void onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource);
    void AuthenticationFailure();
}
