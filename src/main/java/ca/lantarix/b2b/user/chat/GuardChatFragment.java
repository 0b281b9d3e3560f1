/*
 * Shows a dialog with one guard's chat page in a WebView, under a header with the guard's name,
 * mobile number, avatar and a call button. onViewCreated binds the views and builds the
 * delayed-visibility helpers. onActivityCreated then reads the arguments, restores any pending
 * camera file and loads the chat URL. The page's script calls back through the "Android" bridge to
 * offer a gallery image or a photo, or to preview an image. Picker and camera results arrive in
 * onActivityResult and are compressed and uploaded on a worker thread, while the progress bar is
 * toggled on the UI thread.
 */
package ca.lantarix.b2b.user.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentManager;

import ca.lantarix.b2b.user.DrawableRes;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.base.callback.ResultCallback;
import ca.lantarix.b2b.user.base2.BaseDialogFragment;
import ca.lantarix.b2b.user.api.ChatUrls;
import ca.lantarix.b2b.user.chat.api.ChatService;
import ca.lantarix.b2b.user.log.Logger;
import ca.lantarix.b2b.user.ui.Debouncer;
import ca.lantarix.b2b.user.ui.DelayedVisibility;
import ca.lantarix.b2b.user.ui.KeyboardVisibilityObserver;
import ca.lantarix.b2b.user.ui.WorkerThread;
import ca.lantarix.b2b.user.support.customviews.SquareImageViewH;
import ca.lantarix.b2b.user.ui.common.ImagePreviewFragment;
import ca.lantarix.b2b.user.utils.AndroidUtils;
import ca.lantarix.b2b.user.utils.FileUtils;
import ca.lantarix.b2b.user.utils.ImageLoader;
import ca.lantarix.b2b.user.utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;

public class GuardChatFragment extends BaseDialogFragment {

    /**
     * Passed to showDialogOnce as the fragment tag, to WorkerThread.create, and to the log calls.
     */
    public static final String TAG = GuardChatFragment.class.getSimpleName();

    /**
     * Sends photo attachments to the guard chat in uploadImage.
     */
    private final ChatService chatRepository = new ChatService();
    /**
     * Runs uploadImage off the UI thread for camera and picker results; it is stopped in onStop
     * and shut down in onDestroy.
     */
    private final WorkerThread.WorkerScheduler activityResultHandler = WorkerThread.create(TAG);
    /**
     * Carries the delayed scroll posted by scrollToBottom.
     */
    private final Debouncer.Scheduler uiHandler = Debouncer.create();

    /**
     * Both are created in onViewCreated with a 500 ms delay; onReceivedError hides the web view
     * and shows the error layout, and the Retry button does the reverse.
     */
    private DelayedVisibility webViewTimer;
    private DelayedVisibility errorLayoutTimer;
    /**
     * Set to the camera target in openCamera and restored in onActivityCreated; uploadImage then
     * replaces it with the compressed file that is sent.
     */
    private File photoFile;

    private TextView toolbarTitleView;
    private ImageButton backButton;
    private WebView chatWebView;
    private TextView titleView;
    private TextView subtitleView;

    /**
     * Filled by readArguments; Bundle.getString with a default gives "" for a missing or null
     * entry, so these are not null after it runs.
     */
    private String guardMobile = "";
    private String guardPic = "";
    private String guardId = "";
    private String guardName = "";
    /**
     * Created in onViewCreated only when an activity is attached, and started in
     * onActivityCreated; its callback is scrollToBottom.
     */
    private KeyboardVisibilityObserver scrollHelper;
    private SquareImageViewH phoneCallButton;
    private CircleImageView avatarView;
    private ContentLoadingProgressBar progressBar;

    /**
     * Packs the keys that readArguments reads; fname becomes the header title, and guardMobile is
     * both the subtitle and the number dialled.
     */
    public static Bundle createArguments(String guardId, String fname,String guardMobile,
                                         String guardPic, int backCode) {

        Bundle args = new Bundle();
        args.putString("guard_id", guardId);
        args.putString("fname", fname);
        args.putString("guard_mobile", guardMobile);
        args.putString("guard_pic", guardPic);
        args.putInt("back_code", backCode);

        return args;
    }

