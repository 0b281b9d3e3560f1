/*
 * Base for bottom-sheet dialogs whose subclasses give a layout id; onCreateView inflates it with
 * attachToRoot false, leaving attachment to the fragment framework.
 */
package ca.lantarix.b2b.user.base2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ca.lantarix.b2b.user.App;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public abstract class BaseBottomSheetFragment extends BottomSheetDialogFragment {

    protected final Bundle getArgumentsOrEmpty() {
        // A fresh empty Bundle stands in when no arguments were set, so reads fall back to their
        // default values.
        return getArguments() != null ? getArguments() : new Bundle();
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected final void showToastRes(int messageId) {
        App.showLongToast(messageId);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

}
