/*
 * Shows a panic chat page in a WebView inside a dialog fragment and lets that page ask the app for
 * image attachments. The page calls handleClick through the "Android" JavaScript bridge, which
 * opens a gallery-or-camera chooser. Permission results and activity results lead back to the same
 * launchers, and a picked or captured image is compressed and uploaded on a worker thread through
 * the chat service. The progress bar is shown while the page or an upload is in flight and is
 * hidden by onDataReady from any thread. Views are bound in onViewCreated before onActivityCreated
 * reads the panic id and loads the page, so that order must hold.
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
import ca.lantarix.b2b.user.ui.common.ImagePreviewFragment;
import ca.lantarix.b2b.user.utils.AndroidUtils;
import ca.lantarix.b2b.user.utils.FileUtils;
import ca.lantarix.b2b.user.utils.StringUtils;
import ca.lantarix.b2b.user.support.customviews.SquareImageViewH;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;

public class ChatFragment extends BaseDialogFragment {
    public static final String TAG = ChatFragment.class.getSimpleName();
    private ContentLoadingProgressBar progressBar;
    private final ChatService uploader = new ChatService();
    private WebView chatWebView;
    /**
     * Posts the delayed scroll that scrollToBottom schedules.
     */
    private final Debouncer.Scheduler handler = Debouncer.create();
    private KeyboardVisibilityObserver layoutObserver;
    // Toolbar components
    private ImageButton backButton;
    /**
     * Wrap the error layout and the WebView so each can be shown or hidden with the 500 ms delay
     * set in onViewCreated.
     */
    private DelayedVisibility errorLayoutTimer, webViewTimer;
    private CircleImageView avatarView;
    private TextView toolbarTitle, titleView, subtitleView;

    private SquareImageViewH phoneCallButton;
    /**
     * Stays empty until onActivityCreated reads the "panic_id" argument; it goes into the chat URL
     * and into every upload.
     */
    private String panicId = "";
    /**
     * Holds the camera's target file between launchCamera and its result, and survives recreation
     * through onSaveInstanceState; uploadImage replaces it with the compressed copy.
     */
    private File photoFile;
    /**
     * Runs uploads off the UI thread; it is stopped in onStop and shut down in onDestroy.
     */
    private final WorkerThread.WorkerScheduler resultDispatcher = WorkerThread.create(TAG);

    /**
     * The key must match the one onActivityCreated reads, or panicId stays empty.
     */
    public static Bundle createArguments(String panicId) {
        Bundle args = new Bundle();
        args.putString("panic_id", panicId);
        return args;
    }

    /**
     * Creates a temp file and asks the camera app to write the photo into it through a content
     * URI, under request code 3, which onActivityResult reads back. Without permissions it
     * requests them with code 1, and onRequestPermissionsResult calls this method again once they
     * are granted. If creating the file fails, the error is only logged and no camera opens.
     */
    @SuppressLint("MissingPermission")
    private void launchCamera() {
        if (AndroidUtils.hasCameraAndStoragePermissions(getContext())) {
            try {
                photoFile = FileUtils.createTempImageFile();
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForFile(getContext(), photoFile));
                startActivityForResult(camera, 3);
            } catch (IOException e) {
                Logger.logException(TAG, e);
            }
        } else AndroidUtils.requestCameraAndStoragePermissions(this, 1);
    }

    /**
     * Wraps the arguments in a new fragment and shows it through showDialogOnce under TAG.
     */
    public static void showChat(FragmentManager fm, Bundle args) {
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(args);
        BaseDialogFragment.showDialogOnce(fragment, fm, TAG);
    }

    /**
     * Called by the keyboard observer; it schedules a scroll to the WebView's bottom coordinate
     * 256 ms later through the debouncer.
     */
    private void scrollToBottom(boolean keyboardVisible) {
        handler.scheduleDelayed(() -> chatWebView.scrollTo(0, chatWebView.getBottom()), 256L);
    }

    /**
     * Opens a chooser over a gallery pick limited to local images, under request code 4; without
     * storage permission it requests that permission with code 2 instead.
     */
    private void openImagePicker() {
        if (AndroidUtils.hasStoragePermission(getContext())) {
            Intent chooseGallery = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            chooseGallery.setType("image/*");
            chooseGallery.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            startActivityForResult(Intent.createChooser(chooseGallery, getString(StringRes.label_image_picker)),
                    4);
        } else AndroidUtils.requestStoragePermission(this, 2);
    }

    /**
     * Runs on the worker thread. It returns quietly on a null activity or URI; otherwise it shows
     * progress, compresses the image into photoFile and sends it with the client and panic ids.
     * Both callbacks hide progress, but only onResult passes the outcome to handleResult on the UI
     * thread, and it skips this when the activity is gone or finishing. Any exception is logged
     * and progress is hidden, so the spinner is not left showing.
     */
    @SuppressLint("MissingPermission")
    private void uploadImage(final Activity activity, final Uri image) {
        if (null == activity || null == image) return;
        showProgress();
        try {
            photoFile = AndroidUtils.compressImage(activity, image);
            uploader.sendPanicAttachment(getClientId(), panicId, photoFile,
                    new ResultCallback<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            onDataReady();
                        }

                        @Override
                        public void onResult(boolean canceled, boolean hasMessage,
                                             final String message) {
                            onDataReady();
                            if (getActivity() == null || getActivity().isFinishing()) return;
                            getActivity().runOnUiThread(() -> {
                                handleResult(canceled, hasMessage, message);
                            });
                        }
                    });
        } catch (Exception e) {
            Logger.logException(TAG, e);
            onDataReady();
        }
    }

    /**
     * Sets up the toolbar for the chat, configures the WebView, shows progress and loads the URL
     * built from the client and panic ids; the views must already be bound by onViewCreated.
     */
    private void loadChat() {
        toolbarTitle.setText(StringRes.label_panic_chat);
        backButton.setOnClickListener(view -> dismiss());
        backButton.setVisibility(View.VISIBLE);
        phoneCallButton.setVisibility(View.GONE);
        setupWebView();
        showProgress();
        titleView.setText(StringRes.label_control_room_panic_chat);
        subtitleView.setText(StringRes.label_control_room);
        Glide.with(avatarView)
                .load(DrawableRes.ic_control_room_round)
                .into(avatarView);
        String url = ChatUrls.clientPanicChatUrl(getClientId(), panicId);
        chatWebView.loadUrl(url);
    }

    /**
     * Turns off zoom, enables DOM storage and JavaScript, and exposes this fragment to the page as
     * "Android", so the page can call handleClick and handleimageClick.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setupWebView() {
        WebSettings webSettings = chatWebView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        chatWebView.setWebViewClient(new WebViewClient() {
            // Hides the progress bar after the first finished load only; later loads, such as a
            // Retry reload, leave it alone.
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
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failed sub-resources such as images or scripts are ignored; only a failed main
                // page swaps the WebView for the error layout.
                if (!request.isForMainFrame()) return;
                onDataReady();
                AndroidUtils.runSafely(TAG, () -> {
                    webViewTimer.hide();
                    errorLayoutTimer.show();
                });
            }
        });
        chatWebView.addJavascriptInterface(this, "Android");
    }

    /**
     * Hides the dialog's keyboard before dismissing.
     */
    @Override
    protected void onBackPressedAction() {
        AndroidUtils.hideDialogKeyboard(getContext(), getDialog());
        dismiss();
    }

    /**
     * Posts the show to the UI thread so upload code on the worker can call it; it does nothing
     * when no activity is attached.
     */
    protected void showProgress() {
        try {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(progressBar::show);
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        }
    }

    /**
     * The page calls this on the WebView's bridge thread, not the UI thread, so the dialog is
     * shown through runOnUiThread. The gallery button leads to openImagePicker and the camera
     * button to launchCamera.
     */
    @JavascriptInterface
    public void handleClick(String data) {
        if (null == getContext()) return;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setMessage(StringRes.label_choose_chat_attachment_options);
        dialogBuilder.setPositiveButton(StringRes.label_gallery, (dialog, which) -> {
            openImagePicker();
            dialog.dismiss();

        });
        dialogBuilder.setNeutralButton(StringRes.label_camera, (dialog, which) -> {
            launchCamera();
            dialog.dismiss();
        });
        getActivity().runOnUiThread(() -> dialogBuilder.create().show());
    }

    /**
     * Also called from the page. A blank URL is ignored; any other URL opens in an image preview
     * shown through this fragment's child manager.
     */
    @JavascriptInterface
    public void handleimageClick(String url) {
        if (null == getContext()) return;
        if (StringUtils.isBlank(url)) return;
        ImagePreviewFragment.show(getChildFragmentManager(),
                ImagePreviewFragment.newArguments(url));
    }

    /**
     * Reads the panic id and restores the camera file kept by onSaveInstanceState, so a result
     * that reaches a recreated fragment still finds it. It then loads the chat and starts the
     * keyboard observer, which is null when onViewCreated had no activity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArgumentsOrEmpty();
        this.panicId = args.getString("panic_id", "");
        if (savedInstanceState != null) photoFile = (File) savedInstanceState.getSerializable("photo_file");
        loadChat();
        if (layoutObserver != null)
            layoutObserver.startListening();
    }

    /**
     * Code 3 is the camera: its photo is already in photoFile, so the intent is not read. Code 4
     * is the gallery, whose URI comes in the intent data. Results that are not OK are dropped, and
     * uploads are scheduled on the worker rather than run on the UI thread.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 3: {
                if (resultCode != Activity.RESULT_OK) return;
                resultDispatcher.schedule(() -> uploadImage(getActivity(), Uri.fromFile(photoFile)));
                break;
            }
            case 4: {
                if (null == intent || resultCode != Activity.RESULT_OK) return;
                resultDispatcher.schedule(() -> uploadImage(getActivity(), intent.getData()));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Stops the keyboard observer before the base teardown and shuts the worker down afterwards.
     */
    @Override
    public void onDestroy() {
        if (layoutObserver != null)
            layoutObserver.stopListening();
        super.onDestroy();
        resultDispatcher.shutdown();
    }

    /**
     * Checks the permissions again instead of reading grantResults, and on success reruns the
     * launcher that asked: 1 for the camera, 2 for the gallery. Unknown codes return without a
     * message, while a refusal shows the permission-denied message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (null == getContext()) return;
        boolean granted = false;
        switch (requestCode) {
            case 1:
                granted = AndroidUtils.hasCameraAndStoragePermissions(getContext());
                if (granted) launchCamera();
                break;
            case 2:
                granted = AndroidUtils.hasStoragePermission(getContext());
                if (granted) openImagePicker();
                break;
            default:
                return;
        }
        if (!granted) {
            showMessageRes(StringRes.msg_permission_denied);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("photo_file", photoFile);
    }

    @Override
    public void onStop() {
        super.onStop();
        resultDispatcher.stop();
    }

    /**
     * Binds the toolbar and page views and hides the logout button. Retry stops the load, clears
     * cache and history, hides the error layout, reloads the page and shows the WebView again. The
     * keyboard observer is built only when an activity exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initialize toolbar components
        toolbarTitle = view.findViewById(IdRes.tvCustomToolbar);
        backButton = view.findViewById(IdRes.ibtBack);
        avatarView = view.findViewById(IdRes.civAvatar);
        titleView = view.findViewById(IdRes.tvTitle);
        subtitleView = view.findViewById(IdRes.tvSubtitle);
        phoneCallButton = view.findViewById(IdRes.ivPhoneCallBtn);

        // Initialize other components
        progressBar = view.findViewById(IdRes.progressBar);
        chatWebView = view.findViewById(IdRes.wvChat);
        errorLayoutTimer = new DelayedVisibility(view.findViewById(IdRes.webPageErrorLayout), 500L);
        webViewTimer = new DelayedVisibility(chatWebView, 500L);
        view.findViewById(IdRes.ibtLogout).setVisibility(View.GONE);
        view.findViewById(IdRes.btRetry).setOnClickListener(view1 -> {
            chatWebView.stopLoading();
            chatWebView.clearCache(true);
            chatWebView.clearHistory();
            errorLayoutTimer.hide();
            chatWebView.reload();
            webViewTimer.show();
        });
        View parentView = view.findViewById(IdRes.clRoot);
        if (getActivity() == null) return;
        layoutObserver = new KeyboardVisibilityObserver(parentView,
                getActivity(), this::scrollToBottom);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_chat;
    }

    /**
     * Hides the progress bar on the UI thread; it is called from upload callbacks and from the
     * page error handler, so it cannot assume which thread it runs on.
     */
    @Override
    protected void onDataReady() {
        try {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(progressBar::hide);
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        }
    }
}
