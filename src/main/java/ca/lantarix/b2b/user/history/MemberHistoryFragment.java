/*
 * Shows the member history dialog with the user's avatar and buttons that open incident reports,
 * show a coming-soon message for queries, or close the dialog. Views are looked up in
 * onViewCreated and wired in onActivityCreated, which the fragment lifecycle calls afterwards, so
 * setupContent finds them bound. The progress bar is hidden once the content is set up and again
 * when the base class reports data ready.
 */
package ca.lantarix.b2b.user.history;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentManager;

import ca.lantarix.b2b.user.DrawableRes;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.base2.BaseDialogFragment;
import ca.lantarix.b2b.user.history.incidents.IncidentReportsFragment;
import ca.lantarix.b2b.user.log.Logger;
import ca.lantarix.b2b.user.utils.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

public class MemberHistoryFragment extends BaseDialogFragment {

    public static final String TAG = MemberHistoryFragment.class.getSimpleName();
    private ContentLoadingProgressBar progressBar;
    private CircleImageView avatarView;
    private Button incidentReportsButton;
    private Button queriesButton;
    private ImageButton backButton;

    private void setupContent() {
        progressBar.hide();
        // The avatar URL comes from locally stored user data, with a placeholder drawable passed
        // to the loader.
        ImageLoader.loadUrl(avatarView, getLocalData().getAvatar(), DrawableRes.ic_user_avatar_placeholder);
        // Incident reports are shown through this dialog's child fragment manager, so they belong
        // to this dialog's lifecycle.
        incidentReportsButton.setOnClickListener(v -> IncidentReportsFragment.show(getChildFragmentManager()));
        backButton.setOnClickListener(v -> dismiss());
        queriesButton.setOnClickListener(v -> showMessageRes(StringRes.msg_coming_soon));
    }

    @Override
    protected void onBackPressedAction() {
        dismiss();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupContent();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backButton = view.findViewById(IdRes.ibtBack);
        avatarView = view.findViewById(IdRes.civAvatar);
        incidentReportsButton = view.findViewById(IdRes.btIncidentReports);
        queriesButton = view.findViewById(IdRes.btQueries);
        progressBar = view.findViewById(IdRes.progressBar);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_member_history;
    }

    @Override
    protected void onDataReady() {
        // Any exception, for example if this runs before onViewCreated has set progressBar, is
        // logged instead of being thrown.
        try {
            progressBar.hide();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public static void show(FragmentManager manager) {
        // TAG names this dialog to the fragment manager.
        showDialogOnce(new MemberHistoryFragment(), manager, TAG);
    }
}
