/*
 * Debounces a view's visibility. show() waits minShowMillis before making the view visible, and
 * hide() either hides at once or waits out the rest of the minimum display time. shownAtMillis is
 * -1 whenever the view has not been shown by this object. Attaching or detaching the view cancels
 * both pending runnables, so posted work cannot outlive the view's window.
 */
package ca.lantarix.b2b.user.ui;

import android.view.View;

/**
 * Shows a view after the given delay and, once it is shown, keeps it visible for at least
 * that long before hiding it.
 */
public class DelayedVisibility {

    private View view;

    private final long minShowMillis;
    /**
     * The time when showRunnable made the view visible, or -1 if it has not.
     */
    private long shownAtMillis;

    private boolean hidePending;
    private boolean showPending;
    /**
     * Set by hide() and cleared by show(), so a show that fires after a hide does nothing.
     */
    private boolean hideRequested;

    /**
     * Runs only after the minimum display time, then marks the view as no longer shown.
     */
    private final Runnable hideRunnable = () -> {
        hidePending = false;
        shownAtMillis = -1;
        view.setVisibility(View.GONE);
    };

    private final Runnable showRunnable = () -> {
        showPending = false;
        // This guard covers a show that was already dequeued when hide() removed its callback.
        if (!hideRequested) {
            shownAtMillis = System.currentTimeMillis();
            view.setVisibility(View.VISIBLE);
        }
    };


    public DelayedVisibility(View view, long minShowMillis) {
        this.view = view;
        this.minShowMillis = minShowMillis;

        shownAtMillis = -1;
        hidePending = false;
        showPending = false;
        hideRequested = false;

        // to ensure we don't leak outside of its lifecycle
        this.view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                cancelCallbacks();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                cancelCallbacks();
            }
        });
    }

    /**
     * Leaves hideRequested and shownAtMillis unchanged, so a later hide() still measures from the
     * last show.
     */
    private void cancelCallbacks() {
        view.removeCallbacks(hideRunnable);
        view.removeCallbacks(showRunnable);
        hidePending = false;
        showPending = false;
    }

    public synchronized void hide() {
        hideRequested = true;
        view.removeCallbacks(showRunnable);
        showPending = false;

        // Example: minShowMillis 500, shown at 1000, hide at 1200. Elapsed is 200, so the hide
        // posts after 300 ms. If the view was never shown, shownAtMillis is -1 and the view hides
        // at once.
        long timeElapsed = System.currentTimeMillis() - shownAtMillis;
        if (timeElapsed < minShowMillis && shownAtMillis != -1) {
            if (!hidePending) {
                view.postDelayed(hideRunnable, minShowMillis - timeElapsed);
                hidePending = true;
            }
        } else {
            // This branch also runs when the view was never shown, hiding it at once.
            view.setVisibility(View.GONE);
        }
    }

    public synchronized void show() {
        // Resets the shown time, so a later hide() before the new show fires hides at once.
        shownAtMillis = -1;
        hideRequested = false;
        view.removeCallbacks(hideRunnable);
        hidePending = false;
        // Repeated show() calls do not restart the delay; the first pending post stands.
        if (!showPending) {
            view.postDelayed(showRunnable, minShowMillis);
            showPending = true;
        }
    }
}
