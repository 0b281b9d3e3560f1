/*
 * Wraps Glide image loading behind a small builder. The static load methods create a loader
 * holding the source and an optional placeholder, then return a Request handle whose centerCrop
 * call changes that same loader. A terminal call on the handle builds a Glide request and starts
 * it, either into an ImageView as a Drawable or into a callback target as a Bitmap. Both paths
 * share applyOptions, so placeholder, error image, cropping, size, thumbnail and cache signature
 * are applied the same way.
 */
package ca.lantarix.b2b.user.log;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import ca.lantarix.b2b.user.ui.Job;
import ca.lantarix.b2b.user.ui.ResultListener;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.ObjectKey;

public class ImageLoader {

    private Object source;
    private Integer placeholderResId;
    private Point targetSize;
    private Integer errorResId;
    private boolean centerCrop;
    private Object signature = null;
    private Float thumbnailMultiplier = null;

    private ImageLoader() {}

    /**
     * Turns the loader's nullable settings into Glide options, skipping each unset field so
     * Glide's defaults hold. A set signature is wrapped in an ObjectKey, so a different signature
     * makes Glide treat the image as a separate cache entry.
     */
    private <T> com.bumptech.glide.RequestBuilder<T> applyOptions(com.bumptech.glide.RequestBuilder<T> requestBuilder) {
        BaseRequestOptions<RequestOptions> options = new RequestOptions();

        if (placeholderResId != null) {
            options.placeholder(placeholderResId);
        }

        if (errorResId != null || placeholderResId != null) {
            // The error image falls back to the placeholder
            options.error(errorResId != null ? errorResId : placeholderResId);
        }

        if (centerCrop) {
            options.centerCrop();
        }

        if (targetSize != null) {
            // override makes Glide decode at exactly targetSize.x by targetSize.y pixels rather
            // than at the view's size.
            options.override(targetSize.x, targetSize.y);
        }

        if (thumbnailMultiplier != null) {
            requestBuilder.thumbnail(thumbnailMultiplier);
        }

        Object signature = this.signature;

        requestBuilder = requestBuilder.apply(options);
        if (signature == null) {
            return requestBuilder;
        }


        return requestBuilder.signature(
                new ObjectKey(this.signature));
    }

    /**
     * Bitmap path: results go to callbacks instead of a view, and either listener may be null.
     * Exceptions thrown by the success listener are caught and printed, so they do not propagate
     * into Glide.
     */
    private void loadInto(
            Context context,
            ResultListener<Bitmap> successListener,
            Job failureListener) {
        buildBitmapRequest(context).into(new SimpleTarget<Bitmap>() {

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                if (failureListener != null) {
                    failureListener.execute();
                }
            }

            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                try {
                    if (successListener != null) {
                        successListener.onValue(resource);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    private void loadIntoView(ImageView imageView) {
        // Uses the application context, so the request follows the application lifecycle rather
        // than the view's screen.
        buildDrawableRequest(imageView.getContext().getApplicationContext()).into(imageView);
    }

    public static Request load(String src) {
        ImageLoader loader = new ImageLoader();
        loader.source = src;
        return new Request(loader);
    }

    public static Request loadWithPlaceholder(String src, final int placeholderId) {
        ImageLoader loader = new ImageLoader();
        loader.placeholderResId = placeholderId;
        loader.source = src;
        return new Request(loader);
    }

    private com.bumptech.glide.RequestBuilder<Bitmap> buildBitmapRequest(Context context) {
        Object source = this.source;
        if (source == null) {
            // With no source, the placeholder resource id itself is loaded; with neither, an empty
            // string is passed to Glide as the model.
            source = placeholderResId != null ? placeholderResId : "";
        }
        com.bumptech.glide.RequestBuilder<Bitmap> requestBuilder = com.bumptech.glide.Glide.with(context).asBitmap();
        requestBuilder.load(source);
        return applyOptions(requestBuilder);
    }

    private com.bumptech.glide.RequestBuilder<Drawable> buildDrawableRequest(Context context) {
        Object source = this.source;
        if (source == null) {
            source = placeholderResId != null ? placeholderResId : "";
        }
        return applyOptions(
                com.bumptech.glide.Glide.with(context).load(source));
    }

    /**
     * Handle returned to callers; it exposes only centerCrop and the two terminal calls, each of
     * which starts a request with the loader's current settings.
     */
    public static class Request {

        private final ImageLoader loader;

        private Request(ImageLoader loader) {
            this.loader = loader;
        }

        public void into(
                Context context,
                ResultListener<Bitmap> successListener,
                Job failureListener) {
            loader.loadInto(context, successListener, failureListener);
        }

        public Request centerCrop() {
            loader.centerCrop = true;
            return this;
        }

        public void intoView(ImageView imageView) {
            loader.loadIntoView(imageView);
        }
    }
}
