/*
 * Adapts Android's three-callback TextWatcher to a single listener call. The before and during
 * callbacks are left empty, and afterTextChanged passes on the finished text.
 */
package ca.lantarix.b2b.user.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that hands the whole text to its listener after every change.
 */
public class SearchTextWatcher implements TextWatcher {

    /**
     * Receives the text of the field after each change.
     */
    @FunctionalInterface
    public interface TextChangeListener {
        void onTextChanged(String text);
    }

    private final TextChangeListener listener;

    public SearchTextWatcher(TextChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires on every edit, including a programmatic setText, so the listener sees each
        // intermediate string, with no debounce.
        listener.onTextChanged(s.toString());
    }
}
