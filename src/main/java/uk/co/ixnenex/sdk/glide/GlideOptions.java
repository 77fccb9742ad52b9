package uk.co.ixnenex.sdk.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's request options type named by GlideRequests, in the place of the class Glide's
 * annotation processor generates. No options of its own are added.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
