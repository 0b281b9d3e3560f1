/*
 * Dialog fragment that shows one image from a URL with pinch zoom and offers a button to download
 * it. The static show builds the fragment with arguments made by newArguments. onViewCreated binds
 * the views, and onActivityCreated then reads the URL, wires the buttons and starts the Glide
 * load. Zoom and the download button stay off until Glide reports the image ready. The download
 * asks for storage permission first and resumes from onRequestPermissionsResult once that
 * permission is held.
 */
package ca.lantarix.b2b.user.ui.common;

import android.Manifest;
import android.app.DownloadManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentManager;

import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.base2.BaseDialogFragment;
import ca.lantarix.b2b.user.utils.AndroidUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;

public class ImagePreviewFragment extends BaseDialogFragment {

    private static final String TAG = ImagePreviewFragment.class.getSimpleName();

    private PhotoView photoView;

    private ContentLoadingProgressBar progressBar;

    private ImageButton downloadButton;

    private ImageButton backButton;

    private ImageView placeholderView;

    private String imageUrl;

    private TextView titleView;

    public static Bundle newArguments(final String url) {
        final Bundle bundle = new Bundle();
        // This key must match the one read in onActivityCreated.
        bundle.putString("image_url", url);

        return bundle;
    }

    private void downloadImage() {
        // Needs both a context and isOnline(); if either is missing, showInternetIssue runs and no
        // download is attempted.
        if (getContext() != null && isOnline()) {
            final DownloadManager dm = (DownloadManager) getContext().getSystemService(
                    getContext().DOWNLOAD_SERVICE
            );

            final int stringId;
            // If there is no DownloadManager or no URL, the user gets the generic error message
            // instead of a download.
            if (dm != null && imageUrl != null) {
                AndroidUtils.downloadFile(dm, imageUrl);
                stringId = StringRes.msg_downloading_attachment;
            } else {
                stringId = StringRes.msg_something_went_wrong;
            }

            showMessageRes(stringId);

        } else {
            showInternetIssue();
        }
    }

    public static void show(
            final FragmentManager fragmentManager,
            final Bundle bundle) {

        final ImagePreviewFragment fragment = new ImagePreviewFragment();
        fragment.setArguments(bundle);

        showDialogOnce(
                fragment,
                fragmentManager,
                TAG
        );
    }

    private void loadImage() {

        // Glide is asked for an image sized to the whole screen in pixels, taken from the system
        // display metrics rather than from this view's size.
        final DisplayMetrics dm = Resources.getSystem()
                .getDisplayMetrics();
        showProgress();
        // The placeholder stays up until onResourceReady hides it, so it also stays after a failed
        // load.
        placeholderView.setVisibility(View.VISIBLE);

        final RequestBuilder<Drawable> glideRequestBuilder =
                Glide
                        .with(photoView)
                        .load(imageUrl)
                        .apply(
                                new RequestOptions()
                                        .override(
                                                dm.widthPixels,
                                                dm.heightPixels
                                        )
                        );

        glideRequestBuilder.listener(
                new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(
                            @Nullable GlideException e,
                            Object model,
                            Target<Drawable> target,
                            boolean isFirstResource
                    ) {
                        // On failure only the spinner is hidden. Zoom stays off and the download
                        // button stays hidden. Returning false lets Glide apply its own failure
                        // handling to the target.
                        onDataReady();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(
                            final Drawable resource,
                            final Object model,
                            final Target<Drawable> target,
                            final DataSource dataSource,
                            final boolean isFirstResource) {

                        // Returning false after this lets Glide put the drawable into photoView
                        // itself.
                        AndroidUtils.runSafely(TAG, () -> {
                        downloadButton.setVisibility(View.VISIBLE);
                        photoView.setZoomable(true);
                        onDataReady();
                        placeholderView.setVisibility(View.GONE);

                        });
                        return false;
                    }

                }
        );

        // A thumbnail at 10% of the requested size is also requested, so a rough image can appear
        // before the full one.
        glideRequestBuilder.thumbnail(0.1f);
        glideRequestBuilder.into(
                photoView
        );

    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_image_preview;
    }

    @Override
    protected void onBackPressedAction() {
        dismiss();
    }

    @Override
    protected void onDataReady() {
        AndroidUtils.runSafely(TAG, progressBar::hide);
    }

    protected void showProgress() {
        AndroidUtils.runSafely(TAG, progressBar::show);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing argument gives an empty URL rather than null.
        imageUrl = getArgumentsOrEmpty().getString(
                "image_url",
                ""
        );

        titleView.setText(StringRes.label_attachment);
        // Zoom stays disabled until a real image has loaded.
        photoView.setZoomable(false);

        backButton.setOnClickListener(view -> dismiss());

        // Hidden until the image has loaded
        downloadButton.setVisibility(View.GONE);
        downloadButton.setOnClickListener(
                view -> {
                    if (AndroidUtils.hasStoragePermission(getContext())) {
                        downloadImage();
                    } else {
                        // Request code 1 ties this request to the check in
                        // onRequestPermissionsResult.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                });

        // Runs after onViewCreated has bound the views, so they are set by the time the load
        // starts.
        loadImage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 1 is the storage grant the download button asks for; once given, the download
        // starts.
        if (requestCode == 1 && AndroidUtils.hasStoragePermission(getContext())) {
            downloadImage();
        }
    }

    @Override
    public void onViewCreated(
            @NonNull final View view,
            @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(
                view,
                savedInstanceState
        );

        // Views are bound here so that onActivityCreated, which runs later, can use them.
        downloadButton = view.findViewById(IdRes.ibtDownload);
        backButton = view.findViewById(IdRes.ibtBack);
        photoView = view.findViewById(IdRes.pvImagePreview);
        progressBar = view.findViewById(IdRes.progressBar);
        titleView = view.findViewById(IdRes.tvCustomToolbar);
        placeholderView = view.findViewById(IdRes.ivPlaceHolder);
    }
}
