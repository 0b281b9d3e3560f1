/*
 * Abstract base for full-screen dialogs, with the same toast, error-text, user-data and network
 * helpers as the other base screens. onCreateDialog builds a non-cancelable Dialog whose back
 * press runs the subclass's onBackPressedAction and then posts, on the default EventBus, a
 * CountHolder carrying the "back_code" argument, or -1 when it is absent. onCreateView keeps the
 * inflated view, which showLoading and hideLoading post through. onStart stretches the window to
 * fill the screen and gives it the background from getWindowBackground.
 */
package ca.lantarix.b2b.user.base2;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.IntegerRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.StyleRes;
import ca.lantarix.b2b.user.data.local.UserPreferences;
import ca.lantarix.b2b.user.model.CountHolder;
import ca.lantarix.b2b.user.log.ui.permission.PermissionHandler;
import ca.lantarix.b2b.user.log.ui.permission.PermissionUtils;
import ca.lantarix.b2b.user.ui.common.LoadingDialogHelper;
import ca.lantarix.b2b.user.utils.AndroidUtils;
import ca.lantarix.b2b.user.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

import java.net.ConnectException;

public abstract class BaseDialogFragment extends DialogFragment {
   private static final String TAG = BaseDialogFragment.class.getSimpleName();
   protected final PermissionHandler permissionHelper = PermissionUtils.createHandler();
   /**
    * Built on the first showLoading and reused after that, so hideLoading does nothing until a
    * loading dialog has been shown once.
    */
   private LoadingDialogHelper loadingDialog;
   /**
    * Set in onCreateView; showLoading and hideLoading post through it, so they must be called
    * after the view is created.
    */
   private View rootView;

   protected final boolean isNetworkOnline() {
      return NetworkUtils.isNetworkConnected(getContext());
   }

   protected abstract void onBackPressedAction();

   protected final void showLoading(final boolean isCancellable) {
      // Posting runs the block on the view's UI thread; the cancelable flag is set again on each
      // call, so the latest call decides it.
      AndroidUtils.runSafely(TAG, () -> rootView.post(() -> {
         if (loadingDialog == null) {
            loadingDialog = new LoadingDialogHelper(requireContext());
            loadingDialog.setMessage(getString(StringRes.msg_please_wait));
         }
         loadingDialog.setCancelable(isCancellable);
         loadingDialog.show();
      }));
   }

   public final void showToastText(CharSequence message) {
      App.showToastText(message);
   }

   public final void showInternetIssue() {
      showMessageRes(StringRes.msg_internet_issue);
   }

   public final String getClientId() {
      return getLocalData().getUserId();
   }

   public final void showMessageRes(int message) {
      App.showToast(message);
   }

   @NonNull
   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      // onBackPressed is overridden without calling super, so back does not dismiss this dialog by
      // itself; onBackPressedAction decides what happens.
      final Dialog dialog = new Dialog(getContext(), StyleRes.full_screen_dialog) {
         @Override
         public void onBackPressed() {
            onBackPressedAction();
            // Broadcast the back press together with this dialog's back code
            EventBus.getDefault().post(new CountHolder(getArgumentsOrEmpty().getInt("back_code", -1)));
         }
      };
      // This also makes touches outside the dialog leave it open.
      dialog.setCancelable(false);
      if (dialog.getWindow() != null) {
         // requestFeature must run before the dialog gets content, which the DialogFragment sets
         // later, so it belongs here.
         dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
         dialog.getWindow().setWindowAnimations(StyleRes.dialog_slide_animation);
      }
      return dialog;
   }

   protected final void showServerError() {
      showMessageRes(StringRes.msg_server_error);
   }

   protected final void showToastRes(int messageId) {
      App.showLongToast(messageId);
   }

   public final void showLongToastText(CharSequence message) {
      App.showLongToastText(message);
   }

   public void hideLoading() {
      AndroidUtils.runSafely(TAG, () -> rootView.post(() -> {
         if (loadingDialog != null) {
            loadingDialog.dismiss();
         }
      }));
   }

   protected final boolean isOnline() {
      return NetworkUtils.isNetworkConnected(getContext());
   }

   protected static <T extends DialogFragment> void showDialogOnce(@NonNull T dialog, FragmentManager fragmentManager, final String tag) {
      final Fragment fragment = fragmentManager.findFragmentByTag(tag);
      // If no fragment holds the tag, or one of another class does, the dialog shows; one of the
      // dialog's own class blocks a second copy.
      if (!dialog.getClass().isInstance(fragment)) {
         dialog.show(fragmentManager, tag);
      }
   }

   protected final Bundle getArgumentsOrEmpty() {
      return getArguments() != null ? getArguments() : new Bundle();
   }

   protected final boolean isOffline() {
      return !NetworkUtils.isNetworkConnected(getContext());
   }

   @Nullable
   @Override
   public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
      rootView = inflater.inflate(getLayoutId(), container, false);
      return rootView;
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
   }

   @LayoutRes
   protected abstract int getLayoutId();

   @Override
   public void onStart() {
      super.onStart();
      Dialog dialog = getDialog();
      if (dialog != null && dialog.getWindow() != null) {
         // Runs after super.onStart, when the dialog window exists, and sets it to fill its parent
         // in both directions.
         dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                 ViewGroup.LayoutParams.MATCH_PARENT);
         dialog.getWindow().setBackgroundDrawable(getWindowBackground());
      }
   }

   /**
    * Subclasses may override this; the default transparent drawable lets the layout paint its own
    * background.
    */
   protected Drawable getWindowBackground() {
      return new ColorDrawable(Color.TRANSPARENT);
   }

   public final String getErrorMessage(Throwable throwable) {
      // Uses the same order as the activity base: a connect failure, then an interrupt giving an
      // empty string, then a non-blank message, then the generic text.
      if (throwable instanceof ConnectException) {
         return App.getInstance().getString(StringRes.msg_internet_issue);
      } else if (throwable instanceof InterruptedException) {
         return "";
      } else if (throwable.getMessage() != null && !throwable.getMessage().trim().isEmpty()) {
         return throwable.getMessage();
      }
      return App.getInstance().getString(StringRes.msg_something_went_wrong);
   }

   protected final String getToken() {
      return getLocalData().getFcmToken();
   }

   protected final int getIntegerResource(@IntegerRes int res) {
      // Uses the fragment's own resources, so the fragment must be attached to a context.
      return getResources().getInteger(res);
   }

   protected final UserPreferences getLocalData() {
      return App.getInstance().getUserPreferences();
   }

   /**
    * Unlike the activity and fragment bases, this is not final here, so a dialog subclass may
    * replace this flow.
    */
   protected void handleResult(boolean canceled, boolean hasMessage, String error) {
      onDataReady();

      if (hasMessage) {
         showToastText(error);
      } else if (!canceled) {
         showServerError();
      }
   }

   protected abstract void onDataReady();
}
