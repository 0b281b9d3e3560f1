/*
 * Types text into an EditText one character at a time. Each character gets its own runnable,
 * posted 5 ms after the previous one, that appends it. The runnables are kept by index so
 * clearPending can remove any that are still queued. Each animateText call cancels the previous
 * animation before it clears the field.
 */
package ca.lantarix.b2b.user.ui;

import android.util.LongSparseArray;
import android.widget.EditText;

public final class Typewriter {

    private final EditText editText;
    private final LongSparseArray<ValueRunnable<CharSequence>> pendingRunnables = new LongSparseArray<>();


    public Typewriter(EditText editText) {
        this.editText = editText;
    }

    public void animateText(String text) {
        // Without this, characters from an earlier call would mix into the new text.
        clearPending();
        char[] charactors = text.toCharArray();
        int textLength = charactors.length;
        editText.setText("");
        long delay = 0;
        // Example: "abc" appends 'a' at 0 ms, 'b' at 5 ms and 'c' at 10 ms.
        for (int i = 0; i < textLength; i++, delay += 5) {
            pendingRunnables.put(i, new ValueRunnable<CharSequence>(String.valueOf(charactors[i])) {
                @Override
                public void run() {
                    editText.append(getValue());
                }
            });
            editText.postDelayed(pendingRunnables.get(i), delay);
        }
    }

    public void clearPending() {
        long sz = pendingRunnables.size();
        for (long i = 0; i < sz; i++) {
            // Entries that have already run stay in the array until this clear, and removing them
            // does no harm.
            editText.removeCallbacks(pendingRunnables.get(pendingRunnables.keyAt((int) i)));
        }
        pendingRunnables.clear();
    }
}
