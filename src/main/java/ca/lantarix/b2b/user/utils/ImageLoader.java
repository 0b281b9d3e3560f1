package ca.lantarix.b2b.user.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Utility class to load images into ImageViews, supporting File, Uri or string containing
 * an image url
 */
public final class ImageLoader {

    /**
     * Load image from model as bitmap synchronously
     */
    public static WeakReference<Bitmap> loadBitmapSync(Context context, Uri model, int width, int height) throws InterruptedException, ExecutionException {
        // The application context is used because this call may outlive the caller's context.
        RequestBuilder<Bitmap> request = Glide.with(context.getApplicationContext())
                .asBitmap();
        request.load(model);
        Future<Bitmap> future = request
                .apply(new RequestOptions()
                        .override(width, height)
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .submit();
        // call future.get() and wait
        return new WeakReference<>(future.get());
    }

    /**
     * Load file into ImageView with placeholder
     *
     * @param placeholder A placeholder drawable to use
     */
    public static void loadFile(ImageView view, File file, int placeholder) {
        // File and String models share one helper, so both get the same placeholder handling.
        loadWithPlaceholder(view, file, placeholder);
    }

    /**
     * Load url into ImageView with placeholder
     *
     * @param placeholder A placeholder drawable to use
     */
    public static void loadUrl(ImageView view, String url, int placeholder) {
        loadWithPlaceholder(view, url, placeholder);
    }

    /**
     * Load url into ImageView with provided options see {@link RequestOptions}
     *
     * @param options RequestOptions for the ImageView
     */
    public static void loadUrlWithOptions(ImageView view, String url, RequestOptions options) {
        // The caller's options replace the placeholder handling entirely; nothing is merged in
        // here.
        loadWithOptions(view, url, options);
    }

    /**
     * Load an image from model into into ImageView with int resource placeholder
     */
    private static void loadWithPlaceholder(ImageView view, Object model, int placeholder) {
        RequestBuilder request = Glide.with(view.getContext().getApplicationContext())
                .load(model)
                .apply(new RequestOptions()
                        .placeholder(placeholder));
        request.thumbnail(0.1f);
        request.into(view);
    }

    /**
     * Load an image from {@code model} into into {@code view} with provided {@link RequestOptions}
     */
    private static void loadWithOptions(ImageView view, Object model, RequestOptions options) {
        RequestBuilder request = Glide.with(view.getContext().getApplicationContext())
                .load(model)
                .apply(options);
        request.thumbnail(0.1f);
        request.into(view);
    }

}
