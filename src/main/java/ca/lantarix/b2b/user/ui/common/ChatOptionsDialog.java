package ca.lantarix.b2b.user.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.log.DialogHandle;
import ca.lantarix.b2b.user.utils.AndroidUtils;

/**
 * Chat options dialog driven through DialogHandle: show shows it and hide hides it.
 * Each button listener receives this instance and decides which one to call.
 */
public final class ChatOptionsDialog implements DialogHandle {

    private static final String TAG = ChatOptionsDialog.class.getSimpleName();

    private final Dialog dialog;

    private ChatOptionsDialog(
            @NonNull Context context,
            @NonNull ChatOptionsDialogFactory.OnPanicClickListener onPanicClickListener,
            @NonNull ChatOptionsDialogFactory.OnGuardClickListener onGuardClickListener,
            @NonNull String guardUnreadCount,
            @NonNull String panicUnreadCount,
            @NonNull String panicStatus) {

        // Nothing is shown until show is called.
        this.dialog = new Dialog(context);

        final Window window = dialog.getWindow();
        if (window != null) {
            // requestFeature must come before setContentView, or Android throws.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        dialog.setContentView(LayoutRes.dialog_panic_chat_options);

        final View panicChatBtn = dialog.findViewById(IdRes.tvPanicChatBtn);
        panicChatBtn.setOnClickListener(
                v -> onPanicClickListener.onPanicClick(this)
        );

        final View closeBtn = dialog.findViewById(IdRes.ivCloseBtn);
        // The close button goes through hide, so it only hides the dialog.
        closeBtn.setOnClickListener(v -> hide());

        final TextView guardChatBtn = dialog.findViewById(IdRes.tvGuardChatBtn);
        guardChatBtn.setOnClickListener(
                v -> onGuardClickListener.onGuardClick(this)
        );

        // Guard chat is available only for panic statuses "3" and "2"
        final boolean isGuardVisible = (
                "3".equals(panicStatus) || "2".equals(panicStatus)
        );
        guardChatBtn.setVisibility(isGuardVisible ? View.VISIBLE : View.GONE);

        final TextView guardUnreadCountTv = dialog.findViewById(IdRes.tvGuardUnreadCount);
        final TextView panicUnreadCountTv = dialog.findViewById(IdRes.tvPanicUnreadCount);

        // If the guard button is hidden, its badge keeps the layout's default state.
        if (isGuardVisible) {
            guardUnreadCountTv.setText(guardUnreadCount);
            guardUnreadCountTv.setVisibility(
                    guardUnreadCount.isEmpty() ||
                            guardUnreadCount.trim().equalsIgnoreCase("0") ?
                            View.GONE :
                            View.VISIBLE
            );
        }

        // A badge hides for "" or for a count that trims to "0", such as " 0 ". Any other text,
        // including "00", is shown.
        final boolean isPanicBadgeHidden = panicUnreadCount.isEmpty() ||
                panicUnreadCount.trim().equalsIgnoreCase("0");
        panicUnreadCountTv.setText(panicUnreadCount);
        panicUnreadCountTv.setVisibility(
                isPanicBadgeHidden ?
                        View.GONE :
                        View.VISIBLE
        );

        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void show() {
        AndroidUtils.runSafely(TAG, () -> {
            // Guarded so that repeated show calls do not show the dialog twice.
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        });
    }

    @Override
    public void hide() {
        if (dialog != null && dialog.isShowing()) {
            // hide() keeps the dialog, so a later show can show it again.
            dialog.hide();
        }
    }

    public static class ChatOptionsDialogFactory {
        /**
         * Builds the dialog without showing it. The caller shows it by calling show on the
         * returned handle.
         */
        public static DialogHandle create(@NonNull Context context,
                                            @NonNull OnPanicClickListener onPanicClickListener,
                                            @NonNull OnGuardClickListener onGuardClickListener,
                                            @NonNull String guardUnreadCount,
                                            @NonNull String panicUnreadCount,
                                            @NonNull String panicStatus) {

            return new ChatOptionsDialog(
                    context,
                    onPanicClickListener,
                    onGuardClickListener,
                    guardUnreadCount,
                    panicUnreadCount,
                    panicStatus
            );
        }

        @FunctionalInterface
        public interface OnPanicClickListener {
            void onPanicClick(@NonNull DialogHandle dialog);
        }

        @FunctionalInterface
        public interface OnGuardClickListener {
            void onGuardClick(@NonNull DialogHandle dialog);
        }
    }
}
