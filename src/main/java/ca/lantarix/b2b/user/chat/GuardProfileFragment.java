/*
 * Shows the guard assigned to a panic, with avatar, name, gender, address, mobile number and a
 * badge of unread messages, or a no-guard notice when the guard id argument is blank. With a
 * guard, the profile is fetched on every onStart and again when a CountHolder event with count 2
 * arrives while resumed, and the pending request is cancelled in onStop. bindGuard fills the views
 * and wires the call and chat buttons. The chat button opens a dialog offering the panic chat or
 * the guard chat, and the track button opens a web page with the guard's location.
 */
package ca.lantarix.b2b.user.chat;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentManager;

import ca.lantarix.b2b.user.DrawableRes;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.base.callback.ResultCallback;
import ca.lantarix.b2b.user.base2.BaseDialogFragment;
import ca.lantarix.b2b.user.api.ApiUrls;
import ca.lantarix.b2b.user.panic.api.PanicRepository;
import ca.lantarix.b2b.user.panic.model2.GuardProfile;
import ca.lantarix.b2b.user.model.CountHolder;
import ca.lantarix.b2b.user.fragment.WebPageFragment;
import ca.lantarix.b2b.user.ui.common.ChatOptionsDialog;
import ca.lantarix.b2b.user.utils.ImageLoader;
import ca.lantarix.b2b.user.utils.AndroidUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GuardProfileFragment extends BaseDialogFragment {

    public static final String TAG = GuardProfileFragment.class.getSimpleName();

    /**
     * Fetches the guard profile in loadGuard; its pending request is cancelled in onStop.
     */
    private final PanicRepository panicRepository = new PanicRepository();

    private ImageButton backButton;

    /**
     * Set in readArguments from the guard id; it decides which views setupViews shows and whether
     * the profile is loaded at all.
     */
    private boolean hasGuard = false;
    private ImageButton trackButton;
    private TextView noGuardText;
    private View guardInfoLayout;
    private CircleImageView avatarView;
    private ImageView callButton;
    private ImageView chatButton;
    private TextView fullNameView;
    private TextView genderView;
    private TextView mobileView;
    private TextView addressView;
    private TextView unreadCountView;

    private String guardId = "";
    private String panicId = "";

    /**
     * Stays "" until bindGuard copies the profile's number; callGuard and the permission result
     * dial it.
     */
    private String guardMobile = "";
    /**
     * Panic status from the arguments; "2" or "3" adds guard messages to the unread badge, and it
     * is also passed to the chat options dialog.
     */
    private String status = "";

    private ContentLoadingProgressBar progressBar;

    /**
     * Keys match readArguments; status decides in bindGuard whether guard messages count toward
     * the badge.
     */
    public static Bundle createArguments(String guardId, String panicId, String status, int backCode) {

        Bundle args = new Bundle();
        args.putString("guard_id", guardId);
        args.putString("panic_id", panicId);
        args.putString("status", status);
        args.putInt("back_code", backCode);

        return args;
    }

    /**
     * guardProfile may be null in the no-guard case. Both unread counts then stay "", and the
     * guard chat option only shows the "not assigned" message.
     */
    private void showCallOrChatDialog(GuardProfile guardProfile) {

        // For a null profile the counts stay "", and noProfile is final so the lambda below can
        // read it.
        String guardUnreadCount = "", panicUnreadCount = "";
        final boolean noProfile;

        if( null != guardProfile) {
            guardUnreadCount = guardProfile.getGuardUnreadMsg();
            panicUnreadCount = guardProfile.getPanicUnreadMsg();
            noProfile = false;
        } else {
            noProfile = true;
        }

        if (null == getContext()) {
            return;
        }

        // The first option opens the panic chat and the second the guard chat; each hides the
        // dialog afterwards.
        ChatOptionsDialog.ChatOptionsDialogFactory.create(
                getContext(),
                (optionsDialog) -> {
                    openPanicDetail();
                    optionsDialog.hide();
                }, (optionsDialog) -> {

                    // Without a guard id or a fetched profile, the guard chat is refused with a
                    // message.
                    if (!hasGuard || noProfile) {

                        showMessageRes(StringRes.msg_guard_not_assigned);
                        optionsDialog.hide();
                        return;
                    }

                    // Uses the fetched profile's id, name, number and picture rather than the
                    // arguments.
                    openChat(guardProfile.getGuardId(),
                            guardProfile.getFname(),
                            guardProfile.getMobile(),
                            guardProfile.getCovPicture());

                    optionsDialog.hide();
                }, guardUnreadCount, panicUnreadCount, status).show();
    }

    private void readArguments() {

        guardId = getArgumentsOrEmpty().getString("guard_id", "");
        panicId = getArgumentsOrEmpty().getString("panic_id", "");
        status = getArgumentsOrEmpty().getString("status", "");

        // Whitespace-only ids count as no guard, e.g. " " gives hasGuard false.
        hasGuard = !guardId.trim().isEmpty();
        // Cleared so a call can only use the number that bindGuard supplies.
        guardMobile = "";
    }

    public static void show(FragmentManager fragmentManager,
                            Bundle args) {

        GuardProfileFragment fragment = new GuardProfileFragment();
        fragment.setArguments(args);
        showDialogOnce(fragment, fragmentManager, TAG);

    }

    private void loadGuard() {

        // Checked here as well as at each caller, so no request is made without a guard id.
        if (!hasGuard) {
            return;
        }

        // When offline, showInternetIssue is called and no request is sent.
        if (isOffline()) {
            showInternetIssue();
            return;
        }

        panicRepository.getGuardProfile(getClientId(), guardId, panicId, new ResultCallback<GuardProfile>() {
            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                // Cancel and message flags from the request go to handleResult.
                handleResult(canceled, hasMessage, message);
            }

            @Override
            public void onSuccess(GuardProfile resource) {
                // The progress bar is hidden before binding, and bindGuard runs inside runSafely
                // with the profile from the response.
                onDataReady();
                AndroidUtils.runSafely(TAG, () -> bindGuard(resource));
            }
        });
    }

    private void callGuard() {

        if (null == getContext()) {
            return;
        }

        // Only reachable from the button bound in bindGuard, so guardMobile is already set;
        // without permission, request code 1 defers the call to onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            AndroidUtils.makeCall(getContext(), guardMobile);
        } else {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
        }
    }

    private void openChat(String guardId, String fname, String guardMobile, String guardPic){

        // Back code 2 is the same value that backCodeEvent reacts to.
        GuardChatFragment.show(getChildFragmentManager(), GuardChatFragment.createArguments(
                guardId,
                fname,
                guardMobile,
                guardPic,
                2));
    }

    private void openPanicDetail() {

        // Opens the panic's own chat, addressed by panic id.
        ChatFragment.showChat(getChildFragmentManager(),
                ChatFragment.createArguments(panicId));
    }

    private void setupViews() {

        backButton.setOnClickListener(view -> dismiss());
        trackButton.setOnClickListener((view) -> {
            // The tracking page is built from the argument guard id and shown in a child web page
            // dialog.
            final String trackUrl = ApiUrls.trackGuardUrl(guardId);
            final String title = getString(StringRes.label_location_of_guard);

            final Bundle args = WebPageFragment.createArguments(trackUrl, title);

            WebPageFragment.launch(getChildFragmentManager(), args);
        });

        // The placeholder is drawn at once, so the avatar is not empty before bindGuard loads the
        // real picture.
        final com.bumptech.glide.RequestBuilder<Drawable> placeholderReq = com.bumptech.glide.Glide.with(avatarView)
                .load(DrawableRes.ic_user_avatar_placeholder);
        placeholderReq.thumbnail(0.1f);
        placeholderReq.into(avatarView);

        // With a guard, the progress bar stays up until loadGuard's callback, and the chat and
        // call listeners are only set later by bindGuard.
        if (hasGuard) {

            guardInfoLayout.setVisibility(View.VISIBLE);
            noGuardText.setVisibility(View.GONE);
            showProgress();

            trackButton.setVisibility(View.VISIBLE);

        } else {

            guardInfoLayout.setVisibility(View.GONE);
            noGuardText.setVisibility(View.VISIBLE);
            // Nothing will load, so the progress bar is hidden straight away and chat opens the
            // dialog with no profile.
            onDataReady();

            trackButton.setVisibility(View.GONE);
            chatButton.setOnClickListener(view -> showCallOrChatDialog(null));
        }
    }

    private void updateUnreadCount(int unreadGuardCount, int unreadPanicCount, boolean showGuard) {

        // Panic messages always count, and guard messages count only when showGuard is true. E.g.
        // panic 3 and guard 2 show 5 with the flag and 3 without; a total of 0 hides the badge.
        int unreadCount = unreadPanicCount;
        if (showGuard) {
            unreadCount += unreadGuardCount;
        }

        unreadCountView.setText(String.valueOf(unreadCount));
        unreadCountView.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
    }

    private void bindGuard(GuardProfile guard) {

        guardMobile = guard.getMobile();

        // Only statuses "2" and "3" add guard messages to the badge.
        final boolean showUnreadGuard = "3".equals(status) ||
                "2".equals(status);

        updateUnreadCount(guard.getGuardUnreadCount(), guard.getPanicUnreadCount(), showUnreadGuard);

        ImageLoader.loadUrl(avatarView, guard.getCovPicture(), DrawableRes.ic_user_avatar_placeholder);
        callButton.setOnClickListener(view -> callGuard());
        // The chat dialog gets this profile, so its guard option can open GuardChatFragment.
        chatButton.setOnClickListener(view -> showCallOrChatDialog(guard));

        fullNameView.setText(guard.getFname());
        genderView.setText(guard.getGender());
        addressView.setText(guard.getAddress());
        mobileView.setText(guard.getMobile());
    }

    @Override
    protected void onBackPressedAction() {
        // Hides the keyboard while the view still exists, then dismisses.
        AndroidUtils.hideKeyboard(getContext(), getView());
        dismiss();
    }

    protected void showProgress() {
        // Shown from setupViews when a guard is present and hidden again by onDataReady.
        AndroidUtils.runSafely(TAG, progressBar::show);
    }

    @Subscribe
    public void backCodeEvent(CountHolder backCodeHolder) {

        // Count 2 matches the back code that openChat hands to GuardChatFragment, and it triggers
        // a profile reload.
        if (backCodeHolder.count == 2 && hasGuard) {
            loadGuard();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments must be read before setupViews, which depends on hasGuard.
        readArguments();
        setupViews();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so events are received only while resumed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case 1:

                // Only code 1 is handled; a denial or a detached fragment does nothing.
                if (null != getContext() &&
                        ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    AndroidUtils.makeCall(getContext(), guardMobile);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloads on every start, so the profile and counts are refreshed after returning from a
        // chat.
        if (hasGuard) {
            loadGuard();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the pending profile request started by loadGuard.
        panicRepository.cancelGuardProfile();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backButton = view.findViewById(IdRes.ibtBack);
        avatarView = view.findViewById(IdRes.civAvatar);

        callButton = view.findViewById(IdRes.ivCallGaurdBtn);
        chatButton = view.findViewById(IdRes.ivChatBtn);

        fullNameView = view.findViewById(IdRes.tvFullName);
        genderView = view.findViewById(IdRes.tvGender);
        mobileView = view.findViewById(IdRes.tvMobileNumber);
        addressView = view.findViewById(IdRes.tvAddress);
        unreadCountView = view.findViewById(IdRes.tvUnreadCount);

        progressBar = view.findViewById(IdRes.progressBar);
        trackButton = view.findViewById(IdRes.ibtTrackGuard);
        noGuardText = view.findViewById(IdRes.tvNoGuardAssigned);
        guardInfoLayout = view.findViewById(IdRes.llGuardInfo);
    }

    @Override
    protected int getLayoutId() {
        // The layout must provide every id looked up in onViewCreated.
        return LayoutRes.fragment_guard_profile;
    }

    @Override
    protected void onDataReady() {
        // Hides the progress bar once the profile arrives, or straight away when there is no
        // guard.
        AndroidUtils.runSafely(TAG, progressBar::hide);
    }
}
