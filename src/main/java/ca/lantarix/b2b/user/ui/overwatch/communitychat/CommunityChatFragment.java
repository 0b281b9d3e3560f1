/*
 * Shows a community group chat as a web page inside a dialog, passing the client id, group id and
 * member JSON to the page through its URL. The page calls back through a JavaScript bridge named
 * "Android" to pick an attachment from the gallery or camera, or to preview an image. Callers pack
 * the arguments with createArguments, optionally from the pair buildMemberSummary returns, and
 * open the dialog with show. Picked images are compressed and uploaded on a worker thread, and the
 * progress bar is shown and hidden by posting to the UI thread. photoFile is shared between
 * openCamera, onActivityResult, the saved state and uploadImage, and groupId must be read in
 * onActivityCreated before populateView builds the chat URL.
 */
package ca.lantarix.b2b.user.ui.overwatch.communitychat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Pair;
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

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.DrawableRes;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.base2.BaseDialogFragment;
import ca.lantarix.b2b.user.base.callback.ResultCallback;
import ca.lantarix.b2b.user.api.ChatUrls;
import ca.lantarix.b2b.user.chat.api.ChatService;
import ca.lantarix.b2b.user.data.local.ContactDao;
import ca.lantarix.b2b.user.log.Logger;
import ca.lantarix.b2b.user.model.StringHolder;
import ca.lantarix.b2b.user.panic.model.PanicAlert;
import ca.lantarix.b2b.user.support.customviews.SquareImageViewH;
import ca.lantarix.b2b.user.ui.Debouncer;
import ca.lantarix.b2b.user.ui.DelayedVisibility;
import ca.lantarix.b2b.user.ui.KeyboardVisibilityObserver;
import ca.lantarix.b2b.user.ui.WorkerThread;
import ca.lantarix.b2b.user.ui.common.ImagePreviewFragment;
import ca.lantarix.b2b.user.utils.AndroidUtils;
import ca.lantarix.b2b.user.utils.FileUtils;
import ca.lantarix.b2b.user.utils.StringUtils;

