package uk.co.ixnenex.sdk.glide;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

/**
 * Loads an image URL into a view, keeping an optional listener in the shared manager until the
 * load ends.
 */
public class cGlideImageUrlLoader {


    public static void Load(ImageView oImageView, String strUrl, RequestOptions options) {
        Load(oImageView, strUrl, options, null);
    }

    public static void Load(final ImageView oImageView, final String strUrl, RequestOptions options, final iGlideListener oListener) {



        // A null options value loads nothing and registers no listener.
        if (options == null) {
           return;
        }
        // Listeners are keyed by URL alone, so a second load of the same URL replaces the first
        // listener.
        if (oListener != null) {
            cGlideListenerManager.sharedInstance().RegisterListener(strUrl, oListener);
        }
        // load the url using Glide
        // Glide.with uses the view's context, so the load follows that context's lifecycle.
        Glide.with(oImageView.getContext())
                .load(strUrl)
                .apply(options)
                .listener(new RequestListener<Drawable> () {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if(oListener!= null) {
                            oListener.onLoadFailed(e, model, target, isFirstResource);
                        }
                        // we want to ensure that we ALWAYS unregister the listener on success /
                        // error
                        cGlideListenerManager.sharedInstance().UnregisterListener(strUrl);
                        // Returning false lets Glide go on to show the error or fallback image.
                        return false; // default behaviour
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if(oListener!= null) {
                            oListener.onResourceReady(resource, model, target, dataSource, isFirstResource);
                        }
                        // we want to ensure that we ALWAYS unregister the listener on success / error
                        cGlideListenerManager.sharedInstance().UnregisterListener(strUrl);
                        // Returning false lets Glide set the image on the target itself.
                        return false; // default behaviour
                    }
                })
                .into(oImageView);





    }




}
