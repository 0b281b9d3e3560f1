/*
 * Shows the signed-in user's name, mobile number and avatar from local preferences, and wires the
 * account menu buttons that open child screens. Views are looked up in onViewCreated and click
 * handlers are bound later in onActivityCreated. User info is bound on every onStart, and again
 * whenever a Placeholder event arrives on the default EventBus while the fragment is resumed. Most
 * navigation buttons check isOnline first and otherwise show the internet-issue message. Logout is
 * handed to the host activity when that host implements ChatCallbacks.
 */
package ca.lantarix.b2b.user.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import ca.lantarix.b2b.user.DrawableRes;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.base2.BaseFragment;
import ca.lantarix.b2b.user.data.local.UserPreferences;
import ca.lantarix.b2b.user.fragment.MedicalHistoryFragment;
import ca.lantarix.b2b.user.fragment.ProfileEditFragment;
import ca.lantarix.b2b.user.fragment.WebPageFragment;
import ca.lantarix.b2b.user.funeralcover.FuneralCoverFragment;
import ca.lantarix.b2b.user.history.MemberHistoryFragment;
import ca.lantarix.b2b.user.api.ApiUrls;
import ca.lantarix.b2b.user.model.Placeholder;
import ca.lantarix.b2b.user.ui.transaction.TransactionActivity;
import ca.lantarix.b2b.user.utils.AndroidUtils;
import ca.lantarix.b2b.user.utils.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AccountFragment extends BaseFragment {

    public static final String TAG = AccountFragment.class.getSimpleName();

    /**
     * Layout widgets
     */

    private TextView userNameView;
    private TextView mobileNumberView;
    private CircleImageView avatarView;
    private Button profileButton;
    private Button memberHistoryButton;
    private Button medicalHistoryButton;
    private Button funeralCoverButton;
    private Button transactionHistoryButton;
    private Button privacyPolicyButton;

    private ImageButton logoutButton;

    private ContentLoadingProgressBar progressBar;

    /**
     * Assigned only in onAttach when the host context implements ChatCallbacks; otherwise it stays
     * null and the logout button does nothing.
     */
    private ChatCallbacks logoutListener;

    /**
     * Methods
     */

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_account;
    }

    @Override
    protected void onDataReady() {
        // Hides the loading indicator once base data is ready, routed through
        // AndroidUtils.runSafely under this fragment's TAG.
        AndroidUtils.runSafely(TAG, progressBar::hide);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        userNameView = view.findViewById(IdRes.tvUserName);
        mobileNumberView = view.findViewById(IdRes.tvCompleteMobileNumber);
        avatarView = view.findViewById(IdRes.civAvatar);
        profileButton = view.findViewById(IdRes.btUserProfile);
        memberHistoryButton = view.findViewById(IdRes.btMemberHistory);
        medicalHistoryButton = view.findViewById(IdRes.btMedicalHistory);
        // The funeral cover button is optional: if the layout lacks it the field stays null, and
        // bindClickListeners checks for null before attaching a handler.
        try {
            funeralCoverButton = view.findViewById(IdRes.btFuneralCover);
        } catch (Exception e) {
            //Do nothing
        }
        transactionHistoryButton = view.findViewById(IdRes.btTransactionHistory);
        privacyPolicyButton = view.findViewById(IdRes.btPrivacyPolicy);
        progressBar = view.findViewById(IdRes.progressBar);

        logoutButton = view.findViewById(IdRes.ibtLogout);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binding waits until here, after onViewCreated has assigned every widget field the
        // handlers use.
        bindClickListeners();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof ChatCallbacks) {
            logoutListener = (ChatCallbacks) context;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the register call in onResume, so refreshProfileEvent only runs while
        // resumed and the fragment is never registered twice; EventBus throws on a repeated
        // registration.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-reading preferences on each start shows edits made on other screens once the user
        // returns here.
        bindUserInfo();
    }

    /**
     * Helper methods
     */

    private void bindUserInfo(){
        UserPreferences localData = getLocalData();

        userNameView.setText(localData.getFullName());
        mobileNumberView.setText(localData.getMobileNumber());

        // The placeholder drawable is passed along with the avatar URL for ImageLoader to use.
        ImageLoader.loadUrl(avatarView, localData.getAvatar(), DrawableRes.ic_user_avatar_placeholder);
    }

    private void bindClickListeners() {

        // The progress bar is hidden before any button becomes usable.
        progressBar.hide();

        profileButton.setOnClickListener((View view) -> {
            // The profile editor is opened as a child fragment, with createArguments(false).
            Bundle args = ProfileEditFragment.createArguments(false);
            if(isOnline()) {
                ProfileEditFragment.launch(getChildFragmentManager(), args);
            } else {
                showInternetIssue();
            }
        });

        memberHistoryButton.setOnClickListener(view -> {
            if(isOnline()) {
                MemberHistoryFragment.show(getChildFragmentManager());
            } else {
                showInternetIssue();
            }
        });

        medicalHistoryButton.setOnClickListener((View view) -> {
            if(isOnline()) {
                MedicalHistoryFragment.show(getChildFragmentManager());
            } else {
                showInternetIssue();
            }
        });

        if (funeralCoverButton != null) {
            funeralCoverButton.setOnClickListener((View view) -> {
                if(isOnline()) {
                    FuneralCoverFragment.show(getChildFragmentManager());
                } else {
                    showInternetIssue();
                }
            });
        }

        transactionHistoryButton.setOnClickListener((View view) -> {
            if(isOnline()) {
                // Transaction history is a separate activity rather than a child fragment, started
                // with 0 as its second argument.
                TransactionActivity.start(view.getContext(), 0);
            } else {
                showInternetIssue();
            }
        });

        privacyPolicyButton.setOnClickListener((View view) -> {
            // The policy URL and the localized title are resolved at click time.
            Bundle args = WebPageFragment.createArguments(ApiUrls.policyUrl(),
                    getString(StringRes.label_privacy_policy));
            if(isOnline()) {
                WebPageFragment.launch(getChildFragmentManager(), args);
            } else {
                showInternetIssue();
            }
        });

        // No connectivity check here; the host's onLogout decides, and HomeActivity checks it
        // there and asks for confirmation.
        logoutButton.setOnClickListener(view -> {
            if (logoutListener != null) {
                logoutListener.onLogout();
            }
        });
    }

    /**
     * Instance creator
     */
    public static Fragment newInstance() {
        return new AccountFragment();
    }

    /**
     * Any Placeholder posted on the default bus triggers a rebind from preferences; the payload
     * itself is ignored.
     */
    @Subscribe
    public void refreshProfileEvent(Placeholder placeholder){
        bindUserInfo();
    }
}
