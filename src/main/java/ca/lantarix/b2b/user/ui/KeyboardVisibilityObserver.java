/*
 * Reports whether the soft keyboard looks open by watching global layout passes on a root view.
 * Each pass compares the full root height with the visible display frame and sends true to the
 * callback when the gap exceeds 500 pixels. The callback fires on every layout pass, not only on a
 * change. startListening and stopListening are idempotent through the listening flag, and the
 * listener stays registered until stopListening is called.
 */
package ca.lantarix.b2b.user.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public final class KeyboardVisibilityObserver {

    private final View rootView;
    private final ResultListener<Boolean> callback;
    private Activity activity;
    private boolean listening = false;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // A null activity skips the measurement, so the callback is not called.
                    if (activity == null) {
                        return;
                    }
                    Rect r = new Rect();
                    rootView.getWindowVisibleDisplayFrame(r);
                    // Example: root height 2000 and visible frame from 0 to 1200 give a difference
                    // of 800, which is reported as true.
                    int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);
                    callback.onValue(heightDiff > 500);
                }
            };


    public KeyboardVisibilityObserver(View rootView, Activity activity, ResultListener<Boolean> callback) {
        this.rootView = rootView;
        this.activity = activity;
        this.callback = callback;
    }


    public void startListening() {
        if (listening) {
            return;
        }
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        listening = true;
    }

    public void stopListening() {
        if (listening) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            listening = false;
        }
    }
}