import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityChatFragment extends BaseDialogFragment {
    public static final String TAG = CommunityChatFragment.class.getSimpleName();
    /**
     * Argument keys written by createArguments and read back in onActivityCreated and
     * populateView; a missing key reads as null, or as the empty default where one is given.
     */
    private static final String KEY_GROUP_ID = "group_id";
    private static final String KEY_GROUP_NAME = "group_name";
    private static final String KEY_COV_PICTURE = "cov_picture";
    private static final String KEY_COMMUNITY_MEMBER_NAMES = "community_member_names";
    private static final String KEY_CLIENT_NAMES_JSON = "member_names_and_user_ids_json";
    /**
     * Activity-result codes (3, 4) and permission-request codes (1, 2) arrive in different
     * callbacks, so each pair only has to be distinct within its own set.
     */
    private static final int REQUEST_CAMERA = 3;
    private static final int REQUEST_GALLERY = 4;
    private static final int REQUEST_CAMERA_PERMISSIONS = 1;
    private static final int REQUEST_STORAGE_PERMISSION = 2;
    /**
     * handleAttachmentUrl matches this prefix with contains, so it can appear anywhere in a tapped
     * URL.
     */
    private static final String CHAT_ATTACHMENT_URL = "https://attachments.example/chat_attachment/";
    private static final String KEY_PHOTO_FILE = "photo_file";


    private final ChatService attachmentUploader = new ChatService();
    /**
     * Runs the delayed scroll posted by scrollToBottom.
     */
    private final Debouncer.Scheduler uiHandler = Debouncer.create();

    /**
     * Runs image compression and upload off the UI thread; it is stopped in onStop and shut down
     * in onDestroy.
     */
    private final WorkerThread.WorkerScheduler activityResultHandler = WorkerThread.create(TAG);
    /**
     * Stays empty until onActivityCreated copies it from the arguments, and stays empty if the key
     * is absent.
     */
    private String groupId = "";
    /**
     * openCamera sets this to the file the camera writes into, and uploadImage replaces it with
     * the compressed copy that is sent.
     */
    private File photoFile;
    private WebView chatWebView;
    private ContentLoadingProgressBar progressBar;
    private KeyboardVisibilityObserver scrollHelper;
    private DelayedVisibility errorViewTimer, webViewTimer;
    private CircleImageView avatarView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView toolbarTitle;
    private ImageButton backButton;
    private SquareImageViewH phoneCallButton;

    /**
     * Packs the five strings under their keys without checks, so nulls are stored as nulls.
     */
    public static Bundle createArguments(String groupId, String groupName, String covPicture, String memberNames, String memberNamesJson) {
        Bundle arguments = new Bundle();
        arguments.putString(KEY_GROUP_ID, groupId);
        arguments.putString(KEY_GROUP_NAME, groupName);
        arguments.putString(KEY_COV_PICTURE, covPicture);
        arguments.putString(KEY_COMMUNITY_MEMBER_NAMES, memberNames);
        arguments.putString(KEY_CLIENT_NAMES_JSON, memberNamesJson);
        return arguments;
    }


    @SuppressLint("MissingPermission")
    private void openCamera() {
        // Without permissions it only asks for them; onRequestPermissionsResult calls openCamera
        // again once they are granted.
        if (!AndroidUtils.hasCameraAndStoragePermissions(getContext()))
            AndroidUtils.requestCameraAndStoragePermissions(this, REQUEST_CAMERA_PERMISSIONS);
        else {
            try {
                photoFile = FileUtils.createTempImageFile();
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full image to photoFile through this content URI, so the
                // REQUEST_CAMERA result carries no data and the upload reads photoFile.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForFile(getContext(), photoFile));
                startActivityForResult(takePictureIntent, REQUEST_CAMERA);
            } catch (IOException e) {
                // If the temp file cannot be created the failure is only logged and the camera is
                // not opened.
                Logger.logException(TAG, e);
            }
        }
    }

    // Builds a comma-separated list of member names and a JSON array of their client ids and names.
    public static Pair<String, JSONArray> buildMemberSummary(List<PanicAlert> panicAlertList) {
        ContactDao contactDao = App.getInstance().getDatabase().getContactDao();
        StringBuilder memberNames = new StringBuilder();
        final JSONArray membersJson = new JSONArray();
        // runInTransaction runs the block before returning, so both builders are complete when
        // they are read below. The lookups run together in one transaction.
        contactDao.runInTransaction(() -> {
            for (PanicAlert p : panicAlertList) {
                // Alerts missing either clientId or fname are skipped and appear in neither
                // output.
                if (StringUtils.isNotBlank(p.clientId) && StringUtils.isNotBlank(p.fname)) {
                    // The value looked up from clientId and fname is used as the member's display
                    // name in both outputs.
                    String memberName = contactDao.getUserIdByNumberAndCode(p.clientId, p.fname);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("client_id", p.clientId);
                        jsonObject.put("client_name", memberName);
                        membersJson.put(jsonObject);
                    } catch (JSONException e) {
                        // A failed JSON entry is only dropped from the array; the name is still
                        // appended below, outside the try.
                        e.printStackTrace();
                    }
                    memberNames.append(memberName).append(", ");
                }
            }

        });

        // Example: names Ann and Bob build "Ann, Bob, ", trim gives "Ann, Bob," and the trailing
        // comma is cut to "Ann, Bob".
        String membersSummary = memberNames.toString().trim();
        try {
            // With no usable alerts the string is empty, does not end with a comma and is returned
            // unchanged.
            if (membersSummary.endsWith(",")) {
                membersSummary = membersSummary.substring(0, membersSummary.length() - 1);
            }
        } catch (Exception ignored) {
        }
        // The pair's first value is the display summary and its second the JSON array of client_id
        // and client_name objects.
        return new Pair<>(membersSummary, membersJson);
    }

    public static void show(FragmentManager fragmentManager, Bundle arguments) {
        CommunityChatFragment fragment = new CommunityChatFragment();
        fragment.setArguments(arguments);
        showDialogOnce(fragment, fragmentManager, TAG);
    }

    private void scrollToBottom(boolean animated) {
        // After 256 ms the WebView scrolls to its bottom coordinate, which gives the page time to
        // relayout after the keyboard changes.
        uiHandler.scheduleDelayed(() -> chatWebView.scrollTo(0, chatWebView.getBottom()), 256L);
    }


    /**
     * Returns true when the tapped URL is an attachment, whether a preview opened or the offline
     * message was shown, so the WebView does not navigate; false leaves loading to the default.
     */
    private boolean handleAttachmentUrl(String url) {
        if (url != null && url.contains(CHAT_ATTACHMENT_URL)) {
            if (isNetworkOnline()) {
                ImagePreviewFragment.show(getChildFragmentManager(), ImagePreviewFragment.newArguments(url));
            } else showInternetIssue();
            return true;
        }
        return false;
    }

    /**
     * Uses the same permission round trip as openCamera; the picker is limited to local images and
     * shown in a titled chooser.
     */
    private void openGalleryPicker() {
        if (!AndroidUtils.hasStoragePermission(getContext()))
            AndroidUtils.requestStoragePermission(this, REQUEST_STORAGE_PERMISSION);
        else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            startActivityForResult(Intent.createChooser(intent, getString(StringRes.label_image_picker)), REQUEST_GALLERY);
        }
    }

    @SuppressLint("MissingPermission")
    private void uploadImage(Activity hostActivity, Uri fileUri) {
        if (hostActivity == null || fileUri == null) {
            return;
        }
        showProgress();
        try {
            // The compressed file is uploaded under the current client id and groupId.
            photoFile = AndroidUtils.compressImage(hostActivity, fileUri);
            attachmentUploader.sendCommunityGroupAttachment(getClientId(), groupId, photoFile, new ResultCallback<Void>() {
                @Override
                public void onResult(boolean canceled, boolean hasMessage, String message) {
                    // Both callbacks hide the progress bar; a result with a message goes to
                    // handleResult on the UI thread only while the activity is present and not
                    // finishing.
                    onDataReady();
                    if (getActivity() != null && !getActivity().isFinishing())
                        getActivity().runOnUiThread(() -> CommunityChatFragment.this.handleResult(canceled, hasMessage, message));
                }

                @Override
                public void onSuccess(Void data) {
                    onDataReady();
                }
            });
        } catch (Exception ex) {
            // Any failure while compressing or starting the send is logged and the progress bar
            // hidden.
            Logger.logException(TAG, ex);
            onDataReady();
        }
    }

    /**
     * Needs the views bound in onViewCreated and groupId set by onActivityCreated, which calls
     * this afterwards.
     */
    private void populateView() {
        toolbarTitle.setText(StringRes.label_community_chat);
        backButton.setOnClickListener(v -> {
            dismiss();
        });
        backButton.setVisibility(View.VISIBLE);
        phoneCallButton.setVisibility(View.GONE);
        setupWebView();

        // The progress bar stays up until the WebView client's first onPageFinished hides it.
        showProgress();

        titleView.setText(getArgumentsOrEmpty().getString(KEY_GROUP_NAME));
        subtitleView.setText(getArgumentsOrEmpty().getString(KEY_COMMUNITY_MEMBER_NAMES));


        // Glide shows the community placeholder while the cover picture loads or when none is
        // given.
        com.bumptech.glide.Glide.with(avatarView).load(getArgumentsOrEmpty().getString(KEY_COV_PICTURE))
                .apply(new RequestOptions().placeholder(DrawableRes.community_placeholder))
                .centerCrop()
                .into(avatarView);

        // The chat page receives the client id, the group id and the member JSON, which defaults
        // to empty.
        String url = ChatUrls.communityChatUrl(getClientId(), groupId, getArgumentsOrEmpty().getString(KEY_CLIENT_NAMES_JSON, ""));
        chatWebView.loadUrl(url);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setupWebView() {
        WebSettings webSettings = chatWebView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        // The chat page needs JavaScript and DOM storage; zoom is turned off.
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);

        chatWebView.setWebViewClient(new WebViewClient() {
            // Both fields belong to this client instance, so pageFinished resets only when
            // setupWebView installs a new client.
            private WebView.HitTestResult lastHitTest;
            private boolean pageFinished = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!pageFinished) {
                    // On the first finished load only, the groupId is posted as a sticky event and
                    // the progress bar hidden; later loads, such as a retry, do neither.
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new StringHolder(groupId));
                    progressBar.hide();
                    pageFinished = true;
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                onDataReady();
                // After a load error the progress is hidden and the WebView gives way to the error
                // layout.
                AndroidUtils.runSafely(TAG, () -> {
                    webViewTimer.hide();
                    errorViewTimer.show();
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Decides by the hit test's extra, the target under the last tap, not by the
                // request URL; a null hit test or a non-attachment target falls through to the
                // default handling.
                lastHitTest = view.getHitTestResult();
                return lastHitTest != null && handleAttachmentUrl(lastHitTest.getExtra()) || super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                lastHitTest = view.getHitTestResult();
                // The older String overload applies the same rule for platform versions that still
                // call it.
                return lastHitTest != null && handleAttachmentUrl(lastHitTest.getExtra()) || super.shouldOverrideUrlLoading(view, url);
            }
        });
        // Page script reaches this fragment's @JavascriptInterface methods as window.Android; on
        // API 17 and above only annotated methods are exposed.
        chatWebView.addJavascriptInterface(this, "Android");
    }

    @Override
    protected void onBackPressedAction() {
        // The keyboard is hidden before dismissing, while the dialog window still exists.
        AndroidUtils.hideDialogKeyboard(getContext(), getDialog());
        dismiss();
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_chat;
    }


    /**
     * Posts to the UI thread because uploadImage calls it from the worker; it does nothing once
     * the fragment is detached.
     */
    protected void showProgress() {
        try {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(() -> progressBar.show());
        } catch (Exception ignored) {
            Logger.logException(TAG, ignored);
        }
    }

    @Override
    protected void onDataReady() {
        try {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(() -> progressBar.hide());
        } catch (Exception ignored) {
            Logger.logException(TAG, ignored);
        }
    }

    @JavascriptInterface
    public void handleClick(String message) {
        if (getContext() == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(StringRes.label_choose_chat_attachment_options);
        builder.setPositiveButton(StringRes.label_gallery, (dialog, which) -> {
            openGalleryPicker();
            dialog.dismiss();
        });
        builder.setNeutralButton(StringRes.label_camera, (dialog, which) -> {
            openCamera();
            dialog.dismiss();
        });
        // Page script calls this on the WebView's bridge thread, so the dialog is made and shown
        // on the UI thread.
        getActivity().runOnUiThread(() -> builder.create().show());
    }

    @JavascriptInterface
    public void handleimageClick(String imageUrl) {
        // Returns without opening a preview when the fragment is detached or the page passes a
        // blank URL.
        if (getContext() == null || StringUtils.isBlank(imageUrl)) return;
        ImagePreviewFragment.show(getChildFragmentManager(), ImagePreviewFragment.newArguments(imageUrl));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read before populateView, which builds the chat URL from groupId.
        groupId = getArgumentsOrEmpty().getString(KEY_GROUP_ID, "");
        // A camera shot confirmed after the screen was recreated still needs the file it was
        // written to.
        if (savedInstanceState != null) photoFile = (File) savedInstanceState.getSerializable(KEY_PHOTO_FILE);
        populateView();
        // scrollHelper is null when onViewCreated ran without an activity.
        if (scrollHelper != null) scrollHelper.startListening();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are left to the superclass only.
        switch (requestCode) {
            case REQUEST_GALLERY:
                // A gallery pick needs the returned data for its URI, while a camera result relies
                // on photoFile instead.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    // Compression and upload run on activityResultHandler, off the UI thread.
                    // getActivity() is read when the task runs.
                    activityResultHandler.schedule(() -> uploadImage(getActivity(), data.getData()));
                }
                break;
            case REQUEST_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    // photoFile here may be the one restored from saved state after the screen was
                    // recreated.
                    activityResultHandler.schedule(() -> uploadImage(getActivity(), Uri.fromFile(photoFile)));
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so the camera target survives recreation.
        outState.putSerializable(KEY_PHOTO_FILE, photoFile);
    }

    @Override
    public void onDestroy() {
        // The keyboard observer is stopped before the superclass teardown, and the worker is shut
        // down last.
        if (scrollHelper != null) scrollHelper.stopListening();
        super.onDestroy();
        activityResultHandler.shutdown();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (getContext() == null) return;
        // The default branch returns early, so unrelated request codes never show the denial
        // message.
        boolean permissionsGranted = false;
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSIONS:
                permissionsGranted = AndroidUtils.hasCameraAndStoragePermissions(getContext());
                if (permissionsGranted) openCamera();
                break;
            case REQUEST_STORAGE_PERMISSION:
                permissionsGranted = AndroidUtils.hasStoragePermission(getContext());
                if (permissionsGranted) openGalleryPicker();
                break;
            default:
                return;
        }
        // Reached only for this fragment's two request codes when the needed permissions are still
        // missing.
        if (!permissionsGranted) {
            showMessageRes(StringRes.msg_permission_denied);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The worker is stopped whenever the fragment stops, not only when it is destroyed.
        activityResultHandler.stop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound here, before onActivityCreated calls populateView, which uses them.
        toolbarTitle = view.findViewById(IdRes.tvCustomToolbar);
        backButton = view.findViewById(IdRes.ibtBack);
        avatarView = view.findViewById(IdRes.civAvatar);
        titleView = view.findViewById(IdRes.tvTitle);
        subtitleView = view.findViewById(IdRes.tvSubtitle);
        phoneCallButton = view.findViewById(IdRes.ivPhoneCallBtn);
        progressBar = view.findViewById(IdRes.progressBar);
        chatWebView = view.findViewById(IdRes.wvChat);
        // The error layout and the WebView each change visibility with a 500 ms delay.
        errorViewTimer = new DelayedVisibility(view.findViewById(IdRes.webPageErrorLayout), 500L);
        webViewTimer = new DelayedVisibility(chatWebView, 500L);

        // The logout button is not used on this screen.
        view.findViewById(IdRes.ibtLogout).setVisibility(View.GONE);
        // Retry drops cached content and history before reloading. It then swaps the error layout
        // back to the WebView.
        view.findViewById(IdRes.btRetry).setOnClickListener(v -> {
            chatWebView.stopLoading();
            chatWebView.clearCache(true);
            chatWebView.clearHistory();
            errorViewTimer.hide();
            chatWebView.reload();
            webViewTimer.show();
        });
        View clRoot = view.findViewById(IdRes.clRoot);
        if (getActivity() != null) {
            // Each keyboard show or hide triggers a delayed scroll to the bottom; listening starts
            // in onActivityCreated and stops in onDestroy.
            scrollHelper = new KeyboardVisibilityObserver(clRoot, getActivity(), visible -> scrollToBottom(visible));
        }
    }
}
