/*
 * View helpers. They render a layout holding a bitmap into a new bitmap, read trimmed text, show
 * count badges capped at "99+", send HTML link taps to a callback, toggle password visibility, and
 * enable or disable input fields and views. The methods keep no shared state and can be called in
 * any order.
 */
package ca.lantarix.b2b.user.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;

import ca.lantarix.b2b.user.ui.ResultListener;

public final class ViewUtils {

  /**
   * Inflates the layout with no parent and puts the bitmap into the given ImageView. It measures
   * with UNSPECIFIED so the view takes its natural size, then lays it out at the origin. The
   * background and the view are drawn onto a new ARGB_8888 bitmap of that size. The measured width
   * and height must be above zero, or Bitmap.createBitmap throws.
   */
  public static Bitmap renderViewToBitmap(final LayoutInflater inflater,
                                    final int layout,
                                    final int imageViewId,
                                    final Bitmap bitmap) {
    final View view = inflater.inflate(layout, null);
    ((ImageView) view.findViewById(imageViewId))
            .setImageBitmap(bitmap);

    view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    view.layout(0, 0,
            view.getMeasuredWidth(),
            view.getMeasuredHeight());
    view.buildDrawingCache();
    Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
            view.getMeasuredHeight(),
            Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(returnedBitmap);
    canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
    Drawable bgDrawable = view.getBackground();
    if (bgDrawable != null) {
      bgDrawable.draw(canvas);
    }
    view.draw(canvas);
    return returnedBitmap;

  }

  /**
   * A null view gives an empty string, not null.
   */
  public static String getTrimmedText(final TextView textView) {
    return textView != null ? textView.getText().toString().trim() : "";
  }

  /**
   * Counts from 1 to 99 are shown as they are and 100 or more as "99+"; zero or a negative count
   * hides the badge with INVISIBLE, so it keeps its layout space.
   */
  public static void setBadgeCount(final TextView badgeTextView, final int count) {
    if (count > 0) {
      badgeTextView.setVisibility(View.VISIBLE);
      badgeTextView.setText(count < 100 ? String.valueOf(count) : "99+");
    } else {
      badgeTextView.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Shows the caller's text for counts 1–99, e.g. count 5 with "new" shows "new", while count 150
   * shows "99+".
   */
  public static void setBadgeText(final TextView badgeTextView, final int count, final String text) {
    if (count > 0) {
      badgeTextView.setVisibility(View.VISIBLE);
      badgeTextView.setText(count >= 100 ? "99+" : text);
    } else {
      badgeTextView.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * A null or non-numeric string counts as zero and hides the badge, e.g. "abc" hides it and "120"
   * shows "99+".
   */
  public static void setBadgeCountFromString(final TextView badgeTextView, final String count) {
    int finalCount = 0;
    try {
      finalCount = Integer.parseInt(count);
    } catch (Exception e) {
      // not a number, treated as zero
    }
    if (finalCount > 0) {
      badgeTextView.setVisibility(View.VISIBLE);
      badgeTextView.setText(finalCount < 100 ? String.valueOf(finalCount) : "99+");
    } else {
      badgeTextView.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Each URLSpan from the parsed HTML is replaced by a ClickableSpan over the same range, which
   * passes the URL to the callback instead of opening it. LinkMovementMethod is needed, or taps on
   * the spans are not delivered.
   */
  public static void setClickableLinks(final TextView tv, final String html, final ResultListener<String> callback) {
    SpannableStringBuilder strBuilder =
            SpannableStringBuilder.valueOf(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT));
    URLSpan[] urls = strBuilder.getSpans(0, strBuilder.length(), URLSpan.class);
    if (urls != null) {
      for (URLSpan span : urls) {
        strBuilder.setSpan(
                new ClickableSpan() {
                  @Override
                  public void onClick(View view) {
                    callback.onValue(span.getURL());
                  }
                }, strBuilder.getSpanStart(span),
                strBuilder.getSpanEnd(span), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The original URLSpan is removed so that only the callback handles a tap.
        strBuilder.removeSpan(span);
      }
    }
    tv.setText(strBuilder);
    tv.setMovementMethod(LinkMovementMethod.getInstance());
  }

  /**
   * Checked shows the password as plain text and unchecked masks it. After changing the input
   * type, the cursor is set back to the end of the text.
   */
  public static void bindPasswordVisibility(@NonNull final ToggleButton toggleButton,
                                            @NonNull final EditText editText) {
    toggleButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
      editText.setInputType(
          isChecked ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) :
              (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
      editText.setSelection(editText.length());
    });
  }

  /**
   * Makes the field unclickable and unfocusable so it cannot be edited, while its enabled state
   * and look stay the same; null is ignored.
   */
  public static void setEditTextEnabled(@Nullable final EditText editText,
                                        final boolean enabled) {
    if (editText == null) {
      return;
    }
    editText.setClickable(enabled);
    editText.setFocusableInTouchMode(enabled);
    editText.setFocusable(enabled);
  }

  /**
   * A disabled view is also hidden with INVISIBLE, so it keeps its layout space.
   */
  public static void setViewEnabled(final View view,
                            final boolean enabled) {
    view.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    view.setEnabled(enabled);
  }

}
