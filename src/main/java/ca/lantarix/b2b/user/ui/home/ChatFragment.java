/*
 * Shows the client's control room chat. Once ChatService returns the room info, the header is
 * filled and the chat page loads into a JavaScript-enabled WebView. The page script calls back
 * through the object exposed as "Android", either to preview an image or to offer gallery or
 * camera. The chosen image comes back through onActivityResult and is compressed and sent on a
 * worker thread. Completion paths hide the progress bar through onDataReady. Request codes link
 * the flows: 1 call, 2 camera and storage permission, 3 storage permission, 4 camera capture, 5
 * gallery pick.
 */
package ca.lantarix.b2b.user.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import androidx.fragment.app.Fragment;

import ca.lantarix.b2b.user.DrawableRes;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.base.callback.ResultCallback;
import ca.lantarix.b2b.user.base2.BaseFragment;
import ca.lantarix.b2b.user.log.Logger;
import ca.lantarix.b2b.user.ui.Debouncer;
import ca.lantarix.b2b.user.ui.DelayedVisibility;
import ca.lantarix.b2b.user.ui.KeyboardVisibilityObserver;
import ca.lantarix.b2b.user.ui.WorkerThread;
import ca.lantarix.b2b.user.api.ChatUrls;
import ca.lantarix.b2b.user.chat.api.ChatService;
import ca.lantarix.b2b.user.client.api.model.ControlRoomInfo;
import ca.lantarix.b2b.user.support.customviews.SquareImageViewH;
import ca.lantarix.b2b.user.ui.common.ImagePreviewFragment;
import ca.lantarix.b2b.user.utils.AndroidUtils;
import ca.lantarix.b2b.user.utils.FileUtils;
import ca.lantarix.b2b.user.utils.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;

public class ChatFragment extends BaseFragment {
    public static final String TAG = ChatFragment.class.getSimpleName();

    private CircleImageView avatarView;
    private TextView toolbarText, titleView, subtitleView;
    private SquareImageViewH phoneCallButton;
    private ContentLoadingProgressBar progressBar;

    /**
     * Fetches the room info once and sends attachments; its pending room request is cancelled in
     * onDestroy.
     */
    private final ChatService chatRepository = new ChatService();

    /**
     * Stays null when no activity is attached at onViewCreated, and every use checks for that; it
     * starts listening only after the room info arrives.
     */
    private KeyboardVisibilityObserver keyboardObserver;

    private WebView chatWebView;
    /**
     * Both helpers toggle their view with a 500 ms delay; onReceivedError swaps the web view for
     * the error layout and the retry button swaps them back.
     */
    private DelayedVisibility webViewHelper;
    private DelayedVisibility errorLayoutHelper;
    /**
     * Holds the file the camera writes into until request 4 returns, kept in the saved state
     * across a recreation. uploadImage then overwrites it with the compressed copy.
     */
    private File cameraImageFile;
    /**
     * Null when the attaching context does not implement ChatCallbacks, so each use checks it
     * first.
     */
    private ChatCallbacks host;
    private ImageButton logoutButton;
    private ControlRoomInfo chatInfo;

    private final Debouncer.Scheduler taskScheduler = Debouncer.create();
    /**
     * Runs uploadImage off the UI thread, since it compresses the image before sending; stopped in
     * onStop and shut down in onDestroy.
     */
    private WorkerThread.WorkerScheduler uploadWorker = WorkerThread.create(TAG);

    public static Fragment newInstance() {
        return new ChatFragment();
    }

