/*
 * Shows one web page in an AdvancedWebView inside a dialog, with an optional title, both taken
 * from the arguments. The progress bar shows when a page starts and hides when it finishes or
 * fails. A load error swaps the web view for an error layout, and retry clears the view and
 * reloads. Lifecycle calls and activity results are passed on to the web view.
 */
package ca.lantarix.b2b.user.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentManager;

import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.base2.BaseDialogFragment;
import ca.lantarix.b2b.user.ui.DelayedVisibility;
import ca.lantarix.b2b.user.utils.AndroidUtils;
import ca.lantarix.b2b.user.utils.StringUtils;

import im.delight.android.webview.AdvancedWebView;

public class WebPageFragment extends BaseDialogFragment implements AdvancedWebView.Listener {
    private static final String TAG = WebPageFragment.class.getSimpleName();
    private AdvancedWebView webView;
    private TextView titleText;
    private ContentLoadingProgressBar progressBar;
    private ImageButton backButton;
    private View retryButton;
    private DelayedVisibility webViewHelper;
    private DelayedVisibility errorHelper;

    /**
     * Keys read back in onActivityCreated; a blank title hides the title view.
     */
    public static Bundle createArguments(String url, String title) {
        Bundle arguments = new Bundle();
        arguments.putString("web_url", url);
        arguments.putString("TITLE", title);
        return arguments;
    }

    public static void launch(FragmentManager fragmentManager, Bundle args) {
        WebPageFragment fragment = new WebPageFragment();
        fragment.setArguments(args);
        BaseDialogFragment.showDialogOnce(fragment, fragmentManager, TAG);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_web_page;
    }

    @Override
    protected void onBackPressedAction() {
        AndroidUtils.hideDialogKeyboard(getContext(), getDialog());
        if (webView.onBackPressed()) {
            dismiss();
        }
    }

    @Override
    protected void onDataReady() {
        AndroidUtils.runSafely(TAG, progressBar::hide);
    }

    protected void showProgress() {
        AndroidUtils.runSafely(TAG, progressBar::show);
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        onDataReady();
        AndroidUtils.runSafely(TAG, () -> {
            webViewHelper.hide();
            errorHelper.show();
        });
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        showProgress();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String title = getArgumentsOrEmpty().getString("TITLE");
        if (StringUtils.isBlank(title)) {
            titleText.setText("");
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        }

        backButton.setOnClickListener(v -> onBackPressedAction());
        webView.setListener(getActivity(), this);
        // Progress is shown before loading starts; onPageFinished or onPageError hides it.
        showProgress();

        // A missing URL argument becomes an empty string before loading.
        String url = StringUtils.nullToEmpty(getArgumentsOrEmpty().getString("web_url"));
        webView.loadUrl(url);

        // Stops loading and clears cache and history, then hides the error layout and shows the
        // web view around the reload.
        retryButton.setOnClickListener(v -> {
            webView.stopLoading();
            webView.clearCache(true);
            webView.clearHistory();
            errorHelper.hide();
            webView.reload();
            webViewHelper.show();
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        webView.onDestroy();
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        // The web view is paused before the fragment pauses and resumed after it resumes.
        webView.onPause();
        super.onPause();
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(IdRes.webView);
        titleText = view.findViewById(IdRes.tvCustomToolbar);
        progressBar = view.findViewById(IdRes.progressBar);
        backButton = view.findViewById(IdRes.ibtBack);
        retryButton = view.findViewById(IdRes.btRetry);
        // Both swaps go through DelayedVisibility with the 500L value passed here.
        errorHelper = new DelayedVisibility(view.findViewById(IdRes.webPageErrorLayout), 500L);
        webViewHelper = new DelayedVisibility(webView, 500L);
    }

    @Override
    public void onExternalPageRequest(String url) {
        // Ignore
    }

    @Override
    public void onPageFinished(String url) {
        onDataReady();
    }

    @Override
    public void onDownloadRequested(String url, String fileName, String mimeType, long contentLength, String contentDisposition, String userAgent) {
        // Ignore
    }
}
