/*
 * Abstract base activity that bundles the helpers its screens share: toasts, turning a Throwable
 * into display text, stored user data, network checks and animated fragment swaps. Rx
 * subscriptions go into one CompositeDisposable, which is cleared in onStop and disposed in
 * onDestroy. Permission results are forwarded to permissionHelper so its callbacks fire. Request
 * callbacks end in handleResult, which calls the subclass's onDataReady before any toast. Screens
 * slide in on create and slide out on finish.
 */
package ca.lantarix.b2b.user.base2;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import androidx.arch.core.util.Function;

import ca.lantarix.b2b.user.AnimRes;
import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.data.local.UserPreferences;
import ca.lantarix.b2b.user.log.ui.permission.PermissionHandler;
import ca.lantarix.b2b.user.log.ui.permission.PermissionUtils;
import ca.lantarix.b2b.user.utils.NetworkUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.net.ConnectException;

public abstract class BaseActivity extends AppCompatActivity {
    protected final PermissionHandler permissionHelper = PermissionUtils.createHandler();
    /**
     * Cleared in onStop, which cancels running work but keeps the container usable; disposed in
     * onDestroy, after which RxJava disposes anything added to it at once.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    protected final void showInternetIssue() {
        showToastRes(StringRes.msg_internet_issue);
    }

    protected final void showToastRes(int message) {
        App.showToast(message);
    }

    protected final void showToastText(CharSequence message) {
        // Empty text shows no toast, so the empty string that getErrorMessage returns for an
        // interrupted call stays silent; message must not be null, since length() is called on it.
        if (message.length() < 1) {
            return;
        }
        App.showToastText(message);
    }

    protected final void showServerError() {
        showToastRes(StringRes.msg_server_error);
    }

    /**
     * Checks run in this order: ConnectException gives the internet-issue text,
     * InterruptedException an empty string, then any message that is not blank, else the generic
     * text; for example, an IOException whose message is "   " trims to empty and gets the generic
     * text.
     */
    protected final String getErrorMessage(Throwable throwable) {
        if (throwable instanceof ConnectException) {
            return App.getInstance().getString(StringRes.msg_internet_issue);
        } else if (throwable instanceof InterruptedException) {
            return "";
        } else if (throwable.getMessage() != null && !throwable.getMessage().trim().isEmpty()) {
            return throwable.getMessage();
        }
        return App.getInstance().getString(StringRes.msg_something_went_wrong);
    }

    protected final UserPreferences getLocalData() {
        return App.getInstance().getUserPreferences();
    }

    protected final String getToken() {
        return getLocalData().getFcmToken();
    }

    protected final String getClientId() {
        return getLocalData().getUserId();
    }

    /**
     * onDataReady always runs first, even when a toast follows. A server message shows its own
     * text; otherwise the server-error toast appears only when the call was not canceled.
     */
    protected final void handleResult(boolean canceled, boolean hasMessage, String error) {
        onDataReady();

        if (hasMessage) {
            showToastText(error);
        } else if (!canceled) {
            showServerError();
        }
    }

    protected abstract void onDataReady();

    protected final <T extends Fragment> boolean isFragmentShown(int containerViewId, Class<T> clazz) {
        // isInstance(null) is false, so an empty container gives false, and subclasses of clazz
        // also count as shown.
        return clazz.isInstance(getSupportFragmentManager().findFragmentById(containerViewId));
    }

    protected final <T extends Fragment> boolean isFragmentMatching(int containerResId, Class<T> clazz, Function<Bundle, Boolean> predicate) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(containerResId);
        // The predicate runs only on a fragment of the right class and may receive null when no
        // arguments were set; it must not return null, since the Boolean is unboxed.
        return fragment != null && clazz.isInstance(fragment) && predicate.apply(fragment.getArguments());
    }

    protected final boolean isOffline() {
        return !NetworkUtils.isNetworkConnected(this);
    }

    protected final void replaceFragment(int containerId, Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Animations apply only to operations added after this call, so it must come before
        // replace.
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.replace(containerId, fragment);
        transaction.commit();
    }

    protected final void replaceFragmentSlide(int containerId, Fragment fragment, String tag, boolean addToBackStack, boolean removePrev) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Enter and exit animations for the forward swap, then the reverse pair used when this
        // entry is popped off the back stack.
        transaction.setCustomAnimations(AnimRes.slide_in_right, AnimRes.slide_out_left, AnimRes.slide_in_left, AnimRes.slide_out_right);
        transaction.replace(containerId, fragment, tag);
        if (addToBackStack) {
            // With removePrev the entry gets no name; otherwise it is named by tag, so it can
            // later be popped by that name.
            if (removePrev)
                transaction.addToBackStack(null);
            else
                transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    protected final void addFragmentSlide(int id, Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(AnimRes.slide_in_right, AnimRes.slide_out_left, AnimRes.slide_in_left, AnimRes.slide_out_right);
        // This uses replace, not add, so whatever fragment held the container is removed, as in
        // replaceFragmentSlide but with no tag.
        transaction.replace(id, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    protected final void replaceFragmentFade(int containerId, Fragment fragment, String tag, boolean addToBackStack, boolean removePrev) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.replace(containerId, fragment, tag);
        if (addToBackStack) {
            if (removePrev)
                transaction.addToBackStack(null);
            else
                transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    @Override
    public void finish() {
        super.finish();
        // No animation for the screen being revealed, while this one slides out to the right.
        overridePendingTransition(0, AnimRes.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(AnimRes.slide_in_right, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStop() {
        disposables.clear();
        super.onStop();
    }
}
