/*
 * Wraps Glide's RequestBuilder so that each option and load call overridden here returns
 * GlideRequest instead of the base type, letting a caller keep chaining on the subclass. Both
 * constructors are package-private: GlideRequests.as builds new instances through the
 * four-argument one, and getDownloadOnlyRequest copies an existing builder through the
 * two-argument one. Every override hands the call to the parent and casts the result, adding no
 * state of its own. The casts rely on the parent returning either this builder or a clone of it,
 * and clone keeps the runtime class.
 */
package uk.co.ixnenex.sdk.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

/**
 * The request builder that will be used by default.
 *
 * @param <TranscodeType> The type of resource that will be delivered.
 */
@SuppressWarnings("unused")
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
  /**
   * Copy constructor that takes the settings of another builder while switching the result type to
   * transcodeClass; getDownloadOnlyRequest uses it to turn this builder into a File request.
   */
  GlideRequest(
      @NonNull Class<TranscodeType> transcodeClass,
      @NonNull RequestBuilder<?> other) {
    super(transcodeClass, other);
  }

  /**
   * Fresh builder tied to a Glide instance, its request manager and a context; GlideRequests.as
   * calls this, so requests started from that manager begin as GlideRequest.
   */
  GlideRequest(
      @NonNull Glide glide,
      @NonNull RequestManager requestManager,
      @NonNull Class<TranscodeType> transcodeClass,
      @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * Overridden so that a download-only request derived from this builder is still a GlideRequest:
   * the current settings are copied into a File-typed builder and the parent's
   * DOWNLOAD_ONLY_OPTIONS are applied on top of them.
   */
  @Override
  protected GlideRequest<File> getDownloadOnlyRequest() {
    return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
  }

  /**
   * Scales the requested size by a fraction between 0 and 1, so 0.5 on a 200x100 view asks for
   * 100x50.
   */
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier) {
    return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
  }

  /**
   * CheckResult on these setters matters because the parent may return a clone rather than this
   * builder, so discarding the result can lose the option.
   */
  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(
      boolean flag) {
    return (GlideRequest<TranscodeType>)
        super.useUnlimitedSourceGeneratorsPool(flag);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> useAnimationPool(boolean flag) {
    return (GlideRequest<TranscodeType>)
        super.useAnimationPool(flag);
  }

  /**
   * When true, the load fails if the resource is not already cached instead of fetching it from
   * the source.
   */
  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean flag) {
    return (GlideRequest<TranscodeType>)
        super.onlyRetrieveFromCache(flag);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> diskCacheStrategy(
      @NonNull DiskCacheStrategy strategy) {
    return (GlideRequest<TranscodeType>)
        super.diskCacheStrategy(strategy);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
    return (GlideRequest<TranscodeType>)
        super.priority(priority);
  }

  /**
   * Shown while the load is in progress; the Drawable and resource-id forms set the same slot, so
   * a later call replaces an earlier one.
   */
  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> placeholder(@Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>)
        super.placeholder(drawable);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
    return (GlideRequest<TranscodeType>)
        super.placeholder(resourceId);
  }

  /**
   * Shown instead of starting a load when the model is null; without it, a null model shows the
   * error image, or the placeholder if there is no error image.
   */
  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> fallback(@Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>)
        super.fallback(drawable);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> fallback(@DrawableRes int resourceId) {
    return (GlideRequest<TranscodeType>)
        super.fallback(resourceId);
  }

  /**
   * Fixed image shown when the load fails, unlike error(RequestBuilder) further down, which starts
   * a second request instead.
   */
  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> error(@Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>)
        super.error(drawable);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> error(@DrawableRes int resourceId) {
    return (GlideRequest<TranscodeType>)
        super.error(resourceId);
  }

  /**
   * Theme used when resolving the resource ids given for placeholder, error and fallback images.
   */
  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> theme(
      @Nullable Resources.Theme theme) {
    return (GlideRequest<TranscodeType>)
        super.theme(theme);
  }

  /**
   * When true, the memory cache is neither read nor written for this load; disk caching is still
   * governed by diskCacheStrategy.
   */
  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> skipMemoryCache(boolean skip) {
    return (GlideRequest<TranscodeType>)
        super.skipMemoryCache(skip);
  }

  /**
   * Decodes at this exact pixel size instead of the target view's size, for example override(300,
   * 200).
   */
  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> override(int width, int height) {
    return (GlideRequest<TranscodeType>)
        super.override(width, height);
  }

  /**
   * Same as passing size for both width and height.
   */
  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> override(int size) {
    return (GlideRequest<TranscodeType>)
        super.override(size);
  }

  /**
   * Adds key to the cache key, so changing it, for example to a file's last-modified stamp, makes
   * the same model count as a new resource.
   */
  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> signature(@NonNull Key key) {
    return (GlideRequest<TranscodeType>)
        super.signature(key);
  }

  /**
   * The shared type parameter Y ties the value's type to the option, so a mismatched value fails
   * at compile time.
   */
  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public <Y> GlideRequest<TranscodeType> set(
      @NonNull Option<Y> option, @NonNull Y y) {
    return (GlideRequest<TranscodeType>)
        super.set(option, y);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> decode(
      @NonNull Class<?> resourceClass) {
    return (GlideRequest<TranscodeType>)
        super.decode(resourceClass);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> encodeFormat(
      @NonNull Bitmap.CompressFormat format) {
    return (GlideRequest<TranscodeType>)
        super.encodeFormat(format);
  }

  /**
   * Quality from 0 to 100 used when the encode format is lossy, such as JPEG.
   */
  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> encodeQuality(int quality) {
    return (GlideRequest<TranscodeType>)
        super.encodeQuality(quality);
  }

  /**
   * Picks the video frame at this time in microseconds, so two seconds is 2000000; the annotation
   * rules out negative values.
   */
  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> frame(
      @IntRange(from = 0) long frameTimeMicros) {
    return (GlideRequest<TranscodeType>)
        super.frame(frameTimeMicros);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> format(
      @NonNull DecodeFormat format) {
    return (GlideRequest<TranscodeType>)
        super.format(format);
  }

  /**
   * Keeps decoded bitmaps out of hardware memory so their pixels stay readable by software.
   */
  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> disallowHardwareConfig() {
    return (GlideRequest<TranscodeType>)
        super.disallowHardwareConfig();
  }

  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> downsample(
      @NonNull DownsampleStrategy strategy) {
    return (GlideRequest<TranscodeType>)
        super.downsample(strategy);
  }

  /**
   * Time limit in milliseconds for fetching from a network source.
   */
  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> timeout(int timeoutMs) {
    return (GlideRequest<TranscodeType>)
        super.timeout(timeoutMs);
  }

  /**
   * Optional variants apply the transform only to resource types that support it and leave other
   * types as they are, while centerCrop and the other non-optional forms fail for types they
   * cannot transform.
   */
  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> optionalCenterCrop() {
    return (GlideRequest<TranscodeType>)
        super.optionalCenterCrop();
  }

  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> centerCrop() {
    return (GlideRequest<TranscodeType>)
        super.centerCrop();
  }

  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> optionalFitCenter() {
    return (GlideRequest<TranscodeType>)
        super.optionalFitCenter();
  }

  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> fitCenter() {
    return (GlideRequest<TranscodeType>)
        super.fitCenter();
  }

  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> optionalCenterInside() {
    return (GlideRequest<TranscodeType>)
        super.optionalCenterInside();
  }

  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> centerInside() {
    return (GlideRequest<TranscodeType>)
        super.centerInside();
  }

  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> optionalCircleCrop() {
    return (GlideRequest<TranscodeType>)
        super.optionalCircleCrop();
  }

  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> circleCrop() {
    return (GlideRequest<TranscodeType>)
        super.circleCrop();
  }

  /**
   * Replaces transforms set earlier; the varargs form below applies several in the order given,
   * for example a center crop followed by rounded corners.
   */
  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> transform(
      @NonNull Transformation<Bitmap> transformation) {
    return (GlideRequest<TranscodeType>)
        super.transform(transformation);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> transform(
      @NonNull Transformation<Bitmap>... transformations) {
    return (GlideRequest<TranscodeType>)
        super.transform(transformations);
  }

  /**
   * Deprecated in the parent; the varargs transform above takes its place.
   */
  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  @Deprecated
  public  GlideRequest<TranscodeType> transforms(
      @NonNull Transformation<Bitmap>... transformations) {
    return (GlideRequest<TranscodeType>)
        super.transforms(transformations);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public  GlideRequest<TranscodeType> optionalTransform(
      @NonNull Transformation<Bitmap> transformation) {
    return (GlideRequest<TranscodeType>)
        super.optionalTransform(transformation);
  }

  /**
   * Limits the transform to one resource class; here other classes pass through untouched, while
   * the transform below makes that class required.
   */
  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public <Y> GlideRequest<TranscodeType> optionalTransform(
      @NonNull Class<Y> resourceClass,
      @NonNull Transformation<Y> transformation) {
    return (GlideRequest<TranscodeType>)
        super.optionalTransform(resourceClass, transformation);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public <Y> GlideRequest<TranscodeType> transform(
      @NonNull Class<Y> resourceClass,
      @NonNull Transformation<Y> transformation) {
    return (GlideRequest<TranscodeType>)
        super.transform(resourceClass, transformation);
  }

  /**
   * Clears transforms, including those Glide would otherwise add for an ImageView's scale type.
   */
  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> dontTransform() {
    return (GlideRequest<TranscodeType>)
        super.dontTransform();
  }

  /**
   * Drops any cross-fade or other transition when the resource is shown.
   */
  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> dontAnimate() {
    return (GlideRequest<TranscodeType>)
        super.dontAnimate();
  }

  /**
   * Merges o into this builder; values set in o override those set before, so the order of apply
   * calls matters.
   */
  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> apply(
      @NonNull BaseRequestOptions<?> o) {
    return (GlideRequest<TranscodeType>)
        super.apply(o);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> transition(
      @NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
    return (GlideRequest<TranscodeType>)
        super.transition(transitionOptions);
  }

  /**
   * Keeps only the given listener and discards earlier ones, whereas addListener below appends, so
   * calling listener after addListener drops the added one.
   */
  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> listener(
      @NonNull RequestListener<TranscodeType> listener) {
    return (GlideRequest<TranscodeType>)
        super.listener(listener);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> addListener(
      @NonNull RequestListener<TranscodeType> listener) {
    return (GlideRequest<TranscodeType>)
        super.addListener(listener);
  }

  /**
   * Starts errorBuilder as a second request if this one fails, for example a smaller copy at
   * another URL; null removes it.
   */
  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public  GlideRequest<TranscodeType> error(
      @Nullable RequestBuilder<TranscodeType> errorBuilder) {
    return (GlideRequest<TranscodeType>)
        super.error(errorBuilder);
  }

  /**
   * Runs thumbnailBuilder alongside the main load and shows its result until the full image
   * arrives.
   */
  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> thumbnail(
      @Nullable RequestBuilder<TranscodeType> thumbnailBuilder) {
    return (GlideRequest<TranscodeType>)
        super.thumbnail(thumbnailBuilder);
  }

  /**
   * Marked final because Java allows SafeVarargs only on methods that cannot be overridden; the
   * builders are tried in order, each one serving as the fallback for the one before.
   */
  @SafeVarargs
  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public final GlideRequest<TranscodeType> thumbnail(
      @Nullable RequestBuilder<TranscodeType>... thumbnailBuilders) {
    return (GlideRequest<TranscodeType>)
        super.thumbnail(thumbnailBuilders);
  }

  /**
   * Loads the same model at this fraction of the full size as a thumbnail, so 0.1 on a 400x400
   * target gives 40x40.
   */
  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> thumbnail(
      float sizeMultiplier) {
    return (GlideRequest<TranscodeType>)
        super.thumbnail(sizeMultiplier);
  }

  /**
   * Each load overload only records the model and returns the builder; nothing is fetched until
   * into or submit is called on the result.
   */
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> load(
      @Nullable Object model) {
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> load(
      @Nullable Bitmap bitmap) {
    return (GlideRequest<TranscodeType>) super.load(bitmap);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> load(
      @Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.load(drawable);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> load(
      @Nullable String string) {
    return (GlideRequest<TranscodeType>) super.load(string);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> load(
      @Nullable Uri uri) {
    return (GlideRequest<TranscodeType>) super.load(uri);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> load(
      @Nullable File file) {
    return (GlideRequest<TranscodeType>) super.load(file);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> load(
      @RawRes @DrawableRes @Nullable Integer resourceId) {
    return (GlideRequest<TranscodeType>) super.load(resourceId);
  }

  /**
   * Deprecated in the parent; a String or Uri form of the address does the same job.
   */
  @Deprecated
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> load(
      @Nullable URL url) {
    return (GlideRequest<TranscodeType>) super.load(url);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> load(
      @Nullable byte[] model) {
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  /**
   * Returns a copy whose later changes leave this builder untouched, so one configured builder can
   * seed several loads; Object.clone underneath keeps the runtime class that the casts in this
   * class depend on.
   */
  @CheckResult
  @SuppressWarnings({"unchecked", "cast"})
  @Override
  public GlideRequest<TranscodeType> clone() {
    return (GlideRequest<TranscodeType>)
        super.clone();
  }
}
