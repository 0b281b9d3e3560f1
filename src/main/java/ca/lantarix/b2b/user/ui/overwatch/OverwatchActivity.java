package ca.lantarix.b2b.user.ui.overwatch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import ca.lantarix.b2b.user.AnimRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.api.service.ApiRequestService;
import ca.lantarix.b2b.user.base2.BaseActivity;
import ca.lantarix.b2b.user.ui.common.LoadingDialogHelper;
import ca.lantarix.b2b.user.ui.overwatch.community2.CommunityFragment;
import ca.lantarix.b2b.user.utils.AndroidUtils;
import ca.lantarix.b2b.user.utils.StringUtils;

/**
 * Entry point for the Community/Overwatch feature.
 *
 * Shows the communities list. When started with a target, it either opens the chat of the
 * community given by {@code group_id} or opens the corresponding group screen.
 */
public class OverwatchActivity extends BaseActivity {

    /**
     * Used as the log tag for every runSafely wrapper in this activity.
     */
    private static final String TAG = OverwatchActivity.class.getSimpleName();

    private LoadingDialogHelper progressDialog;

    private ApiRequestService requestService;

    public static void launch(Context context) {
        Intent launchIntent = new Intent(context, OverwatchActivity.class);
        context.startActivity(launchIntent);
    }

    /**
     * The extra keys "target" and "group_id" must match the keys onCreate reads.
     */
    public static void launchWithTarget(Context context, String groupId, int target) {
        Intent launchIntent = new Intent(context, OverwatchActivity.class);
        launchIntent.putExtra("target", target);
        launchIntent.putExtra("group_id", groupId);
        context.startActivity(launchIntent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Slide-in animation on entry. finish plays the reverse.
        this.overridePendingTransition(AnimRes.slide_in_right, AnimRes.slide_out_left);
        FrameLayout container = new FrameLayout(this);
        container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The container is built in code, so it needs an explicit id for the fragment transaction
        // to refer to.
        final int id = 66622;
        container.setId(id);
        this.setContentView(container);
        // A recreated activity gets its list back from the saved state and must not open the chat
        // or the group screen again.
        if (bundle != null) return;
        FragmentTransaction tx = this.getSupportFragmentManager().beginTransaction();
        tx.replace(id, new CommunitiesFragment());
        tx.commit();

        // Target 6 opens the chat of the community given by groupId, and target 8 opens its group
        // screen. Any other value, including the default 0, shows only the list.
        int target = this.getIntent().getIntExtra("target", 0);
        // A missing group_id is passed on as an empty string.
        String groupId = StringUtils.nullToEmpty(this.getIntent().getStringExtra("group_id"));
        if (target == 6) {
            this.openCommunityChat(groupId);
        } else if (target == 8) {
            this.showGroupFragment(groupId);
        }
    }

    private void showGroupFragment(String groupId) {
        Bundle bundle = CommunityFragment.createArguments(groupId);
        CommunityFragment.showCommunity(this.getSupportFragmentManager(), bundle);
    }

    private void openCommunityChat(String groupId) {
        // Progress shows before the request starts. The callbacks below show and hide it again as
        // the request proceeds.
        this.showProgress();
        // One ApiRequestService is created lazily and reused for later requests.
        if (this.requestService == null) {
            this.requestService = new ApiRequestService();
        }
        CommunitiesFragment.openCommunityChat(this.getSupportFragmentManager(), this.getClientId(), groupId, this.requestService,
                () -> AndroidUtils.runSafely(TAG, this::showProgress),
                () -> AndroidUtils.runSafely(TAG, this::onDataReady),
                request -> {

                },
                message -> this.showToastText(message)
        );
    }

    /**
     * Dismisses only when the dialog was ever created.
     */
    @Override
    protected void onDataReady() {
        AndroidUtils.runSafely(TAG, () -> {
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
        });
    }

    protected void showProgress() {
        AndroidUtils.runSafely(TAG, () -> {
            // The dialog is created once, cannot be cancelled by the user, and is reused on every
            // later call.
            if (this.progressDialog == null) {
                this.progressDialog = new LoadingDialogHelper(this);
                this.progressDialog.setMessage(this.getString(StringRes.msg_please_wait));
                this.progressDialog.setCancelable(false);
            }
            this.progressDialog.show();
        });
    }

    @Override
    public void finish() {
        // Reverse slide, matching the entry animation from onCreate.
        this.overridePendingTransition(AnimRes.slide_in_left, AnimRes.slide_out_right);
        super.finish();
    }
}
