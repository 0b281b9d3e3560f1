/*
 * Shows one feed item in a dialog: its subject, its message and, when there is one, an image that
 * opens a full preview when tapped. The item arrives as a Parcelable under "feed_obj" in the
 * arguments that createArguments builds and show attaches. Views are looked up in onViewCreated,
 * which runs before onActivityCreated. So by the time onActivityCreated reads the item and calls
 * bindFeed, every view is bound. A missing item closes the dialog at once.
 */
package ca.lantarix.b2b.user.feeds;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentManager;

import ca.lantarix.b2b.user.R;
import ca.lantarix.b2b.user.base2.BaseDialogFragment;
import ca.lantarix.b2b.user.data.rest.notifications.model.Notification2;
import ca.lantarix.b2b.user.ui.common.ImagePreviewFragment;
import ca.lantarix.b2b.user.utils.AndroidUtils;
import ca.lantarix.b2b.user.utils.ImageLoader;
import ca.lantarix.b2b.user.utils.StringUtils;

import com.bumptech.glide.request.RequestOptions;

public class FeedDetailFragment extends BaseDialogFragment {
    public static final String TAG = FeedDetailFragment.class.getSimpleName();
    private Notification2 feedItem;

    private ImageButton backButton;
    private TextView subjectText;
    private TextView bodyText;
    private ImageView attachmentView;
    private ContentLoadingProgressBar progressBar;

    /**
     * Builds a new instance with the given arguments, normally from createArguments, and hands it
     * to showDialogOnce under TAG.
     */
    public static void show(FragmentManager fragmentManager, Bundle args) {
        FeedDetailFragment fragment = new FeedDetailFragment();
        fragment.setArguments(args);
        showDialogOnce(fragment, fragmentManager, TAG);
    }

    public static Bundle createArguments(Notification2 feedItem) {
        Bundle args = new Bundle();
        // The "feed_obj" key must match the one read in onActivityCreated, or the dialog sees no
        // item and closes itself.
        args.putParcelable("feed_obj", feedItem);
        return args;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feed_detail;
    }

    private void bindFeed() {
        // The back button is wired before the null check because the empty case closes the dialog
        // by clicking it.
        backButton.setOnClickListener(v -> dismiss());
        if (feedItem != null) {
            subjectText.setText(feedItem.getSubject());
            bodyText.setText(feedItem.getMessage());
            // A blank image URL hides the attachment view entirely. Otherwise the image is loaded
            // with default request options, and a tap opens ImagePreviewFragment for the same URL
            // as a child dialog.
            if (StringUtils.isBlank(feedItem.getImage())) {
                attachmentView.setVisibility(View.GONE);
            } else {
                ImageLoader.loadUrlWithOptions(attachmentView, feedItem.getImage(), new RequestOptions());
                attachmentView.setOnClickListener(v -> {
                            Bundle args = ImagePreviewFragment.newArguments(feedItem.getImage());
                            ImagePreviewFragment.show(getChildFragmentManager(), args);
                        }
                );
            }
        } else {
            // Nothing to show: close the screen
            backButton.performClick();
        }
    }

    @Override
    protected void onBackPressedAction() {
        dismiss();
    }

    @Override
    protected void onDataReady() {
        // Nothing is loaded from the network here, so the progress bar is hidden as soon as the
        // views exist.
        AndroidUtils.runSafely(TAG, progressBar::hide);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing "feed_obj" entry yields null, which bindFeed treats as nothing to show.
        feedItem = getArgumentsOrEmpty().getParcelable("feed_obj");
        bindFeed();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backButton = view.findViewById(R.id.ibtBack);
        subjectText = view.findViewById(R.id.tvSubject);
        bodyText = view.findViewById(R.id.tvBody);
        attachmentView = view.findViewById(R.id.ivAttachment);
        progressBar = view.findViewById(R.id.progressBar);
        onDataReady();
    }
}
