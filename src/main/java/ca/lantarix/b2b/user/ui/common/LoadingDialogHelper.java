/*
 * Wraps a ProgressDialog with a please-wait message, plus a watchdog timer started by show that
 * warns and dismisses the dialog if it stays up too long. show and dismiss share the single
 * countDownTimer field: show replaces any timer already running, and dismiss cancels it.
 */
package ca.lantarix.b2b.user.ui.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Toast;

import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.log.Logger;

public class LoadingDialogHelper {

    private static final String TAG = LoadingDialogHelper.class.getSimpleName();

    private ProgressDialog progressDialog;

    private CountDownTimer countDownTimer;

    public LoadingDialogHelper(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(StringRes.msg_please_wait));
        // Not cancelable by default, so back presses and outside taps cannot close it until
        // setCancelable(true) is called.
        progressDialog.setCancelable(false);
    }

    public void dismiss() {
        try {
            // The timeout timer goes with the dialog, so it cannot fire after a normal dismissal.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Any exception from dismissing is logged rather than thrown to the caller.
            progressDialog.dismiss();
        } catch (Exception e) {
            Logger.logException(
                    TAG,
                    e
            );
        }
    }

    public void setCancelable(boolean cancelable) {
        progressDialog.setCancelable(cancelable);
    }

    public void setMessage(String message) {
        progressDialog.setMessage(message);
    }

    /**
     * Shows the dialog. If it is still up about 10 s later, a "something went wrong" toast shows
     * and the dialog is dismissed.
     */
    public void show() {
        try {
            // Cancelling first means a repeated show restarts the timeout rather than leaving an
            // older timer running.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(60000, 1000) {

                public void onTick(long millisUntilFinished) {
                    // Ticks arrive about every second while the remaining time counts down from
                    // 60000 ms. The first tick with at most 50000 ms left, roughly 10 s after
                    // show, shows the toast. dismiss then cancels the timer, so this fires once
                    // and onFinish is not reached on that path.
                    if (millisUntilFinished <= 50000) {
                        try {
                            Toast.makeText(
                                    progressDialog.getContext(),
                                    StringRes.msg_something_went_wrong,
                                    Toast.LENGTH_SHORT
                            ).show();
                        } catch (Exception e) {
                            Logger.logException(
                                    TAG,
                                    e
                            );
                        }
                        dismiss();
                    }
                }
                public void onFinish() {
                }
            };
            countDownTimer.start();
            progressDialog.show();
        } catch (Exception e) {
            Logger.logException(
                    TAG,
                    e
            );
        }
    }
}