    /**
     * Starts the camera writing into a fresh temp file whose content Uri goes in EXTRA_OUTPUT, so
     * request 4 reads the image from that file rather than from the result intent. Without camera
     * and storage permissions it asks for them with code 2, and onRequestPermissionsResult calls
     * this again once they are granted. If the temp file cannot be created, the error is logged
     * and no camera starts.
     */
    @SuppressLint("MissingPermission")
    private void openCamera() {
        if (AndroidUtils.hasCameraAndStoragePermissions(getContext())) {
            try {
                cameraImageFile = FileUtils.createTempImageFile();
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForFile(getContext(), cameraImageFile));
                startActivityForResult(takePictureIntent, 4);
            } catch (IOException e) {
                Logger.logException(TAG, e);
            }
        } else AndroidUtils.requestCameraAndStoragePermissions(ChatFragment.this, 2);
    }

    /**
     * Triggered by the keyboard observer. The flag goes to the host's onKeyboardVisibilityChanged,
     * and the scroll runs 256 ms later through the scheduler rather than immediately.
     */
    private void scrollToBottom(boolean keyboardVisible) {
        if (host != null) {
            host.onKeyboardVisibilityChanged(keyboardVisible);
        }
        taskScheduler.scheduleDelayed(
                () -> chatWebView.scrollTo(0, chatWebView.getBottom())
                , 256L);
    }


    /**
     * Opens a chooser over the image picker for local images with result code 5; without storage
     * permission it asks with code 3, and onRequestPermissionsResult reopens the picker once
     * granted.
     */
    private void openGallery() {
        if (AndroidUtils.hasStoragePermission(getContext())) {
            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");
            pickIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            startActivityForResult(Intent.createChooser(pickIntent, getString(StringRes.label_image_picker)), 5);
        } else AndroidUtils.requestStoragePermission(this, 3);
    }

    /**
     * Runs on uploadWorker. Compresses the captured or picked image into the file compressImage
     * returns, keeps it in cameraImageFile and sends it to the current control room. chatInfo is
     * already set, because populateViews loads the page whose script starts this flow. A null
     * activity or Uri returns before the progress bar is shown.
     */
    @SuppressLint("MissingPermission")
    private void uploadImage(Activity activity, Uri data) {
        if (activity == null || data == null) return;
        showProgress();
        try {
            cameraImageFile = AndroidUtils.compressImage(activity, data);
            chatRepository.sendControlRoomAttachment(getClientId(), chatInfo.getControlRoomId(),
                    cameraImageFile, new ResultCallback<Void>() {
                        @Override
                        public void onResult(boolean canceled, boolean hasMessage, String message) {
                            onDataReady();
                            // Skips the result message when the screen is gone or closing;
                            // otherwise the message is shown on the UI thread.
                            if (getActivity() == null || getActivity().isFinishing()) return;
                            getActivity().runOnUiThread(() -> handleResult(canceled, hasMessage, message));
                        }

                        @Override
                        public void onSuccess(Void response) {
                            onDataReady();
                        }
                    });
        } catch (Exception e) {
            // A failure in compression or in starting the send is logged, and the progress bar is
            // hidden so it does not stay up.
            Logger.logException(TAG, e);
            onDataReady();
        }
    }

    /**
     * Runs once the room info arrives. Fills the header from chatInfo, loads the avatar with a
     * round placeholder, and wires the call and logout buttons. Then it configures the WebView and
     * loads the chat URL built from the client id and room id. Configuring before loadUrl puts the
     * client and the "Android" interface in place for the first page.
     */
    @SuppressLint("MissingPermission")
    private void populateViews() {
        toolbarText.setText(StringRes.label_control_room_chat);
        titleView.setText(StringRes.label_control_room);
        subtitleView.setText(chatInfo.getMobile());
        RequestBuilder requestBuilder = Glide.with(avatarView)
                .load(chatInfo.getCovPicture()).apply(new RequestOptions()
                        .placeholder(DrawableRes.ic_control_room_round));
        requestBuilder.thumbnail(0.1f);
        requestBuilder.into(avatarView);
        // Calls the room's mobile directly when permitted; otherwise it requests code 1, which
        // onRequestPermissionsResult answers by making the same call.
        phoneCallButton.setOnClickListener(v -> {
            if (AndroidUtils.hasCallPermission(getContext())) {
                AndroidUtils.makeCall(getContext(), chatInfo.getMobile());
            } else AndroidUtils.requestCallPermission(ChatFragment.this, 1);
        });

        logoutButton.setOnClickListener(v -> {
            if (host != null) host.onLogout();
        });
        configureWebView();

        String url = ChatUrls.clientControlRoomChatUrl(getClientId(),
                chatInfo.getControlRoomId());
        chatWebView.loadUrl(url);
    }

    /**
     * Enables JavaScript and DOM storage for the chat page and turns zoom off. The installed
     * client hides the progress bar once the page finishes and shows the error layout on a
     * main-frame failure.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void configureWebView() {
        WebSettings settings = chatWebView.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        chatWebView.setWebViewClient(new WebViewClient() {
            // Lets only the first finished page call onDataReady; later loads, such as a retry's
            // reload, skip it.
            private boolean hasFinished = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!hasFinished) {
                    onDataReady();
                    hasFinished = true;
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A failed image or script of a loaded page leaves the page shown.
                if (!request.isForMainFrame()) return;
                // Hides progress, then swaps the web view for the error layout, whose retry button
                // reverses this.
                onDataReady();
                AndroidUtils.runSafely(TAG, () -> {
                    webViewHelper.hide();
                    errorLayoutHelper.show();
                });
                super.onReceivedError(view, request, error);
            }
        });
        // Page script reaches the @JavascriptInterface methods below as methods of the global
        // object named Android.
        chatWebView.addJavascriptInterface(this, "Android");
    }

    /**
     * Posts to the UI thread because uploadImage calls this from the worker; a detached fragment
     * shows nothing.
     */
    protected void showProgress() {
        AndroidUtils.runSafely(TAG, () -> {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(progressBar::show);
        });
    }

    /**
     * Called by the page script on a WebView background thread, not the UI thread, so the dialog is
     * shown on the UI thread. The message argument is not used. Returns early when the fragment
     * is detached.
     */
    @JavascriptInterface
    public void handleClick(String message) {
        if (getContext() == null) return;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setMessage(StringRes.label_choose_attachment_options);
        alertDialogBuilder.setPositiveButton(StringRes.label_gallery, (dialog, which) -> {
            openGallery();
            dialog.dismiss();
        });
        alertDialogBuilder.setNeutralButton(StringRes.label_camera, (dialog, which) -> {
            openCamera();
            dialog.dismiss();
        });
        getActivity().runOnUiThread(() -> alertDialogBuilder.create().show());
    }

    /**
     * Called by the page script with an image URL. A blank URL or a detached fragment is ignored;
     * otherwise the image opens in ImagePreviewFragment over the child fragment manager.
     */
    @JavascriptInterface
    public void handleimageClick(String url) {
        if (getContext() == null || StringUtils.isBlank(url)) return;
        ImagePreviewFragment.show(getChildFragmentManager(), ImagePreviewFragment
                .newArguments(url));
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_chat;
    }

    /**
     * Hides the progress bar on the UI thread, since callers include WebView and upload callbacks;
     * a detached fragment is skipped and any exception is logged.
     */
    @Override
    protected void onDataReady() {
        try {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(progressBar::hide);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restored here so that a camera result delivered to a recreated fragment still finds the
        // file saved in onSaveInstanceState.
        if (savedInstanceState != null)
            cameraImageFile = (File) savedInstanceState.getSerializable("camera_image_file");
        chatRepository.fetchControlRoomInfo(new ResultCallback<ControlRoomInfo>() {
            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                handleResult(canceled, hasMessage, message);
            }

            @Override
            public void onSuccess(ControlRoomInfo response) {
                chatInfo = response;
                getLocalData().acceptControlRoom(chatInfo);
                populateViews();
                // Keyboard handling begins only now, after populateViews has started loading the
                // page that scrollToBottom scrolls.
                if (keyboardObserver != null) keyboardObserver.startListening();
            }
        });
    }

    /**
     * Both results hand the upload to uploadWorker so compression stays off the UI thread. Request
     * 4 reads cameraImageFile and needs only RESULT_OK, while request 5 also needs the picked Uri
     * in data. Other codes and cancelled results do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4:
                if (resultCode != Activity.RESULT_OK) break;
                uploadWorker.schedule(
                        () -> uploadImage(getActivity(), Uri.fromFile(cameraImageFile))
                );
                break;
            case 5:
                if (data == null || resultCode != Activity.RESULT_OK) break;
                uploadWorker.schedule(
                        () -> uploadImage(getActivity(), data.getData())
                );
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ChatCallbacks)
            host = (ChatCallbacks) context;
    }

    /**
     * Shuts down the upload worker, cancels a pending room info request and detaches the keyboard
     * observer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        uploadWorker.shutdown();
        chatRepository.cancelControlRoomRequest();
        if (keyboardObserver != null) keyboardObserver.stopListening();
    }

    /**
     * Replays the action that asked for permission once it is granted: 2 reopens the camera, 3 the
     * gallery, and 1 calls the room. A denial or any other code falls through to the denied toast;
     * a denied code 3, for example, breaks out and shows the message.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (getContext() == null) return;
        switch (requestCode) {
            case 2:
                if (AndroidUtils.hasCameraAndStoragePermissions(getContext())) {
                    openCamera();
                    return;
                }
                break;
            case 3:
                if (AndroidUtils.hasStoragePermission(getContext())) {
                    openGallery();
                    return;
                }
                break;
            case 1:
                if (AndroidUtils.hasCallPermission(getContext())) {
                    AndroidUtils.makeCall(getContext(), chatInfo.getMobile());
                    return;
                }
                break;
        }
        showToastRes(StringRes.msg_permission_denied);
    }

    /**
     * Saves the pending camera file under the key that onActivityCreated reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("camera_image_file", cameraImageFile);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the worker. The worker itself is shut down, and a pending room info request
        // cancelled, only in onDestroy, since the request is made only once, at creation.
        uploadWorker.stop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbarText = view.findViewById(IdRes.tvCustomToolbar);
        avatarView = view.findViewById(IdRes.civAvatar);
        titleView = view.findViewById(IdRes.tvTitle);
        subtitleView = view.findViewById(IdRes.tvSubtitle);
        phoneCallButton = view.findViewById(IdRes.ivPhoneCallBtn);
        progressBar = view.findViewById(IdRes.progressBar);

        chatWebView = view.findViewById(IdRes.wvChat);
        errorLayoutHelper = new DelayedVisibility(view.findViewById(IdRes.webPageErrorLayout), 500L);
        webViewHelper = new DelayedVisibility(chatWebView, 500L);
        logoutButton = view.findViewById(IdRes.ibtLogout);
        View retryButton = view.findViewById(IdRes.btRetry);
        // Retry clears the failed state before reloading. It stops any load, drops the cache
        // including disk files and the history, and hides the error layout. Then it reloads and
        // shows the web view again.
        retryButton.setOnClickListener(v -> {
            chatWebView.stopLoading();
            chatWebView.clearCache(true);
            chatWebView.clearHistory();
            errorLayoutHelper.hide();
            chatWebView.reload();
            webViewHelper.show();
        });

        View rootView = view.findViewById(IdRes.clRoot);
        if (getActivity() != null)
            keyboardObserver = new KeyboardVisibilityObserver(rootView, getActivity(),
                    this::scrollToBottom);
    }

    @JavascriptInterface
    public void handletext(String message) {
    }
}