    /**
     * Request code 4 is handled in onActivityResult and permission code 2 in
     * onRequestPermissionsResult. The camera result returns no data, so photoFile is kept in a
     * field, and in the saved state, for the result handler to read. If the temp file cannot be
     * created, the error is logged and no camera is launched.
     */
    @SuppressLint("MissingPermission")
    private void openCamera() {

        // Once both permissions are granted, onRequestPermissionsResult calls this method again,
        // which then takes this branch.
        if (AndroidUtils.hasCameraAndStoragePermissions(getContext())) {

            try {

                photoFile = FileUtils.createTempImageFile();

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri uri = FileUtils.getUriForFile(getContext(), photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                startActivityForResult(intent, 4);

            } catch (IOException e) {
                Logger.logException(TAG, e);
            }

        } else {
            AndroidUtils.requestCameraAndStoragePermissions(this, 2);
        }
    }

    private void readArguments() {

        // Each read falls back to "" so setupViews can set the texts and build the URL even when
        // an argument is absent.
        guardId = getArgumentsOrEmpty().getString("guard_id", "");
        guardMobile = getArgumentsOrEmpty().getString("guard_mobile", "");
        guardPic = getArgumentsOrEmpty().getString("guard_pic", "");
        guardName = getArgumentsOrEmpty().getString("fname", "");
    }

    /**
     * Expects a bundle from createArguments; TAG is the tag handed to showDialogOnce.
     */
    public static void show(FragmentManager fragmentManager,
                            Bundle args) {

        GuardChatFragment fragment = new GuardChatFragment();
        fragment.setArguments(args);
        showDialogOnce(fragment, fragmentManager, TAG);

    }

    private void scrollToBottom(boolean immediate) {

        // Waits 256 ms on uiHandler, then scrolls by the web view's bottom coordinate as measured
        // at that moment.
        uiHandler.scheduleDelayed(() -> chatWebView.scrollTo(0, chatWebView.getBottom()), 256L);
    }

    private void pickImage() {

        // Gallery picks return as request 5; without storage permission, request code 3 is asked
        // for and onRequestPermissionsResult calls this method again when granted.
        if (AndroidUtils.hasStoragePermission(getContext())) {

            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            // EXTRA_LOCAL_ONLY asks the picker for items already on the device.
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            startActivityForResult(Intent.createChooser(intent, getString(StringRes.label_image_picker)),
                    5);

        } else {
            AndroidUtils.requestStoragePermission(this, 3);
        }
    }

    @SuppressLint("MissingPermission")
    private void uploadImage(Activity hostContext, Uri uri) {

        // Runs on the worker thread, where getActivity() may already be null after detach or the
        // picker may have given no URI; then nothing is sent.
        if (null == hostContext || null == uri) {
            return;
        }

        // showProgress posts to the UI thread because this method runs on the worker.
        showProgress();

        try {

            // Compression replaces photoFile, so after a camera shot the field points at the
            // compressed copy, not the temp file.
            photoFile = AndroidUtils.compressImage(hostContext, uri);

            chatRepository.sendGuardAttachment(getClientId(), guardId, photoFile, new ResultCallback<Void>() {
                @Override
                public void onResult(boolean canceled, boolean hasMessage, String message) {

                    onDataReady();

                    // handleResult touches the UI, so it is posted to the UI thread and skipped
                    // once the activity is gone or finishing.
                    if (null != getActivity() && !getActivity().isFinishing()) {
                        getActivity().runOnUiThread(() -> handleResult(canceled, hasMessage, message));
                    }
                }

                @Override
                public void onSuccess(Void resource) {
                    onDataReady();
                }
            });

        } catch (Exception e) {
            // Compression or send errors are logged, and the progress bar is hidden by the call
            // below.
            Logger.logException(TAG, e);
        }

        onDataReady();
    }

    @SuppressLint("MissingPermission")
    private void setupViews() {

        //toolbar
        toolbarTitleView.setText(StringRes.label_guard_chat);
        backButton.setOnClickListener(view -> dismiss());
        backButton.setVisibility(View.VISIBLE);

        setupWebView();

        // guardName and guardMobile come from readArguments, which must run before this method.
        titleView.setText(guardName);
        subtitleView.setText(guardMobile);

        ImageLoader.loadUrl(avatarView, guardPic, DrawableRes.ic_user_avatar_placeholder);
        // Without call permission, request code 1 is asked for and the call is placed from
        // onRequestPermissionsResult once it is granted.
        phoneCallButton.setOnClickListener(click -> {
            if (!AndroidUtils.hasCallPermission(getContext())) {
                AndroidUtils.requestCallPermission(GuardChatFragment.this, 1);
            } else {
                AndroidUtils.makeCall(getContext(), guardMobile);
            }
        });

        // The chat page is addressed by client and guard id; loading it drives the WebViewClient
        // callbacks set up in setupWebView.
        final String url = ChatUrls.clientGuardChatUrl(getClientId(), guardId);

        chatWebView.loadUrl(url);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setupWebView() {

        WebSettings ws = chatWebView.getSettings();
        ws.setBuiltInZoomControls(false);
        ws.setSupportZoom(false);
        // JavaScript must be on for the page to reach the "Android" bridge; DOM storage lets the
        // page keep web storage.
        ws.setDomStorageEnabled(true);
        ws.setJavaScriptEnabled(true);

        chatWebView.setWebViewClient(new WebViewClient() {

            // onPageFinished can fire more than once, so the progress bar is hidden only on the
            // first call.
            private boolean pageLoaded = false;

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);

                if (!pageLoaded) {
                    progressBar.hide();
                    pageLoaded = true;
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                super.onReceivedError(view, request, error);
                // Errors from images, scripts or other sub-resources are ignored, so only a failed
                // page load swaps in the error layout.
                if (!request.isForMainFrame()) {
                    return;
                }
                onDataReady();

                // On a load error of the page itself the web view is hidden and the error layout
                // appears after the 500 ms delay set in onViewCreated.
                AndroidUtils.runSafely(TAG, () -> {

                    webViewTimer.hide();
                    errorLayoutTimer.show();
                });
            }
        });

        // Enable the Javascript interface to communicate between android and javascript
        chatWebView.addJavascriptInterface(GuardChatFragment.this, "Android");
    }

    @Override
    protected void onBackPressedAction() {
        // The keyboard is hidden first, while the view still exists, then the dialog is dismissed.
        AndroidUtils.hideKeyboard(getContext(), getView());
        dismiss();
    }

    protected void showProgress() {
        // Called from the worker thread in uploadImage, so the show is posted to the UI thread and
        // skipped when the fragment has no activity.
        AndroidUtils.runSafely(TAG, () -> {

            if (null == getActivity()) {
                return;
            }

            getActivity().runOnUiThread(progressBar::show);
        });
    }

    /**
     * Called from the page's JavaScript on the bridge's background thread, not from a click
     * listener in this class, so the dialog is built and shown on the UI thread. The message
     * argument is not used.
     */
    @JavascriptInterface
    public void handleClick(String message) {

        // The bridge can call in after the fragment has detached, and then nothing is shown.
        if (null == getContext()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(StringRes.label_choose_attachment_options);
        // Gallery and camera each run their own permission check before launching anything.
        builder.setPositiveButton(StringRes.label_gallery, (dialog, which) -> {
            pickImage();
            dialog.dismiss();
        });
        builder.setNeutralButton(StringRes.label_camera, (dialog, which) -> {
            openCamera();
            dialog.dismiss();
        });

        getActivity().runOnUiThread(() -> {
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        });
    }

    @JavascriptInterface
    public void handleimageClick(String url) {

        // A blank URL or a detached fragment shows nothing; otherwise the image opens in a child
        // preview dialog.
        if (null == getContext() || StringUtils.isBlank(url)) {
            return;
        }
        ImagePreviewFragment.show(getChildFragmentManager(), ImagePreviewFragment.newArguments(url));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments and the saved camera file must be in place before setupViews builds the header
        // and the chat URL.
        readArguments();
        if (null != savedInstanceState) {
            // Restores the camera target saved in onSaveInstanceState, so a photo taken while this
            // instance was recreated is still found in onActivityResult.
            photoFile = (File) savedInstanceState.getSerializable("photo_file");
        }
        setupViews();

        if (null != scrollHelper) {
            scrollHelper.startListening();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 4 is the camera from openCamera and 5 the gallery from pickImage; a result other than
        // RESULT_OK uploads nothing.
        switch (requestCode) {

            case 4:

                if (Activity.RESULT_OK != resultCode) {
                    return;
                }

                // The photo is read back from photoFile, and the upload is queued on the worker so
                // compression stays off the UI thread.
                activityResultHandler.schedule(() ->
                        uploadImage(getActivity(), Uri.fromFile(photoFile)));
                break;

            case 5:

                // A gallery result must carry the picked URI in data.
                if (null == data || Activity.RESULT_OK != resultCode) {
                    return;
                }

                activityResultHandler.schedule(() ->
                        uploadImage(getActivity(), data.getData()));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Ends the worker on which onActivityResult schedules uploads.
        activityResultHandler.shutdown();
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (null == getContext()) {
            return;
        }

        // Codes 1, 2 and 3 come from the call button, openCamera and pickImage. A grant repeats
        // that action and returns, a denial breaks out to the message below, and any other code
        // returns silently.
        switch (requestCode) {

            case 1:

                if (AndroidUtils.hasCallPermission(getActivity())) {
                    AndroidUtils.makeCall(getContext(), guardMobile);
                    return;
                }
                break;

            case 2:

                if (AndroidUtils.hasCameraAndStoragePermissions(getContext())) {
                    openCamera();
                    return;
                }
                break;

            case 3:

                if (AndroidUtils.hasStoragePermission(getContext())) {
                    pickImage();
                    return;
                }
                break;

            default:
                return;
        }

        showMessageRes(StringRes.msg_permission_denied);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The camera may outlive this instance, so its file is kept for the result handler.
        outState.putSerializable("photo_file", photoFile);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The worker is stopped on every onStop and shut down only in onDestroy.
        activityResultHandler.stop();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbarTitleView = view.findViewById(IdRes.tvCustomToolbar);
        backButton = view.findViewById(IdRes.ibtBack);

        avatarView = view.findViewById(IdRes.civAvatar);
        titleView = view.findViewById(IdRes.tvTitle);
        subtitleView = view.findViewById(IdRes.tvSubtitle);
        phoneCallButton = view.findViewById(IdRes.ivPhoneCallBtn);

        progressBar = view.findViewById(IdRes.progressBar);
        chatWebView = view.findViewById(IdRes.wvChat);
        // Both helpers apply their visibility changes after a 500 ms delay.
        errorLayoutTimer = new DelayedVisibility(view.findViewById(IdRes.webPageErrorLayout), 500L);
        webViewTimer = new DelayedVisibility(chatWebView, 500L);

        // The shared toolbar's logout button is hidden in this dialog.
        view.findViewById(IdRes.ibtLogout).setVisibility(View.GONE);
        // Retry stops any load, clears cache and history so the page is fetched afresh, hides the
        // error layout, then reloads and shows the web view again.
        view.findViewById(IdRes.btRetry).setOnClickListener((click) -> {

            chatWebView.stopLoading();
            chatWebView.clearCache(true);
            chatWebView.clearHistory();
            errorLayoutTimer.hide();
            chatWebView.reload();
            webViewTimer.show();
        });

        View root = view.findViewById(IdRes.clRoot);
        if (null != getActivity()) {
            // Left null when no activity is attached; onActivityCreated checks for that before
            // starting it.
            scrollHelper = new KeyboardVisibilityObserver(root, getActivity(), this::scrollToBottom);
        }
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain every id looked up in onViewCreated.
        return LayoutRes.fragment_chat;
    }

    @Override
    protected void onDataReady() {
        // Can be called from the worker's upload callback, so the hide is posted to the UI thread
        // and skipped when the fragment has no activity.
        AndroidUtils.runSafely(TAG, () -> {

            if (null == getActivity()) {
                return;
            }

            getActivity().runOnUiThread(progressBar::hide);
        });
    }


}
